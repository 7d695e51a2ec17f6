package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Part of the SDK server stand-in (SdkServer): answers sign-in, register, password mail, third-party sign-in and the pages WebDialog opens from each request's parameters. */
class SdkLoginApi {

    /** A user of the stand-in's in-memory table. */
    private static class User {
        final String name;
        final String uid;
        final String password;
        String token;

        User(String name, String uid, String password) {
            this.name = name;
            this.uid = uid;
            this.password = password;
        }
    }

    private static final Map<String, User> users = new HashMap<>();
    private static int nextUid = 10001;

    static {
        add("player1", "secret1");
    }

    static synchronized String answer(String path, Map<String, String> params) {
        String name = params.get("user_name");
        User user = name == null ? null : users.get(name.toLowerCase());
        switch (path) {
            case "user/login":
                if (user == null) {
                    return refuse("no such account");
                }
                return user.password.equals(params.get("password")) ? signedIn(user) : refuse("wrong password");
            case "user/register":
                if (empty(name) || empty(params.get("password"))) {
                    return refuse("account and password needed");
                }
                return user != null ? refuse("account already exists") : signedIn(add(name, params.get("password")));
            case "user/token_login":
                return user != null && user.token != null && user.token.equals(params.get("oauth_token"))
                        ? signedIn(user) : refuse("session expired, sign in again");
            case "user/send_password_mail":
                return user == null ? refuse("no such account")
                        : json("0", "msg", "password mail sent for " + user.name);
            case "user/third_login": {
                if (empty(params.get("platform")) || empty(params.get("third_id")) || empty(params.get("third_token"))) {
                    return refuse("third-party account missing");
                }
                String thirdName = params.get("platform") + ":" + params.get("third_id");
                User third = users.get(thirdName.toLowerCase());
                return signedIn(third != null ? third : add(thirdName, UUID.randomUUID().toString()));
            }
            case "user/aggreement":
                return page("Terms of service", "<p>By playing you accept these terms and the privacy policy.</p>");
            case "user/center": {
                User owner = byToken(params.get("oauth_token"));
                return page("Account centre", owner == null ? "<p>Not signed in.</p>"
                        : "<p>Account: " + owner.name + "</p><p>Id: " + owner.uid + "</p>");
            }
            case "user/scan_login": {
                String scanName = "scan:" + (empty(params.get("device_id")) ? "device" : params.get("device_id"));
                User scanned = users.get(scanName.toLowerCase());
                if (scanned == null) {
                    scanned = add(scanName, UUID.randomUUID().toString());
                }
                newToken(scanned);
                return page("Scan to sign in", "<p>Code " + scanned.uid + "</p><a href=\"welvaren://complete?uid="
                        + scanned.uid + "&token=" + scanned.token + "&user_name=" + scanned.name + "\">Confirm</a>");
            }
            default:
                return null;
        }
    }

    private static User add(String name, String password) {
        User user = new User(name, String.valueOf(nextUid++), password);
        users.put(name.toLowerCase(), user);
        return user;
    }

    private static User byToken(String token) {
        for (User user : users.values()) {
            if (user.token != null && user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    private static void newToken(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
    }

    private static String signedIn(User user) {
        newToken(user);
        try {
            return new JSONObject().put("code", "0").put("result", new JSONObject()
                    .put("uid", user.uid).put("user_name", user.name).put("token", user.token)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String refuse(String msg) {
        return json("1", "msg", msg);
    }

    private static String json(String code, String key, String value) {
        try {
            return new JSONObject().put("code", code).put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
