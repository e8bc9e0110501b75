/*
 * Shows a date as the button text and opens a date picker on click through a
 * RalbenixDateFragmentManager. init creates the manager, which at once pushes the current date to
 * this button through displayDate; each date picked later reaches the text the same way.
 * setFragmentManager has to run before a click, since the picker is shown with that manager.
 */
package com.ralbenix.base.Gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentManager;

public class RalbenixDateButton extends AppCompatButton implements RalbenixDateFragmentManager.DateDisplayer {

    RalbenixDateFragmentManager dateFragmentManager;
    FragmentManager manager;

    public RalbenixDateButton(Context context) {
        super(context);
        init();
    }

    public RalbenixDateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RalbenixDateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setFragmentManager(FragmentManager manager) {
        this.manager = manager;
    }

    private void init() {
        dateFragmentManager = new RalbenixDateFragmentManager();
        dateFragmentManager.setDateDisplayer(this);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateFragmentManager != null) {
                    dateFragmentManager.displayDateFragment(manager);
                }
            }
        });
    }

    @Override
    public void displayDate(String date, int yyyy, int mm, int dd) {
        // Only the formatted string is shown; the numeric parts are ignored here.
        setText(date);
    }
}
