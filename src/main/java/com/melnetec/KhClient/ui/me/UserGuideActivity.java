/*
 * Shows the user-guide screen: it sets the title, closes on the back arrow, and attaches click
 * listeners to the place-order, tracking, shipping-rates and nearby buttons.
 */
package com.melnetec.KhClient.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseAppCompatActivity;

/**
 * Holds only the view references looked up in onCreate; it keeps no other state.
 */
public class UserGuideActivity extends BaseAppCompatActivity {
    private ImageView backIvBtn;
    private TextView titleTv;
    private Button place_order_btn;
    private Button tracking_order_btn;
    private Button shipping_rates_btn;
    private Button near_by_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        backIvBtn = findViewById(R.id.back_btn);
        titleTv = findViewById(R.id.title_name_tv);
        place_order_btn = findViewById(R.id.place_order_btn);
        tracking_order_btn = findViewById(R.id.tracking_order_btn);
        shipping_rates_btn = findViewById(R.id.shipping_rates_btn);
        near_by_btn = findViewById(R.id.near_by_btn);

        backIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, so the caller sees RESULT_CANCELED.
                finish();
            }
        });

        // The title comes from the User_guide string resource because the layout's title view is
        // shared.
        titleTv.setText(getResources().getText(R.string.User_guide));

        place_order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tracking_order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        shipping_rates_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        near_by_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
}
