/*
 * Resets a password by SMS code in three steps that all share the fields below. Get Code sends a
 * code to the area code and number, then locks the phone field while a countdown runs. Next sends
 * the number and the typed code for checking. On a valid reply it hides area_ll1, shows area_ll2
 * with the password fields, and switches the same button over to finishClickListener. Finish
 * checks that the two passwords match, then sends area code, number, the stored securityCode and
 * the new password; success closes the activity. Phone numbers that start with "0" go through
 * trimPhoneNumberPrefix before each request, and the area code is sent without its "+".
 */
package com.melnetec.KhClient.ui.forgotpassword;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseFragment;
import com.melnetec.KhClient.model.Request.ReqChangePasswordByMsg;
import com.melnetec.KhClient.model.Request.ReqSendCode;
import com.melnetec.KhClient.model.Request.ReqVerifyCode;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;
import com.melnetec.KhClient.widget.EnhancedCountDownTimer;
import com.melnetec.KhClient.widget.IdentifyingCodeView;

import retrofit2.Response;

public class ForgotPasswordWithPhoneFragment extends BaseFragment {

    private View view;
    private Activity activity;
    private TextView areaCodeTv;
    private EditText editPhoneNum;
    private IdentifyingCodeView icv;
    private Button btnGetCode;
    private Button btnNext;
    private LinearLayout areall1;
    private LinearLayout areall2;
    private EditText newPasswordEt;
    private EditText confirmNewPasswordEt;
    private CheckBox passwordTypeCb1;
    private CheckBox passwordTypeCb2;
    private String language;
    /**
     * Assigned at the end of onCreateView and used only after a successful verify reply, when it
     * replaces btnNext's first listener.
     */
    private View.OnClickListener finishClickListener;
    /**
     * Set when Next is pressed and reused by the Finish step, so the password change sends the
     * code that was verified, not whatever the code view holds later.
     */
    private String securityCode;
    /**
     * Holds only the most recent timer: each Get Code press creates a new one and overwrites this
     * field, and onDestroy cancels whatever it holds.
     */
    private EnhancedCountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After the first creation, later calls return the cached view, so the current step (code
        // entry or password entry) and the button's listener stay as they were.
        if (view == null) {
            language = getResources().getConfiguration().locale.getLanguage();
            //解决ViewPager复用fragment问题,防止重复创建
            view = inflater.inflate(R.layout.fragment_forgot_password_with_phone, null);
            activity = getActivity();
            areaCodeTv = view.findViewById(R.id.areaCode);
            editPhoneNum = view.findViewById(R.id.Phoneedit);
            icv = view.findViewById(R.id.icv);
            btnGetCode = view.findViewById(R.id.getcode_btn);
            btnNext = view.findViewById(R.id.Next_btn);
            areall1 = view.findViewById(R.id.area_ll1);
            areall2 = view.findViewById(R.id.area_ll2);

            newPasswordEt = view.findViewById(R.id.new_password_et);
            confirmNewPasswordEt = view.findViewById(R.id.confirm_new_password_et);

            passwordTypeCb1 = view.findViewById(R.id.password_type_cb1);
            passwordTypeCb2 = view.findViewById(R.id.password_type_cb2);

            btnGetCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String phoneNumber = editPhoneNum.getText().toString().trim();
                    // The "+" is stripped, so a label of "+86" is sent as "86".
                    String areaCode = areaCodeTv.getText().toString().replace("+", "");
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // Numbers without a leading "0" are sent exactly as trimmed; the same
                        // check is repeated before the verify and change requests.
                        if (phoneNumber.startsWith("0")) {
                            phoneNumber = StringFormatUtils.trimPhoneNumberPrefix(phoneNumber);
                        }
                        // The timer is built with 60000L and 1000L, the button and the Get Code
                        // label. Its onFinish is overridden to unlock and recolor the phone field
                        // once the countdown ends.
                        final EnhancedCountDownTimer timer = new EnhancedCountDownTimer(60000L, 1000L, btnGetCode, getResources().getString(R.string.Get_Code)) {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                editPhoneNum.setEnabled(true);
                                editPhoneNum.setTextColor(getResources().getColor(R.color.colorInputText));
                            }
                        };
                        timer.start();
                        countDownTimer = timer;
                        // The phone field is locked while the countdown runs and greyed with the
                        // hint color, so the number the code was sent to stays visible.
                        editPhoneNum.setEnabled(false);
                        editPhoneNum.setTextColor(getResources().getColor(R.color.colorHint));

                        SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                            @Override
                            public void onNext(Response<ResponseEntity> entity) {
                                try {
                                    // On an invalid reply, the countdown is cancelled and onFinish
                                    // is called by hand. This runs the overridden unlock at once,
                                    // so the user can edit the number and ask again.
                                    if (ResponseEntity.validateNotException(activity, entity)) {
                                        ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.Security_Code_has_been_sent).toString());
                                    } else {
                                        //请求出错，取消倒计时
                                        timer.cancel();
                                        timer.onFinish();
                                    }
                                } catch (Exception e) {
                                    // If the validation throws, only the message is shown and the
                                    // countdown keeps running.
                                    ToastUtils.ToastLongCenter(activity, e.getMessage());
                                }
                            }
                        };

                        ReqSendCode data = new ReqSendCode(areaCode, phoneNumber, language);
                        RequestDataEntity dataEntity = new RequestDataEntity(data);
                        request.sendUpdatePasswordCode(dataEntity.toString(), new ProgressSubscriber(listener, activity));
                    } else {
                        ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.Please_enter_your_phone_number).toString());
                    }
                }
            });

            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This listener runs only on a valid verify reply. It switches the screen to
                    // the password step and changes the button's role without creating a new
                    // button.
                    SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                        @Override
                        public void onNext(Response<ResponseEntity> entity) {
                            if (ResponseEntity.validate(entity)) {
                                areall1.setVisibility(View.GONE);
                                areall2.setVisibility(View.VISIBLE);
                                btnNext.setOnClickListener(finishClickListener);
                                btnNext.setText(R.string.Finish);
                            }
                        }
                    };

                    String phoneNumber = editPhoneNum.getText().toString().trim();
                    String areaCode = areaCodeTv.getText().toString().replace("+", "");
                    // The code is stored in the field here, before the empty checks, so even a
                    // rejected attempt overwrites the previous value.
                    securityCode = icv.getTextContent();

                    if (TextUtils.isEmpty(phoneNumber)) {
                        ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.Please_enter_your_phone_number).toString());
                    } else {
                        if (TextUtils.isEmpty(securityCode)) {
                            ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.Please_enter_the_correct_verifcation_code).toString());
                        } else {
                            if (phoneNumber.startsWith("0")) {
                                phoneNumber=StringFormatUtils.trimPhoneNumberPrefix(phoneNumber);
                            }
                            ReqVerifyCode data = new ReqVerifyCode(areaCode, phoneNumber, securityCode);
                            RequestDataEntity dataEntity = new RequestDataEntity(data);
                            request.verifyRegisterCode(dataEntity.toString(), new ProgressSubscriber(listener, activity));
                        }
                    }
                }
            });

            // Each checkbox toggles one field only: checked shows the password in plain text,
            // unchecked masks it again.
            passwordTypeCb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        newPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        newPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });

            passwordTypeCb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        confirmNewPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        confirmNewPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });

            // The phone number and area code are read again from the views when Finish is pressed,
            // not carried over from the verify step.
            finishClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String phoneNumber = editPhoneNum.getText().toString().trim();
                    String areaCode = areaCodeTv.getText().toString().replace("+", "");
                    // The passwords are not trimmed, so spaces count. An empty new password is
                    // rejected first, then any mismatch with the confirmation; only after both
                    // checks pass is a request sent.
                    String newPassword = newPasswordEt.getText().toString();
                    String confirmNewPassword = confirmNewPasswordEt.getText().toString();

                    if (TextUtils.isEmpty(newPassword)) {
                        ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.Please_enter_your_new_password).toString());
                    } else if (!newPassword.equals(confirmNewPassword)) {
                        ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.New_password_are_not_the_same).toString());
                    } else {
                        if (phoneNumber.startsWith("0")) {
                            phoneNumber = StringFormatUtils.trimPhoneNumberPrefix(phoneNumber);
                        }
                        SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                            @Override
                            public void onNext(Response<ResponseEntity> entity) {
                                if (ResponseEntity.validate(entity)) {
                                    ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.Password_has_been_changed).toString());
                                    activity.finish();
                                }
                            }
                        };

                        // securityCode comes from the last Next press, which led to this listener
                        // being attached.
                        ReqChangePasswordByMsg data = new ReqChangePasswordByMsg(areaCode, phoneNumber, securityCode, newPassword);
                        RequestDataEntity dataEntity = new RequestDataEntity(data);
                        request.changePasswordByMsg(dataEntity.toString(), new ProgressSubscriber(listener, activity));
                    }
                }
            };
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before Get Code was ever pressed, when no
        // timer exists.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
