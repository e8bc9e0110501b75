/*
 * Edits the street address of the individual held in individualFullInfo, inside an individual-info
 * host activity. Each resume rebinds the views, fills them from that record and wires the buttons.
 * Save trims and formats the fields, checks the US zip and state rules, and starts an asynchronous
 * IndvAddressUpdateAPI request with this fragment as its response handler. requestFinished then
 * either copies the returned address into the host activity's view model and goes back, or
 * restores the spinner and Save button so the user can try again. Cancel and success both use the
 * host's back handling, reached only for the exact phone and tablet activity classes.
 */
package com.ralbenix.base.individuals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbenix.base.API.IndvAddressUpdateAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.models.IndividualFullInfo;
import com.ralbenix.base.models.StreetAddress;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

public class EditIndividualAddressFragment extends BaseFragment {

    TextView tName;
    EditText eAddress1, eAddress2, eAddress3, eCity, eState, eZipCode, eCountry;
    Button bCancel, bSave;
    ProgressBar pbSpinner;

    StreetAddress streetAddress;

    /**
     * Kept as a field so setNewAddress can read the address the request returned.
     */
    IndvAddressUpdateAPI addressUpdateAPI;

    protected View view;
    /**
     * Source of the name and address shown; when it is null the fields are not filled and Save
     * sends no request.
     */
    protected IndividualFullInfo individualFullInfo;

    /**
     * Working copies of the address, taken from the record and then replaced by the trimmed,
     * formatted field text on Save.
     */
    private String address1, address2, address3, city, state, zip, country;
    protected String provision;
    protected String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values come from the application object; onResume reads the token again on every
        // resume.
        provision = ( (RalbenixApplication) getActivity().getApplication() ).getProvisionCode();
        token = ( (RalbenixApplication) getActivity().getApplication() ).getToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_edit_individual_address, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        token = ( (RalbenixApplication) getActivity().getApplication() ).getToken();
        // Setup runs on every resume, so the fields are refilled from individualFullInfo and any
        // unsaved typing is replaced.
        fragmentSetup();
    }


    public void fragmentSetup() {

        tName = (TextView) view.findViewById(R.id.tvName);
        eAddress1 = (EditText) view.findViewById(R.id.etAddress1);
        eAddress2 = (EditText) view.findViewById(R.id.etAddress2);
        eAddress3 = (EditText) view.findViewById(R.id.etAddress3);
        eCity = (EditText) view.findViewById(R.id.etCity);
        eState = (EditText) view.findViewById(R.id.etState);
        eZipCode = (EditText) view.findViewById(R.id.etZipCode);
        eCountry = (EditText) view.findViewById(R.id.etCountry);

        pbSpinner = (ProgressBar) view.findViewById(R.id.pbSpinner);
        pbSpinner.setVisibility(View.INVISIBLE);

        bCancel = (Button) view.findViewById(R.id.btnCancel);
        bSave = (Button) view.findViewById(R.id.btnSave);
        bSave.setEnabled(true);

        initializeFields();

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an exact class comparison, so a subclass of either host activity is not
                // matched and the click does nothing.
                if ( getActivity().getClass() == IndividualInfoPhone.class) {
                    ((IndividualInfoPhone) getActivity()).onBackPressed();
                } else if ( getActivity().getClass() == IndividualInfoTablet.class ) {
                    ((IndividualInfoTablet) getActivity()).onBackPressed();
                }
            }
        });

        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fields are read and formatted before validation, so the check sees the
                // uppercased state and the normalised country.
                assignAddress();

                if (isValidAddress()) {
                    // The spinner shows and Save is disabled until requestFinished either
                    // re-enables the form or leaves the screen, which blocks repeat submissions.
                    pbSpinner.setVisibility(View.VISIBLE);
                    bSave.setEnabled(false);
                    updateAddressInDatabase();
                } else {
                    showAlertForInvalidAddress();
                }
            }
        });
    }

    private void initializeFields() {

        if (individualFullInfo != null) {

            // Only the phone host shows the name in this fragment's TextView.
            if (getActivity().getClass() == IndividualInfoPhone.class) {
                tName.setText(individualFullInfo.fullName);
            }

            streetAddress = individualFullInfo.addressFields;

            address1 = streetAddress.address1;
            address2 = streetAddress.address2;
            address3 = streetAddress.address3;
            city = streetAddress.city;
            state = streetAddress.state;
            zip = streetAddress.zipCode;
            country = streetAddress.country;

            eAddress1.setText(streetAddress.address1);
            eAddress2.setText(streetAddress.address2);
            eAddress3.setText(streetAddress.address3);
            eCity.setText(streetAddress.city);
            eState.setText(streetAddress.state);
            eZipCode.setText(streetAddress.zipCode);
            eCountry.setText(streetAddress.country);
        }
    }

    private void assignAddress() {
        address1 = eAddress1.getText().toString().trim();
        address2 = eAddress2.getText().toString().trim();
        address3 = eAddress3.getText().toString().trim();
        city = eCity.getText().toString().trim();
        state = eState.getText().toString().trim();
        zip = eZipCode.getText().toString().trim();
        country = eCountry.getText().toString().trim();

        formatAddress();
    }

    private void showAlertForInvalidAddress() {

        // The OK button only closes the dialog; the entered text stays in place for correction.
        new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom))
                .setTitle("Save Address")
                .setMessage("Either your zip code or state is not correct")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void updateAddressInDatabase() {

        if (individualFullInfo != null) {

            // The numeric individual id is sent as a string, together with the address record's
            // own id and the formatted fields.
            String individualID = Integer.toString(individualFullInfo.id);
            String addressID = individualFullInfo.addressFields.id;
            addressUpdateAPI = new IndvAddressUpdateAPI(getSession(), individualID, addressID, address1, address2, address3, city, state, zip, country);
            // Registering this fragment routes the server response to requestFinished.
            addressUpdateAPI.sessionResponseHandler = this;
            addressUpdateAPI.execute();
        }
    }


    @Override
    public void requestFinished(RalbenixSession.ResponseType response) {
        super.requestFinished(response);

        // The response can arrive after the fragment has been detached; isAdded then skips all
        // view and activity work.
        if (isAdded()) {
            if (response == RalbenixSession.ResponseType.OK) {
                // The view model is updated before going back so the previous screen can show the
                // new address.
                setNewAddress();
                if ( requireActivity().getClass() == IndividualInfoPhone.class) {
                    ((IndividualInfoPhone) requireActivity()).onBackPressed();
                } else if ( requireActivity().getClass() == IndividualInfoTablet.class ) {
                    ((IndividualInfoTablet) requireActivity()).onBackPressed();
                }
            } else {
                // On any non-OK response the spinner hides and Save is enabled again for another
                // attempt.
                pbSpinner.setVisibility(View.INVISIBLE);
                bSave.setEnabled(true);
            }
        }
    }

    /**
     * Reads the address string, the address object and its coordinates from the request object, so
     * it only makes sense after an OK response. The host activity must be an IndividualInfoSuper.
     */
    private void setNewAddress() {
        // update the individualInfoViewModel
        ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.addressString = addressUpdateAPI.addressString;
        ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.addressFields = addressUpdateAPI.streetAddress;
        ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.latitude = addressUpdateAPI.streetAddress.primaryAddressLatitude;
        ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.longitude = addressUpdateAPI.streetAddress.primaryAddressLongitude;
    }

    private boolean isUSAddress() {

        // An empty country counts as US and matching ignores case, so "usa", "Us" and "united
        // states" all qualify.
        return  country.equals("") || country.equalsIgnoreCase("USA") || country.equalsIgnoreCase("US") ||
                country.equalsIgnoreCase("United States") || country.equalsIgnoreCase("United States of America");
    }

    private boolean isValidAddress() {

        if (isUSAddress()) {
            // A US address needs a five-digit zip or ZIP+4 with a hyphen, plus a two-character
            // state: "12345" and "12345-6789" pass, "1234" and "123456789" fail, "TX" passes and
            // "Tex" fails. Any other country always passes.
            return (  ( (zip.length() == 5) && zip.matches("[0-9]{5}") ) || ( (zip.length() == 10) && zip.matches("[0-9]{5}-[0-9]{4}") ) ) && (state.length() == 2);
        }

        return true;  // international address
    }

    private void formatAddress() {
        address1 = formatTitleCase(address1);
        address2 = formatTitleCase(address2);
        address3 = formatTitleCase(address3);
        city = formatTitleCase(city);

        // Non-US states are uppercased too; only the country rewrite depends on isUSAddress.
        state = state.toUpperCase();

        if (isUSAddress()) {
            // Every accepted US spelling, including an empty country, is stored as "USA", so "us"
            // becomes "USA".
            country = "USA";
        }
    }

    private String formatTitleCase(String givenString) {

        // An empty string is returned unchanged.
        if (givenString.length() == 0) {
            return givenString;
        }
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            // consecutive spaces produce empty parts
            if (arr[i].length() > 0) {
                // Only the first letter of each word is uppercased and the rest is kept, so "oak
                // street" becomes "Oak Street" and "mcDONALD rd" becomes "McDONALD Rd".
                sb.append(Character.toUpperCase(arr[i].charAt(0)))
                        .append(arr[i].substring(1));
            }
            sb.append(" ");
        }
        // trim drops the trailing space after the last word and any leading spaces from empty
        // leading parts; inner runs of spaces remain, so "  main   st" gives "Main   St".
        return sb.toString().trim();
    }


}
