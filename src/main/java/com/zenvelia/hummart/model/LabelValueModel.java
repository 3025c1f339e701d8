package com.zenvelia.hummart.model;

import java.io.Serializable;

/**
 * One option of a product attribute: the label shown for a stored value.
 */
public class LabelValueModel implements Serializable {

    private String label, value;

    public String getLabel() {
        return label;
    }

    /**
     * The stored value, which is what attribute values match against; the label is only for
     * display.
     */
    public String getValue() {
        return value;
    }
}
