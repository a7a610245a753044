/*
 * Lets the user rate a finished order's courier with stars and an optional suggestion, then posts
 * the rating and hands it back to the calling screen. onCreate reads the order and its list
 * position from the launching intent, fills the header views and wires the rating bar to the rate
 * field. The submit button sends the order ID, rate and trimmed suggestion through the inherited
 * request object. Only a validated response sets RESULT_OK with the position and rate, then closes
 * the screen.
 */
package com.melnetec.KhClient.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.RateServiceStarsAdapter;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.component.RatingBar;
import com.melnetec.KhClient.component.TextCounter;
import com.melnetec.KhClient.model.Request.ReqOrderComment;
import com.melnetec.KhClient.model.Response.RspOrder;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.DateUtil;
import com.melnetec.KhClient.util.ToastUtils;
import com.melnetec.KhClient.widget.CircleImageView;

import java.util.ArrayList;

import retrofit2.Response;

public class OrderRateServiceActivity extends BaseAppCompatActivity {

    /**
     * Character limit given to the counter under the suggestion box.
     */
    private static final int MAX_COUNT = 200;
    /**
     * Last star value from the rating bar, truncated to int; it stays 0 if the user never touches
     * the bar, and 0 is then what gets sent.
     */
    private int rate;

    private TextView titleNameTv, mOrderIDTv, mOrderTimeTv, mCountTv;
    private CircleImageView mSprinterIv;
    private EditText mSuggestionEt;
    private ImageButton backBtn;
    private Button submitBtn;
    private RecyclerView mRateStarRv;
    private RatingBar sprinterRatingBar;
    private ArrayList<Boolean> stars = new ArrayList<>();
    private RateServiceStarsAdapter adapter;
    private RspOrder order;
    /**
     * Position of the order in the caller's list, echoed back in the result so the caller can
     * match the row; -1 when the intent has no "Position" extra.
     */
    private int orderPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_service);

        Intent intent = getIntent();
        // The order must be present, since its fields and order.sprinter are dereferenced below
        // without a null check.
        order = (RspOrder) intent.getSerializableExtra("Order");
        orderPos = intent.getIntExtra("Position", -1);

        titleNameTv = findViewById(R.id.title_name_tv);
        titleNameTv.setText(getResources().getString(R.string.Rate_Our_Service));
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mOrderIDTv = findViewById(R.id.rate_service_orderid);
        if (!TextUtils.isEmpty(order.orderID)) {
            mOrderIDTv.setText(order.orderID);
        }

        mOrderTimeTv = findViewById(R.id.rate_service_tracking_time);
        if (!TextUtils.isEmpty(order.orderTime)) {
            // Two leading spaces, then the date and time parts from DateUtil joined by one space.
            mOrderTimeTv.setText("  " + DateUtil.getDateForOrderList(order.orderTime)
                    + " " + DateUtil.getTimeForOrderList(order.orderTime));
        }

        mSprinterIv = findViewById(R.id.rate_service_sprinter_icon_iv);
        if (!TextUtils.isEmpty(order.sprinter.profileImageThumbnail)) {
            Glide.with(this).load(order.sprinter.profileImageThumbnail).into(mSprinterIv);
        }

        sprinterRatingBar = findViewById(R.id.sprinter_rb);
        sprinterRatingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                // The cast drops any fraction, so a rating of 3.5 is stored as 3.
                rate = (int) RatingCount;
            }
        });

        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateService();
            }
        });

        mSuggestionEt = findViewById(R.id.rate_service_suggestions_et);
        mCountTv = findViewById(R.id.count);
        // TextCounter is given the count view and the 200-character limit and listens to every
        // edit of the suggestion box.
        mSuggestionEt.addTextChangedListener(new TextCounter(mCountTv, MAX_COUNT));
    }

    private void rateService() {
        SubscriberOnNextListener responseListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                // When validation fails, the screen stays open and no result is set.
                if (ResponseEntity.validate(response)) {
                    ToastUtils.ToastShortCenter(OrderRateServiceActivity.this,
                            getString(R.string.Thanks_For_Rating));

                    Intent intent = new Intent();
                    intent.putExtra("Position", orderPos);
                    // rate is read when the response arrives, so it is the field's value at that
                    // moment, not necessarily the one that was sent.
                    intent.putExtra("Rate", rate);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        };

        ReqOrderComment reqOrderComment = new ReqOrderComment();
        reqOrderComment.orderID = order.orderID;
        reqOrderComment.rate = rate;
        reqOrderComment.sugguestion = mSuggestionEt.getText().toString().trim();
        // The comment model is wrapped in RequestDataEntity and its string form is sent as the
        // request body.
        String json = new RequestDataEntity(reqOrderComment).toString();
        // ProgressSubscriber takes the listener and this activity, and the response reaches onNext
        // above.
        request.orderComment(json, new ProgressSubscriber(responseListener, OrderRateServiceActivity.this));
    }
}
