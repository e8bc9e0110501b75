/*
 * Lets the user tick and untick the groups an individual can be assigned to, then sends only the
 * differences to the server. On resume, fragmentSetup wires Save and Cancel and fills the list in
 * one of two ways: from the activity's cached group list, or by starting
 * IndvSubscribableGroupsAPI, whose completion comes back through requestFinished into
 * loadAllGroups. Row taps toggle the shared group objects and record them in editedGroups. Save
 * compares those records with the individual's original personal groups in updateGroups, while
 * Cancel flips them back. Both buttons then return the host to the groups tab, on phone by init
 * and otherwise by showTab.
 */
package com.ralbenix.base.individuals.PersonalGroups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ralbenix.base.API.AddIndvGroupAPI;
import com.ralbenix.base.API.DeleteIndvGroupAPI;
import com.ralbenix.base.API.IndvSubscribableGroupsAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.models.EditPersonalGroupsAdapter;
import com.ralbenix.base.models.IndividualGroups;
import com.ralbenix.base.models.IndvGroupForEdit;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class EditPersonalGroupsFragment extends BaseFragment {

    /**
     * Request whose groupNames list is read by loadAllGroups once requestFinished reports that the
     * fetch is done.
     */
    IndvSubscribableGroupsAPI allGroups;
    /**
     * Group objects bound to the adapter; their selected field (0 or 1) is what the rows show and
     * what taps change. After loadAllGroupsDirectly this is the activity's cached list itself, so
     * edits also land in that cache.
     */
    List<IndividualGroups> allIndvGroups;
    /**
     * The individual's personal groups as they stood when the list was loaded; updateGroups
     * matches against them by groupName, not by ID.
     */
    List<IndividualGroups> initialSelectedGroups;
    EditPersonalGroupsAdapter adapter;
    Button btnSave, btnCancel;
    StickyListHeadersListView groupList;
    View view;
    ProgressBar pbSpinner;
    /**
     * One record per tapped group, carrying its state after the latest tap; created in onCreate
     * and not cleared anywhere in this class.
     */
    HashSet<IndvGroupForEdit> editedGroups;
    /**
     * True only while the subscribable-groups fetch is outstanding, so requestFinished does not
     * rebuild the list when an add or delete request completes on the same handler.
     */
    boolean isLoadingGroups;

    public EditPersonalGroupsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.editedGroups = new HashSet<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null inflater the previously kept view is returned and groupList is left as it
        // was.
        if (inflater != null) {
            view = inflater.inflate(R.layout.fragment_edit_personal_groups, container, false);
            groupList = (StickyListHeadersListView) view.findViewById(R.id.lv_groups);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup needs an attached activity and connection info; without connection info the screen
        // stays unfilled until a later resume.
        if (this.isAdded()) {
            if (((RalbenixApplication) this.getActivity().getApplication()).getConnectionInfo() != null) {
                this.fragmentSetup();
            }
        }
    }

    public void fragmentSetup() {
        if (this.isAdded()) {
            // Views are looked up in the inflated layout, so onCreateView must have produced a
            // non-null view before this runs.
            pbSpinner = (ProgressBar) view.findViewById(R.id.pbSpinner);
            btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelChanges();
                    ((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVGROUPS;
                    // Any host other than IndividualInfoPhone is cast to IndividualInfoTablet.
                    if (getActivity().getClass() == IndividualInfoPhone.class) {
                        ((IndividualInfoPhone) getActivity()).init();
                    } else {
                        ((IndividualInfoTablet) getActivity()).showTab();
                    }
                }
            });

            btnSave = (Button) view.findViewById(R.id.btn_save);
            btnSave.setEnabled(true);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled before the work starts; only the next fragmentSetup enables it
                    // again.
                    btnSave.setEnabled(false);
                    // updateGroups waits on its requests, so the tab switch below runs only after
                    // the server calls finish or fail.
                    updateGroups();
                    ((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVGROUPS;
                    if (getActivity().getClass() == IndividualInfoPhone.class) {
                        ((IndividualInfoPhone) getActivity()).init();
                    } else {
                        ((IndividualInfoTablet) getActivity()).showTab();
                    }
                }
            });

            List<IndividualGroups> indvAllSubscribableGroups = ((IndividualInfoSuper) getActivity()).indvAllSubscribableGroups;
            // A missing or empty cache, or the reload flag set by setGroupRecord, forces a fresh
            // fetch. The flag is cleared now so a later setup can reuse the cache that
            // loadAllGroups stores.
            if (indvAllSubscribableGroups == null || indvAllSubscribableGroups.size() == 0 || ((IndividualInfoSuper) getActivity()).assignableGroupNeedReload) {
                isLoadingGroups = true;
                ((IndividualInfoSuper) getActivity()).assignableGroupNeedReload = false;
                getAllGroups();
            } else {
                isLoadingGroups = false;
                loadAllGroupsDirectly();
            }
        }
    }

    private void updateGroups() {
        int asId = ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.individualInfo.indv.id;
        int fmAddressId = ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.individualInfo.indv.fmAddress_ID;
        List<IndvGroupForEdit> addGroups = new ArrayList<>();
        List<IndvGroupForEdit> removeGroups = new ArrayList<>();
        StringBuilder addIDs = new StringBuilder();
        StringBuilder removeIDs = new StringBuilder();
        // Builds the diff: a tapped group is removed if it was originally held and now reads 0,
        // added if it was not held and now reads 1, and otherwise ignored. Example: original {A,
        // B}; the user unticks B (ID 5) and ticks C (ID 9), giving removeIDs "5," and addIDs "9,".
        for (IndvGroupForEdit g1 : editedGroups) {
            boolean inOriginal = false;
            for (IndividualGroups g2 : initialSelectedGroups) {
                if (g2.groupName.equals(g1.groupName)) {
                    inOriginal = true;
                    if (g1.selected == 0) {
                        removeGroups.add(g1);
                        removeIDs.append(g1.ID).append(",");
                    }
                    break;
                }
            }
            if (!inOriginal && g1.selected == 1) {
                addGroups.add(g1);
                addIDs.append(g1.ID).append(",");
            }
        }
        AddIndvGroupAPI addIndvGroupAPI;
        if (addGroups.size() > 0) {
            String ids = addIDs.toString();
            // Drops the trailing comma; at least one ID was appended, so "9," becomes "9".
            ids = ids.substring(0, ids.length() - 1);
            addIndvGroupAPI = new AddIndvGroupAPI(getSession(), asId, fmAddressId, ids);
            addIndvGroupAPI.sessionResponseHandler = this;
            try {
                // Cleared so this request's completion, which also reaches requestFinished, is not
                // mistaken for the groups fetch.
                isLoadingGroups = false;
                // get() blocks until the task finishes. On failure the error message is shown and
                // the method returns, so no delete is attempted and indvGroupsUpdated stays unset.
                addIndvGroupAPI.execute().get();
            } catch (ExecutionException e) {
                ((BaseApplication) this.getActivity().getApplication()).displayError(14);
                return;

            } catch (InterruptedException e) {
                ((BaseApplication) this.getActivity().getApplication()).displayError(14);
                return;
            }
            ((IndividualInfoSuper) getActivity()).indvGroupsUpdated = true;
        }

        if (removeGroups.size() > 0) {
            String ids = removeIDs.toString();
            ids = ids.substring(0, ids.length() - 1);
            DeleteIndvGroupAPI api = new DeleteIndvGroupAPI(getSession(), asId, ids);
            api.sessionResponseHandler = this;
            try {
                isLoadingGroups = false;
                api.execute().get();
            } catch (ExecutionException e) {
                ((BaseApplication) this.getActivity().getApplication()).displayError(14);
                return;

            } catch (InterruptedException e) {
                ((BaseApplication) this.getActivity().getApplication()).displayError(14);
                return;
            }
            // If a removed group has the same name as the view model's selected group, that
            // group's member list is flagged for refresh; the first match ends the loop.
            for (IndvGroupForEdit g1 : removeGroups) {
                if (g1.groupName.equals(((IndividualInfoSuper) this.getActivity()).individualInfoViewModel.selectedGroup.groupName)){
                    ((IndividualInfoSuper) this.getActivity()).groupMembersNeedsRefresh = true;
                    break;
                }
            }
            ((IndividualInfoSuper) getActivity()).indvGroupsUpdated = true;
        }

        // Only the tablet host reacts to the refresh flag here, switching to the individual-select
        // tab and reinitialising; the Save handler then sets the current tab again afterwards.
        if (((IndividualInfoSuper) this.getActivity()).groupMembersNeedsRefresh && this.getActivity().getClass() == IndividualInfoTablet.class) {
            ((IndividualInfoSuper) this.getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVSELECT;
            ((IndividualInfoTablet) this.getActivity()).init();
        }
    }

    private void cancelChanges() {
        // Nothing was tapped, so the shared list needs no undo.
        if (editedGroups.size() == 0)
            return;

        // Each recorded group's selected value in allIndvGroups is flipped, matched by name, to
        // undo the in-memory toggles made on the shared objects.
        for (IndvGroupForEdit g1 : editedGroups) {
            for (IndividualGroups g2 : allIndvGroups) {
                if (g1.groupName.equals(g2.groupName)) {
                    if (g2.selected == 1) {
                        g2.selected = 0;
                    } else {
                        g2.selected = 1;
                    }
                    break;
                }
            }
        }
    }

    private void loadAllGroupsDirectly() {
        pbSpinner.setVisibility(View.INVISIBLE);
        // Uses the cached list object directly, so the marks set below and later taps modify the
        // activity's cache.
        allIndvGroups = ((IndividualInfoSuper) this.getActivity()).indvAllSubscribableGroups;
        initialSelectedGroups = ((IndividualInfoSuper) this.getActivity()).individualInfoViewModel.individualInfo.indv.personalGroups;
        // Matches by name and only sets 1; groups with no match keep whatever selected value they
        // already had.
        for (IndividualGroups g2 : allIndvGroups) {
            for (IndividualGroups g1 : initialSelectedGroups) {
                if (g1.groupName.equals(g2.groupName)) {
                    g2.selected = 1;
                    break;
                }
            }
        }
        adapter = new EditPersonalGroupsAdapter(getActivity(), R.layout.image_simple_list_row, allIndvGroups);
        groupList.setAdapter(adapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                setGroupRecord(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getAllGroups() {
        // Nothing is loaded here; because fragmentSetup set isLoadingGroups, requestFinished
        // continues with loadAllGroups.
        pbSpinner.setVisibility(View.VISIBLE);
        allGroups = new IndvSubscribableGroupsAPI(getSession(), "");
        allGroups.sessionResponseHandler = this;
        allGroups.execute();
    }

    private void loadAllGroups() {
        pbSpinner.setVisibility(View.INVISIBLE);
        initialSelectedGroups = ((IndividualInfoSuper) this.getActivity()).individualInfoViewModel.individualInfo.indv.personalGroups;
        allIndvGroups = allGroups.groupNames;
        //Cached copy of the assignable groups, reused by later setups until a reload is flagged.
        ((IndividualInfoSuper) this.getActivity()).indvAllSubscribableGroups = new ArrayList<>(allIndvGroups);
        // Same name-based marking as loadAllGroupsDirectly, done after the cache copy; the copy
        // holds the same element objects, so these marks reach the cache too.
        for (IndividualGroups g2 : allIndvGroups) {
            for (IndividualGroups g1 : initialSelectedGroups) {
                if (g1.groupName.equals(g2.groupName)) {
                    g2.selected = 1;
                    break;
                }
            }
        }
        adapter = new EditPersonalGroupsAdapter(getActivity(), R.layout.image_simple_list_row, allIndvGroups);
        groupList.setAdapter(adapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                setGroupRecord(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setGroupRecord(int position) {
        IndividualGroups g = allIndvGroups.get(position);
        // Only 0 and 1 are toggled; any other value is left as is but still recorded.
        switch (g.selected) {
            case 0:
                g.selected = 1;
                break;
            case 1:
                g.selected = 0;
                break;
        }
        // HashSet.add keeps an existing equal element, so any equal record is removed first to
        // make the stored one carry the new selected value.
        editedGroups.remove(new IndvGroupForEdit(g.ID, g.groupName, g.selected));
        // Every tap also sets assignableGroupNeedReload, so the next fragmentSetup fetches groups
        // again instead of reusing the edited cache.
        editedGroups.add(new IndvGroupForEdit(g.ID, g.groupName, g.selected));
        ((IndividualInfoSuper) requireActivity()).assignableGroupNeedReload = true;
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);
        // A response arriving after the fragment has left its activity is ignored.
        if (this.getActivity() == null)
            return;
        if (isLoadingGroups)
            loadAllGroups();
    }
}
