/*
 * Shows search results or history entries in a RecyclerView, each built from one string. An entry
 * is split on '/', and the number of parts picks the layout: province and city columns for two or
 * three parts, or a single history line for one part. Taps go to the OnItemClickListener, which
 * must be set before rows are bound, since the click handler is attached during binding.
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

public class CommonCityAdapter extends RecyclerView.Adapter<CommonCityAdapter.MyViewHolder> {

    private Context mContext;

    /**
     * Kept by reference, so edits to the caller's list show after a notify call; null counts as no
     * rows in getItemCount.
     */
    private List<String> mSearchFilterList;

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public CommonCityAdapter(Context context, List<String> mSearchFilterList) {
        this.mContext = context;
        this.mSearchFilterList = mSearchFilterList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tracking_search_city_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        String item = mSearchFilterList.get(position);
        // String.split drops trailing empty parts, so "Jawa/Bandung/" gives two parts, and an
        // empty string gives one part, the empty string.
        String[] params = item.split("/");
        // A recycled row may come from the history branch, which hides the other two views.
        myViewHolder.provinceNameTv.setVisibility(View.VISIBLE);
        myViewHolder.cityNameTv.setVisibility(View.VISIBLE);
        myViewHolder.historyNumberTv.setVisibility(View.GONE);
        // Three parts show the first as the province and the last two in reverse order, e.g.
        // "Jawa/Bandung/Cimahi" gives "Jawa" and "Cimahi,Bandung".
        if (params.length == 3) {
            myViewHolder.provinceNameTv.setText(params[0]);
            myViewHolder.cityNameTv.setText(params[2] + "," + params[1]);
        } else if (params.length == 2) {
            myViewHolder.provinceNameTv.setText(params[0]);
            myViewHolder.cityNameTv.setText(params[1]);
        } else if (params.length == 1) {
            myViewHolder.provinceNameTv.setVisibility(View.GONE);
            myViewHolder.cityNameTv.setVisibility(View.GONE);
            myViewHolder.historyNumberTv.setVisibility(View.VISIBLE);
            // The unsplit entry is shown as it stands.
            myViewHolder.historyNumberTv.setText(mSearchFilterList.get(position));
        }
        if (null != mOnItemClickListener) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 通过viewHolder获取当前的index
                    int pos = myViewHolder.getAdapterPosition();
                    // The index is read at tap time, not captured at bind time, so it follows rows
                    // that have moved since. It can be RecyclerView.NO_POSITION while the row is
                    // being removed.
                    mOnItemClickListener.onItemClick(view, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mSearchFilterList == null ? 0 : mSearchFilterList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cityNameTv;
        TextView provinceNameTv;
        TextView historyNumberTv;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cityNameTv = itemView.findViewById(R.id.common_city_name_tv);
            provinceNameTv = itemView.findViewById(R.id.common_province_name_tv);
            historyNumberTv = itemView.findViewById(R.id.common_history_number_tv);
        }
    }
}
