// Stand-in for the app's backend (https://backend.example/) and for the time-zone web service, for tests and the start on this machine.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

/**
 * In-memory server for the endpoints of the app's WebService: password login at /token, bearer-protected /api/ calls,
 * picture and document downloads, and the time-zone lookup. Every instance starts from a fresh copy of
 * /standin/seed.json on the class path; nothing is shared between instances and nothing is written to disk.
 */
public final class BackendServer {

    /**
     * serializeNulls keeps UserInfo fields that hold JSON null in every reply instead of dropping
     * them, and disableHtmlEscaping writes characters such as < and & literally.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    /**
     * Lifetime of an access token: 1209599 seconds is one second short of 14 days (14 × 86400 =
     * 1209600); login adds it in milliseconds to the issue time.
     */
    private static final long TOKEN_SECONDS = 1209599;
    /** Every key of the app's UserInfo, in its declaration order. */
    private static final List<String> USER_KEYS = Arrays.asList("AccountStatus", "BankAccountName", "BankAccountNumber",
            "BirthDate", "BirthPlace", "CompanyId", "CurrentAddress", "EmployeeID", "EmployeeStatus", "FathersName",
            "FirstName", "HomeAddress", "JobTitleId", "JobTitleName", "LastName", "MaritalStatus", "MothersName",
            "Nickname", "NID", "ParentsPhoneNumber", "PhoneNumber", "ProfilePictureUrl", "Sex", "SupervisorID",
            "SupervisorName", "UserName", "TIN");
    /** The UserInfo keys EditProfile stores; everything else in the body is ignored. */
    private static final List<String> EDITABLE_KEYS = Arrays.asList("Nickname", "BirthPlace", "BirthDate", "Sex", "NID",
            "TIN", "BankAccountName", "BankAccountNumber", "MothersName", "FathersName", "PhoneNumber",
            "ParentsPhoneNumber", "CurrentAddress", "HomeAddress");
    /**
     * Keyed by lower-case extension without its dot; contentType falls back to
     * application/octet-stream for any extension not listed here.
     */
    private static final Map<String, String> CONTENT_TYPES = new HashMap<>();
    private static final Map<String, String> API_METHODS = new HashMap<>(); // lower-case /api/ path -> method
    /**
     * An optional sign, then digits with an optional fraction or a fraction that starts with a
     * dot: "5.", ".5" and "-12.25" match, "1e3" and "" do not.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");

    static {
        String office = "application/vnd.openxmlformats-officedocument.";
        // Alternates extension and type, so the loop below steps by two.
        String[] pairs = {"png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
                "pdf", "application/pdf", "txt", "text/plain; charset=utf-8", "csv", "text/csv",
                "doc", "application/msword", "xls", "application/vnd.ms-excel",
                "docx", office + "wordprocessingml.document",
                "xlsx", office + "spreadsheetml.sheet", "pptx", office + "presentationml.presentation"};
        for (int i = 0; i < pairs.length; i += 2) CONTENT_TYPES.put(pairs[i], pairs[i + 1]);
        // Alternates method and path, the reverse of pairs, which is why the key is api[i + 1];
        // route looks these up exactly, so a path with a trailing slash gets 404.
        String[] api = {"POST", "account/logout", "GET", "account/userinfo", "PATCH", "account/editprofile",
                "POST", "account/uploadprofilepicture", "GET", "employee", "GET", "documentlibrary/sharedfiles",
                "GET", "documentlibrary/companyprocedures", "POST", "documentlibrary/uploadfile",
                "PATCH", "documentlibrary/changefileproperties"};
        for (int i = 0; i < api.length; i += 2) API_METHODS.put("/api/" + api[i + 1], api[i]);
    }

    private final HttpServer http;
    private final ExecutorService pool;
    /**
     * Source of access tokens and of each document's download secret.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * Insertion order follows the seed, so /api/employee lists users in seed order.
     */
    private final Map<String, JsonObject> users = new LinkedHashMap<>(); // lower-case UserName -> UserInfo JSON
    private final Map<String, String> passwords = new HashMap<>();       // lower-case UserName -> password
    private final Map<String, Session> sessions = new HashMap<>();       // access token -> session
    private final Map<String, byte[]> pictures = new HashMap<>();        // picture file name -> bytes
    /**
     * Insertion order gives seeded documents first, then uploads in the order they arrived.
     */
    private final Map<String, Doc> docs = new LinkedHashMap<>();         // document Id -> document
    /**
     * Id given to the next upload; loadSeed moves it past the largest all-digit seed Id.
     */
    private int nextDocId = 1;

    /**
     * user is the lower-case key into users; expiresAt is in epoch milliseconds.
     */
    private static final class Session {
        final String user; final long expiresAt;
        Session(String user, long expiresAt) { this.user = user; this.expiresAt = expiresAt; }
    }

    /**
     * secret is the value a download must send as sig; permission and procedure change through
     * changeFileProperties, the rest is fixed once created.
     */
    private static final class Doc {
        final String id, ownerId, fileName, stem, ext, secret;
        final byte[] bytes;
        int permission;
        boolean procedure;
        Doc(String id, String ownerId, String fileName, String stem, String ext, int permission, boolean procedure,
            byte[] bytes, String secret) {
            this.id = id; this.ownerId = ownerId; this.fileName = fileName; this.stem = stem; this.ext = ext;
            this.permission = permission; this.procedure = procedure; this.bytes = bytes; this.secret = secret;
        }
        /**
         * Splits only on '/', unlike the static baseName, which also splits on a backslash; a name
         * with no slash comes back whole because lastIndexOf gives -1.
         */
        String baseName() { return fileName.substring(fileName.lastIndexOf('/') + 1); }
    }

    private static final class Part { String fileName; byte[] data; }

    /**
     * A null type sends no Content-Type header; a null or empty body is sent as a reply with no
     * body.
     */
    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /**
     * Thrown anywhere under route; handle turns it into a JSON reply {"Message": text} with this
     * status.
     */
    private static final class HttpError extends RuntimeException {
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    private BackendServer(int port) throws IOException {
        // Binds to the loopback address only; a backlog of 0 lets the system choose its default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // The server must already exist here, because loadSeed calls url(), which reads the bound
        // port to fill in picture addresses.
        loadSeed();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            // Daemon threads do not keep the JVM alive after a test ends without calling stop.
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        // One context at "/" receives every path; route does all the dispatching and answers 404
        // itself.
        http.createContext("/", this::handle);
    }

    /** Starts a server with fresh seed data on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    /** Base URL with trailing slash, e.g. "http://127.0.0.1:1234/". */
    public String url() {
        // Reads the port actually bound, so a server started with port 0 reports the port it was
        // given.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        // Stops at once without waiting for exchanges in progress; shutdownNow then interrupts the
        // worker threads.
        http.stop(0);
        pool.shutdownNow();
    }

    /** A copy of the stored UserInfo JSON of that user (UserName, case-insensitive), or null if unknown. */
    public synchronized JsonObject user(String userName) {
        JsonObject u = userName == null ? null : users.get(userName.toLowerCase(Locale.ROOT));
        // A deep copy, so a caller changing the result cannot alter the server's state.
        return u == null ? null : u.deepCopy();
    }

    /** A copy of all stored documents as the API returns them (with FileUrl and SAS), in Id order of creation. */
    public synchronized JsonArray documents() {
        JsonArray all = new JsonArray();
        for (Doc d : docs.values()) all.add(documentJson(d));
        return all;
    }

    public synchronized boolean isTokenLive(String token) {
        // Goes through session, so asking about an expired token also removes it.
        return session(token) != null;
    }

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/standin/seed.json")) {
            // Without the seed the constructor, and so start, fails with this IOException.
            if (in == null) throw new IOException("/standin/seed.json is not on the class path");
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("pictures")) {
            JsonObject p = e.getAsJsonObject();
            pictures.put(p.get("Name").getAsString(), Base64.getDecoder().decode(p.get("ContentBase64").getAsString()));
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject given = e.getAsJsonObject().getAsJsonObject("UserInfo"), info = new JsonObject();
            // Rebuilds the user with exactly the 27 USER_KEYS in that order: a key the seed lacks
            // becomes JSON null and a key not in the list is dropped.
            for (String k : USER_KEYS) info.add(k, given.has(k) ? given.get(k) : JsonNull.INSTANCE);
            JsonElement picture = info.get("ProfilePictureUrl");
            if (!picture.isJsonNull()) {
                info.addProperty("ProfilePictureUrl", picture.getAsString().replace("{url}", url()));
            }
            // Lower-casing the key makes login and lookups case-insensitive; a second seed user
            // whose UserName differs only in case replaces the first.
            String key = info.get("UserName").getAsString().toLowerCase(Locale.ROOT);
            users.put(key, info);
            passwords.put(key, e.getAsJsonObject().get("Password").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("documents")) {
            JsonObject s = e.getAsJsonObject();
            // ContentBase64 wins when present; otherwise the text in Content is stored as UTF-8
            // bytes.
            byte[] bytes = s.has("ContentBase64") ? Base64.getDecoder().decode(s.get("ContentBase64").getAsString())
                    : s.get("Content").getAsString().getBytes(StandardCharsets.UTF_8);
            Doc d = new Doc(s.get("Id").getAsString(), s.get("OwnerID").getAsString(), s.get("FileName").getAsString(),
                    s.get("FileNameWithoutExtension").getAsString(), s.get("FileExtension").getAsString(),
                    s.get("FilePermission").getAsInt(), s.get("IsCompanyProcedure").getAsBoolean(), bytes,
                    randomToken(16));
            docs.put(d.id, d);
            // Only Ids of one to nine digits count, which keeps parseInt within int range; with
            // seed Ids "3", "12" and "abc", nextDocId becomes 13.
            if (d.id.matches("\\d{1,9}")) nextDocId = Math.max(nextDocId, Integer.parseInt(d.id) + 1);
        }
    }

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            // The body is read before taking the lock, so a slow client does not hold up others;
            // route then runs under the instance lock, which serializes every access to the maps.
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                // getPath gives the percent-decoded path, while the query is taken raw and decoded
                // by parseForm, so a malformed query answers 400 on any path.
                reply = route(ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getPath(),
                        ex.getRequestHeaders(), parseForm(ex.getRequestURI().getRawQuery()), body);
            }
        } catch (HttpError e) {
            reply = json(e.status, message(e.getMessage()));
        } catch (Exception e) {
            // Any other failure, such as malformed seed-like input in a body, becomes 500 with the
            // exception's text as Message.
            reply = json(500, message(e.toString()));
        }
        try {
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            boolean hasBody = reply.body != null && reply.body.length > 0;
            // A length of -1 tells HttpServer there is no body, as for the empty replies of logout
            // or editProfile.
            ex.sendResponseHeaders(reply.status, hasBody ? reply.body.length : -1);
            if (hasBody) try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
        } catch (IOException ignored) { // client went away
        } finally {
            // Runs even when writing fails, so the exchange is always released.
            ex.close();
        }
    }

    private Reply route(String method, String path, Headers headers, Map<String, String> query, byte[] body) {
        if (!path.startsWith("/api/")) { // the only paths without a bearer token
            boolean token = path.equals("/token"), zone = path.equals("/maps/api/timezone/json");
            boolean picture = path.startsWith("/pictures/"), file = path.startsWith("/files/");
            if (!token && !zone && !picture && !file) throw new HttpError(404, "No resource matches " + path + ".");
            // /token accepts only POST and the three others only GET; any other method gives 405
            // after the path is known to exist.
            allow(method, token ? "POST" : "GET");
            // Credentials come from the form-encoded body, not from the query string.
            if (token) return login(parseForm(new String(body, StandardCharsets.UTF_8)));
            if (zone) return timeZone(query.get("location"), query.get("timestamp"));
            if (file) return file(path.substring("/files/".length()), query.get("sig"));
            // The rest of the decoded path is looked up exactly, so picture names are
            // case-sensitive.
            byte[] bytes = pictures.get(path.substring("/pictures/".length()));
            if (bytes == null) throw new HttpError(404, "No such picture.");
            return new Reply(200, contentType(path), bytes);
        }
        String token = bearer(headers);
        Session session = session(token);
        // The token is checked before the path, so any /api/ path without a live token gives 401,
        // even one that does not exist.
        if (session == null) throw new HttpError(401, "Authorization has been denied for this request.");
        JsonObject me = users.get(session.user);
        // The path is matched in lower case, so /API/Employee works; the method must still match
        // exactly.
        String api = path.toLowerCase(Locale.ROOT), expected = API_METHODS.get(api);
        if (expected == null) throw new HttpError(404, "No resource matches " + path + ".");
        allow(method, expected);
        switch (api) {
            case "/api/account/logout":
                // Removes only the presented token; other sessions of the same user stay live.
                sessions.remove(token);
                return new Reply(200, null, null);
            case "/api/account/userinfo": return json(200, me.deepCopy());
            case "/api/account/editprofile": return editProfile(me, parseObject(body));
            case "/api/account/uploadprofilepicture": return uploadPicture(me, filePart(headers, body));
            case "/api/employee":
                JsonArray all = new JsonArray();
                for (JsonObject u : users.values()) all.add(u.deepCopy());
                return json(200, all);
            case "/api/documentlibrary/sharedfiles": return json(200, listDocuments(false));
            case "/api/documentlibrary/companyprocedures": return json(200, listDocuments(true));
            case "/api/documentlibrary/uploadfile": return uploadFile(me, filePart(headers, body));
            case "/api/documentlibrary/changefileproperties": return changeFileProperties(parseObject(body));
            // Reached only by a key of API_METHODS with no case above.
            default:
                throw new IllegalStateException(api);
        }
    }

    private Reply login(Map<String, String> form) {
        // The user name is matched case-insensitively, the password exactly; a missing field
        // counts as wrong.
        String user = form.get("username"), key = user == null ? null : user.toLowerCase(Locale.ROOT);
        String expected = key == null ? null : passwords.get(key);
        // grant_type must be "password"; every failure gets the same 400 invalid_grant reply,
        // returned rather than thrown so it keeps this error shape.
        if (!"password".equals(form.get("grant_type")) || expected == null || !expected.equals(form.get("password"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", "The user name or password is incorrect.");
            return json(400, error);
        }
        // One reading of the clock serves .issued, .expires and the session's expiry, so they
        // agree.
        long now = System.currentTimeMillis(), expires = now + TOKEN_SECONDS * 1000;
        String token = randomToken(32);
        sessions.put(token, new Session(key, expires));
        JsonObject out = new JsonObject();
        out.addProperty("access_token", token);
        out.addProperty("token_type", "bearer");
        // expires_in is sent as a JSON string, not a number.
        out.addProperty("expires_in", String.valueOf(TOKEN_SECONDS));
        // Returns the UserName with its stored casing, whatever casing the login used.
        out.addProperty("userName", users.get(key).get("UserName").getAsString());
        out.addProperty(".issued", rfc1123(now));
        out.addProperty(".expires", rfc1123(expires));
        return json(200, out);
    }

    private Reply editProfile(JsonObject me, JsonObject in) {
        for (String k : EDITABLE_KEYS) { // validate everything first so a bad body changes nothing
            JsonElement v = in.get(k);
            // Sex must be a whole number within int range, and JSON null is refused for it; every
            // other key may be a string or JSON null; an absent key is skipped.
            boolean ok = v == null || (k.equals("Sex") ? isInt(v)
                    : v.isJsonNull() || (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()));
            if (!ok) throw new HttpError(400, "The value of " + k + " is not valid.");
        }
        for (String k : EDITABLE_KEYS) {
            JsonElement v = in.get(k);
            // Sex is stored as an int, so 1.0 becomes 1; JSON null clears any other field.
            if (v != null) me.add(k, k.equals("Sex") ? new JsonPrimitive(v.getAsInt()) : v);
        }
        return new Reply(200, null, null);
    }

    private Reply uploadPicture(JsonObject me, Part part) {
        // Local part of the UserName before '@', with characters outside letters, digits, '.', '_'
        // and '-' turned into '_'; "a b@c" gives "a_b".
        String local = me.get("UserName").getAsString().replaceAll("@.*", "").replaceAll("[^A-Za-z0-9._-]", "_");
        // Keeps the extension lower-cased with anything but a-z, 0-9 and '.' removed: "Me.JPG"
        // gives ".jpg", a name with no extension gives "".
        String ext = extensionOf(baseName(part.fileName)).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "");
        // A user keeps one picture address; an upload replaces the picture behind it.
        JsonElement current = me.get("ProfilePictureUrl");
        String prefix = url() + "pictures/";
        // Reuses the current name when the address already points at this server's /pictures/,
        // even if the new file has another extension; otherwise the name is the local part plus
        // extension.
        String name = current != null && !current.isJsonNull() && current.getAsString().startsWith(prefix)
                ? current.getAsString().substring(prefix.length()) : local + ext;
        pictures.put(name, part.data);
        String pictureUrl = prefix + name;
        me.addProperty("ProfilePictureUrl", pictureUrl);
        // The reply body is the new address as a JSON string.
        return json(200, new JsonPrimitive(pictureUrl));
    }

    private JsonArray listDocuments(boolean procedures) {
        JsonArray out = new JsonArray();
        // The flag puts each document in exactly one of the two listings.
        for (Doc d : docs.values()) if (d.procedure == procedures) out.add(documentJson(d));
        return out;
    }

    private Reply uploadFile(JsonObject me, Part part) {
        // The name has both kinds of path separator stripped; "Q1 Report.pdf" gives extension
        // ".pdf" and stem "Q1 Report".
        String name = baseName(part.fileName), ext = extensionOf(name);
        if (name.isEmpty()) throw new HttpError(400, "The file part has no file name.");
        JsonElement owner = me.get("EmployeeID");
        // A new upload gets the next numeric Id, the uploader's EmployeeID as owner (null if
        // unset), permission 0, the shared-files list and a fresh secret.
        Doc d = new Doc(String.valueOf(nextDocId++), owner.isJsonNull() ? null : owner.getAsString(), name,
                name.substring(0, name.length() - ext.length()), ext, 0, false, part.data, randomToken(16));
        docs.put(d.id, d);
        return json(200, documentJson(d));
    }

    private Reply changeFileProperties(JsonObject in) {
        JsonElement id = in.get("Id"), procedure = in.get("IsCompanyProcedure"), permission = in.get("FilePermission");
        // Id may be any JSON primitive and is looked up by its text; IsCompanyProcedure must be a
        // boolean and FilePermission a whole number in int range.
        if (id == null || !id.isJsonPrimitive() || procedure == null || !procedure.isJsonPrimitive()
                || !procedure.getAsJsonPrimitive().isBoolean() || permission == null || !isInt(permission)) {
            throw new HttpError(400, "Id, IsCompanyProcedure and FilePermission are required.");
        }
        Doc d = docs.get(id.getAsString());
        if (d == null) throw new HttpError(404, "No document with Id " + id.getAsString() + ".");
        d.procedure = procedure.getAsBoolean();
        d.permission = permission.getAsInt();
        return new Reply(200, null, null);
    }

    private Reply file(String rest, String sig) {
        int slash = rest.indexOf('/');
        Doc d = slash < 0 ? null : docs.get(rest.substring(0, slash));
        if (d == null || !d.baseName().equals(rest.substring(slash + 1))) throw new HttpError(404, "No such file.");
        // sig is compared byte for byte with the document's secret; a missing or different value
        // gives 403.
        boolean signed = sig != null && MessageDigest.isEqual(sig.getBytes(StandardCharsets.UTF_8),
                d.secret.getBytes(StandardCharsets.UTF_8));
        if (!signed) throw new HttpError(403, "The signature is missing or wrong.");
        return new Reply(200, contentType(d.fileName), d.bytes);
    }

    private static Reply timeZone(String location, String timestamp) {
        // The -1 limit keeps empty trailing parts, so "10," splits into two parts and fails the
        // number check.
        String[] ll = location == null ? new String[0] : location.split(",", -1);
        // timestamp must be a number but is not otherwise used; a bad request still answers 200
        // with status INVALID_REQUEST.
        boolean valid = ll.length == 2 && isNumber(ll[0]) && isNumber(ll[1]) && isNumber(timestamp);
        double lat = valid ? Double.parseDouble(ll[0].trim()) : 0, lng = valid ? Double.parseDouble(ll[1].trim()) : 0;
        JsonObject out = new JsonObject();
        if (!valid || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            out.addProperty("status", "INVALID_REQUEST");
            return json(200, out);
        }
        // Rounds to the nearest 15 degrees: longitude -73.9 gives -73.9 / 15 ≈ -4.93, so h = -5,
        // "Etc/GMT+5", rawOffset -18000 and "GMT-05:00".
        int h = (int) Math.round(lng / 15); // whole hours east of Greenwich; Etc/GMT ids have inverted signs
        out.addProperty("status", "OK");
        out.addProperty("timeZoneId", h == 0 ? "Etc/GMT" : h > 0 ? "Etc/GMT-" + h : "Etc/GMT+" + (-h));
        out.addProperty("rawOffset", h * 3600);
        // No daylight saving is ever reported.
        out.addProperty("dstOffset", 0);
        out.addProperty("timeZoneName", String.format(Locale.ROOT, "GMT%s%02d:00", h < 0 ? "-" : "+", Math.abs(h)));
        return json(200, out);
    }

    private static boolean isNumber(String s) {
        return s != null && NUMBER.matcher(s.trim()).matches();
    }

    private JsonObject documentJson(Doc d) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", d.id);
        o.addProperty("OwnerID", d.ownerId);
        o.addProperty("FileName", d.fileName);
        o.addProperty("FileNameWithoutExtension", d.stem);
        o.addProperty("FileExtension", d.ext);
        try {
            // URLEncoder writes a space as '+', which a decoded path keeps as '+', so it is turned
            // into %20: "Q1 Report.pdf" becomes "Q1%20Report.pdf", and file sees the space again
            // through getPath.
            o.addProperty("FileUrl", url() + "files/" + d.id + "/"
                    + URLEncoder.encode(d.baseName(), "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        // Appending SAS to FileUrl gives a link that file accepts; the secret is URL-safe Base64
        // without padding, so it needs no escaping.
        o.addProperty("SAS", "?sig=" + d.secret);
        o.addProperty("FilePermission", d.permission);
        o.addProperty("FileSize", d.bytes.length);
        o.addProperty("IsCompanyProcedure", d.procedure);
        return o;
    }

    private Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        // An unknown token gives null and a live one is returned; an expired one is removed and
        // then treated as unknown.
        if (s == null || s.expiresAt > System.currentTimeMillis()) return s;
        sessions.remove(token);
        return null;
    }

    private static String bearer(Headers headers) {
        String h = headers.getFirst("Authorization");
        // The scheme is matched case-insensitively, so "bearer abc" works; a header of just
        // "Bearer " gives an empty token, which finds no session.
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
    }

    private static void allow(String method, String expected) {
        if (!method.equals(expected)) throw new HttpError(405, "This resource does not support " + method + ".");
    }

    /** The first part with a filename in a multipart/form-data body; its field name does not matter. */
    private static Part filePart(Headers headers, byte[] body) {
        String type = headers.getFirst("Content-Type");
        // The boundary may be quoted, in group 2, or bare, in group 1.
        Matcher b = Pattern.compile("(?i);\\s*boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(type == null ? "" : type);
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !b.find()) {
            throw new HttpError(400, "Expected multipart/form-data with a boundary.");
        }
        String delimiter = "--" + (b.group(2) != null ? b.group(2) : b.group(1));
        String raw = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes are byte offsets
        // Stops at the closing delimiter, which is followed by "--", or when no delimiter is found
        // at all.
        for (int pos = raw.indexOf(delimiter); pos >= 0 && !raw.startsWith("--", pos + delimiter.length()); ) {
            int lineEnd = raw.indexOf("\r\n", pos + delimiter.length());
            // Part headers end at the first blank line after the delimiter line, and the part's
            // data ends just before the next CRLF and delimiter; if any of these is missing the
            // loop gives up.
            int headerEnd = lineEnd < 0 ? -1 : raw.indexOf("\r\n\r\n", lineEnd);
            int end = headerEnd < 0 ? -1 : raw.indexOf("\r\n" + delimiter, headerEnd + 4);
            if (end < 0) break;
            // Header bytes are read again as UTF-8 so a non-ASCII file name survives.
            String head = new String(raw.substring(lineEnd, headerEnd).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    part.fileName = headerParam(line, "filename");
                }
            }
            // A part without a filename, such as a plain form field, is skipped; filename="" still
            // counts and yields an empty name.
            if (part.fileName != null) {
                // The offsets found in raw are byte offsets into body, so the data is copied from
                // the original bytes.
                part.data = Arrays.copyOfRange(body, headerEnd + 4, end);
                return part;
            }
            // end points at the CRLF before the next delimiter, so adding 2 lands on that
            // delimiter.
            pos = end + 2;
        }
        throw new HttpError(400, "The multipart body has no file part.");
    }

    private static String headerParam(String line, String name) {
        // Takes either a quoted value, which may contain backslash escapes, or a bare value up to
        // the next ';', which is trimmed.
        Matcher m = Pattern.compile("(?i);\\s*" + name + "\\s*=\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^;]*)").matcher(line);
        if (!m.find()) return null;
        // Removes the escaping backslashes: a quoted a\"b.txt gives a"b.txt.
        return m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(1).trim();
    }

    private static JsonObject parseObject(byte[] body) {
        try {
            JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException ignored) { // answered with 400 below
        }
        // Both malformed JSON and valid JSON that is not an object, such as an array, end here
        // with 400.
        throw new HttpError(400, "The request body is not a JSON object.");
    }

    private static boolean isInt(JsonElement v) {
        if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber()) return false;
        double d = v.getAsDouble();
        // 2.0 passes, 2.5 and 3e9 do not; a number written as a string is refused earlier.
        return d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // A pair without '=' maps its key to ""; URLDecoder also turns '+' into a space.
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                // With a repeated key, the first value wins.
                out.putIfAbsent(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A bad percent escape such as "%zz" makes URLDecoder throw IllegalArgumentException,
            // answered as 400.
            throw new HttpError(400, "Malformed form or query encoding.");
        }
        return out;
    }

    private static String baseName(String name) {
        // Splits on both '/' and '\', so "C:\docs\a.pdf" gives "a.pdf".
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    /** ".pdf" for "Q1 Report.pdf", "" when there is no dot after the first character. */
    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 makes ".env" have no extension; with several dots only the last
        // counts, so "a.tar.gz" gives ".gz".
        return dot > 0 ? name.substring(dot) : "";
    }

    private static String contentType(String name) {
        // The dot is removed and the case lowered, so "Q1 Report.PDF" maps through "pdf" to
        // application/pdf.
        String type = CONTENT_TYPES.get(extensionOf(baseName(name)).replace(".", "").toLowerCase(Locale.ROOT));
        return type != null ? type : "application/octet-stream";
    }

    private String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        // 32 bytes give 43 characters and 16 bytes give 22, since each character carries 6 bits
        // and padding is left off.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String rfc1123(long millis) {
        // Locale.US keeps English day and month names whatever the JVM's default locale is.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
