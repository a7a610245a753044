/*
 * Shows location search history entries as a province line above a district and city line, parsed
 * from slash-separated strings. Entries without a separator fall back to the raw text. Row taps
 * are reported by position through an optional callback, which must be set before rows are bound.
 * Parts are displayed as plain text, exactly as split.
 */
package com.melnetec.KhClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;

import java.util.List;

public class SearchLocationHistoryAdapter extends RecyclerView.Adapter<SearchLocationHistoryAdapter.MyViewHolder> {
    private Context mContext;
    private List<String> mSearchFilterList;
    private OnItemClickListener mOnItemClickListener;

    public SearchLocationHistoryAdapter(Context context, List<String> searchFilterList){
        this.mContext = context;
        this.mSearchFilterList = searchFilterList;
    }

    //暴露接口出去,让Activity实现或者Fragment实现
    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    /**
     * 点击触发事件
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tracking_search_location_history_list_item,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchLocationHistoryAdapter.MyViewHolder myViewHolder, int i) {
        // "/" has no special regex meaning, so split cuts at every literal slash. Trailing empty
        // parts are dropped, so "A/B/" yields two parts, and an empty entry yields one empty part.
        String[] queryStr = mSearchFilterList.get(i).split("/");

        // A recycled row may come from the plain-entry branch, which hides the location views.
        myViewHolder.provinceNameTv.setVisibility(View.VISIBLE);
        myViewHolder.districtCityNameTv.setVisibility(View.VISIBLE);
        myViewHolder.historyNumberTv.setVisibility(View.GONE);
        // Three parts "P/C/D" show "P" on top and "D, C" below, and two parts "P/C" show "P" and
        // "C". Four or more parts match no branch, which leaves the visible location views with
        // their previous text.
        if (queryStr.length == 3) {
            myViewHolder.provinceNameTv.setText(queryStr[0]);
            myViewHolder.districtCityNameTv.setText(queryStr[2]+", "+queryStr[1]);
        }else if(queryStr.length == 2){
            myViewHolder.provinceNameTv.setText(queryStr[0]);
            myViewHolder.districtCityNameTv.setText(queryStr[1]);
        }else if(queryStr.length == 1){
            myViewHolder.provinceNameTv.setVisibility(View.GONE);
            myViewHolder.districtCityNameTv.setVisibility(View.GONE);
            myViewHolder.historyNumberTv.setVisibility(View.VISIBLE);
            // The original string, not the split part, is shown, so a trailing slash stays
            // visible.
            myViewHolder.historyNumberTv.setText(mSearchFilterList.get(i));
        }

        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time so it matches the current list. It can be
                    // RecyclerView.NO_POSITION while changes are pending.
                    int pos = myViewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v,pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows, so binding never indexes into it.
        if(mSearchFilterList==null){
            return 0;
        }else {
            return mSearchFilterList.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView districtCityNameTv, provinceNameTv,historyNumberTv;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            districtCityNameTv = itemView.findViewById(R.id.district_city_name_tv);
            provinceNameTv = itemView.findViewById(R.id.province_name_tv);
            historyNumberTv = itemView.findViewById(R.id.history_number_tv);
        }
    }

}
