/*
 * Shows the app's version. The title and the version line both use the Orbitron asset font. The
 * version line is built by passing the package manager's versionName for this package through the
 * version_name format string.
 */
package com.normelor.android.iohawk.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normelor.android.iohawk.R;

/**
 * 版本信息: the app's version name from its package info.
 */
public class VersionActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setTypeface(typeFace);
        title.setText(getText(R.string.version_title));
        TextView version = (TextView) findViewById(R.id.version_name);
        version.setTypeface(typeFace);
        try {
            // Looks up this app's own package with flags 0. versionName is the value declared in
            // the manifest.
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.version_name, name));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version line keeps its layout text, and the back button
            // below still gets its listener.
            e.printStackTrace();
        }
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
