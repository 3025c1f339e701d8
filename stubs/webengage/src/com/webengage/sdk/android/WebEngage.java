// Stand-in for the WebEngage SDK's entry point. Tracking (events, user, registration id) is posted as
// JSON {"type", "name", "data"} to <hummart.server>standin/webengage/track through the app's
// utils.a.d, on a background thread. A push (receive) is shown as a notification whose click, action
// and dismissal reach the registered PushNotificationCallbacks.
package com.webengage.sdk.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.webengage.sdk.android.actions.render.CallToAction;
import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;
import com.webengage.sdk.android.utils.a.e;
import com.webengage.sdk.android.utils.a.f;
import com.webengage.sdk.android.utils.a.g;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared instance holds the application context and config that engage sets, so engage has to
 * run before send or receive, because both read that context. send queues each request on a single
 * daemon thread, which runs them one after another and logs a failure instead of throwing. receive
 * lets each registered callback replace the parsed push in turn. It then keeps the final push in
 * shownPushes under a counter id until the click or dismissal broadcast for that id removes it, so
 * a second broadcast for the same notification finds nothing and returns. The same counter also
 * supplies the PendingIntent request codes, so notification ids are not consecutive.
 */
public class WebEngage {
    private static final String TAG = "WebEngage";
    private static final String ACTION_CLICK = "com.webengage.sdk.android.PUSH_CLICK";
    private static final String ACTION_DISMISS = "com.webengage.sdk.android.PUSH_DISMISS";
    private static final String CHANNEL_ID = "webengage";
    private static final WebEngage instance = new WebEngage();
    private static final List<PushNotificationCallbacks> pushCallbacks = new CopyOnWriteArrayList<>();

    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "webengage-sender");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, PushNotificationData> shownPushes = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final User user = new User(this);
    private final Analytics analytics = new Analytics(this);
    private Context context;
    private WebEngageConfig config;

    /** Starts the SDK (called by WebEngageActivityLifeCycleCallbacks). */
    static void engage(Context context, WebEngageConfig config) {
        instance.context = context.getApplicationContext();
        instance.config = config;
        IntentFilter filter = new IntentFilter(ACTION_CLICK);
        filter.addAction(ACTION_DISMISS);
        instance.context.registerReceiver(instance.pushActions, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static WebEngage get() {
        return instance;
    }

    public static void registerPushNotificationCallback(PushNotificationCallbacks callbacks) {
        pushCallbacks.add(callbacks);
    }

    /** The device's push token. */
    public void setRegistrationID(String registrationId) {
        send("registration_id", registrationId, Collections.emptyMap());
    }

    public User user() {
        return user;
    }

    public Analytics analytics() {
        return analytics;
    }

    /**
     * Shows a WebEngage push: data holds "source" = "webengage" and "message_data", the JSON that
     * PushNotificationData reads. Each call to action becomes a notification action.
     */
    public void receive(Map<String, String> data) {
        PushNotificationData push;
        try {
            push = new PushNotificationData(data.get("message_data"));
        } catch (Exception ex) {
            Log.e(TAG, "Unreadable push: " + data, ex);
            return;
        }
        for (PushNotificationCallbacks callbacks : pushCallbacks) {
            PushNotificationData changed = callbacks.onPushNotificationReceived(context, push);
            if (changed != null) push = changed;
        }
        int id = ids.incrementAndGet();
        shownPushes.put(id, push);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(push.getTitle())
                .setContentText(push.getContentText())
                .setAutoCancel(true)
                .setContentIntent(pushAction(ACTION_CLICK, id, null))
                .setDeleteIntent(pushAction(ACTION_DISMISS, id, null));
        for (CallToAction callToAction : push.getCallToActions()) {
            builder.addAction(0, callToAction.getText(), pushAction(ACTION_CLICK, id, callToAction.getId()));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(TAG, id, builder.build());
        for (PushNotificationCallbacks callbacks : pushCallbacks) {
            callbacks.onPushNotificationShown(context, push);
        }
    }

    private PendingIntent pushAction(String action, int id, String actionId) {
        Intent intent = new Intent(action).setPackage(context.getPackageName())
                .putExtra("id", id).putExtra("actionId", actionId);
        return PendingIntent.getBroadcast(context, ids.incrementAndGet(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // Click on the notification or one of its actions, or its dismissal. The callbacks are asked in
    // turn until one handles the click; an unhandled click on the notification opens the app.
    private final BroadcastReceiver pushActions = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra("id", 0);
            PushNotificationData push = shownPushes.remove(id);
            if (push == null) return;
            if (ACTION_DISMISS.equals(intent.getAction())) {
                for (PushNotificationCallbacks callbacks : pushCallbacks) {
                    callbacks.onPushNotificationDismissed(context, push);
                }
                return;
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(TAG, id);
            String actionId = intent.getStringExtra("actionId");
            for (PushNotificationCallbacks callbacks : pushCallbacks) {
                if (actionId == null ? callbacks.onPushNotificationClicked(context, push)
                        : callbacks.onPushNotificationActionClicked(context, push, actionId)) {
                    return;
                }
            }
            if (actionId == null) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    /** Posts {"type", "name", "data"} to the tracking endpoint on the sender thread. */
    void send(String type, String name, Map<String, ? extends Object> data) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        body.put("name", name);
        body.put("data", data);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Content-Encoding", "gzip");
        headers.put("X-WebEngage-Key", config == null ? "" : config.getWebEngageKey());
        if (config != null && config.getDebugMode()) Log.d(TAG, "track " + body);
        String url = System.getProperty("hummart.server", "https://shop.example/") + "standin/webengage/track";
        f request = new f.a(url, e.POST).a(headers).b(body).a("track").c(type).a();
        sender.execute(() -> {
            g response = request.a(context);
            response.n();
            if (response.a() != null || response.d() != 200) {
                Log.w(TAG, "track failed: " + response.d(), response.a());
            }
        });
    }
}
