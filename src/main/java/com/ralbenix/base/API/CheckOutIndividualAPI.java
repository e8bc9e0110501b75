/*
 * Looks up, by check-in barcode, the individual waiting to be checked out and builds a
 * COIndividual from the first entry of the response. The barcode goes into the GET path and is
 * also passed into the COIndividual, which ties the result to the scanned code. handleGSONResponse
 * copies the Attributes fields one to one, except for the integer checkout-manual flag, which
 * becomes a boolean. The individual field is the only output and is filled only when the response
 * has at least one entry.
 */
package com.ralbenix.base.API;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.COIndividual;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CheckOutIndividualAPI extends RalbenixAPI {
    public COIndividual individual;
    WeakReference<Context> wContext;
    /**
     * Kept for the COIndividual constructor, because the response attributes carry no barcode.
     */
    private int barcode;

    public CheckOutIndividualAPI(WeakReference<Context> wContext, RalbenixSession session, int barcode)
    {
        super(session);
        this.wContext = wContext;
        this.barcode = barcode;
        requestMethod = "GET";
        // E.g. barcode 5021 gives the path cicos/5021/individual.
        endpoint = "cicos/" + barcode + "/individual";
        jsonDataType = new TypeToken<CheckOutIndvListModel>() {}.getType();
    }

    @Override
    protected void handleGSONResponse(Object obj)
    {
        CheckOutIndvListModel listModel = (CheckOutIndvListModel)obj;
        ArrayList<CheckOutIndvModel> checkoutIndvList = listModel.coIndvList;
        // A missing data array is treated the same as an empty one, and any earlier individual is
        // left untouched.
        if (checkoutIndvList == null || checkoutIndvList.isEmpty())
            return;
        // Only the first data entry is used. An empty list leaves individual null.
        CheckOutIndvModel indvModel = checkoutIndvList.get(0);
        COIndividual ind = new COIndividual(wContext, ralbenixSession, barcode);
        // The id, name and address id come from the pendingindividual attributes, not from the
        // data entry's own id.
        ind.ID = indvModel.attributes.pendingIndvId;
        ind.name = indvModel.attributes.pendingIndvName;
        ind.fmAddress_ID = indvModel.attributes.pendingIndvAddrId;
        ind.preAuth = indvModel.attributes.checkoutEventPreAuth;
        ind.preAuthAddress = indvModel.attributes.checkoutEventPreAuthAddr;
        ind.isVisitor = indvModel.attributes.isVisitor;
        ind.dateModified = indvModel.attributes.dateModified;
        ind.pictureUrl = indvModel.attributes.pictureFile;
        ind.matchCodes = indvModel.attributes.checkoutEventMatch;
        ind.isCheckedOut = indvModel.attributes.isCheckedout;
        ind.checkInEventID = indvModel.attributes.checkOutEventId;
        ind.masterCodeID = indvModel.attributes.masterCodeId;
        ind.eventName = indvModel.attributes.masterCodeDesc;
        // Only 1 means a manual check-out; 0, a missing key or any other value gives false.
        ind.manualCheckOut = indvModel.attributes.checkOutManual == 1;
        individual = ind;
    }

    private static class CheckOutIndvModel
    {
        public String id;
        public String type;
        public Attributes attributes;
    }

    private static class CheckOutIndvListModel
    {
        @SerializedName("data")
        ArrayList<CheckOutIndvModel> coIndvList;
    }

    /**
     * The keys use the server's hyphenated lower-case names; a key absent from the JSON leaves
     * Gson's default of 0, false or null in the matching field.
     */
    private static class Attributes
    {
        @SerializedName("pendingindividual-id")
        public int pendingIndvId;

        @SerializedName("pendingindividual-name")
        public String pendingIndvName;

        @SerializedName("pendingindividual-addressid")
        public int pendingIndvAddrId;

        @SerializedName("datemodified")
        public String dateModified;

        @SerializedName("checkoutevent-preauthorizationaddress")
        public boolean checkoutEventPreAuthAddr;

        @SerializedName("checkoutevent-preauthorization")
        public boolean checkoutEventPreAuth;

        @SerializedName("isvisitor")
        public boolean isVisitor;

        @SerializedName("mastercode-id")
        public int masterCodeId;

		@SerializedName("mastercode-desc")
        public String masterCodeDesc;

		@SerializedName("checkout-manual")
        public int checkOutManual;

        @SerializedName("picture-file")
        public String pictureFile;

        @SerializedName("ischeckedout")
        public boolean isCheckedout;

        @SerializedName("checkoutevent-match")
        public boolean checkoutEventMatch;

        @SerializedName("checkoutevent-id")
        public int checkOutEventId;
    }
	
}
