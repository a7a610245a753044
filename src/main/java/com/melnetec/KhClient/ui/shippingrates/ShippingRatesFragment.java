/*
 * Estimates shipping rates from an origin city, a destination city, a weight and parcel
 * dimensions, then lists the rates that come back. The city picker returns each city through
 * onActivityResult, which also keeps a history of at most five entries per direction in shared
 * preferences. Text watchers on the three dimension fields keep a live volume weight in the
 * volumeWeight field, while the weight field's watcher only constrains input. The check button
 * compares the typed weight with the volume weight and sends the larger to findRates, whose
 * listener fills the RecyclerView and scrolls to the bottom.
 */
package com.melnetec.KhClient.ui.shippingrates;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.ShippingRatesAdapter;
import com.melnetec.KhClient.base.BaseFragment;
import com.melnetec.KhClient.component.WrapContentLinearLayoutManager;
import com.melnetec.KhClient.model.Request.ReqFindRates;
import com.melnetec.KhClient.model.Response.RspFindRates;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.ui.common.CitySelectActivity;
import com.melnetec.KhClient.util.CityNameUtils;
import com.melnetec.KhClient.util.DialogUtils;
import com.melnetec.KhClient.util.SharePreferenceUitls;
import com.melnetec.KhClient.util.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 运费估算
 */
public class ShippingRatesFragment extends BaseFragment {
    private View view;
    private TextView titleTv;
    private TextView mAddressFromTv;//地址From
    private TextView mAddressToTv;//地址To
    private EditText mWeightEt;//重量框
    private EditText mLenghtEt;//长
    private EditText mWidthEt;//宽
    private EditText mHeightEt;//高
    private LinearLayout mRatesInfoLayout;
    private RecyclerView mRatesInfoRv;//运费信息列表
    private Button mClearBtn;
    private Button mCheckBtn;
    private TextView volumeWeightTv;//体积重量
    private Spinner ratesCategorySp;//货物种类
    private Spinner serviceTypeSp;//快件类型
    private String category;//快件种类参数
    private String service;//服务种类
    private ImageButton redQuestionBtn;
    private ScrollView mScrollView;
    /**
     * One watcher per dimension field, kept in fields so the over-limit dialog can detach these
     * exact instances and reattach them later.
     */
    private DimTextWatcher textWatcher1;
    private DimTextWatcher textWatcher2;
    private DimTextWatcher textWatcher3;
    private DimTextWatcher textWatcher4;
    private String citySend;//选中的发件地址名
    private String cityRecipients;//选中的收件地址名
    //城市地址层级：1为第一层城市，3为第三层级
    private int citySelectedTypeSend = 1;
    private int citySelectedTypeRecipients = 3;
    /**
     * Parsed from the weight field only when the check button is pressed, and 0 when that field is
     * empty or unparsable.
     */
    private float realWeight = 0;
    /**
     * Written by DimTextWatcher.afterTextChanged. It stays 0 until all three dimensions are
     * filled, and goes back to 0 when any of them is emptied.
     */
    private float volumeWeight = 0;
    /**
     * Shared by both over-limit dialogs. Each new dialog replaces the reference that its OK
     * handler dismisses.
     */
    private AlertDialog dialog;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The view is built once and cached, so returning to this fragment reuses the same inputs
        // and listeners instead of inflating them again.
        if (view == null) {
            initView(inflater);
        }
        return view;
    }


    private void initView(LayoutInflater inflater) {
        // 创建成功视图
        view = inflater.inflate(R.layout.fragment_shippingrates, null);
        titleTv = view.findViewById(R.id.title_name_tv);
        mAddressFromTv = view.findViewById(R.id.address_from_tv);
        mAddressToTv = view.findViewById(R.id.address_to_tv);
        mWeightEt = view.findViewById(R.id.weight_et);
        mLenghtEt = view.findViewById(R.id.length_et);
        mWidthEt = view.findViewById(R.id.width_et);
        mHeightEt = view.findViewById(R.id.heigth_et);
        mRatesInfoLayout = view.findViewById(R.id.rates_info_layout);
        mRatesInfoRv = view.findViewById(R.id.rates_info_rv);
        mClearBtn = view.findViewById(R.id.clear_btn);
        mCheckBtn = view.findViewById(R.id.check_btn);
        redQuestionBtn = view.findViewById(R.id.red_question_btn);
        volumeWeightTv = view.findViewById(R.id.volume_weight_tv);
        ratesCategorySp = view.findViewById(R.id.rates_category_sp);
        serviceTypeSp = view.findViewById(R.id.service_type_sp);
        mScrollView = view.findViewById(R.id.scroll_view);

        Configuration configuration = getResources().getConfiguration();
        // At a font scale of 130% or more, the dimension fields get the Len/Wid/Hei hint strings
        // in place of the layout's hints.
        if (configuration.fontScale >= 1.3F) {
            mLenghtEt.setHint(R.string.Len);
            mWidthEt.setHint(R.string.Wid);
            mHeightEt.setHint(R.string.Hei);
        }

        activity = getActivity();
        titleTv.setText(getText(R.string.Shipping_rates));
        //货物种类
        final String[] categoryList = {"ALL", "PARCEL", "DOCUMENT"};
        // Matches the spinner's first entry, so a query sent before any selection still carries a
        // category.
        category = "ALL";
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, categoryList);
        ratesCategorySp.setAdapter(categoryAdapter);
        ratesCategorySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array the adapter shows, so the chosen label itself
                // becomes the request parameter.
                category = categoryList[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final String[] servcieList = {"EZ", "WLJ"};
        // Matches the first spinner entry, so a default service is always present.
        service = "EZ";
        ArrayAdapter<String> serviceAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, servcieList);
        serviceTypeSp.setAdapter(serviceAdapter);
        serviceTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                service = servcieList[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        mRatesInfoRv.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        //选择发件城市
        mAddressFromTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, TrackingLocationFindActivity.class);
                intent.putExtra("type", CitySelectActivity.ADDRESS_FROM);
                intent.putExtra("title", getResources().getText(R.string.Origin).toString());
                // Request code 20012 routes the picked city to the origin branch of
                // onActivityResult.
                startActivityForResult(intent, 20012);
            }
        });
        //选择收件城市
        mAddressToTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, TrackingLocationFindActivity.class);
                intent.putExtra("type", CitySelectActivity.ADDRESS_TO);
                intent.putExtra("title", getResources().getText(R.string.Destination).toString());
                // Request code 20013 routes the picked city to the destination branch of
                // onActivityResult.
                startActivityForResult(intent, 20013);
            }
        });
        //清空
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearInput();
            }
        });
        //点击查询
        mCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both cities must be picked first. clearInput sets them back to null, which leads
                // to the toast in the else branch.
                if (citySend != null && cityRecipients != null) {
                    mScrollView.setVisibility(View.VISIBLE);
                    final String addressFrom = citySend;
                    final String addressTo = cityRecipients;
                    String weight = mWeightEt.getText().toString();
                    String length = mLenghtEt.getText().toString();
                    String width = mWidthEt.getText().toString();
                    String height = mHeightEt.getText().toString();
                    //货物种类
                    String category = ShippingRatesFragment.this.category;
                    //服务类型
                    String service = ShippingRatesFragment.this.service;

                    if (TextUtils.isEmpty(weight)) {
                        realWeight = 0;
                    } else {
                        try {
                            realWeight = Float.valueOf(weight);
                        } catch (Exception e) {
                            realWeight = 0;
                        }
                    }
                    // A query needs some weight, so either the typed weight or the volume weight
                    // from the dimensions must be non-zero.
                    if ((realWeight == 0 && volumeWeight == 0) || TextUtils.isEmpty(addressFrom) || TextUtils.isEmpty(addressTo)) {
                        ToastUtils.ToastShortCenter(activity, getString(R.string.code_401));
                    } else {
                        // The larger of the two weights is charged. For example, a typed weight of
                        // 3 with dimensions 50×40×30 gives a volume weight of 10.0, so the else
                        // branch sends "10.0" instead of the typed text.
                        if (realWeight >= volumeWeight) {
                            // Documents over 2 KG are refused before any request is made.
                            if (category.equals("DOCUMENT") && realWeight > 2) {
                                ToastUtils.SingletonToastShortCenter(activity, getString(R.string.Documnets_over_weight));
                                return;
                            }
                            //请求网络
                            findRates(addressFrom, addressTo, weight, length, width, height, category, service);
                        } else {
                            if (category.equals("DOCUMENT") && volumeWeight > 2) {
                                ToastUtils.SingletonToastShortCenter(activity, getString(R.string.Documnets_over_volumeweight));
                                return;
                            }
                            findRates(addressFrom, addressTo, String.valueOf(volumeWeight), length, width, height, category, service);
                        }
                    }
                } else {
                    ToastUtils.ToastShortCenter(activity, getString(R.string.code_401));
                }
            }
        });
        //查看尺寸
        redQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showDialog(activity, R.layout.customer_dialog_dimension);
            }
        });
        //长
        textWatcher1 = new DimTextWatcher();
        // Each dimension watcher trims only its own target field, but its volume check reads all
        // three fields.
        textWatcher1.setTargetEditText(mLenghtEt);
        mLenghtEt.addTextChangedListener(textWatcher1);
        //宽
        textWatcher2 = new DimTextWatcher();
        textWatcher2.setTargetEditText(mWidthEt);
        mWidthEt.addTextChangedListener(textWatcher2);
        //高
        textWatcher3 = new DimTextWatcher();
        textWatcher3.setTargetEditText(mHeightEt);
        mHeightEt.addTextChangedListener(textWatcher3);
        //重量
        textWatcher4 = new DimTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (TextUtils.isEmpty(charSequence.toString())) {
                    return;
                }
                //只能输入2位小数
                if (charSequence.toString().contains(".") && charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                    charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                    mWeightEt.setText(charSequence);
                    mWeightEt.setSelection(charSequence.length());
                }
                //小数点开头就加0
                if (charSequence.toString().trim().substring(0).equals(".")) {
                    charSequence = "0" + charSequence;
                    mWeightEt.setText(charSequence);
                    mWeightEt.setSelection(2);
                }
                //首位为0，后一位不为.，置为0
                if (charSequence.toString().startsWith("0")
                        && charSequence.toString().trim().length() > 1) {
                    // For example, "05" is replaced by "0", so a leading zero can only be followed
                    // by a decimal point.
                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                        mWeightEt.setText(charSequence.subSequence(0, 1));
                        mWeightEt.setSelection(1);
                        return;
                    }
                }
                //超过限制重量
                try {
                    // Text that fails to parse is ignored by the catch. For example, "101" opens
                    // the dialog. The watcher stays detached while the dialog is open, so clearing
                    // the field in the OK handler does not run these checks again; the handler
                    // then reattaches it.
                    if (Double.valueOf(charSequence.toString()) > 100) {
                        dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
                        dialog.setCancelable(false);
                        mWeightEt.removeTextChangedListener(textWatcher4);
                        DialogUtils.showCustomOKDialog(dialog, getString(R.string.Item_over_weight), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mWeightEt.setText("");
                                realWeight = 0;
                                mWeightEt.addTextChangedListener(textWatcher4);
                                dialog.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        mWeightEt.addTextChangedListener(textWatcher4);
    }

    //查询运费
    private void findRates(String sendAddr, String receiverAddr, String weight, String length, String width, String height, String category, String service) {
        // Called with the response delivered through the ProgressSubscriber created below. The
        // rates list is shown only when the reply holds at least one rate; otherwise a toast
        // reports that no estimate is possible.
        SubscriberOnNextListener<Response<com.melnetec.KhClient.network.ResponseEntity>> onNextListener = new SubscriberOnNextListener<Response<com.melnetec.KhClient.network.ResponseEntity>>() {
            @Override
            public void onNext(Response<com.melnetec.KhClient.network.ResponseEntity> response) {
                RspFindRates result = com.melnetec.KhClient.network.ResponseEntity.fromJson(response, RspFindRates.class);
                if (result.Rates.size() > 0) {
                    mRatesInfoLayout.setVisibility(View.VISIBLE);
                    // The adapter also receives the weight string that was sent, which is the
                    // chargeable weight chosen by the check button.
                    final ShippingRatesAdapter adapter = new ShippingRatesAdapter(activity, result.Rates, weight);
                    mRatesInfoRv.setAdapter(adapter);
                } else {
                    ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.Can_not_estimate_the_shipping_rates).toString());
                }
                scrollToBottom(mScrollView);
            }
        };
        // Hidden before each request, so a previous query's results stay hidden while the new one
        // is pending and when it returns no rates.
        mRatesInfoLayout.setVisibility(View.GONE);
        ReqFindRates reqFindRates = new ReqFindRates();
        reqFindRates.senderAddr = CityNameUtils.getSimplyCity(1, sendAddr);
        reqFindRates.receiverAddr = CityNameUtils.getSimplyCity(2, receiverAddr);
        // An empty weight string is sent as 0.
        reqFindRates.weight = Float.parseFloat(weight.equals("") ? "0" : weight);
        reqFindRates.sGoodType = category;
        reqFindRates.productType = service;
        // Dimensions are sent as zero. They reach the request only through the volume weight
        // already folded into the weight argument.
        reqFindRates.DimensionL = 0f;
        reqFindRates.DimensionW = 0f;
        reqFindRates.DimensionH = 0f;
        String requestParams = new RequestDataEntity(reqFindRates).toString();
        request.findRates(requestParams, new ProgressSubscriber<Response<com.melnetec.KhClient.network.ResponseEntity>>(onNextListener, activity));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave the current cities as they are.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20012) {
                // The picker returns the chosen name under "CityNameSelected". The label shows
                // that name as formatted by CityNameUtils.getSelectedCity with level 1 for the
                // origin.
                citySend = data.getStringExtra("CityNameSelected");
                mAddressFromTv.setText(CityNameUtils.getSelectedCity(citySelectedTypeSend, citySend));
                //存储历史选中城市名称
                List<String> savedHistory = new ArrayList<>();
                List<String> history = SharePreferenceUitls.getDataList(activity, "searchLocationFromHistory");
                // Entries equal to the new city are removed before it is pushed to the front of
                // the history.
                for (int i = 0; i < history.size(); i++) {
                    if (history.get(i).equals(citySend)) {
                        history.remove(i);
                    }
                }
                history.add(0, citySend);
                // Only the five most recent entries are kept. For example, five stored cities plus
                // a new one make six, so the first five are saved and the oldest is dropped.
                int count = history.size() <= 5 ? history.size() : 5;
                for (int i = 0; i < count; i++) {
                    savedHistory.add(history.get(i));
                }
                SharePreferenceUitls.setDataList(activity, "searchLocationFromHistory", savedHistory);
            } else if (requestCode == 20013) {
                // Same flow for the destination, using level 3 and its own preference key.
                cityRecipients = data.getStringExtra("CityNameSelected");
                mAddressToTv.setText(CityNameUtils.getSelectedCity(citySelectedTypeRecipients, cityRecipients));
                //存储历史选中城市名称
                List<String> savedHistory = new ArrayList<>();
                List<String> history = SharePreferenceUitls.getDataList(activity, "searchLocationToHistory");
                for (int i = 0; i < history.size(); i++) {
                    if (history.get(i).equals(cityRecipients)) {
                        history.remove(i);
                    }
                }
                history.add(0, cityRecipients);
                int count = history.size() <= 5 ? history.size() : 5;
                for (int i = 0; i < count; i++) {
                    savedHistory.add(history.get(i));
                }
                SharePreferenceUitls.setDataList(activity, "searchLocationToHistory", savedHistory);
            }
        }
    }

    /**
     * Watches one dimension field. onTextChanged enforces the volume limit and the input format on
     * its target field, and afterTextChanged recomputes volumeWeight from all three fields
     * whenever any of them changes.
     */
    class DimTextWatcher implements TextWatcher {
        public EditText targetEditText;

        public void setTargetEditText(EditText targetEditText) {
            this.targetEditText = targetEditText;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (TextUtils.isEmpty(charSequence.toString())) {
                return;
            }
            //体积重量超过限制时提示并清空尺寸
            if (!TextUtils.isEmpty(mLenghtEt.getText())
                    && !TextUtils.isEmpty(mWidthEt.getText())
                    && !TextUtils.isEmpty(mHeightEt.getText())) {
                float l = 0;
                try {
                    l = Float.valueOf(mLenghtEt.getText().toString());
                } catch (Exception e) {

                }
                float w = 0;
                try {
                    w = Float.valueOf(mWidthEt.getText().toString());
                } catch (Exception e) {

                }
                float h = 0;
                try {
                    h = Float.valueOf(mHeightEt.getText().toString());
                } catch (Exception e) {

                }
                // Volume weight is l×w×h/6000, rounded half-up to two places. For example,
                // 120×120×90 = 1,296,000, and dividing by 6000 gives 216, which is over 213 and
                // opens the dialog; 50×40×30 gives 10.00.
                float vw = new BigDecimal(l * w * h / 6000).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                if (vw > 213) {
                    dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
                    dialog.setCancelable(false);
                    // All three watchers are detached, so the setText("") calls in the OK handler
                    // clear the fields without running the checks again. The handler then resets
                    // the volume weight label and value and reattaches the watchers.
                    mLenghtEt.removeTextChangedListener(textWatcher1);
                    mWidthEt.removeTextChangedListener(textWatcher2);
                    mHeightEt.removeTextChangedListener(textWatcher3);
                    DialogUtils.showCustomOKDialog(dialog, getString(R.string.Item_over_volumeweight), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mLenghtEt.setText("");
                            mWidthEt.setText("");
                            mHeightEt.setText("");
                            volumeWeightTv.setText("0 KG");
                            volumeWeight = 0;
                            mLenghtEt.addTextChangedListener(textWatcher1);
                            mWidthEt.addTextChangedListener(textWatcher2);
                            mHeightEt.addTextChangedListener(textWatcher3);
                            dialog.dismiss();
                        }
                    });
                    // The format and 200 checks are skipped for this change.
                    return;
                }
            }
            //只能输入2位小数
            if (charSequence.toString().contains(".") && charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                targetEditText.setText(charSequence);
                targetEditText.setSelection(charSequence.length());
            }
            //小数点开头就加0
            if (charSequence.toString().trim().substring(0).equals(".")) {
                charSequence = "0" + charSequence;
                targetEditText.setText(charSequence);
                targetEditText.setSelection(2);
            }
            //首位为0，后一位不为.，置为0
            if (charSequence.toString().startsWith("0")
                    && charSequence.toString().trim().length() > 1) {
                if (!charSequence.toString().substring(1, 2).equals(".")) {
                    targetEditText.setText(charSequence.subSequence(0, 1));
                    targetEditText.setSelection(1);
                    return;
                }
            }
            //超过限制200
            if (!charSequence.toString().startsWith("0") && charSequence.toString().trim().length() > 2) {
                try {
                    // Parse failures from partial text are swallowed by the catch.
                    if (Float.valueOf(charSequence.toString()) > 200) {
                        if (Float.valueOf(charSequence.subSequence(0, 3).toString()) <= 200) {
                            targetEditText.setText(charSequence.subSequence(0, 3));
                            targetEditText.setSelection(3);
                        } else {
                            targetEditText.setText(charSequence.subSequence(0, 2));
                            targetEditText.setSelection(2);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any empty dimension zeroes both the shown and the stored volume weight, so a partial
            // set of dimensions never counts.
            if (TextUtils.isEmpty(mLenghtEt.getText())
                    || TextUtils.isEmpty(mWidthEt.getText())
                    || TextUtils.isEmpty(mHeightEt.getText())) {
                volumeWeightTv.setText("0 KG");
                volumeWeight = 0;
                return;
            }
            float l = 0, w = 0, h = 0;
            try {
                l = Float.valueOf(mLenghtEt.getText().toString());
            } catch (Exception e) {
                l = 0;
            }
            try {
                w = Float.valueOf(mWidthEt.getText().toString());
            } catch (Exception e) {
                w = 0;
            }
            try {
                h = Float.valueOf(mHeightEt.getText().toString());
            } catch (Exception e) {
                h = 0;
            }
            //体积重量：长*宽*高 / 6000
            float vw = new BigDecimal(l * w * h / 6000).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            // A value over 213 leaves volumeWeight and its label unchanged. The over-limit dialog
            // raised in onTextChanged resets both.
            if (vw <= 213) {
                volumeWeightTv.setText(String.valueOf(vw) + " KG");
                volumeWeight = vw;
            }
        }
    }

    //重置重量尺寸
    private void clearInput() {
        // Setting the fields to null fires their watchers, so the dimension watchers'
        // afterTextChanged zeroes volumeWeight as each dimension empties. realWeight is parsed
        // again on the next check.
        citySend = null;
        cityRecipients = null;
        mAddressFromTv.setText(null);
        mAddressToTv.setText(null);
        mWeightEt.setText(null);
        mLenghtEt.setText(null);
        mWidthEt.setText(null);
        mHeightEt.setText(null);
        volumeWeightTv.setText("0 KG");
        // INVISIBLE keeps the space of the rates layout, unlike the GONE that findRates sets
        // before a request.
        mRatesInfoLayout.setVisibility(View.INVISIBLE);
    }

    private void scrollToBottom(final ScrollView scrollView) {
        // Posting defers the scroll to a later message on this thread's looper, so the rows just
        // bound by findRates can be laid out before the view scrolls to the end.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
}
