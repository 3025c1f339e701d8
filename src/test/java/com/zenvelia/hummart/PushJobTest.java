/*
 * Drives push notifications and deep links through the app's FCM service. It checks what the
 * device would see: uploaded tokens, shown notifications, the activities that taps, actions and
 * dismissals start, and the events that reach Firebase Analytics. Data messages arrive as Android
 * delivers them, as a broadcast whose resulting service start is fed to one
 * MyFireBaseMessagingService reused for the whole test, and push returns the notification that
 * appeared. Deep links open MainActivity with the link as its data and collect the in-app screen
 * it starts. The analytics listener is registered before each test and removed after, and the list
 * it fills is static.
 */
package com.zenvelia.hummart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.measurement.AppMeasurement;
import com.zenvelia.hummart.fcm.MyFireBaseMessagingService;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.DeepLinkData;
import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.LandingPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** J11 push notifications (FCM and WebEngage) and app deep links. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest extends AppDriver {
    /** Events that reached Firebase Analytics, with their item id where they carry one. */
    static final List<String> analytics = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each event is stored by name, with ":" and the item id appended when its parameters carry
     * item_id. So "push_notification_receive:105" names both the event and the push's reference
     * id.
     */
    private static final AppMeasurement.OnEventListener RECORD = (origin, name, params, time) -> {
        synchronized (PushJobTest.class) {
            analytics.add(name + (params.containsKey("item_id") ? ":" + params.getString("item_id") : ""));
        }
    };

    private Application app;
    private NotificationManager notifications;
    /**
     * Created on the first deliver and then reused, so every message in a test reaches the same
     * service instance.
     */
    private ServiceController<MyFireBaseMessagingService> service;
    /**
     * The start id for each startCommand, raised before use so the ids run 1, 2, 3 within a test.
     */
    private int starts;

    /** Records what reaches Firebase Analytics. */
    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        listenToAnalytics(app);
        // A fixed ANDROID_ID, because the server keys uploaded tokens by it, as fcmTokens().get
        // below shows.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    static void listenToAnalytics(Application app) {
        // Clearing first drops events left by an earlier test, since the list is static.
        analytics.clear();
        AppMeasurement.getInstance(app).registerOnMeasurementEventListener(RECORD);
    }

    @After
    public void stopListening() {
        // Unregistering keeps RECORD from staying on AppMeasurement after this test ends.
        AppMeasurement.getInstance(app).unregisterOnMeasurementEventListener(RECORD);
    }

    @Test
    public void tokenUploadedThenPushesShowAndOpenTheirScreens() throws Exception {
        signIn("03001234567");
        CheckoutJobTest.adminLogin();
        // onNewToken is called directly on a freshly created service, not through a delivered
        // message.
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get().onNewToken("token-1");
        waitFor("token uploaded", () -> AppSharedPref.read("FCM_TOKEN_UPLOADED", false));
        // The server keeps the token and the signed-in mobile number under the device's
        // ANDROID_ID.
        assertEquals("token-1", server.fcmTokens().get("a1b2c3d4e5f60718").get("device_token"));
        assertEquals("03001234567", server.fcmTokens().get("a1b2c3d4e5f60718").get("mobile_number"));
        // The token also reaches WebEngage, as an entry of type registration_id.
        waitFor("token at WebEngage", () -> server.webEngageEvents().toString().contains("\"name\":\"token-1\",\"type\":\"registration_id\""));
        server.cut.add("device/register");  // a new token's upload breaks off, with an error that has no message
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get().onNewToken("token-2");
        // The default of true means a missing key never ends this wait; only a false stored after
        // the failed upload does.
        waitFor("upload failed", () -> !AppSharedPref.read("FCM_TOKEN_UPLOADED", true));

        // Keys and values alternate. The image path is fetched from the test server, which gives
        // the picture checked below.
        Notification fruits = push("title", "Fruit week", "description", "Fresh fruits for you", "banner_type", "category",
                "refrence_id", "105", "image", "media/banners/fruit-week.jpg", "campaign_name", "fruit_week");
        assertEquals("Fruit week", fruits.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull("the picture from the server", fruits.extras.get(Notification.EXTRA_PICTURE));
        // Tapping launches what the content intent names, here the product list for category 105.
        Activity list = tap(fruits);
        assertEquals(ProductListActivity.class, list.getClass());
        waitFor("the category's products", () -> texts(list).contains("Banana"));
        // Sending the delete intent stands in for the user swiping the notification away.
        fruits.deleteIntent.send();
        // containsAll ignores order and extra events. The receive event carries 105 as item_id,
        // the campaign_name is recorded as an event of its own, and the swipe records the dismiss
        // event.
        waitFor("received, dismissed and campaign events", () -> analytics.containsAll(List.of(
                "push_notification_receive:105", "fruit_week", "push_notification_dismiss")));

        Notification milk = push("title", "Fresh milk", "description", "Straight from the farm", "banner_type", "product", "refrence_id", "DRY001");
        assertEquals("Straight from the farm", milk.extras.getString(Notification.EXTRA_BIG_TEXT));
        Activity detail = tap(milk);
        assertEquals(ProductDetailActivity.class, detail.getClass());
        waitFor("the product", () -> texts(detail).contains("Fresh Milk"));

        // a newer push keeps the older one's tap and dismissal its own
        Notification tomato = push("title", "Tomatoes are in", "description", "Firm red tomatoes", "banner_type", "product",
                "refrence_id", "VEG001", "campaign_name", "tomato_day");
        // Each notification keeps its own pending intents. After the tomato push, the milk tap
        // still names DRY001, and the fruit week delete intent is neither canceled nor
        // overwritten.
        assertEquals("VEG001", shadowOf(tomato.contentIntent).getSavedIntent().getStringExtra("productSku"));
        assertEquals("DRY001", shadowOf(milk.contentIntent).getSavedIntent().getStringExtra("productSku"));
        assertFalse(shadowOf(fruits.deleteIntent).isCanceled());
        assertEquals("fruit_week", shadowOf(fruits.deleteIntent).getSavedIntent().getStringExtra("campaign_name"));
    }

    @Test
    public void webEngagePushIsShownByWebEngageAndItsTapAndActionOpenTheProduct() throws Exception {
        // A WebEngage payload arrives as one JSON string in message_data. banner_type and
        // refrence_id sit in its custom list, and callToActions become notification actions.
        String message = "{\"title\":\"Bread is back\",\"message\":\"Brown bread in stock\","
                + "\"custom\":[{\"key\":\"banner_type\",\"value\":\"product\"},{\"key\":\"refrence_id\",\"value\":\"DRY002\"}],"
                + "\"callToActions\":[{\"id\":\"buy\",\"text\":\"Buy now\"}]}";
        Notification shown = push("source", "webengage", "message_data", message);
        assertEquals("Bread is back", shown.extras.getString(Notification.EXTRA_TITLE));
        // The pending intent is sent, not launched, so the started activity is read from the
        // application's queue.
        shown.contentIntent.send();
        Intent opened = startedActivity();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("DRY002", opened.getStringExtra("productSku"));

        Notification again = push("source", "webengage", "message_data", message);
        // The same message is pushed again to get a fresh notification whose first action is the
        // "Buy now" button.
        assertEquals("Buy now", again.actions[0].title.toString());
        again.actions[0].actionIntent.send();
        assertEquals("DRY002", startedActivity().getStringExtra("productSku"));
    }

    @Test
    public void deepLinksAreResolvedByTheServerAndRouted() {
        // The server resolves each link. A landing page link carries its reference id on the
        // banner model.
        Intent landing = deepLink("https://shop.example/summer");
        assertEquals(LandingPageActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("summer", ((HomePageBannerModel) landing.getSerializableExtra("bannerModel")).getReferenceId());

        Intent category = deepLink("https://shop.example/fruits-vegetables/fresh-fruits.html");
        assertEquals(ProductListActivity.class.getName(), category.getComponent().getClassName());
        CategoryModel model = category.getParcelableExtra("category");
        // The category may come as a CategoryModel extra or as a categoryID int, and either way it
        // must be 105.
        assertEquals(105, model != null ? model.getId() : category.getIntExtra("categoryID", 0));

        Activity product = launch(ProductDetailActivity.class, deepLink("https://shop.example/banana.html"));
        waitFor("the product", () -> texts(product).contains("Banana"));

        Intent cms = deepLink("https://shop.example/summer-offers");
        assertEquals(ProductListActivity.class.getName(), cms.getComponent().getClassName());
        // A CMS page opens the product list with the page's title on DeepLinkData.
        assertEquals("Summer Offers", ((DeepLinkData) cms.getParcelableExtra("deepLinkData")).getCmsTitle());

        Activity about = launch(DescriptionActivity.class, deepLink("https://shop.example/about-us"));
        assertTrue(texts(about).contains(about.getString(R.string.about_us_content)));

        // a link the server does not know opens nothing but home
        MainActivity home = launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/no-such-page")));
        waitFor("home loaded", () -> ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.main_recycler_view)).getAdapter() != null);
        // Every started intent is drained. None may name a component in the app's package, while
        // intents without a component or for other packages pass.
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity())
            assertFalse(i.toString(), app.getPackageName().equals(i.getComponent() == null ? null : i.getComponent().getPackageName()));

        // a link whose answer breaks off, with an error that has no message, leaves home open
        server.cut.add("webengage");
        MainActivity cut = launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/summer")));
        // The toast's text "null" shows that the error without a message reached the user, and
        // home stays open.
        waitFor("the failure shown", () -> "null".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cut.isFinishing());
    }

    @Test
    public void pushMistakesAndFallbacks() throws Exception {
        // no admin token yet: the token is kept, not uploaded
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get().onNewToken("token-2");
        // With no admin login, the token is only stored under FCM_TOKEN and the server receives
        // none.
        assertEquals("token-2", AppSharedPref.read("FCM_TOKEN", ""));
        assertTrue(server.fcmTokens().isEmpty());

        // a category push whose id is no number, or is missing (WebEngage), opens home
        Notification broken = push("title", "Broken", "description", "x", "banner_type", "category", "refrence_id", "fruits");
        // "fruits" is not a number, so the tap falls back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(broken.contentIntent).getSavedIntent().getComponent().getClassName());
        // This WebEngage category message has no refrence_id at all, and its tap also opens home.
        push("source", "webengage", "message_data", "{\"title\":\"Broken\",\"message\":\"x\",\"custom\":[{\"key\":\"banner_type\",\"value\":\"category\"}],"
                + "\"callToActions\":[{\"id\":\"go\",\"text\":\"Go\"}]}").contentIntent.send();
        assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());
        // an info push and a too short image: text only, opens home
        Notification info = push("title", "Delivery info", "description", "We deliver on Sundays", "banner_type", "redirectionInfo",
                "refrence_id", "", "image", "a.jpg");
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        assertNull(info.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(info.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The home intent of an info push carries no notificationModel extra.
        assertFalse(tap.hasExtra("notificationModel"));
    }

    /** Delivers an FCM data message and returns the notification it shows. */
    private Notification push(String... keyValues) {
        // A snapshot of what was listed before delivery, so the new notification can be told apart
        // from earlier ones.
        List<Notification> before = shadowOf(notifications).getAllNotifications();
        deliver(keyValues);
        waitFor("notification", () -> shadowOf(notifications).getAllNotifications().size() > before.size());
        List<Notification> now = new ArrayList<>(shadowOf(notifications).getAllNotifications());
        now.removeAll(before);
        // Messages are delivered one at a time, so the first new entry is the one this push
        // showed.
        return now.get(0);
    }

    /** Delivers an FCM data message as Android does: a broadcast to Firebase's receiver, which starts the messaging service. */
    private void deliver(String... keyValues) {
        // The RECEIVE action aimed at the app's package reaches Firebase's own receiver, and a
        // random google.message_id gives each delivery its own id.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("google.message_id", UUID.randomUUID().toString());
        // Arguments are taken in pairs, so an odd count fails with ArrayIndexOutOfBoundsException
        // on keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) message.putExtra(keyValues[i], keyValues[i + 1]);
        app.sendBroadcast(message);
        // A one-slot array lets the lambda store the found intent, since captured locals must be
        // effectively final.
        Intent[] start = new Intent[1];
        waitFor("messaging service started", () -> {
            // All queued service starts are drained and the last MESSAGING_EVENT one is kept;
            // other starts are skipped.
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
                if ("com.google.firebase.MESSAGING_EVENT".equals(i.getAction())) start[0] = i;
            return start[0] != null;
        });
        if (service == null) service = Robolectric.buildService(MyFireBaseMessagingService.class, start[0]).create();
        // startCommand hands the intent to the service as a real start would, with a new start id
        // each time.
        service.withIntent(start[0]).startCommand(0, ++starts);
    }

    /** Taps a notification: Android starts the activity its intent names. */
    private static Activity tap(Notification n) {
        PendingIntent tap = n.contentIntent;
        // The saved intent is read from the PendingIntent instead of being sent, so the activity
        // can be launched here and returned.
        Intent intent = shadowOf(tap).getSavedIntent();
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Intent startedActivity() {
        Intent[] found = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait; each call
        // takes the next started activity off the queue.
        waitFor("an activity started", () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Opens the link as Android does (home with the link as its data) and returns the app screen home opens for it. */
    private Intent deepLink(String link) {
        MainActivity home = launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        Intent[] found = new Intent[1];
        waitFor("the screen for " + link, () -> {
            for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity())
                if (i.getComponent() != null && app.getPackageName().equals(i.getComponent().getPackageName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }
}
