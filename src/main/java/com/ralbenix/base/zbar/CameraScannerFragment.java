/*
 * Runs a ZXing camera scanner inside a fragment: each 8-character read is split into a
 * two-character type and a code, and a code that matches becomes scannedID. Manual entry goes to
 * useBarcodeInput, which is empty here and meant to be overridden. The previewing flag is the
 * shared gate between these paths. handleResult parses only while it is true. Dialogs, a bad scan
 * and a match set it false, and a cancel, the three-second match timer or startCamera set it true
 * again. view must be set and getBaseView called before onResume reaches fragmentSetup, which uses
 * the result views and the preview.
 */
package com.ralbenix.base.zbar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.barcodeattendance.BarcodeAttendanceActivity;
import com.ralbenix.surancore.RalbenixApplication;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scanner fragment built on ZXingScannerView. It assumes the host activity is a BaseActivity and
 * the application is both a BaseApplication and a RalbenixApplication, because every access casts
 * without checking. A code is accepted only after the same value is read twice in a row.
 */
public class CameraScannerFragment extends Fragment implements ZXingScannerView.ResultHandler {

    // Reference to the preview area
    protected ZXingScannerView preview;

    // Buttons
    protected Button flipButton2;
    protected Button manualButton;

    // Sounds
    protected MediaPlayer buttonSound;

    // Reference to this fragment's base view
    protected View view;

    // Scanned ID
    public boolean previewing = true;
    /**
     * Set only when a code repeats its previous read; nothing in this class clears it again.
     */
    protected String scannedID = "";

    // Automation
    public CountDownTimer matchTimer;
    /**
     * First read of a candidate code; null means no candidate yet, and timerFinished resets it to
     * null after a bad scan.
     */
    protected String firstCode;

    protected ImageView resultImage;
    protected TextView resultLabel;

    /**
     * While true, setCameraFacing leaves the activity's camera id alone; getBaseView resets it to
     * false.
     */
    public boolean flippingCamera;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to 15 with flags 0, so no volume panel is shown when it changes.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);

    }

    // INSTANTIATING FRAGMENT COMPONENTS FUNCTIONS

    public void getBaseView() {

        // Each id must exist in the layout held by view, or the later uses of these fields throw
        // NullPointerException.
        flipButton2 = view.findViewById(R.id.button_flip);
        manualButton = view.findViewById(R.id.button_manual);
        preview = view.findViewById(R.id.cameraPreview);

        resultLabel = view.findViewById(R.id.tvResult);
        resultImage = view.findViewById(R.id.imageResult);

        flippingCamera = false;
    }

    public void setupFlipButton() {

        flipButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The class test is an exact match, so only BarcodeAttendanceActivity itself, not
                // a subclass, can ask for a PIN, and only when its kioskMode is on.
                if (getActivity().getClass() == BarcodeAttendanceActivity.class) {
                    if (((BarcodeAttendanceActivity) getActivity()).kioskMode) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                        builder.setTitle("Enter PIN to Flip");

                        // Set up the input
                        final EditText input = new EditText(getActivity());
                        // Numeric input only
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        builder.setView(input);

                        // The PIN is read once when the dialog is built, and the OK handler
                        // compares the input against that value.
                        final String correctPin = ((RalbenixApplication) getActivity().getApplication()).getPin();

                        // Set up the buttons
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Scanning resumes on OK whether or not the PIN matches.
                                previewing = true;

                                // The camera also flips without a PIN match when the provision
                                // code is DEMO; a wrong PIN only closes the dialog.
                                if (input.getText().toString().equals(correctPin) || ((RalbenixApplication) getActivity().getApplication()).getProvisionCode().equals("DEMO")) {
                                    changeCameraFacing();
                                } else {
                                    dialog.cancel();
                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                previewing = true;
                                dialog.cancel();
                            }
                        });

                        // Scanning is paused while the dialog is open, so handleResult ignores any
                        // reads made behind it.
                        previewing = false;

                        builder.show();
                    } else {
                        changeCameraFacing();
                    }
                }
                else {
                    changeCameraFacing();
                }
            }
        });
    }

    public void setupManualButton() {
        manualButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            manualClick();
          }
        });
    }

    public void manualClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        builder.setTitle("Enter barcode");

        // Set up the input
        final EditText input = new EditText(getActivity());
        // Numeric input only
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Entry is capped at 9 characters, and the input type keeps it numeric.
        input.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(9),
        });
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            // Empty input resumes scanning without calling useBarcodeInput. Non-empty input is
            // passed on with previewing still false, so the override decides when scanning
            // resumes.
            if (input.getText().toString().equals("")) {
              previewing = true;
              dialog.cancel();
            }
            else {
              useBarcodeInput(input.getText().toString());
              dialog.cancel();
            }
          }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              previewing = true;
              dialog.cancel();
          }
        });

        previewing = false;

        builder.show();
    }

    /**
     * Does nothing here; a subclass receives the manually entered text, at most 9 digits.
     */
    public void useBarcodeInput(String input) {

    }

    /**
     * Picks a camera only when currentCameraId is -1. A tablet takes id 1 if the app reports a
     * front camera, else 0; other devices take 0 if there is a back camera, else 1. The choice is
     * saved under currentCameraId in the MyProvision preferences.
     */
    public void setCameraFacing() {

        if (!flippingCamera) {
            if (((BaseActivity) getActivity()).currentCameraId == -1) {
                if (((RalbenixApplication) getActivity().getApplication()).getTablet()) {
                    if(((BaseApplication)getActivity().getApplication()).hasFrontCamera){
                        ((BaseActivity) getActivity()).currentCameraId = 1;
                    }else{
                        ((BaseActivity) getActivity()).currentCameraId = 0;
                    }
                } else {
                    if (((BaseApplication)getActivity().getApplication()).hasBackCamera){
                        ((BaseActivity) getActivity()).currentCameraId = 0;
                    } else {
                        ((BaseActivity) getActivity()).currentCameraId = 1;
                    }
                }

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyProvision", Context.MODE_PRIVATE).edit();
                editor.putInt("currentCameraId", ((BaseActivity) getActivity()).currentCameraId);
                editor.apply();
            }
        }
    }

    // ACTIVITY FUNCTIONS //

    @Override
    public void onResume() {
        ((BaseActivity) getActivity()).loadCameraInformation();
        getActivity().setTitle("Back");
        super.onResume();
        // The camera is set up only once the application has connection info; otherwise the
        // preview stays stopped for this resume.
        if (((RalbenixApplication) getActivity().getApplication()).getConnectionInfo() != null) {
            fragmentSetup();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is stopped on every pause; onResume starts it again through fragmentSetup.
        releaseCamera();
    }

    public void fragmentSetup() {
        setCameraFacing();

        // With hasCamera false, startCamera is skipped, so the preview never gets this handler and
        // no scans arrive.
        if (((BaseApplication) getActivity().getApplication()).hasCamera) {
            resultLabel.setVisibility(View.INVISIBLE);
            resultImage.setVisibility(View.INVISIBLE);

            startCamera();
        }
    }

    public void getScanResult(String barcodeType, String scannedText) {

        // Only types "00" and "01" with a non-zero numeric rest are accepted. For example,
        // "01000123" gives type "01" and text "000123", which parses to 123. Text that does not
        // parse is treated as a bad scan.
        if ((barcodeType.equals("00") || barcodeType.equals("01")) && isNonZeroNumber(scannedText)) {

            // check match against previous scan
            if (firstCode != null && scannedText.equals(firstCode)) {
                // A match pauses scanning. Reads that arrive afterwards are dropped by
                // handleResult until something sets previewing back to true.
                previewing = false;
                scannedID = scannedText;
            }
            else {
                // A first read, or one that differs, only becomes the new candidate. For example,
                // the reads A, B, B accept B on the third read.
                firstCode = scannedText;
            }
        }
        else {
            badScanResult("Not an Individual or Address Barcode");
        }
    }

    /**
     * Parses as an int. "000123" gives 123 and returns true, "000000" returns false, non-digit
     * text returns false, and a leading minus still parses, so "-00001" counts as non-zero.
     */
    protected static boolean isNonZeroNumber(String text) {
        try {
            return Integer.parseInt(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Plays the bad sound, shows the red mark with the message and pauses scanning. The
     * three-second match timer then clears the candidate and resumes. The previous player is
     * released before a new one is created, so one player is held at a time.
     */
    protected void badScanResult(String labelTitle) {
        if (getActivity() != null) {
            if (buttonSound != null) {
                buttonSound.release();
            }
            buttonSound = MediaPlayer.create(getActivity(), R.raw.bad);
        }
        buttonSound.start();

        if (getActivity() != null) {
            resultImage.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.redmark));
        }

        resultLabel.setText(labelTitle);
        resultLabel.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.VISIBLE);

        previewing = false;

        startMatchTimer();
    }

    /**
     * This fragment is registered as the result handler before the camera starts with the
     * activity's current id, and previewing is set so that reads are parsed.
     */
    protected void startCamera() {
        previewing = true;
        preview.setResultHandler(this);
        preview.startCamera(((BaseActivity) getActivity()).currentCameraId);
        preview.setFlash(false);
        preview.setAutoFocus(true);
    }

    public void startMatchTimer() {
        // 3000 ms countdown with 100 ms ticks; only onFinish does anything.
        matchTimer = new CountDownTimer(3000, 100) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                timerFinished();
            }
        }.start();
    }

    public void timerFinished() {
        firstCode = null;
        previewing = true;

        resultLabel.setVisibility(View.INVISIBLE);
        resultImage.setVisibility(View.INVISIBLE);
        // resumeCameraPreview registers this handler again; the one-second resume scheduled in
        // handleResult may also restart the preview.
        preview.resumeCameraPreview(this);
    }

    /**
     * Stops the camera and toggles the id between 0 and 1, with any other id becoming 0. It then
     * calls the activity's flipCamera; the new id is not written to preferences here.
     */
    private void changeCameraFacing() {
        releaseCamera();
        if(((BaseActivity) getActivity()).currentCameraId == 0){
            ((BaseActivity) getActivity()).currentCameraId = 1;
        } else {
            ((BaseActivity) getActivity()).currentCameraId = 0;
        }

        ((BaseActivity) getActivity()).flipCamera();
    }

    public void releaseCamera() {
        preview.stopCamera();
    }

    // Callback called once scanner finished - results (text) available from result
    // this is called by the ZXing scanner view
    @Override
    public void handleResult(Result result) {

        // The preview stops before anything else, so no further results arrive while this one is
        // handled.
        preview.stopCameraPreview();
        String resultString = result.getText();
        Log.d("Scan Result: ", "Scan Result: " + resultString);

        // Only 8-character results are parsed: a 2-character type followed by a 6-character code.
        // Other lengths are silently ignored, and so is any code read while scanning is paused (a
        // result showing, a request pending, a dialog open); the preview still resumes to look again.
        if (previewing && resultString != null && resultString.length() == 8) {
            getScanResult(resultString.substring(0,2), resultString.substring(2));
        }

        // The preview resumes one second after every result, parsed or not, which spaces reads at
        // least that far apart.
        new CountDownTimer(1000, 100) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                resumeScanner();
            }
        }.start();
    }

    private void resumeScanner() {
        preview.resumeCameraPreview(this);
    }
}
