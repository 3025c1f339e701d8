package com.zenvelia.hummart;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The app as Robolectric runs it (robolectric.properties): before App.onCreate it creates the content
 * providers of the manifest, as Android does and Robolectric does not (the Facebook SDK initialises in one).
 */
public class TestApp extends App {
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            // providers is null when the manifest declares none, hence the empty array.
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A fresh process for each test: no cart (nor its count of requests on their way), no event bus (with the last
        // test's screens still subscribed) and no Firebase app (and its remote config) left from the last one;
        // the manifest's install-time permissions granted, as Android does (Firebase Analytics checks them).
        try {
            // The field names must match the private fields of CartManager and EventBus. If they
            // don't, every test fails here.
            java.lang.reflect.Field cart = com.zenvelia.hummart.util.CartManager.class.getDeclaredField("mInstance");
            cart.setAccessible(true);
            cart.set(null, null);
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Removes the Firebase apps left from the previous test.
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        org.robolectric.Shadows.shadowOf(this).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.WAKE_LOCK, android.Manifest.permission.VIBRATE);
        // Runs last, so App.onCreate sees the reset singletons and the granted permissions.
        super.onCreate();
    }
}
