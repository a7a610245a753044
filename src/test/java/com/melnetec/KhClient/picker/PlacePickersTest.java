/*
 * Robolectric tests of the app's place pickers. TrackingLocationFindActivity is covered for search
 * and history, CitySelectActivity for browsing province, city and district,
 * SingleCitySelectActivity for picking inside a given range, and PlaceSelectActivity for its map
 * once location is granted. Each test drives the screens through the shared Driver, with the area
 * tree loaded before it. Most tests end by checking the slash-joined path that the finished picker
 * returns.
 */
package com.melnetec.KhClient.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;

import com.google.android.libraries.maps.GoogleMap;

import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.model.Response.RspProCityAreas;
import com.melnetec.KhClient.ui.common.CitySelectActivity;
import com.melnetec.KhClient.ui.common.PlaceSelectActivity;
import com.melnetec.KhClient.ui.common.SingleCitySelectActivity;
import com.melnetec.KhClient.ui.shippingrates.TrackingLocationFindActivity;
import com.melnetec.KhClient.util.SharePreferenceUitls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlacePickersTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own Driver.
     */
    private final Driver d = new Driver();

    /** The area tree from the server's other.findProCityArea, as the splash screen keeps it. */
    @Before
    public void loadAreas() {
        d.loadAreas();
    }

    /**
     * The "type" extra decides which history the picker lists and how deep a pick goes, as
     * historyAndDepthFollowTheType shows.
     */
    private Activity find(int type) {
        return d.start(new Intent(Driver.app(), TrackingLocationFindActivity.class).putExtra("type", type).putExtra("title", "Destination"));
    }

    /**
     * A pick must finish the picker with RESULT_OK. The path comes back joined by "/" from
     * province down, while the row reads the other way: tapping "Prek Ruessei, Ta Khmau" returns
     * "Kandal/Ta Khmau/Prek Ruessei".
     */
    private static String picked(Activity picker) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getStringExtra("CityNameSelected");
    }

    @Test
    public void picksAPlaceByTypingAFilter() throws Exception {
        Activity picker = find(CitySelectActivity.ADDRESS_TO);
        d.type(R.id.location_search_et, "preah");
        assertTrue(d.shows("Preah Sihanouk"));
        // The row of the province above is reused for a district and must show it.
        d.type(R.id.location_search_et, "prek");
        // "prek" matches districts in two different cities, and each row names its city after the
        // district.
        assertTrue(d.shows("Prek Ruessei, Ta Khmau") && d.shows("Prek Pnov, Ponhea Lueu"));
        assertFalse(d.shows("Preah Sihanouk"));
        d.screenshot("picker_filter");
        d.tapText("Prek Ruessei, Ta Khmau");
        // A destination pick goes three levels deep, down to the district.
        assertEquals("Kandal/Ta Khmau/Prek Ruessei", picked(picker));
    }

    @Test
    public void historyAndDepthFollowTheType() throws Exception {
        SharePreferenceUitls.setDataList(Driver.app(), "searchLocationFromHistory", Arrays.asList("Kampot/Tuek Chhou"));
        SharePreferenceUitls.setDataList(Driver.app(), "searchLocationToHistory", Arrays.asList("Kandal/Kien Svay/Kokir"));
        // An origin picker lists only the "from" history, so the "to" entry Kokir must not show.
        Activity origin = find(CitySelectActivity.ADDRESS_FROM);
        assertTrue(d.shows("Tuek Chhou") && !d.shows("Kokir, Kien Svay"));
        d.type(R.id.location_search_et, "puok");
        d.tapText("Puok");
        // Origin picks stop at two levels: province and city.
        assertEquals("Siem Reap/Puok", picked(origin));

        // A long history: the row of a plain entry, scrolled away, is reused for a place.
        List<String> to = new ArrayList<>(Arrays.asList("8600000001"));
        for (int i = 0; i < 20; i++) {
            to.add("Kampot/Tuek Chhou/Phum " + i);
        }
        to.add("Kandal/Kien Svay/Kokir");
        SharePreferenceUitls.setDataList(Driver.app(), "searchLocationToHistory", to);
        // ORDER_ADDRESS_FROM reads the "to" history, which is why Kokir shows here.
        Activity sender = find(CitySelectActivity.ORDER_ADDRESS_FROM);
        d.screenshot("picker_history");
        d.swipeUp(R.id.location_history_rv);
        assertFalse(d.shows("8600000001"));
        d.tapText("Kokir, Kien Svay");
        assertEquals("Kandal/Kien Svay/Kokir", picked(sender));
    }

    @Test
    public void aProvinceRowBrowsesItsCitiesAndDistricts() throws Exception {
        Activity picker = find(CitySelectActivity.ADDRESS_TO);
        d.type(R.id.location_search_et, "kandal");
        d.screenshot("picker_province_row");
        d.tapText("Kandal");
        // Tapping a province row opens CitySelectActivity on top at the city level. Back returns
        // to the same picker rather than closing it.
        assertTrue(d.top() instanceof CitySelectActivity && d.shows("City") && d.shows("Ta Khmau"));
        d.back();
        assertEquals(picker, d.top());
        d.tapText("Kandal");
        d.tapText("Kien Svay");
        assertTrue(d.shows("District"));
        d.tapText("Kokir");
        // The district picked through the browser still finishes the original picker with the full
        // path.
        assertEquals("Kandal/Kien Svay/Kokir", picked(picker));
    }

    @Test
    public void browsesDownAndStepsBackUp() throws Exception {
        Activity browser = d.start(new Intent(Driver.app(), CitySelectActivity.class).putExtra("type", CitySelectActivity.ADDRESS_TO));
        d.type(R.id.city_search_et, "siem");
        d.tapText("Siem Reap");
        d.tapText("Puok");
        assertTrue(d.shows("District") && d.shows("Samraong Yea"));
        d.screenshot("city_select_district");
        d.back();
        assertTrue(d.shows("City") && d.shows("Angkor Thum"));
        // The on-screen back button steps up a level as well, here from cities to provinces.
        d.tap(R.id.back_btn);
        assertTrue(d.shows("Province") && d.shows("Kampot"));
        // Back at the top the path starts afresh, with no stale "Siem Reap/" in front.
        d.tapText("Kampot");
        d.tapText("Tuek Chhou");
        d.tapText("Makprang");
        assertEquals("Kampot/Tuek Chhou/Makprang", picked(browser));
    }

    @Test
    public void stepsBackUpFromAGivenCity() {
        // With type 2 and level 2, the browser opens on the districts of the city named in
        // "proAndCity".
        Activity browser = d.start(new Intent(Driver.app(), CitySelectActivity.class).putExtra("type", 2)
                .putExtra("level", 2).putExtra("proAndCity", "Siem Reap/Puok"));
        assertTrue(d.shows("District") && d.shows("Samraong Yea"));
        // Up to the cities of the given province: the path keeps "Siem Reap/" whole.
        d.back();
        d.tapText("Angkor Thum");
        d.tapText("Leang Dai");
        assertEquals("Siem Reap/Angkor Thum/Leang Dai", picked(browser));
    }

    /** Typing, the letter bar and Back while the area data is still on its way. */
    @Test
    public void pickersWaitForTheAreaData() {
        // The first province's children are copied out before the tree is emptied, so
        // SingleCitySelectActivity still has its range later.
        RspProCityAreas range = new RspProCityAreas();
        ArrayList<RspProCityAreas.RspProCityArea> tree = JtApplication.getInstance().getProCityAreas().ProCityAreas;
        range.ProCityAreas = tree.get(0).ChildNodes;
        // A null area list stands for data that has not arrived yet. Typing, the letter bar and
        // Back must all get through without an exception.
        JtApplication.getInstance().getProCityAreas().ProCityAreas = null;
        Activity browser = d.start(new Intent(Driver.app(), CitySelectActivity.class).putExtra("type", 2)
                .putExtra("level", 2).putExtra("proAndCity", "Siem Reap/Puok"));
        d.type(R.id.city_search_et, "s");
        touchLetterBar();
        d.back();
        // Back must still close the browser while the data is missing.
        assertTrue(browser.isDestroyed());
        d.start(new Intent(Driver.app(), SingleCitySelectActivity.class).putExtra("title", "Phnom Penh").putExtra("cityRange", range));
        d.type(R.id.city_search_et, "mean");
        touchLetterBar();
        // Restoring the tree lets the waiting screen load it. The "mean" filter typed earlier must
        // then apply to the loaded rows.
        JtApplication.getInstance().getProCityAreas().ProCityAreas = tree;
        d.waitUntil(() -> d.shows("Mean Chey"));
        assertFalse(d.shows("Daun Penh"));
    }

    private void touchLetterBar() {
        // A single ACTION_DOWN at (5, 5) inside the sidebar, with down and event times 0 and no
        // meta state.
        d.view(R.id.city_sidebar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        d.settle();
    }

    @Test
    public void mapFollowsTheLocationGrantedWhileItShows() {
        Driver.deviceAt(11.5564, 104.9282);
        PlaceSelectActivity picker = (PlaceSelectActivity) d.start(PlaceSelectActivity.class);
        // the permission screen covers the map while the user grants
        d.start(Activity.class);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(Driver.app()).grantPermissions(location);
        // The result is delivered by hand, with request code 1, while the picker is covered.
        // grantPermissions above makes the app's own permission checks agree with it.
        picker.onRequestPermissionsResult(1, location, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Back uncovers the picker. The map's camera must by then sit on the location given to
        // Driver.deviceAt.
        d.back();
        // mGoogleMap is private, so it is read by reflection.
        GoogleMap map = ReflectionHelpers.getField(picker, "mGoogleMap");
        assertEquals(11.5564, map.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void picksOneAreaOfTheGivenRange() throws Exception {
        RspProCityAreas range = new RspProCityAreas();
        range.ProCityAreas = JtApplication.getInstance().getProCityAreas().ProCityAreas.get(0).ChildNodes;
        Activity single = d.start(new Intent(Driver.app(), SingleCitySelectActivity.class).putExtra("title", "Phnom Penh").putExtra("cityRange", range));
        d.type(R.id.city_search_et, "mean");
        assertTrue(d.shows("Mean Chey") && !d.shows("Daun Penh"));
        d.screenshot("single_city_select");
        d.tapText("Mean Chey");
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        // Unlike the path pickers, this screen returns the chosen area object itself under
        // "SelectedArea".
        assertEquals("Mean Chey", ((RspProCityAreas.RspProCityArea) shadowOf(single).getResultIntent().getSerializableExtra("SelectedArea")).Name);
    }
}
