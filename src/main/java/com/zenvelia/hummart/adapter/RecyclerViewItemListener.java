/*
 * Callbacks from list adapters: an item tap and string-keyed actions with an optional typed
 * payload.
 */
package com.zenvelia.hummart.adapter;

public interface RecyclerViewItemListener<T> {

    void itemClick(T data);

    void action(String action, T data);

    void action(String action, Boolean isProgressing);

    void action(String action, String data);

    void action(String action, int position);

    void action(String action);
}
