/*
 * A suggestion form. A text field feeds a live character counter, and submitting sends the text to
 * the server. On a successful response a thank-you toast appears and the screen closes.
 */
package com.melnetec.KhClient.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.component.TextCounter;
import com.melnetec.KhClient.model.Request.ReqAddSugguestion;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.ToastUtils;

import retrofit2.Response;

public class ContactUsFormActivity extends BaseAppCompatActivity
{

    private ImageView backIvBtn;
    private TextView titleTv;
    private EditText mEditText;
    private TextView mCountTv;
    private Button Confirm_btn;
    /**
     * Passed to TextCounter together with the count view.
     */
    private static final  int MAX_COUNT = 200; // 最大字数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        backIvBtn = findViewById(R.id.back_btn);
        titleTv = findViewById(R.id.title_name_tv);
        Confirm_btn = findViewById(R.id.Confirm_btn);

        backIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUsFormActivity.this.finish();

            }
        });
        titleTv.setText(getResources().getText(R.string.User_Suggestion));

        /* 字数统计 */
        mEditText = findViewById(R.id.sent_freeback_et);
        mCountTv = findViewById(R.id.count);
        // TextCounter is registered as a TextWatcher, so it is notified on every edit of the
        // field.
        mEditText.addTextChangedListener(new TextCounter(mCountTv, MAX_COUNT));

        Confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not trimmed, so input made only of spaces passes the empty check and is sent.
                String suggestion = mEditText.getText().toString();
                if (TextUtils.isEmpty(suggestion)) {
                    ToastUtils.ToastShortCenter(ContactUsFormActivity.this, getResources().getText(R.string.Please_enter_Suggestions).toString());
                } else {
                    // The toast and finish() only run if ResponseEntity.validate returns normally;
                    // otherwise the form stays open with the text kept.
                    SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                        @Override
                        public void onNext(Response<ResponseEntity> response) {
                            ResponseEntity.validate(response);

                            ToastUtils.ToastShortCenter(ContactUsFormActivity.this, getResources().getString(R.string.Thanks_for_sugguestion));
                            ContactUsFormActivity.this.finish();
                        }
                    };
                    // The request body carries only the suggestion text, wrapped by
                    // RequestDataEntity into the string that request.addSugguestion sends.
                    ReqAddSugguestion reqAddSugguestion = new ReqAddSugguestion(suggestion);
                    String requestData = new RequestDataEntity(reqAddSugguestion).toString();
                    request.addSugguestion(requestData, new ProgressSubscriber(subscriberOnNextListener, ContactUsFormActivity.this));
                }
            }
        });
    }
}
