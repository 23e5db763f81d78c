/*
 * Runs the sign-in screen, logging a user in with email and password or through Facebook by
 * posting form fields with Volley to the server's user.php endpoint. When the JSON reply has
 * status "0", the profile and token go into the shared preferences editor, isLogin is set, an
 * avatar location is stored under "picture path", and the screen opens MainActivity with CLEAR_TOP
 * and finishes. The Facebook path runs from the callback registered in onResume, through a Graph
 * "me" request, to postFacebook. That callback only fires because onActivityResult forwards
 * results to callbackManager. MYTask and saveBitmap fetch an image, write it to external storage
 * and also move on to MainActivity.
 */
package com.normelor.android.iohawk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.user.ForgotActivity;
import com.normelor.android.iohawk.user.SignUpActivity;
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
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private EditText mEmail;
    private EditText mPassword;
    /**
     * Taken from MyApplication in initEvent; the editor below is created once from it and shared
     * by both login paths and saveBitmap.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Rebuilt from Constants.SERVER_URL each time a login request is built.
     */
    private String url;
    /**
     * Form fields for the email login, filled in post and handed to Volley through getParams.
     */
    private Map<String, String> map;
    private String email;
    /**
     * Form fields for the Facebook login, filled in postFacebook.
     */
    private Map<String, String> mapFb;
    private String method;
    private String pwd;
    /**
     * Loaded from the "old_userID" preference in SetName.
     */
    private String oldId;

    private LoginManager loginManager;
    private CallbackManager callbackManager;
    /**
     * Graph profile values set in the "me" callback and read later when postFacebook's response is
     * saved.
     */
    private String fbName;
    private String fbSex;
    private String fbAge;
    private String fbemail;

    private ProgressBar progressBar;
    /**
     * Stays null until setXuanZhuan loads it, which is why callers test it before starting the
     * spinner animation.
     */
    private Animation operatingAnim;
    /**
     * Graph "link" value; post falls back to it for the avatar, and postFacebook receives it as
     * urlPic.
     */
    private String fbUrl;
    /**
     * Set only when Profile.getCurrentProfile() is non-null, so without a profile it keeps its
     * previous value, which is null on the first attempt.
     */
    private String facebookId;
    /**
     * Server-relative portrait path from the login reply; it is prefixed with SERVER_URL before
     * being stored.
     */
    private String picture_path;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Keeps the display awake while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //检查 权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, the request is sent only when the coarse-location check fails,
            // and its answer arrives in onRequestPermissionsResult under
            // PERMISSION_REQUEST_COARSE_LOCATION.
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }

        // Both must run here: onResume, which follows, reads preferences and uses loginManager and
        // callbackManager, and all three are created in initEvent.
        initView();//初始化View
        initEvent();//注册点击事件
    }


    /**
     * Routes every button and the background layout to onClick, then prepares the preference
     * editor and the Facebook login objects.
     */
    private void initEvent() {
        findViewById(R.id.tv_login_forgot).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_login_facebook).setOnClickListener(this);
        findViewById(R.id.tv_login_sign).setOnClickListener(this);
        findViewById(R.id.tv_login_skip).setOnClickListener(this);
        findViewById(R.id.login_ll).setOnClickListener(this);

        preferences = MyApplication.preferences;
        editor = preferences.edit();

        loginManager = LoginManager.getInstance();    //获取登录方式

        // The same manager is passed to registerCallback in onResume and fed by onActivityResult,
        // linking the login result to the callback.
        callbackManager = CallbackManager.Factory.create();    //获取回调管理器

    }


    private void initView() {

        mEmail = (EditText) findViewById(R.id.et_login_email);
        mPassword = (EditText) findViewById(R.id.et_login_pwd);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        setTypeface();  //设置字体
    }

    /**
     * Loads the Orbitron font from assets and applies it to the two input fields and the five
     * buttons and labels.
     */
    private void setTypeface() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        mEmail.setTypeface(typeFace);
        mPassword.setTypeface(typeFace);
        ((TextView)findViewById(R.id.tv_login_forgot)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.tv_login_sign)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.tv_login_skip)).setTypeface(typeFace);
        ((Button)findViewById(R.id.tv_login)).setTypeface(typeFace);
        ((Button)findViewById(R.id.tv_login_facebook)).setTypeface(typeFace);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the input fields from preferences on every resume, so text typed before leaving
        // the screen is replaced by the stored values.
        SetName();

        AppEventsLogger.activateApp(this); // 记录app激活事件，统计数据。
        loginManager.registerCallback(callbackManager,    //注册回调方法
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {//登录成功
                        // Login succeeded: the token is used next to fetch the profile fields that
                        // are later sent to the server.
                        Log.e("onSuccess", "--------" + loginResult.getAccessToken());
                        Log.e("Permision", "--------" + loginResult.getRecentlyGrantedPermissions() );

                        // The callback runs when the Graph reply arrives; the request itself is
                        // started at the end of onSuccess.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),   //当前用户的accesstoken
                                new GraphRequest.GraphJSONObjectCallback() {

                                    // 在这里输出用户个人信息
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // The spinner and button lock appear only when a cached
                                        // profile exists, and only then is facebookId taken.
                                        Profile profile = Profile.getCurrentProfile();
                                        if (profile!=null){
                                            progressBar.setVisibility(View.VISIBLE);
                                            setXuanZhuan();
                                            if (operatingAnim != null) {
                                                progressBar.startAnimation(operatingAnim);
                                            }
                                            unClickAble();

                                            // This value is replaced just below by the Graph
                                            // "name" field.
                                            fbName = profile.getName();

                                            facebookId = profile.getId();
                                        }
                                        //输出用户的昵称
                                        fbName = object.optString("name");
                                        // optString yields an empty string for an absent key, so a
                                        // field the user did not grant, such as email or birthday,
                                        // becomes "" rather than null.
                                        fbUrl = object.optString("link");
                                        fbemail = object.optString("email");
                                        fbAge = object.optString("birthday");
                                        fbSex = object.optString("gender");

                                        Log.i("fbfbfbfb==","fbemail--"+fbemail+"  fbAge--"+fbAge+"  fbSex--"+fbSex+"  fbUrl--"+fbUrl);


                                        // Posting through runOnUiThread keeps the Volley call and
                                        // the later UI changes on the main thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                postFacebook(fbSex,fbName,fbemail,facebookId,fbUrl);
                                            }
                                        });

                                    }
                                });
                        //设置需要输出的信息筛选
                        Bundle parameters = new Bundle();
                        // Limits the Graph reply to these six fields; postFacebook uses the name,
                        // the id and the link.
                        parameters.putString("fields", "id,name,link,gender,birthday,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                        Log.e("gggggggggg", "ggggggggg: "+loginResult.getAccessToken().toString());
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the Facebook dialog only shows a toast, and no state is
                        // changed.
                        DensityUtil.showToast(LoginActivity.this, "facebook_account_oauth_Cancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // 用户拒绝系统授权时移除相应的token、信息。
                        if (e instanceof FacebookAuthorizationException) {
                            // On an authorization failure, any current token is logged out so the
                            // next attempt starts without it.
                            if (AccessToken.getCurrentAccessToken() != null) {
                                loginManager.logOut();
                            }
                        }
                        DensityUtil.showToast(LoginActivity.this, "facebook_account_oauth_Error");
                        Log.e("LoginActivity", "e: " + e);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the LoginManager callback registered in onResume would never
        // receive the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 监听权限申请结果  permission（用户允许，或者拒绝时的操作）
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION:
                // Only the first grant result is read; on a grant the stored bitmap is saved, and
                // saveBitmap returns at once if MYTask has not yet supplied one.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        checkPermission();
                        saveBitmap(bitmap);

                    } else {
                        Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
                    }
                }
                break;
        }
    }


    /**
     * Request code shared by the permission request in onCreate and the one in MYTask, so both
     * answers take the same branch.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_login_forgot:   //忘记密码

                startActivity(new Intent(this, ForgotActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.tv_login:         //登录
                // The raw text is kept and trimmed only for the emptiness test, so an email of "
                // a@b " is sent with its spaces while "   " is rejected.
                email = mEmail.getText().toString();
                pwd = mPassword.getText().toString();

                if (TextUtils.isEmpty(email.trim()) || TextUtils.isEmpty(pwd.trim())) {

                    DensityUtil.showToast(LoginActivity.this, getText(R.string.login_email_pwd_empty).toString());
                } else {
                    // The request is sent only when DensityUtil reports a network connection;
                    // otherwise a toast asks the user to check it.
                    if (DensityUtil.isNetworkAvailable(this)) {
                        post();
                    } else {
                        DensityUtil.showToast(LoginActivity.this, getText(R.string.homefragment_check_network).toString());
                    }
                }
                break;
            case R.id.tv_login_facebook:     //facebook登录

                // Sets web-only login on the singleton, which is the same object as loginManager,
                // before starting the login below.
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);//强制应用程序以浏览器弹出窗口式登录.

                // Opens the Facebook login for these read permissions; the outcome returns through
                // onActivityResult to the callback.
                loginManager.logInWithReadPermissions(
                        this, Arrays.asList("public_profile", "user_friends", "email", "user_birthday"));

                break;
            case R.id.tv_login_sign:  //注册
                startActivity(new Intent(this, SignUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.tv_login_skip:  //跳过
                // Skipping login opens MainActivity without writing any login state and closes
                // this screen.
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case R.id.login_ll:
                // Tapping the background layout hides the soft keyboard.
                SystemUtility.hideInputMethod(this, v);//隐藏键盘
                break;
        }

    }


    /**
     * Sends only nickName, facebookId and method "loginWithFB"; Gender and emailtxt are logged or
     * ignored, and the saved email, sex and age come from the fb fields instead.
     */
    private void postFacebook(String Gender, String NickName, String emailtxt, String FacebookID, final String urlPic) {

        url = Constants.SERVER_URL + "IOHAWK/Model/user.php";

        method = "loginWithFB"; //facebook登录时回传的参数

        mapFb = new HashMap<>();
        mapFb.put("nickName", NickName);
        mapFb.put("facebookId", FacebookID);
        mapFb.put("method", method);
        Log.i("signUp_s==", NickName + "--" + emailtxt + "--" + FacebookID + "--" + method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("signUp_s==fb=", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws when a key is missing, so a reply without status, or a
                    // success reply without any key read below, lands in a catch that only prints,
                    // and nothing is saved.
                    String status = object.getString("status");
                    if (status.equals("0")) {

                        picture_path = object.getString("portraitUrl");

                        String nickName = object.getString("nickName");
                        // The value is discarded, but the call still requires the key to be
                        // present.
                        object.getString("email");
                        String userId = object.getString("id");

                        String token = object.getString("token");
                        String password = object.getString("password");

                        editor.putString("username", nickName);
                        editor.putString("name", fbemail);
                        editor.putString("sex", fbSex);
                        editor.putString("age", fbAge);
                        editor.putString("userID", userId);
                        // Only the token is kept for the session; any stored password is dropped.
                        editor.remove("password");
                        editor.putString("token", token);

                        // Marks a Facebook session so SetName clears the input fields next time.
                        editor.putString("facebook","yes");

                        editor.putBoolean("isLogin", true);
                        editor.commit();

                        // The server path wins when it is non-empty and not the text "null";
                        // otherwise urlPic is used, and because optString never returns null, a
                        // missing Graph link stores "" through that branch.
                        if (picture_path != null && !picture_path.equals("") && !picture_path.equals("null") && !TextUtils.isEmpty(picture_path)) {
                            String url = Constants.SERVER_URL + picture_path;
                            Log.i("login_ph00==fb=", picture_path);

                            editor.putString("picture path", url).commit();

                        } else if (urlPic != null) {
                            Log.i("login_ph01==fb=", urlPic);
                            editor.putString("picture path", urlPic).commit();

                        } else {
                            editor.putString("picture path", "").commit();
                        }
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        // A non-zero status only unlocks the buttons here, without the error toast
                        // shown by the email path.
                        clickAble();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("volleyerror", "erro2");
                clickAble();
            }
        }) {
            // Volley form-encodes this map as the POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return mapFb;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }


    /**
     * Downloads the image at the first parameter with HttpClient and decodes it only for an HTTP
     * 200 reply; any exception is swallowed and leaves the result null.
     */
    public class MYTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String urlPath = params[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(urlPath);
            Bitmap bitmap = null;
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    byte[] bytes = EntityUtils.toByteArray(httpEntity);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } catch (Exception e) {

            }
            // saveBitmap returns immediately for null, so a failed download writes nothing.
            saveBitmap(bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread; the bitmap is kept in the outer field so the
            // permission handler can save it once access is granted.
            if (bitmap != null) {
                LoginActivity.this.bitmap = bitmap;
                // When the location check fails, write-storage access is requested under code 1,
                // and onRequestPermissionsResult then saves the kept bitmap.
                if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_COARSE_LOCATION);

                } else {
                    saveBitmap(bitmap);        //保存图片
                }
                saveBitmap(bitmap);        //保存图片
            }

        }
    }

    /**
     * Written by MYTask.onPostExecute and read by onRequestPermissionsResult.
     */
    private Bitmap bitmap;

    /**
     * Posts email, password and method "login" to user.php; the local method variable shadows the
     * field of the same name.
     */
    private void post() {

        String method = "login";
        url = Constants.SERVER_URL + "IOHAWK/Model/user.php";

        map = new HashMap<>();
        map.put("email", email);
        map.put("password", pwd);
        map.put("method", method);

        Log.i("loginString==", email + " " + method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("login_s===", response);

                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");

                    // On success the spinner starts and the buttons lock before the reply is
                    // parsed, since navigation to MainActivity follows.
                    if (status.equals("0")) {
                        progressBar.setVisibility(View.VISIBLE);
                        setXuanZhuan();
                        if (operatingAnim != null) {
                            progressBar.startAnimation(operatingAnim);
                        }
                        unClickAble();

                        // Each of these keys must be present, or the JSONException is printed and
                        // the spinner and lock set above remain in place.
                        String userId = object.getString("id");
                        String nickName = object.getString("nickName");
                        String age = object.getString("age");
                        String email = object.getString("email");
                        String sex = object.getString("sex");
                        String token = object.getString("token");
                        picture_path = object.getString("portraitUrl");
                        String password = object.getString("password");
                        editor.putString("userID", userId);
                        editor.putString("username", nickName);
                        editor.putString("name", email);
                        editor.putString("sex", sex);
                        editor.putString("age", age);
                        editor.remove("password");
                        editor.putString("token", token);

                        editor.putBoolean("isLogin", true);
                        // Marks an email session so SetName refills the email field next time.
                        editor.putString("facebook","no");

                        editor.commit();
                        // Only null is tested here, so an empty portraitUrl stores just
                        // SERVER_URL, and "null" stores SERVER_URL followed by "null".
                        if (picture_path != null) {
                            String url = Constants.SERVER_URL + picture_path;

                                editor.putString("picture path", url).commit();

                        } else if (fbUrl != null) {
                            editor.putString("picture path", fbUrl).commit();
                        }
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();


                    } else {
                        // A non-zero status unlocks the buttons and shows the wrong email or
                        // password toast.
                        clickAble();
                        DensityUtil.showToast(LoginActivity.this, getText(R.string.login_email_pwd_error).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Transport or HTTP failures only unlock the buttons, so the user can retry.
                Log.e("volleyerror", "erro2");
                clickAble();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Locks the five action views while a login is running; the background layout stays clickable.
     */
    private void unClickAble() {
        findViewById(R.id.tv_login).setClickable(false);
        findViewById(R.id.tv_login_forgot).setClickable(false);
        findViewById(R.id.tv_login_facebook).setClickable(false);
        findViewById(R.id.tv_login_skip).setClickable(false);
        findViewById(R.id.tv_login_sign).setClickable(false);

    }

    /**
     * Undoes unClickAble; called after a failed reply and after an image is saved.
     */
    private void clickAble() {
        findViewById(R.id.tv_login).setClickable(true);
        findViewById(R.id.tv_login_forgot).setClickable(true);
        findViewById(R.id.tv_login_facebook).setClickable(true);
        findViewById(R.id.tv_login_skip).setClickable(true);
        findViewById(R.id.tv_login_sign).setClickable(true);
    }

    /**
     * The "name" key holds the email in both login paths, so it refills the email field;
     * "password" is removed by every successful login here, so that field ends up empty
     * afterwards.
     */
    private void SetName() {
        String facebook_login = preferences.getString("facebook", "no");
        Log.i("facebook_login==", facebook_login);
        oldId = preferences.getString("old_userID", "");

        if (facebook_login.equals("yes")) {
            mEmail.setText("");
            mPassword.setText("");
        } else {

            String name = preferences.getString("name", "");
            String password = preferences.getString("password", "");
            mEmail.setText(name);
            mPassword.setText(password);


        }

    }

    /**
     * Reloads the spinner rotation on each call, and the linear interpolator keeps it turning at a
     * constant speed.
     */
    private void setXuanZhuan() {
        // 加载动画
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
        operatingAnim.setInterpolator(new LinearInterpolator());
    }

    /**
     * Writes the bitmap as an avatar file, records its path with isLogin, and then opens
     * MainActivity; a null bitmap does nothing.
     */
    public void saveBitmap(Bitmap bm) {
        Log.e(TAG, "保存图片");
        Log.i("saveBitmap3==", "保存图片");

        if (bm == null) {
            return;
        }

        File f = new File("/storage/emulated/0/ImageSelector/Pictures/", "iohawk_touxiang.jpeg");
        // An existing file is deleted before writing; otherwise the parent folders are created so
        // the stream can open.
        if (f.exists()) {
            f.delete();
        } else {
            f.getParentFile().mkdirs();
        }
        try {

            FileOutputStream out = new FileOutputStream(f);

            // Bitmap.compress ignores the quality argument for the lossless PNG format.
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Log.i(TAG, "已经保存");

            // Only after a successful write is the local path stored, replacing any server or
            // Facebook avatar URL saved earlier.
            editor.putBoolean("isLogin", true);
            editor.putString("picture path", "/storage/emulated/0/ImageSelector/Pictures/iohawk_touxiang.jpeg");
            editor.commit();


            clickAble();
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            Log.d(TAG, "saveBitmap-----logo/storage/emulated/0/ImageSelector/Pictures/iohawk_touxiang.jpeg");


        } catch (FileNotFoundException e1) {
            // A failed open or write only prints, so no navigation happens and the buttons keep
            // their current state.
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads whether write access to external storage is currently granted.
     */
    public void checkPermission() {
        int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
        }
    }
}
