/*
 * Stub server (stand-in for the app's backend, which cannot be had): the catalog half. Reads the invented
 * catalog from catalog.json and answers the catalog queries (sections, rows, details, episodes, search,
 * recommendations, static pages) from it. Used only by StubServer.
 */
package com.evberen.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Catalog {
    private final JsonObject root;
    private final List<JsonObject> movies = new ArrayList<>();
    private final List<JsonObject> shows = new ArrayList<>();
    private final List<JsonObject> episodes = new ArrayList<>();
    private final Map<String, JsonObject> sections = new LinkedHashMap<>();

    /** Loads catalog.json; image paths "/images/..." become URLs on the server at {@code base}. */
    Catalog(String base) {
        String text;
        try (InputStream in = Catalog.class.getResourceAsStream("/catalog.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("catalog.json not on the class path", e);
        }
        root = JsonParser.parseString(text.replace("\"/images/", "\"" + base + "/images/")).getAsJsonObject();
        for (JsonElement m : root.getAsJsonArray("movies")) movies.add(m.getAsJsonObject());
        for (JsonElement s : root.getAsJsonArray("shows")) {
            JsonObject show = s.getAsJsonObject();
            shows.add(show);
            int seasonNumber = 0;
            for (JsonElement se : show.getAsJsonArray("seasons")) {
                seasonNumber++;
                int number = 0;
                for (JsonElement e : se.getAsJsonObject().getAsJsonArray("episodes")) {
                    // Each episode carries its show's fields, as the app reads them from the episode alone
                    JsonObject ep = e.getAsJsonObject();
                    ep.addProperty("tvShowId", show.get("id").getAsInt());
                    ep.addProperty("tvShowName", str(show, "name"));
                    ep.addProperty("tvShowCode", str(show, "code"));
                    ep.addProperty("genre", str(show, "genre"));
                    ep.addProperty("language", str(show, "language"));
                    ep.addProperty("langCode", str(show, "langCode"));
                    ep.addProperty("seasonId", se.getAsJsonObject().get("id").getAsInt());
                    ep.addProperty("seasonNumber", seasonNumber);
                    ep.addProperty("number", ++number);
                    if (!ep.has("payType")) ep.addProperty("payType", str(show, "payType"));
                    episodes.add(ep);
                }
            }
        }
        for (JsonElement s : root.getAsJsonArray("sections")) {
            sections.put(str(s.getAsJsonObject(), "code"), s.getAsJsonObject());
        }
    }

    JsonElement get(String key) {
        return root.get(key).deepCopy();
    }

    /** Adds an entry to the list found by the keys of the path, from the top of the catalog. */
    void add(JsonElement entry, String... path) {
        JsonElement list = root;
        for (String key : path) list = list.getAsJsonObject().get(key);
        list.getAsJsonArray().add(entry);
    }

    List<JsonObject> movies() {
        return movies;
    }

    List<JsonObject> shows() {
        return shows;
    }

    JsonObject movieByCode(String code) {
        return find(movies, "code", code);
    }

    JsonObject movieById(String id) {
        return find(movies, "id", id);
    }

    JsonObject showByCode(String code) {
        return find(shows, "code", code);
    }

    JsonObject showById(String id) {
        return find(shows, "id", id);
    }

    JsonObject episodeById(String id) {
        return find(episodes, "id", id);
    }

    JsonObject section(String code) {
        return sections.get(code);
    }

    List<JsonObject> sectionsFor(String page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : sections.values()) {
            for (JsonElement p : s.getAsJsonArray("pages")) {
                if (p.getAsString().equalsIgnoreCase(page)) list.add(s);
            }
        }
        return list;
    }

    /** The items of a section in the given languages (null: all), in the section's sort order. */
    List<JsonObject> items(JsonObject section, Set<String> langs) {
        String type = str(section, "type");
        List<JsonObject> pool = type.equals("tvshow") ? shows : type.equals("tvshowepisode") ? episodes : movies;
        List<JsonObject> list = new ArrayList<>();
        if (section.has("items")) {
            for (JsonElement code : section.getAsJsonArray("items")) {
                JsonObject item = find(pool, type.equals("tvshowepisode") ? "id" : "code", code.getAsString());
                if (item != null) list.add(item);
            }
        } else {
            list.addAll(pool);
        }
        list.removeIf(item -> !inLanguages(item, langs));
        sort(list, str(section, "sort"));
        return list;
    }

    /** Movies of a section (or all, for code "ALL") and of a genre (or all), for the view-all grid. */
    List<JsonObject> movieList(String sectionCode, String genreCode, String sort, Set<String> langs) {
        List<JsonObject> list;
        JsonObject section = sectionCode == null || sectionCode.equalsIgnoreCase("ALL") ? null : section(sectionCode);
        if (section != null && str(section, "type").equals("movie")) {
            list = items(section, langs);
        } else if (section == null && (sectionCode == null || sectionCode.equalsIgnoreCase("ALL"))) {
            list = new ArrayList<>(movies);
            list.removeIf(item -> !inLanguages(item, langs));
        } else {
            list = new ArrayList<>();
        }
        if (genreCode != null && !genreCode.isEmpty() && !genreCode.equalsIgnoreCase("all")) {
            JsonObject genre = find(arrayOf(root.getAsJsonArray("genres")), "code", genreCode);
            String name = genre == null ? genreCode : str(genre, "name");
            list.removeIf(m -> !str(m, "genre").equalsIgnoreCase(name));
        }
        sort(list, sort);
        return list;
    }

    /** Genres that have a movie in the given languages. */
    List<JsonObject> genres(Set<String> langs) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : arrayOf(root.getAsJsonArray("genres"))) {
            if (!movieList("ALL", str(g, "code"), "", langs).isEmpty()) list.add(g);
        }
        return list;
    }

    List<JsonObject> seasons(JsonObject show) {
        return arrayOf(show.getAsJsonArray("seasons"));
    }

    /** A season's episodes, oldest first, or newest first for any other sort. */
    List<JsonObject> seasonEpisodes(JsonObject season, String sort) {
        List<JsonObject> list = arrayOf(season.getAsJsonArray("episodes"));
        if (sort != null && !sort.equalsIgnoreCase("oldest")) java.util.Collections.reverse(list);
        return list;
    }

    /** The episodes that follow an episode in its show, across seasons. */
    List<JsonObject> nextEpisodes(JsonObject episode) {
        List<JsonObject> list = new ArrayList<>();
        boolean after = false;
        for (JsonObject e : episodes) {
            if (after && e.get("tvShowId").equals(episode.get("tvShowId"))) list.add(e);
            if (e == episode) after = true;
        }
        return list;
    }

    /** Other movies, those of the same genre first, then the same language, then by rating. */
    List<JsonObject> similarMovies(JsonObject movie) {
        List<JsonObject> list = new ArrayList<>(movies);
        list.remove(movie);
        list.sort(Comparator.comparingInt((JsonObject m) -> (str(m, "genre").equals(str(movie, "genre")) ? 2 : 0)
                + (str(m, "langCode").equals(str(movie, "langCode")) ? 1 : 0)).reversed()
                .thenComparing(Comparator.comparingDouble((JsonObject m) -> m.get("rating").getAsDouble()).reversed()));
        return list;
    }

    /** Movies for a viewer: those in their languages first, then by rating. */
    List<JsonObject> recommendedMovies(Set<String> langs) {
        List<JsonObject> list = new ArrayList<>(movies);
        list.sort(Comparator.comparingInt((JsonObject m) -> langs != null && langs.contains(str(m, "langCode")) ? 1 : 0).reversed()
                .thenComparing(Comparator.comparingDouble((JsonObject m) -> m.get("rating").getAsDouble()).reversed()));
        return list;
    }

    /** Movies, then shows, whose name, genre or cast hold every word of the query (any case). */
    List<JsonObject> search(String query) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JsonObject> found = new ArrayList<>();
        if (query.trim().isEmpty()) return found;
        List<JsonObject> all = new ArrayList<>(movies);
        all.addAll(shows);
        for (JsonObject item : all) {
            StringBuilder text = new StringBuilder(str(item, "name")).append(' ').append(str(item, "genre"));
            if (item.has("castCrew")) {
                for (JsonElement c : item.getAsJsonObject("castCrew").getAsJsonArray("cast")) text.append(' ').append(c.getAsString());
            }
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            if (Arrays.stream(words).allMatch(haystack::contains)) found.add(item);
        }
        return found;
    }

    /** Movie and show names that contain the query text (any case). */
    List<String> suggestions(String query) {
        List<String> names = new ArrayList<>();
        String q = query.toLowerCase(Locale.ROOT).trim();
        if (q.isEmpty()) return names;
        List<JsonObject> all = new ArrayList<>(movies);
        all.addAll(shows);
        for (JsonObject item : all) {
            if (str(item, "name").toLowerCase(Locale.ROOT).contains(q)) names.add(str(item, "name"));
        }
        return names;
    }

    boolean isShow(JsonObject item) {
        return shows.contains(item);
    }

    /** A catalog item as the app reads it: a copy without the catalog's own keys. */
    static JsonObject pub(JsonObject item) {
        JsonObject copy = item.deepCopy();
        for (String key : new String[]{"seasons", "episodes", "items", "pages", "categories", "page"}) copy.remove(key);
        return copy;
    }

    static JsonArray pubAll(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(pub(item));
        return array;
    }

    /** Comma-separated language codes; empty or "all" means every language (null). */
    static Set<String> langs(String param) {
        if (param == null || param.trim().isEmpty() || param.equalsIgnoreCase("all")) return null;
        Set<String> set = new HashSet<>();
        for (String code : param.split(",")) {
            if (!code.trim().isEmpty()) set.add(code.trim().toLowerCase(Locale.ROOT));
        }
        return set.isEmpty() ? null : set;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean inLanguages(JsonObject item, Set<String> langs) {
        return langs == null || langs.contains(str(item, "langCode"));
    }

    private static void sort(List<JsonObject> list, String sort) {
        if (sort == null) return;
        switch (sort.toLowerCase(Locale.ROOT)) {
            case "popular":
                list.sort(Comparator.comparingDouble((JsonObject m) -> m.has("rating") ? m.get("rating").getAsDouble() : 0).reversed());
                break;
            case "latest":
                list.sort(Comparator.comparingLong((JsonObject m) -> date(m)).reversed());
                break;
            case "alphabetical":
                list.sort(Comparator.comparing((JsonObject m) -> str(m, "name").toLowerCase(Locale.ROOT)));
                break;
            default:
                break;
        }
    }

    private static long date(JsonObject item) {
        if (item.has("uploadDate")) return item.get("uploadDate").getAsLong();
        if (item.has("telecastDate")) return item.get("telecastDate").getAsLong();
        return 0;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list) {
            if (str(o, key).equalsIgnoreCase(value.trim())) return o;
        }
        return null;
    }

    private static List<JsonObject> arrayOf(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }
}
