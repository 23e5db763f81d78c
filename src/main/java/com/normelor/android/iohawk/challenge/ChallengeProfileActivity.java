/*
 * Shows one challenge participant's profile: their name, portrait, join date, cheer and taunt
 * counts, and the current challenge's type, duration and participant count. Each time the screen
 * resumes, it reads the login flag, the challenge id under "cidString" and the player id under
 * "playerUid" from the shared preferences. If logged in, it posts a challengeUserInfo request
 * whose reply fills the views. Tapping the cheer or taunt label posts a cheerOrTaunt request for
 * the same player. On a status of "0", it repeats the profile request so the counts shown are
 * refreshed.
 */
package com.normelor.android.iohawk.challenge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeProfileActivity extends Activity implements View.OnClickListener {
	private TextView uName, uJoined, uCheer, uTaunt;
	private TextView chTitle, chTitleInfo, chCount, chTime;
	private Typeface typeFace;
	private ImageView profileLogo;
	/**
	 * Most of these strings hold the latest values taken from a server reply. uid and cid are
	 * refreshed in onResume and used as parameters by both posts.
	 */
	private String choose, uid, cid, url, method, nickName, createTime, cheer, taunt, challengeType, longTime, count, picture_path;
	private Map<String, String> mapCheerTaunt, mapProfile;
	private SharedPreferences preferences;
	private boolean isLogin;
	private Handler handler;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		initView();
		initEvent();
	}

	/**
	 * Looks up the views and applies the Orbitron font loaded from the app assets. It must run
	 * before initEvent, which attaches listeners to uCheer and uTaunt.
	 */
	private void initView() {
		typeFace = Typeface.createFromAsset(getAssets(),"fonts/Orbitron-Regular.ttf");
		((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
		((TextView) findViewById(R.id.subject_title_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.text_title)).setText(getText(R.string.profile_title));

		uName= (TextView) findViewById(R.id.player_name);
		uJoined=(TextView) findViewById(R.id.player_joined);
		uCheer=(TextView) findViewById(R.id.profile_cheer);
		uTaunt=(TextView) findViewById(R.id.profile_taunt);

		chTitle=(TextView) findViewById(R.id.profile_challenge_style);
		chTitleInfo=(TextView) findViewById(R.id.profile_challenge_time);
		chCount=(TextView) findViewById(R.id.profile_challenge_people_count);
		chTime=(TextView) findViewById(R.id.profile_challenge_time_count);
		profileLogo=(ImageView) findViewById(R.id.profile_logo);

		uName.setTypeface(typeFace);
		uJoined.setTypeface(typeFace);
		uCheer.setTypeface(typeFace);
		uTaunt.setTypeface(typeFace);
		chTitle.setTypeface(typeFace);
		chTitleInfo.setTypeface(typeFace);
		chCount.setTypeface(typeFace);
		chTime.setTypeface(typeFace);

	}

	/**
	 * Routes the back, cheer and taunt clicks to onClick. It also takes the shared preferences
	 * from MyApplication, which onResume then reads.
	 */
	private void initEvent() {
		findViewById(R.id.top_back).setOnClickListener(this);
		uCheer.setOnClickListener(this);
		uTaunt.setOnClickListener(this);
		preferences= MyApplication.preferences;
		editor=preferences.edit();
		handler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These values are reread on every resume rather than once in onCreate, so a player chosen
		// on another screen is picked up. When not logged in, no request is sent and the views are
		// left as they are.
		isLogin= preferences.getBoolean("isLogin", false);
		cid= preferences.getString("cidString", "");
		uid= preferences.getString("playerUid", "");
		if (isLogin) {
			postProfile();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;

			case R.id.profile_cheer:
			// One request method serves both labels, and the choose value sent tells them apart.
			choose="cheer";
			postCheerTaunt(choose);
			break;

			case R.id.profile_taunt:
			choose="taunt";
			postCheerTaunt(choose);
			break;

		}
	}

	private void postCheerTaunt(String choose) {
		url=Constants.SERVER_URL + "IOHAWK/Model/challenge.php";
		method="cheerOrTaunt";

		// The parameters are returned from getParams below, so Volley sends them form-encoded in
		// the POST body.
		mapCheerTaunt=new HashMap<>();
		mapCheerTaunt.put("uid",uid);
		mapCheerTaunt.put("choose",choose);
		mapCheerTaunt.put("method",method);
		// The final local lets the anonymous request read these parameters even if a later call
		// replaces mapCheerTaunt.
		final Map<String, String> params = mapCheerTaunt;

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.i("cheerOrTaunt_s===", s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					// Only a status of "0" counts as success. Any other status, a malformed body
					// or a missing key leaves the screen unchanged, and the exception is only
					// printed.
					if (jsonObject.getString("status").equals("0")) {
						if(choose.equals("cheer")){
						}
						// Re-fetching the whole profile is how the new cheer or taunt count
						// reaches the labels.
						postProfile();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}}},  new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("volleyerror", "erro2");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
	}

	private void postProfile() {
		url= Constants.SERVER_URL + "IOHAWK/Model/challenge.php";
		method="challengeUserInfo";

		mapProfile=new HashMap<>();
		mapProfile.put("cid",cid);
		mapProfile.put("uid", uid);
		mapProfile.put("method",method);

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.i("challengeUserInfo_s===", s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					// Every key is read with getString, so a missing key throws JSONException at
					// that point. The remaining steps are skipped, leaving views set earlier as
					// they are and later ones untouched.
					if (jsonObject.getString("status").equals("0")) {
						challengeType=jsonObject.getString("challengeType");
						longTime=jsonObject.getString("longTime");
						count=jsonObject.getString("count");

						nickName=jsonObject.getString("nickName");
						createTime=jsonObject.getString("createTime");
						// server sends seconds, convert to milliseconds
						long time=Long.parseLong(createTime)*1000;

						cheer=jsonObject.getString("cheer");
						taunt=jsonObject.getString("taunt");

						uName.setText(nickName);

						picture_path = jsonObject.getString("portraitUrl");
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.mipmap.add_friends_logo)
								.showImageOnFail(R.mipmap.add_friends_logo).cacheInMemory(true).cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						// The portrait path in the reply is appended to the server base URL. The
						// placeholder shows while loading and on failure, and the image is cached
						// in memory and on disk.
						ImageLoader.getInstance().displayImage(Constants.SERVER_URL + picture_path, profileLogo, options);

						// DensityUtil turns the millisecond timestamp into a year/month/day string
						// for the joined line.
						uJoined.setText(getText(R.string.profile_birthday)+" "+DensityUtil.getDateToString(time,"yyyy/MM/dd"));
						// Each count appears in parentheses after its label; for example, a cheer
						// value of 5 gives the cheer label followed by "(5)".
						uCheer.setText(getText(R.string.profile_cheer)+"("+cheer+")");
						uTaunt.setText(getText(R.string.profile_taunt)+"("+taunt+")");

						chCount.setText(count);
						chTime.setText(longTime+" "+getText(R.string.profile_time_style));
						// Only the exact text "daily distance" selects the distance wording. Any
						// other challenge type gets the speed wording.
						if(challengeType.equals("daily distance")) {
							chTitle.setText(getText(R.string.challenge_by_distance));
							chTitleInfo.setText(getText(R.string.challenge_distance_info)+" "+longTime+" "+getText(R.string.profile_time_style01)+" ?");
						} else {
							chTitle.setText(getText(R.string.challenge_by_speed));
							chTitleInfo.setText(getText(R.string.challenge_speed_info)+" "+longTime+" "+getText(R.string.profile_time_style01)+" ?");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}}},  new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("volleyerror", "erro2");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return mapProfile;
			}
		};
		VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
	}

	/**
	 * Downloads an image on its own thread and posts the decoded bitmap through the given Handler,
	 * so the ImageView is updated on that Handler's thread. A url equal to the bare server base
	 * gets the default user icon instead.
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
					// decodeStream returns null when the data cannot be decoded, and that null is
					// still posted. Network errors end in the IOException catch with the view
					// unchanged.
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

			// The thread was created without a Runnable, so this call does nothing further.
			super.run();
		}
	}

}
