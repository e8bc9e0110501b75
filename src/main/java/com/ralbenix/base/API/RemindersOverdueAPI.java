/*
 * Fetches overdue reminders and orders them newest date first, then by description.
 * handleGSONResponse replaces overdueReminders with the parsed data list and sorts it in place.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.Reminders.models.Reminders;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RemindersOverdueAPI extends RalbenixAPI {
    public List<Reminders> overdueReminders = new ArrayList<Reminders>();


    public RemindersOverdueAPI(RalbenixSession session) {
        super(session);

        requestMethod = "GET";
        endpoint = "reminders/overdue";
        jsonDataType = new TypeToken<RemindersModel>() {}.getType();
    }

    @Override
    public void handleGSONResponse(Object remindersList) {
        overdueReminders = ((RemindersModel) remindersList).remindersData;

        Collections.sort(overdueReminders, new Comparator<Reminders>() {
            @Override public int compare(Reminders r1, Reminders r2) {
                // The arguments are swapped here to give descending dates, while the description
                // tie-break stays ascending: two reminders on the same date described "B" and "A"
                // list A first.
                int res = r2.attributes.reminderDate.compareTo(r1.attributes.reminderDate);  // sort by date
                if (res != 0)
                    return(res);

                return(r1.attributes.description.compareTo(r2.attributes.description));      // Sort by description
            }
        });
    }

    public static class RemindersModel {
        @SerializedName("data")
        public ArrayList<Reminders> remindersData;
    }
}
