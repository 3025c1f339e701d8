/*
 * Shows an add button for a search hit only while the hit's stored cart count is above zero. A
 * click posts an "add_clicked" event with the hit JSON, its id and the current count.
 * ProductQuantityView for the same id changes the cart and then posts "add_visible_now" or
 * "add_hide_now", which this button uses to show or hide itself.
 */
package com.zenvelia.hummart.algolia_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.algolia.instantsearch.ui.views.AlgoliaHitView;
import com.zenvelia.hummart.model.AlgoliaActionModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.util.Helper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AddProductButton extends AppCompatButton implements AlgoliaHitView, View.OnClickListener {
    private final Context context;
    private Product mProduct;
    private int objectID;
    private int mProductQty;
    private JSONObject result;


    public AddProductButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        setOnClickListener(this);
    }

    @Override
    public void onUpdateView(@NonNull JSONObject jsonObject) {
        // optInt turns a numeric string into an int and gives 0 when the key is missing or not a
        // number. This id is the only thing that matches bus events to this row.
        objectID = jsonObject.optInt("objectID");
        mProductQty = Helper.getProductQty(context, objectID);
        // The full hit is kept so that a click can pass it on. ProductQuantityView parses it when
        // CartManager has no cached product for this id.
        result = jsonObject;
        if (mProductQty > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }


    void updateUI() {
        mProductQty = Helper.getProductQty(context, objectID);


        if (mProductQty > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach pairs each attach with one registration. A
        // reused row is therefore not registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartUpdate(AlgoliaActionModel algoliaActionModel) {
        // Every attached button receives every event, so the id check is what targets one row.
        // Actions not listed in the switch are ignored.
        if (algoliaActionModel != null && algoliaActionModel.getAction() != null && objectID == algoliaActionModel.getProductId()) {
            String action = algoliaActionModel.getAction();
            switch (action) {
                case "add_visible_now":
                    mProductQty = algoliaActionModel.getQty();
                    updateUI();
                    break;
                case "add_hide_now":
                    setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        mProductQty = Helper.getProductQty(context, objectID);
        AlgoliaActionModel algoliaActionModel = new AlgoliaActionModel("add_clicked", result, objectID, mProductQty);
        EventBus.getDefault().post(algoliaActionModel);
    }


}
