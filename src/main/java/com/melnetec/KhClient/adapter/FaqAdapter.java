/*
 * Renders FAQ entries in a RecyclerView as titles that can be tapped to show or hide their
 * answers. Binding fills the texts, puts the row back in the collapsed state and installs a click
 * handler that toggles the answer panel, the icon and the title weight on that same holder.
 * Nothing outside the adapter is told about taps.
 */
package com.melnetec.KhClient.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.model.Response.RspFaqRow;

import java.util.ArrayList;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.MyHolderView> {

    private Context mContext;

    /**
     * The caller's list, kept by reference; null is treated as empty.
     */
    private ArrayList<RspFaqRow> mFaqRows;

    public FaqAdapter(Context context, ArrayList<RspFaqRow> faqRows) {
        this.mContext = context;
        this.mFaqRows = faqRows;
    }

    @NonNull
    @Override
    public MyHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent for its layout params without attaching, since RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.faq_list_item, parent, false);
        return new MyHolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolderView myHolderView, int position) {
        myHolderView.titleTv.setText(mFaqRows.get(position).Title);
        myHolderView.contentTv.setText(mFaqRows.get(position).Content);
        // Each tap flips the row. Expanded shows the answer with a normal-weight title and the
        // triangle icon. Collapsed hides it with a bold title and the next icon. INVISIBLE counts
        // as collapsed. The open state lives only in the view's visibility, not in the FAQ data,
        // so a reused row starts collapsed.
        myHolderView.titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        myHolderView.viewMoreBtn.setImageResource(R.mipmap.next);
        myHolderView.contentLl.setVisibility(View.GONE);
        // The handler works on the holder, not on a position, so it toggles whatever row the
        // holder shows when tapped. It is replaced on every bind.
        myHolderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myHolderView.contentLl.getVisibility() == View.GONE || myHolderView.contentLl.getVisibility() == View.INVISIBLE) {
                    myHolderView.titleTv.setTypeface(Typeface.DEFAULT);
                    myHolderView.viewMoreBtn.setImageResource(R.mipmap.triangle);
                    myHolderView.contentLl.setVisibility(View.VISIBLE);
                } else {
                    myHolderView.titleTv.setTypeface(Typeface.DEFAULT_BOLD);
                    myHolderView.viewMoreBtn.setImageResource(R.mipmap.next);
                    myHolderView.contentLl.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFaqRows == null ? 0 : mFaqRows.size();
    }

    /**
     * Caches the four views of one row, so binding and toggling need no further lookups.
     */
    class MyHolderView extends RecyclerView.ViewHolder {
        ImageButton viewMoreBtn;
        TextView titleTv;
        TextView contentTv;
        LinearLayout contentLl;

        public MyHolderView(@NonNull View itemView) {
            super(itemView);
            viewMoreBtn = itemView.findViewById(R.id.viewmore_btn);
            titleTv = itemView.findViewById(R.id.title_tv);
            contentTv = itemView.findViewById(R.id.content_tv);
            contentLl = itemView.findViewById(R.id.content_ll);
        }
    }
}
