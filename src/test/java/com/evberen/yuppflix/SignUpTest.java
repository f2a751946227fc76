/*
 * Drives the TV app under Robolectric through sign-up and billing against a stub server, and
 * checks both what the screens show and what the server then holds. The package-visible static
 * helpers chain into one path. signUpToOtp leaves the helper screen at the OTP step. verifyOtp
 * reads the code the server issued for MOBILE and moves on to the card step. enterCard fills the
 * card form and presses Confirm. Server state is read back through user(), and billing refuses
 * until a test calls markPaid, so every Confirm before that call ends in the UNPAID dialog.
 */
package com.evberen.yuppflix;

import static com.evberen.yuppflix.SignInTest.click;
import static com.evberen.yuppflix.SignInTest.message;
import static com.evberen.yuppflix.SignInTest.open;
import static com.evberen.yuppflix.SignInTest.serverUser;
import static com.evberen.yuppflix.SignInTest.text;
import static com.evberen.yuppflix.SignInTest.type;
import static com.evberen.yuppflix.SignInTest.typeChars;
import static com.evberen.yuppflix.SignInTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.VolleyHelper;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.stubserver.StubServer;
import com.evberen.yuppflix.ui.activity.AccountActivity;
import com.evberen.yuppflix.ui.activity.DetailsActivity;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.IntroPageActivity;
import com.evberen.yuppflix.ui.activity.MainActivity;
import com.evberen.yuppflix.ui.activity.SimpleActivity;
import com.evberen.yuppflix.ui.activity.SplashActivity;
import com.evberen.yuppflix.util.NavigationUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Sign-up in three steps (account, OTP, card), the language choice, and the subscription gate and package
 * screen, from the app's start against the stub server, whose billing answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class SignUpTest {

    /**
     * The server's form of the number: the +91 shown beside the mobile field followed by the ten
     * digits typed at the account step. The stub server also files its OTPs under this key, which
     * is how otpFor finds them.
     */
    static final String MOBILE = "919876543210";
    /**
     * Exact text of the dialog the app shows whenever the stub's billing refuses a payment. It is
     * compared in full, so any change to that wording fails every refusal check here.
     */
    private static final String UNPAID = "Payments cannot be taken here: your subscription is not active.";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own stub server, so a test that stops it does not affect the others.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failed ones and those that stopped the
        // server themselves.
        server.stop();
    }

    /** Intro, Free trial, then the account step: email, mobile number, password; returns at the OTP step. */
    static FragmentHelperActivity signUpToOtp() {
        // Starts from the intro's Free trial button and expects the helper screen to land on the
        // sign-up fragment.
        FragmentHelperActivity screen = SignInTest.fromIntro(R.id.action_free_trial, Type.nav_signup).get();
        // The keyboard's last row: @, .com and del
        typeChars(screen, "newviewerx");
        // The stray x typed above is removed with del before @ is pressed, so the asserted email
        // also proves that del drops exactly one character.
        type(screen, "del", "@");
        typeChars(screen, "gmail");
        type(screen, ".com");
        assertEquals("newviewer@gmail.com", text(screen, R.id.emailField));
        // Each press of action_right moves to the next field of the account step, and the press
        // after the password submits it.
        click(screen, R.id.action_right);
        typeChars(screen, "9876543210");
        assertEquals("+91", text(screen, R.id.countryMobileCode));
        click(screen, R.id.action_right);
        typeChars(screen, "secret1");
        // The button's label switches to the sign-up string only on the last field, so the next
        // press submits rather than advances.
        assertEquals(screen.getString(R.string.sing_up), text(screen, R.id.action_right));
        click(screen, R.id.action_right);
        // The step changes only after the server answers the sign-up, so this waits for the OTP
        // field and a visible helper layout.
        assertTrue(AppDriver.waitFor(() -> screen.findViewById(R.id.otpField) != null && SignInTest.shown(screen, R.id.fragment_helper_layout), 20000));
        return screen;
    }

    /** Types the OTP the server sent and returns at the card step. */
    static void verifyOtp(StubServer server, FragmentHelperActivity screen) {
        // Polls the stub until it has issued a code for MOBILE, then types that very code, so no
        // OTP is hard-coded.
        assertTrue(AppDriver.waitFor(() -> server.otpFor(MOBILE) != null, 20000));
        typeChars(screen, server.otpFor(MOBILE));
        click(screen, R.id.action_right);
        // The card step is recognised by its name-on-card field appearing in the shown helper
        // layout.
        assertTrue(AppDriver.waitFor(() -> screen.findViewById(R.id.nameOnCardField) != null && SignInTest.shown(screen, R.id.fragment_helper_layout), 20000));
    }

    /** Fills the card form on its keyboards and presses Confirm. */
    static void enterCard(Activity screen) {
        // Fields in order: name, card number, month, year, then two more. Each press of
        // action_right between them moves on.
        typeChars(screen, "ann");
        click(screen, R.id.action_right);
        typeChars(screen, "4111111111111111");
        click(screen, R.id.action_right);
        // The month is a key on its own keyboard, so it is pressed by label with type rather than
        // spelled with typeChars.
        type(screen, "Jan");
        click(screen, R.id.action_right);
        // The year key is found by scanning the whole window, so the test works with whatever
        // range of years the keyboard lists.
        type(screen, lastYearKey(screen.getWindow().getDecorView(), ""));
        click(screen, R.id.action_right);
        typeChars(screen, "123");
        click(screen, R.id.action_right);
        typeChars(screen, "560001");
        // Confirm appears only on the last field, so this assertion catches a change in the number
        // of fields.
        assertEquals(screen.getString(R.string.confirm), text(screen, R.id.action_right));
        click(screen, R.id.action_right);
    }

    /** The label of the latest year on the year keyboard. */
    static String lastYearKey(View view, String latest) {
        // Only TextViews whose whole text is four digits count as year keys. For strings of equal
        // length and all digits, compareTo orders them as numbers, so the plain string comparison
        // picks the latest year.
        if (view instanceof TextView && ((TextView) view).getText().toString().matches("\\d{4}")) {
            String year = ((TextView) view).getText().toString();
            return year.compareTo(latest) > 0 ? year : latest;
        }
        // Depth-first walk over every child, threading the best label so far through the
        // recursion. With no year key anywhere, the caller's starting value comes back unchanged.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                latest = lastYearKey(((ViewGroup) view).getChildAt(i), latest);
            }
        }
        return latest;
    }

    /**
     * Waits up to twenty seconds for a view with this text in a freshly laid-out window and
     * returns it. On a timeout it fails with the list of texts the window did show.
     */
    static View waitForText(Activity screen, String text) {
        // A one-element array lets the lambda hand its result out, since a captured local must be
        // effectively final.
        View[] found = new View[1];
        // The assignment inside the condition keeps the latest lookup. layOut runs again on every
        // poll, so views added since the last pass are found.
        AppDriver.waitFor(() -> (found[0] = AppDriver.withText(AppDriver.layOut(screen), text)) != null, 20000);
        assertNotNull(text + " not in " + AppDriver.texts(screen.getWindow().getDecorView()), found[0]);
        return found[0];
    }

    private JsonObject user() throws Exception {
        // serverUser returns the whole answer, and the fields these tests check sit under its
        // response member.
        return serverUser(server).getAsJsonObject("response");
    }

    /** Signs in an account the test made on the server; returns the sign-in screen, left behind by home. */
    private FragmentHelperActivity signedIn(String form) throws Exception {
        // The form is a URL-encoded body, which is why callers write the @ of the email as %40.
        SignInTest.createAccount(server, form);
        FragmentHelperActivity signIn = SignInTest.fromIntro(R.id.action_signin, Type.nav_signin_with_email).get();
        SignInTest.signIn(signIn, "secret1");
        return signIn;
    }

    /** The details page of a paid movie, opened as a row click opens it; waits for its action. */
    private static DetailsActivity details(Activity from, String code, String action) {
        // A Movie carrying only its code is enough to start the details page the way home does.
        Movie movie = new Movie();
        movie.setCode(code);
        NavigationUtil.instance(from).navigateToMovieDetailsPage(movie, null, "home");
        // waitForStart returns the intent the app started. Building the activity from it gives the
        // details screen the same extras a real row click would.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, AppDriver.waitForStart(DetailsActivity.class, 10000)).setup().get();
        waitForText(details, action);
        return details;
    }

    @Test
    public void accountStepCreatesTheAccountAndOpensTheOtpStep() throws Exception {
        FragmentHelperActivity screen = signUpToOtp();
        assertTrue(text(screen, R.id.fragment_heading).startsWith(screen.getString(R.string.step_two_of_three)));
        // The OTP label names only the last four digits of the number, 3210 from MOBILE, followed
        // by a full stop.
        assertTrue(text(screen, R.id.otpFieldLabel).startsWith(screen.getString(R.string.otpHasSentToYourMobile) + "3210."));
        JsonObject user = user();
        assertEquals("newviewer@gmail.com", user.get("email").getAsString());
        assertEquals(MOBILE, user.get("mobile").getAsString());
        // The signed-up email is also kept in the app's preferences as the user name.
        assertEquals("newviewer@gmail.com", PreferenceUtils.instance(screen).getUserName());
        // The OTP step asked the server for a code as it opened
        assertTrue(AppDriver.waitFor(() -> server.otpFor(MOBILE) != null, 20000));
    }

    @Test
    public void otpStepTakesTheCodeTheServerSentAfterAResend() throws Exception {
        FragmentHelperActivity screen = signUpToOtp();
        assertTrue(AppDriver.waitFor(() -> server.otpFor(MOBILE) != null, 20000));
        // The first code is kept so the test can show that the resend produced a different one.
        String first = server.otpFor(MOBILE);
        int black = screen.getResources().getColor(R.color.black);
        // Black marks the resend link while the countdown runs. Later checks only require it to
        // have left black, not any particular colour.
        assertEquals(black, ((TextView) screen.findViewById(R.id.action_re_send_otp)).getCurrentTextColor());
        // The countdown starts when the app handles the server's answer; running, it moves off 00:30
        assertTrue(AppDriver.waitFor(() -> {
            // Each poll advances the main looper's clock by one simulated second, so the countdown
            // ticks only as the test drives it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !"00:30".equals(text(screen, R.id.otpTimer));
        }, 20000));
        // Thirty more seconds runs a countdown that started at 00:30 down to its end, whatever it
        // showed when the loop stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("00:00", text(screen, R.id.otpTimer));
        assertNotEquals(black, ((TextView) screen.findViewById(R.id.action_re_send_otp)).getCurrentTextColor());
        click(screen, R.id.action_re_send_otp);
        // The resend counts as done only once the server holds a code different from the first.
        assertTrue(AppDriver.waitFor(() -> !first.equals(server.otpFor(MOBILE)), 20000));

        // verifyOtp reads the code from the server afresh, so it types the resent one and not the
        // first.
        verifyOtp(server, screen);
        assertTrue(text(screen, R.id.fragment_heading).startsWith(screen.getString(R.string.step_three_of_three)));
        // After the code is accepted, both the server and the app's preferences record mobile
        // status 1.
        assertEquals(1, user().get("mobileStatus").getAsInt());
        assertEquals(1, PreferenceUtils.instance(screen).getMobileStatus());
    }

    @Test
    public void aFailedOtpRequestStillEndsInAResendOffer() throws Exception {
        FragmentHelperActivity screen = signUpToOtp();
        TextView resend = screen.findViewById(R.id.action_re_send_otp);
        int black = screen.getResources().getColor(R.color.black);
        // First waits out the countdown that started with the step, one simulated second per poll,
        // until the resend link leaves black.
        assertTrue(AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return resend.getCurrentTextColor() != black;
        }, 20000));
        // Resend while the server cannot be reached: the request fails, and the countdown runs again
        server.stop();
        click(screen, R.id.action_re_send_otp);
        // The failed request ends in a dialog, which the test waits for before checking the link.
        waitForDialog(null);
        // The link is black again right after the failure, so the countdown restarted even though
        // no code was sent.
        assertEquals(black, resend.getCurrentTextColor());
        // Thirty-one seconds is one more than the countdown's 00:30, so the countdown has surely
        // run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNotEquals(black, resend.getCurrentTextColor());
    }

    @Test
    public void cardStepEndsUnpaidUntilTheServerMarksTheUserPaid() throws Exception {
        FragmentHelperActivity screen = signUpToOtp();
        verifyOtp(server, screen);
        enterCard(screen);
        Dialog failed = waitForDialog(null);
        assertEquals(UNPAID, message(failed));
        failed.findViewById(R.id.dialogAction).performClick();
        // Dismissing the refusal leaves the card screen open with its filled fields, and the
        // server still holds card status 0.
        assertFalse(screen.isFinishing());
        assertEquals(0, user().get("cardStatus").getAsInt());

        // Only the test's own call makes the user paid: then the same Confirm succeeds
        server.markPaid("newviewer@gmail.com");
        // The same filled form is confirmed again without retyping.
        click(screen, R.id.action_right);
        Dialog paid = waitForDialog(failed);
        assertEquals("Your subscription is active.", message(paid));
        paid.findViewById(R.id.dialogAction).performClick();
        // Success finishes the screen with RESULT_OK, stores card status 1 locally, and starts a
        // SimpleActivity whose nav_type is nav_card.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals(1, PreferenceUtils.instance(screen).getCardStatus());
        assertEquals(Type.nav_card, AppDriver.waitForStart(SimpleActivity.class, 1000).getSerializableExtra("nav_type"));
    }

    @Test
    public void helperOpenedWithoutALandingScreenShowsSignUp() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash must reach the intro first, which gives the app a session before the helper
        // screen is built.
        AppDriver.waitForStart(IntroPageActivity.class, 30000);
        // No intent extras, so the helper gets no landing type. It must fall back to the sign-up
        // form, shown by the email field.
        FragmentHelperActivity screen = Robolectric.buildActivity(FragmentHelperActivity.class).setup().get();
        assertTrue(AppDriver.waitFor(() -> SignInTest.shown(screen, R.id.fragment_helper_layout), 20000));
        assertNotNull(screen.findViewById(R.id.emailField));
    }

    /**
     * Opens the screen the app started and leaves it with Back before the main looper has handed on any
     * answer (the screen is not made visible, as that runs the looper); returns once the app has had the
     * answer from that path.
     */
    private static void leaveBeforeTheAnswer(String path) throws Exception {
        // The request queue is private to VolleyHelper, so reflection reads it from the
        // application's shared instance in order to watch requests finish.
        Field field = VolleyHelper.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        // Records the URL of each request that finishes from now on. Each call has its own list,
        // so requests that finished earlier are not counted.
        List<String> finished = new ArrayList<>();
        ((RequestQueue) field.get(VolleyHelper.getInstance(RuntimeEnvironment.getApplication())))
                .addRequestFinishedListener(request -> finished.add(request.getUrl()));
        // Built from the intent the app just started, then created, started and resumed, but never
        // made visible.
        ActivityController<FragmentHelperActivity> screen = Robolectric.buildActivity(FragmentHelperActivity.class,
                AppDriver.waitForStart(FragmentHelperActivity.class, 10000)).create().start().resume();
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // An empty list proves the screen was destroyed before any answer was handed on to it.
        assertTrue(finished.isEmpty());
        // Then waits for the request to this path to finish, so its answer is delivered only after
        // the screen is gone.
        assertTrue(AppDriver.waitFor(() -> finished.stream().anyMatch(url -> url.contains(path)), 20000));
    }

    @Test
    public void signUpAndCardScreensLeftBeforeTheirContentArrivesCloseQuietly() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        IntroPageActivity intro = Robolectric.buildActivity(IntroPageActivity.class,
                AppDriver.waitForStart(IntroPageActivity.class, 30000)).setup().get();
        // Free trial opens the sign-up screen, whose request goes to the package content path.
        intro.findViewById(R.id.action_free_trial).performClick();
        leaveBeforeTheAnswer("/static/content/package/content");
        // The payment info screen opens next, and its request goes to the payment path.
        NavigationUtil.instance(intro).navigateToPaymentInfo();
        leaveBeforeTheAnswer("/payment/get");
    }

    /** Clicks the language cards with these names. */
    private static void toggle(Activity screen, String... names) {
        for (String name : names) {
            // Waits for each name to be shown, then clicks the title's parent, the card that takes
            // the click. Clicking a selected name again deselects it.
            View title = waitForText(screen, name);
            ((View) title.getParent()).performClick();
        }
    }

    /** Account, Preferences, Change Language. */
    static SimpleActivity languagesFromAccount() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Laid out first so that the account list has child views to click. Position 1 is the
        // list's second item, Preferences.
        AppDriver.layOut(account);
        ListView menu = account.findViewById(R.id.menuAccountList);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        waitForText(account, account.getString(R.string.change_language)).performClick();
        return open(SimpleActivity.class, Type.nav_language).get();
    }

    @Test
    public void languagesAreSavedFromTheCardStepAndFromAccountPreferences() throws Exception {
        FragmentHelperActivity screen = signUpToOtp();
        verifyOtp(server, screen);
        // Marked paid before Confirm, so the card step succeeds at once. Its success dialog is
        // then dismissed to go on.
        server.markPaid("newviewer@gmail.com");
        enterCard(screen);
        waitForDialog(null).findViewById(R.id.dialogAction).performClick();

        SimpleActivity languages = open(SimpleActivity.class, Type.nav_language).get();
        // Two languages are picked, and the server stores them comma-joined as hi,te.
        toggle(languages, "Hindi", "Telugu");
        click(languages, R.id.action_right);
        // Saving from the sign-up path goes on to home.
        AppDriver.waitForStart(MainActivity.class, 20000);
        assertEquals("hi,te", user().getAsJsonObject("preferences").get("lang").getAsString());

        // Account, Preferences, Change Language: the saved choice is shown, and Save sets the reload flag
        languages = languagesFromAccount();
        // Opened from the account, the language screen carries nav_account. Save then finishes the
        // screen instead of opening home.
        assertEquals(Type.nav_account, languages.getIntent().getSerializableExtra("nav_type"));
        // Clicking Telugu again deselects it, which leaves hi as the saved choice.
        toggle(languages, "Telugu");
        click(languages, R.id.action_right);
        SimpleActivity saved = languages;
        assertTrue(AppDriver.waitFor(saved::isFinishing, 20000));
        assertEquals("hi", user().getAsJsonObject("preferences").get("lang").getAsString());
        assertTrue(PreferenceUtils.instance(saved).getBooleanPreference("pref_key_reload_data"));
    }

    @Test
    public void subscribeSendsAnUnpaidUserToVerifyTheMobileNumberThenToAddACard() throws Exception {
        // The account has a mobile number that was never verified, so Subscribe must ask for
        // verification first.
        FragmentHelperActivity signIn = signedIn("email=viewer%40gmail.com&password=secret1&mobile=" + MOBILE);
        DetailsActivity details = details(signIn, "mv102", "Subscribe");
        waitForText(details, "Subscribe").performClick();
        Dialog verify = waitForDialog(null);
        assertEquals(details.getString(R.string.before_subscribe_verify_mobile_number), message(verify));
        assertEquals(details.getString(R.string.action_proceed), ((TextView) verify.findViewById(R.id.dialogAction)).getText().toString());
        verify.findViewById(R.id.dialogAction).performClick();

        // The update-number screen opens straight on its OTP step, as the nav_type of its intent
        // shows.
        SimpleActivity otp = open(SimpleActivity.class, Type.nav_update_mobile_number).get();
        assertEquals(Type.nav_otp, otp.getIntent().getSerializableExtra("nav_type"));
        assertTrue(AppDriver.waitFor(() -> server.otpFor(MOBILE) != null, 20000));
        typeChars(otp, server.otpFor(MOBILE));
        click(otp, R.id.action_right);
        // The screen closes itself once the server accepts the code.
        assertTrue(AppDriver.waitFor(otp::isFinishing, 20000));
        assertEquals(1, user().get("mobileStatus").getAsInt());

        // Verified but unpaid: Subscribe asks for a card, and billing refuses it
        waitForText(details, "Subscribe").performClick();
        FragmentHelperActivity card = open(FragmentHelperActivity.class, Type.nav_card).get();
        // Opened from details, the card screen carries its own nav type. On a refusal it finishes
        // with RESULT_CANCELED instead of staying open as the sign-up card step does.
        assertEquals(Type.nav_card_fromDetails, card.getIntent().getSerializableExtra("nav_type"));
        enterCard(card);
        Dialog failed = waitForDialog(verify);
        assertEquals(UNPAID, message(failed));
        failed.findViewById(R.id.dialogAction).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
        assertTrue(card.isFinishing());
        // The refused card leaves card status 0 in the app's preferences.
        assertEquals(0, PreferenceUtils.instance(card).getCardStatus());
    }

    @Test
    public void packageScreenShowsThePriceAndTheUpgradeStaysUnpaid() throws Exception {
        FragmentHelperActivity signIn = signedIn("email=viewer%40gmail.com&password=secret1&mobile=" + MOBILE);
        DetailsActivity details = details(signIn, "mv102", "Subscribe");
        NavigationUtil.instance(details).navigateToPackageSubscription(102);
        SimpleActivity upgrade = open(SimpleActivity.class, Type.nav_subscription).get();
        // Waits for the package panel to be shown before reading its price line.
        assertTrue(AppDriver.waitFor(() -> SignInTest.shown(upgrade, R.id.packageInfoLayout), 20000));
        assertEquals("Rs 199 a month", text(upgrade, R.id.packagePriceInfoText));
        // Continue goes to billing, which refuses. After the dialog the screen finishes with
        // RESULT_CANCELED.
        click(upgrade, R.id.action_continue);
        Dialog failed = waitForDialog(null);
        assertEquals(UNPAID, message(failed));
        failed.findViewById(R.id.dialogAction).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upgrade).getResultCode());
        assertTrue(upgrade.isFinishing());
    }
}
