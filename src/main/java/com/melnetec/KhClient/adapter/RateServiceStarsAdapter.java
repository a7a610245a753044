/*
 * Shows one checkbox per Boolean in the given list as a row of rating stars, checked where the
 * entry is true, and reports taps by position. The adapter only reads the list and never writes to
 * it. After a tap, the caller decides which stars are set, updates the list and notifies the
 * adapter, which then re-checks each box from the list.
 */
package com.melnetec.KhClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;

import java.util.ArrayList;

public class RateServiceStarsAdapter extends RecyclerView.Adapter<RateServiceStarsAdapter.MyHolderView> {

    private Context mContext;
    /**
     * This empty list is replaced by the constructor argument, so a null argument leaves mStars
     * null and the adapter reports zero stars.
     */
    private ArrayList<Boolean> mStars = new ArrayList<Boolean>();
    private OnItemClickListener mOnItemClickListener;

    public RateServiceStarsAdapter(Context context, ArrayList<Boolean> stars){
        this.mContext = context;
        this.mStars = stars;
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.rate_service_star_item,parent,false);

        return new MyHolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolderView myHolderView, int i) {
        // Each entry must be non-null, because booleanValue() unboxes it.
        myHolderView.starCb.setChecked(mStars.get(i).booleanValue());

        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            // The handler is on the checkbox, which toggles its own checked state when clicked.
            // The list's value is applied again only on the next bind.
            myHolderView.starCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = myHolderView.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v,pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if(mStars==null){
            return 0;
        }else {
            return mStars.size();
        }
    }

    class MyHolderView extends RecyclerView.ViewHolder {
        CheckBox starCb;

        public MyHolderView(@NonNull View itemView) {
            super(itemView);

            starCb = itemView.findViewById(R.id.rate_service_star);
        }
    }
}
