/*
 * Binds the views of one quiz widget card, whose root CardView is also exposed as card. The
 * inflate overloads inflate without attaching, add to the parent only on request, and then hand
 * the root to bind. bind looks up the icon, title and description by id and stops at once when any
 * of them is missing.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.qualadex.android.R;

/**
 * View binding of layout/widget_custom_quiz_card.xml, one card of the custom quiz widget.
 */
public final class WidgetCustomQuizCardBinding {

    @NonNull
    private final CardView rootView;

    @NonNull
    public final CardView card;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView description;

    private WidgetCustomQuizCardBinding(@NonNull CardView rootView, @NonNull ImageView icon,
                                        @NonNull TextView title, @NonNull TextView description) {
        this.rootView = rootView;
        this.card = rootView;
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetCustomQuizCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetCustomQuizCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and adding afterwards keeps the binding rooted at the card, because
        // inflate with attach true would return the parent.
        View root = inflater.inflate(R.layout.widget_custom_quiz_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the card's views; the root is the card itself (an included card keeps its include id).
     */
    @NonNull
    public static WidgetCustomQuizCardBinding bind(@NonNull View rootView) {
        ImageView icon = rootView.findViewById(R.id.icon);
        TextView title = rootView.findViewById(R.id.title);
        TextView description = rootView.findViewById(R.id.description);
        // All three lookups are checked together, so a layout that drops or renames one of these
        // ids fails here, naming the root, rather than leaving a null field.
        if (icon == null || title == null || description == null) {
            throw new NullPointerException("Missing required view in widget_custom_quiz_card: " + rootView);
        }
        // The cast requires the root to be the CardView itself; passing a parent that merely
        // contains a card throws ClassCastException even though the child lookups succeed.
        return new WidgetCustomQuizCardBinding((CardView) rootView, icon, title, description);
    }
}
