/*
 * Builds the account tab: one cached view whose buttons open the profile, language, help, terms,
 * privacy and contact screens, clear caches, check the server for a newer version and open a share
 * popup. The signed-in panel is filled by init(), which onResume calls once a session id exists.
 * init takes the profile from the application singleton or fetches it, then sets hasAuthrizedInit
 * so later resumes skip it. Results from the profile and contact screens come back through
 * onActivityResult, keyed by request codes 20000 and 20006. Five quick taps on the title bar, with
 * storage permissions granted, read a local file and show its contents in a toast.
 */
package com.melnetec.KhClient.ui.me;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.base.BaseFragment;
import com.melnetec.KhClient.model.Request.ReqMaxVersion;
import com.melnetec.KhClient.model.Response.RspMaxVersion;
import com.melnetec.KhClient.model.Response.RspUserProfile;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.ui.LoginOrRegisterActivity;
import com.melnetec.KhClient.ui.common.WebViewWithTopbarActivity;
import com.melnetec.KhClient.util.DataCleanManager;
import com.melnetec.KhClient.util.DialogUtils;
import com.melnetec.KhClient.util.GlideUtils;
import com.melnetec.KhClient.util.PackageUtils;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;
import com.melnetec.KhClient.widget.ShareImformationWindow;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * All widget fields are bound once in onCreateView and stay null until it runs, so init, onResume
 * and onActivityResult depend on it having run first.
 */
public class MeFragment extends BaseFragment {
    /**
     * Inflated root kept across onCreateView calls, so the layout and its listeners are built only
     * once per fragment instance.
     */
    private View view;
    /**
     * Host activity captured at first inflation and used as the context for intents, dialogs,
     * toasts and network progress.
     */
    private Activity activity;

    private Button loginBtn;
    private RelativeLayout authrizedRl;
    private RelativeLayout notAuthrizedRl;
    /**
     * Profile shown in the signed-in panel; it stays null until init gets one, and the username
     * button ignores taps while it is null.
     */
    private RspUserProfile userProfile;
    private TextView nameTv;
    private TextView phoneNumberTv;
    private TextView cacheSizeTv;
    private LinearLayout titleLayout;//title bar
    private TextView titleTv;
    private Button versionBtn;
    /**
     * Set true only once a profile is shown, so while it stays true onResume does not call init
     * again.
     */
    private Boolean hasAuthrizedInit = false;
    private ShareImformationWindow shareImformationgWindow;
    private AlertDialog dialog;
    private int COUNTS = 5;//点击次数
    private long DURATION = 4 * 1000;//规定有效时间
    /**
     * Tap timestamps, oldest first; each counted title-bar tap shifts them left and writes the
     * newest at the end. All entries start at zero.
     */
    private long[] mHits = new long[COUNTS];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields and listeners are set only on the first call; later calls return the same view
        // untouched.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_me, null);
            activity = getActivity();
            titleTv = view.findViewById(R.id.title_name_tv);
            titleTv.setText(getResources().getText(R.string.Me));
            nameTv = view.findViewById(R.id.Name_tv);
            phoneNumberTv = view.findViewById(R.id.phoneNumber_tv);
            Button usernameBtn = view.findViewById(R.id.Username_btn);
            usernameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userProfile == null) {
                        return;
                    }
                    Intent mIntent = new Intent(activity, MyProfileActivity.class);
                    mIntent.putExtra("userProfile", userProfile);
                    // Request code 20000 is matched in onActivityResult, which refreshes the name
                    // and phone from the application profile on RESULT_OK.
                    startActivityForResult(mIntent, 20000);
                }
            });
            Button shareBtn = view.findViewById(R.id.shareBtn);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare();
                }
            });
            Button languageSettingBtn = view.findViewById(R.id.languageSettingBtn);
            languageSettingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, LanguageSettingActivity.class));
                }
            });
            Button userGuideBtn = view.findViewById(R.id.Userguide_btn);
            userGuideBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, FaqActivity.class));
                }
            });
            Button termsBtn = view.findViewById(R.id.terms_btn);
            termsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebViewWithTopbarActivity.class);
                    intent.putExtra("URL", "file:///android_asset/localdata/deliveryterm-en.html");
                    intent.putExtra("title", getString(R.string.Terms_and_conditions));
                    startActivity(intent);
                }
            });
            Button privacyBtn = view.findViewById(R.id.privacy_btn);
            privacyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebViewWithTopbarActivity.class);
                    intent.putExtra("URL", "file:///android_asset/localdata/privacyAndPolicy-en.html");
                    intent.putExtra("title", getString(R.string.Privacy_and_policy));
                    startActivity(intent);
                }
            });
            Button contactusBtn = view.findViewById(R.id.Contectus_btn);
            contactusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 20006: the contact screen's result code chooses between the
                    // message form and the dial dialog in onActivityResult.
                    startActivityForResult(new Intent(activity, ContactUsActivity.class), 20006);
                    activity.overridePendingTransition(R.anim.fade, R.anim.hide);
                }
            });
            cacheSizeTv = view.findViewById(R.id.cache_size_tv);
            try {
                // The cleaner formats the size as text; the zero value is shown as an empty label,
                // and any failure while measuring also leaves the label empty.
                if ("0.00MB".equals(DataCleanManager.getCacheSize(FacebookSdk.getCacheDir()))) {
                    cacheSizeTv.setText("");
                } else {
                    cacheSizeTv.setText(DataCleanManager.getCacheSize(FacebookSdk.getCacheDir()));
                }
            } catch (Exception e) {
                cacheSizeTv.setText("");
            }
            Button clearCacheBtn = view.findViewById(R.id.Clearcache_btn);
            clearCacheBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh dialog is stored in the shared field so the OK listener can dismiss
                    // it; the clear-cache, login and dial dialogs all reuse this field.
                    dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
                    DialogUtils.showCustomOKCancelDialog(dialog, (String) getResources().getText(R.string.Clear_cache_data), (String) getResources().getText(R.string.OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Clears the image loader's disk cache, then the app's internal cache,
                            // and then blanks the size label instead of measuring again.
                            GlideUtils.clearCacheDisk(activity);
                            DataCleanManager.cleanInternalCache(activity);
                            try {
                                cacheSizeTv.setText("");
                            } catch (Exception e) {
                                cacheSizeTv.setText("");
                            }
                            ToastUtils.ToastShortCenter(activity, (String) getResources().getText(R.string.Clear_Cache_success));
                        }
                    });
                }
            });
            versionBtn = view.findViewById(R.id.Version_btn);
            versionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                        @Override
                        public void onNext(Response<ResponseEntity> t) {
                            RspMaxVersion resp = ResponseEntity.fromJson(t, RspMaxVersion.class);
                            try {
                                // An empty version code from the server ends the check with no
                                // message. Otherwise the numbers are compared: server 12 against
                                // installed 11 opens the update screen, while 11 against 11 shows
                                // the no-new-version toast. A non-numeric code throws, and its
                                // message is toasted.
                                if (!TextUtils.isEmpty(resp.version.versionCode)) {
                                    if (Integer.valueOf(resp.version.versionCode) > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) {
                                        Intent mIntent = new Intent(activity, CheckNewVersionActivity.class);
                                        mIntent.putExtra("versionName", resp.version.versionName);
                                        mIntent.putExtra("size", resp.version.size);
                                        mIntent.putExtra("remark", resp.version.remark);
                                        startActivity(mIntent);
                                        activity.overridePendingTransition(R.anim.fade, R.anim.hide);
                                    } else {
                                        ToastUtils.ToastShortCenter(activity, getResources().getString(R.string.No_new_version_found));
                                    }
                                }
                            } catch (Exception e) {
                                ToastUtils.ToastShortCenter(activity, e.getMessage());
                            }
                        }
                    };
                    ReqMaxVersion model = new ReqMaxVersion();
                    // The request names only the platform; the reply is parsed into RspMaxVersion
                    // in onNext above.
                    model.platform = "Android";
                    String json = new RequestDataEntity(model).toString();
                    request.findMaxVersion(json, new ProgressSubscriber(onNextListener, activity));
                }
            });
            notAuthrizedRl = view.findViewById(R.id.notAuthrized_rl);
            authrizedRl = view.findViewById(R.id.authrized_rl);
            loginBtn = view.findViewById(R.id.login_btn);
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoginOrRegisterActivity.class);
                    startActivity(intent);
                }
            });
            titleLayout = view.findViewById(R.id.title_layout);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are counted only while both storage permissions are held; otherwise the
                    // permissions are requested with code 500 and the tap is not recorded.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // 将每次点击的系统时间值赋值给数组的最后一个元素
                        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                        // 第一个元素获取得到的时间是上面第五次点击的系统时间
                        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                            try {
                                // A missing or unreadable file raises IOException, which shows the
                                // fallback toast instead.
                                String json = getJson(activity, "/data/etc/appchannel/melnetec_oppo_preburn.ini");
                                ToastUtils.SingletonToastShortCenter(activity, "预装渠道号：" + json + " (" + PackageUtils.getVersion(activity) + ")");
                            } catch (IOException e) {
                                ToastUtils.SingletonToastShortCenter(activity, "No local source found.");
                            }
                        }
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 500);
                    }
                }
            });

        }

        return view;
    }


    /**
     * Called from onResume once a session exists. A cached profile is shown at once. Otherwise the
     * profile is fetched, stored in the application and shown when the reply arrives, so
     * hasAuthrizedInit stays false until then and a resume before the reply sends another request.
     */
    private void init() {
        if (JtApplication.getInstance().getUserProfile() != null) {
            userProfile = JtApplication.getInstance().getUserProfile();
            nameTv.setText(StringFormatUtils.formatEmptyString(userProfile.name, (String) getResources().getText(R.string.None_of_parameter)));
            phoneNumberTv.setText(userProfile.areaCode + "-" + userProfile.phoneNumber);
            hasAuthrizedInit = true;
        } else {
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                @Override
                public void onNext(Response<ResponseEntity> t) {
                    userProfile = ResponseEntity.fromJson(t, RspUserProfile.class);
                    JtApplication.getInstance().setUser(userProfile);
                    nameTv.setText(StringFormatUtils.formatEmptyString(userProfile.name, (String) getResources().getText(R.string.None_of_parameter)));
                    phoneNumberTv.setText(userProfile.areaCode + "-" + userProfile.phoneNumber);
                    hasAuthrizedInit = true;

                }
            };
            RequestDataEntity entity = new RequestDataEntity();
            String json = entity.toString();
            request.getUserPorfile(json, new ProgressSubscriber(onNextListener, activity));
        }
        // The signed-in panel is made visible immediately, before any fetched profile arrives.
        notAuthrizedRl.setVisibility(View.GONE);
        authrizedRl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name and phone are read back from the application profile, not from the returned
        // intent, so they show whatever the application holds at that moment.
        if (requestCode == 20000) {
            if (resultCode == Activity.RESULT_OK) {
                nameTv.setText(JtApplication.getInstance().getUserProfile().name);
                phoneNumberTv.setText(JtApplication.getInstance().getUserProfile().areaCode + "-" + JtApplication.getInstance().getUserProfile().phoneNumber);
            }
        }
        // ContactUsActivity 分流选择
        if (requestCode == 20006) {
            // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so -2 and -3 are custom codes. -2
            // opens the message form, or asks the user to log in first when no session id exists.
            // -3 offers to dial a number.
            if (resultCode == -2) {

                if (TextUtils.isEmpty(JtApplication.getInstance().getSessionid())) {
                    dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
                    DialogUtils.showCustomOKCancelDialog(dialog, (String) getResources().getText(R.string.Please_login_first), (String) getResources().getText(R.string.OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivity(new Intent(activity, LoginOrRegisterActivity.class));
                        }
                    });
                } else {
                    startActivity(new Intent(activity, ContactUsFormActivity.class));
                }
            } else if (resultCode == -3) {
                dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
                DialogUtils.showCustomOKCancelDialog(dialog, "012345678", (String) getResources().getText(R.string.Dial), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // ACTION_CALL starts the call directly instead of opening the dialer;
                        // Android requires the CALL_PHONE permission for it.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:012345678"));
                        startActivity(intent);
                    }
                });
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login completed in another screen fills the panel when the
        // user returns here.
        if (!TextUtils.isEmpty(JtApplication.getInstance().getSessionid())) {
            if (!hasAuthrizedInit.booleanValue()) {
                init();
                notAuthrizedRl.setVisibility(View.GONE);
                authrizedRl.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Each channel key maps to whether that channel is offered, and a second map carries the share
     * type, title, description and URL. The popup is anchored on the fragment's layout found
     * through the activity, and its close listener dismisses the instance stored in the field,
     * which is assigned before any click can arrive.
     */
    public void showShare() {
        //需要显示的分享途径（为true则显示）
        Map<String, Boolean> mcontentMap = new HashMap<String, Boolean>();
        mcontentMap.put("wxsession", false);
        mcontentMap.put("wxmoment", true);
        mcontentMap.put("facebook", true);
        mcontentMap.put("twitter", true);
        mcontentMap.put("line", false);
        mcontentMap.put("whatsapp", false);
        //分享的内容
        Map<String, String> mshareMap = new HashMap<String, String>();
        mshareMap.put("shareType", "0");
        mshareMap.put("shareTitle", getResources().getText(R.string.shareTitle).toString());
        mshareMap.put("shareDescription", getResources().getText(R.string.shareDescription).toString());
        mshareMap.put("shareUrl", "http://download.example/wap_web/");
        shareImformationgWindow = new ShareImformationWindow(activity, activity.findViewById(R.id.fragment_me_layout), mcontentMap, mshareMap, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImformationgWindow.dismiss();
            }
        });

    }


    /**
     * Reads the file at the absolute path line by line and joins the lines with no separator, so a
     * file holding "a" and "b" on two lines returns "ab". A failure to open throws before the
     * reader exists, and read failures still close the reader in finally.
     */
    private String getJson(Context context, String fileName) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        FileInputStream fileInputStream = new FileInputStream(fileName);
        //打开文件并逐行读取
        BufferedReader bf = new BufferedReader(new InputStreamReader(
                fileInputStream));
        String line;
        try {
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } finally {
            bf.close();
        }
        return stringBuilder.toString();
    }


}
