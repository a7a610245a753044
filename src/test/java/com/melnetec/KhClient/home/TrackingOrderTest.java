/*
 * Covers parcel tracking through the Driver against the stub courier server: searching a bill
 * code, the local search history and reading a barcode from a photo. dispatchedOrder puts an order
 * on the server and assigns it to a courier, so a search has a timeline to show. The test plays
 * the camera: takePicture writes a JPEG to the content URI the app put in its capture intent and
 * answers RESULT_OK. That write needs the FileProvider the @Before step builds. History checks
 * read the rows the lists have on screen after the Driver settles.
 */
package com.melnetec.KhClient.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.ui.home.CaptureActivity;
import com.melnetec.KhClient.ui.home.TrackingOrderActivity;
import com.melnetec.KhClient.ui.home.TrackingOrderFindActivity;
import com.melnetec.KhClient.ui.home.TrackingOrderSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parcel tracking: search by number, the history, the timeline and scanning a barcode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingOrderTest {

    private final Driver d = new Driver();

    @Before
    public void cameraAppCanWriteThePicture() throws Exception {
        // FileProvider keeps each authority's folders in a static cache, which would still hold
        // the folders of an earlier test's app.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must open it before get can read the map.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The authority is the package name plus .fileprovider and must match the provider in the
        // manifest, or resolveContentProvider finds nothing to build from.
        String authority = Driver.app().getPackageName() + ".fileprovider";
        // Building the provider from the resolved ProviderInfo registers it, so writes to the
        // capture URI reach it.
        Robolectric.buildContentProvider(FileProvider.class)
                .create(Driver.app().getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA));
    }

    @Test
    public void searchShowsTheTimelineKeepsTheNumberAndOffersTheCouriersPhone() throws Exception {
        // An order dispatched to a courier, so the timeline has both the request and the pickup
        // steps.
        String bill = dispatchedOrder();
        d.start(TrackingOrderFindActivity.class);
        d.tap(R.id.tracking_search_layout).type(R.id.search_et, bill).tap(R.id.search_btn);
        d.waitUntil(() -> d.top() instanceof TrackingOrderActivity);
        assertTrue(d.shows(bill));
        assertTrue(d.shows("Sprinter Vuthy of BKK1 Drop Point will pick up the parcel"));
        assertTrue(d.shows("Sprinter: Vuthy"));
        assertTrue(d.shows("Pickup requested by Dara"));
        d.screenshot("track_timeline");

        shadowOf(Driver.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE granted, confirming the dialog sends ACTION_CALL for the courier's
        // number instead of asking for the permission.
        d.tapText("012111222").tapText("Dial");
        assertEquals(Intent.ACTION_CALL, d.outside().getAction());
        assertEquals(Uri.parse("tel:012111222"), d.outside().getData());

        // Two backs leave the timeline and the search screen, landing on the find screen with its
        // history.
        d.back().back();
        assertEquals(Collections.singletonList(bill), history());
        // Tapping a history row repeats the search for that number.
        d.tapText(bill);
        d.waitUntil(() -> d.top() instanceof TrackingOrderActivity);
        assertTrue(d.shows("Pickup requested by Dara"));
    }

    @Test
    public void anUnknownNumberShowsTheServersReason() {
        d.start(TrackingOrderFindActivity.class);
        d.tap(R.id.tracking_search_layout).type(R.id.search_et, "KH404").tap(R.id.search_btn);
        // The expected text is read from the code_S01 string resource, and the search screen stays
        // open.
        d.waitForToast(Driver.app().getString(R.string.code_S01));
        assertTrue(d.top() instanceof TrackingOrderSearchActivity);
    }

    @Test
    public void historyListsTheLastSearchesNewestFirstAndDeletesAfterAConfirm() throws Exception {
        d.start(TrackingOrderFindActivity.class);
        d.tap(R.id.tracking_search_layout);
        // KH1 is searched twice; the history keeps it once, moved up by its later search.
        String[] searches = {"KH1", "KH2", "KH1", "KH3"};
        for (int i = 0; i < searches.length; i++) {
            // Every search of these unknown numbers ends in one toast, so after search i the count
            // is i + 1, which marks that search as answered before the next starts.
            final int toasts = i + 1;
            d.type(R.id.search_et, searches[i]).tap(R.id.search_btn);
            d.waitUntil(() -> ShadowToast.shownToastCount() == toasts);
        }
        // The lower-case filter kh still matches all three, so matching ignores case and keeps
        // newest-first order.
        d.type(R.id.search_et, "kh");
        assertEquals(Arrays.asList("KH3", "KH1", "KH2"), numbers(R.id.search_filter_rv));
        d.screenshot("track_search");
        d.back();
        assertEquals(Arrays.asList("KH3", "KH1", "KH2"), history());
        d.screenshot("track_history");

        // Cancel on the confirm leaves the list as it was.
        tapDelete("KH1");
        d.tapText("Cancel");
        assertEquals(Arrays.asList("KH3", "KH1", "KH2"), history());
        tapDelete("KH1");
        assertTrue(d.shows("Delete this record?"));
        d.tapText("OK");
        assertEquals(Arrays.asList("KH3", "KH2"), history());
        // Starting the find screen again reloads the history, so the delete was stored, not just
        // removed from the list.
        d.start(TrackingOrderFindActivity.class);
        assertEquals(Arrays.asList("KH3", "KH2"), history());

        d.tapText("Clear history");
        assertTrue(d.shows("Clear all search history?"));
        d.tapText("OK");
        assertEquals(Collections.emptyList(), history());
        d.start(TrackingOrderFindActivity.class);
        assertEquals(Collections.emptyList(), history());
    }

    @Test
    public void aScannedBarcodeFindsItsParcel() throws Exception {
        String bill = dispatchedOrder();
        d.start(TrackingOrderFindActivity.class);
        // The scan button opens CaptureActivity, which asks a camera app for a picture.
        d.tap(R.id.scan_btn);
        takePicture(barcode(bill, false));
        d.waitUntil(() -> d.top() instanceof TrackingOrderActivity);
        assertTrue(d.shows(bill));
        // Back from the timeline lands on the find screen, not CaptureActivity, and the scanned
        // number is in the history like a typed one.
        d.back();
        assertTrue(d.top() instanceof TrackingOrderFindActivity);
        assertEquals(Collections.singletonList(bill), history());
    }

    @Test
    public void aPictureWithoutABarcodeSaysSoAndOneTakenUprightIsRead() throws Exception {
        String bill = dispatchedOrder();
        d.start(TrackingOrderFindActivity.class);
        d.tap(R.id.scan_btn);
        // A plain white 400-by-300 picture holds nothing to decode.
        Bitmap blank = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        takePicture(blank);
        d.waitForToast("No barcode found in the picture");
        assertTrue(d.top() instanceof TrackingOrderFindActivity);

        d.tap(R.id.scan_btn);
        // The turned barcode is still read, so the picture may be stored on its side.
        takePicture(barcode(bill, true));
        d.waitUntil(() -> d.top() instanceof TrackingOrderActivity);
        assertTrue(d.shows(bill));
    }

    /** Plays the camera app: writes the picture where the app asked and answers OK. */
    private void takePicture(Bitmap picture) throws Exception {
        assertTrue(d.top() instanceof CaptureActivity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, d.outside().getAction());
        Uri target = d.outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = Driver.app().getContentResolver().openOutputStream(target)) {
            // JPEG at quality 90, as a camera would store it; the try block closes the stream
            // before the result is sent.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data comes back, so the app must read the picture from the URI it supplied.
        d.answer(Activity.RESULT_OK, null);
    }

    /** A photo of a printed barcode; turned, as a phone held upright stores it. */
    private static Bitmap barcode(String text, boolean turned) throws Exception {
        // The size asked for is 600 by 200, but w and h are read back from the matrix rather than
        // assumed.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 600, 200);
        int w = matrix.getWidth(), h = matrix.getHeight();
        // Turned, width and height swap.
        Bitmap picture = Bitmap.createBitmap(turned ? h : w, turned ? w : h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int color = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                if (turned) {
                    // Module (x, y) goes to (y, w - 1 - x): with w = 600, the top-left module
                    // lands at (0, 599) and the top-right one at (0, 0), a quarter turn
                    // counter-clockwise.
                    picture.setPixel(y, w - 1 - x, color);
                } else {
                    picture.setPixel(x, y, color);
                }
            }
        }
        return picture;
    }

    private void tapDelete(String number) {
        // Only rows laid out on screen are children of the RecyclerView, so a number scrolled out
        // of view is not found.
        RecyclerView list = d.view(R.id.search_history_list_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (number.equals(((TextView) list.getChildAt(i).findViewById(R.id.history_number_tv)).getText().toString())) {
                list.getChildAt(i).findViewById(R.id.history_delete_btn).performClick();
                // Settling lets the confirm dialog appear before the test taps in it.
                d.settle();
                return;
            }
        }
        throw new AssertionError("no " + number + " in the history");
    }

    private List<String> history() {
        return numbers(R.id.search_history_list_rv);
    }

    private List<String> numbers(int listId) {
        // Settling first lets the list lay out its latest data before its rows are read.
        d.settle();
        RecyclerView list = d.view(listId);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            numbers.add(((TextView) list.getChildAt(i).findViewById(R.id.history_number_tv)).getText().toString());
        }
        return numbers;
    }

    /** An order placed by a new account and dispatched to a sprinter; its bill code. */
    private static String dispatchedOrder() {
        String phone = Driver.newPhone();
        Driver.register(phone, "secret1");
        // The order is created with the new user's session; the reply is JSON whose billCode is
        // the number to search.
        String bill = new JsonParser().parse(Driver.call("order.createOrder", Driver.login(phone, "secret1"), "weight", "1",
                "goodsName", "Books", "sender", "Dara", "senderPhone", phone, "senderArea", "Phnom Penh/Chamkar Mon/Tonle Bassac",
                "senderAddr", "No. 1, Street 51", "receiver", "Sokha", "receiverPhone", "012333444",
                "receiverArea", "Phnom Penh/Daun Penh/Wat Phnum", "receiverAddr", "No. 9, Street 13"))
                .getAsJsonObject().get("billCode").getAsString();
        // Assigning a courier name and phone adds the pickup step and the number the timeline
        // offers to call.
        Driver.dispatch(bill, "Vuthy", "012111222");
        return bill;
    }
}
