/*
 * Shows label/value rows in a RecyclerView: each row is inflated from item_more_info, wrapped in a
 * ProductMoreInfoViewHolder, and filled from the MoreInfoPOJO at the same position.
 */
package com.zenvelia.hummart.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvelia.hummart.R
import com.zenvelia.hummart.model.MoreInfoPOJO

class ProductMoreInfoAdapter(val context: Context, val moreInfoList: List<MoreInfoPOJO>) : RecyclerView.Adapter<ProductMoreInfoViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductMoreInfoViewHolder {
        // Passing parent with attachToRoot false gives the row its layout params without adding it
        // to the parent, which RecyclerView does itself.
        var view = LayoutInflater.from(context).inflate(R.layout.item_more_info, parent, false)
        return ProductMoreInfoViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductMoreInfoViewHolder, position: Int) {
        holder.tvTitleLabel.text = moreInfoList.get(position).label
        holder.tvValue.text = moreInfoList.get(position).value
    }

    override fun getItemCount(): Int {
        return moreInfoList.size
    }
}
