// Stand-in of the app's server (the "mobile API") for this project: master data read from
// stubs/server/data.json and the in-memory store of schedules, actions and other data types, with
// the JSON shapes the client reads (ScheduleLoader, SC_ScheduleData, ScheduleFormMdl, ActionFormMdl).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Records are JSONObjects keyed "datatype::id"; schedules keep the fields the client posts. */
public class Store {
    static final String[] SC_FIELDS = {"sct_id", "sc_title", "sc_day", "sc_sdate", "sc_edate", "sc_sdate_tz",
            "sc_edate_tz", "sc_loop", "sc_interval", "sc_intervalvalue", "sc_intervalcond", "sc_term", "sc_lastdate",
            "sc_termcond", "s_id", "sc_secret", "sc_status", "sc_place", "sc_body", "sc_share_to", "sc_group_to",
            "sc_item_to", "before_use", "before_timing"};
    static final String[] AC_FIELDS = {"ac_public", "ac_status", "ac_category", "ac_title", "ac_edate", "ac_sdate",
            "ac_priority", "ac_body"};

    public final JSONObject data;
    public final ZoneOffset zone;
    private final Map<String, JSONObject> records = new LinkedHashMap<>();
    private int nextId = 1;

    public Store(Path dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        zone = ZoneOffset.ofTotalSeconds(Integer.parseInt(data.optString("timezonediff")));
        JSONArray seeds = data.optJSONArray("seeds");
        for (int i = 0; i < seeds.length(); i++) seed(seeds.optJSONObject(i));
    }

    // ---- records ----
    public synchronized Map<String, JSONObject> records() { return records; }

    public synchronized JSONObject get(String datatype, String id) { return records.get(datatype + "::" + id); }

    public synchronized JSONObject create(String datatype, String owner) {
        JSONObject r = new JSONObject();
        put(r, "datatype", datatype);
        put(r, "id", String.valueOf(nextId++));
        put(r, "s_id", owner);
        records.put(datatype + "::" + r.optString("id"), r);
        return r;
    }

    public synchronized void remove(JSONObject r) { records.remove(r.optString("datatype") + "::" + r.optString("id")); }

    /** Stamps the record's update date (GMT yyyyMMddHHmmss), which needUpddtCheck compares. */
    static void touch(JSONObject r) { put(r, "upddt", Repeat.gmt(Instant.now())); }

    private void seed(JSONObject s) {
        LocalDate month = LocalDate.now(zone).withDayOfMonth(1), today = LocalDate.now(zone);
        LocalDate d1 = s.has("offset") ? today.plusDays(s.optInt("offset")) : month.plusDays(s.optInt("day", 1) - 1);
        LocalDate d2 = s.has("end_day") ? month.plusDays(s.optInt("end_day") - 1) : d1;
        boolean allday = s.optBoolean("allday");
        Instant st = d1.atTime(allday ? LocalTime.MIDNIGHT : LocalTime.parse(s.optString("start", "09:00"))).toInstant(zone);
        Instant en = allday ? d2.plusDays(1).atStartOfDay(zone).toInstant()
                : d2.atTime(LocalTime.parse(s.optString("end", "10:00"))).toInstant(zone);
        JSONObject r = create(s.optString("datatype"), s.optString("owner"));
        if ("action".equals(s.optString("datatype"))) {
            put(r, "ac_public", "0"); put(r, "ac_status", "0"); put(r, "ac_category", "1"); put(r, "ac_priority", "2");
            put(r, "ac_title", s.optString("title")); put(r, "ac_body", s.optString("body"));
            put(r, "ac_sdate", Repeat.gmt(d1.atStartOfDay(zone).toInstant()));
            put(r, "ac_edate", Repeat.gmt(d2.atStartOfDay(zone).toInstant()));
        } else {
            put(r, "sct_id", s.optString("sct_id")); put(r, "sc_title", s.optString("title"));
            put(r, "sc_day", allday ? "1" : "0"); put(r, "sc_status", "0"); put(r, "sc_secret", "0");
            put(r, "sc_sdate", Repeat.gmt(st)); put(r, "sc_edate", Repeat.gmt(en));
            put(r, "sc_sdate_tz", tzId(zone.getTotalSeconds())); put(r, "sc_edate_tz", tzId(zone.getTotalSeconds()));
            put(r, "sc_place", s.optString("place")); put(r, "sc_body", s.optString("body"));
            put(r, "url", s.optString("url"));
            put(r, "before_use", s.has("before") ? "1" : "0"); put(r, "before_timing", s.optString("before"));
            put(r, "sc_share_to", s.has("share") ? s.optJSONArray("share") : new JSONArray());
            put(r, "sc_item_to", s.has("items") ? s.optJSONArray("items") : new JSONArray());
            put(r, "attach", s.has("attach") ? s.optJSONArray("attach") : new JSONArray());
            put(r, "sc_group_to", new JSONArray());
            JSONObject loop = s.optJSONObject("loop");
            put(r, "sc_loop", loop == null ? "0" : "1");
            if (loop != null) {
                put(r, "sc_interval", loop.optString("interval")); put(r, "sc_intervalvalue", loop.optString("value", "1"));
                put(r, "sc_intervalcond", loop.optString("cond")); put(r, "sc_termcond", "");
                put(r, "sc_term", loop.has("last_day") ? "1" : "0");
                put(r, "sc_lastdate", loop.has("last_day")
                        ? Repeat.gmt(month.plusDays(loop.optInt("last_day") - 1).atStartOfDay(zone).toInstant()) : "");
            }
        }
        touch(r);
    }

    // ---- master data ----
    public JSONObject user(String sid) { return find(data.optJSONArray("users"), "sid", sid); }

    JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && value != null && value.equals(o.optString(key))) return o;
        }
        return null;
    }

    String userName(String sid) { JSONObject u = user(sid); return u == null ? "" : u.optString("name"); }

    String groupName(String gid) { JSONObject g = find(data.optJSONArray("groups"), "id", gid); return g == null ? "" : g.optString("name"); }

    /** "name（group）", the form ScheduleFormRefActivity.dataJoinOperation also builds. */
    String nameWithGroup(String sid) {
        JSONObject u = user(sid);
        return u == null ? "" : u.optString("name") + "（" + groupName(u.optString("gid")) + "）";
    }

    String keywordName(String sctId) {
        JSONObject k = find(data.optJSONArray("keywords"), "id", sctId);
        return k == null ? "" : k.optString("name");
    }

    String tzId(int diff) {
        JSONArray c = data.optJSONObject("scheduleConfig").optJSONObject("sc_timezone").optJSONArray("sub_choices");
        for (int i = 0; i < c.length(); i++) if (c.optJSONObject(i).optString("diff").equals(String.valueOf(diff))) return c.optJSONObject(i).optString("id");
        return "";
    }

    ZoneOffset zoneOf(JSONObject r) {
        JSONObject c = find(data.optJSONObject("scheduleConfig").optJSONObject("sc_timezone").optJSONArray("sub_choices"),
                "id", r.optString("sc_sdate_tz"));
        return c == null ? zone : ZoneOffset.ofTotalSeconds(Repeat.toInt(c.optString("diff"), zone.getTotalSeconds()));
    }

    /** scheduleConfig with the category keyword choices (sct_id) filled from data.json's keywords. */
    public JSONObject scheduleConfig() {
        JSONObject conf = copy(data.optJSONObject("scheduleConfig"));
        JSONArray choices = new JSONArray(), colors = new JSONArray(), kw = data.optJSONArray("keywords");
        for (int i = 0; i < kw.length(); i++) {
            JSONObject k = kw.optJSONObject(i);
            choices.put(obj("id", k.optString("id"), "name", k.optString("name")));
            colors.put(obj("id", k.optString("id"), "name", k.optString("color")));
        }
        JSONObject sct = conf.optJSONObject("sct_id");
        put(sct, "sub_choices", choices); put(sct, "sub_fullchoices", choices); put(sct, "sub_colors", colors);
        return conf;
    }

    /** kwdSctId: the drag-and-drop keyword strip of DragAndDropKwdView. */
    JSONArray keywordStrip() {
        JSONArray out = new JSONArray(), kw = data.optJSONArray("keywords");
        for (int i = 0; i < kw.length(); i++) {
            JSONObject k = kw.optJSONObject(i);
            out.put(obj("md_name", k.optString("name"), "app_fontColor", "#FFFFFF",
                    "app_backgroundColor", k.optString("color"), "fk_id", k.optString("id")));
        }
        return out;
    }

    // ---- visibility and rights ----
    static boolean has(JSONArray a, String v) { return a != null && a.toString().contains("\"" + v + "\""); }

    boolean involves(JSONObject r, String sid) {
        JSONObject u = user(sid);
        return sid.equals(r.optString("s_id")) || has(r.optJSONArray("sc_share_to"), sid)
                || (u != null && has(r.optJSONArray("sc_group_to"), u.optString("gid")));
    }

    boolean canEdit(JSONObject r, String login) {
        return login.equals(r.optString("s_id")) || has(r.optJSONArray("sc_share_to"), login);
    }

    // ---- calendar items (getSchedule) ----
    /** Occurrences of one record in [from, to) as schedule items shown in viewer's calendar. */
    List<JSONObject> items(JSONObject r, String viewer, String login, Instant from, Instant to) {
        List<JSONObject> out = new ArrayList<>();
        String type = r.optString("datatype");
        if ("action".equals(type)) {
            Instant s = actionStart(r), e = actionEnd(r);
            String owner = r.optString("s_id");   // its owner's calendar alone; others see it there when public
            if (Repeat.overlaps(s, e, from, to) && viewer.equals(owner)
                    && (login.equals(owner) || "1".equals(r.optString("ac_public"))))
                out.add(actionItem(r, s, e, viewer, login));
            return out;
        }
        if (!involves(r, viewer)) return out;
        for (Repeat.Occ o : Repeat.expand(r, zoneOf(r), from, to)) out.add(scheduleItem(r, o, viewer, login));
        return out;
    }

    private JSONObject base(JSONObject r, String ukey, Instant s, Instant e, String viewer) {
        long tz = zone.getTotalSeconds();
        return obj("ukey", ukey, "datatype", r.optString("datatype"), "datakey", r.optString("id"),
                "sdate", Repeat.gmt(s), "edate", Repeat.gmt(e), "sdateLocal", Repeat.gmt(s.plusSeconds(tz)),
                "edateLocal", Repeat.gmt(e.plusSeconds(tz)), "ownersid", r.optString("s_id"), "openurl", "1",
                "privacy", "0", "app_icon", new JSONArray(), "app_sid", viewer);
    }

    JSONObject scheduleItem(JSONObject r, Repeat.Occ o, String viewer, String login) {
        boolean loop = "1".equals(r.optString("sc_loop"));
        String ukey = r.optString("datatype") + "::" + r.optString("id") + (loop ? "::" + Repeat.gmt(o.start()) : "");
        JSONObject it = base(r, ukey, o.start(), o.end(), viewer);
        String kwd = keywordName(r.optString("sct_id")), t = r.optString("sc_title");
        boolean allday = "1".equals(r.optString("sc_day")) || "2".equals(r.optString("sc_status"));
        ZoneOffset z = zoneOf(r);
        boolean sameDay = o.start().atZone(z).toLocalDate().equals(o.end().minusSeconds(1).atZone(z).toLocalDate());
        boolean hidden = "1".equals(r.optString("sc_secret")) && !involves(r, login);
        JSONObject kw = find(data.optJSONArray("keywords"), "id", r.optString("sct_id"));
        put(it, "title", hidden ? "予定あり" : kwd.isEmpty() ? t : kwd + " " + t);
        put(it, "titleshort", hidden ? "予定あり" : t.isEmpty() ? kwd : t);
        put(it, "body", hidden ? "" : r.optString("sc_body"));
        put(it, "place", hidden ? "" : r.optString("sc_place"));
        put(it, "sdate_tz", r.optString("sc_sdate_tz"));
        put(it, "day", allday ? "1" : "0");
        put(it, "loop", loop ? "1" : "0");
        put(it, "secret", r.optString("sc_secret", "0"));
        put(it, "editable", "schedule".equals(r.optString("datatype")) && canEdit(r, login) ? "1" : "0");
        if (hidden) { put(it, "privacy", "1"); put(it, "openurl", "0"); }
        put(it, "backcolor", kw == null ? "#FFFFEA" : kw.optString("color"));
        put(it, "app_alldayDisp", allday || !sameDay ? "1" : "0");
        JSONArray groups = r.optJSONArray("sc_group_to");
        if (groups != null && groups.length() > 0) put(it, "app_icon", obj("sharegroup_w", 1));
        JSONArray share = r.optJSONArray("sc_share_to");
        put(it, "append", obj("sc_status", r.optString("sc_status"), "sct_id", r.optString("sct_id"), "sct_id_kwd", kwd,
                "sc_share", share != null && share.length() > 0 ? "1" : "0", "sc_group", groups != null && groups.length() > 0 ? "1" : "0",
                "saveJoinFlg", "", "url", r.optString("url")));
        return it;
    }

    Instant actionStart(JSONObject r) {
        String s = r.optString("ac_sdate").isEmpty() ? r.optString("ac_edate") : r.optString("ac_sdate");
        return Repeat.parse(s, zone).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant();
    }

    Instant actionEnd(JSONObject r) {
        Instant e = Repeat.parse(r.optString("ac_edate"), zone).atZone(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toInstant();
        return e.isAfter(actionStart(r)) ? e : actionStart(r).plus(Duration.ofDays(1));
    }

    JSONObject actionItem(JSONObject r, Instant s, Instant e, String viewer, String login) {
        JSONObject it = base(r, "action::" + r.optString("id"), s, e, viewer);
        DateTimeFormatter ymd = Repeat.YMD.withZone(zone);
        String sd = r.optString("ac_sdate");
        put(it, "title", r.optString("ac_title")); put(it, "titleshort", ""); put(it, "body", r.optString("ac_body"));
        put(it, "place", ""); put(it, "day", "1"); put(it, "secret", "0"); put(it, "editable", login.equals(r.optString("s_id")) ? "1" : "0");
        put(it, "status", r.optString("ac_status"));
        put(it, "append", obj("ac_sdate", sd.isEmpty() ? "" : ymd.format(Repeat.parse(sd, zone)),
                "ac_edate", ymd.format(Repeat.parse(r.optString("ac_edate"), zone)), "isproject", "0"));
        put(it, "backcolor", "#FFFFEA"); put(it, "app_alldayDisp", "1");
        return it;
    }

    // ---- helpers ----
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JSONObject o, String k, Object v) {
        try { o.put(k, v); } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }
}
