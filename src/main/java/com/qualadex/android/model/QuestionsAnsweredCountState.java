/*
 * Holds one day's count of answered questions and turns times into the day strings that key it.
 * The static formatters produce the key text. The cursor constructor, getContentValues and the
 * parcel methods move date and count on top of BaseState, and getContentValues drops the base
 * columns that this table lacks.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * How many questions the user answered on one day. The day is the text of
 * {@link #getFormattedDate(Calendar)}, which keys both the questions_answered_count_states rows
 * and the in-memory count maps. The table holds only user_id, date and count; the counts arrive
 * with {@link UserStats}.
 */
public class QuestionsAnsweredCountState extends BaseState {

    /**
     * Text made by getFormattedDate, and compared as a plain string in equals.
     */
    @Expose
    private String date;

    @Expose
    private int count;

    /**
     * Rebuilds the state from writeToParcel's output.
     */
    public static final Parcelable.Creator<QuestionsAnsweredCountState> CREATOR = new Parcelable.Creator<QuestionsAnsweredCountState>() {
        @Override
        public QuestionsAnsweredCountState createFromParcel(Parcel in) {
            return new QuestionsAnsweredCountState(in);
        }

        @Override
        public QuestionsAnsweredCountState[] newArray(int size) {
            return new QuestionsAnsweredCountState[size];
        }
    };

    /**
     * The calendar's day as "yyyy-MM-dd", in the calendar's own time zone, e.g. "2024-03-09".
     */
    @NonNull
    public static String getFormattedDate(@NonNull Calendar calendar) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
        // not thread-safe. Locale.US keeps Western digits whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Without this the formatter would use the device's zone: a UTC calendar at 23:30 on one
        // day would format as the next day on a device at UTC+1.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * The local day of the time in milliseconds, formatted as {@link #getFormattedDate(Calendar)}.
     */
    @NonNull
    public static String getFormattedDate(long timeMillis) {
        // Calendar.getInstance uses the device's default zone, so the result is the local day. For
        // example, timeMillis 0 formats as the epoch day in UTC but as the day before at UTC-5,
        // where local time is 19:00.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return getFormattedDate(calendar);
    }

    public QuestionsAnsweredCountState() {
    }

    /**
     * A missing date or count column leaves null or 0.
     */
    public QuestionsAnsweredCountState(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("date");
        if (index != -1) {
            date = cursor.getString(index);
        }

        index = cursor.getColumnIndex("count");
        if (index != -1) {
            count = cursor.getInt(index);
        }
    }

    /**
     * Same order as writeToParcel: the base part, then date, then count.
     */
    private QuestionsAnsweredCountState(Parcel in) {
        super(in);
        date = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(date);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // questions_answered_count_states has neither synced nor mobile_created_at.
        values.remove("synced");
        values.remove("mobile_created_at");
        values.put("date", date);
        values.put("count", count);
        return values;
    }

    /**
     * 0 when the row had no count column.
     */
    public int getCount() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        QuestionsAnsweredCountState that = (QuestionsAnsweredCountState) o;
        return count == that.count && Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), date, count);
    }
}
