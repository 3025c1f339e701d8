/*
 * Callback contract for expand and collapse events, where expand receives a view id.
 */
package com.zenvelia.hummart.fragment;

public interface ExpandableLayoutListener {
    public void expand(int viewId);

    public void collapse();
}
