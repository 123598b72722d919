/*
 * Stores the age read from a NumberPicker into the activity-scoped UserDataViewModel when Next is
 * pressed. Prev clicks go to the host activity through FragmentUsername.FragmentListener.
 */
package com.jaltelin.love.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jaltelin.love.R;
import com.jaltelin.love.model.UserDataViewModel;
import com.shawnlin.numberpicker.NumberPicker;

public class FragmentUserage extends Fragment {

    FragmentUsername.FragmentListener listener;

    private int chosedsx;

    private UserDataViewModel utente;

    public interface FragmentListener {
        void onBackClick();
    }

    /**
     * The check is against FragmentUsername.FragmentListener, not the interface nested in this
     * class. A host that implements only the nested one is rejected with ClassCastException at
     * attach time.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentUsername.FragmentListener) {
            listener = (FragmentUsername.FragmentListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement FragmentListener");
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userage, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        utente = new ViewModelProvider(requireActivity()).get(UserDataViewModel.class);

        ImageButton next = (ImageButton) view.findViewById(R.id.Next);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker is read at click time and its value stored as is; no range check
                // happens here.
                int age = ((NumberPicker) view.findViewById(R.id.age)).getValue();

                utente.setAge(age);

            }

        });

        ImageButton prev = (ImageButton) view.findViewById(R.id.Prev);
        prev.setOnClickListener(view1 -> {

            // Going back leaves the view model's age as it was unless Next was pressed earlier.
            listener.onBackClick();

        });


    }
}
