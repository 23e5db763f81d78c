// Stand-in for the app's PHP web server (user.php, friend.php, challenge.php, upload.php, smtp.php),
// used for local runs and tests. This file: friend.php.
package server;

import static server.WebServer.arg;
import static server.WebServer.fail;
import static server.WebServer.ok;
import static server.WebServer.page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class FriendCalls {

    private final Data data;

    FriendCalls(Data data) {
        this.data = data;
    }

    Map<String, Object> call(Map<String, String> p) {
        String method = arg(p, "method");
        if (method.equals("requestAdd") || method.equals("confirmAdd")) {
            Data.User me = data.byToken(arg(p, "token"));
            Data.User other = data.byId(arg(p, "friendId"));
            if (me == null) {
                return fail("Not logged in");
            }
            if (other == null || other == me) {
                return fail("No such user");
            }
            return method.equals("requestAdd") ? requestAdd(me, other) : confirmAdd(me, other, arg(p, "choose"));
        }
        Data.User me = data.byId(arg(p, "id"));
        if (me == null) {
            return fail("No such user");
        }
        return switch (method) {
            case "search" -> ok("friends", rows(p, me.friends, ""));
            case "searchFriend" -> ok("users", rows(p, me.friends, arg(p, "searchUser")));
            case "requestAddShow" -> ok("friends", rows(p, me.requestsFrom, ""));
            case "searchAddUser" -> searchAddUser(p, me);
            default -> fail("unknown method: " + method);
        };
    }

    static boolean matches(Data.User u, String text) {
        String t = text.trim().toLowerCase(Locale.ROOT);
        return u.nickName.toLowerCase(Locale.ROOT).contains(t) || u.email.toLowerCase(Locale.ROOT).contains(t);
    }

    /** The page of {id, nickName, portraitUrl} rows of the given users that match the text. */
    private List<Object> rows(Map<String, String> p, Collection<Integer> ids, String text) {
        List<Object> out = new ArrayList<>();
        for (Integer id : ids) {
            Data.User u = data.users.get(id);
            if (u != null && matches(u, text)) {
                out.add(Data.row(u, "id", "nickName", "portraitUrl"));
            }
        }
        return page(out, p);
    }

    private Map<String, Object> searchAddUser(Map<String, String> p, Data.User me) {
        if (arg(p, "searchUser").trim().isEmpty()) {
            return fail("Enter a name to search");
        }
        List<Object> out = new ArrayList<>();
        for (Data.User u : data.users.values()) {
            if (u != me && matches(u, arg(p, "searchUser"))) {
                Map<String, Object> row = Data.row(u, "id", "email", "nickName", "portraitUrl");
                boolean pending = u.requestsFrom.contains(me.id) || me.requestsFrom.contains(u.id);
                row.put("friendStatus", me.friends.contains(u.id) ? "3" : pending ? "1" : "0");
                out.add(row);
            }
        }
        return ok("users", page(out, p));
    }

    private Map<String, Object> requestAdd(Data.User me, Data.User other) {
        if (me.friends.contains(other.id)) {
            return fail("You are already friends");
        }
        if (other.requestsFrom.contains(me.id)) {
            return fail("The request was already sent");
        }
        other.requestsFrom.add(me.id);
        return ok();
    }

    private Map<String, Object> confirmAdd(Data.User me, Data.User other, String choose) {
        if (!me.requestsFrom.remove(other.id)) {
            return fail("No friend request from " + other.nickName);
        }
        if (!choose.equals("Y")) {
            return ok("message", "You declined " + other.nickName);
        }
        me.friends.add(other.id);
        other.friends.add(me.id);
        other.requestsFrom.remove(me.id);
        return ok("message", "You and " + other.nickName + " are now friends");
    }
}
