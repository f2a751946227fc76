/*
 * Drives the TV app's search screen against the stub server: it opens search from the side menu,
 * types on the on-screen keyboard and checks suggestions, result rows, details and the "view all"
 * list. type() finds each key among the keyboard's rows and presses it. It then waits until the
 * server has answered two more search requests and the progress bar is hidden. The expected
 * suggestions and shows are fetched from the same server, so they follow its data. The tests set
 * the shared search field before calling type() or settle().
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evberen.base.data.model.Movie;
import com.evberen.stubserver.StubServer;
import com.evberen.yuppflix.ui.activity.DetailsActivity;
import com.evberen.yuppflix.ui.activity.MainActivity;
import com.evberen.yuppflix.ui.activity.SimpleActivity;
import com.evberen.yuppflix.ui.widget.MovieCardView;
import com.google.gson.JsonElement;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.Row;
import androidx.recyclerview.widget.RecyclerView;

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

/** Search from the side menu: text typed on the on-screen keyboard brings suggestions and result rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class SearchTest {

    /**
     * A new stub server starts before each test and stops after it. Its list of answered paths is
     * what type() counts to know when a key's requests are done.
     */
    private StubServer server;
    private SimpleActivity search;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The first view of that class under root that shows the text, or null. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // The root is tested before its children. When views of the type are nested, the outermost
        // one whose texts include the text is returned.
        if (type.isInstance(root) && AppDriver.texts(root).contains(text)) {
            return type.cast(root);
        }
        // The walk is depth-first in child order and stops at the first match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the keys of the text on the search keyboard, each once both answers to the last have been handled. */
    private void type(String text) {
        for (char c : text.toCharArray()) {
            AppDriver.layOut(search);
            View key = null;
            // children() steps through the RecyclerView wrappers. The outer loop therefore walks
            // the key rows and the inner loop the keys of each row.
            for (View row : children(search.findViewById(R.id.keyboardView))) {
                for (View k : children(row)) {
                    // A key matches only when its single text is exactly the character. The loop
                    // does not break, so if several keys match, the last one in the walk is
                    // pressed.
                    if (AppDriver.texts(k).equals(List.of(String.valueOf(c)))) {
                        key = k;
                    }
                }
            }
            assertNotNull("no key " + c, key);
            key.requestFocus();
            // Read before the press. The server's count covers every search request since it
            // started, so the wait needs this baseline.
            long answers = searchAnswers();
            key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            // A key asks for suggestions and results; the answers to one key may come after the next key's
            AppDriver.waitFor(() -> searchAnswers() == answers + 2 && BrowseRowsTest.volleyWaits(), 10000);
            // The answers can arrive before the screen has applied them. Waiting for the progress
            // bar to be GONE means the rows are no longer loading.
            AppDriver.waitFor(() -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000);
        }
        // Settling once after the last key is enough, because each key already waits for its own
        // answers.
        settle();
    }

    private long searchAnswers() {
        // Suggestions and results both fall under this path, so each key adds two. The count spans
        // the server's whole lifetime.
        return server.answered().stream().filter(path -> path.startsWith("/search/vod/api/v1/get/")).count();
    }

    /** Lets the screen's animations run out and lays it out again. */
    private void settle() {
        // The condition never holds, so this always waits its full 300 ms limit.
        AppDriver.waitFor(() -> false, 300);
        // Moving the paused main looper's clock on by a second runs the delayed posts, such as
        // animation frames, that are due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.layOut(search);
    }

    /** The key rows of the keyboard, or the keys of a row. */
    private static List<View> children(View view) {
        List<View> children = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // When a child is a RecyclerView and the view itself is not, the children
                // collected so far are dropped and the RecyclerView's own children are returned. A
                // keyboard view that wraps a RecyclerView of rows yields the rows, and a row that
                // wraps a RecyclerView yields its keys.
                if (child instanceof RecyclerView && !(view instanceof RecyclerView)) {
                    return children(child);
                }
                children.add(child);
            }
        }
        return children;
    }

    private List<String> suggestions(String query) throws Exception {
        List<String> names = new ArrayList<>();
        // The same suggestions request the screen makes, sent straight to the server, gives the
        // list the screen is expected to show.
        for (JsonElement s : AppDriver.ask(server, "GET", "/search/vod/api/v1/get/suggestions?query=" + query + "&country=IN&lang=all", null, null)
                .getAsJsonObject().getAsJsonArray("suggestions")) {
            names.add(s.getAsJsonObject().get("text").getAsString());
        }
        return names;
    }

    @Test
    public void typedTextShowsSuggestionsAndResultRowsOrTheNoMatchRow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.layOut(main);
        ListView menu = main.findViewById(R.id.menuList);
        // The first entry of the side menu opens search in a new SimpleActivity. That activity is
        // built from the intent the click started.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        search = Robolectric.buildActivity(SimpleActivity.class, AppDriver.waitForStart(SimpleActivity.class, 1000)).setup().get();

        type("kit");
        assertEquals("kit", ((TextView) search.findViewById(R.id.search_bar_view)).getText().toString());
        List<String> suggestions = suggestions("kit");
        assertEquals(List.of("Kite Festival", "Kitchen Stories"), suggestions);
        // The suggestions answer has its own request: wait for it, not only for the results'
        View suggestionView = search.findViewById(R.id.search_suggestion_view);
        AppDriver.waitFor(() -> {
            AppDriver.layOut(search);
            return suggestions.equals(AppDriver.texts(suggestionView));
        }, 10000);
        assertEquals(suggestions, AppDriver.texts(suggestionView));
        View results = search.findViewById(R.id.search_results_frame);
        // Only the first row's header and card are among the frame's texts. The second row is read
        // through the adapter below.
        assertEquals(List.of("Movies (1)", "Kite Festival"), AppDriver.texts(results));

        // The results RowsFragment is a child fragment of the fragment in fragmentContainer, so it
        // is reached through that fragment's child manager.
        RowsFragment rows = (RowsFragment) search.getFragmentManager().findFragmentById(R.id.fragmentContainer)
                .getChildFragmentManager().findFragmentById(R.id.search_results_frame);
        assertEquals("TV Shows (1)", ((Row) rows.getAdapter().get(1)).getHeaderItem().getName());

        // A movie card opens its details
        find(results, MovieCardView.class, "Kite Festival").performClick();
        Intent details = AppDriver.waitForStart(DetailsActivity.class, 1000);
        // The details intent carries the clicked movie as a serializable "Movie" extra.
        assertEquals("mv104", ((Movie) details.getSerializableExtra("Movie")).getCode());

        // A word nothing matches gives the no-match row
        type("q");
        assertTrue(suggestions("kitq").isEmpty());
        List<String> noMatch = List.of("Your search ' kitq ' did not match any Movies or TVShows.\n\nTry different keywords.");
        // The no-match row has no header item. Once it replaces the first row, settle() lets its
        // text be laid out before the texts are compared.
        AppDriver.waitFor(() -> ((Row) rows.getAdapter().get(0)).getHeaderItem() == null, 10000);
        settle();
        assertEquals(noMatch, AppDriver.texts(results));
    }

    @Test
    public void viewAllOfTheShowResultsListsTheShows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.layOut(main);
        ListView menu = main.findViewById(R.id.menuList);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        search = Robolectric.buildActivity(SimpleActivity.class, AppDriver.waitForStart(SimpleActivity.class, 1000)).setup().get();
        type("a");
        List<String> shows = new ArrayList<>();
        // The expected show titles are the server's results whose params entityType is "tvshow",
        // kept in the server's order.
        for (JsonElement result : AppDriver.ask(server, "GET", "/search/vod/api/v1/get/results?query=a", null, null)
                .getAsJsonObject().getAsJsonArray("results")) {
            if (result.getAsJsonObject().getAsJsonObject("params").get("entityType").getAsString().equals("tvshow")) {
                shows.add(result.getAsJsonObject().getAsJsonObject("display").get("title").getAsString());
            }
        }

        // Down from the keyboard to the first show, right past the last to "view all", and centre
        for (int i = 0; i < 6 && !AppDriver.texts(search.getWindow().getCurrentFocus()).equals(shows.subList(0, 1)); i++) {
            AppDriver.press(search, KeyEvent.KEYCODE_DPAD_DOWN);
            settle();
        }
        // From the first show, size-1 presses reach the last show and one more reaches "view all".
        // With three shows, for example, that is three presses.
        for (int i = 0; i < shows.size(); i++) {
            AppDriver.press(search, KeyEvent.KEYCODE_DPAD_RIGHT);
            settle();
        }
        AppDriver.press(search, KeyEvent.KEYCODE_DPAD_CENTER);
        // "View all" opens another SimpleActivity, built here from its intent.
        SimpleActivity viewAll = Robolectric.buildActivity(SimpleActivity.class, AppDriver.waitForStart(SimpleActivity.class, 1000)).setup().get();
        List<String> shown = AppDriver.texts(AppDriver.layOut(viewAll));
        // The header counts the shows, e.g. "TV Shows (3)" for three.
        assertEquals("TV Shows (" + shows.size() + ")", shown.get(0));
        assertTrue(shown.toString(), shown.containsAll(shows));
    }
}
