/*
 * Opens the web page screens with intents that carry a URL and an optional title, then checks what
 * they asked the WebView to load and how they answer progress and link callbacks. The helpers web,
 * page, load and tapLink look the WebView up through the one Driver of the test on each call, so
 * they act on the screen the test opened last. The banner pages sit under the server's base URL.
 */
package com.melnetec.KhClient.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.ui.common.WebViewWithTopbarActivity;
import com.melnetec.KhClient.ui.common.WebViewWithTopbarForContactUsActivity;
import com.melnetec.KhClient.ui.common.WebViewWithTopbarForFCMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page screens. Robolectric's WebView loads nothing: the tests read the URL it was asked
 * to load and play the callbacks a page sends (progress, link taps) on the clients the screen set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {

    /**
     * A page from the app's assets, opened as a file URL.
     */
    private static final String TERMS = "file:///android_asset/localdata/deliveryterm-en.html";
    /**
     * JUnit makes a new instance for each test, so each test has its own Driver.
     */
    private final Driver d = new Driver();
    private final String banner = Driver.server().url() + "banner/1.html";

    private Activity open(String url, String title) {
        Intent intent = new Intent(Driver.app(), WebViewWithTopbarActivity.class).putExtra("URL", url);
        // Without a title, the intent carries no "title" extra at all, so the screen has to take
        // its title from the page.
        return d.start(title == null ? intent : intent.putExtra("title", title));
    }

    private WebView web() {
        return d.view(R.id.webview);
    }

    private ShadowWebView page() {
        // The shadow exposes the clients the screen set, the last URL it was asked to load, and
        // its history.
        return shadowOf(web());
    }

    /** The page reports its loading progress in these steps. */
    private void load(int... steps) {
        for (int step : steps) {
            // Each step goes straight to the screen's WebChromeClient; settle then runs whatever
            // the callbacks posted.
            page().getWebChromeClient().onProgressChanged(web(), step);
        }
        d.settle();
    }

    /** The user taps a link; the page that opens enters the history. */
    private boolean tapLink(String url) {
        // The result is the screen's own answer, true when it handled the link itself.
        boolean handled = page().getWebViewClient().shouldOverrideUrlLoading(web(), url);
        // tel: links leave the page as it is, so only other links are pushed onto the history.
        if (!url.startsWith("tel:")) {
            page().pushEntryToHistory(url);
        }
        return handled;
    }

    @Test
    public void termsPageOpensWithItsTitle() throws Exception {
        open(TERMS, "Terms and Conditions");
        assertEquals(TERMS, page().getLastLoadedUrl());
        // Once progress reaches 100, both the loading overlay and the progress bar must be hidden.
        load(10, 60, 100);
        assertEquals("Terms and Conditions", d.text(R.id.title_name_tv));
        assertEquals(View.GONE, d.view(R.id.loading_view).getVisibility());
        assertEquals(View.GONE, d.view(R.id.webviewProgressBar).getVisibility());
        d.screenshot("web_terms");
    }

    @Test
    public void addressWithoutSchemeGetsHttpAndTheTitleComesFromThePage() {
        open(banner.substring("http://".length()), null);
        assertEquals(banner, page().getLastLoadedUrl());
        load(10);
        // The non-empty check keeps the next comparison from passing on two empty titles.
        assertFalse(d.text(R.id.title_name_tv).isEmpty());
        assertEquals(web().getTitle(), d.text(R.id.title_name_tv));
    }

    @Test
    public void telLinkDialsAndOtherLinksOpenInPlace() {
        Activity screen = open(banner, "News");
        assertTrue(tapLink("tel:012345678"));
        // peek reads the started intent without taking it off the queue of started activities.
        Intent dial = shadowOf(screen).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:012345678"), dial.getData());
        assertTrue(tapLink(Driver.server().url() + "banner/2.html"));
        assertEquals(Driver.server().url() + "banner/2.html", page().getLastLoadedUrl());
        d.settle();
        // After a link that opened in place, the same screen stays on top.
        assertSame(screen, d.top());
    }

    @Test
    public void backGoesBackInThePageHistoryThenCloses() {
        Activity screen = open(banner, "News");
        // The start page is pushed by hand so that, after the link, back finds banner in the
        // history; the top-bar back button then closes the screen.
        page().pushEntryToHistory(banner);
        tapLink(Driver.server().url() + "banner/2.html");
        d.back();
        assertSame(screen, d.top());
        assertEquals(banner, web().getUrl());
        d.tap(R.id.back_btn);
        assertNull(d.top());
    }

    @Test
    public void pushOpensTheUrlOfItsExtraAndClosesWithoutOne() {
        Intent push = new Intent(Driver.app(), WebViewWithTopbarForFCMActivity.class);
        // The push extra is a JSON string; the URL in its n_extras is what gets loaded.
        d.start(push.putExtra("JMessageExtra", "{\"msg_id\":\"7\",\"n_title\":\"News\",\"n_content\":\"Read more\","
                + "\"n_extras\":{\"URL\":\"" + banner + "\"}}"));
        assertEquals(banner, page().getLastLoadedUrl());
        // With an empty n_extras there is no URL, and start is expected to give null for a screen
        // that did not stay open.
        assertNull(new Driver().start(push.putExtra("JMessageExtra", "{\"msg_id\":\"8\",\"n_extras\":{}}")));
    }

    @Test
    public void aPageThatLoadsAtOnceHidesTheLoadingOverlay() throws Exception {
        d.start(WebViewWithTopbarForContactUsActivity.class);
        load(10, 100);
        assertEquals(View.GONE, d.view(R.id.loading_view).getVisibility());
        // The same Driver now starts the push screen, so the next load and checks act on its
        // WebView.
        d.start(new Intent(Driver.app(), WebViewWithTopbarForFCMActivity.class)
                .putExtra("JMessageExtra", "{\"n_extras\":{\"URL\":\"" + banner + "\"}}"));
        // Progress going from 10 straight to 100, with no steps between, must still hide the
        // overlay.
        load(10, 100);
        d.screenshot("web_push_loaded");
        assertEquals(View.GONE, d.view(R.id.loading_view).getVisibility());
    }
}
