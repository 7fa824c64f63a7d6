package com.qualadex.stub;

import static com.qualadex.stub.ApiServer.bool;
import static com.qualadex.stub.ApiServer.integer;
import static com.qualadex.stub.ApiServer.number;
import static com.qualadex.stub.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qualadex.stub.ApiServer.Call;
import com.qualadex.stub.ApiServer.Content;
import com.qualadex.stub.ApiServer.HttpError;
import com.qualadex.stub.ApiServer.Reply;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Users and their per-user data: sign up, sign in, password resets, the user record, states,
 * custom quizzes, profile entries, device data and answer statistics. Every call that names a
 * user is authorised by the x-user-email and x-user-token headers; a missing or wrong token gives
 * 401.
 */
final class Accounts {

    /**
     * The state paths and the fields that identify one state of a user, as the app's unique keys
     * do. A state uploaded again with the same key replaces the stored one unless the stored one
     * is newer by mobile_created_at.
     */
    static final Map<String, List<String>> STATE_KEYS = Map.ofEntries(
            Map.entry("flashcard_states", List.of("flashcard_id", "category_id")),
            Map.entry("category_states", List.of("category_id")),
            Map.entry("user_states", List.of()),
            Map.entry("topic_states", List.of("topic_id")),
            Map.entry("asset_association_states", List.of("asset_association_id")),
            Map.entry("attachment_states", List.of("attachment_id")),
            Map.entry("ratings", List.of("rateable_id", "rateable_type", "rating_type")),
            Map.entry("todo_list_item_states", List.of("todo_list_item_id", "created_at")),
            Map.entry("bookmarks", List.of("bookmarkable_id", "bookmarkable_type", "context_id", "context_type")),
            Map.entry("highlights", List.of("highlight_text", "occurrence", "section_id", "resource_id", "resource_type")),
            Map.entry("notes", List.of("notable_id", "notable_type", "context_id", "context_type")),
            Map.entry("checklist_states", List.of("checklist_id")),
            Map.entry("purchase_receipts", List.of("purchase_order_id", "platform_receipt")),
            Map.entry("user_quizzes", List.of("quiz_id")));

    /**
     * The states a progress reset clears, the same tables the app clears locally.
     */
    private static final List<String> PROGRESS_PATHS = List.of("flashcard_states", "category_states",
            "user_states", "bookmarks", "notes", "topic_states", "asset_association_states",
            "attachment_states", "ratings", "checklist_states", "todo_list_item_states");

    /**
     * User fields the service owns; a PUT of the user leaves them as they are.
     */
    private static final Set<String> SERVER_FIELDS = Set.of("id", "email", "authentication_token",
            "reset_password_token", "created_at", "sign_in_count", "last_reset_at",
            "last_forced_mobile_data_reset_at", "banned_from_discussions", "tester", "previewer");

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /**
     * Quiz categories are numbered from here so they never meet a content category.
     */
    private static final int QUIZ_CATEGORY_BASE = 100000;

    static final class Account {
        final JsonObject user = new JsonObject();
        String password;
        String resetToken;
        final Map<String, List<Stored>> states = new HashMap<>();
        final JsonObject profile = new JsonObject();
        final JsonObject datum = new JsonObject();
        /**
         * One entry per answer: flashcard_id, category_id, correct, answer_ids and at (ms).
         */
        final List<JsonObject> answers = new ArrayList<>();
        final Set<Integer> following = new HashSet<>();
        long lastSeenAt;

        int id() {
            return integer(user, "id");
        }
    }

    private static final class Stored {
        JsonObject record;
        long changedAt;
    }

    private final Content mContent;
    private final Map<Integer, Account> mAccounts = new LinkedHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextUserId = 1;
    private int mNextQuizId = 1;

    Accounts(Content content) {
        mContent = content;
    }

    synchronized Reply handle(Call call, List<String> rest) {
        String head = rest.get(0);
        String method = call.method;
        switch (head + " " + method) {
            case "registrations POST":
                return register(call);
            case "sessions POST":
                return signIn(call);
            case "send_reset_email POST":
                return sendResetEmail(call);
            case "passwords POST": {
                Account account = authorise(call);
                account.resetToken = newToken();
                JsonObject object = new JsonObject();
                object.addProperty("reset_password_token", account.resetToken);
                return Reply.json(200, object);
            }
            case "passwords PUT":
                return resetPassword(call);
            case "user GET":
                return ApiServer.page(call, List.of(authorise(call).user.deepCopy()));
            case "user PUT":
                return updateUser(call, authorise(call));
            case "user DELETE": {
                Account account = authorise(call);
                mAccounts.remove(account.id());
                return Reply.json(200, account.user);
            }
            case "user POST":
                if (rest.size() == 2 && rest.get(1).equals("reset")) {
                    return resetProgress(authorise(call));
                }
                break;
            case "user_profile GET":
                return ApiServer.page(call, List.of(profileRecord(authorise(call))));
            case "user_profile PUT": {
                Account account = authorise(call);
                JsonElement entries = call.body().get("user_profile");
                if (entries == null || !entries.isJsonObject()) {
                    throw new HttpError(422, "user_profile must be an object");
                }
                for (Map.Entry<String, JsonElement> entry : entries.getAsJsonObject().entrySet()) {
                    account.profile.add(entry.getKey(), entry.getValue());
                }
                return Reply.json(200, profileRecord(account));
            }
            case "user_datums POST": {
                Account account = authorise(call);
                JsonElement data = call.body().get("data");
                if (data == null || !data.isJsonObject()) {
                    throw new HttpError(422, "data must be an object");
                }
                for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
                    account.datum.add(entry.getKey(), entry.getValue());
                }
                JsonObject object = new JsonObject();
                object.add("data", account.datum);
                return Reply.json(201, object);
            }
            case "user_stats GET":
                return ApiServer.page(call, List.of(userStats(authorise(call), call)));
            case "user_quizzes POST":
                return createQuiz(call, authorise(call));
            case "user_quizzes DELETE":
                if (rest.size() == 2) {
                    return deleteQuiz(authorise(call), Integer.parseInt(rest.get(1)));
                }
                break;
            default:
                break;
        }
        if (STATE_KEYS.containsKey(head) && rest.size() == 1) {
            Account account = authorise(call);
            switch (method) {
                case "GET":
                    return ApiServer.page(call, states(account, head, call));
                case "POST":
                    return saveStates(account, head, call.body(), false);
                case "DELETE":
                    return saveStates(account, head, call.body(), true);
                default:
                    break;
            }
        }
        throw new HttpError(404, "No route for " + method + " " + call.path);
    }

    /* ------------------------------------------------------------------------------------------ */

    /**
     * The account of the x-user-email and x-user-token headers.
     */
    synchronized Account authorise(Call call) {
        Account account = optionalUser(call);
        if (account == null) {
            throw new HttpError(401, "You need to sign in or sign up before continuing.");
        }
        return account;
    }

    /**
     * The account the headers name, or null when they name none or the token is wrong.
     */
    synchronized Account optionalUser(Call call) {
        String email = call.header("x-user-email");
        String token = call.header("x-user-token");
        Account account = email == null ? null : byEmail(email);
        if (account == null || token == null || !token.equals(str(account.user, "authentication_token"))) {
            return null;
        }
        account.lastSeenAt = System.currentTimeMillis();
        return account;
    }

    synchronized Account byId(int id) {
        return mAccounts.get(id);
    }

    synchronized List<Account> all() {
        return new ArrayList<>(mAccounts.values());
    }

    /**
     * The user's current states of a path, deleted ones left out.
     */
    synchronized List<JsonObject> activeStates(Account account, String path) {
        List<JsonObject> result = new ArrayList<>();
        for (Stored stored : account.states.getOrDefault(path, List.of())) {
            if (!bool(stored.record, "deleted")) {
                result.add(stored.record);
            }
        }
        return result;
    }

    /**
     * A copy of the user's answers, see {@link Account#answers}.
     */
    synchronized List<JsonObject> answers(Account account) {
        return new ArrayList<>(account.answers);
    }

    private Account byEmail(String email) {
        for (Account account : mAccounts.values()) {
            if (email.trim().equalsIgnoreCase(str(account.user, "email"))) {
                return account;
            }
        }
        return null;
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static JsonObject userPart(Call call) {
        JsonElement user = call.body().get("user");
        if (user == null || !user.isJsonObject()) {
            throw new HttpError(422, "The body must hold a user object");
        }
        return user.getAsJsonObject();
    }

    /* ------------------------------------------------------------------------------------------ */

    /**
     * POST registrations {"user": {first_name, email, password, password_confirmation}}: creates
     * the account and answers its user record with the authentication token. Rate limiting starts
     * with the app's cycle credits when the app sets any; catalog pricing is on when the content
     * holds a catalog.
     */
    private Reply register(Call call) {
        JsonObject request = userPart(call);
        String email = str(request, "email");
        String password = str(request, "password");
        List<String> errors = new ArrayList<>();
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            errors.add("Email is invalid");
        } else if (byEmail(email) != null) {
            errors.add("Email has already been taken");
        }
        if (password == null || password.length() < 6) {
            errors.add("Password is too short (minimum is 6 characters)");
        } else if (request.has("password_confirmation") && !password.equals(str(request, "password_confirmation"))) {
            errors.add("Password confirmation doesn't match Password");
        }
        if (!errors.isEmpty()) {
            throw new HttpError(422, String.join(", ", errors));
        }

        long now = System.currentTimeMillis() / 1000;
        JsonObject app = mContent.find("app", 25);
        int credits = app != null ? integer(app, "rate_limiting_cycle_credits") : 0;

        Account account = new Account();
        account.password = password;
        JsonObject user = account.user;
        user.addProperty("id", mNextUserId++);
        user.addProperty("email", email.trim());
        user.addProperty("first_name", str(request, "first_name"));
        user.add("last_name", null);
        user.addProperty("authentication_token", newToken());
        user.addProperty("longest_streak", 0);
        user.addProperty("last_reset_at", 0);
        user.addProperty("tester", false);
        user.addProperty("previewer", false);
        user.addProperty("sign_in_count", 0);
        user.addProperty("ab_test_opt_out", false);
        user.add("classification", null);
        user.addProperty("account_type", "email");
        user.addProperty("last_forced_mobile_data_reset_at", 0);
        user.addProperty("last_shown_share_message", 0);
        user.addProperty("catalog_pricing_enabled", !mContent.active("catalogs").isEmpty());
        user.addProperty("banned_from_discussions", false);
        user.addProperty("rate_limiting_enabled", credits > 0);
        user.addProperty("current_credits", credits);
        user.addProperty("credits_updated_at", now);
        user.addProperty("credits_reset_at", LocalDate.now(ZoneOffset.UTC).atStartOfDay().toEpochSecond(ZoneOffset.UTC));
        user.addProperty("created_at", now);
        mAccounts.put(account.id(), account);
        return Reply.json(201, user);
    }

    /**
     * POST sessions {"user": {...}}: email and password give the user record with its token. A
     * Facebook or Google token links to no account here, which the app reads from an id of 0.
     */
    private Reply signIn(Call call) {
        JsonObject request = userPart(call);
        if (str(request, "facebook_authentication_token") != null || str(request, "google_authentication_token") != null) {
            return Reply.json(200, new JsonObject());
        }
        String email = str(request, "email");
        Account account = email == null ? null : byEmail(email);
        if (account == null || !Objects.equals(account.password, str(request, "password"))) {
            throw new HttpError(401, "Invalid email or password.");
        }
        account.user.addProperty("sign_in_count", integer(account.user, "sign_in_count") + 1);
        return Reply.json(200, account.user);
    }

    /**
     * POST send_reset_email {"user": {"email"}}: makes a reset token for the account; the mail
     * itself cannot be sent from here.
     */
    private Reply sendResetEmail(Call call) {
        String email = str(userPart(call), "email");
        Account account = email == null ? null : byEmail(email);
        if (account == null) {
            throw new HttpError(404, "Email not found");
        }
        account.resetToken = newToken();
        JsonObject object = new JsonObject();
        object.addProperty("email", str(account.user, "email"));
        return Reply.json(200, object);
    }

    /**
     * PUT passwords {"user": {reset_password_token, password}}: sets the password and replaces the
     * authentication token, which is answered.
     */
    private Reply resetPassword(Call call) {
        JsonObject request = userPart(call);
        String token = str(request, "reset_password_token");
        String password = str(request, "password");
        Account account = null;
        for (Account candidate : mAccounts.values()) {
            if (token != null && token.equals(candidate.resetToken)) {
                account = candidate;
            }
        }
        if (account == null) {
            throw new HttpError(422, "Reset password token is invalid");
        }
        if (password == null || password.length() < 6) {
            throw new HttpError(422, "Password is too short (minimum is 6 characters)");
        }
        account.password = password;
        account.resetToken = null;
        account.user.addProperty("authentication_token", newToken());
        JsonObject object = new JsonObject();
        object.addProperty("authentication_token", str(account.user, "authentication_token"));
        return Reply.json(200, object);
    }

    /**
     * PUT user {"user": {...}}: takes the fields the user may change (names, classification,
     * credits and so on) and answers the whole record.
     */
    private Reply updateUser(Call call, Account account) {
        for (Map.Entry<String, JsonElement> entry : userPart(call).entrySet()) {
            if (!SERVER_FIELDS.contains(entry.getKey())) {
                account.user.add(entry.getKey(), entry.getValue());
            }
        }
        return Reply.json(200, account.user);
    }

    /**
     * POST user/reset: clears the progress states and answers, and records the reset time in
     * seconds, from which the user's other installs delete their own older states.
     */
    private Reply resetProgress(Account account) {
        for (String path : PROGRESS_PATHS) {
            account.states.remove(path);
        }
        account.answers.clear();
        account.user.addProperty("longest_streak", 0);
        account.user.addProperty("last_reset_at", System.currentTimeMillis() / 1000);
        return Reply.json(200, account.user);
    }

    /* ------------------------------------------------------------------------------------------ */

    /**
     * The states of a path for a download. With X-Last-Updated-At (seconds) those changed since,
     * deleted ones included; otherwise the current ones. Custom quizzes always come as the whole
     * current list, because the app drops local quizzes the list lacks.
     */
    private List<JsonObject> states(Account account, String path, Call call) {
        long since = path.equals("user_quizzes") ? 0 : call.lastUpdatedAt() * 1000;
        List<JsonObject> result = new ArrayList<>();
        for (Stored stored : account.states.getOrDefault(path, List.of())) {
            if (since > 0 ? stored.changedAt >= since : !bool(stored.record, "deleted")) {
                result.add(stored.record);
            }
        }
        return result;
    }

    /**
     * POST (or DELETE) {path} with the app's states holder: every array member of the body is a
     * list of states and every object member one state ({"flashcard_states": [...]},
     * {"bookmark": {...}}). A DELETE stores the states as deleted.
     */
    private Reply saveStates(Account account, String path, JsonObject body, boolean delete) {
        List<JsonObject> incoming = new ArrayList<>();
        for (Map.Entry<String, JsonElement> member : body.entrySet()) {
            JsonElement value = member.getValue();
            if (value.isJsonArray()) {
                for (JsonElement element : value.getAsJsonArray()) {
                    incoming.add(element.getAsJsonObject());
                }
            } else if (value.isJsonObject()) {
                incoming.add(value.getAsJsonObject());
            }
        }
        if (incoming.isEmpty()) {
            throw new HttpError(422, "No states in the body");
        }
        for (JsonObject state : incoming) {
            if (path.equals("purchase_receipts")) {
                JsonObject purchaseOrder = mContent.find("purchase_orders", integer(state, "purchase_order_id"));
                if (purchaseOrder == null) {
                    throw new HttpError(422, "Unknown purchase order " + integer(state, "purchase_order_id"));
                }
                if (!bool(purchaseOrder, "is_free") && !ApiServer.sVerifiedReceipts.contains(str(state, "platform_receipt"))) {
                    throw new HttpError(422, "The store did not verify receipt " + str(state, "platform_receipt"));
                }
            }
        }
        List<Stored> stored = account.states.computeIfAbsent(path, k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        int saved = 0;
        for (JsonObject state : incoming) {
            JsonObject record = state.deepCopy();
            record.addProperty("user_id", account.id());
            if (delete) {
                record.addProperty("deleted", true);
            }
            Stored existing = null;
            for (Stored candidate : stored) {
                if (sameKey(path, candidate.record, record)) {
                    existing = candidate;
                }
            }
            if (existing != null && !delete
                    && number(existing.record, "mobile_created_at") > number(record, "mobile_created_at")) {
                continue;
            }
            if (path.equals("flashcard_states") && record.has("correct") && !record.get("correct").isJsonNull()
                    && (existing == null || number(existing.record, "mobile_created_at") != number(record, "mobile_created_at"))) {
                recordAnswer(account, record, now);
            }
            if (path.equals("user_states")) {
                account.user.addProperty("longest_streak",
                        Math.max(integer(account.user, "longest_streak"), integer(record, "longest_streak")));
            }
            if (existing == null) {
                existing = new Stored();
                stored.add(existing);
            }
            existing.record = record;
            existing.changedAt = now;
            saved++;
        }
        JsonObject object = new JsonObject();
        object.addProperty("saved", saved);
        return Reply.json(200, object);
    }

    private static boolean sameKey(String path, JsonObject a, JsonObject b) {
        for (String key : STATE_KEYS.get(path)) {
            if (!String.valueOf(a.get(key)).equals(String.valueOf(b.get(key)))) {
                return false;
            }
        }
        return true;
    }

    private static void recordAnswer(Account account, JsonObject state, long now) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flashcard_id", integer(state, "flashcard_id"));
        answer.addProperty("category_id", integer(state, "category_id"));
        answer.addProperty("correct", bool(state, "correct"));
        answer.add("answer_ids", state.has("answer_ids") ? state.get("answer_ids") : new JsonArray());
        long at = number(state, "mobile_created_at");
        answer.addProperty("at", at > 0 ? at : now);
        account.answers.add(answer);
    }

    /**
     * POST user_quizzes {"user_quiz_asset": {quiz_name, review_after_finish,
     * product_association_ids}}: creates the quiz with a new quiz id and its own category id. A
     * quiz built before product associations sends flashcard_ids instead, which are turned into
     * the flashcards' product associations.
     */
    private Reply createQuiz(Call call, Account account) {
        JsonElement element = call.body().get("user_quiz_asset");
        if (element == null || !element.isJsonObject()) {
            throw new HttpError(422, "The body must hold a user_quiz_asset object");
        }
        JsonObject request = element.getAsJsonObject();
        String name = str(request, "quiz_name");
        if (name == null || name.isBlank()) {
            throw new HttpError(422, "Quiz name can't be blank");
        }
        JsonArray associationIds = new JsonArray();
        List<JsonObject> associations = mContent.active("product_associations");
        if (request.has("product_association_ids") && request.get("product_association_ids").isJsonArray()) {
            for (JsonElement id : request.getAsJsonArray("product_association_ids")) {
                if (mContent.find("product_associations", id.getAsInt()) == null) {
                    throw new HttpError(422, "Unknown product association " + id);
                }
                associationIds.add(id.getAsInt());
            }
        }
        if (associationIds.isEmpty() && request.has("flashcard_ids") && request.get("flashcard_ids").isJsonArray()) {
            for (JsonElement flashcardId : request.getAsJsonArray("flashcard_ids")) {
                for (JsonObject association : associations) {
                    if ("V3Flashcard".equals(str(association, "asset_type"))
                            && integer(association, "asset_id") == flashcardId.getAsInt()) {
                        associationIds.add(integer(association, "id"));
                        break;
                    }
                }
            }
        }
        if (associationIds.isEmpty()) {
            throw new HttpError(422, "A quiz needs at least one question");
        }
        int quizId = mNextQuizId++;
        JsonObject quiz = new JsonObject();
        quiz.addProperty("user_id", account.id());
        quiz.addProperty("mobile_created_at", System.currentTimeMillis());
        quiz.addProperty("deleted", false);
        quiz.addProperty("quiz_id", quizId);
        quiz.addProperty("quiz_name", name.trim());
        quiz.addProperty("category_id", QUIZ_CATEGORY_BASE + quizId);
        quiz.addProperty("review_after_finish", bool(request, "review_after_finish"));
        quiz.add("product_association_ids", associationIds);
        Stored stored = new Stored();
        stored.record = quiz;
        stored.changedAt = System.currentTimeMillis();
        account.states.computeIfAbsent("user_quizzes", k -> new ArrayList<>()).add(stored);
        JsonObject envelope = new JsonObject();
        JsonArray assets = new JsonArray();
        assets.add(quiz);
        envelope.addProperty("totalRecords", 1);
        envelope.add("assets", assets);
        return Reply.json(201, envelope);
    }

    /**
     * DELETE user_quizzes/{quiz_id}. Deleting a quiz the service does not hold also succeeds, so
     * the app can drop it.
     */
    private Reply deleteQuiz(Account account, int quizId) {
        for (Stored stored : account.states.getOrDefault("user_quizzes", List.of())) {
            if (integer(stored.record, "quiz_id") == quizId) {
                stored.record.addProperty("deleted", true);
                stored.changedAt = System.currentTimeMillis();
            }
        }
        JsonObject object = new JsonObject();
        object.addProperty("quiz_id", quizId);
        object.addProperty("deleted", true);
        return Reply.json(200, object);
    }

    private static JsonObject profileRecord(Account account) {
        JsonObject object = new JsonObject();
        object.add("user_profile", account.profile.deepCopy());
        return object;
    }

    /**
     * The questions answered per day, the day taken in the user's time zone (X-User-Time-Zone).
     */
    private static JsonObject userStats(Account account, Call call) {
        ZoneId zone;
        try {
            zone = ZoneId.of(Objects.requireNonNullElse(call.header("X-User-Time-Zone"), "UTC"));
        } catch (RuntimeException e) {
            zone = ZoneOffset.UTC;
        }
        TreeMap<String, Integer> counts = new TreeMap<>();
        for (JsonObject answer : account.answers) {
            String date = Instant.ofEpochMilli(number(answer, "at")).atZone(zone).toLocalDate().toString();
            counts.merge(date, 1, Integer::sum);
        }
        JsonArray states = new JsonArray();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            JsonObject state = new JsonObject();
            state.addProperty("user_id", account.id());
            state.addProperty("date", entry.getKey());
            state.addProperty("count", entry.getValue());
            states.add(state);
        }
        JsonObject stats = new JsonObject();
        stats.add("questions_answered_count_states", states);
        return stats;
    }
}
