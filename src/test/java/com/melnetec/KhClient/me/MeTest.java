/*
 * Covers the Me tab and the screens it opens, as a guest and as a logged-in user, through the
 * Driver and the stub server. Most tests start at the main screen through openMe; a user is
 * created on the server before that when a test needs one. Effects outside the screens are read
 * from the intents the Driver catches, from the app's cache folder and package info, and from the
 * suggestions the server stored.
 */
package com.melnetec.KhClient.me;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.ui.LoginOrRegisterActivity;
import com.melnetec.KhClient.ui.MainActivity;
import com.melnetec.KhClient.ui.SplashActivity;
import com.melnetec.KhClient.ui.me.CheckNewVersionActivity;
import com.melnetec.KhClient.ui.me.ContactUsActivity;
import com.melnetec.KhClient.ui.me.ContactUsFormActivity;
import com.melnetec.KhClient.ui.me.MyProfileActivity;
import com.melnetec.KhClient.ui.me.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab and the screens it opens, for a guest and for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest {

    private final Driver d = new Driver();

    /** Starts the app's main screen and opens the Me tab. */
    private void openMe() {
        d.start(MainActivity.class);
        // The tab is found by its English label; the language test taps its Chinese label itself.
        d.tapText("Me");
    }

    /**
     * Counts the adapter's items, not the rows on screen, so the paging waits below see every
     * loaded question.
     */
    private int faqRows() {
        RecyclerView list = d.view(R.id.faq_list_rv);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void guestSeesTheLoginButtonAndAUserTheirNameAndPhone() throws Exception {
        openMe();
        assertEquals(View.VISIBLE, d.view(R.id.login_btn).getVisibility());
        assertEquals(View.GONE, d.view(R.id.authrized_rl).getVisibility());
        d.screenshot("me_guest");
        d.tap(R.id.login_btn);
        assertTrue(d.top() instanceof LoginOrRegisterActivity);

        String phone = Driver.newPhone();
        // Logging in before openMe starts the main screen with the session; the name comes from
        // the server, hence the wait below.
        Driver.logInNewUser(phone, "name", "Dara Sok");
        openMe();
        d.waitUntil(() -> "Dara Sok".equals(d.text(R.id.Name_tv)));
        // The phone shows with 855 in front, joined by a hyphen.
        assertEquals("855-" + phone, d.text(R.id.phoneNumber_tv));
        assertEquals(View.GONE, d.view(R.id.notAuthrized_rl).getVisibility());
        d.screenshot("me_user");
        // a new name given in the profile shows on return
        d.tap(R.id.Username_btn).tap(R.id.name_detail_btn).type(R.id.name_et, "Sophea Chan").tap(R.id.save_btn);
        d.waitUntil(() -> d.top() instanceof MyProfileActivity);
        d.tap(R.id.back_btn);
        assertEquals("Sophea Chan", d.text(R.id.Name_tv));
    }

    @Test
    public void shareOpensItsWindowAndSharesWithTheChosenApp() {
        openMe();
        d.tap(R.id.shareBtn);
        assertTrue(d.shows("WeChat Moments") && d.shows("Facebook") && d.shows("Twitter"));
        // The window offers these three targets and none of the other three names checked.
        assertFalse(d.shows("WeChat") || d.shows("LINE") || d.shows("WhatsApp"));
        d.tapText("Facebook");
        Intent share = d.outside();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Choosing Facebook aims ACTION_SEND at that app's package with the share text.
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals("Courier app\nSend and track your parcels with our app\nhttp://download.example/wap_web/",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(d.shows("Share the app"));
        d.tap(R.id.shareBtn);
        // Cancel closes the window, so its entries no longer show.
        d.tapText("Cancel");
        assertFalse(d.shows("Facebook"));
    }

    @Test
    public void cacheSizeShowsAndClearEmptiesIt() throws Exception {
        File cache = Driver.app().getCacheDir();
        FacebookSdk.setCacheDir(cache); // the SDK keeps the folder of the JVM's first test
        new File(cache, "images").mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(cache, "images/1.jpg"), "rw")) {
            // setLength makes a 1572864-byte file without writing data; 1572864 / 1048576 = 1.5,
            // shown with two decimals as 1.50MB.
            file.setLength(1572864);
        }
        openMe();
        assertEquals("1.50MB", d.text(R.id.cache_size_tv));
        d.tap(R.id.Clearcache_btn);
        assertTrue(d.shows("Clear cached data?"));
        d.tapText("OK");
        assertEquals("Cache cleared", Driver.toast());
        // After clearing, the size label is blank rather than showing zero.
        assertEquals("", d.text(R.id.cache_size_tv));
        // The folder remains but holds nothing, not even the images subfolder.
        assertEquals(0, cache.list().length);
    }

    @Test
    public void versionCheckOffersTheNewerVersionOrSaysThereIsNone() throws Exception {
        openMe();
        // Tapping Version asks the server; the new-version screen opens only after the reply
        // arrives, hence the wait.
        d.tap(R.id.Version_btn);
        d.waitUntil(() -> d.top() instanceof CheckNewVersionActivity);
        assertTrue(d.shows("Version: 1.0.14"));
        assertTrue(d.shows("Size: 15.6M"));
        assertTrue(d.shows("Faster order tracking.\nDrop points now show their distance.\nSmall fixes."));
        d.screenshot("me_new_version");
        // Update now opens the store page for the app's package and closes the screen, back to the
        // main screen.
        d.tap(R.id.update_now);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.melnetec.KhClient"), d.outside().getData());
        assertTrue(d.top() instanceof MainActivity);

        // the installed app is that version already
        shadowOf(Driver.app().getPackageManager()).getInternalMutablePackageInfo(Driver.app().getPackageName()).versionCode = 15;
        d.tap(R.id.Version_btn);
        d.waitForToast("You already have the latest version");
        assertTrue(d.top() instanceof MainActivity);
    }

    @Test
    public void aLanguageChoiceRestartsTheAppInThatLanguage() {
        // Starting from the launcher passes the splash screen, so the restart below can be seen
        // landing there again.
        d.start(Driver.launcher());
        d.tapText("Continue as guest");
        d.tapText("Me");
        d.tap(R.id.languageSettingBtn);
        assertEquals(View.VISIBLE, d.view(R.id.set_en).getVisibility());
        // The marks show the active language: English at first, Chinese after the switch.
        assertEquals(View.INVISIBLE, d.view(R.id.set_zh).getVisibility());
        d.tap(R.id.set_zh_btn);
        // The toast is already in Chinese, so the language is applied before the restart.
        assertEquals("正在重启以应用语言设置", Driver.toast());
        assertTrue(d.top() instanceof SplashActivity);
        // The guest button and the Me tab now carry Chinese labels, so they are tapped by those
        // texts.
        d.tapText("以游客身份继续");
        d.tapText("我的");
        d.tap(R.id.languageSettingBtn);
        assertEquals("语言", d.text(R.id.title_name_tv));
        assertEquals(View.VISIBLE, d.view(R.id.set_zh).getVisibility());
        assertEquals(View.INVISIBLE, d.view(R.id.set_en).getVisibility());
    }

    @Test
    public void faqPagesAndRefreshes() throws Exception {
        openMe();
        d.tap(R.id.Userguide_btn);
        // The first page holds 20 questions.
        d.waitUntil(() -> faqRows() == 20);
        assertEquals("FAQ", d.texts().get(0));
        String answer = "Tap Send on the home screen, fill in the sender, the recipient and the item, then submit."
                + " A sprinter will come to pick it up.";
        // Answers stay folded until their question is tapped.
        assertFalse(d.shows(answer));
        d.tapText("How do I send a parcel?");
        assertTrue(d.shows(answer));
        d.screenshot("me_faq");
        // Each pair of swipes loads the next page: 20 + 20 = 40.
        d.swipeUp(R.id.smart_refresh_layout).swipeUp(R.id.smart_refresh_layout);
        d.waitUntil(() -> faqRows() == 40);
        // 45 questions: more pages follow, and a pull to refresh still starts again at page 1
        d.swipeDown(R.id.smart_refresh_layout).swipeDown(R.id.smart_refresh_layout);
        // Pulling down reloads page 1, dropping back to 20 rows.
        d.waitUntil(() -> faqRows() == 20);
        d.swipeUp(R.id.smart_refresh_layout).swipeUp(R.id.smart_refresh_layout);
        d.waitUntil(() -> faqRows() == 40);
        d.swipeUp(R.id.smart_refresh_layout).swipeUp(R.id.smart_refresh_layout);
        // The third page holds the last 5 questions: 20 + 20 + 5 = 45.
        d.waitUntil(() -> faqRows() == 45);
    }

    @Test
    public void contactUsByFormAsksAGuestToLogInAndByPhoneCalls() throws Exception {
        openMe();
        d.tap(R.id.Contectus_btn);
        assertTrue(d.top() instanceof ContactUsActivity);
        d.screenshot("me_contact_us");
        d.tap(R.id.contact_us_form_iv);
        assertTrue(d.shows("Please log in first"));
        d.tapText("OK");
        assertTrue(d.top() instanceof LoginOrRegisterActivity);
        d.back();

        // The call permission is granted so Dial sends ACTION_CALL at once.
        shadowOf(Driver.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        d.tap(R.id.Contectus_btn);
        d.tap(R.id.contact_us_phone_iv);
        assertTrue(d.shows("012345678"));
        d.tapText("Dial");
        assertEquals(Intent.ACTION_CALL, d.outside().getAction());
        assertEquals(Uri.parse("tel:012345678"), d.outside().getData());
    }

    @Test
    public void contactUsByFormSendsTheSuggestionAndRefusesAnEmptyOne() throws Exception {
        Driver.logInNewUser(Driver.newPhone(), "name", "Dara Sok");
        openMe();
        d.tap(R.id.Contectus_btn);
        d.tap(R.id.contact_us_form_iv);
        assertTrue(d.top() instanceof ContactUsFormActivity);
        // An empty suggestion is refused and the form stays open.
        d.tap(R.id.Confirm_btn);
        assertEquals("Please enter your suggestion", Driver.toast());
        d.type(R.id.sent_freeback_et, "Please open on Sundays");
        // The counter shows typed characters out of 200; the suggestion has 22.
        assertTrue(d.shows("22/200"));
        d.screenshot("me_suggestion");
        d.tap(R.id.Confirm_btn);
        d.waitForToast("Thank you for your suggestion");
        assertTrue(d.top() instanceof MainActivity);
        List<String> suggestions = Driver.server().suggestions();
        // The last suggestion the server holds is this one, its stored text ending with a colon, a
        // space and the typed words.
        assertTrue(suggestions.get(suggestions.size() - 1).endsWith(": Please open on Sundays"));
    }

    @Test
    public void termsAndPrivacyOpen() {
        openMe();
        d.tap(R.id.terms_btn);
        // The terms screen gets an asset path in its URL extra, the -en file for the English
        // setting.
        assertEquals("file:///android_asset/localdata/deliveryterm-en.html", d.top().getIntent().getStringExtra("URL"));
        assertEquals("Terms and Conditions", d.text(R.id.title_name_tv));
        d.tap(R.id.back_btn);
        d.tap(R.id.privacy_btn);
        assertEquals("file:///android_asset/localdata/privacyAndPolicy-en.html", d.top().getIntent().getStringExtra("URL"));
        assertEquals("Privacy Policy", d.text(R.id.title_name_tv));
    }

    @Test
    public void userGuideOpensAndCloses() {
        d.start(UserGuideActivity.class);
        assertEquals("User Guide", d.text(R.id.title_name_tv));
        assertTrue(d.shows("How to track a parcel"));
        d.tap(R.id.back_btn);
        // Back finishes the only activity, so the Driver has no top activity left.
        assertNull(d.top());
    }
}
