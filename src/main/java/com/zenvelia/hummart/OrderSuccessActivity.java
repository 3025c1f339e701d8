/*
 * Shows the outcome of a checkout from intent extras, reports a completed checkout to WebEngage
 * with the stored user profile, and clears the local cart. Each extra is optional and read into
 * fields first, so the tracking model built afterwards holds whichever values arrived. The back
 * key and both buttons open a rating dialog that cannot be cancelled. Its choices either return
 * home, clearing the task, or open app rating, after which the next onResume returns home.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.zenvelia.hummart.model.CheckOutCompletedModel;
import com.zenvelia.hummart.model.ShippingInfoPOJO;
import com.zenvelia.hummart.model.ShippingResponsePaymentMethodPOJO;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.Helper;
import com.zenvelia.hummart.webengage.WebEngageClient;
import com.zenvelia.hummart.webengage.WebEngageEventsCall;

import java.util.concurrent.TimeUnit;

public class OrderSuccessActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatImageView imTickCross;
    private Context mContext;
    private TextView tvSuccessMessaage;
    /**
     * Set only by the rate choice. onResume checks it so the screen leaves for MainActivity once
     * the user comes back from rating.
     */
    private boolean checkForRate;
    private AlertDialog alertDialog;
    private Intent intent;
    private String time;
    private ShippingResponsePaymentMethodPOJO paymentMethodModel;
    private ShippingInfoPOJO shippingInfoPOJO;
    private String orderId;
    /**
     * Stays 0 when the "billAmount" extra is absent.
     */
    private int billAmount;
    private String paymentMethodSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        mContext = this;
        // Must run before the extras are read, because it looks up the message and icon views that
        // the isSuccess branch writes to.
        init();

        if(getIntent().hasExtra("mSuccessOrderId")) {

                orderId = getIntent().getExtras().getString("mSuccessOrderId");
                ((TextView) findViewById(R.id.tvOrderId)).setText(getString(R.string.order_id).concat(" " + orderId));


        }
       if (getIntent().hasExtra("mDeliveryTime"))
        {
            time = (String) getIntent().getExtras().get("mDeliveryTime");
            ((TextView) findViewById(R.id.tvDateTime)).setText(time);
        }
        if (getIntent().hasExtra("paymentMethodSelectedModel"))
        {
            paymentMethodModel = (ShippingResponsePaymentMethodPOJO) getIntent().getExtras().get("paymentMethodSelectedModel");
        }
        if (getIntent().hasExtra("shippingInfoPOJO")){
            shippingInfoPOJO = (ShippingInfoPOJO) getIntent().getExtras().get("shippingInfoPOJO");
        }
        if (getIntent().hasExtra("billAmount")){

            billAmount= getIntent().getExtras().getInt("billAmount");
        }
        if (getIntent().hasExtra("paymentMethodSelected"))
        {
            paymentMethodSelected = getIntent().getExtras().getString("paymentMethodSelected");
        }
        // Without an isSuccess extra, neither branch runs and the layout's default message and
        // icon remain.
        if (getIntent().hasExtra("isSuccess")) {
            if (getIntent().getExtras().getBoolean("isSuccess")) {
                tvSuccessMessaage.setText(getString(R.string.yay_order_successfully_placed));
                imTickCross.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_tick));

            } else {
                tvSuccessMessaage.setText(getString(R.string.sorry_order_failed));
                imTickCross.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_cross));
                // A failed order hides the order details and the order ID line.
                findViewById(R.id.orderContainer).setVisibility(View.INVISIBLE);
                findViewById(R.id.tvOrderId).setVisibility(View.GONE);
            }
        }
        // Reports the checkout and copies the stored name, email and phone into the WebEngage
        // user. Missing values come through as "".
        if(getIntent().hasExtra("isSuccess") &&  getIntent().getBooleanExtra("isSuccess",false)){
            WebEngageEventsCall.TrackCheckOutCompletedAttributes(new CheckOutCompletedModel(orderId,time,paymentMethodSelected,
                    paymentMethodModel, shippingInfoPOJO, billAmount));

            WebEngageClient.getWeUser().setFirstName(AppSharedPref.read("FIRST_NAME", ""));
            WebEngageClient.getWeUser().setLastName(AppSharedPref.read("LAST_NAME", ""));
            WebEngageClient.getWeUser().setEmail(AppSharedPref.read("EMAIL", ""));
            WebEngageClient.getWeUser().setPhoneNumber(AppSharedPref.read("PHONE", ""));
        }
        // Keyed only on the payment method text, compared ignoring case, and independent of
        // isSuccess. The constant comes first, so a null method simply fails the match. An order
        // that is both successful and cash on delivery runs the report in both blocks.
        if("cashondelivery".equalsIgnoreCase(paymentMethodSelected)) {
            WebEngageEventsCall.TrackCheckOutCompletedAttributes(new CheckOutCompletedModel(orderId,time,paymentMethodSelected,
                    paymentMethodModel, shippingInfoPOJO, billAmount));
            WebEngageClient.getWeUser().setFirstName(AppSharedPref.read("FIRST_NAME", ""));
            WebEngageClient.getWeUser().setLastName(AppSharedPref.read("LAST_NAME", ""));
            WebEngageClient.getWeUser().setEmail(AppSharedPref.read("EMAIL", ""));
            WebEngageClient.getWeUser().setPhoneNumber(AppSharedPref.read("PHONE", ""));

        }

       // The cart is emptied on every arrival here, whether the order succeeded or failed.
       CartManager.getInstance().removeAllCartItems();

    }

    void init() {
        mContext = this;
        setupToolbarAddAddress();
        btn_back.setVisibility(View.INVISIBLE);
        lbl_title.setText("");
        tvSuccessMessaage = findViewById(R.id.tvSuccessMessaage);
        imTickCross = findViewById(R.id.imTickCross);
    }

    public void onClickOrderStatus(View view) {
        showRatingPopUp();
    }

    public void onClickContinueShipping(View view) {
        showRatingPopUp();
    }

    @Override
    public void onBackPressed() {
        showRatingPopUp();
    }

    /**
     * Builds a new dialog on each call and stores it in alertDialog, so onClick always dismisses
     * the one shown last.
     */
    private void showRatingPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderSuccessActivity.this);
        View layout = getLayoutInflater().inflate(R.layout.rating_popup, null);
        TextView tvRatePopUp = layout.findViewById(R.id.tvRatePopUp);
        TextView tvRemindMeLater = layout.findViewById(R.id.tvRemindMeLater);
        TextView tvNoThanks = layout.findViewById(R.id.tvNoThanks);
        tvRatePopUp.setOnClickListener(this);
        tvRemindMeLater.setOnClickListener(this);
        tvNoThanks.setOnClickListener(this);
        builder.setView(layout);
        // With cancellation off, the dialog closes only through its three choices.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume checkForRate is still false, so the screen stays until the rate
        // choice sets it.
        if (checkForRate) {
            startActivity(new Intent(mContext, MainActivity.class));
            finishAffinity();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissed before any choice is handled, so the dialog is gone whichever option was
        // tapped.
        alertDialog.dismiss();
        switch (v.getId()) {
            case R.id.tvNoThanks:
                startActivity(new Intent(mContext, MainActivity.class));
                // finishAffinity closes this task's activities, so MainActivity is left as the
                // only screen.
                finishAffinity();
                break;
            case R.id.tvRemindMeLater:
                AppSharedPref.write("RATING", true);
                // Stores a deadline three days ahead: now plus 259,200,000 milliseconds.
                AppSharedPref.write("TIMELIMIT", System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(3, TimeUnit.DAYS));
                startActivity(new Intent(mContext, MainActivity.class));
                finishAffinity();
                break;

            case R.id.tvRatePopUp:
                AppSharedPref.write("RATING", false);
                Helper.rateApplication(mContext, getPackageName());
                // The screen stays open here; the next onResume, after rating, sends the user
                // home.
                checkForRate = true;
                break;
            default:
                break;

        }
    }
}
