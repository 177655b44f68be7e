package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * The backend stand-in's forum: BBSV2?fn=* and BBS?fn=* (circles and follows, threads, comments, favourites,
 * reports, view logs, notices, private messages, a user's posts and replies) and Index?fn=hotbbs.
 * Content comes from seed.json ("forum_circles", "forum_follows", "forum_banners", "forum_threads" with
 * their "comments", "forum_notices", "forum_favs", "forum_pms"; "ago" is minutes before the start).
 * Tables: "forum_circles" {id, n, fd, l, fc, idx, d, def, mc, ft}, "threads" {id, fid, uid, tt title, c text,
 * imgs, s status (0 waiting, 1 shown, 2 refused, 3 hidden), t (1 精华), top, vn, ln, cn, ct, lt},
 * "forum_comments" {id, tid, uid, c, img, ci, f floor, s, ct}, "forum_follows" {id, uid, fid, t},
 * "forum_favs" {id, uid, tid, t}, "forum_msgs" (notices) {id, uid, t, p, f, from, cc, ci, c, mi, ref, ct},
 * "forum_pms" {id, from, to, m, d, t, read, hid}, "forum_reports", "forum_logs".
 * Image values are keys the app prefixes with its file host (and "_thumb.webp" for post/comment images).
 */
class ForumApi {
    private static final long MINUTE = 60L * 1000;

    static void routes(Backend backend) {
        try {
            seed(backend.store);
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json", e);
        }
        backend.on("BBSV2", "flist", ForumApi::flist);
        backend.on("BBSV2", "follow", ForumApi::follow);
        backend.on("BBSV2", "indexV2", ForumApi::indexV2);
        backend.on("BBSV2", "forumInfo", ForumApi::forumInfo);
        backend.on("BBSV2", "forumPost", ForumApi::forumPost);
        backend.on("BBSV2", "getAllQuan", ForumApi::getAllQuan);
        backend.on("BBSV2", "post", ForumApi::post);
        backend.on("BBSV2", "detail", ForumApi::detail);
        backend.on("BBSV2", "commentlist", ForumApi::commentlist);
        backend.on("BBSV2", "comment", ForumApi::comment);
        backend.on("BBS", "comment", ForumApi::comment);
        backend.on("BBSV2", "fav", ForumApi::fav);
        backend.on("BBSV2", "delfav", ForumApi::delfav);
        backend.on("BBSV2", "favlist", ForumApi::favlist);
        backend.on("BBSV2", "clearFav", ForumApi::clearFav);
        backend.on("BBSV2", "report", ForumApi::report);
        backend.on("BBSV2", "log", call -> log(call, "thread"));
        backend.on("BBSV2", "logQ", call -> log(call, "circle"));
        backend.on("BBSV2", "message", ForumApi::message);
        backend.on("BBS", "oneMessage", ForumApi::oneMessage);
        backend.on("BBS", "clearBBSMsg", ForumApi::clearBBSMsg);
        backend.on("BBSV2", "pmHistory", ForumApi::pmHistory);
        backend.on("BBSV2", "pmDetail", ForumApi::pmDetail);
        backend.on("BBSV2", "pmSend", ForumApi::pmSend);
        backend.on("BBSV2", "phHistoryDel", ForumApi::pmHistoryDel);
        backend.on("BBSV2", "myPost", ForumApi::myPost);
        backend.on("BBSV2", "mycomment", ForumApi::mycomment);
        backend.on("BBSV2", "user", ForumApi::user);
        backend.on("BBS", "ad", call -> new JSONObject().put("tl", banners(call.store)));
        backend.on("BBS", "index", ForumApi::bbsIndex);
        backend.on("Index", "hotbbs", ForumApi::hotbbs);
    }

    // ---- seed

    private static void seed(Store store) throws JSONException {
        JSONObject seed = store.seed;
        long now = System.currentTimeMillis();
        JSONArray circles = seed.optJSONArray("forum_circles");
        for (int i = 0; circles != null && i < circles.length(); i++) {
            store.table("forum_circles").put(new JSONObject(circles.optJSONObject(i).toString()));
        }
        JSONArray follows = seed.optJSONArray("forum_follows");
        for (int i = 0; follows != null && i < follows.length(); i++) {
            JSONObject row = follows.optJSONObject(i);
            store.table("forum_follow_init").put(new JSONObject().put("uid", row.optLong("u")));
            JSONArray fids = row.optJSONArray("f");
            for (int j = 0; fids != null && j < fids.length(); j++) {
                store.table("forum_follows").put(new JSONObject().put("id", store.newId())
                        .put("uid", row.optLong("u")).put("fid", fids.optLong(j)).put("t", now));
            }
        }
        JSONArray threads = seed.optJSONArray("forum_threads");
        for (int i = 0; threads != null && i < threads.length(); i++) {
            JSONObject row = threads.optJSONObject(i);
            long t = now - row.optLong("ago") * MINUTE;
            JSONObject thread = new JSONObject()
                    .put("id", row.optLong("id"))
                    .put("fid", row.optLong("fid"))
                    .put("uid", row.optLong("u"))
                    .put("tt", row.optString("tt"))
                    .put("c", row.optString("c"))
                    .put("imgs", row.optJSONArray("imgs") == null ? new JSONArray() : row.optJSONArray("imgs"))
                    .put("s", row.optInt("s", 1))
                    .put("t", row.optInt("t"))
                    .put("top", row.optInt("top"))
                    .put("vn", row.optInt("vn"))
                    .put("ln", row.optInt("ln"))
                    .put("cn", 0)
                    .put("ct", t)
                    .put("lt", t);
            store.table("threads").put(thread);
            JSONArray comments = row.optJSONArray("comments");
            for (int j = 0; comments != null && j < comments.length(); j++) {
                JSONObject c = comments.optJSONObject(j);
                JSONObject quoted = c.has("q") ? commentAt(store, thread.optLong("id"), c.optInt("q")) : null;
                addComment(store, thread, store.user(c.optLong("u")), c.optString("c"), c.optString("img"),
                        quoted, now - c.optLong("ago") * MINUTE, false);
            }
        }
        JSONArray notices = seed.optJSONArray("forum_notices");
        for (int i = 0; notices != null && i < notices.length(); i++) {
            JSONObject row = notices.optJSONObject(i);
            store.table("forum_msgs").put(new JSONObject().put("id", store.newId())
                    .put("uid", row.optLong("u")).put("t", row.optInt("t")).put("p", row.optLong("p"))
                    .put("f", 0).put("from", 0).put("cc", row.optString("cc")).put("c", row.optString("c"))
                    .put("ct", now - row.optLong("ago") * MINUTE));
        }
        JSONArray favs = seed.optJSONArray("forum_favs");
        for (int i = 0; favs != null && i < favs.length(); i++) {
            JSONObject row = favs.optJSONObject(i);
            store.table("forum_favs").put(new JSONObject().put("id", store.newId())
                    .put("uid", row.optLong("u")).put("tid", row.optLong("tid"))
                    .put("t", now - row.optLong("ago") * MINUTE));
        }
        JSONArray pms = seed.optJSONArray("forum_pms");
        for (int i = 0; pms != null && i < pms.length(); i++) {
            JSONObject row = pms.optJSONObject(i);
            store.table("forum_pms").put(new JSONObject().put("id", store.newId())
                    .put("from", row.optLong("from")).put("to", row.optLong("to"))
                    .put("m", row.optString("m")).put("d", row.optInt("d"))
                    .put("t", now - row.optLong("ago") * MINUTE).put("read", row.optBoolean("read"))
                    .put("hid", new JSONArray()));
        }
    }

    // ---- helpers

    private static List<JSONObject> rows(Store store, String table, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = store.table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            if (row != null && keep.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    private static void removeRows(Store store, String table, Predicate<JSONObject> drop) {
        JSONArray all = store.table(table);
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject row = all.optJSONObject(i);
            if (row != null && drop.test(row)) {
                all.remove(i);
            }
        }
    }

    /** Newest first by a time field, then by id. */
    private static Comparator<JSONObject> newest(String field) {
        return (a, b) -> a.optLong(field) != b.optLong(field) ? Long.compare(b.optLong(field), a.optLong(field))
                : Long.compare(b.optLong("id"), a.optLong("id"));
    }

    /** The page size `l` the app sends (10 when absent). */
    private static int size(Call call) {
        return (int) Math.max(1, Math.min(call.num("l", 10), 50));
    }

    /** The l rows after the one whose `field` equals the cursor; from the start without a cursor (absent, -1). */
    private static List<JSONObject> after(List<JSONObject> list, String field, String cursor, int l) {
        int from = 0;
        if (!cursor.isEmpty() && !"-1".equals(cursor)) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (cursor.equals(String.valueOf(list.get(i).opt(field)))) {
                    from = i + 1;
                    break;
                }
            }
        }
        return list.subList(Math.min(from, list.size()), Math.min(from + l, list.size()));
    }

    /** A time as the lists show it: 刚刚, N分钟前, N小时前, 昨天 HH:mm, MM-dd, or yyyy-MM-dd. */
    static String when(long t) {
        long ago = System.currentTimeMillis() - t;
        if (ago < MINUTE) {
            return "刚刚";
        }
        if (ago < 60 * MINUTE) {
            return ago / MINUTE + "分钟前";
        }
        if (ago < 24 * 60 * MINUTE) {
            return ago / (60 * MINUTE) + "小时前";
        }
        String day = format(t, "yyyy-MM-dd");
        if (day.equals(format(System.currentTimeMillis() - 24 * 60 * MINUTE, "yyyy-MM-dd"))) {
            return "昨天 " + format(t, "HH:mm");
        }
        if (day.startsWith(format(System.currentTimeMillis(), "yyyy"))) {
            return format(t, "MM-dd");
        }
        return day;
    }

    private static String format(long t, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(t));
    }

    /** The user's stage as the app words it (s 1 pregnant with due date b, 2 baby born on b, 3 preparing). */
    static String stage(JSONObject user) {
        if (user == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        long day = 24 * 60 * MINUTE;
        long b = user.optLong("b");
        switch (user.optInt("s")) {
            case 1: {
                long days = Math.max(0, Math.min(280, 280 - Math.floorDiv(b - now + day - 1, day)));
                return "怀孕" + days / 7 + "周" + (days % 7 != 0 ? days % 7 + "天" : "");
            }
            case 2: {
                if (b > now) {
                    return "宝宝还未出生";
                }
                long days = (now - b) / day;
                long months = days * 12 / 365;
                if (months == 0) {
                    return "宝宝" + days + "天";
                }
                return "宝宝" + (months >= 12 ? months / 12 + "岁" : "") + (months % 12 != 0 ? months % 12 + "个月" : "");
            }
            case 3:
                return "备孕中";
            default:
                return "";
        }
    }

    /** The author of a row, or a stand-in for a user that no longer exists. */
    private static JSONObject author(Store store, long uid) throws JSONException {
        JSONObject user = store.user(uid);
        return user != null ? user : new JSONObject().put("uid", uid).put("n", "已注销用户").put("i", "");
    }

    private static JSONObject thread(Store store, String id) throws Backend.Fail {
        JSONObject thread = id.isEmpty() ? null : store.find("threads", "id", id);
        if (thread == null) {
            throw new Backend.Fail("帖子不存在");
        }
        return thread;
    }

    private static JSONObject circle(Store store, String id) throws Backend.Fail {
        JSONObject circle = id.isEmpty() ? null : store.find("forum_circles", "id", id);
        if (circle == null) {
            throw new Backend.Fail("圈子不存在");
        }
        return circle;
    }

    private static JSONObject peer(Store store, String uid) throws Backend.Fail {
        JSONObject user = uid.isEmpty() ? null : store.find("users", "uid", uid);
        if (user == null) {
            throw new Backend.Fail("用户不存在");
        }
        return user;
    }

    /** A thread as the lists show it (ThreadViewHolder, MySendThreadAdapter). */
    private static JSONObject threadItem(Store store, JSONObject thread) throws JSONException {
        JSONObject user = author(store, thread.optLong("uid"));
        JSONObject circle = store.find("forum_circles", "id", thread.optLong("fid"));
        String text = thread.optString("c");
        return new JSONObject()
                .put("i", thread.optLong("id"))
                .put("s", thread.optInt("s"))
                .put("t", thread.optInt("t"))
                .put("tt", thread.optString("tt"))
                .put("c", text.length() > 100 ? text.substring(0, 100) + "…" : text)
                .put("ct", when(thread.optLong("ct")))
                .put("ss", stage(user))
                .put("ud", user.optLong("uid"))
                .put("un", user.optString("n"))
                .put("ui", user.optString("i"))
                .put("ut", user.optInt("ut", 1))
                .put("cn", thread.optInt("cn"))
                .put("vn", thread.optInt("vn"))
                .put("ln", thread.optInt("ln"))
                .put("fi", circle == null ? 0 : circle.optLong("id"))
                .put("fn", circle == null ? "" : circle.optString("n"))
                .put("fc", circle == null ? "" : circle.optString("fc"))
                .put("imgs", new JSONArray(thread.optJSONArray("imgs") == null ? "[]" : thread.optJSONArray("imgs").toString()));
    }

    private static JSONArray threadItems(Store store, List<JSONObject> threads) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject thread : threads) {
            out.put(threadItem(store, thread));
        }
        return out;
    }

    /** A comment as the detail screens show it; tc is the comment it answers. */
    private static JSONObject commentItem(Store store, JSONObject comment) throws JSONException {
        JSONObject user = author(store, comment.optLong("uid"));
        JSONObject out = new JSONObject()
                .put("i", comment.optLong("id"))
                .put("ud", user.optLong("uid"))
                .put("un", user.optString("n"))
                .put("ui", user.optString("i"))
                .put("us", stage(user))
                .put("ut", user.optInt("ut", 1))
                .put("t", when(comment.optLong("ct")))
                .put("c", comment.optString("c"))
                .put("img", comment.optString("img"))
                .put("f", comment.optInt("f"))
                .put("s", comment.optInt("s"));
        JSONObject quoted = comment.optLong("ci") > 0 ? store.find("forum_comments", "id", comment.optLong("ci")) : null;
        if (quoted != null) {
            JSONObject quotedUser = author(store, quoted.optLong("uid"));
            out.put("tc", new JSONObject()
                    .put("un", quotedUser.optString("n"))
                    .put("ui", quotedUser.optString("i"))
                    .put("us", stage(quotedUser))
                    .put("c", quoted.optString("c"))
                    .put("f", quoted.optInt("f"))
                    .put("img", quoted.optString("img"))
                    .put("s", quoted.optInt("s")));
        }
        return out;
    }

    private static JSONObject commentAt(Store store, long tid, int floor) {
        List<JSONObject> found = rows(store, "forum_comments", c -> c.optLong("tid") == tid && c.optInt("f") == floor);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds the next floor to a thread and tells the thread's author (t 0) and the quoted comment's author (t 1). */
    private static JSONObject addComment(Store store, JSONObject thread, JSONObject user, String text, String img,
                                         JSONObject quoted, long t, boolean flag) throws JSONException {
        long tid = thread.optLong("id");
        int floor = 0;
        for (JSONObject c : rows(store, "forum_comments", c -> c.optLong("tid") == tid)) {
            floor = Math.max(floor, c.optInt("f"));
        }
        floor++;
        JSONObject comment = new JSONObject()
                .put("id", store.newId())
                .put("tid", tid)
                .put("uid", user.optLong("uid"))
                .put("c", text)
                .put("img", img)
                .put("ci", quoted == null ? 0 : quoted.optLong("id"))
                .put("f", floor)
                .put("s", 0)
                .put("ct", t);
        store.table("forum_comments").put(comment);
        thread.put("cn", thread.optInt("cn") + 1).put("lt", t);
        long me = user.optLong("uid");
        if (thread.optLong("uid") != me && (quoted == null || quoted.optLong("uid") != thread.optLong("uid"))) {
            notice(store, thread.optLong("uid"), 0, comment, thread.optString("tt"), "", 0, flag);
        }
        if (quoted != null && quoted.optLong("uid") != me) {
            notice(store, quoted.optLong("uid"), 1, comment, quoted.optString("c"), quoted.optString("img"),
                    quoted.optLong("id"), flag);
        }
        return comment;
    }

    private static void notice(Store store, long to, int type, JSONObject comment, String original, String originalImg,
                               long ref, boolean flag) throws JSONException {
        store.table("forum_msgs").put(new JSONObject()
                .put("id", store.newId())
                .put("uid", to)
                .put("t", type)
                .put("p", comment.optLong("tid"))
                .put("f", comment.optInt("f"))
                .put("from", comment.optLong("uid"))
                .put("cc", comment.optString("c"))
                .put("ci", comment.optString("img"))
                .put("c", original)
                .put("mi", originalImg)
                .put("ref", ref)
                .put("ct", comment.optLong("ct")));
        JSONObject recipient = store.user(to);
        if (flag && recipient != null) {
            recipient.put("as", 1);
        }
    }

    /** The circle ids the user follows; a user's first look gets the default circles (def 1), as does a guest. */
    private static List<Long> follows(Store store, JSONObject user) throws JSONException {
        List<Long> ids = new ArrayList<>();
        if (user == null) {
            for (JSONObject circle : rows(store, "forum_circles", c -> c.optInt("def") == 1)) {
                ids.add(circle.optLong("id"));
            }
            return ids;
        }
        long uid = user.optLong("uid");
        if (store.find("forum_follow_init", "uid", uid) == null) {
            store.table("forum_follow_init").put(new JSONObject().put("uid", uid));
            for (JSONObject circle : rows(store, "forum_circles", c -> c.optInt("def") == 1)) {
                store.table("forum_follows").put(new JSONObject().put("id", store.newId()).put("uid", uid)
                        .put("fid", circle.optLong("id")).put("t", System.currentTimeMillis()));
                circle.put("mc", circle.optInt("mc") + 1);
            }
        }
        for (JSONObject row : rows(store, "forum_follows", f -> f.optLong("uid") == uid)) {
            ids.add(row.optLong("fid"));
        }
        return ids;
    }

    private static JSONObject circleItem(JSONObject circle, boolean followed) throws JSONException {
        return new JSONObject()
                .put("fi", circle.optLong("id"))
                .put("fn", circle.optString("n"))
                .put("fd", circle.optString("fd"))
                .put("fl", circle.optString("l"))
                .put("fc", circle.optString("fc"))
                .put("idx", circle.optInt("idx"))
                .put("mc", circle.optInt("mc"))
                .put("if", followed ? 1 : 0);
    }

    private static JSONArray banners(Store store) throws JSONException {
        JSONArray seed = store.seed.optJSONArray("forum_banners");
        return new JSONArray(seed == null ? "[]" : seed.toString());
    }

    private static boolean shown(JSONObject thread) {
        return thread.optInt("s") == 1;
    }

    // ---- circles

    /** All circles with if: 1 followed, 0 not (GuangChangFragment's circle tab). */
    private static JSONObject flist(Call call) throws Exception {
        List<Long> mine = follows(call.store, call.user());
        JSONArray out = new JSONArray();
        for (JSONObject circle : rows(call.store, "forum_circles", c -> true)) {
            out.put(circleItem(circle, mine.contains(circle.optLong("id"))));
        }
        return new JSONObject().put("flist", out);
    }

    /** t=0 follows the circle fid, t=1 leaves it. */
    private static JSONObject follow(Call call) throws Exception {
        JSONObject user = call.requireUser();
        JSONObject circle = circle(call.store, call.str("fid"));
        long uid = user.optLong("uid");
        long fid = circle.optLong("id");
        boolean followed = follows(call.store, user).contains(fid);
        if ("0".equals(call.str("t"))) {
            if (!followed) {
                call.store.table("forum_follows").put(new JSONObject().put("id", call.store.newId()).put("uid", uid)
                        .put("fid", fid).put("t", System.currentTimeMillis()));
                circle.put("mc", circle.optInt("mc") + 1);
            }
        } else if ("1".equals(call.str("t"))) {
            if (followed) {
                removeRows(call.store, "forum_follows", f -> f.optLong("uid") == uid && f.optLong("fid") == fid);
                circle.put("mc", Math.max(0, circle.optInt("mc") - 1));
            }
        } else {
            throw new Backend.Fail("参数错误");
        }
        return new JSONObject().put("fi", fid).put("mc", circle.optInt("mc"));
    }

    /**
     * The forum's first tab: threads of the followed circles by last activity, l at a time after thread i;
     * the first page also carries flist (the followed circles) and tl (banners: img, t 0 thread / 1 web page, u).
     */
    private static JSONObject indexV2(Call call) throws Exception {
        List<Long> mine = follows(call.store, call.user());
        List<JSONObject> threads = rows(call.store, "threads", t -> shown(t) && mine.contains(t.optLong("fid")));
        threads.sort(newest("lt"));
        JSONObject out = new JSONObject()
                .put("pl", threadItems(call.store, after(threads, "id", call.str("i"), size(call))));
        if (call.str("i").isEmpty()) {
            JSONArray circles = new JSONArray();
            for (JSONObject circle : rows(call.store, "forum_circles", c -> mine.contains(c.optLong("id")))) {
                circles.put(circleItem(circle, true));
            }
            out.put("flist", circles).put("tl", banners(call.store));
        }
        return out;
    }

    /** A circle's header: fn, l, mc, fd, if, pl (its top threads: i, tt). */
    private static JSONObject forumInfo(Call call) throws Exception {
        JSONObject circle = circle(call.store, call.str("fid"));
        long fid = circle.optLong("id");
        JSONObject user = call.user();
        List<JSONObject> top = rows(call.store, "threads", t -> shown(t) && t.optLong("fid") == fid && t.optInt("top") == 1);
        top.sort(newest("ct"));
        JSONArray pl = new JSONArray();
        for (JSONObject thread : top) {
            pl.put(new JSONObject().put("i", thread.optLong("id")).put("tt", thread.optString("tt")));
        }
        return new JSONObject()
                .put("fi", fid)
                .put("fn", circle.optString("n"))
                .put("l", circle.optString("l"))
                .put("mc", circle.optInt("mc"))
                .put("fd", circle.optString("fd"))
                .put("if", user != null && follows(call.store, user).contains(fid) ? 1 : 0)
                .put("pl", pl);
    }

    /** A circle's threads (t "1": 精华 only) by last activity, l at a time after thread i. */
    private static JSONObject forumPost(Call call) throws Exception {
        long fid = circle(call.store, call.str("fid")).optLong("id");
        boolean jing = "1".equals(call.str("t"));
        List<JSONObject> threads = rows(call.store, "threads",
                t -> shown(t) && t.optLong("fid") == fid && (!jing || t.optInt("t") == 1));
        threads.sort(newest("lt"));
        return new JSONObject().put("pl", threadItems(call.store, after(threads, "id", call.str("i"), size(call))));
    }

    /** The circles to post in: i, n, d (1 = the default), ft (the body hint). */
    private static JSONObject getAllQuan(Call call) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject circle : rows(call.store, "forum_circles", c -> true)) {
            out.put(new JSONObject().put("i", circle.optLong("id")).put("n", circle.optString("n"))
                    .put("d", circle.optInt("d")).put("ft", circle.optString("ft")));
        }
        return new JSONObject().put("l", out);
    }

    // ---- threads

    /** A new thread: tt title, c text, fid circle (-1: the default circle), imgs a JSON array of image keys. */
    private static JSONObject post(Call call) throws Exception {
        JSONObject user = call.requireUser();
        String title = call.str("tt").trim();
        String text = call.str("c").trim();
        if (title.length() < 4) {
            throw new Backend.Fail("请输入帖子标题，不少于4个字");
        }
        if (title.length() > 50) {
            throw new Backend.Fail("帖子标题不能超过50个字");
        }
        if (text.length() < 2) {
            throw new Backend.Fail("请输入帖子内容，不少于2个字");
        }
        JSONObject circle;
        if (call.num("fid", -1) <= 0) {
            List<JSONObject> defaults = rows(call.store, "forum_circles", c -> c.optInt("d") == 1);
            if (defaults.isEmpty()) {
                throw new Backend.Fail("请选择圈子");
            }
            circle = defaults.get(0);
        } else {
            circle = circle(call.store, call.str("fid"));
        }
        JSONArray imgs = new JSONArray();
        if (!call.str("imgs").isEmpty()) {
            try {
                JSONArray given = new JSONArray(call.str("imgs"));
                for (int i = 0; i < given.length(); i++) {
                    imgs.put(given.getString(i));
                }
            } catch (JSONException e) {
                throw new Backend.Fail("图片格式不正确");
            }
        }
        long now = System.currentTimeMillis();
        JSONObject thread = new JSONObject()
                .put("id", call.store.newId())
                .put("fid", circle.optLong("id"))
                .put("uid", user.optLong("uid"))
                .put("tt", title)
                .put("c", text)
                .put("imgs", imgs)
                .put("s", 1)
                .put("t", 0)
                .put("top", 0)
                .put("vn", 0)
                .put("ln", 0)
                .put("cn", 0)
                .put("ct", now)
                .put("lt", now);
        call.store.table("threads").put(thread);
        return new JSONObject().put("i", thread.optLong("id"));
    }

    /** Comments of a thread in floor order (a=1: the poster's only), l at a time after comment li. */
    private static JSONArray comments(Call call, JSONObject thread, String cursor) throws JSONException {
        long tid = thread.optLong("id");
        boolean poster = "1".equals(call.str("a"));
        List<JSONObject> comments = rows(call.store, "forum_comments",
                c -> c.optLong("tid") == tid && (!poster || c.optLong("uid") == thread.optLong("uid")));
        comments.sort(Comparator.comparingInt(c -> c.optInt("f")));
        JSONArray out = new JSONArray();
        for (JSONObject comment : after(comments, "id", cursor, size(call))) {
            out.put(commentItem(call.store, comment));
        }
        return out;
    }

    /** One thread (counted as a view) with the first page of its comments (ThreadDetailActivity). */
    private static JSONObject detail(Call call) throws Exception {
        JSONObject thread = thread(call.store, call.str("i"));
        JSONObject user = call.user();
        thread.put("vn", thread.optInt("vn") + 1);
        JSONObject author = author(call.store, thread.optLong("uid"));
        long tid = thread.optLong("id");
        boolean faved = user != null && !rows(call.store, "forum_favs",
                f -> f.optLong("tid") == tid && f.optLong("uid") == user.optLong("uid")).isEmpty();
        return threadItem(call.store, thread)
                .put("c", thread.optString("c"))
                .put("us", stage(author))
                .put("u", "http://www.app-site.example/bbs/" + tid + ".html")
                .put("fav", rows(call.store, "forum_favs", f -> f.optLong("tid") == tid).size())
                .put("if", faved ? 1 : 0)
                .put("comment", comments(call, thread, ""));
    }

    private static JSONObject commentlist(Call call) throws Exception {
        JSONObject thread = thread(call.store, call.str("i"));
        return new JSONObject().put("comment", comments(call, thread, call.str("li")));
    }

    /** A comment on thread i: c text, img image key, ci the comment it answers. Answers i (its id) and f (floor). */
    private static JSONObject comment(Call call) throws Exception {
        JSONObject user = call.requireUser();
        JSONObject thread = thread(call.store, call.str("i"));
        if (thread.optInt("s") == 3) {
            throw new Backend.Fail("帖子已被屏蔽");
        }
        if (thread.optInt("s") != 1) {
            throw new Backend.Fail("帖子还未通过审核");
        }
        String text = call.str("c").trim();
        if (text.isEmpty() && call.str("img").isEmpty()) {
            throw new Backend.Fail("说点什么吧");
        }
        if (text.length() > 1000) {
            throw new Backend.Fail("评论不能超过1000个字");
        }
        JSONObject quoted = null;
        if (!call.str("ci").isEmpty()) {
            quoted = call.store.find("forum_comments", "id", call.str("ci"));
            if (quoted == null || quoted.optLong("tid") != thread.optLong("id")) {
                throw new Backend.Fail("评论不存在");
            }
        }
        JSONObject comment = addComment(call.store, thread, user, text, call.str("img"), quoted,
                System.currentTimeMillis(), true);
        return new JSONObject().put("i", comment.optLong("id")).put("f", comment.optInt("f"));
    }

    private static JSONObject report(Call call) throws Exception {
        JSONObject thread = thread(call.store, call.str("i"));
        JSONObject user = call.user();
        call.store.table("forum_reports").put(new JSONObject().put("id", call.store.newId())
                .put("tid", thread.optLong("id")).put("uid", user == null ? 0 : user.optLong("uid"))
                .put("t", System.currentTimeMillis()));
        return new JSONObject();
    }

    /** Time spent on a thread (log) or a circle (logQ): i the id, t milliseconds. */
    private static JSONObject log(Call call, String kind) throws Exception {
        if (call.str("i").isEmpty()) {
            throw new Backend.Fail("参数错误");
        }
        JSONObject user = call.user();
        call.store.table("forum_logs").put(new JSONObject().put("id", call.store.newId()).put("k", kind)
                .put("i", call.str("i")).put("ms", call.num("t", 0))
                .put("uid", user == null ? 0 : user.optLong("uid")).put("t", System.currentTimeMillis()));
        return new JSONObject();
    }

    // ---- favourites

    private static JSONObject fav(Call call) throws Exception {
        JSONObject user = call.requireUser();
        JSONObject thread = thread(call.store, call.str("i"));
        long uid = user.optLong("uid");
        long tid = thread.optLong("id");
        if (rows(call.store, "forum_favs", f -> f.optLong("uid") == uid && f.optLong("tid") == tid).isEmpty()) {
            call.store.table("forum_favs").put(new JSONObject().put("id", call.store.newId()).put("uid", uid)
                    .put("tid", tid).put("t", System.currentTimeMillis()));
        }
        return new JSONObject();
    }

    private static JSONObject delfav(Call call) throws Exception {
        JSONObject user = call.requireUser();
        long uid = user.optLong("uid");
        String tid = call.str("i");
        removeRows(call.store, "forum_favs", f -> f.optLong("uid") == uid && tid.equals(String.valueOf(f.optLong("tid"))));
        return new JSONObject();
    }

    /** The user's favourite threads, newest first, l at a time after the favourite vi. */
    private static JSONObject favlist(Call call) throws Exception {
        JSONObject user = call.requireUser();
        long uid = user.optLong("uid");
        List<JSONObject> favs = rows(call.store, "forum_favs",
                f -> f.optLong("uid") == uid && call.store.find("threads", "id", f.optLong("tid")) != null);
        favs.sort(newest("t"));
        JSONArray out = new JSONArray();
        for (JSONObject fav : after(favs, "id", call.str("vi"), size(call))) {
            out.put(threadItem(call.store, call.store.find("threads", "id", fav.optLong("tid"))).put("vi", fav.optLong("id")));
        }
        return new JSONObject().put("pl", out);
    }

    private static JSONObject clearFav(Call call) throws Exception {
        long uid = call.requireUser().optLong("uid");
        removeRows(call.store, "forum_favs", f -> f.optLong("uid") == uid);
        return new JSONObject();
    }

    // ---- notices

    /**
     * The user's forum notices, newest first, l at a time after notice i; reading them clears the "as" flag.
     * t 0: a reply to the user's thread (c its title), 1: a reply to the user's comment (c, mi: that comment),
     * 2 hidden / 3 refused thread (cc the notice, c the title). s 1: the original is gone.
     */
    private static JSONObject message(Call call) throws Exception {
        JSONObject user = call.requireUser();
        long uid = user.optLong("uid");
        user.put("as", 0);
        List<JSONObject> notices = rows(call.store, "forum_msgs", m -> m.optLong("uid") == uid);
        notices.sort(newest("ct"));
        JSONArray out = new JSONArray();
        for (JSONObject notice : after(notices, "id", call.str("i"), size(call))) {
            JSONObject from = author(call.store, notice.optLong("from"));
            JSONObject thread = call.store.find("threads", "id", notice.optLong("p"));
            JSONObject ref = notice.optLong("ref") > 0 ? call.store.find("forum_comments", "id", notice.optLong("ref")) : null;
            boolean gone = thread == null || thread.optInt("s") == 3
                    || (notice.optInt("t") == 1 && (ref == null || ref.optInt("s") == 1));
            out.put(new JSONObject()
                    .put("i", notice.optLong("id"))
                    .put("t", notice.optInt("t"))
                    .put("p", notice.optLong("p"))
                    .put("f", notice.optInt("f"))
                    .put("ud", from.optLong("uid"))
                    .put("cn", from.optString("n"))
                    .put("ui", from.optString("i"))
                    .put("ct", when(notice.optLong("ct")))
                    .put("cc", notice.optString("cc"))
                    .put("ci", notice.optString("ci"))
                    .put("c", notice.optString("c"))
                    .put("mi", notice.optString("mi"))
                    .put("s", gone ? 1 : 0));
        }
        return new JSONObject().put("pl", out);
    }

    private static JSONObject clearBBSMsg(Call call) throws Exception {
        JSONObject user = call.requireUser();
        long uid = user.optLong("uid");
        removeRows(call.store, "forum_msgs", m -> m.optLong("uid") == uid);
        user.put("as", 0);
        return new JSONObject();
    }

    /** The conversation around floor f of thread p: the comment it answers, the comment, and the answers to it. */
    private static JSONObject oneMessage(Call call) throws Exception {
        JSONObject thread = thread(call.store, call.str("p"));
        JSONObject target = commentAt(call.store, thread.optLong("id"), (int) call.num("f", -1));
        if (target == null) {
            throw new Backend.Fail("评论不存在");
        }
        long tid = thread.optLong("id");
        long id = target.optLong("id");
        long answers = target.optLong("ci");
        List<JSONObject> around = rows(call.store, "forum_comments",
                c -> c.optLong("tid") == tid && (c.optLong("id") == id || c.optLong("id") == answers || c.optLong("ci") == id));
        around.sort(Comparator.comparingInt(c -> c.optInt("f")));
        JSONArray out = new JSONArray();
        for (JSONObject comment : around) {
            out.put(commentItem(call.store, comment));
        }
        return new JSONObject().put("comment", out);
    }

    // ---- private messages

    private static boolean between(JSONObject pm, long me, long other) {
        boolean hidden = false;
        JSONArray hid = pm.optJSONArray("hid");
        for (int i = 0; hid != null && i < hid.length(); i++) {
            hidden |= hid.optLong(i) == me;
        }
        return !hidden && ((pm.optLong("from") == me && pm.optLong("to") == other)
                || (pm.optLong("from") == other && pm.optLong("to") == me));
    }

    /** The user's conversations, latest first: ud, un, um (avatar), c (last message), t (ms), n (unread). Clears "ps". */
    private static JSONObject pmHistory(Call call) throws Exception {
        JSONObject user = call.requireUser();
        long me = user.optLong("uid");
        user.put("ps", 0);
        List<JSONObject> mine = rows(call.store, "forum_pms", pm -> between(pm, me, pm.optLong("from") == me
                ? pm.optLong("to") : pm.optLong("from")));
        mine.sort(newest("t"));
        List<Long> peers = new ArrayList<>();
        JSONArray out = new JSONArray();
        for (JSONObject pm : mine) {
            long other = pm.optLong("from") == me ? pm.optLong("to") : pm.optLong("from");
            if (peers.contains(other)) {
                continue;
            }
            peers.add(other);
            JSONObject peer = author(call.store, other);
            int unread = rows(call.store, "forum_pms",
                    p -> p.optLong("from") == other && p.optLong("to") == me && !p.optBoolean("read") && between(p, me, other)).size();
            out.put(new JSONObject()
                    .put("ud", other)
                    .put("un", peer.optString("n"))
                    .put("um", peer.optString("i"))
                    .put("c", pm.optInt("d") == 1 ? "[图片]" : pm.optString("m"))
                    .put("t", pm.optLong("t"))
                    .put("n", unread));
        }
        return new JSONObject().put("list", out);
    }

    /**
     * The messages with user u: the l latest before message i, oldest first: i, t (ms), m (text or image key),
     * d (0 text, 1 image), s (0 from the other user, 1 mine). Marks the other user's messages read.
     */
    private static JSONObject pmDetail(Call call) throws Exception {
        JSONObject user = call.requireUser();
        long me = user.optLong("uid");
        long other = peer(call.store, call.str("u")).optLong("uid");
        List<JSONObject> talk = rows(call.store, "forum_pms", pm -> between(pm, me, other));
        talk.sort(newest("t"));
        List<JSONObject> page = new ArrayList<>(after(talk, "id", call.str("i"), size(call)));
        Collections.reverse(page);
        JSONArray out = new JSONArray();
        for (JSONObject pm : page) {
            if (pm.optLong("to") == me) {
                pm.put("read", true);
            }
            out.put(new JSONObject()
                    .put("i", pm.optLong("id"))
                    .put("t", pm.optLong("t"))
                    .put("m", pm.optString("m"))
                    .put("d", pm.optInt("d"))
                    .put("s", pm.optLong("from") == me ? 1 : 0));
        }
        return new JSONObject().put("list", out);
    }

    /** Sends user u a message: t 0 text m, t 1 an uploaded image key m. Sets the receiver's "ps" flag. */
    private static JSONObject pmSend(Call call) throws Exception {
        JSONObject user = call.requireUser();
        JSONObject other = peer(call.store, call.str("u"));
        if (other.optLong("uid") == user.optLong("uid")) {
            throw new Backend.Fail("不能给自己发私信");
        }
        String t = call.str("t");
        if (!"0".equals(t) && !"1".equals(t)) {
            throw new Backend.Fail("消息类型不正确");
        }
        String m = "0".equals(t) ? call.str("m").trim() : call.str("m");
        if (m.isEmpty()) {
            throw new Backend.Fail("请输入内容");
        }
        if (m.length() > 500) {
            throw new Backend.Fail("私信不能超过500个字");
        }
        long now = System.currentTimeMillis();
        JSONObject pm = new JSONObject()
                .put("id", call.store.newId())
                .put("from", user.optLong("uid"))
                .put("to", other.optLong("uid"))
                .put("m", m)
                .put("d", Integer.parseInt(t))
                .put("t", now)
                .put("read", false)
                .put("hid", new JSONArray());
        call.store.table("forum_pms").put(pm);
        other.put("ps", 1);
        return new JSONObject().put("i", pm.optLong("id")).put("t", now);
    }

    /** Removes the conversation with user u from the user's list (the other user keeps it). */
    private static JSONObject pmHistoryDel(Call call) throws Exception {
        JSONObject user = call.requireUser();
        long me = user.optLong("uid");
        long other = peer(call.store, call.str("u")).optLong("uid");
        for (JSONObject pm : rows(call.store, "forum_pms", pm -> between(pm, me, other))) {
            pm.optJSONArray("hid").put(me);
        }
        return new JSONObject();
    }

    // ---- a user's posts

    /** The user's own threads in any state, newest first, l at a time after thread i. */
    private static JSONObject myPost(Call call) throws Exception {
        long uid = call.requireUser().optLong("uid");
        List<JSONObject> threads = rows(call.store, "threads", t -> t.optLong("uid") == uid);
        threads.sort(newest("ct"));
        return new JSONObject().put("pl", threadItems(call.store, after(threads, "id", call.str("i"), size(call))));
    }

    /** The threads the user commented on, latest comment first, l at a time after thread i. */
    private static JSONObject mycomment(Call call) throws Exception {
        long uid = call.requireUser().optLong("uid");
        List<JSONObject> mine = rows(call.store, "forum_comments", c -> c.optLong("uid") == uid);
        mine.sort(newest("ct"));
        List<JSONObject> threads = new ArrayList<>();
        for (JSONObject comment : mine) {
            JSONObject thread = call.store.find("threads", "id", comment.optLong("tid"));
            if (thread != null && !threads.contains(thread)) {
                threads.add(thread);
            }
        }
        return new JSONObject().put("pl", threadItems(call.store, after(threads, "id", call.str("i"), size(call))));
    }

    /** User u's forum page: n, i (avatar), a (area), s (stage text), ut, pl (shown threads, newest first). */
    private static JSONObject user(Call call) throws Exception {
        JSONObject user = peer(call.store, call.str("u"));
        long uid = user.optLong("uid");
        List<JSONObject> threads = rows(call.store, "threads", t -> shown(t) && t.optLong("uid") == uid);
        threads.sort(newest("ct"));
        return new JSONObject()
                .put("u", uid)
                .put("n", user.optString("n"))
                .put("i", user.optString("i"))
                .put("a", user.optString("a"))
                .put("s", stage(user))
                .put("ut", user.optInt("ut", 1))
                .put("pl", threadItems(call.store, after(threads, "id", call.str("i"), size(call))));
    }

    // ---- the older forum tab and the home page

    /** api/BBS?fn=index: all shown threads, newest first (t "1": 精华 only), l at a time after thread i. */
    private static JSONObject bbsIndex(Call call) throws Exception {
        boolean jing = "1".equals(call.str("t"));
        List<JSONObject> threads = rows(call.store, "threads", t -> shown(t) && (!jing || t.optInt("t") == 1));
        threads.sort(newest("ct"));
        return new JSONObject().put("pl", threadItems(call.store, after(threads, "id", call.str("i"), size(call))));
    }

    /** Index?fn=hotbbs: the most discussed shown threads (comments, then last activity), l at a time after thread i. */
    private static JSONObject hotbbs(Call call) throws Exception {
        List<JSONObject> threads = rows(call.store, "threads", ForumApi::shown);
        threads.sort(Comparator.comparingInt((JSONObject t) -> -t.optInt("cn")).thenComparing(newest("lt")));
        return new JSONObject().put("pl", threadItems(call.store, after(threads, "id", call.str("i"), size(call))));
    }
}
