/*
 * Shared helpers that let the Robolectric tests drive the app against the local ApiServer stub.
 * startServer stores the stub's base in the api_base_override property, and callServer reads it
 * back, so the app and the tests reach the same server until stopServer clears it. syncContent
 * runs the content sync adapter in-process and then drops cached app state, so later reads see the
 * new rows. The sign-in and waiting helpers pump the main looper while the app's network threads
 * run. The view, activity and Glide helpers let tests act on screens the way a user or the host
 * would.
 */
package com.qualadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.sync.SyncContentAdapter;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.stub.ApiServer;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What the tests share: the local API server on a free port, with the app's hosts pointed at it, and a
 * content sync run the way Android runs the app's sync adapter.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        // The port the stub returns becomes part of the base, which callServer later reads back
        // from the same property.
        int port = ApiServer.start(0);
        System.setProperty("api_base_override", "http://127.0.0.1:" + port);
    }

    public static void stopServer() {
        ApiServer.stop();
        // The property is cleared once the stub has stopped, so no base pointing at a closed port
        // outlives the test.
        System.clearProperty("api_base_override");
    }

    /** Runs SyncContentAdapter once, as the host runs a requested sync. */
    public static SyncResult syncContent(Context context, Bundle extras) {
        // Collects the adapter's counts and errors and is handed back to the caller to assert on.
        SyncResult result = new SyncResult();
        // Try-with-resources closes the client once the sync returns, even when onPerformSync
        // throws.
        try (ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(DatabaseContract.CONTENT_AUTHORITY)) {
            // Runs the adapter on the calling thread with the app's content account and authority,
            // the same pair that contentSyncStatus looks up.
            new SyncContentAdapter(context, true).onPerformSync(SyncUtils.getContentAccount(), extras,
                    DatabaseContract.CONTENT_AUTHORITY, client, result);
        }
        // Runs the main-thread work the sync posted before the caches below are dropped.
        ShadowLooper.idleMainLooper();
        // The app's cached app asset and statuses are read again once new content is there, as the
        // splash screen does (in a test they would otherwise outlive the test that loaded them).
        com.qualadex.android.model.App.destroy();
        com.qualadex.android.model.FlashcardStatus.destroy();
        // The purchase data helper keeps the application it was first asked with, and each test has
        // its own: the next getInstance starts it again with this test's.
        try {
            // The static field is cleared by reflection. A missing or renamed field fails the test
            // with an AssertionError instead of leaving the old instance in place.
            Field instance = PurchaseOrderHelper.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return result;
    }

    /** The extras of SyncUtils.syncContent's request. */
    public static Bundle requestedSyncExtras() {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        return extras;
    }

    /** What the app requested of the content sync, as the host's sync manager keeps it. */
    public static ShadowContentResolver.Status contentSyncStatus() {
        // Null until the app has requested a sync for this account and authority; after that,
        // syncRequests counts the requests, which is what SyncPendingShadowContentResolver reads.
        return ShadowContentResolver.getStatus(SyncUtils.getContentAccount(), DatabaseContract.CONTENT_AUTHORITY);
    }

    /** Inserts one row as the sync does, the values given as column, value, column, value, ... */
    public static void insert(Context context, Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments must come in pairs: an odd count reads past the end of the array and throws.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Every value is stored as text through String.valueOf, so 5 becomes "5"; a column
            // that is not a String makes the cast throw.
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        context.getContentResolver().insert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri), values);
    }

    /** Inserts one row of the user's states as the sync does, the values as for insert. */
    public static void insertState(Context context, Uri uri, int userId, Object... columnsAndValues) {
        // The user id is added to the uri as its override user id, and the pairs are then inserted
        // exactly as insert does.
        insert(context, DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userId)), columnsAndValues);
    }

    /** Registers a new user on the local server as the sign-up screen does; returns the signed-in user. */
    public static UserAsset registerUser(Context context, String email, String password) {
        UserAsset userAsset = new UserAsset();
        userAsset.setFirstName("Test");
        userAsset.setEmail(email);
        userAsset.setPassword(password);
        // Registration and sign-in share awaitSignedIn, which fails the test if the failed
        // callback arrives and otherwise returns the stored active user.
        return awaitSignedIn(context, callback -> UserUtils.registerUser(context, userAsset, callback));
    }

    /** Signs in on the local server as the sign-in screen does; returns the signed-in user. */
    public static UserAsset signIn(Context context, String email, String password) {
        UserAsset userAsset = new UserAsset();
        userAsset.setEmail(email);
        userAsset.setPassword(password);
        return awaitSignedIn(context, callback -> UserUtils.startSession(context, userAsset, callback));
    }

    /** Starts the call, idles the main looper until its callback has run, then loads the active user. */
    private static UserAsset awaitSignedIn(Context context, Consumer<NetworkClient.Callback> call) {
        // Holders that the anonymous callback can set from whatever thread delivers it. Both start
        // null, so the wait below can tell that neither has arrived.
        AtomicReference<Response> succeeded = new AtomicReference<>();
        AtomicReference<Response> failed = new AtomicReference<>();
        call.accept(new NetworkClient.Callback() {
            @Override
            public void success(Response response) {
                succeeded.set(response);
            }

            @Override
            public void failed(Response response) {
                failed.set(response);
            }
        });
        // Ends on either outcome; if neither callback ever runs, waitFor fails after 30 seconds.
        waitFor(() -> succeeded.get() != null || failed.get() != null);
        if (succeeded.get() == null) {
            throw new AssertionError("Not signed in: " + failed.get());
        }
        // Reads the active user back through AssetHelper, so the returned asset is what the app
        // holds, not the asset the caller built.
        return AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
    }

    /**
     * Runs the main looper, its clock moving on, while the app's network calls run on their own
     * threads, until the condition holds; fails after 30 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. The looper's own clock moves 50 ms per pass and plays
        // no part in the timeout.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            // Idling for 50 ms runs posted tasks and any delayed ones that fall due, so delayed
            // callbacks get their turn without waiting out real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives the app's network threads time to finish and post
                // their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity has started another one, then takes that activity's intent off the started list. */
    public static Intent awaitStarted(Activity activity) {
        // peek leaves the intent on the list, so the condition can be tested again and again. get
        // then removes it, so a second call waits for the next start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity has started another one, then takes that start (intent and request code) off the list. */
    public static ShadowActivity.IntentForResult awaitStartedForResult(Activity activity) {
        // Uses the same peek-then-take order as awaitStarted, for starts made for a result.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The text views under the root, in groups that are shown, whose text (trimmed) is the text. */
    public static List<TextView> textViews(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // A TextView is matched on its own text even when it is hidden itself. Only groups must be
        // shown, so nothing under a hidden group is found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            found.add((TextView) root);
        } else if (root instanceof ViewGroup && root.isShown()) {
            // Children are searched depth first in child order, so the list comes back in tree
            // order and tap takes the first entry.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Taps the view that shows this text, as the user does: the nearest view around the text that takes taps. */
    public static void tap(View root, String text) {
        // Waits up to 30 seconds for the text to appear, then takes the first match in tree order.
        waitFor(() -> !textViews(root, text).isEmpty());
        View target = textViews(root, text).get(0);
        // Climbs through the parents until one has a click listener; for example, a label inside a
        // clickable row taps the row.
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /** A navigation item to the destination and resource, as the screens' links give one. */
    public static NavigationItemAsset navigationItem(String destination, int resourceId) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(destination);
        navigationItemAsset.setResourceId(resourceId);
        return navigationItemAsset;
    }

    /** A reply of the local server: the HTTP status and the body. */
    public static final class Reply {
        public final int status;
        public final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Calls the local server as another client would (path below the base, e.g. /api/v3/user),
     * as the user when one is given.
     */
    public static Reply callServer(String method, String path, UserAsset user, String body) {
        try {
            // The base is the property that startServer set; before startServer or after
            // stopServer the URL cannot be formed and the test fails.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api_base_override") + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            if (user != null) {
                // These two headers carry the user's email and token; with no user, the request
                // carries neither.
                connection.setRequestProperty("x-user-email", user.getEmail());
                connection.setRequestProperty("x-user-token", user.getAuthenticationToken());
            }
            if (body != null) {
                // Output is enabled only when there is a body, so a call without one sends no
                // request body.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request and waits for the status.
            int status = connection.getResponseCode();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Statuses of 400 and up are read from the error stream, so a 422 returns the server's
            // error body. getErrorStream can give null when there is no body, and the reply body
            // is then empty.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    in.transferTo(bytes);
                }
            }
            return new Reply(status, bytes.toString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Connection failures end the test as an AssertionError instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The user holds a receipt of the purchase order on the server, as after buying it on another device. */
    public static void holdPurchaseOrder(Context context, UserAsset user, int purchaseOrderId) {
        // The receipt text is receipt- followed by the order id, so order 7 gives receipt-7, and
        // the same text goes into the posted receipt below.
        ApiServer.verifyReceipt("receipt-" + purchaseOrderId);
        Reply reply = callServer("POST", "/api/v3/purchase_receipts", user,
                "{\"purchase_receipts\": [{\"purchase_order_id\": " + purchaseOrderId + ", \"platform_receipt\": \"receipt-"
                        + purchaseOrderId + "\", \"platform\": \"android\", \"starts_at\": 0, \"expires_at\": 0}]}");
        // Any status other than 200 fails the test with the server's status and body.
        if (reply.status != 200) {
            throw new AssertionError("Receipt refused: " + reply.status + " " + reply.body);
        }
        // Order matters here. The receipt must be on the server before the user's
        // PurchaseReceiptAsset states are downloaded, and only after that download is the helper
        // recreated.
        SyncUtils.downloadStates(context, user, PurchaseReceiptAsset.class);
        PurchaseOrderHelper.getInstance(context).recreateNow();
    }

    /** Makes an account on the local server, as a sign-up on another device would. */
    public static void createAccount(String firstName, String email, String password) {
        Reply reply = callServer("POST", "/api/v3/registrations", null, "{\"user\": {\"first_name\": \"" + firstName
                + "\", \"email\": \"" + email + "\", \"password\": \"" + password + "\"}}");
        // The registration endpoint is expected to answer 201; anything else, 200 included, fails
        // the test.
        if (reply.status != 201) {
            throw new AssertionError("Sign-up failed: " + reply.status + " " + reply.body);
        }
    }

    /**
     * Gives the device's network internet access, as on a connected device (Robolectric's default
     * network has no capabilities, so the app's Utils.isNetworkAvailable answers offline).
     */
    public static void goOnline(Context context) {
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Capabilities are set only on the network that is active now, and internet is the one
        // capability added.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
    }

    /**
     * Sends the images the app loads with Glide to the local server as well, by the rule that
     * NetworkClient applies to its own requests (NetworkClient.overrideUrl).
     */
    public static void routeImagesToServer(Context context) {
        // Replaces Glide's GlideUrl-to-InputStream loader in this context's Glide registry, so
        // every URL image load goes through the loader below.
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
                        // The LoadData keeps the original model as its key, so cached images stay
                        // keyed by the app's URL while the fetch goes to the rewritten one. The
                        // fetcher times out after 10,000 ms.
                        return new LoadData<>(model, new HttpUrlFetcher(new GlideUrl(NetworkClient.Companion.overrideUrl(model.toStringUrl())), 10_000));
                    }

                    @Override
                    public boolean handles(GlideUrl model) {
                        // Claims every GlideUrl, so no URL falls back to another loader.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
