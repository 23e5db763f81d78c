/*
 * Checks the Vehicle tab's timed ride upload against a real local HTTPS server: a seeded
 * WebServer, or a bare HttpsServer that answers text that is not JSON. Each test puts a login in
 * MyApplication.preferences, then connects a simulated vehicle moving at 18 km/h. It keeps running
 * the main looper in turn with real sleeps, because uploads go over real sockets while their
 * callbacks run on that looper. Results are read back by posting to the server's scripts. A
 * finally block stops each server so the port is free for the next test.
 */
package com.normelor.android.iohawk.vehicle;

import static org.junit.Assert.assertEquals;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import server.WebServer;
import vehicle.SimulatedVehicle;

/** The Vehicle tab's periodic ride upload (every 80 s while logged in and connected). */
@RunWith(RobolectricTestRunner.class)
public class RideUploadTest extends VehicleTestBase {

    /**
     * Same form POST as ServerTest.post, but it reads the body with a Scanner.
     */
    private static JSONObject post(String script, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVER_URL + "IOHAWK/Model/" + script).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token. An empty body would make next() throw NoSuchElementException.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    @Test
    public void aRideIsCreditedToTheRidersTotalsAndRunningChallenge() throws Exception {
        // Each test binds its own server instead of using @Before, so the non-JSON test can put a
        // different server on the same port.
        WebServer server = onPort(() -> WebServer.start(8080, null));
        try {
            server.loadSeed("user ann@example.com secret1 Ann\nchallenge distance ann@example.com 7 86400\n");
            JSONObject login = post("user.php", "method=login&email=ann@example.com&password=secret1");
            // Only the session fields this flow needs are stored: isLogin, plus the token and user
            // id from the login answer.
            MyApplication.preferences.edit().putBoolean("isLogin", true)
                    .putString("token", login.getString("token")).putString("userID", login.getString("id")).commit();
            start(SimulatedVehicle.ID_01);
            vehicle.setSpeed(18);
            connect();
            // 18 km/h for one 80 s period is 400 m at a top speed of 5 m/s (less the moments before
            // the first status frame).
            long end = System.currentTimeMillis() + 120000;
            JSONObject top;
            do {
                idleFor(100);
                Thread.sleep(100);
                top = post("user.php", "method=getTopInfo&id=" + login.getString("id"));
            } while (Double.parseDouble(top.getString("totalMileage")) == 0 && System.currentTimeMillis() < end);
            // Expects 400 m, give or take 10 m, because the ride starts a little before the first
            // status frame arrives.
            assertEquals(400, Double.parseDouble(top.getString("totalMileage")), 10);
            assertEquals(5, Double.parseDouble(top.getString("topSpeed")), 0.01);
            JSONObject score = post("challenge.php", "method=challengeScore&cid=1").getJSONArray("userArr").getJSONObject(0);
            // The challenge score must equal the total mileage string, so a single upload credits
            // both.
            assertEquals(top.getString("totalMileage"), score.getString("score"));
        } finally {
            server.stop();
        }
    }

    /** Binds the port of Constants.SERVER_URL, waiting while another run holds it. */
    private static <T> T onPort(Callable<T> bind) throws Exception {
        // Retries every 200 ms for up to five minutes. Only BindException is retried; any other
        // failure from bind propagates at once.
        long end = System.currentTimeMillis() + 300000;
        while (true) {
            try {
                return bind.call();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void aReplyThatIsNotJsonDoesNotEndTheUploads() throws Exception {
        AtomicInteger uploads = new AtomicInteger();
        // Bound only to the loopback address on port 8080, with the same retry as WebServer.
        HttpsServer server = onPort(() -> HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0));
        server.setHttpsConfigurator(new HttpsConfigurator(WebServer.tls()));
        server.createContext("/", ex -> {
            // Counts only requests whose body carries token=nojson, the token stored below, so
            // other traffic is not taken for uploads.
            if (new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("token=nojson")) uploads.incrementAndGet();
            // Every request gets a 200 with a plain-text body, so each reply fails the app's JSON
            // parsing.
            byte[] body = "Warning: the database is busy".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            MyApplication.preferences.edit().putBoolean("isLogin", true).putString("token", "nojson").commit();
            start(SimulatedVehicle.ID_01);
            vehicle.setSpeed(18);
            connect();
            long end = System.currentTimeMillis() + 200000;
            // Two uploads need at least two 80 s periods, so the wait runs up to 200 s. Reaching 2
            // shows the first bad reply did not stop the timer.
            while (uploads.get() < 2 && System.currentTimeMillis() < end) {
                idleFor(100);
                Thread.sleep(100);
            }
            assertEquals(2, uploads.get());
        } finally {
            // stop(0) closes the server at once, without waiting for exchanges in progress.
            server.stop(0);
        }
    }

    @Test
    public void aRideLeftOnAnotherTabIsNotCreditedAfterItEnds() throws Exception {
        WebServer server = onPort(() -> WebServer.start(8080, null));
        try {
            server.loadSeed("user ann@example.com secret1 Ann\n");
            JSONObject login = post("user.php", "method=login&email=ann@example.com&password=secret1");
            MyApplication.preferences.edit().putBoolean("isLogin", true).putString("token", login.getString("token")).commit();
            start(SimulatedVehicle.ID_01);
            vehicle.setSpeed(18);
            connect();
            // The rider leaves for the More tab, and only then does the vehicle stop and
            // disconnect.
            main.findViewById(R.id.tab_more).performClick();
            idle();
            vehicle.setSpeed(0);
            vehicle.disconnect();
            // Waits 90 s, longer than one 80 s period, to give any pending upload time to fire.
            long end = System.currentTimeMillis() + 90000;
            while (System.currentTimeMillis() < end) {
                idleFor(100);
                Thread.sleep(100);
            }
            JSONObject top = post("user.php", "method=getTopInfo&id=" + login.getString("id"));
            // Tolerance 0: nothing from the ride may be credited once it ended away from the
            // Vehicle tab.
            assertEquals(0, Double.parseDouble(top.getString("totalMileage")), 0);
        } finally {
            server.stop();
        }
    }
}
