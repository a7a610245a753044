/*
 * A title-less overlay that lets the user pick a contact method and reports the choice to the
 * caller through result codes. Choosing the form returns -2. Choosing the phone returns -3 with a
 * "Dial" extra set to true, but only once the CALL_PHONE permission is granted; if it is missing,
 * the permission is requested first. Tapping the background closes without a result, and close
 * animations are read from the theme as in the other overlays.
 */
package com.melnetec.KhClient.ui.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.melnetec.KhClient.R;

public class ContactUsActivity extends Activity
{

    private AlertDialog dialog;
    protected int activityCloseEnterAnimation;
    protected int activityCloseExitAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉Activity的标题栏

        setContentView(R.layout.activity_contact_us_way);
        // The background layout, whose tap dismisses the overlay.
        LinearLayout contactUsLayout = findViewById(R.id.contact_us_way_layout);
        ImageView contactUsFormIv = (ImageView) findViewById(R.id.contact_us_form_iv);
        ImageView contactUsPhoneIv = (ImageView) findViewById(R.id.contact_us_phone_iv);

        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUsActivity.this.finish();
            }
        });

        contactUsFormIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // -2 and -3 differ from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
                // tell the form choice from the phone choice and from a plain dismissal.
                ContactUsActivity.this.setResult(-2, intent);  // 表单
                ContactUsActivity.this.finish();
            }
        });

        contactUsPhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without the permission, a request is made with code 0 and the overlay stays open
                // until onRequestPermissionsResult answers. With the permission, the phone result
                // is returned at once.
                if (ActivityCompat.checkSelfPermission(ContactUsActivity.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ContactUsActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE}, 0);

                } else {
                    Intent intent = new Intent();
                    intent.putExtra("Dial", true);
                    ContactUsActivity.this.setResult(-3, intent);  // 电话
                    ContactUsActivity.this.finish();
                }

            }
        });

        restoreAnim();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 matches the request made by the phone icon. An empty grantResults array
        // (interrupted request) or a denial leaves the overlay open with no result set.
        switch (requestCode)
        {
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent();
                    intent.putExtra("Dial", true);
                    // Same result as the direct path when permission was already held.
                    ContactUsActivity.this.setResult(-3, intent);
                    ContactUsActivity.this.finish();
                }
                break;
        }
    }

    /**
     * 读取主题中的Activity关闭动画，供finish()时使用
     */
    private void restoreAnim() {
        // Same two-step theme lookup as in the version notice. Both TypedArrays are recycled, and
        // missing ids become 0.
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
        // Applies the theme's close animations to this transition; 0 means no animation.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }


}
