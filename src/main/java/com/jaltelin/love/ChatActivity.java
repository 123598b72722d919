/*
 * Shows one profile card at a time and records the viewer's like, dislike, super-like or report
 * for it. loadNextUser asks GetRandomUser for a profile, and onUserLoaded fills the card and shows
 * the action buttons. Like, DisLike and SuperLike hide the buttons and turn off swiping. The
 * matching result callback, onLikeResult or onSuperlikeResult, then loads the next user, which
 * shows the buttons again. A drag on the card goes through SwipeDetector: onSwipeMove tilts the
 * card and fades in an indicator, onSwipeDirection turns a finished swipe into a vote, and
 * resetCard puts the card back. One interstitial is shown every adInterval loaded users, and a
 * second one must close before a super-like is sent.
 */
package com.jaltelin.love;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.Observable;
import java.util.Observer;

import com.jaltelin.love.ads.Banner;
import com.jaltelin.love.ads.Interstitial;

import com.jaltelin.love.fragment.DialogIsMatch;
import com.jaltelin.love.fragment.FragmentReportUser;

import com.jaltelin.love.model.UserLooked;

import com.jaltelin.love.services.GetConfiguration;
import com.jaltelin.love.services.GetRandomUser;
import com.jaltelin.love.services.SetReportUser;
import com.jaltelin.love.services.SetSuperLike;
import com.jaltelin.love.services.SetVote;

import com.jaltelin.love.utils.AdmobID;
import com.jaltelin.love.utils.Common;
import com.jaltelin.love.utils.VipManager;

import util.SwipeDetector;

public class ChatActivity extends BaseActivity implements FragmentReportUser.ReportedUserListener, SwipeDetector.SwipeListener {
    private String imei;
    private String userImei;
    private String username;
    private Integer desiredSex;
    /**
     * Counts consecutive null results in onUserLoaded. A loaded user and onResume set it back to
     * 0.
     */
    int failCount = 0;
    /**
     * cardStartX and cardStartY are the card's resting position, captured after the first layout.
     * onSwipeMove offsets from cardStartX, and resetCard returns to both.
     */
    float cardStartX;
    float cardStartY;
    float cardRotation = 0.0f;
    ImageView likeImage;
    ImageView dislikeImage;
    RelativeLayout cardLayout;
    /**
     * Counts users loaded since onCreate, not gestures. onUserLoaded compares it with adInterval
     * to decide when to preload and show the find interstitial.
     */
    private int swipeCount;
    private int adInterval;
    private Bitmap userPic;
    private SwipeDetector gestureHelper;
    /**
     * Read by cardTouchListener. Only showActionButtons and hideActionButtons change it after
     * onCreate, so swiping is on exactly while the buttons are visible.
     */
    private boolean swipeEnabled;
    /**
     * The observers are kept in fields so the same instance is the one registered on each
     * Interstitial in onCreate. Each lambda only forwards to its handler.
     */
    private final Observer findAdObserver = (observable, arg) -> onFindAdClosed(observable, arg);
    private Interstitial findAd;
    private final Observer superLikeAdObserver = (observable, arg) -> onSuperLikeAdClosed(observable, arg);
    private Interstitial superLikeAd;

    View.OnTouchListener cardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While swiping is off, returning false leaves the touch unconsumed, so a vote cannot
            // start during a pending request.
            if(!swipeEnabled) return false;
            Log.i("GESTURE", "ontouch activity " + event.getAction());
            return !gestureHelper.onTouchEvent(event);
        }
    };

    /**
     * The like button's visibility also serves as the "card ready" check in onSwipeDirection and
     * openDetails.
     */
    private void showActionButtons(){
        swipeEnabled = true;
        ((ImageButton) findViewById(R.id.like)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.thumbdown)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.bookSup)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.options)).setVisibility(View.VISIBLE);
    }

    private void onSuperLikeAdClosed(Observable sender, Object arg) {
        if(arg.equals("ok")) {
            Bundle b = new Bundle();
            b.putString("on_activity", "find_show");
            mFirebaseAnalytics.logEvent("InterstitialSymp", b);
        }
        // Load the next super-like interstitial now so the next SuperLike has one ready. The
        // superlike is sent whether or not the ad reported "ok".
        loadSuperLikeAd();
        sendSuperLike();
    }

    /**
     * The placeholder is shown with FIT_CENTER and the name is cleared at once, so the previous
     * profile is not visible while the request runs. desiredSex is never null after onCreate,
     * because getIntExtra defaults it to -1, which is sent as "-1".
     */
    private void loadNextUser(){
        ImageView v = (ImageView)findViewById(R.id.nearest_userPicture);
        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this).load(R.drawable.ic_ping).into(v);
        ((TextView)findViewById(R.id.nearest_userNameAge)).setText("");
        new GetRandomUser(this).execute(desiredSex.toString(), imei);
    }

    /**
     * Returns without starting Glide if the activity is finishing or the view is missing.
     */
    private void loadPhoto(Bitmap photo, ImageView.ScaleType scaleType)
    {
        final ImageView v = (ImageView)findViewById(R.id.nearest_userPicture);
        if (isFinishing() || v == null)
            return;
        v.setScaleType(scaleType);
        // Load at original size and show with rounded corners
        RequestBuilder<Bitmap> request = Glide.with(this).asBitmap()
                .load(photo)
                .apply(new RequestOptions().override(Target.SIZE_ORIGINAL));
        // onResourceReady is overridden so the bitmap is wrapped in a RoundedBitmapDrawable with
        // the corner_radius dimension, instead of being set as a plain bitmap.
        request.into(new BitmapImageViewTarget(v){
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                RoundedBitmapDrawable roundedBitmapDrawable
                        = RoundedBitmapDrawableFactory.create(getResources(), resource);
                roundedBitmapDrawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.corner_radius));
                v.setImageDrawable(roundedBitmapDrawable);
            }
        });
    }

    private void sendSuperLike(){
        // Sends the shown user's id first and the viewer's own imei second, the same order SetVote
        // uses.
        new SetSuperLike(this).execute(userImei, imei);
    }

    /**
     * Only logs a close that reports "ok". Unlike the super-like ad, closing this one starts no
     * further action.
     */
    private void onFindAdClosed(Observable sender, Object arg) {
        if(arg.equals("ok")) {
            Bundle b = new Bundle();
            b.putBoolean("ad_cycling", true);
            mFirebaseAnalytics.logEvent("InterstitialFind", b);
        }
    }

    private void hideActionButtons(){
        // INVISIBLE keeps the buttons' space in the layout, so hiding them does not shift the
        // card.
        swipeEnabled = false;
        ((ImageButton) findViewById(R.id.like)).setVisibility(View.INVISIBLE);
        ((ImageButton) findViewById(R.id.thumbdown)).setVisibility(View.INVISIBLE);
        ((ImageButton) findViewById(R.id.bookSup)).setVisibility(View.INVISIBLE);
        ((ImageButton) findViewById(R.id.options)).setVisibility(View.INVISIBLE);
    }

    private void loadFindAd(){
        findAd.loadAd();
    }
    private void loadSuperLikeAd(){
        superLikeAd.loadAd();
    }

    /**
     * -1 marks a failed position update. The imei and desired sex are logged only on success.
     */
    public void onPositionSet(Integer result) {
        if (result != -1) {
            Bundle b = new Bundle();
            b.putString("type", "IP");
            b.putString("imei", imei);
            b.putString("desired_sex", desiredSex.toString());
            mFirebaseAnalytics.logEvent("set_position", b);
        } else {
            Bundle b = new Bundle();
            b.putString("type", "IP");
            b.putBoolean("error", true);
            mFirebaseAnalytics.logEvent("set_position", b);
        }
    }

    public void onReportResult(int result) {
        // A successful report also dislikes the card. That call hides the buttons, stores a
        // "False" vote and moves on to the next user through onLikeResult.
        if (result!=-1) {
            DisLike(null);
            Bundle b = new Bundle();
            b.putString("imei", imei);
            b.putString("desired_sex", desiredSex.toString());
            mFirebaseAnalytics.logEvent("report_user", b);
        } else Toast.makeText(this,"Already Signaled",Toast.LENGTH_SHORT).show();
    }

    public void onSuperlikeResult(String result) {
        // A null result throws inside the try and shows "Error" instead of crashing. The outcome
        // is "ok" to open the chat, or any other text, which is shown as a toast.
        try {
            if (result.equals("ok")) {
                // Uses the same extra keys as openDetails: USERIMEI for the shown user and
                // Phonesex.MESSAGE for the viewer.
                Intent myIntent = new Intent(ChatActivity.this, PhoneSexActivity.class);
                myIntent.putExtra("USERIMEI", userImei);
                myIntent.putExtra("Phonesex.MESSAGE", imei);
                myIntent.putExtra("UTENTE", username);
                ChatActivity.this.startActivity(myIntent);
                mFirebaseAnalytics.logEvent("chat_show", null);
            } else {
                Bundle b = new Bundle();
                b.putBoolean("error", true);
                mFirebaseAnalytics.logEvent("superlike", b);
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        }
        // Runs in every branch, so the card advances even when the chat activity is opened.
        loadNextUser();
    }

    public void onLikeResult(Integer result, String vote) {
        // A null result skips all logging but still falls through to loadNextUser.
        if (result!=null ) {
            // Any vote other than "True", including null, is logged as "dislike".
            String type = "True".equals(vote) ? "like" : "dislike";
            // Exceptions from logging or showing the dialog are caught here, so loadNextUser below
            // always runs.
            try {
                if (result != -1) {
                    Bundle b = new Bundle();
                    b.putString("imei", imei);
                    b.putString("desired_sex", desiredSex.toString());
                    b.putString("on_activity", "find_show");
                    mFirebaseAnalytics.logEvent(type, b);
                    // 100 means both users liked each other
                    if (result == 100) {
                        DialogIsMatch dialog = new DialogIsMatch();
                        Bundle args = new Bundle();
                        // userPic may be null when the profile has no photo, and it is passed on
                        // unchanged.
                        args.putParcelable("userpic", userPic);
                        args.putString("username", username);
                        args.putString("userimei", userImei);
                        dialog.setArguments(args);
                        dialog.show(getFragmentManager(), "DialogIsMatch");
                    }
                } else {
                    Bundle b = new Bundle();
                    b.putBoolean("error", true);
                    mFirebaseAnalytics.logEvent(type, b);
                }
            } catch (Exception e) {
            }
        }
        loadNextUser();

    }

    /**
     * v is never read, so onReportResult and onSwipeDirection can pass null.
     */
    public void DisLike(View v){
        hideActionButtons();
        new SetVote(this).execute(userImei,imei,"False");
    }

    public void onSwipeIdle() {
    }

    /**
     * The vote is sent as the string "True", which onLikeResult later maps back to the "like"
     * event name.
     */
    public void Like (View v){
        hideActionButtons();
        new SetVote(this).execute(userImei,imei,"True");
    }

    public void onUserLoaded(UserLooked result)
    {
        // The non-null branch always ends by showing the buttons, so a new vote can be made only
        // after a profile has arrived.
        if(result != null) {
            try {
                // userPic is the bitmap passed to the match dialog; null when the profile has no
                // photo.
                userPic = result.GetFoto();
                // When GetFoto is null, the placeholder set by loadNextUser stays on screen.
                if (result.GetFoto() != null) {
                    loadPhoto(result.GetFoto(), ImageView.ScaleType.CENTER_CROP);
                }
            } catch (Exception e) {
                // Any exception while reading or loading the photo falls back to the bundled
                // empty-picture drawable.
                loadPhoto(BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty_picture), ImageView.ScaleType.CENTER_CROP);
            }
            userImei = result.GetImei();
            username = result.GetUsername();
            failCount = 0;
            ((TextView)findViewById(R.id.nearest_userNameAge)).setText(result.GetUsername() + ", " + result.GetAge());
            showActionButtons();
            // Preload the interstitial two cards before it is due
            if ((swipeCount + 2) % adInterval == 0){
                loadFindAd();
            }
            swipeCount++;
            if (swipeCount % adInterval ==0)
                findAd.showInterstitial();
        } else {
            ((TextView)findViewById(R.id.nearest_userNameAge)).setText("No user found");
            ((ImageView)findViewById(R.id.nearest_userPicture)).setImageBitmap(null);
            hideActionButtons();
            // Setting "" rather than null still lets onResume treat the card as empty and request
            // a user.
            userImei = "";
            // Up to five automatic reloads after a missing user; the sixth consecutive failure
            // stops with a toast. onResume and a loaded user reset the count.
            failCount++;
            if (failCount<6)
                loadNextUser();
            else Toast.makeText(this,"No connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The popup is anchored to the options button, whichever view v triggered it. v is kept only
     * so that choosing a non-report item dislikes with the same view.
     */
    public void MenuReport(final View v){
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.options));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_report, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any item other than the report item dislikes the current card.
                if (item.getItemId() == R.id.action_edit_name) {
                    // The report text from this dialog comes back through onReportedUserResults.
                    FragmentManager fm = ChatActivity.this.getSupportFragmentManager();
                    FragmentReportUser reportDialog = new FragmentReportUser();
                    reportDialog.show(fm, "fragment_edit_name");
                } else DisLike(v);
                return true;
            }
        });
        popup.show();
    }

    public void SuperLike(View v){
        hideActionButtons();
        // The buttons are already hidden during the limit check. Under the limit, closing the ad
        // leads to sendSuperLike through onSuperLikeAdClosed. At the limit, the buttons are
        // shown again so the card stays usable.
        boolean limitReached = VipManager.GetLimitDay();
                if (!limitReached) {
                    superLikeAd.showInterstitial();
                } else {
                    Toast.makeText(ChatActivity.this, "Superlike: " + getString(R.string.all_limit), Toast.LENGTH_LONG).show();
                    Bundle b = new Bundle();
                    b.putBoolean("limit", true);
                    mFirebaseAnalytics.logEvent("superlike", b);
                    showActionButtons();
                }
    }

    public void OpenLocation(View v){
    }

    public void OpenGPS(View v) {
    }

    @Override
    public void openDetails(){
        // A visible like button means a profile is loaded, so details are opened only for a real
        // user. Desired sex is read from the application instance here, not from the field.
        if (((ImageButton) findViewById(R.id.like)).getVisibility() == View.VISIBLE) {
            Bundle b = new Bundle();
            b.putString("on_activity", "find_show");
            b.putString("imei", imei);
            b.putInt("desired_sex", AnalyticsApplication.getInstance().getDesiredSex());
            mFirebaseAnalytics.logEvent("details_show", b);
            Intent myIntent = new Intent(ChatActivity.this, UserDetailActivity.class);
            myIntent.putExtra("USERIMEI", userImei);
            // MODE "RANK" and the two id extras are handed to UserDetailActivity as they are.
            // Their meaning there is not shown.
            myIntent.putExtra("MODE", "RANK");
            myIntent.putExtra("Phonesex.MESSAGE", imei);
            startActivity(myIntent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onReportedUserResults(String text){
        try {
            // Reports the shown user with the viewer's imei and the text typed in
            // FragmentReportUser.
            new SetReportUser(this).execute(userImei, imei, text);
        }catch (Exception e)
        {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSwipeMove(float distanceX, float distanceY)
    {
        // A distanceX of exactly 0 takes the dislike branch. The tilt is a fixed 10 degrees either
        // way and does not grow with the distance.
        if (distanceX > 0)
        {
            likeImage.setAlpha(1.0f);
            dislikeImage.setAlpha(0.0f);
            cardRotation = 10.0f;
        }
        else
        {
            likeImage.setAlpha(0.0f);
            dislikeImage.setAlpha(1.0f);
            cardRotation = -10.0f;
        }
        // Only the horizontal offset moves the card, and distanceY is ignored. For example,
        // distanceX -40 places the card 40 pixels left of cardStartX, tilted -10 degrees, with the
        // dislike indicator shown.
        cardLayout.setX(cardStartX + distanceX);
        cardLayout.setRotation(cardRotation);
    }

    @Override
    public void onSwipeDirection(int direction){
        Log.i("GESTURE", "onswipe activity " + direction);
        View likeButton = findViewById(R.id.like);
        switch (direction) {
            // Only directions 4 and 3 act, and only while the buttons are visible. This stops a
            // second Like or DisLike while a SetVote request is in flight. Other values are ignored.
            case 4:
                if (likeButton.getVisibility() == View.VISIBLE)
                    Like(null);
                break;
            case 3:
                if (likeButton.getVisibility() == View.VISIBLE)
                    DisLike(null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The viewer's own id arrives in the Phonesex.MESSAGE extra. The same key is passed on to
        // the chat and detail screens.
        imei = intent.getStringExtra("Phonesex.MESSAGE");
        desiredSex = intent.getIntExtra("SESSO", -1);

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The card layout is inserted at index 0 of flay, so it sits beneath any views that
        // container already holds.
        View lowerView = inflater.inflate(R.layout.content_user_card_stack, null,false );
        flay.addView(lowerView, 0);
        swipeCount = 0;
        adInterval = AnalyticsApplication.getInstance().getAdInterval();
        // The banner is added only when the app is not ad-free and the ad score is below 100. The
        // container height is taken from the banner only when it reports a positive height.
        if (!AnalyticsApplication.getInstance().isAdFree() && AnalyticsApplication.getInstance().getAdScore() < 100) {
            Banner banner = new Banner("YOUR_BANNER_AD_UNIT_ID", this, Common.BannerType.Anchored, 0);
            RelativeLayout l = (RelativeLayout) findViewById(R.id.adView);
            if (banner.GetHeight() > 0)
                l.getLayoutParams().height = banner.GetHeight();
            l.addView(banner.loadAd());
        }
        findAd = new Interstitial(AdmobID.InterstitialFind, this);
        // Both observers are attached before any load, so no close notification is missed.
        findAd.addObserver(findAdObserver);
        superLikeAd = new Interstitial(AdmobID.InterstitialSymp, this);
        superLikeAd.addObserver(superLikeAdObserver);
        likeImage = (ImageView)findViewById(R.id.like_indicator);
        dislikeImage = (ImageView)findViewById(R.id.dislike_indicator);
        cardLayout = (RelativeLayout)findViewById(R.id.cardLayout);
        // Read once the first layout has placed the card; before it, both are 0.
        cardLayout.post(() -> {
            cardStartX = cardLayout.getX();
            cardStartY = cardLayout.getY();
        });
        gestureHelper = new SwipeDetector(this, this);
        cardLayout.setOnTouchListener(cardTouchListener);
        // hideActionButtons then sets swipeEnabled back to false. The card stays inert until the
        // first user arrives in onUserLoaded.
        swipeEnabled = true;
        hideActionButtons();
        // Only the super-like ad is preloaded here. The find ad is loaded by onUserLoaded when its
        // turn approaches.
        loadSuperLikeAd();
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
    protected void onResume() {
        navigationView.setCheckedItem(R.id.nav_chat);
        // The desired sex from the application instance replaces the value taken from the intent,
        // so a change made elsewhere applies to the next request.
        desiredSex = AnalyticsApplication.getInstance().getDesiredSex();
        failCount=0;
        // userImei is null before the first load and "" after a failed one. In both cases a new
        // user is requested, while a card already on screen is kept.
        if (userImei==null || userImei.equals(""))
            loadNextUser();
        // The configuration is fetched again whenever the application has none or an empty one.
        if (AnalyticsApplication.getInstance().getConfig() == null || AnalyticsApplication.getInstance().getConfig().isEmpty()) {
            new GetConfiguration(this).execute("A");
        }
        super.onResume();
    }

    @Override
    public void resetCard(){
        // Restores the position captured in onCreate, removes the tilt and hides both indicators,
        // so the card looks as it did before the drag.
        cardLayout.setX(cardStartX);
        cardRotation = 0.0f;
        cardLayout.setRotation(0.0f);
        cardLayout.setY(cardStartY);
        likeImage.setAlpha(0.0f);
        dislikeImage.setAlpha(0.0f);
    }
}
