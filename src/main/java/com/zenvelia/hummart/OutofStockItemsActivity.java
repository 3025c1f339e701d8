/*
 * Shows the cart products whose requested quantity the stock cannot cover, and lets the user cut
 * them down to what is available. The calling screen passes the list of StockStatusModel entries
 * in the "outOfStockItem" extra. loadData matches each entry to cart products by SKU and copies
 * the ordered and available quantities onto the matched Product objects. It then collects those
 * products in cartOutOfStockItems for the adapter. onClickUpdateOutOfStock writes each product's
 * available quantity back through CartManager. The update path and both back paths return
 * RESULT_OK with "refreshPayment" set to true and finish the screen.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvelia.hummart.adapter.ProductListAdapter;
import com.zenvelia.hummart.adapter.RecyclerViewItemListener;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.StockStatusModel;
import com.zenvelia.hummart.util.CartManager;

import java.util.ArrayList;
import java.util.List;

public class OutofStockItemsActivity extends BaseActivity implements RecyclerViewItemListener<Product> {
    Context mContext;
    private ProductListAdapter mAdapterProducts;
    /**
     * Replaced by the list from the intent extra; it stays empty when the extra is absent.
     */
    List<StockStatusModel> outOfStockList = new ArrayList<>();
    /**
     * Cart products matched to an out-of-stock SKU, one entry per match, so a SKU repeated in the
     * extra adds the same product again.
     */
    List<Product> cartOutOfStockItems = new ArrayList<>();
    private KProgressHUD progressDialog;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outof_stock_items);
        mContext = this;

        init();
    }

    void init() {
        setupToolbarProductList();
        findViewById(R.id.btn_search).setVisibility(View.GONE);

        btn_back.setOnClickListener((View v) -> setResult());

        mRecyclerView = findViewById(R.id.rview);
        setTitle(getString(R.string.items_not));

        // The same lazy creation is repeated in showProgressing, so either method can run first.
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(this);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressDialog.setLabel(getString(R.string.please_wait));
        }

        mAdapterProducts = new ProductListAdapter(this, ProductListAdapter.MODE_OUT_OF_STOCK_LISTING);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapterProducts);
        mAdapterProducts.AddItemListener(this);

        loadData();
    }

    void loadData() {
        if (getIntent().hasExtra("outOfStockItem")) {
            // Unchecked cast: the extra must hold a List of StockStatusModel, or this throws
            // ClassCastException.
            outOfStockList = (List<StockStatusModel>) getIntent().getExtras().get("outOfStockItem");

            if (outOfStockList != null && outOfStockList.size() > 0) {
                for (StockStatusModel item : outOfStockList) {
                    for (Product product : CartManager.getInstance().getCartProducts()) {
                        String sku = item.getProduct_sku();

                        // Only the part before the first hyphen is compared, so "ABC12-XL" matches
                        // a cart SKU of "abc12", ignoring case; every stock SKU must be non-null.
                        if (sku.contains("-")) {
                            sku = sku.substring(0, sku.indexOf("-"));
                        }

                        if (sku.equalsIgnoreCase(product.getSku())) {
                            product.setOrdered_qty(item.getOrdered_qty());
                            product.setAvailable_qty(item.getAvailable_qty());

                            cartOutOfStockItems.add(product);
                        }
                    }
                }

                // With no matches the adapter receives an empty list and nothing is shown.
                mAdapterProducts.addItems(cartOutOfStockItems);
                mAdapterProducts.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void action(String key, Boolean value) {
        if (key.contentEquals("progressing")) {
            showProgressing(value);
        }
    }

    @Override
    public void action(String key) {

    }

    @Override
    public void action(String key, String data) {
        // Visibility is reset first so the list reappears; the "0" branch then hides it again. Any
        // other data value only refreshes the counter.
        if (key.equalsIgnoreCase("cart_update")) {
            mRecyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.noCartContainer).setVisibility(View.GONE);

            if (data.equalsIgnoreCase("0")) {
                // no products in cart so show cart empty layout.
                showEmptyCartLabel();
            } else {
                updateCartCounter();
            }
        }
    }

    @Override
    public void itemClick(Product product) {

    }

    @Override
    public void action(String key, Product item) {

    }

    @Override
    public void action(String key, int position) {

    }

    @Override
    public void showProgressing(boolean show) {
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(this);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressDialog.setLabel(getString(R.string.please_wait));
        }

        if (show) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Besides showing the empty layout, this hides the btnOutOfStock button and clears the
     * adapter, so nothing is left to update.
     */
    void showEmptyCartLabel() {
        showProgressing(false);

        findViewById(R.id.noCartContainer).setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        findViewById(R.id.btnOutOfStock).setVisibility(View.INVISIBLE);

        if (mAdapterProducts != null) {
            mAdapterProducts.clearItems();
            mAdapterProducts.notifyDataSetChanged();

            updateCartCounter();
        }
    }

    @Override
    public void onBackPressed() {
        // setResult() already calls finish(), so super.onBackPressed() runs on an activity that is
        // already finishing.
        setResult();
        super.onBackPressed();
    }

    /**
     * Helper overload: it calls Activity.setResult(int, Intent) and then finish(), so every caller
     * leaves the screen.
     */
    void setResult() {
        Intent intent = new Intent();
        intent.putExtra("refreshPayment", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onClickUpdateOutOfStock(View view) {
        // With an empty list nothing happens: no result is set and the screen stays open.
        if (cartOutOfStockItems != null && cartOutOfStockItems.size() > 0) {
            showProgressing(true);
            for (Product item : cartOutOfStockItems) {
                // Example: ordered 5 and available 2 gives a cart quantity of 2 and an ordered
                // quantity of 2.
                item.setCartQty(item.getAvailable_qty());
                item.setOrdered_qty(item.getAvailable_qty());

                CartManager.getInstance().addUpdateCart(item, item.getCartQty(), true);
            }

            // The progress dialog is dismissed as soon as the loop returns, just before setResult
            // closes the screen.
            showProgressing(false);
            setResult();
        }
    }
}
