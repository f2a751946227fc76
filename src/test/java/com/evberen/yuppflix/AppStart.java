/*
 * Starts the stub server, builds SplashActivity under Robolectric and polls the application's
 * started-activity queue until the splash hands off to its next screen. That intent is replayed
 * into a real IntroPageActivity or MainActivity, so the screen gets the extras the splash put on
 * it. The screen is given time for its own traffic, then its texts are printed and it is drawn to
 * a PNG named after its class. The server is stopped in a finally block, so a failed or timed-out
 * run still releases it.
 */
package com.evberen.yuppflix;

import android.app.Activity;
import android.content.Intent;

import com.evberen.stubserver.StubServer;
import com.evberen.yuppflix.ui.activity.IntroPageActivity;
import com.evberen.yuppflix.ui.activity.MainActivity;
import com.evberen.yuppflix.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stub server, runs SplashActivity through the app's start
 * to its first screen, prints the texts on that screen and draws it to target/[screen].png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = AppDriver.startServer();
        try {
            System.out.println("Stub server on " + server.url());
            Robolectric.buildActivity(SplashActivity.class).setup();
            // A one-element array, because the lambda below cannot assign a local variable.
            final Intent[] first = new Intent[1];
            AppDriver.waitFor(() -> {
                // getNextStartedActivity takes the intent off the queue, so only a non-null result
                // is kept; a later poll that returns null cannot clear it.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    first[0] = next;
                }
                return first[0] != null;
            }, 60000);
            // Reached when no start was seen within the 60000 ms.
            if (first[0] == null) {
                throw new AssertionError("SplashActivity opened no screen");
            }
            String name = first[0].getComponent().getClassName();
            // Any class other than IntroPageActivity is run as MainActivity.
            Class<? extends Activity> screen = name.equals(IntroPageActivity.class.getName()) ? IntroPageActivity.class : MainActivity.class;
            Activity activity = Robolectric.buildActivity(screen, first[0]).setup().get();
            // Let the screen's own requests and its images come in
            AppDriver.waitFor(() -> false, 3000);
            System.out.println("First screen: " + screen.getSimpleName());
            // layOut runs first so that the text views have been measured and placed before texts
            // walks them.
            for (String text : AppDriver.texts(AppDriver.layOut(activity))) {
                System.out.println("  " + text);
            }
            File png = new File("target/" + screen.getSimpleName() + ".png");
            AppDriver.render(activity, png);
            System.out.println("Drawn to " + png.getAbsolutePath());
        } finally {
            // Runs on success, on failure and on timeout alike.
            server.stop();
        }
    }
}
