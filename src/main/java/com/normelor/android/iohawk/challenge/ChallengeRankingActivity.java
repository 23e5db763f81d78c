/*
 * Lists the ranking of the current challenge, whose id is read from the "cidString" preference,
 * with each player's portrait, nickname, car number, rank and score. On each resume while logged
 * in, it empties the list, posts a challengeScore request and builds rows from the userArr array
 * in the reply. The reply's challengeType then decides whether MyAdapter shows scores as speeds or
 * distances, converted to miles when the unit preference is not KPH. Tapping a row stores that
 * player's id under "playerUid" and opens ChallengeProfileActivity, which reads it back.
 */
package com.normelor.android.iohawk.challenge;

import android.app.Activity;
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

public class ChallengeRankingActivity extends Activity implements View.OnClickListener {
	private boolean isLogin;
	private TextView mNoInfo;
	private ListView mListView;
	private MyAdapter adapter;
	private Handler handler;
	private List<ChallengeInfo.RankingBean> mList;
	/**
	 * challengeType is set from the latest reply before the adapter is built, and getView reads it
	 * for every row. mUnit and ratioNum are fixed once in initEvent.
	 */
	private String cId, picture_path, mUnit, challengeType;
	/**
	 * The value is 1 for kilometres and 0.6213712 for miles, and it is multiplied into every
	 * displayed score.
	 */
	private double ratioNum;
	private SharedPreferences preferences;
	private Map<String, String> mapChallengeRanking;
	private int limit=0;
	private int size=10;
	private Typeface typeFace;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_ranking);
		MyApplication.addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		typeFace= Typeface.createFromAsset(getAssets(),"fonts/Orbitron-Regular.ttf");
		((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
		((TextView) findViewById(R.id.text_title)).setText(getText(R.string.challenge_ranking_title));
		((ImageView) findViewById(R.id.top_info)).setImageResource(R.mipmap.challenging_info);
		mListView= (ListView) findViewById(R.id.challenge_ranking);
		mNoInfo=(TextView) findViewById(R.id.challenge_no_ranking);
		mNoInfo.setTypeface(typeFace);

	}

	private void initEvent() {
		preferences = MyApplication.preferences;
		editor=preferences.edit();
		// The unit defaults to KPH. Any stored value other than exactly "KPH" is treated as miles.
		mUnit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
		// kilometres to miles factor
		if (mUnit.equals("KPH")) {
			ratioNum = 1;
		} else {
			ratioNum = 0.6213712;
		}
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.top_info).setOnClickListener(this);
		handler = new Handler();
		// The list is created once here. onResume and the response handler both change this same
		// list, and the adapter reads it directly.
		mList = new ArrayList<ChallengeInfo.RankingBean>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLogin = preferences.getBoolean("isLogin", false);
		cId=preferences.getString("cidString", "");
		if (isLogin) {
			// Clearing before the new request keeps rows from being duplicated when the screen
			// resumes again. Notifying the existing adapter empties the visible list at once
			// instead of leaving old rows until the reply arrives.
			mList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			postChallengeRanking();
		}
	}

	private void postChallengeRanking() {
		final String method = "challengeScore";
		String url = Constants.SERVER_URL + "IOHAWK/Model/challenge.php";
		mapChallengeRanking = new HashMap<>();
		mapChallengeRanking.put("cid",cId);
		mapChallengeRanking.put("method", method);

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.i("challengeScore====", s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getString("status").equals("0")) {
						JSONArray jsonArray=jsonObject.getJSONArray("userArr");
						challengeType=jsonObject.getString("challengeType");
						// An empty userArr reveals the no-ranking message. A later reply with at
						// least one player hides it again.
						if (jsonArray.length()==0) {
							mNoInfo.setVisibility(View.VISIBLE);
						}else{
							mNoInfo.setVisibility(View.GONE);
						}
						// Rows are appended in the order the server sends them. The rank shown
						// comes from each entry's ranking field, not from its position.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject playerJson= jsonArray.getJSONObject(i);
							ChallengeInfo.RankingBean rankingBean=new ChallengeInfo.RankingBean();
							rankingBean.setNickName(playerJson.getString("nickName"));
							rankingBean.setId(playerJson.getString("id"));
							rankingBean.setPortraitUrl(playerJson.getString("portraitUrl"));
							rankingBean.setScore(playerJson.getString("score"));
							rankingBean.setCarNumber(playerJson.getString("carNumber"));
							rankingBean.setRanking(playerJson.getString("ranking"));
							mList.add(rankingBean);
						}
							// Each reply gets a new adapter that replaces any earlier one on the
							// list view and shows mList as filled above.
							adapter = new MyAdapter(ChallengeRankingActivity.this, mList);
							adapter.notifyDataSetChanged();
							mListView.setAdapter(adapter);

					} else {
						// A status other than "0" shows the server's error text as a toast. A
						// reply without an error key throws, and the exception is only printed.
						DensityUtil.showToast(ChallengeRankingActivity.this, jsonObject.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("volleyerror", "erro2");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return mapChallengeRanking;
			}
		};
		VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;

			case R.id.top_info:
				startActivity(new Intent(this, ChallengeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
		}

	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		/**
		 * The list argument is not stored. getCount, getItem and getView read the activity's mList
		 * field, so changes to that list appear after notifyDataSetChanged.
		 */
		private MyAdapter(Context context, List<ChallengeInfo.RankingBean> mList) {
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
			ViewHolder holder;
			// A row is inflated and its child views are looked up only when no recycled view is
			// supplied. Recycled rows carry their holder in the tag, so the fonts set here
			// persist.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_ranking_list, null);
				holder.img = (CircleImageView) convertView.findViewById(R.id.ranking_item_logo);
				holder.item_rank_bg=(ImageView) convertView.findViewById(R.id.item_rank_bg);
				holder.itemName = (TextView) convertView.findViewById(R.id.ranking_item_name);
				holder.itemCar = (TextView) convertView.findViewById(R.id.ranking_item_car);
				holder.itemValue = (TextView) convertView.findViewById(R.id.ranking_item_value);
				holder.itemRank=(TextView) convertView.findViewById(R.id.ranking_item_rank);
				holder.rankingItem=(LinearLayout) convertView.findViewById(R.id.ranking_item);
				holder.itemName.setTypeface(typeFace);
				holder.itemCar.setTypeface(typeFace);
				holder.itemValue.setTypeface(typeFace);
				holder.itemRank.setTypeface(typeFace);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position >= 0) {
				final ChallengeInfo.RankingBean rankingBean = mList.get(position);

				picture_path = rankingBean.getPortraitUrl();
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.mipmap.add_friends_logo)
						.showImageOnFail(R.mipmap.add_friends_logo).cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				// Portrait paths are appended to the server base URL, and the placeholder covers
				// both loading and failure.
				ImageLoader.getInstance().displayImage(Constants.SERVER_URL+picture_path, holder.img, options);

				String nickName = rankingBean.getNickName();
				String carNum = rankingBean.getCarNumber();
				String score = rankingBean.getScore();
				String rank= rankingBean.getRanking();

				holder.itemName.setText(nickName);
				// The score must be numeric text, because Double.parseDouble throws on anything
				// else.
				double s=Double.parseDouble(score);

				// speed scores are in m/s, distance scores in metres
				if (challengeType.equals("daily speed")) {
					// For a speed, m/s times 3.6 gives km/h, and ratioNum then converts the unit.
					// For example, a score of 10 shows 36.00km/h, or 22.37mph with a ratio of
					// 0.6213712.
					if(mUnit.equals("KPH")) {
						holder.itemValue.setText(String.format("%.2f", 3.6 * s * ratioNum) + "km/h");
					} else {
						holder.itemValue.setText(String.format("%.2f", 3.6 * s * ratioNum) + "mph");
					}
				} else {
					// Any type other than "daily speed" is formatted as a distance, where metres
					// divided by 1000 give km. For example, 5000 shows 5.00km, or 3.11miles in the
					// miles unit.
					if(mUnit.equals("KPH")) {
						holder.itemValue.setText(String.format("%.2f", (s/1000) * ratioNum) + "km");
					} else {
						holder.itemValue.setText(String.format("%.2f", (s/1000) * ratioNum) + "miles");
					}
				}

				// A JSON null car number comes back from getString as the text "null", which is
				// replaced by the "IO HAWK" label.
				if(carNum.equals("null")) {
					holder.itemCar.setText("IO HAWK");
				} else {
					holder.itemCar.setText(carNum);
				}

				// Rank 1 uses its own background image and hides the number by making its text
				// transparent. Its text is not reset, so a recycled row keeps its old number,
				// invisible.
				if(rank.equals("1")) {
					holder.itemRank.setTextColor(getResources().getColor(R.color.transparent));
					holder.item_rank_bg.setImageResource(R.mipmap.ranking_one);
				}else {
					holder.itemRank.setText(rank);
					holder.itemRank.setTextColor(getResources().getColor(R.color.text_black));
					holder.item_rank_bg.setImageResource(R.mipmap.ranking_normal);
				}

				// A new listener is set on each bind, so a recycled row opens the player currently
				// bound to it.
				holder.rankingItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// commit writes synchronously, so playerUid is stored before the profile
						// screen's onResume reads it.
						editor.putString("playerUid",rankingBean.getId());
						editor.commit();
						startActivity(new Intent(ChallengeRankingActivity.this,ChallengeProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				});
			}
			return convertView;
		}
	}
	/**
	 * Holds a row's child views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView itemName, itemCar, itemValue, itemRank;
		public CircleImageView img;
		public LinearLayout rankingItem;
		public ImageView item_rank_bg;
	}

	/**
	 * Downloads the url on a background thread and posts the decoded bitmap to the Handler's
	 * thread. A url equal to the bare server base is given the default user icon instead.
	 */
	public class ImageThread extends Thread {
		String url;
		Handler handler;
		ImageView imageView;

		public ImageThread(String url, Handler handler, ImageView imageView) {
			this.url = url;
			this.handler = handler;
			this.imageView=imageView;
			Log.i("img_url==", url);
		}

		@Override
		public void run() {
			if(url.equals(Constants.SERVER_URL)) {
				imageView.setImageResource(R.mipmap.more_info_user);
			} else {
				try {
					URL u = new URL(url);
					// A stream that cannot be decoded yields a null bitmap, which is still posted.
					// Network errors are caught below and leave the view unchanged.
					final Bitmap bitmap = BitmapFactory.decodeStream(u.openStream());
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
			// The thread has no Runnable, so this call adds nothing.
			super.run();
		}
	}
}
