package com.zenvelia.hummart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenvelia.hummart.model.AddressCustomAttributeModel;
import com.zenvelia.hummart.model.AddressModel;
import com.zenvelia.hummart.model.CustomerAddressModel;
import com.zenvelia.hummart.model.CustomerPOJO;
import com.zenvelia.hummart.model.GPSLocationModel;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Issue 10: the address list and the location picker, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AddressScreensTest extends AppDriver {
    private static final String PHONE = "03001234567";  // the seeded customer, with one address

    private final ApiInterface api = ApiClient.getClient().create(ApiInterface.class);

    /** Hands the result the finished activity set to the activity that started it for a result. */
    private static void returnResult(Activity from, ShadowActivity.IntentForResult request, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static RecyclerView list(Activity activity, int id, int rows) {
        RecyclerView rv = activity.findViewById(id);
        waitFor(rows + " address rows", () -> rv.getAdapter() != null && rv.getChildCount() == rows);
        return rv;
    }

    @Test
    public void pickingAnAddressFromTheListReturnsItToCheckout() throws Exception {
        signIn(PHONE);
        String token = AppSharedPref.read("AUTH_TOKEN", "");
        // A second, non-default address for the customer.
        CustomerAddressModel customer = api.getCustomerInfo("https://shop.example/rest/V1/customers/me", token).execute().body();
        customer.getAddresses().add(new Gson().fromJson("{id:'0', prefix:'Mr', firstname:'Bilal', lastname:'!', city:'Karachi',"
                + " street:['Flat 3', 'Shahrah-e-Faisal'], custom_attributes:[{attribute_code:'place_type', value:'512'}]}", AddressModel.class));
        CustomerPOJO body = new CustomerPOJO();
        body.setCustomer(customer);
        assertTrue(api.addAddress(body, token).execute().isSuccessful());

        CheckOutFirstStepActivity checkout = launch(CheckOutFirstStepActivity.class, new Intent());
        waitFor("the default address", () -> texts(checkout).contains("Mrs Ayesha"));
        list(checkout, R.id.rvAddresses, 1).getChildAt(0).findViewById(R.id.imEdit).performClick();

        ShadowActivity.IntentForResult request = shadowOf(checkout).peekNextStartedActivityForResult();
        Activity addresses = follow(checkout);
        assertTrue(addresses instanceof GetAllAddressActivity);
        RecyclerView rv = list(addresses, R.id.rvAddressList, 2);
        assertTrue(texts(addresses).containsAll(List.of("Mrs Ayesha", "Mr Bilal", "Office")));
        rv.getChildAt(1).findViewById(R.id.addressContainer).performClick();

        returnResult(checkout, request, addresses);
        waitFor("the picked address", () -> texts(checkout).contains("Mr Bilal") && !texts(checkout).contains("Mrs Ayesha"));
    }

    @Test
    public void pickingALocationFillsTheAddAddressForm() throws Exception {
        signIn(PHONE);
        AppSharedPref.saveCustomerLocationModel(new GPSLocationModel(24.9215, 67.0934));
        GetAllAddressActivity addresses = launch(GetAllAddressActivity.class, new Intent());
        list(addresses, R.id.rvAddressList, 1);
        addresses.findViewById(R.id.btnAddNewAddress).performClick();

        ShadowActivity.IntentForResult addRequest = shadowOf(addresses).peekNextStartedActivityForResult();
        AddAddressActivity form = (AddAddressActivity) follow(addresses);
        // The form opens the picker at once.
        ShadowActivity.IntentForResult pickRequest = shadowOf(form).peekNextStartedActivityForResult();
        PickLocationActivity picker = (PickLocationActivity) follow(form);
        ((EditText) picker.findViewById(R.id.etArea)).setText("Block 7, Gulshan-e-Iqbal, Pakistan");
        picker.findViewById(R.id.btnConfirmLocation).performClick();
        returnResult(form, pickRequest, picker);
        assertEquals("Block 7, Gulshan-e-Iqbal", ((EditText) form.findViewById(R.id.etStreet)).getText().toString());

        ((EditText) form.findViewById(R.id.etName)).setText("Ayesha");
        ((EditText) form.findViewById(R.id.etHouse)).setText("Flat 9");
        ((EditText) form.findViewById(R.id.etCity)).setText("Karachi");
        form.onClickAddAddress(null);
        waitFor("the address saved", form::isFinishing);

        returnResult(addresses, addRequest, form);
        list(addresses, R.id.rvAddressList, 2);
        AddressModel added = AppSharedPref.getCustomerInfoModel().getAddresses().get(1);
        assertEquals(List.of("Flat 9", "Block 7, Gulshan-e-Iqbal"), added.getStreet());
        String lat = null, lng = null;
        for (AddressCustomAttributeModel a : added.getCustom_attributes()) {
            if (a.getAttribute_code().equals("customer_lat")) lat = a.getValue();
            if (a.getAttribute_code().equals("customer_long")) lng = a.getValue();
        }
        assertEquals("24.9215", lat);
        assertEquals("67.0934", lng);
    }
}
