/*
 * Splits taps into single and double clicks by time: a tap less than 300 ms after the previous
 * counted tap calls onDoubleClick, any other tap calls onSingleClick.
 */
package com.zenvelia.hummart.control;

import android.view.View;

public abstract class CustomClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // Example: taps at 1000 and 1200 ms call onSingleClick and then onDoubleClick, because the
        // first tap is handled at once and is never held back.
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleClick(v);
            // Reset, so that a third quick click counts as a single one.
            clickTime = 0;
        } else {
            onSingleClick(v);
        }
        lastClickTime = clickTime;
    }
    public abstract void onSingleClick(View v);
    public abstract void onDoubleClick(View v);
}
