package com.evberen.analytics.plugin.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.evberen.analytics.plugin.Collector;
import com.evberen.analytics.plugin.config.Configuration;
import com.evberen.analytics.plugin.intf.UsageAgentPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageAgentPluginImplTest {

    @Test
    public void usageEventIsPostedWithUserAndDeviceData() throws Exception {
        Configuration.setServerURL(Collector.url());
        Configuration.setAgentToken("auth-1");
        UsageAgentPlugin agent = AndroidImplFactory.createUsageAgentPlugin(RuntimeEnvironment.getApplication());
        agent.setLogEnabled(true);
        agent.setLogLevel(Log.WARN);
        agent.setUserId("user-usage");
        agent.setAge(30);
        agent.onStartSession(agent.getDeviceContext());
        agent.logEvent("details_opened", Map.of("screen", "movie"));
        agent.onEndSession(agent.getDeviceContext());

        Collector.await("uuid", "user-usage", "uet", "2");
        JSONObject event = null;
        for (Collector.Hit hit : Collector.hits("uuid", "user-usage")) {
            if (hit.data.getString("uet").equals("details_opened")) {
                event = hit.data;
            }
        }
        assertEquals("1", event.getString("gctx"));
        assertEquals("movie", event.getString("screen"));
        assertEquals("30", event.getString("ua"));
        assertEquals(Build.MODEL, event.getString("dmod"));
        assertEquals("Android", event.getString("dt"));
        assertEquals("1", Collector.hits("uuid", "user-usage").get(0).data.getString("uet"));
    }
}
