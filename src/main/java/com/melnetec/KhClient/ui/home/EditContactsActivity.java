/*
 * Shows a contact form that runs in one of three modes chosen by the "ClassType" intent extra:
 * adding a blank contact, editing an existing one, or copying one into a new entry. Edit and copy
 * modes prefill the fields from a serialized contact. In each of the three modes, tapping the city
 * field opens a location picker, and its result comes back through onActivityResult into the city
 * field. The operation button reads the form and passes it to the add or modify helper, which
 * checks input, builds a request object, posts it as JSON and closes the screen once the response
 * validates. Delete runs after a confirmation dialog.
 */
package com.melnetec.KhClient.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.ApplicationTrigger;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.component.TextCounter;
import com.melnetec.KhClient.model.Request.ReqAddExpAddress;
import com.melnetec.KhClient.model.Request.ReqDeleteExpAddress;
import com.melnetec.KhClient.model.Request.ReqModifyExpAddress;
import com.melnetec.KhClient.model.Response.RspContact;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.ui.common.CitySelectActivity;
import com.melnetec.KhClient.ui.shippingrates.TrackingLocationFindActivity;
import com.melnetec.KhClient.util.CityNameUtils;
import com.melnetec.KhClient.util.DialogUtils;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;

import retrofit2.Response;

public class EditContactsActivity extends BaseAppCompatActivity {

    private ImageButton backBtn;
    private Button mContactDeleteBtn;
    private EditText mContactNameEt;
    private TextView mContactAreaCode;
    private EditText mContactPhoneEt;
    private EditText mContactCityEt;
    private EditText mContactAddressEt;
    private EditText mPostalCodeEt;
    private Button mOperationBtn;
    private TextView titleNameTv;
    private TextView mCountTv;
    /**
     * Raw city value sent in requests; the city text field only shows a formatted form of it. It
     * is set from the contact in edit and copy modes and replaced by each picker result, so in add
     * mode it is null until a pick returns.
     */
    private String city;

    /**
     * Shared by both pickers, the location finder and selectCity's city picker, so
     * onActivityResult handles their results the same way.
     */
    private final int REQUEST_CODE_CITY_SELECT = 101;
    /**
     * Passed to the city picker as its "type" extra in selectCity.
     */
    private int citySelectedType = 3;
    /**
     * Format argument for CityNameUtils.getSelectedCity wherever the city field's text is derived
     * from the raw city value.
     */
    private int cityShowType = 3;
    private static final int MAX_COUNT = 250;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);
        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        mContactDeleteBtn = findViewById(R.id.contact_delete_btn);
        mContactNameEt = findViewById(R.id.contact_name_et);
        mContactAreaCode = findViewById(R.id.areaCode);
        mContactPhoneEt = findViewById(R.id.contact_phone_et);
        mContactCityEt = findViewById(R.id.contact_City_et);
        mContactAddressEt = findViewById(R.id.contact_address_et);
        mPostalCodeEt = findViewById(R.id.contact_post_code_et);
        mOperationBtn = findViewById(R.id.operation_btn);
        mCountTv = findViewById(R.id.count);
        // The counter listener is added before the prefill below, so the setText calls in edit and
        // copy modes also reach it. Its limit is MAX_COUNT, 250.
        mContactAddressEt.addTextChangedListener(new TextCounter(mCountTv,MAX_COUNT));

        // Any value other than the three handled below leaves the city field and operation button
        // without listeners, so only the back button works.
        String ClassType = getIntent().getStringExtra("ClassType");
        if ("AddContacts".equals(ClassType)) {
            titleNameTv.setText(getText(R.string.Add_Contact));

            mContactCityEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditContactsActivity.this, TrackingLocationFindActivity.class);
                    intent.putExtra("type", CitySelectActivity.ADDRESS_TO);
                    intent.putExtra("title",getResources().getText(R.string.Add_Contact).toString() );
                    startActivityForResult(intent, REQUEST_CODE_CITY_SELECT);
                }
            });


            mOperationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String Name = mContactNameEt.getText().toString().trim();
                    // Removes only the plus sign from the area code label, so "+86" becomes "86".
                    // No mode fills the area code from the contact.
                    String AreaCode = mContactAreaCode.getText().toString().replace("+", "");
                    String PhoneNumber = mContactPhoneEt.getText().toString().trim();
                    // Only add mode strips a leading zero at this point. addExpAddress runs
                    // trimPhoneNumberPrefix on the number again before sending.
                    if (PhoneNumber.startsWith("0"))
                        PhoneNumber = StringFormatUtils.trimPhoneNumberPrefix(PhoneNumber);
                    String address = mContactAddressEt.getText().toString().trim();
                    String Postcode = mPostalCodeEt.getText().toString().trim();
                    // Uses the stored raw city value rather than the city field's text.
                    addExpAddress(Name, AreaCode, PhoneNumber, city, address, Postcode);
                }
            });

        } else if ("EditContacts".equals(ClassType)) {
            // The loaded contact's Id is captured by the modify and delete listeners below, so
            // both requests use the Id that arrived with the intent.
            final RspContact contact = (RspContact) getIntent().getSerializableExtra("Contact");

            city = contact.City; //初始化地址

            titleNameTv.setText(getText(R.string.Edit_Contact));
            mContactNameEt.setText(contact.Name);

            mContactPhoneEt.setText(contact.PhoneNumber);
            // Displays the formatted city, while the raw value stays in city and is what
            // modifyExpAddress receives.
            mContactCityEt.setText(CityNameUtils.getSelectedCity(cityShowType, contact.City  ));
            mContactAddressEt.setText(contact.Address);
            mPostalCodeEt.setText(contact.Postcode);

            // Of the three modes, only edit mode makes the delete button visible.
            mContactDeleteBtn.setVisibility(View.VISIBLE);
            mContactCityEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditContactsActivity.this, TrackingLocationFindActivity.class);
                    intent.putExtra("type", CitySelectActivity.ADDRESS_TO);
                    intent.putExtra("title",getResources().getText(R.string.Edit_Contact).toString() );
                    startActivityForResult(intent, REQUEST_CODE_CITY_SELECT);
                }
            });
            mOperationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String Name = mContactNameEt.getText().toString().trim();
                    String AreaCode = mContactAreaCode.getText().toString().replace("+", "");
                    String PhoneNumber = mContactPhoneEt.getText().toString().trim();
                    String address = mContactAddressEt.getText().toString().trim();
                    String Postcode = mPostalCodeEt.getText().toString().trim();
                    // Sends the loaded contact's Id together with the current form values and the
                    // raw city, not the city field's text.
                    modifyExpAddress(contact.Id, Name, AreaCode, PhoneNumber, city, address, Postcode);
                }
            });

            mContactDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The confirmation handler dismisses the dialog first and then sends the
                    // delete for the loaded contact's Id.
                    final AlertDialog dialog = new AlertDialog.Builder(EditContactsActivity.this, R.style.DialogStyle).create();
                    DialogUtils.showCustomOKCancelDialog(dialog, getString(R.string.Is_Delete), getString(R.string.Delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            deleteExpAddress(contact.Id);
                        }
                    });
                }
            });
        } else if ("CopyContacts".equals(ClassType)) {
            // Copy mode prefills the form like edit mode but does not show the delete button. It
            // submits through addExpAddress, so the request carries no Id.
            final RspContact contact = (RspContact) getIntent().getSerializableExtra("Contact");

            city = contact.City;//初始化地址

            titleNameTv.setText(getText(R.string.Add_Contact));

            mContactNameEt.setText(contact.Name);
            mContactPhoneEt.setText(contact.PhoneNumber);
            mContactCityEt.setText(CityNameUtils.getSelectedCity(cityShowType, contact.City  ));
            mContactAddressEt.setText(contact.Address);
            mPostalCodeEt.setText(contact.Postcode);

            mContactCityEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditContactsActivity.this, TrackingLocationFindActivity.class);
                    intent.putExtra("type", CitySelectActivity.ADDRESS_TO);
                    intent.putExtra("title",getResources().getText(R.string.Add_Contact).toString() );
                    startActivityForResult(intent, REQUEST_CODE_CITY_SELECT);
                }
            });


            mOperationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String Name = mContactNameEt.getText().toString().trim();
                    String AreaCode = mContactAreaCode.getText().toString().replace("+", "");
                    String PhoneNumber = mContactPhoneEt.getText().toString().trim();
                    String address = mContactAddressEt.getText().toString().trim();
                    String Postcode = mPostalCodeEt.getText().toString().trim();
                    addExpAddress(Name, AreaCode, PhoneNumber, city, address, Postcode);
                }
            });

        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Opens the city picker with citySelectedType; the View argument is unused. Its result shares
     * REQUEST_CODE_CITY_SELECT and is handled like the location finder's result.
     */
    public void selectCity(View view) {
        Intent intent = new Intent(this, CitySelectActivity.class);
        intent.putExtra("type", citySelectedType);
        startActivityForResult(intent, REQUEST_CODE_CITY_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result updates city; any other result code keeps the previous value and
        // display.
        switch (requestCode) {
            case REQUEST_CODE_CITY_SELECT:
                if (resultCode == RESULT_OK) {
                    // Results from both pickers are read through the same "CityNameSelected"
                    // extra.
                    String city = data.getStringExtra("CityNameSelected");

                    this.city = city;
                    mContactCityEt.setText(CityNameUtils.getSelectedCity(cityShowType, city  ));
                }
                break;
        }

    }

    /**
     * Name and phone must be non-empty; otherwise a centered toast is shown and no request is
     * sent. City, address and postcode are sent without checks, so they may be empty or null.
     */
    private void addExpAddress(String Name, String AreaCode, String PhoneNumber, String City, String address, String Postcode) {
        if (TextUtils.isEmpty(Name)) {
            ToastUtils.ToastShortCenter(this, getResources().getString(R.string.Enter_your_name));
            return;
        }

        if (TextUtils.isEmpty(PhoneNumber)) {
            ToastUtils.ToastShortCenter(this, getResources().getString(R.string.Please_enter_your_phone_number));
            return;
        }

        // On a validated response, sets the static address-book refresh flag and closes the
        // screen. Otherwise the form stays open.
        SubscriberOnNextListener<Response<ResponseEntity>> callback = new SubscriberOnNextListener<Response<ResponseEntity>>() {

            @Override
            public void onNext(Response<ResponseEntity> response) {
                if (ResponseEntity.validate(response)) {
                    ApplicationTrigger.IsNeedRefreshAddressBook = true;
                    finish();
                }
            }
        };

        ReqAddExpAddress reqAddExpAddress = new ReqAddExpAddress();

        reqAddExpAddress.Name = Name;
        reqAddExpAddress.areaCode = AreaCode;
        // The phone number always passes through trimPhoneNumberPrefix here, whatever the calling
        // mode did to it before.
        reqAddExpAddress.PhoneNumber = StringFormatUtils.trimPhoneNumberPrefix(PhoneNumber);
        reqAddExpAddress.City = City;
        reqAddExpAddress.Address = address;
        reqAddExpAddress.Postcode = Postcode;

        String jsonData = new RequestDataEntity(reqAddExpAddress).toString();
        // request is inherited from the base activity, and the ProgressSubscriber wrapping the
        // callback is bound to this activity.
        request.addExpAddress(jsonData, new ProgressSubscriber<>(callback, this));
    }

    /**
     * Same validation and completion flow as addExpAddress, with the contact Id added to the
     * request.
     */
    private void modifyExpAddress(String Id, String Name, String AreaCode, String PhoneNumber, String City, String address, String Postcode) {
        if (TextUtils.isEmpty(Name)) {
            ToastUtils.ToastShortCenter(this, getResources().getString(R.string.Enter_your_name));
            return;
        }

        if (TextUtils.isEmpty(PhoneNumber)) {
            ToastUtils.ToastShortCenter(this, getResources().getString(R.string.Please_enter_your_phone_number));
            return;
        }

        SubscriberOnNextListener<Response<ResponseEntity>> callback = new SubscriberOnNextListener<Response<ResponseEntity>>() {

            @Override
            public void onNext(Response<ResponseEntity> response) {
                if (ResponseEntity.validate(response)) {
                    ApplicationTrigger.IsNeedRefreshAddressBook = true;
                    finish();
                }
            }
        };

        ReqModifyExpAddress reqModifyExpAddress = new ReqModifyExpAddress();

        reqModifyExpAddress.Id = Id;
        reqModifyExpAddress.Name = Name;
        reqModifyExpAddress.areaCode = AreaCode;
        reqModifyExpAddress.PhoneNumber = StringFormatUtils.trimPhoneNumberPrefix(PhoneNumber);
        reqModifyExpAddress.City = City;
        reqModifyExpAddress.Postcode = Postcode;
        reqModifyExpAddress.Address = address;

        String jsonData = new RequestDataEntity(reqModifyExpAddress).toString();
        request.modifyExpAddress(jsonData, new ProgressSubscriber<>(callback, this));
    }

    /**
     * Runs no input checks: the loaded contact's Id goes straight into the request, and success
     * follows the same set-flag-then-finish path.
     */
    private void deleteExpAddress(String Id) {
        SubscriberOnNextListener<Response<ResponseEntity>> callback = new SubscriberOnNextListener<Response<ResponseEntity>>() {

            @Override
            public void onNext(Response<ResponseEntity> response) {
                if (ResponseEntity.validate(response)) {
                    ApplicationTrigger.IsNeedRefreshAddressBook = true;
                    finish();
                }
            }
        };

        ReqDeleteExpAddress reqDeleteExpAddress = new ReqDeleteExpAddress();

        reqDeleteExpAddress.Id = Id;

        String jsonData = new RequestDataEntity(reqDeleteExpAddress).toString();
        request.deleteExpAddress(jsonData, new ProgressSubscriber<>(callback, this));
    }
}
