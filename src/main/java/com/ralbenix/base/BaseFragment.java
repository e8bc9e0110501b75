/*
 * Fragment base that hands finished session requests to its host activity, which must be a
 * BaseActivity, and reads the application's shared session.
 */
package com.ralbenix.base;

import androidx.fragment.app.Fragment;

import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

public class BaseFragment extends Fragment implements RalbenixSession.SessionResponseHandler {


    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        // Skipping detached fragments keeps requireActivity from throwing when a request finishes
        // late.
        if (!isAdded()) return;
        ((BaseActivity) requireActivity()).requestFinished(responseType);
    }


    public RalbenixSession getSession() {
        // Returns the application's single session field, not a per-provision lookup.
        return ((RalbenixApplication) requireActivity().getApplication()).session;
    }

}
