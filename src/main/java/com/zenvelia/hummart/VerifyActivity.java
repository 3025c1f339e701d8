/*
 * Handles the code check of a phone login: the user types the four-character code, or an SMS
 * listener fills it in, and the verify request sends the phone number and code to the server. On
 * success it stores the login data, registers the push token, loads the customer profile, then
 * uploads every local cart item one at a time before pulling the server cart and finishing with a
 * result code. The upload runs as a loop through CartManagerListener callbacks: each reply moves
 * currentProductIndex or lowers totalProductsToPush and calls tryNextProduct, which chooses the
 * next upload or the final refresh. A Handler countdown hides the resend and call options until it
 * runs out.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvelia.hummart.model.CustomerAddressModel;
import com.zenvelia.hummart.model.CustomerResponseAndTokenModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.RegisterFCMTokenRequestModel;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.CartManagerListener;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;
import com.zenvelia.hummart.util.SmsListener;
import com.zenvelia.hummart.webengage.WebEngageClient;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = VerifyActivity.class.getName();
    private FireBaseAnalyticsUtil fireBaseAnalyticsUtil;
    /**
     * The countdown shows 60 down to 00, one step per second, so the resend options appear after
     * about 61 seconds.
     */
    private static final int RESEND_CODE_DELAY_SECONDS = 60;
    /**
     * Passed to setResult as the result code of this activity, not used as a request code here.
     */
    private static final int REQUEST_CHECK_DATA = 111;
    private FrameLayout progressBar;
    private EditText txt_number;
    private Button btn_verify;
    private String userNumber;
    private String userCode;
    private TextView txt_timer;
    private int currentTime;
    private Handler mResendCodeHandler;
    private Context context;
    /**
     * The index of the next local cart item to upload, and the count still expected. An item that
     * fails to upload and is dropped from the local cart lowers the count, not the index; one that
     * stays in it moves the index on.
     */
    int currentProductIndex;
    int totalProductsToPush;

    private KProgressHUD mProgressBarDialog;
    /**
     * Registered for SMS broadcasts in init and unregistered in onDestroy; its callback puts the
     * received code into the code field.
     */
    private final SmsListener smsListener = new SmsListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        context = this;
        fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(this);
        fireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_PROCEED_TO_LOGIN_VERIFY_CODE, null);

        init();
    }

    void init(){
        // The number from the "phone_number" extra is used by every send and verify request and by
        // addToPreferencesRegisterUser, which needs it non-empty.
        userNumber = getIntent().getStringExtra("phone_number");
        TextView txt_note = findViewById(R.id.lbl_note);
        btn_verify = findViewById(R.id.btn_verify);
        txt_number = findViewById(R.id.txt_number);
        progressBar = findViewById(R.id.progressBar);
        TextView btn_resend = findViewById(R.id.btn_resend_code);
        TextView btn_call_request = findViewById(R.id.btn_request_call);
        txt_timer = findViewById(R.id.txt_timer);

        ImageView btn_close = findViewById(R.id.btn_close);

        txt_note.setText(getString(R.string.digits_sent) + " " + userNumber);
        // Verify stays disabled until isValid sees exactly four characters.
        btn_verify.setEnabled(false);
        btn_resend.setOnClickListener(this);
        btn_call_request.setOnClickListener(this);
        btn_verify.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        btn_close.setOnClickListener(this);

        txt_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Setting the text fires the watcher, which runs isValid and enables the button; the code
        // is not sent until verify is tapped.
        smsListener.setSmsListener(code -> txt_number.setText(code));
        registerReceiver(smsListener, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        // The countdown starts as soon as the screen opens, so resend and call are hidden until
        // the first 60 seconds pass.
        setResendCodeTimer();

        // The dialog is built once and reused by both the upload loop and the final refresh; its
        // details label tells the user the cart is syncing.
        if (mProgressBarDialog == null) {
            mProgressBarDialog = new KProgressHUD(this);
            mProgressBarDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            mProgressBarDialog.setLabel(getString(R.string.please_wait));
            mProgressBarDialog.setDetailsLabel(getString(R.string.please_wait_cart_item_sync));
        }
    }

    /**
     * Last step of the cart merge: the server cart is fetched, and the listener's cartProducts or
     * error callback ends the activity.
     */
    void refreshCartFromServer(){

        try {
            if (mProgressBarDialog != null && !mProgressBarDialog.isShowing()) {
                mProgressBarDialog.show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        CartManager.getInstance().addCartItemsAddRemoveListener(cartManagerListener);
        CartManager.getInstance().syncLocalCartFromServer();

    }

    private void pushLocalCartToServer() {

        try {
            if (mProgressBarDialog != null && !mProgressBarDialog.isShowing()) {
                mProgressBarDialog.show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // currentProductIndex must be below the local cart's size here; tryNextProduct guards this
        // by comparing against totalProductsToPush, which tracks items dropped from the cart.
        Product product = CartManager.getInstance().getCartProducts().get(currentProductIndex);
        CartManager.getInstance().addCartItemsAddRemoveListener(cartManagerListener);
        // The reply comes back through cartManagerListener: productAddedToCart on success, error
        // otherwise.
        CartManager.getInstance().syncAddProducts(product, product.getCartQty());
    }

    /**
     * With two items and no errors: index 0 is sent, success makes it 1 and sends item 1, success
     * makes it 2, and 2 is not below 2, so the server cart is fetched.
     */
    void tryNextProduct(){

        if (currentProductIndex < totalProductsToPush)
            pushLocalCartToServer();
        else
            refreshCartFromServer();
    }

    CartManagerListener cartManagerListener = new CartManagerListener() {
        @Override
        public void productAddedToCart(Product product) {
            // An accepted item stays in the local cart, so the index moves on to the next one.
            currentProductIndex++;
            tryNextProduct();
        }

        @Override
        public void cartProducts(List<Product> productsList) {
            // The server cart arrived: the loading dialog closes, the caller gets
            // REQUEST_CHECK_DATA and CACHE_LOADED is set before the screen closes.
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing())
                mProgressBarDialog.dismiss();
            setResult(REQUEST_CHECK_DATA);
            AppSharedPref.write("CACHE_LOADED", true);
            finish();
        }

        @Override
        public void error(String message) {
            // Any error of the final server cart refresh, no cart items or an unknown error ends
            // the flow as a success. Any other error passes the item over and moves on, so the
            // loop still reaches refreshCartFromServer.
            if (currentProductIndex >= totalProductsToPush || message != null && (message.equalsIgnoreCase(getString(R.string.no_cart_item)) || message.equalsIgnoreCase("Unknown error"))) {
                try {
                    if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                        mProgressBarDialog.dismiss();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                setResult(REQUEST_CHECK_DATA);
                AppSharedPref.write("CACHE_LOADED", true);
                finish();
            } else {
                // A refused item is dropped from the local cart, so the next one takes its index
                // and the count goes down: for 3 items with item 0 refused, the count becomes 2 and
                // the next try sends the former item 1. An item still there (its request failed)
                // is passed over by the index.
                if (CartManager.getInstance().getCartProducts().size() < totalProductsToPush)
                    totalProductsToPush--;
                else
                    currentProductIndex++;

                showToast(message);
                tryNextProduct();
            }
        }

        @Override
        public void productRemoveFromCart(Product product) {

        }

    };


    /**
     * Trims the field and stores it in userCode, which verify sends; only the length is checked,
     * so " 1234 " is valid and any four characters pass.
     */
    private boolean isValid() {
        userCode = txt_number.getText().toString().trim();
        boolean valid = true;

        if (userCode.length() != 4) {
            btn_verify.setEnabled(false);
            valid = false;
        } else
            btn_verify.setEnabled(true);
        return valid;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_verify:
                // Checked again so userCode holds the current text when the request is built.
                if (isValid()) {
                    verify();
                }
                break;
            case R.id.btn_resend_code:
                // The countdown restarts even when sendCode finds no network and sends nothing.
                sendCode(false);
                setResendCodeTimer();
                break;
            case R.id.btn_request_call:
                sendCode(true);
                setResendCodeTimer();
                break;
        }
    }


    /**
     * Asks the server to deliver a new code, with 1 in the request for a call and 0 for an SMS;
     * each choice logs its own analytics event.
     */
    private void sendCode(boolean call) {
        if (Helper.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<String> sendCodeCall;
            if (call) {
                sendCodeCall = apiInterface.sendCode("https://shop.example/otplogin/customer/RegisterApp", userNumber, 1);
                fireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_PROCEED_TO_LOGIN_CALL_FOR_OTP, null);
            } else {
                sendCodeCall = apiInterface.sendCode("https://shop.example/otplogin/customer/RegisterApp", userNumber, 0);
                fireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_PROCEED_TO_LOGIN_SEND_OTP, null);
            }
            sendCodeCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        // Boolean.parseBoolean is true only for the text "true" in any case, so a
                        // null or other body counts as not sent and calls retry.
                        boolean sent = Boolean.parseBoolean(response.body());
                        if (sent)
                            showToast(getString(R.string.reg_sent));
                        else {
                            retry();
                        }
                    } else
                        retry();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e(TAG, "" + t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    retry();

                }
            });
        } else
            Helper.showInternetErrorDialog(this);

    }

    /**
     * Sends the phone number and the userCode last stored by isValid; the reply goes to
     * VerifyCodeCallback.
     */
    private void verify() {
        if (Helper.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);

            ApiClient.getClient()
                    .create(ApiInterface.class)
                    .validateRegistrationCode("https://shop.example/otplogin/customer/RegisterApp", userNumber, userCode)
                    .enqueue(new VerifyCodeCallback());

        } else
            Helper.showInternetErrorDialog(this);
    }


    /**
     * Persists the login in shared preferences: CUSTOMER_ID only when the id is non-null, the
     * token with a "Bearer " prefix ready for use as a header, and a second phone form made of
     * "92" plus the number without its first character, so "0ABC" is stored as "92ABC".
     */
    void addToPreferencesRegisterUser(Integer user_id, String mail, String token) {

        if (user_id != null) {
            String userId = String.valueOf(user_id);
            AppSharedPref.write("CUSTOMER_ID", userId);
        }
        AppSharedPref.write("AUTH_TOKEN", "Bearer " + token);
        AppSharedPref.write("IS_CUSTOMER_LOGIN", true);
        AppSharedPref.write("EMAIL", mail);
        AppSharedPref.write("PHONE", userNumber);
        AppSharedPref.write("CUSTOMER_PHONE_FOR_WEBENGAGE", "92" + userNumber.substring(1));

    }

    /**
     * A successful HTTP reply whose result flag is false is treated like a failure, showing the
     * retry message and enabling verify again.
     */
    private class VerifyCodeCallback implements Callback<CustomerResponseAndTokenModel> {
        @Override
        public void onResponse(Call<CustomerResponseAndTokenModel> call, Response<CustomerResponseAndTokenModel> response) {

            if (response.isSuccessful()) {

                CustomerResponseAndTokenModel customerResponseAndTokenModel = response.body();
                if (customerResponseAndTokenModel.isResult()) {
                    addToPreferencesRegisterUser(customerResponseAndTokenModel.getRegisterResponseModel().getEntity_id(),
                            customerResponseAndTokenModel.getRegisterResponseModel().getEmail(), customerResponseAndTokenModel.getCustomeToken());
                    progressBar.setVisibility(View.GONE);

                    // Reads back the PHONE value that addToPreferencesRegisterUser just wrote, so
                    // these calls must come after that write.
                    apiCallForRegisterFCMToken(AppSharedPref.read("FCM_TOKEN", ""), AppSharedPref.read("PHONE", ""));
                    // Both calls run in the background and their replies do not affect the cart
                    // merge that starts below.
                    apiCallForCustomerInfo();
                    // merge cart from local to server
                    if (!CartManager.getInstance().getCartProducts().isEmpty()) {
                        // The count is taken from the local cart size and the loop starts at the
                        // current index, uploading items one per reply.
                        totalProductsToPush = CartManager.getInstance().getCartProducts().size();
                        pushLocalCartToServer();
                    } else { // sync from server to local cart
                        refreshCartFromServer();
                    }

                } else
                    retry();
            } else
                retry();

        }

        @Override
        public void onFailure(Call<CustomerResponseAndTokenModel> call, Throwable t) {
            Log.e(TAG, "" + t.getMessage());
            progressBar.setVisibility(View.GONE);
            retry();

        }
    }

    /**
     * Re-enables verify so the same code can be sent again, and hides the progress overlay.
     */
    private void retry() {

        showToast(getString(R.string.please_try_again));
        btn_verify.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        try {
            // Both steps share one try, so a failure in either is logged and the finally block
            // still calls super.onDestroy.
            disposeTimer();
            unregisterReceiver(smsListener);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }

    private final Runnable mResendCodeRunnable = new Runnable() {
        @Override
        public void run() {
            refreshTimerInterval();
        }
    };

    /**
     * Resets the count to 60 and hides the resend options; refreshTimerInterval then keeps posting
     * itself once a second until the count drops below zero.
     */
    private void setResendCodeTimer() {
        if (mResendCodeHandler == null) {
            mResendCodeHandler = new Handler();
        }
        currentTime = RESEND_CODE_DELAY_SECONDS;
        findViewById(R.id.resendContainer).setVisibility(View.GONE);
        txt_timer.setVisibility(View.VISIBLE);
        refreshTimerInterval();
    }

    void refreshTimerInterval() {
        // Each tick shows the count with two digits and lowers it: 60 is shown as "60", 5 as "05",
        // and after "00" the count is -1, so the next tick ends the countdown and shows the resend
        // options.
        if (currentTime >= 0) {
            txt_timer.setText(getString(R.string.resend_in) + String.format("%02d", currentTime) + " " + getString(R.string.second));
            currentTime--;
            mResendCodeHandler.postDelayed(mResendCodeRunnable, 1000);
        } else {
            disposeTimer();
            findViewById(R.id.resendContainer).setVisibility(View.VISIBLE);
            txt_timer.setVisibility(View.GONE);
        }
    }


    /**
     * Removes any pending tick so the runnable does not touch views after the activity is
     * destroyed.
     */
    void disposeTimer() {
        if (mResendCodeHandler != null) {
            mResendCodeHandler.removeCallbacks(mResendCodeRunnable);
        }
    }

    /**
     * Sends the device id, push token and phone number with the stored admin token;
     * FCM_TOKEN_UPLOADED records whether the server accepted it.
     */
    void apiCallForRegisterFCMToken(String token, String mobileNo) {
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        RegisterFCMTokenRequestModel registerFCMTokenRequestModel = new RegisterFCMTokenRequestModel();
        registerFCMTokenRequestModel.setDevice_id(Helper.getDeviceID(context));
        registerFCMTokenRequestModel.setDevice_token(token);
        registerFCMTokenRequestModel.setMobile_number(mobileNo);

        String adminToken = AppSharedPref.read("ADMIN_AUTH_TOKEN", "");

        Call<String> registerFCM = apiInterface.registerFirebaseToken(registerFCMTokenRequestModel, adminToken);
        registerFCM.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Only an HTTP 200 counts as uploaded; other 2xx codes fall to the else branch and
                // store false.
                if (response.isSuccessful() && 200 == response.code()) {
                    Log.d("RESPONSE", "After login fcm Token uploaded:" + response.body());
                    AppSharedPref.write("FCM_TOKEN_UPLOADED", true);

                } else {
                    AppSharedPref.write("FCM_TOKEN_UPLOADED", false);
                    try {
                        // Logs the "message" field of a JSON error body; a missing body or
                        // non-JSON text throws and is caught.
                        Log.e("RESPONSE", new JSONObject(response.errorBody().string()).getString("message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Log.e("RESPONSE", "" + t.getMessage());
                App.getInstance().showToast(t.getMessage());
                AppSharedPref.write("FCM_TOKEN_UPLOADED", false);
            }
        });
    }


    /**
     * Depends on AUTH_TOKEN already holding the "Bearer " value written by
     * addToPreferencesRegisterUser, so it must run after that write.
     */
    void  apiCallForCustomerInfo(){
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Call<CustomerAddressModel> customerInfoCall =
                apiInterface.getCustomerInfo(
                        "https://shop.example/rest/V1/customers/me",
                        AppSharedPref.read("AUTH_TOKEN", "")
                );
        customerInfoCall.enqueue(new Callback<CustomerAddressModel>() {
            @Override
            public void onResponse(Call<CustomerAddressModel> call, Response<CustomerAddressModel> response) {

                Log.d("RESPONSE", response.toString());
                if (response.isSuccessful() && response.body() != null) {
                    // Serializing the body with Gson and parsing it back gives a separate
                    // CustomerAddressModel instance, which is both fed to WebEngage and saved.
                    String json = new Gson().toJson(response.body());
                    CustomerAddressModel customerInfoModel = new Gson().fromJson(json, CustomerAddressModel.class);
                    // The WebEngage user is keyed by the "92"-prefixed phone form written at
                    // login, while setPhoneNumber gets the number as typed.
                    WebEngageClient.getWeUser().login(AppSharedPref.read("CUSTOMER_PHONE_FOR_WEBENGAGE", ""));
                    WebEngageClient.getWeUser().setFirstName(customerInfoModel.getFirstname());
                    WebEngageClient.getWeUser().setLastName(customerInfoModel.getLastname());
                    WebEngageClient.getWeUser().setEmail(customerInfoModel.getEmail());
                    WebEngageClient.getWeUser().setPhoneNumber(AppSharedPref.read("PHONE", ""));
                    AppSharedPref.saveCustomerInfoModel(customerInfoModel);
                }
            }

            @Override
            public void onFailure(Call<CustomerAddressModel> call, Throwable t) {

                Log.e("RESPONSE", "" + t.getMessage());
            }
        });
    }


}
