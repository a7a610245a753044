/*
 * Builds a transparent iOS-style loading dialog, and fills an AlertDialog with the survey layout,
 * its message, the OK text and two button listeners. showDialog must run before dontRemainMe,
 * because the "don't remind me" checkbox that method reads exists only once the survey layout is
 * set.
 */
package com.melnetec.KhClient.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.widget.IOSLoadingDialog;

/***
 *          调研对话框
 *          ProgressBar 工具类
 *
 */

public class SurveyDialogUtils {


	/**
	 * 默认加载
	 */
	public static ProgressDialog createSurveyDialog(Context context, int type) {
		// Material style and unknown types both yield null, so callers must handle a null dialog.
		if (type == MD_STYLE) {
			return null;
		} else if (type == IOS_STYLE) {
			ProgressDialog surveyDg = new IOSLoadingDialog(context);
			// Clearing the window background lets only the dialog's own view show.
			surveyDg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			return surveyDg;
		} else {
			return null;
		}
	}

	/**
	 * StyleMaterialDesign
	 */
	public static final int MD_STYLE = 2;

	/**
	 * StyleIOS
	 */
	public static final int IOS_STYLE = 1;

	/**
	 * Dialog
	 */
	public static void showDialog(AlertDialog alertDialog, String dialogMessage, String okString, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		// show() comes first so the survey layout set next replaces the content the dialog builds
		// when shown.
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.survey_dialog);
		TextView dialogMessageTV = alertDialog.getWindow().findViewById(R.id.dialog_message);
		dialogMessageTV.setText(dialogMessage);
		TextView dialogOkTV = alertDialog.getWindow().findViewById(R.id.dialog_ok_tv);
		dialogOkTV.setText(okString);
		// Nothing here dismisses the dialog; closing it is left to the listeners.
		alertDialog.getWindow().findViewById(R.id.dialog_cancel_tv).setOnClickListener(cancelListener);
		alertDialog.getWindow().findViewById(R.id.dialog_ok_tv).setOnClickListener(okListener);
	}

	/**
	 * 不再提醒
	 * @param alertDialog 对话框
	 */
	public static boolean dontRemainMe(AlertDialog alertDialog) {
		CheckBox dontRemindMeCB = alertDialog.getWindow().findViewById(R.id.dont_remind_me_cb);
		if (dontRemindMeCB.isChecked()) {
			return true;
		} else {
			return false;
		}

	}

}
