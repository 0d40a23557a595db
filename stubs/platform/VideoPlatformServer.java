/*
 * STAND-IN for the video platform, its telemetry and metrics endpoints, which can't be had here.
 * A small working HTTP server on 127.0.0.1 serving files it holds (all generated here, all tiny and clear):
 *   GET  /api/meta/{videoId}[/player/{playerId}]  meta JSON per video id (404 {"message"} for an unknown id);
 *                                                 demo0003's alone lists the refusal's code 4031 in dash.errorCodesAL3
 *   GET  /api/meta/language/{code}                the language dictionary (DIRECTION, DICTIONARY, ERROR_CODE_MAP); POST too
 *   GET  /media/{videoId}/manifest.mpd            DASH manifest (one audio Representation: init.mp4 + seg1.m4s,
 *                                                 fragmented MP4 with AAC-LC audio (8 kHz mono, silent frames),
 *                                                 a Widevine ContentProtection with its pssh, samples flagged as protected
 *                                                 (cenc sample entry + senc; their bytes stay clear), so the player needs the
 *                                                 licence, which is refused; one WebVTT text Representation)
 *   GET  /media/{videoId}/init.mp4, seg1.m4s, captions.vtt, poster.png
 *   GET  /media/tone.wav                          a 1 s silent WAV, for plain-URL playback
 *   POST /api/wv... or /api/license...            the DRM licence endpoint: kept (see received()), always refuses
 *                                                 (403 {code, message}); also served over HTTPS (TLS key license-server.p12,
 *                                                 as the licence host drm.license-server.example that the meta names), at
 *                                                 "welnevio.license"
 *   POST anything else (/api/v2/ metrics sessions, /api/usage/log/, /api/crash/log, /api/v2/feedback):
 *                                                 kept (see received()), answered 200 {"sessionId": ...}
 *   GET  /received                                what was posted, as a JSON array
 * start() sets the system property "welnevio.platform" (http://127.0.0.1:PORT) that the code reads where it uses
 * a platform URL.
 */
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class VideoPlatformServer {
    public static final String PROPERTY = "welnevio.platform";
    /** The video ids the stand-in holds. */
    public static final String VIDEO_ID = "demo0001";
    public static final String SECOND_VIDEO_ID = "demo0002";
    /** Its meta's dash.errorCodesAL3 lists the licence refusal's code (4031). */
    public static final String AL3_VIDEO_ID = "demo0003";

    /** One post that reached the stand-in. */
    public static final class Received {
        public final String path;
        public final String body;

        Received(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private static VideoPlatformServer instance;

    private final HttpServer server;
    /** The licence endpoint over HTTPS, as the SDK's licence fetcher only speaks TLS to *.license-server.example. */
    private final HttpsServer licenseServer;
    private final String origin;
    private final Map<String, String> titles = new ConcurrentHashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    private VideoPlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        titles.put(VIDEO_ID, "Demo lesson");
        titles.put(SECOND_VIDEO_ID, "Second demo lesson");
        titles.put(AL3_VIDEO_ID, "Third demo lesson");
        server.createContext("/", this::handle);
        server.start();
        licenseServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try (java.io.InputStream key = new java.io.FileInputStream("stubs/platform/license-server.p12")) {
            java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
            store.load(key, "KEYSTORE_PASSWORD".toCharArray());
            javax.net.ssl.KeyManagerFactory keys = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
            keys.init(store, "KEYSTORE_PASSWORD".toCharArray());
            javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            licenseServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        licenseServer.createContext("/", this::handle);
        licenseServer.start();
    }

    /** Starts the stand-in once per process and points the code's platform URLs at it. */
    public static synchronized VideoPlatformServer start() throws IOException {
        if (instance == null) {
            instance = new VideoPlatformServer();
            System.setProperty(PROPERTY, instance.origin);
            System.setProperty("welnevio.license", "https://127.0.0.1:" + instance.licenseServer.getAddress().getPort());
        }
        return instance;
    }

    public String origin() {
        return origin;
    }

    /** What was posted so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The posts whose path starts with the prefix, e.g. "/api/usage/log". */
    public List<Received> received(String pathPrefix) {
        List<Received> result = new ArrayList<>();
        for (Received r : received()) {
            if (r.path.startsWith(pathPrefix)) {
                result.add(r);
            }
        }
        return result;
    }

    public void stop() {
        server.stop(0);
        licenseServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                if (path.contains("/wv") || path.startsWith("/api/license")) {
                    received.add(new Received(path, body));
                    JsonObject refusal = new JsonObject();
                    refusal.addProperty("code", 4031);
                    refusal.addProperty("message", "Licence refused by the video platform stand-in");
                    send(exchange, 403, "application/json", bytes(refusal.toString()));
                    return;
                }
                if (path.startsWith("/api/meta/language/")) {
                    // the SDK's DirectFetcher asks for the dictionary by POST
                    send(exchange, 200, "application/json", bytes(language(path.substring("/api/meta/language/".length()))));
                    return;
                }
                received.add(new Received(path, body));
                JsonObject ok = new JsonObject();
                ok.addProperty("sessionId", "session-" + received.size());
                ok.addProperty("status", "ok");
                send(exchange, 200, "application/json", bytes(ok.toString()));
                return;
            }
            if (path.equals("/received")) {
                JsonArray array = new JsonArray();
                for (Received r : received()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("path", r.path);
                    o.addProperty("body", r.body);
                    array.add(o);
                }
                send(exchange, 200, "application/json", bytes(array.toString()));
                return;
            }
            if (path.startsWith("/api/meta/language/")) {
                send(exchange, 200, "application/json", bytes(language(path.substring("/api/meta/language/".length()))));
                return;
            }
            if (path.startsWith("/api/meta/")) {
                String id = path.substring("/api/meta/".length()).split("/")[0];
                if (!titles.containsKey(id)) {
                    send(exchange, 404, "application/json", bytes("{\"message\":\"Video not found\"}"));
                    return;
                }
                send(exchange, 200, "application/json", bytes(meta(id)));
                return;
            }
            if (path.equals("/media/tone.wav")) {
                send(exchange, 200, "audio/wav", wav());
                return;
            }
            if (path.startsWith("/media/")) {
                String[] parts = path.substring("/media/".length()).split("/");
                if (parts.length == 2 && titles.containsKey(parts[0])) {
                    switch (parts[1]) {
                        case "manifest.mpd":
                            send(exchange, 200, "application/dash+xml", bytes(mpd(parts[0])));
                            return;
                        case "init.mp4":
                            send(exchange, 200, "audio/mp4", initSegment());
                            return;
                        case "seg1.m4s":
                            send(exchange, 200, "audio/mp4", mediaSegment());
                            return;
                        case "captions.vtt":
                            send(exchange, 200, "text/vtt", bytes(vtt(parts[0])));
                            return;
                        case "poster.png":
                            send(exchange, 200, "image/png", png());
                            return;
                        default:
                    }
                }
            }
            send(exchange, 404, "text/plain", bytes("not found"));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", bytes(String.valueOf(e)));
        }
    }

    // ---- the files it holds

    private String meta(String id) {
        String media = origin + "/media/" + id;
        JsonObject meta = new JsonObject();
        JsonArray tech = new JsonArray();
        tech.add("dash");
        meta.add("tech", tech);
        meta.addProperty("title", titles.get(id));
        meta.addProperty("description", "A short clear test stream served by the stand-in");
        meta.addProperty("duration", "2");
        meta.addProperty("audioOnly", false);
        meta.addProperty("aspectRatio", 1.7778);
        meta.addProperty("ralroniaBranding", false);
        JsonObject dash = new JsonObject();
        dash.addProperty("manifest", media + "/manifest.mpd");
        JsonObject servers = new JsonObject();
        // as the platform gives it: a template whose ":authToken" the cast player fills (CastPlayer.buildSourceUrl)
        servers.addProperty("com.widevine.alpha", "https://drm.license-server.example/api/license/wv/:authToken");
        dash.add("licenseServers", servers);
        dash.add("fallbackLicenseServers", new JsonArray());
        JsonArray errorCodesAL3 = new JsonArray();
        if (AL3_VIDEO_ID.equals(id)) {
            errorCodesAL3.add(4031);
        }
        dash.add("errorCodesAL3", errorCodesAL3);
        dash.addProperty("enforceAL3", false);
        meta.add("dash", dash);
        JsonArray captions = new JsonArray();
        JsonObject caption = new JsonObject();
        caption.addProperty("url", media + "/captions.vtt");
        caption.addProperty("lang", "en");
        caption.addProperty("label", "English");
        caption.addProperty("isDefault", true);
        caption.addProperty("captionName", "English");
        captions.add(caption);
        meta.add("captions", captions);
        JsonArray chapters = new JsonArray();
        JsonObject chapter = new JsonObject();
        chapter.addProperty("title", "Start");
        chapter.addProperty("startTime", 0);
        chapters.add(chapter);
        meta.add("chapters", chapters);
        JsonArray posters = new JsonArray();
        JsonObject poster = new JsonObject();
        poster.addProperty("url", media + "/poster.png");
        poster.addProperty("height", 90);
        posters.add(poster);
        meta.add("posters", posters);
        JsonObject language = new JsonObject();
        language.addProperty("id", "en");
        language.addProperty("name", "English");
        language.addProperty("language", "en");
        language.addProperty("hash", "stand-in-1");
        language.addProperty("direction", "ltr");
        meta.add("language", language);
        JsonObject options = new JsonObject();
        options.addProperty("enableCaptionSearch", true);
        options.addProperty("enableChapters", true);
        options.addProperty("enableReportBug", true);
        options.addProperty("enableSaveOffline", true);
        options.addProperty("showCaptionsControl", true);
        options.addProperty("showQualityControl", true);
        options.addProperty("showSpeedControl", true);
        options.addProperty("skipDuration", 10);
        JsonObject playerConfig = new JsonObject();
        playerConfig.add("options", options);
        meta.add("playerConfig", playerConfig);
        return meta.toString();
    }

    private static String language(String code) {
        JsonObject playerUi = new JsonObject();
        playerUi.addProperty("VDO_WAITING_FOR_VIDEO", "Waiting for video");
        playerUi.addProperty("TYPE_HERE", "Type here");
        JsonObject errorCodes = new JsonObject();
        errorCodes.addProperty("LICENSE", "This video can't be played on this device (licence refused).");
        errorCodes.addProperty("NOT_FOUND", "This video was not found.");
        JsonObject dictionary = new JsonObject();
        dictionary.add("PLAYER_UI", playerUi);
        dictionary.add("ERROR_CODES", errorCodes);
        JsonObject map = new JsonObject();
        map.add("LICENSE", codes(2011, 2012, 2013, 4031));
        map.add("NOT_FOUND", codes(5135));
        JsonObject root = new JsonObject();
        root.addProperty("LANGUAGE", code);
        root.addProperty("DIRECTION", "ltr");
        root.add("DICTIONARY", dictionary);
        root.add("ERROR_CODE_MAP", map);
        return root.toString();
    }

    private static JsonObject codes(int... values) {
        JsonArray array = new JsonArray();
        for (int v : values) {
            array.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("codes", array);
        return o;
    }

    private static String vtt(String id) {
        return "WEBVTT\n\n00:00:00.000 --> 00:00:01.000\nWelcome to the demo lesson\n\n"
                + "00:00:01.000 --> 00:00:02.000\nThis caption comes from the stand-in\n";
    }

    private String mpd(String id) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\""
                + " mediaPresentationDuration=\"PT2.048S\" minBufferTime=\"PT1S\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\">\n"
                + " <Period id=\"0\" start=\"PT0S\">\n"
                + "  <AdaptationSet id=\"0\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"en\">\n"
                + "   <ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\"/>\n"
                + "   <ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\">"
                + "<cenc:pssh>" + Base64.getEncoder().encodeToString(pssh()) + "</cenc:pssh></ContentProtection>\n"
                + "   <Representation id=\"audio\" bandwidth=\"16000\" codecs=\"mp4a.40.2\" audioSamplingRate=\"" + RATE + "\">\n"
                + "    <SegmentList timescale=\"" + RATE + "\" duration=\"" + FRAMES * 1024 + "\">\n"
                + "     <Initialization sourceURL=\"init.mp4\"/>\n"
                + "     <SegmentURL media=\"seg1.m4s\"/>\n"
                + "    </SegmentList>\n"
                + "   </Representation>\n"
                + "  </AdaptationSet>\n"
                + "  <AdaptationSet id=\"1\" contentType=\"text\" mimeType=\"text/vtt\" lang=\"en\">\n"
                + "   <Representation id=\"captions\" bandwidth=\"256\"><BaseURL>captions.vtt</BaseURL></Representation>\n"
                + "  </AdaptationSet>\n"
                + " </Period>\n"
                + "</MPD>\n";
    }

    // ---- tiny media, built here: 8 kHz mono silence (the WAV as 16-bit PCM, the DASH stream as AAC-LC)

    private static final int RATE = 8000;
    /** AAC frames (1024 samples each) in the DASH segment: about 2 s. */
    private static final int FRAMES = 16;
    /** One silent AAC-LC mono frame (a single channel element with no spectral data). */
    private static final byte[] SILENT_AAC_FRAME = {0x01, 0x40, 0x20, 0x07};

    private static byte[] wav() {
        int dataSize = RATE * 2; // 1 s
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put(bytes("RIFF")).putInt(36 + dataSize).put(bytes("WAVE"));
        b.put(bytes("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put(bytes("data")).putInt(dataSize);
        return b.array();
    }

    private static byte[] pssh() {
        byte[] keyId = new byte[16];
        for (int i = 0; i < 16; i++) {
            keyId[i] = (byte) (0x10 + i);
        }
        byte[] data = new byte[2 + keyId.length];
        data[0] = 0x12; // Widevine header field 2: key id
        data[1] = 0x10;
        System.arraycopy(keyId, 0, data, 2, keyId.length);
        ByteBuffer b = ByteBuffer.allocate(32 + data.length);
        b.putInt(32 + data.length).put(bytes("pssh")).putInt(0);
        b.putLong(0xedef8ba979d64aceL).putLong(0xa3c827dcd51d21edL);
        b.putInt(data.length).put(data);
        return b.array();
    }

    private static byte[] initSegment() {
        byte[] ftyp = box("ftyp", concat(bytes("iso6"), u32(0), bytes("iso6"), bytes("dash")));
        byte[] mvhd = box("mvhd", concat(u32(0), u32(0), u32(0), u32(1000), u32(0), u32(0x00010000), u16(0x0100), u16(0),
                u32(0), u32(0), matrix(), new byte[24], u32(2)));
        byte[] tkhd = box("tkhd", concat(u32(3), u32(0), u32(0), u32(1), u32(0), u32(0), u32(0), u32(0), u16(0), u16(0),
                u16(0x0100), u16(0), matrix(), u32(0), u32(0)));
        byte[] mdhd = box("mdhd", concat(u32(0), u32(0), u32(0), u32(RATE), u32(0), u16(0x15c7), u16(0)));
        byte[] hdlr = box("hdlr", concat(u32(0), u32(0), bytes("soun"), new byte[12], bytes("SoundHandler\0")));
        byte[] smhd = box("smhd", concat(u32(0), u16(0), u16(0)));
        byte[] dinf = box("dinf", box("dref", concat(u32(0), u32(1), box("url ", u32(1)))));
        // esds: ES descriptor > decoder config (AAC, audio stream) > AudioSpecificConfig (AAC-LC, 8 kHz, mono) + SL config
        byte[] decoderSpecificInfo = {0x05, 2, 0x15, (byte) 0x88};
        byte[] decoderConfig = concat(new byte[]{0x04, 17, 0x40, 0x15, 0, 0x06, 0}, u32(16000), u32(16000), decoderSpecificInfo);
        byte[] esDescriptor = concat(new byte[]{0x03, 25, 0, 0, 0}, decoderConfig, new byte[]{0x06, 1, 0x02});
        // protected audio: an 'enca' entry whose sinf names the original format, the cenc scheme and the key id
        byte[] keyId = java.util.Arrays.copyOfRange(pssh(), 34, 50);
        byte[] sinf = box("sinf", concat(box("frma", bytes("mp4a")), box("schm", concat(u32(0), bytes("cenc"), u32(0x00010000))),
                box("schi", box("tenc", concat(u32(0), new byte[]{0, 0, 1, 8}, keyId)))));
        byte[] mp4a = box("enca", concat(new byte[6], u16(1), u16(0), u16(0), u32(0), u16(1), u16(16), u16(0), u16(0),
                u32(RATE << 16), box("esds", concat(u32(0), esDescriptor)), sinf));
        byte[] stbl = box("stbl", concat(box("stsd", concat(u32(0), u32(1), mp4a)), box("stts", concat(u32(0), u32(0))),
                box("stsc", concat(u32(0), u32(0))), box("stsz", concat(u32(0), u32(0), u32(0))), box("stco", concat(u32(0), u32(0)))));
        byte[] minf = box("minf", concat(smhd, dinf, stbl));
        byte[] trak = box("trak", concat(tkhd, box("mdia", concat(mdhd, hdlr, minf))));
        byte[] mvex = box("mvex", box("trex", concat(u32(0), u32(1), u32(1), u32(0), u32(0), u32(0))));
        return concat(ftyp, box("moov", concat(mvhd, trak, mvex)));
    }

    private static byte[] mediaSegment() {
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int i = 0; i < FRAMES; i++) {
            entries.writeBytes(u32(1024));
            entries.writeBytes(u32(SILENT_AAC_FRAME.length));
            frames.writeBytes(SILENT_AAC_FRAME);
        }
        int trunSize = 8 + 12 + entries.size();
        byte[] senc = box("senc", concat(u32(0), u32(FRAMES), new byte[8 * FRAMES])); // an 8-byte IV per sample
        int trafSize = 8 + 16 + 20 + senc.length + trunSize;
        int moofSize = 8 + 16 + trafSize;
        byte[] trun = box("trun", concat(u32(0x000301), u32(FRAMES), u32(moofSize + 8), entries.toByteArray()));
        byte[] traf = box("traf", concat(box("tfhd", concat(u32(0x020000), u32(1))), box("tfdt", concat(u32(0x01000000), u32(0), u32(0))), senc, trun));
        byte[] moof = box("moof", concat(box("mfhd", concat(u32(0), u32(1))), traf));
        return concat(moof, box("mdat", frames.toByteArray()));
    }

    /** A 160x90 solid dark-blue PNG. */
    private static byte[] png() {
        int w = 160, h = 90;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(0x1a);
                raw.write(0x23);
                raw.write(0x7e);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buf, 0, deflater.deflate(buf));
        }
        return concat(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'},
                chunk("IHDR", concat(u32(w), u32(h), new byte[]{8, 2, 0, 0, 0})),
                chunk("IDAT", compressed.toByteArray()), chunk("IEND", new byte[0]));
    }

    // ---- helpers

    private static byte[] chunk(String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(bytes(type));
        crc.update(data);
        return concat(u32(data.length), bytes(type), data, u32((int) crc.getValue()));
    }

    private static byte[] box(String type, byte[] payload) {
        return concat(u32(8 + payload.length), bytes(type), payload);
    }

    private static byte[] matrix() {
        return concat(u32(0x00010000), u32(0), u32(0), u32(0), u32(0x00010000), u32(0), u32(0), u32(0), u32(0x40000000));
    }

    private static byte[] u32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    private static byte[] u16(int v) {
        return ByteBuffer.allocate(2).putShort((short) v).array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return out.toByteArray();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in alone (for a manual look): prints its origin and serves until killed. */
    public static void main(String[] args) throws Exception {
        System.out.println(start().origin());
        Thread.currentThread().join();
    }
}
