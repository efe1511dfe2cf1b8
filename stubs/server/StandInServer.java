/*
 * Stand-in for the servers the SDK talks to, for local runs and tests; it is not the real backend.
 * For now it is the event-report receiver: POST /c/v2/ takes one report packet, POST /bulk/v2/ a
 * gzip of packets. It splits the packets by their 2-byte length, reads each packet's event row
 * (table id, and the columns src/main/res/raw/kfmt declares for it) and counts rows per table; it
 * answers the three lines the uploader counts as delivered. Numbers are low byte first, strings are
 * a 2-byte length and UTF-8 bytes XOR 0x88.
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
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public class StandInServer {

    /** One event row received: the path and request it came in, its table and decoded columns. */
    public static final class Row {
        public final String path;
        public final int request;
        public final int tableId;
        public final String table;
        public final Map<String, Object> values;

        Row(String path, int request, int tableId, String table, Map<String, Object> values) {
            this.path = path;
            this.request = request;
            this.tableId = tableId;
            this.table = table;
            this.values = values;
        }
    }

    /** A route's job: answer the request body with a text, or null for "not found". */
    interface Route {
        String answer(byte[] body) throws IOException;
    }

    public final List<Row> rows = new CopyOnWriteArrayList<>();
    /** While set, every route answers 503, as an unreachable backend would fail the upload. */
    public volatile boolean failing;

    private final HttpServer http;
    private final AtomicInteger requests = new AtomicInteger();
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
        route("POST", "/c/v2/", body -> readPackets("/c/v2/", body));
        route("POST", "/bulk/v2/", body -> readPackets("/bulk/v2/", gunzip(body)));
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
            try {
                String answer = null;
                int status = 404;
                if (failing) {
                    status = 503;
                } else if (!method.equals(exchange.getRequestMethod())) {
                    status = 405;
                } else {
                    answer = route.answer(readAll(exchange.getRequestBody()));
                    status = answer == null ? 404 : 200;
                }
                reply(exchange, status, answer);
            } catch (Exception e) {
                reply(exchange, 400, null);
            }
        });
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] out = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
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
            readRow(payload);
            int id = payload.getShort(payload.position()) & 0xffff;
            rows.add(new Row(path, request, id, tableNames.get(id), readRow(payload)));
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
