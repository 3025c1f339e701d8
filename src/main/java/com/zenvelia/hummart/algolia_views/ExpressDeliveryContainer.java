/*
 * Shows this layout for a search hit only when the attribute read under
 * AppConstant.SHIPPING_ATTRIBUTED_CODE holds something other than "No".
 */
package com.zenvelia.hummart.algolia_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.algolia.instantsearch.ui.views.AlgoliaHitView;
import com.zenvelia.hummart.util.AppConstant;

import org.json.JSONObject;

public class ExpressDeliveryContainer extends LinearLayout implements AlgoliaHitView {

    public static final String ALGOLIA_LOGS = "ALGOLIA_LOGS";
    public ExpressDeliveryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void onUpdateView(@NonNull JSONObject jsonObject) {
        String express_delivery = jsonObject.optString(AppConstant.SHIPPING_ATTRIBUTED_CODE);
        // Set both ways, as rows are reused for other hits.
        if(express_delivery == null || express_delivery.isEmpty() || express_delivery.equalsIgnoreCase("No")){
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

    }
}
