/*
 * Turns a scanned check-in barcode into a lookup of the matching family or individual, and loads
 * the first result into the host activity. getScanResult checks the barcode and records its kind
 * and ID. getFamily then runs a CICOFamilyAPI request, with this fragment as its response handler.
 * An OK response leads to loadFamilies, which either reports that nothing is left to check in or
 * selects the first family for the selected event set. The request object, the selected family and
 * the pending list live on the CheckInSuper activity, so other screens read the same state.
 */
package com.ralbenix.base.checkin.fragments;

import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.ralbenix.base.API.CICOFamilyAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.checkin.CheckInSuper;
import com.ralbenix.base.zbar.CameraScannerFragment;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.lang.ref.WeakReference;

public class CheckInScannerFragment extends CameraScannerFragment implements RalbenixSession.SessionResponseHandler {
    /**
     * Lookup field name chosen from the barcode type and passed to CICOFamilyAPI; isFamily is true
     * only for address barcodes.
     */
    String type = "";
    boolean isFamily;
    public boolean flippingCamera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void manualClick() {
        // The camera is released before the activity moves to the manual family screen.
        releaseCamera();
        ((CheckInSuper)getActivity()).goToFamily();
    }

    /**
     * The request is stored on the activity so loadFamilies can read its families, and its handler
     * is set before execute so the result comes back through requestFinished.
     */
    void getFamily(){
        ((CheckInSuper)getActivity()).familyInfo = new CICOFamilyAPI(new WeakReference<>(getContext()),((RalbenixApplication)getActivity().getApplication()).session,scannedID,getCICOEventIDS(),type,isFamily,"",false,false,true);
        ((CheckInSuper)getActivity()).familyInfo.sessionResponseHandler = this;
        ((CheckInSuper)getActivity()).familyInfo.execute();
    }

    // Comma-separated ids of the selected set's events, or null when the set has no events
    private String getCICOEventIDS(){
        String eventIDs="";
        if(((CheckInSuper)getActivity()).selectedSet.events != null){
            for(int i=0;i<((CheckInSuper)getActivity()).selectedSet.events.eventNames.size();i++){
                eventIDs += ((CheckInSuper)getActivity()).selectedSet.events.eventNames.get(i).id+",";
            }
            // The trailing comma is cut off here, and an empty name list returns "". For
            // example, ids 4 and 9 build "4,9," and return "4,9".
            return eventIDs.isEmpty() ? eventIDs : eventIDs.substring(0,eventIDs.length() -1);
        }
        else return null;

    }

    public void loadFamilies(){
        // Nothing happens if no request has been stored on the activity.
        if(((CheckInSuper)getActivity()).familyInfo != null){
            // With no families, the scan is shown as failed with a red mark and the bad sound,
            // previewing stops, and the match timer starts.
            if(((CheckInSuper)getActivity()).familyInfo.families.size() == 0){
                resultImage.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.redmark));
                resultLabel.setText("All Check-Ins complete for this barcode");
                resultLabel.setVisibility(View.VISIBLE);
                resultImage.setVisibility(View.VISIBLE);
                previewing = false;
                // The previous player is released before a new one is created, so at most one
                // sound player is held.
                if (buttonSound != null) buttonSound.release();
                buttonSound = MediaPlayer.create(getActivity(), R.raw.bad);
                buttonSound.start();
                startMatchTimer();
            }
            else{
                // With results, only the first family is selected and the pending list is emptied
                // before its members are loaded.
                if (buttonSound != null) buttonSound.release();
                buttonSound = MediaPlayer.create(getActivity(), R.raw.good);
                buttonSound.start();
                ((CheckInSuper)getActivity()).selectedFamily = ((CheckInSuper)getActivity()).familyInfo.families.get(0);
                ((CheckInSuper)getActivity()).familyPendingList.clear();

                // Address results load every individual in the family, individual results load
                // just one; both get the event ids, which may be null.
                if(((CheckInSuper)getActivity()).selectedFamily.isFamily){
                    ((CheckInSuper)getActivity()).selectedFamily.setIndividuals(getCICOEventIDS());
                }
                else {
                    ((CheckInSuper)getActivity()).selectedFamily.setIndividual(getCICOEventIDS());
                }
                firstCode = null;
            }

        }
    }

    /**
     * Only types "00" and "01" are accepted. An ID that does not parse as an int, or is zero, is
     * rejected like an unknown type.
     */
    @Override
    public void getScanResult(String type,String ID){
        if(type.equals("00") || type.equals("01")) {
            if(!isNonZeroNumber(ID)){
                badScanResult("Not an Individual or Address Barcode");
            }
            else{
                // Previewing is switched off before the lookup starts.
                previewing = false;
                if (type.equals("01")){
                    this.type =  "fmAddress.id";
                }
                else this.type = "fmIndividual.id";

                isFamily = this.type.equals("fmAddress.id");
                // Leading zeros are dropped, e.g. "000457" becomes "457".
                scannedID = ID.replaceFirst("^0+", "");
                ((CheckInSuper)getActivity()).usingScanner = true;
                getFamily();
            }
        }
        else badScanResult("Not an Individual or Address Barcode");
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType response) {
        // An OK response loads families, a not-logged-in response shows error 13, and any other
        // response shows error 14.
        if(response == RalbenixSession.ResponseType.OK) {
            loadFamilies();
        }
        else if(response == RalbenixSession.ResponseType.NOT_LOGGED_IN){
            ((RalbenixApplication)requireActivity().getApplication()).displayError(13);
        }
        else ((RalbenixApplication)requireActivity().getApplication()).displayError(14);
    }
}
