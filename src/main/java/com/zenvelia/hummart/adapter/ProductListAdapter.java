/*
 * Binds a list of products to RecyclerView rows, each showing an image, name, unit, price with any
 * discount, and cart quantity controls. In cart mode, position 0 is a summary row with the
 * subtotal, savings and delivery charge. The mode given at construction decides which view type
 * each position gets and which controls a row shows. A row click tags the product with its adapter
 * position, registers the shared cart listener with CartManager and requests an add, remove or
 * delete. The listener's callbacks read that tag back to refresh or drop the row, recompute totals
 * and report them through RecyclerViewItemListener as string-keyed actions.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenvelia.hummart.CartActivity;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.ProductAttributeModel;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.CartManagerListener;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter serves one mode for its whole life, because mCurrentMode is final and is read both
 * when binding and in the view holders' constructors.
 */
public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the default mode for product list
     */
    public static final int MODE_PRODUCT_LIST = 1;
    /**
     * This is the cart mode for product list
     */
    public static final int MODE_CART = 2;
    /**
     * This is the check out list mode for product list
     */
    public static final int MODE_CHECK_OUT_LISTING = 3;
    /**
     * This is the out of stock  mode for product list
     */
    public static final int MODE_OUT_OF_STOCK_LISTING = 4;

    private static final String TAG_ISSUE = "issue_position";
    /**
     * View type ids returned by getItemViewType; VIEW_TOTAL is produced only for position 0 in
     * MODE_CART.
     */
    private static final int VIEW_PRODUCT_LIST = 1;
    private static final int VIEW_TOTAL = 2;

    private final Context mContext;
    /**
     * Backing list for every row. In MODE_CART, index 0 holds the blank Product added by
     * addDummyItem, so the summary row takes that slot and real products start at index 1.
     */
    private final List<Product> mProducts = new ArrayList<>();

    private final FireBaseAnalyticsUtil fireBaseAnalyticsUtil;
    /**
     * Stays null until AddItemListener is called; every place that reports to it checks for null
     * first.
     */
    private RecyclerViewItemListener<Product> mRecyclerViewItemListener;

    private final int mCurrentMode;

    /**
     * Recomputed in cartUpdateEvent from the subtotal; it is 0 once the subtotal reaches
     * AppConstant.DELIVERY_MINIMUM_CHARGES.
     */
    private int mDeliveryCharges = AppConstant.DELIVERY_CHARGES;

    /**
     * The three totals are reset and refilled by makeTotals, then read when binding the summary
     * row and in cartUpdateEvent.
     */
    private float mSubTotal;
    private float mTotalSavings;
    private float mTotalSavingsPercent;

    /**
     * This single listener instance is registered with CartManager before each cart request. Its
     * callbacks find the affected row through the product's tag, which ViewHolder.onClick sets to
     * the adapter position as a string.
     */
    private final CartManagerListener cartManagerListener = new CartManagerListener() {

        @Override
        public void productAddedToCart(Product productItem) {

            // Without a tag no row position is known, so nothing is redrawn, recomputed or
            // reported.
            if (productItem.getTag() != null) {

                // The tag is parsed back to the row index; a tag that is not a whole number makes
                // Integer.valueOf throw NumberFormatException.
                notifyItemChanged(Integer.valueOf(productItem.getTag()));

                // false marks this as an add, so out-of-stock mode still reports the payable total
                // rather than the row count.
                cartUpdateEvent(false);

                progressingEvent(false);

            }
        }

        @Override
        public void productRemoveFromCart(Product productItem) {

            // A tag holding the literal text "null" is treated the same as a missing tag.
            if (productItem != null && productItem.getTag() != null && !productItem.getTag().equals("null")) {

                int position = Integer.valueOf(productItem.getTag());
                // In cart and out-of-stock lists a product whose quantity reached zero leaves the
                // list; in the other modes the row stays and is redrawn with the large add button.
                if (mCurrentMode == MODE_CART || mCurrentMode == MODE_OUT_OF_STOCK_LISTING) {
                    if (productItem.getCartQty() > 0) {
                        notifyItemChanged(position);
                    } else {
                        // The bounds check skips the removal when the tagged position no longer
                        // exists, for example position 5 when only 3 rows remain.
                        if (!mProducts.isEmpty() && position < mProducts.size()) {
                            mProducts.remove(position);
                            notifyItemRemoved(position);
                        }
                    }
                } else {
                    notifyItemChanged(position);
                }

                // true lets out-of-stock mode report the remaining row count instead of the total.
                cartUpdateEvent(true);

                progressingEvent(false);

            }
        }

        @Override
        public void cartProducts(List<Product> products) {

        }

        // Clears the progress state first, then forwards the message under the key "error".
        @Override
        public void error(String error) {

            progressingEvent(false);

            if (mRecyclerViewItemListener != null) {
                mRecyclerViewItemListener.action("error", error);
            }

        }
    };

    /**
     * Uses MODE_PRODUCT_LIST, so no summary row and the forward arrow is shown on each row.
     */
    public ProductListAdapter(final Context context) {
        this.mContext = context;
        fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(mContext);
        mCurrentMode = MODE_PRODUCT_LIST;
    }

    public ProductListAdapter(final Context context, int listMode) {
        this.mContext = context;
        fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(mContext);
        mCurrentMode = listMode;
    }

    public ProductListAdapter(final Context context, int listMode, final OnViewShowPopupClickListener onViewShowPopupClickListener) {
        this.mContext = context;
        fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(mContext);
        mCurrentMode = listMode;
    }

    /**
     * Appends without notifying RecyclerView, so the caller has to notify afterwards. In cart mode
     * the blank summary placeholder goes in only when the list is empty, so a second call adds no
     * second placeholder.
     */
    public void addItems(final List<Product> list) {

        if (mCurrentMode == MODE_CART && mProducts.size() == 0) {
            addDummyItem();
        }

        mProducts.addAll(list);
    }

    /**
     * Also removes the cart placeholder, so the next addItems in cart mode puts it back; no change
     * is notified here.
     */
    public void clearItems() {
        mProducts.clear();
    }

    /**
     * getItemViewType yields only the two handled types; any other value would leave the result
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        RecyclerView.ViewHolder itemView = null;
        LayoutInflater inflator = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_PRODUCT_LIST: {
                View view = inflator.inflate(R.layout.single_product_list_layout, parent, false);
                itemView = new ViewHolder(view);
                break;
            }

            case VIEW_TOTAL: {
                View view = inflator.inflate(R.layout.cart_summary_layout, parent, false);
                itemView = new TotalViewHolder(view);
                break;
            }
        }

        return itemView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseViewHolder, int position) {

        switch (baseViewHolder.getItemViewType()) {

            case VIEW_PRODUCT_LIST: {

                final ViewHolder viewHolder = (ViewHolder) baseViewHolder;
                // In cart mode position 0 takes the VIEW_TOTAL branch, so the product read here is
                // never the placeholder.
                final Product productItem = mProducts.get(position);
                // A null thumbnail becomes an empty string, so the startsWith check below cannot
                // throw.
                String img_product = Helper.getProductThumbnail(productItem.getCustom_attributes());
                if (img_product == null) {
                    img_product = "";
                }
                // A protocol-relative path on the store's media host gets an "https:" scheme
                // prefixed. Any other value is appended to the catalog product media base, so
                // "/a/b.jpg" becomes base + "/a/b.jpg".
                if (img_product.startsWith("//store.example/media/")) {
                    Glide.with(mContext).load("https:" + img_product).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            viewHolder.imgProductPlaceHolder.setVisibility(View.VISIBLE);
                            viewHolder.img_product.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            viewHolder.imgProductPlaceHolder.setVisibility(View.GONE);
                            viewHolder.img_product.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(viewHolder.img_product);
                } else {
                    Glide.with(mContext)
                            .load("https://store.example/media/catalog/product" + img_product)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    viewHolder.imgProductPlaceHolder.setVisibility(View.VISIBLE);
                                    viewHolder.img_product.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    viewHolder.imgProductPlaceHolder.setVisibility(View.GONE);
                                    viewHolder.img_product.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            })
                            .into(viewHolder.img_product);
                }

                viewHolder.txt_name.setText(productItem.getName());
                // Runs before the quantity is read, so the count shown is the value after syncing
                // with the cart.
                Helper.syncWithCart(productItem);
                viewHolder.txt_cart_qty.setText(String.valueOf(productItem.getCartQty()));

                boolean isAttributeExpressDelivery = false;
                // A row may be recycled from one that showed express delivery; the check after
                // this loop hides the container again unless this product sets the flag. The unit
                // text is set only when an "option" attribute exists, and is empty otherwise.
                viewHolder.txt_unit.setText("");
                // Every attribute is checked; if several carry the "option" code, the last one's
                // label ends up in txt_unit.
                for (ProductAttributeModel attribute : productItem.getCustom_attributes()) {
                    if (attribute.getAttribute_code().equalsIgnoreCase("option")) {
                        String unit = Helper.getProductAttributeLabel(attribute.getAttribute_code(), attribute.getValue().toString());
                        viewHolder.txt_unit.setText(unit);
                    }
                    if (attribute.getAttribute_code().equalsIgnoreCase(AppConstant.SHIPPING_ATTRIBUTED_CODE)) {

                        // The shipping flag may arrive as an Integer or as a String; 1 and "1"
                        // both show the express container.
                        if (attribute.getValue() instanceof Integer) {
                            int value = (int) attribute.getValue();
                            if (value == 1) {
                                viewHolder.expressDeliveryContainer.setVisibility(View.VISIBLE);
                                isAttributeExpressDelivery = true;
                            }
                        }

                        if (attribute.getValue() instanceof String) {
                            String value = (String) attribute.getValue();
                            if (value.equalsIgnoreCase("1")) {
                                viewHolder.expressDeliveryContainer.setVisibility(View.VISIBLE);
                                isAttributeExpressDelivery = true;
                            }
                        }
                    }
                }

                // Cart mode hides the express badge even when the product sets the flag.
                if (!isAttributeExpressDelivery || mCurrentMode == MODE_CART) {
                    viewHolder.expressDeliveryContainer.setVisibility(View.GONE);
                }

                // This text builds on the unit text just set. It relies on the loop above having
                // run first; if no option attribute exists, it starts from an empty unit text.
                if (mCurrentMode == MODE_OUT_OF_STOCK_LISTING) {
                    // Example: a unit of "1 kg", available quantity 2 and ordered quantity 5 give
                    // "1 kg", a line break, then "2", the out_of text, "5" and the available text.
                    String outOfStock = viewHolder.txt_unit.getText().toString() + "\n" +
                            productItem.getAvailable_qty() + " " +
                            mContext.getString(R.string.out_of) + " " +
                            productItem.getOrdered_qty() + " " +
                            mContext.getString(R.string.available);
                    viewHolder.txt_unit.setText(outOfStock);
                }

                float display_price = 0;
                float specialPrice = productItem.getSpecialPrice();
                float cataloguePrice = productItem.getCataloguePrice();

                // Both views are made visible again because a recycled row may have hidden them in
                // the plain-price branch below.
                viewHolder.txt_off.setVisibility(View.VISIBLE);
                viewHolder.txt_price_old.setVisibility(View.VISIBLE);

                // When catalogue, special and regular prices are all positive, the smaller of
                // catalogue and special is shown. Example: catalogue 80, special 90, price 100
                // shows 80, the discount from 100 to 80 rounded, and 100 struck through.
                if (cataloguePrice > 0 && specialPrice > 0 && productItem.getPrice() > 0) {
                    if (cataloguePrice < specialPrice) {
                        display_price = cataloguePrice;
                    } else {
                        display_price = specialPrice;
                    }
                    viewHolder.txt_off.setText(Math.round(Helper.calculateDiscountPercentage(productItem.getPrice(), display_price)) + mContext.getString(R.string.percent_off));
                    viewHolder.txt_price.setText(AppConstant.CURRENCY + Math.round(display_price));
                    // Binding writes the rounded display price back onto the product, so the model
                    // changes as a side effect of being drawn.
                    productItem.setPrice_display(Math.round(display_price));
                    viewHolder.txt_price_old.setText(AppConstant.CURRENCY + Math.round(productItem.getPrice()));
                    // The strike-through flag is OR'ed in and never cleared; the plain-price
                    // branch hides the old price view instead.
                    viewHolder.txt_price_old.setPaintFlags(viewHolder.txt_price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                } else if (specialPrice > 0) {
                    display_price = specialPrice;
                    viewHolder.txt_off.setText(Math.round(Helper.calculateDiscountPercentage(productItem.getPrice(), display_price)) + mContext.getString(R.string.percent_off));
                    viewHolder.txt_price.setText(AppConstant.CURRENCY + Math.round(display_price));
                    productItem.setPrice_display(Math.round(display_price));
                    viewHolder.txt_price_old.setText(AppConstant.CURRENCY + Math.round(productItem.getPrice()));
                    viewHolder.txt_price_old.setPaintFlags(viewHolder.txt_price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                } else {
                    // With no positive special price, the regular price is shown with no discount
                    // label and no old price.
                    display_price = productItem.getPrice();
                    viewHolder.txt_off.setVisibility(View.GONE);
                    viewHolder.txt_price.setText(AppConstant.CURRENCY + Math.round(display_price));
                    productItem.setPrice_display(Math.round(display_price));
                    viewHolder.txt_price_old.setVisibility(View.GONE);
                }


                // A quantity of zero or less shows only the large add button; otherwise the plus
                // and minus buttons and the count are shown.
                if (productItem.getCartQty() <= 0) {
                    viewHolder.btn_add.setVisibility(View.GONE);
                    viewHolder.btn_remove.setVisibility(View.GONE);
                    viewHolder.txt_cart_qty.setVisibility(View.GONE);

                    viewHolder.btn_add_big.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btn_add_big.setVisibility(View.GONE);

                    viewHolder.btn_add.setVisibility(View.VISIBLE);
                    viewHolder.btn_remove.setVisibility(View.VISIBLE);
                    viewHolder.txt_cart_qty.setVisibility(View.VISIBLE);
                    viewHolder.txt_cart_qty.setText(String.valueOf(productItem.getCartQty()));
                }

                // Bundle Price Handle - Start
                if (productItem.getType_id().equalsIgnoreCase(AppConstant.PARAM_BUNDLE_KEY)) {

                    // Equal min and max bundle prices mean a single price, so the discount and old
                    // price are hidden.
                    if (productItem.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE) == productItem.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE)) { // price same no specialPrice

                        viewHolder.txt_off.setVisibility(View.GONE);
                        viewHolder.txt_price_old.setVisibility(View.GONE);
                        viewHolder.txt_price.setVisibility(View.VISIBLE);
                        viewHolder.txt_price.setText(AppConstant.CURRENCY + Math.round(productItem.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE)));
                        productItem.setPrice_display(Math.round(productItem.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE)));

                    } else {

                        // Otherwise the min is shown as the price and the max is struck through.
                        // Example: max 200 and min 150 give the discount from 200 to 150.
                        viewHolder.txt_off.setVisibility(View.VISIBLE);
                        viewHolder.txt_price.setVisibility(View.VISIBLE);
                        viewHolder.txt_price_old.setVisibility(View.VISIBLE);

                        viewHolder.txt_off.setText(Math.round(Helper.calculateDiscountPercentage(productItem.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE), productItem.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE))) + mContext.getString(R.string.percent_off));

                        viewHolder.txt_price.setText(AppConstant.CURRENCY + Math.round(productItem.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE)));
                        productItem.setPrice_display(Math.round(productItem.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE)));

                        viewHolder.txt_price_old.setText(AppConstant.CURRENCY + Math.round(productItem.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE)));
                        viewHolder.txt_price_old.setPaintFlags(viewHolder.txt_price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    }
                }
                // Bundle Price Handle - End

                break;
            }

            case VIEW_TOTAL: {

                TotalViewHolder viewHolder = (TotalViewHolder) baseViewHolder;
                // With a subtotal of zero or less, nothing is set, so the row keeps its previous
                // texts and no click listener is attached.
                if (mSubTotal > 0) {

                    // The delivery text comes from Helper.getDeliveryCharges on the subtotal, not
                    // from the mDeliveryCharges field.
                    viewHolder.txt_delivery_charges.setText(" " + Helper.getDeliveryCharges(mSubTotal));
                    viewHolder.txt_sub_total.setText(AppConstant.CURRENCY + Math.round(mSubTotal));
                    viewHolder.txt_saving.setText(AppConstant.CURRENCY + Math.round(mTotalSavings) + " (" + Math.round(mTotalSavingsPercent) + "%)");
                    // The same savings text is also pushed to CartActivity through its static
                    // updateUI.
                    CartActivity.updateUI(AppConstant.CURRENCY + Math.round(mTotalSavings) + " (" + Math.round(mTotalSavingsPercent) + "%)");

                    // The listener is replaced on every bind and reads the fields when clicked, so
                    // the tooltip reflects the totals at click time.
                    viewHolder.iconNote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            TextView textElem = new TextView(mContext);
                            textElem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            // Orange below the free-delivery threshold and dark green at or above
                            // it, compared on the rounded subtotal just as getPopUpText does.
                            if (Math.round(mSubTotal) < AppConstant.DELIVERY_MINIMUM_CHARGES) {
                                textElem.setTextColor(mContext.getResources().getColor(R.color.orange));
                            } else {
                                textElem.setTextColor(mContext.getResources().getColor(R.color.green_dark));
                            }

                            textElem.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_tool_tip));
                            textElem.setTextSize(12);

                            // The tooltip sits below the info icon with an arrow, shows
                            // getPopUpText for the rounded subtotal and lays a transparent overlay
                            // over the screen.
                            new SimpleTooltip.Builder(mContext)
                                    .anchorView(view)
                                    .contentView(textElem)
                                    .gravity(Gravity.BOTTOM)
                                    .animated(false)
                                    .arrowHeight(50)
                                    .arrowWidth(50)
                                    .arrowDrawable(mContext.getResources().getDrawable(R.drawable.arrow_top))
                                    .arrowColor(mContext.getResources().getColor(R.color.colorSavingCart))
                                    .text(getPopUpText(Math.round(mSubTotal)))
                                    .backgroundColor(mContext.getResources().getColor(R.color.gray))
                                    .transparentOverlay(true)
                                    .build()
                                    .show();
                        }
                    });
                }

                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // In cart mode the count includes the summary placeholder at index 0.
        return mProducts.size();
    }

    /**
     * Asks for confirmation before deleting the whole product from the cart. Progress is signalled
     * only when the shared preference marks a logged-in customer, and the listener is registered
     * before the delete so its callbacks reach this adapter.
     */
    private void showDeleteDialog(final Product productItemModel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.remove_cart);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false)) {
                    progressingEvent(true);
                }

                CartManager.getInstance().addCartItemsAddRemoveListener(cartManagerListener);
                CartManager.getInstance().deleteEntireProduct(productItemModel);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public int getItemViewType(int position) {

        int viewType = VIEW_PRODUCT_LIST;

        // Only cart mode has the summary row, and only at position 0.
        if (mCurrentMode == MODE_CART && position == 0) {
            viewType = VIEW_TOTAL;
        }

        return viewType;
    }

    /**
     * Mode-specific layout is applied once, when the holder is created, since the mode never
     * changes for this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView card_view;

        RelativeLayout qtyContainer;

        ImageView img_product, imgProductPlaceHolder;
        TextView txt_off, txt_name, txt_unit, txt_price, txt_price_old, txt_cart_qty;

        ImageView expressDelivery;
        LinearLayout expressDeliveryContainer;

        Button btn_add_big;
        Button btn_add;
        Button btn_remove;

        public ViewHolder(final View itemView) {
            super(itemView);

            card_view = itemView.findViewById(R.id.card_view);
            qtyContainer = itemView.findViewById(R.id.qtyContainer);
            img_product = itemView.findViewById(R.id.img_product);
            imgProductPlaceHolder = itemView.findViewById(R.id.imgProductPlaceHolder);
            txt_off = itemView.findViewById(R.id.txt_off);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_unit = itemView.findViewById(R.id.txt_unit);
            txt_price = itemView.findViewById(R.id.txt_price);
            expressDelivery = itemView.findViewById(R.id.expressDelivery);
            expressDeliveryContainer = itemView.findViewById(R.id.expressDeliveryContainer);
            txt_price_old = itemView.findViewById(R.id.txt_price_old);
            txt_cart_qty = itemView.findViewById(R.id.txt_cart_qty);

            btn_add_big = itemView.findViewById(R.id.btn_add_big);
            btn_add = itemView.findViewById(R.id.btn_add);
            btn_remove = itemView.findViewById(R.id.btn_remove);

            // Product list mode flattens the card, with no elevation and no start or end margin.
            // The cast holds only if the card view is the row's root, whose params come from the
            // RecyclerView.
            if (mCurrentMode == MODE_PRODUCT_LIST) {
                card_view.setCardElevation(0);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) card_view.getLayoutParams();
                params.setMarginStart(0);
                params.setMarginEnd(0);
                card_view.setLayoutParams(params);
            }

            // One handler serves all buttons, the delete icon and the row itself; onClick
            // dispatches on the view id.
            btn_add_big.setOnClickListener(this);
            itemView.findViewById(R.id.imDeleteCart).setOnClickListener(this);
            btn_add.setOnClickListener(this);
            btn_remove.setOnClickListener(this);
            itemView.setOnClickListener(this);

            // Cart mode shows the delete icon instead of the forward arrow; checkout and
            // out-of-stock modes also hide the quantity controls.
            if (mCurrentMode == MODE_CART) {
                itemView.findViewById(R.id.imFwdArrow).setVisibility(View.GONE);
                itemView.findViewById(R.id.imDeleteCart).setVisibility(View.VISIBLE);
            } else if (mCurrentMode == MODE_CHECK_OUT_LISTING) {
                itemView.findViewById(R.id.imFwdArrow).setVisibility(View.GONE);
                itemView.findViewById(R.id.imDeleteCart).setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the quantity controls' space in the layout.
                itemView.findViewById(R.id.qtyContainer).setVisibility(View.INVISIBLE);
            } else if (mCurrentMode == MODE_OUT_OF_STOCK_LISTING) {
                itemView.findViewById(R.id.imFwdArrow).setVisibility(View.GONE);
                itemView.findViewById(R.id.imDeleteCart).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.qtyContainer).setVisibility(View.INVISIBLE);
            } else {
                itemView.findViewById(R.id.imFwdArrow).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.imDeleteCart).setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View view) {

            // NO_POSITION is returned while the row is detached or pending an update; clicks are
            // then ignored.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                Product productItem = mProducts.get(adapterPosition);
                // The current position is stored on the product so the cart callback can find this
                // row again, even if positions shifted since the last bind.
                productItem.setTag(String.valueOf(adapterPosition));

                switch (view.getId()) {
                    // The large and small add buttons both request the current quantity plus one
                    // with the flag false, and both log an add event.
                    case R.id.btn_add_big: {
                        progressingEvent(true);
                        CartManager.getInstance().addCartItemsAddRemoveListener(cartManagerListener);
                        CartManager.getInstance().addUpdateCart(productItem, (productItem.getCartQty() + 1), false);
                        fireBaseAnalyticsUtil.postAddToCartEvent(productItem);
                        break;
                    }
                    case R.id.btn_add: {
                        progressingEvent(true);
                        CartManager.getInstance().addCartItemsAddRemoveListener(cartManagerListener);
                        CartManager.getInstance().addUpdateCart(productItem, (productItem.getCartQty() + 1), false);
                        fireBaseAnalyticsUtil.postAddToCartEvent(productItem);
                        break;
                    }
                    case R.id.btn_remove: {
                        progressingEvent(true);
                        CartManager.getInstance().addCartItemsAddRemoveListener(cartManagerListener);
                        // Requests the quantity minus one with the flag true; from 1 this requests
                        // 0, and in cart or out-of-stock mode the callback then removes the row.
                        CartManager.getInstance().addUpdateCart(productItem, (productItem.getCartQty() - 1), true);
                        fireBaseAnalyticsUtil.postRemoveFromCartEvent(productItem);
                        break;
                    }
                    case R.id.imDeleteCart: {
                        showDeleteDialog(productItem);
                        break;
                    }
                    // Any other view, including the row itself, is reported as an item click.
                    default: {
                        if (mRecyclerViewItemListener != null) {
                            mRecyclerViewItemListener.itemClick(productItem);
                        }
                    }
                }

            }
        }
    }

    /**
     * Also fires an initial "cart_update", so a new listener receives the current total right
     * away.
     */
    public void AddItemListener(RecyclerViewItemListener<Product> listener) {
        this.mRecyclerViewItemListener = listener;
        cartUpdateEvent(false);
    }

    /**
     * Recomputes totals, redraws the summary row in cart mode, sets the delivery charge from the
     * threshold and reports the result. Example: a subtotal of 450.4 below the threshold reports
     * round(450.4 + DELIVERY_CHARGES).
     */
    private void cartUpdateEvent(boolean isDelete) {

        makeTotals();
        if (mCurrentMode == MODE_CART) {
            // The summary row always sits at position 0 in cart mode.
            notifyItemChanged(0);
        }

        if (mSubTotal < AppConstant.DELIVERY_MINIMUM_CHARGES) {
            mDeliveryCharges = AppConstant.DELIVERY_CHARGES;
        } else {
            mDeliveryCharges = 0;
        }

        if (mRecyclerViewItemListener != null) {
            // After a deletion in out-of-stock mode the remaining row count is reported instead of
            // a price.
            if (mCurrentMode == MODE_OUT_OF_STOCK_LISTING && isDelete) {
                mRecyclerViewItemListener.action("cart_update", String.valueOf(mProducts.size()));
            } else {
                mRecyclerViewItemListener.action("cart_update", String.valueOf(Math.round(mSubTotal + mDeliveryCharges)));
            }
        }
    }

    /**
     * Sends the boolean under the "progressing" key; adds and removes send true and each callback
     * sends false.
     */
    private void progressingEvent(boolean progress) {

        if (mRecyclerViewItemListener != null) {
            mRecyclerViewItemListener.action("progressing", progress);
        }
    }

    public interface OnViewShowPopupClickListener {
        void OnViewShowPopup(Point point);
    }

    /**
     * Blank placeholder that occupies the summary row's position in cart mode.
     */
    private void addDummyItem() {
        mProducts.add(new Product());
    }

    /**
     * Holds the summary row's views; its click and text handling is done in onBindViewHolder.
     */
    public class TotalViewHolder extends RecyclerView.ViewHolder {

        TextView txt_sub_total, txt_delivery_charges, txt_saving, iconNote;
        CardView mRootLayout;

        public TotalViewHolder(final View itemView) {

            super(itemView);

            txt_sub_total = itemView.findViewById(R.id.txt_sub_total);
            txt_delivery_charges = itemView.findViewById(R.id.txt_delivery_charges);
            txt_saving = itemView.findViewById(R.id.txt_saving);
            iconNote = itemView.findViewById(R.id.iconNote);
            mRootLayout = itemView.findViewById(R.id.mRootLayout);
        }
    }

    /**
     * Loops over every entry in mProducts. The subtotal adds each product's effective unit price
     * times quantity, using the same catalogue, special and regular rule as the row display. The
     * undiscounted total adds the bundle max price for bundles or a null type, and the regular
     * price otherwise. Example: price 100, special 80, no catalogue price, quantity 2 gives
     * subtotal 160, total 200, savings 40 and 20 percent.
     */
    private void makeTotals() {

        mSubTotal = 0;
        mTotalSavings = 0;
        mTotalSavingsPercent = 0;

        float total = 0;
        for (Product productItem : mProducts) {

            float savedPrice = productItem.getSpecialPrice();
            float catalogPrice = productItem.getCataloguePrice();

            if (catalogPrice > 0 && savedPrice > 0) {
                if (catalogPrice < savedPrice) {
                    mSubTotal += catalogPrice * productItem.getCartQty();
                } else {
                    mSubTotal += (savedPrice * productItem.getCartQty());
                }
            } else if (savedPrice > 0 && !productItem.getType_id().equalsIgnoreCase(AppConstant.PARAM_BUNDLE_KEY)) {
                mSubTotal += (savedPrice * productItem.getCartQty());
            } else {
                mSubTotal += (productItem.getPrice() * productItem.getCartQty());
            }

            if (productItem.getType_id() == null || productItem.getType_id().equalsIgnoreCase(AppConstant.PARAM_BUNDLE_KEY)) {
                total += (productItem.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE) * productItem.getCartQty());
            } else {
                total += (productItem.getPrice() * productItem.getCartQty());
            }
        }

        mTotalSavings = total - mSubTotal;
        // With a total of 0 this float division gives NaN for a zero subtotal instead of throwing.
        mTotalSavingsPercent = 100 - ((mSubTotal / total) * 100);
    }

    /**
     * Below the threshold, the text names the amount still needed for free shipping:
     * DELIVERY_MINIMUM_CHARGES minus actualPrice. At or above it, the free-shipping message is
     * returned.
     */
    private String getPopUpText(int actualPrice) {

        String returnText;
        if (actualPrice < AppConstant.DELIVERY_MINIMUM_CHARGES) {
            int remaining = AppConstant.DELIVERY_MINIMUM_CHARGES - actualPrice;
            returnText = mContext.getString(R.string.shop) + " " + AppConstant.CURRENCY + remaining + " " + mContext.getString(R.string.free_ship);
        } else {
            returnText = mContext.getString(R.string.free_shipping);
        }

        return returnText;
    }
}
