package com.melnetec.KhClient.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.version.BaseDialog;

/**
 * The app's dialogs: the loading dialog, OK/Cancel and OK questions, and a dialog that shows a
 * layout.
 */
public class DialogUtils {

    public static ProgressDialog createProgressDialog(Context context, int type) {
        return SurveyDialogUtils.createSurveyDialog(context, type);
    }

    /**
     * Cancel closes the dialog; the OK listener decides what OK does, closing included.
     */
    public static void showCustomOKCancelDialog(final AlertDialog alertDialog, String message, String okText, View.OnClickListener okListener) {
        SurveyDialogUtils.showDialog(alertDialog, message, okText, okListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    public static void showCustomOKDialog(AlertDialog alertDialog, String message, View.OnClickListener okListener) {
        showCustomOKCancelDialog(alertDialog, message, alertDialog.getContext().getString(R.string.OK), okListener);
        alertDialog.getWindow().findViewById(R.id.dialog_cancel_tv).setVisibility(View.GONE);
    }

    /**
     * Shows the layout; a tap on it closes the dialog.
     */
    public static void showDialog(Context context, int layoutRes) {
        final BaseDialog dialog = new BaseDialog(context, R.style.DialogStyle, layoutRes);
        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
