/*
 * Binds COValidProfile items to grid cells that show a name, a relation line and a photo. Each
 * cell's looked-up views are reused through a holder stored in the view's tag.
 */
package com.ralbenix.base.models;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenix.base.R;

import java.util.ArrayList;

public class COValidGridAdapter extends ArrayAdapter<COValidProfile> {



    Context context;
    int layoutResourceId;
    /**
     * The same list passed to the superclass, so data.get(position) matches the positions the
     * adapter reports.
     */
    ArrayList<COValidProfile> data = new ArrayList<>();

    public COValidGridAdapter(Context context, int layoutResourceId, ArrayList<COValidProfile> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder = null;

        if (convertView == null) {
            // The context must be an Activity: the constructor accepts any Context, but this cast
            // needs an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new RecordHolder();
            holder.nameLabel = (TextView) convertView.findViewById(R.id.tvName);
            holder.classLabel = (TextView) convertView.findViewById(R.id.tvInfo);
            holder.photoImage = (ImageView) convertView.findViewById(R.id.imgPhoto);

            // Storing the holder lets recycled cells skip the findViewById lookups in the else
            // branch.
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }

        COValidProfile item = data.get(position);

        holder.nameLabel.setText(item.getName());
        holder.classLabel.setText(item.getRelation());
        holder.photoImage.setImageBitmap(item.getImage());

        return convertView;
    }


    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class RecordHolder {
        TextView nameLabel;
        TextView classLabel;
        ImageView photoImage;
    }
}
