/*
 * Shows one individual's home address as text and as a red marker on an embedded Google map, and
 * lets the user refresh it from the server or open an address editor. onResume fills the views in
 * fragmentSetup and then asks for the map, whose onMapReady callback draws from the individual
 * held in the hosting activity's view model. A refresh runs getAddress; the session then calls
 * requestFinished, and loadAddress writes the new fields back into that shared view model and asks
 * for the map again so onMapReady redraws it. The host activity must be an IndividualInfoSuper,
 * and on non-phone layouts an IndividualInfoTablet.
 */
package com.ralbenix.base.individuals;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralbenix.base.API.FullIndvAddressAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.models.StreetAddress;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

/**
 * Registers itself as the map callback, so each getMapAsync(this) call ends in onMapReady.
 */
public class IndividualAddressFragment extends BaseFragment implements OnMapReadyCallback{

    //Views
    View view;
    SupportMapFragment mapFrag;
    TextView addressLabel;
    TextView nameLabel;
    ProgressBar pbSpinner;
    Button bRefresh;
    Button bEditAddress;
    LinearLayout oneButtonView;
    LinearLayout twoButtonsView;

    //Variables
    protected String provision;
    protected String token;

    //API
    FullIndvAddressAPI addressAPI;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provision code and token come from the application object; the token is read again
        // in onResume, so a token replaced while the fragment was paused is the one used.
        provision = ((RalbenixApplication)this.getActivity().getApplication()).getProvisionCode();
        token = ((RalbenixApplication) this.getActivity().getApplication()).getToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_individual_address, container, false);
        // The map is a child fragment declared in the inflated layout, so it is found through the
        // child fragment manager rather than the activity's manager.
        mapFrag = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.mapFrag);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        token = ((RalbenixApplication)this.getActivity().getApplication()).getToken();
        // fragmentSetup must run before the map request because onMapReady writes to addressLabel,
        // which fragmentSetup assigns; views are looked up and listeners reattached on every
        // resume.
        fragmentSetup();
        mapFrag.getMapAsync(this);
    }

    public void fragmentSetup() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The cast yields null when the fragment has no activity, and the view model is then left
        // untouched.
        IndividualInfoSuper suiit = (IndividualInfoSuper) this.getActivity();
        if(suiit!=null) {
            suiit.individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.ADDRESS;
        }

        pbSpinner = view.findViewById(R.id.pbSpinner);
        pbSpinner.setVisibility(View.INVISIBLE);
        addressLabel = view.findViewById(R.id.tvAddress);
        nameLabel = view.findViewById(R.id.tvName);
        if(suiit!=null && suiit.individualInfoViewModel.individualInfo!=null) {
            nameLabel.setText(suiit.individualInfoViewModel.individualInfo.indv.fullName);
        }
        twoButtonsView = view.findViewById(R.id.twoButtonsView);
        oneButtonView = view.findViewById(R.id.oneButtonView);

        // Users allowed to make changes get the two-button bar with Edit and Refresh, others the
        // one-button bar, whose refresh button has a different id; either way bRefresh ends up
        // pointing at the visible refresh button.
        if(((IndividualInfoSuper) this.getActivity()).canMakeChanges()){
            twoButtonsView.setVisibility(View.VISIBLE);
            oneButtonView.setVisibility(View.INVISIBLE);
            bRefresh = view.findViewById(R.id.btnRefresh);
            bEditAddress = view.findViewById(R.id.btnEditAddress);
            bEditAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone activity switches to the edit tab in place; any other host is
                    // treated as a tablet and opens EditIndvAddressActivity for a result with
                    // request code 101, passing the current address fields as string extras.
                    if(requireActivity().getClass() == IndividualInfoPhone.class){
                        ((IndividualInfoPhone) requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITADDRESS;
                        ((IndividualInfoPhone) requireActivity()).init();
                    }
                    else {
                        StreetAddress edittedFields = ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.individualInfo.indv.addressFields;
                        Intent i = new Intent(getContext(), EditIndvAddressActivity.class);
                        Bundle b = new Bundle();
                        // The numeric id travels as a string extra, so id 42 is sent as "42".
                        b.putString("individualID", Integer.toString(((IndividualInfoSuper) requireActivity()).individualInfoViewModel.individualInfo.indv.id));
                        b.putString("individualName", ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.individualInfo.indv.fullName);

                        b.putString("addressID", edittedFields.id);
                        b.putString("address1", edittedFields.address1);
                        b.putString("address2", edittedFields.address2);
                        b.putString("address3", edittedFields.address3);
                        b.putString("city", edittedFields.city);
                        b.putString("state", edittedFields.state);
                        b.putString("zip", edittedFields.zipCode);
                        b.putString("country", edittedFields.country);
                        i.putExtras(b);
                        ((IndividualInfoTablet) requireActivity()).startAddressUpdateActivity(i, 101);
                    }
                }
            });
        }
        else{
            twoButtonsView.setVisibility(View.INVISIBLE);
            oneButtonView.setVisibility(View.VISIBLE);
            bRefresh = view.findViewById(R.id.btnRefresh2);
        }
        bRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAddress();
            }
        });
        // Outside the phone activity the name label is removed from the layout and the tablet host
        // adjusts its own views.
        if(getActivity().getClass()!=IndividualInfoPhone.class){
            nameLabel.setVisibility(View.GONE);
            ((IndividualInfoTablet)getActivity()).setVisibility();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        //MAP CONFIG
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // A fragment with no activity leaves the map configured but empty.
        if(((IndividualInfoSuper)getActivity())==null)return;

        if (((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo != null) {
            // Without loaded individual info the label keeps its old text and no camera move or
            // marker happens.
            addressLabel.setText(((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.addressString);
        } else {
            return;
        }

        double lat = ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.latitude;
        double lon = ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.longitude;
        // Zoom 15 centres on the stored coordinates at street scale; moveCamera jumps there at
        // once and animateCamera then runs the same update.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15);
        googleMap.moveCamera(cameraUpdate);
        googleMap.animateCamera(cameraUpdate);
        // Clearing first keeps a refresh from leaving the old marker beside the new one.
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lon))
                .title("Home of " + ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.fullName)
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
    }



    private void getAddress(){
        // Nothing can be refreshed until the individual is loaded; the spinner stays hidden in
        // that case.
        if(((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo==null){
            return;
        }
        pbSpinner.setVisibility(View.VISIBLE);
        String indvID = Integer.toString(((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo.indv.id);
        String addrID = ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo.indv.addressFields.id;
        // The request needs both the individual id and the id of its current address record; the
        // fragment is the response handler, so the result comes back through requestFinished.
        addressAPI = new FullIndvAddressAPI(getSession(), indvID, addrID);
        addressAPI.sessionResponseHandler = this;
        addressAPI.execute();
    }

    private void loadAddress(){

        pbSpinner.setVisibility(View.INVISIBLE);
        // The API result is copied into the shared view model so other tabs and later onMapReady
        // calls see the refreshed address.
        if(((IndividualInfoSuper)getActivity())!=null && ((IndividualInfoSuper)getActivity()).individualInfoViewModel.individualInfo!=null) {
            ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.addressFields = addressAPI.address;
            ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.addressString = addressAPI.addressString;
            ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.latitude = addressAPI.address.primaryAddressLatitude;
            ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.longitude = addressAPI.address.primaryAddressLongitude;
            // Asking for the map again makes onMapReady re-read the updated label text and
            // coordinates.
            mapFrag.getMapAsync(this);
        }
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType outcome) {
        super.requestFinished(outcome);
        // The spinner is hidden for every outcome, but the address is applied only on OK and only
        // while the fragment is still attached, so its views and activity are usable.
        pbSpinner.setVisibility(View.INVISIBLE);
        if (isAdded() && outcome == RalbenixSession.ResponseType.OK) {
            loadAddress();
        }
    }

}
