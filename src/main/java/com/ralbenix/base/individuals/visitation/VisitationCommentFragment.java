/*
 * Lets the user view and edit a visit comment that lives on the host activity's shared
 * visOccurrence object. The edit box is filled from visOccurrence.visComment when the view is
 * built. On save, the text is written back, the keyboard is hidden and the fragment is popped off
 * the back stack.
 */
package com.ralbenix.base.individuals.visitation;

import android.content.Context;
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

public class VisitationCommentFragment extends Fragment {

    EditText EditText_Comment;
    Button Button_Save;

    public VisitationCommentFragment() {
        //blank constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_visitation_comment, container, false);

        EditText_Comment = (EditText) view.findViewById(R.id.etComment);

        // The host activity must be an IndividualInfoSuper whose visOccurrence is already set,
        // because the cast and the field read happen before anything is shown.
        String text = ((IndividualInfoSuper) getActivity()).visOccurrence.visComment;

        EditText_Comment.setText(text);

        Button_Save = (Button) view.findViewById(R.id.bSave);
        // On save, every literal "&#xA" in the typed text is turned into a newline before it is
        // stored back on visOccurrence.
        Button_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IndividualInfoSuper) getActivity()).visOccurrence.visComment=
                        EditText_Comment.getText().toString().replace("&#xA", "\n");
                // The keyboard is hidden before this fragment is popped, so the previous screen
                // does not reappear with the soft keyboard still open.
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(EditText_Comment.getWindowToken(), 0);
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
