/*
 * Shows a login screen: views are bound through ViewHelper, and a click on the login view checks
 * the phone and password before sending a "user_login" request with RxHttp. The reply's values are
 * saved to Preference. The screen then opens MainActivity if App.getUser() is set, and otherwise
 * shows a failure toast. onCreate, login and onDestroy all use the one progress dialog field,
 * which onDestroy dismisses and sets to null.
 */
package com.sina.wabei.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.anim.AnimationUtils;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.HttpException;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.ui.MyActivity;
import com.sina.wabei.ui.MyProgressDialog;
import com.sina.wabei.ui.home.MainActivity;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.ToastUtil;
import com.sina.wabei.util.KeyboardUtil;

import java.util.Map;
import java.util.regex.Pattern;

import rx.Observable;

public class LoginActivity extends MyActivity
{
    @Id(id = R.id.et_user_name)
    private EditText mPhoneEditor;
    
    @Id(id = R.id.et_user_pasd)
    private EditText mPasdEditor;
    
    @Id(id = R.id.cv_login)
    private View mLoginView;
    
    @Id(id = R.id.tv_cold_info)
    private TextView mColdInfo;

    @Id(id = R.id.tv_channel_tip)
    private TextView mChannelTip;
    
    @Id(id = R.id.tv_register_text)
    TextView mRegisterText;
    
    private MyProgressDialog dialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must come after setContentView, because the @Id lookups need the inflated layout;
        // calling it earlier would leave the fields null.
        ViewHelper.init(this);
        dialog = new MyProgressDialog(this, R.string.uesr_logining);

        // The channel tip is shown only for the "c3001" channel. Calling equals on the literal
        // means a null channel hides it too.
        if (!"c3001".equals(App.getChannel()))
        {
            mChannelTip.setVisibility(View.GONE);
        }
        else
        {
            mChannelTip.setVisibility(View.VISIBLE);
        }
        String phonenumber = Preference.getString(19);
        // When the stored string is null or empty, "12345678" is put into the payment_money_info
        // text.
        mColdInfo.setText(App.a(R.string.payment_money_info, TextUtils.isEmpty(phonenumber) ? "12345678" : phonenumber));
        
        findViewById(R.id.ll_register).setOnClickListener((v) -> {
            startActivity(new Intent(this, RegistActivity.class));
        });
        
        findViewById(R.id.tv_forgot_password).setOnClickListener((v) -> {
            startActivity(new Intent(this, FindPasswordActivity.class));
        });

        mLoginView.setOnClickListener((View v) -> {
            // Mainland mobile number: 11 digits starting with 13-19
            Pattern pattern = Pattern.compile("(1(3|4|5|6|7|8|9)\\d{9})");
            // Each Observable.just emits the current Editable once and then completes, so the
            // subscriptions below run synchronously inside this click.
            Observable<Editable> phone = Observable.just(mPhoneEditor.getText());
            Observable<Editable> pasd = Observable.just(mPasdEditor.getText());
            // These two subscribers only set error hints on the fields; the login below is gated
            // separately.
            phone.subscribe((Editable other)-> {
                if (TextUtils.isEmpty(other)) {
                    mPhoneEditor.setError(App.a(R.string.phone_empty));
                }
                else if (11 > other.length())
                {
                    mPhoneEditor.setError(App.a(R.string.phone_error));
                }
            });
            pasd.subscribe((Editable other)-> {
                if (TextUtils.isEmpty(other))
                {
                    mPasdEditor.setError(App.a(R.string.pasd_empty));
                }
                else if (6 > other.length())
                {
                    mPasdEditor.setError(App.a(R.string.pasd_length_error));
                }
            });
            
            // Each source emits one value, so combineLatest emits once. login runs only if the
            // whole phone matches the pattern and the password has at least 6 characters. For
            // example, "13812345678" with "abc123" passes, while "1234567890" fails the pattern.
            Observable.combineLatest(phone.map((Editable other)-> {
                return pattern.matcher(other).matches();
            }), pasd.map((Editable other)-> {
                return 6 <= other.length();
            }), (Boolean a, Boolean b)-> {
                return a && b;
            }).subscribe((Boolean value) -> {
                if (value) {
                    login();
                }
            });
        });
        // Shakes the register text a second after the screen is created.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                AnimationUtils.startShake(mRegisterText, 2);
            }
        }, 1000l);
    }
    
    private void login()
    {
        dialog.show();
        KeyboardUtil.hide(this);
        // The phone and password Editables are passed as the request parameters, after the success
        // and failure callbacks.
        RxHttp.callParams("user_login", (Map jsonObject) -> {
            // items is stored only when it is non-empty, so a blank reply keeps the value already
            // saved.
            String items = (String) jsonObject.get("items");
            if (!TextUtils.isEmpty(items)) {
                Preference.setString(15, items);
            }
            // param is parsed from a JSON string into a map; server_url and share_url are each
            // saved only when non-empty.
            Map<String, String> dataObj = JsonUtils.toMap((String) jsonObject.get("param"));
            if (dataObj != null)
            {
                String serverUrl = dataObj.get("server_url");
                String shareUrl = dataObj.get("share_url");
                if (!TextUtils.isEmpty(serverUrl))
                {
                    Preference.setString(1, serverUrl);
                }
                if (!TextUtils.isEmpty(shareUrl))
                {
                    Preference.setString(14, shareUrl);
                }
            }
            // A non-null App.getUser() is taken as a completed login; only then does it move to
            // MainActivity and close this screen.
            if (App.getUser() != null) {
                ToastUtil.showSuccess(R.string.login_complete);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.show(R.string.login_fail);
            }
        }, (boolean success, HttpException ex) -> {
            // Once the activity is destroyed, the failure callback skips all UI work, since
            // onDestroy has already set dialog to null.
            if (!isDestory()) {
                dialog.dismiss();
                ToastUtil.show(R.string.account_pasd_fail);
            }
        }, mPhoneEditor.getText(), mPasdEditor.getText());
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing the dialog before super.onDestroy keeps its window from outliving the
        // activity. Setting it to null lets the success callback's null check see that it is gone.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}
