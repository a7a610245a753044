/*
 * Holds app-wide state: the session id, kept in memory and written to preferences on each set; the
 * logged-in user profile; and the area list as RspProCityAreas, which is never null. Lifecycle
 * callbacks registered in onCreate keep a list of live activities for isActivityStarted to search.
 * restartAppAndClearData empties the session and user and restarts at SplashActivity.
 */
package com.melnetec.KhClient.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.melnetec.KhClient.model.Response.RspProCityAreas;
import com.melnetec.KhClient.model.Response.RspUserProfile;
import com.melnetec.KhClient.ui.SplashActivity;
import com.melnetec.KhClient.util.SharePreferenceUitls;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the session, the logged-in user and the area list, and knows which
 * activities are alive.
 */
public class JtApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static JtApplication instance;
    private String sessionid = "";
    private RspUserProfile user;
    private RspProCityAreas proCityAreas = new RspProCityAreas();
    private boolean initDone;
    /**
     * Changed only by the lifecycle callbacks; it holds each activity from creation to
     * destruction, including ones that are finishing.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static JtApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Kept in memory and in the preference "sessionid" that SplashActivity reads at start.
     */
    public void setSessionid(String sessionid) {
        // Null becomes "", so callers can test the session with TextUtils.isEmpty and never see
        // null; the same value is written to the preference.
        this.sessionid = sessionid == null ? "" : sessionid;
        SharePreferenceUitls.put(this, "sessionid", this.sessionid);
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setUser(RspUserProfile user) {
        this.user = user;
    }

    public RspUserProfile getUserProfile() {
        return user;
    }

    public void setProCityAreas(RspProCityAreas proCityAreas) {
        // Null is replaced with an empty RspProCityAreas, so getProCityAreas never returns null.
        this.proCityAreas = proCityAreas == null ? new RspProCityAreas() : proCityAreas;
    }

    public RspProCityAreas getProCityAreas() {
        return proCityAreas;
    }

    public void initDone() {
        initDone = true;
    }

    public boolean isActivityStarted(Class<?> activityClass) {
        for (Activity activity : activities) {
            // Only the exact class matches, so a subclass of activityClass does not count, and an
            // activity already finishing is treated as gone.
            if (activity.getClass() == activityClass && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The session is gone: forget it and the user, and start again at the splash screen.
     */
    public void restartAppAndClearData() {
        // The empty id is persisted too; the area list is kept.
        setSessionid("");
        user = null;
        Intent intent = new Intent(this, SplashActivity.class);
        // Starting from the application context needs NEW_TASK; CLEAR_TASK removes every activity
        // of the existing task, so no screen of the old session stays beneath.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
