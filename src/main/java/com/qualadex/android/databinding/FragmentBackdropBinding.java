package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.qualadex.android.R;

/**
 * View binding of layout/fragment_backdrop.xml, the assistant chat backdrop, written by hand in the
 * form view binding generates: one field for each view AssistantBackdropFragment reads.
 */
public final class FragmentBackdropBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout backdropHeader;

    @NonNull
    public final FrameLayout hintHolder;

    @NonNull
    public final TextView hint;

    @NonNull
    public final LinearLayout actionsHolder;

    @NonNull
    public final ImageView actionVoteUp;

    @NonNull
    public final ImageView actionVoteDown;

    @NonNull
    public final ImageView actionClear;

    @NonNull
    public final ScrollView backdropContentScrollView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout suggestions;

    @NonNull
    public final TextInputLayout chatInputLayout;

    @NonNull
    public final TextInputEditText chatInputText;

    private FragmentBackdropBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout backdropHeader,
                                    @NonNull FrameLayout hintHolder, @NonNull TextView hint,
                                    @NonNull LinearLayout actionsHolder, @NonNull ImageView actionVoteUp,
                                    @NonNull ImageView actionVoteDown, @NonNull ImageView actionClear,
                                    @NonNull ScrollView backdropContentScrollView, @NonNull RecyclerView recyclerView,
                                    @NonNull LinearLayout suggestions, @NonNull TextInputLayout chatInputLayout,
                                    @NonNull TextInputEditText chatInputText) {
        this.rootView = rootView;
        this.backdropHeader = backdropHeader;
        this.hintHolder = hintHolder;
        this.hint = hint;
        this.actionsHolder = actionsHolder;
        this.actionVoteUp = actionVoteUp;
        this.actionVoteDown = actionVoteDown;
        this.actionClear = actionClear;
        this.backdropContentScrollView = backdropContentScrollView;
        this.recyclerView = recyclerView;
        this.suggestions = suggestions;
        this.chatInputLayout = chatInputLayout;
        this.chatInputText = chatInputText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBackdropBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBackdropBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_backdrop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBackdropBinding bind(@NonNull View rootView) {
        return new FragmentBackdropBinding((LinearLayout) rootView,
                BindingViews.require(rootView, R.id.backdrop_header),
                BindingViews.require(rootView, R.id.hint_holder),
                BindingViews.require(rootView, R.id.hint),
                BindingViews.require(rootView, R.id.actions_holder),
                BindingViews.require(rootView, R.id.action_vote_up),
                BindingViews.require(rootView, R.id.action_vote_down),
                BindingViews.require(rootView, R.id.action_clear),
                BindingViews.require(rootView, R.id.backdrop_content_scroll_view),
                BindingViews.require(rootView, R.id.recycler_view),
                BindingViews.require(rootView, R.id.suggestions),
                BindingViews.require(rootView, R.id.chat_input_layout),
                BindingViews.require(rootView, R.id.chat_input_text));
    }
}
