/*
 * Lists shipping rates in a RecyclerView, one row per RspRate from the list given to the
 * constructor. Every row shows the same weight string, that rate's goods type, and its fee. The
 * fee is formatted by StringFormatUtils, prefixed with "KHR" and followed by a note that service
 * tax is excluded. A null list gives an empty list rather than an error.
 */
package com.melnetec.KhClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.model.Response.RspRate;
import com.melnetec.KhClient.util.StringFormatUtils;

import java.util.ArrayList;

public class ShippingRatesAdapter extends RecyclerView.Adapter<ShippingRatesAdapter.MyHolderView> {
    private Context mContext;
    private ArrayList<RspRate> mRatesInfoList;
    /**
     * Shown unchanged on every row; rows differ only by fee and goods type.
     */
    private String mWeight;

    public ShippingRatesAdapter(Context context, ArrayList<RspRate> list, String weight) {
        mContext = context;
        mRatesInfoList = list;
        mWeight = weight;
    }

    @Override
    public MyHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolderView(LayoutInflater.from(mContext)
                .inflate(R.layout.shipping_rates_info_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolderView holder, int position) {
        holder.weightTv.setText(mWeight);
        // The "\n\r" puts the tax note on its own line below the amount.
        holder.shippingRatesTv.setText("KHR " + StringFormatUtils.formatShippingRate(mRatesInfoList.get(position).fFees) + "\n\r (Excl. Service Tax)");
        holder.documentTypeTv.setText(mRatesInfoList.get(position).sGoodType);
    }

    @Override
    public int getItemCount() {
        return mRatesInfoList == null ? 0 : mRatesInfoList.size();
    }

    class MyHolderView extends RecyclerView.ViewHolder {
        TextView weightTv, shippingRatesTv, documentTypeTv;

        public MyHolderView(View itemView) {
            super(itemView);
            weightTv = itemView.findViewById(R.id.shipping_weight_tv);
            shippingRatesTv = itemView.findViewById(R.id.shipping_rates_tv);
            documentTypeTv = itemView.findViewById(R.id.document_type_tv);
        }
    }
}
