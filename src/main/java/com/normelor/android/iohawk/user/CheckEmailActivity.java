/*
 * Shows a fixed confirmation screen telling the user to check their email; ForgotActivity opens it
 * after the server accepts a reset request. onCreate sets the title, applies the same font asset
 * to four text views and registers this activity as the click handler for both buttons. onClick
 * then either closes the screen or returns the user to LoginActivity.
 */
package com.normelor.android.iohawk.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.LoginActivity;

/**
 * 邮箱验证页面
 */
public class CheckEmailActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_email);

        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.check_title));
        ((TextView) findViewById(R.id.text_title)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf"));
        ((TextView) findViewById(R.id.check_email_info)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf"));
        ((TextView) findViewById(R.id.check_email_info01)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf"));
        ((TextView) findViewById(R.id.check_email_ok)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf"));

        // Both views share this listener, so onClick must tell them apart by view id.
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.check_email_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.check_email_ok:
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing LoginActivity in
                // the task, so the user lands on the login screen.
                startActivity(new Intent(this,
                        LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // Finishing here means back from the login screen does not return to this page.
                finish();
                break;
            default:
                break;
        }
    }
}
