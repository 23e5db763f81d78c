/* Stand-in for com.yancy.imageselector (an image picker library, not served): called members only. */
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lets the system pick an image, copies it into the config's folder on external storage and
 * returns its path in the "select_result" list.
 */
public class ImageSelectorActivity extends Activity {
    static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_RESULT = "select_result";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The library shows its own grid of the device's photos. This stub hands the choice to
            // the system's content picker, and the copy always gets a .png name, whatever the
            // picked format.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File dir = new File(Environment.getExternalStorageDirectory(), getIntent().getStringExtra(EXTRA_FILE_PATH));
            File file = new File(dir, System.currentTimeMillis() + ".png");
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) != -1; ) {
                        out.write(b, 0, n);
                    }
                }
                ArrayList<String> result = new ArrayList<>();
                result.add(file.getAbsolutePath());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
