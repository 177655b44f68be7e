package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The backend stand-in's points and rewards: Score?fn=index/task/history and Benefit?fn=list/detail/
 * auth/charge/history. The tasks are "score_tasks" of seed.json: {k, n, s points, t times, day}
 * (day: a daily task, else a once-only new-user task); "k" is the `t` the app reports (1 share the app,
 * 2 share a thread, 3 share an article) or a name UserApi awards (register, avatar, area, invite).
 * Points go to the user's "score" with a row {id, uid, name, score, t, task} in table "score_history".
 * Rewards are table "benefits" (from the seed) and exchanges table "benefit_orders".
 */
class ScoreApi {

    static void routes(Backend backend) {
        try {
            seed(backend.store);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("seed.json", e);
        }
        backend.on("Score", "index", ScoreApi::index);
        backend.on("Score", "task", ScoreApi::task);
        backend.on("Score", "history", ScoreApi::history);
        backend.on("Benefit", "list", ScoreApi::list);
        backend.on("Benefit", "detail", ScoreApi::detail);
        backend.on("Benefit", "auth", call -> exchange(call, 0));
        backend.on("Benefit", "charge", call -> exchange(call, 1));
        backend.on("Benefit", "history", ScoreApi::orders);
    }

    private static void seed(Store store) throws org.json.JSONException {
        JSONArray benefits = store.seed.optJSONArray("benefits");
        for (int i = 0; benefits != null && i < benefits.length(); i++) {
            store.table("benefits").put(new JSONObject(benefits.optJSONObject(i).toString()));
        }
        JSONArray history = store.seed.optJSONArray("score_history");
        for (int i = 0; history != null && i < history.length(); i++) {
            JSONObject row = new JSONObject(history.optJSONObject(i).toString());
            store.table("score_history").put(row.put("id", store.newId()));
        }
    }

    /** Adds points to the user and records them. */
    static void add(Store store, JSONObject user, String name, int score, String task) throws org.json.JSONException {
        user.put("score", user.optInt("score") + score);
        store.table("score_history").put(new JSONObject()
                .put("id", store.newId())
                .put("uid", user.optLong("uid"))
                .put("name", name)
                .put("score", score)
                .put("t", System.currentTimeMillis())
                .put("task", task));
    }

    /** Gives the points of task k unless the user has done it its number of times (today, for a daily one). */
    static int award(Store store, JSONObject user, String k) throws org.json.JSONException {
        JSONObject task = findTask(store, k);
        if (task == null || done(store, user, task) >= task.optInt("t", 1)) {
            return 0;
        }
        add(store, user, task.optString("n"), task.optInt("s"), k);
        return task.optInt("s");
    }

    private static JSONObject findTask(Store store, String k) {
        JSONArray tasks = store.seed.optJSONArray("score_tasks");
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            if (k.equals(tasks.optJSONObject(i).optString("k"))) {
                return tasks.optJSONObject(i);
            }
        }
        return null;
    }

    /** How many times the user did the task (today only, for a daily one). */
    private static int done(Store store, JSONObject user, JSONObject task) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long since = task.optBoolean("day") ? today.getTimeInMillis() : 0;
        JSONArray rows = store.table("score_history");
        int count = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.optLong("uid") == user.optLong("uid") && task.optString("k").equals(row.optString("task"))
                    && row.optLong("t") >= since) {
                count++;
            }
        }
        return count;
    }

    /** s: points; nt / dt: new-user and daily tasks {n, s "+points", d done, t times}. */
    private static JSONObject index(Call call) throws Exception {
        JSONObject user = call.requireUser();
        JSONArray newTasks = new JSONArray();
        JSONArray dayTasks = new JSONArray();
        JSONArray tasks = call.store.seed.optJSONArray("score_tasks");
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            JSONObject task = tasks.optJSONObject(i);
            int times = task.optInt("t", 1);
            JSONObject item = new JSONObject()
                    .put("n", task.optString("n"))
                    .put("s", "+" + task.optInt("s"))
                    .put("d", Math.min(done(call.store, user, task), times))
                    .put("t", times);
            (task.optBoolean("day") ? dayTasks : newTasks).put(item);
        }
        return new JSONObject().put("s", user.optInt("score")).put("nt", newTasks).put("dt", dayTasks);
    }

    /** A task the app reports (t: 1 share the app, 2 share a thread, 3 share an article). */
    private static JSONObject task(Call call) throws Exception {
        JSONObject user = call.requireUser();
        if (findTask(call.store, call.str("t")) == null) {
            throw new Backend.Fail("任务不存在");
        }
        int added = award(call.store, user, call.str("t"));
        return new JSONObject().put("s", user.optInt("score")).put("add", added);
    }

    /** The user's point records, newest first, l at a time after the record `i` (l[]: i, n, s, d). */
    private static JSONObject history(Call call) throws Exception {
        JSONObject user = call.requireUser();
        long before = call.num("i", Long.MAX_VALUE);
        long size = call.num("l", 20);
        JSONArray rows = call.store.table("score_history");
        JSONArray out = new JSONArray();
        for (int i = rows.length() - 1; i >= 0 && out.length() < size; i--) {
            JSONObject row = rows.optJSONObject(i);
            if (row.optLong("uid") == user.optLong("uid") && row.optLong("id") < before) {
                out.put(new JSONObject()
                        .put("i", row.optLong("id"))
                        .put("n", row.optString("name"))
                        .put("s", row.optInt("score"))
                        .put("d", row.optLong("t")));
            }
        }
        return new JSONObject().put("l", out);
    }

    /** A reward as the app reads it: i, t title, s cost, p market price, st/et window, rm stock, l cover, u, tp, d. */
    private static JSONObject item(JSONObject benefit) throws org.json.JSONException {
        JSONObject out = new JSONObject(benefit.toString());
        String cover = benefit.optString("l");
        if (!cover.isEmpty() && !cover.startsWith("http")) {
            out.put("l", "http://files.example/" + cover);
        }
        return out;
    }

    /** All rewards, and s: the signed-in user's points (0 when signed out). */
    private static JSONObject list(Call call) throws Exception {
        JSONObject user = call.user();
        JSONArray rows = call.store.table("benefits");
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            out.put(item(rows.optJSONObject(i)));
        }
        return new JSONObject().put("s", user == null ? 0 : user.optInt("score")).put("bl", out);
    }

    /** s: the user's points, and b: the reward `i` when given. */
    private static JSONObject detail(Call call) throws Exception {
        JSONObject user = call.requireUser();
        JSONObject out = new JSONObject().put("s", user.optInt("score"));
        if (!call.str("i").isEmpty()) {
            JSONObject benefit = call.store.find("benefits", "i", call.str("i"));
            if (benefit == null) {
                throw new Backend.Fail("福利不存在");
            }
            out.put("b", item(benefit));
        }
        return out;
    }

    /**
     * Exchanges the reward `i`: by charge (tp 1 or 2, to the DES phone `p`) or auth (tp 0, sent to the
     * user's delivery address). Takes the points, lowers the stock, records the order; answers i: the
     * order number and score: the points left.
     */
    private static JSONObject exchange(Call call, int kind) throws Exception {
        JSONObject user = call.requireUser();
        JSONObject benefit = call.store.find("benefits", "i", call.str("i"));
        if (benefit == null) {
            throw new Backend.Fail("福利不存在");
        }
        int tp = benefit.optInt("tp");
        if ((kind == 0) != (tp == 0)) {
            throw new Backend.Fail("兑换方式不正确");
        }
        long now = System.currentTimeMillis();
        if (now <= benefit.optLong("st")) {
            throw new Backend.Fail("兑换未开始");
        }
        if (now >= benefit.optLong("et")) {
            throw new Backend.Fail("兑换已结束");
        }
        if (benefit.optInt("rm") <= 0) {
            throw new Backend.Fail("已兑完");
        }
        if (user.optInt("score") < benefit.optInt("s")) {
            throw new Backend.Fail("积分不足");
        }
        JSONObject order = new JSONObject();
        if (kind == 0) {
            if (user.optJSONObject("addr") == null) {
                throw new Backend.Fail("请先填写收货地址");
            }
            order.put("addr", new JSONObject(user.optJSONObject("addr").toString()));
        } else {
            String phone = call.str("p").isEmpty() ? null : com.telvivia.eask.util.DesUtil.decrypt(call.str("p"));
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new Backend.Fail("请输入正确的手机号码");
            }
            order.put("mobile", phone);
        }
        long id = call.store.newId();
        String number = new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + id;
        benefit.put("rm", benefit.optInt("rm") - 1);
        add(call.store, user, "兑换" + benefit.optString("t"), -benefit.optInt("s"), "");
        call.store.table("benefit_orders").put(order
                .put("id", id)
                .put("i", number)
                .put("uid", user.optLong("uid"))
                .put("bi", benefit.optLong("i"))
                .put("n", benefit.optString("t"))
                .put("st", 1)
                .put("t", now));
        return new JSONObject().put("i", number).put("score", user.optInt("score"));
    }

    /** The user's exchanges, newest first, page p (from 1) of l (bl[]: i order number, n, st, t). */
    private static JSONObject orders(Call call) throws Exception {
        JSONObject user = call.requireUser();
        long page = Math.max(call.num("p", 1), 1);
        long size = Math.max(call.num("l", 10), 1);
        JSONArray rows = call.store.table("benefit_orders");
        JSONArray mine = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject row = rows.optJSONObject(i);
            if (row.optLong("uid") == user.optLong("uid")) {
                mine.put(new JSONObject().put("i", row.optString("i")).put("n", row.optString("n"))
                        .put("st", row.optInt("st")).put("t", row.optLong("t")));
            }
        }
        return new JSONObject().put("bl", Call.slice(mine, (int) ((page - 1) * size), (int) size));
    }
}
