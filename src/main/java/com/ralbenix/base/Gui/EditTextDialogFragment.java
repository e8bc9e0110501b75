/*
 * Shows an alert dialog with one text field, a message line and two buttons, and passes the
 * entered text to a DialogTextHandler. newInstance stores the strings and handler through the
 * setters. onSaveInstanceState and onCreateDialog carry the strings across recreation through the
 * Bundle, and onCreateDialog inflates the layout, fills the field and wires the buttons. Both
 * buttons hide the soft keyboard before calling the handler.
 */
package com.ralbenix.base.Gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.ralbenix.base.R;

/*
    Dialog with a single edit text enetry field. Can be used to fire off an API event. Specifically made for
    the purpose of adding a payee
 */
public class EditTextDialogFragment extends DialogFragment {
    // Use this instance of the interface to deliver action events
    private DialogTextHandler handler;
    /**
     * Assigned in onCreateDialog; the button listeners read its text at click time.
     */
    private EditText textField;

    private int styleRes;

    private String mTitle;
    private String mText;
    private String mHint;
    private String mPositiveButtonText, mNegativeButtonText;

    public static EditTextDialogFragment newInstance(
            String title,
            String posButtonText,
            String negButtonText,
            String prefillText,
            String hintText,
            DialogTextHandler handler) {

        // Settings live in fields, not in fragment arguments, and only the strings are saved to
        // the instance state, so a recreated fragment has a null handler until
        // setDialogTextHandler is called again.
        EditTextDialogFragment fragment = new EditTextDialogFragment();
        fragment.setTextFieldHint(hintText);
        fragment.setTextFieldText(prefillText);
        fragment.setDialogTextHandler(handler);
        fragment.setTextFieldText(prefillText);
        fragment.setTitle(title);
        fragment.setPositiveButtonText(posButtonText);
        fragment.setNegativeButtonText(negButtonText);

        return fragment;
    }

    public void setDialogTextHandler(DialogTextHandler handler) {
        this.handler = handler;
    }

    public void setTextFieldHint(String hint) {
        this.mHint = hint;
    }

    public void setTextFieldText(String text) {
        this.mText = text;
    }

    public void setPositiveButtonText(String text) { this.mPositiveButtonText = text; }

    public void setNegativeButtonText(String text) { this.mNegativeButtonText = text; }

    public void setTitle(String text) {
        this.mTitle = text;
    }

    /* Interface that classes must implement to handle positive and negative button presses.
        It has one String argument to give the class firing off the dialog to the text entered into the
        edit text field.
     */
    public interface DialogTextHandler {
        /**
         * Both callbacks get the field's text as it is at the click, the negative one included.
         */
        public void onPositiveClick(String text);
        public void onNegativeClick(String text);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones read back in onCreateDialog, so the two lists must stay in step.
        outState.putString("title", mTitle);
        outState.putString("text", mText);
        outState.putString("hint", mHint);
        outState.putString("positiveButtonText", mPositiveButtonText);
        outState.putString("negativeButtonText", mNegativeButtonText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On first creation the Bundle is null and the values given through newInstance or the
        // setters are used; on recreation the saved strings replace them.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mText = savedInstanceState.getString("text");
            mHint = savedInstanceState.getString("hint");
            mPositiveButtonText = savedInstanceState.getString("positiveButtonText");
            mNegativeButtonText = savedInstanceState.getString("negativeButtonText");
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflated with no parent because the builder attaches the view to the dialog.
        final View view = inflater.inflate(R.layout.dialog_create_payee, null);

        this.textField = view.findViewById(R.id.dialog_new_payee_text);
        this.textField.setText(this.mText);
        this.textField.setHint(this.mHint);

        builder.setView(view);
        // The title is shown as the dialog's message, not through setTitle.
        builder.setMessage(this.mTitle);

        builder.setPositiveButton(this.mPositiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                hideKeyboardFrom(getContext(), view);
                // With no handler the click only hides the keyboard; the AlertDialog still closes
                // itself when a button is pressed.
                if (handler == null) {
                    return;
                }
                handler.onPositiveClick(textField.getText().toString());
            }
        });
        builder.setNegativeButton(this.mNegativeButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                hideKeyboardFrom(getContext(), view);
                if (handler == null) {
                    return;
                }
                handler.onNegativeClick(textField.getText().toString());
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Returns quietly when the context is null or the input method service is unavailable; the
     * view is used only for its window token.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        if (context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
