/*
 * Collects a username for the activity-scoped UserDataViewModel. Next runs ValidateUSername and,
 * only on success, hides the keyboard and stores the trimmed text. Prev goes to the host through
 * FragmentListener, which onAttach requires. The field also hides the keyboard when it loses
 * focus.
 */
package com.jaltelin.love.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;
import com.jaltelin.love.model.UserDataViewModel;

/**
 * The host activity must implement FragmentListener,
 * which receives the back button clicks.
 */
public class FragmentUsername extends Fragment {

    /**
     * Set in onAttach and used only by Prev; the other sign-up fragments shown here declare this
     * same interface type for their listeners.
     */
    FragmentListener listener;

    public interface FragmentListener {
        void onBackClick();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throwing here exposes a wrong host when the fragment is attached rather than on the
        // first Prev click.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement FragmentListener");
        }
    }

    private UserDataViewModel utente;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_username, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Activity scope gives this fragment the same view model instance as any other fragment of
        // this activity that asks for it this way.
        utente = new ViewModelProvider(requireActivity()).get(UserDataViewModel.class);

        ImageButton next = (ImageButton) view.findViewById(R.id.Next);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!ValidateUSername(view)) return;
                AnalyticsApplication.getConfig().hideSoftKeyboard(getActivity());

                EditText editText = (EditText) view.findViewById(R.id.username);

                // Trimmed the same way as in validation, so the stored text is exactly what was
                // checked.
                utente.setUsername(editText.getText().toString().trim());

            }
        });

        ImageButton prev = (ImageButton) view.findViewById(R.id.Prev);
        prev.setOnClickListener(view1 -> {

            listener.onBackClick();

        });

        // hide soft
        ((EditText) view.findViewById(R.id.username)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    AnalyticsApplication.getConfig().hideSoftKeyboard(v);
                }

            }
        });
    }

    /**
     * Needs at least three characters after trimming. The input " ab " becomes ab, so it fails and
     * gets an error and focus, while abc passes and clears any earlier error.
     */
    private boolean ValidateUSername(@NonNull View view) {
        boolean result = true;
        EditText editText = (EditText) view.findViewById(R.id.username);
        if (editText.getText().toString().trim().length() < 3) {
            editText.setError("required min 3 char!");
            editText.requestFocus();
            result = false;
        } else {
            editText.setError(null);
        }
        return result;
    }
}
