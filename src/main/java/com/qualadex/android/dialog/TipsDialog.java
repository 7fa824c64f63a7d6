/*
 * A plain Fragment, not a dialog window, that shows a tip made of an optional icon and a text,
 * both taken from resource ids in its arguments. newInstance stores the two ids. onViewCreated
 * reads them back, hides the icon when its id is 0, and makes the whole view a tap target. A tap
 * removes this fragment from its parent fragment manager with a fade.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * A tip laid over a screen: an illustration and a short text, added by the screen into a tip
 * container of its own and removed by it after a while. A tap on the tip removes it at once.
 */
public class TipsDialog extends Fragment {

    private static final String ARGS_ICON = "args_icon";
    private static final String ARGS_TEXT = "args_text";

    /**
     * iconResId may be 0 for a text-only tip. textResId is always passed to setText, so it must
     * name a real string resource.
     */
    public static TipsDialog newInstance(@DrawableRes int iconResId, @StringRes int textResId) {
        final TipsDialog tipsDialog = new TipsDialog();
        final Bundle args = new Bundle();
        args.putInt(ARGS_ICON, iconResId);
        args.putInt(ARGS_TEXT, textResId);
        tipsDialog.setArguments(args);
        return tipsDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.dialog_tips, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final ImageView icon = view.findViewById(R.id.tip_icon);
        final TextView text = view.findViewById(R.id.tip_text);
        final int iconResId = args.getInt(ARGS_ICON);
        // An id of 0 removes the ImageView from the layout with GONE, so the text is not shifted
        // by an empty image.
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
        } else {
            icon.setVisibility(View.GONE);
        }
        text.setText(args.getInt(ARGS_TEXT));

        view.setOnClickListener(v -> {
            Debug.v("Tip dismissed");
            // commitAllowingStateLoss lets the tap remove the tip even after the host has saved
            // its state. A removal made at that point is not part of the saved state.
            getParentFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .remove(this)
                    .commitAllowingStateLoss();
        });
    }
}
