/*
 * Shows or hides a boxed case study. setScenarioBox takes the topic that holds the case and picks
 * a heading from the topic's title, or else the category name. It then hands the topic and its
 * content to the inner content view. The box starts hidden, shows only once a non-null topic is
 * passed, and hides again for null.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.TopicAsset;

/**
 * The case study box above a scenario question: the topic that tells the case, under its title
 * (or, without one, the name of the question's category). Hidden for a question without one.
 */
public class ScenarioBoxView extends LinearLayout {

    private final TextView mTitle;
    private final ContentSmartView mContent;

    public ScenarioBoxView(@NonNull Context context) {
        this(context, null);
    }

    public ScenarioBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_scenario_box, this, true);
        mTitle = findViewById(R.id.scenario_box_title);
        mContent = findViewById(R.id.scenario_box_content);
        // Stays hidden until setScenarioBox gets a topic.
        setVisibility(GONE);
    }

    /**
     * @param scenarioBox   the topic of the case, or null for a question without a case.
     * @param categoryAsset the question's category, or null.
     * @param flashcardAsset the question.
     */
    public void setScenarioBox(@Nullable TopicAsset scenarioBox, @Nullable CategoryAsset categoryAsset, @Nullable FlashcardAsset flashcardAsset) {
        Debug.v("flashcard: %s, scenarioBox: %s", flashcardAsset != null ? flashcardAsset.getId() : null, scenarioBox);
        // Returns before touching the children, so they keep the previous case's text while
        // hidden.
        if (scenarioBox == null) {
            setVisibility(GONE);
            return;
        }
        String title = scenarioBox.getTitle();
        // Falls back to the category name only when the topic title is null or empty.
        if (TextUtils.isEmpty(title) && categoryAsset != null) {
            title = categoryAsset.getName();
        }
        mTitle.setText(title);
        // With neither a title nor a category name, the box shows its content with no heading.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mContent.setContent(scenarioBox, scenarioBox.getContent());
        setVisibility(VISIBLE);
    }
}
