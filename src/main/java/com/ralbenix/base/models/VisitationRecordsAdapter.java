/*
 * Builds one list row per VisitationRecord. Each row shows a formatted visit date, a line joining
 * the visit type and staff description, a clock or blank icon for a pending reminder, and a
 * highlight when the record is selected. getView reuses the passed-in row or inflates the layout
 * resource into a new LinearLayout, then sets the text, icon and background colors for the new
 * record. getZeroTimeDate supplies today's midnight for the reminder cutoff.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralbenix.base.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The Visitation Records Adapter transforms Visitation Records into ListView items
 *
 */
public class VisitationRecordsAdapter extends ArrayAdapter<VisitationRecord> {

    Context context;
    /**
     * Layout resource inflated into each new row; it must contain tvDetail, tvName and imagePhoto.
     */
    int resource;
    String response;

    public VisitationRecordsAdapter(Context _context, int _resource, List<VisitationRecord> items) {
        super(_context, _resource, items);
        context = _context;
        resource = _resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        LinearLayout newView;
        VisitationRecord visitation = getItem(position);

        // Inflate a new view if necessary.
        if (convertView == null) {
            // The layout is inflated into this wrapper with attachToRoot set to true, so every row
            // this adapter creates is a LinearLayout. The reuse branch depends on that when it
            // casts convertView.
            newView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(inflater);
            vi.inflate(resource, newView, true);
        } else {
            // Otherwise, convertView is a view that was created by a previous call
            // to getView() and is ready to be filled out.
            newView = (LinearLayout)convertView;
        }

        TextView tvHead = (TextView)newView.findViewById(R.id.tvDetail);
        TextView tvFoot = (TextView)newView.findViewById(R.id.tvName);

        ImageView imageView = (ImageView)newView.findViewById(R.id.imagePhoto);

        // Feed the data into the TextViews
        Date myDate = new Date();
        if (visitation.visitdate != null) 
        {
            // Visit dates arrive as yyyy-MM-dd and are shown as weekday, day, month name and year.
            // Text that fails to parse is shown exactly as received.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try 
            {
                myDate = simpleDateFormat.parse(visitation.visitdate);
                tvFoot.setText(DateFormat.format("EEE, dd MMM yyyy", myDate).toString());
            } 
            catch (ParseException e) {
                e.printStackTrace();
                tvFoot.setText(visitation.visitdate);
            }
        } else {
            tvFoot.setText("No Date");
        }

        // Joins the type and staff descriptions with " - ". With only a staff description the
        // result keeps a leading space: an empty type and staff "Pastor" give " Pastor".
        String result = "";

        if (!visitation.visittype_desc.equals("")) {
            result = visitation.visittype_desc;
        }
        if (!visitation.staffcode_id_desc.equals("")) {
            if (!result.equals(""))
                result += " -";
            result += " " + visitation.staffcode_id_desc;
        }
        tvHead.setText(result);

        if(visitation.remindDate != null && !visitation.remindDate.isEmpty())
        {
            try
            {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                System.out.println("RemindDate: " + visitation.remindDate);
                Date visDate = simpleDateFormat.parse(visitation.remindDate);
                // The cutoff is midnight today, so a reminder dated today still counts as not past
                // and shows the clock.
                Date zeroDate = getZeroTimeDate(new Date());

                // The clock shows only for records with needsReminder equal to 1. A remind date
                // that fails to parse skips both branches and only prints the stack trace.
                if (visitation.needsReminder == 1 && visDate.compareTo(zeroDate) >= 0) {
                    imageView.setImageBitmap(BitmapFactory.decodeResource(newView.getResources(), R.drawable.clock));
                } else {
                    imageView.setImageBitmap(BitmapFactory.decodeResource(newView.getResources(), R.drawable.emptyicon));
                }

            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

        }
        else
            imageView.setImageBitmap(BitmapFactory.decodeResource(newView.getResources(), R.drawable.emptyicon));

        // Colors are reset first because rows are reused; otherwise a row last used for a selected
        // record would stay highlighted.
        tvFoot.setBackgroundColor(Color.TRANSPARENT);
        tvHead.setBackgroundColor(Color.TRANSPARENT);
        if (visitation.selected) 
        {
            tvFoot.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
            tvHead.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
        }

        return newView;
    }

    /**
     * Returns a new Date set to 00:00:00.000 on the given day in the default time zone, leaving
     * the argument unchanged.
     */
    private static Date getZeroTimeDate(Date fecha) 
    {
        Date res = fecha;
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(fecha);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        res = calendar.getTime();

        return res;
    }

}
