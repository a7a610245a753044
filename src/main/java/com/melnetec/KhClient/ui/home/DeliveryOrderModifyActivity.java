/*
 * Hosts one editing form, chosen by the "ModifyType" intent extra ("Sender", "Recipient" or
 * "Item"), inside a pager whose swiping is turned off. Each fragment prefills itself from the
 * "Order" extra of this activity's intent. When OK is pressed, the handler reloads that order and
 * checks the active fragment through a ReqCreatOrder validator. It then copies the fragment's
 * values onto the order and returns it with RESULT_OK, echoing the type so the caller knows which
 * section changed. With an unrecognised or missing type, no adapter is set and OK does nothing.
 */
package com.melnetec.KhClient.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.CommonFragmentPagerAdapter;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.model.Request.ReqCreatOrder;
import com.melnetec.KhClient.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class DeliveryOrderModifyActivity extends BaseAppCompatActivity {
    /**
     * Order being edited; it is assigned from the "Order" extra at each OK press, then sent back
     * in the result intent.
     */
    private ReqCreatOrder mOrder;
    private TextView titleNameTv;
    private ImageButton backBtn;
    private NoScrollViewPager viewPager;
    private CommonFragmentPagerAdapter mFragmentAdapter;
    private DeliveryOrderSenderFragment mSenderFragment;
    private DeliveryOrderRecipientsFragment mRecipientsFragment;
    private DeliveryOrderPackageFragment mPackageFragment;
    /**
     * Selects the title, the single fragment and the OK branch; of the three fragment fields, only
     * the one matching this value is ever assigned.
     */
    private String modifyType;
    private Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_order_modify);
        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        viewPager = findViewById(R.id.pager);
        okBtn = findViewById(R.id.ok_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        modifyType = getIntent().getStringExtra("ModifyType");
        // Every branch puts one fragment in this list with a one-element title array, so the pager
        // shows a single page and setNoScroll(true) keeps it there.
        List<Fragment> list = new ArrayList<>();
        if ("Sender".equals(modifyType)) {
            titleNameTv.setText(R.string.Sender);
            mSenderFragment = new DeliveryOrderSenderFragment();
            list.add(mSenderFragment);
            mFragmentAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), list, new String[]{"Sender"});
            viewPager.setAdapter(mFragmentAdapter);
            viewPager.setNoScroll(true);
        } else if ("Recipient".equals(modifyType)) {
            titleNameTv.setText(R.string.Recipient);
            mRecipientsFragment = new DeliveryOrderRecipientsFragment();
            list.add(mRecipientsFragment);
            mFragmentAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), list, new String[]{"Recipient"});
            viewPager.setAdapter(mFragmentAdapter);
            viewPager.setNoScroll(true);
        } else if ("Item".equals(modifyType)) {
            titleNameTv.setText(R.string.Item);
            mPackageFragment = new DeliveryOrderPackageFragment();
            list.add(mPackageFragment);
            mFragmentAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), list, new String[]{"Item"});
            viewPager.setAdapter(mFragmentAdapter);
            viewPager.setNoScroll(true);
        }
        // The getters called below read views assigned in each fragment's onCreateView, so they
        // depend on the pager having created that page's view.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched at click time from the same extra the fragments used for prefilling, so
                // fields outside the edited section keep the values the caller sent.
                mOrder = (ReqCreatOrder) getIntent().getSerializableExtra("Order");
                if ("Sender".equals(modifyType)) {
                    // The validator receives the fragment and this activity; if it returns false,
                    // nothing is copied and the activity stays open.
                    if (ReqCreatOrder.validSenderValue(mSenderFragment, DeliveryOrderModifyActivity.this)) {
                        mOrder.sender = mSenderFragment.getSenderName();
                        mOrder.senderAreaCode = mSenderFragment.getSenderAreaCode();
                        mOrder.senderPhone = mSenderFragment.getSenderPhone();
                        mOrder.senderArea = mSenderFragment.getSenderCity();
                        mOrder.senderAddr = mSenderFragment.getSenderAddress();
                        mOrder.senderPostcode = mSenderFragment.getSenderPostcode();
                        // The save choice is stored as the string "1" or "0", the same form the
                        // recipient branch uses.
                        if (mSenderFragment.isSaveSenderAddress()) {
                            mOrder.saveSender = "1";
                        } else {
                            mOrder.saveSender = "0";
                        }
                        // The result carries the type and the updated order back to the caller
                        // that started this activity for a result.
                        Intent intent = new Intent();
                        intent.putExtra("ModifyType", "Sender");
                        intent.putExtra("Order", mOrder);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if ("Recipient".equals(modifyType)) {
                    if (ReqCreatOrder.validRecipientValue(mRecipientsFragment, DeliveryOrderModifyActivity.this)) {
                        mOrder.receiver = mRecipientsFragment.getRecipientsName();
                        mOrder.receiverAreaCode = mRecipientsFragment.getRecipientsAreaCode();
                        mOrder.receiverPhone = mRecipientsFragment.getRecipientsPhone();
                        mOrder.receiverArea = mRecipientsFragment.getRecipientsCity();
                        mOrder.receiverAddr = mRecipientsFragment.getRecipientsAddress();
                        mOrder.receiverPostcode = mRecipientsFragment.getRecipientsPostCode();
                        if (mRecipientsFragment.isSaveRecipientsAddress()) {
                            mOrder.saveReceiver = "1";
                        } else {
                            mOrder.saveReceiver = "0";
                        }
                        Intent intent = new Intent();
                        intent.putExtra("ModifyType", "Recipient");
                        intent.putExtra("Order", mOrder);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                } else if ("Item".equals(modifyType)) {
                    // Unlike the other two branches, the item branch writes no save flag.
                    if (ReqCreatOrder.validPackageValue(mPackageFragment, DeliveryOrderModifyActivity.this)) {
                        mOrder.goodsName = mPackageFragment.getItemName();
                        // getPackageWeight returns "0" when Float.parseFloat rejects the field, so
                        // such text is sent as "0".
                        mOrder.weight = mPackageFragment.getPackageWeight();
                        // Product type is "EZ" when "Regular" is selected, "FEZ" when an FEZ
                        // order's label stays, and an empty string otherwise.
                        mOrder.productType = mPackageFragment.getPackageService();
                        mOrder.sGoodType = mPackageFragment.getPackageCategory();
                        mOrder.note = mPackageFragment.getPackageRemarks();
                        Intent intent = new Intent();
                        intent.putExtra("ModifyType", "Item");
                        intent.putExtra("Order", mOrder);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }

            }
        });
    }
}
