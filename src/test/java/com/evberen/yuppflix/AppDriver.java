/*
 * Test helper that points the app at a stub server and then drives and reads its UI. startServer
 * must run before the application builds its request and preference singletons. waitFor is the
 * loop the other waits use: it runs the main looper between checks, so posted callbacks and
 * answers delivered to the main thread get handled. press, layOut and the text readers act on the
 * activity's window at the 1920x1080 size the TV qualifier gives. ask goes around the app,
 * straight to the server.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;

import com.evberen.base.data.remote.HttpRequest;
import com.evberen.base.data.remote.VolleyHelper;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.stubserver.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stub server: starts the server and points the app at
 * it, waits for the app's requests, and reads and draws what an activity shows.
 */
final class AppDriver {

    /** A 1920x1080 television screen. */
    static final String TV = "w960dp-h540dp-land-television-xhdpi";

    /**
     * Only static helpers; no instances.
     */
    private AppDriver() {
    }

    /**
     * Starts the stub server on a free port, points the app at it and drops the request singletons
     * that an earlier test's application may hold.
     */
    static StubServer startServer() throws Exception {
        return startServer(0);
    }

    /** The same on the given port (0: a free one). */
    static StubServer startServer(int port) throws Exception {
        // Each class keeps its singleton in a static mInstance field; nulling them by reflection
        // makes the new test's application build fresh ones. getDeclaredField throws
        // NoSuchFieldException if a class lacks the field.
        for (Class<?> singleton : new Class<?>[]{YuppFlixRequest.class, HttpRequest.class, VolleyHelper.class, PreferenceUtils.class}) {
            Field field = singleton.getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // A TV has no touch screen: focus moves with the D-pad
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        StubServer server = StubServer.start(port);
        // The url goes into the api.server system property before any activity of the test runs.
        System.setProperty("api.server", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    static boolean waitFor(BooleanSupplier condition, long millis) {
        // The main looper is idled before each check, so the condition is tested at least once
        // even with a zero timeout; with 10000 the loop gives up at the first failed check made
        // past ten seconds of wall-clock time.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The 20 ms sleep gives other threads time to post their results to the main
                // looper between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption restores the flag and gives up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits for the app to start an activity of that class and returns its intent. */
    static Intent waitForStart(Class<? extends Activity> activity, long millis) {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Every started intent is drained from the queue and the last one for the class is
            // kept; intents for other classes are dropped, so a later call will not see them.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        }, millis);
        // Fails the test, naming the class, if none came within the time.
        assertNotNull(activity.getSimpleName() + " was not started", started[0]);
        return started[0];
    }

    /**
     * Presses a key of the remote: down and up go through the window's input stages as on a
     * device, so that an arrow key nobody handles moves the focus the way the framework does. The
     * activity's window has the input focus, as the shown activity's window has on a device.
     */
    static void press(Activity activity, int keyCode) {
        ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
        // The shadow's focus change is sent only when the window lacks focus, giving it the input
        // focus the shown activity's window has on a device.
        if (!activity.hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        }
        // Both events are needed: the framework moves focus for an unhandled arrow on the down,
        // and a center press completes on the up; idling afterwards runs what the handling posted.
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views under root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts inside
        // INVISIBLE or GONE containers are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Texts are trimmed and blank ones skipped; the walk is depth-first, parent before
            // children.
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first shown text view under view that shows exactly that text, or null. */
    static View withText(View view, String text) {
        // contentEquals compares with whatever CharSequence the view holds, such as a Spanned, and
        // isShown also requires every ancestor to be visible.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The headers of the rows that the fragment in the activity's fragmentContainer shows. */
    static List<String> rowHeaders(Activity activity) {
        List<String> headers = new ArrayList<>();
        // The fragment must be a RowsFragment from the platform fragment manager or the cast
        // fails; rows without a header add nothing, so the list can be shorter than the adapter.
        ObjectAdapter rows = ((RowsFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentContainer)).getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            HeaderItem header = ((Row) rows.get(i)).getHeaderItem();
            if (header != null) {
                headers.add(header.getName());
            }
        }
        return headers;
    }

    /** Lays the activity's window out at 1920x1080. */
    static View layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Exactly 1920x1080 pixels matches the TV qualifier: 960dp by 540dp at xhdpi, two pixels
        // per dp.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1920, 1080);
        return decor;
    }

    /** Draws the activity's window into a PNG file. */
    static void render(Activity activity, File png) throws IOException {
        View decor = layOut(activity);
        // The bitmap has the same size as the layout; the directories are created before writing.
        Bitmap bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        // PNG is lossless, so the quality value 100 has no effect.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Asks the stub server directly (not through the app) and parses its JSON answer. */
    static JsonElement ask(StubServer server, String method, String pathAndQuery, String sessionId, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        // The session id goes in a session-id header only when one is given.
        if (sessionId != null) {
            connection.setRequestProperty("session-id", sessionId);
        }
        if (form != null) {
            // A form makes the request carry a URL-encoded body; callers pass it already encoded,
            // as "user=...&password=...&type=1".
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws an IOException for an error status instead of handing over a
        // body, so only successful answers get parsed.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
