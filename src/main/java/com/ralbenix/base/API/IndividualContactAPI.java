package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.individuals.Contacts.model.ContactType;
import com.ralbenix.base.models.ContactNumber;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/*
 * Getting all the email address and phone numbers of an Individual
 * Endpoint: "individuals/{id}?include=contact_emails,address_contact_emails,contact_phones,address_contact_phones"
 * jsonDataType = ContactListModel
 */
public class IndividualContactAPI extends RalbenixAPI {

    /**
     * Holds every contact of the individual, with all emails before all phones.
     */
    public List<ContactNumber> contactNumbers;

    public IndividualContactAPI(RalbenixSession session, int indvID) {
        super(session);

        contactNumbers = new ArrayList<>();

        endpoint = "individuals/" + indvID;
        // The include list makes the server embed the contacts in "included" and name the address
        // contacts under relationships.
        addUrlParam("include","contact_emails,address_contact_emails,contact_phones,address_contact_phones");

        jsonDataType = new TypeToken<ContactListModel>(){}.getType();
    }

    @Override
    protected void handleGSONResponse(Object GSONResponse) {

        ContactListModel contactResponse = (ContactListModel) GSONResponse;

        // relationships and both address-contact lists are read without null checks, so the
        // response must carry them, even if they are empty.
        Relationships relationships = contactResponse.data.relationships;
        ArrayList<ContactModel> contactsList = contactResponse.included;

        //ids of the contacts that belong to the address rather than to the individual
        HashSet<String> belongsToIndividual_phone_email = new HashSet<>();

        //collect the address contact ids
        for(Phone phone : relationships.addressContactPhones.phones) {
            // Ids are kept as strings and later matched against each contact's string id.
            belongsToIndividual_phone_email.add(phone.id);
        }

        for(Email email : relationships.addressContactEmails.emails) {
            belongsToIndividual_phone_email.add(email.id);
        }

        ArrayList<ContactNumber> phoneList = new ArrayList<>();
        ArrayList<ContactNumber> emailList = new ArrayList<>();

        ContactNumber temp;

        //note: this code will not add header information into the list
        //also ensure that each ContactNumber object has its member variable 'ContactType' set
            for(ContactModel cont : contactsList) {

                // Only "contact-infos" entries in included are contacts. Any other included type
                // is skipped.
                if (!cont.type.equals("contact-infos")) {
                    continue;
                }

                temp = new ContactNumber();
                temp.contactType = new ContactType();

                // parseInt throws NumberFormatException on a non-numeric contact id.
                temp.ID = Integer.parseInt(cont.id);
                temp.number = cont.attributes.contactnum;
                temp.typeDescr = cont.attributes.typecodeDesc;
                temp.contactType.name = temp.typeDescr;

                // A missing fgmastercode-id is stored as "0", so fgMasterCodeID is never null.
                if(cont.attributes.fgmastercodeId != null) {
                    temp.fgMasterCodeID = cont.attributes.fgmastercodeId;
                } else {
                    temp.fgMasterCodeID = "0";
                }
                // The ContactType copies the name, master code and code type, so both stay in step
                // with the ContactNumber fields.
                temp.contactType.fgMasterCodeID = temp.fgMasterCodeID;

                /*
                the code type differs between email and phone, based on the "email" flag
                if email - codeType = Email Types
                if phone - codeType = PT
                */
                temp.isEmail = (cont.attributes.email == 1);
                temp.codeType = (temp.isEmail) ? "Email Types" : "PT";
                temp.contactType.codeType = temp.codeType;

                //contacts not in the set of address contacts belong to the individual
                temp.isIndividual = (!belongsToIndividual_phone_email.contains(cont.id));

                // Only email == 1 counts as an email. Any other value, including 0 for a missing
                // field, is treated as a phone.
                if(temp.isEmail) {
                    emailList.add(temp);
                } else {
                    phoneList.add(temp);
                }
            }

        // Emails go first, then phones, and each group keeps the order it had in "included".
        contactNumbers.addAll(emailList);
        contactNumbers.addAll(phoneList);
    }

    private static class ContactAttributes {

        int email;

        String contactnum;

        @SerializedName("typecode-desc")
        String typecodeDesc;
        @SerializedName("fgmastercode-id")
        String fgmastercodeId;

    }

    private static class ContactModel {

        String id;
        String type;
        ContactAttributes attributes;

    }

    private static class Email {
        String id;
    }

    private static class Phone {
        String id;
    }

    private static class AddressContactEmails {

        @SerializedName("data")
        ArrayList<Email> emails;

    }

    private static class AddressContactPhones {

        @SerializedName("data")
        ArrayList<Phone> phones;

    }

    private static class Relationships {

        @SerializedName("address-contact-emails")
        AddressContactEmails addressContactEmails;
        @SerializedName("address-contact-phones")
        AddressContactPhones addressContactPhones;

    }

    private static class Data {

        Relationships relationships;

    }

    private static class ContactListModel {

        Data data;
        ArrayList<ContactModel> included;
    }
}
