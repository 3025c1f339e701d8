/*
 * Drives the address screens under Robolectric, using the per-test server and helpers from
 * AppDriver. Each test signs in the seeded customer and opens the address list. It then follows
 * the started activities to the form and, in the first test, on to the location picker, handing
 * each result back by hand because Robolectric does not deliver them. The test checks the list
 * rows on screen and the addresses the server reads back. The form and save helpers share
 * formRequest, so save must follow a form call for the same list.
 */
package com.zenvelia.hummart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zenvelia.hummart.model.AddressCustomAttributeModel;
import com.zenvelia.hummart.model.AddressModel;
import com.zenvelia.hummart.model.GPSLocationModel;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Issue 18: adding and editing addresses through AddAddressActivity, from the nav drawer. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobTest extends AppDriver {
    private static final String PHONE = "03001234567";  // the seeded customer, with one address

    /**
     * Reads the addresses straight from the server with the stored token, bypassing the screens,
     * so it needs signIn first. The tests take index 0 as the seeded address and index 1 as the
     * added one.
     */
    private List<AddressModel> saved() throws Exception {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        return api.getCustomerInfo("https://shop.example/rest/V1/customers/me", AppSharedPref.read("AUTH_TOKEN", ""))
                .execute().body().getAddresses();
    }

    private static String attribute(AddressModel a, String code) {
        // Null when the address has no attribute with that code.
        for (AddressCustomAttributeModel m : a.getCustom_attributes()) if (m.getAttribute_code().equals(code)) return m.getValue();
        return null;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static RecyclerView rows(Activity list, int n) {
        RecyclerView rv = list.findViewById(R.id.rvAddressList);
        // Child count only counts laid-out rows, so n must fit on the screen; the adapter check
        // stops the wait from passing before the list is bound.
        waitFor(n + " address rows", () -> rv.getAdapter() != null && rv.getChildCount() == n);
        return rv;
    }

    /**
     * Set by form and read by save: the list's request that started the form, needed to return the
     * form's result to the list.
     */
    private ShadowActivity.IntentForResult formRequest;

    /** Follows the list to the form, which opens the picker at once; confirms the picker's place (with the area, if given). */
    private AddAddressActivity form(Activity list, String area) {
        // Peeked rather than taken, because follow consumes the started intent and the request
        // code would be lost.
        formRequest = shadowOf(list).peekNextStartedActivityForResult();
        AddAddressActivity form = (AddAddressActivity) follow(list);
        // The form starts the picker on launch, so the same peek is needed before following it.
        ShadowActivity.IntentForResult pick = shadowOf(form).peekNextStartedActivityForResult();
        Activity picker = follow(form);
        if (area != null) type(picker, R.id.etArea, area);
        picker.findViewById(R.id.btnConfirmLocation).performClick();
        // Hands the picker's result to the form under the picker's original request, as Android
        // would on return.
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return form;
    }

    /** Saves the form and hands its closing back to the list, which then reloads. */
    private void save(Activity list, AddAddressActivity form) {
        form.onClickAddAddress(null);
        // Saving waits on the server, and the form finishes only after the answer, so the looper
        // must run until then.
        waitFor("the address saved", form::isFinishing);
        // The list reloads only when it gets the form's result, so the row counts below depend on
        // this step.
        shadowOf(list).receiveResult(formRequest.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void addsAndEditsAddressesFromTheDrawer() throws Exception {
        signIn(PHONE);
        MainActivity main = launch(MainActivity.class, new Intent());
        while (shadowOf(main).getNextStartedActivity() != null) ;  // what home started on its own
        main.findViewById(R.id.btn_address).performClick();
        Activity list = follow(main);
        // The seeded customer starts with exactly one row.
        rows(list, 1);

        // The new address is expected to carry these coordinates as customer_lat and
        // customer_long.
        AppSharedPref.saveCustomerLocationModel(new GPSLocationModel(24.9215, 67.0934));  // the device's last fix
        list.findViewById(R.id.btnAddNewAddress).performClick();
        AddAddressActivity form = form(list, "Shahrah-e-Faisal, Pakistan");
        // The picked area comes back without its country part.
        assertEquals("Shahrah-e-Faisal", ((EditText) form.findViewById(R.id.etStreet)).getText().toString());
        type(form, R.id.etName, "Bilal");
        type(form, R.id.etHouse, "Office 3");
        type(form, R.id.etCity, "Karachi");
        // The prefix and place type chosen here show in the row as "Mr" before the name and
        // "Office".
        form.findViewById(R.id.rbMr).performClick();
        form.findViewById(R.id.tbOffice).performClick();
        save(list, form);
        assertEquals(form.getString(R.string.address_added), ShadowToast.getTextOfLatestToast());
        rows(list, 2);
        // A row shows the house line and the street joined by a newline.
        assertTrue(texts(list).containsAll(List.of("Mrs Ayesha", "Home", "Mr Bilal", "Office", "Office 3\nShahrah-e-Faisal")));

        // Edit the seeded address: its fields are in the form, the picker kept its place.
        rows(list, 2).getChildAt(0).findViewById(R.id.imEdit).performClick();
        // No area is typed, so the picker confirms the place it already had and the address keeps
        // its street.
        form = form(list, null);
        assertEquals("Street 4, Block 5, Clifton", ((EditText) form.findViewById(R.id.etStreet)).getText().toString());
        assertEquals("ayesha.khan@example.com", ((EditText) form.findViewById(R.id.etEmail)).getText().toString());
        type(form, R.id.etHouse, "House 14");
        form.findViewById(R.id.tbOthers).performClick();
        save(list, form);
        assertEquals(form.getString(R.string.address_updated), ShadowToast.getTextOfLatestToast());
        rows(list, 2);
        // The row count is already 2 before the reload lands, so the edited text gets its own
        // wait.
        waitFor("the list reloaded", () -> texts(list).contains("House 14\nStreet 4, Block 5, Clifton"));
        assertTrue(texts(list).containsAll(List.of("Mrs Ayesha", "Others", "Mr Bilal")));

        List<AddressModel> saved = saved();
        assertEquals(2, saved.size());
        // The edited address keeps its id and its own latitude, so editing did not replace it with
        // the device fix.
        assertEquals("1", saved.get(0).getId());
        assertEquals("24.8138", attribute(saved.get(0), "customer_lat"));
        assertEquals(PHONE, saved.get(1).getTelephone());
        // The new address stores the place type code of the office toggle and the phone of the
        // signed-in customer.
        assertEquals("512", attribute(saved.get(1), "place_type"));
        assertEquals("24.9215", attribute(saved.get(1), "customer_lat"));
        assertEquals("67.0934", attribute(saved.get(1), "customer_long"));
    }

    @Test
    public void aRowBoundToAnAddressSavedElsewhereShowsOnlyItsOwnLines() throws Exception {
        signIn(PHONE);
        // saved by another client: no prefix, no flat number, a place type without a value
        JsonArray addresses = new Gson().toJsonTree(saved()).getAsJsonArray();
        // This address has no prefix, no house line and a null place type value.
        addresses.add(JsonParser.parseString("{\"firstname\":\"Bilal\",\"lastname\":\"Raza\",\"telephone\":\"" + PHONE
                + "\",\"city\":\"Karachi\",\"street\":[\"Shop 5, Saddar\"],\"custom_attributes\":[{\"attribute_code\":\"place_type\",\"value\":null}]}"));
        // The PUT sends the whole list, so the seeded address is included to keep it.
        CheckoutJobTest.http("PUT", server.url() + "rest/V1/customers/me", "{\"customer\":{\"addresses\":" + addresses + "}}");
        Activity list = launch(GetAllAddressActivity.class, new Intent());
        RecyclerView rv = rows(list, 2);
        RecyclerView.ViewHolder first = rv.getChildViewHolder(rv.getChildAt(0));
        // The holder filled for the seeded address is bound to the other one, so anything the
        // adapter fails to reset would still show.
        rv.getAdapter().bindViewHolder(first, 1);  // the seeded address's row taken for the new one
        assertEquals(List.of("Shop 5, Saddar"), BrowseJobTest.shown(first.itemView));
    }

    @Test
    public void formChecksBlockSavingUntilFixed() throws Exception {
        signIn(PHONE);
        Activity list = launch(GetAllAddressActivity.class, new Intent());
        rows(list, 1);
        list.findViewById(R.id.btnAddNewAddress).performClick();
        // The picker is never answered, so the form has no picked coordinates.
        AddAddressActivity form = (AddAddressActivity) follow(list);  // the picker is left unanswered
        // Empty fields: every one is marked at once, nothing is sent.
        form.onClickAddAddress(null);
        // Each empty required field carries its own error after one attempt.
        assertEquals(form.getString(R.string.enter_name), ((EditText) form.findViewById(R.id.etName)).getError());
        assertEquals(form.getString(R.string.enter_suit), ((EditText) form.findViewById(R.id.etHouse)).getError());
        assertEquals(form.getString(R.string.enter_street), ((EditText) form.findViewById(R.id.etStreet)).getError());
        assertEquals(form.getString(R.string.enter_city), ((EditText) form.findViewById(R.id.etCity)).getError());

        // Filled, but a bad email: only the email is marked, still nothing is sent.
        type(form, R.id.etName, "Sana");
        type(form, R.id.etHouse, "Flat 2");
        type(form, R.id.etStreet, "Block 13");
        type(form, R.id.etCity, "Karachi");
        // An email with no domain must stop the save even when every other field is valid.
        type(form, R.id.etEmail, "sana@");
        form.onClickAddAddress(null);
        assertNull(((EditText) form.findViewById(R.id.etName)).getError());
        assertEquals(form.getString(R.string.enter_valid_email), ((EditText) form.findViewById(R.id.etEmail)).getError());
        assertFalse(form.isFinishing());
        // The server still has only the seeded address, so nothing was sent.
        assertEquals(1, saved().size());

        // A refused save (expired login) keeps the form open with what was typed.
        type(form, R.id.etEmail, "sana@example.com");
        String token = AppSharedPref.read("AUTH_TOKEN", "");
        // An invalid bearer token makes the server refuse the save.
        AppSharedPref.write("AUTH_TOKEN", "Bearer expired");
        form.onClickAddAddress(null);
        // Once a RESPONSE log line appears, the answer has been handled.
        waitFor("the refusal", () -> !ShadowLog.getLogsForTag("RESPONSE").isEmpty());
        assertFalse(form.isFinishing());

        // Fixed: saved once, with the email and no picked place.
        AppSharedPref.write("AUTH_TOKEN", token);
        form.onClickAddAddress(null);
        waitFor("the address saved", form::isFinishing);
        List<AddressModel> saved = saved();
        assertEquals(2, saved.size());
        AddressModel added = saved.get(1);
        assertEquals("sana@example.com", attribute(added, "address_email"));
        // With no picked place, the latitude is stored as 0.0.
        assertEquals("0.0", attribute(added, "customer_lat"));
    }
}
