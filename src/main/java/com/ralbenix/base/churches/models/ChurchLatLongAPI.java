/*
 * Fetches one church's primary and alternate address coordinates with a GET to
 * churches/{id}/coordinates and copies the four values, kept as the strings received, into public
 * fields for the caller.
 */
package com.ralbenix.base.churches.models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

public class ChurchLatLongAPI extends RalbenixAPI {
    public String primaryLatitude;
    public String primaryLongitude;
    public String altLatitude;
    public String altLongitude;

    public ChurchLatLongAPI(RalbenixSession ralbenixSession, int churchID) {
        super(ralbenixSession);
        requestMethod = "GET";
        endpoint = "churches/" + churchID + "/coordinates";
        // Must name the same class that handleGSONResponse casts to, or the cast fails.
        jsonDataType = new TypeToken<ChurchLatLongModel>() {
        }.getType();
    }

    @Override
    public void handleGSONResponse(Object mResponse) {
        ChurchLatLongModel response = (ChurchLatLongModel) mResponse;
        primaryLatitude = response.primaryLatitude;
        primaryLongitude = response.primaryLongitude;
        altLatitude = response.altLatitude;
        altLongitude = response.altLongitude;
    }

    /**
     * Maps the server's JSON keys onto shorter field names; it only receives the parsed body.
     */
    private static class ChurchLatLongModel {
        @SerializedName("primaryaddresslatitude")
        public String primaryLatitude;
        @SerializedName("primaryaddresslongitude")
        public String primaryLongitude;
        @SerializedName("altaddresslatitude")
        public String altLatitude;
        @SerializedName("altaddresslongitude")
        public String altLongitude;
    }
}
