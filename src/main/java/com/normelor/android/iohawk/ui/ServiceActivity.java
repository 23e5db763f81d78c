/*
 * A customer service screen with a contact form sent to the server, a call button and two web
 * links. Sending reads and trims the three form fields and stops with a toast if any is empty or
 * there is no network. Otherwise it posts the fields with Volley as form parameters and reports
 * the JSON status in a toast. The call button requests CALL_PHONE at run time when it is missing,
 * and onRequestPermissionsResult resumes with callPhone once it is granted. Each link opens its
 * page through an ACTION_VIEW intent.
 */
package com.normelor.android.iohawk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
 * Customer Service Center Action
 */

public class ServiceActivity extends Activity implements View.OnClickListener {
    private EditText subjectEt, messageEt, mEmailAddressEt;
    /**
     * The endpoint is Constants.SERVER_URL with a fixed path appended, so it follows whatever base
     * the constants define.
     */
    private String url = Constants.SERVER_URL + "service/Model/user.php";
    /**
     * sendEmail fills these with the trimmed field values, and post then reads them to build the
     * request parameters.
     */
    private String mEmailAddress, mSubject, mMessages;
    /**
     * Parameters that the request's getParams hands to Volley when it builds the POST body.
     */
    private Map<String, String> map;
    /**
     * The request code passed to requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        // initialize component
        initView();
        // button typeface
        setTypeface();
        // click on the component
        initEvent();
    }

    /**
     * Initialize component
     */

    private void initView() {
        // The generic findViewById needs no cast for these EditText fields.
        subjectEt = findViewById(R.id.service_subject);
        messageEt = findViewById(R.id.service_message);
        mEmailAddressEt = findViewById(R.id.service_email_from);
    }

    /**
     * button typeface
     */
    private void setTypeface() {
        // The font is loaded once and applied to every label and to both text inputs.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.service_email_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.service_email_address)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.service_emailfrom_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.service_email_from)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.service_subject_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.service_message_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.service_send_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.service_tell_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.service_tell_no)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.service_web_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.service_web_url01)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.service_web_url02)).setTypeface(typeFace);
        subjectEt.setTypeface(typeFace);
        messageEt.setTypeface(typeFace);
    }

    /**
     * click on the component
     */
    private void initEvent() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.help_customer_service));
        // All clickable views share this activity's onClick, which dispatches on the view id.
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.service_send).setOnClickListener(this);
        findViewById(R.id.service_tell).setOnClickListener(this);
        findViewById(R.id.service_web_url01).setOnClickListener(this);
        ((TextView) findViewById(R.id.service_web_url02)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.service_web_url02).setOnClickListener(this);
    }

    /**
     * Click events in the component
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            // Send first validates the form; the request itself is only made from sendEmail.
            case R.id.service_send:
                sendEmail();
                break;
            // Before Android 6.0 the permission is granted at install, so this check passes and
            // the call goes straight through.
            case R.id.service_tell:
                //检查是否获得了权限（Android6.0运行时权限）
                if (ContextCompat.checkSelfPermission(ServiceActivity.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    //没有权限，申请权限。
                    ActivityCompat.requestPermissions(ServiceActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    // The permission is already held, so the call starts at once without a request
                    // round trip.
                    callPhone();
                }
                break;
            // click on the website address
            case R.id.service_web_url01:
                // The page opens in whichever installed app handles web links.
                Uri uri = Uri.parse("https://www.vendor-europe.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.service_web_url02:
                Uri uri2 = Uri.parse("https://www.vendor.example/");
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * determine the input box are have content
     */
    private void sendEmail() {
        // Trimming makes a field that holds only spaces count as empty in the check below.
        mEmailAddress = mEmailAddressEt.getText().toString().trim();
        mSubject = subjectEt.getText().toString().trim();
        mMessages = messageEt.getText().toString().trim();
        if (mEmailAddress.isEmpty() || mSubject.isEmpty() || mMessages.isEmpty()) {
            // pop-up tips box
            DensityUtil.showToast(this, getText(R.string.service_empty).toString());
            return;
        }
        // The network check comes after validation, so an incomplete form is reported even when
        // the device is offline.
        boolean isNet = DensityUtil.isNetworkAvailable(this);
        if (isNet) {
            post();
        } else {
            DensityUtil.showToast(this, getText(R.string.homefragment_check_network).toString());
        }
    }

    /**
     * network request
     */
    private void post() {
        // A new map is built on each send, holding the values captured by this call of sendEmail.
        map = new HashMap<>();
        map.put("email", mEmailAddress);
        map.put("subject", mSubject);
        map.put("opinion", mMessages);
        // The method parameter tells the shared endpoint which action to run for this request.
        map.put("method", "userOpinion");
        Log.i("userOpinion===", mSubject + "  opinion==" + mMessages);

        // Volley delivers both callbacks on the main thread, so they can show toasts directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("userOpinion_s===", s);
                try {
                    JSONObject object = new JSONObject(s);
                    // A status of 0 means success. Any other status shows the server's error text.
                    // A reply that is not JSON, or lacks these keys, throws JSONException, which
                    // is only printed and shows the user nothing.
                    if (object.getString("status").equals("0")) {
                        DensityUtil.showToast(ServiceActivity.this, "The message has been sent successfully!");
                    } else {
                        DensityUtil.showToast(ServiceActivity.this, object.getString("error"));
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
                // A network or HTTP failure is logged and told to the user.
                Log.e("volleyerror", "erro2");
                DensityUtil.showToast(ServiceActivity.this, "The message could not be sent. Please try again.");
            }
        }) {
            // Overriding getParams makes Volley send the map as a form-encoded POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // The request is added to the app's single shared queue, which runs it off the main
        // thread.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Make a phone call
     */
    public void callPhone() {
        // ACTION_CALL places the call directly rather than opening the dialer, which is why it
        // needs CALL_PHONE.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:+49(0)1234/5678900");
        intent.setData(data);
        //检查是否获得了权限（Android6.0运行时权限）
        if (ActivityCompat.checkSelfPermission(ServiceActivity.this,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // Have permission to directly make calls
            startActivity(intent);
        }
    }

    /**
     * Call-phone permission request returns
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before reading the first entry. A denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();//调用拨号界面
                }
                break;
            default:
                // Request codes other than the call request are passed on to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
