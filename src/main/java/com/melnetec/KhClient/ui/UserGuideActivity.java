/*
 * Shows a fixed sequence of seven guide layouts, advancing one step on each onClick call and
 * finishing after the seventh. Layouts six and seven have a top view stretched by the status bar
 * height, measured once in onCreate. On finish it plays the theme's close animation pair, also
 * read once in onCreate.
 */
package com.melnetec.KhClient.ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.melnetec.KhClient.R;

public class UserGuideActivity extends Activity implements View.OnClickListener {
    /**
     * Index of the layout on screen; it starts at 1 because onCreate shows the first guide.
     */
    private int sceneindex = 1;
    private int statusBarHeight = 0;
    private View topView;
    private ViewGroup.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_guide1);
        statusBarHeight = getStatusBarHeight();
        restoreAnim();
    }

    @Override
    public void onClick(View v) {
        // Incremented before the switch, so the first click shows layout 2 and the seventh click,
        // giving index 8, reaches default and closes the guide.
        sceneindex++;
        switch (sceneindex) {
            case 2:
                setContentView(R.layout.activity_user_guide2);
                break;
            case 3:
                setContentView(R.layout.activity_user_guide3);
                break;
            case 4:
                setContentView(R.layout.activity_user_guide4);
                break;
            case 5:
                setContentView(R.layout.activity_user_guide5);
                break;
            case 6:
                setContentView(R.layout.activity_user_guide6);
                topView = findViewById(R.id.topView);
                layoutParams = topView.getLayoutParams();
                // Height grows by the status bar height; if the system resource was not found the
                // value is -1 and the view shrinks by one pixel.
                layoutParams.height += statusBarHeight;
                topView.setLayoutParams(layoutParams);
                break;
            case 7:
                setContentView(R.layout.activity_user_guide7);
                topView = findViewById(R.id.topView);
                layoutParams = topView.getLayoutParams();
                layoutParams.height += statusBarHeight;
                topView.setLayoutParams(layoutParams);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Looks up the system dimension by name and returns -1 when the platform has no such resource.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    protected int activityCloseEnterAnimation;
    protected int activityCloseExitAnimation;

    /**
     * Resolves the theme's window animation style first, then reads the close enter and exit
     * animations from that style; 0 is stored when either is undefined.
     */
    private void restoreAnim() {
        int[] attrsAni = new int[]{android.R.attr.windowAnimationStyle};
        TypedArray typedArrayAni = this.getTheme().obtainStyledAttributes(attrsAni);
        int windowAnimationStyleResId = typedArrayAni.getResourceId(0, 0);
        typedArrayAni.recycle();

        attrsAni = new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation};
        typedArrayAni = this.getTheme().obtainStyledAttributes(windowAnimationStyleResId, attrsAni);
        activityCloseEnterAnimation = typedArrayAni.getResourceId(0, 0);
        activityCloseExitAnimation = typedArrayAni.getResourceId(1, 0);
        typedArrayAni.recycle();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish, so the closing transition uses the animations read by
        // restoreAnim.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }
}
