/*
 * Shows a list of banner images that Glide loads from each banner's URL, and reports taps to an
 * optional listener. Callers fill the internal list with addItems or empty it with clearItems, and
 * each bind reads from that list by position. A failed load shows a separate placeholder view and
 * hides the image, and a successful load does the reverse.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.HomePageBannerModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LandingPageBannerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list. addItems appends to it and clearItems empties it, and the
     * position given to onBindViewHolder indexes it directly.
     */
    private final List<HomePageBannerModel> landingBanners = new ArrayList<>();
    private final Context mContext;
    /**
     * This may stay null. Every use checks for null first, so taps and progress events are dropped
     * when no listener is set.
     */
    private RecyclerViewItemListener<HomePageBannerModel> mRecyclerViewItemListener;

    public LandingPageBannerListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Items are appended in iteration order and no change notification is sent, so the caller must
     * notify the adapter afterwards or the list won't redraw.
     */
    public void addItems(Collection<HomePageBannerModel> items) {
        landingBanners.addAll(items);
    }

    public void clearItems() {
        landingBanners.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_landing_banner_list_row, parent, false);
        return new LandingBannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LandingBannerViewHolder viewHolder = (LandingBannerViewHolder) holder;
        HomePageBannerModel banner = landingBanners.get(position);

        // Both callbacks return false, so Glide still puts the loaded or error result into the
        // image view itself; the callbacks only switch which of the two views is visible. Until
        // one of them runs, a reused holder keeps the visibility its previous bind left.
        Glide.with(mContext).load(banner.getUrl()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                viewHolder.imBannerImagePlaceHolder.setVisibility(View.VISIBLE);
                viewHolder.imBannerImage.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                viewHolder.imBannerImagePlaceHolder.setVisibility(View.GONE);
                viewHolder.imBannerImage.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(viewHolder.imBannerImage);

        // The listener field is read at tap time, so a listener set after binding still gets taps.
        // The banner passed is the one captured in this bind.
        viewHolder.imBannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecyclerViewItemListener != null) {
                    mRecyclerViewItemListener.action("landing_page_clicked", banner);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return landingBanners.size();
    }

    public void addItemListener(RecyclerViewItemListener<HomePageBannerModel> mRecyclerViewItemListener) {
        this.mRecyclerViewItemListener = mRecyclerViewItemListener;
    }

    /**
     * Sends the "progressing" action with the given flag. It does nothing when no listener is set.
     */
    private void progressingEvent(boolean isProgressing) {
        if (mRecyclerViewItemListener != null) {
            mRecyclerViewItemListener.action("progressing", isProgressing);
        }
    }

    public class LandingBannerViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView imBannerImage, imBannerImagePlaceHolder;

        public LandingBannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imBannerImage = itemView.findViewById(R.id.imLandingBanner);
            imBannerImagePlaceHolder = itemView.findViewById(R.id.imBannerImagePlaceHolder);
        }
    }

}
