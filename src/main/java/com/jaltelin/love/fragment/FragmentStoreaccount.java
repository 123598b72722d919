/*
 * Collects an optional email and password into the activity-scoped UserDataViewModel. Save runs
 * ValidateLogin, which checks both fields and, for a well-formed email, waits briefly for
 * CheckEmail's answer. Only when everything passes is the keyboard hidden and the trimmed values
 * stored. Skip stores null for both instead. Both fields hide the keyboard when they lose focus.
 */
package com.jaltelin.love.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;
import com.jaltelin.love.model.UserDataViewModel;
import com.jaltelin.love.services.CheckEmail;

import java.util.concurrent.TimeUnit;

public class FragmentStoreaccount extends Fragment {

    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+";

    private UserDataViewModel utente;

    private EditText password;
    private EditText email;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storeaccount, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        email = (EditText) view.findViewById(R.id.email);
        password = (EditText) view.findViewById(R.id.pwd);

        // nascondi la tastiera se perdo il focus
        email.setOnFocusChangeListener(focusListener);
        password.setOnFocusChangeListener(focusListener);

        // Scoped to the activity, so every fragment that asks for it this way gets the same
        // instance.
        utente = new ViewModelProvider(requireActivity()).get(UserDataViewModel.class);

        Button finish = (Button) view.findViewById(R.id.Saveact);
        finish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!ValidateLogin(view)) return;

                AnalyticsApplication.getConfig().hideSoftKeyboard(getActivity());

                utente.setEmail(email.getText().toString().trim());
                utente.setPassword(password.getText().toString().trim());

            }

        });

        Button skip = (Button) view.findViewById(R.id.Skipact);
        skip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                AnalyticsApplication.getConfig().hideSoftKeyboard(getActivity());

                // Skip runs no validation and replaces any values an earlier Save stored with
                // null.
                utente.setEmail(null);
                utente.setPassword(null);

            }
        });


    }

    /**
     * This is a field initializer, so the listener already exists when onViewCreated attaches it
     * to both fields.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                AnalyticsApplication.getConfig().hideSoftKeyboard(v);
            }

        }
    };

    /**
     * Returns true only when the trimmed email is non-empty, matches emailPattern and CheckEmail
     * answers exactly ok, and the trimmed password is non-empty. The password is checked even
     * after an email failure so both errors show together.
     */
    private boolean ValidateLogin(@NonNull View view) {
        boolean result = true;
        ((EditText) view.findViewById(R.id.pwd)).setError(null);
        EditText editText = (EditText) view.findViewById(R.id.email);
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError("required");
            result = false;
        } else if (editText.getText().toString().trim().matches(emailPattern)) {
            try {
                CheckEmail checkEmail = new CheckEmail();
                // execute(...).get waits up to 2000 ms; a timeout or any other failure lands in
                // the catch and shows as a connection error. Any answer other than ok is set on
                // the field as the error text itself.
                String result_ckemail = checkEmail.execute(editText.getText().toString().trim(), "-1", "ignore").get(2000, TimeUnit.MILLISECONDS);
                if (!result_ckemail.equals("ok")) {
                    editText.setError(result_ckemail);
                    result = false;
                } else {
                    editText.setError(null);
                }
            } catch (Exception e) {
                editText.setError("No connection, retry!");
                result = false;
            }
        } else {
            editText.setError("Invalid email address");
            result = false;
        }

        EditText editText1 = (EditText) view.findViewById(R.id.pwd);
        if (editText1.getText().toString().trim().isEmpty()) {
            editText1.setError("required");
            result = false;
        } else {
            editText1.setError(null);
        }

        return result;
    }
}
