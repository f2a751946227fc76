/*
 * Stub server: a small working replacement for the app's backend, which cannot be had. A plain JDK HTTP server
 * on 127.0.0.1 that answers every endpoint the app calls (by path; the app's api.server property points every
 * host at it) from its own state (accounts, sessions by the session-id header, OTPs, preferences, consent) and
 * the invented catalog in catalog.json, and serves placeholder images, HLS stream playlists and the analytics collector.
 * A session ended by sign-out answers HTTP 401 (expired) from then on.
 * Billing is a stand-in: it always answers unpaid. Only a test's own markPaid call makes a user paid.
 * Tests start it in-process (StubServer.start(0)); main starts it by hand, printing OTPs on the console.
 */
package com.evberen.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StubServer {
    // Error codes in {status:0,error:{code,message}} answers; 402, 106 and 401 are those the app acts on
    private static final int NOT_SIGNED_IN = 103, BAD_LOGIN = 101, ACCOUNT_EXISTS = 102, BAD_OTP = 104,
            COOKIE_CONSENT = 106, BAD_REQUEST = 400, NOT_FOUND = 404, NEEDS_SUBSCRIPTION = 402;

    private final HttpServer http;
    private final String base;
    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> signedOut = new HashSet<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, JsonObject> transactions = new HashMap<>();
    private final List<String> collected = new CopyOnWriteArrayList<>();
    private final List<String> answered = new CopyOnWriteArrayList<>();
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    private final Set<String> bannersDown = new HashSet<>();
    private final String authKey = UUID.randomUUID().toString().replace("-", "");

    private static final class User {
        int id;
        String email, password, mobile = "", lang = "";
        int mobileStatus;
        boolean paid, consented;
    }

    private static final class Session {
        User user;
        String countryCode;
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        catalog = new Catalog(base);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the port (0: a free one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on " + server.url() + " (run the app with -Dapi.server=" + server.url() + ")");
    }

    public String url() {
        return base;
    }

    public void stop() {
        held.values().forEach(CountDownLatch::countDown);
        http.stop(0);
    }

    /** The last OTP sent to a mobile number and not yet used, or null. */
    public synchronized String otpFor(String mobile) {
        return otps.get(mobile);
    }

    /** Marks a user paid: the only way a user gets paid, as billing here always answers unpaid. */
    public synchronized void markPaid(String email) {
        User user = userBy(email, null);
        if (user == null) throw new IllegalArgumentException("no user " + email);
        user.paid = true;
    }

    /** Shows a catalog section on these pages only: a test's own call, as no request changes the pages. */
    public synchronized void showSectionOn(String code, String... pages) {
        JsonArray list = new JsonArray();
        for (String page : pages) list.add(page);
        catalog.section(code).add("pages", list);
    }

    /** Takes a page's banners down: a test's own call, as no request changes the banners. */
    public synchronized void takeDownBanners(String page) {
        bannersDown.add(page);
    }

    /** Adds an entry to a list of the catalog, e.g. to about/packageProcess/features: a page longer than the catalog's. */
    public synchronized void addToCatalog(JsonElement entry, String... path) {
        catalog.add(entry, path);
    }

    /** What was sent to the analytics collector: each POST body, or the query of a GET. */
    public List<String> collected() {
        return new ArrayList<>(collected);
    }

    /** Keeps the answers to requests on the path back until release(path): a test acts while one is on its way. */
    public void hold(String path) {
        held.putIfAbsent(path, new CountDownLatch(1));
    }

    public void release(String path) {
        CountDownLatch latch = held.remove(path);
        if (latch != null) latch.countDown();
    }

    /** The paths answered so far, in the order their answers were sent. */
    public List<String> answered() {
        return new ArrayList<>(answered);
    }

    private static final class Request {
        String path, sessionId;
        final Map<String, String> p = new HashMap<>();

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            CountDownLatch latch = held.get(path);
            if (latch != null) latch.await();
            byte[] body = ex.getRequestBody().readAllBytes();
            String bodyText = new String(body, StandardCharsets.UTF_8);
            if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", placeholder(path.substring("/images/".length())));
                return;
            }
            if (path.startsWith("/streams/")) {
                byte[] playlist = playlist(path.substring("/streams/".length()).split("/"));
                if (playlist == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("No such stream: " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/vnd.apple.mpegurl", playlist);
                }
                return;
            }
            if (path.equals("/analytics/v1/aggregation/aggregate")) {
                collected.add(ex.getRequestMethod().equals("POST") ? bodyText : String.valueOf(ex.getRequestURI().getRawQuery()));
                send(ex, 200, "application/json; charset=utf-8", "{\"status\":1}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request r = new Request();
            r.path = path;
            r.sessionId = ex.getRequestHeaders().getFirst("session-id");
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("application/json") && !bodyText.isEmpty()) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(bodyText).getAsJsonObject().entrySet()) {
                    r.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                parseForm(bodyText, r.p);
            }
            JsonElement answer;
            synchronized (this) {
                if (signedOut.contains(r.sessionId)) {
                    // A session ended by sign-out has expired: HTTP 401, as the app then fetches a new token
                    send(ex, 401, "application/json; charset=utf-8", fail(401, "Your session has expired.").toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                answer = route(r, ex.getRemoteAddress().getAddress().getHostAddress());
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("No such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            answered.add(path);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private JsonElement route(Request r, String remoteIp) {
        Session s = session(r.sessionId);
        User u = s == null ? null : s.user;
        String country = s == null || s.countryCode == null ? catalog.get("defaultCountry").getAsString() : s.countryCode;
        if (r.p.containsKey("country") && !r.get("country").isEmpty()) country = r.get("country");
        Set<String> langs = Catalog.langs(r.get("lang"));
        switch (r.path) {
            // ---- session, location, partner
            case "/auth/v1/serviceinfo": {
                JsonObject o = catalog.get("location").getAsJsonObject();
                String host = base.substring("http://".length());
                o.addProperty("collector_api", host);
                o.addProperty("auth_api", host);
                o.addProperty("live_api", host);
                o.addProperty("social_api", host);
                o.addProperty("auth_key", authKey);
                o.addProperty("true_ip", remoteIp);
                return o;
            }
            case "/auth/api/v1/get/token": {
                String id = UUID.randomUUID().toString();
                Session created = new Session();
                created.countryCode = catalog.get("defaultCountry").getAsString();
                sessions.put(id, created);
                JsonObject o = obj("sessionId", id, "countryCode", created.countryCode);
                o.addProperty("country", countryName(created.countryCode));
                return o;
            }
            case "/mobileService_staging.svc/getPartnerDetails": {
                JsonObject partner = null;
                for (JsonElement p : catalog.get("partners").getAsJsonArray()) {
                    if (partner == null || Catalog.str(p.getAsJsonObject(), "tenantId").equals(r.get("vtenantId"))) partner = p.getAsJsonObject();
                }
                return obj("partnerId", Catalog.str(partner, "partnerId"), "partnerName", Catalog.str(partner, "partnerName"));
            }
            // ---- accounts
            case "/auth/api/v1/user/info":
                return u == null ? fail(NOT_SIGNED_IN, "You are not signed in.") : ok(userJson(u));
            case "/auth/api/v1/signup": {
                if (s == null) return fail(BAD_REQUEST, "No session: get a token first.");
                String email = r.get("email").trim();
                if (email.isEmpty() || r.get("password").isEmpty()) return fail(BAD_REQUEST, "Email and password are required.");
                if (userBy(email, null) != null) return fail(ACCOUNT_EXISTS, "An account with this email already exists.");
                if (!r.get("mobile").isEmpty() && userBy(null, r.get("mobile")) != null) return fail(ACCOUNT_EXISTS, "This mobile number is already registered.");
                User created = new User();
                created.id = 1000 + users.size() + 1;
                created.email = email;
                created.password = r.get("password");
                created.mobile = r.get("mobile");
                users.add(created);
                s.user = created;
                return ok(userJson(created));
            }
            case "/auth/api/v1/login": {
                if (s == null) return fail(BAD_REQUEST, "No session: get a token first.");
                boolean byMobile = r.get("type").equals("2");
                User found = byMobile ? userBy(null, r.get("user")) : userBy(r.get("user"), null);
                if (found == null || !found.password.equals(r.get("password"))) {
                    return fail(BAD_LOGIN, byMobile ? "The mobile number or password is incorrect." : "The email or password is incorrect.");
                }
                s.user = found;
                return ok(userJson(found));
            }
            case "/auth/api/v1/logout":
                if (s != null) {
                    sessions.remove(r.sessionId);
                    signedOut.add(r.sessionId);
                }
                return message("You have signed out.");
            case "/auth/api/v1/get/otp": {
                String mobile = r.get("mobile");
                if (mobile.isEmpty()) return fail(BAD_REQUEST, "A mobile number is required.");
                sendOtp(mobile);
                return message("An OTP has been sent to " + mobile + ".");
            }
            case "/auth/api/v1/verify/otp": {
                String mobile = r.get("mobile");
                String code = otps.get(mobile);
                if (code == null || !code.equals(r.get("otp").trim())) return fail(BAD_OTP, "The OTP is not valid.");
                otps.remove(mobile);
                User owner = u != null ? u : userBy(null, mobile);
                if (owner != null) {
                    owner.mobile = mobile;
                    owner.mobileStatus = 1;
                }
                return message("success");
            }
            case "/auth/api/v1/forgot/password": {
                User owner = userBy(r.get("email"), null);
                if (owner == null) return fail(NOT_FOUND, "No account is registered with this email.");
                return message("Instructions to reset your password have been sent to " + owner.email + ".");
            }
            case "/auth/api/v1/password/update":
                if (u == null) return fail(NOT_SIGNED_IN, "You are not signed in.");
                if (!u.password.equals(r.get("current_password"))) return fail(BAD_LOGIN, "The current password is incorrect.");
                if (r.get("new_password").isEmpty()) return fail(BAD_REQUEST, "The new password is empty.");
                u.password = r.get("new_password");
                return message("Your password has been changed.");
            case "/auth/api/v1/mobile/update": {
                if (u == null) return fail(NOT_SIGNED_IN, "You are not signed in.");
                String mobile = r.get("new_mobile");
                if (mobile.isEmpty()) return fail(BAD_REQUEST, "A mobile number is required.");
                User other = userBy(null, mobile);
                if (other != null && other != u) return fail(ACCOUNT_EXISTS, "This mobile number is already registered.");
                u.mobile = mobile;
                u.mobileStatus = 0;
                sendOtp(mobile);
                return message("An OTP has been sent to " + mobile + ".");
            }
            case "/auth/api/v1/viewer/preferences/update":
                if (u == null) return fail(NOT_SIGNED_IN, "You are not signed in.");
                u.lang = r.get("lang");
                return message("Your language preference has been saved.");
            case "/portal/api/v2/user/consent/status": {
                if (u == null) {
                    JsonObject policies = catalog.get("policiesInfo").getAsJsonObject();
                    JsonObject error = obj("code", COOKIE_CONSENT, "message", Catalog.str(policies, "cookieMessage"));
                    error.add("data", obj("cookieMessage", Catalog.str(policies, "cookieMessage"), "cookieUrl", policyUrl("Cookie Policy")));
                    return obj("status", 0, "error", error);
                }
                JsonObject consent = obj("consented", u.consented ? 1 : 0);
                consent.add("policiesInfo", catalog.get("policiesInfo"));
                return ok(consent);
            }
            case "/portal/api/v2/user/consent/update":
                if (u == null) return fail(401, "Sign in to record your consent.");
                u.consented = true;
                return message("Thank you, your consent has been recorded.");
            // ---- billing stand-in: always unpaid
            case "/portal/vod/api/v1/payment/get":
                return obj("fields", catalog.get("paymentFields"));
            case "/portal/vod/api/v1/payment/submit":
            case "/portal/vod/api/v1/payment/package/upgrade": {
                if (u == null) return fail(NOT_SIGNED_IN, "You are not signed in.");
                String id = "tx" + (transactions.size() + 1);
                // Billing takes no payment: only a user a test marked paid gets status 1
                JsonObject tx = u.paid ? obj("transactionId", id, "status", 1, "message", "Your subscription is active.")
                        : obj("transactionId", id, "status", 0, "message", "Payments cannot be taken here: your subscription is not active.");
                transactions.put(id, tx);
                return ok(tx);
            }
            case "/portal/vod/api/v1/payment/transaction/status": {
                JsonObject tx = transactions.get(r.get("transaction_id"));
                return tx == null ? fail(NOT_FOUND, "Unknown transaction.") : ok(tx.deepCopy());
            }
            case "/portal/vod/api/v1/payment/package/details": {
                // The entity is the movie to watch (or a package id): a movie is offered the first package
                JsonObject pkg = catalog.movieById(r.get("entity_id")) != null ? catalog.get("packages").getAsJsonArray().get(0).getAsJsonObject()
                        : packageById(r.get("entity_id"));
                if (pkg == null) return fail(NOT_FOUND, "Unknown package.");
                return ok(obj("id", pkg.get("id").getAsInt(), "freeTrial", pkg.get("freeTrial").getAsInt(), "priceInfo", price(pkg, country)));
            }
            // ---- static pages
            case "/portal/vod/api/v1/static/content/countries/info": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement c : catalog.get("countries").getAsJsonArray()) list.add(c.getAsJsonObject());
                list.sort((a, b) -> Catalog.str(a, "country").compareToIgnoreCase(Catalog.str(b, "country")));
                JsonArray array = new JsonArray();
                list.forEach(array::add);
                return array;
            }
            case "/portal/vod/api/v1/static/content/intro": {
                JsonObject o = catalog.get("intro").getAsJsonObject();
                JsonObject intro = new JsonObject();
                intro.add("summary", fill(catalog.get("summary"), country));
                intro.add("packageContent", fill(o, country));
                return intro;
            }
            case "/portal/vod/api/v1/static/content/package/summary":
                return fill(catalog.get("summary"), country);
            case "/portal/vod/api/v1/static/content/package/content": {
                JsonObject pages = catalog.get("packageContent").getAsJsonObject();
                return pages.has(r.get("page_name")) ? fill(pages.get(r.get("page_name")), country) : new JsonObject();
            }
            case "/app/service/api/v1/static/content/about/page":
                return fill(catalog.get("about"), country);
            case "/app/service/api/v1/static/content/ways/to/watch":
                return catalog.get("waysToWatch");
            case "/portal/vod/api/v1/static/content/languages": {
                JsonArray list = catalog.get("languages").getAsJsonArray();
                return obj("count", list.size(), "languages", list);
            }
            case "/portal/vod/api/v1/static/content/faq":
                return obj("queries", catalog.get("faq"));
            case "/portal/vod/api/v1/static/content/privacy/policy":
                return obj("policies", catalog.get("privacyPolicy"));
            // ---- catalog rows
            case "/portal/vod/api/v1/sections/list":
                return sectionRows("home", langs, r.getInt("count", 8));
            case "/portal/vod/api/v1/sections/list/movies":
                return sectionRows("movies", langs, r.getInt("count", 20));
            case "/portal/vod/api/v1/movies/user/recommendations": {
                User viewer = userById(r.get("userid"));
                List<JsonObject> movies = catalog.recommendedMovies(viewer == null ? null : Catalog.langs(viewer.lang));
                JsonObject row = new JsonObject();
                row.add("section", obj("code", "recommended", "title", "Recommended for you", "type", "movie", "sort", "popular"));
                row.add("data", data(page(movies, -1, 10), movies.size(), "movies"));
                JsonArray rows = new JsonArray();
                rows.add(row);
                return obj("sections", rows);
            }
            case "/portal/vod/api/v1/banners/list":
            case "/portal/api/v2/banner/list": {
                String page = r.get("source_type").isEmpty() ? "home" : r.get("source_type");
                JsonArray banners = new JsonArray();
                for (JsonElement b : catalog.get("banners").getAsJsonArray()) {
                    if (Catalog.str(b.getAsJsonObject(), "page").equalsIgnoreCase(page) && !bannersDown.contains(page)) banners.add(Catalog.pub(b.getAsJsonObject()));
                }
                return obj("count", banners.size(), "banners", banners);
            }
            case "/api/v1/movies/list": {
                List<JsonObject> list = catalog.movieList(r.get("sections"), r.get("genres"), r.get("sort"), langs);
                List<JsonObject> pageItems = page(list, r.getInt("last_index", -1), r.getInt("count", 30));
                return data(pageItems, r.getInt("last_index", -1) + pageItems.size(), "movies");
            }
            case "/portal/api/v2/section/metadata/list": {
                JsonArray list = new JsonArray();
                for (JsonObject sec : catalog.sectionsFor(r.get("target_page"))) {
                    list.add(obj("code", Catalog.str(sec, "code"), "name", Catalog.str(sec, "title"), "type", Catalog.str(sec, "type")));
                }
                return ok(list);
            }
            case "/portal/api/v2/section/data": {
                JsonArray list = new JsonArray();
                int last = r.getInt("last_index", -1);
                for (String code : r.get("sections").split(",")) {
                    JsonObject sec = catalog.section(code.trim());
                    if (sec == null) continue;
                    List<JsonObject> items = page(catalog.items(sec, langs), last, r.getInt("count", 8));
                    JsonObject o = obj("code", Catalog.str(sec, "code"), "name", Catalog.str(sec, "title"), "dataType", Catalog.str(sec, "type"),
                            "count", items.size(), "lastIndex", last + items.size());
                    o.add("data", Catalog.pubAll(items));
                    list.add(o);
                }
                return ok(list);
            }
            // ---- movies
            case "/portal/vod/api/v1/movies/movie/details": {
                JsonObject movie = catalog.movieByCode(r.get("code"));
                if (movie == null) return fail(NOT_FOUND, "This movie is not available.");
                JsonObject response = new JsonObject();
                response.add("movieDetails", Catalog.pub(movie));
                int status = entitled(movie, u) ? 1 : u != null ? 2 : 0;
                response.add("playButtonInfo", obj("status", status, "text", status == 1 ? "Watch now" : status == 2 ? "Subscribe" : "Sign up"));
                List<JsonObject> similar = catalog.similarMovies(movie);
                response.add("recommendations", data(page(similar, -1, 10), Math.min(10, similar.size()) - 1, "movies"));
                return ok(response);
            }
            case "/portal/vod/api/v1/movies/movie/recommendations": {
                JsonObject movie = catalog.movieByCode(r.get("code"));
                List<JsonObject> similar = movie == null ? new ArrayList<>() : page(catalog.similarMovies(movie), -1, 10);
                return data(similar, similar.size() - 1, "movies");
            }
            case "/portal/vod/api/v1/movies/movie/stream": {
                JsonObject movie = catalog.movieById(r.get("id"));
                if (movie == null) return fail(NOT_FOUND, "This movie is not available.");
                return stream(movie, u, Catalog.str(movie, "code"));
            }
            // ---- TV shows
            case "/portal/vod/api/v2/tvshows/tvshow/details": {
                JsonObject show = catalog.showByCode(r.get("code"));
                if (show == null) return fail(NOT_FOUND, "This show is not available.");
                String sort = r.get("sort");
                JsonObject details = new JsonObject();
                details.add("info", Catalog.pub(show));
                JsonArray seasons = new JsonArray();
                for (JsonObject season : catalog.seasons(show)) {
                    List<JsonObject> eps = catalog.seasonEpisodes(season, sort);
                    JsonObject info = new JsonObject();
                    JsonObject seasonDetails = Catalog.pub(season);
                    seasonDetails.addProperty("episodesCount", eps.size());
                    info.add("seasonDetails", seasonDetails);
                    JsonObject first = eps.get(0);
                    info.add("playButtonInfo", obj("status", 1, "episodeId", first.get("id").getAsInt(),
                            "text", "Play S" + first.get("seasonNumber").getAsInt() + " E" + first.get("number").getAsInt()));
                    seasons.add(info);
                }
                details.add("seasonsInfo", seasons);
                JsonObject selected = catalog.seasons(show).get(0);
                details.addProperty("selectedSeasonId", selected.get("id").getAsInt());
                List<JsonObject> eps = page(catalog.seasonEpisodes(selected, sort), -1, r.getInt("episode_count", 25));
                details.add("selectedSeasonEpisodes", data(eps, eps.size() - 1, "episodes"));
                return ok(details);
            }
            case "/portal/vod/api/v2/tvshows/tvshow/episodes": {
                JsonObject show = catalog.showById(r.get("tvshow_id"));
                JsonObject season = null;
                for (JsonObject se : show == null ? new ArrayList<JsonObject>() : catalog.seasons(show)) {
                    if (Catalog.str(se, "id").equals(r.get("season_id"))) season = se;
                }
                if (season == null) return fail(NOT_FOUND, "This season is not available.");
                int last = r.getInt("last_index", -1);
                List<JsonObject> eps = page(catalog.seasonEpisodes(season, r.get("sort")), last, r.getInt("count", 25));
                return ok(data(eps, last + eps.size(), "episodes"));
            }
            case "/portal/vod/api/v2/tvshows/next/episodes": {
                JsonObject episode = catalog.episodeById(r.get("episode_id"));
                if (episode == null) return fail(NOT_FOUND, "This episode is not available.");
                List<JsonObject> next = page(catalog.nextEpisodes(episode), -1, r.getInt("count", 8));
                return ok(data(next, next.size() - 1, "episodes"));
            }
            case "/portal/vod/api/v2/tvshows/episode/details": {
                JsonObject episode = catalog.episodeById(r.get("episode_id"));
                return episode == null ? fail(NOT_FOUND, "This episode is not available.") : ok(Catalog.pub(episode));
            }
            case "/portal/vod/api/v2/tvshows/episode/stream": {
                JsonObject episode = catalog.episodeById(r.get("episode_id"));
                if (episode == null || !Catalog.str(episode, "tvShowId").equals(r.get("tvshow_id"))) {
                    return fail(NOT_FOUND, "This episode is not available.");
                }
                return stream(episode, u, Catalog.str(episode, "tvShowCode") + "/" + Catalog.str(episode, "id"));
            }
            // ---- search
            case "/search/vod/api/v1/get/results": {
                JsonArray results = new JsonArray();
                for (JsonObject item : catalog.search(r.get("query"))) {
                    JsonObject result = new JsonObject();
                    result.add("params", obj("entityType", catalog.isShow(item) ? "tvshow" : "movie",
                            "code", Catalog.str(item, "code"), "id", item.get("id").getAsInt()));
                    result.add("display", obj("title", Catalog.str(item, "name"), "description", Catalog.str(item, "description"),
                            "lang", Catalog.str(item, "language"), "langCode", Catalog.str(item, "langCode"), "imageUrl", Catalog.str(item, "iconUrl")));
                    results.add(result);
                }
                return obj("count", results.size(), "results", results);
            }
            case "/search/vod/api/v1/get/suggestions": {
                JsonArray list = new JsonArray();
                for (String name : catalog.suggestions(r.get("query"))) list.add(obj("text", name));
                return obj("count", list.size(), "suggestions", list);
            }
            default:
                return null;
        }
    }

    /** Rows of a page: each section with its first items (movies/shows), custom categories or genres. */
    private JsonObject sectionRows(String page, Set<String> langs, int count) {
        JsonArray rows = new JsonArray();
        for (JsonObject sec : catalog.sectionsFor(page)) {
            String type = Catalog.str(sec, "type");
            JsonObject data;
            if (type.equals("section")) {
                JsonArray categories = new JsonArray();
                for (JsonElement code : sec.getAsJsonArray("categories")) {
                    JsonObject category = catalog.section(code.getAsString());
                    if (category != null && !catalog.items(category, langs).isEmpty()) categories.add(Catalog.pub(category));
                }
                data = data(new ArrayList<>(), -1, "movies");
                data.addProperty("count", categories.size());
                data.add("customCategory", categories);
            } else if (type.equals("genre")) {
                JsonArray genres = Catalog.pubAll(catalog.genres(langs));
                data = data(new ArrayList<>(), -1, "movies");
                data.addProperty("count", genres.size());
                data.add("genres", genres);
            } else {
                List<JsonObject> items = page(catalog.items(sec, langs), -1, count);
                data = data(items, items.size() - 1, type.equals("tvshow") ? "shows" : "movies");
            }
            JsonObject row = new JsonObject();
            row.add("section", Catalog.pub(sec));
            row.add("data", data);
            rows.add(row);
        }
        return obj("sections", rows);
    }

    /** Data {count, lastIndex, movies, shows[, episodes]} with the items under {@code key}. */
    private static JsonObject data(List<JsonObject> items, int lastIndex, String key) {
        JsonObject o = obj("count", items.size(), "lastIndex", lastIndex, "movies", new JsonArray(), "shows", new JsonArray());
        o.add(key, Catalog.pubAll(items));
        return o;
    }

    /** The items after {@code lastIndex}, at most {@code count}. */
    private static List<JsonObject> page(List<JsonObject> items, int lastIndex, int count) {
        int from = Math.max(0, lastIndex + 1);
        return from >= items.size() ? new ArrayList<>() : new ArrayList<>(items.subList(from, Math.min(items.size(), from + Math.max(0, count))));
    }

    /** Free items play for everyone; the rest only for a paid user, else error 402. */
    private JsonObject stream(JsonObject item, User u, String name) {
        if (!entitled(item, u)) return fail(NEEDS_SUBSCRIPTION, "Subscribe to YuppFlix to watch " + Catalog.str(item, "name") + ".");
        JsonArray streams = new JsonArray();
        streams.add(obj("sType", "hls", "url", base + "/streams/" + name + "/master.m3u8", "isDefault", true));
        return ok(obj("count", streams.size(), "streams", streams, "hasYuppflixSubscription", u != null && u.paid));
    }

    /**
     * The HLS playlists of a stream (a movie code, or a show code and an episode id, then the file): the master
     * names one variant, whose 10 s segments add up to the item's duration in minutes. Segments are not served.
     */
    private synchronized byte[] playlist(String[] parts) {
        JsonObject item = parts.length == 2 ? catalog.movieByCode(parts[0]) : parts.length == 3 ? catalog.episodeById(parts[1]) : null;
        if (item == null || !item.has("duration")) return null;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
        String file = parts[parts.length - 1];
        if (file.equals("master.m3u8")) {
            m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1920x1080\nindex.m3u8\n");
        } else if (file.equals("index.m3u8")) {
            int seconds = item.get("duration").getAsInt() * 60;
            m3u8.append("#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int at = 0; at < seconds; at += 10) {
                m3u8.append("#EXTINF:").append(Math.min(10, seconds - at)).append(".0,\nsegment").append(at / 10).append(".ts\n");
            }
            m3u8.append("#EXT-X-ENDLIST\n");
        } else {
            return null;
        }
        return m3u8.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static boolean entitled(JsonObject item, User u) {
        return Catalog.str(item, "payType").equalsIgnoreCase("F") || (u != null && u.paid);
    }

    private void sendOtp(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(mobile, code);
        System.out.println("[stub server] OTP for " + mobile + ": " + code);
    }

    private Session session(String id) {
        if (id == null || id.isEmpty()) return null;
        // A session id this server did not give out (e.g. one kept from before a restart) starts a new session
        return sessions.computeIfAbsent(id, k -> new Session());
    }

    private User userBy(String email, String mobile) {
        for (User user : users) {
            if (email != null && user.email.equalsIgnoreCase(email.trim())) return user;
            if (mobile != null && !mobile.isEmpty() && user.mobile.equals(mobile.trim())) return user;
        }
        return null;
    }

    private User userById(String id) {
        for (User user : users) {
            if (String.valueOf(user.id).equals(id)) return user;
        }
        return null;
    }

    private static JsonObject userJson(User u) {
        JsonObject o = obj("email", u.email, "userId", u.id, "cardStatus", u.paid ? 1 : 0, "mobile", u.mobile, "mobileStatus", u.mobileStatus);
        o.add("preferences", obj("lang", u.lang, "genres", ""));
        return o;
    }

    private String countryName(String code) {
        for (JsonElement c : catalog.get("countries").getAsJsonArray()) {
            if (Catalog.str(c.getAsJsonObject(), "countryCode").equalsIgnoreCase(code)) return Catalog.str(c.getAsJsonObject(), "country");
        }
        return code;
    }

    private String policyUrl(String title) {
        for (JsonElement p : catalog.get("policiesInfo").getAsJsonObject().getAsJsonArray("policyURLs")) {
            if (Catalog.str(p.getAsJsonObject(), "title").equals(title)) return Catalog.str(p.getAsJsonObject(), "url");
        }
        return "";
    }

    private JsonObject packageById(String id) {
        for (JsonElement p : catalog.get("packages").getAsJsonArray()) {
            if (Catalog.str(p.getAsJsonObject(), "id").equals(id.trim())) return p.getAsJsonObject();
        }
        return null;
    }

    private static String price(JsonObject pkg, String country) {
        JsonObject prices = pkg.getAsJsonObject("prices");
        return Catalog.str(prices, prices.has(country.toUpperCase(Locale.ROOT)) ? country.toUpperCase(Locale.ROOT) : "default");
    }

    /** A static page with {price} and {freeTrial} filled in for the country, from the first package. */
    private JsonElement fill(JsonElement page, String country) {
        JsonObject pkg = catalog.get("packages").getAsJsonArray().get(0).getAsJsonObject();
        return JsonParser.parseString(page.toString().replace("{price}", price(pkg, country))
                .replace("{freeTrial}", Catalog.str(pkg, "freeTrial")));
    }

    private static JsonObject ok(JsonElement response) {
        return obj("status", 1, "response", response);
    }

    private static JsonObject message(String text) {
        return ok(obj("message", text));
    }

    private static JsonObject fail(int code, String text) {
        return obj("status", 0, "error", obj("code", code, "message", text));
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else o.addProperty(key, v == null ? "" : v.toString());
        }
        return o;
    }

    /** A small solid PNG, its colour taken from the name, so each picture is told apart. */
    private static byte[] placeholder(String name) throws IOException {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.55f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
