/*
 * Shows one catalogue product fetched by SKU from a REST endpoint, with an image slider, a
 * computed price and discount, a cart stepper and a details/more-info tab pair. Each resume reads
 * the intent extras and calls loadProductDetail. Its callback either binds the product at once or,
 * for banner launches, runs a second search request through loadProductPrice, which replaces the
 * product's price attributes before binding. bindData fills the views, picks the price to show,
 * then walks the custom attributes to fill the description, delivery badge, more-info list and
 * unit label. Cart buttons send quantity changes to the CartManager singleton, which reports back
 * through the CartManagerListener callbacks that refresh the stepper and hide the progress HUD.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvelia.hummart.adapter.ProductMoreInfoAdapter;
import com.zenvelia.hummart.adapter.ProductShowcaseAdapter;
import com.zenvelia.hummart.fragment.ExpandableLayoutListener;
import com.zenvelia.hummart.model.AddToCartResponseModel;
import com.zenvelia.hummart.model.ExtensionAttributeModel;
import com.zenvelia.hummart.model.MediaGalleryEntryModel;
import com.zenvelia.hummart.model.MoreInfoPOJO;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.ProductAttributeModel;
import com.zenvelia.hummart.model.SearchProductResponse;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.CartManagerListener;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;
import com.zenvelia.hummart.webengage.WebEngageEventsCall;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the tab labels and cart buttons, and as the cart listener. It
 * registers itself with CartManager only when a cart button is pressed, so the cart callbacks
 * below fire only after such a press.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener, CartManagerListener {
    /**
     * Static, so the value belongs to the class rather than to one screen. A value set by one
     * launch stays in place for later instances unless a new intent carries the "isBanner" extra.
     */
    public static boolean isBanner = false;
    /**
     * These attribute codes are compared case-insensitively against each custom attribute in
     * bindData to decide which view that attribute fills.
     */
    public static final String DESCRIPTION_ATTRIBUTE_NAME = "description";
    public static final String OPTION_ATTRIBUTE_NAME = "option";
    public static final String MORE_INFORMATION_ATTRIBUTE_NAME = "more_information";
    public static final String SPECIAL_PRICE_ATTRIBUTE_NAME = "special_price";
    private Context mContext;
    /**
     * Set from the detail response and read by every cart action and by updateView. It stays null
     * until the first successful response, which is why the click handlers check it before use.
     */
    private Product mProduct;
    /**
     * The initial value matches neither MODE_DETAILS nor MODE_MORE_INFO, so updateTabViews changes
     * nothing until a tab or the description attribute sets one of them.
     */
    private String selectedTab = "details";
    private ScrollView mScroller;
    private ViewPager mImagePager;
    private LinearLayout mIndicatorLayout;
    private KProgressHUD progressDialog;
    private TextView txt_off, txt_name, txt_price, txt_price_old, txt_cart_qty , txt_unit;
    private Button btn_add, btn_remove, btn_add_big;
    private WebView webView;
    /**
     * Filled from intent extras in getExtras, and 0 when the extra is absent. loadProductDetail
     * only copies them into the product when the fetched price is 0 and bundle_max_price is
     * non-zero.
     */
    float bundle_max_price, cataloguePrice;
    /**
     * Count of image entries kept by setUpSlideShow, so createIndicators knows how many dots to
     * draw on each page change.
     */
    private int mTotalImages;
    private String categoryId = "";
    private ImageView expressDelivery;
    private FireBaseAnalyticsUtil fireBaseAnalyticsUtil;
    private TextView tvDetails, tvMoreInfo;
    private RecyclerView rvMoreInfo;

    /**
     * Both are final and set from literals, so Java treats them as constants and allows them as
     * case labels in updateTabViews.
     */
    private final String MODE_DETAILS = "mode_details";
    private final String MODE_MORE_INFO = "mode_more_info";

    private ProductMoreInfoAdapter moreInfoAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before init runs, because init looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        mContext = this;
        // Kept for bindData and the click handlers. getExtras builds its own local instance
        // instead.
        this.fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(this);
        init();
    }

    void init() {
        // Called before btn_back is used further down, which suggests the toolbar setup assigns
        // btn_back.
        setupToolbarProductDetail();
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetailActivity.this, SearchAlgoliaActivity.class);
                startActivity(intent);
            }
        });
        mScroller = findViewById(R.id.mScroller);
        FrameLayout progressBar = findViewById(R.id.progressBar);
        mImagePager = findViewById(R.id.img_pager);
        mIndicatorLayout = findViewById(R.id.indicator_layout);
        txt_off = findViewById(R.id.txt_off);
        txt_name = findViewById(R.id.txt_name);
        txt_price = findViewById(R.id.txt_price);
        txt_unit = findViewById(R.id.text_unit);
        expressDelivery = findViewById(R.id.expressDelivery);
        txt_price_old = findViewById(R.id.txt_price_old);
        txt_cart_qty = findViewById(R.id.txt_cart_qty);
        btn_add_big = findViewById(R.id.btn_add_big);
        btn_add = findViewById(R.id.btn_add);
        btn_remove = findViewById(R.id.btn_remove);
        webView = findViewById(R.id.webViewDescription);
        tvDetails = findViewById(R.id.tvDetails);
        tvMoreInfo = findViewById(R.id.tvMoreInformation);
        rvMoreInfo = findViewById(R.id.rvMoreInfo);
        tvDetails.setOnClickListener(this);
        tvMoreInfo.setOnClickListener(this);
        btn_add_big.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_remove.setOnClickListener(this);
        // Clicks on the progress overlay go to onClick, where no case matches them, so they are
        // consumed and do nothing.
        progressBar.setOnClickListener(this);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A push-notification launch may have no screen beneath it, so the back button
                // opens MainActivity instead of just closing, matching onBackPressed.
                App.getInstance().refreshDialogParameters();
                if (getIntent().hasExtra("isPushNotification")) {
                    navigateToMainActivityScreen();
                } else {
                    finish();
                }
            }
        });
        App.getInstance().refreshDialogParameters();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so returning to this screen refetches the
        // product and rebinds the views with current cart quantities.
        getExtras();
    }

    void getExtras() {
        FireBaseAnalyticsUtil fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(this);
        if (getIntent().hasExtra("isBanner")) {
            // Written through this but stored in the static field, so the flag carries over to
            // later instances of the activity.
            this.isBanner = getIntent().getExtras().getBoolean("isBanner");
        }

        if (getIntent().hasExtra("bundleItemMaxPrice")) {
            // The cast unboxes the extra, so the sender must store it as a Float. A value of
            // another numeric type makes the cast throw.
            this.bundle_max_price = (float) getIntent().getExtras().get("bundleItemMaxPrice");
        }
        if (getIntent().hasExtra("cataloguePrice")) {
            this.cataloguePrice = (float) getIntent().getExtras().get("cataloguePrice");
        }
        if (getIntent().hasExtra("productSku")) {
            String productSku = getIntent().getStringExtra("productSku");
            // No request is made when the intent lacks "productSku", and the screen then stays as
            // inflated.
            loadProductDetail(productSku);
        }

        if (getIntent().hasExtra("isPushNotification")) {
            fireBaseAnalyticsUtil.logCustomNotificationEvent(AppConstant.NOTIFICATION_OPENED, null);
        }

        if (getIntent().hasExtra("campaign_name")) {
            fireBaseAnalyticsUtil.logNotificationCampaignEvent(getIntent().getStringExtra("campaign_name"), "Push", "Android");
        }

    }

    void loadProductDetail(String sku) {
        // Without a network connection the method shows a dialog and returns before creating the
        // HUD or hiding the scroller.
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(this);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressDialog.setLabel(getString(R.string.please_wait));
        }
        showProgressing(true);
        // The content is hidden until a successful response arrives, so stale or empty views never
        // show while loading.
        findViewById(R.id.mScroller).setVisibility(View.INVISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Stays 0 for a guest with no stored customer info, and is sent as the group_id query
        // parameter.
        int customer_group_id = 0;
        if (AppSharedPref.getCustomerInfoModel() != null) {
            customer_group_id = AppSharedPref.getCustomerInfoModel().getGroup_id();
        }

        if(getIntent().hasExtra("categoryId")) {
            categoryId = getIntent().getStringExtra("categoryId");
        }

        // Uri.encode percent-escapes the SKU so characters such as spaces or slashes cannot change
        // the path. For example, "AB 12/3" becomes "AB%2012%2F3".
        String url = "https://store.example/rest/V1/products/" + Uri.encode(sku) + "?group_id=" + customer_group_id;
        Log.d("QUERY", url);

        Call<Product> call = apiService.getProductDetail(url, AppSharedPref.read("ADMIN_AUTH_TOKEN", ""));
        call.enqueue(new Callback<Product>() {
            @Override
            public void onResponse(Call<Product> call, Response<Product> response) {
                if (response.isSuccessful()) {
                    mProduct = response.body();
                    if (mProduct != null) {

                        // Banner launches skip binding here and leave the content hidden and the
                        // HUD showing. loadProductPrice binds the product and clears both once its
                        // own request answers.
                        if(isBanner) {
                            loadProductPrice(mProduct);
                            return;
                        }

                        // Only a product whose fetched price is 0 takes prices from the intent.
                        // For example, price 0 with bundleItemMaxPrice 899 stores "899.0" as the
                        // bundle max price and the intent's catalogue price as the catalog rule
                        // price.
                        if (mProduct.getPrice() == 0 && bundle_max_price != 0) {
                            ExtensionAttributeModel extensionAttributeModel = mProduct.getExtensionAttributes();
                            extensionAttributeModel.setBundleMaxPrice(String.valueOf(bundle_max_price));
                            extensionAttributeModel.setCatalog_rule_price(String.valueOf(cataloguePrice));

                            // Bundles then overwrite the bundle min and max prices with the
                            // dedicated bundle extras when those are present, replacing the
                            // bundleItemMaxPrice value set just above.
                            if (mProduct.getType_id().equalsIgnoreCase(AppConstant.PARAM_BUNDLE_KEY)) {
                                if (getIntent().hasExtra(AppConstant.PARAM_BUNDLE_MIN_PRICE)) {
                                    float min_bundle_price = (float) getIntent().getExtras().get(AppConstant.PARAM_BUNDLE_MIN_PRICE);
                                    extensionAttributeModel.setBundleMinPrice(String.valueOf(min_bundle_price));
                                }

                                if (getIntent().hasExtra(AppConstant.PARAM_BUNDLE_MAX_PRICE)) {
                                    float max_bundle_price = (float) getIntent().getExtras().get(AppConstant.PARAM_BUNDLE_MAX_PRICE);
                                    extensionAttributeModel.setBundleMaxPrice(String.valueOf(max_bundle_price));
                                }
                            }

                            mProduct.setExtensionAttributes(extensionAttributeModel);
                        }

                        bindData(mProduct);
                    }
                    // Shown even when the body is null. A non-2xx response leaves the content
                    // hidden and only dismisses the HUD.
                    findViewById(R.id.mScroller).setVisibility(View.VISIBLE);
                }
                showProgressing(false);
            }

            @Override
            public void onFailure(Call<Product> call, Throwable t) {
                showProgressing(false);
            }
        });
    }

    void bindData(Product product) {
        findViewById(R.id.lbl_title).setVisibility(View.VISIBLE);
        setTitle(product.getName());
        // Passing the gallery list builds the pager and its dot indicators, or shows the
        // placeholder when the list is empty.
        setUpSlideShow(product.getMediaGalleryEntries());
        txt_name.setText(product.getName());
        txt_cart_qty.setText(String.valueOf(product.getCartQty()));
        // These locals read the product's own prices. The cataloguePrice local hides the field
        // filled from the intent extra.
        float specialPrice = product.getSpecialPrice();
        float cataloguePrice = product.getCataloguePrice();
        // When the catalogue, special and base prices are all positive, the lower of the catalogue
        // and special prices is shown. For example, price 500, special 450 and catalogue 420 show
        // 420, strike through 500, and pass (500, 420) to the discount helper.
        if (cataloguePrice > 0 && specialPrice > 0 && product.getPrice() > 0) {
            float priceTobeDisplayed;
            if (cataloguePrice < specialPrice) {
                priceTobeDisplayed = cataloguePrice;
            } else {
                priceTobeDisplayed = specialPrice;
            }
            txt_off.setText(Math.round(Helper.calculateDiscountPercentage(product.getPrice(), priceTobeDisplayed)) + mContext.getString(R.string.percent_off));
            txt_price.setText(AppConstant.CURRENCY + Math.round(priceTobeDisplayed));
            product.setPrice_display(Math.round(priceTobeDisplayed));
            txt_price_old.setText(AppConstant.CURRENCY + Math.round(product.getPrice()));
            // The strike-through flag is OR-ed onto the existing paint flags, so the other text
            // flags are kept.
            txt_price_old.setPaintFlags(txt_price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            // With only a special price, the special price is shown against the struck base price.
            // With no positive special price, the badge and old price are hidden and the plain
            // base price is shown.
            if (specialPrice > 0) {
                txt_off.setText(Math.round(Helper.calculateDiscountPercentage(product.getPrice(), specialPrice)) + mContext.getString(R.string.percent_off));
                txt_price.setText(AppConstant.CURRENCY + Math.round(specialPrice));
                product.setPrice_display(Math.round(specialPrice));
                txt_price_old.setText(AppConstant.CURRENCY + Math.round(product.getPrice()));
                txt_price_old.setPaintFlags(txt_price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                txt_off.setVisibility(View.GONE);
                txt_price.setText(AppConstant.CURRENCY + Math.round(product.getPrice()));
                product.setPrice_display(Math.round(product.getPrice()));
                txt_price_old.setVisibility(View.GONE);
            }
        }

        // Bundles override the price chosen above. Min and max come from the intent extras first,
        // then from the product's bundle prices, and a min of 0 falls back to the base price.
        if (product.getType_id().equalsIgnoreCase(AppConstant.PARAM_BUNDLE_KEY)) {
            float bundle_min_price = 0;
            float bundle_max_price = 0;
            if (getIntent().hasExtra(AppConstant.PARAM_BUNDLE_MIN_PRICE)) {
                bundle_min_price = (float) getIntent().getExtras().get(AppConstant.PARAM_BUNDLE_MIN_PRICE);
            } else if (product.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE) != 0) {
                bundle_min_price = product.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE);
            }

            if (getIntent().hasExtra(AppConstant.PARAM_BUNDLE_MAX_PRICE)) {
                bundle_max_price = (float) getIntent().getExtras().get(AppConstant.PARAM_BUNDLE_MAX_PRICE);
            } else if (product.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE) != 0) {
                bundle_max_price = product.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE);
            }

            if (bundle_min_price == 0) {
                bundle_min_price = product.getPrice();
            }

            // A single price is shown when min equals max. Otherwise min is shown against a struck
            // max, for example min 300 and max 400 show 300 and strike through 400. All three
            // views are made visible again because the branch above may have hidden them.
            if (bundle_min_price == bundle_max_price) {
                txt_price.setVisibility(View.VISIBLE);
                txt_price.setText(AppConstant.CURRENCY + Math.round(bundle_min_price));
                product.setPrice_display(Math.round(bundle_min_price));
            } else {
                txt_off.setVisibility(View.VISIBLE);
                txt_price.setVisibility(View.VISIBLE);
                txt_price_old.setVisibility(View.VISIBLE);
                txt_off.setText(Math.round(Helper.calculateDiscountPercentage(bundle_max_price, bundle_min_price)) + mContext.getString(R.string.percent_off));
                txt_price.setText(AppConstant.CURRENCY + Math.round(bundle_min_price));
                product.setPrice_display(Math.round(bundle_min_price));
                txt_price_old.setText(AppConstant.CURRENCY + Math.round(bundle_max_price));
                txt_price_old.setPaintFlags(txt_price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        fireBaseAnalyticsUtil.postProductClickSelectEvent(product);
        fireBaseAnalyticsUtil.postProductDetailEvent(product);
        // Needs mProduct to be set. Here product and mProduct are the same object when called from
        // either network callback.
        updateView();
        // Any exception inside the loop leaves it, so the remaining attributes are not applied.
        // The category id and the view event below still run.
        try {
            Gson gson = new Gson();
            for (ProductAttributeModel productAttributeModel : product.getCustom_attributes()) {
                if (productAttributeModel.getAttribute_code().equalsIgnoreCase(DESCRIPTION_ATTRIBUTE_NAME)) {
                    findViewById(R.id.highlightContainer).setVisibility(View.VISIBLE);
                    // A description attribute selects the details tab, so the HTML view is visible
                    // first.
                    this.selectedTab = MODE_DETAILS;
                    updateTabViews();
                    webView.setVisibility(View.VISIBLE);
                    WebSettings ws = webView.getSettings();
                    int fontSize = 14;
                    ws.setDefaultFontSize(fontSize);
                    // A null base URL with a text/html MIME type renders the attribute value as an
                    // HTML string rather than loading a page.
                    webView.loadDataWithBaseURL(null, productAttributeModel.getValue().toString(), "text/html", "utf-8", null);
                }

                if(productAttributeModel.getAttribute_code().equalsIgnoreCase(AppConstant.SHIPPING_ATTRIBUTED_CODE)) {
                    // The shipping flag may arrive as an Integer or a String, so both forms are
                    // checked. Only the value 1 or "1" shows the express delivery container.
                    if(productAttributeModel.getValue() instanceof Integer) {
                        if(((Integer) productAttributeModel.getValue()) == 1) {
                            findViewById(R.id.expressDeliveryContainer).setVisibility(View.VISIBLE);
                        }
                    }

                    if(productAttributeModel.getValue() instanceof String) {
                        if(((String) productAttributeModel.getValue()).equalsIgnoreCase("1")) {
                            findViewById(R.id.expressDeliveryContainer).setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (productAttributeModel.getAttribute_code().equalsIgnoreCase(MORE_INFORMATION_ATTRIBUTE_NAME)) {
                    // The untyped attribute value is turned into a JSON tree and read back as
                    // List<MoreInfoPOJO>, which converts the generic structure the parser produced
                    // into typed rows.
                    moreInfoAdapter = new ProductMoreInfoAdapter(this, gson.fromJson(gson.toJsonTree(productAttributeModel.getValue()), new TypeToken<List<MoreInfoPOJO>>() {}.getType()));
                    rvMoreInfo.setLayoutManager(new LinearLayoutManager(this));
                    rvMoreInfo.setAdapter(moreInfoAdapter);
                }

                if(productAttributeModel.getAttribute_code().equalsIgnoreCase(OPTION_ATTRIBUTE_NAME)) {
                    // Helper maps the option's code and raw value to the label shown as the unit
                    // text.
                    String label = Helper.getProductAttributeLabel(productAttributeModel.getAttribute_code(), productAttributeModel.getValue().toString());
                    txt_unit.setText(label);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copies the category id from the intent onto the product before the WebEngage view event,
        // so the event carries it.
        product.setCategoryId(categoryId);
        WebEngageEventsCall.TrackProductViewed(product);
    }

    void setUpSlideShow(List<MediaGalleryEntryModel> imageModels) {
        if (imageModels != null && !imageModels.isEmpty()) {
            List<String> images = new ArrayList<>();
            for (MediaGalleryEntryModel model : imageModels) {
                // Entries whose media type does not contain "image" are skipped. Each file path is
                // appended to the product media base URL.
                if (model.getMedia_type().contains("image")) {
                    images.add("https://store.example/media/catalog/product" + model.getFile());
                }
            }
            mTotalImages = images.size();
            mImagePager.setAdapter(new ProductShowcaseAdapter(this, images));
            // A single image hides the dots. Zero images, when every entry was skipped, reaches
            // createIndicators with a count of 0 and draws nothing.
            if (mTotalImages == 1) {
                mIndicatorLayout.setVisibility(View.INVISIBLE);
            } else {
                createIndicators(0);
            }
            if (mImagePager != null) {
                // A new listener is added on every call, and each one redraws the dots for the
                // selected page.
                mImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        createIndicators(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }

        } else {
            // Only a null or empty gallery list shows the placeholder image.
            findViewById(R.id.imDefaultPlaceHolder).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds every dot on each call rather than updating one. For example, with 3 images and
     * position 1 it adds plain, selected and plain dots, each with 10 pixels of right padding.
     */
    void createIndicators(int selectedPosition) {
        mIndicatorLayout.removeAllViews();
        for (int i = 0; i < mTotalImages; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(0, 0, 10, 0);
            if (i == selectedPosition) {
                imageView.setImageResource(R.drawable.selected_dot_viewpager);
            } else {
                imageView.setImageResource(R.drawable.dot_viewpager);
            }
            mIndicatorLayout.addView(imageView);
        }
    }

    @Override
    public void productAddedToCart(Product product) {
        // Reached after CartManager confirms a change. It re-syncs the quantity into the buttons
        // and closes the HUD.
        updateView();
        showProgressing(false);
    }

    @Override
    public void productRemoveFromCart(Product product) {
        updateView();
        showProgressing(false);
    }

    @Override
    public void cartProducts(List<Product> cartItems) {
        showProgressing(false);
    }

    @Override
    public void error(String errorMessage) {
        showProgressing(false);
        App.getInstance().showExceedItemAlertDialog(mContext, errorMessage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The large add button and the small plus button behave the same: register this screen
            // as listener, then ask for the current quantity plus one.
            case R.id.btn_add_big:
                if (mProduct != null) {
                    CartManager.getInstance().addCartItemsAddRemoveListener(ProductDetailActivity.this);
                    CartManager.getInstance().addUpdateCart(mProduct, mProduct.getCartQty() + 1, false);
                    fireBaseAnalyticsUtil.postAddToCartEvent(mProduct);
                }
                break;
            case R.id.btn_add:
                if (mProduct != null) {
                    CartManager.getInstance().addCartItemsAddRemoveListener(ProductDetailActivity.this);
                    CartManager.getInstance().addUpdateCart(mProduct, mProduct.getCartQty() + 1, false);
                    fireBaseAnalyticsUtil.postAddToCartEvent(mProduct);
                }
                break;
            case R.id.btn_remove:
                if (mProduct != null) {
                    CartManager.getInstance().addCartItemsAddRemoveListener(ProductDetailActivity.this);
                    // Removal asks for the quantity minus one. The third argument is true only on
                    // this path.
                    CartManager.getInstance().addUpdateCart(mProduct, mProduct.getCartQty() - 1, true);
                    fireBaseAnalyticsUtil.postRemoveFromCartEvent(mProduct);
                }
                break;
            case R.id.tvDetails:
                this.selectedTab = MODE_DETAILS;
                updateTabViews();
                break;
            case R.id.tvMoreInformation:
                this.selectedTab = MODE_MORE_INFO;
                updateTabViews();
                break;
        }
    }

    void updateTabViews() {
        // Switches on the string value. Any value other than the two mode constants leaves the
        // views unchanged.
        switch (this.selectedTab) {
            case MODE_DETAILS:
                this.tvDetails.setTypeface(null, Typeface.BOLD);
                this.tvMoreInfo.setTypeface(null, Typeface.NORMAL);
                this.webView.setVisibility(View.VISIBLE);
                findViewById(R.id.moreInfoSection).setVisibility(View.GONE);
                break;
            case MODE_MORE_INFO:
                this.tvMoreInfo.setTypeface(null, Typeface.BOLD);
                this.tvDetails.setTypeface(null, Typeface.NORMAL);
                this.webView.setVisibility(View.GONE);
                findViewById(R.id.moreInfoSection).setVisibility(View.VISIBLE);
                break;
        }
    }

    void updateView() {
        // Syncs mProduct with the cart state first, so the quantity read below reflects the cart.
        // mProduct must already be non-null here.
        Helper.syncWithCart(mProduct);
        // A quantity of 0 or less shows only the large add button. A positive quantity shows the
        // minus, count and plus stepper with the current count.
        if (mProduct.getCartQty() <= 0) {
            btn_add.setVisibility(View.GONE);
            btn_remove.setVisibility(View.GONE);
            txt_cart_qty.setVisibility(View.GONE);
            btn_add_big.setVisibility(View.VISIBLE);

        } else {
            btn_add_big.setVisibility(View.GONE);
            btn_add.setVisibility(View.VISIBLE);
            btn_remove.setVisibility(View.VISIBLE);
            txt_cart_qty.setVisibility(View.VISIBLE);
            txt_cart_qty.setText(String.valueOf(mProduct.getCartQty()));
        }
        updateCartCounter();
    }

    @Override
    public void showProgressing(boolean status) {
        // Created lazily, because cart callbacks can arrive before loadProductDetail has built the
        // HUD.
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(this);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressDialog.setLabel(getString(R.string.please_wait));
        }

        // Checking isShowing avoids showing twice or dismissing a closed HUD. Any exception from
        // show or dismiss is printed and ignored.
        try {
            if (status) {
                if (progressDialog != null) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            } else {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadProductPrice(Product product) {
        // The query covers one item, built from the product's type id and SKU.
        // CartManager.searchQuery turns the list into the search path, and the group id is
        // appended as an extra query parameter.
        List<AddToCartResponseModel> relatedSkulist = new ArrayList<>();
        AddToCartResponseModel model = new AddToCartResponseModel(product.getType_id(), product.getSku());
        relatedSkulist.add(model);


        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        int customer_group_id = 0;
        if (AppSharedPref.getCustomerInfoModel() != null) {
            customer_group_id = AppSharedPref.getCustomerInfoModel().getGroup_id();
        }

        String url = "https://store.example/rest/V1/"+ CartManager.searchQuery(relatedSkulist) +"&group_id=" + customer_group_id;
        Log.d("QUERY", url);

        Call<SearchProductResponse> call = apiService.searchProducts(url, AppSharedPref.read("ADMIN_AUTH_TOKEN", ""));
        call.enqueue(new Callback<SearchProductResponse>() {
            @Override
            public void onResponse(Call<SearchProductResponse> call, Response<SearchProductResponse> response) {
                if (response.isSuccessful()) {
                    SearchProductResponse searchProductResponse = response.body();
                    if (searchProductResponse != null) {
                        List<Product> products = searchProductResponse.getItems();
                        if(products != null && !products.isEmpty()) {
                            // Only the first result is used. Its extension attributes and custom
                            // attributes replace mProduct's, so the group-specific prices and
                            // attributes drive the rebind.
                            Product pricedProduct = products.get(0);
                            if(mProduct != null) {
                                mProduct.setExtensionAttributes(pricedProduct.getExtensionAttributes());
                                mProduct.setCustom_attributes(pricedProduct.getCustom_attributes());
                                bindData(mProduct);
                            }
                        }
                    }
                }else {
                    // On an HTTP error the response error body text is shown. The fixed message is
                    // used only if reading that body throws.
                    String error = "An error occurred";
                    try {
                        error = response.errorBody().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    App.getInstance().showToast(error);
                }
                // Always runs after any response, successful or not, so content hidden by
                // loadProductDetail becomes visible again.
                findViewById(R.id.mScroller).setVisibility(View.VISIBLE);
                showProgressing(false);
            }

            @Override
            public void onFailure(Call<SearchProductResponse> call, Throwable t) {
                // A transport failure shows the throwable's message but leaves the content hidden.
                App.getInstance().showToast(t.getMessage());
                showProgressing(false);
            }
        });
    }

    private final ExpandableLayoutListener mExpandableLayoutListener = new ExpandableLayoutListener() {
        @Override
        public void expand(int bottomPosition) {
            // Posting the scroll runs it after the pending layout pass, so the expanded section's
            // bottom position is already measured.
            mScroller.post(new Runnable() {
                @Override
                public void run() {
                    mScroller.smoothScrollTo(0, bottomPosition);
                }
            });
        }

        @Override
        public void collapse() {

        }
    };

    @Override
    public void onBackPressed() {
        App.getInstance().refreshDialogParameters();
        // Same rule as the toolbar back button: a notification launch goes to MainActivity, and
        // any other launch uses the normal back behaviour.
        if (getIntent().hasExtra("isPushNotification")) {
            navigateToMainActivityScreen();
        } else {
            super.onBackPressed();
        }
    }

    private void navigateToMainActivityScreen() {
        Intent mainActivityIntent = new Intent(mContext, MainActivity.class);
        startActivity(mainActivityIntent);
        try {
            // finishAffinity closes this activity and the ones below it in the task, so
            // MainActivity becomes the only screen. An exception here is printed and ignored.
            finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
