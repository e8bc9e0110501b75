/*
 * Confirmation screen shown after a check-in, listing each individual from the activity's
 * checkInList in a grid with their image, name, selected group and badge flag. The badge message
 * and printer image appear only when at least one individual needs a badge. On the tablet activity
 * it also starts a five-second countdown whose end calls the activity's timerFinished.
 */
package com.ralbenix.base.checkin.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralbenix.base.R;
import com.ralbenix.base.checkin.CheckInSuper;
import com.ralbenix.base.checkin.CheckInTablet;
import com.ralbenix.base.models.CICOConfirmGridAdapter;
import com.ralbenix.base.models.CICOConfirmProfile;
import com.ralbenix.base.models.CheckInIndividual;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;

public class CheckInConfirmationFragment extends Fragment {

    GridView confirmGrid;
    CICOConfirmGridAdapter gridAdapter;
    ArrayList<CICOConfirmProfile> gridArray = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkin_confirmation, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("New Check In");
        confirmGrid = view.findViewById(R.id.gvCheckIn);

        gridArray = new ArrayList<>();
        CheckInIndividual tempCheck;
        CICOConfirmProfile temp;
        // Starts invisible and flips to visible at the first individual needing a badge, never
        // back; for example three individuals where only the second needs a badge leave both views
        // visible.
        int confirmProfileVisibility = View.INVISIBLE;
        for (int i = 0; i < ((CheckInSuper)getActivity()).checkInList.size(); i++) {
            tempCheck = ((CheckInSuper)getActivity()).checkInList.get(i);
            if(confirmProfileVisibility == View.INVISIBLE && tempCheck.needsBadge){
                confirmProfileVisibility = View.VISIBLE;
            }
            Log.d("needsBadge?",tempCheck.needsBadge ? "Yes" : "No");
            temp = new CICOConfirmProfile(tempCheck.profileImage, tempCheck.name, tempCheck.selectedGroup, tempCheck.needsBadge);
            gridArray.add(temp);
        }
        TextView badgeMessage = view.findViewById(R.id.tvBadgeMessage);
        ImageView printerImage = view.findViewById(R.id.imageBadge);
        badgeMessage.setVisibility(confirmProfileVisibility);
        printerImage.setVisibility(confirmProfileVisibility);

        // Compares exact classes, so the countdown starts only on CheckInTablet itself, not on a
        // subclass or the phone activity.
        if(getActivity().getClass()== CheckInTablet.class) {
            ((CheckInSuper) getActivity()).myTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // getActivity returns null once the fragment is detached, so this guard stops
                    // a timer that outlives the fragment from dereferencing null.
                    if((CheckInSuper)getActivity()!=null){
                        ((CheckInSuper)getActivity()).timerFinished();
                    }
                }
            }.start();
        }

        gridAdapter = new CICOConfirmGridAdapter(getActivity(), R.layout.grid_checkin_confirm, gridArray);

        confirmGrid.setAdapter(gridAdapter);

        gridAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // fragmentSetup has no body, so this call currently has no effect even when connection
        // info exists.
        if(((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null){
            fragmentSetup();
        }
    }

    public void fragmentSetup(){

    }
}
