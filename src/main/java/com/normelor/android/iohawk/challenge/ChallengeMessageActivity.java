/*
 * Shows the logged-in user's incoming challenge invitations and lets them accept or refuse one.
 * Each time the screen resumes, it reads the login data from shared preferences, empties mList and
 * posts the addChallengeShow request. Each returned row becomes a ChallengeMessages entry in
 * mList, which MyAdapter reads directly. Tapping a row's accept view stores that row's cid and mid
 * in fields and opens the confirm dialog. Either dialog button calls postDisAgree with "Y" or "N",
 * which posts acceptChallenge using the stored mid. On success it records the challenge state in
 * preferences and either opens ChallengeActivity or reloads the list.
 */
package com.normelor.android.iohawk.challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bean.ChallengeInfo;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.VolleySingleton;
import com.normelor.android.iohawk.view.CircleImageView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeMessageActivity extends Activity implements View.OnClickListener {
    private TextView mNoInfo;
    private String url;
    private Map<String, String> mapChallengeMessages;
    /**
     * Owned by the activity and shared with MyAdapter, which reads this field rather than a copy.
     * Response rows are only appended, so every caller clears it before posting a new list
     * request.
     */
    private List<ChallengeInfo.ChallengeMessages> mList;
    private ListView mListView;
    private MyAdapter adapter;
    private Map<String, String> mapChallengeAgree;
    /**
     * The server calls read these fields rather than parameters. id and token are refreshed from
     * preferences in onResume. cId and mid are set by the last accept-view click, before showInfo
     * runs.
     */
    private String id, mid, cId, token;
    private Bitmap bitmap;
    private String picture_path;
    private Handler handler;
    private Typeface typeFace;
    private SharedPreferences preferences;
    private boolean isLogin;
    private SharedPreferences.Editor editor;
    private static final String TAG = "ChallengeMessageActivity";
    /**
     * Sent as the limit and size form fields of every list request. Nothing in this class changes
     * them, so each request carries 0 and 500.
     */
    private int limit = 0, size = 500;

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_message);
        initView();
        initEvent();
    }

    private void initView() {
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setTypeface(typeFace);
        title.setText(getText(R.string.messages_title));
        mListView = (ListView) findViewById(R.id.challenge_messages);
        mNoInfo = (TextView) findViewById(R.id.messages_no_info);
        mNoInfo.setTypeface(typeFace);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this); // 返回键
        // initEvent must run before onResume, because onResume reads preferences and clears mList.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        handler = new Handler();
        mList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断登录状态
        token = preferences.getString("token", "");
        id = preferences.getString("userID", "");
        isLogin = preferences.getBoolean("isLogin", false);
        // When the user is not logged in, nothing is requested, and the list and the empty-state
        // text keep whatever they last showed.
        if (isLogin) {
            // The list is cleared and the adapter notified before the new request, so the rows are
            // not appended a second time after returning to this screen.
            mList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            postChallengeMsg();
        }
    }

    /**
     * 提示框
     */
    private void showTipsDialog(String tips) {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(dialogView);
        ((TextView) dialog.findViewById(R.id.tv_no_data)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.tv_ok)).setTypeface(typeFace);
        if (tips.equals("noLogin")) {
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.challenge_no_log));
        } else {
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.messages_no_info));
        }
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 挑战邀请
     */
    private void postChallengeMsg() {
        String method = "addChallengeShow";
        // The same endpoint serves both requests; the method form field tells the server which
        // operation to run.
        url = Constants.SERVER_URL + "IOHAWK/Model/challenge.php";
        mapChallengeMessages = new HashMap<String, String>();
        mapChallengeMessages.put("id", id);
        mapChallengeMessages.put("limit", String.valueOf(limit));
        mapChallengeMessages.put("size", String.valueOf(size));
        mapChallengeMessages.put("method", method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("addChallengeShow====", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("status");
                    // Status is compared as the string "0" for success. Any other value shows the
                    // server's error text as a toast. If that error field is missing, getString
                    // throws and the JSONException is only printed.
                    if (status.equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("userArrs");
                        Log.i("jsonArray.length()=", String.valueOf(jsonArray.length()));
                        // The empty-state text is shown only for an empty array on a successful
                        // response; network or parse failures leave its visibility unchanged.
                        if (jsonArray.length() == 0) {
                            mNoInfo.setVisibility(View.VISIBLE);
                        } else {
                            mNoInfo.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ChallengeInfo.ChallengeMessages messagesBean = new ChallengeInfo.ChallengeMessages();
                            // Each row must carry all six keys. A missing key throws
                            // JSONException, which abandons the rest of the loop and skips the
                            // adapter update below, although rows added before the failure stay in
                            // mList.
                            messagesBean.setNickName(jsonObject.getString("nickName"));
                            messagesBean.setId(jsonObject.getString("id"));
                            messagesBean.setCid(jsonObject.getString("cid"));
                            messagesBean.setMid(jsonObject.getString("mid"));
                            messagesBean.setChallengeType(jsonObject.getString("challengeType"));
                            messagesBean.setPortraitUrl(jsonObject.getString("portraitUrl"));
                            mList.add(messagesBean);
                        }
                        // A new adapter is built and attached on every successful response,
                        // replacing the reference that showInfo and onResume later notify.
                        adapter = new MyAdapter(ChallengeMessageActivity.this, mList);
                        adapter.notifyDataSetChanged();
                        mListView.setAdapter(adapter);
                    } else {
                        String error = object.getString("error");
                        DensityUtil.showToast(ChallengeMessageActivity.this, error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP failures are only logged, so the user sees no message and the
                // list stays as it was after clearing.
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as the POST form body; it is the map built just above for
                // this call.
                return mapChallengeMessages;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * 下载图片的线程
     */
    public class ImageThread extends Thread {
        String url;
        Handler handler;
        ImageView imageView;

        public ImageThread(String url, Handler handler, ImageView imageView) {
            this.url = url;
            this.handler = handler;
            this.imageView = imageView;
            Log.i("img_url==", url);
        }

        @Override
        public void run() {
            if (url.equals(Constants.SERVER_URL)) {
                imageView.setImageResource(R.mipmap.more_info_user);
            } else {
                try {
                    final Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            super.run();
        }
    }


    /**
     * 适配器
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * The list argument is not stored. getCount, getItem and getView read the activity's
         * mList, so clearing that field empties the ListView once notifyDataSetChanged runs.
         */
        private MyAdapter(Context context, List<ChallengeInfo.ChallengeMessages> mList) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated and their subviews looked up only when the ListView has no
            // recycled view. Typefaces are applied at that point too, since a recycled view keeps
            // them.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_challenge_messages, null);
                //好友头像
                holder.img = (CircleImageView) view.findViewById(R.id.messages_friend_logo);
                // 好友名字
                holder.title = (TextView) view.findViewById(R.id.messages_friend_name);
                // 邀请信息
                holder.info = (TextView) view.findViewById(R.id.messages_invite);
                // 接受邀请
                holder.addBtn = (TextView) view.findViewById(R.id.message_accept);
                // 拒绝
                holder.refuseBtn = (TextView) view.findViewById(R.id.message_refuse);

                holder.title.setTypeface(typeFace);
                holder.info.setTypeface(typeFace);
                holder.addBtn.setTypeface(typeFace);
                holder.refuseBtn.setTypeface(typeFace);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (position >= 0) {
                final ChallengeInfo.ChallengeMessages messagesBean = mList.get(position);
                picture_path = messagesBean.getPortraitUrl();//图片URL
                // The add_friends_logo placeholder shows while loading and on failure. Images are
                // cached in memory and on disk, and RGB_565 stores 2 bytes per pixel instead of 4
                // for ARGB_8888.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                // The stored portrait URL is a path relative to the server. With portraitUrl
                // "img/a.png", the loaded address is SERVER_URL followed by "img/a.png".
                ImageLoader.getInstance().displayImage(Constants.SERVER_URL + picture_path, holder.img, options);
                String name = messagesBean.getNickName();
                //对内容进行处理
                if (messagesBean.getChallengeType().equals("daily speed")) {
                    holder.info.setText(getText(R.string.messages_invite) + " " + getText(R.string.speed));
                } else {
                    holder.info.setText(getText(R.string.messages_invite) + " " + getText(R.string.distance));
                }
                holder.title.setText(name);
                // The listener is replaced on every bind and captures this position's bean. A
                // recycled row therefore acts on the entry it currently shows, not on the one it
                // was first built for.
                holder.addBtn.setTag(position);
                holder.addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // These fields must be set before showInfo, because postDisAgree sends mid
                        // and its success handler stores cId.
                        cId = messagesBean.getCid();
                        mid = messagesBean.getMid();
                        showInfo(position);
                    }
                });
            }
            return view;
        }
    }

    /**
     * 确认信息提示
     *
     * @param position
     */
    public void showInfo(final int position) {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_dis_agree, null);
        dialog.setContentView(dialogView);
        ((TextView) dialog.findViewById(R.id.dialog_info)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.dialog_cancel)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.dialog_ok)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.dialog_cancel)).setText(getText(R.string.message_refuse));
        ((TextView) dialog.findViewById(R.id.dialog_ok)).setText(getText(R.string.message_accept));
        ((TextView) dialog.findViewById(R.id.dialog_info)).setText(getText(R.string.messages_agree) + " " + mList.get(position).getNickName() + "'s " + getText(R.string.messages_agree01));
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button refuses. The list is cleared right after the request is
                // queued, and postDisAgree reloads it only if the server reports success.
                postDisAgree("N");
                mList.clear();
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting reloads the list straight away without waiting for the answer.
                // postDisAgree then leaves this screen if the server reports success.
                postDisAgree("Y");
                // 接受挑战后，要重新请求挑战信息列表
                mList.clear();
                adapter.notifyDataSetChanged();
                postChallengeMsg();
                dialog.dismiss();
            }
        });
        // Only the two buttons close the dialog, so each invitation ends with an explicit accept
        // or refuse.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 是否接受挑战
     *
     * @param disAgree
     */
    private void postDisAgree(final String disAgree) {
        String method = "acceptChallenge";
        url = Constants.SERVER_URL + "IOHAWK/Model/challenge.php";
        mapChallengeAgree = new HashMap<String, String>();
        // Unlike the list request, this one identifies the user by token and the invitation by mid
        // rather than by user id.
        mapChallengeAgree.put("token", token);
        mapChallengeAgree.put("mid", mid);
        mapChallengeAgree.put("choose", disAgree);
        mapChallengeAgree.put("method", method);
        Log.i("DisAgree_token==", " mid==" + mid + " choose==" + disAgree + " method==" + method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("DisAgree====", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("status");
                    if (status.equals("0")) {
                        // After any successful answer, "01" is written under inChallenge. commit
                        // writes synchronously, so the value is stored before ChallengeActivity
                        // starts.
                        editor.putString("inChallenge", "01");
                        editor.commit();
                        if (disAgree.equals("Y")) {
                            // Only an accept stores the challenge id, taken from the cId field set
                            // by the accept-view click.
                            editor.putString("cidString", cId);
                            editor.commit();
                            // 跳转至挑战界面
                            Intent intent = new Intent(ChallengeMessageActivity.this, ChallengeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            // After a successful refusal the list is fetched again; it was already
                            // cleared by the cancel button.
                            postChallengeMsg();
                        }
                    } else {
                        // A non-zero status leaves preferences untouched and shows the server's
                        // error text as a toast.
                        String error = object.getString("error");
                        DensityUtil.showToast(ChallengeMessageActivity.this, error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapChallengeAgree;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, so any click here closes the
        // screen.
        finish();
    }

    /**
     * Holds one row's subviews so that findViewById runs once per inflated row rather than on
     * every bind.
     */
    private static class ViewHolder {
        public CircleImageView img;
        public TextView title;
        public TextView info;
        public TextView addBtn;
        public TextView refuseBtn;
    }
}
