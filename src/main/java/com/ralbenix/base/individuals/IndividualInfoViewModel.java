/*
 * Holds the selected group, the loaded individual-detail request and the current tab, which starts
 * at GROUPSELECT, as a lifecycle ViewModel.
 */
package com.ralbenix.base.individuals;

import androidx.lifecycle.ViewModel;

import com.ralbenix.base.API.IndividualInfoAPI;
import com.ralbenix.base.individuals.IndividualInfoSuper.Tabs;
import com.ralbenix.base.models.Groups;

public class IndividualInfoViewModel extends ViewModel {

    public Groups selectedGroup;
    public IndividualInfoAPI individualInfo;
    public Tabs currentTab = Tabs.GROUPSELECT;
}
