/*
 * Gives a ViewPager one PaymentMethodFragment per payment method, with the method's title, first
 * letter capitalized, as the page title. FragmentStatePagerAdapter may destroy pages and ask for
 * them again, so getItem builds a new fragment on every call.
 */
package com.zenvelia.hummart.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenvelia.hummart.fragment.PaymentMethodFragment;
import com.zenvelia.hummart.model.ShippingResponsePaymentMethodPOJO;
import com.zenvelia.hummart.util.Helper;

import java.util.ArrayList;

public class PaymentMethodsViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ShippingResponsePaymentMethodPOJO> paymentMethods;

    public PaymentMethodsViewPagerAdapter(ArrayList<ShippingResponsePaymentMethodPOJO> paymentMethods, FragmentManager fm) {
        super(fm);
        this.paymentMethods = paymentMethods;
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes the list directly and is always below getCount.
        return PaymentMethodFragment.newInstance(paymentMethods.get(position));
    }

    @Override
    public int getCount() {
        return paymentMethods.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Helper.capitalizeFirstLetter(paymentMethods.get(position).getTitle());
    }
}
