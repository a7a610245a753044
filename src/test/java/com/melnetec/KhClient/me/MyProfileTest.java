/*
 * Robolectric tests of the profile screen and the change screens it opens, each starting from a
 * freshly registered, logged-in user whose server profile the @Before step puts into the
 * application singleton. Each test opens MyProfileActivity with that cached profile as the extra,
 * drives one change screen, waits until the profile activity is back on top, then checks both the
 * text on screen and the profile the server reports for the current session. Most change tests
 * first submit bad input (empty, wrong code, mismatched or malformed) and check the toast it
 * raises, then enter valid input on the same screen.
 */
package com.melnetec.KhClient.me;

import android.content.Intent;

import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.model.Response.RspUserProfile;
import com.melnetec.KhClient.ui.home.AddressBookActivity;
import com.melnetec.KhClient.ui.me.ChangeUserNameActivity;
import com.melnetec.KhClient.ui.me.MyProfileActivity;
import com.melnetec.KhClient.util.SharePreferenceUitls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile and its change screens, as MeFragment opens them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileTest {

    /**
     * JUnit builds a new test instance for each test, so this Driver and any screen state it holds
     * never carry over between tests.
     */
    private final Driver d = new Driver();
    /**
     * The phone of the user registered in logIn; expected texts such as the 855-prefixed number,
     * the e-mail address and the username are built from it.
     */
    private String phone;

    /** A new user, logged in; the app keeps session and profile as after its login. */
    @Before
    public void logIn() {
        // Taking the number from Driver.newPhone rather than a constant gives each test its own
        // account, e-mail address and username to assert against.
        phone = Driver.newPhone();
        // The key/value pairs after the phone are the profile fields later assertions expect: a
        // name, an e-mail address made from the phone, a street address, a slash-separated city
        // path and a postcode.
        Driver.logInNewUser(phone, "name", "Dara Sok", "email", "dara" + phone + "@mail.example", "address", "12 Street 310",
                "city", "Phnom Penh/Chamkar Mon/Tonle Bassac", "postcode", "1200");
        // The cached profile is replaced with the one the server returns for this session, so
        // open() passes server data to the screen; a test that edits the cache must do it after
        // this step, as anEmptyUsernameCanStillBeSet does.
        JtApplication.getInstance().setUser(serverProfile());
    }

    @Test
    public void profileShowsTheUserAndTheVersion() {
        open();
        assertEquals("Dara Sok", d.text(R.id.name_tv));
        // The phone row joins the area code 855 and the number with a dash.
        assertEquals("855-" + phone, d.text(R.id.Phone_tv));
        assertEquals("12 Street 310", d.text(R.id.address_tv));
        assertEquals("dara" + phone + "@mail.example", d.text(R.id.Email_tv));
        // With no username set, the row shows the None_of_parameter string rather than an empty
        // text.
        assertEquals(s(R.string.None_of_parameter), d.text(R.id.Username_tv));
        assertEquals("v1.0.13", d.text(R.id.version_Tv));
        // opened without a profile, it still opens
        d.start(MyProfileActivity.class);
        // Started without the userProfile extra, the screen still opens and fills in the version;
        // the user rows are not checked in that case.
        assertEquals("v1.0.13", d.text(R.id.version_Tv));
    }

    @Test
    public void nameIsSavedAfterAnEmptyTry() throws Exception {
        open();
        // clear_input_iv empties the name field, so the first save has nothing to send and must be
        // refused with the Please_input_full_information toast.
        d.tap(R.id.name_detail_btn).tap(R.id.clear_input_iv).tap(R.id.save_btn);
        assertEquals(s(R.string.Please_input_full_information), Driver.toast());
        // The typed name has a leading and a trailing space; the checks below expect it trimmed
        // both on screen and on the server.
        d.type(R.id.name_et, " Sophea Chan ").tap(R.id.save_btn);
        backOnProfile();
        assertEquals("Sophea Chan", d.text(R.id.name_tv));
        // serverProfile asks the server afresh, so this checks what was saved, not what the screen
        // shows.
        assertEquals("Sophea Chan", serverProfile().name);
    }

    /** The username can be set once: afterwards the row is closed. */
    @Test
    public void usernameIsSetOnceAfterAnEmptyTry() throws Exception {
        open();
        // Saving without typing anything is refused with the Please_enter_your_username toast.
        d.tap(R.id.Username_btn).tap(R.id.save_btn);
        assertEquals(s(R.string.Please_enter_your_username), Driver.toast());
        d.type(R.id.username_et, "dara" + phone).tap(R.id.save_btn);
        backOnProfile();
        assertEquals("dara" + phone, d.text(R.id.Username_tv));
        assertEquals("dara" + phone, serverProfile().username);
        // Once a username is set its button is disabled, so the tap below leaves the profile
        // screen on top instead of opening ChangeUserNameActivity.
        assertFalse(d.view(R.id.Username_btn).isEnabled());
        d.tap(R.id.Username_btn);
        assertTrue(d.top() instanceof MyProfileActivity);
    }

    @Test
    public void anEmptyUsernameCanStillBeSet() {
        // Set before open() so the extra carries an empty, not null, username; the test shows an
        // empty string still counts as unset and keeps the row enabled.
        JtApplication.getInstance().getUserProfile().username = "";
        open();
        assertTrue(d.view(R.id.Username_btn).isEnabled());
        d.tap(R.id.Username_btn);
        assertTrue(d.top() instanceof ChangeUserNameActivity);
    }

    @Test
    public void numberIsSavedAfterAWrongCode() throws Exception {
        // A second fresh number, so the change goes to a number no account holds yet.
        String fresh = Driver.newPhone();
        open();
        // The number is typed with a leading 0, while the saved and shown number is expected
        // without it.
        d.tap(R.id.Phone_detail_btn).type(R.id.phone_et, "0" + fresh).tap(R.id.getcode_btn);
        d.waitForToast(s(R.string.Security_Code_has_been_sent));
        // The code the server last sent by SMS to 855 plus this number is read back from the
        // server.
        String code = Driver.server().lastSmsCode("855", fresh);
        // Choosing 1111 when the real code is 0000, and 0000 otherwise, always gives a wrong code,
        // which the screen reports with the code_410 toast.
        d.type(R.id.icv, code.equals("0000") ? "1111" : "0000").tap(R.id.finish_btn);
        d.waitForToast(s(R.string.code_410));
        // The same screen accepts the right code after the failure, without asking for a new one.
        d.type(R.id.icv, code).tap(R.id.finish_btn);
        backOnProfile();
        assertEquals("855-" + fresh, d.text(R.id.Phone_tv));
        assertEquals(fresh, serverProfile().phoneNumber);
    }

    /** The address row opens the location picker; the picked place, address and postcode are saved. */
    @Test
    public void addressIsSavedAfterAnEmptyTry() throws Exception {
        // The area tree has to be loaded before the location picker is opened.
        d.loadAreas();
        open();
        // Submitting with an empty address is refused with the incomplete-information toast.
        d.tap(R.id.Adress_detail_btn).type(R.id.address_et, "").tap(R.id.submit_btn);
        assertEquals(s(R.string.Please_input_full_information), Driver.toast());
        // the city row browses down to the fourth level (type 3)
        d.tap(R.id.change_adress_ll).tapText("Kandal").tapText("Ta Khmau").tapText("Prek Ruessei").back();
        // back() returns one level from the fourth: the title reads District and the list shows
        // Prek Ruessei but none of the Phum entries of the level below.
        assertEquals("District", d.text(R.id.title_name_tv));
        assertTrue(d.shows("Prek Ruessei") && !d.shows("Phum 1"));
        // Picking Ta Khmau and then Phum 2 ends the browse; the city field shows the path from the
        // picked entry up to the province, comma-separated, smallest first.
        d.tapText("Ta Khmau").tapText("Phum 2");
        assertEquals("Phum 2, Ta Khmau, Ta Khmau, Kandal", d.text(R.id.city_et));
        // The search field matches by word; picking a match replaces the browsed path with that
        // entry's path.
        d.tap(R.id.city_et).type(R.id.location_search_et, "prek").tapText("Prek Ruessei, Ta Khmau");
        assertEquals("Prek Ruessei, Ta Khmau, Kandal", d.text(R.id.city_et));
        d.type(R.id.address_et, "45 Street 271").type(R.id.postcode_et, "1201").tap(R.id.submit_btn);
        d.waitForToast(s(R.string.Address_changed_successful));
        backOnProfile();
        assertEquals("45 Street 271", d.text(R.id.address_tv));
        RspUserProfile saved = serverProfile();
        // The server keeps the city as a slash-separated path from the province down, the reverse
        // of the on-screen order, and only three levels here because the searched entry is three
        // levels deep.
        assertEquals("45 Street 271 1201 Kandal/Ta Khmau/Prek Ruessei", saved.address + " " + saved.postcode + " " + saved.city);
    }

    /** A new e-mail address takes effect only when the link sent to it is followed. */
    @Test
    public void emailChangesThroughTheLinkAfterABadAddress() throws Exception {
        open();
        // "sophea@" has no domain and is refused with the correct-address toast.
        d.tap(R.id.Email_detail_btn).type(R.id.new_email_et, "sophea@").tap(R.id.send_btn);
        assertEquals(s(R.string.Please_enter_correct_email_address), Driver.toast());
        d.type(R.id.new_email_et, "sophea" + phone + "@mail.example").tap(R.id.send_btn);
        d.waitForToast(s(R.string.Verification_link_has_been_sent_to_your_email));
        backOnProfile();
        // Sending the link alone leaves the stored e-mail unchanged.
        assertEquals("dara" + phone + "@mail.example", serverProfile().email);
        // The last mail the server recorded reads "to <address>: <link>", and the link starts
        // after the first ": ".
        String mail = Driver.server().sentEmails().get(Driver.server().sentEmails().size() - 1);
        assertTrue(mail, mail.startsWith("to sophea" + phone + "@mail.example: "));
        // Opening the link's stream is what confirms the change; read consumes the body and its
        // text is not used.
        read(new URL(mail.substring(mail.indexOf(": ") + 2)).openStream());
        assertEquals("sophea" + phone + "@mail.example", serverProfile().email);
    }

    @Test
    public void passwordIsChangedAfterAMismatch() throws Exception {
        open();
        // The two new-password fields differ in the last digit, so the first attempt is refused
        // before any change.
        d.tap(R.id.Password_detail_btn).type(R.id.old_password_et, "secret1").type(R.id.new_password_et, "secret22")
                .type(R.id.con_new_password_et, "secret23").tap(R.id.finish_btn);
        assertEquals(s(R.string.New_password_are_not_the_same), Driver.toast());
        d.type(R.id.con_new_password_et, "secret22").tap(R.id.finish_btn);
        d.waitForToast(s(R.string.Password_has_been_changed));
        backOnProfile();
        // A direct login call with the old password must now return success false.
        assertFalse((Boolean) Driver.reply("cus.login", null, "account", phone, "areaCode", "855", "password", "secret1",
                "loginType", "1").get("success"));
        Driver.login(phone, "secret22");
    }

    @Test
    public void addressBookOpensWithTheOwnCard() {
        open();
        d.tap(R.id.jt_address_btn);
        // The address book loads asynchronously, so the test polls until it is on top and shows
        // the user's own name.
        d.waitUntil(() -> d.top() instanceof AddressBookActivity && d.shows("Dara Sok"));
    }

    @Test
    public void logOutAfterTheConfirmClearsTheSessionAndRestarts() {
        open();
        d.tap(R.id.Logout_btn);
        // The confirm dialog's OK view is clicked directly, which runs its listener without a
        // layout pass.
        d.view(R.id.dialog_ok_tv).performClick();
        // Logging out starts SplashActivity with NEW_TASK and CLEAR_TASK, which removes the old
        // task so back cannot return to the profile.
        Intent restart = shadowOf(Driver.app()).getNextStartedActivity();
        assertEquals("com.melnetec.KhClient.ui.SplashActivity", restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("", JtApplication.getInstance().getSessionid());
        // The default "x" would come back if the key were absent, so an empty result shows the
        // stored session was overwritten with an empty string.
        assertEquals("", SharePreferenceUitls.get(Driver.app(), "sessionid", "x"));
        assertNull(JtApplication.getInstance().getUserProfile());
    }

    /** Opens the profile as MeFragment does, with the cached profile as the extra. */
    private void open() {
        // The extra carries the profile cached in the application under the key userProfile.
        d.start(new Intent(Driver.app(), MyProfileActivity.class).putExtra("userProfile", JtApplication.getInstance().getUserProfile()));
    }

    private void backOnProfile() {
        // Polls because the change screens close only after their asynchronous work completes.
        d.waitUntil(() -> d.top() instanceof MyProfileActivity);
    }

    private static String s(int id) {
        return Driver.app().getString(id);
    }

    private static RspUserProfile serverProfile() {
        // The profile the server holds for the current session id, read afresh on every call.
        return Driver.profile(JtApplication.getInstance().getSessionid());
    }

    private static String read(InputStream in) {
        // The \A delimiter makes the whole stream a single token; an empty stream has no token, so
        // an empty string is returned.
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
