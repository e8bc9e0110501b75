/*
 * Loads the check-in/check-out events for one group with a GET and turns each record in the data
 * array into a CICOEvents object added to eventNames. The constructor keeps the context and
 * session so handleGSONResponse can build each CICOEvents with them. Attributes mirrors the full
 * record, and handleGSONResponse copies five of its fields plus the record id.
 */
package com.ralbenix.base.API;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.CICOEvents;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CICOEventsAPI extends RalbenixAPI {

	public List<CICOEvents> eventNames = new ArrayList<CICOEvents>();
	private RalbenixSession mSession;
    /**
     * The caller's weak reference is passed unchanged to every CICOEvents.
     */
    private WeakReference <Context> wContext;
	public CICOEventsAPI(WeakReference <Context> context, RalbenixSession ralbenixSession, int groupID, boolean isSet) {
		super (ralbenixSession);
        wContext = context;
        mSession = ralbenixSession;
		requestMethod = "GET";
		// is_set is written straight into the endpoint as a query string, not added through
		// addUrlParam. For example, groupID 4 with isSet true gives cicos/events/4?is_set=true.
		endpoint = "cicos/events/" + groupID + "?is_set=" + (isSet ? "true" : "false");

		// jsonDataType names EventList, the Gson model that handleGSONResponse casts its argument
		// to.
		jsonDataType = new TypeToken<EventList>(){}.getType();
	}


	@Override
	protected void handleGSONResponse(Object json) {
		EventList eventList = (EventList) json;
		for (Event jsonEvents : eventList.eventLists) {
		    CICOEvents events = new CICOEvents(wContext, mSession);
            // The record id is text and is parsed here, so a non-numeric id throws
            // NumberFormatException.
            events.id = Integer.parseInt(jsonEvents.id);
			events.skipPreSelect = jsonEvents.attributes.skipClassSelection;
			// A badge is required whenever ci-reports holds any text.
			events.requireBadge = !jsonEvents.attributes.ciReports.equals("");
			events.description = jsonEvents.attributes.description;
			// The master code id is already a String, and groupList holds it as one value.
			events.groupList = String.valueOf(jsonEvents.attributes.fgMasterCodeId);
			events.groupType = jsonEvents.attributes.fgCodeTypeId;
			// Each event starts unselected.
			events.selected = false;

			eventNames.add(events);
		}
	}

	//Internal models for holding API results
	private static class EventList {
		/**
		 * data holds the array of events.
		 */
		@SerializedName("data")
		public ArrayList<Event> eventLists;
	}
	@SuppressWarnings("unused")
	private static class Event {
		public String id;
		public String type;
		public Attributes attributes;
	}
	/**
	 * Each SerializedName gives the lower-case or hyphenated JSON key. Fields without one, such as
	 * description, days, weeks, months and skips, match by their own names.
	 */
	@SuppressWarnings("unused")
	private static class Attributes {
		@SerializedName("dateentered")
		public String dateEntered;
		@SerializedName("datemodified")
		public String dateModified;
		@SerializedName("enteredby-id")
		public String enteredById;
		@SerializedName("modifiedby-id")
		public String modifiedById;
		public String description;
		@SerializedName("recurpreset")
		public String recurPreset;
		public String days;
		public String weeks;
		public String months;
		public String skips;
		@SerializedName("startdate")
		public String startDate;
		@SerializedName("endingdate")
		public String endingDate;
		@SerializedName("skipclassselection")
		public boolean skipClassSelection;
		@SerializedName("skipvisitors")
		public boolean skipVisitors;
		@SerializedName("codeoption")
		public int codeOption;
		@SerializedName("catchall-id")
		public int catchallId;
		@SerializedName("catchall-id-desc")
		public String catchallIdDesc;
		@SerializedName("ci-barcode")
		public String ciBarcode;
		@SerializedName("ci-manual")
		public String ciManual;
		@SerializedName("ci-reports")
		public String ciReports;
		@SerializedName("ci-postattendance")
		public String ciPostAttendance;
		@SerializedName("additions")
		public String additions;
		@SerializedName("checkinnotes")
		public String checkinNotes;
		@SerializedName("starttime")
		public String startTime;
		@SerializedName("co-barcode")
		public String coBarcode;
		@SerializedName("co-manual")
		public String coManual;
		@SerializedName("co-preauthorization")
		public String coPreAuthorization;
		@SerializedName("generalnotes")
		public String generalNotes;
		@SerializedName("co-preauthorizationaddress")
		public String coPreAuthorizationAddress;
		@SerializedName("allowunscheduled")
		public int allowUnscheduled;
		@SerializedName("co-autoexpire")
		public String coAutoExpire;
		@SerializedName("co-autoexpirefrom")
		public int coAutoExpireFrom;
		@SerializedName("co-autoexpireduration")
		public String coAutoExpireDuration;
		@SerializedName("co-autoexpireunits")
		public String coAutoExpireUnits;
		@SerializedName("co-matchreceipt")
		public String coMatchReceipt;
		@SerializedName("fgmastercode-id")
		public String fgMasterCodeId;
		@SerializedName("fgmastercode-id-desc")
		public String fgMasterCodeIdDesc;
		@SerializedName("fgcodetype-id")
		public int fgCodeTypeId;
		@SerializedName("fgcodetype-id-desc")
		public String fgCodeTypeIdDesc;
	}
}
