/*
 * Lets the user confirm an area text and a position for an address, then returns both to the
 * caller. onCreate builds the position in layers, and each layer overrides the one before it: the
 * store default, then the last device fix stored as JSON in shared preferences, then nonzero
 * coordinates from the edited address. onClickConfirmLocation packs the trimmed area and the
 * current position into a PlaceModel result.
 */
package com.zenvelia.hummart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zenvelia.hummart.model.AddressCustomAttributeModel;
import com.zenvelia.hummart.model.AddressModel;
import com.zenvelia.hummart.model.GPSLocationModel;
import com.zenvelia.hummart.model.PlaceModel;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.AppSharedPref;

/**
 * Picks the delivery location of an address: the area text and a position, which is the edited
 * address's own, else the device's last stored fix, else the store's. Returns it as
 * "placeCustomModel", with the edited "addressModel" passed back.
 */
public class PickLocationActivity extends BaseActivity {

    private EditText etArea;
    private AddressModel addressModel;
    /**
     * The store position stays in use when neither a stored fix nor the address supplies one.
     */
    private double mLatitude = AppConstant.HUM_MART_LAT;
    private double mLongitude = AppConstant.HUM_MART_LONG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_location);
        setupToolbarAddAddress();
        setTitle(getString(R.string.lbl_pick_location));
        etArea = findViewById(R.id.etArea);

        // Written by MainActivity from location updates.
        GPSLocationModel location = new Gson().fromJson(AppSharedPref.read("CUSTOMER_LOCATION_MODEL", null), GPSLocationModel.class);
        // Gson returns null for a null JSON string, so when no fix has been stored the store
        // default is kept.
        if (location != null) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
        }
        if (getIntent().hasExtra("addressModel")) {
            addressModel = (AddressModel) getIntent().getSerializableExtra("addressModel");
            // The street list needs at least two entries; index 1 becomes the area text unless an
            // area_locality attribute follows.
            if (addressModel.getStreet() != null && addressModel.getStreet().size() > 1) {
                etArea.setText(addressModel.getStreet().get(1));
            }
            if (addressModel.getCustom_attributes() != null) {
                for (AddressCustomAttributeModel attribute : addressModel.getCustom_attributes()) {
                    // Runs after the street check, so an area_locality attribute overrides the
                    // street line; if several attributes match, the last one wins.
                    if ("area_locality".equals(attribute.getAttribute_code())) {
                        etArea.setText(attribute.getValue());
                    }
                    // An address saved without a picked place keeps "0.0" and so the position above.
                    if ("customer_lat".equals(attribute.getAttribute_code()) && Double.parseDouble(attribute.getValue()) != 0) {
                        mLatitude = Double.parseDouble(attribute.getValue());
                    }
                    if ("customer_long".equals(attribute.getAttribute_code()) && Double.parseDouble(attribute.getValue()) != 0) {
                        mLongitude = Double.parseDouble(attribute.getValue());
                    }
                }
            }
        }
    }

    public void onClickConfirmLocation(View view) {
        // Trimmed, so an area made only of spaces is returned as empty text.
        String area = etArea.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("placeCustomModel", new PlaceModel(mLatitude, mLongitude, area));
        // Set only when the screen was opened to edit an address, so the caller gets that same
        // address back with the place.
        if (addressModel != null) {
            intent.putExtra("addressModel", addressModel);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
