/*
 * Drives the app's screens under Robolectric to check the remote-config update prompt, the
 * drawer's info, contact, share and rate entries, the timed rate popup, the location permission
 * flow, and analytics tracking. Each test first sets state through remote config values, shared
 * preferences, the installed version or granted permissions. It then launches a screen and waits
 * for dialogs, started intents or recorded events. Intents a screen starts queue on its shadow,
 * and `drain` and `started` consume that queue in order. Tests therefore drain what home starts on
 * its own before asserting on the intent a click produces.
 */
package com.zenvelia.hummart;

import static com.zenvelia.hummart.CheckoutJobTest.click;
import static com.zenvelia.hummart.CheckoutJobTest.dialogWith;
import static com.zenvelia.hummart.PushJobTest.analytics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.zenvelia.hummart.model.GPSLocationModel;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** J12 update dialog, J13 info screens, share and rate, J14 location, J15 tracking. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobTest extends AppDriver {
    /**
     * Set anew before each test. Used for the package manager, permission grants and broadcasts.
     */
    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Registered before any screen is launched, so events fired while the first screen starts
        // are collected too.
        PushJobTest.listenToAnalytics(app);
    }

    @Test
    public void newerVersionOffersAnOptionalUpdateThatOpensTheStore() {
        // No force-update key is set, so the test expects the optional form of the dialog, the one
        // with a Later button.
        server.remoteConfig.put("update_android_app_version", "8.0");
        MainActivity home = launch(MainActivity.class, new Intent());
        waitFor("update dialog", () -> dialogWith("Later") != null);
        assertNotNull(dialogWith("A new version of the app is ready."));
        // Clears the intents home started at launch, such as the location permission request.
        // Without this, `started` would return one of those instead of the store intent the Update
        // click fires.
        drain(home);
        click(home, "Update");
        // `started` polls the queue, so an intent started after the click has returned is still
        // found.
        assertEquals("market://details?id=com.zenvelia.hummart", started(home).getDataString());
    }

    @Test
    public void forcedUpdateHasNoLaterAndCannotBeDismissed() {
        server.remoteConfig.put("update_android_app_version", "8.1");
        server.remoteConfig.put("update_android_app_force_update", "true");
        MainActivity home = launch(MainActivity.class, new Intent());
        waitFor("update dialog", () -> dialogWith("Update") != null);
        Dialog dialog = dialogWith("Update");
        assertNull(dialogWith("Later"));
        // A dialog that is not cancelable cannot be dismissed by the back key or by a tap outside
        // it.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void anInstalledUpdateIsNotAskedForAgain() {
        // Makes the installed version name equal to the remote version, so the app has no newer
        // version to offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "8.1";
        server.remoteConfig.put("update_android_app_version", "8.1");
        server.remoteConfig.put("update_android_app_force_update", "true");
        MainActivity home = launch(MainActivity.class, new Intent());
        // Waits until the fetched value is really 8.1. Then it waits for the home list, so the
        // missing dialog cannot be put down to config that had not arrived yet.
        waitFor("remote config", () -> FirebaseRemoteConfig.getInstance().getDouble("update_android_app_version") == 8.1);
        waitFor("home loaded", () -> ((RecyclerView) home.findViewById(R.id.main_recycler_view)).getAdapter() != null);
        assertNull(dialogWith("Update"));
    }

    @Test
    public void drawerOpensInfoScreensContactShareAndRate() {
        MainActivity home = launch(MainActivity.class, new Intent());
        drain(home);
        // Each row pairs a screen title with the body text expected on `DescriptionActivity`. The
        // help body is one text holding both FAQ strings joined together.
        String[][] screens = {{"Need Help?", home.getString(R.string.content_help_faq_1) + home.getString(R.string.content_help_faq_2)},
                {"Terms & Conditions", home.getString(R.string.terms_content)}, {"Privacy Policy", home.getString(R.string.privacy_content)},
                {"About Us", home.getString(R.string.about_us_content)}};
        // Kept in the same order as `screens`, so index i links each click target to its expected
        // texts.
        int[] items = {R.id.helpContainer, R.id.termsContainer, R.id.privacyContainer, R.id.aboutUsContainer};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            Activity shown = follow(home);
            assertEquals(DescriptionActivity.class, shown.getClass());
            assertTrue(texts(shown).containsAll(List.of(screens[i])));
        }

        home.findViewById(R.id.contactContainer).performClick();
        ContactUsActivity contact = (ContactUsActivity) follow(home);
        assertTrue(texts(contact).contains("Contact Us"));
        // the map cannot draw here: the screen's map callback gets a map that records what it is asked
        List<MarkerOptions> markers = new ArrayList<>();
        // Installs a proxy as the camera update factory's delegate. Every call returns its
        // argument array wrapped, which is enough for the screen to build camera updates without a
        // real map.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, (p, m, a) -> ObjectWrapper.wrap(a)));
        // Each call on this map's delegate returns null. The `addMarker` call also records the
        // `MarkerOptions` passed in, so the test can check the marker's position and title.
        contact.onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (p, m, a) -> {
                    if (m.getName().equals("addMarker")) markers.add((MarkerOptions) a[0]);
                    return null;
                })));
        // A delta of 0 demands an exact match with the constants. Only the first marker added is
        // checked.
        assertEquals(AppConstant.HUM_MART_LAT, markers.get(0).getPosition().latitude, 0);
        assertEquals(AppConstant.HUM_MART_LONG, markers.get(0).getPosition().longitude, 0);
        assertEquals("Zenvelia", markers.get(0).getTitle());

        home.findViewById(R.id.shareContainer).performClick();
        // The share click starts a chooser. The actual send intent travels inside its
        // `EXTRA_INTENT`.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the `share_content` string with the package name appended.
        assertEquals(home.getString(R.string.share_content) + "com.zenvelia.hummart", share.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(R.id.rateUsContainer).performClick();
        assertEquals("market://details?id=com.zenvelia.hummart", shadowOf(home).getNextStartedActivity().getDataString());
        // The analytics list fills asynchronously, so both events are waited for rather than
        // asserted at once.
        waitFor("share and rate events", () -> analytics.containsAll(List.of("shared_app", "rate_us")));
    }

    @Test
    public void ratePopupComesWhenItsTimeHasComeAndOpensTheStore() {
        // `RATING` set to true and `TIMELIMIT` set one second in the past make the rate popup due
        // at launch.
        AppSharedPref.write("RATING", true);
        AppSharedPref.write("TIMELIMIT", System.currentTimeMillis() - 1000);
        MainActivity home = launch(MainActivity.class, new Intent());
        waitFor("rate popup", () -> dialogWith(home.getString(R.string.lbl_rate_now)) != null);
        // Clears the intents started at launch, so the next intent taken is the one fired by the
        // rate tap.
        drain(home);
        dialogWith(home.getString(R.string.lbl_rate_now)).findViewById(R.id.tvRatePopUp).performClick();
        assertEquals("market://details?id=com.zenvelia.hummart", shadowOf(home).getNextStartedActivity().getDataString());
        // The read defaults to true, so this passes only if rating wrote false, which keeps the
        // popup from coming back.
        assertFalse(AppSharedPref.read("RATING", true));
    }

    @Test
    public void locationIsAskedForThenKeptAndARefusalPointsToSettings() throws Exception {
        MainActivity home = launch(MainActivity.class, new Intent());
        // Robolectric records a `requestPermissions` call as a started intent with
        // `ACTION_REQUEST_PERMISSIONS`, so the launch's request can be read from the queue.
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);

        // refused: the snackbar's action opens the app's settings
        home.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal shows a snackbar with the explanation text and a Settings action.
        waitFor("snackbar", () -> texts(home).contains(home.getString(R.string.location_premission_explanation)));
        click(home, "Settings");
        // Skips any other intents and fails if none carries the app-details settings action.
        drain(home, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // granted: the settings are checked and updates started; Play services cannot answer here, so the
        // fix is handed to the screen's location callback as Play services would
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted first, so the app's own permission check passes while it
        // handles the result.
        home.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location("fused");
        fix.setLatitude(24.8138);
        fix.setLongitude(67.0299);
        // Reaches the private `mLocationCallback` field by reflection. Renaming that field in
        // `MainActivity` breaks this test.
        Field callback = MainActivity.class.getDeclaredField("mLocationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(home)).onLocationResult(LocationResult.create(List.of(fix)));
        // kept where the address picker reads it
        GPSLocationModel kept = new Gson().fromJson(AppSharedPref.read("CUSTOMER_LOCATION_MODEL", null), GPSLocationModel.class);
        // The fix is stored as Gson JSON under `CUSTOMER_LOCATION_MODEL`. The coordinates must
        // come back exactly, with a delta of 0.
        assertEquals(24.8138, kept.getLatitude(), 0);
        assertEquals(67.0299, kept.getLongitude(), 0);
    }

    @Test
    public void customerViewsAddsAndRemovesAProductAndEveryStepIsTracked() throws Exception {
        // The customer is signed in, because WebEngage events are expected only for a customer;
        // `guestActivityIsNotSentToWebEngage` checks the opposite.
        signIn("03001234567");
        ProductDetailActivity detail = fromHome("FRT001");
        waitFor("the product", () -> texts(detail).contains("Banana"));
        detail.findViewById(R.id.btn_add_big).performClick();
        // the add is answered before the remove, as a customer sees it done
        waitFor("in the cart", () -> CartManager.getInstance().getCartQuantity() == 1
                && CartManager.getInstance().getQuoteId() != null && CartManager.getInstance().getNumOfRequestsPending() == 0);
        // Tapped only after the add's request has finished and a quote id exists.
        detail.findViewById(R.id.btn_remove).performClick();
        waitFor("out of the cart", () -> CartManager.getInstance().getCartQuantity() == 0);
        waitFor("Firebase events", () -> analytics.containsAll(List.of("view_item", "add_to_cart", "remove_from_cart")));
        // Entries have the form "type name". The remove is checked only among the Firebase events.
        waitFor("WebEngage events", () -> webEngage().containsAll(List.of("event Product Viewed", "event Add To Cart")));

        // The referrer broadcast is addressed to the app's own package, so only its receivers get
        // it.
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=flyer&utm_campaign=winter");
        app.sendBroadcast(install);
        // Checks the server's raw event JSON for the referrer string exactly as it was sent.
        waitFor("install referrer", () -> server.webEngageEvents().toString().contains("\"referrer\":\"utm_source=flyer&utm_campaign=winter\""));
        assertTrue(webEngage().contains("event app_installed"));
    }

    @Test
    public void guestActivityIsNotSentToWebEngage() {
        // There is no sign-in here, so the product is viewed as a guest.
        ProductDetailActivity detail = fromHome("FRT001");
        waitFor("the product", () -> texts(detail).contains("Banana"));
        waitFor("Firebase event", () -> analytics.contains("view_item"));
        // The Firebase `view_item` is awaited first, so the product view has been handled before
        // WebEngage's silence is asserted.
        assertFalse(webEngage().contains("event Product Viewed"));
    }

    /** Home loads (tokens and caches), then a product opens as home opens it. */
    private static ProductDetailActivity fromHome(String sku) {
        // The home screen is not returned: only its effects on `App` and the preferences matter to
        // the product screen.
        launch(MainActivity.class, new Intent());
        // Both the category cache and a non-empty admin token must be present.
        waitFor("home's caches", () -> App.getInstance().getCategories() != null && AppSharedPref.read("ADMIN_AUTH_TOKEN", "").length() > 0);
        return launch(ProductDetailActivity.class, new Intent().putExtra("productSku", sku));
    }

    private static Intent started(Activity a) {
        // A one-element array lets the lambda keep the intent it polled. Each poll consumes one
        // queued intent, and the first one found is returned.
        Intent[] found = new Intent[1];
        waitFor("a screen started", () -> (found[0] = shadowOf(a).getNextStartedActivity()) != null);
        return found[0];
    }

    /** WebEngage calls the stand-in server received: type and name. */
    private List<String> webEngage() {
        List<String> out = new ArrayList<>();
        // When the name is JSON null, the entry is the type followed by a single space.
        server.webEngageEvents().forEach(e -> out.add(e.get("type").getAsString() + " " + (e.get("name").isJsonNull() ? "" : e.get("name").getAsString())));
        return out;
    }

    /** Takes what the screen started on its own (the location permission request and the like). */
    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    /** Takes what the screen started until an intent with the action. */
    private static void drain(Activity a, String action) {
        // The loop has no condition. It ends by returning on the first matching action, or by an
        // assertion failure when the queue runs out, and it discards the intents it passes over.
        for (Intent i = shadowOf(a).getNextStartedActivity(); ; i = shadowOf(a).getNextStartedActivity()) {
            assertNotNull("nothing started with " + action, i);
            if (action.equals(i.getAction())) return;
        }
    }
}
