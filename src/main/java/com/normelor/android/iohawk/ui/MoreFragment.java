/*
 * Drives the app's "more" screen: it shows the user's name, portrait and two totals reported by
 * the server, swaps between the login/sign-up buttons and the log-out button, and opens other
 * screens or a share dialog. Each onResume reloads login state, token, id and unit from the shared
 * preferences held by MyApplication, writes zero placeholders, and, when logged in and online,
 * posts a getTopInfo request whose reply fills the totals and the portrait. A portrait picked
 * through ImageSelector is saved under the "picture path" preference, decoded at reduced size by
 * getPic and uploaded by UploadTask on a background thread. Logging out clears the stored login
 * keys and restores the logged-out layout.
 */
package com.normelor.android.iohawk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.challenge.RankingActivity;
import com.normelor.android.iohawk.sports.MotionRecordActivity;
import com.normelor.android.iohawk.user.AccountActivity;
import com.normelor.android.iohawk.user.SignUpActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.GlideLoader;
import com.normelor.android.iohawk.utils.MultipartEntity;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.SystemUtility;
import com.normelor.android.iohawk.utils.VolleySingleton;
import com.normelor.android.iohawk.view.CircleImageView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for every view wired in initEvent; values read in onResume
 * (login flags, token, id, unit) live in fields and are reused by later clicks and callbacks.
 */
public class MoreFragment extends Fragment implements OnClickListener {

	/**
	 * Passed to the image selector configuration in setPhoto.
	 */
	public static final int REQUEST_CODE = 1000;

	private View rootView;
	private String topSpeed;
	private String topDistant;
	private TextView mTopSpeed;
	private TextView mTopDiatant;

	private CircleImageView mUserLogo;
	private TextView mUserName;

	private Intent intent;
	private SharedPreferences preference;
	private boolean isLogin;
	private String mName;
	private String mUnit;

	private Typeface typeFace;
	private SharedPreferences.Editor mEditor;
	/**
	 * Shared with the ImageSelector config as the preselected list and refilled from each
	 * selection; it is emptied after a successful decode.
	 */
	private ArrayList<String> pathList = new ArrayList<>();
	/**
	 * Current portrait file path, set from preferences in onResume or from a new selection, and
	 * read by getPic.
	 */
	private String path;
	/**
	 * Built fresh for each getTopInfo request and returned later by the request's getParams.
	 */
	private Map<String, String> mapTopInfo;
	private String mId;
	private float mTopSpeedShow;
	private float mTopDistantShow;
	/**
	 * 1.0 for KPH and 0.6 otherwise; it multiplies both server values before formatting.
	 */
	private double ratioNum;
	/**
	 * Holds the "facebook" preference, compared against "yes".
	 */
	private String isLoginFb;

	private ConnectivityManager cm;
	private NetworkInfo networkInfo;
	/**
	 * Endpoint for the getTopInfo post; the share handlers also pass it as the shared link.
	 */
	private String url = Constants.SERVER_URL + "IOHAWK/Model/user.php";
	private String token;
	private String languageCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout; views are looked up in onViewCreated once rootView is set.
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_more, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run first because it sets preference, typeFace and mUserLogo, which
		// initEvent and onResume rely on.
		initView();
		initEvent();
	}

	private void initView() {
		preference = MyApplication.preferences;
		// One editor is kept and reused by postShowValue, logout and onActivityResult, each
		// committing its own writes.
		mEditor = preference.edit();

		typeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Orbitron-Regular.ttf");
		((TextView) rootView.findViewById(R.id.text_title))
				.setTypeface(typeFace);

		((TextView) rootView.findViewById(R.id.text_title))
				.setText(getText(R.string.more_title));

		rootView.findViewById(R.id.top_info).setVisibility(View.VISIBLE);
		((ImageView) rootView.findViewById(R.id.top_info))
				.setImageResource(R.mipmap.more_info_setting);
		rootView.findViewById(R.id.top_back).setVisibility(View.GONE);
		mUserLogo = (CircleImageView) rootView.findViewById(R.id.user_logo);

		mUserName = (TextView) rootView.findViewById(R.id.user_name);
		mUserName.setTypeface(typeFace);

		mTopSpeed = (TextView) rootView.findViewById(R.id.more_top_speed);
		mTopSpeed.setTypeface(typeFace);

		mTopDiatant = (TextView) rootView.findViewById(R.id.more_top_distant);
		mTopDiatant.setTypeface(typeFace);

		((TextView) rootView.findViewById(R.id.more_login))
				.setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.more_sign)).setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.more_login_out))
				.setTypeface(typeFace);

		((TextView) rootView.findViewById(R.id.more_top_distant_tv))
				.setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.more_top_speed_tv))
				.setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.more_help_tv))
				.setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.more_version_tv))
				.setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.more_share_tv))
				.setTypeface(typeFace);

		// Asks for storage read access as soon as the view is built; the answer arrives in
		// onRequestPermissionsResult, which opens the picker only for request code 1.
		ActivityCompat.requestPermissions(getActivity(),
				new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
				MotionRecordActivity.MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
	}

	private void initEvent() {
		rootView.findViewById(R.id.top_info).setOnClickListener(this);
		rootView.findViewById(R.id.more_login).setOnClickListener(this);
		rootView.findViewById(R.id.more_login_out).setOnClickListener(this);
		rootView.findViewById(R.id.more_sign).setOnClickListener(this);
		mUserLogo.setOnClickListener(this);
		rootView.findViewById(R.id.ll_more_info_ranking).setOnClickListener(
				this);
		rootView.findViewById(R.id.ll_more_info_help).setOnClickListener(this);
		rootView.findViewById(R.id.ll_more_info_version).setOnClickListener(
				this);
		rootView.findViewById(R.id.ll_more_info_share).setOnClickListener(this);

		intent = new Intent();

		languageCode = SystemUtility.getLocaleLanguage(getActivity());

		cm = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		networkInfo = cm.getActiveNetworkInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login state is reread on every resume, so coming back from the login, sign-up or account
		// screens shows current values.
		isLogin = preference.getBoolean("isLogin", false);
		isLoginFb = preference.getString("facebook", "no");

		token = preference.getString("token", "");
		mId = preference.getString("userID", "");

		mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT,
				"KPH");

		// Placeholders are written first so that an error, a non-"0" status or a bad number in the
		// reply leaves zeros in the chosen unit.
		if (mUnit.equals("KPH")) {
			mTopSpeed.setText("0.00 km/h");
			mTopDiatant.setText("0.00 km");
		} else {
			mTopSpeed.setText("0.00 mph");
			mTopDiatant.setText("0.00 miles");
		}

		if (isLogin) {
			rootView.findViewById(R.id.more_login).setVisibility(View.GONE);
			rootView.findViewById(R.id.more_sign).setVisibility(View.GONE);
			rootView.findViewById(R.id.more_login_out)
					.setVisibility(View.VISIBLE);

			path = preference.getString("picture path", "");
			Log.i("preference_path", path);

			// A stored portrait path is decoded again; for Facebook logins the bitmap is uploaded
			// on each resume, and pathList is emptied whenever decoding succeeds.
			if (!TextUtils.isEmpty(path)) {
				Bitmap pic = getPic();

				if (pic != null) {
					if (isLoginFb.equals("yes")) {
						UploadTask task = new UploadTask();
						task.execute(pic);
					}
					pathList.clear();
				}
			}

			if (isLoginFb.equals("yes")) {
				mName = preference.getString("username", "Name");
				mUserName.setText(mName);
			} else {
				mName = preference.getString("username", "Name");
				mUserName.setText(mName);
			}

			// The totals come only from the server; offline, the placeholders are rewritten and a
			// network warning toast is shown.
			if (DensityUtil.isNetworkAvailable(getActivity())) {
				postShowValue();
			} else {
				if (mUnit.equals("KPH")) {
					mTopSpeed.setText("0.00 km/h");
					mTopDiatant.setText("0.00 km");
				} else {
					mTopSpeed.setText("0.00 mph");
					mTopDiatant.setText("0.00 miles");
				}
				DensityUtil.showToast(getActivity(), getText(
						R.string.homefragment_check_network).toString());
			}

		} else {
			// Logged-out layout: login and sign-up buttons visible, log-out hidden, default
			// portrait.
			rootView.findViewById(R.id.more_login).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.more_sign).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.more_login_out).setVisibility(View.GONE);
			mUserLogo.setImageResource(R.mipmap.more_info_user);
		}
	}

	/**
	 * Posts method=getTopInfo with the stored user id through the shared Volley queue; Volley
	 * delivers the reply to the listener below on the main thread.
	 */
	private void postShowValue() {
		mapTopInfo = new HashMap<>();

		String method = "getTopInfo";

		mapTopInfo.put("id", mId);
		mapTopInfo.put("method", method);

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("showValue_s===", response);
				try {
					JSONObject object = new JSONObject(response);

					// Only status "0" updates the views; any other status keeps the placeholders.
					if (object.getString("status").equals("0")) {
						if (mUnit.equals("KPH")) {
							ratioNum = 1.0;
							// Example: a topSpeed of 10 gives 10 * 1.0 * 3.6 = 36.00 km/h, and a
							// totalMileage of 2500 gives 2500 * 1.0 / 1000 = 2.50 km.
							mTopSpeedShow = (float) (Double
									.parseDouble(object
											.getString("topSpeed"))
									* ratioNum * 3.6);
							mTopDistantShow = (float) (Double
									.parseDouble(object
											.getString("totalMileage"))
									* ratioNum / 1000);

							mTopSpeed.setText(String.format("%.2f",
									mTopSpeedShow) + " km/h");
							mTopDiatant.setText(String.format("%.2f",
									mTopDistantShow) + " km");
						} else {
							ratioNum = 0.6;
							// Example: a topSpeed of 10 gives 10 * 0.6 * 3.6 = 21.60 mph, and a
							// totalMileage of 2500 gives 2500 * 0.6 / 1000 = 1.50 miles.
							mTopSpeedShow = (float) (Double
									.parseDouble(object
											.getString("topSpeed"))
									* ratioNum * 3.6);
							mTopDistantShow = (float) (Double
									.parseDouble(object
											.getString("totalMileage"))
									* ratioNum / 1000);

							mTopSpeed.setText(String.format("%.2f",
									mTopSpeedShow) + " mph");
							mTopDiatant.setText(String.format("%.2f",
									mTopDistantShow) + " miles");
						}

						// A usable portraitUrl is appended to SERVER_URL, saved as "picture path",
						// and shown by Universal Image Loader, with the default user icon while
						// loading or on failure.
						String picture_path = object.getString("portraitUrl");
						if (picture_path != null && !picture_path.equals("")
								&& !picture_path.equals("null")
								&& !TextUtils.isEmpty(picture_path)) {

							mEditor.putString("picture path",
									Constants.SERVER_URL + picture_path)
									.commit();
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(
											R.mipmap.more_info_user)
									.showImageOnFail(R.mipmap.more_info_user)
									.cacheInMemory(true).cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();
							ImageLoader.getInstance().displayImage(
									Constants.SERVER_URL + picture_path,
									mUserLogo, options);

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are only logged, so the placeholders stay on screen.
				Log.e("volleyerror", "erro2");
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Returns the map field built above; Volley reads it when it sends the request.
				return mapTopInfo;
			}
		};
		VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(
				stringRequest);
	}



	@Override
	public void onClick(View v) {
		// top_info and user_logo behave the same: the account screen when isLogin was true at the
		// last onResume, otherwise a not-logged-in toast.
		switch (v.getId()) {
			case R.id.top_info:
				if (isLogin) {
					startActivity(new Intent(getActivity(),
							AccountActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} else {
					DensityUtil
							.showToast(
									getActivity(),
									getText(R.string.challenge_no_log)
											.toString());
				}
				break;
			case R.id.user_logo:
				if (isLogin) {
					startActivity(new Intent(getActivity(),
							AccountActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} else {
					DensityUtil
							.showToast(
									getActivity(),
									getText(R.string.challenge_no_log)
											.toString());
				}
				break;
			case R.id.more_login:
				startActivity(new Intent(getActivity(), LoginActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case R.id.more_login_out:
				// Logging out goes through a confirmation dialog first.
				showLogOutDialog();
				break;
			case R.id.more_sign:
				startActivity(new Intent(getActivity(), SignUpActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case R.id.ll_more_info_ranking:
				startActivity(new Intent(getActivity(), RankingActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case R.id.ll_more_info_help:
				startActivity(new Intent(getActivity(), HelpActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case R.id.ll_more_info_version:
				startActivity(new Intent(getActivity(), VersionActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case R.id.ll_more_info_share:
				// The share dialog opens only while a network is available.
				if(DensityUtil.isNetworkAvailable(getActivity())) {
					showShareDialog();
				}else{
					DensityUtil.showToast(getActivity(), getText(R.string.homefragment_check_network).toString());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 显示分享对话框
	 */
	private void showShareDialog() {

		// Builds its own dialog from dialog_share; each button below calls a ShareSDK platform
		// directly.
		ShareSDK.initSDK(getActivity());
		final OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.app_name));

		View view = View.inflate(getActivity(), R.layout.dialog_share, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		final AlertDialog dialog = builder.create();

		// 对话框宽度铺满屏幕，显示在屏幕底部
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.show();

		view.findViewById(R.id.share_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		// 根据手机语言设置不同的分享平台
		if (languageCode.endsWith("zh")) {
			// A languageCode ending in "zh" wires the WeChat buttons, and any other code wires
			// Facebook and Twitter; mail and SMS are wired after this branch in both cases.
			view.findViewById(R.id.share_facebook).setVisibility(View.GONE);
			view.findViewById(R.id.share_twitter).setVisibility(View.GONE);
			view.findViewById(R.id.share_wechat_friends).setVisibility(
					View.GONE);
			view.findViewById(R.id.share_wechat_friends_circle).setVisibility(
					View.GONE);
			// 分享到微信好友
			view.findViewById(R.id.share_wechat_friends).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Platform wechat = ShareSDK.getPlatform(
									getActivity(), Wechat.NAME);
							Wechat.ShareParams shareParams = new Wechat.ShareParams();
							// An existing authorization for the platform is removed before each
							// share; every handler in this dialog does the same for its own
							// platform.
							if (wechat.isValid()) {
								wechat.removeAccount();
							}
							shareParams.setTitle(getString(R.string.my_app_name));
							shareParams.setTitleUrl(url);
							shareParams.setText(getString(R.string.share_text));
							shareParams.setSite(getString(R.string.my_app_name));
							wechat.share(shareParams);
						}
					});

			// 分享到微信朋友圈
			view.findViewById(R.id.share_wechat_friends_circle)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Platform wechat = ShareSDK.getPlatform(
									getActivity(),
									WechatMoments.NAME);
							WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();
							if (wechat.isValid()) {
								wechat.removeAccount();
							}
							shareParams.setTitle(getString(R.string.my_app_name));
							// Moments gets the launcher icon as image data, decoded again on each
							// click.
							Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
							shareParams.setImageData(icon);
							shareParams.setText(getString(R.string.share_text));
							wechat.share(shareParams);
						}
					});

		} else {
			view.findViewById(R.id.share_facebook).setVisibility(View.GONE);
			view.findViewById(R.id.share_twitter).setVisibility(View.GONE);
			view.findViewById(R.id.share_wechat_friends).setVisibility(
					View.GONE);
			view.findViewById(R.id.share_wechat_friends_circle).setVisibility(
					View.GONE);
			// 分享到facebook
			view.findViewById(R.id.share_facebook).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Platform fb = ShareSDK.getPlatform(getActivity(),
									Facebook.NAME);
							Facebook.ShareParams sp = new Facebook.ShareParams();
							if (fb.isValid()) {
								fb.removeAccount();
							}
							sp.setTitle(getString(R.string.my_app_name));
							sp.setTitleUrl(url);
							sp.setText(getString(R.string.share_text));
							sp.setSite(getString(R.string.app_name));
							// Shares through ShareSDK and then also opens the Facebook SDK
							// ShareDialog with the same text and link.
							fb.share(sp);
							ShareLinkContent content = new ShareLinkContent.Builder()
									.setContentDescription(getString(R.string.share_text))
									.setContentUrl(Uri.parse(url)).build();
							ShareDialog.show(getActivity(), content);
						}
					});

			// 分享到推特
			view.findViewById(R.id.share_twitter).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Platform twitter = ShareSDK.getPlatform(
									getActivity(), Twitter.NAME);
							Twitter.ShareParams shareParams = new Twitter.ShareParams();
							if (twitter.isValid()) {
								twitter.removeAccount();
							}
							shareParams.setTitle(getString(R.string.my_app_name));
							shareParams.setText(getString(R.string.share_text));
							twitter.share(shareParams);
						}
					});
		}

		// 分享邮件
		view.findViewById(R.id.share_mail).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Platform email = ShareSDK
								.getPlatform(getActivity(), Email.NAME);
						Email.ShareParams shareParams = new Email.ShareParams();
						if (email.isValid()) {
							email.removeAccount();
						}
						// Mail and SMS titles append " APP" to the app name.
						shareParams.setTitle(getString(R.string.my_app_name)
								+ " APP");
						shareParams.setText(getString(R.string.share_text));
						email.share(shareParams);
					}
				});

		// 分享短信
		view.findViewById(R.id.share_message).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Platform message = ShareSDK.getPlatform(
								getActivity(), ShortMessage.NAME);
						ShortMessage.ShareParams shareParams = new ShortMessage.ShareParams();
						if (message.isValid()) {
							message.removeAccount();
						}
						shareParams.setTitle(getString(R.string.my_app_name)
								+ " APP");
						shareParams.setText(getString(R.string.share_text));
						message.share(shareParams);
					}
				});
	}

	/**
	 * Configures a OnekeyShare with a fixed title, text, link, site and local image path, and
	 * opens its built-in share interface.
	 */
	private void showShare() {
		final OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(getString(R.string.my_app_name));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText(String.valueOf(getText(R.string.share_text)));
		// setImagePath是图片的本地路径
		oks.setImagePath("/sdcard/test.jpg");
		oks.setUrl("http://sharesdk.cn");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.my_app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(getActivity());
	}

	/**
	 * Reuses the dialog_log_out layout with the value view hidden, so only the log-out message and
	 * the two buttons show.
	 */
	private void showLogOutDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog_warn);
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_log_out, null);
		dialog.setContentView(dialogView);
		((TextView) dialog.findViewById(R.id.tv_speed_text))
				.setTypeface(typeFace);
		((TextView) dialog.findViewById(R.id.blt_set_ok_fix))
				.setTypeface(typeFace);
		((TextView) dialog.findViewById(R.id.blt_set_cancle_fix))
				.setTypeface(typeFace);
		((TextView) dialog.findViewById(R.id.tv_speed_text))
				.setText(R.string.account_setting_logout_info);
		dialog.findViewById(R.id.tv_speed_value)
				.setVisibility(View.GONE);
		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Preferences are cleared and the layout switched before the dialog
						// closes; since outside touches do not cancel it, only the two buttons
						// close it.
						logout();
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void logout() {

		// For Facebook logins it also ends the Facebook SDK session when a current access token
		// exists and resets "facebook" to "no"; both paths clear userID, picture path and isLogin
		// in one commit.
		if (MyApplication.preferences.getString("facebook", "no").equals("yes")) {

			if (AccessToken.getCurrentAccessToken() != null) {
				LoginManager.getInstance().logOut();
			}

			mEditor.putBoolean("isLogin", false);
			mEditor.putString("userID", "");
			mEditor.putString("picture path", "");
			mEditor.putString("facebook", "no");
			mEditor.commit();
		} else {
			mEditor.putString("userID", "");
			mEditor.putString("picture path", "");
			mEditor.putBoolean("isLogin", false);
			mEditor.commit();
		}

		// The views switch to the logged-out state right away instead of waiting for the next
		// onResume.
		rootView.findViewById(R.id.more_login).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.more_sign).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.more_login_out).setVisibility(View.GONE);
		mUserName.setText("");
		mUserLogo.setImageResource(R.mipmap.more_info_user);

	}

	/**
	 * Decodes the file at path in two passes: bounds only first, then the pixels with a sample
	 * size. It returns null for an empty path.
	 */
	public Bitmap getPic() {
		// 先要将图片进行压缩，压缩到320*480左右，否则可能造成OOM
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(path)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			int outHeight = options.outHeight;
			int outWidth = options.outWidth;
			options.inSampleSize = 1;
			int w = 320;
			int h = 480;
			int widthRatio = options.outWidth / w;
			int heightRatio = options.outHeight / h;
			// Example: a 1280x1920 image gives max(1280/320, 1920/480) = 4, so it decodes at
			// 320x480; a 200x300 image gives 0, which BitmapFactory treats as 1.
			options.inSampleSize = Math.max(widthRatio, heightRatio);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		}

		return bitmap;
	}

	/**
	 * Opens ImageSelector for one photo with cropping and a camera option; the selection comes
	 * back through onActivityResult.
	 */
	private void setPhoto() {

		ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())

				// 顶部状态栏颜色
				.steepToolBarColor(getResources().getColor(R.color.blue))
				.titleBgColor(getResources().getColor(R.color.blue))
				.titleSubmitTextColor(
						getResources().getColor(R.color.text_white))
				.titleTextColor(getResources().getColor(R.color.text_white))
				// 开启单选
				.singleSelect()
				// 开启裁剪功能
				.crop()
				// 多选时的最大数量
				.mutiSelectMaxSize(9)
				.pathList(pathList)
				// 图片存放路径
				.filePath("/ImageSelector/Pictures")
				// 开启拍照功能
				.showCamera().requestCode(REQUEST_CODE).build();

		// The fragment itself is passed so the result is delivered to this fragment's
		// onActivityResult.
		ImageSelector.open(this, imageConfig);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Opens the picker only when the first result is a grant; other request codes do
			// nothing beyond the super call.
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setPhoto();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Takes the last returned path, saves it as "picture path", then decodes, uploads and
		// shows the portrait.
		if (requestCode == ImageSelector.IMAGE_REQUEST_CODE) {
			if (resultCode == getActivity().RESULT_OK) {

				if (data != null) {
					List<String> pathLs = data
							.getStringArrayListExtra("select_result");
					for (String path : pathLs) {
						Log.i("ImagePathList", path);
					}
					// 选择的地址加到pathList
					pathList.clear();
					pathList.addAll(pathLs);
					if (pathLs.size() > 0) {
						// If the list is empty, path keeps its previous value and that value is
						// saved again.
						path = pathLs.get(pathLs.size() - 1);
					}

					// Saved before decoding so that later resumes pick up the new path.
					mEditor.putString("picture path", path);
					mEditor.commit();
					Bitmap bitmap = getPic();
					if (bitmap != null) {
						UploadTask task = new UploadTask();
						task.execute(bitmap);
						mUserLogo.setImageBitmap(bitmap);
						pathList.clear();
					}

				}
			}

		}

	}

	/**
	 * Compresses a bitmap and posts it as a multipart upload off the main thread, returning the
	 * response body or null.
	 */
	private class UploadTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			// A null bitmap skips the upload entirely.
			if (null == params[0]) {
				return null;
			}
			String result = null;
			Bitmap bitmap = params[0];

			ByteArrayOutputStream outStream = null;
			InputStream in = null;
			DefaultHttpClient httpclient = null;
			HttpPost httppost = null;
			HttpResponse response = null;
			MultipartEntity reqEntity = null;
			// 压缩的级别
			int quality = 100;

			outStream = new ByteArrayOutputStream();
			// PNG ignores the quality argument, so the first pass is lossless; each loop step
			// re-encodes as JPEG with quality lowered by 10, for example a 400 KB PNG tries JPEG
			// at 90, then 80, until the result fits.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			// Integer division in KB: anything under 151 * 1024 bytes stops the loop, so 154,000
			// bytes (150 KB) passes.
			while (outStream.size() / 1024 > 150) {
				quality -= 10;
				// 重置，准备接受新的图片
				outStream.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
						outStream);
			}

			in = new ByteArrayInputStream(outStream.toByteArray());

			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(
					Constants.SERVER_URL + "IOHAWK/Model/upload.php");
			httppost.setHeader("Content-Type",
					"multipart/form-data; boundary=AaB03x");

			reqEntity = new MultipartEntity();
			// 以当前时间作为文件名
			String name = System.currentTimeMillis() + ".png";

			// The part is sent under the field name "upfile" with a millisecond time-stamp file
			// name; the token is passed as the first argument.
			reqEntity.addPart(token, "upfile", name, in);
			httppost.setEntity(reqEntity);

			try {
				// On a protocol or IO failure, response stays null and the task returns null.
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (null != response) {
				InputStream content = null;
				try {
					content = response.getEntity().getContent();

					StringBuffer out = new StringBuffer();
					byte[] b = new byte[4096];
					int n = 0;
					// Reads the whole body in 4096-byte chunks, converting each one with the
					// platform default charset.
					while (-1 != (n = content.read(b))) {
						out.append(new String(b, 0, n));
					}
					result = out.toString();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// Closes the byte streams whether or not the upload succeeded.
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (null != outStream) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only calls super; the returned body is not used by this class.
			super.onPostExecute(result);
		}

	}

}
