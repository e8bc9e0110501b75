/*
 * Shows accounts grouped into sections in a list with headers, and reports taps as a section and
 * row pair to an optional listener. Each section's header shows the type name of its first
 * account. The class also acts as a change listener for a live table, turning row and section
 * events into notifications on the header adapter so the list redraws only what changed. Row
 * events rebind the rows after the change, because each row's click handler holds the indices it
 * was bound with.
 */
package com.ralbenix.base.receipts.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralbenix.base.Gui.HeaderAdapter;
import com.ralbenix.base.R;
import com.ralbenix.base.models.LiveTable;
import com.ralbenix.base.receipts.Model.ChartOfAccount;

import java.util.ArrayList;

public class ChartOfAccountsAdapter extends HeaderAdapter<ChartOfAccountsAdapter.ChartOfAccountsHolder> implements LiveTable.TableHolderChangeListener<ChartOfAccount> {

    public interface ChartOfAccountListListener{
        void onChartOfAccountSelected( int sectionIndex, int rowIndex);
    }

    /**
     * The outer list holds sections and each inner list holds that section's rows; every section
     * needs at least one row because its header reads row 0.
     */
    private ArrayList<ArrayList<ChartOfAccount>> chartOfAccounts;

    private ChartOfAccountListListener listener;

    /**
     * The same holder class serves both the header and the item layout, and each layout contains
     * only one of the two views, so the other field stays null.
     */
    class ChartOfAccountsHolder extends RecyclerView.ViewHolder {
        public ChartOfAccountsHolder(View itemView){
            super(itemView);
            txChartOfAccount = (Button) itemView.findViewById(R.id.title_button);
            txHeaderTitle = (TextView) itemView.findViewById(R.id.tvHeader);

            // Passing null clears any text transformation, such as the all-caps style that buttons
            // can apply, so names show as stored.
            if (txHeaderTitle != null) {
                txHeaderTitle.setTransformationMethod(null);
            }
            if (txChartOfAccount != null) {
                txChartOfAccount.setTransformationMethod(null);
            }
        }
        Button txChartOfAccount;
        public TextView txHeaderTitle;
    }

    public ChartOfAccountsAdapter( ArrayList<ArrayList<ChartOfAccount>> newChartOfAccounts){
        super();
        chartOfAccounts = newChartOfAccounts;
    }

    public void setOnChartOfAccountClickedListener( ChartOfAccountListListener chartOfAccountClickedListener){
        listener = chartOfAccountClickedListener;
    }

    @Override
    public ChartOfAccountsHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
        return new ChartOfAccountsHolder(view);
    }

    @Override
    public ChartOfAccountsHolder createItemViewHolder(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_simple_title_list_item, parent,false);
        return new ChartOfAccountsHolder(view);
    }

    @Override
    public boolean sectionHasHeader( int sectionIndex){
        // Every section gets a header, so each section's position count includes one extra header
        // slot.
        return true;
    }

    @Override
    public void onBindHeaderViewHolderForSection(ChartOfAccountsHolder holder, int sectionIndex) {
        // The header text is the enum constant name of the first row's type, taken verbatim.
        holder.txHeaderTitle.setText(chartOfAccounts.get(sectionIndex).get(0).getType().name());
    }

    @Override
    public void onBindItemViewHolderForSectionAndRow(ChartOfAccountsHolder holder, final int sectionIndex, final int rowIndex){
        holder.txChartOfAccount.setText( chartOfAccounts.get(sectionIndex).get(rowIndex).getDisplayDescription());

        // The listener receives the indices captured at bind time, which is why the change
        // callbacks below rebind the rows whose indices shift.
        holder.txChartOfAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChartOfAccountSelected(sectionIndex, rowIndex);
                }
            }
        });
    }

    @Override
    public int numberOfSections(){
        return chartOfAccounts.size();
    }

    @Override
    public int numberOfRowsInSection(int sectionIndex){
        return chartOfAccounts.get( sectionIndex).size();
    }

    /**
     * Swaps in the new list and redraws everything, because the section and row counts may differ
     * completely.
     */
    @Override
    public void onReplaceTable( ArrayList<ArrayList<ChartOfAccount>> newTable){
        chartOfAccounts = newTable;
        notifyDataSetChanged();
    }
    @Override
    public void onAddRow( ChartOfAccount newRow, int sectionIndex, int rowIndex){
        // Only notifies; the row count below comes from the list the adapter already holds, so the
        // new row must already be in that list.
        notifyItemInsertedInTable( sectionIndex, rowIndex);
        // Rows after the insertion moved down one index, so they are rebound so their click
        // handlers report the new positions; inserting at row 1 of a four-row section rebinds rows
        // 2 and 3.
        for (int r = rowIndex + 1; r < numberOfRowsInSection(sectionIndex); r++) {
            notifyItemChangedInTable( sectionIndex, r);
        }
    }
    @Override
    public void onReplaceRow( ChartOfAccount newRow, int sectionIndex, int rowIndex){
        notifyItemChangedInTable( sectionIndex, rowIndex);
        
    }
    @Override
    public void onRemoveRow(int sectionIndex, int rowIndex){
        notifyItemRemovedFromTable( sectionIndex, rowIndex);
        // After a removal, the rows from rowIndex onward have shifted up one, so they are rebound
        // to refresh their captured indices.
        for (int r = rowIndex; r < numberOfRowsInSection(sectionIndex); r++) {
            notifyItemChangedInTable( sectionIndex, r);
        }
    }
    @Override
    public void onAddSection(ArrayList<ChartOfAccount> newSection, int sectionIndex){
        // A new section needs no row rebinding, since row indices are kept per section.
        notifySectionInsertedInTable( sectionIndex);

    }
    @Override
    public void onReplaceSection(ArrayList<ChartOfAccount> newSection, int sectionIndex){
        notifySectionChangedInTable( sectionIndex);

        
    }
    @Override
    public void onRemoveSection(int sectionIndex){

    }

}
