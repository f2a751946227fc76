/*
 * Drives the player end to end. Each test starts SplashActivity and waits for it to start its next
 * screen. It then either opens a details page through NavigationUtil and presses the labelled
 * button, or sends an Episode straight to navigateToPlayer, and builds PlayerActivity from the
 * captured intent. Time is virtual: play() idles the main looper, so the position moves by exactly
 * the idled time, and end-of-stream, the countdown and delayed requests happen only when the test
 * lets them. The helpers share the static port, which keeps every server on the first port found,
 * and the per-test server, which the error test stops and starts again.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Episode;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.stubserver.StubServer;
import com.evberen.yuppflix.ui.activity.DetailsActivity;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.activity.SimpleActivity;
import com.evberen.yuppflix.ui.activity.SplashActivity;
import com.evberen.yuppflix.ui.fragment.player.PlaybackOverlayFragment;
import com.evberen.yuppflix.ui.fragment.player.PlayerFragment;
import com.evberen.yuppflix.util.NavigationUtil;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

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

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the player does, each from the app's start against the stub server, then its error branches.
 * The analytics plugin's event queue keeps the first collector it is given for the life of its
 * class loader: every test here runs the server on the same port, and the extra instrumented
 * package gives this class a Robolectric sandbox (class loader) of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV, instrumentedPackages = "com.evberen.analytics.plugin.events")
public class PlayerTest {

    /**
     * Static, so it outlives each test instance. It holds the port of the server started in an
     * earlier test, and later tests pass it back.
     */
    private static int port;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer(port);
        // Read from the text after the last colon of the server's url.
        port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app and waits until its session has started and it opens its first screen. */
    private static Activity startApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in Robolectric's queue. The wait only proves
        // the splash has moved on; the next screen is not built.
        assertTrue(AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        return splash;
    }

    private static ActivityController<PlayerActivity> player(Intent intent) {
        // setup() runs create through resume, so the player starts its requests as soon as it is
        // built.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    /** Opens a details page from the activity, presses the button with that label and returns the player's intent. */
    private static Intent fromDetails(Activity from, Object item, boolean movie, String button) {
        if (movie) {
            NavigationUtil.instance(from).navigateToMovieDetailsPage((Movie) item, null, "home");
        } else {
            NavigationUtil.instance(from).navigateToTVShowDetailsPage((Show) item, "home");
        }
        Activity details = Robolectric.buildActivity(DetailsActivity.class, AppDriver.waitForStart(DetailsActivity.class, 10000)).setup().get();
        // A one-element array lets the lambda store the view it finds, since a local captured by a
        // lambda must be effectively final.
        View[] play = new View[1];
        // Polled because the button exists only after the details answer is bound.
        assertTrue(AppDriver.waitFor(() -> (play[0] = AppDriver.withText(details.getWindow().getDecorView(), button)) != null, 10000));
        play[0].performClick();
        return AppDriver.waitForStart(PlayerActivity.class, 10000);
    }

    private static ActivityController<PlayerActivity> watchMovie(String code) {
        Movie movie = new Movie();
        movie.setCode(code);
        return player(fromDetails(startApp(), movie, true, "Watch now"));
    }

    private static Intent firstEpisode(String showCode) {
        Show show = new Show();
        show.setCode(showCode);
        return fromDetails(startApp(), show, false, "Play S1 E1");
    }

    private static ActivityController<PlayerActivity> watchFirstEpisode(String showCode) {
        return player(firstEpisode(showCode));
    }

    private static PlayerFragment playerOf(Activity player) {
        return (PlayerFragment) player.getFragmentManager().findFragmentById(R.id.playerFragment);
    }

    /** Playing and READY: the stream is loaded and its duration known (isPlaying counts BUFFERING too). */
    private static boolean isReady(PlayerFragment playerFragment) {
        return playerFragment.isPlaying() && playerFragment.getPlayer().getPlaybackState() == ExoPlayer.STATE_READY;
    }

    /** Waits until the player plays READY and the overlay shows the title. */
    private static void awaitPlaying(Activity player, String title) {
        // The title check needs a fresh layout on each poll, because the overlay binds the title
        // after playback starts.
        assertTrue(AppDriver.waitFor(() -> isReady(playerOf(player))
                && AppDriver.texts(AppDriver.layOut(player)).contains(title), 20000));
    }

    /** Lets the Android clock run: the player plays on. */
    private static void play(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Waits for the app's dialog with that message and presses its button. */
    private static void answerDialog(String message) {
        // The latest dialog must also be showing, so a dialog dismissed earlier in the test does
        // not satisfy the wait.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        dialog.findViewById(R.id.dialogAction).performClick();
    }

    @Test
    public void freeMoviePlaysFromItsDetailsPageAndClosesAtTheEnd() {
        PlayerActivity player = watchMovie("mv101").get();
        awaitPlaying(player, "The Lighthouse Keeper");
        PlayerFragment playerFragment = playerOf(player);
        // 112 minutes is 6,720,000 ms.
        assertEquals(112 * 60 * 1000, playerFragment.getPlayerDuration());
        assertTrue(AppDriver.texts(player.getWindow().getDecorView()).contains(player.getString(R.string.related_movies)));

        long start = playerFragment.getPlayerCurrentPosition();
        play(Duration.ofSeconds(30));
        // Exact equality holds because only virtual time advances: 30 s of idling moves the
        // position by exactly 30,000 ms.
        assertEquals(start + 30000, playerFragment.getPlayerCurrentPosition());

        // Seeks to 5 s before the end. The 10 s of idling runs past the end, and the activity must
        // then be finishing.
        playerFragment.seekTo(playerFragment.getPlayerDuration() - 5000);
        play(Duration.ofSeconds(10));
        assertTrue(player.isFinishing());
    }

    @Test
    public void episodeEndsInTheUpNextCountdownAndTheNextEpisodePlays() {
        PlayerActivity player = watchFirstEpisode("ts201").get();
        awaitPlaying(player, "Opening Moves");
        PlayerFragment playerFragment = playerOf(player);

        // Seeks to 1 s before the end. The 2.5 s of idling passes the end and must show the
        // up-next card without closing the activity.
        playerFragment.seekTo(playerFragment.getPlayerDuration() - 1000);
        play(Duration.ofMillis(2500));
        assertEquals(View.VISIBLE, player.findViewById(R.id.upNextPlayItemView).getVisibility());
        List<String> card = AppDriver.texts(player.findViewById(R.id.upNextPlayItemView));
        assertTrue(card.toString(), card.contains("The Knight Shift") && card.get(0).startsWith("Up Next in "));
        assertFalse(player.isFinishing());

        // The countdown ends 11 s after the end; the next-episode request goes out 300 ms after the
        // stream request, whose parameters it must leave alone.
        play(Duration.ofMillis(10000));
        awaitPlaying(player, "The Knight Shift");
        assertEquals(View.GONE, player.findViewById(R.id.upNextPlayItemView).getVisibility());
        // Under 1 s confirms the next episode started from its beginning.
        assertTrue(playerFragment.getPlayerCurrentPosition() < 1000);
    }

    @Test
    public void keysPauseSeekAndSkipToTheNextEpisode() {
        PlayerActivity player = watchFirstEpisode("ts201").get();
        awaitPlaying(player, "Opening Moves");
        PlayerFragment playerFragment = playerOf(player);
        play(Duration.ofSeconds(5));

        AppDriver.press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // The position is read right after the pause. Five more seconds of idling must leave it
        // unchanged.
        long paused = playerFragment.getPlayerCurrentPosition();
        play(Duration.ofSeconds(5));
        assertFalse(playerFragment.isPlaying());
        assertEquals(paused, playerFragment.getPlayerCurrentPosition());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pauseIcon).getVisibility());
        AppDriver.press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(AppDriver.waitFor(() -> isReady(playerFragment), 10000));
        assertEquals(View.GONE, player.findViewById(R.id.pauseIcon).getVisibility());

        // Resumed, the controls fade; a press on RIGHT then only shows them: playback goes on where it was
        PlaybackOverlayFragment overlay = (PlaybackOverlayFragment) player.getFragmentManager().findFragmentById(R.id.playback_overlay_fragment);
        // Each poll idles 500 ms, so the overlay's fade can run. Without idling the controls would
        // never hide.
        assertTrue(AppDriver.waitFor(() -> {
            play(Duration.ofMillis(500));
            return !overlay.isControlsOverlayVisible();
        }, 10000));
        long hidden = playerFragment.getPlayerCurrentPosition();
        // Down and up are sent separately with 700 ms idled between them. With the controls
        // hidden, RIGHT only reveals them.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        play(Duration.ofMillis(700));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(overlay.isControlsOverlayVisible());
        assertTrue(isReady(playerFragment));
        long moved = playerFragment.getPlayerCurrentPosition() - hidden;
        // Only playback moved the position: at least the 700 ms idled, and under 1000 ms, which
        // shows that no seek took place.
        assertTrue(moved + " ms", moved >= 700 && moved < 1000);

        // On shown controls, holding right on the seek bar moves 10 s per 100 ms; the player seeks on release
        long from = playerFragment.getPlayerCurrentPosition();
        View seekBar = player.findViewById(R.id.seekBar);
        assertTrue(seekBar.hasFocus());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        play(Duration.ofMillis(1000));
        // During the hold only playback moves the position, by less than 2 s over 1 s of idling,
        // because the seek waits for the key's release.
        assertTrue(playerFragment.getPlayerCurrentPosition() < from + 2000);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(AppDriver.waitFor(() -> isReady(playerFragment), 10000));
        long seeked = playerFragment.getPlayerCurrentPosition() - from;
        // The jump is 50 to 100 s. Dividing by 10 s must leave under 100 ms, so it was made of
        // whole 10 s steps counted from the position at the press. For example, a jump of 70,040
        // ms passes, and 75,000 ms fails.
        assertTrue(seeked + " ms", seeked >= 50000 && seeked <= 100000 && seeked % 10000 < 100);

        // Paused, on the related row, fast-forward starts no seek: the position stays
        AppDriver.press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // DOWN moves focus from the seek bar to the related row, which the next assertion
        // confirms.
        AppDriver.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(seekBar.hasFocus());
        paused = playerFragment.getPlayerCurrentPosition();
        AppDriver.press(player, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(paused, playerFragment.getPlayerCurrentPosition());

        // The next episode plays; its own next episodes (asked for 300 ms later) make the one related row
        AppDriver.press(player, KeyEvent.KEYCODE_MEDIA_NEXT);
        awaitPlaying(player, "The Knight Shift");
        // Idles past the 300 ms delay, so the next-episodes request goes out.
        play(Duration.ofMillis(300));
        ObjectAdapter rows = overlay.getAdapter();
        // Exactly two rows. Row 1 must be a ListRow whose first Episode is the episode after the
        // one now playing.
        assertTrue(AppDriver.waitFor(() -> rows.size() == 2
                && "Stalemate Sunday".equals(((Episode) ((ListRow) rows.get(1)).getAdapter().get(0)).getName()), 10000));
    }

    @Test
    public void keysWhileTheFirstStreamIsAskedForAreLeftAlone() {
        Intent intent = firstEpisode("ts201");
        PlayerActivity player;
        // The stub server works out each answer under its own lock: holding it, the keys come before the stream
        synchronized (server) {
            // Built inside the block, so the stream request made during setup() stays unanswered
            // until the block ends.
            player = player(intent).get();
            AppDriver.press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            AppDriver.press(player, KeyEvent.KEYCODE_MEDIA_NEXT);
        }
        // After both keys, the first episode must still come up playing, neither paused nor
        // skipped.
        awaitPlaying(player, "Opening Moves");
    }

    @Test
    public void episodeWithoutNextEpisodesClosesAtItsEnd() {
        // As the details page opens it when its next-episode request fails: with an empty Data
        Activity start = startApp();
        Episode episode = new Episode();
        episode.setId(20111);
        episode.setTvShowId(201);
        // An empty Data gives the player no next episodes, so the end of the stream has nothing to
        // count down to.
        NavigationUtil.instance(start).navigateToPlayer(Type.episode, episode, new Data(), "home");
        PlayerActivity player = player(AppDriver.waitForStart(PlayerActivity.class, 10000)).get();
        PlayerFragment playerFragment = playerOf(player);
        assertTrue(AppDriver.waitFor(() -> isReady(playerFragment), 20000));

        playerFragment.seekTo(playerFragment.getPlayerDuration() - 1000);
        // From 1 s before the end, 2.5 s of idling passes the end, and with no next episode the
        // activity finishes.
        play(Duration.ofMillis(2500));
        assertTrue(player.isFinishing());
    }

    @Test
    public void paidEpisodeSendsTheUnpaidViewerToTheGate() {
        Activity start = startApp();
        Episode episode = new Episode();
        episode.setId(20212);
        episode.setTvShowId(202);
        NavigationUtil.instance(start).navigateToPlayer(Type.episode, episode, new Data(), "home");
        PlayerActivity player = player(AppDriver.waitForStart(PlayerActivity.class, 10000)).get();

        // An unpaid viewer is first asked to update the mobile number. The dialog's button must
        // lead to that gate.
        answerDialog(player.getString(R.string.before_subscribe_update_mobile_number));
        Intent gate = AppDriver.waitForStart(SimpleActivity.class, 10000);
        assertEquals(Type.nav_update_mobile_number, gate.getSerializableExtra("landing_fragment"));
        // The gate is reached without the player ever starting playback.
        assertFalse(playerOf(player).isPlaying());
    }

    @Test
    public void playbackAnalyticsReachTheCollector() {
        PlayerActivity player = watchMovie("mv101").get();
        awaitPlaying(player, "The Lighthouse Keeper");
        // session start (1), then playback start (7), for the movie's program id
        assertTrue(server.collected().toString(), AppDriver.waitFor(() -> eventTypes("101").containsAll(List.of("1", "7")), 10000));
    }

    /** The types of the events the collector got for the program id. */
    private List<String> eventTypes(String programId) {
        // Each collected body is split on '&'. Only data= parameters are URL-decoded and parsed as
        // JSON, and an event adds its "et" when its "pi" equals the id. For example, an encoded
        // data={"pi":"101","et":"7"} adds 7.
        List<String> types = new ArrayList<>();
        for (String sent : server.collected()) {
            for (String parameter : sent.split("&")) {
                if (parameter.startsWith("data=")) {
                    // substring(5) drops the five characters of "data=".
                    JsonObject event = JsonParser.parseString(URLDecoder.decode(parameter.substring(5), StandardCharsets.UTF_8)).getAsJsonObject();
                    // Events without a program id are skipped rather than failing the parse.
                    if (event.has("pi") && programId.equals(event.get("pi").getAsString())) {
                        types.add(event.get("et").getAsString());
                    }
                }
            }
        }
        return types;
    }

    @Test
    public void catalogContentIdPlaysThatTitle() {
        // Its return value is unused; the call only has to bring the app through its start before
        // the player is built.
        startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        // A content_id alone, with no play item, must be enough for the player to find and play
        // the title.
        intent.putExtra("content_id", "yf-MV-mv104");
        PlayerActivity player = player(intent).get();
        awaitPlaying(player, "Kite Festival");
        // 96 minutes is 5,760,000 ms.
        assertEquals(96 * 60 * 1000, playerOf(player).getPlayerDuration());
    }

    @Test
    public void errorsEndPlaybackWithAMessage() throws Exception {
        // The stream cannot be fetched when the player comes back after the network went away
        ActivityController<PlayerActivity> controller = watchMovie("mv101");
        PlayerActivity player = controller.get();
        awaitPlaying(player, "The Lighthouse Keeper");
        // The player is paused and stopped, then the server goes down, then start() brings the
        // player back. The stream must be fetched again with no server to answer it.
        controller.pause().stop();
        server.stop();
        controller.start();
        answerDialog(player.getString(R.string.error_check_internet));
        assertTrue(player.isFinishing());
        // Restarted on the same port, so the next startApp reaches it and tearDown has a running
        // server to stop.
        server = StubServer.start(port);

        // A paid item for a viewer whose mobile number is verified: the server's message, then payment
        Activity start = startApp();
        // Set before navigating, so the player reads this mobile status when it handles the paid
        // episode.
        PreferenceUtils.instance(start).setMobileStatus(1);
        Episode episode = new Episode();
        episode.setId(20212);
        episode.setTvShowId(202);
        NavigationUtil.instance(start).navigateToPlayer(Type.episode, episode, new Data(), "home");
        // The controller is not kept; only the dialog and the activity started after it are
        // checked.
        player(AppDriver.waitForStart(PlayerActivity.class, 10000));
        answerDialog("Subscribe to YuppFlix to watch Signal Lost.");
        Intent payment = AppDriver.waitForStart(FragmentHelperActivity.class, 10000);
        // The payment step is FragmentHelperActivity landing on the card fragment.
        assertEquals(Type.nav_card, payment.getSerializableExtra("landing_fragment"));
    }
}
