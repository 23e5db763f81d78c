/*
 * Help screen that offers video material: onCreate loads the layout, then initEvent sets the title
 * font and text and attaches this activity as click listener to the back button and the
 * online-video entry. onClick either finishes the activity or hands a web address to whatever app
 * handles ACTION_VIEW.
 */
package com.normelor.android.iohawk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;

public class VideosActivity extends Activity implements OnClickListener {
    private WebView introWv, introWv01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viedos);

        initView();
        initEvent();
    }

    private void initView() {
        introWv = (WebView) findViewById(R.id.intro_wv);
        introWv01 = (WebView) findViewById(R.id.intro_wv01);
    }

    private void initEvent() {
        ((TextView) findViewById(R.id.text_title)).setTypeface(Typeface
                .createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf"));
        ((TextView) findViewById(R.id.text_title))
                .setText(getText(R.string.help_videos));

        findViewById(R.id.top_back).setOnClickListener(this);

        // 跳转到线上视频
        findViewById(R.id.video_url01).setOnClickListener(this);
        ((TextView) findViewById(R.id.video_url01_tv)).setTypeface(Typeface
                .createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf"));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back:
            finish();
            break;
        case R.id.video_url01:
            // An implicit VIEW intent lets the system choose a browser or video app; startActivity
            // throws ActivityNotFoundException if no installed app can open the address.
            Uri uri = Uri
                    .parse("https://videos.example/channel/sample-channel/videos");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            break;
        default:
            break;
        }
    }
}
