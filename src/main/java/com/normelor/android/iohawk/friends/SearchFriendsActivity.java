/*
 * Lets a logged-in user search other users by name and send friend requests. A search starts from
 * the keyboard's search action or the search icon. Each search clears the list, posts a
 * "searchAddUser" request through Volley, and starts TimeThread, which reopens processFlag after
 * two seconds so searches are throttled. Results fill mList, which MyAdapter renders; rows whose
 * status permits adding get a click listener that sets friendId and posts "requestAdd". User id,
 * token and login state are reloaded from shared preferences in onResume, so requests use the
 * values read at the last resume.
 */
package com.normelor.android.iohawk.friends;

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
import android.text.Editable;
import android.text.SpannableString;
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
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bean.FriendsInfo;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.SystemUtility;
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

public class SearchFriendsActivity extends Activity implements View.OnClickListener {
    private EditText searchFriendsEt;
    private ListView mListView;
    private Typeface typeFace;
    private List<FriendsInfo.SearchBean> mList;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * id and token are filled in onResume. id is sent with each search request; token is sent with
     * each add-friend request.
     */
    private String id, token, inContacts;
    /**
     * limit and size are sent as the paging parameters of the search. Nothing here changes them,
     * so every search asks for up to 500 users starting at offset 0.
     */
    private int limit = 0;
    private int size = 500;
    private boolean isLogin;
    private String searchValue, searchFriendsType;
    private SpannableString etHint;
    private MyAdapter adapter;
    private Handler handler;
    private String url;
    private String url01;
    private String friendName;
    private String friendId;
    /**
     * Both maps are rebuilt on each request call, and each is returned from its request's
     * getParams as the form body.
     */
    Map<String, String> mapSearch;
    Map<String,String> mapAddFriend;
    private String picture_path;
    private boolean isSearchClick = false;
    private static final String TAG = "AddFriendsActivity";
    /**
     * processFlag gates searching: true means a new search may start. setProcessFlag clears it
     * before a request, and TimeThread sets it back two seconds later. Each entry point checks it,
     * so repeated triggers within that window are ignored.
     */
    private boolean processFlag = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up views in it.
        setContentView(R.layout.activity_search_friends);

        initView();
        // initEvent runs after initView because it attaches listeners to searchFriendsEt, which
        // initView assigns.
        initEvent();
    }

    private void initView() {
        // The font is loaded once into typeFace and reused for the title, the input field and
        // every list row bound in getView.
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.add_friends_style_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.contacts)).setTypeface(typeFace);

        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.add_friends_title));
        searchFriendsEt = (EditText) findViewById(R.id.search_friends_et);
        searchFriendsEt.setTypeface(typeFace);
        mListView = (ListView) findViewById(R.id.add_friends_listView);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.search_friends_iv).setOnClickListener(this);
        findViewById(R.id.contacts).setOnClickListener(this);
        findViewById(R.id.search_ll).setOnClickListener(this);
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        etHint = new SpannableString(getText(R.string.add_friends_username));
        searchFriendsEt.setHint(etHint);
        handler = new Handler();
        mList = new ArrayList<>();
        // The adapter wraps the empty list but is not attached to mListView until the first
        // non-empty search result arrives.
        adapter = new MyAdapter(this, mList);

        searchFriendsEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled here. Returning false for any other action
                // leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Input that is blank after trimming clears the shown results instead of
                    // searching.
                    if (!searchFriendsEt.getText().toString().trim().isEmpty()) {
                        // When isLogin is false, the action is consumed with no request and no
                        // message.
                        if (isLogin) {
                            boolean isNet = DensityUtil.isNetworkAvailable(SearchFriendsActivity.this);
                            if (isNet) {
                                if (processFlag) {
                                    if (processFlag) {
                                        setProcessFlag();
                                        isSearchClick = true;
                                        // Old results are cleared and the view refreshed before
                                        // the request, because onResponse appends to mList rather
                                        // than replacing it.
                                        mList.clear();
                                        adapter.notifyDataSetChanged();
                                        postUserName();
                                        // The timer starts when the request is sent. It reopens
                                        // the gate after two seconds whether or not a response has
                                        // arrived.
                                        new TimeThread().start();
                                    }
                                }
                            } else {
                                DensityUtil.showToast(SearchFriendsActivity.this, getText(R.string.homefragment_check_network).toString());
                            }
                        }
                    } else {
                        mList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Returning true consumes the search action, so the keyboard performs no
                    // default handling for it.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs the same throttled search on every text change, like the search icon path, but without
     * checking isLogin.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!searchFriendsEt.getText().toString().trim().isEmpty()) {
                boolean isNet = DensityUtil.isNetworkAvailable(SearchFriendsActivity.this);
                if (isNet) {
                    if (processFlag) {
                        setProcessFlag();
                        isSearchClick = true;
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        postUserName();
                        new TimeThread().start();
                    }
                } else {
                    DensityUtil.showToast(SearchFriendsActivity.this, getText(R.string.homefragment_check_network).toString());
                }
            } else {
                mList.clear();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void showTipsDialog(String type) {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(dialogView);
        // Calling equals on type means it must not be null. "noLogin" shows the not-logged-in
        // text, and any other value shows the empty-name text.
        if (type.equals("noLogin")) {
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.challenge_no_log));
        } else
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.search_name_empty));

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Touches outside the dialog do not dismiss it, so the user must press OK.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These are re-read on every resume, so a login or logout done on another screen takes
        // effect when the user returns here.
        id = preferences.getString("userID", "");
        token = preferences.getString("token", "");
        isLogin = preferences.getBoolean("isLogin", false);
    }

    /**
     * Only this write is synchronized. TimeThread sets the flag back to true without taking the
     * lock.
     */
    private synchronized void setProcessFlag() {
        processFlag = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.search_friends_iv:
                // Same checks and order as the keyboard search path: a non-empty query, then
                // login, then network, then the processFlag gate.
                if (!searchFriendsEt.getText().toString().trim().isEmpty()) {
                    if (isLogin) {
                        boolean isNet = DensityUtil.isNetworkAvailable(SearchFriendsActivity.this);
                        if (isNet) {
                            if (processFlag) {
                                setProcessFlag();
                                isSearchClick = true;
                                mList.clear();
                                adapter.notifyDataSetChanged();
                                postUserName();
                                new TimeThread().start();
                            }
                        } else {
                            DensityUtil.showToast(SearchFriendsActivity.this, getText(R.string.homefragment_check_network).toString());
                        }
                    }
                } else {
                    mList.clear();
                    adapter.notifyDataSetChanged();
                }
                break;

            case R.id.contacts:
                // FLAG_ACTIVITY_CLEAR_TOP makes Android finish any activities above an existing
                // MessagesActivity in the task and bring it forward, rather than stacking a second
                // copy.
                startActivity(new Intent(this, MessagesActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.search_ll:
                // Tapping the search container hides the soft keyboard.
                SystemUtility.hideInputMethod(this, v);
                break;
        }
    }

    private void postUserName() {
        String methodSearch = "searchAddUser";
        // The query is trimmed the same way as in the emptiness checks, so surrounding spaces are
        // never sent.
        friendName = searchFriendsEt.getText().toString().trim();
        url = Constants.SERVER_URL + "IOHAWK/Model/friend.php";
        mapSearch = new HashMap<>();
        mapSearch.put("id", id);
        mapSearch.put("limit", String.valueOf(limit));
        mapSearch.put("size", String.valueOf(size));
        mapSearch.put("searchUser", friendName);
        mapSearch.put("method", methodSearch);
        Log.i(TAG, "SearchFriends====" + friendName);
        // Volley delivers onResponse on the main thread, which is why the listener can modify
        // mList and the adapter directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "SearchFriends====" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A status of "0" means success. For any other status, the server's error
                    // string is shown as a toast.
                    if (object.getString("status").equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("users");
                        Log.i(TAG, "SearchFriends_length====" + jsonArray.length());
                        // An empty users array shows the no-results toast. The list stays empty
                        // because it was cleared before the request.
                        if (jsonArray.length() <= 0) {
                            DensityUtil.showToast(SearchFriendsActivity.this, getText(R.string.no_results).toString());
                        } else {
                            // Each user becomes a SearchBean appended to mList. If any of the five
                            // fields is missing, getString throws JSONException, which ends the
                            // loop and is only printed, and the notify below is skipped.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                FriendsInfo.SearchBean searchInfo = new FriendsInfo.SearchBean();
                                searchInfo.setId(jsonObject.getString("id"));
                                searchInfo.setEmail(jsonObject.getString("email"));
                                searchInfo.setNickName(jsonObject.getString("nickName"));
                                searchInfo.setPortraitUrl(jsonObject.getString("portraitUrl"));
                                searchInfo.setFriendStatus(jsonObject.getString("friendStatus"));
                                mList.add(searchInfo);
                            }
                            adapter.notifyDataSetChanged();
                            // setAdapter runs after every successful non-empty search. The first
                            // such call attaches the adapter, and later calls re-bind the same
                            // adapter.
                            mListView.setAdapter(adapter);
                        }

                    } else {
                        DensityUtil.showToast(SearchFriendsActivity.this, object.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return mapSearch;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    private class TimeThread extends Thread {
        @Override
        public void run() {
            try {
                // The thread waits 2000 ms before reopening the gate. Example: a search at t=0
                // closes the gate, a trigger at t=1 s is ignored, and one at t=2.5 s starts a new
                // search.
                sleep(2 * 1000);
                processFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * postAddFriend sends the current value of friendId, so the caller must set friendId first.
     * The request goes to the address held in url, which postUserName assigns; list rows exist
     * only after a search, so url is set by the time a row is clicked.
     */
    private void postAddFriend() {
        url01 = Constants.SERVER_URL + "IOHAWK/Model/friend.php";
        String methodAddFriend = "requestAdd";
        mapAddFriend = new HashMap<>();
        mapAddFriend.put("token", token);
        mapAddFriend.put("friendId", friendId);
        mapAddFriend.put("method", methodAddFriend);
        Log.i("AddFriend_post==", friendId + " " + methodAddFriend);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "bbb_AddFriend====" + response);

                try {

                    JSONObject object = new JSONObject(response);
                    // Status "0" shows the success toast. Otherwise the server's error text is
                    // shown.
                    if (object.getString("status").equals("0")) {

                        DensityUtil.showToast(SearchFriendsActivity.this, getText(R.string.search_friends_succeed).toString());

                    } else {
                        DensityUtil.showToast(SearchFriendsActivity.this, object.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return mapAddFriend;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Loads a portrait from url on its own thread and hands the decoded bitmap to handler, so the
     * ImageView is set on the handler's thread. A url equal to the bare Constants.SERVER_URL means
     * there is no portrait path, and the default logo is used instead.
     */
    public class ImageThread extends Thread {
        String url, picturePath;
        Handler handler;
        ImageView imageView;

        public ImageThread(String url, Handler handler, ImageView imageView, String picturePath) {
            this.url = url;
            this.handler = handler;
            this.imageView = imageView;
            this.picturePath = picturePath;
            Log.i("img_url==", url);
            Log.i("img_url01==", picturePath);
        }

        @Override
        public void run() {
            if (url.equals(Constants.SERVER_URL)) {
                imageView.setImageResource(R.mipmap.add_friends_logo);
            } else {
                try {
                    // openStream performs a blocking network read, which is why this runs on a
                    // separate thread instead of the UI thread.
                    final Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
                    /**当用子线程更新UI的时候，刷新UI的语句必须放在Handler的post()方法中，
                     * 我们可以用post()方法使Runnable运行在主线程，这样就可以修改UI了*/
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("img_url_bitmap==", String.valueOf(bitmap));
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
     * ViewHolder is stored as the row's tag, so recycled rows reuse their looked-up child views
     * instead of calling findViewById again.
     */
    static class ViewHolder {
        public TextView title;
        public CircleImageView img;
        public ImageView addIv;
        public TextView mEmail;

    }

    /**
     * MyAdapter reads the activity's mList field directly, so clearing or appending to that list
     * and then calling notifyDataSetChanged updates what the ListView shows.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<FriendsInfo.SearchBean> mList) {
            //根据context上下文加载布局
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            return mList.size();//返回数组的长度
        }

        @Override
        public Object getItem(int position) {
            //Get the data item associated with the specified position in the data set.
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //Get a View that displays the data at the specified position in the data set.
            ViewHolder finalHolder;
            // A row layout is inflated and its children looked up only when the ListView has no
            // recycled view to offer. Otherwise the holder is taken from the recycled view's tag.
            if (convertView == null) {
                finalHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_add_friends, null);
                finalHolder.img = (CircleImageView) convertView.findViewById(R.id.add_friends_logo);
                finalHolder.title = (TextView) convertView.findViewById(R.id.add_friends_name);
                finalHolder.mEmail = (TextView) convertView.findViewById(R.id.add_friends_email);
                finalHolder.addIv = (ImageView) convertView.findViewById(R.id.add_friends_iv);
                finalHolder.title.setTypeface(typeFace);
                finalHolder.mEmail.setTypeface(typeFace);
                convertView.setTag(finalHolder);
            } else {
                finalHolder = (ViewHolder) convertView.getTag();
            }
            if (position >= 0) {
                final FriendsInfo.SearchBean searchBean = mList.get(position);
                // The portrait path is a server-relative path, and it is appended to
                // Constants.SERVER_URL to form the image address.
                picture_path = searchBean.getPortraitUrl();
                // Options for the image load: the default logo is shown while loading and on
                // failure, images are cached in memory and on disk, and RGB_565 uses 2 bytes per
                // pixel instead of the 4 that ARGB_8888 uses.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                ImageLoader.getInstance().displayImage(Constants.SERVER_URL + picture_path, finalHolder.img, options);
                String nickName = searchBean.getNickName();
                String friendEmail = searchBean.getEmail();
                String friendStatus = searchBean.getFriendStatus();
                Log.i(TAG, "friendStatus==" + friendStatus);
                // Status "1" shows the waiting icon and "3" shows the friends icon, and both
                // disable clicks. Any other value shows the add button. Calling equals on
                // friendStatus means it must not be null.
                if (friendStatus.equals("1")) {
                    finalHolder.addIv.setImageResource(R.mipmap.waiting);
                    // setClickable(false) is set after any listener left from an earlier binding
                    // of this recycled row, so that listener gets no clicks while the row shows a
                    // non-addable user.
                    finalHolder.addIv.setClickable(false);
                } else if (friendStatus.equals("3")) {
                    finalHolder.addIv.setImageResource(R.mipmap.friends);
                    finalHolder.addIv.setClickable(false);
                } else {
                    finalHolder.addIv.setImageResource(R.mipmap.add_friends_iv);
                    finalHolder.addIv.setClickable(true);
                    finalHolder.addIv.setTag(position);
                    // A new listener is attached on every bind, so a recycled row replaces the
                    // listener left over from the row it showed before.
                    finalHolder.addIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // request the user of this row, not the last one bound
                            friendId = searchBean.getId();
                            postAddFriend();
                            // The icon switches to waiting and the button is disabled as soon as
                            // the request is queued, without waiting for the server's reply.
                            finalHolder.addIv.setImageResource(R.mipmap.waiting);
                            finalHolder.addIv.setClickable(false);
                        }
                    });
                }
                finalHolder.title.setText(nickName);
                // The email text is filled in, but its view is hidden, so it is not displayed.
                finalHolder.mEmail.setVisibility(View.GONE);
                finalHolder.mEmail.setText(friendEmail);
                // friendId ends up holding the id of the most recently bound row. The add button's
                // listener assigns it again from its own row before posting.
                friendId = searchBean.getId();
            }
            return convertView;
        }
    }
}
