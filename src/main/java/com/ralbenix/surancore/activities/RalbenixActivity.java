/*
 * Base activity that registers itself as the application's running context, keeps a default person
 * silhouette bitmap and receives session results. onResume calls screenVisible, which calls the
 * subclass hook init only when the application's wasInBackground flag is false. onStart clears
 * that flag, so a resume that follows onStart always reaches init. Failed session responses are
 * turned into application error codes through displayProvisionError.
 */
package com.ralbenix.surancore.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.RalbenixSession.ResponseType;
import com.ralbenix.surancore.API.RalbenixSession.SessionResponseHandler;
import com.ralbenix.surancore.R;
import com.ralbenix.surancore.RalbenixApplication;

public class RalbenixActivity extends AppCompatActivity implements SessionResponseHandler {
	public Context activityContext;
	public Bitmap defaultIndividualImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((RalbenixApplication)getApplication()).runningContext = this;

		super.onCreate(savedInstanceState);
		// Decoded at creation with a 100x100 target; getSilhouette replaces it when a noticeably
		// taller image is requested.
		defaultIndividualImage = decodeSampledBitmapFromResource(getResources(), R.drawable.personsilhouette, 100, 100);
	}
	protected void onStart() {
		super.onStart();


		if (((RalbenixApplication)getApplication()).isWasInBackground())
		{
			((RalbenixApplication)getApplication()).setWasInBackground(false);
		}
	}
	@Override
	protected void onResume() {
		((RalbenixApplication)getApplication()).runningContext = this;
		super.onResume();


		// runningContext is set again here so that it points at whichever activity came to the
		// foreground last.
		screenVisible();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Home/up behaves like back, and true is returned for every item, even ones not
			// handled here.
			onBackPressed();

		}
		return true;
	}
	public void screenVisible()
	{
		if (!((RalbenixApplication)getApplication()).isWasInBackground())
			init();
	}
	public void init()
	{

	}
	public Bitmap getSilhouette(int height, int width)
	{
		// The bitmap is decoded again only when the request is more than 10 px taller than the
		// cached one. For example, with a cached height of 100, a request for 105 keeps it and a
		// request for 120 decodes again. The field never shrinks, so later calls get the larger
		// bitmap.
		if (defaultIndividualImage.getHeight() + 10 < height)
			defaultIndividualImage = decodeSampledBitmapFromResource(getResources(),R.drawable.personsilhouette ,  width, height);

		return defaultIndividualImage;
	}
	public Bitmap decodeSampledBitmapFromResource(Resources res, int resID,int reqWidth, int reqHeight)
	{
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight without allocating
        // pixels. The second pass decodes the image using the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resID, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resID, options);
	}
	private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A zero requested size skips the division and keeps the sample size at 1.
        if (reqWidth != 0 && reqHeight != 0) {
            if (height > reqHeight || width > reqWidth) {

                // Calculate ratios of height and width to requested height and
                // width
                final int heightRatio = Math.round((float) height
                        / (float) reqHeight);
                final int widthRatio = Math.round((float) width
                        / (float) reqWidth);

                // Choose the smallest ratio as inSampleSize value, this will
                // guarantee
                // a final image with both dimensions larger than or equal to the
                // requested height and width.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
        }
        // Example: an image 400 tall and 300 wide, requested at 100x100, gives ratios 4 and 3, so
        // 3 is returned. Images already within both bounds return 1.
        return inSampleSize;
	}
	@Override
	public void requestFinished(ResponseType result) {

		
		// An OK result stops here, and every other result goes on to displayProvisionError.
		if (result == ResponseType.OK) return;
		
		displayProvisionError(result);

	}
	
	public RalbenixSession getSession() {
		return ((RalbenixApplication)getApplication()).session;
	}

	public void displayProvisionError(RalbenixSession.ResponseType responseType)
	{
		// Only NOT_LOGGED_IN and UNKNOWN_ERROR are handled, as codes 13 and 14.
		// ErrorActivity.errorMessage words these as an invalid provision or pin and as the app
		// stopping. Other response types produce nothing here.
		if (responseType == ResponseType.NOT_LOGGED_IN)
			((RalbenixApplication)getApplication()).displayError(13);
		else if (responseType == ResponseType.UNKNOWN_ERROR)
			((RalbenixApplication)getApplication()).displayError(14);
	}
}
