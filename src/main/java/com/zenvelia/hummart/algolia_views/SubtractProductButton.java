/*
 * Shows the subtract button for a search hit only while the stored cart count is above zero. A
 * click posts "subtract_clicked" with the hit JSON, its id and the count read just before.
 * ProductQuantityView for the same id posts "sub_visible_now" when the count first reaches one and
 * "sub_hide_now" when it falls to zero. Unlike the big add button, this one does not hide itself
 * on click.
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

public class SubtractProductButton extends AppCompatButton implements AlgoliaHitView, View.OnClickListener {
    private final Context context;
    private Product mProduct;
    private int objectID;
    private int mProductQty;
    private JSONObject result;


    public SubtractProductButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        setOnClickListener(this);
    }

    @Override public void onUpdateView(@NonNull JSONObject jsonObject) {
        // A missing or non-numeric objectID gives 0, which then matches only events for product id
        // 0.
        objectID = jsonObject.optInt("objectID");
        mProductQty = Helper.getProductQty(context, objectID);
        result = jsonObject;
        if (mProductQty > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }

    }

    void updateUI() {
        mProductQty = Helper.getProductQty(context, objectID);


        // Visibility follows the stored count. For example, a count of 1 shows the button, and a
        // count of 0 hides it while keeping its space in the row.
        if (mProductQty > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is paired with the unregister in onDetachedFromWindow, so only rows on screen
        // receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartUpdate(AlgoliaActionModel algoliaActionModel) {
        // Events for other product ids are dropped, and actions other than the two below are
        // ignored.
        if (algoliaActionModel != null && algoliaActionModel.getAction() != null && objectID == algoliaActionModel.getProductId()) {
            String action = algoliaActionModel.getAction();
            switch (action) {
                case "sub_visible_now":
                    mProductQty = algoliaActionModel.getQty();
                    updateUI();
                    break;
                case "sub_hide_now":
                    setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        mProductQty = Helper.getProductQty(context, objectID);
        AlgoliaActionModel algoliaActionModel = new AlgoliaActionModel("subtract_clicked",result, objectID, mProductQty);
        EventBus.getDefault().post(algoliaActionModel);
    }


}
