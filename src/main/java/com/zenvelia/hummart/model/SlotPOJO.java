/*
 * Describes one slot with a value, a label and a disabled flag. The fields start as null and false
 * and are filled only through setters.
 */
package com.zenvelia.hummart.model;

public class SlotPOJO {
    private boolean disabled;
    private String slot_value;
    private String slot_label;

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getSlot_value() {
        return slot_value;
    }

    public void setSlot_value(String slot_value) {
        this.slot_value = slot_value;
    }

    public String getSlot_label() {
        return slot_label;
    }

    public void setSlot_label(String slot_label) {
        this.slot_label = slot_label;
    }
}
