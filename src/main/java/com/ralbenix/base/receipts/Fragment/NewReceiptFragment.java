/*
 * Runs the screen for entering a new receipt: scanned images, date, payee, invoice number, payment
 * method and a list of breakdown rows with a running total. All input lives in view models scoped
 * to the host activity, so the picker screens that the activity's router opens edit the same
 * objects, and this fragment only observes them and redraws its rows. The view models must be
 * fetched in onCreate before onViewCreated wires observers to them. Saving checks the required
 * fields, covers the screen and disables the save item, copies every view model value into the
 * activity's ReceiptAPI and executes it. The response handler shows a toast, clears the form on
 * success and always lifts the cover.
 */
package com.ralbenix.base.receipts.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenix.base.API.ReceiptAPI;
import com.ralbenix.base.Gui.DebuggedLinearLayoutManager;
import com.ralbenix.base.Gui.SubtitleButton;
import com.ralbenix.base.Gui.RalbenixDateFragmentManager;
import com.ralbenix.base.R;
import com.ralbenix.base.models.LiveList;
import com.ralbenix.base.receipts.Adapter.BreakdownsAdapter;
import com.ralbenix.base.receipts.Adapter.ReceiptImagesAdapter;
import com.ralbenix.base.receipts.ReceiptActivity;
import com.ralbenix.base.receipts.ViewModel.AmountViewModel;
import com.ralbenix.base.receipts.ViewModel.BreakdownsViewModel;
import com.ralbenix.base.receipts.ViewModel.ChartOfAccountViewModel;
import com.ralbenix.base.receipts.ViewModel.DescriptionViewModel;
import com.ralbenix.base.receipts.ViewModel.InvoiceViewModel;
import com.ralbenix.base.receipts.ViewModel.PayeeViewModel;
import com.ralbenix.base.receipts.ViewModel.PaymentMethodsViewModel;
import com.ralbenix.base.receipts.ViewModel.ReceiptDateViewModel;
import com.ralbenix.base.receipts.ViewModel.ReceiptGUIViewModel;
import com.ralbenix.base.receipts.ViewModel.ReceiptImageViewModel;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.AccessPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Constructs a fragment for creating a new receipt.
 */
public class NewReceiptFragment extends Fragment implements BreakdownsAdapter.BreakdownDelegate{
    /**
     * Shared view models, fetched from the activity's ViewModelProvider so that they outlive this
     * fragment's view and are seen by the other screens of the same activity.
     */
    private PayeeViewModel payeeViewModel;
    private ReceiptImageViewModel receiptImageViewModel;
    private InvoiceViewModel invoiceViewModel;
    private ReceiptGUIViewModel receiptGUIViewModel;
    private ReceiptDateViewModel receiptDateViewModel;

    /**
     * @return An instance of the fragment
     */
    public static NewReceiptFragment newInstance() {
        return new NewReceiptFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the save item never
        // appears.
        setHasOptionsMenu(true);

        //Create View Models
        payeeViewModel = new ViewModelProvider(requireActivity()).get(PayeeViewModel.class);
        receiptImageViewModel = new ViewModelProvider(requireActivity()).get(ReceiptImageViewModel.class);
        paymentMethodsViewModel = new ViewModelProvider(requireActivity()).get(PaymentMethodsViewModel.class);
        invoiceViewModel = new ViewModelProvider(requireActivity()).get(InvoiceViewModel.class);
        descriptionViewModel = new ViewModelProvider(requireActivity()).get(DescriptionViewModel.class);
        amountViewModel = new ViewModelProvider(requireActivity()).get(AmountViewModel.class);
        breakdownsViewModel = new ViewModelProvider(requireActivity()).get(BreakdownsViewModel.class);
        chartOfAccountViewModel = new ViewModelProvider(requireActivity()).get(ChartOfAccountViewModel.class);
        receiptGUIViewModel = new ViewModelProvider(requireActivity()).get(ReceiptGUIViewModel.class);
        receiptDateViewModel = new ViewModelProvider(requireActivity()).get(ReceiptDateViewModel.class);
    }

    @Override
    public void onResume() {
        // Runs on every resume so the title is restored whenever this screen comes back into view;
        // the cast requires the host to be a ReceiptActivity and throws ClassCastException
        // otherwise.
        super.onResume();
        ((ReceiptActivity) requireActivity()).setNavTitle(R.string.new_receipt_app_title);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_new_receipt, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Root layout that receives the touch-blocking overlay while a save is in progress.
        parentView = view.findViewById(R.id.parent_view);

        createCoverUpView();

        //Create the scroll view
        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);

        //Create the Images List
        imagesAdapter = new ReceiptImagesAdapter(receiptImageViewModel.getReceiptImages().getList(), this::deleteReceiptTapped);
        // The adapter is built on the live list's own backing list; the observer below passes each
        // recorded change to it through applyChange instead of rebuilding it.
        imageListView = view.findViewById(R.id.im_list_view);

        imageListView.setAdapter(imagesAdapter);
        // Horizontal and not reversed, so the newest image sits at the right end.
        imagesLayoutManager = new DebuggedLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        imageListView.setLayoutManager((DebuggedLinearLayoutManager) imagesLayoutManager);

        final Space space = view.findViewById(R.id.space_above_add_scan);
        // This observer and the payment method observer use views assigned further down in this
        // method; LiveData dispatches to the view lifecycle owner only once it is started, which
        // is after onViewCreated returns, so those views are set by then.
        receiptImageViewModel.getReceiptImages().observe(getViewLifecycleOwner(),  holder -> {
            holder.applyChange(imagesAdapter);
            if(holder.currentAction == LiveList.ListAction.addItem){
                // After an add the list scrolls to the last index, e.g. a list grown to 3 images
                // scrolls to position 2.
                imagesLayoutManager.scrollToPosition(receiptImageViewModel.getReceiptImages().listLength() - 1);
            }

            // With no images the list is hidden and the "optional" hint plus the spacer are shown;
            // with one or more the reverse.
            final boolean empty = receiptImageViewModel.getReceiptImages().listLength() == 0;
            optionalText.setVisibility( empty ? View.VISIBLE : View.GONE);
            imageListView.setVisibility(empty? View.GONE : View.VISIBLE);
            space.setVisibility( empty ? View.VISIBLE : View.GONE);
        });

        //Set the guideline
        final Guideline guideline = view.findViewById(R.id.guideline);
        // One-shot listener: it removes itself first so later layout passes don't reset the
        // guideline.
        guideline.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                guideline.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
                // The guideline starts at a third of the stored frame height; the cast truncates,
                // e.g. a height of 1000 gives 330.
                params.guideBegin = (int) (receiptGUIViewModel.receiptFrameHeight * 0.33);
                guideline.setLayoutParams(params);
            }
        });

        //Set the scroll of the scroll view
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Restores the scroll offset held in the GUI view model, which the breakdowns
                // layout manager below updates after a row is added, so the page returns to that
                // spot when the view is recreated.
                scrollView.scrollTo(0, receiptGUIViewModel.scrollY);
            }
        });

        //Link the scan button
        btScan = (Button) view.findViewById(R.id.bt_scan);
        // Opens the scan options dialog handled by scanButtonTapped.
        btScan.setOnClickListener(view1 -> scanButtonTapped());

        //Create the optional text
        optionalText = view.findViewById(R.id.optional_text);

        //Initialize Date Fragment
        dateFragmentManager = new RalbenixDateFragmentManager();

        //Initialize date row
        final SubtitleButton button = view.findViewById(R.id.bt_date);
        // The date picker is shown through the parent fragment manager, not this fragment's child
        // manager.
        button.setOnSubtitleButtonClickListener(view12 -> dateFragmentManager.displayDateFragment(getParentFragmentManager()));

        // Seeded from the view model's calendar so a date picked earlier survives view recreation;
        // the displayer writes each new pick back there.
        dateFragmentManager.setDateFromCalendar(receiptDateViewModel.receiptCalendar);
        dateFragmentManager.setDateDisplayer((dateText, year, month, day) -> {
            // A new GregorianCalendar starts at the current moment and set only replaces year,
            // month and day, so the time-of-day fields keep the current clock values.
            final Calendar cal = new GregorianCalendar();
            cal.set(year, month, day);

            receiptDateViewModel.receiptCalendar = cal;
            button.setSubTitle(dateText);
        });

        //Create Payee Row
        etPayees = view.findViewById(R.id.tx_payee);
        // Navigation goes through the activity's router; the chosen payee comes back through the
        // observer below.
        etPayees.setOnSubtitleButtonClickListener(view13 -> ((ReceiptActivity) requireActivity()).getRouter().payeesTapped());

        payeeViewModel.getCurrentPayee().observe(getViewLifecycleOwner(), payee -> {
            // A null payee, which clearFields sets after a successful save, blanks the subtitle.
            if (payee == null) {
                etPayees.setSubTitle("");
                return;
            }
            etPayees.setSubTitle(payee.payeeTitle);
        });

        //Link the invoice row
        btInvoice = view.findViewById(R.id.bt_invoice);
        btInvoice.setOnSubtitleButtonClickListener(view14 -> ((ReceiptActivity) requireActivity()).getRouter().invoiceTapped());

        // An empty invoice string shows the "optional" placeholder; the observer calls length() on
        // the value, so it relies on the value never being null, and clearFields resets it to an
        // empty string.
        invoiceViewModel.getInnerItem().observe(getViewLifecycleOwner(), s -> btInvoice.setSubTitle(s.length() > 0 ? s : getString(R.string.optional)));


        //Create Payment Method Row
        paymentMethodsViewModel.getSelectedRow().observe(getViewLifecycleOwner(), paymentMethod -> {
            // A null selection is ignored, so the row keeps its last text.
            if (paymentMethod == null) {
                return;
            }
            // Besides showing the choice, it is posted as the default payment method and copied
            // into the provision info when the activity has one.
            etPaymentMethods.setSubTitle(paymentMethod.getPaymentMethodDescription());
            ((ReceiptActivity) requireActivity()).postDefaultPaymentMethod(paymentMethod.paymentMethodId);
            if (((ReceiptActivity) requireActivity()).getProvisionConnectionInfo() != null)
                ((ReceiptActivity) requireActivity()).getProvisionConnectionInfo().defaultPaymentMethodId = paymentMethod.paymentMethodId;
        });

        etPaymentMethods = view.findViewById(R.id.tx_payment);
        etPaymentMethods.setOnSubtitleButtonClickListener(view15 -> ((ReceiptActivity) requireActivity()).getRouter().paymentMethodsTapped());

        breakdownsView = view.findViewById(R.id.breakdowns_view);

        // The adapter binds directly to the three parallel lists held by the breakdowns view model
        // and observes with the view lifecycle owner.
        breakdownsAdapter = new BreakdownsAdapter(getViewLifecycleOwner(), breakdownsViewModel.getChartOfAccounts(), breakdownsViewModel.getDescriptions(), breakdownsViewModel.getAmounts());
        breakdownsAdapter.setBreakdownDelegate(this);
        // Vertical scrolling is turned off so the enclosing NestedScrollView scrolls the whole
        // page; an insert sets itemAddedFlag, and the next completed layout scrolls the page to
        // the bottom of the breakdowns and stores that offset as scrollY.
        breakdownsView.setLayoutManager(new DebuggedLinearLayoutManager(getContext()) {
            private boolean itemAddedFlag = false;

            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public void onItemsAdded(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
                super.onItemsAdded(recyclerView, positionStart, itemCount);
                itemAddedFlag = true;
            }

            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (itemAddedFlag) {
                    receiptGUIViewModel.scrollY = breakdownsView.getBottom();
                    scrollView.smoothScrollTo(0, receiptGUIViewModel.scrollY);
                }
                // Cleared after every layout, so only the first layout after an insert scrolls the
                // page.
                itemAddedFlag = false;
            }
        });
        breakdownsView.setAdapter(breakdownsAdapter);

        // Draws a divider between breakdown rows.
        final DividerItemDecoration divider = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        breakdownsView.addItemDecoration(divider);

        addBreakdownButton = view.findViewById(R.id.bt_add_breakdown);
        addBreakdownButton.setOnClickListener(view16 -> {
            breakdownsViewModel.addBlankBreakdown();
            // Going from one row to two refreshes every row so the existing first row is rebound
            // too; otherwise only the new last position is inserted, e.g. a count of 4 inserts at
            // position 3.
            if (breakdownsViewModel.numberOfBreakdowns() == 2) {
                breakdownsAdapter.notifyDataSetChanged();
            } else {
                breakdownsAdapter.notifyItemInserted(breakdownsViewModel.numberOfBreakdowns() - 1);
            }
        });

        totalAmountView = view.findViewById(R.id.total_amount);
    }

    /**
     * Overlay and the layout it is added to during saving.
     */
    private ConstraintLayout parentView;
    private View coverUpView;

    /**
     * Asks for confirmation before removing the image at the given index; returns quietly when the
     * fragment is detached. "No" only closes the dialog, and "yes" deletes through the view model,
     * whose list change reaches the adapter through the images observer.
     */
    private void deleteReceiptTapped(final int index) {
        if (getActivity() == null) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        builder.setMessage(R.string.image_deletion_question);

        builder.setNegativeButton(R.string.no, (dialog, which) -> {

        });

        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            receiptImageViewModel.deleteReceiptImageAtPosition(index);
        });
        builder.show();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        // Adds the save item to the options menu.
        inflater.inflate(R.menu.save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        // Every one of the four required parts must be filled before saving; otherwise a dialog
        // lists the missing ones and the item stays enabled. Returning true marks the item as
        // handled.
        if (item.getItemId() == R.id.bt_save) {
            final boolean payeeIsFilled = payeeViewModel.getCurrentPayee().getValue() != null;
            final boolean paymentMethodIsFilled = paymentMethodsViewModel.getSelectedRow().getValue() != null;
            final boolean chartOfAccountsAreFilled = breakdownsViewModel.chartOfAccountsAreFilled();
            final boolean amountsAreFilled = breakdownsViewModel.amountsAreFilled();
            if (payeeIsFilled && paymentMethodIsFilled && chartOfAccountsAreFilled && amountsAreFilled) {
                goToSavingMode(item);
                // The callback lifts saving mode once the post has answered, whatever the result.
                saveReceipt(new ReceiptPostResponse() {

                    @Override
                    public void onFinishedPosting() {
                        leaveSavingMode(item);
                    }
                });
            } else {
                displayMissingRequiredFields(payeeIsFilled, paymentMethodIsFilled, chartOfAccountsAreFilled, amountsAreFilled);
                item.setEnabled(true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Copies every field into the activity's ReceiptAPI, sets the response handler and then
     * executes the request. The date comes from the date manager's displayed text rather than the
     * stored calendar, and a missing invoice is sent as an empty string.
     */
    private void saveReceipt(final ReceiptPostResponse callbackHandler) {
        final ReceiptAPI receiptAPI = ((ReceiptActivity) requireActivity()).getReceiptAPI();

        receiptAPI.setReceiptDate(dateFragmentManager.getDisplayedDate());

        if (payeeViewModel.getCurrentPayee().getValue() == null) {
            // These checks throw unconditionally, unlike Java assert; onOptionsItemSelected
            // validates first so they are not reached from the save button.
            throw new AssertionError("Payee is required");
        }
        receiptAPI.setPayeeId(Integer.toString(payeeViewModel.getCurrentPayee().getValue().payeeID));
        receiptAPI.setInvoiceNumber(invoiceViewModel.getInnerItem().getValue() != null ? invoiceViewModel.getInnerItem().getValue() : "");

        if (paymentMethodsViewModel.getSelectedRow().getValue() == null) {
            throw new AssertionError("Payment Method is required");
        }
        // Breakdown ids, descriptions and amounts are passed as three parallel lists taken from
        // the same view model.
        receiptAPI.setPaymentMethodId(paymentMethodsViewModel.getSelectedRow().getValue().paymentMethodId);
        receiptAPI.setChartOfAccountIds(breakdownsViewModel.getChartOfAccountIds());
        receiptAPI.setDescriptions(breakdownsViewModel.getDescriptionsAsStrings());
        receiptAPI.setAmounts(breakdownsViewModel.getAmountsAsStrings());


        ArrayList<Bitmap> bitmapmaps = receiptImageViewModel.getReceiptBitmaps();
        receiptAPI.setScans(bitmapmaps);

        receiptAPI.sessionResponseHandler = responseType -> {
            if (responseType.equals(RalbenixSession.ResponseType.OK)) {
                Toast.makeText(getContext(), R.string.save_successful, Toast.LENGTH_LONG).show();
                // Fields are cleared only on OK, so after a failed save the input stays for
                // another try.
                clearFields();
            } else {
                Toast.makeText(getContext(), R.string.save_failed, Toast.LENGTH_LONG).show();
            }
            // Called on both outcomes so the overlay is always removed and the save item
            // re-enabled.
            callbackHandler.onFinishedPosting();
        };

        receiptAPI.execute();
    }

    /**
     * Callback for the end of a save request, used to leave saving mode.
     */
    private interface ReceiptPostResponse {
        void onFinishedPosting();
    }


    /**
     * Builds a full-size, mostly clear view whose touch listener returns true, consuming every
     * touch so controls beneath it cannot be used; it is not attached until goToSavingMode.
     */
    private void createCoverUpView() {
        coverUpView = new View(getContext());
        coverUpView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        coverUpView.setBackgroundColor(getResources().getColor(R.color.mostly_clear));
        coverUpView.setOnTouchListener((view, motionEvent) -> true);
    }

    /**
     * Disables the item first so a second tap cannot add the overlay again, since a view that
     * already has a parent cannot be added a second time.
     */
    private void goToSavingMode(final MenuItem item) {
        item.setEnabled(false);
        item.setTitle(R.string.saving);
        if (coverUpView == null) {
            createCoverUpView();
        }
        parentView.addView(coverUpView);
    }

    /**
     * Restores the item and detaches the overlay so it can be added again on the next save.
     */
    private void leaveSavingMode(final MenuItem item) {
        item.setEnabled(true);
        item.setTitle(R.string.save);
        parentView.removeView(coverUpView);
    }

    /**
     * Builds one message with the intro line followed by each missing field on its own line;
     * amount comes last without a trailing newline, e.g. missing payee and amount give the intro,
     * then "Payee", then "Amount".
     */
    private void displayMissingRequiredFields(final boolean payeeIsFilled, final boolean paymentMethodIsFilled, final boolean chartOfAccountFilled, final boolean amountFilled) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogCustom);
        builder.setTitle(R.string.save_failed);

        final StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.required_fields_are_empty_message_start));
        sb.append("\n");

        if (!payeeIsFilled) {
            sb.append(getResources().getString(R.string.payee));
            sb.append("\n");
        }

        if (!paymentMethodIsFilled) {
            sb.append(getResources().getString(R.string.payment_method));
            sb.append("\n");
        }

        if (!chartOfAccountFilled) {
            sb.append(getResources().getString(R.string.chart_of_account));
            sb.append("\n");
        }

        if (!amountFilled) {
            sb.append(getResources().getString(R.string.amount));
        }

        builder.setMessage(sb.toString());
        builder.setPositiveButton(R.string.okay, (dialog, which) -> {

        });
        builder.show();
    }


    /**
     * Resets payee, images, invoice and breakdowns; the payment method and date are not touched,
     * so they carry over to the next receipt.
     */
    private void clearFields() {
        payeeViewModel.getCurrentPayee().setValue(null);
        receiptImageViewModel.getReceiptImages().replaceList(new ArrayList<>());
        invoiceViewModel.getInnerItem().setValue("");

        breakdownsViewModel.reset();
        // The adapter is handed the view model's lists again so it refers to whatever lists the
        // reset left in place.
        breakdownsAdapter.setLists(breakdownsViewModel.getChartOfAccounts(), breakdownsViewModel.getDescriptions(), breakdownsViewModel.getAmounts());
    }

    private void scanButtonTapped() {
        // Index 0 asks for the camera and returns without cancelling the dialog, index 1 opens the
        // photo picker and then cancels, and index 2 only cancels.
        final CharSequence[] items = {"Scan Receipt", "Choose from photos", "Cancel"};
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                .setTitle("Scan Options")
                .setItems(items, (dialog, item) -> {
                    if (item == 0) {
                        goToTakePhoto();
                        return;
                    }
                    if (item == 1) {
                        goToPickPhoto();
                    }
                    dialog.cancel();
                })
                .show();
    }


    private void goToPickPhoto() {
        // The pick intent is dispatched from the activity, so its result arrives at the activity
        // rather than this fragment.
        receiptImageViewModel.getCameraIntentModel().dispatchPickPhotoIntent(requireActivity());
    }

    private void goToTakePhoto() {
        // Only runs the camera permission process with request code 1; nothing in this fragment
        // starts the camera itself.
        AccessPermissions.completePermissionsProcess((AppCompatActivity) requireActivity(), Manifest.permission.CAMERA, "Camera", "Scanning receipts", 1);
    }

    /* Guts below */
    private ReceiptImagesAdapter imagesAdapter;
    /**
     * View references and adapters below are all assigned in onViewCreated and refer to the
     * current view.
     */
    private LinearLayoutManager imagesLayoutManager;
    private RecyclerView imageListView;
    private Button btScan;
    private TextView optionalText;
    private NestedScrollView scrollView;
    private SubtitleButton etPayees;
    private SubtitleButton btInvoice;
    private RalbenixDateFragmentManager dateFragmentManager;
    private PaymentMethodsViewModel paymentMethodsViewModel;
    private SubtitleButton etPaymentMethods;
    private BreakdownsViewModel breakdownsViewModel;
    private RecyclerView breakdownsView;
    private DescriptionViewModel descriptionViewModel;
    private AmountViewModel amountViewModel;
    private ChartOfAccountViewModel chartOfAccountViewModel;
    private BreakdownsAdapter breakdownsAdapter;
    private Button addBreakdownButton;
    private TextView totalAmountView;

    /* Breakdown delegation */
    public void onChartOfAccountClicked(int position) {
        // Places the tapped row's chart of account object in the shared view model, then routes to
        // the picker; position must be a valid index in the breakdowns lists.
        chartOfAccountViewModel.setSelectedRowLiveData(breakdownsViewModel.getChartOfAccounts().get(position));
        ((ReceiptActivity) requireActivity()).getRouter().chartOfAccountsTapped();
    }

    public void onDescriptionClicked(int position) {
        // Same pattern as the chart of account row: the row's description goes to the shared view
        // model before routing.
        descriptionViewModel.setInnerItem(breakdownsViewModel.getDescriptions().get(position));
        ((ReceiptActivity) requireActivity()).getRouter().descriptionTapped();
    }

    public void onAmountClicked(int position) {
        // Same pattern for the row's amount.
        amountViewModel.setInnerItem(breakdownsViewModel.getAmounts().get(position));
        ((ReceiptActivity) requireActivity()).getRouter().amountTapped();
    }

    @Override
    public void onDeleteClicked(int position) {
        // When one row remains every row is refreshed; otherwise the removal is announced and the
        // following rows are rebound with their new positions, e.g. deleting position 1 of 5
        // leaves 4 and refreshes positions 1 to 3. The total is recomputed on both paths.
        breakdownsViewModel.deleteBreakdown(position);
        if(breakdownsViewModel.numberOfBreakdowns() == 1){
            breakdownsAdapter.notifyDataSetChanged();
            totalAmountView.setText(breakdownsAdapter.getFormattedAmount(breakdownsViewModel.totalAmount()));
        } else {
            breakdownsAdapter.notifyItemRemoved(position);
            breakdownsAdapter.notifyItemRangeChanged(position, breakdownsViewModel.numberOfBreakdowns() - position);
            totalAmountView.setText(breakdownsAdapter.getFormattedAmount(breakdownsViewModel.totalAmount()));
        }
    }

    @Override
    public void onAmountChanged() {
        // Recomputes the formatted total from all breakdown amounts whenever the adapter reports
        // an amount change.
        totalAmountView.setText(breakdownsAdapter.getFormattedAmount(breakdownsViewModel.totalAmount()));
    }
}
