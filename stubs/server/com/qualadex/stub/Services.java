package com.qualadex.stub;

import static com.qualadex.stub.ApiServer.GSON;
import static com.qualadex.stub.ApiServer.bool;
import static com.qualadex.stub.ApiServer.integer;
import static com.qualadex.stub.ApiServer.number;
import static com.qualadex.stub.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.stub.Accounts.Account;
import com.qualadex.stub.ApiServer.Call;
import com.qualadex.stub.ApiServer.Content;
import com.qualadex.stub.ApiServer.HttpError;
import com.qualadex.stub.ApiServer.Reply;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The services beside content and accounts: discussions, the questionnaire service, the
 * flashcard session and answer statistics, social proof, the audit log, MathML rendering, images,
 * and the assistant's responses call.
 */
final class Services {

    private static final Pattern MATH_TOKEN = Pattern.compile("<(mi|mn|mo|mtext|ms)\\b[^>]*>(.*?)</\\1>", Pattern.DOTALL);
    private static final Pattern FLASHCARD_ID = Pattern.compile("f_id: (\\d+)");
    private static final Pattern USER_NAME = Pattern.compile("User's name is ([^.]+)\\.");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    private final Content mContent;
    private final Accounts mAccounts;
    private final List<JsonObject> mDiscussions = new ArrayList<>();
    private final Map<String, JsonObject> mQuestionnaireStates = new HashMap<>();
    private final List<JsonObject> mAudits = new ArrayList<>();
    private int mNextDiscussionId = 1;
    private int mNextResponseId = 1;

    Services(Content content, Accounts accounts) {
        mContent = content;
        mAccounts = accounts;
        for (JsonObject discussion : content.active("discussions")) {
            mDiscussions.add(discussion.deepCopy());
            mNextDiscussionId = Math.max(mNextDiscussionId, integer(discussion, "id") + 1);
        }
    }

    synchronized Reply handle(Call call, List<String> rest) {
        String head = rest.get(0);
        String id = rest.size() > 1 ? rest.get(1) : null;
        switch (head + " " + call.method) {
            case "discussions GET":
                return listDiscussions(call, id);
            case "discussions POST":
                return createDiscussion(call);
            case "discussions PUT":
                return updateDiscussion(call, parseId(id));
            case "discussions DELETE":
                return deleteDiscussion(call, parseId(id));
            case "questionnaires GET":
                return listQuestionnaires(call, id);
            case "questionnaires POST":
                return nextQuestion(call);
            case "questionnaire GET":
                if (rest.size() == 3 && rest.get(2).equals("questionnaire_user_states")) {
                    return questionnaireUserState(call, parseId(id));
                }
                break;
            case "flashcard_session GET":
                return flashcardSession(call, mAccounts.authorise(call));
            case "flashcard_meta_data GET":
                return flashcardMetaData(parseId(id));
            case "social_proof GET":
                return socialProof();
            case "mathml GET":
                return mathml(call);
            case "audits POST": {
                Account account = mAccounts.authorise(call);
                JsonObject audit = call.body();
                audit.addProperty("id", mAudits.size() + 1);
                audit.addProperty("user_id", account.id());
                mAudits.add(audit);
                JsonObject object = new JsonObject();
                object.addProperty("id", integer(audit, "id"));
                return Reply.json(201, object);
            }
            default:
                break;
        }
        throw new HttpError(404, "No route for " + call.method + " " + call.path);
    }

    private static int parseId(String id) {
        if (id == null) {
            throw new HttpError(404, "An id is needed");
        }
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw new HttpError(404, "No such id " + id);
        }
    }

    /* ------------------------------------------------------------------------------------------ */

    /**
     * GET discussions[/{id}]?all=true[&resource_id=&resource_type=]: the comments, each top-level
     * comment followed by its replies, with vote counts summed from every user's up (1) and down
     * ratings, and following for the signed-in user.
     */
    private Reply listDiscussions(Call call, String id) {
        Account viewer = mAccounts.optionalUser(call);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject discussion : mDiscussions) {
            if (id != null && !id.equals(str(discussion, "id"))) {
                continue;
            }
            boolean selected = true;
            for (Map.Entry<String, String> entry : call.query.entrySet()) {
                String key = entry.getKey();
                if (!List.of("limit", "offset", "all").contains(key) && discussion.has(key)
                        && !entry.getValue().equals(str(discussion, key))) {
                    selected = false;
                }
            }
            if (selected) {
                result.add(present(discussion, viewer));
            }
        }
        if (id != null && result.isEmpty()) {
            throw new HttpError(404, "No discussion with id " + id);
        }
        result.sort(Comparator.comparing((JsonObject d) -> rootId(d)).thenComparing(d -> d.has("parent_id")
                && !d.get("parent_id").isJsonNull() ? 1 : 0).thenComparing(d -> number(d, "created_at")));
        for (int i = 0; i < result.size(); i++) {
            result.get(i).addProperty("sort_order", i);
        }
        return ApiServer.page(call, result);
    }

    private static int rootId(JsonObject discussion) {
        JsonElement parent = discussion.get("parent_id");
        return parent == null || parent.isJsonNull() ? integer(discussion, "id") : parent.getAsInt();
    }

    private JsonObject present(JsonObject discussion, Account viewer) {
        JsonObject copy = discussion.deepCopy();
        int votes = 0;
        for (Account account : mAccounts.all()) {
            for (JsonObject rating : mAccounts.activeStates(account, "ratings")) {
                if ("Discussion".equals(str(rating, "rateable_type")) && integer(rating, "rateable_id") == integer(discussion, "id")
                        && rating.has("rating") && !rating.get("rating").isJsonNull()) {
                    votes += integer(rating, "rating") == 1 ? 1 : -1;
                }
            }
        }
        copy.addProperty("vote_count", votes);
        copy.addProperty("following", viewer != null && viewer.following.contains(integer(discussion, "id")));
        Account author = mAccounts.byId(integer(discussion, "user_id"));
        if (author != null && !bool(discussion, "hlt_user")) {
            copy.addProperty("user_first_name", str(author.user, "first_name"));
            copy.addProperty("user_last_name", str(author.user, "last_name"));
            copy.addProperty("avatar_thumb_url", str(author.user, "avatar_thumb_url"));
        }
        return copy;
    }

    private JsonObject findDiscussion(int id) {
        for (JsonObject discussion : mDiscussions) {
            if (integer(discussion, "id") == id) {
                return discussion;
            }
        }
        throw new HttpError(404, "No discussion with id " + id);
    }

    /**
     * POST discussions {message, resource_id, resource_type[, parent_id]}: a new comment, or a
     * reply when parent_id names a comment on the same resource.
     */
    private Reply createDiscussion(Call call) {
        Account account = mAccounts.authorise(call);
        if (bool(account.user, "banned_from_discussions")) {
            throw new HttpError(403, "You can no longer post comments.");
        }
        JsonObject body = call.body();
        String message = str(body, "message");
        if (message == null || message.isBlank()) {
            throw new HttpError(422, "Message can't be blank");
        }
        if (integer(body, "resource_id") <= 0 || str(body, "resource_type") == null) {
            throw new HttpError(422, "A comment needs resource_id and resource_type");
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject discussion = new JsonObject();
        int id = mNextDiscussionId++;
        discussion.addProperty("id", id);
        discussion.addProperty("user_id", account.id());
        discussion.addProperty("hlt_user", false);
        discussion.addProperty("resource_id", integer(body, "resource_id"));
        discussion.addProperty("resource_type", str(body, "resource_type"));
        discussion.addProperty("message", message.trim());
        if (body.has("parent_id") && !body.get("parent_id").isJsonNull()) {
            JsonObject parent = findDiscussion(integer(body, "parent_id"));
            if (integer(parent, "resource_id") != integer(body, "resource_id")) {
                throw new HttpError(422, "The parent comment is on another resource");
            }
            discussion.addProperty("parent_id", rootId(parent));
            discussion.addProperty("path", rootId(parent) + "/" + id);
        } else {
            discussion.add("parent_id", null);
            discussion.addProperty("path", String.valueOf(id));
        }
        discussion.addProperty("vote_count", 0);
        discussion.addProperty("sort_order", 0);
        discussion.addProperty("created_at", now);
        discussion.addProperty("updated_at", now);
        mDiscussions.add(discussion);
        return Reply.json(201, present(discussion, account));
    }

    /**
     * PUT discussions/{id}: {"message"} edits the user's own comment; {"following"} follows or
     * stops following it.
     */
    private Reply updateDiscussion(Call call, int id) {
        Account account = mAccounts.authorise(call);
        JsonObject discussion = findDiscussion(id);
        JsonObject body = call.body();
        if (body.has("message")) {
            if (integer(discussion, "user_id") != account.id() || bool(discussion, "hlt_user")) {
                throw new HttpError(403, "You can only edit your own comments");
            }
            String message = str(body, "message");
            if (message == null || message.isBlank()) {
                throw new HttpError(422, "Message can't be blank");
            }
            discussion.addProperty("message", message.trim());
            discussion.addProperty("updated_at", System.currentTimeMillis() / 1000);
        }
        if (body.has("following")) {
            if (bool(body, "following")) {
                account.following.add(id);
            } else {
                account.following.remove(id);
            }
        }
        return Reply.json(200, present(discussion, account));
    }

    /**
     * DELETE discussions/{id}: removes the user's own comment with its replies.
     */
    private Reply deleteDiscussion(Call call, int id) {
        Account account = mAccounts.authorise(call);
        JsonObject discussion = findDiscussion(id);
        if (integer(discussion, "user_id") != account.id() || bool(discussion, "hlt_user")) {
            throw new HttpError(403, "You can only delete your own comments");
        }
        mDiscussions.removeIf(d -> integer(d, "id") == id || rootId(d) == id);
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        return Reply.json(200, object);
    }

    /* ------------------------------------------------------------------------------------------ */

    private JsonObject questionnaire(int id) {
        JsonObject questionnaire = mContent.find("questionnaires", id);
        if (questionnaire == null) {
            throw new HttpError(404, "No questionnaire with id " + id);
        }
        return questionnaire;
    }

    /**
     * A questionnaire as the app reads it: id and name only.
     */
    private static JsonObject header(JsonObject questionnaire) {
        JsonObject object = new JsonObject();
        object.addProperty("id", integer(questionnaire, "id"));
        object.addProperty("name", str(questionnaire, "name"));
        return object;
    }

    private Reply listQuestionnaires(Call call, String id) {
        List<JsonObject> result = new ArrayList<>();
        if (id != null) {
            result.add(header(questionnaire(parseId(id))));
        } else {
            for (JsonObject questionnaire : mContent.active("questionnaires")) {
                result.add(header(questionnaire));
            }
        }
        return ApiServer.page(call, result);
    }

    /**
     * GET questionnaire/{id}/questionnaire_user_states?user_id=&hlt_user_id=: the questionnaire
     * with the user's last delivered question and answers so far (none for a new user).
     */
    private Reply questionnaireUserState(Call call, int id) {
        JsonObject object = header(questionnaire(id));
        String userId = call.query.getOrDefault("hlt_user_id", call.query.get("user_id"));
        JsonObject state = mQuestionnaireStates.get(id + ":" + userId);
        if (state == null) {
            state = new JsonObject();
            state.addProperty("last_delivered_question_id", 0);
            state.add("state", new JsonArray());
        }
        object.add("questionnaire_user_state", state);
        return Reply.json(200, object);
    }

    /**
     * POST questionnaires with the app's Question (id = questionnaire id, hlt_user_id,
     * current_state = the answers so far): answers the next unanswered question, or 0 when all are
     * answered. The classification follows from the answer to the questionnaire's classification
     * question, and with it the free purchase orders of that classification. The user's state is
     * kept for questionnaire_user_states, and answers that map to a profile configuration are
     * written to the user's profile.
     */
    private Reply nextQuestion(Call call) {
        JsonObject question = call.body();
        JsonObject questionnaire = questionnaire(parseId(str(question, "id")));
        JsonArray currentState = question.has("current_state") && question.get("current_state").isJsonArray()
                ? question.getAsJsonArray("current_state") : new JsonArray();

        Map<Integer, String> responses = new LinkedHashMap<>();
        for (JsonElement element : currentState) {
            JsonObject state = element.getAsJsonObject();
            if (state.has("response") && !state.get("response").isJsonNull()) {
                responses.put(integer(state, "question_id"), str(state, "response"));
            }
        }
        int next = 0;
        for (JsonElement questionId : questionnaire.getAsJsonArray("question_ids")) {
            if (!responses.containsKey(questionId.getAsInt())) {
                next = questionId.getAsInt();
                break;
            }
        }

        String classification = str(question, "classification");
        int classificationQuestionId = integer(questionnaire, "classification_question_id");
        if (responses.containsKey(classificationQuestionId)) {
            JsonObject byAnswer = questionnaire.getAsJsonObject("classifications");
            for (String response : responseValues(responses.get(classificationQuestionId))) {
                for (JsonObject answer : mContent.active("answers")) {
                    if (integer(answer, "flashcard_id") == classificationQuestionId
                            && (response.equals(str(answer, "id")) || response.equalsIgnoreCase(str(answer, "text")))
                            && byAnswer.has(str(answer, "id"))) {
                        classification = str(byAnswer, str(answer, "id"));
                    }
                }
            }
        }
        JsonArray purchaseOrders = new JsonArray();
        if (next == 0 && classification != null) {
            for (JsonObject purchaseOrder : mContent.active("purchase_orders")) {
                if (bool(purchaseOrder, "is_free") && classification.equals(str(purchaseOrder, "user_classification"))) {
                    purchaseOrders.add(integer(purchaseOrder, "id"));
                }
            }
        }

        writeProfile(mAccounts.byId(integer(question, "hlt_user_id")), responses);

        long now = System.currentTimeMillis() / 1000;
        JsonArray states = new JsonArray();
        for (JsonElement element : currentState) {
            JsonObject state = element.getAsJsonObject().deepCopy();
            if (number(state, "timestamp") == 0) {
                state.addProperty("timestamp", now);
            }
            states.add(state);
        }
        JsonObject userState = new JsonObject();
        userState.addProperty("last_delivered_question_id", next);
        userState.add("state", states);
        mQuestionnaireStates.put(integer(questionnaire, "id") + ":" + integer(question, "hlt_user_id"), userState);

        JsonObject reply = new JsonObject();
        reply.addProperty("id", str(question, "id"));
        reply.addProperty("user_id", str(question, "user_id"));
        reply.addProperty("hlt_user_id", integer(question, "hlt_user_id"));
        reply.addProperty("classification", classification);
        reply.addProperty("successful", true);
        reply.addProperty("next_question", next);
        reply.add("current_state", states);
        reply.add("purchase_orders", purchaseOrders);
        return Reply.json(200, reply);
    }

    /**
     * Writes the answer to each question that maps to a profile configuration (the question's
     * user_profile_config) into the user's profile under the configuration's column name, a date
     * as yyyy-MM-dd.
     */
    private void writeProfile(Account account, Map<Integer, String> responses) {
        for (Map.Entry<Integer, String> response : responses.entrySet()) {
            JsonObject flashcard = mContent.find("flashcards", response.getKey());
            JsonObject configuration = flashcard == null ? null
                    : mContent.find("user_profile_configuration", integer(flashcard, "user_profile_config"));
            List<String> values = responseValues(response.getValue());
            if (account == null || configuration == null || values.isEmpty()) {
                continue;
            }
            String value = values.get(0);
            if ("date".equals(str(configuration, "data_type"))) {
                try {
                    value = LocalDate.parse(value.substring(0, Math.min(10, value.length()))).toString();
                } catch (DateTimeParseException e) {
                    throw new HttpError(422, "Response to question " + response.getKey() + " is not a date");
                }
            }
            synchronized (mAccounts) {
                account.profile.addProperty(str(configuration, "user_profile_column_name"), value);
            }
        }
    }

    /**
     * A response is plain text or a JSON list of texts.
     */
    private static List<String> responseValues(String response) {
        List<String> values = new ArrayList<>();
        if (response.trim().startsWith("[")) {
            try {
                for (JsonElement element : JsonParser.parseString(response).getAsJsonArray()) {
                    values.add(element.getAsString());
                }
                return values;
            } catch (RuntimeException e) {
                // Not a list after all; taken as one text below.
            }
        }
        values.add(response.trim());
        return values;
    }

    /* ------------------------------------------------------------------------------------------ */

    /**
     * GET flashcard_session: the questions of the content for this user, the unanswered first,
     * then those last answered wrong, then those answered right, each as flashcard_id and the
     * category_id it sits in.
     */
    private Reply flashcardSession(Call call, Account account) {
        Map<Integer, Boolean> correct = new HashMap<>();
        for (JsonObject state : mAccounts.activeStates(account, "flashcard_states")) {
            JsonElement value = state.get("correct");
            if (value != null && !value.isJsonNull()) {
                correct.put(integer(state, "flashcard_id"), value.getAsBoolean());
            }
        }
        List<List<JsonObject>> groups = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        List<Integer> seen = new ArrayList<>();
        for (JsonObject association : mContent.active("product_associations")) {
            int flashcardId = integer(association, "asset_id");
            if (!"V3Flashcard".equals(str(association, "asset_type")) || seen.contains(flashcardId)
                    || mContent.find("flashcards", flashcardId) == null) {
                continue;
            }
            seen.add(flashcardId);
            JsonObject item = new JsonObject();
            item.addProperty("flashcard_id", flashcardId);
            item.addProperty("category_id", integer(association, "category_id"));
            Boolean answered = correct.get(flashcardId);
            groups.get(answered == null ? 0 : answered ? 2 : 1).add(item);
        }
        List<JsonObject> result = new ArrayList<>();
        groups.forEach(result::addAll);
        return ApiServer.page(call, result);
    }

    /**
     * GET flashcard_meta_data/{flashcard id}: how often the flashcard was answered and answered
     * right over all users, p the share answered right (0 while nobody answered), and the share of
     * answers that picked each answer choice.
     */
    private Reply flashcardMetaData(int flashcardId) {
        if (mContent.find("flashcards", flashcardId) == null) {
            throw new HttpError(404, "No flashcard with id " + flashcardId);
        }
        int answered = 0;
        int answeredCorrectly = 0;
        Map<Integer, Integer> picks = new HashMap<>();
        for (Account account : mAccounts.all()) {
            for (JsonObject answer : mAccounts.answers(account)) {
                if (integer(answer, "flashcard_id") != flashcardId) {
                    continue;
                }
                answered++;
                answeredCorrectly += bool(answer, "correct") ? 1 : 0;
                for (JsonElement answerId : answer.getAsJsonArray("answer_ids")) {
                    picks.merge(answerId.getAsInt(), 1, Integer::sum);
                }
            }
        }
        JsonArray answerStats = new JsonArray();
        for (JsonObject choice : mContent.active("answers")) {
            if (integer(choice, "flashcard_id") == flashcardId) {
                JsonObject stat = new JsonObject();
                stat.addProperty("answer_id", integer(choice, "id"));
                stat.addProperty("percentage", answered == 0 ? 0
                        : Math.round(100f * picks.getOrDefault(integer(choice, "id"), 0) / answered));
                answerStats.add(stat);
            }
        }
        JsonObject object = new JsonObject();
        object.addProperty("p", answered == 0 ? 0f : (float) answeredCorrectly / answered);
        object.addProperty("num_answered", answered);
        object.addProperty("num_answered_correctly", answeredCorrectly);
        object.add("answer_stats", answerStats);
        return Reply.json(200, object);
    }

    /**
     * GET social_proof: users and answers over all accounts; a user is active in the last hour
     * when the service heard from them then.
     */
    private Reply socialProof() {
        long now = System.currentTimeMillis();
        int activeLastHour = 0;
        int answers = 0;
        int answersLastDay = 0;
        List<Account> accounts = mAccounts.all();
        for (Account account : accounts) {
            activeLastHour += account.lastSeenAt >= now - 3_600_000L ? 1 : 0;
            for (JsonObject answer : mAccounts.answers(account)) {
                answers++;
                answersLastDay += number(answer, "at") >= now - 86_400_000L ? 1 : 0;
            }
        }
        JsonObject object = new JsonObject();
        object.addProperty("total_active_users_1h", activeLastHour);
        object.addProperty("total_active_users", accounts.size());
        object.addProperty("total_questions_answered", answers);
        object.addProperty("total_questions_answered_24h", answersLastDay);
        return Reply.json(200, object);
    }

    /* ------------------------------------------------------------------------------------------ */

    /**
     * GET mathml?content={MathML}: the formula's tokens drawn in one line of SVG text.
     */
    private static Reply mathml(Call call) {
        String content = call.query.get("content");
        if (content == null || !content.contains("<math")) {
            throw new HttpError(400, "content must hold a math element");
        }
        StringBuilder text = new StringBuilder();
        Matcher matcher = MATH_TOKEN.matcher(content);
        while (matcher.find()) {
            text.append(TAG.matcher(matcher.group(2)).replaceAll("").trim());
        }
        String escaped = text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        int width = 10 * text.length() + 8;
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width + "\" height=\"24\" viewBox=\"0 0 "
                + width + " 24\"><text x=\"4\" y=\"18\" font-family=\"serif\" font-size=\"16\">" + escaped + "</text></svg>";
        return new Reply(200, "image/svg+xml; charset=utf-8", svg.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * GET images/{name}.png[?w=&h=]: a PNG whose colour follows from the name, so each image of
     * the sample content looks different.
     */
    Reply image(Call call, String name) {
        if (!name.endsWith(".png") && !name.endsWith(".jpg")) {
            throw new HttpError(404, "Only .png and .jpg images");
        }
        int width = Math.min(2048, Math.max(1, call.intParam("w", 96)));
        int height = Math.min(2048, Math.max(1, call.intParam("h", 96)));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        Color color = new Color(0x404040 | (name.hashCode() & 0xbfbfbf));
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(color.brighter());
        graphics.fillRect(0, height / 3, width, height / 3);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", bytes.toByteArray());
    }

    /* ------------------------------------------------------------------------------------------ */

    /**
     * POST /v1/responses, the OpenAI-style responses call of the assistant: answers one message
     * whose output_text is the structured reply {hint, title, content}, built from the request's
     * input: the user's question, the screen context (the flashcard f_id the user is on, whose
     * exam tip or key takeaway gives the hint), the answer history (c: true / c: false) and the
     * user's name.
     */
    synchronized Reply assistantResponse(Call call) {
        String authorization = call.header("Authorization");
        // Any non-blank Bearer token is accepted here, unlike the OpenAI API, which also rejects
        // keys it does not recognise with a 401; only a missing or empty key gives the
        // OpenAI-style invalid_request_error body.
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.substring(7).isBlank()) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "No API key provided.");
            error.addProperty("type", "invalid_request_error");
            JsonObject object = new JsonObject();
            object.add("error", error);
            return Reply.json(401, object);
        }
        JsonObject request = call.body();
        String model = str(request, "model");
        // Only an array input is accepted, and any model name is taken and echoed back. The OpenAI
        // Responses API also accepts a plain string as input, which this stub rejects with a 400,
        // and it refuses models it does not know.
        if (model == null || !request.has("input") || !request.get("input").isJsonArray()) {
            throw new HttpError(400, "model and input are required");
        }

        String prompt = null;
        String screen = null;
        String history = null;
        String name = null;
        for (JsonElement element : request.getAsJsonArray("input")) {
            JsonObject item = element.getAsJsonObject();
            String content = str(item, "content");
            if (content == null) {
                continue;
            }
            if ("user".equals(str(item, "role"))) {
                prompt = content.trim();
            } else if (content.startsWith("User is currently")) {
                screen = content;
            } else if (content.contains("practice questions")) {
                history = content;
                Matcher matcher = USER_NAME.matcher(content);
                name = matcher.find() ? matcher.group(1).trim() : null;
            }
        }
        if (prompt == null || prompt.isEmpty()) {
            throw new HttpError(400, "The input has no user message");
        }

        int right = count(history, "c: true");
        int wrong = count(history, "c: false");
        JsonObject flashcard = null;
        if (screen != null) {
            Matcher matcher = FLASHCARD_ID.matcher(screen);
            flashcard = matcher.find() ? mContent.find("flashcards", Integer.parseInt(matcher.group(1))) : null;
        }
        boolean answering = screen != null && screen.contains("currently answering");

        // Unlike the OpenAI API, no model produces the reply. The same input always gives the same
        // hint, title and content, worked out by these rules from the screen context, the answer
        // history counts and the flashcard fields.
        String title;
        String hint;
        StringBuilder content = new StringBuilder();
        if (name != null) {
            content.append("Hi ").append(name).append(". ");
        }
        content.append("You asked: \"").append(prompt).append("\". ");
        if (right + wrong > 0) {
            content.append("So far you have answered ").append(right + wrong).append(" practice questions, ")
                    .append(right).append(" of them correctly. ");
        } else {
            content.append("You have not answered any practice questions yet. ");
        }
        if (flashcard != null) {
            title = firstWords(plain(str(flashcard, "question")), 8);
            String tip = plain(str(flashcard, answering ? "exam_tip" : "key_takeaway"));
            hint = !tip.isEmpty() ? tip : answering ? "Read every choice before you pick one."
                    : firstWords(plain(str(flashcard, "rationale")), 20);
            if (!answering) {
                content.append("The rationale says: ").append(plain(str(flashcard, "rationale")));
            }
        } else {
            title = firstWords(prompt, 8);
            hint = wrong > 0 ? "Review the " + wrong + " questions you missed."
                    : "Start with a few practice questions.";
        }
        JsonObject structured = new JsonObject();
        structured.addProperty("hint", hint);
        structured.addProperty("title", title);
        structured.addProperty("content", content.toString().trim());

        String id = "resp_" + mNextResponseId++;

        JsonObject text = new JsonObject();
        text.addProperty("type", "output_text");
        text.addProperty("text", GSON.toJson(structured));
        text.add("annotations", new JsonArray());
        JsonArray contentParts = new JsonArray();
        contentParts.add(text);
        JsonObject message = new JsonObject();
        message.addProperty("id", "msg_" + id.substring(5));
        message.addProperty("type", "message");
        message.addProperty("status", "completed");
        message.addProperty("role", "assistant");
        message.add("content", contentParts);
        JsonArray output = new JsonArray();
        output.add(message);
        JsonObject response = new JsonObject();
        response.addProperty("id", id);
        response.addProperty("object", "response");
        response.addProperty("created_at", System.currentTimeMillis() / 1000);
        response.addProperty("status", "completed");
        response.addProperty("model", model);
        // previous_response_id is only echoed back here, and earlier responses are never stored or
        // read. The OpenAI API uses it to continue the conversation from the stored earlier
        // response.
        response.addProperty("previous_response_id", str(request, "previous_response_id"));
        response.add("output", output);
        return Reply.json(200, response);
    }

    private static int count(String text, String needle) {
        int count = 0;
        for (int index = text == null ? -1 : text.indexOf(needle); index >= 0; index = text.indexOf(needle, index + 1)) {
            count++;
        }
        return count;
    }

    private static String plain(String html) {
        return html == null ? "" : TAG.matcher(html).replaceAll(" ").replaceAll("\\{\\{[^}]*}}", "___")
                .replaceAll("\\s+", " ").trim();
    }

    private static String firstWords(String text, int words) {
        String[] parts = text.split(" ");
        return parts.length <= words ? text : String.join(" ", List.of(parts).subList(0, words)) + "...";
    }
}
