/*
 * Fills a horizontal row of product cards for one category, where each item is either a full
 * product card or a "see all" tile used for products whose id is not positive. For real products,
 * bind loads the thumbnail with Glide, shows the unit and the express delivery badge from custom
 * attributes, and chooses the sale, old and bundle prices; the price it shows is written back into
 * the Product as price_display. The add and remove buttons go through the CartManager singleton
 * with cartManagerListener, which finds the changed row through the position stored in the
 * product's tag and reports progress, cart updates and errors to the product listener. Tapping a
 * "see all" tile looks up a category from the tag and sends it to the category listener.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.ProductAttributeModel;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.CartManagerListener;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;

import java.util.List;

public class HomePageProductAdapter extends RecyclerView.Adapter<HomePageProductAdapter.ViewHolder> {
    private final RecyclerViewItemListener<Product> mRecyclerViewItemListener;
    private final RecyclerViewItemListener<CategoryModel> mRecyclerViewItemListenerCategory;
    /**
     * The list is kept by reference, so getmProducts and this adapter share the same list.
     */
    private final List<Product> mProducts;
    private final Context mContext;
    private final FireBaseAnalyticsUtil fireBaseAnalyticsUtil;

    public HomePageProductAdapter(Context mContext, List<Product> mProducts,
                                  RecyclerViewItemListener<Product> mRecyclerViewItemListener,
                                  RecyclerViewItemListener<CategoryModel> mRecyclerViewItemListenerCategory,
                                  CategoryModel categoryModel) {
        this.mContext = mContext;
        fireBaseAnalyticsUtil = new FireBaseAnalyticsUtil(mContext);
        this.mProducts = mProducts;
        this.mRecyclerViewItemListener = mRecyclerViewItemListener;
        this.mRecyclerViewItemListenerCategory = mRecyclerViewItemListenerCategory;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_home_page_product_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Product product = mProducts.get(position);
        // Products without a positive id are "see all" placeholders
        if (product.getId() > 0) {
            holder.main_content.setVisibility(View.VISIBLE);
            holder.see_all_container.setVisibility(View.GONE);
            // The thumbnail path is appended to the media base URL; a null path becomes empty, so
            // the base URL itself is requested and the placeholder drawable shows while it loads.
            String path = Helper.getProductThumbnail(product.getCustom_attributes());
            if (path == null) {
                path = "";
            }
            // Image load failures are caught and printed so one bad image does not stop the rest
            // of the bind.
            try {
                Glide.with(mContext)
                        .load("https://shop.example/media/catalog/product" + path)
                        .apply(new RequestOptions().placeholder(R.drawable.place_holder))
                        .into(holder.img_product);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.txt_name.setText(product.getName());
            holder.txt_cart_qty.setText(String.valueOf(product.getCartQty()));

            // The express delivery badge is hidden unless an attribute below shows it.
            holder.expressDelivery.setVisibility(View.GONE);
            // Walks every custom attribute: the "option" attribute fills the unit label, and the
            // shipping attribute shows the express badge when its value is 1, whether it arrives
            // as an Integer or as the String "1".
            for (ProductAttributeModel attrib : product.getCustom_attributes()) {
                if (attrib.getAttribute_code().equalsIgnoreCase("option")) {
                    String label = Helper.getProductAttributeLabel(attrib.getAttribute_code(),
                            attrib.getValue().toString());
                    holder.txt_unit.setText(label);
                }
                if (attrib.getAttribute_code().equalsIgnoreCase(AppConstant.SHIPPING_ATTRIBUTED_CODE)) {
                    if (attrib.getValue() instanceof Integer && (Integer) attrib.getValue() == 1) {
                        holder.expressDelivery.setVisibility(View.VISIBLE);
                    }

                    if (attrib.getValue() instanceof String && ((String) attrib.getValue()).equalsIgnoreCase("1")) {
                        holder.expressDelivery.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The first branch needs catalogue, special and base prices all positive and takes the
            // lower of catalogue and special as the sale price, so price 200, special 150 and
            // catalogue 120 show 120 with 200 struck through and the percentage Helper computes
            // from 200 and 120.
            float salePrice = product.getSpecialPrice(),
                    cataloguePrice = product.getCataloguePrice();

            if (cataloguePrice > 0 && salePrice > 0 && product.getPrice() > 0) {
                if (cataloguePrice < salePrice) {
                    salePrice = cataloguePrice;
                }
                holder.txt_off.setVisibility(View.VISIBLE);
                holder.txt_price_old.setVisibility(View.VISIBLE);
                holder.txt_off.setText(Math.round(Helper.calculateDiscountPercentage(product.getPrice(),
                        salePrice)) + mContext.getString(R.string.percent_off));
                holder.txt_price.setText(AppConstant.CURRENCY + Math.round(salePrice));
                holder.txt_price_old.setText(AppConstant.CURRENCY + Math.round(product.getPrice()));
                holder.txt_price_old.setPaintFlags(holder.txt_price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                product.setPrice_display(Math.round((salePrice)));
            } else if (salePrice > 0) {
                holder.txt_off.setVisibility(View.VISIBLE);
                holder.txt_price_old.setVisibility(View.VISIBLE);
                holder.txt_off.setText(Math.round(Helper.calculateDiscountPercentage(product.getPrice(),
                        salePrice)) + mContext.getString(R.string.percent_off));
                holder.txt_price.setText(AppConstant.CURRENCY + Math.round(salePrice));
                product.setPrice_display(Math.round((salePrice)));
                holder.txt_price_old.setText(AppConstant.CURRENCY + Math.round(product.getPrice()));
                holder.txt_price_old.setPaintFlags(holder.txt_price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.txt_off.setVisibility(View.GONE);
                holder.txt_price.setText(AppConstant.CURRENCY + Math.round(product.getPrice()));
                product.setPrice_display(Math.round((product.getPrice())));
                holder.txt_price_old.setVisibility(View.GONE);
            }

            // An empty or non-positive cart quantity shows only the big add button; a positive one
            // shows the add and remove buttons with the count.
            if (product.getCartQty() <= 0) {
                holder.btn_add_big.setVisibility(View.VISIBLE);
                holder.btn_add.setVisibility(View.GONE);
                holder.btn_remove.setVisibility(View.GONE);
                holder.txt_cart_qty.setVisibility(View.GONE);
            } else {
                holder.btn_add_big.setVisibility(View.GONE);
                holder.btn_add.setVisibility(View.VISIBLE);
                holder.btn_remove.setVisibility(View.VISIBLE);
                holder.txt_cart_qty.setVisibility(View.VISIBLE);
                holder.txt_cart_qty.setText(String.valueOf(product.getCartQty()));
            }
            // Bundles overwrite whatever the price branches above set, using the bundle minimum
            // and maximum prices instead.
            if (product.getType_id().equalsIgnoreCase(AppConstant.PARAM_BUNDLE_KEY)) {
                // When min and max are equal one price is shown, without a discount or old price;
                // otherwise the max is struck through and the discount is worked out from max to min.
                if (product.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE) == product.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE)) {
                    holder.txt_off.setVisibility(View.GONE);
                    holder.txt_price_old.setVisibility(View.GONE);
                    holder.txt_price.setVisibility(View.VISIBLE);
                    holder.txt_price.setText(AppConstant.CURRENCY + Math.round((product.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE))));
                    product.setPrice_display(Math.round((product.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE))));
                } else {
                    holder.txt_off.setVisibility(View.VISIBLE);
                    holder.txt_price.setVisibility(View.VISIBLE);
                    holder.txt_price_old.setVisibility(View.VISIBLE);
                    holder.txt_off.setText(Math.round(Helper.calculateDiscountPercentage(product.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE),
                            product.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE))) + mContext.getString(R.string.percent_off));
                    holder.txt_price.setText(AppConstant.CURRENCY + Math.round(product.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE)));
                    product.setPrice_display(Math.round((product.getBundlePrice(AppConstant.PARAM_BUNDLE_MIN_PRICE))));
                    holder.txt_price_old.setText(AppConstant.CURRENCY + Math.round((product.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE))));
                    holder.txt_price_old.setPaintFlags(holder.txt_price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
        } else {
            // Placeholder items hide the product card and show the "see all" container.
            holder.main_content.setVisibility(View.GONE);
            holder.see_all_container.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    /**
     * One listener is shared by every item and is registered with CartManager on each add or
     * remove click; it reads the row to refresh from the product's tag.
     */
    CartManagerListener cartManagerListener = new CartManagerListener() {
        @Override
        public void error(String error) {
            progressingEvent(false);
            if (mRecyclerViewItemListener != null) {
                mRecyclerViewItemListener.action("error", error);
            }
        }

        @Override
        public void productAddedToCart(Product product) {
            // The tag holds the adapter position written in onClick, which is parsed back to
            // refresh that row and then report a cart update.
            if (product.getTag() != null) {
                int index = Integer.valueOf(product.getTag());
                notifyItemChanged(index);
                cartUpdateEvent();
            }
            progressingEvent(false);
        }

        @Override
        public void productRemoveFromCart(Product product) {
            int index = Integer.valueOf(product.getTag());
            notifyItemChanged(index);
            cartUpdateEvent();
            progressingEvent(false);
        }

        @Override
        public void cartProducts(List<Product> products) {
        }
    };

    /**
     * Sends "progressing" true before a cart request and false once CartManager reports a result
     * or an error.
     */
    private void progressingEvent(boolean progress) {
        if (this.mRecyclerViewItemListener != null) {
            this.mRecyclerViewItemListener.action("progressing", progress);
        }
    }

    /**
     * Tells the product listener that the cart changed; the value sent is always "0".
     */
    private void cartUpdateEvent() {
        if (this.mRecyclerViewItemListener != null) {
            this.mRecyclerViewItemListener.action("cart_update", String.valueOf(0));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView img_product;
        ImageView expressDelivery;
        TextView txt_off, txt_name, txt_unit, txt_price, txt_price_old, txt_cart_qty;
        Button btn_add_big, btn_add, btn_remove;
        RelativeLayout main_content;
        FrameLayout see_all_container;

        public ViewHolder(View itemView) {
            super(itemView);
            main_content = itemView.findViewById(R.id.main_content);
            see_all_container = itemView.findViewById(R.id.see_all_container);
            img_product = itemView.findViewById(R.id.img_product);
            txt_off = itemView.findViewById(R.id.txt_off);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_unit = itemView.findViewById(R.id.txt_unit);
            txt_price = itemView.findViewById(R.id.txt_price);
            expressDelivery = itemView.findViewById(R.id.expressDelivery);
            txt_price_old = itemView.findViewById(R.id.txt_price_old);
            txt_cart_qty = itemView.findViewById(R.id.txt_cart_qty);
            btn_add_big = itemView.findViewById(R.id.btn_add_big);
            btn_add = itemView.findViewById(R.id.btn_add);
            btn_remove = itemView.findViewById(R.id.btn_remove);

            btn_add_big.setOnClickListener(this);
            btn_add.setOnClickListener(this);
            btn_remove.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION while the item is being removed or the layout is
            // pending, and then the click is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Product product = mProducts.get(position);
            if (product.getId() > 0) {
                // Stores the current position in the product's tag so cartManagerListener can
                // refresh this row when the cart call returns.
                product.setTag(String.valueOf(position));
                switch (v.getId()) {
                    case R.id.btn_add:
                    case R.id.btn_add_big:
                        progressingEvent(true);
                        CartManager.getInstance().addCartItemsAddRemoveListener(cartManagerListener);
                        // Add asks for the current quantity plus one with false as the flag;
                        // remove below asks for the quantity minus one with true.
                        CartManager.getInstance().addUpdateCart(product, product.getCartQty() + 1, false);
                        fireBaseAnalyticsUtil.postAddToCartEvent(product);
                        break;
                    case R.id.btn_remove:
                        progressingEvent(true);
                        CartManager.getInstance().addCartItemsAddRemoveListener(cartManagerListener);
                        CartManager.getInstance().addUpdateCart(product, product.getCartQty() - 1, true);
                        fireBaseAnalyticsUtil.postRemoveFromCartEvent(product);
                        break;
                    default:
                        if (mRecyclerViewItemListener != null) {
                            mRecyclerViewItemListener.itemClick(product);
                        }
                        break;
                }
            }else{
                // For placeholder items onClick does not overwrite the tag, and here it is read as
                // a category id; nothing is sent if no category matches it.
                CategoryModel catModel = Helper.getCategoryById(Integer.valueOf(product.getTag()));
                if (catModel != null){
                    mRecyclerViewItemListenerCategory.action("childClick",catModel);
                }
            }
        }
    }

    /**
     * Returns the live list this adapter binds from, not a copy.
     */
    public List<Product> getmProducts() {
        return mProducts;
    }
}
