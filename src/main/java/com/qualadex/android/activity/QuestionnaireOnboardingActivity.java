/*
 * Walks the user through a questionnaire one screen at a time: a welcome screen, questions
 * answered with radio buttons, check boxes or a date picker, and a closing summary. Every service
 * call goes through runInBackground. It runs the call on a single background thread with the
 * buttons disabled, then redraws on the main thread, so calls never overlap. mQuestionnaire is the
 * shared state: Next writes the answer into the current question's states before asking for the
 * next one, and mFinished switches every later redraw to the summary. Both are saved and restored
 * when the activity is recreated.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;
import com.qualadex.android.model.questionnaire.State;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The onboarding questionnaire ("questionnaire", request 79), started from the splash screen with
 * the questionnaire QuestionnaireHelper loaded and set up for the user (extra
 * "args_extra_bundle_questionnaire", type "Onboarding" in "key_type").
 *
 * It opens on the welcome screen, or on the question the user last reached. Each answer is added
 * to the question's state and sent to the questionnaire service, which answers with the next
 * question; back goes to the previous question with the answer given. When no question follows,
 * the questionnaire is finalized (classification, free purchase receipts) and its summary shown;
 * continuing returns RESULT_OK. Leaving before that returns RESULT_CANCELED.
 */
public class QuestionnaireOnboardingActivity extends BaseActivity {

    /**
     * Package-visible so other classes in this package can put the questionnaire under this key.
     * onCreate reads it only when there is no saved state.
     */
    static final String EXTRA_QUESTIONNAIRE = "args_extra_bundle_questionnaire";

    /**
     * Keys for onSaveInstanceState. When restored, these values win over the intent extra in
     * onCreate.
     */
    private static final String STATE_QUESTIONNAIRE = "state_questionnaire";
    private static final String STATE_FINISHED = "state_finished";

    /**
     * The date response format the questionnaire service and the summary read.
     */
    private static final String DATE_RESPONSE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * A single thread, so background steps run strictly in the order they were submitted. It is
     * shut down with shutdownNow in onDestroy.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Holds the current question and its answer states. The main-thread steps read it after the
     * background helpers have run against it.
     */
    @Nullable
    Questionnaire mQuestionnaire;

    /**
     * "Onboarding" or "Catalog", as QuestionnaireHelper.finalizeQuestionnaire takes it.
     */
    String mType;

    /**
     * The catalog page of a catalog questionnaire; null for onboarding.
     */
    @Nullable
    CatalogPageAsset mCatalogPageAsset;

    /**
     * Set once the questionnaire is finalized and its summary shown.
     */
    private boolean mFinished;

    /**
     * True while background work runs. While it is set, back presses are ignored and Next and
     * Previous stay disabled.
     */
    private boolean mBusy;

    private View mProgressBar;
    private TextView mTitle;
    private TextView mText;
    private ViewGroup mAnswers;
    private Button mPreviousButton;
    private Button mNextButton;

    /**
     * The control showing the answers of the current question: a RadioGroup, a list of check
     * boxes in mAnswers, or a DatePicker.
     */
    @Nullable
    private View mAnswerControl;

    @Override
    public int getContentView() {
        return R.layout.activity_questionnaire;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // A missing or empty type falls back to "Onboarding". The catalog page is null when the
        // extra bundle carries none.
        final String type = mNavigationItemAsset.getExtraBundle().getString("key_type");
        mType = !TextUtils.isEmpty(type) ? type : "Onboarding";
        mCatalogPageAsset = mNavigationItemAsset.getExtraBundle().getParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET);

        // After recreation, the saved questionnaire and finished flag win over the intent extra,
        // so the user stays on the same question or on the summary, with the answers given so far.
        if (savedInstanceState != null) {
            mQuestionnaire = savedInstanceState.getParcelable(STATE_QUESTIONNAIRE);
            mFinished = savedInstanceState.getBoolean(STATE_FINISHED);
        } else {
            mQuestionnaire = mNavigationItemAsset.getExtraBundle().getParcelable(EXTRA_QUESTIONNAIRE);
        }

        mProgressBar = findViewById(R.id.progress_bar);
        mTitle = findViewById(R.id.title);
        mText = findViewById(R.id.text);
        mAnswers = findViewById(R.id.answers);
        mPreviousButton = findViewById(R.id.btn_previous);
        mNextButton = findViewById(R.id.btn_next);

        mPreviousButton.setOnClickListener(v -> showPreviousQuestion());
        mNextButton.setOnClickListener(v -> onNextClicked());

        setToolbarTitle(mNavigationItemAsset.getName());

        // Back steps through the questions; on the welcome screen (or the summary) it leaves.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Ignored while busy, so a back press cannot start a second request or leave while
                // a step is still working on mQuestionnaire.
                if (mBusy) {
                    return;
                }
                if (!mFinished && mQuestionnaire != null && !QuestionnaireHelper.isWelcomeScreen(mQuestionnaire)) {
                    showPreviousQuestion();
                } else {
                    finish();
                }
            }
        });

        // Left before the end, the questionnaire is not completed.
        setResult(RESULT_CANCELED, getIntent());

        loadQuestionnaire();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running work. Any main-thread step still posted is then skipped
        // by the isFinishing/isDestroyed check in runInBackground.
        mExecutor.shutdownNow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_QUESTIONNAIRE, mQuestionnaire);
        outState.putBoolean(STATE_FINISHED, mFinished);
    }

    /**
     * Shows the questionnaire; the onboarding one came with the intent, set up.
     */
    void loadQuestionnaire() {
        // Without a current question no screen can be drawn, so the activity closes with the
        // RESULT_CANCELED result set in onCreate.
        if (mQuestionnaire == null || mQuestionnaire.getQuestion() == null) {
            Debug.w("No questionnaire");
            finish();
            return;
        }
        showCurrent();
    }

    /**
     * Runs the work off the main thread with the screen blocked, then the result on it.
     */
    void runInBackground(@NonNull Runnable work, @NonNull Runnable then) {
        setBusy(true);
        mExecutor.execute(() -> {
            try {
                work.run();
            } catch (Exception e) {
                // The screen is unblocked all the same; the result shows what was done.
                Debug.e(e);
            }
            runOnUiThread(() -> {
                // Unblocking the screen and the main-thread step are both skipped once the
                // activity is finishing or destroyed, so no views are touched after it closes.
                if (!isFinishing() && !isDestroyed()) {
                    setBusy(false);
                    then.run();
                }
            });
        });
    }

    private void setBusy(boolean busy) {
        mBusy = busy;
        mProgressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        mPreviousButton.setEnabled(!busy);
        // Next needs both no running work and a usable answer, as isAnswerGiven judges it.
        mNextButton.setEnabled(!busy && isAnswerGiven());
    }

    /**
     * The welcome screen, the current question or the summary.
     */
    void showCurrent() {
        // Old answer views and mAnswerControl are cleared first, so the isAnswerGiven call at the
        // end judges only the screen just drawn.
        mAnswers.removeAllViews();
        mAnswerControl = null;

        // The finished flag is checked before the welcome test, so after finalizing, the summary
        // always wins.
        if (mFinished) {
            showSummary();
        } else if (QuestionnaireHelper.isWelcomeScreen(mQuestionnaire)) {
            showWelcome();
        } else {
            showQuestion();
        }
        mNextButton.setEnabled(!mBusy && isAnswerGiven());
    }

    private void showWelcome() {
        mTitle.setText(mQuestionnaire.getName());
        final String firstName = mQuestionnaire.getUserFirstName();
        // Greets the user by first name when the questionnaire carries one, otherwise with the
        // plain welcome.
        mText.setText(!TextUtils.isEmpty(firstName)
                ? getString(R.string.questionnaire_welcome_x, firstName)
                : getString(R.string.questionnaire_welcome));
        mPreviousButton.setVisibility(View.GONE);
        mNextButton.setText(R.string.questionnaire_start);
    }

    private void showSummary() {
        mTitle.setText(mQuestionnaire.getName());
        final String summary = mQuestionnaire.getSummary();
        // The summary is HTML. A null summary shows as empty text.
        mText.setText(Html.fromHtml(summary != null ? summary : "", Html.FROM_HTML_MODE_LEGACY));
        mPreviousButton.setVisibility(View.GONE);
        mNextButton.setText(R.string.continue_text);
    }

    private void showQuestion() {
        final Question question = mQuestionnaire.getQuestion();
        final FlashcardAsset flashcardAsset = question.getFlashcardAsset();
        mTitle.setText(mQuestionnaire.getName());
        mPreviousButton.setVisibility(View.VISIBLE);
        mNextButton.setText(R.string.next);
        // Returning here leaves mAnswerControl null, so isAnswerGiven returns false and Next stays
        // disabled on this screen, while Previous still works.
        if (flashcardAsset == null) {
            // The question is not in the content yet.
            mText.setText(R.string.something_went_wrong);
            return;
        }
        mText.setText(Html.fromHtml(flashcardAsset.getQuestion() != null ? flashcardAsset.getQuestion() : "", Html.FROM_HTML_MODE_LEGACY));

        // Earlier answers preselect the controls, matched to the answer texts without regard to
        // case.
        final ArrayList<String> responses = getGivenResponses(question);
        Debug.v("questionType: %s, responses: %s", flashcardAsset.getQuestionType(), responses);

        // The question type picks the control. "Date Picker" gets a date picker, the two SATA
        // types get check boxes placed straight into mAnswers, and every other type gets one radio
        // group.
        switch (flashcardAsset.getQuestionType()) {
            case "Date Picker": {
                final DatePicker datePicker = new DatePicker(this);
                if (!responses.isEmpty()) {
                    // The stored date is parsed back. When it cannot be parsed, the picker keeps
                    // its default date.
                    final Calendar calendar = Utils.parseISO8601StringAsCalendar(responses.get(0), false);
                    if (calendar != null) {
                        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    }
                }
                mAnswers.addView(datePicker);
                mAnswerControl = datePicker;
                break;
            }
            case "SATA":
            case "Single Correct SATA": {
                // Any number of answers.
                for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
                    final CheckBox checkBox = new CheckBox(this);
                    checkBox.setText(answerAsset.getText());
                    // The answer text is kept as the tag, which getCheckedTexts reads back as the
                    // response.
                    checkBox.setTag(answerAsset.getText());
                    checkBox.setChecked(containsIgnoreCase(responses, answerAsset.getText()));
                    // Every change re-evaluates Next, so unchecking the last box disables it
                    // again.
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> mNextButton.setEnabled(!mBusy && isAnswerGiven()));
                    mAnswers.addView(checkBox);
                }
                mAnswerControl = mAnswers;
                break;
            }
            default: {
                // One answer.
                final RadioGroup radioGroup = new RadioGroup(this);
                for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
                    final RadioButton radioButton = new RadioButton(this);
                    // RadioGroup.check and getCheckedRadioButtonId work by view id, so each button
                    // needs a unique one.
                    radioButton.setId(View.generateViewId());
                    radioButton.setText(answerAsset.getText());
                    radioButton.setTag(answerAsset.getText());
                    radioGroup.addView(radioButton);
                    if (containsIgnoreCase(responses, answerAsset.getText())) {
                        radioGroup.check(radioButton.getId());
                    }
                }
                radioGroup.setOnCheckedChangeListener((group, checkedId) -> mNextButton.setEnabled(!mBusy && isAnswerGiven()));
                mAnswers.addView(radioGroup);
                mAnswerControl = radioGroup;
                break;
            }
        }
    }

    /**
     * Null responses are skipped, and a null text never matches, since equalsIgnoreCase(null) is
     * false.
     */
    private static boolean containsIgnoreCase(@NonNull ArrayList<String> responses, @Nullable String text) {
        for (String response : responses) {
            if (response != null && response.equalsIgnoreCase(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user's answer to the current question: from the question's state when the user went
     * back to it, else from the answers cached on the device for this user.
     */
    @NonNull
    private ArrayList<String> getGivenResponses(@NonNull Question question) {
        // The current question's id is read from getNextQuestion, which is the same id
        // onNextClicked stores answers under.
        final int questionId = question.getNextQuestion();
        // An answer already in the question's states, for example after going back, wins over the
        // answers cached on the device.
        if (question.getCurrentState() != null) {
            for (State state : question.getCurrentState()) {
                if (state.getQuestionId() == questionId) {
                    return QuestionnaireHelper.getResponses(state.getResponse());
                }
            }
        }
        return QuestionnaireHelper.getQuestionnaireStateLocalResponses(this, question.getHltUserId(), question.getId(), questionId);
    }

    /**
     * Whether the screen can go on: always on the welcome screen and the summary, with an answer
     * chosen on a question.
     */
    private boolean isAnswerGiven() {
        if (mAnswerControl == null) {
            // No answer control means the welcome screen, the summary, or a question whose
            // flashcard is missing. Only the first two may go on, and a null questionnaire is also
            // let through.
            return mFinished || mQuestionnaire == null || QuestionnaireHelper.isWelcomeScreen(mQuestionnaire);
        }
        if (mAnswerControl instanceof DatePicker) {
            // A date picker always holds a date, so it counts as answered.
            return true;
        }
        if (mAnswerControl instanceof RadioGroup) {
            return ((RadioGroup) mAnswerControl).getCheckedRadioButtonId() != View.NO_ID;
        }
        // Otherwise the control is the check boxes, and at least one must be checked.
        return !getCheckedTexts().isEmpty();
    }

    @NonNull
    private ArrayList<String> getCheckedTexts() {
        final ArrayList<String> texts = new ArrayList<>();
        // Only direct children of mAnswers are looked at. On a radio screen the only child is the
        // RadioGroup itself, which is not a CompoundButton, so the list comes out empty there.
        for (int i = 0; i < mAnswers.getChildCount(); i++) {
            final View child = mAnswers.getChildAt(i);
            if (child instanceof CompoundButton && ((CompoundButton) child).isChecked()) {
                texts.add((String) child.getTag());
            }
        }
        return texts;
    }

    /**
     * The response as the service takes it: the answer's text, a JSON list of texts for several
     * answers, or the date.
     */
    @NonNull
    private String getResponse() {
        if (mAnswerControl instanceof DatePicker) {
            final DatePicker datePicker = (DatePicker) mAnswerControl;
            final Calendar calendar = Calendar.getInstance();
            // clear() zeroes the time fields, so the time part is always 00:00:00. DatePicker
            // months are 0-based like Calendar's, so they pass straight through.
            calendar.clear();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            return DateFormatUtils.format(calendar, DATE_RESPONSE_FORMAT);
        }
        if (mAnswerControl instanceof RadioGroup) {
            final View checked = mAnswerControl.findViewById(((RadioGroup) mAnswerControl).getCheckedRadioButtonId());
            return (String) checked.getTag();
        }
        // For check boxes, the checked texts go into a JSON array in screen order. For example,
        // boxes "A" and "C" checked give ["A","C"], and none checked gives [].
        final JsonArray jsonArray = new JsonArray();
        for (String text : getCheckedTexts()) {
            jsonArray.add(text);
        }
        return jsonArray.toString();
    }

    private void onNextClicked() {
        if (mFinished) {
            // The questionnaire is complete.
            setResult(RESULT_OK, getIntent());
            finish();
            return;
        }

        // The id and flashcard are captured before the call so they can be put back if the service
        // does not answer.
        final Question question = mQuestionnaire.getQuestion();
        final int questionId = question.getNextQuestion();
        final FlashcardAsset flashcardAsset = question.getFlashcardAsset();

        // The welcome screen has no answer to record, so Next there only asks for the first
        // question.
        if (!QuestionnaireHelper.isWelcomeScreen(mQuestionnaire)) {
            // A question whose flashcard is missing has no control, so there is nothing to send.
            if (mAnswerControl == null) {
                return;
            }
            // The answer replaces an earlier answer to the same question, or is added after the
            // others.
            final State answer = createState(questionId, getResponse());
            // Example: with states for questions 3 and 5, an answer to 5 gives [3, new 5], and an
            // answer to 7 gives [3, 5, 7].
            final ArrayList<State> states = new ArrayList<>();
            boolean replaced = false;
            if (question.getCurrentState() != null) {
                for (State state : question.getCurrentState()) {
                    if (state.getQuestionId() == questionId) {
                        states.add(answer);
                        replaced = true;
                    } else {
                        states.add(state);
                    }
                }
            }
            if (!replaced) {
                states.add(answer);
            }
            question.setCurrentState(states);
        }

        // The main-thread step reads only what the helper left in question and mQuestionnaire.
        // getSuccessful tells whether the service answered, and isQuestionAvailable tells whether
        // another question follows; if none does, the questionnaire is finalized.
        runInBackground(() -> QuestionnaireHelper.getNextQuestion(this, mQuestionnaire), () -> {
            if (!question.getSuccessful()) {
                // The service did not answer: stay on the question.
                question.setNextQuestion(questionId);
                question.setFlashcardAsset(flashcardAsset);
                showMessage(R.string.check_your_internet_connection);
                showCurrent();
            } else if (QuestionnaireHelper.isQuestionAvailable(mQuestionnaire)) {
                showCurrent();
            } else {
                finishQuestionnaire();
            }
        });
    }

    /**
     * The answer to a question, built from JSON as the service sends states.
     */
    @NonNull
    private static State createState(int questionId, @NonNull String response) {
        // Built as JSON and parsed by AssetFactory so the state has the same shape as the states
        // the service sends. The timestamp is the current time in milliseconds.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("question_id", questionId);
        jsonObject.addProperty("response", response);
        jsonObject.addProperty("timestamp", System.currentTimeMillis());
        return AssetFactory.createAssetFromResponse(State.class, jsonObject.toString());
    }

    private void showPreviousQuestion() {
        // The welcome screen has no previous question, so nothing happens there.
        if (mQuestionnaire == null || QuestionnaireHelper.isWelcomeScreen(mQuestionnaire)) {
            return;
        }
        // After the helper runs, showCurrent redraws whatever question mQuestionnaire then holds,
        // with its earlier answer preselected through getGivenResponses.
        runInBackground(() -> QuestionnaireHelper.getPreviousQuestion(this, mQuestionnaire), this::showCurrent);
    }

    /**
     * No question follows: sets the classification and the purchase receipts the results grant,
     * then shows the summary, or ends when there is none.
     */
    private void finishQuestionnaire() {
        // Locals used in lambdas must be effectively final, so the failure is reported through
        // this one-element array.
        final boolean[] failed = new boolean[1];
        runInBackground(() -> {
            try {
                QuestionnaireHelper.finalizeQuestionnaire(this, mQuestionnaire, mType, mCatalogPageAsset);
            } catch (RuntimeException e) {
                // A Runnable cannot throw checked exceptions, so any failure here is a
                // RuntimeException. The rethrow is caught and logged by runInBackground, which
                // still runs the main-thread step.
                failed[0] = true;
                throw e;
            }
        }, () -> {
            if (failed[0]) {
                // Not finalized: the questionnaire is not complete.
                showMessage(R.string.check_your_internet_connection);
                // mFinished stays false, so the summary is never shown for a questionnaire that
                // was not finalized.
                return;
            }
            mFinished = true;
            // Without a summary there is nothing to show, so the activity ends with RESULT_OK
            // right away. Otherwise Next on the summary returns that result.
            if (TextUtils.isEmpty(mQuestionnaire.getSummary())) {
                setResult(RESULT_OK, getIntent());
                finish();
            } else {
                showCurrent();
            }
        });
    }
}
