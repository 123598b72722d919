package com.jaltelin.love;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import j8.DrawableRes;
import j8.IdRes;
import j8.LayoutRes;
import j8.MenuRes;
import j8.StringRes;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import app.ui.ChildDialog;
import app.ui.DrinkDialog;
import app.ui.EditNameDialog;
import app.ui.HeightDialog;
import app.ui.IncomeDialog;
import app.ui.InstructionDialog;
import app.ui.ProfileDialog;
import app.ui.RelationDialog;
import app.ui.SmokeDialog;
import app.ui.WeightDialog;

import ads.AdBanner;
import ads.InterstitialLoader;

import n8.Interaction;
import n8.UserProfile;

import o8.FetchDetailsTask;
import o8.FetchUserInfo;
import o8.FetchUserPhoto;
import o8.LikeTask;
import o8.ReactionTask;
import o8.SendInteraction;
import o8.SendLocation;

import p8.AdSize;
import p8.LocationHelper;
import p8.SuperLikeHelper;

/**
 * Detail screen for the user passed in the USERIMEI extra. It receives the selections from the
 * profile dialogs and the location callbacks. The background tasks report back through the public
 * on...Result and show methods.
 */
public class UserDetailActivity extends AppCompatActivity
        implements EditNameDialog.EditNameListener,
        InstructionDialog.InstructionSelectedListener,
        RelationDialog.RelationDialogListener,
        HeightDialog.HeightSelectedListener,
        WeightDialog.WeightDialogListener,
        IncomeDialog.IncomeSelectedListener,
        ChildDialog.ChildSelectedListener,
        SmokeDialog.SmokeDialogListener,
        DrinkDialog.DrinkSelectedListener,
        LocationHelper.LocationCallback {

    private String userImei;
    private String message;
    private String userName;
    private String mode;
    private Integer desiredSex;
    private InterstitialLoader interstitialLoader;
    private FirebaseAnalytics firebaseAnalytics;
    private final Observer adObserver = this::onAdDismissed;
    private LocationHelper locationHelper;
    private Bitmap userPicture;

    /**
     * A zero stored value hides the RValue view and shows the SValue view; any other value does
     * the reverse. This runs on every resume and after a successful refresh, so choices made in
     * the dialogs appear.
     */
    private void updateVisibility() {
        if (AnalyticsApplication.getInstance().getSmoke() == 0) {
            findViewById(IdRes.RValueSmoke).setVisibility(View.GONE);
            findViewById(IdRes.SValueSmoke).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.SValueSmoke).setVisibility(View.GONE);
            findViewById(IdRes.RValueSmoke).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getIncome() == 0) {
            findViewById(IdRes.RValueIncome).setVisibility(View.GONE);
            findViewById(IdRes.SValueIncome).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.SValueIncome).setVisibility(View.GONE);
            findViewById(IdRes.RValueIncome).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getWeight() == 0) {
            findViewById(IdRes.RValueWeight).setVisibility(View.GONE);
            findViewById(IdRes.SValueWeight).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.SValueWeight).setVisibility(View.GONE);
            findViewById(IdRes.RValueWeight).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getInstruction() == 0) {
            findViewById(IdRes.RValueInstruction).setVisibility(View.GONE);
            findViewById(IdRes.SValueInstruction).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.SValueInstruction).setVisibility(View.GONE);
            findViewById(IdRes.RValueInstruction).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getRelation() == 0) {
            findViewById(IdRes.RValueRelation).setVisibility(View.GONE);
            findViewById(IdRes.SValueRelation).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.SValueRelation).setVisibility(View.GONE);
            findViewById(IdRes.RValueRelation).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getHeight() == 0) {
            findViewById(IdRes.RValueHeight).setVisibility(View.GONE);
            findViewById(IdRes.SValueHeight).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.SValueHeight).setVisibility(View.GONE);
            findViewById(IdRes.RValueHeight).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getLocation() == 0) {
            findViewById(IdRes.RValueLocation).setVisibility(View.GONE);
            findViewById(IdRes.SValueLocation).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.SValueLocation).setVisibility(View.GONE);
            findViewById(IdRes.RValueLocation).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getDrink() == 0) {
            findViewById(IdRes.RValueDrink).setVisibility(View.GONE);
            findViewById(IdRes.SValueDrink).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.SValueDrink).setVisibility(View.GONE);
            findViewById(IdRes.RValueDrink).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called before a like or dislike is sent, so a second tap cannot start another task while the
     * first is running. Also called when details start loading and when a profile fetch fails.
     */
    private void hideActionButtons() {
        ((ImageButton) findViewById(IdRes.details_like_button)).setVisibility(View.GONE);
        ((ImageButton) findViewById(IdRes.details_dislike_button)).setVisibility(View.GONE);
        ((ImageButton) findViewById(IdRes.details_sullike_button)).setVisibility(View.GONE);
        ((ImageButton) findViewById(IdRes.details_settings_Button)).setVisibility(View.GONE);
    }

    private void showInterstitialAd() {
        interstitialLoader.loadAd();
    }

    private void loadUserDetails() {
        hideActionButtons();
        FetchDetailsTask detailsTask = new FetchDetailsTask(this);
        detailsTask.execute(new String[]{userImei, message});
    }

    /**
     * Shows the loading image and clears the name text until the photo task returns.
     */
    private void loadUserPhoto() {
        Glide.w(this)
                .s(DrawableRes.profilepic_loading)
                .z0((ImageView) findViewById(IdRes.profile_pic));
        ((TextView) findViewById(IdRes.name_age_text)).setText("");
        FetchUserPhoto photoTask = new FetchUserPhoto(this);
        photoTask.execute(new String[]{userImei});
    }

    /**
     * Called by the interstitial loader. Only the "ok" result is logged. In every case the next ad
     * is loaded and the details are fetched, and this is the only place that fetches them. A null
     * result throws.
     */
    private void onAdDismissed(Observable subject, Object result) {
        if (result.equals("ok")) {
            Bundle params = new Bundle();
            params.putString("on_activity", "details_show");
            firebaseAnalytics.logEvent("InterstitialSymp", params);
        }
        showInterstitialAd();
        loadUserDetails();
    }

    /**
     * Values of zero or less mean nothing was chosen and are dropped. Otherwise the value is
     * stored locally first, then sent with this device's id. The other selection callbacks below
     * follow the same rule.
     */
    @Override
    public void onInstructionSelected(int instruction) {
        if (instruction > 0) {
            AnalyticsApplication.getInstance().setInstruction(instruction);
            Interaction i = new Interaction();
            i.imei = AnalyticsApplication.getInstance().getImei();
            i.type = "instruction";
            i.value = instruction;
            SendInteraction sendInteraction = new SendInteraction(this);
            sendInteraction.execute(i);
        }
    }

    /**
     * "False" in the third slot marks a dislike; Like sends "True" in the same position.
     */
    public void DisLike(View v) {
        hideActionButtons();
        LikeTask likeTask = new LikeTask(this);
        likeTask.execute(new String[]{userImei, message, "False"});
    }

    @Override
    public void onSmokeSelected(int smoke) {
        if (smoke > 0) {
            AnalyticsApplication.getInstance().setSmoke(smoke);
            Interaction i = new Interaction();
            i.imei = AnalyticsApplication.getInstance().getImei();
            i.type = "smoke";
            i.value = smoke;
            SendInteraction sendInteraction = new SendInteraction(this);
            sendInteraction.execute(i);
        }
    }

    @Override
    public void onDrinkSelected(int drink) {
        if (drink > 0) {
            AnalyticsApplication.getInstance().setDrink(drink);
            Interaction i = new Interaction();
            i.imei = AnalyticsApplication.getInstance().getImei();
            i.type = "drink";
            i.value = drink;
            SendInteraction sendInteraction = new SendInteraction(this);
            sendInteraction.execute(i);
        }
    }

    @Override
    public void onChildSelected(int child) {
        if (child > 0) {
            AnalyticsApplication.getInstance().setChild(child);
            Interaction i = new Interaction();
            i.imei = AnalyticsApplication.getInstance().getImei();
            i.type = "child";
            i.value = child;
            SendInteraction sendInteraction = new SendInteraction(this);
            sendInteraction.execute(i);
        }
    }

    public void Like(View v) {
        hideActionButtons();
        LikeTask likeTask = new LikeTask(this);
        likeTask.execute(new String[]{userImei, message, "True"});
    }

    @Override
    public void onHeightSelected(int centimeters) {
        if (centimeters > 0) {
            AnalyticsApplication.getInstance().setHeight(centimeters);
            Interaction i = new Interaction();
            i.imei = AnalyticsApplication.getInstance().getImei();
            i.type = "height";
            i.value = centimeters;
            SendInteraction sendInteraction = new SendInteraction(this);
            sendInteraction.execute(i);
        }
    }

    /**
     * The report item opens the report dialog; any other item in the menu acts as a dislike.
     */
    public void MenuReport(View view) {
        final View v = view;
        PopupMenu popup = new PopupMenu(this, findViewById(IdRes.details_settings_Button));
        popup.getMenuInflater()
                .inflate(MenuRes.report_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == IdRes.action_report) {
                    FragmentManager fm = getSupportFragmentManager();
                    EditNameDialog editNameDialog = new EditNameDialog();
                    editNameDialog.t2(fm, "fragment_edit_name");
                } else {
                    DisLike(v);
                }
                return true;
            }
        });

        popup.show();
    }

    @Override
    public void onIncomeSelected(int income) {
        if (income > 0) {
            AnalyticsApplication.getInstance().setIncome(income);
            Interaction i = new Interaction();
            i.imei = AnalyticsApplication.getInstance().getImei();
            i.type = "income";
            i.value = income;
            SendInteraction sendInteraction = new SendInteraction(this);
            sendInteraction.execute(i);
        }
    }

    public void OpenChild(View view) {
        DialogFragment dialog = new ChildDialog();
        dialog.show(getFragmentManager(), "DialogChild");
    }

    public void OpenDrink(View view) {
        DialogFragment dialog = new DrinkDialog();
        dialog.show(getFragmentManager(), "DialogDrink");
    }

    public void OpenGPS(View view) {
        locationHelper.openGpsSettings();
    }

    public void OpenHeight(View view) {
        DialogFragment dialog = new HeightDialog();
        dialog.show(getFragmentManager(), "DialogHeight");
    }

    public void OpenIncome(View view) {
        DialogFragment dialog = new IncomeDialog();
        dialog.show(getFragmentManager(), "DialogIncome");
    }

    public void OpenInstruction(View view) {
        DialogFragment dialog = new InstructionDialog();
        dialog.show(getFragmentManager(), "DialogInstruction");
    }

    public void OpenLocation(View view) {
        locationHelper.openLocation();
    }

    public void OpenRelation(View view) {
        DialogFragment dialog = new RelationDialog();
        dialog.show(getFragmentManager(), "DialogRelation");
    }

    public void OpenSmoke(View view) {
        DialogFragment dialog = new SmokeDialog();
        dialog.show(getFragmentManager(), "DialogSmoke");
    }

    public void OpenWeight(View view) {
        DialogFragment dialog = new WeightDialog();
        dialog.show(getFragmentManager(), "DialogWeight");
    }

    @Override
    public void onRelationSelected(int relation) {
        if (relation > 0) {
            AnalyticsApplication.getInstance().setRelation(relation);
            Interaction i = new Interaction();
            i.imei = AnalyticsApplication.getInstance().getImei();
            i.type = "relation";
            i.value = relation;
            SendInteraction sendInteraction = new SendInteraction(this);
            sendInteraction.execute(i);
        }
    }

    /**
     * A false result shows the interstitial. A true result is treated as the limit being reached:
     * it shows a toast and is logged with limit=true.
     */
    public void SuperLike(View v) {
        SuperLikeHelper.checkLimit(new SuperLikeHelper.SuperLikeCallback() {
            @Override
            public void onResult(boolean haveSuperlike) {
                if (haveSuperlike == false) {
                    interstitialLoader.show();
                } else {
                    Toast.makeText(UserDetailActivity.this, "Superlike: " + getString(StringRes.super_like_re), Toast.LENGTH_LONG).show();
                    Bundle params = new Bundle();
                    params.putBoolean("limit", true);
                    firebaseAnalytics.logEvent("superlike", params);
                }
            }
        });
    }

    /**
     * The locality is preferred and the sub-admin area is the fallback. An empty address list, a
     * geocoder failure or any other exception logs set_position with error=true; nothing is then
     * stored or sent.
     */
    @Override
    public void onLocationReceived(Location location) {
        try {
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            String place = addresses.get(0).getLocality();
            if (place == null || place.isEmpty())
                place = addresses.get(0).getSubAdminArea();
            AnalyticsApplication.getInstance().setLocality(place);
            new SendLocation(this).execute("" + location.getLatitude(), "" + location.getLongitude(), AnalyticsApplication.getInstance().getImei(), place);
        } catch (Exception e) {
            Bundle params = new Bundle();
            params.putBoolean("error", true);
            firebaseAnalytics.logEvent("set_position", params);
        }
    }

    /**
     * -1 means the position was not saved; any other value counts as success.
     */
    public void onPositionSet(Integer result) {
        if (result != -1) {
            Bundle params = new Bundle();
            params.putString("imei", message);
            params.putString("desired_sex", desiredSex.toString());
            firebaseAnalytics.logEvent("set_position", params);
        }
        else {
            Bundle params = new Bundle();
            params.putBoolean("error", true);
            firebaseAnalytics.logEvent("set_position", params);
        }
    }

    /**
     * On success the screen closes; -1 means this user was already reported.
     */
    public void onReportResult(int result) {
        if (result != -1) {
            Bundle params = new Bundle();
            params.putString("imei", message);
            params.putString("desired_sex", desiredSex.toString());
            firebaseAnalytics.logEvent("report_user", params);
            finish();
        }
        else{
            Toast.makeText(this, "Already Signaled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only "ok" opens the chat. Any other string is logged as an error and shown to the user as
     * the message text.
     */
    public void onSuperlikeResult(String result) {
        try {
            if (result.equals("ok")) {
                Intent intent = new Intent(this, PhoneSexActivity.class);
                intent.putExtra("USERIMEI", userImei);
                intent.putExtra("Phonesex.MESSAGE", message);
                intent.putExtra("UTENTE", userName);
                startActivity(intent);
                firebaseAnalytics.logEvent("chat_show", null);
            } else {
                Bundle params = new Bundle();
                params.putBoolean("error", true);
                firebaseAnalytics.logEvent("superlike", params);
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null result is ignored. A value of -1 logs an error event. Any other value logs a like or
     * dislike event, and 100 also opens the match dialog. Exceptions here are dropped without a
     * message.
     */
    public void onInteractionResult(Interaction result) {
        if (result != null) {
            String name = (result.type == "like") ? "like" : "dislike";

            try {
                if (result.value != -1) {
                    Bundle params = new Bundle();
                    params.putString("imei", message);
                    params.putString("desired_sex", desiredSex.toString());
                    params.putString("on_activity", "details_show");
                    firebaseAnalytics.logEvent(name, params);

                    if (result.value == 100) {
                        DialogFragment dialog = new ProfileDialog();
                        Bundle bundle = new Bundle();
                        // This is the picture kept by showUserProfile; it is null if no picture
                        // was loaded.
                        bundle.putParcelable("userpic", userPicture);
                        bundle.putString("username", userName);
                        bundle.putString("userimei", userImei);
                        dialog.setArguments(bundle);
                        dialog.show(getFragmentManager(), "DialogIsMatch");
                    }
                } else {
                    Bundle params = new Bundle();
                    params.putBoolean("error", true);
                    firebaseAnalytics.logEvent(name, params);
                }
            } catch (Exception ex) {

            }
        }
    }

    public void onRefreshResult(String result) {
        if (result.equals("ok"))
            updateVisibility();
    }

    @Override
    public void onReportSent(String typeReport) {
        try {
            ReactionTask rtask = new ReactionTask(this);
            rtask.execute(new String[]{userImei, message, typeReport});
        } catch (Exception ex) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null result means the fetch failed. The placeholder image and a toast are shown, and the
     * action buttons are hidden.
     */
    public void showUserProfile(UserProfile result) {
        if (result != null) {
            ImageView userImageView = (ImageView) findViewById(IdRes.profile_pic);
            try {
                // userPicture is set only when the Glide call returns without throwing. If it
                // throws, the placeholder is shown instead.
                if (result.getPicture() != null) {
                    Glide.w(this)
                            .r(result.getPicture())
                            .z0(userImageView);
                    userPicture = result.getPicture();
                }
            } catch (Exception ex) {
                userImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), DrawableRes.profilepic_placeholder));
            }
            // From here on, desiredSex holds the profile's value instead of the -1 set in
            // onCreate.
            desiredSex = result.getDesiredSex();
            userName = result.getName();
            ((TextView) findViewById(IdRes.name_age_text)).setText(result.getName() + ", " + result.getAge());
            ((TextView) findViewById(IdRes.location_tv)).setText(AdSize.formatDistance(result.getDistance(), this));
            ((TextView) findViewById(IdRes.profileItem)).setText(result.getDescription().equals("") ? getString(StringRes.no_selezionato) : result.getDescription());
            ((TextView) findViewById(IdRes.RValueSmoke)).setText(AdSize.formatLevel(result.getSmoke(), this));
            ((TextView) findViewById(IdRes.RValueIncome)).setText(result.getIncome() > 0 ? result.getIncome() + "" : getString(StringRes.no_selezionato));
            ((TextView) findViewById(IdRes.RValueWeight)).setText(result.getWeight() > 0 ? result.getWeight() + "" : getString(StringRes.no_selezionato));
            ((TextView) findViewById(IdRes.RValueInstruction)).setText(AdSize.formatChoice(result.getInstruction(), this));
            ((TextView) findViewById(IdRes.RValueRelation)).setText(AdSize.formatChoice(result.getRelation(), this));
            ((TextView) findViewById(IdRes.RValueHeight)).setText(AdSize.formatValue(result.getHeight(), this));
            ((TextView) findViewById(IdRes.RValueLocation)).setText(AdSize.formatValue(result.getLocation(), this));
            ((TextView) findViewById(IdRes.RValueDrink)).setText(AdSize.formatValue(result.getDrink(), this));
        } else {
            Bitmap bitmapimage = BitmapFactory.decodeResource(getResources(), DrawableRes.profilepic_placeholder);
            ((ImageView) findViewById(IdRes.profile_pic)).setImageBitmap(bitmapimage);
            Toast.makeText(this, "Connection Error", Toast.LENGTH_SHORT).show();
            hideActionButtons();
        }
    }

    @Override
    public void onWeightSelected(int kg) {
        if (kg > 0) {
            AnalyticsApplication.getInstance().setWeight(kg);
            Interaction i = new Interaction();
            i.imei = AnalyticsApplication.getInstance().getImei();
            i.type = "weight";
            i.value = kg;
            SendInteraction sendInteraction = new SendInteraction(this);
            sendInteraction.execute(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the views created
        // afterwards.
        setTheme(AdSize.getThemeId());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        message = intent.getStringExtra("Phonesex.MESSAGE");
        userImei = intent.getStringExtra("USERIMEI");
        mode = intent.getStringExtra("MODE");
        // Non-null starting value, so the analytics calls can use toString before the profile
        // arrives.
        desiredSex = -1;

        setContentView(LayoutRes.activity_userdetail);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The banner appears only for users who are not ad-free and whose score is below 100. The
        // container takes the ad's height only when that height is positive.
        if (!AnalyticsApplication.getInstance().isAdFree() && AnalyticsApplication.getInstance().getScore() < 100) {
            AdBanner adBannerPassword = new AdBanner("YOUR_BANNER_AD_UNIT_ID", this, AdSize.BannerType.Anchored, 0);
            RelativeLayout layoutpassword = (RelativeLayout) findViewById(IdRes.bannelayouts);
            if (adBannerPassword.getAdHeight() > 0)
                layoutpassword.getLayoutParams().height = adBannerPassword.getAdHeight();
            layoutpassword.addView(adBannerPassword.loadAd());
        }

        interstitialLoader = new InterstitialLoader("YOUR_INTERSTITIAL_AD_UNIT_ID", this);
        interstitialLoader.addObserver(adObserver);

        ((ImageButton) findViewById(IdRes.details_back_button)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        // A missing MODE extra makes this switch throw NullPointerException, so callers must
        // always pass one. An empty or unknown mode is handled by the default branch: only dislike
        // is hidden, and an interstitial is loaded.
        switch(mode)
        {
            // RANK hides the like, dislike and super-like buttons and loads no interstitial.
            case "RANK":
                ((ImageButton) findViewById(IdRes.details_dislike_button)).setVisibility(View.GONE);
                ((ImageButton) findViewById(IdRes.details_like_button)).setVisibility(View.GONE);
                ((ImageButton) findViewById(IdRes.details_sullike_button)).setVisibility(View.GONE);
                break;
            // LIKEME keeps the like button but hides dislike and super-like, and loads no
            // interstitial.
            case "LIKEME":
                ((ImageButton) findViewById(IdRes.details_dislike_button)).setVisibility(View.GONE);
                ((ImageButton) findViewById(IdRes.details_sullike_button)).setVisibility(View.GONE);
                break;
            case "ILIKE":
                ((ImageButton) findViewById(IdRes.details_like_button)).setVisibility(View.GONE);
                showInterstitialAd();
                break;
            case "":
            default:
                ((ImageButton) findViewById(IdRes.details_dislike_button)).setVisibility(View.GONE);
                showInterstitialAd();
                break;
        }

        ((ImageView) findViewById(IdRes.profile_pic)).setMaxHeight(AdSize.getMaxImageHeight(this));

        // Must be created here, because onResume calls checkStatus on it.
        locationHelper = new LocationHelper(this);

        FetchUserInfo fetchInfo = new FetchUserInfo();
        fetchInfo.execute(new String[]{userImei, AnalyticsApplication.getInstance().getImei()});
        loadUserPhoto();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Objects.requireNonNull(locationHelper);
        // Only request code 44 is forwarded to the location helper; other codes stop at the base
        // class.
        if (requestCode == 44) {
            locationHelper.onPermissionResult(grantResults);
        }
    }

    @Override
    protected void onResume() {
        // Visibility is refreshed before the GPS check, so the rows reflect values changed while
        // the screen was paused.
        updateVisibility();
        locationHelper.checkStatus();
        super.onResume();
    }

    @Override
    public void onGpsStatusChanged(LocationHelper.GpsStatus status) {
        // noGPS shows the GPS prompt, noPermission asks for the permission, and denied shows the
        // location suggestion. Any other status is treated as granted and starts the location flow
        // as if the permission had just been given.
        if (status != LocationHelper.GpsStatus.noGPS) {
            if (status == LocationHelper.GpsStatus.noPermission)
                locationHelper.requestPermission();
            else if (status == LocationHelper.GpsStatus.denied) {
                findViewById(IdRes.profileItem).setVisibility(View.GONE);
                findViewById(IdRes.sugglocItem).setVisibility(View.VISIBLE);
                findViewById(IdRes.gpsItem).setVisibility(View.GONE);
            } else {
                findViewById(IdRes.profileItem).setVisibility(View.VISIBLE);
                findViewById(IdRes.sugglocItem).setVisibility(View.GONE);
                findViewById(IdRes.gpsItem).setVisibility(View.GONE);
                locationHelper.onPermissionResult(new int[]{PackageManager.PERMISSION_GRANTED});
            }
        } else {
            findViewById(IdRes.profileItem).setVisibility(View.GONE);
            findViewById(IdRes.sugglocItem).setVisibility(View.GONE);
            findViewById(IdRes.gpsItem).setVisibility(View.VISIBLE);
        }
    }
}
