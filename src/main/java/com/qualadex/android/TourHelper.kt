/*
 * Shows one-time tooltips for the numbered steps of a tour. It records in the default shared
 * preferences, per active user, which steps have been shown. checkForTour decides whether a step
 * may show, then posts to the decor view so showTooltip runs after layout. showTooltip builds a
 * PopupWindow, marks the step shown before displaying it, and runs the caller's next step when the
 * popup is dismissed. isTourEnabled reads a JSON product variable to decide whether a tour applies
 * to a resource. All checks share the keys built by getStepKey, so each user keeps their own tour
 * history.
 */
package com.qualadex.android

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.model.NavigationItemAsset
import org.json.JSONObject

/**
 * Guided tours: numbered steps of a tour (named by its tag) shown once each per user as a
 * tooltip, pointing at the view that carries a given tag.
 */
object TourHelper {

    /**
     * Per-user preference recording that a step was shown: tag, step number, user id.
     */
    private const val SHARED_PREFS_TOUR_STEP_SHOWN_X_X_USER_X = "tour_%s_%d_shown_user_%d"

    /**
     * Shows step [stepNumber] of the tour [tag], unless this user has seen it already.
     *
     * @param navigationItem When set, the tooltip gets a button, labelled with the item's name,
     * that opens it.
     * @param targetViewTag The tag of the view the tooltip points at; without one, or when no
     * view has the tag, the tooltip shows in the middle of the screen.
     * @param firstNotRequired When false, the step only shows once the tour's first step (0) was
     * shown.
     * @param doNextStep Runs when the tooltip is closed, for example to show the next step.
     */
    @JvmStatic
    @JvmOverloads
    fun checkForTour(
        activityContext: Context,
        tag: String,
        tourTitle: String,
        tourMessage: String,
        navigationItem: NavigationItemAsset? = null,
        targetViewTag: String? = null,
        firstNotRequired: Boolean = false,
        stepNumber: Int = 0,
        doNextStep: (() -> Unit)? = null
    ) {
        Debug.v("tag: %s, stepNumber: %d", tag, stepNumber)
        // A popup needs an Activity window, so any other context shows nothing.
        val activity = activityContext as? Activity ?: return

        if (isStepShown(activity, tag, stepNumber)) {
            return
        }
        // Example: step 2 of a tour whose step 0 was never shown is skipped unless
        // firstNotRequired is true. The skip is not recorded, so the step can still show on a
        // later call.
        if (!firstNotRequired && stepNumber > 0 && !isStepShown(activity, tag, 0)) {
            return
        }

        val decorView = activity.window.decorView
        // Posted so the target view has been laid out and the window can take a popup.
        decorView.post {
            // Checked again inside the post, because the activity may have closed, or another
            // queued call may have shown the same step, in the meantime.
            if (activity.isFinishing || activity.isDestroyed || isStepShown(activity, tag, stepNumber)) {
                return@post
            }
            // A tag that matches no view gives null here.
            val anchorView = targetViewTag?.let { decorView.findViewWithTag<View>(it) }
            showTooltip(activity, tag, tourTitle, tourMessage, navigationItem, anchorView, stepNumber, doNextStep)
        }
    }

    /**
     * Whether the tour [tag] is switched on for the resource (for example a category id) by the
     * tour product variable and this user has not started it yet. The product variable is a JSON
     * object that maps each tour tag to the resource ids the tour runs for.
     */
    @JvmStatic
    fun isTourEnabled(context: Context, tag: String, resourceId: Int): Boolean {
        // With a null default, a missing product var reads as empty, and that turns every tour
        // off.
        val config = AssetHelper.loadProductVar(context, context.getString(R.string.mastery_tour_config_mobile), null as String?)
        if (config.isNullOrEmpty()) {
            return false
        }
        val enabled = try {
            // Example: with the config {"quiz":[4,9]}, tag "quiz" with resourceId 9 gives true and
            // resourceId 5 gives false. A tag that is absent, or whose value is not an array,
            // gives false.
            val resourceIds = JSONObject(config).optJSONArray(tag)
            resourceIds != null && (0 until resourceIds.length()).any { resourceIds.optInt(it) == resourceId }
        } catch (e: Exception) {
            Debug.w(e)
            false
        }
        Debug.v("tag: %s, resourceId: %d, enabled: %b", tag, resourceId, enabled)
        // Once step 0 of the tour has been shown, the tour no longer counts as enabled.
        return enabled && !isStepShown(context, tag, 0)
    }

    private fun showTooltip(
        activity: Activity,
        tag: String,
        tourTitle: String,
        tourMessage: String,
        navigationItem: NavigationItemAsset?,
        anchorView: View?,
        stepNumber: Int,
        doNextStep: (() -> Unit)?
    ) {
        // Inflated with no parent, so the popup's own size arguments set the width to match the
        // parent and the height to wrap the content.
        val contentView = LayoutInflater.from(activity).inflate(R.layout.view_tour_tooltip, null)
        // The last argument makes the popup focusable, so it takes the back key and, together with
        // isOutsideTouchable, closes on taps outside it.
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true

        contentView.findViewById<TextView>(R.id.tour_title).text = tourTitle
        contentView.findViewById<TextView>(R.id.tour_message).text = tourMessage
        contentView.findViewById<TextView>(R.id.tour_close).setOnClickListener { popupWindow.dismiss() }
        val actionView = contentView.findViewById<TextView>(R.id.tour_action)
        if (navigationItem != null) {
            actionView.visibility = View.VISIBLE
            actionView.text = navigationItem.name
            actionView.setOnClickListener {
                // Dismissing also fires the dismiss listener set below, so doNextStep runs when
                // this button is used as well.
                popupWindow.dismiss()
                FragmentFactory.setFragment(activity, navigationItem)
            }
        } else {
            actionView.visibility = View.GONE
        }

        // Closing the tooltip in any way counts as seeing the step.
        popupWindow.setOnDismissListener {
            doNextStep?.invoke()
        }
        // Marked as shown before the popup appears, so the step counts as seen even if no dismiss
        // ever follows. apply() writes in the background but updates the in-memory preferences at
        // once, so later isStepShown calls see the change.
        setStepShown(activity, tag, stepNumber)

        // Only an anchor still attached to a window is used. Otherwise the tooltip is centred on
        // the decor view.
        if (anchorView != null && anchorView.isAttachedToWindow) {
            popupWindow.showAsDropDown(anchorView)
        } else {
            popupWindow.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
        }

        Analytics.trackEvent(activity, activity.getString(R.string.event_viewed_tour))
    }

    private fun isStepShown(context: Context, tag: String, stepNumber: Int): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(getStepKey(context, tag, stepNumber), false)
    }

    private fun setStepShown(context: Context, tag: String, stepNumber: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(getStepKey(context, tag, stepNumber), true)
            .apply()
    }

    private fun getStepKey(context: Context, tag: String, stepNumber: Int): String {
        // Example: tag "quiz", step 1 and user 12 give "tour_quiz_1_shown_user_12". With nobody
        // signed in the id is 0, so every signed-out session shares those steps.
        return String.format(SHARED_PREFS_TOUR_STEP_SHOWN_X_X_USER_X, tag, stepNumber, UserHelper.getActiveUser(context))
    }
}
