/*
 * Keeps sessions as a JSON array string under the sessions preference key. storeSession replaces
 * any entry for the same provision, storeHost edits an entry in place, removeSession drops
 * matches, and the getters rebuild RalbenixSession objects with absent fields as empty strings.
 * When executed as an AsyncTask, it reads the requested keys in the background and passes their
 * values to settingsResponseHandler. handleOldStoredSession moves a provision stored under the
 * older provisionCode or provision keys into the list and deletes those keys.
 */
package com.ralbenix.surancore;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessSettings extends AsyncTask<String, Void, String[]> {

    private SharedPreferences mPreferences;
    /**
     * Set this before execute; when it is null, the values read in the background are dropped.
     */
    public SettingsResponseHandler settingsResponseHandler;

    public AccessSettings(SharedPreferences mPreferences) {
        this.mPreferences = mPreferences;
    }

    public void storeSession(RalbenixSession session) {
        JSONObject jsonSession = new JSONObject();
        try {
            // provision is the key that every other method matches on. The optional fields are
            // written only when non-null, and readers treat a missing key as an empty string.
            jsonSession.put("provision", session.displayProvisioningCode);
            if (session.host != null) {
                jsonSession.put("host", session.host);
            }
            if (session.pin != null) {
                jsonSession.put("pin", session.pin);
            }
            if (session.webProvisioningCode != null) {
                jsonSession.put("web_provision", session.webProvisioningCode);
            }

            String sessionsString = mPreferences.getString("sessions", "[]");
            JSONArray sessions = new JSONArray(sessionsString);

            JSONArray modified = new JSONArray();

            // Copies each entry except those with the same provision, then appends the new one, so
            // a stored session moves to the end: [A, B] plus a new A gives [B, A]. An entry
            // without provision makes getString throw, and the catch leaves storage unchanged.
            for (int i = 0; i < sessions.length(); i++) {
                JSONObject thisObject = (JSONObject) sessions.get(i);

                if (!thisObject.getString("provision")
                        .equals(session.displayProvisioningCode)) {
                    modified.put(thisObject);
                }
            }

            modified.put(jsonSession);

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("sessions", modified.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void storeHost(String host, String provision)
    {
        try {
            String sessionsString = mPreferences.getString("sessions", "[]");

            JSONArray sessions = new JSONArray(sessionsString);

            for (int i = 0; i < sessions.length(); i++) {
                JSONObject thisObject = (JSONObject) sessions.get(i);

                // Only the first matching entry gets the host. If none matches, the array is
                // written back unchanged.
                if (thisObject.getString("provision").equals(provision))
                {
                    thisObject.put("host", host);
                    break;
                }
            }

            // The objects taken from the array are its own elements, so the edit above is already
            // in sessions when it is serialised.
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("sessions", sessions.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<RalbenixSession> getAllSessions() {
        String sessionsString = mPreferences.getString("sessions", "[]");

        try {
            JSONArray sessions = new JSONArray(sessionsString);
            List<RalbenixSession> output = new ArrayList<>();

            for (int i = 0; i < sessions.length(); i++) {
                JSONObject thisObject = (JSONObject) sessions.get(i);
                // Each field defaults to an empty string when absent, and the second constructor
                // argument is always passed as empty here.
                String provisioningCode = "";
                if (thisObject.has("provision")) {
                    provisioningCode = thisObject.getString("provision");
                }
                String host = "";
                if (thisObject.has("host")) {
                    host = thisObject.getString("host");
                }
                String pin = "";
                if (thisObject.has("pin")) {
                    pin = thisObject.getString("pin");
                }
                String webProvision = "";
                if (thisObject.has("web_provision")) {
                    webProvision = thisObject.getString("web_provision");
                }
                RalbenixSession session = new RalbenixSession(provisioningCode, "", pin, host, webProvision);
                output.add(session);
            }

            return output;
        } catch (JSONException e) {
            // Stored text that cannot be parsed yields an empty list rather than an error.
            return new ArrayList<>();
        }
    }

    public RalbenixSession getSessionForProvision(String provisioningCode) {
        try {
            String sessionsString = mPreferences.getString("sessions", "[]");
            JSONArray sessions = new JSONArray(sessionsString);

            for (int i = 0; i < sessions.length(); i++) {
                JSONObject thisObject = (JSONObject) sessions.get(i);
                // The first entry whose provision equals the argument wins. Null means no match or
                // storage that cannot be read.
                if (thisObject.getString("provision").equals(provisioningCode)) {

                    String host = "";
                    if (thisObject.has("host")) {
                        host = thisObject.getString("host");
                    }
                    String pin = "";
                    if (thisObject.has("pin")) {
                        pin = thisObject.getString("pin");
                    }
                    String webProvision = "";
                    if (thisObject.has("web_provision")) {
                        webProvision = thisObject.getString("web_provision");
                    }

                    return new RalbenixSession(provisioningCode, "", pin, host, webProvision);
                }
            }
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    public void removeSession(String provision) {
        try {
            String sessionsString = mPreferences.getString("sessions", "[]");

            JSONArray sessions = new JSONArray(sessionsString);
            JSONArray modified = new JSONArray();

            for (int i = 0; i < sessions.length(); i++) {
                JSONObject thisObject = (JSONObject) sessions.get(i);

                // Every entry with that provision is dropped, not just the first.
                if (!thisObject.getString("provision").equals(provision))
                {
                    modified.put(thisObject);
                }
            }

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("sessions", modified.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String[] doInBackground(String... keys) {

        // Values come back in the same order as the keys, and a missing key gives an empty string.
        String[] values = new String[keys.length];

        for (int i = 0; i < keys.length; i++) {
            values[i] = mPreferences.getString(keys[i], "");
        }

        return values;
    }

    @Override
    protected void onPostExecute(String[] strings) {
        // Runs on the main thread after doInBackground, so the handler may update the UI.
        if (settingsResponseHandler != null) {
            settingsResponseHandler.onFinished(strings);
        }
    }

    public static String hostKeyForProvision(String provision) {
        // For example, the provision X1 gives the key HOSTFORPROVISION_X1.
        return "HOSTFORPROVISION_" + provision;
    }

    public static void storeProvision(String provision, SharedPreferences mPreferences) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("provisionCode", provision);
        editor.apply();
    }

    public static String getProvisionFromStorage(SharedPreferences mPreferences) {
        String provision = mPreferences.getString("provisionCode", "");

        // provisionCode takes precedence and the older provision key is the fallback; an empty
        // result means neither key is set.
        if (provision.equals("")) {
            provision = mPreferences.getString("provision", "");
        }
        return provision;
    }

    public RalbenixSession getOldSessionFromStorage() {
        String provisionCode = getProvisionFromStorage(mPreferences);
        if (provisionCode.equals("")) { return null; }
        // Only the provision is known for an old session, so host, pin and web provision are
        // empty.
        return new RalbenixSession(provisionCode, "", "", "", "");
    }

    public void handleOldStoredSession() {
        RalbenixSession oldSession = getOldSessionFromStorage();

        if (oldSession == null) { return; }

        // The old keys are removed before the session is stored, so a second call finds nothing
        // and returns early.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove("provision");
        editor.remove("provisionCode");
        editor.apply();

        storeSession(oldSession);
    }

    public interface SettingsResponseHandler {
        void onFinished(String[] response);
    }
}
