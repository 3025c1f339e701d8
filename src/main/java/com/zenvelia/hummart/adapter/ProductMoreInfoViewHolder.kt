/*
 * Looks up a row's two TextViews once, when the holder is created, so each rebind reuses them.
 */
package com.zenvelia.hummart.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvelia.hummart.R

class ProductMoreInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvTitleLabel = view.findViewById<TextView>(R.id.tvTitleHeader)
    val tvValue = view.findViewById<TextView>(R.id.tvValue)
}
