/*
 * Fetches check-in and check-out individuals for a set of events, either every member of one
 * family address or one individual's info, and turns each returned data entry into a
 * CICOIndividual appended to indvNames. The constructor picks the endpoint and query parameters
 * from isFamily. handleGSONResponse later reads the same isFamily, id and eventIDs fields to fill
 * in the address, family status and event list, so those fields must keep their constructed
 * values. The private model classes mirror the response JSON through their SerializedName keys.
 */
package com.ralbenix.base.API;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.CICOIndividual;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CICOIndividualsAPI extends RalbenixAPI
{
    /**
     * Grows by one entry per data item on each response and is not cleared here, so handling a
     * second response appends to the first.
     */
    public List<CICOIndividual> indvNames = new ArrayList<>();
    WeakReference<Context> wContext;
    private String eventIDs;
    private boolean isFamily;
    private String id;

    public CICOIndividualsAPI(WeakReference<Context> wContext, RalbenixSession ralbenixSession, String eventIDs, String id, boolean visitor, boolean isFamily)
    {
        super(ralbenixSession);
        this.wContext = wContext;
        this.eventIDs = eventIDs;
        this.isFamily = isFamily;
        this.id = id;

        // handleGSONResponse casts its argument to CicoIndvListModel, so this type token and that
        // cast must name the same class.
        jsonDataType = new TypeToken<CicoIndvListModel>() {}.getType();
        addUrlParam("event_ids", eventIDs);
        addUrlParam("visitor", (visitor ? "true" : "false"));

        // In family mode id is an address id sent as a query parameter; otherwise id is an
        // individual id placed in the path.
        if (isFamily) {
            endpoint = "cicos/individuals";
			addUrlParam("address_id", id);
        }
		else {
            endpoint = "cicos/individual/" + id + "/info";
        }
    }

    @Override
    protected void handleGSONResponse(Object obj)
    {
        CicoIndvListModel list = (CicoIndvListModel)obj;
        for (CicoIndvModel model : list.cicoIndvs) {
            CICOIndividual indv = new CICOIndividual(wContext, ralbenixSession);
            // Integer.parseInt throws NumberFormatException if the id string is not a plain
            // integer.
            indv.ID = Integer.parseInt(model.id);
            // Only family mode has an address id to store, because in individual mode id holds an
            // individual id.
            if (isFamily)
                indv.fmAddress_ID = Integer.parseInt(id);
            indv.name = model.attributes.name;
            indv.isVisitor = model.attributes.isVisitor;
            indv.dateModified = model.attributes.modifiedDate;
            if (model.attributes.checkedIntoClassNames != null) {
                ArrayList<String> checkedClassNames = model.attributes.checkedIntoClassNames;
                indv.checkedInClassesNames = new ArrayList<>();
                indv.checkedInClassesNames.addAll(checkedClassNames);
            }
            if (isFamily)
                indv.familyStatus = model.attributes.familyStatus;
            else
                indv.familyStatus = "";

            if (model.attributes.checkedIntoClasses != null) {
                ArrayList<Integer> checkedClasses = model.attributes.checkedIntoClasses;
                indv.checkedInClasses = new ArrayList<>();
                for (Integer i : checkedClasses)
                    indv.checkedInClasses.add(i);
            }
            if (model.attributes.checkedIntoEvents != null) {
                ArrayList<Integer> checkedEvents = model.attributes.checkedIntoEvents;
                indv.checkedInEvents = new ArrayList<>();
                for (Integer i : checkedEvents)
                    indv.checkedInEvents.add(i);
            }

            // Flattens the JSON object text into key:value pairs, e.g. {"12":3,"15":4} becomes
            // 12:3,15:4, then splits on commas and on colons to put key 12 with value 3 and key 15
            // with value 4 into the individual's preferred classes.
            if (model.attributes.preferredClasses != null) {

                String preferredClasses = model.attributes.preferredClasses.toString();

                String[] preferredArray = preferredClasses.replaceAll("[\\{\\}]", "").replaceAll("\"", "").split(",");
                if (preferredArray.length != 0)
                    for (int i = 0; i < preferredArray.length; i++) {
                        // An empty object leaves a single empty entry
                        if (preferredArray[i].isEmpty())
                            continue;
                        String[] s = preferredArray[i].split(":");
                        indv.preferredClasses.put(Integer.valueOf(s[0]), Integer.valueOf(s[1]));
                }
            }

            // Every individual starts unselected and not pending, whatever the server sent.
            indv.selected = false;
            indv.isPending = false;

            // Decide checked in class description
            indv.checkedInClassDescription = "N/A";
            // One class name is shown as it is, e.g. ["Nursery"] gives Nursery; two or more names
            // give the fixed multiple-events text; no names leave N/A.
            if (indv.checkedInClassesNames.size() == 1)
                indv.checkedInClassDescription = indv.checkedInClassesNames.get(0);
            else if (indv.checkedInClassesNames.size() > 1)
                indv.checkedInClassDescription = "Checked into multiple events";

            // Each individual keeps the same event id string the request was built with.
            indv.eventList = eventIDs;

            indvNames.add(indv);
        }
    }

    private static class CicoIndvModel
    {
        public String id;
        public String type;
        public Attributes attributes;
    }

    private static class Attributes
    {
        public String name;
        @SerializedName("preferredclasses")
        public JsonObject preferredClasses;
        @SerializedName("checkedintoclassnames")
        public ArrayList<String> checkedIntoClassNames;
        @SerializedName("checkedintoclasses")
        public ArrayList<Integer> checkedIntoClasses;
        @SerializedName("checkedintoevents")
        public ArrayList<Integer> checkedIntoEvents;
        @SerializedName("isvisitor")
        public boolean isVisitor;
        @SerializedName("modifieddate")
        public String modifiedDate;
        @SerializedName("familystatus-desc")
        public String familyStatus;
    }

    private static class CicoIndvListModel
    {
        @SerializedName("data")
        ArrayList<CicoIndvModel> cicoIndvs;
    }
}
