/*
 * Represents one valid person shown during check-out, along with the steps to obtain that person's
 * photo. getPhoto uses the activity's default image when pictureUrl is empty, a stored copy when
 * one loads, and otherwise runs a PhotosAPI request with this object as its handler. Each path
 * ends by asking the CheckOutActivity, reached through a weak context reference, to fetch the
 * valid photo. Visitors and a collected context skip all of this.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.checkout.API.PhotosAPI;
import com.ralbenix.base.checkout.CheckOutActivity;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;
import com.ralbenix.surancore.activities.RalbenixActivity;

import java.lang.ref.WeakReference;

public class COValidPersonnel implements RalbenixSession.SessionResponseHandler {


    public int ID;
    public String name;
    public String relation;
    public PhotosAPI photosAPI;
    public String pictureUrl;
    public String dateModified;
    public int fmAddress_ID;
    public boolean selected;
    public boolean isVisitor;


    private boolean gettingPhoto = false;

    private int barcode;

    private RalbenixSession session;

    private WeakReference<Context> wContext;

    public COValidPersonnel(WeakReference<Context> con, RalbenixSession session, int barcode) {
        this.wContext = con;
        this.session = session;
        this.barcode = barcode;
    }

    private void fillWithResults() {
        Context con = wContext.get();

        if (con == null)
            return;

        if (con instanceof CheckOutActivity)
        {
            ((CheckOutActivity) con).getValidPhoto();
        }
    }

    public void getPhoto() {
        if (isVisitor)
            return;
        Context con = wContext.get();

        if (con == null)
            return;

        Photo cachedPhoto = new Photo();
        cachedPhoto.indvID = ID;
        cachedPhoto.dateModified = dateModified;
        // Stays null when the app has no image directory, which sends a non-empty pictureUrl
        // straight to the request branch.
        Bitmap bitmap = null;
        if (((RalbenixApplication)con.getApplicationContext()).getImageDir() != null)
            bitmap = cachedPhoto.loadImageFromStorage(((RalbenixApplication)con.getApplicationContext()).getImageDir());

        photosAPI = new PhotosAPI(session, ID);
        // An empty pictureUrl uses the activity's default image without a request. The context
        // must be a RalbenixActivity.
        if (pictureUrl.equals("")) {
            Bitmap b = ((RalbenixActivity)con).defaultIndividualImage;
            Photo photoObj = new Photo();
            photoObj.dateModified = "";
            photoObj.indvPhoto = b;
            photosAPI.indvPhotos.add(photoObj);
            fillWithResults();
        }
        //we have a photo
        else if (bitmap != null) {
            cachedPhoto.indvPhoto = bitmap;
            photosAPI.indvPhotos.add(cachedPhoto);
            fillWithResults();
        }
        //we have no photo
        else
        {
            // The PhotosAPI created above is run directly, and this object receives its outcome in
            // requestFinished.
            photosAPI.sessionResponseHandler = this;
            gettingPhoto = true;
            photosAPI.execute();
        }
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType result) {
        // The context check comes first, so even a successful response is dropped once the
        // activity is gone.
        Context con = wContext.get();

        if (con == null)
            return;

        if (result == RalbenixSession.ResponseType.OK) {

            // Only a pending photo request triggers the activity; an OK arriving after the flag is
            // cleared does nothing.
            if (gettingPhoto) {
                gettingPhoto = false;
                fillWithResults();
            }

        } else {
            if (result == RalbenixSession.ResponseType.NOT_LOGGED_IN) {
                ((BaseApplication) con.getApplicationContext()).displayError(13);
                return;
            }
            ((BaseApplication) con.getApplicationContext()).displayError(14);
        }
    }
}
