/*
 * Downloads the payment methods and stores each one as a PaymentMethod built from the entry's id
 * and its description and type attributes. Callers execute the request, then read the map through
 * getPaymentMethods.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.receipts.Model.PaymentMethod;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentMethodAPI extends RalbenixAPI {
	/**
	 * Filled by handleGSONResponse and empty until a response has been handled.
	 */
	private HashMap<String, PaymentMethod> paymentMethods = new HashMap<>();

	public PaymentMethodAPI(RalbenixSession session) {
		super(session);

		jsonDataType = new TypeToken<PaymentMethodListModel>() {}.getType();
		endpoint = "paymentmethods";
	}

	public HashMap<String, PaymentMethod> getPaymentMethods() {
		return paymentMethods;
	}

	@Override
	protected void handleGSONResponse(Object data) {
		PaymentMethodListModel paymentMethods = (PaymentMethodListModel) data;
		// Each item is keyed by its paymentMethodId. A duplicate key replaces the earlier item,
		// and entries from an earlier response stay in the map.
		for (PaymentMethodModel paymentMethod : paymentMethods.paymentMethods) {
			PaymentMethod paymentMethodItem = new PaymentMethod(paymentMethod.id, paymentMethod.attributes.description, paymentMethod.attributes.type);
			this.paymentMethods.put(paymentMethodItem.paymentMethodId, paymentMethodItem);
		}
	}

	public static class PaymentMethodListModel {
		@SerializedName("data")
		ArrayList<PaymentMethodModel> paymentMethods;
	}

	static class PaymentMethodModel {
		public String id;
		public String type;
		public Attributes attributes;
	}

	static class Attributes {
		public String description;
		public String type;
	}
}
