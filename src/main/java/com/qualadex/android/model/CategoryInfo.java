/*
 * Holds one category of a category screen together with the counters that are filled in while the
 * screen loads, and passes them between components through Parcelable. An instance is made from a
 * cursor row, from an already loaded CategoryAsset, or as a copy of another CategoryInfo; the
 * counters are plain public fields that callers set directly. Subcategories are nested
 * CategoryInfo objects, so writing one to a parcel writes its whole subtree, and reading rebuilds
 * it with the same CREATOR. The parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * A category as listed on a category screen: the category itself plus its subcategories and the
 * statistics gathered for it while the screen loads. The statistics start at 0.
 */
public class CategoryInfo extends CategoryAsset {

    /**
     * Alias of the subquery column, in CategoryAsset.getProjectionSubcategories, that is 1 when
     * other categories name this one as their parent.
     */
    private static final String HAS_SUBCATEGORIES = "has_subcategories";

    /**
     * Rebuilds instances from a parcel; it is also handed to createTypedArrayList for the nested
     * subcategories, so every level of the tree is read with this class's layout.
     */
    public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel in) {
            return new CategoryInfo(in);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };

    /** True when the category is a parent of other categories. */
    public boolean hasSubCategories;

    /**
     * Starts empty so callers can add subcategories without a null check; after a parcel read it
     * is the list that createTypedArrayList built.
     */
    public ArrayList<CategoryInfo> subcategoryInfos = new ArrayList<>();

    public int correct;
    public int incorrect;
    public int red;
    public int yellow;
    public int green;
    public int saved;
    public int savedRed;
    public int savedYellow;
    public int savedGreen;
    public int unansweredPurchased;
    public int unansweredTotal;
    public int longestStreak;

    /** Sum of the answer times, in seconds. */
    public long time;

    /**
     * Reads the category columns as CategoryAsset does, and the subcategory flag when the cursor
     * has it.
     */
    public CategoryInfo(Cursor cursor) {
        super(cursor);

        // getColumnIndex gives -1 when the projection lacks the alias, so cursors from other
        // projections leave the flag false.
        int index = cursor.getColumnIndex(HAS_SUBCATEGORIES);
        if (index != -1) {
            // Any value other than 1, including the 0 read from a NULL, counts as no
            // subcategories.
            hasSubCategories = cursor.getInt(index) == 1;
        }
    }

    /**
     * Wraps a loaded category; the statistics start at 0 and there are no subcategories yet.
     */
    public CategoryInfo(CategoryAsset categoryAsset) {
        super(categoryAsset);
    }

    /**
     * Copies a category info with its statistics. The copy gets its own subcategory list, holding
     * the same subcategory objects.
     */
    public CategoryInfo(@NonNull CategoryInfo categoryInfo) {
        super(categoryInfo);
        hasSubCategories = categoryInfo.hasSubCategories;
        // A new list, so adding to or removing from the copy's list leaves the original's alone; a
        // change made to one of the shared subcategory objects is seen through both.
        subcategoryInfos = new ArrayList<>(categoryInfo.subcategoryInfos);
        correct = categoryInfo.correct;
        incorrect = categoryInfo.incorrect;
        red = categoryInfo.red;
        yellow = categoryInfo.yellow;
        green = categoryInfo.green;
        saved = categoryInfo.saved;
        savedRed = categoryInfo.savedRed;
        savedYellow = categoryInfo.savedYellow;
        savedGreen = categoryInfo.savedGreen;
        unansweredPurchased = categoryInfo.unansweredPurchased;
        unansweredTotal = categoryInfo.unansweredTotal;
        longestStreak = categoryInfo.longestStreak;
        time = categoryInfo.time;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, after the CategoryAsset part.
     */
    protected CategoryInfo(@NonNull Parcel in) {
        super(in);
        // writeToParcel stores the flag as 1 or 0.
        hasSubCategories = in.readInt() == 1;
        // Each read must sit at the same position as its write in writeToParcel; a field added to
        // one method has to be added at the same place in the other, or every later field is read
        // shifted.
        subcategoryInfos = in.createTypedArrayList(CREATOR);
        correct = in.readInt();
        incorrect = in.readInt();
        red = in.readInt();
        yellow = in.readInt();
        green = in.readInt();
        saved = in.readInt();
        savedRed = in.readInt();
        savedYellow = in.readInt();
        savedGreen = in.readInt();
        unansweredPurchased = in.readInt();
        unansweredTotal = in.readInt();
        longestStreak = in.readInt();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(hasSubCategories ? 1 : 0);
        // Each subcategory is written through this same method, so subcategories of subcategories
        // are written too.
        dest.writeTypedList(subcategoryInfos);
        dest.writeInt(correct);
        dest.writeInt(incorrect);
        dest.writeInt(red);
        dest.writeInt(yellow);
        dest.writeInt(green);
        dest.writeInt(saved);
        dest.writeInt(savedRed);
        dest.writeInt(savedYellow);
        dest.writeInt(savedGreen);
        dest.writeInt(unansweredPurchased);
        dest.writeInt(unansweredTotal);
        dest.writeInt(longestStreak);
        dest.writeLong(time);
    }
}
