/*
 * Lists the friend requests waiting for the logged-in user and lets them accept or refuse each
 * one. On each resume, onResume reads the user id, token and login flag from shared preferences,
 * clears mList and posts requestAddShow; the response appends one bean per request to mList.
 * MyAdapter reads mList directly, so each refill is followed by notifyDataSetChanged. A row's
 * accept button opens showInfo, whose two buttons post confirmAdd with "N" or "Y" for that row's
 * id, and a successful answer clears and reloads the list. initEvent must run before onResume,
 * because it creates the preferences, list and adapter that onResume uses.
 */
package com.normelor.android.iohawk.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.normelor.android.iohawk.bean.FriendsInfo;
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
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesActivity extends Activity implements View.OnClickListener {
    private List<FriendsInfo.MessagesBean> mList;
    private MyAdapter adapter;
    private ListView mListView;
    private Typeface typeFace;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Handler handler;
    /**
     * url and the two parameter maps are replaced by each request method, and each request's
     * getParams reads its map back from these fields.
     */
    String url;
    Map<String, String> map;
    Map<String, String> mapMessages;
    private boolean isLogin;
    private String token;
    private Bitmap bitmap;
    private String picture_path;
    private String id;
    private TextView mNoInfo;
    /**
     * Written by getView for every row it binds, so it holds the last bound row's id until
     * showInfo sets it to the clicked request just before posting.
     */
    private String friendId;
    private String friendName;
    /**
     * limit and size are sent unchanged on every fetch, as 0 and 500; nothing in this class
     * changes them.
     */
    private int limit = 0;
    private int size = 500;
    private static final String TAG = "MessagesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        initEvent();

    }

    private void initView() {

        // The same asset font is applied to the title, the empty-list text, every row and both
        // dialogs.
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.message_title));
        mNoInfo = (TextView) findViewById(R.id.messages_no_info);
        mListView = (ListView) findViewById(R.id.messages);
        mNoInfo.setTypeface(typeFace);
        mListView = (ListView) findViewById(R.id.messages);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        // Uses the application's shared preferences instance, which must already exist here or
        // edit() throws a NullPointerException.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        handler = new Handler();
        mList = new ArrayList<FriendsInfo.MessagesBean>();
        // The adapter is created empty here but is only attached to mListView once the first
        // successful fetch arrives.
        adapter = new MyAdapter(MessagesActivity.this, mList);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a login or logout made on another screen takes effect when the
        // user comes back.
        id = preferences.getString("userID", "");
        token = preferences.getString("token", "");
        isLogin = preferences.getBoolean("isLogin", false);
        // When not logged in, no request is made and the list keeps whatever rows it already had.
        if (isLogin) {
            // Responses append to mList, so clearing first keeps a second resume from showing
            // every request twice.
            mList.clear();
            adapter.notifyDataSetChanged();
            postMessages();
        }
    }

    private void showTipsDialog(String tipType) {
        final Dialog dialog = new Dialog(MessagesActivity.this, R.style.dialog_warn);
        View view = LayoutInflater.from(MessagesActivity.this).inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(view);
        ((TextView) dialog.findViewById(R.id.tv_no_data)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.tv_ok)).setTypeface(typeFace);
        // tipType must not be null; any value other than "noLogin" shows the no-messages text.
        if (tipType.equals("noLogin")) {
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

    private void postMessages() {
        String methodMessages = "requestAddShow";
        url = Constants.SERVER_URL + "IOHAWK/Model/friend.php";
        mapMessages = new HashMap<>();
        mapMessages.put("id", id);
        mapMessages.put("limit", String.valueOf(limit));
        mapMessages.put("size", String.valueOf(size));
        mapMessages.put("method", methodMessages);

        // Volley delivers these callbacks on the main thread, which is why the listeners update
        // views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "Messages_friend====" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("status").equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("friends");
                        Log.i("jsonArray.length()=", String.valueOf(jsonArray.length()));
                        // An empty array shows the no-info text and leaves the list empty.
                        if (jsonArray.length() == 0) {
                            mNoInfo.setVisibility(View.VISIBLE);
                        } else {
                            mNoInfo.setVisibility(View.GONE);
                        }
                        // Each entry must carry nickName, id and portraitUrl; a missing key throws
                        // JSONException, which stops the loop and leaves earlier entries in mList
                        // without a notifyDataSetChanged call.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            FriendsInfo.MessagesBean messagesInfo = new FriendsInfo.MessagesBean();
                            messagesInfo.setNickName(jsonObject.getString("nickName"));
                            messagesInfo.setId(jsonObject.getString("id"));
                            messagesInfo.setPortraitUrl(jsonObject.getString("portraitUrl"));
                            mList.add(messagesInfo);
                        }
                        adapter.notifyDataSetChanged();
                        // Setting the adapter here means the ListView shows nothing until a fetch
                        // succeeds; later calls attach the same adapter again.
                        mListView.setAdapter(adapter);
                    } else {
                        // With a non-zero status, the server's error text is shown as a toast and
                        // the list stays as it was cleared.
                        DensityUtil.showToast(MessagesActivity.this, object.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only logged; the list stays empty and the no-info text
                // keeps its previous visibility.
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the field rather than a local copy, so the body is built from whatever
                // mapMessages holds when Volley reads it.
                return mapMessages;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }


    @Override
    public void onClick(View v) {
        finish();
    }

    private static class ViewHolder {
        public TextView title;
        public TextView addBtn;
        public TextView refuseBtn;
        public CircleImageView img;
    }

    /**
     * An inner class, so getCount, getItem and getView read the activity's mList field; changing
     * that list and calling notifyDataSetChanged is what refreshes the rows.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<FriendsInfo.MessagesBean> mList) {
            //根据context上下文加载布局
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position in the data set.
            //获取数据集中与指定索引对应的数据项
            return mList.get(position);
        }

        /**
         * The position doubles as the row id, so ids shift whenever the list is refilled.
         */
        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //获取在列表中与指定索引对应的行id
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //Get a View that displays the data at the specified position in the data set.
            //获取一个在数据集中指定索引的视图来显示数据
            final ViewHolder holder;
            //如果缓存convertView为空，则需要创建View
            if (convertView == null) {
                // A holder is made only when a new row is inflated; recycled rows get theirs back
                // from the view tag set below.
                holder = new ViewHolder();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.item_friends_messages, null);
                holder.img = (CircleImageView) convertView.findViewById(R.id.messages_friend_logo);
                holder.title = (TextView) convertView.findViewById(R.id.messages_friend_name);
                holder.addBtn = (TextView) convertView.findViewById(R.id.message_accept);
                holder.refuseBtn = (TextView) convertView.findViewById(R.id.message_refuse);
                // Typefaces are set only at inflation, and recycled rows keep them.
                holder.title.setTypeface(typeFace);
                ((TextView) convertView.findViewById(R.id.message_add_info_tv)).setTypeface(typeFace);
                holder.addBtn.setTypeface(typeFace);
                holder.refuseBtn.setTypeface(typeFace);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position >= 0) {
                FriendsInfo.MessagesBean messagesBean = mList.get(position);
                picture_path = messagesBean.getPortraitUrl();

                // The friend logo shows while loading and on failure. Memory and disk caching stop
                // a portrait being fetched again on scroll, and RGB_565 uses 2 bytes per pixel
                // instead of 4, so a 100 by 100 portrait takes 20,000 bytes instead of 40,000.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo).cacheInMemory(true)
                        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                // portraitUrl is a path relative to the server, so "img/a.png" is loaded from
                // SERVER_URL followed by "img/a.png".
                ImageLoader.getInstance().displayImage(Constants.SERVER_URL + picture_path, holder.img, options);

                String nickName = messagesBean.getNickName();
                holder.title.setText(nickName);
                // This overwrites the shared friendId on every bind, which is why the dialog
                // buttons set it again from the clicked row.
                friendId = messagesBean.getId();
                holder.addBtn.setTag(position);
                // A new listener is set on each bind, so a recycled row opens the dialog for its
                // current position, not the one it was first made for.
                holder.addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfo(position);
                    }
                });

            }
            return convertView;
        }
    }

    /**
     * Fetches one image on its own thread and hands the decoded bitmap to the handler, which
     * applies it on the handler's thread.
     */
    public class ImageThread extends Thread {
        String url;
        Handler handler;
        ImageView imageView;

        public ImageThread(String url, Handler handler, ImageView imageView) {
            super();
            this.url = url;
            this.handler = handler;
            this.imageView = imageView;
            Log.i("img_url==", url);
        }

        @Override
        public void run() {
            // A URL equal to the bare server address has no image path, so the default user
            // picture is used without a network call.
            if (url.equals(Constants.SERVER_URL)) {
                imageView.setImageResource(R.mipmap.more_info_user);
            } else {
                try {
                    final URL imgUrl = new URL(this.url);
                    InputStream is = imgUrl.openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    // Decoding happens on this thread and only the view update is posted; on
                    // IOException the view keeps its current image.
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
     * Opens an accept or refuse dialog for the request at position; requestId is taken from mList
     * when the dialog opens, so a later reload cannot change which request is answered.
     */
    public void showInfo(final int position) {
        // the request answered is the one of the clicked row
        final String requestId = mList.get(position).getId();
        final Dialog dialog = new Dialog(MessagesActivity.this, R.style.dialog_warn);
        View view = LayoutInflater.from(MessagesActivity.this).inflate(R.layout.dialog_dis_agree, null);
        dialog.setContentView(view);
        ((TextView) dialog.findViewById(R.id.dialog_info)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.dialog_cancel)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.dialog_ok)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.dialog_cancel)).setText(getText(R.string.message_refuse));
        ((TextView) dialog.findViewById(R.id.dialog_ok)).setText(getText(R.string.message_accept));
        ((TextView) dialog.findViewById(R.id.dialog_info)).setText(getText(R.string.message_agree)+" "+ mList.get(position).getNickName() + "'s "+ getText(R.string.message_agree_info));
        // The cancel button is relabelled as refuse and sends "N"; the ok button is relabelled as
        // accept and sends "Y".
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // friendId is set here because getView may have overwritten it with another row's
                // id since the dialog opened.
                friendId = requestId;
                postDisAgree("N");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendId = requestId;
                postDisAgree("Y");
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);    //禁止点击空白处消失
        dialog.show();

    }

    //    同意或拒绝
    private void postDisAgree(String choose) {
        // Unlike the fetch, which sends the user id, this call identifies the user by the token
        // read in onResume.
        String method = "confirmAdd";
        url = Constants.SERVER_URL + "IOHAWK/Model/friend.php";
        map = new HashMap<>();
        map.put("token", token);
        map.put("friendId", friendId);
        map.put("choose", choose);
        map.put("method", method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "DisAgree====" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // On success the server's message is shown, then the list is cleared and
                    // fetched again, so the answered request leaves the list once the server stops
                    // returning it.
                    if (object.getString("status").equals("0")) {
                        DensityUtil.showToast(MessagesActivity.this, object.getString("message"));
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        postMessages();
                    } else {
                        // On failure the toast shows the server's error text and the current rows
                        // stay as they are.
                        DensityUtil.showToast(MessagesActivity.this, object.getString("error"));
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
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

}
