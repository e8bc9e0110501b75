/*
 * Loads one individual and the family members returned alongside, through a GET on the individual
 * endpoint with the family include. The base class parses the reply into IndvFamilyModel, using
 * the jsonDataType set in the constructor, and then calls handleGSONResponse. That method turns
 * the main record and each included record into Family objects. The requested individual is added
 * first with selected set to 1, and included family members follow in response order with selected
 * set to 0.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.Family;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class FamilyAPI extends RalbenixAPI {

    /**
     * Empty after construction and filled only by handleGSONResponse, which always adds the
     * requested individual before any family member.
     */
    public List<Family> indvNames;
    //EndPoint "individuals/{id}?include=family"

    private static class Attributes {

        @SerializedName("preferred-name")
        public String preferredName;

        @SerializedName("preferred-full-name")
        public String preferredFullName;

        @SerializedName("familystatus-desc")
        public String familyStatus;

        @SerializedName("lastname")
        public String lastName;

        @SerializedName("datemodified")
        public String dateModified;

        @SerializedName("picture-file")
        public String pictureFile;

    }

    private static class IndvDataModel {

        public String id;
        public String type;
        public Attributes attributes;

    }

    /**
     * Included records are read through their plain name field, while the main record uses
     * preferred-name, so the two kinds of entry may show names in different forms.
     */
    private static class IncludeAttributes {

        @SerializedName("preferred-full-name")
        public String preferredFullName;

        @SerializedName("familystatus-desc")
        public String familyStatus;

        @SerializedName("lastname")
        public String lastName;

        @SerializedName("datemodified")
        public String dateModified;

        @SerializedName("picture-file")
        public String pictureFile;

        public String name;

    }

    private static class IncludedFamily {

        public String id;
        public String type;
        public IncludeAttributes attributes;

    }

    private static class IndvFamilyModel {

        @SerializedName("data")
        public IndvDataModel indvInfo;

        public ArrayList<IncludedFamily> included;
    }



    public FamilyAPI(RalbenixSession session, int memberId) {
        super(session);

        indvNames = new ArrayList<>();

        requestMethod = "GET";
        endpoint = "individuals/" + memberId + "?include=family";

        jsonDataType = new TypeToken<IndvFamilyModel>(){}.getType();
    }

    @Override
    protected void handleGSONResponse(Object GSONResponse) {

        Family addedPerson = new Family();
        IndvFamilyModel response = (IndvFamilyModel) GSONResponse;

        IndvDataModel infoModel = response.indvInfo;

        // The id arrives as a string, and parseInt throws NumberFormatException if it is not a
        // plain integer, which stops the rest of the handling.
        addedPerson.id = Integer.parseInt(infoModel.id);
        addedPerson.name = infoModel.attributes.preferredName;
        addedPerson.familyStatus = infoModel.attributes.familyStatus;
        addedPerson.dateModified = infoModel.attributes.dateModified;
        addedPerson.selected = 1;

        // A missing or empty picture-file becomes an empty string, so photoUrl is never null for
        // the main record.
        if(infoModel.attributes.pictureFile == null || infoModel.attributes.pictureFile.equals("")) {
            addedPerson.photoUrl = "";
        } else {
            addedPerson.photoUrl = infoModel.attributes.pictureFile;
        }

        indvNames.add(addedPerson);

        ArrayList<IncludedFamily> includedFamily = response.included;

        // When the reply has no included array, indvNames ends up holding just the main record.
        if(includedFamily != null) {
            for (IncludedFamily family : includedFamily) {
                addedPerson = new Family();
                addedPerson.id = Integer.parseInt(family.id);
                addedPerson.name = family.attributes.name;
                addedPerson.familyStatus = family.attributes.familyStatus;
                addedPerson.dateModified = family.attributes.dateModified;
                // Family members start unselected, unlike the requested individual, who is marked
                // with 1.
                addedPerson.selected = 0;

                // Same rule as for the main record: null or empty picture-file gives an empty
                // photoUrl.
                if (family.attributes.pictureFile == null || family.attributes.pictureFile.equals("")) {
                    addedPerson.photoUrl = "";
                } else {
                    addedPerson.photoUrl = family.attributes.pictureFile;
                }

                indvNames.add(addedPerson);
            }
        }
    }

}
