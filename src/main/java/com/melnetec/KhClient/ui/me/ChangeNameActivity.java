/*
 * Edits the user's display name. onCreate preloads the field from the shared profile and adds a
 * clear button. On save, the name is trimmed and checked, then sent as a serialized request. When
 * the response validates, the new name is written into the profile and handed back to the caller
 * under "name" with RESULT_OK, and the screen closes.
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
import com.melnetec.KhClient.model.Request.ReqChangeRealName;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;

import retrofit2.Response;

public class ChangeNameActivity extends BaseAppCompatActivity {

    private ImageView backIvBtn;
    private TextView titleTv;
    private EditText nameEt;
    private Button saveBtn;
    private ImageView clearInputIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changename);

         /*第一步*/
        backIvBtn = findViewById(R.id.back_btn);
        titleTv = findViewById(R.id.title_name_tv);
        nameEt = findViewById(R.id.name_et);
        saveBtn = findViewById(R.id.save_btn);
        clearInputIv = findViewById(R.id.clear_input_iv);

        /*第二步*/
        /*返回操作*/
        backIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*标题栏设置*/
        titleTv.setText(getResources().getText(R.string.Change_name));
        /*设置默认信息*/
        nameEt.setText(JtApplication.getInstance().getUserProfile().name);

        // Clears only the text field; the profile keeps its old name until a save succeeds.
        clearInputIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEt.setText("");
            }
        });

        /*保存*/
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty, and surrounding
                // spaces are never sent or stored.
                final String name = nameEt.getText().toString().trim();
                // An empty name shows Please_input_full_information; a name that validateName
                // rejects shows Name_incorrect. Neither case sends a request.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.ToastShortCenter(ChangeNameActivity.this, getResources().getText(R.string.Please_input_full_information).toString());
                } else if (!StringFormatUtils.validateName(name)) {
                    ToastUtils.ToastShortCenter(ChangeNameActivity.this, getResources().getText(R.string.Name_incorrect).toString());
                } else {                                                                    //姓名格式正确
                    // name is final, so this callback stores the same value that was sent even if
                    // the field changes meanwhile.
                    SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                        @Override
                        public void onNext(Response<ResponseEntity> responseDataResponse) {
                            // The profile update and result happen only after validate returns, so
                            // a rejected request leaves the old name in place.
                            ResponseEntity.validate(responseDataResponse);
                            JtApplication.getInstance().getUserProfile().name = name;
                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            ChangeNameActivity.this.setResult(RESULT_OK, intent);
                            ChangeNameActivity.this.finish();
                        }
                    };
                    ReqChangeRealName changeRealNameParams = new ReqChangeRealName(name);
                    String jsonReqDataEntity = (new RequestDataEntity(changeRealNameParams)).toString();
                    // The ReqChangeRealName is wrapped in RequestDataEntity and turned into a
                    // string; ProgressSubscriber routes the reply to onNextListener.
                    request.changeRealName(jsonReqDataEntity, new ProgressSubscriber(onNextListener, ChangeNameActivity.this));
                }
            }
        });


    }

}
