package com.melnetec.KhClient.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.melnetec.KhClient.R;

/**
 * A small loading dialog: a spinner over a rounded dark square.
 */
public class IOSLoadingDialog extends ProgressDialog {

    public IOSLoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ios_loading);
    }
}
