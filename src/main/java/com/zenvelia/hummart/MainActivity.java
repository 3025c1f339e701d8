/*
 * Runs the shop's home screen: it signs in with a service account, builds the shared catalogue
 * caches, then renders banners, category product sliders and category lists in one RecyclerView.
 * Start-up is a chain of async Retrofit calls: adminLogin, then optionally customerLogin, then
 * prepareCache. prepareCache fires the category, product-attribute and cart loads in parallel;
 * each sets its own flag and calls startApp, which goes on only once all three flags are true.
 * Alongside this, the activity takes a single GPS fix into shared preferences, opens deep links
 * and notification targets, and drives the navigation drawer and the rating prompt. Most state
 * lives in AppSharedPref keys and the App singleton, which other screens also read.
 */
package com.zenvelia.hummart;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.zenvelia.hummart.adapter.CategorySliderViewHolder;
import com.zenvelia.hummart.adapter.HomePageAdapter;
import com.zenvelia.hummart.adapter.RecyclerViewItemListener;
import com.zenvelia.hummart.fcm.FireBaseRemoteConfig;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.CustomerAddressModel;
import com.zenvelia.hummart.model.DeepLinkData;
import com.zenvelia.hummart.model.GPSLocationModel;
import com.zenvelia.hummart.model.HomePageAdapterModel;
import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.model.HomePageCategoryModel;
import com.zenvelia.hummart.model.HomePageModel;
import com.zenvelia.hummart.model.LoginCredentialModel;
import com.zenvelia.hummart.model.NotificationPOJO;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.ProductAttributeResponse;
import com.zenvelia.hummart.model.RegisterFCMTokenRequestModel;
import com.zenvelia.hummart.model.SearchProductResponse;
import com.zenvelia.hummart.model.SimpleCategoryLoaderModel;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.CartManagerListener;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;
import com.zenvelia.hummart.util.LandingPageActivity;
import com.zenvelia.hummart.util.LoginCustomerTask;
import com.zenvelia.hummart.webengage.WebEngageClient;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener only for the three buttons of the rating popup; drawer and
 * toolbar clicks go through clickEventListener instead.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X";
    public static final String EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y";
    /**
     * Request code for category screens opened from the home list; the value is exposed publicly,
     * presumably for other classes to match results against.
     */
    public static final int REQUEST_CODE_PRODUCT_LIST = 15;
    public static final int REQUEST_CART = 16;
    /**
     * Request code used when Play services shows its location-settings resolution dialog;
     * onActivityResult matches it to clear the dialog guard and retry.
     */
    private static final int REQUEST_CHECK_SETTINGS = 777;
    /**
     * Request code for LoginActivity; its result can trigger a fresh prepareCache in
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_DATA = 111;
    /**
     * Location updates are delivered only after the device moves at least 10 metres, at 1000 ms
     * intervals and never faster than 500 ms.
     */
    private static final int SMALLEST_DISPLACEMENT_METER = 10;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private static final String TAG_LOCATION = "location_tag";
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Static, but recreated by every init call, so each new MainActivity replaces the instance the
     * previous one used.
     */
    private static FireBaseRemoteConfig fireBaseRemoteConfig;
    /**
     * Arc progress dialog shown during the start-up chain; showHideProgress rebuilds it if it is
     * ever null.
     */
    SimpleArcDialog progressDialog;
    /**
     * Built once by showInternetErrorDialog and kept, so every later offline error reuses the same
     * dialog.
     */
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    /**
     * Holds the currently shown rating popup so the shared onClick can dismiss it before acting on
     * the chosen button.
     */
    AlertDialog ratingDialog;
    /**
     * One entry per showcase category, recording its category id and its row index in the home
     * list; bindData appends to it and then starts a product load for every entry.
     */
    private final Collection<SimpleCategoryLoaderModel> categoryProductLoad = new ArrayList<>();
    private final String TAG = MainActivity.class.getName();
    private DrawerLayout mDrawerLayout;
    /**
     * Centre of the circular reveal, read from the launching intent's extras and kept so the
     * layout listener can use it later.
     */
    private int revealX;
    private int revealY;
    /**
     * Rows of the home list in display order: the banner at index 0, then one slider per showcase
     * category, then category lists; loadProducts replaces sliders in place by index.
     */
    private List<HomePageAdapterModel> mItemsList = new ArrayList<>();
    private HomePageAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * The three start-up gates: categories cached, product attributes cached, cart loaded.
     * startApp checks all of them, and each is set by its own async callback in prepareCache.
     */
    private boolean categoriesCacheBuild;
    private boolean productAttributeCacheBuild;
    private boolean cartLoaded;
    /**
     * The top-level category whose name matches the bundle-offers string, looked up in startApp
     * after categories are cached; stays null when no category matches.
     */
    private CategoryModel bundleCategoryModel;
    /**
     * Both arc colours are the same green, so the progress arc shows a single colour.
     */
    private final int[] mColors = new int[]{
            Color.parseColor("#40A314"),
            Color.parseColor("#40A314"),};
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;
    private Location mCurrentLocation;
    /**
     * True from the moment updates are requested until their removal completes;
     * stopLocationUpdates does nothing while it is false.
     */
    private boolean mRequestingLocationUpdates;
    /**
     * Guards against opening the location-settings resolution dialog twice while one is already
     * up; it is cleared when that dialog or the permission dialog returns.
     */
    private boolean isLocationPermissionDialogVisible;
    private FireBaseAnalyticsUtil mFireBaseAnalyticsUtil;
    /**
     * Single click handler for drawer rows, the drawer icon, the cart text and the address button,
     * dispatched on the view id.
     */
    View.OnClickListener clickEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows that open DescriptionActivity differ only in the title extra they pass, so that
            // extra decides which text the description screen shows.
            switch (v.getId()) {
                case R.id.loginContainer:
                    handleNavDrawerClick(v.getId());
                    break;
                case R.id.shareContainer:
                    mFireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_SHARE, null);
                    Helper.shareApp(context, getString(R.string.share_content) + context.getPackageName());
                    closeDrawer();
                    break;
                case R.id.rateUsContainer:
                    mFireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_RATE_US, null);
                    Helper.rateApplication(context, context.getPackageName());
                    closeDrawer();
                    break;
                case R.id.helpContainer:
                    Intent helpIntent = new Intent(context, DescriptionActivity.class);
                    helpIntent.putExtra("title", getString(R.string.need_help));
                    startActivity(helpIntent);
                    closeDrawer();
                    break;
                case R.id.tvCart:
                    // Opening the cart is blocked while the cart quantity is zero; a toast asks
                    // the user to add items first. Unlike btn_cart, this path starts CartActivity
                    // without waiting for a result.
                    if (CartManager.getInstance().getCartQuantity() > 0) {
                        startActivity(new Intent(MainActivity.this, CartActivity.class));
                    } else
                        showToast(getString(R.string.add_items_cart));
                    break;
                case R.id.orderContainer:
                    handleNavDrawerClick(v.getId());
                    closeDrawer();
                    break;
                case R.id.aboutUsContainer:
                    showAboutUs();
                    closeDrawer();
                    break;
                case R.id.drawerIcon:
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        mDrawerLayout.closeDrawers();
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                    break;
                case R.id.btn_address:
                    Intent intent = new Intent(MainActivity.this, GetAllAddressActivity.class);
                    startActivity(intent);
                    break;
                case R.id.termsContainer:
                    Intent termsIntent = new Intent(context, DescriptionActivity.class);
                    termsIntent.putExtra("title", getString(R.string.terms_and_conditions));
                    startActivity(termsIntent);
                    closeDrawer();
                    break;
                case R.id.privacyContainer:
                    Intent privacyIntent = new Intent(context, DescriptionActivity.class);
                    privacyIntent.putExtra("title", getString(R.string.privacy_policy));
                    startActivity(privacyIntent);
                    closeDrawer();
                    break;
                case R.id.offerContainer:
                    // bundleCategoryModel is set only after start-up completes and a bundle-offers
                    // category exists; before that, or without a match, the row just shows a
                    // no-offers toast.
                    if (bundleCategoryModel != null) {
                        Intent offersIntent = new Intent(MainActivity.this, ProductListActivity.class);
                        offersIntent.putExtra("category", bundleCategoryModel);
                        startActivity(offersIntent);
                    } else
                        App.getInstance().showToast(getString(R.string.no_new_offers));
                    break;
                case R.id.logOutContainer:
                    logoutCustomer();
                    break;
                case R.id.contactContainer:
                    Intent contactIntent = new Intent(context, ContactUsActivity.class);
                    startActivity(contactIntent);
                    closeDrawer();
                    break;

            }
        }
    };

    /**
     * tvAddress doubles as the drawer's address button; it becomes clickable only when
     * changeEnableState runs for a logged-in customer.
     */
    private TextView tvAddress, tvOrders;
    private RecyclerView main_recycler_view;
    Context context;


    static {
        // Loads the native library behind getUsername and getPassword once, when the class is
        // first initialised, so both are ready before onCreate calls them.
        System.loadLibrary("native-lib");
    }

    /**
     * Implemented in the native library; onCreate passes its result to adminLogin as the password.
     */
    static native String getPassword();

    /**
     * Implemented in the native library; onCreate passes its result to adminLogin as the user
     * name.
     */
    static native String getUsername();

    /**
     * Starts the screen: handles any deep link, wires the views, starts the one-shot location
     * fetch, logs notification analytics, then begins the sign-in and cache chain that ends in
     * rendering the home page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before anything below, because showAboutUs and the deep-link callback both
        // build intents and toasts from context.
        context = this;

        // A deep link containing "about-us" opens the About Us page directly; any other link is
        // resolved by the server before anything opens.
        if (this.getIntent() != null && getIntent().getData() != null) {
            if (this.getIntent().getData().toString().contains("about-us")) {
                showAboutUs();
            } else {
                // The whole incoming URI is appended as the d parameter, and the scalar client
                // returns the raw body as a String for Gson to parse below.
                String url = "https://shop.example/webengage?d=" + getIntent().getData();
                ApiInterface apiService = ApiClient.getScalarClient().create(ApiInterface.class);
                Call<String> call = apiService.getDataForDeepLink(url);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                try {
                                    DeepLinkData deepLinkData = new Gson().fromJson(response.body(), DeepLinkData.class);
                                    if (deepLinkData != null) {
                                        // Only the first data entry is used: its reference id and
                                        // banner type feed a NotificationPOJO, so deep links reuse
                                        // the notification routing in redirectionDecision. An
                                        // empty data list throws here and ends in the catch below.
                                        NotificationPOJO notificationObj = new NotificationPOJO(null, null, null, deepLinkData.getData().get(0).getRefrence_id(), deepLinkData.getData().get(0).getBanner_type(), null, null);
                                        // Sits inside the try, so a non-numeric reference id for a
                                        // category link, which makes Integer.parseInt throw in
                                        // redirectionDecision, is logged as a parse error instead
                                        // of crashing.
                                        redirectionDecision(notificationObj, deepLinkData);
                                    }
                                } catch (Exception e) {
                                    Log.e("Parse Error: ", "Error in parsing the object");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        // init must run before adminLogin, because the login chain shows the progress dialog and
        // later fills main_recycler_view, both of which init prepares.
        init();
        fetchLocationUpdate();
        analyticsLogging();

        // Starts the async chain adminLogin, then customerLogin or prepareCache, then startApp;
        // the home list stays empty until it completes.
        adminLogin(getUsername(), getPassword());

        // Reads the flag that apiCallForRegisterFCMToken writes; when it is true, the stored token
        // and phone number are sent again.
        if (AppSharedPref.read("FCM_TOKEN_UPLOADED", false))
            registerFCMToken();

        Helper.startPowerSaverIntent(MainActivity.this, context);
        // fireBaseRemoteConfig is only created in init, so this call must stay after init().
        fireBaseRemoteConfig.fetchUpdates(this);
    }
      /**
       * Sets up the fused client, the callback, the request and the settings request in that
       * order, since buildLocationSettingsRequest reads mLocationRequest and startLocationUpdates
       * needs all of them.
       */
      void fetchLocationUpdate(){
          mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
          mSettingsClient = LocationServices.getSettingsClient(this);
          createLocationCallback();
          createLocationRequest();
          buildLocationSettingsRequest();
          startLocationUpdates();
      }
    /**
     * Sends the stored FCM token with the stored phone number; after logout the phone key holds an
     * empty string.
     */
    void registerFCMToken() {
        Log.d(TAG, "FireBase MainActivity token: " + AppSharedPref.read("FCM_TOKEN", ""));
        apiCallForRegisterFCMToken(AppSharedPref.read("FCM_TOKEN", ""), AppSharedPref.read("PHONE", ""));
    }

    /**
     * Re-syncs the drawer, the cart badge and the first slider's quantities on every return to the
     * screen, since cart or login changes made on other screens are not pushed here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateNavDrawerView();
        // Brings product quantities shown in the first slider in line with the cart after
        // returning from the cart or product screens.
        refreshBundle();
        // Refreshes the saved customer record, including the group id that loadProducts sends,
        // whenever a logged-in customer returns to the screen.
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
            apiCallForCustomerInfo();
        fireBaseRemoteConfig.fetchUpdates(this);
    }

    /**
     * Creates the remote-config holder, progress dialog and analytics helper, then binds the views
     * and click listeners. It does not load data; the home list gets its layout manager and
     * adapter later in bindData.
     */
    void init() {
        fireBaseRemoteConfig = new FireBaseRemoteConfig();
        progressDialog = new SimpleArcDialog(context);
        progressDialog.setTitle(getString(R.string.please_wait));
        ArcConfiguration configuration = new ArcConfiguration(context);
        configuration.setColors(mColors);
        progressDialog.setConfiguration(configuration);

        mFireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(this);

        // Adds top padding equal to the status-bar height so the drawer's contents start below the
        // status bar.
        findViewById(R.id.navigation_view).setPadding(0, Helper.getStatusBarHeight(this), 0, 0);

        mDrawerLayout = findViewById(R.id.drawerLayout);
        ImageView drawerIcon = findViewById(R.id.drawerIcon);
        drawerIcon.setOnClickListener(clickEventListener);
        tvAddress = findViewById(R.id.btn_address);

        TextView tvCart = findViewById(R.id.tvCart);
        tvOrders = findViewById(R.id.tvOrders);
        main_recycler_view = findViewById(R.id.main_recycler_view);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The divider uses a transparent drawable, so it adds spacing between rows without a
        // visible line; requireNonNull fails fast if the drawable cannot be resolved.
        itemDecorator.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.transparent_divider)));
        main_recycler_view.addItemDecoration(itemDecorator);

        EditText etSearch = findViewById(R.id.btn_search);
        etSearch.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, SearchAlgoliaActivity.class)));

        tvCart.setOnClickListener(clickEventListener);
        findViewById(R.id.helpContainer).setOnClickListener(clickEventListener);
        findViewById(R.id.rateUsContainer).setOnClickListener(clickEventListener);
        findViewById(R.id.shareContainer).setOnClickListener(clickEventListener);
        findViewById(R.id.aboutUsContainer).setOnClickListener(clickEventListener);
        findViewById(R.id.contactContainer).setOnClickListener(clickEventListener);
        findViewById(R.id.termsContainer).setOnClickListener(clickEventListener);
        findViewById(R.id.privacyContainer).setOnClickListener(clickEventListener);
        findViewById(R.id.logOutContainer).setOnClickListener(clickEventListener);
        findViewById(R.id.offerContainer).setOnClickListener(clickEventListener);

        // Toolbar cart button: the same empty-cart rule as tvCart, but it starts CartActivity for
        // a result under REQUEST_CART.
        findViewById(R.id.btn_cart).setOnClickListener(view -> {
            if (CartManager.getInstance().getCartQuantity() > 0) {
                startActivityForResult(new Intent(MainActivity.this, CartActivity.class), REQUEST_CART);
            } else
                showToast(getString(R.string.add_items_cart));
        });

        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText(getString(R.string.about_this_release) + " " + Helper.getVersionName(context));
        App.getInstance().refreshDialogParameters();
    }

    /**
     * Switches the drawer between logged-in and guest layouts from the IS_CUSTOMER_LOGIN
     * preference, then refreshes the cart badge. Runs on every onResume, so a login made on
     * another screen shows up on return.
     */
    void updateNavDrawerView() {
        LinearLayout loginContainer = findViewById(R.id.loginContainer);
        LinearLayout orderContainer = findViewById(R.id.orderContainer);
        // For a logged-in customer the login row is hidden, the phone number is shown, orders and
        // address become active and the logout row appears.
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false)) {
            loginContainer.setVisibility(View.GONE);
            TextView tvNumber = findViewById(R.id.tvNumber);
            tvNumber.setText(AppSharedPref.read("PHONE", ""));
            loginContainer.setOnClickListener(clickEventListener);
            // The orders row gets its listener only in this branch, so for guests tapping it does
            // nothing.
            orderContainer.setOnClickListener(clickEventListener);
            changeEnableState();
            findViewById(R.id.divLogOut).setVisibility(View.VISIBLE);
            findViewById(R.id.logOutContainer).setVisibility(View.VISIBLE);
        } else {
            loginContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.divLogOut).setVisibility(View.GONE);
            findViewById(R.id.logOutContainer).setVisibility(View.GONE);
            loginContainer.setOnClickListener(clickEventListener);
        }
        updateCartItems();
    }

    /**
     * Turns the address and order entries and their icons to the enabled colour and attaches the
     * address click handler; nothing here greys them out again, and logout restarts the activity
     * instead.
     */
    void changeEnableState() {
        tvAddress.setTextColor(ContextCompat.getColor(this, R.color.sidebar_item_enabled));
        tvAddress.setOnClickListener(clickEventListener);
        tvOrders.setTextColor(ContextCompat.getColor(this, R.color.sidebar_item_enabled));

        TextView iconOrder = findViewById(R.id.iconOrder);
        iconOrder.setTextColor(ContextCompat.getColor(this, R.color.sidebar_item_enabled));
        TextView iconAddress = findViewById(R.id.iconAddress);
        iconAddress.setTextColor(ContextCompat.getColor(this, R.color.sidebar_item_enabled));
    }

    private void showAboutUs() {
        Intent description = new Intent(context, DescriptionActivity.class);
        description.putExtra("title", getString(R.string.about_us));
        startActivity(description);
    }

    /**
     * Null check allows it to be called from paths that may run before init has bound the drawer.
     */
    void closeDrawer() {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawers();
    }

    /**
     * Looks for a top-level child of the cached catalogue whose name equals the bundle-offers
     * string, ignoring case, and returns the first match. It returns null when categories are not
     * cached, the root has no children, or no name matches.
     */
    private CategoryModel getBundleOffersCategory() {
        CategoryModel catalog = App.getInstance().getCategories();
        if (catalog != null && catalog.getChildren() != null) {
            for (CategoryModel categoryModel : catalog.getChildren()) {
                if (categoryModel.getName() != null && categoryModel.getName().equalsIgnoreCase(getString(R.string.bundle_offers))) {
                    return categoryModel;
                }
            }
            return null;
        } else
            return null;
    }

    /**
     * Handles the drawer rows whose target depends on login: login opens LoginActivity for a
     * result, and orders opens the order list.
     */
    void handleNavDrawerClick(int id) {
        switch (id) {
            case R.id.loginContainer:
                // Started for a result under REQUEST_CHECK_DATA so onActivityResult can rebuild
                // the caches after a login.
                startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), REQUEST_CHECK_DATA);
                mDrawerLayout.closeDrawers();
                break;
            case R.id.orderContainer:
                Intent orderIntent = new Intent(context, OrderListActivity.class);
                startActivity(orderIntent);
                break;
        }
    }

    /**
     * Hides the drawer layout and schedules a circular reveal centred on the coordinates passed in
     * the intent. This happens only on first creation, on Lollipop or later, and when both
     * coordinate extras are present; otherwise the layout is just made visible.
     */
    private void circularReveal(Bundle savedInstanceState, Intent intent) {
        if (savedInstanceState == null &&
                Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT &&
                intent.hasExtra(EXTRA_CIRCULAR_REVEAL_X) &&
                intent.hasExtra(EXTRA_CIRCULAR_REVEAL_Y)) {
            mDrawerLayout.setVisibility(View.INVISIBLE);

            revealX = intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_X, 0);
            revealY = intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_Y, 0);


            // The reveal needs the layout's measured size, so it waits for the first global layout
            // pass before animating.
            ViewTreeObserver viewTreeObserver = mDrawerLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealActivity(revealX, revealY);
                        // Removes itself after the first pass so the reveal runs once rather than
                        // on every layout.
                        mDrawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            mDrawerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expands the drawer layout from radius 0 to 110% of its larger side over 2000 ms with an
     * accelerating curve. For a 1080 by 1920 layout the final radius is 1920 × 1.1 = 2112 pixels.
     */
    private void revealActivity(int x, int y) {
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            float finalRadius = (float) (Math.max(mDrawerLayout.getWidth(), mDrawerLayout.getHeight()) * 1.1);

            // create the animator for this view (the start radius is zero)
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(mDrawerLayout, x, y, 0, finalRadius);
            circularReveal.setDuration(2000);


            // make the view visible and start the animation
            circularReveal.setInterpolator(new AccelerateInterpolator());
            mDrawerLayout.setVisibility(View.VISIBLE);
            circularReveal.start();
        } else {
            finish();
        }
    }

    /**
     * High-accuracy request: 1000 ms interval, 500 ms fastest interval, and a 10-metre smallest
     * displacement before an update is delivered.
     */
    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();

        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT_METER);
    }


    /**
     * The callback keeps only the first non-null fix: it stores latitude and longitude through
     * AppSharedPref, then stops updates. The screen therefore gets one location per start of
     * updates, not a stream.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Results with no last location are ignored, so updates keep running until a real
                // fix arrives.
                if (locationResult.getLastLocation() == null) return;
                mCurrentLocation = locationResult.getLastLocation();
                if (mCurrentLocation != null) {
                    Log.d(TAG_LOCATION, "onLocationResult Location: Latitude:" + mCurrentLocation.getLatitude() + ", Longitude:" + mCurrentLocation.getLongitude());
                    AppSharedPref.saveCustomerLocationModel(new GPSLocationModel(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                    // Stopping here makes the fetch one-shot; onStop stops updates too, in case no
                    // fix arrived before the screen left.
                    stopLocationUpdates();
                } else {
                    Log.d(TAG_LOCATION, "onLocationResult Location: null");
                }
            }
        };
    }

    /**
     * Wraps mLocationRequest so the settings client can check whether the device's location
     * settings can meet it; createLocationRequest must run first.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Needs fine-location permission; without it, it asks for permission instead, and
     * onRequestPermissionsResult calls back here once granted. With permission, it checks device
     * settings first, and only a passing check leads to requesting updates.
     */
    private void startLocationUpdates() {
        if (checkPermissions()) {
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener(this, locationSettingsResponse -> {
                Log.i(TAG, "All location settings are satisfied.");
                // Set before the request is made, so stopLocationUpdates will try to remove
                // updates even if a fix arrives at once.
                mRequestingLocationUpdates = true;
                // Checks permission again inside the async callback and returns early when neither
                // fine nor coarse location is granted, because requestLocationUpdates requires a
                // granted location permission.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Results arrive on the looper of the calling thread, here the main thread, so the
                // callback can touch preferences and views directly.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            }).addOnFailureListener(this, new LocationSettingsFailureListener());
        } else {
            requestPermissions();
        }
    }

    /**
     * Does nothing unless updates were requested. The flag clears only when removal completes, so
     * a second call made before then issues another removal.
     */
    private void stopLocationUpdates() {
        if (!mRequestingLocationUpdates) {
            return;
        }
        mFusedLocationClient.removeLocationUpdates(mLocationCallback).addOnCompleteListener(this, task -> mRequestingLocationUpdates = false);
    }

    /**
     * Handles two results: the location-settings dialog, which retries updates when the user
     * accepted, and the login screen, which rebuilds the caches when CACHE_LOADED was set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (REQUEST_CHECK_SETTINGS == requestCode) {
            // Cleared whatever the result, so a later settings failure may show the resolution
            // dialog again.
            isLocationPermissionDialogVisible = false;
            if (RESULT_OK == resultCode) {
                startLocationUpdates();
            }
        }
        // CACHE_LOADED is reset before prepareCache runs, so one login result triggers only one
        // rebuild.
        if (REQUEST_CHECK_DATA == requestCode && AppSharedPref.read("CACHE_LOADED", false)) {
            AppSharedPref.write("CACHE_LOADED", false);
            prepareCache();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Re-syncs the cart quantities of the products in the slider at adapter position 1, which
     * bindData fills with the first showcase category. It needs more than two items and a bound
     * view holder at that position; any exception, including a failed cast, is printed and
     * ignored.
     */
    private void refreshBundle() {
        try {
            CategorySliderViewHolder sliderViewHolder;
            if (main_recycler_view != null && mAdapter != null && 2 < mAdapter.getItemCount()) {
                // findViewHolderForAdapterPosition returns null when row 1 is not laid out, for
                // example when it is scrolled off screen; the refresh is then skipped.
                if ((sliderViewHolder = (CategorySliderViewHolder) main_recycler_view.findViewHolderForAdapterPosition(1)) != null) {
                    List<Product> data = sliderViewHolder.getAdapter().getmProducts();
                    List<Product> cartData = CartManager.getInstance().getCartProducts();
                    for (Product product : data)
                        syncWithCart(cartData, product);
                    sliderViewHolder.refreshAdapter();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the product's cart quantity from the cart entry with the same id, or to 0 when none
     * matches. Example: product id 7 with a cart entry of id 7 and quantity 3 gets 3, while id 9
     * with no entry gets 0. With duplicate ids the last match wins.
     */
    private void syncWithCart(Iterable<Product> cartData, Product product) {
        boolean matched = false;
        for (Product cart : cartData) {
            // Ids are compared with ==, which compares values only when getId returns a primitive.
            if (product.getId() == cart.getId()) {
                matched = true;
                product.setCartQty(cart.getCartQty());
            }
        }
        if (!matched) {
            product.setCartQty(0);
        }
    }

    /**
     * Stops location updates when the screen is no longer visible; onResume does not restart them,
     * so a new fetch only comes from a new onCreate.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLocationUpdates();
    }

    /**
     * Checks fine location only; coarse-only permission counts as not granted here.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for fine location only when the system reports no rationale needs showing; when a
     * rationale is due, this call only logs.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
        } else {
            Log.i(TAG, "Requesting permission");
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Long snackbar on the content root with one action button, used for the permission-denied
     * prompt.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId, View.OnClickListener listener) {
        Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId), Snackbar.LENGTH_LONG).setAction(getString(actionStringId), listener).show();
    }

    /**
     * Handles only the location request code: an empty result counts as cancelled, a grant
     * restarts the update flow, and a denial offers a snackbar linking to the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (REQUEST_PERMISSIONS_REQUEST_CODE == requestCode) {
            isLocationPermissionDialogVisible = false;
            // An empty grantResults array means the request was interrupted without a decision, so
            // nothing is retried.
            if (grantResults.length <= 0) {
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Permission granted, updates requested, starting location updates");
                startLocationUpdates();
            } else {
                showSnackbar(R.string.location_premission_explanation, R.string.txt_settings, view -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package name is fixed here rather than read from getPackageName, so the
                    // settings page opened is always that package's.
                    Uri uri = Uri.fromParts("package", "com.zenvelia.hummart", null);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                });
            }
        }
    }

    /**
     * Fetches the home-page block with the admin token stored by adminLogin, so it must run after
     * login succeeds; startApp is the caller that guarantees this. Offline, the shared no-internet
     * dialog is shown instead.
     */
    void getHomePageData() {
        if (Helper.isNetworkAvailable(this)) {
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<JsonArray> call = apiService.getHomePageData("https://shop.example/rest/V1/cms/block/banner/61", AppSharedPref.read("ADMIN_AUTH_TOKEN", ""));
            call.enqueue(new HomePageCallback());
        } else
            showInternetErrorDialog(this);
    }

    /**
     * Rebuilds the home list from scratch and then starts one product request per showcase
     * category. Example: showcase ids "12" and "40" give rows [banner, slider 12 at 1, slider 40
     * at 2, then category lists], with loaders (12, index 1) and (40, index 2) that later replace
     * those rows.
     */
    void bindData(HomePageModel homePageModel) {
        // A new list, layout manager and adapter each time, so a second call replaces rather than
        // appends to the rows on screen.
        mItemsList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = new HomePageAdapter(this);
        main_recycler_view.setLayoutManager(mLayoutManager);
        main_recycler_view.setAdapter(mAdapter);
        // Stores the payment-enabled flag from the home page model for other screens to read.
        AppSharedPref.write("IS_PAYMENT_ENABLED", homePageModel.getEasyPaisaEnabled());
        HomePageAdapterModel banners = new HomePageAdapterModel();
        banners.setType("banner");
        banners.setBanners(homePageModel.getBannerData());
        App.getInstance().setBanners(homePageModel.getBannerData());
        // The banner row is always index 0, which is why slider indexes start at 1 below.
        mItemsList.add(banners);
        int i = 1;
        for (String categoryId : homePageModel.getShowCaseCategories()) {
            // Showcase ids arrive as strings; a non-numeric id makes Integer.parseInt throw, and
            // nothing in this method catches it.
            int categoryIDLocal = Integer.parseInt(categoryId);
            HomePageAdapterModel products = new HomePageAdapterModel();
            products.setType("category_slider");
            HomePageCategoryModel homePageCategoryModel = new HomePageCategoryModel();
            homePageCategoryModel.setCategoryName(Helper.getCategoryName(categoryIDLocal));
            homePageCategoryModel.setCategoryId(categoryIDLocal);
            products.setHomePageCategory(homePageCategoryModel);
            products.setCategory(Helper.getCategoryById(categoryIDLocal));
            mItemsList.add(products);
            // Records the row index each slider occupies, so loadProducts can overwrite exactly
            // that row when its products arrive.
            categoryProductLoad.add(new SimpleCategoryLoaderModel(categoryIDLocal, i, false));
            i++;
        }

        CategoryModel categories = App.getInstance().getCategories();
        if (categories != null && categories.getChildren() != null) {
            for (CategoryModel categoryModel : App.getInstance().getCategories().getChildren()) {
                // Only top-level categories that have at least one child get a category-list row;
                // leaf categories are left out of the home page.
                if (categoryModel.getChildren() != null && !categoryModel.getChildren().isEmpty()) {
                    HomePageAdapterModel categoriesList = new HomePageAdapterModel();
                    categoriesList.setType("category_list");
                    categoriesList.setCategory(categoryModel);
                    mItemsList.add(categoriesList);
                }
            }
        }
        // The item listeners are attached after the data is set, so they must stay in place before
        // the user can interact with rows.
        mAdapter.addItem(mItemsList);
        mAdapter.notifyDataSetChanged();
        mAdapter.addItemListener(mRecyclerViewItemListener);
        mAdapter.addItemListenerProduct(mRecyclerViewItemListenerProduct);
        // Each slider first shows the placeholder built above, and its products come from its own
        // request; the requests finish in any order.
        if (!categoryProductLoad.isEmpty()) {
            for (SimpleCategoryLoaderModel categoryLoaderModel : categoryProductLoad) {
                loadProducts(categoryLoaderModel);
            }
        }
    }

    /**
     * Loads up to ten newest visible, enabled products of one category and replaces that
     * category's placeholder row with a filled slider. After the update, it may also show the
     * deferred rating popup.
     */
    void loadProducts(final SimpleCategoryLoaderModel model) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Guests and customers without saved info use group 0; otherwise the group id comes from
        // the customer record saved by apiCallForCustomerInfo.
        int group_id = 0;
        if (AppSharedPref.getCustomerInfoModel() != null)
            group_id = AppSharedPref.getCustomerInfoModel().getGroup_id();
        // searchQuery ends with '&', so appending "group_id=" here yields a well-formed extra
        // parameter.
        String query = "https://shop.example/rest/V1/" + searchQuery(model.getCategoryId()) + "group_id=" + group_id;
        Log.d("QUERY", query);
        Call<SearchProductResponse> call = apiService.searchProducts(query, AppSharedPref.read("ADMIN_AUTH_TOKEN", ""));
        call.enqueue(new Callback<SearchProductResponse>() {
            @Override
            public void onResponse(Call<SearchProductResponse> call, Response<SearchProductResponse> response) {
                if (response.isSuccessful()) {
                    HomePageAdapterModel products = new HomePageAdapterModel();
                    products.setType("category_slider");
                    HomePageCategoryModel homePageCategoryModel = new HomePageCategoryModel();
                    homePageCategoryModel.setCategoryName(Helper.getCategoryName(model.getCategoryId()));
                    homePageCategoryModel.setCategoryId(model.getIndex());
                    List<Product> homeProductList = response.body().getItems();
                    // Extra product with id -1, tagged with the category id as a string, appended
                    // after the fetched items so the slider always has at least this one entry.
                    Product product = new Product();
                    product.setId(-1);
                    product.setTag(String.valueOf(model.getCategoryId()));
                    homeProductList.add(product);
                    homePageCategoryModel.setCategoryProducts(homeProductList);
                    products.setHomePageCategory(homePageCategoryModel);
                    products.setCategory(Helper.getCategoryById(model.getCategoryId()));
                    // Writes the row both into the local list and into the adapter at the loader's
                    // index, then redraws only that row.
                    mItemsList.set(model.getIndex(), products);
                    mAdapter.updateItem(products, model.getIndex());
                    mAdapter.notifyItemChanged(model.getIndex());
                    model.setIsLoaded(true);
                    // The rating prompt is due only when RATING is true and the current time is
                    // past TIMELIMIT. With no TIMELIMIT stored, the default is read after the left
                    // side is taken and so is not smaller, and no prompt appears.
                    if (AppSharedPref.read("RATING", false)) {
                        // Example: Remind Me Later at time T stores T + 259,200,000 ms (three
                        // days); the first slider load after that sets RATING to false and shows
                        // the popup, so the other sliders loading at the same time do not show it
                        // again.
                        if (System.currentTimeMillis() > AppSharedPref.read("TIMELIMIT", System.currentTimeMillis())) {
                            AppSharedPref.write("RATING", false);
                            showRatingPopUp();
                        }
                    }
                } else showToast(response.errorBody().toString());
            }

            @Override
            public void onFailure(Call<SearchProductResponse> call, Throwable t) {
                showToast(t.getMessage());
            }
        });
    }

    /**
     * Builds the product-search path and query for one category: category_id equal to the id,
     * visibility equal to 4, status equal to 1, sorted by created_at descending, page size 10,
     * page 1. The result ends with '&' so callers can append more parameters.
     */
    String searchQuery(int categoryId) {
        String filterField = "category_id";
        String visibility = "4";
        String status = "1";
        String pageSize = "10";
        String currentPage = "1";
        StringBuilder searchQuery = new StringBuilder();
        searchQuery.append("products?");
        searchQuery.append("searchCriteria[filterGroups]").append("[0][filters][0]").append("[field]=").append(filterField).append("&");
        // Example: categoryId 12 produces
        // "searchCriteria[filterGroups][0][filters][0][value]=12&".
        searchQuery.append(String.format("searchCriteria[filterGroups][0][filters][0][value]=%1$s&", categoryId));
        searchQuery.append("searchCriteria[filterGroups][0][filters][0][conditionType]=eq&");
        searchQuery.append("searchCriteria[filterGroups]").append("[1][filters][0]");
        searchQuery.append("[field]=visibility&");
        searchQuery.append("searchCriteria[filterGroups]").append("[1][filters][0]");
        searchQuery.append("[value]=" + visibility + "&");
        searchQuery.append("searchCriteria[filterGroups]").append("[1][filters][0]");
        searchQuery.append("[conditionType]=eq&");
        searchQuery.append("searchCriteria[filterGroups]").append("[2][filters][0]");
        searchQuery.append("[field]=status&");
        searchQuery.append("searchCriteria[filterGroups]").append("[2][filters][0]");
        searchQuery.append("[value]=" + status + "&");
        searchQuery.append("searchCriteria[filterGroups]").append("[2][filters][0]");
        searchQuery.append("[conditionType]=eq&");

        // Filter groups 0, 1 and 2 are separate groups, so a product must meet all three
        // conditions; the sort then puts the newest products first.
        searchQuery.append("searchCriteria").append("[sortOrders][0]");
        searchQuery.append("[field]=created_at&");
        searchQuery.append("searchCriteria").append("[sortOrders][0]");
        searchQuery.append(
                String.format("[direction]=DESC&searchCriteria[pageSize]=%1$s&", pageSize));
        searchQuery.append(String.format("searchCriteria[currentPage]=%1$s&", currentPage));
        return searchQuery.toString();
    }

    /**
     * Always passes the SKU. Bundle products also carry their catalogue price and the bundle's
     * minimum and maximum prices, so the detail screen can show a price range.
     */
    private void openProductDetailActivity(Product product) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("productSku", product.getSku());
        if (product.getType_id().equalsIgnoreCase(AppConstant.PARAM_BUNDLE_KEY)) {
            intent.putExtra("bundleItemMaxPrice", product.getPrice());
            intent.putExtra("cataloguePrice", product.getCataloguePrice());
            intent.putExtra(AppConstant.PARAM_BUNDLE_MIN_PRICE, product.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE));
            intent.putExtra(AppConstant.PARAM_BUNDLE_MAX_PRICE, product.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE));
        }
        startActivity(intent);
    }

    /**
     * Shows the badge with the cart quantity when it is positive; otherwise it hides the badge as
     * INVISIBLE, which keeps its layout space.
     */
    void updateCartItems() {
        if (CartManager.getInstance().getCartQuantity() > 0) {
            findViewById(R.id.tvCartNum).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvCartNum)).setText(CartManager.getInstance().getCartQuantity() + "");
        } else
            findViewById(R.id.tvCartNum).setVisibility(View.INVISIBLE);

    }

    /**
     * Clears the customer's token, login flag, id, email, phone and quote id in preferences; the
     * admin token and the cart are left to the caller.
     */
    void removeAllCustomerInfo() {
        AppSharedPref.write("AUTH_TOKEN", "");
        AppSharedPref.write("IS_CUSTOMER_LOGIN", false);
        AppSharedPref.write("CUSTOMER_ID", "");
        AppSharedPref.write("EMAIL", "");
        AppSharedPref.write("PHONE", "");
        AppSharedPref.write("CUSTOMER_QUOTE_ID", "");
    }

    /**
     * Uploads the device id, FCM token and phone number with the admin token, then records the
     * outcome in FCM_TOKEN_UPLOADED. Success writes true; an error response or a network failure
     * writes false, and for an error response the server's message field is logged.
     */
    void apiCallForRegisterFCMToken(final String fCMToken, String mobileNumber) {
        if (Helper.isNetworkAvailable(this)) {
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            RegisterFCMTokenRequestModel registerFCMTokenRequestModel = new RegisterFCMTokenRequestModel();
            registerFCMTokenRequestModel.setDevice_id(Helper.getDeviceID(context));
            registerFCMTokenRequestModel.setDevice_token(fCMToken);
            registerFCMTokenRequestModel.setMobile_number(mobileNumber);
            Call<String> call = apiService.registerFirebaseToken(registerFCMTokenRequestModel, AppSharedPref.read("ADMIN_AUTH_TOKEN", ""));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                        Log.d("RESPONSE", "Register Token Uploaded:" + response.body());
                        AppSharedPref.write("FCM_TOKEN_UPLOADED", true);
                    } else {
                        AppSharedPref.write("FCM_TOKEN_UPLOADED", false);
                        String errorMsg = "";
                        try {
                            // The error body is read as a JSON object with a message field; a
                            // missing body or other shape throws and is printed instead.
                            JSONObject error = new JSONObject(Objects.requireNonNull(response.errorBody()).string());
                            errorMsg = (error.getString("message"));
                            Log.e("RESPONSE", errorMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("RESPONSE", "" + t.getMessage());
                    AppSharedPref.write("FCM_TOKEN_UPLOADED", false);
                    App.getInstance().showToast(t.getMessage());
                }
            });
        } else
            showInternetErrorDialog(this);

    }

    /**
     * Runs only for a logged-in customer; for a guest it does nothing, and the activity is not
     * restarted.
     */
    void logoutCustomer() {
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false)) {
            /* Detach  user from Webengage */
            WebEngageClient.getWeUser().logout();

            // Preferences and the cart are cleared before the token upload and restart, so the new
            // activity instance starts in the guest state.
            removeAllCustomerInfo();
            CartManager.getInstance().removeAllCartItems();
            mFireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_PROCEED_TO_LOGOUT, null);
            // The phone preference is already empty at this point, so the token is sent with an
            // empty phone number.
            registerFCMToken();
            // Starting a fresh MainActivity and finishing every activity in the task rebuilds the
            // whole app state from the guest start-up path.
            startActivity(new Intent(context, MainActivity.class));
            finishAffinity();
        }
    }

    /**
     * Fetches the logged-in customer's record with the customer token (not the admin token) and
     * saves it; failures are only logged.
     */
    void apiCallForCustomerInfo() {
        if (Helper.isNetworkAvailable(this)) {
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<CustomerAddressModel> call = apiService.getCustomerInfo("https://shop.example/rest/V1/customers/me", AppSharedPref.read("AUTH_TOKEN", ""));
            call.enqueue(new Callback<CustomerAddressModel>() {
                @Override
                public void onResponse(Call<CustomerAddressModel> call, Response<CustomerAddressModel> response) {
                    Log.d("RESPONSE", response.toString());
                    if (response.isSuccessful() && null != response.body()) {
                        // The body is turned into JSON and parsed back, so the model saved is a
                        // new instance built from that JSON.
                        String json = new Gson().toJson(response.body());
                        CustomerAddressModel customerAddressModel = new Gson().fromJson(json, CustomerAddressModel.class);
                        AppSharedPref.saveCustomerInfoModel(customerAddressModel);
                    }
                }

                @Override
                public void onFailure(Call<CustomerAddressModel> call, Throwable t) {
                    if (t.getMessage() != null)
                        Log.e("RESPONSE", "" + t.getMessage());
                }
            });
        } else
            showInternetErrorDialog(this);
    }

    /**
     * Single rendezvous for the three parallel prepareCache loads: whichever finishes last passes
     * the check and proceeds. Example: attributes first (gate fails), categories second (cart
     * still pending), then cart, and now all three are true.
     */
    void startApp() {
        if (categoriesCacheBuild && productAttributeCacheBuild && cartLoaded) {
            // Must run after the category cache exists, since the lookup scans App's cached
            // categories.
            bundleCategoryModel = getBundleOffersCategory();
            getHomePageData();
            showHideProgress(false);
        }
    }

    /**
     * Logs a notification-opened event when the intent carries isPushNotification, and a campaign
     * event when it carries campaign_name; both can happen for one launch.
     */
    private void analyticsLogging() {
        if (getIntent().hasExtra("isPushNotification")) {
            mFireBaseAnalyticsUtil.logCustomNotificationEvent(AppConstant.NOTIFICATION_OPENED, null);
        }

        if (getIntent().hasExtra("campaign_name")) {
            String name = getIntent().getStringExtra("campaign_name");
            mFireBaseAnalyticsUtil.logNotificationCampaignEvent(name, "Push", "Android");
        }
    }


    /**
     * Parses the home-page response as a list of HomePageModel and uses only the first element. It
     * applies the shipping minimum and city list, then builds the list. On an error response it
     * toasts the server's message, or a general error when that cannot be read.
     */
    private class HomePageCallback implements Callback<JsonArray> {
        @Override
        public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
            if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {

                Gson gson = new Gson();

                Type type = new TypeToken<List<HomePageModel>>() {
                }.getType();
                List<HomePageModel> itemsList = gson.fromJson(response.body(), type);
                if (itemsList != null && !itemsList.isEmpty()) {
                    HomePageModel homePageModel = itemsList.get(0);
                    if (homePageModel != null) {
                        // A missing or non-numeric limit keeps the current minimum, as zero does.
                        int limit = 0;
                        try {
                            limit = Integer.parseInt(homePageModel.getShippingLimit());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // A non-zero limit overwrites the shared static minimum, so every later
                        // reader sees the server value.
                        if (limit != 0)
                            AppConstant.DELIVERY_MINIMUM_CHARGES = limit;
                        App.getInstance().setCities(homePageModel.getCity());
                        bindData(homePageModel);
                    }
                }
            } else {
                String errorMsg = getString(R.string.error_general);
                try {
                    JSONObject error = new JSONObject(Objects.requireNonNull(response.errorBody()).string());
                    errorMsg = (error.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showToast(errorMsg);
            }
        }

        @Override
        public void onFailure(Call<JsonArray> call, Throwable t) {
            if (t.getMessage() != null)
                showToast(t.getMessage());
        }
    }

    /**
     * Authorises with the given credentials and stores "Bearer " plus the returned token under
     * ADMIN_AUTH_TOKEN, which every later catalogue call sends. It then continues with
     * customerLogin for logged-in customers, or straight to prepareCache.
     */
    void adminLogin(String uName, String password) {
        if (Helper.isNetworkAvailable(this)) {
            // The progress dialog stays up across the whole chain and is hidden by startApp on
            // success or by whichever step fails.
            showHideProgress(true);
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.adminAuthorize(new LoginCredentialModel(uName, password));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        AppSharedPref.write("ADMIN_AUTH_TOKEN", "Bearer " + response.body());
                        // A logged-in customer is re-authenticated before caches load, so a failed
                        // login can log them out before any customer data is used.
                        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
                            customerLogin();
                        else
                            prepareCache();
                    } else {
                        String errorMsg = getString(R.string.error_general);
                        try {
                            JSONObject error = new JSONObject(Objects.requireNonNull(response.errorBody()).string());
                            errorMsg = (error.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e("RESPONSE", errorMsg);
                        showToastLong(errorMsg);
                        showHideProgress(false);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (t.getMessage() != null) {
                        Log.e("RESPONSE", "" + t.getMessage());
                        showToastLong(t.getMessage());
                        showHideProgress(false);
                    }
                }
            });
        } else
            showInternetErrorDialog(this);
    }

    /**
     * Re-runs the customer login with the stored email. Success goes on to prepareCache; failure
     * shows the message, hides progress and logs the customer out, which restarts the activity as
     * a guest.
     */
    void customerLogin() {
        LoginCustomerTask customerTask = new LoginCustomerTask(AppSharedPref.read("EMAIL", ""));
        customerTask.execute();
        customerTask.addOnResultListener((msg, value) -> {
            if (value) {
                prepareCache();
            } else {
                showToastLong(msg);
                showHideProgress(false);
                logoutCustomer();
            }
        });
    }

    /**
     * Starts three loads at once (categories, product attributes and the cart); each marks its own
     * flag and calls startApp. A failed category or attribute load shows an error and hides
     * progress, leaving its flag false so start-up stops there.
     */
    void prepareCache() {
        if (Helper.isNetworkAvailable(this)) {
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<List<CategoryModel>> callCategory = apiService.getAllCategories("https://shop.example/rest/V1/category/2/3", AppSharedPref.read("ADMIN_AUTH_TOKEN", ""));
            callCategory.enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                    if (response.isSuccessful()) {
                        // A successful but null or empty category list sets no flag and shows no
                        // message, so startApp never gets past this gate.
                        if (response.body() != null && !response.body().isEmpty()) {
                            List<CategoryModel> categoryModels = response.body();
                            // Wraps the returned list in a synthetic active root with id 2, so
                            // code reading getCategories().getChildren() sees the top-level
                            // categories.
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setId(2);
                            categoryModel.setIs_active(1);
                            categoryModel.setChildren(categoryModels);
                            App.getInstance().setCategories(categoryModel);
                            categoriesCacheBuild = true;
                            startApp();
                        }
                    } else {
                        String errorMsg = getString(R.string.error_general);
                        try {
                            JSONObject error = new JSONObject(Objects.requireNonNull(response.errorBody()).string());
                            errorMsg = (error.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showToastLong(errorMsg);
                        showHideProgress(false);
                    }
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    if (t.getMessage() != null) {
                        showToastLong(t.getMessage() + "");
                        showHideProgress(false);
                    }
                }
            });


            // Requests only attributes whose frontend input is select or multiselect.
            String query = "https://shop.example/rest/V1/products/attributes?searchCriteria[filterGroups][0][filters][0][field]=frontend_input&searchCriteria[filterGroups][0][filters][0][value]=select,multiselect&searchCriteria[filterGroups][0][filters][0][conditionType]=in";
            Call<ProductAttributeResponse> getProductAttributes = apiService.getProductAttributes(query, AppSharedPref.read("ADMIN_AUTH_TOKEN", ""));
            getProductAttributes.enqueue(new Callback<ProductAttributeResponse>() {
                @Override
                public void onResponse(Call<ProductAttributeResponse> call, Response<ProductAttributeResponse> response) {
                    if (response.isSuccessful()) {
                        App.getInstance().setProductAttributes(response.body().getItems());
                        productAttributeCacheBuild = true;
                        startApp();
                    } else {
                        String errorMsg = getString(R.string.error_general);
                        try {
                            JSONObject error = new JSONObject(Objects.requireNonNull(response.errorBody()).string());
                            errorMsg = (error.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showToastLong(errorMsg);
                        showHideProgress(false);
                    }
                }

                @Override
                public void onFailure(Call<ProductAttributeResponse> call, Throwable t) {
                    if (t.getMessage() != null) {
                        showToastLong(t.getMessage() + "");
                        showHideProgress(false);
                    }
                }
            });
            // Only logged-in customers have a server cart to sync; guests mark the cart as loaded
            // right away.
            if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false)) {
                CartManager.getInstance().syncLocalCartFromServer();
                CartManager.getInstance().addCartItemsAddRemoveListener(new CartManagerListener() {
                    @Override
                    public void cartProducts(List<Product> products) {
                        cartLoaded = true;
                        updateCartItems();
                        startApp();
                    }

                    @Override
                    public void error(String error) {
                        // A cart sync error still marks the cart as loaded, so a failed cart does
                        // not block the home page.
                        cartLoaded = true;
                        startApp();
                    }

                    @Override
                    public void productAddedToCart(Product product) {
                    }

                    @Override
                    public void productRemoveFromCart(Product product) {

                    }
                });

            } else {
                cartLoaded = true;
                startApp();
            }
        } else
            showInternetErrorDialog(this);
    }

    /**
     * Shows or cancels the progress dialog, rebuilding it with the same title and colours if it is
     * null. Any exception from show or cancel is printed and ignored.
     */
    private void showHideProgress(boolean isShow) {
        if (progressDialog == null) {
            progressDialog = new SimpleArcDialog(context);
            progressDialog.setTitle(getString(R.string.please_wait));
            ArcConfiguration configuration = new ArcConfiguration(context);
            configuration.setColors(mColors);
            progressDialog.setConfiguration(configuration);
        }
        try {

            if (isShow)
                progressDialog.show();
            else
                progressDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one shared no-internet dialog; it is built on first use and not shown again while it
     * is already visible, so several offline calls at once give a single dialog.
     */
    private void showInternetErrorDialog(final Context context) {
        try {
            if (builder == null) {
                builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.no_internet);
                builder.setMessage(R.string.connection);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.create();
            }
            if (alertDialog != null && !alertDialog.isShowing())
                alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the three-button rating layout into a non-cancelable dialog, so only the buttons
     * close it; their clicks go to this activity's onClick.
     */
    private void showRatingPopUp() {
        AlertDialog.Builder ratingDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.rating_popup, null);

        TextView ratePopUp = dialogView.findViewById(R.id.tvRatePopUp);
        TextView remindLater = dialogView.findViewById(R.id.tvRemindMeLater);
        TextView noThanks = dialogView.findViewById(R.id.tvNoThanks);

        ratePopUp.setOnClickListener(this);
        remindLater.setOnClickListener(this);
        noThanks.setOnClickListener(this);

        ratingDialogBuilder.setView(dialogView);
        // Non-cancelable, so back and outside taps cannot close it without one of the three
        // choices being recorded in onClick.
        ratingDialogBuilder.setCancelable(false);
        ratingDialog = ratingDialogBuilder.create();
        ratingDialog.show();
    }

    /**
     * Handles the rating popup buttons only. It dismisses the dialog first, then records the
     * choice: rate now, remind in three days, or no thanks.
     */
    @Override
    public void onClick(View v) {
        ratingDialog.dismiss();

        switch (v.getId()) {

            case R.id.tvRatePopUp:
                AppSharedPref.write("RATING", false);
                Helper.rateApplication(this, getPackageName());

                break;

            case R.id.tvRemindMeLater:
                AppSharedPref.write("RATING", true);
                // Three days in milliseconds is 259,200,000, added to the current time as the
                // earliest moment loadProducts may prompt again.
                AppSharedPref.write("TIMELIMIT", System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(3, TimeUnit.DAYS));
                break;

            // Writes nothing; the prompt came from loadProducts, which already set RATING to false
            // before showing it.
            case R.id.tvNoThanks:
                break;
        }
    }

    /**
     * Picks the screen to open from the banner type: category goes to the product list, product to
     * product detail, landing to the landing page, and any other type to the product list with the
     * deep-link data. A null, empty or "redirectionInfo" type reopens MainActivity.
     */
    private void redirectionDecision(NotificationPOJO notificationPOJO, DeepLinkData data) {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("isPushNotification", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Every branch below replaces the default intent with a new one and sets the same push
        // flag and new-task/clear-top flags again.
        if (notificationPOJO != null && notificationPOJO.getBanner_type() != null && !notificationPOJO.getBanner_type().isEmpty() && !notificationPOJO.getBanner_type().equalsIgnoreCase("redirectionInfo")) {
            String refID = notificationPOJO.getRefrence_id();
            String banner_type = notificationPOJO.getBanner_type();
            String bannerUrl = "";
            if (banner_type.equalsIgnoreCase(AppConstant.BANNER_TYPE_CATEGORY)) {
                i = new Intent(this, ProductListActivity.class);
                i.putExtra("isPushNotification", true);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


                // The reference id must be numeric here; Integer.parseInt throws otherwise, and
                // the deep-link caller's catch turns that into a logged parse error.
                int categoryId = Integer.parseInt(refID);
                CategoryModel categoryModel = Helper.getCategoryById(categoryId);
                // When the category is not in the local cache, the raw id is passed too, so the
                // product list has something to work with without a model.
                if (categoryModel == null) {
                    i.putExtra("category", categoryModel);
                    i.putExtra("categoryID", categoryId);
                } else
                    i.putExtra("category", categoryModel);
            } else if (banner_type.equalsIgnoreCase(AppConstant.BANNER_TYPE_PRODUCT)) {
                i = new Intent(this, ProductDetailActivity.class);
                i.putExtra("isPushNotification", true);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Product links pass the reference id as the SKU and mark the launch as coming
                // from a banner.
                i.putExtra("productSku", refID);
                i.putExtra("isBanner", true);
            } else if (banner_type.equalsIgnoreCase(AppConstant.BANNER_TYPE_LANDING)) { //navigate to landing page
                i = new Intent(this, LandingPageActivity.class);
                i.putExtra("isPushNotification", true);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // An image path is prefixed with the shop base only when it is longer than five
                // characters; otherwise bannerUrl stays empty.
                if (notificationPOJO.getImage() != null && !notificationPOJO.getImage().isEmpty() && notificationPOJO.getImage().length() > 5)
                    bannerUrl = "https://shop.example/" + notificationPOJO.getImage();
                HomePageBannerModel homePageBannerModel = new HomePageBannerModel(bannerUrl, notificationPOJO.getRefrence_id(), notificationPOJO.getBanner_type(), null, notificationPOJO.getRedirectUrl(), null, null, null);
                i.putExtra("bannerModel", homePageBannerModel);
            } else  //else goto product listing page for deep link
            {
                i = new Intent(this, ProductListActivity.class);
                i.putExtra("isPushNotification", true);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra(AppConstant.PARAM_DEEP_LINK_DATA, data);
                if (notificationPOJO.getImage() != null && !notificationPOJO.getImage().isEmpty() && notificationPOJO.getImage().length() > 5)
                    bannerUrl = "https://shop.example/" + notificationPOJO.getImage();
                HomePageBannerModel homePageBannerModel = new HomePageBannerModel(bannerUrl, notificationPOJO.getRefrence_id(), notificationPOJO.getBanner_type(), null, notificationPOJO.getRedirectUrl(), null, null, null);
                i.putExtra("bannerModel", homePageBannerModel);
            }
        }

        // Starts whichever intent the branches settled on; with no usable banner type this is the
        // MainActivity default built at the top.
        startActivity(i);
    }

    /**
     * Listener for product rows in the sliders: a tap opens product detail, "cart_update"
     * refreshes both cart counters, and "error" shows the exceeded-quantity alert with the passed
     * text.
     */
    RecyclerViewItemListener<Product> mRecyclerViewItemListenerProduct = new RecyclerViewItemListener<Product>() {
        @Override
        public void itemClick(Product object) {
            openProductDetailActivity(object);
        }

        @Override
        public void action(String action, Boolean isClicked) {

        }

        @Override
        public void action(String action) {

        }

        @Override
        public void action(String action, String query) {
            // Only the String-payload action carries cart events; the other action overloads are
            // left empty for product rows.
            if (action.contentEquals("cart_update")) {
                updateCartCounter();
                updateCartItems();
            } else if (action.contentEquals("error")) {
                App.getInstance().showExceedItemAlertDialog(context, query);
            }
        }

        @Override
        public void action(String action, int position) {

        }

        @Override
        public void action(String action, Product product) {

        }
    };

    /**
     * Listener for category rows: "childClick" opens that category's product list for a result,
     * and "position" scrolls the home list to the given row.
     */
    RecyclerViewItemListener<CategoryModel> mRecyclerViewItemListener = new RecyclerViewItemListener<CategoryModel>() {
        @Override
        public void itemClick(CategoryModel categoryModel) {

        }

        @Override
        public void action(String action, CategoryModel categoryModel) {
            if (action.contentEquals("childClick")) {
                Intent intent = new Intent(MainActivity.this, ProductListActivity.class);
                intent.putExtra("category", categoryModel);
                startActivityForResult(intent, REQUEST_CODE_PRODUCT_LIST);
            }
        }

        @Override
        public void action(String action, Boolean isClicked) {
        }

        @Override
        public void action(String action) {
        }

        @Override
        public void action(String action, String url) {
        }

        @Override
        public void action(String action, int position) {
            if (action.contentEquals("position")) {
                // Puts the requested row 25 pixels below the top of the list instead of flush
                // against it.
                mLayoutManager.scrollToPositionWithOffset(position, 25);
            }
        }
    };

    /**
     * Handles failed location-settings checks by their status code. A resolvable failure opens the
     * system dialog once, its result returning under REQUEST_CHECK_SETTINGS. A settings change
     * that cannot be made here shows a long toast; other codes do nothing.
     */
    private class LocationSettingsFailureListener implements OnFailureListener {
        @Override
        public void onFailure(@NonNull Exception e) {
            // The failure is assumed to be an ApiException; any other exception type would throw
            // ClassCastException here.
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " + "location settings ");
                    try {
                        // The guard stops a second resolution dialog while one is showing;
                        // onActivityResult clears it when the dialog returns.
                        if (!isLocationPermissionDialogVisible) {
                            isLocationPermissionDialogVisible = true;
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                        }
                    } catch (IntentSender.SendIntentException sie) {
                        Log.i(TAG, "PendingIntent unable to execute request.");
                    }
                    break;
                // No fall-through risk: this is the last case, so the missing break does not
                // change behaviour.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    String errorMessage = "Location settings are inadequate, and cannot be " + "fixed here. Fix in Settings.";
                    Log.e(TAG, errorMessage);
                    Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
