package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.UserLogin;
import com.qualadex.android.model.user.UserPasswordReset;
import com.qualadex.android.model.user.UserRegistration;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Methods to support users.
 */
public class UserUtils {
    /**
     * Preference key under which the exposed user fields are parked while app data is cleared;
     * saveUserDataForAppReset writes it and restoreUserForAppReset reads and removes it.
     */
    private static final String SHARED_PREFS_DATA_RESET_USER = "prefs_active_user_data";

    /**
     * Constructor.
     */
    public UserUtils() {}

    /**
     * Extracts the error message.
     *
     * @param response        network response.
     * @param defaultMessage  a default message.
     * @return the error message.
     */
    public static String getErrorMessage(Response response, String defaultMessage) {
        // The null default means any empty result from the response parser falls through to the
        // caller's default below.
        String message = getResponseErrorMessage(response, null);

        // An empty string from the server's errors array counts as no message, so the caller's
        // default is used instead.
        if (TextUtils.isEmpty(message)) {
            message = defaultMessage;
        }

        return message;
    }

    /**
     * Send a password change to the server.
     *
     * @param context   application context.
     * @param userAsset the user to update.
     */
    public static void changePassword(@NonNull final Context context,
                                      @NonNull final UserAsset userAsset,
                                      @Nullable NetworkClient.Callback callback) {
        // The whole asset is logged here, unlike startSession which masks password and tokens.
        Debug.v(userAsset);

        // Setup a post execute task to run after the change
        NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {

            // Runs before the caller's callback; setting the response unsuccessful here turns a
            // 2xx reply into a failure for the callback.
            @Override
            public void success(Response response) {
                // Extract the reset_password_token value
                JsonElement jsonElement = JsonParser.parseString(response.getContent());

                // A non-object body, or an empty token, falls through and marks the response
                // unsuccessful without a message of its own.
                if (jsonElement.isJsonObject()) {
                    // get() returns null when the key is absent, so a reply without
                    // reset_password_token throws here rather than reaching the failure path.
                    String resetToken = jsonElement.getAsJsonObject().get("reset_password_token").getAsString();

                    if (!TextUtils.isEmpty(resetToken)) {
                        // Update the reset password token on the user
                        userAsset.setResetPasswordToken(resetToken);

                        // Update the user in the database
                        AssetHelper.saveUser(context, userAsset);

                        // Returning keeps the response successful; only this path saves the user.
                        return;
                    }
                }

                // No message is set, so the callback sees whatever message the response already
                // carries.
                response.setSuccessful(false);
            }

            @Override
            public void failed(Response response) {
                // Prefers the first server error string and falls back to the generic reset
                // failure text.
                response.setMessage(getErrorMessage(response, context.getString(R.string.ua_message_user_unable_to_reset_password)));
            }
        };

        // The request body is empty; the server identifies the user from the attached asset.
        new NetworkClient.Builder(context)
                .method(NetworkClient.Method.POST)
                .url("https://api.example/api/v3/passwords")
                .requestBody("")
                .userAsset(userAsset)
                .postExecuteTask(postExecuteTask)
                .callback(callback)
                .buildAndExecute();
    }

    /**
     * Resets the user results and user results in cloud.
     */
    public static void clearProgress(@NonNull final Context context,
                                     @NonNull final View view,
                                     @NonNull final UserAsset user) {
        // The server reset runs asynchronously, while the local state deletion below starts at
        // once and does not wait for its result.
        Debug.v("user: %s", user);

        // Reset user
        resetUser(context, view, user);

        // Reset local states
        SyncUtils.deleteStates(context, String.valueOf(user.getId()), 0);
    }

    /**
     * Send a request to delete user account.
     *
     * @param context   application context.
     * @param userAsset the user to delete.
     * @param callback  network callback.
     */
    public static void deleteAccount(@NonNull final Context context,
                                     @NonNull final UserAsset userAsset,
                                     @NonNull NetworkClient.Callback callback) {
        // The callback is required here because this method sets no post execute task to report
        // the outcome.
        Debug.v("Deleting user account");

        new NetworkClient.Builder(context)
                .method(NetworkClient.Method.DELETE)
                .url("https://api.example/api/v3/user")
                .requestBody("")
                .userAsset(userAsset)
                .callback(callback)
                .buildAndExecute();
    }

    /**
     * Attempt to extract the error messages in the JSON response.
     * <p>
     * {
     * "errors": [
     * "Invalid username or password"
     * ]
     * }
     *
     * @param defaultMessage a default message..
     * @return the error message from the response.
     */
    @Nullable
    private static String getResponseErrorMessage(@NonNull Response response, @Nullable String defaultMessage) {
        // Stays null when the body is null, not an object, or has no usable errors entry.
        String responseErrorMessage = null;

        if (response.getContent() != null) {
            // {
            //   "errors": [
            //     "Invalid username or password"
            //   ]
            // }
            JsonReader jsonReader = new JsonReader(new StringReader(response.getContent()));
            // Lenient parsing accepts slightly malformed JSON so an error text can still be pulled
            // out of a loose body.
            jsonReader.setStrictness(Strictness.LENIENT);

            // A body that is not JSON at all still makes parseReader throw; only the object shape
            // is checked afterwards.
            JsonElement jsonElement = JsonParser.parseReader(jsonReader);
            // Only the first element of "errors" is used; for {"errors":["Invalid username or
            // password"]} the result is "Invalid username or password".
            if (jsonElement.isJsonObject()) {
                // Try and extract an array of errors/messages
                JsonArray errorsArray = jsonElement.getAsJsonObject().getAsJsonArray("errors");

                // Detect if there is a message
                if (errorsArray != null && errorsArray.size() != 0) {
                    // getAsString throws if the first element is an object or array rather than a
                    // string or number.
                    responseErrorMessage = errorsArray.get(0).getAsString();
                }
            }
        }

        // If there's no message from the response, load the default message
        if (TextUtils.isEmpty(responseErrorMessage)) {
            // The default may itself be null, so callers must handle a null return.
            responseErrorMessage = defaultMessage;
        }

        // Returns the server message, otherwise the default, which may be null.
        return responseErrorMessage;
    }

    /**
     * Logout current user.
     * Upload any modified user states, and clear tokens, facebook if available.
     *
     * @param context application context.
     */
    public static void logout(@NonNull Context context) {
        // With no active user loaded, nothing happens: no upload, no reset and no restart.
        Debug.v();

        // Get current user
        int userId = UserHelper.getActiveUser(context);
        // Loaded once and captured by the lambda so the same user is reset after the upload
        // completes.
        final UserAsset userAsset = AssetHelper.loadUser(context, userId);

        // Ensure valid user
        if (userAsset != null) {
            // Upload any modified user states first before logout
            SyncUtils.uploadStates(context, userAsset, false, result -> {
                // The reset runs whatever the upload result is, so a failed upload does not block
                // logout.
                Debug.v();

                // Clears the token and restarts only after the upload has returned, so pending
                // states are sent while the token is still valid.
                resetUserAndRestartApp(context, userAsset);
            });
        }
    }

    /**
     * Creates a new user account.
     * <p>
     * Note: Email and password fields must be set prior to calling.
     * Email address must be valid.
     */
    public static void registerUser(@NonNull final Context context,
                                    @NonNull final UserAsset userAsset,
                                    @Nullable final NetworkClient.Callback callback) {
        // Validation happens locally so an invalid form never reaches the network.
        Debug.v();

        // Validate email and password
        if (TextUtils.isEmpty(userAsset.getEmail()) ||
                TextUtils.isEmpty(userAsset.getPassword()) ||
                !Patterns.EMAIL_ADDRESS.matcher(userAsset.getEmail().trim()).matches()) {
            // Invalid email and password.
            if (callback != null) {
                // Failure is reported synchronously; without a callback the call returns silently.
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
            // Nothing is sent to the server after a local validation failure.
            return;
        }

        // Setup a post execute task to run after the registration is success
        NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {

            // Registration counts as successful only if the states download also returns a user,
            // so the account exists locally as well.
            @Override
            public void success(@NonNull Response response) {
                // Logs the raw response, which includes the registration content.
                Debug.v("response: %s", response);

                // Create a user asset from response
                UserAsset newUserAsset = AssetFactory.createAssetFromResponse(UserAsset.class, response.getContent());

                // Logs the parsed asset for debugging.
                Debug.v(newUserAsset);

                // An unparseable body turns the registration into a failure with no specific
                // message.
                if (newUserAsset == null) {
                    // The account may already exist on the server even though the response is
                    // marked failed here.
                    response.setSuccessful(false);
                    // Leaves the active user unchanged.
                    return;
                }

                // Copy the email from the registering user
                newUserAsset.setEmail(userAsset.getEmail());

                // Download the user's states so the local database has a matching user
                AssetData<UserAsset> data = SyncUtils.downloadStates(context, newUserAsset, UserAsset.class);

                // The account was created but no local user could be synced, so the user is told
                // to sign in rather than to register again.
                if (!data.getSuccessful() || data.getAssets().isEmpty()) {
                    // Not able to sign in. Display unable to register message
                    response.setMessage(context.getString(R.string.ua_message_user_registered_successfully_signin_failed));
                    // Marks the response failed so the callback does not treat the user as signed
                    // in.
                    response.setSuccessful(false);
                    // The active user is not changed on this path.
                    return;
                }

                // Get the user from the sync
                UserAsset savedUser = data.getAssets().get(0);

                // Set the active user
                if (savedUser != null) {
                    // Uses the id from the synced copy, not from the registration reply.
                    int userId = savedUser.getId();
                    // The active user is switched only after the synced copy exists.
                    UserHelper.setActiveUser(context, userId);

                    // Starts rate limiting for the new user only once that user is active.
                    RateLimitHelper.initUserSession(context, savedUser);
                }
            }

            // Server failures arrive here, not local validation failures, which are reported
            // earlier.
            @Override
            public void failed(@NonNull Response response) {
                // Logs the failed response before replacing its message.
                Debug.v("response: %s", response);

                // User registration failed
                response.setMessage(getErrorMessage(response, context.getString(R.string.ua_message_user_unable_to_register)));
            }
        };

        // User registration.
        UserRegistration userRegistration = new UserRegistration(userAsset.getFirstName(), userAsset.getEmail(), userAsset.getPassword());
        // Logged before the request starts.
        Debug.v("userRegistration: %s", userRegistration);

        // Start a network task to create user account
        new NetworkClient.Builder(context)
                .method(NetworkClient.Method.POST)
                .url("https://api.example/api/v3/registrations")
                .requestBody(userRegistration.toString())
                .userAsset(userAsset)
                .postExecuteTask(postExecuteTask)
                .callback(callback)
                .buildAndExecute();
    }

    /**
     * Send the user reset email.
     *
     * @param context     application context.
     * @param email       email address.
     * @param callback    network callback.
     */
    public static void sendResetEmail(@NonNull final Context context,
                                      final String email,
                                      @Nullable final NetworkClient.Callback callback) {
        // The email is logged as entered, before validation.
        Debug.v(email);

        // Validate email
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            // Invalid email and password.
            if (callback != null) {
                // Shares the email-or-password message with the other forms, even though only an
                // email is checked.
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
            // The reset request is sent only for an address that passes the pattern check.
            return;
        }

        // Reset email information.
        UserPasswordReset userPasswordReset = new UserPasswordReset(email);
        // Logged before the request starts.
        Debug.v("userPasswordReset: %s", userPasswordReset);

        // Start a network task to send reset email
        new NetworkClient.Builder(context)
                .method(NetworkClient.Method.POST)
                .url("https://api.example/api/v3/send_reset_email")
                .requestBody(userPasswordReset.toString())
                .callback(callback)
                .buildAndExecute();
    }

    /**
     * Request login with credentials.
     *
     * @param context application context.
     * @param userAsset     the user asset.
     */
    public static void startSession(@NonNull final Context context,
                                    @NonNull final UserAsset userAsset,
                                    @Nullable final NetworkClient.Callback callback) {
        // Secrets are masked as "***", or null when absent, so the log shows which login method
        // was used without exposing values.
        Debug.v("email: %s, password: %s, facebook token: %s, google token: %s",
                userAsset.getEmail(),
                userAsset.getPassword() == null ? null : "***",
                userAsset.getFacebookAuthenticationToken() == null ? null : "***",
                userAsset.getGoogleAuthenticationToken() == null ? null : "***");

        // Validate email and password
        if (TextUtils.isEmpty(userAsset.getFacebookAuthenticationToken()) &&
                TextUtils.isEmpty(userAsset.getGoogleAuthenticationToken()) &&
                TextUtils.isEmpty(userAsset.getAdminLoginToken()) &&
                (TextUtils.isEmpty(userAsset.getEmail()) ||
                        TextUtils.isEmpty(userAsset.getPassword()) ||
                        !Patterns.EMAIL_ADDRESS.matcher(userAsset.getEmail().trim()).matches())) {
            // Invalid email and password.
            if (callback != null) {
                // A Facebook, Google or admin token skips the email and password check entirely;
                // the failure is reached only when every method is missing.
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
            // Nothing is sent to the server after a local validation failure.
            return;
        }

        // Setup a post execute task to run after the sign in is success
        NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {

            // Runs before the caller's callback; failures set here stop the session from being
            // saved.
            @Override
            public void success(Response response) {
                // Create a user asset from response
                UserAsset newUserAsset = AssetFactory.createAssetFromResponse(UserAsset.class, response.getContent());

                // Logs the parsed asset for debugging.
                Debug.v(newUserAsset);

                // An unparseable reply fails the login without changing the active user.
                if (newUserAsset == null) {
                    // No message is set, so the response keeps whatever message it already
                    // carries.
                    response.setSuccessful(false);
                    // Nothing is saved on this path.
                    return;
                }

                // Logged once the reply parses into a user.
                Debug.v("Successfully started session.");

                // Update the new asset with the Facebook token
                if (!TextUtils.isEmpty(userAsset.getFacebookAuthenticationToken())) {
                    // Id 0 means the server returned no linked account for the social token, so
                    // the login is rejected instead of saving an id-less user.
                    if (newUserAsset.getId() == 0) {
                        // Reports a Facebook-specific failure message.
                        response.setMessage(context.getString(R.string.ua_message_unable_to_log_in_with_facebook_account));
                        // Marks the response failed so the callback does not treat the user as
                        // signed in.
                        response.setSuccessful(false);
                        // The user is not saved and the active user is unchanged.
                        return;
                    }

                    // The token is carried over from the request asset, presumably because the
                    // reply does not include it.
                    newUserAsset.setFacebookAuthenticationToken(userAsset.getFacebookAuthenticationToken());
                }

                // Update the new asset with the Google token
                if (!TextUtils.isEmpty(userAsset.getGoogleAuthenticationToken())) {
                    // Same id check as Facebook, applied to a Google login.
                    if (newUserAsset.getId() == 0) {
                        // Reports a Google-specific failure message.
                        response.setMessage(context.getString(R.string.ua_message_unable_to_log_in_with_google_account));
                        // Marks the response failed so the callback does not treat the user as
                        // signed in.
                        response.setSuccessful(false);
                        // The user is not saved and the active user is unchanged.
                        return;
                    }

                    // Carries the Google token over from the request asset onto the saved user.
                    newUserAsset.setGoogleAuthenticationToken(userAsset.getGoogleAuthenticationToken());
                }

                // Persist the new user
                AssetHelper.saveUser(context, newUserAsset);

                // The user is saved before becoming active, so the active id always refers to a
                // stored row.
                int userId = newUserAsset.getId();

                // Set the active user
                UserHelper.setActiveUser(context, userId);

                // Download the user's purchase receipts
                SyncUtils.downloadStates(context, newUserAsset, PurchaseReceiptAsset.class);

                // Runs after receipts are requested, using the saved asset.
                RateLimitHelper.initUserSession(context, newUserAsset);
            }

            // Any server failure shows the generic credentials message; server error text is not
            // used here.
            @Override
            public void failed(Response response) {
                // General error message if failed
                response.setMessage(context.getString(R.string.ua_message_email_or_password_is_not_valid));
            }
        };

        // User Login.
        UserLogin userLogin = new UserLogin(userAsset);
        // The login model is logged as built; its string form decides what is logged.
        Debug.v("userLogin: %s", userLogin);

        // Start a network task to create a session
        new NetworkClient.Builder(context)
                .method(NetworkClient.Method.POST)
                .url("https://api.example/api/v3/sessions")
                .userAsset(userAsset)
                .requestBody(userLogin.toString())
                .postExecuteTask(postExecuteTask)
                .callback(callback)
                .buildAndExecute();
    }

    /**
     * Send a password change to the server.
     *
     * @param context     application context.
     * @param userAsset   the user asset.
     * @param newPassword the new password.
     */
    public static void updatePassword(@NonNull final Context context,
                                      @NonNull final UserAsset userAsset,
                                      @NonNull final String newPassword,
                                      @Nullable NetworkClient.Callback callback) {
        // The whole asset is logged here, including the reset token.
        Debug.v(userAsset);

        // Validate the reset token and the new password
        if (TextUtils.isEmpty(userAsset.getResetPasswordToken()) || TextUtils.isEmpty(newPassword)) {
            // Fails without a request when either the reset token or the new password is empty.
            if (callback != null) {
                // Uses the generic reset failure message.
                callback.failed(new Response(context.getString(R.string.ua_message_user_unable_to_reset_password)));
            }
            // Nothing is sent to the server after a local validation failure.
            return;
        }

        // Setup a post execute task to run after the change is success
        NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {

            // Success requires a new authentication token; a 2xx reply without one is turned into
            // a failure.
            @Override
            public void success(Response response) {
                // Extract the authentication_token value
                JsonElement jsonElement = JsonParser.parseString(response.getContent());

                // A non-object body falls through to the no-token failure below.
                if (jsonElement.isJsonObject()) {
                    // A missing key makes get() return null, so this throws instead of reporting
                    // no token.
                    String authToken = jsonElement.getAsJsonObject().get("authentication_token").getAsString();

                    // An empty token also falls through to the failure below.
                    if (!TextUtils.isEmpty(authToken)) {
                        // Update the auth token on the user
                        userAsset.setAuthenticationToken(authToken);
                        // The reset token is single-use, so it is cleared together with storing
                        // the new auth token.
                        userAsset.setResetPasswordToken(null);

                        // Update the user in the database
                        AssetHelper.saveUser(context, userAsset);

                        // Returning keeps the response successful; only this path saves the user.
                        return;
                    }
                }

                // There was an error with the token
                response.setMessage(context.getString(R.string.api_user_account_no_token_returned));
                // Marks the response failed so the callback does not treat the user as signed in.
                response.setSuccessful(false);
            }

            // Server failures arrive here; local validation failures are reported earlier.
            @Override
            public void failed(Response response) {
                // Prefers the first server error string and falls back to the generic reset
                // failure text.
                response.setMessage(getErrorMessage(response, context.getString(R.string.ua_message_user_unable_to_reset_password)));
            }
        };


        // User password reset.
        UserPasswordReset userPasswordReset = new UserPasswordReset(userAsset.getResetPasswordToken(), newPassword);
        // The reset model, including the new password, is logged as built.
        Debug.v("userPasswordReset: %s", userPasswordReset);

        // No user asset is attached; the reset token in the body identifies the user.
        new NetworkClient.Builder(context)
                .method(NetworkClient.Method.PUT)
                .url("https://api.example/api/v3/passwords")
                .requestBody(userPasswordReset.toString())
                .postExecuteTask(postExecuteTask)
                .callback(callback)
                .buildAndExecute();
    }

    /**
     * Performs a reset of the user's states.
     * Upon success notifies the activity user's states were reset.
     */
    private static void resetUser(@NonNull final Context context,
                                  @NonNull final View view,
                                  @NonNull final UserAsset userAsset) {
        // The view must still be attached when the reply arrives, since both outcomes show a
        // Snackbar on it.
        Debug.v("Resetting user on api..");

        // Passed as the plain callback with no post execute task, so both branches here drive the
        // UI.
        NetworkClient.Callback callback = new NetworkClient.Callback() {
            // The app is restarted first, and the Snackbar is then shown on the old view.
            @Override
            public void success(Response response) {
                // Logs the response on success.
                Debug.v("Resetting user success: %s", response);
                // Restarts the app with a cleared activity stack.
                resetActivity(context);

                // Confirms to the user that progress was reset.
                Snackbar snackbar = Snackbar.make(view, context.getString(R.string.your_progress_has_been_reset), Snackbar.LENGTH_LONG);
                // Shown long so the message can be read during the restart.
                snackbar.show();

                // Track event
                HashMap<String, String> properties = new HashMap<>();
                // Records the event with a success status.
                properties.put(context.getString(R.string.property_status), context.getString(R.string.value_success));

                // Sends the reset event with its status property.
                Analytics.trackEvent(context, context.getString(R.string.event_clicked_on_reset_your_progress), properties);
                // Only a successful reset updates the last-reset time.
                Analytics.updateLastResetAt(context);
            }

            // Reports the failure to the user and records the event.
            @Override
            public void failed(Response response) {
                // Logs the failed response.
                Debug.v("Resetting user error: %s", response);
                // Tells the user the reset did not happen.
                Snackbar snackbar = Snackbar.make(view, context.getString(R.string.could_not_reset_progress), Snackbar.LENGTH_LONG);
                // Shown long, like the success message.
                snackbar.show();

                // Track event
                HashMap<String, String> properties = new HashMap<>();
                // Records the event with a failure status.
                properties.put(context.getString(R.string.property_status), context.getString(R.string.value_failure));

                // The last-reset time is not updated on failure.
                Analytics.trackEvent(context, context.getString(R.string.event_clicked_on_reset_your_progress), properties);
            }
        };

        // Start a network task to reset user progress
        new NetworkClient.Builder(context)
                .method(NetworkClient.Method.POST)
                .url("https://api.example/api/v3/user/reset")
                .requestBody("")
                .userAsset(userAsset)
                .callback(callback)
                .buildAndExecute();
    }

    /**
     * Reset user and token, then restart the app.
     *
     * @param context application context.
     */
    public static void resetUserAndRestartApp(@NonNull Context context, @NonNull UserAsset user) {
        // Order matters: the cleared token is saved before the restart, so the relaunched app
        // finds no valid session.
        Debug.v();

        // Clear user authentication token
        user.setAuthenticationToken(null);

        // Persist the user since they should be invalid
        AssetHelper.saveUser(context, user);

        // Facebook logout is attempted only when its SDK was set up; otherwise it is skipped.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }

        // A dedicated executor is created for this one clear call and shut down from its callback.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The shutdown is posted to the main thread instead of running on the executor's own
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // Asks the credential manager to clear the stored sign-in state.
        ClearCredentialStateRequest request = new ClearCredentialStateRequest();
        // Created from the given context for this single request.
        CredentialManager credentialManager = CredentialManager.create(context);
        // Runs asynchronously; the restart below does not wait for it to finish.
        credentialManager.clearCredentialStateAsync(request, null, executor, new CredentialManagerCallback<Void, ClearCredentialException>() {
            // A failed clear is only logged and does not stop the logout.
            @Override
            public void onError(@NonNull ClearCredentialException e) {
                // Ignore any google clear errors
                Debug.v("Unable to clear Google credential.");
                // The executor is shut down on error too, so its thread is always released.
                handler.post(executor::shutdown);
            }

            // On success only a log line is written before shutdown.
            @Override
            public void onResult(Void unused) {
                // Logs that the clear finished.
                Debug.v("Google credential cleared.");
                // Shuts down the executor once the clear has finished.
                handler.post(executor::shutdown);
            }
        });

        // Tag analytics with user was invalid and backed out of app
        HashMap<String, String> properties = new HashMap<>();
        // Result code 203 is what gets recorded on the analytics identity for this logout.
        properties.put(context.getString(R.string.property_result_code), String.valueOf(203));
        // Identify runs before the restart so the property is set while this process is still
        // running.
        Analytics.identify(context, properties);

        // Restart activity
        resetActivity(context);
    }

    /**
     * Reset the application.
     *
     * @param context application context.
     */
    public static void resetActivity(@NonNull Context context) {
        // Clear activity stack
        Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage("com.qualadex.hesi");
        // With no launch intent for that package nothing is started and the current stack stays.
        if (restartIntent != null) {
            // Needed because the context may not be an activity.
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Clear the entire stack
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Together with CLEAR_TASK this drops every existing activity in the task.
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Starts the launch activity on a fresh task.
            context.startActivity(restartIntent);
        }
    }

    /**
     * Save user data so it can be restored after reset of the app takes place.
     * The save is synchronous.
     *
     * @param context application context.
     */
    @SuppressLint("ApplySharedPref")
    public static void saveUserDataForAppReset(@NonNull Context context, @NonNull UserAsset userAsset) {
        // Only fields marked with @Expose are serialized, which limits what survives the reset.
        Debug.v();

        // Save important data from user we need to keep after the reset
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // Serializes the user to a JSON string.
        String userString = gson.toJson(userAsset);

        // commit() is synchronous so the data is on disk before the app data is cleared.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(SHARED_PREFS_DATA_RESET_USER, userString)
                .commit();
    }

    /**
     * Restore user data after clearing user data.
     *
     * @param context application context.
     */
    @SuppressLint("ApplySharedPref")
    public static void restoreUserForAppReset(@NonNull Context context) {
        // Does nothing when no saved user is present.
        Debug.v();

        // Reads the same default preferences the save method writes to.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Checks for the saved user before parsing it.
        if (prefs.contains(SHARED_PREFS_DATA_RESET_USER)) {
            // Restore user (with id as-is!)
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            // Uses the same @Expose-only Gson as the save, so the restored user carries exactly
            // the saved fields.
            UserAsset userAsset = gson.fromJson(prefs.getString(SHARED_PREFS_DATA_RESET_USER, null), UserAsset.class);
            // Logs the restored user.
            Debug.v("Restored user: %s", userAsset);

            // Save user back to database
            if (userAsset != null) {
                // Saved with its original id so references keyed by that id still match.
                AssetHelper.saveUser(context, userAsset);
            }

            // Remove user from preferences
            prefs.edit()
                    .remove(SHARED_PREFS_DATA_RESET_USER)
                    .commit();
        }
    }
}
