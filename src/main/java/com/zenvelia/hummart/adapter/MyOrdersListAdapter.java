/*
 * Binds customer orders to order-summary rows: placed time, scheduled delivery, delivery charge,
 * totals, order id and either a status area or a cancelled label. A button on each row hands its
 * order to the details listener. The list is held as passed in and read by position. On the first
 * bind of each order, its created_at string is parsed, moved five hours forward and written back
 * to the model in a 12-hour form, and shiftedOrders records the model so later binds skip that
 * step.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.net.ParseException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.CustomerOrdersModel;
import com.zenvelia.hummart.util.AppConstant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyOrdersListAdapter extends RecyclerView.Adapter<MyOrdersListAdapter.ViewHolder> {

    private Context mContext;
    private OnViewDetailsClickListener detailsClickListener;
    private List<CustomerOrdersModel> customerOrders;
    /**
     * Holds the models whose created_at has already been rewritten. Membership goes by the model's
     * equals and hashCode, and nothing ever clears the set, so entries last as long as the
     * adapter.
     */
    private final Set<CustomerOrdersModel> shiftedOrders = new HashSet<>();


    public MyOrdersListAdapter(Context context, List<CustomerOrdersModel> orderItems, OnViewDetailsClickListener onClickListener) {
        mContext = context;
        detailsClickListener = onClickListener;
        customerOrders = orderItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_orders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomerOrdersModel ordersModel = customerOrders.get(position);
        if (ordersModel != null) {
            if (ordersModel.getCreated_at() != null) {

                // The model's created_at is shifted and reformatted only the first time its row is
                // bound (the detail screen shows it as set here); binding it again leaves it as is.
                if (shiftedOrders.add(ordersModel)) {
                    // toCalendar parses with a 24-hour "HH" pattern.
                    Calendar calCreatedAt = toCalendar(ordersModel.getCreated_at());

                    // HOUR is the 12-hour field, and the lenient Calendar carries any overflow
                    // through AM/PM into the date. For 22:30 on 5 Jan, HOUR is 10 and is set to
                    // 15, which resolves to 03:30 on 6 Jan.
                    calCreatedAt.set(Calendar.HOUR, (calCreatedAt.get(Calendar.HOUR)) + 5);

                    // The fields are joined without zero padding, e.g. "2020-1-6 3:30:0". toDate's
                    // parser still reads this because SimpleDateFormat accepts fewer digits in
                    // numeric fields.
                    String dateAfterFiveHours = calCreatedAt.get(Calendar.YEAR) + "-" + (calCreatedAt.get(Calendar.MONTH) + 1) + "-" + calCreatedAt.get(Calendar.DAY_OF_MONTH) + " " + calCreatedAt.get(Calendar.HOUR_OF_DAY) + ":" + calCreatedAt.get(Calendar.MINUTE) + ":" + calCreatedAt.get(Calendar.SECOND);

                    // This overwrites the model's created_at with the "a"-suffixed 12-hour format.
                    ordersModel.setCreated_at(toDate(dateAfterFiveHours));
                }

                // Uses the rewritten value, so the row shows the placed label, a space, then the
                // 12-hour time with its marker.
                holder.tvTopPlacedVal.setText(mContext.getString(R.string.placed).concat(" ").concat(ordersModel.getCreated_at()));
                // The " 00:00:00" suffix of the arrival date is removed, so "2020-01-06 00:00:00"
                // becomes "2020-01-06", followed by a space and the arrival slot. Both of these
                // texts are set only when created_at is present.
                holder.tvMidPlacedVal.setText(mContext.getString(R.string.scheduled_for).concat(" ").concat(ordersModel.getExtension_attributes().getShipping_arrival_date().replace(" 00:00:00", "") + " " + ordersModel.getExtension_attributes().getShipping_arrival_slot()));
            }

            // The totals are converted to double for the threshold check and later cast to int for
            // display, which drops the fraction: 149.99 is shown as 149.
            double baseSubTotal = Double.valueOf(ordersModel.getBase_subtotal());
            double baseGrandTotal = Double.valueOf(ordersModel.getBase_grand_total());

            // Above the minimum, delivery reads as free and both total fields show the grand
            // total. At or below it, delivery shows the shipping charge including tax, the total
            // amount shows the subtotal and payable shows the grand total. If the minimum were
            // 100, a subtotal of 80 with a grand total of 95 would show 80 and 95.
            if (baseSubTotal > AppConstant.DELIVERY_MINIMUM_CHARGES) {
                holder.tvDeliveryVal.setTextColor(ContextCompat.getColor(mContext, R.color.colorFree));
                holder.tvDeliveryVal.setText(R.string.free);
                holder.tvTotalPayable.setText(ordersModel.getBase_currency_code() + " " + (int) baseGrandTotal);
                holder.tvTotalAmount.setText(ordersModel.getBase_currency_code() + " " + (int) baseGrandTotal);
            } else {
                holder.tvDeliveryVal.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                holder.tvDeliveryVal.setText(ordersModel.getBase_currency_code() + " " + ordersModel.getBase_shipping_incl_tax());
                holder.tvTotalPayable.setText(ordersModel.getBase_currency_code() + " " + (int) baseGrandTotal);
                holder.tvTotalAmount.setText(ordersModel.getBase_currency_code() + " " + (int) baseSubTotal);
            }

            if (ordersModel.getIncrement_id() != null) {
                holder.tvOrderId.setText(mContext.getString(R.string.order_id) + " " + ordersModel.getIncrement_id());
            }

            holder.btnViewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the model as bound here, including its rewritten created_at.
                    detailsClickListener.OnViewDetailsClick(ordersModel);
                }
            });

            // The status is compared case-insensitively with the localized canceled string. Each
            // branch sets all three views, so a reused row never keeps the other state.
            if (ordersModel.getStatus().equalsIgnoreCase(mContext.getString(R.string.canceled))) {
                holder.statusContainer.setVisibility(View.GONE);
                holder.statusValContainer.setVisibility(View.GONE);
                holder.tvOrderCancel.setVisibility(View.VISIBLE);
            } else {
                holder.statusContainer.setVisibility(View.VISIBLE);
                holder.statusValContainer.setVisibility(View.VISIBLE);
                holder.tvOrderCancel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reformats a 24-hour timestamp as 12 hours with an AM/PM marker, e.g. "2020-1-5 15:07:09"
     * becomes "2020-01-05 03:07:09 PM". If parsing fails, parsed stays null and format throws.
     */
    private String toDate(String date) {
        SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsed = null;
        try {
            parsed = inSdf.parse(date);
        } catch (ParseException | java.text.ParseException e) {
            e.printStackTrace();
        }

        // No Locale is given, so the AM/PM marker follows the device's default locale.
        SimpleDateFormat outSdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        return outSdf.format(parsed);
    }

    /**
     * Parses a 24-hour timestamp into a Calendar in the default time zone. If parsing fails,
     * parsed stays null and setTime throws, so the caller gets no Calendar.
     */
    private Calendar toCalendar(String date) {
        SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsed = null;
        try {
            parsed = inSdf.parse(date);
        } catch (ParseException | java.text.ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);

        return calendar;
    }


    @Override
    public int getItemCount() {
        return customerOrders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTopPlacedVal, tvMidPlacedVal, tvTotalAmount, tvDeliveryVal, tvTotalPayable, tvOrderId, tvOrderCancel;
        Button btnViewDetails;
        LinearLayout statusContainer, statusValContainer;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTopPlacedVal = itemView.findViewById(R.id.tvTopPlacedVal);
            tvMidPlacedVal = itemView.findViewById(R.id.tvMidPlacedVal);
            tvTotalAmount = itemView.findViewById(R.id.tvTotalAmount);
            tvDeliveryVal = itemView.findViewById(R.id.tvDeliveryVal);
            tvTotalPayable = itemView.findViewById(R.id.tvTotalPayable);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            btnViewDetails = itemView.findViewById(R.id.btnViewDetails);
            tvOrderCancel = itemView.findViewById(R.id.tvOrderCancel);
            statusContainer = itemView.findViewById(R.id.statusContainer);
            statusValContainer = itemView.findViewById(R.id.statusValContainer);
        }
    }


    /**
     * Receives the order model of the row whose details button was tapped.
     */
    public interface OnViewDetailsClickListener {
        void OnViewDetailsClick(CustomerOrdersModel ordersModel);
    }
}
