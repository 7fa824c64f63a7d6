/*
 * Offers the user ways to share app links or flashcards as plain text, and records the outcome in
 * analytics. Share prompt settings arrive as JSON product variables and are parsed by Gson into
 * HomeShareData or FlashcardShareData. checkHomeShareMessage decides when the home prompt is due,
 * and showHomeShareMessage displays it. Every share path ends in startShareChooserIntent, which
 * opens the system chooser with a PendingIntent broadcast attached. onShareCompleted reads that
 * broadcast's extras: the analytics map set here and the component the chooser adds.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.HomeShareData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ShareHelper {
    /**
     * Extra key that carries the analytics map on the chooser's broadcast intent, so
     * onShareCompleted can read it back.
     */
    private static final String KEY_ANALYTICS_PROPERTIES = "key_analytics_properties";

    /**
     * The user id is appended, so user 42 gives "prefs_home_shared_app_42". It is set to true once
     * that user taps the home prompt's share button, and from then on checkHomeShareMessage
     * returns early for that user.
     */
    private static final String PREFS_HOME_SHARED_APP = "prefs_home_shared_app_";

    /**
     * Action of the broadcast the chooser fires after the user picks a target.
     */
    public static final String ACTION_SHARE = "com.qualadex.hesi.action_share";

    /**
     * Adds fid after sc, so base "B", sc "abc" and id 7 give "B?sc=abc&fid=7".
     */
    private static Uri buildFlashcardShareUri(@NonNull String baseUrl, @NonNull String sc, int flashcardId) {
        return buildShareUri(baseUrl, sc).buildUpon()
                .appendQueryParameter("fid", String.valueOf(flashcardId)).build();
    }

    /**
     * appendQueryParameter encodes the value, and any query already in baseUrl is kept with sc
     * placed after it.
     */
    private static Uri buildShareUri(@NonNull String baseUrl, @NonNull String sc) {
        return Uri.parse(baseUrl).buildUpon().appendQueryParameter("sc", sc).build();
    }

    /**
     * Shows the home share prompt only when four things hold: there is an active user, that user
     * has never shared from it, share settings exist, and enough days have passed.
     */
    public static void checkHomeShareMessage(@NonNull Activity activity) {
        UserAsset user = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));

        if (user == null) {
            return;
        }

        boolean hasShared = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(PREFS_HOME_SHARED_APP + user.getId(), false);

        if (hasShared) {
            return;
        }

        HomeShareData data = getHomeShareData(activity);

        if (data == null) {
            return;
        }

        long now = System.currentTimeMillis();
        boolean shouldShow = false;

        // Zero means the prompt has never been shown, so the first showing is timed from the free
        // purchase order's receipt and later ones from the last showing.
        if (user.getLastShownShareMessage() == 0) {
            PurchaseOrderAsset purchaseOrder = AssetHelper.loadPurchaseOrderFree(activity.getContentResolver());

            // With no purchase order or receipt, shouldShow stays false and the first prompt never
            // appears.
            if (purchaseOrder != null
                    && purchaseOrder.getPurchaseReceipt() != null) {
                // message_delay counts days converted to milliseconds, so a delay of 3 needs more
                // than 259,200,000 ms since purchase.
                shouldShow = now - purchaseOrder.getPurchaseReceipt().getPurchasedAt() >
                        data.message_delay * 86400000L;
            }
        } else {
            // showHomeShareMessage stores the last-shown time in seconds, so it is converted to
            // milliseconds before being compared with message_interval days.
            shouldShow = now - TimeUnit.SECONDS.toMillis(user.getLastShownShareMessage()) >
                    data.message_interval * 86400000L;
        }

        if (shouldShow) {
            showHomeShareMessage(activity, data, user);
        }
    }

    /**
     * Reads the flashcard share JSON product variable and parses it with Gson. Returns null when
     * the variable is missing or empty, or when message_text, url and sc are all empty.
     */
    @Nullable
    public static FlashcardShareData getFlashcardShareData(@NonNull Context context) {
        String flashcardShareMessageJson = AssetHelper.loadProductVar(context,
                context.getString(R.string.flashcard_share_message), null);

        if (TextUtils.isEmpty(flashcardShareMessageJson)) {
            return null;
        }

        FlashcardShareData flashcardShareData = new Gson().fromJson(flashcardShareMessageJson, FlashcardShareData.class);

        // A null from Gson also falls through to a null result. JSON "{}" leaves all three fields
        // empty and so also yields null.
        if (flashcardShareData == null
                || (!TextUtils.isEmpty(flashcardShareData.message_text)
                || !TextUtils.isEmpty(flashcardShareData.url)
                || !TextUtils.isEmpty(flashcardShareData.sc))) {
            return flashcardShareData;
        } else {
            return null;
        }
    }

    /**
     * Same rule as getFlashcardShareData, applied to the home prompt's six text fields; one
     * non-empty field is enough to keep the data.
     */
    @Nullable
    private static HomeShareData getHomeShareData(@NonNull Context context) {
        String homeShareMessageJson = AssetHelper.loadProductVar(context,
                context.getString(R.string.home_share_message), null);

        if (TextUtils.isEmpty(homeShareMessageJson)) {
            return null;
        }

        HomeShareData homeShareData = new Gson().fromJson(homeShareMessageJson, HomeShareData.class);

        if (homeShareData == null
                || (!TextUtils.isEmpty(homeShareData.title)
                || !TextUtils.isEmpty(homeShareData.text)
                || !TextUtils.isEmpty(homeShareData.button_text)
                || !TextUtils.isEmpty(homeShareData.message_text)
                || !TextUtils.isEmpty(homeShareData.url)
                || !TextUtils.isEmpty(homeShareData.sc))) {
            return homeShareData;
        } else {
            return null;
        }
    }

    /**
     * Handles the chooser's broadcast and tracks a shared-asset event with the caller's analytics
     * properties plus the package of the chosen app.
     */
    public static void onShareCompleted(@NonNull Context context, @NonNull Intent intent) {
        HashMap<String, String> analyticsProperties = null;
        String shareMethod = null;
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // Unchecked cast of the map that startShareChooserIntent put on the broadcast; it is
            // null when that extra is absent.
            analyticsProperties = (HashMap<String, String>) bundle.getSerializable(KEY_ANALYTICS_PROPERTIES);
            // The chooser adds the picked target as EXTRA_CHOSEN_COMPONENT; only its package name
            // is kept as the share method.
            ComponentName componentName = (ComponentName) bundle.get(Intent.EXTRA_CHOSEN_COMPONENT);

            if (componentName != null) {
                shareMethod = componentName.getPackageName();
            }
        }

        // Without extras a fresh map is used, so the event is still tracked.
        if (analyticsProperties == null) {
            analyticsProperties = new HashMap<>();
        }

        // shareMethod stays null when no component was supplied; HashMap accepts the null value.
        analyticsProperties.put(context.getString(R.string.property_share_method), shareMethod);

        Analytics.trackEvent(context,
                context.getString(R.string.event_shared_asset),
                analyticsProperties);
    }

    /**
     * Shares a flashcard. The link carries both sc and the flashcard id, and the text falls back
     * to message_text alone when no url is configured.
     */
    public static void shareFlashcard(@NonNull Activity activity,
                                      @NonNull FlashcardShareData data,
                                      int flashcardId,
                                      @NonNull HashMap<String, String> analyticsProperties) {
        String message = data.message_text;
        if (!TextUtils.isEmpty(data.url)) {
            Uri shareUri = buildFlashcardShareUri(data.url, data.sc, flashcardId);
            message = data.message_text + ": " + shareUri.toString();
        }

        startShareChooserIntent(activity,
                message,
                activity.getString(R.string.share_flashcard),
                analyticsProperties);
    }

    /**
     * Builds the home share dialog, records the time it was shown on the user asset and tracks a
     * modal-viewed event.
     */
    private static void showHomeShareMessage(@NonNull Activity activity, @NonNull HomeShareData homeShareData, @NonNull UserAsset user) {
        Debug.v();

        // The attachment is optional; without it the dialog has no icon URL.
        AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(activity, homeShareData.attachment_id);

        new CustomDialogFragment.Builder(activity)
                .setIconUrl(attachmentAsset != null ? Utils.getImagePreviewUrl(activity, attachmentAsset, 1) : null)
                .setIconHeight(R.dimen.dialog_icon_size_large)
                .setTitle(homeShareData.title)
                .setSubTitle(homeShareData.text)
                .setPositiveButton(homeShareData.button_text, (dialog, which) -> {
                    String message = homeShareData.message_text;
                    if (!TextUtils.isEmpty(homeShareData.url)) {
                        message = homeShareData.message_text + ":" + buildShareUri(homeShareData.url, homeShareData.sc);
                    }

                    HashMap<String, String> analyticsProperties = new HashMap<>();
                    analyticsProperties.put(activity.getString(R.string.property_source),
                            activity.getString(R.string.value_refer_message));

                    startShareChooserIntent(activity, message, activity.getString(R.string.share_this_app), analyticsProperties);

                    // The flag is written as soon as the chooser is launched, so the prompt does
                    // not return even if the user backs out of the chooser.
                    PreferenceManager.getDefaultSharedPreferences(activity)
                            .edit()
                            .putBoolean(PREFS_HOME_SHARED_APP + user.getId(), true)
                            .apply();
                })
                .setNegativeButton(R.string.not_right_now, null)
                .create()
                .show();

        // Runs when the dialog is shown, before any button is tapped, so the next interval counts
        // from this showing. The time is kept in seconds to match checkHomeShareMessage.
        user.setLastShownShareMessage(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        AssetHelper.saveUser(activity, user);

        HashMap<String, String> analyticsProperties = new HashMap<>();
        analyticsProperties.put(activity.getString(R.string.property_modal_title), homeShareData.title);
        analyticsProperties.put(activity.getString(R.string.property_modal_text), homeShareData.text);
        analyticsProperties.put(activity.getString(R.string.property_modal_type), activity.getString(R.string.value_share));
        Analytics.trackEvent(activity, activity.getString(R.string.event_viewed_modal), analyticsProperties);
    }

    /**
     * Shows the social-proof share dialog. Unlike the home prompt, it always builds a link from
     * the widget's url and sc and records no showing time.
     */
    public static void showSocialProofShareMessage(@NonNull Activity activity, @NonNull WidgetSocialProofConfig widgetSocialProofConfig) {
        new CustomDialogFragment.Builder(activity)
                .setTitle(widgetSocialProofConfig.social_proof_share_title)
                .setPositiveButton(widgetSocialProofConfig.social_proof_share_text, (dialog, which) -> {
                    HashMap<String, String> analyticsProperties = new HashMap<>();
                    analyticsProperties.put(activity.getString(R.string.property_source),
                            activity.getString(R.string.value_social_proof));
                    Uri uri = buildShareUri(widgetSocialProofConfig.social_proof_share_url,
                            widgetSocialProofConfig.social_proof_share_sc);

                    startShareChooserIntent(activity,
                            widgetSocialProofConfig.social_proof_share_description + " : " +
                                    uri.toString(),
                            activity.getString(R.string.share_this_app),
                            analyticsProperties);
                })
                .setNegativeButton(R.string.not_right_now, null)
                .create()
                .show();
    }

    /**
     * Wraps a text/plain share in a system chooser whose IntentSender broadcasts to AppReceiver
     * with ACTION_SHARE and the analytics map.
     */
    private static void startShareChooserIntent(@NonNull Activity activity, @NonNull String message, @NonNull String title, @NonNull HashMap<String, String> analyticsProperties) {
        Intent intent = new ShareCompat.IntentBuilder(activity)
                .setType("text/plain")
                .setText(message)
                .getIntent();

        // Explicit intent, so the broadcast goes only to AppReceiver.
        Intent updateIntent = new Intent(activity, AppReceiver.class);
        updateIntent.setAction(ShareHelper.ACTION_SHARE);
        updateIntent.putExtra(KEY_ANALYTICS_PROPERTIES, analyticsProperties);

        // Request code 0 with FLAG_UPDATE_CURRENT means every share reuses one PendingIntent, and
        // the newest extras replace older ones. It is mutable so that the chooser can fill in the
        // chosen component.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0,
                updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // When the user picks a target, the system sends this PendingIntent with
        // EXTRA_CHOSEN_COMPONENT filled in.
        Intent chooser = Intent.createChooser(intent, title,
                pendingIntent.getIntentSender());

        // The check uses the base share intent. If no app handles text/plain, nothing is launched
        // and no broadcast follows.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(chooser);
        }
    }
}
