/*
 * Shows payees in a RecyclerView, one row per payee: a title button, plus edit and delete buttons
 * that appear only for custom payees. A tap on any of the three buttons passes the row's position
 * to an optional listener, which decides what selecting, editing or deleting does. The adapter
 * tracks one highlighted index, and highlightPayee repaints the old and new rows so the faint tint
 * moves from one to the other. setPayees and onReplaceList swap the held list and redraw
 * everything, while the index-based on* methods send RecyclerView notifications for the given
 * positions.
 */
package com.ralbenix.base.receipts.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenix.base.R;
import com.ralbenix.base.receipts.Model.Payee;

import java.util.ArrayList;

public class PayeesAdapter extends RecyclerView.Adapter<PayeesAdapter.PayeeHolder>
{
    ArrayList<Payee>payees;
    PayeeListListener mListener;
    /**
     * -1 means no row is highlighted; no bound position equals it, so nothing is tinted until
     * highlightPayee is called.
     */
    int highlightedPayeeIndex = -1;

    public interface PayeeListListener
    {
        void onPayeeSelected(int index);
        void onPayeeEdit(int index);
        void onPayeeDelete(int index);
    }

    public PayeesAdapter(ArrayList<Payee> newPayees)
    {
        payees = newPayees;
    }

    public void setOnPayeeClickedListener(PayeeListListener listener)
    {
        mListener = listener;
    }
    public void setPayees(ArrayList<Payee> newPayees)
    {
        payees = newPayees;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PayeeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate layout to be used for each list item
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_payee_list_item, parent, false);

        PayeeHolder payeeHolder = new PayeeHolder(view);
        return payeeHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PayeeHolder holder, final int position) {
        // Each click listener captures the position it was bound at, so rows after an insert or
        // removal must be rebound to report the right index; onAddItem and onRemoveItem do this
        // with notifyItemRangeChanged.
        holder.bindData(payees.get(position).getPayeeTitle(), payees.get(position).isPayeeCustom(),
                highlightedPayeeIndex == position,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The listener is optional; taps made before setOnPayeeClickedListener are
                        // ignored.
                        if (mListener != null)
                        {
                            mListener.onPayeeSelected(position);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if (mListener != null)
                        {
                            mListener.onPayeeEdit(position);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if (mListener != null)
                        {
                            mListener.onPayeeDelete(position);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // The held list must be non-null, since its size is read directly.
        return payees.size();
    }


    public void onReplaceList(ArrayList<Payee> newList)
    {
        payees = newList;
        notifyDataSetChanged();
    }

    public void onReplaceItem(int index, Payee newItem)
    {
        notifyItemChanged(index);
    }

    public void onAddItem(int index, Payee newItem)
    {
        notifyItemInserted(index);
        // This rebinds every row from index to the end so their captured positions shift too; for
        // example, with payees already holding 5 items and index 2, the count is 3, covering rows
        // 2 to 4.
        notifyItemRangeChanged(index, payees.size() - index);
    }

    public void onRemoveItem(int index)
    {
        notifyItemRemoved(index);
        // After a removal the rows past index move up by one, so they are rebound to capture their
        // new positions.
        notifyItemRangeChanged(index, payees.size() - index);
    }

    class PayeeHolder extends RecyclerView.ViewHolder
    {
        Button txPayee;
        ImageButton etPayee;
        ImageButton dtPayee;
        ConstraintLayout background;

        public PayeeHolder(View itemView) {
            super(itemView);
            txPayee = itemView.findViewById(R.id.payee_title);
            etPayee = itemView.findViewById(R.id.edit_payee);
            dtPayee = itemView.findViewById(R.id.delete_payee);
            background = itemView.findViewById(R.id.background);
        }

        private void bindData(String newtitle, boolean isCustom, boolean highlighted, View.OnClickListener selectListener, View.OnClickListener editListener, View.OnClickListener deleteListener)
        {
            txPayee.setText(newtitle);
            txPayee.setOnClickListener(selectListener);

            // GONE rather than INVISIBLE, so for non-custom payees the edit and delete buttons
            // also give up their space.
            int visibility = isCustom ? View.VISIBLE : View.GONE;

            etPayee.setVisibility(visibility);
            etPayee.setOnClickListener(editListener);

            dtPayee.setVisibility(visibility);
            dtPayee.setOnClickListener(deleteListener);

            // A null transformation method shows the title exactly as stored, without any text
            // transformation the button style would otherwise apply.
            txPayee.setTransformationMethod(null);
            // 0x0FFFFFFF is ARGB white at alpha 0x0F, a faint tint; 0 is fully transparent, which
            // clears a tint left over from a recycled view.
            background.setBackgroundColor(highlighted ? 0x0FFFFFFF : 0);
        }
    }

    public void highlightPayee(int position)
    {
        // The old index is saved first so that both the row losing the tint and the row gaining it
        // are rebound.
        int oldHighlightedIndex = highlightedPayeeIndex;
        highlightedPayeeIndex = position;
        notifyItemChanged(oldHighlightedIndex);
        notifyItemChanged(position);
    }
}
