/*
 * Shows a struck-through price for a search hit, prefixed with "Rs ". The text is left empty when
 * Helper.getRelevantPrice returns 0.
 */
package com.zenvelia.hummart.algolia_views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.algolia.instantsearch.ui.views.AlgoliaHitView;
import com.zenvelia.hummart.util.Helper;

import org.json.JSONObject;

public class CutOffPriceView extends AppCompatTextView implements AlgoliaHitView {
    private final Context context;
    public static final String SYMBOL_MONEY = "Rs ";

    public CutOffPriceView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        this.context = context;
    }


    @Override public void onUpdateView(@NonNull JSONObject jsonObject) {
        int price = Helper.getRelevantPrice(context,jsonObject,false,true);
        // OR-ing the flag keeps the other paint flags, and setting it again on a reused row
        // changes nothing.
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        this.setText(price != 0 ? SYMBOL_MONEY + price : "");
    }
}
