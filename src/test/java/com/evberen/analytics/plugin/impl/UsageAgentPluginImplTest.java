/*
 * Robolectric tests that build the usage agent with AndroidImplFactory, have it post to the
 * Collector test endpoint, and then read back what arrived there. Configuration must get the
 * collector URL and token before the agent is created; the agent() helper does this for the later
 * tests. Each test opens a session, logs events and ends the session, then blocks on
 * Collector.await until the user's hit with "uet" "2" arrives, which follows onEndSession. The
 * last test only checks how GeoInformation reads the last known location.
 */
package com.evberen.analytics.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.evberen.analytics.plugin.Collector;
import com.evberen.analytics.plugin.config.Configuration;
import com.evberen.analytics.plugin.intf.GeoInformation;
import com.evberen.analytics.plugin.intf.UsageAgentPlugin;
import com.evberen.plugin.vplayer.events.DeviceContextKey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageAgentPluginImplTest {

    @Test
    public void usageEventIsPostedWithUserAndDeviceData() throws Exception {
        // The shared Configuration is set before the factory call, so the new agent posts to the
        // collector with this token.
        Configuration.setServerURL(Collector.url());
        Configuration.setAgentToken("auth-1");
        UsageAgentPlugin agent = AndroidImplFactory.createUsageAgentPlugin(RuntimeEnvironment.getApplication());
        agent.setLogEnabled(true);
        agent.setLogLevel(Log.WARN);
        agent.setUserId("user-usage");
        agent.setAge(30);
        // The same device context goes to both session calls, so the start and end hits describe
        // one device.
        agent.onStartSession(agent.getDeviceContext());
        agent.logEvent("details_opened", Map.of("screen", "movie"));
        agent.onEndSession(agent.getDeviceContext());

        // Once the "uet" "2" hit is in, the loop scans the user's hits and keeps the last one
        // whose uet is details_opened.
        Collector.await("uuid", "user-usage", "uet", "2");
        JSONObject event = null;
        for (Collector.Hit hit : Collector.hits("uuid", "user-usage")) {
            if (hit.data.getString("uet").equals("details_opened")) {
                event = hit.data;
            }
        }
        // The logged event carries the user's fields (age 30 as "ua"), its own params ("screen")
        // and device fields from Build, all as strings.
        assertEquals("1", event.getString("gctx"));
        assertEquals("movie", event.getString("screen"));
        assertEquals("30", event.getString("ua"));
        assertEquals(Build.MODEL, event.getString("dmod"));
        assertEquals("Android", event.getString("dt"));
        // The user's first hit is the session start, whose uet is "1".
        assertEquals("1", Collector.hits("uuid", "user-usage").get(0).data.getString("uet"));
    }

    @Test
    public void eventsCarryTheirSessionId() throws Exception {
        UsageAgentPlugin agent = agent("user-sid");
        agent.onStartSession(agent.getDeviceContext());
        agent.logEvent("details_opened");
        agent.onEndSession(agent.getDeviceContext());

        Collector.await("uuid", "user-sid", "uet", "2");
        List<Collector.Hit> hits = Collector.hits("uuid", "user-sid");
        // The three hits are session start, the event and session end; each must carry the first
        // hit's sid.
        assertEquals(3, hits.size());
        for (Collector.Hit hit : hits) {
            assertEquals(hits.get(0).data.getString("sid"), hit.data.getString("sid"));
        }
    }

    @Test
    public void aSecondSessionStartsAfterTheFirstEnds() throws Exception {
        UsageAgentPlugin agent = agent("user-twice");
        agent.onStartSession(agent.getDeviceContext());
        agent.onEndSession(agent.getDeviceContext());
        agent.onStartSession(agent.getDeviceContext());
        agent.logEvent("details_opened");
        agent.onEndSession(agent.getDeviceContext());

        // Waiting on the event's own uet passes only if the second session, opened after the first
        // ended, still posts events.
        Collector.await("uuid", "user-twice", "uet", "details_opened");
    }

    @Test
    public void eventsGoOutBeforeLoggingIsSetUp() throws Exception {
        UsageAgentPlugin agent = agent("user-nolog");
        // as on an agent whose logging was never set
        agent.setLogEnabled((Boolean) null);
        // Both logging settings are nulled through the boxed overloads before the session starts.
        agent.setLogLevel((Integer) null);
        agent.onStartSession(agent.getDeviceContext());
        // Logging is turned on only after the session has started, and the end hit must still
        // arrive.
        agent.setLogEnabled(true);
        agent.logEvent("details_opened");
        agent.onEndSession(agent.getDeviceContext());

        Collector.await("uuid", "user-nolog", "uet", "2");
    }

    @Test
    public void userAgentAndBuildUserKeepTheirOwnKeys() throws Exception {
        UsageAgentPlugin agent = agent("user-agent");
        // The user agent goes into the device context before the session starts, so the start hit
        // sends it under its param key, next to Build.USER under "dusr".
        agent.getDeviceContext().setData(DeviceContextKey.DEVICE_USER_AGENT, "YuppFlix/1.0 (Android TV)");
        agent.onStartSession(agent.getDeviceContext());
        agent.onEndSession(agent.getDeviceContext());

        Collector.await("uuid", "user-agent", "uet", "2");
        JSONObject event = Collector.hits("uuid", "user-agent").get(0).data;
        assertEquals(Build.USER, event.getString("dusr"));
        assertEquals("YuppFlix/1.0 (Android TV)", event.getString(DeviceContextKey.DEVICE_USER_AGENT.getParamKey()));
    }

    @Test
    public void locationKeepsItsFixElapsedRealtime() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // An empty Criteria with enabledOnly false returns a provider name even when none is
        // enabled, so the fix can be stored for it.
        String provider = locationManager.getBestProvider(new Criteria(), false);
        Location fix = new Location(provider);
        fix.setLatitude(17.385);
        fix.setLongitude(78.486);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow's last known location is what the factory's GeoInformation reads.
        shadowOf(locationManager).setLastKnownLocation(provider, fix);

        GeoInformation geo = AndroidImplFactory.createGeoInformation(app);
        // The reported value must equal the fix's own elapsed-realtime nanos, not a time taken
        // when it is read.
        assertEquals(Long.valueOf(fix.getElapsedRealtimeNanos()), geo.getElapsedRealtimeNanos());
    }

    /** The usage agent, posting to the test collector, for the user id. */
    private static UsageAgentPlugin agent(String userId) throws Exception {
        // Same order as in the first test: Configuration first, then the agent.
        Configuration.setServerURL(Collector.url());
        Configuration.setAgentToken("auth-1");
        UsageAgentPlugin agent = AndroidImplFactory.createUsageAgentPlugin(RuntimeEnvironment.getApplication());
        agent.setUserId(userId);
        return agent;
    }
}
