/*
 * Fetches the groups a given individual belongs to and turns each JSON entry into an
 * IndividualGroups object in personalGroupList. handleGSONResponse skips entries whose id is -1
 * and copies the id, group type id, type and name of the rest. It then sorts the whole list.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.IndividualGroups;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PersonalGroupsAPI extends RalbenixAPI {

    /**
     * Accumulates across responses and is never cleared.
     */
    public ArrayList<IndividualGroups> personalGroupList = new ArrayList<>();

	public PersonalGroupsAPI(RalbenixSession session, int indvID) {
		super(session);

        requestMethod = "GET";
        endpoint = "individuals/" + indvID + "/groups";
		jsonDataType = new TypeToken<IndvGroupsModel>() {}.getType();
	}

    @Override
	protected void handleGSONResponse(Object object) {
        for (IndvGroupModel group : ((IndvGroupsModel) object).groupList) {
            // The id string is parsed before this check, so a non-numeric id throws
            // NumberFormatException instead of being skipped.
            if (Integer.parseInt(group.id) == -1)
                continue;

            IndividualGroups indvPersonalGroup = new IndividualGroups();
            indvPersonalGroup.ID = Integer.parseInt(group.id);
            // groupID receives the group type id, while the entry's own id goes to ID.
            indvPersonalGroup.groupID = group.attributes.groupTypeID;
            indvPersonalGroup.groupType = group.attributes.groupType;
            indvPersonalGroup.groupName = group.attributes.groupName;

            personalGroupList.add(indvPersonalGroup);
        }

        /** Sort the groups (group-type, groupname) */
        Collections.sort(personalGroupList, new Comparator<IndividualGroups>() {
            @Override public int compare(IndividualGroups i1, IndividualGroups i2) {     //sort by group type
                // A tie on groupType falls through to groupName: two "A" types named "Y" and "X"
                // end up in the order X, Y. A null type or name would throw NullPointerException.
                if (i1.groupType.compareTo(i2.groupType) != 0)                          //sort by group name
                    return((i1.groupType.compareTo(i2.groupType)));
                else
                    return(i1.groupName.compareTo(i2.groupName));
            }
        });
	}

    private static class IndvGroupModel {
        public String id;
        public String type;
        public Attributes attributes;
    }

    public static class IndvGroupsModel {
        @SerializedName("data")
        public ArrayList<IndvGroupModel> groupList;
    }

    private static class Attributes {
        @SerializedName("group-type-id")
        public int groupTypeID;
        @SerializedName("grouptype")
        public String groupType;
        @SerializedName("groupname")
        public String groupName;
    }
}
