/*
 * Fragment that lists catalogue products from a REST search, thirty per page, filtered either by a
 * banner's field and value or by a category. It also keeps a bottom strip showing how far the cart
 * is from the free-delivery threshold. Arguments from either newInstance overload are read in
 * onCreate, and onViewCreated runs init, which wires the RecyclerView and adapter and requests
 * page one. Each SearchProductResponseCallback appends rows and sets mTotalPages, and scrolling to
 * the last row while idle calls loadNextPage, which requests the next page through the shared
 * mCurrentPage. Cart changes reported by the adapter's listener refresh the activity's counter,
 * the bottom strip and, inside CartActivity, the payable total.
 */
package com.zenvelia.hummart.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvelia.hummart.App;
import com.zenvelia.hummart.BaseActivity;
import com.zenvelia.hummart.CartActivity;
import com.zenvelia.hummart.ProductDetailActivity;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.adapter.ProductListAdapter;
import com.zenvelia.hummart.adapter.RecyclerViewItemListener;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.SearchProductResponse;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.Helper;

import org.json.JSONObject;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductListFragment extends Fragment {

    /**
     * Argument keys: onCreate reads each key only when it is present, so the newInstance overload
     * used decides which filter applies.
     */
    private static final String ARG_PARAM_CATEGORY = "paramCategory";
    private static final String ARG_PARAM_BANNER_KEY = "paramBannerKey";
    private static final String ARG_PARAM_BANNER_REF_ID = "paramBannerRefID";
    private static final String ARG_PARAM_DEEPLINK_DATA = "paramDeepLinkListData";
    /**
     * Sent as the search pageSize and also used as the divisor that turns the server's total_count
     * into mTotalPages.
     */
    private static final int PAGE_SIZE = 30;
    private int mParamCategory;
    private String bannerKey;
    private String bannerRefID;
    private ProductListAdapter mAdapterProducts;
    private ProgressBar mProgressBar;
    private ImageView mNoProductFound;
    /**
     * One-based page index read by searchQuery; init resets it to 1 and loadNextPage advances it.
     */
    private int mCurrentPage = 1;
    /**
     * Stays 0 until a response with items arrives, so loadNextPage requests nothing before the
     * first page lands.
     */
    private int mTotalPages;
    private Context mContext;
    /**
     * Makes the first cart_update hide the bottom strip instead of showing it.
     */
    private boolean isFirstTime = true;
    private boolean isVisibleFirstTime;
    /**
     * Set by the cross button; once true, the strip stays hidden for the life of this fragment
     * instance.
     */
    private boolean isRemovedBottomNote;
    private FrameLayout bottomContainer;
    private TextView tvBottomNote;
    /**
     * Handed to the adapter in init; only the progressing, cart_update and error keys and item
     * clicks trigger anything.
     */
    private final RecyclerViewItemListener<Product> productRecyclerViewItemListener = new RecyclerViewItemListener<Product>() {
        @Override
        public void action(String key) {

        }

        @Override
        public void action(String key, Boolean isProgressing) {
            if (key.contentEquals("progressing")) {
                // The fragment's own spinner is hidden and progress is shown by the host activity,
                // which must extend BaseActivity or the cast throws.
                mProgressBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showProgressing(isProgressing);
                }
            }
        }

        @Override
        public void action(String key, String newValue) {
            if (key.contentEquals("cart_update")) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).updateCartCounter();
                }
                // Recomputes the cart total from CartManager and refreshes the strip before that
                // figure is reused below.
                int totalAmount = updateBottomContainer();
                if (getActivity() instanceof CartActivity) {
                    // Below DELIVERY_MINIMUM_CHARGES, the flat DELIVERY_CHARGES is added to the
                    // total shown; at or above it, nothing is added.
                    int deliveryCharges = totalAmount < AppConstant.DELIVERY_MINIMUM_CHARGES ? AppConstant.DELIVERY_CHARGES : 0;
                    ((CartActivity) getActivity()).updateCartAmountText(String.valueOf(Math.round(totalAmount + deliveryCharges)));
                }
            } else if (key.contentEquals("error")) {
                if (getActivity() != null) {
                    App.getInstance().showExceedItemAlertDialog(getActivity(), newValue);
                }
            }
        }

        @Override
        public void action(String key, int newValue) {

        }

        @Override
        public void action(String key, Product product) {

        }

        @Override
        public void itemClick(Product item) {
            // Opens the detail screen by SKU; bundle products also pass their minimum and maximum
            // bundle prices and the isBanner flag.
            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            intent.putExtra("productSku", item.getSku());
            if (item.getType_id().equalsIgnoreCase(AppConstant.PARAM_BUNDLE_KEY)) {
                intent.putExtra("isBanner", true);
                intent.putExtra(AppConstant.PARAM_BUNDLE_MIN_PRICE, item.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE));
                intent.putExtra(AppConstant.PARAM_BUNDLE_MAX_PRICE, item.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE));
            }
            startActivity(intent);
        }
    };

    public static ProductListFragment newInstance(int categoryId) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_CATEGORY, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    public static ProductListFragment newInstance(String bannerKey, String bannerRefID) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_BANNER_KEY, bannerKey);
        args.putString(ARG_PARAM_BANNER_REF_ID, bannerRefID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // get() tests for presence, so a missing key leaves the field at its default of 0 or
            // null instead of overwriting it.
            if (getArguments().get(ARG_PARAM_CATEGORY) != null) {
                mParamCategory = getArguments().getInt(ARG_PARAM_CATEGORY);
            }
            if (getArguments().get(ARG_PARAM_BANNER_KEY) != null) {
                bannerKey = getArguments().getString(ARG_PARAM_BANNER_KEY);
            }
            if (getArguments().get(ARG_PARAM_BANNER_REF_ID) != null) {
                bannerRefID = getArguments().getString(ARG_PARAM_BANNER_REF_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        return inflater.inflate(R.layout.fragment_product_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onStart() {
        // The adapter already exists here, because init builds it in onViewCreated, which runs
        // before onStart.
        super.onStart();
        // Back from another screen, the loaded rows show the cart's quantities again.
        mAdapterProducts.notifyDataSetChanged();
    }

    void init() {
        View v = getView();
        if (v == null) return;

        bottomContainer = v.findViewById(R.id.bottomContainer);
        tvBottomNote = v.findViewById(R.id.tvBottomNote);
        AppCompatImageView imBottomNoteCross = v.findViewById(R.id.imBottomNoteCross);
        mProgressBar = v.findViewById(R.id.progressBar);
        mNoProductFound = v.findViewById(R.id.no_product_found);
        RecyclerView rView = v.findViewById(R.id.rview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rView.setLayoutManager(linearLayoutManager);
        rView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mAdapterProducts = new ProductListAdapter(getActivity());
        mAdapterProducts.AddItemListener(productRecyclerViewItemListener);
        rView.setAdapter(mAdapterProducts);
        rView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    Objects.requireNonNull(layoutManager);
                    // Pages only when the last row is fully visible after scrolling stops. With an
                    // empty list both sides are -1 (NO_POSITION, and a count of 0 minus 1), so
                    // loadNextPage is still called, but an mTotalPages of 0 makes that call a
                    // no-op.
                    if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == mAdapterProducts.getItemCount() - 1) {
                        loadNextPage();
                    }
                }
            }
        });
        mProgressBar.setVisibility(View.VISIBLE);
        mCurrentPage = 1;
        // false means the response is appended rather than replacing the current rows.
        loadProducts(false);
        // Dismissing the note hides the strip and records the dismissal, so later cart updates
        // keep it hidden.
        imBottomNoteCross.setOnClickListener(view -> {
            isRemovedBottomNote = true;
            bottomContainer.setVisibility(View.GONE);
        });
    }

    void loadNextPage() {
        // For example, a total_count of 95 gives an mTotalPages of 4, so pages 2, 3 and 4 are
        // requested in turn, after which scrolling to the end does nothing.
        if (mCurrentPage < mTotalPages) {
            mCurrentPage++;
            loadProducts(false);
        }
    }

    public void loadProducts(final boolean isLastMinuteBuy) {
        // Without connectivity, only the internet dialog appears and no request is made.
        if (!Helper.isNetworkAvailable(mContext)) {
            Helper.showInternetErrorDialog(mContext);
            return;
        }
        ApiInterface request = ApiClient.getClient().create(ApiInterface.class);
        // searchQuery ends with '&', so the customer group parameter is appended straight after
        // it.
        String url = "https://shop.example/rest/V1/" + searchQuery() + "group_id=";
        if (AppSharedPref.getCustomerInfoModel() != null) {
            url += AppSharedPref.getCustomerInfoModel().getGroup_id();
        } else {
            url += "0";
        }
        // The stored admin token is sent as the request header, or an empty string if none is
        // saved.
        String header = AppSharedPref.read("ADMIN_AUTH_TOKEN", "");
        Call<SearchProductResponse> call = request.searchProducts(url, header);
        // The call is asynchronous; Retrofit on Android delivers the callback on the main thread,
        // so the callback can touch views directly.
        call.enqueue(new SearchProductResponseCallback(isLastMinuteBuy));
    }

    /**
     * Builds the relative search path. For category 12 on page 2 it yields products? followed by
     * category_id eq 12 in group 0, visibility eq 4 in group 1 and status eq 1 in group 2, with
     * newest created_at first, pageSize=30 and currentPage=2, each pair ending in '&'.
     */
    String searchQuery() {
        StringBuilder query = new StringBuilder();
        query.append("products?");
        if (bannerKey != null && bannerRefID != null) {
            query.append("searchCriteria[filterGroups][0][filters][0][field]=" + bannerKey + "&");
            query.append(String.format("searchCriteria[filterGroups][0][filters][0][value]=" + "%1$s&", bannerRefID));
        } else {
            // With neither a banner nor a category, filter group 0 carries only the conditionType
            // parameter below.
            if (mParamCategory != 0) {
                query.append("searchCriteria[filterGroups][0][filters][0][field]=" + "category_id" + "&");
                query.append(String.format("searchCriteria[filterGroups][0][filters][0][value]=" + "%1$s&", mParamCategory));
            }
        }
        query.append("searchCriteria[filterGroups][0][filters][0][conditionType]=eq&");
        query.append("searchCriteria[filterGroups][1][filters][0][field]=visibility&");
        query.append("searchCriteria[filterGroups][1][filters][0][value]=4&");
        query.append("searchCriteria[filterGroups][1][filters][0][conditionType]=eq&");
        query.append("searchCriteria[filterGroups][2][filters][0][field]=status&");
        query.append("searchCriteria[filterGroups][2][filters][0][value]=1&");
        query.append("searchCriteria[filterGroups][2][filters][0][conditionType]=eq&");
        query.append("searchCriteria[sortOrders][0][field]=created_at&");
        query.append("searchCriteria[sortOrders][0][direction]=DESC&");
        query.append(String.format("searchCriteria[pageSize]=%1$s&", PAGE_SIZE));
        query.append(String.format("searchCriteria[currentPage]=%1$s&", mCurrentPage));
        return query.toString();
    }

    void showToast(String msg) {
        App.getInstance().showToast(msg);
    }

    private class SearchProductResponseCallback implements Callback<SearchProductResponse> {

        /**
         * True replaces the current rows with the response instead of appending; init and
         * loadNextPage both pass false.
         */
        private final boolean isLastMinuteBuyProducts;

        public SearchProductResponseCallback(boolean isLastMinuteBuy) {
            this.isLastMinuteBuyProducts = isLastMinuteBuy;
        }

        @Override
        public void onResponse(Call<SearchProductResponse> call, Response<SearchProductResponse> response) {
            if (response.isSuccessful()) {
                SearchProductResponse resp = response.body();
                if (resp != null) {
                    if (resp.getItems() == null || resp.getItems().isEmpty()) {
                        // An empty later page keeps the loaded rows; the placeholder appears only
                        // when nothing has been loaded yet.
                        if (mAdapterProducts.getItemCount() == 0) {
                            mNoProductFound.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mNoProductFound.setVisibility(View.GONE);
                        if (isLastMinuteBuyProducts) {
                            mAdapterProducts.clearItems();
                        }
                        // Recomputed on each non-empty page; for example, a total_count of 61
                        // gives ceil(61 / 30.0) = 3.
                        mTotalPages = (int) Math.ceil(resp.getTotal_count() / (double) PAGE_SIZE);
                        mAdapterProducts.addItems(resp.getItems());
                        mAdapterProducts.notifyDataSetChanged();
                    }
                }
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.GONE);
                try {
                    // Tries the JSON message field of the error body; a missing body, non-JSON
                    // text or an absent key falls back to the HTTP status message.
                    showToast(new JSONObject(response.errorBody().string()).getString("message"));
                } catch (Exception e) {
                    showToast(response.message());
                }
            }
        }

        @Override
        public void onFailure(Call<SearchProductResponse> call, Throwable t) {
            mProgressBar.setVisibility(View.GONE);
            showToast(t.getMessage());
        }
    }

    int updateBottomContainer() {
        // The float cart sum is rounded to whole currency units (for example, 449.6 becomes 450),
        // and that rounded value drives the strip's visibility, text and colour as well as the
        // return value.
        int roundedTotal = Math.round(makeTotals());

        // The first call always hides the strip and clears the flag; later calls show it only when
        // it has not been dismissed and the total is non-zero.
        if (isFirstTime) {
            bottomContainer.setVisibility(View.GONE);
            isFirstTime = false;
        } else if (!isRemovedBottomNote && roundedTotal != 0) {
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            bottomContainer.setVisibility(View.GONE);
        }

        tvBottomNote.setText(getCostText(roundedTotal));
        if (roundedTotal < AppConstant.DELIVERY_MINIMUM_CHARGES) {
            bottomContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange));
        } else {
            bottomContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_dark));
        }
        return roundedTotal;
    }

    float makeTotals() {
        float totals = 0f;

        // Each cart line uses the lower of the catalogue and special prices when both are
        // positive, otherwise the special price if it is positive, otherwise the regular price,
        // multiplied by the cart quantity. For example, catalogue 120, special 100 and quantity 3
        // adds 300, while both at 0 with price 50 and quantity 2 adds 100.
        for (Product product : CartManager.getInstance().getCartProducts()) {
            float final_price;
            float specialPrice = product.getSpecialPrice();
            float cataloguePrice = product.getCataloguePrice();
            if (cataloguePrice > 0 && specialPrice > 0) {
                final_price = cataloguePrice < specialPrice ? cataloguePrice : specialPrice;
                final_price = final_price * product.getCartQty();
            } else if (specialPrice > 0) {
                final_price = specialPrice * product.getCartQty();
            } else {
                final_price = product.getPrice() * product.getCartQty();
            }
            totals += final_price;
        }
        return totals;
    }

    private String getCostText(int totals) {
        if (totals < AppConstant.DELIVERY_MINIMUM_CHARGES) {
            // The shortfall to the free-delivery minimum goes between the shop and free_ship
            // strings with the currency symbol; totals at or above the minimum get the plain
            // free_shipping text.
            int value = AppConstant.DELIVERY_MINIMUM_CHARGES - totals;
            return mContext.getString(R.string.shop) + " " + AppConstant.CURRENCY + value + " " + mContext.getString(R.string.free_ship);
        }
        return mContext.getString(R.string.free_shipping);
    }
}
