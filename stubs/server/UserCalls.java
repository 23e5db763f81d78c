// Stand-in for the app's PHP web server (user.php, friend.php, challenge.php, upload.php, smtp.php),
// used for local runs and tests. This file: user.php, smtp.php and upload.php.
package server;

import static server.WebServer.arg;
import static server.WebServer.fail;
import static server.WebServer.ok;

import java.util.Locale;
import java.util.Map;

final class UserCalls {

    private final Data data;

    UserCalls(Data data) {
        this.data = data;
    }

    /** user.php, by the method field. */
    Map<String, Object> user(Map<String, String> p) {
        String method = arg(p, "method");
        return switch (method) {
            case "register" -> register(p);
            case "login" -> login(p);
            case "loginWithFB" -> loginWithFB(p);
            case "updateUserInfo" -> updateUserInfo(p);
            case "resetPassword" -> resetPassword(p);
            case "getTopInfo" -> getTopInfo(p);
            case "userOpinion" -> userOpinion(p);
            default -> fail("unknown method: " + method);
        };
    }

    private Map<String, Object> register(Map<String, String> p) {
        String email = arg(p, "email").trim(), password = arg(p, "password");
        if (email.isEmpty() || password.isEmpty()) {
            return fail("E-mail and password are required");
        }
        if (data.byEmail(email) != null) {
            return fail("The e-mail " + email + " is already registered");
        }
        Data.User u = data.addUser(email, password, arg(p, "userName").trim());
        u.age = arg(p, "age");
        u.sex = arg(p, "sex");
        data.log("registered user " + u.id + " " + email);
        return ok("result", "Registration successful, welcome " + u.nickName, "id", String.valueOf(u.id));
    }

    /** The reply of both logins: the user's data and a new token. */
    private Map<String, Object> session(Data.User u) {
        Map<String, Object> m = ok();
        m.putAll(Data.row(u, "id", "nickName", "age", "email", "sex", "portraitUrl"));
        m.put("token", data.newToken(u));
        m.put("password", u.password);
        return m;
    }

    private Map<String, Object> login(Map<String, String> p) {
        Data.User u = data.byEmail(arg(p, "email"));
        if (u == null || u.password.isEmpty() || !u.password.equals(arg(p, "password"))) {
            return fail("Wrong e-mail or password");
        }
        return session(u);
    }

    private Map<String, Object> loginWithFB(Map<String, String> p) {
        String fb = arg(p, "facebookId").trim();
        if (fb.isEmpty() || fb.equals("null")) {
            return fail("No Facebook id");
        }
        for (Data.User u : data.users.values()) {
            if (fb.equals(u.facebookId)) {
                return session(u);
            }
        }
        Data.User u = data.addUser("", "", arg(p, "nickName"));
        u.facebookId = fb;
        data.log("created user " + u.id + " for Facebook id " + fb);
        return session(u);
    }

    private Map<String, Object> updateUserInfo(Map<String, String> p) {
        Data.User u = data.byToken(arg(p, "token"));
        if (u == null) {
            return fail("Not logged in");
        }
        String name = arg(p, "nickName").trim();
        if (name.isEmpty()) {
            return fail("The name is empty");
        }
        u.nickName = name;
        return ok("nickName", u.nickName);
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        Data.User u = data.byId(arg(p, "id"));
        if (u == null || !u.password.equals(arg(p, "oldPassword"))) {
            return fail("The old password is wrong");
        }
        if (arg(p, "password").isEmpty()) {
            return fail("The new password is empty");
        }
        u.password = arg(p, "password");
        return ok();
    }

    private Map<String, Object> getTopInfo(Map<String, String> p) {
        Data.User u = data.byId(arg(p, "id"));
        if (u == null) {
            return fail("No such user");
        }
        Map<String, Object> m = ok();
        m.putAll(Data.row(u, "id", "nickName", "age", "portraitUrl", "topSpeed", "totalMileage"));
        return m;
    }

    private Map<String, Object> userOpinion(Map<String, String> p) {
        String email = arg(p, "email").trim(), subject = arg(p, "subject").trim(), opinion = arg(p, "opinion").trim();
        if (email.isEmpty() || subject.isEmpty() || opinion.isEmpty()) {
            return fail("E-mail, subject and message are required");
        }
        data.log("opinion from " + email + ", subject: " + subject + "\n" + opinion);
        return ok("result", "Thank you for your message");
    }

    /** smtp.php: mails the account's password to a known e-mail. */
    Map<String, Object> smtp(Map<String, String> p) {
        Data.User u = data.byEmail(arg(p, "email"));
        if (u == null || u.password.isEmpty()) {
            return fail("Unknown e-mail");
        }
        data.log("mail to " + u.email + ", subject: Your password\nHello " + u.nickName
                + ", your password is: " + u.password);
        return ok("result", "A mail was sent to " + u.email);
    }

    /** upload.php: the file part becomes the portrait of the token's user. */
    Map<String, Object> upload(Map<String, String> p, WebServer.Upload file) {
        Data.User u = data.byToken(arg(p, "token"));
        // the token's part name is not fixed by the app: accept any text part that is a token
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (u == null) {
                u = data.byToken(e.getValue().trim());
            }
            if (u == null) {
                u = data.byToken(e.getKey().trim());
            }
        }
        if (u == null) {
            return fail("Not logged in");
        }
        if (file == null || file.bytes().length == 0) {
            return fail("No file uploaded");
        }
        String name = file.fileName().toLowerCase(Locale.ROOT);
        String ext = name.endsWith(".jpg") || name.endsWith(".jpeg") ? ".jpg" : ".png";
        u.portrait = data.addFile(u, ext, file.bytes());
        data.log("portrait of user " + u.id + " at " + u.portrait + " (" + file.bytes().length + " bytes)");
        return ok("portraitUrl", u.portrait);
    }
}
