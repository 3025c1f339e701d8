/*
 * Binds one top-level category row. When the model is marked expanded and has children, it shows
 * those children in a three-column grid inside the row. A tap on the row is only forwarded with
 * the row's tag and position. The adapter flips the expanded flag and rebinds. Each expanded bind
 * makes a new child adapter with the item listener passed in, and refreshCatListAdapter redraws
 * that grid.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.util.Helper;

public class CategoryListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final Context mContext;
    private final CustomViewHolderListener mViewHolderListener;
    private final String mTag;

    private final CardView card_view;
    private final View sepView;
    private final ImageView img_category;
    private final ImageView ico_toggle;
    private final TextView txt_off;
    private final TextView txt_name;
    private final TextView txt_description;
    private final FrameLayout hidden_panel;
    private final RecyclerView rview;
    /**
     * The grid adapter from the latest expanded bind. It is null until the row first expands and
     * is not cleared on collapse.
     */
    private CategoryListChildAdapter mChildAdapter;


    /**
     * Span count of the child grid.
     */
    private static final int CHILD_GRID_COLUMN_COUNT = 3;
    private static final int SINGLE_CHILD_HEIGHT_DP = 140;

    CategoryListViewHolder(View itemView,
                                  CustomViewHolderListener viewHolderListener,
                                  Context context, String tag) {
        super(itemView);
        mContext = context;
        mViewHolderListener = viewHolderListener;
        mTag = tag;

        card_view =  itemView.findViewById(R.id.card_view);
        sepView =  itemView.findViewById(R.id.sep_ico_toggle);
        img_category = itemView.findViewById(R.id.img_category);
        ico_toggle = itemView.findViewById(R.id.ico_toggle);
        txt_off = itemView.findViewById(R.id.txt_off);
        txt_name = itemView.findViewById(R.id.txt_name);
        txt_description = itemView.findViewById(R.id.txt_description);
        hidden_panel = itemView.findViewById(R.id.hidden_panel);
        rview = itemView.findViewById(R.id.rview);
        // Layout manager and dividers are set once per holder. Adding decorations in bindView
        // would stack a new pair on every bind.
        rview.setLayoutManager(new GridLayoutManager(context, CHILD_GRID_COLUMN_COUNT, RecyclerView.VERTICAL, false));

        // A HORIZONTAL divider draws lines between columns and a VERTICAL one between rows. The
        // variable names follow the drawn line, not the constant.
        DividerItemDecoration dividerVertical = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);
        dividerVertical.setDrawable(ContextCompat.getDrawable(context,R.drawable.child_categories_vertical_divider)); //adding drawable children divider
        rview.addItemDecoration(dividerVertical);
        DividerItemDecoration dividerHorizontal = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerHorizontal.setDrawable(ContextCompat.getDrawable(context,R.drawable.child_categories_horizontal_divider)); //adding drawable children divider
        rview.addItemDecoration(dividerHorizontal);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            // The id argument is always null here. The adapter acts on the position alone.
            mViewHolderListener.onViewHolderItemClick(mTag, view, position, null);
        }
    }

    public void bindView(CategoryModel categoryModel, final RecyclerViewItemListener<CategoryModel> listener){
        txt_name.setText(categoryModel.getName());
        txt_description.setText(categoryModel.getCategoryDescription());
        // Unlike the child cells, zero or less uses INVISIBLE, so the row keeps the line's space
        // and its height stays the same.
        if (categoryModel.getDiscountUpTo() > 0){
            txt_off.setText(mContext.getString(R.string.up_to) +" "+ categoryModel.getDiscountUpTo() +" "+mContext.getString(R.string.percent_off));
            txt_off.setVisibility(View.VISIBLE);
        }else{
            txt_off.setVisibility(View.INVISIBLE);
        }
        String imagePath = Helper.getCategoryImage(String.valueOf(categoryModel.getId()));
        Glide.with(mContext).load(imagePath)
                .apply(new RequestOptions().placeholder(R.drawable.place_holder))
                .into(img_category);
        if (categoryModel.isExpand()) {
            // An expanded model with null or empty children touches none of the panel, highlight,
            // arrow or separator views.
            if (categoryModel.getChildren() != null && !categoryModel.getChildren().isEmpty()) {
                for (CategoryModel child : categoryModel.getChildren()){
                    // The children are shared models, so this writes the parent's description into
                    // them before the grid adapter reads them.
                    child.setParentName(categoryModel.getCategoryDescription());
                }
                mChildAdapter = new CategoryListChildAdapter(mContext, categoryModel.getChildren(), listener);
                rview.setAdapter(mChildAdapter);

                //show grid
                hidden_panel.setVisibility(View.VISIBLE);
                //add highlight
                card_view.setBackgroundColor(mContext.getResources().getColor(R.color.card_highlight));
                // The toggle icon is turned upside down while open. Collapsing resets it to 0.
                ico_toggle.setRotation(180f);
                sepView.setVisibility(View.INVISIBLE);
            }
        }else {
            //hide grid
            hidden_panel.setVisibility(View.GONE);
            //remove highlight
            card_view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            ico_toggle.setRotation(0f);
            sepView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the current grid without rebuilding it. It does nothing if no grid has been made
     * yet.
     */
    public void refreshCatListAdapter(){
        if(mChildAdapter != null){
            mChildAdapter.notifyDataSetChanged();
        }
    }
}
