package com.qualadex.android;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.Rateable;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class AssetHelper {

	/*
	 * Topics
	 */

	@NonNull
	public static ArrayList<AssetAssociable> loadTopicAssetAssociationsAssetTray(@NonNull Context context, Syncable syncable) {
		ArrayList<AssetAssociable> topicJoinList = new ArrayList<>();
		if (syncable instanceof TopicAsset) {
			ArrayList<AssetAssociation> assetAssociations = new ArrayList<>();
			// Query for all topic join items with this topic id relation.
			Cursor cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicAssetTrayUri(
					String.valueOf(syncable.getId())), null, null, null, "sort_order");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Parse the association as shell.
					AssetAssociation assetAssociation = new AssetAssociation(cursor);
					assetAssociations.add(assetAssociation);
				}
				cursor.close();
			}
			// The cursor is fully read and closed before any asset loads, so each
			// loadAssetAssociable call runs its own query without this cursor still open.
			for (AssetAssociation assetAssociation : assetAssociations) {
				Debug.v("assetAssociation: %s", assetAssociation);
				// Only associations whose B side is a Topic are kept for the tray; other types are
				// read from the cursor but dropped here.
				if ("Topic".equals(assetAssociation.getAssetBType())) {
					// Load actual asset based on id.
					AssetAssociable assetAssociable = loadAssetAssociable(context, assetAssociation.getAssetBId(),
							assetAssociation.getAssetBType(), assetAssociation.getButtonText());
					// Associations whose target asset cannot be loaded are skipped instead of
					// adding a null entry.
					if (assetAssociable != null) {
						topicJoinList.add(assetAssociable);
					}
				}
			}
		}
		return topicJoinList;
	}

	@NonNull
	public static ArrayList<AssetAssociable> loadTopicAssetAssociationsContent(@NonNull Context context, int topicId) {
		// Results are appended by type, attachments first, then topics, then flashcards; within
		// each type the provider's order is kept, since no sort order is passed.
		ArrayList<AssetAssociable> assetList = new ArrayList<>();
		// Load all types of assets associated with this topic from the join table.
		Cursor cursor;
		// Attachment assets.
		cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdAttachmentsUri(String.valueOf(topicId)),
				AttachmentAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
				assetList.add(attachmentAsset);
			}
			cursor.close();
		}
		// Topic assets.
		cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdTopicsUri(String.valueOf(topicId)),
				TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TopicAsset topicAsset = new TopicAsset(cursor);
				assetList.add(topicAsset);
			}
			cursor.close();
		}
		// Flashcard assets.
		cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdFlashcardsUri(String.valueOf(topicId)),
				FlashcardAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
				assetList.add(flashcardAsset);
			}
			cursor.close();
		}
		return assetList;
	}

	@Nullable
	public static AssetAssociable loadTopicAssetAssociationsPrimary(@NonNull Context context, int topicId) {
		AssetAssociation primaryAsset = null;
		Cursor cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicPrimaryActionUri(String.valueOf(topicId)), null, null, null, null);
		if (cursor != null) {
			// Only the first row counts as the primary action; any further rows are ignored.
			if (cursor.moveToFirst()) {
				// Parse the association as shell.
				primaryAsset = new AssetAssociation(cursor);
			}
			cursor.close();
		}
		// Load actual asset based on id.
		if (primaryAsset != null) {
			return loadAssetAssociable(context, primaryAsset.getAssetBId(), primaryAsset.getAssetBType(), primaryAsset.getButtonText());
		}
		return null;
	}

	@Nullable
	public static TopicAsset loadTopicAssetScenarioCategory(@NonNull Context context, int categoryId) {
		TopicAsset topicAsset = null;
		Cursor cursor = context.getContentResolver().query(DatabaseContract.Topics.buildScenarioUri(String.valueOf(categoryId)),
				TopicAsset.getProjection(context), null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				topicAsset = new TopicAsset(cursor);
				// Scenario topics come back already expanded.
				topicAsset.setExpanded(true);
			}
			cursor.close();
		}
		return topicAsset;
	}

	@Nullable
	public static TopicAsset loadTopicAssetScenarioFlashcard(@NonNull Context context, int flashcardId) {
		TopicAsset topicAsset = null;
		Cursor cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicScenarioUri(String.valueOf(flashcardId)),
				TopicAsset.getProjection(context), null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				topicAsset = new TopicAsset(cursor);
				topicAsset.setExpanded(true);
			}
			cursor.close();
		}
		return topicAsset;
	}

	@NonNull
	public static ArrayList<TopicAsset> loadTopicAssetSubtopics(@NonNull Context context, int parentId) {
		ArrayList<TopicAsset> list = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(DatabaseContract.Topics.CONTENT_URI,
				null, "parent_id=?", new String[]{String.valueOf(parentId)}, "sort_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new TopicAsset(cursor));
			}
			cursor.close();
		}
		return list;
	}

	public static ArrayList<TopicState> loadTopicStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset,
			boolean nonSyncedOnly) {
		ArrayList<TopicState> topicStates = new ArrayList<>();
		// Query for entry states.
		String whereClause = null;
		String[] whereArgs = null;
		// Take into account whether the sync status is saved.
		if (nonSyncedOnly) {
			// The column is qualified with the table name, which suggests the query joins other
			// tables that also have a synced column.
			whereClause = "topic_states.synced=?";
			whereArgs = new String[]{"0"};
		}
		// The user id is carried in the uri, so the states read belong to the given user rather
		// than the current one.
		Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.TopicStates.CONTENT_URI, String.valueOf(userAsset.getId()));
		Cursor cursor = contentResolver.query(uri,
				null, whereClause, whereArgs, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TopicState topicState = new TopicState(cursor);
				topicStates.add(topicState);
			}
			cursor.close();
		}
		return topicStates;
	}

	public static ArrayList<TopicAsset> loadTopicsForCategoryId(@NonNull Context context, int categoryId) {
		ArrayList<TopicAsset> topicAssets = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductAssociations.buildTopicsCategoryIdUri(String.valueOf(categoryId)),
				TopicAsset.getProjectionCategoryList(context), null, null,
				"product_associations.sort_order, topics.title COLLATE NOCASE");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TopicAsset topicAsset = new TopicAsset(cursor);
				topicAssets.add(topicAsset);
			}
			cursor.close();
		}
		return topicAssets;
	}

	public static ArrayList<TopicAsset> loadTopicsForCategoryTypeId(@NonNull Context context, int categoryTypeId) {
		ArrayList<TopicAsset> topicAssets = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductAssociations.buildTopicsCategoryTypeIdUri(String.valueOf(categoryTypeId)),
				TopicAsset.getProjectionCategoryList(context), null, null,
				"product_associations.sort_order, topics.title COLLATE NOCASE");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TopicAsset topicAsset = new TopicAsset(cursor);
				topicAssets.add(topicAsset);
			}
			cursor.close();
		}
		return topicAssets;
	}

	@NonNull
	public static ArrayList<TopicAsset> loadTopicsForGroupingId(@NonNull Context context, int groupingId) {
		ArrayList<TopicAsset> topics = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeGroupingTopicUri(String.valueOf(groupingId)),
				TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, "asset_association_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TopicAsset topic = new TopicAsset(cursor);
				topics.add(topic);
			}
			cursor.close();
		}
		return topics;
	}

	/**
	 * Loads the topics whose ids are the keys of the given map and returns them
	 * ordered by the positions the map holds for each id.
	 */
	public static ArrayList<TopicAsset> loadTopicsWithOrder(@NonNull Context context, SparseIntArray topicIdPositions) {
		Debug.v();
		// A null or empty map returns early, so no query runs with an empty IN list.
		if (topicIdPositions == null || topicIdPositions.size() == 0) {
			// Return an empty list.
			return new ArrayList<>(0);
		}
		int index;
		int size = topicIdPositions.size();
		// Create our final list container.
		ArrayList<TopicAsset> list = new ArrayList<>(size);
		// Build the list of ids used to limit the query results.
		StringBuilder whereClause = new StringBuilder();
		// Iterate over our topic id positions.
		int topicId;
		for (index = 0; index < size; index++) {
			topicId = topicIdPositions.keyAt(index);
			// Add our topic id to the where clause.
			whereClause.append(topicId);
			if (index != size - 1) {
				whereClause.append(",");
			}
		}
		// Final where clause.
		whereClause = new StringBuilder("topics.id IN (" + whereClause + ")");
		String searchQuery;
		// The "%" pattern makes the full-text uri match every topic, leaving the IN clause as the
		// only filter.
		searchQuery = "%";
		// Use a sparse array to map the cursor results to our original position of the topic ids.
		SparseArray<BaseAsset> assets;
		// Query for all requested topics.
		Cursor cursor = context.getContentResolver().query(DatabaseContract.TopicsFts.buildTopicsFts(searchQuery),
				TopicAsset.getProjectionFts(context), whereClause.toString(), null, null);
		if (cursor != null) {
			// Create a map for placing all topic assets to their proper position within our final list.
			assets = new SparseArray<>(cursor.getCount());
			// Iterate over our cursor to create our asset objects.
			while (cursor.moveToNext()) {
				// Create our object.
				TopicAsset topicAsset = new TopicAsset(cursor);
				// Map our topic asset to it's position in the final list.
				assets.put(topicIdPositions.get(topicAsset.getId()), topicAsset);
			}
			cursor.close();
			// Iterate over each topic asset.
			for (index = 0; index < assets.size(); index++) {
				// Access the asset by the proper position index. It should be sorted correctly.
				TopicAsset topicAsset = (TopicAsset) assets.valueAt(index);
				list.add(topicAsset);
			}
		}
		return list;
	}

	/*
	 * Users
	 */

	@Nullable
	public static UserAsset loadUser(@NonNull Context context, int userId) {
		Debug.v(userId);
		UserAsset userAsset = null;
		Uri userUri = DatabaseContract.User.buildUserIdUri(String.valueOf(userId));
		// Query for the user.
		Cursor cursor = context.getContentResolver().query(userUri, UserAsset.getProjection(), null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				userAsset = new UserAsset(cursor);
			}
			cursor.close();
		}
		Debug.v(userAsset);
		return userAsset;
	}

	@Nullable
	public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, int id) {
		UserProfileConfigurationAsset userProfileConfigurationAsset = null;
		Uri uri = DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(String.valueOf(id));
		// Query the asset by it's unique id.
		Cursor cursor = context.getContentResolver().query(uri, UserProfileConfigurationAsset.PROJECTION,
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				userProfileConfigurationAsset = new UserProfileConfigurationAsset(cursor);
			}
			cursor.close();
		}
		return userProfileConfigurationAsset;
	}

	@NonNull
	public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context) {
		return loadUserProfileStateEntries(context, null, false);
	}

	@Nullable
	public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, int id) {
		UserProfileStateEntry userProfileStateEntry = null;
		Uri uri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(id));
		Cursor cursor = context.getContentResolver().query(uri,
				UserProfileStateEntry.PROJECTION, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Parse the state entry as shell.
				userProfileStateEntry = new UserProfileStateEntry(cursor);
			}
			cursor.close();
		}
		return userProfileStateEntry;
	}

	@Nullable
	public static UserProfileStateEntry loadUserProfileStateEntryFirst(@NonNull Context context, @NonNull UserAsset userAsset) {
		UserProfileStateEntry userProfileStateEntry = null;
		String whereClause = "user_profile_configuration.data_type=?";
		String[] whereArgs = new String[]{"date"};
		// Only date-typed configurations match; ordering by configuration id makes the lowest such
		// id the "first" entry.
		Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserProfileStateEntries.CONTENT_URI, String.valueOf(userAsset.getId()));
		Cursor cursor = context.getContentResolver().query(uri,
				UserProfileStateEntry.PROJECTION, whereClause, whereArgs, "user_profile_configuration.id");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Parse the state entry as shell.
				userProfileStateEntry = new UserProfileStateEntry(cursor);
			}
			cursor.close();
		}
		return userProfileStateEntry;
	}

	/*
	 * User Quizzes
	 */

	@NonNull
	public static ArrayList<FlashcardAsset> loadUserQuizFlashcards(@NonNull Context context, int quizCategoryId) {
		ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
		// Query using our quiz category id.
		Uri queryUri = DatabaseContract.UserQuiz.buildProductAssociationsDirUri(String.valueOf(quizCategoryId));
		Cursor cursor = context.getContentResolver().query(queryUri, FlashcardAsset.PROJECTION_SIMPLE, null, null,
				"CASE WHEN flashcard_states.correct IS NULL THEN 1 ELSE 0 END, flashcard_states.mobile_created_at, RANDOM()");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Parse the asset.
				FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
				// Keep the original category as secondary and use the quiz category as the primary one.
				flashcardAsset.setSecondaryCategoryId(flashcardAsset.getCategoryId());
				// The quiz category replaces the card's own category, which is kept as the
				// secondary category id so it is not lost.
				flashcardAsset.setCategoryId(quizCategoryId);
				flashcardAssets.add(flashcardAsset);
			}
			cursor.close();
		}
		return flashcardAssets;
	}

	@NonNull
	private static int[] loadUserQuizProductAssociationIds(@NonNull ContentResolver contentResolver, int quizId) {
		ArrayList<Integer> list = new ArrayList<>();
		// Query for product association ids based on the user quiz id.
		String whereClause = "user_quiz_quiz_id=?";
		String[] whereArgs = new String[]{String.valueOf(quizId)};
		Cursor cursor = contentResolver.query(DatabaseContract.UserQuizzesProductAssociations.CONTENT_URI, null,
				whereClause, whereArgs, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int columnAssociationId = cursor.getColumnIndex("product_association_id");
				// Rows without a product_association_id column are skipped; an empty or null
				// cursor gives an empty array, never null.
				if (columnAssociationId != -1) {
					list.add(cursor.getInt(columnAssociationId));
				}
			}
			cursor.close();
		}
		return list.stream().mapToInt(i -> i).toArray();
	}

	public static int loadUserQuizzesCount(@NonNull Context context) {
		int count = 0;
		Cursor cursor = context.getContentResolver().query(DatabaseContract.UserQuiz.CONTENT_URI,
				new String[]{"COUNT(*)"}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// COUNT(*) always returns one row, so count stays 0 only when the provider returns
				// null or no row.
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	@NonNull
	public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, boolean joinProductAssociationsIds) {
		return loadUserQuizzesWithStates(context, null, joinProductAssociationsIds);
	}

	/*
	 * States
	 */

	public static ArrayList<UserState> loadUserStates(@NonNull ContentResolver contentResolver,
			@NonNull UserAsset userAsset, boolean nonSyncedOnly) {
		ArrayList<UserState> userStates = new ArrayList<>();
		// Query for entry states.
		String whereClause = null;
		String[] whereArgs = null;
		// Take into account whether the sync status is saved.
		if (nonSyncedOnly) {
			whereClause = "synced=?";
			whereArgs = new String[]{"0"};
		}
		Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserStates.CONTENT_URI, String.valueOf(userAsset.getId()));
		Cursor cursor = contentResolver.query(uri,
				null, whereClause, whereArgs, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				UserState userState = new UserState(cursor);
				userStates.add(userState);
			}
			cursor.close();
		}
		return userStates;
	}

	public static void resetAttachment(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset) {
		AttachmentState attachmentState = attachmentAsset.getAttachmentState();
		// The state is tied to this attachment's id before saving, and its timestamp and time
		// counters are cleared to zero.
		attachmentState.setAttachmentId(attachmentAsset.getId());
		attachmentState.setCurrentTimestamp(null);
		attachmentState.setElapsedSeconds(0);
		attachmentState.setTotalTime(0);
		saveState(context, attachmentState);
	}

	public static void resetCategoryState(@NonNull Context context, @NonNull CategoryAsset categoryAsset,
			boolean save) {
		Debug.v();
		categoryAsset.setCategoryState(createCategoryState(context, categoryAsset.getId(), save));
	}

	public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset,
			boolean forcedReset, boolean save) {
		Debug.v();
		resetFlashcardState(context, flashcardAsset, forcedReset, save, System.currentTimeMillis());
	}

	public static void saveAssetAssociationState(@NonNull Context context, int assetAssociationId, boolean reset) {
		AssetAssociationState state = new AssetAssociationState();
		state.setAssetAssociationId(assetAssociationId);
		// The reset flag decides whether the association is stored as "unviewed" or "viewed".
		state.setState(reset ? "unviewed" : "viewed");
		state.setTimestamp(System.currentTimeMillis());
		saveState(context, state);
	}

	public static void saveRatingState(@NonNull Context context, @NonNull Rateable rateable, String ratingType, @Nullable Integer rating) {
		RatingState ratingState = new RatingState();
		ratingState.setRateableId(rateable.getId());
		ratingState.setRateableType(rateable.getRateableType());
		ratingState.setRatingType(ratingType);
		ratingState.setRating(rating);
		ratingState.setMobileCreatedAt(System.currentTimeMillis());
		// Set the rating state.
		rateable.setRatingState(ratingState);
		saveState(context, ratingState);
	}

	public static <T extends BaseState> void saveState(@NonNull Context context, @NonNull T state) {
		saveState(context, null, state);
	}

	/*
	 * Saving users.
	 */

	public static void saveUser(@NonNull Context context, @NonNull UserAsset userAsset) {
		Debug.v(userAsset);
		Uri userUri = DatabaseContract.User.buildUserIdUri(String.valueOf(userAsset.getId()));
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues contentValues = userAsset.getContentValues();
		int rowsUpdated = contentResolver.update(userUri, contentValues, null, null);
		Debug.v("updated rows: %d", rowsUpdated);
		// This is an upsert: update first, and insert only when no row matched. Both calls use the
		// same user-id uri and values.
		if (rowsUpdated == 0) {
			// Create a new user if row could not be found by updating.
			contentResolver.insert(userUri, contentValues);
		}
		// Update the widget.
		AppWidgetResumeHelper.requestUpdate(context);
	}

	/*
	 * Searching
	 */

	@NonNull
	public static ArrayList<AttachmentAsset> searchAttachments(@NonNull Context context,
			@Nullable HashSet<Integer> categoryTypeIds, @Nullable CharSequence searchText) {
		ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
		Uri uri;
		// Null and empty search text both fall back to the match-everything "%" pattern.
		if (TextUtils.isEmpty(searchText)) {
			// A wild card pattern matcher will ensure we pull up every record for the fts table.
			uri = DatabaseContract.AttachmentsFts.buildAttachmentFts("%");
		} else {
			// Create a search uri including our query.
			uri = DatabaseContract.AttachmentsFts.buildAttachmentFts(String.valueOf(searchText));
		}
		// Load search results.
		StringBuilder whereClause = new StringBuilder();
		ArrayList<String> whereArgsList = new ArrayList<>();
		// The where clause is only built if category type ids are given.
		if (categoryTypeIds != null) {
			// If specific category type ids are included, make sure to only return those search results.
			// Create prepared statement using array.
			if (categoryTypeIds.size() == 0) {
				// Cutoff logic if nothing is found.
				return attachmentAssets;
			} else {
				whereClause.append("categories")
						.append(".")
						.append("category_type_id")
						.append(" IN(");
				Iterator<Integer> iterator = categoryTypeIds.iterator();
				while (iterator.hasNext()) {
					// Get each id at the current iteration.
					int categoryTypeId = iterator.next();
					// Add ? for our prepared statement sql.
					whereClause.append("?");
					// Add the argument as string.
					whereArgsList.add(String.valueOf(categoryTypeId));
					if (iterator.hasNext()) {
						// Add a comma separator if there is a next item.
						whereClause.append(",");
					}
				}
				whereClause.append(")");
			}
		}
		// Convert our where args array list to a string array.
		String[] whereArgs = whereArgsList.toArray(new String[0]);
		Cursor cursor = context.getContentResolver().query(uri,
				AttachmentAsset.getProjection(context), whereClause.toString(), whereArgs,
				"product_associations.sort_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
				// Mark that this attachment was acquired through search results.
				attachmentAsset.getSourceProperties().put(context.getString(R.string.property_av_resource_type),
						context.getString(R.string.value_search_results));
				attachmentAssets.add(attachmentAsset);
			}
			cursor.close();
		}
		return attachmentAssets;
	}

}
