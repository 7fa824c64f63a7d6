/*
 * setTodoListType stores the list type and the attachment flag and must run before doWork. doWork
 * then finds the to-do list of that type and loads its active item states, passing the attachment
 * flag through.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemState;

import java.util.ArrayList;

/**
 * The active items of the to-do list of one type, in list order, each state joined with its
 * to-do list item. Items completed today are included, so a finished list still shows as done.
 */
public class TodoListItemStatesViewModel extends BaseViewModel<ArrayList<TodoListItemState>> {

	private String mTodoListType;
	private boolean mLoadAttachments;

	/**
	 * @param todoListType    The to-do list type, for example "main".
	 * @param loadAttachments Whether each item's attachment (image, or audio and video duration) is loaded too.
	 */
	public void setTodoListType(@NonNull String todoListType, boolean loadAttachments) {
		mTodoListType = todoListType;
		mLoadAttachments = loadAttachments;
	}

	@Override
	public ArrayList<TodoListItemState> doWork(@NonNull Context context) {
		Debug.v("todoListType: %s", mTodoListType);

		// Requires setTodoListType first.
		TodoListAsset todoListAsset = AssetHelper.loadTodoListAsset(context, mTodoListType);
		// An unknown type gives an empty list, not null, so this branch always delivers a list.
		if (todoListAsset == null) {
			return new ArrayList<>();
		}

		// mLoadAttachments is passed through unchanged; the other two flags are the same on every
		// call from this view model.
		return AssetHelper.loadActiveTodoListItemStatesForListId(context, todoListAsset, true, true, mLoadAttachments);
	}
}
