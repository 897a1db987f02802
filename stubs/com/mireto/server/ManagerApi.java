/*
 * Stand-in for the app's backend (see EduDispatcher): the paths of the school admin's and agent's statistics, video and speech practice.
 * An agent's schools are those in its areas (areaIds; areas are seed-common.json's, which CommonApi adds to the data) and its schoolIds.
 * Its data comes from seed-manager.json beside it (common questions, speech-test groups and passes);
 * people, schools and classes come from the shared data of EduDispatcher.
 */
package com.mireto.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

import static com.mireto.server.EduDispatcher.array;
import static com.mireto.server.EduDispatcher.copy;
import static com.mireto.server.EduDispatcher.format;
import static com.mireto.server.EduDispatcher.idOf;
import static com.mireto.server.EduDispatcher.json;
import static com.mireto.server.EduDispatcher.page;
import static com.mireto.server.EduDispatcher.pageModel;
import static com.mireto.server.EduDispatcher.status;
import static com.mireto.server.EduDispatcher.str;

class ManagerApi implements EduDispatcher.Api {

    final JsonObject data = load();

    @Override
    public MockResponse answer(EduDispatcher d, EduDispatcher.Req r) {
        switch (r.path) {
            case "/api/stats/school/activeDuration":
                return gradeDurations(d, r);
            case "/api/stats/user/dist/office":
                return schoolOffices(d, r);
            case "/api/stats/user/dist/role":
                return schoolRoles(d, r);
            case "/api/stats/user/dist/area":
                return areaDist(d, r, false);
            case "/api/stats/user/dist/school":
                return areaDist(d, r, true);
            case "/api/feedback/send":
                return feedbackSend(d, r);
            case "/api/sys/help/list":
                return helpList(r);
            case "/api/teacher/getBookTagContent":
                return r.param("itemId") == null ? null : itemContents(r);
            case "/api/voice/group/list":
                return voiceGroups(r);
            case "/api/voice/test/list":
                return voicePasses(r);
            case "/api/voice/test/info":
                return voicePass(r);
            case "/api/voice/test/answer":
                return voiceAnswer(r);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- 校管理员统计

    /**
     * GET /api/stats/school/activeDuration?schoolId=&activeType= ：各年级下各班级的学习时长（DurationList），
     * 按 seed.json 的 activeDurations 计（分钟），只算 activeType（day/week/month/year）期间内的记录
     */
    MockResponse gradeDurations(EduDispatcher d, EduDispatcher.Req r) {
        String from = periodStart(r.param("activeType"));
        JsonArray out = new JsonArray();
        for (JsonObject grade : d.offices.values()) {
            if (!"2".equals(str(grade, "type")) || !str(grade, "parentId").equals(r.param("schoolId"))) continue;
            JsonArray list = new JsonArray();
            for (JsonObject cls : d.offices.values()) {
                if (!"3".equals(str(cls, "type")) || !str(cls, "parentId").equals(str(grade, "id"))) continue;
                long minutes = 0;
                for (JsonElement e : array(d.seed, "activeDurations")) {
                    JsonObject a = e.getAsJsonObject();
                    JsonObject u = d.users.get(str(a, "userId"));
                    if (u == null || str(a, "date").compareTo(from) < 0) continue;
                    if (d.isUnder(str(u, "officeId"), str(cls, "id"))) minutes += a.get("minutes").getAsLong();
                }
                JsonObject o = new JsonObject();
                copy(cls, o, "id", "name");
                o.addProperty("duration", String.valueOf(minutes));
                o.addProperty("unit", "分钟");
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("gradeName", str(grade, "name"));
            o.add("list", list);
            out.add(o);
        }
        return json(200, out);
    }

    /** 统计期间的起始日 yyyy-MM-dd：day 今天，week 近 7 天，month 近 30 天，其余（year）近 365 天 */
    static String periodStart(String activeType) {
        int days = "day".equals(activeType) ? 1 : "week".equals(activeType) ? 7 : "month".equals(activeType) ? 30 : 365;
        return format(new Date(System.currentTimeMillis() - (days - 1) * 24L * 3600 * 1000)).substring(0, 10);
    }

    // ---------------------------------------------------------------- 代理商：地区、学校统计

    /**
     * GET /api/stats/user/dist/area|school?areaId=&filterName= ：地区的下一级地区（area）或地区下的学校（school）
     * 及各自的用户数（AreaTotal），名称含 filterName 的；total 为列出的用户数之和
     */
    MockResponse areaDist(EduDispatcher d, EduDispatcher.Req r, boolean schools) {
        List<JsonObject> rows = new ArrayList<>();
        if (schools) {
            for (JsonObject c : schoolsIn(d, r.param("areaId"))) rows.add(distRow(d, c, true));
        } else {
            for (JsonElement e : array(d.seed, "areas")) {
                if (str(e.getAsJsonObject(), "parentId").equals(r.param("areaId"))) rows.add(distRow(d, e.getAsJsonObject(), false));
            }
        }
        return json(200, areaTotal(rows, r.param("filterName")));
    }

    /** 地区 areaId 等于 ancestorId 或在其下（地区为 seed-common.json 的 areas，沿 parentId 向上） */
    static boolean areaUnder(EduDispatcher d, String areaId, String ancestorId) {
        String id = areaId;
        for (int i = 0; id != null && !id.isEmpty() && i < 10; i++) {
            if (id.equals(ancestorId)) return true;
            String parent = null;
            for (JsonElement e : array(d.seed, "areas")) {
                if (str(e.getAsJsonObject(), "id").equals(id)) parent = str(e.getAsJsonObject(), "parentId");
            }
            id = parent;
        }
        return false;
    }

    /** 地区（含下级地区）里的学校 */
    static List<JsonObject> schoolsIn(EduDispatcher d, String areaId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : d.companies.values()) {
            if (areaId != null && areaUnder(d, str(c, "areaId"), areaId)) out.add(c);
        }
        return out;
    }

    /** 代理商名下的学校：areaIds 各地区里的与 schoolIds 直接给的 */
    static List<JsonObject> agentSchools(EduDispatcher d, JsonObject agent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(agent, "areaIds")) {
            for (JsonObject c : schoolsIn(d, e.getAsString())) {
                if (!out.contains(c)) out.add(c);
            }
        }
        for (JsonElement e : array(agent, "schoolIds")) {
            JsonObject c = d.companies.get(e.getAsString());
            if (c != null && !out.contains(c)) out.add(c);
        }
        return out;
    }

    /** 学校的用户数 */
    static int userCount(EduDispatcher d, JsonObject school) {
        int sum = 0;
        for (JsonObject u : d.users.values()) {
            if (str(u, "companyId").equals(str(school, "id"))) sum++;
        }
        return sum;
    }

    /** 一行 AreaModel：学校（type 1，count 为班级数）或地区（type 为地区级别，count 为学校数），sum 为用户数 */
    static JsonObject distRow(EduDispatcher d, JsonObject place, boolean school) {
        int sum = 0;
        int count = 0;
        if (school) {
            sum = userCount(d, place);
            for (JsonObject of : d.offices.values()) {
                if ("3".equals(str(of, "type")) && d.isUnder(str(of, "id"), str(place, "id"))) count++;
            }
        } else {
            for (JsonObject c : schoolsIn(d, str(place, "id"))) {
                sum += userCount(d, c);
                count++;
            }
        }
        JsonObject o = new JsonObject();
        copy(place, o, "id", "name");
        o.addProperty("type", school ? "1" : str(place, "type"));
        o.addProperty("count", count);
        o.addProperty("sum", sum);
        return o;
    }

    /** AreaTotal：名称含 filter 的行与它们的用户数之和 */
    static JsonObject areaTotal(List<JsonObject> rows, String filter) {
        JsonArray datas = new JsonArray();
        int total = 0;
        for (JsonObject o : rows) {
            if (filter != null && !filter.isEmpty() && !str(o, "name").contains(filter)) continue;
            datas.add(o);
            total += o.get("sum").getAsInt();
        }
        JsonObject o = new JsonObject();
        o.add("datas", datas);
        o.addProperty("total", total);
        return o;
    }

    // ---------------------------------------------------------------- 代理商：学校统计

    /** GET /api/stats/user/dist/office?schoolId= ：学校各年级的用户数（AreaModel 的 sum） */
    MockResponse schoolOffices(EduDispatcher d, EduDispatcher.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject grade : d.offices.values()) {
            if (!"2".equals(str(grade, "type")) || !str(grade, "parentId").equals(r.param("schoolId"))) continue;
            int sum = 0;
            for (JsonObject u : d.users.values()) {
                if (d.isUnder(str(u, "officeId"), str(grade, "id"))) sum++;
            }
            JsonObject o = new JsonObject();
            copy(grade, o, "id", "name", "type");
            o.addProperty("sum", sum);
            out.add(o);
        }
        return json(200, out);
    }

    /** GET /api/stats/user/dist/role?schoolId= ：学校各角色的用户数（AreaModel 的 count），按 roleNames 分组 */
    MockResponse schoolRoles(EduDispatcher d, EduDispatcher.Req r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject u : d.users.values()) {
            if (!str(u, "companyId").equals(r.param("schoolId"))) continue;
            String role = str(u, "roleNames");
            counts.put(role, counts.containsKey(role) ? counts.get(role) + 1 : 1);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> en : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", en.getKey());
            o.addProperty("count", en.getValue());
            out.add(o);
        }
        return json(200, out);
    }

    // ---------------------------------------------------------------- 联系客服

    /** POST /api/feedback/send (userId, content, type, version) ：存入 seed.json 的 feedback，反馈记录里可见（MaFeedBack） */
    MockResponse feedbackSend(EduDispatcher d, EduDispatcher.Req r) {
        if (r.param("content") == null || r.param("content").trim().isEmpty()) return status(400, "内容不能为空");
        JsonObject o = new JsonObject();
        o.addProperty("id", UUID.randomUUID().toString());
        o.addProperty("userId", r.param("userId") != null ? r.param("userId") : idOf(r.user));
        o.addProperty("content", r.param("content"));
        o.addProperty("type", r.param("type"));
        o.addProperty("version", r.param("version"));
        o.addProperty("status", 0);
        o.addProperty("createDate", format(new Date()));
        if (!d.seed.has("feedback")) d.seed.add("feedback", new JsonArray());
        d.seed.getAsJsonArray("feedback").add(o);
        return json(200, o);
    }

    /** GET /api/sys/help/list?userId= ：常见问题（PageModel<MaNomalQueInfo>） */
    MockResponse helpList(EduDispatcher.Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(data, "help")) items.add(e.getAsJsonObject());
        JsonArray list = new JsonArray();
        for (JsonObject o : pageOf(items, r)) list.add(o);
        return json(200, pageModel(list, items.size()));
    }

    // ---------------------------------------------------------------- 语音测评

    /** GET /api/teacher/getBookTagContent?itemId= ：应用（如语音测评）下的目录，先序排列（BookContent：0 教材、1 单元、2 节） */
    MockResponse itemContents(EduDispatcher.Req r) {
        JsonObject trees = data.getAsJsonObject("itemContents");
        return json(200, trees.has(r.param("itemId")) ? trees.get(r.param("itemId")) : new JsonArray());
    }

    /** GET /api/voice/group/list?attrId=&pageNo=&pageSize= ：该节的关卡组（VoiceGroup：attr 与 groups 分页） */
    MockResponse voiceGroups(EduDispatcher.Req r) {
        List<JsonObject> items = new ArrayList<>();
        JsonObject attr = new JsonObject();
        for (JsonElement e : array(data, "voiceGroups")) {
            JsonObject g = e.getAsJsonObject();
            if (!str(g, "attrId").equals(r.param("attrId"))) continue;
            attr.addProperty("id", str(g, "attrId"));
            attr.addProperty("name", str(g, "attrName"));
            JsonObject o = new JsonObject();
            copy(g, o, "id", "title", "content");
            items.add(o);
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : pageOf(items, r)) list.add(o);
        JsonObject o = new JsonObject();
        o.add("attr", attr);
        o.add("groups", pageModel(list, items.size()));
        return json(200, o);
    }

    /**
     * GET /api/voice/test/list?groupId=&pageNo=&pageSize= ：组内关卡按 sort 排（PageModel<VoicePass>），
     * 带当前用户在该关的最好成绩（voiceTestStudent、star）；第一关之后，上一关最好成绩不到 70 的关卡锁住
     */
    MockResponse voicePasses(EduDispatcher.Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(data, "voicePasses")) {
            if (str(e.getAsJsonObject(), "groupId").equals(r.param("groupId"))) items.add(e.getAsJsonObject());
        }
        java.util.Collections.sort(items, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return a.get("sort").getAsInt() - b.get("sort").getAsInt();
            }
        });
        List<JsonObject> out = new ArrayList<>();
        int previous = 100;
        for (JsonObject pass : items) {
            JsonObject o = passOf(pass, idOf(r.user));
            o.addProperty("ifLocked", previous < 70);
            JsonObject best = o.getAsJsonObject("voiceTestStudent");
            previous = best == null ? 0 : best.get("overallScore").getAsInt();
            out.add(o);
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : pageOf(out, r)) list.add(o);
        return json(200, pageModel(list, out.size()));
    }

    /** GET /api/voice/test/info?testId= ：一关的内容（VoicePass） */
    MockResponse voicePass(EduDispatcher.Req r) {
        JsonObject pass = passById(r.param("testId"));
        if (pass == null) return status(404, "关卡不存在");
        return json(200, passOf(pass, idOf(r.user)));
    }

    /** POST /api/voice/test/answer (testId, answer=VoiceTestStudent JSON) ：存下该用户这一关的成绩，答存下的成绩（带 star） */
    MockResponse voiceAnswer(EduDispatcher.Req r) {
        if (passById(r.param("testId")) == null) return status(404, "关卡不存在");
        JsonObject answer;
        try {
            answer = new JsonParser().parse(r.param("answer")).getAsJsonObject();
        } catch (Exception e) {
            return status(400, "成绩格式不对");
        }
        int score = answer.has("overallScore") ? answer.get("overallScore").getAsInt() : 0;
        answer.addProperty("id", UUID.randomUUID().toString());
        answer.addProperty("star", score >= 85 ? 3 : score >= 70 ? 2 : score >= 55 ? 1 : 0);
        JsonObject o = new JsonObject();
        o.addProperty("testId", r.param("testId"));
        o.addProperty("userId", idOf(r.user));
        o.addProperty("createDate", format(new Date()));
        o.add("answer", answer);
        data.getAsJsonArray("voiceAnswers").add(o);
        return json(200, answer);
    }

    JsonObject passById(String id) {
        for (JsonElement e : array(data, "voicePasses")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** 关卡加上该用户的最好成绩 */
    JsonObject passOf(JsonObject pass, String userId) {
        JsonObject o = new JsonObject();
        copy(pass, o, "id", "content", "type", "remarks", "sort", "alphabet", "alphabetUs", "resource");
        JsonObject best = null;
        for (JsonElement e : array(data, "voiceAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "testId").equals(str(pass, "id")) || !str(a, "userId").equals(userId)) continue;
            JsonObject answer = a.getAsJsonObject("answer");
            if (best == null || answer.get("overallScore").getAsInt() > best.get("overallScore").getAsInt()) best = answer;
        }
        if (best != null) o.add("voiceTestStudent", best);
        return o;
    }

    /** 分页；pageSize 为 -1（或不大于 0）时取全部 */
    static List<JsonObject> pageOf(List<JsonObject> items, EduDispatcher.Req r) {
        return EduDispatcher.intParam(r, "pageSize", 1) <= 0 ? items : page(items, r);
    }

    static JsonObject load() {
        InputStream in = ManagerApi.class.getResourceAsStream("seed-manager.json");
        if (in == null) throw new IllegalStateException("seed-manager.json not found beside " + ManagerApi.class.getName());
        try {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
