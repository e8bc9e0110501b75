/*
 * Searches individual groups for a word with a GET on the individual_groups endpoint and returns
 * them as IndividualGroups sorted by group type. The constructor records whether the caller wants
 * the entry whose id is -1 and adds the search word as a URL parameter. After the base class
 * parses the reply, handleGSONResponse converts each record, drops the -1 entry unless it was
 * asked for, and sorts the whole list.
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

//Getting the Individual Groups matching a search, sorted by group type
//"individual_groups" for endpoint

public class IndividualGroupsAPI extends RalbenixAPI {

    public List<IndividualGroups> groupNames;
    /**
     * When false, the record whose id is the exact text "-1" is left out of groupNames.
     */
    private boolean needsAllIndvGroup;

    private static class Attributes {

        @SerializedName("group-type-id")
        public int groupTypeId;

        @SerializedName("grouptype")
        public String groupType;

        @SerializedName("groupname")
        public String groupName;

        public String area;

        public String leaders;

        @SerializedName("event-time")
        public String eventTime;

        public int module;

        public String location;

    }

    private static class IndvGroupModel {

        public String id;
        public String type;
        public Attributes attributes;

    }

    private static class IndvGroupListModel {

        @SerializedName("data")
        public ArrayList<IndvGroupModel> indvGroupList;
    }

    public IndividualGroupsAPI(RalbenixSession session, String searchWord, boolean needsAllIndvGroup) {
        super(session);

        groupNames = new ArrayList<>();
        this.needsAllIndvGroup = needsAllIndvGroup;

        requestMethod = "GET";
        endpoint = "individual_groups";

        addUrlParam("search", searchWord);

        jsonDataType = new TypeToken<IndvGroupListModel>(){}.getType();
    }

    @Override
    protected void handleGSONResponse(Object GSONResponse) {

        ArrayList<IndvGroupModel> modelList = ((IndvGroupListModel)GSONResponse).indvGroupList;

        for(IndvGroupModel model : modelList) {

            // The id is compared as text before it is parsed, so only the exact string "-1" is
            // skipped.
            if(!needsAllIndvGroup && model.id.equals("-1"))
                continue;

            IndividualGroups individualGroupsobj = new IndividualGroups();

            // parseInt throws NumberFormatException on an id that is not a plain integer.
            individualGroupsobj.ID = Integer.parseInt(model.id);
            individualGroupsobj.groupID = model.attributes.groupTypeId;
            individualGroupsobj.groupType = model.attributes.groupType;
            individualGroupsobj.groupName = model.attributes.groupName;
            individualGroupsobj.module = model.attributes.module;
            // Every group starts unselected.
            individualGroupsobj.selected = 0;
            individualGroupsobj.location = model.attributes.location;
            individualGroupsobj.leaders = model.attributes.leaders;
            individualGroupsobj.eventTime = model.attributes.eventTime;
            individualGroupsobj.area = model.attributes.area;

            groupNames.add(individualGroupsobj);
        }

        // Orders by groupType with case-sensitive String.compareTo, so uppercase letters sort
        // before lowercase ones. Collections.sort is stable, so groups of the same type keep their
        // response order. A null groupType makes the comparison throw NullPointerException.
        Collections.sort(groupNames, new Comparator<IndividualGroups>() {

            @Override
            public int compare(IndividualGroups a, IndividualGroups b) {
                return a.groupType.compareTo(b.groupType);
            }
        });
    }
}
