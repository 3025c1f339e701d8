package com.zenvelia.hummart.model;

import java.util.ArrayList;

/**
 * One delivery day as the checkout shows it: the date ("yyyy-MM-dd"), its label ("Wed, 5 Jan",
 * or Today/Tomorrow) and the slots of that day.
 */
public class SlotsModel {

    /**
     * These names are also the JSON keys AppSharedPref stores, so renaming one loses a stored
     * slot. delivery_date keeps its "yyyy-MM-dd" form; only the label is replaced, through
     * setDelivery_day.
     */
    private String delivery_date, delivery_day;
    private ArrayList<SlotPOJO> timeSlots;

    /**
     * The slot list is kept as given, not copied.
     */
    public SlotsModel(String delivery_date, String delivery_day, ArrayList<SlotPOJO> timeSlots) {
        this.delivery_date = delivery_date;
        this.delivery_day = delivery_day;
        this.timeSlots = timeSlots;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public String getDelivery_day() {
        return delivery_day;
    }

    public void setDelivery_day(String delivery_day) {
        this.delivery_day = delivery_day;
    }

    public ArrayList<SlotPOJO> getTimeSlots() {
        return timeSlots;
    }
}
