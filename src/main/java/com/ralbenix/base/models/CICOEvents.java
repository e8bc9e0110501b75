package com.ralbenix.base.models;

import android.content.Context;

import com.ralbenix.base.API.CICOGroupsAPI;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.checkin.CheckInSuper;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.RalbenixSession.ResponseType;
import com.ralbenix.surancore.API.RalbenixSession.SessionResponseHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

/**
 * One event. Loads its groups on demand and reports back to the owning CheckInSuper activity.
 */
public class CICOEvents implements SessionResponseHandler {
	public int id;					// Unique ID number for the event
	public String description;		// Name of the event
	public boolean selected;		// Selected flag for color controlling
	public boolean requireBadge;
	public boolean skipPreSelect;
	public boolean alreadyCheckedIn; //has an individual in set already checked into this event?
	
	public String checkedInClass;	// class that this individual is checked into
	public String groupList;		// list of group IDs that belong to this event
	public CICOGroupsAPI groups;			// Groups API for this event
	public boolean groupLoaded;		// has the group API already been loaded
	public int groupType;

	WeakReference<Context> wContext;
	public RalbenixSession mSession;
	
	/**
	 * These flags pick which callback requestFinished fires once the groups request completes.
	 */
	private boolean gettingInit = false;
	private boolean findingGroups = false;
	
	/**
	 * parameterized constructor
	 * @param context - calling activity
	 * @param session - with API
	 */
	public CICOEvents (WeakReference<Context> context, RalbenixSession session) {
		wContext = context;
		groups = null;
		mSession = session;
	}
	
	
	/**
	 * The flag is set before the request so the completion path ends in finishedInit.
	 */
	public void initGroups() {
		if (groups == null) {
			gettingInit = true;
			getGroupsList();
		} else {
			finishedLoadingGroups();
		}
	}
	
	/**
	 * No flag is set here, so a successful load ends in loadedGroupList.
	 */
	public void setGroups() {
		if (groups == null) {
			getGroupsList();
		} else {
			loadedGroupList();
		}
	}
	
	public void findGroups(){
		// Once groupLoaded is true, foundGroups is reported even if groups is still null.
		if (groups == null && groupLoaded == false) {
			findingGroups = true;
			getGroupsList();
		} else {
			foundGroups();
		}
	}
	/**
	 * Does nothing if the activity is gone or is not a CheckInSuper.
	 */
	public void loadedGroupList() {
		Context context = wContext.get();
		if (context == null)
		    return;
		if (!(context instanceof CheckInSuper))
		    return;

		((CheckInSuper)context).loadedGroupList();
	}
	
	public void foundGroups() {
		// Cleared first, so later responses stop routing here even if the activity is gone.
		findingGroups = false;
		Context context = wContext.get();
		if (context == null)
		    return;
		if (!(context instanceof CheckInSuper))
		    return;

		((CheckInSuper)context).foundGroups();
	}
	
	public void finishedLoadingGroups() {
		// Cleared first for the same reason as findingGroups.
		gettingInit = false;
		Context context = wContext.get();
		if (context == null)
		    return;
		if (!(context instanceof CheckInSuper))
		    return;

		((CheckInSuper)context).finishedInit();
	}
	
    /**
     * Replaces groups on every call; the caller waits on get() for the request to finish.
     */
    private void getGroupsList(){
		groups = new CICOGroupsAPI(mSession, groupList, groupType);
    	groups.sessionResponseHandler = this;

    	try {
			// Interrupted or failed waits are only printed, and groups keeps the new object.
			groups.execute(new Void[0]).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * On OK, init takes priority over find, and plain loads come last.
     */
    public void requestFinished(ResponseType response){
    	if(response == ResponseType.OK){
    		if (gettingInit) {
    			finishedLoadingGroups();
    		} else if (findingGroups) {
    			foundGroups();
    		} else {
    			loadedGroupList();
    		}
    	}
    	else{
			// Errors are shown only while a CheckInSuper activity is still alive.
			Context context = wContext.get();
			if (context == null)
			    return;
			if (!(context instanceof CheckInSuper))
			    return;

			if(response == ResponseType.NOT_LOGGED_IN) {
				((BaseApplication)context.getApplicationContext()).displayError(13);		// not logged in
			}
			else{
				((BaseApplication)context.getApplicationContext()).displayError(14);		// failed request
			}
    	}
    }
    

}
