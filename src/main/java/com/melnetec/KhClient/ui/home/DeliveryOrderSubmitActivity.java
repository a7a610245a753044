/*
 * Shows a read-only summary of an order passed in as the "Order" extra and submits it. The
 * "ClassType" extra picks the title and hint, and also what happens after a successful submit. On
 * open, onCreate binds views, initPage fills them and wires the tap handlers, and findRates asks
 * the server for a price quote. Tapping a sender, recipient or item card opens
 * DeliveryOrderModifyActivity with the current order; on return, only that section's fields are
 * merged into mOrder, the views are refreshed and the quote is requested again. Submitting
 * requires the terms checkbox, stamps the creation time and sends mOrder; on success the order is
 * saved locally, an order-list refresh broadcast is scheduled and the screen closes.
 */
package com.melnetec.KhClient.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.BroadCastManager;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.model.Request.ReqCreatOrder;
import com.melnetec.KhClient.model.Request.ReqFindRates;
import com.melnetec.KhClient.model.Response.RspFindRates;
import com.melnetec.KhClient.model.Response.RspRate;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.ui.common.WebViewWithTopbarActivity;
import com.melnetec.KhClient.util.CityNameUtils;
import com.melnetec.KhClient.util.SharePreferenceUitls;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Response;

public class DeliveryOrderSubmitActivity extends BaseAppCompatActivity {

    private TextView titleNameTv;
    private ImageButton backBtn;
    private TextView mSenderNameTv;
    private TextView mSenderPhoneTv;
    private TextView mSenderCityTv;
    private TextView mSenderAddressTv;
    private TextView mSenderPostCodeTv;
    private TextView mRecipientNameTv;
    private TextView mRecipientPhoneTv;
    private TextView mRecipientCityTv;
    private TextView mRecipientAddressTv;
    private TextView mRecipientPostCodeTv;
    private TextView mPackageNameTv;
    private TextView mPackageServiceTv;
    private TextView mPackageCategoryTv;
    private TextView mPackageWeightTv;
    private TextView mPackageRemarksTv;
    private Button mSubmitBtn;
    private LinearLayout senderLl;
    private LinearLayout recipientLl;
    private LinearLayout packageLl;
    private TextView mPackageRateTv;
    private CheckBox agreeCb;
    private TextView agreeTv;
    private TextView mHintTv;

    /**
     * The order being reviewed; it is changed in place by onActivityResult and creatOrder, and its
     * current state is what the modify screens receive and what is submitted.
     */
    private ReqCreatOrder mOrder;
    /**
     * From the "ClassType" extra; only "DeliveryOrder" and "Reorder" are handled, and other values
     * leave the title and hint as set by the layout and take neither branch after a successful
     * submit.
     */
    private String classType;

    /**
     * Passed to CityNameUtils.getSelectedCity for every city shown on this screen.
     */
    private int citySelectedType = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_order_submit);

        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        mHintTv = findViewById(R.id.hint_tv);
        mSenderNameTv = findViewById(R.id.sender_name_tv);
        mSenderPhoneTv = findViewById(R.id.sender_phone_tv);
        mSenderCityTv = findViewById(R.id.sender_city_tv);
        mSenderAddressTv = findViewById(R.id.sender_address_tv);
        mSenderPostCodeTv = findViewById(R.id.sender_postcode_tv);

        mRecipientNameTv = findViewById(R.id.recipient_name_tv);
        mRecipientPhoneTv = findViewById(R.id.recipient_phone_tv);
        mRecipientCityTv = findViewById(R.id.recipient_city_tv);
        mRecipientAddressTv = findViewById(R.id.recipient_address_tv);
        mRecipientPostCodeTv = findViewById(R.id.recipient_postcode_tv);

        mPackageNameTv = findViewById(R.id.package_name_tv);
        mPackageServiceTv = findViewById(R.id.package_service_tv);
        mPackageCategoryTv = findViewById(R.id.package_category_tv);
        mPackageWeightTv = findViewById(R.id.package_weight_tv);
        mPackageRateTv = findViewById(R.id.package_rate_tv);
        mPackageRemarksTv = findViewById(R.id.package_Remarks_tv);

        mSubmitBtn = findViewById(R.id.submit_btn);

        senderLl = findViewById(R.id.sender_ll);
        recipientLl = findViewById(R.id.recipient_ll);
        packageLl = findViewById(R.id.package_ll);

        agreeCb = findViewById(R.id.agreement_cb);
        agreeTv = findViewById(R.id.agree_tv);
        agreeTv.setText(Html.fromHtml(getString(R.string.Agree_to_terms_and_conditions)));

        classType = getIntent().getStringExtra("ClassType");
        // Must be present, since initPage and findRates read its fields straight away.
        mOrder = (ReqCreatOrder) getIntent().getSerializableExtra("Order");

        if ("DeliveryOrder".equals(classType)) {
            titleNameTv.setText(getText(R.string.Delivery_Order));
            mHintTv.setText(getText(R.string.Please_check_your_order_information_before_submission));
        } else if ("Reorder".equals(classType)) {
            titleNameTv.setText(getText(R.string.Re_Order));
            mHintTv.setText(getText(R.string.You_can_change_the_content_by_clicking_on_the_card));
        }

        initPage();

        // Run on open so the rate appears without any user action; the rate view keeps its layout
        // text until a matching rate arrives.
        findRates();
    }

    private void initPage() {
        mSenderNameTv.setText(mOrder.sender);
        // Phone is shown as area code, a dash, then the number; area code "44" with phone "1234"
        // shows "44-1234".
        mSenderPhoneTv.setText(mOrder.senderAreaCode + "-" + mOrder.senderPhone);
        mSenderCityTv.setText(CityNameUtils.getSelectedCity(citySelectedType, mOrder.senderArea));
        mSenderAddressTv.setText(mOrder.senderAddr);
        mSenderPostCodeTv.setText(mOrder.senderPostcode);

        mRecipientNameTv.setText(mOrder.receiver);
        mRecipientPhoneTv.setText(mOrder.receiverAreaCode + "-" + mOrder.receiverPhone);
        mRecipientCityTv.setText(CityNameUtils.getSelectedCity(citySelectedType, mOrder.receiverArea));
        mRecipientAddressTv.setText(mOrder.receiverAddr);
        mRecipientPostCodeTv.setText(mOrder.receiverPostcode);

        mPackageNameTv.setText(mOrder.goodsName);
        // The service label is set only for product type "EZ"; productType must be non-null
        // because equals is called on it.
        if (mOrder.productType.equals("EZ")) {
            mPackageServiceTv.setText("Regular");
        }
        mPackageCategoryTv.setText(mOrder.sGoodType);
        // Weight is shown with a " KG" suffix, so "2.5" displays as "2.5 KG".
        mPackageWeightTv.setText(mOrder.weight + " KG");
        mPackageRemarksTv.setText(mOrder.note);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                creatOrder();
            }
        });
        // All three cards use request code 20005 and differ only in the "ModifyType" extra, which
        // the result echoes back so onActivityResult knows which section to merge.
        senderLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeliveryOrderSubmitActivity.this, DeliveryOrderModifyActivity.class);
                intent.putExtra("ModifyType", "Sender");
                intent.putExtra("Order", mOrder);
                startActivityForResult(intent, 20005);
            }
        });
        recipientLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeliveryOrderSubmitActivity.this, DeliveryOrderModifyActivity.class);
                intent.putExtra("ModifyType", "Recipient");
                intent.putExtra("Order", mOrder);
                startActivityForResult(intent, 20005);
            }
        });
        packageLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeliveryOrderSubmitActivity.this, DeliveryOrderModifyActivity.class);
                intent.putExtra("ModifyType", "Item");
                intent.putExtra("Order", mOrder);
                startActivityForResult(intent, 20005);
            }
        });
        agreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeliveryOrderSubmitActivity.this, WebViewWithTopbarActivity.class);
                // Terms page bundled in the app's assets, opened in a web view screen with a title
                // bar.
                intent.putExtra("URL", "file:///android_asset/localdata/deliveryterm-en.html");
                intent.putExtra("title", getString(R.string.Terms_and_conditions));
                startActivity(intent);
            }
        });
    }

    /**
     * 创建订单
     */
    private void creatOrder(){
        // Without the terms box checked, a toast is shown and no request is sent.
        if (!agreeCb.isChecked()) {
            ToastUtils.ToastShortCenter(this, getString(R.string.Please_agree_to_terms_and_conditions_first));
            return;
        }
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                // Nothing below runs unless ResponseEntity.validate accepts the response.
                if (ResponseEntity.validate(response)) {
                    ToastUtils.ToastShortCenter(DeliveryOrderSubmitActivity.this, getString(R.string.Thank_you_for_ordering));
                    // The order is saved under "LastOrderInfo" only after the server accepts it.
                    SharePreferenceUitls.put(DeliveryOrderSubmitActivity.this, "LastOrderInfo", mOrder);
                    if ("DeliveryOrder".equals(classType)) {
                        // 通知OrderFragment刷新数据
                        Handler handler = new Handler();
                        // About two seconds later, a broadcast with action
                        // "ui.order.OrderFragment" and type 1 is sent; this runnable also runs
                        // after the activity has finished.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intentOrderFragment = new Intent();
                                intentOrderFragment.putExtra("type", 1);
                                intentOrderFragment.setAction("ui.order.OrderFragment");
                                BroadCastManager.getInstance().sendBroadCast(DeliveryOrderSubmitActivity.this, intentOrderFragment);
                            }
                        }, 2000);

                        Intent intent = new Intent();
                        // For a new order the caller gets RESULT_OK; the reorder branch finishes
                        // without setting a result.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if ("Reorder".equals(classType)) {
                        // 通知OrderFragment刷新数据
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intentOrderFragment = new Intent();
                                // Same delayed broadcast as a new order, but with type 12.
                                intentOrderFragment.putExtra("type", 12);
                                intentOrderFragment.setAction("ui.order.OrderFragment");
                                BroadCastManager.getInstance().sendBroadCast(DeliveryOrderSubmitActivity.this, intentOrderFragment);
                            }
                        }, 2000);
                        finish();
                    }
                }
            }
        };
        // Creation time uses year-month-day and a 24-hour clock in the device's default time zone,
        // taken just before sending.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //获取当前时间
        Date date = new Date(System.currentTimeMillis());
        mOrder.createordertime = format.format(date);
        // The whole order, including the new timestamp, is wrapped by RequestDataEntity and sent
        // as a string with the progress dialog flag.
        String creatOrder = new RequestDataEntity(mOrder).toString();
        request.creatOrder(creatOrder, new ProgressSubscriber(onNextListener, DeliveryOrderSubmitActivity.this, ProgressSubscriber.DIALOGVISIBE));
    }

    /**
     * 询价
     */
    private void findRates() {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                // Any exception while parsing or matching is caught and dropped, leaving the rate
                // text as it was.
                try {
                    RspFindRates rspFindRates = ResponseEntity.fromJson(response, RspFindRates.class);
                    // Uses the rate whose fType equals the order's product type; if several match,
                    // the last one wins because each overwrites the label.
                    for (RspRate rate : rspFindRates.Rates) {
                        if (rate.fType.equals(mOrder.productType) && !TextUtils.isEmpty(String.valueOf(rate.fFees))) {
                            mPackageRateTv.setText(StringFormatUtils.formatShippingRate(String.valueOf(rate.fFees)) + " (Excl. Service Tax)");
                        }
                    }
                } catch (Exception e) {

                }
            }
        };
        ReqFindRates findRates = new ReqFindRates();
        // Cities are reduced with getSimplyCity, using 1 for the sender and 2 for the receiver; if
        // either result is empty, no quote request is sent.
        findRates.senderAddr = CityNameUtils.getSimplyCity(1, mOrder.senderArea);
        findRates.receiverAddr = CityNameUtils.getSimplyCity(2, mOrder.receiverArea);
        // An empty weight is sent as 0; any other value must parse as a float, or parseFloat
        // throws.
        findRates.weight = Float.parseFloat(mOrder.weight.equals("") ? "0" : mOrder.weight);

        // Dimensions are always sent as zero, so the quote rests on the cities, weight and goods
        // category.
        findRates.DimensionL = Float.parseFloat("0");
        findRates.DimensionW = Float.parseFloat("0");
        findRates.DimensionH = Float.parseFloat("0");
        findRates.sGoodType = mOrder.sGoodType;
        if (!TextUtils.isEmpty(findRates.senderAddr) && !TextUtils.isEmpty(findRates.receiverAddr)) {
            String findRatesStr = new RequestDataEntity(findRates).toString();
            request.findRates(findRatesStr, new ProgressSubscriber(onNextListener, this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only modify results with RESULT_OK are used, and data is read without a null check.
        if (requestCode == 20005 && resultCode == RESULT_OK) {
            String modifyType = data.getStringExtra("ModifyType");
            ReqCreatOrder order = (ReqCreatOrder) data.getSerializableExtra("Order");
            if ("Sender".equals(modifyType)) {
                mSenderNameTv.setText(order.sender);
                mSenderPhoneTv.setText(order.senderAreaCode + "-" + order.senderPhone);
                mSenderCityTv.setText(CityNameUtils.getSelectedCity(citySelectedType, order.senderArea));
                mSenderAddressTv.setText(order.senderAddr);
                mSenderPostCodeTv.setText(order.senderPostcode);

                // Copies field by field instead of replacing mOrder, so the recipient and item
                // sections keep their values.
                mOrder.sender = order.sender;
                mOrder.senderAreaCode = order.senderAreaCode;
                mOrder.senderPhone = order.senderPhone;
                mOrder.senderArea = order.senderArea;
                mOrder.senderAddr = order.senderAddr;
                mOrder.senderPostcode = order.senderPostcode;
                mOrder.saveSender = order.saveSender;
            } else if ("Recipient".equals(modifyType)) {
                mRecipientNameTv.setText(order.receiver);
                mRecipientPhoneTv.setText(order.receiverAreaCode + "-" + order.receiverPhone);
                mRecipientCityTv.setText(CityNameUtils.getSelectedCity(citySelectedType, order.receiverArea));
                mRecipientAddressTv.setText(order.receiverAddr);
                mRecipientPostCodeTv.setText(order.receiverPostcode);

                // Recipient fields, including the save-recipient flag, are merged the same way.
                mOrder.receiver = order.receiver;
                mOrder.receiverAreaCode = order.receiverAreaCode;
                mOrder.receiverPhone = order.receiverPhone;
                mOrder.receiverArea = order.receiverArea;
                mOrder.receiverAddr = order.receiverAddr;
                mOrder.receiverPostcode = order.receiverPostcode;
                mOrder.saveReceiver = order.saveReceiver;
            } else if ("Item".equals(modifyType)) {
                mPackageNameTv.setText(order.goodsName);
                // As in initPage, only "EZ" sets the service label; other types leave the current
                // label text untouched.
                if (order.productType.equals("EZ")) {
                    mPackageServiceTv.setText("Regular");
                }
                mPackageCategoryTv.setText(order.sGoodType);
                mPackageWeightTv.setText(order.weight + " KG");
                mPackageRemarksTv.setText(order.note);

                // The item section covers name, product type, category, weight and note; product
                // type, category and weight all feed the next quote.
                mOrder.goodsName = order.goodsName;
                mOrder.productType = order.productType;
                mOrder.sGoodType = order.sGoodType;
                mOrder.weight = order.weight;
                mOrder.note = order.note;
            }
            // Requested again after any section change, since the cities, weight, product type and
            // category all affect the quote.
            findRates();
        }
    }
}
