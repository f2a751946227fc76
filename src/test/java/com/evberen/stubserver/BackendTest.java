/*
 * Robolectric tests that run YuppFlixRequest calls against StubServer, one server started by the
 * first setUp and stopped after the class. Each setUp nulls the app's singletons, points
 * "api.server" at the server, stores box id and device type, creates the request and fetches a
 * token, so every test starts with a session. await(Call) runs a call with a fresh Answer and
 * pumps the main looper until the listener is called. signUp() makes a new account with a unique
 * email, since accounts on the shared server outlive each test.
 */
package com.evberen.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evberen.base.data.model.Error;
import com.evberen.base.data.model.Search;
import com.evberen.base.data.model.StreamResponse;
import com.evberen.base.data.model.UserResponse;
import com.evberen.base.data.remote.HttpRequest;
import com.evberen.base.data.remote.VolleyHelper;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.util.PreferenceUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's own YuppFlixRequest calls against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendTest {

    /**
     * Static so its accounts and paid state carry over between tests; tearDown stops it and sets
     * it back to null.
     */
    private static StubServer server;
    /**
     * Static counter feeding the email addresses, so no two sign-ups in a run reuse an email on
     * the shared server.
     */
    private static final AtomicInteger accounts = new AtomicInteger();

    private YuppFlixRequest request;
    private PreferenceUtils prefs;

    /** What a call gave its listener. */
    private static final class Answer implements YuppFlixResponseListener {
        /**
         * The last answer given to this listener; done is set on success and on error.
         */
        Object success;
        Error error;
        boolean done;

        @Override
        public void onSuccessResponse(Object response, ArrayList list) {
            success = response;
            done = true;
        }

        @Override
        public void onErrorResponse(Error e) {
            error = e;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The app's singletons keep the first Context: each test starts them on its own Application
        for (Class<?> singleton : new Class<?>[]{YuppFlixRequest.class, HttpRequest.class, VolleyHelper.class, PreferenceUtils.class}) {
            Field field = singleton.getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        if (server == null) {
            // Only the first test starts the server; later ones reuse it.
            server = StubServer.start(0);
        }
        System.setProperty("api.server", server.url());
        prefs = PreferenceUtils.instance(RuntimeEnvironment.getApplication());
        prefs.setStringPreference("pref_key_box_id_for_tv", "testbox");
        prefs.setStringPreference("pref_key_device_type", "43");
        request = YuppFlixRequest.createInstance(RuntimeEnvironment.getApplication());
        // Every test begins with a token fetched on the fresh request objects.
        await(a -> request.getToken(a));
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        server = null;
    }

    private interface Call {
        void run(Answer answer);
    }

    /**
     * Each call gets its own Answer, so earlier results never mix in; polling runs the main looper
     * every 5 ms for up to 10 seconds.
     */
    private static Answer await(Call call) {
        Answer answer = new Answer();
        call.run(answer);
        long end = System.currentTimeMillis() + 10_000;
        while (!answer.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Fails the test when the listener was not called before the deadline.
        assertTrue("no answer", answer.done);
        return answer;
    }

    /** Signs up a new account on the current session; returns its email. */
    private String signUp(String mobile) {
        // The counter makes each email unique: the first call gives "viewer1", the second
        // "viewer2".
        String email = "viewer" + accounts.incrementAndGet() + "@mail.example";
        Answer answer = await(a -> request.signUpUser(a, email, "secret12", mobile, "1", true));
        // The failure message shows the error the sign-up returned.
        assertTrue(String.valueOf(answer.error), answer.success instanceof UserResponse);
        return email;
    }

    @Test
    public void signUpThenUserInfoAndLogin() {
        String email = signUp("919800000001");

        Answer info = await(a -> request.getUserInfo(a));
        assertEquals(email, ((UserResponse) info.success).getEmail());
        // Fetching user info also stores the email as the user name in preferences.
        assertEquals(email, prefs.getUserName());

        Answer wrong = await(a -> request.doSignIn(a, "1", email, "not-the-password"));
        assertNotNull(wrong.error);
        // A sign-in with the wrong password reaches the listener as an error with the server's
        // message.
        assertEquals("The email or password is incorrect.", wrong.error.getMessage());
    }

    @Test
    public void otpVerifySetsMobileStatusOnlyWithTheRightCode() {
        String mobile = "919800000002";
        signUp(mobile);
        assertTrue(await(a -> request.requestAnOTP(a, mobile)).success instanceof String);
        // The server hands out the code it sent for that number, so the test can verify without
        // any outside service.
        String code = server.otpFor(mobile);
        // The wrong code always differs from the real one: "111111" when the real code is
        // "000000", "000000" otherwise.
        String wrongCode = code.equals("000000") ? "111111" : "000000";

        assertNotNull(await(a -> request.verifyOTP(a, mobile, wrongCode)).error);
        // A failed check leaves the stored mobile status at 0.
        assertEquals(0, prefs.getMobileStatus());

        assertEquals("success", await(a -> request.verifyOTP(a, mobile, code)).success);
        assertEquals(1, prefs.getMobileStatus());
        // The server's user info now reports the verified mobile status too.
        assertEquals(1, ((UserResponse) await(a -> request.getUserInfo(a)).success).getMobileStatus());
    }

    @Test
    public void searchReturnsTheMatchingTitles() {
        Search search = (Search) await(a -> request.getSearchResult(a, "harbour")).success;
        // Searching "harbour" matches one catalog title.
        assertEquals(1, search.getCount());
        assertEquals("Silent Harbour", search.getResults().get(0).getDisplay().getTitle());
    }

    @Test
    public void paidMovieStreamNeedsAPaidUser() {
        String email = signUp("919800000003");
        // 103 is a paid movie, 101 a free one (catalog.json)
        Answer unpaid = await(a -> request.getMovieStreamURL(a, "103"));
        // An unpaid user gets error 402 for the paid movie, while the free movie returns a stream.
        assertEquals(402, unpaid.error.getCode().intValue());
        assertTrue(await(a -> request.getMovieStreamURL(a, "101")).success instanceof StreamResponse);

        // After the server marks the account paid, the same request returns a stream whose URL
        // ends in the movie's master playlist.
        server.markPaid(email);
        StreamResponse paid = (StreamResponse) await(a -> request.getMovieStreamURL(a, "103")).success;
        assertTrue(paid.getStreams().get(0).getUrl().endsWith("/streams/mv103/master.m3u8"));
    }
}
