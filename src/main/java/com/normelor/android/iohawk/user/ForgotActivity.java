/*
 * Sends a password-reset request for an email address and reacts to the server's answer. onCreate
 * binds the email field and font, then wires the back and send buttons to onClick. On send,
 * onClick reads the field, rejects blank input, checks the network and calls post(). post() queues
 * a Volley form POST whose body comes from mapForgot through getParams(). The response callback
 * opens CheckEmailActivity when the JSON "status" is "0"; otherwise it shows a toast.
 */
package com.normelor.android.iohawk.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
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
 * 忘记密码界面
 */
public class ForgotActivity extends Activity implements View.OnClickListener {

    private EditText forgot_email;
    /**
     * Rebuilt on each post() call and handed to Volley through getParams(), so each request
     * carries the email typed at the moment of the click.
     */
    private Map<String, String> mapForgot;
    /**
     * Raw field text; it is trimmed both for the blank check and when placed in the request.
     */
    private String mEmail;
    /**
     * Reset endpoint; the address is built once when the activity is constructed.
     */
    private String url = Constants.SERVER_URL + "IOHAWK/Model/smtp.php";
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        initView();
        initEvent();
    }

    private void initView() {
        forgot_email = (EditText) findViewById(R.id.forgot_email);
        // setTypeface() uses forgot_email, so it must run after the field is assigned above.
        setTypeface();
    }

    private void setTypeface() {
        // The font is loaded once and the same Typeface is applied to all three views.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.forgot_send)).setTypeface(typeFace);
        forgot_email.setTypeface(typeFace);
    }

    private void initEvent() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.forgot_title));
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.forgot_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.forgot_send:
                mEmail = forgot_email.getText().toString();
                // Whitespace-only input counts as empty: "   " trims to "" and shows the
                // empty-email toast. Any non-blank text is sent, with no format check.
                if (!TextUtils.isEmpty(mEmail.trim())) {
                    // The request is only built when a network is available; otherwise the user
                    // gets a network toast and nothing is sent.
                    boolean isNet = DensityUtil.isNetworkAvailable(ForgotActivity.this);
                    if (isNet) {
                        post();
                    } else {
                        DensityUtil.showToast(ForgotActivity.this, getText(R.string.homefragment_check_network).toString());
                    }
                } else {
                    DensityUtil.showToast(ForgotActivity.this, getText(R.string.login_email_empty).toString());
                }
                break;
            default:
                break;
        }
    }

    private void post() {
        // A fresh map for each attempt, holding only the trimmed email.
        mapForgot = new HashMap<>();
        mapForgot.put("email", mEmail.trim());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("forget_s===", response);
                JSONObject object;
                try {
                    object = new JSONObject(response);
                    // getString throws JSONException if "status" is missing or the body is not
                    // JSON. That exception is only printed, so the user sees no message in that
                    // case.
                    String status = object.getString("status");
                    // Only the string "0" counts as success; any other status value shows the
                    // email-error toast and keeps the user on this screen.
                    if (status.equals("0")) {
                        Log.i("forget_s===", "555");
                        // On success the user moves to the confirmation page and this screen is
                        // finished, so back does not return to it.
                        startActivity(new Intent(ForgotActivity.this, CheckEmailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        DensityUtil.showToast(ForgotActivity.this, getText(R.string.forgot_password_email_error).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Runs when Volley reports a network or HTTP failure rather than a parsed reply.
                Log.e("volleyerror", "erro2");
                DensityUtil.showToast(ForgotActivity.this, getText(R.string.forgot_send_failed).toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapForgot;
            }
        };

        // The shared request queue sends the request asynchronously; Volley delivers both
        // callbacks on the main thread, which lets them start activities and show toasts directly.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }
}
