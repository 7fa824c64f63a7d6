/*
 * Carries a checklist between Gson with its nested items, the database, parcels and cursors. On
 * insert it yields BaseAsset's operations for the checklist row followed by operations that
 * replace the checklist's stored items; on delete it adds the removal of those items. Read through
 * the joined projections it also carries the user's ChecklistState and, for the item-action
 * projection, the matching item id; getContentValues writes neither. The parcel constructor must
 * read fields in the order writeToParcel writes them.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A checklist: a titled list of items for a context (e.g. "Onboarding" or "AddOn") and a
 * classification. The service sends each checklist with its items, and the checklist's insert
 * stores them too. Read back from a cursor, a checklist carries the user's state of it; its items
 * are loaded separately.
 */
@Api(path = "checklists")
public class ChecklistAsset extends BaseAsset {

    /**
     * The checklist's columns and those of the user's checklist state, aliased with the
     * "checklist_states_" prefix that ChecklistState(Cursor, true) reads. For the Checklists URIs,
     * whose query joins the user's states; a checklist without a state has NULL state columns.
     */
    public static final String[] PROJECTION_WITH_STATE = {
            "checklists.id",
            "checklists.display_name",
            "checklists.classification_id",
            "checklists.context",
            "checklists.created_at",
            "checklists.updated_at",
            "checklist_states._id AS checklist_states__id",
            "checklist_states.user_id AS checklist_states_user_id",
            "checklist_states.synced AS checklist_states_synced",
            "checklist_states.checklist_id AS checklist_states_checklist_id",
            "checklist_states.completed_checklist_item_ids AS checklist_states_completed_checklist_item_ids",
            "checklist_states.completed AS checklist_states_completed",
            "checklist_states.created_at AS checklist_states_created_at",
            "checklist_states.updated_at AS checklist_states_updated_at",
    };

    /**
     * {@link #PROJECTION_WITH_STATE} and the id of the matching checklist item, for
     * {@code ChecklistItems.buildChecklistItemActionUri}: one row per item whose action is done.
     */
    public static final String[] PROJECTION_WITH_STATE_AND_CHECKLIST_ITEM_ID = concat(PROJECTION_WITH_STATE, new String[]{
            "checklist_items.id AS checklist_item_id",
    });

    @Expose
    private String display_name;

    /**
     * Null for a checklist of no particular classification.
     */
    @Expose
    private Integer classification_id;

    @Expose
    private String context;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * Null on an instance from the no-arg constructor until set; the cursor constructor starts it
     * empty, since the items are not in the checklist's row.
     */
    @Expose
    private ArrayList<ChecklistItemAsset> checklist_items;

    /**
     * The user's state of the checklist, read with the checklist from a cursor. A user without a
     * state row gets an empty state (id 0) of this checklist.
     */
    private ChecklistState checklistState;

    /**
     * The item id of {@link #PROJECTION_WITH_STATE_AND_CHECKLIST_ITEM_ID}; 0 otherwise.
     */
    private int checklistItemId;

    /**
     * Unparcels through the private parcel constructor.
     */
    public static final Parcelable.Creator<ChecklistAsset> CREATOR = new Parcelable.Creator<ChecklistAsset>() {
        @Override
        public ChecklistAsset createFromParcel(Parcel in) {
            return new ChecklistAsset(in);
        }

        @Override
        public ChecklistAsset[] newArray(int size) {
            return new ChecklistAsset[size];
        }
    };

    public ChecklistAsset() {
    }

    public ChecklistAsset(Cursor cursor) {
        super(cursor);
        // The list is non-null, so createInsertDatabaseOperations on a checklist read from a
        // cursor still emits the delete of its stored items and then inserts none.
        checklist_items = new ArrayList<>();

        int index;

        index = cursor.getColumnIndex("display_name");
        if (index != -1) {
            display_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("classification_id");
        // The isNull check keeps classification_id null for a NULL column, so getContentValues
        // writes NULL back rather than 0; getInt would have turned it into 0.
        if (index != -1 && !cursor.isNull(index)) {
            classification_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("context");
        if (index != -1) {
            context = cursor.getString(index);
        }

        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }

        // Only the item-action projection has this alias; with any other projection the id stays
        // 0.
        index = cursor.getColumnIndex("checklist_item_id");
        if (index != -1) {
            checklistItemId = cursor.getInt(index);
        }

        // The alias of the state's _id marks that the state columns are in the projection; the
        // joined row supplies them, as NULLs when the user has no state.
        if (cursor.getColumnIndex("checklist_states__id") != -1) {
            checklistState = new ChecklistState(cursor, true);
            // The state is this checklist's even when the user has none yet.
            checklistState.setChecklistId(id);
        }
    }

    private ChecklistAsset(Parcel in) {
        super(in);
        display_name = in.readString();
        // readValue and writeValue carry the Integer together with its null, which readInt and
        // writeInt could not.
        classification_id = (Integer) in.readValue(Integer.class.getClassLoader());
        context = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        // A list written as null comes back null from createTypedArrayList, so a checklist without
        // items keeps that null across the parcel.
        checklist_items = in.createTypedArrayList(ChecklistItemAsset.CREATOR);
        // readParcelable gives back null when null was written, so a checklist without a state
        // stays without one.
        checklistState = in.readParcelable(ChecklistState.class.getClassLoader());
        checklistItemId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(display_name);
        dest.writeValue(classification_id);
        dest.writeString(context);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeTypedList(checklist_items);
        dest.writeParcelable(checklistState, flags);
        // Last, matching the parcel constructor's final read.
        dest.writeInt(checklistItemId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Checklists.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the checklist's own columns; the items, the state and checklistItemId do not go
        // into the row.
        ContentValues values = super.getContentValues();
        values.put("display_name", display_name);
        // A null classification is put as NULL.
        values.put("classification_id", classification_id);
        values.put("context", context);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    /**
     * The checklist row, then its items: the stored items of the checklist are deleted and each
     * item that is not marked deleted is inserted, so the stored items are the ones sent.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The base operations for the checklist row come first, so within the batch the items
        // follow their checklist.
        ArrayList<ContentProviderOperation> operations = super.createInsertDatabaseOperations();

        // A null list leaves the stored items untouched, while an empty list removes them all.
        if (checklist_items != null) {
            // The delete has to come before the inserts; placed after them, it would remove the
            // items just inserted.
            operations.add(ContentProviderOperation
                    .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.ChecklistItems.CONTENT_URI))
                    .withSelection("checklist_id=?", new String[]{String.valueOf(id)})
                    .build());

            for (ChecklistItemAsset checklistItemAsset : checklist_items) {
                // Items marked deleted are only skipped, and the delete above has already removed
                // their stored rows, so they end up gone.
                if (!checklistItemAsset.isDeleted()) {
                    // The item is stored under this checklist, whatever checklist_id it was sent
                    // with.
                    ContentValues values = checklistItemAsset.getContentValues();
                    values.put("checklist_id", id);
                    operations.add(ContentProviderOperation
                            .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(checklistItemAsset.getDatabaseUri()))
                            .withValues(values)
                            .build());
                }
            }
        }

        return operations;
    }

    /**
     * The checklist row and its items.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // The items are removed with the same selection as on insert, whether or not
        // checklist_items is loaded on this object.
        ArrayList<ContentProviderOperation> operations = super.createDeleteDatabaseOperations();

        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.ChecklistItems.CONTENT_URI))
                .withSelection("checklist_id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    /**
     * The classification the checklist is for; 0 when it is for every classification.
     */
    public int getClassificationId() {
        // For example, a null classification_id gives 0 and a classification_id of 5 gives 5.
        return classification_id != null ? classification_id : 0;
    }

    @Nullable
    public ChecklistState getChecklistState() {
        return checklistState;
    }

    public void setChecklistState(@Nullable ChecklistState checklistState) {
        this.checklistState = checklistState;
    }

    public ArrayList<ChecklistItemAsset> getChecklistItems() {
        return checklist_items;
    }

    public void setChecklistItems(ArrayList<ChecklistItemAsset> checklistItems) {
        this.checklist_items = checklistItems;
    }

    /**
     * The id from the item-action projection, or 0 when the checklist was read without it.
     */
    public int getChecklistItemId() {
        return checklistItemId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ChecklistAsset that = (ChecklistAsset) o;
        // The items and the state are compared too, so a checklist read from a cursor, with an
        // empty item list, differs from the same checklist sent with its items.
        return created_at == that.created_at &&
                updated_at == that.updated_at &&
                checklistItemId == that.checklistItemId &&
                Objects.equals(display_name, that.display_name) &&
                Objects.equals(classification_id, that.classification_id) &&
                Objects.equals(context, that.context) &&
                Objects.equals(checklist_items, that.checklist_items) &&
                Objects.equals(checklistState, that.checklistState);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal checklists give equal hashes.
        return Objects.hash(super.hashCode(), display_name, classification_id, context, created_at, updated_at,
                checklist_items, checklistState, checklistItemId);
    }
}
