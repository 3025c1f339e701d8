/*
 * Runs the checkout's last screen: it builds payment-method tabs from the methods in the launching
 * Intent, keeps the server's chosen method and the shown totals in step, and then places the order
 * through a chain of network calls. Each tab or bank choice goes through
 * apiCallForSetPaymentMethod and then apiCallForGetUpdatedTotals into updateUI, which also sets
 * billAmount. Placing an order runs apiCallForGetOutOfStockStatus, postPaymentInfo,
 * getFreeSampleAPI, an optional add-to-cart of a free sample and apiCallForSetPaymentInformation,
 * which opens the payment web view or the success screen. Promo, out-of-stock and store-credit
 * results come back through apiCallForSetShippingInformation, which also ends in updateUI. One
 * progress dialog is shared: the first call of a chain shows it and a later callback usually
 * dismisses it.
 */
package com.zenvelia.hummart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvelia.hummart.adapter.PaymentMethodsViewPagerAdapter;
import com.zenvelia.hummart.model.AddToCartResponseModel;
import com.zenvelia.hummart.model.AddressModel;
import com.zenvelia.hummart.model.BillingAddressModel;
import com.zenvelia.hummart.model.CartItemModel;
import com.zenvelia.hummart.model.CartItemRequestModel;
import com.zenvelia.hummart.model.CustomerAddressModel;
import com.zenvelia.hummart.model.GetFreeSampleModel;
import com.zenvelia.hummart.model.PaymentInfoPOJO;
import com.zenvelia.hummart.model.PaymentMethodModel;
import com.zenvelia.hummart.model.PaymentMethodPOJO;
import com.zenvelia.hummart.model.ShippingInfoPOJO;
import com.zenvelia.hummart.model.ShippingInfoResponse;
import com.zenvelia.hummart.model.ShippingResponsePaymentMethodPOJO;
import com.zenvelia.hummart.model.ShippingTotalModel;
import com.zenvelia.hummart.model.StockStatusModel;
import com.zenvelia.hummart.model.StockStatusPOJO;
import com.zenvelia.hummart.model.TotalSegmentPOJO;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;
import com.zenvelia.hummart.webengage.WebEngageEventsCall;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends BaseActivity, which supplies setupToolbarAddAddress and lbl_title, both used in init.
 */
public class PlaceOrderActivity extends BaseActivity {
    /**
     * Log tag for most success and error logs in this class; failure callbacks and the shipping
     * and store-credit error paths log under "RESPONSE" instead.
     */
    private final String TAG_API = "API_CALL";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the promo screen's result
     * from the out-of-stock screen's result by these values.
     */
    private final int REQUEST_PROMO = 2;
    private final int REQUEST_OUT_OF_STOCK = 3;
    private Context mContext;
    /**
     * Created lazily by the first request that needs it and then reused, so every chain of calls
     * shows and dismisses the same dialog.
     */
    KProgressHUD progressDialog;
    /**
     * Read from the launching Intent and re-posted unchanged on each promo, out-of-stock or
     * store-credit refresh; also forwarded to the next screen after payment.
     */
    ShippingInfoPOJO shippingInfoPOJO;

    /**
     * Delivery address from the Intent; postPaymentInfo builds the billing address from it, so it
     * must be present before an order is placed.
     */
    AddressModel addressModel;
    /**
     * Read from shared preferences in onCreate; postPaymentInfo takes its email for the billing
     * address.
     */
    CustomerAddressModel customerModel;
    ShippingTotalModel shippingTotalModel;
    private Intent intent;
    /**
     * successPromoCode comes from the promo screen or from the coupon code in returned totals;
     * mSuccessOrderId is the body of the payment-information response and is passed on to the next
     * screen.
     */
    String successPromoCode, mDeliveryTime, mSuccessOrderId;
    boolean isExpressShipping;
    Dialog dialogStoreCredit;
    double storeCreditBalance;
    PaymentInfoPOJO paymentInfoPOJO;
    /**
     * Whole-number grand total written by updateUI; it is reported to analytics and forwarded as
     * "billAmount" after payment.
     */
    private int billAmount;
    /**
     * Payment code sent to the server; set on startup, on each tab change and on each bank pick
     * from the spinner.
     */
    private String paymentMethodSelected = "";
    private LinearLayout spinnerLayout;
    private Spinner spinnerBankNames;
    private ViewPager viewPagerBanksName;
    /**
     * Tabs shown in the main pager; visa bank entries are folded into one "visa_tab" entry when a
     * "visabanks" method exists.
     */
    private ArrayList<ShippingResponsePaymentMethodPOJO> paymentMethodPOJOS = new ArrayList<>();
    /**
     * Individual visa banks shown in the bank pager and spinner; the spinner's positions index
     * this list directly.
     */
    private ArrayList<ShippingResponsePaymentMethodPOJO> banksPOJOS = new ArrayList<>();
    /**
     * Entry of the current tab, forwarded as a Parcelable extra to the screen opened after
     * payment.
     */
    private ShippingResponsePaymentMethodPOJO paymentMethodSelectedModel;
    /**
     * Chooses the screen after payment: true opens PaymentWebViewActivity, false opens
     * OrderSuccessActivity. Only cash on delivery sets it false.
     */
    private Boolean isBankSelected = false;
    private View sep_tabs;
    private Boolean isVisaBankAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run after setContentView because it looks up views from this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        init();
        customerModel = AppSharedPref.getCustomerInfoModel();

        // Without the "paymentMethods" extra no tabs are built and no method is sent to the
        // server.
        if (getIntent().hasExtra("paymentMethods")) {
            Bundle bundle = getIntent().getExtras();
            Objects.requireNonNull(bundle);
            ArrayList<ShippingResponsePaymentMethodPOJO> paymentMethodPOJOArrayList = bundle.getParcelableArrayList("paymentMethods");
            ViewPager viewPager = findViewById(R.id.viewPagerPaymentMethods);
            viewPagerBanksName = findViewById(R.id.viewPagerBanksName);
            // Every code is dereferenced in the loops below, so each method needs a non-null code.
            if (paymentMethodPOJOArrayList != null && !paymentMethodPOJOArrayList.isEmpty()) {
                // First pass only decides whether visa grouping applies; without a "visabanks"
                // entry, codes starting with "visa" stay as ordinary tabs.
                boolean visaFound = false;
                for (ShippingResponsePaymentMethodPOJO itemPojo: paymentMethodPOJOArrayList) {
                    if (itemPojo.getCode().equals("visabanks")) {
                        visaFound = true;
                        break;
                    }
                }
                ShippingResponsePaymentMethodPOJO visaTabPojo = new ShippingResponsePaymentMethodPOJO();

                // Example: received codes [cashondelivery, visabanks, visa_a, easypay] give tabs
                // [cashondelivery, easypay, visa_tab] and banks [visa_a]; the visabanks entry is
                // not itself a tab but lends its title to visa_tab.
                for (ShippingResponsePaymentMethodPOJO itemPojo: paymentMethodPOJOArrayList) {
                    if (visaFound && itemPojo.getCode().startsWith("visa")) {
                        if (itemPojo.getCode().equals("visabanks")) {
                            visaTabPojo.setCode("visa_tab");
                            visaTabPojo.setTitle(itemPojo.getTitle());
                        }
                        else {
                            banksPOJOS.add(itemPojo);
                        }
                    } else {
                        paymentMethodPOJOS.add(itemPojo);
                    }
                }
                // visa_tab is always appended last, after every ordinary method.
                if (visaFound) {
                    paymentMethodPOJOS.add(visaTabPojo);
                }
                // Both pagers use the same adapter type over different lists and share the
                // activity's fragment manager.
                PaymentMethodsViewPagerAdapter pagerAdapter = new PaymentMethodsViewPagerAdapter(paymentMethodPOJOS, getSupportFragmentManager());
                PaymentMethodsViewPagerAdapter bankNamesPagerAdapter = new PaymentMethodsViewPagerAdapter(banksPOJOS, getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                viewPagerBanksName.setAdapter(bankNamesPagerAdapter);
                TabLayout tabLayout = findViewById(R.id.tabLayoutPaymentMethods);
                tabLayout.setupWithViewPager(viewPager);
                // The branch is chosen by the size of the received list, before visa entries are
                // folded; three received methods of which two are visa entries give two tabs but
                // still take the scrollable branch.
                if (paymentMethodPOJOArrayList.size() == 1) {
                    // only single payment method is available
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sep_tabs.getLayoutParams();
                    // LayoutParams height is in pixels, so the separator is 6 px tall whatever the
                    // screen density, and the tab indicator is hidden by the transparent colour
                    // below.
                    layoutParams.height = 6;
                    sep_tabs.setLayoutParams(layoutParams);
                    sep_tabs.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));

                    tabLayout.setSelectedTabIndicatorColor(
                            ContextCompat.getColor(mContext, R.color.transparent));
                } else if (paymentMethodPOJOArrayList.size() == 2) {
                    // only two tab items are available
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
                else if(paymentMethodPOJOArrayList.size() > 2) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }

                // The first method is the pager's first tab, where it starts. As on a swipe to a
                // tab, every method but cash on delivery is paid online.
                paymentMethodSelectedModel = paymentMethodPOJOS.get(0);
                paymentMethodSelected = paymentMethodSelectedModel.getCode();
                isBankSelected = !paymentMethodSelected.equalsIgnoreCase("cashondelivery");
                // Sends the first tab's code at once so the server's quote and the shown totals
                // match the tab the pager opens on.
                apiCallForSetPaymentMethod(paymentMethodSelected);

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Position indexes paymentMethodPOJOS because that list backs the pager's
                        // adapter.
                        paymentMethodSelectedModel = paymentMethodPOJOS.get(position);
                        // The bank spinner is hidden on every page change and shown again only for
                        // visa_tab.
                        spinnerLayout.setVisibility(View.GONE);
                        if (paymentMethodSelectedModel.getCode().equalsIgnoreCase("cashondelivery")) {
                            paymentMethodSelected = "cashondelivery";

                            isBankSelected = false;
                        } else if (paymentMethodSelectedModel.getCode().equalsIgnoreCase("easypay")) {
                            paymentMethodSelected = "easypay";
                            isBankSelected = true;

                        } else if (paymentMethodSelectedModel.getCode().equalsIgnoreCase("easypaycc")) {
                            paymentMethodSelected = "easypaycc";
                            isBankSelected = true;

                        } else if (paymentMethodSelectedModel.getCode().equalsIgnoreCase("easypaysilk")) {
                            paymentMethodSelected = "easypaysilk";
                            isBankSelected = true;

                        } else if (paymentMethodSelectedModel.getCode().equalsIgnoreCase("easypaymcb")) {
                            isBankSelected = true;
                            paymentMethodSelected = "easypaymcb";

                        } else if (paymentMethodSelectedModel.getCode().equalsIgnoreCase("easypaybaf")) {
                            isBankSelected = true;
                            paymentMethodSelected = "easypaybaf";

                        } else if (paymentMethodSelectedModel.getCode().equalsIgnoreCase("easypayfaysal")) {
                            isBankSelected = true;
                            paymentMethodSelected = "easypayfaysal";

                        } else if (paymentMethodSelectedModel.getCode().equalsIgnoreCase("easypaymeezan")) {
                            isBankSelected = true;
                            paymentMethodSelected = "easypaymeezan";

                        } else if (paymentMethodSelectedModel.getCode().equalsIgnoreCase("jazz_cashm")) {
                            paymentMethodSelected = "jazz_cashm";
                            isBankSelected = true;

                        } else if (paymentMethodSelectedModel.getCode().equalsIgnoreCase("visa_tab")) {
                            spinnerLayout.setVisibility(View.VISIBLE);
                            paymentMethodSelected = "visa_tab";
                            isBankSelected = true;
                        } else {
                            // An unrecognised code sends an empty method string and leaves
                            // isBankSelected as it was for the previous tab.
                            paymentMethodSelected = "";
                        }
                        // visa_tab is never sent itself; the server gets a bank code once the
                        // spinner's selection listener from init runs.
                        if (!paymentMethodSelected.equalsIgnoreCase("visa_tab")) {
                            apiCallForSetPaymentMethod(paymentMethodSelected);
                        }
                        else {
                            // Titles are added in banksPOJOS order, which keeps spinner position
                            // and bank index equal for the listener in init.
                            List <String> bankNames = new ArrayList<>();
                            for(ShippingResponsePaymentMethodPOJO bankModel: banksPOJOS) {
                                bankNames.add(bankModel.getTitle());
                            }
                            ArrayAdapter< String > adapter = new ArrayAdapter<>(mContext,
                                    R.layout.support_simple_spinner_dropdown_item, bankNames);
                            spinnerBankNames.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                viewPagerBanksName.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the spinner on the same bank as the swiped page; the spinner's
                        // listener then sends that bank's code to the server.
                        spinnerBankNames.setSelection(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

            }
        }

        if (getIntent().hasExtra("shippingInfoPOJO")) {
            // The extra must be a ShippingInfoPOJO, or the cast throws ClassCastException.
            shippingInfoPOJO = (ShippingInfoPOJO) getIntent().getExtras().get("shippingInfoPOJO");
            if (shippingInfoPOJO != null && shippingInfoPOJO.getAddressInformation() != null && shippingInfoPOJO.getAddressInformation().getShipping_carrier_code() != null) {
                // isExpressShipping is true only when the carrier code equals
                // AppConstant.SHIPPING_METHOD_EXPRESS, ignoring case; a missing address or carrier
                // code leaves it false.
                isExpressShipping = shippingInfoPOJO.getAddressInformation().getShipping_carrier_code().equalsIgnoreCase(AppConstant.SHIPPING_METHOD_EXPRESS);
            }
        }
        if (getIntent().hasExtra("mDeliveryTime")) {
            mDeliveryTime = getIntent().getExtras().getString("mDeliveryTime");
        }
        if (getIntent().hasExtra("addressModel")) {
            addressModel = (AddressModel) getIntent().getSerializableExtra("addressModel");
        }
        if (getIntent().hasExtra("shippingTotalModel")) {
            shippingTotalModel = getIntent().getParcelableExtra("shippingTotalModel");
            // Shows the totals passed in until a server call replaces them.
            updateUI(shippingTotalModel, false, false);
        }
        if (getIntent().hasExtra("storeCreditBalance")) {
            // The extra is unboxed through a cast to double, so it must have been stored as a
            // Double; the dialog is shown as soon as the screen opens.
            storeCreditBalance = (double) getIntent().getExtras().get("storeCreditBalance");
            showStoreCreditDialog(storeCreditBalance);
        }
    }

    void init() {
        // Kept in a field so anonymous callbacks and dialogs can use the activity as their
        // Context.
        mContext = PlaceOrderActivity.this;
        setupToolbarAddAddress();
        lbl_title.setText(R.string.place_order);
        spinnerLayout = findViewById(R.id.spinnerLayout);
        sep_tabs = findViewById(R.id.sep_tabs);
        spinnerBankNames = findViewById(R.id.spinnerBankNames);
        spinnerBankNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sends the chosen bank's code, moves the bank pager to the same page and
                // refreshes totals through apiCallForSetPaymentMethod.
                paymentMethodSelected = banksPOJOS.get(position).getCode();
                viewPagerBanksName.setCurrentItem(position, true);
                apiCallForSetPaymentMethod(paymentMethodSelected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Amount, discount and promo label start hidden; updateUI or a promo result shows them.
        hideViews(true);
    }

    public void onClickPlaceOrder(View view) {
        // An empty cart stops here with a toast; otherwise the stock check starts the order chain.
        if (!CartManager.getInstance().getCartProducts().isEmpty()) {
            String quoteId = CartManager.getInstance().getQuoteId();
            apiCallForGetOutOfStockStatus(quoteId);
        } else {
            showToast(getString(R.string.add_items_cart));
        }
    }

    void apiCallForGetOutOfStockStatus(String quote_id) {
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }
        // Lazy creation of the shared dialog; the same block appears in each request that shows
        // it.
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(mContext);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.please_wait));
        }
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Auth token comes from shared preferences, with an empty default when none is stored.
        ApiClient.getClient().create(ApiInterface.class).getOutOfStockStatus(quote_id, AppSharedPref.read("AUTH_TOKEN", "")).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG_API, "Order Status Success Response: " + response.body());
                        Gson gson = new Gson();
                        Type listItemModel = new TypeToken<List<StockStatusPOJO>>() {
                        }.getType();
                        // The server returns a JSON array; only its first element's stock_status
                        // list is examined.
                        List<StockStatusPOJO> listStock = gson.fromJson(response.body(), listItemModel);
                        if (listStock != null && listStock.size() > 0) {
                            StockStatusPOJO stockStatusPOJO = listStock.get(0);
                            if (stockStatusPOJO != null) {
                                ArrayList<StockStatusModel> stockStatusModels = stockStatusPOJO.getStock_status();
                                // Any out-of-stock entry sends the user to OutofStockItemsActivity
                                // with the list; its result returns through onActivityResult with
                                // REQUEST_OUT_OF_STOCK.
                                if (stockStatusModels != null && stockStatusModels.size() > 0) {
                                    try {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(mContext, OutofStockItemsActivity.class);
                                    intent.putExtra("outOfStockItem", stockStatusModels);
                                    startActivityForResult(intent, REQUEST_OUT_OF_STOCK);
                                } else {
                                    // All items in stock: the order chain continues with the
                                    // progress dialog still showing, and a later callback
                                    // dismisses it.
                                    postPaymentInfo();
                                }
                            }
                        }
                    }
                } else {
                    try {
                        if (response.errorBody() != null) {
                            // Error bodies are parsed as JSON with a "message" field; a body
                            // without it throws and the catch shows the exception text instead.
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Log.e(TAG_API, jsonObject.getString("message"));
                            showErrorDialog(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG_API, e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Log.e("RESPONSE", "" + t.getMessage());
                // showErrorDialog finishes this activity when its button is pressed, so a failed
                // stock check ends the checkout screen.
                showErrorDialog(t.getMessage());
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getFreeSampleAPI() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // CUSTOMER_ID is parsed as int before the call is made; an empty or non-numeric stored
        // value throws NumberFormatException here.
        Call<GetFreeSampleModel> call = apiService.getFreeSample("https://store.example/minicartvalidate/sidebar/SampleFree", Integer.parseInt(AppSharedPref.read("CUSTOMER_ID", "")));
        // The same ApiInterface instance is handed to the callback so it can queue the add-to-cart
        // call.
        call.enqueue(new GetFreeSampleModelCallback(apiService));
    }

    /**
     * Handles the free-sample check, the step between postPaymentInfo and
     * apiCallForSetPaymentInformation.
     */
    private class GetFreeSampleModelCallback implements Callback<GetFreeSampleModel> {
        private final ApiInterface apiService;

        GetFreeSampleModelCallback(ApiInterface apiService) {
            this.apiService = apiService;
        }

        @Override
        public void onResponse(Call<GetFreeSampleModel> call, Response<GetFreeSampleModel> response) {
            // Both checks must pass; a 2xx code other than 200, such as 204, takes the error
            // branch below.
            if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                GetFreeSampleModel freeSampleModel = response.body();
                if (freeSampleModel != null && freeSampleModel.getFreesample_valid()) {

                    // The sample is added to the cart under the quote id from shared preferences,
                    // using the SKU and quantity the server returned.
                    CartItemModel cartItemModel = new CartItemModel(freeSampleModel.getSku(),
                            AppSharedPref.read("CUSTOMER_QUOTE_ID", ""), freeSampleModel.getQty());
                    CartItemRequestModel cartItemRequestModel = new CartItemRequestModel(cartItemModel);

                    Call<AddToCartResponseModel> callAddToCart = apiService.addProductToCart(cartItemRequestModel, AppSharedPref.read("AUTH_TOKEN", ""));
                    // The free-sample response is kept so that its message can be shown if adding
                    // to cart fails.
                    callAddToCart.enqueue(new AddToCartResponseModelCallback(response));

                } else {
                    // No valid sample: payment information is posted at once using the
                    // paymentInfoPOJO built in postPaymentInfo.
                    apiCallForSetPaymentInformation(paymentInfoPOJO);
                }
            } else {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shows the HTTP reason phrase of the free-sample response, and the order is not
                // placed.
                Toast.makeText(PlaceOrderActivity.this, response.message(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<GetFreeSampleModel> call, Throwable t) {
            // A network failure shows a toast and dismisses the progress dialog. Payment
            // information is not posted, so the order can be placed again.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(mContext, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Final step before payment: once the sample add-to-cart call returns, the order goes ahead.
     */
    private class AddToCartResponseModelCallback implements Callback<AddToCartResponseModel> {
        private final Response<GetFreeSampleModel> freeSampleResponse;

        public AddToCartResponseModelCallback(Response<GetFreeSampleModel> freeSampleResponse) {
            this.freeSampleResponse = freeSampleResponse;
        }

        @Override
        public void onResponse(Call<AddToCartResponseModel> call, Response<AddToCartResponseModel> response) {
            // Any HTTP response, successful or not, continues to payment, so a rejected sample
            // does not block the order.
            apiCallForSetPaymentInformation(paymentInfoPOJO);
        }

        @Override
        public void onFailure(Call<AddToCartResponseModel> call, Throwable t) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The toast text is the earlier free-sample response's message, not the error of this
            // failed call.
            Toast.makeText(PlaceOrderActivity.this, freeSampleResponse.message(), Toast.LENGTH_SHORT).show();
        }
    }

    void apiCallForSetPaymentInformation(PaymentInfoPOJO paymentInfoPOJO) {
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(mContext);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.please_wait));
        }
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getClient().create(ApiInterface.class).postPaymentInformation(paymentInfoPOJO, AppSharedPref.read("AUTH_TOKEN", "")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A successful response's body is the new order id.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG_API, "Payment Info Success Response: " + response.body());
                        mSuccessOrderId = response.body();
                        // billAmount is the truncated total set by the last updateUI call.
                        new FireBaseAnalyticsUtil(mContext).postSuccessfulPurchaseEvent(CartManager.getInstance().getCartProducts(), mSuccessOrderId, billAmount, successPromoCode);

                        if (paymentMethodSelected != null) {
                            // When paymentMethodSelected is null, the intent field keeps whatever
                            // it last held, possibly null.
                            if (isBankSelected) {
                                intent = new Intent(mContext, PaymentWebViewActivity.class);
                            } else {
                                intent = new Intent(mContext, OrderSuccessActivity.class);
                            }
                        }

                        intent.putExtra("shippingInfoPOJO", shippingInfoPOJO);
                        intent.putExtra("mSuccessOrderId", mSuccessOrderId);
                        intent.putExtra("mDeliveryTime", mDeliveryTime);
                        intent.putExtra("billAmount", billAmount);
                        intent.putExtra("paymentMethodSelected", paymentMethodSelected);
                        intent.putExtra("paymentMethodSelectedModel", paymentMethodSelectedModel);
                        // Every extra forwarded here is read by the next screen, so renaming a key
                        // must be matched there.
                        startActivity(intent);
                        try {
                                // Closes this activity and those beneath it in the task, so back
                                // navigation cannot return to checkout after the order exists.
                                finishAffinity();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Log.e(TAG_API, jsonObject.getString("message"));
                            showErrorDialog(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG_API, e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                }
                // Dismisses the progress dialog after both success and error, ending the chain
                // started by onClickPlaceOrder.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("RESPONSE", "" + t.getMessage());
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showErrorDialog("" + t.getMessage());
            }
        });
    }

    public void onClickAddPromoCode(View view) {
        Intent intent = new Intent(mContext, PromoCodeActivity.class);
        // Logs the promo step to analytics before opening PromoCodeActivity.
        new FireBaseAnalyticsUtil(mContext).logCustomEvent(FireBaseAnalyticsUtil.EVENT_PROCEED_TO_PROMO_CODE, null);
        // Passing the applied code lets the promo screen show it.
        if (successPromoCode != null) {
            intent.putExtra("successPromoCode", successPromoCode);
        }
        startActivityForResult(intent, REQUEST_PROMO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PROMO) {
            // For the promo request, data is read only when the result is RESULT_OK and
            // "promoCodeApplied" is true; a cancelled result changes nothing.
            if (resultCode == RESULT_OK && data.hasExtra("promoCodeApplied") && data.getExtras() != null && data.getExtras().getBoolean("promoCodeApplied")) {
                //Promo Applied
                if (data.hasExtra("successPromoCode")) {
                    // A code in the result means a promo was applied: the totals views and label
                    // are shown, and shipping is re-posted with promoApplied 1.
                    hideViews(false);
                    successPromoCode = (String) data.getExtras().get("successPromoCode");
                    TextView tvCodeLabel = findViewById(R.id.tvCodeLabel);
                    tvCodeLabel.setText(" ( " + successPromoCode + " ) ");
                    apiCallForSetShippingInformation(shippingInfoPOJO, true, false, 1);
                } else {
                    // No code in the result means the promo was removed: views are hidden, the
                    // code cleared and shipping re-posted with promoApplied 0.
                    hideViews(true);
                    successPromoCode = null;
                    apiCallForSetShippingInformation(shippingInfoPOJO, false, false, 0);
                }
            }
        } else if (requestCode == REQUEST_OUT_OF_STOCK) {
            // This branch calls data.hasExtra without a null check, so the out-of-stock screen
            // must always return a result Intent.
            if (data.hasExtra("refreshPayment") && data.getExtras() != null && data.getExtras().getBoolean("refreshPayment")) {
                // promoApplied 2 only refreshes totals; no coupon event is tracked for it.
                apiCallForSetShippingInformation(shippingInfoPOJO, false, false, 2);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Containers use GONE so they take no space, while the code label uses INVISIBLE so its space
     * is kept.
     */
    void hideViews(boolean isHide) {
        if (isHide) {
            findViewById(R.id.containerAmount).setVisibility(View.GONE);
            findViewById(R.id.containerDiscount).setVisibility(View.GONE);
            findViewById(R.id.tvCodeLabel).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.containerAmount).setVisibility(View.VISIBLE);
            findViewById(R.id.tvCodeLabel).setVisibility(View.VISIBLE);
            findViewById(R.id.containerDiscount).setVisibility(View.VISIBLE);
        }
    }

    /**
     * afterStoreCredit makes the amount and discount rows visible even without a promo code;
     * afterPromo is carried along but not read in this method.
     */
    void updateUI(ShippingTotalModel model, boolean afterPromo, boolean afterStoreCredit) {
        if (model != null) {
            if (afterStoreCredit) {
                findViewById(R.id.containerAmount).setVisibility(View.VISIBLE);
                findViewById(R.id.containerDiscount).setVisibility(View.VISIBLE);
                findViewById(R.id.tvCodeLabel).setVisibility(View.INVISIBLE);
            }

            // billAmount is reset only when a model is given; a null model leaves the previous
            // total in place.
            billAmount = 0;

            double grandTotal = model.getGrand_total();
            double discount = model.getBase_discount_amount();
            double amount = model.getBase_subtotal();
            // Example: subtotal 1000 and shipping 150 show an amount of 1150.
            amount = amount + model.getBase_shipping_amount();

            double fee_amount = 0.0d;
            // Only the first segment whose code is "fee_amount", compared ignoring case, is used.
            if (model.getTotal_segments() != null && !model.getTotal_segments().isEmpty()) {
                for (TotalSegmentPOJO segmentPOJO : model.getTotal_segments()) {
                    if (segmentPOJO.getCode() != null && segmentPOJO.getCode().equalsIgnoreCase("fee_amount")) {
                        fee_amount = segmentPOJO.getValue();
                        break;
                    }
                }
            }

            // A payment fee is added to the base discount and forces the rows visible; e.g. base
            // discount 100 with fee 50 shows 150 under "Discount (Payment Discount)".
            if (fee_amount != 0.0d) {
                discount = discount + fee_amount;
                hideViews(false);
            }

            String discountLabel = "Discount";
            if (fee_amount != 0.0d) {
                discountLabel += " (Payment Discount)";
            }

            // A coupon on the returned totals overrides successPromoCode, so the label matches the
            // server even when the promo screen was not used.
            if (model.getCoupon_code() != null && !model.getCoupon_code().isEmpty()) {
                hideViews(false);
                successPromoCode = model.getCoupon_code();
                TextView tvCodeLabel = findViewById(R.id.tvCodeLabel);
                tvCodeLabel.setText("(" + successPromoCode + ")");
            }

            ((TextView) findViewById(R.id.tvDiscountLabel)).setText(discountLabel);
            ((TextView) findViewById(R.id.tvAmount)).setText(model.getBase_currency_code() + " " + Math.round(amount));
            ((TextView) findViewById(R.id.tvDiscount)).setText(model.getBase_currency_code() + " " + Math.round(discount));
            ((TextView) findViewById(R.id.tvAmountPayable)).setText(model.getBase_currency_code() + " " + Math.round(grandTotal));

            // Display rounds but this truncates: a grand total of 1234.9 shows 1235 while
            // billAmount becomes 1234.
            billAmount = (int) grandTotal;
        }
    }

    void postPaymentInfo() {
        // Uses whatever code is currently selected, which may be a bank code picked from the
        // spinner.
        PaymentMethodModel paymentMethodModel = new PaymentMethodModel(paymentMethodSelected);
        BillingAddressModel billingAddressModel;
        // customerModel and addressModel are dereferenced here, so both must be non-null before an
        // order is placed; the country comes from a string resource.
        billingAddressModel = new BillingAddressModel(customerModel.getEmail(), "", 0, getString(R.string.param_country_id), addressModel.getStreet(), "", addressModel.getCity(), addressModel.getTelephone(), addressModel.getFirstname(), addressModel.getLastname(), addressModel.getId());
        // Stored in a field because the free-sample callbacks post it later.
        paymentInfoPOJO = new PaymentInfoPOJO(paymentMethodModel, billingAddressModel);
        // Payment information is not posted here; the free-sample step decides when to post it.
        getFreeSampleAPI();
    }

    /**
     * promoApplied is 1 after a promo is applied, 0 after it is removed and 2 for refreshes with
     * no coupon event; afterStoreCredit also skips the pause below.
     */
    void apiCallForSetShippingInformation(ShippingInfoPOJO shippingInfoPOJO, boolean afterPromo, boolean afterStoreCredit, int promoApplied) {
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(mContext);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.please_wait));
        }
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!afterStoreCredit) {
            try {
                // Blocks the calling thread, which for the callers shown is the main thread, for
                // two seconds before the request is queued.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ApiClient.getClient().create(ApiInterface.class).postShippingInformation(shippingInfoPOJO, AppSharedPref.read("AUTH_TOKEN", "")).enqueue(new Callback<ShippingInfoResponse>() {
            @Override
            public void onResponse(Call<ShippingInfoResponse> call, Response<ShippingInfoResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String jsonInString = new Gson().toJson(response.body());
                        // Round-tripping through Gson yields a fresh copy of the response object
                        // before its totals are read.
                        ShippingInfoResponse shippingInfoResponse = new Gson().fromJson(jsonInString, ShippingInfoResponse.class);
                        ShippingTotalModel model = shippingInfoResponse.getTotals();
                        // A coupon event is tracked only when the flags agree, after marking the
                        // totals successful for an applied code; the refresh case 2 sends none.
                        if (afterPromo && promoApplied == 1) {
                            model.setSuccessful(true);
                            WebEngageEventsCall.TrackCouponCodeAppliedAttributes(model);
                        } else if (!afterPromo && promoApplied == 0) {
                            //Promo has been removed
                            WebEngageEventsCall.TrackCouponCodeAppliedAttributes(model);
                        }
                        updateUI(model, afterPromo, afterStoreCredit);
                    }
                } else {
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            // The user sees a fixed empty-cart message, and the server's own
                            // message goes only to the log.
                            showErrorDialog(getString(R.string.empty_cart_ship));
                            Log.e("RESPONSE", jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        Log.e("RESPONSE", e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                }
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ShippingInfoResponse> call, Throwable t) {
                Log.e("RESPONSE", "" + t.getMessage());
                showErrorDialog("" + t.getMessage());
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The OK button also finishes this activity, so every error shown through here ends the
        // checkout screen.
        builder.setMessage(Helper.capitalizeFirstLetter(message))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });
        AlertDialog alert = builder.create();
        // Showing can throw if the activity is no longer in a state to host a window; the
        // exception is only printed.
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showStoreCreditDialog(double storeCreditBalance) {
        dialogStoreCredit = new Dialog(mContext);
        dialogStoreCredit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable: back presses and outside taps do not close it, only the two close
        // buttons or the avail button.
        dialogStoreCredit.setCancelable(false);
        Window window = dialogStoreCredit.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialogStoreCredit.setContentView(R.layout.dialog_store_credit);
        TextView tvStoreMessage = dialogStoreCredit.findViewById(R.id.tvStoreMessage);

        // The balance is truncated for display, so 250.75 shows as 250.
        String message = getString(R.string.you_have) + " " + (int) storeCreditBalance + " " + AppConstant.CURRENCY + getString(R.string.credit_message);
        tvStoreMessage.setText(message);
        Button btnStoreCreditCard = dialogStoreCredit.findViewById(R.id.btnStoreCreditCard);

        Button btnNotNow = dialogStoreCredit.findViewById(R.id.btnNotNow);
        btnNotNow.setOnClickListener(v -> dialogStoreCredit.dismiss());
        View btnCloseStoreCreditDialog = dialogStoreCredit.findViewById(R.id.tvCloseStoreCreditDialog);
        btnCloseStoreCreditDialog.setOnClickListener(v -> dialogStoreCredit.dismiss());
        btnStoreCreditCard.setOnClickListener(v -> {
            // The request is queued before the dialog is dismissed; the dialog's closing does not
            // cancel it.
            apiCallForAvailStoreCredit();
            dialogStoreCredit.dismiss();
        });
        dialogStoreCredit.show();
    }

    void apiCallForAvailStoreCredit() {
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(mContext);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.please_wait));
        }
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the auth token is sent; the server applies the customer's credit to the current
        // quote.
        ApiClient.getClient().create(ApiInterface.class).availStoreCredit(AppSharedPref.read("AUTH_TOKEN", ""))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The string body is re-serialised as a JSON string only for
                                // logging.
                                String jsonInString = new Gson().toJson(response.body());
                                Log.d("RESPONSE_CREDIT", jsonInString);
                                // Credit applied: shipping is re-posted with afterStoreCredit
                                // true, which skips the pause, and updateUI then shows the amount
                                // and discount rows; the progress dialog stays up until that call
                                // dismisses it.
                                apiCallForSetShippingInformation(shippingInfoPOJO, false, true, 2);
                            }
                        } else {
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                    showErrorDialog(getString(R.string.empty_cart_ship));
                                    Log.e("RESPONSE", jsonObject.getString("message"));
                                }
                                // On an error response the dialog is dismissed here, because no
                                // further call follows.
                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                showErrorDialog(e.getMessage());
                                Log.e("RESPONSE", e.getMessage());
                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e("RESPONSE", "" + t.getMessage());
                        showErrorDialog(t.getMessage());
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Does not show the progress dialog itself; it runs as the tail of apiCallForSetPaymentMethod
     * and dismisses the dialog that call showed.
     */
    void apiCallForGetUpdatedTotals(boolean afterPromo, boolean afterStoreCredit) {
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }
        ApiClient.getClient().create(ApiInterface.class).getUpdatedTotals(AppSharedPref.read("AUTH_TOKEN", "")).enqueue(new Callback<ShippingTotalModel>() {
            @Override
            public void onResponse(Call<ShippingTotalModel> call, Response<ShippingTotalModel> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG_API, "getUpdatedTotals Success Response: " + response.body());
                    if (response.body() != null) {
                        String jsonInString = new Gson().toJson(response.body());
                        // Round-tripping through Gson yields a fresh ShippingTotalModel before it
                        // is shown.
                        ShippingTotalModel model = new Gson().fromJson(jsonInString, ShippingTotalModel.class);
                        updateUI(model, afterPromo, afterStoreCredit);
                    }
                } else {
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showErrorDialog(getString(R.string.empty_cart_ship));
                            Log.e("RESPONSE", jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        Log.e("RESPONSE", e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                }
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ShippingTotalModel> call, Throwable t) {
                Log.e("RESPONSE", "" + t.getMessage());
                showErrorDialog("" + t.getMessage());
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void apiCallForSetPaymentMethod(String paymentMethod) {
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(mContext);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.please_wait));
        }
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The code is wrapped in PaymentMethodPOJO and PaymentMethodModel as the request body;
        // "visa_tab" is never passed here from the tab listener.
        ApiClient.getClient().create(ApiInterface.class).putSelectedPaymentMethod(new PaymentMethodPOJO(new PaymentMethodModel(paymentMethod)), AppSharedPref.read("AUTH_TOKEN", "")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG_API, "apiCallForSetPaymentMethod Success Response: " + response.body());
                        // Success keeps the dialog showing and fetches totals, whose callback
                        // dismisses it.
                        apiCallForGetUpdatedTotals(false, false);
                    }
                } else {
                    try {
                        // On error the dialog is dismissed before the error dialog appears, since
                        // no totals call follows.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Log.e(TAG_API, jsonObject.getString("message"));
                            showErrorDialog(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG_API, e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("RESPONSE", "" + t.getMessage());
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showErrorDialog(t.getMessage());
            }
        });
    }
}
