/*
 * Robolectric tests of the Shipping Rates tab of MainActivity. Origin and destination are picked
 * through the location picker, and weight and box sizes are typed in. Check must either show the
 * rates list or refuse with a toast. The helpers open, pick, check, refused and rows all work
 * through one Driver, and each test starts with open().
 */
package com.melnetec.KhClient.shippingrates;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.ui.MainActivity;
import com.melnetec.KhClient.util.SharePreferenceUitls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShippingRatesTest {

    private final Driver d = new Driver();

    /** The rates tab of the main screen, with the area tree loaded as the splash screen does. */
    private void open() {
        // Areas are loaded before the main screen starts, so the pickers opened from the form have
        // the tree.
        d.loadAreas();
        d.start(MainActivity.class);
        d.tapText("Shipping Rates");
    }

    /** Opens the location picker from the field, searches and taps the row. */
    private void pick(int field, String search, String row) {
        // Tapping the field opens the picker, and the search and tap then act on the picker's own
        // views.
        d.tap(field);
        d.type(R.id.location_search_et, search);
        d.tapText(row);
    }

    /** Origin Chamkar Mon (Phnom Penh), destination Sala Kamraeuk (Siem Reap). */
    private void pickPlaces() {
        pick(R.id.address_from_tv, "chamkar", "Chamkar Mon");
        // The destination row reads "Sala Kamraeuk, Siem Reap". The form then shows it with the
        // province added, as asserted in the first test.
        pick(R.id.address_to_tv, "sala", "Sala Kamraeuk, Siem Reap");
    }

    private boolean ratesShown() {
        return d.view(R.id.rates_info_layout).getVisibility() == View.VISIBLE;
    }

    /** The texts of each row of the rates list. */
    private List<List<String>> rows() {
        RecyclerView list = d.view(R.id.rates_info_rv);
        List<List<String>> rows = new ArrayList<>();
        // Only the row views the RecyclerView holds at the moment are read. Each row's children
        // are cast to TextView, so a row layout with any other child would throw here.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                texts.add(((TextView) row.getChildAt(j)).getText().toString());
            }
            rows.add(texts);
        }
        return rows;
    }

    /** Check is refused with this toast and no rates show. */
    private void refused(String toast) {
        // Earlier toasts are cleared so that Driver.toast() reports the one this tap raises.
        ShadowToast.reset();
        d.tap(R.id.check_btn);
        assertEquals(toast, Driver.toast());
        assertFalse(ratesShown());
    }

    private void check() {
        d.tap(R.id.check_btn);
        // The rates arrive after the tap, so the test waits for the layout to show rather than
        // checking at once.
        d.waitUntil(this::ratesShown);
    }

    @Test
    public void picksOriginAndDestinationAndKeepsEachInItsHistory() {
        // Five entries, with Chamkar Mon second. Picking it must move it to the front without a
        // duplicate, leaving five.
        SharePreferenceUitls.setDataList(Driver.app(), "searchLocationFromHistory",
                Arrays.asList("Kampot/Kampot", "Phnom Penh/Chamkar Mon", "Kandal/Kien Svay", "Battambang/Sangkae", "Siem Reap/Puok"));
        open();
        pickPlaces();
        assertEquals("Chamkar Mon, Phnom Penh", d.text(R.id.address_from_tv));
        assertEquals("Sala Kamraeuk, Siem Reap, Siem Reap", d.text(R.id.address_to_tv));
        // The pick goes first, once, and the history keeps five.
        assertEquals(Arrays.asList("Phnom Penh/Chamkar Mon", "Kampot/Kampot", "Kandal/Kien Svay", "Battambang/Sangkae", "Siem Reap/Puok"),
                SharePreferenceUitls.getDataList(Driver.app(), "searchLocationFromHistory"));
        // The destination's history is its own, and the picker offers it next time.
        d.tap(R.id.address_to_tv);
        assertTrue(d.shows("Sala Kamraeuk, Siem Reap") && !d.shows("Chamkar Mon"));
        d.tapText("Sala Kamraeuk, Siem Reap");
        assertEquals("Sala Kamraeuk, Siem Reap, Siem Reap", d.text(R.id.address_to_tv));
    }

    @Test
    public void theLargerWeightIsSentAndTheRatesComeBackAsRows() {
        open();
        pickPlaces();
        d.type(R.id.weight_et, "3").type(R.id.length_et, "50").type(R.id.width_et, "40").type(R.id.heigth_et, "30");
        // 50 × 40 × 30 = 60,000 shows as 10.0 KG, which is a divisor of 6000. That beats the typed
        // 3 KG, so 10.0 is sent.
        assertEquals("10.0 KG", d.text(R.id.volume_weight_tv));
        check();
        // Phnom Penh to Siem Reap, EZ: 9000 for the first kg and 2000 for each of 9 more.
        assertEquals(Arrays.asList(
                Arrays.asList("10.0", "KHR 27,000\n\r (Excl. Service Tax)", "PARCEL"),
                Arrays.asList("10.0", "KHR 21,600\n\r (Excl. Service Tax)", "DOCUMENT")), rows());
        // Now 12 KG beats the 10.0 volume weight. That gives 9000 + 11 × 2000 = 31,000, and the
        // row shows the weight as typed, "12".
        d.type(R.id.weight_et, "12");
        check();
        assertEquals(Arrays.asList("12", "KHR 31,000\n\r (Excl. Service Tax)", "PARCEL"), rows().get(0));
    }

    @Test
    public void aFormWithoutPlacesOrWeightIsRefused() {
        open();
        d.type(R.id.weight_et, "3");
        // A weight alone without places is refused.
        refused("Please complete the required information");
        pickPlaces();
        d.type(R.id.weight_et, "");
        // Places with an emptied weight are refused the same way.
        refused("Please complete the required information");
    }

    @Test
    public void aDocumentOver2KgIsRefused() {
        open();
        pickPlaces();
        ((Spinner) d.view(R.id.rates_category_sp)).setSelection(2);
        d.type(R.id.weight_et, "3");
        refused("Documents cannot exceed 2 KG");
        d.type(R.id.weight_et, "1").type(R.id.length_et, "30").type(R.id.width_et, "30").type(R.id.heigth_et, "20");
        // At 1 KG the weight passes, but 30 × 30 × 20 = 18,000 gives 3.0 KG of volume weight,
        // which is over the 2 KG limit.
        refused("Documents cannot exceed 2 KG volume weight");
    }

    @Test
    public void clearEmptiesTheForm() {
        open();
        pickPlaces();
        d.type(R.id.weight_et, "3").type(R.id.length_et, "50").type(R.id.width_et, "40").type(R.id.heigth_et, "30");
        check();
        d.tap(R.id.clear_btn);
        for (int id : new int[]{R.id.address_from_tv, R.id.address_to_tv, R.id.weight_et, R.id.length_et, R.id.width_et, R.id.heigth_et}) {
            assertEquals("", d.text(id));
        }
        assertEquals("0 KG", d.text(R.id.volume_weight_tv));
        assertFalse(ratesShown());
        // the places are gone too, not only their texts
        d.type(R.id.weight_et, "3");
        refused("Please complete the required information");
    }
}
