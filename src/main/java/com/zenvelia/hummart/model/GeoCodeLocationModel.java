package com.zenvelia.hummart.model;

import java.io.Serializable;

/**
 * The position of a geocoding result.
 */
public class GeoCodeLocationModel implements Serializable {

    private double lat, lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
