/*
 * Robolectric tests of the My Orders tab: the in-process and completed lists inside OrderFragment,
 * their paging and pull-to-refresh, cancel, call, reorder and rate from the rows, and the order
 * detail screen. Each test builds its orders through the Customer helper's server calls before
 * opening the tab, then finds a list through the fragment tree and a row by its order number text.
 * Changes made on the server while the screen is open show only after a refresh, a reload
 * triggered by an action on screen or a recreate. Most checks poll with waitUntil because the
 * lists load asynchronously.
 */
package com.melnetec.KhClient.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.model.Response.RspOrder;
import com.melnetec.KhClient.network.RetrofitRequest;
import com.melnetec.KhClient.ui.LoginOrRegisterActivity;
import com.melnetec.KhClient.ui.MainActivity;
import com.melnetec.KhClient.ui.home.DeliveryOrderSubmitActivity;
import com.melnetec.KhClient.ui.order.MyOrderCompleteListFragment;
import com.melnetec.KhClient.ui.order.MyOrderListFragment;
import com.melnetec.KhClient.ui.order.OrderDetailActivity;
import com.melnetec.KhClient.ui.order.OrderFragment;
import com.melnetec.KhClient.ui.order.OrderRateServiceActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import courier.server.CourierServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The My orders tab: the two lists, cancel, call, reorder, rate, and the order's detail screen,
 * for a customer with orders in several states on the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

    /**
     * Tab positions in the TabLayout, also used to pick which list fragment fragment() returns.
     */
    private static final int IN_PROCESS = 0, COMPLETED = 1;

    /**
     * A new Driver per test, since JUnit creates a new instance for each test.
     */
    private final Driver d = new Driver();

    private boolean visible(int id) {
        // isShown is false when the view or any of its parents is not visible, unlike a check on
        // the view's own visibility.
        return d.view(id).isShown();
    }

    /** The main screen on the My orders tab. */
    private void openOrders() {
        d.start(MainActivity.class);
        d.tapText("My Orders");
    }

    private void openTab(int tab) {
        ((TabLayout) d.view(R.id.tabLayout)).getTabAt(tab).select();
        d.settle();
    }

    /** The list of the tab: the in-process or the completed orders. */
    private View list(int tab) {
        return fragment(tab).getView();
    }

    private Fragment fragment(int tab) {
        // The last OrderFragment among the top activity's fragments is used; the two lists are its
        // child fragments.
        Fragment orders = null;
        for (Fragment f : ((FragmentActivity) d.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) {
                orders = f;
            }
        }
        for (Fragment f : orders.getChildFragmentManager().getFragments()) {
            if (tab == IN_PROCESS ? f instanceof MyOrderListFragment : f instanceof MyOrderCompleteListFragment) {
                return f;
            }
        }
        // A missing list fails the test with an error naming the tab number.
        throw new AssertionError("no list " + tab);
    }

    private int count(int tab) {
        // Counts adapter items, including rows that are not laid out on screen.
        return ((RecyclerView) list(tab).findViewById(R.id.my_order_list_rv)).getAdapter().getItemCount();
    }

    /** The row of this order on screen in the tab's list, or null. */
    private View row(int tab, String orderID) {
        // Only laid-out child views are searched, so an order outside the visible area gives null
        // even when it is in the adapter.
        ViewGroup rows = list(tab).findViewById(R.id.my_order_list_rv);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (orderID.equals(((TextView) rows.getChildAt(i).findViewById(R.id.my_order_number_tv)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the loading view ("No data", say) lies over the tab's list. */
    private boolean covered(int tab) {
        // The loading view covers the list when it has nothing to show, such as the "No data"
        // state.
        return list(tab).findViewById(R.id.loading_view).isShown();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void tapIn(View row, int id) {
        // performClick runs the listener directly; settle then runs whatever it posted.
        row.findViewById(id).performClick();
        d.settle();
    }

    @Test
    public void aGuestSeesTheLoginPrompt() {
        // An empty session id makes the app treat the user as logged out.
        JtApplication.getInstance().setSessionid("");
        openOrders();
        assertTrue(d.shows("Log in to see your orders"));
        // No tabs are built for a guest, only the login prompt.
        assertEquals(0, ((TabLayout) d.view(R.id.tabLayout)).getTabCount());
        d.tap(R.id.login_btn);
        assertTrue(d.top() instanceof LoginOrRegisterActivity);
    }

    @Test
    public void theTwoListsPageAndRefresh() throws Exception {
        Customer c = new Customer();
        String first = c.order("Parcel 1", "Vichea Lim");
        for (int i = 2; i <= 11; i++) {
            c.order("Parcel " + i, "Vichea Lim");
        }
        Customer.deliver(c.order("Books", "Vichea Lim"));
        c.cancel(c.order("Shoes", "Vichea Lim"));
        openOrders();
        // The in-process list first shows a page of 10, the completed list both of its orders.
        d.waitUntil(() -> count(IN_PROCESS) == 10 && count(COMPLETED) == 2);
        d.screenshot("orders_in_process");
        View inProcess = list(IN_PROCESS).findViewById(R.id.smart_refresh_layout);
        // Two swipes up reach the end of the list and load the next page with the eleventh order.
        d.swipeUp(inProcess).swipeUp(inProcess);
        d.waitUntil(() -> count(IN_PROCESS) == 11);

        // Elsewhere an order is placed and the first one delivered: a pull down shows both.
        String lamp = c.order("Lamp", "Vichea Lim");
        Customer.deliver(first);
        // 11 in process plus the new order minus the delivered first one leaves 11, but a pull
        // down reloads from the first page, so the count drops back to 10 with the new order
        // shown.
        d.swipeDown(inProcess).swipeDown(inProcess);
        d.waitUntil(() -> count(IN_PROCESS) == 10 && row(IN_PROCESS, lamp) != null);
        openTab(COMPLETED);
        // The completed list does not pick up the delivery on its own; its own pull down brings it
        // to 3.
        d.swipeDown(list(COMPLETED).findViewById(R.id.smart_refresh_layout));
        d.waitUntil(() -> count(COMPLETED) == 3);
        d.screenshot("orders_completed");

        // Rebuilt after a rotation, the screen shows a single tab, and the lists come back.
        ViewGroup tabs = d.recreate().findViewById(R.id.main_container);
        int shown = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        // Opening the tab again loads both lists afresh.
        d.tapText("My Orders");
        d.waitUntil(() -> count(IN_PROCESS) == 10 && count(COMPLETED) == 3);
    }

    @Test
    public void aLoadMoreThatFailsIsAskedForAgainInBothLists() {
        Customer c = new Customer();
        // Eleven pending and eleven cancelled orders, so each list has one order beyond its first
        // page of 10.
        for (int i = 1; i <= 11; i++) {
            c.order("Parcel " + i, "Vichea Lim");
            c.cancel(c.order("Shoes " + i, "Vichea Lim"));
        }
        openOrders();
        for (int tab : new int[]{IN_PROCESS, COMPLETED}) {
            openTab(tab);
            d.waitUntil(() -> count(tab) == 10);
            SmartRefreshLayout pull = list(tab).findViewById(R.id.smart_refresh_layout);
            // the network is down for the first load-more
            String server = System.getProperty("khclient.server");
            // The property is swapped only around the constructor, so the fragment's new request
            // points at a closed port and fails, while later requests use the real server again.
            System.setProperty("khclient.server", "http://127.0.0.1:1/");
            ReflectionHelpers.setField(fragment(tab), "request", new RetrofitRequest());
            System.setProperty("khclient.server", server);
            d.swipeUp(pull).swipeUp(pull);
            // The failure must show the toast and end the loading state, otherwise the next swipe
            // would not ask again.
            d.waitUntil(() -> ShadowToast.showedToast("Cannot connect to the server") && !pull.isLoading());
            // A fresh request built with the restored property lets the retry reach the server.
            ReflectionHelpers.setField(fragment(tab), "request", new RetrofitRequest());
            d.swipeUp(pull);
            // The retried page adds the eleventh order.
            d.waitUntil(() -> count(tab) == 11);
        }
    }

    @Test
    public void cancellingAnOrderAfterTheConfirmMovesItToCompleted() {
        Customer c = new Customer();
        c.order("Books", "Vichea Lim");
        String id = c.order("Shoes", "Vichea Lim");
        openOrders();
        d.waitUntil(() -> row(IN_PROCESS, id) != null);
        // With no completed orders yet, the completed list lies under its loading view.
        assertTrue(covered(COMPLETED));
        assertEquals("Pickup requested", text(row(IN_PROCESS, id), R.id.my_order_status_tv));
        // On a pending order the operation button cancels, after a confirm dialog.
        tapIn(row(IN_PROCESS, id), R.id.operation_btn);
        assertTrue(d.shows("Are you sure you want to cancel this order?"));
        d.tapText("OK");
        d.waitForToast("Order cancelled successfully");
        // The cancelled row leaves the in-process list at once.
        assertEquals(1, count(IN_PROCESS));
        assertNull(row(IN_PROCESS, id));
        // The completed list reloads only after a delay, so the main looper's clock is advanced
        // two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        d.waitUntil(() -> row(COMPLETED, id) != null);
        assertFalse(covered(COMPLETED));
        assertEquals("Cancelled", text(row(COMPLETED, id), R.id.my_order_status_tv));
        // A cancelled order's button offers Reorder.
        assertEquals("Reorder", text(row(COMPLETED, id), R.id.operation_btn));
    }

    @Test
    public void theSprinterIsCalledFromTheList() {
        shadowOf(Driver.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Customer c = new Customer();
        c.order("Books", "Vichea Lim");
        String id = c.order("Shoes", "Vichea Lim");
        // Dispatching assigns a sprinter, so the row shows Scheduled, the sprinter's name and no
        // operation button.
        Driver.dispatch(id, "Sokha Chan", "098765432");
        openOrders();
        d.waitUntil(() -> row(IN_PROCESS, id) != null);
        View row = row(IN_PROCESS, id);
        assertEquals("Scheduled", text(row, R.id.my_order_status_tv));
        assertEquals("Sokha Chan", text(row, R.id.my_order_sprinter_name_tv));
        assertFalse(row.findViewById(R.id.operation_btn).isShown());
        tapIn(row, R.id.sprinter_call_ll);
        assertTrue(d.shows("098765432"));
        d.tapText("Dial");
        assertEquals(Intent.ACTION_CALL, d.outside().getAction());
        assertEquals("tel:098765432", d.outside().getDataString());
    }

    @Test
    public void aCancelledOrderIsReorderedThroughTheReviewScreenAndBothListsRefresh() {
        Customer c = new Customer();
        String id = c.order("Shoes", "Vichea Lim");
        c.cancel(id);
        openOrders();
        openTab(COMPLETED);
        // Waits for the cancelled row in the completed list and for the empty in-process list.
        d.waitUntil(() -> row(COMPLETED, id) != null && d.shows("No data"));
        assertTrue(covered(IN_PROCESS));
        // Elsewhere another order is placed and delivered.
        Customer.deliver(c.order("Books", "Vichea Lim"));
        // Reorder opens the order form titled Re-order, filled from the cancelled order's goods
        // and recipient.
        tapIn(row(COMPLETED, id), R.id.operation_btn);
        assertTrue(d.top() instanceof DeliveryOrderSubmitActivity);
        assertEquals("Re-order", d.text(R.id.title_name_tv));
        assertTrue(d.shows("Shoes") && d.shows("Vichea Lim") && d.shows("No. 9, Street 92"));
        d.tap(R.id.agreement_cb).tap(R.id.submit_btn);
        d.waitForToast("Thank you for your order");
        assertTrue(d.top() instanceof MainActivity);
        // The first order the server lists for this phone is the new one: it refers back to the
        // cancelled order and is pending.
        CourierServer.Order again = Driver.server().ordersOf(c.phone).get(0);
        assertEquals(id, again.oriOrderID);
        assertEquals("PENDING", again.orderStatus);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the delay both lists have reloaded: the new order in process, and 2 completed, the
        // cancelled one plus the one delivered meanwhile.
        d.waitUntil(() -> row(IN_PROCESS, again.orderID) != null && count(IN_PROCESS) == 1 && count(COMPLETED) == 2);
        assertFalse(covered(IN_PROCESS));
    }

    @Test
    public void aDeliveredOrderIsRatedWithStarsAndASuggestionAndItsRowShowsTheRating() throws Exception {
        Customer c = new Customer();
        String id = c.order("Books", "Vichea Lim");
        Customer.deliver(id);
        openOrders();
        openTab(COMPLETED);
        d.waitUntil(() -> row(COMPLETED, id) != null);
        assertEquals("Rate", text(row(COMPLETED, id), R.id.operation_btn));
        tapIn(row(COMPLETED, id), R.id.operation_btn);
        assertTrue(d.top() instanceof OrderRateServiceActivity);
        assertEquals("Rate Our Service", d.text(R.id.title_name_tv));
        assertEquals(id, d.text(R.id.rate_service_orderid));
        // The tracking time is two spaces followed by year/month/day and hour:minute.
        assertTrue(d.text(R.id.rate_service_tracking_time).matches("  \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        ((ViewGroup) d.view(R.id.sprinter_rb)).getChildAt(3).performClick();
        d.type(R.id.rate_service_suggestions_et, "Fast and friendly");
        // The counter shows typed characters out of 200; "Fast and friendly" is 4 + 1 + 3 + 1 + 8
        // = 17.
        assertEquals("17/200", d.text(R.id.count));
        d.screenshot("order_rate");
        d.tap(R.id.submit_btn);
        d.waitForToast("Thank you for your rating!");
        d.waitUntil(() -> d.top() instanceof MainActivity);
        View row = row(COMPLETED, id);
        // Back on the list, the rated row shows the score and no longer shows a Rate button.
        assertEquals("4", text(row, R.id.my_order_sprinter_score_tv));
        assertFalse(row.findViewById(R.id.operation_btn).isShown());
        d.screenshot("orders_rated");
        RspOrder rated = c.detail(id);
        // The server returns both hasRate and the sprinter's rate as strings.
        assertEquals("true", rated.hasRate);
        assertEquals("4", rated.sprinter.rate);
    }

    @Test
    public void theDetailShowsBothPartiesTheParcelTheDropPointAndSprinterAndCallsAndTexts() throws Exception {
        Customer c = new Customer();
        c.order("Shoes", "Vichea Lim");
        String id = c.order("Books", "Vichea Lim");
        Driver.dispatch(id, "Sokha Chan", "098765432");
        openOrders();
        d.waitUntil(() -> row(IN_PROCESS, id) != null);
        d.tapText(id);
        assertTrue(d.top() instanceof OrderDetailActivity);
        assertEquals("Order Details", d.text(R.id.title_name_tv));
        assertEquals("Scheduled", d.text(R.id.order_status_tv));
        assertEquals(id, d.text(R.id.order_number_tv));
        assertEquals("Dara Sok", d.text(R.id.from_user_tv));
        // The slash-separated area sent at creation is shown reversed, smallest first and
        // comma-separated.
        assertEquals("Tonle Bassac, Chamkar Mon, Phnom Penh", d.text(R.id.from_city_tv));
        assertEquals("Vichea Lim", d.text(R.id.to_user_tv));
        assertEquals("Wat Phnum, Daun Penh, Phnom Penh", d.text(R.id.to_city_tv));
        assertEquals("Books", d.text(R.id.item_detail_tv));
        // The product type EZ sent at creation is shown as Regular.
        assertEquals("Regular", d.text(R.id.services_detail_tv));
        assertEquals("PARCEL", d.text(R.id.category_detail_tv));
        assertEquals("2", d.text(R.id.weight_tv));
        assertEquals("6,000 (Excl. Service Tax)", d.text(R.id.rates_tv));
        assertEquals("Fragile", d.text(R.id.remark_tv));
        // The order's drop point is BKK1, the site nearest the device in NearbyTest.
        assertEquals("BKK1 Drop Point", d.text(R.id.delivery_point_name_tv));
        assertEquals("023900101", d.text(R.id.delivery_point_phone_tv));
        assertEquals("Sokha Chan", d.text(R.id.sprinter_name_tv));
        assertFalse(visible(R.id.cancel_reason_ll));

        // The contact details are hidden until asked for.
        assertFalse(d.shows("855-12345678") || d.shows("No. 5, Street 310") || d.shows("12202"));
        d.tap(R.id.show_status_cb);
        // Phones are shown with the 855- prefix.
        assertTrue(d.shows("855-12345678") && d.shows("No. 5, Street 310") && d.shows("12301"));
        assertTrue(d.shows("855-87654321") && d.shows("No. 9, Street 92") && d.shows("12202"));
        d.screenshot("order_detail");
        d.tap(R.id.show_status_cb);
        assertFalse(d.shows("855-12345678") || d.shows("No. 9, Street 92"));

        // Texting the sprinter.
        d.tap(R.id.sprinter_message_btn);
        // Texting opens ACTION_SENDTO with an smsto: URI and needs no permission.
        assertEquals(Intent.ACTION_SENDTO, d.outside().getAction());
        assertEquals("smsto:098765432", d.outside().getDataString());

        // Calling the sprinter asks for the permission first, then calls the sprinter.
        d.tap(R.id.sprinter_call_ll);
        assertTrue(d.shows("098765432"));
        d.tapText("Dial");
        Activity detail = d.top();
        // CALL_PHONE is not yet granted, so Dial first requests it; the test grants it in the
        // shadow and delivers the result by hand with request code 0.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(Driver.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        d.settle();
        // After the grant the dialog shows again, and this time Dial calls the sprinter.
        assertTrue(d.shows("098765432"));
        d.tapText("Dial");
        assertEquals(Intent.ACTION_CALL, d.outside().getAction());
        assertEquals("tel:098765432", d.outside().getDataString());

        // Calling the drop point.
        d.tap(R.id.delivery_point_call_ll);
        // The drop point is dialled the same way; the permission is already granted, so the call
        // goes out at once.
        d.tapText("Dial");
        assertEquals("tel:023900101", d.outside().getDataString());
    }

    @Test
    public void aCancelledOrdersDetailShowsTheReasonAndNeitherDropPointNorSprinter() {
        Customer c = new Customer();
        String id = c.order("Shoes", "Vichea Lim");
        c.cancel(id);
        openOrders();
        openTab(COMPLETED);
        d.waitUntil(() -> row(COMPLETED, id) != null);
        d.tapText(id);
        assertEquals("Cancelled", d.text(R.id.order_status_tv));
        // A cancelled order shows the reason row while the drop point and sprinter sections are
        // hidden.
        assertTrue(visible(R.id.cancel_reason_ll));
        assertEquals("Cancelled by the customer", d.text(R.id.reaason_cancel_tv));
        assertFalse(visible(R.id.delivery_point_layout));
        assertFalse(visible(R.id.sprinter_info_layout));
    }
}
