/*
 * Holds two lists of DeliverySlotsPOJO, one general and one express, plus an int express amount,
 * all filled through setters. Because it is Serializable, Java serialization of a non-empty list
 * also needs DeliverySlotsPOJO to be serializable, or writing throws NotSerializableException.
 */
package com.zenvelia.hummart.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliverySlotsReponseModel implements Serializable {
    private ArrayList<DeliverySlotsPOJO> timeslots_general;
    private ArrayList<DeliverySlotsPOJO> timeslots_express;
    private int express_amount;

    public ArrayList<DeliverySlotsPOJO> getTimeslots_general() {
        return timeslots_general;
    }

    public void setTimeslots_general(ArrayList<DeliverySlotsPOJO> timeslots_general) {
        this.timeslots_general = timeslots_general;
    }

    public ArrayList<DeliverySlotsPOJO> getTimeslots_express() {
        return timeslots_express;
    }

    public void setTimeslots_express(ArrayList<DeliverySlotsPOJO> timeslots_express) {
        this.timeslots_express = timeslots_express;
    }

    public int getExpress_amount() {
        return express_amount;
    }

    public void setExpress_amount(int express_amount) {
        this.express_amount = express_amount;
    }
}
