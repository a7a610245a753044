/*
 * Collects the parcel details for an order: name, weight, service, category and remarks. The
 * weight field is corrected on every keystroke to at most two decimals, with no leading zero
 * before a digit and a ceiling of 100. On first creation the form is prefilled from the "Order"
 * extra of the host activity. The getters turn the views back into order values, mapping the
 * service label to a product code.
 */
package com.melnetec.KhClient.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseFragment;
import com.melnetec.KhClient.component.TextCounter;
import com.melnetec.KhClient.model.Request.ReqCreatOrder;
import com.melnetec.KhClient.util.ToastUtils;
import com.weiwangcn.betterspinner.library.BetterSpinner;

public class DeliveryOrderPackageFragment extends BaseFragment {
    private View view;
    private EditText mPackageNameEt;
    private EditText mPackageWeightEt;
    private BetterSpinner mPackageServiceSp;
    private EditText mPackageRemarksEt;
    private Activity activity;
    private TextView mCountTv;
    private BetterSpinner mItemCategorySp;
    private ReqCreatOrder mOrder;
    /**
     * Limit handed to the remarks counter together with its count label.
     */
    private final static int MAX_COUNT = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and wired only on the first call; later calls return the same view,
        // keeping what was typed.
        if (view == null) {
            activity = getActivity();
            view = inflater.inflate(R.layout.fragment_delivery_order_package, null);
            mPackageNameEt = view.findViewById(R.id.package_name_et);
            mPackageWeightEt = view.findViewById(R.id.package_weight_et);
            mPackageServiceSp = view.findViewById(R.id.package_service_sp);
            mItemCategorySp = view.findViewById(R.id.item_category_sp);

            mPackageRemarksEt = view.findViewById(R.id.package_remarks_et);

            // The service list offers only "Regular"; "FEZ" can reach the spinner text only
            // through prefilling.
            String[] packageServiceArray = {"Regular"};
            ArrayAdapter<String> packageServiceAdapter = new ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, packageServiceArray);
            mPackageServiceSp.setAdapter(packageServiceAdapter);

            String[] itemCategoryArray = {"PARCEL","DOCUMENT"};
            ArrayAdapter<String> itemCategoryAdapter = new ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, itemCategoryArray);
            mItemCategorySp.setAdapter(itemCategoryAdapter);

            mPackageWeightEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each setText below runs this watcher again with the corrected text, so the
                    // checks repeat until a pass makes no change.
                    if (TextUtils.isEmpty(s.toString())) {
                        return;
                    }
                    if (s.toString().contains(".")) {
                        // Cuts digits after the second decimal: "1.234" has three digits after the
                        // point at index 1, so it becomes its first four characters, "1.23".
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            mPackageWeightEt.setText(s);
                            mPackageWeightEt.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0." with the cursor after the point.
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        mPackageWeightEt.setText(s);
                        mPackageWeightEt.setSelection(2);
                    }

                    // A leading zero followed by anything but a point is cut back to "0": typing
                    // "05" leaves "0", while "0.5" passes.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            mPackageWeightEt.setText(s.subSequence(0, 1));
                            mPackageWeightEt.setSelection(1);
                            return;
                        }
                    }
                    // Values above 100 are replaced by "100.00" with the cursor at its end; text
                    // that Double.valueOf cannot parse, such as "-", is left as it is.
                    try {
                        if (Double.valueOf(s.toString()) > 100) {
                            ToastUtils.SingletonToastShortCenter(activity, getString(R.string.Item_over_weight));
                            mPackageWeightEt.setText("100.00");
                            mPackageWeightEt.setSelection(6);
                        }
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            mCountTv = view.findViewById(R.id.count);
            mPackageRemarksEt.addTextChangedListener(new TextCounter(mCountTv, MAX_COUNT));

            Object orderObj = activity.getIntent().getSerializableExtra("Order");
            if (orderObj != null) {
                mOrder = (ReqCreatOrder) orderObj;
                mPackageNameEt.setText(mOrder.goodsName);
                // The weight is set after the watcher is attached, so a stored value goes through
                // the same corrections.
                mPackageWeightEt.setText(mOrder.weight);
                mPackageRemarksEt.setText(mOrder.note);
                // "EZ" shows as "Regular" and "FEZ" as itself; any other product type leaves the
                // spinner text unchanged.
                if ("EZ".equals(mOrder.productType)) {
                    mPackageServiceSp.setText("Regular");
                } else if ("FEZ".equals(mOrder.productType)) {
                    mPackageServiceSp.setText("FEZ");
                }
                // The category is shown as stored, even if it is neither "PARCEL" nor "DOCUMENT".
                mItemCategorySp.setText(mOrder.sGoodType);
            }
        }
        return view;
    }

    /**
     * Returns the trimmed name, or "" if reading the field throws.
     */
    public String getItemName() {
        try {
            return mPackageNameEt.getText().toString().trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * For example "2.5" is returned as "2.5", while "" or "abc" give "0".
     */
    public String getPackageWeight() {
        try {
            // Falls back to "0" when the weight is not a number
            Float.parseFloat(mPackageWeightEt.getText().toString());
            return mPackageWeightEt.getText().toString().trim();
        } catch (Exception ex) {
            return "0";
        }
    }

    /**
     * The label "Regular" maps to the product code "EZ", and "FEZ", shown for an order of that
     * type, to itself; every other spinner text gives an empty string.
     */
    public String getPackageService() {
        if ("Regular".equals(mPackageServiceSp.getText().toString())) {
            return "EZ";
        } else if ("FEZ".equals(mPackageServiceSp.getText().toString())) {
            return "FEZ";
        } else {
            return "";
        }
    }

    /**
     * Returns the trimmed spinner text: a picked "PARCEL" or "DOCUMENT", the prefilled category,
     * or whatever else the text holds.
     */
    public String getPackageCategory() {
        if (mItemCategorySp.getText().toString() != null) {
            return mItemCategorySp.getText().toString().trim();
        } else {
            return "";
        }
    }


    /**
     * Read without a fallback, so unlike getItemName it relies on the view already existing.
     */
    public String getPackageRemarks() {
        return mPackageRemarksEt.getText().toString().trim();
    }
}
