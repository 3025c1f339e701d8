/*
 * Pages through home banners in a ViewPager. Each page inflates one image view and loads the
 * banner URL with Glide behind a placeholder. When clicks are enabled, a tap opens a screen chosen
 * by the banner type: a product list for a category, product detail by SKU, a landing page, or a
 * product list given the whole banner. Pages are attached to and removed from the container here.
 * Each page view is also the key object the pager compares.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenvelia.hummart.ProductDetailActivity;
import com.zenvelia.hummart.ProductListActivity;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.control.CustomClickListener;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.Helper;
import com.zenvelia.hummart.util.LandingPageActivity;

import java.util.List;

public class BannerShowcaseAdapter extends PagerAdapter {

    private Context mContext;
    private List<HomePageBannerModel> banners;
    /**
     * Shared by all pages and rebuilt on each tap that starts a screen. It is only used until
     * startActivity.
     */
    private Intent intent;
    private boolean isClickEventEnabled;


    public BannerShowcaseAdapter(Context mContext, List<HomePageBannerModel> banners, boolean isClickEventEnabled) {
        this.mContext = mContext;
        this.banners = banners;
        this.isClickEventEnabled = isClickEventEnabled;
    }

    @Override
    public int getCount() {
        return banners.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View itemView = layoutInflater.inflate(R.layout.banner_single_product_showcase_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.single_prd_item_image);
        final HomePageBannerModel model = banners.get(position);
        Glide.with(mContext).load(model.getUrl())
                .apply(new RequestOptions().placeholder(R.drawable.no_image))
                .into(imageView);
        itemView.setTag(position);
        if(isClickEventEnabled){
            itemView.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A null or empty type, or "redirectionInfo", makes the tap do nothing. All
                    // type comparisons ignore case.
                    if(model.getBannerType() != null && !model.getBannerType().isEmpty() && !model.getBannerType().equalsIgnoreCase("redirectionInfo")){
                        if(model.getBannerType().equalsIgnoreCase(AppConstant.BANNER_TYPE_CATEGORY)){
                            intent = new Intent(mContext, ProductListActivity.class);
                            // For a category banner the reference id is parsed as an int, so a
                            // non-numeric id throws NumberFormatException on tap.
                            CategoryModel categoryModel = Helper.getCategoryById(Integer.parseInt(model.getReferenceId()));
                            intent.putExtra("category", categoryModel);
                        }else if(model.getBannerType().equalsIgnoreCase(AppConstant.BANNER_TYPE_PRODUCT)){
                            intent = new Intent(mContext, ProductDetailActivity.class);
                            intent.putExtra("productSku", model.getReferenceId());
                            intent.putExtra("isBanner", true);
                        }else if(model.getBannerType().equalsIgnoreCase(AppConstant.BANNER_TYPE_LANDING)){
                            intent = new Intent(mContext, LandingPageActivity.class);
                            intent.putExtra("bannerModel", model);
                        }else{
                            // Any other non-empty type falls back to the product list with the
                            // banner itself as the extra.
                            intent = new Intent(mContext, ProductListActivity.class);
                            intent.putExtra("bannerModel", model);
                        }
                        mContext.startActivity(intent);
                    }

                }

                @Override
                public void onDoubleClick(View v) {

                }
            });
        }

        // The pager expects this method to attach the view itself. The returned view is the key
        // that isViewFromObject later matches and destroyItem removes.
        container.addView(itemView);
        return  itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // An identity check is enough because the key returned by instantiateItem is the page view
        // itself.
        return view == obj;
    }
}
