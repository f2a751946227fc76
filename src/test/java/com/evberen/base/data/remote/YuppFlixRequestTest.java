/*
 * Robolectric tests of the app's request layer against an in-process HttpServer that records every
 * request and answers from a map. setUp nulls the mInstance singletons by reflection so each test
 * rebuilds them on its own Application. It then starts the server on a free port, points
 * "api.server" at it, stores the box id and device type and creates the YuppFlixRequest. Each test
 * makes a call with the shared listener, pumps the main looper in await() until an answer arrives,
 * and then checks the recorded requests through last() and count() as well as the stored
 * preferences.
 */
package com.evberen.base.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evberen.base.data.model.CategoryItem;
import com.evberen.base.data.model.Error;
import com.evberen.base.util.PreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drives YuppFlixRequest through HttpRequest and VolleyHelper against a small HTTP endpoint on
 * 127.0.0.1 that "api.server" points the app at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YuppFlixRequestTest {

    /** What the endpoint saw: method, path with query, session-id and box-id headers, body. */
    private static class Seen {
        /**
         * Filled on the server's thread for each request; uri keeps the query string, so the
         * tests' path lookups cut it off.
         */
        String method, uri, sessionId, boxId, body;
    }

    private HttpServer server;
    /**
     * Canned answers keyed by request path without query, each a two-element array of status code
     * as text and JSON body; the map is concurrent because the server thread reads it while tests
     * write to it.
     */
    private final Map<String, String[]> answers = new ConcurrentHashMap<>();
    /**
     * Every request, in arrival order; last() and count() lock on the list while iterating, as a
     * synchronized list needs.
     */
    private final List<Seen> seen = Collections.synchronizedList(new ArrayList<Seen>());
    /**
     * Counts token requests so each one gets a new session id: the first is "session-1", the
     * second "session-2".
     */
    private int tokens;
    private PreferenceUtils prefs;
    private YuppFlixRequest request;

    /**
     * Set by the listener; await() waits for answered and clears it, while success, successList
     * and error keep their values until a test resets them.
     */
    private Object success;
    private ArrayList successList;
    private Error error;
    private boolean answered;

    private final YuppFlixResponseListener listener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object obj, ArrayList list) {
            success = obj;
            successList = list;
            answered = true;
        }

        @Override
        public void onErrorResponse(Error e) {
            error = e;
            answered = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        // Nulling each mInstance makes the next instance() or createInstance() build a new object
        // tied to this test's Application and the new server URL.
        for (Class<?> singleton : new Class<?>[]{YuppFlixRequest.class, HttpRequest.class, VolleyHelper.class, PreferenceUtils.class}) {
            Field field = singleton.getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Port 0 lets the system pick a free port; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.method = exchange.getRequestMethod();
            s.uri = exchange.getRequestURI().toString();
            s.sessionId = exchange.getRequestHeaders().getFirst("session-id");
            s.boxId = exchange.getRequestHeaders().getFirst("box-id");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before the answer is sent, so POST bodies such as the token
            // form are recorded complete.
            in.transferTo(body);
            s.body = body.toString("UTF-8");
            seen.add(s);
            String path = exchange.getRequestURI().getPath();
            String[] answer = answers.get(path);
            // Token requests always get a generated answer, overriding any entry in answers, and
            // the counter goes up first: the first call yields "session-1".
            if (path.endsWith("/get/token")) {
                tokens++;
                answer = new String[]{"200", "{\"sessionId\":\"session-" + tokens + "\",\"country\":\"India\",\"countryCode\":\"IN\"}"};
            }
            // Paths with no canned answer get 404 with an empty JSON object.
            if (answer == null) {
                answer = new String[]{"404", "{}"};
            }
            byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            // The length is the UTF-8 byte count, not the number of characters, so non-ASCII
            // bodies are not cut off.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Set after start() so it names the port actually bound; tearDown clears it again.
        System.setProperty("api.server", "http://127.0.0.1:" + server.getAddress().getPort());

        Application app = RuntimeEnvironment.getApplication();
        prefs = PreferenceUtils.instance(app);
        // The token request must send these as box_id=box-42 and device_type=43.
        prefs.setStringPreference("pref_key_box_id_for_tv", "box-42");
        prefs.setStringPreference("pref_key_device_type", "43");
        request = YuppFlixRequest.createInstance(app);
    }

    @After
    public void tearDown() {
        System.clearProperty("api.server");
        server.stop(0);
    }

    private void await() throws InterruptedException {
        // The listener runs in tasks queued on the main looper, which Robolectric runs only when
        // idled, so this polls every 5 ms for up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!answered && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no answer from the request", answered);
        // Clearing the flag makes the next await() wait for the next answer, not the one already
        // seen.
        answered = false;
    }

    /**
     * Compares only the part before "?", keeps the latest match and returns null when no request
     * had that path.
     */
    private Seen last(String pathEnd) {
        Seen found = null;
        synchronized (seen) {
            for (Seen s : seen) {
                if (s.uri.split("\\?")[0].endsWith(pathEnd)) {
                    found = s;
                }
            }
        }
        return found;
    }

    /**
     * Counts requests whose path, before "?", ends with pathEnd; 0 when there were none.
     */
    private int count(String pathEnd) {
        int n = 0;
        synchronized (seen) {
            for (Seen s : seen) {
                if (s.uri.split("\\?")[0].endsWith(pathEnd)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void tokenIsStoredAndSentWithTheSectionRequest() throws Exception {
        request.getToken(listener);
        await();
        Seen token = last("/auth/api/v1/get/token");
        assertEquals("POST", token.method);
        assertTrue(token.body, token.body.contains("box_id=box-42"));
        assertTrue(token.body, token.body.contains("device_type=43"));
        // The token answer's sessionId and countryCode are stored in preferences.
        assertEquals("session-1", prefs.getSessionId());
        assertEquals("IN", prefs.getCountryCode());

        // Two sections, the second with count 0 and no items; only the first reaches the listener.
        answers.put("/portal/vod/api/v1/sections/list", new String[]{"200", "{\"sections\":["
                + "{\"section\":{\"code\":\"new\",\"title\":\"New releases\",\"type\":\"movie\"},"
                + "\"data\":{\"count\":1,\"lastIndex\":-1,\"movies\":[{\"id\":7,\"name\":\"River\",\"rating\":4.5}],\"shows\":[]}},"
                + "{\"section\":{\"code\":\"empty\",\"title\":\"Nothing\",\"type\":\"movie\"},"
                + "\"data\":{\"count\":0,\"movies\":[],\"shows\":[]}}]}"});
        request.getHomePageData(listener);
        await();
        Seen sections = last("/portal/vod/api/v1/sections/list");
        // The stored country code IN goes into the query, with an empty lang and a count of 8.
        assertEquals("/portal/vod/api/v1/sections/list?country=IN&lang=&count=8", sections.uri);
        // The section request carries the session id stored by the token call and the stored box
        // id as headers.
        assertEquals("session-1", sections.sessionId);
        assertEquals("box-42", sections.boxId);
        assertEquals(1, successList.size());
        CategoryItem item = (CategoryItem) successList.get(0);
        assertEquals("new", item.getSection().getCode());
        assertEquals("River", item.getData().getMovies().get(0).getName());
        // The rating 4.5 in the JSON comes back as the float 4.5f.
        assertEquals(4.5f, item.getData().getMovies().get(0).getRating(), 0f);
    }

    @Test
    public void errorEnvelopeAndHttpErrorsReachTheListenerAsError() throws Exception {
        // A user marked signed in, so the error answer can be seen to clear the flag.
        prefs.setBooleanPreference("pref_key_user_logged_in", true);
        answers.put("/auth/api/v1/user/info", new String[]{"200",
                "{\"status\":0,\"error\":{\"code\":402,\"message\":\"Subscribe to watch\"}}"});
        request.getUserInfo(listener);
        await();
        assertEquals(402, error.getCode().intValue());
        assertEquals("Subscribe to watch", error.getMessage());
        assertFalse(prefs.getBooleanPreference("pref_key_user_logged_in"));

        // A non-2xx answer ignores the body and reports the HTTP status.
        answers.put("/auth/api/v1/user/info", new String[]{"500", "{}"});
        // Cleared so the assertion below sees the second call's error, not the first one's.
        error = null;
        request.getUserInfo(listener);
        await();
        assertEquals(500, error.getCode().intValue());
    }

    @Test
    public void paymentFieldKeepsItsValuesAndSerializes() throws Exception {
        // A list field whose values arrive as a JSON object of code to label.
        answers.put("/portal/vod/api/v1/payment/get", new String[]{"200", "{\"fields\":[{\"name\":\"Card type\","
                + "\"code\":\"cardtype\",\"fieldType\":\"list\",\"values\":{\"visa\":\"Visa\",\"mc\":\"Mastercard\"}}]}"});
        request.getPaymentInfoFields(listener);
        await();
        com.evberen.base.data.model.Field field = (com.evberen.base.data.model.Field) successList.get(0);
        assertEquals("Visa", field.getValues().get("visa"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization round trip: the field and its values map must survive writing and
        // reading back.
        new ObjectOutputStream(bytes).writeObject(field);
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Mastercard", ((com.evberen.base.data.model.Field) copy).getValues().get("mc"));
    }

    @Test
    public void http401RefreshesTheTokenOnceThenReportsSessionExpired() throws Exception {
        // The countries endpoint answers 401 every time.
        answers.put("/portal/vod/api/v1/static/content/countries/info", new String[]{"401", "{}"});
        prefs.setSessionId("old-session");

        // No token fetched yet: the 401 gets a new token, and as nobody is signed in the call is
        // made again; its second 401 ends as session expired.
        request.getCountryCodes(listener);
        await();
        // 45679 is the code the listener gets here for session expired.
        assertEquals(45679, error.getCode().intValue());
        // One token request, two country calls, and the second call carries the new session-1
        // instead of old-session.
        assertEquals(1, count("/get/token"));
        assertEquals(2, count("/countries/info"));
        assertEquals("session-1", last("/countries/info").sessionId);
        assertEquals("session-1", prefs.getSessionId());

        // The count was reset: the next 401 of a signed-in user gets a new token, signs the user
        // out and reports session expired without calling again.
        prefs.setBooleanPreference("pref_key_user_logged_in", true);
        error = null;
        request.getCountryCodes(listener);
        await();
        assertEquals(45679, error.getCode().intValue());
        // One more token request (now session-2) and one more country call, with no retry, because
        // the user was signed in.
        assertEquals(2, count("/get/token"));
        assertEquals(3, count("/countries/info"));
        assertEquals("session-2", prefs.getSessionId());
        assertFalse(prefs.getBooleanPreference("pref_key_user_logged_in"));
        // The session-expired error also carries a message.
        assertNotEquals(null, error.getMessage());
    }
}
