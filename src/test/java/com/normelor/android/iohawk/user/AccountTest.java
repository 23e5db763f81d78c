/*
 * Tests AccountActivity against the server that ServerTest provides. Each test logs in through a
 * ServerTest helper, acts on the screen, then checks the view, the toasts, and what the server
 * answers to post. Dialogs are found with ShadowDialog.getLatestDialog, so the click that opens a
 * dialog must come right before the lookup. The photo test passes activity results between shadows
 * by hand, from the image picker back to the account screen. The password tests reach
 * AccountChangePwdActivity from a freshly logged-in account screen.
 */
package com.normelor.android.iohawk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.MainActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;
import com.yancy.imageselector.ImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The account screen: rename, photo, log out, and the password change it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    /**
     * Logs in before the activity is built, because the screen reads the logged-in user while it
     * is being created.
     */
    private AccountActivity account() throws Exception {
        loggedInAsAnn();
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicking the name row opens the rename dialog, which the next line picks up as the latest
     * dialog.
     */
    private void rename(AccountActivity a, String name) {
        click(a, R.id.account_name_ll);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.account_new_name)).setText(name);
        d.findViewById(R.id.account_change_name_ok).performClick();
    }

    @Test
    public void renameShowsAndStoresTheNewName() throws Exception {
        AccountActivity a = account();
        assertEquals("Ann", text(a, R.id.account_name));
        assertEquals("ann@example.com", text(a, R.id.account_email));
        rename(a, "Annie");
        // The new name may arrive later, so the test polls for the success toast instead of
        // reading the toast once.
        assertTrue(waitForToast(a.getString(R.string.account_name_change_success)));
        assertEquals("Annie", text(a, R.id.account_name));
        // Asks the server for user 1's top info, which confirms the new name was stored and not
        // only shown.
        assertEquals("Annie", post("user.php", "method=getTopInfo&id=1").getString("nickName"));
        // A name made only of spaces is refused with the empty-name toast.
        rename(a, "  ");
        assertTrue(waitForToast(a.getString(R.string.empty_name)));
    }

    @Test
    public void photoIsPickedUploadedAndShown() throws Exception {
        AccountActivity a = account();
        click(a, R.id.account_change_photo);
        // Keeps the intent that launched the picker, because the result has to be sent back under
        // that intent later in the test.
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, open).setup().get();
        // The picker in turn asks Android for a file with ACTION_GET_CONTENT; this request is
        // answered below.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Writes a real 40x40 PNG, so its width can be checked after decoding on both the screen
        // and the server.
        File png = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker's request with the file's URI, as if the user had chosen it; the
        // picker then finishes with its own result.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(picker.isFinishing());
        // Passes the picker's result code and data back to the account screen under the original
        // intent, as Android would do between the two activities.
        shadowOf(a).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ImageView logo = a.findViewById(R.id.account_logo);
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        // A width of 40 shows that the logo now holds the picked image at its own size.
        assertEquals(40, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        // A server log line beginning "portrait of user 1" marks that the upload arrived.
        assertTrue(waitFor(() -> server.log().stream().anyMatch(s -> s.startsWith("portrait of user 1"))));
        String portrait = post("user.php", "method=getTopInfo&id=1").getString("portraitUrl");
        // Downloads the portrait from the URL stored on the server; decoding it to width 40 shows
        // the server kept the picked image.
        try (InputStream in = new URL(Constants.SERVER_URL + portrait).openStream()) {
            byte[] served = in.readAllBytes();
            assertEquals(40, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
        }
        // the More tab then shows the served portrait
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_IN, false).commit();
        // The first-in flag was set false just above, so MainActivity stays open and the More tab
        // can load.
        click(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.tab_more);
        // The More tab stores the full portrait URL, server address plus path, under the "picture
        // path" preference.
        assertTrue(waitFor(() -> MyApplication.preferences.getString("picture path", "").equals(Constants.SERVER_URL + portrait)));
    }

    @Test
    public void logOutReturnsToMain() throws Exception {
        AccountActivity a = account();
        click(a, R.id.account_log_out);
        // The dialog's OK button confirms the log out.
        ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_ok_fix).performClick();
        // The default is true, so this passes only if the log out stored false.
        assertFalse(MyApplication.preferences.getBoolean("isLogin", true));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void logOutAfterTheFacebookTokenExpired() throws Exception {
        // Starts from a Facebook login whose token has expired; log out must still clear the flag
        // and close the screen.
        loggedInWithFacebookTokenExpired();
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        click(a, R.id.account_log_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_ok_fix).performClick();
        assertFalse(MyApplication.preferences.getBoolean("isLogin", true));
        assertTrue(a.isFinishing());
    }

    /**
     * Each call logs in again and opens a new password screen, so one attempt's typed text never
     * carries into the next.
     */
    private AccountChangePwdActivity changePassword(String old, String pwd, String again) throws Exception {
        AccountActivity a = account();
        click(a, R.id.account_change_password);
        AccountChangePwdActivity c = next(a, AccountChangePwdActivity.class);
        type(c, R.id.enter_old_password, old);
        type(c, R.id.enter_new_password, pwd);
        type(c, R.id.confirm_new_password, again);
        click(c, R.id.change_password_save);
        return c;
    }

    @Test
    public void changePassword() throws Exception {
        AccountChangePwdActivity c = changePassword("secret1", "newpw", "newpw");
        assertTrue(waitForToast(c.getString(R.string.password_change_success)));
        assertTrue(c.isFinishing());
        // After the change no password is kept in the preferences.
        assertFalse(MyApplication.preferences.contains("password"));
        // The server accepts the new password, with status "0".
        JSONObject login = post("user.php", "method=login&email=ann@example.com&password=newpw");
        assertEquals("0", login.getString("status"));
    }

    @Test
    public void changePasswordMistakes() throws Exception {
        // Empty new passwords are refused before the server is asked.
        AccountChangePwdActivity c = changePassword("secret1", "", "");
        assertTrue(waitForToast(c.getString(R.string.password_pwd_empty)));
        // A wrong old password is refused, and the next line shows the stored password stayed the
        // same.
        c = changePassword("wrong", "newpw", "newpw");
        assertTrue(waitForToast(c.getString(R.string.password_error)));
        assertEquals("0", post("user.php", "method=login&email=ann@example.com&password=secret1").getString("status"));
        // The new password and its confirmation differ, so the mismatch toast is expected.
        c = changePassword("secret1", "newpw", "newpx");
        assertTrue(waitForToast(c.getString(R.string.password_new_pwd_not_match)));
    }
}
