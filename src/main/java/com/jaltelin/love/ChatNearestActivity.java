/*
 * Shows one nearby user at a time as a swipeable card and sends the viewer's like, dislike,
 * superlike or report for that user through background service tasks. onResume asks the location
 * helper for its status, onPermissionSetted loads a user when none is current, GetNearest hands
 * the result to showUser, and each vote hides the buttons until the next user is loaded.
 * otherImei, otherUserName and otherPicture describe the card on screen and are read by every
 * action, while swipeEnabled moves together with the action buttons' visibility. One interstitial
 * is shown every adInterval users; the other is shown for a superlike, and its close sends it.
 * Location updates are turned into a city and uploaded.
 */
package com.jaltelin.love;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import com.jaltelin.love.fragment.DialogIsMatch;
import com.jaltelin.love.fragment.FragmentReportUser;

import com.jaltelin.love.ads.Banner;
import com.jaltelin.love.ads.Interstitial;

import com.jaltelin.love.model.UserLooked;

import com.jaltelin.love.services.GetNearest;
import com.jaltelin.love.services.SetLocation;
import com.jaltelin.love.services.SetReportUser;
import com.jaltelin.love.services.SetSuperLike;
import com.jaltelin.love.services.SetVote;

import com.jaltelin.love.utils.AdmobID;
import com.jaltelin.love.utils.Common;
import com.jaltelin.love.utils.LocationManagement;
import com.jaltelin.love.utils.VipManager;

import util.SwipeDetector;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class ChatNearestActivity extends BaseActivity implements FragmentReportUser.ReportedUserListener, SwipeDetector.SwipeListener, LocationManagement.LocationManagementListner {

    /**
     * The viewer's id, taken from the launching intent and sent with every vote, superlike and
     * report.
     */
    private String myImei;
    /**
     * Id of the user on the card. showUser sets it, and an empty-result showUser clears it to ""
     * so that onPermissionSetted knows to load one.
     */
    private String otherImei;
    private String otherUserName;
    private Integer desiredSex;
    /**
     * Kept only so that a match dialog can show the matched user's picture.
     */
    private Bitmap otherPicture;
    private Interstitial nearAd;
    private Interstitial symAd;
    /**
     * Number of users shown so far. Together with adInterval it sets when the interstitial is
     * preloaded and shown, and since adInterval is a modulus in showUser it must not be zero.
     */
    private int shownCount;
    private int adInterval;
    private SwipeDetector swipeDetector;
    /**
     * True only while the action buttons are visible; the touch listener ignores the card while it
     * is false.
     */
    private boolean swipeEnabled;

    RelativeLayout cardLayout;
    float cardStartX;
    float cardStartY;
    ImageView likeIndicator;
    ImageView dislikeIndicator;
    /**
     * Held in fields so that the same Observer instances stay registered with both interstitials
     * for the activity's life.
     */
    private final Observer nearObserver = (observable, o) -> onNearAdClosed(observable, o);
    private final Observer symObserver = (observable, o) -> onSymAdClosed(observable, o);

    private LocationManagement locationHelper;
    /**
     * Consecutive empty results from GetNearest. It is reset when a user arrives and in onResume.
     */
    int retryCount = 0;
    /**
     * Always 0 or ±10 degrees: onSwipeMove sets it and resetCard clears it.
     */
    float cardRotation = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent i = getIntent();
        myImei = i.getStringExtra("Phonesex.MESSAGE");
        // -1 is only a placeholder, because onResume replaces it with the application's setting
        // before any user is loaded.
        desiredSex = i.getIntExtra("SESSO", -1);
        LayoutInflater inflater = (LayoutInflater) getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        View target = inflater.inflate(R.layout.content_user_card_stack, null, false);
        // The card stack goes in as the first child of the base activity's container.
        flay.addView(target,0);

        shownCount = 0;
        adInterval = AnalyticsApplication.getInstance().getAdInterval();
        // The banner is added only for users who are not ad free and have a score under 100. Its
        // height, when positive, also sizes the container.
        if (!AnalyticsApplication.getInstance().isAdFree() && AnalyticsApplication.getInstance().getUserScore() < 100) {
            final Banner ab = new Banner("YOUR_NEAREST_BANNER_AD_UNIT_ID", this, Common.BannerType.Anchored, 0);
            RelativeLayout ll = findViewById(R.id.adView);
            if (ab.GetHeight() > 0) ll.getLayoutParams().height = ab.GetHeight();
            ll.addView(ab.loadAd());
        }

        // Each interstitial reports its close to its observer. The near ad is loaded later by
        // showUser, and the sym ad is loaded here and again after every close.
        nearAd = new Interstitial(AdmobID.InterstitialNear, this);
        nearAd.addObserver(nearObserver);
        symAd = new Interstitial(AdmobID.InterstitialSymp, this);
        symAd.addObserver(symObserver);

        likeIndicator = findViewById(R.id.like_indicator);
        dislikeIndicator = findViewById(R.id.dislike_indicator);

        cardLayout = findViewById(R.id.cardLayout);
        // These are the home position: drag offsets are added to it, and resetCard returns the
        // card to it. They are read once the first layout has placed the card.
        cardLayout.post(() -> {
            cardStartX = cardLayout.getX();
            cardStartY = cardLayout.getY();
        });

        swipeDetector = new SwipeDetector(this, this);
        cardLayout.setOnTouchListener(cardTouchListener);
        // hideActionButtons just below turns swipes off again, so nothing responds until showUser
        // has a user.
        swipeEnabled = true;

        locationHelper = new LocationManagement(this);

        hideActionButtons();

        // This first load arms the interstitial whose close callback sends the superlike.
        loadSymAd();
    }

    private void showActionButtons() {
        // onSwipeDirection and openDetails check the like button's visibility, so that check and
        // this flag stay in step.
        swipeEnabled = true;
        ((ImageButton)findViewById(R.id.like)).setVisibility(View.VISIBLE);
        ((ImageButton)findViewById(R.id.thumbdown)).setVisibility(View.VISIBLE);
        ((ImageButton)findViewById(R.id.bookSup)).setVisibility(View.VISIBLE);
        ((ImageButton)findViewById(R.id.options)).setVisibility(View.VISIBLE);
    }

    private void hideActionButtons() {
        swipeEnabled = false;
        ((ImageButton)findViewById(R.id.like)).setVisibility(View.INVISIBLE);
        ((ImageButton)findViewById(R.id.thumbdown)).setVisibility(View.INVISIBLE);
        ((ImageButton)findViewById(R.id.bookSup)).setVisibility(View.INVISIBLE);
        ((ImageButton)findViewById(R.id.options)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        navigationView.setCheckedItem(R.id.nav_near);

        // desiredSex is re-read on every resume, so a change made elsewhere applies to the next
        // load. The location status comes back through onPermissionSetted, which may then load a
        // user.
        desiredSex = AnalyticsApplication.getInstance().getDesiredSex();
        retryCount = 0;
        locationHelper.getPermissionStatus();

        super.onResume();
    }

    private void loadSymAd() {
        symAd.loadAd();
    }

    private void onSymAdClosed(Observable observable, Object result) {
        // result must be non-null. Only "ok" is logged, but any close reloads the ad and sends the
        // superlike for the current otherImei.
        if (result.equals("ok")) {
            Bundle params = new Bundle();
            params.putString("on_activity", "nearest_show");
            mFirebaseAnalytics.logEvent("InterstitialSymp", params);
        }
        loadSymAd();
        sendSuperLike();
    }

    /**
     * Only logs the close. The next load is started from showUser just before the ad is due.
     */
    private void onNearAdClosed(Observable observable, Object result) {
        if (result.equals("ok")) {
            Bundle params = new Bundle();
            params.putBoolean("ad_cycling", true);
            mFirebaseAnalytics.logEvent("InterstitialNear", params);
        }
    }

    private void loadNearAd() {
        nearAd.loadAd();
    }

    private void sendSuperLike() {
        // Sends the superlike for whatever otherImei is current when the sym interstitial closes.
        new SetSuperLike(this).execute(otherImei, myImei);
    }

    private void loadNextUser() {
        // The placeholder and the empty name show while GetNearest runs. The request carries the
        // desired sex, the viewer's id and the device language tag.
        ImageView pic = findViewById(R.id.nearest_userPicture);
        pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this).load(R.drawable.ic_ping).into(pic);
        TextView p = findViewById(R.id.nearest_userNameAge);
        p.setText("");

        new GetNearest(this).execute(desiredSex.toString(), myImei, Locale.getDefault().toLanguageTag());
    }

    private void showUserPicture(Bitmap imageBitmap, ImageView.ScaleType scaleType) {
        ImageView pic = findViewById(R.id.nearest_userPicture);
        // Returns early if the activity is finishing or the view is missing, so a late result does
        // not load into a closing screen.
        if (isFinishing() || pic == null) return;
        pic.setScaleType(scaleType);

        Glide.with(this).asBitmap().load(imageBitmap)
                .apply(new RequestOptions().override(Target.SIZE_ORIGINAL))
                .into(new BitmapImageViewTarget(pic) {
                    @Override
                    public void onResourceReady(Bitmap p, Transition<? super Bitmap> transition) {
                        // Glide loads at original size, and the bitmap is then wrapped to round
                        // its corners with the corner_radius dimension.
                        RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(getResources(), p);
                        rbd.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.corner_radius));
                        pic.setImageDrawable(rbd);
                    }
                });
    }

    public void showUser(UserLooked newUser) {
        if (newUser != null) {
            try {
                // A null picture leaves the placeholder from loadNextUser in place. If reading the
                // picture throws, the empty picture is shown instead.
                otherPicture = newUser.GetFoto();
                if (newUser.GetFoto() != null) {
                    showUserPicture(newUser.GetFoto(), ImageView.ScaleType.CENTER_CROP);
                }
            } catch (Exception e) {
                showUserPicture(
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty_picture),
                        ImageView.ScaleType.CENTER_CROP);
            }
            otherImei = newUser.GetImei();
            otherUserName = newUser.GetUsername();
            retryCount = 0;
            TextView p = findViewById(R.id.nearest_userNameAge);
            p.setText( newUser.GetUsername() + ", " + newUser.GetAge());
            showActionButtons();
            // Preload the interstitial shortly before it is due.
            if ((shownCount + 2) % adInterval == 0) {
                loadNearAd();
            }
            // Show it every adInterval users.
            if (++shownCount % adInterval == 0) {
                nearAd.showInterstitial();
            }
        } else {
            TextView p = findViewById(R.id.nearest_userNameAge);
            p.setText("No user found");
            ImageView pic = findViewById(R.id.nearest_userPicture);
            pic.setImageBitmap(null);
            hideActionButtons();
            // An empty otherImei marks "no current user", which onPermissionSetted checks
            // before loading.
            otherImei = "";
            // retryCount counts up to 1 through 5, each time reloading. The sixth empty result in
            // a row stops and shows the toast instead.
            if (++retryCount < 6) {
                loadNextUser();
            } else {
                Toast.makeText(this, "No connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hiding the buttons first also disables swipes, so no second vote can be sent for the same
     * user before the result arrives.
     */
    public void DisLike(View view) {
        hideActionButtons();
        new SetVote(this).execute(otherImei, myImei, "False");
    }

    /**
     * Same as DisLike, but the vote is sent as "True".
     */
    public void Like(View view) {
        hideActionButtons();
        new SetVote(this).execute(otherImei, myImei, "True");
    }

    /**
     * A null interaction skips logging, -1 is logged as an error, and 100 also opens the match
     * dialog with the stored picture, name and id. Exceptions in logging or in the dialog are
     * swallowed. loadNextUser runs in every case, so the buttons come back only when the next user
     * arrives.
     */
    public void onLikeResult(Integer interaction, String vote) {
        if (interaction != null) {
            // Any vote other than "True" is logged as a dislike.
            String likeType = "True".equals(vote) ? "like" : "dislike";
        try {
            if (interaction != -1) {
                Bundle params = new Bundle();
                params.putString("imei", myImei);
                params.putString("desired_sex", desiredSex.toString());
                params.putString("on_activity", "nearest_show");
                mFirebaseAnalytics.logEvent(likeType, params);
                if (interaction == 100) {
                    DialogIsMatch dialog = new DialogIsMatch();
                    Bundle args = new Bundle();
                    args.putParcelable("userpic", otherPicture);
                    args.putString("username", otherUserName);
                    args.putString("userimei", otherImei);
                    dialog.setArguments(args);
                    dialog.show(getFragmentManager(), "DialogIsMatch");
                }
            } else {
                Bundle params = new Bundle();
                params.putBoolean("error", true);
                mFirebaseAnalytics.logEvent(likeType, params);
            }
        } catch (Exception e) {
        }
        }
        loadNextUser();
    }

    /**
     * Buttons are hidden while the limit is checked. One branch shows the interstitial, whose
     * close sends the superlike; the other shows the limit toast and restores the buttons.
     */
    public void SuperLike(View view) {
        hideActionButtons();
        boolean limitReached = VipManager.GetLimitDay();
                if (!limitReached) {
                    symAd.showInterstitial();
                } else {
                    Toast.makeText(ChatNearestActivity.this, "Superlike: " + getString(R.string.all_limit), Toast.LENGTH_LONG).show();
                    Bundle params = new Bundle();
                    params.putBoolean("limit", true);
                    mFirebaseAnalytics.logEvent("superlike", params);
                    showActionButtons();
                }
    }

    /**
     * "ok" opens the chat with the superliked user. Any other string is logged and shown as a
     * toast, and a null result lands in the catch as "Error". The card moves to the next user in
     * every case, even after the chat is opened.
     */
    public void onSuperlikeResult(String result) {
        try {
            if (result.equals("ok")) {
                Intent intent2 = new Intent(ChatNearestActivity.this, PhoneSexActivity.class);
                intent2.putExtra("USERIMEI", otherImei);
                intent2.putExtra("Phonesex.MESSAGE", myImei);
                intent2.putExtra("UTENTE", otherUserName);
                startActivity(intent2);
                mFirebaseAnalytics.logEvent("chat_show", null);
            } else {
                Bundle params = new Bundle();
                params.putBoolean("error", true);
                mFirebaseAnalytics.logEvent("superlike", params);
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        }
        loadNextUser();
    }

    public void onDialogDismissed() {}

    /**
     * Any item other than the report item dislikes the current user, which also moves on to the next
     * card.
     */
    public void MenuReport(View view) {
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.options));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_report, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The report dialog's choice comes back through onReportedUserResults, the
                // ReportedUserListener callback this activity implements.
                if(item.getItemId() == R.id.action_edit_name) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentReportUser reportDialog = new FragmentReportUser();
                    reportDialog.show(fm, "fragment_edit_name");
                } else {
                    DisLike(view);
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * -1 only shows a toast and keeps the same user on the card. Any other value dislikes the
     * user, which hides the buttons and sends the vote, and then logs the report.
     */
    public void onReportResult(int result) {
        if (result == -1) {
            Toast.makeText(this, "Already Signaled", Toast.LENGTH_SHORT).show();
        } else {
            DisLike(null);
            Bundle params = new Bundle();
            params.putString("imei", myImei);
            params.putString("desired_sex", desiredSex.toString());
            mFirebaseAnalytics.logEvent("report_user", params);
        }
    }

    @Override
    public void onReportedUserResults(String reaction) {
        try {
            // The report is filed against the current otherImei, together with the reason string
            // chosen in the dialog.
            new SetReportUser(this).execute(otherImei, myImei, reaction);
        } catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public void OpenGPS(View view) {
        locationHelper.openGPSSettings();
    }

    public void OpenLocation(View view) {
        locationHelper.openLocationSettings();
    }

    @Override
    public void onPermissionSetted(LocationManagement.State status) {
        // noGPS and denied each hide the card and show their own message panel. noPermission asks
        // again, and its answer arrives through onRequestPermissionsResult.
        if (status == LocationManagement.State.noGPS) {
            findViewById(R.id.nearest_userPicture).setVisibility(View.INVISIBLE);
            findViewById(R.id.nearest_userNameAge).setVisibility(View.INVISIBLE);
            findViewById(R.id.locationMessage).setVisibility(View.GONE);
            findViewById(R.id.noGPS).setVisibility(View.VISIBLE);
        } else if (status == LocationManagement.State.noPermission) {
            locationHelper.requestPermissions();
        } else if (status == LocationManagement.State.denied) {
            findViewById(R.id.nearest_userPicture).setVisibility(View.INVISIBLE);
            findViewById(R.id.nearest_userNameAge).setVisibility(View.INVISIBLE);
            findViewById(R.id.locationMessage).setVisibility(View.VISIBLE);
            findViewById(R.id.noGPS).setVisibility(View.GONE);
        } else {
            findViewById(R.id.nearest_userPicture).setVisibility(View.VISIBLE);
            findViewById(R.id.nearest_userNameAge).setVisibility(View.VISIBLE);
            findViewById(R.id.locationMessage).setVisibility(View.GONE);
            findViewById(R.id.noGPS).setVisibility(View.GONE);
            // Passes the helper the same granted result that onRequestPermissionsResult would
            // forward for a real grant.
            locationHelper.LocationPermissionResult(new int[] {PackageManager.PERMISSION_GRANTED});
            // A user is loaded only when none is current, so resuming keeps the card already
            // shown.
            if (otherImei == null || otherImei.equals("")) loadNextUser();
        }
    }

    @Override
    public void onUpdateLocation(Location location) {
        try {
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            // Asks for at most one address. An empty list makes get(0) throw, and that lands in
            // the catch, so nothing is uploaded.
            List<Address> addresses = gcd.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            String city = addresses.get(0).getLocality();
            // Falls back to the sub-admin area when the locality is null or empty.
            if (city == null || city.isEmpty()) city = addresses.get(0).getSubAdminArea();
            AnalyticsApplication.getInstance().setCity(city);
            (new SetLocation(this)).execute("" + location.getLatitude(),
                                             "" + location.getLongitude(),
                                             AnalyticsApplication.getInstance().getImei(),
                                             city);
        } catch (Exception e) {
            Bundle params = new Bundle();
            params.putBoolean("error", true);
            mFirebaseAnalytics.logEvent("set_position", params);
        }
    }

    public void onPositionResult(Integer result) {
        // -1 is logged as an error, and any other value is logged with the viewer's id and desired
        // sex.
        if (result != -1) {
            Bundle params = new Bundle();
            params.putString("imei", myImei);
            params.putString("desired_sex", desiredSex.toString());
            mFirebaseAnalytics.logEvent("set_position", params);
        } else {
            Bundle params = new Bundle();
            params.putBoolean("error", true);
            mFirebaseAnalytics.logEvent("set_position", params);
        }
    }

    View.OnTouchListener cardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning false while swipes are off leaves the touch unconsumed. Otherwise the
            // event counts as consumed exactly when the detector returns false.
            if (!swipeEnabled) return false;
            return !swipeDetector.onTouchEvent(event);
        }
    };

    @Override
    public void onSwipeDirection(int direction) {
        View b = findViewById(R.id.like);
        // Direction 3 dislikes and 4 likes; other directions are ignored. The visibility check
        // stops a second vote between sending a vote and the next user arriving.
        switch (direction) {
            case 3:
                if (b.getVisibility() == View.VISIBLE) DisLike(null);
                break;
            case 4:
                if (b.getVisibility() == View.VISIBLE) Like(null);
                break;
        }
    }

    @Override
    public void onSwipeMove(float distanceX, float distanceY) {
        // A distance of zero counts as a move toward dislike. The tilt is a fixed 10 degrees
        // whatever the distance.
        if (distanceX > 0){
            likeIndicator.setAlpha(1f);
            dislikeIndicator.setAlpha(0);
            cardRotation  = 10f;
        } else {
            likeIndicator.setAlpha(0);
            dislikeIndicator.setAlpha(1f);
            cardRotation = -10f;
        }
        // Only X follows the finger: with distanceX 120 the card sits 120 pixels right of its home
        // and the like indicator is fully shown.
        cardLayout.setX(cardStartX+distanceX);
        cardLayout.setRotation(cardRotation);
    }

    @Override
    public void resetCard() {
        cardLayout.setX(cardStartX);
        cardRotation = 0;
        cardLayout.setRotation(0);
        // Y is restored as well, although onSwipeMove never changes it.
        cardLayout.setY(cardStartY);
        likeIndicator.setAlpha(0);
        dislikeIndicator.setAlpha(0);
    }

    @Override
    public void openDetails() {
        // Details open only while a user is on the card. They open for otherImei in "RANK" mode
        // with a slide-up transition.
        if (((ImageButton)findViewById(R.id.like)).getVisibility() == View.VISIBLE ){
            Bundle params = new Bundle();
            params.putString("on_activity", "nearest_show");
            params.putString("imei", myImei);
            params.putInt("desired_sex", AnalyticsApplication.getInstance().getDesiredSex());
            mFirebaseAnalytics.logEvent("details_show", params);
            final Intent i2 = new Intent(ChatNearestActivity.this, UserDetailActivity.class);
            i2.putExtra("USERIMEI", otherImei);
            i2.putExtra("MODE", "RANK");
            i2.putExtra("Phonesex.MESSAGE", myImei);
            startActivity(i2);
            overridePendingTransition(R.anim.slide_up_fast, R.anim.hold);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location helper's request code is forwarded to it.
        if (requestCode == locationHelper.PERMISSION_ID) locationHelper.LocationPermissionResult(grantResults);
    }
}
