/*
 * Stand-in for the app's REST back end and its file host, which can't be had here: see the class
 * comment below.
 */
package com.selvatro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's REST back end (ApplicationClass.getDomain(), …/api/mobile/v2) and its
 * file host (getImageDomain()), neither of which can be reached from here. It listens on
 * 127.0.0.1 only, keeps its data in memory, seeded from /backend/seed.json on the class path, and
 * answers every call that api/*.java makes with the {success, message, data} envelope over HTTP
 * 200 (a wrong sign-in is HTTP 401). Ids and dates are JSON strings. Point the app at it with the
 * system properties safetyfirst.domain=domain() and safetyfirst.imageDomain=imageDomain().
 * Access tokens live safetyfirst.backend.tokenSeconds seconds (3600 unless set, or
 * setTokenLifetimeSeconds); an unknown or expired one answers "Expired token".
 */
public class StandInBackend {

    private static final String API = "/api/mobile/v2";
    private static final String FILES = "/images/";
    private static final String GENERAL_ID = "-99";
    private static final String ALL_ID = "-1000";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Form keys of a safety item, stored under the same names. */
    private static final String[] SAFETY_KEYS = {"project_id", "remarks", "remark_title", "assigned_to", "assignee",
            "area", "deck", "discipline", "safety_owner", "comments", "status", "due_date", "area_manager", "created_date"};
    /** Hot-work keys, sent as data[key]. */
    private static final String[] HOT_WORK_KEYS = {"permit_date", "work_instructions", "comments", "deck_id",
            "contractor_id", "safety_officer_id", "description_of_work", "area_id", "firezone"};
    private static volatile long tokenLifetimeSeconds = Long.getLong("safetyfirst.backend.tokenSeconds", 3600);

    private final HttpServer server;
    private volatile ServerSocket front;
    private final Path files;
    private final JsonObject db;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Set<String>> deviceTokens = new HashMap<>();
    private long lastId = 1000;

    private record Session(String userId, long expiresAt) { }

    /** A call that fails: the envelope carries success false and this message. */
    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Access tokens issued from now on live this many seconds. */
    public static void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /**
     * Listens on 127.0.0.1:port, or a free port for 0. The handlers run one at a time on the
     * server's own thread, so the data needs no locking.
     */
    public static StandInBackend start(int port) throws IOException {
        return new StandInBackend(port);
    }

    private StandInBackend(int port) throws IOException {
        try (InputStream in = StandInBackend.class.getResourceAsStream("/backend/seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : db.getAsJsonArray("safety_items")) resolveSafetyItem(e.getAsJsonObject());
        for (JsonElement e : db.getAsJsonArray("accidents")) resolveAccident(e.getAsJsonObject());
        for (JsonElement e : db.getAsJsonArray("hot_work_permits")) resolveHotWork(e.getAsJsonObject());
        files = Files.createTempDirectory("standin-files");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "stand-in-backend");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return front.getLocalPort();
    }

    public String domain() {
        return "http://127.0.0.1:" + port() + API;
    }

    public String imageDomain() {
        return "http://127.0.0.1:" + port() + FILES.substring(0, FILES.length() - 1);
    }

    /** The data it holds, as stored, for a look at what the app sent. */
    public JsonObject data() {
        return db;
    }

    /** The device tokens kept for a user. */
    public Set<String> deviceTokens(String userId) {
        return deviceTokens.getOrDefault(userId, Set.of());
    }

    /** Keeps a file among the uploaded ones, as if the web app had uploaded it. */
    public void addFile(String name, byte[] content) throws IOException {
        Files.write(files.resolve(name), content);
    }

    public void stop() throws IOException {
        front.close();
        server.stop(0);
        try (Stream<Path> paths = Files.walk(files)) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Stops answering, as a server out of the phone's reach, and keeps its data. */
    public void pause() throws IOException {
        front.close();
    }

    /** Answers again on the same port after pause(). */
    public void resume() throws IOException {
        front = new ServerSocket(port(), 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "stand-in-backend");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Runs the server alone: the port comes from the first argument or safetyfirst.backend.port. */
    public static void main(String[] args) throws IOException {
        StandInBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("safetyfirst.backend.port", 0));
        System.out.println("-Dsafetyfirst.domain=" + backend.domain());
        System.out.println("-Dsafetyfirst.imageDomain=" + backend.imageDomain());
    }

    // ---------------------------------------------------------------------------------------
    // Front socket. The app puts query values into URLs unencoded (getAttachments?ids=["5"]),
    // which HttpServer rejects, so each connection's request line is percent-encoded here and
    // the connection is then passed through to HttpServer unchanged.
    // ---------------------------------------------------------------------------------------

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                Thread relay = new Thread(() -> relay(client));
                relay.setDaemon(true);
                relay.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            OutputStream out = inner.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) line.write(c);
            out.write((encodeTarget(line.toString(ISO_8859_1).trim()) + "\r\n").getBytes(ISO_8859_1));
            Thread upload = new Thread(() -> {
                try {
                    in.transferTo(out);
                    inner.shutdownOutput();
                } catch (IOException ignored) {
                    // The other direction ends the relay.
                }
            });
            upload.setDaemon(true);
            upload.start();
            inner.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException ignored) {
            // The client went away.
        }
    }

    /** "GET /a?ids=["5"] HTTP/1.1" becomes "GET /a?ids=[%225%22] HTTP/1.1". */
    static String encodeTarget(String requestLine) {
        int start = requestLine.indexOf(' '), end = requestLine.lastIndexOf(' ');
        if (start < 0 || end <= start) return requestLine;
        StringBuilder sb = new StringBuilder(requestLine.substring(0, start + 1));
        for (char c : requestLine.substring(start + 1, end).toCharArray()) {
            if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) sb.append(String.format("%%%02X", (int) c));
            else sb.append(c);
        }
        return sb.append(requestLine.substring(end)).toString();
    }

    // ---------------------------------------------------------------------------------------
    // Requests and answers
    // ---------------------------------------------------------------------------------------

    /** One request's parameters: query, form or multipart fields, a JSON body, an uploaded file. */
    private static class Call {
        final Map<String, String> params = new HashMap<>();
        final Headers headers;
        JsonObject json = new JsonObject();
        String fileName;
        byte[] file;

        Call(HttpExchange exchange) throws IOException {
            headers = exchange.getRequestHeaders();
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(headers.getFirst("Content-Type"));
            if (type.startsWith("application/json")) {
                json = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(new String(body, ISO_8859_1), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                parseForm(new String(body, UTF_8));
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }

        private void parseMultipart(String body, String boundary) {
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                String name = attribute(head, "name"), filename = attribute(head, "filename");
                if (filename != null) {
                    fileName = new String(filename.getBytes(ISO_8859_1), UTF_8);
                    file = content.getBytes(ISO_8859_1);
                } else if (name != null) {
                    params.put(name, new String(content.getBytes(ISO_8859_1), UTF_8));
                }
            }
        }

        private static String attribute(String head, String name) {
            Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        String get(String key) {
            return params.get(key);
        }

        /** From the query or form, else the JSON body, else a header. */
        String token() {
            if (params.containsKey("access_token")) return params.get("access_token");
            if (json.has("access_token")) return str(json, "access_token");
            return headers.getFirst("access_token");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        if (path.startsWith(FILES)) {
            Path file = files.resolve(path.substring(FILES.length()));
            if (!Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "Not found".getBytes(UTF_8));
            } else {
                String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
                send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
            }
            return;
        }
        JsonObject envelope = new JsonObject();
        int status = 200;
        try {
            if (!path.startsWith("/api/mobile/")) throw new Failure(404, "Not found");
            Call call = new Call(exchange);
            String name = path.substring(path.lastIndexOf('/') + 1);
            JsonElement data = answer(name, exchange.getRequestMethod(), call);
            envelope.addProperty("success", true);
            envelope.addProperty("message", data.isJsonPrimitive() ? data.getAsString() : "Success");
            envelope.add("data", data.isJsonPrimitive() ? new JsonObject() : data);
        } catch (Failure f) {
            status = f.status;
            envelope.addProperty("success", false);
            envelope.addProperty("message", f.getMessage());
            envelope.add("data", new JsonObject());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            envelope.addProperty("success", false);
            envelope.addProperty("message", String.valueOf(e));
            envelope.add("data", new JsonObject());
        }
        send(exchange, status, "application/json; charset=utf-8", envelope.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The data of one call; a string answer becomes the envelope's message. */
    private JsonElement answer(String name, String method, Call call) throws Failure, IOException {
        if (name.equals("signin")) {
            JsonObject user = first("users", u -> str(u, "email").equalsIgnoreCase(String.valueOf(call.get("email")))
                    && str(u, "password").equals(call.get("password")));
            if (user == null) throw new Failure(401, "WRONG USERNAME/PASSWORD");
            return login(str(user, "id"));
        }
        if (name.equals("refreshAccessToken")) {
            String userId = refreshTokens.remove(String.valueOf(call.get("refresh_token")));
            if (userId == null) throw new Failure(200, "Session Expired. Please logout your account.");
            accessTokens.remove(String.valueOf(call.get("access_token")));
            return login(userId);
        }
        Session session = accessTokens.get(String.valueOf(call.token()));
        if (session == null || System.currentTimeMillis() > session.expiresAt()) throw new Failure(200, "Expired token");
        String projectId = call.get("project_id");
        switch (name) {
            case "getProjects": return db.getAsJsonArray("projects");
            case "getUsers": return db.getAsJsonArray("people");
            case "getAreas": return select("areas", "project_id", projectId);
            case "getDecks": return select("decks", "project_id", projectId);
            case "getDisciplines": return db.getAsJsonArray("disciplines");
            case "getSuppliers": return db.getAsJsonArray("suppliers");
            case "getAccidentTypes": return db.getAsJsonArray("accident_types");
            case "getWorkers": return db.getAsJsonArray("workers");
            case "getTimeLogs": return select("time_logs", "project_id", projectId);
            case "getChartDataByStatus": return countBy(select("safety_items", "project_id", projectId), "status");
            case "getAccidentChartData":
                return countBy(select("accidents", "project_id", projectId), call.params.getOrDefault("column", "accident_type"));
            case "getSafetyItems":
                return select("safety_items", "project_id", projectId, "safety_owner", call.get("safety_owner"),
                        "area", call.get("area"), "deck", call.get("deck"), "discipline", call.get("discipline"),
                        "status", call.get("status"));
            case "getAccidentItems":
                return select("accidents", "project_id", projectId, "accident_type_id", call.get("accident_type"),
                        "contractor_id", call.get("contractor"));
            case "getAttachments": return attachmentsOf(call.get("ids"));
            case "saveSafetyItem": return saveSafetyItem(null, call::get);
            case "updateSafetyItem": return saveSafetyItem(existing("safety_items", "id", call.get("id")), call::get);
            case "saveAccidentItem": return saveAccident(null, call::get, session.userId());
            case "updateAccidentItem": return saveAccident(existing("accidents", "id", call.get("id")), call::get, session.userId());
            case "bulkSyncSafetyItem": return bulkSync(call.json, "safety_items", session.userId());
            case "bulkSyncAccidentItem": return bulkSync(call.json, "accidents", session.userId());
            case "bulkDeleteAttachments": return bulkDeleteAttachments(call.json);
            case "deleteAttachment":
                if (!deleteAttachment(call.get("id"), call.get("filename"))) throw new Failure(200, "Attachment not found");
                return new JsonPrimitive("Attachment deleted");
            case "uploadAttachment": return upload(call);
            case "saveTimeLogs": return saveTimeLogs(call);
            case "hotWorkPermit":
                return method.equals("GET") ? select("hot_work_permits", "project_id", projectId) : saveHotWork(call, session.userId());
            case "saveFirebaseToken":
                addDeviceToken(session.userId(), call.get("token"));
                return new JsonPrimitive("Token saved");
            case "updateFirebaseToken":
                deviceTokens.computeIfAbsent(session.userId(), k -> new HashSet<>()).remove(call.get("old_token"));
                addDeviceToken(session.userId(), call.get("new_token"));
                return new JsonPrimitive("Token updated");
            case "deleteFirebaseToken":
                deviceTokens.computeIfAbsent(session.userId(), k -> new HashSet<>()).remove(call.get("token"));
                return new JsonPrimitive("Token deleted");
            case "isMobileUpdated":
                JsonObject update = new JsonObject();
                update.addProperty("is_updated", str(db, "latest_version").equals(call.get("version_number")));
                return update;
            default: throw new Failure(404, "Unknown call " + name);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Sign-in
    // ---------------------------------------------------------------------------------------

    /** A Login for the user with a new access and refresh token. */
    private JsonObject login(String userId) {
        String access = newToken(), refresh = newToken();
        accessTokens.put(access, new Session(userId, System.currentTimeMillis() + tokenLifetimeSeconds * 1000));
        refreshTokens.put(refresh, userId);
        JsonObject stored = first("users", u -> str(u, "id").equals(userId));
        JsonObject user = new JsonObject();
        for (String key : new String[]{"id", "first_name", "last_name"}) user.add(key, stored.get(key));
        JsonObject moduleAccess = new JsonObject();
        for (Map.Entry<String, JsonElement> module : db.getAsJsonObject("modules").entrySet()) {
            JsonObject child = module.getValue().getAsJsonObject().deepCopy();
            child.addProperty("access", stored.getAsJsonArray("modules").contains(new JsonPrimitive(module.getKey())));
            moduleAccess.add(module.getKey(), child);
        }
        JsonObject login = new JsonObject();
        login.addProperty("access_token", access);
        login.addProperty("refresh_token", refresh);
        login.add("user", user);
        login.add("module_access", moduleAccess);
        return login;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Safety items, accidents and their bulk sync
    // ---------------------------------------------------------------------------------------

    /** Stores a new item (item null) or updates one from the given values. */
    private JsonObject saveSafetyItem(JsonObject item, Function<String, String> values) {
        if (item == null) item = insert("safety_items", "id");
        for (String key : SAFETY_KEYS) put(item, key, values.apply(key));
        if (str(item, "status") == null) item.addProperty("status", "Open");
        if (str(item, "created_date") == null || str(item, "created_date").isEmpty()) item.addProperty("created_date", now());
        resolveSafetyItem(item);
        return item;
    }

    private void resolveSafetyItem(JsonObject item) {
        item.addProperty("area_name", nameOf("areas", "id", str(item, "area"), "area_name"));
        item.addProperty("deck_name", nameOf("decks", "id", str(item, "deck"), "deck_name"));
        item.addProperty("discipline_name", nameOf("disciplines", "id", str(item, "discipline"), "discipline"));
        item.addProperty("safety_owner_name", nameOf("people", "user_id", str(item, "safety_owner"), "emp_name"));
        item.addProperty("area_manager_name", nameOf("people", "user_id", str(item, "area_manager"), "emp_name"));
    }

    /** Accident form keys carry the type and contractor ids; the item stores ids and names. */
    private JsonObject saveAccident(JsonObject item, Function<String, String> values, String userId) {
        if (item == null) {
            item = insert("accidents", "id");
            item.addProperty("created_date", now());
            item.addProperty("created_by_name", userName(userId));
        }
        for (String key : new String[]{"project_id", "accident_description", "date_of_accident"}) put(item, key, values.apply(key));
        put(item, "accident_type_id", values.apply("accident_type"));
        put(item, "contractor_id", values.apply("contractor"));
        resolveAccident(item);
        return item;
    }

    private void resolveAccident(JsonObject item) {
        item.addProperty("accident_type", nameOf("accident_types", "id", str(item, "accident_type_id"), "accident_type"));
        item.addProperty("contractor", nameOf("suppliers", "id", str(item, "contractor_id"), "company"));
    }

    /**
     * {access_token, items:[…]}: an item whose id the server holds is updated, any other is added
     * under a new id. Answers a BulkAction whose entries pair the server id with the id sent.
     */
    private JsonObject bulkSync(JsonObject body, String table, String userId) {
        JsonArray added = new JsonArray(), updated = new JsonArray();
        JsonArray items = body.has("items") ? body.getAsJsonArray("items") : new JsonArray();
        for (JsonElement element : items) {
            JsonObject sent = element.getAsJsonObject();
            String sentId = str(sent, "id");
            JsonObject item = first(table, o -> str(o, "id").equals(sentId));
            boolean isNew = item == null;
            item = table.equals("accidents") ? saveAccident(item, k -> str(sent, k), userId) : saveSafetyItem(item, k -> str(sent, k));
            JsonObject entry = new JsonObject();
            entry.addProperty("id", str(item, "id"));
            entry.addProperty("mobile_id", sentId);
            (isNew ? added : updated).add(entry);
        }
        JsonObject bulkAction = new JsonObject();
        bulkAction.add("add", added);
        bulkAction.add("update", updated);
        return bulkAction;
    }

    // ---------------------------------------------------------------------------------------
    // Attachments
    // ---------------------------------------------------------------------------------------

    /** ids is a JSON array of safety item ids, as in ["5","6"]. */
    private JsonArray attachmentsOf(String ids) {
        JsonArray wanted = ids == null || ids.isEmpty() ? new JsonArray() : JsonParser.parseString(ids).getAsJsonArray();
        JsonArray result = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("attachments")) {
            if (wanted.contains(new JsonPrimitive(str(e.getAsJsonObject(), "row_id")))) result.add(e);
        }
        return result;
    }

    /** Keeps the file under a new server name and answers an UploadedAttachment. */
    private JsonObject upload(Call call) throws Failure, IOException {
        if (call.file == null) throw new Failure(200, "No file uploaded");
        JsonObject attachment = insert("attachments", "uploaded_id");
        String id = str(attachment, "uploaded_id");
        String fileName = id + "_" + String.valueOf(call.fileName).replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(files.resolve(fileName), call.file);
        attachment.addProperty("row_id", call.get("id"));
        attachment.addProperty("uploaded_name", fileName);
        JsonObject uploaded = new JsonObject();
        uploaded.addProperty("file_name", fileName);
        uploaded.addProperty("uploaded_id", id);
        return uploaded;
    }

    /** Deletes by id, or by file name when no id is given, and removes the file. */
    private boolean deleteAttachment(String id, String fileName) throws IOException {
        JsonObject attachment = first("attachments", a -> id != null ? id.equals(str(a, "uploaded_id")) : str(a, "uploaded_name").equals(fileName));
        if (attachment == null) return false;
        db.getAsJsonArray("attachments").remove(attachment);
        Files.deleteIfExists(files.resolve(str(attachment, "uploaded_name")));
        return true;
    }

    /** {access_token, attachments:[{id, filename}]}: answers the ids that are gone now. */
    private JsonArray bulkDeleteAttachments(JsonObject body) throws IOException {
        JsonArray deleted = new JsonArray();
        JsonArray attachments = body.has("attachments") ? body.getAsJsonArray("attachments") : new JsonArray();
        for (JsonElement e : attachments) {
            String id = str(e.getAsJsonObject(), "id");
            deleteAttachment(id, str(e.getAsJsonObject(), "filename"));
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            deleted.add(entry);
        }
        return deleted;
    }

    // ---------------------------------------------------------------------------------------
    // Fire watch, hot work, device tokens
    // ---------------------------------------------------------------------------------------

    /**
     * time_logs[i][…] for i = 0, 1, …: each log is upserted by mobile_id, filled in from the worker
     * with that project and jde number, and echoed back.
     */
    private JsonArray saveTimeLogs(Call call) {
        JsonArray saved = new JsonArray();
        for (int i = 0; call.params.containsKey("time_logs[" + i + "][mobile_id]"); i++) {
            String prefix = "time_logs[" + i + "][";
            String mobileId = call.get(prefix + "mobile_id]");
            JsonObject log = first("time_logs", l -> str(l, "mobile_id").equals(mobileId));
            if (log == null) {
                log = new JsonObject();
                log.addProperty("mobile_id", mobileId);
                db.getAsJsonArray("time_logs").add(log);
            }
            for (String key : new String[]{"project_id", "jde_number", "check_in_time", "check_out_time"}) {
                String value = call.get(prefix + key + "]");
                if (!log.has(key) || (value != null && !value.isEmpty())) put(log, key, value);
            }
            JsonObject finalLog = log;
            JsonObject worker = first("workers", w -> str(w, "project_id").equals(str(finalLog, "project_id"))
                    && str(w, "jde_number").equals(str(finalLog, "jde_number")));
            if (worker != null) {
                for (String key : new String[]{"worker_fullname", "position", "group", "cabin"}) log.add(key, worker.get(key));
                log.add("name", worker.get("worker_fullname"));
            }
            String checkIn = str(log, "check_in_time");
            if (checkIn != null && checkIn.length() >= 10) {
                log.addProperty("date", checkIn.substring(0, 10));
                log.addProperty("log_date", checkIn.substring(0, 10));
            }
            saved.add(log);
        }
        return saved;
    }

    /** Saves a permit; an id the server does not hold (a temporary one) gets a new server id. */
    private JsonObject saveHotWork(Call call, String userId) {
        JsonObject permit = first("hot_work_permits", p -> str(p, "id").equals(call.get("id")));
        if (permit == null) {
            permit = insert("hot_work_permits", "id");
            permit.addProperty("created_by_id", userId);
            permit.addProperty("created_date", now());
        }
        put(permit, "project_id", call.get("project_id"));
        put(permit, "permit_status", call.get("permit_status"));
        for (String key : HOT_WORK_KEYS) put(permit, key, call.get("data[" + key + "]"));
        resolveHotWork(permit);
        return permit;
    }

    private void resolveHotWork(JsonObject permit) {
        permit.addProperty("reference_no", "HW-" + str(permit, "project_id") + "-" + str(permit, "id"));
        permit.addProperty("deck_name", nameOf("decks", "id", str(permit, "deck_id"), "deck_name"));
        permit.addProperty("area_name", nameOf("areas", "id", str(permit, "area_id"), "area_name"));
        permit.addProperty("contractor_name", nameOf("suppliers", "id", str(permit, "contractor_id"), "company"));
        permit.addProperty("safety_officer", nameOf("people", "user_id", str(permit, "safety_officer_id"), "emp_name"));
        permit.addProperty("created_by", userName(str(permit, "created_by_id")));
    }

    private void addDeviceToken(String userId, String token) {
        if (token != null) deviceTokens.computeIfAbsent(userId, k -> new HashSet<>()).add(token);
    }

    // ---------------------------------------------------------------------------------------
    // Tables: JSON arrays of JSON objects in db
    // ---------------------------------------------------------------------------------------

    private JsonObject first(String table, Predicate<JsonObject> test) {
        for (JsonElement e : db.getAsJsonArray(table)) {
            if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject existing(String table, String key, String id) throws Failure {
        JsonObject row = first(table, o -> str(o, key).equals(id));
        if (row == null) throw new Failure(200, "No record with id " + id);
        return row;
    }

    /** A new row with the next free id under idKey. */
    private JsonObject insert(String table, String idKey) {
        JsonObject row = new JsonObject();
        row.addProperty(idKey, String.valueOf(++lastId));
        db.getAsJsonArray(table).add(row);
        return row;
    }

    /** Rows matching every (key, value) pair; a null, empty or "All" (-1000) value matches all. */
    private JsonArray select(String table, String... filters) {
        JsonArray result = new JsonArray();
        rows:
        for (JsonElement e : db.getAsJsonArray(table)) {
            for (int i = 0; i < filters.length; i += 2) {
                String wanted = filters[i + 1];
                if (wanted != null && !wanted.isEmpty() && !wanted.equals(ALL_ID)
                        && !wanted.equals(str(e.getAsJsonObject(), filters[i]))) continue rows;
            }
            result.add(e);
        }
        return result;
    }

    /** [{status, count}] per distinct value of key, in order of first appearance. */
    private static JsonArray countBy(JsonArray rows, String key) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement e : rows) counts.merge(str(e.getAsJsonObject(), key), 1, Integer::sum);
        JsonArray result = new JsonArray();
        counts.forEach((value, count) -> {
            JsonObject status = new JsonObject();
            status.addProperty("status", value);
            status.addProperty("count", count);
            result.add(status);
        });
        return result;
    }

    private String nameOf(String table, String idKey, String id, String nameKey) {
        if (GENERAL_ID.equals(id)) return "General";
        JsonObject row = first(table, o -> str(o, idKey).equals(id));
        return row == null ? null : str(row, nameKey);
    }

    private String userName(String userId) {
        JsonObject user = first("users", u -> str(u, "id").equals(userId));
        return user == null ? null : str(user, "first_name") + " " + str(user, "last_name");
    }

    private static void put(JsonObject row, String key, String value) {
        if (value != null) row.addProperty(key, value);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }
}
