package com.ralbenix.base.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenix.base.R;

import java.util.ArrayList;

/**
 * Pin pad keys for a GridView: each key's label over its image. The rows hold no clickable
 * views, so the grid's item click listener receives the taps.
 */
public class PinGridAdapter extends ArrayAdapter<PinButton> {
	int layoutResourceId;
	ArrayList<PinButton> data;

	public PinGridAdapter(Context context, int layoutResourceId, ArrayList<PinButton> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}

		PinButton pinButton = data.get(position);
		((TextView) row.findViewById(R.id.tvPinTitle)).setText(pinButton.getTitle());
		((ImageView) row.findViewById(R.id.imgPin)).setImageBitmap(pinButton.getImage());
		return row;
	}
}
