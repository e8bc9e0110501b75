package com.ralbenix.base.API;

import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

/**
 * Sends one queued mass-email notice per instance by PUT, or, through sendMassEmail, queues a mass
 * email and then sends every notice id the queue returned.
 */
public class SendMassEmailsAPI extends RalbenixAPI {

    /**
     * Set by the first per-notice response and never cleared, so the caller's handler fires at
     * most once for this instance, even across repeated sendMassEmail calls.
     */
    private boolean firstCallbackFinished = false;

    public SendMassEmailsAPI(RalbenixSession ralbenixSession, Long sentNoticeId) {
        super(ralbenixSession);
        endpoint = "mass_email/" + sentNoticeId;
        requestMethod = "PUT";
    }

    /**
     * Leaves endpoint and request method unset; this form only serves to call sendMassEmail.
     */
    public SendMassEmailsAPI(RalbenixSession ralbenixSession) {
        super(ralbenixSession);
    }

    /**
     * Queues the mass email specified in the parameters and sends each queued notice afterwards.
     * The final callback is sent once, when the first queued notice has finished sending
     * @param ultimateResponseHandler the handler that will receive the callback
     *                                once the first queued notice has been sent
     */
    public void sendMassEmail(final RalbenixSession.SessionResponseHandler ultimateResponseHandler,
                              boolean isEmailAll,
                              boolean isChurches,
                              boolean copySender,
                              String emailSubject,
                              String emailSenderName,
                              String emailSenderEmail,
                              String cleanedEmailBody,
                              String htmlEmailBody,
                              String ids)
    {
        final QueueMassEmailAPI api = new QueueMassEmailAPI(ralbenixSession,
                isEmailAll,
                isChurches,
                copySender,
                emailSubject,
                emailSenderName,
                emailSenderEmail,
                cleanedEmailBody,
                htmlEmailBody,
                ids);

        api.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
            @Override
            public void requestFinished(RalbenixSession.ResponseType responseType) {
                // A failed queue request goes to the caller's handler as it is.
                if (responseType != RalbenixSession.ResponseType.OK) {
                    ultimateResponseHandler.requestFinished(responseType);
                    return;
                }
                // One PUT per queued notice id. When the queue returns no ids, the caller's
                // handler is never called.
                for (Long sentNoticeId : api.sentNoticeIds) {
                    final SendMassEmailsAPI api = new SendMassEmailsAPI(ralbenixSession, sentNoticeId);
                    api.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
                        @Override
                        public void requestFinished(RalbenixSession.ResponseType responseType) {
                            // All per-notice handlers share this instance's flag, so every
                            // response after the first is dropped, whatever its result.
                            if (firstCallbackFinished == true) return;
                            ultimateResponseHandler.requestFinished(responseType);
                            firstCallbackFinished = true;
                        }
                    };
                    api.execute();
                }
            }
        };

        api.execute();
    }
}
