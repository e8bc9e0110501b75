package com.ralbenix.base.models;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One individual's picture, cached as a JPEG in the app's private "imageDir" directory (the
 * directory RalbenixApplication.getImageDir() names).
 */
public class Photo {

    public Bitmap indvPhoto;
    public int indvID;
    public String dateModified;

    public Photo() {
    }

    public String saveToInternalStorage(Context context) {
        ContextWrapper cw = new ContextWrapper(context);

        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        // Example: id 12 and date D give "indv12D.jpg". A new dateModified names a new file, so
        // lookups never return the older picture.
        File myPath = new File(directory, "indv" + indvID + dateModified + ".jpg");

        // Nothing to write without a bitmap.
        if (indvPhoto == null)
            return directory.getAbsolutePath();

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(myPath);
            // JPEG quality 50 on the 0 to 100 scale.
            indvPhoto.compress(Bitmap.CompressFormat.JPEG, 50, fos);

            Log.d("saved path", myPath.toString());

            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the directory, not the file. loadImageFromStorage rebuilds the file name from
        // indvID and dateModified.
        return directory.getAbsolutePath();
    }

    public Bitmap loadImageFromStorage(String path) {
        try {
            // Needs the same indvID and dateModified used when saving; returns null when no such
            // file exists.
            File f = new File(path, "indv" + indvID + dateModified + ".jpg");
            if (f.exists()) {
                FileInputStream in = new FileInputStream(f);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
