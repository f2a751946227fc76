/*
 * Runs the account screens through the on-screen keyboards against a stub server: sign-in by email
 * or mobile number, remember-me, forgotten password, country choice, sign-up, OTP and card steps.
 * Each flow starts at SplashActivity and reaches a screen through fromIntro() and open(). Those
 * check the landing_fragment extra of the intent the app started and build the activity from it.
 * type() then finds keys by their label and presses them, click() and refused() press the action
 * buttons and read the error fields, and waitForDialog() picks up the server's refusals shown in
 * dialogs. Accounts are created straight on the server first. Results are checked in the app's
 * preferences and in the server's user info for the app's session.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evberen.base.data.model.Type;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.stubserver.StubServer;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.IntroPageActivity;
import com.evberen.yuppflix.ui.activity.MainActivity;
import com.evberen.yuppflix.ui.activity.SimpleActivity;
import com.evberen.yuppflix.ui.activity.SplashActivity;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign in (email or mobile number), the forgotten-password request and the country choice, each from the
 * app's start against the stub server; then the checks the account screens make before they send anything.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class SignInTest {

    /**
     * A new stub server for each test, stopped after it. The static helpers take it as a parameter
     * where they need it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the app's start to the intro page; clicks one of its buttons and opens the screen it starts. */
    static ActivityController<FragmentHelperActivity> fromIntro(int button, Type expected) {
        // Running the splash screen leads the app to start the intro page. Its intent is awaited
        // for up to 30 s and the page is built from it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        IntroPageActivity intro = Robolectric.buildActivity(IntroPageActivity.class,
                AppDriver.waitForStart(IntroPageActivity.class, 30000)).setup().get();
        intro.findViewById(button).performClick();
        // The controller is returned, not the activity, so a test can later drive the screen's
        // lifecycle.
        return open(FragmentHelperActivity.class, expected);
    }

    /** Builds the activity the app just started, checks its landing screen and waits until it shows. */
    static <T extends Activity> ActivityController<T> open(Class<T> cls, Type expected) {
        Intent intent = AppDriver.waitForStart(cls, 10000);
        // The landing_fragment extra chooses which screen FragmentHelperActivity shows, so a wrong
        // value fails here before any typing.
        assertEquals(expected, intent.getSerializableExtra("landing_fragment"));
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // FragmentHelperActivity shows its layout only after loading, so typing waits until the
        // container is visible. Other activities are laid out at once.
        if (cls == FragmentHelperActivity.class) {
            View container = controller.get().findViewById(R.id.fragment_helper_layout);
            assertTrue(AppDriver.waitFor(() -> container.getVisibility() == View.VISIBLE, 20000));
        }
        AppDriver.layOut(controller.get());
        return controller;
    }

    /** Presses the on-screen keys with these labels (a label such as "@gmail.com" is one key), each shown whole. */
    static void type(Activity screen, String... labels) {
        for (String label : labels) {
            AppDriver.layOut(screen);
            View key = key(screen.getWindow().getDecorView(), label);
            assertNotNull("no key " + label, key);
            Rect shown = new Rect();
            // getGlobalVisibleRect is false when nothing of the key is visible. Equal heights
            // reject a key that is partly scrolled off the keyboard.
            assertTrue("key " + label + " is not shown whole", key.getGlobalVisibleRect(shown) && shown.height() == key.getHeight());
            key.requestFocus();
            // Keys act on the release of DPAD_CENTER while focused, which is what the focus and
            // this event reproduce.
            key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        }
    }

    /** Presses one key per character. */
    static void typeChars(Activity screen, String text) {
        // Each character becomes its own label, so multi-character keys such as "del" or the
        // domain key must go through type().
        for (char c : text.toCharArray()) {
            type(screen, String.valueOf(c));
        }
    }

    private static View key(View view, String label) {
        // Nothing below a view that is not VISIBLE is searched, so keys of a hidden keyboard are
        // never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A key is a direct RecyclerView item with a keyLabel descendant that carries the label.
        // The id test keeps a keyLabel that is itself an item from matching through its own
        // findViewById.
        if (view.getParent() instanceof RecyclerView && view.getId() != com.evberen.keyboard.R.id.keyLabel) {
            TextView keyLabel = view.findViewById(com.evberen.keyboard.R.id.keyLabel);
            if (keyLabel != null && keyLabel.getText().toString().equals(label)) {
                return view;
            }
        }
        // Depth-first in child order, so the first matching key in layout order is the one
        // returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a view and lets the main looper run. */
    static void click(Activity screen, int id) {
        AppDriver.layOut(screen);
        screen.findViewById(id).performClick();
        AppDriver.waitFor(() -> true, 0);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for a dialog (a new one when a previous is given) and returns its message. */
    static Dialog waitForDialog(Dialog previous) {
        // previous is compared by identity, and null accepts any dialog. The latest dialog must
        // also be showing, so a dismissed one is never returned.
        assertTrue("no dialog", AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), 20000));
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString();
    }

    /** The account the server holds for the app's current session. */
    static JsonObject serverUser(StubServer server) throws Exception {
        // The session id the app stored, so the server answers for the account the app is signed
        // into.
        String session = PreferenceUtils.instance(RuntimeEnvironment.getApplication()).getSessionId();
        return AppDriver.ask(server, "GET", "/auth/api/v1/user/info", session, null).getAsJsonObject();
    }

    static void createAccount(StubServer server, String form) throws Exception {
        // A fresh session comes from the token request with an empty body. The sign-up form is
        // URL-encoded, so the account exists on the server before the app starts.
        String session = AppDriver.ask(server, "POST", "/auth/api/v1/get/token", null, "").getAsJsonObject().get("sessionId").getAsString();
        AppDriver.ask(server, "POST", "/auth/api/v1/signup", session, form);
    }

    /** Signs in as viewer@gmail.com through the sign-in screen's keyboard and returns when home opens. */
    static void signIn(FragmentHelperActivity screen, String password) {
        typeChars(screen, "viewer");
        type(screen, "@gmail.com");
        // The first press moves from the user name to the password step. The second sends the
        // sign-in.
        click(screen, R.id.action_right);
        typeChars(screen, password);
        click(screen, R.id.action_right);
        // Returns only once home is started, so callers can read the stored preferences straight
        // after.
        AppDriver.waitForStart(MainActivity.class, 20000);
    }

    @Test
    public void signInWithEmailAndWithMobileNumberOpensHome() throws Exception {
        // The mobile number is stored with its dial code in front, which is how the mobile sign-in
        // below is matched.
        createAccount(server, "email=viewer%40gmail.com&password=secret1&mobile=919876543210");

        FragmentHelperActivity screen = fromIntro(R.id.action_signin, Type.nav_signin_with_email).get();
        assertTrue(AppDriver.texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.enter_your_email_or_mobile)));
        // The country code is hidden while the input may be an email. Digits-only input shows it,
        // as the second half checks.
        assertFalse(shown(screen, R.id.countryCodeContainer));
        typeChars(screen, "viewer");
        type(screen, "@gmail.com");
        assertEquals("viewer@gmail.com", text(screen, R.id.userNameField));
        click(screen, R.id.action_right);
        // After Next the right action becomes the sign-in button, which shows that the password
        // step is open.
        assertEquals(screen.getString(R.string.sing_in), text(screen, R.id.action_right));
        typeChars(screen, "secret1");
        assertEquals("secret1", text(screen, R.id.passwordField));
        click(screen, R.id.action_right);
        AppDriver.waitForStart(MainActivity.class, 20000);
        PreferenceUtils prefs = PreferenceUtils.instance(RuntimeEnvironment.getApplication());
        assertEquals("viewer@gmail.com", prefs.getUserName());
        assertEquals("viewer@gmail.com", serverUser(server).getAsJsonObject("response").get("email").getAsString());

        // Digits only: mobile mode, the country's dial code goes in front of the number
        prefs.setStringPreference("pref_key_user_name", "");
        screen = Robolectric.buildActivity(FragmentHelperActivity.class, screen.getIntent()).setup().get();
        // An effectively final copy, because the lambda cannot capture the reassigned screen
        // variable.
        FragmentHelperActivity again = screen;
        AppDriver.waitFor(() -> shown(again, R.id.fragment_helper_layout), 20000);
        typeChars(screen, "9876543210");
        assertTrue(shown(screen, R.id.countryCodeContainer));
        // Before any country is chosen the dial code shown is +91.
        assertEquals("+91", text(screen, R.id.countryMobileCode));
        click(screen, R.id.action_right);
        typeChars(screen, "secret1");
        click(screen, R.id.action_right);
        AppDriver.waitForStart(MainActivity.class, 20000);
        // The stored user name is the account's email even after signing in by mobile number.
        assertEquals("viewer@gmail.com", prefs.getUserName());
        // The server holds the number with the dial code in front: 91 followed by 9876543210.
        assertEquals("919876543210", serverUser(server).getAsJsonObject("response").get("mobile").getAsString());
    }

    @Test
    public void rememberMeKeepsTheEmailButNotThePassword() throws Exception {
        createAccount(server, "email=viewer%40gmail.com&password=secret1&mobile=919876543210");
        FragmentHelperActivity screen = fromIntro(R.id.action_signin, Type.nav_signin_with_email).get();
        // Up from the keyboard: password field, forgot password, remember me
        for (int i = 0; i < 3; i++) {
            AppDriver.press(screen, KeyEvent.KEYCODE_DPAD_UP);
        }
        CheckBox remember = screen.findViewById(R.id.remember_me_checkbox);
        assertTrue(remember.isFocused());
        AppDriver.press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(remember.isChecked());
        signIn(screen, "secret1");
        PreferenceUtils prefs = PreferenceUtils.instance(screen);
        assertEquals("viewer@gmail.com", prefs.getStringPreference("pref_key_cached_user_name"));
        // The remembered password is stored as an empty string, not the one typed.
        assertEquals("", prefs.getStringPreference("pref_key_cached_password"));

        // The sign-in screen opened again shows the remembered email and no password
        screen = Robolectric.buildActivity(FragmentHelperActivity.class, screen.getIntent()).setup().get();
        FragmentHelperActivity again = screen;
        assertTrue(AppDriver.waitFor(() -> shown(again, R.id.fragment_helper_layout), 20000));
        // The user name field is filled from the remembered email when the screen is built again.
        assertEquals("viewer@gmail.com", text(screen, R.id.userNameField));
        assertEquals("", text(screen, R.id.passwordField));
    }

    @Test
    public void forgotPasswordShowsTheServerAnswerThenTheCodeStepAndBack() throws Exception {
        createAccount(server, "email=viewer%40gmail.com&password=secret1&mobile=919876543210");
        FragmentHelperActivity signIn = fromIntro(R.id.action_signin, Type.nav_signin_with_email).get();
        click(signIn, R.id.action_forget_password);

        FragmentHelperActivity screen = open(FragmentHelperActivity.class, Type.nav_forgotPassword).get();
        assertEquals(screen.getString(R.string.forget_password), text(screen, R.id.fragment_heading));
        typeChars(screen, "viewer");
        type(screen, "@gmail.com");
        click(screen, R.id.action_right);
        Dialog dialog = waitForDialog(null);
        // The message comes from the server's answer and names the email that was entered.
        assertEquals("Instructions to reset your password have been sent to viewer@gmail.com.", message(dialog));
        dialog.findViewById(R.id.dialogAction).performClick();
        // Dismissing the dialog keeps the screen open, because the code step follows on the same
        // activity.
        assertFalse(screen.isFinishing());

        // The code step, on the numeric keyboard
        assertEquals(screen.getString(R.string.enter_otp), text(screen, R.id.inputFieldHint));
        assertTrue(shown(screen, R.id.otpActionContainer));
        // The digits are found as keys, so the numeric keyboard is the one shown.
        typeChars(screen, "1234");
        assertEquals("1234", text(screen, R.id.firstInputField));

        // Previous: the email step again, on the email keyboard
        click(screen, R.id.action_left);
        // The left action goes back a step and keeps the email already typed.
        assertEquals(screen.getString(R.string.enter_your_email), text(screen, R.id.inputFieldHint));
        assertEquals("viewer@gmail.com", text(screen, R.id.firstInputField));
        // type() fails unless the domain key exists and is shown whole, so this shows the email
        // keyboard is back.
        type(screen, "@gmail.com");
    }

    @Test
    public void chosenCountryGivesTheDialCodeOfTheMobileNumber() throws Exception {
        createAccount(server, "email=viewer%40gmail.com&password=secret1&mobile=15551234567");
        ActivityController<FragmentHelperActivity> controller = fromIntro(R.id.action_signin, Type.nav_signin_with_email);
        FragmentHelperActivity screen = controller.get();
        typeChars(screen, "5551234567");
        // The default dial code applies until a country is picked.
        assertEquals("+91", text(screen, R.id.countryMobileCode));
        click(screen, R.id.action_change_country_code);

        SimpleActivity countries = open(SimpleActivity.class, Type.nav_country_selection).get();
        RecyclerView list = countries.findViewById(R.id.countryCodeRecyclerView);
        View us = null;
        // A row matches only when its texts are exactly the country name and its code. If several
        // match, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).equals(java.util.List.of("United States", "+1"))) {
                us = list.getChildAt(i);
            }
        }
        assertNotNull(AppDriver.texts(list).toString(), us);
        us.requestFocus();
        // The list passes the key event to its focused row, which picks the country and closes the
        // screen.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(countries.isFinishing());
        assertEquals("US", PreferenceUtils.instance(countries).getCountryCode());

        // Taking the sign-in screen through pause and stop and back to resume makes it show the
        // new country. The dial code is then read from the same screen.
        controller.pause().stop().restart().start().resume();
        assertEquals("+1", text(screen, R.id.countryMobileCode));
        click(screen, R.id.action_right);
        typeChars(screen, "secret1");
        click(screen, R.id.action_right);
        AppDriver.waitForStart(MainActivity.class, 20000);
        // 1 followed by 5551234567, matching the account created at the start.
        assertEquals("15551234567", serverUser(server).getAsJsonObject("response").get("mobile").getAsString());
    }

    private static void delete(Activity screen, int count) {
        for (int i = 0; i < count; i++) {
            // Each "del" key press removes one character.
            type(screen, "del");
        }
    }

    /** Presses Next/Confirm and returns the error the screen shows in that field. */
    private static String refused(Activity screen, int errorField) {
        click(screen, R.id.action_right);
        // Fails unless the error field became visible, so a press that moved on instead also fails
        // the test.
        assertTrue(shown(screen, errorField));
        return text(screen, errorField);
    }

    @Test
    public void signInAndResetPasswordCheckTheirFieldsAndShowServerRefusals() throws Exception {
        createAccount(server, "email=viewer%40gmail.com&password=secret1&mobile=919876543210");
        FragmentHelperActivity screen = fromIntro(R.id.action_signin, Type.nav_signin_with_email).get();
        typeChars(screen, "viewer");
        // "viewer" has no domain and is not all digits, so it is refused as an email.
        assertEquals(screen.getString(R.string.errorWrongEmailField), refused(screen, R.id.userNameErrorField));
        delete(screen, 6);
        // Digits only, so it is taken as a mobile number, but five digits are refused.
        typeChars(screen, "98765");
        assertEquals(screen.getString(R.string.error_valid_mobile_number), refused(screen, R.id.userNameErrorField));
        delete(screen, 5);
        typeChars(screen, "viewer");
        type(screen, "@gmail.com");
        click(screen, R.id.action_right);
        assertFalse(shown(screen, R.id.userNameErrorField));
        typeChars(screen, "abc");
        // "abc" is refused as too short.
        assertEquals(screen.getString(R.string.errorPasswordLengthField), refused(screen, R.id.passwordErrorField));
        // This makes the password "abcdefgh", which passes the local check but is not the
        // account's password, so the server refuses it.
        typeChars(screen, "defgh");
        click(screen, R.id.action_right);
        assertEquals("The email or password is incorrect.", message(waitForDialog(null)));
        // A refused sign-in stores no user name.
        assertEquals("", PreferenceUtils.instance(screen).getUserName());

        click(screen, R.id.action_forget_password);
        FragmentHelperActivity reset = open(FragmentHelperActivity.class, Type.nav_forgotPassword).get();
        // The error field stays hidden until Confirm is first pressed.
        assertFalse(shown(reset, R.id.firstInputErrorField));
        // Both an empty field and a name without a domain are refused before anything is sent.
        refused(reset, R.id.firstInputErrorField);
        typeChars(reset, "nobody");
        refused(reset, R.id.firstInputErrorField);
        type(reset, "@gmail.com");
        // This is still the sign-in refusal dialog. Passing it to waitForDialog makes only a new
        // dialog count.
        Dialog loginRefusal = ShadowDialog.getLatestDialog();
        click(reset, R.id.action_right);
        assertEquals("No account is registered with this email.", message(waitForDialog(loginRefusal)));
    }

    @Test
    public void signUpStepsCheckTheirFieldsAndShowServerRefusals() throws Exception {
        createAccount(server, "email=taken%40gmail.com&password=secret1&mobile=911111111111");
        FragmentHelperActivity screen = fromIntro(R.id.action_free_trial, Type.nav_signup).get();
        // Without a domain the email is refused. The domain key below completes it.
        typeChars(screen, "taken");
        refused(screen, R.id.emailErrorField);
        type(screen, "@gmail.com");
        click(screen, R.id.action_right);
        // Five digits are refused, and the next five make the ten-digit 9876543210.
        typeChars(screen, "98765");
        refused(screen, R.id.mobileNumberErrorField);
        typeChars(screen, "43210");
        click(screen, R.id.action_right);
        // "abc" is refused, and "abcdef" passes the local check.
        typeChars(screen, "abc");
        refused(screen, R.id.passwordErrorField);
        typeChars(screen, "def");
        click(screen, R.id.action_right);
        // Every field passes locally, and the server refuses the email because it already has that
        // account.
        assertEquals("An account with this email already exists.", message(waitForDialog(null)));
    }

    @Test
    public void otpCardAndLanguageStepsCheckTheirFields() throws Exception {
        FragmentHelperActivity screen = SignUpTest.signUpToOtp();
        // Confirm with no code typed is refused with the empty-field error.
        assertEquals(screen.getString(R.string.errorEmptyField), refused(screen, R.id.otpErrorField));
        // Waits for the stub server to have issued a code for the sign-up number.
        assertTrue(AppDriver.waitFor(() -> server.otpFor(SignUpTest.MOBILE) != null, 20000));
        String code = server.otpFor(SignUpTest.MOBILE);
        // A wrong code of the same length: the first digit becomes '2' if it was '1', otherwise
        // '1'. For example, 4821 becomes 1821.
        typeChars(screen, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        click(screen, R.id.action_right);
        assertEquals("The OTP is not valid.", message(waitForDialog(null)));
        // Clears the six characters typed into the code field.
        delete(screen, 6);
        click(screen, R.id.action_change_mobile_number);
        // The change-number step refuses a five-digit number. The left action returns to the code
        // step.
        typeChars(screen, "98765");
        refused(screen, R.id.mobileNumberErrorField);
        click(screen, R.id.action_left);
        // verifyOtp completes the code step, which leaves the card form showing.
        SignUpTest.verifyOtp(server, screen);

        // Each card field: empty, then (where the server gives a pattern) not matching it
        assertEquals(screen.getString(R.string.please_enter_your_name_on_card), refused(screen, R.id.nameOnCardErrorField));
        // A digit in the name fails the server's pattern. Deleting one character leaves "a", which
        // is accepted.
        typeChars(screen, "a1");
        assertEquals(screen.getString(R.string.please_enter_valid_name), refused(screen, R.id.nameOnCardErrorField));
        delete(screen, 1);
        click(screen, R.id.action_right);
        assertEquals(screen.getString(R.string.please_enter_your_card_number), refused(screen, R.id.cardNumberErrorField));
        // Three digits are refused. Appending the rest gives the 13 digits 1234567890123.
        typeChars(screen, "123");
        assertEquals(screen.getString(R.string.please_enter_valid_card_number), refused(screen, R.id.cardNumberErrorField));
        typeChars(screen, "4567890123");
        click(screen, R.id.action_right);
        assertEquals("Please enter your card expiration month", refused(screen, R.id.cardExpirationDateErrorField));
        // Months are single keys such as "Jan", so the label is pressed whole.
        type(screen, "Jan");
        click(screen, R.id.action_right);
        assertEquals("Please enter your card expiration year", refused(screen, R.id.cardExpirationDateErrorField));
        // lastYearKey picks a year label from the keys on screen, which is then pressed whole.
        type(screen, SignUpTest.lastYearKey(screen.getWindow().getDecorView(), ""));
        click(screen, R.id.action_right);
        assertEquals("Please enter your CVV", refused(screen, R.id.cardCVVErrorField));
        // Two CVV digits are refused, and the third makes three.
        typeChars(screen, "12");
        assertEquals("Please enter a valid CVV", refused(screen, R.id.cardCVVErrorField));
        typeChars(screen, "3");
        click(screen, R.id.action_right);
        assertEquals("Please enter your zip code", refused(screen, R.id.zipCodErrorField));
        typeChars(screen, "12");
        assertEquals("Please enter a valid zip code", refused(screen, R.id.zipCodErrorField));

        // Signed up: the language screen from account preferences refuses to save no language
        SimpleActivity languages = SignUpTest.languagesFromAccount();
        // The dialog showing now, so the wait below accepts only the refusal that follows.
        Dialog before = ShadowDialog.getLatestDialog();
        click(languages, R.id.action_right);
        assertEquals(languages.getString(R.string.error_please_select_any_language), message(waitForDialog(before)));
        // The refused save leaves the language screen open.
        assertFalse(languages.isFinishing());
    }
}
