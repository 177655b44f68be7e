package backend;

import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

/**
 * The backend stand-in's account calls: User?fn=* (sign-in by phone or platform openid, sign-up with the
 * SMS code, password, profile, status, delivery address), Home?fn=feedback, Index?fn=newmsg and
 * Index?fn=zn, the update check update/eask.json and WeChat's sns/oauth2/access_token and sns/userinfo.
 * Users live in table "users" (seeded from "users" in seed.json: plain "phone"/"password" there
 * become the app's DES phone `m` and MD5 `p`; "bDays" gives `b` as days from now).
 */
class UserApi {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Random random = new Random();

    static void routes(Backend backend) {
        try {
            seedUsers(backend.store);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("seed.json", e);
        }
        backend.on("User", "mcode", UserApi::mcode);
        backend.on("User", "phone", UserApi::phone);
        backend.on("User", "register", UserApi::register);
        backend.on("User", "login", UserApi::login);
        backend.on("User", "findpw", UserApi::findpw);
        backend.on("User", "resetpw", UserApi::resetpw);
        backend.on("User", "reflesh", call -> profile(call.requireUser()));
        backend.on("User", "setstatus", UserApi::setstatus);
        backend.on("User", "mname", UserApi::mname);
        backend.on("User", "mlogo", UserApi::mlogo);
        backend.on("User", "marea", UserApi::marea);
        backend.on("User", "addressShow", UserApi::addressShow);
        backend.on("User", "addressList", UserApi::addressList);
        backend.on("User", "addressUpdate", UserApi::addressUpdate);
        backend.on("Home", "feedback", UserApi::feedback);
        backend.on("Index", "newmsg", UserApi::newmsg);
        backend.on("Index", "zn", call -> new JSONObject().put("data", call.store.seed.optJSONArray("zn") == null
                ? new JSONArray() : call.store.seed.optJSONArray("zn")));
        backend.on("eask.json", null, call -> update(call, backend.url()));
        backend.on("userinfo", null, UserApi::weixinUserInfo);
        backend.on("access_token", null, UserApi::weixinAccessToken);
    }

    private static void seedUsers(Store store) throws org.json.JSONException {
        JSONArray users = store.seed.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject seed = users.optJSONObject(i);
            JSONObject user = new JSONObject(seed.toString());
            user.remove("phone");
            user.remove("password");
            user.remove("bDays");
            user.put("m", DesUtil.encrypt(seed.optString("phone")));
            user.put("p", Md5Util.md5Hex(seed.optString("password")));
            if (seed.has("bDays")) {
                user.put("b", System.currentTimeMillis() / DAY * DAY + seed.optLong("bDays") * DAY);
            }
            fillDefaults(user);
            store.table("users").put(user);
        }
    }

    private static void fillDefaults(JSONObject user) throws org.json.JSONException {
        for (String key : new String[]{"n", "i", "a", "iv", "openid"}) {
            if (!user.has(key)) {
                user.put(key, "");
            }
        }
        for (String key : new String[]{"s", "score", "qs", "as", "ps"}) {
            if (!user.has(key)) {
                user.put(key, 0);
            }
        }
        if (!user.has("b")) {
            user.put("b", 0L);
        }
        if (user.optString("iv").isEmpty()) {
            user.put("iv", "E" + user.optLong("uid"));
        }
    }

    /** The fields the app keeps of a user (UserSession.saveFromJson / updateProfile). */
    static JSONObject profile(JSONObject user) throws org.json.JSONException {
        return new JSONObject()
                .put("uid", user.optLong("uid"))
                .put("m", user.optString("m"))
                .put("n", user.optString("n"))
                .put("i", user.optString("i"))
                .put("s", user.optInt("s"))
                .put("b", user.optLong("b"))
                .put("a", user.optString("a"))
                .put("iv", user.optString("iv"))
                .put("score", user.optInt("score"));
    }

    /** The plain phone number behind the app's DES-encrypted `m`; fails unless it is a mobile number. */
    private static String phoneOf(String m) throws Backend.Fail {
        String phone = m.isEmpty() ? null : DesUtil.decrypt(m);
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Backend.Fail("手机号码不正确");
        }
        return phone;
    }

    /**
     * Sends an SMS code: answered DES-encrypted as `c`, and kept in table "sms" ({phone, code}) as the
     * phone's inbox. r=1 is for sign-up, else for a lost password.
     */
    private static JSONObject mcode(Call call) throws Exception {
        String m = call.str("m");
        String phone = phoneOf(m);
        JSONObject user = call.store.find("users", "m", m);
        if ("1".equals(call.str("r")) && user != null) {
            throw new Backend.Fail("exist");
        }
        if (!"1".equals(call.str("r")) && user == null) {
            throw new Backend.Fail("notexist");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        call.store.table("sms").put(new JSONObject().put("phone", phone).put("code", code));
        System.out.println("backend: SMS code " + code + " to " + phone);
        return new JSONObject().put("c", DesUtil.encrypt(code));
    }

    /** Whether a phone number has an account (find password, step 1). */
    private static JSONObject phone(Call call) throws Exception {
        String m = call.str("m");
        phoneOf(m);
        if (call.store.find("users", "m", m) == null) {
            throw new Backend.Fail("notexist");
        }
        return new JSONObject();
    }

    private static JSONObject register(Call call) throws Exception {
        Store store = call.store;
        String m = call.str("m");
        String phone = phoneOf(m);
        if (call.str("p").isEmpty()) {
            throw new Backend.Fail("请输入密码");
        }
        if (store.find("users", "m", m) != null) {
            throw new Backend.Fail("该手机号已注册");
        }
        String openid = call.str("tk");
        if (!openid.isEmpty() && store.find("users", "openid", openid) != null) {
            throw new Backend.Fail("该账号已绑定其他手机号");
        }
        JSONObject inviter = call.str("iv").isEmpty() ? null : store.find("users", "iv", call.str("iv"));
        if (!call.str("iv").isEmpty() && inviter == null) {
            throw new Backend.Fail("邀请码不存在");
        }
        String nick = call.str("tn").isEmpty() ? "e友" + phone.substring(7) : call.str("tn");
        JSONObject user = new JSONObject()
                .put("uid", store.newId())
                .put("m", m)
                .put("p", call.str("p"))
                .put("n", nick)
                .put("s", (int) call.num("s", 0))
                .put("b", Math.max(call.num("b", 0), 0))
                .put("openid", openid)
                .put("t", (int) call.num("t", 0))
                .put("c", call.str("c"))
                .put("by", inviter == null ? 0 : inviter.optLong("uid"));
        fillDefaults(user);
        store.table("users").put(user);
        ScoreApi.award(store, user, "register");
        if (inviter != null) {
            ScoreApi.award(store, inviter, "invite");
        }
        return profile(user).put("token", store.signIn(user)).put("nick", nick);
    }

    /** t=0: phone `m` + password hash `p`; t=1 (WeChat) / t=3 (QQ): the platform openid `tk`. */
    private static JSONObject login(Call call) throws Exception {
        JSONObject user;
        if (call.num("t", 0) == 0) {
            String m = call.str("m");
            phoneOf(m);
            user = call.store.find("users", "m", m);
            if (user == null || !user.optString("p").equals(call.str("p"))) {
                throw new Backend.Fail("手机号或密码错误");
            }
        } else {
            if (call.str("tk").isEmpty()) {
                throw new Backend.Fail("登录失败");
            }
            user = call.store.find("users", "openid", call.str("tk"));
            if (user == null) {
                throw new Backend.Fail("notexist");
            }
        }
        return profile(user).put("token", call.store.signIn(user));
    }

    /** Sets a new password for a phone number (the app checked the SMS code). */
    private static JSONObject findpw(Call call) throws Exception {
        String m = call.str("m");
        phoneOf(m);
        JSONObject user = call.store.find("users", "m", m);
        if (user == null) {
            throw new Backend.Fail("notexist");
        }
        if (call.str("p").isEmpty()) {
            throw new Backend.Fail("请设置新密码");
        }
        user.put("p", call.str("p"));
        return new JSONObject();
    }

    private static JSONObject resetpw(Call call) throws Exception {
        JSONObject user = call.requireUser();
        if (!user.optString("p").equals(call.str("op"))) {
            throw new Backend.Fail("原密码不正确");
        }
        if (call.str("np").isEmpty()) {
            throw new Backend.Fail("请输入新密码");
        }
        user.put("p", call.str("np"));
        return new JSONObject().put("token", call.store.signIn(user));
    }

    /** s: 1 pregnant (b = due date), 2 has a baby (b = birthday), 3 preparing (b = now). */
    private static JSONObject setstatus(Call call) throws Exception {
        JSONObject user = call.requireUser();
        long s = call.num("s", 0);
        long b = call.num("b", -1);
        if (s < 1 || s > 3) {
            throw new Backend.Fail("状态不正确");
        }
        if (b <= 0) {
            throw new Backend.Fail("请选择日期");
        }
        user.put("s", (int) s).put("b", b);
        return new JSONObject().put("s", s).put("b", b);
    }

    private static JSONObject mname(Call call) throws Exception {
        JSONObject user = call.requireUser();
        String nick = call.str("n").trim();
        if (nick.isEmpty()) {
            throw new Backend.Fail("请输入昵称");
        }
        if (nick.length() > 20) {
            throw new Backend.Fail("昵称太长");
        }
        JSONObject other = call.store.find("users", "n", nick);
        if (other != null && other != user) {
            throw new Backend.Fail("该昵称已被使用");
        }
        user.put("n", nick);
        return new JSONObject().put("n", nick);
    }

    /** `i`: the uploaded avatar's key (logo/<uid>/<ms>.webp), served under http://files.example/. */
    private static JSONObject mlogo(Call call) throws Exception {
        JSONObject user = call.requireUser();
        if (call.str("i").isEmpty()) {
            throw new Backend.Fail("请选择头像");
        }
        user.put("i", call.str("i"));
        ScoreApi.award(call.store, user, "avatar");
        return new JSONObject().put("i", call.str("i"));
    }

    /** `a`: "province#city#district". */
    private static JSONObject marea(Call call) throws Exception {
        JSONObject user = call.requireUser();
        String[] parts = call.str("a").split("#");
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty()) {
            throw new Backend.Fail("请选择地区");
        }
        user.put("a", call.str("a"));
        ScoreApi.award(call.store, user, "area");
        return new JSONObject().put("a", call.str("a"));
    }

    private static JSONObject addressShow(Call call) throws Exception {
        JSONObject user = call.requireUser();
        JSONObject out = new JSONObject();
        if (user.optJSONObject("addr") != null) {
            out.put("l", user.optJSONObject("addr"));
        }
        return out;
    }

    private static JSONObject addressList(Call call) throws Exception {
        JSONObject user = call.requireUser();
        JSONArray list = new JSONArray();
        if (user.optJSONObject("addr") != null) {
            list.put(user.optJSONObject("addr"));
        }
        return new JSONObject().put("l", list);
    }

    /** n: receiver, m: plain mobile number, p: "province#city#district", a: street address. */
    private static JSONObject addressUpdate(Call call) throws Exception {
        JSONObject user = call.requireUser();
        if (call.str("n").trim().isEmpty()) {
            throw new Backend.Fail("请输入收货人");
        }
        if (!call.str("m").matches("1\\d{10}")) {
            throw new Backend.Fail("请输入正确的手机号码");
        }
        if (call.str("p").isEmpty()) {
            throw new Backend.Fail("请选择地区");
        }
        if (call.str("a").trim().isEmpty()) {
            throw new Backend.Fail("请输入详细地址");
        }
        JSONObject addr = new JSONObject()
                .put("name", call.str("n").trim())
                .put("mobile", call.str("m"))
                .put("pcd", call.str("p"))
                .put("address", call.str("a").trim());
        user.put("addr", addr);
        return new JSONObject().put("l", addr);
    }

    /** uu: the device id, c: the text; kept in table "feedback". */
    private static JSONObject feedback(Call call) throws Exception {
        String text = call.str("c").trim();
        if (text.isEmpty()) {
            throw new Backend.Fail("请输入您的意见");
        }
        if (text.length() > 500) {
            throw new Backend.Fail("最多只能输入500个字");
        }
        JSONObject user = call.user();
        long id = call.store.newId();
        call.store.table("feedback").put(new JSONObject()
                .put("id", id)
                .put("uid", user == null ? 0 : user.optLong("uid"))
                .put("uu", call.str("uu").isEmpty() ? call.str("uuid") : call.str("uu"))
                .put("c", text)
                .put("t", System.currentTimeMillis()));
        return new JSONObject().put("i", id);
    }

    /** The new-message flags other areas set on the user: qs (answers), as (forum), ps (private). */
    private static JSONObject newmsg(Call call) throws Exception {
        JSONObject user = call.requireUser();
        return new JSONObject()
                .put("qs", user.optInt("qs"))
                .put("as", user.optInt("as"))
                .put("ps", user.optInt("ps"));
    }

    /** The current release from the seed ("update": verCode, verName, url, s). */
    private static JSONObject update(Call call, String base) throws Exception {
        JSONObject release = call.store.seed.optJSONObject("update");
        if (release == null) {
            throw new Backend.Fail("no release");
        }
        // The app downloads the APK with its own HttpURLConnection, which the "eask.server" setting does not
        // reach: the file host's url is given as this server's, which serves files PUT to it by path.
        JSONObject out = new JSONObject(release.toString());
        return out.put("url", out.optString("url").replace("http://files.example/", base + "/"));
    }

    /** WeChat's sns/oauth2/access_token: the sign-in code "stub-code-<openid>" gives that openid and a token. */
    private static JSONObject weixinAccessToken(Call call) throws Exception {
        // Unlike WeChat's sns/oauth2/access_token, which also checks appid, secret and grant_type
        // and only takes a code WeChat itself issued, this stub reads only `code` and accepts any
        // code with the prefix. Its answer also has just openid and access_token, without the
        // expires_in, refresh_token and scope that WeChat returns.
        String code = call.str("code");
        if (!code.startsWith("stub-code-") || code.length() == "stub-code-".length()) {
            return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
        }
        String openid = code.substring("stub-code-".length());
        return new JSONObject().put("openid", openid).put("access_token", "stub-token-" + openid);
    }

    /** WeChat's sns/userinfo: the profile of `openid` (seed "wx_users", else the bound user's nick). */
    private static JSONObject weixinUserInfo(Call call) throws Exception {
        // WeChat's sns/userinfo needs a valid access_token along with the openid, but this stub
        // ignores the token. For a bound user it answers only openid, nickname and headimgurl,
        // without WeChat's sex, province, city, country and privilege fields.
        String openid = call.str("openid");
        JSONArray known = call.store.seed.optJSONArray("wx_users");
        for (int i = 0; known != null && i < known.length(); i++) {
            if (openid.equals(known.optJSONObject(i).optString("openid"))) {
                return new JSONObject(known.optJSONObject(i).toString());
            }
        }
        JSONObject user = openid.isEmpty() ? null : call.store.find("users", "openid", openid);
        if (user == null) {
            return new JSONObject().put("errcode", 40003).put("errmsg", "invalid openid");
        }
        return new JSONObject().put("openid", openid).put("nickname", user.optString("n"))
                .put("headimgurl", user.optString("i").isEmpty() ? "" : "http://files.example/" + user.optString("i"));
    }
}
