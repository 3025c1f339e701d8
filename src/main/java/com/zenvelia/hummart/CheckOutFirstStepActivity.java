/*
 * Runs the first checkout step: the customer picks a delivery address and a delivery day and time
 * slot, then the chosen shipping details are posted and the flow moves on to PlaceOrderActivity.
 * On create it reads the stored quote id, fetching one first when it is missing, and then loads
 * the delivery slots for that quote. Each resume reloads the customer record to pick a default
 * address and refresh store credit. Slot data flows from the response into combinedList, then into
 * parallel day, date and time lists that back two wheel pickers, and setDeliverySlotValues turns
 * the wheel positions into the day, date, time and express flag used later. Proceeding builds the
 * shipping request from addressModel and those fields, so both must be set first.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvelia.hummart.adapter.AddressListAdapter;
import com.zenvelia.hummart.model.AddressModel;
import com.zenvelia.hummart.model.CustomerAddressModel;
import com.zenvelia.hummart.model.DeliverySlotsPOJO;
import com.zenvelia.hummart.model.DeliverySlotsReponseModel;
import com.zenvelia.hummart.model.ShippingAddressModel;
import com.zenvelia.hummart.model.ShippingExtensionPojo;
import com.zenvelia.hummart.model.ShippingInfoModel;
import com.zenvelia.hummart.model.ShippingInfoPOJO;
import com.zenvelia.hummart.model.ShippingInfoResponse;
import com.zenvelia.hummart.model.ShippingResponsePaymentMethodPOJO;
import com.zenvelia.hummart.model.ShippingTotalModel;
import com.zenvelia.hummart.model.SlotPOJO;
import com.zenvelia.hummart.model.SlotsModel;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.AppDateTime;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;
import com.zenvelia.hummart.webengage.WebEngageEventsCall;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckOutFirstStepActivity extends BaseActivity implements AddressListAdapter.OnEditClickListener, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "com.zenvelia.hummart.CheckOutFirstStepActivity";

    private AddressListAdapter addressListAdapter;
    private ArrayList<AddressModel> addressModelsList = new ArrayList<>();
    private RecyclerView rvAddress;
    /**
     * Set once an address comes back from another screen. While true, the customer refresh in
     * onResume still updates store credit but leaves the shown address alone, so a chosen address
     * is not replaced by the default one.
     */
    private boolean isAddressChanged;
    private WheelPicker wheelDays;
    private WheelPicker wheelTime;
    private TextView tvAdditionalCharges;
    private String mQuoteId;

    /**
     * Request code for GetAllAddressActivity; onActivityResult treats it the same as 39, the code
     * used for AddAddressActivity after the place picker.
     */
    private int REQ_CODE_EDIT_ADDRESS = 23;
    /**
     * Parsed from the customer's store credit attribute, zero when absent, and only passed on to
     * PlaceOrderActivity when non-zero.
     */
    double storeCreditBalance = 0.0;
    boolean isGeneralSelected = true;

    Context mContext;
    /**
     * Address sent as both shipping and billing; null until the customer record or a returned
     * address supplies one, and onClickProceedPayment refuses to continue while it is null.
     */
    AddressModel addressModel;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_first_step);

        init();
    }

    /**
     * Order matters: the wheels must be looked up and today's and tomorrow's dates computed before
     * any slot request is sent, because setSlotsWheelData reads all of them when the response
     * arrives.
     */
    void init(){
        mContext = this;

        setupToolbarAddAddress();
        lbl_title.setText(R.string.address_date_time);

        tvAdditionalCharges = findViewById(R.id.tvAdditionalCharges);
        rvAddress = findViewById(R.id.rvAddresses);

        // Places client with the geo data and place detection APIs; enableAutoManage ties its
        // lifecycle to this activity and routes connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();


        initializeDeliverySlot();

        nextDayDate = getNextDayDate();
        currentDayDate = getCurrentDayDate();
        // A missing or empty quote id triggers getQuoteIdCall, which stores the new id and then
        // chains into the slot request itself; otherwise slots are requested at once.
        mQuoteId = AppSharedPref.read("CUSTOMER_QUOTE_ID", null);
        Log.d(TAG, "Customer Quote ID: "+mQuoteId);
        if (mQuoteId == null || mQuoteId.isEmpty())
            getQuoteIdCall();
        else
            apiCallForGetDynamicDeliverySlots();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again on every return to this screen, for example after
        // AddAddressActivity started by onClickAddNewAddress finishes, so a newly added address
        // appears without a result callback.
        super.onResume();
        apiCallForCustomerInfo();
        TextView tvLabel = findViewById(R.id.tvQtyCart);
        // For a cart quantity of 3 the label reads "View 3 item".
        String quantity = "View "+CartManager.getInstance().getCartQuantity()+" item";
        tvLabel.setText(quantity);
    }

    /**
     * Fetches the signed-in customer with the stored auth token and uses it for two things: store
     * credit, refreshed on every call, and the displayed address, replaced only while
     * isAddressChanged is false. The loading state set here is undone in onResponse for the
     * address branch or in onFailure.
     */
    void apiCallForCustomerInfo() {
        if (!isAddressChanged) {
            findViewById(R.id.addContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.tvAddNewAddress).setVisibility(View.GONE);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            rvAddress.setVisibility(View.GONE);
        }
            if (Helper.isNetworkAvailable(this)) {
                ApiInterface apiService =
                        ApiClient.getClient().create(ApiInterface.class);
                String url = "https://shop.example/rest/V1/customers/me";
                Call<CustomerAddressModel> call = apiService.getCustomerInfo(url, AppSharedPref.read("AUTH_TOKEN", ""));
                call.enqueue(new Callback<CustomerAddressModel>() {
                    @Override
                    public void onResponse(Call<CustomerAddressModel> call, Response<CustomerAddressModel> response) {

                        Log.d("RESPONSE", response.toString());
                        if (response.isSuccessful() && response.body() != null) {
                            // Serialises the body and parses it back into a new
                            // CustomerAddressModel before it is cached in shared preferences.
                            String json = new Gson().toJson(response.body());
                            CustomerAddressModel customerAddressModel = new Gson().fromJson(json, CustomerAddressModel.class);

                            AppSharedPref.saveCustomerInfoModel(customerAddressModel);

                            // Any missing link in the extension chain leaves the balance at zero;
                            // a present value must parse as a double.
                            if (customerAddressModel != null && customerAddressModel.getExtension_attributes() != null &&
                                    customerAddressModel.getExtension_attributes().getCustomer_storecredit() != null)
                                storeCreditBalance = Double.parseDouble(customerAddressModel.getExtension_attributes().getCustomer_storecredit());
                            else
                                storeCreditBalance = 0.0;

                            if (!isAddressChanged) {
                                if (customerAddressModel != null && customerAddressModel.getAddresses() != null &&
                                        !customerAddressModel.getAddresses().isEmpty()) {
                                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                                    rvAddress.setVisibility(View.VISIBLE);

                                    // The cast relies on Gson building List fields as ArrayList,
                                    // which is its default.
                                    addressModelsList = (ArrayList<AddressModel>) customerAddressModel.getAddresses();
                                    ArrayList<AddressModel> addressModels = new ArrayList<>();
                                    // Starts with the first address and switches to the first one
                                    // flagged as default billing or default shipping; with
                                    // addresses A, B (default shipping) and C the list shows only
                                    // B.
                                    addressModel = addressModelsList.get(0);
                                    for (AddressModel addModel : addressModelsList) {
                                        if (addModel.isDefault_billing() || addModel.isDefault_shipping()) {
                                            addressModel = addModel;
                                            break;
                                        }
                                    }

                                    addressModels.add(addressModel);

                                    rvAddress.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                                    addressListAdapter = new AddressListAdapter(mContext, addressModels, CheckOutFirstStepActivity.this,
                                            "checkOutFirstStep", null);
                                    rvAddress.setAdapter(addressListAdapter);
                                } else {
                                    // No saved addresses: the list area is hidden and the
                                    // add-address prompt shown, and addressModel keeps its
                                    // previous value, so on a first visit it stays null.
                                    findViewById(R.id.addContainer).setVisibility(View.GONE);
                                    findViewById(R.id.tvAddNewAddress).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CustomerAddressModel> call, Throwable t) {
                        // Log error here since request failed
                        Log.e("RESPONSE", "" + t.getMessage());
                        // Hides only the spinner; the list itself stays hidden after a failed
                        // load.
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        showErrorDialog("" + t.getMessage());
                    }
                });
            } else
                Helper.showInternetErrorDialog(CheckOutFirstStepActivity.this);

    }

    @Override
    public void onEditAddressClick(AddressModel addressModel){
        // The passed address is not used; the picker screen opens with selectAddressOnly set and
        // its choice comes back through onActivityResult under code 23.
        Intent editAddress = new Intent(CheckOutFirstStepActivity.this, GetAllAddressActivity.class);
        new FireBaseAnalyticsUtil(mContext).logCustomEvent(FireBaseAnalyticsUtil.EVENT_CHECKOUT_SELECT_ADDRESS,null);
        editAddress.putExtra("selectAddressOnly",true);
        startActivityForResult(editAddress,REQ_CODE_EDIT_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the address picker (23) and AddAddressActivity launched after the place picker (39)
        // return the chosen address in the newAddressModel extra; a result without that extra
        // leaves the spinner showing and the list hidden.
        if ((requestCode == REQ_CODE_EDIT_ADDRESS || requestCode == 39) && resultCode == RESULT_OK) {
            if (data != null) {
                findViewById(R.id.addContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.tvAddNewAddress).setVisibility(View.GONE);
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                rvAddress.setVisibility(View.GONE);

                if (data.hasExtra("newAddressModel")) {
                    ArrayList<AddressModel> addressModels = new ArrayList<>();
                    // Replaces addressModel so the next proceed uses this address; setting
                    // isAddressChanged below stops the onResume refresh that follows this callback
                    // from overwriting it.
                    addressModel = (AddressModel) data.getSerializableExtra("newAddressModel");
                    addressModels.add(addressModel);

                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    rvAddress.setVisibility(View.VISIBLE);
                    rvAddress.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                    addressListAdapter = new AddressListAdapter(mContext, addressModels, CheckOutFirstStepActivity.this,
                            "checkOutFirstStep", null);
                    rvAddress.setAdapter(addressListAdapter);

                    isAddressChanged = true;
                }

            }
        }

        //for place picker
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request code 1 is the place picker: the chosen Place is forwarded to
            // AddAddressActivity for pre-filling, and that screen's result returns under code 39
            // to the branch above.
            Place place = PlacePicker.getPlace(data, this);
            Intent addAddressIntent = new Intent(CheckOutFirstStepActivity.this, AddAddressActivity.class);
            addAddressIntent.putExtra("placeObject", (Parcelable) place);
            addAddressIntent.putExtra("newAddressAdd", true);
            startActivityForResult(addAddressIntent, 39);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickViewItems(View v) {
        // Opens the cart with the viewItemOnly flag set, keeping this activity on the back stack.
        Intent i = new Intent(this, CartActivity.class);
        i.putExtra("viewItemOnly",true);
        startActivity(i);
    }

    /**
     * Posts the assembled shipping information and, on success, hands the response to
     * PlaceOrderActivity and finishes this screen. The spinner shows at once while the request
     * itself is sent 1500 ms later through a Handler on the calling thread; both response paths
     * hide the spinner when done.
     */
    void apiCallForSetShippingInformation(ShippingInfoPOJO shippingInfoPOJO) {

        // Builds the progress HUD here if showProgressing has not already done so; the settings
        // match those in showProgressing.
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(mContext);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressDialog.setLabel(getString(R.string.please_wait));
        }

        if (Helper.isNetworkAvailable(CheckOutFirstStepActivity.this)) {
            showProgressing(true);

        new Handler().postDelayed(() -> {
            ApiInterface apiService =
                    ApiClient.getClient().create(ApiInterface.class);

            Call<ShippingInfoResponse> call = apiService.postShippingInformation(shippingInfoPOJO, AppSharedPref.read("AUTH_TOKEN", ""));

            call.enqueue(new Callback<ShippingInfoResponse>() {
                @Override
                public void onResponse(Call<ShippingInfoResponse> call, Response<ShippingInfoResponse> response) {

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String json = new Gson().toJson(response.body());
                            ShippingInfoResponse shippingInfoResponse = new Gson().fromJson(json, ShippingInfoResponse.class);
                            // Totals and payment methods from the response go straight to the next
                            // screen; the two tracking events fire before it opens, and the
                            // express flag is passed to the second.
                            ShippingTotalModel shippingTotalModel = shippingInfoResponse.getTotals();
                            ArrayList<ShippingResponsePaymentMethodPOJO> paymentMethodPOJOS = shippingInfoResponse.getPayment_methods();
                            new FireBaseAnalyticsUtil(mContext).postCheckOutStep2Event(CartManager.getInstance().getCartProducts());
                            WebEngageEventsCall.TrackCheckOutStartedAttributes(isExpressShippingSelected, shippingTotalModel);

                            Intent i = new Intent(mContext, PlaceOrderActivity.class);
                            i.putExtra("shippingInfoPOJO", shippingInfoPOJO);
                            i.putParcelableArrayListExtra("paymentMethods", paymentMethodPOJOS);
                            i.putExtra("shippingTotalModel", shippingTotalModel);
                            i.putExtra("addressModel", addressModel);
                            // Day label and slot value joined by a space, so a Tomorrow label with
                            // slot value S gives "Tomorrow S".
                            i.putExtra("mDeliveryTime", mDeliveryDay+" "+ mDeliveryTime);
                            // Left out when zero, so the next screen finds no extra rather than
                            // 0.0.
                            if (storeCreditBalance != 0.0)
                                i.putExtra("storeCreditBalance", storeCreditBalance);
                            startActivity(i);
                            finish();
                        }

                    } else {
                        try {
                            if (response.errorBody() != null) {
                                // Error bodies are read as JSON with a message field; anything
                                // else lands in the catch and is only logged, with no dialog
                                // shown.
                                String message = new JSONObject(response.errorBody().string()).getString("message");
                                Log.e("RESPONSE", message);
                                showErrorDialog(message);
                            }
                        } catch (Exception e) {
                            Log.e("RESPONSE", e.getMessage());
                        }
                    }
                    // Runs for success and error alike; on success the activity is already
                    // finishing.
                    showProgressing(false);
                }

                @Override
                public void onFailure(Call<ShippingInfoResponse> call, Throwable t) {
                    // Log error here since request failed
                    Log.e("RESPONSE", "" + t.getMessage());
                    showProgressing(false);
                }
            });
        }, 1500);
        } else
            Helper.showInternetErrorDialog(CheckOutFirstStepActivity.this);
    }

    public void onClickProceedPayment(View v) {

        // A null addressModel stops with a toast; the slot check stops only when both the delivery
        // time and the delivery day are null.
        if (addressModel == null)
            Toast.makeText(mContext, R.string.add_address_first, Toast.LENGTH_SHORT).show();
        else if (mDeliveryTime == null && mDeliveryDay == null)
            Toast.makeText(mContext, R.string.select_delivery_slot, Toast.LENGTH_SHORT).show();
        else {
            // Built from addressModel with the country id taken from a string resource; the same
            // object is passed for both address arguments of ShippingInfoModel below.
            ShippingAddressModel shippingAddressModel = new ShippingAddressModel(addressModel.getCity(),
                    addressModel.getFirstname(), addressModel.getLastname(), null, mContext.getString(R.string.param_country_id),
                    "0", addressModel.getCustomer_id(), addressModel.getTelephone(), addressModel.getPrefix(), addressModel.getStreet(),
                    addressModel.getCustom_attributes(), addressModel.getId());

            String shippingMethod;
            // Express versus flat rate follows isExpressShippingSelected, which
            // setDeliverySlotValues sets from whether the chosen date is same-day.
            if (isExpressShippingSelected)
                shippingMethod = AppConstant.SHIPPING_METHOD_EXPRESS;
            else
                shippingMethod = AppConstant.SHIPPING_METHOD_FLAT_RATE;

            // The method constant fills both of the first two arguments; the extension carries the
            // slot value and the yyyy-MM-dd delivery date.
            ShippingInfoModel shippingInfoModel = new ShippingInfoModel(shippingMethod, shippingMethod,
                    new ShippingExtensionPojo(mDeliveryTime, mDeliveryDate), shippingAddressModel, shippingAddressModel);

            ShippingInfoPOJO shippingInfoPOJO = new ShippingInfoPOJO(shippingInfoModel);

            apiCallForSetShippingInformation(shippingInfoPOJO);
        }

    }


    public void onClickAddNewAddress(View view){
        // Started without a request code, so the new address only shows up through the customer
        // refresh in onResume.
        startActivity(new Intent(this, AddAddressActivity.class));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connects each time the activity becomes visible and disconnects in onStop.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    //Delivery Date and Time

    boolean isExpressShippingSelected;
    /**
     * True when at least one express day in the latest slot response has an enabled slot; it
     * decides whether the wheels start on index 1 or 0.
     */
    boolean isExpressAvailable = false;
    /**
     * Express days first, then general days, each with its date, display label and raw slots;
     * rebuilt on every slot response.
     */
    private ArrayList<SlotsModel> combinedList;
    /**
     * These three lists run parallel to the wheels: day wheel index i maps to combinedDaysList and
     * combinedDateList at i, and time wheel index j maps to combinedDeliveryTimeList at j.
     * setSlotsWheelData and populateTimeSlots replace them with new lists rather than clearing
     * them.
     */
    private ArrayList<String> combinedDaysList = new ArrayList<>();
    private ArrayList<String> combinedDateList = new ArrayList<>();
    private ArrayList<SlotPOJO> combinedDeliveryTimeList = new ArrayList<>();
    /**
     * mDeliveryDay holds the display label and mDeliveryTime the slot value; mDeliveryDate keeps
     * the yyyy-MM-dd date sent to the server.
     */
    String mDeliveryDay, mDeliveryTime;
    private String mDeliveryDate;
    /**
     * Both are fixed when init runs and are compared with slot dates to relabel them Today or
     * Tomorrow.
     */
    private String nextDayDate;
    private String currentDayDate;
    /**
     * Express surcharge from the last enabled express day in the response; shown in
     * tvAdditionalCharges only when above zero.
     */
    private int express_amount = 0;

    void initializeDeliverySlot(){
        wheelDays = findViewById(R.id.wheelDays);
        wheelTime = findViewById(R.id.wheelTime);
    }

    void showDeliveryDateTimeDialog(){
        // Swaps the main container for the wheel panel and installs the wheel and done-button
        // listeners each time it opens.
        findViewById(R.id.scheduleDeliveryContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.entireContainer).setVisibility(View.GONE);
        // wheel day selected item listener
        wheelDays.setOnItemSelectedListener((picker, data, position) -> {
            // Picking a day rebuilds the time wheel for that day through setSlotsWheelData, which
            // also resets the time to the first enabled slot and refreshes the stored values.
            mDeliveryDay = String.valueOf(data);
            setSlotsWheelData(combinedList, position);
        });

        // wheel time selected item listener
        wheelTime.setOnItemSelectedListener((picker, data, position) -> {
            // Only the time is stored here; the date and express flag are recomputed when done is
            // pressed.
            mDeliveryTime = String.valueOf(data);
        });

        // Done closes the panel and recomputes day, date, time and the express flag from the
        // wheels' current positions, so the wheels win over any value the listeners stored.
        findViewById(R.id.btnDoneDeliverySelect).setOnClickListener(v -> {
            findViewById(R.id.scheduleDeliveryContainer).setVisibility(View.GONE);
            findViewById(R.id.entireContainer).setVisibility(View.VISIBLE);
            if(isGeneralSelected){
                ((TextView)findViewById(R.id.tvExpressDeliverySlot)).setText(getString(R.string.select_express_delivery_time));
            }else {
                ((TextView)findViewById(R.id.tvDeliverySlot)).setText(getString(R.string.select_delivery_time));
            }
            setDeliverySlotValues();
        });
    }


    /**
     * Maps the current wheel positions into the parallel lists, so combinedDeliveryTimeList needs
     * at least one entry; the selected day passed hasEnabledSlot, which guarantees one.
     */
    void setDeliverySlotValues(){
        mDeliveryDay = combinedDaysList.get(wheelDays.getCurrentItemPosition());
        mDeliveryDate = combinedDateList.get(wheelDays.getCurrentItemPosition());
        mDeliveryTime = combinedDeliveryTimeList.get(wheelTime.getCurrentItemPosition()).getSlot_value();
        // Express is decided by the date alone: a same-day date counts as express whichever list
        // the wheel entry came from.
        isExpressShippingSelected = Helper.isSameDayDelivery(mDeliveryDate);

        if (isExpressShippingSelected) {
            // With an express date and express_amount 50, the word value in the resource string is
            // replaced by 50 and the charge line is shown; with an amount of 0 the view keeps its
            // previous visibility.
            if (express_amount > 0) {
                String additional = mContext.getString(R.string.additional_rupees);
                additional = additional.replace("value", String.valueOf(express_amount));
                tvAdditionalCharges.setText(additional);
                tvAdditionalCharges.setVisibility(View.VISIBLE);
            }
        }else
            tvAdditionalCharges.setVisibility(View.GONE);

        // for debug
        Log.d("DATE_SELECT", "isExpressShippingSelected:"+isExpressShippingSelected+" -- isGeneralSelected: "+isGeneralSelected+
                " -- Day:"+mDeliveryDay+" -- Date: "+mDeliveryDate+" -- Time: "+mDeliveryTime);

        ((TextView)findViewById(R.id.tvDeliverySlot)).setText(mDeliveryDay + " " + combinedDeliveryTimeList.get(wheelTime.getCurrentItemPosition()).getSlot_label());
    }

    public void onClickChangeExpressDeliverySlot(View v){

    }

    public void onClickChangeDeliverySlot(View v){
        // Ignored until a slot response has filled combinedList; otherwise the wheels reopen on
        // the same start day as the initial load, index 1 when express is available and there are
        // at least two days, else 0.
        if(combinedList != null && combinedList.size() > 0){

            isGeneralSelected = true;
            if(isExpressAvailable && combinedList.size()>1){
                setSlotsWheelData(combinedList, 1);
            }else {
                setSlotsWheelData(combinedList, 0);
            }
            showDeliveryDateTimeDialog();
        }
    }

    /**
     * Loads slots for mQuoteId, which must already be set, and turns them into combinedList. Only
     * the first element of the returned array is read. Days whose slots are null or all disabled
     * are dropped, so the wheels never offer a day with nothing to pick.
     */
    private void apiCallForGetDynamicDeliverySlots() {
        if (Helper.isNetworkAvailable(mContext)) {
            showProgressing(true);
            Log.d(TAG, "Customer Quote ID: "+AppSharedPref.read("CUSTOMER_QUOTE_ID", null));
            ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
            Call<JsonArray> call = service.getDeliverySlots(mQuoteId, AppSharedPref.read("AUTH_TOKEN", ""));
            call.enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    Log.d("SlotsResponse", response.toString());
                    if (response.isSuccessful() && response.body() != null) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<DeliverySlotsReponseModel>>() {}.getType();
                        // The raw JSON array is mapped to the model list through a TypeToken,
                        // since a generic list type cannot be passed as a plain class.
                        List<DeliverySlotsReponseModel> deliverySlotsList = gson.fromJson(response.body(), type);

                        if (deliverySlotsList != null && deliverySlotsList.size() > 0) {

                            DeliverySlotsReponseModel deliverySlots = deliverySlotsList.get(0);

                            if (deliverySlots != null) {

                                // The list is rebuilt on every response. Express days come first,
                                // then general days, and days with no enabled slot are skipped.
                                combinedList = new ArrayList<>();

                                isExpressAvailable = false;
                                if (deliverySlots.getTimeslots_express() != null &&
                                        deliverySlots.getTimeslots_express().size() > 0) {

                                    for (DeliverySlotsPOJO slotsPOJO : deliverySlots.getTimeslots_express()) {
                                        if (hasEnabledSlot(slotsPOJO.getSlots())) {
                                            isExpressAvailable = true;
                                            // Overwritten for each enabled express day, so the
                                            // last one wins.
                                            express_amount = slotsPOJO.getExpress_amount();
                                            combinedList.add(new SlotsModel(slotsPOJO.getDelivery_date(),
                                                    AppDateTime.formatDate(slotsPOJO.getDelivery_date(), "yyyy-MM-dd", "EEE, d MMM"), slotsPOJO.getSlots()));
                                        }
                                    }
                                }

                                if (deliverySlots.getTimeslots_general() != null &&
                                        deliverySlots.getTimeslots_general().size() > 0) {

                                    for (DeliverySlotsPOJO slotsPOJO : deliverySlots.getTimeslots_general()) {
                                        if (hasEnabledSlot(slotsPOJO.getSlots()))
                                            combinedList.add(new SlotsModel(slotsPOJO.getDelivery_date(),
                                                    AppDateTime.formatDate(slotsPOJO.getDelivery_date(), "yyyy-MM-dd", "EEE, d MMM"), slotsPOJO.getSlots()));
                                    }
                                }

                                if (combinedList != null && combinedList.size() > 0) {
                                    // One express day and two general days give a list of three;
                                    // the wheels open on index 1, the first general day, with the
                                    // express day at index 0 still selectable.
                                    if (isExpressAvailable && combinedList.size()>1)
                                        setSlotsWheelData(combinedList, 1);
                                    else
                                        setSlotsWheelData(combinedList, 0);

                                    // Runs after the wheels are filled and replaces the three
                                    // parallel lists with a rebuild over every day.
                                    populateTimeSlots(combinedList);
                                }
                            }
                        }
                    }
                    // Hides the spinner on every response, including unsuccessful ones and empty
                    // lists, which leave combinedList as it was and the wheels untouched.
                    showProgressing(false);
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    // Log error here since request failed
                    Log.e("RESPONSE", "" + t.getMessage());
                    showErrorDialog(""+t.getMessage());
                    showProgressing(false);
                }
            });
        } else
            Helper.showInternetErrorDialog(mContext);
    }


    /**
     * Every day goes on the day wheel, but only the day at defaultSelectedPosition contributes its
     * enabled slots to the time wheel. It then selects that day and the first time and calls
     * setDeliverySlotValues, so the stored selection matches the wheels afterwards. The position
     * must be a valid index of a day with an enabled slot.
     */
    void setSlotsWheelData(final ArrayList<SlotsModel> deliverySlotsList, int defaultSelectedPosition){
        combinedDaysList = new ArrayList<>();
        combinedDateList = new ArrayList<>();
        combinedDeliveryTimeList = new ArrayList<>();
        isGeneralSelected = true;
        SlotsModel slotsModel;

        //here defaultSelectedPosition is used to set selected day
        // if express is available than it will be '1' otherwise '0' at initial state
        for(int i=0; i<deliverySlotsList.size(); i++){
            slotsModel = deliverySlotsList.get(i);
            // Dates equal to tomorrow or today get the localised label in place of the formatted
            // one; setDelivery_day changes the SlotsModel held in combinedList, so the label
            // persists there.
            if(nextDayDate.equalsIgnoreCase(slotsModel.getDelivery_date()))
                slotsModel.setDelivery_day(getString(R.string.tomorrow));
            else if(currentDayDate.equalsIgnoreCase(slotsModel.getDelivery_date()))
                slotsModel.setDelivery_day(getString(R.string.today));

            // The day saved as the first general slot is index 1 when express exists and index 0
            // otherwise, treating index 0 as the express day.
            if(isExpressAvailable){
                if(i == 1){
                    AppSharedPref.setGeneralFirstAvailableSlot(slotsModel);
                }
            }else{
                if(i == 0){
                    AppSharedPref.setGeneralFirstAvailableSlot(slotsModel);
                }
            }
            combinedDaysList.add(slotsModel.getDelivery_day());
            combinedDateList.add(slotsModel.getDelivery_date());

            // Only enabled slots are copied, so time wheel index j maps to the j-th enabled slot
            // of that day, not its j-th slot.
            if(i == defaultSelectedPosition) {
                ArrayList<SlotPOJO> deliveryTimeList = deliverySlotsList.get(i).getTimeSlots();
                for (int j = 0; j < deliveryTimeList.size(); j++) {
                    if (!deliveryTimeList.get(j).isDisabled())
                        combinedDeliveryTimeList.add(deliveryTimeList.get(j));
                }
            }
        }
        wheelDays.setData(combinedDaysList);

        List<String> deliveryTimeList = new ArrayList<>();
        for (SlotPOJO slotPOJO : combinedDeliveryTimeList)
            deliveryTimeList.add(slotPOJO.getSlot_label());

        wheelTime.setData(deliveryTimeList);
        // Positions are set after the data so they index the new lists.
        wheelDays.setSelectedItemPosition(defaultSelectedPosition);
        wheelTime.setSelectedItemPosition(0);

        setDeliverySlotValues();
    }

    /** Whether a day has a slot that is not disabled, so that it can be picked. */
    private static boolean hasEnabledSlot(ArrayList<SlotPOJO> slots) {
        // A null list, an empty list and a list of only disabled slots all return false.
        if (slots != null)
            for (SlotPOJO slot : slots)
                if (!slot.isDisabled())
                    return true;
        return false;
    }

    /**
     * Rebuilds the three parallel lists over every day without touching the wheels: each day adds
     * its label, and the time list collects the enabled slots of all days in order, so two days
     * with two and three enabled slots give five entries. It applies the same Today and Tomorrow
     * relabelling as setSlotsWheelData.
     */
    void populateTimeSlots(final ArrayList<SlotsModel> deliverySlotsList){
        combinedDaysList = new ArrayList<>();
        combinedDateList = new ArrayList<>();
        combinedDeliveryTimeList = new ArrayList<>();
        SlotsModel slotsModel;

        for(int i=0; i<deliverySlotsList.size(); i++){
            slotsModel = deliverySlotsList.get(i);

            if(nextDayDate.equalsIgnoreCase(slotsModel.getDelivery_date()))
                slotsModel.setDelivery_day(getString(R.string.tomorrow));
            else if(currentDayDate.equalsIgnoreCase(slotsModel.getDelivery_date()))
                slotsModel.setDelivery_day(getString(R.string.today));

            combinedDaysList.add(slotsModel.getDelivery_day());
            combinedDateList.add(slotsModel.getDelivery_day());

                ArrayList<SlotPOJO> deliveryTimeList = deliverySlotsList.get(i).getTimeSlots();
                for (int j = 0; j < deliveryTimeList.size(); j++) {
                    if (!deliveryTimeList.get(j).isDisabled())
                        combinedDeliveryTimeList.add(deliveryTimeList.get(j));
                }
        }
    }

    String getNextDayDate(){
        // Calendar.add carries into the month and year, so the last day of a month rolls to the
        // first of the next. The result uses yyyy-MM-dd in the default time zone, the same pattern
        // slot dates are parsed with, so the equality checks against slot dates can match.
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DAY_OF_MONTH, 1);

        Date tomorrowDate = c.getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return dateFormat.format(tomorrowDate);
    }

    String getCurrentDayDate(){
        // Same pattern as getNextDayDate, for today's date.
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(new Date());

        Date currentDate = c.getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return dateFormat.format(currentDate);
    }

    private void showErrorDialog(String message) {

        // Capitalises the first letter of the message; any error while building or showing the
        // dialog is printed and ignored.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(Helper.capitalizeFirstLetter(message));
            builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a quote id and, on success, stores it under CUSTOMER_QUOTE_ID and chains straight
     * into the slot request. The spinner stays up across the chain because the slot request shows
     * it again and hides it when done.
     */
    private void getQuoteIdCall() {
        if (Helper.isNetworkAvailable(mContext)) {
            showProgressing(true);

            ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = service.getQuoteId(AppSharedPref.read("AUTH_TOKEN", ""));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only a 200 status counts; another 2xx code falls to the else branch, where
                    // Retrofit gives a null errorBody, so only the spinner is hidden.
                    if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                        mQuoteId = response.body();
                        AppSharedPref.write("CUSTOMER_QUOTE_ID", mQuoteId);
                        apiCallForGetDynamicDeliverySlots();
                    } else {
                        try {
                            if (response.errorBody() != null) {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                String message = jsonObject.getString("message");
                                // Errors here surface as a toast through the App instance rather
                                // than a dialog.
                                App.getInstance().showToast(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showProgressing(false);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.d("RESPONSE", "" + t.getMessage());
                    App.getInstance().showToast(t.getMessage());
                    showProgressing(false);
                }
            });
        } else
            Helper.showInternetErrorDialog(mContext);
    }

    /**
     * Shared by showProgressing and apiCallForSetShippingInformation; whichever runs first creates
     * it.
     */
    private KProgressHUD progressDialog;

    @Override
    public void showProgressing(boolean status){

        if(progressDialog == null){
            progressDialog = new KProgressHUD(this);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressDialog.setLabel(getString(R.string.please_wait));
        }
        try {
            if (status) {
                if(progressDialog != null && !progressDialog.isShowing()){
                    progressDialog.show();
                }
            }else{
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

}
