// Part of the backend stand-in (see Backend): accounts, SMS codes, tokens, profiles, follows, feedback and messages.
package backend;

import static backend.Backend.AUTH;
import static backend.Backend.OPEN;
import static backend.Backend.code;
import static backend.Backend.now;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Accounts and what hangs off a person: profile, follows, feedback, instant messages. */
final class Accounts {

    /** An account; its profile holds the fields posted by user/update or company/update. */
    static final class Account {
        final int id;
        final String phone, type;
        String pwd;
        final JsonObject profile;

        Account(int id, String phone, String pwd, String type) {
            this.id = id;
            this.phone = phone;
            this.pwd = pwd;
            this.type = type;
            profile = obj("Id", id, "UserId", id, "ModifyTime", 0);
        }

        boolean company() {
            return "Company".equals(type);
        }

        String name() {
            return str(profile, company() ? "Title" : profile.has("NickName") ? "NickName" : "Name");
        }

        String logo() {
            return str(profile, profile.has("Logo") ? "Logo" : "Url");
        }

        String subTitle() {
            return str(profile, company() ? "Description" : profile.has("Business") ? "Business" : "Motto");
        }
    }

    static final Map<Integer, Account> users = new LinkedHashMap<>();
    static final Map<String, Integer> tokens = new HashMap<>();
    /** The SMS outbox (last code sent to each phone) and the codes not used yet. */
    static final Map<String, String> outbox = new HashMap<>(), pending = new HashMap<>();
    static final List<JsonObject> follows = new ArrayList<>(), feedback = new ArrayList<>(), messages = new ArrayList<>();

    private Accounts() {
    }

    static Account byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    static Account byPhone(String phone) {
        for (Account a : users.values()) if (a.phone.equals(phone)) return a;
        return null;
    }

    static void routes() {
        OPEN.put("user/login", r -> {
            Account a = byPhone(str(r.body, "name"));
            if (a == null || !a.pwd.equalsIgnoreCase(str(r.body, "pwd"))) return code(10005);
            String token = Backend.hex(16);
            tokens.put(token, a.id);
            return ok(obj("token", token, "Type", a.type, "Id", a.id));
        });
        OPEN.put("user/register_verify", r -> obj("code", 0, "verify", byPhone(str(r.body, "name")) == null));
        OPEN.put("user/register_code_request", Accounts::sendCode);
        OPEN.put("user/pwdchange_code_request", Accounts::sendCode);
        OPEN.put("user/register", r -> {
            String phone = str(r.body, "name");
            if (byPhone(phone) != null) return code(10001);
            int bad = checkCode(phone, r.i("code"));
            if (bad != 0) return code(bad);
            int id = Backend.nextId();
            users.put(id, new Account(id, phone, str(r.body, "pwd"), str(r.body, "type")));
            return ok();
        });
        OPEN.put("user/pwdchange", r -> {
            Account a = byPhone(str(r.body, "name"));
            if (a == null) return code(10004);
            int bad = checkCode(a.phone, r.i("code"));
            if (bad != 0) return code(bad);
            a.pwd = str(r.body, "pwd");
            return ok();
        });
        AUTH.put("user/logout", r -> {
            tokens.remove(r.query.get("token"));
            return ok();
        });
        Backend.Api myInfo = r -> ok(r.me.profile);
        AUTH.put("user/myinfo", myInfo);
        AUTH.put("company/myinfo", myInfo);
        Backend.Api update = r -> {
            for (Map.Entry<String, JsonElement> e : r.body.entrySet())
                if (!e.getKey().equals("Id") && !e.getKey().equals("UserId")) r.me.profile.add(e.getKey(), e.getValue());
            return ok();
        };
        AUTH.put("user/update", update);
        AUTH.put("company/update", update);
        AUTH.put("logo_circle/update", r -> {
            r.me.profile.addProperty("Url", str(r.body, "url"));
            return ok();
        });
        Backend.Api baseInfo = r -> {
            Account a = users.get(r.i("id", "userid"));
            return a == null ? code(10004) : ok(a.profile);
        };
        AUTH.put("user/baseinfo/query", baseInfo);
        AUTH.put("company/baseinfo/query", baseInfo);
        AUTH.put("user/query/logo", r -> {
            Account a = users.get(r.i("id"));
            return a == null ? code(10004) : ok(obj("name", a.name(), "logo", a.logo(), "type", a.type));
        });
        AUTH.put("user/feedback", r -> {
            feedback.add(obj("UserId", r.me.id, "Email", str(r.body, "email"), "Content", str(r.body, "content"),
                    "AddTime", now()));
            return ok();
        });

        AUTH.put("follow/isfollow", r -> obj("code", 0, "isfollow", follow(r.me.id, r.i("userid")) != null));
        AUTH.put("follow/byfollower/add", r -> {
            if (users.get(r.i("userid")) == null) return code(10004);
            if (follow(r.me.id, r.i("userid")) == null)
                follows.add(obj("UserId", r.me.id, "FollowId", r.i("userid"), "FollowTime", now()));
            return ok();
        });
        AUTH.put("follow/byfollower/del", r -> {
            follows.remove(follow(r.me.id, r.i("userid")));
            return ok();
        });
        AUTH.put("follow/myfollowercount", r -> ok(obj("count", friends(r.me.id, true).size())));
        AUTH.put("follow/mybyfollowercount", r -> ok(obj("count", friends(r.me.id, false).size())));
        AUTH.put("follow/myfollower/get", r -> ok(friends(r.me.id, true)));
        AUTH.put("follow/mybyfollower/get", r -> ok(friends(r.me.id, false)));

        AUTH.put("imessage/send", r -> {
            if (users.get(r.i("touserid", "userid", "id")) == null) return code(10004);
            messages.add(obj("Id", Backend.nextId(), "ForUserId", r.me.id, "ToUserId", r.i("touserid", "userid", "id"),
                    "Content", str(r.body, "content"), "AddTime", now(), "Read", false));
            return ok();
        });
        AUTH.put("imessage/unread/getall", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : messages)
                if (num(m, "ToUserId") == r.me.id && !m.get("Read").getAsBoolean()) {
                    m.addProperty("Read", true);
                    Account from = users.get(num(m, "ForUserId"));
                    JsonObject c = m.deepCopy();
                    c.addProperty("NickName", from.name());
                    c.addProperty("SubTitle", from.subTitle());
                    c.addProperty("Type", from.type);
                    c.addProperty("Url", from.logo());
                    out.add(c);
                }
            return ok(out);
        });

        AUTH.put("dynamic/search/friend", r -> {
            String key = str(r.body, "key");
            int sex = r.body.has("sex") ? r.i("sex") : -1;
            long from = r.body.has("starttime") ? r.body.get("starttime").getAsLong() : -1;
            long to = r.body.has("endtime") ? r.body.get("endtime").getAsLong() : -1;
            // the searcher's place (latitude, longitude; 0,0 is no fix) is kept; people with a place come nearest first
            double lat = r.body.has("latitude") ? r.body.get("latitude").getAsDouble() : 0;
            double lng = r.body.has("longitude") ? r.body.get("longitude").getAsDouble() : 0;
            if (lat != 0 || lng != 0) {
                r.me.profile.addProperty("Latitude", lat);
                r.me.profile.addProperty("Longitude", lng);
            }
            List<Account> people = new ArrayList<>(users.values());
            people.sort(java.util.Comparator.comparingDouble(a -> !a.profile.has("Latitude") || lat == 0 && lng == 0
                    ? Double.MAX_VALUE : Math.hypot(a.profile.get("Latitude").getAsDouble() - lat,
                    a.profile.get("Longitude").getAsDouble() - lng)));
            List<JsonObject> found = new ArrayList<>();
            for (Account a : people) {
                JsonObject p = a.profile;
                long born = p.has("DateOfBirth") ? p.get("DateOfBirth").getAsLong() : 0;
                if (a.company() || a.id == r.me.id || !a.name().contains(key) || sex != -1 && num(p, "Sex") != sex
                        || from != -1 && born < from || to != -1 && born > to) continue;
                found.add(obj("Id", a.id, "Url", a.logo(), "NickName", a.name(), "DateOfBirth", born,
                        "Sex", num(p, "Sex"), "Business", str(p, "Business"), "Motto", str(p, "Motto")));
            }
            return ok(Backend.page(found, r.i("start"), r.i("number"), false, "Id"));
        });
    }

    private static Object sendCode(Backend.Req r) {
        String phone = str(r.body, "phone"), sms = String.valueOf(1000 + Backend.RANDOM.nextInt(9000));
        outbox.put(phone, sms);
        pending.put(phone, sms);
        return ok();
    }

    /** 0 when the code is the one sent to the phone (it is then used up), else 20002 (none sent) or 20003 (wrong). */
    private static int checkCode(String phone, int sms) {
        String sent = pending.get(phone);
        if (sent == null) return 20002;
        if (Integer.parseInt(sent) != sms) return 20003;
        pending.remove(phone);
        return 0;
    }

    private static JsonObject follow(int user, int followed) {
        for (JsonObject f : follows) if (num(f, "UserId") == user && num(f, "FollowId") == followed) return f;
        return null;
    }

    /** Whom the user follows (mine) or who follows the user, as Friend entries. */
    private static JsonArray friends(int user, boolean mine) {
        JsonArray out = new JsonArray();
        for (JsonObject f : follows)
            if (num(f, mine ? "UserId" : "FollowId") == user) {
                Account a = users.get(num(f, mine ? "FollowId" : "UserId"));
                out.add(obj("Id", a.id, "FollowTime", f.get("FollowTime"), "NickName", a.name(), "Business",
                        str(a.profile, "Business"), "Motto", str(a.profile, "Motto"), "url", a.logo(), "Type", a.type));
            }
        return out;
    }

    static void dump(JsonObject d) {
        JsonArray accounts = new JsonArray();
        for (Account a : users.values())
            accounts.add(obj("Id", a.id, "phone", a.phone, "pwd", a.pwd, "type", a.type, "profile", a.profile,
                    "loggedIn", tokens.containsValue(a.id)));
        d.add("users", accounts);
        d.add("follows", Backend.GSON.toJsonTree(follows));
        d.add("feedback", Backend.GSON.toJsonTree(feedback));
        d.add("messages", Backend.GSON.toJsonTree(messages));
    }
}
