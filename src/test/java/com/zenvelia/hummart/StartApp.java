package com.zenvelia.hummart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not a test of the suite): starts the stand-in server, launches the manifest's launcher
 * activity under Robolectric and prints what each screen shows until home has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppDriver {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException {
        // The launcher is found through the manifest's MAIN/LAUNCHER query, not a named class.
        // get(0) takes the first match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        System.out.println("Shop server stand-in at " + server.url());
        Activity screen = launch((Class<Activity>) Class.forName(launcher), main);
        // Each screen is printed and followed until home is reached.
        while (!(screen instanceof MainActivity)) {
            print(screen);
            // Copied to a final local so the lambda can capture it.
            Activity from = screen;
            waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
            screen = follow(from);
        }
        Activity home = screen;
        // loaded: the first product slider shows its products with their add buttons
        waitFor("home", () -> texts(home).contains(home.getString(R.string.lbl_add)));
        print(home);
    }

    private static void print(Activity screen) {
        System.out.println(screen.getClass().getSimpleName() + ": " + String.join(" | ", texts(screen)));
    }
}
