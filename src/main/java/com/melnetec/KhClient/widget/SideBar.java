/*
 * Draws the 28 symbols in equal bands down the view and turns a touch's height into a band index.
 * chosen holds the last band reported, so the listener and overlay fire only when the finger moves
 * into a new band. Both reset when the finger lifts or the gesture is cancelled.
 */
package com.melnetec.KhClient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letters down the side of a list; touching one tells the listener and shows the letter in
 * the overlay text view.
 */
public class SideBar extends View {

    /**
     * The order sets each band: band i shows LETTERS[i], with "*" at the top and "#" at the
     * bottom.
     */
    public static final String[] LETTERS = {"*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView overlay;
    /**
     * -1 means no band is chosen, so the first band touched is always reported.
     */
    private int chosen = -1;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        overlay = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a height of 560 gives a cell of 20, and the text size is the smaller of 16
        // and 80% of the width.
        float cell = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            // Each baseline sits 20% of a cell above the band's bottom edge: for cell 20, band 0
            // is drawn at y=16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, y=100 on a height of 560 gives 100/560*28=5, which is "E". A y past the
        // bottom gives 28 or more and is dropped by the bounds check below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Resetting chosen lets a fresh touch on the same letter report it again.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (overlay != null) {
                overlay.setVisibility(INVISIBLE);
            }
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (overlay != null) {
                overlay.setText(LETTERS[index]);
                overlay.setVisibility(VISIBLE);
            }
        }
        // Returning true for every event, including the first down, keeps the rest of the gesture
        // coming to this view.
        return true;
    }
}
