/*
 * Drives the Home tab and the delivery-order flow through the shared Driver, which starts
 * activities, taps and types in views, waits on the main looper and reads what the stub courier
 * server stored. The @Before step loads the area tree, and the order tests first call logIn so the
 * server holds a user and an address-book contact. The wizard's pager is walked step by step, so
 * each step must pass its checks before the next assertions can run. At the end the screens are
 * compared with the order the server received.
 */
package com.melnetec.KhClient.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.LatLng;
import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.model.Request.ReqCreatOrder;
import com.melnetec.KhClient.ui.LoginOrRegisterActivity;
import com.melnetec.KhClient.ui.MainActivity;
import com.melnetec.KhClient.ui.common.PlaceSelectActivity;
import com.melnetec.KhClient.ui.common.WebViewWithTopbarActivity;
import com.melnetec.KhClient.ui.home.DeliveryOrderActivity;
import com.melnetec.KhClient.ui.home.DeliveryOrderModifyActivity;
import com.melnetec.KhClient.ui.home.DeliveryOrderSubmitActivity;
import com.melnetec.KhClient.widget.NoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import courier.server.CourierServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Home tab (banner, delivery order, tracking) and placing a delivery order: the wizard's three
 * steps, the review screen and its card editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    private final Driver d = new Driver();
    /**
     * Set by logIn; the server's orders are looked up by this number, so it must be set before any
     * ordersOf call.
     */
    private String phone;

    /** The area tree from the server, as the splash screen keeps it. */
    @Before
    public void loadAreas() {
        // Runs before every test, so the city pickers below have areas to search when a name is
        // typed.
        d.loadAreas();
    }

    /** A user logged in, with a contact in the address book. */
    private void logIn() {
        // A fresh number per call keeps each test's user and orders apart on the server.
        phone = Driver.newPhone();
        // The user's own area is stored as a slash path, province first; the sender step later
        // shows it reversed with commas, as in Wat Phnum, Daun Penh, Phnom Penh.
        String session = Driver.logInNewUser(phone, "name", "Dara Sok", "city", "Phnom Penh/Daun Penh/Wat Phnum", "address", "12 Street 1");
        // The contact is saved with the session of the user just logged in, so it shows in that
        // user's address book.
        Driver.call("cus.addExpAddress", session, "Name", "Sokha Chan", "PhoneNumber", "12345678", "areaCode", "855",
                "City", "Siem Reap/Siem Reap/Sala Kamraeuk", "Address", "Street 6, No. 12");
    }

    @Test
    public void bannerShowsTheServersSlidesAndATapOpensItsPage() throws Exception {
        d.start(MainActivity.class);
        // Waits for the slide loaded from the server, recognised by the colour at its centre; 0
        // means no slide is on screen yet.
        d.waitUntil(() -> shownSlideColor() == 0xFFD32F2F);
        d.screenshot("home_banner");
        // the next slide comes 4 s later; a tap opens its page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        d.tap(R.id.banner);
        assertTrue(d.top() instanceof WebViewWithTopbarActivity);
        // The page is the server's base URL plus banner/2.html, so the tap went to the second
        // slide, not the first.
        assertEquals(Driver.server().url() + "banner/2.html", shadowOf((WebView) d.view(R.id.webview)).getLastLoadedUrl());
        assertEquals("Track every step", d.text(R.id.title_name_tv));
    }

    @Test
    public void guestWhoTapsDeliveryOrderIsAskedToLogIn() {
        d.start(MainActivity.class);
        // No one is logged in here, so the tap must stop at the prompt instead of opening the
        // wizard.
        d.tap(R.id.delivery_order_iv);
        assertTrue(d.shows("Please log in first"));
        d.tapText("OK");
        assertTrue(d.top() instanceof LoginOrRegisterActivity);
    }

    @Test
    public void userFillsTheStepsReviewsEditsAndSubmits() throws Exception {
        // logIn runs before the main screen starts, so the screen opens with the session already
        // there.
        logIn();
        d.start(MainActivity.class);
        d.tap(R.id.delivery_order_iv);
        // sender: typed, a city from the location picker, a street from the map
        d.tap(R.id.next_btn);
        // Next on an empty sender step is refused, so the wizard checks fields before it moves on.
        d.waitForToast("Please fill in the sender information completely");
        d.type(R.id.name_et, "Dara Sok").type(R.id.phone_et, "012345678");
        d.tap(R.id.city_tv).type(R.id.location_search_et, "tonle").tapText("Tonle Bassac, Chamkar Mon");
        // The picked area shows smallest first, comma-separated; the order later stores the same
        // area as a slash path with the province first.
        assertEquals("Tonle Bassac, Chamkar Mon, Phnom Penh", d.text(R.id.city_tv));
        pickStreetOnMap("Street 51");
        assertEquals("Street 51", d.text(R.id.address_et));
        d.tap(R.id.next_btn);
        // recipient: a contact from the address book
        assertEquals("Destination", ((TextView) d.view(R.id.city_tv)).getHint().toString());
        d.tap(R.id.open_address_book_btn).tapText("Sokha Chan");
        assertEquals("Sala Kamraeuk, Siem Reap, Siem Reap", d.text(R.id.city_tv));
        d.tap(R.id.next_btn);
        // item: over 100 kg is cut back
        d.type(R.id.package_name_et, "Books").type(R.id.package_weight_et, "150");
        d.waitForToast("Weight cannot exceed 100 KG");
        assertEquals("100.00", d.text(R.id.package_weight_et));
        // Typing replaces the field's text, so the clamped value becomes 2.5.
        d.type(R.id.package_weight_et, "2.5");
        d.tap(R.id.package_service_sp).tapText("Regular");
        d.tap(R.id.item_category_sp).tapText("DOCUMENT");
        d.tap(R.id.next_btn);

        // review with the quote
        assertTrue(d.top() instanceof DeliveryOrderSubmitActivity);
        // The quote arrives from the server after the screen opens, so the test waits for the tax
        // note before reading the rate.
        d.waitUntil(() -> d.text(R.id.package_rate_tv).endsWith("(Excl. Service Tax)"));
        String documentRate = d.text(R.id.package_rate_tv);
        // The contact's phone shows with its area code 855 in front, joined by a hyphen.
        assertTrue(d.shows("855-12345678"));
        assertTrue(d.shows("2.5 KG"));
        // the item card is edited: another category reaches the card, the quote and the order
        d.tap(R.id.package_ll);
        assertTrue(d.top() instanceof DeliveryOrderModifyActivity);
        d.tap(R.id.item_category_sp).tapText("PARCEL");
        d.tap(R.id.ok_btn);
        assertTrue(d.shows("PARCEL"));
        d.waitUntil(() -> !documentRate.equals(d.text(R.id.package_rate_tv)));
        d.screenshot("order_review");

        d.tap(R.id.submit_btn);
        d.waitForToast("Please agree to the terms and conditions first");
        // A refused submit sends nothing: the server still has no order for this phone.
        assertTrue(Driver.server().ordersOf(phone).isEmpty());
        ((CheckBox) d.view(R.id.agreement_cb)).setChecked(true);
        d.tap(R.id.submit_btn);
        d.waitForToast("Thank you for your order");
        List<CourierServer.Order> orders = Driver.server().ordersOf(phone);
        // Each stored field traces back to a step: the map street, the picked area as a slash
        // path, the weight as typed, Regular sent as EZ and the category from the editor rather
        // than the wizard.
        assertEquals(1, orders.size());
        CourierServer.Order order = orders.get(0);
        assertEquals("PENDING", order.orderStatus);
        assertEquals("Dara Sok", order.sender);
        assertEquals("Street 51", order.senderAddr);
        assertEquals("Phnom Penh/Chamkar Mon/Tonle Bassac", order.senderArea);
        assertEquals("Sokha Chan", order.receiver);
        assertEquals("Books", order.goodsName);
        assertEquals("2.5", order.weight);
        assertEquals("EZ", order.productType);
        assertEquals("PARCEL", order.sGoodType);
        // Submitting closes the wizard screens and returns to the main screen.
        assertTrue(d.top() instanceof MainActivity);
    }

    @Test
    public void theNextOrderStartsWithTheLastSender() {
        logIn();
        d.start(MainActivity.class);
        d.tap(R.id.delivery_order_iv);
        // Both parties come from the address book, and the category spinner is never touched.
        d.tap(R.id.open_address_book_btn).tapText("Dara Sok").tap(R.id.next_btn);
        d.tap(R.id.open_address_book_btn).tapText("Sokha Chan").tap(R.id.next_btn);
        d.type(R.id.package_name_et, "Tea").type(R.id.package_weight_et, "1");
        d.tap(R.id.package_service_sp).tapText("Regular").tap(R.id.next_btn);
        // no category is picked: the order keeps the fee quoted for any
        d.waitUntil(() -> d.text(R.id.package_rate_tv).endsWith("(Excl. Service Tax)"));
        // \D strips everything but digits, so the currency sign, separators and tax note drop out
        // before comparing with the stored rate.
        String quote = d.text(R.id.package_rate_tv).replaceAll("\\D", "");
        d.tap(R.id.agreement_cb).tap(R.id.submit_btn);
        d.waitUntil(() -> d.top() instanceof MainActivity);
        assertEquals(quote, Driver.server().ordersOf(phone).get(0).shippingRate);
        // Opening the wizard again pre-fills the sender from the order just placed.
        d.tap(R.id.delivery_order_iv);
        assertEquals("Dara Sok", d.text(R.id.name_et));
        assertEquals("Wat Phnum, Daun Penh, Phnom Penh", d.text(R.id.city_tv));
        d.tap(R.id.next_btn);
        // Only the sender carries over: the recipient step opens empty.
        assertEquals("", d.text(R.id.name_et));
    }

    @Test
    public void eachStepKeepsTheUserUntilItsFieldsPassAndBackGoesAStepBack() {
        logIn();
        d.start(DeliveryOrderActivity.class);
        // Every bad value is set up front; each refused call below finds one fault, and the next
        // line corrects it.
        d.type(R.id.name_et, "Dara@Sok").type(R.id.phone_et, "0123456");
        d.tap(R.id.city_tv).type(R.id.location_search_et, "ta khmau").tapText("Ta Khmau, Ta Khmau");
        d.type(R.id.address_et, "House 3");
        // The @ in the name is the first check to fail.
        refused("Name contains invalid characters");
        d.type(R.id.name_et, "Dara Sok");
        // 0123456 has 7 digits, one short of the 8 to 10 allowed.
        refused("Phone number must be 8-10 digits");
        d.type(R.id.phone_et, "012345678").type(R.id.postcode_et, "120");
        // 120 has 3 digits; a postal code needs exactly 4.
        refused("Postal code must be 4 digits");
        d.type(R.id.postcode_et, "1201").tap(R.id.next_btn);
        // the recipient has no city yet
        d.type(R.id.name_et, "Sokha Chan").type(R.id.phone_et, "098765432").type(R.id.address_et, "Road 2");
        // Name, phone and street are set but no area, and that alone keeps the recipient step from
        // passing.
        refused("Please fill in the recipient information completely");
        // Back moves the pager one step down rather than leaving the activity, and the sender's
        // typed name is still there.
        d.back();
        assertEquals("Dara Sok", d.text(R.id.name_et));
        d.tap(R.id.next_btn).tap(R.id.city_tv).type(R.id.location_search_et, "sala").tapText("Sala Kamraeuk, Siem Reap").tap(R.id.next_btn);
        // the item needs a service; remarks are checked too
        d.type(R.id.package_name_et, "Shoes").type(R.id.package_weight_et, "1");
        // No service is chosen yet.
        refused("Please fill in the item information completely");
        d.tap(R.id.package_service_sp).tapText("Regular").type(R.id.package_remarks_et, "fragile!");
        // The ! in the remarks is refused, as the @ in the name was.
        refused("Remarks contain invalid characters");
        d.type(R.id.package_remarks_et, "fragile").tap(R.id.next_btn);
        assertTrue(d.top() instanceof DeliveryOrderSubmitActivity);
        // The area picked on the sender step reaches the review smallest first, province last.
        assertTrue(d.shows("Ta Khmau, Ta Khmau, Kandal"));
    }

    @Test
    public void weightKeepsTwoDecimalsAndNoLeadingZeroAndAnFezOrderKeepsItsService() {
        // A bare order whose productType is FEZ is handed to the editor in Item mode.
        ReqCreatOrder fez = new ReqCreatOrder();
        fez.productType = "FEZ";
        Activity editor = d.start(new Intent(Driver.app(), DeliveryOrderModifyActivity.class).putExtra("ModifyType", "Item")
                .putExtra("Order", fez));
        // 1.234 is cut to two decimals, 1.23.
        d.type(R.id.package_weight_et, "1.234");
        assertEquals("1.23", d.text(R.id.package_weight_et));
        // A lone dot gets a leading zero, becoming 0.
        d.type(R.id.package_weight_et, ".");
        assertEquals("0.", d.text(R.id.package_weight_et));
        // 05 is cut back to 0, so a weight never starts with a zero followed by another digit.
        d.type(R.id.package_weight_et, "05");
        assertEquals("0", d.text(R.id.package_weight_et));
        d.type(R.id.package_name_et, "Tea").type(R.id.package_weight_et, "1").tap(R.id.ok_btn);
        // The result intent carries the order back with productType still FEZ, so editing the item
        // leaves the service alone.
        assertEquals("FEZ", ((ReqCreatOrder) shadowOf(editor).getResultIntent().getSerializableExtra("Order")).productType);
    }

    /** Next is refused with this toast and the step stays. */
    private void refused(String toast) {
        // The pager's index before the tap is the step under test; it must be the same after the
        // refused Next.
        int step = ((NoScrollViewPager) d.view(R.id.pager)).getCurrentItem();
        d.tap(R.id.next_btn);
        assertEquals(toast, Driver.toast());
        assertEquals(step, ((NoScrollViewPager) d.view(R.id.pager)).getCurrentItem());
    }

    /** The map picker: the device is at a known place, the street there is the one the pin shows. */
    private void pickStreetOnMap(String street) throws Exception {
        // Location permission is granted so the picker can centre on the device's position without
        // a prompt.
        shadowOf(Driver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Driver.deviceAt(11.5564, 104.9282);
        d.tap(R.id.pickup_ll);
        PlaceSelectActivity picker = (PlaceSelectActivity) d.top();
        Address address = new Address(Locale.US);
        address.setThoroughfare(street);
        // The picker's own Geocoder is read from its mGeocoder field so its Robolectric shadow can
        // be told which address any lookup returns.
        Geocoder geocoder = ReflectionHelpers.getField(picker, "mGeocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // the user pans the map a little; when it settles, the street under the pin shows
        SupportMapFragment map = (SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.google_map);
        // The camera moves a small step from the device's spot; once the map settles, the picker
        // looks up the address under the pin.
        map.getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(11.5565, 104.9283))));
        d.waitUntil(() -> street.equals(d.text(R.id.place_name_tv)));
        d.screenshot("order_map_picker");
        // This button closes the picker and hands the street back to the sender step's address
        // field.
        d.tap(R.id.add_address_btn);
    }

    /** The colour in the middle of the banner's slide on screen (0 while none is loaded). */
    private int shownSlideColor() {
        // The banner's first child is the pager holding the slide ImageViews.
        ViewGroup pager = (ViewGroup) ((ViewGroup) d.view(R.id.banner)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView slide = (ImageView) pager.getChildAt(i);
            // Only a slide that is on screen and has a bitmap loaded counts, and the first such
            // child is used.
            if (slide.getGlobalVisibleRect(new Rect()) && slide.getDrawable() instanceof BitmapDrawable) {
                Bitmap image = ((BitmapDrawable) slide.getDrawable()).getBitmap();
                // The centre pixel comes back as an ARGB int; for a 200-by-100 bitmap that is
                // pixel (100, 50).
                return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
            }
        }
        // A fully transparent centre pixel would also read as 0, so the wait above matches an
        // exact opaque colour.
        return 0;
    }
}
