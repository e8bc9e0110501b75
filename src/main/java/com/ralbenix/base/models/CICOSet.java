package com.ralbenix.base.models;

import android.content.Context;

import com.ralbenix.base.API.CICOEventsAPI;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.checkin.CheckInSuper;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.RalbenixSession.ResponseType;
import com.ralbenix.surancore.API.RalbenixSession.SessionResponseHandler;

import java.lang.ref.WeakReference;

/**
 * An event set, or a single event, whose events load on demand and are reported to CheckInSuper.
 */
public class CICOSet implements SessionResponseHandler {
	public int id;
	public String description;		// Description of the event set
	/**
	 * When false, the events list must hold exactly one event.
	 */
	public boolean isSet;			// false is a single event and must only have one event in its list
	public boolean hasScan;			// Does system of group request a barcode scan when checking in
	public boolean hasManual;		// Does this system or group allow manual check in
	public boolean skipVisitors;	// Do we add individuals with no family or do we display generic family and have a 
									// 		visitors option displayed
	public boolean selected;		// is the item currently selected

	private WeakReference<Context> wContext;
	private RalbenixSession mSession;
	public CICOEventsAPI events;		// contains the events included in the set
	private boolean eventsLoaded;
	private boolean eventsLoading;
	
	public CICOSet(WeakReference<Context> context, RalbenixSession session){
		mSession = session;
		wContext = context;
	}
	
	/**
	 * A loaded set reports success directly, so eventListSet fires again without a new request.
	 */
	public void setEvents() {
		if (eventsLoading)
			return;
		if (events == null || !eventsLoaded)
			getEventList();
		else
			requestFinished(ResponseType.OK);
	}
	
    /**
     * Unlike the other loaders this does not wait; the result arrives through requestFinished.
     */
    public void getEventList(){
    	eventsLoaded = false;
    	eventsLoading = true;
    	events = new CICOEventsAPI(wContext, mSession, id, isSet);
    	events.sessionResponseHandler = this;

    	events.execute();
    }
    
    /**
     * Both success and error are dropped if the activity is gone or is not a CheckInSuper.
     */
    public void requestFinished(ResponseType response){
		eventsLoading = false;
		if (response == ResponseType.OK)
			eventsLoaded = true;
		Context context = wContext.get();
		if (context == null)
		    return;
		if (!(context instanceof CheckInSuper))
		    return;

		if(response == ResponseType.OK){
    		((CheckInSuper)context).eventListSet();
			return;
		}
		
		if(response == ResponseType.NOT_LOGGED_IN) {
			((BaseApplication)context.getApplicationContext()).displayError(13);		// not logged in
		} else{
			((BaseApplication)context.getApplicationContext()).displayError(14);		// failed request
		}
    }
}
