/*
 * Loads an attachment by id, shows its title, and plays its URL in a Media3 ExoPlayer attached to
 * the layout's PlayerView. The player is the only shared state: it is created in onViewCreated,
 * and only when the attachment has a URL. It is paused in onPause, then released and cleared in
 * onDestroyView, so both of those check it for null. Only the id travels in the arguments, and the
 * asset is reloaded each time the view is created.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.AttachmentAsset;

/**
 * Plays an audio or video attachment full screen with the player's controls, under its title and
 * a close button. Playback starts at once and stops when the dialog goes away.
 */
public class AVDialogFragment extends BaseDialogFragment {

    private static final String ARGS_ATTACHMENT_ID = "args_attachment_id";

    @Nullable
    private ExoPlayer mPlayer;

    public static AVDialogFragment newInstance(int attachmentId) {
        final AVDialogFragment fragment = new AVDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(ARGS_ATTACHMENT_ID, attachmentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDialogLayout = inflater.inflate(R.layout.dialog_av, container, false);
        return mDialogLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The close button is wired before the attachment is loaded, so the user can still leave
        // when the early return below skips the player.
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismissWithResult(null));

        final int attachmentId = requireArguments().getInt(ARGS_ATTACHMENT_ID);
        final AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(requireContext(), attachmentId);
        Debug.v("attachment %d: %s", attachmentId, attachmentAsset);
        // Without an attachment or a URL the dialog stays open with no title and an empty player,
        // and mPlayer stays null.
        if (attachmentAsset == null || TextUtils.isEmpty(attachmentAsset.getUrl())) {
            return;
        }

        final TextView title = view.findViewById(R.id.title);
        title.setText(MediaHelper.getMediaTitle(attachmentAsset));

        final PlayerView playerView = view.findViewById(R.id.player_view);
        mPlayer = new ExoPlayer.Builder(requireContext()).build();
        playerView.setPlayer(mPlayer);
        mPlayer.setMediaItem(MediaItem.fromUri(attachmentAsset.getUrl()));
        // prepare starts loading the media, and play-when-ready makes playback begin as soon as
        // enough is buffered, without a tap on play.
        mPlayer.prepare();
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPlayer != null) {
            // Releasing frees the player's resources. Clearing the field means a recreated view
            // builds a fresh player and nothing later uses the released one.
            mPlayer.release();
            mPlayer = null;
        }
    }
}
