/*
 * Shows the address book: the user's own contact in a fixed header and other saved addresses in a
 * list, both filled from one server query. queryExpAddress runs in onCreate, on the loading view's
 * refresh, and in onResume when the static ApplicationTrigger flag is set. Its callback sorts the
 * returned contacts by Type into the header views and mOtherContactsList, which the adapter
 * renders. When forSelect is true, tapping an entry returns it as the "Contact" extra and finishes
 * the screen. The add, edit and copy actions open EditContactsActivity with a ClassType extra, and
 * delete removes the row after the server confirms.
 */
package com.melnetec.KhClient.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.OtherContactsAdapter;
import com.melnetec.KhClient.application.ApplicationTrigger;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.component.WrapContentLinearLayoutManager;
import com.melnetec.KhClient.model.Request.ReqDeleteExpAddress;
import com.melnetec.KhClient.model.Request.ReqQueryExpAddress;
import com.melnetec.KhClient.model.Response.RspContact;
import com.melnetec.KhClient.model.Response.RspExpAddress;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.network.SubscriberOnRefreshListener;
import com.melnetec.KhClient.util.CityNameUtils;
import com.melnetec.KhClient.util.DialogUtils;
import com.melnetec.KhClient.widget.LoadingView;
import com.melnetec.KhClient.widget.MenuDialog;

import java.util.ArrayList;

import retrofit2.Response;

public class AddressBookActivity extends BaseAppCompatActivity {
    private TextView titleNameTv;
    private ImageButton backBtn;

    private RelativeLayout mMyContactLayout;
    private TextView mMyContactNameTv;
    private TextView mMyContactPhoneTv;
    private TextView mMyContactAddressTv1;
    private TextView mMyContactAddressTv2;
    private ImageButton mEditMyContactBtn;
    private TextView supplementaryInformationTip;
    private ImageButton addAddressBtn;

    private RecyclerView mOtherContactRv;
    private OtherContactsAdapter mOtherContactsAdapter;
    /**
     * Holds the last Type "1" contact from a query; the header click listener reads this field
     * when clicked, not when the listener was set.
     */
    private RspContact mMyContact;
    private LoadingView loadingView;
    /**
     * The adapter was built on this same instance, so the code changes it in place (clear, add,
     * remove) and then calls notifyDataSetChanged; assigning a new list would leave the adapter
     * showing the old one.
     */
    private ArrayList<RspContact> mOtherContactsList = new ArrayList<>();
    /**
     * Reused by every menu; it is cleared each time the menu opens so items from earlier menus
     * don't pile up.
     */
    private ArrayList<String> menuTextList = new ArrayList<>();
    private MenuDialog mMenuDialog;
    /**
     * Assigned in onCreate before any listener can fire, and unboxed in every click check.
     */
    private Boolean forSelect;//是否用于选择地址
    /**
     * Passed with each contact's City to CityNameUtils.getSelectedCity to build the header's city
     * text.
     */
    private int citySelectedType = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adress_book);

        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        addAddressBtn = findViewById(R.id.add_address_btn);

        mMyContactLayout = findViewById(R.id.my_contact_layout);
        mMyContactNameTv = findViewById(R.id.my_contact_name_tv);
        mMyContactPhoneTv = findViewById(R.id.my_contact_phone_tv);
        mMyContactAddressTv1 = findViewById(R.id.my_contact_address_tv1);
        mMyContactAddressTv2 = findViewById(R.id.my_contact_address_tv2);
        mEditMyContactBtn = findViewById(R.id.edit_my_contact_btn);
        mOtherContactRv = findViewById(R.id.other_contact_rv);//常用地址
        loadingView = findViewById(R.id.loading_view);
        supplementaryInformationTip = findViewById(R.id.supplementary_information);

        titleNameTv.setText(getText(R.string.Address_Book));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A caller that sets no extra gets true, so tapping a contact returns it.
        forSelect = getIntent().getBooleanExtra("forSelect", true);//forSelect为true的时候点击联系人才可以响应
        // The adapter must exist before queryExpAddress, because the query callback calls
        // notifyDataSetChanged on it.
        initRecycleView();
        queryExpAddress();
        addAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressBookActivity.this, EditContactsActivity.class);
                intent.putExtra("ClassType", "AddContacts");
                startActivity(intent);
            }
        });
        // Reruns the same query that onCreate started.
        loadingView.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                queryExpAddress();
            }
        });
    }

    private void initRecycleView() {
        mOtherContactsAdapter = new OtherContactsAdapter(this, mOtherContactsList);
        mOtherContactRv.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mOtherContactRv.setAdapter(mOtherContactsAdapter);
        mOtherContactsAdapter.setOnItemClickListener(new OtherContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // When forSelect is false a tap does nothing, but the edit button and long press
                // still work.
                if (forSelect) {
                    Intent intent = new Intent();
                    // Uses the same "Contact" key as the header click, so the caller reads both
                    // kinds of contact the same way.
                    intent.putExtra("Contact", mOtherContactsList.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        mOtherContactsAdapter.setOnItemLongClickListener(new OtherContactsAdapter.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position) {
                // A list position is always passed here, so position != -1 and the menu offers
                // Delete for these rows; the same position is later used to remove the row.
                showCopyAndDeleteMenuDialog(mOtherContactsList.get(position), position);
            }
        });
        mOtherContactsAdapter.setOnEditBtnClickListener(new OtherContactsAdapter.OnEditBtnClickListener() {
            @Override
            public void onEditBtnClick(View v, final int position) {
                Intent intent = new Intent(AddressBookActivity.this, EditContactsActivity.class);
                intent.putExtra("ClassType", "EditContacts");
                intent.putExtra("Contact", mOtherContactsList.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A static flag set outside this class; each time it is set, the next resume reloads once
        // and clears it. If it is already set when the screen opens, onCreate and onResume both
        // start a query.
        if (ApplicationTrigger.IsNeedRefreshAddressBook) {
            queryExpAddress();
            ApplicationTrigger.IsNeedRefreshAddressBook = false;
        }
    }

    /**
     * Public so that both the refresh listener and onResume can start a reload.
     */
    public void queryExpAddress() {
        SubscriberOnNextListener<Response<ResponseEntity>> getDataOnNext = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                RspExpAddress rspExpAddress = ResponseEntity.fromJson(response, RspExpAddress.class);
                // The list is cleared before either branch, so an empty answer also empties it;
                // the header views are not reset, so they keep their old text if no Type "1"
                // contact comes back.
                mOtherContactsList.clear();
                // hasData follows the raw count, so an answer that holds only the Type "1" contact
                // still sets it true while the list stays empty.
                if (rspExpAddress.MyContacts.size() == 0) {//接口返回的数据为空
                    loadingView.hasData = false;
                    mOtherContactsAdapter.notifyDataSetChanged();
                } else {
                    loadingView.hasData = true;
                    for (RspContact contact : rspExpAddress.MyContacts) {
                        // Type "1" fills the header, "2" goes into the list, and any other Type is
                        // skipped; if several contacts have Type "1", the last one wins.
                        if ("1".equals(contact.Type)) {
                            mMyContact = contact;
                            mMyContactNameTv.setText(mMyContact.Name);
                            // Plain string concatenation, e.g. areaCode "44" and PhoneNumber
                            // "12345" give "44-12345"; a null field prints as "null".
                            mMyContactPhoneTv.setText(mMyContact.areaCode + "-" + mMyContact.PhoneNumber);
                            //添加城市名称
                            mMyContactAddressTv1.setText(CityNameUtils.getSelectedCity(citySelectedType, mMyContact.City));
                            mMyContactAddressTv2.setText(mMyContact.Address);
                            // The tip is hidden once any of the four fields is non-empty, and
                            // nothing here makes it visible again.
                            if (!TextUtils.isEmpty(mMyContact.Name) || !TextUtils.isEmpty(mMyContact.PhoneNumber) || !TextUtils.isEmpty(mMyContact.City) || !TextUtils.isEmpty(mMyContact.Address)) {
                                supplementaryInformationTip.setVisibility(View.GONE);
                            }
                            // Set again on every query that has a Type "1" contact; until then the
                            // header has no click listener from this code.
                            mMyContactLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (forSelect) {
                                        Intent intent = new Intent();
                                        intent.putExtra("Contact", mMyContact);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });
                        } else if ("2".equals(contact.Type)) {
                            mOtherContactsList.add(contact);
                        }
                    }
                    // Runs once after the loop, so the RecyclerView redraws once per response
                    // rather than once per added contact.
                    mOtherContactsAdapter.notifyDataSetChanged();
                }
            }
        };
        ReqQueryExpAddress req = new ReqQueryExpAddress();
        String json = new RequestDataEntity(req).toString();
        // request comes from BaseAppCompatActivity; passing loadingView here ties this query to
        // the page's loading view.
        request.queryExpAddress(json, new ProgressSubscriber(getDataOnNext, this, loadingView));
    }

    private void showCopyAndDeleteMenuDialog(final RspContact contact, final int position) {
        menuTextList.clear();
        menuTextList.add(getResources().getString(R.string.Copy));
        // Position -1 builds a menu with Copy only, so menuPosition 1 can then never occur.
        if (position != -1) {
            menuTextList.add(getResources().getString(R.string.Delete));
        }
        mMenuDialog = new MenuDialog(this, R.style.DialogStyle, menuTextList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int menuPosition, long id) {
                // menuPosition follows the order of menuTextList: 0 is Copy and 1 is Delete.
                switch (menuPosition) {
                    case 0:
                        // Copy opens the editor with the chosen contact under the CopyContacts
                        // mode; the list is only reloaded if the refresh flag is set when the
                        // screen resumes.
                        Intent intent = new Intent(AddressBookActivity.this, EditContactsActivity.class);
                        intent.putExtra("ClassType", "CopyContacts");
                        intent.putExtra("Contact", contact);
                        startActivity(intent);
                        mMenuDialog.dismiss();
                        break;
                    case 1:
                        mMenuDialog.dismiss();
                        // Delete first asks for confirmation, and the request is only sent from
                        // the OK handler.
                        final AlertDialog dialog = new AlertDialog.Builder(AddressBookActivity.this, R.style.DialogStyle).create();
                        DialogUtils.showCustomOKCancelDialog(dialog, getString(R.string.Is_Delete), getString(R.string.Delete), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The server needs only the contact's Id, while the position is
                                // kept for removing the row locally.
                                deleteExpAddress(contact.Id, position);
                            }
                        });
                        break;
                }
            }
        });
        mMenuDialog.show();
    }

    private void deleteExpAddress(String id, final int position) {
        SubscriberOnNextListener<Response<ResponseEntity>> getDataOnNext = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                // The position was captured when the long press opened the menu, so the list must
                // still be in the same order when the server confirms. Only then is the row
                // removed locally, without a reload; a refusal throws and is shown as a toast.
                if (ResponseEntity.validate(response)) {
                    mOtherContactsList.remove(position);
                    mOtherContactsAdapter.notifyDataSetChanged();
                }
            }
        };
        ReqDeleteExpAddress req = new ReqDeleteExpAddress();
        req.Id = id;
        String json = new RequestDataEntity(req).toString();
        // Uses the two-argument ProgressSubscriber without the loading view, unlike the query.
        request.deleteExpAddress(json, new ProgressSubscriber(getDataOnNext, this));
    }
}
