/*
 * Shows a list of addresses as RecyclerView rows and picks one of two row layouts from the type
 * string given at construction. Each row gets its name, street lines, flat number and place-type
 * title from the model. A tap on the edit icon goes to the edit listener. A tap on the row
 * container goes to the select listener when one was given. The list is kept by reference, so the
 * count and the select click always read the caller's current list.
 */
package com.zenvelia.hummart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.AddressCustomAttributeModel;
import com.zenvelia.hummart.model.AddressModel;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {

    /**
     * Looks up each view once per inflated row. The same holder serves both row layouts, so the
     * ids read without a null check during binding must exist in both.
     */
    class ViewHolder extends RecyclerView.ViewHolder  {
        LinearLayout addressContainer;
        TextView tvTitle;
        TextView tvSubTitle1;
        TextView tvSubTitle2;
        TextView tvSubTitle3;
        ImageView icEdit;
        View separator;

        ViewHolder(View itemView){
            super(itemView);
            addressContainer = itemView.findViewById(R.id.addressContainer);
            tvTitle = itemView.findViewById(R.id.tVTitle);
            tvSubTitle1 = itemView.findViewById(R.id.tvSubTitle1);
            tvSubTitle2 = itemView.findViewById(R.id.tvSubTitle2);
            tvSubTitle3 = itemView.findViewById(R.id.tvSubTitle3);
            icEdit = itemView.findViewById(R.id.imEdit);
            separator = itemView.findViewById(R.id.separatorAddress);
        }
    }

    /**
     * Shared with the caller. getItemCount and the select click read it live, so a position always
     * means whatever the list holds at that moment.
     */
    private final List<AddressModel> mAddresses;
    private final Context mContext;
    private final OnEditClickListener editListener;
    private final OnAddressSelectClickListener selectListener;
    /**
     * Compared with "checkOutFirstStep", ignoring case. It picks the row layout and decides
     * whether a lone address hides its separator. A null type picks the default layout and never
     * hides the separator.
     */
    private final String type;

    /**
     * The edit listener is called with no null check, so it must be non-null. The select listener
     * may be null, and then rows get no select click.
     */
    public AddressListAdapter(Context applicationContext, List<AddressModel> addresses, OnEditClickListener editListener, String type, OnAddressSelectClickListener selectListener) {
        this.mContext = applicationContext;
        this.editListener = editListener;
        this.selectListener = selectListener;
        this.mAddresses = addresses;
        this.type = type;
    }

    @NonNull
    @Override
    public AddressListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowItem;
        LayoutInflater inflater;
        inflater = LayoutInflater.from(parent.getContext());
        // The default row is inflated first. For the checkout type it is replaced by the checkout
        // row, which is the view handed to the holder.
        rowItem = inflater.inflate(R.layout.item_address_row, parent, false);
        if("checkOutFirstStep".equalsIgnoreCase(type)){
            rowItem = inflater.inflate(R.layout.item_check_out_first_step_address, parent, false);
        }
        return new AddressListAdapter.ViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressListAdapter.ViewHolder holder, final int position) {
        // A null entry binds nothing, so the row keeps whatever it showed when it was last bound.
        final AddressModel model = mAddresses.get(position);
        if(model != null) {
            // Both parts must be present; otherwise the name line is cleared rather than set to a
            // partial name.
            holder.tvSubTitle1.setText(model.getPrefix() != null && model.getFirstname() != null
                    ? model.getPrefix() + " " + model.getFirstname() : "");

            // Cleared first because holders are recycled. Without this, an address with no street
            // lines would show the previous row's street.
            holder.tvSubTitle2.setText("");
            if (model.getStreet() != null && !model.getStreet().isEmpty()) {
                holder.tvSubTitle2.setText(TextUtils.join("\n", model.getStreet()));
                // Example: type "list" with exactly one address makes the separator INVISIBLE.
                // Type "checkOutFirstStep", or two or more addresses, leaves it as it is.
                if(type != null && !type.equalsIgnoreCase("checkOutFirstStep") && mAddresses.size() == 1){
                    holder.separator.setVisibility(View.INVISIBLE);
                }
            }

            // Title and flat line are cleared for the same recycling reason. Each matching
            // attribute overwrites them, so with duplicate codes the last one in the list wins.
            holder.tvSubTitle3.setText("");
            holder.tvTitle.setText("");
            List<AddressCustomAttributeModel> customAttrs = model.getCustom_attributes();
            if (customAttrs != null && !customAttrs.isEmpty()) {
                for (AddressCustomAttributeModel customAttributeModel : customAttrs) {
                    if (customAttributeModel.getAttribute_code() != null && customAttributeModel.getAttribute_code().equals("flat_house_office_no")) {
                        holder.tvSubTitle3.setText(customAttributeModel.getValue());
                    }
                    if("place_type".equals(customAttributeModel.getAttribute_code()) && customAttributeModel.getValue() != null){
                        // A switch on a String dereferences it, hence the null check above; codes
                        // other than the three listed leave the title empty.
                        switch (customAttributeModel.getValue()){
                            case "511":{
                                holder.tvTitle.setText(R.string.home);
                                break;
                            }
                            case "512":{
                                holder.tvTitle.setText(R.string.office);
                                break;
                            }
                            case "513":{
                                holder.tvTitle.setText(R.string.others);
                                break;
                            }
                        }
                    }
                }
            }
            // A fresh listener is set on each bind and captures this row's model, so a recycled
            // holder reports the address it now shows.
            holder.icEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editListener.onEditAddressClick(model);
                }
            });

            // Unlike the edit click, this listener looks the model up again at click time by the
            // bound position. It reports whatever the list holds at that index when tapped.
            if(selectListener != null){
                holder.addressContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectListener.onAddressSelectClick(mAddresses.get(position));
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mAddresses.size();
    }


    /**
     * Receives the model that was bound to the row whose edit icon was tapped.
     */
    public interface OnEditClickListener {
        void onEditAddressClick(AddressModel model);
    }

    /**
     * Receives the address at the tapped row's bound position.
     */
    public interface OnAddressSelectClickListener {
        void onAddressSelectClick(AddressModel model);
    }
}
