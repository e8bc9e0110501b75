/*
 * Shows who may collect the individual being checked out once both scanned codes agree, and lets
 * the user pick one of them. onResume runs doCodesMatch when connection info exists: matching
 * codes request the valid personnel list, and mismatched codes show the rescan buttons.
 * loadValidGrid then walks validPersonnel.individuals with the currentPersonnel cursor, giving
 * each entry a photo. initGrid turns that list into grid tiles whose clicks go to confirmCheckOut,
 * or to goToOther for the extra "Other" tile. All state lives on the hosting CheckOutActivity's
 * checkOutIndvAPI.individual, so the fragment must be attached to that activity.
 */
package com.ralbenix.base.checkout.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.checkout.API.PhotosAPI;
import com.ralbenix.base.checkout.CheckOutActivity;
import com.ralbenix.base.models.COValidGridAdapter;
import com.ralbenix.base.models.COValidPersonnel;
import com.ralbenix.base.models.COValidProfile;
import com.ralbenix.base.models.Photo;
import com.ralbenix.surancore.RalbenixApplication;
import com.ralbenix.surancore.activities.RalbenixActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CheckOutMarkFragment extends BaseFragment {

    TextView errorLabel;
    TextView messageLabel;
    GridView validPersonnelGrid;
    COValidGridAdapter validGridAdapter;
    /**
     * Rebuilt from scratch by initGrid; the click listener reads it at click time, so each
     * position matches the adapter built from the same list.
     */
    ArrayList<COValidProfile> gridArray = new ArrayList<>();
    Button rescanBothButton;
    Button rescanLastButton;
    ImageView checkInPhoto;
    /**
     * Index of the personnel entry whose photo is being loaded; loadValidGrid sets it to -1 so the
     * first getValidPhoto() step lands on index 0.
     */
    int currentPersonnel;
    int markID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_mark, container, false);

        rescanBothButton = view.findViewById(R.id.buttonRescanBoth);
        rescanLastButton = view.findViewById(R.id.buttonRescanLast);
        errorLabel = view.findViewById(R.id.tvError);
        messageLabel = view.findViewById(R.id.tvMessage);
        validPersonnelGrid = view.findViewById(R.id.gvValidPersonnel);
        checkInPhoto = view.findViewById(R.id.imagePhoto);

        rescanBothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckOutActivity) getActivity()).goToInitialScan();
            }
        });

        rescanLastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckOutActivity) getActivity()).goToMatchScan();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        ((CheckOutActivity) getActivity()).layout = "CO_MARK";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without connection info the screen stays as inflated, with no message, photo or grid
        // filled in.
        if (((RalbenixApplication) getActivity().getApplication()).getConnectionInfo() != null) {
            fragmentSetup();
        }
        super.onResume();
    }

    public void fragmentSetup() {
        doCodesMatch();
    }

    public void validCodes() {
        rescanBothButton.setVisibility(View.INVISIBLE);
        rescanLastButton.setVisibility(View.INVISIBLE);
        errorLabel.setVisibility(View.INVISIBLE);
        validPersonnelGrid.setVisibility(View.VISIBLE);
        getValidPersonnel();
    }

    public void getValidPersonnel(){
        // firstCode must be a decimal integer string; parseInt throws NumberFormatException
        // otherwise.
        int indvID = Integer.parseInt(((CheckOutActivity) getActivity()).firstCode);
        boolean returnOthers = false;
        // false asks getValidList for the individual's own valid personnel, not the wider list
        // that CheckOutOtherFragment requests with true.
        loadValidPersonnel(indvID, returnOthers);
    }

    public void loadValidPersonnel(int indvID, boolean returnOthers) {
        ((CheckOutActivity)getActivity()).checkOutIndvAPI.individual.getValidList(indvID, returnOthers);
    }

    public void invalidCodes() {
        rescanBothButton.setVisibility(View.VISIBLE);
        rescanLastButton.setVisibility(View.VISIBLE);
        errorLabel.setVisibility(View.VISIBLE);
        validPersonnelGrid.setVisibility(View.INVISIBLE);
    }

    public void doCodesMatch() {
        messageLabel.setText("Who is checking "
                + ((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.name
                + " out of "
                + ((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.eventName
                + "?");
        Bitmap photoBitmap = ((CheckOutActivity) getActivity()).setPhoto(((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.photo);
        checkInPhoto.setImageBitmap(photoBitmap);
        // Comparing parsed ints means "0042" and "42" count as the same code; a non-numeric code
        // in either field throws here.
        if (Integer.parseInt(((CheckOutActivity) getActivity()).firstCode)
                == Integer.parseInt(((CheckOutActivity) getActivity()).secondCode)){
            messageLabel.setVisibility(View.VISIBLE);
            checkInPhoto.setVisibility(View.VISIBLE);
            validCodes();
        } else {
            messageLabel.setVisibility(View.INVISIBLE);
            checkInPhoto.setVisibility(View.INVISIBLE);
            invalidCodes();
        }
    }

    public void getValidPhoto(){
        // The cursor advances before the bounds check, so with 3 entries the calls fetch indexes
        // 0, 1 and 2, and the fourth call goes to initGrid instead.
        currentPersonnel++;
        if (currentPersonnel < ((CheckOutActivity)getActivity()).checkOutIndvAPI.individual.validPersonnel.individuals.size()) {
            getValidPhoto(currentPersonnel);
        }
        else {
            initGrid();
        }
    }

    public void getValidPhoto(int index) {
        if (((CheckOutActivity) getActivity()).checkOutIndvAPI != null) {
            // The visitor flag checked here belongs to the individual being checked out, and it
            // decides how every personnel entry gets its photo.
            if (!((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.isVisitor) {
                String imagePath = ((RalbenixApplication) getActivity().getApplication()).getImageDir();
                // listFiles returns null when the directory is missing or unreadable; in that case
                // no cached files are removed.
                if (new File(imagePath).listFiles() != null) {
                    File[] arrFiles = new File(imagePath).listFiles();
                    // Oldest cached images first
                    Arrays.sort(arrFiles, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                        }
                    });
                    // Deletes the oldest cached files only while i stays below the personnel count
                    // minus 100: with 130 personnel up to 30 files go, and with 100 or fewer none
                    // do.
                    for (int i = 0; i < arrFiles.length && i<((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.validPersonnel.individuals.size()-100; i++) {
                        File deleteFile = new File(imagePath + arrFiles[i].getName());
                        deleteFile.delete();
                    }
                }
                ((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.validPersonnel.individuals.get(index).getPhoto();
            }
            else {
                ((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.validPersonnel.individuals.get(index).photosAPI = new PhotosAPI(getSession());
                ((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.validPersonnel.individuals.get(index).photosAPI.indvPhotos = new ArrayList<>();
                Photo mPhoto = new Photo();
                mPhoto.indvPhoto = ((RalbenixActivity) getActivity()).defaultIndividualImage;
                ((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.validPersonnel.individuals.get(index).photosAPI.indvPhotos.add(mPhoto);
                // Advancing right away makes the visitor path walk through all entries
                // synchronously and end in initGrid.
                getValidPhoto();

            }
        }
    }

    public void loadValidGrid() {
        currentPersonnel = -1;
        getValidPhoto();
    }

    public void initGrid() {
        gridArray = new ArrayList<>();
        // requireActivity throws IllegalStateException if the fragment is detached, unlike the
        // getActivity calls used elsewhere in this class.
        if (((CheckOutActivity)requireActivity()).checkOutIndvAPI != null) {
            for (int i = 0; i < ((CheckOutActivity) requireActivity()).checkOutIndvAPI.individual.validPersonnel.individuals.size(); i++) {
                COValidPersonnel mValid = ((CheckOutActivity) requireActivity()).checkOutIndvAPI.individual.validPersonnel.individuals.get(i);
                Bitmap imageBitmap = ((CheckOutActivity) requireActivity()).setPhoto(mValid.photosAPI);
                COValidProfile mProfile = new COValidProfile(imageBitmap, mValid.name, mValid.ID, mValid.relation);
                gridArray.add(mProfile);
            }

            // When preAuth is false, one extra tile is appended after the personnel: with 2
            // personnel the grid has 3 tiles, and position 2 is "Other".
            if (!((CheckOutActivity) requireActivity()).checkOutIndvAPI.individual.preAuth) {
                Bitmap imageBitmap = ((RalbenixActivity) requireActivity()).defaultIndividualImage;
                // ID -1 marks the "Other" tile, and the click listener checks for it to route to
                // goToOther instead of confirmCheckOut.
                COValidProfile mProfile = new COValidProfile(imageBitmap, "Other", -1, "");
                gridArray.add(mProfile);
            }

            validGridAdapter = new COValidGridAdapter(requireActivity(), R.layout.grid_checkout, gridArray);
            validPersonnelGrid.setAdapter(validGridAdapter);

            validPersonnelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    COValidProfile mValidProfile = gridArray.get(position);
                    if (mValidProfile.getID() == -1) {
                        ((CheckOutActivity) requireActivity()).goToOther();
                    } else {
                        ((CheckOutActivity) requireActivity()).confirmCheckOut(mValidProfile.getID());
                    }
                }
            });
            validGridAdapter.notifyDataSetChanged();
        }
    }
}
