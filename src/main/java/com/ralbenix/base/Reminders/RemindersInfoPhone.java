/*
 * Runs the shared reminders setup, then keeps the saved state and always starts on the REMINDERS
 * tab.
 */
package com.ralbenix.base.Reminders;

import android.os.Bundle;

public class RemindersInfoPhone extends RemindersInfoSuper{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        currentTab = ReminderTabs.REMINDERS;
    }
}
