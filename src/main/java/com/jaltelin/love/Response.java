/*
 * Shows and edits the user's profile, keeping every value in AnalyticsApplication's settings and
 * writing those values into text views through refreshProfileViews. Each dialog callback first
 * stores its value locally, then sends it to the server in a background task. The reply methods
 * (SetNewProfile, SingleValueRes, setUploadedImageContent, setMyImageContent, SetPositionResult)
 * update the screen or log analytics. The main photo is picked from the gallery and uploaded with
 * SetImage, and it is fetched again with GetMyImage on each resume. Location permission states
 * lead to a Geocoder lookup whose city is stored and sent with SetLocation, and an interstitial ad
 * stands in front of the way into UserSettingsActivity.
 */
package com.jaltelin.love;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import com.jaltelin.love.ads.Banner;
import com.jaltelin.love.ads.Interstitial;

import com.jaltelin.love.fragment.DialogAge;
import com.jaltelin.love.fragment.DialogChild;
import com.jaltelin.love.fragment.DialogDesiredsex;
import com.jaltelin.love.fragment.DialogDrink;
import com.jaltelin.love.fragment.DialogHeight;
import com.jaltelin.love.fragment.DialogIncome;
import com.jaltelin.love.fragment.DialogInstruction;
import com.jaltelin.love.fragment.DialogMysex;
import com.jaltelin.love.fragment.DialogRelation;
import com.jaltelin.love.fragment.DialogSmoke;
import com.jaltelin.love.fragment.DialogUsername;
import app.ui.WeightDialog;

import com.jaltelin.love.model.SingleInfo;
import com.jaltelin.love.model.Upload;
import com.jaltelin.love.model.GenericData;
import com.jaltelin.love.model.Download;

import com.jaltelin.love.services.SetImage;
import com.jaltelin.love.services.GetMyImage;
import com.jaltelin.love.services.SetNewUser;
import com.jaltelin.love.services.SetInformation;
import com.jaltelin.love.services.SetLocation;

import com.jaltelin.love.utils.AdmobID;
import com.jaltelin.love.utils.LocationManagement;
import com.jaltelin.love.utils.Common;

/**
 * Profile screen. Each edit dialog reports back through one of the listener methods below.
 * Username, age and both sexes are saved by resending the profile through saveProfile. The other
 * fields are each sent alone as a single-field SingleInfo.
 */
public class Response extends BaseActivity implements
        DialogUsername.UsernameDialogListener,
        DialogAge.AgeDialogListener,
        DialogMysex.MysexDialogListener,
        DialogDesiredsex.DesiredsexDialogListener,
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
     * Created in onCreate and used by GetCity, onPermissionSetted and onRequestPermissionsResult,
     * so none of these may run before onCreate.
     */
    private LocationManagement locationHelper;
    /**
     * Preloaded in onCreate and after each notification, so OpenConfiguration normally has an ad
     * ready to show.
     */
    private Interstitial interstitialAd;

    /**
     * Shows a dialog that closes either on Confirm or by itself after timeToShow milliseconds. For
     * example, ShowError passes 5000, so the approval notice lasts at most five seconds.
     */
    private void showAlertDialog(String title, String message, final int timeToShow) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();
                                 }
        });

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
            }
        };

        // Removing the pending runnable on every dismissal stops the timer from firing after the
        // user has already closed the dialog with Confirm.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }
        });

        handler.postDelayed(runnable, timeToShow);
    }

    private void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    /**
     * Rebuilds every profile field from the stored settings. Height and weight of 0 or less show
     * the "choose" string instead of a number, so 0 appears as the prompt and 175 appears as
     * "175". Both sex fields go through GetDesiredSexString.
     */
    private void refreshProfileViews() {
        ((TextView) findViewById(R.id.usernametextview)).setText(AnalyticsApplication.getSettings().getUsername());
        ((TextView) findViewById(R.id.agetextview)).setText(String.valueOf(AnalyticsApplication.getSettings().getAge()));
        ((TextView) findViewById(R.id.citytextview)).setText(AnalyticsApplication.getSettings().getCity());
        ((TextView) findViewById(R.id.resposemysextextview)).setText(Common.GetDesiredSexString (AnalyticsApplication.getSettings().getMySex(), this));
        ((TextView) findViewById(R.id.desiredsextextview)).setText(Common.GetDesiredSexString (AnalyticsApplication.getSettings().getDesiredSex(), this));
        ((TextView) findViewById(R.id.childtextview)).setText(Common.GetBooleanString (AnalyticsApplication.getSettings().getChild(), this));
        ((TextView) findViewById(R.id.heighttextview)).setText(AnalyticsApplication.getSettings().getHeight() > 0 ? String.valueOf(AnalyticsApplication.getSettings().getHeight()) : getString(R.string.choose));
        ((TextView) findViewById(R.id.weighttextview)).setText(AnalyticsApplication.getSettings().getWeight() > 0 ? String.valueOf(AnalyticsApplication.getSettings().getWeight()) : getString(R.string.choose));
        ((TextView) findViewById(R.id.incometextview)).setText(Common.GetLevelString (AnalyticsApplication.getSettings().getIncome(), this));
        ((TextView) findViewById(R.id.smoketextview)).setText(Common.GetBooleanString (AnalyticsApplication.getSettings().getSmoke(), this));
        ((TextView) findViewById(R.id.drinktextview)).setText(Common.GetBooleanString (AnalyticsApplication.getSettings().getDrink(), this));
        ((TextView) findViewById(R.id.relationtextview)).setText(Common.GetRelationString (AnalyticsApplication.getSettings().getRelation(), this));
        ((TextView) findViewById(R.id.instructiontextview)).setText(Common.GetLevelString (AnalyticsApplication.getSettings().getInstruction(), this));

        // The no-photo notice stays visible until the stored approval flag turns true.
        if (!AnalyticsApplication.getSettings().isPhotoApproved()) {
            findViewById(R.id.mainphotoNoPhotoTextVIew).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mainphotoNoPhotoTextVIew).setVisibility(View.GONE);
        }
    }

    private void openUserSettings() {
        Intent profileSettingsIntent = new Intent(this, UserSettingsActivity.class);
        startActivity(profileSettingsIntent);
        mFirebaseAnalytics.logEvent("settings_show", null);
    }

    /**
     * Called for every interstitial notification. Only the reply "ok" is logged, but the settings
     * screen opens in every case, whether or not an ad was shown.
     */
    private void onInterstitialUpdate(Observable o, Object arg) {
        if (arg.equals("ok")) {
            mFirebaseAnalytics.logEvent("InterstitialProfile", null);
        }

        // A fresh ad is requested before leaving, so the next OpenConfiguration has one to show.
        loadInterstitial();
        openUserSettings();
    }

    /**
     * The stored imei is the only argument; the result comes back as a Download passed to
     * setMyImageContent.
     */
    private void loadMyImage() {
        GetMyImage myImageLoader = new GetMyImage(this);
        myImageLoader.execute(AnalyticsApplication.getSettings().getImei());
    }

    private void loadInterstitial() {
        interstitialAd.loadAd();
    }

    /**
     * Sends only language, platform, id, both sexes, username and age. Fields set through
     * SetInformation are not part of this request.
     */
    private void saveProfile() {
        GenericData profile = new GenericData();
        profile.SetLanguage(Locale.getDefault().toLanguageTag());
        profile.SetPlatform("A");
        profile.SetImei(AnalyticsApplication.getSettings().getImei());
        profile.SetDesiredSex(AnalyticsApplication.getSettings().getDesiredSex());
        profile.SetMySex(AnalyticsApplication.getSettings().getMySex());
        profile.SetUser(AnalyticsApplication.getSettings().getUsername());
        profile.SetAge(AnalyticsApplication.getSettings().getAge());
        SetNewUser profileSaver = new SetNewUser(this);
        profileSaver.execute(profile);
    }



    /**
     * profileObserver is final, so it is built here. It forwards each Observable notification from
     * the interstitial to onInterstitialUpdate.
     */
    public Response() {
        profileObserver = (o, arg) -> onInterstitialUpdate(o, arg);
    }

    @Override
    public void onInstructionClick(int desired_istruction) {
        // A value of 0 or less means nothing was chosen, so no setting is changed and no request
        // is sent.
        if (desired_istruction <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setInstruction(desired_istruction);

        // The request carries one property name and its integer value, keyed by the stored imei.
        SingleInfo ia = new SingleInfo();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.property = "instruction";
        ia.value = desired_istruction;
        new SetInformation(this).execute(new SingleInfo[]{ia});
    }

    /**
     * The views refresh only on an exact "ok". The setting was already changed before the request,
     * so after any other reply the new value stays stored but shows only at the next refresh, such
     * as onResume.
     */
    public void SingleValueRes(String res) {
        if (res.equals("ok")) {
            refreshProfileViews();
        }
    }


    /**
     * Unlike the single-field handlers, there is no range check here, so whatever age the dialog
     * returns, including 0, is stored and sent with the full profile.
     */
    @Override
    public void onAgeClick(int age) {
        AnalyticsApplication.getSettings().setAge(age);
        saveProfile();
    }

    /**
     * A null item leaves the current image in place. A null photo value also skips loading.
     */
    public void setMyImageContent(Download item) {
        if (item == null) {
            return;
        }

        ImageView imv = findViewById(R.id.mainphotoimageview);

        // If Glide throws while the load is set up, the bundled default picture is shown instead.
        try {
            if (item.GetFoto() != null) {
                Glide.with(this).
                        load(item.GetFoto()).
                        into(imv);
            }
        } catch (Exception e) {
            imv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.profile_default_picture));
        }
    }

    /**
     * Any reply starting with "ok" marks the photo approved. Otherwise the reply text itself is
     * shown to the user and the notice reappears.
     */
    public void setUploadedImageContent(String res) {
        if (res.startsWith("ok")) {
            AnalyticsApplication.getSettings().setPhotoApproved(true);

            findViewById(R.id.mainphotoNoPhotoTextVIew).setVisibility(View.GONE);

            Bundle bundle = new Bundle();
            bundle.putString("imei", AnalyticsApplication.getSettings().getImei());
            bundle.putString("desired_sex", String.valueOf(AnalyticsApplication.getSettings().getDesiredSex()));
            mFirebaseAnalytics.logEvent("update_profile_image", bundle);
        } else {
            findViewById(R.id.mainphotoNoPhotoTextVIew).setVisibility(View.VISIBLE);

            AnalyticsApplication.getSettings().setPhotoApproved(false);
            showToast(res, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Starts the location chain by asking the helper for the permission status. onPermissionSetted
     * handles each LocationManagement.State it can report.
     */
    public void GetCity (View v) {
        locationHelper.getPermissionStatus();
    }


    @Override
    public void onSmokeClick(int value) {
        // The same rule as the other single-field handlers: only positive values are stored and
        // sent.
        if (value <= 0) {
            return;
        }
        AnalyticsApplication.getSettings().setSmoke(value);

        SingleInfo ia = new SingleInfo();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.property = "smoke";
        ia.value = value;
        new SetInformation(this).execute(new SingleInfo[]{ia});
    }

    @Override
    public void onDrinkClick(int value) {
        if (value <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setDrink(value);

        SingleInfo ia = new SingleInfo();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.property = "drink";
        ia.value = value;
        new SetInformation(this).execute(new SingleInfo[]{ia});
    }

    @Override
    public void onChildClick(int value) {

        // 0 or a negative value is ignored, leaving the stored child setting unchanged.
        if (value <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setChild(value);

        SingleInfo ia = new SingleInfo();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.property = "child";
        ia.value = value;
        new SetInformation(this).execute(new SingleInfo[]{ia});
    }


    @Override
    public void onHeightClick(int value) {
        // A positive height is stored and sent as "height". refreshProfileViews shows values of 0
        // or less as the choose prompt.
        if (value <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setHeight(value);

        SingleInfo ia = new SingleInfo();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.property = "height";
        ia.value = value;
        new SetInformation(this).execute(new SingleInfo[]{ia});
    }

    @Override
    public void onUsernameClick(String text) {
        // Names shorter than three characters, such as "Al", are dropped without any message, and
        // the stored name is kept.
        if (text.length() < 3) {
            return;
        }

        AnalyticsApplication.getSettings().setUsername(text);
        saveProfile();
    }

    @Override
    public void onIncomeClick(int income) {
        // Income uses the same level scale as instruction when shown, through GetLevelString.
        if (income <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setIncome(income);

        SingleInfo ia = new SingleInfo();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.property = "income";
        ia.value = income;
        new SetInformation(this).execute(new SingleInfo[]{ia});
    }

    /**
     * Every edit dialog is shown through the framework fragment manager with its own tag. The
     * choice comes back through the matching listener method this class implements.
     */
    public void OpenAge(View v) {
        DialogAge askDialog = new DialogAge();
        askDialog.show(getFragmentManager(), "DialogAge");
    }

    public void OpenChild (View v) {
        DialogChild askDialog = new DialogChild();
        askDialog.show(getFragmentManager(), "DialogChild");
    }

    /**
     * Nothing opens here directly; the settings screen opens from onInterstitialUpdate once the
     * interstitial reports back.
     */
    public void OpenConfiguration (View v) {

        interstitialAd.showInterstitial();
    }

    public void OpenDesiredsex (View v) {
        DialogDesiredsex askDialog = new DialogDesiredsex();
        askDialog.show(getFragmentManager(), "DialogDesiredsex");
    }

    public void OpenDrink (View v) {
        DialogDrink askDialog = new DialogDrink();
        askDialog.show(getFragmentManager(), "DialogDrink");
    }

    public void OpenHeight (View v) {
        DialogHeight askDialog = new DialogHeight();
        askDialog.show(getFragmentManager(), "DialogHeight");
    }

    public void OpenIncome (View v) {
        DialogIncome askDialog = new DialogIncome();
        askDialog.show(getFragmentManager(), "DialogIncome");
    }

    //Open ask istruction favorite dialog
    public void OpenInstruction (View v) {
        DialogInstruction askDialog = new DialogInstruction();
        askDialog.show(getFragmentManager(), "DialogInstruction");
    }

    public void OpenMysex (View v) {
        DialogMysex askDialog = new DialogMysex();
        askDialog.show(getFragmentManager(), "DialogMysex");
    }

    //Open ask relation favorite dialog
    public void OpenRelation (View v) {
        DialogRelation askDialog = new DialogRelation();
        askDialog.show(getFragmentManager(), "DialogRelation");
    }

    public void OpenSmoke (View v) {
        DialogSmoke askDialog = new DialogSmoke();
        askDialog.show(getFragmentManager(), "DialogSmoke");
    }

    //Open ask username dialog
    public void OpenUsername (View v) {
        DialogUsername askDialog = new DialogUsername();
        askDialog.show(getFragmentManager(), "DialogUsername");
    }

    public void OpenWeight (View v) {
        WeightDialog askDialog = new WeightDialog();
        askDialog.show(getFragmentManager(), "DialogWeight");
    }

    //Save favorite relation
    @Override
    public void onRelationClick(int desired_relation) {
        // Relation values of 0 or less are treated as no choice, so nothing is stored or sent.
        if (desired_relation <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setRelation(desired_relation);

        SingleInfo ia = new SingleInfo();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.property = "relation";
        ia.value = desired_relation;
        new SetInformation(this).execute(new SingleInfo[]{ia});
    }

    //Save main photo
    public void SaveMainPhoto(View v) {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        // Set the desired type, Images
        galleryIntent.setType("image/*");
        // Launch the Intent
        startActivityForResult(galleryIntent, 100);
    }

    /**
     * Returns at once when the photo is approved. Otherwise it shows the approval notice, which
     * closes by itself after 5000 ms.
     */
    public void ShowError(View v) {

        if (AnalyticsApplication.getSettings().isPhotoApproved()) {
            return;
        }

        showAlertDialog("", getString(R.string.approvazione_in_corso), 5000);
    }

    //Show help
    public void ShowHelp(View v) {
        // The help text stays up for 35000 ms unless it is confirmed sooner, and each opening is
        // logged with the user's imei.
        showAlertDialog("Help", getResources().getString(R.string.message_instruction), 35000);

        Bundle bundle = new Bundle();
        bundle.putString("imei", AnalyticsApplication.getSettings().getImei());
        mFirebaseAnalytics.logEvent("tutorial_begin", bundle);
    }

    /**
     * Turns the new position into a city name and stores it, sends it, and redraws the views. Any
     * exception, including an empty address list, only logs a set_position error, so the stored
     * city is left unchanged.
     */
    @Override
    public void onUpdateLocation(Location location) {
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            // Asks for at most one address, so index 0 is the only result used.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            String city = addresses.get(0).getLocality();

            // When the address has no locality, the sub-administrative area is used instead.
            if (city == null || city.isEmpty()) {
                city = addresses.get(0).getSubAdminArea();
            }

            AnalyticsApplication.getSettings().setCity(city);

            refreshProfileViews();

            // Coordinates are sent as decimal strings, built by concatenating each double with an
            // empty string.
            new SetLocation(this).execute(
                    location.getLatitude() + "", location.getLongitude() + "", AnalyticsApplication.getSettings().getImei(), city);
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("error", true);
            mFirebaseAnalytics.logEvent("set_position", bundle);
        }
    }

    @Override
    public void onDesiredsexClick(int sex) {
        AnalyticsApplication.getSettings().setDesiredSex(sex);
        saveProfile();
    }

    @Override
    public void onWeightSelected(int weight) {
        // Weights of 0 or less are ignored, which matches how refreshProfileViews treats them as
        // unset.
        if (weight <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setWeight(weight);

        SingleInfo ia = new SingleInfo();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.property = "weight";
        ia.value = weight;
        new SetInformation(this).execute(new SingleInfo[]{ia});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one used by SaveMainPhoto, and only successful picks are
        // handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {

            Uri selectedImage = data.getData();

            try {
                // If the image cannot be read or downsized, the outer catch only prints the stack
                // trace, and no upload or message follows.
                byte[] photoBytes = Common.getDownsizedImageBytes(selectedImage,
                        this.getContentResolver());

                Upload photoUpdate = new Upload();
                photoUpdate.SetImei(AnalyticsApplication.getSettings().getImei());
                photoUpdate.SetImage(photoBytes);

            if (requestCode == 100) { // Gallery Photo

                try {
                    SetImage photoUploader = new SetImage(this);
                    // The picked image is shown right away, before the upload reply arrives in
                    // setUploadedImageContent.
                    photoUploader.execute(photoUpdate);
                    ((ImageView) findViewById(R.id.mainphotoimageview)).setImageURI(selectedImage);
                } catch (Exception e) {
                    // The upload could not start, so an error is logged under update_profile_image
                    // and a short toast appears.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("error", true);
                    mFirebaseAnalytics.logEvent("update_profile_image", bundle);
                    showToast("Error", Toast.LENGTH_SHORT);
                    }

            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Assigned once in the constructor and registered with the interstitial in onCreate.
     */
    private final Observer profileObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The profile layout is inflated and inserted at index 0 of the container inherited from
        // BaseActivity, so it sits before the container's other children.
        View contentView = inflater.inflate(R.layout.profiletabitem, null, false);
        // Adding content…
        flay.addView(contentView, 0);

        // The banner appears only for users who are not premium and have fewer than 100 credits.
        // For example, 99 credits shows it and 100 hides it.
        if (!AnalyticsApplication.getSettings().isPremium() && AnalyticsApplication.getSettings().getCredits() < 100) {
            Banner bannerAd = new Banner(AdmobID.BannerProfile, this, Common.BannerType.Anchored, 0);

            LinearLayout bannerContainer = (LinearLayout) this.findViewById(R.id.bannerlinearlayout);

            // The container's height is set only when the banner reports a positive height;
            // otherwise the layout's own height stays.
            if (bannerAd.GetHeight() > 0) {
                bannerContainer.getLayoutParams().height = bannerAd.GetHeight();
            }

            bannerContainer.addView(bannerAd.loadAd());
        }

        interstitialAd = new Interstitial(AdmobID.InterstitialProfile, this);
        // Loading reports nothing; only OpenConfiguration's show (or its "ko" when no ad is
        // ready) reaches onInterstitialUpdate.
        interstitialAd.addObserver(profileObserver);

        // Must exist before GetCity or a permission result arrives, since both use it without a
        // null check.
        locationHelper = new LocationManagement(this);

        // Passing null is enough because the view argument is never read. The approval notice
        // appears at launch when the photo is not approved.
        ShowError(null);

        loadInterstitial();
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
        // Only results for the location helper's request code are passed to it.
        if (requestCode == locationHelper.PERMISSION_ID) {
            locationHelper.LocationPermissionResult(grantResults);
        }
    }

    @Override
    protected void onResume() {
        navigationView.setCheckedItem(R.id.nav_profile);

        // Reloads my photo from the server on every resume. The refresh below shows the stored
        // values until that load replies.
        loadMyImage();

        // Runs on every resume, so values changed in other screens appear here when the user
        // returns.
        refreshProfileViews();
        super.onResume();
    }

    @Override
    public void onMysexClick(int mySex) {
        AnalyticsApplication.getSettings().setMySex(mySex);
        saveProfile();
    }

    /**
     * noGPS opens the GPS settings, noPermission asks for permission, and denied opens the
     * location settings. enabled goes straight to the granted path.
     */
    @Override
    public void onPermissionSetted(LocationManagement.State status) {
        if (status != LocationManagement.State.noGPS) {
            if (status == LocationManagement.State.noPermission) {
                locationHelper.requestPermissions();
            } else if (status == LocationManagement.State.denied) {
                locationHelper.showLocationSettings();
            } else if (status == LocationManagement.State.enabled) {
                // A one-element granted array takes the same path as a permission the user has
                // just granted.
                locationHelper.LocationPermissionResult(new int[]{PackageManager.PERMISSION_GRANTED});
            }
        } else {
            locationHelper.showGPSSettings();
        }
    }

    /**
     * Any reply starting with "ok" logs update_profile and refreshes the screen. Any other reply
     * is shown as a toast and logged as an error.
     */
    public void SetNewProfile(String res) {
        if (res.startsWith("ok")) {
            Bundle bundle = new Bundle();
            bundle.putString("imei", AnalyticsApplication.getSettings().getImei());
            bundle.putString("desired_sex", String.valueOf(AnalyticsApplication.getSettings().getDesiredSex()));
            mFirebaseAnalytics.logEvent("update_profile", bundle);

            // The photo counts as approved only for the exact reply "ok1", so "ok0" or a plain
            // "ok" clears the flag.
            AnalyticsApplication.getSettings().setPhotoApproved(res.equals("ok1"));
            refreshProfileViews();
        } else {
            showToast(res, Toast.LENGTH_SHORT);

            Bundle bundle = new Bundle();
            bundle.putBoolean("error", true);
            mFirebaseAnalytics.logEvent("update_profile", bundle);
        }
    }

    /**
     * -1 is the only value logged as an error; every other value, including 0, is logged as a
     * successful set_position.
     */
    public void SetPositionResult(Integer changed) {
        if (changed != -1) {
            mFirebaseAnalytics.logEvent("set_position", null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("error", true);
            mFirebaseAnalytics.logEvent("set_position", bundle);
        }
    }
}
