/*
 * Base screen for the app's activities. It sets up the toolbar, the navigation drawer and the
 * consent check, and gates every screen change behind a sidebar interstitial. Picking a drawer
 * item stores its key in actualmenu and shows the ad. When the interstitial notifies
 * SidebarChanged, that key picks the activity to open, and the next ad is loaded. Each onResume
 * bumps a counter that can trigger the in-app review and starts the GetAccess and GetSex tasks.
 * SetInteractionInfo turns interaction counts into the drawer badges and the three LiveData
 * counters.
 */
package com.jaltelin.love;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltelin.love.ads.Interstitial;
import com.jaltelin.love.model.DateRequest;
import com.jaltelin.love.model.GenericData;
import com.jaltelin.love.services.GetAccess;
import com.jaltelin.love.services.GetSex;
import com.jaltelin.love.services.SetLastAccess;
import com.jaltelin.love.utils.Common;

import java.util.Observer;

public class BaseActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Key of the drawer item picked last; SidebarChanged switches on it once the interstitial
     * reports back, so it must be set before any ad result arrives.
     */
    private String actualmenu;

    private final int PERMISSION_ID = 44;
    /**
     * Extra key under which each Load method passes the configured getImei() value to the next
     * activity.
     */
    protected static final String EXTRA_MESSAGE = "Phonesex.MESSAGE";

    //gli elementi del navigation bar e accessori
    NavigationView navigationView;
    DrawerLayout drawer;

    //elementi della base
    FrameLayout flay;



    /**
     * Shared with subclasses; created in onCreate, so it is null before that and every logEvent
     * call here relies on onCreate having run.
     */
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * One ad object reused for every drawer navigation; it is reloaded after each notification so
     * the next pick has an ad ready.
     */
    private Interstitial mInterstitialSidebar;

    private ReviewManager reviewManager;

    /**
     * The three counters hold strings, start at "0" in onCreate, and are reset to "0" on every
     * non-null SetInteractionInfo call before any nonzero values are applied.
     */
    protected MutableLiveData<String> num_visits = new MutableLiveData<>();
    protected MutableLiveData<String> num_likes = new MutableLiveData<>();
    protected MutableLiveData<String> num_messages = new MutableLiveData<>();

    private ConsentForm consentForm;
    private ConsentInformation consentInformation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView, otherwise the inflated
        // views would use the manifest theme.
        setTheme(Common.GetTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The two 0 arguments are the open and close description string resources; the toggle
        // draws the toolbar's drawer icon and keeps it in step with the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        // Aligns the toggle icon with the drawer's current open or closed state.
        toggle.syncState();

        flay = (FrameLayout) findViewById(R.id.content_frame);


        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Runs asynchronously; the screen keeps loading while consent information is fetched.
        getConsentStatus();

        num_visits.setValue("0");
        num_likes.setValue("0");
        num_messages.setValue("0");

        mInterstitialSidebar = new Interstitial("ca-app-pub-0000000000000000/0000000000",this);
        // SidebarChanged receives the interstitial's outcome and does the actual navigation.
        mInterstitialSidebar.addObserver(SidebarChanged);
        LoadInterstitialSidebar();
    }

    /**
     * First consent step: refreshes the consent status, and only when a form is available goes on
     * to loadForm. Update failures are dropped, so no form is shown in that case.
     */
    private void getConsentStatus() {

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Errors are ignored.
                    }
                });
    }


    /**
     * Loads the consent form and shows it only while the status is REQUIRED. After each dismissal
     * it loads again, so the form keeps coming back until the status changes; a load failure ends
     * the chain silently.
     */
    public void loadForm(){
        // Loads a consent form. Must be called on the main thread.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        BaseActivity.this.consentForm =consentForm;
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    BaseActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Handle dismissal by reloading form.
                                            loadForm();
                                            // Logged once per dismissal, after the reload has been
                                            // started.
                                            mFirebaseAnalytics.logEvent("show_consent", null);
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Errors are ignored.
                    }

                }
        );

    }





    /**
     * Counts resumes, not cold starts, because onResume calls it each time. With a rating value of
     * 5, the stored counter reaches 5, 10, 15 and so on, and only then is a review requested.
     */
    private void CheckRate()
    {
        SharedPreferences prefs = getSharedPreferences("Phonesex", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0);
        launch_count++;
        editor.putLong("launch_count", launch_count);
        // apply writes asynchronously; the incremented value is already used below without waiting
        // for the write.
        editor.apply();

        // The review manager is created only when a prompt is due, and showRateApp relies on it
        // being set here first.
        if(launch_count % AnalyticsApplication.getConfig().getRating() == 0)
        { reviewManager = ReviewManagerFactory.create(this);

            showRateApp();
        }
    }


    /**
     * Two-step review flow: it requests a ReviewInfo and, on success, launches the flow with it.
     * "app_rating" is logged whenever the launch task completes, whatever the user did; a failed
     * request logs the same event with error=true instead.
     */
    private void showRateApp() {
        com.google.android.play.core.tasks.Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                com.google.android.play.core.tasks.Task<Void> flow = reviewManager.launchReviewFlow(BaseActivity.this, reviewInfo);
                flow.addOnCompleteListener(task2 -> mFirebaseAnalytics.logEvent("app_rating", null));

            } else {
                // There was some problem, continue regardless of the result.
                Bundle params = new Bundle();
                params.putBoolean("error",true);
                mFirebaseAnalytics.logEvent("app_rating", params);
            }
        });
    }




    /**
     * The six screen items only record their key and show the interstitial; the screen opens later
     * from SidebarChanged. The share item acts at once. Any other id just closes the drawer.
     */
    public boolean onNavigationItemSelected(MenuItem item) {


        int id = item.getItemId();



        if (id == R.id.nav_chat) {

            actualmenu = "nav_chat";
            mInterstitialSidebar.showInterstitial();



        } else if (id == R.id.nav_match) {

            actualmenu = "nav_match";
            mInterstitialSidebar.showInterstitial();



        } else if (id == R.id.nav_rank) {

            actualmenu = "nav_rank";
            mInterstitialSidebar.showInterstitial();

        } else if (id == R.id.nav_profile) {

            actualmenu = "nav_profile";
            mInterstitialSidebar.showInterstitial();

        } else if (id == R.id.nav_simpaty) {

            actualmenu = "nav_simpaty";
            mInterstitialSidebar.showInterstitial();

        } else if (id == R.id.nav_near){

            actualmenu = "nav_near";
            mInterstitialSidebar.showInterstitial();


        } else if (id == R.id.nav_share) {

            // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String subject = getString(R.string.sharing_sub);
            String text=  getString(R.string.sharing_text);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sendIntent, "Share"));

            Bundle params = new Bundle();
            // The share event carries the configured getImei() value as its "imei" parameter.
            params.putString("imei", AnalyticsApplication.getConfig().getImei());
            mFirebaseAnalytics.logEvent("share", params);


        }

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled and shows it as selected.
        return true;
    }


    // Opens the selected screen once the sidebar interstitial has finished
    private Observer SidebarChanged = (o, arg) -> {

        if (arg.equals("ok")) {
            mFirebaseAnalytics.logEvent("InterstitialSidebars", null);
        }

        switch (actualmenu) {
            case "nav_chat":
                LoadChat();
                break;
            case "nav_match":
                LoadMatch();
                break;
            case "nav_rank":
                LoadRanking();
                break;
            case "nav_profile":
                LoadProfile();
                break;
            case "nav_simpaty":
                LoadSympaty();
                break;
            case "nav_near":
                LoadNear();
                break;
            default:
                break;
        }
        LoadInterstitialSidebar();

    };


    /**
     * Shared launcher for the drawer screens. setFlags replaces any flags already on the intent
     * with REORDER_TO_FRONT, so an existing instance is brought forward instead of stacking a new
     * one.
     */
    protected void startResidentActivity(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // startActivityIfNeeded with request code 0 does nothing when this activity itself would
        // be the one started; the slide animation is still applied afterwards.
        startActivityIfNeeded(intent, 0);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private void LoadRanking() {
        Intent intent = new Intent(getApplicationContext(), RankActivity.class);
        intent.putExtra(EXTRA_MESSAGE, AnalyticsApplication.getConfig().getImei());
        // Ranking gets the user's own sex under "SESSO", while LoadChat and LoadNear pass the
        // desired sex under the same key.
        intent.putExtra("SESSO", AnalyticsApplication.getConfig().getUsersex());
        startResidentActivity(intent);
        mFirebaseAnalytics.logEvent("rank_show", null);
    }

    private void LoadChat() {
        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        intent.putExtra(EXTRA_MESSAGE, AnalyticsApplication.getConfig().getImei());
        intent.putExtra("SESSO", AnalyticsApplication.getConfig().getDesiredsex());
        startResidentActivity(intent);
        mFirebaseAnalytics.logEvent("find_show", null);
    }

    private void LoadMatch() {
        Intent intent = new Intent(getApplicationContext(), MatchActivity.class);
        intent.putExtra(EXTRA_MESSAGE, AnalyticsApplication.getConfig().getImei());
        startResidentActivity(intent);
        mFirebaseAnalytics.logEvent("match_show", null);
    }

    private void LoadSympaty() {
        Intent intent = new Intent(getApplicationContext(), SympatyActivity.class);
        intent.putExtra(EXTRA_MESSAGE, AnalyticsApplication.getConfig().getImei());
        startResidentActivity(intent);
        mFirebaseAnalytics.logEvent("sympathy_show", null);
    }

    private void LoadProfile() {
        // The profile screen is the Response activity and gets no extras.
        Intent intent = new Intent(getApplicationContext(), Response.class);
        startResidentActivity(intent);
        mFirebaseAnalytics.logEvent("profile_show", null);
    }

    private void LoadNear() {
        Intent intent = new Intent(getApplicationContext(), ChatNearestActivity.class);
        intent.putExtra(EXTRA_MESSAGE, AnalyticsApplication.getConfig().getImei());
        intent.putExtra("SESSO", AnalyticsApplication.getConfig().getDesiredsex());
        startResidentActivity(intent);
        mFirebaseAnalytics.logEvent("nearest_show", null);
    }

    private void LoadInterstitialSidebar() {
        mInterstitialSidebar.loadAd();
    }


    private void GetUserProperty()
    {
        final String privateimei  = AnalyticsApplication.getConfig().getImei();
        GetSex task2 = new GetSex(BaseActivity.this);
        task2.execute(privateimei);
    }

    /**
     * Copies the validate and VIP flags into the shared config only when GetDesiredSex() is zero
     * or more; a negative value leaves the config unchanged.
     */
    public void setPrivateImeiResult(GenericData result)
    {
        if(result.GetDesiredSex() >=0) {

            //solo se valid ok
            AnalyticsApplication.getConfig().setValidate(result.GetValidate());
            AnalyticsApplication.getConfig().setIsVip(result.GetIsVip());
     }
    }


    private void GetInteractionInfo()
    {
        DateRequest params = new DateRequest();
        params.SetImei(AnalyticsApplication.getConfig().getImei());

        GetAccess task2 = new GetAccess(BaseActivity.this);
        task2.execute(params);


    }

    /**
     * Applies interaction counts to the drawer badges. The action views are looked up before the
     * try, and a null info changes nothing.
     */
    public void SetInteractionInfo(DateRequest info)
    {
        TextView match = (TextView) navigationView.getMenu().findItem(R.id.nav_match).getActionView();
        TextView simp = (TextView) navigationView.getMenu().findItem(R.id.nav_simpaty).getActionView();

        try {

            if(info != null) {

                // Resetting first means a count that returns to "0" clears the matching LiveData
                // instead of keeping the old value.
                num_visits.setValue("0");
                num_likes.setValue("0");
                num_messages.setValue("0");

                // Visits only update num_visits; unlike likes and messages, they have no drawer
                // badge.
                if (info.GetNumVisit().equals("0") == false){
                    num_visits.setValue(info.GetNumVisit());
                }

                // The test is a string comparison, so only the exact text "0" counts as empty. For
                // example, "3" gives a badge reading "New 3" on the accent background and sets
                // num_likes to "3".
                if (info.GetNumLike().equals("0") == false) {
                    simp.setGravity(Gravity.CENTER_VERTICAL);
                    simp.setTypeface(null, Typeface.BOLD);
                    simp.setTextColor(getResources().getColor(R.color.white));
                    simp.setPadding(5, 5, 5, 5);
                    simp.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.setMargins(10, 30, 10, 30);
                    simp.setLayoutParams(lp);
                    num_likes.setValue(info.GetNumLike());
                    simp.setText("New " + info.GetNumLike());
                } else {
                    simp.setText("");
                    simp.setBackground(null);
                }

                // The message count is shown as a badge on the match item, styled the same way as
                // the likes badge.
                if (info.GetNumMess().equals("0") == false){
                    match.setGravity(Gravity.CENTER_VERTICAL);
                    match.setTypeface(null, Typeface.BOLD);
                    match.setTextColor(getResources().getColor(R.color.white));
                    match.setPadding(5, 5, 5, 5);
                    match.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.setMargins(10, 30, 10, 30);
                    match.setLayoutParams(lp);
                    num_messages.setValue(info.GetNumMess());
                    match.setText("New " + info.GetNumMess());
                } else {
                    // Clearing both the text and the background hides the badge when the count is
                    // "0".
                    match.setText("");
                    match.setBackground(null);
                }
            }

        }catch (Exception ex){

        }

    }

    /**
     * Starts the SetLastAccess task with the configured getImei() value; any exception while
     * starting it is swallowed.
     */
    private void SetLastAccess() {

        try {
            final String privateimei = AnalyticsApplication.getConfig().getImei();

            SetLastAccess setdate = new SetLastAccess();
            setdate.execute(privateimei);
        }catch (Exception ex){

        }
    }

    @Override
    protected void onResume() {
        // These requests run on every resume, before super.onResume, so the badges and config
        // flags are refreshed each time a screen comes back.
        CheckRate();
        GetInteractionInfo();
        GetUserProperty();

        super.onResume();
    }

    @Override
    public void onBackPressed() {

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The back key closes an open drawer first; only with the drawer closed does it ask for
        // confirmation.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.close))
                    .setMessage(getString(R.string.exit))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mFirebaseAnalytics.logEvent("app_closed", null);
                            // finishAffinity closes this activity and those below it in the task
                            // that share its affinity, so the whole stack is exited.
                            finishAffinity();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null)
                    .show();

        }
    }

    /**
     * Only passes through to the superclass.
     */
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {

        // Records the last access as each activity based on this class is destroyed, before the
        // superclass teardown runs.
        SetLastAccess();
        super.onDestroy();

    }


}
