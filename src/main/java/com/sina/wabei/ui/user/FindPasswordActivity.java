/*
 * Runs a password-reset screen in two steps. The user enters a phone number and requests an SMS
 * code through RxHttp "get_check_sms" with the "changepass" tag, and the send label then counts
 * down for 90 seconds. The user then submits phone, code and new password to "reset_password". The
 * phone-text listener, the click handlers and the error callbacks share mTimer and the send
 * label's text, and the label text decides whether the button may be enabled. The progress dialog
 * is shown in find and dismissed on failure or in onDestroy.
 */
package com.sina.wabei.ui.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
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
import com.sina.wabei.widget.CardTextView;

import java.util.Map;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.widget.WidgetObservable;

@TitleBarActivity.ToolBar(title = R.string.find_password)
public class FindPasswordActivity extends TitleBarActivity{

    private MyProgressDialog dialog;
    /**
     * Counts 90 seconds in one-second ticks; onTick writes whole seconds left, so 45600 ms
     * remaining shows as 45 through integer division.
     */
    private CountDownTimer mTimer;
    @Id(id = R.id.tv_send_sms)
    TextView mSendSms;
    @Id(id = R.id.et_phone_editor)
    private EditText mPhoneEditor;
    @Id(id = R.id.et_pasd_editor)
    private EditText mPasdEditor;
    @Id(id = R.id.et_check_code)
    private EditText mCheckCodeEditor;
    @Id(id = R.id.tv_find_pasd)
    private View mCommitView;
    @Id(id = R.id.tv_find_pasd)
    private CardTextView findBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        // Runs after setContentView and before any listener is set, since every handler below
        // reads the @Id views.
        ViewHelper.init(this);

        dialog = new MyProgressDialog(this, R.string.operationing);
        mTimer = new CountDownTimer(90000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                mSendSms.setText(App.a(R.string.re_send_sms_value, Long.valueOf(millisUntilFinished / 1000L)));
            }

            @Override
            public void onFinish() {
                mSendSms.setText(R.string.get_sms_code);
                // Re-enables the button at the end of the countdown without checking the phone
                // length again.
                mSendSms.setEnabled(true);
            }
        };
        // The button stays disabled until the phone text has at least 11 characters. The listener
        // below keeps it in step with each edit, except while the countdown shows on the label.
        mSendSms.setEnabled(false);
        // While the countdown text is on the label, it no longer equals get_sms_code, so typing
        // cannot re-enable the button mid-countdown.
        WidgetObservable.text(mPhoneEditor).map(textViewTextChangeEvent -> mPhoneEditor.getText())
                .subscribe(editable -> mSendSms.setEnabled(!TextUtils.isEmpty(editable) && 11 <= editable.length()
                        && getString(R.string.get_sms_code).contentEquals(mSendSms.getText())));
        // The Observable holds the Editable returned here, and each subscribe re-emits that same
        // object rather than calling getText again.
        Observable<Editable> phone = Observable.just(mPhoneEditor.getText());
        mSendSms.setOnClickListener(v -> {
            phone.subscribe(charSequence -> {
                if(TextUtils.isEmpty(charSequence)) {
                    mPhoneEditor.setError(App.a(R.string.phone_empty, new Object[0]));
                } else if(11 > charSequence.length()) {
                    mPhoneEditor.setError(App.a(R.string.phone_error, new Object[0]));
                } else {
                    // Disabling the button and starting the timer before the request makes the
                    // countdown appear at once; the error callback undoes both.
                    v.setEnabled(false);
                    mTimer.start();
                    RxHttp.call("get_check_sms", response -> {
                            ToastUtil.show(R.string.send_sms_complete);
                        },(success, error) -> {
                            // Skips all UI changes once the screen has been destroyed.
                            if (isDestory()) {
                                return;
                            }
                            v.setEnabled(true);
                            mTimer.cancel();
                            mSendSms.setText(R.string.get_sms_code);
                            // Error code 201004 opens a dialog that offers either LoginActivity or
                            // a fresh copy of this screen; every other error shows a plain failure
                            // toast.
                            if (201004 == error.code) {
                                new AlertDialog.Builder(this)
                                        .setMessage(R.string.phone_already_register)
                                        .setPositiveButton(R.string.just_login, (dialogInterface, i) -> {
                                            startActivity(new Intent(getBaseContext(), LoginActivity.class));
                                        })
                                        .setNeutralButton(R.string.find_password, (dialogInterface, i) -> {
                                            startActivity(new Intent(getApplicationContext(), FindPasswordActivity.class));
                                        }).show();
                            } else {
                                ToastUtil.show(R.string.get_sms_fail);
                            }
                        },mPhoneEditor.getText(), "changepass");
                }
            });
        });

        // Accepts exactly 11 digits starting with 1 and then 3 to 9, so "13812345678" matches and
        // "12812345678" does not.
        Pattern p = Pattern.compile("(1(3|4|5|6|7|8|9)\\d{9})");
        mCommitView.setOnClickListener((v) -> {
            Observable<Editable> pasd = Observable.just(mPasdEditor.getText());
            Observable<Editable> code = Observable.just(mCheckCodeEditor.getText());

            // These three checks only put error marks on the fields and do not stop submission;
            // the combineLatest below is the gate.
            phone.subscribe(charSequence -> {
                if(TextUtils.isEmpty(charSequence)) {
                    mPhoneEditor.setError(App.a(R.string.phone_empty, new Object[0]));
                } else if(11 > charSequence.length()) {
                    mPhoneEditor.setError(App.a(R.string.phone_error, new Object[0]));
                }
            });
            pasd.subscribe(charSequence -> {
                if(TextUtils.isEmpty(charSequence)) {
                    mPasdEditor.setError(App.a(R.string.pasd_empty, new Object[0]));
                } else if(6 > charSequence.length()) {
                    mPasdEditor.setError(App.a(R.string.pasd_length_error, new Object[0]));
                }
            });
            code.subscribe(charSequence -> {
                if(TextUtils.isEmpty(charSequence)) {
                    mCheckCodeEditor.setError(App.a(R.string.check_code_empty, new Object[0]));
                } else if(4 > charSequence.length()) {
                    mCheckCodeEditor.setError(App.a(R.string.code_length_error, new Object[0]));
                }
            });

            // Each source is a single-item just, so combineLatest emits one combined value and
            // first() takes it. With a valid phone and the five-character password "12345", the
            // result is false and no request is sent.
            Observable.combineLatest(phone.map(charSequence -> p.matcher(charSequence).matches()),
                    pasd.map(charSequence -> 6 <= charSequence.length()),
                    code.map(charSequence -> 4 <= charSequence.length()),
                    (aBoolean, aBoolean2, aBoolean3) -> aBoolean && aBoolean2 && aBoolean3)
                //设置验证结果，如果全通过放行
            .first().subscribe(aBoolean -> {
                if(aBoolean) {
                    find();
                }
            });
        });


    }

    /**
     * Shows the progress dialog and sends the phone, the code and the new password, in that order,
     * as the reset_password parameters.
     */
    public void find() {
        dialog.show();
        RxHttp.callParams("reset_password", data -> {
            // A non-empty items string is stored in Preference slot 15; an empty or missing one
            // leaves the stored value unchanged.
            String items = (String) data.get("items");
            if (!TextUtils.isEmpty(items)) {
                // 保存索引集合
                Preference.setString(15, items);
            }

            // "param" is a JSON string turned into a map. When the map is null, both URL slots
            // keep their old values. Each URL is written to slot 1 or slot 14 only when it is
            // non-empty.
            Map<String, String> param = JsonUtils.toMap((String) data.get("param"));
            if (null != param) {
                String server_url = param.get("server_url");
                String share_url = param.get("share_url");
                if (!TextUtils.isEmpty(server_url)) {
                    Preference.setString(1, server_url);
                }
                if (!TextUtils.isEmpty(share_url)) {
                    Preference.setString(14, share_url);
                }
            }

            // The app moves to MainActivity and closes this screen only when App.getUser() is non-null.
            // Otherwise the reset counts as failed.
            if (null != App.getUser()) {
                // The success path does not dismiss the dialog itself; finish leads to onDestroy,
                // which dismisses it.
                ToastUtil.showSuccess(R.string.reset_pasd_complete);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.show(R.string.reset_pasd_fail);
            }
        },
                (success, error) -> {
                        // On failure the timer is cancelled and the send button is restored, so a
                        // new code can be requested at once.
                        if(dialog != null)
                            dialog.dismiss();
                    mTimer.cancel();
                    mSendSms.setEnabled(true);
                    mSendSms.setText(R.string.get_sms_code);
                    ToastUtil.show(R.string.reset_pasd_fail);
                },
                new Object[]{mPhoneEditor.getText(), mCheckCodeEditor.getText(), mPasdEditor.getText()});
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and dropped so a late callback finds it null; the countdown
        // stops with the screen.
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        mTimer.cancel();
        super.onDestroy();
    }
}
