package com.zenvelia.hummart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.zenvelia.hummart.model.CustomerResponseAndTokenModel;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppSharedPref;

import standin.server.ShopServer;

/** Runs the app as Android would, against the stand-in shop server (a fresh one for each test). */
public abstract class AppDriver {
    protected ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start(0);
        // Set before any activity is built, so everything the test runs talks to this test's
        // server.
        System.setProperty("hummart.server", server.url());
        // Robolectric starts each test's clock again but keeps the animation clock's last reading
        // from the test before; reading it once here brings it back, or a smooth scroll can start
        // ahead of the frames' time and stop at once, short of its target.
        AnimationUtils.currentAnimationTimeMillis();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs a customer in through the server's code flow and stores the login as VerifyActivity does
     * (for jobs that start from a signed-in customer; the login job itself runs through the screens).
     */
    protected void signIn(String phone) throws java.io.IOException {
        String url = "https://shop.example/otplogin/customer/RegisterApp";
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.sendCode(url, phone, 0).execute();
        // The code is read from the server, where the SMS would carry it.
        CustomerResponseAndTokenModel login = api.validateRegistrationCode(url, phone, server.lastCode(phone)).execute().body();
        AppSharedPref.write("CUSTOMER_ID", String.valueOf(login.getRegisterResponseModel().getEntity_id()));
        // Stored with the "Bearer " prefix and sent as it is, which is why a test can swap in
        // "Bearer expired".
        AppSharedPref.write("AUTH_TOKEN", "Bearer " + login.getCustomeToken());
        AppSharedPref.write("IS_CUSTOMER_LOGIN", true);
        AppSharedPref.write("EMAIL", login.getRegisterResponseModel().getEmail());
        AppSharedPref.write("PHONE", phone);
    }

    /** Creates, starts and resumes an activity from the intent, as Android does. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup runs create, start, postCreate, resume and makes the window visible.
        return controller.setup().get();
    }

    /** Starts the activity that the given one asked for, or returns null. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        // Takes the intent off the queue, so a second call returns the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        try {
            // Needs an explicit component; the class is loaded from its name.
            return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and lets time pass) until the condition holds, or fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time while idleFor moves the looper's fake clock, so timers
        // fire fast. The sleep gives background threads real time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown text views of an activity, in layout order; the express badge by its icon's description. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // GONE and INVISIBLE views are both skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // The badge is an image, so its content description is what the tests look for.
        if (view.getId() == R.id.expressDelivery) out.add(view.getContentDescription().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
