/*
 * Shows the user's match list with ad placeholder rows (users with an empty imei) mixed in every
 * matchindex rows. Fetched lists are handed to SetMatchList, which builds the list the first time
 * and merges into it later. As rows scroll into view, thumbnails are requested once each through
 * GetThumbImage. Downloaded thumbnails go through setImageContent into the shared mTotalData list
 * the adapter displays. A bottom banner is added only for non-VIP users when matchindex is above
 * 100.
 */
package com.jaltelin.love.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;
import com.jaltelin.love.adapter.AdapterListUsr;
import com.jaltelin.love.ads.Banner;
import com.jaltelin.love.model.Download;
import com.jaltelin.love.model.UserData;
import com.jaltelin.love.services.GetMatchList;
import com.jaltelin.love.services.GetThumbImage;
import com.jaltelin.love.utils.Common;

import java.util.ArrayList;

public class FragmentLike extends Fragment {

    private ListView list;
    AdapterListUsr customAdapter;
    private String imei;
    private String mode;
    private String dateacc;
    private ImageView load;
    private ArrayList<UserData> mTotalData;
    /**
     * Skips the refetch on the first onResume, because onCreateView has just started one.
     */
    private boolean firstload = true;

    public static FragmentLike newInstance(String imei, String mode) {
        FragmentLike f = new FragmentLike();
        Bundle args = new Bundle();
        args.putString("imei", imei);
        args.putString("mode", mode);
        f.setArguments(args);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like, container, false);

        imei = getArguments().getString("imei");
        mode = getArguments().getString("mode");
        dateacc = "20210211010000";
        list = view.findViewById(R.id.list);
        // dateacc is a fixed value sent as the third fetch argument. The loading gif set up below
        // stays visible until SetMatchList hides it.
        new GetMatchList(this).execute(imei, mode, dateacc);

        load =  view.findViewById(R.id.loadingWait);
        // Show loading gif
        Glide.with(this).load(R.drawable.loading).into(load);
        load.setVisibility(View.VISIBLE);

        // Banner only for non-VIP users and only when the match index is above 100; the container
        // height is set only when the banner reports a positive height.
        if (!AnalyticsApplication.getConfig().getIsVip() && AnalyticsApplication.getConfig().getMatchindex() > 100) {
            Banner mBottomBanner = new Banner("ca-app-pub-0000000000000000/BANNER_AD_UNIT_ID", getActivity(), Common.BannerType.Anchored, 0);
            LinearLayout adBannerLikeBottom = view.findViewById(R.id.adBannerLikeBottom);
            if (mBottomBanner.GetHeight() > 0)
                adBannerLikeBottom.getLayoutParams().height = mBottomBanner.GetHeight();
            adBannerLikeBottom.addView(mBottomBanner.loadAd());
        }
        return view;
    }

    /**
     * The first call for a view (mTotalData null, or a new list with no adapter yet) builds the
     * adapter and inserts the ad slots. Later calls, started from onResume, merge into the
     * existing list in place.
     */
    public void SetMatchList (final ArrayList<UserData> mTotalData1) {

        // hide loading gif
        load.setVisibility(View.GONE);

        // Merge: each fetched user not already listed is put at the top, and when the current size
        // is a multiple of matchindex a placeholder goes in first. Example with matchindex 10 and
        // 20 rows: one new user adds a placeholder and then the user, giving 22 rows with the user
        // at index 0 and the placeholder at index 1.
        if (mTotalData != null && list.getAdapter() != null) { //chiamata da resume
            for (UserData fri1 : mTotalData1 ){
                boolean found = false;

                for (UserData fri2: mTotalData )
                    if (fri1.GetImei().equals(fri2.GetImei())) {
                        found = true;
                        break;
                    }

                if (!found) {
                    int mod = AnalyticsApplication.getConfig().getMatchindex();
                    if (mTotalData.size() % mod == 0) {
                        UserData newuserdata = new UserData();
                        newuserdata.SetImei("");
                        mTotalData.add(0, newuserdata);
                    }
                    mTotalData.add(0, fri1);
                }
            }
            // Drops rows whose imei is no longer in the fetched list but keeps placeholders; k--
            // keeps the index on the element that shifted into the removed slot.
            for (int k = 0; k < mTotalData.size(); k++) {
                boolean found2 = false;
                for (UserData fri3 : mTotalData1){
                    if ( mTotalData.get(k).GetImei().equals(fri3.GetImei()) || mTotalData.get(k).GetImei().equals("")) {
                        found2 = true;
                        break;
                    }
                }
                if (!found2)
                    mTotalData.remove(k--);
            }
            customAdapter.notifyDataSetChanged();
        } else if (getContext() != null) {
            mTotalData = mTotalData1;

            if (mTotalData.size() > 0) {
                int mod = AnalyticsApplication.getConfig().getMatchindex();
                // Placeholder insertion. Example with matchindex 10 and 25 users: tot is 2, so
                // placeholders go at index 10 and then 21 (10*2+1, because the first insert
                // shifted later rows), leaving one after every ten users.
                int tot = mTotalData.size()/mod;
                for (int i = 0; i < tot; i++){
                    UserData newuserdata2 = new UserData();
                    newuserdata2.SetImei("");
                    mTotalData.add(mod*(i+1)+i, newuserdata2);
                }
            }
            customAdapter = new AdapterListUsr(getContext(), mTotalData, imei, mode);
            list.setAdapter(customAdapter);
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    int lastItem = firstVisibleItem + visibleItemCount;

                    // Requests thumbnails for the rows now on screen whenever any are visible.
                    if (visibleItemCount > 0)
                        getData(firstVisibleItem, lastItem);
                }
            });
        }

    }

    public void onResume() {
        if (firstload)
            firstload = false;
        else
            new GetMatchList(this).execute(imei, mode, dateacc);
        super.onResume();
    }


    /**
     * A row is requested only while it has no photo and its requested flag is off. Setting the
     * flag right away stops later scroll events from sending the same request again.
     */
    private void getData (int firstVisibleItem, int lastItem) {
        for (int i = firstVisibleItem; i < lastItem; i++)
            if (mTotalData.get(i).GetFoto() == null && !mTotalData.get(i).GetRequested()) {
                new GetThumbImage(this).execute(mTotalData.get(i).GetImei()); //imei profilo da mostrare
                mTotalData.get(i).SetRequested(true);
            }
    }

    /**
     * Puts a downloaded thumbnail into every row with the same imei. A null download is ignored,
     * and a failed one (null imei) matches no row.
     */
    public void setImageContent(Download d) {
        if (d == null)
            return;

        for (UserData s: mTotalData){
            if (s.GetImei().equals(d.GetImei())) {
                s.SetFoto(d.GetFoto());
                customAdapter.notifyDataSetChanged();
            }
        }

    }

}
