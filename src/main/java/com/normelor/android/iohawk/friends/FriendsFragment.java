/*
 * Shows the signed-in user's friend list and a friend search box, loading both through Volley POST
 * requests to the server's friend.php endpoint. onResume reads the login flag and user id from the
 * shared preferences and, when the network is up, requests the full list (showStyle "01") plus a
 * second request whose result only changes the messages icon. Typing, the keyboard search key or
 * the search icon send a name search ("02"), held to one per two seconds by processFlag and
 * TimeThread; emptying the box reloads the full list. Each successful response appends rows to
 * mList, which MyAdapter reads directly, so every caller clears mList before posting. Tapping a
 * row saves that friend's id in the preferences and opens the friend detail screen.
 */
package com.normelor.android.iohawk.friends;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.facebook.login.widget.ProfilePictureView;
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

/**
 * Registers itself as both the pull-to-refresh listener and the click listener for the title-bar
 * icons and the search icon, so onRefresh and onClick below serve those views.
 */
public class FriendsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View rootView;
    /**
     * The user id read from the "userID" preference on each resume; it is an empty string when no
     * id is stored, and it is sent as "id" in every request.
     */
    private String id;
    /**
     * Either "01" (load all friends) or "02" (search by name); postFriends picks the request
     * method and the response array from it.
     */
    private String showStyle;
    private String tipsStyle;
    private String methodFriends;
    private boolean isLogin;

    /**
     * Sent as the strings "0" and "500" with every request and never changed in this class.
     */
    private int limit = 0;
    private int size = 500;

    private SwipeRefreshLayout mSwipeLayout;
    private SharedPreferences preference;

    private MyAdapter adapter;
    private Handler handler;
    /**
     * Message code for the delayed refresh; mHandler reacts only to this value.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    /**
     * Holds the array from the latest successful postFriends response: "friends" for a full load,
     * "users" for a search.
     */
    private JSONArray jsonArray;
    /**
     * Backing rows for the list view; MyAdapter reads this field itself, so clearing or appending
     * here is what changes the rows shown.
     */
    private List<FriendsInfo.FriendsBean> mList;
    private SharedPreferences.Editor mEditor;
    private String friendId;

    private Typeface typeFace;
    private TextView mNoFriends;
    private TextView mNoLogin;

    private String url;
    private Map<String, String> mapFriends;
    private Map<String, String> mapMessages;
    private EditText searchFriendsEt;
    /**
     * The trimmed term sent by the latest search, which TimeThread compares with the box to spot
     * text typed while searches were held back.
     */
    private String friendName;
    private boolean isSearchClick = false;
    /**
     * True while a new search may be sent; setProcessFlag clears it and TimeThread sets it again
     * after two seconds.
     */
    private boolean processFlag = true;
    private ListView sortListView;
    private String picture_path;
    private Bitmap bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();//初始化
    }

    private void initView() {
        // One typeface loaded from the app assets and reused for the title, search box,
        // empty-state labels, dialog texts and list rows.
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) rootView.findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.text_title)).setText(getText(R.string.friends_title));
        ((ImageView) rootView.findViewById(R.id.top_back)).setImageResource(R.mipmap.message_nodata);
        ((ImageView) rootView.findViewById(R.id.top_info)).setImageResource(R.mipmap.add_friends_btn);

        searchFriendsEt = (EditText) rootView.findViewById(R.id.search_friends_et);
        searchFriendsEt.setTypeface(typeFace);
        // The watcher fires on every edit, so each keystroke may start a search or a full reload.
        searchFriendsEt.addTextChangedListener(textWatcher);

        mNoFriends = (TextView) rootView.findViewById(R.id.no_friends);
        mNoLogin = (TextView) rootView.findViewById(R.id.no_login);
        mNoFriends.setTypeface(typeFace);
        mNoLogin.setTypeface(typeFace);

        sortListView = (ListView) rootView.findViewById(R.id.lv_contact);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        //设置刷新颜色
        mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        initEvent();//初始化事件
    }

    private void initEvent() {
        // The preferences come from the application object, so the login state and user id are the
        // ones other screens write.
        preference = MyApplication.preferences;
        mEditor = preference.edit();
        //创建SwipeRefreshLayout监听器
        mSwipeLayout.setOnRefreshListener(this);

        // Created on the main thread, so TimeThread can post UI work back through it.
        handler = new Handler();
        //创建FriendsInfo类存储数据列表
        mList = new ArrayList<>();
        //实例化适配器
        adapter = new MyAdapter(getActivity(), mList);
        //初始化点击事件
        rootView.findViewById(R.id.top_info).setOnClickListener(this);//跳转至朋友搜索界面
        rootView.findViewById(R.id.top_back).setOnClickListener(this);//跳转至消息界面
        rootView.findViewById(R.id.search_friends_iv).setOnClickListener(this);//搜索
        searchFriendsEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Blank or space-only text is swallowed without sending a request.
                    if (searchFriendsEt.getText().toString().trim().isEmpty()) {

                    } else {
                        // Same throttled search as the watcher and the search icon: send at most
                        // one search, then let TimeThread reopen the gate two seconds later.
                        if (isLogin && processFlag) {
                            setProcessFlag();
                            isSearchClick = true;
                            mList.clear();
                            adapter.notifyDataSetChanged();
                            showStyle = "02";
                            postFriends(showStyle);
                            TimeThread timeThread = new TimeThread();
                            timeThread.start();
                        }
                    }
                    // Returning true for every search action marks the key as handled, even when
                    // nothing was sent.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //初始化数据
        isLogin = preference.getBoolean("isLogin", false);
        id = preference.getString("userID", "");
        if (isLogin) {
            mNoLogin.setVisibility(View.GONE);
            mList.clear();
            adapter.notifyDataSetChanged();
            // Without a network only a toast is shown, and the list stays as it was.
            boolean isNet = DensityUtil.isNetworkAvailable(getActivity());
            if (isNet) {
                mList.clear();
                adapter.notifyDataSetChanged();
                // A full reload plus the message check; postMessages only swaps the messages icon
                // and never touches the list.
                showStyle = "01";
                postFriends(showStyle);
                postMessages();
            } else {
                DensityUtil.showToast(getActivity(), getText(R.string.homefragment_check_network).toString());
            }
        } else {
            // When logged out, the no-friends label is hidden and the login prompt is shown in its
            // place.
            mNoFriends.setVisibility(View.GONE);
            mNoLogin.setVisibility(View.VISIBLE);
            tipsStyle = "noLogin";
        }
    }

    //自定义对话框显示
    private void showTipsDialog(String style) {
        // Builds a one-button dialog; touching outside it does not close it, and the OK button
        // dismisses it.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_warn);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(dialogView);
        ((TextView) dialog.findViewById(R.id.tv_no_data)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.tv_ok)).setTypeface(typeFace);
        // "noLogin" shows the login prompt; any other style shows the no-friends text.
        if (style.equals("noLogin")) {//判断是否登录
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.challenge_no_log));
        } else {
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.no_friends));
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


    //TextWatcher
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Emptying the box reloads the full list right away, with no throttle, so clearing a
            // search always brings back every friend.
            if (searchFriendsEt.getText().toString().isEmpty()) {
                if (isLogin) {
                    mList.clear();
                    showStyle = "01";
                    adapter.notifyDataSetChanged();
                    postFriends(showStyle);
                }
            } else {
                // For example, typing "a" sends a search for "a" and closes the gate; typing "ab"
                // within two seconds sends nothing until TimeThread catches it.
                if (isLogin && processFlag) {
                    setProcessFlag();
                    isSearchClick = true;
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    showStyle = "02";
                    postFriends(showStyle);
                    TimeThread timeThread = new TimeThread();
                    timeThread.start();
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Asks the endpoint with method "requestAddShow" and only switches the top-left icon between
     * its no-data and has-messages images.
     */
    private void postMessages() {
        String methodMessages = "requestAddShow";
        // Stored in the shared url field, which postFriends also writes with the same value.
        url = Constants.SERVER_URL + "IOHAWK/Model/friend.php";
        mapMessages = new HashMap<>();
        mapMessages.put("id", id);
        mapMessages.put("limit", String.valueOf(limit));
        mapMessages.put("size", String.valueOf(size));
        mapMessages.put("method", methodMessages);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(ProfilePictureView.TAG, "Messages_friend====" + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // Status "0" means success; any other status shows the server's "error" text
                    // as a toast.
                    if (json.getString("status").equals("0")) {
                        JSONArray jsonArray = json.getJSONArray("friends");
                        Log.i("jsonArray.length()=", String.valueOf(jsonArray.length()));
                        // An empty "friends" array keeps the no-data icon; one or more entries
                        // show the info icon.
                        if (jsonArray.length() == 0) {
                            ((ImageView) rootView.findViewById(R.id.top_back)).setImageResource(R.mipmap.message_nodata);
                        } else {
                            ((ImageView) rootView.findViewById(R.id.top_back)).setImageResource(R.mipmap.message_info);
                        }
                    } else {
                        DensityUtil.showToast(getActivity(), json.getString("error"));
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
                // Volley calls this when it builds the request body, so it sends the fields stored
                // in mapMessages at that moment.
                return mapMessages;
            }
        };

        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Sends either a full load ("search") or a name search ("searchFriend" with "searchUser") and
     * appends each returned entry to mList.
     */
    private void postFriends(final String showStyle) {
        url = Constants.SERVER_URL + "IOHAWK/Model/friend.php";
        if (showStyle.equals("01")) {
            methodFriends = "search";
            mapFriends = new HashMap<>();
            mapFriends.put("id", id);
            mapFriends.put("limit", String.valueOf(limit));
            mapFriends.put("size", String.valueOf(size));
            mapFriends.put("method", methodFriends);
        } else {
            methodFriends = "searchFriend";
            // The trimmed box text becomes both the search term and friendName, the value
            // TimeThread compares against.
            friendName = searchFriendsEt.getText().toString().trim();
            mapFriends = new HashMap<>();
            mapFriends.put("id", id);
            mapFriends.put("limit", String.valueOf(limit));
            mapFriends.put("size", String.valueOf(size));
            mapFriends.put("searchUser", friendName);
            mapFriends.put("method", methodFriends);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(ProfilePictureView.TAG, "FriendsInfo_s====" + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // A full load reads the "friends" array and a search reads "users"; both must
                    // carry nickName, id and portraitUrl, or a JSONException stops the loop and
                    // the rows added so far stay in the list.
                    if (json.getString("status").equals("0")) {
                        if (showStyle.equals("01")) {
                            jsonArray = json.getJSONArray("friends");
                        } else {
                            jsonArray = json.getJSONArray("users");
                        }
                        // An empty result shows the no-friends label; any rows make sure it is
                        // hidden.
                        if (jsonArray.length() == 0) {
                            mNoFriends.setVisibility(View.VISIBLE);
                            tipsStyle = "noFriends";
                        } else {
                            mNoFriends.setVisibility(View.GONE);
                        }
                        // Rows are appended, not replaced, which is why callers clear mList before
                        // posting.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            FriendsInfo.FriendsBean friendsInfo = new FriendsInfo.FriendsBean();
                            friendsInfo.setNickName(jsonObject.getString("nickName"));
                            friendsInfo.setId(jsonObject.getString("id"));
                            friendsInfo.setPortraitUrl(jsonObject.getString("portraitUrl"));
                            mList.add(friendsInfo);
                        }
                        adapter.notifyDataSetChanged();
                        // Setting the adapter on every success attaches it the first time and
                        // rebinds the list view afterwards.
                        sortListView.setAdapter(adapter);
                    } else {
                        DensityUtil.showToast(getActivity(), json.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network failures are ignored, so the list stays as it was cleared before the
            // request.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapFriends;
            }
        };
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }


    @Override
    public void onClick(View v) {
        // Both title-bar icons need a login; logged-out users get a toast instead of a new screen.
        switch (v.getId()) {
            case R.id.top_info:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), SearchFriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    DensityUtil.showToast(getActivity(), getText(R.string.challenge_no_log).toString());
                }
                break;
            case R.id.top_back:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), MessagesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    DensityUtil.showToast(getActivity(), getText(R.string.challenge_no_log).toString());
                }
                break;
            case R.id.search_friends_iv:
                // Same throttled name search as the keyboard search action, started from the
                // search icon.
                if (isLogin && processFlag) {
                    setProcessFlag();
                    isSearchClick = true;
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    showStyle = "02";
                    postFriends(showStyle);
                    TimeThread timeThread = new TimeThread();
                    timeThread.start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reopens the search gate after two seconds, then replays a search if the box changed
     * meanwhile.
     */
    private class TimeThread extends Thread {
        @Override
        public void run() {
            try {
                // Runs on its own thread, so the two-second sleep does not block the UI.
                sleep(2000);
                // From here any keystroke or tap may start a search again.
                processFlag = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // text typed while the search was held back is searched now
                        String text = searchFriendsEt.getText().toString().trim();
                        // Replays only when the fragment is still attached and the box holds
                        // non-blank text other than the last term sent; for example, "ab" typed
                        // after a search for "a" triggers a search for "ab".
                        if (isAdded() && !text.isEmpty() && !text.equals(friendName)) {
                            textWatcher.onTextChanged(text, 0, 0, 0);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the gate; only TimeThread opens it again.
     */
    private synchronized void setProcessFlag() {
        processFlag = false;
    }

    @Override
    public void onRefresh() {
        // When logged out nothing is scheduled; when logged in, the reload runs two seconds later
        // through mHandler.
        if (isLogin) {
            mNoFriends.setVisibility(View.GONE);
            //发送延时消息，通知刷新
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
        }
    }

    /**
     * Created with no arguments, so it uses the looper of the thread that constructs the fragment
     * and runs the delayed reload there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    if (isLogin) {
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        showStyle = "01";
                        postFriends(showStyle);
                        // The spinner stops as soon as the request is queued, not when its
                        // response arrives.
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Binds mList rows to item_friends_list views, using ViewHolder so recycled rows skip
     * findViewById.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        /**
         * The list argument is not stored; getCount and getItem read the fragment's mList field.
         */
        private MyAdapter(Context context, List<FriendsInfo.FriendsBean> mList) {
            this.mInflater = LayoutInflater.from(context);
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
        public long getItemId(int position) {
            // The row position serves as the id, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given, and its holder is kept in
            // the view tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_friends_list, null);
                holder.logo = (CircleImageView) convertView.findViewById(R.id.friends_item_logo);//头像
                holder.personName = (TextView) convertView.findViewById(R.id.friends_item_name);//姓名
                holder.personName.setTypeface(typeFace);
                holder.socialItem = (LinearLayout) convertView.findViewById(R.id.social_item);//社交子项
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position >= 0) {
                // Writes the portrait path into the shared picture_path field, which is
                // overwritten by each row bound.
                final FriendsInfo.FriendsBean friendsBean = mList.get(position);
                picture_path = friendsBean.getPortraitUrl();
                // Shows the default logo while loading and when loading fails, caches in memory
                // and on disk, and decodes as RGB_565, which uses two bytes per pixel instead of
                // four.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // portraitUrl is a path on the server, so it is joined to SERVER_URL to make the
                // full address.
                ImageLoader.getInstance().displayImage(Constants.SERVER_URL + picture_path, holder.logo, options);
                String nickName = friendsBean.getNickName();
                holder.personName.setText(nickName);
                holder.socialItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen friend's id goes to the detail screen through the "friendId"
                        // preference, not as an intent extra.
                        friendId = friendsBean.getId();
                        mEditor.putString("friendId", friendId);
                        // commit writes synchronously, so the id is saved before the detail
                        // activity starts.
                        mEditor.commit();//提交保存数据;
                        startActivity(new Intent(getActivity(), FriendsInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Caches the three row views found once per inflated row.
     */
    static class ViewHolder {
        public CircleImageView logo;//头像
        public TextView personName;//姓名
        public LinearLayout socialItem;//社交子项
    }

    /**
     * Downloads an image over a plain URL stream on its own thread and hands the decoded bitmap to
     * the given handler to set on the ImageView.
     */
    public class ImageThread extends Thread {
        @Override
        public void run() {
            // A URL equal to SERVER_URL alone, meaning an empty path, gets the default user image
            // with no download.
            if (url.equals(Constants.SERVER_URL)) {
                imageView.setImageResource(R.mipmap.more_info_user);
            } else {
                try {
                    // The blocking download and decode happen on this worker thread; only
                    // setImageBitmap is posted to the handler.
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

        String url;
        Handler handler;
        ImageView imageView;

        /**
         * Logs the URL when the thread is created, before it starts.
         */
        public ImageThread(String url, Handler handler, ImageView imageView) {
            this.url = url;
            this.handler = handler;
            this.imageView = imageView;
            Log.i("img_url==", url);
        }
    }

}
