/*
 * Holds the church screens' state: the current tab (CHURCHSELECT at first), the selected church,
 * and the address and members radio choices.
 */
package com.ralbenix.base.churches;

import androidx.lifecycle.ViewModel;

import com.ralbenix.base.R;
import com.ralbenix.base.churches.models.ChurchRecord;

public class ChurchViewModel extends ViewModel {
    public int addressRadioGroupIndex=R.id.rPhysical;
    public int membersRadioGroupIndex=0;

    public ChurchInfoSuper.ChurchTabs currentTab = ChurchInfoSuper.ChurchTabs.CHURCHSELECT;
    public ChurchRecord selectedChurch;
}
