/*
 * Lists the user's finished challenges with their placing, loaded by a POST to the server each
 * time the activity resumes while logged in. onCreate sets up the views and an empty list.
 * onResume reads login state and the user id from the app's shared preferences, clears the list
 * and calls postMyRanking. A successful response fills the list and installs a fresh adapter that
 * reads it, and each row shows the challenge type, initiator, creation date and rank.
 */
package com.normelor.android.iohawk.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bean.ChallengeInfo;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史挑战排名
 */
public class RankingActivity extends Activity implements View.OnClickListener{
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private MyAdapter adapter;
    private boolean isLogin;
    /**
     * Filled only by postMyRanking and read directly by the adapter.
     */
    private List<ChallengeInfo.MyRanking> mList;
    private String picture_path,uId;
    private Map<String, String> mapMyRanking;
    private ListView mListView;
    private TextView mNoInfo;//无历史挑战信息
    private Handler handler;
    /**
     * Sent as the strings "0" and "500" in each request.
     */
    private int limit=0 ,size=500;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        initView();
        initEvent();
    }

    private void initView() {
        ((TextView)findViewById(R.id.text_title)).setText(getText(R.string.ranking_title));
        mListView = (ListView)findViewById(R.id.ranking_listView);
        mNoInfo = (TextView) findViewById(R.id.no_ranking);
    }



    private void initEvent() {
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        // The activity listens only to top_back, so onClick finishes it without checking which
        // view was clicked.
        findViewById(R.id.top_back).setOnClickListener(this);
        handler = new Handler();
        mList = new ArrayList<ChallengeInfo.MyRanking>();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume, so a login or logout done elsewhere is picked up.
        isLogin = preferences.getBoolean("isLogin", false);
        uId = preferences.getString("userID", "");
        if (isLogin) {
            mList.clear();
            // adapter stays null until the first successful response creates it.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            postMyRanking();
        }
    }
    /**
     * 根据uid获取已结束的挑战
     * 返回的参数中："challengeType"="daily speed",是速度挑战，或者"daily distance"
     * */
    private void postMyRanking() {

        // Form fields uid, limit, size and method="allEndChallenge" are posted to this path;
        // getParams returns the mapMyRanking field when the request is sent.
        String methodChallenges = "allEndChallenge";//历史挑战
        final String url = Constants.SERVER_URL + "App/Model/challenge.php";//正式

        mapMyRanking = new HashMap<String, String>();
        mapMyRanking.put("uid", uId);
        mapMyRanking.put("limit",String.valueOf(limit));
        mapMyRanking.put("size",String.valueOf(size));
        mapMyRanking.put("method", methodChallenges);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("allEndChallenge====", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // status is compared as the string "0"; any other value shows the server's
                    // "error" text as a toast.
                    if (jsonObject.getString("status").equals("0")) {

                        JSONArray array = jsonObject.getJSONArray("challengeArr");
                         // The empty text depends only on the count; the loop and the adapter
                         // setup still run, so an empty response installs an empty adapter.
                         if (array.length()==0){
                        mNoInfo.setVisibility(View.VISIBLE);
                         }else{
                          mNoInfo.setVisibility(View.GONE);
                         }
                        for (int i=0;i<array.length();i++){
                            // getString throws JSONException if any of the four keys is missing,
                            // jumping to the catch before a new adapter is set.
                            JSONObject object = array.getJSONObject(i);
                            ChallengeInfo.MyRanking bean=new ChallengeInfo.MyRanking();
                            bean.setName(object.getString("initiatorName"));  //发起人
                            bean.setChallengeType(object.getString("challengeType"));  //速度或者距离
                            bean.setCreateTime(object.getString("createTime")); //创建时间
                            bean.setRanking(object.getString("ranking")); //第几名
                            mList.add(bean);
                        }
                        // A new adapter is made on each response; since it reads mList, setAdapter
                        // shows the freshly parsed rows.
                        adapter = new MyAdapter(RankingActivity.this,mList);
                        adapter.notifyDataSetChanged();
                        mListView.setAdapter(adapter);
                    } else {
                        Toast.makeText(RankingActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Network failures are only logged; the list keeps whatever it last held.
                Log.e("volleyerror", "erro2");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapMyRanking;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);

    }

    @Override
    public void onClick(View v) {
        finish();

    }
    public  class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        /**
         * The data argument is ignored; every method reads the outer mList.
         */
        private MyAdapter(Context context, List<ChallengeInfo.MyRanking> data) {

            //根据context调用LayoutInflater服务来获取xml文件的资源
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            //mList数据源的长度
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New row views are inflated and keep their holder as a tag; recycled views reuse the
            // tag.
            if (convertView==null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_my_ranking_list, null);
                holder.img = (ImageView) convertView.findViewById(R.id.ranking_item_logo);
                holder.item_rank_bg = (ImageView) convertView.findViewById(R.id.item_rank_bg); //排名的背景
                holder.itemName = (TextView) convertView.findViewById(R.id.ranking_item_name);
                holder.itemTime = (TextView) convertView.findViewById(R.id.ranking_item_time);
                holder.itemRank = (TextView) convertView.findViewById(R.id.ranking_item_rank);
                holder.rankingItem = (LinearLayout) convertView.findViewById(R.id.ranking_item);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            if (position>=0){
                 final ChallengeInfo.MyRanking bean = mList.get(position);

                String rankStyle = bean.getChallengeType();
                String rankName = bean.getName();
                String rankTime=bean.getCreateTime();
                // createTime is in seconds and is multiplied by 1000 to get milliseconds for
                // DensityUtil.getDateToString, e.g. "60" becomes 60000. A non-numeric value makes
                // parseLong throw.
                long time = Long.parseLong(rankTime)*1000;
                String rank=bean.getRanking();
                // Only the exact text "daily distance" picks the distance title and icon; any
                // other type shows speed.
                if (rankStyle.equals("daily distance")){//距离挑战
                    holder.itemName.setText(getText(R.string.challenge_by_distance)+ " of "+ rankName);
                    holder.img.setImageResource(R.mipmap.challenges_distant);
                }else{
                    holder.itemName.setText(getText(R.string.challenge_by_speed)+ " of "+ rankName);
                    holder.img.setImageResource(R.mipmap.challenges_speed);
                }

                // The date uses the pattern "yyyy年MM月dd日" after the profile_birthday label.
                holder.itemTime.setText(getText(R.string.profile_birthday)+ " "  +DensityUtil.getDateToString(time,"yyyy年MM月dd日" ));
                if (rank.equals("null")){
                    holder.itemRank.setText("2");
                }else{
                    holder.itemRank.setText(rank);
                }
                /**第一名时文字设为透明，只显示第一名的图片；其他名次显示黑色数字和普通背景*/
                if (rank.equals("1")){
                    holder.itemRank.setTextColor(getResources().getColor(R.color.transparent));
                    holder.item_rank_bg.setImageResource(R.mipmap.ranking_one);
                }else{
                    // Resetting the color and background here undoes first-place styling that a
                    // recycled row may still carry.
                    holder.itemRank.setTextColor(getResources().getColor(R.color.text_black));
                    holder.item_rank_bg.setImageResource(R.mipmap.ranking_normal);
                }

            }

            return convertView;
        }
    }
    private static class ViewHolder {
        public ImageView img,item_rank_bg;
        public TextView itemName,itemTime,itemRank;
        public LinearLayout rankingItem;
    }

}
