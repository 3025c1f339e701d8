package com.zenvelia.hummart.model;

import java.io.Serializable;

/**
 * The place picked on the map: its position and address text. Serializable, as it travels in
 * Intents.
 */
public class PlaceModel implements Serializable {

    /**
     * No serialVersionUID is declared, so one is computed from the class, and changing the fields
     * changes it.
     */
    private double latitude, longitude;
    private String area;

    public PlaceModel(double latitude, double longitude, String area) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.area = area;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getArea() {
        return area;
    }
}
