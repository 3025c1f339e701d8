/*
 * Binds the line items of one order to rows that show the name, the row total including tax, the
 * ordered quantity, the unit price times quantity and a product picture. The item list is held as
 * passed in and read by position. Glide loads the picture from a fixed host plus the item's image
 * path, showing a placeholder while loading and on error.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.OrderHistoryExtensionAttributeModel;
import com.zenvelia.hummart.model.OrderItemsModel;

import java.util.List;

public class OrderItemsListAdapter extends RecyclerView.Adapter<OrderItemsListAdapter.ViewHolder> {

    /**
     * The list is assigned as given, not copied, so the caller's later changes show up once the
     * adapter is notified.
     */
    private final List<OrderItemsModel> orderItems;
    private Context mContext;

    public OrderItemsListAdapter(Context context, List<OrderItemsModel> orderItems) {
        mContext = context;
        this.orderItems = orderItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_single_product_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderItemsModel orderItem = orderItems.get(position);
        // A null item is skipped entirely, so its reused row keeps the previous item's texts and
        // picture.
        if (orderItem != null) {
            holder.txt_name.setText(orderItem.getName());
            holder.tvValueTotalAmount.setText(orderItem.getBase_row_total_incl_tax());
            // Values are joined as returned, so quantity 3 gives "3 Unit", and with price "5.00"
            // the next line reads "5.00 x 3".
            holder.txt_unit.setText(orderItem.getQty_ordered() + " Unit");
            holder.txt_qty_multiple.setText(orderItem.getPrice_incl_tax() + " x " + orderItem.getQty_ordered());

            // Cleared first, so that a recycled row without a picture does not keep the last one.
            Glide.with(mContext).clear(holder.img_product);
            // Without extension attributes no image is requested, which leaves the view empty
            // after the clear.
            OrderHistoryExtensionAttributeModel extension_attributes = orderItem.getExtension_attributes();
            if (extension_attributes != null) {

                // An image is requested only for a non-empty path, which is appended to the fixed
                // host. When there is no path, no load is started; the clear above has removed the
                // previous item's picture.
                if (extension_attributes.getImage_url() != null && !extension_attributes.getImage_url().isEmpty()) {
                    String url = extension_attributes.getImage_url();
                    if (url == null) {
                        url = "";
                    }
                    // The same drawable serves as both placeholder and error image, so a failed
                    // load looks the same as a pending one.
                    Glide.with(mContext)
                            .load("https://shop.example/" + url)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.place_holder)
                                    .error(R.drawable.place_holder)
                            )
                            .into(holder.img_product);
                }
            }


        }
    }

    @Override
    public int getItemCount() {
        return orderItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvValueTotalAmount;
        ImageView img_product;
        TextView txt_name;
        TextView txt_unit;
        TextView txt_qty_multiple;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            img_product = itemView.findViewById(R.id.img_product);
            tvValueTotalAmount = itemView.findViewById(R.id.tvValueTotalAmount);
            txt_unit = itemView.findViewById(R.id.txt_unit);
            txt_qty_multiple = itemView.findViewById(R.id.txt_qty_multiple);
        }
    }

}
