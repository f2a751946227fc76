/*
 * Drives MainActivity's Leanback browse screens under Robolectric, with a fresh stub server for
 * each test, and checks row order, rows that load as the selection moves, the consent dialog and
 * the intent each card starts. Static helpers, some used from other test classes, reach home
 * signed out or signed in through the splash. They wait for the progress bar to go, move the
 * RowsFragment selection as the D-pad would, and press DOWN until a header is selected. Expected
 * titles are often read from the server itself through AppDriver.ask, so the checks follow the
 * stub data. The main looper is advanced explicitly with idleFor and runOneTask, and some waits
 * also sleep on the wall clock while background threads work.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.evberen.base.data.model.Banner;
import com.evberen.base.data.model.Episode;
import com.evberen.base.data.model.Genre;
import com.evberen.base.data.model.PlayItem;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.Section;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.stubserver.StubServer;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.ui.activity.DetailsActivity;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.IntroPageActivity;
import com.evberen.yuppflix.ui.activity.MainActivity;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.activity.SimpleActivity;
import com.evberen.yuppflix.ui.activity.SplashActivity;
import com.evberen.yuppflix.ui.fragment.tvshow.TVShowsFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.ShadowOverlayContainer;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The browsing rows of MainActivity: the consent dialog, home, movies and TV shows, and where their cards lead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class BrowseRowsTest {

    /**
     * Set in setUp and stopped in tearDown; tests change its content, for example with
     * takeDownBanners or showSectionOn, before starting the app.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test keeps one test's content changes from reaching the next.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        // Runs after a failing test too.
        server.stop();
    }

    /** A first run: the intro, then Browse catalogue, to the signed-out home. */
    static MainActivity signedOutHome() {
        // With no session stored, the splash is expected to start the intro, within 20000 ms.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent toIntro = AppDriver.waitForStart(IntroPageActivity.class, 20000);
        IntroPageActivity intro = Robolectric.buildActivity(IntroPageActivity.class, toIntro).setup().get();
        intro.findViewById(R.id.action_browse_catalogue).performClick();
        // After the click, the MainActivity start must show up within 1000 ms; loaded then waits
        // for its rows.
        return loaded(Robolectric.buildActivity(MainActivity.class, AppDriver.waitForStart(MainActivity.class, 1000)).setup().get());
    }

    /** A signed-in start: an account made on the server, its session kept, then the splash to home. */
    static MainActivity signedInHome(StubServer server, String email) throws Exception {
        return loaded(signedIn(server, email).get());
    }

    /** The same, as the home activity's controller. */
    static ActivityController<MainActivity> signedIn(StubServer server, String email) throws Exception {
        // A session is first taken from the token endpoint with no session and an empty body, and
        // the signup below is made with it.
        String session = AppDriver.ask(server, "POST", "/auth/api/v1/get/token", null, "").getAsJsonObject().get("sessionId").getAsString();
        // The body is form-encoded by hand; only '@' is escaped, so "a@b" is sent as "a%40b".
        AppDriver.ask(server, "POST", "/auth/api/v1/signup", session, "email=" + email.replace("@", "%40") + "&password=secret1&mobile=919876543210");
        // The session is stored before the splash runs, so the splash sees a signed-in viewer and
        // goes straight to MainActivity, not the intro.
        PreferenceUtils.instance(RuntimeEnvironment.getApplication()).setSessionId(session);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The controller is returned, not the activity, so callers such as changeLanguage can
        // pause, stop and restart it.
        return Robolectric.buildActivity(MainActivity.class, AppDriver.waitForStart(MainActivity.class, 20000)).setup();
    }

    /** Clicks a row of the side menu and waits for its screen to load. */
    static void choose(MainActivity main, int position) {
        ListView menu = main.findViewById(R.id.menuList);
        // A ListView has no child views before layout, so without this getChildAt(position) would
        // return null.
        AppDriver.layOut(main);
        // The position also serves as the row id.
        menu.performItemClick(menu.getChildAt(position), position, position);
        loaded(main);
    }

    /** Waits for a dialog to show and returns it. */
    static Dialog shownDialog() {
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        // Checked again because the result of the wait above is not used; a timeout fails here
        // with "no dialog".
        assertTrue("no dialog", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static MainActivity loaded(MainActivity main) {
        // The progress bar reaching GONE marks the screen's data as shown; the wait gives up after
        // 20000 ms.
        AppDriver.waitFor(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE, 20000);
        // Laid out so that views found after this call have been measured and placed.
        AppDriver.layOut(main);
        return main;
    }

    static RowsFragment rowsFragment(Activity activity) {
        // The platform FragmentManager is asked, and the fragment in fragmentContainer is cast to
        // RowsFragment; any other fragment there throws ClassCastException.
        return (RowsFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static ObjectAdapter row(Activity activity, int position) {
        // The item adapter of the row at that position, which must be a ListRow or the cast
        // throws.
        return ((ListRow) rowsFragment(activity).getAdapter().get(position)).getAdapter();
    }

    /** Moves the selection to an item of a row, as the D-pad does, and returns the item's view. */
    static View select(Activity activity, int rowPosition, int itemPosition) {
        RowsFragment rows = rowsFragment(activity);
        // Lets the screen's delayed work (rows added 100 ms after a selection) run first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // false means no smooth scroll; the task selects the item inside the row once that row's
        // view holder is bound.
        rows.setSelectedPosition(rowPosition, false, new ListRowPresenter.SelectItemViewHolderTask(itemPosition));
        RecyclerView.ViewHolder[] item = new RecyclerView.ViewHolder[1];
        // Each poll lays out again, because a row scrolled off screen has no view holder, and an
        // item not yet bound has none either.
        AppDriver.waitFor(() -> {
            AppDriver.layOut(activity);
            ListRowPresenter.ViewHolder rowView = (ListRowPresenter.ViewHolder) rows.getRowViewHolder(rowPosition);
            item[0] = rowView == null ? null : rowView.getGridView().findViewHolderForAdapterPosition(itemPosition);
            return item[0] != null;
        }, 2000);
        // Fails with the row and item if the view did not appear within 2000 ms.
        assertNotNull("no view for item " + itemPosition + " of row " + rowPosition, item[0]);
        // A card may sit in the row's focus-zoom wrapper
        View view = item[0].itemView;
        return view instanceof ShadowOverlayContainer ? ((ShadowOverlayContainer) view).getWrappedView() : view;
    }

    /** The first row whose cards are of that class. */
    static int rowOf(Activity activity, Class<?> itemClass) {
        // Only item 0 of each row is tested; the result is -1 when no row starts with that class.
        ObjectAdapter rows = rowsFragment(activity).getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            if (itemClass.isInstance(row(activity, i).get(0))) {
                return i;
            }
        }
        return -1;
    }

    /** Presses DOWN until the row with that header is selected; rows load as the selection nears the last. */
    static void downTo(Activity activity, String header) {
        // At most 12 presses, so a header that never comes fails at the assertEquals below instead
        // of looping forever.
        for (int i = 0; i < 12 && !header.equals(selectedHeader(activity)); i++) {
            AppDriver.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            // Lets the rows added 100 ms after a selection come in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            AppDriver.layOut(activity);
        }
        assertEquals(header, selectedHeader(activity));
    }

    private static String selectedHeader(Activity activity) {
        RowsFragment rows = rowsFragment(activity);
        // getSelectedPosition can be -1 before any selection; Math.max reads row 0 then.
        HeaderItem header = ((Row) rows.getAdapter().get(Math.max(0, rows.getSelectedPosition()))).getHeaderItem();
        // A row without a header gives null, which never equals the header asked for.
        return header == null ? null : header.getName();
    }

    /** The TV shows page from the menu, its banners answered before its section data (see tvShowRowsComeOneByOneOnScrolling). */
    private void openTvShows(MainActivity main) throws InterruptedException {
        ListView menu = main.findViewById(R.id.menuList);
        // Menu position 3 opens the TV shows page.
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        // Runs main-thread tasks one at a time and stops once TVShowsFragment is in the container,
        // or once no task is scheduled (a zero next-task time). The looper is not idled past that
        // point, so the page's answers cannot be handled yet.
        while (!(main.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof TVShowsFragment)
                && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The page's first two requests: the banners and the section metadata.
        List<String> firstRequests = List.of("/portal/api/v2/banner/list", "/portal/api/v2/section/metadata/list");
        long end = System.currentTimeMillis() + 5000;
        // Sleeps instead of idling the looper, so no main-thread work runs while the server
        // answers both requests and Volley's threads go back to waiting; the wait gives up after
        // 5000 ms.
        while (!(server.answered().containsAll(firstRequests) && volleyWaits()) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // On failure the message lists the paths the server has answered.
        assertTrue(server.answered().toString(), server.answered().containsAll(firstRequests) && volleyWaits());
        // Idles the looper at last, so both queued answers are handled in order: banners before
        // sections.
        loaded(main);
    }

    /** True when each of Volley's network threads waits for a request, the answers it had handed on to the main thread. */
    static boolean volleyWaits() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A dispatcher blocked on its queue is WAITING; any other state means it may still
            // hold an answer not yet handed on.
            if (thread instanceof NetworkDispatcher && thread.getState() != Thread.State.WAITING) {
                return false;
            }
        }
        return true;
    }

    private List<String> sectionTitles(String path) throws Exception {
        List<String> titles = new ArrayList<>();
        // Titles are taken from sections[i].section.title of the server's answer, in the server's
        // order.
        for (JsonElement row : AppDriver.ask(server, "GET", path, null, null).getAsJsonObject().getAsJsonArray("sections")) {
            titles.add(row.getAsJsonObject().getAsJsonObject("section").get("title").getAsString());
        }
        return titles;
    }

    @Test
    public void homeRowsLoadOnScrollingAndTheirCardsLeadOn() throws Exception {
        MainActivity main = signedOutHome();
        // The banners (the promotion left out), the first category, the free-trial card, then the other categories
        ObjectAdapter banners = row(main, 0);
        // Two banners on the stub home; the intro comment says a promotion among them makes no
        // card.
        assertEquals(2, banners.size());
        assertEquals("Silent Harbour", ((Banner) banners.get(0)).getTitle());
        assertEquals("Chai and Chess", ((Banner) banners.get(1)).getTitle());
        JsonObject summary = AppDriver.ask(server, "GET", "/portal/vod/api/v1/static/content/package/summary?country=IN", null, null).getAsJsonObject();
        // Row 2 is the free-trial card; its texts must be the summary's title, description and
        // first button text, in that order.
        View freeTrial = select(main, 2, 0);
        assertEquals(List.of(summary.getAsJsonObject("title").get("text").getAsString(),
                summary.getAsJsonObject("description").get("text").getAsString(),
                summary.getAsJsonArray("buttons").get(0).getAsJsonObject().get("text").getAsString()), AppDriver.texts(freeTrial));
        List<String> home = sectionTitles("/portal/vod/api/v1/sections/list?country=IN&lang=&count=8");
        // Before any scrolling only the first five sections have rows.
        assertEquals(home.subList(0, 5), AppDriver.rowHeaders(main));
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains(home.get(1)));

        // Selecting the next-to-last row brings the next rows
        select(main, 5, 0);
        // All the sections are present once the header count reaches the number the server lists.
        AppDriver.waitFor(() -> AppDriver.rowHeaders(main).size() == home.size(), 2000);
        assertEquals(home, AppDriver.rowHeaders(main));

        // The banners and a show open their details; "view all" opens the section's grid
        select(main, 0, 0).performClick();
        Intent details = AppDriver.waitForStart(DetailsActivity.class, 1000);
        assertEquals(Type.movie_details, details.getSerializableExtra("landing_fragment"));
        assertEquals("mv103", ((Movie) details.getSerializableExtra("Movie")).getCode());
        select(main, 0, 1).performClick();
        details = AppDriver.waitForStart(DetailsActivity.class, 1000);
        assertEquals(Type.tvshow_details, details.getSerializableExtra("landing_fragment"));
        assertEquals("ts201", ((Show) details.getSerializableExtra("Movie")).getCode());
        // The show is read before the click, so the details intent can be matched against its
        // code.
        Show show = (Show) row(main, 3).get(1);
        select(main, 3, 1).performClick();
        details = AppDriver.waitForStart(DetailsActivity.class, 1000);
        assertEquals(Type.tvshow_details, details.getSerializableExtra("landing_fragment"));
        assertEquals(show.getCode(), ((Show) details.getSerializableExtra("Movie")).getCode());

        // Row 6 holds section 4: the banner row and the free-trial row hold no section, so 6 - 2 =
        // 4.
        ObjectAdapter atoz = row(main, 6);
        // The last item of a row with more content is the "viewAll" string, not a model object.
        assertEquals("viewAll", atoz.get(atoz.size() - 1));
        select(main, 6, atoz.size() - 1).performClick();
        Intent viewAll = AppDriver.waitForStart(SimpleActivity.class, 1000);
        assertEquals(Type.nav_viewAll, viewAll.getSerializableExtra("landing_fragment"));
        assertEquals("atoz", viewAll.getStringExtra("code"));
        assertEquals("alphabetical", viewAll.getStringExtra("sort"));
        assertEquals(home.get(4), viewAll.getStringExtra("title"));
        assertEquals(Type.movie, viewAll.getSerializableExtra("type"));

        // The free-trial card's button leads to sign-up
        select(main, 2, 0).findViewById(R.id.action_free_trial).performClick();
        // The sign-up screen opens in FragmentHelperActivity.
        assertEquals(Type.nav_signup, AppDriver.waitForStart(FragmentHelperActivity.class, 1000).getSerializableExtra("landing_fragment"));

        // A movie card opens its details
        Movie movie = (Movie) row(main, 1).get(2);
        select(main, 1, 2).performClick();
        details = AppDriver.waitForStart(DetailsActivity.class, 1000);
        assertEquals(Type.movie_details, details.getSerializableExtra("landing_fragment"));
        assertEquals(movie.getCode(), ((Movie) details.getSerializableExtra("Movie")).getCode());
    }

    @Test
    public void homeWithoutBannersShowsEachCategoryAndItsCardsLeadFromIt() throws Exception {
        // A viewer's home with no banners: the recommendation, then the categories, a shows-only one
        // first; the collections category, of neither movies nor shows, makes no row
        server.takeDownBanners("home");
        // The two showSectionOn calls place sections on the listed pages, which decides which rows
        // home gets.
        server.showSectionOn("trending", "movies");
        server.showSectionOn("collections", "movies", "home");
        MainActivity main = signedInHome(server, "nobanners@example.com");
        AppDriver.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Rows load as the selection nears the last one, so DOWN is pressed until "Family Night"
        // exists and is selected.
        downTo(main, "Family Night");
        assertEquals(List.of("Recommended for you", "Popular TV Shows", "New Releases", "Free to Watch", "All Movies A to Z", "Family Night"),
                AppDriver.rowHeaders(main));
        AppDriver.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        // nav_from is "yuppflix_home_" followed by the selected row's header.
        assertEquals("yuppflix_home_Family Night", AppDriver.waitForStart(DetailsActivity.class, 1000).getStringExtra("nav_from"));
    }

    @Test
    public void reloadAfterALanguageChangeLeavesOutBannersTakenDown() throws Exception {
        ActivityController<MainActivity> controller = signedIn(server, "reload@example.com");
        MainActivity main = loaded(controller.get());
        // Banners lead the row list before any change on the server.
        assertTrue(row(main, 0).get(0) instanceof Banner);
        // Taken down on the server only; the screen shows no change until it reloads.
        server.takeDownBanners("home");
        // The language change makes home reload, and the reload must leave out the banners taken
        // down.
        changeLanguage(controller, "English");
        assertEquals("Recommended for you", AppDriver.rowHeaders(main).get(0));
        assertFalse(row(main, 0).get(0) instanceof Banner);

        openTvShows(main);
        AppDriver.waitFor(() -> rowsFragment(main).getAdapter().size() > 0, 5000);
        // The TV shows page still has banners, since only home's were taken down so far.
        assertTrue(row(main, 0).get(0) instanceof Banner);
        server.takeDownBanners("tvshowshome");
        // The reload after a second language change must drop the TV shows banners as well.
        changeLanguage(controller, "Hindi");
        AppDriver.waitFor(() -> rowsFragment(main).getAdapter().size() > 0, 5000);
        assertEquals("Popular TV Shows", AppDriver.rowHeaders(main).get(0));
        assertFalse(row(main, 0).get(0) instanceof Banner);
    }

    /** Account, Preferences, Change Language: a language toggled and saved, then back to the main screen, which reloads. */
    private static void changeLanguage(ActivityController<MainActivity> main, String language) {
        // Paused and stopped as if the viewer left for the account screens.
        main.pause().stop();
        SimpleActivity languages = SignUpTest.languagesFromAccount();
        ((View) SignUpTest.waitForText(languages, language).getParent()).performClick();
        SignInTest.click(languages, R.id.action_right);
        // The languages screen finishes once the choice is saved; the wait gives up after 20000
        // ms.
        assertTrue(AppDriver.waitFor(languages::isFinishing, 20000));
        // Coming back to the main screen is what triggers the reload.
        main.restart().resume();
        loaded(main.get());
    }

    @Test
    public void consentDialogIsAcceptedAndRecorded() throws Exception {
        MainActivity main = signedInHome(server, "consent@example.com");
        String session = PreferenceUtils.instance(main).getSessionId();
        // The expected message is read from the server with the viewer's session.
        JsonObject policies = AppDriver.ask(server, "GET", "/portal/api/v2/user/consent/status?name=GDPR", session, null)
                .getAsJsonObject().getAsJsonObject("response").getAsJsonObject("policiesInfo");
        Dialog dialog = shownDialog();
        List<String> shown = AppDriver.texts(dialog.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of(policies.get("privacyAndCookieMessage").getAsString(),
                "https://www.vodservice.example/privacy", "https://www.vodservice.example/cookies")));
        // Not yet consented on the server: Continue waits for the terms box
        View proceed = dialog.findViewById(R.id.action_continue_watching);
        // Continue is not focusable until the terms box is checked.
        assertFalse(proceed.isFocusable());
        ((CheckBox) dialog.findViewById(R.id.terms_checkbox)).performClick();
        assertTrue(proceed.isFocusable());
        proceed.performClick();
        PreferenceUtils prefs = PreferenceUtils.instance(main);
        // The saved consent flag marks that the server was answered; the wait gives up after 5000
        // ms.
        AppDriver.waitFor(() -> prefs.getBooleanPreference("pref_key_is_user_consented"), 5000);
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBooleanPreference("pref_key_is_user_consented_for_cookie"));
        // The server now reports consented as 1 for this session.
        assertEquals(1, AppDriver.ask(server, "GET", "/portal/api/v2/user/consent/status?name=GDPR", session, null)
                .getAsJsonObject().getAsJsonObject("response").get("consented").getAsInt());
    }

    @Test
    public void moviesRowsLeadToDetailsAndGrids() throws Exception {
        MainActivity main = signedOutHome();
        // Menu position 2 opens the movies page.
        choose(main, 2);
        List<String> movies = sectionTitles("/portal/vod/api/v1/sections/list/movies?&lang=&count=20");
        // Movie rows carry headers; the custom-category and genre rows show their cards
        assertEquals(List.of(movies.get(0), movies.get(1), movies.get(2)), AppDriver.rowHeaders(main));
        Section category = (Section) row(main, 3).get(0);
        // The first text on the category card is the category's title; on failure the message
        // lists all the card's texts.
        assertEquals(AppDriver.texts(select(main, 3, 0)).toString(), category.getTitle(), AppDriver.texts(select(main, 3, 0)).get(0));
        Genre genre = (Genre) row(main, 4).get(1);
        assertEquals(List.of(genre.getName()), AppDriver.texts(select(main, 4, 1)));

        select(main, 3, 0).performClick();
        Intent grid = AppDriver.waitForStart(SimpleActivity.class, 1000);
        assertEquals(List.of(category.getCode(), category.getSort(), category.getTitle()),
                List.of(grid.getStringExtra("code"), grid.getStringExtra("sort"), grid.getStringExtra("title")));
        assertEquals(Type.movie, grid.getSerializableExtra("type"));
        select(main, 4, 1).performClick();
        grid = AppDriver.waitForStart(SimpleActivity.class, 1000);
        // A genre's grid is sent with the sort "genre" and the type Type.genre.
        assertEquals(List.of(genre.getCode(), "genre", genre.getName()),
                List.of(grid.getStringExtra("code"), grid.getStringExtra("sort"), grid.getStringExtra("title")));
        assertEquals(Type.genre, grid.getSerializableExtra("type"));
        ObjectAdapter atoz = row(main, 2);
        // The last item of row 2, the A to Z section, opens that section's grid.
        select(main, 2, atoz.size() - 1).performClick();
        grid = AppDriver.waitForStart(SimpleActivity.class, 1000);
        assertEquals(List.of("atoz", movies.get(2)), List.of(grid.getStringExtra("code"), grid.getStringExtra("title")));
        assertEquals(Type.movie, grid.getSerializableExtra("type"));

        // The movie is read before the click so its code can be compared with the details intent.
        Movie movie = (Movie) row(main, 1).get(1);
        select(main, 1, 1).performClick();
        assertEquals(movie.getCode(), ((Movie) AppDriver.waitForStart(DetailsActivity.class, 1000).getSerializableExtra("Movie")).getCode());
    }

    @Test
    public void moviesPagePassesOverASectionOfShows() throws Exception {
        // Popular TV Shows, a section of shows, listed for the movies page too: it makes no row, and the sections after it still come
        server.showSectionOn("popularshows", "home", "tvshows", "movies");
        MainActivity main = signedOutHome();
        choose(main, 2);
        AppDriver.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        downTo(main, "All Movies A to Z");
        // Only three headers, so the shows section left no row while the ones after it still came.
        assertEquals(List.of("Trending Now", "New Releases", "All Movies A to Z"), AppDriver.rowHeaders(main));
        // The genre row comes right after the category row, at index 4.
        assertEquals(4, rowOf(main, Genre.class));
        AppDriver.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("yuppflix_movie_All Movies A to Z", AppDriver.waitForStart(DetailsActivity.class, 1000).getStringExtra("nav_from"));
    }

    @Test
    public void tvShowsPagePassesOverASectionOfMovies() throws Exception {
        // Family Night, a section of movies, listed for the TV shows page too: it makes no row, and the sections after it still come
        server.showSectionOn("familynight", "home", "tvshows");
        MainActivity main = signedOutHome();
        openTvShows(main);
        AppDriver.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        downTo(main, "Family Shows");
        // Family Night is absent from these headers, and Family Shows, listed after it, still
        // came.
        assertEquals(List.of("Popular TV Shows", "Latest Episodes", "Comedy Shows", "Family Shows"), AppDriver.rowHeaders(main));
        AppDriver.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        AppDriver.waitForStart(DetailsActivity.class, 1000);
        // The event flow stored on opening details is EVENT_TV_SHOWS followed by the row's header.
        assertEquals(YFLocalytics.EVENT_TV_SHOWS + "Family Shows", PreferenceUtils.instance(main).getStringPreference("pref_key_localytics_event_flow"));
    }

    @Test
    public void tvShowRowsComeOneByOneOnScrolling() throws Exception {
        MainActivity main = signedOutHome();
        // As on a device, where each answer takes a round trip, the banners reach the page before its
        // section data: once the page has sent its first two requests, no main-thread work runs until
        // the server has answered both and Volley has handed both answers to the main thread
        openTvShows(main);
        List<String> sections = new ArrayList<>();
        // The names of the TV shows page's sections, in the server's order, are the expected
        // headers.
        for (JsonElement section : AppDriver.ask(server, "GET", "/portal/api/v2/section/metadata/list?target_page=tvshows&lang=", null, null)
                .getAsJsonObject().getAsJsonArray("response")) {
            sections.add(section.getAsJsonObject().get("name").getAsString());
        }
        // The banners first; the sections' rows come one at a time as the last row is reached
        AppDriver.waitFor(() -> rowsFragment(main).getAdapter().size() > 0, 5000);
        assertEquals("Coastal Patrol: Low Tide", ((Banner) row(main, 0).get(0)).getTitle());
        // Each selection of the last row should add one row. Row 0 holds banners, so with n rows
        // the headers are the first n - 1 section names; three rows give sections 0 and 1. The
        // loop stops once every section has a row.
        for (int i = 0; i < sections.size() && AppDriver.rowHeaders(main).size() < sections.size(); i++) {
            int shown = rowsFragment(main).getAdapter().size();
            select(main, shown - 1, 0);
            AppDriver.waitFor(() -> rowsFragment(main).getAdapter().size() > shown, 2000);
            assertEquals(sections.subList(0, rowsFragment(main).getAdapter().size() - 1), AppDriver.rowHeaders(main));
        }
        assertEquals(sections, AppDriver.rowHeaders(main));
        // Row sections.size() is the last section's row, one past its index because of the banner
        // row.
        select(main, sections.size(), 0);
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains(sections.get(sections.size() - 1)));

        // A show opens its details; an episode, or an episode's banner, plays; "view all" opens the section's grid
        int showRow = rowOf(main, Show.class);
        Show show = (Show) row(main, showRow).get(0);
        select(main, showRow, 0).performClick();
        assertEquals(show.getCode(), ((Show) AppDriver.waitForStart(DetailsActivity.class, 1000).getSerializableExtra("Movie")).getCode());
        int episodeRow = rowOf(main, Episode.class);
        Episode episode = (Episode) row(main, episodeRow).get(0);
        select(main, episodeRow, 0).performClick();
        PlayItem played = (PlayItem) AppDriver.waitForStart(PlayerActivity.class, 5000).getSerializableExtra("play_item");
        assertEquals(episode.getId(), ((Episode) played.getPlayItem()).getId());
        ObjectAdapter episodes = row(main, episodeRow);
        select(main, episodeRow, episodes.size() - 1).performClick();
        Intent grid = AppDriver.waitForStart(SimpleActivity.class, 1000);
        // episodeRow - 1 is that row's section index, again shifted by the banner row.
        assertEquals(List.of("latestepisodes", sections.get(episodeRow - 1)), List.of(grid.getStringExtra("code"), grid.getStringExtra("title")));
        assertEquals(Type.episode, grid.getSerializableExtra("type"));
        // Banner 0 on this page plays an episode; banner 1 opens a show.
        select(main, 0, 0).performClick();
        played = (PlayItem) AppDriver.waitForStart(PlayerActivity.class, 5000).getSerializableExtra("play_item");
        // The episode id the first banner is expected to play.
        assertEquals(20211, ((Episode) played.getPlayItem()).getId());
        select(main, 0, 1).performClick();
        assertEquals("ts203", ((Show) AppDriver.waitForStart(DetailsActivity.class, 1000).getSerializableExtra("Movie")).getCode());
    }
}
