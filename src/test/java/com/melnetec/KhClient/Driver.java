package com.melnetec.KhClient;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.model.Response.RspProCityAreas;
import com.melnetec.KhClient.model.Response.RspUserProfile;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.RetrofitRequest;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.SharePreferenceUitls;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import courier.server.CourierServer;
import retrofit2.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: starts the activities that the app asks for,
 * hands results back, closes finished ones, and lets a test or the launcher act on the screen on
 * top, against the replacement server.
 */
public class Driver {

    private static CourierServer server;
    private static int phones;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> sent = new ArrayList<>();
    private Activity outsideCaller;

    /**
     * The replacement server, started once on a free port; the app is pointed at it unless the
     * setting khclient.server names another. Each Robolectric sandbox (one per graphics mode,
     * ...) loads this class anew, so each starts its own and points the app at it when used.
     */
    public static synchronized CourierServer server() {
        if (server == null && (System.getProperty("khclient.server") == null || Boolean.getBoolean("khclient.server.inprocess"))) {
            server = CourierServer.start(0);
            System.setProperty("khclient.server.inprocess", "true");
        }
        if (server != null) {
            System.setProperty("khclient.server", server.url());
        }
        return server;
    }

    public Driver() {
        server();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as the launcher or another app would. */
    public Activity start(Intent intent) {
        push(intent, -1);
        settle();
        return top();
    }

    public Activity start(Class<? extends Activity> activity) {
        return start(new Intent(app(), activity));
    }

    /** Rebuilds the top screen from its saved state, as a rotation does. */
    public Activity recreate() {
        stack.get(stack.size() - 1).recreate();
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void push(Intent intent, int requestCode) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if ((intent.getFlags() & clearTask) == clearTask) { // Android ignores CLEAR_TASK alone
            while (!stack.isEmpty()) {
                pop();
            }
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.add(requestCode);
    }

    private void pop() {
        ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
        requestCodes.remove(requestCodes.size() - 1);
        controller.pause().stop().destroy();
    }

    /**
     * Runs what is due on the main thread and follows the app's own moves: activities started,
     * finished, results handed back.
     */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric logs each start in two lists (with and without its request code): take
            // it from both, or it would be started twice.
            ShadowActivity.IntentForResult forResult = shadowOf(app()).getNextStartedActivityForResult();
            Intent started = shadowOf(app()).getNextStartedActivity();
            int requestCode = forResult == null ? -1 : forResult.requestCode;
            if (started != null && started.getComponent() != null) {
                push(started, requestCode);
                continue;
            }
            if (started != null) {
                sent.add(started);
                outsideCaller = top();
            }
            boolean closed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    closed = true;
                    int code = requestCodes.get(i);
                    ShadowActivity shadow = shadowOf(activity);
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i).pause().stop().destroy();
                    requestCodes.remove(i);
                    if (code >= 0 && i > 0) {
                        Activity caller = stack.get(i - 1).get();
                        shadowOf(caller).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).start().resume();
                    }
                    break;
                }
            }
            if (!closed) {
                return;
            }
        }
    }

    /** The last intent that the app sent to another app (the camera, the dialler, ...), or null. */
    public Intent outside() {
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /** Answers the last intent sent to another app, as that app would with its result. */
    public Driver answer(int resultCode, Intent data) {
        shadowOf(outsideCaller).receiveResult(outside(), resultCode, data);
        settle();
        return this;
    }

    /** Loads the area tree from the server into the application, as the splash screen does. */
    public void loadAreas() {
        new RetrofitRequest().findProCityArea(new RequestDataEntity(new RspProCityAreas()).toString(),
                new ProgressSubscriber<>(new SubscriberOnNextListener<Response<ResponseEntity>>() {
                    @Override
                    public void onNext(Response<ResponseEntity> response) {
                        JtApplication.getInstance().setProCityAreas(ResponseEntity.fromJson(response, RspProCityAreas.class));
                    }
                }, app()));
        waitUntil(() -> JtApplication.getInstance().getProCityAreas().ProCityAreas != null);
    }

    /** Waits, with a bound, until what the server answers has reached the screen. */
    public void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                settle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the screen never got there; it shows " + texts());
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until a toast with this text showed. */
    public void waitForToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private View root() {
        // a drop-down list (e.g. of a drop-down field) shows above everything while it is open
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getListView().getRootView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        if (window != null && window.isShowing()) {
            return window.getContentView().getRootView();
        }
        return top().getWindow().getDecorView();
    }

    public <T extends View> T view(int id) {
        View view = byId(root(), id);
        if (view == null) {
            view = byId(top().getWindow().getDecorView(), id);
        }
        if (view == null) {
            throw new AssertionError("no view " + app().getResources().getResourceEntryName(id) + " on " + top());
        }
        return (T) view;
    }

    /** The view with this id; where several have it (e.g. the pages of a pager), the one on screen. */
    private static View byId(View root, int id) {
        List<View> found = new ArrayList<>();
        collectById(root, id, found);
        for (View view : found) {
            if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
                return view;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collectById(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectById(group.getChildAt(i), id, found);
            }
        }
    }

    public Driver type(int id, String text) {
        TextView field = view(id);
        field.requestFocus();
        field.setText(text);
        settle();
        return this;
    }

    public Driver tap(int id) {
        tapView(view(id));
        return this;
    }

    /** Taps the view on screen that shows this text (a list row is tapped as a row). */
    public Driver tapText(String text) {
        tapView(shown(text));
        return this;
    }

    /** The view that shows this text, once it is on screen (a reply may still be on its way). */
    private View shown(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root(), text) != null;
            }
        });
        return find(root(), text);
    }

    /** Long-presses the view on screen that shows this text (a list row is pressed as a row). */
    public Driver longPressText(String text) {
        View view = shown(text);
        View v = view;
        while (!v.isLongClickable() && !(v.getParent() instanceof RecyclerView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        settle();
        return this;
    }

    private void tapView(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            if (v.hasOnClickListeners() || parent instanceof RecyclerView) {
                v.performClick();
                settle();
                return;
            }
        }
        // No listener on the way up: the nearest clickable view (e.g. a tab of a TabLayout) acts.
        View target = view;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                target = v;
                break;
            }
        }
        target.performClick();
        settle();
    }

    /**
     * Drags the content of the view up as a finger would, far and slowly (no fling), so that a
     * list shows its end (or, at its end, is pulled up).
     */
    public Driver swipeUp(int id) {
        return swipeUp(view(id));
    }

    public Driver swipeUp(View view) {
        return drag(view, -1);
    }

    /** Pulls the content of the view down the same way (at its top, a pull to refresh). */
    public Driver swipeDown(int id) {
        return swipeDown(view(id));
    }

    /** Drags the content of the view down the same way, so that a list at its top is pulled down. */
    public Driver swipeDown(View view) {
        return drag(view, 1);
    }

    private Driver drag(View view, int direction) {
        float x = view.getWidth() / 2f;
        float y = direction < 0 ? view.getHeight() - 1 : 1;
        float end = y + direction * 20 * view.getHeight();
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 20; i++) {
            touch(view, t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + direction * i * view.getHeight());
        }
        touch(view, t, t + 1000, MotionEvent.ACTION_MOVE, x, end);
        touch(view, t, t + 1000, MotionEvent.ACTION_UP, x, end);
        settle();
        return this;
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public Driver back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            // the Back key, as a device sends it, so that a screen's own onKeyDown sees it
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
        return this;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts on screen (the drop-down list, dialog or pop-up on top when one shows), in order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(root(), texts);
        return texts;
    }

    public boolean shows(String text) {
        return find(root(), text) != null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Saves what the screen shows as a PNG (needs native graphics). */
    public File screenshot(String name) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The text of the view (a TextView) with this id. */
    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The intent the launcher starts the app with. */
    public static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** The device's last known place, as its GPS gives it. */
    public static void deviceAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * One router call on the replacement server as the app sends it, the parameter's fields given
     * as name/value pairs: the reply (success, code, desc, data).
     */
    public static Map<String, Object> reply(String method, String session, String... fields) {
        Map<String, String> parameter = new LinkedHashMap<>();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            parameter.put(fields[i], fields[i + 1]);
        }
        return server().call(method, session, parameter);
    }

    /** The same as a test's setup (a sign-up, a login): gives the reply's data and fails on success:false. */
    public static String call(String method, String session, String... fields) {
        Map<String, Object> reply = reply(method, session, fields);
        if (!Boolean.TRUE.equals(reply.get("success"))) {
            throw new AssertionError(method + ": " + reply);
        }
        return (String) reply.get("data");
    }

    /** A phone number (8 digits) that no account on the server has yet. */
    public static synchronized String newPhone() {
        return String.valueOf(60000000 + ++phones);
    }

    /**
     * Signs a new account up on the server as the sign-up screens do: phone 855-phone, the
     * password, and the profile fields given as name/value pairs (e.g. "name", "Dara Sok").
     */
    public static void register(String phone, String password, String... profile) {
        call("securityCode.register", null, "areaCode", "855", "phoneNumber", phone);
        List<String> fields = new ArrayList<>(Arrays.asList("areaCode", "855", "phoneNumber", phone,
                "securityCode", server().lastSmsCode("855", phone), "password", password));
        fields.addAll(Arrays.asList(profile));
        call("cus.register", null, fields.toArray(new String[0]));
    }

    /** Logs the account 855-phone in on the server; gives the session (the app does not hold it). */
    public static String login(String phone, String password) {
        return new JsonParser().parse(call("cus.login", null, "account", phone, "areaCode", "855", "password", password,
                "loginType", "1")).getAsJsonObject().get("sessionid").getAsString();
    }

    /**
     * Signs a new account up (password "secret1", the profile fields as in register) and logs it
     * in: the app holds the session, as after its login screen. Returns the session id.
     */
    public static String logInNewUser(String phone, String... profile) {
        register(phone, "secret1", profile);
        String session = login(phone, "secret1");
        JtApplication.getInstance().setSessionid(session);
        return session;
    }

    /** The profile the server keeps for a session. */
    public static RspUserProfile profile(String session) {
        return new Gson().fromJson(call("cus.getUserProfile", session), RspUserProfile.class);
    }

    /** The session the app keeps for its next start. */
    public static String session() {
        return (String) SharePreferenceUitls.get(app(), "sessionid", "");
    }

    /** The courier sends a sprinter of drop point PNH001 (with a phone, or with none) to the order. */
    public static void dispatch(String orderIdOrBillCode, String sprinter, String sprinterPhone) {
        Map<String, String> fields = new HashMap<>();
        fields.put("siteCode", "PNH001");
        fields.put("sprinterName", sprinter);
        fields.put("sprinterPhone", sprinterPhone);
        server().scan(orderIdOrBillCode, "dispatch", fields);
    }
}
