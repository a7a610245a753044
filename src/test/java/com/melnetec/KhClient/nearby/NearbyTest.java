/*
 * Robolectric tests of the Nearby tab: the map centred on a fixed device location, markers for the
 * drop points around it, the panel of the selected site with its call and directions actions, and
 * the search screen with paging and picking. openNearby grants location permission as asked and
 * sets the device location before MainActivity starts, since the tab reads both as it opens. map()
 * reaches the GoogleMap through the NearbyFragment's child SupportMapFragment so camera targets
 * can be checked, and rows() counts search results in the adapter. Most checks poll with waitUntil
 * because sites arrive from the server asynchronously.
 */
package com.melnetec.KhClient.nearby;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.LatLng;
import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.ui.MainActivity;
import com.melnetec.KhClient.ui.nearby.FindSiteActivity;
import com.melnetec.KhClient.ui.nearby.NearbyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Nearby tab: drop points around the user on the map, their panel, calls, directions, and the
 * search screen. The device stands near PNH001 in Phnom Penh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearbyTest {

    /**
     * Device coordinates used both by openNearby and by the camera checks; the nearest site's
     * panel reports 0.12 KM from this point.
     */
    private static final double LAT = 11.5510, LNG = 104.9225;

    /**
     * A new Driver per test, since JUnit creates a new instance for each test.
     */
    private final Driver d = new Driver();

    /** Starts the app's main screen on the Nearby tab, with the device's last location set. */
    private void openNearby(boolean locationPermitted) {
        // When false, nothing is granted, so the app has to ask for location itself; the last test
        // answers that request by hand.
        if (locationPermitted) {
            shadowOf(Driver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Set before the activity starts, so the first location the tab reads is already this
        // point.
        Driver.deviceAt(LAT, LNG);
        d.start(MainActivity.class);
        d.tapText("Nearby");
    }

    /**
     * A panel that is merely visible can still show the previous site, so the site code on its
     * button must match too.
     */
    private void waitForPanel(final String siteCode) {
        d.waitUntil(() -> d.view(R.id.express_place_info_layout).getVisibility() == View.VISIBLE
                && siteCode.equals(d.text(R.id.express_place_sitecode_btn)));
    }

    private GoogleMap map() {
        NearbyFragment nearby = null;
        // The last NearbyFragment among the top activity's fragments is kept; the cast requires
        // the top activity to be a FragmentActivity.
        for (Fragment f : ((FragmentActivity) d.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof NearbyFragment) {
                nearby = (NearbyFragment) f;
            }
        }
        // A one-element array lets the anonymous callback hand the map out; getMapAsync may
        // deliver it later, so settle runs pending work before it is read, and null is returned if
        // the callback never ran.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) nearby.getChildFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        d.settle();
        return map[0];
    }

    private int rows() {
        // Counts items in the adapter, so results beyond the visible area count as well.
        return ((RecyclerView) d.view(R.id.express_place_search_result_rv)).getAdapter().getItemCount();
    }

    @Test
    public void mapCentresOnTheUserAndShowsTheDropPointsAroundWithTheNearestOnesPanel() throws Exception {
        openNearby(true);
        waitForPanel("PNH001");
        // The camera target must equal the device location to nine decimals: the map centres on
        // the user, not on the nearest site.
        LatLng target = map().getCameraPosition().target;
        assertEquals(LAT, target.latitude, 1e-9);
        assertEquals(LNG, target.longitude, 1e-9);
        // Sites around the user appear as markers while KDL001 does not.
        assertTrue(d.shows("PNH002") && d.shows("PNH010"));
        assertFalse(d.shows("KDL001"));
        assertEquals("BKK1 Drop Point", d.text(R.id.express_place_sitename_tv));
        assertEquals("Chamkar Mon", d.text(R.id.express_place_city_tv));
        // The label and the number are joined without a space.
        assertEquals("Phone Number:023900101", d.text(R.id.express_place_phone_tv));
        assertEquals("No. 21, Street 278, Boeng Keng Kang Muoy", d.text(R.id.express_place_location_tv));
        // The distance is in kilometres with two decimals.
        assertEquals("0.12 KM", d.text(R.id.express_place_distance_tv));
        d.screenshot("nearby_map");
    }

    @Test
    public void aTapOnAnotherMarkerShowsItsPanel() throws Exception {
        openNearby(true);
        waitForPanel("PNH001");
        // Markers are found and tapped by their site code text.
        d.tapText("PNH002");
        waitForPanel("PNH002");
        assertEquals("Tonle Bassac Drop Point", d.text(R.id.express_place_sitename_tv));
        assertEquals("Phone Number:023900102", d.text(R.id.express_place_phone_tv));
        d.screenshot("nearby_marker");
        // A site without a city leaves no city of the site shown before. The map, centred on the
        // site 2 km away, keeps the sites around the user and the panel of the tapped one.
        d.tapText("PNH015");
        // Read straight after the tap with no wait, so the panel must switch to the tapped site at
        // once.
        assertEquals("PNH015", d.text(R.id.express_place_sitecode_btn));
        assertTrue(d.shows("PNH010"));
        assertEquals("Phsar Daeum Thkov Drop Point", d.text(R.id.express_place_sitename_tv));
        // The city line is emptied, not left with the previous site's city.
        assertEquals("", d.text(R.id.express_place_city_tv));
    }

    @Test
    public void thePhoneButtonCallsTheSiteOrOffersTheHotline() {
        // CALL_PHONE is granted beforehand, so Dial calls directly; OrdersTest covers the request
        // made when it is missing.
        shadowOf(Driver.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        openNearby(true);
        waitForPanel("PNH001");
        d.tap(R.id.phone_btn);
        // A dialog first shows the number that will be dialled.
        assertTrue(d.shows("023900101"));
        d.tapText("Dial");
        // Dial sends ACTION_CALL with a tel: URI for the site's number.
        assertEquals(Intent.ACTION_CALL, d.outside().getAction());
        assertEquals("tel:023900101", d.outside().getDataString());

        d.tapText("PNH005");
        waitForPanel("PNH005");
        // A site without a phone number shows "Telephone: None" instead of the "Phone Number:"
        // form.
        assertEquals("Telephone: None", d.text(R.id.express_place_phone_tv));
        d.tap(R.id.phone_btn);
        assertTrue(d.shows("This drop point has no phone number. Call our hotline?"));
        d.tapText("Dial");
        // For such a site Dial calls the hotline number instead.
        assertEquals("tel:012345678", d.outside().getDataString());
    }

    @Test
    public void directionsOpenAMapsApp() {
        openNearby(true);
        waitForPanel("PNH001");
        d.tap(R.id.direction_btn);
        assertTrue(d.shows("BKK1 Drop Point"));
        d.tapText("Get directions");
        assertEquals(Intent.ACTION_VIEW, d.outside().getAction());
        // Directions go to a Google Maps web URL whose destination is the site's coordinates to
        // four decimals, not the device location.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=11.5500,104.9230", d.outside().getDataString());
    }

    @Test
    public void theSearchFindsDropPointsByAWord() {
        openNearby(true);
        d.tap(R.id.search_box_ll);
        assertTrue(d.top() instanceof FindSiteActivity);
        d.type(R.id.express_place_search_et, "chamkar");
        // "chamkar" matches three sites, including the Tonle Bassac site whose name does not
        // contain the word.
        d.waitUntil(() -> rows() == 3);
        assertTrue(d.shows("PNH001") && d.shows("PNH002") && d.shows("PNH003"));
        assertTrue(d.shows("Tonle Bassac Drop Point"));
    }

    @Test
    public void theSearchLoadsMoreOnScrollingAndStopsAtTheLastPage() throws Exception {
        openNearby(true);
        d.tap(R.id.search_box_ll);
        d.type(R.id.express_place_search_et, "drop point");
        // The first page holds 15 results; swiping to the end loads the next page, which brings
        // the list to 22.
        d.waitUntil(() -> rows() == 15);
        d.swipeUp(R.id.express_place_search_result_rv);
        d.waitUntil(() -> rows() == 22);
        d.screenshot("nearby_search");

        // 15 found fill exactly one page: scrolling to their end asks for no empty page.
        d.type(R.id.express_place_search_et, "phnom penh");
        d.waitUntil(() -> rows() == 15 && d.shows("PNH015"));
        d.swipeUp(R.id.express_place_search_result_rv);
        // Waits at most 1.5 seconds of real time for the toast; whether or not it shows, the count
        // must stay at 15, so no further page may add rows.
        final long end = System.currentTimeMillis() + 1500;
        d.waitUntil(() -> ShadowToast.showedToast("No drop point found") || System.currentTimeMillis() > end);
        assertEquals(15, rows());
    }

    @Test
    public void theSearchSaysWhenNothingIsFound() {
        openNearby(true);
        d.tap(R.id.search_box_ll);
        d.type(R.id.express_place_search_et, "chamkar");
        d.waitUntil(() -> rows() == 3);
        // A new query replaces the earlier results: "zzz" empties the list and raises the
        // not-found toast.
        d.type(R.id.express_place_search_et, "zzz");
        d.waitForToast("No drop point found");
        assertEquals(0, rows());
    }

    @Test
    public void aPickShowsThatPointOnTheMap() throws Exception {
        openNearby(true);
        waitForPanel("PNH001");
        d.tap(R.id.search_box_ll);
        d.type(R.id.express_place_search_et, "battambang");
        d.waitUntil(() -> rows() == 1);
        // Picking a result closes the search screen and returns to MainActivity with that site's
        // panel.
        d.tapText("BTB001");
        assertTrue(d.top() instanceof MainActivity);
        waitForPanel("BTB001");
        assertEquals("Battambang Drop Point", d.text(R.id.express_place_sitename_tv));
        LatLng target = map().getCameraPosition().target;
        // The camera now centres on the picked site, not on the user.
        assertEquals(13.0950, target.latitude, 1e-9);
        assertEquals(103.2020, target.longitude, 1e-9);
        assertTrue(d.shows("BTB001"));
        d.screenshot("nearby_pick");
    }

    @Test
    public void withoutLocationPermissionTheMapStaysAtTheDefaultCentreUntilItIsGranted() {
        openNearby(false);
        // Without permission the camera stays at its default target 0,0, and neither the panel nor
        // nearby markers show.
        GoogleMap map = map();
        d.settle();
        assertEquals(0, map.getCameraPosition().target.latitude, 0);
        assertEquals(0, map.getCameraPosition().target.longitude, 0);
        assertEquals(View.GONE, d.view(R.id.express_place_info_layout).getVisibility());
        assertFalse(d.shows("PNH001"));

        // Granted later, while the permission screen lies over the app (here the search screen):
        // back on the map, the user's place shows with the points around it.
        Activity main = d.top();
        d.tap(R.id.search_box_ll);
        shadowOf(Driver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The request code and permissions are taken from the request the activity made, so the
        // answer matches it; granting in the shadow first makes later permission checks succeed
        // too.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // back() returns to the main activity, which then shows the user's place and the nearest
        // site's panel.
        d.back();
        waitForPanel("PNH001");
        // myLocationEnabled is read by reflection from the map and must be true after the grant.
        assertTrue(ReflectionHelpers.<Boolean>getField(map(), "myLocationEnabled"));
    }
}
