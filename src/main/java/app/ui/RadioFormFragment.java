/*
 * Presents one question with three radio options. On the send button it validates the choice and
 * saves it to the shared ProfileViewModel through saveMySex. Validation maps the checked button to
 * a code and flags the question text when nothing is checked. The next button only asks the host
 * activity to move on and does not check whether an answer was saved.
 */
package app.ui;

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

import viewmodel.ProfileViewModel;

/**
 * Fragment with a single-choice question answered through radio buttons.
 */
public class RadioFormFragment extends Fragment {

    StepFragment.FragmentListener listener;
    private ProfileViewModel viewModel;
    /**
     * Holds the code from the last successful validation and is read only right after
     * validateSelection returns true.
     */
    private int selectedOption;

    private boolean validateSelection(@NonNull View rootView) {

        RadioGroup radioGroup = rootView.findViewById(res.IdRes.radioGroup);
        int selectedRadio = radioGroup.getCheckedRadioButtonId();
        TextView questionText = rootView.findViewById(res.IdRes.questionText);

        // Clears any earlier error first, so a valid retry removes the "Required" mark.
        questionText.setError(null);

        boolean valid = true;

        if (selectedRadio == res.IdRes.radioOptionOne) {
            selectedOption = 1;
        } else if (selectedRadio == res.IdRes.radioOptionTwo) {
            selectedOption = 2;
        } else if (selectedRadio == res.IdRes.radioOptionThree) {
            // The third option maps to 0, not 3: first gives 1, second gives 2, third gives 0.
            selectedOption = 0;
        } else {
            // When no button is checked, getCheckedRadioButtonId() returns -1, selectedOption
            // keeps its old value and the save is blocked.
            questionText.setError("Required");
            questionText.requestFocus();
            valid = false;
        }

        return valid;
    }

    private void onNextClicked(View view) {
        listener.onNext();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Get a reference to the listener the container activity has provided
        if (context instanceof StepFragment.FragmentListener) {
            // The listener is required for the next button; a host without it makes attaching
            // throw.
            listener = (StepFragment.FragmentListener) context;
        } else {
            throw new ClassCastException(context + " must implement FragmentListener");
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(res.LayoutRes.fragmentRadioForm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {

        // Set question
        ((TextView)rootView.findViewById(res.IdRes.questionText)).setText(res.StringRes.question);

        super.onViewCreated(rootView, savedInstanceState);

        // Scoped to the activity, so the step fragments of that activity share one
        // ProfileViewModel instance.
        viewModel = new ViewModelProvider(requireActivity()).get(ProfileViewModel.class);

        // Sets up the button that saves answer
        ((ImageButton) rootView.findViewById(res.IdRes.buttonSend)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view_) {

                // Validate the selection before saving it in the viewModel.
                if (!validateSelection(rootView)) {
                    return;
                }

                // Save new user's information.
                viewModel.saveMySex(selectedOption);

            }
        });

        // Sets up the button that continues to the next step.
        ((ImageButton) rootView.findViewById(res.IdRes.buttonNext)).setOnClickListener(this::onNextClicked);

    }

}
