/*
 * Inflates popup_share into a full-width pop-up, shows only the targets switched on, and gives
 * each one a handler that closes the window and shares through one app package. The three static
 * arrays are read by the same index, so a channel key, its package and its view id always travel
 * together. share() builds a plain-text send intent from content and falls back to a toast naming
 * the target's label when that package cannot receive it.
 */
package com.melnetec.KhClient.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.util.ToastUtils;

import java.util.Map;

/**
 * A pop-up along the bottom of the screen with the share targets that the caller turns on (keys
 * wxsession, wxmoment, facebook, twitter, line, whatsapp). A tap on a target hands the text of
 * the content (shareTitle, shareDescription, shareUrl) to that app; the cancel listener is the
 * caller's. It shows itself over the parent view as soon as it is made.
 */
public class ShareImformationWindow extends PopupWindow {

    /**
     * Index i of CHANNELS, PACKAGES and TARGETS describes one target, so all three arrays must
     * keep the same length and order. Both WeChat keys aim at the same package.
     */
    private static final String[] CHANNELS = {"wxsession", "wxmoment", "facebook", "twitter", "line", "whatsapp"};
    private static final String[] PACKAGES = {"com.tencent.mm", "com.tencent.mm", "com.facebook.katana",
            "com.twitter.android", "jp.naver.line.android", "com.whatsapp"};
    private static final int[] TARGETS = {R.id.share_wxsession_tv, R.id.share_wxmoment_tv, R.id.share_facebook_tv,
            R.id.share_twitter_tv, R.id.share_line_tv, R.id.share_whatsapp_tv};

    public ShareImformationWindow(final Activity activity, View parent, Map<String, Boolean> channels,
                                  final Map<String, String> content, View.OnClickListener onCancel) {
        // The final true makes the window focusable, so it takes key input such as Back while it
        // shows.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorWhite)));
        for (int i = 0; i < CHANNELS.length; i++) {
            // target is final so the click handler can read its on-screen label when the tap
            // comes.
            final TextView target = getContentView().findViewById(TARGETS[i]);
            final String packageName = PACKAGES[i];
            // A missing key and a null value both count as off. For example, {"facebook": true}
            // shows only the Facebook target. channels itself must be non-null.
            target.setVisibility(Boolean.TRUE.equals(channels.get(CHANNELS[i])) ? View.VISIBLE : View.GONE);
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The window closes first. The label is passed on only to name the app in the
                    // toast.
                    share(activity, packageName, target.getText().toString(), content);
                }
            });
        }
        getContentView().findViewById(R.id.share_cancel_tv).setOnClickListener(onCancel);
        // The pop-up shows at once, so parent must already be attached to a window.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private static void share(Activity activity, String packageName, String appName, Map<String, String> content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Restricting the intent to one package means startActivity throws when that app is
        // absent, instead of opening a chooser.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, content.get("shareTitle"));
        // Each line of the text comes from one content key, and a missing key is written as
        // "null". For example, title "Hi", no description and url "u" give "Hi\nnull\nu".
        intent.putExtra(Intent.EXTRA_TEXT, content.get("shareTitle") + "\n" + content.get("shareDescription")
                + "\n" + content.get("shareUrl"));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.ToastShortCenter(activity, activity.getString(R.string.App_not_installed, appName));
        }
    }
}
