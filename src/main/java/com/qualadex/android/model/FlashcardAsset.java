/*
 * Represents one flashcard question with its answers, attachments, scenario placement and per-user
 * progress, and moves it between three forms: a server record mapped through the @Expose fields, a
 * database row read by the Cursor constructor and written back as ContentValues, and a Parcel. The
 * static projection builders produce the SQL column lists whose rows the Cursor constructor reads,
 * including correlated subqueries for scenario order and for whether the active user holds a free
 * or premium receipt covering the card. createInsertDatabaseOperations and
 * createDeleteDatabaseOperations return content provider batches whose URIs are marked as sync
 * adapter calls. Fields that are not exposed, such as answers, attachments and scenario data, come
 * from joined columns or are filled through setters after construction.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(limit = 5000, path = "flashcards")
@AssetType(type = "Flashcard")
public class FlashcardAsset extends BaseAsset implements Rateable, AssetAssociable
{
	public static final String EXTRA_FLASHCARD_CATEGORY_ID = "extra_flashcard_category_id";

	/**
	 * Column names the Cursor constructor looks up; CATEGORY_ID and SCENARIO_ORDER are also the
	 * aliases the projection builders give their computed columns, so changing a value here
	 * changes both the query and the read.
	 */
	public static final String GROUPING_ID = "grouping_id";
	public static final String ASSET_TRAY_QUESTION_GROUPING_ID = "asset_tray_question_grouping_id";
	public static final String ASSET_TRAY_RATIONALE_GROUPING_ID = "asset_tray_rationale_grouping_id";
	public static final String SCENARIO_ORDER = "scenario_order";
	public static final String CATEGORY_ID = "category_id";

	@Expose
	private int v2_flashcard_id;
	@Expose
	private String question;
	@Expose
	private String rationale;
	@Expose
	private String question_type;
	@Expose
	private int blank_text_columns;
	@Expose
	private int seconds_per_question_delta;
	/**
	 * Stored in the database as JSON array text and parsed back with Gson in the Cursor
	 * constructor.
	 */
	@Expose
	private ArrayList<String> column_headers;
	@Expose
	private String key_takeaway;
	@Expose
	private String exam_tip;
	@Expose
	private int[] attachment_ids;

	/**
	 * These fields are never written by getContentValues; they are filled from joined query
	 * columns, the Parcel or setters.
	 */
	private ArrayList<AnswerAsset> answers;
	private int flashcard_status_id;
	/**
	 * Three states: null when the column is missing or SQL NULL, otherwise true or false.
	 */
	private Boolean correct;
	private int time_in_seconds;
	private ArrayList<AttachmentAsset> attachments;

	private int groupingId;
	private int assetTrayQuestionGroupingId;
	private int assetTrayRationaleGroupingId;

	// scenario questions
	private ArrayList<AssetAssociable> assetAssociables;
	private int scenarioOrder;
	private TopicAsset scenarioBox;

	private int categoryId;
	private int secondaryCategoryId;
	private String asset_association_button_text;
	private int asset_association_order;
	private String asset_association_asset_a_context;

	private String exhibitButtonText;
	private ArrayList<TopicAsset> exhibitTopics;

	private FlashcardState flashcardState;

	/**
	 * Every constructor creates a fresh RatingState, so this is non-null unless a setter is passed
	 * null.
	 */
	@NonNull
	private RatingState ratingState;

	/**
	 * Each constructor starts every collection empty and both state objects fresh, so callers can
	 * iterate or add to them without null checks.
	 */
	public FlashcardAsset()
	{
		attachment_ids = new int[0];
		column_headers = new ArrayList<String>();
		answers = new ArrayList<AnswerAsset>();
		attachments = new ArrayList<AttachmentAsset>();
		assetAssociables = new ArrayList<>();
		exhibitButtonText = null;
		exhibitTopics = new ArrayList<TopicAsset>();
		flashcardState = new FlashcardState();
		ratingState = new RatingState();
	}

	/**
	 * After the base fields, reads exactly the three values writeToParcel writes and in the same
	 * order; every other field keeps its empty default.
	 */
	public FlashcardAsset(Parcel in)
	{
		super(in);
		attachment_ids = new int[0];
		column_headers = new ArrayList<String>();
		answers = new ArrayList<AnswerAsset>();
		attachments = new ArrayList<AttachmentAsset>();
		assetAssociables = new ArrayList<>();
		exhibitButtonText = null;
		exhibitTopics = new ArrayList<TopicAsset>();
		flashcardState = new FlashcardState();
		ratingState = new RatingState();
		categoryId = in.readInt();
		secondaryCategoryId = in.readInt();
		question_type = in.readString();
	}

	/**
	 * The order here must stay in step with the Parcel constructor: base fields, then categoryId,
	 * secondaryCategoryId and question_type.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeInt(categoryId);
		dest.writeInt(secondaryCategoryId);
		dest.writeString(question_type);
	}

	/**
	 * Every column is optional: getColumnIndex returns -1 when the projection lacks it and the
	 * field keeps its default, so this one constructor serves the full, simple, FTS, quiz grouping
	 * and association projections.
	 */
	public FlashcardAsset(Cursor cursor)
	{
		super(cursor);
		attachment_ids = new int[0];
		column_headers = new ArrayList<String>();
		answers = new ArrayList<AnswerAsset>();
		attachments = new ArrayList<AttachmentAsset>();
		assetAssociables = new ArrayList<>();
		exhibitButtonText = null;
		exhibitTopics = new ArrayList<TopicAsset>();
		flashcardState = new FlashcardState();
		ratingState = new RatingState();
		int column;

		column = cursor.getColumnIndex("v2_flashcard_id");
		if (column != -1) {
			v2_flashcard_id = cursor.getInt(column);
		}
		column = cursor.getColumnIndex("question");
		if (column != -1) {
			question = cursor.getString(column);
		}
		column = cursor.getColumnIndex("rationale");
		if (column != -1) {
			rationale = cursor.getString(column);
		}
		column = cursor.getColumnIndex("question_type");
		if (column != -1) {
			question_type = cursor.getString(column);
		}
		column = cursor.getColumnIndex("blank_text_columns");
		if (column != -1) {
			blank_text_columns = cursor.getInt(column);
		}
		column = cursor.getColumnIndex("seconds_per_question_delta");
		if (column != -1) {
			seconds_per_question_delta = cursor.getInt(column);
		}
		column = cursor.getColumnIndex("column_headers");
		if (column != -1) {
			String column_headers_string = cursor.getString(column);
			// Null, empty or "[]" text yields a new empty list without calling Gson; otherwise the
			// JSON is parsed, so ["Yes","No"] gives a two-element list.
			if (TextUtils.isEmpty(column_headers_string) || column_headers_string.equals("[]")) {
				column_headers = new ArrayList<String>();
			} else {
				column_headers = new Gson().fromJson(column_headers_string, new TypeToken<ArrayList<String>>() {}.getType());
			}
		}
		column = cursor.getColumnIndex("key_takeaway");
		if (column != -1) {
			key_takeaway = cursor.getString(column);
		}
		column = cursor.getColumnIndex("exam_tip");
		if (column != -1) {
			exam_tip = cursor.getString(column);
		}
		column = cursor.getColumnIndex("flashcard_status_id");
		if (column != -1) {
			flashcard_status_id = cursor.getInt(column);
		}
		column = cursor.getColumnIndex("correct");
		if (column != -1) {
			// SQL NULL maps to null, 1 to true and any other integer to false, so 0 and 2 both
			// give false.
			correct = cursor.isNull(column) ? null : cursor.getInt(column) == 1 ? true : false;
		}
		column = cursor.getColumnIndex("time_in_seconds");
		if (column != -1) {
			time_in_seconds = cursor.getInt(column);
		}
		// Filled by the CATEGORY_ID alias in the filter and FTS projections, by
		// product_associations.category_id in the full and simple ones, and by the aliased
		// association id in PROJECTION_QUIZ_GROUPINGS.
		column = cursor.getColumnIndex(CATEGORY_ID);
		if (column != -1) {
			categoryId = cursor.getInt(column);
		}
		column = cursor.getColumnIndex("asset_association_button_text");
		if (column != -1) {
			asset_association_button_text = cursor.getString(column);
		}
		column = cursor.getColumnIndex("asset_association_order");
		if (column != -1) {
			asset_association_order = cursor.getInt(column);
		}
		column = cursor.getColumnIndex("asset_association_asset_a_context");
		if (column != -1) {
			asset_association_asset_a_context = cursor.getString(column);
		}
		column = cursor.getColumnIndex(GROUPING_ID);
		if (column != -1) {
			groupingId = cursor.getInt(column);
		}
		column = cursor.getColumnIndex(ASSET_TRAY_QUESTION_GROUPING_ID);
		if (column != -1) {
			assetTrayQuestionGroupingId = cursor.getInt(column);
		}
		column = cursor.getColumnIndex(ASSET_TRAY_RATIONALE_GROUPING_ID);
		if (column != -1) {
			assetTrayRationaleGroupingId = cursor.getInt(column);
		}
		column = cursor.getColumnIndex(SCENARIO_ORDER);
		if (column != -1) {
			scenarioOrder = cursor.getInt(column);
		}
	}

	/**
	 * Adds the flashcard columns to the base values; column_headers goes in as JSON, and an empty
	 * list becomes "[]", which the Cursor constructor turns back into an empty list.
	 */
	public ContentValues getContentValues()
	{
		ContentValues values = super.getContentValues();
		values.put("v2_flashcard_id", v2_flashcard_id);
		values.put("question", question);
		values.put("rationale", rationale);
		values.put("question_type", question_type);
		values.put("blank_text_columns", blank_text_columns);
		values.put("seconds_per_question_delta", seconds_per_question_delta);
		values.put("column_headers", new Gson().toJson(column_headers));
		values.put("key_takeaway", key_takeaway);
		values.put("exam_tip", exam_tip);
		return values;
	}

	public Uri getDatabaseUri()
	{
		return DatabaseContract.Flashcards.CONTENT_URI;
	}

	/**
	 * The first operation inserts the card row and each attachment id adds one insert into this
	 * card's attachments URI; with no attachment ids the batch holds only the card insert. The id
	 * field must already be set, because it keys the attachments URI and every link row.
	 */
	public ArrayList<ContentProviderOperation> createInsertDatabaseOperations()
	{
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// insert
		operations.add(
			ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
				.withValues(getContentValues())
				.build()
		);

		// insert attachments
		Uri attachmentsUri = DatabaseContract.Flashcards.buildAttachmentsDirUri(String.valueOf(id));
		// Built once before the loop, since every link row goes to the same URI.
		Uri attachmentsSyncAdapterUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(attachmentsUri);
		for (int attachmentId : attachment_ids) {
			ContentValues values = new ContentValues();
			values.put("flashcard_id", this.id);
			values.put("attachment_id", attachmentId);

			operations.add(
				ContentProviderOperation.newInsert(attachmentsSyncAdapterUri)
					.withValues(values)
					.build()
			);
		}

		return operations;
	}

	/**
	 * Removes the card row by id and then every flashcard_states row whose flashcard_id matches,
	 * both through sync adapter URIs.
	 */
	public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations()
	{
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// delete
		operations.add(
			ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
				.withSelection("id=?", new String[]{String.valueOf(id)})
				.build()
		);

		// delete flashcard states
		operations.add(
			ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardStates.CONTENT_URI))
				.withSelection("flashcard_id=?", new String[]{String.valueOf(id)})
				.build()
		);

		return operations;
	}

	/**
	 * Builds an EXISTS subquery that yields 1 when userId has a receipt active at time, where
	 * starts_at is at or before time and expires_at is 0 or later than time, whose order covers a
	 * category that links this flashcard as 'V3Flashcard' in the outer row's product_associations
	 * category. The outer query must therefore expose flashcards and product_associations. With
	 * includeAlias and isFree false the text ends in "is_free=0)))
	 * purchase_order_premium_purchased".
	 */
	public static String getPurchasableInfoQuery(@NonNull String time, @NonNull String userId, boolean isFree, boolean includeAlias)
	{
		return "(SELECT EXISTS (SELECT 1 FROM purchase_receipts"
			+ " INNER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id"
			+ " INNER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id"
			+ " INNER JOIN product_associations as pas ON purchase_orders_categories.category_id=pas.category_id AND pas.asset_type='V3Flashcard'"
			+ " WHERE (pas.asset_id=flashcards.id AND pas.category_id=product_associations.category_id)"
			+ " AND (purchase_receipts.starts_at<=" + time
			+ " AND (purchase_receipts.expires_at=0 OR purchase_receipts.expires_at>" + time + "))"
			+ " AND (purchase_receipts.user_id=" + userId + ")"
			+ " AND (purchase_orders.is_free=" + (isFree ? "1" : "0") + ")))"
			+ (includeAlias ? " " + (isFree ? "purchase_order_free" : "purchase_order_premium_purchased") : "");
	}

	/**
	 * The active user id and the current milliseconds are written into the SQL text, so each call
	 * produces a snapshot fixed at call time.
	 */
	public static String[] getProjectionFilters(@NonNull Context context)
	{
		String userId = String.valueOf(UserHelper.getActiveUser(context));
		String currentTimestamp = String.valueOf(System.currentTimeMillis());

		// True when the association's visibility is 1 or the active user's row has previewer 1; IS
		// makes a NULL value compare as false instead of yielding NULL.
		String previewerCheck = "(product_associations.visibility IS 1"
			+ " OR (SELECT previewer FROM user"
			+ " WHERE user.id=" + userId
			+ ") IS 1)";

		// The scenario_order subquery picks the sort_order of an association that links a
		// 'Scenario Box' grouping in the row's category to this flashcard, subject to the
		// previewer check, and the Cursor constructor reads it into scenarioOrder.
		return new String[] {
			DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"), // first column has to be part of the distinct group by
			"flashcards.question",
			"categories.id AS " + CATEGORY_ID,
			"flashcards.question_type",
			"flashcard_states.correct",
			"(SELECT asset_associations.sort_order"
				+ " FROM asset_associations"
				+ " LEFT OUTER JOIN product_associations as pas ON pas.category_id"
					+ "=categories.id AND pas.asset_type='Grouping'"
				+ " LEFT OUTER JOIN groupings ON groupings.id=pas.asset_id"
					+ " AND groupings.grouping_type='Scenario Box'"
				+ " WHERE asset_associations.asset_a_type='Grouping'"
					+ " AND asset_associations.asset_b_type='V3Flashcard'"
					+ " AND asset_associations.asset_b_id=flashcards.id"
					+ " AND asset_associations.asset_a_id=groupings.id"
					+ " AND " + previewerCheck
			+ ") " + SCENARIO_ORDER,
			getPurchasableInfoQuery(currentTimestamp, userId, true, true),
			getPurchasableInfoQuery(currentTimestamp, userId, false, true),
		};
	}

	/**
	 * Full column set for loading a card's content; the category comes from
	 * product_associations.category_id, and the two purchase flags come last.
	 */
	public static String[] getProjection(@NonNull Context context)
	{
		String userId = String.valueOf(UserHelper.getActiveUser(context));
		String currentTimestamp = String.valueOf(System.currentTimeMillis());

		return new String[] {
			"flashcards.id",
			"flashcards.v2_flashcard_id",
			"flashcards.question",
			"flashcards.rationale",
			"flashcards.question_type",
			"flashcards.blank_text_columns",
			"flashcards.seconds_per_question_delta",
			"flashcards.column_headers",
			"flashcards.key_takeaway",
			"flashcards.exam_tip",
			"product_associations.category_id",
			getPurchasableInfoQuery(currentTimestamp, userId, true, true),
			getPurchasableInfoQuery(currentTimestamp, userId, false, true),
		};
	}

	/**
	 * Short column set for search results: category, id and question, plus both purchase flags.
	 */
	public static String[] getProjectionFts(@NonNull Context context)
	{
		String userId = String.valueOf(UserHelper.getActiveUser(context));
		String currentTimestamp = String.valueOf(System.currentTimeMillis());

		return new String[] {
			DatabaseContractHelper.formatQueryDistinctParameter("categories.id AS " + CATEGORY_ID), // first column has to be part of the distinct group by
			"flashcards.id",
			"flashcards.question",
			getPurchasableInfoQuery(currentTimestamp, userId, true, true),
			getPurchasableInfoQuery(currentTimestamp, userId, false, true),
		};
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no Parcelable content flags are set.
		return 0;
	}

	public ArrayList<AnswerAsset> getAnswers()
	{
		return answers;
	}

	public ArrayList<AssetAssociable> getAssetAssociables()
	{
		return assetAssociables;
	}

	@Override
	public String getAssetAssociationAssetAContext()
	{
		return asset_association_asset_a_context;
	}

	@Override
	public String getAssetAssociationButtonText()
	{
		return asset_association_button_text;
	}

	/**
	 * Flashcards supply no display type, so callers always receive null here.
	 */
	@Override
	public String getAssetAssociationDisplayType()
	{
		return null;
	}

	@Override
	public int getAssetAssociationOrder()
	{
		return asset_association_order;
	}

	/**
	 * Reports the base asset id as this asset's id in associations.
	 */
	@Override
	public int getAssetId()
	{
		return getId();
	}

	public int getAssetTrayQuestionGroupingId()
	{
		return assetTrayQuestionGroupingId;
	}

	public int getAssetTrayRationaleGroupingId()
	{
		return assetTrayRationaleGroupingId;
	}

	public int[] getAttachmentIds()
	{
		return attachment_ids;
	}

	public ArrayList<AttachmentAsset> getAttachments()
	{
		return attachments;
	}

	public int getBlankTextColumns()
	{
		return blank_text_columns;
	}

	public int getCategoryId()
	{
		return categoryId;
	}

	public ArrayList<String> getColumnHeaders()
	{
		return column_headers;
	}

	public Boolean getCorrect()
	{
		return correct;
	}

	public String getExamTip()
	{
		return exam_tip;
	}

	public String getExhibitButtonText()
	{
		return exhibitButtonText;
	}

	public ArrayList<TopicAsset> getExhibitTopics()
	{
		return exhibitTopics;
	}

	public FlashcardState getFlashcardState()
	{
		return flashcardState;
	}

	public int getFlashcardStatusId()
	{
		return flashcard_status_id;
	}

	public int getGroupingId()
	{
		return groupingId;
	}

	public String getKeyTakeaway()
	{
		return key_takeaway;
	}

	public String getQuestion()
	{
		return question;
	}

	/**
	 * Replaces a missing type with MULTIPLE_CHOICE and stores it, so once this has run,
	 * getContentValues, writeToParcel and equals also see the default.
	 */
	@NonNull
	public String getQuestionType()
	{
		if (question_type == null) {
			question_type = QuestionType.MULTIPLE_CHOICE;
		}
		return question_type;
	}

	@Override
	public String getRateableType()
	{
		return "FlashcardExplanation";
	}

	@NonNull
	@Override
	public RatingState getRatingState()
	{
		return ratingState;
	}

	public String getRationale()
	{
		return rationale;
	}

	public TopicAsset getScenarioBox()
	{
		return scenarioBox;
	}

	public int getScenarioOrder()
	{
		return scenarioOrder;
	}

	public int getSecondaryCategoryId()
	{
		return secondaryCategoryId;
	}

	public int getSecondsPerQuestionDelta()
	{
		return seconds_per_question_delta;
	}

	public int getTimeInSeconds()
	{
		return time_in_seconds;
	}

	public int getV2FlashcardId()
	{
		return v2_flashcard_id;
	}

	/**
	 * With rate limiting on, the card counts as free exactly while credits remain, bypassing the
	 * base class check; otherwise the base class decides.
	 */
	@Override
	public boolean isPurchaseOrderFree(@NonNull Context context)
	{
		if (RateLimitHelper.getRateLimitEnabled()) {
			return RateLimitHelper.hasRemainingCredits();
		} else {
			return super.isPurchaseOrderFree(context);
		}
	}

	public void setAnswers(ArrayList<AnswerAsset> answers)
	{
		this.answers = answers;
	}

	public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables)
	{
		this.assetAssociables = assetAssociables;
	}

	@Override
	public void setAssetAssociationButtonText(String buttonText)
	{
		asset_association_button_text = buttonText;
	}

	@Override
	public void setAssetAssociationOrder(int order)
	{
		asset_association_order = order;
	}

	public void setAssetTrayQuestionGroupingId(int assetTrayQuestionGroupingId)
	{
		this.assetTrayQuestionGroupingId = assetTrayQuestionGroupingId;
	}

	public void setAssetTrayRationaleGroupingId(int assetTrayRationaleGroupingId)
	{
		this.assetTrayRationaleGroupingId = assetTrayRationaleGroupingId;
	}

	/**
	 * Must not be null when createInsertDatabaseOperations runs, because that method loops over
	 * this array.
	 */
	public void setAttachmentIds(int[] attachmentIds)
	{
		this.attachment_ids = attachmentIds;
	}

	public void setAttachments(ArrayList<AttachmentAsset> attachments)
	{
		this.attachments = attachments;
	}

	public void setBlankTextColumns(int blankTextColumns)
	{
		this.blank_text_columns = blankTextColumns;
	}

	public void setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;
	}

	public void setColumnHeaders(ArrayList<String> columnHeaders)
	{
		this.column_headers = columnHeaders;
	}

	public void setCorrect(Boolean correct)
	{
		this.correct = correct;
	}

	public void setExamTip(String exam_tip)
	{
		this.exam_tip = exam_tip;
	}

	public void setExhibitButtonText(String exhibitButtonText)
	{
		this.exhibitButtonText = exhibitButtonText;
	}

	public void setExhibitTopics(ArrayList<TopicAsset> exhibitTopics)
	{
		this.exhibitTopics = exhibitTopics;
	}

	public void setFlashcardState(FlashcardState flashcardState)
	{
		this.flashcardState = flashcardState;
	}

	public void setFlashcardStatusId(int flashcardStatusId)
	{
		this.flashcard_status_id = flashcardStatusId;
	}

	public void setGroupingId(int groupingId)
	{
		this.groupingId = groupingId;
	}

	public void setKeyTakeaway(String keyTakeaway)
	{
		this.key_takeaway = keyTakeaway;
	}

    public void setQuestion(String question)
    {
        this.question = question;
    }

	public void setQuestionType(String questionType)
	{
		this.question_type = questionType;
	}

	@Override
	public void setRatingState(@NonNull RatingState ratingState)
	{
		this.ratingState = ratingState;
	}

	public void setRationale(String rationale)
	{
		this.rationale = rationale;
	}

	public void setScenarioBox(TopicAsset scenarioBox)
	{
		this.scenarioBox = scenarioBox;
	}

	public void setScenarioOrder(int scenarioOrder)
	{
		this.scenarioOrder = scenarioOrder;
	}

	public void setSecondaryCategoryId(int secondaryCategoryId)
	{
		this.secondaryCategoryId = secondaryCategoryId;
	}

	public void setSecondsPerQuestionDelta(int secondsPerQuestionDelta)
	{
		this.seconds_per_question_delta = secondsPerQuestionDelta;
	}

	public void setTimeInSeconds(int timeInSeconds)
	{
		this.time_in_seconds = timeInSeconds;
	}

	public void setV2FlashcardId(int v2FlashcardId)
	{
		this.v2_flashcard_id = v2FlashcardId;
	}

	/**
	 * getClass is compared, so a subclass instance never equals a FlashcardAsset; the base fields
	 * and every field here except attachment_ids are compared, and question_type is read raw, so
	 * null differs from "Multiple Choice" until getQuestionType fills it.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		FlashcardAsset that = (FlashcardAsset) o;
		return v2_flashcard_id == that.v2_flashcard_id &&
			blank_text_columns == that.blank_text_columns &&
			seconds_per_question_delta == that.seconds_per_question_delta &&
			asset_association_order == that.asset_association_order &&
			flashcard_status_id == that.flashcard_status_id &&
			time_in_seconds == that.time_in_seconds &&
			categoryId == that.categoryId &&
			secondaryCategoryId == that.secondaryCategoryId &&
			groupingId == that.groupingId &&
			assetTrayQuestionGroupingId == that.assetTrayQuestionGroupingId &&
			assetTrayRationaleGroupingId == that.assetTrayRationaleGroupingId &&
			scenarioOrder == that.scenarioOrder &&
			Objects.equals(question, that.question) &&
			Objects.equals(rationale, that.rationale) &&
			Objects.equals(question_type, that.question_type) &&
			Objects.equals(column_headers, that.column_headers) &&
			Objects.equals(key_takeaway, that.key_takeaway) &&
			Objects.equals(exam_tip, that.exam_tip) &&
			Objects.equals(answers, that.answers) &&
			Objects.equals(attachments, that.attachments) &&
			Objects.equals(assetAssociables, that.assetAssociables) &&
			Objects.equals(exhibitButtonText, that.exhibitButtonText) &&
			Objects.equals(exhibitTopics, that.exhibitTopics) &&
			Objects.equals(flashcardState, that.flashcardState) &&
			Objects.equals(ratingState, that.ratingState) &&
			Objects.equals(asset_association_button_text, that.asset_association_button_text) &&
			Objects.equals(asset_association_asset_a_context, that.asset_association_asset_a_context) &&
			Objects.equals(correct, that.correct) &&
			Objects.equals(scenarioBox, that.scenarioBox);
	}

	/**
	 * List columns with per-user progress from flashcard_states, so a list can show correct and
	 * time_in_seconds without rationale or purchase flags.
	 */
	public static final String PROJECTION_SIMPLE[] = {
		"flashcards.id",
		"flashcards.question",
		"flashcards.question_type",
		"product_associations.category_id",
		"flashcard_states.correct",
		"flashcard_states.time_in_seconds",
	};

	/**
	 * Aliases asset_associations.id as category_id, so cards read through this projection carry
	 * the association id in categoryId.
	 */
	public static final String PROJECTION_QUIZ_GROUPINGS[] = {
		DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
		"flashcards.question",
		"asset_associations.id AS category_id",
		"flashcard_states.correct",
		"flashcard_states.time_in_seconds",
	};

	/**
	 * The aliases match the names the Cursor constructor looks up, which fills the AssetAssociable
	 * button text, order and context fields.
	 */
	public static final String PROJECTION_ASSET_ASSOCIATION[] = {
		DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
		"flashcards.question_type",
		// AssetAssociables fields
		"asset_associations.button_text"
			+ " AS asset_association_button_text",
		"asset_associations.sort_order"
			+ " AS asset_association_order",
		"asset_associations.asset_a_context"
			+ " AS asset_association_asset_a_context",
	};

	/**
	 * String values stored in question_type; getQuestionType falls back to MULTIPLE_CHOICE when
	 * none is set.
	 */
	public @interface QuestionType
	{
		String BLANK_TEXT_COMPLETION = "Blank Text Completion";
		String BOWTIE = "Bowtie";
		String CLOZE_DROPDOWN = "Cloze / Dropdown";
		String DATE_PICKER = "Date Picker";
		String DRAG_AND_DROP = "Drag and Drop";
		String FLIPCARD = "Flipcard";
		String FRACTIONAL_NUMERIC_ENTRY = "Fractional Numeric Entry";
		String HIGHLIGHT = "Highlight";
		String HOTSPOT = "Hotspot";
		String MATRIX_GRID = "Matrix Grid";
		String MULTIPLE_CHOICE = "Multiple Choice";
		String NUMERIC_ENTRY = "Numeric Entry";
		String ORDERED_RESPONSE = "Ordered Response";
		String SATA = "SATA";
		String SINGLE_CORRECT_SATA = "Single Correct SATA";
	}

	/**
	 * Recreates cards through the Parcel constructor, so only the base fields, both category ids
	 * and question_type survive parceling.
	 */
	public static final Parcelable.Creator<FlashcardAsset> CREATOR = new Parcelable.Creator<FlashcardAsset>() {
		@Override
		public FlashcardAsset createFromParcel(Parcel in) {
			return new FlashcardAsset(in);
		}

		@Override
		public FlashcardAsset[] newArray(int size) {
			return new FlashcardAsset[size];
		}
	};
}
