/*
 * Collects the sender half of a delivery order: name, phone, city, street address, postcode and a
 * save-address flag. The layout is inflated and wired only once per fragment instance, then
 * prefilled from an "Order" extra on the host activity's intent when one is present. The city
 * picker, address book and place picker all start through startActivityForResult, and
 * onActivityResult sorts their replies by request code into the widgets and the city field. The
 * host reads the entered values back through the public getters, which trim the text fields.
 */
package com.melnetec.KhClient.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseFragment;
import com.melnetec.KhClient.component.TextCounter;
import com.melnetec.KhClient.model.Request.ReqCreatOrder;
import com.melnetec.KhClient.model.Response.RspContact;
import com.melnetec.KhClient.model.Response.RspProCityAreas;
import com.melnetec.KhClient.ui.common.CitySelectActivity;
import com.melnetec.KhClient.ui.common.PlaceSelectActivity;
import com.melnetec.KhClient.ui.shippingrates.TrackingLocationFindActivity;
import com.melnetec.KhClient.util.CityNameUtils;
import com.melnetec.KhClient.util.SharePreferenceUitls;

import java.util.ArrayList;
import java.util.List;

public class DeliveryOrderSenderFragment extends BaseFragment {

    /**
     * Request code for the address book; it differs from 20012 (city) and 20301 (place) so
     * onActivityResult can tell the three replies apart.
     */
    private final int REQUEST_CODE_ADDRESS_BOOK = 168;

    /**
     * Cached root view; because of the null check in onCreateView, widgets are looked up and
     * listeners attached only on the first call, and later calls return this same view.
     */
    private View view;
    private Activity activity;
    private TextView mCountTv;
    private EditText mSenderNameEt;
    private EditText mSenderPhoneEt;
    private TextView mSenderCityTv;
    private EditText mSenderAddressEt;
    private EditText mSenderPostCodeEt;
    private CheckBox mSenderSaveAddressCb;
    private TextView mSaveAddressTv;

    private Button mOpenAdressBookBtn;

    private LinearLayout mPcikupLl;
    /**
     * Passed unchanged to CityNameUtils.getSelectedCity wherever a city is turned into display
     * text, so prefill, picker and address-book results are formatted the same way.
     */
    private int citySelectedType = 3;
    /**
     * Raw city value as picked or prefilled, kept apart from the formatted text in mSenderCityTv;
     * getSenderCity returns this, so it stays null until one of those paths sets it.
     */
    private String city;

    /**
     * Limit handed to TextCounter, which watches the address field and writes into mCountTv.
     */
    private final static int MAX_COUNT = 250;

    private RspProCityAreas proCityAreas;

    private ReqCreatOrder mOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            activity = getActivity();
            // Inflated with no parent; the fragment framework attaches the returned view itself.
            view = inflater.inflate(R.layout.fragment_delivery_order_info, null);
            mSenderNameEt = view.findViewById(R.id.name_et);
            mSenderPhoneEt = view.findViewById(R.id.phone_et);
            mSenderCityTv = view.findViewById(R.id.city_tv);
            mSenderAddressEt = view.findViewById(R.id.address_et);
            mSenderPostCodeEt = view.findViewById(R.id.postcode_et);
            mSenderSaveAddressCb = view.findViewById(R.id.save_address_cb);
            mSaveAddressTv = view.findViewById(R.id.save_address_tv);
            mOpenAdressBookBtn = view.findViewById(R.id.open_address_book_btn);
            mPcikupLl = view.findViewById(R.id.pickup_ll);

            mSenderCityTv.setHint(R.string.Origin);

            mSenderCityTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, TrackingLocationFindActivity.class);
                    // The picker gets the origin type and title, and its answer comes back under
                    // request code 20012.
                    intent.putExtra("type", CitySelectActivity.ORDER_ADDRESS_FROM);
                    intent.putExtra("title", getResources().getText(R.string.Origin).toString());
                    startActivityForResult(intent, 20012);
                }
            });
            mSaveAddressTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label flips the checkbox, so the text acts as part of the
                    // control.
                    mSenderSaveAddressCb.setChecked(!mSenderSaveAddressCb.isChecked());
                }
            });
            mOpenAdressBookBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AddressBookActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ADDRESS_BOOK);
                    // Called right after starting the address book so the fade animations apply to
                    // that transition.
                    activity.overridePendingTransition(R.anim.fade, R.anim.hide);
                }
            });

            mCountTv = view.findViewById(R.id.count);
            mSenderAddressEt.addTextChangedListener(new TextCounter(mCountTv, MAX_COUNT));

            mPcikupLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callPlacePicker();
                }
            });

            // Prefill path for a host started with an existing order; a saveSender of "1" checks
            // the box, and any other value leaves it in its layout state.
            Object orderObj = activity.getIntent().getSerializableExtra("Order");
            if (orderObj != null) {
                mOrder = (ReqCreatOrder) orderObj;
                mSenderNameEt.setText(mOrder.sender);
                mSenderPhoneEt.setText(mOrder.senderPhone);
                city = mOrder.senderArea;
                // The field keeps the raw area value while the view shows the formatted name.
                mSenderCityTv.setText(CityNameUtils.getSelectedCity(citySelectedType, city));
                mSenderAddressEt.setText(mOrder.senderAddr);
                mSenderPostCodeEt.setText(mOrder.senderPostcode);
                if ("1".equals(mOrder.saveSender)) {
                    mSenderSaveAddressCb.setChecked(true);
                }
            }
        }
        return view;
    }

    /**
     * All text getters trim surrounding whitespace, so "  Dara " is returned as "Dara".
     */
    public String getSenderName() {
        return mSenderNameEt.getText().toString().trim();
    }

    public String getSenderPhone() {
        return mSenderPhoneEt.getText().toString().trim();
    }

    /**
     * Returns the raw value, not the displayed text, and is not trimmed.
     */
    public String getSenderCity() {
        return city;
    }

    public String getSenderAddress() {
        return mSenderAddressEt.getText().toString().trim();
    }

    public String getSenderPostcode() {
        return mSenderPostCodeEt.getText().toString().trim();
    }

    public boolean isSaveSenderAddress() {
        return mSenderSaveAddressCb.isChecked();
    }

    public void setSaveSenderAddress(Boolean isChecked) {
        mSenderSaveAddressCb.setChecked(isChecked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies that are not RESULT_OK are ignored, so a cancelled picker leaves every field as
        // it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20012) {
                city = data.getStringExtra("CityNameSelected");
                mSenderCityTv.setText(CityNameUtils.getSelectedCity(citySelectedType, city));
                // 存一下历史记录
                List<String> newHistory = new ArrayList<>();
                // Moves the picked city to the front of the stored list and keeps at most five;
                // for example, stored [A,B,C,D,E] with F picked becomes [F,A,B,C,D,E], of which
                // [F,A,B,C,D] is saved.
                List<String> memData = SharePreferenceUitls.getDataList(activity, "searchLocationToHistory");
                for (int i = 0; i < memData.size(); i++) {
                    if (memData.get(i).equals(city)) {
                        memData.remove(i);
                    }
                }
                memData.add(0, city);
                // showCount ends up as the smaller of five and the list size.
                int showCount = 5;
                if (memData.size() <= 5) {
                    showCount = memData.size();
                }
                for (int i = 0; i < showCount; i++) {
                    newHistory.add(memData.get(i));
                }
                SharePreferenceUitls.setDataList(activity, "searchLocationToHistory", newHistory);
            } else if (requestCode == REQUEST_CODE_ADDRESS_BOOK) {
                // Each contact field overwrites only when non-empty, so blank entries keep what
                // the user already typed; a city updates both the display and the raw field.
                RspContact contact = (RspContact) data.getSerializableExtra("Contact");
                if (!TextUtils.isEmpty(contact.Name)) {
                    mSenderNameEt.setText(contact.Name);
                }
                if (!TextUtils.isEmpty(contact.PhoneNumber)) {
                    mSenderPhoneEt.setText(contact.PhoneNumber);
                }
                if (!TextUtils.isEmpty(contact.City)) {
                    mSenderCityTv.setText(CityNameUtils.getSelectedCity(citySelectedType, contact.City));
                    city = contact.City;
                }
                if (!TextUtils.isEmpty(contact.Address)) {
                    mSenderAddressEt.setText(contact.Address);
                }
                if (!TextUtils.isEmpty(contact.Postcode)) {
                    mSenderPostCodeEt.setText(contact.Postcode);
                }
            } else if (requestCode == 20301) {
                // The place picker's answer replaces the whole address text.
                String fullAddress = data.getStringExtra("Place");
                mSenderAddressEt.setText(fullAddress);
            }
        }
    }

    private void callPlacePicker() {
        Intent intent = new Intent(activity, PlaceSelectActivity.class);
        startActivityForResult(intent, 20301);
    }

    /**
     * Returns the same fixed code whatever the user entered.
     */
    public String getSenderAreaCode() {
        return "855";
    }
}
