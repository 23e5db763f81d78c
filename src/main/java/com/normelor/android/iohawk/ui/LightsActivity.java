/*
 * Shows a title bar over two fragment slots and, on a fresh start, fills them with a
 * LightsFragment and a FloodlightFragment. The back button in the title bar closes the screen.
 */
package com.normelor.android.iohawk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.normelor.android.iohawk.R;

/**
 * Light screen of car style "03", opened from SettingActivity: the title bar over the light
 * colour screen (LightsFragment) and the floodlight switch (FloodlightFragment).
 */
public class LightsActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lights_main);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.lights_title));
        findViewById(R.id.top_back).setOnClickListener(this);
        // Adds the fragments only on a fresh start. After recreation the fragment manager restores
        // them itself, so adding them again would put a second copy in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lights_content, new LightsFragment())
                    .add(R.id.floodlight_content, new FloodlightFragment())
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        }
    }
}
