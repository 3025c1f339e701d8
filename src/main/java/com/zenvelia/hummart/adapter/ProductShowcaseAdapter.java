/*
 * Pages through a list of image URIs, one Glide-loaded image per page, with a no-image
 * placeholder. Each page view is also its own key: instantiateItem adds and returns the view,
 * isViewFromObject compares by identity, and destroyItem removes it. A double click on any page
 * opens a full-screen viewer over the whole URI list, and a single click does nothing.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.control.CustomClickListener;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.List;

public class ProductShowcaseAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mImagesUri;

    public ProductShowcaseAdapter(Context context, List<String> mImagesUri) {
        mContext = context;
        this.mImagesUri = mImagesUri;
    }

    @Override
    public int getCount() {
        return mImagesUri.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view is inflated without attaching it and then added to the container by hand below,
        // because instantiateItem must put the page into the container itself.
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.single_product_showcase_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.single_prd_item_image);
        Glide.with(mContext)
                .load(mImagesUri.get(position))
                .apply(new RequestOptions().placeholder(R.drawable.no_image))
                .into(imageView);
        itemView.setTag(position);


        // CustomClickListener decides whether a click is single or double. The viewer receives the
        // full list, not only this page's image.
        itemView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onDoubleClick(View v) {
                new ImageViewer.Builder<>(mContext, mImagesUri)
                        .show();
            }

            @Override
            public void onSingleClick(View v) {

            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

}
