/*
 * Composite view that inflates a layout with a title, a subtitle, a disclosure arrow and a clear
 * button, and keeps the title strings in fields next to their TextViews. XML attributes fill both
 * texts when built from a layout, and the setters update field and view together. Listeners passed
 * to setOnSubtitleButtonClickListener go to the clear button, not to the whole view.
 */
package com.ralbenix.base.Gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralbenix.base.R;

public class SubtitleButton extends ConstraintLayout {

    TextView mainTitle;
    TextView subTitle;
    ImageView disclosureIndicator;

    Button clearButton;

    String mainTitleText;
    String subTitleText;

    /**
     * No attributes are read here, so both text fields stay null until a setter runs.
     */
    public SubtitleButton(Context context) {
        super(context);
        init(context);
    }

    public SubtitleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttrs(context, attrs);
    }

    public SubtitleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initAttrs(context, attrs);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.subtitle_button, this);

        mainTitle = findViewById(R.id.main_title);
        subTitle = findViewById(R.id.subtitle);
        disclosureIndicator = findViewById(R.id.disclosure_indicator);
        // Must run after the indicator is found, because it reads and replaces that view's image.
        setupArrowDirection();

        clearButton = findViewById(R.id.clear_button);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SubtitleButton,
                0, 0);
        try {
            // Indexes 0 and 1 are positions in the SubtitleButton styleable array, so they follow
            // the order of its declared attributes.
            mainTitleText = a.getString(0);
            subTitleText = a.getString(1);

            mainTitle.setText(mainTitleText);
            subTitle.setText(subTitleText);
        } finally {
            // Recycling in finally releases the TypedArray even if setting the text throws.
            a.recycle();
        }
    }

    /**
     * Flips the arrow in left-to-right layouts and on SDK levels below 17; the cast throws unless
     * the indicator holds a BitmapDrawable.
     */
    private void setupArrowDirection() {
        // In a right-to-left layout the arrow keeps its original direction
        if ((Build.VERSION.SDK_INT >= 17)
                && (getLayoutDirection() == LAYOUT_DIRECTION_RTL)) return;

        disclosureIndicator.invalidate();
        BitmapDrawable drawable = (BitmapDrawable)disclosureIndicator.getDrawable();
        disclosureIndicator.setImageBitmap(flipBitmapHorizontally(drawable.getBitmap()));
    }

    public static Bitmap flipBitmapHorizontally(Bitmap bitmap) {
        Matrix sideways = new Matrix();
        // Scaling x by -1 around the centre mirrors the image in place, keeping its width and
        // height.
        sideways.postScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),sideways, true);
        return rotatedBitmap;
    }

    public String getMainTitle() {
        return mainTitleText;
    }

    public String getSubTitle() {
        return subTitleText;
    }

    public void setMainTitle(String newMainTitle) {
        mainTitleText = newMainTitle;
        mainTitle.setText(newMainTitle);
        this.invalidate();
        this.requestLayout();
    }

    public void setSubTitle(int newSubTitle) {
        // Takes a string resource id and resolves it with the view's context.
        subTitleText = getContext().getString(newSubTitle);
        subTitle.setText(subTitleText);
        this.invalidate();
        this.requestLayout();
    }

    public void setSubTitle(String newSubTitle) {
        subTitleText = newSubTitle;
        subTitle.setText(newSubTitle);
        this.invalidate();
        this.requestLayout();
    }

    public void setOnSubtitleButtonClickListener(OnClickListener listener) {
        clearButton.setOnClickListener(listener);
    }
}
