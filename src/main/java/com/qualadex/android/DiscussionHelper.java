/*
 * Sends the requests for flashcard discussions and reads the product vars that switch the feature
 * and its parts on. Each request is built with NetworkClient.Builder against a URL made from the
 * base, the path on DiscussionAsset's Api annotation, and the discussion id when one comment is
 * targeted. Each carries the active user loaded at call time, and results go to the caller's
 * callback. errorResponse is the shared way to show a failed result to the user.
 */
package com.qualadex.android;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Flashcard discussions: the product vars that switch them and their parts on, and the calls that
 * post, edit, follow and delete comments on the API ("discussions", see DiscussionAsset's Api
 * annotation). Every call is made as the active user and reports to the given callback on the main
 * thread.
 */
public class DiscussionHelper {

    /**
     * Every discussion URL starts with this base, followed by the path from DiscussionAsset's Api
     * annotation.
     */
    private static final String API_BASE = "https://web-service.example/api/v3/";

    /**
     * NetworkClient's status for a request that found no network.
     */
    private static final int STATUS_NO_NETWORK = 999;

    /**
     * Deletes the comment.
     */
    public static void deleteComment(@NonNull Context context,
                                     @NonNull DiscussionAsset discussionAsset,
                                     @NonNull NetworkClient.Callback callback) {
        Debug.v("discussionId: %d", discussionAsset.getId());
        // A DELETE with no request body; the comment is chosen only by the id in the URL.
        new NetworkClient.Builder(context)
                .method(NetworkClient.Method.DELETE)
                .url(getDiscussionUrl(discussionAsset.getId()))
                .userAsset(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)))
                .callback(callback)
                .buildAndExecute();
    }

    /**
     * Tells the user a discussion request failed: a dialog when there was no network, otherwise a
     * toast with the server's error message.
     */
    public static void errorResponse(@Nullable Context context, @NonNull Response response) {
        Debug.v("response: %s", response);
        // A null context, for example once the screen is gone, means nothing is shown.
        if (context == null) {
            return;
        }
        if (response.getStatus() == STATUS_NO_NETWORK) {
            new CustomDialogFragment.Builder(context)
                    .setTitle(R.string.discussion_offline_dialog_title)
                    .setSubTitle(R.string.discussion_offline_dialog_text)
                    .setPositiveButton(R.string.okay, null)
                    .create()
                    .show();
        } else {
            // The server's error message is used when one can be read from the response, otherwise
            // the generic bad-request text.
            String message = UserUtils.getErrorMessage(response, context.getString(R.string.api_bad_request));
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Follows the comment's discussion, or stops following it when the user already does. The
     * caller flips {@link DiscussionAsset#isFollowing()} on success.
     */
    public static void followDiscussion(@NonNull Context context,
                                        @NonNull DiscussionAsset discussionAsset,
                                        @NonNull NetworkClient.Callback callback) {
        Debug.v("discussionId: %d, following: %b", discussionAsset.getId(), discussionAsset.isFollowing());
        JsonObject body = new JsonObject();
        // The body asks for the opposite of the current flag: a discussion being followed sends
        // false, one not followed sends true.
        body.addProperty("following", !discussionAsset.isFollowing());

        new NetworkClient.Builder(context)
                .method(NetworkClient.Method.PUT)
                .url(getDiscussionUrl(discussionAsset.getId()))
                .requestBody(body.toString())
                .userAsset(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)))
                .callback(callback)
                .buildAndExecute();
    }

    public static boolean isDiscussionEnabled(@NonNull Context context) {
        // Each of these flags is off (false) when its product var is not set.
        return AssetHelper.loadProductVar(context, context.getString(R.string.discussion_enabled), false);
    }

    public static boolean isDiscussionFollowEnabled(@NonNull Context context) {
        return AssetHelper.loadProductVar(context, context.getString(R.string.discussion_follow), false);
    }

    public static boolean isHideDiscussionDateEnabled(@NonNull Context context) {
        return AssetHelper.loadProductVar(context, context.getString(R.string.hide_discussion_date), false);
    }

    /**
     * Whether the comment being written is a top-level comment rather than a reply.
     *
     * @param parent      the comment being edited, or the comment being replied to; for a new
     *                    top-level comment, an unsaved asset (id 0) naming the flashcard.
     * @param editComment whether parent is being edited.
     */
    public static boolean isRootComment(@NonNull DiscussionAsset parent, boolean editComment) {
        // When editing, a comment with no parent id is top-level; when writing, the parent being
        // the unsaved placeholder with id 0 makes it top-level, and any saved id makes it a reply.
        return editComment ? parent.getParentId() == null : parent.getId() == 0;
    }

    /**
     * Sends a comment: edits parent's message when editComment is set, otherwise posts a new
     * comment on parent's resource, as a reply to parent unless parent is the unsaved top-level
     * placeholder.
     */
    public static void pushCommentToApi(@NonNull Context context,
                                        @NonNull DiscussionAsset parent,
                                        @NonNull String message,
                                        boolean editComment,
                                        @NonNull NetworkClient.Callback callback) {
        Debug.v("parent: %d, editComment: %b", parent.getId(), editComment);
        JsonObject body = new JsonObject();
        body.addProperty("message", message);

        NetworkClient.Builder builder = new NetworkClient.Builder(context);
        if (editComment) {
            // An edit sends only the new message, to the URL of the comment being edited.
            builder.method(NetworkClient.Method.PUT)
                    .url(getDiscussionUrl(parent.getId()));
        } else {
            // A new comment is tied to the same resource as parent, whether parent is the
            // placeholder or a saved comment.
            body.addProperty("resource_id", parent.getResourceId());
            body.addProperty("resource_type", parent.getResourceType());
            if (!isRootComment(parent, false)) {
                // parent_id is left out for a top-level comment, which is how the server tells it
                // from a reply.
                body.addProperty("parent_id", parent.getId());
            }
            // A new comment is POSTed to the collection path, with no id in the URL.
            builder.method(NetworkClient.Method.POST)
                    .url(API_BASE + DiscussionAsset.class.getAnnotation(Api.class).path());
        }

        // The body is finished for either branch before it is serialized here, so no property can
        // be added after this point.
        builder.requestBody(body.toString())
                .userAsset(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)))
                .callback(callback)
                .buildAndExecute();
    }

    @NonNull
    private static String getDiscussionUrl(int discussionId) {
        // Builds base, then annotation path, then "/" and the id; an id of 7 ends the URL in "/7".
        return API_BASE + DiscussionAsset.class.getAnnotation(Api.class).path() + "/" + discussionId;
    }
}
