/*
 * Lets a logged-in user pick opponents for a challenge, either from their friend list or from a
 * name search, and record the choice. onResume reads the login data and challenge settings from
 * shared preferences, then calls postShowFriends. The server reply fills mList, which MyAdapter
 * draws as rows. When addFriendType is "01", taps on a row's add button toggle ids in uidString
 * and chosenIds, and leaving the screen saves uidString in brackets under "uidAddString". For any
 * other addFriendType, each tap sends its own addChallenge request through postAfterAdd.
 */
package com.normelor.android.iohawk.challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row listener, the text watcher, the search action and the network callbacks all share mList,
 * chosenIds, uidString and showStyle. All of them run on the main thread: Volley delivers
 * responses there and the adapter runs on the UI.
 */
public class ChallengeAddFriendsActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ChallengeAddFriendsActivity";
    private Typeface typeFace;
    private ListView mListView;
    private TextView mNoFriends;
    private EditText searchFriendsEt;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * The rows shown in the list; every new load clears it before its request is sent, and the
     * response appends to it.
     */
    private List<FriendsInfo.FriendsBean> mList;
    /**
     * Holds the signed-in user's raw id plus one ",id" entry per chosen row; the adapter checks
     * for the comma-prefixed form to pick the row icon.
     */
    private List<String>chosenIds;
    private MyAdapter adapter;
    private Handler handler;
    private String url;
    /**
     * Holds the parameters of the latest postShowFriends call; its identity is compared in the
     * response listener to tell the latest request from older ones.
     */
    private Map<String, String> map;
    private String picture_path;
    private JSONArray jsonArray;
    private String uid = "";
    private String id;
    private String addUid;
    /**
     * Sent as the "limit" and "size" request fields; no shown code changes them from 0 and 500.
     */
    private int limit = 0;
    private int size = 500;
    private String ageStr;
    /**
     * Comma-separated ids, starting with the user's own id; for example "7" becomes "7,12,15"
     * after choosing rows 12 and 15.
     */
    private String uidString;
    private String method;
    /**
     * "01" (the preference default) collects choices locally until the user leaves; any other
     * value sends each addition to the server at once.
     */
    private String addFriendType;
    private String showStyle;
    private String challengeStyle;
    private String friendName;
    private boolean isLogin;
    private String token;
    private String cId;
    private boolean isChoose = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_friends);
        // Pan mode moves the window instead of resizing it, so the list is not squeezed when the
        // keyboard opens for the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initView() {
        // One Orbitron typeface is loaded here and reused for the headers, the search box and
        // every adapter row.
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setTypeface(typeFace);
        TextView challengeTitle = (TextView) findViewById(R.id.challenge_title);
        challengeTitle.setTypeface(typeFace);
        Button confirmBtn = (Button) findViewById(R.id.challenge_friends_confirm);
        confirmBtn.setTypeface(typeFace);
        title.setText(getText(R.string.challenge_friends_title));
        mNoFriends = (TextView) findViewById(R.id.no_friends);
        mListView = (ListView) findViewById(R.id.challenge_add_friends);
        searchFriendsEt = (EditText) findViewById(R.id.search_friends_et);
        searchFriendsEt.setTypeface(typeFace);
        searchFriendsEt.setHint(getText(R.string.challenge_friends_search));
        mNoFriends.setTypeface(typeFace);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.search_ll).setOnClickListener(this);
        findViewById(R.id.challenge_friends_confirm).setOnClickListener(this);

        searchFriendsEt.addTextChangedListener(textWatcher);

        // The shared application preferences supply login data and challenge settings, and they
        // also receive the result string on exit.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        handler = new Handler();
        mList = new ArrayList<>();
        chosenIds = new ArrayList<>();


        // The adapter is built but only attached to the ListView once the first successful
        // response arrives.
        adapter = new MyAdapter(this, mList);

        searchFriendsEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search key runs a name search only for a non-blank query while logged
                // in; a blank query shows a toast instead. In both cases the event is consumed,
                // and other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchFriendsEt.getText().toString().trim().isEmpty()) {
                        if (isLogin) {
                            mList.clear();
                            adapter.notifyDataSetChanged();
                            showStyle = "02";
                            postShowFriends(showStyle);
                        }
                    } else {
                        DensityUtil.showToast(ChallengeAddFriendsActivity.this, getText(R.string.search_name_empty).toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are read again on each resume, so changes made on other screens show up when
        // the user comes back.
        addFriendType = preferences.getString("addFriendType", "01");
        challengeStyle = preferences.getString("challengeType", "daily distance");
        isLogin = preferences.getBoolean("isLogin", false);
        id = preferences.getString("userID", "");
        token = preferences.getString("token", "");
        cId = preferences.getString("cidString", "");
        // The raw user id is appended on every resume, so chosenIds can hold it more than once; it
        // never matches a ",id" row entry.
        chosenIds.add(id);
        // uidString is seeded only once, so choices made before the activity was paused survive a
        // resume.
        if (uidString == null) {
            uidString = id;
        }

        // Each resume reloads the friend list from scratch when logged in; when logged out the
        // list stays empty.
        if (isLogin) {
            mList.clear();
            adapter.notifyDataSetChanged();
            showStyle = "01";
            postShowFriends(showStyle);
        }


        // Any challengeType other than the exact text "daily distance" shows the speed title.
        if (challengeStyle.equals("daily distance")) {
            TextView challengeTitle = (TextView) findViewById(R.id.challenge_title);
            challengeTitle.setText(getText(R.string.challenge_by_distance));
        } else {
            TextView challengeTitle = (TextView) findViewById(R.id.challenge_title);
            challengeTitle.setText(getText(R.string.challenge_by_speed));
        }
    }

    // showStyle "01" lists the user's friends, anything else searches users by name
    private void postShowFriends(final String showStyle) {
        // A new map is made on every call, and the response check below depends on that: a reply
        // whose params is no longer the current map belongs to an older request. The friend list
        // keys the user as "uid"; the search sends "searchUser" and keys the user as "id". Both
        // use the same endpoint.
        map = new HashMap<>();
        if (showStyle.equals("01")) {
            method = "searchFriends";
            url = Constants.SERVER_URL + "api/Model/challenge.php";
            map.put("uid", id);
            map.put("limit", String.valueOf(limit));
            map.put("size", String.valueOf(size));
            map.put("method", method);
        } else {
            url = Constants.SERVER_URL + "api/Model/challenge.php";
            method = "addChallenge";
            friendName = searchFriendsEt.getText().toString().trim();
            map.put("searchUser", friendName);
            map.put("id", id);
            map.put("limit", String.valueOf(limit));
            map.put("size", String.valueOf(size));
            map.put("method", method);
        }
        final Map<String, String> params = map;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("FriendsInfo_s====", s);
                // Typing fires a request per keystroke, and replies can arrive in any order. Only
                // the reply to the most recent call is applied, so the list does not mix results
                // from several queries.
                if (params != map) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("status");
                    if (status.equals("0")) {
                        // Status "0" means success. The friend list arrives under "friendArr" and
                        // search results under "users"; getJSONArray throws if the expected key is
                        // missing, and the catch below then leaves the list unchanged.
                        if (showStyle.equals("01")) {
                            jsonArray = object.getJSONArray("friendArr");
                        } else {
                            jsonArray = object.getJSONArray("users");
                        }
                        // The "no friends" label is shown only when the server returned an empty
                        // array.
                        if (jsonArray.length() == 0) {
                            mNoFriends.setVisibility(View.VISIBLE);
                        } else {
                            mNoFriends.setVisibility(View.GONE);
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            FriendsInfo.FriendsBean friendsInfo = new FriendsInfo.FriendsBean();
                            friendsInfo.setNickName(jsonObject.getString("nickName"));
                            friendsInfo.setId(jsonObject.getString("id"));
                            friendsInfo.setPortraitUrl(jsonObject.getString("portraitUrl"));
                            // Search results have no birthday, so their "age" value is stored in
                            // the birthday field; getView passes either value to
                            // DensityUtil.getAgeFromBirthTime.
                            if (showStyle.equals("01")) {
                                friendsInfo.setBirthday(jsonObject.getString("birthday"));
                            } else {
                                friendsInfo.setBirthday(jsonObject.getString("age"));
                            }
                            mList.add(friendsInfo);
                        }
                        adapter.notifyDataSetChanged();
                        // Setting the adapter on every success is harmless after the first time,
                        // and it covers the case where no earlier load succeeded.
                        mListView.setAdapter(adapter);
                    } else {
                        // A non-zero status shows the server's "error" text. Network failures
                        // reach the empty error listener and show nothing.
                        DensityUtil.showToast(ChallengeAddFriendsActivity.this, object.getString("error"));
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
                return map;
            }
        };
        // The request goes to the app-wide Volley queue; the listener runs later on the main
        // thread.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Wraps the list in brackets before saving, for example "7,12" becomes "[7,12]";
                // the back button always saves, whatever the mode.
                uidString = "[" + uidString + "]";
                editor.putString("uidAddString",uidString);
                editor.commit();
                finish();
                break;
            case R.id.search_ll:
                // A tap on the search area only hides the keyboard.
                SystemUtility.hideInputMethod(this, v);
                break;
            case R.id.search_friends_iv:
                if (isLogin) {
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    showStyle = "02";
                    postShowFriends(showStyle);
                }
                break;
            case R.id.challenge_friends_confirm:
                // The confirm button saves the bracketed list only in collect mode; in immediate
                // mode each add has already been sent, so it just closes.
                if (addFriendType.equals("01")) {
                    uidString = "[" + uidString + "]";
                    Log.i("challenge_uidString---",uidString);
                    editor.putString("uidAddString",uidString);
                    editor.commit();
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends one addChallenge request for addUid into the challenge cId, using the stored token.
     * addUid is set by the row listener just before this call; the server's answer is only shown
     * as a toast.
     */
    private void postAfterAdd() {
        HashMap<String, String> mapAfterAdd;
        url = Constants.SERVER_URL + "api/Model/challenge.php";
        String methodAfterAdd = "addChallenge";
        mapAfterAdd = new HashMap<>();
        // The map is local and final in effect, so getParams below always sends exactly the values
        // captured for this add.
        mapAfterAdd.put("cid", cId);
        mapAfterAdd.put("token", token);
        mapAfterAdd.put("uid", addUid);
        mapAfterAdd.put("method", methodAfterAdd);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("AfterAdd_s====", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("status");
                    if (status.equals("0")) {
                        DensityUtil.showToast(ChallengeAddFriendsActivity.this, "add successfully!");
                    } else {
                        DensityUtil.showToast(ChallengeAddFriendsActivity.this, object.getString("error"));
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
                return mapAfterAdd;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Draws mList from the outer activity; getCount, getItem and getView all read that field, not
     * the list passed to the constructor.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * Only the inflater is kept; the list argument is not stored.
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
            return position;
        }

        @SuppressLint("LongLogTag")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder finalViewHolder;
            // Rows are inflated once and then recycled through the ViewHolder tag, so every
            // per-row value below (icon, listener, texts) must be set again on each call.
            if (convertView == null) {
                finalViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_add_friends_ch, null);
                finalViewHolder.logo = (CircleImageView) convertView.findViewById(R.id.friends_logo);
                finalViewHolder.personName = (TextView) convertView.findViewById(R.id.friends_name);
                finalViewHolder.birthDay = (TextView) convertView.findViewById(R.id.friends_birthday);
                finalViewHolder.addTv = (TextView) convertView.findViewById(R.id.add_friends);
                finalViewHolder.personName.setTypeface(typeFace);
                finalViewHolder.birthDay.setTypeface(typeFace);
                finalViewHolder.addTv.setTypeface(typeFace);
                convertView.setTag(finalViewHolder);
            } else {
                finalViewHolder = (ViewHolder) convertView.getTag();
            }
            if (position >= 0) {
                final FriendsInfo.FriendsBean friendsBean = mList.get(position);
                picture_path = friendsBean.getPortraitUrl();

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // The portrait path is relative and is appended to the server URL; the
                // add_friends_logo placeholder shows while loading and on failure.
                ImageLoader.getInstance().displayImage(Constants.SERVER_URL +  picture_path, finalViewHolder.logo, options);
                // Recycled rows must show the right state, so the icon is chosen from chosenIds:
                // for id 12, the entry ",12" shows the waiting icon, otherwise the add icon.
                finalViewHolder.addTv.setBackgroundResource(chosenIds.contains("," + friendsBean.getId().trim()) ? R.mipmap.waiting : R.mipmap.add_friends_iv);

                finalViewHolder.addTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String chooseId = friendsBean.getId();
                        // The listener is rebuilt for every bind, so it always refers to the bean
                        // currently shown in this row.
                        if(addFriendType.equals("01")) {
                                // toggle the chosen id in the comma separated uidString
                                String idEntry = ","+ chooseId.trim() ;
                                // If ",id" is present the row was chosen and this tap removes it;
                                // otherwise this tap adds it.
                                isChoose = chosenIds.contains(idEntry);
                                // Removal trace for uidString "7,12" and id 12: the append makes
                                // "7,12,12", and the regex drops each ",12" followed by a comma or
                                // the end of the text, leaving "7". The lookahead keeps ",123"
                                // from matching ",12".
                                if (isChoose) {
                                    chosenIds.add(idEntry);
                                    finalViewHolder.addTv.setBackgroundResource(R.mipmap.add_friends_iv);
                                    uidString = uidString + "," + chooseId.trim();
                                    Log.i(TAG,"s1--"+idEntry);
                                    uidString = uidString.replaceAll(idEntry + "(?=,|$)","");
                                    // removeAll drops every copy of the entry, including the one
                                    // added just above, so afterwards isChoose is false.
                                    chosenIds.removeAll(Collections.singleton(idEntry));
                                    isChoose = chosenIds.contains(idEntry);
                                } else {
                                    // The chosen id goes into both structures: chosenIds drives
                                    // the icon and uidString is what gets saved.
                                    chosenIds.add(idEntry);
                                    isChoose = chosenIds.contains(idEntry);
                                    uidString = uidString + "," + chooseId.trim();
                                    finalViewHolder.addTv.setBackgroundResource(R.mipmap.waiting);
                                }
                            Log.i(TAG,"s1--"+idEntry);
                            Log.i(TAG,"onClickuidString--"+uidString);
                            Log.i(TAG,"onClickuidString_strs--"+String.valueOf(chosenIds));
                        } else {
                            // In immediate mode the button is hidden so the same row cannot be
                            // tapped again, and the add is sent at once.
                            finalViewHolder.addTv.setVisibility(View.INVISIBLE);
                            addUid = friendsBean.getId();
                            postAfterAdd();
                        }
                    }
                });

                String name = friendsBean.getNickName();
                String age = friendsBean.getBirthday();
                Log.i("age55Str==", age);
                // The literal text "null" (what org.json getString returns for a JSON null) is
                // shown as is, without calculating an age.
                if (age.equals("null")) {
                    finalViewHolder.birthDay.setText("null");
                } else {
                    // ageStr is a field, so if the conversion throws, the row shows whatever value
                    // ageStr held from an earlier row, or null on first use.
                    try {
                        ageStr = String.valueOf(DensityUtil.getAgeFromBirthTime(age));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finalViewHolder.birthDay.setText(ageStr);
                }
                finalViewHolder.personName.setText(name);
            }
            return convertView;
        }
    }

    /**
     * Downloads one image on its own thread and posts the decoded bitmap through the given
     * handler, so the ImageView is updated on that handler's thread.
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
            // A url equal to SERVER_URL alone means the relative path was empty, so the default
            // user icon is set and no download is attempted.
            if (url.equals(Constants.SERVER_URL)) {
                imageView.setImageResource(R.mipmap.more_info_user);
            } else {
                try {
                    URL picUrl = new URL(url);
                    final Bitmap bitmap = BitmapFactory.decodeStream(picUrl.openStream());
                    // decodeStream can return null for undecodable data, and that null is passed
                    // to setImageBitmap unchanged.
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
            // Thread.run with no Runnable target does nothing here.
            super.run();
        }
    }

    /**
     * Caches a row's four child views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        public CircleImageView logo;
        public TextView personName;
        public TextView birthDay;
        public TextView addTv;
    }

    /**
     * Reloads on every text change. Clearing the field brings back the full friend list, and any
     * other text, even spaces only, runs a name search. Unlike the IME search path, this does not
     * check isLogin.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The list is cleared before each request; the map identity check in postShowFriends
            // makes sure only the reply to the last keystroke refills it.
            if (searchFriendsEt.getText().toString().isEmpty()) {
                mList.clear();
                adapter.notifyDataSetChanged();
                showStyle = "01";
                postShowFriends(showStyle);
            } else {
                mList.clear();
                adapter.notifyDataSetChanged();
                showStyle = "02";
                postShowFriends(showStyle);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
