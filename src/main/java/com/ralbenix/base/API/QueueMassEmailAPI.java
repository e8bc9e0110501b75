/*
 * Queues a mass email by POSTing the message fields as JSON and records the notice ids the server
 * returns. The constructor picks the endpoint and the recipient key from emailAll and
 * emailChurches, then builds the body. handleGSONResponse stores sent_notice_ids after the base
 * class has handled the response.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueMassEmailAPI extends RalbenixAPI {
    ArrayList<Long> sentNoticeIds;

    public QueueMassEmailAPI(RalbenixSession session, boolean emailAll, boolean emailChurches,
                             boolean copySender, String emailSubject, String emailSender,
                             String senderEmail, String emailBody, String htmlEmailBody, String listIds) {
        super(session);
        
        requestMethod = "POST";
        // When emailAll is false, the request uses mass_email_with_option and ignores
        // emailChurches. When emailAll is true, emailChurches chooses between the church and
        // individual endpoints.
        if (!emailAll)
            endpoint = "mass_email_with_option";
        else if (emailChurches)
            endpoint = "churches/mass_emails_with_option";
        else
            endpoint = "individuals/mass_emails_with_option";

        JSONObject postParams = new JSONObject();

        try {
            // The flag is sent as the string "true" or "false", not as a JSON boolean.
            postParams.put("copy_sender",(copySender ? "true" : "false"));
            postParams.put("subject", emailSubject);
            postParams.put("sender_name", emailSender);
            postParams.put("sender_email", senderEmail);
            postParams.put("body", emailBody);
            postParams.put("html_body", htmlEmailBody);
            // The same listIds string goes under recipient_ids for a chosen list and under
            // sendees_ids when emailing all.
            if (!emailAll)
                postParams.put("recipient_ids", listIds);
            else
                postParams.put("sendees_ids", listIds);
        } catch (JSONException e) {
            postParams = null;
        }

        setPostParams(postParams);
        jsonDataType = new TypeToken<NoticeIdModel>() {}.getType();
    }

    @Override
    protected void handleGSONResponse(Object noticeIdModel) {
        super.handleGSONResponse(noticeIdModel);

        this.sentNoticeIds = ((NoticeIdModel)noticeIdModel).sentNoticeIds;
    }

    private static class NoticeIdModel {
        @SerializedName("sent_notice_ids")
        public ArrayList<Long> sentNoticeIds;
    }
}
