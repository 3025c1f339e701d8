/*
 * Shows a hit's price from Helper.getRelevantPrice, prefixed with "Rs ". It passes the opposite
 * flag pair to the one CutOffPriceView uses.
 */
package com.zenvelia.hummart.algolia_views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.algolia.instantsearch.ui.views.AlgoliaHitView;
import com.zenvelia.hummart.util.Helper;

import org.json.JSONObject;

public class DisplayPriceView extends AppCompatTextView implements AlgoliaHitView {

    private final Context context;
    public static final String SYMBOL_MONEY = "Rs ";

    public DisplayPriceView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        this.context = context;
    }


    @Override public void onUpdateView(@NonNull JSONObject jsonObject) {
        int price = Helper.getRelevantPrice(context,jsonObject,true,false);
        // A price of 0 clears the text, so a reused row shows no stale value.
        this.setText(price != 0 ? SYMBOL_MONEY + price : "");

    }
}
