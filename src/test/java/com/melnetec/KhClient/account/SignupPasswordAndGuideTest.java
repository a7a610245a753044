/*
 * Drives sign-up, password reset and the first-use guide through a Driver on Robolectric, against
 * the server that Driver.server() exposes. Tests that need an account already in place create it
 * with Driver.register, then start a screen, type and tap by view id or visible text, and wait on
 * toasts or the step counter. SMS codes are read back from the server with lastSmsCode, using the
 * area code "855" and the phone without the leading 0 that the screens are given. Outcomes are
 * checked on the server through Driver.profile of the app's session, or through the server's list
 * of sent e-mails. Each test uses its own phone numbers and names.
 */
package com.melnetec.KhClient.account;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.model.Response.RspUserProfile;
import com.melnetec.KhClient.ui.LoginOrRegisterActivity;
import com.melnetec.KhClient.ui.MainActivity;
import com.melnetec.KhClient.ui.SplashActivity;
import com.melnetec.KhClient.ui.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up, resetting a forgotten password, and the first-use guide. */
@RunWith(RobolectricTestRunner.class)
public class SignupPasswordAndGuideTest {

    /**
     * The application under test; expected toasts are resolved from its string resources, so the
     * checks follow the app's own texts.
     */
    private final Application app = Driver.app();

    /** Steps 1 and 2 of signing up: the phone with its SMS code, then username and password. */
    private void phoneAndUsername(Driver d, String phone, String username) {
        // The screen gets the phone with a leading 0, while the server is later asked for the code
        // of the number without it.
        d.type(R.id.phone_et, "0" + phone).tap(R.id.getcode_btn);
        d.waitForToast(app.getString(R.string.Security_Code_has_been_sent));
        // Typing the code the server sent is what moves the form on to step 2/3.
        d.type(R.id.icv, Driver.server().lastSmsCode("855", phone));
        d.waitUntil(() -> d.text(R.id.stepTv).equals("2/3"));
        // Every account made by this helper gets the password secret9, and it returns only once
        // 3/3 shows, so callers start on the details form.
        d.type(R.id.Username, username).type(R.id.Password, "secret9").tap(R.id.Next_btn);
        d.waitUntil(() -> d.text(R.id.stepTv).equals("3/3"));
    }

    /** The minute of the code's countdown ends after its screen has closed. */
    private static void codeCountdownEnds() {
        // Robolectric's main looper runs delayed tasks only as far as its clock is moved; idling
        // 60 seconds lets the pending countdown tasks run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    @Test
    public void signUpInThreeStepsAndBeLoggedIn() throws Exception {
        // This account already owns the username taken0010, so step 2 below must be refused with
        // code_413 and stay on 2/3.
        Driver.register("12340010", "secret0", "username", "taken0010", "email", "taken0010@example.com");
        Driver d = new Driver();
        d.start(Driver.launcher());
        d.tapText("Sign up");
        d.type(R.id.phone_et, "012340011").tap(R.id.getcode_btn);
        d.waitForToast(app.getString(R.string.Security_Code_has_been_sent));
        d.type(R.id.icv, Driver.server().lastSmsCode("855", "12340011"));
        d.waitUntil(() -> d.text(R.id.stepTv).equals("2/3"));
        d.type(R.id.Username, "taken0010").type(R.id.Password, "secret11").tap(R.id.Next_btn);
        d.waitForToast(app.getString(R.string.code_413));
        assertEquals("2/3", d.text(R.id.stepTv));
        // Only the username is typed again; the password typed before stays in its field.
        d.type(R.id.Username, "new0011").tap(R.id.Next_btn);
        d.waitUntil(() -> d.text(R.id.stepTv).equals("3/3"));
        assertTrue(d.shows("Finish"));

        // A valid name does not spare the address its own check; a long plain address passes.
        String address = "House 12, Street 2004, Sangkat Tuek Thla, Khan Sen Sok, Phnom Penh";
        // The city field opens a location search; the pick is shown as "area, district, province",
        // while the profile keeps "province/district/area", as the last assertion shows.
        d.tap(R.id.city_et);
        d.type(R.id.location_search_et, "tuek thla");
        d.tapText("Tuek Thla, Sen Sok");
        assertEquals("Tuek Thla, Sen Sok, Phnom Penh", d.text(R.id.city_et));
        // The toast is asserted right after the tap without a wait, so the screen must refuse the
        // angle brackets by itself.
        d.type(R.id.Username_et, "Ann Lee").type(R.id.email_et, "ann0011@example.com")
                .type(R.id.address_et, "House <12>").tap(R.id.Next_btn);
        assertEquals(app.getString(R.string.Address_incorrect), Driver.toast());
        d.type(R.id.address_et, address).type(R.id.postcode_et, "12101").tap(R.id.Next_btn);
        d.waitForToast(app.getString(R.string.Thanks_For_your_register));
        d.waitUntil(() -> d.top() instanceof MainActivity);
        // After sign-up the splash screen must not be left among the started activities.
        assertFalse(JtApplication.getInstance().isActivityStarted(SplashActivity.class));
        codeCountdownEnds();
        RspUserProfile profile = Driver.profile(Driver.session());
        assertEquals("new0011", profile.username);
        assertEquals("Ann Lee", profile.name);
        assertEquals(address, profile.address);
        assertEquals("Phnom Penh/Sen Sok/Tuek Thla", profile.city);
    }

    @Test
    public void signUpFromTheLoginScreenReturnsToTheOpenMainScreen() throws Exception {
        Driver d = new Driver();
        // MainActivity is started first and kept, with the login screen stacked on top; finishing
        // sign-up must return to this same instance, checked with ==.
        Activity main = d.start(MainActivity.class);
        d.start(LoginOrRegisterActivity.class);
        d.tapText("Sign up");
        phoneAndUsername(d, "12340012", "new0012");
        // Step 3 is sent with none of its fields filled, and the flow still has to end on the main
        // screen.
        d.tap(R.id.Next_btn);
        d.waitUntil(() -> d.top() == main);
        assertEquals("new0012", Driver.profile(Driver.session()).username);
    }

    /** Registers an account (e-mail USERNAME@example.com), then goes from the launcher to the reset screen. */
    private Driver forgotPasswordOf(String phone, String username) throws Exception {
        Driver.register(phone, "oldpass1", "username", username, "email", username + "@example.com");
        Driver d = new Driver();
        d.start(Driver.launcher());
        d.tapText("Log in");
        d.tapText("Forgot Password");
        return d;
    }

    @Test
    public void forgotPasswordByPhoneSetsANewOneTheNextLoginAccepts() throws Exception {
        Driver d = forgotPasswordOf("12340020", "cat0020");
        d.type(R.id.Phoneedit, "012340020").tap(R.id.getcode_btn);
        d.waitForToast(app.getString(R.string.Security_Code_has_been_sent));
        String code = Driver.server().lastSmsCode("855", "12340020");
        // The wrong code is picked so it always differs from the real one: "1111" when the real
        // code is "0000", otherwise "0000"; the server must answer code_410.
        d.type(R.id.icv, code.equals("0000") ? "1111" : "0000").tap(R.id.Next_btn);
        d.waitForToast(app.getString(R.string.code_410));
        d.type(R.id.icv, code).tap(R.id.Next_btn);
        // The right code opens the second part of the form, where the new password is typed twice.
        d.waitUntil(() -> d.view(R.id.area_ll2).getVisibility() == View.VISIBLE);
        d.type(R.id.new_password_et, "newpass1").type(R.id.confirm_new_password_et, "newpass1").tap(R.id.Next_btn);
        d.waitForToast(app.getString(R.string.Password_has_been_changed));
        d.waitUntil(() -> d.top() instanceof LoginOrRegisterActivity);
        codeCountdownEnds();
        // The new password, with the phone typed with its leading 0, must now log in and reach
        // MainActivity.
        d.type(R.id.account_et, "012340020").type(R.id.password_et, "newpass1").tap(R.id.login_btn);
        d.waitUntil(() -> d.top() instanceof MainActivity);
    }

    @Test
    public void forgotPasswordByEmailSendsALink() throws Exception {
        Driver d = forgotPasswordOf("12340030", "dan0030");
        d.tapText("Email");
        // An address without a domain ending is refused on the screen; the toast is checked at
        // once, with no wait.
        d.type(R.id.email_et, "dan0030@example").tap(R.id.Finish_btn);
        assertEquals(app.getString(R.string.Please_enter_correct_email_address), Driver.toast());
        d.type(R.id.email_et, "dan0030@example.com").tap(R.id.Finish_btn);
        d.waitForToast(app.getString(R.string.Verification_link_will_be_sent_to_your_email));
        d.waitUntil(() -> d.top() instanceof LoginOrRegisterActivity);
        List<String> sent = Driver.server().sentEmails();
        // The server keeps each e-mail as "to ADDRESS: BODY"; the latest one must go to the
        // account's address and carry a reset link with a token.
        assertTrue(sent.get(sent.size() - 1).startsWith("to dan0030@example.com: "));
        assertTrue(sent.get(sent.size() - 1).contains("/email/reset?token="));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGuideShowsSevenPagesOneTapEachAndCloses() throws Exception {
        Driver d = new Driver();
        d.start(UserGuideActivity.class);
        for (int page = 1; page <= 7; page++) {
            // Page texts come from the string resources Guide_page_1 to Guide_page_7, looked up by
            // name.
            String text = app.getString(app.getResources().getIdentifier("Guide_page_" + page, "string", app.getPackageName()));
            assertTrue("page " + page + " shows " + d.texts(), d.shows(text));
            if (page == 1 || page == 6) {
                // Screenshots are taken of pages 1 and 6 only, with the NATIVE graphics mode set
                // on this test.
                d.screenshot("guide" + page);
            }
            d.tapText(text);
        }
        // After the seventh tap no activity is left on top, so the guide has closed.
        assertNull(d.top());
    }
}
