/*
 * Loads one provision's organisation logo from the logo host, with a PNG cache on disk named after
 * the provision. doInBackground first sends a HEAD request to read Last-Modified. getCachedLogo
 * returns the cached file only when its timestamp is within three seconds of that header, and
 * otherwise deletes the file. On a miss the task GETs the image and decodes it, and cacheLogo
 * writes it and stamps the file with the GET reply's Last-Modified so the next comparison can
 * match. onPostExecute passes the bitmap, which may be null, and the session's response type to
 * loadLogoDelegate, a package-visible field that callers set.
 */
package com.ralbenix.surancore.API;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogoAPI extends AsyncTask<Void, Void, Bitmap> {
    String provision;
    RalbenixSession logoSession;
    /**
     * Held weakly so the running task does not keep the caller's Context alive; it is read again
     * after the GET because it may have been cleared in the meantime.
     */
    WeakReference<Context> wContext;

    LoadLogoDelegate loadLogoDelegate;

    public LogoAPI(String webProvision, WeakReference<Context> context) {
        this.provision = webProvision;
        wContext = context;
        // A session built with all five arguments null; here it only streams the logo URLs and
        // supplies errorResponseType.
        this.logoSession = new RalbenixSession(null, null, null, null, null);
    }

    public void cacheLogo(Context context, Bitmap bmp, String lastModifiedString) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // The file name must match the one built in getCachedLogo, or the cached logo is never
        // found.
        File mypath=new File(directory, "login_logo_" + provision + ".png");
        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stamp the written file with the server's time so getCachedLogo can compare them
        SimpleDateFormat formatter = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z", Locale.US);
        // Parses the HTTP date form, for example "Tue, 3 Jun 2008 11:05:30 GMT"; if parsing fails,
        // the file keeps its write time.
        try {
            Date lastModified = formatter.parse(lastModifiedString);
            if(lastModified != null) mypath.setLastModified(lastModified.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getCachedLogo(Context context, String lastModifiedString) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File myCachedPath=new File(directory, "login_logo_" + provision + ".png");
        SimpleDateFormat formatter = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z", Locale.US);
        try {
            Date lastModified = formatter.parse(lastModifiedString);
            if(lastModified == null) return null;
            long lastModifiedMS = lastModified.getTime();
            // The 3000 ms window tolerates a small gap between the stored time and the header
            // time. For example, a header of 12:00:00 and a file time of 12:00:02 differ by 2000
            // ms, so the file is reused. A missing file reports 0, so it is deleted and treated as
            // a miss.
            if(Math.abs(myCachedPath.lastModified() - lastModifiedMS) > 3000) { // does not match
                myCachedPath.delete();
                return null;
            }
            // A missing or unreadable file raises an IOException here, and the method returns
            // null.
            try (FileInputStream fis = new FileInputStream(myCachedPath)) {
                Bitmap image1Bitmap = BitmapFactory.decodeStream(fis);
                return image1Bitmap;
            }
        } catch (IOException | ParseException e) {
            return null;
        }
    }

    protected Bitmap doInBackground(Void... params) {
        String urlEndpoint = "https://" + ConnectionConstants.LOGO_HOST + "/images/organization_logos/" + provision + ".png";

        // HEAD fetches only the headers, so Last-Modified can be checked before the image body is
        // downloaded.
        RalbenixSession.StreamResponse headResponse = logoSession.streamFromRequest(urlEndpoint, null, "HEAD");
        if(headResponse.inputStream != null) {
            try {
                headResponse.inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A non-200 code, a non-OK type or a missing stream ends the task with null, and the cache
        // is never consulted.
        if(headResponse.responseCode != 200 || headResponse.responseType != RalbenixSession.ResponseType.OK || headResponse.inputStream == null) return null;
        // Only the first Last-Modified value is used.
        List<String> lastModified = headResponse.headerFields.get("Last-Modified");
        Context context = wContext.get();
        if(lastModified != null && context != null) {
            Bitmap cachedLogo = getCachedLogo(context, lastModified.get(0));
            if(cachedLogo != null) return cachedLogo;
        }

        RalbenixSession.StreamResponse queryResponse = logoSession.streamFromRequest(urlEndpoint, null, "GET");
        if(queryResponse == null || queryResponse.responseCode != 200 || queryResponse.responseType != RalbenixSession.ResponseType.OK) return null;
        List<String> getLastModified = queryResponse.headerFields.get("Last-Modified");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes the image at full resolution.
        options.inSampleSize = 1;
        Bitmap image = BitmapFactory.decodeStream(queryResponse.inputStream, null, options);

        context = wContext.get();
        if(image != null && context != null && getLastModified != null) {
            cacheLogo(context, image, getLastModified.get(0));
        }
        try {
            queryResponse.inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The response type comes from logoSession and is not computed in this class.
        if(loadLogoDelegate != null) loadLogoDelegate.onLoadLogo(bitmap, this.logoSession.errorResponseType);
    }

    public interface LoadLogoDelegate {
        void onLoadLogo(Bitmap logo, RalbenixSession.ResponseType responseType);
    }
}
