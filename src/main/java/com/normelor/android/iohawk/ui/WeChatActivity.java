/*
 * Static help page: it sets its title from a string resource, registers itself with
 * MyApplication.addActivity, and closes when the back button is pressed.
 */
package com.normelor.android.iohawk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.MyApplication;

public class WeChatActivity extends Activity implements OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat);

        MyApplication.addActivity(this);

        ((TextView) findViewById(R.id.text_title))
                .setText(getText(R.string.help_we_chat));

        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener, so any click finishes the
        // activity.
        finish();
    }

}
