/*
 * A TextWatcher that rewrites the counter after each edit from the text's current length; it only
 * displays, and does not stop typing past max.
 */
package com.melnetec.KhClient.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Shows how many characters of the most allowed are typed, as "n/max".
 */
public class TextCounter implements TextWatcher {

    private final TextView counter;
    private final int max;

    public TextCounter(TextView counter, int max) {
        this.counter = counter;
        this.max = max;
        counter.setText("0/" + max);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For "hello" with max 200 the counter reads "5/200".
        counter.setText(s.length() + "/" + max);
    }
}
