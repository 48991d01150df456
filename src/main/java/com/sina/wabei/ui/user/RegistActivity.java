/*
 * Runs the sign-up screen. The phone field gates an SMS-code button, and a tap on it requests a
 * code for "register" and starts a 90-second countdown shown on that button. The register button
 * checks phone, password and code, then posts them with an optional referrer. The countdown timer,
 * the progress dialog and the button label are shared by the SMS flow, the registration callbacks
 * and onDestroy. On success the returned items and URLs are stored in preferences and the main
 * screen opens.
 */
package com.sina.wabei.ui.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.ui.MyProgressDialog;
import com.sina.wabei.ui.TitleBarActivity;
import com.sina.wabei.ui.home.MainActivity;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.ToastUtil;

import java.util.Map;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.widget.WidgetObservable;

@TitleBarActivity.ToolBar(title = R.string.user_register)
public class RegistActivity extends TitleBarActivity {

	@Id(id = R.id.et_phone_editor)
	private EditText mPhoneEditor;
	@Id(id = R.id.et_pwd)
	private EditText mPasdEditor;
	@Id(id = R.id.et_recommend_user)
	private EditText mRecommentEditor;
	@Id(id = R.id.tv_register)
	private TextView mCommit;
	@Id(id = R.id.tv_send_sms)
	TextView mSendSms;
	@Id(id = R.id.et_check_code)
	private EditText mCheckCodeEditor;

	private MyProgressDialog dialog;

	private CountDownTimer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewHelper.init(this);
		dialog = new MyProgressDialog(this);
		dialog.setProgressInfo(R.string.regist_user_loading);
		// Counts 90 seconds in one-second ticks, and each tick shows whole seconds left, so 45300
		// ms remaining displays 45. onFinish restores the label, which the phone listener compares
		// against to decide whether typing may re-enable the button.
		mTimer = new CountDownTimer(90 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mSendSms.setText(App.a(R.string.re_send_sms_value,
						millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				mSendSms.setText(R.string.get_sms_code);
				mSendSms.setEnabled(true);
			}
		};
		// Stays disabled until the phone field holds at least 11 characters. The listener below
		// re-evaluates on every text change, except while the countdown shows on the label.
		mSendSms.setEnabled(false);
		WidgetObservable.text(mPhoneEditor).map((c) -> mPhoneEditor.getText())
				.subscribe((phone) -> {
					mSendSms.setEnabled(!TextUtils.isEmpty(phone)
							&& 11 <= phone.length()
							&& getString(R.string.get_sms_code).contentEquals(mSendSms.getText()));
				});
		// Wraps the one Editable returned by getText() at setup. Both click handlers subscribe to
		// it and read that object's text at click time rather than calling getText() again.
		final Observable<Editable> phone = Observable
				.just(mPhoneEditor.getText());
		mSendSms.setOnClickListener((v) -> {
			phone.subscribe((phoneNumber) -> {
				if (TextUtils.isEmpty(phoneNumber)) {
					mPhoneEditor
							.setError(App.a(R.string.phone_empty));
				} else if (11 > phoneNumber.length()) {
					mPhoneEditor.setError(App.a(R.string.phone_error));
				} else {
					// The timer starts and the button is disabled before the request, so a second
					// tap cannot send twice. On success the button stays disabled until onFinish.
					mTimer.start();
					v.setEnabled(false);
					RxHttp.call(
							"get_check_sms",
							(response) ->
							// send sms complete
							ToastUtil.show(R.string.send_sms_complete),
							(rsp, e) -> {
								// Skips UI work once the activity is destroyed, since the callback
								// may arrive after the screen is gone.
								if (isDestory()) {
									return;
								}
								v.setEnabled(true);
								mTimer.cancel();
								mSendSms.setText(R.string.get_sms_code);
								// phone number is already registered
								if (201004 == e.code) {
									new AlertDialog.Builder(this)
											.setMessage(
													R.string.phone_already_register)
											.setPositiveButton(
													R.string.just_login,
													(dialog, which) -> {
														startActivity(new Intent(
																getBaseContext(),
																LoginActivity.class));
													})
											.setNeutralButton(
													R.string.find_password,
													(dialog, which) -> {
														startActivity(new Intent(
																getApplicationContext(),
																FindPasswordActivity.class));
													}).show();
								} else {
									ToastUtil.show(R.string.get_sms_fail);
								}
							}, mPhoneEditor.getText(), "register");
				}
			});
		});
		// Accepts exactly 11 digits starting with 1 and then 3 to 9, since matches() needs the
		// whole text: 13812345678 passes, 12812345678 fails.
		final Pattern patten = Pattern
				.compile("(1(3|4|5|6|7|8|9)\\d{9})");
		mCommit.setOnClickListener((v) -> {
			final Observable<Editable> pasd = Observable
					.just(mPasdEditor.getText());
			final Observable<Editable> code = Observable
					.just(mCheckCodeEditor.getText());
			// These three checks only set error hints on the fields. Whether register runs is
			// decided separately by the combined check below.
			phone.subscribe((t) -> {
				if (TextUtils.isEmpty(t)) {
					mPhoneEditor
							.setError(App.a(R.string.phone_empty));
				} else if (11 > t.length()) {
					mPhoneEditor.setError(App.a(R.string.phone_error));
				}
			});
			pasd.subscribe((pw) -> {
				if (TextUtils.isEmpty(pw)) {
					mPasdEditor.setError(App.a(R.string.pasd_empty));
				} else if (6 > pw.length()) {
					mPasdEditor
							.setError(App.a(R.string.pasd_length_error));
				}
			});
			code.subscribe((t) -> {
				if (TextUtils.isEmpty(t)) {
					mCheckCodeEditor
							.setError(App.a(R.string.check_code_empty));
				} else if (4 > t.length()) {
					mCheckCodeEditor
							.setError(App.a(R.string.code_length_error));
				}
			});
			// Each source is a just() that emits once, so combineLatest yields one boolean, which
			// first() takes. register runs only when the phone matches the pattern, the password
			// has at least 6 characters and the code at least 4. A 12-digit phone gets no error
			// hint above but still fails here.
			Observable
					.combineLatest(phone.map((t) -> patten.matcher(t).matches()),
							pasd.map((t) -> 6 <= t.length()),
							code.map((t) -> 4 <= t.length()),
							(tPhone, tPasd, tCode) -> tPhone && tPasd
									&& tCode).first()
					.subscribe((result) -> {
						if (result)
							register();
					});
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog avoids leaking its window. Nulling it lets the later null check
		// skip a dismissed dialog. The countdown stops with the screen.
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
		mTimer.cancel();
		super.onDestroy();
	}

	private void register() {
		dialog.show();
		// Sends phone, check code, password and referrer in that order. The success lambda handles
		// the server map and the error lambda restores the SMS button.
		RxHttp.callParams(
				this,
				"user_register",
				(n) -> {
					// Stores items and, from the JSON in param, server_url and share_url. Each is
					// written only when non-empty, so an absent value leaves the stored one
					// unchanged.
					final Map<String, String> s = (Map<String, String>) n;
					String items = s.get("items");
					if (!TextUtils.isEmpty(items)) {
						Preference.setString(15, items);
					}
					String param = s.get("param");
					Map<String, String> urls = JsonUtils.toMap(param);
					if (urls != null) {
						String baseUrl = urls
								.get("server_url");
						String shareUrl = urls
								.get("share_url");
						if (!TextUtils.isEmpty(baseUrl)) {
							Preference.setString(1, baseUrl);
						}
						if (!TextUtils.isEmpty(shareUrl)) {
							Preference.setString(14, shareUrl);
						}
					}
					// Success only counts if App.getUser() is non-null afterwards. Otherwise the
					// registration error is shown and the screen stays open.
					if (null != App.getUser()) {
						ToastUtil.showSuccess(R.string.user_register_complete);
						startActivity(new Intent(this, MainActivity.class));
						finish();
					} else {
						dialog.dismiss();
						ToastUtil.show(R.string.register_error);
					}
				}, (response, e) -> {
					if (isDestory()) {
						return;
					}
					if (null != dialog) {
						dialog.dismiss();
					}
					// Stops the countdown and re-enables the button so the user can request a
					// fresh code after a failed registration.
					mTimer.cancel();
					mSendSms.setEnabled(true);
					mSendSms.setText(R.string.get_sms_code);
					ToastUtil.show(R.string.register_error);
				}, mPhoneEditor.getText(), mCheckCodeEditor.getText(),
				mPasdEditor.getText(), mRecommentEditor.getText());
	}
}
