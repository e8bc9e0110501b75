/*
 * Fetches all reminders, orders them, and splits them into today, this-week and this-month lists.
 * handleGSONResponse replaces remindersAll with the parsed data and sorts it, then runs the three
 * filters in turn. Each filter walks the sorted list and appends matches in that order. Dates are
 * yyyy-MM-dd strings and are parsed with the same pattern when compared against a cut-off.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.Reminders.models.Reminders;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RemindersAPI extends RalbenixAPI {
    public List<Reminders> remindersAll = new ArrayList<Reminders>();
    /**
     * These three lists are appended to and never cleared, unlike remindersAll, which is replaced
     * on each response.
     */
    public List<Reminders> remindersToday = new ArrayList<Reminders>();
    public List<Reminders> remindersThisWeek = new ArrayList<Reminders>();
    public List<Reminders> remindersThisMonth = new ArrayList<Reminders>();


    public RemindersAPI(RalbenixSession session) {
        super(session);

        requestMethod = "GET";
        endpoint = "reminders";
        jsonDataType = new TypeToken<RemindersModel>() {}.getType();
    }

    @Override
    public void handleGSONResponse(Object remindersList) {
        remindersAll = ((RemindersModel) remindersList).remindersData;

        /* Default sort - reminder type */
        Collections.sort(remindersAll, new Comparator<Reminders>() {
            @Override public int compare(Reminders i1, Reminders i2) {     //sort by reminder type
                return(i1.attributes.reminderType.compareTo(i2.attributes.reminderType));
            }
        });

        // This second sort sets the final order: date, then type, then description. Plain string
        // comparison of zero-padded yyyy-MM-dd values matches calendar order because the fields
        // run from year down to day.
        Collections.sort(remindersAll, new Comparator<Reminders>() {
            @Override public int compare(Reminders i1, Reminders i2) {
                int res = i1.attributes.reminderDate.compareTo(i2.attributes.reminderDate); // Sort by date
                int ret = i1.attributes.reminderType.compareTo(i2.attributes.reminderType); // Sort by type

                if (res != 0)
                    return(res);

                if (ret != 0)
                    return(ret);

                return(i1.attributes.description.compareTo(i2.attributes.description));      // Sort by description
            }
        });

        getTodayReminders();
        getThisWeekReminders();
        getThisMonthReminders();
    }

    private void getTodayReminders() {
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String todayStr = sf.format(d);

        if (remindersAll != null && remindersAll.size() > 0) {
            for (Reminders reminder: remindersAll) {
                // Only an exact string match with the device's current date counts as today.
                if (reminder.attributes.reminderDate.equals(todayStr)) {
                    remindersToday.add(reminder);
                }
            }
        }
    }

    private void getThisWeekReminders() {
        Calendar calendar = Calendar.getInstance();

        /* get end of week date */
        int diff = Calendar.DAY_OF_WEEK - calendar.get(Calendar.DAY_OF_WEEK);
        // The field constant Calendar.DAY_OF_WEEK is 7, the same value as SATURDAY, so diff moves
        // the calendar forward to Saturday: it is 3 on a Wednesday (4), 6 on a Sunday (1) and 0 on
        // Saturday.
        calendar.add(Calendar.DAY_OF_MONTH, diff);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and reparsing drops the time of day, leaving midnight of the end-of-week day,
        // which matches how reminder dates are parsed.
        String thisWeekEdStr = sf.format(calendar.getTime());

        Date dThisWeekEd = new Date();
        try {
            dThisWeekEd = sf.parse(thisWeekEdStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (remindersAll != null && remindersAll.size() > 0) {
            for (Reminders reminder : remindersAll) {
                Date reminderDate;
                try {
                    reminderDate = sf.parse(reminder.attributes.reminderDate);
                    // The test has no lower bound, so past reminders are included along with those
                    // up to the end of the week. A reminder with an unparseable date is logged and
                    // skipped.
                    if (reminderDate.compareTo(dThisWeekEd) <= 0) {
                        remindersThisWeek.add(reminder);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void getThisMonthReminders() {
        /* get end of month date */
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // getActualMaximum gives the month's real length, for example 30 for April or 29 for a
        // leap-year February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        String thisMonthEdStr = sf.format(calendar.getTime());

        Date dThisMonthEd = new Date();
        try {
            dThisMonthEd = sf.parse(thisMonthEdStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        /* get thisMonth reminders */
        if (remindersAll != null && remindersAll.size() > 0) {
            for (Reminders reminder : remindersAll) {
                Date reminderDate;
                try {
                    reminderDate = sf.parse(reminder.attributes.reminderDate);
                    // As with the week list, every reminder up to and including the month's last
                    // day is kept, earlier months included.
                    if (reminderDate.compareTo(dThisMonthEd) <= 0) {
                        remindersThisMonth.add(reminder);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class RemindersModel {
        @SerializedName("data")
        public ArrayList<Reminders> remindersData;
    }
}
