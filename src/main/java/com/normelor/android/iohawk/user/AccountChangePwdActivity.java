/*
 * Lets a signed-in user change the password by entering the old one and the new one twice, then
 * posting resetPassword to user.php with the stored user ID. onCreate runs initView before
 * setTypeface because setTypeface styles the title and fields that initView looks up. initEvent
 * then reads the login flag and user ID from the shared preferences once. Pressing save checks
 * login; postChangePwd validates the fields and the network before post sends the request, and a
 * status "0" reply updates the stored login state and closes the screen.
 */
package com.normelor.android.iohawk.user;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.SystemUtility;
import com.normelor.android.iohawk.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class AccountChangePwdActivity extends Activity implements View.OnClickListener {

    private EditText oldPasswordEt, newPasswordEt, confirmPaswordEt;
    /**
     * These texts are read from the fields on each save. id is the stored "userID" sent to
     * identify the account.
     */
    private String oldPassword, newPassword, reNewPassword, id;
    private NetworkInfo networkInfo;
    private ConnectivityManager cm;
    /**
     * Read only once, in initEvent, so a logout elsewhere while this screen is open is not seen
     * here.
     */
    private boolean mIsLogin;
    private TextView mTitle;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * The same endpoint the nickname change in AccountActivity posts to, but with a different
     * method value.
     */
    String url = Constants.SERVER_URL + "IOHAWK/Model/user.php";
    /**
     * Rebuilt on each post and returned from that request's getParams.
     */
    Map<String, String> map;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initView();
        setTypeface();
        initEvent();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText(getText(R.string.change_password_title));
        oldPasswordEt = (EditText) findViewById(R.id.enter_old_password);
        newPasswordEt = (EditText) findViewById(R.id.enter_new_password);
        confirmPaswordEt = (EditText) findViewById(R.id.confirm_new_password);
    }

    private void setTypeface() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        mTitle.setTypeface(typeFace);
        ((TextView) findViewById(R.id.enter_old_password_tv)).setTypeface(typeFace);
        oldPasswordEt.setTypeface(typeFace);
        ((TextView) findViewById(R.id.enter_new_password_tv)).setTypeface(typeFace);
        newPasswordEt.setTypeface(typeFace);
        ((TextView) findViewById(R.id.confirm_new_password_tv)).setTypeface(typeFace);
        confirmPaswordEt.setTypeface(typeFace);
        ((Button) findViewById(R.id.change_password_save)).setTypeface(typeFace);
    }

    private void initEvent() {
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.change_password_save).setOnClickListener(this);
        // Tapping the container background hides the soft keyboard; see onClick.
        findViewById(R.id.change_ll).setOnClickListener(this);
        mIsLogin = preferences.getBoolean("isLogin", false);
        id = preferences.getString("userID", "");
        Log.i("userId==", id);
        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.change_ll:
                SystemUtility.hideInputMethod(this, view);
                break;
            case R.id.change_password_save:
                // Save is refused with the no_login message when the flag read at creation is
                // false.
                if (mIsLogin) {
                    postChangePwd();
                } else {
                    DensityUtil.showToast(this, getText(R.string.no_login).toString());
                }
                break;
            default:
                break;
        }
    }

    private void postChangePwd() {
        oldPassword = oldPasswordEt.getText().toString();
        newPassword = newPasswordEt.getText().toString();
        reNewPassword = confirmPaswordEt.getText().toString();

        // The blank check uses trimmed text, so "   " counts as empty.
        if (TextUtils.isEmpty(oldPassword.trim()) || TextUtils.isEmpty(newPassword.trim()) || TextUtils.isEmpty(reNewPassword.trim())) {
            DensityUtil.showToast(this, getText(R.string.password_pwd_empty).toString());
        } else {
            // The match check and the request use the raw text, so "abc " and "abc" do not match,
            // and any spaces are sent as typed.
            if (newPassword.equals(reNewPassword)) {
                // Network is checked only after validation, so input errors are reported even when
                // offline.
                if (DensityUtil.isNetworkAvailable(this)) {
                    post();
                } else {
                    DensityUtil.showToast(this, getText(R.string.homefragment_check_network).toString());
                }


            } else {
                DensityUtil.showToast(this, getText(R.string.password_new_pwd_not_match).toString());
            }
        }
    }

    /**
     * Sends id, the old password, the new password and method resetPassword as form-encoded POST
     * fields.
     */
    private void post() {
        map = new HashMap<>();
        String methodChangePWD = "resetPassword";
        map.put("id", id);
        map.put("oldPassword", oldPassword);
        map.put("password", newPassword);
        map.put("method", methodChangePWD);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("status");
                    // On success, the stored "password" entry is removed, the facebook flag is set
                    // to "no", isLogin stays true, and the screen closes.
                    if (status.equals("0")) {
                        editor.remove("password");
                        editor.putString("facebook", "no");
                        editor.putBoolean("isLogin", true);
                        editor.commit();
                        DensityUtil.showToast(AccountChangePwdActivity.this, getText(R.string.password_change_success).toString());
                        finish();

                    } else {
                        // Any other status is reported as a password error, whatever its cause.
                        DensityUtil.showToast(AccountChangePwdActivity.this, getText(R.string.password_error).toString());
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks status is only printed; the screen stays
                    // open with no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged; the user sees no message.
                Log.e("volleyerror", "erro2");
            }
        }) {
            //此处Post请求传参
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;

            }

        };
        VolleySingleton.getVolleySingleton(AccountChangePwdActivity.this).addToRequestQueue(stringRequest);


    }

}
