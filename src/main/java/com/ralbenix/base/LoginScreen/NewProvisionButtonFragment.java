package com.ralbenix.base.LoginScreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralbenix.base.R;

/**
 * The login pager's last page: a button that opens the popup for adding a provision.
 */
public class NewProvisionButtonFragment extends Fragment {

    public static Fragment newInstance() {
        return new NewProvisionButtonFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_provision_button, container, false);
        // null, not "": the popup then starts empty instead of showing the current session's code.
        view.findViewById(R.id.bAddProvision).setOnClickListener(v ->
                ProvisionPopupFragment.newInstance(false, null).show(getParentFragmentManager(), "newProvision"));
        return view;
    }
}
