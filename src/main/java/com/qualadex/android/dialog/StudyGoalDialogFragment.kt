/*
 * A dialog lays out study goal options. When the user picks one and taps save, it stores that goal
 * and closes with a result string that tells the caller what to do next. onCreate reads the
 * options and takes a snapshot of paid status and rate-limit credits. onCreateDialog inflates one
 * view per option, tags each view with its StudyGoalOption, wires single-selection clicks and
 * preselects the first option. requiresUpgrade uses that snapshot both to switch the displayed
 * texts and to turn the save result into RESULT_UPGRADE. The custom-goal button closes with
 * RESULT_PROFILE, and the close button dismisses without any result.
 */
package com.qualadex.android.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.google.android.flexbox.FlexboxLayout
import com.qualadex.android.AssetHelper
import com.qualadex.android.R
import com.qualadex.android.RateLimitHelper
import com.qualadex.android.StudyGoalHelper
import com.qualadex.android.UserHelper
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.model.StudyGoalOption

class StudyGoalDialogFragment : BaseDialogFragment() {
    /** UI */
    private lateinit var studyGoalOptionsHolder: FlexboxLayout

    /** Args */
    private var studyGoalOptions: ArrayList<StudyGoalOption> = ArrayList()

    /** Rate Limiting */
    private var rateLimited = false
    /**
     * These values are read once in onCreate, so changes in RateLimitHelper are not seen while the
     * dialog is open.
     */
    private var totalCredits = 0
    private var isPaid = false

    /** Results */
    companion object {
        private const val ARGS_STUDY_GOAL_OPTIONS = "args_study_goal_options"

        /**
         * The three strings that can be handed to dismissWithResult.
         */
        const val RESULT_SUCCESS = "success"
        const val RESULT_PROFILE = "profile"
        const val RESULT_UPGRADE = "upgrade"

        fun newInstance(studyGoalOptions: ArrayList<StudyGoalOption>): StudyGoalDialogFragment {
            val fragment = StudyGoalDialogFragment()
            val args = Bundle()
            args.putParcelableArrayList(ARGS_STUDY_GOAL_OPTIONS, studyGoalOptions)
            fragment.arguments = args
            return fragment
        }
    }

    // Utils
    private fun requiresUpgrade(studyGoalOption: StudyGoalOption): Boolean {
        // Example: rate limited, unpaid, 20 credits. A goal of 30 requires an upgrade, but a goal
        // of 20 does not, because the check is strictly greater. Paid users, and everyone when
        // limits are off, never require one.
        return rateLimited && !isPaid && studyGoalOption.goal > totalCredits
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no options, no option views are built and nothing is preselected, so save closes
        // with RESULT_SUCCESS and sets no goal.
        studyGoalOptions = arguments?.getParcelableArrayList(ARGS_STUDY_GOAL_OPTIONS) ?: ArrayList()
        // Retrieve user info
        isPaid = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext))?.isPaid ?: false
        rateLimited = RateLimitHelper.rateLimitEnabled
        totalCredits = RateLimitHelper.totalCredits
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(mContext)
        val builder = AlertDialog.Builder(mContext, R.style.HLT_NoActionBar)

        mDialogLayout = inflater.inflate(R.layout.fragment_study_goal_options, null)

        // Set up the close button.
        mDialogLayout.findViewById<View>(R.id.btn_close).setOnClickListener {
            // This bypasses dismissWithResult, so the caller receives no result string.
            dismissAllowingStateLoss()
        }

        // Set up the custom goal button.
        mDialogLayout.findViewById<View>(R.id.custom_goal).setOnClickListener {
            // The analytics call comes after the dismiss and only runs if the fragment still has a
            // context.
            dismissWithResult(RESULT_PROFILE)
            context?.run {
                Analytics.trackEvent(this, getString(R.string.event_viewed_set_custom_study_goal_from_modal))
            }
        }

        // Set up the save button.
        val saveButton = mDialogLayout.findViewById<TextView>(R.id.save)
        saveButton.setOnClickListener {
            // The value stays RESULT_SUCCESS when no option is selected.
            var result = RESULT_SUCCESS
            // Retrieve the active option - each option is tagged with its StudyGoalOption
            val activeOption = studyGoalOptionsHolder.children.firstOrNull { it.isSelected }
            if (activeOption != null) {
                val studyGoalOption: StudyGoalOption = activeOption.tag as StudyGoalOption
                // The goal is saved even when an upgrade is required; RESULT_UPGRADE only tells
                // the caller to follow up.
                StudyGoalHelper.setUserStudyGoal(mContext, studyGoalOption.goal, true)
                if (requiresUpgrade(studyGoalOption)) {
                    result = RESULT_UPGRADE
                }
                saveButton.context?.let {
                    val extras = hashMapOf(
                        getString(R.string.property_number_of_questions) to studyGoalOption.goal.toString()
                    )
                    Analytics.trackEvent(it, getString(R.string.event_saved_study_goal_from_modal), extras)
                }
            }
            dismissWithResult(result)
        }

        // Add the goal options to our flex box.
        studyGoalOptionsHolder =
            mDialogLayout.findViewById(R.id.study_goal_options_holder)
        val timeEstimate =
            mDialogLayout.findViewById<TextView>(R.id.time_estimate)
        for (option in studyGoalOptions) {
            val studyGoalOptionItem =
                inflater.inflate(
                    R.layout.study_goal_option,
                    studyGoalOptionsHolder,
                    false
                )
            // Associate this view with its option
            studyGoalOptionItem.tag = option
            // The default preselection also runs this handler through callOnClick, so opening the
            // dialog logs an updated-goal analytics event and sets the first option's texts.
            studyGoalOptionItem.setOnClickListener {
                // Deselect the other options.
                studyGoalOptionsHolder.children.forEach { theOption -> theOption.isSelected = false }

                // Select this option.
                studyGoalOptionItem.isSelected = true

                // Update the estimated time and save button based on the rate-limiting status
                if (requiresUpgrade(option)) {
                    timeEstimate.setText(R.string.requires_subscription)
                    saveButton.setText(R.string.save_and_start_trial)
                } else {
                    timeEstimate.text = option.time_estimate
                    saveButton.setText(R.string.save_my_goal)
                }

                // Analytics
                studyGoalOptionItem.context?.let {
                    val extras = hashMapOf(
                        getString(R.string.property_number_of_questions) to option.goal.toString()
                    )
                    Analytics.trackEvent(it, getString(R.string.event_updated_study_goal_from_modal), extras)
                }
            }
            studyGoalOptionItem.findViewById<TextView>(R.id.study_goal_option_number)
                .text = option.goal.toString()
            // Views are added in list order, so child 0, which is clicked by default, is the first
            // option.
            studyGoalOptionsHolder.addView(studyGoalOptionItem)
        }

        // Choose the first option by default.
        studyGoalOptionsHolder.getChildAt(0)?.callOnClick()

        // Set the layout.
        builder.setView(mDialogLayout)
        val dialog = builder.create()

        // Set the background.
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(mContext, R.color.black_90_transparent)
            )
        )
        // The window background is replaced with a translucent colour so the content behind shows
        // through.
        return dialog
    }
}
