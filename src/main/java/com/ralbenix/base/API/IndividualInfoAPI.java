/*
 * Loads the full record of one individual together with its address, using a GET with the address
 * include, and fills an IndividualFullInfo. The constructor chooses between a direct path and a
 * group-scoped path from the group id. handleGSONResponse copies the person's attributes, takes
 * the address id from the relationships block and the address fields from the first included
 * record. It also builds a multi-line addressString and converts the coordinates to doubles, using
 * 0 when they are missing.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.IndividualFullInfo;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;

public class IndividualInfoAPI extends RalbenixAPI {

    /**
     * Created in the constructor with the session, then filled in place by handleGSONResponse.
     */
    public IndividualFullInfo indv;

    //Model of Incoming data Structure
    private static class Attributes {

        @SerializedName("firstname")
        public String firstName;

        @SerializedName("lastname")
        public String lastName;

        @SerializedName("preferred-full-name")
        public String preferredFullName;

        @SerializedName("preferred-name")
        public String preferredName;

        @SerializedName("picture-file")
        public String pictureFile;

        @SerializedName("datemodified")
        public String dateModified;

        public int age;

        @SerializedName("gender-desc")
        public String gender;

        @SerializedName("personal-history")
        public String personalHistory;

        @SerializedName("sortorder")
        public int sortOrder;

        @SerializedName("familystatus-desc")
        public String familyStatus;

        @SerializedName("attendance-history")
        public String attendanceHistory;

        @SerializedName("contribution-history")
        public String contributionHistory;
    }

    private static class AddressData {

        public String id;
        public String type;
    }

    private static class Address {

        public AddressData data;
    }

    private class Relationships {

        public Address address;
    }

    private static class Included {

        public String id;
        public String type;

        public static class Attributes {

            public String phone;
            public String address1;
            public String address2;
            public String address3;
            public String city;
            public String state;
            public String zip;
            public String country;

            @SerializedName("primaryaddresslatitude")
            public String primaryAddressLatitude;

            @SerializedName("primaryaddresslongitude")
            public String primaryAddressLongitude;

        }

        public Attributes attributes;
    }

    private class IndvInfoModel {

        public class Data {
            public String id;
            public String type;
            public Attributes attributes;
            public Relationships relationships;
        }

        public Data data;
        public ArrayList<Included> included;

    }

    public IndividualInfoAPI(RalbenixSession session, int individualGroupID, int indvID) {
        super(session);

        requestMethod = "GET";

        // Any group id below -2 fetches the individual directly, while -2 and above, including -1
        // and 0, go through that group's path. Example: group -3 with individual 5 gives
        // individuals/5, and group -2 gives individual_groups/-2/individuals/5.
        if(individualGroupID < -2) {
            endpoint = "individuals/" + indvID;
        } else {
            endpoint = "individual_groups/" + individualGroupID + "/individuals/" + indvID;
        }

        // The address include makes the server add the address record to included, which
        // handleGSONResponse reads at index 0.
        addUrlParam("include", "address");
        jsonDataType = new TypeToken<IndvInfoModel>(){}.getType();

        indv = new IndividualFullInfo(session);
    }

    @Override
    protected void handleGSONResponse(Object GSONResponse) {

        IndvInfoModel response = (IndvInfoModel)GSONResponse;

        indv.id = Integer.parseInt(response.data.id);
        indv.fullName = response.data.attributes.preferredFullName;
        // The address id comes from the relationships block, while the address fields below come
        // from the included record. parseInt throws NumberFormatException if the id is not an
        // integer.
        indv.fmAddress_ID = Integer.parseInt(response.data.relationships.address.data.id);
        indv.dateModified = response.data.attributes.dateModified;
        indv.gender = response.data.attributes.gender;
        indv.age = response.data.attributes.age;
        indv.personalHistory = response.data.attributes.personalHistory;
        indv.familystatus = response.data.attributes.familyStatus;
        indv.attendanceTable = response.data.attributes.attendanceHistory;
        indv.contributionTable = response.data.attributes.contributionHistory;
        indv.pictureFile = response.data.attributes.pictureFile;

        String address1, address2, address3, city, stateCode, zipCode, country;
        StringBuilder streetAddressString = new StringBuilder();

        // Only the first included record is read, so the reply must carry at least one. With an
        // empty list get(0) throws IndexOutOfBoundsException, and with no included array at all
        // the call throws NullPointerException.
        address1 = response.included.get(0).attributes.address1;
        address2 = response.included.get(0).attributes.address2;
        address3 = response.included.get(0).attributes.address3;
        country = response.included.get(0).attributes.country;

        indv.addressFields.id = response.included.get(0).id;
        indv.addressFields.address1 = address1;
        indv.addressFields.address2 = address2;
        indv.addressFields.address3 = address3;
        // The stored country turns null into an empty string, but the display string below tests
        // the raw value.
        indv.addressFields.country = (country == null) ? "" : country;

        // address1 is compared with equals directly, so it must be non-null; address2 and address3
        // are null-checked.
        if(!address1.equals("")) {
            streetAddressString.append(address1).append("\n");
        }

        if(address2 != null && !address2.equals("")) {
            streetAddressString.append(address2).append("\n");
        }

        if(address3 != null && !address3.equals("")) {
            streetAddressString.append(address3).append("\n");
        }

        // City, state and zip are appended without null checks, so a null value shows as the text
        // null.
        city = response.included.get(0).attributes.city;
        indv.addressFields.city = city;
        streetAddressString.append(city).append(", ");

        stateCode = response.included.get(0).attributes.state;
        indv.addressFields.state = stateCode;
        streetAddressString.append(stateCode).append(" ");

        zipCode = response.included.get(0).attributes.zip;
        indv.addressFields.zipCode = zipCode;
        streetAddressString.append(zipCode);

        if(country != null && !country.equals("")) {
            streetAddressString.append(", ").append(country);
        }

        // Example: address1 "1 Main St", no address2 or address3, city "Town", state "ST", zip
        // "12345" and an empty country give "1 Main St\nTown, ST 12345".
        indv.addressString = streetAddressString.toString();

        // A null or empty coordinate is stored as 0; anything else must parse as a double, or
        // parseDouble throws NumberFormatException.
        if(response.included.get(0).attributes.primaryAddressLatitude == null
                || response.included.get(0).attributes.primaryAddressLatitude.isEmpty()) {
            indv.latitude = 0;
        } else {
            indv.latitude = Double.parseDouble(response.included.get(0).attributes.primaryAddressLatitude);
        }

        if(response.included.get(0).attributes.primaryAddressLongitude == null
                || response.included.get(0).attributes.primaryAddressLongitude.isEmpty()) {
            indv.longitude = 0;
        } else {
            indv.longitude = Double.parseDouble(response.included.get(0).attributes.primaryAddressLongitude);
        }
    }
}
