/*
 * Shows the family members of the individual held in the host activity's view model as a list with
 * photos, and lets the user jump to a family member who is also in the activity's selected list.
 * Setup either reuses family members already stored on the individual or starts a chain of
 * requests: first a family request, then one photo request for members with no cached image on
 * disk. requestFinished drives that chain through the getFamily and loadingPhotos flags, so each
 * OK response moves one step. loadFamily then writes downloaded photos to the image directory,
 * builds the list and stores the family back on the individual so later visits skip the server.
 */
package com.ralbenix.base.individuals;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbenix.base.API.FamilyAPI;
import com.ralbenix.base.API.PhotoAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.models.Family;
import com.ralbenix.base.models.FamilyAdapter;
import com.ralbenix.base.models.Individual;
import com.ralbenix.base.models.Photo;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class IndividualFamilyFragment extends BaseFragment {

    View view;
    ProgressBar progressBar;
    FamilyAPI familyInfo;
    PhotoAPI photoInfo;
    TextView nameLabel;
    ListView familyList;
    FamilyAdapter adapterFamily;
    public Bitmap cameraPhoto;

    /**
     * These flags tell requestFinished which step comes next. loadingPhotos true means the next OK
     * response is the family result and photos come next. getFamily true means a new individual is
     * arriving and its family must be requested. needsRefresh asks a tablet host to show the tab
     * again once the list is rebuilt.
     */
    boolean loadingPhotos = false;
    boolean getFamily = false;
    boolean needsRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_individual_family, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup runs only when the application has connection info; otherwise the view stays as
        // inflated, with no list or spinner state set.
        if (((RalbenixApplication) (getActivity().getApplication())).getConnectionInfo() != null) {
            fragmentSetup();
        }
    }

    /**
     * Marks the family tab as current, fills the name label and shows the spinner, then picks a
     * data source. A null familyMembers means the family was never loaded for this individual, so
     * a request is made; otherwise the stored list is shown at once. With no individual in the
     * view model nothing is loaded and the spinner stays visible.
     */
    public void fragmentSetup() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab =
                IndividualInfoSuper.Tabs.FAMILY;
        familyList = view.findViewById(R.id.lvFamilyInfo);

        nameLabel = view.findViewById(R.id.tvName);
        if (((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo != null &&
                ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv != null) {
            nameLabel.setText(((IndividualInfoSuper) getActivity()).individualInfoViewModel
                    .individualInfo.indv.fullName);
        } else {
            nameLabel.setText("");
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Any host other than the phone activity must be an IndividualInfoTablet, since it is cast
        // to one here.
        if (getActivity().getClass() != IndividualInfoPhone.class) {
            nameLabel.setVisibility(View.INVISIBLE);
            ((IndividualInfoTablet) getActivity()).setVisibility();
        }

        if (((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo != null &&
                ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv != null) {
            if (((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo
                    .indv.familyMembers == null)
                getFamilyInfo();
            else
                loadFamilyDirectly();
        }
    }

    /**
     * Sets loadingPhotos before sending, so requestFinished routes the OK response for this family
     * request to loadPhotos rather than loadFamily. If the view model has no individual, no
     * request is sent but the flag is still set.
     */
    public void getFamilyInfo() {
        loadingPhotos = true;
        if ((((IndividualInfoSuper) requireActivity()).individualInfoViewModel.individualInfo != null) &&
                (((IndividualInfoSuper) requireActivity()).individualInfoViewModel.individualInfo.indv != null)) {
            int indvID = ((IndividualInfoSuper) requireActivity()).individualInfoViewModel
                    .individualInfo.indv.id;
            // The request carries only the individual's id; the family list is read back later
            // from familyInfo.indvNames.
            familyInfo = new FamilyAPI(this.getSession(), indvID);
            familyInfo.sessionResponseHandler = this;
            familyInfo.execute();
        }
    }

    /**
     * The list holds only members with no cached image, and it is sent even when empty.
     */
    public void fetchPhotosFromAPI(ArrayList<IndvPhotoInfo> familyIndvsInfo) {
        photoInfo = new PhotoAPI(getSession(), familyIndvsInfo);
        photoInfo.responseHandler = this;
        photoInfo.execute();
    }


    /**
     * Runs after the family response. It first trims the image directory, then looks each family
     * member up on disk and attaches any bitmap it finds. Members with no image are collected into
     * a single photo request. Because loadingPhotos was cleared before this call, the photo
     * response goes to loadFamily.
     */
    public void loadPhotos() {
        File mediaStorage;

        mediaStorage = new File(((RalbenixApplication) getActivity().getApplication()).getImageDir());

        File[] imageDir = mediaStorage.listFiles();

        if (imageDir != null) {
            int dirSize = imageDir.length;

            // Keep at most 100 pictures in storage: the oldest pictures are removed
            // to make room for the pictures of this family.  If the count is not
            // positive, nothing is deleted.
            mediaStorage = new File(((RalbenixApplication) getActivity().getApplication())
                    .getImageDir());
            File[] files   = mediaStorage.listFiles();
            // Ascending lastModified order puts the oldest files first, so index k counts up from
            // the oldest.
            Arrays.sort(files, new Comparator<File>(){
                public int compare(File f1, File f2) {
                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            });

            // The delete count is how far the folder would go over 100 once this family's images
            // are added. With 97 files and 5 members, 97 + 5 - 100 = 2, so the two oldest files
            // are removed. With 90 files and 5 members the bound is -5 and the loop does not run.
            for (int k = 0; k < (dirSize + familyInfo.indvNames.size() - 100); k++) {
                // Now delete the image from storage
                new File(((RalbenixApplication) (getActivity().getApplication())).getImageDir() +
                        files[k].getName()).delete();
            }
        }


        IndvPhotoInfo ipi;
        if (familyInfo != null) {
            ArrayList<IndvPhotoInfo> familyIndvsInfo = new ArrayList<IndvPhotoInfo>();
            for (int i = 0; i < familyInfo.indvNames.size(); i++) {
                // Try to get the image if it exists already
                Photo cachePhoto = new Photo();
                cachePhoto.indvID = familyInfo.indvNames.get(i).id;
                // The disk lookup uses both the member's id and dateModified, the same pair
                // loadFamily stores with each downloaded photo.
                cachePhoto.dateModified = familyInfo.indvNames.get(i).dateModified;
                Bitmap bitmap = cachePhoto.loadImageFromStorage(((RalbenixApplication) getActivity()
                        .getApplication()).getImageDir());
                if (bitmap != null) {
                    // Image exists, show the image
                    familyInfo.indvNames.get(i).photo = bitmap;
                } else {
                    ipi = new IndvPhotoInfo(familyInfo.indvNames.get(i).id,
                            familyInfo.indvNames.get(i).dateModified);
                    // Try to fetch the photo remotely
                    familyIndvsInfo.add(ipi);
                }
            }

            fetchPhotosFromAPI(familyIndvsInfo);

       }
    }

    /**
     * Shows the family list stored on the individual without any request. If the activity flags
     * that the individual's photo changed, the matching member gets the first photo of the
     * individual's picture and the flag is cleared, so this happens once per change. A null or
     * empty list hides the spinner but leaves the list view as it was.
     */
    private void loadFamilyDirectly() {
        progressBar.setVisibility(View.INVISIBLE);
        nameLabel.setText(((IndividualInfoSuper) getActivity()).
                individualInfoViewModel.individualInfo.indv.fullName);

        // The stored list is set by loadFamily as an ArrayList, which this cast relies on.
        ArrayList<Family> indvNames = (ArrayList<Family>) ((IndividualInfoSuper) getActivity()).individualInfoViewModel
                .individualInfo.indv.familyMembers;

        if (indvNames != null && indvNames.size() > 0) {
            // Check to see if the picture was changed.  If so,
            // then need to change the picture being shown in the
            // family list.
            if (((IndividualInfoSuper) getActivity()).indvPhotoChanged) {
                ((IndividualInfoSuper) getActivity()).indvPhotoChanged = false;
                for (Family f : indvNames
                ) {
                    if (f.id == ((IndividualInfoSuper) getActivity()).
                            individualInfoViewModel.individualInfo.indv.id) {
                        f.photo = ((IndividualInfoSuper) getActivity())
                                .individualInfoViewModel.individualInfo.indv.picture
                                .indvPhotos.get(0).indvPhoto;
                        break;
                    }

                }


            }
            adapterFamily = new FamilyAdapter(getActivity(),
                    R.layout.image_detail_list_row,
                    indvNames);
            familyList.setAdapter(adapterFamily);

            adapterFamily.notifyDataSetChanged();

            // needsRefresh is set when a family member was picked; on a tablet host the tab is
            // shown again once the list is ready.
            if (needsRefresh && getActivity().getClass() == IndividualInfoTablet.class) {
                needsRefresh = false;
                ((IndividualInfoTablet) getActivity()).showTab();
            }
        }
    }

    /**
     * Runs on the photo response. For each family member paired with a returned photo of the same
     * id and a non-null image, the photo is stamped, saved to internal storage and read back from
     * the image directory, so the bitmap shown is the stored copy. Members whose image loadPhotos
     * found on disk keep it.
     */
    public void loadFamily() {
        if (familyInfo != null && familyInfo.indvNames != null) {
            for (int i = 0; i < familyInfo.indvNames.size(); i++) {
                for (int j = 0; j < photoInfo.indvPhotos.size(); j++) {
                    if ((familyInfo.indvNames.get(i).id == (photoInfo.indvPhotos.get(j).indvID)) &&
                            (photoInfo.indvPhotos.get(j).indvPhoto != null)) {
                        // Copying dateModified before saving ties the stored file to the same
                        // id/date pair that loadPhotos looks up on the next visit.
                        photoInfo.indvPhotos.get(j).dateModified = familyInfo.indvNames.get(i).dateModified;
                        photoInfo.indvPhotos.get(j).saveToInternalStorage(this.getContext());
                        familyInfo.indvNames.get(i).photo = photoInfo.indvPhotos.get(j)
                                .loadImageFromStorage(((RalbenixApplication) getActivity()
                                        .getApplication()).getImageDir());
                    }

                }
            }

            nameLabel.setText(((IndividualInfoSuper) getActivity()).individualInfoViewModel
                    .individualInfo.indv.fullName);
            adapterFamily = new FamilyAdapter(getActivity(),
                    R.layout.image_detail_list_row,
                    familyInfo.indvNames);

            // Save the family of the individual to the individual so that when the
            // user selects from family again it will retrieve from the object instead
            // of making a new call to the server.
            ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv
                    .familyMembers = new ArrayList<Family>(familyInfo.indvNames);

            familyList.setAdapter(adapterFamily);

            // Find the individual that is currently being shown and mark as selected
            for (int i = 0; i < familyInfo.indvNames.size(); i++) {
                // Items are read back through the list view, whose positions follow
                // familyInfo.indvNames through the new adapter.
                Family currentFamily = (Family) familyList.getItemAtPosition(i);
                if (((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo
                        .indv.id == currentFamily.id) {
                    // The shown individual is marked selected and given its own current picture:
                    // the default image when it has no photos, otherwise its first photo. With no
                    // picture object, the photo set in the loop above stays.
                    currentFamily.selected = 1;
                    if (((IndividualInfoSuper) getActivity()).individualInfoViewModel
                            .individualInfo.indv.picture != null) {
                        if (((IndividualInfoSuper) getActivity()).individualInfoViewModel
                                .individualInfo.indv.picture.indvPhotos.size() == 0)
                            currentFamily.photo = ((IndividualInfoSuper) getActivity()).
                                    defaultIndividualImage;
                        else
                            currentFamily.photo =
                                    ((IndividualInfoSuper) getActivity()).individualInfoViewModel
                                            .individualInfo.indv.picture
                                            .indvPhotos.get(0).indvPhoto;
                    }
                } else {
                    currentFamily.selected = 0;
                }
            }

            adapterFamily.notifyDataSetChanged();

            familyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // Check to see if it is a member of the originally submitted
                    // group so that this individual can be set as the individual
                    // moved forward.  Otherwise, nothing happens.
                    Family f = (Family) familyList.getItemAtPosition(position);

                    boolean individualSelected = false;
                    Individual selectedIndv = ((IndividualInfoSuper) getActivity()).selectedIndividual;
                    if (((IndividualInfoSuper) getActivity()).selectedIndvList != null) {
                        for (int k = 0; k < (((IndividualInfoSuper) getActivity()).
                                selectedIndvList.indvNames.size()); k++) {
                            selectedIndv = ((IndividualInfoSuper) getActivity()).
                                    selectedIndvList.indvNames.get(k);
                            // indvPosition is set to one before the match, or 0 for the first
                            // entry; a match at k = 3 stores 2, and a match at k = 0 stores 0.
                            if (f.id == (selectedIndv).ID) {
                                individualSelected = true;
                                if (k > 0)
                                    ((IndividualInfoSuper) getActivity()).indvPosition = k - 1;
                                else
                                    ((IndividualInfoSuper) getActivity()).indvPosition = k;
                                break;
                            }
                        }
                    }


                    // The previous selection is unmarked and the matched list entry becomes the
                    // activity's selected individual.
                    if (individualSelected) {
                        if (((IndividualInfoSuper) getActivity()).selectedIndividual != null)
                            ((IndividualInfoSuper) getActivity()).selectedIndividual.selected = 0;

                        ((IndividualInfoSuper) getActivity()).selectedIndividual
                                = selectedIndv;
                        ((IndividualInfoSuper) getActivity()).selectedIndividual.selected = 1;

                        // Reset things to avoid showing the wrong individual.
                        ((IndividualInfoSuper) getActivity()).
                                individualInfoViewModel.individualInfo = null;
                        familyInfo = null;

                        // Reload the family and photos once the new individual arrives
                        getFamily = true;
                        // With loadingPhotos set, the family response that follows goes to
                        // loadPhotos, and needsRefresh has a tablet host show the tab after the
                        // list is rebuilt.
                        loadingPhotos = true;
                        needsRefresh = true;

                        ((IndividualInfoSuper) getActivity()).
                                getFullIndvResults(IndividualFamilyFragment.class);
                        // The blocking request answers the activity, so the family chain starts here.
                        getFamily = false;
                        // Clearing getFamily first keeps requestFinished from calling
                        // getFamilyInfo a second time for the same response.
                        getFamilyInfo();
                    }
                }
            });

            if (needsRefresh && getActivity().getClass() == IndividualInfoTablet.class) {
                needsRefresh = false;
                ((IndividualInfoTablet) getActivity()).showTab();
            }
        }
    }

    /**
     * Only OK responses that arrive while the fragment is attached move the chain; any other
     * response leaves the flags and spinner as they were. getFamily is checked before
     * loadingPhotos, so after a family-member click the family is requested before any photos
     * load. The spinner is hidden only after loadFamily.
     */
    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);

        if (this.isAdded()) {
            if (responseType == RalbenixSession.ResponseType.OK) {
                if (getFamily) {
                    getFamily = false;
                    getFamilyInfo();
                } else {
                    if (loadingPhotos) {
                        loadingPhotos = false;
                        loadPhotos();
                    } else {
                        loadFamily();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
}
