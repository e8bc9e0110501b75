/*
 * Shows the payees held by the activity-scoped PayeeViewModel as a searchable list, and lets the
 * user pick, rename, delete or add a payee. The view model owns the list. Changes to its live list
 * are replayed one by one on the adapter, so an adapter position and a view-model position name
 * the same payee. Picking a payee stores it as the current payee and navigates back. Once the view
 * has first been laid out, the current payee is highlighted and smoothly scrolled to the centre.
 */
package com.ralbenix.base.receipts.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.Gui.CenteringSmoothScroller;
import com.ralbenix.base.Gui.EditTextDialogFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.models.LiveList;
import com.ralbenix.base.receipts.Adapter.PayeesAdapter;
import com.ralbenix.base.receipts.Model.Payee;
import com.ralbenix.base.receipts.ReceiptActivity;
import com.ralbenix.base.receipts.ViewModel.PayeeViewModel;

import java.util.ArrayList;

public class PayeesFragment extends BaseFragment {
    /**
     * Comes from the hosting activity's ViewModelProvider, so it outlives this fragment and is the
     * same instance that other users of that provider see.
     */
    private PayeeViewModel payeeViewModel;

    private SearchView searchView;
    private RecyclerView payeesView;
    private PayeesAdapter payeesAdapter;
    private ProgressBar spinner;
    private LinearLayoutManager layoutManager;
    private ImageButton refreshButton;

    public static PayeesFragment newInstance() {
        return new PayeesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and the new-payee menu item would
        // not appear.
        setHasOptionsMenu(true);

        payeeViewModel = new ViewModelProvider(requireActivity()).get(PayeeViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ReceiptActivity) requireActivity()).setNavTitle(R.string.payee_nav_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_payees, container, false);
        // Highlighting waits for the first layout pass, because the scroller needs rows that have
        // been laid out before it can reach its target.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before doing any work, so later layout passes, such
                // as those caused by list updates, do not highlight and scroll again.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onViewDisplayed(v, savedInstanceState);
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchView = (SearchView) view.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        if (payeeViewModel.getCurrentPayee().getValue() == null) {
            // No payee chosen yet: focus the search field and bring up the keyboard
            searchView.setIconified(true);
            searchView.requestFocusFromTouch();
            InputMethodManager inputMethodManager =
                    (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // The filter text lives in the view model, so it survives re-creation of the view. It is
        // restored before the listener below is attached, so restoring it does not run
        // filterPayeesBySearch again.
        searchView.setQuery(payeeViewModel.filterText, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke. The adapter learns the result through the live-list
                // observer below, not through this callback.
                payeeViewModel.filterPayeesBySearch(newText);
                return true;
            }
        });

        payeesView = (RecyclerView) view.findViewById(R.id.payees_view);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        payeesView.addItemDecoration(dividerItemDecoration);

        // Starts empty; its contents arrive only through the live-list observer.
        payeesAdapter = new PayeesAdapter(new ArrayList<>());
        payeesView.setAdapter(payeesAdapter);
        payeesAdapter.setOnPayeeClickedListener(new PayeesAdapter.PayeeListListener() {
            @Override
            public void onPayeeSelected(int position) {
                // The position comes from the adapter, which mirrors the view model's live list,
                // so the view model can resolve it to the same payee.
                payeeViewModel.setCurrentPayeeByPosition(position);
                ((ReceiptActivity) requireActivity()).getRouter().backButtonTapped();
            }

            @Override
            public void onPayeeEdit(int position) {
                editPayeeTapped(position);
            }

            @Override
            public void onPayeeDelete(int position) {
                deletePayeeTapped(position);
            }
        });

        spinner = (ProgressBar) view.findViewById(R.id.spinner);
        // Each kind of list change is forwarded to the adapter with the same position, which keeps
        // adapter positions in step with the view model.
        payeeViewModel.getPayeeLiveList().observeList(this, new LiveList.ChangeListener<Payee>() {
            @Override
            public void onReplaceList(ArrayList<Payee> newPayees) {
                payeesAdapter.onReplaceList(newPayees);
                // A replaced list hides the spinner only once loading has finished. A replacement
                // that arrives while payeesAreLoading is still true leaves the spinner showing,
                // and item-level changes never touch it.
                if (!payeeViewModel.payeesAreLoading) {
                    spinner.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReplaceItem(int position, Payee newPayee) {
                payeesAdapter.onReplaceItem(position, newPayee);
            }

            @Override
            public void onAddItem(int position, Payee newPayee) {
                payeesAdapter.onAddItem(position, newPayee);
            }

            @Override
            public void onRemoveItem(int position) {
                payeesAdapter.onRemoveItem(position);
            }
        });

        // Kept in a field because emphasizePayee starts its smooth scroll on this manager.
        layoutManager = new LinearLayoutManager(getContext());
        payeesView.setLayoutManager(layoutManager);

        refreshButton = (ImageButton) view.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner becomes visible here and is hidden again only in onReplaceList,
                // after the view model clears payeesAreLoading.
                payeeViewModel.fetchPayees(getSession());
                spinner.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called once per created view, from the self-removing global layout listener.
     */
    public void onViewDisplayed(View view, Bundle savedInstanceState) {
        emphasizeCurrentPayee();
    }

    /**
     * Opens a text dialog filled with the payee's current title. Saving renames the payee at the
     * index captured when the edit was tapped, and the new title reaches the list through the live
     * list.
     */
    private void editPayeeTapped(final int index) {
        // The dialog is shown through the activity's fragment manager, so nothing happens when the
        // fragment is detached.
        if (getActivity() == null) {
            return;
        }

        String currentTitle = payeeViewModel.getTitleByPosition(index);
        EditTextDialogFragment.newInstance(
                getString(R.string.edit_payee_content_description),
                getString(R.string.save),
                getString(R.string.cancel),
                currentTitle,
                getString(R.string.new_payee_hint),
                new EditTextDialogFragment.DialogTextHandler() {
                    @Override
                    public void onPositiveClick(String text) {
                        payeeViewModel.setTitleOfPayeeByPosition(index, text);
                    }

                    @Override
                    public void onNegativeClick(String text) {

                    }
                }
        ).show(getActivity().getSupportFragmentManager(), "new_payee");
    }

    /**
     * Asks for confirmation first. Only the yes button deletes, and the row then disappears
     * through the live list's onRemoveItem.
     */
    private void deletePayeeTapped(final int index) {
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        alertDialogBuilder.setMessage(R.string.payee_deletion_confirmation);
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payeeViewModel.deletePayeeAtPosition(index);
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.new_payee, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.new_payee) {
            EditTextDialogFragment.newInstance(
                    getString(R.string.create_new_payee_title),
                    getString(R.string.save),
                    getString(R.string.cancel),
                    "",
                    getString(R.string.new_payee_hint),
                    new EditTextDialogFragment.DialogTextHandler() {
                        @Override
                        public void onPositiveClick(String payeeName) {
                            // The new payee's index is looked up rather than assumed, because the
                            // view model decides where it sits in the list.
                            Payee newPayee = payeeViewModel.addCustomPayee(payeeName);
                            int payeeIndex = payeeViewModel.getIndexForPayee(newPayee);
                            // Highlights the new row and scrolls it into the centre.
                            emphasizePayee(payeeIndex);
                        }

                        @Override
                        public void onNegativeClick(String text) {

                        }
                    }
            ).show(requireActivity().getSupportFragmentManager(), "new_payee");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void emphasizeCurrentPayee() {
        int index = payeeViewModel.getIndexForCurrentPayee();
        // A negative index means no current payee could be found in the list, so nothing is
        // highlighted or scrolled.
        if (index < 0) {
            return;
        }
        emphasizePayee(index);
    }

    /**
     * Needs payeesAdapter and layoutManager, so it must run after onViewCreated. The adapter
     * highlights the row, and CenteringSmoothScroller then scrolls that adapter position into
     * view.
     */
    private void emphasizePayee(int index) {
        payeesAdapter.highlightPayee(index);
        RecyclerView.SmoothScroller smoothScroller = new CenteringSmoothScroller(getContext());
        smoothScroller.setTargetPosition(index);
        layoutManager.startSmoothScroll(smoothScroller);
    }
}
