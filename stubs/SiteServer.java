// Stand-in for the site's JSON API (the real site can't be had here): one small server that
// answers every endpoint ApiClient calls, from state it keeps in memory and from the data files
// in stubs/data. Run: java stubs/SiteServer.java PORT, then start the app with
// -Ddjarcade.api=http://127.0.0.1:PORT.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

/**
 * Every request under /api/ goes through the one synchronized handler. It merges the query fields
 * and any POST form fields into one map, picks an endpoint by path, and wraps a map answer with ok
 * true; a Refused becomes a 400 reply carrying its message. All chats, comments, likes, players
 * and tickets live only in static maps and counters, so they last only as long as the process.
 * Points are never stored; they are counted as ten per recorded play. The version and promo
 * endpoints return the text of a data file, named from the app field, as it stands.
 */
public class SiteServer {
    static final Path DATA = Path.of(System.getProperty("stubs.data", "stubs/data"));
    static final int POINTS_PER_PLAY = 10;
    static final long WEEK_MS = 7L * 24 * 3600 * 1000;

    static final Map<String, List<Map<String, Object>>> chats = new HashMap<>();
    static final Map<String, Long> watchers = new HashMap<>();
    static final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
    static final Map<String, Integer> likes = new HashMap<>();
    static final Map<String, Integer> gamePlays = new HashMap<>();
    static final Map<String, Player> players = new LinkedHashMap<>();
    static final Map<String, Ticket> tickets = new HashMap<>();
    static long lastTs;
    static long nextId = 1;

    static final class Player {
        String token, name;
        List<Long> plays = new ArrayList<>();
        int points() { return plays.size() * POINTS_PER_PLAY; }
        int weekPlays() { return (int) plays.stream().filter(t -> t > System.currentTimeMillis() - WEEK_MS).count(); }
    }

    static final class Ticket {
        String id, token, name, subject, status = "open";
        List<Map<String, Object>> messages = new ArrayList<>();
    }

    /** A refusal, sent as {"ok": false, "error": message}. */
    static final class Refused extends Exception {
        Refused(String message) { super(message); }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/", SiteServer::handle);
        server.start();
        System.out.println("site stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("POST")) q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = ex.getRequestURI().getPath();
            Object answer = switch (path) {
                case "/api/chat" -> chat(ex, q);
                case "/api/comments" -> comments(ex, q);
                case "/api/react" -> react(ex, q);
                case "/api/arcade" -> arcade(q);
                case "/api/app-version" -> data(q.get("app") + "-version.json");
                case "/api/app-promos" -> data(q.get("app") + "-promos.json");
                case "/api/support" -> support(ex, q);
                default -> throw new Refused("Unknown endpoint " + path);
            };
            reply = answer instanceof String s ? s : json(ok((Map<String, Object>) answer));
        } catch (Refused e) {
            status = 400;
            reply = json(Map.of("ok", false, "error", e.getMessage()));
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static Object chat(HttpExchange ex, Map<String, String> q) throws Refused {
        String ch = q.getOrDefault("ch", "arcade");
        List<Map<String, Object>> messages = chats.computeIfAbsent(ch, k -> new ArrayList<>());
        if (isPost(ex)) {
            messages.add(message(required(q, "name"), required(q, "body"), "app"));
            return new LinkedHashMap<>();
        }
        long now = System.currentTimeMillis();
        watchers.put(ch + " " + ex.getRemoteAddress().getAddress().getHostAddress(), now);
        watchers.values().removeIf(t -> t < now - 15_000);
        long since = Long.parseLong(q.getOrDefault("since", "0"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("messages", messages.stream().filter(m -> (long) m.get("ts") > since).toList());
        r.put("watching", watchers.keySet().stream().filter(k -> k.startsWith(ch + " ")).count());
        return r;
    }

    static Object comments(HttpExchange ex, Map<String, String> q) throws Refused {
        List<Map<String, Object>> list = comments.computeIfAbsent(required(q, "thread"), k -> new ArrayList<>());
        if (isPost(ex)) list.add(message(required(q, "name"), required(q, "body"), "app"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("count", list.size());
        r.put("comments", list);
        return r;
    }

    static Object react(HttpExchange ex, Map<String, String> q) throws Refused {
        String thread = required(q, "thread");
        if (isPost(ex)) {
            int change = switch (q.getOrDefault("op", "")) {
                case "like" -> 1;
                case "unlike" -> -1;
                default -> throw new Refused("Unknown op");
            };
            likes.put(thread, Math.max(0, likes.getOrDefault(thread, 0) + change));
        }
        return new LinkedHashMap<>(Map.of("likes", likes.getOrDefault(thread, 0)));
    }

    static Object arcade(Map<String, String> q) throws Refused {
        Map<String, Object> r = new LinkedHashMap<>();
        switch (q.getOrDefault("op", "")) {
            case "leaderboard" -> {
                boolean week = "week".equals(q.get("period"));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Player p : ranked()) {
                    int plays = week ? p.weekPlays() : p.plays.size();
                    if (week && plays == 0) continue;
                    rows.add(new LinkedHashMap<>(Map.of("name", p.name, "points", plays * POINTS_PER_PLAY, "plays", plays)));
                }
                rows.sort((a, b) -> (int) b.get("points") - (int) a.get("points"));
                r.put("players", rows);
            }
            case "me" -> {
                Player p = player(q.get("token"));
                r.put("player", new LinkedHashMap<>(Map.of("name", p.name, "points", p.points(), "plays", p.plays.size(),
                        "weekPoints", p.weekPlays() * POINTS_PER_PLAY, "rank", ranked().indexOf(p) + 1)));
            }
            case "register" -> {
                String name = required(q, "name").trim();
                if (players.values().stream().anyMatch(p -> p.name.equalsIgnoreCase(name))) throw new Refused("That name is taken");
                Player p = new Player();
                p.token = UUID.randomUUID().toString();
                p.name = name;
                players.put(p.token, p);
                r.put("token", p.token);
                r.put("name", p.name);
            }
            case "play" -> {
                String slug = required(q, "slug");
                gamePlays.merge(slug, 1, Integer::sum);
                r.put("plays", gamePlays.get(slug));
                if (q.containsKey("token")) {
                    Player p = player(q.get("token"));
                    p.plays.add(System.currentTimeMillis());
                    r.put("player", Map.of("name", p.name, "scored", true, "points", p.points()));
                }
            }
            default -> throw new Refused("Unknown op");
        }
        return r;
    }

    static Object support(HttpExchange ex, Map<String, String> q) throws Refused {
        Map<String, Object> r = new LinkedHashMap<>();
        String op = isPost(ex) ? q.getOrDefault("op", "") : "get";
        Ticket t;
        if (op.equals("create")) {
            t = new Ticket();
            t.id = "T" + nextId++;
            t.token = UUID.randomUUID().toString();
            t.name = required(q, "name");
            t.subject = required(q, "subject");
            t.messages.add(message(t.name, required(q, "body"), "user"));
            tickets.put(t.id, t);
            r.put("id", t.id);
            r.put("token", t.token);
        } else {
            t = tickets.get(q.getOrDefault("id", ""));
            if (t == null || !t.token.equals(q.get("token"))) throw new Refused("Unknown ticket");
            if (op.equals("reply")) t.messages.add(message(t.name, required(q, "body"), "user"));
            else if (!op.equals("get")) throw new Refused("Unknown op");
        }
        r.put("ticket", new LinkedHashMap<>(Map.of("id", t.id, "subject", t.subject, "status", t.status, "messages", t.messages)));
        return r;
    }

    static List<Player> ranked() {
        List<Player> list = new ArrayList<>(players.values());
        list.sort((a, b) -> b.points() - a.points());
        return list;
    }

    static Player player(String token) throws Refused {
        Player p = players.get(token == null ? "" : token);
        if (p == null) throw new Refused("Unknown player token");
        return p;
    }

    static String data(String file) throws Refused {
        try {
            return Files.readString(DATA.resolve(Path.of(file).getFileName()));
        } catch (IOException e) {
            throw new Refused("Unknown app");
        }
    }

    /** A chat message or comment; times are milliseconds, distinct so that `since` skips none. */
    static Map<String, Object> message(String name, String body, String source) {
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", nextId++);
        m.put("name", name.trim());
        m.put("body", body.trim());
        m.put("ts", lastTs);
        m.put("source", source);
        return m;
    }

    static String required(Map<String, String> q, String key) throws Refused {
        String value = q.getOrDefault(key, "");
        if (value.isBlank()) throw new Refused("Missing " + key);
        return value;
    }

    static boolean isPost(HttpExchange ex) {
        return ex.getRequestMethod().equals("POST");
    }

    static Map<String, Object> ok(Map<String, Object> r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ok", true);
        out.putAll(r);
        return out;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static String json(Object o) {
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        if (o instanceof String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char ch : s.toCharArray()) {
                if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                else b.append(ch);
            }
            return b.append('"').toString();
        }
        return String.valueOf(o);
    }
}
