/*
 * Reads the account and password for the login type chosen on the radio group, checks neither is
 * empty, and for phone logins takes the shown area code without its "+" and passes a number
 * beginning with 0 through trimPhoneNumberPrefix. The request goes out through the inherited
 * RetrofitRequest; on success the session id is stored in JtApplication, MainActivity is started
 * only if no live one exists, and this screen finishes. onResume also closes it whenever a session
 * is set.
 */
package com.melnetec.KhClient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.model.Request.ReqLogin;
import com.melnetec.KhClient.model.Response.RspLogin;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.ui.forgotpassword.ForgotPasswordActivity;
import com.melnetec.KhClient.ui.signup.SignupActivity;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;

import retrofit2.Response;

/**
 * Log in by phone number, username or e-mail address, with links to sign up and to reset the
 * password. After a login the session is kept and the user is on the main screen.
 */
public class LoginOrRegisterActivity extends BaseAppCompatActivity {

    private RadioGroup loginTypeRg;
    private TextView areaCodeTv;
    private EditText accountEt;
    private EditText passwordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginTypeRg = findViewById(R.id.login_type_rg);
        areaCodeTv = findViewById(R.id.areaCode);
        accountEt = findViewById(R.id.account_et);
        passwordEt = findViewById(R.id.password_et);
        loginTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The area code shows only for phone logins, and the typed account is cleared, so
                // text typed for one type is not sent as another.
                areaCodeTv.setVisibility(checkedId == R.id.login_phone_rb ? View.VISIBLE : View.GONE);
                accountEt.setText("");
                // Any checked id other than phone or username, none included, gets the e-mail
                // hint, matching how login picks the type.
                accountEt.setHint(checkedId == R.id.login_phone_rb ? R.string.Phone
                        : checkedId == R.id.login_username_rb ? R.string.Username : R.string.Email);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.forgot_password_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginOrRegisterActivity.this, ForgotPasswordActivity.class));
            }
        });
        findViewById(R.id.signup_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginOrRegisterActivity.this, SignupActivity.class));
            }
        });
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Back from signing up with a new session: the user is logged in already.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first included: opened while a session is already set, the
        // screen closes at once.
        if (!TextUtils.isEmpty(JtApplication.getInstance().getSessionid())) {
            finish();
        }
    }

    private void login() {
        // The account is trimmed; the password is sent exactly as typed, spaces included.
        String account = accountEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        int checked = loginTypeRg.getCheckedRadioButtonId();
        String loginType = checked == R.id.login_phone_rb ? ReqLogin.LOGIN_WITH_PHONE
                : checked == R.id.login_username_rb ? ReqLogin.LOGIN_WITH_NAME : ReqLogin.LOGIN_WITH_EMAIL;
        if (TextUtils.isEmpty(account)) {
            int message = checked == R.id.login_phone_rb ? R.string.Please_enter_your_phone_number
                    : checked == R.id.login_username_rb ? R.string.Please_enter_your_username : R.string.Please_enter_correct_email_address;
            ToastUtils.ToastShortCenter(this, getString(message));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.ToastShortCenter(this, getString(R.string.Please_enter_your_password));
            return;
        }
        // Stays empty for username and e-mail logins; ReqLogin always receives an area code
        // argument.
        String areaCode = "";
        if (ReqLogin.LOGIN_WITH_PHONE.equals(loginType)) {
            // A label of "+44" yields "44".
            areaCode = areaCodeTv.getText().toString().replace("+", "");
            // Only numbers typed with a leading 0 go through trimPhoneNumberPrefix; others are
            // sent as typed.
            if (account.startsWith("0")) {
                account = StringFormatUtils.trimPhoneNumberPrefix(account);
            }
        }
        SubscriberOnNextListener<Response<ResponseEntity>> listener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                RspLogin rspLogin = ResponseEntity.fromJson(response, RspLogin.class);
                // Stored before any screen change, so MainActivity and the onResume check see the
                // new session; setSessionid also writes it to preferences.
                JtApplication.getInstance().setSessionid(rspLogin.sessionid);
                // If a MainActivity is alive, finishing this screen returns to it; otherwise
                // MainActivity starts in a fresh task, CLEAR_TASK removing the other activities,
                // this one included.
                if (!JtApplication.getInstance().isActivityStarted(MainActivity.class)) {
                    Intent intent = new Intent(LoginOrRegisterActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                // Needed in the case where MainActivity was already running and no new task was
                // started.
                finish();
            }
        };
        // The ReqLogin is wrapped in RequestDataEntity and sent as the string its toString
        // returns.
        String json = new RequestDataEntity(new ReqLogin(account, areaCode, password, loginType)).toString();
        request.login(json, new ProgressSubscriber<Response<ResponseEntity>>(listener, this, ProgressSubscriber.DIALOGVISIBE));
    }
}
