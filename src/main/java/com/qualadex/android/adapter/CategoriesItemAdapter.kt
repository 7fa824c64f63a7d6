/*
 * Shows a list of categories in a RecyclerView and turns a tap on a row into navigation: into a
 * subcategory list, an upgrade screen, or a quiz, learning module or attachments screen. The
 * branch taken depends on the source navigation item's destination string. The constructor works
 * out singular and plural content names once. Each row's holder reads `categoryInfoHolder` by
 * adapter position and sets its title, count, description, lock icon and options menu. Click
 * handling collects the accessible categories, starts content and then logs an analytics event for
 * question and terminology categories.
 */
package com.qualadex.android.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.QuizUtils
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.ListItemBinding
import com.qualadex.android.model.CategoryAsset
import com.qualadex.android.model.CategoryInfo
import com.qualadex.android.model.CategoryInfoHolder
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.ParentCategoryInfo
import com.qualadex.android.viewholder.BaseListItemViewHolder
import com.qualadex.android.viewholder.ViewHolderBinder
import kotlin.math.roundToInt

/**
 * Bundle key under which `startAttachments` stores the selected category ids for the "attachments"
 * destination.
 */
private const val EXTRA_ATTACHMENTS_CATEGORY_IDS = "extra_attachments_category_ids"

open class CategoriesItemAdapter(
    val context: Context,
    val sourceNavigationItemAsset: NavigationItemAsset
) : RecyclerView.Adapter<ViewHolder>() {

    val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Assigning a new holder refreshes every row. Changing the list inside the existing holder
     * does not notify the adapter, so replace the whole holder to update the UI.
     */
    var categoryInfoHolder: CategoryInfoHolder = CategoryInfoHolder()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private lateinit var nameSingular: String
    private lateinit var namePlural: String

    /**
     * `listStartPositionOffset` defaults to zero. A subclass that adds leading rows must override
     * it, because `bind` subtracts it from the adapter position to index the list.
     */
    override fun getItemCount(): Int = categoryInfoHolder.categoryInfoList.size
    open fun listStartPositionOffset(): Int = 0

    init {
        // Names come from the loaded category type only when both its singular and plural names
        // are non-empty. Otherwise they fall back to generic strings chosen by the destination, so
        // both lateinit fields are set on every path before the log line reads them.
        val loadedCategoryType = AssetHelper.loadCategoryType(context.contentResolver, sourceNavigationItemAsset.resourceId)
        if (!loadedCategoryType?.displayNameSingular.isNullOrEmpty() && !loadedCategoryType?.displayNamePlural.isNullOrEmpty()) {
            nameSingular = loadedCategoryType!!.displayNameSingular
            namePlural = loadedCategoryType.displayNamePlural
        } else {
            when (sourceNavigationItemAsset.navigationDestination) {
                "flashcard_categories",
                "term_categories" -> {
                    nameSingular = context.getString(R.string.question)
                    namePlural = context.getString(R.string.questions)
                }
                "quiz_categories",
                "scenario_categories",
                "quizzes" -> {
                    nameSingular = context.getString(R.string.quiz)
                    namePlural = context.getString(R.string.quizzes)
                }
                "learning_module_categories" -> {
                    nameSingular = context.getString(R.string.learning_module)
                    namePlural = context.getString(R.string.learning_modules)
                }
                else -> {
                    nameSingular = context.getString(R.string.item)
                    namePlural = context.getString(R.string.items)
                }
            }
        }
        Debug.v("CategoryType NameSingular: $nameSingular, NamePlural: $namePlural")
    }

    inner class CategoryItemHolder(binding: ListItemBinding) : BaseListItemViewHolder(binding) {

        override fun bind() {
            // With an offset of 1, adapter position 3 maps to list index 2.
            val index = bindingAdapterPosition - listStartPositionOffset()
            val categoryInfo = categoryInfoHolder.categoryInfoList[index]
            val isParentCategoryInfo = categoryInfo is ParentCategoryInfo
            // A parent row stands for the whole group, so its title is prefixed with the "All"
            // string, for example "All" plus the parent's name.
            val title =
                if (isParentCategoryInfo) context.getString(R.string.all) + " " + (categoryInfo as ParentCategoryInfo).name
                else categoryInfo.name
            Debug.v("title: $title")
            // This runs before the lock icon's visibility is read further down, both in the click
            // handler and when deciding whether to allow the menu.
            setLockIconVisibility(context, categoryInfo)
            setTitle(title)

            // Reset Defaults
            setDescription(null)
            // Holders are recycled, so the description and menu are cleared and the count is reset
            // on every bind. Only the destination branches below set them again for leaf
            // categories.
            setCount(getCategoryCount(categoryInfo))
            setOptionsMenuClickListener(false)
            setItemClickListener {
                val subcategoryInfos = categoryInfo.subcategoryInfos
                // A non-parent row with children opens a nested category list. A parent row, or a
                // leaf, either shows the upgrade screen when locked or starts its content.
                if (!isParentCategoryInfo && subcategoryInfos.isNotEmpty()) {
                    FragmentFactory.setFragment(context as Activity, getSubcategoryNavigationItem(categoryInfo))
                } else {
                    val lockIcon = binding.lockIcon
                    if (lockIcon.visibility == View.VISIBLE) {
                        showUpgradeScreen(categoryInfo)
                    } else {
                        val categories = getCategoriesToStart(categoryInfo)
                        if (categories.isNotEmpty()) {
                            startContent(categories, categoryInfo)
                        } else {
                            Debug.v("No categories selected")
                        }
                    }
                }
                // The view event is tracked after every branch of the click, including navigation
                // into subcategories and the upgrade screen.
                trackViewedCategoryEvent(categoryInfo)
            }
            // The selected state marks parent rows so the title and count can be styled
            // differently.
            binding.title.isSelected = isParentCategoryInfo
            binding.count.isSelected = isParentCategoryInfo
            when (sourceNavigationItemAsset.navigationDestination) {
                "quiz_categories",
                "scenario_categories",
                "quizzes" -> {
                    val subcategoryInfos = categoryInfo.subcategoryInfos
                    when {
                        // Rows with subcategories get no description and no menu; only leaf quiz
                        // categories show quiz status.
                        subcategoryInfos.isNotEmpty() -> Unit
                        else -> {
                            setDescription(
                                QuizUtils.getQuizStatusText(
                                    context,
                                    categoryInfo.category_state_status_id,
                                    categoryInfo.category_state_number,
                                    categoryInfo.unansweredTotal
                                            + categoryInfo.red
                                            + categoryInfo.yellow
                                            + categoryInfo.green,
                                    categoryInfo.correct,
                                    categoryInfo.time
                                )
                            )

                            // Only allow a menu when the category isn't locked
                            val lockIcon = binding.lockIcon
                            val allowMenu = lockIcon.visibility != View.VISIBLE

                            // The popup is built on each click, and the setup callback dismisses
                            // it once an item is handled.
                            setOptionsMenuClickListener(allowMenu) {
                                val popupBinding = inflatePopupWindowBinding(layoutInflater, title)
                                val popupWindow = createPopupWindow(context, popupBinding)

                                QuizUtils.setupQuizListPopupWindowItems(
                                    context,
                                    popupBinding,
                                    createQuizNavigationItem(categoryInfo),
                                    categoryInfo.category_state_status_id,
                                ) {
                                    popupWindow.dismiss()
                                }
                                show(popupWindow, it!!)
                            }
                        }
                    }
                }
                "learning_module_categories" -> {
                    val subcategoryInfos = categoryInfo.subcategoryInfos
                    when {
                        subcategoryInfos.isNotEmpty() -> Unit
                        else -> {
                            // When the completed count is 0 the row shows "not started", and when
                            // it equals the unanswered total it shows "completed". Otherwise it
                            // shows a rounded percentage: 3 completed of 4 gives 75.
                            val completedContentNumber = categoryInfo.category_state_number
                            setDescription(
                                when (completedContentNumber) {
                                    0 -> context.getString(R.string.not_started)
                                    categoryInfo.unansweredTotal -> {
                                        context.getString(R.string.completed)
                                    }
                                    else -> {
                                        val percentage =
                                            (completedContentNumber * 100f / categoryInfo.unansweredTotal).roundToInt()
                                        context.getString(R.string.in_progress_x_completed, percentage)
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty or null destination falls back to the unanswered total. Quiz, scenario and learning
     * module lists instead show how many subcategories a row has, returning null when it has none.
     */
    open fun getCategoryCount(categoryInfo: CategoryInfo): Int? {
        val navigationType = sourceNavigationItemAsset.navigationDestination
        return if (navigationType.isNullOrEmpty()) categoryInfo.unansweredTotal
        else when (navigationType) {
            "quiz_categories",
            "scenario_categories",
            "learning_module_categories",
            "quizzes" -> categoryInfo.subcategoryInfos.ifEmpty { null }?.size
            else -> categoryInfo.unansweredTotal
        }
    }

    /**
     * Copies the source navigation item and gives it the category's name and id. The id goes under
     * `EXTRA_CATEGORIES_CATEGORY_ID`, so the nested list is scoped to this category.
     */
    open fun getSubcategoryNavigationItem(categoryInfo: CategoryInfo): NavigationItemAsset {
        return NavigationItemAsset(context, sourceNavigationItemAsset).apply {
            name = categoryInfo.name
            extraBundle.putInt(EXTRA_CATEGORIES_CATEGORY_ID, categoryInfo.id)
        }
    }

    /**
     * The category id becomes the resource id. Dashboard name extras are carried over from the
     * source item.
     */
    private fun createQuizNavigationItem(categoryAsset: CategoryAsset): NavigationItemAsset {
        return NavigationItemAsset().apply {
            navigationDestination = sourceNavigationItemAsset.navigationDestination
            name = categoryAsset.name
            resourceId = categoryAsset.id
            Utils.copyDashboardNameBundleExtra(sourceNavigationItemAsset, this)
        }
    }

    /**
     * Destinations not listed here, such as flashcard or term categories, start nothing after the
     * lock check.
     */
    open fun startContent(categories: ArrayList<CategoryAsset>, categoryInfo: CategoryInfo) {
        when (sourceNavigationItemAsset.navigationDestination) {
            "quiz_categories",
            "scenario_categories",
            "quizzes" -> {
                startQuiz(categories)
            }
            "attachment_categories" -> {
                startAttachments(categories, categoryInfo)
            }
            "learning_module_categories" -> {
                startLearningModules(categories)
            }
        }
    }

    /**
     * Walks the tree depth first and collects the category and every accessible descendant. A
     * category that is neither free nor purchased is left out together with all its descendants,
     * so a locked root yields an empty list.
     */
    private fun getCategoriesToStart(categoryInfo: CategoryInfo): ArrayList<CategoryAsset> {
        val categories = ArrayList<CategoryAsset>()
        if (categoryInfo.isPurchaseOrderFree(context)
            || categoryInfo.isPurchaseOrderPremiumPurchased) {
            categories.add(categoryInfo)
            for (subcategoryInfo in categoryInfo.subcategoryInfos) {
                val subCategories = getCategoriesToStart(subcategoryInfo)
                categories.addAll(subCategories)
            }
        }
        return categories
    }

    private fun showUpgradeScreen(categoryInfo: CategoryInfo) {
        val bundle = Bundle()
        // Only flashcard categories add preferred purchase option extras, including the same
        // four-part item total used for quiz status. Other destinations pass an empty bundle.
        if (sourceNavigationItemAsset.navigationDestination == "flashcard_categories") {
            bundle.apply {
                putInt("key_extra_preferred_po_config_res", R.string.preferred_po_via_question_category)
                putInt("key_extra_preferred_po_config_category_item_count",
                    categoryInfo.unansweredTotal + categoryInfo.red + categoryInfo.yellow + categoryInfo.green)
                putString("key_extra_preferred_po_config_category_name", categoryInfo.name)
            }
        }
        FragmentFactory.showUpgradeScreen(
            context,
            categoryInfo,
            context.getString(R.string.property_upgrade_screen_source_locked_category),
            categoryInfo.id.toString(),
            bundle
        )
    }

    /**
     * `singleOrNull` yields null both for an empty list and for several categories, so a parent
     * that collects children starts no quiz.
     */
    private fun startQuiz(categories: ArrayList<CategoryAsset>) {
        // A quiz is only started when exactly one category was selected
        categories.singleOrNull()?.let { categoryAsset ->
            val navigationItemAsset = createQuizNavigationItem(categoryAsset)
            QuizUtils.quickStartQuiz(context, navigationItemAsset, categoryAsset.category_state_status_id)
        }
    }

    private fun startLearningModules(categories: ArrayList<CategoryAsset>) {
        // A single category loads its learning modules and opens the module directly only when
        // exactly one is found. With zero or several modules nothing happens. Several categories
        // open the module list filtered by all their ids.
        if (categories.size == 1) {
            val categoryIds = intArrayOf(categories[0].id)
            val learningModuleAsset = AssetHelper.loadLearningModuleAssets(context, 0, categoryIds)
                .singleOrNull()

            if (learningModuleAsset != null) {
                FragmentFactory.setFragment(context as Activity, NavigationItemAsset().apply {
                    navigationDestination = "learning_module"
                    resourceId = learningModuleAsset.id
                })
            }
        } else {
            val navigationItemAsset = NavigationItemAsset()
            navigationItemAsset.navigationDestination = "learning_modules"
            val categoryIds = categories.map { it.id }.toIntArray()
            navigationItemAsset.extraBundle.putIntArray("extra_learning_modules_category_ids", categoryIds)
            FragmentFactory.setFragment(context as Activity, navigationItemAsset)
        }
    }

    /**
     * All collected category ids, including the tapped category's own, are passed. The screen
     * title is taken from the tapped category.
     */
    private fun startAttachments(categories: ArrayList<CategoryAsset>, categoryInfo: CategoryInfo) {
        val navigationItemAsset = NavigationItemAsset()
        navigationItemAsset.name = categoryInfo.name
        navigationItemAsset.navigationDestination = "attachments"
        navigationItemAsset.extraBundle.putIntegerArrayList(
            EXTRA_ATTACHMENTS_CATEGORY_IDS,
            categories.map { it.id } as ArrayList<Int>
        )
        FragmentFactory.setFragment(context as Activity, navigationItemAsset)
    }

    private fun trackViewedCategoryEvent(categoryInfo: CategoryInfo) {
        // A result of 0 means no event applies; only flashcard and term destinations are tracked.
        val eventNameResId = when (sourceNavigationItemAsset.navigationDestination) {
            "flashcard_categories" -> {
                R.string.event_viewed_question_category
            }
            "term_categories" -> {
                R.string.event_viewed_terminology_category
            }
            else -> {
                0
            }
        }
        if (eventNameResId != 0) {
            context.apply {
                val eventName = getString(eventNameResId)
                // The event carries the category id and name as strings, keyed by property names
                // from resources.
                val properties = hashMapOf(
                    getString(R.string.property_category_id) to categoryInfo.id.toString(),
                    getString(R.string.property_category_name) to categoryInfo.name.toString()
                )
                Analytics.trackEvent(
                    context,
                    eventName,
                    properties
                )
            }
        }
    }

    /**
     * The position argument is not used, since each holder computes its own list index from
     * `bindingAdapterPosition`.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder as ViewHolderBinder).bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The adapter has a single view type. The row is inflated without attaching, since
        // RecyclerView adds it to the parent itself.
        val binding = ListItemBinding.inflate(layoutInflater, parent, false)
        return CategoryItemHolder(binding)
    }
}

/**
 * Public bundle key for the category id put on subcategory navigation items by
 * `getSubcategoryNavigationItem`.
 */
const val EXTRA_CATEGORIES_CATEGORY_ID = "extra_categories_category_id"
