/*
 * Shows a friend's profile and their finished challenges. onCreate binds the views and gets the
 * shared preferences. Each onResume reads the distance unit and the friendId preference, writes
 * zero placeholders, and, if the network is available, sends two Volley POST requests. The
 * getTopInfo request to user.php fills the name, age, distance, speed and avatar. The
 * allEndChallenge request to challenge.php refills mList and binds a new MyAdapter, which reads
 * mList straight from the activity. ImageThread downloads a bitmap on its own thread and hands it
 * back through a Handler.
 */
package com.normelor.android.iohawk.friends;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

/**
 * 好友信息
 */
public class FriendsInfoActivity extends Activity implements View.OnClickListener {
    /**
     * mAgeTv is bound to the friends_info_address view but receives the age worked out from the
     * birth time; mAvgSpeedTv receives the converted topSpeed value.
     */
    private TextView mNameTv, mAgeTv, mODOTv, mTimeTv, mAvgSpeedTv;
    private TextView mNoInfo;
    private CircleImageView mLogoIv;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ListView mListView;// 挑战排名列表
    private List<ChallengeInfo.MyRanking> mList;// 数据源
    private MyAdapter adapter;// 列表适配器
    /**
     * Created in initEvent; ImageThread posts its decoded bitmap through a Handler such as this
     * one, so the image is set on the thread that created it.
     */
    private Handler handler;// 子线程更新UI的Handler

    private Typeface typeFace;

    /**
     * Rebuilt on every request; Volley's getParams returns them as the POST form body, so each map
     * must stay filled until that request is sent.
     */
    private Map<String, String> mapTopInfo, mapMyRanking;

    private String picture_path, uId;
    /**
     * Sent as the limit and size form fields of allEndChallenge; neither value changes anywhere in
     * this class.
     */
    private int limit = 0;
    private int size = 500;

    private String mUnit;

    /**
     * Used only by getTopInfo; postMyRanking builds its own challenge.php address.
     */
    private String url = Constants.SERVER_URL + "IOHAWK/Model/user.php";

    private ConnectivityManager cm;
    private NetworkInfo networkInfo;
    /**
     * Multiplier applied to every raw distance and speed from the server: 1 for KPH, 0.6213712
     * (miles per kilometre) otherwise.
     */
    private double ratioNum = 1.0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because findViewById only finds views once the layout is set.
        setContentView(R.layout.activity_friend_info);
        initView();
        initEvent();

    }

    private void initView() {
        // Loaded once and reused both by these views and by every adapter row in getView, so it
        // must be set before the list is filled.
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        mNameTv = (TextView) findViewById(R.id.friends_info_name);
        mAgeTv = (TextView) findViewById(R.id.friends_info_address);
        mODOTv = (TextView) findViewById(R.id.friends_info_odo);
        mTimeTv = (TextView) findViewById(R.id.friends_info_time);
        mAvgSpeedTv = (TextView) findViewById(R.id.friends_info_avgspeed);
        mLogoIv = (CircleImageView) findViewById(R.id.friends_info_logo);
        mListView = (ListView) findViewById(R.id.ranking_listView);
        mNoInfo = (TextView) findViewById(R.id.no_ranking);
        TextView gamesTv = (TextView) findViewById(R.id.friends_info_games_tv);
        mNameTv.setTypeface(typeFace);
        mAgeTv.setTypeface(typeFace);
        mODOTv.setTypeface(typeFace);
        mTimeTv.setTypeface(typeFace);
        mAvgSpeedTv.setTypeface(typeFace);
        gamesTv.setTypeface(typeFace);
        mNoInfo.setTypeface(typeFace);

    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        // onResume reads from this object, and the lifecycle runs onCreate, and so initEvent,
        // before it.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        handler = new Handler();
        // Created once and never replaced, because MyAdapter reads this field directly; refreshes
        // clear and refill it.
        mList = new ArrayList<>();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a unit changed on another screen takes effect when the user
        // comes back here.
        mUnit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        // An absent friendId is sent as an empty id.
        uId = preferences.getString("friendId", "");

        cm = (ConnectivityManager) getSystemService(FriendsInfoActivity.CONNECTIVITY_SERVICE);
        networkInfo = cm.getActiveNetworkInfo();
        // Placeholders match the chosen unit and stay shown if a request fails or returns a
        // non-zero status.
        if (mUnit.equals("KPH")) {
            ratioNum = 1;
            mODOTv.setText("0.00(km)");
            mAvgSpeedTv.setText("0.00(km/h)");
        } else {
            ratioNum = 0.6213712;
            mODOTv.setText("0.00(miles)");
            mAvgSpeedTv.setText("0.00(mph)");
        }
        if (DensityUtil.isNetworkAvailable(this)) {
            postShowValue();//请求用户信息
            // Clears the previous rows while the new request is in flight; adapter is still null
            // on the first resume because it is only created in the ranking response.
            mList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Runs at the same time as postShowValue; the two responses may arrive in either
            // order, but they write to different views.
            postMyRanking();

        } else {
            DensityUtil.showToast(this, getText(R.string.homefragment_check_network).toString());
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * 获取运动属性信息
     */
    private void postShowValue() {
        mapTopInfo = new HashMap<>();
        String method = "getTopInfo";
        mapTopInfo.put("id", uId);
        mapTopInfo.put("method", method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("forget_s===", s);
                try {
                    JSONObject jobj = new JSONObject(s);
                    // Only status "0" updates the header; any other status is ignored without a
                    // message.
                    String str = jobj.getString("status");
                    if (str.equals("0")) {
                        mNameTv.setText(jobj.getString("nickName"));
                        if (mUnit.equals("KPH")) {

                            // Divides by 1000 and applies ratioNum, so totalMileage "12500" gives
                            // "12.50(km)" in KPH, or 12500 × 0.6213712 / 1000 = 7.767 →
                            // "7.77(miles)".
                            float km = (float) (Double.parseDouble(jobj.getString("totalMileage")) * ratioNum / 1000);
                            mODOTv.setText(String.format("%.2f", km) + "(km)");

                            // Multiplies by 3.6 and then by ratioNum, so topSpeed "10" gives
                            // "36.00(km/h)", or 10 × 0.6213712 × 3.6 = 22.369 → "22.37(mph)".
                            float topSpeed = (float) (Double.parseDouble(jobj.getString("topSpeed")) * ratioNum * 3.6);
                            mAvgSpeedTv.setText(String.format("%.2f", topSpeed) + "(km/h)");


                        } else {
                            float km = (float) (Double.parseDouble(jobj.getString("totalMileage")) * ratioNum / 1000);
                            mODOTv.setText(String.format("%.2f", km) + "(miles)");


                            float topSpeed = (float) (Double.parseDouble(jobj.getString("topSpeed")) * ratioNum * 3.6);
                            mAvgSpeedTv.setText(String.format("%.2f", topSpeed) + "(mph)");

                        }
                        // Has its own try block so that a missing or unparsable age leaves the age
                        // view unchanged but still lets the avatar load.
                        try {
                            String date = jobj.getString("age");
                            int age = DensityUtil.getAgeFromBirthTime(date);
                            mAgeTv.setText(String.valueOf(age));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Treated as a path relative to SERVER_URL; the full address is built when
                        // it is passed to ImageLoader.
                        picture_path = jobj.getString("portraitUrl");

                        // The add_friends_logo image covers both the download time and any
                        // failure, so mLogoIv is never left blank.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
// 设置图片在下载期间显示的图片
                                .showImageOnLoading(R.mipmap.add_friends_logo)
// 设置图片Uri为空或是错误的时候显示的图片
                                .showImageOnFail(R.mipmap.add_friends_logo)
// 设置下载的图片是否缓存在内存中
                                .cacheInMemory(true)
// 设置下载的图片是否缓存在SD卡中
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                                .build();// 构建完成
                        ImageLoader.getInstance().displayImage(Constants.SERVER_URL + picture_path, mLogoIv, options);

                    }

                } catch (JSONException e) {
                    // A missing key or bad number stops the handler at that point, but fields
                    // already set stay on screen.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // The error is only logged, so the placeholders written in onResume remain.
                Log.e("volleyerror", "erro2");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapTopInfo;
            }
        };
        // Volley delivers responses on the main thread, which is why the listeners can update
        // views directly.
        VolleySingleton.getVolleySingleton(FriendsInfoActivity.this).addToRequestQueue(stringRequest);

    }


    /**
     * 获取好友已结束挑战的排名
     */

    private void postMyRanking() {
        String method = "allEndChallenge";
        String url2 = Constants.SERVER_URL + "IOHAWK/Model/challenge.php";
        mapMyRanking = new HashMap<>();
        mapMyRanking.put("uid", uId);
        mapMyRanking.put("limit", String.valueOf(limit));
        mapMyRanking.put("size", String.valueOf(size));
        mapMyRanking.put("method", method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url2, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                Log.i("allEndChallenge====", s);
                try {
                    JSONObject jobj = new JSONObject(s);
                    String str = jobj.getString("status");
                    if (str.equals("0")) {
                        JSONArray arrayInfo = jobj.getJSONArray("challengeArr");
                        // An empty challengeArr shows the no_ranking text; the list is still
                        // rebuilt below, empty.
                        if (arrayInfo.length() == 0) {
                            mNoInfo.setVisibility(View.VISIBLE);
                        } else {
                            mNoInfo.setVisibility(View.GONE);
                        }
                        // Cleared again here so that a second response, for example after a quick
                        // resume, replaces the rows instead of adding to them.
                        mList.clear();
                        for (int i = 0; i < arrayInfo.length(); i++) {
                            JSONObject mjsonObject = arrayInfo.getJSONObject(i);
                            ChallengeInfo.MyRanking myData = new ChallengeInfo.MyRanking();
                            // A missing key throws JSONException, which is caught below, so the
                            // loop stops before a new adapter is set.
                            myData.setName(mjsonObject.getString("initiatorName"));
                            myData.setChallengeType(mjsonObject.getString("challengeType"));
                            myData.setCreateTime(mjsonObject.getString("createTime"));
                            myData.setRanking(mjsonObject.getString("ranking"));
                            mList.add(myData);
                        }
                        // 创建适配器
                        adapter = new MyAdapter(FriendsInfoActivity.this, mList);
                        // 更新列表
                        adapter.notifyDataSetChanged();
                        // 绑定数据适配器
                        mListView.setAdapter(adapter);

                    } else {
                        // A non-zero status shows the server's error text as a toast and leaves
                        // mList as onResume left it.
                        DensityUtil.showToast(FriendsInfoActivity.this, jobj.getString("error"));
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
                return mapMyRanking;
            }
        };
        VolleySingleton.getVolleySingleton(FriendsInfoActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Reads the activity's mList in every method, so changes to that list show after a notify or a
     * new setAdapter.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * The list argument is not stored; rows always come from the outer mList.
         */
        private MyAdapter(Context context, List<ChallengeInfo.MyRanking> list) {

            // 根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // How many items are in the data set represented by this Adapter.
            // 在此适配器中所代表的数据集中的条目数
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position in the
            // data set.
            // 获取数据集中与指定索引对应的数据项
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Get the row id associated with the specified position in the list.
            // 获取在列表中与指定索引对应的行id
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get a View that displays the data at the specified position in
            // the data set.
            // 获取一个在数据集中指定索引的视图来显示数据
            ViewHolder holder = null;
            // 如果缓存convertView为空，则需要创建View
            if (null == convertView) {
                // The holder is only built when a row is inflated; recycled rows get it back from
                // the tag, which avoids repeating the findViewById calls.
                holder = new ViewHolder();
                // 根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.item_my_ranking_list, null);
                holder.img = (ImageView) convertView.findViewById(R.id.ranking_item_logo);
                holder.item_rank_bg = (ImageView) convertView.findViewById(R.id.item_rank_bg);
                holder.itemName = (TextView) convertView.findViewById(R.id.ranking_item_name);
                holder.itemTime = (TextView) convertView.findViewById(R.id.ranking_item_time);
                holder.itemRank = (TextView) convertView.findViewById(R.id.ranking_item_rank);
                holder.rankingItem = (LinearLayout) convertView.findViewById(R.id.ranking_item);
                holder.itemName.setTypeface(typeFace);
                holder.itemTime.setTypeface(typeFace);
                holder.itemRank.setTypeface(typeFace);
                // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position >= 0) {
                ChallengeInfo.MyRanking myData = mList.get(position);
                String rankStyle = myData.getChallengeType();
                String rankName = myData.getName();
                String rankTime = myData.getCreateTime();
                // createTime is read as seconds and scaled to milliseconds, so "1500000000"
                // becomes 1500000000000. A non-numeric value throws NumberFormatException here,
                // which getView does not catch.
                long timeMillis = Long.parseLong(rankTime);
                timeMillis = timeMillis * 1000;
                String rank = myData.getRanking();
                // Only the exact string "daily distance" gets the distance title and icon; every
                // other type is shown as a speed challenge.
                if (rankStyle.equals("daily distance")) {
                    holder.itemName.setText(getText(R.string.challenge_by_distance) + " of " + rankName);
                    holder.img.setImageResource(R.mipmap.challenges_distant);
                } else {
                    holder.itemName.setText(getText(R.string.challenge_by_speed) + " of " + rankName);
                    holder.img.setImageResource(R.mipmap.challenges_speed);
                }

                holder.itemTime.setText(getText(R.string.profile_birthday) + " " + DensityUtil.getDateToString(timeMillis, "yyyy/MM/dd"));
                // org.json's getString returns the literal "null" for a JSON null; such rows show
                // rank 2.
                if (rank.equals("null")) {
                    holder.itemRank.setText("2");
                } else {
                    holder.itemRank.setText(rank);
                }

                // Rank "1" hides the number by using a transparent colour over the ranking_one
                // badge. Every branch sets both the colour and the badge so that a recycled row
                // never keeps the previous row's style.
                if (rank.equals("1")) {

                    holder.itemRank.setTextColor(getResources().getColor(R.color.transparent));
                    holder.item_rank_bg.setImageResource(R.mipmap.ranking_one);
                } else {
                    holder.itemRank.setTextColor(getResources().getColor(R.color.text_black));
                    holder.item_rank_bg.setImageResource(R.mipmap.ranking_normal);
                }


            }
            return convertView;
        }

    }

    // ViewHolder静态类
    private static class ViewHolder {
        public ImageView img;
        public TextView itemName;
        public TextView itemTime;
        public TextView itemRank;
        public ImageView item_rank_bg;
        public LinearLayout rankingItem;
    }

    // 异步类定义图片头像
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
            // A url equal to SERVER_URL alone, meaning an empty path was appended, gets the
            // more_info_user default image instead of a download.
            if (url.equals(Constants.SERVER_URL)) {
                imageView.setImageResource(R.mipmap.more_info_user);
            } else {
                try {
                    // Declared final so the posted Runnable can capture it; decodeStream returns
                    // null for data it cannot decode, and that null is then passed to
                    // setImageBitmap.
                    final Bitmap bitmap;
                    bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);

                        }
                    });


                } catch (IOException e) {
                    // A failed connection or read is only logged, and the image view keeps
                    // whatever it showed before.
                    e.printStackTrace();
                }
            }


            super.run();
        }
    }

}
