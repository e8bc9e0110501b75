/*
 * Stands for a family or a lone individual during check-in and loads its members on demand.
 * setIndividuals looks members up by addressID and setIndividual by id. Either one creates a
 * CICOIndividualsAPI with this object as its response handler and waits for it. When the request
 * succeeds with at least one name, the holding CheckInSuper activity, if still alive, is notified
 * through familyListSet.
 */
package com.ralbenix.base.models;

import android.content.Context;

import com.ralbenix.base.API.CICOIndividualsAPI;
import com.ralbenix.base.checkin.CheckInSuper;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.RalbenixSession.ResponseType;
import com.ralbenix.surancore.API.RalbenixSession.SessionResponseHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public class CICOFamily implements SessionResponseHandler {
	public int addressID;			// address ID of the family
	public String id;
	public String familyName;		// family name
	public String name;				// display name
	public String phoneNumber;

	public boolean selected;		// is this currently selected
	public boolean isFamily;		// is this individual part of a family (true) or on their own
	public boolean isVisitor;

	public CICOIndividualsAPI individuals;		// this families member array
	WeakReference<Context> wContext;
	RalbenixSession ralbenixSession;
	
	
	/**
	 * - paramterized constructor
	 * @param context - calling activity
	 * @param session - with API
	 */
	public CICOFamily (WeakReference<Context> context, RalbenixSession session) {
		wContext = context;
		ralbenixSession = session;
	}
	
	public void setIndividuals(String eventList) {
		// Members load only once: after individuals is assigned, later calls do nothing, even if
		// the earlier request failed.
		if (individuals == null)
			getIndividuals(eventList, Integer.toString(addressID));
	}
	
	public void setIndividual(String eventList) {
		if (individuals == null)
			getIndividuals(eventList, id);
	}
	
    private void getIndividuals(String eventList, String identifier){
		try {
			individuals = new CICOIndividualsAPI(wContext, ralbenixSession, eventList, identifier, isVisitor, isFamily);
			individuals.sessionResponseHandler = this;

			// get() blocks the calling thread until the task ends. Interruption or execution
			// failure is only printed, and individuals stays assigned.
			individuals.execute(new Void[0]).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
    }
    
    public void requestFinished(ResponseType response){
    	if(response != ResponseType.OK){
    		return;
    	}
		// An empty result stops here, so the activity is never told about a family with no
		// members.
		if (individuals.indvNames.size() == 0) {
			return;
		}
		Context context = wContext.get();
		if (context == null)
		    return;
		if (!(context instanceof CheckInSuper))
		    return;

		((CheckInSuper)context).familyListSet();
    }


}
