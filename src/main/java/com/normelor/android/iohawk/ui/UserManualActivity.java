/*
 * Shows the user manual layout, with its title set in the Orbitron font loaded from assets. The
 * back button closes the screen.
 */
package com.normelor.android.iohawk.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normelor.android.iohawk.R;

/**
 * 用户手册: the user manual as text.
 */
public class UserManualActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manual);
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf"));
        title.setText(getText(R.string.help_user_manual));
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Finishes on any click, because top_back is the only view given this listener.
        finish();
    }
}
