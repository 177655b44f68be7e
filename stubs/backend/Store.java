package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The backend's state: named tables of JSON rows, users and their tokens, and the seed content. */
public class Store {
    public final JSONObject seed;
    private final Map<String, JSONArray> tables = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private long nextId = 1000;

    Store() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            seed = new JSONObject(out.toString(StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** The rows of a table, created empty on first use; rows are JSON objects with an "id". */
    public JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    public long newId() {
        return ++nextId;
    }

    /** The first row of a table whose field equals value, or null. */
    public JSONObject find(String table, String field, Object value) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && String.valueOf(value).equals(row.opt(field) == null ? null : String.valueOf(row.opt(field)))) {
                return row;
            }
        }
        return null;
    }

    public JSONObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : tokens.get(token);
    }

    public JSONObject user(long uid) {
        return find("users", "uid", uid);
    }

    /** Starts a session for the user and returns its token. */
    public String signIn(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }
}
