/*
 * Drives the shared StateMachine as the player would and checks the events the plugin posts to the
 * local Collector. Each test uses its own pi value because the collector and the machine persist
 * across tests. Ordered lists of et values then show which state changes became events.
 * startSession builds the plugin for that value and starts its session before the test moves the
 * machine.
 */
package com.evberen.analytics.plugin.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evberen.analytics.plugin.Collector;
import com.evberen.analytics.plugin.intf.ConfigCallBack;
import com.evberen.analytics.plugin.intf.VideoAnalyticsPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerAnalyticsTest {

    /**
     * Shared by every test, so state left by one can reach the next; the ad test detaches any
     * plugin first.
     */
    private final StateMachine machine = StateMachine.instance();

    /** Starts a play session for program id "pi" as the player's analytics would. */
    private VideoAnalyticsPlugin<String, String> startSession(String programId, final Long heartBeatRate)
            throws Exception {
        final String collector = Collector.url();
        ConfigCallBack config = new ConfigCallBack() {
            @Override
            public String getAuthKey() {
                return "auth-1";
            }

            @Override
            public String getCollectorIP() {
                return collector;
            }

            @Override
            public Long getHeartBeatRate() {
                return heartBeatRate;
            }
        };
        Map<String, String> tags = new HashMap<>();
        tags.put("pi", programId);
        tags.put("ui", "user-7");
        tags.put("pdn", "YuppFlix");
        // Set before the plugin is built; the first event is expected to carry pln "ExoPlayer".
        machine.setPlayerName("ExoPlayer");
        VideoAnalyticsPlugin<String, String> plugin = AndroidImplFactory.createVideoAnalyticsPlugin(
                RuntimeEnvironment.getApplication(), tags, config, machine);
        plugin.handleSessionInit();
        return plugin;
    }

    private static List<String> types(List<Collector.Hit> hits) {
        List<String> types = new ArrayList<>();
        for (Collector.Hit hit : hits) {
            types.add(hit.data.optString("et"));
        }
        return types;
    }

    @Test
    public void playbackEventsReachTheCollectorWithTheirContext() throws Exception {
        startSession("movie-1", null);
        // Each duration set before a state change is the position that event reports; the 60000
        // set after the seek shows up as pp on the final event.
        machine.setCurrentDuration(0L);
        machine.setPlayerState(StateMachine.PlayerState.PLAYING);
        machine.setCurrentDuration(5000L);
        machine.setPlayerState(StateMachine.PlayerState.PAUSED);
        machine.setSeekStartDuration(5000L);
        machine.setSeekEndDuration(60000L);
        machine.setPlayerState(StateMachine.PlayerState.SEEK);
        machine.setCurrentDuration(60000L);
        machine.setPlayerState(StateMachine.PlayerState.BUFFERSTART);
        machine.setPlayerState(StateMachine.PlayerState.BUFFEREND);
        machine.handlePlayEnd();

        Collector.await("pi", "movie-1", "et", "9");
        List<Collector.Hit> hits = Collector.hits("pi", "movie-1");
        // session init, play, pause, seek, buffer start/end, end
        assertEquals(List.of("1", "7", "13", "10", "11", "12", "9"), types(hits));
        // All events of one session share the psk of the first, and both sk and the request akey
        // equal the auth key.
        String session = hits.get(0).data.getString("psk");
        for (int i = 0; i < hits.size(); i++) {
            JSONObject event = hits.get(i).data;
            assertEquals("auth-1", hits.get(i).akey);
            assertEquals(session, event.getString("psk"));
            assertEquals("auth-1", event.getString("sk"));
            assertEquals("user-7", event.getString("ui"));
            assertEquals("YuppFlix", event.getString("pdn"));
            // ec counts this session's events from 1 with no gaps.
            assertEquals(String.valueOf(i + 1), event.getString("ec"));
        }
        assertEquals("ExoPlayer", hits.get(0).data.getString("pln"));
        assertEquals("playing", hits.get(1).data.getString("ps"));
        assertEquals("paused", hits.get(2).data.getString("ps"));
        // The seek event takes sp and ep from the seek start and end durations, 5000 and 60000.
        assertEquals("5000", hits.get(3).data.getString("sp"));
        assertEquals("60000", hits.get(3).data.getString("ep"));
        assertEquals("buffering", hits.get(4).data.getString("ps"));
        assertEquals("60000", hits.get(6).data.getString("pp"));
    }

    @Test
    public void heartbeatsPulseUntilThePlayEnds() throws Exception {
        // With rate 1, the loop below expects two heartbeats within its 10 s limit.
        startSession("movie-hb", 1L);
        machine.setCurrentDuration(0L);
        machine.setPlayerState(StateMachine.PlayerState.PLAYING);
        long end = System.currentTimeMillis() + 10000;
        // Waits for init, play and two heartbeats before ending the play.
        while (Collector.hits("pi", "movie-hb").size() < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        machine.handlePlayEnd();
        Collector.await("pi", "movie-hb", "et", "9");

        List<Collector.Hit> hits = Collector.hits("pi", "movie-hb");
        List<String> types = types(hits);
        assertEquals(List.of("1", "7", "15", "15"), types.subList(0, 4));
        // More beats may arrive before the end, so only the first four types and the last one are
        // fixed.
        assertEquals("9", types.get(types.size() - 1));
        // heartbeats are counted on from the player events
        assertEquals("3", hits.get(2).data.getString("ec"));
        assertEquals("4", hits.get(3).data.getString("ec"));
        assertEquals("playing", hits.get(2).data.getString("ps"));
        assertEquals(hits.get(0).data.getString("psk"), hits.get(3).data.getString("psk"));

        int count = types.size();
        // After the end, 2.5 s with no new hits shows that the heartbeat stopped.
        Thread.sleep(2500);
        assertEquals(count, Collector.hits("pi", "movie-hb").size());
    }

    @Test
    public void aNewSessionOnThePluginStartsOnlyItsOwnHeartbeat() throws Exception {
        // The same plugin object is reused for a second session below.
        VideoAnalyticsPlugin<String, String> plugin = startSession("movie-again", 2L);
        machine.handlePlayEnd();
        // The first session ended before this init, so the expected list holds only the second
        // session's single beat.
        plugin.handleSessionInit();
        machine.setCurrentDuration(0L);
        machine.setPlayerState(StateMachine.PlayerState.PLAYING);
        Collector.await("pi", "movie-again", "et", "15");
        machine.handlePlayEnd();

        long end = System.currentTimeMillis() + 10000;
        // Waits for both sessions' end events before reading the full list.
        while (Collections.frequency(types(Collector.hits("pi", "movie-again")), "9") < 2
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // one beat at the second session's first pulse, none from the first session's start
        assertEquals(List.of("1", "9", "1", "7", "15", "9"), types(Collector.hits("pi", "movie-again")));
    }

    @Test
    public void stateMachineRefusesRepeatsAndEventsOutsideASession() throws Exception {
        startSession("movie-rules", null);
        machine.setCurrentDuration(0L);
        machine.setPlayerState(StateMachine.PlayerState.PLAYING);
        machine.setPlayerState(StateMachine.PlayerState.PAUSED);
        // A second PAUSED in a row is a repeat and must add no event.
        machine.setPlayerState(StateMachine.PlayerState.PAUSED);
        // An ad end without an ad start is refused.
        machine.handleAdEnd("0");
        machine.handlePlayEnd();
        // Sent after the end, outside any session, so nothing follows it.
        machine.setPlayerState(StateMachine.PlayerState.PLAYING);

        Collector.await("pi", "movie-rules", "et", "9");
        // The extra second lets any refused event that slipped through reach the collector before
        // the exact list is checked.
        Thread.sleep(1000);
        // one pause, no ad end without an ad start, nothing after the end
        assertEquals(List.of("1", "7", "13", "9"), types(Collector.hits("pi", "movie-rules")));
    }

    @Test
    public void adStartedBeforeAnyPluginIsClosedByThePlayEndedByTheUser() throws Exception {
        // Clears a plugin that an earlier test left on the shared machine, so the ad starts with
        // none.
        machine.setAbstractVideoPlugin(null);
        machine.handleAdStart("0");
        // This user end and the ad start happen with no plugin, so nothing from them is recorded
        // under "movie-ad".
        machine.handlePlayEndedByUser();
        startSession("movie-ad", null);
        // The session then ends by the user, giving init followed by one event of type "8".
        machine.handlePlayEndedByUser();

        Collector.await("pi", "movie-ad", "et", "8");
        assertEquals(List.of("1", "8"), types(Collector.hits("pi", "movie-ad")));
    }
}
