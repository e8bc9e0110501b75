/*
 * Edits the free-text comment on the visit held by the hosting RemindersInfoSuper activity. The
 * stored text is URL-decoded as UTF-8 for display and written back when the user saves.
 */
package com.ralbenix.base.Reminders.fragments;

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
import com.ralbenix.base.Reminders.RemindersInfoSuper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ReminderVisitCommentFragment extends Fragment {

    //UI
    EditText EditText_Comment;
    Button Button_Save;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_visitation_comment, container, false);

        EditText_Comment = (EditText) rootView.findViewById(R.id.etComment);
        String text = ((RemindersInfoSuper)getActivity()).visitOccurrence.visComment;
        // URLDecoder turns "a%20b+c" into "a b c"; a malformed escape such as a lone "%" throws
        // IllegalArgumentException, and the raw stored text is shown unchanged.
        try {
            text = URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        EditText_Comment.setText(text);

        Button_Save = (Button)rootView.findViewById(R.id.bSave);
        // On save the text is stored without re-encoding, with "&#xA" turned into newlines. The
        // keyboard is hidden before the fragment is popped.
        Button_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RemindersInfoSuper)getActivity()).visitOccurrence.visComment = EditText_Comment.getText().toString().replace("&#xA", "\n");
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(EditText_Comment.getWindowToken(), 0);
                getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }
}
