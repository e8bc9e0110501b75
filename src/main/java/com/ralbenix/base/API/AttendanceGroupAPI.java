/*
 * Fetches the list of attendance groups with a GET and turns each record in the data array into an
 * AttendanceGroups entry added to groupNames. The Gson model classes mirror the JSON: a list of
 * records, each with a string id and an attributes object.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.AttendanceGroups;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class AttendanceGroupAPI extends RalbenixAPI {

	public List<AttendanceGroups> groupNames = new ArrayList<AttendanceGroups>();
	public AttendanceGroupAPI(RalbenixSession ralbenixSession) {
		super (ralbenixSession);

		requestMethod = "GET";
		endpoint = "attendance_groups";

		jsonDataType = new TypeToken<AttendanceGroupListModel>(){}.getType();
	}


	@Override
	protected void handleGSONResponse(Object json) {
		AttendanceGroupListModel attendanceGroupList = (AttendanceGroupListModel) json;
		AttendanceGroups attendanceGroups;
		for (AttendanceGroupModel jsonAttGroup : attendanceGroupList.attGroupList) {
			attendanceGroups = new AttendanceGroups();
			attendanceGroups.groupName = jsonAttGroup.attributes.groupName;
			attendanceGroups.groupType = jsonAttGroup.attributes.groupType;
			attendanceGroups.module = jsonAttGroup.attributes.module;
			// The record id arrives as text and is parsed, so "15" becomes ID 15. groupID instead
			// takes the numeric group-type-id attribute.
			attendanceGroups.ID = Integer.parseInt(jsonAttGroup.id);
			attendanceGroups.groupID = jsonAttGroup.attributes.groupTypeId;
			// Every fetched group starts unselected (0).
			attendanceGroups.selected = 0;

			groupNames.add(attendanceGroups);
		}
	}

	//Internal models for holding API results
	private static class AttendanceGroupListModel {
		@SerializedName("data")
		ArrayList<AttendanceGroupModel> attGroupList;
	}
	@SuppressWarnings("unused")
	private static class AttendanceGroupModel {
		public String id;
		public String type;
		public Attributes attributes;
	}
	@SuppressWarnings("unused")
	private static class Attributes {
		@SerializedName("groupname")
		public String groupName;
		@SerializedName("grouptype")
		public String groupType;
		@SerializedName("group-type-id")
		public int groupTypeId;
		/**
		 * This field has no SerializedName, so it maps the JSON key module by its field name.
		 */
		public int module;
	}
}
