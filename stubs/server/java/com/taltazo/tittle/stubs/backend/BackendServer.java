/*
 * A small working replacement for the app's REST backend, written from the app's callers (its
 * loaders and response classes). It serves HTTPS on 127.0.0.1:443 with the key for localhost in
 * stubs/server/localhost.p12 and keeps everything in memory: users, sign-in tokens, profiles,
 * friendships, paintings, share notifications and timers, plus the shared data set of BackendData.
 */
package com.taltazo.tittle.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;
import com.taltazo.tittle.stubs.backend.BackendData.Animation;
import com.taltazo.tittle.stubs.backend.BackendData.Frame;
import com.taltazo.tittle.stubs.backend.BackendData.Group;
import com.taltazo.tittle.stubs.backend.BackendData.Notification;
import com.taltazo.tittle.stubs.backend.BackendData.Timer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every /api/v1 call except sign-in, sign-up and the password reset needs the header
 * "Authorization: Token token=&lt;token&gt;" and acts on that user's data; the links it hands out
 * (binary animation data, firmware, images) are under /data and need none. The key store is read
 * from the working directory, the project's root.
 *
 * From a test: {@code BackendServer server = BackendServer.start(); ... server.stop();}. The app has
 * no call that adds a friend, so a test calls {@link #makeFriends}. Run alone: {@link #main}.
 */
public final class BackendServer {
    public static final int PORT = 443;
    private static final String KEY_STORE = "stubs/server/localhost.p12";
    private static final char[] KEY_PASSWORD = "changeit".toCharArray();
    private static final int PAGE_SIZE = 10;

    private static final class User {
        int id;
        String uid;
        String name;
        String email;
        String avatar;
        transient String password;
        transient String pushToken;
        transient final Set<User> friends = new LinkedHashSet<>();
        /** Newest first. */
        transient final List<Notification> notifications = new ArrayList<>();
        transient final Map<String, Timer> timers = new LinkedHashMap<>();
    }

    private static final class AnimationBody {
        Animation animation;
    }

    private final Gson gson = new Gson();
    private final BackendData data;
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private int nextUserId = 1;
    private int nextAnimationId = 1000;
    private int nextFrameId = 1;
    private int nextTimerId = 1;
    private HttpsServer https;
    private ExecutorService executor;

    private BackendServer() {
        data = new BackendData("https://" + System.getProperty("tittle.server.host", "localhost"), now());
    }

    /** Starts a server with fresh data on 127.0.0.1:443. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.executor = Executors.newCachedThreadPool();
        server.https = listen(PORT, server::handle, server.executor);
        return server;
    }

    /**
     * An HTTPS server on 127.0.0.1 with the localhost key in stubs/server (the AWS replacement uses it
     * too), started with the given handler on the given threads.
     */
    public static HttpsServer listen(int port, HttpHandler handler, ExecutorService executor) throws IOException {
        SSLContext ssl;
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEY_PASSWORD);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(executor);
        https.start();
        return https;
    }

    /** Frees the port; the data is dropped with the object. */
    public void stop() {
        https.stop(0);
        executor.shutdownNow();
    }

    /** Starts the server and keeps it running until the process is stopped. */
    public static void main(String[] args) throws Exception {
        BackendServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend replacement on https://127.0.0.1:" + PORT + "/api/v1/");
        Thread.currentThread().join();
    }

    /** Signs up a user as POST auth/signup does and gives the user JSON, with its token, as the app stores it. */
    public synchronized String signUp(String email, String password) {
        Map<String, Object> reply = signUp(email, password, password);
        if (reply.containsKey("error")) throw new IllegalArgumentException((String) reply.get("error"));
        return gson.toJson(reply.get("user"));
    }

    /** Makes two signed-up users friends of each other. */
    public synchronized void makeFriends(String email, String otherEmail) {
        User user = usersByEmail.get(email.trim().toLowerCase());
        User other = usersByEmail.get(otherEmail.trim().toLowerCase());
        if (user == null || other == null || user == other) throw new IllegalArgumentException("no such users");
        user.friends.add(other);
        other.friends.add(user);
    }

    /** The push token last sent (POST gcm_token) for a signed-up user, or null. */
    public synchronized String pushToken(String email) {
        User user = usersByEmail.get(email.trim().toLowerCase());
        return user == null ? null : user.pushToken;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                route(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, List<String>> query = decode(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/data/") && method.equals("GET")) {
            file(ex, path.substring("/data/".length()));
            return;
        }
        if (!path.startsWith("/api/v1/")) {
            send(ex, 404, error("Not found"));
            return;
        }
        String rest = path.substring("/api/v1/".length());
        switch (method + " " + rest) {
            case "POST auth/signin": {
                Map<String, List<String>> form = form(ex);
                User user = usersByEmail.get(one(form, "email").trim().toLowerCase());
                if (user == null || !user.password.equals(one(form, "password"))) {
                    send(ex, 401, error("Invalid email or password"));
                } else {
                    send(ex, 200, session(user, "Signed in"));
                }
                return;
            }
            case "POST auth/signup": {
                Map<String, List<String>> form = form(ex);
                Map<String, Object> reply = signUp(one(form, "email"), one(form, "password"),
                        one(form, "password_confirmation"));
                send(ex, reply.containsKey("error") ? 422 : 201, reply);
                return;
            }
            case "POST auth/password": {
                String email = one(form(ex), "email").trim().toLowerCase();
                if (usersByEmail.containsKey(email)) {
                    send(ex, 200, message("Instructions to reset the password were sent to " + email));
                } else {
                    send(ex, 404, error("No account with this email"));
                }
                return;
            }
            default:
        }

        String token = token(ex);
        User user = sessions.get(token);
        if (user == null) {
            send(ex, 401, error("Unauthorized"));
            return;
        }
        switch (method + " " + rest) {
            case "POST auth/signout":
                sessions.remove(token);
                send(ex, 200, message("Signed out"));
                return;
            case "GET auth/validate_token":
                send(ex, 200, Map.of("user", userJson(user, token)));
                return;
            case "POST users": {
                Map<String, List<String>> form = form(ex);
                String name = one(form, "name").trim();
                if (name.isEmpty()) {
                    send(ex, 422, error("Name can't be blank"));
                    return;
                }
                user.name = name;
                if (form.containsKey("avatar")) {
                    String avatar = one(form, "avatar").trim();
                    user.avatar = avatar.isEmpty() ? null : avatar;
                }
                send(ex, 200, Map.of("user", userJson(user, token), "msg", "Profile saved"));
                return;
            }
            case "POST gcm_token": {
                String pushToken = one(form(ex), "token").trim();
                if (pushToken.isEmpty()) {
                    send(ex, 422, error("Token can't be blank"));
                    return;
                }
                user.pushToken = pushToken;
                send(ex, 200, message("updated"));
                return;
            }
            case "GET get_aws_token":
                send(ex, 200, Map.of("token", newToken(), "identity_id", "us-east-1:" + user.uid));
                return;
            case "GET groups": {
                Integer type = number(query, "type");
                if (type == null) {
                    send(ex, 400, error("type is required"));
                    return;
                }
                List<Group> groups = new ArrayList<>();
                for (Group group : data.groups) {
                    if (group.type == type) groups.add(group);
                }
                send(ex, 200, Map.of("groups", groups, "meta", List.of(groups.size())));
                return;
            }
            case "GET animations": {
                Integer groupId = number(query, "group_id");
                if (groupId == null) {
                    send(ex, 400, error("group_id is required"));
                    return;
                }
                List<Animation> animations = new ArrayList<>();
                for (Animation animation : data.animations.values()) {
                    if (animation.group_id == groupId && (groupId != 0 || animation.user_id == user.id)) {
                        animations.add(animation);
                    }
                }
                send(ex, 200, Map.of("animations", animations));
                return;
            }
            case "GET animation": {
                Integer id = number(query, "id");
                Animation animation = id == null ? null : data.animations.get(id);
                if (animation == null || !visible(animation, user)) {
                    send(ex, 404, error("Animation not found"));
                } else {
                    send(ex, 200, Map.of("animation", animation));
                }
                return;
            }
            case "POST animation":
                saveAnimation(ex, user);
                return;
            case "POST sharing":
                share(ex, user);
                return;
            case "GET friends": {
                List<JsonObject> friends = new ArrayList<>();
                for (User friend : user.friends) friends.add(userJson(friend, null));
                send(ex, 200, Map.of("friends", friends));
                return;
            }
            case "GET notifications": {
                Integer page = query.containsKey("page") ? number(query, "page") : Integer.valueOf(1);
                if (page == null || page < 1) {
                    send(ex, 400, error("page must be 1 or more"));
                    return;
                }
                List<Notification> all = user.notifications;
                int from = Math.min((page - 1) * PAGE_SIZE, all.size());
                send(ex, 200, Map.of("notifications",
                        new ArrayList<>(all.subList(from, Math.min(from + PAGE_SIZE, all.size())))));
                return;
            }
            case "GET notifications/new_count": {
                int count = 0;
                for (Notification n : user.notifications) if (n.status != 1) count++;
                send(ex, 200, Map.of("count", count));
                return;
            }
            case "GET get_share_emoji": {
                Notification notification = notification(user, one(query, "share_token"));
                Animation animation = notification == null ? null : data.animations.get(notification.emoji_id);
                if (animation == null) {
                    send(ex, 404, error(notification == null ? "Share not found" : "The animation was deleted"));
                    return;
                }
                notification.status = 1;
                send(ex, 200, Map.of("animation", animation));
                return;
            }
            case "GET timers":
                send(ex, 200, Map.of("timers", new ArrayList<>(user.timers.values())));
                return;
            case "POST timer":
                saveTimer(ex, user);
                return;
            case "GET current_weather":
                try {
                    double lon = Double.parseDouble(one(query, "lon"));
                    double lat = Double.parseDouble(one(query, "lat"));
                    send(ex, 200, Map.of("weather", data.weatherAt(lon, lat)));
                } catch (NumberFormatException e) {
                    send(ex, 400, error("lon and lat are required"));
                }
                return;
            case "GET firmware/version":
            case "GET firmware/download":
                if (!one(query, "f_type").isEmpty() && !one(query, "f_type").equals("0")) {
                    send(ex, 404, error("No firmware of this type"));
                } else if (rest.endsWith("version")) {
                    send(ex, 200, Map.of("vh", data.firmwareHigh, "vl", data.firmwareLow));
                } else {
                    send(ex, 200, Map.of("firmware", Map.of("version_hight", data.firmwareHigh,
                            "version_low", data.firmwareLow, "data", data.firmwareLink)));
                }
                return;
            default:
        }

        int slash = rest.indexOf('/');
        String head = slash < 0 ? rest : rest.substring(0, slash);
        String tail = slash < 0 ? "" : rest.substring(slash + 1);
        switch (method + " " + head) {
            case "DELETE animations": {
                Animation animation = tail.matches("\\d+") ? data.animations.get(Integer.parseInt(tail)) : null;
                if (animation == null || animation.group_id != 0 || animation.user_id != user.id) {
                    send(ex, 404, error("Animation not found"));
                } else {
                    data.animations.remove(animation.id);
                    // The app takes exactly this error text as the sign of success.
                    send(ex, 200, error("Deleted"));
                }
                return;
            }
            case "DELETE friendships":
                for (User friend : user.friends) {
                    if (friend.uid.equals(tail)) {
                        user.friends.remove(friend);
                        friend.friends.remove(user);
                        send(ex, 200, message("deleted"));
                        return;
                    }
                }
                send(ex, 404, error("This user is not your friend"));
                return;
            case "GET notifications": {
                Notification notification = notification(user, tail);
                if (notification == null) {
                    send(ex, 404, error("Notification not found"));
                } else {
                    send(ex, 200, Map.of("notification", notification));
                }
                return;
            }
            case "DELETE timers": {
                Timer timer = user.timers.remove(tail);
                if (timer == null) {
                    send(ex, 404, error("Timer not found"));
                } else {
                    send(ex, 200, Map.of("timer", timer));
                }
                return;
            }
            default:
                send(ex, 404, error("Not found"));
        }
    }

    private Map<String, Object> signUp(String email, String password, String confirmation) {
        email = email.trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) return error("Email is invalid");
        if (password.isEmpty()) return error("Password can't be blank");
        if (!password.equals(confirmation)) return error("Password confirmation doesn't match Password");
        if (usersByEmail.containsKey(email)) return error("Email has already been taken");
        User user = new User();
        user.id = nextUserId++;
        user.uid = UUID.randomUUID().toString();
        user.email = email;
        user.name = email.substring(0, email.indexOf('@'));
        user.password = password;
        usersByEmail.put(email, user);
        return session(user, "Signed up");
    }

    /** Issues a new token for the user. */
    private Map<String, Object> session(User user, String message) {
        String token = newToken();
        sessions.put(token, user);
        return Map.of("user", userJson(user, token), "msg", message);
    }

    /** The app's user object; tokens only in the user's own copy. */
    private JsonObject userJson(User user, String token) {
        JsonObject json = gson.toJsonTree(user).getAsJsonObject();
        if (token != null) json.addProperty("tokens", token);
        return json;
    }

    private boolean visible(Animation animation, User user) {
        if (animation.user_id == 0 || animation.user_id == user.id) return true;
        for (Notification n : user.notifications) if (n.emoji_id == animation.id) return true;
        return false;
    }

    private static Notification notification(User user, String uuid) {
        for (Notification n : user.notifications) if (n.uuid.equals(uuid)) return n;
        return null;
    }

    /** Creates a painting (id 0) or updates one of the user's own. */
    private void saveAnimation(HttpExchange ex, User user) throws IOException {
        AnimationBody body = json(ex, AnimationBody.class);
        Animation sent = body == null ? null : body.animation;
        if (sent == null) {
            send(ex, 422, error("animation is required"));
            return;
        }
        Animation animation;
        if (sent.id == 0) {
            animation = new Animation();
            animation.id = nextAnimationId++;
            animation.user_id = user.id;
            animation.uuid = UUID.randomUUID().toString();
        } else {
            animation = data.animations.get(sent.id);
            if (animation == null || animation.group_id != 0 || animation.user_id != user.id) {
                send(ex, 404, error("Animation not found"));
                return;
            }
        }
        animation.name = sent.name;
        animation.animation_type = sent.animation_type;
        animation.sf_opt = sent.sf_opt;
        animation.time_interval = sent.time_interval;
        animation.version = sent.version;
        animation.updated_at = now();
        animation.frames = new ArrayList<>();
        if (sent.frames != null) {
            for (Frame frame : sent.frames) {
                frame.id = nextFrameId++;
                frame.animationId = animation.id;
                animation.frames.add(frame);
            }
        }
        data.animations.put(animation.id, animation);
        send(ex, 200, Map.of("animation", animation));
    }

    /** Sends the animation to each chosen friend as a new notification. */
    private void share(HttpExchange ex, User user) throws IOException {
        Map<String, List<String>> form = form(ex);
        Integer id = number(form, "animation_id");
        Animation animation = id == null ? null : data.animations.get(id);
        if (animation == null || !visible(animation, user)) {
            send(ex, 404, error("Animation not found"));
            return;
        }
        List<User> friends = new ArrayList<>();
        for (String uid : form.getOrDefault("uids[]", List.of())) {
            User friend = null;
            for (User f : user.friends) if (f.uid.equals(uid)) friend = f;
            if (friend == null) {
                send(ex, 422, error(uid + " is not your friend"));
                return;
            }
            friends.add(friend);
        }
        if (friends.isEmpty()) {
            send(ex, 422, error("Choose at least one friend"));
            return;
        }
        for (User friend : friends) {
            Notification n = new Notification();
            n.uuid = UUID.randomUUID().toString();
            n.type = animation.group_id != 0 ? 1 : 0;
            n.emoji_id = animation.id;
            n.emoji_name = animation.name;
            n.emoji_image = animation.image;
            n.updated_at = now();
            n.friend_uid = user.uid;
            n.email = user.email;
            n.avatar = user.avatar;
            n.message = one(form, "message").trim();
            n.name = user.name;
            friend.notifications.add(0, n);
        }
        send(ex, 200, message("Shared with " + friends.size() + (friends.size() == 1 ? " friend" : " friends")));
    }

    /** Creates a timer, or replaces the user's timer with the same uid. */
    private void saveTimer(HttpExchange ex, User user) throws IOException {
        Timer timer = json(ex, Timer.class);
        if (timer == null || timer.timer_type < 0 || timer.timer_type > 4) {
            send(ex, 422, error("A timer with timer_type 0 to 4 is required"));
            return;
        }
        if (timer.uid == null || timer.uid.isEmpty()) timer.uid = UUID.randomUUID().toString();
        Timer old = user.timers.get(timer.uid);
        timer.id = old != null ? old.id : nextTimerId++;
        user.timers.put(timer.uid, timer);
        send(ex, 200, Map.of("timer", timer));
    }

    /** The files behind the links: binary animation data, firmware and images. */
    private void file(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        String type = "application/octet-stream";
        if (name.matches("animations/\\d+\\.bin")) {
            Animation animation = data.animations.get(Integer.parseInt(name.replaceAll("\\D", "")));
            if (animation != null) bytes = animation.bytes;
        } else if (name.equals(data.firmwareLink.substring(data.firmwareLink.indexOf("/data/") + 6))) {
            bytes = data.firmware;
        } else if (name.matches("images/[\\w-]+\\.png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color colour = Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.6f, 0.9f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, colour.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            bytes = out.toByteArray();
            type = "image/png";
        }
        if (bytes == null) {
            send(ex, 404, error("Not found"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static Map<String, Object> error(String text) {
        return Map.of("error", text);
    }

    private static Map<String, Object> message(String text) {
        return Map.of("msg", text);
    }

    private <T> T json(HttpExchange ex, Class<T> type) throws IOException {
        try {
            return gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static Map<String, List<String>> form(HttpExchange ex) throws IOException {
        return decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Decodes "a=1&amp;b=2" as sent in a query or an url-encoded form; a repeated name keeps every value. */
    private static Map<String, List<String>> decode(String text) {
        Map<String, List<String>> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return values;
    }

    private static String one(Map<String, List<String>> values, String name) {
        return values.getOrDefault(name, Collections.singletonList("")).get(0);
    }

    private static Integer number(Map<String, List<String>> values, String name) {
        try {
            return Integer.valueOf(one(values, name).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The token from "Authorization: Token token=&lt;token&gt;". */
    private static String token(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Token token=")) return "";
        return header.substring("Token token=".length()).replace("\"", "").trim();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
