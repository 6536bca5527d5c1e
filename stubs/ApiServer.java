// Stand-in for the training app's REST API server, which can't be had here. JDK only: it serves
// the endpoints that the app's RestMethods call over HTTPS, stores what is posted in memory,
// answers from what it holds, and seeds its user, drills and plans from stubs/seed.txt.
// Usage: java ApiServer.java SEED_FILE KEYSTORE PASSWORD PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    static final int PER_PAGE = 10;

    static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> drills = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> plans = new LinkedHashMap<>();
    static final Map<String, List<Map<String, String>>> allocations = new HashMap<>();
    static final Map<String, Map<String, String>> workouts = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> runs = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> bookmarks = new LinkedHashMap<>();
    static final Map<String, String> consumers = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    static final Set<String> authorizations = new HashSet<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("user")) {
                users.put(f[1], record("id", f[1], "email", f[2], "password", f[3]));
            } else if (f[0].equals("drill")) {
                drills.put(f[1], record("id", f[1], "name", f[2], "category", f[3], "datatype", f[4],
                        "duration", f[5], "video_id", f[6], "description", f[7]));
            } else if (f[0].equals("plan")) {
                plans.put(f[1], record("id", f[1], "name", f[2], "age", f[3], "category", f[4],
                        "subcategory", f[5], "publicity", f[6], "password", f[7]));
                List<Map<String, String>> list = new ArrayList<>();
                String[] ids = f[8].split(",");
                for (int i = 0; i < ids.length; i++) {
                    list.add(record("id", f[1].substring(0, 24) + String.format("%012d", i + 100),
                            "pos", Integer.toString(i), "drill_id", ids[i], "workout_plan_id", f[1]));
                }
                allocations.put(f[1], list);
            }
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        char[] password = args[2].toCharArray();
        try (FileInputStream in = new FileInputStream(args[1])) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[3])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/v1/", ApiServer::handle);
        server.start();
        System.out.println("API stand-in listening on 127.0.0.1:" + args[3]);
    }

    static Map<String, String> record(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1] == null || kv[i + 1].isEmpty() ? null : kv[i + 1]);
        }
        return r;
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        int status;
        String body;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/v1/".length()).replaceAll("\\.json$", "");
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery()); 
            p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String[] r = route(ex.getRequestMethod(), path, p);
            status = Integer.parseInt(r[0]);
            body = r[1];
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = "{\"error\":" + quote(String.valueOf(e)) + "}";
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> p = new TreeMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return p;
    }

    static String[] answer(int status, String json) {
        return new String[] {Integer.toString(status), json};
    }

    static String[] error(int status, String message) {
        return answer(status, "{\"error\":" + quote(message) + "}");
    }

    static String[] route(String method, String path, Map<String, String> p) {
        if (method.equals("POST") && path.equals("consumers")) {
            String key = UUID.randomUUID().toString();
            consumers.put(key, UUID.randomUUID().toString());
            return answer(201, "{\"key\":" + quote(key) + ",\"secret\":" + quote(consumers.get(key))
                    + ",\"name\":" + quote(p.get("name")) + ",\"os\":" + quote(p.get("os")) + "}");
        }
        if (method.equals("POST") && path.equals("access_tokens")) {
            for (Map<String, String> user : users.values()) {
                if (user.get("email").equals(p.get("email")) && user.get("password").equals(p.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, user.get("id"));
                    return answer(201, "{\"token\":" + quote(token) + ",\"user_id\":" + quote(user.get("id")) + "}");
                }
            }
            return error(401, "Invalid email or password");
        }
        String userId = tokens.get(p.get("access_token"));
        if (userId == null) {
            return error(401, "Unknown access token");
        }
        String[] seg = path.split("/");
        if (method.equals("GET") && path.equals("drills")) {
            List<String> out = new ArrayList<>();
            for (Map<String, String> d : drills.values()) {
                out.add(json(d));
            }
            return page(out, p);
        }
        if (method.equals("GET") && path.equals("workout_plans/canonical")) {
            List<String> out = new ArrayList<>();
            for (Map<String, String> plan : plans.values()) {
                if (plan.get("user_id") == null && plan.get("age").equals(p.get("age"))
                        && plan.get("category").equals(p.get("category"))
                        && plan.get("subcategory").equals(p.get("subcategory"))) {
                    out.add(planJson(plan, false));
                }
            }
            return page(out, p);
        }
        if (method.equals("GET") && path.equals("workout_plans/mine")) {
            List<String> out = new ArrayList<>();
            for (Map<String, String> plan : plans.values()) {
                if (userId.equals(plan.get("user_id"))) {
                    out.add(planJson(plan, true));
                }
            }
            return page(out, p);
        }
        if (method.equals("GET") && seg.length == 2 && seg[0].equals("workout_plans")) {
            Map<String, String> plan = plans.get(seg[1]);
            if (plan == null || ("private".equals(plan.get("publicity")) && !userId.equals(plan.get("user_id")))) {
                return error(404, "Not found");
            }
            if ("protected".equals(plan.get("publicity")) && !userId.equals(plan.get("user_id"))
                    && !authorizations.contains(userId + " " + seg[1])) {
                return error(403, "This workout plan is protected by a password");
            }
            return answer(200, planJson(plan, true));
        }
        if (method.equals("POST") && seg.length == 3 && seg[0].equals("workout_plans") && seg[2].equals("authorization")) {
            Map<String, String> plan = plans.get(seg[1]);
            if (plan == null) {
                return error(404, "Not found");
            }
            if (plan.get("password") == null || !plan.get("password").equals(p.get("password"))) {
                return error(403, "Invalid password");
            }
            authorizations.add(userId + " " + seg[1]);
            return answer(201, planJson(plan, true));
        }
        if (method.equals("POST") && path.equals("workout_plans")) {
            return postPlan(userId, p);
        }
        if (method.equals("POST") && seg.length == 3 && seg[0].equals("workout_plans") && seg[2].equals("workouts")) {
            return postWorkout(userId, seg[1], p);
        }
        if (method.equals("POST") && seg.length == 3 && seg[0].equals("workout_plans") && seg[2].equals("bookmarks")) {
            if (!plans.containsKey(seg[1])) {
                return error(404, "Not found");
            }
            String id = p.getOrDefault("id", UUID.randomUUID().toString());
            bookmarks.put(id, record("id", id, "workout_plan_id", seg[1], "user_id", userId, "deleted_at", null));
            return answer(201, bookmarkJson(bookmarks.get(id)));
        }
        if (method.equals("GET") && path.equals("bookmarks")) {
            List<String> out = new ArrayList<>();
            for (Map<String, String> b : bookmarks.values()) {
                if (userId.equals(b.get("user_id"))) {
                    out.add(bookmarkJson(b));
                }
            }
            return page(out, p);
        }
        if (method.equals("DELETE") && seg.length == 2 && seg[0].equals("bookmarks")) {
            Map<String, String> b = bookmarks.get(seg[1]);
            if (b == null || !userId.equals(b.get("user_id"))) {
                return error(404, "Not found");
            }
            b.put("deleted_at", Long.toString(System.currentTimeMillis() / 1000));
            return answer(200, bookmarkJson(b));
        }
        if (method.equals("GET") && path.equals("runs")) {
            List<String> out = new ArrayList<>();
            for (Map<String, String> run : runs.values()) {
                if (userId.equals(workouts.get(run.get("workout_id")).get("user_id"))) {
                    Map<String, String> drill = drills.get(run.get("drill_id"));
                    Map<String, String> shown = new LinkedHashMap<>(run);
                    shown.put("drill_name", drill.get("name"));
                    shown.put("drill_category", drill.get("category"));
                    shown.put("drill_datatype", drill.get("datatype"));
                    Map<String, String> workout = new LinkedHashMap<>(workouts.get(run.get("workout_id")));
                    workout.remove("user_id");
                    out.add(nest(json(shown), "\"drill\":" + json(drill) + ",\"workout\":" + json(workout)));
                }
            }
            return page(out, p);
        }
        return error(404, "No route for " + method + " " + path);
    }

    static String[] postPlan(String userId, Map<String, String> p) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (p.get("name") == null || p.get("name").isEmpty()) {
            errors.put("name", List.of("can't be blank"));
        }
        String publicity = p.getOrDefault("publicity", "public");
        if (!List.of("public", "protected", "private").contains(publicity)) {
            errors.put("publicity", List.of("is not included in the list"));
        }
        if (publicity.equals("protected") && (p.get("password") == null || p.get("password").isEmpty())) {
            errors.put("password", List.of("can't be blank"));
        } else if (p.get("password") != null && !p.get("password").equals(p.get("password_confirmation"))) {
            errors.put("password_confirmation", List.of("doesn't match Password"));
        }
        if (!errors.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, List<String>> e : errors.entrySet()) {
                sb.append(sb.length() == 0 ? "" : ",").append(quote(e.getKey())).append(":[").append(quote(e.getValue().get(0))).append("]");
            }
            return answer(400, "{\"errors\":{" + sb + "}}");
        }
        String id = p.getOrDefault("id", UUID.randomUUID().toString());
        Map<String, String> existing = plans.get(id);
        if (existing != null && !userId.equals(existing.get("user_id"))) {
            return error(403, "Not your workout plan");
        }
        plans.put(id, record("id", id, "name", p.get("name"), "age", null, "category", null, "subcategory", null,
                "publicity", publicity, "password", p.get("password"), "user_id", userId));
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; p.containsKey("allocations_attributes[" + i + "][drill_id]"); i++) {
            String prefix = "allocations_attributes[" + i + "]";
            String drillId = p.get(prefix + "[drill_id]");
            if (!drills.containsKey(drillId)) {
                return answer(400, "{\"errors\":{\"allocations\":[\"unknown drill " + drillId + "\"]}}");
            }
            list.add(record("id", p.getOrDefault(prefix + "[identifier]", UUID.randomUUID().toString()),
                    "pos", p.getOrDefault(prefix + "[pos]", Integer.toString(i)), "drill_id", drillId,
                    "workout_plan_id", id));
        }
        allocations.put(id, list);
        return answer(201, planJson(plans.get(id), true));
    }

    static String[] postWorkout(String userId, String planId, Map<String, String> p) {
        if (!plans.containsKey(planId)) {
            return error(404, "Not found");
        }
        if (p.get("started_at") == null) {
            return answer(400, "{\"errors\":{\"started_at\":[\"can't be blank\"]}}");
        }
        String id = p.getOrDefault("id", UUID.randomUUID().toString());
        workouts.put(id, record("id", id, "plan_id", planId, "started_at", p.get("started_at"),
                "finished_at", p.get("finished_at"), "user_id", userId));
        for (int i = 0; p.containsKey("runs_attributes[" + i + "][drill_id]"); i++) {
            String prefix = "runs_attributes[" + i + "]";
            String runId = p.getOrDefault(prefix + "[identifier]", UUID.randomUUID().toString());
            Map<String, String> run = record("id", runId, "workout_id", id, "drill_id", p.get(prefix + "[drill_id]"));
            for (String key : new String[] {"started_at", "finished_at", "sets", "reps", "makes", "number", "weight", "distance", "time"}) {
                String value = p.get(prefix + "[" + key + "]");
                run.put(key, value == null || value.isEmpty() ? null : value);
            }
            if (run.get("started_at") == null) {
                run.put("started_at", p.get("started_at"));
            }
            runs.put(runId, run);
        }
        Map<String, String> shown = new LinkedHashMap<>(workouts.get(id));
        shown.remove("user_id");
        return answer(201, json(shown));
    }

    static String planJson(Map<String, String> plan, boolean withAllocations) {
        Map<String, String> shown = new LinkedHashMap<>(plan);
        shown.remove("password");
        String out = json(shown);
        if (!withAllocations) {
            return out;
        }
        List<String> list = new ArrayList<>();
        for (Map<String, String> a : allocations.getOrDefault(plan.get("id"), List.of())) {
            list.add(nest(json(a), "\"drill\":" + json(drills.get(a.get("drill_id")))));
        }
        return nest(out, "\"allocations\":[" + String.join(",", list) + "]");
    }

    static String bookmarkJson(Map<String, String> b) {
        Map<String, String> shown = new LinkedHashMap<>(b);
        shown.remove("user_id");
        return nest(json(shown), "\"workout_plan\":" + planJson(plans.get(b.get("workout_plan_id")), false));
    }

    /** Adds the given members to a JSON object's text. */
    static String nest(String object, String members) {
        return object.substring(0, object.length() - 1) + (object.length() > 2 ? "," : "") + members + "}";
    }

    static String[] page(List<String> all, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        List<String> slice = all.subList(Math.min(all.size(), (page - 1) * PER_PAGE), Math.min(all.size(), page * PER_PAGE));
        return answer(200, "{\"total_pages\":" + pages + ",\"total_records\":" + all.size() + ",\"current_page\":" + page
                + ",\"collection\":[" + String.join(",", slice) + "]}");
    }

    static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    static final Set<String> TEXT_KEYS = Set.of("id", "name", "email", "password", "category", "datatype",
            "video_id", "description", "age", "subcategory", "publicity", "user_id", "drill_id",
            "workout_plan_id", "workout_id", "plan_id", "drill_name", "drill_category", "drill_datatype");

    static String json(Map<String, String> r) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : r.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 1) {
                sb.append(',');
            }
            String v = e.getValue();
            boolean number = v != null && !TEXT_KEYS.contains(e.getKey()) && NUMBER.matcher(v).matches();
            sb.append(quote(e.getKey())).append(':').append(number ? v : quote(v));
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
