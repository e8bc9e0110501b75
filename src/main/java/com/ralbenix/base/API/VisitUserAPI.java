/*
 * Fetches the list of users with a GET and turns each entry into a VisitUser with a numeric ID and
 * a name, collected in indvStaff.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.individuals.visitation.models.VisitUser;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class VisitUserAPI extends RalbenixAPI {

    private static class VisitorListModel {
        @SerializedName("data")
        ArrayList<VisitorModel> visitorList;
    }

    private static class VisitorModel {
        public String id;
        public String type;
        public Attributes attributes;

        public static class Attributes {
            public String name;
        }
    }

    /**
     * Entries keep the reply's order and are only appended, never cleared here.
     */
    public List<VisitUser> indvStaff = new ArrayList<VisitUser>();

    public VisitUserAPI(RalbenixSession ralbenixSession) {
        super(ralbenixSession);

        requestMethod = "GET";
        endpoint = "users";
        jsonDataType = new TypeToken<VisitorListModel>(){}.getType();
    }

    public void handleGSONResponse(Object obj) {
        VisitorListModel list = (VisitorListModel)obj;

        for (VisitorModel visitModel : list.visitorList) {
            VisitUser staff = new VisitUser();
            // The string id is parsed to int, and a non-numeric id throws NumberFormatException.
            staff.ID = Integer.parseInt(visitModel.id);
            staff.name = visitModel.attributes.name;
            // Every user starts with isSelected false.
            staff.isSelected = false;

            indvStaff.add(staff);
        }
    }
}
