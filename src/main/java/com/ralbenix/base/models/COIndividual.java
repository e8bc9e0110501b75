/*
 * Holds one individual shown during check-out and fetches a photo and a valid-personnel list for
 * them. getPhoto uses the default image, a stored copy or a PhotosAPI request, and getValidList
 * runs CheckOutValidPersonnelAPI. Results go back to the CheckOutActivity reached through the weak
 * context reference. The flags gettingPhoto and gettingValid record which request is pending, so a
 * finished response triggers the matching activity callback. If the context has been collected or
 * is not a CheckOutActivity, the callbacks do nothing.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralbenix.base.API.CheckOutValidPersonnelAPI;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.checkout.API.PhotosAPI;
import com.ralbenix.base.checkout.CheckOutActivity;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;
import com.ralbenix.surancore.activities.RalbenixActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public class COIndividual implements RalbenixSession.SessionResponseHandler {



    public int ID;
    public String name;
    public CheckOutValidPersonnelAPI validPersonnel;
    public PhotosAPI photo;
    public String pictureUrl;
    public String dateModified;
    public int fmAddress_ID;
    public boolean selected;
    public int checkInEventID;
    public int masterCodeID;
    public String eventName;
    public boolean isCheckedOut;
    public boolean matchCodes;
    public boolean preAuth;
    public boolean preAuthAddress;
    public boolean manualCheckOut;
    public boolean isVisitor;

    /**
     * Set just before the photo request runs and cleared in requestFinished, so only a response to
     * an outstanding photo request calls back into the activity.
     */
    private boolean gettingPhoto = false;
    private boolean gettingValid = false;

    private int barcode;

    RalbenixSession ralbenixSession;

    /**
     * Weak so that a pending request does not keep the activity alive; every use checks it for
     * null first.
     */
    WeakReference<Context> wContext;

    public COIndividual(WeakReference<Context> con, RalbenixSession ralbenixSession, int barcode) {
        this.ralbenixSession = ralbenixSession;
        wContext = con;
        this.barcode = barcode;
    }


    private void gotIndvPhoto() {
        Context con = wContext.get();
        if (con == null)
            return;
        if (con instanceof CheckOutActivity)
        {
            ((CheckOutActivity) con).gotIndvPhoto();
        }
    }

    private void loadValidList() {
        Context con = wContext.get();
        if (con == null)
            return;
        if (con instanceof CheckOutActivity)
        {
            ((CheckOutActivity) con).loadValidList();
        }
    }

    private void loadValidGrid() {
        Context con = wContext.get();
        if (con == null)
            return;
        if (con instanceof CheckOutActivity)
        {
            ((CheckOutActivity) con).loadValidGrid();
        }
    }

    public void getPhoto() {
        // Visitors get no photo and no callback at all.
        if (isVisitor)
            return;
        Photo cachedPhoto = new Photo();
        cachedPhoto.indvID = ID;
        cachedPhoto.dateModified = dateModified;

        Context context = wContext.get();
        if (context == null)
            return;

        // A null bitmap here means no stored copy was loaded, which leads to the request branch
        // below when pictureUrl is not empty.
        Bitmap bitmap = cachedPhoto.loadImageFromStorage(((RalbenixApplication)context.getApplicationContext()).getImageDir());


        photo = new PhotosAPI(ralbenixSession, ID);
        // An empty pictureUrl means the individual has no photo, so the activity's default image
        // is used with no request. pictureUrl must not be null, and the context must be a
        // RalbenixActivity.
        if (pictureUrl.equals("")) {
            Bitmap b = ((RalbenixActivity)context).defaultIndividualImage;
            Photo photoObj = new Photo();
            photoObj.indvID = ID;
            photoObj.dateModified = "";
            photoObj.indvPhoto = b;
            photo.indvPhotos.add(photoObj);
            gotIndvPhoto();
        }
        //we have a photo
        else if (bitmap != null) {
            cachedPhoto.indvPhoto = bitmap;
            photo.indvPhotos.add(cachedPhoto);
            gotIndvPhoto();

        }
        //we have no photo
        else
        {
            photo = new PhotosAPI(ralbenixSession, ID);
            // This object becomes the handler, so requestFinished below receives the outcome and
            // calls gotIndvPhoto once the request reports OK.
            photo.sessionResponseHandler = this;
            gettingPhoto = true;
            photo.execute();
        }
    }

    /**
     * Builds the valid-personnel request for the given barcode with its own handler;
     * allIndividuals decides whether the activity is told to load the list view or the grid view.
     */
    public void getValidList(int barcode, final boolean allIndividuals) {
        validPersonnel = new CheckOutValidPersonnelAPI(wContext, ralbenixSession, barcode, allIndividuals);
        validPersonnel.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
            @Override
            public void requestFinished(RalbenixSession.ResponseType responseType) {
                if (responseType == RalbenixSession.ResponseType.OK) {

                    // This response belongs to the valid-personnel request only; a pending photo
                    // request is left to its own handler.
                    if (gettingValid) {
                        gettingValid = false;
                        if (allIndividuals)
                            loadValidList();
                        else
                            loadValidGrid();
                    }
                } else {
                    Context con = wContext.get();
                    if (con == null)
                        return;
                    if (responseType == RalbenixSession.ResponseType.NOT_LOGGED_IN) {
                        ((BaseApplication) con.getApplicationContext()).displayError(13);
                        return;
                    }
                    ((BaseApplication) con.getApplicationContext()).displayError(14);
                }
            }
        };
        // Set before execute, so the handler sees the request as pending when its response
        // arrives.
        gettingValid = true;
        try {
            // get() waits for the request's result, so this method returns only after the request
            // finishes or the wait is interrupted; either failure is only printed.
            validPersonnel.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType result) {
        if (result == RalbenixSession.ResponseType.OK) {

            if (gettingPhoto) {
                gettingPhoto = false;
                gotIndvPhoto();
            }
            else if (gettingValid)
                gettingValid = false;
        } else {
            Context con = wContext.get();
            if (con == null)
                return;
            if (result == RalbenixSession.ResponseType.NOT_LOGGED_IN) {
                ((BaseApplication) con.getApplicationContext()).displayError(13);
                return;
            }
            ((BaseApplication) con.getApplicationContext()).displayError(14);
        }
    }
}
