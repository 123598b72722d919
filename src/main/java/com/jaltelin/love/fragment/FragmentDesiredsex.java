/*
 * One step of a profile setup flow. The user picks which sex they are looking for from a radio
 * group, and Next stores the choice in the activity-scoped UserDataViewModel, so other fragments
 * of the same activity read the same value. Prev asks the host to go back. The host is checked
 * against FragmentUsername.FragmentListener, and onBackClick is the only call made on it here.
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

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jaltelin.love.R;
import com.jaltelin.love.model.UserDataViewModel;

public class FragmentDesiredsex extends Fragment {

    FragmentUsername.FragmentListener listener;
    private UserDataViewModel utente;
    private int chosedsx;

    public interface FragmentListener {
        void onBackClick();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentUsername.FragmentListener) {
            listener = (FragmentUsername.FragmentListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentListener");
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_usersex, container, false);
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        TextView tv = view.findViewById(R.id.tv);
        tv.setText(R.string.newsex);
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity rather than this fragment, so the value survives moving between
        // setup fragments.
        utente = new ViewModelProvider(requireActivity()).get(UserDataViewModel.class);
        ImageButton Next = view.findViewById(R.id.Next);
        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean valid = ValidateChosedsex(view);
                if(!valid)
                    return;
                // Only reached after validation has set chosedsx.
                utente.setDesiredsex(chosedsx);
            }
        });
        ImageButton Prev = view.findViewById(R.id.Prev);
        Prev.setOnClickListener(v->listener.onBackClick());
    }

    /**
     * Maps the checked button to the stored code: male 1, female 2, LGBT 0. With nothing checked
     * it puts a Required error on the heading text, focuses it and returns false, leaving chosedsx
     * at its previous value.
     */
    private boolean ValidateChosedsex(View view) {
        int radioid = ((RadioGroup) view.findViewById(R.id.radioDesiredSex)).getCheckedRadioButtonId();
        TextView tv = view.findViewById(R.id.tv);
        boolean valid = false;
        tv.setError(null);
        if (radioid == R.id.radioDesiredMale) {
            chosedsx = 1;
            valid = true;
        } else if (radioid == R.id.radioDesiredFemale) {
            chosedsx = 2;
            valid = true;
        } else if (radioid == R.id.radioDesiredLGBT) {
            chosedsx = 0;
            valid = true;
        } else {
            tv.setError("Required");
            tv.requestFocus();
        }
        return valid;
    }
}
