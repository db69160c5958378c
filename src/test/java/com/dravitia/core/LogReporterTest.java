/*
 * Checks LogReporter against a local MockWebServer. Every report is expected as a JSON POST to the
 * configured base URL plus log/commonCommit, carrying GleeCore's install data and a systemInfo
 * object. One test traces a plain event and a long value, one shows nothing leaves without a
 * usable base URL and that test mode adds logTest, and one shows the periodic report stopping.
 */
package com.dravitia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class LogReporterTest extends GleeTestBase {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        // Queued answers let every request the tests make get a reply.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody("ok"));
        }
        server.start();
        // start() gives GleeCore its activity, whose device and install data the reports carry.
        start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private JSONObject received(long seconds) throws Exception {
        // Waits up to seconds for the next request and returns null if none arrives; any request
        // that does arrive must be a POST to /srv/log/commonCommit.
        RecordedRequest request = server.takeRequest(seconds, TimeUnit.SECONDS);
        if (request == null) {
            return null;
        }
        assertEquals("POST", request.getMethod());
        assertEquals("/srv/log/commonCommit", request.getPath());
        return JSON.parseObject(request.getBody().readUtf8());
    }

    @Test
    public void eventsReachTheLogServer() throws Exception {
        LogReporter.configure(server.url("/srv/").toString(), "app-1", false);
        LogReporter.logEvent(3, "stage_clear");
        JSONObject body = received(5);
        assertEquals(404, body.getIntValue("point"));
        assertTrue(body.containsKey("t"));
        // The event's own fields sit under data, with the point and time stamp at the top level.
        JSONObject data = body.getJSONObject("data");
        assertEquals(1, data.getIntValue("eventId"));
        assertEquals(3, data.getIntValue("index"));
        assertEquals("stage_clear", data.getString("eventName"));
        assertEquals("app-1", data.getString("appId"));
        // The install fields and systemInfo must equal what GleeCore reports, and logTest is
        // absent outside test mode.
        assertEquals(GleeCore.isNewInstall(), data.getBoolean("isNewInstall"));
        assertEquals(GleeCore.getInstallTime(), data.getLong("installTime"));
        assertFalse(data.containsKey("logTest"));
        JSONObject system = data.getJSONObject("systemInfo");
        assertEquals(GleeCore.getGameDeviceId(), system.getString("gameDeviceId"));
        assertEquals(GleeCore.getDeviceId(), system.getString("deviceId"));
        assertEquals(GleeCore.getBrand(), system.getString("brand"));
        assertEquals(GleeCore.getModel(), system.getString("model"));
        assertEquals("1.0", system.getString("versionName"));
        assertEquals(1, system.getIntValue("versionCode"));
        assertTrue(system.containsKey("t"));

        // A base URL without the trailing slash reaches the same path, since received() checks it
        // for this request too.
        LogReporter.configure(server.url("/srv").toString(), "app-1", false);
        LogReporter.logEventLongValue(42);
        data = received(5).getJSONObject("data");
        assertEquals(10, data.getIntValue("eventId"));
        assertEquals(42, data.getIntValue("eventLongValue"));
    }

    @Test
    public void nothingIsSentUnconfiguredAndTestModeIsMarked() throws Exception {
        // Nothing is expected before configure or with an empty base URL; received(1) waits one
        // second and gets nothing.
        LogReporter.logEvent(1, "too_early");
        LogReporter.configure("", "app-1", false);
        LogReporter.logEvent(2, "still_early");
        assertNull(received(1));

        // In test mode events are still sent, now marked with logTest true.
        LogReporter.configure(server.url("/srv/").toString(), "app-1", true);
        LogReporter.logEvent(3, "tried");
        JSONObject data = received(5).getJSONObject("data");
        assertEquals("tried", data.getString("eventName"));
        assertTrue(data.getBooleanValue("logTest"));
    }

    @Test
    public void onlineTimeIsReportedUntilStopped() throws Exception {
        LogReporter.configure(server.url("/srv/").toString(), "app-1", false);
        LogReporter.startReporting();
        // The first online-time report is expected within ten seconds of startReporting.
        JSONObject data = received(10).getJSONObject("data");
        assertEquals(10, data.getIntValue("eventId"));
        assertEquals(5, data.getIntValue("eventLongValue"));

        LogReporter.stopReporting();
        // Were the timer still counting, a report would follow the next tick.
        LogReporter.reportInterval = 1;
        assertNull(received(3));
    }
}
