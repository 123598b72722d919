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

import ads.AdBanner;
import ads.InterstitialLoader;

import res.R;

import app.ui.AgeDialog;
import app.ui.ChildDialog;
import app.ui.DesiredSexDialog;
import app.ui.DrinkDialog;
import app.ui.HeightDialog;
import app.ui.IncomeDialog;
import app.ui.InstructionDialog;
import app.ui.MysexDialog;
import app.ui.RelationDialog;
import app.ui.SmokeDialog;
import app.ui.UsernameDialog;
import app.ui.WeightDialog;

import model.Interaction;
import model.PhotoUpdate;
import model.Profile;
import model.UserUpdate;

import tasks.PhotoUploader;
import tasks.ProfileLoader;
import tasks.ProfileSaver;
import tasks.SendInteraction;
import tasks.SendLocation;

import util.LocationHelper;
import util.Utils;

/**
 * Profile screen. Each edit dialog reports back through one of the listener methods below.
 * Username, age and both sexes are saved by resending the profile through saveProfile. The other
 * fields are each sent alone as a single-field Interaction.
 */
public class Response extends BaseActivity implements
        UsernameDialog.UsernameDialogListener,
        AgeDialog.AgeSelectedListener,
        MysexDialog.MysexSelectedListener,
        DesiredSexDialog.DesiredSexListener,
        InstructionDialog.InstructionSelectedListener,
        RelationDialog.RelationDialogListener,
        HeightDialog.HeightSelectedListener,
        WeightDialog.WeightDialogListener,
        IncomeDialog.IncomeSelectedListener,
        ChildDialog.ChildSelectedListener,
        SmokeDialog.SmokeDialogListener,
        DrinkDialog.DrinkSelectedListener,
        LocationHelper.LocationCallback {
    private LocationHelper locationHelper;
    private InterstitialLoader interstitialAd;

    /**
     * Shows a one-button dialog that closes itself after timeToShow milliseconds, or earlier if
     * the user confirms.
     */
    private void showAlertDialog(String title, String message, final int timeToShow) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .r(title)
                .h(message)
                .n("Confirm", new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();
                                 }
        });

        final AlertDialog mAlertDialog = builder.a();
        mAlertDialog.show();
        // The Handler is created on the calling thread, so the runnable that dismisses the dialog
        // also runs there.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
            }
        };

        // Dismissing early removes the pending runnable, so it does not stay queued for the rest
        // of the timeout.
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
     * Fills every profile field from the locally stored settings. Height and weight show the
     * "choose" text unless they are above 0, so 0 counts as not yet set.
     */
    private void refreshProfileViews() {
        ((TextView) findViewById(R.id.usernametextview)).setText(AnalyticsApplication.getSettings().getUsername());
        ((TextView) findViewById(R.id.resposemysextextview)).setText(AnalyticsApplication.getSettings().getAge().toString());
        ((TextView) findViewById(R.id.citytextview)).setText(AnalyticsApplication.getSettings().getCity());
        ((TextView) findViewById(R.id.agetextview)).setText(Utils.sexLabel (AnalyticsApplication.getSettings().getMySex(), this));
        ((TextView) findViewById(R.id.desiredsextextview)).setText(Utils.sexLabel (AnalyticsApplication.getSettings().getDesiredSex(), this));
        ((TextView) findViewById(R.id.childtextview)).setText(Utils.childLabel (AnalyticsApplication.getSettings().getChild(), this));
        ((TextView) findViewById(R.id.heighttextview)).setText(AnalyticsApplication.getSettings().getHeight() > 0 ? AnalyticsApplication.getSettings().getHeight().toString() : getString(R.string.choose));
        ((TextView) findViewById(R.id.weighttextview)).setText(AnalyticsApplication.getSettings().getWeight() > 0 ? AnalyticsApplication.getSettings().getWeight().toString() : getString(R.string.choose));
        ((TextView) findViewById(R.id.incometextview)).setText(Utils.levelLabel (AnalyticsApplication.getSettings().getIncome(), this));
        ((TextView) findViewById(R.id.smoketextview)).setText(Utils.levelLabel (AnalyticsApplication.getSettings().getSmoke(), this));
        ((TextView) findViewById(R.id.drinktextview)).setText(Utils.optionLabel (AnalyticsApplication.getSettings().getDrink(), this));
        ((TextView) findViewById(R.id.relationtextview)).setText(Utils.optionLabel (AnalyticsApplication.getSettings().getRelation(), this));
        ((TextView) findViewById(R.id.instructiontextview)).setText(Utils.optionLabel (AnalyticsApplication.getSettings().getInstruction(), this));

        // The "no photo" notice stays visible until the photo is marked approved.
        if (!AnalyticsApplication.getSettings().isPhotoApproved()) {
            findViewById(R.id.mainphotoNoPhotoTextVIew).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mainphotoNoPhotoTextVIew).setVisibility(View.GONE);
        }
    }

    private void openUserSettings() {
        Intent profileSettingsIntent = new Intent(this, UserSettingsActivity.class);
        startActivity(profileSettingsIntent);
        analytics.logEvent("settings_show", null);
    }

    /**
     * Called when the interstitial loader notifies its observers. Only an "ok" result is logged,
     * but the settings screen opens whatever the result was.
     */
    private void onInterstitialUpdate(Observable o, Object arg) {
        if (arg.equals("ok")) {
            analytics.logEvent("InterstitialProfile", null);
        }

        // Starts loading the next ad before leaving, so a later OpenConfiguration has one ready to
        // show.
        showInterstitial();
        openUserSettings();
    }

    private void fetchData() {
        ProfileLoader chatLoader = new ProfileLoader(this);
        chatLoader.execute(AnalyticsApplication.getSettings().getImei());
    }

    private void showInterstitial() {
        interstitialAd.loadAd();
    }

    /**
     * Sends only language, platform, id, both sexes, username and age. Fields set through
     * SendInteraction are not part of this request.
     */
    private void saveProfile() {
        Profile profile = new Profile();
        profile.setLanguage(Locale.getDefault().toLanguageTag());
        profile.setPlatform("A");
        profile.setImei(AnalyticsApplication.getSettings().getImei());
        profile.setDesiredSex(AnalyticsApplication.getSettings().getDesiredSex());
        profile.setMySex(AnalyticsApplication.getSettings().getMySex());
        profile.setUsername(AnalyticsApplication.getSettings().getUsername());
        profile.setAge(AnalyticsApplication.getSettings().getAge());
        ProfileSaver profileSaver = new ProfileSaver(this);
        profileSaver.execute(profile);
    }



    /**
     * profileObserver is final, so it has to be assigned here. The lambda defers to
     * onInterstitialUpdate.
     */
    public Response() {
        profileObserver = (o, arg) -> onInterstitialUpdate(o, arg);
    }

    @Override
    public void onInstructionSelected(int desired_istruction) {
        // A value of 0 or below means nothing was picked, so neither the stored value nor the
        // server is touched. The other numeric pickers use the same rule.
        if (desired_istruction <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setInstruction(desired_istruction);

        Interaction ia = new Interaction();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.field = "instruction";
        ia.value = desired_istruction;
        new SendInteraction(this).execute(new Interaction[]{ia});
    }

    /**
     * Only an exact "ok" refreshes the views. Any other reply is ignored here.
     */
    public void onProfileSaved(String res) {
        if (res.equals("ok")) {
            refreshProfileViews();
        }
    }


    @Override
    public void onAgeSelected(int age) {
        AnalyticsApplication.getSettings().setAge(age);
        saveProfile();
    }

    /**
     * A null item is ignored, and a null photo leaves the current image in place. If loading
     * throws, the bundled default picture is shown instead.
     */
    public void loadProfileImage(UserUpdate item) {
        if (item == null) {
            return;
        }

        ImageView imv = findViewById(R.id.mainphotoimageview);

        try {
            if (item.getPhoto() != null) {
                Glide.with(this).
                        load(item.getPhoto()).
                        into(imv);
            }
        } catch (Exception e) {
            imv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.profile_default_picture));
        }
    }

    /**
     * Any reply containing "ok" marks the photo approved. Otherwise the reply text itself is shown
     * to the user and the notice reappears.
     */
    public void onProfileImageUpdated(String res) {
        if (res.contains("ok")) {
            AnalyticsApplication.getSettings().setPhotoApproved(true);

            findViewById(R.id.mainphotoNoPhotoTextVIew).setVisibility(View.GONE);

            Bundle bundle = new Bundle();
            bundle.putString("imei", AnalyticsApplication.getSettings().getImei());
            bundle.putString("desired_sex", AnalyticsApplication.getSettings().getDesiredSex().toString());
            analytics.logEvent("update_profile_image", bundle);
        } else {
            findViewById(R.id.mainphotoNoPhotoTextVIew).setVisibility(View.VISIBLE);

            AnalyticsApplication.getSettings().setPhotoApproved(false);
            // Duration 0 is Toast.LENGTH_SHORT.
            showToast(res, 0);
        }
    }

    public void GetCity (View v) {
        locationHelper.requestLocation();
    }


    @Override
    public void onSmokeSelected(int value) {
        if (value <= 0) {
            return;
        }
        AnalyticsApplication.getSettings().setSmoke(value);

        Interaction ia = new Interaction();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.field = "smoke";
        ia.value = value;
        new SendInteraction(this).execute(new Interaction[]{ia});
    }

    @Override
    public void onDrinkSelected(int value) {
        if (value <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setDrink(value);

        Interaction ia = new Interaction();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.field = "drink";
        ia.value = value;
        new SendInteraction(this).execute(new Interaction[]{ia});
    }

    @Override
    public void onChildSelected(int value) {

        if (value <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setChild(value);

        Interaction ia = new Interaction();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.field = "child";
        ia.value = value;
        new SendInteraction(this).execute(new Interaction[]{ia});
    }


    @Override
    public void onHeightSelected(int value) {
        if (value <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setHeight(value);

        Interaction ia = new Interaction();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.field = "height";
        ia.value = value;
        new SendInteraction(this).execute(new Interaction[]{ia});
    }

    @Override
    public void onUsernameSelected(String text) {
        // Names shorter than 3 characters are dropped without saving.
        if (text.length() < 3) {
            return;
        }

        AnalyticsApplication.getSettings().setUsername(text);
        saveProfile();
    }

    @Override
    public void onIncomeSelected(int income) {
        if (income <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setIncome(income);

        Interaction ia = new Interaction();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.field = "income";
        ia.value = income;
        new SendInteraction(this).execute(new Interaction[]{ia});
    }

    public void OpenAge(View v) {
        AgeDialog askDialog = new AgeDialog();
        askDialog.show(getFragmentManager(), "DialogAge");
    }

    public void OpenChild (View v) {
        ChildDialog askDialog = new ChildDialog();
        askDialog.show(getFragmentManager(), "DialogChild");
    }

    /**
     * Settings are not opened here directly. They open from onInterstitialUpdate once the
     * interstitial loader notifies its observer.
     */
    public void OpenConfiguration (View v) {

        interstitialAd.show();
    }

    public void OpenDesiredsex (View v) {
        DesiredSexDialog askDialog = new DesiredSexDialog();
        askDialog.show(getFragmentManager(), "DialogDesiredsex");
    }

    public void OpenDrink (View v) {
        DrinkDialog askDialog = new DrinkDialog();
        askDialog.show(getFragmentManager(), "DialogDrink");
    }

    public void OpenHeight (View v) {
        HeightDialog askDialog = new HeightDialog();
        askDialog.show(getFragmentManager(), "DialogHeight");
    }

    public void OpenIncome (View v) {
        IncomeDialog askDialog = new IncomeDialog();
        askDialog.show(getFragmentManager(), "DialogIncome");
    }

    //Open ask istruction favorite dialog
    public void OpenInstruction (View v) {
        InstructionDialog askDialog = new InstructionDialog();
        askDialog.show(getFragmentManager(), "DialogInstruction");
    }

    public void OpenMysex (View v) {
        MysexDialog askDialog = new MysexDialog();
        askDialog.show(getFragmentManager(), "DialogMysex");
    }

    //Open ask relation favorite dialog
    public void OpenRelation (View v) {
        RelationDialog askDialog = new RelationDialog();
        askDialog.show(getFragmentManager(), "DialogRelation");
    }

    public void OpenSmoke (View v) {
        SmokeDialog askDialog = new SmokeDialog();
        askDialog.show(getFragmentManager(), "DialogSmoke");
    }

    //Open ask username dialog
    public void OpenUsername (View v) {
        UsernameDialog askDialog = new UsernameDialog();
        askDialog.show(getFragmentManager(), "DialogUsername");
    }

    public void OpenWeight (View v) {
        WeightDialog askDialog = new WeightDialog();
        askDialog.show(getFragmentManager(), "DialogWeight");
    }

    //Save favorite relation
    @Override
    public void onRelationSelected(int desired_relation) {
        if (desired_relation <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setRelation(desired_relation);

        Interaction ia = new Interaction();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.field = "relation";
        ia.value = desired_relation;
        new SendInteraction(this).execute(new Interaction[]{ia});
    }

    //Save main photo
    public void SaveMainPhoto(View v) {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        // Set the desired type, Images
        galleryIntent.setType("image/jpg");
        // Launch the Intent
        startActivityForResult(galleryIntent, 100);
    }

    /**
     * Used as a click handler and also called from onCreate with a null view, which is never read.
     * The dialog is shown only while the photo is unapproved and closes after 5 seconds.
     */
    public void ShowError(View v) {

        if (AnalyticsApplication.getSettings().isPhotoApproved()) {
            return;
        }

        showAlertDialog("", getString(R.string.approvazione_in_corso), 5000);
    }

    //Show help
    public void ShowHelp(View v) {
        // The help text stays up for up to 35 seconds.
        showAlertDialog("Help", getResources().getString(R.string.message_instruction), 35000);

        Bundle bundle = new Bundle();
        bundle.putString("imei", AnalyticsApplication.getSettings().getImei());
        analytics.logEvent("tutorial_begin", bundle);
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            // Only the first match is used. An empty result throws on get(0) and ends in the
            // catch, which logs a set_position error.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            String adminArea = addresses.get(0).getLocality();

            // Falls back to the sub-admin area when the address has no locality.
            if (adminArea == null || adminArea.isEmpty()) {
                adminArea = addresses.get(0).getSubAdminArea();
            }

            // The city is stored before refreshing so the city view shows the new value.
            AnalyticsApplication.getSettings().setCity(adminArea);

            refreshProfileViews();

            // Coordinates are sent as decimal strings together with the id and the resolved area
            // name.
            new SendLocation(this).execute(
                    location.getLatitude() + "", location.getLongitude() + "", AnalyticsApplication.getSettings().getImei(), adminArea);
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("error", true);
            analytics.logEvent("set_position", bundle);
        }
    }

    @Override
    public void onDesiredSexSelected(int sex) {
        AnalyticsApplication.getSettings().setDesiredSex(sex);
        saveProfile();
    }

    @Override
    public void onWeightSelected(int weight) {
        if (weight <= 0) {
            return;
        }

        AnalyticsApplication.getSettings().setWeight(weight);

        Interaction ia = new Interaction();
        ia.imei = AnalyticsApplication.getSettings().getImei();
        ia.field = "weight";
        ia.value = weight;
        new SendInteraction(this).execute(new Interaction[]{ia});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one SaveMainPhoto uses for the gallery pick.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {

            Uri selectedImage = data.getData();

            try {
                // If reading the picked image fails, the outer catch only prints the trace, and
                // nothing is uploaded or shown.
                byte[] photoReader = Utils.readBytes(selectedImage,
                        this.getContentResolver());

                PhotoUpdate photoUpdate = new PhotoUpdate();
                photoUpdate.setImei(AnalyticsApplication.getSettings().getImei());
                photoUpdate.setPhoto(photoReader);

            if (requestCode == 100) { // Gallery Photo

                try {
                    PhotoUploader photoUploader = new PhotoUploader(this);
                    // The picked image is shown right away, before the upload reply arrives in
                    // onProfileImageUpdated.
                    photoUploader.execute(photoUpdate);
                    ((ImageView) findViewById(R.id.mainphotoimageview)).setImageURI(selectedImage);
                } catch (Exception e) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("error", true);
                    analytics.logEvent("update_profile_image", bundle);
                    showToast("Error", 0);
                    }

            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final Observer profileObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.profiletabitem, null, false);
        // Adding content…
        contentLayout.addView(contentView, 0);

        // The banner is shown only to non-premium users with fewer than 100 credits.
        if (!AnalyticsApplication.getSettings().isPremium() && AnalyticsApplication.getSettings().getCredits() < 100) {
            AdBanner bannerAd = new AdBanner("YOUR_BANNER_AD_UNIT_ID", this, Utils.BannerType.Anchored, 0);

            LinearLayout bannerContainer = (LinearLayout) this.findViewById(R.id.bannerlinearlayout);

            // The container keeps its layout height unless the ad reports a positive one.
            if (bannerAd.getAdHeight() > 0) {
                bannerContainer.getLayoutParams().height = bannerAd.getAdHeight();
            }

            bannerContainer.addView(bannerAd.loadAd());
        }

        interstitialAd = new InterstitialLoader("YOUR_INTERSTITIAL_AD_UNIT_ID", this);
        // Registered before the first load below, so that load's result also reaches
        // onInterstitialUpdate.
        interstitialAd.addObserver(profileObserver);

        locationHelper = new LocationHelper(this);

        // Shows the pending-approval dialog on entry when the photo is not yet approved.
        ShowError(null);

        showInterstitial();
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
        // Only results for request code 44 are passed to the location helper.
        if (requestCode == 44) {
            locationHelper.onPermissionResult(grantResults);
        }
    }

    @Override
    protected void onResume() {
        navigationView.setCheckedItem(R.id.nav_area_personale);

        // Reloads the profile from the server on every resume. The refresh below shows the stored
        // values until that load replies.
        fetchData();

        refreshProfileViews();
        super.onResume();
    }

    @Override
    public void onMysexSelected(int desired_mysex) {
        AnalyticsApplication.getSettings().setMySex(desired_mysex);
        saveProfile();
    }

    @Override
    public void onLocationStatus(LocationHelper.GpsStatus status) {
        // GPS being enabled is handled as if permission had just been granted, which lets the
        // location request go ahead.
        if (status != LocationHelper.GpsStatus.noGPS) {
            if (status == LocationHelper.GpsStatus.noPermission) {
                locationHelper.handleNoPermission();
            } else if (status == LocationHelper.GpsStatus.denied) {
                locationHelper.handleDenied();
            } else if (status == LocationHelper.GpsStatus.enabled) {
                locationHelper.onPermissionResult(new int[]{PackageManager.PERMISSION_GRANTED});
            }
        } else {
            locationHelper.handleNoGps();
        }
    }

    public void onProfileUpdated(String res) {
        // Any reply starting with "ok" is a success. Only "ok1" marks the photo approved, and
        // every other success clears approval.
        if (res.startsWith("ok")) {
            Bundle bundle = new Bundle();
            bundle.putString("imei", AnalyticsApplication.getSettings().getImei());
            bundle.putString("desired_sex", AnalyticsApplication.getSettings().getDesiredSex().toString());
            analytics.logEvent("update_profile", bundle);

            AnalyticsApplication.getSettings().setPhotoApproved(res.equals("ok1"));
            refreshProfileViews();
        } else {
            showToast(res, 0);

            Bundle bundle = new Bundle();
            bundle.putBoolean("error", true);
            analytics.logEvent("update_profile", bundle);
        }
    }

    public void onLocationSaved(Integer changed) {
        // -1 is the only value treated as a failed save.
        if (changed != -1) {
            analytics.logEvent("set_position", null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("error", true);
            analytics.logEvent("set_position", bundle);
        }
    }
}
