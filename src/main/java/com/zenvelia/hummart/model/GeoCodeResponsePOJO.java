/*
 * Holds a list of GeoCodeResponseModel as results, null until setResults runs; both the list and
 * its element type implement Serializable.
 */
package com.zenvelia.hummart.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GeoCodeResponsePOJO implements Serializable {

    private ArrayList<GeoCodeResponseModel> results;

    public ArrayList<GeoCodeResponseModel> getResults() {
        return results;
    }

    public void setResults(ArrayList<GeoCodeResponseModel> results) {
        this.results = results;
    }
}
