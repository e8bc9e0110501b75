package com.ralbenix.base;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.individuals.IndividualInfoSuper;

import java.util.ArrayList;

/**
 * Shows the recipients it is handed (extra "namesAndPhones", the JSON of
 * IndividualInfoSuper.NamesAndPhones: parallel lists of names and phone numbers) and a message box.
 * Send hands the message and all the numbers to the device's messaging app; nothing is sent to the
 * server.
 */
public class MassSMSActivity extends BaseActivity {

    Toolbar toolbar;
    TextView tvRecipients;
    ListView lvRecipients;
    EditText etMessage;
    Button btnSend;

    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> phones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("namesAndPhones") != null) {
            IndividualInfoSuper.NamesAndPhones namesAndPhones = new Gson().fromJson(
                    extras.getString("namesAndPhones"), IndividualInfoSuper.NamesAndPhones.class);
            if (namesAndPhones != null) {
                if (namesAndPhones.names != null)
                    names = namesAndPhones.names;
                if (namesAndPhones.phones != null)
                    phones = namesAndPhones.phones;
            }
        }

        setContentView(R.layout.activity_mass_sms);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Text Message");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvRecipients = (TextView) findViewById(R.id.tvRecipients);
        lvRecipients = (ListView) findViewById(R.id.lvRecipients);
        etMessage = (EditText) findViewById(R.id.etMessage);
        btnSend = (Button) findViewById(R.id.btnSend);

        // One row per recipient: the name with its number below. The lists are parallel, so index
        // i of names belongs to index i of phones.
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < phones.size(); i++) {
            String name = (i < names.size()) ? names.get(i) : "";
            rows.add(name + "\n" + phones.get(i));
        }
        tvRecipients.setText("Recipients (" + phones.size() + ")");
        lvRecipients.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));

        btnSend.setEnabled(!phones.isEmpty());
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * Opens the messaging app with every number as a recipient and the message as its text.
     */
    private void sendMessage() {
        String message = etMessage.getText().toString();
        if (message.trim().isEmpty()) {
            showMessage("Please enter a message.");
            return;
        }

        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.fromParts("smsto", TextUtils.join(";", phones), null));
        smsIntent.putExtra("sms_body", message);
        try {
            startActivity(smsIntent);
            finish();
        } catch (ActivityNotFoundException e) {
            showMessage("No messaging app is available on this device.");
        }
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle("Text Message")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .show();
    }
}
