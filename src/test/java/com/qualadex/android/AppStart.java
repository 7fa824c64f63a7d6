/*
 * Drives the app end to end in one Robolectric test. start brings up the local server, and run
 * launches the launcher intent, then polls in a loop that advances the main looper. Each pass runs
 * a requested content sync, follows newly started activities, unwinds finished ones, and taps
 * through sign-in and the onboarding questionnaire. mStack and mRequests are parallel lists with
 * one entry per live activity: its controller, and the request it was started for. The loop stops
 * after QUIET_MS without any change or at LIMIT_MS overall, and the last screen is printed.
 */
package com.qualadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualadex.android.activity.QuestionnaireOnboardingActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Starts the app as a device would, under Robolectric: the launcher activity with the local API
 * server running, then every activity the app starts (with the results of those started for a
 * result), and the app's content sync whenever the app requests one. Each screen is printed as a
 * view tree (class, id name, text, visibility) and, with -Drobolectric.graphicsMode=NATIVE, drawn
 * into a PNG under target/app-start.
 *
 * With -Dstart.signIn=email:password the account is made on the local server first (as if it had
 * been made on another device) and signed in to through the app's own welcome and sign-in
 * screens. Run it with `mvn -o -Pstart test` (see the start profile in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Real time without a new activity or sync after which the start is over.
     */
    private static final long QUIET_MS = 4000;

    /**
     * Hard cap on the whole loop, in real milliseconds (three minutes), even while changes keep
     * coming.
     */
    private static final long LIMIT_MS = 180_000;

    /**
     * Back stack of live activities; the last entry is the one on screen. It is kept index-aligned
     * with mRequests.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /**
     * Same length as mStack. Each index holds the request that started that activity, or null when
     * it was not started for a result.
     */
    private final List<ShadowActivity.IntentForResult> mRequests = new ArrayList<>();
    /**
     * Output folder for the PNGs, overridable with -Dstart.out.
     */
    private final File mOutput = new File(System.getProperty("start.out", "target/app-start"));
    /**
     * Running count of printed screens, used in each heading and to number the PNG names; the
     * third screen is written as 03-<activity class>.png.
     */
    private int mScreens;
    /**
     * Sign-in progress: 0 before log in is tapped, 1 on the sign-in form, 2 once continue is
     * tapped.
     */
    private int mSignInStep;

    /**
     * Lets the test run as a plain Java program. Failure traces go to stderr, and the exit code is
     * 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // The server is stopped in finally, so a failing run does not leave it running.
        try {
            run(System.getProperty("start.signIn", ""));
        } finally {
            TestSupport.stopServer();
        }
    }

    private void run(String signIn) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        TestSupport.goOnline(context);
        String[] credentials = null;
        // split with limit 2 keeps any further colon in the password: a:b:c gives email a and
        // password b:c. Without a colon no account is made and no sign-in is tried.
        if (signIn.contains(":")) {
            credentials = signIn.split(":", 2);
            TestSupport.createAccount("Dana", credentials[0], credentials[1]);
        }

        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launching " + launch);
        // -1 marks the launcher activity as not started for a result, so its mRequests entry is
        // null.
        launch(launch, -1);

        long lastChange = System.currentTimeMillis();
        final long end = lastChange + LIMIT_MS;
        // Any action in a pass resets the quiet window. If a sync runs 3 s into a quiet spell, the
        // full 4 s start over from then.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastChange < QUIET_MS) {
            // Advances Robolectric's main looper by 100 ms of simulated time so posted and delayed
            // work runs. The short real sleep gives other threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            boolean changed = runRequestedSync(context);
            // Starts are handled before finishes. An activity that starts another and finishes in
            // the same pass gets its child pushed on top first.
            changed |= followStartedActivities();
            changed |= returnFinishedActivity();
            if (credentials != null && signInStep(credentials)) {
                changed = true;
            }
            // The questionnaire is answered only after the sign-in form was submitted. Without
            // credentials mSignInStep stays 0 and this never runs.
            if (mSignInStep == 2 && questionnaireStep()) {
                changed = true;
            }
            if (changed) {
                lastChange = System.currentTimeMillis();
            }
        }
        // Screens are otherwise printed only when left or acted on, so the one still on top is
        // printed here.
        if (!mStack.isEmpty()) {
            printScreen(top().get());
        }
    }

    private ActivityController<? extends Activity> top() {
        return mStack.get(mStack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws ClassNotFoundException {
        // The class is resolved by name from the intent's explicit component.
        // followStartedActivities passes only intents that have one.
        final Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Example: a start with FLAG_ACTIVITY_CLEAR_TASK while three activities are live destroys
        // all three, top first, and the new activity becomes the only entry.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // The new task replaces every activity of the old one.
            for (int i = mStack.size() - 1; i >= 0; i--) {
                mStack.get(i).pause().stop().destroy();
            }
            mStack.clear();
            mRequests.clear();
        } else if (!mStack.isEmpty()) {
            // Without the clear flag the current top is only stopped. It stays on the stack and is
            // resumed when the new one finishes.
            top().pause().stop();
        }
        System.out.println("Starting " + activityClass.getSimpleName()
                + (requestCode >= 0 ? " for request " + requestCode : ""));
        // setup takes the activity through create, start, resume and visible, so its views are
        // attached before the next pass inspects them.
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mStack.add(controller);
        // Added at the same index as the controller, keeping the request code so the result can be
        // routed back when this activity finishes; no options bundle is kept.
        mRequests.add(requestCode >= 0 ? new ShadowActivity.IntentForResult(intent, requestCode, null) : null);
    }

    /**
     * Starts the activities that the current one asked for, printing the screen it leaves.
     */
    private boolean followStartedActivities() throws ClassNotFoundException {
        if (mStack.isEmpty()) {
            return false;
        }
        final Activity current = top().get();
        // Takes the next start recorded on the current activity's shadow, so each start is handled
        // once.
        final ShadowActivity.IntentForResult started = shadowOf(current).getNextStartedActivityForResult();
        // A start without an explicit component is left alone, since launch needs a class name.
        if (started == null || started.intent.getComponent() == null) {
            return false;
        }
        // Printed before launch pauses and stops the activity it leaves.
        printScreen(current);
        launch(started.intent, started.requestCode);
        return true;
    }

    /**
     * Ends the current activity once it finishes, giving its result to the one below when it was
     * started for a result.
     */
    private boolean returnFinishedActivity() {
        // Only the top activity is checked. One that finishes beneath another stays on the stack
        // until it is on top again.
        if (mStack.isEmpty() || !top().get().isFinishing()) {
            return false;
        }
        final ActivityController<? extends Activity> finished = mStack.remove(mStack.size() - 1);
        // Removed together with the controller to keep the two lists aligned.
        final ShadowActivity.IntentForResult request = mRequests.remove(mRequests.size() - 1);
        final Activity activity = finished.get();
        System.out.println(activity.getClass().getSimpleName() + " finished with result " + shadowOf(activity).getResultCode());
        finished.pause().stop().destroy();
        if (!mStack.isEmpty()) {
            final ActivityController<? extends Activity> below = top();
            // The result goes to the activity below only when the finished one was started for a
            // result, matched through the original request intent.
            if (request != null) {
                shadowOf(below.get()).receiveResult(request.intent, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            // restart then resume follows a return to a stopped activity.
            below.restart().resume();
        }
        return true;
    }

    /**
     * Runs the content sync that the app requested, as the host's sync manager would.
     */
    private boolean runRequestedSync(Context context) {
        final ShadowContentResolver.Status status = TestSupport.contentSyncStatus();
        // syncRequests counts the syncs the app has requested since the last run here.
        if (status == null || status.syncRequests == 0) {
            return false;
        }
        // The extras are copied and the counter reset before syncing. A sync the app requests
        // during this run is then seen on a later pass instead of being wiped.
        final Bundle extras = status.syncExtras != null ? new Bundle(status.syncExtras) : new Bundle();
        status.syncRequests = 0;
        System.out.println("Running the requested content sync " + extras);
        TestSupport.syncContent(context, extras);
        return true;
    }

    /**
     * Taps through the welcome and sign-in screens: "log in" on the welcome screen, then the
     * credentials and "continue" on the sign-in form.
     */
    private boolean signInStep(String[] credentials) {
        if (mStack.isEmpty()) {
            return false;
        }
        final Activity activity = top().get();
        // Each step waits for its screen: step 0 needs a shown log in button, step 1 the email and
        // password fields. Otherwise the pass changes nothing.
        if (mSignInStep == 0 && activity.findViewById(R.id.log_in) != null && activity.findViewById(R.id.log_in).isShown()) {
            printScreen(activity);
            activity.findViewById(R.id.log_in).performClick();
            mSignInStep = 1;
            return true;
        }
        if (mSignInStep == 1 && activity.findViewById(R.id.email_input) != null && activity.findViewById(R.id.password_input) != null) {
            ((TextView) activity.findViewById(R.id.email_input)).setText(credentials[0]);
            ((TextView) activity.findViewById(R.id.password_input)).setText(credentials[1]);
            // Idling the main looper lets work posted by the text changes run before the form is
            // printed and submitted.
            shadowOf(Looper.getMainLooper()).idle();
            printScreen(activity);
            activity.findViewById(R.id.continue_button).performClick();
            mSignInStep = 2;
            return true;
        }
        return false;
    }

    /**
     * Answers the onboarding questionnaire shown after signing in: the first answer of each
     * question that needs one (a date a month ahead on a date picker), then "next", until it is
     * done.
     */
    private boolean questionnaireStep() {
        if (mStack.isEmpty() || !(top().get() instanceof QuestionnaireOnboardingActivity)) {
            return false;
        }
        final Activity activity = top().get();
        final View next = activity.findViewById(R.id.btn_next);
        // A finishing activity or a shown progress bar means the screen is busy, so this pass
        // waits.
        if (activity.isFinishing() || activity.findViewById(R.id.progress_bar).isShown()) {
            return false;
        }
        // Only the first child of answers is examined; its type decides whether the question gets
        // a radio choice or a date.
        final View answer = ((ViewGroup) activity.findViewById(R.id.answers)).getChildAt(0);
        // The first radio option is tapped only while next is disabled, so an answer already given
        // is left as it is.
        if (!next.isEnabled() && answer instanceof RadioGroup && ((RadioGroup) answer).getChildCount() > 0) {
            ((RadioGroup) answer).getChildAt(0).performClick();
        }
        if (answer instanceof DatePicker) {
            // The picker opens on the date of Robolectric's framework clock (1970-01-01).
            final Calendar examDate = Calendar.getInstance();
            // One month past the date Calendar reads now, so a run on the 10th of a month picks
            // the 10th of the next month.
            examDate.add(Calendar.MONTH, 1);
            ((DatePicker) answer).updateDate(examDate.get(Calendar.YEAR), examDate.get(Calendar.MONTH), examDate.get(Calendar.DAY_OF_MONTH));
        }
        // Next still disabled, for instance on a question this method does not answer, counts as
        // no change. The quiet window then ends the run if nothing else happens.
        if (!next.isEnabled()) {
            return false;
        }
        printScreen(activity);
        next.performClick();
        return true;
    }

    private void printScreen(Activity activity) {
        mScreens++;
        final View decor = activity.getWindow().getDecorView();
        System.out.println();
        System.out.println("=== Screen " + mScreens + ": " + activity.getClass().getSimpleName() + " ===");
        print(decor, "");
        // PNGs are drawn only in native graphics mode; otherwise only the tree is printed.
        if ("NATIVE".equalsIgnoreCase(System.getProperty("robolectric.graphicsMode"))) {
            writePng(decor, new File(mOutput, String.format("%02d-%s.png", mScreens, activity.getClass().getSimpleName())));
        }
    }

    private static void print(View view, String indent) {
        final StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        final int id = view.getId();
        // View.NO_ID is -1, and 0 is skipped as well. Resource ids carry a nonzero package byte in
        // their top 8 bits, such as 0x7f for the app; ids with a zero top byte are printed as
        // numbers.
        if (id != View.NO_ID && id != 0) {
            // Ids made at run time (View.generateViewId) name no resource.
            line.append(" #").append((id >>> 24) != 0 ? view.getResources().getResourceEntryName(id) : String.valueOf(id));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are escaped so each view stays on one output line.
            line.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
        }
        System.out.println(line);
        // Children of a gone group are skipped, since none of them can show; invisible groups are
        // still walked.
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void writePng(View view, File file) {
        // A view never laid out has zero size and cannot back a bitmap, so nothing is written.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the output folders as needed. The quality 100 is ignored for PNG, which is
        // lossless.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("Wrote " + file);
        } catch (IOException e) {
            // A write failure is reported and the run goes on.
            System.out.println("Could not write " + file + ": " + e);
        }
    }
}
