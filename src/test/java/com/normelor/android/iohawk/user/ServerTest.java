package com.normelor.android.iohawk.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.StandInAccount;
import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.LoginActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.WebServer;

/** Starts the server stand-in on Constants.SERVER_URL's port for each test, seeded with two users. */
public abstract class ServerTest {
    protected WebServer server;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                server = WebServer.start(8080, null);
                break;
            } catch (BindException e) {
                if (i == 60) throw e;
                Thread.sleep(500); // another test run holds the port
            }
        }
        server.loadSeed("user ann@example.com secret1 Ann age=1990/07/16 sex=2 topSpeed=5 mileage=12345\n"
                + "user bob@example.com secret2 Bob fb=100001\n");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (at most 5 s), as Volley answers on it. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    protected static boolean waitForToast(String text) throws InterruptedException {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A form POST to a script of the server, answered as JSON. */
    protected static JSONObject post(String script, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVER_URL + "IOHAWK/Model/" + script).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs Ann in on the server and stores her session as LoginActivity does. */
    protected static void loggedInAsAnn() throws Exception {
        JSONObject o = post("user.php", "method=login&email=ann@example.com&password=secret1");
        MyApplication.preferences.edit().putString("userID", o.getString("id")).putString("username", o.getString("nickName"))
                .putString("name", o.getString("email")).putString("age", o.getString("age"))
                .putString("token", o.getString("token"))
                .putBoolean("isLogin", true).putString("facebook", "no").commit();
    }

    /** Logs Bob in with Facebook from the login screen; his Facebook token then expires. */
    protected static void loggedInWithFacebookTokenExpired() throws Exception {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(l, R.id.tv_login_facebook);
        waitFor(l::isFinishing);
        StandInAccount.signOut();
    }

    /** Starts the activity the last one asked for, checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }
}
