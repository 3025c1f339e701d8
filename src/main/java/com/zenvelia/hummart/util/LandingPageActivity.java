/*
 * Shows a landing page for a banner passed in the launching intent: it checks that the banner has
 * the landing type, then fills the toolbar title, an optional top image, a vertical list of child
 * banners and a delivery note. When the screen was opened from a push notification, getBanners
 * first fetches fresh banner data and calls updateUI again once it arrives. Back and toolbar back
 * then lead to MainActivity instead of the previous screen. Taps on child banners come back
 * through action(String, HomePageBannerModel) and open a category list, a product detail or
 * another product list.
 */
package com.zenvelia.hummart.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.zenvelia.hummart.BaseActivity;
import com.zenvelia.hummart.MainActivity;
import com.zenvelia.hummart.ProductDetailActivity;
import com.zenvelia.hummart.ProductListActivity;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.SearchAlgoliaActivity;
import com.zenvelia.hummart.adapter.LandingPageBannerListAdapter;
import com.zenvelia.hummart.adapter.RecyclerViewItemListener;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.model.HomePageModel;
import com.zenvelia.hummart.model.SlotPOJO;
import com.zenvelia.hummart.model.SlotsModel;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LandingPageActivity extends BaseActivity implements RecyclerViewItemListener<HomePageBannerModel> {


    private CategoryModel mCategory;
    private HomePageBannerModel bannerModel;
    /**
     * True whenever the intent carries the "isPushNotification" extra; it decides whether data is
     * refetched and where back navigation goes.
     */
    private boolean isPushNotification;
    /**
     * Set only when the intent banner has the landing type; updateUI draws the top image and child
     * banners only while this is true.
     */
    private boolean isLandingPage;
    private Context mContext;
    /**
     * Action name matched, ignoring case, in action(String, HomePageBannerModel) before a tapped
     * banner is followed.
     */
    public static final String ACTION_LANDING_CLICKED = "landing_page_clicked";
    private RecyclerView rvLandingBanners;
    private AppCompatImageView imTopBanner;
    View sep_tabs;
    private final String PRODUCT_LIST_TAG = "product_list_log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        this.init();
    }

    void init() {
        mContext = this;
        setupToolbarProductList();
        sep_tabs = findViewById(R.id.sep_tabs);
        imTopBanner = findViewById(R.id.imTopBanner);
        rvLandingBanners = findViewById(R.id.rvLandingBanners);

        // Only the presence of the extra counts, so an extra holding false still marks a push
        // launch.
        isPushNotification = getIntent().hasExtra("isPushNotification");
        findViewById(R.id.btn_search).setOnClickListener(v -> {
            Intent intent = new Intent(LandingPageActivity.this, SearchAlgoliaActivity.class);
            startActivity(intent);
        });
        if (getIntent().hasExtra("bannerModel")) {
            // A banner that is null, has no type or is not of the landing type sends the user to
            // MainActivity with a message.
            bannerModel = (HomePageBannerModel) getIntent().getExtras().get("bannerModel");
            if (bannerModel == null || bannerModel.getBannerType() == null || !bannerModel.getBannerType().equalsIgnoreCase(AppConstant.BANNER_TYPE_LANDING)) {
                Toast.makeText(mContext, getString(R.string.no_banner_available), Toast.LENGTH_SHORT).show();
                navigateToMainActivityScreen();
            } else {
                isLandingPage = true;
                // Banners from a push launch are fetched again; otherwise the banner data carried
                // in the intent is shown as it is.
                if (isPushNotification) getBanners();
            }
        }
        if (isPushNotification) {
            // On a push launch there may be no earlier screen in this task, so the toolbar back
            // also goes to MainActivity.
            btn_back.setOnClickListener(v -> navigateToMainActivityScreen());
        }
        logFirebaseAnalytics();
        // Runs at once with the intent data; getBanners calls it again after its response arrives.
        updateUI();
    }


    void updateUI() {
        if (mCategory != null) {
            setTitle(mCategory.getName());
        }

        if (bannerModel != null) {
            // The title is the capitalised label found for the banner's type and reference id, and
            // it replaces any category title set just above.
            String title = Helper.capitalizeFirstLetter(Helper.getProductAttributeLabel
                    (bannerModel.getBannerType(),
                            bannerModel.getReferenceId()));
            setTitle(title);
            if (isLandingPage) {
                // A top banner URL of five characters or fewer is treated as absent and the image
                // is hidden.
                if (bannerModel.getTop_banner_url() != null && bannerModel.getTop_banner_url().length() > 5) {
                    findViewById(R.id.imTopBanner).setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(bannerModel.getTop_banner_url()).into(imTopBanner);
                } else {
                    findViewById(R.id.imTopBanner).setVisibility(View.GONE);
                }
                if (bannerModel.getLandingPageData() != null && !bannerModel.getLandingPageData().isEmpty()) {
                    showLandingPageData(bannerModel.getLandingPageData());
                }
            }
        }

        updateCartCounter();
        TextView tvlabel = findViewById(R.id.tvlabel);
        // Reads DELIVERY_MINIMUM_CHARGES each time, so a shipping limit stored by getBanners shows
        // after the next updateUI.
        String text = getString(R.string.min_rs_for_free_delivery) + " " + AppConstant.DELIVERY_MINIMUM_CHARGES + " " + getString(R.string.for_free_delivery);
        tvlabel.setText(text);
        SlotsModel slotsModel = AppSharedPref.getGeneralFirstAvailableSlot();
        String deliveryText = AppConstant.DEFAULT_DATE_PRODUCT;
        if (slotsModel != null) {
            String slot_value = "";
            final List<SlotPOJO> timeSlots = slotsModel.getTimeSlots();
            if (timeSlots != null && !timeSlots.isEmpty()) {
                for (int i = 0; i < timeSlots.size(); i++) {
                    final SlotPOJO slotPOJO = timeSlots.get(i);
                    // Normally the first enabled slot wins; in the special case only index 1 may
                    // be taken, so if that slot is disabled slot_value stays empty.
                    if (!slotPOJO.isDisabled()) {
                        // Categories 105 and 106 use the second slot when more than one exists
                        if (mCategory != null && (mCategory.getId() == 105 || mCategory.getId() == 106)) {
                            if (timeSlots.size() > 1) {
                                if (i == 1) {
                                    slot_value = slotPOJO.getSlot_value();
                                    break;
                                }
                            } else {
                                slot_value = slotPOJO.getSlot_value();
                                break;
                            }
                        } else {
                            slot_value = slotPOJO.getSlot_value();
                            break;
                        }
                    }
                }
            }
            deliveryText = slotsModel.getDelivery_day() + " " + slot_value;
            // Everything from one character before the first dash is dropped, e.g. "Tomorrow 9 AM
            // - 11 AM" has the dash at 14 and becomes "Tomorrow 9 AM"; a dash at index 0 is left
            // alone.
            int dashIndex = deliveryText.indexOf('-');
            if (dashIndex > 0) {
                deliveryText = deliveryText.substring(0, dashIndex - 1);
            }
        }
        TextView tvNoteDelivery = findViewById(R.id.tvNoteDelivery);
        tvNoteDelivery.setText(deliveryText);
    }

    /**
     * Starts MainActivity and then closes every activity of this task below it, so back cannot
     * return to the landing page.
     */
    private void navigateToMainActivityScreen() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        try {
            finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a notification-open event for push launches and, separately, a campaign event whenever
     * a "campaign_name" extra is present.
     */
    private void logFirebaseAnalytics() {
        FireBaseAnalyticsUtil fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(this);
        if (isPushNotification) {
            fireBaseAnalyticsUtil.logCustomNotificationEvent(AppConstant.NOTIFICATION_OPENED, null);
        }
        if (getIntent().hasExtra("campaign_name")) {
            fireBaseAnalyticsUtil.logNotificationCampaignEvent(getIntent().getStringExtra("campaign_name"), "Push", "Android");
        }

    }

    @Override
    public void itemClick(HomePageBannerModel homePageBannerModel) {

    }

    @Override
    public void action(String whichAction) {

    }

    @Override
    public void action(String whichAction, String banner_type) {

    }

    @Override
    public void action(String whichAction, HomePageBannerModel item) {
        // Only landing clicks on banners with a non-empty type lead anywhere; the other action
        // overloads ignore their calls.
        if (whichAction.equalsIgnoreCase(ACTION_LANDING_CLICKED) && item.getBannerType() != null && !item.getBannerType().isEmpty()) {
            redirectionToRespectiveaction(item);
        }
    }

    @Override
    public void action(String whichAction, Boolean isFromTitle) {

    }

    @Override
    public void action(String whichAction, int salePosition) {

    }

    void redirectionToRespectiveaction(HomePageBannerModel banner) {
        // Banners without a type or of type "redirectionInfo" open nothing.
        if (banner.getBannerType() == null || banner.getBannerType().isEmpty() || banner.getBannerType().equalsIgnoreCase("redirectionInfo")) {
            return;
        }
        Intent intent = null;
        Context context = mContext;
        if (banner.getBannerType().equalsIgnoreCase(AppConstant.BANNER_TYPE_CATEGORY)) {
            intent = new Intent(context, ProductListActivity.class);
            // The reference id must be numeric here, since Integer.parseInt throws on anything
            // else.
            intent.putExtra("category", Helper.getCategoryById(Integer.parseInt(banner.getReferenceId())));
        } else if (banner.getBannerType().equalsIgnoreCase(AppConstant.BANNER_TYPE_PRODUCT)) {
            intent = new Intent(context, ProductDetailActivity.class);
            intent.putExtra("productSku", banner.getReferenceId());
            intent.putExtra("isBanner", true);
        } else {
            intent = new Intent(context, ProductListActivity.class);
            intent.putExtra("bannerModel", banner);
        }
        context.startActivity(intent);
    }

    private void showLandingPageData(Collection<HomePageBannerModel> models) {
        rvLandingBanners.setVisibility(View.VISIBLE);
        // A new adapter is built on each call and replaces any earlier one, so repeated calls show
        // only the latest banners.
        LandingPageBannerListAdapter bannerListAdapter = new LandingPageBannerListAdapter(mContext);
        bannerListAdapter.addItems(models);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        rvLandingBanners.setLayoutManager(layoutManager);
        // The listener is this activity, so taps on child banners reach action(String,
        // HomePageBannerModel).
        bannerListAdapter.addItemListener(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The divider only adds a transparent gap between banners, once however often the banners
        // are shown. requireNonNull fails at once if the drawable cannot be found.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(mContext, R.drawable.transparent_divider)));
        if (rvLandingBanners.getItemDecorationCount() == 0)
            rvLandingBanners.addItemDecoration(dividerItemDecoration);
        rvLandingBanners.setAdapter(bannerListAdapter);
    }

    void getBanners() {
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }
        ApiInterface restService = ApiClient.getClient().create(ApiInterface.class);
        // The admin token is read from shared preferences, with an empty string when none is
        // stored.
        String auth_code = AppSharedPref.read("ADMIN_AUTH_TOKEN", "");
        Call<JsonArray> myCall = restService.getHomePageData("https://shop.example/rest/V1/cms/block/banner/61", auth_code);
        myCall.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // On failure the message is taken from the "message" field of a JSON error body;
                // if that cannot be read, the general error text is shown.
                if (!response.isSuccessful() || response.code() != HttpURLConnection.HTTP_OK) {
                    String msg;
                    msg = getString(R.string.error_general);
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        msg = jObjError.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    showToast(msg);
                    return;
                }

                Gson gson = new Gson();
                Type type = new TypeToken<List<HomePageModel>>() {
                }.getType();
                List<HomePageModel> modelList = gson.fromJson(response.body(), type);
                if (modelList == null || modelList.isEmpty()) return;
                // Only the first element of the returned array is used.
                HomePageModel homePageModel = modelList.get(0);
                if (homePageModel == null) return;
                // A shipping limit of zero, a missing or a non-numeric one keeps the current
                // minimum charge.
                int shippingLimit = 0;
                try {
                    shippingLimit = Integer.parseInt(homePageModel.getShippingLimit());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (shippingLimit != 0) {
                    AppConstant.DELIVERY_MINIMUM_CHARGES = shippingLimit;
                }
                // Each returned banner whose reference id matches the current one, ignoring case,
                // copies its top image and child banners into bannerModel and redraws; with
                // several matches the last one is what stays shown.
                for (HomePageBannerModel banner : homePageModel.getBannerData()) {
                    if (banner.getReferenceId().equalsIgnoreCase(bannerModel.getReferenceId())) {
                        bannerModel.setTop_banner_url(banner.getTop_banner_url());
                        bannerModel.setLandingPageData(banner.getLandingPageData());
                        updateUI();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // A failure without a message shows nothing.
                if (t.getMessage() != null)
                    showToast(t.getMessage());

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the toolbar back on push launches.
        if (isPushNotification) navigateToMainActivityScreen();
        else super.onBackPressed();
    }
}
