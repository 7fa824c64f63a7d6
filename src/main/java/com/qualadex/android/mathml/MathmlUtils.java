/*
 * Scans a text value with one regular expression and turns every math element it finds into a
 * MathmlImage, appended to a list the caller owns. It also returns one fixed renderer url whatever
 * build type is asked for.
 */
package com.qualadex.android.mathml;

import com.qualadex.android.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds MathML formulas in synced content and names the server that renders them.
 */
public class MathmlUtils {

    /**
     * The lazy .*? ends each match at the first closing tag, so "<math>a</math> <MATH>b</MATH>"
     * yields two elements. DOTALL lets a formula span lines, and \b skips tags such as <mathx>.
     */
    private static final Pattern MATH_ELEMENT =
            Pattern.compile("<math\\b.*?</math>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Only the production server is known, so every build type gets it.
     */
    public static String getMathmlServerUrl(String buildType) {
        return "https://mathml-service.example/api/v3/mathml";
    }

    /**
     * Adds one MathmlImage for each math element in the entry's value, when the value is text.
     * The name is the SHA1 of the element's markup; url_content is the markup url-encoded, ready
     * to follow "?content=".
     */
    public static void extractMathmlIntoList(Map.Entry<String, Object> entry,
                                            ArrayList<MathmlImage> mathmlImages)
            throws UnsupportedEncodingException {
        // Numbers, nulls and nested maps are skipped without error.
        if (entry.getValue() instanceof String) {
            Matcher matcher = MATH_ELEMENT.matcher((String) entry.getValue());
            while (matcher.find()) {
                String mathml = matcher.group();
                MathmlImage mathmlImage = new MathmlImage();
                mathmlImage.name = Utils.SHA1(mathml);
                // Form encoding, so spaces become "+". UTF-8 is always present on the Java
                // platform, so the declared exception does not occur in practice.
                mathmlImage.url_content = URLEncoder.encode(mathml, "UTF-8");
                mathmlImages.add(mathmlImage);
            }
        }
    }
}
