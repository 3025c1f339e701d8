// Stand-in for WheelPicker: a scrolling column with one row per data item, the selected row in bold;
// tapping a row selects it and tells the listener. Takes no XML attributes of its own.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends ScrollView {
    private final LinearLayout rows;
    private List<?> data = new ArrayList<>();
    private int currentItemPosition;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the items (their toString()); the selection is kept, or moved to the last item if it is past the end. */
    public void setData(List data) {
        this.data = data;
        rows.removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            TextView row = new TextView(getContext());
            row.setText(String.valueOf(data.get(i)));
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            final int position = i;
            row.setOnClickListener(v -> {
                setSelectedItemPosition(position);
                if (listener != null) listener.onItemSelected(this, this.data.get(position), position);
            });
            rows.addView(row);
        }
        setSelectedItemPosition(Math.max(0, Math.min(currentItemPosition, data.size() - 1)));
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    /** Selects the item without telling the listener, as a programmatic scroll of the wheel does. */
    public void setSelectedItemPosition(int position) {
        // The position is stored as given, with no clamping, so a negative or past-the-end value
        // bolds no row and comes back from getCurrentItemPosition unchanged, unlike WheelPicker,
        // which clamps it to the data's range.
        currentItemPosition = position;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            row.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            row.setTextColor(i == position ? Color.BLACK : Color.GRAY);
        }
        if (position < rows.getChildCount()) {
            View selected = rows.getChildAt(position);
            post(() -> smoothScrollTo(0, selected.getTop()));
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
