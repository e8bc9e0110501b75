/*
 * Starts the gallery-pick or camera-capture activity and later turns the resulting image into a
 * scaled, upright Bitmap. For a capture, createImageFile makes a temporary JPEG and stores its
 * content URI in currentPhotoPath; the camera writes to that URI through EXTRA_OUTPUT.
 * asyncGetScaledImageFromIntent then decodes the given URI, or currentPhotoPath when the URI is
 * null, in an ImageGetter background task. That task samples the image down towards a target
 * height and rotates it by the EXIF orientation. The Bitmap reaches the ImageLoadedHandler in
 * onPostExecute on the main thread, and it is null when loading failed.
 */
package com.ralbenix.base.models;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.ralbenix.base.receipts.Exception.CameraFailedError;
import com.ralbenix.base.receipts.Exception.CameraPermissionsDeniedException;
import com.ralbenix.base.receipts.Exception.NoCameraActivityException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraIntentModel {

    /**
     * Distinct request codes let the calling activity's onActivityResult tell a capture from a
     * pick.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final int REQUEST_PICK_PHOTO = 2;

    /**
     * Set by createImageFile and read when asyncGetScaledImageFromIntent gets a null URI, so a
     * capture must be scaled by the same instance that launched it.
     */
    public Uri currentPhotoPath;

    public void dispatchPickPhotoIntent(Activity activity) {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK , MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(pickPhoto , REQUEST_PICK_PHOTO);
    }

    public void dispatchTakePhotoIntent(AppCompatActivity activity) throws CameraPermissionsDeniedException, NoCameraActivityException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Checked before any file is created, so a denied permission leaves no temporary file
        // behind.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
            throw new CameraPermissionsDeniedException();

        File photoFile;
        try {
            photoFile = createImageFile(activity);
        } catch (IOException ex) {
            ex.printStackTrace();

            Log.d("receipts", "There might be a bad file name");
            // A failed file creation returns without launching the camera or throwing, so the
            // caller gets no activity result at all.
            return;
        }
            // Continue only if the File was successfully created
        Uri photoURI = FileProvider.getUriForFile(activity, "BaseApplication.com.ralbenix.base.provider", photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        try
        {
            activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
        catch (ActivityNotFoundException anfe)
        {
            throw new NoCameraActivityException();
        }
    }

    private File createImageFile(Context activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts random characters between the prefix and ".jpg", so two captures
        // in the same second still get separate files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = FileProvider.getUriForFile(activity, "BaseApplication.com.ralbenix.base.provider", image);
        return image;
    }

    public void asyncGetScaledImageFromIntent(Context context, Uri uri, int height, ImageLoadedHandler imageHandler) throws CameraFailedError {
        Uri photoPathToScale = uri == null ? currentPhotoPath : uri;
        // A zero target would keep halfHeight / inSampleSize >= 0 true in calculateInSampleSize,
        // so that loop would not end normally.
        if (height == 0)
            throw new CameraFailedError("Cannot scale image to 0 height");
        new CameraIntentModel.ImageGetter(context.getContentResolver(), imageHandler, height).execute(photoPathToScale);
    }

    public interface ImageLoadedHandler
    {
        void imageLoaded(Bitmap bitmap);
    }

    /**
     * Static, so the running task holds no reference to the CameraIntentModel, only to the
     * resolver, the handler and the target height.
     */
    private static class ImageGetter extends AsyncTask<Uri,Void,Bitmap> {
        ImageLoadedHandler mHandler;
        int mTargetHeight;
        ContentResolver contentResolver;
        /**
         * Set when decoding fails; the handler still receives only the null Bitmap.
         */
        CameraFailedError error = null;

        public ImageGetter(ContentResolver contentResolver, ImageLoadedHandler handler, int height) {
            mHandler = handler;
            mTargetHeight = height;
            this.contentResolver = contentResolver;
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            return getScaledImageFromIntent(params[0], mTargetHeight);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            mHandler.imageLoaded(bitmap);
        }

        public Bitmap getScaledImageFromIntent(Uri currentPhotoPath, int targetHeight) {

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();

            // Get the dimensions of the bitmap
            bmOptions.inJustDecodeBounds = true;


            try {
                // With inJustDecodeBounds set, this pass fills outWidth and outHeight without
                // allocating pixels.
                try (InputStream in0 = contentResolver.openInputStream(currentPhotoPath)) {
                    BitmapFactory.decodeStream(in0, null, bmOptions);
                }

                // the bounds decode consumed in0, so the EXIF data is read from a fresh stream
                float angle;
                try (InputStream exifIn = contentResolver.openInputStream(currentPhotoPath)) {
                    angle = angleToRotateBitmap(exifIn, bmOptions);
                }
                // Uses the height after any EXIF swap. For example, a stored 4000x3000 image
                // tagged ROTATE_90 has outHeight 4000; with a target of 1000 the sample size
                // becomes 4, the decode is 1000x750, and rotation gives 750x1000.
                int sampleSize = calculateInSampleSize(bmOptions.outHeight, targetHeight);

                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = sampleSize;

                Bitmap bitmap;
                try (InputStream in = contentResolver.openInputStream(currentPhotoPath)) {
                    bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
                }

                if (bitmap == null) {
                    error = new CameraFailedError("file not found: " + currentPhotoPath);
                    return null;
                }

                return rotateImage(bitmap, angle);

            } catch (IOException e) {
                error = new CameraFailedError(e.getMessage());
                return null;
            }
        }

        /**
         * Returns a power of two, doubling while half the photo height divided by it stays at or
         * above the target. For example, photo 3000 and target 1000 give halfHeight 1500: 1500/1
         * >= 1000 doubles to 2, then 1500/2 = 750 stops, giving 2 and a 1500-pixel decode. A
         * target at or above the photo height gives 1, so images are never scaled up.
         */
        private static int calculateInSampleSize(int photoHeight,
                                                 int targetHeight) {

            int inSampleSize = 1;

            if (targetHeight >= photoHeight) {
                return inSampleSize;
            }

            int halfHeight = photoHeight / 2;

            while ((halfHeight / inSampleSize) >= targetHeight) {
                inSampleSize *= 2;
            }

            return inSampleSize;
        }


        /********************************/
        /** This section is for rotating the photo **/

        // getting rotation value of the photo
        private float angleToRotateBitmap(InputStream currentPhotoPath, BitmapFactory.Options bmOptions) {
            ExifInterface ei = null;
            try
            {
                ei = new ExifInterface(currentPhotoPath);
            } catch (IOException ex)
            {
                ex.printStackTrace();
                return 0;
            }
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    if (bmOptions != null) {
                        int width0 = bmOptions.outWidth;
                        bmOptions.outWidth = bmOptions.outHeight;
                        bmOptions.outHeight = width0;
                    }
                    return 90f;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180f;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    if (bmOptions != null) {
                        int width = bmOptions.outWidth;
                        bmOptions.outWidth = bmOptions.outHeight;
                        bmOptions.outHeight = width;
                    }
                    return 270f;
                default:
                    return 0f;
            }
        }

        // rotating a bitmap
        public static Bitmap rotateImage(Bitmap source, float angle) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
    }
}
