/*
 * Displays a list of strings, one per row, in the tracking search filter layout, and reports row
 * taps by position through an optional callback. The callback must be set before rows are bound.
 * The list is kept by reference, so the caller filters or replaces its contents and then notifies
 * the adapter.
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

public class SearchFilterAdapter extends RecyclerView.Adapter<SearchFilterAdapter.MyViewHolder> {
    private Context mContext;
    private List<String> mSearchFilterList;
    private OnItemClickListener mOnItemClickListener;

    public SearchFilterAdapter(Context context, List<String> searchFilterList){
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.tracking_search_history_filter_item,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchFilterAdapter.MyViewHolder myViewHolder, int i) {
        // Each string is shown as stored, without splitting or other parsing.
        myViewHolder.historyNumberTv.setText(mSearchFilterList.get(i));

        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at tap time so it matches the list after any moves.
                    // While changes are pending it can be RecyclerView.NO_POSITION, which the
                    // callback must not use as an index.
                    int pos = myViewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v,pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder never indexes into it.
        if(mSearchFilterList==null){
            return 0;
        }else {
            return mSearchFilterList.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView historyNumberTv;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            historyNumberTv = itemView.findViewById(R.id.history_number_tv);
        }
    }

}
