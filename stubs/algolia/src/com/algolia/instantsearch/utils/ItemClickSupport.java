// Stand-in for Algolia InstantSearch Android v1's ItemClickSupport: only its click listener type, which Hits takes.
package com.algolia.instantsearch.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemClickSupport {
    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }
}
