/*
 * Shows the check-in launcher screen, whose single button asks the host CheckInSuper to go to the
 * family search through goToFamily. On each resume it records "CILAUNCHER" as the activity's
 * current layout.
 */
package com.ralbenix.base.checkin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ralbenix.base.R;
import com.ralbenix.base.checkin.CheckInSuper;

public class CheckInLauncherFragment extends Fragment {

	Button Button_Go;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_checkin_launcher,
				container, false);
		Button_Go = (Button) view.findViewById(R.id.button);
		Button_Go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckInSuper) getActivity()).goToFamily();
			}
		});

		return view;
	}

	public void onResume() {
		((CheckInSuper) getActivity()).layout = "CILAUNCHER";
		super.onResume();
	}
}
