package com.zenvelia.hummart.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenvelia.hummart.R;

import java.util.Timer;

/**
 * Holder for a row that hosts a banner ViewPager.
 */
public class BannerViewHolder extends RecyclerView.ViewHolder {

    ViewPager mPager;
    /** The auto-advance timer of the last bind, cancelled when the row is bound again. */
    Timer swipeTimer;

    public BannerViewHolder(View view) {
        super(view);
        mPager = view.findViewById(R.id.mPager);
    }
}
