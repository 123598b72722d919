/*
 * Shows a title-less dialog where the user picks one report reason from a radio group. Confirm
 * maps the checked button to a fixed label, hands it to the host activity through
 * ReportedUserListener and closes. If nothing is checked, it marks the header as required and
 * stays open. Cancel closes without reporting.
 */
package com.jaltelin.love.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jaltelin.love.R;

public class FragmentReportUser extends DialogFragment implements View.OnClickListener {

    /**
     * The host activity must implement this. onClick casts getActivity() to it only when Confirm
     * is pressed, so a host without it fails at that point.
     */
    public interface ReportedUserListener {
        void onReportedUserResults(String sresult);
    }

    private Button confirm;
    private Button cancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, so it comes
        // ahead of the inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_reportusr, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        confirm = view.findViewById(R.id.rptConfirm);
        confirm.setOnClickListener(this);
        cancel = view.findViewById(R.id.rptCancel);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rptConfirm) {
            ReportedUserListener listener = (ReportedUserListener) getActivity();
            int radioid = ((RadioGroup) getView().findViewById(R.id.radioRptUsr)).getCheckedRadioButtonId();
            TextView errors = (TextView) getView().findViewById(R.id.rptUSr);
            // Clearing first means an earlier Required mark goes away once a later confirm finds a
            // reason checked.
            errors.setError(null);
            String sresult = "";
            if (radioid == R.id.radioRptFake)
                sresult = "Fake";
            else if (radioid == R.id.radioRptPorno)
                sresult = "Porno";
            else if (radioid == R.id.radioRptOffensive)
                sresult = "Offensive";
            else if (radioid == R.id.radioRptMolest)
                sresult = "Molest";
            else if (radioid == R.id.radioRptOther)
                sresult = "Other";
            else
                errors.setError("Required");
            if (sresult != "") {
                listener.onReportedUserResults(sresult);
                dismiss();
            }
        } else {
            // Any click other than Confirm closes the dialog with no callback, and onViewCreated
            // wires only Cancel besides Confirm.
            dismiss();
        }
    }
}
