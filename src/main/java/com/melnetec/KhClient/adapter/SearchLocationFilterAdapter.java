/*
 * Shows search filter entries that are slash-separated location paths as a province line over a
 * district and city line. An entry with no separator is shown as its raw string instead, and row
 * taps are reported by position. In parts after the first, a placeholder token is turned back into
 * "/", and those parts are rendered through Html.fromHtml, so any markup in them is shown styled.
 */
package com.melnetec.KhClient.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;

import java.util.List;

public class SearchLocationFilterAdapter extends RecyclerView.Adapter<SearchLocationFilterAdapter.MyViewHolder> {
    private Context mContext;
    private List<String> mSearchFilterList;
    private OnItemClickListener mOnItemClickListener;

    public SearchLocationFilterAdapter(Context context, List<String> searchFilterList){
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.tracking_search_location_history_filter_item,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchLocationFilterAdapter.MyViewHolder myViewHolder, int i) {
        // 把com/43130 分割成 [com,43130]
        String[] queryStr = mSearchFilterList.get(i).split("/");
        // 有可能出现 108-1/16/23 /的转义字符
        if (queryStr.length > 1) {
            // The token is restored only after splitting, so an escaped slash does not create an
            // extra part. For example, "P/108-1?@#16" splits into ["P", "108-1?@#16"], and the
            // second part then becomes "108-1/16".
            queryStr[1]=queryStr[1].replace("?@#","/");
        }

        // A recycled row may come from the one-part branch, which hides the location views.
        myViewHolder.provinceNameTv.setVisibility(View.VISIBLE);
        myViewHolder.districtCityNameTv.setVisibility(View.VISIBLE);
        myViewHolder.historyNumberTv.setVisibility(View.GONE);
        // Only one to three parts are handled; with four or more, no branch sets text, and the
        // visible location views keep whatever a recycled row held. String.split drops trailing
        // empty parts, so "A/B/" counts as two parts.
        if (queryStr.length == 3) {
            queryStr[2]=queryStr[2].replace("?@#","/");
            //省/地区/乡镇
            myViewHolder.provinceNameTv.setText(queryStr[0]);
            // Three parts "P/C/D" show "P" on the first line and "D, C" on the second.
            myViewHolder.districtCityNameTv.setText(Html.fromHtml(queryStr[2]+", "+queryStr[1]));
        }else if(queryStr.length == 2){
            myViewHolder.provinceNameTv.setText(queryStr[0]);
            myViewHolder.districtCityNameTv.setText(Html.fromHtml(queryStr[1]));
        }else if(queryStr.length == 1){
            myViewHolder.provinceNameTv.setVisibility(View.GONE);
            myViewHolder.districtCityNameTv.setVisibility(View.GONE);
            myViewHolder.historyNumberTv.setVisibility(View.VISIBLE);
            // The original string is shown, so "abc/", which splits into one part, keeps its
            // trailing slash.
            myViewHolder.historyNumberTv.setText(mSearchFilterList.get(i));
        }

        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = myViewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v,pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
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

            districtCityNameTv = itemView.findViewById(R.id.filter_district_city_name_tv);
            provinceNameTv = itemView.findViewById(R.id.filter_province_name_tv);
            historyNumberTv = itemView.findViewById(R.id.filter_history_number_tv);
        }
    }

}
