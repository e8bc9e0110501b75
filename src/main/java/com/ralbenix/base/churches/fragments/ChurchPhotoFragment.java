/*
 * Shows the selected church's photo, looking first in the view model, then in the app's image
 * directory, then on the network. fragmentSetup uses the photo cached on selectedChurch when one
 * exists. Otherwise startLoadingPhotos tries local storage and falls back to
 * fetchPhotoFromNetwork, whose result returns through requestFinished. The gettingPhoto flag lets
 * that callback retry the storage lookup once. loadPhotoFromStorage caches the result on
 * selectedChurch so later resumes skip storage.
 */
package com.ralbenix.base.churches.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.churches.ChurchInfoPhone;
import com.ralbenix.base.churches.ChurchInfoSuper;
import com.ralbenix.base.churches.ChurchInfoTablet;
import com.ralbenix.base.churches.models.ChurchPhoto;
import com.ralbenix.base.churches.models.ChurchPhotoAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;
import com.ralbenix.surancore.activities.RalbenixActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;

public class ChurchPhotoFragment extends BaseFragment {

    View view;

    ProgressBar progressBar;
    TextView nameLabel;
    TextView errorLabel;
    public ImageView churchPhoto;

    /**
     * True while the network fetch started by fragmentSetup is pending; requestFinished clears it
     * before retrying storage, which limits the storage-then-network loop to one retry.
     */
    boolean gettingPhoto = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        view = inflater.inflate(R.layout.fragment_church_photo, container, false);
        churchPhoto = view.findViewById(R.id.imgPhoto);
        nameLabel = view.findViewById(R.id.tvName);
        progressBar = view.findViewById(R.id.pbSpinner);
        progressBar.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onResume() {

        // Shown before setup so it covers the lookup; each load path and the error path hide it.
        progressBar.setVisibility(View.VISIBLE);

        super.onResume();

        //  need to check if connectionInfo is set, otherwise might not be logged in
        if (((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo() != null) {
            fragmentSetup();
        }
    }

    public void fragmentSetup() {

        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ((ChurchInfoSuper)requireActivity()).churchViewModel.currentTab = ChurchInfoSuper.ChurchTabs.PHOTO;
        nameLabel.setText(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.name);
        errorLabel = view.findViewById(R.id.tvNoImage);
        errorLabel.setVisibility(View.INVISIBLE);

        // A host other than ChurchInfoPhone is cast to ChurchInfoTablet, which hides the name
        // label and adjusts its own views.
        if (requireActivity().getClass() != ChurchInfoPhone.class) {
            nameLabel.setVisibility(View.GONE);
            ((ChurchInfoTablet) requireActivity()).setVisibility();
        }

        ChurchPhoto photo = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.churchPhoto;

        // A null photo means nothing has been cached for this church in the view model yet.
        if(photo == null) {

            gettingPhoto = true;
            startLoadingPhotos();
        }
        else {
            errorLabel.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);

            // Falls back to the photo's default bitmap when no church image is held.
            if (photo.churchPhoto != null) {
                this.churchPhoto.setImageBitmap(photo.churchPhoto);
            }
            else {
                this.churchPhoto.setImageBitmap(photo.defaultPhoto);
            }
        }
    }

    /**
     * Looks in local storage for this church's image, keyed by churchID and dateModified, and goes
     * to the network only when loadImageFromStorage returns null.
     */
    public void startLoadingPhotos() {

        //  sort directory by date modified
        String path = ((RalbenixApplication)requireActivity().getApplication()).getImageDir();

        // Orders the directory's files from oldest to newest by last-modified time.
        if (new File(path).listFiles() != null) {
            File[] files = new File(path).listFiles();
            final Comparator<File> fileComparator = new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            };
            if (files != null) {
                Arrays.sort(files, fileComparator);
            }
        }

        ChurchPhoto photo = new ChurchPhoto(requireActivity());
        photo.churchID = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.churchID;
        photo.dateModified = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.datemodified;
        Bitmap image = photo.loadImageFromStorage(((RalbenixApplication)requireActivity().getApplication()).getImageDir());

        if(image == null) {
            fetchPhotoFromNetwork();
        }
        else {
            loadPhotoFromStorage();
        }
    }

    public void fetchPhotoFromNetwork() {

        progressBar.setVisibility(View.VISIBLE);

        int churchID = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.churchID;
        String datemodified = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.datemodified;

        //  no photo on record, save the default image instead
        if(!((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.hasPhoto) {
            // With no photo on record, the default individual image is saved under this church's
            // ID and date so a storage lookup can find it. requestFinished(OK) then continues as
            // if a download had finished.
            ChurchPhoto photo = new ChurchPhoto(this.getContext());
            photo.dateModified = datemodified;
            photo.churchID = churchID;
            photo.churchPhoto = ((RalbenixActivity)requireActivity()).defaultIndividualImage;
            photo.saveToInternalStorage();

            //  send empty response so it will load
            requestFinished(RalbenixSession.ResponseType.OK);
            return;
        }

        //  photo doesn't exist in storage, go get it
        ChurchPhotoAPI task = new ChurchPhotoAPI(getSession(), new WeakReference<>(this.getContext()), churchID, datemodified);
        // The response comes back to this fragment's requestFinished.
        task.sessionResponseHandler = this;

        task.execute();
    }

    /**
     * Reads the stored image again, shows it, and caches it on selectedChurch so the next
     * fragmentSetup skips storage; if storage still has nothing, a null bitmap is shown and
     * cached.
     */
    public void loadPhotoFromStorage() {

        progressBar.setVisibility(View.INVISIBLE);
        ((ChurchInfoSuper) requireActivity()).hideProgressBar();

        ChurchPhoto photo = new ChurchPhoto(requireActivity());
        photo.churchID = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.churchID;
        photo.dateModified = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.datemodified;
        Bitmap image = photo.loadImageFromStorage(((RalbenixApplication)requireActivity().getApplication()).getImageDir());

        errorLabel.setVisibility(View.INVISIBLE);
        churchPhoto.setImageBitmap(image);

        //  hold on to this
        photo.churchPhoto = image;
        ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.churchPhoto = photo;
    }

    /**
     * For a church with no cached photo, gettingPhoto starts true and storage misses, so the fetch
     * runs. On OK, the flag is cleared and startLoadingPhotos retries storage. If that lookup
     * misses again, the next OK goes straight to loadPhotoFromStorage instead of fetching a third
     * time. Any non-OK response while attached hides both spinners and shows the no-image label.
     */
    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {

        super.requestFinished(responseType);

        if ((isAdded()) && (responseType == RalbenixSession.ResponseType.OK)) {

            if (gettingPhoto){
                gettingPhoto = false;
                startLoadingPhotos();
            }
            else {
                this.loadPhotoFromStorage();
            }
        }
        else if (isAdded()) {
            progressBar.setVisibility(View.INVISIBLE);
            ((ChurchInfoSuper) requireActivity()).hideProgressBar();
            errorLabel.setVisibility(View.VISIBLE);
        }
    }

}
