/*
 * Fetches the people allowed to check out the individual behind a barcode and turns each returned
 * entry into a COValidPersonnel appended to individuals. The getAll flag adds all=true to the GET
 * query. handleGSONResponse builds the display names and copies the picture and relation.
 */
package com.ralbenix.base.API;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.COValidPersonnel;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CheckOutValidPersonnelAPI extends RalbenixAPI {
    /**
     * Appended to on each response and not cleared here.
     */
    public List<COValidPersonnel> individuals = new ArrayList<>();
    private int barcode;
    private WeakReference<Context> wContext;

    public CheckOutValidPersonnelAPI(WeakReference<Context> wContext, RalbenixSession session, int barcode, boolean getAll)
    {
        super(session);
        this.barcode = barcode;
        this.wContext = wContext;
        requestMethod = "GET";
        // E.g. barcode 5021 with getAll true requests cicos/5021/checkout_individuals with
        // all=true.
        endpoint = "cicos/" + barcode + "/checkout_individuals";
        if (getAll)
            addUrlParam("all", "true");
        jsonDataType = new TypeToken<ValidCheckoutPersonListModel>() {}.getType();
    }

    @Override
    protected void handleGSONResponse(Object obj)
    {
        ValidCheckoutPersonListModel listModel = (ValidCheckoutPersonListModel)obj;

        for (ValidCheckoutPersonModel model : listModel.validPersonList) {
            COValidPersonnel individual = new COValidPersonnel(wContext, ralbenixSession, barcode);
            // Names are shown last name first, e.g. lastName Smith and firstName Ann give "Smith,
            // Ann"; a missing part appears as the text null through string concatenation.
            individual.name = model.attributes.lastName + ", " + model.attributes.firstName;
            // The person's id is the data entry id, parsed from text; non-numeric text throws
            // NumberFormatException.
            individual.ID = Integer.parseInt(model.id);
            // The fixed text Empty is stored because this response carries no modified date.
            individual.dateModified = "Empty";
            individual.pictureUrl = model.attributes.pictureFile;
            individual.relation = model.attributes.relation;
            individuals.add(individual);
        }
    }

    private static class ValidCheckoutPersonModel
    {
        public String id;
        public String type;
        public Attributes attributes;
    }

    private static class Attributes
    {
        @SerializedName("firstname")
        public String firstName;

        @SerializedName("lastname")
        public String lastName;

        @SerializedName("picture-file")
        public String pictureFile;

        @SerializedName("isvisitor")
        public boolean isVisitor;

        public String relation;
    }

    private static class ValidCheckoutPersonListModel
    {
        @SerializedName("data")
        public ArrayList<ValidCheckoutPersonModel> validPersonList;
    }
}
