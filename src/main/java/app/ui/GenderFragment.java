/*
 * Runs one step of a profile setup flow in which the user picks a gender from a radio group. The
 * Next button checks the choice and, only when one is checked, writes its numeric code into a
 * ProfileViewModel shared through the host activity. The Skip button instead calls the host's
 * listener directly. onAttach requires the host to implement ProfileSetup.FragmentListener, so
 * that listener is set before either button can be pressed.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jaltelin.love.R;

import model.ProfileViewModel;

public class GenderFragment extends Fragment {

    private ProfileViewModel viewModel;
    /**
     * Starts at 0, the same code as "other", so only checkGenderSelection's return value tells
     * whether a choice was actually made.
     */
    private int gender;

    // Use this instance of the interface to deliver action events
    ProfileSetup.FragmentListener listener;


    /**
     * Maps the checked button to a code: male 1, female 2, other 0. With none checked, the label
     * shows "Required" and takes focus, and false is returned without touching gender.
     */
    private boolean checkGenderSelection(@NonNull View view) {
        boolean ok = true;

        RadioGroup radioGender = (RadioGroup) view.findViewById(R.id.gender_group);
        int selectedId = radioGender.getCheckedRadioButtonId();

        TextView errorHolder = view.findViewById(R.id.gender_error);

        //clear any previous errors
        errorHolder.setError(null);

        if (selectedId == R.id.radio_male) {
            gender = 1;
        } else if (selectedId == R.id.radio_female) {
            gender = 2;
        } else if (selectedId == R.id.radio_other) {
            gender = 0;
        } else {
            errorHolder.setError("Required");
            errorHolder.requestFocus();
            ok = false;
        }

        return ok;
    }

    private void notifyNext(@NonNull View nextView) {
        listener.onNext();
    }

    // Override the Fragment.onAttach() method to instantiate the FragmentListener
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (context instanceof ProfileSetup.FragmentListener) listener = (ProfileSetup.FragmentListener) context;
        else
            throw new ClassCastException(context + " must implement FragmentListener");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gender, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, Bundle savedInstanceState) {

        TextView errorHolder = rootView.findViewById(R.id.gender_error);
        // The error label also carries the prompt text; checkGenderSelection sets an error on it
        // without replacing this text.
        errorHolder.setText(R.string.gender_prompt);

        super.onViewCreated(rootView, savedInstanceState);


        // Scoped to the activity, so other setup steps hosted by the same activity get the same
        // ProfileViewModel instance.
        viewModel = new ViewModelProvider(requireActivity()).get(ProfileViewModel.class);

        rootView.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!checkGenderSelection(rootView)) return;

                viewModel.setGender(gender);

            }
        });

        // Skip neither checks nor stores a gender.
        rootView.findViewById(R.id.button_skip).setOnClickListener((view) -> notifyNext(view));
    }
}
