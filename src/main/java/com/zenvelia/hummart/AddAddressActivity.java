/*
 * Shows a form for adding a new customer address or editing an existing one, then saves it on the
 * server. On creation, init binds the views and listeners, and getExtras pre-fills the form from
 * an "addressModel" extra and always opens PickLocationActivity. The picked location comes back
 * through onActivityResult and getExtras(false, data), which copies coordinates and area into the
 * member fields without reopening the map. On submit, isValidAddress copies the field text into
 * the m* members, getAddressInputData builds an AddressModel from them, and onClickAddAddress
 * merges it into the cached customer's address list. The whole customer is then sent with
 * Retrofit, and the screen finishes on success. The m* string fields are the shared state that
 * carries values between the form, the map result and the request.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvelia.hummart.model.AddressCustomAttributeModel;
import com.zenvelia.hummart.model.AddressModel;
import com.zenvelia.hummart.model.CityModel;
import com.zenvelia.hummart.model.CustomerAddressModel;
import com.zenvelia.hummart.model.CustomerPOJO;
import com.zenvelia.hummart.model.PlaceModel;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own checked-change listener for all six selector buttons, and the
 * auto-managed GoogleApiClient reports connection failures to it.
 */
public class AddAddressActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener, GoogleApiClient.OnConnectionFailedListener {

    private Context mContext;
    /**
     * Stays "0" unless updateUI loads an address to edit; onClickAddAddress compares it with the
     * stored ids to decide which entry to replace.
     */
    private String mAddressId = "0";
    private String mPrefix = "Mr";
    private String mFirstName;
    private String mLastName = "!";
    private String mTelephone;
    private String mArea;
    private String mStreet;
    private String mCity = "Karachi";
    private String mCity2 = "2748";
    /**
     * Default place type, overwritten by the toggle listener and by updateUI when an edited
     * address carries a place_type attribute.
     */
    private String mPlaceType = "511";//Home=511,Office=512,Others=513
    /**
     * Kept as strings because getAddressInputData passes them straight into string custom
     * attributes; they stay "0.0" if no location is ever received.
     */
    private String mLatitude = "0.0";
    private String mLongitude = "0.0";
    private String mEmail = "";
    /**
     * Request codes let onActivityResult tell the place-picker result apart from the map-screen
     * result.
     */
    private int PLACE_PICKER_REQUEST = 1;
    private int OPEN_MAP_SCREEN_REQUEST = 2;

    private List<CityModel> mCitiesList = new ArrayList<>();

    private GoogleApiClient mGoogleApiClient;

    private EditText etName, etEmail, etHouseNumber, etStreetName, etCity;
    private RadioButton rbMr, rbMrs, rbMiss;
    private ToggleButton tbHome, tbOffice, tbOthers;

    private PlacePicker.IntentBuilder builder;
    private CustomerAddressModel customerAddressModel;
    private AddressModel editableAddressModel;
    private AddressModel newAddressModel;

    private Intent intent;
    private FireBaseAnalyticsUtil fireBaseAnalyticsUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        init();
    }

    /**
     * Views must be found before getExtras runs, because updateUI writes into them.
     * enableAutoManage(this, this) ties the client to this activity and routes failures to
     * onConnectionFailed.
     */
    void init() {
        mContext = this;
        fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(mContext);
        setupToolbarAddAddress();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();
        rbMr = findViewById(R.id.rbMr);
        rbMrs = findViewById(R.id.rbMrs);
        rbMiss = findViewById(R.id.rbMiss);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etHouseNumber = findViewById(R.id.etHouse);
        etStreetName = findViewById(R.id.etStreet);
        etCity = findViewById(R.id.etCity);
        tbHome = findViewById(R.id.tbHome);
        tbOffice = findViewById(R.id.tbOffice);
        tbOthers = findViewById(R.id.tbOthers);
        tbHome.setOnCheckedChangeListener(this);
        tbOffice.setOnCheckedChangeListener(this);
        tbOthers.setOnCheckedChangeListener(this);
        rbMr.setOnCheckedChangeListener(this);
        rbMrs.setOnCheckedChangeListener(this);
        rbMiss.setOnCheckedChangeListener(this);

        // Returning true marks the Next action as handled after hiding the keyboard; any other
        // action returns false and keeps its default handling.
        etHouseNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Helper.hideKeyBoard(AddAddressActivity.this, v);
                    return true;
                }
                return false;
            }
        });
        // Reads the launching intent and opens the map screen each time the activity is created.
        getExtras(true, null);
    }

    /**
     * Uses the given intent when there is one (a map result), otherwise the launching intent. The
     * customer info is re-read from shared preferences on every call. placeCustomModel is applied
     * after addressModel, so a picked area overwrites the street text that updateUI filled.
     */
    void getExtras(boolean openMapScreen, Intent intentResultLocation) {
        customerAddressModel = AppSharedPref.getCustomerInfoModel();
        Intent currentIntent = (intentResultLocation == null) ? getIntent() : intentResultLocation;
        if (currentIntent.hasExtra("addressModel")) {
            editableAddressModel = (AddressModel) currentIntent.getSerializableExtra("addressModel");
            updateUI(editableAddressModel);
        }
        if (currentIntent.hasExtra("placeCustomModel")) {
            PlaceModel placeCustomModel = (PlaceModel) currentIntent.getExtras().get("placeCustomModel");
            if (placeCustomModel != null) {
                mLatitude = String.valueOf(placeCustomModel.getLatitude());
                mLongitude = String.valueOf(placeCustomModel.getLongitude());
                // The formatted area is shown in the street field. isValidAddress later reassigns
                // mArea from the house-number field, so the picked area survives only as the
                // street field's text.
                mArea = String.format("%s", Helper.getFormatAddress(String.valueOf(placeCustomModel.getArea())));
                etStreetName.setText(mArea);
            }
        }
        if (openMapScreen) {
            openPickLocationScreen();
        }
    }

    /**
     * Forwards the address being edited when there is one; the result returns under
     * OPEN_MAP_SCREEN_REQUEST.
     */
    void openPickLocationScreen() {
        intent = new Intent(mContext, PickLocationActivity.class);
        if (editableAddressModel != null) {
            intent.putExtra("addressModel", editableAddressModel);
        }
        startActivityForResult(intent, OPEN_MAP_SCREEN_REQUEST);
    }


    /**
     * Checking a radio button here fires onCheckedChanged, which is what updates mPrefix. A prefix
     * other than Mr, Mrs or Miss leaves the buttons alone and keeps the default "Mr".
     */
    void updateUI(AddressModel addressModel) {
        mAddressId = addressModel.getId();
        if (addressModel.getPrefix() != null) {
            switch (addressModel.getPrefix()) {
                case "Mr":
                    rbMr.setChecked(true);
                    break;
                case "Mrs":
                    rbMrs.setChecked(true);
                    break;
                case "Miss":
                    rbMiss.setChecked(true);
                    break;
                default:
                    break;
            }
        }
        etCity.setText(addressModel.getCity() + "");
        etName.setText(addressModel.getFirstname() + "");
        ArrayList<String> street = addressModel.getStreet();
        // getAddressInputData stores the street list as [house, street], so index 1 is the street
        // name; the size check avoids reading a one-element list.
        if (street != null && street.size() > 1 && street.get(1) != null) {
            etStreetName.setText(addressModel.getStreet().get(1) + "");
        }
        // Attributes are matched by code. An area_locality value overwrites the street text set
        // from the street list above.
        List<AddressCustomAttributeModel> custom_attributes = addressModel.getCustom_attributes();
        if (custom_attributes != null && custom_attributes.size() > 0) {
            for (AddressCustomAttributeModel attribute : custom_attributes) {
                // setChecked(true) on a toggle also triggers the listener, which clears the other
                // two toggles.
                if (attribute.getAttribute_code().equals("place_type")) {
                    switch (attribute.getValue()) {
                        case "511":
                            mPlaceType = "511";
                            tbHome.setChecked(true);
                            break;
                        case "512":
                            mPlaceType = "512";
                            tbOffice.setChecked(true);
                            break;
                        case "513":
                            mPlaceType = "513";
                            tbOthers.setChecked(true);
                            break;
                        default:
                            break;
                    }
                }
                if (attribute.getAttribute_code().equals("area_locality")) {
                    etStreetName.setText(attribute.getValue());
                }
                if (attribute.getAttribute_code().equals("flat_house_office_no")) {
                    etHouseNumber.setText(attribute.getValue());
                }
                // Stored coordinates are kept, so resubmitting without picking a new location
                // sends the old ones again.
                if (attribute.getAttribute_code().equals("customer_lat")) {
                    mLatitude = String.valueOf(attribute.getValue());
                }
                if (attribute.getAttribute_code().equals("customer_long")) {
                    mLongitude = String.valueOf(attribute.getValue());
                }
                if (attribute.getAttribute_code().equals("address_email")) {
                    mEmail = String.valueOf(attribute.getValue());
                    etEmail.setText(mEmail + "");
                }
            }
        }
    }

    /**
     * Enforces one choice among the three toggles and among the three radio buttons. Unchecked
     * events are ignored, so clearing siblings does not cascade. Setting the tapped button checked
     * again does nothing, because CompoundButton notifies only on a real state change. Example:
     * tapping Office calls this with (tbOffice, true); tbHome.setChecked(false) re-enters with
     * false and is ignored; mPlaceType becomes "512". Tapping a checked toggle unchecks it with no
     * replacement, and mPlaceType keeps its last value.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView == tbHome) {
                tbHome.setChecked(true);
                tbOffice.setChecked(false);
                tbOthers.setChecked(false);
                mPlaceType = "511";
            }
            if (buttonView == tbOffice) {
                tbHome.setChecked(false);
                tbOffice.setChecked(true);
                tbOthers.setChecked(false);
                mPlaceType = "512";
            }
            if (buttonView == tbOthers) {
                tbHome.setChecked(false);
                tbOffice.setChecked(false);
                tbOthers.setChecked(true);
                mPlaceType = "513";
            }
            if (buttonView == rbMr) {
                rbMrs.setChecked(false);
                rbMiss.setChecked(false);
                rbMr.setChecked(true);
                mPrefix = "Mr";
            }
            if (buttonView == rbMrs) {
                rbMrs.setChecked(true);
                rbMiss.setChecked(false);
                rbMr.setChecked(false);
                mPrefix = "Mrs";
            }
            if (buttonView == rbMiss) {
                rbMrs.setChecked(false);
                rbMiss.setChecked(true);
                rbMr.setChecked(false);
                mPrefix = "Miss";
            }
        }
    }

    /**
     * Invalid input does nothing further here; isValidAddress has already set the field errors.
     */
    public void onClickAddAddress(View view) {
        if (isValidAddress()) {
            List<AddressModel> addressesList = null;
            if (customerAddressModel != null &&
                    customerAddressModel.getAddresses() != null &&
                    !customerAddressModel.getAddresses().isEmpty()) {
                addressesList = customerAddressModel.getAddresses();
            }
            if (addressesList == null) addressesList = new ArrayList<>();

            AddressModel model = getAddressInputData(
                    mAddressId,
                    mPrefix,
                    mFirstName,
                    mLastName,
                    mLatitude,
                    mLongitude,
                    mArea,
                    mStreet,
                    mPlaceType,
                    mEmail,
                    mCity);

            // Any stored entry whose id equals mAddressId is replaced in place, which is how an
            // edit overwrites the old address.
            for (int i = 0; i < addressesList.size(); i++) {
                AddressModel storedAddress = addressesList.get(i);
                if (mAddressId.equals(storedAddress.getId())) {
                    addressesList.set(i, model);
                }
            }

            // A model that the list does not contain, by AddressModel.equals, is treated as new:
            // it is appended and remembered for the result intent.
            if (!addressesList.contains(model)) {
                newAddressModel = model;
                addressesList.add(model);
            }

            if (customerAddressModel != null) {
                customerAddressModel.setAddresses(addressesList);
            }

            // The request carries the whole customer with every address, not just the one edited.
            CustomerPOJO customerPOJO = new CustomerPOJO();
            customerPOJO.setCustomer(customerAddressModel);
            apiCallForAddEditAddress(customerPOJO);
        }
    }

    /**
     * Created lazily on the first submit and reused for later ones.
     */
    private KProgressHUD progressDialog;

    void apiCallForAddEditAddress(CustomerPOJO customerPOJO) {
        // When offline, a dialog is shown and no request or spinner starts.
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(mContext);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressDialog.setLabel(getString(R.string.please_wait));
        }

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Sends the auth token from preferences, or an empty string when none is saved.
        Call<CustomerPOJO> call = apiService.addAddress(customerPOJO, AppSharedPref.read("AUTH_TOKEN", ""));
        call.enqueue(new Callback<CustomerPOJO>() {
            @Override
            public void onResponse(Call<CustomerPOJO> call, Response<CustomerPOJO> response) {
                if (response.isSuccessful()) {
                    // Whether an address was loaded for editing decides between the added and
                    // updated message and analytics event.
                    if (editableAddressModel == null) {
                        Toast.makeText(mContext, R.string.address_added, Toast.LENGTH_SHORT).show();
                        fireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_CHECKOUT_ADD_ADDRESS, null);

                    } else {
                        Toast.makeText(mContext, R.string.address_updated, Toast.LENGTH_SHORT).show();
                        fireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_CHECK_OUT_EDIT_ADDRESS, null);
                    }
                    // A result is returned only when the caller passed "newAddressAdd".
                    // newAddressModel is set only when the model was appended, so after an edit
                    // this extra may be null.
                    if (getIntent().hasExtra("newAddressAdd")) {
                        Intent intent = new Intent();
                        intent.putExtra("newAddressModel", newAddressModel);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    // Error bodies are expected to be JSON with a "message" field, which is shown.
                    // Any parse or read failure is only logged, and the form stays open.
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Log.e("RESPONSE", jObjError.getString("message"));
                        Toast.makeText(mContext, jObjError.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.e("RESPONSE", e.getMessage());
                    }
                }
                // Runs after both the success and error branches, including after finish() has
                // been called.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CustomerPOJO> call, Throwable t) {
                // A network failure is only logged; the user sees no message and the form stays
                // open. The "" prefix turns a null message into "null" text.
                Log.e("RESPONSE", "" + t.getMessage());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }


    /**
     * Also copies the field text into the member fields that onClickAddAddress and
     * getAddressInputData read. Every required-field check runs, so all empty fields show errors
     * at once. Email is optional, but a non-empty invalid email returns false at once. Example:
     * name "Ali", house "12", street empty, city "Karachi", email empty gives a street error and
     * returns false.
     */
    boolean isValidAddress() {
        boolean valid = true;
        mFirstName = etName.getText().toString().trim();
        // The phone from preferences is used only for a logged-in customer with a saved phone;
        // otherwise it is empty.
        mTelephone = AppSharedPref.read("IS_CUSTOMER_LOGIN", false)
                && !AppSharedPref.read("PHONE", "").isEmpty() ? AppSharedPref.read("PHONE", "") : "";
        mStreet = etStreetName.getText().toString().trim();
        mArea = etHouseNumber.getText().toString().trim();
        mCity = etCity.getText().toString().trim();
        mEmail = etEmail.getText().toString().trim();
        if (!mFirstName.isEmpty()) {
            etName.setError(null);
        } else {
            etName.setError(getString(R.string.enter_name));
            valid = false;
        }
        if (!mArea.isEmpty()) {
            etHouseNumber.setError(null);
        } else {
            etHouseNumber.setError(getString(R.string.enter_suit));
            valid = false;
        }
        if (!mStreet.isEmpty()) {
            etStreetName.setError(null);
        } else {
            etStreetName.setError(getString(R.string.enter_street));
            valid = false;
        }
        if (!mCity.isEmpty()) {
            etCity.setError(null);
        } else {
            etCity.setError(getString(R.string.enter_city));
            valid = false;
        }
        if (!mEmail.isEmpty()) {
            if (Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
                etEmail.setError(null);
            } else {
                etEmail.setError(getString(R.string.enter_valid_email));
                return false;
            }
        } else {
            etEmail.setError(null);
        }

        return valid;
    }

    /**
     * Builds the custom attributes and the two-element street list [house, street]. The customer
     * id falls back to "0" when unknown. The telephone comes from mTelephone, not from a
     * parameter, so isValidAddress must run first.
     */
    AddressModel getAddressInputData(String id, String prefix, String firstName, String lastName,
                                     String latitude, String longitude, String suitName,
                                     String streetAddress, String addressType, String email, String city) {

        List<AddressCustomAttributeModel> customAttribute = new ArrayList<>();
        customAttribute.add(new AddressCustomAttributeModel("customer_lat", latitude));
        customAttribute.add(new AddressCustomAttributeModel("customer_long", longitude));
        customAttribute.add(new AddressCustomAttributeModel("flat_house_office_no", suitName));
        customAttribute.add(new AddressCustomAttributeModel("place_type", addressType));//Home=511,Office=512,Others=513
        customAttribute.add(new AddressCustomAttributeModel("address_email", email));

        ArrayList<String> streetList = new ArrayList<>();
        streetList.add(suitName);
        streetList.add(streetAddress);
        String customerId = customerAddressModel != null && customerAddressModel.getId() != null ? customerAddressModel.getId() : "0";

        // The city is sent twice: as the model's city and as a "city2" custom attribute.
        customAttribute.add(new AddressCustomAttributeModel("city2", city));
        return new AddressModel(
                id,
                customerId,
                id,
                "PK",
                prefix,
                firstName,
                lastName,
                mTelephone, city,
                streetList,
                null, false,
                false, customAttribute);
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Shows the Play services error message for a failed Places connection.
        showToast(connectionResult.getErrorMessage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Puts the picked address into the street field. For an edit, it writes the coordinates
        // into the existing lat/long attributes and member fields; if those attributes are
        // missing, mLatitude and mLongitude keep their old values.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                if (place.getAddress() != null) {
                    etStreetName.setText(Helper.getFormatAddress(String.valueOf(place.getAddress())));
                }
                if (editableAddressModel != null) {
                    List<AddressCustomAttributeModel> custom_attributes = editableAddressModel.getCustom_attributes();
                    if (custom_attributes != null && !custom_attributes.isEmpty()) {
                        for (AddressCustomAttributeModel attribute : custom_attributes) {
                            if (attribute.getAttribute_code().equals("customer_lat")) {
                                attribute.setValue(String.valueOf(place.getLatLng().latitude));
                                mLatitude = String.valueOf(place.getLatLng().latitude);
                            }
                            if (attribute.getAttribute_code().equals("customer_long")) {
                                attribute.setValue(String.valueOf(place.getLatLng().longitude));
                                mLongitude = String.valueOf(place.getLatLng().longitude);
                            }
                        }
                    }
                    editableAddressModel.setCustom_attributes(custom_attributes);
                }
            }
        } else if (requestCode == OPEN_MAP_SCREEN_REQUEST) {
            // A cancelled map screen leaves the current values unchanged.
            if (resultCode == RESULT_OK) {
                getExtras(false, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects while the activity is visible; onStop disconnects to match.
        if (mGoogleApiClient != null) mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }
}
