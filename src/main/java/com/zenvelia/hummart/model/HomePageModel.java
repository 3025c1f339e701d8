package com.zenvelia.hummart.model;

import java.util.List;

/**
 * The home-page CMS block: banners, the category ids shown as product sliders, the free-delivery
 * limit, the cities and the online-payment switch.
 */
public class HomePageModel {

    private List<HomePageBannerModel> bannerData;
    /**
     * Category ids as text, so parse them before using them as ints.
     */
    private List<String> showCaseCategories;
    /**
     * Whole number as text; 0 keeps the app's own delivery minimum.
     */
    private String shippingLimit;
    private List<CityModel> city;
    /**
     * A text flag, not a boolean. Compare the string, and allow for null when the key is absent.
     */
    private String easyPaisaEnabled;

    public List<HomePageBannerModel> getBannerData() {
        return bannerData;
    }

    public List<String> getShowCaseCategories() {
        return showCaseCategories;
    }

    public String getShippingLimit() {
        return shippingLimit;
    }

    public List<CityModel> getCity() {
        return city;
    }

    public String getEasyPaisaEnabled() {
        return easyPaisaEnabled;
    }
}
