/*
 * Asks the server whether an email address is valid with a GET on the contacts validation
 * endpoint, and copies the isvalid text of the parsed reply into isValidEmail.
 */
package com.ralbenix.base.API;

import com.google.gson.reflect.TypeToken;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

public class EmailValidation extends RalbenixAPI {

    /**
     * Stays null until handleGSONResponse runs, then holds the server's isvalid text unchanged.
     */
    public String isValidEmail;
    //EndPoint "contacts/validate_email?email="

    public EmailValidation(RalbenixSession session,String email) {
        super(session);

        endpoint = "contacts/validate_email?email=" + email;
        requestMethod = "GET";

        jsonDataType = new TypeToken<ValidationMessage>(){}.getType();
    }

    private static class ValidationMessage
    {

        public String isvalid;

    }

    @Override
    public void handleGSONResponse(Object GSONResponse) {

        isValidEmail = ((ValidationMessage)GSONResponse).isvalid;
    }
}
