// Stand-in for Firebase Remote Config: defaults from an XML resource (<defaultsMap><entry><key/><value/>),
// values fetched from the stand-in server's <hummart.server>standin/remote-config (a JSON object) on a
// background thread; the getters read the activated value, else the default.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private volatile Map<String, String> activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
        this.context = app.getApplicationContext();
    }

    /** The instance of the default FirebaseApp (a new app gets a new, empty instance). */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = "";
                    }
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) defaults.put(key, value);
                    tag = null;
                }
            }
            return Tasks.forResult(null);
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
    }

    /**
     * Fetches the server's values and activates them. Result true when new values were activated;
     * false when the last fetch is younger than the minimum fetch interval (the values stay).
     */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        Thread fetch = new Thread(() -> {
            try {
                synchronized (this) {
                    if (lastFetchMillis != 0 && System.currentTimeMillis() - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000) {
                        result.setResult(false);
                        return;
                    }
                    String server = System.getProperty("hummart.server", "https://shop.example/");
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + "standin/remote-config").openConnection();
                    JSONObject json;
                    try (InputStream in = connection.getInputStream()) {
                        json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                    Map<String, String> values = new HashMap<>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, json.getString(key));
                    }
                    activated = values;
                    lastFetchMillis = System.currentTimeMillis();
                }
                result.setResult(true);
            } catch (Exception ex) {
                result.setException(ex);
            }
        }, "remote-config-fetch");
        fetch.setDaemon(true);
        fetch.start();
        return result.getTask();
    }

    /** The value, or "" when neither activated nor a default. */
    public String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    /** True for 1, true, t, yes, y, on (any case); false otherwise or when there is no value. */
    public boolean getBoolean(String key) {
        String value = value(key);
        // An activated value that is not a true word gives false here, unlike Firebase, which
        // checks it against its false words and otherwise falls back to the default.
        return value != null && TRUE.matcher(value).matches();
    }

    /** The value as a double, or 0 when there is none or it is not a number. */
    public double getDouble(String key) {
        try {
            // An activated value that is not a number gives 0 here, unlike Firebase, which falls
            // back to the default first.
            return Double.parseDouble(value(key));
        } catch (NullPointerException | NumberFormatException ex) {
            return 0;
        }
    }

    private String value(String key) {
        String value = activated.get(key);
        return value != null ? value : defaults.get(key);
    }
}
