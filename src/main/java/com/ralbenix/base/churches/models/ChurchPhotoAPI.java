/*
 * Downloads a church's picture on a background thread, shrinks it and saves it through ChurchPhoto
 * under the church id and modification date. It then reports a ResponseType to
 * sessionResponseHandler on the UI thread, so the caller sets the handler before execute. The
 * context is held weakly so a pending download does not keep it alive.
 */
package com.ralbenix.base.churches.models;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ralbenix.surancore.API.RalbenixSession;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class ChurchPhotoAPI extends AsyncTask<Void, Void, RalbenixSession.ResponseType> {
    public RalbenixSession.SessionResponseHandler sessionResponseHandler;
    WeakReference<Context> wContext;
    private RalbenixSession ralbenixSession;
    private int mChurchId;
    private String mDateModified;

    public ChurchPhotoAPI(RalbenixSession session, WeakReference<Context> context, int churchID, String dateModified ) {
        ralbenixSession = session;
        mChurchId = churchID;
        wContext = context;
        mDateModified = dateModified;
    }

    @Override
    protected RalbenixSession.ResponseType doInBackground(Void... params) {    //The one time asynctask can do threaded work

        // The request goes to this church's picture path on the session's host.
        String urlString = "https://" + ralbenixSession.host + "/api/v2/churches/" + mChurchId + "/picture";

        RalbenixSession.Response r = new RalbenixSession.Response();
        RalbenixSession.StreamResponse streamResponse = ralbenixSession.streamFromRequest(urlString, null, "GET");

        // Any status other than 200 reads the error body and lets handleError turn it into a
        // ResponseType; failing to read the body gives UNKNOWN_ERROR.
        if (streamResponse.responseCode != HttpURLConnection.HTTP_OK) {
            //Error
            r.responseType = streamResponse.responseType;
            r.responseCode = streamResponse.responseCode;
            try {
                r.data = RalbenixSession.readHTTPResponse(streamResponse.inputStream);
            } catch (IOException e) {
                return RalbenixSession.ResponseType.UNKNOWN_ERROR;
            }

            return RalbenixSession.handleError(r);
        }  else if (streamResponse.inputStream == null) {
            // A 200 without a stream yields null, which is still passed to the handler.
            return null;
        } else {
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // Each side shrinks by 4, e.g. 800x600 decodes to 200x150, one sixteenth of the
            // pixels.
            o2.inSampleSize = 4; //scale down by 4

            //create and store church image

            Context context = wContext.get();
            // If the context was collected, the stream is closed and the download ends as
            // UNKNOWN_ERROR.
            if (context == null) {
                try {
                    streamResponse.inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return RalbenixSession.ResponseType.UNKNOWN_ERROR;
            }
            ChurchPhoto photo = new ChurchPhoto(context);
            photo.churchID = mChurchId;
            photo.dateModified = mDateModified;
            photo.churchPhoto = BitmapFactory.decodeStream(streamResponse.inputStream, null, o2);

            // Saving uses the same id and date, so loadImageFromStorage can find the file later.
            photo.saveToInternalStorage();

            try {
                streamResponse.inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return RalbenixSession.ResponseType.OK;
        }
    }

    @Override
    protected void onPostExecute(RalbenixSession.ResponseType responseType) {
        super.onPostExecute(responseType);

        // With no handler set the result is dropped.
        if (sessionResponseHandler != null) {
            sessionResponseHandler.requestFinished(responseType);
        }
    }
}
