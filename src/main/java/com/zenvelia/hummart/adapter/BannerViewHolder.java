package com.zenvelia.hummart.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenvelia.hummart.R;

/**
 * Holder for a row that hosts a banner ViewPager.
 */
public class BannerViewHolder extends RecyclerView.ViewHolder {

    ViewPager mPager;

    public BannerViewHolder(View view) {
        super(view);
        mPager = view.findViewById(R.id.mPager);
    }
}
