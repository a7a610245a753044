/*
 * Handler that shows or dismisses a progress dialog when it gets message 1 or 2, running that work
 * on the Looper of the thread that built it. The dialog is created lazily on the first show and
 * set to null on dismiss, so a later show builds a fresh one. When cancelable, a user cancel calls
 * the listener, which ProgressSubscriber uses to unsubscribe.
 */
package com.melnetec.KhClient.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.melnetec.KhClient.util.DialogUtils;
import com.melnetec.KhClient.util.SurveyDialogUtils;

public class ProgressDialogHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private ProgressDialog pd;

    private Context context;
    private ProgressCancelListener mProgressCancelListener;

    private boolean cancelable;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener, boolean cancelable) {
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    private void initProgressDialog() {
        // Repeated show messages do nothing while a dialog exists, so only one dialog is created
        // until it is dismissed.
        if (pd == null) {
            pd = DialogUtils.createProgressDialog(context,SurveyDialogUtils.IOS_STYLE);
            pd.setCancelable(cancelable);

            // With cancelable false the dialog cannot be cancelled by the user, so no cancel
            // listener is attached and the callback never runs.
            if (cancelable) {
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mProgressCancelListener.onCancelProgress();
                    }
                });
            }

            if (!pd.isShowing()) {
                pd.show();
            }
        }
    }

    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                initProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
        }
    }
}
