/*
 * Loads the visitation type master codes with a GET and turns each entry into a VisitationType
 * holding its numeric id and description. Gson deserializes the body into VisitTypeListModel, and
 * handleGSONResponse appends one converted item per entry to typeList, in response order.
 */
package com.ralbenix.base.API.Visitation;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.individuals.visitation.models.VisitationType;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class VisitationTypeAPI extends RalbenixAPI {

    public List<VisitationType> typeList = new ArrayList<>();

    public VisitationTypeAPI(RalbenixSession session) {
        super(session);

        requestMethod = "GET";
        endpoint = "master_codes/visitation_types";
        jsonDataType = new TypeToken<VisitTypeListModel>() {}.getType();
    }

    @Override
    public void handleGSONResponse(Object o) {
        VisitTypeListModel model = (VisitTypeListModel) o;

        // typeList is appended to and never cleared here, so a second response handled by the same
        // instance adds to the earlier entries.
        for (VisitTypeModel type : model.visitTypeList) {
            VisitationType t = new VisitationType();

            // The id comes as a string; a non-numeric value makes parseInt throw.
            t.id = Integer.parseInt(type.id);
            t.name = type.attributes.description;

            typeList.add(t);
        }
    }

    private static class VisitTypeListModel {
        @SerializedName("data")
        ArrayList<VisitTypeModel> visitTypeList;
    }

    private static class VisitTypeModel {
        public String id;
        public String type;
        public Attributes attributes;
    }

    private static class Attributes {
        public String code;
        public String description;
    }
}
