/*
 * Holds one dashboard widget and converts it between a Cursor, ContentValues for the
 * DashboardWidgets content URI, and a Parcel. The config field is the one that changes shape along
 * the way: it may arrive as any JsonElement, but every write, to ContentValues and to the Parcel,
 * goes through getConfig as text. Every read back from a Cursor or Parcel wraps that text in a
 * JsonPrimitive. equals and hashCode also go through getConfig, so widgets compare by what
 * getConfig returns, whatever form the element had.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * Row of the dashboard_widgets table: one widget that app dashboards can show. widget_type picks
 * the widget's screen, and config holds its settings as JSON, which each widget parses into its
 * own config class.
 */
@Api(path = "dashboard_widgets")
public class DashboardWidgetAsset extends BaseAsset {

    /**
     * The widget's own columns. Valid both on DatabaseContract.DashboardWidgets.CONTENT_URI and on
     * the app dashboard URIs that join the widgets to their dashboards.
     */
    public static final String[] PROJECTION = new String[]{
            "dashboard_widgets.id",
            "dashboard_widgets.name",
            "dashboard_widgets.navigation_group_id",
            "dashboard_widgets.widget_type",
            "dashboard_widgets.question_id",
            "dashboard_widgets.icon_attachment_id",
            "dashboard_widgets.config",
    };

    @Expose
    private String name;
    @Expose
    private int navigation_group_id;
    /**
     * Kept as text and not checked against any list here.
     */
    @Expose
    private String widget_type;
    @Expose
    private int question_id;
    @Expose
    private int icon_attachment_id;

    /**
     * The service may send the config as a JSON object or as a string holding JSON; both are kept
     * as they come and getConfig gives the JSON text.
     */
    @Expose
    private JsonElement config;

    /**
     * Rebuilds widgets from a Parcel through the private Parcel constructor.
     */
    public static final Parcelable.Creator<DashboardWidgetAsset> CREATOR = new Parcelable.Creator<DashboardWidgetAsset>() {
        @Override
        public DashboardWidgetAsset createFromParcel(Parcel in) {
            return new DashboardWidgetAsset(in);
        }

        @Override
        public DashboardWidgetAsset[] newArray(int size) {
            return new DashboardWidgetAsset[size];
        }
    };

    public DashboardWidgetAsset() {
    }

    /**
     * Reads each column by its bare name, and only when the cursor has it.
     */
    public DashboardWidgetAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex("navigation_group_id");
        if (index != -1) navigation_group_id = cursor.getInt(index);

        index = cursor.getColumnIndex("widget_type");
        if (index != -1) widget_type = cursor.getString(index);

        index = cursor.getColumnIndex("question_id");
        if (index != -1) question_id = cursor.getInt(index);

        index = cursor.getColumnIndex("icon_attachment_id");
        if (index != -1) icon_attachment_id = cursor.getInt(index);

        index = cursor.getColumnIndex("config");
        // A NULL config is skipped, so config stays null. Any other text is wrapped as a JSON
        // string primitive without parsing, so a row whose config is {"a":1} holds a string
        // primitive with that text, not an object.
        if (index != -1 && !cursor.isNull(index)) config = new JsonPrimitive(cursor.getString(index));
    }

    private DashboardWidgetAsset(Parcel in) {
        super(in);
        name = in.readString();
        navigation_group_id = in.readInt();
        widget_type = in.readString();
        question_id = in.readInt();
        icon_attachment_id = in.readInt();
        // writeToParcel wrote getConfig(), which may be null. A null stays a null config here
        // rather than becoming a primitive.
        String configText = in.readString();
        config = configText != null ? new JsonPrimitive(configText) : null;
    }

    public String getName() {
        return name;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public String getWidgetType() {
        return widget_type;
    }

    /**
     * The widget's settings as JSON text, or null when it has none.
     */
    @Nullable
    public String getConfig() {
        // Delegates to getJsonText, so the element as the service sent it and the string primitive
        // rebuilt from a cursor or parcel both go through the same conversion.
        return getJsonText(config);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgets.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("navigation_group_id", navigation_group_id);
        values.put("widget_type", widget_type);
        values.put("question_id", question_id);
        values.put("icon_attachment_id", icon_attachment_id);
        // Stored as text through getConfig, so the column holds JSON text whatever form the
        // element had.
        values.put("config", getConfig());
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(navigation_group_id);
        dest.writeString(widget_type);
        dest.writeInt(question_id);
        dest.writeInt(icon_attachment_id);
        // Written last, after the int fields, matching the Parcel constructor's read order.
        dest.writeString(getConfig());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DashboardWidgetAsset that = (DashboardWidgetAsset) o;
        // Config is compared through getConfig, not as the element, so a widget read from the
        // database can equal one parsed from the service when both give the same text.
        return navigation_group_id == that.navigation_group_id && question_id == that.question_id &&
                icon_attachment_id == that.icon_attachment_id &&
                Objects.equals(name, that.name) &&
                Objects.equals(widget_type, that.widget_type) &&
                Objects.equals(getConfig(), that.getConfig());
    }

    @Override
    public int hashCode() {
        // Hashes getConfig() as well, matching equals, so equal widgets always have equal hashes.
        return Objects.hash(super.hashCode(), name, navigation_group_id, widget_type, question_id, icon_attachment_id, getConfig());
    }
}
