/*
 * Shows the host's individuals who have a phone number of one type as a selectable list, and
 * collects the chosen numbers and names on the host for sending an SMS. The type comes from the
 * fragment's "type" argument or, without arguments, from the host's selectedPhoneType. Each resume
 * with connection info clears the host's selections, rewires every button and requests rows
 * through IndvGroupPhonesAPI. requestFinished stores the rows as the host's indvPhones and builds
 * the adapter. A selection changes four things together: the row's selected flag, selectedRows,
 * and the host's selectedPhones and selectedIndividualNames.
 */
package com.ralbenix.base.individuals;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralbenix.base.API.IndvGroupPhonesAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.models.IndividualPhone;
import com.ralbenix.base.models.IndividualPhoneAdapter;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class IndividualsSMSFragment extends BaseFragment
{
    View view;
    StickyListHeadersListView indvList;
    public IndividualPhoneAdapter indvPhoneAdapter;
    IndvGroupPhonesAPI indvPhones;
    TextView tvNoPhone, tvTitle;
    ProgressBar progressBar;
    /**
     * Raw phone type, shown as the title. It is URL-encoded only when the request is built.
     */
    String phoneType;
    public ImageButton composeButton, cancelButton, selectAllButton;
    List<IndividualPhone> selectedRows;
    /**
     * Select-all toggle state. It is reset to false on each setup and flipped on each press.
     */
    boolean didSelectAll = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getActivity() != null)
        {
            // Arguments take priority and are written back to the host. An instance created
            // without arguments therefore reads the type from the host's selectedPhoneType.
            Bundle bundle = getArguments();
            if (bundle != null)
            {
                // A missing "type" key gives an empty string, which is still stored on the host.
                phoneType = bundle.getString("type", "");
                ((IndividualInfoSuper) getActivity()).selectedPhoneType = phoneType;
            }
            else
                phoneType = ((IndividualInfoSuper) getActivity()).selectedPhoneType;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null inflater nothing is inflated, and the current view field, possibly null, is
        // returned.
        if(inflater != null)
        {
            view = inflater.inflate(R.layout.fragment_phones_individuals_select, container, false);
            indvList = view.findViewById(R.id.lvPhones);
        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Setup runs only when the application has connection info.
        if(getActivity() != null && ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null)
        {
            fragmentSetup();
        }
    }

    public void fragmentSetup()
    {
        FragmentActivity a = IndividualsSMSFragment.this.getActivity();
        if(a != null)
        {
            a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            IndividualInfoSuper iis = (IndividualInfoSuper)a;
            // Selections start empty on every setup. The cached rows' selected flags are not
            // touched here.
            iis.selectedPhones.clear();
            iis.selectedIndividualNames.clear();
            selectedRows = new ArrayList<>();
            selectedRows.clear();
            didSelectAll = false;
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
                indvList.setFastScrollAlwaysVisible(true);

            // Views are looked up again on each setup, and every listener is replaced.
            tvNoPhone = view.findViewById(R.id.tvNoPhone);
            tvNoPhone.setVisibility(View.INVISIBLE);

            cancelButton = view.findViewById(R.id.bCancel);
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The phone host remembers this type as prevSelectedPhoneType and goes back.
                    // Any other host returns to the individuals view through
                    // fromEmailFragToIndvFragTablet.
                    if(getActivity().getClass() == IndividualInfoPhone.class)
                    {
                        ((IndividualInfoSuper) getActivity()).prevSelectedPhoneType = phoneType;
                        ((IndividualInfoPhone) getActivity()).onBackPressed();
                    }
                    else
                        ((IndividualInfoSuper) getActivity()).fromEmailFragToIndvFragTablet();
                }
            });

            tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText(phoneType);

            progressBar = view.findViewById(R.id.pbSpinner);
            progressBar.setVisibility(View.VISIBLE);

            composeButton = view.findViewById(R.id.bComposeMessage);
            // Compose starts disabled and is enabled only once a row is selected.
            composeButton.setEnabled(false);
            // Records the current type as the host's prevSelectedPhoneType before asking the host
            // to send.
            composeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((IndividualInfoSuper) getActivity()).prevSelectedPhoneType = phoneType;
                    ((IndividualInfoSuper) getActivity()).sendSMS();
                }
            });

            selectAllButton = view.findViewById(R.id.bSelectAll);
            selectAllButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ArrayList<IndividualPhone> indvPhones = ((IndividualInfoSuper) getActivity()).indvPhones;
                    // Presses alternate between selecting and clearing every row that has a phone.
                    // Selecting skips rows already flagged. For example, with four rows where
                    // three have phones and one of those is selected, two rows are added, so
                    // selectedRows, selectedPhones and selectedIndividualNames each grow by two.
                    // Clearing then removes the number and name of every row that has a phone, by
                    // value.
                    if (didSelectAll)
                    {
                        didSelectAll = false;
                        for (int i=0; i < indvPhones.size(); i++)
                        {
                            IndividualPhone phone = indvPhones.get(i);
                            if (phone.hasPhone())
                            {
                                phone.selected = false;
                                selectedRows.remove(phone);
                                ((IndividualInfoSuper)getActivity()).selectedPhones.remove(phone.contactPhone());
                                ((IndividualInfoSuper)getActivity()).selectedIndividualNames.remove(phone.attributes.preferredFullName);
                            }
                        }
                    }
                    else
                    {
                        didSelectAll = true;
                        for (int i=0; i < indvPhones.size(); i++)
                        {
                            IndividualPhone phone = indvPhones.get(i);
                            if (phone.hasPhone() && !phone.selected)
                            {
                                phone.selected = true;
                                selectedRows.add(phone);
                                ((IndividualInfoSuper)getActivity()).selectedPhones.add(phone.contactPhone());
                                ((IndividualInfoSuper)getActivity()).selectedIndividualNames.add(phone.attributes.preferredFullName);
                            }
                        }
                    }
                    // Compose is enabled only while at least one row is selected. The adapter
                    // refresh redraws the changed flags.
                    composeButton.setEnabled(selectedRows.size() > 0);
                    indvPhoneAdapter.notifyDataSetChanged();
                }
            });

            // Buttons stay hidden until displayPhoneList sees a non-empty list.
            setButtonsVisibility(false);

            // The phone host hides the navigation drawer, sets a "Back" nav bar and marks the
            // phone tab as current. Any other host is cast to the tablet and only has
            // setVisibility called.
            if(getActivity().getClass() == IndividualInfoPhone.class)
            {
                iis.needsNavigationDrawer = false;
                ((IndividualInfoPhone)a).setNavBar("Back");
                ((IndividualInfoPhone)a).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVPHONE;
            }
            else
            {
                // Tablet
                ((IndividualInfoTablet)a).setVisibility();
            }

            // Rows are requested on every setup, even when the host already holds indvPhones.
            getIndvWithPhones();
        }
    }

    /**
     * Shows or hides compose, cancel and select-all together. INVISIBLE keeps the space they take
     * in the layout.
     */
    private void setButtonsVisibility(boolean visible)
    {
        if(visible)
        {
            composeButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
        }
        else
        {
            composeButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            selectAllButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the request from the host's encoded search text, the selected group's ID and the
     * URL-encoded phone type. The response comes back to requestFinished because this fragment is
     * the handler.
     */
    public void getIndvWithPhones()
    {
        FragmentActivity a = IndividualsSMSFragment.this.getActivity();
        if(a != null)
        {
            progressBar.setVisibility(View.VISIBLE);
            String query = IndividualIndividualsFragment.encodeSearch(((IndividualInfoSuper)a).search);
            int groupId = ((IndividualInfoSuper)a).individualInfoViewModel.selectedGroup.ID;
            String phoneType = null;
            // The local phoneType shadows the field, so the title keeps the raw value. If UTF-8
            // encoding throws, the application shows error 14 and no request is sent, which leaves
            // the spinner visible.
            try
            {
                phoneType = URLEncoder.encode(this.phoneType, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                ((BaseApplication)getActivity().getApplication()).displayError(14);
                return;
            }
            indvPhones = new IndvGroupPhonesAPI(getSession(), groupId, query, phoneType);
            indvPhones.sessionResponseHandler = this;
            indvPhones.execute();
        }
    }

    /**
     * Stores the fetched rows as the host's indvPhones and displays them.
     */
    public void loadIndvWithPhones()
    {
        if(this.getActivity() != null)
        {
            ((IndividualInfoSuper)this.getActivity()).indvPhones = (ArrayList<IndividualPhone>)indvPhones.indvPhones;
            displayPhoneList();
        }
    }

    /**
     * Rebuilds the list from the host's cache, then adds each row that is already flagged
     * selected back to the selections. Rows are read back through the list view by position.
     */
    public void loadIndvWithPhonesDirectly()
    {
        displayPhoneList();
        // Must follow displayPhoneList, which sets the adapter that getItemAtPosition reads from.
        // Matching rows are appended to the existing selections, which are not cleared first.
        for(int i = 0; i < ((IndividualInfoSuper) getActivity()).indvPhones.size(); i++)
        {
            IndividualPhone item = (IndividualPhone) indvList.getItemAtPosition(i);
            if (item.selected && item.hasPhone())
            {
                selectedRows.add(item);
                ((IndividualInfoSuper) getActivity()).selectedPhones.add(item.contactPhone());
                ((IndividualInfoSuper) getActivity()).selectedIndividualNames.add(item.attributes.preferredFullName);
            }
        }
    }

    private void displayPhoneList()
    {
        FragmentActivity a = this.getActivity();
        if(a != null)
        {
            progressBar.setVisibility(View.INVISIBLE);
            // An empty result shows the no-phone text and hides the buttons; otherwise the text is
            // hidden and the buttons are shown. The adapter is rebuilt over the host's list on
            // every call.
            if(((IndividualInfoSuper)a).indvPhones.size() == 0)
            {
                tvNoPhone.setVisibility(View.VISIBLE);
                setButtonsVisibility(false);
            }
            else
            {
                tvNoPhone.setVisibility(View.INVISIBLE);
                setButtonsVisibility(true);
            }
            selectAllButton.setEnabled(true);
            cancelButton.setEnabled(true);
            indvPhoneAdapter = new IndividualPhoneAdapter(a, R.layout.image_detail_list_row, ((IndividualInfoSuper)a).indvPhones);
            indvList.setAdapter(indvPhoneAdapter);
            indvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, final View view, int position, long id)
                {
                    setPhoneRecord(position);
                    indvPhoneAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The tapped row becomes the host's selectedIndvPhone before the toggle, because
     * toggleSelectedPhone reads the selected flag through that field.
     */
    private void setPhoneRecord(int position)
    {
        if (this.getActivity() != null)
        {
            IndividualPhone item = (IndividualPhone) indvList.getItemAtPosition(position);
            ((IndividualInfoSuper)this.getActivity()).selectedIndvPhone = item;
            toggleSelectedPhone(item);
            composeButton.setEnabled(selectedRows.size() > 0);
        }
    }

    /**
     * Rows without a phone are ignored. For other rows the flag decides whether the row, its
     * number and its name are added to or removed from the three selection collections.
     */
    private void toggleSelectedPhone(IndividualPhone indvPhone)
    {
        FragmentActivity a = this.getActivity();
        if(a != null && indvPhone.hasPhone())
        {
            IndividualInfoSuper iis = (IndividualInfoSuper)a;
            if(!iis.selectedIndvPhone.selected)
            {
                selectedRows.add(indvPhone);
                iis.selectedPhones.add(indvPhone.contactPhone());
                iis.selectedIndividualNames.add(indvPhone.attributes.preferredFullName);
                iis.selectedIndvPhone.selected = true;
            }
            else
            {
                selectedRows.remove(indvPhone);
                iis.selectedPhones.remove(indvPhone.contactPhone());
                iis.selectedIndividualNames.remove(indvPhone.attributes.preferredFullName);
                iis.selectedIndvPhone.selected = false;
            }
        }
    }

    /**
     * Lets the host record this fragment's type as prevSelectedPhoneType. requireActivity throws
     * IllegalStateException if the fragment is not attached.
     */
    public void setPrevPhoneType()
    {
        IndividualInfoSuper iis = (IndividualInfoSuper)requireActivity();
        iis.prevSelectedPhoneType = phoneType;
    }

    /**
     * Called when the request ends
     */
    @Override
    public void requestFinished(RalbenixSession.ResponseType response)
    {
        super.requestFinished(response);
        // Only an OK response on an attached fragment loads the rows. Other responses leave the
        // spinner visible.
        if(isAdded())
        {
            if (response == RalbenixSession.ResponseType.OK)
            {
                progressBar.setVisibility(View.INVISIBLE);
                loadIndvWithPhones();
            }
        }
    }
}
