/*
 * Shows a discount badge from a hit's "discount_percent" value. It removes the badge from the
 * layout when the value is missing, unparseable or not above zero.
 */
package com.zenvelia.hummart.algolia_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.algolia.instantsearch.ui.views.AlgoliaHitView;
import com.zenvelia.hummart.R;

import org.json.JSONObject;

public class DiscountedContainerView extends AppCompatTextView implements AlgoliaHitView {
    public static final String ALGOLIA_LOGS = "ALGOLIA_LOGS";
    private final Context context;
    String strDiscount;
    private String text;
    private final Drawable drawable;

    public DiscountedContainerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // The drawable is loaded once here and reapplied on every bind that shows the badge.
        drawable = ContextCompat.getDrawable(context, R.drawable.background_txt_off);
    }

    @Override
    public void onUpdateView(@NonNull JSONObject jsonObject) {

        // optString gives an empty string for a missing key, which the check below treats as no
        // discount.
        strDiscount = jsonObject.optString("discount_percent");
        float discount = 0;
        if (strDiscount != null && !strDiscount.isEmpty()) {
            // A non-numeric "discount_percent" (a JSON null reads as "null") counts as no discount.
            try {
                discount = Float.parseFloat(strDiscount);
            } catch (NumberFormatException e) {
                discount = 0;
            }
        }

        if (discount > 0) {
            setVisibility(View.VISIBLE);
            setBackground(drawable);
            // The value is rounded to a whole number before the percent-off text is appended. For
            // example, "12.6" shows 13, and "0.4" shows 0 with the badge still visible, because
            // 0.4 is above zero.
            this.setText(Math.round(discount) + context.getString(R.string.percent_off));
        } else {
            setVisibility(View.GONE);
        }
    }
}
