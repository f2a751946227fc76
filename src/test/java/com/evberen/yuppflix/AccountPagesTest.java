/*
 * Robolectric tests of the account screen's pages on a TV configuration, checked against the texts
 * the StubServer serves. setUp starts a server through AppDriver, runs SplashActivity and waits up
 * to 20 seconds for IntroPageActivity before any test opens AccountActivity. A page is reached
 * either by clicking its menu item (page) or by moving down the menu with the D-pad (choose,
 * pressTo), and each waits for progressBar to be gone. shown() then gathers the texts of visible
 * views, which the tests compare with the JSON that ask() fetches from the same server. Some tests
 * first change the server's catalog with addToCatalog to make lists longer.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.ListView;
import android.widget.TextView;

import com.evberen.base.data.model.Error;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.stubserver.StubServer;
import com.evberen.yuppflix.ui.activity.AccountActivity;
import com.evberen.yuppflix.ui.activity.IntroPageActivity;
import com.evberen.yuppflix.ui.activity.SimpleActivity;
import com.evberen.yuppflix.ui.activity.SplashActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.core.widget.NestedScrollView;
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

import java.util.ArrayList;
import java.util.List;

/** The pages of the account menu: about, ways to watch, FAQ, contact, privacy and terms, preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class AccountPagesTest {

    /**
     * A new server for each test, stopped in tearDown, so catalog changes stay within one test.
     */
    private StubServer server;
    /**
     * The account screen opened last by page, choose or pressTo; later helpers read from it.
     */
    private AccountActivity account;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The account tests start only after the app has reached IntroPageActivity from the splash
        // screen.
        AppDriver.waitForStart(IntroPageActivity.class, 20000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the account screen and clicks the menu entry with that label; returns the texts on screen. */
    private List<String> page(int label) {
        // Waits for the menu's spinner, lays out, then scans the menu's laid-out rows for the
        // label text and clicks that row with its position as id.
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        AppDriver.waitFor(() -> account.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000);
        AppDriver.layOut(account);
        ListView menu = account.findViewById(R.id.menuAccountList);
        String name = account.getString(label);
        int position = 0;
        while (!AppDriver.texts(menu.getChildAt(position)).contains(name)) {
            position++;
        }
        menu.performItemClick(menu.getChildAt(position), position, position);
        // The page's own spinner must be gone before its texts are collected.
        AppDriver.waitFor(() -> account.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000);
        return shown();
    }

    /** Opens the account screen and goes down its menu to the entry with that label, then presses it. */
    private void pressTo(int label) {
        // D-pad route: select the entry, press centre, wait for the page to load and lay it out
        // again.
        choose(label);
        AppDriver.press(account, KeyEvent.KEYCODE_DPAD_CENTER);
        AppDriver.waitFor(() -> account.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000);
        AppDriver.layOut(account);
    }

    /** Opens the account screen and goes down its menu to the entry with that label. */
    private ActivityController<AccountActivity> choose(int label) {
        ActivityController<AccountActivity> screen = Robolectric.buildActivity(AccountActivity.class).setup();
        account = screen.get();
        AppDriver.waitFor(() -> account.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000);
        ListView menu = account.findViewById(R.id.menuAccountList);
        // The selected view is null until the list has a selection, so down is pressed until the
        // selected row shows the label.
        while (menu.getSelectedView() == null || !AppDriver.texts(menu.getSelectedView()).contains(account.getString(label))) {
            AppDriver.press(account, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        return screen;
    }

    /** The texts drawn on the screen: shown text views with some part inside the window. */
    private List<String> shown() {
        // A condition that is never true makes waitFor run the full 300 ms before the texts are
        // read.
        AppDriver.waitFor(() -> false, 300);
        List<String> texts = new ArrayList<>();
        collect(AppDriver.layOut(account), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view, or one with no part inside the window, is skipped together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts are trimmed, so expected texts must be compared without surrounding spaces.
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private JsonObject ask(String path) throws Exception {
        // The same JSON the app receives for that path, read as an object.
        return AppDriver.ask(server, "GET", path, null, null).getAsJsonObject();
    }

    private static String text(JsonObject o, String name) {
        // Reads o[name].text, the shape the about page uses for its titles and descriptions.
        return o.getAsJsonObject(name).get("text").getAsString();
    }

    private void assertShows(List<String> shown, String... texts) {
        for (String text : texts) {
            // The failure message lists every text that was on screen.
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    @Test
    public void aboutShowsTheServersTextFeaturesAndSteps() throws Exception {
        List<String> shown = page(R.string.value_proposition);
        // The page title shows the menu entry's label.
        assertEquals(account.getString(R.string.value_proposition), AppDriver.texts(account.findViewById(R.id.page_title)).get(0));
        JsonObject about = ask("/app/service/api/v1/static/content/about/page?country=IN");
        assertShows(shown, text(about.getAsJsonObject("about"), "title"), text(about.getAsJsonObject("about"), "description"),
                text(about.getAsJsonObject("packageContent"), "title"));
        for (JsonElement feature : about.getAsJsonObject("packageContent").getAsJsonArray("features")) {
            assertShows(shown, feature.getAsJsonObject().get("text").getAsString());
        }
        RecyclerView rows = account.findViewById(R.id.value_proposition_recycler_view);
        // The process section is row 2 of the page's list; scrolling to it and collecting again
        // puts its title and steps on screen.
        rows.scrollToPosition(2);
        shown = shown();
        assertShows(shown, text(about.getAsJsonObject("packageProcess"), "title"));
        for (JsonElement step : about.getAsJsonObject("packageProcess").getAsJsonArray("features")) {
            assertShows(shown, step.getAsJsonObject().get("text").getAsString());
        }
    }

    @Test
    public void aboutShowsAProcessOfFourSteps() throws Exception {
        JsonObject step = new JsonObject();
        step.addProperty("text", "Cancel any time from My Account");
        // Adds a fourth entry to about/packageProcess/features on the server before the page
        // loads.
        server.addToCatalog(step, "about", "packageProcess", "features");
        pressTo(R.string.value_proposition);
        // Right moves into the page, and two downs bring the process section into view.
        AppDriver.press(account, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppDriver.press(account, KeyEvent.KEYCODE_DPAD_DOWN);
        AppDriver.press(account, KeyEvent.KEYCODE_DPAD_DOWN);
        JsonObject process = ask("/app/service/api/v1/static/content/about/page?country=IN").getAsJsonObject("packageProcess");
        // Confirms the server now serves four steps, so the page loaded the changed catalog.
        assertEquals(4, process.getAsJsonArray("features").size());
        assertShows(shown(), text(process, "title"), process.getAsJsonArray("features").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void waysToWatchShowsTheSubtitleAndThreeDevices() throws Exception {
        List<String> shown = page(R.string.waystowatch);
        assertShows(shown, ask("/app/service/api/v1/static/content/ways/to/watch").get("subtitle").getAsString());
        assertEquals(3, ((RecyclerView) account.findViewById(R.id.waysToWatchRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void leavingTheAccountScreenBeforeTheWaysToWatchAnswerKeepsTheAppRunning() throws Exception {
        // Keeps the controller so the test can destroy the screen itself.
        ActivityController<AccountActivity> screen = choose(R.string.waystowatch);
        // Ways to watch, then back at once: both keys are in before the page sends its request
        send(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK);
        // Runs main-looper tasks one at a time, so the screen finishes without the server's answer
        // being handled.
        while (!account.isFinishing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The page goes up and sends its request, and the finished screen ends before the answer
        account.getFragmentManager().findFragmentById(R.id.parentFragment).getChildFragmentManager().executePendingTransactions();
        screen.pause().stop().destroy();
        // Waits until the server has answered that path; the answer then arrives for a destroyed
        // screen.
        assertTrue(AppDriver.waitFor(() -> server.answered().contains("/app/service/api/v1/static/content/ways/to/watch"), 10000));
        // Opening another page afterwards shows the app kept running.
        pressTo(R.string.contact_us);
        assertShows(shown(), account.getString(R.string.contact_us_call));
    }

    /** Sends the keys to the window; the app's main thread takes them in turn. */
    private void send(int... keys) {
        for (int key : keys) {
            // Each key is sent as a down followed by an up event.
            account.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            account.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void faqHeadingsSwitchQuestionsAndAQuestionOpensItsAnswer() throws Exception {
        List<String> shown = page(R.string.frequently_asked_questions);
        JsonElement faq = ask("/portal/vod/api/v1/static/content/faq").get("queries");
        JsonObject first = faq.getAsJsonArray().get(0).getAsJsonObject(), second = faq.getAsJsonArray().get(1).getAsJsonObject();
        String firstQuestion = first.getAsJsonArray("content").get(0).getAsJsonObject().get("question").getAsString();
        String firstAnswer = first.getAsJsonArray("content").get(0).getAsJsonObject().get("answer").getAsString();
        assertShows(shown, first.get("title").getAsString(), second.get("title").getAsString(), firstQuestion);
        // Answers stay hidden until their question is opened.
        assertTrue(!shown.contains(firstAnswer));

        RecyclerView questions = account.findViewById(R.id.faqItemRecyclerView);
        press(questions, 0);
        assertShows(shown(), firstAnswer);

        // Pressing the second heading replaces the first heading's questions with the second's.
        press(account.findViewById(R.id.faqTabRecyclerView), 1);
        shown = shown();
        assertShows(shown, second.getAsJsonArray("content").get(0).getAsJsonObject().get("question").getAsString());
        assertTrue(!shown.contains(firstQuestion));
    }

    @Test
    public void scrollingPastAnOpenAnswerShowsTheOtherQuestionsClosed() throws Exception {
        pressTo(R.string.frequently_asked_questions);
        // The last heading has more questions than the list shows: open the first, go down to the last
        JsonArray faq = ask("/portal/vod/api/v1/static/content/faq").getAsJsonArray("queries");
        JsonArray questions = faq.get(faq.size() - 1).getAsJsonObject().getAsJsonArray("content");
        // Right is pressed once per heading after the first, which lands on the last heading.
        for (int i = 1; i < faq.size(); i++) {
            AppDriver.press(account, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // Centre selects the heading, down moves to its first question and centre opens it.
        AppDriver.press(account, KeyEvent.KEYCODE_DPAD_CENTER);
        AppDriver.press(account, KeyEvent.KEYCODE_DPAD_DOWN);
        AppDriver.press(account, KeyEvent.KEYCODE_DPAD_CENTER);
        JsonObject first = questions.get(0).getAsJsonObject();
        assertShows(shown(), first.get("answer").getAsString());
        // Down once per remaining question reaches the last one, scrolling the open answer out of
        // the list.
        for (int i = 1; i < questions.size(); i++) {
            AppDriver.press(account, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        RecyclerView list = account.findViewById(R.id.faqItemRecyclerView);
        assertTrue(AppDriver.waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 5000));
        // Every card on screen other than the opened question must have its answer GONE, including
        // cards that were reused while scrolling.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (!AppDriver.texts(card).contains(first.get("question").getAsString())) {
                assertEquals(AppDriver.texts(card).toString(), View.GONE, card.findViewById(R.id.answerText).getVisibility());
            }
        }
    }

    /** Focuses the item at the position and presses the D-pad centre on its list. */
    private void press(RecyclerView list, int position) {
        // The position is a child index among laid-out items, not an adapter position.
        View item = list.getChildAt(position);
        item.requestFocus();
        // The centre key goes to the list, which acts on its focused item.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    @Test
    public void contactShowsHowToReachUs() {
        List<String> shown = page(R.string.contact_us);
        assertShows(shown, account.getString(R.string.contact_us_call), account.getString(R.string.contact_us_write));
    }

    @Test
    public void privacyAndTermsNumberThePoliciesAndLetterTheirTerms() throws Exception {
        List<String> shown = page(R.string.privacyandterms);
        int number = 1;
        for (JsonElement policy : ask("/portal/vod/api/v1/static/content/privacy/policy").getAsJsonArray("policies")) {
            // Policies are numbered from 1 as "1. title", and each policy's terms are lettered
            // from a as "a. title" and followed by their content.
            assertShows(shown, number++ + ". " + policy.getAsJsonObject().get("title").getAsString());
            char letter = 'a';
            for (JsonElement term : policy.getAsJsonObject().getAsJsonArray("terms")) {
                assertShows(shown, letter++ + ". " + term.getAsJsonObject().get("title").getAsString(),
                        term.getAsJsonObject().get("content").getAsString());
            }
        }
    }

    @Test
    public void aPressOfUpOnThePoliciesScrollsThemOnce() throws Exception {
        JsonArray terms = new JsonArray();
        // Twenty terms make the card taller than the screen, so it can scroll.
        for (int i = 1; i <= 20; i++) {
            JsonObject term = new JsonObject();
            term.addProperty("title", "Section " + i);
            term.addProperty("content", "What section " + i + " of the terms of use says.");
            terms.add(term);
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("title", "Terms of Use");
        policy.add("terms", terms);
        // Appended to the server's privacyPolicy list before the page is opened.
        server.addToCatalog(policy, "privacyPolicy");
        pressTo(R.string.privacyandterms);
        // The card comes with the policies answer: wait for it, not only for the spinner
        AppDriver.waitFor(() -> AppDriver.layOut(account).findViewById(R.id.policyListScrollView) != null, 10000);
        NestedScrollView policies = account.findViewById(R.id.policyListScrollView);
        // Down scrolls the card and moves the focus off it; right brings the focus back
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT}) {
            AppDriver.press(account, key);
        }
        // Two downs gave 800, so one press scrolls 400.
        assertEquals(800, policies.getScrollY());
        // Up, pressed as on a remote: the key comes up after the scroll it started has run
        ViewRootImpl window = account.getWindow().getDecorView().getViewRootImpl();
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // Idling between down and up lets the scroll started by the down run before the up
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        shadowOf(Looper.getMainLooper()).idle();
        // One up press moves back exactly one step, from 800 to 400.
        assertEquals(400, policies.getScrollY());
    }

    @Test
    public void preferencesShowTheLanguageAndLeadToItsChoice() {
        Object[] answer = new Object[1];
        // Signs up a user first so the preferences page has an account to show; the call uses a
        // fresh request instance on the test's Application.
        YuppFlixRequest.createInstance(RuntimeEnvironment.getApplication()).signUpUser(new YuppFlixResponseListener() {
            @Override
            public void onSuccessResponse(Object response, ArrayList items) {
                answer[0] = response;
            }

            @Override
            public void onErrorResponse(Error error) {
                answer[0] = error;
            }
        }, "viewer@example.com", "secret1", "919876543210", "1", false);
        // Waits up to 10 seconds for either answer; the outcome is not checked.
        AppDriver.waitFor(() -> answer[0] != null, 10000);

        List<String> shown = page(R.string.preferences);
        // The language row shows "All" and the button to change it.
        assertShows(shown, account.getString(R.string.language), "All", account.getString(R.string.change_language));
        RecyclerView grid = account.findViewById(R.id.account_preference_grid_view);
        grid.getChildAt(0).findViewById(R.id.action_item_account_details).performClick();
        // The first grid item's action must start SimpleActivity within a second, with
        // nav_language as its landing_fragment extra.
        assertEquals(Type.nav_language, AppDriver.waitForStart(SimpleActivity.class, 1000).getSerializableExtra("landing_fragment"));
    }
}
