/*
 * Fragment that shows a short description for the payment method chosen at checkout. newInstance
 * parcels the payment model into the arguments, and onCreate unpacks it. On each onStart, init
 * picks a string resource by the method's code and writes it into the single description TextView.
 */
package com.zenvelia.hummart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.ShippingResponsePaymentMethodPOJO;

public class PaymentMethodFragment extends Fragment {

    /**
     * Key shared by newInstance and onCreate for the parceled payment model.
     */
    private static final String ARG_PARAM_PAYMENT_MODEL = "paramPaymentModel";
    private ShippingResponsePaymentMethodPOJO paymentMethodModel;

    public static PaymentMethodFragment newInstance(ShippingResponsePaymentMethodPOJO paymentMethod) {
        PaymentMethodFragment fragment = new PaymentMethodFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_PAYMENT_MODEL, paymentMethod);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips the read when the key is absent, leaving paymentMethodModel null so that init
        // returns early.
        if (getArguments() != null && getArguments().get(ARG_PARAM_PAYMENT_MODEL) != null) {
            paymentMethodModel = getArguments().getParcelable(ARG_PARAM_PAYMENT_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_method, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        init();
    }

    void init() {
        View v = getView();
        if (v != null) {
            TextView tvPaymentMethodDescription = v.findViewById(R.id.tvPaymentMethodDescription);
            // With no model or no code, the description keeps whatever text the layout or an
            // earlier start gave it.
            if (paymentMethodModel == null || paymentMethodModel.getCode() == null) {
                return;
            }

            // All equality tests ignore case, and a code that matches none of the branches leaves
            // the text unchanged.
            if (paymentMethodModel.getCode().equalsIgnoreCase("cashondelivery")) {
                tvPaymentMethodDescription.setText(getString(R.string.please_pay_amount_to_the_delivery_executive));
            } else if (paymentMethodModel.getCode().equalsIgnoreCase("easypay") ||
                    paymentMethodModel.getCode().equalsIgnoreCase("easypaycc") ||
                    paymentMethodModel.getCode().equalsIgnoreCase("easypaysilk") ||
                    paymentMethodModel.getCode().equalsIgnoreCase("easypaybaf") ||
                    paymentMethodModel.getCode().equalsIgnoreCase("easypaymcb") ||
                    paymentMethodModel.getCode().equalsIgnoreCase("easypayfaysal") ||
                    paymentMethodModel.getCode().equalsIgnoreCase("easypaymeezan")) {
                // Builds the text around the method's own title: a title of Card Payment yields
                // delivery_sub_1, a space, Card Payment, a space, then delivery_sub_2.
                tvPaymentMethodDescription.setText(getString(R.string.delivery_sub_1) + " " + paymentMethodModel.getTitle() + " " + getString(R.string.delivery_sub_2));
            } else if (paymentMethodModel.getCode().equalsIgnoreCase("jazz_cashm")) {
                tvPaymentMethodDescription.setText(getString(R.string.jazz_cash_description));
            } else if (paymentMethodModel.getCode().startsWith("visa")) {
                // Unlike the other tests, this prefix check is case-sensitive, so a code beginning
                // with upper-case VISA matches no branch; matching codes get the same title-based
                // text as the easypay group.
                tvPaymentMethodDescription.setText(getString(R.string.delivery_sub_1) + " " + paymentMethodModel.getTitle() + " " + getString(R.string.delivery_sub_2));
            }
        }
    }
}
