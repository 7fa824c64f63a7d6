/*
 * Plays one attachment with a media3 ExoPlayer in the layout's PlayerView. onCreate settles the
 * attachment and any saved position, onViewCreated sets the title, and onStart and onStop build
 * and release a new player around each visible period. mPosition carries the place: onStop and
 * onSaveInstanceState write it, onCreate restores it and onStart seeks to it.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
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
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Plays an audio or video attachment ("internal_player"): the attachment the resource id names,
 * or else the one the navigation item carries under "key_extra_bundle_asset". Playback starts
 * when the screen is shown, with the player's controls; it is released when the screen is hidden
 * and continues from the same position when it is shown again.
 */
public class PlayerFragment extends BaseFragment {

    private static final String KEY_POSITION = "key_position";

    @Nullable
    private AttachmentAsset mAttachmentAsset;
    /**
     * Non-null only between onStart and onStop, and only when the attachment has a URL.
     */
    @Nullable
    private ExoPlayer mPlayer;
    private PlayerView mPlayerView;
    /**
     * Position in milliseconds for the next onStart; 0 on a first show.
     */
    private long mPosition;

    public static PlayerFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A resource id of 0 means nothing to load, so only the extra bundle is tried.
        if (navigationItemAsset.getResourceId() != 0) {
            mAttachmentAsset = AssetHelper.loadAttachment(activityContext, navigationItemAsset.getResourceId());
        }
        if (mAttachmentAsset == null) {
            Parcelable extraAsset = navigationItemAsset.getExtraBundle().getParcelable("key_extra_bundle_asset");
            // instanceof is also false for a missing extra; mAttachmentAsset then stays null, the
            // title shows content_unable_to_play and no player is built.
            if (extraAsset instanceof AttachmentAsset) {
                mAttachmentAsset = (AttachmentAsset) extraAsset;
            }
        }
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getLong(KEY_POSITION);
        }
        Debug.v("attachment: %s", mAttachmentAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_player, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mPlayerView = view.findViewById(R.id.player_view);
        TextView title = view.findViewById(R.id.title);
        title.setText(mAttachmentAsset != null ? MediaHelper.getMediaTitle(mAttachmentAsset) : getString(R.string.content_unable_to_play));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a URL mPlayer stays null, so onStop has nothing to release.
        if (mAttachmentAsset != null && !TextUtils.isEmpty(mAttachmentAsset.getUrl())) {
            mPlayer = new ExoPlayer.Builder(activityContext).build();
            mPlayerView.setPlayer(mPlayer);
            mPlayer.setMediaItem(MediaItem.fromUri(mAttachmentAsset.getUrl()));
            // Seeking before prepare starts loading at the saved point: stopped at 42000 ms, the
            // next start resumes there.
            mPlayer.seekTo(mPosition);
            mPlayer.prepare();
            mPlayer.play();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String name = navigationItemAsset.getName();
        // The navigation item's name wins, then the media title, else null.
        setToolbarTitle(!TextUtils.isEmpty(name) ? name : (mAttachmentAsset != null ? MediaHelper.getMediaTitle(mAttachmentAsset) : null));
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mPlayer != null) {
            // Read before release, after which the player can no longer be used.
            mPosition = mPlayer.getCurrentPosition();
            mPlayerView.setPlayer(null);
            mPlayer.release();
            // Cleared so onSaveInstanceState falls back to mPosition and the next onStart builds a
            // fresh player.
            mPlayer = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live position while playing, otherwise the one onStop recorded.
        outState.putLong(KEY_POSITION, mPlayer != null ? mPlayer.getCurrentPosition() : mPosition);
    }
}
