/*
 * Drives the account screens of a TV build end to end under Robolectric, against a stub server
 * that each test starts fresh. setUp starts the server, then runs the splash screen until the
 * intro page is launched. Most tests then sign up through the app's own request, open a screen
 * with a crafted intent, and act on it only through the on-screen keyboard, clicks and remote
 * keys. Results are checked in three places: the views, the stored preferences, and the server,
 * which the tests query directly with the session id the app saved.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberen.base.data.model.Error;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.stubserver.StubServer;
import com.evberen.yuppflix.ui.activity.AccountActivity;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.IntroPageActivity;
import com.evberen.yuppflix.ui.activity.MainActivity;
import com.evberen.yuppflix.ui.activity.SimpleActivity;
import com.evberen.yuppflix.ui.activity.SplashActivity;
import com.google.gson.JsonObject;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** My account, changing the mobile number and the password, and signing out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class AccountTest {

    /**
     * MOBILE carries the country code 91 ahead of the ten-digit number; the mobile screen shows
     * "+91" apart, takes only the ten digits, and the tests expect it to store the joined form, as
     * 9123456780 becoming 919123456780.
     */
    private static final String EMAIL = "viewer@example.com", PASSWORD = "secret1", MOBILE = "919876543210";

    private StubServer server;
    private PreferenceUtils prefs;

    @Before
    public void setUp() throws Exception {
        // startServer clears the PreferenceUtils singleton, so prefs must be fetched after it; in
        // the other order prefs would point at an instance left from the previous test's
        // application.
        server = AppDriver.startServer();
        prefs = PreferenceUtils.instance(RuntimeEnvironment.getApplication());
        // The app's start: a session, the location and the country codes
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits up to 20 seconds; the test fails here if the intro page never starts.
        AppDriver.waitForStart(IntroPageActivity.class, 20000);
    }

    @After
    public void tearDown() {
        // Stops the server so the next test can start its own on a free port.
        server.stop();
    }

    /** Signs up through the app's own request, as the sign-up screen does. */
    private void signUp() {
        // A one-slot array lets the anonymous listener hand its answer out, since a captured local
        // must be effectively final; success and error both fill it, so the wait ends either way
        // and only the username check below tells a successful sign-up.
        Object[] answer = new Object[1];
        YuppFlixRequest.createInstance(RuntimeEnvironment.getApplication()).signUpUser(new YuppFlixResponseListener() {
            @Override
            public void onSuccessResponse(Object response, ArrayList items) {
                answer[0] = response;
            }

            @Override
            public void onErrorResponse(Error error) {
                answer[0] = error;
            }
        }, EMAIL, PASSWORD, MOBILE, "1", false);
        AppDriver.waitFor(() -> answer[0] != null, 10000);
        assertEquals(EMAIL, prefs.getUserName());
    }

    private JsonObject userInfo() throws Exception {
        // Sent with the session id the app stored, so the answer describes whichever account the
        // app holds at that moment.
        return AppDriver.ask(server, "GET", "/auth/api/v1/user/info", prefs.getSessionId(), null).getAsJsonObject();
    }

    private static AccountActivity openAccount() {
        // The screen loads asynchronously; waiting for the progress bar to be GONE holds until
        // that load ends, and the lay-out afterwards gives the views their sizes before clicks and
        // text reads.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        AppDriver.waitFor(() -> account.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000);
        AppDriver.layOut(account);
        return account;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The condition never holds, so this only runs the main looper for about 200 milliseconds,
        // letting the screen's first tasks run before it is laid out.
        AppDriver.waitFor(() -> false, 200);
        AppDriver.layOut(activity);
        return activity;
    }

    /** Types on the screen's on-screen keyboard: presses the key labelled with each character. */
    private static void type(Activity screen, String text) {
        // The keyboard view's first child holds one child group per row, each holding the key
        // views; type, pressKey and key all rely on this nesting.
        ViewGroup keyboard = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.keyboardView)).getChildAt(0);
        for (char c : text.toCharArray()) {
            View key = key(keyboard, String.valueOf(c));
            key.requestFocus();
            // The up event goes straight to the key view rather than through the window's input
            // stages, unlike AppDriver.press; laying out after each key lets the field take the
            // character before the next one.
            key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            AppDriver.layOut(screen);
        }
    }

    /**
     * Reaches a key by row and column, for keys such as delete that type cannot find by a
     * one-character label.
     */
    private static void pressKey(Activity screen, int row, int column) {
        ViewGroup keyboard = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.keyboardView)).getChildAt(0);
        View key = ((ViewGroup) keyboard.getChildAt(row)).getChildAt(column);
        key.requestFocus();
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        AppDriver.layOut(screen);
    }

    private static boolean shows(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Searches row by row and returns the first key whose label view shows exactly that text;
     * children without a label view are skipped by the null check.
     */
    private static View key(ViewGroup keyboard, String label) {
        for (int row = 0; row < keyboard.getChildCount(); row++) {
            ViewGroup keys = (ViewGroup) keyboard.getChildAt(row);
            for (int i = 0; i < keys.getChildCount(); i++) {
                TextView shown = keys.getChildAt(i).findViewById(com.evberen.keyboard.R.id.keyLabel);
                if (shown != null && shown.getText().toString().equals(label)) {
                    return keys.getChildAt(i);
                }
            }
        }
        // An unknown character fails the test with its name instead of a null key further on.
        throw new AssertionError("no key " + label);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppDriver.layOut(screen);
    }

    private static void clickDialog() {
        // Clicks the action button of the most recently shown dialog; with no dialog shown,
        // getLatestDialog gives null and this throws a NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogAction).performClick();
    }

    @Test
    public void myAccountOffersSignInSignedOutAndShowsTheUserSignedIn() throws Exception {
        AccountActivity account = openAccount();
        // The expected free-trial label is read from the server's package summary for country IN,
        // first button, so the test does not hard-code the text.
        JsonObject summary = AppDriver.ask(server, "GET", "/portal/vod/api/v1/static/content/package/summary?country=IN", null, null).getAsJsonObject();
        String freeTrial = summary.getAsJsonArray("buttons").get(0).getAsJsonObject().get("text").getAsString();
        // account is reassigned further down, so the lambda captures this effectively final copy
        // instead.
        AccountActivity signedOut = account;
        // Waiting until the label shows the server's text keeps the checks below from reading the
        // screen before it is filled.
        AppDriver.waitFor(() -> freeTrial.equals(text(signedOut, R.id.action_get_free_trial)), 10000);
        List<String> shown = AppDriver.texts(AppDriver.layOut(account));
        assertTrue(shown.toString(), shown.contains(freeTrial));
        assertEquals(freeTrial, text(account, R.id.action_get_free_trial));
        click(account, R.id.action_sign_in);
        // Signed out, sign-in must open FragmentHelperActivity with landing_fragment set to the
        // email sign-in screen.
        assertEquals(Type.nav_signin_with_email, AppDriver.waitForStart(FragmentHelperActivity.class, 1000).getSerializableExtra("landing_fragment"));

        // After sign-up a freshly opened account screen must list the user's email and mobile
        // number and the three actions.
        signUp();
        account = openAccount();
        shown = AppDriver.texts(account.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of(EMAIL, MOBILE, account.getString(R.string.change_password),
                account.getString(R.string.change_mobile_number), account.getString(R.string.sign_out))));
        RecyclerView grid = account.findViewById(R.id.account_details_grid_view);
        // The grid's children are taken by position: the second must open the password change and
        // the third the mobile number change, which also carries nav_type account.
        grid.getChildAt(1).findViewById(R.id.action_item_account_details).performClick();
        assertEquals(Type.nav_update_password, AppDriver.waitForStart(SimpleActivity.class, 1000).getSerializableExtra("landing_fragment"));
        grid.getChildAt(2).findViewById(R.id.action_item_account_details).performClick();
        Intent mobile = AppDriver.waitForStart(SimpleActivity.class, 1000);
        assertEquals(Type.nav_update_mobile_number, mobile.getSerializableExtra("landing_fragment"));
        assertEquals(Type.account, mobile.getSerializableExtra("nav_type"));
    }

    @Test
    public void changingTheMobileNumberSendsAnOtpAndVerifiesIt() throws Exception {
        signUp();
        // The same two extras the account grid sends, checked in the first test, open the mobile
        // screen directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class)
                .putExtra("landing_fragment", Type.nav_update_mobile_number).putExtra("nav_type", Type.account);
        SimpleActivity screen = open(SimpleActivity.class, intent);
        assertEquals(MOBILE, text(screen, R.id.currentMobileField));
        assertEquals("+91", text(screen, R.id.countryMobileCode));
        // Ten digits without the country code, which the screen shows apart.
        type(screen, "9123456780");
        click(screen, R.id.action_right);
        // The test waits for a dialog to open after the number is sent; the server's code for the
        // new number is read before the dialog's action button leads on to the OTP entry.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        String otp = server.otpFor("919123456780");
        clickDialog();
        AppDriver.layOut(screen);
        assertTrue(screen.findViewById(R.id.otpVerificationContainer).isShown());
        // The OTP label must mention the last four digits of the new number, 6780 of 9123456780.
        assertTrue(text(screen, R.id.otpFieldLabel), text(screen, R.id.otpFieldLabel).contains("6780"));
        type(screen, otp);
        click(screen, R.id.action_right);
        // The screen finishing itself marks success; the new number must then be stored locally
        // and on the server with mobileStatus 1.
        AppDriver.waitFor(screen::isFinishing, 10000);
        assertEquals("919123456780", prefs.getUserMobileNumber());
        JsonObject user = userInfo().getAsJsonObject("response");
        assertEquals("919123456780", user.get("mobile").getAsString());
        assertEquals(1, user.get("mobileStatus").getAsInt());
    }

    @Test
    public void resendingTheOtpSendsItToTheNewNumber() throws Exception {
        signUp();
        SimpleActivity screen = open(SimpleActivity.class, new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class)
                .putExtra("landing_fragment", Type.nav_update_mobile_number).putExtra("nav_type", Type.account));
        type(screen, "9123456780");
        click(screen, R.id.action_right);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        clickDialog();
        AppDriver.layOut(screen);
        // The code does not come; the countdown runs out and the user asks for another
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        View resend = screen.findViewById(R.id.action_re_send_otp);
        // The resend action is reached as a user would, by moving the focus up with the remote, at
        // most five presses.
        for (int row = 0; row < 5 && !resend.isFocused(); row++) {
            AppDriver.press(screen, KeyEvent.KEYCODE_DPAD_UP);
        }
        assertTrue(resend.isFocused());
        AppDriver.press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        // The wait's result is asserted, so a resend that never reaches the server fails here
        // rather than later.
        assertTrue(AppDriver.waitFor(() -> server.answered().contains("/auth/api/v1/get/otp"), 10000));
        // The test expects no code held for the old number: both sends went to the new one.
        assertNull(server.otpFor(MOBILE));
        type(screen, server.otpFor("919123456780"));
        click(screen, R.id.action_right);
        AppDriver.waitFor(screen::isFinishing, 10000);
        assertEquals("919123456780", prefs.getUserMobileNumber());
    }

    @Test
    public void changingThePasswordTakesThreeStepsAndTheServerKeepsTheNewOne() throws Exception {
        signUp();
        SimpleActivity screen = open(SimpleActivity.class, new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class)
                .putExtra("landing_fragment", Type.nav_update_password));
        // Each of the three steps is told apart by the hint above the single input field.
        assertEquals(screen.getString(R.string.enter_current_password), text(screen, R.id.inputFieldHint));
        type(screen, PASSWORD);
        click(screen, R.id.action_right);
        assertEquals(screen.getString(R.string.enter_new_password), text(screen, R.id.inputFieldHint));
        type(screen, "newpass2");
        click(screen, R.id.action_right);
        assertEquals(screen.getString(R.string.enter_your_re_password), text(screen, R.id.inputFieldHint));
        type(screen, "newpass2");
        click(screen, R.id.action_right);
        AppDriver.waitFor(screen::isFinishing, 10000);
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        // A direct login with the new password answering status 1 shows the server kept the
        // change.
        JsonObject login = AppDriver.ask(server, "POST", "/auth/api/v1/login", prefs.getSessionId(),
                "user=" + EMAIL + "&password=newpass2&type=1").getAsJsonObject();
        assertEquals(1, login.get("status").getAsInt());
    }

    @Test
    public void signingOutStartsAnAnonymousSession() throws Exception {
        signUp();
        // Kept to compare with the session that sign-out starts.
        String signedIn = prefs.getSessionId();
        AccountActivity account = openAccount();
        // Signed in, the first bottom action must read sign out.
        assertEquals(account.getString(R.string.sign_out), text(account, R.id.action_account_bottom_1));
        click(account, R.id.action_account_bottom_1);
        AppDriver.waitForStart(MainActivity.class, 10000);
        assertEquals("You have signed out.", ShadowToast.getTextOfLatestToast());
        // Sign-out must store an empty username and a new, non-empty session id; user info asked
        // under that session answers status 0, unlike the signed-in one.
        assertEquals("", prefs.getUserName());
        assertTrue(prefs.getSessionId().length() > 0);
        assertFalse(signedIn.equals(prefs.getSessionId()));
        assertEquals(0, userInfo().get("status").getAsInt());
    }
    @Test
    public void passwordStepsCheckLengthsSamenessAndConfirmationAndShowTheServersRefusal() throws Exception {
        signUp();
        SimpleActivity screen = open(SimpleActivity.class, new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class)
                .putExtra("landing_fragment", Type.nav_update_password));
        // Five characters are refused on the screen, which stays on the current-password step.
        type(screen, "secre");
        click(screen, R.id.action_right);
        assertTrue(shows(screen, R.id.currentPasswordErrorField));
        assertEquals(screen.getString(R.string.enter_current_password), text(screen, R.id.inputFieldHint));

        // A wrong current password of a valid length: only the server can tell
        type(screen, "t2");
        // The field keeps its text after a refusal, so "t2" completes "secret2": a valid length
        // but not the real password, which the screen accepts and moves on.
        click(screen, R.id.action_right);
        assertFalse(shows(screen, R.id.currentPasswordErrorField));
        // From the second step on, the left action reads previous.
        assertEquals(screen.getString(R.string.action_previous), text(screen, R.id.action_left));
        // "secret2" as the new password equals the current one entered, so it is refused as not
        // different.
        type(screen, "secret2");
        click(screen, R.id.action_right);
        assertTrue(shows(screen, R.id.newPasswordErrorField));
        assertEquals(screen.getString(R.string.errorNewPasswordShouldNotSame), text(screen, R.id.newPasswordErrorField));
        // Appended, "1234" makes "secret21234", eleven characters, refused as not valid; the
        // delete below leaves "secret2123", which passes.
        type(screen, "1234");
        click(screen, R.id.action_right);
        assertEquals(screen.getString(R.string.error_valid_password), text(screen, R.id.newPasswordErrorField));
        pressKey(screen, 4, 3);         // delete: ten characters
        click(screen, R.id.action_right);
        assertFalse(shows(screen, R.id.newPasswordErrorField));
        assertEquals(screen.getString(R.string.enter_your_re_password), text(screen, R.id.inputFieldHint));
        // On the last step the right action becomes save.
        assertEquals(screen.getString(R.string.action_save), text(screen, R.id.action_right));

        // An empty confirmation is refused.
        click(screen, R.id.action_right);
        assertTrue(shows(screen, R.id.confirmPasswordErrorField));
        // "secret2" does not match "secret2123" and is refused; no dialog yet means nothing went
        // to the server.
        type(screen, "secret2");
        click(screen, R.id.action_right);
        assertTrue(shows(screen, R.id.confirmPasswordErrorField));
        assertNull(ShadowDialog.getLatestDialog());
        // Appending "123" gives "secret2123", now matching, so the change is sent and the server
        // must refuse the wrong current password in a dialog while the screen stays open.
        type(screen, "123");
        click(screen, R.id.action_right);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        assertEquals("The current password is incorrect.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)).getText().toString());
        assertFalse(screen.isFinishing());
        // Login with the old password still answers status 1, so the refusal left the password
        // unchanged.
        JsonObject login = AppDriver.ask(server, "POST", "/auth/api/v1/login", prefs.getSessionId(),
                "user=" + EMAIL + "&password=" + PASSWORD + "&type=1").getAsJsonObject();
        assertEquals(1, login.get("status").getAsInt());
    }

    @Test
    public void mobileNumberChecksLengthAndOtpAndVerifiesTheStoredNumberAlone() throws Exception {
        signUp();
        // Verify only: an OTP goes to the stored number, which stays stored once verified
        SimpleActivity verify = open(SimpleActivity.class, new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class)
                .putExtra("landing_fragment", Type.nav_update_mobile_number).putExtra("nav_type", Type.nav_otp));
        AppDriver.waitFor(() -> server.otpFor(MOBILE) != null, 10000);
        // 3210 is the last four digits of the stored 919876543210.
        assertTrue(text(verify, R.id.otpFieldLabel), text(verify, R.id.otpFieldLabel).contains("3210"));
        assertTrue(verify.findViewById(R.id.otpVerificationContainer).isShown());
        type(verify, server.otpFor(MOBILE));
        click(verify, R.id.action_right);
        AppDriver.waitFor(verify::isFinishing, 10000);
        // Verifying leaves the same number stored and sets mobileStatus 1 on the server.
        assertEquals(MOBILE, prefs.getUserMobileNumber());
        assertEquals(1, userInfo().getAsJsonObject("response").get("mobileStatus").getAsInt());

        SimpleActivity screen = open(SimpleActivity.class, new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class)
                .putExtra("landing_fragment", Type.nav_update_mobile_number).putExtra("nav_type", Type.account));
        // Seven digits are refused for their length.
        type(screen, "9123456");
        click(screen, R.id.action_right);
        assertTrue(shows(screen, R.id.mobileNumberErrorField));
        // Appended, "12345678" makes the fifteen digits 912345612345678, also refused, and no
        // dialog means nothing was sent.
        type(screen, "12345678");
        click(screen, R.id.action_right);
        assertTrue(shows(screen, R.id.mobileNumberErrorField));
        assertNull(ShadowDialog.getLatestDialog());
        // Deleting one leaves 91234561234567, which passes; with the 91 in front the server holds
        // it as 9191234561234567.
        pressKey(screen, 3, 1);         // delete: fourteen digits
        click(screen, R.id.action_right);
        assertFalse(shows(screen, R.id.mobileNumberErrorField));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        String otp = server.otpFor("9191234561234567");
        clickDialog();
        AppDriver.layOut(screen);

        // With the OTP field empty, the error field must show the OTP hint.
        click(screen, R.id.action_right);
        assertTrue(shows(screen, R.id.otpErrorField));
        assertEquals(screen.getString(R.string.otpFieldhint), text(screen, R.id.otpErrorField));
        // One digit that differs from the real code's first digit cannot be the code, so the
        // server must refuse it.
        type(screen, otp.startsWith("1") ? "2" : "1");
        click(screen, R.id.action_right);
        // The progress bar hiding marks the end of the verification request.
        AppDriver.waitFor(() -> !shows(screen, R.id.progressBar), 10000);
        assertEquals("The OTP is not valid.", text(screen, R.id.otpErrorField));
        assertTrue(shows(screen, R.id.otpErrorField));
        assertFalse(screen.isFinishing());
        // A refused code must leave the stored number as it was.
        assertEquals(MOBILE, prefs.getUserMobileNumber());
    }
}
