/*
 * Shows IndividualGroups through GroupsAdapter; the raw List cast is needed because generic lists
 * are not covariant.
 */
package com.ralbenix.base.models;

import android.content.Context;

import java.util.List;

public class IndividualGroupsAdapter extends GroupsAdapter {
    public IndividualGroupsAdapter(Context context, int resource,
                                   List<IndividualGroups> individualgroups) {
        super(context, resource, (List) individualgroups);
    }
}
