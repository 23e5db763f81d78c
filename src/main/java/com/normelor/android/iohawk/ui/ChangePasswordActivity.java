/*
 * Lets the user change the six-character password held for the Bluetooth device. A tap on save
 * reads the three fields and checks the old entry against the stored password. changePassword then
 * validates the new one, sends it through the shared LFBluetootService instance, records it there
 * and in the app-wide preferences, and closes the screen. Every failed check shows a toast and
 * leaves the screen open with the stored password unchanged.
 */
package com.normelor.android.iohawk.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.SystemUtility;

public class ChangePasswordActivity extends Activity implements OnClickListener {
	private TextView mTitle;
	private EditText oldPasswordEt, newPasswordEt, confirmPaswordEt;
	/**
	 * These are snapshots of the three fields and the stored password, refreshed on every save
	 * tap; they carry nothing from one tap to the next.
	 */
	private String oldPassword, newPassword, confirmPassword, oldPWD;
	private SharedPreferences preferences;
	/**
	 * The editor is taken once from the shared MyApplication preferences and reused for each save.
	 */
	private Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		// initView must run first, since setTypeface and initEvent both dereference the view
		// fields it fills.
		initView();
		setTypeface();
		initEvent();

	}

	private void setTypeface() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
		mTitle.setTypeface(typeFace);
		((TextView) findViewById(R.id.enter_old_password_tv)).setTypeface(typeFace);
		oldPasswordEt.setTypeface(typeFace);
		((TextView) findViewById(R.id.enter_new_password_tv)).setTypeface(typeFace);
		newPasswordEt.setTypeface(typeFace);
		((TextView) findViewById(R.id.confirm_new_password_tv)).setTypeface(typeFace);
		confirmPaswordEt.setTypeface(typeFace);
		((Button) findViewById(R.id.change_password_save)).setTypeface(typeFace);
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.text_title);
		oldPasswordEt = (EditText) findViewById(R.id.enter_old_password);
		newPasswordEt = (EditText) findViewById(R.id.enter_new_password);
		confirmPaswordEt = (EditText) findViewById(R.id.confirm_new_password);


	}

	private void initEvent() {
		mTitle.setText(getText(R.string.change_password_title));
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.change_password_save).setOnClickListener(this);
		findViewById(R.id.change_ll).setOnClickListener(this);
		preferences = MyApplication.preferences;
		editor = preferences.edit();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
			case R.id.change_password_save:
				ChangeBluetoothPwd();
				break;
			case R.id.change_ll:
				// A tap on the background container hides the soft keyboard.
				SystemUtility.hideInputMethod(this, v);
				break;

			default:
				break;
		}
	}

	private void ChangeBluetoothPwd() {
		oldPassword = oldPasswordEt.getText().toString();
		newPassword = newPasswordEt.getText().toString();
		confirmPassword = confirmPaswordEt.getText().toString();
		// With no stored password the check falls back to "000000", so on first use the
		// old-password field must hold exactly that text.
		oldPWD = preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, "000000");
		// Only this blank test trims; the later comparisons use the raw text, so a leading or
		// trailing space makes an entry fail the match with the stored password or the
		// six-character limit.
		if (oldPassword.trim().isEmpty() || newPassword.trim().isEmpty() || confirmPassword.trim().isEmpty()) {
			DensityUtil.showToast(this, getText(R.string.label_is_empty).toString());
		} else {
			// The comparison is exact and case-sensitive.
			if (oldPassword.equals(oldPWD)) {
				changePassword(newPassword, confirmPassword);
			} else {
				DensityUtil.showToast(this, getText(R.string.validation_error_old_password).toString());
			}
		}

	}

	/**
	 * Change password.
	 * @param password
	 *            the new password.
	 * @param confirmPassword
	 *            the confirmed password.
	 */
	private boolean changePassword(String password, String confirmPassword) {
		// If password is empty
		if (password.isEmpty()) {
			DensityUtil.showToast(this, getText(R.string.validation_error_password_empty).toString());
			return false;
		}
		// If password less than 6 characters
		if (password.length() < 6) {
			// Together with the next check this allows a length of exactly six: "12345" is refused
			// as too short and "1234567" as too long.
			DensityUtil.showToast(this, getText(R.string.validation_error_password_too_short).toString());
			return false;
		}
		// If password more than 6 characters
		if (password.length() > 6) {
			DensityUtil.showToast(this, getText(R.string.validation_error_password_too_long).toString());
			return false;
		}
		// if password not match confirmed password
		if (!password.equals(confirmPassword)) {
			DensityUtil.showToast(this, getText(R.string.validation_error_password_not_match).toString());
			return false;
		}
		// Change password
		LFBluetootService.getInstent().sendString("SC+" + password);
		LFBluetootService.getInstent().password = password;
		// commit writes synchronously, so the stored value is in place before the screen closes.
		editor.putString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, password).commit();
		Log.d("BluPwdActivity", "pwdChanged");

		// The new password has been sent as "SC+" followed by the six characters and stored as the
		// one the next change is checked against. Success is reported without waiting for any
		// reply from the device.
		DensityUtil.showToast(this, getText(R.string.validation_password_success).toString());

		// Closing the screen ends the flow; ChangeBluetoothPwd does not read the returned value.
		this.finish();

		return true;
	}
}
