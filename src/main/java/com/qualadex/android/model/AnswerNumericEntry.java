/*
 * Holds the four entry fields as typed Strings and checks whether they parse to finite numbers
 * before any caller divides or compares them; toString turns the object back into JSON. The plain
 * Gson used here and in AnswerAsset ignores @Expose, so every field is read and written regardless
 * of the annotation.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

/**
 * The entry of a "Numeric Entry" or "Fractional Numeric Entry" question: the expected entry (the
 * JSON in an answer's text, e.g. {"numeric": "12.5", "unit": "mL"} or
 * {"numerator": "1", "denominator": "4"}) or the user's entry (the raw answer data of the
 * flashcard state), both as Strings the way they were typed.
 */
public class AnswerNumericEntry {

    @Expose
    private String numeric;

    @Expose
    private String numerator;

    @Expose
    private String denominator;

    @Expose
    private String unit;

    public AnswerNumericEntry() {
    }

    @Nullable
    public String getNumeric() {
        return numeric;
    }

    public void setNumeric(@Nullable String numeric) {
        this.numeric = numeric;
    }

    @Nullable
    public String getNumerator() {
        return numerator;
    }

    public void setNumerator(@Nullable String numerator) {
        this.numerator = numerator;
    }

    @Nullable
    public String getDenominator() {
        return denominator;
    }

    public void setDenominator(@Nullable String denominator) {
        this.denominator = denominator;
    }

    @Nullable
    public String getUnit() {
        return unit;
    }

    /**
     * True when numeric reads as a finite number, so Double.parseDouble(getNumeric()) is safe.
     */
    public boolean hasValidNumericEntryData() {
        return isNumber(numeric);
    }

    /**
     * True when numerator and denominator read as finite numbers and the denominator is not 0, so
     * the fraction can be divided out.
     */
    public boolean hasValidFractionalEntryData() {
        // The && order makes parseDouble run only after isNumber has accepted the denominator, so
        // it cannot throw. "1"/"4" passes; "1"/"0" and "1"/"-0" fail, since -0.0 != 0 is false.
        return isNumber(numerator) && isNumber(denominator) && Double.parseDouble(denominator.trim()) != 0;
    }

    private static boolean isNumber(@Nullable String value) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        try {
            // Trimmed, so " 12.5 " counts. parseDouble also accepts "NaN", "Infinity" and
            // overflowing input such as "1e400", which becomes Infinity; the checks below reject
            // all three.
            double number = Double.parseDouble(value.trim());
            return !Double.isNaN(number) && !Double.isInfinite(number);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The JSON form, as stored in the raw answer data of a flashcard state; fields that are null
     * are left out.
     */
    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
