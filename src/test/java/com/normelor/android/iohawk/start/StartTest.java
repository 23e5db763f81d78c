/*
 * Drives the start flow and the login and sign-up input checks under Robolectric. On a first
 * start, MainActivity finishes and starts SelectCarActivity, which stores the chosen car in
 * MyApplication.preferences and starts NewHandActivity, whose last page leads to LoginActivity.
 * The tests link the screens by taking the intent each activity started and building the next
 * activity from it. The second test writes the first-in flag as false first, so MainActivity stays
 * open and shows its tabs. The last two tests read the latest toast to see which input check
 * failed.
 */
package com.normelor.android.iohawk.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.LoginActivity;
import com.normelor.android.iohawk.ui.MainActivity;
import com.normelor.android.iohawk.ui.NewHandActivity;
import com.normelor.android.iohawk.ui.SelectCarActivity;
import com.normelor.android.iohawk.user.SignUpActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The first start (car, guide, login), a later start, and the input checks of login and sign-up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Pops the intent the activity most recently asked to start from the Robolectric shadow's
     * queue, so a second call for the same start returns null.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartGoesThroughCarSelectionAndGuideToLogin() {
        // The first-in flag is not written here, so MainActivity takes the first-start branch: it
        // finishes at once and starts car selection.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent intent = next(main);
        assertEquals(SelectCarActivity.class.getName(), intent.getComponent().getClassName());

        // Building from the captured intent hands its extras to the new activity, as a real launch
        // would.
        SelectCarActivity select = Robolectric.buildActivity(SelectCarActivity.class, intent).setup().get();
        // Choosing car 03 shows only that car's next button, while car 01's button stays
        // invisible.
        select.findViewById(R.id.select_car_03).performClick();
        assertEquals(View.VISIBLE, select.findViewById(R.id.select_car03_next).getVisibility());
        assertEquals(View.INVISIBLE, select.findViewById(R.id.select_car01_next).getVisibility());
        select.findViewById(R.id.select_car03_next).performClick();
        // The choice is stored as the two-digit string "03" under the car-style key.
        assertEquals("03", MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, null));
        intent = next(select);
        assertEquals(NewHandActivity.class.getName(), intent.getComponent().getClassName());

        NewHandActivity guide = Robolectric.buildActivity(NewHandActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.new_hand_pager);
        // Three guide pages, so index 2 passed to setCurrentItem is the last one, which holds the
        // enjoy button.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Idling the main looper lets the pager's posted page change and layout finish before the
        // button on the last page is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.enjoy).performClick();
        // The default passed here is true, so the check passes only if the click really stored
        // false.
        assertFalse(MyApplication.preferences.getBoolean(Constants.PREFERENCES_FIRST_IN, true));
        assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterStartShowsTheTabBar() {
        // commit() writes synchronously, so the MainActivity built on the next line already reads
        // the flag as false.
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_IN, false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        // The vehicle tab starts selected; selecting another tab clears it, so only one tab is
        // selected at a time.
        assertTrue(main.findViewById(R.id.tab_vehicle).isSelected());
        main.findViewById(R.id.tab_friends).performClick();
        assertTrue(main.findViewById(R.id.tab_friends).isSelected());
        assertFalse(main.findViewById(R.id.tab_vehicle).isSelected());
        // The challenge title stays hidden on the friends tab and appears only when the challenge
        // tab is chosen.
        assertEquals(View.GONE, main.findViewById(R.id.main_challenge_title).getVisibility());
        main.findViewById(R.id.tab_challenge).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_challenge_title).getVisibility());
    }

    @Test
    public void loginNeedsEmailAndPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_email)).setText("rider@example.com");
        // Only the e-mail is filled, so the empty password makes the login show the empty
        // e-mail-or-password toast.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.login_email_pwd_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpChecksFieldsEmailAndRepeatedPassword() {
        SignUpActivity sign = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Every text field is valid, but no sex has been picked yet; the toast that comes back is
        // the one named sign_up_email_empty, so that message also covers this missing choice.
        fill(sign, "Rider", "rider@example.com", "secret1", "secret1");
        sign.findViewById(R.id.tv_sign_up).performClick();
        assertEquals(sign.getString(R.string.sign_up_email_empty), ShadowToast.getTextOfLatestToast());

        // The sex choice made here lasts for the rest of the test, because fill only rewrites the
        // four text fields.
        sign.findViewById(R.id.sign_sex_female_ll).performClick();
        assertTrue(sign.findViewById(R.id.sign_sex_female_iv).isSelected());
        // Without an "@" the e-mail fails the format check, which comes before the password
        // comparison.
        fill(sign, "Rider", "rider.example.com", "secret1", "secret1");
        sign.findViewById(R.id.tv_sign_up).performClick();
        assertEquals(sign.getString(R.string.login_email_error), ShadowToast.getTextOfLatestToast());

        // E-mail fixed, but the repeated password differs by one character, so only the match
        // check can fail.
        fill(sign, "Rider", "rider@example.com", "secret1", "secret2");
        sign.findViewById(R.id.tv_sign_up).performClick();
        assertEquals(sign.getString(R.string.password_entries_must_match), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Rewrites all four fields on every call, so each check starts from known values instead of
     * whatever the previous attempt left behind.
     */
    private static void fill(SignUpActivity sign, String name, String email, String password, String repeat) {
        ((EditText) sign.findViewById(R.id.et_sign_username)).setText(name);
        ((EditText) sign.findViewById(R.id.et_sign_email)).setText(email);
        ((EditText) sign.findViewById(R.id.et_sign_pwd)).setText(password);
        ((EditText) sign.findViewById(R.id.et_sign_re_password)).setText(repeat);
    }
}
