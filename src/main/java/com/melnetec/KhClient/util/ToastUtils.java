package com.melnetec.KhClient.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts shown in the middle of the screen.
 */
public class ToastUtils {

    private static Toast singleton;

    public static void ToastShortCenter(Context context, String message) {
        show(Toast.makeText(context, message, Toast.LENGTH_SHORT));
    }

    public static void ToastLongCenter(Context context, String message) {
        show(Toast.makeText(context, message, Toast.LENGTH_LONG));
    }

    /**
     * One toast for all calls: a new message replaces the one on screen.
     */
    public static void SingletonToastShortCenter(Context context, String message) {
        if (singleton == null) {
            singleton = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            singleton.setText(message);
        }
        show(singleton);
    }

    private static void show(Toast toast) {
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
