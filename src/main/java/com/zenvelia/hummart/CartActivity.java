/*
 * Shows the cart list with its total and saving, a last-minute product panel that opens and
 * closes, and the checkout button. On each resume, a logged-in user's items come from
 * CartManager's server sync, and the listener's cartProducts callback rebuilds the list; a guest's
 * items are read straight from CartManager. Adapter events go to onCartUpdate, which refreshes the
 * counter and price or shows the empty state. Checkout waits while CartManager reports pending
 * requests: a flag is set, and the EventBus handler onCartAPIResponseReceived finishes the
 * redirect once none remain, unless an exceeded-item error was flagged meanwhile.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvelia.hummart.adapter.ProductListAdapter;
import com.zenvelia.hummart.adapter.RecyclerViewItemListener;
import com.zenvelia.hummart.fragment.ProductListFragment;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.CartManagerListener;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.webengage.WebEngageEventsCall;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CartActivity extends BaseActivity implements ProductListAdapter.OnViewShowPopupClickListener {

    /**
     * The category whose products fill the last-minute panel; its id also names the banner image
     * file.
     */
    public static final int CATEGORY_ID = 573;
    public static final String TAG = CartActivity.class.getName();
    Context mContext;
    TextView checkout_price;
    private FragmentTransaction transaction;
    private ProductListAdapter mAdapterProducts;
    private RecyclerView mRecyclerView;
    private Animation animation;
    /**
     * Set when checkout is tapped while cart requests are still pending, so that
     * onCartAPIResponseReceived can redirect later; cleared when that redirect runs or when
     * checkout finds nothing pending.
     */
    boolean isProceedCheckOutClicked=false;
    /**
     * Set by an exceeded-item error for a logged-in user; a deferred checkout then skips its
     * redirect once and resets the flag.
     */
    boolean isAnyItemExceeded=false;
    private KProgressHUD progressDialog;
    FrameLayout productListContainer;
    private ProductListFragment productListFragment;
    RelativeLayout btnLastMinuteBuy;
    private ImageView imgUpArrow;
    private ImageView imgLastMinBuy;
    Point point;
    /**
     * Static so the static updateUI(String) can reach it without an instance; it stays null until
     * init assigns it.
     */
    private static LinearLayout savingContainer;
    private static TextView txt_saving;
    /**
     * A separate dialog used only while checkout waits for pending cart requests; showProgressing
     * creates it lazily.
     */
    private KProgressHUD checkPendingProgressDialog;
    private FireBaseAnalyticsUtil mFireBaseAnalyticsUtil;
    /**
     * One instance for the activity's lifetime, so onDestroy removes the same object that each
     * load adds.
     */
    private final CartManagerListener cartManagerListener = new CartProductsListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        mContext=this;
        mFireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(this);

        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is rebuilt after returning from another screen such as
        // login or checkout.
        loadCartItems();
        WebEngageEventsCall.TrackCartViewed();

    }

    /**
     * Logged-in users go through the server sync path, which answers later through
     * cartManagerListener; guests see the locally held cart at once.
     */
    private void loadCartItems() {

        //Check Customer Logged In or Not?
        boolean customerLoggedIn = AppSharedPref.read("IS_CUSTOMER_LOGIN", false);
        if (customerLoggedIn) {
            apiCallToLoadCartItems();
        } else {
            //guest user add to cart Items
            updateUI(CartManager.getInstance().getCartProducts());
        }
    }

    /**
     * Adds the last-minute fragment and keeps it hidden, so the panel starts closed. The fragment
     * already exists for onClickLastMinBuy to show and for updateLastMinuteProducts to reload.
     */
    void init() {
        setupToolbarMyCart();
        checkout_price = findViewById(R.id.checkout_price);
        txt_saving=findViewById(R.id.txt_saving);
         savingContainer=findViewById(R.id.savingContainer);
        mRecyclerView = findViewById(R.id.rview);
        btnLastMinuteBuy=findViewById(R.id.btnLatMinuteBuy);
        imgUpArrow=findViewById(R.id.imgUpArrow);
        imgLastMinBuy=findViewById(R.id.imgLastMinBuy);
        productListContainer=findViewById(R.id.productListContainer);
        addAnimationToLastMinBuy();
        setLastMinBuyImageFromUrl();
        productListContainer.setVisibility(View.GONE);
        btnLastMinuteBuy.setVisibility(View.VISIBLE);

        //Init Product List Fragment
        productListFragment = ProductListFragment.newInstance(CATEGORY_ID);

        // Add and hide happen in one transaction; onClickLastMinBuy uses isHidden() to decide
        // whether to open or close the panel.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.productListContainer, productListFragment, "productList");
        transaction.hide(productListFragment);
        transaction.commit();

        // Built once. Loading, adapter progress events and the error paths all show or dismiss
        // this same dialog.
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(this);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressDialog.setLabel(getString(R.string.please_wait));
        }
        App.getInstance().refreshDialogParameters();
    }

    private void setLastMinBuyImageFromUrl() {
        String imageUrl="https://store.example/media/catalog/categoryImage/" + CATEGORY_ID+".jpg";
        // Memory and disk caching are both off, so the banner is fetched again on each call; the
        // bundled drawable shows while it loads.
        Glide.with(this).load(imageUrl).apply(new RequestOptions().placeholder(R.drawable.last_min_buy).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(imgLastMinBuy);
    }

    private void addAnimationToLastMinBuy() {
        animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.upward_animation);
        imgUpArrow.startAnimation(animation);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a posted cart-request result that arrives
        // while the screen is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener that apiCallToLoadCartItems registered, before the activity is
        // torn down.
        CartManager.getInstance().removeCartItemsAddRemoveListener(cartManagerListener);
        super.onDestroy();
    }

    /**
     * Toggles the panel. A new transaction is begun each time because a committed
     * FragmentTransaction cannot be committed again. Opening reloads the panel's products; closing
     * reloads the cart so that changes made in the panel show in the list.
     */
    public void onClickLastMinBuy(View v) {
        transaction = getSupportFragmentManager().beginTransaction();

        if (productListFragment.isHidden()) {
            showCloseMenu();
            updateLastMinuteProducts();
            productListContainer.setVisibility(View.VISIBLE);
            transaction.show(productListFragment);
            transaction.commit();
        } else {
            hideCloseMenu();
            productListContainer.setVisibility(View.GONE);
            transaction.hide(productListFragment);
            transaction.commit();
            loadCartItems();
        }
    }

    /**
     * Reloads only once the fragment is attached; onCartUpdate calls this on every adapter update
     * so the panel stays in step with the cart.
     */
    private void updateLastMinuteProducts() {
        if (productListFragment != null && productListFragment.isAdded()) {
            productListFragment.loadProducts(true);
        }
    }

    /**
     * An empty cart stops here with a toast. Guests go to login with isFromCart set. A logged-in
     * user with pending cart requests gets the waiting dialog, and the redirect is left to
     * onCartAPIResponseReceived; with none pending, checkout opens at once.
     */
    public void onClickCheckOut(View v) {
        if (CartManager.getInstance().getCartQuantity() == 0) {
            App.getInstance().showToast(getString(R.string.please_add_item_in_cart));
            return;
        }
        //Check Customer Logged In or Not?
        boolean customerLoggedIn = AppSharedPref.read("IS_CUSTOMER_LOGIN", false);
        if (customerLoggedIn) {
            Log.d(TAG,"Pending Requests: "+CartManager.getInstance().getNumOfRequestsPending());
            if (CartManager.getInstance().getNumOfRequestsPending() > 0) {
                //Show progress dialog here:
                showProgressing(true, getString(R.string.please_wait), getString(R.string.please_wait_update_cart),false);
                isProceedCheckOutClicked = true;
            } else {
                isProceedCheckOutClicked = false;
                redirectToCheckOutScreen();
                Log.d("cart_events","onClickCheckOut redirected:  true  isAnyItemExceeded:"+isAnyItemExceeded+" -- pending: "+CartManager.getInstance().getNumOfRequestsPending());
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isFromCart", true);
            startActivity(intent);
        }
    }

    private void apiCallToLoadCartItems() {
        // No dialog is shown while the last-minute panel is visible.
        if (productListContainer.getVisibility() == View.GONE) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        boolean customerLoggedIn = AppSharedPref.read("IS_CUSTOMER_LOGIN", false);
        if (customerLoggedIn) {
            // This screen's listener is set again on every load; its cartProducts callback
            // rebuilds the list through updateUI.
            CartManager.getInstance().addCartItemsAddRemoveListener(cartManagerListener);
            CartManager.getInstance().syncLocalCartFromServer();
        }

    }

    /**
     * Reached when the cart turns out empty, either from onCartUpdate with quantity zero or from
     * the no-cart-item error. The adapter is cleared and the price set to the delivery charge
     * alone only if an adapter was built; otherwise only the empty view changes.
     */
    void showEmptyCartLabel() {

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.noCartContainer).setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        //Reset Prices
        if (mAdapterProducts != null) {
            mAdapterProducts.clearItems();
            mAdapterProducts.notifyDataSetChanged();
            checkout_price.setText(AppConstant.CURRENCY + AppConstant.DELIVERY_CHARGES);
            updateCartCounter();
        }
    }

    /**
     * Builds a new adapter on each call, so the list is replaced, never appended to. MODE_CART is
     * the editable cart. With the "viewItemOnly" extra, MODE_CHECK_OUT_LISTING is used and the
     * checkout, saving note, last-minute and promo controls are hidden.
     */
    void updateUI(List<Product> cartProducts) {

        mAdapterProducts = new ProductListAdapter(this, ProductListAdapter.MODE_CART);
        if (getIntent().hasExtra("viewItemOnly") &&
                getIntent().getBooleanExtra("viewItemOnly", false)) {

            findViewById(R.id.btn_checkout).setVisibility(View.GONE);
            findViewById(R.id.noteSaving).setVisibility(View.GONE);
            findViewById(R.id.btnLatMinuteBuy).setVisibility(View.GONE);
            findViewById(R.id.promoCodeContainer).setVisibility(View.GONE);
            mAdapterProducts = new ProductListAdapter(this, ProductListAdapter.MODE_CHECK_OUT_LISTING);
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapterProducts);
        mAdapterProducts.addItems(cartProducts);
        mAdapterProducts.notifyDataSetChanged();

        //dismiss progress bar
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is attached to each new adapter, so its events reach onCartUpdate and the
        // shared progress dialog.
        mAdapterProducts.AddItemListener(new ProductRecyclerViewItemListener());
    }

    /**
     * Passes adapter events on: "progressing" shows or hides the shared progress dialog, and
     * actions carrying a string go to onCartUpdate. The other callbacks do nothing.
     */
    private class ProductRecyclerViewItemListener implements RecyclerViewItemListener<Product> {
        @Override
        public void action(String action, Boolean show) {
            if (action.contentEquals("progressing")) {
                try {
                    if (show) {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void action(String action, int position) {
        }

        @Override
        public void action(String action, String data) {
            onCartUpdate(action, data);
        }

        @Override
        public void action(String action) {

        }

        @Override
        public void action(String action, Product data) {

        }

        @Override
        public void itemClick(Product data) {
        }
    }
    //CallBack - Update UI after updating products into the cart
    public void onCartUpdate(String status, String data) {

        updateLastMinuteProducts();

        if (status.equalsIgnoreCase("cart_update")) {
            mRecyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.noCartContainer).setVisibility(View.GONE);

            //Update Cart Quantity and Price's.
            int qty = CartManager.getInstance().getCartQuantity();
            if (qty > 0) {
                updateCartCounter();
                updateCartAmountText(data);
            } else {
                showEmptyCartLabel();
            }
        }
        //on Product Exceed Error
        else if (status.contentEquals("error")) {
            //dismiss progress bar
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            App.getInstance().showExceedItemAlertDialog(mContext, data);

            // Only logged-in users can reach a deferred checkout, so only they get the flag.
            if (isUserLoggedIn()) {
                isAnyItemExceeded = true;
            }
        }
    }

    /**
     * data must parse as a float, or Float.parseFloat throws NumberFormatException. The label
     * shows data as given, not the parsed value, so "250.50" keeps its trailing zero.
     */
    public void updateCartAmountText(String data) {
        CartManager.getInstance().setPrice(Float.parseFloat(data));
        checkout_price.setText(AppConstant.CURRENCY.concat(""+data));
    }

    /**
     * Static overload that shows the saving amount; each view not yet set by init is skipped.
     */
    public static void updateUI(String amount )
    {
        if(savingContainer!=null)
        savingContainer.setVisibility(View.VISIBLE);
        if(txt_saving!=null)
       txt_saving.setText(""+amount);

    }

    /**
     * title, message and cancellable take effect only on the first call, when the dialog is built;
     * later calls only show or hide it. Showing or hiding is skipped when the dialog is already in
     * that state.
     */
    public void showProgressing(boolean show,String title,String message,boolean cancellable) {
        //Lazy Initialization
        if (checkPendingProgressDialog == null) {
            checkPendingProgressDialog = new KProgressHUD(this);
            checkPendingProgressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            checkPendingProgressDialog.setCancellable(cancellable);
            checkPendingProgressDialog.setLabel(title);
            if (message != null && !message.isEmpty()) {
                checkPendingProgressDialog.setDetailsLabel(message);
            }

        }

        try {
            if (show) {
                if (checkPendingProgressDialog != null && !checkPendingProgressDialog.isShowing()) {
                    checkPendingProgressDialog.show();
                }
            } else {
                if (checkPendingProgressDialog != null && checkPendingProgressDialog.isShowing()) {
                    checkPendingProgressDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG,"Exception e: "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Logs checkout step one with the current cart products, then opens the first checkout screen.
     */
    void redirectToCheckOutScreen() {
        mFireBaseAnalyticsUtil.postCheckOutStep1Event(CartManager.getInstance().getCartProducts());
        Intent intent = new Intent(this, CheckOutFirstStepActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on the main thread for each posted Boolean. A deferred checkout goes ahead only if the
     * request finished, the user is still logged in, checkout was tapped and no requests remain.
     * While any request is pending the dialog stays up. When none remain, the dialog closes and
     * the redirect runs, or it is skipped once if an item exceeded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartAPIResponseReceived(Boolean requestFinished) {
        if (requestFinished && AppSharedPref.read("IS_CUSTOMER_LOGIN", false)) {
            if (isProceedCheckOutClicked && CartManager.getInstance().getNumOfRequestsPending() == 0) {
                showProgressing(false, getString(R.string.please_wait), getString(R.string.please_wait_update_cart),false);
                isProceedCheckOutClicked = false;
                if(!isAnyItemExceeded){
                    redirectToCheckOutScreen();
                } else {
                    isAnyItemExceeded = false;
                }
            }
        }
    }

    @Override
    public void OnViewShowPopup(Point point) {

    }

    @Override
    public void btnCloseClicked(View v) {
        // The panel's close button toggles the panel the same way the last-minute button does.
        onClickLastMinBuy(v);
    }

    boolean isUserLoggedIn() {
        return AppSharedPref.read("IS_CUSTOMER_LOGIN", false);
    }

    /**
     * Receives server sync results: cartProducts rebuilds the list, while the add and remove
     * callbacks only log the pending count.
     */
    private class CartProductsListener implements CartManagerListener {

        @Override
        public void productAddedToCart(Product product) {
            Log.d(TAG,"Pending Requests productAddedToCart: "+CartManager.getInstance().getNumOfRequestsPending());
        }

        @Override
        public void productRemoveFromCart(Product product) {
            Log.d(TAG,"Pending Requests productRemoveFromCart: "+CartManager.getInstance().getNumOfRequestsPending());
        }

        @Override
        public void cartProducts(List<Product> products) {
            Log.d(TAG,"Pending Requests cartProducts: "+CartManager.getInstance().getNumOfRequestsPending());
            updateUI(products);
        }

        @Override
        public void error(String msg) {
            Log.d(TAG,"Pending Requests message error: "+CartManager.getInstance().getNumOfRequestsPending());
            // A message equal to the no-cart-item string, case ignored, means an empty cart rather
            // than a failure. Any other message, including null, goes to the exceeded-item alert
            // and, for a logged-in user, blocks the next deferred checkout redirect.
            if (msg != null && msg.equalsIgnoreCase(getString(R.string.no_cart_item))) {
                showEmptyCartLabel();
            } else {

                //dismiss progress bar
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                App.getInstance().showExceedItemAlertDialog(mContext, msg);
                if (isUserLoggedIn()) {
                    isAnyItemExceeded = true;
                }
            }
        }
    }
}
