/*
 * Shows a banner for a rate-limited allowance of free questions: credits left, a title for the
 * cycle, the cycle's dates, a progress bar of spent credits, and an upgrade button once credits
 * reach zero. While attached to a window the view listens to RateLimitHelper. rateLimitUpdated
 * redraws every part without animation, and creditsDecreased animates a single spend. A spend
 * slides a new counter value into place; when it spends the last credit, the counter then slides
 * sideways into the upgrade button and the icon cross-fades. All counts are read fresh from
 * RateLimitHelper on each call, and the only local state is the enabled flag.
 */
package com.qualadex.android.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.RateLimitHelper
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.apache.commons.lang3.time.DateFormatUtils

class RateLimitBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), RateLimitHelper.UpdateListener {

    /**
     * Duration in milliseconds for every animator in this class.
     */
    private val animationDuration = 500L
    /**
     * Pixel offset that the counter texts travel vertically during a value change.
     */
    private val animationDistance = 60f
    /**
     * Only disable changes this, and nothing here sets it back, so a disabled banner stays gone
     * whatever RateLimitHelper reports.
     */
    private var bannerEnabled = true

    private val icon: ImageView
    private val counter: TextView
    private val title: TextView
    private val date: TextView
    private val button: Button
    private val progress: ProgressBar

    init {
        Debug.v()
        inflate(context, R.layout.rate_limit_banner, this)

        icon = findViewById(R.id.rate_limit_icon)
        counter = findViewById(R.id.rate_limit_counter)
        title = findViewById(R.id.rate_limit_title)
        date = findViewById(R.id.rate_limit_date)
        button = findViewById(R.id.rate_limit_button)
        progress = findViewById(R.id.rate_limit_progress)

        // Runs before any listener is registered, so the banner matches the helper's state as soon
        // as it is built.
        rateLimitUpdated()
    }

    fun disable() {
        bannerEnabled = false
        rateLimitUpdated()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Debug.v()
        // Registration follows the window lifecycle, so a detached banner gets no callbacks and is
        // not kept by the manager.
        RateLimitHelper.UpdateManager.registerListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Debug.v()
        RateLimitHelper.UpdateManager.unregisterListener(this)
    }

    override fun rateLimitUpdated() {
        Debug.v()
        // Hiding with GONE lets the banner take no layout space when disabled here or when rate
        // limiting is off globally.
        if (!bannerEnabled || !RateLimitHelper.rateLimitEnabled) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE

        val credits = RateLimitHelper.getCurrentCredits(context)
        val totalCredits = RateLimitHelper.totalCredits
        val daysPerCycle = RateLimitHelper.cycleDays
        val lastReset = RateLimitHelper.lastResetAt

        // Credit counter.
        counter.visibility = if (credits == 0) View.GONE else
            View.VISIBLE
        // At zero credits the counter is hidden and the upgrade button shown in its place.
        if (credits != 0) {
            counter.text = formatCreditString(credits)
        }

        // Title.
        val titleText = title
        // A non-empty product value wins; otherwise the title depends on cycle length: 1 day gives
        // the daily text, 7 the weekly text, and any other length the generic one.
        title.text = AssetHelper.loadProductVar(titleText.context, title.resources.getString(R.string.rate_limit_title), null)
            .takeUnless { it.isNullOrEmpty() } ?: when (daysPerCycle) {
            1 -> title.resources.getString(R.string.daily_free_questions)
            7 -> title.resources.getString(R.string.weekly_free_questions)
            else -> title.resources.getString(R.string.free_questions)
        }

        // Dates.
        date.text = formatTimestamp(lastReset) + if (daysPerCycle > 1)
            " - ${formatTimestamp(lastReset + TimeUnit.DAYS.toSeconds(daysPerCycle.toLong()))}" else ""

        // Upgrade button.
        val buttonText = button
        // The click listener is set again on every refresh; only the visibility depends on
        // credits.
        button.visibility = if (credits == 0) View.VISIBLE else View.GONE
        button.setOnClickListener {
            FragmentFactory.showUpgradeScreen(buttonText.context)
        }

        // Progress bar.
        progress.max = totalCredits * 100

        // Icon.
        val drawable = ContextCompat.getDrawable(
            context,
            if (credits > 0) R.drawable.ic_rate_limit_blue else R.drawable.ic_rate_limit_green
        )!!
        // The blue icon means credits remain and the green one means none are left, the same pair
        // used by the animated switch.
        icon.setImageDrawable(drawable)

        updateProgressBar()
    }

    override fun creditsDecreased() {
        Debug.v()
        decreaseCredit()
    }

    private fun decreaseCredit() {
        Debug.v()

        val credits = RateLimitHelper.getCurrentCredits(context)
        // The button is passed only when this spend reached zero, so the counter change then hands
        // off to the upgrade button.
        animateTextChange(counter, if (credits == 0) button else null, formatCreditString(credits))

        // Always update the progress bar.
        updateProgressBar(animate = true)

        // Update the icon drawable if we are out of credits.
        if (credits == 0) {
            // Cross-fades from blue to green, ending on the drawable that rateLimitUpdated would
            // choose for zero credits.
            animateDrawableTransition(
                icon,
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_rate_limit_blue
                )!!,
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_rate_limit_green
                )!!
            )
        }
    }

    private fun updateProgressBar(animate: Boolean = false) {
        Debug.v()
        val credits = RateLimitHelper.getCurrentCredits(context)
        val spent = RateLimitHelper.totalCredits - credits
        if (!animate) {
            progress.progress = spent * 100
        } else {
            // Animates from whatever the bar shows now, so a spend during a running animation
            // starts from the bar's current position.
            val animation = ObjectAnimator.ofInt(progress, "progress", progress.progress, spent * 100)
            animation.duration = animationDuration
            animation.start()
        }
    }

    private fun formatCreditString(credits: Int): String {
        // Pads to two digits: 7 becomes "07", while 12 and 123 are unchanged.
        return String.format(Locale.US, "%02d", credits)
    }

    private fun formatTimestamp(timestamp: Long): String {
        // Timestamps are in seconds, hence the factor of 1000; a 7-day cycle adds 604800 seconds
        // for the end date, giving text such as "March 01 - March 08".
        val date = Date(timestamp * 1000)
        return String.format(DateFormatUtils.format(date, "MMMM dd"), date)
    }

    /**
     * Builds a temporary copy of the counter in the same parent; the old text slides down and
     * fades while the copy slides in from above, then the original takes the new text and the copy
     * is removed.
     */
    private fun animateTextChange(view: TextView, button: Button?, newText: String) {
        val newView = TextView(view.context)
        newView.text = newText
        newView.layoutParams = view.layoutParams
        newView.setTextColor(view.currentTextColor)

        // We convert the text size to 'sp' as textSize returns float in pixels.
        newView.textSize = (view.textSize / view.resources.displayMetrics.density)
        newView.typeface = view.typeface
        newView.gravity = view.gravity

        // The copy starts one animation distance above its final place and fully transparent.
        newView.y = -animationDistance
        newView.alpha = 0f

        copyTextAppearance(view, newView)

        // Add the new view to the parent layout (initially hidden)
        val layout = view.parent as ViewGroup
        // Added last, so it draws over the existing counter while both are visible.
        layout.addView(newView)

        val out = View.TRANSLATION_Y
        val fade = View.ALPHA

        // Create animations for both TextViews.
        val outAnimator = ObjectAnimator.ofFloat(view, out, 0f, animationDistance)
        val fadeOutAnimator = ObjectAnimator.ofFloat(view, fade, 1f, 0f)
        val inAnimator = ObjectAnimator.ofFloat(newView, out, -animationDistance, 0f)
        val fadeInAnimator = ObjectAnimator.ofFloat(newView, fade, 0f, 1f)

        // Combine animations using AnimatorSet.
        val animSet = AnimatorSet()
        animSet.playTogether(outAnimator, fadeOutAnimator, inAnimator, fadeInAnimator)
        animSet.duration = animationDuration

        // Once finished, put the new text on the original view and drop the temporary one.
        animSet.doOnEnd {
            // The original is reset before any hand-off to the button, so the sideways animation
            // starts from an opaque counter at its normal position.
            view.text = newText
            view.translationY = 0f
            view.alpha = 1f
            layout.removeView(newView)
            if (button != null) {
                animateTextToButton(view, button)
            }
        }
        animSet.start()
    }

    /**
     * Places the button one counter width to the right, moving it into the counter's parent if
     * needed, then slides the counter out to the right while the button slides in.
     */
    internal fun animateTextToButton(view: TextView, button: Button) {
        button.alpha = 0.0f
        button.visibility = View.VISIBLE
        button.translationX = view.width.toFloat()

        val parent = view.parent as ViewGroup
        if (button.parent != parent) {
            (button.parent as? ViewGroup)?.removeView(button)
            parent.addView(button)
        }

        val translationX = View.TRANSLATION_X
        val alpha = View.ALPHA

        val outAnimator = ObjectAnimator.ofFloat(view, translationX, 0f, view.width.toFloat())
        val fadeOutAnimator = ObjectAnimator.ofFloat(view, alpha, 1f, 0f)
        val inAnimator = ObjectAnimator.ofFloat(button, translationX, view.width.toFloat(), 0f)
        val fadeInAnimator = ObjectAnimator.ofFloat(button, alpha, 0f, 1f)

        val animSet = AnimatorSet()
        animSet.playTogether(outAnimator, fadeOutAnimator, inAnimator, fadeInAnimator)
        animSet.duration = animationDuration
        animSet.doOnEnd {
            // The counter ends GONE but with its offset and alpha reset, so a later
            // rateLimitUpdated can show it again at its normal place.
            view.visibility = View.GONE
            view.translationX = 0f
            view.alpha = 1f
        }
        animSet.start()
    }

    private fun copyTextAppearance(view: TextView, newView: TextView) {
        newView.setTextColor(view.currentTextColor)
        // Repeats some settings made by the caller and adds spacing, line, ellipsis, alignment and
        // padding, so the copy lines up with the original text.
        newView.setTypeface(view.typeface, view.typeface.style)

        // We convert the text size to 'sp' as textSize returns float in pixels.
        newView.textSize = (view.textSize / view.resources.displayMetrics.density)
        newView.letterSpacing = view.letterSpacing
        newView.setLineSpacing(view.lineSpacingExtra, view.lineSpacingMultiplier)
        newView.maxLines = view.maxLines
        newView.ellipsize = view.ellipsize
        newView.textAlignment = view.textAlignment
        newView.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
    }

    private fun animateDrawableTransition(view: ImageView, fromDrawable: Drawable, toDrawable: Drawable) {
        val transitionDrawable =
            DrawableTransitionDrawable(arrayOf(fromDrawable, toDrawable))
        view.setImageDrawable(transitionDrawable)
        // Both animators drive the drawable's alpha, which DrawableTransitionDrawable turns into a
        // two-layer cross-fade.
        val fadeOutAnimator = ObjectAnimator.ofInt(transitionDrawable, "alpha", 255, 0)
        fadeOutAnimator.duration = animationDuration
        val fadeInAnimator = ObjectAnimator.ofInt(transitionDrawable, "alpha", 0, 255)
        fadeInAnimator.duration = animationDuration

        val animSet = AnimatorSet()
        animSet.playTogether(fadeOutAnimator, fadeInAnimator)
        animSet.start()
    }

    /**
     * A LayerDrawable of exactly two layers whose alpha setter fades them against each other.
     */
    class DrawableTransitionDrawable(layers: Array<Drawable>) : LayerDrawable(layers) {
        // Cross-fades the first layer out and the second layer in.
        @Keep
        override fun setAlpha(alpha: Int) {
            // With alpha 64 the first layer gets 191 and the second 64; at 255 only the second
            // layer is visible.
            getDrawable(0).alpha = 255 - alpha
            getDrawable(1).alpha = alpha
            invalidateSelf()
        }
    }
}
