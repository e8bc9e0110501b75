/*
 * Fetches one address of an individual with a GET on the individual's address endpoint and turns
 * it into a StreetAddress plus a display string. The constructor sets up the request and the empty
 * results. After the base class parses the reply into StreetAddressModel, handleGSONResponse
 * copies the fields across, converts the coordinates to doubles and then builds addressString.
 * composeAddressString reads only the StreetAddress, so it must run after the fields have been
 * copied.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.StreetAddress;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

/*
 Get Full Individual Address Detail
 EndPoint: "individuals/{indvId}/address/{addressId}"
*/

public class FullIndvAddressAPI extends RalbenixAPI {

    //Model of Incoming data Structure
    private static class StreetAddressModel {
        @SerializedName("data")
        public AddressFromAPI addressFromAPI;
    }

    private static class AddressFromAPI {
        public String id;
        public String type;
        public Attribute attributes;
    }

    private static class Attribute {
        String address1;
        String address2;
        String address3;
        String city;
        String state;
        String zip;
        String country;
        @SerializedName("primaryaddresslatitude")
        String primaryAddressLatitude;
        @SerializedName("primaryaddresslongitude")
        String primaryAddressLongitude;

    }

    /**
     * Both results hold their empty starting values until handleGSONResponse runs.
     */
    public StreetAddress address;
    public String addressString;

    public FullIndvAddressAPI(RalbenixSession session, String indvID, String addressID) {
        super(session);

        address = new StreetAddress();
        addressString = "";

        requestMethod = "GET";

        endpoint = "individuals/" + indvID + "/address/" + addressID;

        jsonDataType = new TypeToken<StreetAddressModel>(){}.getType();
    }


    @Override
    protected void handleGSONResponse(Object GSONResponse) {

        AddressFromAPI addressFromAPI = ((StreetAddressModel)GSONResponse).addressFromAPI;

        address.id = addressFromAPI.id;
        address.address1 = addressFromAPI.attributes.address1;
        address.address2 = addressFromAPI.attributes.address2;
        address.address3 = addressFromAPI.attributes.address3;
        address.city = addressFromAPI.attributes.city;
        address.state = addressFromAPI.attributes.state;
        address.zipCode = addressFromAPI.attributes.zip;
        address.country = addressFromAPI.attributes.country;

        // A null or empty latitude is stored as 0 so parseDouble never sees it; any other text
        // that is not a number makes parseDouble throw NumberFormatException.
        if (addressFromAPI.attributes.primaryAddressLatitude == null
                || addressFromAPI.attributes.primaryAddressLatitude.equals("")) {
            address.primaryAddressLatitude = 0;
        } else {
            address.primaryAddressLatitude = Double.parseDouble(addressFromAPI.attributes.primaryAddressLatitude);
        }

        // Longitude follows the same rule as latitude: null or empty gives 0, anything else must
        // parse as a double.
        if(addressFromAPI.attributes.primaryAddressLongitude == null
                || addressFromAPI.attributes.primaryAddressLongitude.equals("")) {
            address.primaryAddressLongitude = 0;
        } else {
            address.primaryAddressLongitude = Double.parseDouble(addressFromAPI.attributes.primaryAddressLongitude);
        }

        addressString = composeAddressString(address);
    }

    /**
     * Builds one line for each non-empty street field, each ending in a newline, then a last line
     * of city, state and zip, with the country after a comma when present. City, state and zip are
     * appended unchecked, so a null one shows as the text null. Example: address1 "12 Oak St",
     * empty address2, null address3, city "Springfield", state "IL", zip "62701" and no country
     * give "12 Oak St\nSpringfield, IL 62701".
     */
    private String composeAddressString(StreetAddress composingAddress) {

        StringBuilder streetAddressString = new StringBuilder();

        // address1 is compared with equals directly, so it must be non-null here. address2,
        // address3 and country are null-checked.
        if(!composingAddress.address1.equals("")) {
            streetAddressString.append(composingAddress.address1).append("\n");
        }

        if(composingAddress.address2 != null && !composingAddress.address2.equals("")) {
            streetAddressString.append(composingAddress.address2).append("\n");
        }

        if(composingAddress.address3 != null && !composingAddress.address3.equals("")) {
            streetAddressString.append(composingAddress.address3).append("\n");
        }

        streetAddressString.append(composingAddress.city).append(", ");
        streetAddressString.append(composingAddress.state).append(" ");
        streetAddressString.append(composingAddress.zipCode);

        // With a null or empty country the suffix is left off, so the string ends with the zip.
        if (composingAddress.country != null && !composingAddress.country.equals("")) {
            streetAddressString.append(", ").append(composingAddress.country);
        }

        return streetAddressString.toString();
    }
}
