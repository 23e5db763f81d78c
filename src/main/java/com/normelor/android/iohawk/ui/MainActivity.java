/*
 * Runs the tabbed main screen. On first run onCreate hands off to SelectCarActivity and finishes.
 * Otherwise it starts LFBluetootService and routes the five tabs and two challenge buttons to
 * onClick. onClick launches separate activities for sports and for the two challenge buttons, and
 * sends every other id to showTab. showTab swaps the fragment in main_content, marks the matching
 * tab selected and shows the challenge title only on the challenge tab.
 */
package com.normelor.android.iohawk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.challenge.ChallengeMessageActivity;
import com.normelor.android.iohawk.challenge.ProgressFragment;
import com.normelor.android.iohawk.challenge.RecentGamesActivity;
import com.normelor.android.iohawk.friends.FriendsFragment;
import com.normelor.android.iohawk.sports.SportsActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

/**
 * The main screen: a bottom bar of five tabs (vehicle, sports, challenge, friends, more).
 * Until the first-run guide has been seen it opens the car selection instead.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * These are in tab-bar order. onCreate walks the array to attach the click listener, and
     * showTab walks it so that only the pressed tab ends up selected.
     */
    private static final int[] TABS = {R.id.tab_vehicle, R.id.tab_sports, R.id.tab_challenge, R.id.tab_friends, R.id.tab_more};
    private View mChallengeTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key counts as first run because the default is true. The early return comes
        // before setContentView, so none of the views below exist in that case.
        if (MyApplication.preferences.getBoolean(Constants.PREFERENCES_FIRST_IN, true)) {
            startActivity(new Intent(this, SelectCarActivity.class));
            finish();
            return;
        }
        // Runs on every normal creation, including recreation. For a service that is already
        // running, startService only delivers another start command.
        startService(new Intent(this, LFBluetootService.class));
        setContentView(R.layout.activity_main);
        mChallengeTitle = findViewById(R.id.main_challenge_title);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        findViewById(R.id.main_challenge_message).setOnClickListener(this);
        findViewById(R.id.main_challenge_recent).setOnClickListener(this);
        // After recreation the fragment manager brings back the fragment shown before, so the
        // vehicle tab is not forced here.
        if (savedInstanceState == null) {
            showTab(R.id.tab_vehicle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_sports:
                startActivity(new Intent(this, SportsActivity.class));
                break;
            case R.id.main_challenge_message:
                startActivity(new Intent(this, ChallengeMessageActivity.class));
                break;
            case R.id.main_challenge_recent:
                startActivity(new Intent(this, RecentGamesActivity.class));
                break;
            // Only the vehicle, challenge, friends and more tabs reach this point, and each of
            // them has a fragment case in showTab.
            default:
                showTab(v.getId());
        }
    }

    /** Shows the fragment of a tab and marks the tab selected. */
    private void showTab(int tab) {
        // An id with no case below leaves this null. The selection and challenge title still
        // update, but main_content keeps its current fragment.
        Fragment fragment = null;
        switch (tab) {
            case R.id.tab_vehicle:
                fragment = new VehicleFragment();
                break;
            case R.id.tab_challenge:
                fragment = new ProgressFragment();
                break;
            case R.id.tab_friends:
                fragment = new FriendsFragment();
                break;
            case R.id.tab_more:
                fragment = new MoreFragment();
                break;
        }
        mChallengeTitle.setVisibility(tab == R.id.tab_challenge ? View.VISIBLE : View.GONE);
        for (int id : TABS) {
            findViewById(id).setSelected(id == tab);
        }
        // replace removes whatever was in main_content, so each tab press builds a new fragment
        // instead of reusing the old one.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
        }
    }
}
