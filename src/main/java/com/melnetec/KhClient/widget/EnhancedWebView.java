/*
 * WebView subclass whose three constructors only pass their arguments on to WebView's, so it adds
 * no behaviour of its own.
 */
package com.melnetec.KhClient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class EnhancedWebView extends WebView {

    private Context mContext;
    public EnhancedWebView(Context context) {
        super(context);

    }
    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public EnhancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
    
    
}
