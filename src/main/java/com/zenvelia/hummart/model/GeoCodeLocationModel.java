package com.zenvelia.hummart.model;

import java.io.Serializable;

/**
 * The position of a geocoding result.
 */
public class GeoCodeLocationModel implements Serializable {
}
