/*
 * Shows the challenge that the stored challenge id points to, and lets the user quit it, add
 * friends to it or open a contestant's profile. Each time the screen resumes for a logged-in user,
 * it reads the id, token and "inChallenge" flag from shared preferences, clears the contestant
 * list and posts a "seeChallengeInfo" request. The response fills the header views and appends
 * contestants to mList, which MyAdapter reads directly. Quitting posts "outChallenge" and, on
 * status "0", calls MyApplication.exitActivity. Values for the next screen (challengeType,
 * addFriendType, playerUid) are handed over through the same preferences editor rather than
 * through Intent extras.
 */
package com.normelor.android.iohawk.challenge;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bean.ChallengeInfo;
import com.normelor.android.iohawk.utils.ChangeToHour;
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

/**
 * Handles every click on the top bar and body buttons itself; row clicks are set per row inside
 * MyAdapter.
 */
public class ChallengeActivity extends Activity implements View.OnClickListener{

    private Typeface typeFace;
    /**
     * Request inputs and response values kept between callbacks; challengeType stays null until
     * the first successful info response.
     */
    private String challengeType, surplusTime, challengeId, cid, token, picture_path, method,
            url, initiatorId, initiatorName, longTime, count, inChallenge;

    /**
     * Contestants from the latest info response, cleared in onResume before each reload so that
     * the appended rows do not pile up.
     */
    private List<ChallengeInfo.ContestantBean> mList;
    private ListView mListView;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean isLogin;

    private Handler handler;
    private MyAdapter adapter;

    private TextView mTime, mRemainTime, mCount, mTitle, mTitleInfo, mNoFriends;
    private ImageView challengeTypeLogo;

    /**
     * Form bodies returned by each request's getParams; a new map is built on every post.
     */
    private Map<String, String> mapChallenge, mapQuit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        // Registers this screen with MyApplication, which the successful quit response later asks
        // to exit.
        MyApplication.addActivity(this);

        // initView must run first because initEvent and later callbacks use typeFace and the
        // cached views.
        initView();
        initEvent();

    }

    /**
     * Loads the Orbitron font from assets once and applies it to the titles and info views. It
     * also turns the top-bar text into a red quit label and caches the views that the info
     * response fills.
     */
    private void initView() {

        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.challenge_remain_time_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.challenge_activity_players_tv)).setTypeface(typeFace);

        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.text_title)).setText(getText(R.string.challenge_title));

        ((TextView) findViewById(R.id.top_info_tv)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.top_info_tv)).setText(getText(R.string.challenge_activity_quit));
        ((TextView)findViewById(R.id.top_info_tv)).setTextColor(getResources().getColor(R.color.red));
        ((ImageView)findViewById(R.id.top_info)).setImageResource(R.mipmap.challenge_activity_info);

        challengeTypeLogo = (ImageView) findViewById(R.id.challenge_type_logo);
        mTitle = (TextView) findViewById(R.id.challenge_style);
        mTitleInfo = (TextView) findViewById(R.id.challenge_result_time);
        mCount = (TextView) findViewById(R.id.challenge_people_count);
        mTime = (TextView) findViewById(R.id.challenge_time_count);
        mRemainTime = (TextView) findViewById(R.id.challenge_remain_time);
        mListView = (ListView) findViewById(R.id.challenge_player);
        mNoFriends = (TextView) findViewById(R.id.challenge_no_info);

        mTitle.setTypeface(typeFace);
        mTitleInfo.setTypeface(typeFace);
        mCount.setTypeface(typeFace);
        mTime.setTypeface(typeFace);
        mRemainTime.setTypeface(typeFace);
        mNoFriends.setTypeface(typeFace);

    }

    /**
     * Creates the preferences editor, handler, list and adapter that onResume and the callbacks
     * depend on, so it must run before onResume.
     */
    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.top_info).setOnClickListener(this);
        findViewById(R.id.top_info_tv).setOnClickListener(this);
        // With top_info gone, the ranking branch in onClick cannot be reached through that view.
        findViewById(R.id.top_info).setVisibility(View.GONE);
        findViewById(R.id.challenge_start_add).setOnClickListener(this);
        findViewById(R.id.challenge_activity_quit).setOnClickListener(this);

        preferences = MyApplication.preferences;
        editor = preferences.edit();
        handler = new Handler();
        mList = new ArrayList<>();


        adapter = new MyAdapter(ChallengeActivity.this, mList);

    }

    /**
     * Reloads on every return to the screen, so changes made on the add-friends or profile screens
     * show up without recreating the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();


        // "00" is the default, and it is the only value that shows the add button; any other
        // stored value hides it.
        inChallenge = preferences.getString("inChallenge", "00");
        cid = preferences.getString("cidString", "");
        token = preferences.getString("token", "");

        isLogin = preferences.getBoolean("isLogin", false);

        // When logged out, nothing is requested and the list keeps whatever it last held.
        if (isLogin) {

            // Only a first guess; the info response sets this visibility again, taking the
            // remaining time into account as well.
            if (inChallenge.equals("00")) {
                findViewById(R.id.challenge_start_add).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.challenge_start_add).setVisibility(View.INVISIBLE);
            }

            mList.clear();
            adapter.notifyDataSetChanged();

            postChallengeInfo();

        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;

            // The top-bar label and the body quit button both lead to the same confirmation
            // dialog.
            case R.id.top_info_tv:
            case R.id.challenge_activity_quit:
                showQuitDialog();
                break;

            case R.id.top_info:
                startActivity(new Intent(ChallengeActivity.this, ChallengeRankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            case R.id.challenge_start_add:
                // Uses challengeType from the last info response; before any response it is null,
                // and putString with null removes the key.
                editor.putString("challengeType", challengeType);
                // Tells ChallengeAddFriendsActivity which add mode to use; it reads the value back
                // from the shared preferences.
                editor.putString("addFriendType", "02");
                editor.commit();

                startActivity(new Intent(ChallengeActivity.this, ChallengeAddFriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            default:
                break;
        }
    }

    /**
     * Builds a confirm dialog from dialog_confirm. Cancel only dismisses it, while OK sends the
     * quit request and dismisses at once, without waiting for the server's answer.
     */
    private void showQuitDialog() {
        final Dialog dialog = new Dialog(ChallengeActivity.this, R.style.dialog_warn);
        LayoutInflater inflater = LayoutInflater.from(ChallengeActivity.this);
        View dialogView = inflater.inflate(R.layout.dialog_confirm, null);

        dialog.setContentView(dialogView);


        ((TextView)dialog.findViewById(R.id.tv_speed_value)).setTypeface(typeFace);
        ((TextView)dialog.findViewById(R.id.blt_set_cancle_fix)).setTypeface(typeFace);
        ((TextView)dialog.findViewById(R.id.blt_set_ok_fix)).setTypeface(typeFace);

        ((TextView)dialog.findViewById(R.id.tv_speed_value)).setText(getText(R.string.quit_info));

        dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postQuit();

                dialog.dismiss();

            }
        });

        //点击对话框之外不可取消
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


    }



    /**
     * POSTs cid and method as a form to challenge.php. A reply whose "status" is "0" carries the
     * challenge fields and a "userArr" array of contestants; any other status carries an "error"
     * text.
     */
    private void postChallengeInfo() {

        method = "seeChallengeInfo";
        url = Constants.SERVER_URL + "IOHAWK/Model/challenge.php";
        mapChallenge = new HashMap<>();
        mapChallenge.put("cid", cid);
        mapChallenge.put("method", method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("seeChallengeInfo_s===", s);
                        try {
                            JSONObject jsonObj = new JSONObject(s);

                            if (jsonObj.getString("status").equals("0")) {

                                challengeId = jsonObj.getString("cid");
                                challengeType = jsonObj.getString("challengeType");
                                initiatorId = jsonObj.getString("InitiatorId");
                                initiatorName = jsonObj.getString("initiatorName");
                                longTime = jsonObj.getString("longTime");
                                count = jsonObj.getString("count");
                                surplusTime = jsonObj.getString("surplusTime");

                                // Only the exact string "daily distance" picks the distance logo
                                // and texts; any other type is shown as a speed challenge. Only
                                // the distance title adds the initiator's name.
                                if (challengeType.equals("daily distance")) {
                                    challengeTypeLogo.setImageResource(R.mipmap.challenge_distance);
                                    mTitle.setText(getText(R.string.challenge_by_distance) + " " + initiatorName);
                                    mTitleInfo.setText(getText(R.string.challenge_distance_info) + " " + longTime + " " + getText(R.string.profile_time_style01) + " ?");
                                } else {
                                    challengeTypeLogo.setImageResource(R.mipmap.challenge_speed);
                                    mTitle.setText(getText(R.string.challenge_by_speed));
                                    mTitleInfo.setText(getText(R.string.challenge_speed_info) + " " + longTime + " " + getText(R.string.profile_time_style01) + " ?");
                                }

                                mCount.setText(count);
                                mTime.setText(longTime + " " + getText(R.string.profile_time_style));

                                //挑战剩余时间
                                String remainTime = ChangeToHour.changeTomin(Integer.parseInt(surplusTime));
                                mRemainTime.setText(remainTime);

                                // A remaining time of "0" hides the add button even when
                                // inChallenge is "00". The check compares strings, so for example
                                // "00" does not count as zero here.
                                if (surplusTime.equals("0")) {
                                    findViewById(R.id.challenge_start_add).setVisibility(View.INVISIBLE);

                                } else if (inChallenge.equals("00")) {
                                    findViewById(R.id.challenge_start_add).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.challenge_start_add).setVisibility(View.INVISIBLE);
                                }

                                // A missing "userArr" throws JSONException; an empty array shows
                                // the no-friends text and adds no rows.
                                final JSONArray myJsonArray = jsonObj.getJSONArray("userArr");

                                if (myJsonArray.length() == 0) {
                                    mNoFriends.setVisibility(View.VISIBLE);
                                } else {
                                    mNoFriends.setVisibility(View.GONE);
                                }

                                // Rows are appended, which relies on onResume having cleared mList
                                // before the request. Two overlapping responses would list
                                // contestants twice.
                                for (int i = 0; i < myJsonArray.length(); i++) {
                                    final JSONObject obj = myJsonArray.getJSONObject(i);
                                    ChallengeInfo.ContestantBean contestant = new ChallengeInfo.ContestantBean();

                                    contestant.setNickName(obj.getString("nickName"));
                                    contestant.setId(obj.getString("id"));
                                    contestant.setPortraitUrl(obj.getString("portraitUrl"));

                                    mList.add(contestant);

                                }
                                adapter.notifyDataSetChanged();
                                // The adapter is attached again on each successful response, so
                                // the list view rebinds to the current mList.
                                mListView.setAdapter(adapter);


                            } else {
                                // For a non-zero status, the server's "error" text is shown as a
                                // toast and the view state is left as it was.
                                DensityUtil.showToast(ChallengeActivity.this, jsonObj.getString("error"));
                            }

                        } catch (JSONException e) {
                            // Parse failures are only logged; fields assigned before the failing
                            // key keep their new values.
                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network errors are only logged, so the screen keeps its cleared list and
                        // earlier texts.
                        Log.e("volleyerror", "erro2");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these entries as the form-encoded POST body.
                return mapChallenge;
            }
        };
        VolleySingleton.getVolleySingleton(ChallengeActivity.this).addToRequestQueue(stringRequest);

    }



    /**
     * Sends cid, the login token and "outChallenge". Only a "0" status reaches exitActivity; any
     * other status is ignored without telling the user.
     */
    private void postQuit() {

        method = "outChallenge";
        url = Constants.SERVER_URL + "IOHAWK/Model/challenge.php";
        mapQuit = new HashMap<>();
        mapQuit.put("cid", cid);
        mapQuit.put("token", token);
        mapQuit.put("method", method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("postQuit_s===", s);
                        try {
                            JSONObject jsonObj = new JSONObject(s);

                            if (jsonObj.getString("status").equals("0")) {
                                final String challengeId = jsonObj.getString("cid");
                                Log.i("challengeId===", challengeId);
                                MyApplication.exitActivity();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("volleyerror", "erro2");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapQuit;
            }
        };
        VolleySingleton.getVolleySingleton(ChallengeActivity.this).addToRequestQueue(stringRequest);

    }




    /**
     * Downloads one image with URL.openStream and decodes it with BitmapFactory, then posts
     * setImageBitmap through the given handler so the view is updated on that handler's thread.
     * decodeStream returns null for undecodable data, which clears the image.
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

            // A url equal to the bare server base, as when an empty path is appended, gets the
            // default user icon instead of a download.
            if (url.equals(Constants.SERVER_URL)) {
                imageView.setImageResource(R.mipmap.more_info_user);
            } else {
                try {
                    URL url2 = new URL(url);
                    InputStream inputStream = url2.openStream();
                    //把输入流解析成Bitmap对象
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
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
            // This thread is built without a Runnable target, so Thread.run here does nothing
            // extra.
            super.run();
        }
    }


    /**
     * Adapter over the outer mList rather than its constructor argument, so row count and content
     * follow whatever the info response last put there.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        /**
         * Only the inflater is kept; the passed list is not stored.
         */
        private MyAdapter(Context context, List<ChallengeInfo.ContestantBean> mPlayer) {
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
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the ViewHolder pattern: a new row is inflated and tagged once, and recycled rows
         * reuse the tagged holder. Every bind then resets the image, name and click listener, so a
         * recycled row never shows an earlier contestant.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                //说明是第1次加载，convertView=null,创建convertView
                holder = new ViewHolder();
                //获取view
                convertView = mInflater.inflate(R.layout.item_players_list, null);
                holder.logo = (CircleImageView) convertView.findViewById(R.id.friends_item_logo);
                holder.personName = (TextView) convertView.findViewById(R.id.friends_item_name);
                holder.playerItem = (LinearLayout) convertView.findViewById(R.id.social_item);

                //设置字体
                holder.personName.setTypeface(typeFace);
                //保存或者说存放
                convertView.setTag(holder);
            } else {
                //说明convertView已经不为null，已经创建过了，直接使用就可以了
                holder = (ViewHolder)convertView.getTag();
            }
            if (position >=  0) {
                final ChallengeInfo.ContestantBean  info = mList.get(position);

                // Overwrites the activity-wide picture_path on each bind, so after scrolling it
                // holds the last bound row's path.
                picture_path = info.getPortraitUrl();
                // The same placeholder shows while loading and on failure. RGB_565 uses 2 bytes
                // per pixel instead of the 4 of ARGB_8888, which halves memory for the avatars,
                // and memory and disk caching avoid downloading again while scrolling.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // portraitUrl is a path relative to the server, so "upload/a.png" becomes
                // SERVER_URL + "upload/a.png".
                ImageLoader.getInstance().displayImage(Constants.SERVER_URL + picture_path, holder.logo, options);

                final String nickName = info.getNickName();
                holder.personName.setText(nickName);

                // The id is captured per bind, so each listener opens the contestant currently
                // shown in that row.
                final String uid = info.getId();

                //跳转到个人详情页面
                holder.playerItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ChallengeProfileActivity reads the chosen player from this preference
                        // key rather than from an Intent extra.
                        editor.putString("playerUid", uid);
                        editor.commit();

                        startActivity(new Intent(ChallengeActivity.this, ChallengeProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
            }

            return convertView;
        }

    }

    /**
     * Holds one row's child views so getView avoids calling findViewById again on recycled rows.
     */
    static class ViewHolder {
        public CircleImageView logo;
        public TextView personName;
        public LinearLayout playerItem;
    }
}
