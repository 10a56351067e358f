// Stand-in of the app's server (the "mobile API") for this project: the commands of
// com:scheduleappliapi. Each one reads from or writes to the Store; replies have the shapes the
// client reads (MainActivity, ScheduleLoader, FormMdl, ScheduleFormMdl, ActionFormMdl, SelectActivity,
// ScheduleFormRefActivity, ScheduleFormRefItemNearActivity, DownloadFile, AbToken).
package stubserver;

import static stubserver.Store.obj;
import static stubserver.Store.put;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class Api {
    /** One command: params (the request's json, or a payload section's params) and the signed-in sid. */
    public interface Command { JSONObject run(JSONObject p, String login) throws Exception; }

    /** A handled error: the envelope gets a status other than success and this message. */
    public static class Fail extends Exception { public Fail(String m) { super(m); } }

    static final Instant FAR = Instant.parse("2100-01-01T00:00:00Z");
    final Store st;
    final Map<String, Command> commands = new LinkedHashMap<>();
    public final List<String> abTokens = new ArrayList<>();
    public final LibraryApi library = new LibraryApi(this);

    Api(Store st) {
        this.st = st;
        register("getBasicData", this::getBasicData);
        register("getIcon", (p, l) -> {
            String icon = icon(l);
            return obj("icon", icon, "photo", icon);
        });
        register("getSchedule", this::getSchedule);
        register("openSchedule", this::openSchedule);
        register("saveSchedule", this::saveSchedule);
        register("deleteSchedule", (p, l) -> delete("deleteSchedule", p, l));
        register("openAction", this::openAction);
        register("saveAction", this::saveAction);
        register("deleteAction", (p, l) -> delete("deleteAction", p, l));
        register("replySchedule", this::replySchedule);
        register("shainSelect", this::shainSelect);
        register("groupSelect", this::groupSelect);
        register("itemSelect", this::itemSelect);
        register("openNearItemsDlg", this::openNearItemsDlg);
        register("loadFile", this::loadFile);
        register("makeAbToken", (p, l) -> {
            String t = UUID.randomUUID().toString().replace("-", "");
            abTokens.add(t);
            return obj("abToken", t);
        });
    }

    /** Adds or replaces a command; payload calls (com:cmd:n) reach the same table. */
    public void register(String name, Command c) { commands.put(name, c); }

    JSONObject run(String name, JSONObject p, String login) throws Exception {
        Command c = commands.get(name);
        if (c == null) throw new Fail("不明なコマンドです: " + name);
        synchronized (st) {
            try { return c.run(p, login); } catch (java.time.DateTimeException e) { throw new Fail("日付の形式が正しくありません"); }
        }
    }

    // ---- basic data ----
    JSONObject getBasicData(JSONObject p, String login) {
        JSONObject b = Store.copy(st.data.optJSONObject("basicData")), u = st.user(login);
        put(b, "sid", login); put(b, "sname", u.optString("name")); put(b, "gname", st.groupName(u.optString("gid")));
        put(b, "timezonediff", st.data.optString("timezonediff"));
        return obj("basicData", b, "scheduleConfig", st.scheduleConfig(), "actionConfig", st.data.optJSONObject("actionConfig"));
    }

    /** A solid square PNG placeholder, Base64. */
    static String png(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The user's own image: a square in the colour data.json gives the user. */
    String icon(String sid) throws Exception { return png(Integer.parseInt(st.user(sid).optString("icon").substring(1), 16)); }

    // ---- schedules ----
    JSONObject getSchedule(JSONObject p, String login) {
        String viewer = p.optString("sid").isEmpty() ? login : p.optString("sid");
        JSONArray list = new JSONArray(), inform = new JSONArray();
        if (p.has("datatype")) {
            JSONObject r = st.get(p.optString("datatype"), p.optString("datakey"));
            if (r != null) for (JSONObject it : st.items(r, viewer, login, Instant.EPOCH, horizon(r))) list.put(it);
            return obj("schedule", list);
        }
        Instant from = Repeat.parse(p.optString("start"), st.zone), to = Repeat.parse(p.optString("end"), st.zone).plus(Duration.ofDays(1));
        Instant now = Instant.now();
        for (JSONObject r : new ArrayList<>(st.records().values())) {
            for (JSONObject it : st.items(r, viewer, login, from, to)) list.put(it);
            if (!viewer.equals(login) || !"1".equals(r.optString("before_use")) || !st.involves(r, login)) continue;
            int min = Repeat.toInt(r.optString("before_timing"), 0);
            for (Repeat.Occ o : Repeat.expand(r, st.zoneOf(r), from, to)) {
                Instant alarm = o.start().minus(Duration.ofMinutes(min));
                if (!alarm.isAfter(now)) continue;
                String hm = Repeat.GMT14.withZone(st.zoneOf(r)).format(o.start()).substring(8, 12);
                inform.put(obj("ukey", ukey(r, o), "adv_alarmtime", Repeat.gmt(alarm),
                        "message", hm.substring(0, 2) + ":" + hm.substring(2) + " " + r.optString("sc_title")));
            }
        }
        return obj("schedule", list, "informBefore", inform, "kwdSctId", st.keywordStrip());
    }

    /** End of the window a datakey lookup expands a series over. */
    Instant horizon(JSONObject r) {
        if (!"1".equals(r.optString("sc_loop"))) return FAR;
        Instant s = Repeat.parse(r.optString("sc_sdate"), st.zone), now = Instant.now();
        return (s.isAfter(now) ? s : now).plus(Duration.ofDays(730));
    }

    static String ukey(JSONObject r, Repeat.Occ o) {
        String k = r.optString("datatype") + "::" + r.optString("id");
        return "1".equals(r.optString("sc_loop")) ? k + "::" + Repeat.gmt(o.start()) : k;
    }

    static JSONObject result(String status, List<String> messages) { return obj("status", status, "message", new JSONArray(messages)); }

    static JSONObject error(String message) { return result("error", Collections.singletonList(message)); }

    /** The record a ukey names, or null. */
    JSONObject byUkey(String ukey) {
        String[] k = ukey.split("::");
        return k.length < 2 ? null : st.get(k[0], k[1]);
    }

    /** The occurrence a ukey names: its third part, else the first one of a series, else the record's own dates. */
    Repeat.Occ occurrence(JSONObject r, String ukey) {
        String[] k = ukey.split("::");
        Instant s = Repeat.parse(r.optString("sc_sdate"), st.zone), e = Repeat.parse(r.optString("sc_edate"), st.zone);
        if (k.length >= 3) { Instant os = Repeat.parse(k[2], st.zone); return new Repeat.Occ(os, os.plus(Duration.between(s, e))); }
        List<Repeat.Occ> all = Repeat.expand(r, st.zoneOf(r), s, horizon(r));
        return all.isEmpty() ? new Repeat.Occ(s, e) : all.get(0);
    }

    JSONObject openSchedule(JSONObject p, String login) {
        JSONObject r = byUkey(p.optString("ukey"));
        if (r == null || !"schedule".equals(r.optString("datatype")))
            return obj("openSchedule", error("該当する予定が見つかりません"));
        if ("1".equals(r.optString("sc_secret")) && !st.involves(r, login))
            return obj("openSchedule", error("この予定は非公開です"));
        Repeat.Occ o = occurrence(r, p.optString("ukey"));
        JSONObject d = new JSONObject();
        for (String f : Store.SC_FIELDS) put(d, f, r.opt(f) == null ? "" : r.opt(f));
        put(d, "sc_sdate", Repeat.gmt(o.start())); put(d, "sc_edate", Repeat.gmt(o.end()));
        put(d, "app_s_id", st.nameWithGroup(r.optString("s_id")));
        put(d, "app_sc_share_to", named(r.optJSONArray("sc_share_to"), "users"));
        put(d, "app_sc_group_to", named(r.optJSONArray("sc_group_to"), "groups"));
        put(d, "app_sc_item_to", named(r.optJSONArray("sc_item_to"), "items"));
        JSONArray attach = new JSONArray(), ids = r.optJSONArray("attach");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject f = st.find(st.data.optJSONArray("files"), "id", ids.optString(i));
            if (f != null) attach.put(obj("id", f.optString("id") + "@" + r.optString("datatype"), "name", f.optString("name"),   // "file@folder", as DownloadFile reads it
                    "size", String.valueOf(f.optString("text").getBytes(StandardCharsets.UTF_8).length)));
        }
        put(d, "app_sc_attach", attach);
        for (String f : new String[]{"sc_secret_to", "app_sc_visitor", "app_sc_receptionist_to", "app_sc_mailto"}) put(d, f, new JSONArray());
        JSONObject before = st.find(st.data.optJSONObject("scheduleConfig").optJSONObject("sc_before").optJSONArray("sub_choices"),
                "id", r.optString("before_timing"));
        put(d, "app_sc_before", "1".equals(r.optString("before_use")) && before != null ? before.optString("name") : "");
        put(d, "app_sc_informvisitor", "");
        put(d, "saveJoinFlg", "");
        put(d, "app_sc_item_near", d.optJSONArray("app_sc_item_to").length() > 0 ? "1" : "0");
        put(d, "upddt", r.optString("upddt"));
        String acc = st.canEdit(r, login) ? "1" : "0";
        String join = login.equals(r.optString("s_id")) ? "0" : Store.has(r.optJSONArray("sc_share_to"), login) ? "2" : "1";
        JSONObject res = result("success", Collections.<String>emptyList());
        put(res, "data", d); put(res, "hasAccUpdate", acc); put(res, "hasAccDelete", acc);
        put(res, "useJoinBtn", join); put(res, "reply", reply(r, login));
        return obj("openSchedule", res);
    }

    /** [{id, name}] for ids from a data.json list ("users" gets "name（group）"). */
    JSONArray named(JSONArray ids, String list) {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.optString(i);
            JSONObject m = st.find(st.data.optJSONArray(list), list.equals("users") ? "sid" : "id", id);
            if (m != null) out.put(obj("id", id, "name", list.equals("users") ? st.nameWithGroup(id) : m.optString("name")));
        }
        return out;
    }

    static String replyText(String status) { return "1".equals(status) ? "出席" : "2".equals(status) ? "欠席" : ""; }

    /** Attendance requests go to everyone the schedule is shared with; answers are kept per sid. */
    JSONObject reply(JSONObject r, String login) {
        JSONArray share = r.optJSONArray("sc_share_to");
        if (share == null || share.length() == 0) return obj("exists", "0");
        JSONObject replies = r.optJSONObject("replies") == null ? new JSONObject() : r.optJSONObject("replies");
        JSONArray list = new JSONArray();
        for (int i = 0; i < share.length(); i++) {
            JSONObject m = replies.optJSONObject(share.optString(i));
            String status = m == null ? "" : m.optString("status");
            list.put(obj("s_name", st.userName(share.optString(i)), "scm_status", status.isEmpty() ? "未回答" : replyText(status),
                    "scm_date", m == null ? "" : m.optString("date"), "scm_note", m == null ? "" : m.optString("note")));
        }
        JSONObject res = obj("exists", "1", "list", list);
        if (Store.has(share, login) && !login.equals(r.optString("s_id"))) {
            JSONObject m = replies.optJSONObject(login);
            boolean need = m == null || m.optString("status").isEmpty();
            put(res, "myData", obj("needYesNo", need ? "1" : "0", "scm_status", m == null ? "" : replyText(m.optString("status")),
                    "scm_date", m == null ? "" : m.optString("date"), "scm_note", m == null ? "" : m.optString("note")));
            put(res, "headerMsg", need ? "出席の回答をお願いします" : "");
        }
        return res;
    }

    JSONObject replySchedule(JSONObject p, String login) throws Exception {
        JSONObject r = byUkey(p.optString("ukey"));
        if (r == null) throw new Fail("該当する予定が見つかりません");
        JSONObject replies = r.optJSONObject("replies") == null ? new JSONObject() : r.optJSONObject("replies");
        JSONObject m = replies.optJSONObject(login) == null ? new JSONObject() : replies.optJSONObject(login);
        if (!p.optString("status").isEmpty()) put(m, "status", p.optString("status"));
        put(m, "note", p.optString("comment"));
        put(m, "date", Repeat.gmt(Instant.now()));
        put(replies, login, m);
        put(r, "replies", replies);
        if ("1".equals(p.optString("remove"))) put(r, "sc_share_to", without(r.optJSONArray("sc_share_to"), login));
        Store.touch(r);
        return obj("replySchedule", result("success", Collections.<String>emptyList()));
    }

    static JSONArray without(JSONArray a, String v) {
        JSONArray out = new JSONArray();
        for (int i = 0; a != null && i < a.length(); i++) if (!v.equals(a.optString(i))) out.put(a.optString(i));
        return out;
    }

    JSONObject saveSchedule(JSONObject p, String login) throws Exception {
        String ukey = p.optString("ukey");
        String[] k = ukey.split("::");
        JSONObject d = new JSONObject(p.optString("data", "{}"));
        boolean isNew = k.length < 2 || "0".equals(k[1]);
        JSONObject old = isNew ? null : st.get("schedule", k[1]);
        if (!isNew && old == null) return obj("saveSchedule", error("該当する予定が見つかりません"));
        String joinFlg = d.optString("saveJoinFlg");
        if (old != null && !st.canEdit(old, login)) {
            if (joinFlg.isEmpty()) return obj("saveSchedule", error("この予定を編集する権限がありません"));
            JSONArray share = without(old.optJSONArray("sc_share_to"), login);   // join ("1") or leave ("2") only
            if ("1".equals(joinFlg)) share.put(login);
            put(old, "sc_share_to", share);
            Store.touch(old);
            return saved(old, Collections.<String>emptyList());
        }
        if (old != null && "1".equals(p.optString("needUpddtCheck")) && !p.optString("appliUpddt").isEmpty()
                && p.optString("appliUpddt").compareTo(old.optString("upddt")) < 0)
            return obj("saveSchedule", result("confirm", Collections.singletonList("他のユーザーによって更新されています。上書きしますか？")));
        boolean one = old != null && k.length >= 3 && !p.optString("sc_pid").isEmpty();
        JSONObject r = old == null ? obj("s_id", login, "sc_sdate_tz", st.tzId(st.zone.getTotalSeconds()), "sc_share_to", new JSONArray(),
                "sc_group_to", new JSONArray(), "sc_item_to", new JSONArray(), "attach", new JSONArray()) : Store.copy(old);
        for (String f : Store.SC_FIELDS) if (d.has(f)) put(r, f, d.opt(f));
        if (one || !"1".equals(r.optString("sc_loop"))) {
            put(r, "sc_loop", "0");
            for (String f : new String[]{"sc_interval", "sc_intervalvalue", "sc_intervalcond", "sc_term", "sc_lastdate", "sc_termcond", "exdates"}) r.remove(f);
        }
        List<String> errors = validate(r);
        if (!errors.isEmpty()) return obj("saveSchedule", result("error", errors));
        JSONObject target;
        if (one) {
            JSONArray ex = old.optJSONArray("exdates") == null ? new JSONArray() : old.optJSONArray("exdates");
            put(old, "exdates", ex.put(k[2]));
            Store.touch(old);
            r.remove("replies");
        }
        if (old == null || one) target = st.create("schedule", r.optString("s_id"));
        else target = old;
        for (String f : keys(r)) if (!f.equals("id") && !f.equals("datatype")) put(target, f, r.opt(f));
        if (old != null && !one) for (String f : keys(old)) if (!r.has(f)) old.remove(f);
        Store.touch(target);
        return saved(target, overlapCautions(target));
    }

    static String[] keys(JSONObject o) { return o.keySet().toArray(new String[0]); }

    JSONObject saved(JSONObject r, List<String> cautions) {
        Repeat.Occ first = occurrence(r, "");
        JSONObject res = result(cautions.isEmpty() ? "success" : "successButCaution", cautions);
        put(res, "key", r.optString("id")); put(res, "sdate", Repeat.gmt(first.start()));
        return obj("saveSchedule", res);
    }

    List<String> validate(JSONObject r) {
        List<String> e = new ArrayList<>();
        JSONObject conf = st.data.optJSONObject("scheduleConfig");
        String sct = r.optString("sct_id");
        if (r.optString("sc_title").trim().isEmpty() && (sct.isEmpty() || "0".equals(sct)))
            e.add(conf.optJSONObject("sc_title").optString("sub_title") + "：入力されていません");
        if (!r.optString("sc_sdate").matches("\\d{8,14}") || !r.optString("sc_edate").matches("\\d{8,14}"))
            e.add(conf.optJSONObject("sc_sdate").optString("sub_title") + "：入力されていません");
        else if (Repeat.parse(r.optString("sc_sdate"), st.zone).isAfter(Repeat.parse(r.optString("sc_edate"), st.zone)))
            e.add(conf.optJSONObject("sc_sdate").optString("sub_title") + "：開始と終了が逆転しています");
        else if ("1".equals(r.optString("sc_loop")) && "1".equals(r.optString("sc_term"))
                && (!r.optString("sc_lastdate").matches("\\d{8,14}")
                || Repeat.parse(r.optString("sc_lastdate"), st.zone).isBefore(Repeat.parse(r.optString("sc_sdate"), st.zone).minus(Duration.ofDays(1)))))
            e.add(conf.optJSONObject("sc_loop").optString("sub_title") + "：終了日が開始日より前です");
        return e;
    }

    /** A facility booked by another schedule at an overlapping time gives a caution (the save still stands). */
    List<String> overlapCautions(JSONObject r) {
        List<String> out = new ArrayList<>();
        JSONArray items = r.optJSONArray("sc_item_to");
        Instant s = Repeat.parse(r.optString("sc_sdate"), st.zone);
        List<Repeat.Occ> mine = Repeat.expand(r, st.zoneOf(r), s, horizon(r));
        for (int i = 0; items != null && i < items.length(); i++) {
            String item = items.optString(i);
            search:
            for (JSONObject o : st.records().values()) {
                if (o == r || !Store.has(o.optJSONArray("sc_item_to"), item)) continue;
                for (Repeat.Occ m : mine) {
                    if (!Repeat.expand(o, st.zoneOf(o), m.start(), m.end()).isEmpty()) {
                        out.add("設備「" + named(new JSONArray().put(item), "items").optJSONObject(0).optString("name") + "」は他の予定と重複しています");
                        break search;
                    }
                }
            }
        }
        return out;
    }

    JSONObject delete(String cmd, JSONObject p, String login) {
        String ukey = p.optString("ukey");
        JSONObject r = byUkey(ukey);
        if (r == null) return obj(cmd, error("該当するデータが見つかりません"));
        boolean owner = login.equals(r.optString("s_id"));
        if (!(owner || ("schedule".equals(r.optString("datatype")) && st.canEdit(r, login))))
            return obj(cmd, error("削除する権限がありません"));
        String[] k = ukey.split("::");
        if (k.length >= 3 && "1".equals(r.optString("sc_loop"))) {   // this occurrence only
            JSONArray ex = r.optJSONArray("exdates") == null ? new JSONArray() : r.optJSONArray("exdates");
            put(r, "exdates", ex.put(k[2]));
            Store.touch(r);
        } else {
            st.remove(r);
        }
        return obj(cmd, result("success", Collections.<String>emptyList()));
    }

    // ---- actions ----
    JSONObject openAction(JSONObject p, String login) {
        JSONObject r = byUkey(p.optString("ukey"));
        if (r == null || !"action".equals(r.optString("datatype")) || !(login.equals(r.optString("s_id")) || "1".equals(r.optString("ac_public"))))
            return obj("openAction", error("該当するアクションが見つかりません"));
        JSONObject d = new JSONObject();
        for (String f : Store.AC_FIELDS) put(d, f, r.optString(f));
        put(d, "app_ac_attach", new JSONArray());
        String acc = login.equals(r.optString("s_id")) ? "1" : "0";
        JSONObject res = result("success", Collections.<String>emptyList());
        put(res, "data", d); put(res, "hasAccUpdate", acc); put(res, "hasAccDelete", acc);
        return obj("openAction", res);
    }

    JSONObject saveAction(JSONObject p, String login) throws Exception {
        String[] k = p.optString("ukey").split("::");
        JSONObject d = new JSONObject(p.optString("data", "{}"));
        boolean isNew = k.length < 2 || "0".equals(k[1]);
        JSONObject old = isNew ? null : st.get("action", k[1]);
        if (!isNew && (old == null || !login.equals(old.optString("s_id"))))
            return obj("saveAction", error(old == null ? "該当するアクションが見つかりません" : "編集する権限がありません"));
        JSONObject conf = st.data.optJSONObject("actionConfig");
        List<String> errors = new ArrayList<>();
        if (d.optString("ac_title").trim().isEmpty()) errors.add(conf.optJSONObject("ac_title").optString("sub_title") + "：入力されていません");
        if (!d.optString("ac_edate").matches("\\d{8,14}")) errors.add(conf.optJSONObject("ac_edate").optString("sub_title") + "：入力されていません");
        else if (!"1".equals(d.optString("ac_sdate_check")) && d.optString("ac_sdate").matches("\\d{8,14}")
                && d.optString("ac_sdate").compareTo(d.optString("ac_edate")) > 0)
            errors.add(conf.optJSONObject("ac_edate").optString("sub_title") + "：開始日が期限より後です");
        if (!errors.isEmpty()) return obj("saveAction", result("error", errors));
        JSONObject r = old == null ? st.create("action", login) : old;
        for (String f : Store.AC_FIELDS) if (d.has(f)) put(r, f, d.optString(f));
        if ("1".equals(d.optString("ac_sdate_check"))) put(r, "ac_sdate", "");
        Store.touch(r);
        JSONObject res = result("success", Collections.<String>emptyList());
        put(res, "key", r.optString("id")); put(res, "sdate", Repeat.gmt(st.actionStart(r)));
        return obj("saveAction", res);
    }

    // ---- pickers ----
    JSONObject shainSelect(JSONObject p, String login) {
        JSONArray out = new JSONArray(), users = st.data.optJSONArray("users");
        String gid = p.optString("gid"), word = p.optString("condWord").trim();
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (!gid.isEmpty() && !gid.equals(u.optString("gid"))) continue;
            if (!word.isEmpty() && !u.optString("name").replace(" ", "").contains(word.replace(" ", "")) && !u.optString("loginid").contains(word)) continue;
            out.put(obj("id", u.optString("sid"), "name",
                    "addGname".equals(p.optString("formatStyle")) ? st.nameWithGroup(u.optString("sid")) : u.optString("name")));
        }
        return obj("shain", out);
    }

    JSONObject groupSelect(JSONObject p, String login) {
        JSONArray out = new JSONArray(), groups = st.data.optJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.optJSONObject(i);
            if (g.optString("name").contains(p.optString("condWord").trim())) out.put(obj("id", g.optString("id"), "name", g.optString("name")));
        }
        return obj("group", out);
    }

    JSONObject itemSelect(JSONObject p, String login) throws Exception {
        JSONObject d = p.optString("data").startsWith("{") ? new JSONObject(p.optString("data")) : new JSONObject();
        String self = p.optString("ukey").split("::").length >= 2 ? p.optString("ukey").split("::")[1] : "";
        boolean timed = d.optString("sc_sdate").matches("\\d{8,14}") && d.optString("sc_edate").matches("\\d{8,14}");
        Instant s = timed ? Repeat.parse(d.optString("sc_sdate"), st.zone) : null, e = timed ? Repeat.parse(d.optString("sc_edate"), st.zone) : null;
        JSONArray out = new JSONArray(), items = st.data.optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.optJSONObject(i);
            String region = p.optString("i_region"), cat = p.optString("ic_id");
            if (!region.isEmpty() && !"-1".equals(region) && !region.equals(it.optString("region"))) continue;
            if (!cat.isEmpty() && !"-1".equals(cat) && !cat.equals(it.optString("category"))) continue;
            if (!it.optString("name").contains(p.optString("keyword").trim())) continue;
            boolean overlap = false;
            for (JSONObject r : st.records().values())
                if (timed && !r.optString("id").equals(self) && Store.has(r.optJSONArray("sc_item_to"), it.optString("id"))
                        && !Repeat.expand(r, st.zoneOf(r), s, e).isEmpty()) overlap = true;
            out.put(obj("id", it.optString("id"), "name", it.optString("name"), "isOverlap", overlap ? "1" : "0"));
        }
        JSONObject res = obj("nicitem", out);
        if ("1".equals(p.optString("getNarrowData"))) {
            put(res, "i_region", withAll(st.data.optJSONArray("regions"), "地域"));
            put(res, "ic_id", withAll(st.data.optJSONArray("itemCategories"), "カテゴリ"));
        }
        return res;
    }

    static JSONArray withAll(JSONArray list, String label) {
        JSONArray out = new JSONArray().put(obj("id", "-1", "name", label));
        for (int i = 0; i < list.length(); i++) out.put(list.optJSONObject(i));
        return out;
    }

    /** Other facilities in the regions of the schedule's facilities, as a small HTML list. */
    JSONObject openNearItemsDlg(JSONObject p, String login) {
        JSONObject r = byUkey(p.optString("ukey"));
        JSONArray mine = r == null ? null : r.optJSONArray("sc_item_to"), items = st.data.optJSONArray("items");
        StringBuilder html = new StringBuilder();
        for (int i = 0; mine != null && i < items.length(); i++) {
            JSONObject it = items.optJSONObject(i);
            if (Store.has(mine, it.optString("id"))) continue;
            for (int j = 0; j < mine.length(); j++) {
                JSONObject m = st.find(items, "id", mine.optString(j));
                if (m != null && m.optString("region").equals(it.optString("region"))) {
                    html.append("<li>").append(it.optString("name")).append("</li>");
                    break;
                }
            }
        }
        if (html.length() == 0) return obj("openNearItemsDlg", obj("status", "error", "message", new JSONArray().put("近くの設備はありません"), "url", "", "html", ""));
        JSONObject res = result("success", Collections.<String>emptyList()), b = st.data.optJSONObject("basicData");
        put(res, "url", b.optString("url_clb") + "/nicitem/" + b.optString("url_clb_index") + "?p=form&key=" + mine.optString(0));   // the facility's page
        put(res, "html", "<html><body><ul>" + html + "</ul></body></html>");
        return obj("openNearItemsDlg", res);
    }

    /** A file from data.json (key "id" or "id@folder") in Base64 parts image0..N-1 (an error status when it is unknown). */
    JSONObject loadFile(JSONObject p, String login) {
        JSONObject f = st.find(st.data.optJSONArray("files"), "id", p.optString("key").split("@")[0]);
        if (f == null) return obj("status", "error", "message", "ファイルが見つかりません");
        String name = f.optString("name");
        return inParts(obj("name", name, "extension", name.substring(name.lastIndexOf('.') + 1), "contentstype", f.optString("contentstype")),
                f.optString("text").getBytes(StandardCharsets.UTF_8), 3 * 1024);
    }

    /** Puts the bytes into res as Base64 parts image0..N-1 of at most part bytes each, and split_count N. */
    static JSONObject inParts(JSONObject res, byte[] bytes, int part) {
        int n = Math.max(1, (bytes.length + part - 1) / part);
        put(res, "split_count", n);
        for (int i = 0; i < n; i++) {
            int from = i * part, to = Math.min(bytes.length, from + part);
            put(res, "image" + i, Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(bytes, from, to)));
        }
        return res;
    }
}
