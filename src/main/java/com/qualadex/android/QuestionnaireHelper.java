/*
 * Runs the questionnaire flow against a remote API and a local content-provider cache.
 * getQuestionnaireNavigationItem fetches the onboarding questionnaire,
 * setupQuestionnaireWithUserData attaches the user and any saved server state, and getNextQuestion
 * and getPreviousQuestion move the shared Question's nextQuestion id and flashcard back and forth.
 * finalizeQuestionnaire then updates the user's classification, creates purchase receipts,
 * re-downloads user data and, for onboarding, caches the answer states and builds the summary
 * text. The Questionnaire and its Question are changed in place and also returned, so callers see
 * every change through the same objects. Every network call is synchronous, so the worker-thread
 * methods must not run on the main thread.
 */
package com.qualadex.android;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;
import com.qualadex.android.model.questionnaire.QuestionnaireUserState;
import com.qualadex.android.model.questionnaire.State;
import com.qualadex.android.model.user.BaseSerializer;
import com.qualadex.android.model.user.UserClassification;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUserService;
import com.qualadex.android.sync.SyncUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Holds only static members and no instance state; all shared data travels in the Questionnaire,
 * Question and UserAsset objects passed in.
 */
public class QuestionnaireHelper {

    /**
     * Appended to the API base URL; getNextQuestion POSTs the serialized Question here to get the
     * next question id and state.
     */
    private static final String QUESTIONNAIRES_ENDPOINT = "/questionnaires";

    /**
     * Filled with the questionnaire id through String.format to fetch one questionnaire.
     */
    private static final String QUESTIONNAIRES_ID_ENDPOINT = "/questionnaires/%1$s";

    /**
     * Takes the questionnaire id, then the user id twice; getQuestionnaireUserState passes the
     * same hlt user id for both the user_id and hlt_user_id parameters.
     */
    private static final String QUESTIONNAIRE_STATES_ENDPOINT =
            "/questionnaire/%1$s/questionnaire_user_states?user_id=%2$s&hlt_user_id=%3$s";

    /**
     * A regular expression, not plain text: the braces are escaped so replaceAll matches the
     * literal token {answer} in a rationale format string.
     */
    private static final String QUESTIONNAIRE_ANSWER_PLACEHOLDER = "\\{answer\\}";

    /**
     * Adds a new record to the database purchase_receipt table.
     *
     * @param purchaseOrderId ID of the purchase order to attach to the receipt
     */
    private static void createAndSavePurchaseReceipt(@NonNull Context context, int purchaseOrderId) {
        // Receipts made here always carry a generated receipt value, the Android platform string
        // and the unknown payment method, and their purchase time is the current device clock in
        // milliseconds.
        Debug.v("purchaseOrderId: %d", purchaseOrderId);

        PurchaseReceiptAsset purchaseReceia = new PurchaseReceiptAsset();
        purchaseReceia.setPurchaseOrderId(purchaseOrderId);
        // A random UUID fills the platform receipt field, so no two receipts built here share a
        // receipt value.
        purchaseReceia.setPlatformReceipt(UUID.randomUUID().toString());
        purchaseReceia.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
        purchaseReceia.setPaymentMethod(context.getString(R.string.api_purchase_receipt_payment_method_unknown));
        purchaseReceia.setPurchasedAt(System.currentTimeMillis());

        // The receipt is saved locally first; the sync that is scheduled next is what delivers it
        // to the server.
        AssetHelper.saveState(context, purchaseReceia);

        SyncUserService.schedule(context, 2);
    }

    private static void createFormattedAnswerLine(@NonNull StringBuilder stringBuilder, @NonNull String answerFormat,
                                                  @NonNull String answer) {
        // Replaces every {answer} token in the format with the answer and appends the result with
        // no separator, so any spacing or line breaks between summary lines must come from the
        // format strings. quoteReplacement keeps a '$' or '\' in the answer literal; for example
        // format "Cost: {answer}" with answer "$5" gives "Cost: $5" and does not fail as a group
        // reference.
        stringBuilder.append(answerFormat.replaceAll(QUESTIONNAIRE_ANSWER_PLACEHOLDER, Matcher.quoteReplacement(answer)));
    }

    /**
     * Creates a purchase receipt for a 'Free' purchase order.
     *
     * @param context   Context to use.
     * @param userAsset Authenticated UserAsset.
     */
    @WorkerThread
    public static void createFreeClassificationPurchaseReceipt(@NonNull Context context,
                                                               @NonNull UserAsset userAsset) {
        // Only a purchase order that loads and has a non-empty user classification gets a receipt;
        // in every other case this returns without writing anything.
        Debug.v("Creating free purchase receipt");

        // Load the purchase order.
        final PurchaseOrderAsset purchaseOrderAsset =
                AssetHelper.loadPurchaseOrderFree(context.getContentResolver(), userAsset);
        Debug.v("purchaseOrder: %s", purchaseOrderAsset);

        // Ensure purchase order is valid.
        if (purchaseOrderAsset != null) {
            // The classification is only checked for emptiness; its value does not choose which
            // receipt is made.
            final String checkUserClassification = purchaseOrderAsset.getUserClassification();
            if (!TextUtils.isEmpty(checkUserClassification)) {
                // Create the free purchase receipt.
                createAndSavePurchaseReceipt(context, purchaseOrderAsset.getId());
            }
        }
    }

    /**
     * Builds an answer summary string to be displayed on the questionnaire summary screen.
     *
     * @param context Context to use.
     * @param questionnaireUserState  QuestionnaireUserState containing state array.
     * @return Questionnaire summary string.
     */
    @NonNull
    @WorkerThread
    private static String createQuestionnaireSummary(@NonNull final Context context,
                                                     @Nullable final QuestionnaireUserState questionnaireUserState)
    {
        // Walks the saved answer states in order and appends up to two kinds of lines per
        // question: one from the flashcard's own rationale, and one for each answer whose text
        // matches a chosen response. A null state or null state list gives an empty string.
        Debug.v("questionnaireUserState: %s", questionnaireUserState);

        final StringBuilder summaryStringBuilder = new StringBuilder();
        String summary;

        // Questions whose flashcard can't be loaded are skipped without adding anything.
        if (questionnaireUserState != null) {
            final ArrayList<State> answers = questionnaireUserState.getState();
            if (answers != null) {
                for (State state : answers) {
                    Debug.v("state: %s", state);
                    final int questionnaireStateQuestionId = state.getQuestionId();

                    // Load the FlashcardAsset for the question.
                    final int flashcardId = questionnaireStateQuestionId;
                    // The state's question id is used directly as the flashcard id; the trailing
                    // flags are all false and the second argument is 0, the same call
                    // setQuestionData makes.
                    final FlashcardAsset flashcardAsset =
                            AssetHelper.loadFlashcard(context, flashcardId, 0, false, false, false,
                                                      false);

                    if (flashcardAsset != null) {
                        // Parse the response and normalize it into an ArrayList of strings.
                        final ArrayList<String> normalizedResponses =
                                QuestionnaireHelper.getResponses(state.getResponse());
                        Debug.v("responses: %s", normalizedResponses);

                        // Add rationale with summary (if it exists).
                        final String rationale = flashcardAsset.getRationale();
                        // The flashcard rationale receives all responses joined by commas with no
                        // spaces, for example responses ["Red","Blue"] fill {answer} with
                        // "Red,Blue".
                        if (!TextUtils.isEmpty(rationale)) {
                            // Combine the rationale with the response and create an
                            // answer line.
                            createFormattedAnswerLine(summaryStringBuilder,
                                                      rationale, formatDateResponse(flashcardAsset, TextUtils.join(",", normalizedResponses)));
                        }

                        // Get answers for the question.
                        final ArrayList<AnswerAsset> flashcardAnswers = flashcardAsset.getAnswers();
                        // Each response is checked against every answer, so one response that
                        // matches two answers (case-insensitively) adds two lines, and a response
                        // with no matching answer adds none.
                        for (String response : normalizedResponses) {
                            Debug.v("response: %s", response);
                            // An answer is used only when both its raw rationale and its text are
                            // non-empty, so answers without a rationale never reach the summary.
                            for (AnswerAsset answerAsset : flashcardAnswers) {
                                final String answerRawRationale = answerAsset.getRawRationale();
                                final String answerText = answerAsset.getText();
                                if (!TextUtils.isEmpty(answerRawRationale)
                                        && !TextUtils.isEmpty(answerText)
                                        && answerText.equalsIgnoreCase(response)) {
                                    // Combine the answer's rationale with the response and create an
                                    // answer line.
                                    createFormattedAnswerLine(summaryStringBuilder,
                                                              answerRawRationale, formatDateResponse(flashcardAsset, response));
                                }
                            }
                        }
                    }
                }
            }
        }

        // Lines come out in state order and, within a question, flashcard rationale first and then
        // matches in response order.
        summary = summaryStringBuilder.toString();

        Debug.v("summary: %s", summary);

        return summary;
    }

    /**
     * Creates an new JsonElement to be used as an answer to a question.
     *
     * @param key   key to be used for grouping the answers
     * @param value Data of the answer
     * @return JsonElement with answer data.
     */
    @NonNull
    public static JsonElement createResponseJsonElement(@NonNull String key, @Nullable JsonElement value) {
        // Wraps the value under a single key, for example key "color" with value ["red"] gives
        // {"color":["red"]}; Gson's JsonObject.add stores a null value as JsonNull, so the key is
        // always present.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.add(key, value);
        return jsonObject;
    }

    /**
     * Re-downloads the user data from the api.
     *
     * @param context     Context to use.
     * @param userAsset   Authenticated UserAsset.
     */
    public static void downloadUserOnlyData(@NonNull final Context context,
                                            @NonNull final UserAsset userAsset) {
        Debug.v("Re-downloading user data from the api");
        // Downloads only UserAsset states, unlike downloadUserRelatedData which also downloads
        // profile state and purchase receipts.
        SyncUtils.downloadStates(context, userAsset, UserAsset.class);
    }

    /**
     * Re-downloads the user, user profile state and purchase receipt data from the api.
     *
     * @param context     Context to use.
     * @param userAsset   Authenticated UserAsset.
     */
    public static void downloadUserRelatedData(@NonNull final Context context,
                                               @NonNull final UserAsset userAsset) {
        Debug.v("Re-downloading user data from the api");
        // Three separate downloads run one after another in this order: user, user profile state,
        // then purchase receipts.
        SyncUtils.downloadStates(context, userAsset, UserAsset.class);
        SyncUtils.downloadStates(context, userAsset, UserProfileState.class);
        SyncUtils.downloadStates(context, userAsset, PurchaseReceiptAsset.class);
    }

    /**
     * Applies the results of a finished questionnaire and returns the same questionnaire object.
     * The user is looked up by the question's hlt user id; if no user is found, nothing else runs
     * and the questionnaire is returned unchanged. type selects the branch: "Onboarding" creates
     * receipts, starts a rate-limit session and fills the summary; "Catalog" creates the catalog
     * receipt and an "AddOn" checklist; any other type skips the switch. Both branches need
     * question.getSuccessful() true for receipts, and getNextQuestion sets that flag from the last
     * network result.
     */
    @NonNull
    @WorkerThread
    public static Questionnaire finalizeQuestionnaire(@NonNull final Context context,
                                                      @NonNull final Questionnaire questionnaire,
                                                      @NonNull final String type,
                                                      @Nullable final CatalogPageAsset catalogPageAsset) {
        Debug.v("type: %s", type);

        // Load the user from the database.
        final Question question = questionnaire.getQuestion();
        // The user comes from the id stored on the question by setupQuestionnaireWithUserData, not
        // from the active-user setting used later in the onboarding branch.
        final UserAsset userAsset = AssetHelper.loadUser(context, question.getHltUserId());
        Debug.v("userAsset: %s", userAsset);

        // Load the visitors question's classification.
        final String questionClassification = question.getClassification();
        Debug.v("classification: %s", questionClassification);

        // previousClassification is only logged; the update below does not compare against it.
        if (userAsset != null) {
            final String previousClassification = userAsset.getClassification();
            Debug.v("previousClassification: %s", previousClassification);

            // Update user's classification.
            if (!TextUtils.isEmpty(questionClassification)) {
                // The classification PUT is sent before the re-download that follows, so the
                // downloaded user state can already include the new classification; an empty
                // classification skips the PUT but the re-download still runs.
                updateUserClassification(context, userAsset, questionClassification);
            }

            // Force sync the user state so we capture the new classification.
            downloadUserRelatedData(context, userAsset);

            // This is the network-success flag that getNextQuestion set on the question, not a
            // grade of the user's answers.
            final boolean successful = question.getSuccessful();
            Debug.v("successful: %b", successful);

            // The match is exact and case-sensitive against the switch labels, so any other type
            // string runs no branch.
            switch (type) {
                case "Onboarding":
                    Debug.v("User completed onboarding questionnaire");
                    // The free receipt and the result-based receipts are created only after
                    // success, while the summary page below is built whether or not the last
                    // request succeeded.
                    if (successful) {
                        // Create the free purchase receipt.
                        QuestionnaireHelper.createFreeClassificationPurchaseReceipt(context, userAsset);
                        
                        // Create any purchase receipts that are part of the questionnaire results.
                        processPurchaserOrders(context, question.getPurchaseOrders());

                        // The user is reloaded by the active-user id after the receipts and
                        // re-download, so the rate-limit session starts from the refreshed record;
                        // a null result skips the session setup.
                        final UserAsset updatedUserAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
                        if (updatedUserAsset != null) {
                            RateLimitHelper.initUserSession(context, updatedUserAsset);
                        }
                    }

                    // Fetches the server's answer state, caches it locally and sets the summary;
                    // this runs for every onboarding completion, including unsuccessful ones.
                    updateStateAndSummaryPage(context, questionnaire, question);
                    break;
                case "Catalog":
                    Debug.v("User completed catalog questionnaire");
                    // Without a catalog page there is no purchase order id to look up, so nothing
                    // in this branch runs even on success.
                    if (successful && catalogPageAsset != null) {
                        Debug.v("Creating free purchase order");

                        // Load the Catalog purchase order.
                        final BaseAsset purchaseOrderAsset =
                                AssetHelper.loadPurchaseOrderCatalogFree(context, catalogPageAsset.getPurchaseOrderId());
                        Debug.v("purchaseOrder: %s", purchaseOrderAsset);

                        // Create the free purchase receipt.
                        if (purchaseOrderAsset != null) {
                            // A catalog purchase order that can't be loaded skips only its own
                            // receipt; the result-based receipts and the checklist below are still
                            // created.
                            createAndSavePurchaseReceipt(context, purchaseOrderAsset.getId());
                        }

                        // Create any purchase receipts that are part of the questionnaire results.
                        processPurchaserOrders(context, question.getPurchaseOrders());

                        // Create the add on checklist.
                        ChecklistHelper.createNewClassificationChecklistState(context, "AddOn");
                    }

                    break;
            }

            // On success user data is downloaded again after the receipts and classification
            // changes above; analytics identify is then called with an empty attribute map.
            if (successful) {
                // Sync only user data.
                downloadUserOnlyData(context, userAsset);

                Analytics.identify(context, new HashMap<>());
            }
        }

        return questionnaire;
    }

    /**
     * Formats the date response into the date format set by admin.
     *
     * @param flashcardAsset Questionnaire Flashcard
     * @param response       Default formatted date response by server
     * @return response in admin set format
     */
    private static String formatDateResponse(@NonNull FlashcardAsset flashcardAsset, String response) {
        // Leaves the response unchanged unless the flashcard type is exactly "Date Picker", the
        // first answer supplies a date format, and the response parses as an ISO 8601 date.
        Debug.v(flashcardAsset.getQuestionType());
        if ("Date Picker".equals(flashcardAsset.getQuestionType())) {
            // The date pattern is read from the first answer only; other answers are ignored.
            String format = flashcardAsset.getAnswers().get(0).getAnswerAsDateFormat();
            if (format != null) {
                // A parse result of null leaves the response unchanged, so text that isn't an ISO
                // 8601 date passes through as is.
                final Calendar calendarResponse = Utils.parseISO8601StringAsCalendar(response, false);
                if (calendarResponse != null) {
                    // The pattern is applied with Apache Commons DateFormatUtils, so a pattern
                    // such as "MM/dd/yyyy" renders the parsed date in that layout.
                    response = DateFormatUtils.format(calendarResponse, format);
                }
            }
        }
        return response;
    }

    /**
     * Load the next question.
     *
     * @param context       Context to use.
     * @param questionnaire Current questionnaire.
     * @return Updated Questionnaire object.
     */
    @NonNull
    @WorkerThread
    public static Questionnaire getNextQuestion(@NonNull final Context context,
                                                @NonNull final Questionnaire questionnaire) {
        Debug.v("questionnaire: %s", questionnaire);

        final Question originalQuestion = questionnaire.getQuestion();
        // These three fields are cleared on the question before it is serialized as the POST body,
        // so the request never carries the loaded flashcard, the old next id or the old success
        // flag.
        originalQuestion.setNextQuestion(0);
        originalQuestion.setFlashcardAsset(null);
        originalQuestion.setSuccessful(false);

        // Convert the question back to JSON for POST data.
        final String jsonString = AssetFactory.createJsonFromAsset(originalQuestion);
        Debug.v("jsonString: %s", jsonString);

        // Make request to get next question.
        final Response response =
                new NetworkClient.Builder(context)
                        .method(NetworkClient.Method.POST)
                        .requestBody(jsonString)
                        .url("https://questionnaire-api.example/api/v3" + QUESTIONNAIRES_ENDPOINT)
                        .buildAndRunSynchronously();
        Debug.v("response: %s", response);

        final boolean successful = response.getSuccessful();
        Debug.v("successful: %b", successful);

        // The success flag reflects only whether the request succeeded; it stays true even if the
        // body then fails to parse into a Question.
        originalQuestion.setSuccessful(successful);

        // On a failed request, or a body that does not parse, nextQuestion stays 0 and the
        // flashcard stays null, so isQuestionAvailable reports false afterwards.
        if (successful) {
            // Create new question from response data.
            final Question responseQuestion =
                    AssetFactory.createAssetFromResponse(Question.class, response.getContent());
            Debug.v("responseQuestion: %s", responseQuestion);
            if (responseQuestion != null) {
                final int nextQuestionId = responseQuestion.getNextQuestion();

                // Use the response's classification if it has one.
                final String responseClassification = responseQuestion.getClassification();
                // An empty classification in the response keeps the one already on the question,
                // so a classification set at an earlier step survives later steps that carry none.
                if (!TextUtils.isEmpty(responseClassification)) {
                    originalQuestion.setClassification(responseClassification);
                }

                // Take the question state from the response.
                originalQuestion.setCurrentState(responseQuestion.getCurrentState());

                // Check to see if the response contains a set of purchase orders.
                final ArrayList<Integer> purchaseOrder = responseQuestion.getPurchaseOrders();
                // A null or empty purchase order list keeps the earlier list, so orders returned
                // at any step reach finalizeQuestionnaire unless a later step replaces them with a
                // non-empty list.
                if (purchaseOrder != null && !purchaseOrder.isEmpty()) {
                    originalQuestion.setPurchaseOrders(purchaseOrder);
                }

                // The next id and its flashcard are set only after the state and orders above,
                // through the same path getPreviousQuestion uses.
                setQuestionData(context, questionnaire, nextQuestionId);
            }
        }

        Debug.v("questionnaire: %s", questionnaire);

        return questionnaire;
    }
    
    /**
     * Get previous question in questionnaire.
     *
     * @param context       Context to use.
     * @param questionnaire Current questionnaire.
     * @return Updated Questionnaire object.
     */
    @NonNull
    @WorkerThread
    public static Questionnaire getPreviousQuestion(@NonNull final Context context,
            @NonNull final Questionnaire questionnaire) {
        Debug.v("questionnaire: %s", questionnaire);

        // Found from the answer states on the current question; for example states for questions
        // [5, 7, 9] with next question 9 give 7.
        final int previousQuestionId = getPreviousQuestionId(questionnaire);
        Debug.v("previousQuestionId: %d", previousQuestionId);

        // If previous question is welcome screen, remove currentState from question.
        if (previousQuestionId == 0) {
            // An id of 0 means stepping back to the welcome screen; clearing the state there makes
            // isWelcomeScreen true, since it needs next question 0 and an empty state.
            questionnaire.getQuestion().setCurrentState(null);
        }

        // Update data.
        setQuestionData(context, questionnaire, previousQuestionId);

        Debug.v("questionnaire: %s", questionnaire);

        return questionnaire;
    }

    /**
     * Finds the question answered before the next question.
     *
     * @param questionnaire current questionnaire
     * @return id of the previous question
     */
    public static int getPreviousQuestionId(@NonNull final Questionnaire questionnaire) {
        Debug.v();

        final Question question = questionnaire.getQuestion();
        final int nextQuestionId = question.getNextQuestion();
        Debug.v("nextQuestionId: %d", nextQuestionId);

        final ArrayList<State> questionnaireUserStateArray =
                question.getCurrentState();

        // Works out the index of the state to step back to, starting from the last answered
        // question.
        int questionIndex = 0;
        if (questionnaireUserStateArray != null) {
            // With no next question (0 or less), or a next id that isn't among the states, the
            // last state is used; for states [5, 7, 9] that gives 9. An empty list gives -1 here.
            questionIndex = questionnaireUserStateArray.size() - 1;

            // When the next question is already in the state list, the previous one is the entry
            // just before it; for states [5, 7, 9] and next question 5 this gives index -1.
            if (nextQuestionId > 0) {
                for (int i = 0; i < questionnaireUserStateArray.size(); i++) {
                    final int questionnaireStateId =
                            questionnaireUserStateArray.get(i).getQuestionId();
                    if (nextQuestionId == questionnaireStateId) {
                        // The loop stops at the first match, so if a question id appears twice
                        // only its first position counts.
                        questionIndex = i - 1;
                        break;
                    }
                }
            }
        }
        Debug.v("questionIndex: %d", questionIndex);

        // Stays 0, which getPreviousQuestion treats as the welcome screen, when the state list is
        // null or empty or the index is -1.
        int previousQuestionId = 0;
        if (questionnaireUserStateArray != null) {
            // Guards both ends: -1 from the first-question case and from an empty list, and any
            // index past the end.
            if (questionIndex >= 0 && questionnaireUserStateArray.size() > questionIndex) {
                previousQuestionId = questionnaireUserStateArray.get(questionIndex).getQuestionId();
            }
        }
        Debug.v("previousQuestionId: %d", previousQuestionId);
        return previousQuestionId;
    }

    /**
     * Get Questionnaire NavigationItemAsset.
     *
     * @param context         Context to use.
     * @param userAsset       UserAsset.
     * @return Questionnaire NavigationItemAsset.
     */
    @Nullable
    @WorkerThread
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull final Context context,
                                                                     @NonNull final UserAsset userAsset) {
        Debug.v();

        // Passing no catalog page makes setupQuestionnaireWithUserData load the saved onboarding
        // state from the server.
        return getQuestionnaireNavigationItem(context, userAsset, null);
    }

    /**
     * Looks up one question's locally cached response for the user across any questionnaire, by
     * passing no questionnaire id to the overload below.
     */
    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull final Context context,
                                                                        final int hltUserId,
                                                                        final int questionId) {
        return getQuestionnaireStateLocalResponses(context, hltUserId, null, questionId);
    }

    /**
     * Get QuestionnaireUserState array from local cache.
     *
     * @param context               Context to use.
     * @param hltUserId             Users hlt_user_id.
     * @param questionnaireId       Questionnaire ID.
     * @return ArrayList of QuestionnaireUserState objects.
     */
    @NonNull
    public static ArrayList<State> getQuestionnaireStatesLocal(@NonNull final Context context,
                                                                     final int hltUserId,
                                                                     @NonNull final String questionnaireId) {
        // Returns one State per cached row for this user and questionnaire, in the order the
        // content provider returns them; a null cursor gives an empty list.
        ArrayList<State> questionnaireUserStateArray = new ArrayList<>();

        // Query the database for existing rows for the user and questionnaire.
        final Uri uri =
                DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(hltUserId), questionnaireId);
        // Columns, selection and sort are all null, so the URI alone decides which rows come back.
        final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Convert state to an asset.
                final State questionnaireState = new State(cursor);
                questionnaireUserStateArray.add(questionnaireState);
            }

            // The cursor is closed only when it was non-null; a null cursor needs no closing.
            cursor.close();
        }

        return questionnaireUserStateArray;
    }

    /**
     * Load QuestionnaireUserState object from the server.
     *
     * @param context         Context to use.
     * @param questionnaireId ID of the current Questionnaire.
     * @param userId          Users hltUserId.
     * @return QuestionnaireUserState object.
     */
    @Nullable
    private static QuestionnaireUserState getQuestionnaireUserState(@NonNull final Context context,
                                                                    @NonNull final String questionnaireId,
                                                                    @NonNull final String userId) {
        Debug.v("questionnaireId: %s, userId: %s", questionnaireId, userId);

        // A GET with no user asset attached to the request, unlike the questionnaire fetch and the
        // classification PUT.
        final Response questionnaireUserStateResponse =
                new NetworkClient.Builder(context)
                        .method(NetworkClient.Method.GET)
                        .url("https://questionnaire-api.example/api/v3" +
                                String.format(Locale.getDefault(), QUESTIONNAIRE_STATES_ENDPOINT, questionnaireId, userId, userId))
                        .buildAndRunSynchronously();

        Debug.v("response: %s", questionnaireUserStateResponse);

        final QuestionnaireUserState questionnaireUserState;

        // A failed request and a body that does not parse both give null, so callers can't tell
        // the two apart.
        if (questionnaireUserStateResponse.getSuccessful()) {
            final Questionnaire responseQuestionnaire =
                    AssetFactory.createAssetFromResponse(Questionnaire.class, questionnaireUserStateResponse.getContent());
            Debug.v("responseQuestionnaire: %s", responseQuestionnaire);
            if (responseQuestionnaire != null) {
                questionnaireUserState = responseQuestionnaire.getQuestionnaireUserState();
            } else {
                questionnaireUserState = null;
            }
        } else {
            questionnaireUserState = null;
        }

        Debug.v("questionnaireUserState: %s", questionnaireUserState);

        return questionnaireUserState;
    }

    /**
     * Normalizes a questionnaire response into an ArrayList of strings.
     * Responses can be JSON or a simple string. This method normalizes
     * the response to always be an ArrayList.
     *
     * @param response Questionnaire response.
     * @return ArrayList of responses.
     */
    @NonNull
    public static ArrayList<String> getResponses(@Nullable final String response) {
        Debug.v("response: %s", response);

        // Returns an empty list for null, a one-item list holding the empty string for "", the
        // array items for a JSON string array such as ["a","b"], and the raw text as a single item
        // otherwise.
        ArrayList<String> responses = new ArrayList<>();
        if (response != null) {
            // Empty text goes to the else branch and is kept as one empty item instead of being
            // handed to Gson.
            if (!TextUtils.isEmpty(response)) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    // Input that isn't a JSON array, such as plain text "Yes", makes Gson throw;
                    // the assignment never happens, so the catch adds to the original empty list
                    // and the result is ["Yes"].
                    responses = gson.fromJson(response, listType);
                } catch (Exception e) {
                    // Not able to normalize the response, so just return one value.
                    responses.add(response);
                }
            } else {
                // Reached only for the empty string, because null was already excluded above.
                responses.add(response);
            }
        }

        Debug.v("responses: %s", responses);

        return responses;
    }

    /**
     * Check if new question can be loaded
     */
    public static boolean isQuestionAvailable(@Nullable Questionnaire questionnaire) {
        // True only when a question exists and its next question id is positive; 0, which
        // getNextQuestion leaves after a failed request or a parse failure, gives false.
        boolean isQuestionAvailable = questionnaire != null && questionnaire.getQuestion() != null &&
                questionnaire.getQuestion().getNextQuestion() > 0;

        Debug.v("isQuestionAvailable: %b", isQuestionAvailable);

        return isQuestionAvailable;
    }

    /**
     * Check if this is the first question of the questionnaire
     */
    public static boolean isWelcomeScreen(@Nullable Questionnaire questionnaire) {
        Debug.v();

        boolean isFirstQuestion = false;
        if (questionnaire != null) {
            Question question = questionnaire.getQuestion();
            ArrayList<State> currentState = question.getCurrentState();
            // The welcome screen is a question with next id 0 and no answer state;
            // getPreviousQuestion clears the state when it steps back to id 0 so that this becomes
            // true.
            isFirstQuestion = question.getNextQuestion() == 0 && CollectionUtils.isEmpty(currentState);
        }

        Debug.v("isWelcomeScreen: %b", isFirstQuestion);

        return isFirstQuestion;
    }

    /**
     * Sets question data.
     *
     * @param context         Context to use.
     * @param questionnaire   Questionnaire object.
     * @param nextQuestionId  Id of the next question.
     */
    private static void setQuestionData(final Context context, final Questionnaire questionnaire, final int nextQuestionId) {
        Debug.v("questionId: %d", nextQuestionId);

        // The flashcard is loaded for whatever id is given, including 0; callers check the id or
        // the flashcard themselves.
        final Question question = questionnaire.getQuestion();
        // Update the next question id.
        question.setNextQuestion(nextQuestionId);

        // Update the flashcard with the new question.
        question.setFlashcardAsset(AssetHelper.loadFlashcard(context, nextQuestionId, 0, false, false, false, false));
    }

    /**
     * Goes through the purchase order ids and creates a purchase receipt for
     * each purchase order that has no active receipt yet.
     *
     * @param context        Context to use.
     * @param purchaseOrders Array of PurchaseOrderAsset ids.
     */
    private static void processPurchaserOrders(@NonNull final Context context,
                                               @Nullable final ArrayList<Integer> purchaseOrders) {
        Debug.v("purchaseOrders: %s", purchaseOrders);

        // Ensure purchase order is valid.
        if (purchaseOrders != null && !purchaseOrders.isEmpty()) {
            for (Integer purchaseOrderId : purchaseOrders) {
                if (purchaseOrderId != null) {
                    // Find the active PurchaseReceipt associated with the PurchaseOrder.
                    PurchaseReceiptAsset purchaseReceiptAsset =
                            AssetHelper.loadPurchaseReceiptActive(context, purchaseOrderId);
                    Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);

                    // If none is found, create one.
                    if (purchaseReceiptAsset == null) {
                        // Only orders without an active receipt get one, so calling this again for
                        // the same order doesn't add a second receipt once the first is found
                        // active.
                        createAndSavePurchaseReceipt(context, purchaseOrderId);
                    }
                }
            }
        }
    }

    /**
     * Save Questionnaire states to the local cache, replacing the existing ones.
     *
     * @param context Context to use.
     * @param states  ArrayList of QuestionnaireUserState objects.
     */
    public static void saveQuestionnaireStatesLocal(@NonNull final Context context,
                                                          final int hlt_user_id, @NonNull final String questionnaire_id,
                                                          @Nullable final ArrayList<State> states)
    {
        Debug.v("hlt_user_id: %d, questionnaire_id: %s, states: %s", hlt_user_id, questionnaire_id, states);

        // All changes are collected first and applied in one batch, with the delete placed before
        // the inserts so the new rows are not removed.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // 1. Delete ALL existing questionnaire states.
        final Uri uri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(hlt_user_id), questionnaire_id);
        // The delete targets the same user-and-questionnaire URI the inserts use, so only this
        // user's states for this questionnaire are replaced.
        operations.add(ContentProviderOperation.newDelete(uri).build());

        // 2. Re-add the new questionnaire states.
        if (states != null) {
            // A null list leaves only the delete in the batch, which clears the cached states for
            // this user and questionnaire.
            for (final State state : states) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("question_id", state.getQuestionId());
                contentValues.put("timestamp", state.getTimestamp());
                contentValues.put("response", state.getResponse());
                // Pieces of identifying information...
                contentValues.put("hlt_user_id", hlt_user_id);
                contentValues.put("questionnaire_id", questionnaire_id);

                // Each state becomes its own insert; the user and questionnaire ids are written
                // into every row, not only into the URI.
                operations.add(ContentProviderOperation.newInsert(uri).withValues(contentValues).build());
            }
        }

        // A failing batch is only logged; the caller isn't told, and the cache may keep its
        // previous rows.
        try {
            context.getContentResolver().applyBatch("com.qualadex.hesi.provider.DatabaseProvider", operations);
        } catch (final Exception e) {
            Debug.v(e);
        }
    }

    /**
     * Sets up the questionnaire and a new question with the user's data and,
     * for onboarding questionnaires, the user's questionnaire state from the api.
     *
     * @param context          Context to use.
     * @param questionnaire    Questionnaire to set up.
     * @param userAsset        UserAsset.
     * @param catalogPageAsset CatalogPageAsset or null.
     */
    @WorkerThread
    public static void setupQuestionnaireWithUserData(@NonNull final Context context,
                                                      @Nullable final Questionnaire questionnaire,
                                                      @Nullable final UserAsset userAsset,
                                                      @Nullable final CatalogPageAsset catalogPageAsset) {
        Debug.v();

        // With a null questionnaire or user nothing is set; otherwise a fresh Question always
        // replaces whatever question the questionnaire held.
        if (questionnaire != null && userAsset != null) {
            // Initially setup questionnaire and question with temporary user data from device.
            final Question question = new Question();
            // The question id is the questionnaire id as a string; updateStateAndSummaryPage later
            // passes this id back as the questionnaire id.
            question.setId(String.valueOf(questionnaire.getId()));
            final String userFirstName = userAsset.getFirstName();
            final int userHltUserId = userAsset.getId();

            final QuestionnaireUserState questionnaireUserState;
            // A null catalog page marks an onboarding questionnaire, which resumes from the
            // server's saved state; a catalog questionnaire skips that request and starts empty.
            if (catalogPageAsset == null) {
                // Load last display state.
                // This is an onboarding questionnaire, not a catalog questionnaire.
                questionnaireUserState = getQuestionnaireUserState(context,
                                                                   String.valueOf(questionnaire.getId()), String.valueOf(userHltUserId));
            } else {
                // Catalog questionnaires needs to always load at the welcome screen.
                questionnaireUserState = null;
            }
            Debug.v("questionnaireUserState: %s", questionnaireUserState);

            // Update question with user data.
            question.setUserId(String.valueOf(userHltUserId));
            question.setHltUserId(userHltUserId);

            // Add 'userFirstName' and questionnaire state data to questionnaire.
            questionnaire.setUserFirstName(userFirstName);
            questionnaire.setQuestionnaireUserState(questionnaireUserState);
            // The question must be attached here before setQuestionData below, since that method
            // reads the question back from the questionnaire.
            questionnaire.setQuestion(question);

            // Without saved state the question keeps next question 0 and no state, which
            // isWelcomeScreen reports as the welcome screen.
            if (questionnaireUserState != null) {
                final int lastDeliveredQuestionId = questionnaireUserState.getLastDeliveredQuestionId();
                // The flashcard for the last delivered question is loaded first; the saved answer
                // states then replace the question's current state.
                setQuestionData(context, questionnaire, lastDeliveredQuestionId);

                // If the user has a 'state' value returned from the api, set it to override data.
                question.setCurrentState(questionnaireUserState.getState());
            }
        }
    }

    /**
     * Check if the questionnaire should be displayed.
     *
     * @param questionnaire Questionnaire.
     * @return TRUE if questionnaire should be displayed to the user, FALSE otherwise.
     */
    public static boolean shouldDisplayQuestionnaire(@Nullable final Questionnaire questionnaire) {
        Debug.v("questionnaire: %s", questionnaire);

        // Any non-null questionnaire is shown unless its saved user state says it is finished;
        // with no saved state it is always shown.
        boolean displayQuestionnaire = false;
        if (questionnaire != null) {
            displayQuestionnaire = true;

            final QuestionnaireUserState questionnaireUserState = questionnaire.getQuestionnaireUserState();
            if (questionnaireUserState != null) {
                // A negative last delivered id hides it; an id of 0 with saved answers also hides
                // it as finished, while 0 with no answers, or any positive id, shows it so the
                // user can start or resume.
                if (questionnaireUserState.getLastDeliveredQuestionId() < 0) {
                    displayQuestionnaire = false;
                } else if (questionnaireUserState.getLastDeliveredQuestionId() == 0
                        && !CollectionUtils.isEmpty(questionnaireUserState.getState())) {
                    displayQuestionnaire = false;
                }
            }
        }

        Debug.v("displayQuestionnaire: %b", displayQuestionnaire);

        return displayQuestionnaire;
    }

    /**
     * Saves the latest questionnaire states and sets the questionnaire summary.
     * <p>Called after the questionnaire has been processed.</p>
     *
     * @param context       Context to use.
     * @param questionnaire Questionnaire object.
     * @param question      Question to update.
     */
    private static void updateStateAndSummaryPage(@NonNull Context context,
                                                  @NonNull Questionnaire questionnaire,
                                                  @NonNull Question question) {
        Debug.v();

        // Fetch the latest server version of the QuestionnaireUserState.
        final QuestionnaireUserState questionnaireUserState =
                QuestionnaireHelper.getQuestionnaireUserState(context, question.getId(), question.getUserId());

        Debug.v("questionnaireUserState: %s", questionnaireUserState);

        // Save the states to the local cache.
        if (questionnaireUserState != null) {
            Debug.v("Saving questionnaire local states");
            QuestionnaireHelper.saveQuestionnaireStatesLocal(context, question.getHltUserId(),
                                                       question.getId(), questionnaireUserState.getState());
        }

        // Generate a summary of all the users answers for the questionnaire.
        Debug.v("Creating questionnaire summary text");

        // Built from the server state fetched above even when it is null, in which case the
        // summary is an empty string.
        final String summary = createQuestionnaireSummary(context, questionnaireUserState);
        questionnaire.setSummary(summary);
    }

    /**
     * Sends the user's new classification to the api and updates the analytics attributes.
     *
     * @param context        Context to use.
     * @param userAsset      UserAsset to update.
     * @param classification String of the User classification.
     */
    @WorkerThread
    public static void updateUserClassification(@NonNull final Context context,
                                                @NonNull final UserAsset userAsset,
                                                @NonNull final String classification) {
        Debug.v("classification %s", classification);

        // Update the user's classification.
        final BaseSerializer userClassification = new UserClassification(classification);
        // The classification is sent as the text form of the UserClassification object.
        Debug.v("userClassification: %s", userClassification.toString());

        // The PUT goes to the path declared in UserAsset's Api annotation; the response is only
        // logged, so a failed request is not reported to the caller.
        final Response response = new NetworkClient.Builder(context)
                .method(NetworkClient.Method.PUT)
                .requestBody(userClassification.toString())
                .userAsset(userAsset)
                .url("https://questionnaire-api.example/api/v3/" + UserAsset.class.getAnnotation(Api.class).path())
                .buildAndRunSynchronously();
        Debug.v("response: %s", response);

        // Set the Localytics profile attribute.
        Analytics.setLocalyticsCustomDimension(13, classification);
        // Both analytics values are set from the requested classification whether or not the PUT
        // succeeded.
        Analytics.setAirshipAttribute(context.getString(R.string.property_user_classification), classification);
    }

    /**
     * Returns the normalized responses for one question of one user, as getResponses(String)
     * shapes them, or an empty list when no row is found.
     */
    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull final Context context,
            final int hltUserId,
            @Nullable final String questionnaireId,
            final int questionId)
    {
        // This list is returned only when no row is found; a found row returns the list built by
        // getResponses instead.
        final ArrayList<String> responses = new ArrayList<>();

        // Query the database for the state of the question; any questionnaire matches when none is given.
        final Uri uri = DatabaseContract.QuestionnaireState
                 .buildStateUri(String.valueOf(hltUserId),
                                ((TextUtils.isEmpty(questionnaireId) ? "%" : questionnaireId)),
                                String.valueOf(questionId));
        // Only the first row is read, so if several questionnaires hold a state for this question
        // id, the provider's row order decides which one is used.
        final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        State questionnaireState = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                questionnaireState = new State(cursor);
            }
            cursor.close();
        }

        if (questionnaireState != null) {
            // Normalize the response (may or may not be JSON) to an ArrayList.
            return QuestionnaireHelper.getResponses(questionnaireState.getResponse());
        }

        return responses;
    }

    /**
     * Get Questionnaire NavigationItemAsset.
     *
     * @param context          Context to use.
     * @param userAsset        UserAsset.
     * @param catalogPageAsset CatalogPageAsset or null.
     * @return Questionnaire NavigationItemAsset.
     */
    @Nullable
    @WorkerThread
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull final Context context,
                                                                     @NonNull final UserAsset userAsset,
                                                                     @Nullable final CatalogPageAsset catalogPageAsset) {
        Debug.v();

        // 1. Only users without a classification get the onboarding questionnaire.
        final int userClassificationId = userAsset.getClassificationId();
        Debug.v("userClassificationId: %d", userClassificationId);

        // A classification id of 0 means no classification yet; any other value returns null
        // without network calls.
        if (userClassificationId == 0) {
            // Load questionnaire id.
            final int questionnaireId = AssetHelper.loadProductVar(
                    context, context.getString(R.string.onboarding_questionnaire), 0);
            Debug.v("questionnaireId: %d", questionnaireId);

            // The questionnaire id comes from a product variable with 0 as its default, so an
            // unset variable skips the request.
            if (questionnaireId > 0) {
                // 2. Load the questionnaire from the api.
                final Response response = new NetworkClient.Builder(context)
                        .method(NetworkClient.Method.GET)
                        .userAsset(userAsset)
                        .url("https://questionnaire-api.example/api/v3" +
                                String.format(Locale.getDefault(), QUESTIONNAIRES_ID_ENDPOINT, questionnaireId))
                        .buildAndRunSynchronously();
                Debug.v("questionnaire response: %s", response);

                if (response.getSuccessful()) {
                    final ResponseData responseData =
                            AssetFactory.createAssetsFromResponse(Questionnaire.class, response.getContent());

                    // Only the first questionnaire in the response is used.
                    if (responseData.assets.size() > 0) {
                        final Questionnaire questionnaire = (Questionnaire) responseData.assets.get(0);
                        Debug.v("questionnaire: %s", questionnaire);

                        // Attaches the user, the question and, for onboarding, the server's saved
                        // state, which shouldDisplayQuestionnaire reads next.
                        setupQuestionnaireWithUserData(context, questionnaire, userAsset, catalogPageAsset);

                        // The bundle carries the "Onboarding" type, which finalizeQuestionnaire
                        // later matches, along with the questionnaire itself.
                        if (shouldDisplayQuestionnaire(questionnaire)) {
                            // Add the NavigationItemAsset to the navigation drawer.
                            final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                            navigationItemAsset.setName(questionnaire.getName());
                            navigationItemAsset.setNavigationDestination("questionnaire");
                            navigationItemAsset.setResourceId(questionnaire.getId());
                            navigationItemAsset.getExtraBundle().putString("key_type", "Onboarding");
                            navigationItemAsset.getExtraBundle().putParcelable("args_extra_bundle_questionnaire", questionnaire);

                            return navigationItemAsset;
                        }

                        // Questionnaire was already completed, store the responses in the DB for future use
                        final String questionnaireIdString = String.valueOf(questionnaire.getId());
                        final int hltUserId = userAsset.getId();
                        final ArrayList<State> states = getQuestionnaireStatesLocal(context, hltUserId, questionnaireIdString);

                        // Existing local states are never overwritten here; only an empty cache
                        // triggers a second GET of the user state.
                        if (states.isEmpty()) {
                            // Questionnaire is completed, but the responses are not stored in the DB
                            final QuestionnaireUserState questionnaireUserState =
                                    getQuestionnaireUserState(context, questionnaireIdString, String.valueOf(hltUserId));

                            if (questionnaireUserState != null && !CollectionUtils.isEmpty(questionnaireUserState.getState())) {
                                // Save the responses to the db.
                                saveQuestionnaireStatesLocal(context, hltUserId, questionnaireIdString, questionnaireUserState.getState());
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Normalize an individual response into an ArrayList.
     *
     * @param jsonElement response value.
     * @return ArrayList containing responses.
     */
    @NonNull
    public static ArrayList<String> getResponses(@Nullable final JsonElement jsonElement) {
        Debug.v("jsonElement: %s", jsonElement);

        // A null element gives an empty list; otherwise values are flattened in order, for example
        // ["a",[1,2]] gives ["a","1","2"].
        final ArrayList<String> responses = new ArrayList<>();

        if (jsonElement != null) {
            // Numbers and booleans are returned as their string form, for example 3 gives "3".
            if (jsonElement.isJsonPrimitive()) {
                // Contains a string or number value.
                responses.add(jsonElement.getAsString());
            } else if (jsonElement.isJsonArray()) {
                // Contains an array of values, normalize each of them.
                final JsonArray responseJsonArray = jsonElement.getAsJsonArray();
                // Nested arrays are flattened through recursion, so the result is always a flat
                // list of strings.
                for (JsonElement element : responseJsonArray) {
                    Debug.v("element: %s", element);
                    responses.addAll(getResponses(element));
                }
            } else {
                // Could be an object.
                responses.add(jsonElement.toString());
            }
        }

        // Objects and JsonNull are not primitives or arrays, so they fall to the last branch and
        // are added as their JSON text, for example {"a":1} or null.
        Debug.v("responses: %s", responses);

        return responses;
    }

}
