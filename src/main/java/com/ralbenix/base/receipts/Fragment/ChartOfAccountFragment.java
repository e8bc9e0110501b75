/*
 * Lists chart-of-accounts entries in a RecyclerView with sticky section headers and records the
 * row the user taps. The view model is taken from the host activity, so the stored selection
 * outlives this fragment. The adapter is built once in onCreate over the view model's inner table
 * and reattached to each new view. Table changes arrive through LiveData and are pushed into that
 * adapter. The host must be a ReceiptActivity, because navigation and the title go through casts
 * to it.
 */
package com.ralbenix.base.receipts.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.jay.widget.StickyHeadersLinearLayoutManager;
import com.ralbenix.base.R;
import com.ralbenix.base.models.LiveTable;
import com.ralbenix.base.receipts.Adapter.ChartOfAccountsAdapter;
import com.ralbenix.base.receipts.Model.ChartOfAccount;
import com.ralbenix.base.receipts.ReceiptActivity;
import com.ralbenix.base.receipts.ViewModel.ChartOfAccountViewModel;

public class ChartOfAccountFragment extends Fragment {

    private ChartOfAccountViewModel chartOfAccountViewModel;
    private ChartOfAccountsAdapter chartOfAccountsAdapter;

    private RecyclerView chartOfAccountsView;
    StickyHeadersLinearLayoutManager<ChartOfAccountsAdapter> stickyLayoutManager;

    public static ChartOfAccountFragment newInstance() {
        return new ChartOfAccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chartOfAccountViewModel = new ViewModelProvider(requireActivity()).get(ChartOfAccountViewModel.class);
        chartOfAccountsAdapter = new ChartOfAccountsAdapter(chartOfAccountViewModel.getInnerTable());
        chartOfAccountsAdapter.setOnChartOfAccountClickedListener(new ChartOfAccountsAdapter.ChartOfAccountListListener() {
            @Override
            public void onChartOfAccountSelected(int section, int row) {
                // The selection is stored before navigating back, so it is already set when this
                // fragment is popped.
                chartOfAccountViewModel.setSelectedRow(section, row);
                ((ReceiptActivity)requireActivity()).getRouter().backButtonTapped();
            }
        });

        // The fragment, not its view lifecycle, is the owner, because the adapter exists from
        // onCreate onward, so changes that arrive before or between views still reach it.
        chartOfAccountViewModel.getLiveTable().observe(this, new Observer<LiveTable<ChartOfAccount>.TableHolder>() {
            @Override
            public void onChanged(LiveTable<ChartOfAccount>.TableHolder tableHolder) {
                tableHolder.applyChange(chartOfAccountsAdapter);
            }
        });
    }

    @Override
    public void onResume() {
        // The title is set on every resume, so it is restored when this screen returns to the
        // foreground.
        super.onResume();
        ((ReceiptActivity)requireActivity()).setNavTitle(R.string.select_chart_of_account);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_chart_of_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chartOfAccountsView = view.findViewById(R.id.chart_of_accounts_view);
        DividerItemDecoration dvi = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        chartOfAccountsView.addItemDecoration(dvi);
        // This reuses the adapter from onCreate, so a recreated view shows the current table
        // without reloading it.
        chartOfAccountsView.setAdapter(chartOfAccountsAdapter);
        stickyLayoutManager = new StickyHeadersLinearLayoutManager<>(requireContext());
        chartOfAccountsView.setLayoutManager(stickyLayoutManager);
    }
}
