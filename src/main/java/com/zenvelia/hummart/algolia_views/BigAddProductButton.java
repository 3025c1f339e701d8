/*
 * Shows the large add button for a search hit only while the stored cart count is zero, the
 * reverse of the small add and subtract buttons. A click posts "big_add_clicked" with the hit
 * JSON, id and count, then hides the button at once without waiting for a reply.
 * ProductQuantityView later posts "big_add_hide_now" when a count first reaches one and
 * "big_add_visible_now" when it drops back to zero.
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

public class BigAddProductButton extends AppCompatButton implements AlgoliaHitView, View.OnClickListener {

    private final Context context;
    private Product mProduct;
    private int objectID;
    private int mProductQty;
    private JSONObject result;


    public BigAddProductButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        setOnClickListener(this);
    }

    @Override
    public void onUpdateView(@NonNull JSONObject jsonObject) {
        objectID = jsonObject.optInt("objectID");
        result = jsonObject;
        // Visibility comes from the stored count through updateUI. For example, a count of 0 shows
        // the button and a count of 2 hides it.
        updateUI();
    }


    void updateUI() {
        mProductQty = Helper.getProductQty(context, objectID);

        if (mProductQty > 0) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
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
        // Only events whose product id matches this hit are acted on, and any other action falls
        // through the switch.
        if (algoliaActionModel != null && algoliaActionModel.getAction() != null && objectID == algoliaActionModel.getProductId()) {
            String action = algoliaActionModel.getAction();
            switch (action) {
                case "big_add_visible_now":
                    mProductQty = algoliaActionModel.getQty();
                    updateUI();
                    break;
                case "big_add_hide_now":
                    setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        mProductQty = Helper.getProductQty(context, objectID);
        AlgoliaActionModel algoliaActionModel = new AlgoliaActionModel("big_add_clicked", result, objectID, mProductQty);
        EventBus.getDefault().post(algoliaActionModel);
        // Hiding here makes the button vanish on the same tap. If the cart call fails,
        // ProductQuantityView undoes the count, and on its way back from 1 to 0 it posts
        // "big_add_visible_now".
        setVisibility(View.INVISIBLE);
    }


}
