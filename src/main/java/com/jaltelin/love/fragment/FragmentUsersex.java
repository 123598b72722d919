/*
 * Turns a radio choice into a number and stores it in the activity-scoped UserDataViewModel
 * through setUsersex when Next is pressed. ValidateChosedsex both checks the selection and writes
 * chosedsx, so it must run before setUsersex reads that field. With nothing checked, the header is
 * flagged and nothing is stored. Prev goes to the host through FragmentUsername.FragmentListener.
 */
package com.jaltelin.love.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jaltelin.love.R;
import com.jaltelin.love.model.UserDataViewModel;

/**
 * The host activity must implement FragmentUsername.FragmentListener,
 * which receives the back button clicks.
 */
public class FragmentUsersex extends Fragment {

    FragmentUsername.FragmentListener listener;

    private UserDataViewModel utente;

    public interface FragmentListener {
        void onBackClick();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentUsername.FragmentListener) {
            listener = (FragmentUsername.FragmentListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement FragmentListener");
        }
    }


    /**
     * Written only by ValidateChosedsex, and read by the Next handler right after a successful
     * check.
     */
    private int chosedsx;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_usersex, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.tv)).setText(R.string.yoursex);

        super.onViewCreated(view, savedInstanceState);

        utente = new ViewModelProvider(requireActivity()).get(UserDataViewModel.class);

        ImageButton next = (ImageButton) view.findViewById(R.id.Next);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!ValidateChosedsex(view)) return;
                utente.setUsersex(chosedsx);

            }
        });

        ImageButton prev = view.findViewById(R.id.Prev);
        prev.setOnClickListener(view1 -> {

            listener.onBackClick();

        });
    }

    /**
     * Maps the checked id to a number: radioDesiredMale gives 1, radioDesiredFemale 2 and
     * radioDesiredLGBT 0. With none checked the id is -1, so no branch matches, chosedsx keeps its
     * previous value and false is returned.
     */
    private boolean ValidateChosedsex(@NonNull View view) {
        boolean result = true;
        int radioid = ((RadioGroup) view.findViewById(R.id.radioDesiredSex)).getCheckedRadioButtonId();
        TextView editText = (TextView) view.findViewById(R.id.tv);
        // Cleared first so an earlier Required mark goes away once a choice is made.
        editText.setError(null);
        if (radioid == R.id.radioDesiredMale) chosedsx = 1;
        else if (radioid == R.id.radioDesiredFemale) chosedsx = 2;
        else if (radioid == R.id.radioDesiredLGBT) chosedsx = 0;
        else {
            editText.setError("Required");
            editText.requestFocus();
            result = false;
        }

        return result;
    }
}
