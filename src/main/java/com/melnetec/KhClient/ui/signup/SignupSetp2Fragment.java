/*
 * Holds the username and password inputs for the second sign-up page. SignupActivity reads them
 * through the getters and does all the validation.
 */
package com.melnetec.KhClient.ui.signup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseFragment;

public class SignupSetp2Fragment extends BaseFragment {

    private EditText UsernameEt;
    private EditText PasswordEt;
    private Activity activity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused on later calls.
        if (view == null) {
            activity = getActivity();
            view = inflater.inflate(R.layout.fragment_signup_step2, null);
            UsernameEt = view.findViewById(R.id.Username);
            PasswordEt = view.findViewById(R.id.Password);

        }
        return view;
    }

    public String getUsername() {
        return UsernameEt.getText().toString().trim();
    }

    /**
     * Trimmed here, so surrounding spaces never count toward the six-character minimum the
     * activity checks.
     */
    public String getPassword() {
        return PasswordEt.getText().toString().trim();
    }

}
