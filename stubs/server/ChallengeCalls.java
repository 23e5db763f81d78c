// Stand-in for the app's PHP web server (user.php, friend.php, challenge.php, upload.php, smtp.php),
// used for local runs and tests. This file: challenge.php.
package server;

import static server.WebServer.arg;
import static server.WebServer.fail;
import static server.WebServer.ok;
import static server.WebServer.page;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ChallengeCalls {

    private static final Pattern ENTRY = Pattern.compile("\\{([^{}]*)\\}");

    private final Data data;

    ChallengeCalls(Data data) {
        this.data = data;
    }

    Map<String, Object> call(Map<String, String> p) {
        String method = arg(p, "method");
        return switch (method) {
            case "allChallenge" -> list(p, true);
            case "allEndChallenge" -> list(p, false);
            case "seeChallengeInfo" -> seeChallengeInfo(p);
            case "challengeScore" -> challengeScore(p);
            case "challengeUserInfo" -> challengeUserInfo(p);
            case "cheerOrTaunt" -> cheerOrTaunt(p);
            case "outChallenge" -> outChallenge(p);
            case "deleteChallenge" -> deleteChallenge(p);
            case "searchFriends" -> searchFriends(p);
            case "addChallenge" -> p.containsKey("searchUser") ? searchUsers(p) : invite(p);
            case "addChallengeShow" -> addChallengeShow(p);
            case "acceptChallenge" -> acceptChallenge(p);
            case "updateActivityInfo" -> updateActivityInfo(p);
            default -> fail("unknown method: " + method);
        };
    }

    /** The keys every challenge reply shares (the initiator id in both casings, as callers differ). */
    private Map<String, Object> header(Data.Challenge c) {
        Data.User init = data.users.get(c.initiator);
        String name = init == null ? "" : init.nickName;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(c.id));
        m.put("cid", String.valueOf(c.id));
        m.put("challengeType", c.type);
        m.put("InitiatorId", String.valueOf(c.initiator));
        m.put("initiatorId", String.valueOf(c.initiator));
        m.put("initiatorName", name);
        m.put("longTime", String.valueOf(c.days));
        m.put("count", String.valueOf(c.players.size()));
        m.put("surplusTime", String.valueOf(Math.max(0, c.end - Data.now())));
        m.put("createTime", String.valueOf(c.created));
        return m;
    }

    /** Places by score, best first; equal scores share a place. */
    private static Map<Integer, Integer> ranking(Data.Challenge c) {
        List<Map.Entry<Integer, Data.Player>> list = new ArrayList<>(c.players.entrySet());
        list.sort((a, b) -> Double.compare(b.getValue().score, a.getValue().score));
        Map<Integer, Integer> rank = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            boolean tie = i > 0 && list.get(i).getValue().score == list.get(i - 1).getValue().score;
            rank.put(list.get(i).getKey(), tie ? rank.get(list.get(i - 1).getKey()) : i + 1);
        }
        return rank;
    }

    /** allChallenge (running) and allEndChallenge (ended, not deleted): those the user takes part in. */
    private Map<String, Object> list(Map<String, String> p, boolean running) {
        Data.User u = data.byId(arg(p, "uid"));
        if (u == null) {
            return fail("No such user");
        }
        List<Object> rows = new ArrayList<>();
        for (Data.Challenge c : data.challenges.values()) {
            if (c.players.containsKey(u.id) && c.running() == running && !c.deletedBy.contains(u.id)) {
                Map<String, Object> row = header(c);
                row.put("ranking", String.valueOf(ranking(c).get(u.id)));
                rows.add(row);
            }
        }
        return ok("challengeArr", page(rows, p));
    }

    private Map<String, Object> seeChallengeInfo(Map<String, String> p) {
        Data.Challenge c = data.challenge(arg(p, "cid"));
        if (c == null) {
            return fail("No such challenge");
        }
        List<Object> users = new ArrayList<>();
        for (Integer id : c.players.keySet()) {
            users.add(Data.row(data.users.get(id), "id", "nickName", "portraitUrl"));
        }
        Map<String, Object> m = ok();
        m.putAll(header(c));
        m.put("userArr", users);
        return m;
    }

    private Map<String, Object> challengeScore(Map<String, String> p) {
        Data.Challenge c = data.challenge(arg(p, "cid"));
        if (c == null) {
            return fail("No such challenge");
        }
        List<Object> users = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : ranking(c).entrySet()) {
            Data.Player pl = c.players.get(e.getKey());
            Map<String, Object> row = Data.row(data.users.get(e.getKey()), "id", "nickName", "portraitUrl");
            row.put("score", pl.score);
            row.put("carNumber", pl.carNumber);
            row.put("ranking", String.valueOf(e.getValue()));
            users.add(row);
        }
        return ok("challengeType", c.type, "userArr", users);
    }

    private Map<String, Object> challengeUserInfo(Map<String, String> p) {
        Data.Challenge c = data.challenge(arg(p, "cid"));
        Data.User u = data.byId(arg(p, "uid"));
        if (c == null) {
            return fail("No such challenge");
        }
        if (u == null || !c.players.containsKey(u.id)) {
            return fail("The user is not in this challenge");
        }
        Data.Player pl = c.players.get(u.id);
        Map<String, Object> m = ok();
        m.putAll(header(c));
        m.putAll(Data.row(u, "nickName", "portraitUrl"));
        m.put("uid", String.valueOf(u.id));
        m.put("createTime", String.valueOf(pl.joined)); // when this player joined
        m.put("score", pl.score);
        m.put("ranking", String.valueOf(ranking(c).get(u.id)));
        m.put("cheer", String.valueOf(u.cheer));
        m.put("taunt", String.valueOf(u.taunt));
        return m;
    }

    /** The app sends neither the challenge nor the sender, so the counts belong to the user. */
    private Map<String, Object> cheerOrTaunt(Map<String, String> p) {
        Data.User u = data.byId(arg(p, "uid"));
        if (u == null) {
            return fail("No such user");
        }
        switch (arg(p, "choose")) {
            case "cheer" -> u.cheer++;
            case "taunt" -> u.taunt++;
            default -> {
                return fail("choose must be cheer or taunt");
            }
        }
        return ok("cheer", String.valueOf(u.cheer), "taunt", String.valueOf(u.taunt));
    }

    private Map<String, Object> outChallenge(Map<String, String> p) {
        Data.User u = data.byToken(arg(p, "token"));
        Data.Challenge c = data.challenge(arg(p, "cid"));
        if (u == null) {
            return fail("Not logged in");
        }
        if (c == null || c.players.remove(u.id) == null) {
            return fail("You are not in this challenge");
        }
        return ok("cid", String.valueOf(c.id));
    }

    /** Removes an ended challenge from the caller's history only. */
    private Map<String, Object> deleteChallenge(Map<String, String> p) {
        Data.User u = data.byToken(arg(p, "token"));
        Data.Challenge c = data.challenge(arg(p, "cid"));
        if (u == null) {
            return fail("Not logged in");
        }
        if (c == null || !c.players.containsKey(u.id) || c.deletedBy.contains(u.id)) {
            return fail("No such challenge in your history");
        }
        if (c.running()) {
            return fail("The challenge is still running");
        }
        c.deletedBy.add(u.id);
        return ok("cid", String.valueOf(c.id));
    }

    private Map<String, Object> searchFriends(Map<String, String> p) {
        Data.User u = data.byId(arg(p, "uid"));
        if (u == null) {
            return fail("No such user");
        }
        List<Object> rows = new ArrayList<>();
        for (Integer id : u.friends) {
            rows.add(Data.row(data.users.get(id), "id", "nickName", "portraitUrl", "birthday"));
        }
        return ok("friendArr", page(rows, p));
    }

    /** addChallenge with searchUser: users (not the caller) whose name or e-mail holds the text. */
    private Map<String, Object> searchUsers(Map<String, String> p) {
        Data.User me = data.byId(arg(p, "id"));
        String text = arg(p, "searchUser").trim();
        List<Object> rows = new ArrayList<>();
        for (Data.User u : data.users.values()) {
            if (u != me && !text.isEmpty() && FriendCalls.matches(u, text)) {
                rows.add(Data.row(u, "id", "nickName", "portraitUrl", "age"));
            }
        }
        return ok("users", page(rows, p));
    }

    /** addChallenge with cid, token and uid: the caller invites uid into the running challenge. */
    private Map<String, Object> invite(Map<String, String> p) {
        Data.User me = data.byToken(arg(p, "token"));
        Data.Challenge c = data.challenge(arg(p, "cid"));
        Data.User to = data.byId(arg(p, "uid"));
        if (me == null) {
            return fail("Not logged in");
        }
        if (c == null || !c.running() || !c.players.containsKey(me.id)) {
            return fail("You are not in a running challenge");
        }
        if (to == null) {
            return fail("No such user");
        }
        if (c.players.containsKey(to.id)) {
            return fail(to.nickName + " is already in this challenge");
        }
        for (Data.Invite i : data.invites.values()) {
            if (i.cid() == c.id && i.to() == to.id) {
                return fail(to.nickName + " is already invited");
            }
        }
        return ok("mid", String.valueOf(data.addInvite(c, me, to).mid()));
    }

    /** The pending invitations to id into running challenges. */
    private Map<String, Object> addChallengeShow(Map<String, String> p) {
        Data.User u = data.byId(arg(p, "id"));
        if (u == null) {
            return fail("No such user");
        }
        List<Object> rows = new ArrayList<>();
        for (Data.Invite i : data.invites.values()) {
            Data.Challenge c = data.challenges.get(i.cid());
            if (i.to() == u.id && c != null && c.running()) {
                Map<String, Object> row = Data.row(data.users.get(i.from()), "id", "nickName", "portraitUrl");
                row.put("cid", String.valueOf(c.id));
                row.put("mid", String.valueOf(i.mid()));
                row.put("challengeType", c.type);
                rows.add(row);
            }
        }
        return ok("userArrs", page(rows, p));
    }

    private Map<String, Object> acceptChallenge(Map<String, String> p) {
        Data.User u = data.byToken(arg(p, "token"));
        Data.Invite i;
        try {
            i = data.invites.get(Integer.parseInt(arg(p, "mid").trim()));
        } catch (NumberFormatException e) {
            i = null;
        }
        if (u == null) {
            return fail("Not logged in");
        }
        if (i == null || i.to() != u.id) {
            return fail("No such invitation");
        }
        Data.Challenge c = data.challenges.get(i.cid());
        if (arg(p, "choose").equals("Y")) {
            if (c == null || !c.running()) {
                data.invites.remove(i.mid());
                return fail("The challenge has ended");
            }
            data.join(c, u);
        }
        data.invites.remove(i.mid());
        return ok("cid", String.valueOf(i.cid()));
    }

    /**
     * mileageArr is {"<epoch seconds>":{"topSpeed":<m/s>,"distance":<metres>}, ...}: the distances are
     * added and the top speed kept, in the user's totals and in the user's running challenges.
     */
    private Map<String, Object> updateActivityInfo(Map<String, String> p) {
        Data.User u = data.byToken(arg(p, "token"));
        if (u == null) {
            return fail("Not logged in");
        }
        double distance = 0, top = 0;
        Matcher m = ENTRY.matcher(arg(p, "mileageArr"));
        int entries = 0;
        while (m.find()) {
            distance += Math.max(0, field(m.group(1), "distance"));
            top = Math.max(top, field(m.group(1), "topSpeed"));
            entries++;
        }
        if (entries == 0) {
            return fail("No activity in mileageArr");
        }
        u.totalMileage += distance;
        u.topSpeed = Math.max(u.topSpeed, top);
        for (Data.Challenge c : data.challenges.values()) {
            Data.Player pl = c.players.get(u.id);
            if (pl != null && c.running()) {
                pl.score = c.type.equals(Data.SPEED) ? Math.max(pl.score, top) : pl.score + distance;
                pl.carNumber = arg(p, "carNumber");
            }
        }
        return ok("totalMileage", u.totalMileage, "topSpeed", u.topSpeed);
    }

    /** A number field of a flat JSON object's text, 0 if missing or not a number. */
    private static double field(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([-+0-9.eE]+)").matcher(body);
        try {
            return m.find() ? Double.parseDouble(m.group(1)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
