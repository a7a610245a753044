/*
 * Exercises the address book list and its contact editor for a user created and logged in before
 * each test. Contacts are added, read and deleted directly on the server with Driver.call
 * (cus.addExpAddress, cus.queryExpAddress, cus.deleteExpAddress), and the screens are then driven
 * through d. The list that contacts() returns holds the user's own card at index 0, with the
 * contacts after it in the order they were added, which the index and size checks rely on.
 * ApplicationTrigger.IsNeedRefreshAddressBook is set to false before each test, so every test
 * starts from the same value.
 */
package com.melnetec.KhClient.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.ApplicationTrigger;
import com.melnetec.KhClient.model.Response.RspContact;
import com.melnetec.KhClient.ui.home.AddressBookActivity;
import com.melnetec.KhClient.ui.home.EditContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address book and its contact editor, run by a logged-in user with a few contacts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddressBookTest {

    /**
     * One Driver per test instance, shared by all the steps of a test.
     */
    private final Driver d = new Driver();
    /**
     * The new user's phone, as given to the server and shown after "855-" on the own card.
     */
    private String phone;
    /**
     * The session of the new user, used for direct server calls outside the screens.
     */
    private String session;

    /** A new user, logged in, as the app's session. */
    @Before
    public void logIn() {
        phone = Driver.newPhone();
        // Profile fields are passed as name/value pairs; the city is stored as
        // "province/district/area" and the list shows it reversed, joined by commas.
        session = Driver.logInNewUser(phone, "name", "Dara Sok", "city", "Phnom Penh/Daun Penh/Wat Phnum", "address", "12 Street 1",
                "postcode", "1201");
        ApplicationTrigger.IsNeedRefreshAddressBook = false;
    }

    @Test
    public void listShowsTheOwnCardAndTheContacts() throws Exception {
        // The second contact's city has a single level, so it is shown as it is stored.
        addContact("Sophea Chan", "987654321", "Kandal/Ta Khmau/Prek Ruessei", "5 Road 2");
        addContact("Vanna Kim", "11223344", "Siem Reap", "Old Market");
        d.start(AddressBookActivity.class);
        d.waitUntil(() -> d.shows("Vanna Kim"));
        assertTrue(d.shows("Dara Sok"));
        assertTrue(d.shows("855-" + phone));
        assertTrue(d.shows("Wat Phnum, Daun Penh, Phnom Penh"));
        // The profile is filled, so the hint for adding one's own details must not show.
        assertFalse(d.shows("Add your own details in My Profile"));
        assertTrue(d.shows("855-987654321"));
        assertTrue(d.shows("Prek Ruessei, Ta Khmau, Kandal"));
        d.screenshot("book_list");
    }

    @Test
    public void addsAContactWithACityFromThePickerAndRefusesAnEmptyName() throws Exception {
        d.start(AddressBookActivity.class);
        d.tap(R.id.add_address_btn);
        assertTrue(d.top() instanceof EditContactsActivity);
        assertTrue(d.shows("Add Contact"));
        d.type(R.id.contact_phone_et, "012345678");
        // A phone with no name must be refused with a toast, and the editor stays open.
        d.tap(R.id.operation_btn);
        assertEquals("Please enter your name", Driver.toast());
        d.type(R.id.contact_name_et, "Sophea Chan");
        // The area tree as the splash screen keeps it, for the location picker.
        d.loadAreas();
        d.tap(R.id.contact_City_et);
        d.type(R.id.location_search_et, "prek");
        d.tapText("Prek Ruessei, Ta Khmau");
        // After a pick, the picker closes and the editor is back on top.
        assertTrue(d.top() instanceof EditContactsActivity);
        d.type(R.id.contact_address_et, "5 Road 2").type(R.id.contact_post_code_et, "1202");
        d.screenshot("book_add");
        d.tap(R.id.operation_btn);
        d.waitUntil(() -> d.top() instanceof AddressBookActivity && d.shows("Sophea Chan"));
        // The phone was typed with a leading 0, and the list shows it without it, after "855-".
        assertTrue(d.shows("855-12345678"));
        assertTrue(d.shows("Prek Ruessei, Ta Khmau, Kandal"));
        // Index 1 is the first contact, after the own card; the server keeps the city as
        // "province/district/area".
        JsonObject saved = contacts().get(1).getAsJsonObject();
        assertEquals("Kandal/Ta Khmau/Prek Ruessei", saved.get("City").getAsString());
        assertEquals("5 Road 2", saved.get("Address").getAsString());
        assertEquals("1202", saved.get("Postcode").getAsString());
    }

    @Test
    public void editsAContact() {
        addContact("Sophea Chan", "987654321", "Kandal", "5 Road 2");
        d.start(AddressBookActivity.class);
        d.waitUntil(() -> d.shows("Sophea Chan"));
        d.tap(R.id.edit_contact_btn);
        assertTrue(d.shows("Edit Contact"));
        d.type(R.id.contact_name_et, "Sophea Chan Meas");
        d.tap(R.id.operation_btn);
        // The edit must replace the contact rather than add one: the old name is gone, and the
        // server holds the own card plus one contact.
        d.waitUntil(() -> d.top() instanceof AddressBookActivity && d.shows("Sophea Chan Meas"));
        assertFalse(d.shows("Sophea Chan"));
        assertEquals(2, contacts().size());
    }

    @Test
    public void copiesAContactIntoANewOne() {
        addContact("Sophea Chan", "987654321", "Kandal/Ta Khmau/Prek Ruessei", "5 Road 2");
        Activity book = d.start(AddressBookActivity.class);
        d.waitUntil(() -> d.shows("Sophea Chan"));
        // a finger held on the row, then lifted: the menu, and no pick of the contact
        ViewGroup rows = d.view(R.id.other_contact_rv);
        View row = rows.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The long press is made by hand: down, one second on the main looper's clock, then up
        // with the same down time, so it lasts long enough to count as long.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        d.settle();
        // A pick would finish the book, so an unfinished book shows the release did not pick the
        // contact.
        assertFalse(book.isFinishing());
        d.tapText("Copy");
        assertTrue(d.top() instanceof EditContactsActivity);
        assertTrue(d.shows("Add Contact"));
        // Copy opens the editor in add mode, filled with the contact's city.
        assertTrue(d.shows("Prek Ruessei, Ta Khmau, Kandal"));
        d.type(R.id.contact_name_et, "Bopha Chan");
        d.tap(R.id.operation_btn);
        d.waitUntil(() -> d.top() instanceof AddressBookActivity && d.shows("Bopha Chan"));
        assertTrue(d.shows("Sophea Chan"));
        // Index 2 is the copy, after the own card and the original.
        JsonObject copy = contacts().get(2).getAsJsonObject();
        assertEquals("5 Road 2", copy.get("Address").getAsString());
        assertEquals("Kandal/Ta Khmau/Prek Ruessei", copy.get("City").getAsString());
    }

    @Test
    public void deletesAfterTheConfirmFromTheMenuAndFromTheEditor() throws Exception {
        addContact("Sophea Chan", "987654321", "Kandal", "5 Road 2");
        addContact("Vanna Kim", "11223344", "Siem Reap", "Old Market");
        d.start(AddressBookActivity.class);
        d.waitUntil(() -> d.shows("Vanna Kim"));
        d.longPressText("Sophea Chan");
        d.tapText("Delete");
        // The menu's Delete asks first; the second tap on "Delete" below hits the confirm button.
        assertTrue(d.shows("Delete this record?"));
        d.screenshot("book_delete_confirm");
        d.tapText("Delete");
        d.waitUntil(() -> !d.shows("Sophea Chan"));
        // The own card plus the remaining contact.
        assertEquals(2, contacts().size());

        d.tap(R.id.edit_contact_btn);
        // The editor has its own delete, which asks for the same confirmation.
        d.tap(R.id.contact_delete_btn);
        d.tapText("Delete");
        d.waitUntil(() -> d.top() instanceof AddressBookActivity && !d.shows("Vanna Kim"));
        // Only the own card is left.
        assertEquals(1, contacts().size());
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheRow() {
        String id = addContact("Sophea Chan", "987654321", "Kandal", "5 Road 2");
        d.start(AddressBookActivity.class);
        d.waitUntil(() -> d.shows("Sophea Chan"));
        Driver.call("cus.deleteExpAddress", session, "Id", id); // gone on the server meanwhile
        d.longPressText("Sophea Chan");
        d.tapText("Delete");
        d.tapText("Delete");
        // The server refuses the delete with code_402, and the row stays in the list.
        d.waitForToast(Driver.app().getString(R.string.code_402));
        assertTrue(d.shows("Sophea Chan"));
    }

    @Test
    public void aTapReturnsTheContactToTheScreenThatAsked() {
        addContact("Sophea Chan", "987654321", "Kandal", "5 Road 2");
        Activity book = d.start(AddressBookActivity.class);
        d.waitUntil(() -> d.shows("Sophea Chan"));
        d.tapText("Sophea Chan");
        // In the default mode, tapping a contact sets RESULT_OK with that contact in the "Contact"
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        RspContact contact = (RspContact) shadowOf(book).getResultIntent().getSerializableExtra("Contact");
        assertEquals("987654321", contact.PhoneNumber);

        book = d.start(AddressBookActivity.class);
        d.waitUntil(() -> d.shows("Dara Sok"));
        d.tapText("Dara Sok");
        contact = (RspContact) shadowOf(book).getResultIntent().getSerializableExtra("Contact");
        // The own card is returned too, marked with Type "1".
        assertEquals("1", contact.Type);

        // With forSelect false, a tap picks nothing and the book stays open.
        book = d.start(new Intent(Driver.app(), AddressBookActivity.class).putExtra("forSelect", false));
        d.waitUntil(() -> d.shows("Sophea Chan"));
        d.tapText("Sophea Chan");
        assertFalse(book.isFinishing());
    }

    /** Saves a contact for the user through the server; gives its Id. */
    private String addContact(String name, String phone, String city, String address) {
        // The contact is saved with area code "855"; its Id is taken from the last list entry, on
        // the premise that the server adds new contacts at the end.
        Driver.call("cus.addExpAddress", session, "Name", name, "PhoneNumber", phone, "areaCode", "855",
                "City", city, "Address", address);
        JsonArray all = contacts();
        return all.get(all.size() - 1).getAsJsonObject().get("Id").getAsString();
    }

    /** The user's contacts as the server keeps them, the own card first. */
    private JsonArray contacts() {
        // Parses the server's JSON answer and takes its MyContacts array.
        return new JsonParser().parse(Driver.call("cus.queryExpAddress", session)).getAsJsonObject().getAsJsonArray("MyContacts");
    }
}
