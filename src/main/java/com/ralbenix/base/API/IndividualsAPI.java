/*
 * Lists the individuals of one group that match a search word, with a GET on that group's
 * individuals endpoint. After the base class parses the reply into IndvListModel,
 * handleGSONResponse builds an Individual for each record. Each Individual gets a display name of
 * the form "lastname, preferred name", and the list is then sorted by that name.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.Individual;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//Getting List of Individuals Name belonging to a particular Group
//"individual_groups/groupID/individuals"

public class IndividualsAPI extends RalbenixAPI {

    /**
     * Empty after construction; filled and sorted by handleGSONResponse.
     */
    public List<Individual> indvNames;

    public static class Attributes {

        public String firstname;
        public String lastname;

        @SerializedName("preferred-name")
        public String preferredName;

        @SerializedName("preferred-full-name")
        public String preferredFullName;

        @SerializedName("picture-file")
        public String pictureFile;

        public String datemodified;

        @SerializedName("familystatus-desc")
        public String familyStatus;
    }

    public static class IndvModel {

        public String id;
        public String type;
        public Attributes attributes;
    }

    public static class IndvListModel {

        @SerializedName("data")
        public ArrayList<IndvModel> indvs;
    }

    public IndividualsAPI(RalbenixSession session, int groupID, String searchWord) {
        super(session);

        indvNames = new ArrayList<>();

        requestMethod = "GET";
        endpoint = "individual_groups/" + groupID + "/individuals";
        addUrlParam("search", searchWord);

        jsonDataType = new TypeToken<IndvListModel>(){}.getType();
    }


    @Override
    protected void handleGSONResponse(Object GSONResponse) {

        ArrayList<IndvModel> indvList = ((IndvListModel) GSONResponse).indvs;

        for(int i = 0, size = indvList.size(); i < size; i++) {

            Individual individual = new Individual();
            IndvModel model = indvList.get(i);

            // parseInt throws NumberFormatException if the id is not a plain integer, which stops
            // the rest of the handling.
            individual.ID = Integer.parseInt(model.id);
            // Example: lastname "Smith" and preferred-name "Jo" give "Smith, Jo". A null part
            // shows as the text null.
            individual.name = model.attributes.lastname + ", " + model.attributes.preferredName;
            individual.familyStatus = model.attributes.familyStatus;
            // Every individual starts unselected.
            individual.selected = 0;

            indvNames.add(individual);
        }

        // Comparing the composed names orders by last name first, with case-sensitive
        // String.compareTo. The sort is stable, so equal names keep their response order.
        Collections.sort(indvNames, new Comparator<Individual>() {
            @Override
            public int compare(Individual a, Individual b) {
                return a.name.compareTo(b.name);
            }
        });
    }
}
