/*
 * Shows a user's orders in a RecyclerView and reports taps back through four optional listeners.
 * Each bind writes the common fields, then the raw orderStatus string picks one branch. That
 * branch decides whether the sprinter block, the call area, the score and the operation button
 * appear, and what the button says. The adapter only passes the view and the current adapter
 * position to whichever listener is set, so Cancel, Rating and Reorder do whatever the caller's
 * listener does.
 */
package com.melnetec.KhClient.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.model.Response.RspOrder;
import com.melnetec.KhClient.util.DateUtil;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.widget.CircleImageView;
import com.melnetec.KhClient.widget.DashView;

import java.util.ArrayList;

public class MyOrderListAdapter extends RecyclerView.Adapter<MyOrderListAdapter.MyHolderView> {

    private Context mContext;
    private ArrayList<RspOrder> mOrderList;

    /**
     * All four listeners are optional and are attached during binding, so set them before rows are
     * bound; rows bound earlier get no handler for a listener set later.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnButtonClickListener mOnButtonClickListener;
    private OnIconClickListener mOnIconClickListener;
    private OnCallClickListener mOnCallClickListener;

    private Dialog dialog;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnButtonClickListener {
        void onButtonClick(Button view, int position);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

    /**
     * This and OnCallClickListener both declare onButtonClick with a plain View. They differ only
     * in where they are attached: the sprinter photo or the call area.
     */
    public interface OnIconClickListener {
        void onButtonClick(View view, int position);
    }

    public void setOnIconClickListener(OnIconClickListener onIconClickListener) {
        this.mOnIconClickListener = onIconClickListener;
    }

    public interface OnCallClickListener {
        void onButtonClick(View view, int position);
    }

    public void setmOnCallClickListener(OnCallClickListener onCallClickListener) {
        this.mOnCallClickListener = onCallClickListener;
    }

    /**
     * The list is kept by reference, not copied; null yields no rows.
     */
    public MyOrderListAdapter(Context context, ArrayList<RspOrder> orderList) {
        this.mContext = context;
        this.mOrderList = orderList;
    }

    @NonNull
    @Override
    public MyHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_order_list_item, parent, false);
        return new MyHolderView(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyHolderView myHolderView, int position) {
        // The shown status text comes from StringFormatUtils, while the branches below compare the
        // raw orderStatus constant.
        String displayStatus = StringFormatUtils.formatOrderStatus(mOrderList.get(position).orderStatus, mContext);
        myHolderView.myOrderStatusTv.setText(displayStatus);
        myHolderView.myOrderNumberTv.setText(mOrderList.get(position).orderID);
        myHolderView.myOrderSenderTv.setText(mOrderList.get(position).sender);
        myHolderView.myOrderItemTv.setText(mOrderList.get(position).goodsName);
        myHolderView.myOrderRecipientTv.setText(mOrderList.get(position).receiver);
        // orderTime feeds both the date column and the time column through the two DateUtil
        // helpers.
        myHolderView.myOrderDateTv.setText(DateUtil.getDateForOrderList(mOrderList.get(position).orderTime));
        myHolderView.myOrderTimeTv.setText(DateUtil.getTimeForOrderList(mOrderList.get(position).orderTime));

        // Only the status dot is reset before the branches. Every other view keeps what the last
        // bind of this holder set unless the matching branch sets it again, and a status that
        // matches no branch leaves them all unchanged.
        myHolderView.myOrderStatusIv.setImageResource(R.mipmap.point_green);
        // PENDING and PUSAT_DISPATCH are handled alike: no sprinter block, and the operation
        // button reads Cancel.
        if ("PENDING".equals(mOrderList.get(position).orderStatus)) {
            myHolderView.sprinterInfoLayout.setVisibility(View.GONE);
            myHolderView.operationBtn.setVisibility(View.VISIBLE);
            myHolderView.operationBtn.setText(mContext.getText(R.string.Cancel));
        } else if ("PUSAT_DISPATCH".equals(mOrderList.get(position).orderStatus)) {
            myHolderView.sprinterInfoLayout.setVisibility(View.GONE);
            myHolderView.operationBtn.setVisibility(View.VISIBLE);
            myHolderView.operationBtn.setText(mContext.getText(R.string.Cancel));
        } else if ("DISPATCH".equals(mOrderList.get(position).orderStatus)) {
            // In DISPATCH and GOT the order's sprinter must be non-null, since its fields are read
            // directly.
            myHolderView.sprinterInfoLayout.setVisibility(View.VISIBLE);
            myHolderView.operationBtn.setVisibility(View.GONE);
            myHolderView.dashline.setVisibility(View.VISIBLE);
            // Set sprinter information.
            if (!TextUtils.isEmpty(mOrderList.get(position).sprinter.profileImageThumbnail)) {
                // The photo is loaded only when a thumbnail URL is present. Otherwise a recycled
                // row drops the photo it showed.
                Glide.with(mContext).load(mOrderList.get(position).sprinter.profileImageThumbnail).into(myHolderView.sprinterIconIv);
            } else {
                Glide.with(mContext).clear(myHolderView.sprinterIconIv);
            }
            myHolderView.sprinterNameTv.setText(mOrderList.get(position).sprinter.name);
            myHolderView.sprinterPhoneTv.setText(mOrderList.get(position).sprinter.phoneNumber);
            // A rate of "0" is shown as 5 and any other non-empty rate as is; an empty or null
            // rate leaves the old text. The score view is hidden in this status right after.
            if (!TextUtils.isEmpty(mOrderList.get(position).sprinter.rate)) {
                if ("0".equals(mOrderList.get(position).sprinter.rate)) {
                    myHolderView.sprinterScoreTv.setText("5");
                } else {
                    myHolderView.sprinterScoreTv.setText(mOrderList.get(position).sprinter.rate);
                }
            }
            myHolderView.sprinterScoreTv.setVisibility(View.GONE);
            // Only DISPATCH shows the call area, and only here is its click handler attached.
            myHolderView.sprinterCallLl.setVisibility(View.VISIBLE);
            if (null != mOnCallClickListener) {
                myHolderView.sprinterCallLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = myHolderView.getAdapterPosition();
                        mOnCallClickListener.onButtonClick(view, pos);
                    }
                });
            }
        } else if ("GOT".equals(mOrderList.get(position).orderStatus)) {
            // GOT shows the score but not the call area, and whether the sprinter has been rated
            // decides the rest.
            myHolderView.dashline.setVisibility(View.VISIBLE);
            myHolderView.sprinterInfoLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mOrderList.get(position).sprinter.profileImageThumbnail)) {
                Glide.with(mContext).load(mOrderList.get(position).sprinter.profileImageThumbnail).into(myHolderView.sprinterIconIv);
            } else {
                Glide.with(mContext).clear(myHolderView.sprinterIconIv);
            }
            myHolderView.sprinterNameTv.setText(mOrderList.get(position).sprinter.name);
            myHolderView.sprinterPhoneTv.setText(mOrderList.get(position).sprinter.phoneNumber);
            myHolderView.sprinterScoreTv.setVisibility(View.VISIBLE);
            myHolderView.sprinterCallLl.setVisibility(View.GONE);
            // hasRate is a string parsed with Boolean.valueOf, so only "true", in any letter case,
            // counts as rated. Null or any other value shows the gray star with no number and a
            // yellow Rating button.
            if (!Boolean.valueOf(mOrderList.get(position).hasRate)) {
                myHolderView.sprinterScoreTv.setBackgroundResource(R.mipmap.star_gray);
                myHolderView.sprinterScoreTv.setText("");
                myHolderView.operationBtn.setVisibility(View.VISIBLE);
                myHolderView.operationBtn.setText(mContext.getText(R.string.Rating));
                myHolderView.operationBtn.setTextColor(mContext.getResources().getColor(R.color.Yellow));
                myHolderView.operationBtn.setBackgroundResource(R.mipmap.button_small_yellow);
            } else {
                // Once rated, the filled star carries the sprinter's rate and the operation button
                // is hidden.
                myHolderView.sprinterScoreTv.setBackgroundResource(R.mipmap.star);
                myHolderView.sprinterScoreTv.setText(mOrderList.get(position).sprinter.rate);
                myHolderView.operationBtn.setVisibility(View.GONE);
            }
        } else if ("CANCEL_ORDER".equals(mOrderList.get(position).orderStatus)) {
            // A cancelled order is the only one with a yellow dot, and its button becomes a
            // white-on-red Reorder.
            myHolderView.myOrderStatusIv.setImageResource(R.mipmap.pointyellow);
            myHolderView.sprinterInfoLayout.setVisibility(View.GONE);
            myHolderView.dashline.setVisibility(View.VISIBLE);
            myHolderView.operationBtn.setText(mContext.getText(R.string.Reorder));
            myHolderView.operationBtn.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            myHolderView.operationBtn.setBackgroundResource(R.drawable.boader_radius_bg_red);
            myHolderView.operationBtn.setVisibility(View.VISIBLE);
        }

        // View components event triggered.
        if (null != mOnItemClickListener) {
            // Each handler reads getAdapterPosition when tapped rather than using the bound
            // position, so the index stays right after rows move. It can be
            // RecyclerView.NO_POSITION while a row is being removed.
            myHolderView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 通过viewHolder获取当前的index
                    int pos = myHolderView.getAdapterPosition();
                    mOnItemClickListener.onItemClick(view, pos);
                }
            });
        }
        // The operation button means Cancel, Rating or Reorder depending on status, so the
        // listener has to check the order's status itself.
        if (null != mOnButtonClickListener) {
            myHolderView.operationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 通过viewHolder获取当前的index
                    int pos = myHolderView.getAdapterPosition();
                    // The cast holds because this handler is only set on operationBtn, which is a
                    // Button.
                    mOnButtonClickListener.onButtonClick((Button) view, pos);
                }
            });
        }
        // The photo handler is attached whatever the status, even when the sprinter block is
        // hidden.
        if (null != mOnIconClickListener) {
            myHolderView.sprinterIconIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 通过viewHolder获取当前的index
                    int pos = myHolderView.getAdapterPosition();
                    mOnIconClickListener.onButtonClick(view, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mOrderList == null ? 0 : mOrderList.size();
    }

    /**
     * Holds one row's views, looked up once when the row is created.
     */
    class MyHolderView extends RecyclerView.ViewHolder {
        ImageView myOrderStatusIv;
        TextView myOrderStatusTv;
        TextView myOrderNumberTv;
        TextView myOrderDateTv;
        TextView myOrderSenderTv;
        TextView myOrderRecipientTv;
        TextView myOrderTimeTv;
        TextView myOrderItemTv;
        DashView dashline;
        RelativeLayout sprinterInfoLayout;
        CircleImageView sprinterIconIv;
        TextView sprinterScoreTv;
        TextView sprinterNameTv;
        TextView sprinterPhoneTv;
        Button operationBtn;
        LinearLayout sprinterCallLl;

        public MyHolderView(@NonNull View itemView) {
            super(itemView);
            myOrderStatusIv = itemView.findViewById(R.id.my_order_status_iv);
            myOrderStatusTv = itemView.findViewById(R.id.my_order_status_tv);
            myOrderNumberTv = itemView.findViewById(R.id.my_order_number_tv);
            myOrderDateTv = itemView.findViewById(R.id.my_order_date_tv);
            myOrderSenderTv = itemView.findViewById(R.id.my_order_sender_tv);
            myOrderRecipientTv = itemView.findViewById(R.id.my_order_recipient_tv);
            myOrderTimeTv = itemView.findViewById(R.id.my_order_time_tv);
            myOrderItemTv = itemView.findViewById(R.id.my_order_item_tv);
            dashline = itemView.findViewById(R.id.dash_line);
            sprinterInfoLayout = itemView.findViewById(R.id.my_order_sprinter_info_layout);
            sprinterIconIv = itemView.findViewById(R.id.rate_service_sprinter_icon_iv);
            sprinterScoreTv = itemView.findViewById(R.id.my_order_sprinter_score_tv);
            sprinterNameTv = itemView.findViewById(R.id.my_order_sprinter_name_tv);
            sprinterPhoneTv = itemView.findViewById(R.id.my_order_sprinter_telephone_tv);
            operationBtn = itemView.findViewById(R.id.operation_btn);
            sprinterCallLl = itemView.findViewById(R.id.sprinter_call_ll);
        }
    }
}
