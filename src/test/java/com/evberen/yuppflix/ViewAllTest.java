/*
 * Exercises the view-all grid and the browse screens' error handling under Robolectric against a
 * stub server. Home screens come from the BrowseRowsTest helpers. A view-all screen is reached
 * either by clicking a row's last card or through NavigationUtil, and open builds it from the
 * intent the app started. The grid's adapter is reached through two nested fragments and compared
 * with what the stub serves. Paging is driven by moving the selection or pressing down while the
 * main looper's clock is advanced by hand. The remaining tests end the session on the server or
 * stop the server, then check where the app goes or which dialog it shows.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.evberen.base.data.model.Episode;
import com.evberen.base.data.model.PlayItem;
import com.evberen.base.data.model.Type;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.stubserver.StubServer;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.MainActivity;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.activity.SimpleActivity;
import com.evberen.yuppflix.ui.fragment.common.CommonViewAllFragment;
import com.evberen.yuppflix.ui.fragment.common.VerticalGridViewAllFragment;
import com.evberen.yuppflix.util.NavigationUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.ShadowOverlayContainer;
import androidx.leanback.widget.VerticalGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The view-all grid of a section, and the branches the browsing screens rest on: session expiry and error answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class ViewAllTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The grid is a child fragment of the CommonViewAllFragment held in the activity's container.
     * Either cast fails if a different fragment sits there.
     */
    private static VerticalGridViewAllFragment grid(SimpleActivity screen) {
        CommonViewAllFragment common = (CommonViewAllFragment) screen.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        return (VerticalGridViewAllFragment) common.getChildFragmentManager().findFragmentById(R.id.landing_fragment_container);
    }

    /** Opens the view-all screen of the intent and waits for its first page. */
    private static SimpleActivity open(Intent intent) {
        SimpleActivity screen = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        // The wait's result is not checked, so after five seconds the test goes on even with the
        // progress bar still visible.
        AppDriver.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE, 5000);
        // Laid out so that the cards have views whose texts can be read.
        AppDriver.layOut(screen);
        return screen;
    }

    /** Presses down and lets the grid's scroll run out. */
    private static void down(SimpleActivity screen) {
        AppDriver.press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        // One second of looper time lets the grid's scroll finish before the next press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static int backgroundResource(SimpleActivity screen) {
        Drawable background = BackgroundManager.getInstance(screen).getDrawable();
        // The shadow reports which drawable resource the background was created from, and the
        // tests compare that with R.drawable ids.
        return shadowOf(background).getCreatedFromResId();
    }

    @Test
    public void viewAllGridPagesOnScrollingAndShowsNoDataWhenEmpty() throws Exception {
        MainActivity main = BrowseRowsTest.signedOutHome();
        // Home's "view all" of a movie section: its movies in the section's order, under its title
        ObjectAdapter atoz = BrowseRowsTest.row(main, 6);
        // The last card of the A to Z row is its view-all entry, and clicking it starts the
        // view-all screen.
        BrowseRowsTest.select(main, 6, atoz.size() - 1).performClick();
        SimpleActivity movies = open(AppDriver.waitForStart(SimpleActivity.class, 1000));
        List<String> names = new ArrayList<>();
        // The server's A to Z list, fetched directly, gives the expected names and their order.
        for (JsonElement movie : AppDriver.ask(server, "GET", "/api/v1/movies/list?&count=30&sort=alphabetical&sections=atoz&genres=all&lang=&last_index=-1", null, null)
                .getAsJsonObject().getAsJsonArray("movies")) {
            names.add(movie.getAsJsonObject().get("name").getAsString());
        }
        List<String> shown = AppDriver.texts(movies.getWindow().getDecorView());
        assertEquals("All Movies A to Z", shown.get(0));
        // Filtering the shown texts down to the movie names compares the order while ignoring
        // every other label.
        assertEquals(names, shown.stream().filter(names::contains).collect(java.util.stream.Collectors.toList()));
        assertEquals(names.size(), grid(movies).getAdapter().size());

        // The episodes of a TV section, 25 to a page: the next page comes when the last row is reached
        BrowseRowsTest.choose(main, 3);
        // Selecting the last row makes home load more rows. The loop repeats until some row holds
        // Episode items, waiting up to two seconds for each new batch.
        while (BrowseRowsTest.rowOf(main, Episode.class) < 0) {
            int rows = BrowseRowsTest.rowsFragment(main).getAdapter().size();
            BrowseRowsTest.select(main, rows - 1, 0);
            AppDriver.waitFor(() -> BrowseRowsTest.rowsFragment(main).getAdapter().size() > rows, 2000);
        }
        int latestRow = BrowseRowsTest.rowOf(main, Episode.class);
        ObjectAdapter latest = BrowseRowsTest.row(main, latestRow);
        BrowseRowsTest.select(main, latestRow, latest.size() - 1).performClick();
        SimpleActivity episodes = open(AppDriver.waitForStart(SimpleActivity.class, 1000));
        VerticalGridViewAllFragment grid = grid(episodes);
        // The first page holds exactly 25 episodes.
        assertEquals(25, grid.getAdapter().size());
        List<String> cards = AppDriver.texts(episodes.getWindow().getDecorView());
        assertEquals("Latest Episodes", cards.get(0));
        // An episode card's first text, right after the screen title, is its subtitle.
        assertEquals(((Episode) grid.getAdapter().get(0)).getSubtitle(), cards.get(1));
        // Selecting position 20, near the end of the first page, makes the grid ask for the next
        // page.
        grid.setSelectedPosition(20);
        AppDriver.waitFor(() -> grid.getAdapter().size() > 25, 5000);
        // The server's second page follows the first in the grid
        JsonArray all = AppDriver.ask(server, "GET", "/portal/api/v2/section/data?sections=latestepisodes&count=100&last_index=-1&lang=", null, null)
                .getAsJsonObject().getAsJsonArray("response").get(0).getAsJsonObject().getAsJsonArray("data");
        // Item 25, the first of the second page, must be the 26th episode of a single 100-item
        // answer from the server.
        assertEquals(all.get(25).getAsJsonObject().get("id").getAsInt(), ((Episode) grid.getAdapter().get(25)).getId());
        // With data shown, the screen keeps the normal app background.
        assertEquals(R.drawable.app_background, backgroundResource(episodes));
        // An episode of the grid plays
        Episode first = (Episode) grid.getAdapter().get(0);
        grid.setSelectedPosition(0);
        VerticalGridView cardsView = grid.getView().findViewById(androidx.leanback.R.id.browse_grid);
        AppDriver.waitFor(() -> {
            // Lays out again on each poll until the first card has a view holder to click.
            AppDriver.layOut(episodes);
            return cardsView.findViewHolderForAdapterPosition(0) != null;
        }, 2000);
        View card = cardsView.findViewHolderForAdapterPosition(0).itemView;
        (card instanceof ShadowOverlayContainer ? ((ShadowOverlayContainer) card).getWrappedView() : card).performClick();
        PlayItem played = (PlayItem) AppDriver.waitForStart(PlayerActivity.class, 5000).getSerializableExtra("play_item");
        // The player receives the clicked episode inside its play item.
        assertEquals(first.getId(), ((Episode) played.getPlayItem()).getId());

        // A section with nothing in it: an empty grid on the no-data background
        NavigationUtil.instance(main).navigateToViewAll("nosuchsection", "popular", "Nothing here", Type.movie, "test");
        SimpleActivity empty = open(AppDriver.waitForStart(SimpleActivity.class, 1000));
        // The background switches to the no-data image once the empty answer is handled, within
        // five seconds.
        AppDriver.waitFor(() -> backgroundResource(empty) == R.drawable.bg_no_data_available, 5000);
        assertEquals(0, grid(empty).getAdapter().size());
        assertEquals(R.drawable.bg_no_data_available, backgroundResource(empty));
    }

    @Test
    public void anEmptySectionAnswerEndsTheGrid() throws Exception {
        MainActivity main = BrowseRowsTest.signedOutHome();
        // A show section with nothing in it: an empty grid on the no-data background
        NavigationUtil.instance(main).navigateToViewAll("nosuchsection", "", "Nothing here", Type.tvshow, "test");
        SimpleActivity empty = open(AppDriver.waitForStart(SimpleActivity.class, 1000));
        assertEquals(0, grid(empty).getAdapter().size());
        assertEquals(R.drawable.bg_no_data_available, backgroundResource(empty));

        // In English and Telugu the latest episodes make two full pages; the third answer is empty
        // and adds nothing
        PreferenceUtils.instance(main).setPreferredLanguage("en,te");
        String path = "/portal/api/v2/section/data";
        // Answers to this path so far, a baseline for counting only the requests this grid makes.
        long asked = server.answered().stream().filter(path::equals).count();
        NavigationUtil.instance(main).navigateToViewAll("latestepisodes", "latest", "Latest Episodes", Type.episode, "test");
        SimpleActivity episodes = open(AppDriver.waitForStart(SimpleActivity.class, 1000));
        ObjectAdapter cards = grid(episodes).getAdapter();
        assertEquals(25, cards.size());
        // Down the grid: its last row brings the second page, whose last row asks for a third
        for (int i = 0; i < 4; i++) {
            down(episodes);
        }
        // Waits for the second page to reach 50 cards. The five further presses then reach its
        // last row.
        AppDriver.waitFor(() -> cards.size() == 50, 5000);
        for (int i = 0; i < 5; i++) {
            down(episodes);
        }
        // Three new answers in all: the first page, the second and the empty third.
        // BrowseRowsTest.volleyWaits must also hold before the count is trusted.
        AppDriver.waitFor(() -> server.answered().stream().filter(path::equals).count() == asked + 3 && BrowseRowsTest.volleyWaits(), 5000);
        // Idling the looper delivers the empty answer to the grid before its size is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked + 3, server.answered().stream().filter(path::equals).count());
        // The empty page added nothing, and the exact count shows no fourth page was requested.
        assertEquals(50, cards.size());
    }

    @Test
    public void expiredSessionSendsToSignIn() throws Exception {
        MainActivity main = BrowseRowsTest.signedInHome(server, "expiry@example.com");
        // Signed in: recommendations lead the rows, with no free-trial card
        assertEquals("Recommended for you", AppDriver.rowHeaders(main).get(0));
        String session = PreferenceUtils.instance(main).getSessionId();
        // The session ends on the server (signed out elsewhere); the next screen's request finds it expired
        AppDriver.ask(server, "POST", "/auth/api/v1/logout", session, "");
        // Switching home screens sends a new request with the session the server has ended.
        BrowseRowsTest.choose(main, 2);
        Intent signIn = AppDriver.waitForStart(FragmentHelperActivity.class, 5000);
        assertEquals(Type.nav_signin_with_email, signIn.getSerializableExtra("landing_fragment"));
        // The sign-in screen is started with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays
        // in the task.
        assertTrue((signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Local sign-in state is wiped: the user name is cleared and the logged-in flag is off.
        assertEquals("", PreferenceUtils.instance(main).getUserName());
        assertFalse(PreferenceUtils.instance(main).getBooleanPreference("pref_key_user_logged_in"));
    }

    @Test
    public void expiredSessionOfAGuestIsRenewed() throws Exception {
        MainActivity main = BrowseRowsTest.signedOutHome();
        PreferenceUtils prefs = PreferenceUtils.instance(main);
        // The guest's session ends on the server after the app's start, and again after it was renewed:
        // each time the movies screen's request gets a new session and the screen loads
        for (int i = 0; i < 2; i++) {
            String session = prefs.getSessionId();
            AppDriver.ask(server, "POST", "/auth/api/v1/logout", session, "");
            BrowseRowsTest.choose(main, 2);
            // A new session id was stored, the movies rows loaded, and no activity was started, so
            // the guest is not sent to sign-in.
            assertNotEquals(session, prefs.getSessionId());
            assertFalse(AppDriver.rowHeaders(main).isEmpty());
            assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
            // Back to the first screen, so that the next round switches screens again.
            BrowseRowsTest.choose(main, 1);
        }
    }

    @Test
    public void errorAnswersShowADialog() throws Exception {
        MainActivity main = BrowseRowsTest.signedOutHome();
        // Signed out, the consent status is an error envelope (106) carrying the cookie notice
        JsonObject error = AppDriver.ask(server, "GET", "/portal/api/v2/user/consent/status?name=GDPR", null, null)
                .getAsJsonObject().getAsJsonObject("error");
        // The code is checked on the stub's answer itself, so the dialog below is known to come
        // from an error envelope.
        assertEquals(106, error.get("code").getAsInt());
        Dialog cookies = BrowseRowsTest.shownDialog();
        List<String> shown = AppDriver.texts(cookies.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of(error.getAsJsonObject("data").get("cookieMessage").getAsString(),
                error.getAsJsonObject("data").get("cookieUrl").getAsString())));
        // Continue closes the dialog and records cookie consent only. The general consent flag
        // stays off.
        cookies.findViewById(R.id.action_continue_watching).performClick();
        assertFalse(cookies.isShowing());
        PreferenceUtils prefs = PreferenceUtils.instance(main);
        assertTrue(prefs.getBooleanPreference("pref_key_is_user_consented_for_cookie"));
        assertFalse(prefs.getBooleanPreference("pref_key_is_user_consented"));

        // With the server gone, a screen's request fails and a dialog says so
        server.stop();
        BrowseRowsTest.choose(main, 2);
        Dialog failure = BrowseRowsTest.shownDialog();
        // The dialog shows the app's own network error string.
        assertTrue(AppDriver.texts(failure.getWindow().getDecorView()).contains(main.getString(R.string.error_network)));
    }
}
