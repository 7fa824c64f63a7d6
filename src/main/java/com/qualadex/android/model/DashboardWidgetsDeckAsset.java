/*
 * Maps one link between a deck dashboard widget and a deck, with the deck's position in that
 * widget, between a database row, the JSON exchanged with the service, and a Parcel. The Cursor
 * constructor and getContentValues read and write the same three columns, dashboard_widget_id,
 * deck_id and sort_order, on top of what the base class handles. The Parcel constructor reads back
 * exactly what writeToParcel writes, in the same order.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * Row of the dashboard_widgets_decks table: places a deck at a position in a deck dashboard
 * widget.
 */
@Api(path = "dashboard_widgets_decks")
public class DashboardWidgetsDeckAsset extends BaseAsset {

    @Expose
    private int dashboard_widget_id;
    @Expose
    private int deck_id;
    /**
     * Sent as "order" and stored in the sort_order column, as ORDER is an SQL keyword.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;

    public static final Parcelable.Creator<DashboardWidgetsDeckAsset> CREATOR = new Parcelable.Creator<DashboardWidgetsDeckAsset>() {
        @Override
        public DashboardWidgetsDeckAsset createFromParcel(Parcel in) {
            return new DashboardWidgetsDeckAsset(in);
        }

        @Override
        public DashboardWidgetsDeckAsset[] newArray(int size) {
            return new DashboardWidgetsDeckAsset[size];
        }
    };

    public DashboardWidgetsDeckAsset() {
    }

    public DashboardWidgetsDeckAsset(Cursor cursor) {
        super(cursor);

        int index;

        // getColumnIndex gives -1 for a column the cursor lacks, so a projection without some of
        // these columns leaves those fields at 0 instead of failing.
        index = cursor.getColumnIndex("dashboard_widget_id");
        if (index != -1) dashboard_widget_id = cursor.getInt(index);

        index = cursor.getColumnIndex("deck_id");
        if (index != -1) deck_id = cursor.getInt(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);
    }

    /**
     * Reads the base fields first and then the three ints in the order writeToParcel writes them;
     * changing one side without the other shifts every later value.
     */
    private DashboardWidgetsDeckAsset(Parcel in) {
        super(in);
        dashboard_widget_id = in.readInt();
        deck_id = in.readInt();
        sort_order = in.readInt();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgetsDecks.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class's values so that one insert or update carries the whole row;
        // here only the column name sort_order counts, not the JSON name "order".
        ContentValues values = super.getContentValues();
        values.put("dashboard_widget_id", dashboard_widget_id);
        values.put("deck_id", deck_id);
        values.put("sort_order", sort_order);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(dashboard_widget_id);
        dest.writeInt(deck_id);
        dest.writeInt(sort_order);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DashboardWidgetsDeckAsset that = (DashboardWidgetsDeckAsset) o;
        return dashboard_widget_id == that.dashboard_widget_id && deck_id == that.deck_id &&
                sort_order == that.sort_order;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), dashboard_widget_id, deck_id, sort_order);
    }
}
