/*
 * Binds CICOConfirmProfile entries to rows, each showing the profile's name, checked-in class and
 * photo, plus a badge image shown or hidden by the profile's needsBadge flag. Rows are recycled
 * with a RecordHolder kept in the view's tag. Because of that, the four child view lookups run
 * only when a row is first inflated, and later calls rebind the cached views.
 */
package com.ralbenix.base.models;

import android.annotation.SuppressLint;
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

public class CICOConfirmGridAdapter extends ArrayAdapter<CICOConfirmProfile> {
	Context context;
	int layoutResourceId;
	ArrayList<CICOConfirmProfile> data = new ArrayList<CICOConfirmProfile>();
	
	public CICOConfirmGridAdapter(Context context, int layoutResourceId, ArrayList<CICOConfirmProfile> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}
	
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder;
		
		if (row == null) {
			// The context is cast to Activity to get its inflater, so this adapter must be built
			// with an Activity context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new RecordHolder();
			holder.nameLabel = (TextView) row.findViewById(R.id.tvName);
			holder.classLabel = (TextView) row.findViewById(R.id.tvInfo);
			holder.photoImage = (ImageView) row.findViewById(R.id.imgPhoto);
			holder.badgeImage = (ImageView) row.findViewById(R.id.imgBadge);
			row.setTag(holder);
		}
		else {
			holder = (RecordHolder) row.getTag();
		}
		
		// Reads the adapter's own data field, which refers to the same list handed to the parent
		// ArrayAdapter.
		CICOConfirmProfile profile = data.get(position);
		holder.nameLabel.setText(profile.getName());
		holder.classLabel.setText(profile.getCheckedInClass());
		holder.photoImage.setImageBitmap(profile.getImage());
		// Both branches set the visibility because a recycled row may still carry the previous
		// profile's badge state. INVISIBLE keeps the badge's space in the layout.
		if (profile.isNeedsBadge())
			holder.badgeImage.setVisibility(View.VISIBLE);
		else
			holder.badgeImage.setVisibility(View.INVISIBLE);
		
		return row;
	}

	static class RecordHolder {
		TextView nameLabel;
		TextView classLabel;
		ImageView photoImage;
		ImageView badgeImage;
	}
}
