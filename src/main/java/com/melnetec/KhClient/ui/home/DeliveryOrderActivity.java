/*
 * Steps through sender, recipient and item fragments held in a NoScrollViewPager, moving only by
 * showStep, which also turns the current step label red. The Next button dispatches on the current
 * page to the matching static ReqCreatOrder validator, handing it that step's fragment; success on
 * the item step hands off to buildOrder, which copies each fragment's getters into a fresh
 * ReqCreatOrder for DeliveryOrderSubmitActivity. Back walks the steps backwards, and
 * onActivityResult closes on an OK answer.
 */
package com.melnetec.KhClient.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.CommonFragmentPagerAdapter;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.model.Request.ReqCreatOrder;
import com.melnetec.KhClient.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A new delivery order in three steps: sender, recipient, item. Next shows the following step only
 * when the ReqCreatOrder validator of the step shown passes; after the item it opens the review
 * screen with the whole order, and this screen closes once that one has submitted it. The steps
 * read the "Order" extra (the last sender, from HomeFragment) themselves.
 */
public class DeliveryOrderActivity extends BaseAppCompatActivity {
    /**
     * Identifies the review screen's answer in onActivityResult.
     */
    private static final int REQUEST_CODE_SUBMIT = 20006;

    private TextView titleNameTv;
    private ImageButton backBtn;
    private NoScrollViewPager viewPager;
    private Button nextBtn;
    private TextView[] stepTvs;
    /**
     * Created in onCreate and handed to the pager; the validators and buildOrder read these
     * references.
     */
    private DeliveryOrderSenderFragment mSenderFragment;
    private DeliveryOrderRecipientsFragment mRecipientsFragment;
    private DeliveryOrderPackageFragment mPackageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_order);
        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        viewPager = findViewById(R.id.pager);
        nextBtn = findViewById(R.id.next_btn);
        stepTvs = new TextView[]{findViewById(R.id.sender_step_tv),
                findViewById(R.id.recipient_step_tv), findViewById(R.id.item_step_tv)};
        titleNameTv.setText(R.string.Delivery_Order);

        mSenderFragment = new DeliveryOrderSenderFragment();
        mRecipientsFragment = new DeliveryOrderRecipientsFragment();
        mPackageFragment = new DeliveryOrderPackageFragment();
        List<Fragment> list = new ArrayList<>();
        list.add(mSenderFragment);
        list.add(mRecipientsFragment);
        list.add(mPackageFragment);
        viewPager.setAdapter(new CommonFragmentPagerAdapter(getSupportFragmentManager(), list, new String[]{"Sender", "Recipient", "Item"}));
        // All three steps stay alive, so the order can be read from them at the end.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setNoScroll(true);
        // Starts at the sender step with its label red and the others gray.
        showStep(0);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is sender, 1 recipient, 2 item; the last else covers any other index.
                int step = viewPager.getCurrentItem();
                if (step == 0) {
                    // On false nothing here changes and the step stays shown.
                    if (ReqCreatOrder.validSenderValue(mSenderFragment, DeliveryOrderActivity.this)) {
                        showStep(1);
                    }
                } else if (step == 1) {
                    if (ReqCreatOrder.validRecipientValue(mRecipientsFragment, DeliveryOrderActivity.this)) {
                        showStep(2);
                    }
                } else if (ReqCreatOrder.validPackageValue(mPackageFragment, DeliveryOrderActivity.this)) {
                    Intent intent = new Intent(DeliveryOrderActivity.this, DeliveryOrderSubmitActivity.class);
                    intent.putExtra("ClassType", "DeliveryOrder");
                    intent.putExtra("Order", buildOrder());
                    startActivityForResult(intent, REQUEST_CODE_SUBMIT);
                }
            }
        });
    }

    private void showStep(int step) {
        // false turns off the page-change animation; each call repaints all three labels so
        // exactly one is red.
        viewPager.setCurrentItem(step, false);
        for (int i = 0; i < stepTvs.length; i++) {
            stepTvs[i].setTextColor(ContextCompat.getColor(this, i == step ? R.color.colorRed : R.color.colorHint));
        }
    }

    /**
     * Reads the fragments' current field values when Next is pressed on the item step, so edits
     * made after going back are included.
     */
    private ReqCreatOrder buildOrder() {
        // New on each call, so every Next on the last step builds and sends a fresh order.
        ReqCreatOrder order = new ReqCreatOrder();
        order.sender = mSenderFragment.getSenderName();
        order.senderAreaCode = mSenderFragment.getSenderAreaCode();
        order.senderPhone = mSenderFragment.getSenderPhone();
        order.senderArea = mSenderFragment.getSenderCity();
        order.senderAddr = mSenderFragment.getSenderAddress();
        order.senderPostcode = mSenderFragment.getSenderPostcode();
        // The two save flags travel as the strings "1" and "0", not booleans.
        order.saveSender = mSenderFragment.isSaveSenderAddress() ? "1" : "0";

        order.receiver = mRecipientsFragment.getRecipientsName();
        order.receiverAreaCode = mRecipientsFragment.getRecipientsAreaCode();
        order.receiverPhone = mRecipientsFragment.getRecipientsPhone();
        order.receiverArea = mRecipientsFragment.getRecipientsCity();
        order.receiverAddr = mRecipientsFragment.getRecipientsAddress();
        order.receiverPostcode = mRecipientsFragment.getRecipientsPostCode();
        order.saveReceiver = mRecipientsFragment.isSaveRecipientsAddress() ? "1" : "0";

        order.goodsName = mPackageFragment.getItemName();
        order.weight = mPackageFragment.getPackageWeight();
        order.productType = mPackageFragment.getPackageService();
        order.sGoodType = mPackageFragment.getPackageCategory();
        order.note = mPackageFragment.getPackageRemarks();
        return order;
    }

    /**
     * Back goes to the step before; on the first step it closes the screen.
     */
    @Override
    public void onBackPressed() {
        int step = viewPager.getCurrentItem();
        if (step > 0) {
            // What was typed on each step is kept, as the fragments stay alive; nothing is
            // validated on the way back.
            showStep(step - 1);
        } else {
            // On the sender step the default behaviour finishes this screen with no result set.
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The review screen returns OK once the order is submitted.
        if (requestCode == REQUEST_CODE_SUBMIT && resultCode == RESULT_OK) {
            finish();
        }
    }
}
