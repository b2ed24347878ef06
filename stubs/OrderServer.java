// Stand-in for the shopping app's order server, which is not part of this code and can't be had here:
// keeps orders in memory, loaded from stubs/orders.tsv, and computes each answer from them.
//
// Run from the repo root:  java stubs/OrderServer.java [port]     (default port 8080, bound to 127.0.0.1)
// Endpoints: POST /api/order/orderList, POST /api/order/orderRefund, POST /api/order/confirm_receipt,
//            GET /pic/goods.png. POST bodies are application/x-www-form-urlencoded; api_sign is not checked.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderServer {
    static final String[] KEYS = {"id", "gid", "co_add_time", "co_order_status", "cas_status", "status_name", "pic",
            "co_order_no", "c_goods_no", "c_goods_name", "co_sell_price", "co_total_price", "co_send_expno",
            "co_evaluate", "co_last_time", "co_cons_address", "cas_return_expno"};
    static final String[] STATUS_NAMES = {"", "待付款", "待发货", "待收货", "交易成功", "退款中", "退货中", "已取消退款"};
    static final int PAGE = 4;
    static final String LOGGED_OUT = "{\"status\":403,\"msg\":\"登录已失效，请重新登录\"}";

    static final List<Map<String, String>> orders = new ArrayList<>(); // rows of the data file, keyed by column name
    static final long startMillis = System.currentTimeMillis();
    static int port;
    static Path dir; // folder holding orders.tsv and goods.png

    public static void main(String[] args) throws IOException {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        dir = findDataDir();
        load(dir.resolve("orders.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", OrderServer::handle);
        server.setExecutor(null);
        server.start();
        System.out.println("OrderServer listening on http://127.0.0.1:" + port);
    }

    // stubs/ under the working directory, the working directory itself, or the folder of this source file.
    static Path findDataDir() {
        List<Path> candidates = new ArrayList<>(List.of(Path.of("stubs"), Path.of(".")));
        try {
            Path src = Path.of(OrderServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            candidates.add(Files.isDirectory(src) ? src : src.getParent());
        } catch (Exception | Error ignored) { /* no usable code source: keep the cwd candidates */ }
        for (Path p : candidates) if (p != null && Files.isRegularFile(p.resolve("orders.tsv"))) return p;
        throw new IllegalStateException("orders.tsv not found in " + candidates);
    }

    static void load(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] cols = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < cols.length; i++) row.put(cols[i].trim(), i < cells.length ? cells[i] : "");
            orders.add(row);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/pic/goods.png")) {
                send(ex, 200, "image/png", Files.readAllBytes(dir.resolve("goods.png")));
                return;
            }
            if (!path.equals("/api/order/orderList") && !path.equals("/api/order/orderRefund")
                    && !path.equals("/api/order/confirm_receipt")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String json;
            synchronized (orders) {
                String token = form.getOrDefault("token", "");
                if (orders.stream().noneMatch(o -> o.get("user").equals(token))) json = LOGGED_OUT;
                else if (path.endsWith("orderList")) json = orderList(token, form);
                else if (path.endsWith("orderRefund")) json = orderRefund(token, form);
                else json = confirmReceipt(token, form);
            }
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String orderList(String user, Map<String, String> form) {
        String status = form.getOrDefault("status", "0").trim();
        int page;
        try { page = Math.max(1, Integer.parseInt(form.getOrDefault("page_size", "1").trim())); }
        catch (NumberFormatException e) { page = 1; }
        List<Map<String, String>> matching = new ArrayList<>();
        for (Map<String, String> o : orders) {
            if (!o.get("user").equals(user)) continue;
            if (!status.equals("0") && !status.isEmpty() && !o.get("co_order_status").equals(status)) continue;
            if (o.get("co_order_status").equals("1") && secondsLeft(o) == 0) continue; // lapsed unpaid order
            matching.add(o);
        }
        StringBuilder list = new StringBuilder();
        for (int i = (page - 1) * PAGE; i < Math.min(matching.size(), page * PAGE); i++) {
            if (list.length() > 0) list.append(',');
            list.append(item(matching.get(i)));
        }
        return "{\"status\":200,\"msg\":\"ok\",\"data\":{\"total\":" + matching.size() + ",\"list\":[" + list + "]}}";
    }

    static String orderRefund(String user, Map<String, String> form) {
        Map<String, String> o = find(user, form.get("id"));
        if (o == null) return "{\"status\":404,\"msg\":\"订单不存在\"}";
        o.put("co_order_status", form.getOrDefault("status", "").trim());
        return "{\"status\":200,\"msg\":\"已取消退款\"}";
    }

    static String confirmReceipt(String user, Map<String, String> form) {
        Map<String, String> o = find(user, form.get("id"));
        if (o == null || !o.get("co_order_status").equals("3")) return "{\"status\":400,\"msg\":\"该订单不能确认收货\"}";
        o.put("co_order_status", "4");
        o.put("co_evaluate", "1");
        return "{\"status\":200,\"msg\":\"确认收货成功\"}";
    }

    static Map<String, String> find(String user, String id) {
        for (Map<String, String> o : orders)
            if (o.get("user").equals(user) && o.get("id").equals(id == null ? "" : id.trim())) return o;
        return null;
    }

    // Seconds an unpaid order has left, on this server's clock; 0 for any other status.
    static long secondsLeft(Map<String, String> o) {
        if (!o.get("co_order_status").equals("1")) return 0;
        long atStart = toLong(o.get("co_last_time"));
        return Math.max(0, atStart - (System.currentTimeMillis() - startMillis) / 1000);
    }

    static String item(Map<String, String> o) {
        StringBuilder sb = new StringBuilder("{");
        for (String key : KEYS) {
            if (sb.length() > 1) sb.append(',');
            sb.append(quote(key)).append(':');
            switch (key) {
                case "co_evaluate" -> sb.append(toLong(o.get(key)));
                case "co_last_time" -> sb.append(secondsLeft(o));
                case "status_name" -> sb.append(quote(statusName(o.get("co_order_status"))));
                case "pic" -> sb.append(quote("http://127.0.0.1:" + port + "/pic/goods.png"));
                default -> sb.append(quote(o.getOrDefault(key, "")));
            }
        }
        return sb.append('}').toString();
    }

    static String statusName(String status) {
        int s = (int) toLong(status);
        return s >= 1 && s < STATUS_NAMES.length ? STATUS_NAMES[s] : "";
    }

    static long toLong(String s) {
        try { return Long.parseLong(s == null ? "" : s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> { if (c < 0x20) sb.append(String.format("\\u%04x", (int) c)); else sb.append(c); }
            }
        }
        return sb.append('"').toString();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
