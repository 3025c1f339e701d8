package com.zenvelia.hummart.network;

import com.google.gson.JsonArray;
import com.zenvelia.hummart.model.AddToCartResponseModel;
import com.zenvelia.hummart.model.CartItemRequestModel;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.CustomerAddressModel;
import com.zenvelia.hummart.model.CustomerOrdersPOJO;
import com.zenvelia.hummart.model.CustomerPOJO;
import com.zenvelia.hummart.model.CustomerResponseAndTokenModel;
import com.zenvelia.hummart.model.GetFreeSampleModel;
import com.zenvelia.hummart.model.LoginCredentialModel;
import com.zenvelia.hummart.model.LoginVerificatioModel;
import com.zenvelia.hummart.model.MyCartResponseModel;
import com.zenvelia.hummart.model.PaymentInfoPOJO;
import com.zenvelia.hummart.model.PaymentMethodPOJO;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.ProductAttributeResponse;
import com.zenvelia.hummart.model.RegisterFCMTokenRequestModel;
import com.zenvelia.hummart.model.SearchProductResponse;
import com.zenvelia.hummart.model.ShippingInfoPOJO;
import com.zenvelia.hummart.model.ShippingInfoResponse;
import com.zenvelia.hummart.model.ShippingTotalModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The shop server's REST API (Magento 2 style, under rest/V1/). Tokens go in the Authorization
 * header as stored, "Bearer ..."; methods taking a whole URL are called with the one the caller
 * builds.
 */
public interface ApiInterface {

    // Admin token (a JSON string) for the stored admin account.
    @POST("rest/V1/integration/admin/token")
    Call<String> adminAuthorize(@Body LoginCredentialModel loginCredentialModel);

    @GET
    Call<List<CategoryModel>> getAllCategories(@Url String url, @Header("Authorization") String adminToken);

    @GET
    Call<ProductAttributeResponse> getProductAttributes(@Url String url, @Header("Authorization") String adminToken);

    @GET
    Call<JsonArray> getHomePageData(@Url String url, @Header("Authorization") String adminToken);

    @GET
    Call<SearchProductResponse> searchProducts(@Url String url, @Header("Authorization") String adminToken);

    @GET
    Call<Product> getProductDetail(@Url String url, @Header("Authorization") String adminToken);

    @GET
    Call<SearchProductResponse> getSearchSuggestions(@Url String url, @Header("Authorization") String adminToken);

    /**
     * Takes the customer token, unlike the catalogue calls above, which take the admin token.
     */
    @GET
    Call<CustomerAddressModel> getCustomerInfo(@Url String url, @Header("Authorization") String authToken);

    // Saves the customer with the full address list.
    @PUT("rest/V1/customers/me")
    Call<CustomerPOJO> addAddress(@Body CustomerPOJO customerPOJO, @Header("Authorization") String authToken);

    /**
     * Returns the customer's active cart.
     */
    @GET("rest/V1/carts/mine")
    Call<MyCartResponseModel> getCart(@Header("Authorization") String authToken, @Header("Content-Type") String contentType);

    // Creates (or returns) the customer's active quote; answers its id.
    @POST("rest/V1/carts/mine")
    Call<String> getQuoteId(@Header("Authorization") String authToken);

    // Adds an item, or sets the quantity of the item whose item_id the body carries.
    @POST("rest/V1/carts/mine/items")
    Call<AddToCartResponseModel> addProductToCart(@Body CartItemRequestModel cartItemRequestModel, @Header("Authorization") String authToken);

    @DELETE("rest/V1/carts/mine/items/{itemId}")
    Call<String> deleteItemFromCart(@Path("itemId") String itemId, @Header("Authorization") String authToken);

    /**
     * The code is encoded into this one path segment, so spaces or slashes do not split the path.
     */
    @PUT("rest/V1/carts/mine/coupons/{couponCode}")
    Call<String> putPromoCode(@Path("couponCode") String couponCode, @Header("Authorization") String authToken);

    /**
     * The body carries the address as both shipping and billing address.
     */
    @POST("rest/V1/carts/mine/shipping-information")
    Call<ShippingInfoResponse> postShippingInformation(@Body ShippingInfoPOJO shippingInfoPOJO, @Header("Authorization") String authToken);

    @PUT("rest/V1/carts/mine/selected-payment-method")
    Call<String> putSelectedPaymentMethod(@Body PaymentMethodPOJO paymentMethodPOJO, @Header("Authorization") String authToken);

    @GET("rest/V1/carts/mine/totals")
    Call<ShippingTotalModel> getUpdatedTotals(@Header("Authorization") String authToken);

    // Places the order; answers the order id.
    @POST("rest/V1/carts/mine/payment-information")
    Call<String> postPaymentInformation(@Body PaymentInfoPOJO paymentInfoPOJO, @Header("Authorization") String authToken);

    // Applies the customer's store credit to the quote.
    @POST("rest/V1/carts/mine/balance/apply")
    Call<String> availStoreCredit(@Header("Authorization") String authToken);

    // [{stock_status: [{product_sku, ordered_qty, available_qty}]}] for the quote's short items.
    @GET("rest/V1/carts/{quoteId}/stock-status")
    Call<JsonArray> getOutOfStockStatus(@Path("quoteId") String quoteId, @Header("Authorization") String authToken);

    // [{timeslots_express: [...], timeslots_general: [...]}] for the quote.
    @GET("rest/V1/carts/{quoteId}/delivery-slots")
    Call<JsonArray> getDeliverySlots(@Path("quoteId") String quoteId, @Header("Authorization") String authToken);

    /**
     * Sends no Authorization header; customer_id is appended to any query the URL already has.
     */
    @GET
    Call<GetFreeSampleModel> getFreeSample(@Url String url, @Query("customer_id") int customerId);

    /**
     * Registered with the admin token, not the customer's.
     */
    @POST("rest/V1/device/register")
    Call<String> registerFirebaseToken(@Body RegisterFCMTokenRequestModel requestModel, @Header("Authorization") String adminToken);

    /**
     * Fetched with the admin token, not the customer's.
     */
    @GET
    Call<CustomerOrdersPOJO> getOrdersList(@Url String url, @Header("Authorization") String adminToken);

    // Sends a login code to the number, by voice call when call is 1, else by SMS; answers true.
    @FormUrlEncoded
    @POST
    Call<String> sendCode(@Url String url, @Field("mobile") String mobile, @Field("call") int call);

    /**
     * Form fields mobile and otp; the answer carries the customer and the token.
     */
    @FormUrlEncoded
    @POST
    Call<CustomerResponseAndTokenModel> validateRegistrationCode(@Url String url, @Field("mobile") String mobile, @Field("otp") String otp);

    // Re-login with the stored customer token (without "Bearer ").
    @FormUrlEncoded
    @POST
    Call<LoginVerificatioModel> loginCustomer(@Url String url, @Field("mobile") String mobile, @Field("token") String token);

    // The server's resolution of an app deep link, as raw JSON text (scalar client).
    @GET
    Call<String> getDataForDeepLink(@Url String url);
}
