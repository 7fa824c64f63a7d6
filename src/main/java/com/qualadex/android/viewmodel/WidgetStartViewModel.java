/*
 * Chooses the flashcards for the start widget from a WidgetStartConfig that setWidgetStartConfig
 * must supply before doWork. It first loads the configured start flashcards that have no saved
 * state, capped at the initial-question count when item delivery is on. Only when none of those
 * remain does it fall back to item delivery flashcards, and then to the flashcards of the config's
 * grouping and start category. The Data result records which source was used and whether any start
 * card had already been answered.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.ItemDeliveryHelper;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.WidgetStartConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class WidgetStartViewModel extends BaseViewModel<WidgetStartViewModel.Data> {

	private WidgetStartConfig mWidgetStartConfig;

	public void setWidgetStartConfig(@NonNull WidgetStartConfig widgetStartConfig) {
		mWidgetStartConfig = widgetStartConfig;
	}

	@Override
	public WidgetStartViewModel.Data doWork(@NonNull Context context) {
		Debug.v();

		Data data = new Data();

		// Without a config the result is empty, with all flags false.
		if (mWidgetStartConfig != null) {
			WidgetStartConfig.Flashcard[] startFlashcards = mWidgetStartConfig.start_flashcards;
			if (startFlashcards != null && startFlashcards.length > 0) {
				Debug.v("Start flashcards count: %d", startFlashcards.length);

				if (ItemDeliveryHelper.isItemDeliveryEnabled(context)) {
					Integer limit = ItemDeliveryHelper.getNumberOfInitialQuestions(context);
					Debug.v("limit: %d", limit);

					// This trims the config's own array, so the cap stays for later doWork calls
					// on the same config; for example, 10 start flashcards with a limit of 3 keep
					// the first 3. A null or non-positive limit leaves the array whole.
					if (limit != null && limit > 0 && mWidgetStartConfig.start_flashcards.length > limit) {
						Debug.v("Reducing flashcards count");
						mWidgetStartConfig.start_flashcards = Arrays.copyOf(mWidgetStartConfig.start_flashcards, limit);
					}
				}

				for (WidgetStartConfig.Flashcard flashcard : mWidgetStartConfig.start_flashcards) {
					boolean flashcardHasState = AssetHelper.flashcardHasState(context, flashcard.flashcard_id, flashcard.category_id);
					Debug.v("Flashcard %d has state: %b", flashcard.flashcard_id, flashcardHasState);

					// A card with saved state is not loaded but sets answeredQuestions; a card
					// without state that fails to load is dropped.
					if (flashcardHasState) {
						data.answeredQuestions = true;
					} else {
						FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, null, flashcard.flashcard_id, flashcard.category_id, false, false);
						if (flashcardAsset != null) {
							data.flashcardAssets.add(flashcardAsset);
							Debug.v("Flashcard %d added", flashcard.flashcard_id);
						}
					}
				}
			}

			// Also reached when the start list is null or empty, so such a config goes straight to
			// the fallbacks.
			if (data.flashcardAssets.isEmpty()) {
				data.completedStartFlashcards = true;

				if (ItemDeliveryHelper.isItemDeliveryEnabled(context)) {
					ItemDeliveryHelper.ItemDeliveryFlashcards itemDeliveryFlashcards = ItemDeliveryHelper.loadItemDeliveryFlashcards(context);
					// itemDelivery is set before knowing whether any flashcards came back; the
					// check below resets it if the list is still empty.
					data.itemDelivery = true;
					data.flashcardAssets.addAll(itemDeliveryFlashcards.flashcardAssets);
				}

				if (data.flashcardAssets.isEmpty()) {
					data.itemDelivery = false;
					// Last fallback, by grouping and start category; completedStartFlashcards
					// stays true and itemDelivery false even if this list is empty too.
					data.flashcardAssets.addAll(AssetHelper.loadFlashcardsForStartWidget(context, mWidgetStartConfig.grouping_id, mWidgetStartConfig.start_category_id));
				}
			}
		}

		Debug.v(data);
		return data;
	}

	public static class Data {
		public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
		public boolean completedStartFlashcards;
		public boolean itemDelivery;
		public boolean answeredQuestions;

		@NonNull
		@Override
		public String toString() {
			// Reports only the list size, not the flashcards themselves.
			return "Data{" +
					"flashcardAssets.size()=" + flashcardAssets.size() +
					", completedStartFlashcards=" + completedStartFlashcards +
					", itemDelivery=" + itemDelivery +
					", answeredQuestions=" + answeredQuestions +
					'}';
		}
	}
}
