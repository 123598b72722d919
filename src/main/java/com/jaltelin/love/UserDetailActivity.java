/*
 * Shows another user's profile, chosen by the USERIMEI extra, and lets the viewer like, dislike,
 * superlike or report that user while also editing their own attributes through dialogs. onCreate
 * reads the intent, picks which action buttons to show from MODE, records a visit and starts the
 * profile fetch. The tasks are given this activity, and public methods such as showUserProfile,
 * onInteractionResult and onSuperlikeResult take their results, update the view and log analytics
 * events. A superlike passes through the interstitial ad: SuperLike shows it and the registered
 * observer sends the superlike once it reports back. Attribute dialogs store each chosen value in
 * the application singleton and send it, and updateVisibility redraws the matching rows from those
 * stored values on each resume.
 */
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

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import com.jaltelin.love.fragment.DialogChild;
import com.jaltelin.love.fragment.DialogDrink;
import com.jaltelin.love.fragment.FragmentReportUser;
import com.jaltelin.love.fragment.DialogHeight;
import com.jaltelin.love.fragment.DialogIncome;
import com.jaltelin.love.fragment.DialogInstruction;
import com.jaltelin.love.fragment.DialogIsMatch;
import com.jaltelin.love.fragment.DialogRelation;
import com.jaltelin.love.fragment.DialogSmoke;
import app.ui.WeightDialog;

import com.jaltelin.love.ads.Banner;
import com.jaltelin.love.ads.Interstitial;

import com.jaltelin.love.model.SingleInfo;
import com.jaltelin.love.model.UserLooked;

import com.jaltelin.love.services.SetSuperLike;
import com.jaltelin.love.services.SetVisit;
import com.jaltelin.love.services.GetSpecificUser;
import com.jaltelin.love.services.SetVote;
import com.jaltelin.love.services.SetReportUser;
import com.jaltelin.love.services.SetInformation;
import com.jaltelin.love.services.SetLocation;

import com.jaltelin.love.utils.AdmobID;
import com.jaltelin.love.utils.Common;
import com.jaltelin.love.utils.LocationManagement;
import com.jaltelin.love.utils.VipManager;

public class UserDetailActivity extends AppCompatActivity
        implements FragmentReportUser.ReportedUserListener,
        DialogInstruction.InstructionDialogListener,
        DialogRelation.RelationDialogListener,
        DialogHeight.HeightDialogListener,
        WeightDialog.WeightDialogListener,
        DialogIncome.IncomeDialogListener,
        DialogChild.ChildDialogListener,
        DialogSmoke.SmokeDialogListener,
        DialogDrink.DrinkDialogListener,
        LocationManagement.LocationManagementListner {

    /**
     * Profile being viewed; sent with every visit, fetch, vote, superlike and report.
     */
    private String userImei;
    /**
     * The viewer's own id, passed as the second element of the vote, superlike and report arrays.
     */
    private String myImei;
    private String userName;
    /**
     * Selects the visible action buttons in onCreate; a null value throws NullPointerException in
     * the switch, so the extra must be present.
     */
    private String mode;
    /**
     * Holds -1 until a profile arrives, so events logged earlier still have a value to convert
     * with toString().
     */
    private Integer desiredSex;
    private Interstitial interstitialLoader;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Kept in a field so the same Observer instance is the one registered with interstitialLoader.
     */
    private final Observer adObserver = this::onAdDismissed;
    private LocationManagement locationHelper;
    /**
     * Last profile photo shown; stays null when the profile has no photo, and is handed to the
     * match dialog.
     */
    private Bitmap userPicture;

    /**
     * For each attribute, a stored value of 0 shows the S view and hides the R view, and any other
     * value does the reverse. The child value drives the RValueLocation and SValueLocation pair,
     * the same view showUserProfile fills from GetChild.
     */
    private void updateVisibility() {
        if (AnalyticsApplication.getInstance().getSmoke() == 0) {
            findViewById(R.id.RValueSmoke).setVisibility(View.GONE);
            findViewById(R.id.SValueSmoke).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SValueSmoke).setVisibility(View.GONE);
            findViewById(R.id.RValueSmoke).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getIncome() == 0) {
            findViewById(R.id.RValueIncome).setVisibility(View.GONE);
            findViewById(R.id.SValueIncome).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SValueIncome).setVisibility(View.GONE);
            findViewById(R.id.RValueIncome).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getWeight() == 0) {
            findViewById(R.id.RValueWeight).setVisibility(View.GONE);
            findViewById(R.id.SValueWeight).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SValueWeight).setVisibility(View.GONE);
            findViewById(R.id.RValueWeight).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getInstruction() == 0) {
            findViewById(R.id.RValueInstruction).setVisibility(View.GONE);
            findViewById(R.id.SValueInstruction).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SValueInstruction).setVisibility(View.GONE);
            findViewById(R.id.RValueInstruction).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getRelation() == 0) {
            findViewById(R.id.RValueRelation).setVisibility(View.GONE);
            findViewById(R.id.SValueRelation).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SValueRelation).setVisibility(View.GONE);
            findViewById(R.id.RValueRelation).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getHeight() == 0) {
            findViewById(R.id.RValueHeight).setVisibility(View.GONE);
            findViewById(R.id.SValueHeight).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SValueHeight).setVisibility(View.GONE);
            findViewById(R.id.RValueHeight).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getChild() == 0) {
            findViewById(R.id.RValueLocation).setVisibility(View.GONE);
            findViewById(R.id.SValueLocation).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SValueLocation).setVisibility(View.GONE);
            findViewById(R.id.RValueLocation).setVisibility(View.VISIBLE);
        }
        if (AnalyticsApplication.getInstance().getDrink() == 0) {
            findViewById(R.id.RValueDrink).setVisibility(View.GONE);
            findViewById(R.id.SValueDrink).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SValueDrink).setVisibility(View.GONE);
            findViewById(R.id.RValueDrink).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called before a like or dislike is sent, so a second tap cannot start another task while the
     * first is running. Also called when a superlike is sent and when a profile fetch fails.
     */
    private void hideActionButtons() {
        ((ImageButton) findViewById(R.id.details_like_button)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.details_dislike_button)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.details_sullike_button)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.details_settings_Button)).setVisibility(View.GONE);
    }

    /**
     * Preloads an interstitial; called in onCreate for the ILIKE and default modes and again after
     * each ad result.
     */
    private void loadInterstitialAd() {
        interstitialLoader.loadAd();
    }

    /**
     * Buttons are hidden before the task starts; the task receives the target id first and the
     * viewer's id second.
     */
    private void sendSuperLike() {
        hideActionButtons();
        SetSuperLike superLikeTask = new SetSuperLike(this);
        superLikeTask.execute(new String[]{userImei, myImei});
    }

    /**
     * Shows the loading image and clears the name text until the profile task returns.
     */
    private void loadUserProfile() {
        Glide.with(this)
                .load(R.drawable.profilepic_loading)
                .into((ImageView) findViewById(R.id.profile_pic));
        ((TextView) findViewById(R.id.name_age_text)).setText("");
        // The task is given only the target id.
        GetSpecificUser profileTask = new GetSpecificUser(this);
        profileTask.execute(new String[]{userImei});
    }

    /**
     * Called by the interstitial loader. Only the "ok" result is logged. In every case the next ad
     * is loaded and the superlike is sent, and this is the only place that sends it. A null
     * result throws.
     */
    private void onAdDismissed(Observable subject, Object result) {
        if (result.equals("ok")) {
            Bundle params = new Bundle();
            params.putString("on_activity", "details_show");
            firebaseAnalytics.logEvent("InterstitialSymp", params);
        }
        loadInterstitialAd();
        sendSuperLike();
    }

    /**
     * Values of 0 or below are ignored. A positive value is first saved in the application
     * singleton, so updateVisibility sees it on the next resume, and then sent as a SingleInfo
     * under the key "instruction". The other attribute callbacks follow the same pattern with
     * their own key.
     */
    @Override
    public void onInstructionClick(int instruction) {
        if (instruction > 0) {
            AnalyticsApplication.getInstance().setInstruction(instruction);
            SingleInfo i = new SingleInfo(AnalyticsApplication.getInstance().getImei(), "instruction", instruction);
            SetInformation sendInformation = new SetInformation(this);
            sendInformation.execute(i);
        }
    }

    /**
     * Third element "False" marks a dislike; onInteractionResult turns any vote other than "True"
     * into the "dislike" event name.
     */
    public void DisLike(View v) {
        hideActionButtons();
        SetVote dislikeTask = new SetVote(this);
        dislikeTask.execute(new String[]{userImei, myImei, "False"});
    }

    /**
     * Same pattern, key "smoke".
     */
    @Override
    public void onSmokeClick(int smoke) {
        if (smoke > 0) {
            AnalyticsApplication.getInstance().setSmoke(smoke);
            SingleInfo i = new SingleInfo(AnalyticsApplication.getInstance().getImei(), "smoke", smoke);
            SetInformation sendInformation = new SetInformation(this);
            sendInformation.execute(i);
        }
    }

    /**
     * Same pattern, key "drink".
     */
    @Override
    public void onDrinkClick(int drink) {
        if (drink > 0) {
            AnalyticsApplication.getInstance().setDrink(drink);
            SingleInfo i = new SingleInfo(AnalyticsApplication.getInstance().getImei(), "drink", drink);
            SetInformation sendInformation = new SetInformation(this);
            sendInformation.execute(i);
        }
    }

    /**
     * Same pattern, key "child".
     */
    @Override
    public void onChildClick(int child) {
        if (child > 0) {
            AnalyticsApplication.getInstance().setChild(child);
            SingleInfo i = new SingleInfo(AnalyticsApplication.getInstance().getImei(), "child", child);
            SetInformation sendInformation = new SetInformation(this);
            sendInformation.execute(i);
        }
    }

    /**
     * Third element "True" marks a like and makes onInteractionResult log "like".
     */
    public void Like(View v) {
        hideActionButtons();
        SetVote likeTask = new SetVote(this);
        likeTask.execute(new String[]{userImei, myImei, "True"});
    }

    /**
     * Same pattern, key "height", value in centimeters.
     */
    @Override
    public void onHeightClick(int centimeters) {
        if (centimeters > 0) {
            AnalyticsApplication.getInstance().setHeight(centimeters);
            SingleInfo i = new SingleInfo(AnalyticsApplication.getInstance().getImei(), "height", centimeters);
            SetInformation sendInformation = new SetInformation(this);
            sendInformation.execute(i);
        }
    }

    /**
     * The popup is anchored to the settings button whatever view was clicked. The action_edit_name
     * item opens the report dialog, whose choice returns through onReportedUserResults; any other
     * item casts a dislike.
     */
    public void MenuReport(View view) {
        final View v = view;
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.details_settings_Button));
        popup.getMenuInflater()
                .inflate(R.menu.menu_report, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_edit_name) {
                    // The report dialog uses the support fragment manager, while the attribute
                    // dialogs below use the platform one because they are
                    // android.app.DialogFragment types.
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentReportUser reportDialog = new FragmentReportUser();
                    reportDialog.show(fm, "fragment_edit_name");
                } else {
                    DisLike(v);
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Same pattern, key "income".
     */
    @Override
    public void onIncomeClick(int income) {
        if (income > 0) {
            AnalyticsApplication.getInstance().setIncome(income);
            SingleInfo i = new SingleInfo(AnalyticsApplication.getInstance().getImei(), "income", income);
            SetInformation sendInformation = new SetInformation(this);
            sendInformation.execute(i);
        }
    }

    public void OpenChild(View view) {
        DialogFragment dialog = new DialogChild();
        dialog.show(getFragmentManager(), "DialogChild");
    }

    public void OpenDrink(View view) {
        DialogFragment dialog = new DialogDrink();
        dialog.show(getFragmentManager(), "DialogDrink");
    }

    /**
     * Only forwards to the location helper, as OpenLocation does.
     */
    public void OpenGPS(View view) {
        locationHelper.openGPSSettings();
    }

    public void OpenHeight(View view) {
        DialogFragment dialog = new DialogHeight();
        dialog.show(getFragmentManager(), "DialogHeight");
    }

    public void OpenIncome(View view) {
        DialogFragment dialog = new DialogIncome();
        dialog.show(getFragmentManager(), "DialogIncome");
    }

    public void OpenInstruction(View view) {
        DialogFragment dialog = new DialogInstruction();
        dialog.show(getFragmentManager(), "DialogInstruction");
    }

    public void OpenLocation(View view) {
        locationHelper.openLocationSettings();
    }

    public void OpenRelation(View view) {
        DialogFragment dialog = new DialogRelation();
        dialog.show(getFragmentManager(), "DialogRelation");
    }

    public void OpenSmoke(View view) {
        DialogFragment dialog = new DialogSmoke();
        dialog.show(getFragmentManager(), "DialogSmoke");
    }

    public void OpenWeight(View view) {
        DialogFragment dialog = new WeightDialog();
        dialog.show(getFragmentManager(), "DialogWeight");
    }

    @Override
    public void onRelationClick(int relation) {
        if (relation > 0) {
            AnalyticsApplication.getInstance().setRelation(relation);
            SingleInfo i = new SingleInfo(AnalyticsApplication.getInstance().getImei(), "relation", relation);
            SetInformation sendInformation = new SetInformation(this);
            sendInformation.execute(i);
        }
    }

    /**
     * The daily limit is checked before anything is sent. Under the limit only the interstitial is
     * shown; the superlike itself is sent later from onAdDismissed. At the limit a toast is shown
     * and a "superlike" event is logged with limit true.
     */
    public void SuperLike(View v) {
        boolean limitReached = VipManager.GetLimitDay();
                if (limitReached == false) {
                    interstitialLoader.showInterstitial();
                } else {
                    Toast.makeText(UserDetailActivity.this, "Superlike: " + getString(R.string.super_like_re), Toast.LENGTH_LONG).show();
                    Bundle params = new Bundle();
                    params.putBoolean("limit", true);
                    firebaseAnalytics.logEvent("superlike", params);
                }
    }

    /**
     * Asks the Geocoder for one address and uses its locality, falling back to the sub-admin area
     * when the locality is null or empty. The place is stored in the application singleton, then
     * sent with the coordinates converted to strings and the application's own id. An empty
     * address list throws IndexOutOfBoundsException, which the catch turns into a "set_position"
     * error event, with nothing stored or sent.
     */
    @Override
    public void onUpdateLocation(Location location) {
        try {
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            String place = addresses.get(0).getLocality();
            if (place == null || place.isEmpty())
                place = addresses.get(0).getSubAdminArea();
            AnalyticsApplication.getInstance().setLocality(place);
            new SetLocation(this).execute("" + location.getLatitude(), "" + location.getLongitude(), AnalyticsApplication.getInstance().getImei(), place);
        } catch (Exception e) {
            Bundle params = new Bundle();
            params.putBoolean("error", true);
            firebaseAnalytics.logEvent("set_position", params);
        }
    }

    /**
     * -1 means failure and logs an error event; any other value logs the viewer's id and
     * desiredSex. A null argument throws NullPointerException when unboxed for the comparison.
     */
    public void onPositionSet(Integer result) {
        if (result != -1) {
            Bundle params = new Bundle();
            params.putString("imei", myImei);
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
     * Any result other than -1 logs the report and closes this screen; -1 keeps it open and shows
     * "Already Signaled".
     */
    public void onReportResult(int result) {
        if (result != -1) {
            Bundle params = new Bundle();
            params.putString("imei", myImei);
            params.putString("desired_sex", desiredSex.toString());
            firebaseAnalytics.logEvent("report_user", params);
            finish();
        }
        else{
            Toast.makeText(this, "Already Signaled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "ok" opens PhoneSexActivity with the target id, the viewer's id and the name from the last
     * profile. Any other text is logged as an error and shown as a toast. A null result throws
     * inside the try and ends in the "Error" toast.
     */
    public void onSuperlikeResult(String result) {
        try {
            if (result.equals("ok")) {
                Intent intent = new Intent(this, PhoneSexActivity.class);
                intent.putExtra("USERIMEI", userImei);
                intent.putExtra("Phonesex.MESSAGE", myImei);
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
     * A null result is ignored. -1 logs an error under the like or dislike name; any other value
     * logs a success, and 100 also opens the match dialog with the saved picture, name and id. For
     * example, a like returning 100 logs "like" and then shows DialogIsMatch. Exceptions here are
     * caught and produce no output.
     */
    public void onInteractionResult(Integer result, String vote) {
        if (result != null) {
            String name = "True".equals(vote) ? "like" : "dislike";

            try {
                if (result != -1) {
                    Bundle params = new Bundle();
                    params.putString("imei", myImei);
                    params.putString("desired_sex", desiredSex.toString());
                    params.putString("on_activity", "details_show");
                    firebaseAnalytics.logEvent(name, params);

                    if (result == 100) {
                        DialogFragment dialog = new DialogIsMatch();
                        Bundle bundle = new Bundle();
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

    /**
     * Only an "ok" result redraws the attribute rows; a null result throws NullPointerException.
     */
    public void onRefreshResult(String result) {
        if (result.equals("ok"))
            updateVisibility();
    }

    /**
     * Sends the target id, the viewer's id and the report type, in that order.
     */
    @Override
    public void onReportedUserResults(String typeReport) {
        try {
            SetReportUser rtask = new SetReportUser(this);
            rtask.execute(new String[]{userImei, myImei, typeReport});
        } catch (Exception ex) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null result means the fetch failed: the placeholder image and a toast are shown and the
     * action buttons are hidden. Otherwise the photo loads through Glide, falling back to the
     * placeholder if loading throws, and userPicture is set only when a photo exists. Weight and
     * height of 0 or less show the no_selezionato text, so a weight of 0 displays that string
     * instead of "0".
     */
    public void showUserProfile(UserLooked result) {
        if (result != null) {
            ImageView userImageView = (ImageView) findViewById(R.id.profile_pic);
            try {
                if (result.GetFoto() != null) {
                    Glide.with(this)
                            .load(result.GetFoto())
                            .into(userImageView);
                    userPicture = result.GetFoto();
                }
            } catch (Exception ex) {
                userImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.profilepic_placeholder));
            }
            // Saved for later event logging; userName is reused by onSuperlikeResult and the match
            // dialog.
            desiredSex = result.GetDesiredsex();
            userName = result.GetUsername();
            ((TextView) findViewById(R.id.name_age_text)).setText(result.GetUsername() + ", " + result.GetAge());
            ((TextView) findViewById(R.id.location_tv)).setText(result.GetCity());
            ((TextView) findViewById(R.id.profileItem)).setText(result.GetCity().equals("") ? getString(R.string.no_selezionato) : result.GetCity());
            ((TextView) findViewById(R.id.RValueSmoke)).setText(Common.GetBooleanString(result.GetSmoke(), this));
            ((TextView) findViewById(R.id.RValueIncome)).setText(Common.GetLevelString(result.GetIncome(), this));
            ((TextView) findViewById(R.id.RValueWeight)).setText(result.GetWeight() > 0 ? result.GetWeight() + "" : getString(R.string.no_selezionato));
            ((TextView) findViewById(R.id.RValueInstruction)).setText(Common.GetLevelString(result.GetInstruction(), this));
            ((TextView) findViewById(R.id.RValueRelation)).setText(Common.GetRelationString(result.GetRelation(), this));
            ((TextView) findViewById(R.id.RValueHeight)).setText(result.GetHeight() > 0 ? result.GetHeight() + "" : getString(R.string.no_selezionato));
            ((TextView) findViewById(R.id.RValueLocation)).setText(Common.GetBooleanString(result.GetChild(), this));
            ((TextView) findViewById(R.id.RValueDrink)).setText(Common.GetBooleanString(result.GetDrink(), this));
        } else {
            Bitmap bitmapimage = BitmapFactory.decodeResource(getResources(), R.drawable.profilepic_placeholder);
            ((ImageView) findViewById(R.id.profile_pic)).setImageBitmap(bitmapimage);
            Toast.makeText(this, "Connection Error", Toast.LENGTH_SHORT).show();
            hideActionButtons();
        }
    }

    /**
     * Same pattern, key "weight", value in kilograms.
     */
    @Override
    public void onWeightSelected(int kg) {
        if (kg > 0) {
            AnalyticsApplication.getInstance().setWeight(kg);
            SingleInfo i = new SingleInfo(AnalyticsApplication.getInstance().getImei(), "weight", kg);
            SetInformation sendInformation = new SetInformation(this);
            sendInformation.execute(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the views created
        // afterwards use it.
        setTheme(Common.GetTheme());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        myImei = intent.getStringExtra("Phonesex.MESSAGE");
        userImei = intent.getStringExtra("USERIMEI");
        mode = intent.getStringExtra("MODE");
        desiredSex = -1;

        setContentView(R.layout.activity_userdetail);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The banner appears only when the app is not ad-free and the score is below 100; the
        // container's height is overridden only when the banner reports a positive height.
        if (!AnalyticsApplication.getInstance().isAdFree() && AnalyticsApplication.getInstance().getScore() < 100) {
            Banner bannerAd = new Banner("YOUR_BANNER_AD_UNIT_ID", this, Common.BannerType.Anchored, 0);
            RelativeLayout bannerContainer = (RelativeLayout) findViewById(R.id.bannelayouts);
            if (bannerAd.GetHeight() > 0)
                bannerContainer.getLayoutParams().height = bannerAd.GetHeight();
            bannerContainer.addView(bannerAd.loadAd());
        }

        // Created and observed in every mode, though only ILIKE and the default case preload an ad
        // here.
        interstitialLoader = new Interstitial(AdmobID.InterstitialSymp, this);
        interstitialLoader.addObserver(adObserver);

        ((ImageButton) findViewById(R.id.details_back_button)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        // RANK hides like, dislike and superlike; LIKEME hides dislike and superlike; ILIKE hides
        // like; an empty or any other mode hides dislike. The settings button stays in every case,
        // and only ILIKE and the default case preload an interstitial.
        switch(mode)
        {
            case "RANK":
                ((ImageButton) findViewById(R.id.details_dislike_button)).setVisibility(View.GONE);
                ((ImageButton) findViewById(R.id.details_like_button)).setVisibility(View.GONE);
                ((ImageButton) findViewById(R.id.details_sullike_button)).setVisibility(View.GONE);
                break;
            case "LIKEME":
                ((ImageButton) findViewById(R.id.details_dislike_button)).setVisibility(View.GONE);
                ((ImageButton) findViewById(R.id.details_sullike_button)).setVisibility(View.GONE);
                break;
            case "ILIKE":
                ((ImageButton) findViewById(R.id.details_like_button)).setVisibility(View.GONE);
                loadInterstitialAd();
                break;
            case "":
            default:
                ((ImageButton) findViewById(R.id.details_dislike_button)).setVisibility(View.GONE);
                loadInterstitialAd();
                break;
        }

        ((ImageView) findViewById(R.id.profile_pic)).setMaxHeight(Common.getScreenHeightInPixel(this));

        // Must be created here, because onResume calls getPermissionStatus on it.
        locationHelper = new LocationManagement(this);

        // The visit is sent with the application's own id instead of myImei.
        SetVisit visitTask = new SetVisit();
        visitTask.execute(new String[]{userImei, AnalyticsApplication.getInstance().getImei()});
        loadUserProfile();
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
        // Throws NullPointerException if a permission result arrives before onCreate has created
        // locationHelper.
        Objects.requireNonNull(locationHelper);
        // Only the location helper's request code is forwarded to it; other codes stop at the base
        // class.
        if (requestCode == locationHelper.PERMISSION_ID) {
            locationHelper.LocationPermissionResult(grantResults);
        }
    }

    @Override
    protected void onResume() {
        // Redraws the attribute rows, which dialogs may have changed, then asks for the permission
        // state, which comes back through onPermissionSetted.
        updateVisibility();
        locationHelper.getPermissionStatus();
        super.onResume();
    }

    /**
     * noGPS shows only the GPS row, and noPermission asks for permission. denied shows only the
     * suggestion row. Any other state shows the profile location row and is passed on as granted
     * by handing LocationPermissionResult a single PERMISSION_GRANTED entry.
     */
    @Override
    public void onPermissionSetted(LocationManagement.State status) {
        if (status != LocationManagement.State.noGPS) {
            if (status == LocationManagement.State.noPermission)
                locationHelper.requestPermissions();
            else if (status == LocationManagement.State.denied) {
                findViewById(R.id.profileItem).setVisibility(View.GONE);
                findViewById(R.id.sugglocItem).setVisibility(View.VISIBLE);
                findViewById(R.id.gpsItem).setVisibility(View.GONE);
            } else {
                findViewById(R.id.profileItem).setVisibility(View.VISIBLE);
                findViewById(R.id.sugglocItem).setVisibility(View.GONE);
                findViewById(R.id.gpsItem).setVisibility(View.GONE);
                locationHelper.LocationPermissionResult(new int[]{PackageManager.PERMISSION_GRANTED});
            }
        } else {
            findViewById(R.id.profileItem).setVisibility(View.GONE);
            findViewById(R.id.sugglocItem).setVisibility(View.GONE);
            findViewById(R.id.gpsItem).setVisibility(View.VISIBLE);
        }
    }
}
