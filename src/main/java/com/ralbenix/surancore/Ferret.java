/*
 * Resolves a provision code to an API host by querying a lookup service over HTTP, as a one-shot
 * AsyncTask. Callers set ferretResponseHandler, then call asyncGetHost, syncGetHost,
 * getHostFromFerret or getDemoHostFromFerret. The two get*Host entry points first try hosts cached
 * in SharedPreferences and start a request only when the cache lacks something. A request runs
 * doInBackground, which fills the instance fields from the JSON reply; onPostExecute then stores
 * the host when accessSettings was set and reports the host, provision, pin, database GUID and web
 * provision to the handler. Because an AsyncTask executes only once, each instance serves a single
 * lookup.
 */
package com.ralbenix.surancore;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralbenix.surancore.API.ConnectionConstants;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the request URL as its one String parameter and returns the session Response, whose data
 * field holds the host on success.
 */
public class Ferret extends AsyncTask<String, Void, RalbenixSession.Response> {
    public interface FerretResponseHandler {
        /**
         * errorCode is OK after a successful lookup, another response type on failure, and null
         * when a cached host is returned without any request.
         */
        void onFerretFinished(String host, String provision, String pin, String databaseGuid, String webProvision, RalbenixSession.ResponseType errorCode);
    }

    /**
     * Set before the request to the provision without its suffix; in demo mode it is overwritten
     * on the background thread with the provision_code from the first reply.
     */
    String ferretProvision;
    String ferretPin;
    String webProvision;
    String databaseGuid;
    /**
     * The identifier as the caller passed it, suffix included; onPostExecute stores the host under
     * this key.
     */
    String displayProvision;
    boolean isDemo;
    /**
     * Only asyncGetHost sets this, so only its lookups persist the host in onPostExecute.
     */
    private AccessSettings accessSettings = null;

    public FerretResponseHandler ferretResponseHandler;

    /**
     * Empty or "DEMO" identifiers go to the demo lookup. Otherwise a stored session is reused
     * without a request only when checkMemory is true and the session has a non-empty host and web
     * provisioning code. In that case the handler gets an empty database GUID and a null error
     * type, and onPostExecute never runs.
     */
    public void asyncGetHost(SharedPreferences preferences, final String identifier, final String packageName, boolean checkMemory)
    {
        displayProvision = identifier;

        if (identifier.equals("") || identifier.equals("DEMO")) {
            getDemoHostFromFerret(packageName);
            return; //If isEmpty then it's the demo
        }

        accessSettings = new AccessSettings(preferences);
        RalbenixSession session = accessSettings.getSessionForProvision(identifier);

        if (session == null) //There are no session w/ this provision
            getHostFromFerret(identifier); //Host not present
        else if (!session.host.equals("") && session.webProvisioningCode != null && !session.webProvisioningCode.equals("") && checkMemory)
        {
            if (ferretResponseHandler != null) ferretResponseHandler.onFerretFinished(session.host, provisionWithoutIdentifier(identifier), session.pin, "", session.webProvisioningCode, null);
        } else {
            getHostFromFerret(identifier); //Host not present
        }
    }

    /**
     * Blocking variant that reads the cached host and the single DATABASE_GUID preference
     * directly. It answers from cache only when both are non-empty, passing an empty pin and web
     * provision; otherwise it waits for a lookup. accessSettings stays null here, so a looked-up
     * host is not stored by onPostExecute.
     */
    public void syncGetHost(SharedPreferences preferences, final String identifier, final String packageName)
    {
        displayProvision = identifier;

        if (identifier.equals("") || identifier.equals("DEMO")) {
            getDemoHostFromFerret(packageName, false);
            return; //If isEmpty then it's the demo
        }

        String host = preferences.getString(AccessSettings.hostKeyForProvision(identifier), "");
        if (!host.equals(""))
        {
            databaseGuid = preferences.getString("DATABASE_GUID", "");
            if (databaseGuid.equals(""))
            {
                getHostFromFerret(identifier, false);
                return;
            }
            if (ferretResponseHandler != null) ferretResponseHandler.onFerretFinished(host, provisionWithoutIdentifier(identifier), "", databaseGuid, "", null);
        } else {
            getHostFromFerret(identifier, false); //Host not present
        }
    }

    public void getHostFromFerret(String provision) {
        getHostFromFerret(provision, true);
    }

    public void getDemoHostFromFerret(String packageName) {
        getDemoHostFromFerret(packageName, true);
    }

    /*
        Requests the host for the given provision from Ferret.
        When not async, waits for the request to finish.
    */
    private void getHostFromFerret(String provision, boolean async)
    {
        this.isDemo = false;
        ferretProvision = provisionWithoutIdentifier(provision);
        ferretPin = "";
        // The URL base comes from the suffix after the provision code, while the query carries
        // only the code itself.
        String url = getFerretURLWithProvision(provision) + "/getprovision?provisioncode=" + provisionWithoutIdentifier(provision);

        if (async) {
            // execute throws if this instance was already executed, so each lookup needs a new
            // Ferret.
            execute(url);
        } else {
            try {
                // get() blocks until doInBackground returns; an interruption or a background
                // failure is printed and the method just returns.
                execute(url).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }


    /*
    Requests the demo provision for the app with the given package name from Ferret.
    When not async, waits for the request to finish.
*/
    private void getDemoHostFromFerret(String packageName, boolean async)
    {
        this.isDemo = true;
        String url;

        // Only the dwmobile package selects its own demo path; every other package name uses the
        // cdmmobile path.
        if(packageName.equals("com.ralbenix.dwmobile")) {
            url = ConnectionConstants.FERRET_URL + "/dwmobile/get_demo_provision/" + ConnectionConstants.FERRET_VERSION;
        } else  {//CDM
            url = ConnectionConstants.FERRET_URL + "/cdmmobile/get_demo_provision/" + ConnectionConstants.FERRET_VERSION;
        }

        if (async) {
            execute(url);
        } else {
            try {
                execute(url).get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected RalbenixSession.Response doInBackground(String... strings) {
        // A session with no provision, host or pin, used only to send the lookup requests.
        RalbenixSession session = new RalbenixSession(null, null, null, null, null);
        RalbenixSession.Response response;

        try {
            String combinedUrl = strings[0];

            // Demo lookups take two steps: the first reply supplies the demo provision code, pin
            // and database GUID, which are then sent in a second getprovision request. Non-demo
            // lookups send the single URL they were given.
            if (isDemo) {
                response = session.sendRequest(combinedUrl, null, "GET");
                // When sendRequest leaves the type unset, handleError derives it from the
                // response; any non-OK result is returned unchanged for the handler to report.
                if (response.responseType == null) response.responseType = RalbenixSession.handleError(response);
                if (response.responseType != RalbenixSession.ResponseType.OK) return response;

                JSONObject json = new JSONObject(response.data);
                ferretProvision = json.getString("provision_code");
                ferretPin = json.getString("pin");
                databaseGuid = json.getString("databaseguid");
                combinedUrl = ConnectionConstants.FERRET_URL + "/v1/getprovision?provisioncode=" + ferretProvision + "&pin=" + ferretPin;
            }

            response = session.sendRequest(combinedUrl, null, "GET");
            if (response.responseType == null) response.responseType = RalbenixSession.handleError(response);
            if (response.responseType != RalbenixSession.ResponseType.OK) return response;

            JSONObject json = new JSONObject(response.data);
            // The flags are compared as strings, so only a value that reads exactly "true" or
            // "false" triggers these outcomes; missing keys let the lookup continue.
            if (json.has("maintenance_mode") && json.getString("maintenance_mode").equals("true")) {
                response.responseType = RalbenixSession.ResponseType.MAINTENANCE_MODE;
                return response;
            }
            if (json.has("enabled") && json.getString("enabled").equals("false")) {
                response.responseType = RalbenixSession.ResponseType.NOT_ENABLED;
                return response;
            }
            // data is replaced by the host so onPostExecute can pass it on; web_provision is
            // optional, but a missing host or databaseguid raises JSONException.
            response.data = json.getString("host");
            if(json.has("web_provision")) webProvision = json.getString("web_provision");
            databaseGuid = json.getString("databaseguid");

            return response;
        } catch (JSONException e) {
            response = new RalbenixSession.Response();
            response.responseType = RalbenixSession.ResponseType.SERVER_ERROR;
            response.responseCode = 500;
            return response;
        }
    }

    // Gets the base Ferret URL from a given provision identifier
    public static String getFerretURLFromIdentifier(String identifier) {
        String host;
        switch(identifier) {
            case "d":
                host = ConnectionConstants.FERRET_DEVELOPMENT_HOST;
                break;
            case "a":
                host = ConnectionConstants.FERRET_APPROVAL_HOST;
                break;
            default:
                host = ConnectionConstants.FERRET_PRODUCTION_HOST;
                break;
        }

        return "https://" + host;
    }

    // Gets the base Ferret URL from a provision
    public static String getFerretURLWithProvision(String provision) {
        // A code no longer than PROVISION_CODE_LENGTH has no suffix and resolves to production;
        // otherwise the characters after that length form the identifier.
        if (provision.length() <= ConnectionConstants.PROVISION_CODE_LENGTH) return Ferret.getFerretURLFromIdentifier("");
        return Ferret.getFerretURLFromIdentifier(
                provision.substring(ConnectionConstants.PROVISION_CODE_LENGTH));
    }

    // Gets the provision without the identifier
    public static String provisionWithoutIdentifier(String provisionCode)
    {
        // Keeps the first PROVISION_CODE_LENGTH characters, so a code followed by "d" loses the
        // "d"; codes at or under that length return unchanged.
        if (provisionCode.length() <= ConnectionConstants.PROVISION_CODE_LENGTH) return provisionCode;
        return provisionCode.substring(0, ConnectionConstants.PROVISION_CODE_LENGTH);
    }

    @Override
    protected void onPostExecute(RalbenixSession.Response response) {

        // On failure, data is whatever the request left there, not a host, and it is still passed
        // as the host argument alongside the non-OK type.
        String result = response.data;
        if (response.responseType == RalbenixSession.ResponseType.OK) {
            if (accessSettings != null) {
                accessSettings.storeHost(result, displayProvision);
            }
        }

        if (ferretResponseHandler == null) return;

        ferretResponseHandler.onFerretFinished(result, ferretProvision, ferretPin, databaseGuid, webProvision, response.responseType);
    }

}
