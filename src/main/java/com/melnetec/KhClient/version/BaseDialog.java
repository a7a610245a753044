/*
 * Dialog whose theme and content layout come from its constructor, and which is not cancelled by a
 * touch outside it.
 */
package com.melnetec.KhClient.version;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    private int layoutRes;

    public BaseDialog(Context context, int theme, int layoutRes) {
        super(context, theme);
        setContentView(layoutRes);
        this.layoutRes = layoutRes;

        setCanceledOnTouchOutside(false);
    }
}
