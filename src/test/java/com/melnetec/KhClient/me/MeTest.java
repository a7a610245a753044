package com.melnetec.KhClient.me;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.ui.me.ContactUsFormActivity;
import com.melnetec.KhClient.ui.me.FaqActivity;
import com.melnetec.KhClient.ui.me.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Me tab and the screens it opens, for a guest and for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest {

    private static int users;
    private final Driver d = new Driver();

    /** Signs a new user up and logs in through the server, as the app's session; returns the phone. */
    private String logIn() {
        String phone = "1240" + (1000 + users++);
        Driver.call("securityCode.register", null, "areaCode", "855", "phoneNumber", phone);
        Driver.call("cus.register", null, "areaCode", "855", "phoneNumber", phone, "password", "secret1",
                "securityCode", Driver.server().lastSmsCode("855", phone), "name", "Dara Sok");
        String session = new JsonParser().parse(Driver.call("cus.login", null, "account", phone, "areaCode", "855",
                "password", "secret1", "loginType", "1")).getAsJsonObject().get("sessionid").getAsString();
        JtApplication.getInstance().setSessionid(session);
        return phone;
    }

    private int faqRows() {
        RecyclerView list = d.view(R.id.faq_list_rv);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void faqPagesAndRefreshes() throws Exception {
        d.start(FaqActivity.class);
        d.waitUntil(() -> faqRows() == 20);
        assertEquals("FAQ", d.texts().get(0));
        String answer = "Tap Send on the home screen, fill in the sender, the recipient and the item, then submit."
                + " A sprinter will come to pick it up.";
        assertFalse(d.shows(answer));
        d.tapText("How do I send a parcel?");
        assertTrue(d.shows(answer));
        d.screenshot("me_faq");
        d.swipeUp(R.id.smart_refresh_layout).swipeUp(R.id.smart_refresh_layout);
        d.waitUntil(() -> faqRows() == 40);
        // 45 questions: more pages follow, and a pull to refresh still starts again at page 1
        d.swipeDown(R.id.smart_refresh_layout).swipeDown(R.id.smart_refresh_layout);
        d.waitUntil(() -> faqRows() == 20);
        d.swipeUp(R.id.smart_refresh_layout).swipeUp(R.id.smart_refresh_layout);
        d.waitUntil(() -> faqRows() == 40);
        d.swipeUp(R.id.smart_refresh_layout).swipeUp(R.id.smart_refresh_layout);
        d.waitUntil(() -> faqRows() == 45);
    }

    @Test
    public void suggestionFormRefusesAnEmptyOneAndSendsTheText() {
        logIn();
        d.start(ContactUsFormActivity.class);
        d.tap(R.id.Confirm_btn);
        assertEquals("Please enter your suggestion", Driver.toast());
        d.type(R.id.sent_freeback_et, "Please open on Sundays");
        assertTrue(d.shows("22/200"));
        d.tap(R.id.Confirm_btn);
        d.waitForToast("Thank you for your suggestion");
        assertNull(d.top());
        String last = Driver.server().suggestions().get(Driver.server().suggestions().size() - 1);
        assertTrue(last, last.endsWith(": Please open on Sundays"));
    }

    @Test
    public void userGuideOpensAndCloses() {
        d.start(UserGuideActivity.class);
        assertEquals("User Guide", d.texts().get(0));
        assertTrue(d.shows("How to track a parcel"));
        d.tap(R.id.back_btn);
        assertNull(d.top());
    }
}
