/*
 * Reads, marks or unmarks attendance for one attendance group on one date, choosing the HTTP
 * method and parameters from the AttendanceAction given to the constructor. Only GET sets a
 * response type, and handleGSONResponse turns each returned record into an Individual added to
 * indvNames. After a request, onPostExecute may flag badIndividual and then defers to the base
 * handling.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.Individual;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class AttendanceAPI extends RalbenixAPI {

	/**
	 * handleGSONResponse adds one entry per returned record, in the order the server sends them.
	 */
	public List<Individual> indvNames = new ArrayList<Individual>();
	public boolean badIndividual = false;

	/**
	 * Only MARK and UNMARK read indv, so GET may pass null. The date, groupID and searchText go
	 * into the URL as given.
	 */
	public AttendanceAPI(RalbenixSession ralbenixSession, String date, int groupID,  boolean family, boolean all, Individual indv, String searchText, AttendanceAction action) {
		super (ralbenixSession);
		switch (action) {
			case GET :
				requestMethod = "GET";
				endpoint = "attendance_groups/" + groupID + "/attendances";
				addUrlParam("date_attended", date);
				// family and all are sent as the literal strings "true" and "false", for is_event
				// and not_in.
				addUrlParam("is_event", family ? "true" : "false");
				addUrlParam("not_in", all ? "true" : "false");
				addUrlParam("search_text", searchText);
				jsonDataType = new TypeToken<AttendanceListModel>(){}.getType();
				break;
			case MARK :
				requestMethod = "POST";
				endpoint = "attendance_groups/" + groupID + "/attendances";
				// The visitor flag picks which ID key the server sees, so a visitor with ID 12 is
				// sent as visitor_id=12.
				addUrlParam(indv.isVisitor ? "visitor_id" : "individual_id", Integer.toString(indv.ID));
				addUrlParam("date_attended", date);
				break;
			case UNMARK :
				requestMethod = "DELETE";
				endpoint = "attendance_groups/" + groupID + "/attendances";
				addUrlParam("date_attended", date);
				// UNMARK picks the key from isVisitor, as MARK does, so a visitor is unmarked
				// under the visitor_id it was marked with.
				if (!indv.isVisitor) {
					addUrlParam("individual_id", Integer.toString(indv.ID));
				}
				else {
					addUrlParam("visitor_id", Integer.toString(indv.ID));
				}
				break;
			default:
				break;
		}
	}



	@Override
	protected void handleGSONResponse(Object json) {
		AttendanceListModel attendanceList = (AttendanceListModel) json;
		Individual indv;
		for (AttendanceModel jsonIndv : attendanceList.attendanceList) {
			indv = new Individual();
			indv.name = jsonIndv.attributes.indvName;
			indv.familyStatus = jsonIndv.attributes.familyStatus;
			indv.fk_table = "fk-table";
			indv.fmAddress_ID = jsonIndv.attributes.addrId;
			// A null visitor-address-id marks a non-visitor and is stored as -1. Any other value
			// must be numeric text for parseInt.
			if (jsonIndv.attributes.visitorAddrId == null) {
				indv.fmVisitorAddress_ID = -1;
			}
			else {
				indv.fmVisitorAddress_ID = Integer.parseInt(jsonIndv.attributes.visitorAddrId);
			}
			indv.ID = jsonIndv.attributes.indvID;
			// isVisitor uses the same null test, so a record whose visitor-address-id is "7"
			// yields isVisitor true and fmVisitorAddress_ID 7.
			if (jsonIndv.attributes.visitorAddrId == null) {
				indv.isVisitor = false;
			}
			else {
				indv.isVisitor = true;
			}
			indv.inGroup = jsonIndv.attributes.inGroup;
			indvNames.add(indv);
		}
	}

	@Override
	protected void onPostExecute(RalbenixSession.ResponseType responseType) {
		// badIndividual is set only when the body names a missing individual or visitor and the
		// response is not OK. It is set before the base handling runs.
		// responseData is null when the request never got a reply (no internet).
		if (responseData != null && (responseData.contains("No individual with id") || responseData.contains("No visitor with id"))) {
			if (responseType != RalbenixSession.ResponseType.OK) {
				badIndividual = true;
			}
		}

		super.onPostExecute(responseType);
	}

	public enum AttendanceAction {
		GET, MARK, UNMARK
	}

	//Internal models for holding API results
	private static class AttendanceListModel {
		/**
		 * Maps the top-level data array of the response.
		 */
		@SerializedName("data")
		public ArrayList<AttendanceModel> attendanceList;
	}

	private static class AttendanceModel {
		public String id;
		public String type;
		public Attributes attributes;
	}

	private static class Attributes {
		@SerializedName("address-id")
		public int addrId;
		@SerializedName("familystatus")
		public String familyStatus;
		@SerializedName("individual-name")
		public String indvName;
		@SerializedName("visitor-address-id")
		public String visitorAddrId;
		@SerializedName("individual-id")
		public int indvID;
		@SerializedName("ingroup")
		public boolean inGroup;
	}


}
