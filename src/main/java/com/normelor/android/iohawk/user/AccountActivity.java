/*
 * Shows the signed-in user's name, phone or email, and age from the shared preferences, and lets
 * the user change the avatar, nickname or password, or sign out. onResume re-reads these values on
 * every return to the screen, so values saved by other screens appear here; the nickname and
 * avatar flows also write their results back to the same preferences. An avatar pick goes through
 * the image selector and arrives in onActivityResult, where getPic downscales the chosen file, the
 * view shows it at once, and UploadTask sends it to the server on a background thread. Nickname
 * changes use a Volley POST whose success handler updates the label and the stored username.
 * Signing out clears the login flag and stored picture path, then returns to MainActivity.
 */
package com.normelor.android.iohawk.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.MainActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.GlideLoader;
import com.normelor.android.iohawk.utils.MultipartEntity;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.SystemUtility;
import com.normelor.android.iohawk.utils.VolleySingleton;
import com.normelor.android.iohawk.view.CircleImageView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人账户信息界面
 */
public class AccountActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "AccountActivity";
    /**
     * Request code passed to the image selector; onActivityResult ignores any result that carries
     * a different code.
     */
    public static final int REQUEST_CODE = 1000;

    private TextView mName, mAge, mEmail;
    private CircleImageView mPhoto;
    /**
     * The profile strings are copied from preferences in onResume. path instead holds the avatar
     * file path: first the stored "picture path", then the last image selected.
     */
    private String path, name, firstName, lastName, email, phone, token, fullName, age, method, newName, newFirstName, newLastName, newUserName;
    private Typeface typeFace;
    private Intent intent;
    private String languageCode;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * isLogin is reloaded on every onResume and gates the photo, nickname and logout actions.
     * isNetOn is sampled only once, in initView.
     */
    private boolean isLogin, isNetOn;
    /**
     * Form fields for the latest nickname request; replaced on each postChangeName call.
     */
    private Map<String, String> map;
    /**
     * Passed to the selector as its current selection and refilled from each result; cleared once
     * a picked image decodes.
     */
    private ArrayList<String> pathList = new ArrayList<>();
    String url = Constants.SERVER_URL + "IOHAWK/Model/upload.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initView();
        initEvent();
    }

    private void initView() {
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.account_title));
        // This is the application-wide preferences object, the same store AccountChangePwdActivity
        // edits.
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        mPhoto = (CircleImageView) findViewById(R.id.account_logo);
        mName = (TextView) findViewById(R.id.account_name);
        mName.setTypeface(typeFace);
        mEmail = (TextView) findViewById(R.id.account_email);
        mEmail.setTypeface(typeFace);
        mAge = (TextView) findViewById(R.id.account_age);
        mAge.setTypeface(typeFace);

        ((TextView) findViewById(R.id.account_change_photo_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.account_change_password_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.account_name_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.email_or_phone)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.account_age_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.account_log_out)).setTypeface(typeFace);

        isNetOn = DensityUtil.isNetworkAvailable(AccountActivity.this);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.account_change_photo).setOnClickListener(this);
        findViewById(R.id.account_change_password).setOnClickListener(this);
        findViewById(R.id.account_name_ll).setOnClickListener(this);
        findViewById(R.id.account_log_out).setOnClickListener(this);


        // getPic stores this value after a pick, so the chosen avatar reappears when the screen is
        // created again.
        path = preferences.getString("picture path", "");
        intent = new Intent();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.add_friends_logo) //设置图片在下载期间显示的图片
                .showImageOnFail(R.mipmap.add_friends_logo)//设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)   //设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)   //设置图片以如何的编码方式显示
                .build();                         //创建配置过得DisplayImageOption对象
        ImageLoader.getInstance().displayImage(path, mPhoto, options);
    }

    @Override
    protected void onResume() {
        super.onResume();
        languageCode = SystemUtility.getLocaleLanguage(this);
        isLogin = preferences.getBoolean("isLogin", false);
        name = preferences.getString("username", "");
        firstName = preferences.getString("firstName", "");
        lastName = preferences.getString("lastName", "");
        email = preferences.getString("name", "");
        phone = preferences.getString("phone", "");
        token = preferences.getString("token", "");
        age = preferences.getString("age", "");
        Log.i("age==", age);
        fullName = lastName + " " + firstName;

        // When signed in, a phone value of the literal text "null" counts as no phone, and the
        // email is shown instead; the email is kept under the "name" key.
        if (isLogin) {

            mName.setText(name);
            if (!phone.isEmpty() && !phone.equals("null")) {
                mEmail.setText(phone);
            } else {
                mEmail.setText(email);
            }
            // If the stored birth value cannot be converted, the stack trace is printed and the
            // age label keeps its earlier text.
            try {
                String ageStr = String.valueOf(DensityUtil.getAgeFromBirthTime(age));
                mAge.setText(ageStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // When signed out, the labels are blanked so values from an earlier session do not
            // stay on screen.
            mName.setText("");
            mEmail.setText("");
            mAge.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.account_change_photo:
                if (isLogin) {
                    if (DensityUtil.isNetworkAvailable(this)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // 允许向相机/裁剪传递 file:// Uri
                            try {
                                // Looks up the hidden static StrictMode method by reflection and
                                // invokes it with a null receiver. Any failure is only printed,
                                // and the selector still opens.
                                java.lang.reflect.Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        setPhoto();
                    } else {
                        DensityUtil.showToast(this, getText(R.string.homefragment_check_network).toString());
                    }
                }

                break;
            // This action does not check isLogin here; AccountChangePwdActivity checks the login
            // flag itself before posting.
            case R.id.account_change_password:
                if (DensityUtil.isNetworkAvailable(this)) {
                    startActivity(new Intent(this, AccountChangePwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    DensityUtil.showToast(this, getText(R.string.homefragment_check_network).toString());
                }

                break;
            case R.id.account_name_ll:
                if (isLogin) {
                    if (DensityUtil.isNetworkAvailable(this)) {
                        changeNameDialog();
                    } else {
                        DensityUtil.showToast(this, getText(R.string.homefragment_check_network).toString());
                    }
                }
                break;
            case R.id.account_log_out:
                if (isLogin) {
                    if (DensityUtil.isNetworkAvailable(this)) {
                        showLogOutDialog();
                    } else {
                        DensityUtil.showToast(this, getText(R.string.no_login).toString());
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * 修改昵称对话框
     */
    private void changeNameDialog() {
        // A new dialog is built on each call. The OK handler dismisses it whether or not a request
        // was sent.
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rename_user, null);
        dialog.setContentView(dialogView);
        final EditText mUsername = (EditText) dialog.findViewById(R.id.account_new_name);
        mUsername.setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.account_change_name_cancel)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.account_change_name_ok)).setTypeface(typeFace);
        dialog.findViewById(R.id.account_change_name_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.account_change_name_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                newName = mUsername.getText().toString();
                // Whitespace-only input counts as empty, but the untrimmed text is what gets
                // posted; for example, "  Bob " is sent with its spaces.
                if (!newName.trim().isEmpty()) {
                    postChangeName(newName);
                } else {
                    DensityUtil.showToast(AccountActivity.this, getText(R.string.empty_name).toString());
                }

                dialog.dismiss();
            }
        });
        // Only the two buttons close the dialog; touches outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Posts updateUserInfo to user.php with the session token and the new nickname. A JSON reply
     * whose status is "0" counts as success.
     */
    private void postChangeName(final String newName) {
        String url = Constants.SERVER_URL + "IOHAWK/Model/user.php";
        map = new HashMap<>();
        String method = "updateUserInfo";
        map.put("token", token);
        map.put("nickName", newName);
        map.put("method", method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("Response_s==", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("status");
                    // On success the label and the stored username change together, so the next
                    // onResume shows the new name as well.
                    if (status.equals("0")) {
                        mName.setText(newName);
                        editor.putString("username", newName);
                        editor.commit();
                        DensityUtil.showToast(AccountActivity.this, getText(R.string.account_name_change_success).toString());
                    } else {
                        DensityUtil.showToast(AccountActivity.this, getText(R.string.account_name_change_failed).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP errors are only logged; the user sees no message.
                Log.e("volleyerror", "erro2");
            }
        }) {
            //此处Post请求传参
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes these entries as the POST body.
                return map;

            }

        };
        VolleySingleton.getVolleySingleton(AccountActivity.this).addToRequestQueue(stringRequest);


    }

    /**
     * 注销账号对话框
     */
    private void showLogOutDialog() {
        // Reuses a generic dialog layout: its text is replaced with the logout prompt and its
        // value field is hidden.
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_log_out, null);
        dialog.setContentView(dialogView);
        ((TextView) dialog.findViewById(R.id.tv_speed_text)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.blt_set_ok_fix)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.blt_set_cancle_fix)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(R.string.account_setting_logout_info);
        dialog.findViewById(R.id.tv_speed_value).setVisibility(View.GONE);
        dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // logout calls finish; the dismiss that follows still closes the dialog window.
                logout();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 注销操作
     */
    private void logout() {
        // If the stored "facebook" flag is "yes", the SDK session is also closed when a current
        // access token exists, and the flag is reset to "no". Both branches clear isLogin and the
        // picture path, and reset the views.
        String facebook = preferences.getString("facebook", "no");
        if (facebook.equals("yes")) {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
            editor.putBoolean("isLogin", false);
            editor.putString("picture path", "");
            editor.putString("facebook", "no");
            editor.commit();
            mPhoto.setImageResource(R.mipmap.more_info_user);
            mName.setText("");
            mEmail.setText("");
            mAge.setText("");

        } else {
            editor.putString("picture path", "");
            editor.putBoolean("isLogin", false);
            editor.commit();
            mPhoto.setImageResource(R.mipmap.more_info_user);
            mName.setText("");
            mAge.setText("");
            mEmail.setText("");
        }
        // Returns to MainActivity with personal mode 0. CLEAR_TOP removes any activities above an
        // existing MainActivity, and finish closes this screen too.
        intent.setClass(AccountActivity.this, MainActivity.class);
        intent.putExtra(Constants.PREFENCES_PERSONAL_MODE, 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 保存本地图片路径，并将图片按比例缩放后取出
     *
     * @return bitmap 图片
     */
    public Bitmap getPic() {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Saving the path here is what lets initEvent show this avatar after the screen is
            // recreated.
            editor.putString("picture path", path);
            editor.commit();
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            options.inSampleSize = 1;
            int w = 320;
            int h = 480;
            int widthRatio = outWidth / w;
            int heightRatio = outHeight / h;
            // The sample size is the larger integer ratio against 320x480. For example, 1280x1920
            // gives max(4, 4) = 4 and decodes at 320x480; an image smaller in both sides gives 0,
            // which BitmapFactory treats as 1 (full size).
            options.inSampleSize = Math.max(widthRatio, heightRatio);
            options.inJustDecodeBounds = false;

            // Returns null if the file cannot be decoded, and onActivityResult then skips the
            // upload.
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    /**
     * 打开相册选取、上传头像
     */
    private void setPhoto() {
        // Configures a single cropped pick or camera shot, stored under the
        // "/ImageSelector/Pictures" directory that UploadTask splits the path on. The result
        // returns to onActivityResult under REQUEST_CODE.
        ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
                // 设置状态栏颜色
                .steepToolBarColor(getResources().getColor(R.color.blue))
                // 设置标题栏背景颜色
                .titleBgColor(getResources().getColor(R.color.blue))
                // 设置确认完成按钮文字颜色
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                // 设置标题栏文字颜色
                .titleTextColor(getResources().getColor(R.color.white))
                // 开启单选   （默认为多选）
                .singleSelect()
                // 开启裁剪
                .crop()
                // 多选时最多可选的图片数
                .mutiSelectMaxSize(9)
                .pathList(pathList)
                .filePath("/ImageSelector/Pictures")
                .showCamera()
                .requestCode(REQUEST_CODE)
                .build();

        ImageSelector.open(this, imageConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, a cancelled pick, or a missing Intent are ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            //返回多选图片路径
            List<String> pathList = data.getStringArrayListExtra("select_result");
            for (String path : pathList) {
                Log.i(TAG, path);
            }
            this.pathList.clear();
            this.pathList.addAll(pathList);
            if (pathList.size() > 0) {
                // Only the last path is used. With an empty list, path keeps its earlier value,
                // and getPic decodes that file.
                path = pathList.get(pathList.size() - 1);
            }

            Bitmap photo_bmp = getPic();
            if (photo_bmp != null) {
                AccountActivity.UploadTask uploadTask = new AccountActivity.UploadTask();
                // The upload starts in the background and the avatar is shown at once, before the
                // server replies; the upload's outcome is only logged.
                uploadTask.execute(photo_bmp);
                mPhoto.setImageBitmap(photo_bmp);
                // Clearing the list lets the next selector open with nothing preselected.
                this.pathList.clear();
            }


        }
    }

    /**
     * Compresses the bitmap, posts it as multipart form data to upload.php, and returns the
     * response body, or null when no response arrives.
     */
    private class UploadTask extends AsyncTask<Bitmap, Void, String> {
        private static final String TAG = "AccountActivity";
        private static final String uploadURL = Constants.SERVER_URL + "IOHAWK/Model/upload.php";

        @Override
        protected String doInBackground(Bitmap... params) {
            if (params[0] == null) {
                return null;
            }
            final Bitmap bitmap = params[0];
            String result = null;

            // The first encoding is PNG, whose quality argument the platform ignores; rate only
            // matters for the JPEG passes.
            int rate = 100;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            /**
             * 压缩图片
             */
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            /**
             * 过大时逐步降低JPEG质量重新压缩
             */
            while (true) {
                // While the output exceeds 150 KB, the bitmap is re-encoded as JPEG at 10 points
                // lower quality. A 400,000-byte PNG is 390 KB, so the next pass uses JPEG at 90,
                // then 80, and so on. kb rounds down, so output up to 154,623 bytes (150 KB) is
                // accepted.
                int kb = os.size() / 1024;
                if (kb > 150) {
                    rate -= 10;
                    // reset discards the previous encoding, so the next size check measures only
                    // the new one.
                    os.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, rate, os);
                } else {
                    break;
                }
            }

            final InputStream is = new ByteArrayInputStream(os.toByteArray());
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uploadURL);
            httppost.setHeader("Content-Type", "multipart/form-data; boundary=AaB03x");
            MultipartEntity reqEntity = new MultipartEntity();
            Log.d(TAG, "showValue_httppost_path=" + path);
            // Takes the text after "Pictures/" in the selected path; it is only logged.
            String name = path.split("Pictures/")[1];
            Log.d(TAG, "name" + name);
            // Adds the compressed stream under form field "upfile", with the session token as the
            // first argument and a millisecond-timestamp ".png" file name.
            reqEntity.addPart(token, "upfile", System.currentTimeMillis() + ".png", is);
            httppost.setEntity(reqEntity);
            /**
             *返回回應檢驗
             */
            Log.i(TAG, "request " + httppost.getRequestLine());
            HttpResponse response = null;
            // Connection or protocol failures are printed and leave response null, so the method
            // returns null.
            try {
                response = httpclient.execute(httppost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            /**
             * 服务器回応
             */
            if (response != null) {
                Log.i(TAG, "response " + response.getStatusLine().toString());
                try {
                    /**
                     * read响应
                     */
                    InputStream inputStream = response.getEntity().getContent();
                    StringBuffer out = new StringBuffer();
                    byte[] b = new byte[4096];
                    // Reads the body in 4 KB chunks and decodes each chunk with the platform
                    // default charset.
                    for (int n; (n = inputStream.read(b)) != -1; ) {
                        out.append(new String(b, 0, n));
                    }
                    Log.d(TAG, "------" + out.toString());
                    result = out.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Both streams are in memory and are closed only after the request has finished.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread; the result is logged and nothing on screen changes.
            super.onPostExecute(s);
            Log.d(TAG, "result=" + s);
        }
    }

}
