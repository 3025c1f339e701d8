/*
 * Shows one past order received as the "customerOrderModel" extra and lets the user put its items
 * back in the cart. init drops child items from the order's list, then updateUI fills in the
 * header, address, charges and totals, and binds the remaining items to the list. It also keeps
 * them in orderItemsModelsList. The reorder button hands items not already in the cart to
 * CartManager, then after DELAY_MILLIS registers ReorderSyncListener and requests a server sync.
 * That listener opens the cart or shows the error, and hides the progress HUD. onDestroy cancels a
 * sync still waiting and unregisters the listener.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvelia.hummart.adapter.OrderItemsListAdapter;
import com.zenvelia.hummart.model.CustomerOrdersModel;
import com.zenvelia.hummart.model.OrderBillingItemModel;
import com.zenvelia.hummart.model.OrderItemsModel;
import com.zenvelia.hummart.model.OrderPaymentModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.CartManagerListener;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {

    private static final String TAG_ORDER_DETAIL = "Order_detail";
    private RecyclerView rvOrders;
    Context mContext;
    private KProgressHUD progressDialog;
    /**
     * Stays empty until updateUI finds items. onClickRedOrder treats an empty list as having no
     * order to repeat.
     */
    private List<OrderItemsModel> orderItemsModelsList = new ArrayList<>();
    /**
     * Number of items queued by the latest reorder, after those already in the cart are skipped.
     */
    int totalProductsToPush;
    int currentProductIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        init();
    }

    void init() {
        mContext = this;
        FireBaseAnalyticsUtil fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(mContext);
        fireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_PROCEED_TO_ORDER_DETAIL, null);

        setupToolbarAddAddress();
        lbl_title.setText(R.string.order_detail);
        rvOrders = findViewById(R.id.rvOrders);
        // The HUD is built once and reused by showProgressing for every show and dismiss.
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(this);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressDialog.setLabel(getString(R.string.please_wait));
        }

        if (getIntent().hasExtra("customerOrderModel")) {
            // If the extra holds null, updateUI changes nothing and the screen keeps its layout
            // defaults.
            CustomerOrdersModel customerOrderModel = (CustomerOrdersModel) getIntent().getExtras().get("customerOrderModel");
            List<OrderItemsModel> orderItemsModelList = customerOrderModel != null && customerOrderModel.getItems() != null ?
                    customerOrderModel.getItems() : new ArrayList<>();


            // Entries with a parent item are removed from the model's own list before display, so
            // only top-level items are shown, counted and reordered. An order without an item
            // list has nothing to remove.
            for (Iterator<OrderItemsModel> iterator = orderItemsModelList.iterator(); iterator.hasNext(); ) {
                OrderItemsModel orderItemsModel = iterator.next();
                if(orderItemsModel.getParent_item() != null){
                    iterator.remove();
                }
            }

            updateUI(customerOrderModel);
        }
    }

    /**
     * Does nothing for a null model. Otherwise it hides the empty-state label, which is shown
     * again only when the order has no items.
     */
    void updateUI(CustomerOrdersModel customerOrderModel) {
        if (customerOrderModel != null) {
            findViewById(R.id.tvNoOrders).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvOrderId)).setText("Order ID: " + customerOrderModel.getIncrement_id());
            ((TextView) findViewById(R.id.tvTopPlacedVal)).setText("Placed " + customerOrderModel.getCreated_at());

            ((TextView) findViewById(R.id.tvMidPlacedVal)).setText("Scheduled for "
                    + customerOrderModel.getExtension_attributes().getShipping_arrival_date().replace(" 00:00:00", "") + " "
                    + customerOrderModel.getExtension_attributes().getShipping_arrival_slot());

            // Order Billing Address

            OrderBillingItemModel billingAddress = customerOrderModel.getBilling_address();
            if (billingAddress != null) {

                // A non-empty prefix is joined to the first name with one space. An empty first
                // name leaves the name line as it is in the layout.
                if (!billingAddress.getFirstname().isEmpty()) {
                    if (!billingAddress.getPrefix().isEmpty()) {
                        ((TextView) findViewById(R.id.tvSubTitle1)).setText(billingAddress.getPrefix() + " " + billingAddress.getFirstname());
                    } else {
                        ((TextView) findViewById(R.id.tvSubTitle1)).setText(billingAddress.getFirstname());
                    }
                }
                // The first street line goes to tvSubTitle2. The second is used only when the list
                // has more than one entry.
                if(billingAddress.getStreet() != null){
                    if(billingAddress.getStreet().get(0) != null){
                        ((TextView) findViewById(R.id.tvSubTitle2)).setText(billingAddress.getStreet().get(0));
                    }
                    if((billingAddress.getStreet().size()>1) && (billingAddress.getStreet().get(1) != null)){
                        ((TextView) findViewById(R.id.tvSubTitle3)).setText(billingAddress.getStreet().get(1));
                    }
                }

            }
            // Order Payment Detail
            OrderPaymentModel paymentModel = customerOrderModel.getPayment();
            ((TextView) findViewById(R.id.txt_delivery_charges)).setText(customerOrderModel.getBase_currency_code());
            ((TextView) findViewById(R.id.tvPayableDescription)).setText(customerOrderModel.getBase_currency_code());
            // Both labels were just set to the bare currency code. The payable label is always
            // overwritten further down. The delivery label keeps the bare code only when there is
            // no payment model or no shipping amount.
            if (paymentModel != null) {
                String shippingAmountText = paymentModel.getShipping_amount();
                if (shippingAmountText != null) {
                    double shippingAmount = Double.valueOf(shippingAmountText);
                    // A zero charge shows the "free" text in its own colour. Any other charge
                    // resets the colour to black and shows the whole part of the amount, so
                    // "150.75" shows as the code followed by 150.
                    if (shippingAmount == 0) {
                        ((TextView) findViewById(R.id.txt_delivery_charges)).setText(R.string.free);
                        ((TextView) findViewById(R.id.txt_delivery_charges))
                                .setTextColor(ContextCompat.getColor(mContext, R.color.colorFree));

                    } else {
                        ((TextView) findViewById(R.id.txt_delivery_charges))
                                .setTextColor(ContextCompat.getColor(mContext, R.color.black));
                        ((TextView) findViewById(R.id.txt_delivery_charges)).setText(customerOrderModel.getBase_currency_code() + " " + ((int)shippingAmount));
                    }
                }
            }

            // The discount arrives as a negative number and is flipped. For example, a discount of
            // "-50" on a subtotal of "500" gives 50 and 10.0 percent, so the saving label shows
            // the code, then 50, then "( 10.0% )". The sub total label shows 450. The percent is
            // printed as a raw double, so 50 on 300 shows 16.666666666666664.
            double discountedAmount = (Double.valueOf(customerOrderModel.getBase_discount_amount())) * (-1d);
            double subTotal = Double.parseDouble(customerOrderModel.getBase_subtotal());
            double discountedPercent = 0;
            // The guard skips the division when there is no discount. A zero or positive stored
            // discount leaves the percent at 0.
            if (discountedAmount > 0) {
                discountedPercent = ((discountedAmount / subTotal) * 100);
            }
            ((TextView) findViewById(R.id.txt_saving))
                    .setText(customerOrderModel.getBase_currency_code() + " " + (int)discountedAmount + " ( " + discountedPercent + "% )");


            ((TextView) findViewById(R.id.txt_sub_total))
                    .setText(customerOrderModel.getBase_currency_code() + " " + (int)(subTotal - discountedAmount));

            // Shown only as its whole part, so 449.99 shows as 449 in both the payable and
            // item-count labels.
            double grandTotal = Double.parseDouble(customerOrderModel.getGrand_total());

            ((TextView) findViewById(R.id.tvPayableDescription))
                    .setText(customerOrderModel.getBase_currency_code() + " " + (int)grandTotal);

            // The item count adds up qty_ordered, not the number of rows. Two rows with quantities
            // 2 and 3 give "5 Item(s)".
            if (customerOrderModel.getItems() != null && !customerOrderModel.getItems().isEmpty()) {

                // onClickRedOrder works from this same filtered list.
                orderItemsModelsList = customerOrderModel.getItems();
                int countTotalItems = 0;
                for (int i = 0; i < customerOrderModel.getItems().size(); i++) {
                    countTotalItems += customerOrderModel.getItems().get(i).getQty_ordered();
                }
                ((TextView) findViewById(R.id.tvPayDescription)).setText(getString(R.string.you_have_pay) + " "
                        + customerOrderModel.getBase_currency_code() + " "
                        + (int)grandTotal + " "
                        + getString(R.string.to_delivery));
                ((TextView) findViewById(R.id.tvTotalItems))
                        .setText(countTotalItems + " Item(s) Amount : ( "
                                + customerOrderModel.getBase_currency_code()
                                + " " + (int)grandTotal + " ) ");

                rvOrders.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                OrderItemsListAdapter orderItemsListAdapter = new OrderItemsListAdapter(mContext, customerOrderModel.getItems());
                rvOrders.setAdapter(orderItemsListAdapter);
            } else {
                findViewById(R.id.tvNoOrders).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One instance serves both the delayed registration and the removal in onDestroy, so the
     * removal targets the listener that was added.
     */
    CartManagerListener cartManagerListenerForSync = new ReorderSyncListener();
    private final Handler handler = new Handler();

    /**
     * Wait in milliseconds between queuing the item adds and asking CartManager to sync from the
     * server.
     */
    public static final int DELAY_MILLIS = 3000;

    /**
     * Skips every item whose SKU is already in the cart. If at least one is left, it starts
     * reOrder with those items.
     */
    public void onClickRedOrder(View view) {

        FireBaseAnalyticsUtil fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(mContext);
        fireBaseAnalyticsUtil.logCustomEvent(FireBaseAnalyticsUtil.EVENT_PROCEED_TO_RE_ORDER, null);
        if (orderItemsModelsList != null && !orderItemsModelsList.isEmpty()) {
            currentProductIndex = 0;
            List<OrderItemsModel> productList = new ArrayList<>();
            for (int i = 0; i < orderItemsModelsList.size(); i++) {
                OrderItemsModel orderItemsModel = orderItemsModelsList.get(i);
                boolean isInCart = CartManager.getInstance().isItemAvailableInCart(orderItemsModel.getSku());
                if (!isInCart) {
                    productList.add(orderItemsModel);
                }
            }
            totalProductsToPush = productList.size();
            // When every item is already in the cart, only a toast appears; no HUD is shown and no
            // sync is started.
            if (totalProductsToPush == 0) {
                Toast.makeText(mContext, R.string.already_add, Toast.LENGTH_SHORT).show();
            } else {
                reOrder(productList);
            }
        } else {
            Toast.makeText(mContext, getString(R.string.no_order), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each item becomes a Product carrying only its SKU and ordered quantity, and is handed to
     * syncAddProducts. The HUD stays up until ReorderSyncListener hears back.
     */
    void reOrder(List<OrderItemsModel> uniqueProducts) {
        showProgressing(true);
        CartManager cartManager = CartManager.getInstance();
        for (int i = 0; i < uniqueProducts.size(); i++) {
            OrderItemsModel orderItemsModel = uniqueProducts.get(i);
            Product product = new Product();
            product.setSku(orderItemsModel.getSku());
            product.setCartQty(orderItemsModel.getQty_ordered());
            cartManager.syncAddProducts(product, product.getCartQty());

        }
        // The listener is added only when the delayed step runs, just before the sync request, so
        // it receives that sync's cart list or error.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cartManager.addCartItemsAddRemoveListener(cartManagerListenerForSync);
                cartManager.syncLocalCartFromServer();
            }
        }, DELAY_MILLIS);
    }

    /** A reorder still waiting to sync stops here, and the sync listener is let go. */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        CartManager.getInstance().removeCartItemsAddRemoveListener(cartManagerListenerForSync);
        super.onDestroy();
    }

    @Override
    public void showProgressing(boolean isStart) {
        try {
            if (isStart)
                progressDialog.show();
            else
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the HUD when a cart list or an error arrives, and logs the error; add and remove
     * events are ignored.
     */
    private class ProgressHidingListener implements CartManagerListener {

        @Override
        public void cartProducts(List<Product> products) {
            showProgressing(false);
        }

        @Override
        public void productAddedToCart(Product product) {

        }

        @Override
        public void productRemoveFromCart(Product product) {

        }

        @Override
        public void error(String error) {
            showProgressing(false);
            Log.d(TAG_ORDER_DETAIL, "Error: " + error);
        }
    }

    private class ReorderSyncListener implements CartManagerListener {

        /**
         * Confirms with a toast, opens the cart screen and hides the HUD. This screen stays open
         * beneath the cart.
         */
        @Override
        public void cartProducts(List<Product> products) {
            Toast.makeText(mContext, R.string.unique_items_added, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(mContext, CartActivity.class));
            showProgressing(false);
        }

        @Override
        public void productAddedToCart(Product product) {

        }

        @Override
        public void productRemoveFromCart(Product product) {

        }

        @Override
        public void error(String error) {
            // Concatenating with "" shows "null" when the error message is null.
            Toast.makeText(mContext, "" + error, Toast.LENGTH_SHORT).show();
            showProgressing(false);
            Log.d(TAG_ORDER_DETAIL, "Error: " + error);
        }
    }

}
