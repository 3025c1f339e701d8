/*
 * Shows the cart count for one search hit and drives that row's add, big add and subtract buttons
 * through EventBus. When a button posts a click event with the hit JSON, this view re-reads the
 * stored count and changes it by one. It posts show or hide events when the count crosses zero,
 * then sends the new count to CartManager. CartManager's cached product is reused if its id
 * matches; otherwise one is parsed from the hit and cached. A failed cart call reverses the local
 * change through the listener.
 */
package com.zenvelia.hummart.algolia_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.algolia.instantsearch.ui.views.AlgoliaHitView;
import com.zenvelia.hummart.model.AlgoliaActionModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.CartManagerListener;
import com.zenvelia.hummart.util.Helper;
import com.zenvelia.hummart.util.algolia.ProductJsonParser;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ProductQuantityView extends AppCompatTextView implements AlgoliaHitView {
    private final Context context;
    private int objectId;
    private int mProductQty;

    public ProductQuantityView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    @Override public void onUpdateView(@NonNull JSONObject jsonObject) {
        // This id matches incoming events to this row. A missing or non-numeric id gives 0.
        objectId = jsonObject.optInt("objectID");
        mProductQty = Helper.getProductQty(context, objectId);
        updateUI();

    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartUpdate(AlgoliaActionModel algoliaActionModel) {
        // Events posted without a search result, such as the *_now events this view sends, are
        // skipped here. The view therefore does not react to its own posts.
        if (algoliaActionModel != null && algoliaActionModel.getSearchResult() != null) {
            int productId = algoliaActionModel.getProductId();
            if(objectId == productId){
                String action = algoliaActionModel.getAction();
                JSONObject jsonObject = algoliaActionModel.getSearchResult();
                Product product = CartManager.getInstance().getAlgoliaCacheProduct();
                // The count is re-read from storage before each change. For example, a stored 2
                // plus an add gives 3, and that 3 is what addUpdateCart receives.
                mProductQty = Helper.getProductQty(context, objectId);
                switch (action) {
                    case "add_clicked":
                        addSubtractProductQty(true);
                        if (product != null && product.getId() == objectId) {
                            addSubtractProduct(product,true);
                        } else {
                            loadProductModel(jsonObject,true);
                        }
                        break;
                    case "subtract_clicked":
                        addSubtractProductQty(false);
                        if (product != null && product.getId() == objectId) {
                            addSubtractProduct(product,false);
                        } else {
                            loadProductModel(jsonObject,false);
                        }
                        break;
                    // A big add click is handled exactly like a small add.
                    case "big_add_clicked":
                        addSubtractProductQty(true);
                        if (product != null && product.getId() == objectId) {
                            addSubtractProduct(product,true);
                        } else {
                            loadProductModel(jsonObject,true);
                        }
                        break;
                }
            }
        }
    }

    void updateUI() {


        // INVISIBLE keeps the view's space in the row, so the layout does not shift when the count
        // moves between zero and non-zero.
        if (mProductQty > 0) {
            this.setText(String.valueOf(mProductQty));
            setVisibility(View.VISIBLE);
        } else {
            this.setText(String.valueOf(0));
            setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Parses the hit into a Product and caches it in CartManager, so the next click on the same
     * product skips parsing.
     */
    private void loadProductModel(JSONObject jsonObject, boolean add) {
        Product product = new ProductJsonParser(context).parse(jsonObject);
        CartManager.getInstance().setAlgoliaCacheProduct(product);
        addSubtractProduct(product,add);
    }

    private void addSubtractProduct(Product product, boolean add) {
        // Sets a new listener on every cart change; CartManager holds one, so it replaces the last.
        CartManager.getInstance().addCartItemsAddRemoveListener(new MyCartManagerListener(add));
        // The boolean passed to addUpdateCart is false for an add and true for a subtract. The
        // count passed is the value addSubtractProductQty has already changed.
        if(add){
            CartManager.getInstance().addUpdateCart(product, mProductQty, false);
        }else{
            CartManager.getInstance().addUpdateCart(product, mProductQty, true);
        }
    }


    /**
     * Changes the local count by one and posts visibility events only when the count crosses zero.
     * Going from 0 to 1 hides big add and shows add and subtract, and going from 1 to 0 does the
     * reverse. A subtract at 0 leaves 0. This method never calls CartManager, so the undo in error
     * starts no new cart request.
     */
    void addSubtractProductQty(boolean isAdd) {
        if (isAdd) {
            ++mProductQty;
            if (mProductQty == 1) {
                EventBus.getDefault().post(new AlgoliaActionModel("big_add_hide_now",null,objectId,mProductQty));
                EventBus.getDefault().post(new AlgoliaActionModel("add_visible_now",null,objectId,mProductQty));
                EventBus.getDefault().post(new AlgoliaActionModel("sub_visible_now",null,objectId,mProductQty));
            }
        } else {
            if (mProductQty > 0) {
                --mProductQty;
                if(mProductQty == 0 ){
                    EventBus.getDefault().post(new AlgoliaActionModel("big_add_visible_now",null,objectId,mProductQty));
                    EventBus.getDefault().post(new AlgoliaActionModel("add_hide_now",null,objectId,mProductQty));
                    EventBus.getDefault().post(new AlgoliaActionModel("sub_hide_now",null,objectId,mProductQty));
                }
            }
        }
        updateUI();
        // This is posted on every call, including a subtract at zero.
        EventBus.getDefault().post(new AlgoliaActionModel("cart_update"));
    }


    private class MyCartManagerListener implements CartManagerListener {
        private final boolean add;

        MyCartManagerListener(boolean add) {
            this.add = add;
        }

        @Override public void cartProducts(List<Product> products) {
        }

        @Override
        public void productAddedToCart(Product product) {
            Log.d("ALGOLIA_LOGS","Product Added name: "+product.getName() + " --- tag: "+product.getTag());
        }

        @Override
        public void productRemoveFromCart(Product product) {
            Log.d("ALGOLIA_LOGS","Product Removed name: "+product.getName()+ " --- tag: "+product.getTag());
        }

        @Override
        public void error(String error) {
            Log.d("ALGOLIA_LOGS","Error: " + error);
            // The error text goes out to other subscribers before the count is undone.
            EventBus.getDefault().post(new AlgoliaActionModel("cart_update_error",error));
            // A failed cart change undoes the local count: a failed add decrements it, a failed
            // subtract increments it.
            addSubtractProductQty(!add);
        }
    }
}
