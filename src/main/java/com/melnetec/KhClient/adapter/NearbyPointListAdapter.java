/*
 * Shows a list of RspDroppoint entries as rows, each with its site code, site name and city in
 * three text views, and reports row taps through an optional callback. The adapter keeps the list
 * reference passed to the constructor, so the caller changes that list and then notifies the
 * adapter to refresh the rows. A listener must be set before rows are bound, because the click
 * handler is attached during binding only when a listener exists.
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
import com.melnetec.KhClient.model.Response.RspDroppoint;
import com.melnetec.KhClient.util.StringFormatUtils;

import java.util.ArrayList;

public class NearbyPointListAdapter extends RecyclerView.Adapter<NearbyPointListAdapter.MyHolderView> {
    private Context mContext;
    private ArrayList<RspDroppoint> mDroppointList;
    private OnItemClickListener mOnItemClickListener;
    private int count = 1;

    public NearbyPointListAdapter(Context mContext, ArrayList<RspDroppoint> mDroppointList){
        this.mContext = mContext;
        this.mDroppointList = mDroppointList;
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
    public MyHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.nearby_point_list_item,parent,false);

        return new MyHolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NearbyPointListAdapter.MyHolderView myHolderView, int i) {
        // All three fields are blanked first because a recycled row still holds the previous
        // entry's text. A field that StringFormatUtils.isEmpty rejects is then left blank rather
        // than showing another entry's value.
        myHolderView.myDroppointSiteCodeTv.setText("");
        myHolderView.myDroppointSiteNameTv.setText("");
        myHolderView.myDroppointCityTv.setText("");

        if (!StringFormatUtils.isEmpty(mDroppointList.get(i).siteCode)) {
            myHolderView.myDroppointSiteCodeTv.setText(mDroppointList.get(i).siteCode);
        }

        if (!StringFormatUtils.isEmpty(mDroppointList.get(i).siteName)) {
            myHolderView.myDroppointSiteNameTv.setText(mDroppointList.get(i).siteName);
        }

        if (!StringFormatUtils.isEmpty(mDroppointList.get(i).city)) {
            myHolderView.myDroppointCityTv.setText(mDroppointList.get(i).city);
        }

        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            myHolderView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not taken from i, so it follows
                    // moves made after binding. While changes are pending layout it can be
                    // RecyclerView.NO_POSITION.
                    int pos = myHolderView.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v,pos);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked to index into it.
        if(mDroppointList==null){
            return 0;
        }else {
            return mDroppointList.size();
        }
    }

    class MyHolderView extends RecyclerView.ViewHolder {
        TextView myDroppointSiteCodeTv,myDroppointSiteNameTv,myDroppointCityTv;

        public MyHolderView(@NonNull View itemView) {
            super(itemView);

            myDroppointSiteCodeTv = itemView.findViewById(R.id.nearby_point_name_tv);
            myDroppointSiteNameTv = itemView.findViewById(R.id.nearby_point_siteName_tv);
            myDroppointCityTv = itemView.findViewById(R.id.nearby_point_city_tv);
        }
    }
}
