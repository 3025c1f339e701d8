/*
 * Fills the subcategory grid inside an expanded category row. Each cell shows the name, an
 * optional discount line and an image loaded with Glide from a path built from the category id. A
 * tap passes that subcategory to the shared item listener with the action "childClick". The list
 * is the parent category's children list itself.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.util.Helper;

import java.util.List;

public class CategoryListChildAdapter extends RecyclerView.Adapter<CategoryListChildAdapter.ViewHolder> {
    private final List<CategoryModel> mCategoryList;
    private final Context mContext;
    private final RecyclerViewItemListener<CategoryModel> mListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView img_category;
        TextView txt_name;
        TextView txt_off;

        public ViewHolder(View itemView) {
            super(itemView);
            img_category = itemView.findViewById(R.id.img_category);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_off = itemView.findViewById(R.id.txt_off);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time. NO_POSITION means the cell is no longer bound,
            // so the tap is dropped, and a null listener drops it too.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                if(mListener != null){
                    CategoryModel category = mCategoryList.get(position);
                    mListener.action("childClick", category);
                }
            }
        }
    }

    public CategoryListChildAdapter(Context mContext, List<CategoryModel> categories, RecyclerViewItemListener<CategoryModel> listener) {
        this.mContext = mContext;
        this.mCategoryList = categories;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowItem = inflater.inflate(R.layout.single_category_child_list_layout, parent, false);
        return new CategoryListChildAdapter.ViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CategoryModel category = mCategoryList.get(position);
        holder.txt_name.setText(category.getName());
        // Example: a discount of 20 gives the up_to text, " 20 ", then the percent_off text. Zero
        // or less sets GONE, so the cell also gives up that line's space.
        if (category.getDiscountUpTo() > 0){
            holder.txt_off.setText(mContext.getString(R.string.up_to) +" "+ category.getDiscountUpTo() +" "+mContext.getString(R.string.percent_off));
            holder.txt_off.setVisibility(View.VISIBLE);
        }else{
            holder.txt_off.setVisibility(View.GONE);
        }
        // The id is turned into a string for Helper to build the image path. The placeholder shows
        // until Glide finishes.
        String imagePath = Helper.getCategoryImage(String.valueOf(category.getId()));
        Glide.with(mContext).load(imagePath)
                .apply(new RequestOptions().placeholder(R.drawable.place_holder))
                .into(holder.img_category);
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }
}
