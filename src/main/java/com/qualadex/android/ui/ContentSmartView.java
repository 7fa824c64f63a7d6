/*
 * Renders an HTML string as styled text in a single AppCompatTextView, which the layout holds at
 * full width and wrapped height. The constructor reads the ContentSmartView attributes once and
 * applies only those that are present, so unset ones keep the text view's defaults. The font
 * family, text style and font weight are merged into one typeface. setContent parses the HTML into
 * spanned text and trims its trailing whitespace, and the other setters change the inner text view
 * directly in any order afterwards.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.qualadex.android.R;
import com.qualadex.android.Utils;

/**
 * Shows a piece of HTML content (a question, an answer, a rationale, a topic or a dialog text) as
 * styled text. The text appearance comes from the ContentSmartView attributes of the layout.
 */
public class ContentSmartView extends FrameLayout {

    /**
     * Created in the constructor and never replaced, so every setter and getRenderedView work on
     * the same view.
     */
    private final TextView mTextView;

    public ContentSmartView(@NonNull Context context) {
        this(context, null);
    }

    public ContentSmartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentSmartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mTextView = new AppCompatTextView(context);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContentSmartView, defStyleAttr, 0);
        try {
            if (a.hasValue(R.styleable.ContentSmartView_textSize)) {
                // getDimensionPixelSize already converts the dimension to pixels, so the size is
                // set in raw pixels to avoid scaling it a second time.
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.ContentSmartView_textSize, 0));
            }
            if (a.hasValue(R.styleable.ContentSmartView_textColor)) {
                mTextView.setTextColor(a.getColorStateList(R.styleable.ContentSmartView_textColor));
            }
            if (a.hasValue(R.styleable.ContentSmartView_android_gravity)) {
                mTextView.setGravity(a.getInt(R.styleable.ContentSmartView_android_gravity, 0));
            }
            if (a.hasValue(R.styleable.ContentSmartView_android_lineSpacingMultiplier)) {
                // Only the multiplier comes from the layout and the extra spacing stays 0, so a
                // value of 1.5 spaces lines at 1.5 times their normal height.
                mTextView.setLineSpacing(0, a.getFloat(R.styleable.ContentSmartView_android_lineSpacingMultiplier, 1f));
            }

            // A font resource wins over a family name; the style and the weight apply to either.
            Typeface typeface = null;
            final int fontId = a.getResourceId(R.styleable.ContentSmartView_android_fontFamily, 0);
            // Font resources are loaded only outside the layout editor's preview. There, or when
            // the attribute holds no resource, the value is read as a family name string.
            if (fontId != 0 && !isInEditMode()) {
                typeface = ResourcesCompat.getFont(context, fontId);
            } else if (a.hasValue(R.styleable.ContentSmartView_android_fontFamily)) {
                typeface = Typeface.create(a.getString(R.styleable.ContentSmartView_android_fontFamily), Typeface.NORMAL);
            }
            final int style = a.getInt(R.styleable.ContentSmartView_android_textStyle, Typeface.NORMAL);
            if (a.hasValue(R.styleable.ContentSmartView_android_textFontWeight)) {
                // With a weight attribute, the base typeface (possibly still null), the weight and
                // the style all go to Utils.createTypeface.
                typeface = Utils.createTypeface(typeface, a.getInt(R.styleable.ContentSmartView_android_textFontWeight, 400), style);
            } else if (typeface != null || style != Typeface.NORMAL) {
                // Typeface.create accepts a null base and then applies the style to the default
                // family, so a bold style alone still yields a typeface.
                typeface = Typeface.create(typeface, style);
            }
            if (typeface != null) {
                mTextView.setTypeface(typeface);
            }
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }

        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The view that shows the content.
     */
    @Nullable
    public View getRenderedView() {
        return mTextView;
    }

    /**
     * Shows the HTML content; null or empty clears the view.
     *
     * @param asset the asset the content belongs to, or null.
     * @param html  the content.
     */
    public void setContent(@Nullable Object asset, @Nullable String html) {
        if (TextUtils.isEmpty(html)) {
            mTextView.setText(null);
            return;
        }
        // Paragraphs end in line breaks, which would leave empty lines under the text.
        CharSequence text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        int end = text.length();
        // Walks back over trailing whitespace. If the spanned text is "Hi" followed by two
        // newlines, end drops from 4 to 2, and text made only of whitespace ends up empty.
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        // subSequence of the spanned text keeps the styling spans that fall inside the kept range.
        mTextView.setText(text.subSequence(0, end));
    }

    public void setMaxLines(int maxLines) {
        mTextView.setMaxLines(maxLines);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setTextColor(@ColorInt int color) {
        mTextView.setTextColor(color);
    }

    /**
     * @param fontWeight the weight, 100 to 900.
     * @param bold       whether the text is bold where weights are not supported.
     */
    public void setTextFontWeight(int fontWeight, boolean bold) {
        // Starts from the current typeface, so the family set by the attributes is kept and only
        // the weight and style change.
        mTextView.setTypeface(Utils.createTypeface(mTextView.getTypeface(), fontWeight, bold ? Typeface.BOLD : Typeface.NORMAL));
    }
}
