/*
 * Hosts a SettingsFragment in the settings container. The fragment builds its switches and
 * pickers, requests the current settings from the server once its view exists, and writes them
 * back on Save. Both server replies come back through public callbacks on the fragment.
 */
package com.jaltelin.love;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.jaltelin.love.model.SettingsIO;
import com.jaltelin.love.services.GetUserSettings;
import com.jaltelin.love.services.SetUserSettings;
import com.jaltelin.love.utils.Common;
import com.shawnlin.numberpicker.NumberPicker;

/**
 * My settings, opened from the profile screen (OpenConfiguration).
 */
public class UserSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Common.GetTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usersettings);
        // Added only on first creation, so a recreated activity keeps the restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * The notifications (general, new like, new message, email), the age range and the maximum
     * distance: loaded with GetUserSettings when shown, sent with SetUserSettings on Save.
     */
    public static class SettingsFragment extends Fragment {

        /**
         * Bound in onCreateView. GetMySettings and save read them, so both rely on the view having
         * been created.
         */
        private SwitchCompat general, newLike, newMess, email;
        private NumberPicker minAge, maxAge, maxDist;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_settings, container, false);
            general = view.findViewById(R.id.settings_general);
            newLike = view.findViewById(R.id.settings_newlike);
            newMess = view.findViewById(R.id.settings_newmess);
            email = view.findViewById(R.id.settings_email);
            minAge = view.findViewById(R.id.settings_min_age);
            maxAge = view.findViewById(R.id.settings_max_age);
            maxDist = view.findViewById(R.id.settings_max_dist);
            // Ages run from 18 to 80 and distance from 1 to 1000. The bounds are set before any
            // server values are loaded into the pickers.
            minAge.setMinValue(18);
            minAge.setMaxValue(80);
            maxAge.setMinValue(18);
            maxAge.setMaxValue(80);
            maxDist.setMinValue(1);
            maxDist.setMaxValue(1000);
            view.findViewById(R.id.settings_save).setOnClickListener(v -> save());
            return view;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The request is sent only after onCreateView has bound every control, so
            // GetMySettings has views to fill.
            new GetUserSettings(this).execute(AnalyticsApplication.getConfig().getImei());
        }

        /**
         * null (the load failed) leaves the controls as they are.
         */
        public void GetMySettings(SettingsIO settings) {
            if (settings == null) {
                return;
            }
            general.setChecked(settings.GetGeneral());
            newLike.setChecked(settings.GetNewLike());
            newMess.setChecked(settings.GetNewMess());
            email.setChecked(settings.GetEmail());
            minAge.setValue(settings.GetMinAge());
            maxAge.setValue(settings.GetMaxAge());
            maxDist.setValue(settings.GetMaxDist());
        }

        private void save() {
            // Packs the current state of every control with my id from the application. The reply
            // goes to SetMySettingsResult.
            SettingsIO settings = new SettingsIO(general.isChecked(), newLike.isChecked(), newMess.isChecked(),
                    email.isChecked(), AnalyticsApplication.getConfig().getImei(),
                    minAge.getValue(), maxAge.getValue(), maxDist.getValue());
            new SetUserSettings(this).execute(settings);
        }

        /**
         * "ok" shows the saved notice; any other reply is shown as it is. Through the application,
         * as the reply may come after the screen is gone.
         */
        public void SetMySettingsResult(String result) {
            Context app = AnalyticsApplication.getInstance();
            // Only an exact "ok" shows the saved notice. Any other reply, even one containing
            // "ok", is shown as it is.
            Toast.makeText(app, result.equals("ok") ? app.getString(R.string.settings_saved) : result,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
