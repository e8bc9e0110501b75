/*
 * One fragment edits one of three string values: invoice number, description or amount. Which one
 * is chosen by an int argument that newInstance stores. In onCreate that type selects the matching
 * activity-scoped view model, whose inner item is the value being edited. The field is filled from
 * that item, focused and given the keyboard. Done, from the menu or the keyboard, writes the text
 * back and navigates back. The amount type uses its own layout with a CurrencyTextField; the other
 * two share a plain EditText.
 */
package com.ralbenix.base.receipts.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ralbenix.base.Gui.CurrencyTextField;
import com.ralbenix.base.R;
import com.ralbenix.base.receipts.ReceiptActivity;
import com.ralbenix.base.receipts.ViewModel.AmountViewModel;
import com.ralbenix.base.receipts.ViewModel.DescriptionViewModel;
import com.ralbenix.base.receipts.ViewModel.InvoiceViewModel;
import com.ralbenix.base.receipts.ViewModel.SingleObservableItemViewModel;

public class TextEntryFragment extends Fragment {

    /**
     * The int values are what travels in the arguments bundle, and TextEntryTypeFromInt turns them
     * back into constants.
     */
    public enum TextEntryType {
        INVOICE(0),
        DESCRIPTION(1),
        AMOUNT(2);

        private int _value;
        TextEntryType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear search over the constants. It returns null for an unknown value, which onCreate
         * rejects.
         */
        public static TextEntryType TextEntryTypeFromInt(int value) {
            for (TextEntryType textEntryType : TextEntryType.values()) {
                if (textEntryType.getValue() == value) {
                    return textEntryType;
                }
            }
            return null;
        }
    }

    /**
     * Bundle key under which newInstance stores the type's int value.
     */
    public static String TEXT_ENTRY_TYPE = "TEXT_ENTRY_TYPE";

    private TextEntryType currentType;
    /**
     * Typed as the common base, so the rest of the fragment handles all three view models the same
     * way.
     */
    private SingleObservableItemViewModel<String> textEntryViewModel;

    private EditText etText;
    private CurrencyTextField etAmount;

    /**
     * Only this factory sets the arguments that onCreate requires; for example, AMOUNT is stored
     * as 2.
     */
    public static TextEntryFragment newInstance(TextEntryType textEntryType) {
        TextEntryFragment textEntryFragment = new TextEntryFragment();
        Bundle args = new Bundle();
        args.putInt(TEXT_ENTRY_TYPE, textEntryType.getValue());
        textEntryFragment.setArguments(args);
        return textEntryFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A fragment built without newInstance has no arguments and fails here.
        if (args == null) {
            throw new AssertionError("Text Entry Fragment needs to know what kind of fragment it is. Args cannot be null.");
        }
        // Bundle.getInt returns 0 when the key is absent, so a bundle lacking TEXT_ENTRY_TYPE
        // resolves to INVOICE rather than failing.
        currentType = TextEntryType.TextEntryTypeFromInt(args.getInt(TEXT_ENTRY_TYPE));
        if (currentType == null) {
            throw new AssertionError("Text Entry Fragment needs to know what kind of fragment it is. currentType cannot be null.");
        }
        // Every view model is scoped to the activity, so a value written in doneClicked is still
        // there after this fragment is popped.
        switch (currentType) {
            case INVOICE:
                textEntryViewModel = new ViewModelProvider(requireActivity()).get(InvoiceViewModel.class);
                break;
            case DESCRIPTION:
                textEntryViewModel = new ViewModelProvider(requireActivity()).get(DescriptionViewModel.class);
                break;
            case AMOUNT:
                textEntryViewModel = new ViewModelProvider(requireActivity()).get(AmountViewModel.class);
                break;
        }

        // Needed so that onCreateOptionsMenu runs and the done button appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (currentType) {
            case INVOICE:
                ((ReceiptActivity) requireActivity()).setNavTitle(R.string.enter_invoice_number);
                break;
            case DESCRIPTION:
                ((ReceiptActivity) requireActivity()).setNavTitle(R.string.enter_description);
                break;
            case AMOUNT:
                ((ReceiptActivity) requireActivity()).setNavTitle(R.string.enter_amount);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only AMOUNT inflates the layout containing et_amount; INVOICE and DESCRIPTION share the
        // layout containing et_text.
        if (currentType == TextEntryType.AMOUNT) {
            return inflater.inflate(R.layout.fragment_amount, container, false);
        }
        return inflater.inflate(R.layout.fragment_text_entry, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        EditText viewToFocus;

        if (currentType == TextEntryType.AMOUNT) {
            onAmountViewCreated(view);
            // Only the field matching the type is initialised, so doneClicked must read that same
            // field.
            viewToFocus = etAmount;
        } else {
            onPlainViewCreated(view);
            viewToFocus = etText;
        }

        viewToFocus.requestFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.showSoftInput(viewToFocus, InputMethodManager.SHOW_IMPLICIT);

        viewToFocus.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. A null event passes straight through; for example,
                // a soft-keyboard Done with no key event calls doneClicked. A key event other than
                // Enter is declined with false. Every other action ID is consumed with true and
                // does nothing.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (event != null && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                    doneClicked();
                }
                return true;
            }
        });
    }

    private void onPlainViewCreated(View view) {
        etText = (EditText) view.findViewById(R.id.et_text);
        etText.setText(textEntryViewModel.getInnerItem().getValue());
        if (currentType == null) {
            throw new AssertionError("Text Entry Fragment needs to know what kind of fragment it is. currentType cannot be null.");
        }
        // AMOUNT has no case here, because amounts go through onAmountViewCreated instead.
        switch (currentType) {
            case INVOICE:
                etText.setHint(R.string.invoice_hint);
                break;
            case DESCRIPTION:
                etText.setHint(R.string.description_hint);
                break;
        }
    }

    private void onAmountViewCreated(View view) {
        etAmount = (CurrencyTextField) view.findViewById(R.id.et_amount);
        // The stored string goes in through setAmountWithoutDecimal and comes back through
        // getAmountWithoutDecimal in doneClicked, so the view model keeps the same form both ways.
        etAmount.setAmountWithoutDecimal(textEntryViewModel.getInnerItem().getValue());
        etAmount.setHint(R.string.amount_hint);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The keyboard is hidden for any selected menu item, before the item is handled.
        InputMethodManager inputMethodManager =
                (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            View currentFocus = requireActivity().getCurrentFocus();
            if (currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        currentFocus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
            }
        }

        if (item.getItemId() == R.id.bt_done) {
            doneClicked();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes the edited text into the view model's inner item before navigating back, so the value
     * is stored by the time the previous screen returns.
     */
    private void doneClicked() {
        if (currentType == TextEntryType.AMOUNT) {
            textEntryViewModel.getInnerItem().setValue(etAmount.getAmountWithoutDecimal());
        } else {
            textEntryViewModel.getInnerItem().setValue(etText.getText().toString());
        }
        ((ReceiptActivity) requireActivity()).getRouter().backButtonTapped();
    }
}
