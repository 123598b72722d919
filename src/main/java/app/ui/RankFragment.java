/*
 * Shows a ranked list of users for the imei, mode and sex given to newInstance, with filler rows
 * between groups of users, an optional banner and an interstitial ad. onCreateView and onResume
 * start a RankListTask with this fragment. setRankList takes a fetched list, pads it with fillers,
 * installs the adapter and adds click and scroll listeners. Scrolling starts an AvatarTask for
 * each visible item that has no picture yet, and updateItem applies a returned avatar to matching
 * items. The interstitial is reloaded after every event its observer receives and is shown each
 * time a user row opens the detail screen.
 */
package app.ui;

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

import adapters.UserListAdapter;
import adconfig.AdConfig;
import ads.AdBanner;
import ads.InterstitialLoader;
import model.UserItem;
import model.UserUpdate;
import task.AvatarTask;
import task.RankListTask;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class RankFragment extends Fragment {

    private String imei;
    private String mode;
    private String sex;
    private ImageView progressView;
    /**
     * Raw list of UserItem, including filler rows whose imei is "". It starts empty so that
     * onResume and loadVisibleImages can read it before the first result.
     */
    private ArrayList items;
    private FirebaseAnalytics analytics;
    private InterstitialLoader interstitialAd;
    UserListAdapter adapter;

    public RankFragment() {
        // Required empty public constructor
        items = new ArrayList();

    }

    private void loadInterstitial() {
        interstitialAd.loadAd();
    }

    private void fetchRankList(View view) {

        new RankListTask(this).execute(imei, mode, sex);
        progressView = (ImageView) view.findViewById(R.id.progress_image);
        // Each call reloads the animated loading image and makes it visible; setRankList hides it
        // again.
        Glide.with(this).load(R.drawable.loading).into(progressView);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Requests avatars for positions from first up to, but not including, last. The loading flag
     * marks an item as already requested, so repeated scroll callbacks do not start a second
     * AvatarTask for an item whose avatar is still null.
     */
    private void loadVisibleImages(int first, int last) {

        for (int index = first; index < last; index++) {
            if (((UserItem) items.get(index)).getAvatar() == null && !((UserItem) items.get(index)).isLoading()) {
                new AvatarTask(this).execute(((UserItem) items.get(index)).getImei());
                ((UserItem) items.get(index)).setLoading(true);
            }

        }
    }

    private final Observer adObserver = (observable, o) -> {
        onAdEvent(observable, o);
    };

    /**
     * Called for every notification from the interstitial loader. Only the value "ok" logs an
     * InterstitialRank event with ad_timer set to true. Every notification, including "ok", then
     * loads the next interstitial.
     */
    private void onAdEvent(Observable observable, Object o) {
        if (o.equals("ok")) {
            //log analytics
            Bundle bundle = new Bundle();
            bundle.putBoolean("ad_timer", true);
            analytics.logEvent("InterstitialRank", bundle);
        }
        loadInterstitial();
    }

    /**
     * mysex is stored as a String and read back as one, then passed to RankListTask after imei and
     * mode, in that order.
     */
    public static RankFragment newInstance(String imei, String mode, int mysex) {
        RankFragment fragment = new RankFragment();
        Bundle args = new Bundle();
        args.putString("imei", imei);
        args.putString("mode", mode);
        args.putString("mysex", String.valueOf(mysex));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_rank, container, false);

        imei = getArguments().getString("imei");
        mode = getArguments().getString("mode");
        sex = getArguments().getString("mysex");

        analytics = FirebaseAnalytics.getInstance(getContext());

        interstitialAd = new InterstitialLoader("ca-app-pub-0000000000000000/2222222222", this.getActivity());
        interstitialAd.addObserver(adObserver);
        loadInterstitial();

        fetchRankList(rootView);

        //Create an Ad.
        if (!AnalyticsApplication.getInstance().isAdFree() && AnalyticsApplication.getInstance().getLayoutMode() == 1) {
            // The banner appears only when the app is not ad-free and is in layout mode 1. A
            // positive reported height sizes the container to the banner; otherwise the container
            // keeps its layout height.
            AdBanner banner = new AdBanner("ca-app-pub-0000000000000000/1111111111", this.getActivity(), AdConfig.AdSize.Anchored, 0);
            LinearLayout adContainer = rootView.findViewById(R.id.rank_ad_container);
            if (banner.getAdHeight() > 0) {
                ViewGroup.LayoutParams adContainerLayoutParams = adContainer.getLayoutParams();
                adContainerLayoutParams.height = banner.getAdHeight();
            }
            adContainer.addView(banner.getView());
        }

        return rootView;
    }

    @Override
    public void onResume() {

        // Fewer than 15 rows, fillers included, triggers a refetch. The first resume still sees an
        // empty list, so it fetches again after onCreateView's fetch. With layout mode 1, 8 users make 16
        // rows and stop refetching.
        if (items.size() < 15) fetchRankList(requireView());

        super.onResume();

    }

    public void setRankList(ArrayList rankList) {

        // The spinner is hidden before the try, so it goes away even if the list cannot be shown.
        progressView.setVisibility(View.GONE);

        try {
            // If the view is already destroyed, requireView throws and the catch below drops this
            // result.
            View currentView = requireView();
            ListView listView = (ListView) currentView.findViewById(R.id.rank_list);
            if (rankList.size() > 0) {
                items = rankList;
                if (rankList.size() > 0) {

                    int layoutMode = AnalyticsApplication.getInstance().getLayoutMode();


                    // Fillers go after each full group of layoutMode users, and the index counts
                    // the fillers already inserted. With layoutMode 3 and 7 users, rows is 2 and
                    // fillers land at indexes 3 and 7, giving U U U F U U U F U. layoutMode must
                    // be positive; 0 throws here, and the catch discards the result.
                    int rows = items.size() / layoutMode;
                    for (int i = 0; i < rows; i++) {
                        UserItem fillInItem = new UserItem();
                        fillInItem.setImei("");
                        items.add(i + (i + 1) * layoutMode, fillInItem);
                    }


                }
                adapter = new UserListAdapter(getContext(), items);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Get the Item from ListView
                        UserItem item = (UserItem) parent.getItemAtPosition(position);
                        // Filler rows have an empty imei, so tapping one does nothing.
                        if(item==null || item.getImei().equals("")) return;
                        Intent intent = new Intent(parent.getContext(), UserDetailActivity.class);
                        intent.putExtra("USERIMEI", item.getImei());
                        intent.putExtra("MODE", "RANK");
                        // The viewer's own imei travels as Phonesex.MESSAGE, and the clicked
                        // user's imei travels as USERIMEI.
                        intent.putExtra("Phonesex.MESSAGE", imei);
                        startActivity(intent);
                        Bundle bundle = new Bundle();
                        bundle.putString("on_fragment", "rank");
                        bundle.putString("imei", imei);
                        bundle.putInt("desired_sex", AnalyticsApplication.getInstance().getDesiredSex());
                        analytics.logEvent("details_show", bundle);
                        // Every detail opening is followed by an attempt to show the interstitial,
                        // after the analytics event is logged.
                        interstitialAd.show();
                    }
                });
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        //do nothing
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        int lastVisibleItem = firstVisibleItem + visibleItemCount;
                        // With zero visible items there is no range to load.
                        if (visibleItemCount > 0) {
                            loadVisibleImages(firstVisibleItem, lastVisibleItem);
                        }
                    }
                });
            } else {
                // An empty result clears the list. items becomes a fresh empty list, so onResume
                // keeps refetching while the list stays under 15 rows.
                items = new ArrayList();
                UserListAdapter adapter = new UserListAdapter(getContext(), items);
                listView.setAdapter(adapter);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Copies the avatar onto every item with the same imei and refreshes the adapter after each
     * match. Fillers, with an empty imei, never match a non-empty one. A null update is ignored.
     */
    public void updateItem(UserUpdate userUpdate) {
        if (userUpdate != null) {
            for (UserItem n : (ArrayList<UserItem>) items) {
                if (userUpdate.getImei().equals(n.getImei())) {
                    n.setAvatar(userUpdate.getAvatar());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
