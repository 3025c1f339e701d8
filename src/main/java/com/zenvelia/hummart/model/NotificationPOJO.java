package com.zenvelia.hummart.model;

import java.io.Serializable;

/**
 * A push message: its texts and image, and the banner type and reference id of the screen it opens.
 * Serializable, as it travels in Intents.
 */
public class NotificationPOJO implements Serializable {

    private String title, description, image, refrence_id, banner_type, campaign, redirectUrl;

    /**
     * All seven values are text, stored as given, and none is checked for null.
     */
    public NotificationPOJO(String title, String description, String image, String refrence_id,
                            String banner_type, String campaign, String redirectUrl) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.refrence_id = refrence_id;
        this.banner_type = banner_type;
        this.campaign = campaign;
        this.redirectUrl = redirectUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Path on the shop host, not a full URL.
     */
    public String getImage() {
        return image;
    }

    /**
     * Read by banner_type, like a banner's referenceId: a category id, a SKU or an attribute
     * value.
     */
    public String getRefrence_id() {
        return refrence_id;
    }

    public String getBanner_type() {
        return banner_type;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
