package com.zenvelia.hummart.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenvelia.hummart.model.CustomerAddressModel;
import com.zenvelia.hummart.model.GPSLocationModel;
import com.zenvelia.hummart.model.SlotsModel;

/**
 * Static access to the app's one preferences file. init must run before any read or write;
 * models are stored as their Gson JSON.
 */
public class AppSharedPref {

    private static final String PREF_NAME = "hummart_pref";
    private static final String CUSTOMER_INFO_MODEL = "CUSTOMER_INFO_MODEL";
    private static final String CUSTOMER_LOCATION_MODEL = "CUSTOMER_LOCATION_MODEL";
    private static final String GENERAL_FIRST_AVAILABLE_SLOT = "GENERAL_FIRST_AVAILABLE_SLOT";

    /**
     * Null until init runs; any read or write before then throws NullPointerException.
     */
    private static SharedPreferences mSharedPref;

    public static void init(Context context) {
        // MODE_PRIVATE limits the file to this app.
        mSharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String read(String key, String defValue) {
        // A key stored with another type throws ClassCastException instead of returning the
        // default.
        return mSharedPref.getString(key, defValue);
    }

    public static boolean read(String key, boolean defValue) {
        return mSharedPref.getBoolean(key, defValue);
    }

    public static long read(String key, long defValue) {
        return mSharedPref.getLong(key, defValue);
    }

    public static void write(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the value.
        mSharedPref.edit().putString(key, value).apply();
    }

    public static void write(String key, boolean value) {
        mSharedPref.edit().putBoolean(key, value).apply();
    }

    public static void write(String key, long value) {
        mSharedPref.edit().putLong(key, value).apply();
    }

    /**
     * Also stores the customer's first and last name under FIRST_NAME and LAST_NAME.
     */
    public static void saveCustomerInfoModel(CustomerAddressModel customerInfoModel) {
        // Each write is its own apply, so the JSON and the two names are three separate changes,
        // not one atomic update.
        write(CUSTOMER_INFO_MODEL, new Gson().toJson(customerInfoModel));
        write("FIRST_NAME", customerInfoModel.getFirstname());
        write("LAST_NAME", customerInfoModel.getLastname());
    }

    /**
     * A new object on every call; null when none is stored.
     */
    public static CustomerAddressModel getCustomerInfoModel() {
        return new Gson().fromJson(read(CUSTOMER_INFO_MODEL, null), CustomerAddressModel.class);
    }

    public static void saveCustomerLocationModel(GPSLocationModel locationModel) {
        write(CUSTOMER_LOCATION_MODEL, new Gson().toJson(locationModel));
    }

    public static void setGeneralFirstAvailableSlot(SlotsModel slotsModel) {
        // Stored as Gson JSON of SlotsModel; getGeneralFirstAvailableSlot reads it back by the
        // same field names.
        write(GENERAL_FIRST_AVAILABLE_SLOT, new Gson().toJson(slotsModel));
    }

    /**
     * Null when no slot has been stored yet.
     */
    public static SlotsModel getGeneralFirstAvailableSlot() {
        return new Gson().fromJson(read(GENERAL_FIRST_AVAILABLE_SLOT, null), SlotsModel.class);
    }
}
