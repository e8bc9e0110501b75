/*
 * Shows payment methods grouped into sections, one section per inner list, through HeaderAdapter,
 * which maps each section and row pair to a position in the list. A section's header shows the
 * type of its first method; empty sections and sections whose first method has the type "Invoice"
 * get no header. A row tap reports its section and row to an optional listener, and one section
 * and row pair at a time can carry the highlight tint. As a LiveTable change listener it turns row
 * and section changes into section-aware notifications, and onReplaceTable swaps the stored table
 * and redraws everything.
 */
package com.ralbenix.base.receipts.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenix.base.Gui.HeaderAdapter;
import com.ralbenix.base.R;
import com.ralbenix.base.models.LiveTable;
import com.ralbenix.base.receipts.Model.PaymentMethod;

import java.util.ArrayList;

public class PaymentMethodsAdapter extends HeaderAdapter<PaymentMethodsAdapter.PaymentMethodHolder> implements LiveTable.TableHolderChangeListener<PaymentMethod>
{
    /**
     * The outer list holds sections and each inner list holds that section's rows.
     */
    private ArrayList<ArrayList<PaymentMethod>> paymentMethods;
    private PaymentMethodListListener mListener;
    /**
     * Together with highlightedSection, -1 means nothing is highlighted.
     */
    int highlightedRow = -1;
    int highlightedSection = -1;

    public interface PaymentMethodListListener
    {
        void onPaymentMethodSelected(int section, int index);
    }

    public PaymentMethodsAdapter(ArrayList<ArrayList<PaymentMethod>> newPaymentMethods)
    {
        paymentMethods = newPaymentMethods;
    }

    public void setOnPaymentMethodClickedListener(PaymentMethodListListener listener)
    {
        mListener = listener;
    }

    public void highlightPaymentMethod(int newHighLightedSection, int newHighlightedRow)
    {
        int oldHighlightedSection = highlightedSection;
        int oldHighlightedRow = highlightedRow;

        highlightedSection = newHighLightedSection;
        highlightedRow = newHighlightedRow;

        // The old highlight is repainted only if it still names an existing row, which skips the
        // initial -1 values and rows in sections that have since shrunk; the new pair is not
        // checked, so the caller must pass a valid one.
        if (oldHighlightedSection >= 0 && oldHighlightedSection < numberOfSections())
            if (oldHighlightedRow >= 0 && oldHighlightedRow < numberOfRowsInSection(oldHighlightedSection))
                notifyItemChangedInTable(oldHighlightedSection, oldHighlightedRow);

        notifyItemChangedInTable(highlightedSection, highlightedRow);
    }

    /**
     * Headers and items share one holder class; each layout fills only the views it contains.
     */
    @Override
    public PaymentMethodsAdapter.PaymentMethodHolder createHeaderViewHolder(ViewGroup parent)
    {
        //inflate layout to be used for each list item
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header, parent, false);

        PaymentMethodsAdapter.PaymentMethodHolder holder = new PaymentMethodsAdapter.PaymentMethodHolder(view);
        return holder;
    }

    @Override
    public PaymentMethodsAdapter.PaymentMethodHolder createItemViewHolder(ViewGroup parent)
    {
        //inflate layout to be used for each list item
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_simple_title_list_item, parent, false);

        PaymentMethodsAdapter.PaymentMethodHolder holder = new PaymentMethodsAdapter.PaymentMethodHolder(view);
        return holder;
    }

    @Override
    public void onBindHeaderViewHolderForSection(PaymentMethodsAdapter.PaymentMethodHolder holder, int section)
    {
        // Reads the first method of the section, so the section must not be empty;
        // sectionHasHeader reports no header for empty sections.
        holder.txHeaderTitle.setText(paymentMethods.get(section).get(0).getPaymentMethodType());
    }

    @Override
    public void onBindItemViewHolderForSectionAndRow(PaymentMethodsAdapter.PaymentMethodHolder holder, final int section, final int row)
    {
        holder.txPaymentMethod.setText(paymentMethods.get(section).get(row).getPaymentMethodDescription());
        holder.txPaymentMethod.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    mListener.onPaymentMethodSelected(section, row);
                }
            }
        });

        // Both indices must match; comparing the row alone would tint the same row in every
        // section.
        boolean isSelected = highlightedRow == row && highlightedSection  == section;

        holder.background.setBackgroundColor(isSelected ? 0x0FFFFFFF : 0);
    }

    @Override
    public int numberOfSections()
    {
        return paymentMethods.size();
    }

    @Override
    public int numberOfRowsInSection(int section)
    {
        return paymentMethods.get(section).size();
    }

    @Override
    public boolean sectionHasHeader(int section)
    {
        ArrayList<PaymentMethod> sectionMethods = paymentMethods.get(section);
        if (sectionMethods.isEmpty())
            return false;

        // For example, a section whose first method's type is "Invoice" gets false, and its rows
        // are shown without a header above them.
        return !sectionMethods.get(0).paymentMethodType.equals("Invoice");
    }

    class PaymentMethodHolder extends RecyclerView.ViewHolder
    {
        public Button txPaymentMethod;
        public TextView txHeaderTitle;
        ConstraintLayout background;

        public PaymentMethodHolder(View itemView)
        {
            super(itemView);
            txPaymentMethod = itemView.findViewById(R.id.title_button);
            txHeaderTitle = itemView.findViewById(R.id.tvHeader);
            background = itemView.findViewById(R.id.constraintLayout);

            // findViewById returns null when the inflated layout has no view with that id, so only
            // the views present are changed.
            if (txHeaderTitle != null)
                txHeaderTitle.setTransformationMethod(null);

            if (txPaymentMethod != null)
                txPaymentMethod.setTransformationMethod(null);
        }
    }

    @Override
    public void onReplaceTable(ArrayList<ArrayList<PaymentMethod>> table)
    {
        paymentMethods = table;
        notifyDataSetChanged();
    }

    @Override
    public void onAddRow(PaymentMethod item, int section, int row)
    {
        notifyItemInsertedInTable(section, row);
        // Rows after the inserted one are rebound so their click listeners capture the shifted row
        // numbers; inserting at row 1 of a section that now has 4 rows rebinds rows 2 and 3.
        for (int i = row + 1; i < numberOfRowsInSection(section); i++)
            notifyItemChangedInTable(section, i);
    }

    @Override
    public void onReplaceRow(PaymentMethod item, int section, int row)
    {
        notifyItemChangedInTable(section, row);
    }

    @Override
    public void onRemoveRow(int section, int row)
    {
        notifyItemRemovedFromTable(section, row);
        // The loop starts at row itself because the item that moved up into that slot must capture
        // its new row number.
        for (int i = row; i < numberOfRowsInSection(section); i++)
            notifyItemChangedInTable(section, i);
    }

    @Override
    public void onAddSection(ArrayList<PaymentMethod> item, int section)
    {
        notifySectionInsertedInTable(section);
    }

    @Override
    public void onReplaceSection(ArrayList<PaymentMethod> item, int section)
    {
        notifySectionChangedInTable(section);
    }

    @Override
    public void onRemoveSection(int section)
    {
        notifySectionRemovedInTable(section);
    }

}
