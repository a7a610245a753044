/*
 * Maps one state number onto a spinner, a message or no overlay at all. A tap calls the listener's
 * refresh only while the failure text is on screen.
 */
package com.melnetec.KhClient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.network.SubscriberOnRefreshListener;

/**
 * Covers a list while it loads: 0 loading, 2 nothing found, 3 failed (a tap retries), 4 hidden.
 */
public class LoadingView extends LinearLayout {

    public boolean hasData = false;
    private final ProgressBar progressBar;
    private final TextView messageTv;
    private SubscriberOnRefreshListener refreshListener;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Being clickable, the overlay takes the touches itself, so the list underneath gets none
        // while it is covered.
        setClickable(true);
        progressBar = new ProgressBar(context);
        messageTv = new TextView(context);
        messageTv.setGravity(Gravity.CENTER);
        addView(progressBar);
        addView(messageTv);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry is decided by the text on screen, not by a stored state, so a tap
                // refreshes only after setStatue(3). With no listener set, a tap does nothing.
                if (refreshListener != null && messageTv.getText().equals(getContext().getText(R.string.Load_failed_tap_to_retry))) {
                    refreshListener.refresh();
                }
            }
        });
    }

    public void setOnRefreshListener(SubscriberOnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Trace: 0 shows the spinner with empty text, 2 shows the no-data text without a spinner, and
     * 4 hides the whole view. Any other value, such as 1, leaves it visible with neither spinner
     * nor text.
     */
    public void setStatue(int statue) {
        setVisibility(statue == 4 ? GONE : VISIBLE);
        progressBar.setVisibility(statue == 0 ? VISIBLE : GONE);
        if (statue == 2) {
            messageTv.setText(R.string.No_data);
        } else if (statue == 3) {
            messageTv.setText(R.string.Load_failed_tap_to_retry);
        } else {
            messageTv.setText("");
        }
    }
}
