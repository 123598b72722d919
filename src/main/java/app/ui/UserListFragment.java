/*
 * Shows a list of users for the imei and mode given to newInstance, padded with filler rows, plus
 * an optional banner. onCreateView starts a ListTask with a fixed startTime, and every resume
 * after the first starts another. setItems takes a fetched list. The first list becomes the
 * displayed list with fillers inserted, and later lists are merged into it in place: new users are
 * added at the front and users no longer present are removed. Scrolling requests avatars for
 * visible items, and updateItem applies a returned avatar to matching items.
 */
package app.ui;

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

import adapters.UserGridAdapter;
import adconfig.AdConfig;
import ads.AdBanner;
import model.UserItem;
import model.UserUpdate;
import task.AvatarTask;
import task.ListTask;

import java.util.ArrayList;

public class UserListFragment extends Fragment {

    UserGridAdapter adapter;
    /**
     * Null until the first setItems call that runs with a live context. That null is what makes
     * setItems treat a list as the first one.
     */
    ArrayList items;
    /**
     * Skips the first onResume, because onCreateView has just started the same fetch.
     */
    private boolean firstResume = true;
    private String imei;
    private String mode;
    private String startTime;
    private ListView listView;
    private ImageView progressView;

    public UserListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_user_list, container, false);

        imei = getArguments().getString("imei");
        mode = getArguments().getString("mode");


        // This fixed value is sent with every ListTask, so refetches from onResume use the same
        // startTime.
        startTime = "20210211010000";

        listView = (ListView) rootView.findViewById(R.id.user_list);

        new ListTask(this).execute(imei, mode, startTime);

        progressView = (ImageView) rootView.findViewById(R.id.progress_image);
        Glide.with(this).load(R.drawable.loading).into(progressView);
        progressView.setVisibility(View.VISIBLE);

        //Create an Ad.
        if (!AnalyticsApplication.getInstance().isAdFree() && AnalyticsApplication.getInstance().getLayoutMode() == 1) {
            // The banner appears only when the app is not ad-free and is in layout mode 1. A
            // positive reported height resizes the container to fit the banner.
            AdBanner banner = new AdBanner("ca-app-pub-0000000000000000/1111111111", this.getActivity(), AdConfig.AdSize.Anchored, 0);
            LinearLayout adContainer = rootView.findViewById(R.id.user_ad_container);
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

        if (firstResume) {
            firstResume = false;
        } else {
            // Refresh your stuff here
            new ListTask(this).execute(imei, mode, startTime);
        }
        super.onResume();

    }

    /**
     * Requests avatars for positions from first up to, but not including, last. The loading flag
     * stops repeated scroll callbacks from starting a second AvatarTask for an item whose avatar
     * is still null.
     */
    private void loadVisibleImages(int first, int last) {

        for (int index = first; index < last; index++) {
            if (((UserItem) items.get(index)).getAvatar() == null && !((UserItem) items.get(index)).isLoading()) {
                new AvatarTask(this).execute(((UserItem) items.get(index)).getImei());
                ((UserItem) items.get(index)).setLoading(true);
            }

        }
    }

    /**
     * Hides the spinner on every call. The passed list is kept as this.items only on the first
     * call. Later calls only read it and keep the existing list object.
     */
    public void setItems(ArrayList items) {
        progressView.setVisibility(View.GONE);
        if (this.items != null) {
            boolean found = false;

            // Prepend users that are new in the list, keeping filler rows aligned
            for (UserItem n : (ArrayList<UserItem>) items) {

                found = false;
                for (UserItem o : (ArrayList<UserItem>) this.items) {
                    if (n.getImei().equals((o.getImei()))) found = true;
                }
                if (!found) {
                    int layoutMode = AnalyticsApplication.getInstance().getLayoutMode();
                    // A filler is put in front only when the current size is a multiple of
                    // layoutMode, and the user is then put in front of it. With layoutMode 2 and 6
                    // items, 6 % 2 is 0, so the front becomes U F followed by the old rows.
                    // Because each new user is put in front, the last new user in the incoming
                    // list ends up first.
                    if (this.items.size() % layoutMode == 0) {
                        UserItem fillInItem = new UserItem();
                        fillInItem.setImei("");
                        this.items.add(0, fillInItem);
                    }
                    this.items.add(0, n);
                }
            }

            // Drop users that are no longer in the list
            for (int i = 0; i < this.items.size(); i++) {
                // found is used in the reverse sense here. It starts true, meaning absent from the
                // new list, and is cleared when the imei matches an incoming user or the row is a
                // filler. Filler rows are therefore never removed.
                found = true;
                for (UserItem n : (ArrayList<UserItem>) items) {

                    if (((UserItem) this.items.get(i)).getImei().equals(n.getImei()) || ((UserItem) this.items.get(i)).getImei().equals("")) {
                        found = false;
                        break;
                    }
                }
                // i-- keeps the index on the element that shifted into the removed slot.
                if (found) this.items.remove(i--);

            }

            // No new adapter is made; the one built on the first call is told to refresh.
            adapter.notifyDataSetChanged();
        } else {
            // Without a context the list is dropped and items stays null, so the next result is
            // again treated as the first.
            if (getContext() != null) {

                this.items = items;

                if (items.size() > 0) {

                    // layoutMode must be positive; 0 would throw in the division below.
                    int layoutMode = AnalyticsApplication.getInstance().getLayoutMode();


                    // Worked example with layout mode 2 and 5 users: rows is 2, and fillers go to indexes
                    // 2 and 5, giving U U F U U F U. The "+ i" covers the fillers already
                    // inserted.
                    int rows = this.items.size() / layoutMode;
                    for (int i = 0; i < rows; i++) {
                        UserItem fillInItem = new UserItem();
                        fillInItem.setImei("");
                        this.items.add(i + (i + 1) * layoutMode, fillInItem);
                    }


                }
                adapter = new UserGridAdapter(getContext(), this.items, imei, mode);
                listView.setAdapter(adapter);
                // The scroll listener is attached only on this first path; later merges reuse it.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        //do nothing
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        int lastVisibleItem = firstVisibleItem + visibleItemCount;
                        if (visibleItemCount > 0) {
                            loadVisibleImages(firstVisibleItem, lastVisibleItem);
                        }
                    }
                });
            }
        }
    }

    /**
     * Needs a prior first setItems call, since items and adapter are set there. The avatar is
     * copied onto every item whose imei matches, with a refresh after each match. Fillers, with an
     * empty imei, never match a non-empty one.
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

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment UserListFragment.
     */
    public static UserListFragment newInstance(String imei, String mode) {
        // onCreateView reads imei and mode from these arguments, so a fragment built without this
        // factory has no arguments to read.
        UserListFragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putString("imei", imei);
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }
}
