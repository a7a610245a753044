/*
 * Acts as the app's entry screen. It applies the saved or detected UI language and refreshes the
 * cached area data. It then either restores a saved session by fetching the user profile and
 * jumping to the main screen, or shows a looping background video with login, signup and guest
 * buttons. Area data lives in two private files, one holding the area list and one holding its
 * version. The server version is compared with the stored one, and the list is downloaded again
 * only when they differ. The version file is written only after the list was saved. Video playback
 * follows the surface lifecycle and is paused and resumed with the activity.
 */
package com.melnetec.KhClient.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.base.BaseSplashAppCompatActivity;
import com.melnetec.KhClient.model.Response.RspAreaVersion;
import com.melnetec.KhClient.model.Response.RspProCityAreas;
import com.melnetec.KhClient.model.Response.RspUserProfile;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.ui.signup.SignupActivity;
import com.melnetec.KhClient.util.SharePreferenceUitls;
import com.melnetec.KhClient.util.ToastUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import retrofit2.Response;

public class SplashActivity extends BaseSplashAppCompatActivity {

    private static final String KEY_EXTRAS = "n_extras";

    private String FCMExtra;
    private String JPushExtra;

    private Button btnLogin;
    private Button btnSignup;
    private TextView anonimousInBtn;

    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;

    /**
     * Latest area version fetched from the server in checkAreaVersion. writeCitiesVersion persists
     * this field, so it is assigned before writeCities is ever triggered.
     */
    private RspAreaVersion citiesVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        // When the activity is not the root of its task it closes at once, so no second splash,
        // session check or video starts.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        String language = getResources().getConfiguration().locale.getLanguage();
        String localLanguage = (String) SharePreferenceUitls.get(SplashActivity.this, "language", "");
        // On first run the system language is kept only if it is Khmer, English or Chinese,
        // otherwise English; a device set to French stores and applies "en". Later runs use the
        // stored choice and ignore the system setting.
        if (TextUtils.isEmpty(localLanguage)) {
            if (!"km".equals(language) && !"en".equals(language) && !"zh".equals(language)) {
                language = "en";
            }
            SharePreferenceUitls.put(SplashActivity.this, "language", language);
            setLanguage(language);
        } else {
            setLanguage(localLanguage);
        }
        // The area refresh runs before the session branch, so it happens for both logged-in and
        // anonymous starts.
        checkAreaVersion();
        String sessionId = (String) SharePreferenceUitls.get(SplashActivity.this, "sessionid", "");
        // The stored session id, possibly empty, is handed to the application object before the
        // profile request is sent.
        JtApplication.getInstance().setSessionid(sessionId);
        if (!TextUtils.isEmpty(sessionId)) {
            SubscriberOnNextListener nextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                @Override
                public void onNext(Response<ResponseEntity> response) {
                    // On success the profile is stored globally and the splash is replaced by the
                    // main screen; this branch sets no layout of its own.
                    RspUserProfile rspUserProfile = ResponseEntity.fromJson(response, RspUserProfile.class);
                    JtApplication.getInstance().setUser(rspUserProfile);
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
            RequestDataEntity requestDataEntity = new RequestDataEntity();
            String req = requestDataEntity.toString();
            request.getUserPorfile(req, new ProgressSubscriber<>(nextListener, this));
        } else {
            // Without a session, the splash layout with the video surface and entry buttons is
            // shown instead.
            setContentView(R.layout.activity_splash);

            surfaceView = findViewById(R.id.surfaceview);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                private void drawCanvas(Bitmap bitmap) {
                    Canvas canvas = surfaceView.getHolder().lockCanvas();
                    if (canvas != null) {
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        surfaceView.getHolder().unlockCanvasAndPost(canvas);
                    }
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // surfaceView 创建成功
                    try {
                        // The null check keeps a repeated surfaceCreated from building a second
                        // player. surfaceDestroyed resets the field to null, so a recreated
                        // surface builds a fresh player.
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            // The video is read from the app's raw resources through an
                            // android.resource URI built from the package name.
                            mediaPlayer.setDataSource(SplashActivity.this,
                                    Uri.parse("android.resource://" + getPackageName()
                                            + "/" + R.raw.splash));
                            mediaPlayer.setLooping(true);
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            // The display is bound before preparation. prepareAsync returns at
                            // once and playback begins in onPrepared, so the UI thread is not
                            // blocked.
                            mediaPlayer.setDisplay(surfaceView.getHolder());
                            mediaPlayer.prepareAsync();
                        }
                    } catch (IOException ex) {
                        // A failing data source only shows the exception message; the surface then
                        // stays without video.
                        ToastUtils.ToastShortCenter(SplashActivity.this, ex.getMessage());
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // surfaceView 的尺寸发生改变
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // surfaceView 销毁
                    if (mediaPlayer != null) {
                        // stop is called only while playing. The player is then released and
                        // cleared, so onPause, onResume and a later surfaceCreated see no stale
                        // instance.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();

                        mediaPlayer = null;
                    }
                }
            });

            btnLogin = findViewById(R.id.splash_login_btn);

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SplashActivity.this, LoginOrRegisterActivity.class);
                    startActivity(intent);
                }
            });

            btnSignup = findViewById(R.id.signup_btn);
            btnSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SplashActivity.this, SignupActivity.class);
                    startActivity(intent);
                }
            });
            anonimousInBtn = findViewById(R.id.anonimous_in_btn);
            anonimousInBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guest entry opens the main screen without a profile and, unlike the session
                    // path, does not finish the splash, so Back returns here.
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });
        }
        // Called on both paths right after the requests are sent, not after their responses
        // arrive.
        JtApplication.getInstance().initDone();
    }

    private void setLanguage(String language) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Locale lowercases the language code, so "EN" gives the same locale as "en". Any other
        // value leaves the current locale but still pushes the configuration.
        switch (language) {
            case "en":
                configuration.locale = new Locale("EN");
                break;
            case "zh":
                configuration.locale = new Locale("ZH");
                break;
            case "km":
                configuration.locale = new Locale("KM");
                break;
        }
        resources.updateConfiguration(configuration, displayMetrics);
    }

    public void checkAreaVersion() {
        // The cached list is loaded into the application first, so it is usable before the version
        // check answers.
        readCities();

        SubscriberOnNextListener nextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                citiesVersion = ResponseEntity.fromJson(response, RspAreaVersion.class);
                RspAreaVersion localVersion = SplashActivity.this.loadCitiesVersion();
                // The cache is kept only when both versions exist, are non-empty and match. A
                // missing file, failed read or difference, such as local "3" against server "4",
                // triggers a full download.
                if (localVersion != null &&
                        citiesVersion != null &&
                        !TextUtils.isEmpty(localVersion.version) &&
                        !TextUtils.isEmpty(citiesVersion.version) &&
                        localVersion.version.equals(citiesVersion.version)) {
                    Log.i("checkAreaVersion", "一致");
                } else {
                    //更新 存储城市区域信息
                    SplashActivity.this.writeCities();
                    Log.i("checkAreaVersion", "不一致");
                }
            }
        };

        RequestDataEntity requestDataEntity = new RequestDataEntity();
        String req = requestDataEntity.toString();
        request.findAreaVersion(req, new ProgressSubscriber<>(nextListener, this));
    }

    /**
     * Returns null when the file is absent or unreadable, because every exception is caught while
     * the result is still null.
     */
    public RspAreaVersion loadCitiesVersion() {
        ObjectInputStream in;
        RspAreaVersion rspAreaVersion = null;
        try {
            in = new ObjectInputStream(openFileInput("JTCitiesVersion"));
            rspAreaVersion = (RspAreaVersion) in.readObject();
            //记得关闭输入流
            in.close();
            Log.i("loadCitiesVersion", rspAreaVersion.version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rspAreaVersion;
    }

    /**
     * Writes the field citiesVersion, not a parameter. Its only caller runs it after the area list
     * was saved, so a new version is stored only alongside its list.
     */
    public void writeCitiesVersion() {
        ObjectOutputStream out;
        try {
            out = new ObjectOutputStream(openFileOutput("JTCitiesVersion", 8));
            out.writeObject(citiesVersion);
            out.close();
            Log.i("writeCitiesVersion", citiesVersion.version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the full area list, puts it into the application and then persists it. The version
     * file is written last, so a failed save keeps the old version and the next start downloads
     * again.
     */
    public void writeCities() {
        SubscriberOnNextListener nextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                RspProCityAreas rspProCityAreas = ResponseEntity.fromJson(response, RspProCityAreas.class);
                JtApplication.getInstance().setProCityAreas(rspProCityAreas);
                //存储城市区域信息
                ObjectOutputStream out;
                try {
                    out = new ObjectOutputStream(openFileOutput("JTProCityAreas", 8));
                    out.writeObject(JtApplication.getInstance().getProCityAreas());
                    out.close();
                    Log.i("writeCities", "true");

                    writeCitiesVersion();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        RspProCityAreas rspProCityAreas = new RspProCityAreas();
        RequestDataEntity requestDataEntity = new RequestDataEntity(rspProCityAreas);
        String req = requestDataEntity.toString();
        request.findProCityArea(req, new ProgressSubscriber<>(nextListener, this));
    }

    /**
     * A missing or unreadable cache file is ignored, leaving the application's area data as it
     * was.
     */
    public void readCities() {
        ObjectInputStream in;
        try {
            in = new ObjectInputStream(openFileInput("JTProCityAreas"));
            RspProCityAreas rspProCityAreas = (RspProCityAreas) in.readObject();
            JtApplication.getInstance().setProCityAreas(rspProCityAreas);
            //记得关闭输入流
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkCommonPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the looping video while the activity is hidden. The player is null when the
        // surface is gone or the session path was taken.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the video paused in onPause when the activity returns.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }

    }

    /**
     * 状态栏透明，内容延伸到状态栏下方
     * 5.0 以上版本才生效
     */
    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout flags let content draw under the status bar with stable insets.
            // setStatusBarColor needs API 21, hence the version guard.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
