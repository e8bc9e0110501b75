/*
 * Runs the shared reminders setup, then stores the saved state and always sets REMINDERS as the
 * starting tab.
 */
package com.ralbenix.base.Reminders;

import android.os.Bundle;

public class RemindersInfoTablet extends RemindersInfoSuper {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        currentTab = ReminderTabs.REMINDERS;
    }

}
