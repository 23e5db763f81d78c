// Stand-in for the app's PHP web server (user.php, friend.php, challenge.php, upload.php, smtp.php),
// used for local runs and tests. This file: the in-memory data and the seed file parser.
//
// Seed format: plain text, one record per line, fields separated by blanks. Empty lines and lines
// starting with # are skipped. A field may use %XX escapes (UTF-8), e.g. Anna%20Lee for a blank.
// Users get ids 1, 2, 3... and challenges ids 1, 2, 3... in the order they are seeded.
//
//   user <email> <password> <nickName> [age=yyyy/MM/dd] [sex=1|2] [fb=<facebookId>]
//        [topSpeed=<m/s>] [mileage=<metres>]
//   friend <email> <email>                 the two users are friends
//   request <fromEmail> <toEmail>          a pending friend request
//   challenge <distance|speed> <initiatorEmail> <days> <endsInSeconds> [email[:score] ...]
//        a challenge of <days> days ending <endsInSeconds> from now (0 or less: already ended);
//        the listed users (the initiator always) take part, with an optional score
//        (metres for distance, m/s for speed)
//   invite <challengeId> <fromEmail> <toEmail>   a pending challenge invitation
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Data {

    static final String DISTANCE = "daily distance";
    static final String SPEED = "daily speed";

    static final class User {
        int id;
        String email = "", password = "", nickName = "", age = "", sex = "", facebookId = "";
        String portrait = "";            // relative path of the uploaded portrait, "" if none
        double topSpeed, totalMileage;   // m/s and metres
        int cheer, taunt;
        final Set<Integer> friends = new LinkedHashSet<>();
        final Set<Integer> requestsFrom = new LinkedHashSet<>(); // pending incoming friend requests
    }

    /** One participant of a challenge. */
    static final class Player {
        double score;      // metres or m/s, by challenge type
        long joined;       // unix seconds
        String carNumber = "";
    }

    static final class Challenge {
        int id, initiator, days;
        String type;
        long created, end; // unix seconds
        final Map<Integer, Player> players = new LinkedHashMap<>();
        final Set<Integer> deletedBy = new LinkedHashSet<>(); // users who removed it from their history

        boolean running() {
            return end > now();
        }
    }

    /** A pending invitation of user `to` into challenge `cid`, sent by `from`. */
    record Invite(int mid, int cid, int from, int to) {
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Challenge> challenges = new LinkedHashMap<>();
    final Map<Integer, Invite> invites = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>(); // uploaded portraits by relative path
    final List<String> log = new ArrayList<>();
    private int nextUser = 1, nextChallenge = 1, nextInvite = 1, nextFile = 1;
    private final SecureRandom random = new SecureRandom();

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    void log(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    User addUser(String email, String password, String nickName) {
        User u = new User();
        u.id = nextUser++;
        u.email = email;
        u.password = password;
        u.nickName = nickName;
        users.put(u.id, u);
        return u;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    User byId(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    User byToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    Challenge challenge(String cid) {
        try {
            return challenges.get(Integer.parseInt(cid.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A new random session token for the user. */
    String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        tokens.put(s.toString(), u.id);
        return s.toString();
    }

    /** Stores an uploaded portrait and returns its relative path. */
    String addFile(User u, String ext, byte[] bytes) {
        String path = "IOHAWK/Upload/portrait_" + u.id + "_" + nextFile++ + ext;
        files.put(path, bytes);
        return path;
    }

    Challenge addChallenge(String type, User initiator, int days, long end) {
        Challenge c = new Challenge();
        c.id = nextChallenge++;
        c.type = type;
        c.initiator = initiator.id;
        c.days = days;
        c.end = end;
        c.created = end - days * 86400L;
        challenges.put(c.id, c);
        join(c, initiator).joined = c.created;
        return c;
    }

    Player join(Challenge c, User u) {
        return c.players.computeIfAbsent(u.id, k -> {
            Player p = new Player();
            p.joined = now();
            return p;
        });
    }

    Invite addInvite(Challenge c, User from, User to) {
        Invite i = new Invite(nextInvite++, c.id, from.id, to.id);
        invites.put(i.mid(), i);
        return i;
    }

    /** A JSON row of the user: each key names a user field. */
    static Map<String, Object> row(User u, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, switch (k) {
                case "id" -> String.valueOf(u.id);
                case "nickName" -> u.nickName;
                case "email" -> u.email;
                case "portraitUrl" -> u.portrait;
                case "age", "birthday" -> u.age;
                case "sex" -> u.sex;
                case "topSpeed" -> u.topSpeed;
                case "totalMileage" -> u.totalMileage;
                default -> throw new IllegalArgumentException(k);
            });
        }
        return m;
    }

    // ---- seed ----

    void loadSeed(String text) {
        int n = 0;
        for (String line : text.split("\\R")) {
            n++;
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+");
            for (int i = 0; i < f.length; i++) {
                f[i] = URLDecoder.decode(f[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            }
            try {
                seedLine(f);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("seed line " + n + ": " + line + " (" + e.getMessage() + ")", e);
            }
        }
    }

    private void seedLine(String[] f) {
        switch (f[0]) {
            case "user" -> {
                if (byEmail(f[1]) != null) {
                    throw new IllegalArgumentException("e-mail seeded twice");
                }
                User u = addUser(f[1], f[2], f[3]);
                for (int i = 4; i < f.length; i++) {
                    String[] kv = f[i].split("=", 2);
                    switch (kv[0]) {
                        case "age" -> u.age = kv[1];
                        case "sex" -> u.sex = kv[1];
                        case "fb" -> u.facebookId = kv[1];
                        case "topSpeed" -> u.topSpeed = Double.parseDouble(kv[1]);
                        case "mileage" -> u.totalMileage = Double.parseDouble(kv[1]);
                        default -> throw new IllegalArgumentException("unknown field " + kv[0]);
                    }
                }
            }
            case "friend" -> {
                User a = seedUser(f[1]), b = seedUser(f[2]);
                a.friends.add(b.id);
                b.friends.add(a.id);
            }
            case "request" -> seedUser(f[2]).requestsFrom.add(seedUser(f[1]).id);
            case "challenge" -> {
                String type = switch (f[1].toLowerCase(Locale.ROOT)) {
                    case "distance" -> DISTANCE;
                    case "speed" -> SPEED;
                    default -> throw new IllegalArgumentException("type must be distance or speed");
                };
                Challenge c = addChallenge(type, seedUser(f[2]), Integer.parseInt(f[3]),
                        now() + Long.parseLong(f[4]));
                for (int i = 5; i < f.length; i++) {
                    String[] es = f[i].split(":", 2);
                    Player p = join(c, seedUser(es[0]));
                    p.joined = c.created;
                    if (es.length > 1) {
                        p.score = Double.parseDouble(es[1]);
                    }
                }
            }
            case "invite" -> {
                Challenge c = challenge(f[1]);
                if (c == null) {
                    throw new IllegalArgumentException("no challenge " + f[1]);
                }
                addInvite(c, seedUser(f[2]), seedUser(f[3]));
            }
            default -> throw new IllegalArgumentException("unknown record " + f[0]);
        }
    }

    private User seedUser(String email) {
        User u = byEmail(email);
        if (u == null) {
            throw new IllegalArgumentException("no user " + email);
        }
        return u;
    }
}
