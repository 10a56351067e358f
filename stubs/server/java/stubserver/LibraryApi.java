// Stand-in of the app's server (the "mobile API") for this project: the library module's payload
// commands (com:<cmd>:<n>). Pickers (choiceShain, choiceGroup, choiceCustomer: the commands a
// caller's NIChoiceMdl sends), geticon, downloadFileAndroid, and the notice detail actions
// (openFuncFeature, openReadCtl, readCtlToRead, whereMessageUpdate, knowledgePointUp/Save,
// circleindexCmtUpdate). Master data comes from data.json and library.json beside it; what a user
// does to a notice is kept per notice and user (state) and read back by the next open.
package stubserver;

import static stubserver.Store.obj;
import static stubserver.Store.put;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryApi {
    final Api api;
    final JSONObject lib;
    /** Icon update time (epoch seconds): the icons do not change while the server runs. */
    final long iconUpddt = System.currentTimeMillis() / 1000;
    /** "noticeKey:sid" -> what that user did: ms_status, read, kmp_point, kmp_body, ci_note. */
    public final Map<String, JSONObject> states = new ConcurrentHashMap<>();

    LibraryApi(Api api) {
        this.api = api;
        try {
            lib = new JSONObject(new String(Files.readAllBytes(StubServer.dataFile().resolveSibling("library.json")), StandardCharsets.UTF_8));
        } catch (Exception e) { throw new IllegalStateException(e); }
        api.register("choiceShain", this::choiceShain);
        api.register("choiceGroup", (p, l) -> {
            JSONArray groups = new JSONArray(api.st.data.optJSONArray("groups").toString()), mine = lib.optJSONArray("myGroups");
            for (int i = 0; "1".equals(p.optString("include_mygroup")) && i < mine.length(); i++)
                if (l.equals(mine.optJSONObject(i).optString("owner"))) groups.put(mine.optJSONObject(i));
            return choice(groups, "g@", p, null, null);
        });
        api.register("choiceCustomer", (p, l) -> choice(lib.optJSONArray("customers"), "c@", p, "1".equals(p.optString("only_mine")) ? "owner" : null, l));
        api.register("geticon", this::geticon);
        api.register("downloadFileAndroid", this::download);
        api.register("openFuncFeature", this::openFuncFeature);
        api.register("openReadCtl", (p, l) -> obj("status", state(p, l).optBoolean("read") ? 1 : 0));
        api.register("readCtlToRead", (p, l) -> { put(state(p, l), "read", true); return obj("msg", "既読にしました"); });
        api.register("whereMessageUpdate", (p, l) -> { put(state(p, l), "ms_status", p.optString("ms_status")); return obj("msg", "ステータスを変更しました"); });
        api.register("knowledgePointUp", (p, l) -> {
            JSONObject s = state(p, l);
            put(s, "kmp_point", s.optInt("kmp_point") + 1);
            return obj("point", s.optInt("kmp_point"), "msg", "ポイントを追加しました");
        });
        api.register("knowledgePointSave", (p, l) -> {
            JSONObject s = state(p, l);
            put(s, "kmp_point", Repeat.toInt(p.optString("kmp_point"), 0)); put(s, "kmp_body", p.optString("kmp_body"));
            return obj("kmp_point", s.optInt("kmp_point"), "kmp_body", s.optString("kmp_body"), "msg", "投票しました");
        });
        api.register("circleindexCmtUpdate", (p, l) -> { put(state(p, l), "ci_note", p.optString("ci_note")); return obj("msg", "コメントを保存しました"); });
    }

    /** A user's state of a notice. */
    public JSONObject state(String key, String sid) { return states.computeIfAbsent(key + ":" + sid, k -> new JSONObject()); }

    JSONObject state(JSONObject p, String login) throws Exception { return state(notice(p).optString("key"), login); }

    /** The notice named by the params' info {"key"}; Fail for an unknown notice. */
    JSONObject notice(JSONObject p) throws Exception {
        String key = new JSONObject(p.optString("info", "{}")).optString("key");
        JSONObject n = api.st.find(lib.optJSONArray("notices"), "key", key);
        if (n == null) throw new Api.Fail("お知らせが見つかりません");
        return n;
    }

    static boolean matches(String name, JSONObject p) {
        return name.replace(" ", "").contains(p.optString("term").trim().replace(" ", ""));
    }

    static boolean excluded(String id, JSONObject p) {
        return Arrays.asList(p.optString("excludeIds").split(",")).contains(id);
    }

    /** Employees {term, g_id ("g@<id>", a department, "g@0" the user's own, or a personal group), excludeIds} with their group as desc, and icon update times; needRecent "1" gives the recent people (isRecent 1) when there are any. */
    JSONObject choiceShain(JSONObject p, String login) {
        JSONArray out = new JSONArray(), users = api.st.data.optJSONArray("users");
        JSONObject upd = new JSONObject();
        String gid = p.optString("g_id").replace("g@", "");
        if (gid.equals("0")) gid = api.st.user(login).optString("gid");
        JSONObject mine = api.st.find(lib.optJSONArray("myGroups"), "id", gid);
        List<String> recent = "1".equals(p.optString("needRecent")) ? recent(login) : new ArrayList<>();
        if (!recent.isEmpty()) users = new JSONArray();
        for (String sid : recent) users.put(api.st.user(sid));
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            String id = "s@" + u.optString("sid"), name = u.optString("name");
            boolean inGroup = mine != null ? Store.has(mine.optJSONArray("members"), u.optString("sid")) : gid.equals(u.optString("gid"));
            if (!matches(name, p) || excluded(id, p) || (!gid.isEmpty() && !inGroup)) continue;
            out.put(obj("id", id, "name", name, "desc", api.st.groupName(u.optString("gid")), "nameChoiced", name));
            put(upd, "sl_" + u.optString("sid"), String.valueOf(iconUpddt));
        }
        return obj("data", out, "isRecent", recent.isEmpty() ? 0 : 1, "iconupddt", upd);
    }

    /** The people the user shares schedules with, those of the latest updated schedule first. */
    List<String> recent(String login) {
        List<JSONObject> records = new ArrayList<>(api.st.records().values());
        Collections.reverse(records);
        records.sort(Comparator.comparing((JSONObject r) -> r.optString("upddt")).reversed());
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject r : records) {
            JSONArray share = r.optJSONArray("sc_share_to");
            if (!login.equals(r.optString("s_id")) && !Store.has(share, login)) continue;
            out.add(r.optString("s_id"));
            for (int i = 0; share != null && i < share.length(); i++) out.add(share.optString(i));
        }
        out.remove(login);
        return new ArrayList<>(out);
    }

    /** Groups or customers {term, excludeIds[, only_mine]} as {data:[{id, name, nameChoiced}]}. */
    JSONObject choice(JSONArray list, String prefix, JSONObject p, String ownerField, String login) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            String id = prefix + o.optString("id"), name = o.optString("name");
            if (!matches(name, p) || excluded(id, p) || (ownerField != null && !login.equals(o.optString(ownerField)))) continue;
            out.put(obj("id", id, "name", name, "nameChoiced", name));
        }
        return obj("data", out);
    }

    /** Icons of the comma-separated sids: {"sl_<sid>": {upddt, data (Base64 PNG)}}. */
    JSONObject geticon(JSONObject p, String login) throws Exception {
        JSONObject out = new JSONObject();
        for (String sid : p.optString("sids").split(","))
            if (api.st.user(sid) != null) put(out, "sl_" + sid, obj("upddt", iconUpddt, "data", api.icon(sid)));
        return out;
    }

    /** A file of data.json (text) or library.json (image drawn in its colour), in 32-byte Base64 parts. */
    public JSONObject download(JSONObject p, String login) throws Exception {
        String key = p.optString("filekey"), type;
        JSONObject f = api.st.find(api.st.data.optJSONArray("files"), "id", key), img = api.st.find(lib.optJSONArray("images"), "id", key);
        byte[] bytes;
        if (f != null) { bytes = f.optString("text").getBytes(StandardCharsets.UTF_8); type = f.optString("contentstype"); }
        else if (img != null) { bytes = Base64.getDecoder().decode(Api.png(Integer.parseInt(img.optString("color").substring(1), 16))); type = "image/png"; f = img; }
        else return obj("status", "error", "message", "ファイルが見つかりません");
        return Api.inParts(obj("name", f.optString("name"), "contentstype", type), bytes, 32);
    }

    /** The notice's content, with the buttons and form values that this user's state calls for. */
    JSONObject openFuncFeature(JSONObject p, String login) throws Exception {
        JSONObject n = notice(p), s = state(n.optString("key"), login);
        JSONArray data = new JSONArray().put(obj("type", "textarea", "value", n.optString("body")));
        if (n.has("tel")) data.put(obj("type", "tel", "value", n.optString("tel")));
        JSONArray attach = new JSONArray();
        for (int i = 0; n.has("attach") && i < n.optJSONArray("attach").length(); i++) {
            JSONObject f = api.st.find(api.st.data.optJSONArray("files"), "id", n.optJSONArray("attach").optString(i));
            attach.put(obj("filename", f.optString("name"), "name", f.optString("name"), "filekey", f.optString("id"), "img", 0));
        }
        if (attach.length() > 0) data.put(obj("type", "attach", "value", attach));
        JSONObject res = obj("data", data, "msg", "");
        switch (n.optString("func")) {
            case "message":
                String st = s.optString("ms_status", "0");
                put(res, "btnDisp", obj("unconfirmed", st.equals("0") ? 0 : 1, "confirming", st.equals("1") ? 0 : 1, "confirmed", st.equals("2") ? 0 : 1));
                break;
            case "knowledge":
                put(res, "btnDisp", obj("pointup", 1, "vote", 1));
                put(res, "voteform", obj("value", obj("kmp_point", s.has("kmp_point") ? String.valueOf(s.optInt("kmp_point")) : "", "kmp_body", s.optString("kmp_body"))));
                put(res, "config", obj("pointup", obj("sub_title", "1ポイント"), "vote", obj("sub_title", "投票する")));
                break;
            case "circleindex":
                put(res, "btnDisp", obj("chkmsg", 1));
                put(res, "chkmsg", obj("config", obj("ci_note", obj("sub_title", "コメント")), "value", obj("ci_note", s.optString("ci_note", n.optString("ci_note")))));
                break;
            default:
        }
        return res;
    }
}
