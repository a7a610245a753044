/*
 * An edit field that takes digits only, capped at CODE_LENGTH, and reports each change to a single
 * listener. inputComplete is called whenever characters are added, and deleteContent whenever
 * characters are only removed.
 */
package com.melnetec.KhClient.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field for a security code of CODE_LENGTH digits; it tells its listener of each digit typed
 * or deleted.
 */
public class IdentifyingCodeView extends AppCompatEditText {

    public static final int CODE_LENGTH = 4;
    private InputCompleteListener inputCompleteListener;

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }

    public IdentifyingCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter drops input beyond four characters, so a pasted "123456" keeps only
        // "1234".
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputCompleteListener == null) {
                    return;
                }
                // A change that adds characters counts as input even when it also replaces some.
                // inputComplete therefore fires on every digit, not only on the fourth, so the
                // listener must check the length itself.
                if (count > 0) {
                    inputCompleteListener.inputComplete();
                } else if (before > 0) {
                    inputCompleteListener.deleteContent();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        inputCompleteListener = listener;
    }

    public String getTextContent() {
        // Gives "" instead of null when the field has no text.
        return getText() == null ? "" : getText().toString();
    }

    public int getTextCount() {
        // Always returns CODE_LENGTH, not the number typed; "12" still gives 4.
        return CODE_LENGTH;
    }
}
