package com.normelor.android.iohawk.vehicle;

import static org.junit.Assert.assertEquals;

import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.WebServer;
import vehicle.SimulatedVehicle;

/** The Vehicle tab's periodic ride upload (every 80 s while logged in and connected). */
@RunWith(RobolectricTestRunner.class)
public class RideUploadTest extends VehicleTestBase {

    private static JSONObject post(String script, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVER_URL + "IOHAWK/Model/" + script).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    @Test
    public void aRideIsCreditedToTheRidersTotalsAndRunningChallenge() throws Exception {
        WebServer server = WebServer.start(8080, null);
        try {
            server.loadSeed("user ann@example.com secret1 Ann\nchallenge distance ann@example.com 7 86400\n");
            JSONObject login = post("user.php", "method=login&email=ann@example.com&password=secret1");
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
            assertEquals(400, Double.parseDouble(top.getString("totalMileage")), 10);
            assertEquals(5, Double.parseDouble(top.getString("topSpeed")), 0.01);
            JSONObject score = post("challenge.php", "method=challengeScore&cid=1").getJSONArray("userArr").getJSONObject(0);
            assertEquals(top.getString("totalMileage"), score.getString("score"));
        } finally {
            server.stop();
        }
    }
}
