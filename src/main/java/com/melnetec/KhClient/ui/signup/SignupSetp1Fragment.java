/*
 * Collects the phone number and security code for the first sign-up page and asks the server to
 * send a registration code. Pressing Get Code validates the number, starts a 60-second countdown
 * on the button and locks the phone field until the countdown ends or the request fails. The host
 * SignupActivity reads the values back through the getters, and a fully entered code triggers its
 * Next step directly.
 */
package com.melnetec.KhClient.ui.signup;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseFragment;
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

public class SignupSetp1Fragment extends BaseFragment {
    private TextView areaCodeTv;
    private Button btnGetCode;
    private EditText editPhoneNum;
    private IdentifyingCodeView icv;
    private String language;
    private View view;
    private Activity activity;
    /**
     * Kept so that onDestroy can stop a countdown that is still running.
     */
    private EnhancedCountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so the lookups and
        // listeners are set up only once per fragment instance.
        if (view == null) {
            // The device language is sent with the code request.
            language = getResources().getConfiguration().locale.getLanguage();
            activity = getActivity();
            view = inflater.inflate(R.layout.fragment_signup_step1, null);

            areaCodeTv = view.findViewById(R.id.areaCode);
            btnGetCode = view.findViewById(R.id.getcode_btn);
            editPhoneNum = view.findViewById(R.id.phone_et);
            icv = view.findViewById(R.id.icv);
            btnGetCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获取手机号
                    String phoneNumber = editPhoneNum.getText().toString().trim();

                    // 校验手机号码是否合法
                    boolean validateSucc = StringFormatUtils.validatePhoneForDistrict(phoneNumber, "855");
                    // The number is checked against district "855" whatever the area label shows.
                    // An invalid number stops here with a message, before any timer starts.
                    if(!validateSucc){
                        ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.Phone_lenght_incorrect).toString());
                        return;
                    }

                    String areaCode = areaCodeTv.getText().toString().replace("+", "");

                    if (!TextUtils.isEmpty(phoneNumber)) {
                        if(phoneNumber.startsWith("0")){
                            //号码加区号，所以去掉0
                            phoneNumber = StringFormatUtils.trimPhoneNumberPrefix(phoneNumber);
                        }
                        // 60000 ms counted in 1000 ms ticks gives a 60-second countdown on the
                        // button. When it ends, the phone field is unlocked and its normal text
                        // colour is restored.
                        final EnhancedCountDownTimer timer = new EnhancedCountDownTimer(60000, 1000, btnGetCode, getResources().getString(R.string.Get_Code)) {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                editPhoneNum.setEnabled(true);
                                editPhoneNum.setTextColor(getResources().getColor(R.color.colorInputText));
                            }
                        };
                        timer.start();
                        countDownTimer = timer;
                        // Locking the field keeps the number from changing while a code for it is
                        // pending.
                        editPhoneNum.setEnabled(false);
                        editPhoneNum.setTextColor(getResources().getColor(R.color.colorHint));
                        SubscriberOnNextListener<Response<ResponseEntity>> listener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                            @Override
                            public void onNext(Response<ResponseEntity> rep) {
                                try {
                                    // On a rejected request the timer is cancelled and onFinish is
                                    // called directly, so the phone field is unlocked at once
                                    // rather than after 60 seconds.
                                    if (ResponseEntity.validateNotException(activity, rep)) {
                                        ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.Security_Code_has_been_sent).toString());
                                    } else {
                                        timer.cancel();
                                        timer.onFinish();
                                    }
                                } catch (Exception e) {
                                    // Any exception thrown by the response check is shown as a
                                    // toast with its message.
                                    ToastUtils.ToastShortCenter(activity, e.getMessage());
                                }
                            }
                        };


                        // Unlike getPhoneNumber, this request sends the number with its leading
                        // zero removed.
                        ReqSendCode req = new ReqSendCode(areaCode, phoneNumber, language);
                        String json = new RequestDataEntity(req).toString();
                        request.sendRegisterCode(json, new ProgressSubscriber<Response<ResponseEntity>>(listener, activity));

                    } else {
                        ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.Please_enter_your_phone_number).toString());
                    }

                }
            });
            icv.setInputCompleteListener(new IdentifyingCodeView.InputCompleteListener() {
                @Override
                public void inputComplete() {
                    // Fires only when the entered length equals the box's digit count, then calls
                    // the host's Next, which verifies the code. The cast requires this fragment to
                    // be hosted by SignupActivity.
                    if (icv.getTextContent().length() == icv.getTextCount()) {
                        ((SignupActivity) activity).clickNext();
                    }
                }

                @Override
                public void deleteContent() {

                }
            });
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public String getAreaCode() {
        // Returns the label text without its plus sign, e.g. "+12" gives "12".
        return areaCodeTv.getText().toString().replace("+","");
    }
    /**
     * Returns the trimmed raw input; removing a leading zero is left to the caller.
     */
    public String getPhoneNumber() {
        return editPhoneNum.getText().toString().trim();
    }
    public String getSecurityCocde() {
        return icv.getTextContent();
    }
}
