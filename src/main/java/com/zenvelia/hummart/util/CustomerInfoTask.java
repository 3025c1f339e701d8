package com.zenvelia.hummart.util;

import android.util.Log;

import com.google.gson.Gson;
import com.zenvelia.hummart.model.CustomerAddressModel;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs one request for the signed-in customer's record and reports the outcome to the listener
 * given at construction; a null listener means results are only logged.
 */
public class CustomerInfoTask {

    private CustomerInfoTaskListener customerInfoTaskListener;
    private String errorMessage;

    public CustomerInfoTask(CustomerInfoTaskListener customerInfoTaskListener) {
        this.customerInfoTaskListener = customerInfoTaskListener;
    }

    /**
     * The auth token is read at call time, so a token stored after construction is still used; an
     * absent token is sent as the default.
     */
    public void execute() {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        String url = "https://store.example/rest/V1/customers/me";
        Call<CustomerAddressModel> call = apiService.getCustomerInfo(url, AppSharedPref.read("AUTH_TOKEN", ""));
        call.enqueue(new Callback<CustomerAddressModel>() {
            @Override
            public void onResponse(Call<CustomerAddressModel> call, Response<CustomerAddressModel> response) {
                Log.d("RESPONSE",response.toString());
                if(response.isSuccessful()) {
                    // A successful response with an empty body calls neither listener method, so
                    // callers waiting on a callback get none.
                    if (response.body() != null) {
                        // The body is written to JSON and read back with Gson, so the listener
                        // receives a separate object built from the parsed body, not the one
                        // Retrofit returned.
                        String jsonString = new Gson().toJson(response.body());
                        CustomerAddressModel addressModel = new Gson().fromJson(jsonString, CustomerAddressModel.class);
                        if (customerInfoTaskListener != null) {
                            customerInfoTaskListener.customerInfoSuccess(addressModel);
                        }
                    }
                } else {
                    // Any failure reading or parsing the error body, including a missing "message"
                    // key, falls back to the exception's own message as the error text.
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        errorMessage = jObjError.getString("message");
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                    }
                    Log.e("RESPONSE",errorMessage);
                    if(null != customerInfoTaskListener){
                        customerInfoTaskListener.customerInfoError(errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<CustomerAddressModel> call, Throwable t) {
                Log.e("RESPONSE","" + t.getMessage());
                if(null != customerInfoTaskListener){
                    customerInfoTaskListener.customerInfoError(t.getMessage());
                }
            }
        });
    }
}
