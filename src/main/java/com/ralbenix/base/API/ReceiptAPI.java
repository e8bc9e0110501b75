/*
 * Submits a receipt by POST. Callers fill the header fields, the parallel line-item lists and the
 * scans through setters, then execute the request. The JSON body is built only in doInBackground,
 * so every setter must run before execution, and each list is sent as an object keyed by its
 * index.
 */
package com.ralbenix.base.API;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptAPI extends RalbenixAPI {
	private String date;
	private String payeeId;
	private String invoiceNumber;
	private String paymentMethodId;
	private ArrayList<String> chartOfAccountIds;
	private ArrayList<String> descriptions;
	private ArrayList<String> amounts;
	private ArrayList<String> scans;

	public ReceiptAPI(RalbenixSession session) {
		super(session);

		requestMethod = "POST";
		endpoint = "receipt";
	}

	public void setReceiptDate(String date) {
		this.date = date;
	}

	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setPaymentMethodId(String paymentMethodId) {
		this.paymentMethodId = paymentMethodId;
	}

	public void setChartOfAccountIds(ArrayList<String> chartOfAccountIds) {
		this.chartOfAccountIds = chartOfAccountIds;
	}

	public void setDescriptions(ArrayList<String> descriptions) {
		this.descriptions = descriptions;
	}

	public void setAmounts(ArrayList<String> amounts) {
		this.amounts = amounts;
	}

	/**
	 * Each bitmap is compressed to JPEG at quality 100, Base64-encoded and then percent-encoded
	 * with Uri.encode. A null bitmap adds an empty string so later scans keep their positions.
	 * Scans are appended, so calling this twice sends both batches.
	 */
	public void setScans(ArrayList<Bitmap> scans) {
		for (Bitmap scan : scans) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			if (scan == null) {
				getScans().add(""); // Add a blank value for this scan
				continue;
			}

			scan.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			String scanData = Uri.encode(Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT));
			this.getScans().add(scanData);
		}
	}

	public ArrayList<String> getScans() {
		// Created lazily so setScans and buildPostParams work when no scans were set; in that case
		// the body carries an empty scans object.
		if (scans == null) {
			scans = new ArrayList<>();
		}

		return scans;
	}

	private JSONObject buildPostParams() {
		JSONObject postParams = new JSONObject();

		try {
			postParams.put("date", this.date);
			postParams.put("payee_id", this.payeeId);
			postParams.put("invoice_number", this.invoiceNumber);
			postParams.put("payment_method_id", this.paymentMethodId);
			// chartOfAccountIds, descriptions and amounts have no default value, so each must be
			// set before execution or JSONObjectFromArray fails on the null list.
			postParams.put("chart_of_acct_ids", JSONObjectFromArray(chartOfAccountIds));
			postParams.put("descriptions", JSONObjectFromArray(descriptions));
			postParams.put("amounts", JSONObjectFromArray(amounts));
			postParams.put("scans", JSONObjectFromArray(getScans()));
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException is rethrown as an AssertionError rather than letting a partial body
			// be sent.
			throw new AssertionError("There is a problem parsing JSON. Fix this programmatically");
		}

		return postParams;
	}

	private static JSONObject JSONObjectFromArray(ArrayList<String> array) throws JSONException {
		JSONObject jsonObject = new JSONObject();

		// For example, the list ["10.00","4.50"] becomes {"0":"10.00","1":"4.50"}.
		for (int index = 0; index < array.size(); index++) {
			jsonObject.put(Integer.toString(index), array.get(index));
		}

		return jsonObject;
	}

	@Override
	protected RalbenixSession.ResponseType doInBackground(Void... params) {
		setPostParams(buildPostParams());
		return super.doInBackground(params);
	}
}
