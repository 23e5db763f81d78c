/*
 * Shows the signed-in user's finished challenges as a pull-to-refresh list. The list is fetched
 * from the server's challenge endpoint and drawn by an inner adapter. Each resume re-reads the
 * login flag, user id and token from the app's shared preferences. When logged in, it clears the
 * shared list and posts a fetch whose response appends parsed rows to that same list; otherwise it
 * shows a no-login message. Tapping a row stores the challenge id in preferences and opens the
 * ranking screen. A long press asks for confirmation, posts a delete with the token, and reloads
 * the list on success.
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
 * Acts as its own refresh listener, so a pull on the swipe layout calls onRefresh here.
 */
public class HistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private View rootView;
    private ListView mListView;
    private TextView mNoInfo,mNoLogin;
    private SwipeRefreshLayout mSwipeLayout;
    private SharedPreferences.Editor editor;
    /**
     * Single backing list for the adapter; fetches append to it and callers clear it first, always
     * followed by notifyDataSetChanged.
     */
    private List<ChallengeInfo.MyRanking> mList;
    private MyAdapter adapter;

    /**
     * Sent as form fields on every fetch; they are only assigned here, so each request carries "0"
     * and "500".
     */
    private int limit=0,size =500;
    /**
     * Kept as fields so the getParams overrides of the anonymous requests can return them.
     */
    private Map<String, String> mapMyRanking,mapDelete;
    private boolean isLogin;
    private SharedPreferences preferences;
    /**
     * uId and token are refreshed on each resume; deleteId holds the id of the most recently
     * long-pressed row.
     */
    private String uId,token,deleteId;
    private String tipsStyle;
    private Typeface typeFace;
    /**
     * Message code for the delayed refresh; it only has to be distinct among the messages sent to
     * mHandler.
     */
    private static final int REFRESH_COMPLETE = 0X110;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_history_record, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initEvent();
    }

    private void initView() {
        // Loaded once here and reused by every list row and dialog, so initView has to run before
        // any row is bound or dialog shown.
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Orbitron-Regular.ttf");
        mListView = (ListView) rootView.findViewById(R.id.ranking_listView);
        mNoInfo = (TextView) rootView.findViewById(R.id.no_ranking);
        mNoLogin = (TextView) rootView.findViewById(R.id.no_login);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        mNoInfo.setTypeface(typeFace);
        mNoLogin.setTypeface(typeFace);
    }
    private void initEvent() {
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        mSwipeLayout.setOnRefreshListener(this);
        mList = new ArrayList<>();
        // Created with an empty list; the ListView only gets this adapter once a fetch returns a
        // non-empty array.
        adapter = new MyAdapter(getActivity(), mList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a login or logout made elsewhere takes effect when the
        // fragment comes back.
        isLogin = preferences.getBoolean("isLogin",false);
        uId = preferences.getString("userID","");
        token = preferences.getString("token", "");

        if (isLogin) {
            mNoLogin.setVisibility(View.GONE);
            // Cleared before fetching because the response handler appends rows rather than
            // replacing them.
            mList.clear();
            adapter.notifyDataSetChanged();
            postMyRanking();
        }else {
            mList.clear();
            adapter.notifyDataSetChanged();
            mNoInfo.setVisibility(View.GONE);
            mNoLogin.setVisibility(View.VISIBLE);
            // The click_info view is hidden in the logged-out state and again after every
            // successful fetch.
            rootView.findViewById(R.id.click_info).setVisibility(View.GONE);
            tipsStyle = "noLogin";
        }
    }


    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * The list argument is not stored; getCount, getItem and getView read the fragment's mList
         * field, so changes to that field are what change the rows.
         */
        private MyAdapter(Context context, List<ChallengeInfo.MyRanking> mList) {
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates its views and caches them in a holder stored as the tag; a
            // recycled row takes the holder back. Every value set below is rewritten per position,
            // including both colour branches and both listeners, so nothing from the row's
            // previous position stays.
            if (convertView == null) {
                holder = new ViewHolder();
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

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position >= 0) {
                final ChallengeInfo.MyRanking myRanking = mList.get(position);
                String rankStyle = myRanking.getChallengeType();
                String rankName = myRanking.getName();
                String rankTime = myRanking.getCreateTime();
                // createTime is epoch seconds as text and is scaled to milliseconds, e.g.
                // "1500000000" becomes 1500000000000. Non-numeric text throws
                // NumberFormatException from inside getView.
                long time = Long.parseLong(rankTime) * 1000;
                String rank = myRanking.getRanking();

                        // Only the exact type "daily distance" gets the distance label and icon;
                        // any other type is drawn as a speed challenge.
                        if (rankStyle.equals("daily distance")) {
                            holder.itemName.setText(getText(R.string.challenge_by_distance)+" "+rankName);
                            holder.img.setImageResource(R.mipmap.challenges_distant);
                        } else {
                            holder.itemName.setText(getText(R.string.challenge_by_speed)+" "+rankName);
                            holder.img.setImageResource(R.mipmap.challenges_speed);
                        }
                        holder.itemTime.setText(getText(R.string.profile_birthday)+" "+DensityUtil.getDateToString(time, "yyyy/MM/dd"));
                        if (rank.equals("null")) {
                            holder.itemRank.setText("2");
                        } else
                            holder.itemRank.setText(rank);
                        // For first place, the number is made transparent so only the ranking_one
                        // image shows. Other ranks show black text over the normal background.
                        if (rank.equals("1")) {
                            holder.itemRank.setTextColor(getResources().getColor(R.color.transparent));
                            holder.item_rank_bg.setImageResource(R.mipmap.ranking_one);
                        } else {
                            holder.itemRank.setTextColor(getResources().getColor(R.color.text_black));
                            holder.item_rank_bg.setImageResource(R.mipmap.ranking_normal);
                        }
                        holder.rankingItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // commit writes cidString synchronously before the ranking
                                // activity is started.
                                editor.putString("cidString", myRanking.getCid()).commit();
                                // With CLEAR_TOP, if that activity is already in the task, the
                                // activities above it are finished instead of a new copy being
                                // stacked.
                                startActivity(new Intent(getActivity(), ChallengeRankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        });
                        holder.rankingItem.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Returning true consumes the long press, so the row's click
                                // listener does not also fire.
                                deleteId = myRanking.getCid();
                                showDeleteChallenge(deleteId);
                                return true;
                            }
                        });
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView does not look them up again on each bind.
     */
    private static class ViewHolder {
        public TextView itemName, itemTime, itemRank;
        public ImageView img,item_rank_bg;
        public LinearLayout rankingItem;
    }

    /**
     * Shows a modal notice whose text depends on style: "noLogin" picks the not-logged-in message,
     * and any other value picks the no-history message.
     */
    private void showTipsDialog(String style){
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_warn);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(dialogView);
        ((TextView) dialog.findViewById(R.id.tv_no_data)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.tv_ok)).setTypeface(typeFace);

        if (style.equals("noLogin"))
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.challenge_no_log));
        else
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.no_history_record));
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Touches outside the dialog do not close it; the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Posts uid, limit, size and method as form fields to challenge.php and appends each returned
     * challenge to mList.
     */
    private void postMyRanking() {
        final String method = "allEndChallenge";
        String url = Constants.SERVER_URL + "IOHAWK/Model/challenge.php";

        mapMyRanking = new HashMap<String, String>();
        mapMyRanking.put("uid", uId);
        mapMyRanking.put("limit", String.valueOf(limit));
        mapMyRanking.put("size", String.valueOf(size));
        mapMyRanking.put("method", method);
        // The request's listeners run on Volley's main-thread delivery, so they update views and
        // the list directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("allEndChallenge====", response);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            // A status of "0" is the success branch; any other status shows the
                            // server's error text as a toast. A missing key throws JSONException,
                            // which is printed and leaves the list as it was.
                            if (object.getString("status").equals("0")) {
                                JSONArray jsonArray = object.getJSONArray("challengeArr");
                                // An empty array shows the no-info text and does not attach or
                                // notify the adapter.
                                if (jsonArray.length() == 0){
                                    mNoInfo.setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.click_info).setVisibility(View.GONE);

                                }else {
                                    mNoInfo.setVisibility(View.GONE);
                                    rootView.findViewById(R.id.click_info).setVisibility(View.GONE);
                                    // Each element must have all five keys. A missing key throws
                                    // out of the loop with the earlier rows already added, but
                                    // notifyDataSetChanged is not reached.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        ChallengeInfo.MyRanking myRanking = new ChallengeInfo.MyRanking();
                                        myRanking.setName(jsonObject.getString("initiatorName"));
                                        myRanking.setCid(jsonObject.getString("id"));
                                        myRanking.setChallengeType(jsonObject.getString("challengeType"));
                                        myRanking.setCreateTime(jsonObject.getString("createTime"));
                                        myRanking.setRanking(jsonObject.getString("ranking"));


                                        mList.add(myRanking);
                                    }
                                    adapter.notifyDataSetChanged();
                                    // Runs after every non-empty load; the first such call is what
                                    // attaches the adapter to the ListView.
                                    mListView.setAdapter(adapter);
                                }
                            } else {
                                DensityUtil.showToast(getActivity(), object.getString("error"));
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
        // The request is queued asynchronously, so this method returns before any rows are added.
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    //SwipeRefreshLayout.OnRefreshListener
    @Override
    public void onRefresh() {
        // isLogin is the value read at the last resume. When logged in, the spinner keeps turning
        // until the delayed message arrives two seconds later; otherwise it is stopped at once.
        if (isLogin) {
            mNoInfo.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
               // The reload runs only if still logged in. The spinner is stopped as soon as the
               // fetch is queued, not when its response arrives.
               if (isLogin) {
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        postMyRanking();
                        // 刷新操作完成后，调用该方法结束刷新
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;

            }
        }
    };

    /**
     * The id comes in as a final parameter so the confirm button's listener can capture it; it
     * shadows the deleteId field.
     */
    private void showDeleteChallenge(final String deleteId) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_warn);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(dialogView);
        ((TextView) dialog.findViewById(R.id.tv_speed_value)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.blt_set_ok_fix)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.blt_set_cancle_fix)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(getText(R.string.challenge_delete));
        dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete is queued before dismissing, and the list is reloaded only from its
                // success response.
                postDelete(deleteId);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Posts cid, token and method to the same endpoint. The token is the one read at the last
     * resume.
     */
    private void postDelete(String deleteId) {
        final String method = "deleteChallenge";
        String url = Constants.SERVER_URL + "IOHAWK/Model/challenge.php";

        mapDelete = new HashMap<String, String>();
        mapDelete.put("cid", deleteId);
        mapDelete.put("token", token);
        mapDelete.put("method", method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("postQuit_s===", response);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            // Only status "0" reacts, by clearing the list, fetching it again and
                            // showing a success toast; any other status produces no message.
                            if (object.getString("status").equals("0")) {
                                mList.clear();
                                adapter.notifyDataSetChanged();
                                postMyRanking();
                                DensityUtil.showToast(getActivity(), getText(R.string.challenge_delete_succeed).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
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
                return mapDelete;
            }
        };
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }


}
