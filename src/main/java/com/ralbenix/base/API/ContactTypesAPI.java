/*
 * Loads the contact type codes for phones, emails or both and converts each returned entry into a
 * ContactType appended to contactTypeList. The Type argument only chooses which master-codes
 * endpoint is called, and includeAll adds include_all=true to the query.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.individuals.Contacts.model.ContactType;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class ContactTypesAPI extends RalbenixAPI {

    /**
     * Appended to on each response and not cleared here.
     */
    public List<ContactType> contactTypeList = new ArrayList<>();

    public enum Type
    {
        PHONE,
        EMAIL,
        ALL
    }

    public ContactTypesAPI(RalbenixSession session, Type type, boolean includeAll)
    {
        super(session);
        requestMethod = "GET";
        // ALL and any other value share the contact_types endpoint; EMAIL and PHONE each have
        // their own path.
        switch (type) {
            case EMAIL:
                endpoint = "master_codes/email_types";
                break;
            case PHONE:
                endpoint = "master_codes/phone_types";
                break;
            case ALL:
            default:
                endpoint = "master_codes/contact_types";
                break;
        }
        if (includeAll)
            addUrlParam("include_all", "true");
        jsonDataType = new TypeToken<ContactTypesModel>(){}.getType();
    }

    @Override
    public void handleGSONResponse(Object typeListObj)
    {
        ContactTypesModel typesModel = (ContactTypesModel)typeListObj;
        for(ContactModel contactModel : typesModel.contactTypes) {
            ContactType contactType = new ContactType();
            // The same entry id string fills both typeID and fgMasterCodeID, so after a load the
            // two are always equal.
            contactType.typeID = contactModel.id;
            contactType.fgMasterCodeID = contactModel.id;
            contactType.name = contactModel.attributes.description;
            // The short code attribute becomes codeType, while the description is the display
            // name.
            contactType.codeType = contactModel.attributes.code;
            contactTypeList.add(contactType);
        }
    }

    private static class ContactTypesModel
    {
        @SerializedName("data")
        ArrayList<ContactModel> contactTypes;
    }

    private static class ContactModel
    {
        public String id;
        public String type;
        public Attributes attributes;
    }

    private static class Attributes
    {
        public String description;
        public String code;
    }
}
