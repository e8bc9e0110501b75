package com.ralbenix.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.ralbenix.base.API.SendMassEmailsAPI;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.models.MassEmailData;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

/**
 * Composes one mass email: sender name and address (prefilled from the provision), subject, body
 * and "copy sender". Send queues the email and sends each queued notice through
 * SendMassEmailsAPI.sendMassEmail, then shows the result.
 *
 * Extras: "isSendChurches" (churches rather than individuals), "EmailAll" (every listed record
 * rather than the selected ones), "groupId", "emailIds" (the selected email ids, "{4,7}") and
 * "sendeesIds" (the listed record ids, "4,17"). With EmailAll the sendeesIds are sent, otherwise
 * the emailIds.
 */
public class MassEmailActivity extends BaseActivity {

    Toolbar toolbar;
    EditText etSenderName, etSenderEmail, etSubject, etBody;
    CheckBox cbCopySender;
    Button btnSend;
    ProgressBar pbSpinner;

    boolean isSendChurches;
    boolean emailAll;
    int groupId;
    String emailIds = "";
    String sendeesIds = "";

    MassEmailData emailData = new MassEmailData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isSendChurches = extras.getBoolean("isSendChurches", false);
            emailAll = extras.getBoolean("EmailAll", false);
            groupId = extras.getInt("groupId");
            emailIds = extras.getString("emailIds", "");
            sendeesIds = extras.getString("sendeesIds", "");
        }

        setContentView(R.layout.activity_mass_email);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Send Email");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etSenderName = (EditText) findViewById(R.id.etSenderName);
        etSenderEmail = (EditText) findViewById(R.id.etSenderEmail);
        etSubject = (EditText) findViewById(R.id.etSubject);
        etBody = (EditText) findViewById(R.id.etBody);
        cbCopySender = (CheckBox) findViewById(R.id.cbCopySender);
        btnSend = (Button) findViewById(R.id.btnSend);
        pbSpinner = (ProgressBar) findViewById(R.id.pbSpinner);
        pbSpinner.setVisibility(View.INVISIBLE);

        // The sender comes from the provision; the menu that leads here is only offered when both
        // are non-empty.
        MobileProvisionAPI connectionInfo = ((RalbenixApplication) getApplication()).getConnectionInfo();
        if (connectionInfo != null) {
            etSenderName.setText(connectionInfo.senderName);
            etSenderEmail.setText(connectionInfo.senderEmail);
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
    }

    private void sendEmail() {
        emailData.senderName = etSenderName.getText().toString().trim();
        emailData.senderEmail = etSenderEmail.getText().toString().trim();
        emailData.subject = etSubject.getText().toString().trim();
        emailData.body = etBody.getText().toString();
        // The HTML body is the plain body with its special characters escaped and its line breaks
        // turned into <br>.
        emailData.htmlBody = TextUtils.htmlEncode(emailData.body).replace("\n", "<br>");

        btnSend.setEnabled(false);
        pbSpinner.setVisibility(View.VISIBLE);

        new SendMassEmailsAPI(getSession()).sendMassEmail(this,
                emailAll,
                isSendChurches,
                cbCopySender.isChecked(),
                emailData.subject,
                emailData.senderName,
                emailData.senderEmail,
                emailData.body,
                emailData.htmlBody,
                emailAll ? sendeesIds : emailIds);
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        pbSpinner.setVisibility(View.INVISIBLE);
        btnSend.setEnabled(true);

        // A lost login goes the usual way, back to login; any other failure is shown here and the
        // form stays filled so Send can be tried again.
        if (responseType == RalbenixSession.ResponseType.OK) {
            showMessage("Send Email", "Your email has been sent.", true);
        } else if (responseType == RalbenixSession.ResponseType.NOT_LOGGED_IN) {
            super.requestFinished(responseType);
        } else {
            showMessage("Send Email", "Your email could not be sent. Please try again.", false);
        }
    }

    /**
     * Shows the message in a dialog. When finishAfter is true, OK closes this screen.
     */
    private void showMessage(String title, String message, final boolean finishAfter) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishAfter) {
                            finish();
                        }
                    }
                })
                .show();
    }
}
