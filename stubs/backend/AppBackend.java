/*
 * STAND-IN for the app's backend (https://api.example/api/v2/, ApiService), which can't be had here.
 * A small working HTTP server on 127.0.0.1 that keeps what it is sent (bookmarks, ratings, completions,
 * watch time) and answers from it; it hands out OTPs and playbackInfo (Base64 of {"videoId": id}, the
 * form the SDK decodes) for the lessons it knows (video_otp/{lesson id or video id}): lesson1 -> demo0001 and lesson2 -> demo0002, the videos of
 * the video platform's stand-in (addLesson adds more); any other video gets 404. start() sets the system property
 * "welnevio.api" that the app reads where it uses the URL.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AppBackend {
    /** The system property the app reads for its backend's base URL. */
    public static final String PROPERTY = "welnevio.api";
    private static final String ROOT = "/api/v2/";

    private static AppBackend running;

    private final HttpServer server;
    /** Lessons it knows: lesson id -> {video_url, video_title}. */
    private final Map<String, String[]> lessons = new ConcurrentHashMap<>();
    /** OTP handed out -> the video id it is for. */
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Map<String, Integer> bookmarks = new ConcurrentHashMap<>();
    private final Map<String, Integer> ratings = new ConcurrentHashMap<>();
    private final Map<String, String> feedback = new ConcurrentHashMap<>();
    private final Map<String, Boolean> completed = new ConcurrentHashMap<>();
    private final Map<String, Long> watchSeconds = new ConcurrentHashMap<>();

    private AppBackend() throws IOException {
        // The lessons it starts with: the videos the video platform's stand-in holds.
        addLesson("lesson1", "demo0001", "Demo lesson");
        addLesson("lesson2", "demo0002", "Second demo lesson");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    /** Starts the server once per process and points the app at it. */
    public static synchronized AppBackend start() throws IOException {
        if (running == null) {
            running = new AppBackend();
            System.setProperty(PROPERTY, running.baseUrl());
        }
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    public synchronized void stop() {
        server.stop(0);
        if (running == this) {
            running = null;
            System.clearProperty(PROPERTY);
        }
    }

    /** A lesson the backend knows, for subtopicvideo/filterVideo. */
    public void addLesson(String lessonId, String videoUrl, String title) {
        lessons.put(lessonId, new String[] {videoUrl, title});
    }

    public Integer bookmarkStatus(String userId, String lessonId) {
        return bookmarks.get(key(userId, lessonId));
    }

    public Integer rating(String userId, String lessonId) {
        return ratings.get(key(userId, lessonId));
    }

    public boolean isCompleted(String userId, String lessonId) {
        return Boolean.TRUE.equals(completed.get(key(userId, lessonId)));
    }

    public long watchSeconds(String userId, String lessonId) {
        return watchSeconds.getOrDefault(key(userId, lessonId), 0L);
    }

    public String videoIdForOtp(String otp) {
        return otps.get(otp);
    }

    private static String key(String userId, String lessonId) {
        return userId + "|" + lessonId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || auth.trim().isEmpty() || auth.trim().equals("Bearer")) {
                reply(exchange, 401, result(false, "Unauthorized"));
                return;
            }
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (post && path.startsWith("video_otp/")) {
                videoOtp(exchange, path.substring("video_otp/".length()));
            } else if (post && path.equals("videowatch")) {
                JsonObject body = body(exchange);
                String videoId = string(body, "videoId");
                String userId = string(body, "userId");
                if (videoId == null || videoId.isEmpty() || userId == null) {
                    reply(exchange, 400, result(false, "videoId and userId are required"));
                    return;
                }
                boolean status = body.has("status") && body.get("status").getAsBoolean();
                completed.put(key(userId, videoId), status);
                reply(exchange, 200, result(true, status ? "Video marked complete" : "Video marked not complete"));
            } else if (post && path.equals("totalwatchtimecount")) {
                JsonObject body = body(exchange);
                String videoId = string(body, "video_id");
                String userId = string(body, "user_id");
                long seconds;
                try {
                    seconds = Long.parseLong(string(body, "total_watch_time"));
                } catch (RuntimeException e) {
                    reply(exchange, 400, result(false, "total_watch_time must be a number of seconds"));
                    return;
                }
                if (videoId == null || userId == null || seconds < 0) {
                    reply(exchange, 400, result(false, "video_id, user_id and total_watch_time are required"));
                    return;
                }
                long total = watchSeconds.merge(key(userId, videoId), seconds, Long::sum);
                reply(exchange, 200, result(true, "Total watch time " + total + " s"));
            } else if (post && path.equals("rating/submit-rating")) {
                JsonObject body = body(exchange);
                String videoId = string(body, "videoId");
                String userId = string(body, "userId");
                int rating = body.has("rating") ? body.get("rating").getAsInt() : 0;
                if (videoId == null || userId == null || rating < 1 || rating > 5) {
                    reply(exchange, 400, result(false, "A rating of 1 to 5 stars is required"));
                    return;
                }
                ratings.put(key(userId, videoId), rating);
                String text = string(body, "feedback");
                feedback.put(key(userId, videoId), text == null ? "" : text);
                reply(exchange, 200, result(true, "Rating submitted"));
            } else if (post && path.equals("bookmark")) {
                JsonObject body = body(exchange);
                String lessonId = string(body, "id");
                String userId = string(body, "user_id");
                int status = body.has("status") ? body.get("status").getAsInt() : -1;
                if (lessonId == null || lessonId.isEmpty() || userId == null || (status != 0 && status != 1)) {
                    reply(exchange, 400, result(false, "user_id, id and status 0/1 are required"));
                    return;
                }
                bookmarks.put(key(userId, lessonId), status);
                reply(exchange, 200, result(true, status == 1 ? "Bookmarked" : "Bookmark removed"));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("subtopicvideo/filterVideo")) {
                filterVideo(exchange);
            } else {
                reply(exchange, 404, result(false, "Not found: " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, result(false, "Bad request: " + e.getMessage()));
        }
    }

    private void videoOtp(HttpExchange exchange, String id) throws IOException {
        body(exchange);
        // the app asks by its lesson id ("Id"); the OTP is for that lesson's video
        String videoId = lessons.containsKey(id) ? lessons.get(id)[0] : id;
        if (videoId.isEmpty()) {
            reply(exchange, 400, result(false, "videoId is required"));
            return;
        }
        if (lessons.values().stream().noneMatch(lesson -> lesson[0].equals(videoId))) {
            reply(exchange, 404, result(false, "Video not found"));
            return;
        }
        String otp = "otp-" + UUID.randomUUID().toString().replace("-", "");
        otps.put(otp, videoId);
        JsonObject info = new JsonObject();
        info.addProperty("videoId", videoId);
        JsonObject data = new JsonObject();
        data.addProperty("playbackInfo",
                Base64.getEncoder().encodeToString(info.toString().getBytes(StandardCharsets.UTF_8)));
        JsonObject answer = new JsonObject();
        answer.addProperty("otp", otp);
        answer.add("data", data);
        reply(exchange, 200, answer);
    }

    private void filterVideo(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String userId = query.get("userId");
        String videoUrl = query.get("video_url");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String[]> lesson : lessons.entrySet()) {
            if (videoUrl != null && !videoUrl.equals(lesson.getValue()[0])) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("_id", lesson.getKey());
            item.addProperty("video_url", lesson.getValue()[0]);
            item.addProperty("video_title", lesson.getValue()[1]);
            Integer bookmark = bookmarks.get(key(userId, lesson.getKey()));
            item.addProperty("video_bookmark", bookmark != null && bookmark == 1);
            item.addProperty("video_attempted", isCompleted(userId, lesson.getKey()) ? 1 : 0);
            Integer rating = ratings.get(key(userId, lesson.getKey()));
            item.addProperty("video_rating", rating == null ? "0" : String.valueOf(rating));
            list.add(item);
        }
        reply(exchange, 200, list);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (text.trim().isEmpty()) {
                return new JsonObject();
            }
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("message", message);
        return answer;
    }

    private static void reply(HttpExchange exchange, int code, JsonElement answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the backend alone: prints its base URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }
}
