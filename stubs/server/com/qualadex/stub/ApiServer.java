package com.qualadex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * A local stand-in for the app's web services, for development and tests. The app sends every
 * request for a host under .example here when the JVM property api_base_override holds this
 * server's base (for example http://127.0.0.1:8080); the assistant's responses call comes here the
 * same way.
 *
 * Content is read from the JSON files of the data folder, one array per API path (for example
 * data/flashcards.json for path "flashcards"), and served with paging (limit, offset and the total
 * count of the list envelope), deltas (X-Last-Updated-At) and only-active (X-Only-Active). Users,
 * their states and everything else written to the server live in memory and end with it.
 *
 * Start it with {@link #start(int)} (0 picks a free port) and end it with {@link #stop()}, or run
 * main with an optional port. The data folder is the system property stub.data.dir, by default
 * stubs/server/data below the working directory.
 */
public final class ApiServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /**
     * The page size when the request names none.
     */
    private static final int DEFAULT_LIMIT = 100;

    private static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+)?");

    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    static Content sContent;
    static Accounts sAccounts;
    static Services sServices;

    /**
     * The store's receipts (purchase tokens) that a test verified in-process with
     * {@link #verifyReceipt(String)}; the server takes no other receipt for a paid purchase order.
     */
    static final Set<String> sVerifiedReceipts = ConcurrentHashMap.newKeySet();

    private ApiServer() {
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub API server on http://127.0.0.1:" + port
                + " (run the app with -Dapi_base_override=http://127.0.0.1:" + port + ")");
    }

    /**
     * Loads the data files and starts serving on 127.0.0.1. Returns the bound port, which is a free
     * one when port is 0.
     */
    public static synchronized int start(int port) {
        if (sServer != null) {
            throw new IllegalStateException("already started");
        }
        sVerifiedReceipts.clear();
        try {
            sContent = new Content(Paths.get(System.getProperty("stub.data.dir", "stubs/server/data")));
            sAccounts = new Accounts(sContent);
            sServices = new Services(sContent, sAccounts);
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sExecutor = Executors.newFixedThreadPool(8);
        sServer.setExecutor(sExecutor);
        sServer.createContext("/", ApiServer::handle);
        sServer.start();
        return sServer.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
        }
    }

    /**
     * Marks a store receipt as verified, as the real service does with the store before it grants
     * a paid purchase order. Only a test calls this; nothing else makes a paid user.
     */
    public static void verifyReceipt(String platformReceipt) {
        sVerifiedReceipts.add(platformReceipt);
    }

    /**
     * Adds a content record to the path's list, or replaces the one with the same id, and stamps it
     * as changed now, so the next delta request sees it.
     */
    public static void putContent(String path, String recordJson) {
        sContent.put(path, JsonParser.parseString(recordJson).getAsJsonObject());
    }

    /**
     * Marks the path's record with this id as deleted and changed now. Delta requests then send
     * it with "deleted": true; full and only-active requests leave it out.
     */
    public static void deleteContent(String path, int id) {
        sContent.delete(path, id);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            reply = route(call);
        } catch (HttpError e) {
            reply = Reply.error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            boolean badRequest = e instanceof IllegalArgumentException || e instanceof IllegalStateException
                    || e instanceof JsonParseException;
            if (!badRequest) {
                e.printStackTrace();
            }
            reply = Reply.error(badRequest ? 400 : 500, String.valueOf(e.getMessage()));
        }
        send(exchange, reply);
    }

    private static Reply route(Call call) {
        List<String> s = call.segments;
        if (call.path.equals("/v1/responses")) {
            return sServices.assistantResponse(call);
        }
        if (s.size() == 2 && s.get(0).equals("images")) {
            return sServices.image(call, s.get(1));
        }
        if (s.size() < 3 || !s.get(0).equals("api") || !s.get(1).equals("v3")) {
            throw new HttpError(404, "No route for " + call.path);
        }
        List<String> rest = s.subList(2, s.size());
        String head = rest.get(0);
        switch (head) {
            case "registrations":
            case "sessions":
            case "send_reset_email":
            case "passwords":
            case "user":
            case "user_profile":
            case "user_datums":
            case "user_stats":
            case "user_quizzes":
                return sAccounts.handle(call, rest);
            case "discussions":
            case "questionnaires":
            case "questionnaire":
            case "flashcard_session":
            case "flashcard_meta_data":
            case "social_proof":
            case "mathml":
            case "audits":
                return sServices.handle(call, rest);
            default:
                if (Accounts.STATE_KEYS.containsKey(head)) {
                    return sAccounts.handle(call, rest);
                }
                if (sContent.has(head) && call.method.equals("GET") && rest.size() <= 2) {
                    return sContent.serve(call, head, rest.size() == 2 ? rest.get(1) : null);
                }
                throw new HttpError(404, "No route for " + call.path);
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = reply.body;
        String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        // Text replies are gzipped when asked for; the app unzips them itself. Images never are,
        // because the app decodes their bytes as they come.
        if (body.length > 0 && !reply.contentType.startsWith("image/png")
                && encoding != null && encoding.contains("gzip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(body);
            }
            body = bytes.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /* ------------------------------------------------------------------------------------------ */

    /**
     * The list envelope that AssetFactory reads: the page's records in "assets" and the count of
     * records over all pages in "totalRecords". The page comes from the limit and offset query
     * parameters.
     */
    static Reply page(Call call, List<JsonObject> records) {
        int offset = Math.max(0, call.intParam("offset", 0));
        int limit = call.intParam("limit", DEFAULT_LIMIT);
        if (limit <= 0) {
            limit = DEFAULT_LIMIT;
        }
        JsonArray assets = new JsonArray();
        for (int i = offset; i < records.size() && i < offset + limit; i++) {
            assets.add(records.get(i));
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("totalRecords", records.size());
        envelope.add("assets", assets);
        return Reply.json(200, envelope);
    }

    static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static int integer(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    static long number(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? 0 : element.getAsLong();
    }

    static boolean bool(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }

    /* ------------------------------------------------------------------------------------------ */

    /**
     * One request: method, path segments, decoded query, headers and the JSON body, if any.
     */
    static final class Call {
        final String method;
        final String path;
        final List<String> segments;
        final Map<String, String> query = new LinkedHashMap<>();
        final HttpExchange exchange;
        final String rawBody;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            segments = new ArrayList<>();
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int index = pair.indexOf('=');
                    String key = index < 0 ? pair : pair.substring(0, index);
                    String value = index < 0 ? "" : pair.substring(index + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                            URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                rawBody = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        int intParam(String name, int defaultValue) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
        }

        /**
         * The body as a JSON object; an empty body is an empty object.
         */
        JsonObject body() {
            if (rawBody.isBlank()) {
                return new JsonObject();
            }
            JsonElement element = JsonParser.parseString(rawBody);
            if (!element.isJsonObject()) {
                throw new HttpError(400, "The body must be a JSON object");
            }
            return element.getAsJsonObject();
        }

        /**
         * X-Last-Updated-At in seconds; 0 when absent.
         */
        long lastUpdatedAt() {
            String value = header("X-Last-Updated-At");
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value.trim());
        }

        boolean onlyActive() {
            return "true".equalsIgnoreCase(header("X-Only-Active"));
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement element) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
        }

        /**
         * The error body whose first "errors" entry the app shows.
         */
        static Reply error(int status, String message) {
            JsonObject object = new JsonObject();
            JsonArray errors = new JsonArray();
            errors.add(message);
            object.add("errors", errors);
            return json(status, object);
        }
    }

    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /* ------------------------------------------------------------------------------------------ */

    /**
     * The content lists read from the data folder, with the time each record last changed.
     */
    static final class Content {
        private final Map<String, List<JsonObject>> mLists = new HashMap<>();
        private final Map<JsonObject, Long> mChangedAt = new IdentityHashMap<>();

        Content(Path dir) throws IOException {
            if (!Files.isDirectory(dir)) {
                throw new IOException("No data folder at " + dir.toAbsolutePath()
                        + "; set -Dstub.data.dir");
            }
            try (var files = Files.list(dir)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = file.getFileName().toString();
                    if (name.endsWith(".json")) {
                        // A record of a file counts as changed when the file last was.
                        long changedAt = Files.getLastModifiedTime(file).toMillis();
                        List<JsonObject> list = new ArrayList<>();
                        for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                            list.add(element.getAsJsonObject());
                            mChangedAt.put(element.getAsJsonObject(), changedAt);
                        }
                        mLists.put(name.substring(0, name.length() - 5), list);
                    }
                }
            }
        }

        synchronized boolean has(String path) {
            return mLists.containsKey(path);
        }

        /**
         * A copy of the path's records that are not deleted.
         */
        synchronized List<JsonObject> active(String path) {
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject record : mLists.getOrDefault(path, List.of())) {
                if (!bool(record, "deleted")) {
                    result.add(resolveDates(record));
                }
            }
            return result;
        }

        synchronized JsonObject find(String path, int id) {
            for (JsonObject record : active(path)) {
                if (integer(record, "id") == id) {
                    return record;
                }
            }
            return null;
        }

        /**
         * GET {path}[/{id}]. Query parameters other than limit and offset select the records
         * whose field of that name holds that value (purchasables?purchasable=category); records
         * without the field are kept. With X-Last-Updated-At (seconds) only records changed since
         * then are sent, deleted ones included; otherwise, and always with X-Only-Active, deleted
         * records are left out.
         */
        synchronized Reply serve(Call call, String path, String id) {
            long since = call.lastUpdatedAt() * 1000;
            boolean withDeleted = since > 0 && !call.onlyActive();
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject record : mLists.get(path)) {
                if (bool(record, "deleted") && !withDeleted) {
                    continue;
                }
                if (since > 0 && changedAt(record) < since) {
                    continue;
                }
                if (id != null && !id.equals(str(record, "id"))) {
                    continue;
                }
                boolean selected = true;
                for (Map.Entry<String, String> entry : call.query.entrySet()) {
                    String key = entry.getKey();
                    if (!key.equals("limit") && !key.equals("offset") && record.has(key)
                            && !entry.getValue().equals(str(record, key))) {
                        selected = false;
                    }
                }
                if (selected) {
                    result.add(resolveDates(record));
                }
            }
            if (id != null && result.isEmpty() && mLists.get(path).stream().noneMatch(r -> id.equals(str(r, "id")))) {
                throw new HttpError(404, "No " + path + " with id " + id);
            }
            return page(call, result);
        }

        synchronized void put(String path, JsonObject record) {
            List<JsonObject> list = mLists.computeIfAbsent(path, k -> new ArrayList<>());
            int index = indexOf(list, record);
            if (index >= 0) {
                mChangedAt.remove(list.get(index));
                list.set(index, record);
            } else {
                list.add(record);
            }
            mChangedAt.put(record, System.currentTimeMillis());
        }

        synchronized void delete(String path, int id) {
            for (JsonObject record : mLists.getOrDefault(path, List.of())) {
                if (integer(record, "id") == id) {
                    record.addProperty("deleted", true);
                    mChangedAt.put(record, System.currentTimeMillis());
                }
            }
        }

        /**
         * When the record last changed; a record with a relative date changes each day as well.
         */
        private long changedAt(JsonObject record) {
            long changedAt = mChangedAt.get(record);
            if (resolveDates(record) != record) {
                changedAt = Math.max(changedAt, contentDay().atTime(3, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
            }
            return changedAt;
        }

        /**
         * Records are the same when id and, for purchasables, the purchasable kind match.
         */
        private static int indexOf(List<JsonObject> list, JsonObject record) {
            for (int i = 0; i < list.size(); i++) {
                JsonObject other = list.get(i);
                if (integer(other, "id") == integer(record, "id")
                        && java.util.Objects.equals(str(other, "purchasable"), str(record, "purchasable"))) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * A "date" of the form today, today-1 or today+2 becomes that day as yyyy-MM-dd. The day
         * starts at 03:00 UTC, as the question of the day does in the app.
         */
        private static JsonObject resolveDates(JsonObject record) {
            String date = record.has("date") && record.get("date").isJsonPrimitive() ? str(record, "date") : null;
            Matcher matcher = date == null ? null : RELATIVE_DATE.matcher(date);
            if (matcher == null || !matcher.matches()) {
                return record;
            }
            LocalDate day = contentDay();
            if (matcher.group(1) != null) {
                day = day.plusDays(Integer.parseInt(matcher.group(1)));
            }
            JsonObject copy = record.deepCopy();
            copy.addProperty("date", day.toString());
            return copy;
        }

        private static LocalDate contentDay() {
            return java.time.ZonedDateTime.now(ZoneOffset.UTC).minusHours(3).toLocalDate();
        }
    }
}
