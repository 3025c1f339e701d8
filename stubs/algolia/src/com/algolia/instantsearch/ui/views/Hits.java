// Stand-in for Algolia InstantSearch Android v1's Hits widget, on androidx RecyclerView: shows the Searcher's hits,
// one row each, inflated through androidx data binding from the layout its itemLayout XML attribute names, and loads
// the next page when the end is near.
package com.algolia.instantsearch.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.instantsearch.helpers.Searcher;
import com.algolia.instantsearch.ui.databinding.BindingHelper;
import com.algolia.instantsearch.utils.ItemClickSupport;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Hits extends RecyclerView {
    private static final int REMAINING_ITEMS_BEFORE_LOADING = 5;

    private final List<JSONObject> hits = new ArrayList<>();
    private final int itemLayout;
    private final LinearLayoutManager layoutManager;
    private Searcher searcher;
    private ItemClickSupport.OnItemClickListener itemClickListener;

    public Hits(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute is the app's (attrs.xml, styleable Hits); its id is looked up by name.
        TypedArray styled = context.obtainStyledAttributes(attrs,
                new int[]{getResources().getIdentifier("itemLayout", "attr", context.getPackageName())});
        itemLayout = styled.getResourceId(0, 0);
        styled.recycle();
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        setAdapter(new HitsAdapter());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (searcher != null && layoutManager.findLastVisibleItemPosition() >= hits.size() - REMAINING_ITEMS_BEFORE_LOADING) {
                    searcher.loadMore();
                }
            }
        });
    }

    public void initWithSearcher(Searcher searcher) {
        this.searcher = searcher;
    }

    /** Shows new results, or appends them when they are the next page. */
    public void onResults(List<JSONObject> results, boolean isLoadingMore) {
        if (!isLoadingMore) {
            hits.clear();
        }
        hits.addAll(results);
        getAdapter().notifyDataSetChanged();
    }

    public JSONObject get(int position) {
        return hits.get(position);
    }

    public void setOnItemClickListener(ItemClickSupport.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private class HitsAdapter extends Adapter<RowHolder> {
        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), itemLayout, parent, false);
            // Runs the layout's bindings, i.e. its BindingHelper.bindAttribute calls.
            binding.executePendingBindings();
            return new RowHolder(binding.getRoot());
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            JSONObject hit = hits.get(position);
            for (View view : holder.views) {
                BindingHelper.bindHit(view, hit);
                if (view instanceof AlgoliaHitView) {
                    ((AlgoliaHitView) view).onUpdateView(hit);
                }
            }
        }

        @Override
        public int getItemCount() {
            return hits.size();
        }
    }

    private class RowHolder extends ViewHolder {
        /** The row and all views in it. */
        final List<View> views = new ArrayList<>();

        RowHolder(View row) {
            super(row);
            collect(row);
            row.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(Hits.this, getAdapterPosition(), v);
                }
            });
        }

        private void collect(View view) {
            views.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
