/*
 * Startup screen that works out a device id, loads remote settings and server config, fetches the
 * user's profile and then opens signup, a banned dialog or one of several app screens. onCreate
 * starts the remote config fetch, sets the id and makes the first config request. setConfigResult
 * and onUserReceived are public entry points that take the config and the user data; an accepted
 * config leads to fetchUserStatus, which requests the user. One retryCount is shared by the config
 * and user retries, configLoaded holds back routing until remote config has finished, and routed
 * stops onResume from scheduling more user retries.
 */
package com.jaltelin.love;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

import com.jaltelin.love.model.Config;
import com.jaltelin.love.model.GenericData;
import com.jaltelin.love.services.GetConfiguration;
import com.jaltelin.love.services.GetSequence;
import com.jaltelin.love.services.GetSex;
import com.jaltelin.love.services.SetFirebaseId;
import com.jaltelin.love.services.SetImei;

import update.VersionChecker;

public class BootstrapActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Shared attempt counter for both the config and the user requests; it is an Integer, so it
     * must be set before the first increment, which is why onCreate sets it to 0 before calling
     * retryFetchConfig.
     */
    private Integer retryCount;
    /**
     * Not a hardware IMEI: either the digit string built by getDeviceImei or the value GetSequence
     * returns.
     */
    private String imei;
    private Integer userCredits;
    private Integer desiredSex;
    private Integer userLevel;
    private Integer userAge;
    private String userNickname;
    /**
     * Set true when the remote config fetch completes, whether it succeeded or failed;
     * onUserReceived treats a user that arrives before this as a failed attempt.
     */
    private boolean configLoaded;
    /**
     * The "activity" string extra of the launching intent, used to pick the screen for a returning
     * user.
     */
    private String targetScreen;
    private boolean routed;
    /**
     * Created at the first failed user attempt, so it is null until then.
     */
    private Runnable retryRunnable;
    /**
     * Built during construction, so it posts to the main thread's looper.
     */
    final Handler handler = new Handler();

    /**
     * Each call schedules its own 3.5 second delayed jump to the external login page and then
     * finishes this activity, so several calls give several jumps.
     */
    private void redirectToLogin() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BootstrapActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://dating-app.example/Account/Entra")));
                BootstrapActivity.this.finish();
            }
        }, 3500L);
    }

    /**
     * The id is cached in private preferences under "IMEI"; on first run it is derived from
     * ANDROID_ID and saved only when it is non-null, so a null result is computed again on the
     * next launch.
     */
    private String getDeviceImei() {
        SharedPreferences settings = getSharedPreferences("Phonesex", MODE_PRIVATE);
        String ddID;
        if (settings.contains("IMEI")) {
            ddID = settings.getString("IMEI", null);
        } else {
            ddID = asciiCodes(Settings.Secure.getString(getContentResolver(), "android_id"));
            if (ddID != null) {
                settings.edit().putString("IMEI", ddID).apply();
            }
        }
        return ddID;
    }

    /**
     * Requires imei to be set already, because the token is sent together with it; on failure only
     * an analytics event with error=true is logged.
     */
    private void registerFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Bundle params1 = new Bundle();
                    params1.putBoolean("error", true);
                    mFirebaseAnalytics.logEvent("set_firebaseid", params1);
                    return;
                }
                mFirebaseAnalytics.logEvent("set_firebaseid", null);
                String token = task.getResult();
                // The token is kept on the application object so other screens can read it.
                AnalyticsApplication.getInstance().setFirebaseToken(token);
                new SetFirebaseId().execute(imei, token);
            }
        });
    }

    /**
     * Concatenates the decimal code of each character with no separator, e.g. "a1" becomes "9749"
     * because 'a' is 97 and '1' is 49; the result is digits only, which updateGreeting relies on.
     */
    private String asciiCodes(String str) {
        if (str == null) {
            return null;
        }
        char[] chars = str.toCharArray();
        StringBuilder codes = new StringBuilder();
        for (char aChar : chars) {
            int j = aChar;
            codes.append(j);
        }
        return codes.toString();
    }

    private void updateGreeting() {
        TextView welcome = findViewById(R.id.welcome_text);
        // Only the last character of the id is parsed; a non-digit or an empty id throws here, and
        // initUserId's catch then redirects to login.
        int i = Integer.parseInt(imei.substring(imei.length() - 1));
        // Example: an id ending in 0 gets the default text, 4 the even text and 7 the odd text.
        if (i == 0) {
            welcome.setText(getString(R.string.welcome_default));
        } else if (i % 2 == 0) {
            welcome.setText(getString(R.string.welcome_even));
        } else {
            welcome.setText(getString(R.string.welcome_odd));
        }
    }

    /**
     * Each call sends a new configuration request and counts it. Starting from 0 in onCreate, the
     * third call onwards shows the notice, and only the tenth call redirects, because the check is
     * equality.
     */
    private void retryFetchConfig() {
        new GetConfiguration(BootstrapActivity.this).execute("A");
        Log.d("BootstrapActivity", "lassu curriri a config parata");
        retryCount++;
        if (retryCount > 2) {
            showToast(getString(R.string.retry_notice), Toast.LENGTH_LONG);
        }
        if (retryCount.equals(10)) {
            redirectToLogin();
        }
    }

    private void loadRemoteConfig() {
        // Registering with this activity runs the listener on the main thread, so it cannot run
        // before onCreate returns; that is why resetting configLoaded after this call in onCreate
        // does not lose the result.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    AnalyticsApplication.getInstance().setMessagePicMandatory(mFirebaseRemoteConfig.getBoolean("message_pic_mandatory"));
                    // Numeric values are read as longs and narrowed to int.
                    AnalyticsApplication.getInstance().setRating((int) mFirebaseRemoteConfig.getLong("GetRating"));
                    AnalyticsApplication.getInstance().setOnext((int) mFirebaseRemoteConfig.getLong("GetOnext"));
                    AnalyticsApplication.getInstance().setRankIndex((int) mFirebaseRemoteConfig.getLong("GetRankIndex"));
                    AnalyticsApplication.getInstance().setMatchIndex((int) mFirebaseRemoteConfig.getLong("GetMatchIndex"));
                    AnalyticsApplication.getInstance().setSuperlike((int) mFirebaseRemoteConfig.getLong("GetSuperlike"));
                    AnalyticsApplication.getInstance().setSkip((int) mFirebaseRemoteConfig.getLong("GetSkip"));
                    AnalyticsApplication.getInstance().setMaxMessage((int) mFirebaseRemoteConfig.getLong("GetMaxMessage"));
                    AnalyticsApplication.getInstance().setMaxAttach((int) mFirebaseRemoteConfig.getLong("GetMaxAttach"));
                    AnalyticsApplication.getInstance().setDefaultTheme(mFirebaseRemoteConfig.getString("DefaultTheme"));
                    // This API path can later be replaced by a non-empty path from the server
                    // config in setConfigResult.
                    AnalyticsApplication.getInstance().setApiPath(mFirebaseRemoteConfig.getString("GetApiPath"));
                } else {
                    Bundle params = new Bundle();
                    params.putBoolean("error", true);
                    mFirebaseAnalytics.logEvent("set_firebaseRemoteCfg", params);
                }
                configLoaded = true;
            }
        });
    }

    private void showBannedDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message);
        builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes every activity of this task below this one as well, not just this screen.
                finishAffinity();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    /**
     * Returns true only when the recorded installer is the Play Store package; a missing installer
     * or any exception gives false.
     */
    private boolean isInstalledFromPlayStore() {
        try {
            String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
            return installerPackageName != null && installerPackageName.equals("com.android.vending");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requests the user for the current id and counts the attempt in the same counter the config
     * retries use.
     */
    private void fetchUserStatus() {
        new GetSex(BootstrapActivity.this).execute(imei);
        retryCount++;
    }

    private void initUserId() {
        try {
            imei = getDeviceImei();
            if (imei == null) {
                // Blocks the calling thread, here the main thread from onCreate, for up to 2
                // seconds; a timeout or any other failure lands in the catch below.
                imei = new GetSequence().execute().get(2000L, TimeUnit.MILLISECONDS);
            }
            AnalyticsApplication.getInstance().setUserId(imei);
            updateGreeting();
        } catch (Exception e) {
            // onCreate carries on after this, so the config request still starts while the
            // redirect is pending.
            redirectToLogin();
        }
    }

    public void setConfigResult(Config config) {
        Log.d("BootstrapActivity", "arruo a rispunnuta do config parata");
        try {
            if (config != null) {
                // An empty server path keeps whatever path the remote config set.
                if (!config.getApiPath().equals("")) {
                    AnalyticsApplication.getInstance().setApiPath(config.getApiPath());
                }
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    int versionCode = packageInfo.versionCode;
                    String packageName = packageInfo.packageName;
                    AnalyticsApplication.getInstance().setAppPackage(config.getPackageName());
                    // Reports a build well above the minimum, e.g. with minimum 40, version 43 is
                    // reported and 42 is not.
                    if (versionCode > (config.getMinVersionCode() + 2)) {
                        new SetImei().execute(imei, "Attenzione lastversion alta: " + versionCode);
                    }
                    // Accepted only when the installed version reaches the minimum and the
                    // installed package matches the one the config names; otherwise VersionChecker
                    // decides whether to carry on or ask for the config again.
                    if (versionCode >= config.getMinVersionCode() && config.getPackageName().equals(packageName)) {
                        Log.d("BootstrapActivity", "tutto ok pozzu pattiri co prufilu");
                        AnalyticsApplication.getInstance().setConfig(config);
                        fetchUserStatus();
                        // This overwrites the increment made in fetchUserStatus, so retries of
                        // the user request count from zero.
                        retryCount = 0;
                    } else {
                        boolean isPlayStore = isInstalledFromPlayStore();
                        VersionChecker.VersionCheckListener listener = new VersionChecker.VersionCheckListener() {
                            @Override
                            public void onContinue() {
                                BootstrapActivity.this.fetchUserStatus();
                            }

                            @Override
                            public void onRetry() {
                                BootstrapActivity.this.retryFetchConfig();
                            }
                        };
                        VersionChecker.checkUpdate(this, config.getPackageName(), mFirebaseAnalytics, isPlayStore, listener);
                    }
                } catch (Exception e) {
                    // Any failure while reading package info or checking versions counts as one
                    // more config attempt.
                    retryFetchConfig();
                }
            } else {
                retryFetchConfig();
            }
        } catch (Exception e) {
            retryFetchConfig();
        }
    }

    public void onUserReceived(GenericData user) {
        try {
            // Cancels any pending retry first, so a late answer does not leave an extra request
            // queued.
            handler.removeCallbacks(retryRunnable);
            if (!configLoaded) {
                // Thrown on purpose so a user that arrives before remote config has finished takes
                // the same retry path as a failed fetch.
                throw new Exception();
            }
            desiredSex = user.GetDesiredSex();
            AnalyticsApplication.getInstance().setDesiredSex(desiredSex);
            userNickname = user.GetUser();
            AnalyticsApplication.getInstance().setNickname(userNickname);
            userAge = user.GetAge();
            AnalyticsApplication.getInstance().setAge(userAge);
            AnalyticsApplication.getInstance().setCity(user.GetCity());
            AnalyticsApplication.getInstance().setBanned(user.GetBanned());
            AnalyticsApplication.getInstance().setVerified(user.GetValidate());
            AnalyticsApplication.getInstance().setPremium(user.GetIsVip());
            AnalyticsApplication.getInstance().setPhotoCount(user.GetPhotos());
            AnalyticsApplication.getInstance().setMySex(user.GetMySex());
            AnalyticsApplication.getInstance().setSmoke(user.GetSmoke());
            AnalyticsApplication.getInstance().setDrink(user.GetDrink());
            AnalyticsApplication.getInstance().setChild(user.GetChild());
            AnalyticsApplication.getInstance().setIncome(user.GetIncome());
            AnalyticsApplication.getInstance().setInstruction(user.GetInstruction());
            AnalyticsApplication.getInstance().setRelation(user.GetRelation());
            AnalyticsApplication.getInstance().setHeight(user.GetHeight());
            AnalyticsApplication.getInstance().setWeight(user.GetWeight());
            // A desiredSex of -1 is treated as a new user and sent to signup; -2 is treated as a
            // failure and retried.
            if (desiredSex == -1) {
                desiredSex = Integer.parseInt(imei.substring(imei.length() - 1)) % 2;
                routed = true;
                Intent myIntent = new Intent(BootstrapActivity.this, SignupActivity.class);
                BootstrapActivity.this.startActivity(myIntent);
                mFirebaseAnalytics.logEvent("new_user", null);
            } else {
                if (desiredSex == -2) {
                    throw new Exception();
                }
                mFirebaseAnalytics.logEvent("returning_user", null);
                routed = true;
                if (user.GetBanned()) {
                    showBannedDialog("Banned", getString(R.string.banned_message));
                    // The login redirect is scheduled as well, so the banned dialog is shown for
                    // about 3.5 seconds before the browser opens.
                    redirectToLogin();
                } else {
                    registerFirebaseToken();
                    if (targetScreen == null) {
                        // Switching on a null String would throw, so a missing extra is turned
                        // into "" and falls to the default screen.
                        targetScreen = "";
                    }
                    Bundle params1 = new Bundle();
                    params1.putBoolean("returning_user", true);
                    final Intent myIntent;
                    switch (targetScreen) {
                        case "nav_simpaty":
                            mFirebaseAnalytics.logEvent("sympathy_show", params1);
                            myIntent = new Intent(BootstrapActivity.this, SympatyActivity.class);
                            break;
                        case "nav_profile":
                            mFirebaseAnalytics.logEvent("profile_show", params1);
                            myIntent = new Intent(BootstrapActivity.this, Response.class);
                            break;
                        case "nav_match":
                            mFirebaseAnalytics.logEvent("match_show", params1);
                            myIntent = new Intent(BootstrapActivity.this, MatchActivity.class);
                            break;
                        default:
                            mFirebaseAnalytics.logEvent("find_show", params1);
                            myIntent = new Intent(BootstrapActivity.this, ChatActivity.class);
                            break;
                    }
                    // Every returning-user screen gets the id and the desired sex as extras.
                    myIntent.putExtra("Phonesex.MESSAGE", imei);
                    myIntent.putExtra("SESSO", desiredSex);
                    BootstrapActivity.this.startActivity(myIntent);
                }
            }
        } catch (Exception e) {
            // Counted by fetchUserStatus. The redirect fires only when the count is exactly 10.
            if (retryCount > 2) {
                showToast(getString(R.string.retry_notice), Toast.LENGTH_LONG);
            }
            if (retryCount.equals(10)) {
                redirectToLogin();
            }
            if (retryRunnable == null) {
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {

                        fetchUserStatus();

                    }
                };
            }
            // Each failure schedules fetchUserStatus after 4 seconds, and that call adds to
            // retryCount, so the checks above see the count rise.
            handler.postDelayed(retryRunnable, 4000L);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bootstrap);

        // Hides the status bar while this screen is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults from the bundled XML are what the getters return if no fetched values have been
        // activated.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.firebase_remote_config_defaults);
        loadRemoteConfig();
        configLoaded = false;
        // Runs before the first config request so that setConfigResult has an id to use for
        // SetImei and fetchUserStatus.
        initUserId();
        routed = false;
        // Read after initUserId; a redirect started there does not stop this setup.
        this.targetScreen = getIntent().getStringExtra("activity");
        try {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception e) {

        }
        retryCount = 0;
        retryFetchConfig();
    }

    @Override
    public void onDestroy() {
        // Stops a pending user retry from firing after the activity is gone.
        handler.removeCallbacks(retryRunnable);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pending user retries are dropped while the screen is not visible; onResume schedules one
        // again.
        handler.removeCallbacks(retryRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Once a route was chosen, no more user requests are scheduled on return to this screen.
        if (!routed) {
            handler.postDelayed(retryRunnable, 4000L);
        }
        super.onResume();
    }

}
