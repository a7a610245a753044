/*
 * Collects recipient details for an order and fills them from three helper screens: a destination
 * finder for the city, the address book for a whole contact, and a place picker for the street
 * address. All three return through onActivityResult, which tells them apart by request code and
 * ignores anything but RESULT_OK. The city is kept as a raw value in its own field while the label
 * shows it formatted by CityNameUtils. Each city pick is moved to the front of a stored history of
 * at most five entries. The form is prefilled from the host activity's "Order" extra, and the
 * getters hand the values to DeliveryOrderModifyActivity.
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
import com.melnetec.KhClient.ui.common.CitySelectActivity;
import com.melnetec.KhClient.ui.common.PlaceSelectActivity;
import com.melnetec.KhClient.ui.shippingrates.TrackingLocationFindActivity;
import com.melnetec.KhClient.util.CityNameUtils;
import com.melnetec.KhClient.util.SharePreferenceUitls;

import java.util.ArrayList;
import java.util.List;

public class DeliveryOrderRecipientsFragment extends BaseFragment {
    private View view;
    private EditText mRecipientsNameEt;
    private EditText mRecipientsPhoneEt;
    private TextView mRecipientsCityTv;
    private EditText mRecipientsAddressEt;
    private EditText mRecipientsPostCodeEt;
    private CheckBox mRecipientsSaveAddressCb;
    private TextView mSaveAddressTv;
    private Button mOpenAdressBookBtn;
    private Activity activity;
    private LinearLayout mPcikupLl;
    private TextView mCountTv;
    /**
     * Raw city value returned by getRecipientsCity; it is set only by prefilling, the city finder
     * or a contact with a city, and is otherwise null.
     */
    private String city;
    /**
     * Passed unchanged to CityNameUtils.getSelectedCity whenever the city label is redrawn.
     */
    private int citySelectedType = 3;
    private ReqCreatOrder mOrder;
    /**
     * Limit handed to the address counter together with its count label.
     */
    private final static int MAX_COUNT = 250;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and wired only on the first call; later calls reuse the same view.
        if (view == null) {
            activity = getActivity();
            view = inflater.inflate(R.layout.fragment_delivery_order_info, null);
            mRecipientsNameEt = view.findViewById(R.id.name_et);
            mRecipientsPhoneEt = view.findViewById(R.id.phone_et);
            mRecipientsCityTv = view.findViewById(R.id.city_tv);
            mRecipientsAddressEt = view.findViewById(R.id.address_et);
            mRecipientsPostCodeEt = view.findViewById(R.id.postcode_et);
            mRecipientsSaveAddressCb = view.findViewById(R.id.save_address_cb);
            mSaveAddressTv = view.findViewById(R.id.save_address_tv);
            mOpenAdressBookBtn = view.findViewById(R.id.open_address_book_btn);
            mPcikupLl = view.findViewById(R.id.pickup_ll);
            mRecipientsCityTv.setHint(R.string.Destination);
            mRecipientsCityTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Request code 20013 is what onActivityResult matches to read the picked city.
                    Intent selectCityIntent = new Intent(activity, TrackingLocationFindActivity.class);
                    selectCityIntent.putExtra("type", CitySelectActivity.ADDRESS_TO);
                    selectCityIntent.putExtra("title", getResources().getText(R.string.Destination).toString());
                    startActivityForResult(selectCityIntent, 20013);
                }
            });

            // Tapping the label toggles the checkbox, so either one can change the save choice.
            mSaveAddressTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecipientsSaveAddressCb.setChecked(!mRecipientsSaveAddressCb.isChecked());
                }
            });

            mOpenAdressBookBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contact chosen here comes back under request code
                    // REQUEST_CODE_ADDRESS_BOOK.
                    Intent intent = new Intent(activity, AddressBookActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ADDRESS_BOOK);
                    activity.overridePendingTransition(R.anim.fade, R.anim.hide);
                }
            });

            mCountTv = view.findViewById(R.id.count);
            mRecipientsAddressEt.addTextChangedListener(new TextCounter(mCountTv, MAX_COUNT));

            mPcikupLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPlacePicker();
                }
            });
            // The label shows the formatted city while the raw order value goes into city, so an
            // untouched form returns the area it was given.
            Object orderObj = activity.getIntent().getSerializableExtra("Order");
            if (orderObj != null) {
                mOrder = (ReqCreatOrder) orderObj;
                mRecipientsNameEt.setText(mOrder.receiver);
                mRecipientsPhoneEt.setText(mOrder.receiverPhone);
                city = mOrder.receiverArea;
                mRecipientsCityTv.setText(CityNameUtils.getSelectedCity(citySelectedType, city));
                mRecipientsAddressEt.setText(mOrder.receiverAddr);
                mRecipientsPostCodeEt.setText(mOrder.receiverPostcode);
                // Only "1" checks the box; any other value leaves it in its layout state.
                if ("1".equals(mOrder.saveReceiver)) {
                    mRecipientsSaveAddressCb.setChecked(true);
                }
            }
        }
        return view;
    }

    public String getRecipientsName() {
        return mRecipientsNameEt.getText().toString().trim();
    }

    /**
     * The area code is fixed and does not depend on anything entered.
     */
    public String getRecipientsAreaCode() {
        return "855";
    }

    public String getRecipientsPhone() {
        return mRecipientsPhoneEt.getText().toString().trim();
    }

    public String getRecipientsCity() {
        return city;
    }

    public String getRecipientsAddress() {
        return mRecipientsAddressEt.getText().toString().trim();
    }

    public String getRecipientsPostCode() {
        return mRecipientsPostCodeEt.getText().toString().trim();
    }

    public boolean isSaveRecipientsAddress() {
        return mRecipientsSaveAddressCb.isChecked();
    }

    /**
     * Sets the checkbox that isSaveRecipientsAddress reads.
     */
    public void setSaveRecipientsAddress(Boolean status) {
        mRecipientsSaveAddressCb.setChecked(status);
    }

    private final int REQUEST_CODE_ADDRESS_BOOK = 168;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are skipped, so a cancelled picker changes nothing.
        if (Activity.RESULT_OK == resultCode) {
            if (20013 == requestCode) {
                // Both the label and the history below are built from the value returned under
                // "CityNameSelected".
                city = data.getStringExtra("CityNameSelected");
                mRecipientsCityTv.setText(CityNameUtils.getSelectedCity(citySelectedType, city));

                // Move the chosen city to the front of the history and keep at most five entries
                List newdatatoList = new ArrayList<>();
                // Example: with history [A, B, C, D, E], picking C gives [C, A, B, D, E]; picking
                // a new F instead gives [F, A, B, C, D, E], and the copy keeps only the first
                // five, dropping E.
                List hisdataList = SharePreferenceUitls.getDataList(activity, "searchLocationToHistory");
                for (int i = 0; i < hisdataList.size(); i++) {
                    if (((String) hisdataList.get(i)).equals(city)) {
                        hisdataList.remove(i);
                    }
                }
                hisdataList.add(0, city);
                int count;
                if (hisdataList.size() <= 5) {
                    count = hisdataList.size();
                } else {
                    count = 5;
                }
                for (int i = 0; i < count; i++) {
                    newdatatoList.add(hisdataList.get(i));
                }
                SharePreferenceUitls.setDataList(activity, "searchLocationToHistory", newdatatoList);
            }else if (requestCode == REQUEST_CODE_ADDRESS_BOOK){
                // Only non-empty contact fields overwrite the form, so an empty phone keeps what
                // was typed; a contact city updates both the label and city.
                RspContact contact = (RspContact) data.getSerializableExtra("Contact");
                if (!TextUtils.isEmpty(contact.Name)){
                    mRecipientsNameEt.setText(contact.Name);
                }
                if (!TextUtils.isEmpty(contact.PhoneNumber)){
                    mRecipientsPhoneEt.setText(contact.PhoneNumber);
                }
                if (!TextUtils.isEmpty(contact.City)){
                    mRecipientsCityTv.setText(CityNameUtils.getSelectedCity(citySelectedType, contact.City));
                    city = contact.City;
                }
                if (!TextUtils.isEmpty(contact.Address)){
                    mRecipientsAddressEt.setText(contact.Address);
                }
                if (!TextUtils.isEmpty(contact.Postcode)){
                    mRecipientsPostCodeEt.setText(contact.Postcode);
                }
            }
            // This is a separate if rather than else-if, but the three request codes differ, so at
            // most one branch runs for a result.
            if (PLACE_PICKER_REQUEST == requestCode) {
                String place = data.getStringExtra("Place");
                // The picked place replaces the whole address text.
                mRecipientsAddressEt.setText(place);
            }

        }
    }

    private final static int PLACE_PICKER_REQUEST = 20301;

    /**
     * The address comes back in onActivityResult under PLACE_PICKER_REQUEST.
     */
    private void callPlacePicker() {
        Intent intent = new Intent(activity, PlaceSelectActivity.class);
        startActivityForResult(intent, PLACE_PICKER_REQUEST);
    }
}
