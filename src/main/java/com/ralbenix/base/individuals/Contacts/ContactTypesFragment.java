/*
 * Lets the user pick a contact type (phone, email or combined, as the host activity's
 * displayContactTypes says) for the contact being edited. On each resume, fragmentSetup reads the
 * activity's cached list for that type. It either shows the list at once or starts a
 * ContactTypesAPI request, whose completion comes back through requestFinished, which stores the
 * list on the activity and shows it. The lists, the selection and the current tab all live on the
 * host, which must be an IndividualInfoSuper; selectedContactType is static, so it is shared by
 * every instance. Picking a row copies its fields into contactEdited and returns to the contact
 * detail tab, while the None button clears the selection instead.
 */
package com.ralbenix.base.individuals.Contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.ralbenix.base.API.ContactTypesAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.Contacts.model.ContactType;
import com.ralbenix.base.individuals.Contacts.model.ContactTypeAdapter;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.models.ContactNumber;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.List;

public class ContactTypesFragment extends BaseFragment {

    /**
     * Kept in a field so that requestFinished reads the list from the same request that
     * getContactTypes started; it is null until a request is made, so loadContactTypes depends on
     * getContactTypes having run first.
     */
    ContactTypesAPI contactTypesInfo;

    /**
     * Root inflated in onCreateView; fragmentSetup looks up its children here, so it must run
     * after onCreateView.
     */
    View view;
    ProgressBar pbSpinner;
    ListView lvContactTypes;
    Button btnNone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_types, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips setup while detached, since fragmentSetup casts getActivity() to
        // IndividualInfoSuper. Setup runs on every resume, so the listeners and adapter are
        // rebuilt each time, and a request is sent again whenever the cache for the type is still
        // null.
        if (getActivity() == null)
            return;
        fragmentSetup();
    }

    public void fragmentSetup() {

        pbSpinner = view.findViewById(R.id.pbSpinner);

        // set up none button
        btnNone = view.findViewById(R.id.btnNone);
        // Only clears the static selection and sets the view model's currentTab; unlike a row
        // click, it calls neither init nor showTab here.
        btnNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndividualInfoSuper activity = (IndividualInfoSuper)getActivity();
                IndividualInfoSuper.selectedContactType = null;

                ((IndividualInfoSuper)getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITCONTACTDETAIL;

            }
        });

        // retrieve available contact types
        lvContactTypes = view.findViewById(R.id.lvContactTypes);

        // first check whether we have already gotten the list of contact types and can move on or
        // whether we need to request them from the server.

        ContactTypesAPI.Type displayContactTypes = ((IndividualInfoSuper)getActivity()).displayContactTypes;

        // Picks the cache that matches the display type, and any value other than PHONE or EMAIL
        // uses the combined phone-and-email list. A null cache means no request has been started
        // yet for that type.
        switch (displayContactTypes) {
            case PHONE:
                if (((IndividualInfoSuper) getActivity()).contactPhoneTypes == null)
                    getContactTypes(displayContactTypes);
                else
                    loadContactTypesDirectly(((IndividualInfoSuper)getActivity()).contactPhoneTypes);
                break;
            case EMAIL:
                if (((IndividualInfoSuper) getActivity()).contactEmailTypes == null)
                    getContactTypes(displayContactTypes);
                else
                    loadContactTypesDirectly(((IndividualInfoSuper)getActivity()).contactEmailTypes);
                break;
            default:
                if (((IndividualInfoSuper) getActivity()).contactPhoneEmailTypes == null)
                    getContactTypes(displayContactTypes);
                else
                    loadContactTypesDirectly(((IndividualInfoSuper)getActivity()).contactPhoneEmailTypes);
        }
    }

    private void getContactTypes(ContactTypesAPI.Type type) {

        // The spinner stays visible until requestFinished hides it, whatever the response is.
        pbSpinner.setVisibility(View.VISIBLE);

        contactTypesInfo = new ContactTypesAPI(getSession(), type, false);

        switch (type)
        {
            // Points the activity's cache for this type at the request's contactTypeList before
            // the request runs; loadContactTypes repeats the same assignment once the response
            // arrives.
            case PHONE:
                ((IndividualInfoSuper)requireActivity()).contactPhoneTypes = contactTypesInfo.contactTypeList;
                break;
            case EMAIL:
                ((IndividualInfoSuper)requireActivity()).contactEmailTypes = contactTypesInfo.contactTypeList;
                break;
            default:
                ((IndividualInfoSuper)requireActivity()).contactPhoneEmailTypes = contactTypesInfo.contactTypeList;
        }

        // Registers this fragment as the callback before execute, so that the response reaches
        // requestFinished.
        contactTypesInfo.sessionResponseHandler = this;
        contactTypesInfo.execute();

    }

    /**
     * Called from requestFinished only after an OK response. It reads the type from the activity
     * again rather than from the request, so the list is stored under whatever displayContactTypes
     * holds at that moment.
     */
    private void loadContactTypes(FragmentActivity currentActivity) {

        ContactTypesAPI.Type displayContactTypes = ((IndividualInfoSuper)requireActivity()).displayContactTypes;

        switch (displayContactTypes)
        {
            case PHONE:
                ((IndividualInfoSuper)requireActivity()).contactPhoneTypes = contactTypesInfo.contactTypeList;
                break;
            case EMAIL:
                ((IndividualInfoSuper)requireActivity()).contactEmailTypes = contactTypesInfo.contactTypeList;
                break;
            default:
                ((IndividualInfoSuper)requireActivity()).contactPhoneEmailTypes = contactTypesInfo.contactTypeList;
        }

        showContactTypes(currentActivity, contactTypesInfo.contactTypeList);

    }

    private void loadContactTypesDirectly(List<ContactType> contactTypeList) {

        // No request runs on this path, so the spinner is hidden straight away.
        pbSpinner.setVisibility(View.INVISIBLE);

        showContactTypes(getActivity(), contactTypeList);
    }

    private void showContactTypes(FragmentActivity currentActivity, List<ContactType> typeList) {

        ContactTypeAdapter adapter = new ContactTypeAdapter(currentActivity,
                R.layout.groups_list_row, typeList);
        lvContactTypes.setAdapter(adapter);

        // The clicked item is taken by position from the activity's cache for the current display
        // type, not from typeList, so both must keep the same order; for example, position 2 with
        // EMAIL gives contactEmailTypes.get(2). After copying the type's name, codeType and
        // fgMasterCodeID into contactEdited, the handler sets the tab. It then calls init when the
        // host's class is exactly IndividualInfoPhone, and otherwise casts the host to
        // IndividualInfoTablet and calls showTab.
        lvContactTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    final View view, final int position, long id) {
                ContactTypesAPI.Type displayContactTypes = ((IndividualInfoSuper)requireActivity()).displayContactTypes;
                IndividualInfoSuper iis = ((IndividualInfoSuper)requireActivity());

                if (IndividualInfoSuper.selectedContactType == null)
                    IndividualInfoSuper.selectedContactType = new ContactType();

                IndividualInfoSuper.selectedContactType =
                        (displayContactTypes == ContactTypesAPI.Type.PHONE) ?
                                ((IndividualInfoSuper)getActivity()).
                                        contactPhoneTypes.get(position) :
                                ((displayContactTypes == ContactTypesAPI.Type.EMAIL) ?
                                        ((IndividualInfoSuper)getActivity()).
                                                contactEmailTypes.get(position) :
                                        ((IndividualInfoSuper)getActivity()).
                                                contactPhoneEmailTypes.get(position));

                // copy the selected type into the contact being edited
                ((IndividualInfoSuper)getActivity()).contactEdited.contactType =
                        IndividualInfoSuper.selectedContactType;
                ((IndividualInfoSuper)getActivity()).contactEdited.typeDescr =
                        IndividualInfoSuper.selectedContactType.name;
                ((IndividualInfoSuper)getActivity()).contactEdited.codeType =
                        IndividualInfoSuper.selectedContactType.codeType;
                ((IndividualInfoSuper)getActivity()).contactEdited.fgMasterCodeID =
                        IndividualInfoSuper.selectedContactType.fgMasterCodeID;

                System.out.println("ContactTypeFrag, contact type name:" + ((IndividualInfoSuper)getActivity()).contactEdited.contactType.name
                + ", code type:" + ((IndividualInfoSuper)getActivity()).contactEdited.contactType.codeType);

                ((IndividualInfoSuper)getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITCONTACTDETAIL;

                // different actions for the phone and tablet versions
                if (getActivity().getClass() == IndividualInfoPhone.class)
                    ((IndividualInfoPhone)getActivity()).init();
                else
                    ((IndividualInfoTablet)getActivity()).showTab();
            }
        });
    }

    /**
     * After the session runs in the background, this callback receives notification when the response from
     * the server has returned.  The response type determines how to proceed.
     *
     * @param  responseType  a response from the session call such as request finished, server busy/error, not responding
     */
    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {

        // Runs the base handling first. It then returns if the fragment is no longer added,
        // because the response can arrive after detaching and loadContactTypes calls
        // requireActivity.
        super.requestFinished(responseType);

        if (!isAdded())
            return;

        // Every response hides the spinner; only an OK response fills the list.
        pbSpinner.setVisibility(View.INVISIBLE);
        // Any other response leaves the list view as it was; the cache field was already assigned
        // in getContactTypes.
        if (responseType == RalbenixSession.ResponseType.OK) {
            loadContactTypes(getActivity());
        }
    }

}
