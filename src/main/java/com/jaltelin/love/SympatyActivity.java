/*
 * Shows three tabbed pages, each a FragmentLike built from the same imei taken from the launching
 * intent and a different key string. onCreate inflates activity_sympaty into the inherited flay
 * container, builds the ViewPager2 and its adapter, and then links the TabLayout so each tab takes
 * its title from tabTitles by position. Two inherited observable values, num_likes and num_visits,
 * are watched for the activity's lifecycle and drive number badges on the first and second tabs.
 */
package com.jaltelin.love;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import com.jaltelin.love.fragment.FragmentLike;

public class SympatyActivity extends BaseActivity {

    private ViewPager2 pager;
    private FragmentStateAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Indexed by page position, in the same order as the keys in createFragment; it must hold at
     * least getItemCount() (3) entries, or applyTabTitle throws ArrayIndexOutOfBoundsException.
     */
    private String[] tabTitles;
    /**
     * Set from the intent before the adapter exists, because createFragment reads it each time a
     * page is built; null if the extra is absent.
     */
    private String imei;

    /**
     * Shows the likes count as a badge on the first tab. It reads the current value of
     * num_likes rather than the argument. "0" leaves the badge as it is, and a non-numeric
     * value throws NumberFormatException.
     */
    private void updateFirstTabBadge(String value) {
        if (!num_likes.getValue().equals("0")) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            tab.getOrCreateBadge().setNumber(Integer.parseInt(num_likes.getValue()));
        }
    }

    /**
     * Called by the TabLayoutMediator once for each page position.
     */
    private void applyTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(tabTitles[position]);
    }

    /**
     * Same rule as the first-tab badge, applied to num_visits on the second tab.
     */
    private void updateSecondTabBadge(String value) {
        if (!num_visits.getValue().equals("0")) {
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            tab.getOrCreateBadge().setNumber(Integer.parseInt(num_visits.getValue()));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_sympaty, null, false);

        // Inserted as the first child of the inherited flay container instead of replacing the
        // content view.
        flay.addView(contentView, 0);


        Intent intent = getIntent();
        imei = intent.getStringExtra("Phonesex.MESSAGE");


        tabTitles = new String[]{
                getString(R.string.likeyou),
                getString(R.string.visit),
                getString(R.string.like)};

        pager =
                (ViewPager2) findViewById(R.id.view_pager);
        pagerAdapter = new ViewPagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        // Keeps one page on each side of the visible one; with three pages, showing the middle
        // page keeps all three alive.
        pager.setOffscreenPageLimit(1);



        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // attach() needs an adapter already set on pager, so this must follow setAdapter.
        new TabLayoutMediator(tabLayout, pager,
                (tab, position) -> {
                    applyTabTitle(tab, position);
                }
        ).attach();

        // Registered after tabLayout is assigned because both callbacks read it; with this
        // activity as owner, values reach them only while it is at least started.
        num_visits.observe(this, this::updateSecondTabBadge);
        num_likes.observe(this, this::updateFirstTabBadge);

    }

    private class ViewPagerAdapter extends FragmentStateAdapter {
        public ViewPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Return a NEW fragment instance in createFragment(int)
            switch (position){

                case 0:
                    return FragmentLike.newInstance(imei, "likeyou");
                case 1:
                    return FragmentLike.newInstance(imei, "visit");
                case 2:
                    return FragmentLike.newInstance(imei, "imei");
                default:
                    return FragmentLike.newInstance(imei, "imei");
            }
        }

        @Override
        public int getItemCount() {
            // Fixed page count; it must agree with the length of tabTitles.
            return 3;
        }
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
        // Runs on every return to the foreground so the inherited navigationView highlights this
        // screen's item.
        navigationView.setCheckedItem(R.id.nav_simpaty);
        super.onResume();
    }
}
