/*
 * Base class for screens that share a custom toolbar with back, cart, search and close buttons, a
 * title, a description and a cart count badge. A subclass picks a toolbar variant by calling one
 * setup method after its content view is set. setupToolbar looks up the views, wires the clicks,
 * hides what that variant does not use and remembers the variant for updateCartCounter. The count
 * is refreshed from CartManager on every onResume. Toasts are forwarded to App, and one lazily
 * built progress HUD is shown or hidden on request.
 */
package com.zenvelia.hummart;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.Helper;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Toolbar variants. setupToolbar stores one in mCurrentToolbarType, which stays 0 until a
     * setup method runs, so updateCartCounter then treats the screen like the product list.
     */
    private final static int TOOLBAR_PRODUCT_LIST = 1;
    private final static int TOOLBAR_PRODUCT_DETAIL = 2;
    private final static int TOOLBAR_MY_CART = 3;
    private final static int TOOLBAR_ADD_ADDRESS = 4;
    private final static int TOOLBAR_PICK_LOCATION_ADDRESS = 5;
    private final static int TOOLBAR_SEARCH = 6;
    private final static int TOOLBAR_LANDING_PAGE = 7;

    protected TextView lbl_title;
    protected TextView lbl_title_description;
    protected TextView lbl_cart_count;
    protected ImageButton btn_back;
    protected ImageButton btn_cart;
    protected ImageButton btn_search;
    protected CardView txt_search_container;
    /**
     * Assigned only in setupToolbar, so showCloseMenu and hideCloseMenu need that call first.
     */
    ImageView btn_close;
    private int mCurrentToolbarType;
    private KProgressHUD progressDialog;

    /**
     * Prepending the empty string turns null into the text "null" before App handles it.
     */
    protected void showToast(String msg) {
        App.getInstance().showToast("" + msg);
    }

    protected void showToastLong(String msg) {
        App.getInstance().showToastLong("" + msg);
    }

    protected void setupToolbarProductList() {
        setupToolbar(TOOLBAR_PRODUCT_LIST);
    }

    protected void setupToolbarProductDetail() {
        setupToolbar(TOOLBAR_PRODUCT_DETAIL);
    }

    protected void setupToolbarMyCart() {
        setupToolbar(TOOLBAR_MY_CART);
    }

    protected void setupToolbarLandingPage() {
        setupToolbar(TOOLBAR_LANDING_PAGE);
    }

    protected void setupToolbarAddAddress() {
        setupToolbar(TOOLBAR_ADD_ADDRESS);
    }

    protected void setupToolbarSearch() {
        setupToolbar(TOOLBAR_SEARCH);
    }

    /**
     * Must run after setContentView, since every view is found by ID in the current layout. The
     * buttons are looked up each time, while the three labels come from assignFields only if not
     * already found.
     */
    private void setupToolbar(int toolbarType) {
        mCurrentToolbarType = toolbarType;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Adds the status bar height as top padding so the toolbar content sits below the status
        // bar.
        toolbar.setPadding(0, Helper.getStatusBarHeight(this), 0, 0);

        btn_back = findViewById(R.id.btn_back);
        btn_cart = findViewById(R.id.btn_cart);
        btn_close = findViewById(R.id.btn_close);

        txt_search_container = findViewById(R.id.txt_search_container);
        btn_search = findViewById(R.id.btn_search);

        assignFields();

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back just finishes this activity, returning to whatever is below it in the task.
                finish();
            }
        });

        btn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart opens only when CartManager reports at least one item; with zero, a
                // toast asks the user to add items instead.
                if (CartManager.getInstance().getCartQuantity() > 0) {
                    Intent intent = new Intent(BaseActivity.this, CartActivity.class);
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.add_items_to_cart));
                }
            }
        });
        // The badge may be absent from a layout, so its click is wired only when found; it then
        // behaves like the cart button.
        if (lbl_cart_count != null) {
            lbl_cart_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CartManager.getInstance().getCartQuantity() > 0) {
                        Intent intent = new Intent(BaseActivity.this, CartActivity.class);
                        startActivity(intent);
                    } else {
                        showToast(getString(R.string.add_items_to_cart));
                    }
                }
            });
        }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwarding through a public method lets a subclass change what close does by
                // overriding it.
                btnCloseClicked(view);
            }
        });

        //default Toolbar
        switch (toolbarType) {
            case TOOLBAR_PRODUCT_LIST:

                break;
            case TOOLBAR_PRODUCT_DETAIL:
                lbl_title.setVisibility(View.GONE);
                btn_close.setVisibility(View.GONE);
                break;
            case TOOLBAR_MY_CART:
                btn_cart.setVisibility(View.GONE);
                btn_search.setVisibility(View.GONE);
                // The cart variant fixes its own title, while other variants set it through
                // setTitle.
                lbl_title.setText("My Cart");
                lbl_cart_count.setVisibility(View.GONE);
                btn_close.setVisibility(View.GONE);
                break;
            case TOOLBAR_SEARCH:
                btn_search.setVisibility(View.GONE);
                lbl_title.setVisibility(View.GONE);
                lbl_title_description.setVisibility(View.GONE);
                txt_search_container.setVisibility(View.VISIBLE);
                btn_close.setVisibility(View.GONE);
                break;
            case TOOLBAR_ADD_ADDRESS:
                btn_cart.setVisibility(View.GONE);
                btn_search.setVisibility(View.GONE);
                lbl_title.setText(R.string.add_address);
                lbl_cart_count.setVisibility(View.GONE);
                btn_close.setVisibility(View.GONE);
                break;
            case TOOLBAR_LANDING_PAGE:
                btn_cart.setVisibility(View.GONE);
                btn_search.setVisibility(View.GONE);
                lbl_cart_count.setVisibility(View.GONE);
                btn_close.setVisibility(View.GONE);
                lbl_title_description.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Takes a String, so calls with a String argument reach this overload instead of
     * Activity.setTitle(CharSequence). It sets only the toolbar label, and assignFields lets it
     * work even before setupToolbar.
     */
    protected void setTitle(String title) {
        assignFields();
        if (lbl_title != null)
            lbl_title.setText(title);
    }

    protected void setTitleDescription(String description) {
        assignFields();
        if (lbl_title_description != null) {
            // Makes the description visible again, undoing the GONE set by the search and landing
            // variants.
            lbl_title_description.setVisibility(View.VISIBLE);
            lbl_title_description.setText(description);
        }
    }

    /**
     * Chooses by variant. Add-address hides the cart button and badge, my-cart shows the count as
     * the description, and landing hides badge and description. All others show the badge only
     * when the count is above zero.
     */
    public void updateCartCounter() {
        assignFields();
        if (lbl_cart_count == null)
            return;
        int cartCountSize = CartManager.getInstance().getCartQuantity();
        if (mCurrentToolbarType == TOOLBAR_ADD_ADDRESS) {
            btn_cart.setVisibility(View.INVISIBLE);
            lbl_cart_count.setVisibility(View.INVISIBLE);
        } else if (mCurrentToolbarType == TOOLBAR_MY_CART) {
            lbl_cart_count.setVisibility(View.GONE);
            if (cartCountSize > 0) {
                // For example, 3 items gives the description "3 Items", and setTitleDescription
                // makes the description visible.
                setTitleDescription(cartCountSize + " Items");
            } else {
                setTitleDescription("0 Items");
            }
        } else if (mCurrentToolbarType == TOOLBAR_LANDING_PAGE) {
            lbl_cart_count.setVisibility(View.GONE);
            lbl_title_description.setVisibility(View.GONE);
        } else {
            if (cartCountSize > 0) {
                lbl_cart_count.setText(String.valueOf(cartCountSize));
                lbl_cart_count.setVisibility(View.VISIBLE);
            } else {
                // With an empty cart the count is 0 and hidden, as it starts.
                lbl_cart_count.setText(String.valueOf(0));
                lbl_cart_count.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks each label up only while its field is null, so once found it is not searched again,
     * and a label missing from the layout is retried on every call.
     */
    private void assignFields() {
        if (lbl_title == null)
            lbl_title = findViewById(R.id.lbl_title);

        if (lbl_cart_count == null)
            lbl_cart_count = findViewById(R.id.lbl_cart_count);

        if (lbl_title_description == null)
            lbl_title_description = findViewById(R.id.lbl_title_description);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the badge each time the screen returns to the foreground, such as after the
        // cart screen changed the quantity.
        updateCartCounter();
    }

    /**
     * The HUD is built once per activity on first use, and the isShowing checks make repeated show
     * or hide calls harmless.
     */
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

    public void showCloseMenu() {
        // Only toggles visibility; a click still goes to btnCloseClicked.
        btn_close.setVisibility(View.VISIBLE);
    }

    public void hideCloseMenu() {
        btn_close.setVisibility(View.GONE);
    }

    /**
     * Empty hook called by the close button; subclasses override it to react.
     */
    public void btnCloseClicked(View view) {

    }
}
