/*
 * Provision settings page: it shows the current provision code and, when the set button is tapped,
 * stores the typed code and starts loading a session for it. The old code is kept both in shared
 * preferences and on the application, the application is pointed at the new code, and
 * Settings.changedProvision is set so the settings screen goes to login when shown again. The
 * session's handler adds the session and opens login only when the load ends OK and the database
 * version check passed.
 */
package com.ralbenix.base.settings.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbenix.base.R;
import com.ralbenix.base.settings.Settings;
import com.ralbenix.surancore.API.DescriptionStringWithoutTokenInfoAPI;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.SystemAPI;
import com.ralbenix.surancore.AccessSettings;
import com.ralbenix.surancore.RalbenixApplication;

public class SettingsProvisionFragment extends Fragment {

    View view;
    EditText provisionCodeTextField;
    DescriptionStringWithoutTokenInfoAPI deviceDescriptionAPI;
    Button Button_SetProvision;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings_provision, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up here rather than in onCreateView, and only while attached, since
        // setup uses getActivity.
        if (isAdded()) {
            fragmentSetup();
        }

    }

    public void fragmentSetup() {
        provisionCodeTextField = view.findViewById(R.id.etProvisionCode);
        provisionCodeTextField.setText(((RalbenixApplication) (getActivity().getApplication())).getProvisionCodeForSetting());

        Button_SetProvision = view.findViewById(R.id.bSet);
        Button_SetProvision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProvision();
                // The toast appears as soon as setProvision returns, before the session load
                // started there has finished.
                Toast.makeText(getActivity(), "Provision is updated.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setProvision(){
        ((Settings)(getActivity())).changedProvision = true;
        // getText returns an Editable, turned into a String and trimmed so surrounding spaces are
        // not stored.
        String newProvision = String.valueOf(provisionCodeTextField.getText()).trim();
        SharedPreferences settings = getActivity().getSharedPreferences("MyProvision", Context.MODE_PRIVATE);
        // Read before storeProvision writes the new code, so this is still the previous one;
        // "DEMO" is used when none was stored.
        String oldProvision = settings.getString("provisionCode", "DEMO").trim();
        ((RalbenixApplication)(getContext().getApplicationContext())).previousProvisionCode = oldProvision;

        AccessSettings.storeProvision(newProvision, settings);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("previousProvision", oldProvision);
        editor.apply();
        ((RalbenixApplication) (getActivity().getApplication())).setProvisionCode(newProvision);
        ((RalbenixApplication) (getActivity().getApplication())).attemptingReconnect = false;
        ((RalbenixApplication) (getActivity().getApplication())).runningContext = getActivity();
        ((RalbenixApplication) (getActivity().getApplication())).refreshHostInfo(newProvision);

        deviceDescriptionAPI = ((RalbenixApplication)(getActivity().getApplication())).connectionManager().provisionInfoForDeviceDescription();
        ((Settings)(getActivity())).changedProvision = true;

        // The new provision is loaded as a provisioncode link loads one; once it has loaded it is
        // stored, and login opens with its page first. A database older than 11.0 shows error 8
        // instead, as at launch.
        final Settings host = (Settings) getActivity();
        RalbenixSession newSession = new RalbenixSession(newProvision, "", "", "", "");
        newSession.loadSessionHandler = new RalbenixSession.LoadSessionHandler() {
            // Set in onLoadSystems and read in onLastRequestFinished, so a database that is too
            // old stops the session being added.
            boolean databaseNeedsUpdate = false;
            public void onLoadSystems(SystemAPI api) {
                // A null version skips the check; only a version that compares below "11.0" sets
                // the flag.
                if (api.databaseVersion != null && SystemAPI.compareVersionStrings(api.databaseVersion, "11.0") < 0) {
                    ((RalbenixApplication) host.getApplication()).displayError(8);
                    databaseNeedsUpdate = true;
                }
            }
            public void onLoadProvision(MobileProvisionAPI api, RalbenixSession session) { }
            public void onLoadError(RalbenixSession.ResponseType error) { }
            public void onLastRequestFinished(RalbenixSession session, RalbenixSession.ResponseType result) {
                // Any result other than OK leaves the user on the settings screen with the new
                // provision already stored.
                if (result == RalbenixSession.ResponseType.OK && !databaseNeedsUpdate) {
                    ((RalbenixApplication) host.getApplication()).addSession(session);
                    host.displayLogin();
                }
            }
        };
        newSession.setupSession(true, settings, host.getPackageName(), host);

    }

}
