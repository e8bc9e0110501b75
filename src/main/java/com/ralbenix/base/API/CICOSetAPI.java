/*
 * Loads the event sets used for check-in and check-out and converts each returned data entry into
 * an unselected CICOSet appended to eventNames. The constructor fixes a GET request and the parse
 * type. handleGSONResponse copies the attributes and turns the numeric barcode and manual flags
 * into booleans.
 */
package com.ralbenix.base.API;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.CICOSet;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CICOSetAPI extends RalbenixAPI
{
    /**
     * Appended to on each response and not cleared here.
     */
    public List<CICOSet> eventNames = new ArrayList<>();
    private RalbenixSession mSession;
    private WeakReference<Context> wContext;

    public CICOSetAPI(WeakReference<Context> wContext, RalbenixSession ralbenixSession)
    {
        super(ralbenixSession);
        this.mSession = ralbenixSession;
        this.wContext = wContext;
        requestMethod = "GET";
        endpoint = "cicos/event_sets";
        // Must match the cast to CicoSetListModel in handleGSONResponse.
        jsonDataType = new TypeToken<CicoSetListModel>(){}.getType();
    }

    @Override
    protected void handleGSONResponse(Object obj)
    {
        CicoSetListModel list = (CicoSetListModel) obj;
        ArrayList<CicoSetModel> eventSets = list.eventSets;

        int length = eventSets.size();
        for (int k = 0; k < length; k++) {
            CicoSetModel model = eventSets.get(k);
            CICOSet cicoSet = new CICOSet(wContext, mSession);
            // parseInt throws NumberFormatException for a non-numeric id.
            cicoSet.id = Integer.parseInt(model.id);
            cicoSet.description = model.attributes.description;
            cicoSet.skipVisitors = model.attributes.skipVisitors;
            cicoSet.isSet = model.attributes.isSet;
            cicoSet.selected = false;

            // Only the value 1 counts as enabled: ci-barcode 1 gives hasScan true, while 0 or any
            // other number gives false; ci-manual works the same way for hasManual.
            cicoSet.hasScan = model.attributes.ciBarcode == 1;
            cicoSet.hasManual = model.attributes.ciManual == 1;
            eventNames.add(cicoSet);
        }
    }

    static class CicoSetModel
    {
        public String id;
        public String type;
        public Attributes attributes;
    }

    static class Attributes
    {
        public String description;
        @SerializedName("comboid")
        public String comboId;
        @SerializedName("skipvisitors")
        public boolean skipVisitors;
        @SerializedName("isset")
        public boolean isSet;
        /**
         * These are integer flags in the JSON; when a key is missing, Gson leaves the field at 0,
         * which reads as disabled.
         */
        @SerializedName("ci-barcode")
        public int ciBarcode;
        @SerializedName("ci-manual")
        public int ciManual;
    }

    static class CicoSetListModel
    {
        @SerializedName("data")
        public ArrayList<CicoSetModel> eventSets;
    }
}
