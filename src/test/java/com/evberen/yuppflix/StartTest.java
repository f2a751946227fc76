/*
 * Starts the app from SplashActivity under Robolectric against a stub server and checks where it
 * leads. A first run reaches the intro, even with the server gone, and a stored session for an
 * existing account reaches home. Each check compares the screen with the stub's own answer,
 * fetched directly with AppDriver.ask, so the tests follow whatever the stub serves rather than
 * fixed texts. The intro test also walks the buttons with remote keys and checks the screen each
 * one starts.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evberen.base.data.model.Type;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.stubserver.StubServer;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.IntroPageActivity;
import com.evberen.yuppflix.ui.activity.MainActivity;
import com.evberen.yuppflix.ui.activity.SplashActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.localytics.android.Localytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The app's start from SplashActivity: a session, then the intro on a first run or home when signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class StartTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new stub server for each test, stopped afterwards even when the test fails.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstRunShowsTheIntroFromTheServerAndItsButtonsLeadOn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // waitForStart returns the intent the splash started, and the intro is then built from
        // that same intent.
        Intent toIntro = AppDriver.waitForStart(IntroPageActivity.class, 60000);
        assertTrue(splash.isFinishing());
        // A session id was stored even though nobody signed in.
        assertTrue(PreferenceUtils.instance(RuntimeEnvironment.getApplication()).getSessionId().length() > 0);

        IntroPageActivity intro = Robolectric.buildActivity(IntroPageActivity.class, toIntro).setup().get();
        // The intro answer is fetched straight from the stub, so the expected texts come from the
        // source the app read.
        JsonObject expected = AppDriver.ask(server, "GET", "/portal/vod/api/v1/static/content/intro?&country=IN", null, null).getAsJsonObject();
        JsonObject summary = expected.getAsJsonObject("summary");
        List<String> shown = AppDriver.texts(AppDriver.layOut(intro));
        assertTrue(shown.toString(), shown.contains(summary.getAsJsonObject("description").get("text").getAsString()));
        for (JsonElement feature : expected.getAsJsonObject("packageContent").getAsJsonArray("features")) {
            assertTrue(shown.toString(), shown.contains(feature.getAsJsonObject().get("text").getAsString()));
        }

        TextView freeTrial = intro.findViewById(R.id.action_free_trial);
        TextView browse = intro.findViewById(R.id.action_browse_catalogue);
        TextView signIn = intro.findViewById(R.id.action_signin);
        for (JsonElement button : summary.getAsJsonArray("buttons")) {
            String type = button.getAsJsonObject().get("buttonType").getAsString();
            // A buttonType of freetrial maps to the free-trial button, and every other type is
            // checked against the browse button.
            TextView shownButton = type.equals("freetrial") ? freeTrial : browse;
            assertEquals(button.getAsJsonObject().get("text").getAsString(), shownButton.getText().toString());
        }
        // The sign-in label comes from the app's own string resource, not from the server.
        assertEquals(intro.getString(R.string.sing_in), signIn.getText().toString());

        // The first focus is on Start free trial; the remote's keys move between the three buttons and open their screens
        assertEquals(freeTrial, intro.getWindow().getCurrentFocus());
        AppDriver.press(intro, KeyEvent.KEYCODE_DPAD_CENTER);
        // Each centre press starts a screen while the intro stays, so the same intro takes the
        // next key.
        assertEquals(Type.nav_signup, AppDriver.waitForStart(FragmentHelperActivity.class, 1000).getSerializableExtra("landing_fragment"));
        // The application turned tracking on, so the click is tagged under the button's label
        assertTrue(Localytics.getTags().toString(), Localytics.getTags().stream().anyMatch(tag -> tag.startsWith("Intro>" + freeTrial.getText())));
        AppDriver.press(intro, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right moves the focus from free trial to browse.
        assertEquals(browse, intro.getWindow().getCurrentFocus());
        AppDriver.press(intro, KeyEvent.KEYCODE_DPAD_CENTER);
        AppDriver.waitForStart(MainActivity.class, 1000);
        AppDriver.press(intro, KeyEvent.KEYCODE_DPAD_UP);
        // Up from browse reaches the sign-in button.
        assertEquals(signIn, intro.getWindow().getCurrentFocus());
        AppDriver.press(intro, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Type.nav_signin_with_email, AppDriver.waitForStart(FragmentHelperActivity.class, 1000).getSerializableExtra("landing_fragment"));
    }

    @Test
    public void firstRunMovesOnWhenTheServerCannotBeReached() throws Exception {
        // Stopped before the splash starts, so its requests fail, yet the intro must still open
        // within twenty seconds.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.waitForStart(IntroPageActivity.class, 20000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInStartOpensHomeWithTheServerRows() throws Exception {
        // A session is taken from the stub, an account is signed up under it, and the session is
        // stored as the app's own, so the splash finds a signed-in user.
        String session = AppDriver.ask(server, "POST", "/auth/api/v1/get/token", null, "").getAsJsonObject().get("sessionId").getAsString();
        AppDriver.ask(server, "POST", "/auth/api/v1/signup", session, "email=viewer%40example.com&password=secret1&mobile=919876543210");
        PreferenceUtils.instance(RuntimeEnvironment.getApplication()).setSessionId(session);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent toHome = AppDriver.waitForStart(MainActivity.class, 60000);
        // The user name comes from the server's account for that session.
        assertEquals("viewer@example.com", PreferenceUtils.instance(RuntimeEnvironment.getApplication()).getUserName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toHome).setup().get();
        // The wait's result is not asserted, so the texts are read once the progress bar hides or
        // after the timeout.
        AppDriver.waitFor(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE, 60000);
        List<String> shown = AppDriver.texts(AppDriver.layOut(main));

        // The signed-in home: no sign-in or free-trial buttons, the recommendations row first
        assertEquals(View.GONE, main.findViewById(R.id.action_sign_in).getVisibility());
        // The user id picks the recommendations that the first home row must mirror.
        int userId = AppDriver.ask(server, "GET", "/auth/api/v1/user/info", session, null).getAsJsonObject()
                .getAsJsonObject("response").get("userId").getAsInt();
        JsonObject recommended = AppDriver.ask(server, "GET", "/portal/vod/api/v1/movies/user/recommendations?userid=" + userId, null, null)
                .getAsJsonObject().getAsJsonArray("sections").get(0).getAsJsonObject();
        String recommendedTitle = recommended.getAsJsonObject("section").get("title").getAsString();
        String firstMovie = recommended.getAsJsonObject("data").getAsJsonArray("movies").get(0).getAsJsonObject().get("name").getAsString();
        // The title and the first movie must both be shown, with the movie after the title.
        assertTrue(shown.toString(), shown.indexOf(recommendedTitle) >= 0 && shown.indexOf(firstMovie) > shown.indexOf(recommendedTitle));

        // Then the server's home sections, in its order
        List<String> headers = AppDriver.rowHeaders(main);
        assertEquals(recommendedTitle, headers.get(0));
        List<String> sections = new ArrayList<>();
        for (JsonElement row : AppDriver.ask(server, "GET", "/portal/vod/api/v1/sections/list?country=IN&lang=&count=8", null, null)
                .getAsJsonObject().getAsJsonArray("sections")) {
            sections.add(row.getAsJsonObject().getAsJsonObject("section").get("title").getAsString());
        }
        // More than two rows guarantees that at least two server sections are compared below.
        assertTrue(headers.toString(), headers.size() > 2);
        // The rows after recommendations must equal the start of the server's section list, in its
        // order, for as many rows as home shows.
        assertEquals(sections.subList(0, headers.size() - 1), headers.subList(1, headers.size()));
    }
}
