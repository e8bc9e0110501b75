/*
 * Shows receipt bitmaps in a RecyclerView, each with a delete button that reports the image's
 * position to the listener given to the constructor. It acts as a LiveList change listener,
 * turning list changes into RecyclerView notifications. Binding and counting always read the
 * ArrayList passed to the constructor.
 */
package com.ralbenix.base.receipts.Adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenix.base.R;
import com.ralbenix.base.models.LiveList;

import java.util.ArrayList;

public class ReceiptImagesAdapter extends RecyclerView.Adapter<ReceiptImagesAdapter.ImageHolder> implements LiveList.ChangeListener<Bitmap>
{
    private ArrayList<Bitmap> mImages;
    private ReceiptImageDeleteListener mListener;

    public interface ReceiptImageDeleteListener
    {
        void onReceiptDelete(int index);
    }

    /**
     * The listener is called without a null check, so a non-null one must be supplied.
     */
    public ReceiptImagesAdapter(ArrayList<Bitmap> images, ReceiptImageDeleteListener listener)
    {
        mImages = images;
        mListener = listener;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate layout to be used for each list item
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_receipt_image, parent, false);

        ImageHolder imageHolder = new ImageHolder(view);

        return imageHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, final int position) {
        holder.bindData(mImages.get(position), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time, so it stays correct only if rows
                // shifted by a change are rebound.
                mListener.onReceiptDelete(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    @Override
    public void onReplaceList(ArrayList<Bitmap> newList)
    {
        notifyDataSetChanged();
    }

    @Override
    public void onReplaceItem(int index, Bitmap newItem)
    {
        notifyItemChanged(index);
    }

    @Override
    public void onAddItem(int index, Bitmap newItem)
    {
        notifyItemInserted(index);
    }

    @Override
    public void onRemoveItem(int index)
    {
        notifyItemRemoved(index);
        // Rows from the removed index onward are rebound so each delete button captures its new
        // position.
        notifyItemRangeChanged(index, mImages.size());
    }

    class ImageHolder extends RecyclerView.ViewHolder
    {

        private ImageView imView;
        private ImageButton imButton;

        public ImageHolder(View v)
        {
            super(v);
            imView = v.findViewById(R.id.image_receipt);
            imButton = v.findViewById(R.id.bt_delete_image);
        }

        /**
         * The holder is recycled, so both the bitmap and the click listener are set again on every
         * bind.
         */
        public void bindData(Bitmap image, View.OnClickListener listener)
        {
            imView.setImageBitmap(image);
            imButton.setOnClickListener(listener);
        }
    }
}
