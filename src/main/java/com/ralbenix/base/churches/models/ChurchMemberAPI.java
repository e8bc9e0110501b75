/*
 * Loads a church's members with a GET to churches/{id}/individuals and turns each JSON entry into
 * a ChurchMember appended to members.
 */
package com.ralbenix.base.churches.models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;

public class ChurchMemberAPI extends RalbenixAPI {
    public ArrayList<ChurchMember> members = new ArrayList<>();

    public ChurchMemberAPI(RalbenixSession ralbenixSession, int churchID, boolean isCurrentMemberRequest) {
        super(ralbenixSession);

        endpoint = "churches/" + churchID + "/individuals";
        // True asks for current members with historical=0, false for past members with
        // historical=1.
        addUrlParam("historical", isCurrentMemberRequest ? "0" : "1" );

        requestMethod = "GET";

        jsonDataType = new TypeToken<ChurchMemberListModel>() {
        }.getType();
    }

    @Override
    protected void handleGSONResponse(Object mResponse) {
        ChurchMemberListModel response = (ChurchMemberListModel) mResponse;

        for (ChurchMemberModel memberModel : response.memberList) {
            ChurchMember member = new ChurchMember();

            // parseInt throws NumberFormatException if the id is not a plain integer.
            member.indvInfo.ID = Integer.parseInt(memberModel.id);
            member.indvInfo.name = memberModel.attributes.name;
            member.indvInfo.familyStatus = memberModel.attributes.familystatus;
            // Every member starts unselected; the adapter highlights only selected == 1.
            member.indvInfo.selected = 0;
            member.position_desc = memberModel.attributes.positionDesc;
            // Missing term dates become empty strings, so each member holds non-null term text.
            member.termbegin = memberModel.attributes.termbegin == null ? "" : memberModel.attributes.termbegin;
            member.termend = memberModel.attributes.termend == null ? "" : memberModel.attributes.termend;

            // Appended, never cleared, so handling a second response adds to the earlier entries.
            members.add(member);
        }
    }

    /**
     * Top-level body: the member entries sit under the data key.
     */
    private static class ChurchMemberListModel {
        @SerializedName("data")
        public ArrayList<ChurchMemberModel> memberList;
    }

    private static class ChurchMemberModel {
        public String id;
        public Attributes attributes;

    }

    private static class Attributes {
        public String name;
        public String familystatus;
        @SerializedName("position-desc")
        public String positionDesc;
        public String termbegin;
        public String termend;
    }
}
