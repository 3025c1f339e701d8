// Stand-in for Algolia InstantSearch Android v1's AlgoliaHitView: a view in a Hits row that shows a hit itself.
package com.algolia.instantsearch.ui.views;

import org.json.JSONObject;

public interface AlgoliaHitView {
    /** Called by Hits with the row's hit every time the row is bound. */
    void onUpdateView(JSONObject result);
}
