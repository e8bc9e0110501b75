package com.ralbenix.base.Gui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.NumberFormat;

/**
 * A numeric field where the typed digits are read as cents. Typing 1, 2, 3, 4, 5 shows 123.45 in
 * the default locale's currency format.
 */
public class CurrencyTextField extends AppCompatEditText {

    // variables for the value inside the text field
    private double decimalAmount;
    private long longRep;
    private String integerString = "";

    // variables for display purposes
    private NumberFormat currencyFormatter;
    private String currencyDisplay;

    // ignoring the sign bit and using 4 bits to represent a digit (which takes a bit more space than necessary)
    public static int CURRENCY_MAX = (int) (Math.log(Long.MAX_VALUE)/(4 * Math.log(2)));

    public CurrencyTextField(Context context) {
        super(context);
        init();
    }

    public CurrencyTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurrencyTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);

        this.addTextChangedListener(getTextWatcher());

        currencyFormatter = NumberFormat.getCurrencyInstance();
    }

    /**
     * Empty means no digits at all. A typed 0 counts as not empty even though the amount is zero.
     */
    public boolean fieldIsEmpty() {
        return integerString.length() == 0;
    }

    /**
     * Takes the raw cent digits, so "1250" shows 12.50. The string is parsed as given, with no
     * digit check.
     */
    public void setAmountWithoutDecimal(String newString) {
        integerString = newString;
        setInternalData();
        displayData();
    }

    public String getAmountWithoutDecimal() {
        return integerString;
    }

    public void setAmount(double newAmount) {
        // Rounded to whole cents, so 12.5 becomes 1250.
        longRep = Math.round(newAmount * 100);
        integerString = Long.toString(longRep);
        setInternalData();
        displayData();
    }

    public double getAmount() {
        return decimalAmount;
    }

    // logic starts here
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // you only want to do work when one character is being removed or added + we don't need diff
                if (before > 1 || count > 1)
                    return;

                // number of characters added isn't equal to number removed, in case of simultaneous add and revmove
                if (before != count) {
                    // means a character has been removed
                    if (before == 1) {
                        // Deleting any visible character, whether a symbol or a digit, drops the
                        // last digit.
                        removeChar(); // will have to populate properly afterwards and format properly immediately afterward
                    }
                    // a character has been added
                    else {
                        // The new character is appended to the end of the digits wherever the
                        // cursor was. addChar drops non-digits.
                        char newChar = s.charAt(start);
                        addChar(newChar);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // used to avoid and infinite loop
                CurrencyTextField.this.removeTextChangedListener(this);

                // This runs after every change, including ignored ones, so the field always ends
                // up showing the formatted digits.
                displayData();

                // listen again to proper input
                CurrencyTextField.this.addTextChangedListener(this);
            }
        };
    }

    /* The digits typed so far are kept in integerString, which is interpreted as an amount in cents.
     * Every edit of the field only adds or removes one digit there, after which the formatted value is
     * written back into the field with the cursor at the end.
     */

    private void removeChar() {
        // drop the last digit, if any
        if (integerString.length() == 0) {
            return;
        }

        integerString = integerString.substring(0, integerString.length() - 1);
        setInternalData();
    }

    private void addChar(char newChar) {
        if (!Character.isDigit(newChar))
            return;

        // don't allow overflow of longs
        if (integerString.length() >= CURRENCY_MAX)
            return;

        // if we're adding a 0 to a string that is all 0s, just don't add it.
        // this prevents "000" strings from being added
        if (isNonEmptyZeroString(integerString) && isNonEmptyZeroString(String.valueOf(newChar))) {
            return;
        }

        // Typing "0" and then "5" gives "05", which still parses as 5 cents.
        integerString = integerString + newChar;
        setInternalData();
    }

    // parses the digit string and prepares the formatted text
    private void setInternalData() {
        if (integerString.length() == 0) {
            longRep = 0;
        } else {
            try {
                // If parsing fails, longRep keeps its previous value.
                longRep = Long.parseLong(integerString);
            } catch (NumberFormatException e) {
                // this sohuldn't happen
                Log.d("receipts", "this wasn't supposed to happen...");
            }
        }
        // For example, 12345 becomes 123.45.
        decimalAmount = longRep * 0.01;

        // NumberFormat does some work for us to turn it into a currency format
        currencyDisplay = currencyFormatter.format(decimalAmount);
    }

    private boolean isNonEmptyZeroString(String s) {
        if (s.length() == 0)
            return false;

        for (char rep : s.toCharArray()) {
            if (rep != '0')
                return false;
        }

        return true;
    }


    /**
     * An empty digit string shows a blank field rather than a formatted zero, so the display
     * agrees with fieldIsEmpty.
     */
    private void displayData() {
        if (integerString.length() == 0) {
            setText("");
            return;
        }
        setText(currencyDisplay);
        setSelection(currencyDisplay.length()); // move the cursor to the end of the string
        invalidate();
        requestLayout();
    }
}
