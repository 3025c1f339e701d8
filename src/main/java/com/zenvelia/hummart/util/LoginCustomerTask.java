/*
 * Exchanges the stored phone number and auth token for a fresh customer token through an
 * asynchronous Retrofit call. A successful result stores the new token with a "Bearer " prefix and
 * sets the login flag; errors turn into a message. Results go to one listener, which must be set
 * through addOnResultListener before the response arrives, or they are silently dropped.
 */
package com.zenvelia.hummart.util;

import com.zenvelia.hummart.model.LoginVerificatioModel;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCustomerTask {
    private LoginCustomerTaskListener loginCustomerTaskListener;
    private final String mPhone;

    public LoginCustomerTask(final String phone) {
        mPhone = phone;
    }

    public void execute() {
        ApiInterface restService = ApiClient.getClient().create(ApiInterface.class);
        // The phone sent is the "PHONE" value from shared preferences and the token is the stored
        // one with its "Bearer " prefix removed, the prefix that success adds.
        Call<LoginVerificatioModel> myCall = restService.loginCustomer("https://shop.example/otplogin/customer/LoginApp", AppSharedPref.read("PHONE", ""),
                AppSharedPref.read("AUTH_TOKEN", "").replace("Bearer ", ""));
        myCall.enqueue(new Callback<LoginVerificatioModel>() {
            @Override
            public void onResponse(Call<LoginVerificatioModel> call, Response<LoginVerificatioModel> response) {

                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // An HTTP 200 whose result is false is reported to the listener as an expired
                    // token.
                    if (response.body().getResult()) {
                        //Success
                        success(response.body().getCustomeToken());
                    } else if (loginCustomerTaskListener != null) {
                        loginCustomerTaskListener.customerLoginResult("Token expired, please login again", false);
                    }

                } else {
                    if (loginCustomerTaskListener != null) {
                        try {
                            if (response.errorBody() != null) {
                                // Any other status reports the body text when a body exists, else
                                // the error body text; nothing is reported when there is no error
                                // body or it cannot be read.
                                loginCustomerTaskListener.customerLoginResult(response.body() == null ? response.errorBody().string() : response.body().toString(), false);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginVerificatioModel> call, Throwable t) {
                if (loginCustomerTaskListener != null) {
                    // The message passed on may be null.
                    loginCustomerTaskListener.customerLoginResult(t.getMessage(), false);
                }
            }
        });
    }

    public void addOnResultListener(LoginCustomerTaskListener loginCustomerTaskListener) {
        this.loginCustomerTaskListener = loginCustomerTaskListener;
    }

    /**
     * Token and login flag are written before the listener is told, so the listener already sees
     * the logged-in state.
     */
    void success(String token) {
        AppSharedPref.write("AUTH_TOKEN", "Bearer " + token);
        AppSharedPref.write("IS_CUSTOMER_LOGIN", true);
        if (loginCustomerTaskListener != null) {
            loginCustomerTaskListener.customerLoginResult("Login successfully", true);
        }
    }
}
