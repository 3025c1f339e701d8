/*
 * Holds one latitude/longitude pair, fixed at construction and read only through getters;
 * PickLocationActivity reads it back from JSON stored in shared preferences.
 */
package com.zenvelia.hummart.model;

/**
 * The last position the device reported.
 */
public class GPSLocationModel {

    private double latitude, longitude;

    public GPSLocationModel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
