package com.melnetec.KhClient.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.model.Response.RspNewOrderTrack;

/**
 * One parcel's tracking: its number above the timeline of its scan events. Extras "OrderTrack"
 * (RspNewOrderTrack) and "OrderNumber".
 */
public class TrackingOrderActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_order);
        RspNewOrderTrack orderTrack = (RspNewOrderTrack) getIntent().getSerializableExtra("OrderTrack");
        String orderNumber = getIntent().getStringExtra("OrderNumber");
        ((TextView) findViewById(R.id.order_number_tv)).setText(orderNumber);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tracking_container, TrackingOrderFragment.newInstance(orderTrack, orderNumber))
                    .commit();
        }
    }
}
