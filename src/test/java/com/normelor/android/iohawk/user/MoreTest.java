/*
 * Tests the More tab of MainActivity and the screens it opens. more() marks the first start as
 * done, opens the tab and waits for its summary view, and each test then clicks through rows. Next
 * screens are reached with next, and outside intents are read from the activity's shadow. Tests
 * that need a user log in through a ServerTest helper before calling more(), because the tab reads
 * the login state when it loads. Server failure is switched on and off with setFailing to test
 * both send outcomes.
 */
package com.normelor.android.iohawk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.HelpActivity;
import com.normelor.android.iohawk.ui.HelpInfoActivity;
import com.normelor.android.iohawk.ui.MainActivity;
import com.normelor.android.iohawk.ui.ServiceActivity;
import com.normelor.android.iohawk.ui.UserManualActivity;
import com.normelor.android.iohawk.ui.VersionActivity;
import com.normelor.android.iohawk.ui.VideosActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The More tab: summary, account entry, share, version, and the help menu with its screens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends ServerTest {

    /**
     * Sets the first-in flag false so MainActivity stays open, opens the More tab, then waits for
     * the summary view that the tab adds after the click.
     */
    private MainActivity more() throws Exception {
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_IN, false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_more);
        waitFor(() -> main.findViewById(R.id.more_top_speed) != null);
        return main;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsTopSpeedAndTotalDistance() throws Exception {
        loggedInAsAnn();
        MainActivity m = more();
        // The speed arrives later, so the test polls for it; both figures are shown with two
        // decimals and their unit.
        assertTrue(waitFor(() -> text(m, R.id.more_top_speed).equals("18.00 km/h")));
        assertEquals("12.35 km", text(m, R.id.more_top_distant));
        assertEquals("Ann", text(m, R.id.user_name));
        // The login row is hidden while a user is logged in.
        assertEquals(View.GONE, m.findViewById(R.id.more_login).getVisibility());
        // Tapping the user logo while logged in opens the account screen.
        click(m, R.id.user_logo);
        next(m, AccountActivity.class);
    }

    @Test
    public void loggedOutTabOffersLogInAndRefusesTheAccount() throws Exception {
        MainActivity m = more();
        // No login was done, so the login row shows and the top speed reads zero.
        assertEquals(View.VISIBLE, m.findViewById(R.id.more_login).getVisibility());
        assertEquals("0.00 km/h", text(m, R.id.more_top_speed));
        // Tapping the logo while logged out is refused with the not-logged-in toast.
        click(m, R.id.user_logo);
        assertTrue(waitForToast(m.getString(R.string.challenge_no_log)));
    }

    @Test
    public void logOutAfterTheFacebookTokenExpired() throws Exception {
        // Logs out from the More tab with an expired Facebook token; a new More tab must then
        // offer login again.
        loggedInWithFacebookTokenExpired();
        MainActivity m = more();
        click(m, R.id.more_login_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_ok_fix).performClick();
        assertFalse(MyApplication.preferences.getBoolean("isLogin", true));
        // Calling more() again builds a new MainActivity, so its login row shows the stored state
        // and not stale views.
        assertEquals(View.VISIBLE, more().findViewById(R.id.more_login).getVisibility());
    }

    @Test
    public void shareByMailOrSms() throws Exception {
        MainActivity m = more();
        click(m, R.id.ll_more_info_share);
        Dialog d = ShadowDialog.getLatestDialog();
        // The share dialog hides its Facebook choice and offers mail and SMS.
        assertEquals(View.GONE, d.findViewById(R.id.share_facebook).getVisibility());
        d.findViewById(R.id.share_mail).performClick();
        Intent mail = shadowOf(m).getNextStartedActivity();
        // Mail sharing uses a mailto URI and puts the share text in EXTRA_TEXT.
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(m.getString(R.string.share_text), mail.getStringExtra(Intent.EXTRA_TEXT));
        // The same dialog is used again, so it must still respond after the mail choice.
        d.findViewById(R.id.share_message).performClick();
        Intent sms = shadowOf(m).getNextStartedActivity();
        assertEquals("smsto", sms.getData().getScheme());
        // SMS sharing uses an smsto URI and puts the share text in the "sms_body" extra.
        assertEquals(m.getString(R.string.share_text), sms.getStringExtra("sms_body"));
    }

    @Test
    public void versionScreenShowsTheVersionName() throws Exception {
        MainActivity m = more();
        click(m, R.id.ll_more_info_version);
        VersionActivity v = next(m, VersionActivity.class);
        assertEquals("App version 1.0", text(v, R.id.version_name));
    }

    @Test
    public void helpMenuOpensWebPagesManualAndVideos() throws Exception {
        MainActivity m = more();
        click(m, R.id.ll_more_info_help);
        HelpActivity h = next(m, HelpActivity.class);
        // The rows and the URLs are paired by index, so both arrays must keep the same order and
        // length.
        int[] rows = {R.id.help_introduction, R.id.help_common_problems, R.id.help_we_chat, R.id.help_facebook, R.id.help_instagram};
        String[] urls = {"https://brand.example/en/news/", "https://www.brand.example/faq/", "https://www.brand.example/rma/",
                "https://www.facebook.com/examplebrand/", "https://www.instagram.com/examplebrand/"};
        for (int i = 0; i < rows.length; i++) {
            click(h, rows[i]);
            // next takes each started intent off the queue, so every pass of the loop checks the
            // page its own row opened.
            HelpInfoActivity info = next(h, HelpInfoActivity.class);
            // The WebView shadow reports the last URL loaded, which must be the page paired with
            // the clicked row.
            assertEquals(urls[i], shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());
        }
        click(h, R.id.help_user_manual);
        UserManualActivity manual = next(h, UserManualActivity.class);
        // The manual screen shows the same title as the help row that opened it.
        assertEquals(h.getString(R.string.help_user_manual), text(manual, R.id.text_title));
        click(h, R.id.help_videos);
        VideosActivity videos = next(h, VideosActivity.class);
        // The first video row hands its channel page to another app with ACTION_VIEW.
        click(videos, R.id.video_url01);
        Intent view = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://videos.example/channel/sample-channel/videos", view.getDataString());
    }

    @Test
    public void customerServiceMessageReachesTheServer() throws Exception {
        MainActivity m = more();
        click(m, R.id.ll_more_info_help);
        HelpActivity h = next(m, HelpActivity.class);
        click(h, R.id.help_customer_service);
        ServiceActivity s = next(h, ServiceActivity.class);
        type(s, R.id.service_email_from, "ann@example.com");
        type(s, R.id.service_subject, "Brakes");
        // The e-mail and subject are filled but the message is empty, so sending gives the
        // service-empty toast.
        click(s, R.id.service_send);
        assertTrue(waitForToast(s.getString(R.string.service_empty)));
        type(s, R.id.service_message, "The brake squeaks.");
        // With the server failing, the send failure is shown as a toast; after the server
        // recovers, the same form sends.
        server.setFailing(true);
        click(s, R.id.service_send);
        assertTrue(waitForToast("The message could not be sent. Please try again."));
        server.setFailing(false);
        click(s, R.id.service_send);
        assertTrue(waitForToast("The message has been sent successfully!"));
        // The server log must hold both the subject and the message text.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("Brakes") && l.contains("The brake squeaks.")));
    }
}
