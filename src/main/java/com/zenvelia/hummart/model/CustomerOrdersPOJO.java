/*
 * Holds a list of CustomerOrdersModel as items, set by the constructor or setItems and returned by
 * reference.
 */
package com.zenvelia.hummart.model;

import java.util.ArrayList;

public class CustomerOrdersPOJO  {

    private ArrayList<CustomerOrdersModel> items;

    public CustomerOrdersPOJO(ArrayList<CustomerOrdersModel> items) {
        this.items = items;
    }

    public ArrayList<CustomerOrdersModel> getItems() {
        return items;
    }

    public void setItems(ArrayList<CustomerOrdersModel> items) {
        this.items = items;
    }
}
