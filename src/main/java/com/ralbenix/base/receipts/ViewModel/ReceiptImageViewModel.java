/*
 * Holds the camera intent model and the receipt's list of bitmaps; reading and deleting images
 * both go through getReceiptImages, so the list exists before any use.
 */
package com.ralbenix.base.receipts.ViewModel;

import android.graphics.Bitmap;

import androidx.lifecycle.ViewModel;

import com.ralbenix.base.models.CameraIntentModel;
import com.ralbenix.base.models.LiveList;

import java.util.ArrayList;

public class ReceiptImageViewModel extends ViewModel {

    private CameraIntentModel cameraIntentModel;

    // The list of receipt images, created on first access.
    private LiveList<Bitmap> receiptImages;

    /**
     * The camera model is built once and kept for the life of the view model.
     */
    public ReceiptImageViewModel(){
        cameraIntentModel = new CameraIntentModel();
    }

    public CameraIntentModel getCameraIntentModel() {
        return cameraIntentModel;
    }

    /**
     * Created on first call so callers never get null; later calls return the same list.
     */
    public LiveList<Bitmap> getReceiptImages() {
        if (receiptImages != null) return receiptImages;
        receiptImages = new LiveList<>();
        return receiptImages;
    }

    public ArrayList<Bitmap> getReceiptBitmaps() {
        return getReceiptImages().getList();
    }

    public void deleteReceiptImageAtPosition(int position){
        getReceiptImages().removeItem(position);
    }
}
