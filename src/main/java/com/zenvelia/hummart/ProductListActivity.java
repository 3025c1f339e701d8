/*
 * Shows a product listing screen whose tabs come from either a category or a home-page banner
 * passed in the launching intent, plus a delivery-slot note, an optional banner pager and optional
 * HTML content. init reads the intent extras, picks the toolbar, resolves the category (directly,
 * by id through a network load, or from a deep link) and then calls updateUI, which builds the
 * pager through showListingData and fills the labels. loadNewCategory runs asynchronously and
 * calls updateUI again once the category tree is stored, so updateUI must tolerate running twice.
 * Fields such as mCategory, bannerModel and deepLinkListData are shared state read by every later
 * step.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvelia.hummart.adapter.BannerShowcaseAdapter;
import com.zenvelia.hummart.adapter.ProductListingViewPagerAdapter;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.DeepLinkData;
import com.zenvelia.hummart.model.DeepLinkListData;
import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.model.SlotPOJO;
import com.zenvelia.hummart.model.SlotsModel;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;
import com.zenvelia.hummart.webengage.WebEngageEventsCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen that lists products by category or by banner, with back navigation that changes when
 * opened from a push notification.
 */
public class ProductListActivity extends BaseActivity {

    private DeepLinkData deepLinkData;
    private AppCompatTextView tvContentInCaseNoList;
    private AppCompatTextView tvContent;
    private ImageView imgUpArrow;
    private ImageView imgLastMinBuy;
    public static final String ACTION_LANDING_CLICKED = "landing_page_clicked";
    private Animation animation;
    RelativeLayout btnLastMinuteBuy;
    View sep_tabs;
    private ViewPager viewPager;
    private ViewPager mBannerViewPager;
    private CategoryModel mCategory;
    private KProgressHUD progressDialog;
    private Context mContext;
    /**
     * Starts as an empty list so the banner adapter receives a list even when no deep-link extra
     * was passed; replaced by the deep link's data in init.
     */
    private ArrayList<DeepLinkListData> deepLinkListData = new ArrayList<>();
    private final String PRODUCT_LIST_TAG = "product_list_log";
    private HomePageBannerModel bannerModel;
    private ProductListingViewPagerAdapter mProductListingViewPagerAdapter;
    private RecyclerView rvLandingBanners;
    private FrameLayout productListContainer;
    /**
     * Index of the banner page to show next; written by the auto-scroll runnable and by the
     * page-change listener in setBanners, so swipes and timer stay in step.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        init();
    }

    /**
     * Must run after setContentView, because every view lookup here depends on the inflated
     * layout.
     */
    void init() {
        mContext = this;
        sep_tabs = findViewById(R.id.sep_tabs);
        viewPager = findViewById(R.id.viewPager);
        mBannerViewPager = findViewById(R.id.bannerPager);
        rvLandingBanners = findViewById(R.id.rvLandingBanners);
        btnLastMinuteBuy = findViewById(R.id.btnLatMinuteBuy);
        imgUpArrow = findViewById(R.id.imgUpArrow);
        imgLastMinBuy = findViewById(R.id.imgLastMinBuy);
        productListContainer = findViewById(R.id.productListContainer);
        tvContentInCaseNoList = findViewById(R.id.tvContentInCaseNoList);
        tvContent = findViewById(R.id.tvContent);
        // A scrolling movement method lets these text views scroll long content inside their fixed
        // bounds.
        tvContentInCaseNoList.setMovementMethod(new ScrollingMovementMethod());
        tvContent.setMovementMethod(new ScrollingMovementMethod());
        addAnimationToLastMinBuy();
        setLastMinBuyImageFromUrl();

        // Cleared so showListingData creates a fresh adapter based on the current category or
        // banner.
        mProductListingViewPagerAdapter = null;
        Intent intent = getIntent();
        if (getIntent().hasExtra(AppConstant.PARAM_DEEP_LINK_DATA)) {
            deepLinkData = getIntent().getExtras().getParcelable(AppConstant.PARAM_DEEP_LINK_DATA);
            deepLinkListData = deepLinkData.getData();
        }
        // A banner extra means the screen was opened as a landing page, which gets its own
        // toolbar; otherwise the product-list toolbar is used.
        if (getIntent().hasExtra("bannerModel")) {
            bannerModel = (HomePageBannerModel) getIntent().getExtras().get("bannerModel");
            setupToolbarLandingPage();
        } else {
            setupToolbarProductList();
        }

        findViewById(R.id.btn_search).setOnClickListener(v -> {
            Intent searchIntent = new Intent(ProductListActivity.this, SearchAlgoliaActivity.class);
            startActivity(searchIntent);
        });

        // A parcelled category takes priority; the id path below only runs when that extra is
        // absent, and an id of 0 is treated as no category.
        mCategory = intent.getParcelableExtra("category");
        if (mCategory == null && intent.hasExtra("categoryID")) {
            int categoryID = intent.getIntExtra("categoryID", 0);
            if (categoryID != 0) {
                loadNewCategory(categoryID);
            }

        } else if (intent.getData() != null) {
            String name = Objects.toString(intent.getData().getLastPathSegment(), "");
            // Category 1 is loaded only when the deep link has no path segment. Any other segment
            // leaves mCategory null.
            if (name.equalsIgnoreCase("")) {
                loadNewCategory(1);
            }

        }

        // When opened from a notification there is no screen below this one in the task, so back
        // leads to the main screen.
        if (getIntent().hasExtra("isPushNotification")) {
            btn_back.setOnClickListener(v -> navigateToMainActivityScreen());
        }

        logFirebaseAnalytics();
        updateUI();
    }

    /**
     * Called once from init and again after loadNewCategory succeeds, so every step sets state
     * instead of adding to it.
     */
    void updateUI() {
        if (mCategory != null) {
            setTitle(mCategory.getName());
        }

        // The banner title is applied after the category title, so on a landing page it wins; a
        // CMS deep link uses its own title instead of the banner label.
        if (bannerModel != null) {
            if (deepLinkData != null && deepLinkData.isCmsPage()) {
                setTitle(deepLinkData.getCmsTitle());
            } else {
                setTitle(Helper.capitalizeFirstLetter(Helper.getProductAttributeLabel(bannerModel.getBannerType(), bannerModel.getReferenceId())));
            }
        }
        showListingData(bannerModel);
        updateCartCounter();
        ((TextView) findViewById(R.id.tvlabel)).
                setText(
                        getString(R.string.min_rs_for_free_delivery).concat(" " + AppConstant.DELIVERY_MINIMUM_CHARGES).
                                concat(" " + getString(R.string.for_free_delivery))
                );

        // The note defaults to a fixed text when no slot is stored; otherwise it is built from the
        // delivery day and one chosen slot.
        SlotsModel firstAvailableSlot = AppSharedPref.getGeneralFirstAvailableSlot();
        String deliveryNote;
        if (firstAvailableSlot == null) {
            deliveryNote = AppConstant.DEFAULT_DATE_PRODUCT;
        } else {
            String slotValue = "";
            List<SlotPOJO> slots = firstAvailableSlot.getTimeSlots();
            if (slots != null && !slots.isEmpty()) {
                for (int x = 0; x < slots.size(); x++) {
                    SlotPOJO slotPOJO = slots.get(x);
                    if (!slotPOJO.isDisabled()) {
                        // For any category other than 105 and 106, and when there is no category,
                        // the first enabled slot is used and the loop stops.
                        if (mCategory == null || (mCategory.getId() != 105 && mCategory.getId() != 106)) {
                            slotValue = slotPOJO.getSlot_value();
                            break;
                        } else {
                            // Categories 105 and 106 use the second slot when there is more than one
                            if (slots.size() > 1) {
                                // With several slots, only the slot at index 1 is taken, and only
                                // if it is enabled; when it is disabled, slotValue stays empty and
                                // only the day is shown.
                                if (x == 1) {
                                    slotValue = slotPOJO.getSlot_value();
                                    break;
                                }
                            } else {
                                slotValue = slotPOJO.getSlot_value();
                                break;
                            }
                        }
                    }
                }
            }
            String slotText = firstAvailableSlot.getDelivery_day() + " " + slotValue;
            int dashIndex = slotText.indexOf('-');
            // Cuts the text before the dash and the character before it, e.g. "Today 10:00 AM -
            // 12:00 PM" gives "Today 10:00 AM"; text with no dash is kept whole.
            deliveryNote = dashIndex > 0 ? slotText.substring(0, dashIndex - 1) : slotText;
        }
        ((TextView) findViewById(R.id.tvNoteDelivery)).setText(deliveryNote);

        //Will show banner if HomePageBannerModel have any url in course of Subcategory
        if (bannerModel != null) {
            // A sub-banner URL is shown as a one-page banner pager with empty reference id and
            // type.
            if (bannerModel.getSub_banner_url() != null && !bannerModel.getSub_banner_url().isEmpty()) {
                mBannerViewPager.setVisibility(View.VISIBLE);
                List<HomePageBannerModel> list = new ArrayList<>();
                list.add(new HomePageBannerModel(bannerModel.getSub_banner_url(), "", ""));
                setBanners(list);
            }

            showHideInCaseOfNoID();

            // When the banner carries content, the recipe button is shown and the pager and
            // fallback text get a 200 px bottom margin so the button does not cover them.
            if (bannerModel.getContent() != null && !bannerModel.getContent().isEmpty()) {
                findViewById(R.id.btnShowRecipe).setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
                // This runs on every updateUI call, so the margin is set, not added, and stays 200
                // when updateUI runs again, for example after loadNewCategory succeeds.
                params.bottomMargin = 200;
                viewPager.setLayoutParams(params);

                params = (ViewGroup.MarginLayoutParams) tvContentInCaseNoList.getLayoutParams();
                params.bottomMargin = 200;
                tvContentInCaseNoList.setLayoutParams(params);
            } else {
                findViewById(R.id.btnShowRecipe).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.btnShowRecipe).setVisibility(View.GONE);
        }
    }

    /**
     * Logs an opened-notification event and, separately, a campaign event when a campaign name is
     * present; either, both or neither can fire.
     */
    private void logFirebaseAnalytics() {
        FireBaseAnalyticsUtil fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(this);
        if (getIntent().hasExtra("isPushNotification")) {
            fireBaseAnalyticsUtil.logCustomNotificationEvent(AppConstant.NOTIFICATION_OPENED, null);
        }
        if (getIntent().hasExtra("campaign_name")) {
            fireBaseAnalyticsUtil.logNotificationCampaignEvent(getIntent().getStringExtra("campaign_name"), "Push", "Android");
        }
    }

    /**
     * The HUD is created once and reused; show and dismiss are only called when its state differs,
     * so repeated calls with the same flag do nothing.
     */
    @Override
    public void showProgressing(boolean isShow) {
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(this);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressDialog.setLabel(getString(R.string.please_wait));
        }
        if (isShow) {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Sets a new adapter each call; auto-scroll only starts for more than one banner, and both
     * callers in this class pass a single banner, so they only get the page listener.
     */
    void setBanners(List<HomePageBannerModel> bannerList) {
        mBannerViewPager.setAdapter(new BannerShowcaseAdapter(mContext,
                bannerList, false));

        if (mBannerViewPager != null && bannerList.size() > 1) {
            // The timer runs on a background thread, so each tick posts to a Handler created on
            // the calling thread to move the pager from there.
            final Handler handler = new Handler();
            final Runnable update = () -> {
                // The index wraps back to 0 when it reaches the last position, and it is
                // post-incremented after each move so the next tick goes one page further.
                if (currentPage == bannerList.size() - 1) {
                    currentPage = 0;
                }
                mBannerViewPager.setCurrentItem(currentPage++, true);
            };

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(update);
                }
            }, AppConstant.CATEGORY_BANNER_DELAY, AppConstant.CATEGORY_BANNER_DELAY);
        }

        if (mBannerViewPager != null) {
            mBannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Fetches the whole category tree rather than a single category, then finds the requested id
     * within it.
     */
    private void loadNewCategory(final int categoryID) {
        Log.e(PRODUCT_LIST_TAG, "Loading new category: " + categoryID);
        // Without a network it shows the error dialog and returns, leaving mCategory null so the
        // screen falls back to the banner or an empty pager.
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<CategoryModel>> call = apiService.getAllCategories("https://shop.example/rest/V1/category/2/3",
                AppSharedPref.read("ADMIN_AUTH_TOKEN", ""));
        call.enqueue(new Callback<List<CategoryModel>>() {
            @Override
            public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                Log.e(PRODUCT_LIST_TAG, "Category new resposne : ");
                if (response.isSuccessful()) {
                    if (response.body() != null && !response.body().isEmpty()) {
                        Log.e(PRODUCT_LIST_TAG, "Category new resposne success: ");
                        List<CategoryModel> list = response.body();
                        // The response list is wrapped in a root category with id 2 and marked
                        // active, and stored app-wide so Helper.getCategoryById can search it.
                        CategoryModel categoryModel = new CategoryModel();
                        categoryModel.setId(2);
                        categoryModel.setIs_active(1);
                        categoryModel.setChildren(list);
                        App.getInstance().setCategories(categoryModel);
                        mCategory = Helper.getCategoryById(categoryID);
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        // Rebuilds titles, tabs and the delivery note now that mCategory is set.
                        updateUI();
                    }

                } else {
                    Log.e(PRODUCT_LIST_TAG, "Category new resposne error: ");
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    String message = getString(R.string.error_general);
                    // Tries to read a "message" field from a JSON error body; if the body cannot
                    // be read or parsed, the general error text is kept.
                    try {
                        JSONObject error = new JSONObject(response.errorBody().string());
                        message = error.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showToastLong(message);
                }
            }

            @Override
            public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                Log.e(PRODUCT_LIST_TAG, "Category new resposne failure: ");
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                // Only shows a toast when the failure has a message; the progress bar is hidden
                // either way.
                if (t.getMessage() != null)
                    showToastLong(t.getMessage());
            }
        });
    }

    /**
     * Chooses the adapter source: the category and its children when mCategory is set, otherwise
     * the banner with the deep-link data; if neither is set, no adapter is attached.
     */
    private void showListingData(HomePageBannerModel bannerModel) {
        findViewById(R.id.containerListing).setVisibility(View.VISIBLE);
        rvLandingBanners.setVisibility(View.GONE);

        if (mCategory != null) {
            mProductListingViewPagerAdapter = new ProductListingViewPagerAdapter(mCategory.getId(),
                    mCategory.getName(), mCategory.getChildren(), getSupportFragmentManager());
        } else if (bannerModel != null) {
            mProductListingViewPagerAdapter = new ProductListingViewPagerAdapter(getSupportFragmentManager(), bannerModel, deepLinkListData);
        }

        if (mProductListingViewPagerAdapter != null) {
            viewPager.setAdapter(mProductListingViewPagerAdapter);
            TabLayout tabLayout = findViewById(R.id.tabLayout);
            tabLayout.setupWithViewPager(viewPager);
            // Tracks the first child as the viewed subcategory when there is one, or just the
            // category with null when it has no children or is absent.
            if (mCategory != null) {
                if (!mCategory.getChildren().isEmpty()) {
                    WebEngageEventsCall.TrackSubCategoryViewedAttributes(mCategory, mCategory.getChildren().get(0));
                } else {
                    WebEngageEventsCall.TrackSubCategoryViewedAttributes(mCategory, null);
                }
            } else {
                WebEngageEventsCall.TrackSubCategoryViewedAttributes(mCategory, null);
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (mCategory != null) {
                        // Page positions are used as indexes into the category's children,
                        // matching the tabs the category adapter was built from.
                        WebEngageEventsCall.TrackSubCategoryViewedAttributes(mCategory,
                                mCategory.getChildren().get(position));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });

            // With zero or one child there is no real tab row, so the separator becomes a 6 px
            // accent-colored bar and the tab indicator is made transparent.
            if (mCategory != null && mCategory.getChildren() != null &&
                    (mCategory.getChildren().size() == 0 || mCategory.getChildren().size() == 1)) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sep_tabs.getLayoutParams();
                params.height = 6;
                sep_tabs.setLayoutParams(params);
                sep_tabs.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(mContext, R.color.transparent));
            }

        }

        //Will show banner if the banner type is category
        if (bannerModel != null && bannerModel.getBannerType() != null &&
                bannerModel.getBannerType().equalsIgnoreCase(AppConstant.BANNER_TYPE_CATEGORY)) {
            mBannerViewPager.setVisibility(View.VISIBLE);
            List<HomePageBannerModel> list = new ArrayList<>();
            list.add(new HomePageBannerModel(bannerModel.getUrl(), bannerModel.getReferenceId(), bannerModel.getBannerType()));
            setBanners(list);
        } else {
            mBannerViewPager.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("isPushNotification")) {
            navigateToMainActivityScreen();
        } else {
            super.onBackPressed();
        }
    }

    private void navigateToMainActivityScreen() {
        // Open the main screen and finish all activities of this task
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        // Failures from finishAffinity are caught and printed so the main screen, already started,
        // still opens.
        try {
            finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with the banner's HTML content and shows the close menu; only reachable
     * when updateUI made the recipe button visible, so bannerModel is set.
     */
    public void onClickShowRecipe(View view) {
        tvContent.setText(Html.fromHtml(bannerModel.getContent()));
        showCloseMenu();
        viewPager.setVisibility(View.GONE);
        productListContainer.setVisibility(View.VISIBLE);
        showHideInCaseOfNoID();
    }

    private void setLastMinBuyImageFromUrl() {
        // Memory and disk caching are both skipped, so the image is loaded again each time the
        // screen opens.
        Glide.with(this)
                .load("https://shop.example/media/catalog/categorybanner/landing_recipe.png")
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imgLastMinBuy);
    }

    private void addAnimationToLastMinBuy() {
        // Starts the arrow's upward animation as soon as the views are bound in init.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.upward_animation);
        imgUpArrow.startAnimation(animation);
    }

    @Override
    public void btnCloseClicked(View view) {
        hideCloseMenu();
        viewPager.setVisibility(View.VISIBLE);
        productListContainer.setVisibility(View.GONE);
        showHideInCaseOfNoID();
    }

    /**
     * A banner with an empty reference id has no products to list, so its HTML content replaces
     * the pager, tabs and separator; the separator is hidden for any banner and shown only for
     * category listings.
     */
    void showHideInCaseOfNoID() {
        if (bannerModel != null && bannerModel.getReferenceId().isEmpty()) {
            tvContentInCaseNoList.setText(Html.fromHtml(bannerModel.getContent()));
            tvContentInCaseNoList.setVisibility(View.VISIBLE);
            findViewById(R.id.viewPager).setVisibility(View.GONE);
            findViewById(R.id.tabLayout).setVisibility(View.GONE);
            findViewById(R.id.sep_tabs).setVisibility(View.GONE);
        } else {
            tvContentInCaseNoList.setVisibility(View.GONE);
            findViewById(R.id.viewPager).setVisibility(View.VISIBLE);
            findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
            if (bannerModel != null)
                findViewById(R.id.sep_tabs).setVisibility(View.GONE);
            else
                findViewById(R.id.sep_tabs).setVisibility(View.VISIBLE);
        }
    }
}
