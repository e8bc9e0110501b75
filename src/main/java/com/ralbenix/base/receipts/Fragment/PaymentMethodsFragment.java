/*
 * Shows payment methods in sections with sticky headers, taken from the activity-scoped
 * PaymentMethodsViewModel. The adapter is built once in onCreate and applies each LiveTable change
 * it is handed, so the same adapter is reattached whenever the view is re-created. Tapping a row
 * stores its section and row in the view model and navigates back. After the first layout, the
 * selected method is highlighted and scrolled to the centre.
 */
package com.ralbenix.base.receipts.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.jay.widget.StickyHeadersLinearLayoutManager;
import com.ralbenix.base.Gui.CenteringSmoothScroller;
import com.ralbenix.base.R;
import com.ralbenix.base.receipts.Adapter.PaymentMethodsAdapter;
import com.ralbenix.base.receipts.ReceiptActivity;
import com.ralbenix.base.receipts.ViewModel.PaymentMethodsViewModel;

import java.util.ArrayList;

public class PaymentMethodsFragment extends Fragment {
    private PaymentMethodsViewModel paymentMethodsViewModel;

    private RecyclerView paymentMethodsView;
    private PaymentMethodsAdapter paymentMethodsAdapter;

    /**
     * Replaced with a new instance each time the view is created, and used by
     * emphasizeCurrentPaymentMethod to start the scroll.
     */
    StickyHeadersLinearLayoutManager<PaymentMethodsAdapter> stickyLayoutManager;

    public static PaymentMethodsFragment newInstance() {
        return new PaymentMethodsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        paymentMethodsViewModel = new ViewModelProvider(requireActivity()).get(PaymentMethodsViewModel.class);

        // Created once per fragment instance rather than per view, so table changes observed in
        // onCreate keep reaching the adapter that each new view attaches.
        paymentMethodsAdapter = new PaymentMethodsAdapter(new ArrayList<>());
        paymentMethodsAdapter.setOnPaymentMethodClickedListener((section, row) -> {
            // The selection is stored as a section and a row, not as a flat list position, and the
            // fragment then leaves.
            paymentMethodsViewModel.setSelectedRow(section, row);
            ((ReceiptActivity) requireActivity()).getRouter().backButtonTapped();
        });

        // Observe the LiveTable and apply the change to the paymentMethodsAdapter.
        paymentMethodsViewModel.getLiveTable().observe(this, (liveTableChangeHolder) ->
                liveTableChangeHolder.applyChange(paymentMethodsAdapter)
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ReceiptActivity) requireActivity()).setNavTitle(R.string.payment_method_nav_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_payment_methods, container, false);

        // View#getWidth(), #getHeight(), & #requestLayout() don't work until layout has been done
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Self-removing, so the selection is emphasized only once per created view and not
                // on later layouts.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onViewDisplayed(v, savedInstanceState);
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        paymentMethodsView = view.findViewById(R.id.payment_methods_view);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        paymentMethodsView.addItemDecoration(dividerItemDecoration);

        // The adapter already holds the table's current contents, since it was filled before this
        // view existed.
        paymentMethodsView.setAdapter(paymentMethodsAdapter);

        // A layout manager can serve only one list, so each new view gets its own
        stickyLayoutManager = new StickyHeadersLinearLayoutManager<PaymentMethodsAdapter>(requireContext());
        paymentMethodsView.setLayoutManager(stickyLayoutManager);
    }

    public void onViewDisplayed(View view, Bundle savedInstanceState) {
        emphasizeCurrentPaymentMethod();
    }

    /**
     * Does nothing when there is no selection, whether the pair or either of its parts is null.
     * Otherwise it highlights the row and converts section and row into the single adapter
     * position the scroller needs.
     */
    private void emphasizeCurrentPaymentMethod() {
        Pair<Integer, Integer> sectionAndRow = paymentMethodsViewModel.getSectionAndRowForSelectedRow();
        if (sectionAndRow == null) {
            return;
        }
        Integer section = sectionAndRow.first;
        Integer row = sectionAndRow.second;
        if (section == null || row == null) {
            return;
        }
        paymentMethodsAdapter.highlightPaymentMethod(section, row);

        CenteringSmoothScroller smoothScroller = new CenteringSmoothScroller(getContext());
        // The scroller works on flat adapter positions, so the adapter maps the section and row to
        // one.
        int position = paymentMethodsAdapter.positionForSectionAndRow(sectionAndRow.first, sectionAndRow.second);
        smoothScroller.setTargetPosition(position);
        stickyLayoutManager.startSmoothScroll(smoothScroller);
    }
}
