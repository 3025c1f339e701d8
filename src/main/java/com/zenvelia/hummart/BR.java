package com.zenvelia.hummart;

/**
 * DataBinding helper class used to reference variable IDs.
 */
public class BR {
    /**
     * Value 0 refers to all bound variables.
     */
    public static final int _all = 0;
}
