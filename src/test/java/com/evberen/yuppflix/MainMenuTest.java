/*
 * Drives MainActivity's side menu under Robolectric against a StubServer that is started fresh for
 * each test. choose() clicks a ListView row by position and waits for the progress bar to hide.
 * The test then checks which fragment fills the container, and that the row headers on screen are
 * a prefix of the section titles the server returns for that page. It also checks that the chosen
 * row's text is white and the others manatee. Rows 1 to 3 swap fragments in place. Rows 0 and 4
 * start SimpleActivity and AccountActivity, whose intents are read back and built by hand.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evberen.base.data.model.Type;
import com.evberen.stubserver.StubServer;
import com.evberen.yuppflix.ui.activity.AccountActivity;
import com.evberen.yuppflix.ui.activity.MainActivity;
import com.evberen.yuppflix.ui.activity.SimpleActivity;
import com.evberen.yuppflix.ui.fragment.home.HomeFragment;
import com.evberen.yuppflix.ui.fragment.movie.MoviesFragment;
import com.evberen.yuppflix.ui.fragment.tvshow.TVShowsFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The side menu of MainActivity: home, movies and TV shows in place, search and account as screens of their own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class MainMenuTest {

    private StubServer server;
    /**
     * Set by the test itself before choose() is called; both helpers below read these fields.
     */
    private MainActivity main;
    private ListView menu;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks a menu row and waits until the fragment area has finished loading. */
    private void choose(int position) {
        // Layout first: a ListView has child views only for rows it has laid out, and
        // getChildAt(position) needs the clicked row.
        AppDriver.layOut(main);
        // The position also serves as the row id passed with the click.
        menu.performItemClick(menu.getChildAt(position), position, position);
        // Fragments load their rows from the server, so this wait allows up to 60 s.
        AppDriver.waitFor(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE, 60000);
        AppDriver.layOut(main);
    }

    private Fragment shownFragment() {
        return main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private int menuTextColor(int position) {
        return ((TextView) menu.getChildAt(position).findViewById(R.id.menu_text)).getCurrentTextColor();
    }

    /**
     * For each element of the named array, walks all keys but the last as nested objects and reads
     * the last key as a string. For example, keys "section", "title" read item.section.title. At
     * least one key is needed, since keys[keys.length - 1] is always read.
     */
    private List<String> titles(String path, String array, String... keys) throws Exception {
        List<String> titles = new ArrayList<>();
        JsonObject answer = AppDriver.ask(server, "GET", path, null, null).getAsJsonObject();
        for (JsonElement item : answer.getAsJsonArray(array)) {
            JsonObject o = item.getAsJsonObject();
            for (int i = 0; i < keys.length - 1; i++) {
                o = o.getAsJsonObject(keys[i]);
            }
            titles.add(o.get(keys[keys.length - 1]).getAsString());
        }
        return titles;
    }

    @Test
    public void menuSwitchesRowsInPlaceAndOpensSearchAndAccount() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = main.findViewById(R.id.menuList);
        // The first fragment loads without any click, so the wait is made here rather than through
        // choose().
        AppDriver.waitFor(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE, 60000);
        AppDriver.layOut(main);
        assertTrue(shownFragment() instanceof HomeFragment);
        List<String> home = titles("/portal/vod/api/v1/sections/list?country=IN&lang=&count=8", "sections", "section", "title");
        List<String> headers = AppDriver.rowHeaders(main);
        // Only as many server titles as the screen shows headers. subList throws if the screen
        // shows more headers than the server returned.
        assertEquals(home.subList(0, headers.size()), headers);
        // getColor(int) reads the colour resources for comparison with each row's current text
        // colour.
        int white = main.getResources().getColor(R.color.white);
        int manatee = main.getResources().getColor(R.color.manatee);
        assertEquals(white, menuTextColor(1));

        choose(2);
        assertTrue(shownFragment() instanceof MoviesFragment);
        List<String> movies = titles("/portal/vod/api/v1/sections/list/movies?&lang=&count=20", "sections", "section", "title");
        headers = AppDriver.rowHeaders(main);
        assertTrue(headers.toString(), !headers.isEmpty());
        assertEquals(movies.subList(0, headers.size()), headers);
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains(headers.get(0)));
        assertEquals(white, menuTextColor(2));
        assertEquals(manatee, menuTextColor(1));

        choose(3);
        assertTrue(shownFragment() instanceof TVShowsFragment);
        // Beyond choose()'s wait, the headers themselves are awaited before they are compared.
        AppDriver.waitFor(() -> !AppDriver.rowHeaders(main).isEmpty(), 60000);
        AppDriver.layOut(main);
        // The tvshows answer is a plain array under "response", so one key reads item.name.
        List<String> shows = titles("/portal/api/v2/section/metadata/list?target_page=tvshows&lang=", "response", "name");
        headers = AppDriver.rowHeaders(main);
        assertEquals(shows.subList(0, headers.size()), headers);
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains(headers.get(0)));
        assertEquals(white, menuTextColor(3));

        choose(1);
        assertTrue(shownFragment() instanceof HomeFragment);
        assertEquals(white, menuTextColor(1));

        // Search and account open screens of their own; the highlight stays on Home
        choose(0);
        // Search does not replace the fragment. The started intent names nav_search as its landing
        // fragment.
        Intent search = AppDriver.waitForStart(SimpleActivity.class, 1000);
        assertEquals(Type.nav_search, search.getSerializableExtra("landing_fragment"));
        assertEquals(white, menuTextColor(1));
        // The captured intent is built into its own activity, so the search screen's own layout
        // can be checked.
        SimpleActivity searchScreen = Robolectric.buildActivity(SimpleActivity.class, search).setup().get();
        List<String> searchTexts = AppDriver.texts(AppDriver.layOut(searchScreen));
        assertTrue(searchScreen.findViewById(R.id.search_bar_view).isShown());
        // Single keys of the on-screen keyboard must be among the texts.
        assertTrue(searchTexts.toString(), searchTexts.containsAll(List.of("a", "z", "0")));

        choose(4);
        Intent account = AppDriver.waitForStart(AccountActivity.class, 1000);
        AccountActivity accountScreen = Robolectric.buildActivity(AccountActivity.class, account).setup().get();
        List<String> accountTexts = AppDriver.texts(AppDriver.layOut(accountScreen));
        // Every entry of the signed-out account menu array must be shown.
        assertTrue(accountTexts.toString(), accountTexts.containsAll(List.of(
                accountScreen.getResources().getStringArray(R.array.tv_pre_login_account_menu_array))));
        assertEquals(accountScreen.getString(R.string.my_account), ((TextView) accountScreen.findViewById(R.id.page_title)).getText().toString());
    }
}
