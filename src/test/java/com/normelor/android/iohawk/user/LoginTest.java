/*
 * Tests the login screen and the screens it opens: sign-up, e-mail and Facebook login, and the
 * forgotten password. Each test builds LoginActivity, types and clicks through ServerTest helpers,
 * and reaches the next screen with next. Results are checked through toasts, the stored
 * preferences, and the server's own answers to post. The sign-up test reads the birth date from
 * the pickers by capturing the text they draw, so it can compare that date with the age the server
 * stored.
 */
package com.normelor.android.iohawk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.LoginActivity;
import com.normelor.android.iohawk.ui.MainActivity;
import com.normelor.android.iohawk.utils.MyApplication;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.time.Month;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign up, log in (e-mail or Facebook) and the forgotten password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    /**
     * A new LoginActivity for each call; setup() runs it through create, start and resume.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills all four text fields and picks male, so the form passes the sex check; the date
     * pickers keep the values they start with.
     */
    private SignUpActivity signUpForm(String name, String email, String pwd, String again) {
        LoginActivity login = login();
        click(login, R.id.tv_login_sign);
        SignUpActivity s = next(login, SignUpActivity.class);
        type(s, R.id.et_sign_username, name);
        type(s, R.id.et_sign_email, email);
        type(s, R.id.et_sign_pwd, pwd);
        type(s, R.id.et_sign_re_password, again);
        click(s, R.id.sign_sex_male_ll);
        return s;
    }

    /** The item a picker shows in its middle, as it draws it. */
    private static String shown(SignUpActivity s, int pickerId) {
        // Records every text the picker draws in white, which this helper treats as the middle,
        // selected item.
        List<String> drawn = new ArrayList<>();
        s.findViewById(pickerId).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (paint.getColor() == Color.WHITE) drawn.add(text);
            }
        });
        // Throws IndexOutOfBoundsException if the picker drew nothing in white.
        return drawn.get(0);
    }

    @Test
    public void signUpThenTheLoginFormIsFilled() throws Exception {
        SignUpActivity s = signUpForm("Carl", "carl@example.com", "pw123", "pw123");
        // Builds year/MM/day from the pickers: the month's English name is mapped to its number
        // through java.time.Month and padded, so "1990", "March", "7" give "1990/03/7"; any other
        // month text makes Month.valueOf throw.
        String age = shown(s, R.id.year_pv) + "/" + String.format("%02d", Month.valueOf(shown(s, R.id.mon_pv).toUpperCase()).getValue())
                + "/" + shown(s, R.id.day_pv);
        click(s, R.id.tv_sign_up);
        // The sign-up finishes asynchronously, so the test polls until the activity is finishing.
        assertTrue(waitFor(s::isFinishing));
        assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // The age stored on the server must match the date the pickers showed.
        assertEquals(age, post("user.php", "method=login&email=carl@example.com&password=pw123").getString("age"));
        LoginActivity again = login();
        // The new login screen has the signed-up e-mail filled in, while the password stays empty
        // and is not stored.
        assertEquals("carl@example.com", ((android.widget.EditText) again.findViewById(R.id.et_login_email)).getText().toString());
        assertEquals("", ((android.widget.EditText) again.findViewById(R.id.et_login_pwd)).getText().toString());
        assertFalse(MyApplication.preferences.contains("password"));
    }

    @Test
    public void signUpMistakes() throws Exception {
        // The passwords differ by one character, so the first attempt fails on the match check.
        SignUpActivity s = signUpForm("Carl", "carl@example.com", "pw123", "pw124");
        click(s, R.id.tv_sign_up);
        assertTrue(waitForToast(s.getString(R.string.password_entries_must_match)));
        // An empty user name also produces the sign_up_email_empty toast.
        type(s, R.id.et_sign_username, "");
        click(s, R.id.tv_sign_up);
        assertTrue(waitForToast(s.getString(R.string.sign_up_email_empty)));
        // A second form using an e-mail that is already registered; the server's refusal, naming
        // that e-mail, appears as the toast.
        SignUpActivity taken = signUpForm("Ann2", "ann@example.com", "pw", "pw");
        click(taken, R.id.tv_sign_up);
        assertTrue(waitForToast("The e-mail ann@example.com is already registered"));
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        LoginActivity l = login();
        type(l, R.id.et_login_email, "ann@example.com");
        type(l, R.id.et_login_pwd, "secret1");
        click(l, R.id.tv_login);
        // A good login closes the login screen and starts MainActivity.
        assertTrue(waitFor(l::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences p = MyApplication.preferences;
        assertTrue(p.getBoolean("isLogin", false));
        // The login stores the user name and ID, but never the password.
        assertEquals("Ann", p.getString("username", ""));
        assertEquals("1", p.getString("userID", ""));
        assertFalse(p.contains("password"));
    }

    @Test
    public void logInMistakes() throws Exception {
        LoginActivity l = login();
        type(l, R.id.et_login_email, "ann@example.com");
        // A wrong password gets the error toast, while the empty check comes next.
        type(l, R.id.et_login_pwd, "wrong");
        click(l, R.id.tv_login);
        assertTrue(waitForToast(l.getString(R.string.login_email_pwd_error)));
        // A password of one space counts as empty.
        type(l, R.id.et_login_pwd, " ");
        click(l, R.id.tv_login);
        assertTrue(waitForToast(l.getString(R.string.login_email_pwd_empty)));
    }

    @Test
    public void logInWithFacebook() throws Exception {
        LoginActivity l = login();
        // The Facebook button needs no typed input; the test expects it to finish logging in on
        // its own.
        click(l, R.id.tv_login_facebook);
        assertTrue(waitFor(l::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences p = MyApplication.preferences;
        assertTrue(p.getBoolean("isLogin", false));
        // The "facebook" preference set to "yes" marks a Facebook login.
        assertEquals("yes", p.getString("facebook", ""));
        assertEquals("2", p.getString("userID", "")); // Bob's account holds the stand-in's Facebook id
    }

    @Test
    public void forgottenPasswordLeadsToCheckYourMail() throws Exception {
        LoginActivity l = login();
        click(l, R.id.tv_login_forgot);
        ForgotActivity f = next(l, ForgotActivity.class);
        // With nothing typed, the send button gives the empty e-mail toast.
        click(f, R.id.forgot_send);
        assertTrue(waitForToast(f.getString(R.string.login_email_empty)));
        // An e-mail the server does not know gets the forgot-password error toast.
        type(f, R.id.forgot_email, "nobody@example.com");
        click(f, R.id.forgot_send);
        assertTrue(waitForToast(f.getString(R.string.forgot_password_email_error)));
        type(f, R.id.forgot_email, "ann@example.com");
        // With the server failing, the screen shows the send-failed toast and stays open, so the
        // user can try again.
        server.setFailing(true);
        click(f, R.id.forgot_send);
        assertTrue(waitForToast(f.getString(R.string.forgot_send_failed)));
        assertFalse(f.isFinishing());
        server.setFailing(false);
        click(f, R.id.forgot_send);
        // Once the server works, the screen closes and CheckEmailActivity starts.
        assertTrue(waitFor(f::isFinishing));
        next(f, CheckEmailActivity.class);
        // The server log shows that a mail was sent to the address typed.
        assertTrue(server.log().stream().anyMatch(s -> s.startsWith("mail to ann@example.com")));
    }
}
