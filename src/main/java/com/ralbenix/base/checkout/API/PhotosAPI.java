/*
 * Fetches one individual's picture from the server on a background thread and hands the outcome to
 * a callback on the UI thread. doInBackground runs getPhoto, which fills indvPhotos and may
 * overwrite responseType. onPostExecute then passes that result to sessionResponseHandler, if one
 * was set. Callers read indvPhotos after the callback, and each run adds at most one entry.
 */
package com.ralbenix.base.checkout.API;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ralbenix.base.models.Photo;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.RalbenixSession.ResponseType;
import com.ralbenix.surancore.API.RalbenixSession.SessionResponseHandler;
import com.ralbenix.surancore.API.RalbenixSession.StreamResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotosAPI extends AsyncTask<Void, Void, ResponseType> {
    private String baseURL;
    private RalbenixSession ralbenixSession;
    private int indvID;
    public List<Photo> indvPhotos;
    /**
     * Starts as OK and is replaced only when the request fails, so it reports the outcome of the
     * last getPhoto call.
     */
    public ResponseType responseType;
    public SessionResponseHandler sessionResponseHandler;

    public PhotosAPI(RalbenixSession inputRalbenixSession) {
        responseType = ResponseType.OK;
        indvPhotos = new ArrayList<>();
        ralbenixSession = inputRalbenixSession;
        indvID = -1;
    }

    public PhotosAPI(RalbenixSession inputRalbenixSession, int inputIndvID) {
        responseType = ResponseType.OK;
        indvPhotos = new ArrayList<>();
        ralbenixSession = inputRalbenixSession;
        indvID = inputIndvID;
        // Only this constructor builds baseURL from the session host; getPhoto then appends a path
        // such as "individuals/42/picture" for indvID 42.
        baseURL = "https://" + ralbenixSession.host + "/api/v2/";
    }

    protected ResponseType doInBackground(Void... inputs) {
        getPhoto();
        return responseType;
    }

    protected void onPostExecute(ResponseType inputResponseType) {
        super.onPostExecute(inputResponseType);
        if (sessionResponseHandler != null)
            sessionResponseHandler.requestFinished(inputResponseType);
    }

    private void getPhoto() {
        String urlString = baseURL + "individuals/" + indvID + "/picture";

        StreamResponse response = ralbenixSession.streamFromRequest(urlString, null, "GET");

        // On failure the method returns before adding a Photo, so indvPhotos stays empty and the
        // handler receives the failing response type.
        if (response.responseType != ResponseType.OK) {
            responseType = response.responseType;
            return;
        }

        // Stays null when the stream is missing or BitmapFactory cannot decode it, and a Photo is
        // still added holding that null bitmap.
        Bitmap outputPicture = null;
        if (response.inputStream != null) {
            try {
                outputPicture = BitmapFactory.decodeStream(response.inputStream);
            } finally {
                try {
                    response.inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        Photo newPhoto = new Photo();
        newPhoto.dateModified = "empty";
        newPhoto.indvID = indvID;
        newPhoto.indvPhoto = outputPicture;

        indvPhotos.add(newPhoto);
    }
}
