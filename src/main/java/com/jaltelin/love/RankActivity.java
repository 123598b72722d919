/*
 * Takes the user id from EXTRA_MESSAGE and the sex from "SESSO" (0 if absent). On first creation
 * it puts a FragmentRank with those values into the content frame, and it marks the rank item in
 * the navigation drawer on each resume.
 */
package com.jaltelin.love;

import android.content.Intent;
import android.os.Bundle;

import com.jaltelin.love.fragment.FragmentRank;
import com.jaltelin.love.utils.FirebaseEvent;

/**
 * Hosts the ranking list (FragmentRank) in the drawer's content frame, for the imei and sex that
 * LoadRanking passes.
 */
public class RankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String imei = intent.getStringExtra(EXTRA_MESSAGE);
        int sex = intent.getIntExtra("SESSO", 0);

        // Added only on first creation. After a recreation, the fragment manager restores the
        // existing fragment instead of stacking a second one.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, FragmentRank.newInstance(imei, FirebaseEvent.Values.rank, sex))
                    .commit();
    }

    @Override
    protected void onResume() {
        // Re-checked on every resume, so the drawer highlights rank again after returning from
        // another screen.
        navigationView.setCheckedItem(R.id.nav_rank);
        super.onResume();
    }
}
