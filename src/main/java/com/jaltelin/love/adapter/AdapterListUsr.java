/*
 * Builds user-list rows whose text and click target depend on a mode string fixed at construction.
 * As in the ranking adapter, items with an empty GetImei() are ad slots with their own layout and
 * a banner for non-VIP users. The constructor creates one interstitial, registers the MatchChanged
 * observer on it and starts loading it. Every click on a user row opens a detail or chat screen,
 * logs a Firebase event and asks the interstitial to show. The observer then logs a shown ad and
 * loads the next one, so the single interstitial is reused for all clicks.
 */
package com.jaltelin.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.PhoneSexActivity;
import com.jaltelin.love.R;
import com.jaltelin.love.UserDetailActivity;
import com.jaltelin.love.ads.Banner;
import com.jaltelin.love.ads.Interstitial;
import com.jaltelin.love.model.UserData;
import com.jaltelin.love.utils.Common;

import java.util.ArrayList;
import java.util.Observer;

public class AdapterListUsr extends ArrayAdapter<UserData> {

    Context context;
    ArrayList<UserData> arrayList;
    /**
     * The viewing user's own value: it is sent as the "Phonesex.MESSAGE" extra and logged in every
     * click event.
     */
    String imei;
    private Interstitial mInterstitialMatch;
    /**
     * Compared against "imei", "likeyou", "visit" and "match"; it picks the detail MODE extra, the
     * info text and the chat icon.
     */
    String mode;
    FirebaseAnalytics mFirebaseAnalytics;

    public AdapterListUsr(Context context, ArrayList<UserData> arrayItems, String imei1, String mode) {
        super(context, 0, arrayItems);
        this.arrayList = arrayItems;
        this.context = context;
        this.imei = imei1;
        this.mode = mode;

        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getContext());

        // Receives whatever getActivity finds, which is null when the context chain holds no
        // Activity.
        this.mInterstitialMatch = new Interstitial("ca-app-pub-0000000000000000/1111111111", getActivity());
        this.mInterstitialMatch.addObserver(MatchChanged);
        this.mInterstitialMatch.loadAd();


    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values, 0 and 1, that getItemViewType returns.
        return 2;
    }

    // Items with an empty IMEI are ad slots
    @Override
    public int getItemViewType(int position) {
        if (this.getItem(position).GetImei().equals(""))
            return 0;
        else {
            return 1;
        }
    }


    // Logs a shown interstitial and preloads the next one
    private Observer MatchChanged = (o, arg) -> {

        // Only the argument "ok" logs the InterstitialMatch event; any other notification just
        // reloads.
        if(arg.equals("ok")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ad_timer", true);
            mFirebaseAnalytics.logEvent("InterstitialMatch", bundle);

        }
        // Reloads after every notification, so a fresh ad is requested whether or not the last one
        // showed.
        mInterstitialMatch.loadAd();
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adview_template, parent, false);

                // The VIP check runs only when an ad row is first inflated; a recycled ad row
                // keeps what it already has.
                if(!AnalyticsApplication.getConfig().getIsVip()) {

                    // Same banner setup as the ranking list, but with height 115.
                    Banner banner = new Banner("ca-app-pub-0000000000000000/0000000000", this.getActivity(), Common.BannerType.InlineFixed, 115);

                    RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.adBannerRank);
                    if (banner.GetHeight() > 0) {
                        layout.getLayoutParams().height = banner.GetHeight();
                    }
                    layout.addView(banner.loadAd());
                }
            }
        } else {

            // Get the data item for this position
            final UserData subjectData = getItem(position);

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.useritem_template, parent, false);
                // The chat icon is set only at inflation; because the mode never changes for this
                // adapter, recycled rows already carry it.
                if (mode.equals("match")) {
                    ImageView flowHelpIcon = (ImageView) convertView.findViewById(R.id.flowhelp);
                    flowHelpIcon.setImageResource(R.drawable.chat);
                }


            }


            // Set on each bind so the click uses the row's current subjectData.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Branches are tried in order: "imei" opens details in ILIKE mode, "likeyou"
                    // in LIKEME, "visit" in VISIT, and any other mode, such as "match", falls
                    // through to the chat screen. In every case GetImei() must be non-empty.
                    if (mode.equals("imei") && subjectData != null && !subjectData.GetImei().equals("")) {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra("USERIMEI", subjectData.GetImei());
                        intent.putExtra("MODE", "ILIKE");
                        intent.putExtra("Phonesex.MESSAGE", imei);
                        context.startActivity(intent);
                        // The event is logged after startActivity; on_fragment records which list
                        // the tap came from.
                        Bundle bundle = new Bundle();
                        bundle.putString("on_fragment", "ilike");
                        bundle.putString("imei", imei);
                        bundle.putInt("desired_sex", AnalyticsApplication.getConfig().getDesiredsex());
                        mFirebaseAnalytics.logEvent("details_show", bundle);
                        // Shown after the new screen is started; MatchChanged then loads the next
                        // ad.
                        mInterstitialMatch.showInterstitial();

                    } else if (mode.equals("likeyou") && subjectData != null && !subjectData.GetImei().equals("")) {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra("USERIMEI", subjectData.GetImei());
                        intent.putExtra("MODE", "LIKEME");
                        intent.putExtra("Phonesex.MESSAGE", imei);
                        context.startActivity(intent);
                        Bundle bundle = new Bundle();
                        bundle.putString("on_fragment", "likeme");
                        bundle.putString("imei", imei);
                        bundle.putInt("desired_sex", AnalyticsApplication.getConfig().getDesiredsex());
                        mFirebaseAnalytics.logEvent("details_show", bundle);
                        mInterstitialMatch.showInterstitial();

                    }else if (mode.equals("visit") && subjectData != null && !subjectData.GetImei().equals("")) {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra("USERIMEI", subjectData.GetImei());
                        intent.putExtra("MODE", "VISIT");
                        intent.putExtra("Phonesex.MESSAGE", imei);
                        context.startActivity(intent);
                        Bundle bundle = new Bundle();
                        bundle.putString("on_fragment", "visit");
                        bundle.putString("imei", imei);
                        bundle.putInt("desired_sex", AnalyticsApplication.getConfig().getDesiredsex());
                        mFirebaseAnalytics.logEvent("details_show", bundle);
                        mInterstitialMatch.showInterstitial();

                    } else if (subjectData != null && !subjectData.GetImei().equals("")) {
                        Intent intent = new Intent(context, PhoneSexActivity.class);
                        intent.putExtra("USERIMEI", subjectData.GetImei());
                        intent.putExtra("Phonesex.MESSAGE", imei);
                        // The display name is passed as "UTENTE" alongside the two GetImei()
                        // values.
                        intent.putExtra("UTENTE", subjectData.GetUser());

                        context.startActivity(intent);
                        Bundle bundle = new Bundle();
                        bundle.putString("imei", imei);
                        bundle.putInt("desired_sex", AnalyticsApplication.getConfig().getDesiredsex());
                        bundle.putString("on_activity", "match_show");
                        mFirebaseAnalytics.logEvent("chat_show", bundle);
                        mInterstitialMatch.showInterstitial();

                    }
                }
            });

            // Lookup view for data population
            TextView useView = (TextView) convertView.findViewById(R.id.textViewUsername);

            // Populate the data into the template view using the data object
            useView.setText(subjectData.GetUser());

            // In "match" mode GetData() is shown as a count, e.g. "3" gives "3 " followed by the
            // nmessage string; "0" clears the text so a recycled row drops its old label.
            if (mode.equals("match")) {
                TextView messageTextView = (TextView) convertView.findViewById(R.id.textInfoMsg);
                if (!subjectData.GetData().equals("0"))
                    messageTextView.setText(subjectData.GetData() + " " + context.getString(R.string.nmessage));
                else
                    messageTextView.setText("");
            }
            // In "likeyou" mode any value other than "0" shows the fixed nlike string with no
            // number.
            if (mode.equals("likeyou")) {
                TextView messageTextView = (TextView) convertView.findViewById(R.id.textInfoMsg);
                if (!subjectData.GetData().equals("0"))
                    messageTextView.setText(context.getString(R.string.nlike));
                else
                    messageTextView.setText("");
            }

            // In "visit" mode any value other than "0" shows the fixed nvisit string with no
            // number.
            if (mode.equals("visit")) {
                TextView messageTextView = (TextView) convertView.findViewById(R.id.textInfoMsg);
                if (!subjectData.GetData().equals("0"))
                    messageTextView.setText(context.getString(R.string.nvisit));
                else
                    messageTextView.setText("");
            }


            ImageView imageview = (ImageView) convertView.findViewById(R.id.imageViewPhoto);
            // Without a photo the animated placeholder is loaded, so a recycled row never shows
            // the previous user's picture.
            if (subjectData.GetFoto() != null)
                Glide.with(context).load(subjectData.GetFoto()).into(imageview);
            else
                Glide.with(context).asGif().load(R.drawable.loading_old).into(imageview);

        }
        // Return the completed view to render on screen
        return convertView;
    }

    // Walks the wrapper chain to find the hosting Activity
    private Activity getActivity()
    {
        Context context = this.context;
        // Unwraps base contexts until an Activity is found; it returns null when the chain ends
        // without one.
        while (context instanceof ContextWrapper)
        {
            if (context instanceof Activity) return (Activity)context;
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
}
