package stubs.push;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small working replacement of the push SDK's push server (not the real service): it certifies devices
 * (deviceCert.m), keeps their login state and flags, records read and click receipts and collected logs, and sends
 * pushes by publishing them on an MQTT broker (topic = app key, QoS 1) and queueing them for FCM delivery; it also
 * hosts the images rich pushes name (imageUrl).
 * Requests are one form field "d" in the SDK's AES scheme (com.tms.sdk.security.crypto.AesCipher); answers are
 * encrypted the same way, with the key the request was encrypted with.
 */
public final class PushServer {
    /** send() target meaning every registered device. */
    public static final String ALL = "ALL";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final byte[] IMAGE = image();

    /** A certified device: one per uuid and app key. */
    public static final class Device {
        public final String uuid, appKey, appUserId, encKey;
        public volatile String pushToken, appVer, custId, loginState = "N", notiFlag = "Y", mktFlag = "Y";

        Device(String uuid, String appKey, String appUserId, String encKey) {
            this.uuid = uuid;
            this.appKey = appKey;
            this.appUserId = appUserId;
            this.encKey = encKey;
        }
    }

    private final HttpServer http;
    private final String deviceCertKey;
    private final String brokerUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Map<String, String>> reads = new ArrayList<>();
    private final List<Map<String, String>> clicks = new ArrayList<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private final List<Map<String, String>> fcm = new ArrayList<>();
    private volatile String license, sdkHalt;
    private MqttClient publisher;

    private PushServer(int port, String deviceCertKey, String brokerUrl) throws IOException {
        this.deviceCertKey = deviceCertKey;
        this.brokerUrl = brokerUrl;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /**
     * Starts the server on 127.0.0.1:port (0: a free port). deviceCertKey is the key the SDK encrypts deviceCert.m
     * with (the caller takes it from the SDK's own PushSettings.getCipherKey()); brokerUrlOrNull the broker pushes
     * are published on, or null for none (devices are then told privateFlag "N").
     */
    public static PushServer start(int port, String deviceCertKey, String brokerUrlOrNull) throws IOException {
        PushServer server = new PushServer(port, deviceCertKey, brokerUrlOrNull);
        server.http.start();
        return server;
    }

    /** The SDK's server_url: requests go to url() + "deviceCert.m" etc. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/msg-api/";
    }

    /** The address of an image the server hosts for rich pushes (notiImg, thumbnail, c's img[]): a small PNG. */
    public String imageUrl(String name) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/img/" + name + ".png";
    }

    public String brokerUrl() {
        return brokerUrl;
    }

    public void stop() {
        http.stop(0);
        synchronized (this) {
            if (publisher != null) {
                try {
                    if (publisher.isConnected()) publisher.disconnect();
                    publisher.close();
                } catch (MqttException ignored) {
                }
                publisher = null;
            }
        }
    }

    /**
     * The licence answer of deviceCert.m ("license", "sdkHalt"); null leaves a field out, which is the default:
     * the server then tells the SDK nothing about its licence and the SDK's gate keeps what it has.
     */
    public void setLicense(String license, String sdkHalt) {
        this.license = license;
        this.sdkHalt = sdkHalt;
    }

    // ---- sending

    /**
     * Sends a push (protocol.md's message: i, notiTitle, notiMsg, t, ...) to the device with this appUserId, or to
     * every device for ALL or null: publishes it as one JSON object on the broker to each target's app key (QoS 1)
     * and queues it once per target for FCM delivery. Returns the number of target devices (0: none registered).
     */
    public int send(String appUserIdOrAll, Map<String, String> payload) throws MqttException {
        Set<String> topics = new LinkedHashSet<>();
        int count = 0;
        synchronized (this) {
            for (Device device : devices.values()) {
                if (appUserIdOrAll == null || ALL.equals(appUserIdOrAll) || device.appUserId.equals(appUserIdOrAll)) {
                    topics.add(device.appKey);
                    fcm.add(new LinkedHashMap<>(payload));
                    count++;
                }
            }
        }
        if (brokerUrl != null) {
            byte[] message = GSON.toJson(payload).getBytes(StandardCharsets.UTF_8);
            for (String topic : topics) publisher().publish(topic, message, 1, false);
        }
        return count;
    }

    /** The payloads queued for FCM since the last call, oldest first; the queue is emptied. */
    public synchronized List<Map<String, String>> takeFcm() {
        List<Map<String, String>> taken = new ArrayList<>(fcm);
        fcm.clear();
        return taken;
    }

    private synchronized MqttClient publisher() throws MqttException {
        if (publisher == null) {
            publisher = new MqttClient(brokerUrl, "pushsrv" + randomText(12), new MemoryPersistence());
        }
        if (!publisher.isConnected()) {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            publisher.connect(options);
        }
        return publisher;
    }

    // ---- state for the tests

    public synchronized Collection<Device> devices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized Device device(String appUserId) {
        for (Device device : devices.values()) {
            if (device.appUserId.equals(appUserId)) return device;
        }
        return null;
    }

    /** Read receipts: appUserId, msgId, workday. */
    public synchronized List<Map<String, String>> reads() {
        return new ArrayList<>(reads);
    }

    /** Click receipts: appUserId, msgId, linkSeq, linkUrl, msgPushType, workday. */
    public synchronized List<Map<String, String>> clicks() {
        return new ArrayList<>(clicks);
    }

    /** Collected logs: appUserId, apiLogs and privateLogs (JSON text). */
    public synchronized List<Map<String, String>> logs() {
        return new ArrayList<>(logs);
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String api = path.substring(path.lastIndexOf('/') + 1);
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/img/")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, IMAGE.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(IMAGE);
                }
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String d = formField(readAll(exchange.getRequestBody()), "d");
            String answer;
            if ("deviceCert.m".equals(api)) {
                answer = deviceCert(d);
            } else if (Arrays.asList("login.m", "logout.m", "setConfig.m", "readMsg.m", "clickMsg.m", "collectLog.m").contains(api)) {
                answer = call(api, d);
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private String deviceCert(String d) {
        JsonObject req;
        try {
            req = JsonParser.parseString(decrypt(d, deviceCertKey)).getAsJsonObject();
        } catch (Exception e) {
            return error("900", "the request cannot be read");
        }
        String uuid = str(req, "uuid"), appKey = str(req, "appKey"), custId = str(req, "custId");
        Device device;
        synchronized (this) {
            device = devices.get(uuid + "|" + appKey);
            if (device == null) {
                String appUserId;
                do {
                    appUserId = "U" + randomText(15);
                } while (device(appUserId) != null);
                device = new Device(uuid, appKey, appUserId, randomText(16));
                devices.put(uuid + "|" + appKey, device);
            }
            device.pushToken = str(req, "pushToken");
            device.appVer = str(req, "appVer");
            if (custId != null && !custId.isEmpty()) {
                device.custId = custId;
                device.loginState = "Y";
            }
        }
        JsonObject answer = ok();
        answer.addProperty("appUserId", device.appUserId);
        answer.addProperty("encKey", device.encKey);
        if (license != null) answer.addProperty("license", license);
        if (sdkHalt != null) answer.addProperty("sdkHalt", sdkHalt);
        answer.addProperty("collectApiLogFlag", "Y");
        answer.addProperty("collectPrivateLogFlag", "N");
        answer.addProperty("notiFlag", device.notiFlag);
        answer.addProperty("mktFlag", device.mktFlag);
        answer.addProperty("privateFlag", brokerUrl != null ? "Y" : "N");
        if (brokerUrl != null) answer.addProperty("privateProtocol", "T");
        return encrypt(answer.toString(), deviceCertKey);
    }

    /** The calls after deviceCert.m: d = E(encKey, {"id": appUserId, "data": E(encKey, params)}). */
    private String call(String api, String d) {
        Device device = null;
        JsonObject req = null;
        for (Device candidate : devices()) {
            try {
                JsonObject wrapper = JsonParser.parseString(decrypt(d, candidate.encKey)).getAsJsonObject();
                if (candidate.appUserId.equals(str(wrapper, "id"))) {
                    req = JsonParser.parseString(decrypt(str(wrapper, "data"), candidate.encKey)).getAsJsonObject();
                    device = candidate;
                    break;
                }
            } catch (Exception ignored) {
            }
        }
        if (device == null) return error("901", "unknown device, deviceCert first");
        JsonObject answer = ok();
        synchronized (this) {
            switch (api) {
                case "login.m":
                    device.custId = str(req, "custId");
                    device.loginState = "Y";
                    break;
                case "logout.m":
                    device.custId = null;
                    device.loginState = "N";
                    break;
                case "setConfig.m":
                    device.notiFlag = str(req, "notiFlag");
                    device.mktFlag = str(req, "mktFlag");
                    if (str(req, "loginState") != null && !str(req, "loginState").isEmpty()) device.loginState = str(req, "loginState");
                    break;
                case "readMsg.m":
                    record(reads, device, req, "reads");
                    break;
                case "clickMsg.m":
                    record(clicks, device, req, "clicks");
                    break;
                default: // collectLog.m
                    Map<String, String> log = new LinkedHashMap<>();
                    log.put("appUserId", device.appUserId);
                    log.put("apiLogs", req.has("apiLogs") ? req.get("apiLogs").toString() : null);
                    log.put("privateLogs", req.has("privateLogs") ? req.get("privateLogs").toString() : null);
                    logs.add(log);
            }
        }
        if (api.equals("login.m") || api.equals("logout.m") || api.equals("setConfig.m")) {
            answer.addProperty("notiFlag", device.notiFlag);
            answer.addProperty("mktFlag", device.mktFlag);
        }
        return encrypt(answer.toString(), device.encKey);
    }

    private static void record(List<Map<String, String>> into, Device device, JsonObject req, String name) {
        if (!req.has(name) || !req.get(name).isJsonArray()) return;
        for (JsonElement element : req.getAsJsonArray(name)) {
            if (!element.isJsonObject()) continue;
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("appUserId", device.appUserId);
            for (String key : element.getAsJsonObject().keySet()) entry.put(key, str(element.getAsJsonObject(), key));
            into.add(entry);
        }
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "000");
        answer.addProperty("msg", "success");
        return answer;
    }

    /** An answer the SDK cannot decrypt, so it reads it as plain JSON. */
    private static String error(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer.toString();
    }

    private static String str(JsonObject json, String name) {
        JsonElement value = json.get(name);
        if (value == null || value.isJsonNull()) return null;
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private String randomText(int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) text.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        return text.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static byte[] image() {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) image.setRGB(x, y, x < 32 ? 0x2060c0 : 0xf0a020);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- the SDK's AES scheme: AES/CBC/PKCS5Padding, key = UTF-8 bytes, IV = first 16 key bytes, Base64 text

    static String encrypt(String plain, String key) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String text, String key) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
        return cipher;
    }

    /**
     * Starts mosquitto and the push server (args: [httpPort [brokerPort]], 0 or none for free ports) and prints
     * their addresses and the system properties that point the app's SDK at them. The deviceCert key is the SDK's
     * own, taken from its PushSettings in this JVM.
     */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int brokerPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        Mosquitto broker = Mosquitto.start(brokerPort);
        PushServer server = start(httpPort, com.tms.sdk.common.util.PushSettings.getCipherKey(), broker.url());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            broker.stop();
        }));
        System.out.println("push server: " + server.url());
        System.out.println("MQTT broker: " + broker.url());
        System.out.println("-Dkr.ac.daldator.attendance.push.server=" + server.url()
                + " -Dkr.ac.daldator.attendance.push.broker=" + broker.url());
        Thread.currentThread().join();
    }
}
