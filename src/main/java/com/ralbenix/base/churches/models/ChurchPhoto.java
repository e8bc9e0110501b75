/*
 * Saves a church's photo as a JPEG in app-private storage and reads it back. Both methods build
 * the file name from churchID and dateModified, so those must hold the same values when saving and
 * loading, and the directory returned by saving is the path loading expects.
 */
package com.ralbenix.base.churches.models;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChurchPhoto {

    public Context context;

    public Bitmap defaultPhoto;
    public Bitmap churchPhoto;
    public int churchID;
    public String dateModified;

    public ChurchPhoto(Context context) {
        this.context = context;
    }

    public String saveToInternalStorage() {
        ContextWrapper cw = new ContextWrapper(context);

        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        // e.g. churchID 12 and dateModified "x" give church12x.jpg; a new dateModified means a new
        // file name.
        String fileName = "church" + churchID + dateModified + ".jpg";
        File myPath = new File(directory, fileName);

        // Falls back to the default image when no photo was fetched.
        if (churchPhoto == null && defaultPhoto != null)
            churchPhoto = defaultPhoto;

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(myPath);
            // Quality 50 of 100 trades detail for a smaller file.
            churchPhoto.compress(Bitmap.CompressFormat.JPEG, 50, fos);

            System.out.println("Saved: " + myPath);

            Log.d("saved path", myPath.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns the directory, not the file path.
        return directory.getAbsolutePath();
    }

    public Bitmap loadImageFromStorage(String path) {
        try {
            File f = new File(path, "church" + churchID + dateModified + ".jpg");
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

        // Null when the file is missing or reading fails.
        return null;
    }
}
