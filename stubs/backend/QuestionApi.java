/*
 * Serves the expert question-and-answer and expert-article calls from in-memory JSON tables held
 * by the Store. routes must run first: it seeds the tables from the store's seed object, turning
 * hour offsets into times counted back from the start, and then registers one handler per function
 * name. Handlers read parameters from the Call, look rows up through Store.find, and shape what
 * they return through item, article and comment. Recording an answer sets the question's n and the
 * asker's flag qs, which mylist, mylistOne and oneask later clear.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * The backend stand-in's expert Q&A: Question?fn=ad/list/listOne/mylist/mylistOne/oneask/create/useful/pv,
 * and the expert articles Index?fn=expertOne/expertDetail/expertComment/sendExpertComment.
 * Tables (seeded from seed.json, "hoursAgo" there giving times before the start):
 * "questions" {i, ud asker uid, c text, imgs [upload keys], t ms, s 1 answered, ei expert, a answer HTML,
 * at answer ms, vn views, n 1 = answer not yet seen by the asker}; "question_useful" {id, qi, uid, u 1/2, t};
 * "question_clicks" {id, uid, t}; "experts" {e, ud, n name, ti title, h hospital, i avatar};
 * "expert_articles" {i, ei expert, t title, e summary, c HTML, m image key, vn, d ms};
 * "expert_comments" {i, ai article, ud, c, img key, ci replied comment, f floor, d ms}.
 * An answer sets the asker's flag qs; Question?fn=answer (i, e expert, a HTML) is the experts' side of it,
 * which the app does not call.
 */
class QuestionApi {
    private static final long HOUR = 60L * 60 * 1000;

    static void routes(Backend backend) {
        try {
            seed(backend.store);
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json", e);
        }
        backend.on("Question", "ad", QuestionApi::ad);
        backend.on("Question", "list", QuestionApi::list);
        backend.on("Question", "listOne", QuestionApi::listOne);
        backend.on("Question", "mylist", QuestionApi::mylist);
        backend.on("Question", "mylistOne", QuestionApi::mylistOne);
        backend.on("Question", "oneask", QuestionApi::oneask);
        backend.on("Question", "create", QuestionApi::create);
        backend.on("Question", "useful", QuestionApi::useful);
        backend.on("Question", "pv", QuestionApi::pv);
        backend.on("Question", "answer", QuestionApi::answer);
        backend.on("Index", "expertOne", QuestionApi::expertOne);
        backend.on("Index", "expertDetail", QuestionApi::expertDetail);
        backend.on("Index", "expertComment", QuestionApi::expertComment);
        backend.on("Index", "sendExpertComment", QuestionApi::sendExpertComment);
    }

    private static void seed(Store store) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject seed = store.seed;
        for (JSONObject row : rows(seed.optJSONArray("experts"))) {
            store.table("experts").put(row);
        }
        for (JSONObject row : rows(seed.optJSONArray("questions"))) {
            row.put("t", now - row.optLong("hoursAgo") * HOUR);
            if (row.has("answeredHoursAgo")) {
                row.put("at", now - row.optLong("answeredHoursAgo") * HOUR);
            }
            row.remove("hoursAgo");
            row.remove("answeredHoursAgo");
            row.put("s", row.optString("a").isEmpty() ? 0 : 1);
            row.put("ei", row.optLong("ei"));
            row.put("a", row.optString("a"));
            row.put("imgs", row.has("imgs") ? row.getJSONArray("imgs") : new JSONArray());
            row.put("vn", row.optInt("vn"));
            row.put("n", row.optInt("n"));
            store.table("questions").put(row);
            JSONObject asker = store.user(row.optLong("ud"));
            if (row.optInt("n") == 1 && asker != null) {
                asker.put("qs", 1);
            }
        }
        for (JSONObject row : rows(seed.optJSONArray("question_useful"))) {
            store.table("question_useful").put(row.put("id", store.newId()).put("t", now));
        }
        for (JSONObject row : rows(seed.optJSONArray("expert_articles"))) {
            row.put("d", now - row.optLong("hoursAgo") * HOUR);
            row.remove("hoursAgo");
            row.put("vn", row.optInt("vn"));
            store.table("expert_articles").put(row);
        }
        for (JSONObject row : rows(seed.optJSONArray("expert_comments"))) {
            row.put("d", now - row.optLong("hoursAgo") * HOUR);
            row.remove("hoursAgo");
            row.put("ci", row.optLong("ci"));
            row.put("img", row.optString("img"));
            row.put("f", lastFloor(store, row.optLong("ai")) + 1);
            store.table("expert_comments").put(row);
        }
    }

    /** Copies of the objects of a seed array. */
    private static JSONObject[] rows(JSONArray array) throws JSONException {
        JSONObject[] out = new JSONObject[array == null ? 0 : array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = new JSONObject(array.getJSONObject(i).toString());
        }
        return out;
    }

    /** The page size `l` the app sends (10 when absent). */
    private static int pageSize(Call call) {
        return (int) Math.max(1, Math.min(50, call.num("l", 10)));
    }

    // ---- questions ----

    /** The banners over the question list: l[] {i image path, u link}. */
    private static JSONObject ad(Call call) throws Exception {
        JSONArray ads = call.store.seed.optJSONArray("question_ads");
        return new JSONObject().put("l", ads == null ? new JSONArray() : new JSONArray(ads.toString()));
    }

    /**
     * A question as the app reads it: i, ud/u/ui the asker, c, t, s, st status text, a answer HTML, vn,
     * hi (1: it has photos), uf (the viewer's useful mark: 2 useful, 1 not useful, 0 none); the photos'
     * upload keys `imgs` and the new-answer mark `n` only for the asker.
     */
    private static JSONObject item(Store store, JSONObject row, JSONObject viewer) throws JSONException {
        JSONObject asker = store.user(row.optLong("ud"));
        JSONArray imgs = row.optJSONArray("imgs");
        boolean own = viewer != null && viewer.optLong("uid") == row.optLong("ud");
        JSONObject out = new JSONObject()
                .put("i", row.optLong("i"))
                .put("ud", row.optLong("ud"))
                .put("u", asker == null ? "匿名用户" : asker.optString("n"))
                .put("ui", asker == null ? "" : asker.optString("i"))
                .put("c", row.optString("c"))
                .put("t", row.optLong("t"))
                .put("s", row.optInt("s"))
                .put("st", status(store, row))
                .put("vn", row.optInt("vn"))
                .put("hi", imgs != null && imgs.length() > 0 ? 1 : 0)
                .put("uf", viewer == null ? 0 : mark(store, row.optLong("i"), viewer.optLong("uid")));
        if (row.optInt("s") == 1) {
            out.put("a", row.optString("a")).put("at", row.optLong("at"));
        }
        if (own) {
            out.put("imgs", imgs == null ? new JSONArray() : new JSONArray(imgs.toString()));
            out.put("n", row.optInt("n"));
        }
        return out;
    }

    /** "张敏医生已回答" once answered, else "等待专家回答". */
    private static String status(Store store, JSONObject row) {
        if (row.optInt("s") != 1) {
            return "等待专家回答";
        }
        JSONObject expert = store.find("experts", "e", row.optLong("ei"));
        return (expert == null ? "专家" : expert.optString("n")) + "已回答";
    }

    /** The user's useful mark on a question (0 when none). */
    private static int mark(Store store, long qi, long uid) {
        JSONArray rows = store.table("question_useful");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.optLong("qi") == qi && row.optLong("uid") == uid) {
                return row.optInt("u");
            }
        }
        return 0;
    }

    /** Questions newest first, l at a time below the id `i`; only the user's when uid >= 0. */
    private static JSONArray page(Call call, JSONObject viewer, long uid) throws JSONException {
        long before = call.num("i", Long.MAX_VALUE);
        int size = pageSize(call);
        JSONArray rows = call.store.table("questions");
        JSONArray out = new JSONArray();
        for (int i = rows.length() - 1; i >= 0 && out.length() < size; i--) {
            JSONObject row = rows.optJSONObject(i);
            if (row.optLong("i") < before && (uid < 0 || row.optLong("ud") == uid)) {
                out.put(item(call.store, row, viewer));
            }
        }
        return out;
    }

    /** Everyone's questions (l, i the last id shown; the app's s/b stage params do not filter). */
    private static JSONObject list(Call call) throws Exception {
        return new JSONObject().put("l", page(call, call.user(), -1));
    }

    /** A question opened from the list: counted in "question_clicks"; n: how many so far. */
    private static JSONObject listOne(Call call) throws Exception {
        JSONObject user = call.user();
        JSONArray clicks = call.store.table("question_clicks");
        clicks.put(new JSONObject()
                .put("id", call.store.newId())
                .put("uid", user == null ? 0 : user.optLong("uid"))
                .put("t", System.currentTimeMillis()));
        return new JSONObject().put("n", clicks.length());
    }

    /** The user's own questions; the first page clears the user's new-answer flag qs. */
    private static JSONObject mylist(Call call) throws Exception {
        JSONObject user = call.requireUser();
        JSONArray out = page(call, user, user.optLong("uid"));
        if (call.str("i").isEmpty()) {
            user.put("qs", 0);
        }
        return new JSONObject().put("l", out);
    }

    /** The user opened one of their answers: clears qs and the questions' new-answer marks (n: how many). */
    private static JSONObject mylistOne(Call call) throws Exception {
        JSONObject user = call.requireUser();
        JSONArray rows = call.store.table("questions");
        int cleared = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.optLong("ud") == user.optLong("uid") && row.optInt("n") == 1) {
                row.put("n", 0);
                cleared++;
            }
        }
        user.put("qs", 0);
        return new JSONObject().put("n", cleared);
    }

    /** One of the user's own questions, by id `i` (opened from a new-answer notice); clears its mark. */
    private static JSONObject oneask(Call call) throws Exception {
        JSONObject user = call.requireUser();
        JSONObject row = call.store.find("questions", "i", call.num("i", -1));
        if (row == null || row.optLong("ud") != user.optLong("uid")) {
            throw new Backend.Fail("该问题不存在");
        }
        JSONObject out = item(call.store, row, user);
        row.put("n", 0);
        return out;
    }

    /** Asks the experts: c the question (at least 10 characters), imgs a JSON array of upload keys (at most 5). */
    private static JSONObject create(Call call) throws Exception {
        JSONObject user = call.requireUser();
        String content = call.str("c").trim();
        if (content.length() < 10) {
            throw new Backend.Fail("请详细描述您的问题，不少于10个字");
        }
        JSONArray imgs = new JSONArray();
        if (!call.str("imgs").trim().isEmpty()) {
            JSONArray given;
            try {
                given = new JSONArray(call.str("imgs"));
            } catch (JSONException e) {
                throw new Backend.Fail("图片参数不正确");
            }
            if (given.length() > 5) {
                throw new Backend.Fail("最多上传5张图片");
            }
            for (int i = 0; i < given.length(); i++) {
                String key = given.optString(i).trim();
                if (key.isEmpty()) {
                    throw new Backend.Fail("图片参数不正确");
                }
                imgs.put(key);
            }
        }
        long id = call.store.newId();
        long now = System.currentTimeMillis();
        call.store.table("questions").put(new JSONObject()
                .put("i", id)
                .put("ud", user.optLong("uid"))
                .put("c", content)
                .put("imgs", imgs)
                .put("t", now)
                .put("s", 0)
                .put("ei", 0)
                .put("a", "")
                .put("vn", 0)
                .put("n", 0));
        return new JSONObject().put("i", id).put("t", now);
    }

    /** Marks an answer useful (u=2) or not useful (u=1), once per user. */
    private static JSONObject useful(Call call) throws Exception {
        JSONObject user = call.requireUser();
        long u = call.num("u", 0);
        if (u != 1 && u != 2) {
            throw new Backend.Fail("参数不正确");
        }
        JSONObject row = call.store.find("questions", "i", call.num("i", -1));
        if (row == null) {
            throw new Backend.Fail("该问题不存在");
        }
        if (row.optInt("s") != 1) {
            throw new Backend.Fail("专家还没有回答");
        }
        if (mark(call.store, row.optLong("i"), user.optLong("uid")) != 0) {
            throw new Backend.Fail("您已经评价过了");
        }
        call.store.table("question_useful").put(new JSONObject()
                .put("id", call.store.newId())
                .put("qi", row.optLong("i"))
                .put("uid", user.optLong("uid"))
                .put("u", (int) u)
                .put("t", System.currentTimeMillis()));
        return new JSONObject().put("i", row.optLong("i")).put("uf", (int) u);
    }

    /** A view of question `i`; vn: its views. */
    private static JSONObject pv(Call call) throws Exception {
        JSONObject row = call.store.find("questions", "i", call.num("i", -1));
        if (row == null) {
            throw new Backend.Fail("该问题不存在");
        }
        row.put("vn", row.optInt("vn") + 1);
        return new JSONObject().put("vn", row.optInt("vn"));
    }

    /** The experts' side (not called by the app): expert `e` answers question `i` with the HTML `a`. */
    private static JSONObject answer(Call call) throws Exception {
        JSONObject row = call.store.find("questions", "i", call.num("i", -1));
        if (row == null) {
            throw new Backend.Fail("该问题不存在");
        }
        if (call.store.find("experts", "e", call.num("e", -1)) == null) {
            throw new Backend.Fail("专家不存在");
        }
        if (call.str("a").trim().isEmpty()) {
            throw new Backend.Fail("请输入回答内容");
        }
        if (row.optInt("s") == 1) {
            throw new Backend.Fail("该问题已回答");
        }
        row.put("s", 1)
                .put("ei", call.num("e", -1))
                .put("a", call.str("a").trim())
                .put("at", System.currentTimeMillis())
                .put("n", 1);
        JSONObject asker = call.store.user(row.optLong("ud"));
        if (asker != null) {
            asker.put("qs", 1);
        }
        return item(call.store, row, asker);
    }

    // ---- expert articles ----

    /** An article as the app reads it: i, t title, e summary, c HTML, m image key, vn, cn, ud (its expert's uid). */
    private static JSONObject article(Store store, JSONObject row, boolean body) throws JSONException {
        JSONObject expert = store.find("experts", "e", row.optLong("ei"));
        JSONObject out = new JSONObject()
                .put("i", row.optLong("i"))
                .put("t", row.optString("t"))
                .put("e", row.optString("e"))
                .put("m", row.optString("m"))
                .put("vn", row.optInt("vn"))
                .put("cn", comments(store, row.optLong("i")).length())
                .put("ud", expert == null ? 0 : expert.optLong("ud"));
        if (body) {
            out.put("c", row.optString("c"));
        }
        return out;
    }

    /** The comments of an article, oldest first. */
    private static JSONArray comments(Store store, long ai) {
        JSONArray rows = store.table("expert_comments");
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optLong("ai") == ai) {
                out.put(rows.optJSONObject(i));
            }
        }
        return out;
    }

    private static int lastFloor(Store store, long ai) {
        JSONArray rows = comments(store, ai);
        int floor = 0;
        for (int i = 0; i < rows.length(); i++) {
            floor = Math.max(floor, rows.optJSONObject(i).optInt("f"));
        }
        return floor;
    }

    /**
     * A comment as the app reads it: i, ud, un nick, ui avatar, us stage (an expert's title), ut (2 for an
     * expert), c, img upload key, t "MM/dd", f floor, s 0, and tc the comment replied to.
     */
    private static JSONObject comment(Store store, JSONObject row, boolean quote) throws JSONException {
        JSONObject out = new JSONObject()
                .put("i", row.optLong("i"))
                .put("ud", row.optLong("ud"))
                .put("c", row.optString("c"))
                .put("img", row.optString("img"))
                .put("t", new SimpleDateFormat("MM/dd").format(new Date(row.optLong("d"))))
                .put("f", row.optInt("f"))
                .put("s", 0);
        JSONObject user = store.user(row.optLong("ud"));
        JSONObject expert = store.find("experts", "ud", row.optLong("ud"));
        if (user != null) {
            out.put("un", user.optString("n")).put("ui", user.optString("i"))
                    .put("us", stage(user.optInt("s"), user.optLong("b"))).put("ut", 1);
        } else if (expert != null) {
            out.put("un", expert.optString("n")).put("ui", expert.optString("i"))
                    .put("us", expert.optString("ti")).put("ut", 2);
        } else {
            out.put("un", "匿名用户").put("ui", "").put("us", "").put("ut", 1);
        }
        JSONObject replied = row.optLong("ci") > 0 ? store.find("expert_comments", "i", row.optLong("ci")) : null;
        if (quote && replied != null) {
            out.put("tc", comment(store, replied, false));
        }
        return out;
    }

    /** The stage text shown under a nick: 怀孕N周M天 (s 1, b due date), 宝宝N岁M个月 (s 2, b birthday), 备孕中 (s 3). */
    private static String stage(int s, long b) {
        LocalDate today = LocalDate.now();
        LocalDate date = Instant.ofEpochMilli(b).atZone(ZoneId.systemDefault()).toLocalDate();
        if (s == 1 && b > 0) {
            long days = Math.max(0, 280 - ChronoUnit.DAYS.between(today, date));
            return "怀孕" + days / 7 + "周" + (days % 7 == 0 ? "" : days % 7 + "天");
        } else if (s == 2 && b > 0) {
            if (date.isAfter(today)) {
                return "宝宝还未出生";
            }
            Period age = Period.between(date, today);
            if (age.toTotalMonths() == 0) {
                return "宝宝" + age.getDays() + "天";
            }
            return "宝宝" + (age.getYears() > 0 ? age.getYears() + "岁" : "")
                    + (age.getMonths() > 0 ? age.getMonths() + "个月" : "");
        } else if (s == 3) {
            return "备孕中";
        }
        return "";
    }

    /** The article `i`, or Fail. */
    private static JSONObject findArticle(Call call) throws Backend.Fail {
        JSONObject row = call.store.find("expert_articles", "i", call.num("i", -1));
        if (row == null) {
            throw new Backend.Fail("文章不存在");
        }
        return row;
    }

    /** Comments of the article after the comment id `li`, l at a time. */
    private static JSONArray commentPage(Call call, JSONObject article) throws JSONException {
        long after = call.num("li", 0);
        int size = pageSize(call);
        JSONArray rows = comments(call.store, article.optLong("i"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length() && out.length() < size; i++) {
            if (rows.optJSONObject(i).optLong("i") > after) {
                out.put(comment(call.store, rows.optJSONObject(i), true));
            }
        }
        return out;
    }

    /** The home page's expert card: obj, the newest article (i, t, e, m); no obj when there is none. */
    private static JSONObject expertOne(Call call) throws Exception {
        JSONArray rows = call.store.table("expert_articles");
        JSONObject newest = null;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (newest == null || row.optLong("d") > newest.optLong("d")) {
                newest = row;
            }
        }
        JSONObject out = new JSONObject();
        if (newest != null) {
            out.put("obj", article(call.store, newest, false));
        }
        return out;
    }

    /** Article `i` (counted as a view) as obj, with its first l comments as pl. */
    private static JSONObject expertDetail(Call call) throws Exception {
        JSONObject row = findArticle(call);
        row.put("vn", row.optInt("vn") + 1);
        return new JSONObject()
                .put("obj", article(call.store, row, true))
                .put("pl", commentPage(call, row));
    }

    /** More comments of article `i`: pl, after the comment `li` (the app's t=0 does not filter). */
    private static JSONObject expertComment(Call call) throws Exception {
        return new JSONObject().put("pl", commentPage(call, findArticle(call)));
    }

    /** Comments on article `i`: c text, img upload key, ci the comment replied to; answers i and f (floor). */
    private static JSONObject sendExpertComment(Call call) throws Exception {
        JSONObject user = call.requireUser();
        JSONObject article = findArticle(call);
        String content = call.str("c").trim();
        String img = call.str("img").trim();
        if (content.isEmpty() && img.isEmpty()) {
            throw new Backend.Fail("说点什么吧");
        }
        long ci = call.num("ci", 0);
        if (ci > 0) {
            JSONObject replied = call.store.find("expert_comments", "i", ci);
            if (replied == null || replied.optLong("ai") != article.optLong("i")) {
                throw new Backend.Fail("回复的评论不存在");
            }
        }
        long id = call.store.newId();
        int floor = lastFloor(call.store, article.optLong("i")) + 1;
        call.store.table("expert_comments").put(new JSONObject()
                .put("i", id)
                .put("ai", article.optLong("i"))
                .put("ud", user.optLong("uid"))
                .put("c", content)
                .put("img", img)
                .put("ci", Math.max(ci, 0))
                .put("f", floor)
                .put("d", System.currentTimeMillis()));
        return new JSONObject().put("i", id).put("f", floor);
    }
}
