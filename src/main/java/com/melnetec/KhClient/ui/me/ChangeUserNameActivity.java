/*
 * Edits the account's username. The field is pre-filled from the in-memory user profile, and a
 * clear icon empties it. On save the name is trimmed, checked and sent to the server. After a
 * successful response the cached profile is updated, and the new name is returned to the caller as
 * the "username" extra with RESULT_OK before the screen closes.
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
import com.melnetec.KhClient.model.Request.ReqChangeRealUserName;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;

import retrofit2.Response;

public class ChangeUserNameActivity extends BaseAppCompatActivity
{

    private ImageView backIvBtn;
    private TextView titleTv;
    private EditText usernameEt;
    private Button saveBtn;
    private ImageView clearInputIv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_name);
        backIvBtn = findViewById(R.id.back_btn);
        titleTv = findViewById(R.id.title_name_tv);
        usernameEt = findViewById(R.id.username_et);
        saveBtn = findViewById(R.id.save_btn);
        clearInputIv = findViewById(R.id.clear_input_iv);

        backIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeUserNameActivity.this.finish();

            }
        });
        titleTv.setText(getResources().getText(R.string.Change_username));
        // Pre-filled from the same profile object that the success handler updates, so reopening
        // the screen shows the saved name.
        usernameEt.setText(JtApplication.getInstance().getUserProfile().username);

        clearInputIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the field; nothing is sent until save.
                usernameEt.setText("");

            }
        });


        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so "  bob " is sent as "bob" and a field containing only spaces counts
                // as empty.
                String username = usernameEt.getText().toString().trim();
                // The empty check comes first, then StringFormatUtils.validateUsername. No return
                // is needed because the request is only sent in the final else branch.
                if(TextUtils.isEmpty(username))
                {
                    ToastUtils.ToastShortCenter(ChangeUserNameActivity.this, getResources().getText( R.string.Please_enter_your_username).toString());

                } else if( !StringFormatUtils.validateUsername(username) ){
                    ToastUtils.ToastShortCenter(ChangeUserNameActivity.this, getResources().getText(R.string.Username_format_limit1).toString());

                } else{
                    SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                        @Override
                        public void onNext(Response<ResponseEntity> response) {
                            ResponseEntity.validate(response);

                            ToastUtils.ToastShortCenter(ChangeUserNameActivity.this, getResources().getText(R.string.Username_changed_successful).toString());
                            // The local profile changes only after validate returns normally, so
                            // the cached name is updated only on success.
                            JtApplication.getInstance().getUserProfile().username = username;  //更改本地用户名
                            Intent intent = new Intent();
                            // A caller waiting for a result reads the new name under "username".
                            // Leaving through the back arrow sets no result.
                            intent.putExtra("username", username);
                            ChangeUserNameActivity.this.setResult(RESULT_OK, intent);
                            ChangeUserNameActivity.this.finish();
                        }
                    };
                    ReqChangeRealUserName reqChangeRealUserName = new ReqChangeRealUserName(username);
                    String requestData = new RequestDataEntity(reqChangeRealUserName).toString();
                    request.changeRealUserName(requestData, new ProgressSubscriber(subscriberOnNextListener, ChangeUserNameActivity.this));

                }
            }
        });
    }
}
