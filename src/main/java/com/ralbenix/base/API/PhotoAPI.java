/*
 * Downloads profile pictures for a list of individuals on a background thread and collects the
 * decoded bitmaps in indvPhotos. doInBackground requests each picture in turn through the session
 * and decodes successful responses at reduced size. onPostExecute reports one overall result to
 * responseHandler, which must be set before the task runs.
 */
package com.ralbenix.base.API;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ralbenix.base.individuals.IndvPhotoInfo;
import com.ralbenix.base.models.Photo;
import com.ralbenix.surancore.API.RalbenixSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoAPI extends AsyncTask<Void,Void, RalbenixSession.ResponseType> {
    /**
     * Starts as OK and is overwritten by each failed request, so the final result reflects the
     * last failure.
     */
    RalbenixSession.ResponseType responseType = RalbenixSession.ResponseType.OK;

    public RalbenixSession.SessionResponseHandler responseHandler = null;

    public List<Photo> indvPhotos = new ArrayList<>();

    RalbenixSession ralbenixSession;
    private ArrayList<IndvPhotoInfo> idsAndUrls;

    public PhotoAPI(RalbenixSession session, ArrayList<IndvPhotoInfo> userIdsAndUrls) {
        ralbenixSession = session;
        idsAndUrls = userIdsAndUrls;
    }

    @Override
    protected RalbenixSession.ResponseType doInBackground(Void... params) {

        for (int i = 0; i < idsAndUrls.size(); i++) {
            Photo newPhoto = new Photo();
            IndvPhotoInfo photoIdAndUrl = idsAndUrls.get(i);

            newPhoto.indvID = photoIdAndUrl.id;
            newPhoto.dateModified = photoIdAndUrl.dateModified;

            // The URL is built straight from the session host, not through the RalbenixAPI
            // endpoint field.
            String requestUri = "https://" + ralbenixSession.host + "/api/v2/individuals/" + photoIdAndUrl.id + "/picture";

            RalbenixSession.StreamResponse photoResponse = ralbenixSession.streamFromRequest(requestUri, null, "GET");

            // A non-200 reply records its response type, and the loop carries on with the next
            // individual.
            if (photoResponse.responseCode != 200) {
                responseType = photoResponse.responseType;
            } else {
                /* Create bitmap from response */
                if (photoResponse.inputStream != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each dimension, so an 800x600 picture decodes as
                    // 400x300 and uses a quarter of the memory.
                    options.inSampleSize = 2;
                    newPhoto.indvPhoto = BitmapFactory.decodeStream(photoResponse.inputStream, null, options);

                    try {
                        photoResponse.inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else { // Handles case where the photo doesn't exist
                    newPhoto.indvPhoto = null;
                }


                /* Add this photo to the list only if it could be decoded. */
                if (newPhoto.indvPhoto != null)
                    indvPhotos.add(newPhoto);
            }
        }

        return(responseType);
    }

    @Override
    protected void onPostExecute(RalbenixSession.ResponseType responseType) {
        super.onPostExecute(responseType);

        // Runs on the main thread after doInBackground; without a handler, the result is simply
        // dropped.
        if (responseHandler != null)
            responseHandler.requestFinished(responseType);
    }
}
