/*
 * Holds the subject, the plain and HTML bodies, and the sender of one bulk email.
 */
package com.ralbenix.base.models;

public class MassEmailData {
    public String subject;
    public String body;
    public String htmlBody;
    public String senderName;
    public String senderEmail;
}
