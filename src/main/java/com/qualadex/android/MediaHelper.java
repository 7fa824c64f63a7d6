/*
 * Classifies attachments by MIME type prefix and routes them. The prefix checks build up
 * isSupportedMediaType, which the SQL selection mirrors for queries and which
 * startMediaAttachments uses to choose between an in-app dialog and a custom tab. The Java checks
 * are case-sensitive prefix tests, so "audio/mpeg" matches while "audio" alone does not.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.dialog.AVDialogFragment;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.model.AttachmentAsset;

/**
 * Media types of attachments and how an attachment is opened. The app plays audio and video and
 * shows images; these are its supported media types. Types are MIME types such as "audio/mpeg".
 */
public class MediaHelper {

    /**
     * Each prefix ends in a slash so that only the top-level type matches; a null type or a bare
     * "video" counts as unsupported.
     */
    private static final String MEDIA_TYPE_AUDIO = "audio/";
    private static final String MEDIA_TYPE_VIDEO = "video/";
    private static final String MEDIA_TYPE_IMAGE = "image/";

    /**
     * Selection (no arguments) that keeps attachments of a supported media type. It is wrapped in
     * parentheses so callers can join it with " AND ".
     */
    @NonNull
    public static String getCategoriesSupportedAttachmentsQuerySelection() {
        // The three patterns match the same prefixes as the isMediaType checks, so adding a
        // supported type means changing both places. A row whose content type is NULL matches no
        // LIKE and is left out.
        return "(attachments.content_content_type LIKE 'audio/%' "
                + "OR attachments.content_content_type LIKE 'video/%' "
                + "OR attachments.content_content_type LIKE 'image/%')";
    }

    /**
     * The title to show for an attachment: its display title, or its name when it has none.
     */
    @Nullable
    public static String getMediaTitle(@NonNull AttachmentAsset attachmentAsset) {
        String displayTitle = attachmentAsset.getDisplayTitle();
        // TextUtils.isEmpty treats null and "" alike, so an empty display title also falls back to
        // the name, which may itself be null.
        return !TextUtils.isEmpty(displayTitle) ? displayTitle : attachmentAsset.getName();
    }

    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable String contentType) {
        return isMediaTypeAudio(contentType) || isMediaTypeVideo(contentType);
    }

    /**
     * The attachment form only reads the content type and delegates to the string form, so both
     * give the same answer for the same type.
     */
    public static boolean isAttachmentMediaTypeAudioVideo(@NonNull AttachmentAsset attachmentAsset) {
        return isAttachmentMediaTypeAudioVideo(attachmentAsset.getContentContentType());
    }

    public static boolean isMediaTypeAudio(@Nullable String contentType) {
        return contentType != null && contentType.startsWith(MEDIA_TYPE_AUDIO);
    }

    public static boolean isMediaTypeVideo(@Nullable String contentType) {
        return contentType != null && contentType.startsWith(MEDIA_TYPE_VIDEO);
    }

    public static boolean isMediaTypeImage(@Nullable String contentType) {
        return contentType != null && contentType.startsWith(MEDIA_TYPE_IMAGE);
    }

    /**
     * Whether the app can open the media type itself (audio, video or image).
     */
    public static boolean isSupportedMediaType(@Nullable String contentType) {
        // Anything this rejects, including null, is opened as a url in startMediaAttachments
        // rather than in a dialog.
        return isAttachmentMediaTypeAudioVideo(contentType) || isMediaTypeImage(contentType);
    }

    /**
     * Opens an attachment: audio and video in the player dialog, images in the image dialog (both
     * need a FragmentActivity behind the context), and any other file at its url in a custom tab.
     *
     * @param source where the attachment was opened from, for the hyperlink event of other files;
     *               may be null.
     */
    public static void startMediaAttachments(@NonNull Context context,
                                             @NonNull AttachmentAsset attachmentAsset,
                                             @Nullable String source) {
        String contentType = attachmentAsset.getContentContentType();
        Debug.v("contentType: %s", contentType);

        // An unsupported or null content type takes the custom tab branch, with the attachment's
        // url and the source passed through unchanged.
        if (isSupportedMediaType(contentType)) {
            Activity activity = Utils.getActivity(context);
            // When the context does not lead to a FragmentActivity, a supported attachment is not
            // opened at all and the caller is not told.
            if (activity instanceof FragmentActivity) {
                // The image dialog is given the whole attachment, while the audio and video dialog
                // gets only its id.
                if (isMediaTypeImage(contentType)) {
                    ImagesDialogFragment.newInstance(attachmentAsset).show((FragmentActivity) activity);
                } else {
                    AVDialogFragment.newInstance(attachmentAsset.getId()).show((FragmentActivity) activity);
                }
            }
        } else {
            Utils.openUrlInCustomTabs(context, attachmentAsset.getUrl(), source);
        }
    }
}
