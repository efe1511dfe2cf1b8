/*
 * Stand-in for the servers the SDK talks to, for local runs and tests; it is not the real backend.
 * The SDK reaches it through CmGameAppInfo.appHost and the cmgame.host setting (both pointed here).
 *
 * Event receiver: POST /c/v2/ takes one report packet, POST /bulk/v2/ a gzip of packets. It splits
 * the packets by their 2-byte length, reads each packet's public row and event row (table id, and
 * the columns src/main/res/raw/kfmt declares for it) and counts rows per table; it answers the
 * three lines the uploader counts as delivered. Numbers are low byte first, strings are a 2-byte
 * length and UTF-8 bytes XOR 0x88.
 *
 * Account (POST, body {"common":{...}}, header X-Md5-Secret = hex MD5 of the body's UTF-8 bytes,
 * else ret 1002): /xyx_sdk/login/guest makes a new account (uid, token, restore payload);
 * /xyx_sdk/login/auth signs in the account of common.restore_payload (made on first sight);
 * /xyx_sdk/login/refresh_token gives a known common.token a new one; POST /xyx_sdk/token/get
 * ({"token":..}) gives a known token a game token under "cmcp". An unknown token gets ret 1001.
 *
 * Game data, from the files in stubs/server/data/ with {host} replaced by this server's address as
 * the request names it: GET /xyx_sdk/config/get_game_info (games.json) and get_style3_tabs
 * (tabs.json) wrapped in {"resp_common":..,"data":..}; GET /gamesdk/{sign}/cmgamesdk_ad_config.json
 * (ad_config.json, {app} replaced by the path's sign) and cmgamesdk_quit_recommend_info.json.
 * Rewards: POST /xyxjili/gametime_report and /xyxjili/gamedata/report are kept in rewards.
 * Games: GET /games/... serves stubs/server/games/; /games/{id}/{ver}/resource_{id}_{ver}.zip is
 * that game version's folder zipped as {id}/{ver}/..., 404 when there is no such folder.
 *
 * Run from the project root: java stubs/server/StandInServer.java PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    /** One event row received: the path and request it came in, its table, decoded columns and public row. */
    public static final class Row {
        public final String path;
        public final int request;
        public final int tableId;
        public final String table;
        public final Map<String, Object> values;
        public final Map<String, Object> common;

        Row(String path, int request, int tableId, String table, Map<String, Object> values, Map<String, Object> common) {
            this.path = path;
            this.request = request;
            this.tableId = tableId;
            this.table = table;
            this.values = values;
            this.common = common;
        }
    }

    /** An account: its uid, current token and restore payload (kept as the JSON text it came in). */
    public static final class Account {
        public final long uid;
        public volatile String token;
        public final String payload;

        Account(long uid, String payload) {
            this.uid = uid;
            this.token = UUID.randomUUID().toString();
            this.payload = payload;
        }
    }

    /** A route's job: answer the request with bytes, or null for "not found". */
    interface Route {
        byte[] answer(HttpExchange exchange, byte[] body) throws IOException;
    }

    private static final Path DIR = Paths.get("stubs/server");

    public final List<Row> rows = new CopyOnWriteArrayList<>();
    /** The path of every request received, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** Reward reports received: the path, a space, the body. */
    public final List<String> rewards = new CopyOnWriteArrayList<>();
    /** Accounts by their current token, and by restore payload. */
    public final Map<String, Account> byToken = new ConcurrentHashMap<>();
    public final Map<String, Account> byPayload = new ConcurrentHashMap<>();
    /** While set, every route answers 503, as an unreachable backend would fail the upload. */
    public volatile boolean failing;
    /** While non-zero, sign-in, game token, game list and tabs answer this ret, as a backend refusing them. */
    public volatile int ret;
    /** While set, the game list is empty, as for an app that has no games yet. */
    public volatile boolean noGames;

    private final HttpServer http;
    private final AtomicInteger requests = new AtomicInteger();
    private final AtomicLong uids = new AtomicLong(10000);
    private final Map<Integer, String> tableNames = new HashMap<>();
    private final Map<Integer, String[]> tableColumns = new HashMap<>();

    private StandInServer(int port) throws IOException {
        // The same format file the SDK reads: "<table>:<id> <column>:<type> ...".
        for (String line : Files.readAllLines(Paths.get("src/main/res/raw/kfmt"))) {
            String[] parts = line.trim().split(" +");
            String[] head = parts[0].split(":");
            int id = Integer.parseInt(head[1]);
            tableNames.put(id, head[0]);
            String[] columns = new String[parts.length - 1];
            System.arraycopy(parts, 1, columns, 0, columns.length);
            tableColumns.put(id, columns);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("POST", "/c/v2/", (ex, body) -> utf8(readPackets("/c/v2/", body)));
        route("POST", "/bulk/v2/", (ex, body) -> utf8(readPackets("/bulk/v2/", gunzip(body))));
        route("POST", "/xyx_sdk/login/", this::login);
        route("POST", "/xyx_sdk/token/get", (ex, body) -> gameToken(text(body)));
        route("GET", "/xyx_sdk/config/", this::config);
        route("GET", "/gamesdk/", this::config);
        route("POST", "/xyxjili/", (ex, body) -> reward(ex.getRequestURI().getPath(), text(body)));
        route("GET", "/games/", (ex, body) -> game(ex.getRequestURI().getPath()));
        http.start();
    }

    /** Starts on 127.0.0.1; port 0 takes a free one (see port()). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Rows received so far for the named table. */
    public int count(String table) {
        int n = 0;
        for (Row row : rows) {
            if (table.equals(row.table)) {
                n++;
            }
        }
        return n;
    }

    private void route(String method, String path, Route route) {
        http.createContext(path, exchange -> {
            calls.add(exchange.getRequestURI().getPath());
            try {
                byte[] answer = null;
                int status = 404;
                if (failing) {
                    status = 503;
                } else if (!method.equals(exchange.getRequestMethod())) {
                    status = 405;
                } else {
                    answer = route.answer(exchange, readAll(exchange.getRequestBody()));
                    status = answer == null ? 404 : 200;
                }
                reply(exchange, status, answer);
            } catch (Exception e) {
                reply(exchange, 400, null);
            }
        });
    }

    private static void reply(HttpExchange exchange, int status, byte[] out) throws IOException {
        out = out == null ? new byte[0] : out;
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** Guest, auth and refresh sign-in; the body is {"common":{...}} signed in X-Md5-Secret. */
    private byte[] login(HttpExchange exchange, byte[] body) throws IOException {
        String json = text(body);
        String path = exchange.getRequestURI().getPath();
        Account account;
        if (ret != 0 || !md5(body).equals(exchange.getRequestHeaders().getFirst("X-Md5-Secret"))) {
            return utf8(common(ret != 0 ? ret : 1002) + "}");
        } else if (path.endsWith("/guest")) {
            account = newAccount("rp-" + UUID.randomUUID());
        } else if (path.endsWith("/auth")) {
            String payload = field(json, "restore_payload");
            account = byPayload.containsKey(payload) ? byPayload.get(payload) : newAccount(payload);
        } else if (path.endsWith("/refresh_token")) {
            account = byToken.remove(field(json, "token"));
            if (account == null) {
                return utf8(common(1001) + "}");
            }
            account.token = UUID.randomUUID().toString();
            byToken.put(account.token, account);
            return utf8(common(0) + ",\"refresh_token\":\"" + account.token
                    + "\",\"restore_payload\":\"" + account.payload + "\"}");
        } else {
            return null;
        }
        byToken.put(account.token, account);
        return utf8(common(0) + ",\"user_info\":{\"uid\":" + account.uid + ",\"token\":\"" + account.token
                + "\",\"restore_payload\":\"" + account.payload + "\"}}");
    }

    private Account newAccount(String payload) {
        Account account = new Account(uids.incrementAndGet(), payload);
        byPayload.put(payload, account);
        return account;
    }

    /** The game token of a known login token: {"ret":0,"data":{"cmcp":{"game_token":..,"expire_time":s}}}. */
    private byte[] gameToken(String json) {
        Account account = byToken.get(field(json, "token"));
        if (ret != 0 || account == null) {
            return utf8("{\"ret\":" + (ret != 0 ? ret : 1001) + ",\"msg\":\"unknown token\"}");
        }
        return utf8("{\"ret\":0,\"msg\":\"ok\",\"data\":{\"cmcp\":{\"game_token\":\"gt-" + account.uid + "-"
                + UUID.randomUUID() + "\",\"expire_time\":" + (System.currentTimeMillis() / 1000 + 86400) + "}}}");
    }

    /** Game list and tabs (wrapped), ad config and quit recommendations (bare), from the data files. */
    private byte[] config(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        switch (name) {
            case "get_game_info":
                return utf8(common(ret) + ",\"data\":" + (noGames ? "{\"game_lists\":[]}" : data("games.json", host)) + "}");
            case "get_style3_tabs":
                return utf8(common(ret) + ",\"data\":" + data("tabs.json", host) + "}");
            case "cmgamesdk_ad_config.json":
                String sign = path.split("/")[2];
                return utf8(data("ad_config.json", host).replace("{app}", sign));
            case "cmgamesdk_quit_recommend_info.json":
                return utf8(data("quit_recommend_info.json", host));
            default:
                return null;
        }
    }

    private byte[] reward(String path, String json) {
        rewards.add(path + " " + json);
        return utf8(common(byToken.containsKey(field(json, "token")) ? 0 : 1001) + "}");
    }

    /** A file under stubs/server/games/, or a game version's folder zipped (resource_{id}_{ver}.zip). */
    private static byte[] game(String path) throws IOException {
        Path file = DIR.resolve(path.substring(1)).normalize();
        if (!file.startsWith(DIR.resolve("games"))) {
            return null;
        }
        Path folder = file.getParent();
        if (!file.getFileName().toString().equals(
                "resource_" + folder.getParent().getFileName() + "_" + folder.getFileName() + ".zip")) {
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        }
        if (!Files.isDirectory(folder)) {
            return null;
        }
        Path root = folder.getParent().getParent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> files = Files.walk(folder)) {
            for (Path each : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                zip.putNextEntry(new ZipEntry(root.relativize(each).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(each));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static String data(String name, String host) throws IOException {
        return text(Files.readAllBytes(DIR.resolve("data").resolve(name))).replace("{host}", host);
    }

    /** The start of a response: {"resp_common":{"ret":N,"msg":..} (the caller closes the object). */
    private static String common(int ret) {
        return "{\"resp_common\":{\"ret\":" + ret + ",\"msg\":\"" + (ret == 0 ? "ok" : "refused") + "\"}";
    }

    /** The first string value of "key" in a JSON text, as written (escapes kept); "" when absent. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String md5(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] utf8(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    /** Packet: [2 length][1][4 app id][2][4 CRC32] then the public row and the event row. */
    private String readPackets(String path, byte[] body) {
        int request = requests.incrementAndGet();
        ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        while (in.remaining() >= 13) {
            int start = in.position();
            int length = in.getShort() & 0xffff;
            in.position(start + 13);
            ByteBuffer payload = in.slice().order(ByteOrder.LITTLE_ENDIAN);
            payload.limit(length - 13);
            Map<String, Object> common = readRow(payload);
            int id = payload.getShort(payload.position()) & 0xffff;
            rows.add(new Row(path, request, id, tableNames.get(id), readRow(payload), common));
            in.position(start + length);
        }
        return "[common]\nresult=1\ntime=" + System.currentTimeMillis() / 1000 + "\n";
    }

    /** Row: [2 table id][bit bytes][columns in format order]; a table not in the format reads no columns. */
    private Map<String, Object> readRow(ByteBuffer in) {
        Map<String, Object> values = new LinkedHashMap<>();
        String[] columns = tableColumns.get(in.getShort() & 0xffff);
        if (columns == null) {
            return values;
        }
        int bits = 0;
        for (String column : columns) {
            bits += column.endsWith(":bit") ? 1 : 0;
        }
        byte[] bitBytes = new byte[bits == 0 ? 0 : (bits - 1) / 8 + 1];
        in.get(bitBytes);
        int bit = 0;
        for (String column : columns) {
            String[] nameType = column.split(":");
            if (nameType.length < 2) {
                continue;
            }
            String name = nameType[0];
            switch (nameType[1]) {
                case "string":
                    byte[] text = new byte[in.getShort() & 0xffff];
                    in.get(text);
                    for (int i = 0; i < text.length; i++) {
                        text[i] ^= (byte) 0x88;
                    }
                    values.put(name, new String(text, StandardCharsets.UTF_8));
                    break;
                case "binary":
                    byte[] data = new byte[in.getShort() & 0xffff];
                    in.get(data);
                    values.put(name, data);
                    break;
                case "byte":
                    values.put(name, (long) in.get());
                    break;
                case "short":
                    values.put(name, (long) in.getShort());
                    break;
                case "int":
                    values.put(name, (long) in.getInt());
                    break;
                case "int64":
                    values.put(name, in.getLong());
                    break;
                case "bit":
                    values.put(name, (bitBytes[bit / 8] >> (bit % 8) & 1) == 1);
                    bit++;
                    break;
                default:
                    break;
            }
        }
        return values;
    }

    private static byte[] gunzip(byte[] body) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(Integer.parseInt(args[0]));
        System.out.println("stand-in server on http://127.0.0.1:" + server.port());
    }
}
