package com.ralbenix.base.models;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralbenix.base.API.PhotoAPI;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.checkin.CheckInSuper;
import com.ralbenix.base.individuals.IndvPhotoInfo;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.RalbenixSession.ResponseType;
import com.ralbenix.surancore.API.RalbenixSession.SessionResponseHandler;
import com.ralbenix.surancore.RalbenixApplication;
import com.ralbenix.surancore.activities.RalbenixActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutionException;

	/**
	 * One person in check-in. Tracks check-in state and photo, and reports to CheckInSuper.
	 */
	public class CICOIndividual implements SessionResponseHandler{
		public int ID;                  // id for the indvIndividual at the API
		public int fmAddress_ID;		// Some individuals on their own have a family ID assiciated with them
		public String name;				// Name of the indvIndividual
		public boolean isVisitor, isCheckedIn, isPending;
		public int preferredClassCode;
		/**
		 * The classes, names and events lists are read as parallel lists by getCheckInStatus.
		 */
		public List<Integer> checkedInClasses = new ArrayList<Integer>();
		public List<String> checkedInClassesNames = new ArrayList<String>();    // descriptions of the checked in classes
		public List<Integer> checkedInEvents = new ArrayList<Integer>();    // this is the event id, and own line for each event they are checked into
		/**
		 * Keyed and valued by Integer; a Hashtable rejects null keys and values.
		 */
		public Dictionary<Integer, Integer> preferredClasses = new Hashtable<Integer, Integer>();

		public String eventList;    		// list of string event IDs to gather information from
		public String dateModified;			// modified date of their file, useful in keeping things up to date
		public String checkedInClassDescription;// the description for the class that they are checked in to
		public String familyStatus;			// The family type of the individual
		public PhotoAPI photo;				// the photo for displaying with their name
		public boolean selected;			// Selected flag for color controlling

		private boolean gettingPhoto = false;

		WeakReference<Context> wContext;
		RalbenixSession ralbenixSession;


		/**
		 * - parameterized constructor
		 * @param context - calling activity
		 * @param session - with API
		 */
		public CICOIndividual (WeakReference<Context> context, RalbenixSession session) {
			wContext = context;
			ralbenixSession = session;
		}


		/**
		 * Derived only from checkedInEvents. With exactly one event, checkedInClassesNames must
		 * have an entry at index 0, or get throws.
		 */
		public void getCheckInStatus() {
			if (checkedInEvents.size() > 0) {
				if (checkedInEvents.size() > 1) {
					// Several events collapse to one fixed description.
					checkedInClassDescription = "Checked into multiple classes";
				} else {
					checkedInClassDescription = checkedInClassesNames.get(0);
				}
				isCheckedIn = true;
			} else
			{
				isCheckedIn = false;
				checkedInClassDescription = "N/A";
			}
		}

		/**
		 * Recomputes status before notifying, so the activity reads current fields.
		 */
		private void fillWithResults() {
			getCheckInStatus();
			Context context = wContext.get();
			if (context == null)
				return;
			if (!(context instanceof CheckInSuper))
				return;

			((CheckInSuper)context).loadCheckInStatus();
		}
		/**
		 * Visitors return at once and never get a photo or a loadCheckInStatus callback.
		 */
		public void getPhoto() {
			if (isVisitor)
				return;     // visitors don't have photos
			else {
				Photo theImage = new Photo();
				theImage.indvID = ID;							// populate the photo object
				theImage.dateModified = dateModified;

				Context context = wContext.get();
				if (context == null)
					return;

				// Tries the locally saved image for this ID and date first.
				Bitmap image = theImage.loadImageFromStorage(((RalbenixApplication)context.getApplicationContext()).getImageDir());
				IndvPhotoInfo photoInfo = new IndvPhotoInfo(ID, dateModified);
				ArrayList<IndvPhotoInfo> photoList = new ArrayList<IndvPhotoInfo>();
				photoList.add(photoInfo);
				// photo is assigned in both branches, so callers can read photo.indvPhotos once it
				// returns.
				photo = new PhotoAPI(ralbenixSession, photoList);

				// Cached path: no request is made and the activity is notified right away.
				if (image != null) {
					theImage.indvPhoto = image;
					photo.indvPhotos.add(theImage);
					fillWithResults();
				} else {
					photo = new PhotoAPI(ralbenixSession, photoList);
					photo.responseHandler = this;
					// Set before the request so requestFinished treats the response as the photo
					// reply.
					gettingPhoto = true;

					try {
						photo.execute(new Void[0]).get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Nothing happens, not even an error message, if the activity is gone.
		 */
		public void requestFinished(ResponseType response){
			Context context = wContext.get();
			if (context == null)
			    return;

			if(response == ResponseType.OK) {
				if (gettingPhoto) {
					gettingPhoto = false;
					// With no photo returned, the activity's default image is added so the list
					// always has one entry. The context must be a RalbenixActivity.
					if (photo.indvPhotos.size() == 0) {
						Photo theImage = new Photo();
						theImage.indvPhoto = ((RalbenixActivity)context).defaultIndividualImage;
						photo.indvPhotos.add(theImage);
					}
					fillWithResults();
					return;
				}

				// Non-photo replies skip getCheckInStatus and go straight to the activity.
				if (!(context instanceof CheckInSuper))
				    return;

				((CheckInSuper)context).loadCheckInStatus();
				return;
			}

			if(response == ResponseType.NOT_LOGGED_IN){
				((BaseApplication)context.getApplicationContext()).displayError(13);		// not logged in
			} else{
				((BaseApplication)context.getApplicationContext()).displayError(14);		// failed request
			}
		}


	}
