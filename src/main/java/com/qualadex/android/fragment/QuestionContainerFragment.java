/*
 * Hosts one question card inside a pager and swaps a front or back child fragment into
 * R.id.container as the card is answered, tagged, reviewed or reset. When the flashcard data
 * arrives, onFlashcardUpdated resets its state where the destination calls for it, restores the
 * order of ordered-response answers, requests premium answer stats and pushes the question into
 * the child fragment. flip sends answer analytics and, for flashcard destinations, shows the back
 * side. Each unflip method reports the outcome to the pager callbacks and then returns the card to
 * its front side, unless it is the last card. Along the way the tag path may first show a
 * notification or Start Widget modal.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HapticFeedbackHelper;
import com.qualadex.android.ItemDeliveryHelper;
import com.qualadex.android.NotificationHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A question pager with an option to flip to its other side.
 */
public class QuestionContainerFragment extends FlashcardContainerFragment {

    /**
     * Preference key for the one-time long-press tip; it reads as true until showTip has displayed
     * the tip once and stored false.
     */
    public static final String SHARED_PREF_LONG_PRESS_TIP = "shared_pref_long_press_tip";

    /**
     * Stats fetched by fetchMetaData, or set from outside through setFlashcardMetaData. It stays
     * null until one of those runs, and it is passed into every front or back fragment created
     * here.
     */
    private FlashcardMetaDataAsset mFlashcardMetaDataAsset;

    /**
     * Check if notifications enabled after each QOTD.
     */
    private void checkForNotificationsEnabled(final int flashcardStatus) {
        // Records the answer first, then offers the notification modal. Whichever branch runs, the
        // pager still gets the status color, either at once or when the modal is dismissed.
        Debug.v("Check for notifications enabled");
        // Update QOTD answered preference state.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);
        // The key embeds the active user, so each account on the device keeps its own
        // answered-QOTD flag. commit writes synchronously, which is why the ApplySharedPref lint
        // warning applies to this style.
        sharedPreferences.edit()
            .putBoolean(String.format("prefs_answered_qotd_%1$s", UserHelper.getActiveUser(activityContext)), true)
            .commit();
        // The modal appears only when the general channel is off and the cool-down has run out;
        // otherwise the else branch colors the card immediately.
        if (!NotificationHelper.isGeneralChannelEnabled(activityContext) && NotificationHelper.isNotificationModalCoolDownFinished(activityContext)) {
            // One map is shared by the created, yes and not-now callbacks, so the title added when
            // the dialog is created also goes out with both button events.
            final HashMap<String, String> analyticsProperties = new HashMap<>();
            analyticsProperties.put(getString(R.string.property_source_type), getString(R.string.value_qotd_modal));
            new CustomDialogFragment.Builder(activityContext)
                .setCancelable(false)
                .setProductVarTypeId(R.string.modal_config_push_notification_qotd)
                .setIcon(R.drawable.ic_notifications_qotd)
                .setIconHeight(R.dimen.dialog_ic_notifications_height)
                .setTitle(R.string.same_time_tomorrow)
                .setSubTitle(R.string.enable_notifications_for_qotd_reminders)
                .setOnDialogCreatedListener(fragment -> {
                    // Add analytics.
                    analyticsProperties.put(getString(R.string.property_title_text), fragment.getTitle());
                    // Fires once the dialog exists, because the title text is only available from
                    // the created fragment.
                    Analytics.trackEvent(activityContext, getString(R.string.event_viewed_premessage_modal), analyticsProperties);
                })
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                    // Click positive button to enable notifications.
                    NotificationHelper.startNotificationsRequest((Activity) activityContext, "hlt_notification_channel_general");
                    // Reset notification modal cool down timer.
                    NotificationHelper.resetNotificationModalCoolDown(activityContext);
                    // The cool-down is reset only when the user agrees to enable notifications.
                    Analytics.trackEvent(activityContext, getString(R.string.event_selected_yes_on_premessage_modal), analyticsProperties);
                })
                .setNegativeButton(R.string.not_right_now, (dialog, which) -> {
                    // Click negative button to decline enabling notifications.
                    Analytics.trackEvent(activityContext, getString(R.string.event_dismissed_premessage_modal), analyticsProperties);
                })
                .setOnDismissListener(dialog -> {
                    // Apply flashcard status color when dismissed.
                    mPagerNavigationCallbacks.flashcardColor(mIndex, flashcardStatus);
                })
                .create().show();
            // Runs right after show, not on a button press, so the cool-down clock advances even
            // if the user never answers the modal.
            NotificationHelper.updateNotificationModalCoolDownState(activityContext);
        } else {
            // No modal is needed, so the card color is applied straight away.
            mPagerNavigationCallbacks.flashcardColor(mIndex, flashcardStatus);
        }
    }

    /**
     * After finish answering first question in sequence, display the Start Widget modal.
     *
     * @param flashcardStatus The flashcard status.
     */
    private void displayStartWidgetModal(int flashcardStatus) {
        // Reached only for the last card in the pager when the extras carry a nonzero Start Widget
        // dashboard id. See unflipTaggedFlashcard.
        Debug.v("Display Start Widget modal");
        // getInt returns 0 for a missing key, so both ids read as 0 when the extras lack them.
        final int groupingId = navigationItemAsset.getExtraBundle().getInt("extra_start_widget_modal_grouping_id");
        final int startCategoryId = navigationItemAsset.getExtraBundle().getInt("extra_start_widget_modal_category_id");
        Debug.v("groupingId: %d, startCategoryId: %d", groupingId, startCategoryId);

        // The fallback questions are loaded synchronously. An empty result skips the modal and
        // simply colors the card.
        final ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcardsForStartWidget(activityContext, groupingId, startCategoryId);
        if (flashcards.size() > 0) {
            // Load next questions.
            final ItemDeliveryHelper.ItemDeliveryFlashcards flashcardAssets = new ItemDeliveryHelper.ItemDeliveryFlashcards(false);
            // The modal is shown before the async item-delivery load starts, so the user may press
            // Next while the holder is still empty. The blocking wait covers that case.
            new CustomDialogFragment.Builder(activityContext)
                .setCancelable(false)
                .setProductVarTypeId(R.string.modal_config_start_widget)
                .setIconHeight(R.dimen.dialog_ic_start_height)
                .setPositiveButton(R.string.next_question, (dialog, which) -> {
                    // Navigate to next question.
                    Debug.v();
                    // Send analytics after waiting for item delivery to determine if it was used.
                    ItemDeliveryHelper.waitForQuestionsUIBlockingWithDialog(activityContext, flashcardAssets, () -> {
                        // Runs only after item delivery finishes or the wait gives up, so the
                        // holder's list is final here.
                        Debug.v();
                        // A new local NavigationItemAsset is built here; it shadows the field, and
                        // the grouping and category ids are carried forward so the next screen can
                        // offer the same flow.
                        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setNavigationDestination("flashcards");
                        navigationItemAsset.getExtraBundle().putInt("extra_start_widget_modal_grouping_id", groupingId);
                        navigationItemAsset.getExtraBundle().putInt("extra_start_widget_modal_category_id", startCategoryId);
                        // Records whether item delivery supplied the questions, so the destination
                        // screen can tell the two sources apart.
                        navigationItemAsset.getExtraBundle().putBoolean("extra_start_widget_item_delivery", !flashcardAssets.flashcardAssets.isEmpty());
                        // Delivered questions win when there are any; otherwise the list loaded
                        // synchronously above is used. For example, an empty delivery with 5
                        // fallback cards navigates with those 5.
                        final ArrayList<FlashcardAsset> flashcardAssetsToUse = !flashcardAssets.flashcardAssets.isEmpty()
                            ? flashcardAssets.flashcardAssets : flashcards;
                        // Replaces the current screen, so this container is torn down after the
                        // analytics and color calls below.
                        FragmentFactory.setFragment((Activity) activityContext, navigationItemAsset, flashcardAssetsToUse);
                        // Add analytics.
                        HashMap<String, String> analyticsProperties = new HashMap<>();
                        // Button type, text and destination let the positive and negative paths be
                        // told apart in the same event.
                        analyticsProperties.put(getString(R.string.property_button_type), getString(R.string.value_positive));
                        analyticsProperties.put(getString(R.string.property_button_text), ((CustomDialogFragment) dialog).getPositiveButtonText());
                        analyticsProperties.put(getString(R.string.property_destination_id), String.valueOf(startCategoryId));
                        analyticsProperties.put(getString(R.string.property_destination_type), getString(R.string.value_category));
                        Analytics.trackEvent(activityContext, getString(R.string.event_interacted_with_start_widget_modal), analyticsProperties);

                        // Apply flashcard status color.
                        mPagerNavigationCallbacks.flashcardColor(mIndex, flashcardStatus);
                    });
                })
                .setNegativeButton(R.string.not_right_now, (dialog, which) -> {
                    // Navigate to dashboard.
                    HashMap<String, String> analyticsProperties = new HashMap<>();
                    // The negative path reports the dashboard id from the original extras as its
                    // destination, not the category.
                    analyticsProperties.put(getString(R.string.property_button_type), getString(R.string.value_negative));
                    analyticsProperties.put(getString(R.string.property_button_text), ((CustomDialogFragment) dialog).getNegativeButtonText());
                    // Read from the field here, unlike the positive path, which builds its own
                    // navigation item.
                    analyticsProperties.put(getString(R.string.property_destination_id), String.valueOf(navigationItemAsset.getExtraBundle().getInt("extra_start_widget_dashboard_id")));
                    analyticsProperties.put(getString(R.string.property_destination_type), getString(R.string.value_dashboard));
                    Analytics.trackEvent(activityContext, getString(R.string.event_interacted_with_start_widget_modal), analyticsProperties);

                    // Apply flashcard status color.
                    mPagerNavigationCallbacks.flashcardColor(mIndex, flashcardStatus);
                })
                .create().show();

            // Analytics for viewed modal.
            HashMap<String, String> analyticsProperties = new HashMap<>();
            // Logged as soon as the modal is shown, independent of which button is later pressed.
            analyticsProperties.put(getString(R.string.property_source), getString(R.string.value_first_question_answered));
            Analytics.trackEvent(activityContext, getString(R.string.event_viewed_start_widget_modal), analyticsProperties);

            // When item delivery is disabled the holder stays empty, and the positive button falls
            // back to the synchronously loaded flashcards.
            if (ItemDeliveryHelper.isItemDeliveryEnabled(activityContext)) {
                // Load Item Delivery flashcards async.
                ItemDeliveryHelper.loadItemDeliveryFlashcards(activityContext, itemDeliveryFlashcards -> {
                    // The callback copies the result into the shared holder field by field rather
                    // than replacing the holder, because the button lambda kept a reference to it.
                    Debug.v("flashcardAssets completed: %b, size: %d", itemDeliveryFlashcards.completed, itemDeliveryFlashcards.flashcardAssets.size());
                    flashcardAssets.flashcardAssets = itemDeliveryFlashcards.flashcardAssets;
                    flashcardAssets.completed = itemDeliveryFlashcards.completed;
                    // The callback's return value is not used here, so null is returned.
                    return null;
                });
            }
        } else {
            // No flashcards.
            mPagerNavigationCallbacks.flashcardColor(mIndex, flashcardStatus);
        }
    }

    /**
     * Only premium users on flashcard or quiz-review screens trigger the request. On failure
     * nothing changes, and the child fragments keep whatever stats they had.
     */
    private void fetchMetaData() {
        Debug.v();

        // Make sure user is purchased for advanced flashcard stats
        // and we are in flashcard or quiz review,
        // then fetch meta data from API.
        if (PurchaseOrderHelper
            .getInstance(activityContext)
            .getPurchaseData()
            .purchasedFeatures
            .contains("Advanced Flashcard Stats")
                && (NavigationDestination.isFlashcard(navigationItemAsset.getNavigationDestination())
                || NavigationDestination.isQuizReview(navigationItemAsset.getNavigationDestination()))) {

            // The callback writes the field and touches the view, so it assumes the fragment's
            // view may be gone by the time the response arrives.
            final NetworkClient.Callback callback = new NetworkClient.Callback() {
                @Override
                public void failed(@NonNull Response response) {
                    // A failed fetch is only logged; mFlashcardMetaDataAsset keeps its previous
                    // value.
                    Debug.v("Failed to fetch flashcard answer stats: %s", response);
                }

                @Override
                public void success(@NonNull Response response) {
                    // The parsed asset is stored even when no view exists, so a child created
                    // later in onViewCreated, flip or unflip still receives it.
                    Debug.v("Flashcard meta data response: %s", response);

                    // Parse flashcard meta data asset and update the flashcard fragment.
                    mFlashcardMetaDataAsset = AssetFactory.createAssetFromResponse(FlashcardMetaDataAsset.class, response.getContent());
                    // A null parse leaves the old stats untouched on the child fragment.
                    if (mFlashcardMetaDataAsset != null) {
                        // If we have a view, update the flashcard fragment with flashcard meta data stats.
                        if (mainView != null) {
                            // Posting to the view hands the child-fragment update to the main
                            // thread, whichever thread delivered the response.
                            mainView.post(() -> {
                                // The child is looked up when the runnable runs, not when the
                                // response arrives, so it updates whichever side is showing at
                                // that moment.
                                final Fragment fragment = findChildFragment(QuestionContainerFragment.this, R.id.container);
                                if (fragment instanceof BaseFlashcardFragment) {
                                    ((BaseFlashcardFragment) fragment).updateFlashcardStats(mFlashcardMetaDataAsset);
                                }
                            });
                        }
                    }
                }
            };

            // The path is built from the @Api annotation on FlashcardMetaDataAsset followed by
            // this asset's id. appendEncodedPath adds each segment without escaping it.
            String url = Uri.parse("https://web-service.example/api/v3")
                .buildUpon()
                .appendEncodedPath(FlashcardMetaDataAsset.class.getAnnotation(Api.class).path())
                .appendEncodedPath(String.valueOf(mAsset.getId()))
                .toString();
            // buildAndExecute starts the request; the result comes back only through the callback
            // above.
            new NetworkClient.Builder(activityContext)
                .url(url)
                .callback(callback)
                .buildAndExecute();
        }
    }

    @Nullable
    private Fragment getChildFragmentById(int id) {
        // Returns null when the fragment is not attached, because the child fragment manager
        // cannot be used before attachment.
        Debug.v();
        Fragment fragment = null;
        // Callers must handle null, both for a detached fragment and for an empty container.
        if (isAdded()) {
            fragment = getChildFragmentManager().findFragmentById(id);
            Debug.v("fragment: %s", fragment);
        }
        return fragment;
    }

    private boolean isBackSide() {
        // Decides which side onViewCreated builds, so a recreated view keeps the back side after a
        // flip.
        final String navigationDestination = navigationItemAsset.getNavigationDestination();
        // Review destinations and internal discussion always open on the answer side, whatever
        // mFlipped holds.
        boolean result = mFlipped || NavigationDestination.isQuizReview(navigationDestination)
            || NavigationDestination.isScenarioReview(navigationDestination)
            || "internal_discussion_flashcard".equals(navigationDestination);
        Debug.v("isBackSide: %b", result);
        return result;
    }

    /**
     * Creates a new {@link QuestionContainerFragment} instance.
     *
     * @param navigationItemAsset The {@link NavigationItemAsset} associated with this question.
     * @param flashcardAsset      The question to setup in the fragment.
     * @param index               The index associated with the question.
     * @param size                The question container size.
     * @return A new {@link QuestionContainerFragment} instance.
     */
    public static QuestionContainerFragment newInstance(NavigationItemAsset navigationItemAsset, FlashcardAsset flashcardAsset, int index, int size) {
        // Only builds the argument Bundle; the values are read back under the same keys outside
        // this file.
        Debug.v("navigationDestination: %s, index: %s, size: %s, flashcardAsset: %s", navigationItemAsset.getNavigationDestination(), index, size, flashcardAsset);
        final QuestionContainerFragment fragment = new QuestionContainerFragment();
        final Bundle args = new Bundle();
        // The flashcard goes under "key_id", and the index and size under their own keys, which
        // onViewCreated and the unflip checks later rely on as mIndex and mSize.
        args.putParcelable("key_id", flashcardAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt("key_index", index);
        args.putInt("key_size", size);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives code outside the class read access to the private stats field; the value may be null
     * before a fetch succeeds.
     */
    public static FlashcardMetaDataAsset getFlashcardMetaData(final QuestionContainerFragment fragment) {
        return fragment.mFlashcardMetaDataAsset;
    }

    public static void setFlashcardMetaData(final QuestionContainerFragment fragment, final FlashcardMetaDataAsset metaDataAsset) {
        // Replaces the stored stats without touching child fragments that are already showing;
        // only fragments created afterwards receive them.
        fragment.mFlashcardMetaDataAsset = metaDataAsset;
    }

    private void restoreOrderedResponseState() {
        // Reorders the flashcard's answer list in place to match the saved order. It does nothing
        // when no state has been saved.
        Debug.v();
        if (((FlashcardAsset) mAsset).getFlashcardState() != null) {

            final ArrayList<AnswerAsset> answerAssets = ((FlashcardAsset) mAsset).getAnswers();

            // The saved raw answer data is read as an ordered-response entry holding the answer
            // ids in the order the user left them.
            final int[] orderedAnswerIds = ((FlashcardAsset) mAsset).getFlashcardState().getRawAnswerDataAsOrderedResponseEntry().getOrderedAnswerIds();

            // Moves the answer with each saved id into position i by swapping. With answers of ids
            // [1,2,3] and a saved order of [3,1,2]: i=0 swaps positions 0 and 2 to give [3,2,1],
            // i=1 swaps 1 and 2 to give [3,1,2], and i=2 swaps position 2 with itself.
            for (int i = 0; i < orderedAnswerIds.length; ++i) {
                final int answerId = orderedAnswerIds[i];
                for (int j = 0; j < answerAssets.size(); ++j) {
                    // When no answer carries the saved id, the inner loop finds no match and
                    // position i keeps its current answer.
                    if (answerAssets.get(j).getId() == answerId) {
                        Collections.swap(answerAssets, i, j);
                        break;
                    }
                }
            }
        }
    }

    public static Fragment findChildFragment(final QuestionContainerFragment fragment, final int id) {
        // A static wrapper, so the private lookup can be reached from the metadata callback and
        // from outside the class.
        return fragment.getChildFragmentById(id);
    }

    /**
     * Sends analytics for this screen.
     */
    private void sendAnalytics() {
        // Fills four bracketed list strings for correct and chosen text and ids, adds them with
        // other fields to the analytics properties, and then fires one event chosen by
        // destination.
        Debug.v();
        // Each builder starts as "[", so a length greater than 1 below means at least one entry
        // has already been written and a separator is needed.
        final StringBuilder correctAnswerText = new StringBuilder("[");
        final StringBuilder correctAnswerIds = new StringBuilder("[");
        final StringBuilder chosenAnswerText = new StringBuilder("[");
        final StringBuilder chosenAnswerIds = new StringBuilder("[");

        // Prepare the answer analytics strings.
        switch (((FlashcardAsset) mAsset).getQuestionType()) {
            // These types share one rule: each answer marked correct or selected is listed with
            // its quoted text and its id.
            case "Blank Text Completion":
            case "Single Correct SATA":
            case "SATA":
            case "Numeric Entry":
            case "Fractional Numeric Entry":
            case "Bowtie":
            case "Multiple Choice":
            case "Cloze / Dropdown":
            case "Drag and Drop":
            case "Highlight":
                for (final AnswerAsset answerAsset : ((FlashcardAsset) mAsset).getAnswers()) {
                    if (answerAsset.getCorrect()) {
                        // The text length decides the separator for both the text and id builders.
                        // Two correct answers "a" (id 5) and "b" (id 7) give ["a", "b"] and [5,
                        // 7].
                        if (correctAnswerText.length() > 1) {
                            correctAnswerText.append(", ");
                            correctAnswerIds.append(", ");
                        }
                        correctAnswerText.append("\"");
                        correctAnswerText.append(answerAsset.getRawContent());
                        correctAnswerText.append("\"");
                        correctAnswerIds.append(answerAsset.getId());
                    }
                    if (answerAsset.isSelected()) {
                        if (chosenAnswerText.length() > 1) {
                            chosenAnswerText.append(", ");
                            chosenAnswerIds.append(", ");
                        }
                        chosenAnswerText.append("\"");
                        chosenAnswerText.append(answerAsset.getRawContent());
                        chosenAnswerText.append("\"");
                        chosenAnswerIds.append(answerAsset.getId());
                    }
                }
                break;
            // Matrix grid writes one quoted entry per row, listing the column headers that are
            // marked. It writes no ids, so both id lists stay "[]".
            case "Matrix Grid":
                for (final AnswerAsset answerAsset : ((FlashcardAsset) mAsset).getAnswers()) {
                    // Every row is written to both strings, so the correct text's length also
                    // decides the separator for the chosen text.
                    if (correctAnswerText.length() > 1) {
                        correctAnswerText.append(", ");
                        chosenAnswerText.append(", ");
                    }
                    correctAnswerText.append("\"");
                    correctAnswerText.append(answerAsset.getRawContent());
                    correctAnswerText.append(": ");

                    chosenAnswerText.append("\"");
                    chosenAnswerText.append(answerAsset.getRawContent());
                    chosenAnswerText.append(": ");

                    final ArrayList<Boolean> correct = answerAsset.getMatrixGridCorrect();
                    final ArrayList<Boolean> chosen = answerAsset.getMatrixGridSelected();

                    if (correct != null && chosen != null) {
                        // Column i of a row matches header i + 1; header 0 is never emitted.
                        for (int i = 0; i < correct.size(); ++i) {
                            if (correct.get(i)) {
                                // With headers [h0,h1,h2,h3] and a row "Fever" whose correct flags
                                // are [true,false,true], this writes "Fever: h1, h3, " before the
                                // trailing cleanup.
                                correctAnswerText.append(((FlashcardAsset) mAsset).getColumnHeaders().get(i + 1));
                                correctAnswerText.append(", ");
                            }

                            if (chosen.get(i)) {
                                chosenAnswerText.append(((FlashcardAsset) mAsset).getColumnHeaders().get(i + 1));
                                chosenAnswerText.append(", ");
                            }
                        }

                        // Swaps the last two characters for the closing quote. That drops the
                        // trailing ", ", or the ": " when nothing was marked, so an unmarked row
                        // becomes "Fever".
                        correctAnswerText.replace(correctAnswerText.length() - 2, correctAnswerText.length(), "\"");
                        chosenAnswerText.replace(chosenAnswerText.length() - 2, chosenAnswerText.length(), "\"");
                    }
                }
                break;
            // Other question types, such as Ordered Response, fall through with both lists left as
            // "[]".
            default:
                break;
        }
        correctAnswerText.append("]");
        correctAnswerIds.append("]");
        chosenAnswerText.append("]");
        chosenAnswerIds.append("]");

        // This second pass runs after the brackets are closed, so it has to rebuild the chosen
        // text from scratch.
        switch (((FlashcardAsset) mAsset).getQuestionType()) {
            case "Numeric Entry":
            case "Fractional Numeric Entry": {
                // These question types take the chosen answer from the flashcard state's raw answer data.
                chosenAnswerText.setLength(0);
                chosenAnswerText.append("[");
                chosenAnswerText.append(((FlashcardAsset) mAsset).getFlashcardState().getRawAnswerData());
                chosenAnswerText.append("]");
                break;
            }
        }

        addAnalyticsProperty(R.string.property_correct_answers, correctAnswerText.toString());
        addAnalyticsProperty(R.string.property_chosen_answers, chosenAnswerText.toString());
        addAnalyticsProperty(R.string.property_correct_answer_id, correctAnswerIds.toString());
        addAnalyticsProperty(R.string.property_chosen_answer_id, chosenAnswerIds.toString());
        // Records as a true or false value whether the card came from the question-of-the-day
        // destination.
        addAnalyticsProperty(R.string.property_qotd, activityContext.getString(NavigationDestination.isQuestionOfTheDay(navigationItemAsset.getNavigationDestination())
            ? R.string.value_true : R.string.value_false));

        // The correctness verdict comes from Utils, not from the strings built above.
        final boolean answeredCorrectly = Utils.isAnsweredCorrectly(activityContext, (FlashcardAsset) mAsset);
        addAnalyticsProperty(R.string.property_answer_was, getString(answeredCorrectly ? R.string.correct : R.string.incorrect));

        // Save subscription purchase order id of highest package owned if available.
        final BaseAsset highestPurchaseOrderAsset = AssetHelper.loadPurchaseOrderHighestOwned(activityContext.getContentResolver(),
                null,
                App.getInstance(activityContext).getPurchaseOrderTypeName());
        // The property is added only when a highest-owned purchase order exists; otherwise it is
        // left out.
        if (highestPurchaseOrderAsset != null) {
            addAnalyticsProperty(R.string.property_subscription_purchase_order, String.valueOf(highestPurchaseOrderAsset.getId()));
        }

        // The profile counter and the custom dimension both go up once per call, and each flip
        // calls this method once.
        Analytics.incrementProfileProperty(activityContext.getString(R.string.property_answered_practice_questions), 1L);
        Analytics.incrementCustomDimension(activityContext, Analytics.LocalyticsCustomDimensions.ANSWERED_PRACTICE_QUESTIONS);
        // Quiz is checked before scenario; any other destination, QOTD included, is reported as a
        // practice question.
        if (NavigationDestination.isQuiz(navigationItemAsset.getNavigationDestination())) {
            Analytics.trackEvent(activityContext, getString(R.string.event_answered_quiz_question), mAnalyticsProperties);
        } else if (NavigationDestination.isScenario(navigationItemAsset.getNavigationDestination())) {
            Analytics.trackEvent(activityContext, getString(R.string.event_answered_case_question), mAnalyticsProperties);
        } else {
            Analytics.trackEvent(activityContext, getString(R.string.event_answered_practice_question), mAnalyticsProperties);
        }
    }

    /**
     * Returns a boolean when the current card should be reset when reloaded in the flashcard fragment.
     *
     * @param navigationItemAsset The navigation item asset for current card.
     * @return Whether the card should be reset.
     */
    public static boolean shouldResetState(@NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v();
        // Used both by onFlashcardUpdated and by callers outside this class that reload a card.
        final String destination = navigationItemAsset.getNavigationDestination();
        Debug.v("destination: %s", destination);
        // UserQuiz does not reset, Internal Discussion does not reset.
        final boolean resetState = NavigationDestination.isFlashcard(destination)
                && !NavigationDestination.isUserQuiz(destination)
                && !"internal_discussion_flashcard".equals(destination);
        Debug.v("resetState: %s", resetState);
        return resetState;
    }

    /**
     * Flips the current flashcard back to the front side.
     */
    private void unflipFlashcard() {
        // Builds a fresh front fragment and reloads both the flashcard and its category, so the
        // card comes back unanswered.
        Debug.v();
        // Do not unflip fragment if at the last position or currently finishing the activity.
        if (mSize != mIndex + 1 && !((Activity) activityContext).isFinishing()) {
            // Cleared before the swap so that a later onViewCreated builds the front side.
            mFlipped = false;
            final Fragment frontFragment = FlashcardFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset,
                    navigationItemAsset, mFlashcardMetaDataAsset, mIndex, mSize);
            // commitAllowingStateLoss lets the swap go through even after the host has saved its
            // state, such as when a modal or navigation is in progress.
            getChildFragmentManager().beginTransaction()
                .replace(R.id.container, frontFragment)
                .commitAllowingStateLoss();
            // Reload the flashcard.
            loadFlashcard();
            // Reload the category data.
            mCategoryAssetViewModel.loadData(activityContext);
        }
    }

    /**
     * The pager callback and analytics run for every destination; the back fragment and to-do
     * updates only run for flashcard destinations.
     */
    public void flip() {
        Debug.v();
        mPagerNavigationCallbacks.flashcardFlip(mIndex, ((FlashcardAsset) mAsset), mCategoryAsset);
        // Runs before the swap, while the answer selections on the asset still hold the user's
        // input.
        sendAnalytics();
        final String navigationDestination = navigationItemAsset.getNavigationDestination();
        // For flashcard destinations flip and show back of flashcard.
        if (NavigationDestination.isFlashcard(navigationDestination)) {
            // Set before the transaction so that isBackSide reports the back side if the view is
            // recreated.
            mFlipped = true;
            // The fade animations are given for enter, exit, pop-enter and pop-exit, though this
            // transaction is not added to the back stack.
            getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.container, FlashcardBackFragment
                    .newInstance((FlashcardAsset) mAsset, mCategoryAsset, navigationItemAsset, mFlashcardMetaDataAsset, mIndex, mSize))
                .commitAllowingStateLoss();

            // To-do action 'Answer Question of the Day'
            if (NavigationDestination.isQuestionOfTheDay(navigationDestination)) {
                // Marks the QOTD to-do item only for question-of-the-day flips.
                TodoListHelper.updateTodoListItemStatesForTodoItemType(activityContext, "answer_qotd");
            }

            // To-do action 'Answer a practice question'
            // Do not create 'Answer a practice question' todo action for user quizzes or learning modules.
            if (!NavigationDestination.isUserQuiz(navigationDestination) && !NavigationDestination.isLearningModule(navigationDestination)) {
                // Every flashcard flip except user quizzes and learning modules counts toward the
                // practice-question to-do.
                TodoListHelper.updateTodoListItemStatesForTodoItemType(activityContext, "answer_question");
            }
        }
    }

    @Override
    public void hideTip() {
        // Only a TipsDialog in the tip container is removed, so calling this with no tip shown
        // does nothing.
        final Fragment fragment = getChildFragmentById(R.id.tip_container);
        if (fragment instanceof TipsDialog) {
            getChildFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .remove(fragment)
                .commitAllowingStateLoss();
        }
    }

    @Override
    public void onCategoryUpdated() {
        // Copies the category into the analytics properties and pushes it to the child fragment
        // showing at that moment.
        Debug.v("Updating category");
        // A null category leaves both the properties and the child untouched.
        if (mCategoryAsset != null) {
            // Set analytics properties on the container.
            addAnalyticsProperty(R.string.property_category_name, mCategoryAsset.getName());
            addAnalyticsProperty(R.string.property_category_id, String.valueOf(mCategoryAsset.getId()));
            // Update child front/back flashcard fragment, typically this will be the front fragment.
            final Fragment fragment = getChildFragmentById(R.id.container);
            // The cast assumes whatever sits in the container is a SuperFlashcardFragment; both
            // front and back fragments are placed there.
            if (fragment != null) {
                ((SuperFlashcardFragment) fragment).setCategory(mCategoryAsset);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mainView because the metadata callback posts through it and the previewer debug
        // label is found in it.
        mainView = inflater.inflate(R.layout.fragment_question_container, container, false);
        return mainView;
    }

    @Override
    public void onFlashcardUpdated() {
        // Prepares the asset and analytics before the child sees it. Resetting and reordering come
        // first so that setQuestion receives the final state.
        Debug.v("Updating flashcard");
        if (mAsset != null) {
            // Force a reset for quiz, user quiz and scenario questions that have no correct state yet.
            final boolean forceReset = (NavigationDestination.isQuiz(navigationItemAsset.getNavigationDestination())
                    || NavigationDestination.isUserQuiz(navigationItemAsset.getNavigationDestination())
                    || NavigationDestination.isScenario(navigationItemAsset.getNavigationDestination()))
                    && (((FlashcardAsset) mAsset).getFlashcardState().getCorrect() == null);
            Debug.v("forceReset: %b", forceReset);
            // Either condition leads to the same reset call, so a flashcard destination always
            // resets here.
            if (forceReset || shouldResetState(navigationItemAsset)) {
                FlashcardContainerFragment.resetFlashcard(activityContext, (FlashcardAsset) mAsset, false);
            }

            // Set analytics properties on the container.
            addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mAsset.getId()));
            addAnalyticsProperty(R.string.property_asset_type, activityContext.getString(R.string.value_question));
            // Uses the dashboard name from the extras; getString gives null when the key is
            // absent.
            addAnalyticsProperty(R.string.property_dashboard_name, navigationItemAsset.getExtraBundle().getString("key_dashboard_name"));
            if (NavigationDestination.isLearningModule(navigationItemAsset.getNavigationDestination())) {
                // Learning modules also record the parent type and the extra source as the parent
                // id.
                addAnalyticsProperty(R.string.property_parent_asset_type, "LearningModule");
                addAnalyticsProperty(R.string.property_parent_asset_id, navigationItemAsset.getExtraSource());
            }

            // Restore the answer order for ordered response questions.
            if ("Ordered Response".equals(((FlashcardAsset) mAsset).getQuestionType())) {
                // Must run after the reset above, so the order restored is the one saved in the
                // current state.
                restoreOrderedResponseState();
            }

            // The stats request is fired again on every update, including those triggered from
            // onPause.
            fetchMetaData();

            // If we already have a flashcard fragment update question on the flashcard fragment, typically this will be the front flashcard fragment.
            final Fragment fragment = getChildFragmentById(R.id.container);
            if (fragment != null) {
                ((SuperFlashcardFragment) fragment).setQuestion((FlashcardAsset) mAsset);
            }

            final UserAsset userAsset = AssetHelper.loadUser(activityContext, UserHelper.getActiveUser(activityContext));
            // The debug label appears only for previewer accounts and stays hidden otherwise.
            if (userAsset != null && userAsset.isPreviewer()) {
                final TextView textView = mainView.findViewById(R.id.debug_info);
                textView.setVisibility(View.VISIBLE);
                textView.setText(activityContext.getString(R.string.debug_view_flashcard_id_x_category_id_x, mAsset.getId(), ((FlashcardAsset) mAsset).getCategoryId()));
                // Tapping the label copies its flashcard and category id text to the clipboard and
                // confirms with a toast.
                textView.setOnClickListener(view -> {
                    ClipboardManager clipboardManager = (ClipboardManager) activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("text", textView.getText()));
                    Toast.makeText(activityContext, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A page that has scrolled out of focus is refreshed on pause, so it comes back reset or
        // restored according to onFlashcardUpdated.
        Debug.v();
        // If we're not on the current index, refresh the flashcard when paused.
        if (!isCurrentIndex() && mAsset instanceof FlashcardAsset) {
            // Update the flashcard with the updated asset.
            onFlashcardUpdated();
        }
    }

    @Override
    public void onResume() {
        // Schedules showTip two seconds after resume; showTip checks isResumed again in case the
        // user has left by then.
        super.onResume();
        Debug.v(mAsset);
        // No runnable is posted when no handler exists, so no tip is shown on that resume.
        if (mHandler != null) {
            mHandler.postDelayed(mRunnableShowTip, 2000);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Replace rather than add, so a recreated view never ends up with two fragments stacked in
        // the container.
        final Fragment fragment;
        // A card reviewed or flipped before recreation comes back on its back side.
        if (isBackSide()) {
            fragment = FlashcardBackFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset, navigationItemAsset,
                    mFlashcardMetaDataAsset, mIndex, mSize);
        } else {
            fragment = FlashcardFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset, navigationItemAsset,
                    mFlashcardMetaDataAsset, mIndex, mSize);
        }
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    @SuppressLint({"ApplySharedPref"})
    @Override
    public void showTip() {
        // Shows the long-press hint at most once across all cards, and only on the front side of
        // an ordered-response question.
        Debug.v();
        // Do not show tips when not resumed.
        if (!isResumed()) {
            return;
        }

        // Check if container is currently displaying front fragment.
        final Fragment fragment = getChildFragmentById(R.id.container);
        // A back fragment or an empty container means no tip.
        if (fragment instanceof FlashcardFrontFragment) {
            // Only show tips for ordered response question types.
            if (mAsset != null && "Ordered Response".equals(((FlashcardAsset) mAsset).getQuestionType())) {
                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activityContext);
                // The preference defaults to true, so the first eligible card shows the tip.
                if (pref.getBoolean(SHARED_PREF_LONG_PRESS_TIP, true)) {
                    final Fragment tip = TipsDialog.newInstance(R.drawable.ic_tips_hand_long_press, R.string.tips_long_press_to_select);
                    final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.add(R.id.tip_container, tip)
                            .commitAllowingStateLoss();
                    // Written synchronously right after the add, so a quick second card will not
                    // show the tip again.
                    pref.edit()
                        .putBoolean(SHARED_PREF_LONG_PRESS_TIP, false)
                        .commit();
                    // Schedule time to hide tip.
                    mHandler.postDelayed(mRunnableHideTip, 5500);
                }
            }
        }
    }

    /**
     * Notifies the question fragment that a new flashcard has been reviewed.
     */
    public void unflipReviewedFlashcard(CategoryAsset categoryAsset) {
        // The pager hears about the review first, then the card returns to its front side.
        Debug.v("flashcard asset: %s, categoryAsset: %s", mAsset, categoryAsset);
        mPagerNavigationCallbacks.flashcardReviewed(categoryAsset);
        // Flip the flashcard back to the front side.
        unflipFlashcard();
    }

    /**
     * Notifies the question fragment that a new flashcard has been tagged.
     */
    public void unflipTaggedFlashcard(int flashcardStatus) {
        // Updates the status, routes to exactly one of three follow-ups, logs the tag, then
        // unflips.
        Debug.v("flashcard asset: %s, flashcard status: %d", mAsset, flashcardStatus);

        // The status is stored before any modal opens, so the saved state does not depend on how
        // the modal ends.
        updateFlashcardStatus(flashcardStatus);

        // Check for notifications enabled.
        if (NavigationDestination.isQuestionOfTheDay(navigationItemAsset.getNavigationDestination())) {
            // Question-of-the-day takes priority, even on the last card with a Start Widget
            // dashboard id.
            checkForNotificationsEnabled(flashcardStatus);
        } else if (mSize == mIndex + 1 && navigationItemAsset.getExtraBundle().getInt("extra_start_widget_dashboard_id") != 0) {
            // Start Widget modal.
            displayStartWidgetModal(flashcardStatus);
        } else {
            // Apply flashcard status color.
            mPagerNavigationCallbacks.flashcardColor(mIndex, flashcardStatus);
            // Haptic feedback is given only on this plain path, not when a modal is shown.
            HapticFeedbackHelper.performHapticFeedback(activityContext, 3);
        }

        // Logged for every tag regardless of which branch ran; a modal shown above may still be
        // open when this fires.
        Analytics.trackEvent(activityContext, getString(R.string.event_tagged_practice_question), mAnalyticsProperties);

        // Flip the flashcard back to the front side.
        unflipFlashcard();
    }

}
