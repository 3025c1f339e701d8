package com.zenvelia.hummart.util.algolia;

import android.widget.PopupWindow;

/**
 * Popup over the search results; the search screen only dismisses it when it goes away.
 */
public class FilterResultsWindow extends PopupWindow {
}
