/*
 * Builds five star ImageViews in code in its only constructor, one child each; each star's click
 * listener repaints through setRating, then reports that star's count to the listener as a float.
 * No rating value is stored, so nothing can read or set it from outside.
 */
package com.melnetec.KhClient.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetec.KhClient.R;

/**
 * A row of five stars: a tap on a star chooses that many, fills them and tells the listener.
 * It starts with none chosen.
 */
public class RatingBar extends LinearLayout {

    private static final int STARS = 5;
    private OnRatingChangeListener listener;

    public interface OnRatingChangeListener {
        void onRatingChange(float RatingCount);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 36 dp in pixels: at density 2.0 each star is 72 px square, with 12 px margins on both
        // sides.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STARS; i++) {
            // Copied on each pass so every click listener keeps its own count, 1 to 5.
            final int count = i + 1;
            ImageView star = new ImageView(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 6, 0, size / 6, 0);
            star.setLayoutParams(params);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(count);
                    if (listener != null) {
                        listener.onRatingChange(count);
                    }
                }
            });
            addView(star);
        }
        setRating(0);
    }

    /**
     * Relies on the stars being children 0 to 4; any other child added before them would break the
     * cast or the order.
     */
    private void setRating(int count) {
        for (int i = 0; i < STARS; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < count ? R.mipmap.star : R.mipmap.star_gray);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }
}
