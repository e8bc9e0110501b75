/*
 * Holds one provisioned connection to a server. It finds the host through Ferret, then loads
 * system info, provision settings and the database logo, and later performs the PIN login.
 * setupSession starts Ferret, and its callback onFerretFinished stores the host and codes and
 * calls onSetupFinished. That call fires the system and provision requests plus the logo fetch,
 * and the system and provision callbacks each call oneRequestFinished, so the second of them
 * reports onLastRequestFinished. All HTTP goes through streamFromRequest, which sets headers and
 * maps failures to ResponseType values, and through sendRequest, which reads the body into a
 * string.
 */
package com.ralbenix.surancore.API;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.core.util.Pair;

import com.ralbenix.surancore.Ferret;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the Ferret callback for the host lookup and as the LogoAPI delegate, passing logo
 * results on to loadLogoDelegate.
 */
public class RalbenixSession implements Ferret.FerretResponseHandler, LogoAPI.LoadLogoDelegate {
    /**
     * onLoadProvision always receives null as its session argument from this class.
     * onLastRequestFinished fires once both system and provision have completed, or once with the
     * error when Ferret fails.
     */
    public interface LoadSessionHandler {
        void onLoadSystems(SystemAPI api);
        void onLoadProvision(MobileProvisionAPI api, RalbenixSession session);
        void onLoadError(ResponseType error);
        void onLastRequestFinished(RalbenixSession session, ResponseType result);
    }

//region Properties
    public String host;

    /**
     * Code as the user entered it; empty or "DEMO" selects demo mode in isDemo and setupProvision,
     * and Ferret is queried with it.
     */
    public String displayProvisioningCode;
    /**
     * Sent as the provision header on every request and in the login body; replaced by the value
     * Ferret returns.
     */
    public String internalProvisioningCode;
    /**
     * Names the logo to fetch; null or empty skips the logo request.
     */
    public String webProvisioningCode;
    public String pin;
    /**
     * PIN supplied by Ferret, used in place of the typed PIN when the session is a demo.
     */
    public String demoPin;
    public Bitmap databaseLogo;

    /**
     * Last error from Ferret or from the provision load; starts as OK.
     */
    public ResponseType errorResponseType = ResponseType.OK;
    /**
     * Used for both the connect and the read timeout of each request; expiry becomes
     * CONNECTION_TIMEOUT with code 408.
     */
    public int connectionTimeoutMilliseconds = 5000;
    private String userAgent = System.getProperty("http.agent");

    public String loginURL;
    /**
     * Set when the second Ferret lookup names a different host; while it is set, provision
     * callbacks only count toward completion and never reach loadSessionHandler. Cleared in
     * setupSession.
     */
    private boolean wrongHost = false;
    /**
     * One-bit latch over the two counted requests; see oneRequestFinished.
     */
    private boolean firstRequestFinished = false;

    public TermsAPI termsAPI;
    public SystemAPI systemAPI;
    public MobileProvisionAPI mobileProvisionAPI;

    public boolean wrongTransferCode = false;

    public LoadSessionHandler loadSessionHandler;
    public LogoAPI.LoadLogoDelegate loadLogoDelegate;
    public SessionResponseHandler loginResponseHandler;
    /**
     * Held weakly so the session does not keep the Context alive; passed on to LogoAPI.
     */
    WeakReference<Context> wContext;
//endregion

//region Init
    public RalbenixSession(String provisioningCode, String internalProvisioningCode, String pin, String dataBase, String databaseLogoProvisioningCode) {
        this.displayProvisioningCode = provisioningCode;
        this.internalProvisioningCode = internalProvisioningCode;
        this.webProvisioningCode = databaseLogoProvisioningCode;
        this.pin = pin;
        this.host = dataBase;
        setLoginURL();

        // Installs a process-wide cookie manager that accepts every cookie, so cookies set by any
        // response, such as the login, are sent again on later connections. Each new session
        // replaces the previous default.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    private void setLoginURL() {
        this.loginURL = "https://"+this.host+"/api/v2/login" ;
    }

    public interface SessionResponseHandler {
        void requestFinished(ResponseType errorResponseType);
    }

    public boolean isDemo() {
        return displayProvisioningCode.equals("") || displayProvisioningCode.equals("DEMO") ;
    }

    public void asyncLogin(String pinAttempt) {
        // Demo sessions ignore the typed PIN and log in with the Ferret-supplied demoPin.
        if (isDemo()) {
            pinAttempt = this.demoPin;
        }

        this.pin = pinAttempt;
        // postLogin runs off the main thread, and its result arrives through onLoginFinished on
        // the main thread.
        new RalbenixSession.LoginWorker(this, pinAttempt).execute();
    }

    public void setupSession(boolean shouldShowFerretProgressDialog, SharedPreferences preferences, String ferretSubdomain, Context context) {
        wContext = new WeakReference<>(context);
        // Reset so a wrong-host result from an earlier setup does not suppress the new provision
        // callback.
        wrongHost = false;

        Ferret ferret = new Ferret();
        ferret.ferretResponseHandler = this;
        ferret.asyncGetHost(preferences, this.displayProvisioningCode, ferretSubdomain, shouldShowFerretProgressDialog);
    }
//endregion

//region Loading Stuff
    @Override
    public void onFerretFinished(String host, String internalProvisioningCode, String tempPin, String databaseGuid, String logoProvisioningCode, ResponseType ferretReturnResult) {
        // A null result counts as success but also starts a second, direct Ferret lookup below; an
        // explicit OK stops after the first setup.
        if (ferretReturnResult == ResponseType.OK || ferretReturnResult == null) {
            this.host = host;
            this.internalProvisioningCode = internalProvisioningCode;
            this.demoPin = tempPin;
            this.webProvisioningCode = logoProvisioningCode;
            onSetupFinished();
            setLoginURL();

            if (ferretReturnResult != null) {
                return;
            }

            Ferret ferret = new Ferret();
            // If the fresh lookup names another host, the stored values are replaced and the whole
            // setup runs again against it; an equal host keeps the first setup.
            ferret.ferretResponseHandler =  (temporaryHost, temporaryInternalProvisioningCode, temporaryTempPin, temporaryDatabaseGuid, temporaryLogoProvisioningCode, result)  -> {
                    if (result != ResponseType.OK) {
                        loadSessionHandler.onLoadError(result);
                        return;
                    }

                    if (this.host.equals(temporaryHost)) {
                        return;
                    }

                    this.wrongHost = true;
                    this.host = temporaryHost;
                    this.internalProvisioningCode = temporaryInternalProvisioningCode;
                    this.webProvisioningCode = temporaryLogoProvisioningCode;
                    this.demoPin = temporaryTempPin;
                    setLoginURL();
                    onSetupFinished();
            };
            ferret.getHostFromFerret(displayProvisioningCode);
        } else {
            // Any other result ends setup at once: the error is recorded and reported both as a
            // load error and as the final result.
            this.errorResponseType = ferretReturnResult;
            if (loadSessionHandler != null) {
                loadSessionHandler.onLoadError(ferretReturnResult);
                loadSessionHandler.onLastRequestFinished(this, ferretReturnResult);
            }
        }
    }

    private void onSetupFinished() {
        // Reset so that oneRequestFinished counts this round's two completions from scratch; the
        // logo fetch is not counted.
        firstRequestFinished = false;
        fetchSystemsInfo();
        setupProvision();
        fetchLogo();
    }

    private void fetchSystemsInfo() {
        systemAPI = new SystemAPI(this);
        // A failed system load is not passed to onLoadError; it only counts as one completion, so
        // the round still ends with onLastRequestFinished(OK).
        systemAPI.sessionResponseHandler = new SessionResponseHandler() {
            @Override
            public void requestFinished(ResponseType errorResponseType) {
                if (errorResponseType != ResponseType.OK) {
                    oneRequestFinished();
                    return;
                }

                if (loadSessionHandler != null) {
                    loadSessionHandler.onLoadSystems(systemAPI);
                }

                oneRequestFinished();
            }
        };
        systemAPI.execute();
    }

    public void setupProvision() {
        mobileProvisionAPI = new MobileProvisionAPI(this);
        // Demo provisions send no request: settings come from the internal code, and this counts
        // as one completion right away.
        if (displayProvisioningCode.equals("") || displayProvisioningCode.equals("DEMO")) {
            mobileProvisionAPI.useDemoSettings(internalProvisioningCode);

            if (loadSessionHandler != null) {
                loadSessionHandler.onLoadProvision(mobileProvisionAPI, null);
            }

            oneRequestFinished();
            return;
        }

        mobileProvisionAPI.sessionResponseHandler = errorResponseType -> {
            // Recorded even when the result is then suppressed for a wrong host. An OK load keeps
            // the DEVICE_NOT_RECOGNIZED of a rejected transfer code, so its page shows at once.
            if (!(wrongTransferCode && errorResponseType == ResponseType.OK)) {
                this.errorResponseType = errorResponseType;
            }
            if (wrongHost) {
                oneRequestFinished();
                return;
            }

            // Errors reach onLoadError, yet the round still ends with onLastRequestFinished(OK)
            // once the other request completes.
            if (errorResponseType != ResponseType.OK) {
                if (loadSessionHandler != null) {
                    loadSessionHandler.onLoadError(errorResponseType);
                }

                oneRequestFinished();
                return;
            }

            if (loadSessionHandler != null) {
                loadSessionHandler.onLoadProvision(mobileProvisionAPI, null);
            }

            oneRequestFinished();
        } ;
        mobileProvisionAPI.execute();
    }

    private void fetchLogo() {
        // Without a logo code no request is made, and the delegate receives a null bitmap with
        // BAD_PROVISION.
        if (webProvisioningCode == null || webProvisioningCode.equals("")) {
            databaseLogo = null;
            if (loadLogoDelegate != null) {
                loadLogoDelegate.onLoadLogo(null, ResponseType.BAD_PROVISION);
            }
            return;
        }

        LogoAPI logo = new LogoAPI(webProvisioningCode, wContext);
        logo.loadLogoDelegate = this;
        logo.execute();
    }

    // LogoAPI.LoadLogoDelegate
    @Override
    public void onLoadLogo(Bitmap bitmap, ResponseType result) {
        // Stored even when null, so a failed load clears any earlier logo.
        databaseLogo = bitmap;
        if (loadLogoDelegate != null) {
            loadLogoDelegate.onLoadLogo(bitmap, result);
        }
    }

    /**
     * Works as a two-step latch: the first call only sets the flag, the second reports OK. For
     * example, system finishes (flag set), then provision finishes (report). Later calls before
     * the next onSetupFinished also report.
     */
    private void oneRequestFinished() {
        if (!firstRequestFinished) {
            firstRequestFinished = true;
            return;
        }

        if (loadSessionHandler != null) {
            loadSessionHandler.onLastRequestFinished(this, ResponseType.OK);
        }
    }

    public void initializeUserAgent(SharedPreferences preferences) {
        // A stored "userAgent" preference wins; without it the platform http.agent value stays in
        // use.
        this.userAgent = preferences.getString("userAgent", System.getProperty("http.agent"));
    }

    public String getFerretURL() {
        return Ferret.getFerretURLWithProvision(this.displayProvisioningCode);
    }
//endregion

//region HTTP Request Functions

//region StreamResponse
public static class StreamResponse {
    /**
     * Body or error stream; the caller must close it, and null means the connection was already
     * released.
     */
    public InputStream inputStream;
    public int responseCode;
    public Map<String, List<String>> headerFields;
    /**
     * Stays null for a plain HTTP error other than 500, such as 401.
     */
    public ResponseType responseType = null;
}

/**
 * Buffers the whole body into a string. Traces: 200 gives OK with the body; 500 gives SERVER_ERROR
 * with data "" because no stream was kept; 503, including an unknown host, gives NO_INTERNET with
 * data null; other codes keep the error body and the type from streamFromRequest.
 */
public Response sendRequest(String stringURL, JSONObject data, String methodType, ArrayList<Pair<String, String>> properties) {
    StreamResponse streamResponse = streamFromRequest(stringURL, data, methodType, properties);
    Response response = new Response();
    response.responseType = streamResponse.responseType;
    response.responseCode = streamResponse.responseCode;

    try {
        if (response.responseCode == 503) {
            response.responseType = ResponseType.NO_INTERNET;
            return response;
        }

        if (response.responseCode != 200) {
            response.data = RalbenixSession.readHTTPResponse(streamResponse.inputStream);
            return response;
        }

        BufferedInputStream in = new BufferedInputStream(streamResponse.inputStream);
        response.data = RalbenixSession.readHTTPResponse(in);
        response.responseType = ResponseType.OK;

        in.close();
    }
    catch (IOException e) {
        // A read failure overrides both code and type, and data may stay null.
        response.responseCode = 422;
        response.responseType = ResponseType.UNKNOWN_ERROR;
    }
    return response;
}

public Response sendRequest(String stringURL, JSONObject data, String methodType) {
    ArrayList<Pair<String, String>> properties = new ArrayList<>();
    // Default JSON content type shared by both convenience overloads.
    properties.add(new Pair<String, String>("Content-Type", "application/json; charset=utf-8"));
    return sendRequest(stringURL, data, methodType, properties);
}

public StreamResponse streamFromRequest(String stringURL, JSONObject data, String methodType) {
    ArrayList<Pair<String, String>> properties = new ArrayList<>();
    properties.add(new Pair<String, String>("Content-Type", "application/json; charset=utf-8"));
    return streamFromRequest(stringURL, data, methodType, properties);
}

public StreamResponse streamFromRequest(String stringURL, JSONObject data, String methodType, ArrayList<Pair<String, String>> properties) {
    StreamResponse response = new StreamResponse();

    URL url;
    HttpURLConnection connection = null;
    try {
        url = new URL(stringURL);
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(methodType);
        // The provision header and user agent are set before the caller's properties, so a
        // property with the same name replaces them.
        connection.setRequestProperty("provision", internalProvisioningCode);
        connection.setRequestProperty("User-Agent", this.userAgent);

        for (Pair<String, String> property : properties) {
            connection.setRequestProperty(property.first, property.second);
        }

        connection.setConnectTimeout(this.connectionTimeoutMilliseconds);
        connection.setReadTimeout(this.connectionTimeoutMilliseconds);

        // A null data sends no body.
        if (data != null) {
            connection.setDoOutput(true);
            OutputStream osw = new BufferedOutputStream(connection.getOutputStream());
            byte[] inputBytes = data.toString().getBytes();
            osw.write(inputBytes, 0, inputBytes.length);
            osw.flush();
            osw.close();
        }

        // Blocks until the reply headers arrive and throws on timeout or network failure, which
        // the catches below map.
        response.responseCode = connection.getResponseCode();
        response.headerFields = connection.getHeaderFields();

        if (response.responseCode == 500) {
            response.responseType = ResponseType.SERVER_ERROR;
            connection.disconnect();
            return response;
        }

        // Non-200 replies hand back the error body so that callers can match its text.
        if (response.responseCode != 200) {
            response.inputStream = new BufferedInputStream(connection.getErrorStream());
            return response;
        }
        response.inputStream = new BufferedInputStream(connection.getInputStream());
        response.responseType = ResponseType.OK;
    }
    catch (SocketTimeoutException e) {
        response.responseCode = 408;
        response.responseType = ResponseType.CONNECTION_TIMEOUT;
    }
    catch (MalformedURLException e) {
        response.responseCode = 404;
        response.responseType = ResponseType.BAD_SYNTAX;
    }
    catch (UnknownHostException e) {
        response.responseCode = 503;
        response.responseType = ResponseType.NO_INTERNET;
    }
    catch (IOException e) {
        response.responseCode = 422;
        response.responseType = ResponseType.UNKNOWN_ERROR;
    }

    if (response.inputStream == null && connection != null) {
        // No stream goes to the caller, so the connection is released here.
        connection.disconnect();
    }

    return response;
}
//endregion

//region Login Stuff
    private static class LoginWorker extends AsyncTask<Void, Void, ResponseType> {
        String mobilePin;
        private RalbenixSession ralbenixSession;

        public LoginWorker(RalbenixSession ralbenixSession, String mobilePin) {
            this.ralbenixSession = ralbenixSession;
            this.mobilePin = mobilePin;
        }

        /**
         * Runs postLogin on the AsyncTask background thread.
         */
        @Override
        protected ResponseType doInBackground(Void... nothing) {
            return ralbenixSession.postLogin(mobilePin);
        }

        /**
         * Called on the main thread with the login result.
         */
        @Override
        protected void onPostExecute(ResponseType errorResponseType) {
            ralbenixSession.onLoginFinished(errorResponseType);
        }
    }

    /**
     * Precondition for non-demo sessions: systemAPI must already be loaded, since its plan flags
     * are checked before any request is sent.
     */
    public ResponseType postLogin(String mobilePin) {
        if (!isDemo()) {
            if (!systemAPI.hasSystemPlan) {
                return ResponseType.NO_PLAN;
            }
            if (!systemAPI.accessToMobile) {
                return ResponseType.INCORRECT_PLAN;
            }
        }

        JSONObject sendData = new JSONObject();
        try {
            sendData.put("provision", this.internalProvisioningCode);
            sendData.put("pin", mobilePin);
        }
        catch (JSONException e) {
            return ResponseType.BAD_PROVISION;
        }

        try {
            Response response = sendRequest(this.loginURL, sendData, "POST");
            String jsonString = response.data;
            // Data is null only for a 503 reply or a failed read, so the mapped type is returned
            // as it stands.
            if (jsonString == null) {
                return response.responseType != null ? response.responseType : ResponseType.UNKNOWN_ERROR;
            }
            // Empty bodies come from a 500 or from a thrown error; a timeout, for example, returns
            // CONNECTION_TIMEOUT through handleError.
            if (jsonString.isEmpty() && response.responseType != ResponseType.OK) {
                return handleError(response);
            }

            JSONObject reader = new JSONObject(response.data);

            if (reader.has("data")) {
                Object message = reader.get("data");

                // Success is recognised only by this exact message; any other data value gives
                // UNKNOWN_ERROR.
                if (message.equals("You logged into mobile.")) {
                    return ResponseType.OK;
                }

                return ResponseType.UNKNOWN_ERROR;
            }
            // Replies without a data key are classified from their text.
            return handleError(response);
        }
        catch (JSONException e) {
            // A body that is not JSON, such as an HTML error page, is reported as SERVER_ERROR.
            return ResponseType.SERVER_ERROR;
        }
    }

    /**
     * Text matches are tried first, in this order, so a 404 body containing "Invalid Provision"
     * yields BAD_PROVISION rather than NOT_FOUND. With no match, code 404 or the stored type
     * decides.
     */
    public static ResponseType handleError(Response response) {
        if (response.data == null) {
            return ResponseType.UNKNOWN_ERROR;
        }

        if (response.data.contains("Provision is incorrect") ||
            response.data.contains("Invalid Provision")) {
            return ResponseType.BAD_PROVISION;
        }

        if (response.data.contains("Provision or pin was incorrect.")) {
            return ResponseType.BAD_PIN;
        }

        if (response.data.contains("You are not logged in")) {
            return ResponseType.NOT_LOGGED_IN;
        }

        if (response.data.contains("error-unsupported-api-version")) {
            return ResponseType.UNSUPPORTED_VERSION;
        }

        if (response.data.contains("You do not have access to a CDM+ plan.")) {
            return ResponseType.NO_PLAN;
        }

        if (response.data.contains("Your plan does not have access to mobile.")) {
            return ResponseType.INCORRECT_PLAN;
        }

        if (response.responseCode == 404) {
            return ResponseType.NOT_FOUND;
        }

        if (response.responseType == null) {
            return ResponseType.UNKNOWN_ERROR;
        }

        return response.responseType;
    }

    private void onLoginFinished(ResponseType errorResponseType) {
        if (loginResponseHandler != null) {
            loginResponseHandler.requestFinished(errorResponseType);
        }
    }

    /**
     * Returns "" for a null stream. readLine strips line endings and each line, the last included,
     * gets '\n', so "a\r\nb" becomes "a\nb\n". The stream is closed even if reading throws.
     */
    public static String readHTTPResponse(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }

        try {
            // Read input stream, line by line
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = reader.readLine()) != null) {
                responseStrBuilder.append(inputStr);
                responseStrBuilder.append('\n');
            }
            return responseStrBuilder.toString();
        }
        finally {
            inputStream.close();
        }
    }

    public boolean isPinAPin() {
        if (pin == null) {
            return false;
        }

        // True only for exactly four ASCII digits: "0412" passes, "412" and "12345" fail.
        return pin.matches("^[0-9]{4}$");
    }
//endregion

//endregion

//region Enums

//region ResponseType
public enum ResponseType {
    OK,
    BAD_SYNTAX,
    SERVER_ERROR,
    BAD_PROVISION,
    BAD_PIN,
    NOT_LOGGED_IN,
    CONNECTION_TIMEOUT,
    UNKNOWN_ERROR,
    MAINTENANCE_MODE,
    NOT_ENABLED,
    NO_INTERNET,
    NOT_FOUND,
    UNSUPPORTED_VERSION,
    DEVICE_NOT_RECOGNIZED,
    INCORRECT_PLAN,
    NO_PLAN,
}
//endregion

//region Response
public static class Response {
    /**
     * responseCode may be synthetic (see streamFromRequest), and data is "" or null when no body
     * was read.
     */
    public int responseCode;
    public String data;
    public ResponseType responseType = null;
}
//endregion

//endregion
}
