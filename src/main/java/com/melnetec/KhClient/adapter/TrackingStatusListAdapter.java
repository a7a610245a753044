/*
 * Renders a shipment's tracking history as a vertical timeline, one row per RspNewBillDetail.
 * getItemViewType classifies each row by its place in the list. onBindViewHolder uses that type to
 * hide the connector line above the first dot and below the last, and draws the first row with a
 * blue dot and black text and all other rows in gray. It then fills date, time, city and remarks,
 * and setPeopleInformation picks a courier or consignee line from the row's scan code. Tapping a
 * courier phone row reports its position through OnCallClickListener, which the host sets with
 * setOnClickListener.
 */
package com.melnetec.KhClient.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.model.Response.RspNewBillDetail;

import java.util.ArrayList;

public class TrackingStatusListAdapter extends RecyclerView.Adapter<TrackingStatusListAdapter.MyHolderView> {
    /**
     * Row kinds returned by getItemViewType. RecyclerView reuses a holder only for rows of the
     * same view type, which is why each branch in onBindViewHolder sets only the lines that its
     * kind hides.
     */
    private static final int TYPE_ONLY_ONE = 0;
    private static final int TYPE_TOP = 1;
    private static final int TYPE_NORMAL = 2;
    private static final int TYPE_END = 3;

    private Context mContext;
    private ArrayList<RspNewBillDetail> mTrackingList;
    private Activity activity;

    /**
     * Holds the phone number of the row being bound; onBindViewHolder sets it and
     * setPeopleInformation reads it for that same row right after.
     */
    private String phontNum;

    /**
     * Null until setOnClickListener is called; phone taps do nothing while it is null.
     */
    private OnCallClickListener mCallClickListener;


    public TrackingStatusListAdapter(Context context, ArrayList<RspNewBillDetail> list) {
        mContext = context;
        mTrackingList = list;
    }

    @Override
    public MyHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolderView(LayoutInflater.from(mContext).inflate(R.layout.tracking_status_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyHolderView holder, int position) {

        phontNum = mTrackingList.get(position).deliveryTel;
        // A list with a single entry has no neighbour above or below, so both connector lines are
        // hidden, and the row gets the blue dot and black text of a first row.
        if (getItemViewType(position) == TYPE_ONLY_ONE) {
            holder.topLineTv.setVisibility(View.INVISIBLE);
            holder.bottomLineTv.setVisibility(View.INVISIBLE);
            holder.dotIv.setImageResource(R.mipmap.blue);
            holder.trackingDateTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingTimeTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingStateTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingScanStatusTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingCityTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingRemarksTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingPeopleTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingPhonenumTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        } else if (getItemViewType(position) == TYPE_TOP) {
            holder.topLineTv.setVisibility(View.INVISIBLE);
            holder.dotIv.setImageResource(R.mipmap.blue);
            holder.trackingDateTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingTimeTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingStateTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingScanStatusTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingCityTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingRemarksTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingPeopleTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.trackingPhonenumTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        } else if (getItemViewType(position) == TYPE_END) {
            holder.bottomLineTv.setVisibility(View.INVISIBLE);
            holder.dotIv.setImageResource(R.mipmap.gray);
            holder.trackingDateTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingTimeTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingStateTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingScanStatusTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingCityTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingRemarksTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingPeopleTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingPhonenumTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
        } else {
            // Middle rows show the line above the dot; no branch for this view type hides the
            // bottom line, so it stays visible too.
            holder.topLineTv.setVisibility(View.VISIBLE);
            holder.dotIv.setImageResource(R.mipmap.gray);
            holder.trackingDateTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingTimeTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingStateTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingScanStatusTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingCityTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingRemarksTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingPeopleTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            holder.trackingPhonenumTv.setTextColor(mContext.getResources().getColor(R.color.colorGray));

        }

        // scantime must be at least 16 characters in the form yyyy-MM-dd HH:mm. Characters 0-9
        // give the date with "-" turned into "/", and 11-15 give hour and minute; a shorter or
        // null value throws here.
        holder.trackingDateTv.setText(mTrackingList.get(position).scantime.substring(0, 10).replace("-", "/"));
        holder.trackingTimeTv.setText(mTrackingList.get(position).scantime.substring(11, 16));
        holder.trackingStateTv.setText(mTrackingList.get(position).scantype);
        // State and scan status text are filled in but their views are hidden, so only date, time,
        // city, remarks and the people line show.
        holder.trackingStateTv.setVisibility(View.GONE);


        // An empty or null city hides the city line rather than showing a bare label.
        if (TextUtils.isEmpty(mTrackingList.get(position).city)) {
            holder.trackingCityTv.setVisibility(View.GONE);
        } else {
            holder.trackingCityTv.setVisibility(View.VISIBLE);
            holder.trackingCityTv.setText(mContext.getResources().getString(R.string.City) + " : " + mTrackingList.get(position).city);
        }
        holder.trackingScanStatusTv.setText(mTrackingList.get(position).scanstatus);
        holder.trackingScanStatusTv.setVisibility(View.GONE);
        // The remarks line is hidden when desc and remark are both empty. It shows whichever one
        // is present, or desc above remark when both are.
        if (TextUtils.isEmpty(mTrackingList.get(position).desc) && TextUtils.isEmpty(mTrackingList.get(position).remark)) {
            holder.trackingRemarksTv.setVisibility(View.GONE);
        } else {
            holder.trackingRemarksTv.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mTrackingList.get(position).desc)){
                holder.trackingRemarksTv.setText(mTrackingList.get(position).remark);
            }else if (TextUtils.isEmpty(mTrackingList.get(position).remark)){
                holder.trackingRemarksTv.setText(mTrackingList.get(position).desc);
            }else{
                holder.trackingRemarksTv.setText(mTrackingList.get(position).desc + "\n" + mTrackingList.get(position).remark);
            }
        }

        setPeopleInformation(holder, position);
    }

    /**
     * Picks the people line from scanscode, which must be non-null since equals is called on it.
     * "1" shows the courier's name only, "4" shows the name plus a tappable phone row, and any
     * other code, "5" included, leaves both views hidden.
     */
    private void setPeopleInformation(final MyHolderView holder, int position) {
        String scanScode = mTrackingList.get(position).scanscode;
        if (scanScode.equals("1")) {
            holder.trackingPeopleTv.setVisibility(View.VISIBLE);
            holder.trackingPhonenumLl.setVisibility(View.GONE);
            holder.trackingPeopleTv.setText(mContext.getResources().getString(R.string.Sprinter) + " " + mTrackingList.get(position).deliveryName);
        } else if (scanScode.equals("4")) {
            holder.trackingPeopleTv.setVisibility(View.VISIBLE);
            holder.trackingPhonenumLl.setVisibility(View.VISIBLE);
            holder.trackingPeopleTv.setText(mContext.getResources().getString(R.string.Sprinter) + " " + mTrackingList.get(position).deliveryName);
            holder.trackingPhonenumTv.setText(phontNum);
            // The listener is attached on each bind of a "4" row. Rows with other codes hide the
            // phone row, so a listener left over from an earlier bind cannot be tapped.
            holder.trackingPhonenumLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mCallClickListener) {
                        // The position is read at click time, not captured at bind time, so it
                        // stays right after rows are inserted or moved. It can be
                        // RecyclerView.NO_POSITION while the row is being removed.
                        int position = holder.getAdapterPosition();
                        mCallClickListener.onClick(position);
                    }
                }
            });
        } else if (scanScode.equals("5")) {
            holder.trackingPeopleTv.setVisibility(View.GONE);
            holder.trackingPhonenumLl.setVisibility(View.GONE);
            holder.trackingPeopleTv.setText(mContext.getResources().getString(R.string.Consignee) + " " + mTrackingList.get(position).signer);
        } else {
            holder.trackingPeopleTv.setVisibility(View.GONE);
            holder.trackingPhonenumLl.setVisibility(View.GONE);
        }
    }

    /**
     * A null list counts as empty; getItemViewType and onBindViewHolder read the list directly and
     * so run only when this returns more than zero.
     */
    @Override
    public int getItemCount() {
        return null == mTrackingList ? 0 : mTrackingList.size();
    }

    /**
     * Example with five rows: position 0 is TYPE_TOP, 1 to 3 are TYPE_NORMAL and 4 is TYPE_END.
     * With one row, position 0 is TYPE_ONLY_ONE.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            if (mTrackingList.size() > 1){
                return TYPE_TOP;
            } else {
                return TYPE_ONLY_ONE;
            }
        } else if (position == mTrackingList.size() - 1 || mTrackingList.size() < 2) {
            return TYPE_END;
        } else {
            return TYPE_NORMAL;
        }
    }

    class MyHolderView extends RecyclerView.ViewHolder {
        TextView trackingDateTv, trackingTimeTv, topLineTv, bottomLineTv, trackingStateTv,
                trackingCityTv, trackingScanStatusTv, trackingRemarksTv, trackingPeopleTv, trackingPhonenumTv;
        ImageView dotIv;
        LinearLayout trackingPhonenumLl;

        public MyHolderView(View view) {
            super(view);
            trackingDateTv = view.findViewById(R.id.tracking_date_tv);
            trackingTimeTv = view.findViewById(R.id.tracking_time_tv);
            topLineTv = view.findViewById(R.id.top_line_tv);
            dotIv = view.findViewById(R.id.dot_iv);
            bottomLineTv = view.findViewById(R.id.bottom_line_tv);
            trackingStateTv = view.findViewById(R.id.tracking_state_tv);
            trackingCityTv = view.findViewById(R.id.tracking_city_tv);
            trackingScanStatusTv = view.findViewById(R.id.tracking_scan_status_tv);
            trackingRemarksTv = view.findViewById(R.id.tracking_remarks_tv);
            trackingPeopleTv = view.findViewById(R.id.tracking_people_tv);
            trackingPhonenumLl = view.findViewById(R.id.tracking_phonenum_ll);
            trackingPhonenumTv = view.findViewById(R.id.tracking_phonenum_tv);
        }
    }

    /**
     * Implemented by the host to handle a tap on a courier phone row. It receives the adapter
     * position, which the host can use to look up that row's deliveryTel.
     */
    public interface OnCallClickListener {
        void onClick(int position);
    }

    public void setOnClickListener(OnCallClickListener listener) {
        mCallClickListener = listener;
    }
}
