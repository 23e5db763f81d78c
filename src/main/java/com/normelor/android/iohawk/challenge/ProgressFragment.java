/*
 * Shows the signed-in user's ongoing challenges in a pull-to-refresh list, fetched by a
 * form-encoded POST through the shared Volley queue. onViewCreated wires the views and creates the
 * list and adapter, and onResume, which runs after it, reads login state from the app's shared
 * preferences and then either requests data or shows the not-logged-in text. Each successful
 * response is parsed into challenge beans and appended to one list, which the inner adapter reads
 * directly. Tapping a row writes the challenge id and an own/other flag into the same preferences,
 * then opens ChallengeRankingActivity, which is how the selection is handed over.
 */
package com.normelor.android.iohawk.challenge;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
 * 正在进行的挑战Fragment
 */
public class ProgressFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{


    /**
     * Comes from MyApplication and is shared with the rest of the app; the editor writes only the
     * hand-off values stored on row taps.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private Handler handler;
    private View rootView;
    private TextView mNoInfo ,mNoLogin;//无挑战信息，未登录
    private ListView mListView;
    /**
     * The adapter's only data source; postChallenges only appends, so every caller clears it
     * before fetching.
     */
    private List<ChallengeInfo.ChallengesBean> mList;
    private MyAdapter adapter;
    private boolean isLogin;//判断是否登录，登录了就显示信息

    private SwipeRefreshLayout mSwipeLayout;//下拉刷新
    /**
     * Message code that onRefresh sends with a delay and mHandler handles.
     */
    private static final int REFRESH_COMPLETE =0X110;

    private String id,myName;
    /**
     * getView overwrites these for each row it binds, so they hold only the last bound row's
     * values.
     */
    private String challengeType,name,countNum,time;
    private String url;
    private Map<String, String> mapChallenges;
    private Typeface typeFace;
    private Animation operatingAnim;
    private static final String TAG ="HistoryFragment";
    /**
     * Sent as the strings "0" and "500" in every request.
     */
    private int limit =0,size=500;//每页限制多少条
    private String  tipsStyle;
    /**
     * Set by the row click listener just before the preference hand-off.
     */
    private String cName,cid;//点击进入的挑战的发起人姓名，进入的挑战的id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_in_progress, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both run before onResume, which relies on the preferences, list and adapter that
        // initEvent creates.
        initView();
        initEvent();
    }
    private void initView() {
        // The Orbitron font loaded here is applied to the two tip texts below and to each row's
        // texts in getView.
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Orbitron-Regular.ttf");
        mListView = (ListView) rootView.findViewById(R.id.challenge_subject);
        mNoInfo = (TextView) rootView.findViewById(R.id.challenges_no_info);
        mNoLogin = (TextView) rootView.findViewById(R.id.no_login);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        // 设置下拉进度的颜色
        mSwipeLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));

        mNoInfo.setTypeface(typeFace);
        mNoLogin.setTypeface(typeFace);
    }
    private void initEvent() {
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        // The fragment is its own refresh listener, so a pull calls onRefresh.
        mSwipeLayout.setOnRefreshListener(this);
        handler = new Handler();
        mList = new ArrayList<ChallengeInfo.ChallengesBean>();
        // The adapter is not attached to the ListView here; postChallenges attaches it after the
        // first non-empty response.
        adapter = new MyAdapter(getActivity(),mList);

    }

    /**
     * Handles REFRESH_COMPLETE once onRefresh's 2-second delay has passed, checking isLogin again
     * when the message arrives.
     */
    private Handler mHandler = new Handler() {
        // 通过发送消息其更新UI
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    // 重新获取数据
                    if (isLogin) {

                        mList.clear();
                        adapter.notifyDataSetChanged();
                        postChallenges();
                        // Stops the spinner as soon as the request is queued, not when the
                        // response comes back.
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a login or logout done elsewhere takes effect; the "" and
        // false defaults keep id non-null for the uid parameter and the log call.
        id  = preferences.getString("userID","");
        myName =preferences.getString("username","");
        isLogin = preferences.getBoolean("isLogin",false);
        if (isLogin){
            mNoLogin.setVisibility(View.GONE);
            // Clearing first keeps rows from being duplicated, since postChallenges appends to
            // mList.
            mList.clear();
            adapter.notifyDataSetChanged();
            //请求数据
            postChallenges();
        }else {
            mList.clear();
            adapter.notifyDataSetChanged();
            mNoInfo.setVisibility(View.GONE);
            mNoLogin.setVisibility(View.VISIBLE);
            // Records which tip showTipsDialog would show.
            tipsStyle="noLogin";
        }
        Log.i("methollengesid====",id);
    }
    /**
     *
     * @param style :判断是显示未登录dialog，还是无挑战
     * */
    private void showTipsDialog(String style){
        final Dialog dialog = new Dialog(getActivity(),R.style.dialog_warn);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_login,null);
        dialog.setContentView(view);
        ((TextView)dialog.findViewById(R.id.tv_no_data)).setTypeface(typeFace);
        ((TextView)dialog.findViewById(R.id.tv_ok)).setTypeface(typeFace);
        if (style.equals("noLogin")){
            (((TextView)dialog.findViewById(R.id.tv_no_data))).setText(getText(R.string.challenge_no_log));
        }else{
            (((TextView)dialog.findViewById(R.id.tv_no_data))).setText(getText(R.string.no_in_progress));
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
     * 显示正在进行的挑战
     * */
    private void postChallenges() {

        // The server gets four form fields: uid, limit, size and method="allChallenge". getParams
        // hands Volley the mapChallenges field when the request is sent.
        String methodChallenges = "allChallenge";
        url = Constants.SERVER_URL + "IOHAWK/Model/challenge.php";//正式

        mapChallenges = new HashMap<String, String>();
        mapChallenges.put("uid", id);
        mapChallenges.put("limit",String.valueOf(limit));
        mapChallenges.put("size",String.valueOf(size));
        mapChallenges.put("method", methodChallenges);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("methollenges====", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // status is compared as the string "0". Any other status shows the server's
                    // "error" text as a toast and leaves the list unchanged.
                    if (jsonObject.getString("status").equals("0")) {
                        JSONArray array = jsonObject.getJSONArray("challengeArr");
                        Log.i("jsonArray.length()=",String.valueOf(array.length()));
                        // An empty array only shows the no-info text; the caller has already
                        // cleared mList, so no rows remain.
                        if (array.length()==0){
                            mNoInfo.setVisibility(View.VISIBLE);
                        }else {
                            mNoInfo.setVisibility(View.GONE);
                            for (int i = 0; i < array.length(); i++) {
                                // getString throws JSONException if any of the seven keys is
                                // missing, which jumps to the catch; beans added before that stay
                                // in mList, but notifyDataSetChanged is not called.
                                JSONObject object = array.getJSONObject(i);
                                ChallengeInfo.ChallengesBean bean = new ChallengeInfo.ChallengesBean();
                                bean.setId(object.getString("id"));
                                bean.setChallengeType(object.getString("challengeType"));
                                bean.setInitiatorId(object.getString("InitiatorId"));
                                bean.setInitiatorName(object.getString("initiatorName"));
                                bean.setLongTime(object.getString("longTime"));
                                bean.setCount(object.getString("count"));
                                bean.setSurplusTime(object.getString("surplusTime"));

                                mList.add(bean);

                            }
                            adapter.notifyDataSetChanged();
                            // Attaching on every non-empty response is how the adapter first
                            // reaches the ListView.
                            mListView.setAdapter(adapter);

                        }
                    } else {
                        DensityUtil.showToast(getActivity(), jsonObject.getString("error"));
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; the UI is not updated.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Network errors are only logged, with no message shown to the user.
                Log.e("volleyerror", "erro2");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                return mapChallenges;
            }
        };
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);

    }
    @Override
    public void onRefresh() {
        // When logged in, hides the empty text and schedules REFRESH_COMPLETE 2000 ms later;
        // otherwise stops the spinner at once.
        if (isLogin){
            mNoInfo.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
        } else {
            mSwipeLayout.setRefreshing(false);
        }

    }
     /**
      * Reads the outer mList directly and ignores the data argument, so changing mList and calling
      * notifyDataSetChanged is enough to update it.
      */
     public  class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<ChallengeInfo.ChallengesBean> data) {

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
                // New row views are inflated and keep their holder as a tag; recycled views reuse
                // the tag, so the view lookups and setTypeface run once per row view.
                if (convertView==null){
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.item_challenges_subject, null);
                    holder.img = (ImageView)convertView.findViewById(R.id.iv_challenges_style);
                    holder.mTitle = (TextView)convertView.findViewById(R.id.tv_challenges_title);   //标题
                    holder.mCount = (TextView)convertView.findViewById(R.id.tv_challenges_count);     //数量
                    holder.mTime = (TextView)convertView.findViewById(R.id.tv_challenges_time);   //剩余时间
                    holder.ll_item = (LinearLayout)convertView.findViewById(R.id.item_challenges);   //点击进入详情
                    holder.mTitle.setTypeface(typeFace);
                    holder.mCount.setTypeface(typeFace);
                    holder.mTime.setTypeface(typeFace);

                    convertView.setTag(holder);
                }else {
                    holder = (ViewHolder)convertView.getTag();
                }
            if (position>=0){

                final ChallengeInfo.ChallengesBean bean =mList.get(position);
                challengeType = bean.getChallengeType();
                name = bean.getInitiatorName();

                countNum=bean.getCount();
                time =bean.getSurplusTime();
                // Only the exact text "daily speed" picks the speed icon and title; any other type
                // shows distance. Both branches set the image and title because a recycled view
                // still shows its previous row.
                if (challengeType.equals("daily speed")){
                    holder.img.setImageResource(R.mipmap.challenges_speed);
                    holder.mTitle.setText(getText(R.string.challenges_by_speed)+" "+name);
                }else{
                    holder.img.setImageResource(R.mipmap.challenges_distant);
                    holder.mTitle.setText(getText(R.string.challenges_by_distance)+" "+name);
                }
                holder.mCount.setText(countNum);
                // surplusTime must be an integer string, or parseInt throws NumberFormatException;
                // ChangeToHour.changeTomin formats the value.
                String myTime = ChangeToHour.changeTomin(Integer.parseInt(time));
                holder.mTime.setText(myTime);

                // A new listener on each bind captures this row's bean rather than the one a
                // recycled view showed before.
                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /**点击看自己发起的，还是别人发起的,前面传递进入的挑战发起人姓名，cid*/
                        cName = bean.getInitiatorName();
                        Log.i("cName==",cName);
                        cid =bean.getId();
                        Log.i("cidcid==",cid);
                        // Compares the initiator name with the stored username: "00" marks a
                        // challenge you started, "01" one started by someone else.
                        if (cName.equals(myName)){
                            editor.putString("inChallenge","00");//自己发起的挑战，我进入
                            editor.commit();
                        }else{
                            editor.putString("inChallenge","01");//别人发起的挑战，我进入
                            editor.commit();
                        }
                        // commit writes synchronously, so the values are stored before
                        // ChallengeRankingActivity starts and reads them.
                        editor.putString("cidString",cid);//当前点击挑战的id取出来传递
                        editor.commit();
                        startActivity(new Intent(getActivity(),ChallengeRankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
            }

            return convertView;
        }

    }
    /**
     * Cached in each row view's tag by getView to avoid repeated findViewById calls.
     */
    private static class ViewHolder {
        public ImageView img;
        public TextView mTitle,mCount,mTime;
        private LinearLayout ll_item;
    }




}
