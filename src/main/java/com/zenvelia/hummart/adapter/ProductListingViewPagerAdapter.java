/*
 * Supplies product-list pages to a ViewPager in one of two modes, chosen by which constructor is
 * used. In category mode there is one page per subcategory, or a single page for the parent when
 * the list is null or empty. In banner mode there is one page per deep-link entry when there are
 * two or more, and otherwise a single page built from the banner itself. getItem, getCount and
 * getPageTitle each pick the mode with the same checks, so positions index the same list in all
 * three.
 */
package com.zenvelia.hummart.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenvelia.hummart.fragment.ProductListFragment;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.DeepLinkListData;
import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ProductListingViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<CategoryModel> mCategories;
    private int parentId;
    private String parentName;
    private HomePageBannerModel bannerModel;
    /**
     * Starts empty so that the size checks still work in category mode, which does not use the
     * second constructor.
     */
    private ArrayList<DeepLinkListData> deepLinkListData = new ArrayList<>();

    public ProductListingViewPagerAdapter(int parentId, String parentName, List<CategoryModel> categoryModels, FragmentManager fm) {
        super(fm);
        mCategories = categoryModels;
        this.parentId = parentId;
        this.parentName = parentName;
    }


    /**
     * Leaves mCategories null, so getCount falls through to the deep-link count.
     */
    public ProductListingViewPagerAdapter(FragmentManager fm, HomePageBannerModel bannerModel,
                                          ArrayList<DeepLinkListData> deepLinkListData) {
        super(fm);
        this.bannerModel = bannerModel;
        this.deepLinkListData = deepLinkListData;
    }

    @Override
    public Fragment getItem(int position) {
        if (bannerModel != null) {
            // With 3 deep-link entries, position 2 opens the third entry's type and reference.
            // With 0 or 1 entries, the banner's own type and reference fill the only page.
            return deepLinkListData.size() > 1 ? ProductListFragment.newInstance(deepLinkListData.get(position).getBanner_type(),
                    deepLinkListData.get(position).getRefrence_id())
                    : ProductListFragment.newInstance(bannerModel.getBannerType(), bannerModel.getReferenceId());

        } else {
            if (mCategories != null && !mCategories.isEmpty())
                return ProductListFragment.newInstance(mCategories.get(position).getId());
            else
                return ProductListFragment.newInstance(parentId);

        }
    }

    @Override
    public int getCount() {
        int numberOfPages = 1;
        if (mCategories != null && !mCategories.isEmpty()) {
            numberOfPages = mCategories.size();
        }else if(deepLinkListData.size() > 1){
            numberOfPages = deepLinkListData.size();
        }
        return numberOfPages;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String title;
        if (bannerModel == null) {
            if (mCategories != null && !mCategories.isEmpty()) {
                title = mCategories.get(position).getName();
            } else {
                title = parentName;
            }
        } else {
            // A category_id entry parses its reference as an int to look up the category name, so
            // a non-numeric reference throws. An sku entry is titled "Product", and any other type
            // gets the attribute label for its type and reference.
            title = deepLinkListData.size() > 1 ?
                    deepLinkListData.get(position).getBanner_type().equalsIgnoreCase("category_id") ?
                            Helper.getCategoryName(Integer.parseInt(deepLinkListData.get(position).getRefrence_id())) :
                            deepLinkListData.get(position).getBanner_type().equalsIgnoreCase("sku") ? "Product" :
                                    Helper.getProductAttributeLabel(deepLinkListData.get(position).getBanner_type(),
                                            deepLinkListData.get(position).getRefrence_id())
                    : Helper.getProductAttributeLabel(bannerModel.getBannerType(), bannerModel.getReferenceId());

        }
        return Helper.capitalizeFirstLetter(title);
    }
}
