/*
 * A single request type serves every state upload. A caller creates a fresh holder, sets the one
 * field its request needs and hands the holder to Gson.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Request body of the state uploads. Each upload fills only its own field, which names the JSON
 * key the service reads: a list for the batch uploads (flashcard_states, ratings, ...), a single
 * object for the one-by-one uploads (bookmark, highlight, note, checklist_state), the user, the
 * user profile map or a new user quiz. Fields left null are not written.
 */
public class StatesHolder {

    @Expose
    public UserQuizAsset user_quiz_asset;

    @Expose
    public UserAsset user;

    /**
     * Profile entries as string pairs; both keys and values are sent as JSON strings.
     */
    @Expose
    public HashMap<String, String> user_profile;

    @Expose
    public BookmarkState bookmark;

    @Expose
    public HighlightState highlight;

    @Expose
    public NoteState note;

    @Expose
    public ChecklistState checklist_state;

    @Expose
    public ArrayList<PurchaseReceiptAsset> purchase_receipts;

    @Expose
    public ArrayList<FlashcardState> flashcard_states;

    @Expose
    public ArrayList<CategoryState> category_states;

    @Expose
    public ArrayList<UserState> user_states;

    @Expose
    public ArrayList<TopicState> topic_states;

    @Expose
    public ArrayList<AssetAssociationState> asset_association_states;

    @Expose
    public ArrayList<AttachmentState> attachment_states;

    @Expose
    public ArrayList<RatingState> ratings;

    @Expose
    public ArrayList<TodoListItemState> todo_list_item_states;

    /**
     * Leaves every field null, for the caller to fill exactly one.
     */
    public StatesHolder() {
    }
}
