package com.zenvelia.hummart.model;

import java.io.Serializable;
import java.util.List;

/**
 * A home-page banner from the CMS block; a landing banner also carries a top image and its own
 * list of banners. Serializable, as it travels in Intents.
 */
public class HomePageBannerModel implements Serializable {

    private String url, referenceId, bannerType;
    /**
     * HTML shown behind the recipe button of a listing.
     */
    private String content;
    private String sub_banner_url, top_banner_url;
    /**
     * Must be a serializable List such as ArrayList, or the banner cannot travel in an Intent. May
     * be null.
     */
    private List<HomePageBannerModel> landingPageData;

    public HomePageBannerModel(String url, String referenceId, String bannerType) {
        // The short form leaves content, both extra image URLs and the landing list null.
        this(url, referenceId, bannerType, null, null, null, null, null);
    }

    public HomePageBannerModel(String url, String referenceId, String bannerType, String content, String redirectUrl,
                               String sub_banner_url, String top_banner_url, List<HomePageBannerModel> landingPageData) {
        this.url = url;
        this.referenceId = referenceId;
        this.bannerType = bannerType;
        this.content = content;
        this.sub_banner_url = sub_banner_url;
        this.top_banner_url = top_banner_url;
        this.landingPageData = landingPageData;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A category id, a product SKU or an attribute value, depending on the banner type.
     */
    public String getReferenceId() {
        return referenceId;
    }

    public String getBannerType() {
        return bannerType;
    }

    public String getContent() {
        return content;
    }

    public String getSub_banner_url() {
        return sub_banner_url;
    }

    public String getTop_banner_url() {
        return top_banner_url;
    }

    public void setTop_banner_url(String top_banner_url) {
        this.top_banner_url = top_banner_url;
    }

    public List<HomePageBannerModel> getLandingPageData() {
        return landingPageData;
    }

    public void setLandingPageData(List<HomePageBannerModel> landingPageData) {
        this.landingPageData = landingPageData;
    }
}
