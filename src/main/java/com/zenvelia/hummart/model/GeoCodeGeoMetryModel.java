/*
 * Holds one GeoCodeLocationModel as location, null until setLocation runs, inside the Serializable
 * geocode result chain.
 */
package com.zenvelia.hummart.model;

import java.io.Serializable;

public class GeoCodeGeoMetryModel implements Serializable {
    private GeoCodeLocationModel location;

    public GeoCodeLocationModel getLocation() {
        return location;
    }

    public void setLocation(GeoCodeLocationModel location) {
        this.location = location;
    }
}
