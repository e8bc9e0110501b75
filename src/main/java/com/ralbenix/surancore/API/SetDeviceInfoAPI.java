/*
 * Reports the device model, OS version and app identity for the session's provisioning code, using
 * a GET to the setdeviceinfo path under the session's Ferret URL. The whole query string is built
 * once in the constructor, so the Build values and arguments are fixed when the task is created.
 * doInBackground only sends the request and returns the raw response type.
 */
package com.ralbenix.surancore.API;

import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;

public class SetDeviceInfoAPI extends AsyncTask<Void, Void, RalbenixSession.ResponseType> {
    RalbenixSession ralbenixSession;
    String url;

    public SetDeviceInfoAPI(RalbenixSession session, String appIdentifier, String appVersion, String appBuildNumber) {
        ralbenixSession = session;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("provisioncode", session.internalProvisioningCode);
        parameters.put("devicemodel", Build.MODEL);
        parameters.put("os", "Android");
        parameters.put("osversion", Build.VERSION.RELEASE);
        // The SDK level is sent as the build number, for example "33".
        parameters.put("osbuildnumber", Integer.toString(Build.VERSION.SDK_INT));
        parameters.put("appidentifier", appIdentifier);
        parameters.put("appversion", appVersion);
        parameters.put("appbuildnumber", appBuildNumber);
        url = session.getFerretURL() + "/setdeviceinfo?" + RalbenixAPI.queryFromParams(parameters);
    }

    @Override
    protected RalbenixSession.ResponseType doInBackground(Void... params) {
        // Uses the full Ferret URL directly. The raw response type is returned without
        // RalbenixSession.handleError.
        RalbenixSession.Response response = ralbenixSession.sendRequest(url, null, "GET");
        return response.responseType;
    }
}
