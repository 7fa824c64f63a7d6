/*
 * Static view helpers. They expand and collapse the extra content of multiple-choice answer rows,
 * fading the content in when it appears, and they sort category trees level by level. The expanded
 * state lives on the AnswerAsset: the click listener flips it, then reruns the same visibility
 * logic that sets up a row.
 */
package com.qualadex.android;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Comparator;
import java.util.List;

import androidx.annotation.NonNull;

import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.viewholder.MultipleChoiceAnswerHolder;

/**
 * Shared bits of view behaviour.
 */
public class UiHelper {

    /**
     * Shows an answer row's extra content (its rationale, and the share of users who chose it
     * once known) while the answer is expanded, and hides it otherwise.
     *
     * @param animate whether the change fades in rather than appearing at once.
     */
    public static void setExpandedContentVisibility(@NonNull Context context,
                                                    @NonNull MultipleChoiceAnswerHolder holder,
                                                    @NonNull AnswerAsset answerAsset,
                                                    boolean animate) {
        final boolean expanded = answerAsset.isExpanded();
        // A view with no text stays hidden even while its answer is expanded. The stat's text is
        // read from its view, so it must be set before this call for the stat to show.
        final boolean showRationale = expanded && !TextUtils.isEmpty(answerAsset.getRawRationale());
        final boolean showStat = expanded && !TextUtils.isEmpty(holder.answerStat.getText());
        setVisibility(context, holder.answerRationaleView, showRationale, animate);
        setVisibility(context, holder.answerStat, showStat, animate);
    }

    /**
     * A tap on the answer row expands or collapses its extra content.
     */
    public static void setAnswerExpandClickListener(@NonNull Context context,
                                                    @NonNull MultipleChoiceAnswerHolder holder,
                                                    @NonNull AnswerAsset answerAsset) {
        holder.answerHolder.setOnClickListener(v -> {
            answerAsset.setExpanded(!answerAsset.isExpanded());
            Debug.v("answer: %d, expanded: %b", answerAsset.getId(), answerAsset.isExpanded());
            setExpandedContentVisibility(context, holder, answerAsset, true);
        });
    }

    private static void setVisibility(@NonNull Context context, @NonNull View view, boolean visible, boolean animate) {
        final boolean wasVisible = view.getVisibility() == View.VISIBLE;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Only a change from hidden to shown fades in. Collapsing hides at once, and a view that
        // is already visible is not faded again.
        if (animate && visible && !wasVisible) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(context.getResources().getInteger(R.integer.animation_duration)).start();
        }
    }

    /**
     * Sorts categories, and each one's subcategories, by their number, or by name when byName.
     */
    public static void sortCategoryInfos(@NonNull Context context, @NonNull List<CategoryInfo> categoryInfos, boolean byName) {
        // nullsFirst puts categories without a name first, and names compare without regard to
        // case. The sort is stable, so categories with equal keys keep their current order.
        categoryInfos.sort(byName
                ? Comparator.comparing(CategoryInfo::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER))
                : Comparator.comparingInt(CategoryInfo::getNumber));
        for (CategoryInfo categoryInfo : categoryInfos) {
            // Recurses with the same ordering at every level, so each category's subcategoryInfos
            // must be non-null.
            sortCategoryInfos(context, categoryInfo.subcategoryInfos, byName);
        }
    }
}
