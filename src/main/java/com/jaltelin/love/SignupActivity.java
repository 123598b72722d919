/*
 * Runs sign-up as a chain of fragments on one back stack: username, own sex, age, desired sex,
 * photo, then the store step. Values arriving in the shared UserDataViewModel's LiveData fields
 * are copied into the GenericData profile by the observers registered in onCreate, and each of
 * these observers except the email one also pushes the next fragment. The password value sends the
 * profile with SetNewUser while a progress image shows. onProfileCreated copies the accepted
 * fields into the app settings and opens ChatActivity. Before the first step, onCreate makes sure
 * a numeric id is stored as the imei.
 */
package com.jaltelin.love;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import com.jaltelin.love.fragment.FragmentDesiredsex;
import com.jaltelin.love.fragment.FragmentStoreaccount;
import com.jaltelin.love.fragment.FragmentUserage;
import com.jaltelin.love.fragment.FragmentUsername;
import com.jaltelin.love.fragment.FragmentUserphoto;
import com.jaltelin.love.fragment.FragmentUsersex;

import com.jaltelin.love.model.GenericData;
import com.jaltelin.love.model.UserDataViewModel;

import com.jaltelin.love.services.GetSequence;
import com.jaltelin.love.services.SetNewUser;

import com.jaltelin.love.utils.Common;

public class SignupActivity extends AppCompatActivity implements FragmentUsername.FragmentListener {
    /**
     * Shows the progress animation only from the moment the profile is sent until onProfileCreated
     * runs.
     */
    private ImageView progressView;
    private FirebaseAnalytics analytics;

    private UserDataViewModel viewModel;
    /**
     * Holds language, platform and imei from onCreate and gains one field per step. It is rebuilt
     * empty after a recreation and refilled from the view model's values.
     */
    private GenericData profile;
    /**
     * True from a recreation until onResume: the values handed again to the new observers only
     * fill profile, as the steps are already on the back stack and the profile was already sent.
     */
    private boolean restoring;

    /**
     * Passing the layout id to the superclass lets super.onCreate set the content view, which is
     * why onCreate can call findViewById right after it.
     */
    public SignupActivity() {
        super(R.layout.activity_signup);
    }

    /**
     * Each step replaces the content fragment and pushes a back stack entry named like its tag.
     * Back then undoes one step, and currentFragmentName can read the step's name.
     */
    private void showAgeFragment() {
        getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.content, FragmentUserage.class, null, "age")
            .setReorderingAllowed(true)
            .addToBackStack("age")
            .commit();
    }

    private void showDesiredSexFragment() {
        getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.content, FragmentDesiredsex.class, null, "desiredsex")
            .setReorderingAllowed(true)
            .addToBackStack("desiredsex")
            .commit();
    }

    private void showPhotoFragment() {
        getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.content, FragmentUserphoto.class, null, "photo")
            .setReorderingAllowed(true)
            .addToBackStack("photo")
            .commit();
    }

    private void showMysexFragment() {
        getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.content, FragmentUsersex.class, null, "mysex")
            .setReorderingAllowed(true)
            .addToBackStack("mysex")
            .commit();
    }

    private void showStoreFragment() {
        getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.content, FragmentStoreaccount.class, null, "store")
            .setReorderingAllowed(true)
            .addToBackStack("store")
            .commit();
    }

    /**
     * Prefers the id saved in the "Phonesex" preferences. Otherwise it converts ANDROID_ID to
     * digits and saves the result, but only when that result is not null.
     */
    private String loadImei() {
        SharedPreferences prefs = getSharedPreferences("Phonesex", Context.MODE_PRIVATE);
        String res;

        if (prefs.contains("IMEI")) {
            res = prefs.getString("IMEI", null);
        } else {
            res = toNumericString(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

            if (res != null) {
                prefs.edit().putString("IMEI", res).apply();
            }
        }

        return res;
    }

    /**
     * Replaces each character with its decimal char code, so "a1" becomes "9749" ('a' is 97, '1'
     * is 49). A null input returns null.
     */
    private String toNumericString(String original) {
        if (original == null) {
            return null;
        }

        final char[] chars = original.toCharArray();
        final StringBuilder stringBuilder = new StringBuilder();

        for (char c : chars) {
            stringBuilder.append((int) c);
        }

        return stringBuilder.toString();
    }

    private void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    /**
     * Reads the name of the top back stack entry. The username entry is never popped, since back
     * at that step finishes instead, so the stack always has at least one entry here.
     */
    private String currentFragmentName() {
        FragmentManager fm = getSupportFragmentManager();
        int numFragments = fm.getBackStackEntryCount();
        FragmentManager.BackStackEntry topBackStackEntry = fm.getBackStackEntryAt(numFragments - 1);
        return topBackStackEntry.getName();
    }

    /**
     * The username is stored even while restoring; only the next step and its analytics event are
     * skipped.
     */
    private void onMysexSet(String username) {
            profile.SetUser(username);

            if (restoring) return;

            showMysexFragment();

            Bundle bundle = new Bundle();
            bundle.putBoolean("my_sex", true);
            analytics.logEvent("signup_show", bundle);
    }

    private void onAgeSet(Integer mySex) {
            profile.SetMySex(mySex);

            if (restoring) return;

            showAgeFragment();

            Bundle bundle = new Bundle();
            bundle.putBoolean("age", true);
            analytics.logEvent("signup_show", bundle);
    }

    private void onDesiredSexSet(Integer age) {
        profile.SetAge(age);

        if (restoring) return;

        showDesiredSexFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("desired_sex", true);
        analytics.logEvent("signup_show", bundle);
    }

    private void onPictureSet(Integer desiredSex) {
        profile.SetDesiredSex(desiredSex);

        if (restoring) return;

        showPhotoFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("picture", true);
        analytics.logEvent("signup_show", bundle);
    }

    private void onAccountSet(String photo) {
        profile.SetFoto(photo);

        if (restoring) return;

        showStoreFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("account", true);
        analytics.logEvent("signup_show", bundle);
    }

    /**
     * The email only fills the profile; it neither moves to another step nor sends anything.
     */
    private void setDescription(String email) {
        profile.SetEmail(email);
    }

    /**
     * The password is the last value needed, so it triggers the send and shows the progress image.
     * While restoring, it only refills the profile.
     */
    private void onPhotoSaved(String password) {
        profile.SetPassword(password);

        if (restoring) return;

        SetNewUser profileSaver = new SetNewUser(this);
        profileSaver.execute(profile);

        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Follows the same rule as onBackPressed: at the username step the activity finishes, and at
     * any later step one entry is popped.
     */
    @Override
    public void onBackClick() {
        // Check if this was the current Fragment while going back
        if (currentFragmentName().equals("username")) {
            // No more fragments in the stack, finish the activity.
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The progress image is hidden on every reply. An "ok"-prefixed reply stores the profile
     * fields locally and opens the chat screen, while anything else is shown as a toast and logged
     * as an error.
     */
    public void onProfileCreated(String res) {
        progressView.setVisibility(View.GONE);

        if (res.startsWith("ok")) {
            Bundle bundle = new Bundle();
            bundle.putString("imei", profile.GetImei());
            bundle.putString("desired_sex", "" + profile.GetDesiredSex());
            analytics.logEvent("create_profile", bundle);

            AnalyticsApplication.getSettings().setUsername(profile.GetUser());
            AnalyticsApplication.getSettings().setMySex(profile.GetMySex());
            AnalyticsApplication.getSettings().setDesiredSex(profile.GetDesiredSex());
            AnalyticsApplication.getSettings().setAge(profile.GetAge());
            // The photo counts as approved only for the exact reply "ok1", so "ok" or "ok0" stores
            // false.
            AnalyticsApplication.getSettings().setPhotoApproved(res.equals("ok1"));

            // The chat screen receives the stored imei and desired sex as extras.
            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
            intent.putExtra("Phonesex.MESSAGE", AnalyticsApplication.getSettings().getImei());
            intent.putExtra("SESSO", AnalyticsApplication.getSettings().getDesiredSex());
            startActivity(intent);
        } else {
            showToast(res, Toast.LENGTH_SHORT);

            Bundle bundle = new Bundle();
            bundle.putBoolean("error", true);
            analytics.logEvent("create_profile", bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // Check if this was the current Fragment while going back
        if (currentFragmentName().equals("username")) {
            // No more fragments in the stack, finish the activity.
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restoration is over, so values arriving from now on drive the steps again.
        restoring = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the layout is inflated.
        setTheme(Common.GetTheme());

        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // On screens shorter than 1300 pixels, for example a height of 1280, the adoptionWall view
        // is hidden.
        if (displayMetrics.heightPixels < 1300) {
            findViewById(R.id.adoptionWall).setVisibility(View.GONE);
        }

        progressView = (ImageView) findViewById(R.id.imageToUpload);

        Glide.with(this).
                load(R.drawable.progress_animation_fake).
                into(progressView);

        progressView.setVisibility(View.GONE);

        // Id order: the stored preference, then ANDROID_ID, then GetSequence.
        if (!AnalyticsApplication.getSettings().contains("IMEI")) {
            // Runs only when the settings hold no imei yet. loadImei may still return an id saved
            // earlier in its own preferences.
            String imei = loadImei();

            if (imei == null) {
                // GetSequence is used only when no id could be loaded or derived from ANDROID_ID.
                AsyncTask<Void, ?, String> ret = new GetSequence().execute();
                try {
                    // Waits on GetSequence for at most 2000 ms.
                    imei = ret.get(2000L, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    // On timeout or any other failure, a random long is formatted as 16 hex digits
                    // and turned into char codes. Each '0' becomes "48" and each 'f' becomes
                    // "102", so the id is always digits only.
                    SecureRandom random = new SecureRandom();
                    imei = toNumericString(String.format(Locale.ROOT, "%016x", random.nextLong()));
                }
            }

            AnalyticsApplication.getSettings().setImei(imei);
        }

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        profile = new GenericData();
        profile.SetLanguage(Locale.getDefault().toLanguageTag());
        profile.SetPlatform("A");
        profile.SetImei(AnalyticsApplication.getSettings().getImei());

        viewModel = new ViewModelProvider(this).get(UserDataViewModel.class);
        // A non-null saved state means the activity is being recreated: the fragment manager
        // restores the steps, and the observers must only refill profile.
        restoring = savedInstanceState != null;

        // Only a fresh start adds the username step and logs its event; a recreation keeps the
        // restored back stack instead.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.fade_in, R.anim.fade_out)
                    .add(R.id.content, FragmentUsername.class, null, "username")
                    .addToBackStack("username")
                    .commit();

            Bundle bundle = new Bundle();
            bundle.putBoolean("username", true);
            analytics.logEvent("signup_show", bundle);
        }

        // When restoring, each LiveData that already holds a value hands it to its new observer,
        // and the restoring flag keeps those observers from pushing steps or sending the profile
        // again.
        viewModel.getUsername().observe(this, s -> {
            onMysexSet(s);
        });

        viewModel.getUsersex().observe(this, s -> {
            onAgeSet(s);
        });

        viewModel.getAge().observe(this, s -> {
            onDesiredSexSet(s);
        });

        viewModel.getDesiredsex().observe(this, s -> {
            onPictureSet(s);
        });

        viewModel.getPhoto().observe(this, s -> {
            onAccountSet(s);
        });

        viewModel.getEmail().observe(this, s -> {
            setDescription(s);
        });

        viewModel.getPassword().observe(this, s -> {
            onPhotoSaved(s);
        });
    }
}
