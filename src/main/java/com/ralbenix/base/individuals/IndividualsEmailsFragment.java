/*
 * Shows the host's individuals as a selectable email list and collects the chosen contact email
 * ids on the host activity. On resume, when connection info exists, fragmentSetup wires the
 * buttons. It then either fetches rows through IndvGroupEmailsAPI or reuses the host's cached
 * indvEmails. A fetch reports back through requestFinished, which stores the rows on the host and
 * builds the adapter. A selection lives in three places that change together: each row's selected
 * flag, selectedRows here, and the host's selectedEmailIds. The host is cast to
 * IndividualInfoSuper, and any host that is not IndividualInfoPhone is cast to
 * IndividualInfoTablet.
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

import androidx.fragment.app.FragmentActivity;

import com.ralbenix.base.API.IndvGroupEmailsAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.models.IndividualEmail;
import com.ralbenix.base.models.IndividualEmailAdapter;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.List;

public class IndividualsEmailsFragment extends BaseFragment
{
    View view;
    StickyListHeadersListView indvList;
    public IndividualEmailAdapter indvEmailAdapter;
    IndvGroupEmailsAPI indvEmails;
    ProgressBar progressBar;
    public ImageButton composeButton, cancelButton, selectAllButton;
    /**
     * Rows currently selected. The list is rebuilt on each fragmentSetup, and every toggle keeps
     * it in step with the host's selectedEmailIds.
     */
    List<IndividualEmail> selectedRows;
    /**
     * Whether the next select-all press clears rather than selects. It flips on each press and is
     * not worked out from the rows' actual flags.
     */
    boolean didSelectAll = false;
    /**
     * Decides what the compose button asks the host to do. It is public so the host can set it,
     * and the selection code here switches it between EMAIL_SELECTED and EMAIL_NONE.
     */
    public IndividualIndividualsFragment.ShareAction currentShareAction;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_emails_individuals_select, container, false);
        indvList = view.findViewById(R.id.lvEmails);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Setup, and with it any fetch and every button listener, runs only when the application
        // holds connection info. Otherwise the inflated layout gets no listeners or data.
        if(getActivity() != null && ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null)
            fragmentSetup();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the selected flags on the host's cached rows. fragmentSetup rebuilds selections
        // from those flags, so a later view starts with nothing selected.
        unselectEmails();
    }

    /**
     * Runs on every resume. It empties the host's selectedEmailIds and starts a new selectedRows,
     * then refills both from cached rows still flagged selected. Views are looked up once and kept, but their listeners
     * are replaced each time.
     */
    public void fragmentSetup()
    {
        FragmentActivity a = this.getActivity();
        if(a != null)
        {
            a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            IndividualInfoSuper iis = (IndividualInfoSuper)a;
            iis.selectedEmailIds.clear();
            selectedRows = new ArrayList<>();
            selectedRows.clear();
            if(iis.indvEmails != null)
            {
                for (IndividualEmail email : iis.indvEmails)
                {
                    if (email.selected && email.hasEmail())
                    {
                        selectedRows.add(email);
                        iis.selectedEmailIds.add(email.attributes.contactEmailId);
                    }
                }
            }
            // On API level 19 exactly, the list's fast-scroll thumb is forced to stay visible.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
                indvList.setFastScrollAlwaysVisible(true);

            if (cancelButton == null)
                cancelButton = view.findViewById(R.id.bCancel);
            // The phone host returns to the individuals view directly. Any other host is treated
            // as the tablet, which also calls hidesShareMenu(false).
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(getActivity().getClass() == IndividualInfoPhone.class)
                    {
                        ((IndividualInfoSuper) getActivity()).fromEmailFragToIndvFrag();
                    }
                    else
                    {
                        ((IndividualInfoSuper) getActivity()).fromEmailFragToIndvFragTablet();
                        ((IndividualInfoTablet) getActivity()).hidesShareMenu(false);
                    }
                }
            });

            if(progressBar == null)
                progressBar = view.findViewById(R.id.pbSpinner);
            // The spinner stays visible until displayEmailList or a successful response hides it.
            progressBar.setVisibility(View.VISIBLE);

            if(composeButton == null)
                composeButton = view.findViewById(R.id.bComposeEmail);
            composeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With EMAIL_NONE, or any other action, a tap does nothing.
                    if(currentShareAction == IndividualIndividualsFragment.ShareAction.EMAIL_SELECTED)
                        ((IndividualInfoSuper)getActivity()).emailSelected();
                    else if(currentShareAction == IndividualIndividualsFragment.ShareAction.EMAIL_ALL)
                        ((IndividualInfoSuper)getActivity()).emailAll();
                }
            });

            if(selectAllButton == null)
                selectAllButton = view.findViewById(R.id.bSelectAll);
            selectAllButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    List<IndividualEmail> indvEmails = ((IndividualInfoSuper)getActivity()).indvEmails;
                    // Presses alternate between clearing and selecting every row that has an
                    // address. For example, take three rows where two have addresses and one of
                    // those two is already selected. The selecting pass adds only the other one,
                    // so selectedRows grows from 1 to 2 and no id is added twice. The next press,
                    // the clearing pass, then removes both.
                    if (didSelectAll)
                    {
                        didSelectAll = false;
                        if (indvEmails != null)
                        {
                            for (int i=0; i < indvEmails.size(); i++)
                            {
                                IndividualEmail email = indvEmails.get(i);
                                if (email.hasEmail())
                                {
                                    email.selected = false;
                                    // The id removal below boxes the id with Integer.valueOf, so
                                    // the id is removed by value rather than used as a position.
                                    selectedRows.remove(email);
                                    ((IndividualInfoSuper)getActivity()).selectedEmailIds.remove(Integer.valueOf(email.attributes.contactEmailId));
                                }
                            }
                        }
                        currentShareAction = IndividualIndividualsFragment.ShareAction.EMAIL_NONE;
                    }
                    else
                    {
                        didSelectAll = true;
                        if (indvEmails != null)
                        {
                            for (int i = 0; i < indvEmails.size(); i++)
                            {
                                IndividualEmail email = indvEmails.get(i);
                                if (email.hasEmail() && !email.selected)
                                {
                                    email.selected = true;
                                    selectedRows.add(email);
                                    ((IndividualInfoSuper)getActivity()).selectedEmailIds.add(email.attributes.contactEmailId);
                                }
                            }
                        }
                        currentShareAction = IndividualIndividualsFragment.ShareAction.EMAIL_SELECTED;
                    }
                    // Compose is enabled only while at least one row is selected. The adapter
                    // refresh redraws the changed flags.
                    composeButton.setEnabled(selectedRows.size() > 0);
                    indvEmailAdapter.notifyDataSetChanged();
                }
            });

            // Both hosts hide the navigation drawer and mark the email tab as current. A request
            // is sent only when the host has no cached rows, so coming back to this tab reuses the
            // earlier result.
            if(a.getClass() == IndividualInfoPhone.class)
            {
                iis.needsNavigationDrawer = false;

                ((IndividualInfoPhone) a).setNavBar("Back");
                ((IndividualInfoPhone) a).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEMAIL;

                if(iis.indvEmails == null)
                    getIndvWithEmails();
                else
                    loadIndvWithEmailsDirectly();
            }
            else
            {
                iis.needsNavigationDrawer = false;
                IndividualInfoTablet iit = (IndividualInfoTablet)a;
                iit.individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEMAIL;
                iit.setVisibility();
                if(iis.indvEmails == null)
                    getIndvWithEmails();
                else
                    loadIndvWithEmailsDirectly();
            }
        }
    }

    /**
     * Starts an async request filtered by the host's encoded search text. It uses the selected
     * group's ID, or the all-individuals group's ID when needsIndvSearchInAllIndvs is set. Results
     * arrive in requestFinished because this fragment is the response handler.
     */
    public void getIndvWithEmails()
    {
        progressBar.setVisibility(View.VISIBLE);
        String query = IndividualIndividualsFragment.encodeSearch(((IndividualInfoSuper)requireActivity()).search);
        int groupId = ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.selectedGroup.ID;
        if (((IndividualInfoSuper)requireActivity()).needsIndvSearchInAllIndvs)
            groupId = ((IndividualInfoSuper)requireActivity()).allIndvsGroup.ID;
        indvEmails = new IndvGroupEmailsAPI(getSession(), groupId, query);
        indvEmails.sessionResponseHandler = this;
        indvEmails.execute();
    }

    /**
     * Copies the request's rows into the host's indvEmails, which becomes the cache that later
     * setups reuse, then shows them.
     */
    public void loadIndvWithEmails()
    {
        if(this.getActivity() != null)
        {
            ((IndividualInfoSuper)this.getActivity()).indvEmails = (ArrayList<IndividualEmail>)indvEmails.indvEmails;
            displayEmailList();
        }
    }

    public void loadIndvWithEmailsDirectly()
    {
        displayEmailList();
    }

    /**
     * Builds a fresh adapter over the host's cached list on every call. Row taps go to
     * setEmailRecord, and the adapter is refreshed after each toggle.
     */
    private void displayEmailList()
    {
        final FragmentActivity a = IndividualsEmailsFragment.this.getActivity();
        if(a != null)
        {
            progressBar.setVisibility(View.INVISIBLE);
            selectAllButton.setEnabled(true);
            cancelButton.setEnabled(true);
            indvEmailAdapter = new IndividualEmailAdapter(a, R.layout.image_detail_list_row, ((IndividualInfoSuper)a).indvEmails);
            indvList.setAdapter(indvEmailAdapter);
            indvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, final View view, int position, long id)
                {
                    setEmailRecord(position);
                    indvEmailAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The tapped row is stored as the host's selectedIndvEmail before toggling, because
     * toggleSelectedEmail reads the current flag through that field. Reversing the order would
     * test the previously tapped row instead. Deselecting the last row disables compose but leaves
     * currentShareAction as it was.
     */
    private void setEmailRecord(int position)
    {
        final FragmentActivity a = IndividualsEmailsFragment.this.getActivity();
        if (a != null)
        {
            ((IndividualInfoSuper)a).selectedIndvEmail = (IndividualEmail) indvList.getItemAtPosition(position);
            toggleSelectedEmail((IndividualEmail) indvList.getItemAtPosition(position));
            composeButton.setEnabled(selectedRows.size() > 0);
            if (selectedRows.size() > 0)
                currentShareAction = IndividualIndividualsFragment.ShareAction.EMAIL_SELECTED;
        }
    }

    /**
     * Rows without an address are ignored. For other rows the flag decides the direction. An
     * unselected row is added to selectedRows and selectedEmailIds and flagged. A selected row is
     * removed from both and unflagged.
     */
    private void toggleSelectedEmail(IndividualEmail indvEmail)
    {
        FragmentActivity a = this.getActivity();
        if(a != null && indvEmail.hasEmail())
        {
            if(!((IndividualInfoSuper) a).selectedIndvEmail.selected)
            {
                selectedRows.add(indvEmail);
                ((IndividualInfoSuper) a).selectedEmailIds.add(indvEmail.attributes.contactEmailId);
                ((IndividualInfoSuper) a).selectedIndvEmail.selected = true;
            }
            else
            {
                selectedRows.remove(indvEmail);
                ((IndividualInfoSuper) a).selectedEmailIds.remove(Integer.valueOf(indvEmail.attributes.contactEmailId));
                ((IndividualInfoSuper) a).selectedIndvEmail.selected = false;
            }
        }
    }

    /**
     * Called when the request ends
     */
    @Override
    public void requestFinished(RalbenixSession.ResponseType response)
    {
        super.requestFinished(response);
        // Only a successful response, while the fragment is still attached, stores and shows the
        // rows. Any other response leaves the spinner showing and the host's cache untouched.
        if(isAdded())
        {
            if (response == RalbenixSession.ResponseType.OK)
            {
                progressBar.setVisibility(View.INVISIBLE);
                loadIndvWithEmails();
            }
        }
    }

    /**
     * Resets every cached row's selected flag and redraws the adapter. An empty or absent list is
     * left alone.
     */
    private void unselectEmails()
    {
        FragmentActivity a = this.getActivity();
        ArrayList<IndividualEmail> indvEmails = ((IndividualInfoSuper) a).indvEmails;
        if(a != null && indvEmails != null && !indvEmails.isEmpty())
        {
            for (IndividualEmail email : indvEmails)
            {
                if (email.selected)
                    email.selected = false;
            }
            indvEmailAdapter.notifyDataSetChanged();
        }
    }
}
