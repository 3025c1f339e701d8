/*
 * Builds a home screen list out of three kinds of rows: a banner pager, a category slider and an
 * expandable category list. The kind of each row is picked by the string type of its
 * HomePageAdapterModel: getItemViewType maps that tag to an int, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the row. Slider and list holders receive this
 * adapter as their click listener, so their clicks come back into onViewHolderItemClick. The
 * category and product listeners are handed to holders during bind, so they should be set with
 * addItemListener and addItemListenerProduct before the list is shown. The addItem and updateItem
 * methods change mList without notifying, so callers trigger the refresh themselves.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.HomePageAdapterModel;
import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.webengage.WebEngageEventsCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter class for Homepage data.
 */
public class HomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CustomViewHolderListener {

    /**
     * Ints returned by getItemViewType and received by onCreateViewHolder; the TAG_ strings below
     * are the model type values they are mapped from, and two of them are also passed to holders
     * as their tag.
     */
    private final static int TYPE_BANNER = 0;
    private final static int TYPE_CATEGORY_SLIDER = 1;
    private final static int TYPE_CATEGORY_LIST = 2;
    public static final String TAG_BANNER = "banner";
    public static final String TAG_CATEGORY_SLIDER = "category_slider";
    public static final String TAG_CATEGORY_LIST = "category_list";

    private final List<HomePageAdapterModel> mList = new ArrayList<>();
    private final Context mContext;
    private RecyclerViewItemListener<CategoryModel> mRecyclerViewItemListener;
    private RecyclerViewItemListener<Product> mRecyclerViewItemListenerProduct;
    /**
     * The most recently created or bound slider and list holders; notifyAllAdapters refreshes the
     * inner adapters of only these two.
     */
    private CategorySliderViewHolder lastSliderHolder;
    private CategoryListViewHolder lastListHolder;

    public HomePageAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType only returns these three values, because unknown tags fall back to
        // TYPE_BANNER.
        switch (viewType) {
            case TYPE_BANNER:
                view = inflater.inflate(R.layout.home_page_banner_layout, parent, false);
                holder = new BannerViewHolder(view);
                break;
            case TYPE_CATEGORY_SLIDER:
                view = inflater.inflate(R.layout.home_page_slider_product_layout, parent, false);
                lastSliderHolder = new CategorySliderViewHolder(view, this, mContext, TAG_CATEGORY_SLIDER);
                holder = lastSliderHolder;
                break;
            case TYPE_CATEGORY_LIST:
                view = inflater.inflate(R.layout.single_category_list_layout, parent, false);
                lastListHolder = new CategoryListViewHolder(view, HomePageAdapter.this, mContext, TAG_CATEGORY_LIST);
                holder = lastListHolder;
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case TYPE_BANNER:
                BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                // The pager gets a new BannerShowcaseAdapter on every bind, since a recycled
                // holder may have shown another row's banners.
                HomePageAdapterModel model = mList.get(position);
                List<HomePageBannerModel> banners = model.getBanners();
                bannerHolder.mPager.setAdapter(new BannerShowcaseAdapter(mContext, banners, true));
                // A recycled holder may still own a running timer from its last bind; cancelling
                // it keeps two timers from advancing the same pager.
                if (bannerHolder.swipeTimer != null) {
                    bannerHolder.swipeTimer.cancel();
                }
                // Auto-advance runs only with two or more banners, since a single page has nothing
                // to move to.
                if (bannerHolder.mPager != null && model.getBanners().size() > 1) {
                    final Handler handler = new Handler();
                    final Runnable showNextBanner = new Runnable() {
                        public void run() {
                            // Wraps to the first page from the last one: with 3 banners and
                            // currentPage 2 it goes to item 0, and otherwise to getCurrentItem() +
                            // 1.
                            if (currentPage == model.getBanners().size() - 1) {
                                bannerHolder.mPager.setCurrentItem(0, true);
                            } else {
                                bannerHolder.mPager.setCurrentItem(bannerHolder.mPager.getCurrentItem() + 1, true);
                            }
                        }
                    };
                    // Every bind schedules a new timer, the last one having been cancelled above,
                    // and adds another page listener to the same pager.
                    bannerHolder.swipeTimer = new Timer();
                    // TimerTask runs on the timer's own thread, so the page change is posted to a
                    // Handler made on the binding thread, and the pager is moved there; both the
                    // first delay and the period are HOME_BANNER_DELAY.
                    bannerHolder.swipeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(showNextBanner);
                        }
                    }, AppConstant.HOME_BANNER_DELAY, AppConstant.HOME_BANNER_DELAY);
                }
                bannerHolder.mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Records the page the user or the timer selected, so the Runnable above
                        // knows when it has reached the last banner.
                        currentPage = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                break;
            case TYPE_CATEGORY_SLIDER:
                lastSliderHolder = (CategorySliderViewHolder) holder;
                // The slider gets both the product and the category listener so clicks inside it
                // can be forwarded directly.
                lastSliderHolder.bindView(mList.get(position).getHomePageCategory(), position, mRecyclerViewItemListenerProduct, mRecyclerViewItemListener);
                break;
            case TYPE_CATEGORY_LIST:
                lastListHolder = (CategoryListViewHolder) holder;
                lastListHolder.bindView(mList.get(position).getCategory(), mRecyclerViewItemListener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        String type = mList.get(position).getType();
        switch (type) {
            case TAG_BANNER:
                viewType = TYPE_BANNER;
                break;
            case TAG_CATEGORY_SLIDER:
                viewType = TYPE_CATEGORY_SLIDER;
                break;
            case TAG_CATEGORY_LIST:
                viewType = TYPE_CATEGORY_LIST;
                break;
            // Any type other than the three tags is drawn as a banner row.
            default:
                viewType = TYPE_BANNER;
                break;
        }
        return viewType;
    }

    /**
     * Appends without notifying; callers must notify the RecyclerView after adding.
     */
    public void addItem(HomePageAdapterModel item) {
        this.mList.add(item);
    }

    public void addItem(List<HomePageAdapterModel> list) {
        this.mList.addAll(list);
    }

    /**
     * List.set needs an existing index, from 0 to size - 1, and this does not notify either.
     */
    public void updateItem(HomePageAdapterModel item, int index) {
        this.mList.set(index, item);
    }

    /**
     * currentPage is a single adapter field shared by every banner holder; holder is the last
     * holder returned by onCreateViewHolder.
     */
    int currentPage;
    RecyclerView.ViewHolder holder;

    @Override
    public void onViewHolderItemClick(String typeName, View v, int position, String tag) {
        // Clicks on a holder that is not bound to a position are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        CategoryModel model;
        if (typeName.contentEquals(TAG_CATEGORY_LIST)) {
            // Collapses the first other expanded category and stops, so if at most one row was
            // expanded before, at most one stays expanded: with row 2 open and row 5 clicked, row
            // 2 closes and row 5 toggles open.
            for (int i = 0; i < mList.size(); i++) {
                model = mList.get(i).getCategory();
                if (model != null && model.isExpand() && i != position) {
                    model.setIsExpand(false);
                    notifyItemChanged(i);
                    break;
                }
            }
            // Toggles the clicked category and sends a tracking event; the "position" action
            // reaches the listener only when the row has just been expanded, not when it
            // collapses.
            model = mList.get(position).getCategory();
            if (model != null) {
                WebEngageEventsCall.TrackCategoryViewedAttributes(model);
                model.setIsExpand(!model.isExpand());
                notifyItemChanged(position);
                if (this.mRecyclerViewItemListener != null && model.isExpand()) {
                    this.mRecyclerViewItemListener.action("position", position);
                }
            }
        }
        // A slider click sends that row's category to the category listener as "childClick",
        // provided the row has one.
        if (typeName.contentEquals(TAG_CATEGORY_SLIDER)) {
            if (this.mRecyclerViewItemListener != null) {
                if (mList.get(position).getCategory() != null) {
                    this.mRecyclerViewItemListener.action("childClick", mList.get(position).getCategory());
                }
            }
        }
    }

    public void addItemListener(RecyclerViewItemListener<CategoryModel> mRecyclerViewItemListener) {
        this.mRecyclerViewItemListener = mRecyclerViewItemListener;
    }

    public void addItemListenerProduct(RecyclerViewItemListener<Product> mRecyclerViewItemListener) {
        this.mRecyclerViewItemListenerProduct = mRecyclerViewItemListener;
    }

    /**
     * notifyDataSetChanged rebinds the rows, but the inner adapters of the last slider and list
     * holders are refreshed explicitly as well.
     */
    public void notifyAllAdapters() {
        notifyDataSetChanged();
        lastListHolder.refreshCatListAdapter();
        lastSliderHolder.refreshAdapter();
    }
}
