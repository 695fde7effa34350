// Stands in for the app's REST servers (api, backend, content, shop and mobilestore .example), written for this app: a small HTTP server answering from a JSON data file of users, earnings and encashments.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Data file: {"users": [{user_id, user_q, email, phone_no, password, firstname, lastname, youcode,
 * ref_pin, pin, token, bank_account_no, bank_account_name, thumbnail}], "earnings": [{user_id,
 * type: "Pri"|"Sec", amount}], "encashments": [{user_id, amount, date, status}]}. Changes are
 * written back to the file. Run: ApiServer [port] [data file].
 */
public class ApiServer {
    private final HttpServer http;
    private final File data;
    private final JSONObject all;
    private final JSONArray users, earnings, encashments;

    public ApiServer(int port, File data) throws IOException, JSONException {
        this.data = data;
        all = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        users = list("users");
        earnings = list("earnings");
        encashments = list("encashments");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private JSONArray list(String name) throws JSONException {
        if (all.optJSONArray(name) == null) {
            all.put(name, new JSONArray());
        }
        return all.getJSONArray(name);
    }

    private void save() throws IOException, JSONException {
        Files.write(data.toPath(), all.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        int code = 200;
        try {
            String[] path = exchange.getRequestURI().getRawPath().split("/");
            if (exchange.getRequestURI().getPath().equals("/app/tools/api_calls")) {
                answer = apiCall(query(exchange.getRequestURI().getRawQuery()),
                        query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
            } else if (path.length == 5 && path[2].equals("index.php")) {
                answer = signIn(decode(path[3]), decode(path[4])).toString();
            } else if (path.length == 6 && path[2].equals("mobile_ids.php")) {
                answer = storeMobileId(decode(path[3]), decode(path[4]), decode(path[5])).toString();
            } else {
                code = 404;
                answer = new JSONObject().put("status", "failed").put("msg", "No such call").toString();
            }
        } catch (JSONException | IllegalArgumentException e) {
            code = 400;
            answer = "{\"status\":\"failed\",\"msg\":\"Bad request\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private JSONObject find(String field, String value) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString(field).equals(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject user(String email, String phone) throws JSONException {
        JSONObject user = find("email", email);
        return user != null && user.optString("phone_no").equals(phone) ? user : null;
    }

    private static JSONObject failed(String msg) throws JSONException {
        return new JSONObject().put("status", "failed").put("msg", msg);
    }

    private JSONObject signIn(String email, String phone) throws JSONException {
        JSONObject user = user(email, phone);
        if (user == null) {
            return failed("No member is registered with this e-mail and phone number");
        }
        JSONObject data = new JSONObject();
        for (String key : new String[]{"user_q", "ref_pin", "email", "youcode", "bank_account_no", "firstname",
                "lastname", "bank_account_name", "phone_no", "pin", "user_id", "token"}) {
            data.put(key, user.optString(key));
        }
        return new JSONObject().put("status", "successful").put("data", new JSONArray().put(data));
    }

    private JSONObject storeMobileId(String email, String phone, String mobileId) throws JSONException, IOException {
        JSONObject user = user(email, phone);
        if (user == null) {
            return failed("No member is registered with this e-mail and phone number");
        }
        user.put("mobile_id", mobileId);
        save();
        return new JSONObject().put("status", "successful");
    }

    /** p: the query's parameters; form: those of a form-encoded POST body (the passwords of change_password). */
    private JSONArray apiCall(Map<String, String> p, Map<String, String> form) throws JSONException, IOException {
        String id = p.containsKey("user_id") ? p.get("user_id") : "";
        JSONObject user = id.isEmpty() ? null : find("user_id", id);
        switch (String.valueOf(p.get("action"))) {
            case "get_details":
                return user == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("thumbnail", user.optString("thumbnail")));
            case "get_primary_connections":
                return user == null || !user.optString("pin").equals(p.get("access_pin")) ? new JSONArray() : connections(primaries(user));
            case "get_secondary_connections": {
                JSONArray secondaries = new JSONArray();
                if (user != null && user.optString("pin").equals(p.get("access_pin"))) {
                    JSONArray primaries = primaries(user);
                    for (int i = 0; i < primaries.length(); i++) {
                        JSONArray theirs = primaries(primaries.getJSONObject(i));
                        for (int j = 0; j < theirs.length(); j++) {
                            secondaries.put(theirs.get(j));
                        }
                    }
                }
                return connections(secondaries);
            }
            case "get_earnings":
                return new JSONArray().put(new JSONObject().put("amount", total(earnings, id, p.get("type")).toPlainString()));
            case "get_balance":
                return new JSONArray().put(new JSONObject().put("balance",
                        total(earnings, id, null).subtract(total(encashments, id, null)).toPlainString()));
            case "get_encashment_history": {
                JSONArray history = new JSONArray();
                for (int i = 0; i < encashments.length(); i++) {
                    JSONObject e = encashments.getJSONObject(i);
                    if (e.optString("user_id").equals(id)) {
                        history.put(new JSONObject().put("amount", e.optString("amount"))
                                .put("date", e.optString("date")).put("status", e.optString("status")));
                    }
                }
                return history;
            }
            case "edit_profile":
                return status(editProfile(user, p) ? "TRUE" : "FALSE");
            case "change_password":
                if (user == null || !user.optString("password").equals(form.get("cp"))) {
                    return status("Current password is incorrect.");
                }
                if (!String.valueOf(form.get("np")).equals(form.get("rp")) || form.get("np").isEmpty()) {
                    return status("New passwords do not match.");
                }
                user.put("password", form.get("np"));
                save();
                return status("Successful!");
            default:
                throw new IllegalArgumentException("unknown action");
        }
    }

    private static JSONArray status(String status) throws JSONException {
        return new JSONArray().put(new JSONObject().put("status", status));
    }

    private boolean editProfile(JSONObject user, Map<String, String> p) throws JSONException, IOException {
        String[][] fields = {{"fn", "firstname"}, {"ln", "lastname"}, {"ph", "phone_no"}, {"em", "email"}};
        if (user == null) {
            return false;
        }
        for (String[] f : fields) {
            if (p.get(f[0]) == null || p.get(f[0]).isEmpty()) {
                return false;
            }
        }
        for (String[] f : fields) {
            user.put(f[1], p.get(f[0]));
        }
        save();
        return true;
    }

    /** The users who registered with this user's pin. */
    private JSONArray primaries(JSONObject user) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            if (!user.optString("pin").isEmpty() && users.getJSONObject(i).optString("ref_pin").equals(user.optString("pin"))) {
                found.put(users.getJSONObject(i));
            }
        }
        return found;
    }

    private static JSONArray connections(JSONArray of) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < of.length(); i++) {
            JSONObject u = of.getJSONObject(i);
            rows.put(new JSONObject().put("thumbnail", u.optString("thumbnail")).put("first_name", u.optString("firstname"))
                    .put("last_name", u.optString("lastname")).put("phone_no", u.optString("phone_no")).put("email", u.optString("email")));
        }
        return rows;
    }

    /** Sum of the user's amounts in a list, of one earnings type when type is given. */
    private static BigDecimal total(JSONArray list, String userId, String type) throws JSONException {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = list.getJSONObject(i);
            if (e.optString("user_id").equals(userId) && (type == null || e.optString("type").equals(type))) {
                sum = sum.add(new BigDecimal(e.optString("amount", "0")));
            }
        }
        return sum;
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/sample-data.json"));
        System.out.println("REST replacement listening on http://127.0.0.1:" + server.getPort());
    }
}
