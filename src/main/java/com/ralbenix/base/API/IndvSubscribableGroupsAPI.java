/*
 * Loads the groups an individual can subscribe to, optionally matching a search string, and turns
 * each JSON entry into an IndividualGroups object in groupNames. The private model classes mirror
 * the JSON: a data array of entries, each with a string id and an attributes block with hyphenated
 * keys. After parsing, the list is sorted by group type and a leading entry with an empty type is
 * dropped.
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
import java.util.List;

public class IndvSubscribableGroupsAPI extends RalbenixAPI {
    /**
     * Each handled response appends to this list, and it is never cleared first.
     */
    public List<IndividualGroups> groupNames = new ArrayList<>();

    public IndvSubscribableGroupsAPI(RalbenixSession session, String searchString) {
        super(session);

        requestMethod = "GET";
        endpoint = "individual_subscribable_groups";
        addUrlParam("search", searchString);
        jsonDataType = new TypeToken<IndvGroupListModel>() {}.getType();
    }

    @Override
    protected void handleGSONResponse(Object groupList) {
        for (IndvGroupModel group : ((IndvGroupListModel) groupList).indvGroupList) {
            IndividualGroups indoPersonalGroup = new IndividualGroups();

            // The JSON id arrives as a string, so a non-numeric id throws NumberFormatException
            // and stops the loop.
            indoPersonalGroup.ID 			= Integer.parseInt(group.id);
            indoPersonalGroup.groupID 		= group.attributes.groupTypeId;
            indoPersonalGroup.groupType 	= group.attributes.groupType;
            indoPersonalGroup.groupName 	= group.attributes.groupName;
            indoPersonalGroup.module        = group.attributes.module;
            // Every parsed group starts unselected.
            indoPersonalGroup.selected      = 0;
            indoPersonalGroup.location      = group.attributes.location;
            indoPersonalGroup.leaders       = group.attributes.leaders;
            indoPersonalGroup.eventTime     = group.attributes.eventTime;
            indoPersonalGroup.area          = group.attributes.area;

            groupNames.add(indoPersonalGroup);
        }

        // A null groupType would throw NullPointerException in this comparator.
        Collections.sort(groupNames, new Comparator<IndividualGroups>() {
            @Override public int compare(IndividualGroups i1, IndividualGroups i2) {     //sort by group type
                return(i1.groupType.compareTo(i2.groupType));
            }
        });

        if (groupNames.size() == 0)
            return;

        // An empty string sorts before any non-empty one, so after sorting, an empty-typed group
        // sits at index 0 if one exists; only that single entry is removed.
        if (groupNames.get(0).groupType.isEmpty())
            groupNames.remove(0);
    }

    private static class IndvGroupListModel {
        @SerializedName("data")
        public ArrayList<IndvGroupModel> indvGroupList;
    }

    private static class IndvGroupModel {
        public String id;
        public String type;
        public Attributes attributes;
    }

    private static class Attributes {
        @SerializedName("group-type-id")
        public int groupTypeId;
        @SerializedName("grouptype")
        public String groupType;
        @SerializedName("groupname")
        public String groupName;
        public String location;
        public String leaders;
        @SerializedName("event-time")
        public String eventTime;
        public String area;
        public int module;
    }
}
