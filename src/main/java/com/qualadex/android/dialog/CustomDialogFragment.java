/*
 * Shows a configurable dialog fragment with an optional icon, title, subtitle, up to three buttons
 * and a list of tappable items. The nested Builder puts the plain values into the arguments Bundle
 * and hands each listener straight to the instance through static setters. onCreate reads the
 * Bundle back into fields. onCreateDialog may then replace some of those fields with values parsed
 * from JSON that AssetHelper loads, inflates the layout, reveals only the parts that have values,
 * and wraps it in a transparent AlertDialog. show() adds the fragment to the activity's fragment
 * manager.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * A dismissible dialog, with a close icon.
 */

public class CustomDialogFragment extends BaseDialogFragment implements View.OnClickListener, DialogInterface {

    /**
     * Bundle keys written by Builder.create and read back in onCreate. The icon, dimen and
     * product-var keys hold resource ids, where 0 means unset.
     */
    private static final String ARGS_ICON = "args_icon";
    private static final String ARGS_ICON_HEIGHT_DIMEN = "args_icon_height_dimen";
    private static final String ARGS_ICON_URL = "args_icon_url";
    private static final String ARGS_TITLE = "args_title";
    private static final String ARGS_SUB_TITLE = "args_sub_title";
    private static final String ARGS_POSITIVE_BUTTON_TEXT = "args_positive_button_text";
    private static final String ARGS_NEGATIVE_BUTTON_TEXT = "args_negative_button_text";
    private static final String ARGS_NEUTRAL_BUTTON_TEXT = "args_neutral_button_text";
    private static final String ARGS_CANCELABLE = "args_cancelable";
    private static final String ARGS_EXPLICITLY_DISMISS_DIALOG = "args_explicitly_dismiss_dialog";
    private static final String ARGS_CLOSE_ICON_VISIBILITY = "args_close_icon_visibility";
    private static final String ARGS_PRODUCT_VAR_TYPE_ID = "args_product_var_type_id";
    private static final String ARGS_ITEMS = "args_items";

    /**
     * Null text keeps the matching view hidden in onCreateDialog. The product-var JSON can
     * overwrite these fields there.
     */
    private CharSequence mNegativeButtonText;
    private CharSequence mNeutralButtonText;
    private CharSequence mPositiveButtonText;
    private CharSequence mSubTitle;
    private CharSequence mTitle;
    /**
     * Row labels for the items list. Null leaves the items group hidden.
     */
    private CharSequence[] mItems;
    /**
     * Listeners live only in these fields, never in the arguments Bundle. A fragment rebuilt from
     * its arguments alone has them null.
     */
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnClickListener mNeutralButtonListener;
    /**
     * Invoked as the last step of onCreateDialog, after every view is set up.
     */
    private OnDialogCreatedListener mOnDialogCreatedListener;
    private DialogInterface.OnClickListener mPositiveButtonListener;
    /**
     * Dimen resource id applied to the icon height, used only on the drawable-resource path; 0
     * keeps the layout's height.
     */
    private int mIconHeightDimen;
    /**
     * Remote icon. When non-empty it wins over mIcon.
     */
    private String mIconUrl;
    private boolean mCancelable;
    /**
     * When true, button taps only call their listener, so closing the dialog is left to the
     * caller.
     */
    private boolean mExplicitlyDismissDialog;
    // Default
    private boolean mCloseIconVisibility = true;
    /**
     * Drawable resource id; 0 means no local icon.
     */
    private int mIcon;
    /**
     * String resource id used as a product-var key. Any value above 0 triggers the JSON override
     * in onCreateDialog.
     */
    private int mProductVarTypeId;

    /**
     * Builder.create assigns listeners through these static setters rather than through the
     * Bundle.
     */
    public static void setNegativeButtonListener(CustomDialogFragment fragment,
            DialogInterface.OnClickListener listener) {
        fragment.mNegativeButtonListener = listener;
    }

    public static void setNeutralButtonListener(CustomDialogFragment fragment,
            DialogInterface.OnClickListener listener) {
        fragment.mNeutralButtonListener = listener;
    }

    public static void setOnDialogCreatedListener(CustomDialogFragment fragment,
            OnDialogCreatedListener listener) {
        fragment.mOnDialogCreatedListener = listener;
    }

    public static void setPositiveButtonListener(CustomDialogFragment fragment,
            DialogInterface.OnClickListener listener) {
        fragment.mPositiveButtonListener = listener;
    }

    /**
     * Only logs. The buttons and items pass this fragment as the DialogInterface, so a listener
     * calling cancel() on it does not close anything; closing goes through
     * dismissAllowingStateLoss.
     */
    @Override
    public void cancel() {
        Debug.v();
    }

    /**
     * Converts the stored text to a String, or returns null when unset. After onCreateDialog, the
     * value reflects any product-var override.
     */
    @Nullable
    public String getNegativeButtonText() {
        return mNegativeButtonText != null ? mNegativeButtonText.toString() : null;
    }

    @Nullable
    public String getNeutralButtonText() {
        return mNeutralButtonText != null ? mNeutralButtonText.toString() : null;
    }

    @Nullable
    public String getPositiveButtonText() {
        return mPositiveButtonText != null ? mPositiveButtonText.toString() : null;
    }

    @Nullable
    public String getTitle() {
        return mTitle != null ? mTitle.toString() : null;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // With no arguments, every field keeps its default: the close icon shows, and the rest
        // stay zero, false or null. Builder.create always writes every key, so the close-icon flag
        // is never read as a missing false.
        Bundle args = getArguments();
        if (args != null) {
            mIcon = args.getInt(ARGS_ICON);
            mIconHeightDimen = args.getInt(ARGS_ICON_HEIGHT_DIMEN);
            mIconUrl = args.getString(ARGS_ICON_URL);
            mTitle = args.getCharSequence(ARGS_TITLE);
            mSubTitle = args.getCharSequence(ARGS_SUB_TITLE);
            mPositiveButtonText = args.getCharSequence(ARGS_POSITIVE_BUTTON_TEXT);
            mNegativeButtonText = args.getCharSequence(ARGS_NEGATIVE_BUTTON_TEXT);
            mNeutralButtonText = args.getCharSequence(ARGS_NEUTRAL_BUTTON_TEXT);
            mCancelable = args.getBoolean(ARGS_CANCELABLE);
            mExplicitlyDismissDialog = args.getBoolean(ARGS_EXPLICITLY_DISMISS_DIALOG);
            mCloseIconVisibility = args.getBoolean(ARGS_CLOSE_ICON_VISIBILITY);
            mProductVarTypeId = args.getInt(ARGS_PRODUCT_VAR_TYPE_ID);
            mItems = args.getCharSequenceArray(ARGS_ITEMS);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Debug.v();

        // Get the layout inflater to build up our dialog layout.
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // Use the layout inflater to inflate our view
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_custom_view, null);

        // The text of the mProductVarTypeId string resource is the key passed to
        // AssetHelper.loadProductVar. Gson parses the returned JSON into DialogProductVar and
        // yields null for a null string, which skips the whole override.
        if (mProductVarTypeId > 0) {
            final String productVarJson = AssetHelper.loadProductVar(mContext, getString(mProductVarTypeId), null);
            final DialogProductVar productVar = new Gson().fromJson(productVarJson, DialogProductVar.class);
            if (productVar != null) {
                // An absent attachment_id parses as 0 and is still looked up. Whenever an
                // attachment is found, its large URL replaces any builder-supplied icon URL.
                AttachmentAsset attachment = AssetHelper.loadAttachment(mContext, productVar.attachment_id);
                if (attachment != null) {
                    mIconUrl = attachment.getLargeContentUrl();
                }
                // Only non-null JSON fields override. A JSON without, say, title keeps the
                // builder's title.
                if (productVar.title != null) {
                    mTitle = productVar.title;
                }
                if (productVar.body_text != null) {
                    mSubTitle = productVar.body_text;
                }
                if (productVar.primary_button_text != null) {
                    mPositiveButtonText = productVar.primary_button_text;
                }
                if (productVar.secondary_button_text != null) {
                    mNegativeButtonText = productVar.secondary_button_text;
                }
                if (productVar.tertiary_button_text != null) {
                    mNeutralButtonText = productVar.tertiary_button_text;
                }
            }
        }

        // When shown, the close icon dismisses with state loss allowed, ignoring
        // mExplicitlyDismissDialog.
        final View closeButtonView = view.findViewById(R.id.close_icon);
        if (mCloseIconVisibility) {
            closeButtonView.setVisibility(View.VISIBLE);
            closeButtonView.setOnClickListener(v -> dismissAllowingStateLoss());
        } else {
            closeButtonView.setVisibility(View.GONE);
        }

        // A non-empty URL takes the Glide path and ignores mIcon. mIconHeightDimen is then never
        // applied, because it is read only in the resource branch.
        if (!TextUtils.isEmpty(mIconUrl) || mIcon != 0) {
            final ImageView iconView = view.findViewById(R.id.icon);
            iconView.setVisibility(View.VISIBLE);
            // The whole dialog view stays invisible until Glide reports either success or failure.
            // Both callbacks return false, so Glide still places the loaded result into the
            // ImageView itself.
            if (!TextUtils.isEmpty(mIconUrl)) {
                // hide dialog view before image is loaded
                view.setVisibility(View.INVISIBLE);
                // load image in parameterized ImageVew
                Glide.with(mContext)
                        .load(mIconUrl)
                        .listener(new RequestListener<Drawable>() {
                            private void showDialogView() {
                                if (view != null) {
                                    view.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                                showDialogView();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                showDialogView();
                                return false;
                            }
                        }).into(iconView);
            } else {
                // mIcon must be a valid drawable id here, since this branch runs whenever it is
                // non-zero and the URL is empty.
                iconView.setImageDrawable(ContextCompat.getDrawable(mContext, mIcon));

                // Edits the existing LayoutParams in place before the view is first laid out, so
                // the new height takes effect without another layout request.
                if (mIconHeightDimen != 0) {
                    final ViewGroup.LayoutParams iconLayoutParams = iconView.getLayoutParams();
                    iconLayoutParams.height = getResources().getDimensionPixelSize(mIconHeightDimen);
                }
            }
        }

        // A non-null but empty title still makes the title view visible.
        if (mTitle != null) {
            final ContentSmartView titleView = view.findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setContent(null, mTitle.toString());
        }

        if (mSubTitle != null) {
            final ContentSmartView subTitleView = view.findViewById(R.id.subtitle);
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setContent(null, mSubTitle.toString());
        }

        if (mPositiveButtonText != null) {
            final Button positiveButtonView = view.findViewById(R.id.button_positive);
            positiveButtonView.setVisibility(View.VISIBLE);
            positiveButtonView.setText(mPositiveButtonText);
            // The listener receives this fragment and which = 0, the same value for all three
            // buttons. Callers tell the buttons apart by which listener runs, not by the argument.
            // The dialog then auto-dismisses unless mExplicitlyDismissDialog is set.
            positiveButtonView.setOnClickListener(v -> {
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(this, 0);
                }

                if (!mExplicitlyDismissDialog) {
                    dismissAllowingStateLoss();
                }
            });
        }

        // Same flow as the positive button, using the negative text and listener.
        if (mNegativeButtonText != null) {
            final Button negativeButtonView = view.findViewById(R.id.button_negative);
            negativeButtonView.setVisibility(View.VISIBLE);
            negativeButtonView.setText(mNegativeButtonText);
            negativeButtonView.setOnClickListener(v -> {
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(this, 0);
                }

                if (!mExplicitlyDismissDialog) {
                    dismissAllowingStateLoss();
                }
            });
        }

        // Same flow as the positive button, using the neutral text and listener.
        if (mNeutralButtonText != null) {
            final Button neutralButtonView = view.findViewById(R.id.button_neutral);
            neutralButtonView.setVisibility(View.VISIBLE);
            neutralButtonView.setText(mNeutralButtonText);
            neutralButtonView.setOnClickListener(v -> {
                if (mNeutralButtonListener != null) {
                    mNeutralButtonListener.onClick(this, 0);
                }

                if (!mExplicitlyDismissDialog) {
                    dismissAllowingStateLoss();
                }
            });
        }

        // Each row is inflated with attachToRoot false and then added by hand. index is a
        // per-iteration final copy for the lambda; for items {"A","B"}, tapping "B" calls
        // onClick(this, 1). Unlike the buttons, a row dismisses only when mOnClickListener (set by
        // Builder.create) is non-null, and it ignores mExplicitlyDismissDialog.
        if (mItems != null) {
            final ViewGroup itemsGroup = view.findViewById(R.id.items);
            itemsGroup.setVisibility(View.VISIBLE);
            for (int i = 0; i < mItems.length; i++) {
                final int index = i;
                View itemView = inflater.inflate(R.layout.dialog_custom_item, itemsGroup, false);

                final TextView itemNameView = itemView.findViewById(R.id.item_name);
                itemNameView.setText(mItems[i]);
                itemNameView.setOnClickListener(v -> {
                    Debug.v();
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(this, index);
                        dismissAllowingStateLoss();
                    }
                });

                itemsGroup.addView(itemView);
            }
        }

        // Create a new AlertDialog and set its view.
        Dialog dialog = new AlertDialog.Builder(mContext)
                .setView(view)
                .create();

        // Make sure the dialog is cancelable, if applicable.
        dialog.setCancelable(mCancelable);
        // Back press and outside taps follow the same mCancelable flag.
        dialog.setCanceledOnTouchOutside(mCancelable);

        // Make the window background transparent.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Make sure this parent dialog is cancelable, if applicable.
        setCancelable(mCancelable);

        // Notify any on dialog created listener.
        if (mOnDialogCreatedListener != null) {
            // The listener gets the fragment rather than the Dialog, before the dialog is shown,
            // so it can still change the fragment.
            mOnDialogCreatedListener.onDialogCreated(this);
        }

        return dialog;
    }

    /**
     * mContext must be a FragmentActivity, or the cast throws. When the activity is null or
     * finishing, nothing is added. The class simple name is the tag, so several instances share
     * it, and commitAllowingStateLoss lets the add happen after state is saved.
     */
    public void show() {
        Debug.v();
        FragmentActivity activity = (FragmentActivity) mContext;
        if (activity != null && !activity.isFinishing()) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(this, CustomDialogFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Callback fired once per onCreateDialog, receiving the fragment whose dialog was just built.
     */
    public interface OnDialogCreatedListener {
        void onDialogCreated(CustomDialogFragment dialog);
    }

    /**
     * Collects settings and snapshots them in create(). By default the dialog is cancelable and
     * shows the close icon; everything else is unset.
     */
    public static class Builder {

        private final Context mContext;
        private boolean mCancelable = true;
        private boolean mCloseIconVisibility = true;
        private boolean mExplicitlyDismissDialog;
        private CharSequence[] mItems;
        private CharSequence mNegativeButtonText;
        private CharSequence mNeutralButtonText;
        private CharSequence mPositiveButtonText;
        private CharSequence mSubTitle;
        private CharSequence mTitle;
        private DialogInterface.OnClickListener mNegativeButtonListener;
        private DialogInterface.OnClickListener mNeutralButtonListener;
        private DialogInterface.OnClickListener mOnClickListener;
        private DialogInterface.OnClickListener mPositiveButtonListener;
        private int mIcon;
        private int mIconHeightDimen;
        private int mProductVarTypeId;
        private OnDialogCreatedListener mOnDialogCreatedListener;
        private BaseDialogFragment.OnDismissListener mOnDismissListener;
        private String mIconUrl;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Each call returns a new fragment. Texts, flags and ids go into the Bundle, while
         * listeners and the context are set directly on the instance.
         */
        public CustomDialogFragment create() {
            final CustomDialogFragment dialog = new CustomDialogFragment();

            final Bundle args = new Bundle();
            args.putInt(ARGS_ICON, mIcon);
            args.putInt(ARGS_ICON_HEIGHT_DIMEN, mIconHeightDimen);
            args.putString(ARGS_ICON_URL, mIconUrl);
            args.putCharSequence(ARGS_TITLE, mTitle);
            args.putCharSequence(ARGS_SUB_TITLE, mSubTitle);
            args.putCharSequence(ARGS_POSITIVE_BUTTON_TEXT, mPositiveButtonText);
            args.putCharSequence(ARGS_NEGATIVE_BUTTON_TEXT, mNegativeButtonText);
            args.putCharSequence(ARGS_NEUTRAL_BUTTON_TEXT, mNeutralButtonText);
            args.putBoolean(ARGS_CANCELABLE, mCancelable);
            args.putBoolean(ARGS_EXPLICITLY_DISMISS_DIALOG, mExplicitlyDismissDialog);
            args.putBoolean(ARGS_CLOSE_ICON_VISIBILITY, mCloseIconVisibility);
            args.putInt(ARGS_PRODUCT_VAR_TYPE_ID, mProductVarTypeId);
            args.putCharSequenceArray(ARGS_ITEMS, mItems);
            dialog.setArguments(args);

            // setOnDismissListener and setOnClickListener belong to BaseDialogFragment. The click
            // listener set here is the one the item rows call.
            dialog.setOnDismissListener(mOnDismissListener);
            dialog.setOnClickListener(mOnClickListener);
            CustomDialogFragment.setPositiveButtonListener(dialog, mPositiveButtonListener);
            CustomDialogFragment.setNegativeButtonListener(dialog, mNegativeButtonListener);
            CustomDialogFragment.setNeutralButtonListener(dialog, mNeutralButtonListener);
            CustomDialogFragment.setOnDialogCreatedListener(dialog, mOnDialogCreatedListener);

            // Assigned directly. onCreateDialog and show() both use it for inflation, resources
            // and the fragment manager.
            dialog.mContext = mContext;
            return dialog;
        }

        /**
         * @param cancelable the cancelable
         * @return Builder
         */
        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        /**
         * @param visibility the close button  visibility status
         * @return Builder
         */
        public Builder setCloseIconVisibility(boolean visibility) {
            this.mCloseIconVisibility = visibility;
            return this;
        }

        /**
         * @param explicitlyDismissDialog the explicitlyDismissDialog
         * @return Builder
         */
        public Builder setExplicitlyDismissDialog(boolean explicitlyDismissDialog) {
            this.mExplicitlyDismissDialog = explicitlyDismissDialog;
            return this;
        }

        /**
         * @param icon the iconResourceId
         * @return Builder
         */
        public Builder setIcon(@DrawableRes int icon) {
            this.mIcon = icon;
            return this;
        }

        /**
         * @param iconHeightDimen the iconHeight
         * @return Builder
         */
        public Builder setIconHeight(@DimenRes int iconHeightDimen) {
            this.mIconHeightDimen = iconHeightDimen;
            return this;
        }

        /**
         * @param iconUrl is the icon's url
         * @return Builder
         */
        public Builder setIconUrl(String iconUrl) {
            this.mIconUrl = iconUrl;
            return this;
        }

        /**
         * @param items the items
         * @param listener the listener
         * @return Builder
         */
        public Builder setItems(@NonNull CharSequence[] items, DialogInterface.OnClickListener listener) {
            // Items and their click listener are set together. Passing a new array replaces the
            // previous one and its listener.
            this.mItems = items;
            this.mOnClickListener = listener;
            return this;
        }

        /**
         * @param textId the text id
         * @param listener the listener
         * @return Builder
         */
        public Builder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            // The resource text is resolved immediately via mContext, so a Builder built on an
            // activity reads that activity's resources.
            return setNegativeButton(mContext.getText(textId), listener);
        }

        /**
         * @param textId the text id
         * @param listener the listener
         * @return Builder
         */
        public Builder setNeutralButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(mContext.getText(textId), listener);
        }

        /**
         * @param listener the listener
         * @return Builder
         */
        public Builder setOnDialogCreatedListener(OnDialogCreatedListener listener) {
            this.mOnDialogCreatedListener = listener;
            return this;
        }

        /**
         * @param listener the listener
         * @return Builder
         */
        public Builder setOnDismissListener(BaseDialogFragment.OnDismissListener listener) {
            this.mOnDismissListener = listener;
            return this;
        }

        /**
         * @param textId   the text id
         * @param listener the listener
         * @return Builder
         */
        public Builder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            // The resource text is resolved now and stored with its listener, like the other
            // resource-id overloads.
            return setPositiveButton(mContext.getText(textId), listener);
        }

        /**
         * @param productVarTypeId the product variation type
         * @return Builder
         */
        public Builder setProductVarTypeId(@StringRes int productVarTypeId) {
            // Takes a string resource id whose text becomes the AssetHelper key. Leaving it 0
            // skips the JSON lookup.
            mProductVarTypeId = productVarTypeId;
            return this;
        }

        /**
         * @param subTitleId the subTitleId
         * @return Builder
         */
        public Builder setSubTitle(@StringRes int subTitleId) {
            // The resource text is resolved now; null text later hides the subtitle.
            return setSubTitle(mContext.getText(subTitleId));
        }

        /**
         * @param titleId the titleId
         * @return Builder
         */
        public Builder setTitle(@StringRes int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        /**
         * Text and listener are stored as a pair. Null text hides the button, and then the
         * listener is never reached.
         */
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNeutralButtonText = text;
            mNeutralButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setSubTitle(CharSequence subTitle) {
            this.mSubTitle = subTitle;
            return this;
        }

        /**
         * A CharSequence title is put into the Bundle as is and turned into a String in
         * onCreateDialog.
         */
        public Builder setTitle(CharSequence title) {
            this.mTitle = title;
            return this;
        }
    }

    public static class DialogProductVar {

        @Expose
        public int attachment_id;

        @Expose
        public String body_text;

        @Expose
        public String primary_button_text;

        @Expose
        public String secondary_button_text;

        @Expose
        public String tertiary_button_text;

        @Expose
        public String title;

        /**
         * Gson instantiates this class reflectively, so the private constructor does not block
         * parsing.
         */
        private DialogProductVar() {
        }
    }
}
