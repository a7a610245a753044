/*
 * Runs a three-page sign-up wizard. Page one checks a phone number and security code, page two a
 * username and password, and page three optional profile details, after which the account is
 * registered and then logged in. The back and Next handlers move the pager and keep the step label
 * and Next caption in line with the current page. A single ReqRegister is filled page by page from
 * the fragments' getters and sent whole at the end, and its phone number and password are reused
 * for the automatic login. Pages one and two only advance when their server check returns a valid
 * response.
 */
package com.melnetec.KhClient.ui.signup;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.CommonFragmentPagerAdapter;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.model.Request.ReqLogin;
import com.melnetec.KhClient.model.Request.ReqRegister;
import com.melnetec.KhClient.model.Request.ReqVerifyCode;
import com.melnetec.KhClient.model.Request.ReqVerifyUsername;
import com.melnetec.KhClient.model.Response.RspLogin;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.ui.MainActivity;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;
import com.melnetec.KhClient.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

public class SignupActivity extends BaseAppCompatActivity {
    private TextView step;
    private ImageButton backup;
    private Button Next;
    private NoScrollViewPager viewPager;
    /**
     * Shared across all three pages. Each Next press on a page overwrites that page's fields, so
     * going back and entering new values replaces the earlier ones.
     */
    private ReqRegister reqRegister;


    /**
     * Created in onCreate and read by the Next handler only at click time, by which point onCreate
     * has already assigned them.
     */
    private SignupSetp1Fragment signupSetp1Fragment;
    private SignupSetp2Fragment signupSetp2Fragment;
    private SignupSetp3Fragment signupSetp3Fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Called right after setContentView because initStatusBar reads the root view of the
        // inflated content layout.
        initStatusBar(R.color.colorRed);

        step = findViewById(R.id.stepTv);
        backup = findViewById(R.id.back_up);
        Next = findViewById(R.id.Next_btn);
        viewPager = findViewById(R.id.viewpager);

        reqRegister = new ReqRegister();
        // Back steps one page toward the start and restores the step label. From page three it
        // also puts the Next caption back, since reaching that page changed it to Finish. On the
        // first page it closes the screen.
        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 0) {
                    finish();
                } else if (viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(0);
                    step.setText(R.string.one_third);
                } else if (viewPager.getCurrentItem() == 2) {
                    viewPager.setCurrentItem(1);
                    step.setText(R.string.two_third);
                    Next.setText(getText(R.string.Next));
                }
            }
        });

        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page one: both phone number and code must be non-empty before anything is sent.
                // The area code comes from the step-one label with its plus sign removed.
                if (viewPager.getCurrentItem() == 0) {
                    reqRegister.areaCode = signupSetp1Fragment.getAreaCode();
                    reqRegister.phoneNumber = signupSetp1Fragment.getPhoneNumber();
                    reqRegister.securityCode = signupSetp1Fragment.getSecurityCocde();
                    if (!TextUtils.isEmpty(reqRegister.phoneNumber) && !TextUtils.isEmpty(reqRegister.securityCode)) {
                        if(reqRegister.phoneNumber.startsWith("0")){
                            //号码加区号，所以去掉0
                            reqRegister.phoneNumber = StringFormatUtils.trimPhoneNumberPrefix(reqRegister.phoneNumber);
                        }

                        // Only a valid response moves to page two; otherwise the wizard stays on
                        // page one.
                        SubscriberOnNextListener<Response<ResponseEntity>> verifyCodeListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                            @Override
                            public void onNext(Response<ResponseEntity> rep) {
                                if (ResponseEntity.validate(rep)) {
                                    viewPager.setCurrentItem(1);
                                    step.setText(R.string.two_third);
                                }
                            }
                        };
                        // The stored phone number has its leading zero removed, and that same
                        // value is later used for registration and login.
                        ReqVerifyCode req = new ReqVerifyCode(reqRegister.areaCode, reqRegister.phoneNumber, reqRegister.securityCode);
                        String json = new RequestDataEntity(req).toString();
                        request.verifyRegisterCode(json, new ProgressSubscriber<Response<ResponseEntity>>(verifyCodeListener, SignupActivity.this));
                    } else {
                        ToastUtils.ToastShortCenter(SignupActivity.this, getResources().getText(R.string.Please_enter_your_phone_number_and_security_code).toString());
                    }
                } else if (viewPager.getCurrentItem() == 1) {
                    // Page two checks run in a fixed order and stop at the first failure: username
                    // present, password present, trimmed password at least six characters, then
                    // username format. For example, a password of "12345" fails the length check
                    // before the username format is examined.
                    reqRegister.username = signupSetp2Fragment.getUsername();
                    reqRegister.password = signupSetp2Fragment.getPassword();
                    if (TextUtils.isEmpty(reqRegister.username)) {
                        ToastUtils.ToastShortCenter(SignupActivity.this, getResources().getText(R.string.Please_enter_your_username).toString());
                    } else if (TextUtils.isEmpty(reqRegister.password)) {
                        ToastUtils.ToastShortCenter(SignupActivity.this, getResources().getText(R.string.Please_enter_your_password).toString());
                    } else if (reqRegister.password.trim().length() < 6) {
                        ToastUtils.ToastShortCenter(SignupActivity.this,
                                getResources().getText(R.string.Please_enter_6_limit_password).toString());
                    } else if (!StringFormatUtils.validateUsername(reqRegister.username)) {
                        ToastUtils.ToastShortCenter(SignupActivity.this, getResources().getText(R.string.Username_format_limit1).toString());
                    } else {
                        SubscriberOnNextListener<Response<ResponseEntity>> verifyUsernameListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                            @Override
                            public void onNext(Response<ResponseEntity> rep) {
                                if (ResponseEntity.validate(rep)) {
                                    viewPager.setCurrentItem(2);
                                    step.setText(R.string.three_third);
                                    Next.setText(getText(R.string.Finish));
                                }
                            }
                        };
                        // The username is checked with the server before the last page is shown. A
                        // valid response moves to page three and turns the button caption into
                        // Finish.
                        ReqVerifyUsername req = new ReqVerifyUsername(reqRegister.username);
                        String json = new RequestDataEntity(req).toString();
                        request.verifyUsername(json, new ProgressSubscriber<Response<ResponseEntity>>(verifyUsernameListener, SignupActivity.this));
                    }
                } else if (viewPager.getCurrentItem() == 2) {
                    // All page-three fields are optional. The city is whatever the picker last
                    // returned, and is null if no city was chosen.
                    reqRegister.name = signupSetp3Fragment.getName();
                    reqRegister.city = signupSetp3Fragment.getCity();
                    reqRegister.email = signupSetp3Fragment.getEmail();
                    reqRegister.address = signupSetp3Fragment.getAddress();
                    reqRegister.postcode = signupSetp3Fragment.getPostcode();
                    // Email, name and address are validated only when filled in. Each returns
                    // early with its own message on a bad value, so registration is not sent.
                    if (!TextUtils.isEmpty(reqRegister.email)
                            && !StringFormatUtils.isEmail(reqRegister.email)) {
                        ToastUtils.ToastShortCenter(SignupActivity.this,
                                getResources().getText(R.string.Please_enter_correct_email_address).toString());
                        return;
                    }
                    if(!TextUtils.isEmpty(reqRegister.name)){
                        if(!StringFormatUtils.validateName(reqRegister.name)){
                            ToastUtils.ToastShortCenter(SignupActivity.this,
                                    getResources().getString(R.string.Name_incorrect));
                            return;
                        }
                    }
                    if(!TextUtils.isEmpty(reqRegister.address)){
                        if(!StringFormatUtils.validateInput(reqRegister.address)){
                            ToastUtils.ToastShortCenter(SignupActivity.this,
                                    getResources().getString(R.string.Address_incorrect));
                            return;
                        }
                    }

                    // Runs on the registration response. When that response is valid, it builds a
                    // phone-based login from the stored area code, phone number and password and
                    // returns the login request, so the user is signed in without a second form.
                    Func1<Response<ResponseEntity>, Observable<Response<ResponseEntity>>> login = new Func1<Response<ResponseEntity>, Observable<Response<ResponseEntity>>>() {
                        @Override
                        public Observable<Response<ResponseEntity>> call(Response<ResponseEntity> httpResult) {
                            // 注册成功调用登录接口
                            if (ResponseEntity.validate(httpResult)) {
                                String districtCode = reqRegister.areaCode;
                                String phoneNumber = reqRegister.phoneNumber;
                                String opType = ReqLogin.LOGIN_WITH_PHONE;
                                String password = reqRegister.password;
                                ReqLogin req = new ReqLogin(phoneNumber, districtCode, password, opType);
                                String loginJson = new RequestDataEntity(req).toString();
                                return request.login(loginJson);
                            }
                            return null;
                        }
                    };
                    // Receives the response of the chained login, parses it as RspLogin and stores
                    // its session id in the application before leaving this screen.
                    SubscriberOnNextListener<Response<ResponseEntity>> registerListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                        @Override
                        public void onNext(Response<ResponseEntity> responseEntity) {
                            RspLogin resp_login = ResponseEntity.fromJson(responseEntity, RspLogin.class);
                            JtApplication.getInstance().setSessionid(resp_login.sessionid);
                            // If MainActivity is already running, closing this screen is enough to
                            // return to it. Otherwise MainActivity is started in a fresh task that
                            // clears the existing one.
                            if (JtApplication.getInstance().isActivityStarted(MainActivity.class)) {
                                ToastUtils.ToastShortCenter(SignupActivity.this, getResources().getString(R.string.Thanks_For_your_register));
                                SignupActivity.this.finish();
                            } else {
                                ToastUtils.ToastShortCenter(SignupActivity.this, getResources().getString(R.string.Thanks_For_your_register));
                                Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                SignupActivity.this.finish();
                            }
                        }
                    };

                    // The accumulated request is serialised only here, after all three pages have
                    // filled it.
                    String json = new RequestDataEntity(reqRegister).toString();
                    // Unlike the two verification calls, this subscriber is given the DIALOGVISIBE
                    // option, and the login function is passed along with the register request.
                    request.register(json, login, new ProgressSubscriber<Response<ResponseEntity>>(registerListener, SignupActivity.this, ProgressSubscriber.DIALOGVISIBE));
                }
            }
        });

        // The order of the fragments sets the page indexes the handlers check: 0 is phone and
        // code, 1 is username and password, 2 is profile.
        List<Fragment> fragments = new ArrayList<>();

        signupSetp1Fragment = new SignupSetp1Fragment();
        signupSetp2Fragment = new SignupSetp2Fragment();
        signupSetp3Fragment = new SignupSetp3Fragment();

        fragments.add(signupSetp1Fragment);
        fragments.add(signupSetp2Fragment);
        fragments.add(signupSetp3Fragment);

        CommonFragmentPagerAdapter adapter =
                new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments,
                        new String[]{"Ongoing", "Completed"});

        viewPager.setAdapter(adapter);

        // Paging is meant to happen only through the back and Next handlers, which keep the step
        // label in sync.
        viewPager.setNoScroll(true);
    }

    /**
     * The hardware back key reuses the on-screen back button's logic, so it steps back one page
     * instead of leaving from the middle of the wizard.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //设置back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backup.performClick();
        }

        return false;
    }

    /**
     * Lets step one submit automatically once the security code is fully typed.
     */
    public void clickNext() {
        Next.performClick();
    }

    /**
     * Applies only on API 19 to 22; on earlier versions, and from API 23 on, the method returns
     * without changes.
     */
    public void initStatusBar(int colorResrc) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        // With a translucent status bar the content would draw underneath it. So a coloured view
        // the height of the status bar is added to the decor view, and the content root is made to
        // fit system windows so it is padded below the bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        //根据资源ID获取响应的尺寸值
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(getResources().getColor(colorResrc));
        ((ViewGroup) getWindow().getDecorView()).addView(statusBarView);
        // The first child of the content frame is the root of activity_signup, which
        // setContentView placed there.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
    }
}
