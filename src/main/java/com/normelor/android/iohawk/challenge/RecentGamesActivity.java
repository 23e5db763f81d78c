/*
 * Shows a titled screen from activity_recent_games whose top back button closes it; the activity
 * code itself loads no data.
 */
package com.normelor.android.iohawk.challenge;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normelor.android.iohawk.R;

/**
 * 挑战的历史比赛,已完成的挑战
 */
public class RecentGamesActivity extends FragmentActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_games);
        initView();
        initEvent();
    }

    private void initView() {
        ((TextView)findViewById(R.id.text_title)).setText(getText(R.string.recent_games_title));
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
