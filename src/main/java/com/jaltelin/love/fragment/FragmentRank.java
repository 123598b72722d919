/*
 * Shows a ranking list fetched by GetImei from the own imei, mode and sex, with ad placeholder
 * rows (empty imei) inserted every rankindex rows. Tapping a real row opens UserDetailActivity,
 * logs a details_show analytics event and shows an interstitial ad. The RankChanged observer logs
 * the ad and reloads the next one. Thumbnails are requested as rows scroll into view and applied
 * through setImageContent. A bottom banner appears only for non-VIP users when rankindex is above
 * 100.
 */
package com.jaltelin.love.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;
import com.jaltelin.love.UserDetailActivity;
import com.jaltelin.love.adapter.AdapterListRank;
import com.jaltelin.love.ads.Banner;
import com.jaltelin.love.ads.Interstitial;
import com.jaltelin.love.model.Download;
import com.jaltelin.love.model.UserData;
import com.jaltelin.love.services.GetImei;
import com.jaltelin.love.services.GetThumbImage;
import com.jaltelin.love.utils.Common;

import java.util.ArrayList;
import java.util.Observer;

public class FragmentRank extends Fragment {

    AdapterListRank adapter;

    private String imei;
    private String mode;
    private String mysex;
    private ImageView load;
    private Interstitial mInterstitialRank;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Shared by the adapter, the scroll loader and the image setter; replaced whenever new content
     * arrives.
     */
    private ArrayList<UserData> listp = new ArrayList<>();

    public static FragmentRank newInstance(String imei, String mode, int mysex) {
        FragmentRank f = new FragmentRank();
        Bundle args = new Bundle();
        args.putString("imei", imei);
        args.putString("mode", mode);
        // The own sex is passed as a string under "mysex" and sent to GetImei as is.
        args.putString("mysex", String.valueOf(mysex));
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);

        imei = getArguments().getString("imei");
        mode = getArguments().getString("mode");
        mysex = getArguments().getString("mysex");
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        mInterstitialRank = new Interstitial("ca-app-pub-0000000000000000/INTERSTITIAL_AD_UNIT_ID", getActivity());
        // Observer loads the next ad when closed and logs analytics when shown
        mInterstitialRank.addObserver(RankChanged);
        // Loads the first interstitial before any row is tapped; later ones are loaded by
        // RankChanged.
        LoadInterstitialRank();

        PopulateRank(view);

        if (!AnalyticsApplication.getConfig().getIsVip() && AnalyticsApplication.getConfig().getRankindex() > 100){
            LinearLayout adBannerRankBottom = (LinearLayout) view.findViewById(R.id.adBannerRankBottom);
            Banner mBottomBanner = new Banner("ca-app-pub-0000000000000000/BANNER_AD_UNIT_ID", getActivity(), Common.BannerType.Anchored, 0);
            if (mBottomBanner.GetHeight() > 0)
                adBannerRankBottom.getLayoutParams().height = mBottomBanner.GetHeight();
            adBannerRankBottom.addView(mBottomBanner.loadAd());
        }

        return view;

    }

    private void PopulateRank(View view) {

        // Starts the background fetch and shows the loading gif, which SetRankContent hides;
        // onResume also calls this to refresh.
        new GetImei(this).execute(imei, mode, mysex);
        load = view.findViewById(R.id.loadingWait);
        // Show loading gif
        Glide.with(this).load(R.drawable.loading).into(load);
        load.setVisibility(View.VISIBLE);
    }

    public void SetRankContent (ArrayList<UserData> listp1) {
        load.setVisibility(View.GONE);
        // Any exception raised while building the list, such as requireView failing once the view
        // is gone, is caught and dropped.
        try {
        final ListView listview = (ListView) requireView().findViewById(R.id.ListRank);
        if (listp1.size() > 0) {
			this.listp = listp1;
			if (listp1.size() > 0) {
                int mod = AnalyticsApplication.getConfig().getRankindex();
                // Placeholder insertion: with rankindex 5 and 12 users, tot is 2 and placeholders
                // land at index 5 and 11, one after every five users, giving 14 rows.
                int tot = this.listp.size()/mod;
				for (int i = 0; i < tot; i++){
                    UserData newuserdata = new UserData();
                    newuserdata.SetImei("");
                    listp.add(mod*(i+1)+i, newuserdata);
				}
			}
            // adapter usa this.listp rank
            adapter = new AdapterListRank(getContext(), this.listp);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> listView, View v, int p, long id) {

                    UserData item = (UserData) listView.getItemAtPosition(p);
                    // Null items and placeholders (empty imei) do nothing. A real row passes the
                    // tapped user's imei, the mode RANK and the own imei to the detail screen.
                    if (item != null && !item.GetImei().equals("")) {
                        String toimei = item.GetImei();
                        Intent intent = new Intent(listView.getContext(), UserDetailActivity.class);
                        intent.putExtra("USERIMEI", toimei);
                        intent.putExtra("MODE", "RANK");
                        intent.putExtra("Phonesex.MESSAGE", imei);
                        startActivity(intent);

                        Bundle bundle = new Bundle();
                        bundle.putString("on_fragment", "rank");
                        bundle.putString("imei", imei);
                        bundle.putInt("desired_sex", AnalyticsApplication.getConfig().getDesiredsex());
                        // The event records the fragment, the own imei and the configured desired
                        // sex.
                        mFirebaseAnalytics.logEvent("details_show", bundle);
                        mInterstitialRank.showInterstitial();

                    }
                }
            });
            listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    int lastItem = firstVisibleItem + visibleItemCount;

                    if (visibleItemCount > 0)
                        getData(firstVisibleItem, lastItem);
                }
            });
		} else {
			// An empty result still sets a fresh empty adapter, so the old rows disappear from the
			// list.
			this.listp = new ArrayList<UserData>();
            AdapterListRank adapter1 =  new AdapterListRank(getContext(), this.listp);
			listview.setAdapter(adapter1);
		}
        } catch (Exception ex) {
        }
    }


    /**
     * Requests thumbnails for visible rows once each. Only rows without a photo and not yet
     * flagged are sent, and the flag is set at once so later scroll events skip them.
     */
    private void getData (int firstVisibleItem, int lastItem) {
        for (int i = firstVisibleItem; i < lastItem; i++)
            if (listp.get(i).GetFoto() == null && !listp.get(i).GetRequested()) {
                new GetThumbImage(this).execute(listp.get(i).GetImei()); //solo imei cerca in server
                listp.get(i).SetRequested(true);
            }
    }

    /**
     * Puts a downloaded thumbnail into every row with the same imei. A null download is ignored,
     * and a failed one (null imei) matches no row.
     */
    public void setImageContent(Download d) {
        if (d == null)
            return;

        for (UserData s: listp){
            if (s.GetImei().equals(d.GetImei())) {
                s.SetFoto(d.GetFoto());
                // The adapter is refreshed once for each matching row.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void LoadInterstitialRank() {

        mInterstitialRank.loadAd();

    }

    private Observer RankChanged = (o, arg) -> {

        // Only a notification argument equal to "ok" logs the InterstitialRank event, but every
        // notification reloads an ad.
        if (arg.equals("ok")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ad_timer", true);
            mFirebaseAnalytics.logEvent("InterstitialRank", bundle);

        }
        LoadInterstitialRank();

    };

    public void onResume() {
        // Refetches whenever fewer than 15 rows are held, ad placeholders included, so a short or
        // empty list is reloaded on each resume.
        if (listp.size() < 15)
            PopulateRank(requireView());
        super.onResume();
    }

}
