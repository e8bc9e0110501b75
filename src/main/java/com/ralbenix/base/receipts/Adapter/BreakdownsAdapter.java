/*
 * Drives an editable list of receipt breakdown rows, where each row shows an account, a
 * description and an amount held in three parallel lists of LiveData indexed by position. Binding
 * a row attaches observers that rewrite the row's subtitles whenever a value changes. Taps on any
 * of the four buttons go to a single delegate by position, and the host then edits the matching
 * LiveData, which feeds back into the row through the observer. Amount changes also reach the
 * delegate so totals can be recomputed, and setLists swaps all three lists and rebinds every row.
 */
package com.ralbenix.base.receipts.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenix.base.Gui.SubtitleButton;
import com.ralbenix.base.R;
import com.ralbenix.base.receipts.Model.ChartOfAccount;

import java.text.NumberFormat;
import java.util.ArrayList;

public class BreakdownsAdapter extends RecyclerView.Adapter<BreakdownsAdapter.BreakdownViewHolder>{
    /**
     * The three lists are read by the same index, so entry n of each describes row n; the adapter
     * keeps the caller's list objects rather than copies.
     */
    private ArrayList<MutableLiveData<ChartOfAccount>> chartOfAccounts;
    private ArrayList<MutableLiveData<String>> descriptions;
    private ArrayList<MutableLiveData<String>> amountsWithoutDecimals;
    /**
     * Every observer is registered against this owner, so observers only deliver while it is
     * active and are dropped when it is destroyed.
     */
    private LifecycleOwner owner;
    private NumberFormat currencyFormatter;
    /**
     * May stay null; each callback checks it before forwarding, so taps are simply ignored until a
     * delegate is set.
     */
    private BreakdownDelegate breakdownDelegate;

    public interface BreakdownDelegate{
        void onChartOfAccountClicked( int position);
        void onDescriptionClicked( int position);
        void onAmountClicked( int position);
        void onDeleteClicked( int position);
        void onAmountChanged();
    }

    /**
     * Besides its views, the holder remembers which LiveData it last observed and with which
     * observer, so the next bind can detach exactly that pair before attaching to the new
     * position's data.
     */
    class BreakdownViewHolder extends RecyclerView.ViewHolder{
        SubtitleButton chartOfAccountButton;
        SubtitleButton descriptionButton;
        SubtitleButton amountButton;
        ImageButton deleteButton;
        MutableLiveData<ChartOfAccount> boundChartOfAccount;
        Observer<ChartOfAccount> chartOfAccountObserver;
        MutableLiveData<String> boundDescription;
        Observer<String> descriptionObserver;
        MutableLiveData<String> boundAmount;
        Observer<String> amountObserver;


        BreakdownViewHolder(View itemView){
            super(itemView);
            chartOfAccountButton = (SubtitleButton) itemView.findViewById(R.id.chart_of_account_button);
            descriptionButton = (SubtitleButton) itemView.findViewById(R.id.description_button);
            amountButton = (SubtitleButton) itemView.findViewById(R.id.amount_button);
            deleteButton = (ImageButton) itemView.findViewById(R.id.bt_delete_breakdown);
        }

    }

    public BreakdownsAdapter(LifecycleOwner lifecycleOwner,
                             ArrayList<MutableLiveData<ChartOfAccount>> chartOfAccounts,
                             ArrayList<MutableLiveData<String>> descriptions,
                             ArrayList<MutableLiveData<String>> amountsWithoutDecimals){

        owner = lifecycleOwner;

        currencyFormatter = NumberFormat.getCurrencyInstance();

        this.chartOfAccounts = chartOfAccounts;
        this.descriptions = descriptions;
        this.amountsWithoutDecimals = amountsWithoutDecimals;
    }

    @Override
    public BreakdownViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.layout_breakdown_list_item, parent,false);

        return new BreakdownViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BreakdownViewHolder holder, final int position) {

        MutableLiveData<ChartOfAccount> chartOfAccountLiveData = chartOfAccounts.get( position);


        /*
         * Observers are removed on every bind, since binding the same item repeatedly
         * would otherwise stack up observers and double up data in the GUI.
         */
        if ( holder.boundChartOfAccount != null) {
            // Detaches this holder from the LiveData of whatever position it showed before being
            // recycled, so that old data stops writing into the reused views.
            holder.boundChartOfAccount.removeObserver( holder.chartOfAccountObserver);
        }
        holder.boundChartOfAccount = chartOfAccountLiveData;
        // Also removes observers that other holders registered with the same owner on this
        // LiveData, so only one row ever displays a given position.
        chartOfAccountLiveData.removeObservers( owner);
        // LiveData delivers the current value at once if the owner is at least started, so the
        // subtitle is filled during the bind itself.
        chartOfAccountLiveData.observe( owner, holder.chartOfAccountObserver = new Observer<ChartOfAccount>() {
            @Override
            public void onChanged(ChartOfAccount chartOfAccount) {
                if ( chartOfAccount == null){
                    holder.chartOfAccountButton.setSubTitle("");
                }
                else {
                    holder.chartOfAccountButton.setSubTitle( chartOfAccount.getDisplayDescription());

                }
            }
        });

        // Clear the subtitle while no account is set.
        if ( chartOfAccountLiveData.getValue() == null) {
            holder.chartOfAccountButton.setSubTitle("");
        }

        // The position is captured when the row is bound, and the delegate receives that index.
        holder.chartOfAccountButton.setOnSubtitleButtonClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ( breakdownDelegate != null) {
                    breakdownDelegate.onChartOfAccountClicked(position);
                }
            }
        });

        MutableLiveData<String> descriptionLiveData = descriptions.get( position);

        // Remove stale observers from earlier binds.
        if ( holder.boundDescription != null) {
            holder.boundDescription.removeObserver( holder.descriptionObserver);
        }
        holder.boundDescription = descriptionLiveData;
        descriptionLiveData.removeObservers(owner);
        descriptionLiveData.observe( owner, holder.descriptionObserver = new Observer<String>() {
            @Override
            public void onChanged(String description) {
                // An empty description shows the optional placeholder text instead of a blank
                // subtitle.
                if (description.length() > 0) {
                    holder.descriptionButton.setSubTitle(description);
                }
                else {
                    holder.descriptionButton.setSubTitle( R.string.optional);
                }
            }
        });

        holder.descriptionButton.setOnSubtitleButtonClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ( breakdownDelegate != null) {
                    breakdownDelegate.onDescriptionClicked(position);
                }
            }
        });

        MutableLiveData<String> amount = amountsWithoutDecimals.get(position);

        // Remove stale observers from earlier binds.
        if ( holder.boundAmount != null) {
            holder.boundAmount.removeObserver( holder.amountObserver);
        }
        holder.boundAmount = amount;
        amount.removeObservers( owner);
        // Because observe replays the current value, onAmountChanged fires on every bind as well
        // as on each real edit.
        amount.observe( owner, holder.amountObserver = new Observer<String>() {
            @Override
            public void onChanged(String amount) {
                // Format the amount live, adding decimals and a currency string.
                holder.amountButton.setSubTitle( getFormattedAmount(amount));

                // Notify the delegate so that totals can be updated.
                if ( breakdownDelegate != null) {
                    breakdownDelegate.onAmountChanged();
                }
            }
        });

        holder.amountButton.setOnSubtitleButtonClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ( breakdownDelegate != null) {
                    breakdownDelegate.onAmountClicked(position);
                }
            }
        });

        // The last remaining breakdown cannot be deleted.
        holder.deleteButton.setVisibility( getItemCount() > 1 ? View.VISIBLE : View.GONE);

        // Delete visibility is computed only at bind time; setLists triggers a full rebind, so the
        // count is rechecked whenever the lists are replaced.
        holder.deleteButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( breakdownDelegate != null) {
                    breakdownDelegate.onDeleteClicked(position);
                }
            }
        });

    }

    @Override
    public int getItemCount(){
        // The row count comes from the account list alone, so the description and amount lists
        // must be at least as long or binding throws IndexOutOfBoundsException.
        return chartOfAccounts.size();
    }

    /**
     * The string holds whole cents: "1234" is parsed to 1234, multiplied by 0.01 to give 12.34,
     * and formatted in the device locale's currency, for example "$12.34" in a US locale; an empty
     * string gives an empty subtitle.
     */
    private String getFormattedAmount( String amountWithoutDecimal){

        if ( amountWithoutDecimal.length() == 0)
            return "";

        // Text that is not a plain integer makes Long.parseLong throw NumberFormatException.
        long amountDec = Long.parseLong( amountWithoutDecimal);

        // Move the decimal place 2.
        double amount = amountDec*.01;

        // Return a currency string.
        return currencyFormatter.format(amount);
    }

    /**
     * Formats a value that already has its decimals, using the same locale formatter as the rows
     * so that totals and row amounts look alike.
     */
    public String getFormattedAmount( double amount){

        return currencyFormatter.format(amount);
    }

    public void setBreakdownDelegate( BreakdownDelegate delegate){
        breakdownDelegate = delegate;
    }

    public void setLists( ArrayList<MutableLiveData<ChartOfAccount>> chartOfAccounts,
                             ArrayList<MutableLiveData<String>> descriptions,
                             ArrayList<MutableLiveData<String>> amountsWithoutDecimals){

        this.chartOfAccounts = chartOfAccounts;
        this.descriptions = descriptions;
        this.amountsWithoutDecimals = amountsWithoutDecimals;

        // A full refresh rebinds every visible row, which moves observers onto the new LiveData
        // and recomputes the delete button.
        notifyDataSetChanged();
    }
}
