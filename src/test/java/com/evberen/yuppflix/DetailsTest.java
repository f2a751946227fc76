/*
 * Drives the TV details screen under Robolectric against a StubServer that is started fresh for
 * each test. A card is opened through NavigationUtil from a bare host activity, and the
 * DetailsActivity intent it starts is read back and built. open() then blocks until the screen has
 * loaded. Assertions read the visible texts and press D-pad keys, and some expected values are
 * fetched from the same server, so the checks follow its data. settle() must follow every key
 * press or selection change, because animations and layout only advance when the paused main
 * looper is idled.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberen.base.data.model.Episode;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.PlayItem;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.base.util.IRecyclerView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.stubserver.StubServer;
import com.evberen.yuppflix.ui.activity.DetailsActivity;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.util.NavigationUtil;

import androidx.leanback.app.DetailsFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** The details pages: a movie with its cast, likes and one action; a show with seasons and episodes; a title opened by content id. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class DetailsTest {

    /**
     * Path of the season-episodes request. server.hold() and release() on it keep a season's
     * episodes unanswered while the screen reacts to the choice.
     */
    private static final String EPISODES = "/portal/vod/api/v2/tvshows/tvshow/episodes";

    /**
     * Started in setUp and stopped in tearDown, so nothing the server holds carries from one test
     * to the next.
     */
    private StubServer server;
    /**
     * Used only as the Context handed to NavigationUtil. The activity it asks to start is never
     * launched from here; its intent is read back by AppDriver.waitForStart.
     */
    private Activity rows;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // The screen whose cards open the details
        rows = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the details activity of the intent and waits for its answer. */
    private static DetailsActivity open(Intent intent) {
        // setup() runs create, start and resume, so the screen begins loading as soon as it is
        // built.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // Both conditions must hold: the progress bar hidden and at least one text inside the
        // details fragment. The wait gives up after 20 s.
        AppDriver.waitFor(() -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && !AppDriver.texts(details.findViewById(R.id.details_fragment)).isEmpty(), 20000);
        // One more idle after loading lets rows that animate in reach their places before callers
        // read texts.
        settle(details);
        return details;
    }

    /** Lets the screen's animations run out and lays it out again. */
    private static List<String> settle(Activity activity) {
        // Advances the paused main looper by one second of virtual time, running the animation
        // frames and delayed callbacks posted within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns texts only after a forced layout, so callers assert on the settled screen and
        // not on the frame before it.
        return AppDriver.texts(AppDriver.layOut(activity));
    }

    private DetailsActivity movie(String code) {
        // Only the code is set. The title, overview and cast asserted below must therefore come
        // from the server's answer for that code.
        Movie movie = new Movie();
        movie.setCode(code);
        NavigationUtil.instance(rows).navigateToMovieDetailsPage(movie, null, "yuppflix_home");
        // The details intent must have been started within 1 s of the navigation call.
        return open(AppDriver.waitForStart(DetailsActivity.class, 1000));
    }

    @Test
    public void movieDetailsShowOverviewCastLikesAndTheActionTheServerGives() throws Exception {
        // A free movie: overview, cast row, "you may also like" row and Watch now, which plays it
        DetailsActivity details = movie("mv101");
        // Texts of the whole window, since the action button sits outside the overview.
        List<String> shown = AppDriver.texts(details.getWindow().getDecorView());
        for (String text : List.of("The Lighthouse Keeper", "A keeper on a remote island finds letters from the man who kept the light before him.",
                "Watch now", details.getString(R.string.cast), "Arun Das", "Leela Menon")) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }
        // The genre and the language each in its own view
        assertEquals("Drama", ((TextView) details.findViewById(R.id.movie_genre)).getText().toString());
        assertEquals("English", ((TextView) details.findViewById(R.id.movie_language)).getText().toString());
        // The action must start PlayerActivity with a PlayItem extra wrapping a Movie of the same
        // code.
        AppDriver.withText(details.getWindow().getDecorView(), "Watch now").performClick();
        PlayItem played = (PlayItem) AppDriver.waitForStart(PlayerActivity.class, 1000).getSerializableExtra("play_item");
        assertEquals("mv101", ((Movie) played.getPlayItem()).getCode());

        // Down to the third row
        ((DetailsFragment) details.getFragmentManager().findFragmentById(R.id.details_fragment)).setSelectedPosition(2, false);
        shown = settle(details);
        // The expected title is taken from the server's own details answer
        // (response.recommendations.movies[0].name), so the check follows whatever the server
        // lists first.
        String liked = AppDriver.ask(server, "GET", "/portal/vod/api/v1/movies/movie/details?code=mv101", null, null).getAsJsonObject()
                .getAsJsonObject("response").getAsJsonObject("recommendations").getAsJsonArray("movies").get(0).getAsJsonObject().get("name").getAsString();
        String likes = details.getString(R.string.you_may_also_like);
        // The title must come after the row header in text order. If the title is missing, indexOf
        // returns -1, which is never greater than the header's index, so the check fails.
        assertTrue(liked + " not in " + shown, shown.contains(likes) && shown.indexOf(liked) > shown.indexOf(likes));

        // A paid movie, signed out: Sign up, which opens sign-up
        details = movie("mv102");
        shown = AppDriver.texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Monsoon Express") && shown.contains("Sign up") && !shown.contains("Watch now"));
        AppDriver.withText(details.getWindow().getDecorView(), "Sign up").performClick();
        // Sign up starts FragmentHelperActivity with the sign-up fragment as its landing_fragment
        // extra.
        assertEquals(Type.nav_signup, AppDriver.waitForStart(FragmentHelperActivity.class, 1000).getSerializableExtra("landing_fragment"));

        // Signed in and unpaid: Subscribe
        String session = AppDriver.ask(server, "POST", "/auth/api/v1/get/token", null, "").getAsJsonObject().get("sessionId").getAsString();
        AppDriver.ask(server, "POST", "/auth/api/v1/signup", session, "email=viewer%40example.com&password=secret1&mobile=919876543210");
        PreferenceUtils.instance(RuntimeEnvironment.getApplication()).setSessionId(session);
        // A new details screen is opened, so it reads the stored session. The earlier mv102 screen
        // is left as it was.
        shown = AppDriver.texts(movie("mv102").getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Subscribe") && !shown.contains("Sign up"));
    }

    @Test
    public void showDetailsListSeasonsAndPageTheChosenSeasonsEpisodes() throws Exception {
        Show show = new Show();
        show.setCode("ts203");
        NavigationUtil.instance(rows).navigateToTVShowDetailsPage(show, "yuppflix_tvshows");
        DetailsActivity details = open(AppDriver.waitForStart(DetailsActivity.class, 1000));
        List<String> shown = AppDriver.texts(details.getWindow().getDecorView());
        // The text list includes 3 Seasons for the show, 2 Episodes for season 1 and season 1's
        // episode titles, all visible before any key is pressed.
        for (String text : List.of("Kitchen Stories", "3 Seasons", "2 Episodes", "Kitchen Stories, season 1.", "Season 2", "Season 3",
                "Grandmother's Pickle", "Festival Sweets")) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }

        // Down from the play button to the season row, and down into season 1's episodes: the
        // first card is selected, and centre plays it (a free episode)
        AppDriver.press(details, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(List.of("Season 2"), focused(details));
        AppDriver.press(details, KeyEvent.KEYCODE_DPAD_DOWN);
        settle(details);
        assertEquals("Grandmother's Pickle", focused(details).get(0));
        AppDriver.press(details, KeyEvent.KEYCODE_DPAD_CENTER);
        // A 10 s wait, because the play intent is only started after the centre press is handled.
        PlayItem played = (PlayItem) AppDriver.waitForStart(PlayerActivity.class, 10000).getSerializableExtra("play_item");
        // Id of the first card in season 1's grid, the one the centre press was made on.
        assertEquals(20311, ((Episode) played.getPlayItem()).getId());

        // Up to Season 3, above the first card; centre chooses it: its first page of episodes
        AppDriver.press(details, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(List.of("Season 3"), focused(details));
        AppDriver.press(details, KeyEvent.KEYCODE_DPAD_CENTER);
        IRecyclerView episodes = details.findViewById(R.id.tvShowEpisodeRecyclerView);
        // Season 3 has 30 episodes, but the first page brings only 25. The wait ends on exactly 25
        // items.
        AppDriver.waitFor(() -> episodes.getAdapter().getItemCount() == 25, 10000);
        shown = settle(details);
        assertTrue(shown.toString(), shown.contains("Lemon Rice") && shown.contains("Kitchen Stories, season 3: a dish a day for a month.")
                && shown.contains("30 Episodes") && !shown.contains("Grandmother's Pickle"));
        assertEquals(25, episodes.getAdapter().getItemCount());

        // Down into the taller grid: the page scrolls the season row up to the top
        RecyclerView page = details.findViewById(R.id.tvShowDetailsMainRecyclerView);
        // Position 1 of the main list holds the season row. Before entering the grid it sits below
        // the top; after DOWN it must be scrolled to exactly 0.
        assertTrue(page.getLayoutManager().findViewByPosition(1).getTop() > 0);
        AppDriver.press(details, KeyEvent.KEYCODE_DPAD_DOWN);
        settle(details);
        assertEquals("Lemon Rice", focused(details).get(0));
        assertEquals(0, page.getLayoutManager().findViewByPosition(1).getTop());

        // Down the episodes: the third row brings the rest of the season; down and right to its last
        for (int i = 0; i < 2; i++) {
            AppDriver.press(details, KeyEvent.KEYCODE_DPAD_DOWN);
            settle(details);
        }
        assertEquals("Ariselu", focused(details).get(0));
        AppDriver.waitFor(() -> episodes.getAdapter().getItemCount() == 30, 10000);
        assertEquals(30, episodes.getAdapter().getItemCount());
        // Three DOWNs and four RIGHTs walk to the season's last card. Each press is settled before
        // the next.
        for (int keyCode : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT}) {
            AppDriver.press(details, keyCode);
            settle(details);
        }
        assertEquals("Pongal", focused(details).get(0));
    }

    @Test
    public void anotherSeasonsEpisodesReplaceTheGridOnlyOnceTheyArrive() throws Exception {
        Show show = new Show();
        show.setCode("ts203");
        NavigationUtil.instance(rows).navigateToTVShowDetailsPage(show, "yuppflix_tvshows");
        DetailsActivity details = open(AppDriver.waitForStart(DetailsActivity.class, 1000));
        // Looked up before any key is pressed. The lambda below needs an effectively final
        // reference to it.
        IRecyclerView episodes = details.findViewById(R.id.tvShowEpisodeRecyclerView);

        // Season 3 chosen while its episodes are still on their way: season 1's cards are gone
        AppDriver.press(details, KeyEvent.KEYCODE_DPAD_DOWN);
        AppDriver.press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(List.of("Season 3"), focused(details));
        // Held before the centre press, so the request that press makes stays unanswered until
        // release.
        server.hold(EPISODES);
        AppDriver.press(details, KeyEvent.KEYCODE_DPAD_CENTER);
        List<String> shown = settle(details);
        // While season 3 is still pending, season 1's cards must already be off the screen.
        assertFalse(shown.toString(), shown.contains("Grandmother's Pickle"));

        // Once they arrive they fill the grid, and down reaches the first
        server.release(EPISODES);
        // Released: the first page of 25 must arrive within 10 s before focus is moved into the
        // grid.
        AppDriver.waitFor(() -> episodes.getAdapter().getItemCount() == 25, 10000);
        settle(details);
        AppDriver.press(details, KeyEvent.KEYCODE_DPAD_DOWN);
        settle(details);
        assertEquals("Lemon Rice", focused(details).get(0));
    }

    /** The texts of the focused view. */
    private static List<String> focused(Activity activity) {
        // Texts under the window's focused view, in order. A card gives its title first, and a
        // season tab gives only its label.
        return AppDriver.texts(activity.getWindow().getCurrentFocus());
    }

    @Test
    public void contentIdOpensTheMovieOrTheShow() throws Exception {
        // Only the content_id extra names the title; no Movie or Show object is passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
        List<String> movie = AppDriver.texts(open(intent.putExtra("content_id", "catalog-MV-mv103")).getWindow().getDecorView());
        assertTrue(movie.toString(), movie.contains("Silent Harbour") && movie.contains("Sara Quinn"));

        // A new intent, so the movie's content_id does not carry over into the show's screen.
        intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
        List<String> show = AppDriver.texts(open(intent.putExtra("content_id", "catalog-TS-show-ts201")).getWindow().getDecorView());
        assertTrue(show.toString(), show.contains("Chai and Chess") && show.contains("2 Seasons") && show.contains("Opening Moves"));
    }
}
