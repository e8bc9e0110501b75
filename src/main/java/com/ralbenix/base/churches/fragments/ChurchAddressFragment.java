/*
 * Shows the selected church's address as text and on a Google map, with a radio group that
 * switches between the physical and mailing address. On each resume with connection info,
 * fragmentSetup binds the views, asks the child SupportMapFragment for its map asynchronously and
 * sends a ChurchLatLongAPI request. When the request returns OK, requestFinished stores the parsed
 * coordinates on the selected church in the activity's churchViewModel and redraws. The map is
 * drawn from three paths (onMapReady, the radio listener and the request callback), and
 * initializeMap draws only once a map has been delivered. The selected church, current tab and
 * chosen radio id all live in churchViewModel, so they outlast this fragment's views.
 */
package com.ralbenix.base.churches.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.churches.ChurchInfoPhone;
import com.ralbenix.base.churches.ChurchInfoSuper;
import com.ralbenix.base.churches.ChurchInfoTablet;
import com.ralbenix.base.churches.models.ChurchLatLongAPI;
import com.ralbenix.base.models.AddressCoordinates;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

public class ChurchAddressFragment extends BaseFragment implements OnMapReadyCallback, RadioGroup.OnCheckedChangeListener {
    //region Variables
    TextView addressLabel;
    TextView nameLabel;
    View view;
    RadioGroup addressTypeRadioGroup;
    /**
     * Chooses which coordinate set initializeMap centres on: true picks primaryAddressCoords,
     * false picks altAddressCoords.
     */
    boolean useMailingAddress;
    SupportMapFragment mapFrag;
    /**
     * Holds the latest coordinate request so that loadAddress can read its string results after
     * requestFinished fires.
     */
    ChurchLatLongAPI latLong;
    /**
     * The first map delivered to onMapReady; initializeMap does nothing visible while this is
     * null.
     */
    private GoogleMap googleMap;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_church_address, container, false);
        return view;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {

        // These settings are applied to every map passed in, even when the field below already
        // holds an earlier one.
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Only the first delivered map is kept, so later callbacks from getMapAsync do not replace
        // it.
        if(this.googleMap == null){
            this.googleMap = googleMap;
        }

        // The map is centred and marked here only when both coordinate sets are already present.
        // Otherwise requestFinished does it once the coordinates arrive.
        if((((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.primaryAddressCoords != null) &&
                (((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.altAddressCoords != null)) {
            initializeMap();
        }



    }

    //region App Overrides
    @Override
    public void onResume(){

        super.onResume();
        // Without connection info the views are never bound here, so the label and radio group
        // fields stay null.
        if(((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo() != null) {
            fragmentSetup();

        }
    }
    //endregion

    //region Helper Functions
    public void fragmentSetup(){

        // Keeps the soft keyboard hidden while this tab is shown.
        requireActivity().getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((ChurchInfoSuper)requireActivity()).churchViewModel.currentTab = ChurchInfoSuper.ChurchTabs.ADDRESS;

        addressLabel = view.findViewById(R.id.tvAddress);
        nameLabel = view.findViewById(R.id.tvName);
        nameLabel.setText(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.name);

        // The cast requires R.id.mapAddress to be a SupportMapFragment, and getMapAsync later
        // calls onMapReady on this fragment.
        mapFrag =  (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapAddress);
        //noinspection ConstantConditions
        mapFrag.getMapAsync(this);

        // Any activity other than ChurchInfoPhone is cast to ChurchInfoTablet, so it must be one
        // or the cast throws ClassCastException.
        if(requireActivity().getClass() != ChurchInfoPhone.class) {
            nameLabel.setVisibility(View.GONE);
            ((ChurchInfoTablet) requireActivity()).setVisibility();
        }

        addressTypeRadioGroup = view.findViewById(R.id.radioAttendanceType);
        addressTypeRadioGroup.setOnCheckedChangeListener(this);
        // Children 0 and 1 are taken as the two address choices and stay disabled until both
        // coordinate sets exist, so the listener cannot reach initializeMap without coordinates.
        addressTypeRadioGroup.getChildAt(0).setEnabled(false);
        addressTypeRadioGroup.getChildAt(1).setEnabled(false);

        if((((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.primaryAddressCoords != null) &&
                (((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.altAddressCoords != null)) {
            addressLabel.setText(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.fullPrimaryAddress);
            if(addressTypeRadioGroup != null) {
                addressTypeRadioGroup.getChildAt(0).setEnabled(true);
                addressTypeRadioGroup.getChildAt(1).setEnabled(true);
                // check fires onCheckedChanged only when the stored id differs from the current
                // selection, and that callback sets the label and useMailingAddress.
                addressTypeRadioGroup.check(((ChurchInfoSuper) requireActivity()).churchViewModel.addressRadioGroupIndex);
            }
            initializeMap();
        }
        // The coordinate request is issued once on every setup, even when coordinates are cached.
        // Its result overwrites them in loadAddress.
        setLatLong();
        // No selection gives an id of -1, which also counts as not mailing, so the physical
        // address is shown by default.
        if (addressTypeRadioGroup.getCheckedRadioButtonId() != R.id.rMailing)
            setPhysicalAddress();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        ((ChurchInfoSuper)requireActivity()).churchViewModel.addressRadioGroupIndex = checkedId;
        if(checkedId == R.id.rPhysical){

            setPhysicalAddress();
            useMailingAddress = false;
            initializeMap();
        }
        else if(checkedId == R.id.rMailing){

            // The mailing choice shows mainAddress, and the flag below makes the map use
            // primaryAddressCoords.
            addressLabel.setText(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.mainAddress);
            useMailingAddress = true;
            initializeMap();
        }

    }

    private void setLatLong() {

        int churchID = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.churchID;
        // A new request object is built on every call, and setting this fragment as
        // sessionResponseHandler routes its completion to requestFinished.
        latLong = new ChurchLatLongAPI(getSession(), churchID);
        latLong.sessionResponseHandler = this;
        latLong.execute();

    }

    /**
     * Precondition: both primaryAddressCoords and altAddressCoords are non-null, or this throws
     * NullPointerException. Before the map is ready, the camera update is built but nothing is
     * drawn. Each call replaces the marker with one titled with the church name.
     */
    private void initializeMap(){

        double latitude;
        double longitude;
        // For example, with useMailingAddress true and primaryAddressCoords of (40.7, -74.0), the
        // camera and marker go to 40.7, -74.0.
        if(useMailingAddress){

            latitude = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.primaryAddressCoords.latitude;
            longitude = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.primaryAddressCoords.longitude;

        }
        else{

            latitude = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.altAddressCoords.latitude;
            longitude = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.altAddressCoords.longitude;

        }

        GoogleMap m = this.googleMap;
        if(m != null) {
            // Zoom 15 is roughly street level. CameraUpdateFactory works only once a map is ready.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15);
            // moveCamera jumps straight to the target, and animateCamera then aims at the same
            // position and zoom.
            m.moveCamera(cameraUpdate);
            m.animateCamera(cameraUpdate);

            MarkerOptions marker = new MarkerOptions();
            marker.position(new LatLng(latitude, longitude));
            marker.title("Home of " + ((ChurchInfoSuper) requireActivity()).churchViewModel.selectedChurch.name);
            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            // clear removes every marker and shape on the map, not only the earlier church marker.
            m.clear();
            m.addMarker(marker);
        }

    }

    private void loadAddress(){

        // create map lat, long
        ((ChurchInfoSuper)requireActivity()).hideProgressBar();

        // Both choices become usable once the coordinates below are written.
        addressTypeRadioGroup.getChildAt(0).setEnabled(true);
        addressTypeRadioGroup.getChildAt(1).setEnabled(true);

        // A null string becomes 0, so a missing value puts the map at latitude or longitude 0; a
        // non-numeric string makes parseDouble throw NumberFormatException.
        double altLat = (latLong.altLatitude == null) ? (double)0 : Double.parseDouble(latLong.altLatitude);
        double altLong = (latLong.altLongitude == null) ? (double)0 : Double.parseDouble(latLong.altLongitude);

        ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.altAddressCoords =
                new AddressCoordinates(altLat, altLong);

        double primaryLat = (latLong.primaryLatitude == null) ? (double)0 : Double.parseDouble(latLong.primaryLatitude);
        double primaryLong = (latLong.primaryLongitude == null) ? (double)0 : Double.parseDouble(latLong.primaryLongitude);

        ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.primaryAddressCoords =
                new AddressCoordinates(primaryLat, primaryLong);
    }

    private void setPhysicalAddress(){

        // When physicalSameAsMailing is true the physical choice shows mainAddress; otherwise it
        // shows altAddress.
        if(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.physicalSameAsMailing){

            addressLabel.setText(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.mainAddress);
        }
        else{

            addressLabel.setText(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.altAddress);
        }
    }


    //endregion

    //region Async
    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);
        // The response can arrive after the fragment is detached, when requireActivity would
        // throw, so it is ignored then.
        if(isAdded()) {
            // A response other than OK leaves the coordinates untouched and the radio buttons as
            // they were.
            if (responseType == RalbenixSession.ResponseType.OK) {
                // load address coordinates
                loadAddress();
                // Restores the stored choice, now that the buttons are enabled, before redrawing
                // with the fresh coordinates.
                addressTypeRadioGroup.check(((ChurchInfoSuper) requireActivity()).churchViewModel.addressRadioGroupIndex);
                initializeMap();
            }
        }
    }

    //endregion
}
