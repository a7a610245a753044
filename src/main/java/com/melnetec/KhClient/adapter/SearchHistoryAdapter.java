/*
 * Lists saved search strings, each row with its text and a delete button, and shows a clear-all
 * area under the last row only. Three optional callbacks report a row tap and a delete tap with
 * the row's position, and a clear-all tap with just the view. Callbacks are attached while
 * binding, so they must be set before rows are bound. Removing entries from the shared list is
 * left to the caller, who then notifies the adapter.
 */
package com.melnetec.KhClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.MyViewHolder> {
    private Context mContext;
    private List<String> mSearchHistoryList;
    private OnItemClickListener mOnItemClickListener;
    private OnDeleteClickListener mOnDeleteClickListener;
    private OnAllClearListener mOnAllClearListener;

    public SearchHistoryAdapter(Context context, List<String> searchHistoryList){
        this.mContext = context;
        this.mSearchHistoryList = searchHistoryList;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(View v, int pos);
    }

    public interface OnAllClearListener {
        void onAllClear(View v);
    }

    /**
     * 点击触发事件
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.mOnDeleteClickListener = listener;
    }

    public void setOnAllClearListener(OnAllClearListener listener) {
        this.mOnAllClearListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tracking_search_history_list_item,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHistoryAdapter.MyViewHolder myViewHolder, int i) {
        myViewHolder.historyNumberTv.setText(mSearchHistoryList.get(i));

        // The clear-all area shows only on the final row: with three entries, i = 2 shows it and
        // rows 0 and 1 hide it. When the last entry is deleted, the row that becomes last keeps
        // its area hidden until it is bound again. A removal should therefore rebind that row too,
        // for instance with notifyDataSetChanged.
        if(mSearchHistoryList.size()>=1 && i==mSearchHistoryList.size()-1){
            myViewHolder.histroyAllClearLayout.setVisibility(View.VISIBLE);
        }else {
            // This branch is needed because a recycled row that was last before may now sit
            // elsewhere in the list.
            myViewHolder.histroyAllClearLayout.setVisibility(View.GONE);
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
        if (mOnDeleteClickListener != null) {
            myViewHolder.historyDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so deleting earlier rows does not leave it
                    // pointing at the wrong entry. It can be RecyclerView.NO_POSITION while
                    // changes are pending.
                    int pos = myViewHolder.getAdapterPosition();
                    mOnDeleteClickListener.onDeleteClick(v,pos);
                }
            });
        }
        if(mOnAllClearListener != null){
            // The clear-all handler is set on every row, but only the last row's area is visible
            // and can be tapped.
            myViewHolder.histroyAllClearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAllClearListener.onAllClear(v);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if(mSearchHistoryList==null){
            return 0;
        }else {
            return mSearchHistoryList.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView historyNumberTv;
        ImageButton historyDeleteBtn;
        RelativeLayout histroyAllClearLayout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            historyNumberTv = itemView.findViewById(R.id.history_number_tv);
            historyDeleteBtn = itemView.findViewById(R.id.history_delete_btn);
            histroyAllClearLayout = itemView.findViewById(R.id.history_all_clear_layout);
        }
    }

}
