package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** One request as a handler sees it: its parameters and the signed-in user, if any. */
public class Call {
    public final Store store;
    public final Map<String, String> params;

    Call(Store store, Map<String, String> params) {
        this.store = store;
        this.params = params;
    }

    public String str(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    public long num(String key, long fallback) {
        try {
            return Long.parseLong(str(key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The user whose token came with the request, or null. */
    public JSONObject user() {
        return store.userByToken(str("token"));
    }

    /** The signed-in user; without a valid token the app is told "nologin". */
    public JSONObject requireUser() throws Backend.Fail {
        JSONObject user = user();
        if (user == null) {
            throw new Backend.Fail("nologin");
        }
        return user;
    }

    /** Items [from, from+size) of a list, for the paged calls. */
    public static JSONArray slice(JSONArray all, int from, int size) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(from, 0); i < all.length() && i < from + size; i++) {
            out.put(all.opt(i));
        }
        return out;
    }
}
