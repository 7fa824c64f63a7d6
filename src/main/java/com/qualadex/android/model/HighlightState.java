/*
 * Holds one highlight and converts it between server JSON, database rows, a Parcel and a separate
 * JSON shape used by a JavaScript highlighter. fromHighlighterJson and toHighlighterJson each
 * build a new Gson with one nested adapter registered for one exact type. The highlighter shape
 * carries only section id, text and occurrence. An error reply sets only js_error_code, which is
 * never stored, parcelled or sent to the server.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * HighlightState model containing all fields received by highlights JSON data.
 *
 * @see BaseState
 */
@Api(path = "highlights")
public class HighlightState extends BaseState {

    /**
     * The highlighter's errorCode for a multi-section selection; compare it with getJsErrorCode
     * after fromHighlighterJson.
     */
    public static final int JS_MULTI_SECTION_ERROR = 100;

    /**
     * The deserializer is registered for HighlightState itself, so any JSON parsed here goes
     * through HighlightJavascriptDeserializer instead of field mapping.
     */
    public static HighlightState fromHighlighterJson(String json) {
        GsonBuilder builder = new GsonBuilder();
        Type type = new TypeToken<HighlightState>() {}.getType();
        builder.registerTypeAdapter(type, new HighlightJavascriptDeserializer());
        return builder.create().fromJson(json, type);
    }

    /**
     * The serializer is bound to the ArrayList<HighlightState> type token, and the same token is
     * passed to toJson so that it is chosen; an empty list yields an empty JSON array.
     */
    public static String toHighlighterJson(@NonNull ArrayList<HighlightState> highlights) {
        GsonBuilder builder = new GsonBuilder();
        Type type = new TypeToken<ArrayList<HighlightState>>() {}.getType();
        builder.registerTypeAdapter(type, new HighlightJavascriptSerializer());
        return builder.create().toJson(highlights, type);
    }

    /**
     * The four fields carrying EmptyOrZeroValueAsJsonNullSerializer are written through that
     * adapter, while occurrence uses Gson's default int handling.
     */
    @Expose @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String highlight_text;
    @Expose
    private int occurrence;
    @Expose @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String section_id;
    @Expose @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int resource_id;
    @Expose @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String resource_type;

    /**
     * Set only by HighlightJavascriptDeserializer; it stays 0 when the reply had no errorCode and
     * is lost when the object is stored or parcelled.
     */
    private int js_error_code;

    public HighlightState() {
        // Nothing to do...
    }

    // region State

    @Override
    public ContentValues getContentValues() {
        // deleted is put as a boolean here, and the Cursor constructor reads it back as an int,
        // treating only 1 as deleted.
        ContentValues values = super.getContentValues();

        values.put("highlight_text", highlight_text);
        values.put("occurrence", occurrence);
        values.put("section_id", section_id);
        values.put("resource_id", resource_id);
        values.put("resource_type", resource_type);
        values.put("deleted", isDeleted());

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Highlights.CONTENT_URI;
    }

    /**
     * Reads only the columns present in the cursor; absent ones keep their defaults.
     */
    public HighlightState(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("highlight_text");
        if (index != -1) highlight_text = cursor.getString(index);

        index = cursor.getColumnIndex("occurrence");
        if (index != -1) occurrence = cursor.getInt(index);

        index = cursor.getColumnIndex("section_id");
        if (index != -1) section_id = cursor.getString(index);

        index = cursor.getColumnIndex("resource_id");
        if (index != -1) resource_id = cursor.getInt(index);

        index = cursor.getColumnIndex("resource_type");
        if (index != -1) resource_type = cursor.getString(index);

        index = cursor.getColumnIndex("deleted");
        // Any value other than 1, including 0, sets deleted to false.
        if (index != -1) setDeleted(cursor.getInt(index) == 1);
    }

    // endregion

    // region Parcelable

    public HighlightState(Parcel in) {
        // The base fields are parcelled first, followed by highlight text, occurrence, section
        // and resource fields.
        super(in);
        highlight_text = in.readString();
        occurrence = in.readInt();
        section_id = in.readString();
        resource_id = in.readInt();
        resource_type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor; js_error_code is not written, so it
        // resets to 0 after a round trip.
        super.writeToParcel(dest, flags);
        dest.writeString(highlight_text);
        dest.writeInt(occurrence);
        dest.writeString(section_id);
        dest.writeInt(resource_id);
        dest.writeString(resource_type);
    }

    public static final Parcelable.Creator<HighlightState> CREATOR = new Parcelable.Creator<HighlightState>() {
        @Override
        public HighlightState createFromParcel(Parcel in) {
            return new HighlightState(in);
        }

        @Override
        public HighlightState[] newArray(int size) {
            return new HighlightState[size];
        }
    };

    // endregion

    // region Getters/Setters

    public String getHighlightText() {
        return highlight_text;
    }

    public void setHighlightText(String highlightText) {
        this.highlight_text = highlightText;
    }

    public int getOccurrence() {
        return occurrence;
    }

    public void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
    }

    public String getSectionId() {
        return section_id;
    }

    public void setSectionId(String sectionId) {
        this.section_id = sectionId;
    }

    public int getResourceId() {
        return resource_id;
    }

    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }

    public String getResourceType() {
        return resource_type;
    }

    public void setResourceType(String resourceType) {
        this.resource_type = resourceType;
    }

    public int getJsErrorCode() {
        return js_error_code;
    }

    public void setJsErrorCode(int jsErrorCode) {
        this.js_error_code = jsErrorCode;
    }

    // endregion

    // region JSON Serializers

    /**
     * Javascript highlighter sends back an object like this:
     * <pre>
     * {
     *     "sectionId": "...",
     *     "text": "...",
     *     "occurrence": 1
     * }
     * </pre>
     * OR in the case of a multi section highlight which is forbidden we get this:
     * <pre>
     * {
     *  "errorCode": 100
     * }
     * </pre>
     */
    public static class HighlightJavascriptDeserializer implements JsonDeserializer<HighlightState> {

        /**
         * Private, but still reachable from the enclosing class, which is where
         * fromHighlighterJson creates it.
         */
        private HighlightJavascriptDeserializer() {}

        @Override
        public HighlightState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Starts from an empty state, so fields the reply lacks keep their defaults.
            HighlightState highlightState = new HighlightState();

            JsonObject jsonObject = json.getAsJsonObject();
            // The presence of errorCode alone picks the branch, and the other keys are then
            // ignored. For example, {"errorCode":100} gives js_error_code 100 with a null section
            // id and text.
            JsonElement errorCode = jsonObject.get("errorCode");

            if (errorCode != null) {
                highlightState.setJsErrorCode(errorCode.getAsInt());
            } else {
                // In the success branch all three keys must be present, because JsonObject.get
                // returns null for a missing key and the following getAs call would then throw.
                highlightState.setSectionId(jsonObject.get("sectionId").getAsString());
                highlightState.setHighlightText(jsonObject.get("text").getAsString());
                highlightState.setOccurrence(jsonObject.get("occurrence").getAsInt());
            }

            return highlightState;
        }
    }

    /**
     * Builds the array passed to the Javascript highlighter:
     * <pre>
     * [{
     *     "sectionId": "...",
     *     "text": "...",
     *     "occurrence": 1
     * }]
     * </pre>
     */
    public static class HighlightJavascriptSerializer implements JsonSerializer<ArrayList<HighlightState>> {

        private HighlightJavascriptSerializer() {}

        @Override
        public JsonElement serialize(ArrayList<HighlightState> highlightStates, Type typeOfSrc, JsonSerializationContext context) {
            // Keeps list order and emits only section id, text and occurrence; the resource fields
            // and js_error_code are left out.
            JsonArray jsonArray = new JsonArray();

            for (HighlightState highlightState : highlightStates) {
                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("sectionId", highlightState.getSectionId());
                jsonObject.addProperty("text", highlightState.getHighlightText());
                jsonObject.addProperty("occurrence", highlightState.getOccurrence());

                jsonArray.add(jsonObject);
            }

            return jsonArray;
        }
    }

    // endregion
}
