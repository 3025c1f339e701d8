/*
 * A mutable holder for one home list row: the caller sets the type and then the field that type
 * uses, and the other fields stay null unless they are set.
 */
package com.zenvelia.hummart.model;

import java.util.List;

/**
 * One row of the home list; type ("banner", "category_slider" or "category_list") says which of
 * the other fields it shows.
 */
public class HomePageAdapterModel {

    private String type;
    private List<HomePageBannerModel> banners;
    private HomePageCategoryModel homePageCategory;
    /**
     * A single category node; its children come along with it.
     */
    private CategoryModel category;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<HomePageBannerModel> getBanners() {
        return banners;
    }

    public void setBanners(List<HomePageBannerModel> banners) {
        this.banners = banners;
    }

    public HomePageCategoryModel getHomePageCategory() {
        return homePageCategory;
    }

    public void setHomePageCategory(HomePageCategoryModel homePageCategory) {
        this.homePageCategory = homePageCategory;
    }

    public CategoryModel getCategory() {
        return category;
    }

    public void setCategory(CategoryModel category) {
        this.category = category;
    }
}
