// Stand-in for Algolia InstantSearch Android v1's InstantSearch helper: connects the activity's widgets (here the
// Hits lists) to a Searcher.
package com.algolia.instantsearch.helpers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.algolia.instantsearch.ui.views.Hits;

public class InstantSearch {
    public InstantSearch(Activity activity, Searcher searcher) {
        connect(activity.findViewById(android.R.id.content), searcher);
    }

    /** Walks the view tree and registers every Hits found with the searcher. */
    private static void connect(View view, Searcher searcher) {
        if (view instanceof Hits) {
            ((Hits) view).initWithSearcher(searcher);
            searcher.registerResultListener((Hits) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                connect(group.getChildAt(i), searcher);
            }
        }
    }
}
