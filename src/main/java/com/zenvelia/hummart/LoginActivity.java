/*
 * Collects a phone number, enables the next button only while the text passes isValid, and on a
 * tap asks the server to send a login code. Each text change reruns isValid, which also rewrites
 * userNumber. sendCode posts that field, shows the progress overlay and queues the request.
 * SendCodeCallback opens VerifyActivity with the number when the reply body reads true, and
 * otherwise calls retry.
 */
package com.zenvelia.hummart;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = LoginActivity.class.getName();
    private FireBaseAnalyticsUtil fireBaseAnalyticsUtil;
    private EditText txt_number;
    private Button btn_next;
    private FrameLayout progressBar;
    /**
     * Rewritten by isValid on every text change. It holds the trimmed raw text while the input is
     * invalid, or the valid number with a leading "0" once it passes. sendCode and the callback
     * read it as it stands.
     */
    private String userNumber;
    private static final String PHONE_NUMBER_ERROR_MSG = "Please provide valid Phone number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(this);
        fireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_PROCEED_TO_LOGIN, null);
        init();
    }

    void init() {
        txt_number = findViewById(R.id.txt_number);
        ImageView btn_close = findViewById(R.id.btn_close);

        btn_next = findViewById(R.id.btn_next);

        progressBar = findViewById(R.id.progressBar);

        btn_close.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        // The click listener makes the overlay clickable, so while it is visible it takes taps
        // that would reach the views under it. onClick has no case for it, so those taps do
        // nothing.
        progressBar.setOnClickListener(this);

        // Stays disabled until the first text change that passes isValid.
        btn_next.setEnabled(false);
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

    }

    /**
     * isFromCart picks the third request argument (1 or 0) and which analytics event is logged.
     * onClick calls this with false.
     */
    private void sendCode(boolean isFromCart) {
        // Without a network only the dialog shows; the overlay stays hidden and no request is
        // made.
        if (Helper.isNetworkAvailable(this)) {

                progressBar.setVisibility(View.VISIBLE);
                ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);


                Call<String> call = null;

                if (isFromCart) {
                    call = apiService.sendCode("https://store.example/otplogin/customer/RegisterApp", userNumber, 1);
                    fireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_PROCEED_TO_LOGIN_CALL_FOR_OTP, null);
                } else {
                    call = apiService.sendCode("https://store.example/otplogin/customer/RegisterApp",
                            userNumber, 0);
                    fireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_PROCEED_TO_LOGIN_SEND_OTP, null);
                }

            // The reply arrives asynchronously in SendCodeCallback, which hides the progress overlay
            // on every outcome.
            call.enqueue(new SendCodeCallback());

        } else {
            Helper.showInternetErrorDialog(this);
        }
    }

    /**
     * Runs three checks in order and disables the button on the first one that fails. For example,
     * "3001234567" passes all three and is stored as "03001234567". "03001234567" fails the
     * leading-3 check. An empty string passes isDigitsOnly but fails startsWith. The text watcher
     * ignores the return value, so the button state is the real effect.
     */
    boolean isValid() {
        userNumber = txt_number.getText().toString().trim();
        if (!TextUtils.isDigitsOnly(userNumber)) {
            btn_next.setEnabled(false);
            return false;
        }
        if (!userNumber.startsWith("3")) {
            btn_next.setEnabled(false);
            return false;
        }
        if (userNumber.length() != 10) {
            btn_next.setEnabled(false);
            return false;
        }
        btn_next.setEnabled(true);
        // The field is rebuilt from the text on every call, so the zero is never added twice.
        userNumber = "0" + userNumber;
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_next:
                sendCode(false);
                break;
        }
    }


    /**
     * Re-enables the button so the user can send the request again after any failed reply.
     */
    void retry() {
        showToast("Please retry again.");
        btn_next.setEnabled(true);
    }

    private class SendCodeCallback implements Callback<String> {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {

                // parseBoolean gives true only for "true" in any letter case. A null body or any
                // other text falls to retry.
                if (Boolean.parseBoolean(response.body())) {
                    Intent intent = new Intent(LoginActivity.this, VerifyActivity.class);
                    intent.putExtra("phone_number", userNumber);
                    // The code screen's result goes to the screen that asked for the login.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    // The marker is passed on as true whenever the extra exists, whatever value it
                    // holds.
                    if (getIntent().hasExtra("isFromCart")) {
                        intent.putExtra("isFromCart", true);
                    }
                    startActivity(intent);
                    // Finishing takes this screen off the back stack, so going back from
                    // VerifyActivity does not land here.
                    finish();
                } else {
                    retry();
                }
            } else {
                retry();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            retry();
        }
    }

}
