/*
 * Lets the user edit the city, street address and postal code held in the shared user profile.
 * onCreate fills the fields from the profile and wires the handlers. Two tap targets each open a
 * picker activity for a result under the same request code, and onActivityResult stores the picked
 * city and refreshes its label. On submit the values are checked in order and sent as a serialized
 * request. Only after the response passes validation are they copied into the profile and returned
 * to the caller with RESULT_OK.
 */
package com.melnetec.KhClient.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.component.TextCounter;
import com.melnetec.KhClient.model.Request.ReqChangeAddress;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.ui.common.CitySelectActivity;
import com.melnetec.KhClient.ui.shippingrates.TrackingLocationFindActivity;
import com.melnetec.KhClient.util.CityNameUtils;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;

import retrofit2.Response;

public class ChangeAddressActivity extends BaseAppCompatActivity {

    private ImageView backIvBtn;
    private TextView titleTv;
    private RelativeLayout citySelectll;
    private TextView cityEt;
    private EditText mAddressEt;
    private EditText postalcodeEt;
    private Button submitBtn;

    /**
     * Both picker launches use this code, so onActivityResult cannot tell which screen answered
     * and treats both results the same way.
     */
    private final int REQUEST_CODE_CITY_SELECT = 101;
    /**
     * Passed to the city list as its "type" extra and never changed in this class.
     */
    private int citySelectedType = 3;
    /**
     * Display mode handed to CityNameUtils.getSelectedCity whenever the city label is filled, both
     * from the profile and after a pick.
     */
    private int cityShowType = 3;
    /**
     * Holds the city chosen in a picker and stays null until a pick returns; while it is empty,
     * the submit handler falls back to the profile city.
     */
    private String city;
    private TextView mCountTv;
    /**
     * Limit given to the TextCounter that reports the address length in mCountTv as the user
     * types.
     */
    private static final int MAX_COUNT = 250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_adress);

        /*+第一步+*/
        backIvBtn = findViewById(R.id.back_btn);
        titleTv = findViewById(R.id.title_name_tv);
        citySelectll = findViewById(R.id.change_adress_ll);
        cityEt = findViewById(R.id.city_et);
        mAddressEt = findViewById(R.id.address_et);
        postalcodeEt = findViewById(R.id.postcode_et);
        submitBtn = findViewById(R.id.submit_btn);


        /*+第二步+*/
        /*返回操作*/
        backIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*设置标题*/
        titleTv.setText(getResources().getText(R.string.Change_Address));
        mCountTv = findViewById(R.id.count);
        mAddressEt.addTextChangedListener(new TextCounter(mCountTv, MAX_COUNT));
        /*设置默认信息*/
        cityEt.setText(CityNameUtils.getSelectedCity(cityShowType, JtApplication.getInstance().getUserProfile().city));
        // Address and postcode start from the profile. The city label above is also filled from
        // it, but the city field stays unset, so an unchanged city reaches the request only
        // through the fallback in the submit handler.
        mAddressEt.setText(JtApplication.getInstance().getUserProfile().address);
        postalcodeEt.setText(JtApplication.getInstance().getUserProfile().postcode);

        // 地址选择
        cityEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动地址选择
                Intent intent = new Intent(ChangeAddressActivity.this, TrackingLocationFindActivity.class);
                // This tap opens the location finder rather than the city list; both pickers
                // report back through onActivityResult with the "CityNameSelected" extra.
                intent.putExtra("type", CitySelectActivity.ADDRESS_TO);
                intent.putExtra("title", getResources().getText(R.string.Change_Address).toString());
                startActivityForResult(intent, REQUEST_CODE_CITY_SELECT);
            }
        });

        /*跳转到选择城市*/
        citySelectll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangeAddressActivity.this, CitySelectActivity.class);
                intent.putExtra("type", citySelectedType);
                startActivityForResult(intent, REQUEST_CODE_CITY_SELECT);
            }
        });
        /*提交*/
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once the fallback assigns the profile city here, the field keeps that value for
                // later taps too.
                if (TextUtils.isEmpty(city)) {
                    city = JtApplication.getInstance().getUserProfile().city;
                }

                // The success callback captures these final copies, so the profile receives
                // exactly what was sent even if the fields are edited while the request runs.
                final String cityValue = city;
                final String address = mAddressEt.getText().toString();
                final String postalcode = postalcodeEt.getText().toString();


                // Checks run in order: city and address must be present, then the address must
                // pass validateInput. The postal code is checked against district "855" only when
                // one was typed, so an empty postcode is sent and stored as empty.
                if (TextUtils.isEmpty(cityValue) || TextUtils.isEmpty(address)) {
                    ToastUtils.ToastShortCenter(ChangeAddressActivity.this, getResources().getText(R.string.Please_input_full_information).toString());
                } else if (!StringFormatUtils.validateInput(address)) {
                    ToastUtils.ToastShortCenter(ChangeAddressActivity.this, getResources().getText(R.string.Address_incorrect).toString());
                } else if (!TextUtils.isEmpty(postalcode) && !StringFormatUtils.validatePostalCodeForDistrict(postalcode, "855")) {          //邮编不为空时进行邮编验证
                    ToastUtils.ToastShortCenter(ChangeAddressActivity.this, getResources().getText(R.string.Postal_code_length_incorrect).toString());
                } else {
                    SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                        @Override
                        public void onNext(Response<ResponseEntity> responseDataResponse) {
                            // validate runs before any side effect; the toast, profile update and
                            // result follow only once it returns.
                            ResponseEntity.validate(responseDataResponse);
                            ToastUtils.ToastShortCenter(ChangeAddressActivity.this, getResources().getText(R.string.Address_changed_successful).toString());
                            JtApplication.getInstance().getUserProfile().city = cityValue;
                            JtApplication.getInstance().getUserProfile().address = address;
                            JtApplication.getInstance().getUserProfile().postcode = postalcode;
                            Intent intent = new Intent();
                            // The caller gets the new address back under "address" together with
                            // RESULT_OK.
                            intent.putExtra("address", address);
                            ChangeAddressActivity.this.setResult(RESULT_OK, intent);
                            ChangeAddressActivity.this.finish();
                        }
                    };
                    ReqChangeAddress changeAddressParams = new ReqChangeAddress(cityValue, address, postalcode);
                    String jsonReqDataEntity = (new RequestDataEntity(changeAddressParams)).toString();
                    // ProgressSubscriber delivers the reply to onNextListener, and nothing in the
                    // profile changes unless onNext runs.
                    request.changeAddress(jsonReqDataEntity, new ProgressSubscriber(onNextListener, ChangeAddressActivity.this));
                }
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code and leaves both city and the label
        // untouched.
        if (requestCode == REQUEST_CODE_CITY_SELECT && resultCode == RESULT_OK) {
            //用户选择了城市
            city = data.getStringExtra("CityNameSelected");
            cityEt.setText(CityNameUtils.getSelectedCity(cityShowType, city));
        }
    }
}
