package com.melnetec.KhClient;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.model.Response.RspProCityAreas;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.RetrofitRequest;
import com.melnetec.KhClient.network.SubscriberOnNextListener;

import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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

    /** The intents the app handed to other apps (a call, a web page, a maps app), in order. */
    public List<Intent> sent() {
        settle();
        return sent;
    }

    /**
     * Signs a new account up on the server (phone 855-phone, password "secret1", and the profile
     * fields given as name/value pairs, e.g. "name", "Dara Sok") and logs it in: the app holds
     * the session, as after its login screen. Returns the session id.
     */
    public static String logInNewUser(String phone, String... profile) {
        Map<String, String> p = new HashMap<>();
        p.put("areaCode", "855");
        p.put("phoneNumber", phone);
        serverCall("securityCode.register", null, p);
        p.put("securityCode", server().lastSmsCode("855", phone));
        p.put("password", "secret1");
        for (int i = 0; i + 1 < profile.length; i += 2) {
            p.put(profile[i], profile[i + 1]);
        }
        serverCall("cus.register", null, p);
        p.put("account", phone);
        p.put("loginType", "1");
        String session = new JsonParser().parse(serverCall("cus.login", null, p)).getAsJsonObject().get("sessionid").getAsString();
        JtApplication.getInstance().setSessionid(session);
        return session;
    }

    /** One router call on the replacement server; gives the reply's data (fails on success:false). */
    public static String serverCall(String method, String session, Object parameter) {
        Map<String, Object> reply = server().call(method, session, parameter);
        if (!Boolean.TRUE.equals(reply.get("success"))) {
            throw new AssertionError(method + ": " + reply);
        }
        return (String) reply.get("data");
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

    /**
     * One router call to the server in the app's wire format, as a test's setup (a sign-up, a
     * login); gives the reply's data and fails on success:false.
     */
    public static String call(String method, String session, String... fields) {
        Map<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            p.put(fields[i], fields[i + 1]);
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("parameter", new Gson().toJson(p));
        try {
            String form = "method=" + method + "&format=json&v=1.0&data=" + URLEncoder.encode(new Gson().toJson(data), "UTF-8")
                    + (session == null ? "" : "&sessionid=" + session);
            HttpURLConnection http = (HttpURLConnection) new URL(Driver.server().url() + "jandt-app-ifd-web/router.do").openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply = new JsonParser().parse(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!reply.get("success").getAsBoolean()) {
                throw new AssertionError(method + ": " + reply);
            }
            return reply.get("data").getAsString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
