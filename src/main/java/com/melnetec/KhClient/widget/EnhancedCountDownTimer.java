/*
 * Countdown that keeps a button unclickable and shows the remaining seconds on each tick, then
 * restores its text and clickability when time runs out.
 */
package com.melnetec.KhClient.widget;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Enhanced CountDownTimer
 */

public class EnhancedCountDownTimer extends CountDownTimer {

	private Button viewBtn;
	private String btnText;

	public EnhancedCountDownTimer(long millisInFuture, long countDownInterval, Button btn, String btnText) {
		super(millisInFuture, countDownInterval);
		viewBtn = btn;
		this.btnText = btnText;
	}


	@Override
	public void onTick(long millisUntilFinished) {
		viewBtn.setClickable(false);
		// Integer division truncates, so 59500 ms left shows "59 s".
		viewBtn.setText(millisUntilFinished / 1000 + " s");
	}

	@Override
	public void onFinish() {
		viewBtn.setText(this.btnText);
		viewBtn.setClickable(true);
	}
}
