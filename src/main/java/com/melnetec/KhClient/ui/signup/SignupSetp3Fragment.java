/*
 * Collects optional profile details for the last sign-up page: name, email, address, postcode, and
 * a city picked on a separate screen. Tapping the city field opens the picker. Its result is
 * stored raw for registration and shown formatted in the field. The address box shows a character
 * counter built with MAX_COUNT.
 */
package com.melnetec.KhClient.ui.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseFragment;
import com.melnetec.KhClient.component.TextCounter;
import com.melnetec.KhClient.ui.common.CitySelectActivity;
import com.melnetec.KhClient.ui.shippingrates.TrackingLocationFindActivity;
import com.melnetec.KhClient.util.CityNameUtils;

public class SignupSetp3Fragment extends BaseFragment {

    /**
     * Passed to the TextCounter attached to the address field.
     */
    private static final int MAX_COUNT = 250;//最大输入字数
    private EditText nameEt;
    private EditText cityEt;
    private EditText emailEt;
    private EditText addressEt;
    private TextView mCountTv;
    private EditText postcodeEt;
    /**
     * The raw picked name that getCity returns; it is null until a city has been chosen.
     */
    private String city;

    private Activity activity;
    private View view;

    /**
     * Passed to CityNameUtils to format the city shown in the field.
     */
    private int citySelectedType = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            activity = getActivity();
            view = inflater.inflate(R.layout.fragment_signup_step3, null);
            nameEt = view.findViewById(R.id.Username_et);
            cityEt = view.findViewById(R.id.city_et);
            emailEt = view.findViewById(R.id.email_et);
            addressEt = view.findViewById(R.id.address_et);

            mCountTv = view.findViewById(R.id.count);
            postcodeEt = view.findViewById(R.id.postcode_et);

            cityEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 20013 links this launch to the matching case in
                    // onActivityResult.
                    Intent intent = new Intent(activity, TrackingLocationFindActivity.class);
                    intent.putExtra("type", CitySelectActivity.ADDRESS_TO);
                    startActivityForResult(intent, 20013);
                }
            });


            mCountTv = view.findViewById(R.id.count);
            addressEt.addTextChangedListener(new TextCounter(mCountTv,MAX_COUNT));

        }
        return view;
    }

    public String getName() {
        return nameEt.getText().toString().trim();
    }
    /**
     * Unlike the other getters, this does not read a text field, so it returns the picker value
     * rather than the displayed text.
     */
    public String getCity() {
        return city;
    }
    public String getEmail() {
        return emailEt.getText().toString().trim();
    }
    public String getAddress() {
        return addressEt.getText().toString().trim();
    }
    public String getPostcode() {
        return postcodeEt.getText().toString().trim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 20013:
                // A cancelled picker leaves the previous city unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the city name under the key "CityNameSelected".
                    Bundle bundle = data.getExtras();
                    city = bundle.getString("CityNameSelected");

                    cityEt.setText(CityNameUtils.getSelectedCity(citySelectedType, city));
                }
                break;
        }
    }
}
