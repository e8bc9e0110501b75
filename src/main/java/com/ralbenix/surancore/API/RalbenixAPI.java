package com.ralbenix.surancore.API;

import android.os.AsyncTask;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An API object that encapsulates all the details of making a request.  Use this to make a request
 * and handle the response by overriding the <pre>handleJSONResponse()</pre> method for JSON:API responses
 * or <pre>handleGSONResponse()</pre> in combination with <pre>jsonDataType</pre> for non-JSON:API data models.
 * Users must explicitly call <a href="RalbenixAPI.html#execute(android.os.AsyncTask.Status...)">execute()</a>
 * to initiate the request.
 * <p>
 * <font color=red>NOTE:</font> object does not manage concurrent execute() calls.
 * <p>
 *
 */
public abstract class RalbenixAPI extends AsyncTask<Void, Void, RalbenixSession.ResponseType> {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";
    protected RalbenixSession ralbenixSession;
    private String baseURL;
    protected String endpoint;
    /**
     * A key-value pair of all the url parameters to add to the request's url.
     */
    protected HashMap<String, String> urlParams = new HashMap<>();
    protected ArrayList<Pair<String, String>> headers = null;
    private JSONObject postParams = null;
    protected String requestMethod = METHOD_GET;
    protected Type jsonDataType = null;
    protected String responseData;

    /**
     * Users define handlers that implement this interface in order to receive request callbacks
     * with the response type.
     */
    public RalbenixSession.SessionResponseHandler sessionResponseHandler;

    /**
     * Constructor used by subclasses to create the API.
     * @param session (NonNull) The <pre>RalbenixSession</pre> object that will perform this API call.
     */
    public RalbenixAPI(RalbenixSession session) {
        ralbenixSession = session;
        // The host is read once. Changing the session's host afterwards does not affect this
        // object.
        baseURL = "https://" + ralbenixSession.host + "/api/v2";
    }

    private String completeURL() {
        return completeURL(endpoint,urlParams);
    }

    private String completeURL(String urlEndpoint, HashMap<String, String> urlParams) {
        if(urlParams.size() == 0) {
            return baseURL + "/" + urlEndpoint;
        }
        return baseURL + "/" + urlEndpoint + "?" + queryFromParams(urlParams);
    }

    public void addUrlParam(String key, String value) {
        urlParams.put(key, value);
    }

    public void setPostParams(JSONObject params) {
        this.postParams = params;
    }

    /**
     * The map must be non-empty, because the trailing "&" removal assumes at least one pair.
     * Values are appended exactly as given.
     */
    public static String queryFromParams(HashMap<String, String> urlParams) {
        StringBuilder urlParametersBuilder = new StringBuilder();
        for (Object keyObj : urlParams.keySet()) {
            String key = (String) keyObj;
            urlParametersBuilder.append(key);
            urlParametersBuilder.append("=");
            urlParametersBuilder.append(urlParams.get(key));
            urlParametersBuilder.append("&");
        }
        urlParametersBuilder.deleteCharAt(urlParametersBuilder.length()-1);
        return urlParametersBuilder.toString();
    }

    @Override
    protected RalbenixSession.ResponseType doInBackground(Void... params) {
        RalbenixSession.Response response;
        if(headers == null) response = ralbenixSession.sendRequest(completeURL(), postParams, requestMethod);
        else response = ralbenixSession.sendRequest(completeURL(), postParams, requestMethod, headers);
        // Stored before the status check so subclasses can inspect error text in onPostExecute.
        this.responseData = response.data;
        // A failed request skips both parse handlers.
        if(response.responseType != RalbenixSession.ResponseType.OK) {
            return RalbenixSession.handleError(response);
        }
        if(jsonDataType == null) {
            // A body that is not a JSON object still reports OK. Only the Gson path turns a parse
            // failure into SERVER_ERROR.
            try {
                handleJSONResponse(new JSONObject(response.data));
            } catch(JSONException e) {
            }
        } else {
            try {
                handleGSONResponse(new Gson().fromJson(response.data, jsonDataType));
            } catch(JsonParseException e) {
                return RalbenixSession.ResponseType.SERVER_ERROR;
            }
        }
        return RalbenixSession.ResponseType.OK;
    }

    @Override
    protected void onPostExecute(RalbenixSession.ResponseType response) {
        // Runs on the main thread after doInBackground. Subclasses overriding it must call super
        // for the handler to fire.
        if(sessionResponseHandler != null) sessionResponseHandler.requestFinished(response);
    }

    /**
     * By default this parsing method does nothing.  Override this method to handle a JSON:API response.
     * @param responseJSON the <pre>JSONObject</pre> of the successful response data
     */
    protected void handleJSONResponse(JSONObject responseJSON) {}

    /**
     * By default this parsing method does nothing.  Override this method to handle a native JSON
     * response to parse into a data model object.
     * @param data the data model object resulting from parsing a successful JSON response
     */
    protected void handleGSONResponse(Object data) {}

}
