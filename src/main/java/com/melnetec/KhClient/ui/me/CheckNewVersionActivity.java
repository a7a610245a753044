/*
 * A title-less activity that announces a new app version. It shows the version name, size and
 * remark passed in as intent extras. The update button opens the app's Google Play listing and
 * closes. Tapping the root layout or the close button also closes. The theme's activity-close
 * animations are read once in onCreate and applied in the overridden finish().
 */
package com.melnetec.KhClient.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetec.KhClient.R;

import java.text.DecimalFormat;

public class CheckNewVersionActivity extends Activity
{
    private Button updateBtn;
    private TextView versionNameTv;
    private TextView sizeTv;
    private TextView remarkTv;
    private ImageButton closeBtn;
    /**
     * Size in millions of the incoming unit, set by the parse in onCreate.
     */
    private double sizeDouble;
    /**
     * Animation resource ids read from the theme by restoreAnim; they stay 0 when the theme
     * defines none.
     */
    protected int activityCloseEnterAnimation;
    protected int activityCloseExitAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because window features cannot be requested after content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉Activity的标题栏

        setContentView(R.layout.activity_new_version);
        RelativeLayout updateLayout = findViewById(R.id.new_version_layout);
        updateBtn = findViewById(R.id.update_now);
        versionNameTv = findViewById(R.id.version_tv);
        sizeTv = findViewById(R.id.size_tv);
        remarkTv = findViewById(R.id.remark_tv);
        closeBtn = findViewById(R.id.close_btn);

        final Intent intent = getIntent();
        // Each extra is read as a Serializable and cast to String; a missing extra gives null.
        String versionName = (String)intent.getSerializableExtra("versionName");
        String size = (String)intent.getSerializableExtra("size");
        String remark = (String)intent.getSerializableExtra("remark");
        versionNameTv.setText(getResources().getText(R.string.Version) + versionName);

        try
        {
            // The size is divided by 1,000,000 and formatted with one decimal. For example,
            // "15400000" gives 15.4 and shows "15.4M", and "523000" gives 0.523 and shows "0.5M".
            sizeDouble = Double.parseDouble(size)/1000000.0;
            DecimalFormat decimalFormat=new DecimalFormat("#0.0");//保留1位小数,不足时以0补足.
            sizeTv.setText(getResources().getText(R.string.Size) + decimalFormat.format(sizeDouble)+ "M");
        }
        catch (Exception e)
        {
            // Reached when size is null (NullPointerException) or not numeric
            // (NumberFormatException). The raw text is shown with no unit.
            sizeTv.setText(getResources().getText(R.string.Size) + size);
        }


        remarkTv.setText(remark);

        // The root layout fills the window, so a tap anywhere not handled by a child view
        // dismisses the screen.
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckNewVersionActivity.this.finish();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckNewVersionActivity.this.finish();
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the listing with ACTION_VIEW and then closes this screen, so returning
                // from the store does not show the notice again.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri url = Uri.parse("https://play.google.com/store/apps/details?id=com.melnetec.KhClient");
                intent.setData(url);
                CheckNewVersionActivity.this.startActivity(intent);
                CheckNewVersionActivity.this.finish();
            }
        });

        // Runs last in onCreate. A finish() before this point would pass 0 for both animations.
        restoreAnim();
    }

    /**
     * 读取主题中的Activity关闭动画，供finish()时使用
     */
    private void restoreAnim() {
        // Two-step lookup: first the theme's windowAnimationStyle resource id, then the close
        // enter and exit animations inside that style. Each TypedArray is recycled once read, and
        // getResourceId returns 0 for anything missing.
        int[] attrs = new int[]{
                android.R.attr.windowAnimationStyle
        };
        TypedArray typedArrayParent = getTheme().obtainStyledAttributes(attrs);
        int windowAnimationStyleResId = typedArrayParent.getResourceId(0, 0);
        typedArrayParent.recycle();

        TypedArray typedArray = getTheme().obtainStyledAttributes(
                windowAnimationStyleResId,
                new int[] {
                        android.R.attr.activityCloseEnterAnimation,
                        android.R.attr.activityCloseExitAnimation
                });
        activityCloseEnterAnimation = typedArray.getResourceId(0,0);
        activityCloseExitAnimation = typedArray.getResourceId(1,0);
        typedArray.recycle();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so it applies to this closing transition; a value of 0
        // means no animation for that side.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

}
