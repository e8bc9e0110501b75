/*
 * Searches churches with a GET to churches, adding a search parameter when a phrase is given, and
 * turns each JSON entry into a ChurchRecord appended to churchRecords. Gson fills the private
 * model classes from the data array, then handleGSONResponse copies the fields one church at a
 * time, renaming server keys to the record's names.
 */
package com.ralbenix.base.churches.models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class ChurchRecordAPI extends RalbenixAPI {
    public List<ChurchRecord> churchRecords = new ArrayList<>();


    public ChurchRecordAPI(RalbenixSession ralbenixSession, String searchPhrase) {
        super(ralbenixSession);

        requestMethod = "GET";
        endpoint = "churches";

        // searchPhrase must be non-null; an empty phrase sends the request with no search
        // parameter.
        if (!searchPhrase.equals(""))
            addUrlParam("search", searchPhrase);

        jsonDataType = new TypeToken<ChurchRecordListModel>() {
        }.getType();
    }

    @Override
    public void handleGSONResponse(Object mResponse) {
        ChurchRecordListModel response = (ChurchRecordListModel) mResponse;

        // Records are appended, so the list grows with each handled response.
        for (ChurchRecordModel contactModel : response.churchRecordList) {
            ChurchRecord record = new ChurchRecord();
            // parseInt throws NumberFormatException for an id that is not a plain integer.
            record.churchID = Integer.parseInt(contactModel.id);

            record.name = contactModel.attributes.churchName;

            record.mainAddress = contactModel.attributes.mainAddress;
            record.altAddress = contactModel.attributes.altAddress;

            record.address1 = contactModel.attributes.address1;
            record.address2 = contactModel.attributes.address2;
            record.address3 = contactModel.attributes.address3;
            record.city = contactModel.attributes.city;
            record.state = contactModel.attributes.state;
            record.zip = contactModel.attributes.zip;
            record.country = contactModel.attributes.country;

            record.altAddress1 = contactModel.attributes.altAddress1;
            record.altAddress2 = contactModel.attributes.altAddress2;
            record.altAddress3 = contactModel.attributes.altAddress3;
            record.altCity = contactModel.attributes.altCity;
            record.altState = contactModel.attributes.altState;
            // The model has no alternate zip key, so altZip is always the empty string.
            record.altZip = "";
            record.altCountry = contactModel.attributes.altCountry;

            record.churchInfo = contactModel.attributes.churchInfo;

            record.datemodified = contactModel.attributes.datemodified;

            // Gson leaves a boolean false when its key is absent, so a missing flag reads as not
            // the same address and no photo.
            record.physicalSameAsMailing = contactModel.attributes.physicalSameAsMailing;

            // The server key contactnum holds the email text here, as in ChurchEmail.
            record.contactEmail = contactModel.attributes.contactEmail;

            // Every record starts unselected.
            record.selected = false;

            record.hasPhoto = contactModel.attributes.hasPicture;

            churchRecords.add(record);
        }
    }

    /**
     * Top-level body: the church entries sit under the data key.
     */
    private static class ChurchRecordListModel {
        @SerializedName("data")
        public ArrayList<ChurchRecordModel> churchRecordList;
    }

    private static class ChurchRecordModel {
        public String type;
        public String id;
        public Attributes attributes;

    }

    /**
     * Maps the server's JSON keys, several hyphenated or run together, onto Java field names.
     */
    private static class Attributes {
        @SerializedName("churchname")
        public String churchName;
        @SerializedName("mainaddress")
        public String mainAddress;
        @SerializedName("altaddress")
        public String altAddress;
        public String address1;
        public String address2;
        public String address3;
        public String city;
        public String state;
        public String zip;
        public String country;
        @SerializedName("picture-file")
        public String pictureFile;
        @SerializedName("has-picture")
        public boolean hasPicture;
        @SerializedName("altstreet1")
        public String altAddress1;
        @SerializedName("altstreet2")
        public String altAddress2;
        @SerializedName("altstreet3")
        public String altAddress3;
        @SerializedName("altcity")
        public String altCity;
        @SerializedName("altstate")
        public String altState;
        @SerializedName("altcountry")
        public String altCountry;
        @SerializedName("contactnum")
        public String contactEmail;
        public String datemodified;
        @SerializedName("infobody")
        public String churchInfo;
        @SerializedName("physicalsameasmailing")
        public boolean physicalSameAsMailing;
    }
}
