/*
 * Downloads the vendor list and keeps each vendor as a Payee keyed by its numeric id. Callers run
 * fetchPages, which can add a page parameter before executing the request, and read the result
 * with getPayees after handleGSONResponse has filled the map.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.receipts.Model.Payee;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.HashMap;

public class PayeeAPI extends RalbenixAPI  {
	private HashMap<Integer, Payee> payees = new HashMap<>();

	public PayeeAPI(RalbenixSession session) {
		super(session);

        jsonDataType = new TypeToken<PayeeListModel>() {}.getType();
		endpoint = "vendors";
	}

    public void fetchPages() {
        fetchPages(-1);
    }

	/**
	 * A negative page, such as the -1 the no-argument overload passes, sends no page parameter;
	 * page 0 or higher adds it.
	 */
	public void fetchPages(int page) {
        if (page >= 0)
            addUrlParam("page", Integer.toString(page));

		this.execute();
	}

	public HashMap<Integer, Payee> getPayees() {
		return payees;
	}

	@Override
    protected void handleGSONResponse(Object data) {
		PayeeListModel payeeList = (PayeeListModel) data;
		for (PayeeModel payeeModel : payeeList.payees) {
			Payee payee = new Payee(Integer.parseInt(payeeModel.id), payeeModel.attributes.vendorname, false);
			// A repeated id overwrites the earlier entry.
			payees.put(payee.payeeID, payee);	// add to payee list
		}
	}

	public static class PayeeListModel {
		@SerializedName("data")
		ArrayList<PayeeModel> payees;
	}

    static class PayeeModel {
		public String id;
		public String type;
		public Attributes attributes;
	}

    static class Attributes {
		public String vendorname;

		@SerializedName("fachartofacct-id")
		public String chartOfAccountId;
	}
}
