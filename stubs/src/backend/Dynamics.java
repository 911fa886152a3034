// Part of the backend stand-in (see Backend): timeline experiences, dynamics, comments, praise and invitations.
package backend;

import static backend.Backend.AUTH;
import static backend.Backend.atts;
import static backend.Backend.canon;
import static backend.Backend.code;
import static backend.Backend.now;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Everything people post: experiences (the timeline), dynamics of each kind, comments, praise, invitations. */
final class Dynamics {

    /** Path kind and the type a dynamic of that kind gets when the request names none. */
    private static final String[][] KINDS = {{"life", "Life"}, {"job", "Job"}, {"jobhunting", "JobHunting"},
            {"reward", "Reward"}, {"project", "Project"}, {"joinus", "JoinUs"}};

    /** Newest first, by id. */
    static final Map<Integer, JsonObject> dynamics = new TreeMap<>(Comparator.reverseOrder()),
            experiences = new TreeMap<>(Comparator.reverseOrder()), invitations = new TreeMap<>(Comparator.reverseOrder());
    static final List<JsonObject> comments = new ArrayList<>();
    /** Who praised each dynamic. */
    static final Map<Integer, Set<Integer>> praise = new TreeMap<>();

    private Dynamics() {
    }

    static void routes() {
        AUTH.put("experience/add", r -> {
            JsonObject x = copy(r.body, obj("Id", Backend.nextId(), "UserId", r.me.id, "AddTime", now()));
            experiences.put(num(x, "Id"), x);
            return ok(obj("Id", num(x, "Id")));
        });
        AUTH.put("experience/update", r -> {
            JsonObject x = experiences.get(r.i("id"));
            if (x == null) return code(10004);
            if (num(x, "UserId") != r.me.id) return code(10002);
            copy(r.body, x);
            return ok();
        });
        AUTH.put("experience/del", r -> {
            JsonObject x = experiences.get(r.i("id"));
            if (x == null) return code(10004);
            if (num(x, "UserId") != r.me.id) return code(10002);
            experiences.remove(num(x, "Id"));
            return ok();
        });
        AUTH.put("experience/get/my", r -> ok(select(experiences, "UserId", r.me.id)));
        AUTH.put("experience/get/user", r -> ok(select(experiences, "UserId", r.i("id"))));

        for (String[] kind : KINDS) {
            String k = kind[0];
            AUTH.put("dynamic/" + k + "/add", r -> {
                JsonObject d = copy(r.body, obj("DynamicId", Backend.nextId(), "Kind", k, "Type", kind[1],
                        "UserId", r.me.id, "UserType", r.me.type, "AddTime", now()));
                dynamics.put(num(d, "DynamicId"), d);
                return ok(obj("DynamicId", num(d, "DynamicId")));
            });
            AUTH.put("dynamic/" + k + "/update", r -> {
                JsonObject d = dynamics.get(r.i("id"));
                if (d == null || !str(d, "Kind").equals(k)) return code(10004);
                if (num(d, "UserId") != r.me.id) return code(10002);
                copy(r.body, d);
                return ok();
            });
            AUTH.put("dynamic/" + k + "/get", r -> {
                JsonObject d = dynamics.get(r.i("id"));
                // a deleted dynamic answers with its id only (no type, no content)
                return ok(d == null ? obj("DynamicId", r.i("id")) : !str(d, "Kind").equals(k) ? new JsonObject() : view(d, r.me.id));
            });
            AUTH.put("dynamic/" + k + "/getall", r -> ok(views(r.me.id, d -> num(d, "UserId") == r.me.id
                    && str(d, "Kind").equals(k), 0, Integer.MAX_VALUE)));
        }
        AUTH.put("dynamic/del", r -> {
            JsonObject d = dynamics.get(r.i("id"));
            if (d == null) return code(10004);
            if (num(d, "UserId") != r.me.id) return code(10002);
            dynamics.remove(num(d, "DynamicId"));
            return ok();
        });
        AUTH.put("dynamic/dynamicatt/del", r -> {
            for (JsonObject d : dynamics.values())
                if (num(d, "UserId") == r.me.id && d.has("att"))
                    for (JsonElement a : d.getAsJsonArray("att"))
                        if (num(a.getAsJsonObject(), "Id") == r.i("id")) {
                            d.getAsJsonArray("att").remove(a);
                            return ok();
                        }
            return code(10004);
        });
        AUTH.put("dynamic/getall", r -> ok(views(r.me.id, d -> num(d, "UserId") == r.i("userid")
                && str(d, "Type").equals(str(r.body, "type")), r.i("start"), r.i("number"))));
        AUTH.put("dynamic/user_list", r -> ok(views(r.me.id, d -> num(d, "UserId") == r.i("id"), r.i("start"), r.i("number"))));
        AUTH.put("dynamic/unread_list", r -> {
            // my dynamics (deleted ones too) with unread comments, newest first, with the count
            Map<Integer, JsonObject> unread = new TreeMap<>(Comparator.reverseOrder());
            for (JsonObject c : comments)
                if (isUnread(c, r.me.id)) {
                    JsonObject u = unread.computeIfAbsent(num(c, "DynamicId"), id -> obj("DynamicId", id, "Type",
                            c.get("DynamicType"), "UserId", r.me.id, "Count", 0));
                    u.addProperty("Count", num(u, "Count") + 1);
                }
            return ok(page(new ArrayList<>(unread.values()), r.i("start"), r.i("number"), false, "DynamicId"));
        });
        for (String k : new String[]{"joinus", "reward"})
            AUTH.put("dynamic/search/" + k, r -> ok(views(r.me.id, d -> str(d, "Kind").equals(k) && found(d, r),
                    r.i("start"), r.i("number"))));

        AUTH.put("comment/add", r -> {
            JsonObject d = dynamics.get(r.i("dynamicid"));
            int to = d != null ? num(d, "UserId") : r.i("userid");
            if (Accounts.users.get(to) == null) return code(10004);
            comments.add(obj("Id", Backend.nextId(), "UserId", r.me.id, "ToUserId", to, "DynamicId", d == null ? 0
                    : num(d, "DynamicId"), "DynamicType", d == null ? null : str(d, "Type"), "Comment", str(r.body, "content"),
                    "AddTime", now(), "Read", false));
            return ok();
        });
        AUTH.put("comment/queryall", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : comments)
                if (num(c, "DynamicId") == r.i("dynamicid")) {
                    if (num(c, "ToUserId") == r.me.id) c.addProperty("Read", true);
                    JsonObject v = withAuthor(c);
                    v.addProperty("UserType", Accounts.users.get(num(c, "UserId")).type);
                    out.add(v);
                }
            return ok(page(out, r.i("start"), r.i("number"), false, "Id"));
        });
        AUTH.put("comment/unreadcount", r -> {
            int n = 0;
            for (JsonObject c : comments)
                if (isUnread(c, r.me.id)) n++;
            return ok(obj("count", n));
        });

        AUTH.put("praise/add", r -> praise(r, true));
        AUTH.put("praise/del", r -> praise(r, false));
        AUTH.put("logo_circle/dynamic/query", r -> {
            JsonArray out = new JsonArray();
            for (int id : praise.getOrDefault(r.i("dynamicid"), Set.of())) {
                Accounts.Account a = Accounts.users.get(id);
                out.add(obj("UserId", id, "Type", a.type, "Url", a.logo()));
            }
            return ok(out);
        });

        AUTH.put("invitation/add", r -> {
            JsonObject i = copy(r.body, obj("Id", Backend.nextId(), "AddTime", now()));
            invitations.put(num(i, "Id"), i);
            return ok();
        });
        AUTH.put("invitation/query", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject i : invitations.values())
                if (num(i, "Type") == r.i("type") && (num(i, "UserId") == r.me.id || num(i, "CompanyId") == r.me.id))
                    out.add(i);
            return ok(page(out, r.i("start"), r.i("number"), true, "Id"));
        });
    }

    /** Copies request fields into an entity under the entities' key names; "att" becomes attachments. */
    private static JsonObject copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet())
            if (e.getKey().equals("att")) to.add("att", atts(e.getValue()));
            else if (!e.getKey().equalsIgnoreCase("id") || !to.has("DynamicId") && !to.has("Id")) to.add(canon(e.getKey()), e.getValue());
        return to;
    }

    private static JsonArray select(Map<Integer, JsonObject> items, String field, int value) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items.values()) if (num(o, field) == value) out.add(o);
        return out;
    }

    /** A dynamic as a viewer sees it: author card, comment and praise counts, the linked project experience. */
    private static JsonObject view(JsonObject d, int viewer) {
        JsonObject v = withAuthor(d);
        int n = 0;
        for (JsonObject c : comments) if (num(c, "DynamicId") == num(d, "DynamicId")) n++;
        v.addProperty("Comment", n);
        Set<Integer> p = praise.getOrDefault(num(d, "DynamicId"), Set.of());
        v.addProperty("Praise", p.size());
        v.addProperty("IsPraise", p.contains(viewer) ? 1 : 0);
        JsonObject x = experiences.get(num(d, "UserExperienceId"));
        if (x != null) for (String k : new String[]{"Title", "StartTime", "EndTime", "JobTitle"}) if (x.has(k)) v.add(k, x.get(k));
        return v;
    }

    /** A copy of a dynamic or comment with its author's card: Name, SubTitle and Url. */
    private static JsonObject withAuthor(JsonObject item) {
        JsonObject v = item.deepCopy();
        Accounts.Account a = Accounts.users.get(num(item, "UserId"));
        v.addProperty("Name", a.name());
        v.addProperty("SubTitle", a.subTitle());
        v.addProperty("Url", a.logo());
        return v;
    }

    /** A comment on one of the user's dynamics that the user has not read yet. */
    private static boolean isUnread(JsonObject comment, int user) {
        return num(comment, "DynamicId") != 0 && num(comment, "ToUserId") == user && !comment.get("Read").getAsBoolean();
    }

    private static JsonArray views(int viewer, java.util.function.Predicate<JsonObject> test, int start, int number) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : dynamics.values()) if (test.test(d)) out.add(view(d, viewer));
        return page(out, start, number, true, "DynamicId");
    }

    /** Search filters of dynamic/search/joinus and /reward; -1 or a missing key matches anything. */
    private static boolean found(JsonObject d, Backend.Req r) {
        String key = str(r.body, "key");
        if (!str(d, "Title").contains(key) && !str(d, "Description").contains(key)) return false;
        int loc = num(d, "JobLocation"), category = num(d, "Category"), position = num(d, "Position");
        if (category == 0) category = industryOf(position >> 16); // a recruitment's industry is its position's
        Accounts.Account a = Accounts.users.get(num(d, "UserId"));
        return any(r, "area1", loc / 10000 * 10000) && any(r, "area2", loc / 100 * 100) && any(r, "industry", category >> 16)
                && any(r, "category", category & 0xFFFF) && any(r, "function", position >> 16)
                && any(r, "position", position & 0xFFFF) && any(r, "companynature", num(a.profile, "CompanyNature"))
                && any(r, "companysize", num(a.profile, "CompanySize"));
    }

    /** The industry (parent << 16 | child) of a function category of the seed, 0 when unknown. */
    private static int industryOf(int function) {
        for (JsonElement f : Backend.seed.getAsJsonArray("functions"))
            if (num(f.getAsJsonObject(), "FunctionId") == function)
                for (JsonElement p : Backend.seed.getAsJsonArray("industries"))
                    for (JsonElement c : p.getAsJsonObject().getAsJsonArray("Child"))
                        if (num(c.getAsJsonObject(), "Id") == num(f.getAsJsonObject(), "Industry"))
                            return num(p.getAsJsonObject(), "Id") << 16 | num(c.getAsJsonObject(), "Id");
        return 0;
    }

    private static boolean any(Backend.Req r, String key, int value) {
        return !r.body.has(key) || r.i(key) == -1 || r.i(key) == value;
    }

    private static Object praise(Backend.Req r, boolean add) {
        JsonObject d = dynamics.get(r.i("dynamicid"));
        if (d == null) return code(10004);
        Set<Integer> p = praise.computeIfAbsent(num(d, "DynamicId"), k -> new LinkedHashSet<>());
        if (add) p.add(r.me.id);
        else p.remove(r.me.id);
        return ok();
    }

    static void dump(JsonObject out) {
        out.add("dynamics", Backend.GSON.toJsonTree(dynamics.values()));
        out.add("experiences", Backend.GSON.toJsonTree(experiences.values()));
        out.add("comments", Backend.GSON.toJsonTree(comments));
        out.add("praise", Backend.GSON.toJsonTree(praise));
        out.add("invitations", Backend.GSON.toJsonTree(invitations.values()));
    }
}
