/*
 * Collects a group and a date before attendance marking starts. The group comes back from
 * AttendanceGroupSelect through onActivityResult, and the date is read from the DatePicker only
 * when goToMarkAttendance runs. Both are then passed as extras to AttendanceMarkAttendance. The
 * mark button stays disabled until a group with a non-empty name has been returned.
 */
package com.ralbenix.base.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.widget.Toolbar;

import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.models.AttendanceGroups;

public class AttendanceSettings extends BaseActivity {
    Button Button_ChooseGroup;
    Button Button_MarkAttendance;
    DatePicker datePicker;
    /**
     * Request code that onActivityResult matches to recognise the group picker's reply.
     */
    int CHOOSE_GROUP = 1;
    AttendanceGroups selectedGroup;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_settings);
        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Back");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button_ChooseGroup = (Button)findViewById(R.id.bGoToChooseGroup);
        Button_MarkAttendance = (Button)findViewById(R.id.bGoToMarkAttendance);
        Button_MarkAttendance.setEnabled(false);
        datePicker = (DatePicker)findViewById(R.id.dpAttendanceDate);

    }


    public void goToGroupSelect(View view){
        Intent intent = new Intent(this, AttendanceGroupSelect.class);
        startActivityForResult(intent, CHOOSE_GROUP);
    }

    public void goToMarkAttendance(View view){
        Intent intent = new Intent(this, AttendanceMarkAttendance.class);
        //get date
        int yyyy = datePicker.getYear();
        // DatePicker months count from 0, so 1 is added before zero-padding, e.g. 0 becomes "01".
        int mm = datePicker.getMonth()+1;
        int dd = datePicker.getDayOfMonth();
        String date = ""+yyyy;
        if (mm < 10)
            date = date + "-0"+mm;
        else
            date = date + "-"+mm;
        if (dd < 10)
            date = date + "-0"+dd;
        else
            date = date + "-"+dd;
        intent.putExtra("SELECTED_DATE", date);
        // Normally non-null here, because the button is only enabled after a named group has been
        // returned.
        intent.putExtra("SELECTED_GROUP", selectedGroup);
        startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.backtolauncher, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_GROUP) {
            // A cancelled picker leaves the earlier group and button state as they were.
            if (resultCode == Activity.RESULT_OK) {
                selectedGroup = data.getParcelableExtra("chosenGroup");
                // A group with an empty name is treated as no choice, so the button text and the
                // disabled state are reset.
                if (selectedGroup.groupName.isEmpty()){
                    Button_ChooseGroup.setText("Choose a group");
                    Button_MarkAttendance.setEnabled(false);
                } else {
                    Button_ChooseGroup.setText(selectedGroup.groupName);
                    Button_MarkAttendance.setEnabled(true);
                }
                
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
