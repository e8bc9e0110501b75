/*
 * Camera preview page of the settings screen, built on the scanner fragment, with a button that
 * turns the stored camera rotation a quarter turn. A tap releases the camera, saves the new
 * rotation, then asks Settings to put a fresh camera fragment in the frame.
 */
package com.ralbenix.base.settings.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralbenix.base.R;
import com.ralbenix.base.settings.Settings;
import com.ralbenix.base.zbar.CameraScannerFragment;

public class SettingsCameraFragment extends CameraScannerFragment {
    Button rotateButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings_camera, container, false);
        getBaseView();

        rotateButton = view.findViewById(R.id.button_rotate);

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseCamera();
                SharedPreferences settings = getActivity().getSharedPreferences("MyProvision", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor = settings.edit();
                int rotation = settings.getInt("cameraRotation", 90);

                editor.putInt("cameraRotation", rotateRight(rotation));
                // commit writes synchronously, so the saved value is in place before the
                // replacement fragment is created.
                editor.commit();

                ((Settings)getActivity()).cameraSettings();

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume so the parent class treats the preview as not started.
        previewing = false;
        super.onResume();
    }


    @Override
    public void fragmentSetup() {

        setCameraFacing();
        startCamera();

    }



    public int rotateRight(int rotation){

        rotation = rotation + 90;
        // Steps through 0, 90, 180 and 270: 270 becomes 360 and wraps to 0, as does any value
        // above 270.
        if (rotation >= 360) return 0;
        return rotation;
    }
}
