/*
 * Holds one option entry as an option id, a quantity and an array of selection ids, all set
 * together by the single constructor.
 */
package com.zenvelia.hummart.model;

public class CartItemBundleOption {

    private int option_qty,option_id;
    private int [] option_selections;

    public CartItemBundleOption(int option_qty, int option_id, int[] option_selections) {
        this.option_qty = option_qty;
        this.option_id = option_id;
        // The array is kept by reference rather than copied, so later changes made through the
        // caller's array or the getter show up in this object.
        this.option_selections = option_selections;
    }

    public int getOption_qty() {
        return option_qty;
    }

    public void setOption_qty(int option_qty) {
        this.option_qty = option_qty;
    }

    public int getOption_id() {
        return option_id;
    }

    public void setOption_id(int option_id) {
        this.option_id = option_id;
    }

    public int[] getOption_selections() {
        return option_selections;
    }

    public void setOption_selections(int[] option_selections) {
        this.option_selections = option_selections;
    }
}
