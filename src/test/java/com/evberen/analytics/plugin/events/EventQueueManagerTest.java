/*
 * Runs the event queue against the local Collector, checking delivery, the absence of retries and
 * the bundled configuration.
 */
package com.evberen.analytics.plugin.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evberen.analytics.plugin.Collector;
import com.evberen.analytics.plugin.config.Configuration;
import com.evberen.analytics.plugin.utils.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventQueueManagerTest {

    @Test
    public void failedPostIsDroppedWithoutRetryAndTheQueueGoesOn() throws Exception {
        Configuration.setServerURL(Collector.url());
        Configuration.setAgentToken("auth-1");
        EventQueueManager manager = EventQueueManager.instance().start();
        // Only the first request after this gets 500.
        Collector.failNext(1);
        manager.handleEvent(Map.of("q", "first"), "k-first");
        manager.handleEvent(Map.of("q", "second"), "k-second");

        // The same pair is given twice, so this just waits for the second event to arrive.
        Collector.await("q", "second", "q", "second");
        // The extra second gives a retry of the failed event time to show up; the count below
        // requires that none did.
        Thread.sleep(1000);
        assertEquals(1, Collector.hits("q", "first").size());
        Map<String, Response> responses = manager.getResponses();
        // A failed post leaves no response under its key, while the successful one is stored.
        assertFalse(responses.containsKey("k-first"));
        assertTrue(responses.get("k-second").isOk());
    }

    @Test
    public void moreThanTenQueuedEventsAreAllSent() throws Exception {
        Configuration.setServerURL(Collector.url());
        Configuration.setAgentToken("auth-1");
        EventQueueManager manager = EventQueueManager.instance().start();
        for (int i = 1; i <= 25; i++) {
            // No key is given, so only the collector count is checked.
            manager.handleEvent(Map.of("batch", "b25", "n", String.valueOf(i)));
        }

        // Counting starts once the 25th event has arrived.
        Collector.await("batch", "b25", "n", "25");
        assertEquals(25, Collector.hits("batch", "b25").size());
    }

    @Test
    public void configurationResourceIsRead() {
        // src/test/resources/config.properties
        assertEquals("GET", Configuration.getHttpMethod());
    }
}
