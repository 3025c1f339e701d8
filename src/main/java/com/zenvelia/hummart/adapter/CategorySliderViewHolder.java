/*
 * Binds one home-page row with a category title and a horizontal strip of that category's
 * products, or a spinner while there are none. Each bind that has products makes a new
 * HomePageProductAdapter with both item listeners and the category looked up by id. Only the
 * see-all button has a click listener here, and it reports the row's tag and position to the
 * CustomViewHolderListener.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.HomePageCategoryModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.util.Helper;
import com.zenvelia.hummart.util.HomePageProductsItemDecorator;

public class CategorySliderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context mContext;
    private TextView category_title;
    private RecyclerView rview;
    private ProgressBar progressBar;
    private Button btn_see_all;
    private CustomViewHolderListener mViewHolderListener;
    private String mTag;
    private HomePageProductAdapter adapter;

    public CategorySliderViewHolder(View itemView, CustomViewHolderListener viewHolderListener, Context context, String tag) {
        super(itemView);
        this.mViewHolderListener = viewHolderListener;
        this.mContext = context;
        this.mTag = tag;
        category_title = itemView.findViewById(R.id.category_title);
        progressBar = itemView.findViewById(R.id.progressBar);
        btn_see_all = itemView.findViewById(R.id.btn_see_all);
        rview = itemView.findViewById(R.id.rview);
        // Layout manager and spacing are set once per holder, so rebinding adds no extra
        // decorations. The spacing is 4dp converted to pixels.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.mContext, LinearLayoutManager.HORIZONTAL, false);
        rview.setLayoutManager(layoutManager);
        HomePageProductsItemDecorator decoration = new HomePageProductsItemDecorator((int) Helper.pxFromDp(mContext, 4));
        rview.addItemDecoration(decoration);
        btn_see_all.setOnClickListener(this);
    }

    public void bindView(HomePageCategoryModel homePageCategory, int itemPosition, RecyclerViewItemListener<Product> productRecyclerViewItemListener, RecyclerViewItemListener<CategoryModel> categoryRecyclerViewItemListener) {
        category_title.setText(homePageCategory.getCategoryName());
        // While products are null or empty the spinner shows and no products are listed.
        if(homePageCategory.getCategoryProducts() != null && !homePageCategory.getCategoryProducts().isEmpty()){
            adapter = new HomePageProductAdapter(mContext, homePageCategory.getCategoryProducts(), productRecyclerViewItemListener, categoryRecyclerViewItemListener, Helper.getCategoryById(homePageCategory.getCategoryId()));
            rview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }else{
            // Detached so a recycled row does not show the previous category's products.
            rview.setAdapter(null);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // Only the see-all button reaches this. A row that is no longer bound reports NO_POSITION
        // and is ignored.
        if (position != RecyclerView.NO_POSITION)
            mViewHolderListener.onViewHolderItemClick(mTag, v, position, null);
    }

    /**
     * The adapter from the latest bind that had products. It is null before any such bind and
     * keeps the older adapter after an empty bind.
     */
    public HomePageProductAdapter getAdapter(){
        return adapter;
    }

    /**
     * Call only after a bind with products, since adapter is null until then.
     */
    public void refreshAdapter(){
        adapter.notifyDataSetChanged();
    }
}
