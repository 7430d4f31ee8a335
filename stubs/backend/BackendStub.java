// Stand-in for the game's backend server (mobapi actions, the competitions endpoints and the ad server paths): a small local server that answers from stubs/backend/data and keeps its state in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers {@code <any prefix>/mobapi/<action>} (GET or POST, form, JSON or multipart body) with the
 * envelope the app reads: {@code status} (1 ok, 0 error with an Italian message, 2 Facebook age
 * confirmation, 401 login required), {@code message}, optional {@code unlocked_achievements} and the
 * action's keys. Actions with no logic of their own answer with data/&lt;action&gt;.json; unknown ones
 * with status 0. The literal {host} in data and replies becomes http://&lt;Host header&gt;.
 */
public class BackendStub {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern RELATIVE = Pattern.compile("@([+-]\\d+)([mhd])");
    static final Set<String> HIDDEN = Set.of("password", "token", "email", "follows", "completed_achievements", "favorites",
            "accepted_documents", "used_promos", "shared_posts", "age_confirmed", "push_id", "referral", "shares");
    static final Set<String> LOGIN = Set.of("me", "linkDevice", "fbconnect", "documentsAcceptance", "editUserInfo", "changePassword", "uploadAvatar",
            "follow", "unfollow", "getFollow", "updateUser", "skipAchievement", "verifyQuiz", "addComment", "likeBet", "copyBet", "checkShare", "autoShare",
            "copyMatch", "removeMatch", "getPendingBets", "removePendingBet", "playPendingBet", "copyMultiMatchById", "refuseChallengeRequest",
            "getLoggedUserInCompetition", "sendCompetitionRequest", "addBetToCompetition", "toggleCompetitionFavorite", "getNotifications",
            "getNotificationsCount", "setNotificationsRead", "createOrder", "verifyPayment", "validatePromoCode", "getMyPayments", "pay",
            "registerMangoUser", "initMangoCardRegistration", "completeMangoCardRegistration", "getMessages", "getConversation", "getMessagesCount",
            "setMessageRead");
    static final Set<String> EDITABLE = Set.of("first_name", "last_name", "city", "birthday", "favourite_team", "avg_real_bet");

    private final int wantedPort;
    private final Path dataDir;
    private HttpServer server;
    private ExecutorService executor;
    private final Map<String, Object> files = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Object, Map<String, Object>> slips = new HashMap<>();
    private final List<Object> users, statuses, bets, comments, games, competitions, rankings, notifications, achievements,
            packages, promos, messages, news, challenges, orders = new ArrayList<>();
    private long nextId = 10000;

    // The request being served; dispatch is synchronized, so one at a time.
    private Map<String, String> par;
    private Map<String, Object> me;
    private byte[] upload;

    private static class LoginRequired extends RuntimeException { private static final long serialVersionUID = 1L; }

    public BackendStub(int port) {
        wantedPort = port;
        Path dir = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
        if (!Files.isDirectory(dir) && Files.isDirectory(Paths.get("data"))) dir = Paths.get("data");
        dataDir = dir;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.json")) {
            for (Path f : ds) files.put(f.getFileName().toString().replace(".json", ""), resolve(new Json(Files.readString(f)).value()));
        } catch (IOException e) {
            throw new UncheckedIOException("backend data not readable: " + dir.toAbsolutePath(), e);
        }
        users = list("users"); statuses = list("statuses"); bets = list("bets"); comments = list("comments"); games = list("games");
        competitions = list("competitions"); rankings = list("rankings"); notifications = list("notifications");
        achievements = list("achievements"); packages = list("packages"); promos = list("promos"); messages = list("messages");
        news = list("news"); challenges = list("challenges");
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.start();
        return getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int getPort() {
        return server == null ? wantedPort : server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        int port = stub.start();
        System.err.println("[backend] http://127.0.0.1:" + port + "/app/mobapi/<action> (data " + stub.dataDir.toAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes(), file = null;
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) file = multipart(body, type, p);
            else if (type.contains("json") && body.length > 0) m(new Json(new String(body, StandardCharsets.UTF_8)).value()).forEach((k, v) -> p.put(k, s(v)));
            else form(new String(body, StandardCharsets.UTF_8), p);
            String host = "http://" + (ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + getPort());
            int mob = path.indexOf("/mobapi/");
            String action = mob >= 0 ? path.substring(mob + 8).replaceAll("/+$", "") : path;
            System.err.println("[backend] " + ex.getRequestMethod() + " " + action + " " + p + (file != null ? " file=" + file.length + " bytes" : ""));
            String zone = p.getOrDefault("zoneId", p.getOrDefault("zoneid", "2"));
            if (mob >= 0) {
                Map<String, Object> reply;
                synchronized (this) { reply = dispatch(action, p, file); }
                send(ex, 200, "application/json; charset=utf-8", json(reply).replace("{host}", host));
            } else if (path.endsWith("/www/delivery/mobile.php")) {
                send(ex, 200, "application/json; charset=utf-8", json(obj("width", "320", "height", "50",
                        "clickUrl", host + "/www/delivery/ck.php?zoneid=" + zone, "logUrl", host + "/www/delivery/lg.php?zoneid=" + zone,
                        "bannerContent", host + "/www/delivery/banner-" + zone + ".png")));
            } else if (path.endsWith("/www/delivery/afr.php")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
                        + "<body style=\"margin:0;background:#111\"><a href=\"" + host + "/www/delivery/ck.php?zoneid=" + zone + "\">"
                        + "<img src=\"" + host + "/www/delivery/banner-" + zone + ".png\" style=\"width:100%\" alt=\"Pubblicità\"></a></body></html>");
            } else if (path.endsWith("/www/delivery/ck.php")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Offerta del giorno</h1><p>Pagina dell'inserzionista (zona " + zone + ").</p></body></html>");
            } else if (path.endsWith("/www/delivery/lg.php") || path.matches(".*\\.(png|jpe?g|gif)$")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] img;
                synchronized (this) { img = uploads.get(name); }
                if (img == null) img = path.endsWith("lg.php") ? png(1, 1, 0) : name.startsWith("banner-2.") ? png(320, 50, 7)
                        : name.startsWith("banner") ? png(320, 480, 7) : png(96, 96, path.hashCode());
                // the app reads the ad banners through URL.getContent(), a stream on Android; the JVM's URL would
                // hand an image/* reply back as an image producer, so banners go as plain bytes
                send(ex, 200, name.startsWith("banner-") ? "application/octet-stream" : img[0] == (byte) 137 ? "image/png" : "image/jpeg", img);
            } else send(ex, 404, "text/plain", "Not found: " + path);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Errore del server: " + e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    private static void form(String q, Map<String, String> p) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int e = kv.indexOf('=');
            String k = dec(e < 0 ? kv : kv.substring(0, e));
            if (!k.isEmpty()) p.put(k, e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** Puts the text fields into p and returns the bytes of the file field, if any. */
    private static byte[] multipart(byte[] body, String type, Map<String, String> p) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] file = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, h).contains("filename=")) file = value.getBytes(StandardCharsets.ISO_8859_1);
            else p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return file;
    }

    // ---------------------------------------------------------------- actions

    private Map<String, Object> dispatch(String action, Map<String, String> p, byte[] file) {
        par = p; upload = file; me = null;
        Map<String, Object> u = find(users, "id", p.get("user_id"));
        if (u != null && !par("token").isEmpty() && par("token").equals(u.get("token"))) me = u;
        try {
            if (LOGIN.contains(action)) me();
            Map<String, Object> reply = action(action);
            if (reply == null) reply = files.get(action) instanceof Map ? ok(m(files.get(action))) : err("Azione sconosciuta: " + action);
            reply.put("generation_time", 0.01);
            reply.put("server_time", now());
            return reply;
        } catch (LoginRequired e) {
            return obj("status", 401, "message", "Sessione scaduta: accedi di nuovo", "cavagrande_cache", false);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return err("Richiesta non valida");
        }
    }

    private Map<String, Object> action(String action) {
        switch (action) {
            case "login": {
                Map<String, Object> u = find(users, "email", par("email").trim().toLowerCase());
                if (par("email").isEmpty() || par("password").isEmpty()) return err("Inserisci email e password");
                if (u == null || !par("password").equals(u.get("password"))) return err("Email o password non corretti");
                me = u;
                return ok("user", self(u));
            }
            case "fbLogin": {
                if (par("fbid").isEmpty() || par("fbtoken").isEmpty()) return err("Accesso con Facebook non riuscito");
                Map<String, Object> u = find(users, "fb_id", par("fbid"));
                boolean confirmed = par("age_confirm").equals("1");
                if ((u == null || !Boolean.TRUE.equals(u.get("age_confirmed"))) && !confirmed)
                    return obj("status", 2, "message", "Per continuare conferma di avere almeno 18 anni");
                if (u == null) u = newUser(par("fbid") + "@facebook.example", "", "fb" + par("fbid"), "Utente", "Facebook", par("fbid"));
                u.put("age_confirmed", true);
                me = u;
                return ok("user", self(u));
            }
            case "signup": {
                String email = par("email").trim().toLowerCase();
                if (email.isEmpty() || par("password").isEmpty() || par("username").isEmpty() || par("first_name").isEmpty() || par("last_name").isEmpty())
                    return err("Compila tutti i campi");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("Indirizzo email non valido");
                if (!par("password").equals(par("password2"))) return err("Le password non coincidono");
                if (par("password").length() < 6) return err("La password deve avere almeno 6 caratteri");
                if (find(users, "email", email) != null) return err("Email già registrata");
                if (find(users, "username", par("username")) != null) return err("Nome utente già in uso");
                Map<String, Object> u = newUser(email, par("password"), par("username"), par("first_name"), par("last_name"), "0");
                Map<String, Object> referrer = find(users, "id", par("referral"));
                if (referrer != null) {
                    u.put("referral", referrer.get("id"));
                    referrer.put("coin", db(referrer.get("coin")) + 100);
                    notify(referrer.get("id"), u.get("id"), "invite", u.get("id"), obj("amount", 100));
                }
                if (upload != null) u.put("photo", avatar(u));
                return ok("result", true, "message", "Registrazione completata: ora puoi accedere");
            }
            case "resetPassword":
                // Only the address is looked up here; this stub sends no email, although its reply
                // says one was sent.
                return find(users, "email", par("email").trim().toLowerCase()) == null ? err("Nessun utente registrato con questa email")
                        : ok("message", "Ti abbiamo inviato un'email per reimpostare la password");
            case "logout":
                if (me != null) me.remove("push_id");
                return ok("data", true);
            case "me":
                return ok("user", self(me()));
            case "linkDevice":
                me().put("push_id", par("push_id"));
                return ok("data", !par("push_id").isEmpty());
            case "fbconnect": {
                Map<String, Object> other = find(users, "fb_id", par("fbId"));
                if (par("fbId").isEmpty() || par("fbToken").isEmpty()) return err("Collegamento a Facebook non riuscito");
                if (other != null && other != me()) return err("Questo account Facebook è già collegato a un altro utente");
                me().put("fb_id", par("fbId"));
                return done(ok());
            }
            case "getMissingDocuments": {
                List<Object> docs = l(m(files.get("getMissingDocuments")).get("missing_documents"));
                List<Object> missing = docs.stream().filter(d -> me == null || !l(me.get("accepted_documents")).contains(m(d).get("id"))).collect(Collectors.toList());
                // Nothing missing is told by leaving the list out, as the app reads it.
                return missing.isEmpty() ? ok() : ok("missing_documents", missing);
            }
            case "documentsAcceptance": {
                List<Object> accepted = l(me().get("accepted_documents"));
                par.forEach((k, v) -> {
                    Matcher d = Pattern.compile("document\\[(\\d+)]").matcher(k);
                    Map<String, Object> doc = d.matches() ? find(l(m(files.get("getMissingDocuments")).get("missing_documents")), "id", d.group(1)) : null;
                    // An obligatory document stays missing until accepted; an optional one is settled by any answer.
                    if (doc != null && (v.equals("true") || lg(doc.get("obligatory")) != 1) && !accepted.contains(doc.get("id"))) accepted.add(doc.get("id"));
                });
                return ok("data", true);
            }

            // ------------------------------------------------ profile, follow, players
            case "getUser": {
                Map<String, Object> u = find(users, "id", par("playerId"));
                return u == null ? err("Utente non trovato") : ok("user", u == me ? self(u) : user(u));
            }
            case "editUserInfo": {
                Map<String, Object> info = m(new Json(par("newInfo").isEmpty() ? "{}" : par("newInfo")).value()), next = new LinkedHashMap<>(me());
                Map<String, Object> extra = me.get("extra_infos") instanceof Map ? new LinkedHashMap<>(m(me.get("extra_infos"))) : new LinkedHashMap<>();
                info.forEach((k, v) -> { if (EDITABLE.contains(k) && v != null) next.put(k, s(v)); });
                if (info.get("extra_infos") instanceof String && !s(info.get("extra_infos")).isEmpty())
                    info.put("extra_infos", new Json(s(info.get("extra_infos"))).value());
                if (info.get("extra_infos") instanceof Map) {
                    m(info.get("extra_infos")).forEach((k, v) -> extra.put(k, s(v)));
                    extra.putIfAbsent("cf", "");
                    next.put("extra_infos", extra);
                }
                if (par("required").equals("true"))
                    for (Object v : List.of(s(next.get("first_name")), s(next.get("last_name")), s(next.get("city")), s(next.get("birthday")),
                            s(extra.get("place_of_birth")), s(extra.get("address")), s(extra.get("zip_code")), s(extra.get("telephone"))))
                        if (s(v).trim().isEmpty()) return err("Completa tutti i campi obbligatori");
                me.putAll(next);
                return done(ok("message", "Profilo aggiornato"));
            }
            case "changePassword":
                if (!par("oldPassword").equals(me().get("password"))) return err("La vecchia password non è corretta");
                if (par("newPassword").length() < 6) return err("La nuova password deve avere almeno 6 caratteri");
                me.put("password", par("newPassword"));
                return ok("message", "Password modificata");
            case "uploadAvatar":
                if (upload == null || upload.length == 0) return err("Nessuna immagine ricevuta");
                me().put("photo", avatar(me));
                return ok("data", me.get("photo"));
            case "searchCity": {
                String q = par("city").trim().toLowerCase();
                return ok("cities", l(m(files.get("searchCity")).get("cities")).stream().filter(c -> !q.isEmpty() && s(c).toLowerCase().startsWith(q)).collect(Collectors.toList()));
            }
            case "getFollowers": {
                Map<String, Object> u = find(users, "id", par("playerId"));
                if (u == null) return err("Utente non trovato");
                boolean followers = !par("type").equals("followings");
                return ok("users", page(users.stream().map(BackendStub::m).filter(x -> followers ? l(x.get("follows")).contains(u.get("id"))
                        : l(u.get("follows")).contains(x.get("id"))).map(this::user).collect(Collectors.toList())));
            }
            case "follow": case "unfollow": {
                Map<String, Object> u = find(users, "id", par(action.equals("follow") ? "playerId" : "vid"));
                if (u == null) return err("Utente non trovato");
                if (u == me()) return err("Non puoi seguire te stesso");
                List<Object> follows = l(me.get("follows"));
                if (follows.remove(u.get("id"))) return ok("data", true);
                if (action.equals("unfollow")) return ok("data", false);
                follows.add(u.get("id"));
                notify(u.get("id"), me.get("id"), "follow", me.get("id"), null);
                return done(ok("data", true));
            }
            case "getFollow":
                return ok("follow", l(me().get("follows")));
            case "updateUser":
                me();
                return ok("data", true);
            case "getPlayers": {
                String order = par("order"), q = par("search").trim().toLowerCase();
                List<Map<String, Object>> all = users.stream().map(BackendStub::m).collect(Collectors.toList());
                Comparator<Map<String, Object>> by = order.equals("popularity") ? Comparator.comparingLong(u -> -followers(u))
                        : order.equals("activity") ? Comparator.comparingLong(u -> -count(bets, b -> b.get("user_id").equals(u.get("id"))))
                        : order.equals("latest") ? Comparator.comparing((Map<String, Object> u) -> s(u.get("registration_time"))).reversed()
                        : Comparator.comparingDouble(u -> -db(u.get(order.isEmpty() ? "point" : order)));
                all.sort(by);
                List<Object> rows = new ArrayList<>();
                for (int i = 0; i < all.size(); i++) {
                    Map<String, Object> u = all.get(i), row = user(u);
                    if (!order.isEmpty()) row.put("position", i + 1);
                    if ((s(u.get("username")) + " " + s(u.get("first_name")) + " " + s(u.get("last_name"))).toLowerCase().contains(q)) rows.add(row);
                }
                return ok("users", page(rows));
            }
            case "getUserStats": {
                Map<String, Object> u = par("playerId").isEmpty() ? me() : find(users, "id", par("playerId"));
                return u == null ? err("Utente non trovato") : ok("graph", stats(u.get("id"), par("date")));
            }

            // ------------------------------------------------ missions, quiz
            case "getAchievements":
                return ok("achievements", achievements.stream().filter(a -> par("level").isEmpty() || s(m(a).get("level")).equals(par("level")))
                        .map(this::mission).collect(Collectors.toList()));
            case "getAchievementDetail": {
                Map<String, Object> a = find(achievements, "id", par("achievementId"));
                return a == null ? err("Missione non trovata") : ok("achievement", mission(a));
            }
            case "skipAchievement": {
                Map<String, Object> a = find(achievements, "id", par("achievementId"));
                if (a == null) return err("Missione non trovata");
                if (l(me().get("completed_achievements")).contains(a.get("id"))) return err("Missione già completata");
                if (lg(me.get("diamond")) < lg(a.get("skip_cost"))) return err("Diamanti insufficienti");
                me.put("diamond", lg(me.get("diamond")) - lg(a.get("skip_cost")));
                List<Object> unlocked = complete(a);
                unlocked.set(0, obj("type", "rewards", "coins", a.get("reward"), "currency", "nextcoin", "achievement_type", a.get("action_type")));
                return ok("unlocked_achievements", unlocked);
            }
            case "makeQuiz": {
                Map<String, Object> a = find(achievements, "id", par("achievementId"));
                if (a == null || !(a.get("quiz") instanceof List)) return err("Quiz non disponibile");
                return ok("quiz", l(a.get("quiz")).stream().map(q -> { Map<String, Object> c = new LinkedHashMap<>(m(q)); c.remove("right"); return c; })
                        .collect(Collectors.toList()));
            }
            case "verifyQuiz": {
                me();
                Map<String, String> answers = new LinkedHashMap<>();
                par.forEach((k, v) -> { if (k.startsWith("answers[")) answers.put(k.substring(8, k.length() - 1), v); });
                for (Object o : achievements) {
                    Map<String, Object> a = m(o);
                    List<Object> quiz = l(a.get("quiz"));
                    if (quiz.isEmpty() || answers.isEmpty() || quiz.stream().noneMatch(q -> answers.containsKey(s(m(q).get("id"))))) continue;
                    if (!quiz.stream().allMatch(q -> s(m(q).get("right")).equals(answers.get(s(m(q).get("id")))))) return ok("result", "wrong");
                    return l(me.get("completed_achievements")).contains(a.get("id")) ? ok("result", "right")
                            : ok("result", "right", "unlocked_achievements", complete(a));
                }
                return err("Quiz non trovato");
            }

            // ------------------------------------------------ feed, bets, comments
            case "getBets": {
                String state = par("state"), order = par("order"), origin = par("origin"), who = par("userFilter"), count = par("matchCount");
                List<Map<String, Object>> rows = bets.stream().map(this::bet).filter(b ->
                        (state.isEmpty() || state.equals("all") || state.equals(b.get("state")) || (state.equals("wait") && "open".equals(b.get("state"))))
                        && (par("playerId").isEmpty() || s(b.get("user_id")).equals(par("playerId")))
                        && (origin.isEmpty() || origin.equals("all") || (origin.equals("copied") == (lg(b.get("original_bet_id")) != 0)))
                        && (!who.equals("following") || (me != null && l(me.get("follows")).contains(b.get("user_id"))))
                        && (!who.equals("mine") || (me != null && me.get("id").equals(b.get("user_id"))))
                        && inRange(db(b.get("quotation")), par("quotation")) && inRange(l(b.get("single_bets")).size(), count))
                        .collect(Collectors.toList());
                String key = order.contains("like") || order.equals("popular") ? "count_like" : order.contains("cop") ? "count_copy"
                        : order.contains("quot") ? "quotation" : order.contains("profit") ? "profit" : null;
                rows.sort(key == null ? Comparator.comparing((Map<String, Object> b) -> s(b.get("last_update"))).reversed()
                        : Comparator.comparingDouble(b -> -db(b.get(key))));
                List<Object> paged = page(rows);
                return ok("bets", paged, "users", mentioned(paged));
            }
            case "getSingleBet": {
                Map<String, Object> b = find(bets, "bet_id", par("betId"));
                return b == null ? err("Scommessa non trovata") : ok("bet", bet(b), "users", mentioned(List.of(bet(b))));
            }
            case "getNews":
                return ok("news", page(news.stream().map(BackendStub::m).filter(n -> par("playerId").isEmpty() || s(n.get("user_a")).equals(par("playerId"))
                        || s(n.get("user_b")).equals(par("playerId"))).sorted(Comparator.comparing((Map<String, Object> n) -> s(n.get("stamp"))).reversed())
                        .map(this::stream).collect(Collectors.toList())), "users", users.stream().map(this::userful).collect(Collectors.toList()));
            case "getLiveBets": {
                List<Object> live = new ArrayList<>(), finished = new ArrayList<>(), singles = new ArrayList<>();
                for (String id : par.keySet().stream().filter(k -> k.startsWith("pendingIds")).map(par::get).collect(Collectors.toList())) {
                    Map<String, Object> b = find(bets, "bet_id", id);
                    if (b == null) continue;
                    Map<String, Object> v = bet(b);
                    boolean playing = l(v.get("single_bets")).stream().anyMatch(x -> !Set.of("Not started", "FT", "").contains(s(m(x).get("game_status"))));
                    if (playing && "open".equals(b.get("state"))) live.add(v);
                    else if (Set.of("win", "lose").contains(s(b.get("state")))) finished.add(v);
                    else continue;
                    singles.addAll(l(v.get("single_bets")));
                }
                return ok("data", obj("live_bets", live, "finished_bets", finished, "bet_singles", singles));
            }
            case "getBetComments":
                return ok("comments", page(comments.stream().filter(c -> par("betId").isEmpty() || s(m(c).get("bet_id")).equals(par("betId")))
                        .map(this::comment).collect(Collectors.toList())));
            case "addComment": {
                Map<String, Object> b = find(bets, "bet_id", par("betId"));
                if (b == null) return err("Scommessa non trovata");
                if (par("text").trim().isEmpty()) return err("Scrivi un commento");
                Object id = ++nextId;
                comments.add(obj("id", id, "bet_id", b.get("bet_id"), "user_id", me().get("id"), "text", par("text").trim(), "stamp", now()));
                notify(b.get("user_id"), me.get("id"), "comment", b.get("bet_id"), null);
                Matcher mention = Pattern.compile("\\[@(\\d+)]").matcher(par("text"));
                while (mention.find()) notify(lg(mention.group(1)), me.get("id"), "mention", b.get("bet_id"), null);
                return done(ok("result", true));
            }
            case "likeBet": {
                Map<String, Object> b = find(bets, "bet_id", par("betId"));
                if (b == null) return err("Scommessa non trovata");
                List<Object> likes = l(b.get("likes"));
                if (!likes.remove(me().get("id"))) {
                    likes.add(me.get("id"));
                    notify(b.get("user_id"), me.get("id"), "like", b.get("bet_id"), null);
                }
                return done(ok("data", true));
            }
            case "copyBet": {
                Map<String, Object> b = find(bets, "bet_id", par("betId"));
                if (b == null) return err("Scommessa non trovata");
                if (b.get("user_id").equals(me().get("id"))) return err("Non puoi copiare una tua scommessa");
                Map<String, Object> slip = newSlip(b.get("bet_id"));
                for (Object x : l(bet(b).get("single_bets"))) {
                    if (!"Not started".equals(m(x).get("game_status"))) return err("Non puoi copiare una scommessa con partite già iniziate");
                    Map<String, Object> single = new LinkedHashMap<>(m(x));
                    single.put("id", ++nextId);
                    single.put("status", "wait");
                    l(slip.get("single_bets")).add(single);
                }
                slips.put(me.get("id"), slip);
                return ok("bet_id", slip.get("bet_id"));
            }
            case "checkShare": {
                List<Object> posts = l(me().computeIfAbsent("shared_posts", k -> new ArrayList<>()));
                if (s(me.get("fb_id")).equals("0") || s(me.get("fb_id")).isEmpty()) return err("Collega Facebook per ricevere il bonus");
                if (par("fbPostId").isEmpty()) return err("Condivisione non trovata");
                if (posts.contains(par("fbPostId"))) return ok("bonus_coin", 0);
                posts.add(par("fbPostId"));
                me.put("shares", lg(me.get("shares")) + 1);
                me.put("coin", db(me.get("coin")) + 50);
                return done(ok("bonus_coin", 50));
            }
            case "autoShare":
                me().put("shares", lg(me.get("shares")) + 1);
                return done(ok());

            // ------------------------------------------------ play, slip
            case "getChampionships": {
                Map<String, Map<String, Object>> leagues = new LinkedHashMap<>();
                List<Map<String, Object>> open = upcoming(par("sport"), par("day"));
                long today = open.stream().filter(g -> time(g.get("stamp_start")).toLocalDate().equals(LocalDate.now())).count();
                if (today > 0) leagues.put("Oggi", obj("id", "0", "new_name", "Oggi", "original_name", "Oggi", "flag", "oggi", "games_count", today));
                for (Map<String, Object> g : open) {
                    Map<String, Object> league = leagues.computeIfAbsent(s(g.get("original_competition")), k -> obj("id", k, "new_name", g.get("competition"),
                            "original_name", k, "flag", g.get("flag"), "games_count", 0L));
                    league.put("games_count", lg(league.get("games_count")) + 1);
                }
                return ok("championships", new ArrayList<>(leagues.values()));
            }
            case "getGames": {
                String champ = par("championship"), race = par("raceType");
                List<Object> rows = upcoming(par("sport"), par("day")).stream().filter(g -> (champ.isEmpty()
                        || (champ.equals("Oggi") ? time(g.get("stamp_start")).toLocalDate().equals(LocalDate.now()) : champ.equals(g.get("original_competition"))))
                        && (race.isEmpty() || race.equals("all") || race.equals(g.get("race_type")))).map(this::game).collect(Collectors.toList());
                if (!par.containsKey("raceType")) return ok("games", page(rows));
                Map<String, Object> groups = new LinkedHashMap<>();
                for (Object g : rows) l(groups.computeIfAbsent(m(m(g).get("all_bets")).keySet().iterator().next(), k -> new ArrayList<>())).add(g);
                return ok("games", groups);
            }
            case "getGameDetail": {
                Map<String, Object> g = find(games, "id", par("gameId"));
                return g == null ? err("Partita non trovata") : ok("game", game(g));
            }
            case "copyMatch": {
                Object uid = me().get("id");
                for (Object o : games) {
                    Map<String, Object> g = game(o);
                    for (Map.Entry<String, Object> cat : m(g.get("all_bets")).entrySet())
                        for (Object q : l(cat.getValue())) {
                            if (!s(m(q).get("id")).equals(par("quotationId"))) continue;
                            if (!time(g.get("stamp_start")).isAfter(LocalDateTime.now())) return err("La partita è già iniziata");
                            Map<String, Object> slip = slips.get(uid);
                            if (slip == null || lg(slip.get("original_bet_id")) != 0) slips.put(uid, slip = newSlip(0L));
                            l(slip.get("single_bets")).removeIf(x -> m(x).get("game_id").equals(g.get("id")));
                            l(slip.get("single_bets")).add(obj("id", ++nextId, "bet_type", m(q).get("bet_type"), "quotation", m(q).get("quotation"),
                                    "status", "wait", "game_id", g.get("id"), "bet_category", cat.getKey(), "generic_result", ""));
                            return ok("data", true);
                        }
                }
                return err("Quota non trovata");
            }
            case "removeMatch": {
                Map<String, Object> slip = slips.get(me().get("id"));
                if (slip == null || !l(slip.get("single_bets")).removeIf(x -> s(m(x).get("game_id")).equals(par("gameId"))))
                    return err("La partita non è nella schedina");
                if (l(slip.get("single_bets")).isEmpty()) slips.remove(me.get("id"));
                return ok("data", true);
            }
            case "getPendingBets": {
                Map<String, Object> slip = slips.get(me().get("id"));
                return ok("bets", slip == null ? List.of() : List.of(bet(slip)));
            }
            case "removePendingBet":
                return ok("data", slips.remove(me().get("id")) != null);
            case "playPendingBet": {
                Map<String, Object> slip = slips.get(me().get("id"));
                double cost = db(par.get("cost"));
                if (slip == null || l(slip.get("single_bets")).isEmpty()) return err("La schedina è vuota");
                if (lg(par.get("betId")) != 0 && lg(par.get("betId")) != lg(slip.get("bet_id"))) return err("Schedina non trovata");
                if (cost <= 0) return err("Inserisci quanti Nextcoin vuoi giocare");
                if (cost > db(me.get("coin"))) return err("Nextcoin insufficienti");
                Map<String, Object> played = bet(slip);
                if (l(played.get("single_bets")).stream().anyMatch(x -> !"Not started".equals(m(x).get("game_status"))))
                    return err("Una partita della schedina è già iniziata");
                me.put("coin", r2(db(me.get("coin")) - cost));
                slip.put("cost", cost);
                slip.put("state", "open");
                slip.put("last_update", now());
                bets.add(slip);
                slips.remove(me.get("id"));
                Map<String, Object> original = find(bets, "bet_id", slip.get("original_bet_id"));
                if (original != null) notify(original.get("user_id"), me.get("id"), "copy", original.get("bet_id"), null);
                Map<String, Object> rival = find(users, "id", par("challengeUser"));
                // A play against the user who challenged me, with that open challenge's jackpot, accepts it.
                Map<String, Object> open = rival == null ? null : challenges.stream().map(BackendStub::m).filter(c -> rival.get("id").equals(c.get("challenger_id"))
                        && me.get("id").equals(c.get("challenged_id")) && "open".equals(c.get("state")) && db(c.get("jackpot")) == db(par.get("challengeJackpot")))
                        .findFirst().orElse(null);
                if (open != null) {
                    open.putAll(obj("state", "accepted", "challenged_quotation", played.get("quotation")));
                    l(open.get("bets")).add(slip.get("bet_id"));
                    notify(rival.get("id"), me.get("id"), "chall_accept", open.get("id"), null);
                } else if (rival != null && rival != me) {
                    challenges.add(obj("id", ++nextId, "challenger_id", me.get("id"), "challenged_id", rival.get("id"), "challenger_quotation", played.get("quotation"),
                            "challenged_quotation", 0, "jackpot", db(par.get("challengeJackpot")), "state", "open", "result", "", "winner_id", 0, "stamp", now(),
                            "bets", new ArrayList<>(List.of(slip.get("bet_id")))));
                    notify(rival.get("id"), me.get("id"), "chall_request", nextId, null);
                }
                List<Object> eligible = competitions.stream().map(BackendStub::m).filter(c -> !"closed".equals(c.get("status"))
                        && find(l(c.get("participants")), "user_id", me.get("id")) != null && db(played.get("quotation")) >= db(c.get("min_quotation")))
                        .map(this::comp).collect(Collectors.toList());
                return done(ok("betId", slip.get("bet_id"), "competitions", eligible));
            }
            case "copyMultiMatchById":
                me();
                return ok();
            case "getPartnersBet": {
                Map<String, Object> b = find(bets, "bet_id", par("betId"));
                if (b == null) return err("Scommessa non trovata");
                return ok("partners", l(m(files.get("getPartnersBet")).get("partners")).stream().map(x -> {
                    Map<String, Object> partner = new LinkedHashMap<>(m(x));
                    partner.put("bet", bet(b));
                    return partner;
                }).collect(Collectors.toList()));
            }

            // ------------------------------------------------ challenges
            case "getUserChallenges": {
                Object uid = par("userId").isEmpty() ? me().get("id") : lg(par("userId"));
                String origin = par("origin"), filter = par("filter"), result = par("result");
                return ok("data", page(challenges.stream().map(BackendStub::m).filter(c -> (uid.equals(c.get("challenger_id")) || uid.equals(c.get("challenged_id")))
                        && (origin.isEmpty() || origin.equals("all") || uid.equals(c.get(origin.equals("challenger") ? "challenger_id" : "challenged_id")))
                        && (filter.isEmpty() || filter.equals("all") || (filter.equals("pending") == "open".equals(c.get("state"))))
                        && (result.isEmpty() || result.equals("all") || result.equals(outcome(c, uid)))).map(c -> {
                            Map<String, Object> row = new LinkedHashMap<>(c);
                            row.remove("bets");
                            row.put("challengerUser", user(find(users, "id", c.get("challenger_id"))));
                            row.put("challengedUser", user(find(users, "id", c.get("challenged_id"))));
                            return row;
                        }).collect(Collectors.toList())));
            }
            case "getChallengeById": {
                Map<String, Object> c = find(challenges, "id", par("challengeId"));
                if (c == null) return err("Sfida non trovata");
                return ok("data", obj("challenge", obj("id", c.get("id"), "jackpot", c.get("jackpot"), "state", c.get("state"), "winner_id", c.get("winner_id"),
                        "challengers_number", 2, "challenger_id", c.get("challenger_id"), "type", me == null ? "" : outcome(c, me.get("id")),
                        "users", List.of(user(find(users, "id", c.get("challenger_id"))), user(find(users, "id", c.get("challenged_id")))),
                        "bets", l(c.get("bets")).stream().map(id -> find(bets, "bet_id", id)).filter(b -> b != null).map(this::bet).collect(Collectors.toList()))));
            }
            case "refuseChallengeRequest": {
                Map<String, Object> c = find(challenges, "id", par("challengeId"));
                if (c == null || !me().get("id").equals(c.get("challenged_id")) || !"open".equals(c.get("state"))) return err("Non puoi rifiutare questa sfida");
                c.put("state", "refused");
                notify(c.get("challenger_id"), me.get("id"), "chall_refuse", c.get("id"), null);
                return ok();
            }

            // ------------------------------------------------ competitions, rankings
            case "getRankings":
                if (par("type").equals("competitions"))
                    return ok("rankings", competitions.stream().map(BackendStub::m).map(c -> {
                        Map<String, Object> r = comp(c), row = me == null ? null : find(standings(c), "id", me.get("id"));
                        List<Object> prizes = new ArrayList<>();
                        for (Object p : l(c.get("prizes"))) prizes.add(obj("label", p, "image", "{host}/app/assets/img/prizes/" + (prizes.size() + 1) + ".png"));
                        r.putAll(obj("order", "", "slug", "competition-" + c.get("id"), "banner", c.get("background_url"), "prizes", prizes,
                                "position", row == null ? 0 : row.get("real_position"), "point", row == null ? 0 : row.get("profit")));
                        return r;
                    }).collect(Collectors.toList()));
                return ok("rankings", rankings.stream().map(BackendStub::m).map(r -> {
                    Map<String, Object> row = new LinkedHashMap<>(r);
                    String key = s(r.get("order"));
                    row.put("position", me == null ? 0 : 1 + count(users, u -> db(u.get(key)) > db(me.get(key))));
                    row.put("point", me == null ? 0 : me.get(key));
                    row.put("favorite", false);
                    return row;
                }).collect(Collectors.toList()));
            case "getCompetitions": {
                Map<String, Object> active = par("competitionId").isEmpty() || par("competitionId").equals("0")
                        ? competitions.stream().map(BackendStub::m).filter(c -> !"closed".equals(c.get("status"))).findFirst().orElse(null)
                        : find(competitions, "id", par("competitionId"));
                if (active == null) return err("Competizione non trovata");
                List<Object> list = new ArrayList<>(List.of(comp(active)));
                competitions.stream().filter(c -> c != active).forEach(c -> list.add(comp(c)));
                String q = par("search").trim().toLowerCase();
                return ok("competitions", list, "active", active.get("id"), "users", page(standings(active).stream()
                        .filter(u -> (s(m(u).get("username")) + " " + s(m(u).get("first_name")) + " " + s(m(u).get("last_name"))).toLowerCase().contains(q))
                        .collect(Collectors.toList())));
            }
            case "getLoggedUserInCompetition": {
                Map<String, Object> c = find(competitions, "id", par("competitionId"));
                if (c == null) return err("Competizione non trovata");
                Map<String, Object> row = find(standings(c), "id", me().get("id"));
                if (row == null) (row = user(me)).putAll(obj("real_position", 0, "profit", 0.0, "roe", 0.0, "user_image", me.get("photo")));
                return ok("user", row);
            }
            case "sendCompetitionRequest": {
                Map<String, Object> c = find(competitions, "id", par("competitionId"));
                if (c == null) return err("Competizione non trovata");
                if ("closed".equals(c.get("status"))) return err("La competizione è chiusa");
                if (find(l(c.get("participants")), "user_id", me().get("id")) != null) return err("Sei già iscritto a questa competizione");
                l(c.get("participants")).add(obj("user_id", me.get("id"), "profit", 0.0, "roe", 0.0, "bets", new ArrayList<>()));
                return done(ok("message", "Iscrizione inviata: buona fortuna!"));
            }
            case "addBetToCompetition": {
                Map<String, Object> c = find(competitions, "id", par("competitionId")), b = find(bets, "bet_id", par("betId"));
                if (c == null || b == null) return err("Competizione o scommessa non trovata");
                Map<String, Object> part = find(l(c.get("participants")), "user_id", me().get("id"));
                if (!me.get("id").equals(b.get("user_id"))) return err("Puoi aggiungere solo le tue scommesse");
                if (part == null) return err("Non sei iscritto a questa competizione");
                if ("closed".equals(c.get("status"))) return err("La competizione è chiusa");
                if (db(bet(b).get("quotation")) < db(c.get("min_quotation"))) return err("Quota minima richiesta: " + c.get("min_quotation"));
                if (l(part.get("bets")).contains(b.get("bet_id"))) return err("Scommessa già aggiunta a questa competizione");
                l(part.get("bets")).add(b.get("bet_id"));
                return ok("message", "Scommessa aggiunta alla competizione");
            }
            case "toggleCompetitionFavorite": {
                Map<String, Object> c = find(competitions, "id", par("competitionId"));
                if (c == null) return err("Competizione non trovata");
                List<Object> favorites = l(me().get("favorites"));
                if (favorites.remove(c.get("id"))) return ok("action", "delete");
                favorites.add(c.get("id"));
                return ok("action", "insert");
            }

            // ------------------------------------------------ notifications
            case "getNotifications":
                return ok("notifications", page(notifications.stream().map(BackendStub::m).filter(n -> n.get("to").equals(me().get("id")))
                        .sorted(Comparator.comparingLong(n -> -lg(n.get("id")))).map(this::notification).collect(Collectors.toList())));
            case "getNotificationsCount":
                return ok("count", count(notifications, n -> n.get("to").equals(me().get("id")) && !"yes".equals(n.get("read"))));
            case "setNotificationsRead":
                notifications.stream().map(BackendStub::m).filter(n -> n.get("to").equals(me().get("id"))).forEach(n -> n.put("read", "yes"));
                return ok("data", true);
            case "getNotifyPromoPhase":
                return ok("data", me != null && count(orders, o -> o.get("user_id").equals(me.get("id")) && lg(o.get("completed")) == 1) > 0
                        ? 0 : m(files.get("getNotifyPromoPhase")).get("data"));

            // ------------------------------------------------ shop
            case "getAllNextcoinsPackages":
                return ok("packages", packages.stream().filter(p -> (par("type").isEmpty() || par("type").equals(m(p).get("type")))
                        && (!par("discount").equals("true") || db(m(p).get("fixed_discount")) > 0)).collect(Collectors.toList()));
            case "getLimitedPackages": {
                List<Object> promo = packages.stream().filter(p -> db(m(p).get("fixed_discount")) > 0).collect(Collectors.toList());
                return ok("packages", promo, "discount", promo.stream().mapToLong(p -> lg(m(p).get("fixed_discount"))).max().orElse(0));
            }
            case "getNextcoinsPackageById": {
                Map<String, Object> p = find(packages, "id", par.getOrDefault("packageId", par("id")));
                return p == null ? err("Pacchetto non trovato") : ok("package", p);
            }
            case "createOrder": {
                Map<String, Object> p = find(packages, "id", par("packageId"));
                if (p == null) return err("Pacchetto non trovato");
                Map<String, Object> order = obj("id", ++nextId, "user_id", me().get("id"), "package_id", p.get("id"), "completed", 0, "data", obj("package", p));
                orders.add(order);
                return ok("order", order);
            }
            case "verifyPayment": {
                Map<String, Object> order = find(orders, "id", par("orderId"));
                if (order == null || !order.get("user_id").equals(me().get("id"))) return err("Ordine non trovato");
                if (lg(order.get("completed")) == 1) return err("Ordine già pagato");
                Map<String, Object> p = m(m(order.get("data")).get("package")), purchase;
                try { purchase = m(new Json(par("data")).value()); } catch (RuntimeException e) { return err("Pagamento non valido"); }
                // Only the presence of a signature is checked; Google Play signs each purchase's
                // data so that it can be verified with the app's public key, which this stub never
                // does.
                if (par("signature").isEmpty() || !s(purchase.get("productId")).equals(p.get("android_id"))
                        || !s(purchase.get("developerPayload")).equals(s(order.get("id"))) || lg(purchase.get("purchaseState")) != 0)
                    return err("Pagamento non valido");
                order.put("completed", 1);
                me.put("coin", db(me.get("coin")) + db(p.get("nextcoins")));
                me.put("diamond", lg(me.get("diamond")) + lg(p.get("diamonds")));
                notify(me.get("id"), 0, "purchased_coins", order.get("id"), obj("amount", lg(p.get("nextcoins")), "amount_diamonds", lg(p.get("diamonds")),
                        "type", p.get("type")));
                return done(ok("message", "Acquisto completato"));
            }
            case "validatePromoCode": {
                Map<String, Object> promo = find(promos, "code", par("code").trim().toUpperCase());
                if (!par("userId").isEmpty() && !par("userId").equals(s(me().get("id")))) return err("Utente non valido");
                if (promo == null) return err("Codice promozionale non valido");
                if (l(me().get("used_promos")).contains(promo.get("code"))) return err("Hai già usato questo codice");
                l(me.get("used_promos")).add(promo.get("code"));
                me.put("coin", db(me.get("coin")) + db(promo.get("amount")));
                me.put("diamond", lg(me.get("diamond")) + lg(promo.get("diamonds")));
                Map<String, Object> n = notify(me.get("id"), 0, "bonus", 0, obj("amount", lg(promo.get("amount")) > 0 ? promo.get("amount") : promo.get("diamonds"), "amount_diamonds", promo.get("diamonds"),
                        "type", lg(promo.get("amount")) > 0 ? "coin" : "diamond")), shown = notification(n);
                shown.put("data", json(shown.get("data")));
                return ok("notification", shown, "message", "Codice accettato!");
            }
            case "getMyPayments":
                return ok("payments", orders.stream().filter(o -> m(o).get("user_id").equals(me().get("id"))).collect(Collectors.toList()));
            case "pay":
                me();
                return err("Pagamento con PayPal non disponibile");
            case "registerMangoUser": case "completeMangoCardRegistration":
                me();
                return ok();

            // ------------------------------------------------ messages
            case "getMessages": case "getConversation": {
                Object uid = me().get("id");
                List<Map<String, Object>> mine = messages.stream().map(BackendStub::m).filter(x -> uid.equals(x.get("from")) || uid.equals(x.get("to")))
                        .sorted(Comparator.comparingLong(x -> lg(x.get("id")))).collect(Collectors.toList());
                if (!par("id").isEmpty())
                    return ok("messages", page(mine.stream().filter(x -> s(x.get("from")).equals(par("id")) || s(x.get("to")).equals(par("id")))
                            .map(this::message).collect(Collectors.toList())));
                Map<Object, Object> heads = new LinkedHashMap<>();
                for (int i = mine.size() - 1; i >= 0; i--) {
                    Map<String, Object> x = mine.get(i);
                    Object other = uid.equals(x.get("from")) ? x.get("to") : x.get("from");
                    if (heads.containsKey(other)) continue;
                    Map<String, Object> row = userful(find(users, "id", other));
                    row.putAll(obj("message", x.get("message"), "stamp", x.get("stamp"), "read", x.get("read"), "single_message", message(x)));
                    heads.put(other, row);
                }
                return ok("messages", page(new ArrayList<>(heads.values())));
            }
            case "getMessagesCount":
                return ok("count", count(messages, x -> x.get("to").equals(me().get("id")) && !"yes".equals(x.get("read"))));
            case "setMessageRead":
                messages.stream().map(BackendStub::m).filter(x -> x.get("to").equals(me().get("id")) && (par("id").isEmpty() || s(x.get("from")).equals(par("id"))))
                        .forEach(x -> x.put("read", "yes"));
                return ok("data", true);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- state helpers

    private Map<String, Object> me() {
        if (me == null) throw new LoginRequired();
        return me;
    }

    private String par(String key) {
        return s(par.get(key));
    }

    private List<Object> page(List<?> rows) {
        int start = (int) Math.max(0, Math.min(rows.size(), lg(par.get("start"))));
        int limit = par.containsKey("limit") ? (int) Math.max(0, lg(par.get("limit"))) : rows.size();
        return new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + limit)));
    }

    /** Adds to the reply the missions of the user's levels that the user has just completed (and the level they reach). */
    private Map<String, Object> done(Map<String, Object> reply) {
        List<Object> unlocked = new ArrayList<>();
        for (Object a : achievements)
            if (lg(m(a).get("level")) <= lg(me.get("level")) && !l(me.get("completed_achievements")).contains(m(a).get("id"))
                    && progress(me, m(a)) >= lg(m(a).get("actions_reqs")) && lg(m(a).get("actions_reqs")) > 0)
                unlocked.addAll(complete(m(a)));
        if (!unlocked.isEmpty()) reply.put("unlocked_achievements", unlocked);
        return reply;
    }

    /** Completes a mission: reward, and a new level once every mission of the user's level is done. */
    private List<Object> complete(Map<String, Object> a) {
        List<Object> done = l(me.get("completed_achievements"));
        done.add(a.get("id"));
        me.put("coin", db(me.get("coin")) + db(a.get("reward")));
        List<Object> unlocked = new ArrayList<>(List.of(mission(a)));
        long level = lg(me.get("level"));
        if (lg(a.get("level")) == level && achievements.stream().filter(x -> lg(m(x).get("level")) == level).allMatch(x -> done.contains(m(x).get("id")))) {
            me.put("level", level + 1);
            me.put("level_reached_at", now());
            unlocked.add(obj("type", "level", "level", level + 1));
        }
        return unlocked;
    }

    private long progress(Map<String, Object> u, Map<String, Object> a) {
        Object id = u.get("id");
        switch (s(a.get("action_type"))) {
            case "COMPLETE_PROFILE": return List.of("city", "birthday", "favourite_team").stream().filter(k -> !s(u.get(k)).isEmpty()).count();
            case "FACEBOOK_CONNECT": return s(u.get("fb_id")).equals("0") || s(u.get("fb_id")).isEmpty() ? 0 : 1;
            case "PLAY_BET": return count(bets, b -> id.equals(b.get("user_id")) && lg(b.get("original_bet_id")) == 0);
            case "COPY_BET": return count(bets, b -> id.equals(b.get("user_id")) && lg(b.get("original_bet_id")) != 0);
            case "COPY_RECEIVED": return count(bets, b -> { Map<String, Object> o = find(bets, "bet_id", b.get("original_bet_id")); return o != null && id.equals(o.get("user_id")); });
            case "LIKE_BET": return count(bets, b -> l(b.get("likes")).contains(id));
            case "LIKE_RECEIVED": return bets.stream().map(BackendStub::m).filter(b -> id.equals(b.get("user_id"))).mapToLong(b -> l(b.get("likes")).size()).sum();
            case "COMMENT_BET": return count(comments, c -> id.equals(c.get("user_id")));
            case "WIN_BET": return count(bets, b -> id.equals(b.get("user_id")) && "win".equals(b.get("state")));
            case "JOIN_COMPETITION": return count(competitions, c -> find(l(c.get("participants")), "user_id", id) != null);
            case "BUY_NEXTCOINS": return count(orders, o -> id.equals(o.get("user_id")) && lg(o.get("completed")) == 1);
            case "FOLLOW_USER": return l(u.get("follows")).size();
            case "NEW_FOLLOWER": return followers(u);
            case "SHARE_BET": return lg(u.get("shares"));
            case "INVITE_FRIEND": return count(users, x -> id.equals(x.get("referral")));
            default: return 0;
        }
    }

    private Map<String, Object> newUser(String email, String password, String username, String first, String last, String fbId) {
        long id = ++nextId;
        Map<String, Object> u = obj("id", id, "email", email, "password", password, "token", "tok-" + username + "-" + id, "username", username,
                "first_name", first, "last_name", last, "photo", "", "fb_id", fbId, "age_confirmed", true, "city", "", "birthday", "", "favourite_team", "",
                "avg_real_bet", "", "extra_infos", null, "coin", 1000.0, "diamond", 0L, "level", 1L, "exp", 0L, "point", 0.0, "monthly_point", 0.0,
                "weekly_point", 0.0, "point_yesterday", 0.0, "point_before_yesterday", 0.0, "profit", 0.0, "roe", 0.0, "chances", 0.0,
                "registration_time", now(), "level_reached_at", now(), "follows", new ArrayList<>(), "completed_achievements", new ArrayList<>(),
                "favorites", new ArrayList<>(), "accepted_documents", new ArrayList<>(), "used_promos", new ArrayList<>(), "shares", 0L, "referral", 0L);
        users.add(u);
        return u;
    }

    private String avatar(Map<String, Object> u) {
        String name = "avatar-" + u.get("id") + "-" + (++nextId) + ".jpg";
        uploads.put(name, upload);
        return "{host}/app/uploads/" + name;
    }

    private Map<String, Object> newSlip(Object originalId) {
        long id = ++nextId;
        return obj("bet_id", id, "user_id", me.get("id"), "original_bet_id", originalId, "last_update", now(), "state", "wait", "cost", 0.0,
                "likes", new ArrayList<>(), "single_bets", new ArrayList<>());
    }

    private Map<String, Object> notify(Object to, Object actor, String type, Object object, Map<String, Object> data) {
        Map<String, Object> n = obj("id", ++nextId, "to", lg(to), "user_id", lg(actor), "type", type, "target_id", lg(object), "object_id", lg(object),
                "stamp", now(), "read", "no", "data", data == null ? new LinkedHashMap<>() : data);
        if (find(users, "id", to) != null && (lg(to) != lg(actor) || !Set.of("like", "comment", "mention", "follow", "copy").contains(type))) notifications.add(n);
        return n;
    }

    private List<Map<String, Object>> upcoming(String sport, String day) {
        LocalDate today = LocalDate.now();
        return games.stream().map(BackendStub::m).filter(g -> time(g.get("stamp_start")).isAfter(LocalDateTime.now())
                && (sport.isEmpty() || sport.equals(g.get("sport")))
                && (!day.equals("today") || time(g.get("stamp_start")).toLocalDate().equals(today))
                && (!day.equals("tomorrow") || time(g.get("stamp_start")).toLocalDate().equals(today.plusDays(1))))
                .sorted(Comparator.comparing(g -> s(g.get("stamp_start")))).collect(Collectors.toList());
    }

    private long followers(Map<String, Object> u) {
        return count(users, x -> l(x.get("follows")).contains(u.get("id")));
    }

    private static String outcome(Map<String, Object> c, Object uid) {
        if (!"finished".equals(c.get("state"))) return "";
        return lg(c.get("winner_id")) == 0 ? "draw" : uid.equals(c.get("winner_id")) ? "win" : "lose";
    }

    /** "n+" is a minimum, "a-b" a range, "n" an exact value; anything else ("all", "") matches everything. */
    private static boolean inRange(double value, String filter) {
        String n = "\\d+(\\.\\d+)?";
        if (filter.matches(n + "\\+")) return value >= db(filter.replace("+", ""));
        if (filter.matches(n + "-" + n)) return value >= db(filter.split("-")[0]) && value <= db(filter.split("-")[1]);
        return !filter.matches(n) || value == db(filter);
    }

    // ---------------------------------------------------------------- views

    private Map<String, Object> userful(Object o) {
        Map<String, Object> u = m(o);
        return obj("id", u.get("id"), "user_id", u.get("id"), "username", u.get("username"), "first_name", u.get("first_name"),
                "last_name", u.get("last_name"), "photo", u.get("photo"), "fb_id", u.get("fb_id"), "position", 1 + count(users, x -> db(x.get("point")) > db(u.get("point"))));
    }

    private Map<String, Object> user(Object o) {
        Map<String, Object> u = m(o), r = new LinkedHashMap<>(u);
        r.keySet().removeAll(HIDDEN);
        r.putAll(userful(u));
        List<Object> level = achievements.stream().filter(a -> lg(m(a).get("level")) == lg(u.get("level"))).collect(Collectors.toList());
        Map<String, Object> title = null, next = null;
        for (Object st : statuses) if (db(m(st).get("min_point")) <= db(u.get("point"))) title = m(st); else if (next == null) next = m(st);
        r.putAll(obj("follower", followers(u), "following", l(u.get("follows")).size(), "is_following", me != null && l(me.get("follows")).contains(u.get("id")),
                "bet_count", count(bets, b -> b.get("user_id").equals(u.get("id"))), "achievements_count", l(u.get("completed_achievements")).size(),
                "exp", level.isEmpty() ? 100 : 100 * level.stream().filter(a -> l(u.get("completed_achievements")).contains(m(a).get("id"))).count() / level.size(),
                "real_position", r.get("position"), "title", title, "next_title", next));
        return r;
    }

    private Map<String, Object> self(Map<String, Object> u) {
        Map<String, Object> r = user(u);
        r.put("email", u.get("email"));
        r.put("token", u.get("token"));
        return r;
    }

    private Map<String, Object> bet(Object o) {
        Map<String, Object> b = m(o), r = userful(find(users, "id", b.get("user_id")));
        r.putAll(b);
        r.remove("likes");
        r.put("id", b.get("bet_id"));
        List<Object> singles = new ArrayList<>();
        double quotation = 1;
        for (Object x : l(b.get("single_bets"))) {
            Map<String, Object> single = new LinkedHashMap<>(m(x)), g = find(games, "id", single.get("game_id"));
            single.put("bet_id", b.get("bet_id"));
            if (g != null) single.putAll(obj("name", g.get("name"), "stamp_start", g.get("stamp_start"), "competition", g.get("competition"), "game_status", gameStatus(g)));
            for (String k : List.of("name", "stamp_start", "generic_result", "competition", "game_status")) single.putIfAbsent(k, "");
            quotation *= db(single.get("quotation"));
            singles.add(single);
        }
        List<Object> cs = comments.stream().filter(c -> m(c).get("bet_id").equals(b.get("bet_id"))).collect(Collectors.toList());
        r.putAll(obj("single_bets", singles, "quotation", r2(quotation), "profit", r2(db(b.get("cost")) * quotation), "count_like", l(b.get("likes")).size(),
                "is_liked", me != null && l(b.get("likes")).contains(me.get("id")), "count_comment", cs.size(),
                "count_copy", count(bets, x -> x.get("original_bet_id").equals(b.get("bet_id")))));
        if (!cs.isEmpty()) r.put("last_comment", comment(cs.get(cs.size() - 1)));
        return r;
    }

    private static String gameStatus(Map<String, Object> g) {
        long min = Duration.between(time(g.get("stamp_start")), LocalDateTime.now()).toMinutes();
        return min < 0 ? "Not started" : min < 45 ? String.valueOf(min) : min < 60 ? "HT" : min < 110 ? String.valueOf(min - 15) : "FT";
    }

    /** The users whose ids the bets and their comments mention as [@id], plus the authors. */
    private List<Object> mentioned(List<Object> shown) {
        Set<Object> ids = new LinkedHashSet<>();
        for (Object b : shown) {
            ids.add(m(b).get("user_id"));
            for (Object c : comments) if (m(c).get("bet_id").equals(m(b).get("bet_id"))) {
                Matcher mention = Pattern.compile("\\[@(\\d+)]").matcher(s(m(c).get("text")));
                while (mention.find()) ids.add(lg(mention.group(1)));
            }
        }
        return ids.stream().map(id -> find(users, "id", id)).filter(u -> u != null).map(this::userful).collect(Collectors.toList());
    }

    private Map<String, Object> comment(Object o) {
        Map<String, Object> r = userful(find(users, "id", m(o).get("user_id")));
        r.putAll(m(o));
        return r;
    }

    private Map<String, Object> stream(Map<String, Object> n) {
        Map<String, Object> r = userful(find(users, "id", n.get("user_a"))), b = find(users, "id", n.get("user_b")), target = find(bets, "bet_id", n.get("target_id"));
        r.putAll(n);
        r.putAll(obj("username_b", b == null ? "" : b.get("username"), "first_name_b", b == null ? "" : b.get("first_name"), "last_name_b", b == null ? "" : b.get("last_name"),
                "photo_b", b == null ? "" : b.get("photo"), "fb_id_b", b == null ? "0" : b.get("fb_id")));
        if (target != null) r.put("bet", bet(target));
        return r;
    }

    private Map<String, Object> game(Object o) {
        Map<String, Object> g = m(o), r = new LinkedHashMap<>(g), all = new LinkedHashMap<>();
        m(g.get("all_bets")).forEach((category, quotes) -> all.put(category, l(quotes).stream().map(q -> {
            Map<String, Object> quote = new LinkedHashMap<>(m(q));
            quote.putAll(obj("game_id", g.get("id"), "player_1", g.get("player_1"), "player_2", g.get("player_2"), "stamp_start", g.get("stamp_start"), "category", category));
            return quote;
        }).collect(Collectors.toList())));
        r.put("all_bets", all);
        return r;
    }

    /** A competition in both shapes the app reads: the old CompetitionElement and the newer Competition model. */
    private Map<String, Object> comp(Object o) {
        Map<String, Object> c = m(o), r = new LinkedHashMap<>(c);
        boolean registered = me != null && find(l(c.get("participants")), "user_id", me.get("id")) != null;
        r.remove("participants");
        r.put("registered", registered);
        r.put("status", registered ? "open" : "closed"); // as the app reads it: open = subscribed, closed = not subscribed
        r.put("favorite", me != null && l(me.get("favorites")).contains(c.get("id")));
        return r;
    }

    private List<Object> standings(Map<String, Object> c) {
        List<Object> parts = new ArrayList<>(l(c.get("participants"))), rows = new ArrayList<>();
        parts.sort(Comparator.comparingDouble(p -> -db(m(p).get("profit"))));
        for (Object p : parts) {
            Map<String, Object> row = user(find(users, "id", m(p).get("user_id")));
            row.putAll(obj("real_position", rows.size() + 1, "position", rows.size() + 1, "profit", m(p).get("profit"), "roe", m(p).get("roe"), "user_image", row.get("photo")));
            if (s(row.get("photo")).isEmpty()) row.put("user_image", null); // no picture: the v2 model (Picasso) takes null, not ""
            rows.add(row);
        }
        return rows;
    }

    private Map<String, Object> notification(Map<String, Object> n) {
        Map<String, Object> r = new LinkedHashMap<>(n), actor = find(users, "id", n.get("user_id")), data = actor != null ? userful(actor)
                : obj("id", 0L, "user_id", 0L, "username", "Staff", "first_name", "", "last_name", "", "photo", "", "fb_id", "0", "position", -1);
        data.putAll(obj("amount", 0, "type", "", "amount_diamonds", 0, "profit", "", "game", "", "bet_status", ""));
        data.putAll(m(n.get("data")));
        r.remove("to");
        r.put("data", data);
        return r;
    }

    private Map<String, Object> mission(Object o) {
        Map<String, Object> a = m(o), r = new LinkedHashMap<>(a);
        boolean completed = me != null && l(me.get("completed_achievements")).contains(a.get("id"));
        r.remove("quiz");
        r.put("completed", completed);
        r.put("progress", completed ? lg(a.get("actions_reqs")) : me == null ? 0 : Math.min(lg(a.get("actions_reqs")), progress(me, a)));
        return r;
    }

    private Map<String, Object> message(Map<String, Object> x) {
        Map<String, Object> r = userful(find(users, "id", x.get("from")));
        r.putAll(obj("id", x.get("id"), "user_id", x.get("from"), "message", x.get("message"), "stamp", x.get("stamp"), "read", x.get("read")));
        return r;
    }

    private Map<String, Object> stats(Object uid, String date) {
        LocalDateTime from = date.equals("last_year") ? LocalDateTime.now().minusYears(1) : date.equals("last_30_days") ? LocalDateTime.now().minusDays(30)
                : date.equals("last_90_days") ? LocalDateTime.now().minusDays(90) : LocalDateTime.MIN;
        String[][] kinds = {{"win", "Vinte", "#4CAF50"}, {"lose", "Perse", "#F44336"}, {"open", "In corso", "#FFC107"}};
        long[] all = new long[3], copied = new long[3];
        double[] points = new double[3];
        TreeMap<String, Double> weeks = new TreeMap<>();
        for (Object o : bets) {
            Map<String, Object> b = m(o);
            LocalDateTime t = time(b.get("last_update"));
            if (!uid.equals(b.get("user_id")) || t.isBefore(from)) continue;
            int k = "win".equals(b.get("state")) ? 0 : "lose".equals(b.get("state")) ? 1 : 2;
            double cost = db(b.get("cost")), gain = k == 0 ? db(bet(b).get("profit")) - cost : k == 1 ? -cost : 0;
            all[k]++;
            if (lg(b.get("original_bet_id")) != 0) copied[k]++;
            points[k] += gain;
            weeks.merge(t.toLocalDate().with(DayOfWeek.MONDAY).toString(), gain, Double::sum);
        }
        List<Object> profitGraph = new ArrayList<>(), betsGraph = new ArrayList<>();
        double total = 0;
        for (Map.Entry<String, Double> w : weeks.entrySet()) profitGraph.add(obj("profit", r2(total += w.getValue()), "week", w.getKey()));
        for (int k = 0; k < 3; k++)
            betsGraph.add(obj("value", all[k], "color", kinds[k][2], "copied", copied[k], "original", all[k] - copied[k], "points", r2(points[k]), "testo", kinds[k][1]));
        return obj("profit_graph", profitGraph, "bets_graph", betsGraph, "profit", r2(total));
    }

    // ---------------------------------------------------------------- JSON and small utilities

    private List<Object> list(String name) {
        return files.get(name) instanceof List ? l(files.get(name)) : new ArrayList<>();
    }

    static Map<String, Object> find(List<Object> list, String key, Object value) {
        for (Object o : list) if (o != null && s(m(o).get(key)).equalsIgnoreCase(s(value)) && !s(value).isEmpty()) return m(o);
        return null;
    }

    static long count(List<Object> list, Predicate<Map<String, Object>> filter) {
        return list.stream().map(BackendStub::m).filter(filter).count();
    }

    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> r = obj("status", 1, "message", "");
        r.putAll(obj(keyValues));
        return r;
    }

    static Map<String, Object> ok(Map<String, Object> content) {
        Map<String, Object> r = ok();
        r.putAll(content);
        return r;
    }

    static Map<String, Object> err(String message) {
        return obj("status", 0, "message", message);
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) r.put((String) keyValues[i], keyValues[i + 1]);
        return r;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> m(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> l(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String s(Object o) {
        return o == null ? "" : o.toString();
    }

    static long lg(Object o) {
        try { return o instanceof Number ? ((Number) o).longValue() : (long) Double.parseDouble(s(o)); } catch (NumberFormatException e) { return 0; }
    }

    static double db(Object o) {
        try { return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(s(o)); } catch (NumberFormatException e) { return 0; }
    }

    static double r2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static LocalDateTime time(Object o) {
        try { return LocalDateTime.parse(s(o), TIME); } catch (RuntimeException e) { return LocalDateTime.now(); }
    }

    /** Turns "@-3d", "@+26h", "@-90m" in the data into times relative to the server's start. */
    static Object resolve(Object o) {
        if (o instanceof Map) m(o).replaceAll((k, v) -> resolve(v));
        else if (o instanceof List) l(o).replaceAll(BackendStub::resolve);
        else if (o instanceof String && RELATIVE.matcher((String) o).matches()) {
            Matcher r = RELATIVE.matcher((String) o);
            r.matches();
            long n = Long.parseLong(r.group(1));
            LocalDateTime t = LocalDateTime.now().withSecond(0).withNano(0);
            return (r.group(2).equals("m") ? t.plusMinutes(n) : r.group(2).equals("h") ? t.plusHours(n) : t.plusDays(n)).format(TIME);
        }
        return o;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) { b.append(sep); write(b, s(e.getKey())); b.append(':'); write(b, e.getValue()); sep = ","; }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String sep = "";
            for (Object e : (List<?>) o) { b.append(sep); write(b, e); sep = ","; }
            b.append(']');
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray())
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            b.append('"');
        } else if (o instanceof Double && !Double.isFinite((Double) o)) b.append('0');
        else b.append(o);
    }

    /** A minimal JSON reader: objects become LinkedHashMap, arrays ArrayList, integers Long, other numbers Double. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> r = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return r; }
                do { ws(); String k = (String) value(); ws(); i++; r.put(k, value()); ws(); } while (s.charAt(i++) == ',');
                return r;
            }
            if (c == '[') {
                List<Object> r = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return r; }
                do { r.add(value()); ws(); } while (s.charAt(i++) == ',');
                return r;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; b.append(c))
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                        else c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                    }
                return b.toString();
            }
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw new IllegalArgumentException("JSON non valido alla posizione " + i);
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }

    /** A small striped PNG (banners, avatars, flags, icons), made with the JDK alone. */
    static byte[] png(int w, int h, int seed) throws IOException {
        int c1 = 0x1565C0 ^ (seed & 0x3F3F3F), c2 = 0xFFC107;
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), zipped = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { int c = ((x + y) / 12) % 2 == 0 ? c1 : c2; raw.write(c >> 16 & 255); raw.write(c >> 8 & 255); raw.write(c & 255); }
        }
        try (DeflaterOutputStream d = new DeflaterOutputStream(zipped)) { raw.writeTo(d); }
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
