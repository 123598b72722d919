/*
 * Hosts a one-page ViewPager2 showing a FragmentLike in "match" mode for the viewer id from the
 * launching intent. A TabLayoutMediator names the tabs from tabTitles, but the tab strip is hidden
 * because there is only one page. The page count and the length of tabTitles must stay equal, or
 * configureTab reads past the array.
 */
package com.jaltelin.love;

import android.app.Activity;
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

public class MatchActivity extends BaseActivity {

    private ViewPager2 pager;
    private String imei;
    private FragmentStateAdapter pagerAdapter;
    private String[] tabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        View addedView = inflater.inflate(R.layout.content_userlist_pager, null, false);
        flay.addView(addedView,0);

        Intent intent = getIntent();
        // Read before the adapter is set, because createFragment passes it to each fragment.
        imei = intent.getStringExtra("Phonesex.MESSAGE");

        // One title, matching the single page that getItemCount reports.
        tabTitles = new String[] { getString(R.string.action_members) };

        pager = findViewById(R.id.userlist_pager);
        pagerAdapter = new MatchPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        // Keeps one neighbouring page alive beside the current one.
        pager.setOffscreenPageLimit(1);

        final TabLayout tabs = findViewById(R.id.tab_layout);
        tabs.setVisibility(View.GONE);
        new TabLayoutMediator(tabs, pager, (tab, position) -> configureTab(tab, position)).attach();
    }

    private void configureTab(final TabLayout.Tab tab, final int position) {
        tab.setText(tabTitles[position]);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        // Marks the match entry in the navigation drawer each time the screen returns.
        navigationView.setCheckedItem(R.id.nav_match);
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    private class MatchPagerAdapter extends FragmentStateAdapter {
        public MatchPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Creates a new Fragment
            return (position == 0) ? FragmentLike.newInstance(imei, "match") : FragmentLike.newInstance(imei, "match");
        }

        @Override
        public int getItemCount() {
            // Must equal the length of tabTitles, which configureTab indexes by position.
            return 1;
        }
    }
}
