/*
 * Shows a card's position and, when a correct-answer share is known, a difficulty label inside a
 * frame whose single child is inflated from the question_info_view layout. Each constructor runs
 * initialize, which inflates that layout, keeps the text views, the difficulty group and the info
 * view in fields, hides the group and attaches the child. setData must come after construction
 * because it writes to those fields. It fills the views from the two static helpers and sets a
 * click listener on the info view that opens FlashcardInfoBottomSheetDialogFragment with the same
 * arguments.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.ItemDeliveryHelper;
import com.qualadex.android.R;
import com.qualadex.android.dialog.FlashcardInfoBottomSheetDialogFragment;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class QuestionInfoView extends FrameLayout {
	private TextView progress_value;
	private TextView difficulty_value;
	/**
	 * Group holding the difficulty views; initialize hides it and only setData shows it.
	 */
	private Group difficulty;
	private View info;

	public QuestionInfoView(@NonNull Context context) {
		super(context);
		initialize(context);
	}

	public QuestionInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public QuestionInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(@NonNull Context context) {
		Debug.v();

		// attachToRoot is false, so the inflated root is returned unattached and the addView at
		// the end adds it exactly once.
		View view = LayoutInflater.from(context).inflate(R.layout.question_info_view, this, false);
		progress_value = view.findViewById(R.id.progress_value);
		difficulty_value = view.findViewById(R.id.difficulty_value);
		difficulty = view.findViewById(R.id.difficulty);
		difficulty.setVisibility(View.GONE);
		info = view.findViewById(R.id.question_info);

		addView(view);
	}

	/**
	 * The card's position text: "card x of y", or only "card x" for widget-started item delivery
	 * or onboarding runs. Shared with {@link FlashcardInfoBottomSheetDialogFragment}.
	 *
	 * @param pos  the card's zero-based position.
	 * @param size the number of cards.
	 */
	@NonNull
	public static String getProgressText(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int pos, int size) {
		// The default text uses a one-based position: pos 0 with size 10 passes the arguments 1
		// and 10.
		String progress = context.getString(R.string.flashcard_info_progress_x_x, pos + 1, size);
		// The bundle flags are read only when item delivery is on; with it off the x-of-y text is
		// always returned.
		if (ItemDeliveryHelper.isItemDeliveryEnabled(context)) {
			boolean isStartWidgetItemDelivery = navigationItemAsset.getExtraBundle().getBoolean("extra_start_widget_item_delivery");
			boolean isStartWidgetOnboardingQuestions = navigationItemAsset.getExtraBundle().getBoolean("extra_start_widget_onboarding_questions");
			Debug.v("isStartWidgetItemDelivery: %b, isStartWidgetOnboardingQuestions: %b", isStartWidgetItemDelivery, isStartWidgetOnboardingQuestions);
			// Either flag switches to the format without a total, passing only pos + 1.
			if (isStartWidgetItemDelivery || isStartWidgetOnboardingQuestions) {
				progress = context.getString(R.string.flashcard_info_progress_x, pos + 1);
			}
		}
		return progress;
	}

	/**
	 * The difficulty label for the share of users who answer the card correctly. Shared with
	 * {@link FlashcardInfoBottomSheetDialogFragment}.
	 */
	@StringRes
	public static int getDifficultyText(float probability) {
		int difficulty;
		// Bounds are checked from the top and each one is exclusive; 0.9 gives easy, 0.75 medium,
		// 0.6 hard, and 0.4, zero or a negative value give challenge. The float is widened to
		// double for the comparison, so a value right at a bound may land on either side of it.
		if (probability > 0.8) {
			difficulty = R.string.easy;
		} else if (probability > 0.7) {
			difficulty = R.string.medium;
		} else if (probability > 0.5) {
			difficulty = R.string.hard;
		} else {
			difficulty = R.string.challenge;
		}
		return difficulty;
	}

	public void setData(@NonNull NavigationItemAsset navigationItemAsset, @Nullable FlashcardMetaDataAsset flashcardMetaDataAsset, int pos, int size) {
		Debug.v();
		Context context = getContext();

		String progress = getProgressText(context, navigationItemAsset, pos, size);

		progress_value.setText(progress);

		// The row shows only with metadata whose p is above zero; a null asset or a p of zero or
		// less hides it, which also clears a row shown by an earlier call.
		if (flashcardMetaDataAsset != null && flashcardMetaDataAsset.p > 0) {
			float probability = flashcardMetaDataAsset.p;
			String difficulty = context.getString(getDifficultyText(probability));

			this.difficulty.setVisibility(View.VISIBLE);
			difficulty_value.setText(difficulty);
		} else {
			this.difficulty.setVisibility(View.GONE);
		}

		// Each call replaces the listener, so the dialog opens with the latest pos, size and
		// assets. The view's context must be a FragmentActivity, or the cast throws when the view
		// is clicked.
		info.setOnClickListener((v) -> {
			Debug.v();

			FlashcardInfoBottomSheetDialogFragment.newInstance(navigationItemAsset, flashcardMetaDataAsset, pos, size).show((FragmentActivity) context);
		});
	}

	/**
	 * Clickable and enabled are set on this whole view, not only on info; they are true only for
	 * View.VISIBLE, so INVISIBLE and GONE both disable it.
	 */
	public void setInfoVisibility(int visibility) {
		Debug.v();

		info.setVisibility(visibility);
		setClickable(visibility == View.VISIBLE);
		setEnabled(visibility == View.VISIBLE);
	}
}
