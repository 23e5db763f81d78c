/*
 * Sets up app-wide state when the process starts. It opens the private preferences that other
 * classes read through the static field, such as MainActivity's first-run check, and initialises
 * Universal Image Loader with its default configuration. It also keeps a static list of activities
 * registered through addActivity, so that exitActivity can finish them all at once.
 */
package com.normelor.android.iohawk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the shared preferences, the open activities and the image loader.
 */
public class MyApplication extends Application {
    /**
     * Stays null until onCreate runs. Readers rely on the Application being created before any
     * activity or service.
     */
    public static SharedPreferences preferences;
    private static List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("iohawk", MODE_PRIVATE);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Finishes every activity added. */
    public static void exitActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Cleared after finishing so the list does not keep references to finished activities.
        activities.clear();
    }
}
