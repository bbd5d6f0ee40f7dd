// Stand-in for the game's own servers (flights/config, server time, redeem credits, leaderboards, how-to-win files, picture zips).
package com.alvolor.standin.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain stand-in for the game's own servers, on the JDK's HTTP server, bound to 127.0.0.1. It
 * answers the plain endpoints the code calls, on the code's own paths (the app's network layer
 * keeps the path and swaps scheme, host and port for this server's: system property
 * {@code sharedlibs.server} or {@code HttpRequest.setServer("http://127.0.0.1:PORT")}):
 * <ul>
 * <li>/alvolorFlights/getData.php: the config it was given (a solitaireAndroidConfig.json) as flight
 * data lines, or for appName "platform.kaAppUpdates" the app-update data set with setAppUpdate;</li>
 * <li>/alvolorPlatform/getServersideTimestamp.php: the current unix time (plus setClockOffset);</li>
 * <li>/alvolorPlatform2/redeemCredits.php: the newest credit added for the uid, signed as
 * RedeemCreditsChecker checks it;</li>
 * <li>/alvolorLeaderboards/addScore.php and getAllTimeScoresByStageNum.php: scores kept in memory,
 * the best per player and stage;</li>
 * <li>.../uploadFileToS3.php: stores the file, served back at /solitaire_classic/FILENAME (how the
 * how-to-win steps are downloaded);</li>
 * <li>/solitaire_classic/[VERSION/]{pictures,cardBack,background/portrait,background/landscape,
 * profile,preview,other}/NAME.zip: a zip of placeholder PNGs built on the fly.</li>
 * </ul>
 * Signed requests are checked as the platform does (md5(md5(value of the key param) + all values in
 * key order)); a wrong hash gets "Error::0000003". Obfuscated requests never reach it.
 */
public final class GameServer {

    public static final String APP_UPDATES_APP_NAME = "platform.kaAppUpdates";
    private static final String WRONG_HASH = "Error::0000003";
    private static final String GENERIC_ERROR = "Error::0000001";
    private static final Pattern PICTURE_PATH = Pattern.compile(
            "/solitaire_classic/(?:([0-9][0-9.]*)/)?(pictures|cardBack|background/portrait|background/landscape|profile|preview|other)/([^/]+)\\.zip");

    /** Paths and parameters of every request, in arrival order (for tests). */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();

    private HttpServer server;
    private ExecutorService executor;
    private volatile String flightsAnswer;
    private volatile long clockOffsetSeconds;
    private final Map<String, String> appUpdateRows = new ConcurrentHashMap<>();
    private final Map<String, String> credits = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Score>> leaderboards = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private static final class Score {
        String name;
        long score;
        String date;
        boolean ascending;
    }

    public GameServer() {
    }

    /** @param configJson the config the flights endpoint serves (solitaireAndroidConfig.json text) */
    public GameServer(String configJson) {
        setConfig(configJson);
    }

    /** Starts on 127.0.0.1 at a free port (see getPort). */
    public GameServer start() throws IOException {
        return start(0);
    }

    public synchronized GameServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "GameServerStandIn");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's server setting, e.g. "http://127.0.0.1:8080". */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * The config served from now on: every top-level array is a table, each row one data line
     * (values as text); a top-level "flight" number is the flight. Null: the flights endpoint
     * answers an error, as a server without a config would.
     */
    public void setConfig(String configJson) {
        flightsAnswer = configJson == null ? null : toFlightLines(configJson);
    }

    /**
     * The app-update data KaAppUpdates reads for the package: latestBuild (a version name such
     * as "99.0"), and whether the update is optional or required. Shown at once: showUpdate 1,
     * any system version, no reminder interval, no popup delays.
     */
    public void setAppUpdate(String packageName, String latestBuild, boolean optional) {
        appUpdateRows.put(packageName, "key=" + packageName + ";latestBuild=" + latestBuild + ";showUpdate=1"
                + ";lowestSupportedSystemVersion=1;optionalReminderInterval=0;isOptional=" + (optional ? "1" : "0"));
    }

    /**
     * A credit for the device uid, dated now and not claimed: the redeem-credits answer for that uid
     * holds the newest one. type: coin, noAds, optOut, item or levels.
     */
    public void addCredit(String uid, String type, int amount, String metaData) {
        credits.put(uid.toLowerCase(Locale.ENGLISH), uid + "\n" + type + "\n" + amount + "\n" + metaData + "\n"
                + System.currentTimeMillis() / 1000);
    }

    /**
     * One credit as the redeem-credits answer carries it, with its verifyRedeemHash computed as
     * RedeemCreditsChecker recomputes it: md5 of md5(lower-case uid), amount, appName, claimed,
     * metaData, time, type and the lower-case uid, concatenated.
     */
    public static String creditJson(String uid, String appName, String type, int amount, String metaData,
                                    long timeSeconds, boolean claimed) {
        String lowercaseUid = uid.toLowerCase(Locale.ENGLISH);
        String claimedText = claimed ? "1" : "0";
        String hash = md5(md5(lowercaseUid) + amount + appName + claimedText + metaData + timeSeconds + type
                + lowercaseUid);
        return "{\"uid\":" + MiniJson.quote(uid) + ",\"appName\":" + MiniJson.quote(appName)
                + ",\"time\":\"" + timeSeconds + "\",\"amount\":\"" + amount + "\",\"type\":" + MiniJson.quote(type)
                + ",\"claimed\":\"" + claimedText + "\",\"metaData\":" + MiniJson.quote(metaData)
                + ",\"verifyRedeemHash\":\"" + hash + "\"}";
    }

    /** The server clock runs this many seconds ahead of (or, negative, behind) this machine's. */
    public void setClockOffset(long seconds) {
        clockOffsetSeconds = seconds;
    }

    public byte[] getFile(String filename) {
        return files.get(filename);
    }

    /* ---------------------------------------------------------------------------------------- */

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
            paths.add(path);
            forms.add(form);

            boolean head = "HEAD".equals(exchange.getRequestMethod());
            switch (path) {
                case "/alvolorFlights/getData.php":
                    sendText(exchange, flights(form));
                    return;
                case "/alvolorPlatform/getServersideTimestamp.php":
                    sendText(exchange, "status=ok;;;timestamp=" + (System.currentTimeMillis() / 1000 + clockOffsetSeconds));
                    return;
                case "/alvolorPlatform2/redeemCredits.php":
                    sendText(exchange, redeemCredits(form));
                    return;
                case "/alvolorLeaderboards/addScore.php":
                    sendText(exchange, addScore(form));
                    return;
                case "/alvolorLeaderboards/getAllTimeScoresByStageNum.php":
                    sendText(exchange, allTimeScores(form));
                    return;
                default:
                    break;
            }

            if (path.endsWith("/uploadFileToS3.php")) {
                boolean stored = upload(form);
                send(exchange, stored ? 200 : 400, (stored ? "status=ok" : WRONG_HASH).getBytes(StandardCharsets.UTF_8), false);
                return;
            }

            byte[] file = path.startsWith("/solitaire_classic/") ? files.get(path.substring("/solitaire_classic/".length())) : null;
            if (file == null) {
                Matcher picture = PICTURE_PATH.matcher(path);
                if (picture.matches()) {
                    String name = picture.group(3);
                    boolean sized = picture.group(1) == null
                            && (picture.group(2).equals("pictures") || picture.group(2).startsWith("background/"));
                    if (sized && (name.endsWith("_350") || name.endsWith("_700"))) {
                        name = name.substring(0, name.length() - 4);
                    }
                    file = PlaceholderPictures.zip(picture.group(2), name);
                }
            }
            if (file != null) {
                send(exchange, 200, file, head);
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), head);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, (GENERIC_ERROR + " " + e).getBytes(StandardCharsets.UTF_8), false);
        } finally {
            exchange.close();
        }
    }

    private String flights(Map<String, String> form) {
        if (!signed(form, "udid")) {
            return WRONG_HASH;
        }
        if (APP_UPDATES_APP_NAME.equals(form.get("appName"))) {
            StringBuilder answer = new StringBuilder("status=ok\nflight=0\nflight=0\n");
            int id = 1;
            for (String row : appUpdateRows.values()) {
                answer.append("dataType=applications;;;dataValue=").append(row).append(";;;dataId=").append(id++).append('\n');
            }
            if (!appUpdateRows.isEmpty()) {
                answer.append("dataType=config;;;dataValue=key=ShowRequiredPopupDelayHrs;value=0;;;dataId=").append(id++).append('\n');
                answer.append("dataType=config;;;dataValue=key=ShowOptionalPopupDelayHrs;value=0;;;dataId=").append(id).append('\n');
            }
            return answer.toString();
        }
        String answer = flightsAnswer;
        return answer != null ? answer : GENERIC_ERROR + " no config";
    }

    private String redeemCredits(Map<String, String> form) {
        if (!signed(form, "uid")) {
            return WRONG_HASH;
        }
        String uid = form.get("uid");
        String credit = uid == null ? null : credits.get(uid.toLowerCase(Locale.ENGLISH));
        StringBuilder answer = new StringBuilder("{\"status\":\"ok\",\"result\":[");
        if (credit != null) {
            String[] parts = credit.split("\n", -1);
            answer.append(creditJson(parts[0], form.get("appName"), parts[1], Integer.parseInt(parts[2]), parts[3],
                    Long.parseLong(parts[4]), false));
        }
        return answer.append("]}").toString();
    }

    private String addScore(Map<String, String> form) {
        if (!signed(form, "uid")) {
            return WRONG_HASH;
        }
        String uid = form.get("uid");
        long value = Long.parseLong(form.get("score"));
        boolean ascending = "asc".equals(form.get("order"));
        Map<String, Score> board = leaderboards.computeIfAbsent(boardKey(form), key -> new ConcurrentHashMap<>());
        synchronized (board) {
            Score score = board.get(uid);
            if (score == null || (ascending ? value < score.score : value > score.score)) {
                score = score == null ? new Score() : score;
                score.score = value;
                score.date = now();
                score.ascending = ascending;
                board.put(uid, score);
            }
            String name = form.get("name");
            score.name = name == null ? "" : name.replaceAll("[\r\n]", " ").replace(";;;", ";");
        }
        return "status=ok";
    }

    private String allTimeScores(Map<String, String> form) {
        if (!signed(form, "uid")) {
            return WRONG_HASH;
        }
        StringBuilder answer = new StringBuilder("status=ok");
        Map<String, Score> board = leaderboards.get(boardKey(form));
        if (board != null) {
            List<Map.Entry<String, Score>> rows;
            synchronized (board) {
                rows = new ArrayList<>(board.entrySet());
            }
            rows.sort((a, b) -> {
                int order = Long.compare(a.getValue().score, b.getValue().score);
                if (!a.getValue().ascending) {
                    order = -order;
                }
                return order != 0 ? order : a.getValue().date.compareTo(b.getValue().date);
            });
            for (Map.Entry<String, Score> row : rows) {
                answer.append("\nstageNum=").append(form.get("stageNum"))
                        .append(";;;name=").append(row.getValue().name)
                        .append(";;;score=").append(row.getValue().score)
                        .append(";;;date=").append(row.getValue().date)
                        .append(";;;uid=").append(row.getKey());
            }
        }
        return answer.toString();
    }

    private static String boardKey(Map<String, String> form) {
        return form.get("appName") + "|" + form.get("isSandbox") + "|" + form.get("stageNum");
    }

    /** Upload check: hash = md5 of md5(filename), acl, bucketName, contentType, data, filename. */
    private boolean upload(Map<String, String> form) {
        String filename = form.get("filename");
        String data = form.get("data");
        if (filename == null || data == null) {
            return false;
        }
        String hash = md5(md5(filename) + form.get("acl") + form.get("bucketName") + form.get("contentType") + data
                + filename);
        if (!hash.equals(form.get("hash"))) {
            return false;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException notBase64) {
            bytes = data.getBytes(StandardCharsets.UTF_8);
        }
        files.put(filename, bytes);
        return true;
    }

    /** The platform signature: md5(md5(value of the key param) + all other values in key order). */
    private static boolean signed(Map<String, String> form, String key) {
        String hash = form.get("hash");
        if (hash == null || form.get(key) == null) {
            return false;
        }
        TreeMap<String, String> sorted = new TreeMap<>(form);
        sorted.remove("hash");
        StringBuilder values = new StringBuilder();
        for (String value : sorted.values()) {
            values.append(value);
        }
        return hash.equals(md5(md5(form.get(key)) + values));
    }

    /* ---------------------------------------------------------------------------------------- */

    @SuppressWarnings("unchecked")
    private static String toFlightLines(String configJson) {
        Object parsed = MiniJson.parse(configJson);
        if (!(parsed instanceof Map)) {
            throw new IllegalArgumentException("the config is not a JSON object");
        }
        Map<String, Object> config = (Map<String, Object>) parsed;
        Object flight = config.get("flight");
        String flightNumber = flight instanceof Number ? String.valueOf(((Number) flight).longValue()) : "0";
        StringBuilder answer = new StringBuilder("status=ok\nflight=").append(flightNumber)
                .append("\nflight=").append(flightNumber).append('\n');
        int id = 1;
        for (Map.Entry<String, Object> table : config.entrySet()) {
            if (!(table.getValue() instanceof List)) {
                continue;
            }
            for (Object row : (List<Object>) table.getValue()) {
                if (!(row instanceof Map)) {
                    continue;
                }
                StringBuilder line = new StringBuilder();
                for (Map.Entry<String, Object> field : ((Map<String, Object>) row).entrySet()) {
                    String value = text(field.getValue());
                    // The client splits rows on ";" and fields on "=": such values (and nested
                    // objects) cannot travel in this format and are left out. An empty value is
                    // sent as "key=", which the client itself drops.
                    if (value == null || value.matches("(?s).*[;=\n].*")
                            || field.getKey().matches("(?s).*[;=\n].*")) {
                        System.err.println("GameServer: config " + table.getKey() + "." + field.getKey()
                                + " left out of the flight data (value cannot be sent)");
                        continue;
                    }
                    if (line.length() > 0) {
                        line.append(';');
                    }
                    line.append(field.getKey()).append('=').append(value);
                }
                answer.append("dataType=").append(table.getKey()).append(";;;dataValue=").append(line)
                        .append(";;;dataId=").append(id++).append('\n');
            }
        }
        return answer.toString();
    }

    private static String text(Object value) {
        if (value instanceof String || value instanceof Boolean || value instanceof Long) {
            return String.valueOf(value);
        }
        if (value instanceof Double) {
            double number = (Double) value;
            return number == Math.rint(number) && Math.abs(number) < 1e15 ? String.valueOf((long) number) : String.valueOf(number);
        }
        return null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String text, Map<String, String> form) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendText(HttpExchange exchange, String text) throws IOException {
        send(exchange, 200, text.getBytes(StandardCharsets.UTF_8), false);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, boolean head) throws IOException {
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * java com.alvolor.standin.gameserver.GameServer PORT [CONFIG.json]
     * [--update PACKAGE:LATEST_BUILD:optional|required] [--credit UID:TYPE:AMOUNT[:METADATA]]
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: GameServer PORT [CONFIG.json] [--update PACKAGE:LATEST_BUILD:optional|required]"
                    + " [--credit UID:TYPE:AMOUNT[:METADATA]]");
            System.exit(2);
        }
        GameServer gameServer = new GameServer();
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--update") && i + 1 < args.length) {
                String[] update = args[++i].split(":");
                gameServer.setAppUpdate(update[0], update[1], update.length < 3 || !update[2].equals("required"));
            } else if (args[i].equals("--credit") && i + 1 < args.length) {
                String[] credit = args[++i].split(":", 4);
                gameServer.addCredit(credit[0], credit[1], Integer.parseInt(credit[2]), credit.length > 3 ? credit[3] : "");
            } else {
                gameServer.setConfig(new String(Files.readAllBytes(new File(args[i]).toPath()), StandardCharsets.UTF_8));
            }
        }
        gameServer.start(Integer.parseInt(args[0]));
        System.out.println("Game server stand-in on " + gameServer.getUrl()
                + " (point the app at it: -Dsharedlibs.server=" + gameServer.getUrl() + ")");
    }
}
