package com.qualadex.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AnyRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.AVDialogFragment;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CardConfig;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MatrixGridEntry;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.samskivert.mustache.Mustache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.WordUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Common helper functions.
 */
public class Utils {

    public static final int sqliteArgsLimit = 70;
    public static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    public static String SHA1(String text) {
        byte[] textBytes;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            textBytes =  text.getBytes(StandardCharsets.ISO_8859_1);
            // ISO-8859-1 encodes each char as one byte, so the string length equals the byte
            // count. If hashing fails, the input text is returned unchanged.
            md.update(textBytes, 0, text.length());
            byte[] sha1hash = md.digest();
            text = BaseEncoding.base16().lowerCase().encode(sha1hash);
        } catch (Exception e) {
            Debug.e(e);
        }
        Debug.v(text);
        return text;
    }

    /**
     * Adds navigation item bundle extras to the specified analytics data.
     *
     * @param navigationItemAsset The navigation item asset containing the bundle extras.
     * @param data The event property data that will have the navigation item's extras added to it.
     */
    public static void addBundleExtras(@NonNull final NavigationItemAsset navigationItemAsset,
                                       @NonNull final HashMap<String, String> data) {
        Debug.v();

        final Bundle extras = navigationItemAsset.getExtraBundle();

        if (extras != null) {
            for (final String key : extras.keySet()) {
                Object o = extras.get(key);
                if (o != null) {
                    data.put(key, o.toString());
                }
            }
        }
    }

    /**
     * Indicates if two bundles are equal to each other.
     *
     * @param bundle1 Bundle object to query.
     * @param bundle2 Bundle object to query.
     *
     * @return True if the values are equal, false if not.
     */
    public static boolean bundleEquals(Bundle bundle1, Bundle bundle2) {
        // Identical references, including two nulls, are equal. Nested bundles are compared
        // recursively, and other values use equals.
        if (bundle1 == bundle2) {
            // Same object instances
            return true;
        } else if (bundle1 == null || bundle2 == null) {
            // One of the bundles are null
            return false;
        } else if (bundle1.size() != bundle2.size()) {
            // Different sizes
            return false;
        } else {
            // Compare all values, parse nested bundles
            for (String key1 : bundle1.keySet()) {
                // Both must have the same keys
                if (!bundle2.containsKey(key1)) {
                    return false;
                } else {
                    // Keys are the same - compare values
                    Object value1 = bundle1.get(key1);
                    Object value2 = bundle2.get(key1);

                    if (value1 instanceof Bundle && value2 instanceof Bundle) {
                        if (!bundleEquals((Bundle) value1, (Bundle) value2)) {
                            return false;
                        }
                    } else if (!Objects.equals(value1, value2)) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    /**
     * Determines if we can read from external storage.
     * <p>
     * From official documentation on checking if the external storage is writable.
     */
    public static boolean canReadFromExternalStorage() {
        boolean result = false;

        final String state = Environment.getExternalStorageState();

        // Read-only mounts still allow reading.
        if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) || state.equals(Environment.MEDIA_MOUNTED)) {
            result = true;
        }

        Debug.v("Media mounted: %b", result);

        return result;
    }

    /**
     * Determines if we can write to external storage.
     * <p>
     * From official documentation on checking if the external storage is writable.
     */
    public static boolean canWriteToExternalStorage() {
        final String state = Environment.getExternalStorageState();

        final boolean result = state.equals(Environment.MEDIA_MOUNTED);

        Debug.v("Media mounted: %b", result);

        return result;
    }

    private static int convertARGBComponentToRGB(final int foreground, final int background,
                                                 final float fraction) {
        // This is linear blending by alpha. A foreground of 255 over a background of 0 at fraction
        // 0.5 gives round(127.5) = 128.
        return Math.round((1.0f - fraction) * background + fraction * foreground);
    }

    /**
     * Converts an ARGB color into an RGB color by evaluating the transparency with a background color.
     *
     * @param colorToConvert        The ARGB color to convert.
     * @param backgroundColor       The RGB background color that the ARGB color will have to be calculated against.
     *
     * @return The RGB calculated color.
     */
    @ColorInt
    public static int convertARGBToRGB(@ColorInt final int colorToConvert,
                                       @ColorInt final int backgroundColor) {
        final int alpha = Color.alpha(colorToConvert);
        // Alpha maps 0..255 to 0..1. A value of 128 gives about 0.502, which is roughly an even
        // mix with the background.
        float alphaToFloat = alpha / 255.0f;
        int red = convertARGBComponentToRGB(Color.red(colorToConvert), Color.red(backgroundColor),
                alphaToFloat);
        int green = convertARGBComponentToRGB(Color.green(colorToConvert),
                Color.green(backgroundColor), alphaToFloat);
        int blue = convertARGBComponentToRGB(Color.blue(colorToConvert), Color.blue(backgroundColor),
                alphaToFloat);

        // The result is always fully opaque, because the transparency has been folded into the
        // channels.
        return Color.argb(255, red, green, blue);
    }

    /**
     * Convert a multi-word string to camelCase.
     *
     * @param string The string to convert to camelCase.
     * @param delimiter The delimiter to use to capitalize each word fully.
     *
     * @return The converted String to camelCase from the specified multi-word string.
     */
    public static String convertToCamelcase(@Nullable String string, final char delimiter) {
        Debug.v("string: '%s', delimiter: '%s'", string, delimiter);

        if (!TextUtils.isEmpty(string)) {
            // Each word is capitalized and the delimiters are removed. Then the first letter is
            // lowered. For example, "hello_world" with '_' becomes "HelloWorld" and then
            // "helloWorld".
            string = WordUtils.capitalizeFully(string, delimiter).replaceAll(Character.toString(delimiter), "");

            if (!TextUtils.isEmpty(string)) {
                string = Character.toString(string.charAt(0)).toLowerCase() + string.substring(1);
            }
        }

        Debug.v("result: %s", string);

        return string;
    }

    /**
     * Copies the <code>navigationItemAssetCopyFrom</code>'s dashboard name extra bundle and appends
     * it to <code>navigationItemAssetCopyTo</code>.
     *
     * @param navigationItemAssetCopyFrom The navigation item asset to copy from.
     * @param navigationItemAssetCopyTo The navigation item asset to copy to.
     */
    public static void copyDashboardNameBundleExtra(@NonNull final NavigationItemAsset navigationItemAssetCopyFrom,
                                                    @NonNull final NavigationItemAsset navigationItemAssetCopyTo) {
        Bundle copyToBundle = navigationItemAssetCopyTo.getExtraBundle();
        copyToBundle.putString("key_dashboard_name", navigationItemAssetCopyFrom.getExtraBundle().getString("key_dashboard_name"));
    }

    @Nullable
    public static String createClozeDropdownAnswers(@NonNull final Context context,
                                                    @NonNull final FlashcardAsset flashcardAsset,
                                                    final boolean isInteractive) {
        Debug.v();

        String clozeDropdownQuestion = null;

        Map<String, String> textSubstitutions = new HashMap<>();
        HashMap<String, ArrayList<AnswerAsset>> answerMap = getAnswerMapForClozeDropdown(flashcardAsset.getAnswers());

        for (Map.Entry<String, ArrayList<AnswerAsset>> entry : answerMap.entrySet()) {
            String identifier = entry.getKey();
            Debug.v("identifier: %s", identifier);

            AnswerAsset selectedAnswer = null;

            for (AnswerAsset answer : entry.getValue()) {
                if (answer.isSelected()) {
                    selectedAnswer = answer;
                    break;
                }
            }

            String answerText;

            if (selectedAnswer != null) {
                answerText = selectedAnswer.getText();
            } else {
                answerText = context.getString(R.string.cloze_dropdown_select);
            }

            // <span onclick="Android.onClickClozeDropdown('identifier')" class="cloze-selected-v2">Label</span>
            // <span class="highlight-checkmark-correct"></span><span class="cloze-correct-v2">Label</span>

            String span;

            if (isInteractive) {
                span = String.format("<span onclick=\"Android.onClickClozeDropdown('%1$s')\" class=\"%2$s\">%3$s</span>",
                        identifier,
                        selectedAnswer != null ? "cloze-selected-v2" : "cloze-unselected-v2",
                        Html.fromHtml(answerText, Html.FROM_HTML_MODE_LEGACY)
                );
            } else {
                String checkmarkClassName;
                String answerClassName;

                // An unselected dropdown is always shown as incorrect.
                checkmarkClassName = selectedAnswer != null && selectedAnswer.getCorrect() ? "highlight-checkmark-correct" : "highlight-checkmark-incorrect";
                answerClassName = selectedAnswer != null && selectedAnswer.getCorrect() ? "cloze-correct-v2" : "cloze-incorrect-v2";

                span = String.format("<span class=\"%1$s\"></span><span class=\"%2$s\">%3$s</span>",
                        checkmarkClassName,
                        answerClassName,
                        Html.fromHtml(answerText, Html.FROM_HTML_MODE_LEGACY)
                );
            }

            textSubstitutions.put(identifier, span);
        }

        try {
            // HTML escaping is off because the substitutions are raw span markup. Unknown tags
            // render as empty strings. A template failure returns null.
            clozeDropdownQuestion = Mustache.compiler()
                    .escapeHTML(false)
                    .defaultValue("")
                    .compile(flashcardAsset.getQuestion())
                    .execute(textSubstitutions);
        } catch (Exception e) {
            Debug.v(e);
        }

        return clozeDropdownQuestion;
    }

    /**
     * Creates a deep link <code>Uri</code> from a navigation item.
     *
     * @param navigationItemAsset The navigation item asset to use to create the deep link.
     *
     * @return The deep link <code>Uri</code> for the specified navigation item.
     */
    @NonNull
    public static Uri createDeeplinkUri(@NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        // This builds the numeric product path form that isDeeplinkUri accepts, so the URI
        // round-trips through getNavigationItemAssetFromUri.
        StringBuilder builder = new StringBuilder()
                .append("https")
                .append("://")
                .append("app.studyapp.example")
                .append("/deeplinks/")
                .append(25)
                .append("/")
                .append(navigationItemAsset.getNavigationDestination());

        // A resource id of 0 means none, and the segment is omitted.
        if (navigationItemAsset.getResourceId() != 0) {
            builder.append("/")
                    .append(navigationItemAsset.getResourceId());
        }

        Bundle extras = navigationItemAsset.getExtraBundle();
        Parcelable bundleAsset = extras.getParcelable("key_extra_bundle_asset");

        if (bundleAsset instanceof CategoryAsset) {
            CategoryAsset categoryAsset = (CategoryAsset) bundleAsset;

            builder.append("?")
                    .append("bundle_asset_type=")
                    .append("Category")
                    .append("&")
                    .append("bundle_asset_id=")
                    .append(categoryAsset.getId());
        }

        Uri uri = Uri.parse(builder.toString());
        Debug.v("uri: %s", uri);

        return uri;
    }

    /**
     * @param flashcardAsset The flashcard to search for highlight regions.
     *
     * @return The question with the highlighted regions replaced with span tags.
     */
    @Nullable
    public static String createHighlightQuestion(@NonNull final FlashcardAsset flashcardAsset,
                                                 boolean isInteractive) {
        Debug.v();

        // Replace the mustache region tags with html
        Map<String, String> textSubstitutions = new HashMap<>();
        ArrayList<AnswerAsset> answers = flashcardAsset.getAnswers();

        for (AnswerAsset answer : answers) {
            // The replace tag stored in the database, e.g. highlight-1, highlight-2, etc.
            String highlightId = "highlight-" + (answer.getSortOrder() + 1);

            // Create the template for an unselected region
            // <span id="highlight-1" class="highlight-non-selected">
            //     highlight text
            // </span>
            String span = "";
            String spanClass = "highlight-non-selected";
            String checkmarkSpan = "";

            if (isInteractive) {
                boolean answerSelected = answer.isSelected();

                if (answerSelected) {
                    spanClass = "highlight-selected";
                }

                span = String.format(Locale.getDefault(),
                        "<span id=\"%1$s\" class=\"%2$s\" onclick=\"Android.onClickHighlight('%3$d'); "
                                + "(function() { " +
                                "var el=getElementById('%4$s'); " +
                                "el.className = el.className === 'highlight-selected' " +
                                "? 'highlight-non-selected' " +
                                ": 'highlight-selected'; " +
                                "}());\">%5$s</span>",
                        highlightId,
                        spanClass,
                        answer.getSortOrder(),
                        highlightId,
                        answer.getText()
                );
            } else {
                // An answer that is neither correct nor selected keeps the plain non-selected
                // class and gets no checkmark.
                if (answer.getCorrect() && answer.isSelected()) {
                    spanClass = "highlight-selected-correct";
                    checkmarkSpan = "highlight-checkmark-correct";
                } else if (answer.getCorrect() && !answer.isSelected()) {
                    spanClass = "highlight-non-selected-correct";
                    checkmarkSpan = "highlight-checkmark-correct";
                } else if (!answer.getCorrect() && answer.isSelected()) {
                    spanClass = "highlight-selected-incorrect";
                    checkmarkSpan = "highlight-checkmark-incorrect";
                }

                span = String.format(Locale.getDefault(),
                        "<span class=\"%1$s\"></span><span id=\"%2$s\" class=\"%3$s\">%4$s</span>",
                        checkmarkSpan,
                        highlightId,
                        spanClass,
                        answer.getText()
                );
            }

            textSubstitutions.put(highlightId, span);
        }

        String result = null;

        try {
            result = Mustache.compiler()
                    .escapeHTML(false)
                    .defaultValue("")
                    .compile(flashcardAsset.getQuestion())
                    .execute(textSubstitutions);
        } catch (Exception e) {
            Debug.v(e);
        }

        return result;
    }

    /**
     * Utility method used for correct parsing of html content.
     * Pretty print is always disabled, as a single util fn for all areas using Jsoup.
     *
     * @param html The html string that should be parsed into jsoup document
     *
     * @return The jsoup document created form provided html string.
     */
    @NonNull
    public static Document createJsoupDocument(@Nullable String html) {
        if (html == null) {
            html = "";
        }

        Document doc = Jsoup.parse(html);
        Document.OutputSettings settings = new Document.OutputSettings();
        settings.prettyPrint(false);
        doc.outputSettings(settings);

        return doc;
    }

    public static Uri createResIdUri(@NonNull Context context, @AnyRes int resId) {
        Resources resources = context.getResources();

        String uri = "android.resource://com.qualadex.hesi/"
                + resources.getResourceTypeName(resId) + "/"
                + resources.getResourceEntryName(resId);

        return Uri.parse(uri);
    }

    /**
     * Creates an int[] from a passed in ArrayList of AnswerAssets
     * that are currently selected.
     *
     * @param answers ArrayList of AnswerAssets to inspect
     * @return int[] of Answer ids that are currently selected
     */
    public static int[] createSelectedAnswersIds(@NonNull ArrayList<AnswerAsset> answers) {
        Debug.v();

        ArrayList<Integer> ids = new ArrayList<>();

        for (AnswerAsset answer : answers) {
            if (answer.isSelected()) {
                ids.add(answer.getId());
            }
        }

        int[] selectedAnswerIds = new int[ids.size()];

        for (int i = 0; i < ids.size(); i++) {
            selectedAnswerIds[i] = ids.get(i);
        }

        return selectedAnswerIds;
    }

    public static Typeface createTypeface(@Nullable Typeface typeface, int fontWeight, int style) {
        // From API 28 the font weight is honored and italic is passed as a flag. Older devices
        // only get the style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Typeface.create(typeface, fontWeight, style == Typeface.ITALIC);
        } else {
            return Typeface.create(typeface, style);
        }
    }

    /**
     * Downloads an image from a url.
     *
     * @param url URL of image to download
     */
    @WorkerThread
    @VisibleForTesting
    public static boolean downloadImage(@NonNull final Context context,
                                        @NonNull final String url) {
        Response response = new NetworkClient.Builder(context)
                .url(url)
                .type(NetworkClient.Type.Bitmap)
                .buildAndRunSynchronously();

        return response.getSuccessful();
    }

    /**
     * Formats a java Calendar result to an ISO8601 string.
     *
     * @param date Java Calendar object to be formatted as a string.
     * @param convertToUTC Indicates if the UTC time zone should be applied to the formatted date.
     * @param ignoreTime Indicates the time should be cut off from the formatted date.
     *
     * @return String generated representing the Calendar result in ISO8601 format.
     */
    public static String formatCalendarAsISO8601(Calendar date, final boolean convertToUTC,
                                                 final boolean ignoreTime) {
        // With ignoreTime set, only the date part is kept, for example 2000-01-31.
        String formatString = ignoreTime ?
                "yyyy-MM-dd" :
                "yyyy-MM-dd'T'HH:mm:ss";

        // A null time zone makes DateFormatUtils use the default zone.
        TimeZone utcTimeZone = convertToUTC ? TimeZone.getTimeZone("UTC") : null;

        String formattedDate = DateFormatUtils.format(date, formatString, utcTimeZone);

        Debug.v("Formatted date: %s", formattedDate);

        return formattedDate;
    }

    public static String formatLongWithSuffix(long number) {
        if (number < 1000) {
            return String.valueOf(number);
        }

        String[] k = { "","k", "m", "b", "t"};

        // The exponent picks the suffix. For 1500, log(1500)/log(1000) is about 1.06, which floors
        // to 1, so round(1.5) gives "2k". Values below 1000 have already returned unchanged.
        int i = (int) Math.floor(Math.log(number) / Math.log(1000));
        // The exponent is capped at the last suffix, "t", so larger values keep growing in front
        // of "t".
        if (i > 4) {
            i = 4;
        }

        return String.valueOf(Math.round(number / Math.pow(1000, i))) + k[i];
    }

    /**
     * Generates the category's path string based off its parent hierarchy.
     *
     * @param context Context to access asset helper to load categories and product variable.
     * @param category Category to generate path string from.
     *
     * @return the path string if found and ability to show category path is enabled.
     */
    @NonNull
    public static String generateCategoryPathString(@NonNull final Context context,
                                                    @Nullable CategoryAsset category) {
        String categoryPath = "";

        final boolean showCategoryPath = category != null &&
                AssetHelper.loadProductVar(context,
                        context.getString(R.string.include_category_names), false);

        // The path is shown only when the product variable enables it and a category is given.
        // Otherwise the result is an empty string.
        if (showCategoryPath) {
            final String pathPrefix = "Category Path:<br><br>";
            final String spacer = " -> ";

            StringBuilder pathSuffix = new StringBuilder(category.getName());

            // The walk climbs parent categories and prepends each name, giving "Root -> Child ->
            // Leaf". It stops at a parent id of 0 or at a parent that cannot be loaded.
            while (category.getParentCategoryId() != 0) {
                category = AssetHelper.loadCategory(context, category.getParentCategoryId(), false, false);

                if (category == null) {
                    break;
                }

                pathSuffix.insert(0, category.getName() + spacer);
            }

            categoryPath = pathPrefix + pathSuffix;
        }

        return categoryPath;
    }

    @Nullable
    public static Activity getActivity(@NonNull Context context) {
        Debug.v();

        if (context instanceof Activity) {
            return (Activity)context;
        } else {
            // This unwraps nested ContextWrappers until an Activity is found. It returns null for
            // application or service contexts.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity)context;
                }

                context = ((ContextWrapper)context).getBaseContext();
            }
        }

        return null;
    }

    /**
     * @param answers The answers for a bowtie question.
     *
     * @return The answers mapped by string identifiers.
     */
    public static HashMap<String, ArrayList<AnswerAsset>> getAnswerMapForBowtie(@NonNull final ArrayList<AnswerAsset> answers) {
        return Utils.getAnswerMapForDropDownIdentifier(answers, "");
    }

    /**
     * @param answers The answers for a cloze question.
     *
     * @return The answers mapped by string identifiers.
     */
    public static HashMap<String, ArrayList<AnswerAsset>> getAnswerMapForClozeDropdown(@NonNull final ArrayList<AnswerAsset> answers) {
        return Utils.getAnswerMapForDropDownIdentifier(answers, "dropdown-");
    }

    /**
     * @param answers The answers for a cloze question.
     *
     * @return The answers mapped by string identifiers.
     */
    private static HashMap<String, ArrayList<AnswerAsset>> getAnswerMapForDropDownIdentifier(@NonNull final ArrayList<AnswerAsset> answers,
                                                                                             final String prefix) {
        HashMap<String, ArrayList<AnswerAsset>> answerMap = new HashMap<>();

        for (AnswerAsset answer : answers) {
            // Answers are grouped by prefix plus dropdown identifier. The cloze prefix "dropdown-"
            // matches the template tag names.
            answerMap.computeIfAbsent(prefix + answer.getDropDownIdentifier(), k -> new ArrayList<>()).add(answer);
        }

        for (Map.Entry<String, ArrayList<AnswerAsset>> entry : answerMap.entrySet()) {
            // Each group is sorted by sort order so options appear in a stable order.
            entry.getValue().sort(Comparator.comparingInt(AnswerAsset::getSortOrder));
        }

        return answerMap;
    }

    /**
     * Retrieves basic app and device information for providing the Android version
     * as well as general information about a user's specific device.
     */
    public static String getAppAndDeviceInfo(@NonNull final Context context) {
        int userId = UserHelper.getActiveUser(context);
        UserAsset user = AssetHelper.loadUser(context, userId);

        // Retrieve, format and append user's owned IAP packages
        final String purchasedPackages = user == null ? "" : UserHelper.getOwnedPackagesString(context, user);

        // Load app data
        final com.qualadex.android.model.AppAsset app = com.qualadex.android.model.App.getInstance(context);

        return String.format(Locale.getDefault(),
                "<p>%s %s %s<br>" +
                        "%s %s<br>" +
                        "%s %s<br>" +
                        "%s %d<br>" +
                        "%s %d%%<br>" +
                        "%s %d%%<br>" +
                        "%s %s<br>" +
                        "%s %s<br>" +
                        "</p>",
                context.getString(R.string.app), app.getProductName(), "10.01.6948",
                context.getString(R.string.upgrades), purchasedPackages,
                context.getString(R.string.device), getDeviceName(),
                context.getString(R.string.api), Build.VERSION.SDK_INT,
                context.getString(R.string.battery_level), getBatteryLevel(context),
                context.getString(R.string.memory_usage), getMemoryUsage(context),
                context.getString(R.string.contact_us_account), user != null ? user.getEmail() : "",
                context.getString(R.string.user_id), userId);
    }

    public static long getAppInstallTime(@NonNull final Context context) {
        long installTime = 0;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // firstInstallTime is in milliseconds, so the result is in seconds. It is 0 if the
            // package info lookup fails.
            installTime = packageInfo.firstInstallTime / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return installTime;
    }

    public static long getAttachmentDurationMillis(@Nullable JsonElement contentMeta) {
        long seconds = 0L;

        try {
            // The duration may be stored as a decimal string, so it is parsed as a double and then
            // truncated to whole seconds. "12.9" becomes 12 s, or 12000 ms. A null or malformed
            // value gives 0.
            seconds = (long) Double.parseDouble(contentMeta
                    .getAsJsonObject()
                    .get("duration")
                    .getAsString());
        } catch (Exception e) {
            Debug.v(e);
        }

        return TimeUnit.SECONDS.toMillis(seconds);
    }

    public static String getAttachmentDurationProgressString(@NonNull final AttachmentAsset attachmentAsset) {
        Integer progress = getAttachmentStateProgress(attachmentAsset);

        // While playback is partway through (below 100 %), this shows the time remaining.
        // Otherwise it shows the full duration.
        long progressDuration =
                progress != null && progress < 100 ?
                        attachmentAsset.getDuration() - attachmentAsset.getAttachmentState().getCurrentTimestampAsMillis() :
                        attachmentAsset.getDuration();

        return getAttachmentDurationString(progressDuration);
    }

    public static String getAttachmentDurationString(@Nullable final JsonElement contentMeta) {
        long durationMillis = getAttachmentDurationMillis(contentMeta);
        return getAttachmentDurationString(durationMillis);
    }

    @Nullable
    public static Integer getAttachmentStateProgress(@NonNull AttachmentAsset attachmentAsset) {
        Integer result = null;

        final Long currentTimestampMillis = attachmentAsset.getAttachmentState().getCurrentTimestampAsMillis();
        final long duration = attachmentAsset.getDuration();

        if (currentTimestampMillis != null && duration > 0L) {
            // The progress percentage is rounded. 30000 ms played of 120000 ms gives 25. A zero
            // duration or a missing timestamp yields null.
            result = (int)Math.round(100d * currentTimestampMillis / duration);
        }

        return result;
    }

    public static int getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50 when the level or scale is unknown
        if(level == -1 || scale == -1) {
            return 50;
        }

        // The level is scaled to a percentage. A level of 45 on a scale of 100 gives 45, and 3 on
        // a scale of 4 gives 75. The cast truncates the value rather than rounding it.
        return (int)(((float)level / (float)scale) * 100.0f);
    }

    @StringRes
    public static int getBowtieColumnHeaderStringRes(@IntRange(from = 1, to = 3) int column) {
        if (column == 1) {
            return R.string.action_to_take;
        } else if (column == 2) {
            return R.string.potential_conditions;
        } else {
            return R.string.parameters_to_monitor;
        }
    }

    @StringRes
    public static int getBowtieColumnPlaceHolderStringRes(@IntRange(from = 1, to = 3) int column) {
        if (column == 1) {
            return R.string.action_to_take;
        } else if (column == 2) {
            return R.string.conditions_most_likely_experiencing;
        } else {
            return R.string.parameters_to_monitor;
        }
    }

    @StringRes
    public static int getBowtieTabStringRes(@IntRange(from = 1, to = 3) int column) {
        if (column == 1) {
            return R.string.actions;
        } else if (column == 2) {
            return R.string.condition;
        } else {
            return R.string.parameters;
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        }

        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }

        String result;

        // If the model already starts with the manufacturer, it is used alone so the name is not
        // doubled.
        if (model.startsWith(manufacturer)) {
            result = StringUtils.capitalize(model);
        } else {
            result = StringUtils.capitalize(manufacturer) + " " + model;
        }

        return result;
    }

    @Nullable
    public static File getExternalStorageImageDirectory(@NonNull Context context) {
        File file = context.getExternalFilesDir("images");

        if (file == null) {
            return null;
        } else {
            // mkdirs returns false when the directory already exists, so the result is only
            // logged.
            boolean madeFile = file.mkdirs();

            Debug.v("Dir created: %b, can write: %b", madeFile, file.canWrite());

            return file;
        }
    }

    /**
     * Convenience method used to produce a HashMap consisting of flashcard event properties.
     *
     * @param context Context object used to access a string resource.
     * @param flashcardAsset Source flashcard asset.
     *
     * @return HashMap containing pre-filled event properties.
     */
    @NonNull
    public static HashMap<String, String> getFlashcardEventProperties(@NonNull final Context context,
                                                                      @Nullable final FlashcardAsset flashcardAsset) {
        HashMap<String, String> data = new HashMap<>();

        if (flashcardAsset != null) {
            data.put(context.getString(R.string.property_source_type), flashcardAsset.getType());
            data.put(context.getString(R.string.property_source_id), String.valueOf(flashcardAsset.getId()));
            data.put(context.getString(R.string.property_source_category_id), String.valueOf(flashcardAsset.getCategoryId()));

            CategoryAsset category = AssetHelper.loadCategory(context, flashcardAsset.getCategoryId(), false, false);

            if (category != null) {
                data.put(context.getString(R.string.property_source_category), category.getName());
            }
        }

        return data;
    }

    @NonNull
    public static List<Integer> getHiddenNavItemIdsTieredUsers(@NonNull final Context context) {
        List<Integer> defaultValue = new ArrayList<>();

        // Load product var
        String jsonDecoded = AssetHelper.loadProductVar(context, context.getString(R.string.hiddenNavItemIdsTieredUsers), null);

        if (jsonDecoded != null) {
            // Subscribers get no hidden items, even when the product variable lists some.
            if (UserHelper.isSubscriptionUser(context)) {
                // User has subscribed - return as default
                return defaultValue;
            }

            try {
                // Malformed JSON falls back to the empty default.
                return new Gson().fromJson(jsonDecoded, new TypeToken<List<Integer>>(){}.getType());
            } catch (Exception ignored) {

            }
        }

        return defaultValue;
    }

    /**
     * Attempts to find a local stored version of the specified image URL. The expected
     * folder and/or image does not need to exist in external storage before calling this method.
     * <p>
     * This method makes sure that external storage can be read from.
     * <p>
     * Most of the time the <code>file://</code> URI prefix will be required to load the image.
     *
     * @param context Context object used to access external storage, etc.
     * @param remoteImageUrl The remote image's URL.
     * @param isFullPath Indicates that the returned path should include the full path URI scheme, most likely the <code>file://</code> prefix.
     *
     * @return The local path to the specified remote image URL if it exists, otherwise null.
     */
    @Nullable
    public static String getImagePathIfExists(@NonNull final Context context,
                                              @Nullable final String remoteImageUrl,
                                              final boolean isFullPath) {
        String result = null;

        if (!TextUtils.isEmpty(remoteImageUrl) && canReadFromExternalStorage()) {
            // Convert the remote image URL name to its local image file equivalent
            final String localImageName = SHA1(remoteImageUrl);
            Debug.v("Checking for image %s in external storage", localImageName);

            // Retrieve external storage image directory
            final File imageDir = getExternalStorageImageDirectory(context);

            // Verify the image exists
            if (imageDir != null) {
                File localImage = new File(imageDir.getPath(), localImageName);

                if (localImage.exists()) {
                    // Prepend the file scheme so it can be loaded by URI
                    result = (isFullPath ? "file://" : "") + localImage.getPath();
                }
            }
        }

        Debug.v(result);

        return result;
    }

    @NonNull
    public static Uri getImagePathWithUriAsDefault(@NonNull Context context,
                                                   Uri remoteUrl) {
        Uri result = remoteUrl;

        String path = getImagePathIfExists(context, remoteUrl.toString(), true);
        if (path != null) {
            result = Uri.parse(path);
        }

        return result;
    }

    @NonNull
    public static String getImagePathWithUrlAsDefault(@NonNull final Context context,
                                                      @NonNull final String remoteUrl) {
        String result = remoteUrl;

        String path = getImagePathIfExists(context, remoteUrl, true);
        if (path != null) {
            result = path;
        }

        return result;
    }

    /**
     * Retrieves the image URL for an image preview.
     * <p>
     * This will fallback to retrieving the client local image path if it is available.
     *
     * @param context The context.
     * @param attachmentAsset The image attachment where the URL will be retrieved from.
     * @param previewSize The image preview size to use.
     *
     * @return The single image URL to use as a preview depending on the specified size and image attachment.
     */
    @Nullable
    public static String getImagePreviewUrl(@NonNull final Context context,
                                            @NonNull final AttachmentAsset attachmentAsset,
                                            final int previewSize) {
        String url = null;

        switch (previewSize) {
            case 0:
                // Size 0 prefers the small preserved-ratio URL and size 1 prefers the large custom
                // preview. Both fall back to the content URL. Any other size gives null.
                url = !TextUtils.isEmpty(attachmentAsset.getSmallPreservedRatioUrl()) ? attachmentAsset.getSmallPreservedRatioUrl() : attachmentAsset.getSmallContentUrl();
                break;
            case 1:
                url = !TextUtils.isEmpty(attachmentAsset.getLargeCustomPreviewUrl()) ? attachmentAsset.getLargeCustomPreviewUrl() : attachmentAsset.getLargeContentUrl();
                break;
        }

        if (!TextUtils.isEmpty(url)) {
            // A locally cached copy is used when one exists. Otherwise the remote URL is kept.
            url = getImagePathWithUrlAsDefault(context, url);
        }

        Debug.v("url: %s", url);

        return url;
    }

    public static int getMemoryUsage(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // This returns the percentage of memory that is available, not the percentage used. For
        // example, 1 GB available of 4 GB total gives 25.
        return (int) (mi.availMem * 100.0f / mi.totalMem);
    }

    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromIntent(@NonNull final Context context,
                                                                       @NonNull final Intent intent) {
        Debug.v();

        // The intent data URI is tried first. The "deeplink" string extra is only consulted when
        // that yields nothing.
        NavigationItemAsset navigationItemAsset = getNavigationItemAssetFromUri(context, intent.getData());

        if (navigationItemAsset == null) {
            Bundle extras = intent.getExtras();

            if (extras != null && extras.containsKey("deeplink")) {
                Uri deeplinkUri = Uri.parse(extras.getString("deeplink"));
                navigationItemAsset = getNavigationItemAssetFromUri(context, deeplinkUri);
            }
        }

        return navigationItemAsset;
    }

    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromUri(@NonNull final Context context,
                                                                    @Nullable final Uri data) {
        Debug.v("data: %s", data);

        NavigationItemAsset deeplinkNavigationItem = null;

        if (data != null && Utils.isDeeplinkUri(data)) {
            int resourceId = 0;
            String destination = null;

            deeplinkNavigationItem = new NavigationItemAsset();
            deeplinkNavigationItem.setName(data.getQueryParameter("name"));

            List<String> pathSegments = data.getPathSegments();

            if (pathSegments != null) {
                final int size = pathSegments.size();

                // Path segments follow deeplinks/<product>/<destination>/<resource id>. Index 2 is
                // therefore the destination and index 3 is the resource id.
                if (size > 2) {
                    destination = pathSegments.get(2);
                    deeplinkNavigationItem.setNavigationDestination(destination);
                }

                if (size > 3) {
                    try {
                        // A resource id that is not numeric is ignored, and the item keeps
                        // resource id 0.
                        resourceId = Integer.parseInt(pathSegments.get(3));
                        deeplinkNavigationItem.setResourceId(resourceId);
                    } catch (NumberFormatException ignored) {

                    }
                }

                String bundleAssetType = data.getQueryParameter("bundle_asset_type");
                String bundleAssetId = data.getQueryParameter("bundle_asset_id");

                boolean hasBundleAssetParams = !TextUtils.isEmpty(bundleAssetType) &&
                        !TextUtils.isEmpty(bundleAssetId);

                // Only Category bundle assets are rebuilt from the query. Both the type and the id
                // must be present.
                if (hasBundleAssetParams && "Category".equals(bundleAssetType)) {
                    try {
                        BaseAsset bundleAsset = new CategoryAsset();
                        bundleAsset.setId(Integer.parseInt(bundleAssetId));

                        Bundle extraBundle = deeplinkNavigationItem.getExtraBundle();
                        extraBundle.putParcelable("key_extra_bundle_asset", bundleAsset);
                    } catch (NumberFormatException ignored) {

                    }
                }

                // A discussionId replaces any category bundle asset set above, because both use
                // the same key.
                if ("flashcard".equals(deeplinkNavigationItem.getNavigationDestination())) {
                    String discussionIdStr = data.getQueryParameter("discussionId");

                    if (!TextUtils.isEmpty(discussionIdStr)) {
                        try {
                            DiscussionAsset discussionAsset = new DiscussionAsset();
                            discussionAsset.setId(Integer.parseInt(discussionIdStr));

                            Bundle extraBundle = deeplinkNavigationItem.getExtraBundle();
                            extraBundle.putParcelable("key_extra_bundle_asset", discussionAsset);

                            // A deep link with a discussionId opens the internal discussion flashcard, not the learn one.
                            deeplinkNavigationItem.setNavigationDestination("internal_discussion_flashcard");
                        } catch (NumberFormatException ignored) {

                        }
                    }
                }

                if ("qotd".equals(deeplinkNavigationItem.getNavigationDestination())) {
                    final String dateString = data.getQueryParameter("date");

                    final QuestionOfTheDayAsset questionOfTheDayAsset = new QuestionOfTheDayAsset();
                    questionOfTheDayAsset.setDate(dateString);

                    Bundle extraBundle = deeplinkNavigationItem.getExtraBundle();
                    extraBundle.putParcelable("key_extra_bundle_asset", questionOfTheDayAsset);
                }

                if ("category".equals(deeplinkNavigationItem.getNavigationDestination())) {
                    String navigationDestination = data.getQueryParameter("navigation_destination");

                    final Bundle extraBundle = deeplinkNavigationItem.getExtraBundle();
                    extraBundle.putString("key_extra_navigation_destination", navigationDestination);
                }
            }

            Debug.v("Deeplink destination: %s, resource: %s", deeplinkNavigationItem.getNavigationDestination(), deeplinkNavigationItem.getResourceId());

            // Unsupported destinations drop the whole item, so callers receive null just as they
            // do for non-deeplinks.
            if (!NavigationDestination.isSupported(context, deeplinkNavigationItem.getNavigationDestination())) {
                deeplinkNavigationItem = null;
            }
        }

        Debug.v("navItem: %s", deeplinkNavigationItem);

        return deeplinkNavigationItem;
    }

    /**
     * Retrieves a resource color value from a navigation item.
     *
     * @param context Context used to access resources.
     * @param navigationItemAsset Navigation item used to find color.
     *
     * @return The navigation item color lookup using its {@link NavigationItemAsset#getThemeColorKey()} key.
     */
    @ColorInt
    public static int getNavigationItemColor(@NonNull final Context context,
                                             @NonNull final NavigationItemAsset navigationItemAsset) {
        return getNavigationItemColor(context, navigationItemAsset, R.color.primary);
    }

    /**
     * There are currently 3 columns for a bowtie case study question.
     * <p>
     * The 1st and 3rd column need 2 answers while the 2nd column needs 1 answer.
     *
     * @param column The column number to determine how many answers that column requires.
     *
     * @return The number of required answers.
     */
    public static int getNumRequiredAnswersForBowtieColumn(@IntRange(from = 1, to = 3) int column) {
        // For column 1 this gives 1 % 2 + 1 = 2, for column 2 it gives 0 + 1 = 1, and for column 3
        // it gives 2.
        return column % 2 + 1;
    }

    public static Calendar getQuestionOfTheDayCalendar(final boolean clearTime) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);

        // The question-of-the-day day rolls over at 03:00 UTC. Before that hour the previous
        // calendar day still counts. For example, 02:30 UTC on the 10th belongs to the 9th.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 3) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        if (clearTime) {
            Utils.setQuestionOfTheDayCalendarToStartOfDay(calendar);
        }

        return calendar;
    }

    public static int getResourceColorFromString(@NonNull final Context context,
                                                 @NonNull final String colorString) {
        return context.getResources().getIdentifier(colorString, "color", context.getPackageName());
    }

    public static int getResourceDrawableFromString(@NonNull final Context context,
                                                    @NonNull final String drawableString) {
        return context.getResources().getIdentifier(drawableString, "drawable", context.getPackageName());
    }

    @ColorInt
    public static int getSearchWidgetColor(@NonNull final Context context) {
        // This default is kept when the product variable is missing or cannot be parsed as a
        // color.
        int color = Color.parseColor("#FF8A1A");

        try {
            color = Color.parseColor(AssetHelper.loadProductVar(context,
                    context.getString(R.string.search_widget_color), null));
        } catch (Exception ignored) {

        }

        return color;
    }

    public static String getSimpleAttachmentDurationString(long millis) {
        String simpleFormat;

        // Under a minute shows seconds only (45s). Under an hour shows minutes only (2m). Longer
        // durations show hours and minutes (2h 43m).
        if (millis < TimeUnit.MINUTES.toMillis(1)) {
            simpleFormat = "s's'"; // 45s
        } else if (millis < TimeUnit.HOURS.toMillis(1)) {
            simpleFormat = "m'm'"; // 2m
        } else {
            simpleFormat = "H'h 'm'm'"; // 2h 43m
        }

        return getAttachmentDurationString(millis, simpleFormat, false);
    }

    /**
     * Generates the category's flashcard status with the appropriate formatting.
     *
     * @param context Context to access product vars and strings.
     * @param singular Category type name singular to be used in status string.
     * @param plural Category type name plural to be used in status string.
     * @param available Number of available cards to be used in status string.
     * @param total Total number of cards to be used in status string.
     *
     * @return the status text formatted appropriately.
     */
    public static Spanned getStatusText(@NonNull final Context context,
                                        @NonNull final String singular,
                                        @NonNull final String plural,
                                        final int available,
                                        final int total) {
        Debug.v("available: %d, total: %d", available, total);

        int flags = Html.FROM_HTML_MODE_COMPACT;
        Spanned result;

        // With nothing available the total is shown. When everything is available the available
        // count is shown. Otherwise both counts are shown with the plural label.
        if (available == 0) {
            result = Html.fromHtml(context.getString(R.string.category_status_bold, total, total != 1 ? plural : singular), flags);
        } else if (total == available) {
            result = Html.fromHtml(context.getString(R.string.category_status_bold, available, available != 1 ? plural : singular), flags);
        } else {
            result = Html.fromHtml(context.getString(R.string.category_status_partial_free_bold, available, total, plural), flags);
        }

        Debug.v(result);

        return result;
    }

    public static String getTimeRelativeToNow(Context context, long milliSecs) {
        long now = System.currentTimeMillis();

        // Anything less than 60,000 ms old counts as just now. Timestamps in the future also give
        // a negative difference, so they land here too.
        if (now - milliSecs < DateUtils.MINUTE_IN_MILLIS) { // 1 minute
            return context.getResources().getString(R.string.just_now);
        } else {
            return (String) DateUtils.getRelativeTimeSpanString(milliSecs, now, DateUtils.FORMAT_ABBREV_RELATIVE);
        }
    }

    public static boolean hasMultipleCorrectAnswers(@NonNull final FlashcardAsset flashcardAsset) {
        Debug.v();

        int count = 0;

        for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
            // The counter only increments for correct answers, because && short-circuits. The
            // method returns as soon as a second one is found.
            if (answerAsset.getCorrect() && ++count > 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keys and values are compared with equals. Identical references, including two nulls, are
     * equal.
     */
    public static <K, V> boolean hashMapEquals(HashMap<K, V> map1, HashMap<?, ?> map2) {
        if (map1 == map2) {
            // Same object instances
            return true;
        } else if (map1 == null || map2 == null) {
            // One of the maps is null
            return false;
        } else if (map1.size() != map2.size()) {
            // Different sizes
            return false;
        } else {
            // Compare all values
            for (K key1 : map1.keySet()) {
                // Both must have the same keys
                if (!map2.containsKey(key1)) {
                    return false;
                } else {
                    // Keys are the same - compare values
                    if (!java.util.Objects.equals(map1.get(key1), map2.get(key1))) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    public static void hideKeyboard(@NonNull final Context context,
                                    @Nullable View focusedView) {
        Debug.v();

        // With no view given, the activity's current focus is used. Nothing happens if no view has
        // focus.
        if (focusedView == null && context instanceof Activity) {
            focusedView = ((Activity)context).getCurrentFocus();
        }

        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Indicates if the uri is an admin deep link and points to the app login.
     *
     * @param uri The uri to validate.
     *
     * @return True if the uri points to the app login, false if not.
     */
    public static boolean isAdminLoginDeeplinkUri(@Nullable final Uri uri) {
        if (uri != null && isDeeplinkUri(uri) && "login".equals(uri.getLastPathSegment())) {
            Debug.v("Admin login deeplink");

            return true;
        }

        return false;
    }

    /**
     * Determines if the flashcard was answered correctly by comparing the answers with the flashcard's state.
     *
     * @param flashcardAsset The flashcard to compare its state with the answers.
     *
     * @return Indicates if every excepted answer is marked as correct.
     */
    public static boolean isAnsweredCorrectly(@NonNull final Context context,
                                              @NonNull final FlashcardAsset flashcardAsset) {
        Debug.v();

        boolean correct = true;

        final ArrayList<AnswerAsset> answers = flashcardAsset.getAnswers();
        final String questionType = flashcardAsset.getQuestionType();

        // Ordered Response ordering requirements.
        int lastOrder = -1;

        // Map the question type to an int for the evaluation switch below
        int intPrimarySwitch = -1;
        // Question types not listed keep -1 and fall through to the default per-answer check.
        switch (questionType) {
            case "Numeric Entry":
                intPrimarySwitch = 1;
                break;
            case "Fractional Numeric Entry":
                intPrimarySwitch = 0;
                break;
            case "Ordered Response":
                intPrimarySwitch = 3;
                break;
            case "Hotspot":
                intPrimarySwitch = 2;
                break;
            case "Matrix Grid":
                intPrimarySwitch = 4;
                break;
            case "Blank Text Completion":
                intPrimarySwitch = 5;
                break;
            case "Multiple Choice":
                intPrimarySwitch = 6;
                break;
            case "Single Correct SATA":
                intPrimarySwitch = 7;
                break;
            case "SATA":
                intPrimarySwitch = 8;
                break;
            case "Cloze / Dropdown":
                intPrimarySwitch = 9;
                break;
            case "Drag and Drop":
                intPrimarySwitch = 10;
                break;
            case "Bowtie":
                intPrimarySwitch = 11;
                break;
        }
        switch (intPrimarySwitch) {
            case 0:
            case 1:
                // With no answers the card can never be correct.
                final AnswerAsset primaryAnswer = answers.isEmpty() ? null : answers.get(0);

                if (primaryAnswer != null) {
                    // It's possible that no raw answer data exists
                    final AnswerNumericEntry expectedAnswer = primaryAnswer.getAnswerAsNumericEntry();
                    AnswerNumericEntry selectedAnswer = new AnswerNumericEntry();

                    if (flashcardAsset.getFlashcardState() != null) {
                        selectedAnswer = flashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
                    }

                    if ("Numeric Entry".equals(flashcardAsset.getQuestionType())) {
                        // Values are compared with a tolerance of 1e-6 instead of exact equality,
                        // which absorbs floating point error. For example, 0.1 + 0.2 matches 0.3.
                        correct = expectedAnswer.hasValidNumericEntryData() &&
                                selectedAnswer.hasValidNumericEntryData() &&
                                Math.abs(Double.parseDouble(expectedAnswer.getNumeric()) -
                                        Double.parseDouble(selectedAnswer.getNumeric())) < 1e-06;
                    } else {
                        // Fractions are compared by value, so 1/2 and 2/4 both match 0.5.
                        correct = expectedAnswer.hasValidFractionalEntryData() &&
                                selectedAnswer.hasValidFractionalEntryData() &&
                                Math.abs((Double.parseDouble(expectedAnswer.getNumerator()) /
                                        Double.parseDouble(expectedAnswer.getDenominator())) -
                                        (Double.parseDouble(selectedAnswer.getNumerator()) /
                                                Double.parseDouble(selectedAnswer.getDenominator()))) < 1e-06;
                    }
                } else {
                    correct = false;
                }
                break;
            case 3:
                for (final AnswerAsset answerAsset : answers) {
                    int currentOrder = answerAsset.getCorrectOrder();

                    // Answers must appear with strictly increasing correct order in list order. An
                    // equal or lower order fails, so duplicate orders are never correct. An empty
                    // list stays correct.
                    if (lastOrder < currentOrder) {
                        lastOrder = currentOrder;
                    } else {
                        correct = false;
                        break;
                    }
                }
                break;
            case 2:
                final FlashcardState flashcardState = flashcardAsset.getFlashcardState();
                // A missing flashcard state means nothing was answered, so the result is false.
                correct = flashcardState != null && flashcardState.getRawAnswerDataAsHotspotEntry().isAnsweredCorrectly(AssetHelper.loadHotspot(context.getContentResolver(), flashcardAsset.getId()));
                break;
            case 4:
                correct = isMatrixGridAnsweredCorrectly(answers);
                break;
            default:
                // Exhaustively check each answer, 100% of answers must be correct for all question types.
                for (final AnswerAsset answerAsset : answers) {
                    // Every correct answer must be selected and every incorrect one left
                    // unselected. One mismatch fails the card.
                    if ((answerAsset.getCorrect() && !answerAsset.isSelected()) ||
                            (!answerAsset.getCorrect() && answerAsset.isSelected())) {
                        correct = false;
                        break;
                    }
                }

                break;
        }

        return correct;
    }

    private static boolean isConnected(@NonNull final Context context, final boolean mustUseWifi) {
        Debug.v();

        boolean isConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            Network[] networks = cm.getAllNetworks();
            for (Network network : networks) {
                // Retrieve the network's capabilities
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);

                // Once a network qualifies, later networks are skipped. The flag is never reset to
                // false by a later network.
                if (networkCapabilities != null && !isConnected) {
                    isConnected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    // For Wi-Fi, the same network must both have internet capability and use the
                    // Wi-Fi transport.
                    if (mustUseWifi && isConnected) {
                        isConnected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    }
                }
            }
        }

        Debug.v("mustUseWifi: %b, isConnected: %b", mustUseWifi, isConnected);

        return isConnected;
    }

    /**
     * Determines if just a generic uri is a deeplink uri.
     *
     * @param uri The uri that will be used to check if it's in fact a deeplink.
     *
     * @return True if the specified URI is a newly formatted deeplink.
     */
    public static boolean isDeeplinkUri(@Nullable final Uri uri) {
        Debug.v("uri: %s", uri);

        boolean isDeeplink = false;

        // Mobile deeplinks are expected to use the following format:
        // https://app.studyapp.example/deeplinks/<product>/<destination>/<resource id>

        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            String query = uri.getQuery();

            Debug.v("scheme: %s", scheme);
            Debug.v("host: %s", host);
            Debug.v("path: %s", path);
            Debug.v("query: %s", query);

            if (scheme != null && host != null && path != null) {
                // Both the package-name and the numeric product path prefixes are accepted. The
                // scheme and host must match exactly and are case-sensitive.
                isDeeplink = scheme.equals("https") && host.equals("app.studyapp.example") &&
                        (path.startsWith("/deeplinks/com.qualadex.hesi/") || path.startsWith("/deeplinks/25/"));
            }
        }

        Debug.v("isDeeplink: %b", isDeeplink);

        return isDeeplink;
    }

    public static boolean isMatrixGridAnsweredCorrectly(@NonNull final ArrayList<AnswerAsset> answers) {
        int count = 0;

        for (AnswerAsset answer : answers) {
            final boolean isCorrect = isSingleMatrixGridAnswerCorrect(answer);

            if (isCorrect) {
                count++;
            }
        }

        // An empty answer list is never counted as correct.
        return !answers.isEmpty() && count == answers.size();
    }

    public static boolean isNetworkAvailable(@NonNull final Context context) {
        Debug.v();

        return isConnected(context, false);
    }

    /**
     * Indicates if the navigation item is the preferred dashboard. Iterates recursively through the hierarchy.
     *
     * @param navigationItemAsset The navigation asset to check against the preferred ID.
     * @param preferredDashboardId The preferred dashboard ID to compare.
     *
     * @return True if the navigation item is the preferred dashboard, otherwise false and the child hierarchy will be checked recursively.
     */
    public static boolean isPreferredDashboard(@NonNull final NavigationItemAsset navigationItemAsset,
                                        final int preferredDashboardId) {
        Debug.v("preferredDashboardId: %d, navigationItemAsset: %s", preferredDashboardId, navigationItemAsset);

        boolean isPreferredDashboard = false;

        // A preferred id of zero or less never matches anything.
        if (preferredDashboardId > 0) {
            switch (navigationItemAsset.getNavigationDestination()) {
                case "dashboard":
                    if (preferredDashboardId == navigationItemAsset.getResourceId()) {
                        isPreferredDashboard = true;
                    }
                    break;
                case "dashboard_group":
                    final Bundle extraBundle = navigationItemAsset.getExtraBundle();

                    final ArrayList<? extends Parcelable> parcelables = extraBundle.getParcelableArrayList("bundle_extra_inner_dashboards");

                    // Dashboard groups are searched recursively through their inner dashboards.
                    // The first match stops the search.
                    for (final Parcelable parcelable : parcelables) {
                        final NavigationItemAsset childNavigationItem = (NavigationItemAsset)parcelable;

                        if (isPreferredDashboard(childNavigationItem, preferredDashboardId)) {
                            isPreferredDashboard = true;
                            break;
                        }
                    }
                    break;
            }
        }

        return isPreferredDashboard;
    }

    public static boolean isSingleMatrixGridAnswerCorrect(@NonNull final AnswerAsset answerAsset) {
        ArrayList<Boolean> matrixGridCorrect = answerAsset.getMatrixGridCorrect();
        ArrayList<Boolean> matrixGridSelected = answerAsset.getMatrixGridSelected();

        // Grids are compared cell by cell in order. A missing correct grid never matches.
        return matrixGridCorrect != null && matrixGridCorrect.equals(matrixGridSelected);
    }

    public static boolean isWifiConnected(@NonNull final Context context) {
        return isConnected(context, true);
    }

    /**
     * Merges the specified arrays into one array and returns the merged results.
     *
     * @param toMerge The arrays to merge together.
     *
     * @return An array containing all the String's from each array that was specified.
     */
    public static String[] mergeStringArrays(String[]... toMerge) {
        List<String> merged = new ArrayList<>();

        // Add each array to the merged list
        for (String[] array : toMerge) {
            merged.addAll(Arrays.asList(array));
        }

        // Return an array containing each merged string element
        return merged.toArray(new String[]{});
    }

    public static void openAssetAssociation(@NonNull final Context context,
                                            @NonNull final AssetAssociable assetAssociable) {
        Debug.v();

        if (assetAssociable instanceof AttachmentAsset) {
            Utils.openAttachment(context, (AttachmentAsset)assetAssociable, true);
        } else if (assetAssociable instanceof FlashcardAsset) {
           Utils.openFlashcardAsset(context, (FlashcardAsset)assetAssociable);
        } else if (assetAssociable instanceof TopicAsset) {
           Utils.openTopicAsset(context, (TopicAsset)assetAssociable);
        }
    }

    public static void openAttachment(@NonNull final Context context,
                                      @NonNull AttachmentAsset attachmentAsset,
                                      final boolean makeImagePopup) {
        Debug.v();

        String contentType = attachmentAsset.getContentContentType();

        if (MediaHelper.isMediaTypeImage(contentType)) {
            Activity activity = getActivity(context);
            // The dialog is shown only when the context resolves to a FragmentActivity, and is
            // silently skipped otherwise.
            if (activity instanceof FragmentActivity) {
                ImagesDialogFragment.newInstance(attachmentAsset)
                        .show((FragmentActivity)activity);
            }
        } else {
            // Audio and video open in the AV dialog only when no image popup is requested.
            // Everything else goes to the media attachment handler.
            if (MediaHelper.isAttachmentMediaTypeAudioVideo(contentType) && !makeImagePopup) {
                Activity activity = getActivity(context);
                if (activity instanceof FragmentActivity) {
                    AVDialogFragment.newInstance(attachmentAsset.getId())
                            .show((FragmentActivity)activity);
                }
            } else {
                MediaHelper.startMediaAttachments(context, attachmentAsset, null);
            }
        }
    }

    public static void openCardAsset(@NonNull final Context context,
                                     @Nullable final CardAsset cardAsset) {
        Debug.v("cardAsset: %s", cardAsset);

        if (cardAsset != null && cardAsset.getAssetType() != null && cardAsset.getAsset() != null) {
            switch (cardAsset.getAssetType()) {
                case "Category":
                    if (cardAsset.getAsset() instanceof CategoryAsset) {
                        final CategoryAsset categoryAsset = (CategoryAsset)cardAsset.getAsset();
                        final CardConfig cardConfig = cardAsset.getCardConfig();

                        if (cardConfig != null && !TextUtils.isEmpty(cardConfig.navigation_destination)) {
                            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                            navigationItemAsset.setName(cardAsset.getTitle());

                            switch (cardConfig.navigation_destination) {
                                case "attachment_categories":
                                    navigationItemAsset.setNavigationDestination("attachment_categories");
                                    navigationItemAsset.setResourceId(categoryAsset.getCategoryTypeId());

                                    // Include the parent category id, so it appears in their child categories as the parent
                                    navigationItemAsset.getExtraBundle().putInt("extra_categories_category_id", cardAsset.getAssetId());

                                    FragmentFactory.setFragment((Activity)context, navigationItemAsset);
                                    return;
                                case "attachments":
                                    // Content is opened only for free categories or purchased
                                    // premium ones. Otherwise the upgrade screen is shown.
                                    if (categoryAsset.isPurchaseOrderFree(context) || categoryAsset.isPurchaseOrderPremiumPurchased()) {
                                        final ArrayList<AttachmentAsset> assetDescriptions = AssetHelper.loadSupportedAttachmentsForCategories(context, new ArrayList<Integer>() {{add(cardAsset.getAssetId());}});

                                        // Nothing opens when the category has no supported
                                        // attachments.
                                        if (!assetDescriptions.isEmpty()) {
                                            navigationItemAsset.setNavigationDestination("internal_asset_description_list");
                                            navigationItemAsset.getExtraBundle().putParcelableArrayList("key_asset_descriptions_list", assetDescriptions);
                                            FragmentFactory.setFragment((Activity)context, navigationItemAsset);
                                        }
                                    } else {
                                        FragmentFactory.showUpgradeScreen(context);
                                    }
                                    return;
                                case "flashcards":
                                    if (categoryAsset.isPurchaseOrderFree(context) || categoryAsset.isPurchaseOrderPremiumPurchased()) {
                                        final ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcards(context, cardAsset.getAssetId(), false);

                                        if (!flashcards.isEmpty()) {
                                            navigationItemAsset.setNavigationDestination("flashcards");

                                            ProgressMeterData progressMeterData = new ProgressMeterData(context, flashcards.size(), 0, 0, 0, false, FlashcardStatus.getInstance(context).unanswered);

                                            FragmentFactory.setFragment((Activity)context, navigationItemAsset, flashcards, progressMeterData);
                                        }
                                    } else {
                                        FragmentFactory.showUpgradeScreen(context);
                                    }
                                    return;
                                case "flashcard_categories":
                                    navigationItemAsset.setNavigationDestination("flashcard_categories");
                                    navigationItemAsset.setResourceId(categoryAsset.getCategoryTypeId());

                                    // Include the parent category id, so it appears in their child categories as the parent
                                    navigationItemAsset.getExtraBundle().putInt("extra_categories_category_id", cardAsset.getAssetId());

                                    FragmentFactory.setFragment((Activity)context, navigationItemAsset);
                                    return;
                                case "term_categories":
                                    navigationItemAsset.setNavigationDestination("term_categories");
                                    navigationItemAsset.setResourceId(categoryAsset.getCategoryTypeId());

                                    // Include the parent category id, so it appears in their child categories as the parent
                                    navigationItemAsset.getExtraBundle().putInt("extra_categories_category_id", cardAsset.getAssetId());

                                    FragmentFactory.setFragment((Activity)context, navigationItemAsset);
                                    return;
                                case "terminology":
                                    if (categoryAsset.isPurchaseOrderFree(context) || categoryAsset.isPurchaseOrderPremiumPurchased()) {
                                        final ArrayList<FlashcardAsset> terms = AssetHelper.loadFlashcards(context, cardAsset.getAssetId(), false);

                                        if (!terms.isEmpty()) {
                                            navigationItemAsset.setNavigationDestination("terminology");

                                            ProgressMeterData progressMeterData = new ProgressMeterData(context, terms.size(), 0, 0, 0, false, FlashcardStatus.getInstance(context).unanswered);

                                            FragmentFactory.setFragment((Activity)context, navigationItemAsset, terms, progressMeterData);
                                        }
                                    } else {
                                        FragmentFactory.showUpgradeScreen(context);
                                    }
                                    return;
                                case "topics":
                                    if (categoryAsset.isPurchaseOrderFree(context) || categoryAsset.isPurchaseOrderPremiumPurchased()) {
                                        navigationItemAsset.setNavigationDestination("topics");
                                        navigationItemAsset.getExtraBundle().putInt("extra_search_category_id", cardAsset.getAssetId());

                                        FragmentFactory.startSearchActivity((Activity)context, navigationItemAsset);
                                    } else {
                                        FragmentFactory.showUpgradeScreen(context);
                                    }
                                    return;
                                case "topic_categories":
                                    navigationItemAsset.setNavigationDestination("topic_categories");
                                    navigationItemAsset.setResourceId(categoryAsset.getCategoryTypeId());

                                    // Include the parent category id, so it appears in their child categories as the parent
                                    navigationItemAsset.getExtraBundle().putInt("extra_categories_category_id", cardAsset.getAssetId());

                                    FragmentFactory.setFragment((Activity)context, navigationItemAsset);
                                    return;
                                case "scenario_categories":
                                    navigationItemAsset.setNavigationDestination("scenario_categories");
                                    navigationItemAsset.setResourceId(categoryAsset.getCategoryTypeId());

                                    // Include the parent category id, so it appears in their child categories as the parent
                                    navigationItemAsset.getExtraBundle().putInt("extra_categories_category_id", cardAsset.getAssetId());

                                    FragmentFactory.setFragment((Activity)context, navigationItemAsset);
                                    return;
                                case "scenario":
                                    navigationItemAsset.setNavigationDestination("scenario");
                                    navigationItemAsset.setResourceId(categoryAsset.getId());

                                    FragmentFactory.setFragment((Activity)context, navigationItemAsset);
                                    return;
                            }
                        }
                    }
                    break;
                case "LearningModule":
                    if (cardAsset.getAsset() instanceof LearningModuleAsset) {
                        final LearningModuleAsset learningModuleAsset = (LearningModuleAsset) cardAsset.getAsset();
                        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setResourceId(learningModuleAsset.getId());
                        navigationItemAsset.setNavigationDestination("learning_module");
                        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
                    }
                    break;
                case "Deck":
                    if (cardAsset.getAsset() instanceof DeckAsset) {
                        openDeckAsset(context, (DeckAsset)cardAsset.getAsset());
                    }
                    break;
                case "Attachment":
                    if (cardAsset.getAsset() instanceof AttachmentAsset) {
                        MediaHelper.startMediaAttachments(context, (AttachmentAsset) cardAsset.getAsset(), null);
                    }

                    break;
                case "Topic":
                    if (cardAsset.getAsset() instanceof AssetAssociable) {
                        Utils.openAssetAssociation(context, (AssetAssociable)cardAsset.getAsset());
                    }
                    break;
                case "Grouping":
                    if (cardAsset.getAsset() instanceof GroupingAsset) {
                        GroupingAsset groupingAsset = (GroupingAsset)cardAsset.getAsset();
                        groupingAsset.setName(cardAsset.getTitle());

                        Utils.openGrouping(context, groupingAsset);
                    }
                    break;
                case "CategoryType":
                    if (cardAsset.getAsset() instanceof CategoryTypeAsset) {
                        final CategoryTypeAsset categoryTypeAsset = (CategoryTypeAsset)cardAsset.getAsset();
                        final CardConfig cardConfig = cardAsset.getCardConfig();

                        if (cardConfig != null && !TextUtils.isEmpty(cardConfig.navigation_destination)) {
                            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                            navigationItemAsset.setNavigationDestination(cardConfig.navigation_destination);
                            navigationItemAsset.setResourceId(categoryTypeAsset.getId());

                            FragmentFactory.setFragment((Activity)context, navigationItemAsset);
                        }
                    }
                    break;
            }
        }
    }

    public static void openDeckAsset(@NonNull final Context context, @NonNull final DeckAsset deckAsset) {
        Debug.v();

        FragmentFactory.startAssetDescriptionActivity(context, new ArrayList<AssetDescription>(){{add(deckAsset);}}, 0);
    }

    public static void openFlashcardAsset(@NonNull final Context context,
                                          @NonNull final FlashcardAsset flashcardAsset) {
        Debug.v();

        // Flipcard questions open as terms, and every other type opens as a flashcard.
        String destination = "Flipcard".equals(flashcardAsset.getQuestionType()) ? "term" : "flashcard";

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(destination);
        navigationItemAsset.setResourceId(flashcardAsset.getId());

        Activity activity = Utils.getActivity(context);
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    /**
     * Lookup and open the {@link GroupingAsset} as something specific depending on the {@link GroupingAsset#getGroupingType}
     * property
     *
     * @param context Context
     * @param groupingAsset {@link GroupingAsset} to lookup and open
     */
    public static void openGrouping(@NonNull final Context context, @Nullable final GroupingAsset groupingAsset) {
        Debug.v("groupingAsset: %s", groupingAsset);

        if (groupingAsset != null && groupingAsset.getGroupingType() != null) {
            switch (groupingAsset.getGroupingType()) {
                case "Quiz":
                    final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setName(groupingAsset.getName());
                    navigationItemAsset.setNavigationDestination("internal_quiz_grouping");
                    navigationItemAsset.setResourceId(groupingAsset.getId());

                    QuizUtils.checkForGroupingQuizStart(context, navigationItemAsset, (QuizGroupingAsset) groupingAsset);
                    break;
                case "Progress":
                    // The progress grouping requires the "Progress" purchased feature.
                    if (PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedFeatures.contains("Progress")) {
                        final NavigationItemAsset progressGroupingNavigationItem = new NavigationItemAsset();
                        progressGroupingNavigationItem.setNavigationDestination("progress_grouping");
                        progressGroupingNavigationItem.setResourceId(groupingAsset.getId());

                        FragmentFactory.setFragment((Activity) context, progressGroupingNavigationItem);
                    } else {
                        FragmentFactory.showUpgradeScreen(context);
                    }
                    break;
                // Any other grouping type opens as an interactive case study.
                default:
                    final NavigationItemAsset defaultGroupingNavigationItem = new NavigationItemAsset();
                    defaultGroupingNavigationItem.setNavigationDestination("interactive_case_study");
                    defaultGroupingNavigationItem.setResourceId(groupingAsset.getId());

                    FragmentFactory.setFragment((Activity) context, defaultGroupingNavigationItem);
                    break;
            }
        }
    }

    /**
     * Show an attachment with the provided remote image url using
     * {@link com.qualadex.android.dialog.ImagesDialogFragment}
     *
     * @param context Context
     * @param imageUrl Remote image url to load in the dialog
     */
    public static void openImageUrlInFullscreen(final Context context, final String imageUrl) {
        Debug.v("url: %s", imageUrl);

        if (context != null) {
            final AttachmentAsset attachmentAsset = new AttachmentAsset();
            attachmentAsset.setUrl(imageUrl);
            attachmentAsset.setSmallContentUrl(imageUrl);
            attachmentAsset.setLargeContentUrl(imageUrl);
            attachmentAsset.setSmallPreservedRatioUrl(imageUrl);
            // Every URL field is set to the same image so any size lookup in the dialog finds it.
            attachmentAsset.setDisplayAttachmentUrl(imageUrl);

            final Activity activity = Utils.getActivity(context);

            if (activity instanceof FragmentActivity) {
                ImagesDialogFragment.newInstance(attachmentAsset).show((FragmentActivity)activity);
            }
        }
    }

    /**
     * Utility method that opens search and tracks the widget selection
     *
     * @param context Context
     */
    public static void openSearchViaWidget(@NonNull final Context context) {
        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("search");

        FragmentFactory.setFragment((Activity) context, navigationItemAsset);

        final HashMap<String, String> eventData = new HashMap<>();
        eventData.put(context.getString(R.string.property_widget_type), "search");
        Analytics.trackEvent(context, context.getString(R.string.event_selected_nav_item), eventData);
    }

    public static void openTopicAsset(@NonNull final Context context, @NonNull final TopicAsset topicAsset) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setResourceId(topicAsset.getId());
        // Case study topics pass the topic itself along in the extra bundle.
        if ("Case Study".equals(topicAsset.getTopicType())) {
            Bundle extraBundle = navigationItemAsset.getExtraBundle();
            extraBundle.putParcelable("key_extra_bundle_asset", topicAsset);
        }

        Activity activity = getActivity(context);
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    /**
     * Load a url in a custom chrome tab
     *
     * @param context Context
     * @param linkUri URL of link to load in custom chrome tab
     * @param source Indicates the source of why the custom tabs were loaded (tap, url, favorite, etc). Or the origin if the value is a URL.
     */
    public static void openUrlInCustomTabs(final Context context, final String linkUri, final String source) {
        Debug.v("url: %s", linkUri);

        if (context != null && !TextUtils.isEmpty(linkUri)) {
            // Include event properties
            final HashMap<String, String> eventData = new HashMap<>();
            eventData.put(context.getString(R.string.property_source), source);
            eventData.put(context.getString(R.string.property_link_destination), linkUri);

            // Track the link clicked event
            Analytics.trackEvent(context, context.getString(R.string.event_clicked_hyperlink), eventData);

            // Attempt to load the hyperlink in custom tabs
            try {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // The toolbar uses the app's primary color.
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(context, Uri.parse(linkUri));
            } catch (Exception ex) {
                Debug.e(ex);
            }
        }
    }

    /**
     * Parses a date stored in ISO8601 format then formats it out as a calendar in the specified time zone.
     *
     * @param dateString The input date to parse as an ISO8601 format (no milliseconds)
     * @param applyUTCTimeZone Applies UTC to the calender time zone.
     *
     * @return a calendar containing the parsed value in the chosen time zone, or null if the value failed to parse.
     */
    @Nullable
    public static Calendar parseISO8601StringAsCalendar(@NonNull final String dateString, final boolean applyUTCTimeZone) {
        Calendar calendar = null;

        try {
            // The full timestamp pattern is tried first, then the date-only pattern. A parse
            // failure returns null.
            java.util.Date date = org.apache.commons.lang3.time.DateUtils.parseDate(dateString,
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "yyyy-MM-dd");

            calendar = org.apache.commons.lang3.time.DateUtils.toCalendar(date, applyUTCTimeZone ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return calendar;
    }

    public static String processTextSubstitutions(@Nullable String text, @NonNull Map<String, String> textPairs) {
        Debug.v();

        // A null text is passed straight back as null.
        if (text == null) {
            return text;
        }

        // This replaces {key} tokens, and '$' escapes a brace. The "|" separator supplies a
        // default, so "{name|guest}" gives "guest" when name is absent.
        return new StringSubstitutor(textPairs, "{", "}", '$', "|")
                .replace(text);
    }

    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull final Context context, @NonNull final ArrayList<FlashcardAsset> flashcards) {
        return randomizeFlashcards(context, flashcards, 0);
    }

    public static void requestAppRating(@NonNull final Activity activity, final boolean trackEvent) {
        Debug.v();

        final ReviewManager reviewManager = ReviewManagerFactory.create(activity);

        // The review flow launches only after a successful request. Failures are only logged.
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            Debug.v("successful: %b", task.isSuccessful());

            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();

                reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task1 -> Debug.v("completed"));
            } else {
                Debug.v("review error: %s", task.getException());
            }
        });

        // Tracking happens whether or not the review flow succeeds.
        if (trackEvent) {
            Analytics.trackEvent(activity, activity.getString(R.string.event_tapped_on_rate_this_app));
        }
    }

    /**
     * Restores answer selection when going back after submitting a flashcard.
     *
     * @param flashcardAsset The flashcard to set answer selected properties on.
     */
    public static void restoreAnswerSelectionFromState(@NonNull final FlashcardAsset flashcardAsset) {
        Debug.v();

        FlashcardState flashcardState = flashcardAsset.getFlashcardState();

        if (flashcardState != null && flashcardAsset.getQuestionType() != null) {
            switch (flashcardAsset.getQuestionType()) {
                case "Drag and Drop":
                case "Multiple Choice":
                case "SATA":
                case "Blank Text Completion":
                case "Single Correct SATA":
                case "Highlight":
                case "Bowtie":
                case "Cloze / Dropdown":
                    for (AnswerAsset answer : flashcardAsset.getAnswers()) {
                        // An answer becomes selected if its id appears anywhere in the saved
                        // answer ids. Answers that are not found are left as they are.
                        for (int id : flashcardState.getAnswerIds()) {
                            if (answer.getId() == id) {
                                answer.setSelected(true);
                                break;
                            }
                        }
                    }
                    break;
                case "Matrix Grid":
                    final MatrixGridEntry matrixGridEntry = flashcardState.getRawAnswerDataAsMatrixGridEntry();
                    final ArrayList<AnswerAsset> answers = flashcardAsset.getAnswers();

                    // Saved matrix selections are restored only when the answer count matches.
                    // Each row is also checked for equal width so the grid shape is preserved.
                    if (answers.size() == matrixGridEntry.matrix_grid_selections.size()) {
                        for (AnswerAsset answer : answers) {
                            for (MatrixGridEntry.Selection selection : matrixGridEntry.matrix_grid_selections) {
                                if (answer.getId() == selection.answer_id) {
                                    // The table sizes must match otherwise we can't transform
                                    ArrayList<Boolean> matrixSelected = answer.getMatrixGridSelected();
                                    if (matrixSelected != null && selection.selections != null && matrixSelected.size() == selection.selections.size()) {
                                        answer.setMatrixGridSelected(selection.selections);
                                    }

                                    break;
                                }
                            }
                        }
                    }

                    break;
            }
        }
    }

    public static boolean saveImage(@NonNull final Bitmap bitmap, @NonNull final String filename) {
        boolean saved = false;
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(filename);

            Debug.v("Bitmap has alpha: %b", bitmap.hasAlpha());

            // PNG keeps the alpha channel. Opaque bitmaps use JPEG at quality 90 for smaller
            // files.
            if (bitmap.hasAlpha()) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            }

            // This is set only after compress returns without throwing. A failure to open the file
            // returns false.
            saved = true;

            Debug.v("Image Saved to %s", filename);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            Debug.e("Image Could not save Image " + filename);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return saved;
    }

    public static boolean saveScreenshot(@NonNull final Activity activity, @NonNull final String fileName) {
        Debug.v();

        boolean screenshotSaved = false;

        View view = activity.getWindow().getDecorView().getRootView();

        if (view != null) {
            // The drawing cache is enabled only for the capture and turned off again afterwards.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = view.getDrawingCache();

            if (bitmap != null) {
                screenshotSaved = saveImage(bitmap, fileName);
            }

            view.setDrawingCacheEnabled(false);
        }

        return screenshotSaved;
    }

    /**
     * Sets a calendar's time to 3am, the start of a question of the day.
     *
     * @param calendar The calendar to be set to the start of the day.
     */
    public static void setQuestionOfTheDayCalendarToStartOfDay(@NonNull final Calendar calendar) {
        // This matches the 03:00 UTC rollover used in getQuestionOfTheDayCalendar.
        calendar.set(Calendar.HOUR_OF_DAY, 3);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void showKeyboard(@NonNull final Context context, @NonNull final View focusedView) {
        Debug.v();

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static <T> ArrayList<List<T>> split(List<T> source, int chunksize) {
        ArrayList<List<T>> result = new ArrayList<>();
        int index = 0;
        // The list is split into consecutive views of the source. 5 items with a chunk size of 2
        // give sizes 2, 2 and 1. An empty source gives an empty list.
        while (index < source.size()) {
            result.add(source.subList(index, Math.min(source.size(), index + chunksize)));
            index += chunksize;
        }
        return result;
    }

    public static CharSequence trim(final CharSequence input) {
        // A null or empty input gives an empty string, never null.
        if (input == null || input.length() == 0) {
            return "";
        }

        int len = input.length();
        int st = 0;
        // Leading and then trailing whitespace is skipped by index. An all-whitespace input ends
        // with st == len and returns an empty sequence.
        while ((st < len) && (Character.isWhitespace(input.charAt(st)))) {
            st++;
        }

        while ((st < len) && (Character.isWhitespace(input.charAt(len - 1)))) {
            len--;
        }

        if (len < st) {
            return "";
        } else {
            return input.subSequence(st, len);
        }
    }

    public static void verifyImageDownloaded(final @NonNull Context context, @Nullable final String imageUrl) {
        Debug.v(imageUrl);

        verifyImageDownloaded(context, imageUrl, true);
    }

    /**
     * Verifies the specified image has been saved locally.
     *
     * @param context Context object used to access external storage, etc.
     * @param imageUrl The remote image's URL.
     * @param downloadImage Specifies if the image should be downloaded if needed.
     */
    public static void verifyImageDownloaded(final @NonNull Context context,
                                             @Nullable final String imageUrl,
                                             final boolean downloadImage) {
        Debug.v(imageUrl);

        if (!TextUtils.isEmpty(imageUrl)) {
            // Verify image has been downloaded
            final boolean imageExists = Utils.getImagePathIfExists(context, imageUrl, false) != null;

            Debug.v("Image verification (exists: %b, url:%s)", imageExists, imageUrl);

            // A download is attempted only when the image is not cached and downloading is
            // allowed.
            if (!imageExists && downloadImage) {
                Utils.downloadImage(context, imageUrl);
            }
        }
    }

    /**
     * Retrieves a resource color value from a navigation item.
     *
     * @param context Context used to access resources.
     * @param navigationItemAsset Navigation item used to find color.
     * @param defaultColorRes Default color resource to load if color wasn't found from item.
     *
     * @return The navigation item color lookup using its {@link NavigationItemAsset#getThemeColorKey()} key.
     */
    @ColorInt
    public static int getNavigationItemColor(@NonNull final Context context,
                                             @NonNull final NavigationItemAsset navigationItemAsset,
                                             @ColorRes int defaultColorRes) {
        int colorRes = defaultColorRes;

        // Check if a custom color is defined
        final String themeColorKey = navigationItemAsset.getThemeColorKey();

        if (!TextUtils.isEmpty(themeColorKey)) {
            // Attempt to lookup color resource
            final int customColorRes = Utils.getResourceColorFromString(context, themeColorKey);

            // A theme key that resolves to no color resource falls back to the default color.
            if (customColorRes != 0) {
                // Color exists
                colorRes = customColorRes;
            }
        }

        // Return color (custom or fallback version)
        return ContextCompat.getColor(context, colorRes);
    }

    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull final Context context, @NonNull final ArrayList<FlashcardAsset> flashcards, final int limit) {
        Debug.v("limit: %d", limit);

        ArrayList<FlashcardAsset> result = new ArrayList<>();
        HashMap<Integer, AssetAssociation> groupings = AssetHelper.loadAssetAssociationsForFlashcardGroupings(context);
        ArrayList<FlashcardAsset> copyList = new ArrayList<>(flashcards);
        SparseArray<ArrayList<FlashcardAsset>> groupedFlashcards = new SparseArray<>();
        int totalFlashcards = copyList.size();

        // Insert each flashcard into grouping
        for (int i = totalFlashcards; i > 0; i--) {
            Random random = new Random();
            int index = random.nextInt(i);

            // Remove item
            FlashcardAsset flashcardAsset = copyList.remove(index);

            // A card listed in the grouping associations takes that grouping id and order. Cards
            // that are not listed keep whatever grouping id they already carried.
            if (groupings.size() > 0) {
                AssetAssociation association = groupings.get(flashcardAsset.getId());
                if (association != null) {
                    flashcardAsset.setGroupingId(association.getAssetAId());
                    flashcardAsset.setAssetAssociationOrder(association.getOrder());
                }
            }

            int groupingId = flashcardAsset.getGroupingId();
            ArrayList<FlashcardAsset> groupingFlashcards = groupingId == 0 ?
                    null :
                    groupedFlashcards.get(groupingId);

            // No grouping exists yet
            if (groupingFlashcards == null) {
                groupingFlashcards = new ArrayList<>();

                // No grouping assigned
                if (groupingId == 0) {
                    // Ungrouped cards get the key -i. Since i counts down and never repeats, every
                    // ungrouped card becomes its own single-card group and cannot collide with a
                    // real grouping id, which is positive. For example, with 3 cards the keys are
                    // -3, -2 and -1.
                    groupingId = -i;
                }
            }

            // Append the item
            groupingFlashcards.add(flashcardAsset);

            // Replace grouping in array
            groupedFlashcards.put(groupingId, groupingFlashcards);
        }

        // The groups are now drawn in random order. A grouped set of cards stays together as one
        // block in the result.
        for (int i = groupedFlashcards.size(); i > 0; i--) {
            Random random = new Random();
            int index = random.nextInt(i);

            // Retrieve removed item returned
            int randomGroupingId = groupedFlashcards.keyAt(index);
            List<FlashcardAsset> randomGroupedFlashcards = groupedFlashcards.get(randomGroupingId);

            // Only real groupings (positive keys) are sorted. Cards in one group share the same
            // grouping id, so the sort falls through to the association order. For example, orders
            // 2, 0, 1 come out as 0, 1, 2.
            if (randomGroupingId > 0) {
                // Order the grouped flashcards
                randomGroupedFlashcards.sort((flashcardAsset1, flashcardAsset2) -> {
                    int result1 = Integer.compare(flashcardAsset2.getGroupingId(), flashcardAsset1.getGroupingId());

                    if (result1 == 0) {
                        result1 = Integer.compare(flashcardAsset1.getAssetAssociationOrder(), flashcardAsset2.getAssetAssociationOrder());
                    }

                    return result1;
                });
            }

            // Append the randomized and ordered grouped flashcards
            result.addAll(randomGroupedFlashcards);

            // Remove grouping
            groupedFlashcards.remove(randomGroupingId);
        }

        int resultSize = result.size();

        // Limit the number of results if applicable
        if (limit > 0 && resultSize > limit) {
            // The limit is applied after shuffling, so the result may cut through a group. A limit
            // of 0 or less means no limit. The sub list is copied so the result does not depend on
            // the full list.
            return new ArrayList<>(result.subList(0, limit));
        } else {
            return result;
        }
    }

    /**
     * Converts milliseconds into a string representation for its duration.
     *
     * For example, if {@code millis} was {@code 333095} milliseconds, then it would
     * be formatted as {@code 05:33} which represents 5 minutes and 33 seconds.
     *
     * @param millis Milliseconds to add to the duration.
     *
     * @return the formatted duration string.
     */
    public static String getAttachmentDurationString(long millis) {
        return getAttachmentDurationString(millis, "mm:ss", true);
    }

    /**
     * Converts milliseconds into a string representation for its duration.
     *
     * @param millis Milliseconds to add to the duration.
     * @param format Format to use for the duration string.
     * @param padWithZeros Indicates if zeros should be appended when a time unit is not present. Ex. If {@code false} 1m instead of 01m.
     *
     * @return the formatted duration string.
     */
    public static String getAttachmentDurationString(long millis, String format, boolean padWithZeros) {
        // The format tokens follow DurationFormatUtils. For example, 333095 ms formatted as mm:ss
        // gives 05:33.
        return DurationFormatUtils.formatDuration(millis, format, padWithZeros);
    }

    public static class SupportEmailIntentBuilder {
        Intent mSupportEmailIntent;
        Activity mActivity;

        /**
         * Constructs a basic "mailto" Intent object with the recipient set to the
         * product's support email address.
         *
         * @param activity The activity used to capture the screenshot and start the intent.
         */
        public SupportEmailIntentBuilder(@NonNull final Activity activity) {
            mActivity = activity;

            // A mailto URI with ACTION_SENDTO limits the chooser to email apps.
            mSupportEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            mSupportEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{com.qualadex.android.model.App.getInstance(activity).getProductEmail()});
            setSubject(activity.getString(R.string.app_feedback, com.qualadex.android.model.App.getInstance(activity).getProductName()));
            setBody(activity.getString(R.string.email_intro, getAppAndDeviceInfo(activity)));

            attachScreenshot();
        }

        /**
         * Attaches a screenshot of the activity to the email if it could be saved.
         */
        private void attachScreenshot() {
            boolean screenshotSaved = false;

            File cacheDir = mActivity.getCacheDir();

            if (cacheDir != null) {
                screenshotSaved = Utils.saveScreenshot(mActivity, cacheDir.getPath() + "/screenshot");
            }

            if (screenshotSaved) {
                // This points at the screenshot saved in the cache directory by saveScreenshot
                // above. A null stream is put when no screenshot was saved.
                mSupportEmailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.qualadex.hesi.cache" + File.separator + "/screenshot"));
            } else {
                mSupportEmailIntent.putExtra(Intent.EXTRA_STREAM, (Uri) null);
            }
        }

        public SupportEmailIntentBuilder setBody(@NonNull final String body) {
            mSupportEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));

            return this;
        }

        public SupportEmailIntentBuilder setSubject(@NonNull final String subject) {
            mSupportEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            return this;
        }

        public SupportEmailIntentBuilder setUri(@NonNull final Uri uri) {
            mSupportEmailIntent.setData(uri);

            return this;
        }

        public void startIntent() {
            mActivity.startActivity(Intent.createChooser(mSupportEmailIntent, null));
        }
    }
}
