/*
 * Lets the user pick Khmer, English or Chinese and restarts the app in the chosen language.
 * onCreate marks the saved choice with a visible check image, falling back to the current locale's
 * language when nothing is saved. Each of the three rows calls setLanguage. It writes the choice
 * to shared preferences under "language", applies it to the app resources and relaunches
 * SplashActivity in a cleared task.
 */
package com.melnetec.KhClient.ui.me;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.ui.SplashActivity;
import com.melnetec.KhClient.util.SharePreferenceUitls;
import com.melnetec.KhClient.util.ToastUtils;

import java.util.Locale;

public class LanguageSettingActivity extends AppCompatActivity {
    private TextView titleTv;
    private ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);

        titleTv = findViewById(R.id.title_name_tv);
        titleTv.setText(getResources().getText(R.string.Language));
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RelativeLayout km_Rl = findViewById(R.id.set_km_btn);
        km_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLanguage("km");
            }
        });

        RelativeLayout en_Rl = findViewById(R.id.set_en_btn);
        en_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLanguage("en");
            }
        });

        RelativeLayout zh_Rl = findViewById(R.id.set_zh_btn);
        zh_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLanguage("zh");
            }
        });

        Resources resources = getResources();//获得res资源对象s
        Configuration config = resources.getConfiguration();//获得设置对象

        ImageView set_km = findViewById(R.id.set_km);
        ImageView set_en = findViewById(R.id.set_en);
        ImageView set_zh = findViewById(R.id.set_zh);

        // The stored value is used if present, otherwise the current locale's language. Any value
        // other than km, en or zh matches no case, so the three images keep the visibility set in
        // the layout.
        switch ((String) SharePreferenceUitls.get(this, "language", config.locale.getLanguage())){
            case "km":
                set_km.setVisibility(View.VISIBLE);
                set_en.setVisibility(View.INVISIBLE);
                set_zh.setVisibility(View.INVISIBLE);
                break;
            case "en":
                set_km.setVisibility(View.INVISIBLE);
                set_en.setVisibility(View.VISIBLE);
                set_zh.setVisibility(View.INVISIBLE);
                break;
            case "zh":
                set_km.setVisibility(View.INVISIBLE);
                set_en.setVisibility(View.INVISIBLE);
                set_zh.setVisibility(View.VISIBLE);
                break;
        }
    }

    //设置语言类型
    private void setLanguage(String lan) {
        Resources resources = getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        // java.util.Locale lowercases language codes, so "ZH" gives the same locale as "zh". A
        // code outside the three cases leaves config.locale unchanged.
        switch (lan) {
            case "zh":
                config.locale = new Locale("ZH");
                break;
            case "en":
                config.locale = new Locale("EN");
                break;
            case "km":
                config.locale = new Locale("KM");
                break;
        }
        // The preference is written before the restart so the chosen code is persisted beyond the
        // cleared task.
        SharePreferenceUitls.put(this, "language", lan);
        // Applies the changed locale to this Resources object together with the current display
        // metrics.
        resources.updateConfiguration(config, dm);
        //清除所有activity线程，并重启

        ToastUtils.ToastShortCenter(this, getString(R.string.System_restart_for_language_setting));
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK combined with NEW_TASK finishes every activity in the task, including this
        // one, so the app starts again from SplashActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
