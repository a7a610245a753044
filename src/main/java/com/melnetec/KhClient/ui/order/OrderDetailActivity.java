/*
 * Shows the full detail of one order, first from the "Order" intent extra and then from the server
 * whenever the loading view asks for a refresh. initPage fills every view from mOrder, and
 * findOrderDetail replaces mOrder with the server reply and calls initPage again. Which panels
 * show depends on the status. The call and message buttons read mOrder at click time, so they
 * always use the latest copy. Calls go through dial, which asks the user to confirm and then for
 * CALL_PHONE if needed. The permission result re-enters dial with the number kept in dialNumber.
 */
package com.melnetec.KhClient.ui.order;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.model.Request.ReqOrderID;
import com.melnetec.KhClient.model.Response.RspOrder;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.network.SubscriberOnRefreshListener;
import com.melnetec.KhClient.util.CityNameUtils;
import com.melnetec.KhClient.util.DialogUtils;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.widget.CircleImageView;
import com.melnetec.KhClient.widget.LoadingView;

import retrofit2.Response;

public class OrderDetailActivity extends BaseAppCompatActivity {

    /**
     * The order being shown. It starts as the intent extra and is replaced by each server reply,
     * and every handler and initPage dereference it, so it must not be null.
     */
    private RspOrder mOrder;

    /**
     * Carries the refresh listener and is handed to ProgressSubscriber for each detail request.
     */
    private LoadingView loadingView;

    /**
     * Shared by the hotline prompt and the dial confirmation. Each builder reassigns it, so a
     * click handler's dismiss acts on whichever dialog was created last.
     */
    private AlertDialog dialog;

    // The number of the last call asked for, placed again once CALL_PHONE is granted.
    private String dialNumber;

    private TextView titleNameTv;
    private ImageButton backBtn;

    private TextView mFromUserTv;
    private TextView mFromPhoneTv;
    private TextView mFromCityTv;
    private TextView mFromAddressTv;
    private TextView mFromPostCodeTv;
    private TextView mToUserTv;
    private TextView mToPhoneTv;
    private TextView mToCityTv;
    private TextView mToAddressTv;
    private TextView mToPostCodeTv;

    private ImageView mOrderStatusIv;
    private TextView mOrderStatusTv;
    private TextView mOrderNumberTv;

    private TextView mItemDetailTv;
    private TextView mServicesDetailTv;
    private TextView mCategoryDetailTv;
    private TextView mWeightTv;
    private TextView mRatesTv;
    private TextView mRemarkTv;

    private TextView cancelReasonTv;

    private RelativeLayout mDeliveryPointLayout;
    private TextView mDeliveryPointNameTv;
    private TextView mDeliveryPointPhoneTv;
    private LinearLayout mDeliveryPointCallLl;
    private ImageButton mDeliveryPointCallBtn;

    private RelativeLayout mSprinterInfoLayout;
    private CircleImageView mSprinterIconIv;
    private TextView mSprinterNameTv;
    private ImageButton mSprinterMessageBtn;
    private LinearLayout mSprinterCallLl;
    private ImageButton mSprinterCallBtn;

    /**
     * Toggles the phone, address and postcode rows of both sender and receiver together; the name
     * and city rows stay visible either way.
     */
    private CheckBox mShowStatusCb;

    private LinearLayout mCancelReasonLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        loadingView = findViewById(R.id.loading_view);

        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        mOrderStatusIv = findViewById(R.id.order_status_iv);
        mOrderStatusTv = findViewById(R.id.order_status_tv);
        mOrderNumberTv = findViewById(R.id.order_number_tv);
        mFromUserTv = findViewById(R.id.from_user_tv);
        mFromPhoneTv = findViewById(R.id.from_phone_tv);
        mFromCityTv = findViewById(R.id.from_city_tv);
        mFromAddressTv = findViewById(R.id.from_address_tv);
        mFromPostCodeTv = findViewById(R.id.from_postcode_tv);
        mToUserTv = findViewById(R.id.to_user_tv);
        mToPhoneTv = findViewById(R.id.to_phone_tv);
        mToCityTv = findViewById(R.id.to_city_tv);
        mToAddressTv = findViewById(R.id.to_address_tv);
        mToPostCodeTv = findViewById(R.id.to_postcode_tv);

        mItemDetailTv = findViewById(R.id.item_detail_tv);
        mServicesDetailTv = findViewById(R.id.services_detail_tv);
        mCategoryDetailTv = findViewById(R.id.category_detail_tv);
        mWeightTv = findViewById(R.id.weight_tv);
        mRatesTv = findViewById(R.id.rates_tv);
        mRemarkTv = findViewById(R.id.remark_tv);

        mDeliveryPointLayout = findViewById(R.id.delivery_point_layout);
        mDeliveryPointNameTv = findViewById(R.id.delivery_point_name_tv);
        mDeliveryPointPhoneTv = findViewById(R.id.delivery_point_phone_tv);
        mDeliveryPointCallLl = findViewById(R.id.delivery_point_call_ll);
        mDeliveryPointCallBtn = findViewById(R.id.delivery_point_call_btn);

        mSprinterInfoLayout = findViewById(R.id.sprinter_info_layout);
        mSprinterIconIv = findViewById(R.id.rate_service_sprinter_icon_iv);
        mSprinterNameTv = findViewById(R.id.sprinter_name_tv);
        mSprinterMessageBtn = findViewById(R.id.sprinter_message_btn);
        mSprinterCallLl = findViewById(R.id.sprinter_call_ll);
        mSprinterCallBtn = findViewById(R.id.sprinter_call_btn);

        mShowStatusCb = findViewById(R.id.show_status_cb);

        mCancelReasonLl = findViewById(R.id.cancel_reason_ll);
        cancelReasonTv = findViewById(R.id.reaason_cancel_tv);

        // Must be read before initPage, which dereferences mOrder, and after every findViewById
        // above, since initPage writes into those views.
        mOrder = (RspOrder) this.getIntent().getSerializableExtra("Order");

        titleNameTv.setText(getText(R.string.Order_Detail));

        // First render uses the intent copy alone; no network request is made until the loading
        // view triggers a refresh.
        initPage();

        // Re-fetches by the ID of the current mOrder, so a refresh after an earlier reply uses
        // that reply's ID.
        loadingView.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                findOrderDetail(mOrder.orderID);
            }
        });

        mShowStatusCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mFromPhoneTv.setVisibility(View.VISIBLE);
                    mFromAddressTv.setVisibility(View.VISIBLE);
                    mFromPostCodeTv.setVisibility(View.VISIBLE);
                    mToPhoneTv.setVisibility(View.VISIBLE);
                    mToAddressTv.setVisibility(View.VISIBLE);
                    mToPostCodeTv.setVisibility(View.VISIBLE);
                }else {
                    mFromPhoneTv.setVisibility(View.GONE);
                    mFromAddressTv.setVisibility(View.GONE);
                    mFromPostCodeTv.setVisibility(View.GONE);
                    mToPhoneTv.setVisibility(View.GONE);
                    mToAddressTv.setVisibility(View.GONE);
                    mToPostCodeTv.setVisibility(View.GONE);
                }
            }
        });

        // Calls the drop point's phone when there is one; with no drop point or an empty phone,
        // the user is first asked whether to call the hotline.
        mDeliveryPointCallLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrder.droppoint == null || TextUtils.isEmpty(mOrder.droppoint.sitePhone)) {
                    // No drop point phone: offer the hotline instead
                    dialog = new AlertDialog.Builder(OrderDetailActivity.this, R.style.DialogStyle).create();
                    DialogUtils.showCustomOKCancelDialog(dialog, (String) getResources().getText(R.string.Dial_Hotline_tips), (String) getResources().getText(R.string.Dial), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismiss must come before dial, because dial reassigns the dialog
                            // field; in the other order this would close the new confirmation
                            // instead of the prompt.
                            dialog.dismiss();
                            dial("012000000");
                        }
                    });
                } else {
                    dial(mOrder.droppoint.sitePhone);
                }
            }
        });

        // Same flow as the drop point button, keyed on the sprinter's phone number.
        mSprinterCallLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrder.sprinter == null || TextUtils.isEmpty(mOrder.sprinter.phoneNumber)) {
                    // No sprinter phone: offer the hotline instead
                    dialog = new AlertDialog.Builder(OrderDetailActivity.this, R.style.DialogStyle).create();
                    DialogUtils.showCustomOKCancelDialog(dialog, (String) getResources().getText(R.string.Dial_Hotline_tips), (String) getResources().getText(R.string.Dial), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dial("012000000");
                        }
                    });
                } else {
                    dial(mOrder.sprinter.phoneNumber);
                }
            }
        });

        // Opens an SMS compose screen addressed to the sprinter through an smsto URI; with no
        // sprinter or phone, the tap does nothing and there is no hotline fallback.
        mSprinterMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrder.sprinter != null && !TextUtils.isEmpty(mOrder.sprinter.phoneNumber)) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mOrder.sprinter.phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Wraps the ID in ReqOrderID, serialises it through RequestDataEntity.toString, and sends it
     * on the inherited request client. On success the reply becomes the new mOrder and the page is
     * redrawn.
     */
    private void findOrderDetail(String orderID) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> responseEntity) {
                mOrder = ResponseEntity.fromJson(responseEntity, RspOrder.class);
                initPage();
            }
        };

        ReqOrderID reqOrderID = new ReqOrderID();
        reqOrderID.orderID = orderID;

        RequestDataEntity requestDataEntity = new RequestDataEntity(reqOrderID);
        String requestData = requestDataEntity.toString();

        // The loading view is passed to the subscriber so the request is tied to the same view
        // that started the refresh.
        request.findOrderDetail(requestData, new ProgressSubscriber(onNextListener, this, loadingView));
    }

    /**
     * Writes every field of mOrder into the views, then picks panel visibility from orderStatus.
     * It runs on create and after each refresh, so each branch sets all three panels explicitly
     * rather than relying on an earlier state.
     */
    private void initPage(){
        String  orderStatus = StringFormatUtils.formatOrderStatus(mOrder.orderStatus, this);

        mOrderStatusTv.setText(orderStatus);
        mOrderNumberTv.setText(mOrder.orderID);

        mFromUserTv.setText(mOrder.sender);
        // Joins area code and number with a dash, e.g. "03" and "1234567" give "03-1234567".
        mFromPhoneTv.setText(mOrder.senderAreaCode + "-" + mOrder.senderPhone);
        mFromCityTv.setText(CityNameUtils.getSelectedCity(3, mOrder.senderArea));
        mFromAddressTv.setText(mOrder.senderAddr);
        mFromPostCodeTv.setText(mOrder.senderPostcode);

        mToUserTv.setText(mOrder.receiver);
        mToPhoneTv.setText(mOrder.receiverAreaCode + "-" + mOrder.receiverPhone);
        mToCityTv.setText(CityNameUtils.getSelectedCity(3, mOrder.receiverArea));
        mToAddressTv.setText(mOrder.receiverAddr);
        mToPostCodeTv.setText(mOrder.receiverPostcode);

        mItemDetailTv.setText(mOrder.goodsName);
        // The services text is set only for this product type; for any other type the view keeps
        // its previous text.
        if("EZ".equals(mOrder.productType)){
            mServicesDetailTv.setText("Regular");
        }
        mCategoryDetailTv.setText(mOrder.sGoodType);
        mWeightTv.setText(mOrder.weight);
        getResources().getConfiguration();
        // The formatted rate is followed by a fixed tax note, e.g. the formatted value plus "
        // (Excl. Service Tax)".
        mRatesTv.setText((StringFormatUtils.formatShippingRate(mOrder.shippingRate))+" (Excl. Service Tax)");
        mRemarkTv.setText(mOrder.note);

        // Status drives visibility. PENDING, PUSAT_DISPATCH and unknown statuses hide all three
        // panels, DISPATCH and GOT show the drop point and sprinter panels, and CANCEL_ORDER shows
        // only the cancel reason. The chain compares with constant.equals, so a null status falls
        // to the final else.
        if("PENDING".equals(mOrder.orderStatus)){
            mDeliveryPointLayout.setVisibility(View.GONE);
            mSprinterInfoLayout.setVisibility(View.GONE);
            mCancelReasonLl.setVisibility(View.GONE);
        }else if ("PUSAT_DISPATCH".equals(mOrder.orderStatus)) {
            mDeliveryPointLayout.setVisibility(View.GONE);
            mSprinterInfoLayout.setVisibility(View.GONE);
            mCancelReasonLl.setVisibility(View.GONE);
        } else if("DISPATCH".equals(mOrder.orderStatus)){
            mDeliveryPointLayout.setVisibility(View.VISIBLE);
            mSprinterInfoLayout.setVisibility(View.VISIBLE);
            if(mOrder.droppoint != null){
                mDeliveryPointNameTv.setText(mOrder.droppoint.siteName);
                // The None_of_parameter string is given as the fallback for an empty site phone.
                mDeliveryPointPhoneTv.setText(StringFormatUtils.formatEmptyString(mOrder.droppoint.sitePhone, (String) getResources().getText(R.string.None_of_parameter)));
            }
            // Glide loads the thumbnail only when a URL is present, so an empty URL leaves the
            // current image in place.
            if(mOrder.sprinter != null && !TextUtils.isEmpty(mOrder.sprinter.profileImageThumbnail)){
                Glide.with(this).load(mOrder.sprinter.profileImageThumbnail).into(mSprinterIconIv);
            }
            if(mOrder.sprinter != null){
                mSprinterNameTv.setText(mOrder.sprinter.name);
            }
            mCancelReasonLl.setVisibility(View.GONE);
        } else if("GOT".equals(mOrder.orderStatus)){
            mDeliveryPointLayout.setVisibility(View.VISIBLE);
            mSprinterInfoLayout.setVisibility(View.VISIBLE);
            if(mOrder.droppoint != null){
                mDeliveryPointNameTv.setText(mOrder.droppoint.siteName);
                mDeliveryPointPhoneTv.setText(StringFormatUtils.formatEmptyString(mOrder.droppoint.sitePhone, (String) getResources().getText(R.string.None_of_parameter)));
            }
            if(mOrder.sprinter != null && !TextUtils.isEmpty(mOrder.sprinter.profileImageThumbnail)){
                Glide.with(this).load(mOrder.sprinter.profileImageThumbnail).into(mSprinterIconIv);
            }
            if(mOrder.sprinter != null){
                mSprinterNameTv.setText(mOrder.sprinter.name);
            }
            mCancelReasonLl.setVisibility(View.GONE);
        }else if("CANCEL_ORDER".equals(mOrder.orderStatus)){
            // The status icon is changed only in this branch; other statuses keep the layout's
            // icon.
            mOrderStatusIv.setImageResource(R.mipmap.pointyellow);
            mDeliveryPointLayout.setVisibility(View.GONE);
            mSprinterInfoLayout.setVisibility(View.GONE);
            mCancelReasonLl.setVisibility(View.VISIBLE);
            cancelReasonTv.setText(mOrder.reasonForCancel);
        }else{
            mDeliveryPointLayout.setVisibility(View.GONE);
            mSprinterInfoLayout.setVisibility(View.GONE);
            mCancelReasonLl.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 0 matches the one sent from dial. On a grant, dial shows the confirmation again
     * for the saved number rather than calling straight away.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dial(dialNumber);
        }
    }

    /**
     * Saves the number for the permission callback, then asks the user to confirm. Only a confirm
     * leads to a call, either directly or after a permission request.
     */
    public void dial(final String phoneNumber) {
        dialNumber = phoneNumber;
        dialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        DialogUtils.showCustomOKCancelDialog(dialog, phoneNumber, (String) getResources().getText(R.string.Dial), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Trimming drops surrounding spaces so the tel URI holds only the number.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber.trim()));

                // Below Android M permissions are granted at install time, so the intent starts
                // directly and the initial value is never checked.
                int permissionCheck = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionCheck = ActivityCompat.checkSelfPermission(OrderDetailActivity.this,
                            Manifest.permission.CALL_PHONE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // The call intent is dropped here; after a grant,
                        // onRequestPermissionsResult re-enters dial and the user confirms a second
                        // time.
                        ActivityCompat.requestPermissions(OrderDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                    } else {
                        startActivity(intent);
                    }
                } else {
                    startActivity(intent);
                }
            }
        });
    }
}
