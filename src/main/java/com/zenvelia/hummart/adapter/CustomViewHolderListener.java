/*
 * Callback a view holder uses to report a tap back to its adapter.
 */
package com.zenvelia.hummart.adapter;

import android.view.View;

public interface CustomViewHolderListener {
    void onViewHolderItemClick(String tag, View view, int position, String id);
}
