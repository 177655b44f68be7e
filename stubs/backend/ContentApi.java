package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's content calls: Baike (encyclopedia by stage), Food?fn=getI/getL, Ting?fn=getI/getMP/
 * getS/getSL, Search?fn=getKWTS/getS, Share?fn=getSD/view, Index?fn=info/infoDetail/kw/tool/tooluse and
 * Home?fn=getSI1 (splash ad).
 * Content comes from seed.json: "baike_entries" {id, n, d, l imgs, h hot words}, "baike_stages" (the
 * nine menu entries {n, b entry ids, q, d}), "baike_guides" {id, st stage code, t, u, c}, "food_items" {id, k
 * category 1-9, t, s, i, t0..t4}, "ting_tracks" {id, m tab 0-3, n, d, pn plays, s, u}, "ting_albums" {id, n, d,
 * i, pn, tracks}, "share_articles" {id, t, c text, f source, su source url, v, i}, "tool_list" {i, p, n, u, l, c},
 * "splash_ads" {id, s, i}, "kw_stage" {stage code: words}.
 * Search reads those and the tables "threads" (tt title, c text, imgs, s 1 = shown, fid, ct) and "questions"
 * (i id, c question, a answer HTML, ei expert, imgs, s 1 = answered, t). Tables kept here: "tools" (use counts), "baike_guides" (vn reads),
 * "baike_guide_reads" {uuid, gid}, "shares" {id, k kind, r ref id, vn, per-channel counts} giving search hits
 * their share ids, "kw_log" {w, n} (searched words).
 */
class ContentApi {
    private static final String FILES = "http://files.example/";
    private static final String BAIKE_URL = "http://baike.service.example/entry/";
    private static final String FOOD_URL = "http://api.foodservice.example/food/";
    private static final String SHARE_URL = "http://mobileapi.service.example/Share?fn=view&s=";
    private static final String SOURCE_URL = "http://mobileapi.service.example/BLYViewSource?u=";
    private static final int SEARCH_PAGE = 5;
    private static final String[] FOOD_WHO = {"孕妇", "产妇", "哺乳", "婴儿", "幼儿"};
    private static final String[] FOOD_TIP = {"推荐", "忌吃", "慎吃"};

    static void routes(Backend backend) {
        try {
            copy(backend.store, "tool_list", "tools");
            copy(backend.store, "baike_guides", "baike_guides");
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json", e);
        }
        backend.on("Baike", null, ContentApi::baike);
        backend.on("Food", "getI", ContentApi::foodIndex);
        backend.on("Food", "getL", ContentApi::foodList);
        backend.on("Ting", "getI", ContentApi::tingIndex);
        backend.on("Ting", "getMP", ContentApi::tingTracks);
        backend.on("Ting", "getS", ContentApi::tingAlbums);
        backend.on("Ting", "getSL", ContentApi::tingAlbum);
        backend.on("Search", "getKWTS", ContentApi::suggest);
        backend.on("Search", "getS", ContentApi::search);
        backend.on("Share", "getSD", ContentApi::shareDetail);
        backend.on("Share", "view", ContentApi::shareView);
        backend.on("Index", "info", ContentApi::info);
        backend.on("Index", "infoDetail", ContentApi::infoDetail);
        backend.on("Index", "kw", ContentApi::keywords);
        backend.on("Index", "tool", ContentApi::tools);
        backend.on("Index", "tooluse", ContentApi::toolUse);
        backend.on("Home", "getSI1", ContentApi::splash);
    }

    private static void copy(Store store, String seedKey, String table) throws JSONException {
        JSONArray rows = store.seed.optJSONArray(seedKey);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            store.table(table).put(new JSONObject(rows.getJSONObject(i).toString()));
        }
    }

    private static JSONArray seed(Call call, String key) {
        JSONArray rows = call.store.seed.optJSONArray(key);
        return rows == null ? new JSONArray() : rows;
    }

    private static JSONObject byId(JSONArray rows, long id) {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optLong("id") == id) {
                return row;
            }
        }
        return null;
    }

    private static int size(Call call) {
        return (int) Math.max(1, Math.min(50, call.num("l", 10)));
    }

    private static int page(Call call) {
        return (int) Math.max(1, call.num("p", 1));
    }

    /** A paged list: {c total, l items of page p}. */
    private static JSONObject paged(List<JSONObject> all, int page, int size) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject row : all) {
            items.put(row);
        }
        return new JSONObject().put("c", all.size()).put("l", Call.slice(items, (page - 1) * size, size));
    }

    private static String plays(long n) {
        return n >= 10000 ? String.format("%.1f万", n / 10000.0) : String.valueOf(n);
    }

    // ---- Baike

    private static String baikeUrl(JSONObject entry) {
        return BAIKE_URL + entry.optLong("id") + ".html";
    }

    /** r[i].j = {b: top entries {n, u}, q: questions, d: basics} for the nine menu entries in order. */
    private static JSONObject baike(Call call) throws Exception {
        JSONArray entries = seed(call, "baike_entries");
        JSONArray stages = seed(call, "baike_stages");
        JSONArray r = new JSONArray();
        for (int i = 0; i < stages.length(); i++) {
            JSONObject stage = stages.getJSONObject(i);
            JSONArray top = new JSONArray();
            JSONArray ids = stage.optJSONArray("b");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                JSONObject entry = byId(entries, ids.optLong(j));
                if (entry != null) {
                    top.put(new JSONObject().put("n", entry.optString("n")).put("u", baikeUrl(entry)));
                }
            }
            r.put(new JSONObject().put("j", new JSONObject().put("b", top)
                    .put("q", stage.optJSONArray("q") == null ? new JSONArray() : stage.optJSONArray("q"))
                    .put("d", stage.optJSONArray("d") == null ? new JSONArray() : stage.optJSONArray("d"))));
        }
        return new JSONObject().put("r", r);
    }

    // ---- Food

    private static List<JSONObject> foods(Call call, int category) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = seed(call, "food_items");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optInt("k") == category) {
                JSONObject item = new JSONObject().put("i", FILES + row.optString("i")).put("s", row.optString("s"))
                        .put("t", row.optString("t")).put("u", FOOD_URL + row.optLong("id") + ".html");
                for (int k = 0; k < FOOD_WHO.length; k++) {
                    item.put("t" + k, row.optInt("t" + k));
                }
                out.add(item);
            }
        }
        return out;
    }

    /** t1..t9: each category's {c, l first page}. */
    private static JSONObject foodIndex(Call call) throws Exception {
        JSONObject out = new JSONObject();
        for (int category = 1; category <= 9; category++) {
            out.put("t" + category, paged(foods(call, category), 1, size(call)));
        }
        return out;
    }

    private static JSONObject foodList(Call call) throws Exception {
        int category = (int) call.num("t", 0);
        if (category < 1 || category > 9) {
            throw new Backend.Fail("参数错误");
        }
        return paged(foods(call, category), page(call), size(call));
    }

    // ---- Ting (track and cover paths are relative to "a")

    private static JSONObject track(JSONObject row) throws JSONException {
        return new JSONObject().put("id", row.optLong("id")).put("n", row.optString("n")).put("d", row.optString("d"))
                .put("p", plays(row.optLong("pn"))).put("s", row.optString("s")).put("u", row.optString("u"));
    }

    private static List<JSONObject> tracks(Call call, int tab) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = seed(call, "ting_tracks");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt("m") == tab) {
                out.add(track(rows.getJSONObject(i)));
            }
        }
        return out;
    }

    private static List<JSONObject> albums(Call call) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = seed(call, "ting_albums");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONArray list = row.optJSONArray("tracks");
            out.add(new JSONObject().put("id", row.optLong("id")).put("n", row.optString("n")).put("d", row.optString("d"))
                    .put("p", plays(row.optLong("pn"))).put("i", row.optString("i")).put("l", list == null ? 0 : list.length()));
        }
        return out;
    }

    /** a (file base), m0..m3 (胎教/睡眠/儿歌/童谣 tracks) and s (albums), each {c, l first page}. */
    private static JSONObject tingIndex(Call call) throws Exception {
        JSONObject out = new JSONObject().put("a", FILES);
        for (int tab = 0; tab < 4; tab++) {
            out.put("m" + tab, paged(tracks(call, tab), 1, size(call)));
        }
        return out.put("s", paged(albums(call), 1, size(call)));
    }

    private static JSONObject tingTracks(Call call) throws Exception {
        int tab = (int) call.num("t", -1);
        if (tab < 0 || tab > 3) {
            throw new Backend.Fail("参数错误");
        }
        return paged(tracks(call, tab), page(call), size(call)).put("a", FILES);
    }

    private static JSONObject tingAlbums(Call call) throws Exception {
        return paged(albums(call), page(call), size(call)).put("a", FILES);
    }

    /** An album's tracks: a, l[] {id, n, p plays, s length, u}. */
    private static JSONObject tingAlbum(Call call) throws Exception {
        JSONObject album = byId(seed(call, "ting_albums"), call.num("s", -1));
        if (album == null) {
            throw new Backend.Fail("notexist");
        }
        JSONArray list = new JSONArray();
        JSONArray rows = album.optJSONArray("tracks");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            list.put(track(rows.getJSONObject(i)));
        }
        return new JSONObject().put("a", FILES).put("l", list);
    }

    // ---- Search

    /** Every searchable item as {k kind, r ref id, t title, c text, f source, v category, i images, su, ts}. */
    private static List<JSONObject> docs(Store store) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray articles = store.seed.optJSONArray("share_articles");
        for (int n = 0; articles != null && n < articles.length(); n++) {
            JSONObject row = articles.getJSONObject(n);
            out.add(doc("article", row.optLong("id"), row.optString("t"), row.optString("c"), row.optString("f"),
                    row.optInt("v"), images(row.optJSONArray("i"), ""), row.optString("su"), 0));
        }
        JSONArray foods = store.seed.optJSONArray("food_items");
        for (int n = 0; foods != null && n < foods.length(); n++) {
            JSONObject row = foods.getJSONObject(n);
            StringBuilder text = new StringBuilder(row.optString("s")).append('\n');
            for (int k = 0; k < FOOD_WHO.length; k++) {
                int tip = row.optInt("t" + k);
                text.append(FOOD_WHO[k]).append('：').append(FOOD_TIP[tip >= 0 && tip < 3 ? tip : 0]).append(k < 4 ? "；" : "");
            }
            out.add(doc("food", row.optLong("id"), row.optString("t") + "能吃吗", text.toString(), "能不能吃", 2,
                    new JSONArray().put(FILES + row.optString("i")), FOOD_URL + row.optLong("id") + ".html", 0));
        }
        JSONArray threads = store.table("threads");
        for (int n = 0; n < threads.length(); n++) {
            JSONObject row = threads.getJSONObject(n);
            if (row.optInt("s", 1) != 1) {
                continue;
            }
            JSONObject circle = store.find("forum_circles", "id", row.optLong("fid"));
            out.add(doc("thread", row.optLong("id"), row.optString("tt"), row.optString("c"),
                    circle == null ? "e问答·圈子" : "e问答·" + circle.optString("n"), 4,
                    images(row.optJSONArray("imgs"), "_thumb.webp"),
                    "http://www.app-site.example/bbs/" + row.optLong("id") + ".html", row.optLong("ct")));
        }
        JSONArray questions = store.table("questions");
        for (int n = 0; n < questions.length(); n++) {
            JSONObject row = questions.getJSONObject(n);
            if (row.optInt("s") != 1) {
                continue;
            }
            JSONObject expert = store.find("experts", "e", row.optLong("ei"));
            String text = row.optString("c") + "\n" + (expert == null ? "专家" : expert.optString("n")) + "回答："
                    + row.optString("a").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
            out.add(doc("question", row.optLong("i"), cut(row.optString("c"), 30), text, "e问答·专家问答", 3,
                    images(row.optJSONArray("imgs"), "_thumb.webp"),
                    "http://mobileapi.example/post/question.html?i=" + row.optLong("i"), row.optLong("t")));
        }
        return out;
    }

    private static JSONObject doc(String kind, long ref, String title, String text, String source, int v, JSONArray images,
                                  String sourceUrl, long time) throws JSONException {
        return new JSONObject().put("k", kind).put("r", ref).put("t", title).put("c", text).put("f", source).put("v", v)
                .put("i", images).put("su", sourceUrl).put("ts", time);
    }

    private static JSONObject doc(Store store, String kind, long ref) throws JSONException {
        for (JSONObject doc : docs(store)) {
            if (doc.optString("k").equals(kind) && doc.optLong("r") == ref) {
                return doc;
            }
        }
        return null;
    }

    private static JSONArray images(JSONArray keys, String suffix) {
        JSONArray out = new JSONArray();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String key = keys.optString(i);
            if (!key.isEmpty()) {
                out.put(key.startsWith("http") ? key : FILES + key + suffix);
            }
        }
        return out;
    }

    private static String cut(String text, int n) {
        return text.length() > n ? text.substring(0, n) + "…" : text;
    }

    private static String words(String w) {
        return w.replaceAll("[\\s\\p{Punct}，。？！、；：“”‘’（）]+", "");
    }

    /** How much of the keyword the text holds: 1 for the whole keyword, else the share of its two-character pieces. */
    private static double cover(String text, String w) {
        if (w.isEmpty()) {
            return 0;
        }
        if (text.contains(w)) {
            return 1;
        }
        if (w.length() < 2) {
            return 0;
        }
        int found = 0;
        for (int i = 0; i + 2 <= w.length(); i++) {
            if (text.contains(w.substring(i, i + 2))) {
                found++;
            }
        }
        return found / (double) (w.length() - 1);
    }

    /** The text with the keyword (or its two-character pieces) wrapped in <em>. */
    private static String highlight(String text, String w) {
        boolean[] marked = new boolean[text.length()];
        List<String> parts = new ArrayList<>();
        parts.add(w);
        for (int i = 0; w.length() > 2 && i + 2 <= w.length(); i++) {
            parts.add(w.substring(i, i + 2));
        }
        for (String part : parts) {
            for (int at = part.isEmpty() ? -1 : text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) {
                for (int i = at; i < at + part.length(); i++) {
                    marked[i] = true;
                }
            }
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (marked[i] && (i == 0 || !marked[i - 1])) {
                out.append("<em>");
            }
            out.append(text.charAt(i));
            if (marked[i] && (i == text.length() - 1 || !marked[i + 1])) {
                out.append("</em>");
            }
        }
        return out.toString();
    }

    /** About 80 characters of the text around the first hit, highlighted. */
    private static String snippet(String text, String w) {
        String plain = text.replaceAll("<[^>]+>", "").replaceAll("\\s+", " ").trim();
        int at = -1;
        for (int i = 0; i + Math.min(2, w.length()) <= w.length(); i++) {
            int found = plain.indexOf(w.substring(i, Math.min(i + 2, w.length())));
            if (found >= 0 && (at < 0 || found < at)) {
                at = found;
            }
        }
        int start = Math.max(0, at - 20);
        String part = plain.substring(start, Math.min(plain.length(), start + 80));
        return (start > 0 ? "…" : "") + highlight(part, w) + (start + 80 < plain.length() ? "…" : "");
    }

    /** The share id of a searchable item, made on first use. */
    private static JSONObject shareLink(Store store, String kind, long ref) throws JSONException {
        JSONArray links = store.table("shares");
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            if (link.optString("k").equals(kind) && link.optLong("r") == ref) {
                return link;
            }
        }
        JSONObject link = new JSONObject().put("id", store.newId()).put("k", kind).put("r", ref).put("vn", 0)
                .put("t", System.currentTimeMillis());
        links.put(link);
        return link;
    }

    /** w, p (from 2 on; none = 1), t (where the search came from), uu: {b baike card (page 1), l hits, c total}. */
    private static JSONObject search(Call call) throws Exception {
        String w = words(call.str("w"));
        if (w.isEmpty()) {
            throw new Backend.Fail("请输入关键词");
        }
        int page = page(call);
        JSONObject out = new JSONObject();
        if (page == 1) {
            logWord(call.store, w);
            JSONObject entry = null;
            JSONArray entries = seed(call, "baike_entries");
            for (int i = 0; i < entries.length(); i++) {
                String name = entries.getJSONObject(i).optString("n");
                if ((w.contains(name) || name.contains(w))
                        && (entry == null || name.length() > entry.optString("n").length())) {
                    entry = entries.getJSONObject(i);
                }
            }
            if (entry != null) {
                out.put("b", new JSONObject().put("n", entry.optString("n")).put("d", entry.optString("d"))
                        .put("u", baikeUrl(entry)).put("h", entry.optJSONArray("h") == null ? new JSONArray() : entry.optJSONArray("h"))
                        .put("l", images(entry.optJSONArray("l"), "")));
            }
        }
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject doc : docs(call.store)) {
            double title = cover(doc.optString("t"), w);
            double text = cover(doc.optString("c"), w);
            if (Math.max(title, text) >= 0.5) {
                hits.add(doc.put("score", 2 * title + text));
            }
        }
        hits.sort(Comparator.comparingDouble((JSONObject d) -> -d.optDouble("score")).thenComparingLong(d -> -d.optLong("ts")));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * SEARCH_PAGE; i < hits.size() && i < page * SEARCH_PAGE; i++) {
            JSONObject doc = hits.get(i);
            list.put(new JSONObject().put("s", String.valueOf(shareLink(call.store, doc.optString("k"), doc.optLong("r")).optLong("id")))
                    .put("t", highlight(doc.optString("t"), w)).put("c", snippet(doc.optString("c"), w))
                    .put("f", doc.optString("f")).put("v", doc.optInt("v")).put("i", doc.getJSONArray("i")));
        }
        return out.put("l", list).put("c", hits.size());
    }

    private static void logWord(Store store, String w) throws JSONException {
        JSONObject row = store.find("kw_log", "w", w);
        if (row == null) {
            store.table("kw_log").put(new JSONObject().put("id", store.newId()).put("w", w).put("n", 1)
                    .put("t", System.currentTimeMillis()));
        } else {
            row.put("n", row.optInt("n") + 1).put("t", System.currentTimeMillis());
        }
    }

    /** w: up to 10 suggestions holding it, words starting with it first, then the most searched. */
    private static JSONObject suggest(Call call) throws Exception {
        String w = words(call.str("w"));
        Map<String, Integer> candidates = new LinkedHashMap<>();
        if (!w.isEmpty()) {
            JSONArray log = call.store.table("kw_log");
            for (int i = 0; i < log.length(); i++) {
                candidates.put(log.getJSONObject(i).optString("w"), log.getJSONObject(i).optInt("n"));
            }
            JSONObject byStage = call.store.seed.optJSONObject("kw_stage");
            for (java.util.Iterator<String> keys = byStage == null ? null : byStage.keys(); keys != null && keys.hasNext(); ) {
                addAll(candidates, byStage.optJSONArray(keys.next()), null);
            }
            addAll(candidates, seed(call, "baike_entries"), "n");
            JSONArray stages = seed(call, "baike_stages");
            for (int i = 0; i < stages.length(); i++) {
                addAll(candidates, stages.getJSONObject(i).optJSONArray("q"), null);
                addAll(candidates, stages.getJSONObject(i).optJSONArray("d"), null);
            }
            addAll(candidates, seed(call, "share_articles"), "t");
        }
        List<String> found = new ArrayList<>();
        for (String word : candidates.keySet()) {
            if (words(word).contains(w)) {
                found.add(word);
            }
        }
        found.sort(Comparator.comparingInt((String s) -> s.startsWith(w) ? 0 : 1)
                .thenComparingInt(s -> -candidates.get(s)).thenComparingInt(String::length));
        JSONArray l = new JSONArray();
        for (int i = 0; i < found.size() && i < 10; i++) {
            l.put(found.get(i));
        }
        return new JSONObject().put("l", l);
    }

    private static void addAll(Map<String, Integer> into, JSONArray values, String field) {
        for (int i = 0; values != null && i < values.length(); i++) {
            String word = field == null ? values.optString(i) : values.optJSONObject(i).optString(field);
            if (!word.isEmpty() && !into.containsKey(word)) {
                into.put(word, 0);
            }
        }
    }

    // ---- Share

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The shared item as the app reads it: {s, t, v, cc, f, i, c (HTML page), h (copy text)}. */
    private static JSONObject share(Call call) throws Exception {
        JSONObject link = call.store.find("shares", "id", call.num("s", -1));
        JSONObject doc = link == null ? null : doc(call.store, link.optString("k"), link.optLong("r"));
        if (doc == null) {
            throw new Backend.Fail("文章不存在或已删除");
        }
        String id = String.valueOf(link.optLong("id"));
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head><body>")
                .append("<h2>").append(html(doc.optString("t"))).append("</h2>")
                .append("<p style=\"color:#999999\">").append(html(doc.optString("f"))).append("</p>");
        for (String para : doc.optString("c").split("\n")) {
            if (!para.trim().isEmpty()) {
                page.append("<p>").append(html(para.trim())).append("</p>");
            }
        }
        JSONArray images = doc.getJSONArray("i");
        for (int i = 0; i < images.length(); i++) {
            page.append("<p><img src=\"").append(images.optString(i)).append("\" style=\"width:100%\"/></p>");
        }
        if (!doc.optString("su").isEmpty()) {
            page.append("<p><a href=\"").append(SOURCE_URL).append(doc.optString("su")).append("\">查看原文</a></p>");
        }
        page.append("</body></html>");
        return new JSONObject().put("s", id).put("t", doc.optString("t")).put("v", doc.optInt("v"))
                .put("cc", cut(doc.optString("c").replaceAll("\\s+", " ").trim(), 50)).put("f", doc.optString("f"))
                .put("i", images).put("c", page.toString())
                .put("h", doc.optString("t") + " " + SHARE_URL + id + "&t=copy");
    }

    /** s (share id), i, t (where it was opened from): {share}; counts the read. */
    private static JSONObject shareDetail(Call call) throws Exception {
        JSONObject share = share(call);
        JSONObject link = call.store.find("shares", "id", call.num("s", -1));
        link.put("vn", link.optInt("vn") + 1);
        return new JSONObject().put("share", share);
    }

    /** The shared page opened from a link: s, t (qq, weixin, copy); counts the opening per channel. */
    private static JSONObject shareView(Call call) throws Exception {
        JSONObject share = share(call);
        String channel = call.str("t").isEmpty() ? "web" : call.str("t");
        JSONObject link = call.store.find("shares", "id", call.num("s", -1));
        link.put(channel, link.optInt(channel) + 1);
        return new JSONObject().put("share", share).put("n", link.optInt(channel));
    }

    // ---- Index: guide, hot words, tools

    /**
     * The stage code as the app's PregnancyDateUtils.getStageCode gives it from s (user type) and b (due or
     * birth date, ms): 1-3 pregnancy, 4-7 baby, 8 preparing; logged out, the period pd stands in.
     */
    private static int stage(Call call) {
        int type = (int) call.num("s", 0);
        long date = call.num("b", 0);
        LocalDate today = LocalDate.now();
        if (type == 1 && date > 0) {
            LocalDate due = Instant.ofEpochMilli(date).atZone(ZoneId.systemDefault()).toLocalDate();
            long weeks = (280 - ChronoUnit.DAYS.between(today, due)) / 7;
            return weeks < 12 ? 1 : weeks < 27 ? 2 : 3;
        }
        if (type == 2 && date > 0) {
            LocalDate birth = Instant.ofEpochMilli(date).atZone(ZoneId.systemDefault()).toLocalDate();
            long months = Period.between(birth, today).toTotalMonths();
            return ChronoUnit.DAYS.between(birth, today) < 28 ? 4 : months < 12 ? 5 : months < 36 ? 6 : 7;
        }
        if (type != 3) {
            switch ((int) call.num("pd", 0)) {
                case 1: return 5;
                case 2: return 6;
                case 3: return 7;
                case 4: return 1;
                case 5: return 2;
                case 6: return 3;
            }
        }
        return 8;
    }

    /** s, b, i (the guide shown before): the stage's next guide {i, t, u, c}. */
    private static JSONObject info(Call call) throws Exception {
        int stage = stage(call);
        List<JSONObject> guides = new ArrayList<>();
        JSONArray rows = call.store.table("baike_guides");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt("st") == stage) {
                guides.add(rows.getJSONObject(i));
            }
        }
        if (guides.isEmpty()) {
            throw new Backend.Fail("notexist");
        }
        long previous = call.num("i", -1);
        int at = 0;
        for (int i = 0; i < guides.size(); i++) {
            if (guides.get(i).optLong("id") == previous) {
                at = (i + 1) % guides.size();
            }
        }
        JSONObject guide = guides.get(at);
        if (!call.str("uuid").isEmpty()) {
            JSONObject read = call.store.find("baike_guide_reads", "uuid", call.str("uuid"));
            if (read == null) {
                call.store.table("baike_guide_reads").put(new JSONObject().put("id", call.store.newId())
                        .put("uuid", call.str("uuid")).put("gid", guide.optLong("id")));
            } else {
                read.put("gid", guide.optLong("id"));
            }
        }
        return new JSONObject().put("i", guide.optLong("id")).put("t", guide.optString("t"))
                .put("u", guide.optString("u")).put("c", guide.optString("c"));
    }

    /** No own params: counts a read of the guide last given to this device (uuid). */
    private static JSONObject infoDetail(Call call) throws Exception {
        JSONObject read = call.store.find("baike_guide_reads", "uuid", call.str("uuid"));
        JSONObject guide = read == null ? null : call.store.find("baike_guides", "id", read.optLong("gid"));
        if (guide == null) {
            throw new Backend.Fail("notexist");
        }
        guide.put("vn", guide.optInt("vn") + 1);
        return new JSONObject().put("vn", guide.optInt("vn"));
    }

    /** s, b: the stage's hot words k[]. */
    private static JSONObject keywords(Call call) throws Exception {
        JSONObject byStage = call.store.seed.optJSONObject("kw_stage");
        JSONArray words = byStage == null ? null : byStage.optJSONArray(String.valueOf(stage(call)));
        return new JSONObject().put("k", words == null ? new JSONArray() : words);
    }

    /** tl[] {i, p (1-3 baby, 4-6 pregnancy), u, n, l logo key, c uses}, most used first. */
    private static JSONObject tools(Call call) throws Exception {
        JSONArray rows = call.store.table("tools");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        list.sort(Comparator.comparingInt(t -> -t.optInt("c")));
        JSONArray tl = new JSONArray();
        for (JSONObject tool : list) {
            tl.put(new JSONObject(tool.toString()));
        }
        return new JSONObject().put("tl", tl);
    }

    /** i: counts a use of the tool. */
    private static JSONObject toolUse(Call call) throws Exception {
        JSONObject tool = call.store.find("tools", "i", call.num("i", -1));
        if (tool == null) {
            throw new Backend.Fail("notexist");
        }
        tool.put("c", tool.optInt("c") + 1);
        return new JSONObject().put("c", tool.optInt("c"));
    }

    // ---- Home

    /** t (1, 2 or 4: the image size for the screen density): ad[] {s seconds, i image URL}. */
    private static JSONObject splash(Call call) throws Exception {
        long type = call.num("t", 1);
        if (type != 1 && type != 2 && type != 4) {
            throw new Backend.Fail("参数错误");
        }
        JSONArray rows = seed(call, "splash_ads");
        if (rows.length() == 0) {
            throw new Backend.Fail("noad");
        }
        JSONArray ad = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ad.put(new JSONObject().put("s", row.optInt("s")).put("i", FILES + row.optString("i") + "_" + type + ".png"));
        }
        return new JSONObject().put("ad", ad);
    }
}
