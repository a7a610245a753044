/*
 * Sends a verification request for a new email address. onCreate reads the UI language once, shows
 * the current profile email or a placeholder, and wires the send button. The button checks the
 * input, then builds a request with the new address, the newsletter checkbox state and the
 * language, and closes the screen once the response validates. The stored profile email is not
 * changed here.
 */
package com.melnetec.KhClient.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.model.Request.ReqSendEmailToNewEmail;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;

import retrofit2.Response;

public class ChangeEmailActivity extends BaseAppCompatActivity {
    /**
     * 第一步：定义对象
     */

    private ImageView backIvBtn;
    private TextView titleTv;
    private TextView emailTv;
    private EditText newEmailEt;
    private CheckBox acceptNewsCb;
    private Button sendBtn;

    /**
     * Language code of the current locale, read before the layout is set and sent with every
     * request.
     */
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = getResources().getConfiguration().locale.getLanguage();
        setContentView(R.layout.activity_change_email);

         /*第一步*/

        backIvBtn = findViewById(R.id.back_btn);
        titleTv = findViewById(R.id.title_name_tv);
        emailTv = findViewById(R.id.email_tv);
        newEmailEt = findViewById(R.id.new_email_et);
        acceptNewsCb = findViewById(R.id.accept_news_cb);
        sendBtn = findViewById(R.id.send_btn);

        /*第二步*/
        /*返回操作*/
        backIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /*标题栏设置*/
        titleTv.setText(getResources().getText(R.string.Change_Email));

        /*设置默认邮箱*/
        emailTv.setText(StringFormatUtils.formatEmptyString(JtApplication.getInstance().getUserProfile().email, (String) getResources().getText(R.string.None_of_parameter)));

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is used as typed, without trimming, so surrounding spaces reach
                // isEmail and can make it fail.
                final String newEmail = newEmailEt.getText().toString();

                // An empty field and a malformed address both show the same prompt, so the user
                // sees one message for either case.
                if (!TextUtils.isEmpty(newEmail)) {
                    if (StringFormatUtils.isEmail(newEmail)) {
                        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                            @Override
                            public void onNext(Response<ResponseEntity> response) {
                                // The toast and finish only follow once validate returns;
                                // otherwise the screen stays open.
                                ResponseEntity.validate(response);
                                ToastUtils.ToastShortCenter(ChangeEmailActivity.this, getResources().getText(R.string.Verification_link_has_been_sent_to_your_email).toString());
                                finish();
                            }
                        };

                        // The checkbox is read at tap time, so the request reflects the user's
                        // last choice before sending.
                        Boolean receiveEmail = acceptNewsCb.isChecked();

                        // ReqSendEmailToNewEmail carries the address, the checkbox state and the
                        // language; RequestDataEntity wraps it, and its toString gives the string
                        // body passed to the request call.
                        ReqSendEmailToNewEmail changeEamilParams = new ReqSendEmailToNewEmail(newEmail, receiveEmail, language);
                        String jsonReqDataEntity = (new RequestDataEntity(changeEamilParams)).toString();
                        // Unlike the other profile screens, this one passes
                        // ProgressSubscriber.DIALOGVISIBE as a third argument.
                        request.sendEmailToNewEmail(jsonReqDataEntity, new ProgressSubscriber(onNextListener, ChangeEmailActivity.this, ProgressSubscriber.DIALOGVISIBE));
                    } else {
                        ToastUtils.ToastShortCenter(ChangeEmailActivity.this, getResources().getText(R.string.Please_enter_correct_email_address).toString());
                    }
                } else {
                    ToastUtils.ToastShortCenter(ChangeEmailActivity.this, getResources().getText(R.string.Please_enter_correct_email_address).toString());
                }
            }
        });

    }

}
