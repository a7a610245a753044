/*
 * Lets the user change their account password. Three fields hold the old, new and confirmation
 * passwords, and each has a checkbox that shows or masks its text. On submit the input is checked
 * locally, and only the old and new values are sent through the inherited request object. On a
 * successful response the screen shows a confirmation and closes.
 */
package com.melnetec.KhClient.ui.me;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.model.Request.ReqChangePassword;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.ToastUtils;

import retrofit2.Response;

public class ChangePasswordActivity extends BaseAppCompatActivity
{

    /**
     * View references, assigned in onCreate and null before it runs.
     */
    private ImageView backIvBtn;
    private TextView titleTv;
    private EditText oldPasswordEt;
    private EditText newPasswordEt;
    private EditText conNewPasswordEt;
    private CheckBox passwordTypeCb1;
    private CheckBox passwordTypeCb2;
    private CheckBox passwordTypeCb3;
    private Button finishBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_your_password);
        backIvBtn = findViewById(R.id.back_btn);
        titleTv = findViewById(R.id.title_name_tv);
        oldPasswordEt = findViewById(R.id.old_password_et);
        newPasswordEt = findViewById(R.id.new_password_et);
        conNewPasswordEt = findViewById(R.id.con_new_password_et);
        passwordTypeCb1 = findViewById(R.id.password_type_cb1);
        passwordTypeCb2 = findViewById(R.id.password_type_cb2);
        passwordTypeCb3 = findViewById(R.id.password_type_cb3);
        finishBtn = findViewById(R.id.finish_btn);

        // The back arrow closes the screen without sending anything.
        backIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.finish();

            }
        });
        titleTv.setText(getResources().getText(R.string.Change_Password));

        //隐藏/显示原密码
        passwordTypeCb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the visible-password variation shows the old password as plain
                // text; when unchecked, the password variation masks it again. TYPE_CLASS_TEXT is
                // combined with each variation because variation flags only apply within a class.
                if(isChecked)
                {
                    oldPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else
                {
                    oldPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        //隐藏/显示新密码
        passwordTypeCb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same show/mask toggle as for the old password, applied to the new-password
                // field.
                if(isChecked)
                {
                    newPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else
                {
                    newPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        //隐藏/显示确认新密码
        passwordTypeCb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same toggle, applied to the confirmation field.
                if(isChecked)
                {
                    conNewPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else
                {
                    conNewPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read without trimming, so leading or trailing spaces count toward the
                // length rule and the match.
                String oldPassword = oldPasswordEt.getText().toString();
                String newPassword = newPasswordEt.getText().toString();
                String conPassword = conNewPasswordEt.getText().toString();
                // The checks run in a fixed order and return at the first failure, so only one
                // toast appears. For example, an empty old field together with a 3-character new
                // password shows only the old-password prompt.
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtils.ToastShortCenter(ChangePasswordActivity.this, getResources().getText(R.string.Please_enter_your_old_password).toString());
                    return;
                }
                else if (TextUtils.isEmpty(newPassword)) {
                    ToastUtils.ToastShortCenter(ChangePasswordActivity.this, getResources().getText(R.string.Please_enter_your_new_password).toString());
                    return;
                }
                else if (newPassword.length() < 6) {
                    ToastUtils.ToastShortCenter(ChangePasswordActivity.this, getResources().getText(R.string.Please_enter_6_limit_password).toString());
                    return;
                }
                else if (TextUtils.isEmpty(conPassword)) {
                    ToastUtils.ToastShortCenter(ChangePasswordActivity.this, getResources().getText(R.string.Please_check_the_confirm_password).toString());
                    return;
                }
                else if (!newPassword.equals(conPassword)) {
                    ToastUtils.ToastShortCenter(ChangePasswordActivity.this, getResources().getText(R.string.New_password_are_not_the_same).toString());
                    return;
                }
                else {
                    // The success toast and finish() only run if ResponseEntity.validate returns
                    // normally. An exception thrown there skips both, and the screen stays open.
                    SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                        @Override
                        public void onNext(Response<ResponseEntity> response) {
                            ResponseEntity.validate(response);

                            ToastUtils.ToastShortCenter(ChangePasswordActivity.this, getResources().getText(R.string.Password_has_been_changed).toString());
                            ChangePasswordActivity.this.finish();
                        }
                    };
                    // The confirmation value is used only for the local check and is not part of
                    // the request.
                    ReqChangePassword reqChangePassword = new ReqChangePassword(oldPassword, newPassword);
                    String requestData = new RequestDataEntity(reqChangePassword).toString();
                    // ProgressSubscriber receives the success listener and this activity as its
                    // context.
                    request.changePassword(requestData, new ProgressSubscriber(subscriberOnNextListener, ChangePasswordActivity.this));
                }
            }
        });
    }
}
