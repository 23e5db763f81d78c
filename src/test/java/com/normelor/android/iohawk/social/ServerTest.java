package com.normelor.android.iohawk.social;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.MainActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import server.WebServer;

/** Runs each test against the web-server stand-in on Constants.SERVER_URL's port. */
abstract class ServerTest {
    WebServer server;
    /** The activity last started by openTab or follow, to leave and resume it. */
    static ActivityController<? extends Activity> shown;

    @Before
    public void startServer() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (server == null) {
            try {
                server = WebServer.start(8080, null);
            } catch (BindException e) { // another run holds the port: wait for it
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Calls the server directly, e.g. post("friend.php", "method", "search", "id", "1"). */
    static JSONObject post(String script, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVER_URL + "IOHAWK/Model/" + script).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /** Logs in through the server and stores what LoginActivity stores. */
    static void login(String email, String password) throws Exception {
        JSONObject u = post("user.php", "method", "login", "email", email, "password", password);
        MyApplication.preferences.edit().putBoolean("isLogin", true).putString("userID", u.getString("id"))
                .putString("token", u.getString("token")).putString("username", u.getString("nickName")).commit();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Runs the main looper (where Volley answers) until the condition holds, at most 5 s. */
    static void waitFor(Check condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.ok()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Lets pending answers arrive where nothing visible is expected to change. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts the app (past its first start) and opens the tab; returns the tab's fragment. */
    static Fragment openTab(int tab) {
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_IN, false).commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shown = c;
        MainActivity main = c.get();
        main.findViewById(tab).performClick();
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Starts the activity the given one asked to start (it must be of the class given). */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
        shown = c;
        return c.get();
    }

    static int count(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /** The view of row i (its click listeners are set as the list shows it). */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
