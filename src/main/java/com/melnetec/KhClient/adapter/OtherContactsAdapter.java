/*
 * Lists contacts as rows showing a name, a phone line built from area code and number, a city
 * label and an address. It offers three separate callbacks: row tap, row long press and a tap on
 * the row's edit button. Each callback is attached in onBindViewHolder only if it was set
 * beforehand, so the setters should be called before the list is shown or be followed by a rebind.
 * All callbacks receive the holder's current adapter position, which the caller maps back to its
 * own list.
 */
package com.melnetec.KhClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.model.Response.RspContact;
import com.melnetec.KhClient.util.CityNameUtils;

import java.util.ArrayList;

public class OtherContactsAdapter extends RecyclerView.Adapter<OtherContactsAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<RspContact> mOtherContactsList;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnEditBtnClickListener mOnEditBtnClickListener;
    /**
     * Passed unchanged to CityNameUtils.getSelectedCity on every bind to choose how the contact's
     * City value becomes the displayed text.
     */
    private int citySelectedType = 3;

    /**
     * The list reference is kept, not copied, so the caller edits that list and notifies the
     * adapter to refresh the rows.
     */
    public OtherContactsAdapter(Context context, ArrayList<RspContact> otherContactsList) {
        this.mContext = context;
        this.mOtherContactsList = otherContactsList;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View v, int pos);
    }

    public interface OnEditBtnClickListener {
        void onEditBtnClick(View v, int pos);
    }

    /**
     * 点击触发事件
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    public void setOnEditBtnClickListener(OnEditBtnClickListener listener) {
        this.mOnEditBtnClickListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row itself. The parent is
        // still passed so that the row's layout params are built for it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.other_contact_list_item,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OtherContactsAdapter.MyViewHolder myViewHolder, int i) {
        myViewHolder.nameTv.setText(mOtherContactsList.get(i).Name);
        // This is plain string concatenation: areaCode "86" and PhoneNumber "1234" give "86-1234",
        // and a null field appears as the word "null".
        myViewHolder.phoneTv.setText(mOtherContactsList.get(i).areaCode +"-"+ mOtherContactsList.get(i).PhoneNumber);
        myViewHolder.addressDetailTv1.setText(CityNameUtils.getSelectedCity(citySelectedType,mOtherContactsList.get(i).City));
        myViewHolder.addressDetailTv2.setText(mOtherContactsList.get(i).Address);

        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured from i, so it stays
                    // correct after items move. It can be RecyclerView.NO_POSITION while changes
                    // are pending layout.
                    int pos = myViewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v,pos);
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            myViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = myViewHolder.getAdapterPosition();
                    //如果需要考虑viewType，则使用holder.getItemViewType()
                    mOnItemLongClickListener.OnItemLongClick(v,pos);

                    // The long press is consumed, so the row click listener does not also fire
                    // when the finger lifts.
                    return true;
                }
            });
        }
        if (mOnEditBtnClickListener != null) {
            // The edit button has its own click handler, so a tap on it fires onEditBtnClick
            // rather than the row's onItemClick.
            myViewHolder.editContactBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = myViewHolder.getAdapterPosition();
                    //如果需要考虑viewType，则使用holder.getItemViewType()
                    mOnEditBtnClickListener.onEditBtnClick(v,pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so binding never indexes into it.
        if(mOtherContactsList==null){
            return 0;
        }else {
            return mOtherContactsList.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv, phoneTv, addressDetailTv1, addressDetailTv2;
        ImageButton editContactBtn;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            nameTv = itemView.findViewById(R.id.name_tv);
            phoneTv = itemView.findViewById(R.id.phone_tv);
            addressDetailTv1 = itemView.findViewById(R.id.address_detail_tv1);
            addressDetailTv2 = itemView.findViewById(R.id.address_detail_tv2);
            editContactBtn = itemView.findViewById(R.id.edit_contact_btn);
        }
    }
}
