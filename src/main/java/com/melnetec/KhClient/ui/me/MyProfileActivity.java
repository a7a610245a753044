/*
 * Shows the user's profile, which arrives as a serialized "userProfile" extra, and opens an edit
 * screen for each field. Name, phone, address and username edits are started for a result with
 * request codes 20001, 20002, 20010 and 20011, and onActivityResult copies the returned extras
 * into the matching text views. A name or phone change sets a flag, so leaving through the back
 * arrow, or the hardware back key that routes to it, reports RESULT_OK to the caller. Email,
 * password and address-book screens are started without a result, and logout asks for confirmation
 * before the app restarts with its data cleared.
 */
package com.melnetec.KhClient.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.model.Response.RspUserProfile;
import com.melnetec.KhClient.ui.home.AddressBookActivity;
import com.melnetec.KhClient.util.DialogUtils;
import com.melnetec.KhClient.util.PackageUtils;
import com.melnetec.KhClient.util.StringFormatUtils;

public class MyProfileActivity extends BaseAppCompatActivity {
    private ImageView backIvBtn;
    private TextView titleTv;
    private Button Namebtn;
    private Button Phonenumbtn;
    private Button Email_btn;
    private Button Password_btn;
    private Button Adress_btn;
    private Button Logout_btn;
    private Button jtAddressBtn;
    private Button UsernameBtn;
    private ImageView UsernameBtnNext;
    private TextView nameTv;
    private TextView phoneTv;
    private TextView addressTv;
    private TextView emailTv;
    private TextView userNameTv;
    private TextView versionTv;


    /**
     * Set only when a name or phone edit returns RESULT_OK; the back handler reads it to decide
     * whether the caller receives RESULT_OK.
     */
    private Boolean hasChangeNameOrPhoneNumber = false;
    /**
     * Stays null unless the launching intent carried a "userProfile" extra; the username click and
     * result handlers both use it.
     */
    private RspUserProfile userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);
        backIvBtn = findViewById(R.id.back_btn);
        titleTv = findViewById(R.id.title_name_tv);
        Namebtn = findViewById(R.id.name_detail_btn);
        Phonenumbtn = findViewById(R.id.Phone_detail_btn);
        Adress_btn = findViewById(R.id.Adress_detail_btn);
        Email_btn = findViewById(R.id.Email_detail_btn);
        Password_btn = findViewById(R.id.Password_detail_btn);
        Logout_btn = findViewById(R.id.Logout_btn);
        jtAddressBtn = findViewById(R.id.jt_address_btn);
        UsernameBtn = findViewById(R.id.Username_btn);
        UsernameBtnNext = findViewById(R.id.Username_btn_next);
        nameTv = findViewById(R.id.name_tv);
        phoneTv = findViewById(R.id.Phone_tv);
        addressTv = findViewById(R.id.address_tv);
        emailTv = findViewById(R.id.Email_tv);
        userNameTv = findViewById(R.id.Username_tv);
        versionTv = findViewById(R.id.version_Tv);

        backIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the flag no result is set, so the caller gets the default
                // RESULT_CANCELED.
                if (hasChangeNameOrPhoneNumber){
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                }
                finish();
            }
        });

        titleTv.setText(getResources().getText(R.string.Myprofile));

        Namebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfileActivity.this,ChangeNameActivity.class);
                // Request code 20001 matches the onActivityResult case that reads the "name"
                // extra.
                startActivityForResult(intent,20001);
            }
        });

        Phonenumbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //change phone number
                Intent intent = new Intent(MyProfileActivity.this,ChangeNumberActivity.class);
                // Request code 20002 matches the case that reads "areaCode" and "phoneNumber".
                startActivityForResult(intent,20002);
            }
        });

        Adress_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //change address
                Intent intent = new Intent(MyProfileActivity.this,ChangeAddressActivity.class);
                // Request code 20010 matches the case that reads "address"; that case does not set
                // the change flag.
                startActivityForResult(intent,20010);
            }
        });

        Email_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(MyProfileActivity.this,ChangeEmailActivity.class);
                    // Started without a result, so an email change made there does not update
                    // emailTv on return.
                    startActivity(intent);
            }
        });

        jtAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfileActivity.this,AddressBookActivity.class);
                intent.putExtra("forSelect",false);
                // No result is expected from the address book, unlike the field edits above.
                startActivity(intent);
            }
        });

        UsernameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A username can be set only once: the edit screen opens only while the profile's
                // username is empty.
                if (TextUtils.isEmpty(userProfile.username)){
                    Intent intent = new Intent(MyProfileActivity.this,ChangeUserNameActivity.class);
                    startActivityForResult(intent,20011);
                }
            }
        });

        Password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfileActivity.this,ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        Logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(MyProfileActivity.this,R.style.DialogStyle).create();
                // OK is given a listener that dismisses the dialog and then restarts the app.
                DialogUtils.showCustomOKCancelDialog(alertDialog, (String) getResources().getText(R.string.Are_you_sure_logout_system), (String) getResources().getText(R.string.OK), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // The dialog is dismissed first, so it is not left attached to this window
                        // when the app restarts.
                        JtApplication.getInstance().restartAppAndClearData();
                    }
                });
            }
        });

        // If the extra is missing, each text view keeps its layout text and userProfile stays
        // null.
        Object profileExtra = this.getIntent().getSerializableExtra("userProfile");

        if (profileExtra != null){
            userProfile = (RspUserProfile) profileExtra;
            // Empty optional fields fall back to the None_of_parameter string. The phone line
            // joins area code and number with a dash, so "44" and "123456" show as "44-123456".
            nameTv.setText(StringFormatUtils.formatEmptyString(userProfile.name, (String) getResources().getText(R.string.None_of_parameter)));
            phoneTv.setText(userProfile.areaCode + "-" + userProfile.phoneNumber);
            addressTv.setText(StringFormatUtils.formatEmptyString(userProfile.address, (String) getResources().getText(R.string.None_of_parameter)));
            emailTv.setText(StringFormatUtils.formatEmptyString(userProfile.email, (String) getResources().getText(R.string.None_of_parameter)));
            userNameTv.setText(StringFormatUtils.formatEmptyString(userProfile.username, (String) getResources().getText(R.string.None_of_parameter)));
            // Only this branch shows the arrow and enables the row, so the row accepts taps only
            // while no username is set.
            if (TextUtils.isEmpty(userProfile.username)){
                UsernameBtnNext.setVisibility(View.VISIBLE);
                UsernameBtn.setEnabled(true);
            }
        }

        //获取版本号
        versionTv.setText("v" + PackageUtils.getVersion(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case acts only on RESULT_OK, so a canceled edit leaves the shown text unchanged.
        switch (requestCode){
            case 20010:
                if (resultCode == RESULT_OK){
                    String address = (String) data.getExtras().get("address");
                    addressTv.setText(address);
                }
                break;
            case 20002:
                if (resultCode == RESULT_OK){
                    String areaCode = (String) data.getExtras().get("areaCode");
                    String phoneNumber = (String) data.getExtras().get("phoneNumber");
                    // Same area-code-dash-number format as the initial display.
                    phoneTv.setText(areaCode+"-"+phoneNumber);
                    hasChangeNameOrPhoneNumber = true;
                }
                break;
            case 20001:
                if (resultCode == RESULT_OK){
                    String name = (String) data.getExtras().get("name");
                    nameTv.setText(name);
                    hasChangeNameOrPhoneNumber = true;
                }
                break;
            case 20011:
                if (resultCode == RESULT_OK){
                    String username =(String) data.getExtras().get("username");
                    userNameTv.setText(username);
                    // Once a username is set the arrow is hidden and the row disabled, and the
                    // profile read by the set-once rule in the click handler holds the name.
                    userProfile.username = username;
                    UsernameBtnNext.setVisibility(View.INVISIBLE);
                    UsernameBtn.setEnabled(false);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key reuses the arrow's handler, so the same result is set before
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            backIvBtn.callOnClick();
        }
        return false;
    }
}
