/*
 * Builds the last step of the custom quiz flow, where the user names the quiz, picks a question
 * count and a review mode, and views a summary before the quiz is created. Views come from two
 * stubs: their bindings are captured in onCreateView and inflated in onViewCreated, so that order
 * must hold. The view model loads summary data into uiAdapter, and uiAdapter.data then drives the
 * continue button and the category IDs that are sent. Tapping continue collects product IDs, may
 * confirm a shortfall, and then calls createQuiz, which finishes the activity with a result when
 * the network call succeeds.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.core.widget.doOnTextChanged
import com.qualadex.android.AssetFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.CustomQuizBuilderHelper
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.adapter.CustomQuizBuilderSummaryAdapter
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.CustomQuizBuilderAdditionalOptionsBinding
import com.qualadex.android.databinding.CustomQuizBuilderQuizNameBinding
import com.qualadex.android.databinding.FragmentCustomQuizBuilderStepBinding
import com.qualadex.android.dialog.CustomDialogFragment
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.UserQuizAsset
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.network.Response
import com.qualadex.android.viewmodel.CustomQuizBuilderStepThreeViewModel
import com.qualadex.android.viewmodel.CustomQuizBuilderStepThreeViewModel.RepositoryImpl
import java.util.Locale
import kotlin.math.min

/**
 * Third step in custom quiz builder that lets user provide a name for their quiz, testing mode and
 * number of questions and view their final selected items before creating the quiz.
 */
class CustomQuizBuilderStepThreeFragment :
    BaseBindingFragment<FragmentCustomQuizBuilderStepBinding>(FragmentCustomQuizBuilderStepBinding::inflate) {

    /**
     * The extras read the lateinit repository, so the lazy view model must first be touched only
     * after onCreate assigns repository; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private val customQuizBuilderStepThreeViewModel: CustomQuizBuilderStepThreeViewModel by viewModels<CustomQuizBuilderStepThreeViewModel>(
        extrasProducer = { CustomQuizBuilderStepThreeViewModel.createExtras(repository) },
        factoryProducer = { CustomQuizBuilderStepThreeViewModel.Factory }
    )

    /**
     * Stays null until the additional options stub inflates and again after onDestroyView; the
     * getter throws IllegalStateException through checkNotNull if read outside that window.
     */
    private var _additionalOptionsBinding: CustomQuizBuilderAdditionalOptionsBinding? = null
    private val additionalOptionsBinding get() = checkNotNull(_additionalOptionsBinding)

    /**
     * Same lifecycle as the additional options binding, but filled when the name stub inflates.
     */
    private var _testNameBinding: CustomQuizBuilderQuizNameBinding? = null
    private val testNameBinding get() = checkNotNull(_testNameBinding)

    /**
     * Rebuilt from the live views on every read, so it needs both stub bindings and reflects the
     * values at the moment of the call; it is read when the success result and the cancelled
     * result are built.
     */
    private val analyticsProperties
        get() = hashMapOf(
            getString(R.string.property_name_of_quiz) to testNameBinding.testName.text.toString(),
            getString(R.string.property_category_ids_selected) to selectedCategoryIds.toString(),
            getString(R.string.property_number_of_questions) to additionalOptionsBinding.questionsSlider.value.toInt().toString(),
            getString(R.string.property_rationale_viewed_after_test_after_question) to getString(
                if (isTestTypeReviewAfter) R.string.value_after_test
                else R.string.value_after_question
            )
        )

    /**
     * Comes from the fragment arguments under the same key newInstance writes, or falls back to a
     * default RepositoryImpl.
     */
    private lateinit var repository: CustomQuizBuilderStepThreeViewModel.RepositoryImpl
    private lateinit var uiAdapter: CustomQuizBuilderSummaryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        repository = arguments
            ?.getParcelable<RepositoryImpl>("args_custom_quiz_builder_step_three_repository")
            ?: RepositoryImpl()
        uiAdapter = CustomQuizBuilderSummaryAdapter(activityContext)
        // Bound to the fragment's lifecycle, not the view's; each emission goes through
        // updateAdapter, which also re-checks the continue button.
        customQuizBuilderStepThreeViewModel.data.observe(this) { data -> updateAdapter(data) }
        customQuizBuilderStepThreeViewModel.loadData(activityContext, navigationItemAsset)
        // Registered disabled, so it runs only once something enables it. When it runs, it records
        // the cancelled result, turns itself off and re-dispatches, so the second press reaches
        // the next handler instead of looping back here.
        requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            setCancelledIntentResult()
            isEnabled = false
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        hideToolbar(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // These listeners must be set before the stubs are inflated in onViewCreated; otherwise
        // both sub-binding fields stay null and their getters throw.
        binding.additionalOptions.setOnInflateListener { _, view ->
            _additionalOptionsBinding = CustomQuizBuilderAdditionalOptionsBinding.bind(view)
        }
        binding.testNameHolder.setOnInflateListener { _, view ->
            _testNameBinding = CustomQuizBuilderQuizNameBinding.bind(view)
        }
        return rootView
    }

    /**
     * Drops the stub bindings together with the view so the inflated views are not held after the
     * view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _additionalOptionsBinding = null
        _testNameBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Changes the host activity's base_layout background, not a view owned by this fragment.
        requireActivity().findViewById<View>(R.id.base_layout)
            .setBackgroundColor(ContextCompat.getColor(activityContext, R.color.mastery_grey_50))
        binding.apply {
            additionalOptions.inflate()
            testNameHolder.inflate()
            header.apply {
                backIcon.setOnClickListener {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
                closeIcon.setOnClickListener {
                    setCancelledIntentResult()
                    requireActivity().finish()
                }
                step.setText(R.string.step_3_of_3)
                title.setText(R.string.create_your_session)
                subtitle.setText(R.string.name_and_tailor_session)
            }
            additionalOptionsBinding.apply {
                // Falls back to SLIDER_UPPER_LIMIT (100) when the product variable is not found;
                // this value caps the slider and fills the max label.
                val questionsLimit = AssetHelper.loadProductVar(
                    activityContext,
                    getString(R.string.custom_quiz_questions_limit),
                    SLIDER_UPPER_LIMIT
                )
                maxQuestions.apply {
                    isSelected = true
                    text = getString(R.string.custom_quiz_max, questionsLimit.toInt())
                }
                questionsSlider.apply {
                    valueTo = questionsLimit
                    // Keeps the time estimate and the continue count in step with the slider; the
                    // count is formatted with Locale.US.
                    addOnChangeListener { _, value, _ ->
                        val intValue = value.toInt()
                        timeEstimate.text = getString(R.string.est_x_min, intValue)
                        continueButtonHolder.continueCount.text =
                            String.format(Locale.US, "%d", intValue)
                    }
                    // Set value last to make sure we don't trigger value change until fully setup
                    value = min(SLIDER_START, questionsLimit)
                }
                val normalElevation = resources.getDimension(R.dimen.elevation_small)
                testTypeGroup.apply {
                    // Fires for both the newly checked and the unchecked button: the unchecked one
                    // drops to 0 elevation, while the description changes only on a check.
                    addOnButtonCheckedListener { _, checkedId, isChecked ->
                        val elevation = if (isChecked) normalElevation else 0F
                        when (checkedId) {
                            R.id.tutor_button -> {
                                tutorButton.elevation = elevation
                                if (isChecked) {
                                    testTypeDescription.setText(R.string.rationales_appear_after_each_question)
                                }
                            }
                            R.id.test_button -> {
                                testButton.elevation = elevation
                                if (isChecked) {
                                    testTypeDescription.setText(R.string.rationales_hidden_until_test_review)
                                }
                            }
                        }
                    }
                    // Checking after the listener is attached runs it once, which sets the initial
                    // elevation and description; tutor mode makes isTestTypeReviewAfter false by
                    // default.
                    check(R.id.tutor_button)
                }
                editQuestionPool.setOnClickListener {
                    // Remove current fragment and one previous to return to the custom quiz builder
                    // fragment
                    repeat(2) {
                        (activityContext as FragmentActivity).onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
            recyclerView.adapter = uiAdapter
            testNameBinding.apply {
                testName.apply {
                    // The default name numbers from the saved quiz count; with 3 stored quizzes
                    // the resource is formatted with 4.
                    val testNumber = AssetHelper.loadUserQuizzesCount(activityContext)
                    setText(getString(R.string.custom_test_x, testNumber + 1))
                    // Clearing the name disables continue, since updateContinueButtonEnabled needs
                    // non-empty text.
                    doOnTextChanged { _, _, _, _ -> updateContinueButtonEnabled() }
                }
            }
            continueButtonHolder.apply {
                continueText.setText(R.string.start_session)
                continueCount.apply {
                    visibility = View.VISIBLE
                    isSelected = true
                }
                continueButton.setOnClickListener {
                    // Disabled at once so repeated taps cannot start several creations; it is
                    // enabled again only on the dialog's cancel or on a network failure.
                    continueButton.isEnabled = false
                    val questionCount = additionalOptionsBinding.questionsSlider.value.toInt()
                    // The helper may return fewer IDs than requested, for example 18 when 25 are
                    // asked for, and that case takes the confirmation branch below.
                    val productIds = CustomQuizBuilderHelper.loadProductAssociations(
                        activityContext,
                        navigationItemAsset,
                        selectedCategoryIds,
                        questionCount,
                    )
                    if (productIds.size < questionCount) {
                        CustomDialogFragment.Builder(activityContext)
                            .setIcon(R.drawable.ic_alert_large)
                            .setIconHeight(R.dimen.custom_quiz_alert_icon_size)
                            .setTitle(R.string.question_count)
                            .setSubTitle(R.string.too_few_questions)
                            .setPositiveButton(R.string.continue_text) { _, _ ->
                                Analytics.trackEvent(
                                    activityContext,
                                    getString(R.string.event_dismissed_question_count_modal),
                                    mapOf(
                                        getString(R.string.property_action) to getString(R.string.value_continue)
                                    )
                                )
                                // Continuing creates the quiz with the shorter ID list; the slider
                                // value is not changed.
                                createQuiz(productIds)
                            }
                            .setNegativeButton(R.string.pop_message_cancel) { _, _ ->
                                Analytics.trackEvent(
                                    activityContext,
                                    getString(R.string.event_dismissed_question_count_modal),
                                    mapOf(
                                        getString(R.string.property_action) to getString(R.string.value_cancel)
                                    )
                                )
                                continueButton.isEnabled = true
                            }
                            .create()
                            .show()
                    } else {
                        createQuiz(productIds)
                    }
                }
            }
            // Sets the first enabled state once the views are wired; data that arrives later
            // re-checks it through updateAdapter.
            updateContinueButtonEnabled()
        }
    }

    /**
     * Creates a new user quiz using the user entered quiz name and restricting the questions for
     * the quiz to the given [productIds]. If creating the quiz was a success, this method will call
     * [requireActivity]'s finish method with a [RESULT_OK] result with an intent containing a
     * [NavigationItemAsset] with the created quiz. If there is a failure, the progress bar is
     * hidden, the continue button is re-enabled and an error dialog is shown.
     */
    private fun createQuiz(productIds: IntArray) {
        // Left visible on success, since the activity finishes; the failure callback hides it.
        binding.progressBar.visibility = View.VISIBLE
        // If user chooses review after quiz, use the Quiz Style for rendering questions,
        // otherwise use the Questions Style for rendering questions
        CustomQuizBuilderHelper.createUserQuiz(
            activityContext,
            testNameBinding.testName.text.toString(),
            productIds,
            isTestTypeReviewAfter,
            object : NetworkClient.Callback {
                // Restores the progress bar and the continue button so the user can retry, then
                // shows a dialog.
                override fun failed(response: Response) {
                    binding.apply {
                        progressBar.visibility = View.GONE
                        continueButtonHolder.continueButton.isEnabled = true
                    }
                    AlertDialog.Builder(activityContext)
                        .setTitle(
                            if (response.status == 999) {
                                R.string.check_your_internet_connection
                            } else {
                                R.string.something_went_wrong
                            }
                        )
                        .setPositiveButton(R.string.okay, null)
                        .show()
                }

                override fun success(response: Response) {
                    // Only the first parsed UserQuizAsset is used; if the response parses to none,
                    // the let block is skipped and no result is set.
                    AssetFactory
                        .createAssetsFromResponse(UserQuizAsset::class.java, response.content)
                        .assets
                        .firstOrNull()
                        ?.let { userQuizAsset ->
                            val navigationItemAsset = NavigationItemAsset().apply {
                                id = userQuizAsset.quizId
                                name = userQuizAsset.quizName
                                // The destination follows the returned asset's isReviewAfterFinish
                                // flag, not the local toggle, though the request was built from
                                // that toggle.
                                navigationDestination = if (userQuizAsset.isReviewAfterFinish) {
                                    "internal_user_quiz_item_quiz_style"
                                } else {
                                    "internal_user_quiz_item_questions_style"
                                }
                                resourceId = userQuizAsset.categoryId
                            }
                            // Carries the dashboard name extra from the asset this fragment
                            // received over to the new one.
                            Utils.copyDashboardNameBundleExtra(
                                this@CustomQuizBuilderStepThreeFragment.navigationItemAsset,
                                navigationItemAsset
                            )
                            val intentResult = Intent()
                            // Puts the asset and the analytics map in one bundle under
                            // key_intent_extra, the same wrapper the cancelled result uses.
                            intentResult.putExtra(
                                "key_intent_extra",
                                bundleOf(
                                    "key_navigation_item_asset" to navigationItemAsset,
                                    "key_analytics_properties" to analyticsProperties
                                )
                            )
                            requireActivity().setResult(Activity.RESULT_OK, intentResult)
                            requireActivity().finish()
                        }
                }
            }
        )
    }

    /**
     * Sets the result of [requireActivity] to [RESULT_CANCELED] with an intent containing the
     * analytics properties extra.
     */
    private fun setCancelledIntentResult() {
        // Only sets the result; the caller decides whether to finish, as the close button does, or
        // to pass the back press on, as the back callback does.
        val intent = Intent()
        intent.putExtra(
            "key_intent_extra",
            bundleOf("key_analytics_properties" to analyticsProperties)
        )
        requireActivity().setResult(Activity.RESULT_CANCELED, intent)
    }

    /**
     * Updates the uiAdapter with the given [data].
     */
    private fun updateAdapter(data: CustomQuizBuilderStepThreeViewModel.Data?) {
        // Null emissions are ignored, so the adapter keeps its last data.
        if (data != null) {
            uiAdapter.data = data
            updateContinueButtonEnabled()
        }
    }

    /**
     * Continue needs at least one flashcard status item and a non-empty name; the count label
     * mirrors the button's enabled state.
     */
    private fun updateContinueButtonEnabled() = binding.continueButtonHolder.apply {
        val isEnabled = uiAdapter.data.flashcardStatusItems.isNotEmpty() &&
            !testNameBinding.testName.text.isNullOrEmpty()
        continueButton.isEnabled = isEnabled
        continueCount.isEnabled = isEnabled
    }

    /**
     * True only when test_button is checked; tutor or no selection counts as review after each
     * question.
     */
    private val isTestTypeReviewAfter: Boolean
        get() = additionalOptionsBinding.testTypeGroup.checkedButtonId == R.id.test_button

    /**
     * Flattens every group, keeping items that are selected with a count above zero, dropping null
     * IDs and treating null objectIds as empty. Items {selected, 3, [1, null, 2]}, {selected, 0,
     * [5]} and {unselected, 4, [7]} yield [1, 2].
     */
    private val selectedCategoryIds: List<Int>
        get() = uiAdapter.data.categoryItems
            .values
            .map { categoryItems ->
                categoryItems
                    .filter { categoryItem -> categoryItem.isSelected && categoryItem.count > 0 }
                    .map { selectedCategoryItem ->
                        selectedCategoryItem
                            .objectIds
                            ?.filterNotNull()
                            ?.toList()
                            ?: emptyList()
                    }
                    .flatten()
            }
            .flatten()

    companion object {
        // Default slider position, later clamped to the loaded limit.
        private const val SLIDER_START = 25F
        // Fallback question cap used when the product variable is absent.
        private const val SLIDER_UPPER_LIMIT = 100F

        // JvmOverloads gives Java callers a one-argument form that uses a default RepositoryImpl;
        // both values are stored under the keys that onCreate and the base fragment read back.
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            repository: RepositoryImpl = RepositoryImpl()
        ): CustomQuizBuilderStepThreeFragment {
            return CustomQuizBuilderStepThreeFragment().apply {
                arguments = bundleOf(
                    "key_navigation_item_asset" to navigationItemAsset,
                    "args_custom_quiz_builder_step_three_repository" to repository
                )
            }
        }
    }
}
