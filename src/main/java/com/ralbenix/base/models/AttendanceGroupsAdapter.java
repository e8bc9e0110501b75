/*
 * Reuses GroupsAdapter unchanged for lists of AttendanceGroups, passing the typed list on through
 * a raw List cast.
 */
package com.ralbenix.base.models;

import android.content.Context;

import java.util.List;

public class AttendanceGroupsAdapter extends GroupsAdapter {

    public AttendanceGroupsAdapter(Context context, int textViewResourceId, List<AttendanceGroups> items){
        super(context, textViewResourceId, (List) items);
    }
}
