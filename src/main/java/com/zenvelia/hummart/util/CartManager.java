/*
 * Keeps an in-memory list of cart products and mirrors each change to a remote cart through
 * Retrofit calls. For a logged-in user the local list is changed first and the server call
 * follows; when the server rejects an add or remove, the local change is undone by one unit. A
 * quote id is fetched once when missing and then reused, and mCurrentMode records which operation
 * that fetch should continue. syncLocalCartFromServer reads the server cart, looks its skus up in
 * a product search and rebuilds the local list from the matches. Add, update and delete calls are
 * counted while in flight, and each one that finishes posts an EventBus event.
 */
package com.zenvelia.hummart.util;

import android.text.TextUtils;
import android.util.Log;

import com.zenvelia.hummart.App;
import com.zenvelia.hummart.model.AddToCartResponseModel;
import com.zenvelia.hummart.model.BundleProductOptionModel;
import com.zenvelia.hummart.model.CartItemBundleOption;
import com.zenvelia.hummart.model.CartItemExtensionAttribute;
import com.zenvelia.hummart.model.CartItemModel;
import com.zenvelia.hummart.model.CartItemProductOption;
import com.zenvelia.hummart.model.CartItemRequestModel;
import com.zenvelia.hummart.model.MyCartResponseModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.SearchProductResponse;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.webengage.WebEngageEventsCall;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartManager {

    /**
     * Created by the first call to getInstance; every later call returns the same object.
     */
    private static CartManager mInstance;

    /**
     * Add and remove helpers match entries by getId, while isItemAvailableInCart matches by sku
     * ignoring case. getCartProducts hands out this list itself. removeAllCartItems swaps in a new
     * list, so a reference obtained earlier keeps the old contents.
     */
    private List<Product> mCart = new ArrayList<>();
    /**
     * Only one listener is held, and registering another replaces it. Most error paths report, and
     * show their toast, only while one is set.
     */
    private CartManagerListener cartManagerAddRemoveListener;
    /**
     * Null until getQuoteIdCall stores a fetched id or loadProducts takes one from a server cart
     * item. removeAllCartItems resets it, so the next logged-in change fetches a new one.
     */
    private String mQuoteId;
    private Product mProduct;
    private float price;

    private static final int MODE_ADD_CART = 0;
    private static final int MODE_REMOVE_CART = 1;
    private static final int MODE_SYNC_ADD_CART = 3;
    private static final String TAG_CART = "cart_events";
    /**
     * Decides which call getQuoteIdCall makes once the quote id arrives, and whether
     * addProductToCart adds locally on success (sync) or undoes one unit on failure. It is a
     * single field read when a response arrives, so an operation started in the meantime changes
     * the branch taken.
     */
    private int mCurrentMode;

    // cache from algolia responses
    private Product algoliaCacheProduct;

    /**
     * Counts add, update and delete calls still in flight. The subtract step never takes it below
     * zero.
     */
    private int numOfRequestsPending = 0;

    private CartManager() {
    }

    public static CartManager getInstance() {
        if (mInstance == null) {
            mInstance = new CartManager();
        }
        return mInstance;
    }

    public String getQuoteId() {
        return mQuoteId;
    }

    public List<Product> getCartProducts() {
        return mCart;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Fetches the customer's cart with AUTH_TOKEN. A non-empty item list goes to loadProducts,
     * which rebuilds mCart. An empty cart or a non-200 answer is only reported through the
     * listener, and mCart is left as it was.
     */
    public void syncLocalCartFromServer() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<MyCartResponseModel> call = apiInterface.getCart(AppSharedPref.read("AUTH_TOKEN", ""), "application/json");
        call.enqueue(new Callback<MyCartResponseModel>() {
            @Override
            public void onResponse(Call<MyCartResponseModel> call, Response<MyCartResponseModel> response) {
                if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                    MyCartResponseModel myCartResponseModel = response.body();
                    // Each server item adds one sku, so this list is empty only when the item list
                    // is.
                    final List<String> skuList = new ArrayList<>();
                    if (myCartResponseModel != null && myCartResponseModel.getItems() != null && !myCartResponseModel.getItems().isEmpty()) {
                        for (AddToCartResponseModel addToCartResponseModel : myCartResponseModel.getItems()) {
                            skuList.add(addToCartResponseModel.getSku());
                        }

                        if (!skuList.isEmpty()) {
                            loadProducts(myCartResponseModel.getItems());
                        }
                    } else if (cartManagerAddRemoveListener != null) {
                        cartManagerAddRemoveListener.error("No cart Item found");
                    }
                } else {
                    if (cartManagerAddRemoveListener != null) {
                        cartManagerAddRemoveListener.error("Unknown error");
                    }
                }
            }

            @Override
            public void onFailure(Call<MyCartResponseModel> call, Throwable t) {
                if (cartManagerAddRemoveListener != null) {
                    cartManagerAddRemoveListener.error(t.getMessage());
                }
            }
        });
    }

    /**
     * Adds up getCartQty over every entry. For example, entries with quantities 2 and 3 give 5,
     * and an empty cart gives 0.
     */
    public int getCartQuantity() {
        int quantity = 0;
        if (!mCart.isEmpty()) {
            for (Product product : mCart) {
                quantity += product.getCartQty();
            }
        }
        return quantity;
    }


    /**
     * Reads the login flag from shared preferences, defaulting to false. While it is false, cart
     * changes stay local and no server call is made.
     */
    private boolean isUserLogin() {
        return AppSharedPref.read("IS_CUSTOMER_LOGIN", false);
    }

    public void addCartItemsAddRemoveListener(CartManagerListener cartManagerAddRemoveListener) {
        this.cartManagerAddRemoveListener = cartManagerAddRemoveListener;
    }

    /** Lets the listener go, unless another one has replaced it since. */
    public void removeCartItemsAddRemoveListener(CartManagerListener cartManagerAddRemoveListener) {
        if (this.cartManagerAddRemoveListener == cartManagerAddRemoveListener) {
            this.cartManagerAddRemoveListener = null;
        }
    }

    /**
     * Fetches a quote id, keeps it in mQuoteId and writes it to preferences under
     * CUSTOMER_QUOTE_ID, then continues the operation chosen by mCurrentMode. In remove mode,
     * entireProduct picks a full delete over a reduced quantity. For add and sync, qty is passed
     * through, and a null qty becomes 1 in addUpdateCartCall.
     */
    private void getQuoteIdCall(final Product product, final boolean entireProduct, final Integer qty) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<String> call = apiInterface.getQuoteId(AppSharedPref.read("AUTH_TOKEN", ""));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                    mQuoteId = response.body();
                    AppSharedPref.write("CUSTOMER_QUOTE_ID", mQuoteId);
                    switch (mCurrentMode) {
                        case MODE_ADD_CART:
                            addUpdateCartCall(product, qty, false);
                            break;
                        case MODE_SYNC_ADD_CART:
                            addUpdateCartCall(product, qty, false);
                            break;
                        case MODE_REMOVE_CART:
                            if (entireProduct)
                                deleteEntireProductCall(product);
                            else
                                addUpdateCartCall(product, product.getCartQty() - 1, true);
                            break;
                    }
                } else {
                    // Takes the "message" field of a JSON error body. A missing body, text that
                    // isn't JSON or a missing key all fall back to the generic text.
                    String errorMessage;
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        errorMessage = jsonObject.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = "An error occurred";
                    }
                    if (cartManagerAddRemoveListener != null) {
                        cartManagerAddRemoveListener.error(errorMessage);
                        App.getInstance().showToast(errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("RESPONSE", "" + t.getMessage());
                if (cartManagerAddRemoveListener != null) {
                    cartManagerAddRemoveListener.error(t.getMessage());
                    App.getInstance().showToast(t.getMessage());
                }
            }
        });
    }

    /**
     * Returns the first product whose sku equals cartSku ignoring case, or null when none does.
     */
    private Product findProductBySku(String cartSku, List<Product> products) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getSku().equalsIgnoreCase(cartSku)) {
                return products.get(i);
            }
        }
        return null;
    }

    /**
     * Builds a product search for the server cart's skus, adds the customer's group id (0 when no
     * customer info is stored) and sends it with ADMIN_AUTH_TOKEN. When results come back, mCart
     * is cleared and refilled in the order of the server items, and the listener then receives the
     * whole list.
     */
    private void loadProducts(final List<AddToCartResponseModel> addToCartResponseModels) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        int userGroupId = 0;
        if(AppSharedPref.getCustomerInfoModel()!=null) {
            userGroupId = AppSharedPref.getCustomerInfoModel().getGroup_id();
        }

        // searchQuery also shortens bundle skus inside the models, so the findProductBySku lookups
        // below compare against the short form.
        String query =  "https://store.example/rest/V1/" + searchQuery(addToCartResponseModels) + "&group_id=" + userGroupId;

        Log.d("QUERY",query);
        Call<SearchProductResponse> call = apiInterface.searchProducts(query,
                AppSharedPref.read("ADMIN_AUTH_TOKEN", ""));
        call.enqueue(new Callback<SearchProductResponse>() {
            @Override
            public void onResponse(Call<SearchProductResponse> call, Response<SearchProductResponse> response) {
                if (response.isSuccessful()) {
                    SearchProductResponse searchProductResponse = response.body();
                    if (searchProductResponse != null && searchProductResponse.getItems() != null && !searchProductResponse.getItems().isEmpty()) {
                        // Because the list is cleared before refilling, the first match passes
                        // through addToCart while it is empty, and the abandoned-cart subscription
                        // is requested again.
                        mCart.clear();

                        //loop through our cart and add items
                        for (int i = 0; i < addToCartResponseModels.size(); i++) {
                            AddToCartResponseModel addToCartItem = addToCartResponseModels.get(i);
                            // Server items missing from the search result are deleted from the
                            // server cart through deleteEntireProductCall. This includes any item
                            // dropped by the visibility and status filters in searchQuery.
                            Product currentProduct = findProductBySku(addToCartItem.getSku(), searchProductResponse.getItems());
                            if (currentProduct != null) {
                                currentProduct.setCartQty(addToCartItem.getQty());
                                currentProduct.setCartItemId(addToCartItem.getItemId());
                                // Only the first matched item can supply the quote id, and only
                                // when none is known yet.
                                if (mQuoteId == null) {
                                    mQuoteId = addToCartItem.getQuoteId();
                                }
                                addToCart(currentProduct);
                            } else {
                                // A stand-alone product is built from the server item so the
                                // delete call has its cart item id, and the listener and analytics
                                // get its sku, name, quantity and price.
                                Product unAvailableProduct = new Product();
                                unAvailableProduct.setSku(addToCartItem.getSku());
                                unAvailableProduct.setName(addToCartItem.getName());
                                unAvailableProduct.setCartItemId(addToCartItem.getItemId());
                                unAvailableProduct.setCartQty(addToCartItem.getQty());
                                unAvailableProduct.setPrice_display(addToCartItem.getPrice());
                                deleteEntireProductCall(unAvailableProduct);

                            }
                        }
                        if (cartManagerAddRemoveListener != null) {
                            cartManagerAddRemoveListener.cartProducts(mCart);
                        }
                    } else {
                        // The local list is cleared only when a listener is set.
                        if (cartManagerAddRemoveListener != null) {
                            mCart.clear();
                            cartManagerAddRemoveListener.error("No cart item found");
                        }
                    }
                } else {
                    String errorMessage;
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        errorMessage = jsonObject.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = "An error occurred";
                    }
                    if (cartManagerAddRemoveListener != null) {
                        cartManagerAddRemoveListener.error(errorMessage);
                        App.getInstance().showToast(errorMessage);
                    }
                }

            }

            @Override
            public void onFailure(Call<SearchProductResponse> call, Throwable t) {
                if (cartManagerAddRemoveListener != null) {
                    cartManagerAddRemoveListener.error(t.getMessage());
                }
            }
        });
    }

    /**
     * Every insert into mCart goes through here. It requests the abandoned-cart subscription when
     * the list goes from empty to non-empty.
     */
    private void addToCart(Product product) {
        if(mCart.isEmpty()){
            FireBaseAnalyticsUtil.subcribeToAbondonCart();
        }
        mCart.add(product);
    }

    /**
     * Neither notifies the listener nor calls unsubcribeToAbondonCart.
     */
    public void removeAllCartItems() {
        mCart = new ArrayList<>();
        mQuoteId = null;
    }

    /**
     * Builds a products search that keeps items with visibility 4 and status 1 and sku in the
     * comma-joined list, sorted newest first and limited to the first page of 100 results. It
     * changes the given models: for a bundle, the sku is cut before its first hyphen, so "ABC-12"
     * becomes "ABC".
     */
    public static String searchQuery(List<AddToCartResponseModel> addToCartResponseModels) {
        List<String> cartProductList = new ArrayList<>();
        String query = "products?";
        query += "searchCriteria[filterGroups][1][filters][0][field]=visibility&";
        query += "searchCriteria[filterGroups][1][filters][0][value]=4&";
        query += "searchCriteria[filterGroups][1][filters][0][conditionType]=eq&";
        query += "searchCriteria[filterGroups][2][filters][0][field]=status&";
        query += "searchCriteria[filterGroups][2][filters][0][value]=1&&";
        for (AddToCartResponseModel model : addToCartResponseModels) {
            // A null product type is treated as not a bundle.
            if(model.getProductType()!=null && model.getProductType().equalsIgnoreCase("bundle")){
                String sku = model.getSku();
                if(sku.contains("-")){
                    sku = sku.substring(0,sku.indexOf("-"));
                }
                model.setSku(sku);
            }
            cartProductList.add(model.getSku());

        }
        // An empty model list gives an empty sku value.
        String cartProductString = TextUtils.join(",", cartProductList);
        query += "searchCriteria[filterGroups][3][filters][1][field]=sku&";
        query += "searchCriteria[filterGroups][3][filters][1][value]=" + cartProductString + "&";
        query += "searchCriteria[filterGroups][3][filters][1][conditionType]=in&";
        query += "searchCriteria[sortOrders][0][field]=created_at&";
        query += "searchCriteria[sortOrders][0][direction]=DESC&";
        query += "searchCriteria[pageSize]=100&searchCriteria[currentPage]=1";
        return query;
    }

    /**
     * Matches by sku ignoring case. The local add and remove helpers match by getId instead.
     */
    public boolean isItemAvailableInCart(String sku) {
        boolean result = false;
        if (mCart != null && !mCart.isEmpty()) {
            for (int i = 0; i < mCart.size(); i++) {
                if (mCart.get(i).getSku().equalsIgnoreCase(sku)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @param isRemove true means REMOVE from cart , false means ADD_NEW to cart
     */
    public void addUpdateCart(final Product product, Integer qty, boolean isRemove) {
        if (isRemove && qty == 0) {
            deleteEntireProduct(product);
            return;
        }
        if (isRemove) {
            if (isItemAvailableInCart(product.getSku())) {
                mCurrentMode = MODE_REMOVE_CART;
                mProduct = product;
                if(isUserLogin()) {
                    if (mQuoteId == null) {
                        // The local list is changed before the quote id arrives, and
                        // getQuoteIdCall later sends one less than the product's cart quantity.
                        removeFromLocalCart(product, qty);
                        getQuoteIdCall(product, false, null);
                    } else {
                        removeFromLocalCart(product, qty);
                        addUpdateCartCall(product, qty, true);
                    }
                }else{
                    removeFromLocalCart(product);
                }
            }
        } else {
            mCurrentMode = MODE_ADD_CART;
            mProduct = product;

            if (isUserLogin()) {
                addToLocalCart(product, qty);
                if (mQuoteId == null) {
                    getQuoteIdCall(product, false, qty);
                } else {
                    addUpdateCartCall(product, qty, false);
                }
            } else {
                addToLocalCart(product);
            }

            // Add-to-cart tracking fires only for a quantity of 1, whether logged in or not.
            if (qty == 1) {
                WebEngageEventsCall.TrackAddToCart(product);
            }
        }
    }

    /**
     * Acts only for a logged-in user and leaves mCart alone until the server accepts.
     * addProductToCart then adds one local unit in sync mode. For a guest, nothing happens.
     */
    public void syncAddProducts(final Product product, Integer qty) {
            mCurrentMode = MODE_SYNC_ADD_CART;
            mProduct = product;
            if(isUserLogin()) {
                if (mQuoteId == null) {
                    getQuoteIdCall(product, false, qty);
                } else {
                    addUpdateCartCall(product, qty, false);
                }
            }
    }


    /**
     * Acts only when the sku is in the cart. Logged in, it makes a server delete, which also
     * removes the entry locally, fetching the quote id first when needed. A guest's entry is
     * removed locally only.
     */
    public void deleteEntireProduct(final Product product) {
        if (isItemAvailableInCart(product.getSku())) {
            mCurrentMode = MODE_REMOVE_CART;
            mProduct = product;
            if (isUserLogin()) {
                if (mQuoteId == null) {
                    getQuoteIdCall(product, true, null);
                } else {
                    deleteEntireProductCall(product);
                }

            } else {
                removeFromLocalCart(product, 0);
            }
        }
    }

    /**
     * Sets an existing entry's quantity to qty, or appends the product with qty. When an entry
     * with the same id is a different object, the passed product's own quantity is left unchanged.
     * The listener is told either way.
     */
    private void addToLocalCart(Product product, int qty) {
        int position = -1;
        for (int i = 0; i < mCart.size(); i++) {
            if (mCart.get(i).getId() == product.getId()) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            mCart.get(position).setCartQty(qty);
        } else {
            product.setCartQty(qty);
            addToCart(product);
        }
        if (cartManagerAddRemoveListener != null) {
            cartManagerAddRemoveListener.productAddedToCart(product);
        }
    }

    /**
     * Adds one to an existing entry's quantity, so 2 becomes 3, or appends the product with
     * quantity 1.
     */
    private void addToLocalCart(Product product) {
        int position = -1;
        for (int i = 0; i < mCart.size(); i++) {
            if (mCart.get(i).getId() == product.getId()) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            int newQty = mCart.get(position).getCartQty() + 1;
            mCart.get(position).setCartQty(newQty);
        } else {
            product.setCartQty(1);
            addToCart(product);
        }
        if (cartManagerAddRemoveListener != null) {
            cartManagerAddRemoveListener.productAddedToCart(product);
        }
    }

    /**
     * Takes one off the matching entry and removes it when the result is 0, also setting the
     * passed product's quantity to 0. When no entry matches, nothing changes but the listener is
     * still told.
     */
    private void removeFromLocalCart(Product product) {
        int position = -1;
        for (int i = 0; i < mCart.size(); i++) {
            if (mCart.get(i).getId() == product.getId()) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            int newQty = mCart.get(position).getCartQty() - 1;
            if (newQty == 0) {
                product.setCartQty(0);
                removeFromCart(position);
            } else {
                mCart.get(position).setCartQty(newQty);
            }
        }
        if (cartManagerAddRemoveListener != null) {
            cartManagerAddRemoveListener.productRemoveFromCart(product);
        }
    }


    /**
     * The counterpart of addToCart: when the last entry goes, the abandoned-cart subscription is
     * dropped.
     */
    private void removeFromCart(int position) {
        mCart.remove(position);
        if(mCart.isEmpty()){
            FireBaseAnalyticsUtil.unsubcribeToAbondonCart();
        }
    }

    /**
     * Sets the matching entry to qty, or removes it when qty is 0. The listener is told even when
     * nothing matched.
     */
    private void removeFromLocalCart(Product product, int qty) {
        int position = -1;
        for (int i = 0; i < mCart.size(); i++) {
            if (mCart.get(i).getId() == product.getId()) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            if (qty == 0) {
                product.setCartQty(0);
                removeFromCart(position);
            } else {
                mCart.get(position).setCartQty(qty);
            }
        }
        if (cartManagerAddRemoveListener != null) {
            cartManagerAddRemoveListener.productRemoveFromCart(product);
        }
    }

    /**
     * @param toDelete indicates either add to cart mode or delete from cart mode
     */
    private void addUpdateCartCall(final Product product, Integer qty, final boolean toDelete) {

        int quantity = qty != null ? qty : 1;
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // A bundle's sku is cut at its first hyphen on the product itself, so later sku lookups use
        // the shorter form.
        if(product.getType_id() != null && product.getType_id().contentEquals("bundle") && product.getSku().contains("-")){
            product.setSku(product.getSku().split("-")[0]);
        }
        CartItemModel cartItemModel = product.getCartItemId() > 0 ? new CartItemModel(product.getSku(), mQuoteId, quantity, product.getCartItemId())
                : new CartItemModel(product.getSku(), mQuoteId, quantity);

        // Bundle options are attached only when adding a new line, meaning no cart item id and not
        // a removal.
        if (!toDelete && product.getCartItemId() <= 0 && product.getType_id() != null
                && product.getType_id().contentEquals("bundle")) {

            CartItemExtensionAttribute extensionAttribute = new CartItemExtensionAttribute();
            if(product.getExtensionAttributes()!=null && product.getExtensionAttributes().getBundleProductOption()!=null) {
                for (BundleProductOptionModel bundleProductOptionModel : product.getExtensionAttributes().getBundleProductOption()) {
                    if(bundleProductOptionModel.getProductLinks()!=null && !bundleProductOptionModel.getProductLinks().isEmpty()) {
                        // An option whose first link has a null id is skipped. The id is parsed as
                        // an int, and a non-numeric id throws NumberFormatException.
                        if(bundleProductOptionModel.getProductLinks().get(0).getId()!=null) {
                            extensionAttribute.addBundleOption(new CartItemBundleOption(bundleProductOptionModel.getProductLinks().get(0).getQty()
                                    , bundleProductOptionModel.getOptionId(),
                                    new int[]{Integer.parseInt(bundleProductOptionModel.getProductLinks().get(0).getId())}));
                        }
                    }
                }
            }


            // A product option is set only when at least one bundle option was collected.
            if (extensionAttribute.getBundle_options() != null && !extensionAttribute.getBundle_options().isEmpty()) {
                cartItemModel.setProductOption(new CartItemProductOption(extensionAttribute));
            }
        }

        addProductToCart(toDelete, product, apiInterface, cartItemModel, qty);
    }

    /**
     * Sends the item with AUTH_TOKEN. On success the cart update is tracked, and for an add the
     * returned item id is stored so later changes update the same line. When the server rejects
     * the call and a listener is set, the local change is undone; a failure to reach the server
     * undoes nothing.
     */
    public void addProductToCart(final boolean toDelete, final Product product, ApiInterface apiInterface, CartItemModel cartItemModel, final Integer qty) {
        Call<AddToCartResponseModel> call = apiInterface.addProductToCart(new CartItemRequestModel(cartItemModel), AppSharedPref.read("AUTH_TOKEN", ""));
        // Counted before enqueue and taken off when the call ends, answered or failed.
        addPendingRequestCounter();
        call.enqueue(new Callback<AddToCartResponseModel>() {
            @Override
            public void onResponse(Call<AddToCartResponseModel> call, Response<AddToCartResponseModel> response) {
                if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                    WebEngageEventsCall.TrackCartUpdated(product);
                    if (!toDelete) {
                        product.setCartItemId(response.body().getItemId());
                        Log.d(TAG_CART, "Add success");
                        // In sync mode mCart was not touched beforehand, so one unit is added now.
                        if (mCurrentMode == MODE_SYNC_ADD_CART) {
                            addToLocalCart(product);
                        }
                    } else {
                        Log.d(TAG_CART, "Remove success");
                    }
                } else {
                    String errorMessage;
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        errorMessage = jsonObject.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = "An error occurred";
                    }
                    if (cartManagerAddRemoveListener != null) {

                        if (mCurrentMode != MODE_SYNC_ADD_CART) {

                            // Nothing is undone when qty is null.
                            if (qty != null) {
                                // The undo is always one unit. For example, a logged-in add that
                                // set an entry from 2 to 3 goes back to 2 when it fails.
                                if (toDelete) {
                                    Log.d(TAG_CART, "Remove failed -- resume +1 ");
                                    addToLocalCart(product);
                                } else {
                                    Log.d(TAG_CART, "Add failed -- resume -1 --  " + errorMessage);
                                    removeFromLocalCart(product);
                                }
                            }
                        } else {
                            Log.d(TAG_CART, "Sync Remove failed -- " + product.getName());
                            // A failed sync removes the whole entry, if present, rather than one
                            // unit.
                            if (isItemAvailableInCart(product.getSku())) {
                                removeFromLocalCart(product, 0);
                            }
                        }


                        cartManagerAddRemoveListener.error(errorMessage);
                    }
                }
                // Counted down only after the local list and listener have been handled, on
                // success or rejection.
                subtractPendingRequestCounter();
            }

            @Override
            public void onFailure(Call<AddToCartResponseModel> call, Throwable t) {
                Log.e("RESPONSE", "" + t.getMessage());
                if (cartManagerAddRemoveListener != null) {
                    cartManagerAddRemoveListener.error(t.getMessage());
                    App.getInstance().showToast(t.getMessage());
                }
                // A failure to reach the server counts the request down without touching mCart.
                subtractPendingRequestCounter();
            }
        });
    }

    /**
     * Removes the entry locally before the request is sent. It is not restored if the server
     * rejects the delete or can't be reached.
     */
    private void deleteEntireProductCall(final Product product) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The server line is chosen by the product's cart item id, sent as text.
        Call<String> call = apiInterface.deleteItemFromCart(String.valueOf(product.getCartItemId()), AppSharedPref.read("AUTH_TOKEN", ""));
        removeFromLocalCart(product, 0);
        addPendingRequestCounter();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                    WebEngageEventsCall.TrackRemovedToCart(product);
                    WebEngageEventsCall.TrackCartUpdated(product);
                    Log.d(TAG_CART, "deleteEntireProductCall true");

                } else {
                    String errorMessage;
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        errorMessage = jsonObject.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = "An error occurred";
                    }
                    if (cartManagerAddRemoveListener != null) {
                        cartManagerAddRemoveListener.error(errorMessage);
                        Log.d(TAG_CART, "deleteEntireProductCall --- false: " + errorMessage);
                        App.getInstance().showToast(errorMessage);
                    }

                }

                subtractPendingRequestCounter();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (cartManagerAddRemoveListener != null) {
                    cartManagerAddRemoveListener.error(t.getMessage());
                    App.getInstance().showToast(t.getMessage());
                }
                subtractPendingRequestCounter();
            }
        });
    }

    private void addPendingRequestCounter() {
        numOfRequestsPending++;
    }

    /**
     * At zero it only logs. Otherwise it counts down and posts Boolean true on the default
     * EventBus, so subscribers can read getNumOfRequestsPending.
     */
    private void subtractPendingRequestCounter() {
        if (numOfRequestsPending > 0) {
            numOfRequestsPending--;
            Log.d(TAG_CART, "numOfRequestsPending after: " + numOfRequestsPending);
            EventBus.getDefault().post(true);
        } else {
            Log.d(TAG_CART, "No pending requests");
        }
    }

    /**
     * Zero means no add, update or delete call is in flight. Quote-id, cart and search calls are
     * not counted.
     */
    public int getNumOfRequestsPending() {
        return numOfRequestsPending;
    }

    /**
     * Holds a single product, and each call replaces the previous one.
     */
    public void setAlgoliaCacheProduct(Product model){
        algoliaCacheProduct = model;
    }

    public Product getAlgoliaCacheProduct(){
        return algoliaCacheProduct;
    }
}
