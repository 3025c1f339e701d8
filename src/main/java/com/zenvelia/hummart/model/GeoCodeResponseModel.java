/*
 * Holds a geometry object and an address string for one geocoding result.
 */
package com.zenvelia.hummart.model;

import com.zenvelia.hummart.util.Helper;

import java.io.Serializable;

public class GeoCodeResponseModel implements Serializable {

    private GeoCodeGeoMetryModel geometry;
    private String formatted_address;

    public GeoCodeGeoMetryModel getGeometry() {
        return geometry;
    }

    public void setGeometry(GeoCodeGeoMetryModel geometry) {
        this.geometry = geometry;
    }

    /**
     * Does not return the stored text directly: each call passes it through
     * Helper.getFormatAddress and returns that result.
     */
    public String getFormatted_address() {
        return Helper.getFormatAddress(formatted_address);
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }
}
