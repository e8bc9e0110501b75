/*
 * Sends new address fields for an individual with a PUT on the individual's address endpoint and
 * reads back the stored address. The constructor nests the seven fields under an address object in
 * the request body and passes it to setPostParams; coordinates are not sent. handleGSONResponse
 * copies the returned fields into streetAddress, converts the coordinates to doubles and builds
 * addressString in the same multi-line form as the fetch classes.
 */
package com.ralbenix.base.API;

import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.StreetAddress;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import org.json.JSONException;
import org.json.JSONObject;

public class IndvAddressUpdateAPI extends RalbenixAPI {
    //PUT individuals/{id}/address/{addressId}

    public static class Attributes {

        public String address1;
        public String address2;
        public String address3;
        public String city;
        public String state;
        public String zip;
        public String country;
        public String primaryaddresslatitude;
        public String primaryaddresslongitude;
    }

    private static class AddressModel {

        public static class Data {

            public String id;

            public String type;

            public Attributes attributes;

        }

        public Data data;

    }

    public StreetAddress streetAddress;
    /**
     * Stays null until a response is handled, while streetAddress exists from construction.
     */
    public String addressString;

    public IndvAddressUpdateAPI(RalbenixSession session, String indvID, String addressID,
                                String address1, String address2, String address3,
                                String city, String state, String zip, String country) {

        super(session);
        streetAddress = new StreetAddress();
        requestMethod = "PUT";
        endpoint = "individuals/" + indvID + "/address/" + addressID;

        JSONObject addressFields;
        JSONObject body = new JSONObject();
        try {
            addressFields = new JSONObject();

            // JSONObject.put with a null value removes the key, so null fields are left out of the
            // body rather than sent as null.
            addressFields.put("address1", address1);
            addressFields.put("address2", address2);
            addressFields.put("address3", address3);
            addressFields.put("city", city);
            addressFields.put("state", state);
            addressFields.put("zip", zip);
            addressFields.put("country", country);

            // The resulting body has the shape {"address": {"address1": ..., "city": ..., ...}},
            // with every field one level under address.
            body.put("address", addressFields);
        } catch(JSONException e) {
            // On a JSONException the body becomes null, and setPostParams below is still called
            // with it.
            body = null;
        }

        setPostParams(body);

        // The response is parsed as an AddressModel, with the fields under data.attributes.
        jsonDataType = new TypeToken<AddressModel>(){}.getType();
    }

    @Override
    protected void handleGSONResponse(Object GSONResponse) {

        AddressModel addressModel = (AddressModel)GSONResponse;

        streetAddress.id = addressModel.data.id;
        streetAddress.address1 = addressModel.data.attributes.address1;
        streetAddress.address2 = addressModel.data.attributes.address2;
        streetAddress.city = addressModel.data.attributes.city;
        streetAddress.state = addressModel.data.attributes.state;
        streetAddress.zipCode = addressModel.data.attributes.zip;
        streetAddress.country = addressModel.data.attributes.country;
        streetAddress.address3 = addressModel.data.attributes.address3;
        // Only null maps to 0; any other value, including an empty string, goes to parseDouble,
        // which throws NumberFormatException on text that is not a number.
        streetAddress.primaryAddressLatitude = (addressModel.data.attributes.primaryaddresslatitude == null) ?
                0 : Double.parseDouble(addressModel.data.attributes.primaryaddresslatitude);
        // Longitude uses the same rule: null gives 0, and every other value must parse as a
        // double.
        streetAddress.primaryAddressLongitude = (addressModel.data.attributes.primaryaddresslongitude == null) ?
                0 : Double.parseDouble(addressModel.data.attributes.primaryaddresslongitude);

        StringBuilder address = new StringBuilder();

        // address1 is compared with equals directly, so the response must carry it non-null;
        // address2 and address3 are null-checked.
        if(!addressModel.data.attributes.address1.equals("")) {
            address.append(addressModel.data.attributes.address1).append("\n");
        }

        if(addressModel.data.attributes.address2 != null && !addressModel.data.attributes.address2.equals("")) {
            address.append(addressModel.data.attributes.address2).append("\n");
        }

        if(addressModel.data.attributes.address3 != null && !addressModel.data.attributes.address3.equals("")) {
            address.append(addressModel.data.attributes.address3).append("\n");
        }

        // City, state and zip are appended unchecked, so a null one appears as the text null.
        address.append(addressModel.data.attributes.city).append(", ");
        address.append(addressModel.data.attributes.state).append(" ");
        address.append(addressModel.data.attributes.zip);

        // The country suffix is added only when the country is non-null and non-empty, so
        // otherwise the string ends with the zip.
        if(addressModel.data.attributes.country != null && !addressModel.data.attributes.country.equals("")) {
            address.append(", ").append(addressModel.data.attributes.country);
        }

        // addressString is built from the response fields directly rather than from streetAddress,
        // so both carry the same returned values.
        addressString = address.toString();
    }
}
