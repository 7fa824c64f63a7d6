/*
 * Shows one image attachment in a full-screen dialog styled in onCreate, and onCreateDialog also
 * lets a touch outside close it. The whole attachment travels in the arguments. onViewCreated
 * picks its URL with getImageUrl and hands it to Glide, which loads it scaled to fit inside the
 * image view. Closing and touching outside both end with a null result, which is passed to the
 * base class listener.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;

/**
 * An image attachment shown full screen over a dark background, with its title and a close
 * button. The largest image the attachment has is shown (a copy stored on the device when there is
 * one).
 */
public class ImagesDialogFragment extends BaseDialogFragment {

    private static final String ARGS_ATTACHMENT = "args_attachment";

    public static ImagesDialogFragment newInstance(@NonNull AttachmentAsset attachmentAsset) {
        final ImagesDialogFragment fragment = new ImagesDialogFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARGS_ATTACHMENT, attachmentAsset);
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
        mDialogLayout = inflater.inflate(R.layout.dialog_images, container, false);
        return mDialogLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final AttachmentAsset attachmentAsset = requireArguments().getParcelable(ARGS_ATTACHMENT);

        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismissWithResult(null));

        // A missing attachment leaves the title and image empty, but the close button still works.
        if (attachmentAsset != null) {
            final TextView title = view.findViewById(R.id.title);
            title.setText(MediaHelper.getMediaTitle(attachmentAsset));

            final ImageView image = view.findViewById(R.id.image);
            final String url = getImageUrl(attachmentAsset);
            // With no URL at all, nothing is loaded and the image view keeps whatever the layout
            // set.
            if (!TextUtils.isEmpty(url)) {
                // Utils.getImagePathWithUrlAsDefault gets the URL as its fallback. Glide is tied
                // to this fragment, so the load stops when the fragment goes away.
                Glide.with(this)
                        .load(Utils.getImagePathWithUrlAsDefault(requireContext(), url))
                        .fitCenter()
                        .into(image);
            }
        }
    }

    @Nullable
    private static String getImageUrl(@NonNull AttachmentAsset attachmentAsset) {
        // Falls back from the large URL to the main URL to the small one, skipping null or empty
        // values. For example, an attachment with only a small URL gets that one, and one with
        // none of the three gets its small URL as it stands, possibly null or empty.
        if (!TextUtils.isEmpty(attachmentAsset.getLargeContentUrl())) {
            return attachmentAsset.getLargeContentUrl();
        } else if (!TextUtils.isEmpty(attachmentAsset.getUrl())) {
            return attachmentAsset.getUrl();
        }
        return attachmentAsset.getSmallContentUrl();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
