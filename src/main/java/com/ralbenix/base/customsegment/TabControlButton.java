package com.ralbenix.base.customsegment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ralbenix.base.R;

/**
 * One segment of a segmented control: a radio button drawn as a box with centred text, filled
 * when checked. Put several in a RadioGroup (horizontal) to make the control. The look comes
 * from the SegmentButton style (res/values/shared.xml); attributes set in a layout override it.
 */
public class TabControlButton extends RadioButton {

    public TabControlButton(Context context) {
        this(context, null);
    }

    public TabControlButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabControlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.style.SegmentButton);
    }
}
