/*
 * Changes the account phone number in two steps: first request a code for the new number, then
 * submit the number with that code. The get-code handler checks the number, strips a leading zero,
 * and starts a sixty-second countdown that locks the phone field before sending the code request;
 * a failed reply ends the countdown early. The finish handler sends area code, number and code,
 * and on a valid reply writes the number and area code into the shared profile and returns them to
 * the caller. onDestroy cancels the last countdown started.
 */
package com.melnetec.KhClient.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.model.Request.ReqChangePhoneNumber;
import com.melnetec.KhClient.model.Request.ReqSendCode;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;
import com.melnetec.KhClient.widget.EnhancedCountDownTimer;
import com.melnetec.KhClient.widget.IdentifyingCodeView;

import retrofit2.Response;

public class ChangeNumberActivity extends BaseAppCompatActivity {

    private ImageView backIvBtn;
    private TextView titleTv;
    private TextView phoneNumberTv;
    private TextView areaCodeTv;
    private EditText phoneEt;
    private IdentifyingCodeView icv;
    private Button btnGetCode;
    private Button finishBtn;
    /**
     * Locale language, read once in onCreate and sent with the code request.
     */
    private String language;
    /**
     * Holds the most recent countdown so onDestroy can cancel it; each tap that starts a countdown
     * replaces the one stored here.
     */
    private EnhancedCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = getResources().getConfiguration().locale.getLanguage();
        setContentView(R.layout.activity_change_number);

         /*第一步*/
        backIvBtn = findViewById(R.id.back_btn);
        titleTv = findViewById(R.id.title_name_tv);
        phoneNumberTv = findViewById(R.id.phoneNumber_tv);
        areaCodeTv = findViewById(R.id.areaCode);
        phoneEt = findViewById(R.id.phone_et);
        icv =  findViewById(R.id.icv);
        btnGetCode = findViewById(R.id.getcode_btn);
        finishBtn = findViewById(R.id.finish_btn);

        /*第二步*/
        /*返回操作*/
        backIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*标题栏设置*/
        titleTv.setText(getResources().getText(R.string.Change_Phone_Number));

        /*设置默认手机号码*/
        phoneNumberTv.setText(JtApplication.getInstance().getUserProfile().areaCode + "-" + JtApplication.getInstance().getUserProfile().phoneNumber);

        /*获取验证码*/
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneEt.getText().toString().trim();
                // The area code is the label's text with every "+" removed, for example "+12"
                // becomes "12".
                String areaCode = areaCodeTv.getText().toString().replace("+", "");
                // The format is checked against district "855" before the leading zero is
                // stripped, so validation sees the number exactly as typed. A rejected format
                // returns early, before any timer starts or request is sent.
                if (!TextUtils.isEmpty(phoneNum)) {
                    /*电话格式判断*/
                    if(!StringFormatUtils.validatePhoneForDistrict(phoneNum, "855")){
                        ToastUtils.ToastShortCenter(ChangeNumberActivity.this, getResources().getText(R.string.Phone_lenght_incorrect).toString());
                        return;
                    }
                    //进行电话号码开始的0过滤
                    if (phoneNum.startsWith("0")) {
                        // The finish handler repeats this stripping, so both requests send the
                        // number in the same form.
                        phoneNum = StringFormatUtils.trimPhoneNumberPrefix(phoneNum);
                    }

                    // Counts down 60000 ms in 1000 ms steps (sixty ticks) and drives btnGetCode
                    // with the Get_Code text. The overridden onFinish re-enables the phone field
                    // and restores its input colour.
                    final EnhancedCountDownTimer timer = new EnhancedCountDownTimer(60000, 1000, btnGetCode, getResources().getString(R.string.Get_Code)) {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            phoneEt.setEnabled(true);
                            phoneEt.setTextColor(getResources().getColor(R.color.colorInputText));
                        }
                    };
                    timer.start();
                    countDownTimer = timer;
                    // The field stays locked while the countdown runs, so the number cannot change
                    // after a code was requested for it.
                    phoneEt.setEnabled(false);
                    phoneEt.setTextColor(getResources().getColor(R.color.colorHint));

                    SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                        @Override
                        public void onNext(Response<ResponseEntity> response) {
                            try{
                                // validateNotException reports failure by returning false. In that
                                // case the timer is cancelled and onFinish is called directly, so
                                // the phone field unlocks at once instead of after sixty seconds.
                                if(ResponseEntity.validateNotException(ChangeNumberActivity.this, response)){
                                    ToastUtils.ToastShortCenter(ChangeNumberActivity.this, getResources().getText(R.string.Security_Code_has_been_sent).toString());
                                }else{
                                    timer.cancel();
                                    timer.onFinish();
                                }
                            }catch (Exception e){
                                // Any exception raised while checking the reply is shown to the
                                // user as a toast with its message.
                                ToastUtils.ToastShortCenter(ChangeNumberActivity.this, e.getMessage());
                            }

                        }
                    };

                    ReqSendCode sendCodeParams = new ReqSendCode(areaCode, phoneNum, language);
                    String jsonReqDataEntity = (new RequestDataEntity(sendCodeParams)).toString();
                    request.changePhoneNumberCode(jsonReqDataEntity, new ProgressSubscriber(onNextListener, ChangeNumberActivity.this));
                } else {
                    ToastUtils.ToastShortCenter(ChangeNumberActivity.this, getResources().getText(R.string.Please_enter_your_phone_number).toString());
                }
            }
        });

        /*完成*/
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneEt.getText().toString().trim();
                String code = icv.getTextContent();
                final String areaCode  = areaCodeTv.getText().toString().replace("+", "");
                // Only the presence of the number and the code is checked here; the format check
                // from the get-code handler is not repeated.
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.ToastShortCenter(ChangeNumberActivity.this, getResources().getText(R.string.Please_enter_your_phone_number).toString());
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtils.ToastShortCenter(ChangeNumberActivity.this, getResources().getText(R.string.Please_enter_the_correct_verifcation_code).toString());
                } else {
                        //电话号码开始为0
                        if (phoneNum.startsWith("0")) {
                            phoneNum = StringFormatUtils.trimPhoneNumberPrefix(phoneNum);
                        }
                        // Copy of the stripped number, needed because phoneNum is reassigned and
                        // the callback can only capture an effectively final variable.
                        final String finalPhoneNum = phoneNum;
                        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                            @Override
                            public void onNext(Response<ResponseEntity> responseDataResponse) {
                                // The profile fields and the returned extras change only after
                                // validate returns.
                                ResponseEntity.validate(responseDataResponse);
                                JtApplication.getInstance().getUserProfile().phoneNumber = finalPhoneNum;
                                JtApplication.getInstance().getUserProfile().areaCode = areaCode;
                                Intent intent = new Intent();
                                // The caller receives the stripped number and the area code
                                // without "+" under "phoneNumber" and "areaCode".
                                intent.putExtra("phoneNumber", finalPhoneNum);
                                intent.putExtra("areaCode", areaCode);
                                ChangeNumberActivity.this.setResult(RESULT_OK, intent);
                                ChangeNumberActivity.this.finish();
                            }
                        };

                        ReqChangePhoneNumber changePhoneNumberParams = new ReqChangePhoneNumber(areaCode, phoneNum, code);
                        String jsonReqDataEntity = (new RequestDataEntity(changePhoneNumberParams)).toString();
                        request.changePhoneNumber(jsonReqDataEntity, new ProgressSubscriber(onNextListener, ChangeNumberActivity.this));
                    }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null when no countdown was ever started. Cancelling stops further ticks
        // from reaching the views of the destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
