/*
 * Inflates the name editing screen and binds its text input, its TextInputLayout and the save
 * button. inflate inflates unattached and adds the root to the parent only when attachToParent is
 * true. bind then casts the root to ScrollView and looks the three views up by id through
 * BindingViews.require.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.R;

/**
 * View binding of layout/fragment_name_edit_profile.xml, written by hand in the form view binding
 * generates: one field for each view ProfileNameEditFragment reads.
 */
public final class FragmentNameEditProfileBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    /**
     * This is Material's TextInputEditText, not a plain EditText. The element under name_input
     * must be that class or a subclass of it.
     */
    @NonNull
    public final TextInputEditText nameInput;

    @NonNull
    public final MaterialButton saveButton;

    @NonNull
    public final TextInputLayout textInputLayout;

    private FragmentNameEditProfileBinding(@NonNull ScrollView rootView,
                                           @NonNull TextInputEditText nameInput,
                                           @NonNull MaterialButton saveButton,
                                           @NonNull TextInputLayout textInputLayout) {
        this.rootView = rootView;
        this.nameInput = nameInput;
        this.saveButton = saveButton;
        this.textInputLayout = textInputLayout;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNameEditProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                         boolean attachToParent) {
        // The parent only lends layout params here, and attaching is left to addView. That call
        // throws NullPointerException if attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.fragment_name_edit_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    private static FragmentNameEditProfileBinding bind(@NonNull View rootView) {
        // Each lookup fills the constructor parameter in the same position. A new view therefore
        // needs a field, a parameter, an assignment and an argument here, all in matching order.
        return new FragmentNameEditProfileBinding((ScrollView) rootView,
                BindingViews.require(rootView, R.id.name_input),
                BindingViews.require(rootView, R.id.save_button),
                BindingViews.require(rootView, R.id.text_input_layout));
    }
}
