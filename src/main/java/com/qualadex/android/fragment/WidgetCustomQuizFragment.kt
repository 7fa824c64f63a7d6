/*
 * Shows a custom-quiz widget with two cards, one to create a study session and one to open the
 * list of created sessions. A repository passed in the fragment arguments feeds the view model.
 * The view model is reloaded on each resume and publishes a NavigationItemAsset, or null, through
 * LiveData. The observer hides the whole widget on null. Otherwise it sets the clicks, lock icon,
 * title and list-card visibility from two bundle flags. Colours, icons and fixed texts are set
 * once per view in onViewCreated.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.qualadex.android.CustomQuizBuilderHelper
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.databinding.FragmentWidgetCustomQuizBinding
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.WidgetCustomQuizViewModel

class WidgetCustomQuizFragment : WidgetBaseFragment() {

    private var _binding: FragmentWidgetCustomQuizBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, while _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Must be assigned in onCreate before the view model is first touched, because extrasProducer
     * reads it lazily on that first access.
     */
    private lateinit var repository: WidgetCustomQuizViewModel.RepositoryImpl

    private val widgetCustomQuizViewModel: WidgetCustomQuizViewModel by viewModels(
        extrasProducer = {
            WidgetCustomQuizViewModel.createExtras(repository)
        },
        factoryProducer = {
            WidgetCustomQuizViewModel.Factory
        },
    )

    /**
     * A null asset only hides the widget, leaving the card listeners from an earlier emission in
     * place.
     */
    private fun updateViews(asset: NavigationItemAsset?) {
        binding.customQuizWidget.visibility = if (asset != null) View.VISIBLE else View.GONE

        if (asset != null) {
            // A missing key reads as false, so a bundle without these flags gives a locked create
            // card and a hidden list card.
            val isPurchased = asset.extraBundle.getBoolean("extra_is_purchased")
            val hasUserQuizzes = asset.extraBundle.getBoolean("extra_has_user_quizzes")

            // The flags are captured when the data arrives, and each new emission replaces this
            // listener.
            binding.createQuiz.card.setOnClickListener {
                if (isPurchased) {
                    CustomQuizBuilderHelper.startCustomQuizBuilder(
                        activityContext, asset, R.string.event_create_custom_quiz_from_home_screen)
                } else {
                    FragmentFactory.showUpgradeScreen(
                        activityContext, activityContext.getString(R.string.property_upgrade_screen_source_custom_quiz_widget), null)
                }
            }

            // The drawable goes in the start position, and 0 clears it, so a purchased user sees
            // no lock icon.
            binding.createQuiz.title.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (isPurchased) 0 else R.drawable.ic_lock_rounded,
                0,
                0,
                0
            )

            binding.createQuiz.title.setText(if (hasUserQuizzes) {
                R.string.customize_your_study_session
            } else {
                R.string.customize_your_first_study_session
            })

            binding.viewQuizList.card.setOnClickListener {
                FragmentFactory.setFragment(requireActivity(), asset)
            }

            binding.viewQuizList.card.visibility = if (hasUserQuizzes) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private const val ARGS_REPO = "args_widget_custom_quiz_repository"

        /**
         * Java callers also get a two-argument overload that uses a new default RepositoryImpl.
         */
        @JvmOverloads
        @JvmStatic
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            dashboardWidgetAsset: DashboardWidgetAsset,
            repository: WidgetCustomQuizViewModel.RepositoryImpl = WidgetCustomQuizViewModel.RepositoryImpl()
        ): WidgetCustomQuizFragment {
            Debug.v("dashboard widget: %s; navigation group id: %s",
                dashboardWidgetAsset.name,
                dashboardWidgetAsset.navigationGroupId,
            )

            val fragment = WidgetCustomQuizFragment()
            setArguments(fragment, navigationItemAsset, dashboardWidgetAsset)
            // This runs after setArguments, so it relies on that call having created the arguments
            // bundle. If arguments is null, the put is skipped and onCreate falls back to a new
            // RepositoryImpl.
            fragment.arguments?.putParcelable(ARGS_REPO, repository)

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned before the observe call below, which is the first access of the view model and
        // runs its extrasProducer.
        repository = arguments?.getParcelable(ARGS_REPO) ?: WidgetCustomQuizViewModel.RepositoryImpl()

        widgetCustomQuizViewModel.data.observe(this@WidgetCustomQuizFragment) {
            updateViews(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentWidgetCustomQuizBinding.inflate(inflater, container, false)
        // Also handed to the base class through mainView.
        mainView = binding.root

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the view tree, and any binding read after this throws.
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so flag changes made while the fragment was paused show up when it
        // returns.
        widgetCustomQuizViewModel.loadData(activityContext, navigationItemAsset, dashboardWidgetAsset.navigationGroupId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()

        binding.createQuiz.apply {
            card.setCardBackgroundColor(ContextCompat.getColor(activityContext, R.color.mastery_blue_600))

            icon.setImageResource(R.drawable.ic_add_item)

            title.setTextColor(ContextCompat.getColor(activityContext, R.color.white))

            description.setTextColor(ContextCompat.getColor(activityContext, R.color.mastery_blue_200))
            description.setText(R.string.you_pick_length_subject_format)
        }

        binding.viewQuizList.apply {
            icon.setImageResource(R.drawable.ic_list)

            title.setTextColor(ContextCompat.getColor(activityContext, R.color.mastery_blue_grey_700))
            title.setText(R.string.view_created_sessions)

            description.setTextColor(ContextCompat.getColor(activityContext, R.color.mastery_blue_grey_600))
            description.setText(R.string.list_of_sessions_created)
        }
    }
}
