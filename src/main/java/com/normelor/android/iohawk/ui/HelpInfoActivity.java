/*
 * Shows one of several web pages in a WebView, choosing the page and the title from the "inStyle"
 * code that HelpActivity stores in shared preferences. onCreate only binds views, the font, the
 * locale code and the back button. Every onResume reapplies the WebView settings and loads the
 * chosen page. Coming back to this screen, or being brought forward after a new code was
 * committed, therefore reloads the current selection.
 */
package com.normelor.android.iohawk.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.SystemUtility;

/**
 * 联系我们与常见问题
 */
public class HelpInfoActivity extends Activity implements View.OnClickListener{
    private WebView mWebView;
    private TextView mTitle;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private String inStyle;
    private String languageCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        MyApplication.addActivity(HelpInfoActivity.this);
        initView();
    }

    private void initView() {
        // Same application-wide preferences that HelpActivity writes the selection code into.
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf"));
        mWebView = (WebView) findViewById(R.id.webView);
        languageCode = SystemUtility.getLocaleLanguage(HelpInfoActivity.this);
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are applied on each resume, just before the page load that depends on them.
        WebSettings webSettings = mWebView.getSettings();
        //设置webview自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        //设置缓存模式
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //开启DOM
        mWebView.getSettings().setDomStorageEnabled(true);

        //设置背景颜色 透明
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // A missing key falls back to "01". A code outside "01" to "05" matches no branch, so the
        // title and the page already shown stay unchanged.
        inStyle = preferences.getString("inStyle", "01");
        if (inStyle.equals("01")) {
            mTitle.setText(getText(R.string.help_introduction));//引言
            mWebView.loadUrl("https://brand.example/en/news/");
        } else if (inStyle.equals("02")) {
            mTitle.setText(getText(R.string.help_common_problems));//常见问题
            mWebView.loadUrl("https://www.brand.example/faq/");
        } else if (inStyle.equals("03")) {
            mTitle.setText(getText(R.string.help_we_chat));//联系我们
            mWebView.loadUrl("https://www.brand.example/rma/");
        }  else if (inStyle.equals("04")) {
            mTitle.setText(getText(R.string.help_facebook));//联系我们
            mWebView.loadUrl("https://www.facebook.com/examplebrand/");
        } else if (inStyle.equals("05")) {
            mTitle.setText(getText(R.string.help_instagram));//联系我们
            mWebView.loadUrl("https://www.instagram.com/examplebrand/");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
        }
    }
}
