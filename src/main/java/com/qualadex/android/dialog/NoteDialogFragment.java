/*
 * Edits, saves or deletes one note: it builds a NoteState with AssetHelper.createNoteState and
 * passes it to AssetHelper.saveState. Every input comes from the arguments: the navigation item
 * for the title, the current note, and the two assets, which are stored as Parcelables and cast
 * back to Syncable. Save, delete and cancel all close with a null result, so callers learn of
 * changes only through the OnUpdateListener, which is called before the dismissal.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;

/**
 * The user's note on an asset (a topic, a question...): shows the note, if any, for editing, and
 * saves it (one note per asset and context asset: saving replaces the note), or deletes it. The
 * OnUpdateListener gets the saved note, or null after a delete. The navigation item's name, when
 * set, titles the dialog.
 *
 * The noted asset and the context asset must be Parcelable (every asset is).
 */
public class NoteDialogFragment extends BaseDialogFragment {

    private static final String ARGS_NAVIGATION_ITEM = "args_navigation_item";
    private static final String ARGS_NOTE_STATE = "args_note_state";
    private static final String ARGS_NOTABLE_ASSET = "args_notable_asset";
    private static final String ARGS_CONTEXT_ASSET = "args_context_asset";

    /**
     * This listener is not kept in the arguments, so after the fragment is recreated no one is
     * told of saves until it is set again.
     */
    @Nullable
    private OnUpdateListener mOnUpdateListener;

    public interface OnUpdateListener {
        /**
         * @param noteState the saved note, or null when the note was deleted.
         */
        void onUpdate(@Nullable NoteState noteState);
    }

    /**
     * @param noteState    the asset's current note, or null when it has none.
     * @param notableAsset the asset the note is on.
     * @param contextAsset the asset the note is on in the context of, or null.
     */
    public static NoteDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                 @Nullable NoteState noteState,
                                                 @NonNull Syncable notableAsset,
                                                 @Nullable Syncable contextAsset) {
        final NoteDialogFragment fragment = new NoteDialogFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARGS_NAVIGATION_ITEM, navigationItemAsset);
        args.putParcelable(ARGS_NOTE_STATE, noteState);
        // These casts throw ClassCastException for an asset that is not Parcelable; a null context
        // asset passes through as null.
        args.putParcelable(ARGS_NOTABLE_ASSET, (Parcelable) notableAsset);
        args.putParcelable(ARGS_CONTEXT_ASSET, (Parcelable) contextAsset);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnUpdateListener(@Nullable OnUpdateListener onUpdateListener) {
        mOnUpdateListener = onUpdateListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final NavigationItemAsset navigationItemAsset = args.getParcelable(ARGS_NAVIGATION_ITEM);
        final NoteState noteState = args.getParcelable(ARGS_NOTE_STATE);
        final Syncable notableAsset = (Syncable) args.getParcelable(ARGS_NOTABLE_ASSET);
        final Syncable contextAsset = (Syncable) args.getParcelable(ARGS_CONTEXT_ASSET);

        mDialogLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_note, null);

        final TextView title = mDialogLayout.findViewById(R.id.title);
        if (navigationItemAsset != null && !TextUtils.isEmpty(navigationItemAsset.getName())) {
            title.setText(navigationItemAsset.getName());
        }

        final EditText content = mDialogLayout.findViewById(R.id.note_content);
        // The note is copied into the field only on first creation. After recreation the EditText
        // restores the user's unsaved edits itself, and copying again would overwrite them.
        if (noteState != null && savedInstanceState == null) {
            content.setText(noteState.getContentValues().getAsString("content"));
        }

        final View delete = mDialogLayout.findViewById(R.id.btn_delete);
        delete.setVisibility(noteState != null ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> {
            // With no asset or no existing note, the tap stores nothing and only closes the
            // dialog.
            if (notableAsset != null && noteState != null) {
                // The deleted note replaces the saved one (same asset and context).
                final NoteState deletedNoteState = AssetHelper.createNoteState(notableAsset, contextAsset,
                        noteState.getContentValues().getAsString("content"));
                // When createNoteState returns null nothing is stored, but the listener below is
                // still called with null.
                if (deletedNoteState != null) {
                    // The deletion is stored as the same note with its deleted flag set, carrying
                    // the old content, rather than by removing anything here.
                    deletedNoteState.setDeleted(true);
                    AssetHelper.saveState(mContext, deletedNoteState);
                }
                Debug.v("Note deleted");
                if (mOnUpdateListener != null) {
                    mOnUpdateListener.onUpdate(null);
                }
            }
            dismissWithResult(null);
        });

        mDialogLayout.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissWithResult(null));

        mDialogLayout.findViewById(R.id.btn_save).setOnClickListener(v -> {
            // Trimming makes a note of only spaces count as empty; for example, "  hi " is saved
            // as "hi".
            final String text = content.getText().toString().trim();
            if (notableAsset != null) {
                // An empty field with no existing note saves nothing and just closes the dialog.
                if (TextUtils.isEmpty(text)) {
                    // An emptied note is no note.
                    if (noteState != null) {
                        // performClick runs the delete handler, which stores the deletion,
                        // notifies the listener and dismisses; the return keeps this handler from
                        // dismissing a second time.
                        delete.performClick();
                        return;
                    }
                } else {
                    // Saving builds a new NoteState from the two assets and the text instead of
                    // changing the one passed in.
                    final NoteState savedNoteState = AssetHelper.createNoteState(notableAsset, contextAsset, text);
                    if (savedNoteState != null) {
                        AssetHelper.saveState(mContext, savedNoteState);
                        Debug.v("Note saved");
                        if (mOnUpdateListener != null) {
                            // The listener gets the new state, so the caller can show the note
                            // without reloading it.
                            mOnUpdateListener.onUpdate(savedNoteState);
                        }
                    }
                }
            }
            // This is reached after a save, after an empty save with no note, or when the asset is
            // missing.
            dismissWithResult(null);
        });

        return new AlertDialog.Builder(mContext)
                .setView(mDialogLayout)
                .create();
    }
}
