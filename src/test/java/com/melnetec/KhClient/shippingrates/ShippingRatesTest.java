package com.melnetec.KhClient.shippingrates;

import android.widget.TextView;

import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ShippingRatesTest {

    private Driver open() {
        Driver d = new Driver();
        d.start(MainActivity.class);
        d.tapText("Shipping Rates");
        return d;
    }

    private static String text(Driver d, int id) {
        return ((TextView) d.view(id)).getText().toString();
    }

    @Test
    public void aFormWithoutPlacesOrWeightIsRefused() {
        Driver d = open();
        d.type(R.id.weight_et, "3");
        d.tap(R.id.check_btn);
        assertEquals("Please complete the required information", Driver.toast());
        assertFalse(d.shows("Shipping rate"));
    }

    @Test
    public void sizesShowTheVolumeWeightAndClearEmptiesTheForm() {
        Driver d = open();
        d.type(R.id.weight_et, "3").type(R.id.length_et, "50").type(R.id.width_et, "40").type(R.id.heigth_et, "30");
        assertEquals("10.0 KG", text(d, R.id.volume_weight_tv));
        d.tap(R.id.clear_btn);
        for (int id : new int[]{R.id.address_from_tv, R.id.address_to_tv, R.id.weight_et, R.id.length_et, R.id.width_et, R.id.heigth_et}) {
            assertEquals("", text(d, id));
        }
        assertEquals("0 KG", text(d, R.id.volume_weight_tv));
    }
}
