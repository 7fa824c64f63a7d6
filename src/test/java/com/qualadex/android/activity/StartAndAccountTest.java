/*
 * Runs the app's launch path and its account screen end to end under Robolectric, against a local
 * server that setUp starts and tearDown stops around every test. startApp builds SplashActivity
 * from the package's launch intent and returns whatever activity it starts for result. openAccount
 * builds UserAccountActivity from an intent bundle that FragmentFactory makes out of a navigation
 * item, whose extras carry key_user_action. Tests fill inputs by view id, press continue and then
 * poll with TestSupport.waitFor: either until the activity finishes, then check its result code
 * and the stored active user, or until a message text becomes visible. An account must be created
 * on the server before any test signs in or opens a screen that needs it.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TestSupport;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Start and the account screens, through the activities as the app starts them, against the local
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {

    /**
     * Credentials are created on the server by the tests that need an account, then used to sign
     * in; the update test proves this password stops working.
     */
    private static final String EMAIL = "dana@example.com";
    private static final String PASSWORD = "password1";

    /**
     * Taken again in each setUp, since Robolectric gives every test a fresh application.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Sign-in, sign-up, reset and update all make network calls, so the server must be up
        // before any activity is built.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The launcher activity, as the launcher starts it; returns the next activity it starts. */
    private ShadowActivity.IntentForResult startApp() {
        // The launcher's own intent for this package, so SplashActivity gets the same action and
        // categories it gets at a real launch.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, where the splash chooses
        // its next screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Waits until the splash has started an activity for result, then returns that intent and
        // request code.
        return TestSupport.awaitStartedForResult(splash);
    }

    /** UserAccountActivity with key_user_action, as FragmentFactory starts it. */
    private UserAccountActivity openAccount(int userAction) {
        // The navigation item goes through FragmentFactory.buildIntentBundle, as a real navigation
        // does, so the activity reads key_user_action from the same extras it reads in the app.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("user_account");
        navigationItemAsset.getExtraBundle().putInt("key_user_action", userAction);
        Intent intent = new Intent(context, UserAccountActivity.class)
                .putExtra(FragmentFactory.KEY_INTENT_EXTRA, FragmentFactory.buildIntentBundle(navigationItemAsset, null));
        UserAccountActivity activity = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        // Runs the main-looper work still posted, so the fragment for the chosen action is
        // attached before any view is looked up by id.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity activity, int inputId, String text) {
        ((TextView) activity.findViewById(inputId)).setText(text);
    }

    private static void pressContinue(Activity activity) {
        activity.findViewById(R.id.continue_button).performClick();
    }

    /**
     * Only inputs inside a TextInputLayout can be passed: the error is set on that layout, not on
     * the text field, so the loop climbs parents until it reaches one.
     */
    private static CharSequence errorOf(Activity activity, int inputId) {
        View view = activity.findViewById(inputId);
        while (!(view instanceof TextInputLayout)) {
            view = (View) view.getParent();
        }
        return ((TextInputLayout) view).getError();
    }

    /** Whether a view of the activity (a snackbar included) shows the text. */
    private static boolean shows(View view, String text) {
        // At least one matching TextView must be shown, so a hidden or detached copy of the text
        // does not count.
        return TestSupport.textViews(view, text).stream().anyMatch(View::isShown);
    }

    private static void waitForMessage(Activity activity, String text) {
        // Searches from the decor view, so a snackbar attached to the window is found too.
        TestSupport.waitFor(() -> shows(activity.getWindow().getDecorView(), text));
    }

    @Test
    public void signedOutStartGoesToTheWelcomeScreen() {
        ShadowActivity.IntentForResult started = startApp();

        // With no user active, the splash must start the account screen for result, with request
        // code 71.
        assertEquals(UserAccountActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(71, started.requestCode);
        // The started intent is replayed into a fresh activity, to check which fragment it shows
        // first.
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, started.intent).setup().get();
        assertTrue(account.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WelcomeFragment);
    }

    @Test
    public void signedInStartGoesToTheHomeDashboard() {
        // The account exists on the server and is signed in, so an active user is stored before
        // the launch.
        TestSupport.createAccount("Dana", EMAIL, PASSWORD);
        TestSupport.signIn(context, EMAIL, PASSWORD);

        ShadowActivity.IntentForResult started = startApp();

        assertEquals(HomeWidgetActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<HomeWidgetActivity> home = Robolectric.buildActivity(HomeWidgetActivity.class, started.intent).setup();
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardWidgetFragment);
        // Closed, so that no home (an assistant screen) outlives the test
        home.pause().stop().destroy();
    }

    @Test
    public void signUpMakesTheAccountAndSignsIn() {
        UserAccountActivity activity = openAccount(101);
        type(activity, R.id.first_name_input, "Dana");
        type(activity, R.id.email_input, EMAIL);
        type(activity, R.id.password_input, PASSWORD);

        pressContinue(activity);
        // The activity finishes only after the server reply, so the test polls instead of checking
        // right after the press.
        TestSupport.waitFor(activity::isFinishing);

        assertEquals(202, shadowOf(activity).getResultCode());
        // The active user is read back from local storage, so the assertions show the server's
        // reply was saved, token included.
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        assertEquals("Dana", user.getFirstName());
        assertEquals(EMAIL, user.getEmail());
        assertNotNull(user.getAuthenticationToken());
    }

    @Test
    public void signInSignsTheUserIn() {
        TestSupport.createAccount("Dana", EMAIL, PASSWORD);
        UserAccountActivity activity = openAccount(100);
        type(activity, R.id.email_input, EMAIL);
        type(activity, R.id.password_input, PASSWORD);

        pressContinue(activity);
        TestSupport.waitFor(activity::isFinishing);

        assertEquals(201, shadowOf(activity).getResultCode());
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        assertEquals("Dana", user.getFirstName());
        assertNotNull(user.getAuthenticationToken());
    }

    @Test
    public void signInShowsTheErrorsOfAWrongPasswordAndAnEmptyField() {
        TestSupport.createAccount("Dana", EMAIL, PASSWORD);
        UserAccountActivity activity = openAccount(100);
        type(activity, R.id.email_input, EMAIL);

        pressContinue(activity);
        // Checked right after the press, with no wait: the empty password is flagged with the
        // required error on its layout.
        assertEquals(context.getString(R.string.ua_required), String.valueOf(errorOf(activity, R.id.password_input)));

        type(activity, R.id.password_input, "wrong-password");
        pressContinue(activity);
        // The wrong password is rejected only after a round trip to the server, so the message is
        // waited for.
        waitForMessage(activity, context.getString(R.string.ua_message_email_or_password_is_not_valid));

        // The screen stays open and no user is stored, so loading the active user gives null.
        assertFalse(activity.isFinishing());
        assertNull(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)));
    }

    @Test
    public void resetPasswordSendsTheEmail() {
        TestSupport.createAccount("Dana", EMAIL, PASSWORD);
        UserAccountActivity activity = openAccount(103);
        type(activity, R.id.email_input, EMAIL);

        pressContinue(activity);

        waitForMessage(activity, context.getString(R.string.ua_message_email_has_been_sent));
    }

    @Test
    public void updatePasswordChangesItOnTheServer() {
        TestSupport.createAccount("Dana", EMAIL, PASSWORD);
        TestSupport.signIn(context, EMAIL, PASSWORD);
        // Signed in first, so the screen has an active user whose password it changes.
        UserAccountActivity activity = openAccount(104);
        type(activity, R.id.password_input, "new-password");

        pressContinue(activity);
        waitForMessage(activity, context.getString(R.string.ua_message_password_updated));

        // A session request body; %s is filled with each password in turn.
        String session = "{\"user\": {\"email\": \"" + EMAIL + "\", \"password\": \"%s\"}}";
        // Direct calls to the server: the new password gets 200 and the old one 401, proving the
        // change reached the server rather than only local state.
        assertEquals(200, TestSupport.callServer("POST", "/api/v3/sessions", null, String.format(session, "new-password")).status);
        assertEquals(401, TestSupport.callServer("POST", "/api/v3/sessions", null, String.format(session, PASSWORD)).status);
    }
}
