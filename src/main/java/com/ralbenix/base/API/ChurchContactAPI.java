/*
 * Fetches the contact entries of one church and converts each returned entry into a ContactNumber
 * appended to contactNumbers. The church id sits in the GET path. handleGSONResponse flags the
 * email entries and marks every entry as belonging to a church rather than an individual.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.ContactNumber;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class ChurchContactAPI extends RalbenixAPI {

    /**
     * Appended to on each response and not cleared here.
     */
    public List<ContactNumber> contactNumbers = new ArrayList<>();

    public ChurchContactAPI(RalbenixSession session, int churchID)
    {
        super(session);
        endpoint = "churches/" + churchID + "/contact_information";
        requestMethod = "GET";
        jsonDataType = new TypeToken<ChurchListModel>() {}.getType();
    }

    @Override
    public void handleGSONResponse(Object modelObj)
    {
        ChurchListModel model = (ChurchListModel)modelObj;

        for (ContactModel contact : model.contacts) {
            ContactNumber number = new ContactNumber();
            number.number = contact.attributes.contactnum;
            number.typeDescr = contact.attributes.typecodeDesc;
            // The integer email attribute is a flag: only 1 marks an email address, and any other
            // value or a missing key gives false.
            number.isEmail = (contact.attributes.email == 1);
            number.isIndividual = false;
            contactNumbers.add(number);
        }
    }

    private static class ChurchListModel
    {
        @SerializedName("data")
        public ArrayList<ContactModel> contacts;
    }

    private static class ContactModel
    {
        Attributes attributes;
    }

    private static class Attributes
    {
        int email;
        String contactnum;
        @SerializedName("typecode-desc")
        String typecodeDesc;
    }
}
