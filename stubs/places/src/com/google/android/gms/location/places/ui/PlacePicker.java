package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.internal.PlaceEntity;
import com.google.android.gms.maps.model.LatLng;

// Stand-in for Play services' PlacePicker: the picker is the app's PickLocationActivity, which returns
// the picked place in its result extras place_latitude, place_longitude (double) and place_address.
public class PlacePicker {
    public static final String EXTRA_LATITUDE = "place_latitude";
    public static final String EXTRA_LONGITUDE = "place_longitude";
    public static final String EXTRA_ADDRESS = "place_address";

    /** The place in a picker result, or null when it holds none. */
    public static Place getPlace(Context context, Intent intent) {
        if (!intent.hasExtra(EXTRA_LATITUDE)) return null;
        LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new PlaceEntity(intent.getStringExtra(EXTRA_ADDRESS), latLng);
    }

    /** @deprecated the older argument order; use getPlace(Context, Intent). */
    @Deprecated
    public static Place getPlace(Intent intent, Context context) {
        return getPlace(context, intent);
    }

    public static class IntentBuilder {

        /** The intent to start for result to pick a place. */
        public Intent build(Activity activity) {
            return new Intent().setClassName(activity, "com.zenvelia.hummart.PickLocationActivity");
        }
    }
}
