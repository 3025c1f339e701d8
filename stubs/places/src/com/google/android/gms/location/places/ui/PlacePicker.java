// Stand-in for Play services' PlacePicker: the members the app names; no picker is started, as the app
// picks places in its own PickLocationActivity.
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

public class PlacePicker {
    /** The place in a picker result: none here, as no picker is started. */
    public static Place getPlace(Intent intent, Context context) {
        // Always null in this stub, whatever the intent; Play services returns the place picked in
        // the result intent.
        return null;
    }

    public static class IntentBuilder {
    }
}
