/*
 * Loads the list of staff codes with a GET and converts each returned entry into a Staff object
 * holding a numeric id and a display name, gathered in indvStaff.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.individuals.visitation.models.Staff;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class StaffAPI extends RalbenixAPI {

    private static class StaffListModel {
        @SerializedName("data")
        ArrayList<StaffModel> staffList;
    }

    private static class StaffModel {
        public String id;
        public String type;
        public Attributes attributes;

        private static class Attributes {
            public String code;
            public String description;
        }
    }

    /**
     * Appended to in reply order, with no sorting.
     */
    public List<Staff> indvStaff = new ArrayList<Staff>();

    public StaffAPI(RalbenixSession ralbenixSession) {
        super(ralbenixSession);

        requestMethod = "GET";
        endpoint = "master_codes/staff_codes";
        jsonDataType = new TypeToken<StaffListModel>(){}.getType();
    }

    public void handleGSONResponse(Object obj) {
        StaffListModel list = (StaffListModel)obj;

        for (StaffModel visitModel : list.staffList) {
            Staff staff = new Staff();
            // The string id is parsed to int, and a non-numeric id throws NumberFormatException.
            staff.id = Integer.parseInt(visitModel.id);
            // The name comes from the entry's description. Its code attribute is read from the
            // reply but not copied.
            staff.name = visitModel.attributes.description;

            indvStaff.add(staff);
        }
    }
}
