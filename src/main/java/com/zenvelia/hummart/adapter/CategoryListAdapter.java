/*
 * Shows top-level categories as rows that expand into a grid of subcategories. Each holder reports
 * a tap back through CustomViewHolderListener. The adapter then collapses another expanded row,
 * toggles the tapped one, rebinds both, and passes the position to the item listener when a row
 * opens. Binding hands the item listener to the holder, which passes it on to the child grid.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListViewHolder> implements CustomViewHolderListener {

    private RecyclerViewItemListener<CategoryModel> mRecyclerViewItemListener;
    /**
     * addItems and clearItems change this list but notify nothing, so the caller must call a
     * notify method afterwards.
     */
    private final List<CategoryModel> mCategoryList = new ArrayList<>();
    private final Context mContext;

    public CategoryListAdapter(Context context) {
        mContext = context;
    }

    public void addItems(List<CategoryModel> categoryModels) {
        mCategoryList.addAll(categoryModels);
    }

    public void clearItems() {
        mCategoryList.clear();
    }

    @NonNull
    @Override
    public CategoryListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowItem = inflater.inflate(R.layout.single_category_list_layout, parent, false);
        // Every holder gets the tag "category" and this adapter as its click listener.
        return new CategoryListViewHolder(rowItem, this, mContext, "category");
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryListViewHolder holder, int position) {
        holder.bindView(mCategoryList.get(position), mRecyclerViewItemListener);
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }


    @Override
    public void onViewHolderItemClick(String tag, View view, int position, String id) {
        // The holder reports NO_POSITION for a row that is no longer bound.
        if (position != RecyclerView.NO_POSITION) {
            // Only the first other expanded row found is collapsed, and the loop stops there.
            for (int i = 0; i < mCategoryList.size(); i++) {
                CategoryModel category = mCategoryList.get(i);
                if (category.isExpand() && i != position) {
                    category.setIsExpand(false);
                    notifyItemChanged(i);
                    break;
                }
            }

            // Example: with row 2 open, tapping row 5 closes row 2, opens row 5 and sends
            // action("position", 5). Tapping row 5 again closes it and sends nothing.
            mCategoryList.get(position).setIsExpand(!mCategoryList.get(position).isExpand());
            notifyItemChanged(position);
            if(mRecyclerViewItemListener != null && mCategoryList.get(position).isExpand()){
                mRecyclerViewItemListener.action("position", position);
            }
        }
    }

    /**
     * The listener is handed to holders at bind time, so rows already bound keep the one they got
     * then.
     */
    public void addItemListener(RecyclerViewItemListener<CategoryModel> recyclerViewItemListener) {
        mRecyclerViewItemListener = recyclerViewItemListener;
    }


}
