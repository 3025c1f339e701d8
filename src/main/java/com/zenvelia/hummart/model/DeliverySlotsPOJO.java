package com.zenvelia.hummart.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One delivery day offered by the server ("yyyy-MM-dd") with its slots; express days also carry
 * their charge.
 */
public class DeliverySlotsPOJO implements Serializable {

    private String delivery_date;
    private ArrayList<SlotPOJO> slots;
    /**
     * Whole currency units, and 0 for a day without an express charge.
     */
    private int express_amount;

    public String getDelivery_date() {
        return delivery_date;
    }

    public ArrayList<SlotPOJO> getSlots() {
        return slots;
    }

    public int getExpress_amount() {
        return express_amount;
    }
}
