/*
 * Fills the personal tab with the individual's name, a gender and age line, family status,
 * personal history as HTML, and a thumbnail of the first stored photo. Data comes from the host's
 * shared view model and is read again on each resume with connection info. Tapping the thumbnail
 * marks the current tab as the large image and swaps in IndividualLargeImageFragment with a
 * back-stack entry. On a phone it replaces the left frame; on a tablet it hides the detail layout
 * and shows the large-image container.
 */
package com.ralbenix.base.individuals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralbenix.base.R;
import com.ralbenix.surancore.RalbenixApplication;
import com.ralbenix.surancore.activities.RalbenixActivity;

public class IndividualPersonalFragment extends Fragment {

    View view;
    TextView nameLabel;
    TextView personalInfoLabel;
    TextView familyStatusLabel;
    WebView webInfo;
    ImageButton btnPhoto;
    public Bitmap cameraPhoto;
    /**
     * Copied from the host when the fragment is created and not updated afterwards.
     */
    public Boolean returnFromCamera;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        returnFromCamera = ((IndividualInfoSuper) getActivity()).returnFromCamera;
    }

    /**
     * With a null inflater no views are bound and null is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedinstanceState) {
        if (inflater != null) {
            view = inflater.inflate(R.layout.fragment_individual_personal, container, false);
            personalInfoLabel = view.findViewById(R.id.tvGenderAge);
            familyStatusLabel = view.findViewById(R.id.tvFamilyStatus);
            webInfo = view.findViewById(R.id.wvPersonal);
            webInfo.setBackgroundColor(Color.TRANSPARENT);
            nameLabel = view.findViewById(R.id.tvName);
            btnPhoto = view.findViewById(R.id.btnPhoto);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            if (((RalbenixApplication) (getActivity().getApplication())).getConnectionInfo() != null) {
                fragmentSetup();
            }
        }
    }

    /**
     * Needs the views from onCreateView. It marks PERSONAL as the current tab first, so the host's
     * menu and state match the shown tab.
     */
    public void fragmentSetup() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            IndividualInfoSuper iis = (IndividualInfoSuper) activity;
            iis.individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.PERSONAL;
            personalInfoLabel.setVisibility(View.VISIBLE);
            familyStatusLabel.setVisibility(View.VISIBLE);
            webInfo.setBackgroundColor(Color.TRANSPARENT);
            webInfo.setVisibility(View.VISIBLE);
            if (iis.individualInfoViewModel.individualInfo != null && iis.individualInfoViewModel.individualInfo.indv != null) {
                nameLabel.setText(iis.individualInfoViewModel.individualInfo.indv.fullName);
            }
            // Any host other than the phone class is treated as a tablet and cast to
            // IndividualInfoTablet.
            if (getActivity().getClass() != IndividualInfoPhone.class) {
                nameLabel.setVisibility(View.INVISIBLE);
                ((IndividualInfoTablet) activity).setVisibility();
            }

            loadInfo();
            if (iis.individualInfoViewModel.individualInfo != null) {
                if (iis.individualInfoViewModel.individualInfo.indv != null) {
                    // Called before the thumbnail is chosen, from whichever photo list entry 0
                    // holds at that point.
                    iis.individualInfoViewModel.individualInfo.indv.getPhoto();
                }
            }

            // Falls back to the host's default image when there is no individual, no picture or an
            // empty photo list.
            if (iis.individualInfoViewModel.individualInfo != null
                    && iis.individualInfoViewModel.individualInfo.indv != null
                    && iis.individualInfoViewModel.individualInfo.indv.picture != null
                    && iis.individualInfoViewModel.individualInfo.indv.picture.indvPhotos.size() >= 1) {
                Bitmap img = iis.individualInfoViewModel.individualInfo.indv.picture.indvPhotos.get(0).indvPhoto;
                btnPhoto.setImageBitmap(img);
            } else {
                Bitmap img = ((RalbenixActivity) activity).defaultIndividualImage;
                btnPhoto.setImageBitmap(img);
            }

            btnPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IndividualLargeImageFragment fragLargeImg = new IndividualLargeImageFragment();
                    ((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVLARGEIMG;
                    ((IndividualInfoSuper) getActivity()).invalidateOptionsMenu();
                    if (getActivity().getClass() == IndividualInfoPhone.class) {
                        ((IndividualInfoPhone) getActivity()).fragMan = getFragmentManager();
                        ((IndividualInfoPhone) getActivity()).fragTrans = ((IndividualInfoPhone) getActivity()).fragMan.beginTransaction();
                        ((IndividualInfoPhone) getActivity()).fragTrans.replace(R.id.fragFrameLeft, fragLargeImg, "LARGEIMAGE");
                        ((IndividualInfoPhone) getActivity()).fragTrans.addToBackStack(null);
                        ((IndividualInfoPhone) getActivity()).fragTrans.commit();
                    } else {
                        ((IndividualInfoTablet) getActivity()).fragMan = getFragmentManager();
                        ((IndividualInfoTablet) getActivity()).fragTrans = ((IndividualInfoTablet) getActivity()).fragMan.beginTransaction();
                        LinearLayout detailLayout = (LinearLayout) ((IndividualInfoTablet) getActivity()).findViewById(R.id.detailLayout);
                        LinearLayout largeImageLayout = (LinearLayout) ((IndividualInfoTablet) getActivity()).findViewById(R.id.largeImage);
                        // Either container may be missing from the tablet layout, so each is
                        // null-checked before its visibility changes.
                        if (detailLayout != null) {
                            detailLayout.setVisibility(View.INVISIBLE);
                        }
                        if (largeImageLayout != null) {
                            largeImageLayout.setVisibility(View.VISIBLE);
                        }
                        ((IndividualInfoTablet) getActivity()).fragTrans.replace(R.id.largeImage, fragLargeImg, "LARGEIMAGE");
                        ((IndividualInfoTablet) getActivity()).fragTrans.addToBackStack(null);
                        ((IndividualInfoTablet) getActivity()).fragTrans.commit();
                    }

                }
            });
        }
    }

    /**
     * Does nothing until the view model holds an individual.
     */
    public void loadInfo() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            IndividualInfoSuper iis = (IndividualInfoSuper) activity;
            if (null != iis.individualInfoViewModel.individualInfo) {
                if (null != iis.individualInfoViewModel.individualInfo.indv) {
                    String personalStr = "";
                    // An age of 0 leaves the label unchanged. For example, age 1 gives "<gender>,
                    // 1 year old" and age 34 gives "<gender>, 34 years old".
                    if (iis.individualInfoViewModel.individualInfo.indv.age != 0) {
                        int age = iis.individualInfoViewModel.individualInfo.indv.age;
                        String str;
                        if (age == 1) {
                            str = "year";
                        } else {
                            str = "years";
                        }
                        personalStr = iis.individualInfoViewModel.individualInfo.indv.gender + ", " + iis.individualInfoViewModel.individualInfo.indv.age + " " + str + " old";
                        personalInfoLabel.setText(personalStr);
                    }

                    familyStatusLabel.setText(iis.individualInfoViewModel.individualInfo.indv.familystatus);

                    // A null history becomes an empty body, so the page still loads.
                    String personalHistory = iis.individualInfoViewModel.individualInfo.indv.personalHistory != null ? iis.individualInfoViewModel.individualInfo.indv.personalHistory : "";

                    // The history is placed as raw HTML inside a page whose body text is white
                    // over the transparent WebView background.
                    String html = "<html><head><style type=\"text/css\">body{color: #fff;}</style></head><body>" + personalHistory + "</body></html>";
                    webInfo.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    // Transparency is applied again after the load, keeping the page see-through.
                    webInfo.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }
}
