/*
 * Drives the onboarding questionnaire end to end under Robolectric against the local API server.
 * Each run starts a new SplashActivity from the launcher intent and catches the questionnaire it
 * starts for result. It then builds that activity from the same intent and keeps both controllers
 * in fields. The tap and back helpers click and then poll until the progress bar hides or the
 * activity finishes, because each step waits on the questionnaire service's reply. tearDown
 * destroys whichever controllers were built and stops the server that setUp started.
 */
package com.qualadex.android.questionnaire;

import static com.qualadex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.TestSupport;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.PurchaseReceiptAsset;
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

import java.text.DateFormat;
import java.util.Calendar;

/**
 * The onboarding questionnaire of stubs/server/data (questionnaires.json: the program, then the
 * exam date), which the splash screen starts for a signed-in user without a classification.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingQuestionnaireTest {

    private Context context;
    private UserAsset user;
    private ActivityController<SplashActivity> splashController;
    private ActivityController<QuestionnaireOnboardingActivity> questionnaireController;
    private QuestionnaireOnboardingActivity questionnaire;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The server comes first because image routing, the content sync and registration all talk
        // to it.
        TestSupport.startServer();
        TestSupport.routeImagesToServer(context);
        TestSupport.syncContent(context, new Bundle());
        // The registered user has no classification yet, which is the condition under which the
        // splash screen starts the questionnaire.
        user = TestSupport.registerUser(context, "dana@example.com", "secret-123");
    }

    @After
    public void tearDown() {
        // A field is still null when a test fails before building that activity; the questionnaire
        // is destroyed before the splash screen that started it.
        if (questionnaireController != null) {
            questionnaireController.pause().stop().destroy();
        }
        if (splashController != null) {
            splashController.pause().stop().destroy();
        }
        TestSupport.stopServer();
    }

    /**
     * Starts the app at its launcher; the splash screen asks for the questionnaire (request 79),
     * which is started with the intent it gave.
     */
    private ShadowActivity.IntentForResult startFromSplash() {
        splashController = Robolectric.buildActivity(SplashActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        SplashActivity splash = splashController.get();
        // Waits, because the splash screen starts the questionnaire only after its own
        // asynchronous work.
        ShadowActivity.IntentForResult started = TestSupport.awaitStartedForResult(splash);
        assertEquals(79, started.requestCode);
        assertEquals(QuestionnaireOnboardingActivity.class.getName(), started.intent.getComponent().getClassName());
        // Takes the questionnaire's intent off the splash screen's queue of started activities, so
        // it is not read again as a later start.
        shadowOf(splash).getNextStartedActivity();
        questionnaireController = Robolectric.buildActivity(QuestionnaireOnboardingActivity.class, started.intent).setup();
        questionnaire = questionnaireController.get();
        return started;
    }

    private String text(int id) {
        // Trimmed so that assertions don't depend on whitespace around the service's text.
        return ((TextView) questionnaire.findViewById(id)).getText().toString().trim();
    }

    /** Taps next (or previous) and waits for the questionnaire service's answer. */
    private void tap(int id) {
        View button = questionnaire.findViewById(id);
        // performClick calls the listener even on a disabled view, so this check keeps a test from
        // making a tap that a user couldn't.
        assertTrue(button.isEnabled());
        button.performClick();
        // A finishing activity also ends the wait, since the last tap closes the screen instead of
        // showing another step.
        waitFor(() -> questionnaire.isFinishing() || questionnaire.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
    }

    /** Presses back and waits for the screen it goes to. */
    private void back() {
        questionnaire.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> questionnaire.isFinishing() || questionnaire.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
    }

    private RadioGroup answers() {
        // Choice questions put a RadioGroup first in the answers container, while the date
        // question puts a DatePicker there, so this only holds on a choice question.
        return (RadioGroup) ((ViewGroup) questionnaire.findViewById(R.id.answers)).getChildAt(0);
    }

    private void choose(String answer) {
        RadioGroup group = answers();
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // getText returns a CharSequence, hence contentEquals rather than equals.
            if (answer.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        // A missing answer fails at once instead of leaving next disabled and failing later.
        throw new AssertionError("No answer " + answer);
    }

    private String chosen() {
        RadioGroup group = answers();
        // getCheckedRadioButtonId is -1 when nothing is checked, which makes findViewById return
        // null, so this is only called after an answer was chosen.
        return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }

    @Test
    public void questionnaireClassifiesTheUserAndItsExamDateReachesTheCountdownAndProfile() {
        ShadowActivity.IntentForResult started = startFromSplash();
        SplashActivity splash = splashController.get();

        // Welcome, then the first question.
        assertEquals("Getting started", text(R.id.title));
        assertTrue(text(R.id.text), text(R.id.text).contains("Test"));
        tap(R.id.btn_next);
        assertEquals("Which program are you studying for?", text(R.id.text));
        // Next stays disabled until an answer is chosen.
        assertFalse(questionnaire.findViewById(R.id.btn_next).isEnabled());

        choose("Practical nursing");
        tap(R.id.btn_next);
        assertEquals("When is your exam?", text(R.id.text));

        // Back to the first question, with the answer given.
        tap(R.id.btn_previous);
        assertEquals("Which program are you studying for?", text(R.id.text));
        assertEquals("Practical nursing", chosen());
        tap(R.id.btn_next);
        DatePicker datePicker = (DatePicker) ((ViewGroup) questionnaire.findViewById(R.id.answers)).getChildAt(0);
        Calendar examDate = Calendar.getInstance();
        examDate.add(Calendar.DAY_OF_MONTH, 12);
        // Calendar and DatePicker both count months from 0, so the values pass through unchanged;
        // 12 days ahead is what the countdown must show later.
        datePicker.updateDate(examDate.get(Calendar.YEAR), examDate.get(Calendar.MONTH), examDate.get(Calendar.DAY_OF_MONTH));

        // The last answer finishes it: the summary of the answers.
        tap(R.id.btn_next);
        assertTrue(text(R.id.text), text(R.id.text).contains("We tailor your plan to your program."));
        tap(R.id.btn_next);
        // The result is set by the tap on the summary, not by the last answer.
        assertEquals(Activity.RESULT_OK, shadowOf(questionnaire).getResultCode());

        // The user is a practical nursing student, here and on the server, with the free order of
        // that classification (3), and nothing paid.
        UserAsset classified = AssetHelper.loadUser(context, user.getId());
        assertEquals("pn", classified.getClassification());
        // The server's copy is read back through GET /api/v3/user, from the first entry of its
        // assets list.
        assertEquals("pn", JsonParser.parseString(TestSupport.callServer("GET", "/api/v3/user", user, null).body)
                .getAsJsonObject().getAsJsonArray("assets").get(0).getAsJsonObject().get("classification").getAsString());
        // Looked up as active, so the receipt that the classification grants is in force now.
        PurchaseReceiptAsset freeReceipt = AssetHelper.loadPurchaseReceiptActive(context, 3);
        assertNotNull(freeReceipt);
        assertFalse(classified.isPaid());
        assertEquals(UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(context).status);

        // The splash screen goes on to the home screen, whose countdown counts the days to the
        // exam date that the questionnaire service wrote into the profile; a tap opens the
        // profile, which shows the date.
        shadowOf(splash).receiveResult(started.intent, Activity.RESULT_OK, null);
        Intent homeIntent = TestSupport.awaitStarted(splash);
        assertEquals(HomeWidgetActivity.class.getName(), homeIntent.getComponent().getClassName());
        ActivityController<HomeWidgetActivity> home = Robolectric.buildActivity(HomeWidgetActivity.class, homeIntent).setup();
        // Finds the view by its text; "12 days" follows from the date set twelve days ahead.
        TestSupport.tap(home.get().getWindow().getDecorView(), "Exam date: 12 days");
        ActivityController<UserAccountActivity> profile =
                Robolectric.buildActivity(UserAccountActivity.class, TestSupport.awaitStarted(home.get())).setup();
        TextView date = profile.get().findViewById(R.id.date);
        // The date is shown asynchronously, so the test polls; the null check covers a layout that
        // lacks the view.
        waitFor(() -> date != null && date.isShown());
        // Both sides format with the default locale's long date style, so the expectation doesn't
        // depend on the locale the test runs in.
        assertEquals("Exam date: " + DateFormat.getDateInstance(DateFormat.LONG).format(examDate.getTime()), date.getText().toString());
        // These two controllers are local, so tearDown cannot destroy them.
        profile.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void leftBeforeTheEndItIsNotCompletedAndResumesAtTheQuestionReached() {
        ShadowActivity.IntentForResult started = startFromSplash();
        tap(R.id.btn_next);
        choose("Registered nursing");
        tap(R.id.btn_next);
        // Reaching the second question lets the service record the first answer and the current
        // position.
        assertEquals("When is your exam?", text(R.id.text));

        // Back through the questions to the welcome screen, and out: not completed, so the
        // splash screen ends the start.
        back();
        assertEquals("Which program are you studying for?", text(R.id.text));
        back();
        assertEquals("Getting started", text(R.id.title));
        back();
        assertTrue(questionnaire.isFinishing());
        // Backing out of the welcome screen ends the activity as cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(questionnaire).getResultCode());
        shadowOf(splashController.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // On a cancelled result, the splash screen finishes instead of going on to the home
        // screen.
        assertTrue(splashController.get().isFinishing());
        // Nothing was committed locally, so the classification is still null.
        assertNull(AssetHelper.loadUser(context, user.getId()).getClassification());
        // Both are destroyed now because startFromSplash overwrites the fields, and tearDown would
        // then destroy only the new controllers.
        questionnaireController.pause().stop().destroy();
        splashController.pause().stop().destroy();

        // The next start opens on the question the questionnaire service last delivered, with
        // the answers the service keeps.
        startFromSplash();
        // It resumes at the exam question, not at the welcome screen.
        assertEquals("When is your exam?", text(R.id.text));
        tap(R.id.btn_previous);
        assertEquals("Registered nursing", chosen());
    }
}
