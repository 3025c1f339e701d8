// Stand-in for Algolia InstantSearch Android v1's BindingHelper: the binding adapter that the hit row layout's data
// binding calls to tie a view to a hit attribute; Hits then has every bound view show its attribute of each hit.
package com.algolia.instantsearch.ui.databinding;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

public class BindingHelper {
    /** Per bound view: attribute, highlighted ("true" or null), prefix, suffix. */
    private static final Map<View, String[]> BINDINGS = new WeakHashMap<>();

    /** Ties the view to the hit attribute; the highlight color and variant are not used by the stand-in. */
    public static void bindAttribute(View view, String attribute, Boolean highlighted, Integer highlightColor,
                                     String variant, String prefix, String suffix) {
        BINDINGS.put(view, new String[]{attribute, Boolean.TRUE.equals(highlighted) ? "true" : null,
                prefix == null ? "" : prefix, suffix == null ? "" : suffix});
    }

    /**
     * Shows the hit's value of the view's attribute: as text in a TextView (highlighted: the hit's _highlightResult
     * value when there is one, its <em> marks rendered), as the image at that URL in an ImageView.
     */
    public static void bindHit(View view, JSONObject hit) {
        String[] binding = BINDINGS.get(view);
        if (binding == null) {
            return;
        }
        String value = hit.optString(binding[0]);
        if (view instanceof ImageView) {
            Glide.with(view.getContext()).load(value.isEmpty() ? null : binding[2] + value + binding[3]).into((ImageView) view);
        } else if (view instanceof TextView) {
            JSONObject highlight = binding[1] == null ? null : hit.optJSONObject("_highlightResult");
            JSONObject marked = highlight == null ? null : highlight.optJSONObject(binding[0]);
            ((TextView) view).setText(marked == null ? binding[2] + value + binding[3]
                    : Html.fromHtml(binding[2] + marked.optString("value") + binding[3], Html.FROM_HTML_MODE_LEGACY));
        }
    }
}
