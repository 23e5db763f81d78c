/*
 * Runs the app under Robolectric and prints what each screen shows, following the chain of
 * activity launches. Starting from MainActivity, each pass of the loop runs the main looper's
 * pending work and creates and starts every service requested so far. It then prints the
 * activity's name and the visible texts of its view tree, and builds the next activity that this
 * one started. The loop stops when no activity was started.
 */
package com.normelor.android.iohawk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normelor.android.iohawk.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the system would (README: "Start the app"), not a test: it launches MainActivity,
 * creates each service the app starts, follows the screens the app opens and prints the texts each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start, resume and visible, as the system
        // would.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (activity != null) {
            // Runs pending main-thread tasks so posted work and fragment commits finish before the
            // tree is printed.
            shadowOf(Looper.getMainLooper()).idle();
            // Empties the started-service queue. Each service is built from its own intent,
            // created, and given one start command with flags 0 and start id 1.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                // asSubclass throws if the component named in the intent is not a Service.
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            // A finishing activity is still printed. MainActivity on first run returns before
            // setContentView, so little or nothing is listed for it.
            System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView());
            // Only the first activity this one started is followed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The next activity is built from the intent that started it, so it gets the same
            // extras as in the app.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels print. Empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
