/*
 * Shows the customer's saved addresses in a vertical list and fetches them fresh from the server
 * when the screen opens and whenever the add/edit screen closes. onCreate reads the
 * selectAddressOnly flag and calls loadAddresses. That method checks the network and starts
 * CustomerInfoTask with this activity as its listener. The task reports back through
 * customerInfoSuccess or customerInfoError, and both clear the progress indicator. Add and edit
 * both open AddAddressActivity under one request code, so onActivityResult reloads the list either
 * way.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvelia.hummart.adapter.AddressListAdapter;
import com.zenvelia.hummart.model.AddressModel;
import com.zenvelia.hummart.model.CustomerAddressModel;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CustomerInfoTask;
import com.zenvelia.hummart.util.CustomerInfoTaskListener;
import com.zenvelia.hummart.util.Helper;

/**
 * The customer's saved addresses. Opened with "selectAddressOnly" (from checkout) a tapped row is
 * returned in the "newAddressModel" result extra; otherwise rows can only be edited.
 */
public class GetAllAddressActivity extends BaseActivity implements AddressListAdapter.OnEditClickListener,
        AddressListAdapter.OnAddressSelectClickListener, CustomerInfoTaskListener {

    /**
     * Add and edit share this request code, so onActivityResult cannot tell them apart and reloads
     * after either.
     */
    private int REQ_CODE_ADD_EDIT_ADDRESS = 1;

    private Context mContext;
    private boolean selectAddressOnly;
    private RecyclerView rvAddressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_all_address);
        mContext = this;
        setupToolbarAddAddress();
        setTitle(getString(R.string.lbl_my_addresses));
        // Defaults to false, so an Intent without the extra opens the list in edit-only mode.
        selectAddressOnly = getIntent().getBooleanExtra("selectAddressOnly", false);
        rvAddressList = findViewById(R.id.rvAddressList);
        rvAddressList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        loadAddresses();
    }

    /**
     * Reads the addresses from the server, as AddAddressActivity saves them there without updating
     * the stored customer.
     */
    void loadAddresses() {
        // With no network it shows a dialog and returns before showing progress, so the list keeps
        // whatever adapter it already had.
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }
        showProgressing(true);
        new CustomerInfoTask(this).execute();
    }

    @Override
    public void customerInfoSuccess(CustomerAddressModel customerAddressModel) {
        showProgressing(false);
        // Saved before the empty check, so the stored customer is replaced even when the server
        // returns no addresses.
        AppSharedPref.saveCustomerInfoModel(customerAddressModel);
        // A null list and an empty list both count as empty: the no-address text is shown and the
        // adapter is cleared to null.
        boolean empty = customerAddressModel.getAddresses() == null || customerAddressModel.getAddresses().isEmpty();
        findViewById(R.id.tvNoAddress).setVisibility(empty ? View.VISIBLE : View.GONE);
        // The adapter gets the select listener only when selectAddressOnly is set; in edit mode it
        // receives null there.
        rvAddressList.setAdapter(empty ? null : new AddressListAdapter(mContext, customerAddressModel.getAddresses(), this,
                "getAllAddress", selectAddressOnly ? this : null));
    }

    @Override
    public void customerInfoError(String errorMessage) {
        showProgressing(false);
        showToast(errorMessage);
    }

    @Override
    public void onAddressSelectClick(AddressModel model) {
        Intent intent = new Intent();
        // AddressModel is Serializable, which is what lets it go into the result extra.
        intent.putExtra("newAddressModel", model);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onEditAddressClick(AddressModel model) {
        Intent intent = new Intent(mContext, AddAddressActivity.class);
        intent.putExtra("addressModel", model);
        startActivityForResult(intent, REQ_CODE_ADD_EDIT_ADDRESS);
    }

    public void onClickAddNewAddress(View view) {
        startActivityForResult(new Intent(mContext, AddAddressActivity.class), REQ_CODE_ADD_EDIT_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AddAddressActivity returns no result of its own here: reload whenever it closes.
        if (requestCode == REQ_CODE_ADD_EDIT_ADDRESS) {
            loadAddresses();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
