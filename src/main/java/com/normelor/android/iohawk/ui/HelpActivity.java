/*
 * Shows the help-and-support menu and sends each entry's click to a screen. Entries served by
 * HelpInfoActivity pass nothing in the Intent. Instead, each writes a two-digit code under the
 * shared-preferences key "inStyle" and commits it before starting that activity, which reads the
 * key back when it resumes. The other entries open their own activities directly, and the back
 * button finishes this one.
 */
package com.normelor.android.iohawk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.MyApplication;

public class HelpActivity extends Activity implements View.OnClickListener{
    /**
     * Holds the code most recently written; it is only a staging value for the put call, since
     * HelpInfoActivity reads the preference, not this field.
     */
    private String inStyle;
    private SharedPreferences preferences;
    /**
     * Created in initEvent, so onClick depends on initEvent having run in onCreate before any
     * click can arrive.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
        initEvent();
    }

    private void initView() {
        // One Typeface is loaded from assets and shared by every label below rather than loaded
        // per view.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.help_introduction_tv)).setTypeface(typeFace);//引言
        ((TextView) findViewById(R.id.help_user_manual_tv)).setTypeface(typeFace);//用户手册
        ((TextView) findViewById(R.id.help_videos_tv)).setTypeface(typeFace);//视频介绍
        ((TextView) findViewById(R.id.help_common_problems_tv)).setTypeface(typeFace);//常见问题
        ((TextView) findViewById(R.id.help_customer_service_tv)).setTypeface(typeFace);//终端用户服务
        ((TextView) findViewById(R.id.help_we_chat_tv)).setTypeface(typeFace);//联系我们
        ((TextView) findViewById(R.id.help_facebook_tv)).setTypeface(typeFace);//联系我们
        ((TextView) findViewById(R.id.help_instagram_tv)).setTypeface(typeFace);//联系我们

        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.help_title));//帮助与支持
    }

    private void initEvent() {
        // Uses the application-wide preferences instance, the same one HelpInfoActivity reads, so
        // codes written here are visible there.
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.help_introduction).setOnClickListener(this);
        findViewById(R.id.help_user_manual).setOnClickListener(this);
        findViewById(R.id.help_videos).setOnClickListener(this);
        findViewById(R.id.help_common_problems).setOnClickListener(this);
        findViewById(R.id.help_customer_service).setOnClickListener(this);
        findViewById(R.id.help_we_chat).setOnClickListener(this);
        findViewById(R.id.help_facebook).setOnClickListener(this);
        findViewById(R.id.help_instagram).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            // The introduction entry maps to code "01"; common problems uses "02", and the three
            // contact entries use "03", "04" and "05", matching the branches in
            // HelpInfoActivity.onResume.
            case R.id.help_introduction://引言
                inStyle = "01";
                editor.putString("inStyle", inStyle);
                // commit writes synchronously, so the code is already stored when the started
                // activity's onResume reads it.
                editor.commit();
                // With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is brought forward
                // with the activities above it removed, instead of a second copy being stacked;
                // its onResume then picks up the new code.
                startActivity(new Intent(this, HelpInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_user_manual://用户手册
                // These entries need no code because each has its own activity.
                startActivity(new Intent(this, UserManualActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_videos://视频介绍
                startActivity(new Intent(this, VideosActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_common_problems://常见问题
                inStyle = "02";
                editor.putString("inStyle", inStyle);
                editor.commit();
                startActivity(new Intent(this, HelpInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_customer_service://终端用户服务
                startActivity(new Intent(this, ServiceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_we_chat://联系我们We Chat
                inStyle = "03";
                editor.putString("inStyle", inStyle);
                editor.commit();
                startActivity(new Intent(this, HelpInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_facebook:
                inStyle = "04";
                editor.putString("inStyle", inStyle);
                editor.commit();
                startActivity(new Intent(this, HelpInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_instagram:
                inStyle = "05";
                editor.putString("inStyle", inStyle);
                editor.commit();
                startActivity(new Intent(this, HelpInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }
}
