/*
 * Fetches the check-in/check-out groups for a list of group IDs and one group type, and turns each
 * record in the data array into a CICOGroup in groupNames.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.CICOGroup;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class CICOGroupsAPI extends RalbenixAPI {

	public List<CICOGroup> groupNames = new ArrayList<CICOGroup>();
	public CICOGroupsAPI(RalbenixSession ralbenixSession, String groupIDs, int groupType) {
		super (ralbenixSession);

		requestMethod = "GET";
		// Both values are joined into the endpoint as text, with groupIDs inserted as given. For
		// example, "3,5" with type 2 gives cicos/groups?group_ids=3,5&group_type=2.
		endpoint = "cicos/groups?group_ids=" + groupIDs + "&group_type=" + groupType ;
		jsonDataType = new TypeToken<CicoGroupListModel>(){}.getType();
	}


	@Override
	protected void handleGSONResponse(Object json) {
		CicoGroupListModel cicoGroupList = (CicoGroupListModel) json;
		CICOGroup group;
		for (CicoGroupModel jsonGroup : cicoGroupList.cicoGroupList) {
			group = new CICOGroup();
			group.groupName = jsonGroup.attributes.groupName;
			// The group type comes from the record's top-level type, not from its attributes. The
			// id is text parsed to an int.
			group.groupType = jsonGroup.type;
			group.ID = Integer.parseInt(jsonGroup.id);
			groupNames.add(group);
		}
	}

	//Internal models for holding API results
	private static class CicoGroupListModel {
		@SerializedName("data")
		public ArrayList<CicoGroupModel> cicoGroupList;
	}
	@SuppressWarnings("unused")
	private static class CicoGroupModel {
		public String id;
		public String type;
		public Attributes attributes;
	}
	@SuppressWarnings("unused")
	private static class Attributes {
		@SerializedName("groupname")
		public String groupName;
	}
}
