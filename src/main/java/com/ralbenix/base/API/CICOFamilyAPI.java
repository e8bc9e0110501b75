/*
 * Searches for families or individuals to check in, either by a scanned value or by name, and adds
 * each returned record to families as a CICOFamily. The scan flag picks the endpoint and also
 * which constructor inputs are sent; the others are ignored. Each CICOFamily is built with the
 * weak context and the base session.
 */
package com.ralbenix.base.API;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.CICOFamily;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CICOFamilyAPI extends RalbenixAPI {

	public List<CICOFamily> families = new ArrayList<>();
	WeakReference<Context> wContext;

	public CICOFamilyAPI(WeakReference<Context> context, RalbenixSession ralbenixSession, String barcode, String eventIDString, String field, boolean zipSearch, String query, boolean includeVisitors, boolean indvSearch, boolean scan) {
		super (ralbenixSession);
		wContext = context;
		requestMethod = "GET";

		jsonDataType = new TypeToken<IndvListModel>(){}.getType();

		// cicos/scan uses barcode and field, while cicos/family_search uses query, includeVisitors
		// and indvSearch.
		if (scan)
			endpoint = "cicos/scan";
		else
            endpoint = "cicos/family_search";

		addUrlParam("event_ids", eventIDString);
		// The date is today on the device, in its default time zone, written as a four-digit year,
		// month and day joined by hyphens.
		addUrlParam("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		// zipSearch is sent as the family flag for both endpoints.
		addUrlParam("family", zipSearch ? "true" : "false");

		if (scan){
			addUrlParam("value", barcode);
			addUrlParam("field", field);
			// The options value is a fixed string, sent the same way on every scan.
			addUrlParam("options", "MarkupLanguage%3D%3EOmnis,Suffix%3D%3E1,LastName%3D%3E1,LastFirst%3D%3E0,LastNameIfDifferent%3D%3E1");
		}
		else {
			addUrlParam("name", query);
			addUrlParam("visitor", includeVisitors ? "true" : "false");
			addUrlParam("individuals", indvSearch ? "true" : "false");
		}
	}

	@Override
	protected void handleGSONResponse(Object json) {
		IndvListModel indvList = (IndvListModel) json;
		CICOFamily indv;
		for (IndvModel jsonIndv : indvList.indvList) {
			indv = new CICOFamily(wContext, ralbenixSession);
			// The id stays a String here, unlike the parsed ids in the other APIs of this package.
			indv.id = jsonIndv.id;
			indv.addressID = jsonIndv.attributes.addressId;
			indv.familyName = jsonIndv.attributes.familyName;
			indv.name = jsonIndv.attributes.name;
			indv.phoneNumber = jsonIndv.attributes.phoneNumber;
			indv.isVisitor = jsonIndv.attributes.isVisitor;
			indv.isFamily = jsonIndv.attributes.isFamily;

			families.add(indv);
		}
	}

	//Internal models for holding API results
	private static class IndvListModel {
		@SerializedName("data")
		public ArrayList<IndvModel> indvList;
	}
	@SuppressWarnings("unused")
	private static class IndvModel {
		public String id;
		public String type;
		public Attributes attributes;
	}
	@SuppressWarnings("unused")
	private static class Attributes {
		@SerializedName("addressid")
		public int addressId;
		@SerializedName("familyname")
		public String familyName;
		@SerializedName("isvisitor")
		public boolean isVisitor;
		@SerializedName("isfamily")
		public boolean isFamily;
		@SerializedName("phonenumber")
		public String phoneNumber;
		public String name;
		@SerializedName("picture-file")
		public String pictureFile;
	}


}
