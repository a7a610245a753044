/*
 * Checks the first launch through SplashActivity and the three ways of logging in, using a Driver
 * against the in-test server. The start keeps the language in shared preferences and the area list
 * in private files (JTCitiesVersion, JTProCityAreas); the first test reads them back with Java
 * serialization, then replaces the list to see that a later start uses it as saved. The login
 * tests register an account, log in by username, phone or e-mail, and check the session the app
 * keeps through Driver.session and Driver.profile. Others restart the app, clear its data or plant
 * a session id the server never issued.
 */
package com.melnetec.KhClient.account;

import android.app.Activity;
import android.app.Application;

import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.model.Response.RspProCityAreas;
import com.melnetec.KhClient.ui.LoginOrRegisterActivity;
import com.melnetec.KhClient.ui.MainActivity;
import com.melnetec.KhClient.ui.SplashActivity;
import com.melnetec.KhClient.util.SharePreferenceUitls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The start (SplashActivity) and logging in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    private final Application app = Driver.app();

    /**
     * Reads only the first serialized object of a file in the app's private storage; the caller
     * casts it to the type it expects.
     */
    private Object readFile(String name) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput(name))) {
            return in.readObject();
        }
    }

    @Test
    public void startSavesLanguageAndAreasThenKeepsThemWhileTheVersionHolds() throws Exception {
        Driver d = new Driver();
        d.start(Driver.launcher());
        // On a start with no session the splash offers the three entry choices.
        assertTrue(d.shows("Log in") && d.shows("Sign up") && d.shows("Continue as guest"));
        assertEquals("en", SharePreferenceUitls.get(app, "language", ""));
        // JTProCityAreas is read only after JTCitiesVersion exists, and its list must match in
        // size the one the application holds in memory.
        d.waitUntil(() -> app.getFileStreamPath("JTCitiesVersion").exists());
        RspProCityAreas saved = (RspProCityAreas) readFile("JTProCityAreas");
        assertTrue(saved.ProCityAreas.size() > 1);
        assertEquals(saved.ProCityAreas.size(), JtApplication.getInstance().getProCityAreas().ProCityAreas.size());

        // The next launch: a chosen language and the saved list (here one province) are used as they are.
        SharePreferenceUitls.put(app, "language", "zh");
        RspProCityAreas mine = new RspProCityAreas();
        mine.ProCityAreas = new ArrayList<>();
        // RspProCityArea is an inner class, so each province is created through its outer list
        // object with mine.new.
        RspProCityAreas.RspProCityArea province = mine.new RspProCityArea();
        province.Name = "Saved province";
        province.ChildNodes = new ArrayList<>();
        mine.ProCityAreas.add(province);
        // Mode 0 is MODE_PRIVATE, which overwrites the list the first start saved, while the
        // version file stays in place.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("JTProCityAreas", 0))) {
            out.writeObject(mine);
        }
        Driver again = new Driver();
        Activity splash = again.start(Driver.launcher());
        // There is no condition to wait for here, so the wait runs a fixed 1.5 seconds of
        // wall-clock time before the checks.
        long end = System.currentTimeMillis() + 1500;
        again.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals("zh", splash.getResources().getConfiguration().locale.getLanguage());
        // One province means the saved file was loaded as it is, not replaced by the longer list
        // from the server.
        assertEquals(1, JtApplication.getInstance().getProCityAreas().ProCityAreas.size());
        assertEquals("Saved province", JtApplication.getInstance().getProCityAreas().ProCityAreas.get(0).Name);
    }

    @Test
    public void logInByUsernameThenARestartRestoresTheSession() throws Exception {
        Driver.register("12340001", "secret1", "username", "ann0001", "email", "ann0001@example.com");
        Driver d = new Driver();
        d.start(Driver.launcher());
        d.tapText("Log in");
        d.tapText("Username");
        // A wrong password must bring code_411 and leave the login screen on top.
        d.type(R.id.account_et, "ann0001").type(R.id.password_et, "wrong1").tap(R.id.login_btn);
        d.waitForToast(app.getString(R.string.code_411));
        assertTrue(d.top() instanceof LoginOrRegisterActivity);
        d.type(R.id.password_et, "secret1").tap(R.id.login_btn);
        d.waitUntil(() -> d.top() instanceof MainActivity);
        assertFalse(JtApplication.getInstance().isActivityStarted(SplashActivity.class));
        assertFalse(Driver.session().isEmpty());

        // Dropping the in-memory user leaves only the stored session, so the next start has to
        // restore the profile from it.
        JtApplication.getInstance().setUser(null);
        Driver restarted = new Driver();
        restarted.start(Driver.launcher());
        restarted.waitUntil(() -> restarted.top() instanceof MainActivity);
        assertEquals("ann0001", JtApplication.getInstance().getUserProfile().username);
        // the start screen, which shows nothing with a session, is not left beneath
        assertFalse(JtApplication.getInstance().isActivityStarted(SplashActivity.class));
    }

    @Test
    public void logInByPhoneOrEmailReturnsToTheOpenMainScreen() throws Exception {
        Driver.register("12340002", "secret2", "username", "bob0002", "email", "bob0002@example.com");
        Driver d = new Driver();
        // MainActivity is started first and kept, so a successful login can be checked to return
        // to this same instance.
        Activity main = d.start(MainActivity.class);
        d.start(LoginOrRegisterActivity.class);
        // No tab is chosen, so the default field takes the phone, typed with its leading 0.
        d.type(R.id.account_et, "012340002").type(R.id.password_et, "secret2").tap(R.id.login_btn);
        d.waitUntil(() -> d.top() == main);
        assertEquals("bob0002", Driver.profile(Driver.session()).username);

        // After clearing the data the splash must be on top and the stored session empty; settle
        // lets the restart run first.
        JtApplication.getInstance().restartAppAndClearData();
        d.settle();
        assertTrue(d.top() instanceof SplashActivity);
        assertEquals("", Driver.session());
        d.tapText("Log in");
        d.tapText("Email");
        d.type(R.id.account_et, "bob0002@example.com").type(R.id.password_et, "secret2").tap(R.id.login_btn);
        d.waitUntil(() -> d.top() instanceof MainActivity);
        assertEquals("bob0002", Driver.profile(Driver.session()).username);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsClearedAtStart() {
        // A session id the server never issued is planted before the start.
        SharePreferenceUitls.put(app, "sessionid", "forgotten");
        Driver d = new Driver();
        d.start(Driver.launcher());
        d.waitUntil(() -> d.shows("Log in"));
        assertTrue(d.top() instanceof SplashActivity);
        assertEquals("", Driver.session());
        assertSame(null, JtApplication.getInstance().getUserProfile());
    }
}
