package com.ralbenix.base.individuals.pastoral;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoSuper;

/**
 * This fragment handles the pastoral comment feature,
 * allowing users to view, edit and save comments.
 */
public class PastoralCommentFragment extends Fragment {
    // UI elements
    Button Button_Save;
    /**
     * The text is written back to the occurrence only on Save, so leaving by back navigation
     * discards edits.
     */
    EditText EditText_Comment;

    public PastoralCommentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState
    ) {
        // The comment screen reuses the visitation comment layout.
        View newView = inflater.inflate(R.layout.fragment_visitation_comment, container, false);

        // Set up the comment edit text field
        EditText_Comment = (EditText) newView.findViewById(R.id.etComment);
        // Pre-populate with existing comment from the pastoral occurrence
        EditText_Comment.setText(((IndividualInfoSuper)getActivity()).pasOccurrence.pasComment);

        // Set up the save button
        Button_Save = (Button) newView.findViewById(R.id.bSave);
        // The saved comment is trimmed, so "  hi \n" becomes "hi". Whitespace-only input becomes
        // empty, which the add screen shows as "ADD COMMENT" on first display.
        Button_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save the comment to the pastoral occurrence
                ((IndividualInfoSuper)getActivity()).pasOccurrence.pasComment = EditText_Comment.getText().toString().trim();

                // Hide the keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The keyboard is closed before the pop so it does not stay open over the previous
                // screen.
                imm.hideSoftInputFromWindow(EditText_Comment.getWindowToken(), 0);

                // Navigate back to the previous screen
                getFragmentManager().popBackStack();
            }
        });

        return newView;
    }
}
