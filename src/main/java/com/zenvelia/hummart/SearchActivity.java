/*
 * Searches the catalogue from a text field, lists matching products and opens a product's detail
 * screen on tap. Each search empties the list, resets paging, cancels tracked requests and asks
 * for suggestions. The reply either fills the list directly or, with a total count of -1, names a
 * category whose products loadProducts then fetches page by page. Paging state (mCurrentPage,
 * mTotalPages, categoryId) is shared by searchKeyword, loadProducts, searchQuery and loadNextPage,
 * and because searchQuery reads mCurrentPage the page number must be set before loadProducts runs.
 * Adapter events update the cart counter, show errors and toggle the wait dialog.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvelia.hummart.adapter.ProductListAdapter;
import com.zenvelia.hummart.adapter.RecyclerViewItemListener;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.SearchProductResponse;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity {
    private Context mContext;
    private ApiInterface apiService;
    /**
     * Requests a new search cancels; created by the first addNetworkCall, so it stays null until a
     * request has been made.
     */
    private List<Call<SearchProductResponse>> mSearchNetworkCalls;
    private KProgressHUD waitDialog;
    private ProductListAdapter mAdapterProducts;
    private RecyclerView mRecyclerView;
    private AppCompatEditText txt_search;
    private ProgressBar mProgressBar;
    private ImageView mNoProductFound;
    /**
     * One-based number of the category page last requested, and the page count worked out from a
     * category reply; a new search sets them back to 1 and 0.
     */
    private int mCurrentPage = 1, mTotalPages;
    private String categoryId;
    /**
     * Products per category page, used both in the request and to turn the total count into a page
     * count.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Forwards adapter events: a tap opens the product detail by SKU, and bundle products also
     * pass a banner flag and their minimum and maximum prices; string actions handle cart updates,
     * error toasts and the wait dialog.
     */
    private final RecyclerViewItemListener<Product> productRecyclerViewItemListener = new RecyclerViewItemListener<Product>() {
        @Override
        public void itemClick(Product item) {
            Intent intent = new Intent(SearchActivity.this, ProductDetailActivity.class);
            intent.putExtra("productSku", item.getSku());
            if (item.getType_id().equalsIgnoreCase(AppConstant.PARAM_BUNDLE_KEY)) {
                intent.putExtra("isBanner", true);
                intent.putExtra(AppConstant.PARAM_BUNDLE_MIN_PRICE, item.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE));
                intent.putExtra(AppConstant.PARAM_BUNDLE_MAX_PRICE, item.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE));
            }
            startActivity(intent);
        }

        @Override
        public void action(String action) {

        }

        @Override
        public void action(String action, int value) {

        }

        @Override
        public void action(String action, String json) {
            if (action.contentEquals("cart_update")) {
                updateCartCounter();
            } else if (action.contentEquals("error")) {
                showToast(json);
            }
        }

        @Override
        public void action(String action, Boolean flag) {
            if (action.contentEquals("progressing")) {
                showProgressing(flag);
            }
        }

        @Override
        public void action(String action, Product item) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        this.mContext = this;
        init();
    }

    void init() {
        setupToolbarSearch();
        // When offline the dialog is shown and the method returns before any view lookup, adapter
        // or search listener is set up.
        if (!Helper.isNetworkAvailable(SearchActivity.this)) {
            Helper.showInternetErrorDialog(SearchActivity.this);
            return;
        }

        this.apiService = ApiClient.getClient().create(ApiInterface.class);
        mRecyclerView = findViewById(R.id.rview);
        mNoProductFound = findViewById(R.id.no_product_found);
        mProgressBar = findViewById(R.id.pBar);
        findViewById(R.id.txt_search_container).setVisibility(View.VISIBLE);
        txt_search = findViewById(R.id.txt_search);
        mAdapterProducts = new ProductListAdapter(this);
        mAdapterProducts.AddItemListener(productRecyclerViewItemListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapterProducts);
        // The wait dialog is shown and hidden only through the adapter's "progressing" action; the
        // inline progress bar covers the search requests.
        waitDialog = new KProgressHUD(this);
        waitDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        waitDialog.setLabel(getString(R.string.please_wait));

        txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String queryString = txt_search.getText().toString();
                    // Queries need at least two characters: "a" shows the hint toast, while "ab"
                    // starts a search and hides the keyboard.
                    if (queryString.length() > 1) {
                        searchKeyword(queryString);
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(txt_search.getWindowToken(), 0);
                    } else {
                        Toast.makeText(SearchActivity.this, R.string.hint_search, Toast.LENGTH_SHORT).show();
                    }
                    // The search key is consumed whether or not a search started; other editor
                    // actions fall through to the system.
                    return true;
                }
                return false;
            }
        });
    }

    void searchKeyword(String queryString) {

        // A new search starts from an empty list on page one with no known page count, and cancels
        // tracked requests so replies to the previous search do not reach onResponse and cannot
        // add to this list.
        mAdapterProducts.clearItems();
        mAdapterProducts.notifyDataSetChanged();
        mCurrentPage = 1;
        mTotalPages = 0;

        clearPreviousNetworkCalls();

        mNoProductFound.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // Customers without stored info are searched as group 0.
        final int groupId;
        if (AppSharedPref.getCustomerInfoModel() != null)
            groupId = AppSharedPref.getCustomerInfoModel().getGroup_id();
        else
            groupId = 0;

        // Uri.encode escapes the typed text so spaces and reserved characters stay inside one path
        // segment; the group id follows as a query parameter.
        final String query = "https://shop.example/rest/V1/search/suggestions/" + Uri.encode(queryString) + "?group_id=" + groupId;

        Call<SearchProductResponse> call = apiService.getSearchSuggestions(
                query, AppSharedPref.read("ADMIN_AUTH_TOKEN", ""));

        Log.d("QUERY", query);

        call.enqueue(new Callback<SearchProductResponse>() {
            @Override
            public void onResponse(Call<SearchProductResponse> call, Response<SearchProductResponse> response) {
                if (response.isSuccessful()) {
                    SearchProductResponse searchResponse = response.body();

                    if (searchResponse != null) {

                        // A total count of -1 means the suggestion points to a category to load instead
                        if (searchResponse.getTotal_count() == -1) {
                            List<Product> itemList = searchResponse.getItems();
                            if (itemList != null && itemList.size() > 0) {
                                // The category id is read from the type id of the first suggestion
                                // item; the progress bar stays visible until the loadProducts
                                // reply hides it.
                                categoryId = itemList.get(0).getType_id();
                                loadProducts(categoryId);
                            }
                        } else {

                            if (searchResponse.getItems() != null && searchResponse.getItems().size() > 0) {

                                // This path attaches no scroll listener, and with mTotalPages
                                // reset to zero, loadNextPage requests nothing for these results.
                                mAdapterProducts.addItems(searchResponse.getItems());
                                mAdapterProducts.notifyDataSetChanged();

                                mNoProductFound.setVisibility(View.GONE);

                                FireBaseAnalyticsUtil fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(mContext);
                                fireBaseAnalyticsUtil.postSearchResultEvent(searchResponse.getItems(), queryString);
                                mProgressBar.setVisibility(View.GONE);

                            } else {
                                mNoProductFound.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.GONE);
                            }

                        }
                    }

                } else {
                    if (response.errorBody() != null)
                        showToast(response.errorBody().toString());
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<SearchProductResponse> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // Suggestion calls and the category page calls of loadProducts are tracked for
        // cancellation.
        addNetworkCall(call);
    }

    private void showProgressing(Boolean flag) {
        if (flag) {
            waitDialog.show();
        } else {
            waitDialog.dismiss();
        }
    }

    /**
     * Cancels every tracked request not already cancelled and empties the list; before the first
     * request it does nothing.
     */
    void clearPreviousNetworkCalls() {
        if (mSearchNetworkCalls != null && mSearchNetworkCalls.size() > 0) {
            for (Call<SearchProductResponse> call : mSearchNetworkCalls) {
                if (!call.isCanceled()) call.cancel();
            }
            mSearchNetworkCalls.clear();
        }
    }

    /**
     * Creates the list on first use.
     */
    void addNetworkCall(Call<SearchProductResponse> call) {
        if (mSearchNetworkCalls == null) {
            mSearchNetworkCalls = new ArrayList<>();
        }
        mSearchNetworkCalls.add(call);
    }

    /**
     * Fetches one page of a category's products, the page number coming from mCurrentPage through
     * searchQuery, and appends it to the list. Each non-empty page recomputes mTotalPages and
     * replaces the scroll listener that asks for the next page.
     */
    void loadProducts(String categoryID) {
        if (!Helper.isNetworkAvailable(mContext)) {
            Helper.showInternetErrorDialog(mContext);
            return;
        }

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // Customers without stored info use group 0, as in searchKeyword.
        int groupId;
        if (AppSharedPref.getCustomerInfoModel() != null)
            groupId = AppSharedPref.getCustomerInfoModel().getGroup_id();
        else
            groupId = 0;

        // The group id is joined with & because the path from searchQuery already opens the query
        // string.
        final String query = "https://shop.example/rest/V1/"
                + searchQuery(categoryID) + "&group_id=" + groupId;

        Log.d("QUERY", query);

        Call<SearchProductResponse> call = apiInterface.searchProducts(query, AppSharedPref.read("ADMIN_AUTH_TOKEN", ""));
        call.enqueue(new Callback<SearchProductResponse>() {
            @Override
            public void onResponse(Call<SearchProductResponse> call, Response<SearchProductResponse> response) {
                if (response.isSuccessful()) {
                    SearchProductResponse searchResponse = response.body();
                    if (searchResponse != null) {
                        if (searchResponse.getItems() != null && searchResponse.getItems().size() > 0) {

                            //Total pages
                            mTotalPages = (int) Math.ceil((double) searchResponse.getTotal_count() / (double) PAGE_SIZE);

                            mAdapterProducts.addItems(searchResponse.getItems());

                            // The category id must be a decimal integer string here, since
                            // Integer.parseInt turns it into the key for the category name sent to
                            // analytics.
                            if (categoryID != null) {
                                FireBaseAnalyticsUtil fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(mContext);
                                fireBaseAnalyticsUtil.postSearchResultEvent(searchResponse.getItems(), Helper.getCategoryName(Integer.parseInt(categoryID)));
                            }

                            mAdapterProducts.notifyDataSetChanged();

                            // Load the next page once the list comes to rest on its last item;
                            // the listener of an earlier page or search goes first, so each end
                            // of the list asks for one page.
                            mRecyclerView.clearOnScrollListeners();
                            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                }

                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                        // The next page is asked for only when scrolling stops
                                        // with the last item fully visible: with 50 items loaded,
                                        // position 49 must be completely on screen. The cast
                                        // relies on the LinearLayoutManager set in init.
                                        int lastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                                        if (lastPosition == mAdapterProducts.getItemCount() - 1) {
                                            loadNextPage();
                                        }
                                    }
                                }
                            });
                        } else {
                            mNoProductFound.setVisibility(View.VISIBLE);
                        }
                    }
                    // The progress bar is hidden after any successful reply, with or without
                    // items.
                    mProgressBar.setVisibility(View.GONE);
                } else {

                    showToast(response.errorBody().toString());
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<SearchProductResponse> call, Throwable t) {
                // A page cancelled by a new search leaves the screen to that search.
                if (call.isCanceled()) return;
                showToast(t.getMessage());
                mProgressBar.setVisibility(View.GONE);
            }
        });
        addNetworkCall(call);
    }

    /**
     * Builds the relative search path: it filters on the category id plus fixed visibility and
     * status values, sorts by creation date newest first, and sets page size and page number. For
     * category 12 on page 2 it ends with pageSize]=50&searchCriteria[currentPage]=2&, which is why
     * the caller appends the group id straight after it.
     */
    String searchQuery(String categoryId) {
        return "products?searchCriteria[filterGroups][0][filters][0][field]=category_id&"
                + String.format("searchCriteria[filterGroups][0][filters][0][value]=%1$s&", categoryId)
                + "searchCriteria[filterGroups][0][filters][0][conditionType]=eq&searchCriteria[filterGroups][1][filters][0][field]=visibility&searchCriteria[filterGroups][1][filters][0][value]=4&searchCriteria[filterGroups][1][filters][0][conditionType]=eq&searchCriteria[filterGroups][2][filters][0][field]=status&searchCriteria[filterGroups][2][filters][0][value]=1&searchCriteria[filterGroups][2][filters][0][conditionType]=eq&searchCriteria[sortOrders][0][field]=created_at&searchCriteria"
                + String.format("[sortOrders][0][direction]=DESC&searchCriteria[pageSize]=%1$s&", PAGE_SIZE)
                + String.format("searchCriteria[currentPage]=%1$s&", mCurrentPage);
    }

    /**
     * Requests the next page only while pages remain: with 3 pages in total, pages 2 and 3 load,
     * and reaching the end of page 3 requests nothing. Until a category reply sets mTotalPages it
     * is 0, so no page is requested.
     */
    void loadNextPage() {
        if (mCurrentPage < mTotalPages) {
            ++mCurrentPage;
            loadProducts(categoryId);
        }
    }
}
