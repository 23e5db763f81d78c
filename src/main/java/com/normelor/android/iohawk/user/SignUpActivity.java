/*
 * Registers a new account from a form of username, email, password, confirmation, sex and birth
 * date. initView binds the fields and pickers and applies the font; initEvent gets the shared
 * preferences editor, wires the click targets and fills the month, day and year pickers. Picker
 * callbacks keep mAgeMonth, mAgeDate and mAgeYear current. On sign-up, onClick builds
 * "year/month/day", validates the form and calls post(), which sends a form POST with method
 * "register". On success the response handler saves profile values to preferences and opens
 * LoginActivity. The skip button goes straight to MainActivity.
 */
package com.normelor.android.iohawk.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.LoginActivity;
import com.normelor.android.iohawk.ui.MainActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.SystemUtility;
import com.normelor.android.iohawk.utils.VolleySingleton;
import com.normelor.android.iohawk.view.PickerView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class SignUpActivity extends Activity implements View.OnClickListener {
    private static final String TAG = SignUpActivity.class.getSimpleName();
    private EditText mUserName;
    private EditText mEmail;
    private EditText mPassword;
    private EditText mRePassword;
    private Typeface typeFace;
    private PickerView mYearPv;
    private PickerView mMonthPv;
    private PickerView mDayPv;
    /**
     * Set in initEvent to the current year minus 25 and overwritten by the year picker; it is used
     * until the user picks a year.
     */
    private String mAgeYear;
    /**
     * Default month and day used in the birth date until the month and day pickers report a
     * selection.
     */
    private String mAgeMonth = "07";
    private String mAgeDate = "16";

    private String mMyAge;
    /**
     * "0" means no choice yet. Sign-up is refused until a tap sets "1" (male) or "2" (female).
     */
    private String sex = "0";//性别的选择
    private String username, email, password, methodSign;
    /**
     * Form fields for the register request, rebuilt by post() and returned from getParams().
     */
    Map<String, String> map;
    private LoginManager loginManager;

    private String rePassword;
    private String url;
    private Bitmap bitmap;
    private ConnectivityManager cm;
    private Animation operatingAnim;
    private SharedPreferences preferences;
    /**
     * Created in initEvent from the application-wide preferences and used later by the success
     * handler in post().
     */
    private SharedPreferences.Editor editor;
    private String FirstName;
    private String LastName;
    private String userId;
    /**
     * English month names shown in the month picker; the select listener maps them back to
     * two-digit numbers.
     */
    private String[] monthNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Keeps the screen on while this form is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ADJUST_RESIZE shrinks the layout when the soft keyboard appears, so the lower fields and
        // buttons can stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
        initEvent();

    }

    private void initView() {
        mUserName = (EditText) findViewById(R.id.et_sign_username);
        mEmail = (EditText) findViewById(R.id.et_sign_email);
        mPassword = (EditText) findViewById(R.id.et_sign_pwd);
        mRePassword = (EditText) findViewById(R.id.et_sign_re_password);
        mMonthPv = (PickerView) findViewById(R.id.mon_pv);
        mDayPv = (PickerView) findViewById(R.id.day_pv);
        mYearPv = (PickerView) findViewById(R.id.year_pv);
        setTypeFace();
    }

    private void initEvent() {

        // MyApplication.preferences must already be set, because edit() is called on it
        // immediately.
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        findViewById(R.id.sign_sex_male_ll).setOnClickListener(this);
        findViewById(R.id.sign_sex_female_ll).setOnClickListener(this);
        findViewById(R.id.tv_sign_up).setOnClickListener(this);
        findViewById(R.id.tv_sign_skip).setOnClickListener(this);
        // sign_ll is the background container; tapping it hides the keyboard.
        findViewById(R.id.sign_ll).setOnClickListener(this);

        //年月日的选择
        List<String> dataMonth = new ArrayList<>();
        List<String> dataDay = new ArrayList<>();
        List<String> dataYear = new ArrayList<>();

        monthNames = new String[]{"January", "February", "March", "April", "May", "June", "July",
                "August", "September", "October", "November", "December"};
        Calendar calendar = Calendar.getInstance();
        int yearCurrent = calendar.get(Calendar.YEAR);
        int mAge = yearCurrent - 1967;
        mAgeYear = String.valueOf(yearCurrent - 25);
        int mCurrentMonth = calendar.get(Calendar.MONTH) + 1;
        int mCurrentDay = calendar.get(Calendar.DATE);

        for (int i = 0; i < monthNames.length; i++) {
            dataMonth.add(monthNames[i]);
        }

        // Days 1 to 31 are zero-padded to two characters (5 becomes "05", 12 stays "12"). Every
        // month offers all 31 days, whatever month or year is chosen.
        for (int i = 1; i <= 31; i++) {
            dataDay.add(i < 10 ? "0" + i : "" + i);
        }

        // Covers 101 years, from 100 years before the current year through the current year
        // inclusive.
        for (int i = yearCurrent - 100; i <= yearCurrent; i++) {
            dataYear.add(i < 10 ? "0" + i : "" + i);
        }

        mMonthPv.setData(dataMonth, "month");
        mMonthPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Converts the displayed name to a two-digit month ("March" gives "03"). Text that
                // matches no name leaves the previous value in place.
                if (text.equals("January")) {
                    mAgeMonth = "01";
                } else if (text.equals("February")) {
                    mAgeMonth = "02";
                } else if (text.equals("March")) {
                    mAgeMonth = "03";
                } else if (text.equals("April")) {
                    mAgeMonth = "04";
                } else if (text.equals("May")) {
                    mAgeMonth = "05";
                } else if (text.equals("June")) {
                    mAgeMonth = "06";
                } else if (text.equals("July")) {
                    mAgeMonth = "07";
                } else if (text.equals("August")) {
                    mAgeMonth = "08";
                } else if (text.equals("September")) {
                    mAgeMonth = "09";
                } else if (text.equals("October")) {
                    mAgeMonth = "10";
                } else if (text.equals("November")) {
                    mAgeMonth = "11";
                } else if (text.equals("December")) {
                    mAgeMonth = "12";
                }
            }
        });
        mDayPv.setData(dataDay, "day");
        mDayPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Day entries are already zero-padded, so the text is stored as shown.
                mAgeDate = text;
            }
        });
        mYearPv.setData(dataYear, "year");
        mYearPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Year entries are four-digit strings, stored directly as the year part of the
                // age.
                mAgeYear = text;
            }
        });

    }

    private void setTypeFace() {
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");

        mUserName.setTypeface(typeFace);
        mEmail.setTypeface(typeFace);
        mPassword.setTypeface(typeFace);
        mRePassword.setTypeface(typeFace);
        ((TextView) findViewById(R.id.sign_sex_male_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.sign_sex_female_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_sign_up)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_sign_skip)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.sign_age_tv)).setTypeface(typeFace);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_ll:
                // Hides the soft keyboard when the user taps outside the inputs.
                SystemUtility.hideInputMethod(this, view);
                break;
            case R.id.sign_sex_male_ll:
                // The selected state of the two indicator images shows which sex is chosen;
                // exactly one is marked after either tap.
                findViewById(R.id.sign_sex_male_iv).setSelected(true);
                findViewById(R.id.sign_sex_female_iv).setSelected(false);
                sex = "1";
                break;
            case R.id.sign_sex_female_ll:
                findViewById(R.id.sign_sex_male_iv).setSelected(false);
                findViewById(R.id.sign_sex_female_iv).setSelected(true);
                sex = "2";
                break;
            case R.id.tv_sign_up: {
                // The birth date is always built from the three picker fields as year/month/day,
                // with month and day two digits each. The defaults give the current year minus 25,
                // followed by "/07/16".
                mMyAge = mAgeYear + "/" + mAgeMonth + "/" + mAgeDate;
                username = mUserName.getText().toString().trim();
                email = mEmail.getText().toString().trim();
                password = mPassword.getText().toString().trim();
                rePassword = mRePassword.getText().toString().trim();
                Log.i("signUp_String00==", username + " " + mMyAge + " " + email);

                // All four text fields must be non-blank after trimming and a sex must be chosen.
                // Any gap shows the same empty-field toast.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(rePassword.trim()) && !sex.equals("0")) {
                    //判断网络是否可用，可用就进行注册
                    boolean isNet = DensityUtil.isNetworkAvailable(SignUpActivity.this);
                    if (isNet) {
                        if (DensityUtil.isEmail(email)) {
                            // Both values were trimmed above, so "abc " and "abc" count as
                            // matching.
                            if (password.equals(rePassword)) {
                                post();
                            } else {
                                DensityUtil.showToast(SignUpActivity.this, getText(R.string.password_entries_must_match).toString());
                            }
                        } else {
                            DensityUtil.showToast(SignUpActivity.this, getText(R.string.login_email_error).toString());
                        }
                    } else {
                        DensityUtil.showToast(SignUpActivity.this, getText(R.string.homefragment_check_network).toString());
                    }
                } else {
                    DensityUtil.showToast(SignUpActivity.this, getText(R.string.sign_up_email_empty).toString());
                }
            }
            break;
            case R.id.tv_sign_skip:
                // Skipping opens MainActivity without creating an account and finishes this
                // screen.
                startActivity(new Intent(SignUpActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
        }
    }

    private void post() {
        // The register endpoint; the "method" field in the body selects the registration action.
        String url = Constants.SERVER_URL + "IOHAWK/Model/user.php";
        methodSign = "register";
        // Rebuilt on every attempt so the body reflects the values read in onClick.
        map = new HashMap<>();
        map.put("method", methodSign);
        map.put("userName", username);
        map.put("email", email);
        map.put("password", password);
        map.put("age", mMyAge);
        map.put("sex", sex);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("stringRequest_s=", s);
                JSONObject object = null;
                try {
                    object = new JSONObject(s);
                    // A missing "status", "result" or "error" key throws JSONException. It is only
                    // printed, so the user sees no message.
                    String status = object.getString("status");
                    // Status "0" means the account was created. The server's "result" text is
                    // shown, then the profile values are saved before the login screen opens.
                    if (status.equals("0")) {
                        Toast.makeText(SignUpActivity.this, object.getString("result"), Toast.LENGTH_LONG).show();
                        Log.i("signUp_String==", username + " " + mMyAge + " " + email + " " + methodSign);
                        editor.putString("username", username);
                        editor.putString("age", mMyAge);
                        // The email is stored under the key "name"; any saved password is removed,
                        // and "facebook" is set to "no".
                        editor.putString("name", email);
                        editor.remove("password");
                        editor.putString("facebook", "no");
                        // commit() writes synchronously, so the values are saved before
                        // LoginActivity is started.
                        editor.commit();

                        Log.i("object_result==", object.getString("result"));
                        findViewById(R.id.tv_sign_up).setClickable(true);
                        startActivity(new Intent(SignUpActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        // Finishing removes the sign-up form from the back stack once registration
                        // succeeds.
                        finish();
                    } else {
                        // Any other status shows the server's "error" text and leaves the form
                        // filled in so the user can retry.
                        Log.i("object_error==", object.getString("error"));
                        Toast.makeText(SignUpActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // getMessage() can be null; String.valueOf turns that into the text "null" instead
                // of throwing.
                Log.i("volley_error==", String.valueOf(volleyError.getMessage()));
                Toast.makeText(SignUpActivity.this, "error：" + String.valueOf(volleyError.getMessage()), Toast
                        .LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body.
                return map;
            }
        };
        // The shared queue sends the request asynchronously; the callbacks above run on the main
        // thread once it completes.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);

    }

}
