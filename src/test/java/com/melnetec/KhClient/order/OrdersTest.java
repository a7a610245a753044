package com.melnetec.KhClient.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.ui.order.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The My orders tab: the two lists, cancel, call, reorder, rate, and the order's detail screen,
 * for a customer with orders in several states on the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

    private final Driver d = new Driver();

    private String text(int id) {
        return ((TextView) d.view(id)).getText().toString();
    }

    private boolean visible(int id) {
        return d.view(id).isShown();
    }

    private Intent lastSent() {
        List<Intent> sent = d.sent();
        return sent.get(sent.size() - 1);
    }

    private void openDetail(Customer c, String orderID) {
        d.start(new Intent(Driver.app(), OrderDetailActivity.class).putExtra("Order", c.detail(orderID)));
    }

    @Test
    public void theDetailShowsBothPartiesTheParcelTheDropPointAndSprinterAndCallsAndTexts() throws Exception {
        Customer c = new Customer().loggedIn();
        String id = c.order("Books", "Vichea Lim");
        Customer.dispatch(id, "Sokha Chan", "098765432");
        openDetail(c, id);
        assertEquals("Order Details", text(R.id.title_name_tv));
        assertEquals("Scheduled", text(R.id.order_status_tv));
        assertEquals(id, text(R.id.order_number_tv));
        assertEquals("Dara Sok", text(R.id.from_user_tv));
        assertEquals("Tonle Bassac, Chamkar Mon, Phnom Penh", text(R.id.from_city_tv));
        assertEquals("Vichea Lim", text(R.id.to_user_tv));
        assertEquals("Wat Phnum, Daun Penh, Phnom Penh", text(R.id.to_city_tv));
        assertEquals("Books", text(R.id.item_detail_tv));
        assertEquals("Regular", text(R.id.services_detail_tv));
        assertEquals("PARCEL", text(R.id.category_detail_tv));
        assertEquals("2", text(R.id.weight_tv));
        assertEquals("6,000 (Excl. Service Tax)", text(R.id.rates_tv));
        assertEquals("Fragile", text(R.id.remark_tv));
        assertEquals("BKK1 Drop Point", text(R.id.delivery_point_name_tv));
        assertEquals("023900101", text(R.id.delivery_point_phone_tv));
        assertEquals("Sokha Chan", text(R.id.sprinter_name_tv));
        assertFalse(visible(R.id.cancel_reason_ll));

        // The contact details are hidden until asked for.
        assertFalse(d.shows("855-12345678") || d.shows("No. 5, Street 310") || d.shows("12202"));
        d.tap(R.id.show_status_cb);
        assertTrue(d.shows("855-12345678") && d.shows("No. 5, Street 310") && d.shows("12301"));
        assertTrue(d.shows("855-87654321") && d.shows("No. 9, Street 92") && d.shows("12202"));
        d.screenshot("order_detail");
        d.tap(R.id.show_status_cb);
        assertFalse(d.shows("855-12345678") || d.shows("No. 9, Street 92"));

        // Texting the sprinter.
        d.tap(R.id.sprinter_message_btn);
        assertEquals(Intent.ACTION_SENDTO, lastSent().getAction());
        assertEquals("smsto:098765432", lastSent().getDataString());

        // Calling the sprinter asks for the permission first, then calls the sprinter.
        d.tap(R.id.sprinter_call_ll);
        assertTrue(d.shows("098765432"));
        d.tapText("Dial");
        Activity detail = d.top();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(Driver.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        d.settle();
        assertTrue(d.shows("098765432"));
        d.tapText("Dial");
        assertEquals(Intent.ACTION_CALL, lastSent().getAction());
        assertEquals("tel:098765432", lastSent().getDataString());

        // Calling the drop point.
        d.tap(R.id.delivery_point_call_ll);
        d.tapText("Dial");
        assertEquals("tel:023900101", lastSent().getDataString());
    }

    @Test
    public void aCancelledOrdersDetailShowsTheReasonAndNeitherDropPointNorSprinter() {
        Customer c = new Customer().loggedIn();
        String id = c.order("Shoes", "Vichea Lim");
        c.cancel(id);
        openDetail(c, id);
        assertEquals("Cancelled", text(R.id.order_status_tv));
        assertTrue(visible(R.id.cancel_reason_ll));
        assertEquals("Cancelled by the customer", text(R.id.reaason_cancel_tv));
        assertFalse(visible(R.id.delivery_point_layout));
        assertFalse(visible(R.id.sprinter_info_layout));
    }
}
