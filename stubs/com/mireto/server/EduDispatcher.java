/*
 * Stand-in for the app's backend: routes each request by path to a small handler that reads or
 * changes the in-memory data (Gson JsonObjects loaded from seed.json) and answers in the JSON
 * shapes the app's models read. One signed-in user at a time: the token grant checks the
 * password and sets the current user; a request without a token counts as that user's.
 */
package com.mireto.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mireto.common.utils.AESCipher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class EduDispatcher extends Dispatcher {

    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    // 数据（来自 seed.json，运行中被修改）
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> companies = new LinkedHashMap<>();
    final Map<String, JsonObject> offices = new LinkedHashMap<>();
    final JsonObject seed;
    final JsonObject configs;
    final List<JsonObject> traces = new ArrayList<>();
    // 发布的安装包：平台 -> 内容
    final Map<String, byte[]> packages = new LinkedHashMap<>();
    // 上传的文件：资源 id -> 内容
    final Map<String, byte[]> files = new LinkedHashMap<>();

    // 令牌：同一时间只有一个登录用户
    final Map<String, String> accessTokens = new LinkedHashMap<>();
    final Map<String, String> refreshTokens = new LinkedHashMap<>();
    String currentUserId;

    /** 各业务的接口，按角色分文件；不认识的路径答 null */
    interface Api {
        MockResponse answer(EduDispatcher d, Req r);

        /** 调度器建好数据后调用一次：并入本文件的种子数据 */
        default void init(EduDispatcher d) {
        }
    }

    final Api[] apis = {new CommonApi(), new ClassroomApi(), new TeacherApi(), new StudentApi(), new ParentApi(), new ManagerApi()};

    public EduDispatcher(JsonObject seed) {
        this.seed = seed;
        String now = format(new Date());
        datesFromDaysAgo(seed);
        for (JsonElement e : array(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            // 有效期：validDays 天后（从启动时算起）
            if (!u.has("expiredDate") && u.has("validDays")) {
                long days = u.get("validDays").getAsLong();
                u.addProperty("expiredDate", format(new Date(System.currentTimeMillis() + days * 24L * 3600 * 1000)));
            }
            if (!u.has("activeDate")) u.addProperty("activeDate", now);
            users.put(u.get("id").getAsString(), u);
        }
        for (JsonElement e : array(seed, "companies")) {
            companies.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "offices")) {
            offices.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        if (!seed.has("configs")) seed.add("configs", new JsonObject());
        configs = seed.getAsJsonObject("configs");
        for (Api api : apis) api.init(this);
    }

    /** 一次请求：路径、参数（query 与表单合并）和所属用户 */
    static class Req {
        String method;
        String path;
        Map<String, String> params = new LinkedHashMap<>();
        // 非表单请求体（JSON、multipart）的原文，及其字节（multipart 里的文件）
        String body;
        byte[] bytes;
        JsonObject user;

        String param(String name) {
            return params.get(name);
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        Req r = new Req();
        r.method = request.getMethod();
        HttpUrl url = request.getRequestUrl();
        r.path = url.encodedPath();
        if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
        for (String name : url.queryParameterNames()) {
            r.params.put(name, url.queryParameter(name));
        }
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            HttpUrl form = HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
            if (form != null) {
                for (String name : form.queryParameterNames()) {
                    r.params.put(name, form.queryParameter(name));
                }
            }
        } else if (request.getBodySize() > 0) {
            r.bytes = request.getBody().readByteArray();
            r.body = new String(r.bytes, java.nio.charset.StandardCharsets.UTF_8);
        }
        try {
            if (r.path.startsWith("/userauth/oauth/token")) return token(r);
            // 令牌：带了就必须有效；不带则算当前登录用户
            String auth = request.getHeader("Authorization");
            String userId = currentUserId;
            if (auth != null && auth.startsWith("Bearer ")) {
                userId = accessTokens.get(auth.substring(7).trim());
                if (userId == null) {
                    return json(401, error("invalid_token", "Invalid access token"));
                }
            }
            r.user = userId == null ? null : users.get(userId);
            return route(r);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = error("Internal Server Error", String.valueOf(e));
            o.addProperty("status", 500);
            return json(500, o);
        }
    }

    MockResponse route(Req r) {
        boolean get = "GET".equals(r.method);
        switch (r.path) {
            case "/userauth/me":
                return me(r);
            case "/api/user/get":
                return userGet(r);
            case "/api/teacher/getClasses":
                return teacherClasses(r);
            case "/api/personal/config/list":
                return configList(r);
            case "/api/personal/config/update":
                return configUpdate(r);
            case "/api/act/list":
                return actList(r);
            case "/api/teacher/books/default/dispatch":
                return booksDispatch(r);
            case "/api/attr/tree/list":
                return attrTree(r);
            case "/api/user/getAllChildrenOfParent":
                return childrenOfParent(r);
            case "/api/user/getAllParentsOfStudent":
                return parentsOfStudent(r);
            case "/api/homework/getListByTeacher":
                return homeworkOfTeacher(r);
            case "/api/homework/getListByStudent":
                return homeworkOfStudent(r);
            case "/api/student/getHomeworkAndExamListByStudent":
                return homeworkAndExamOfStudent(r);
            case "/api/tcExamination/getExaminationsByTeacherId":
                return examsOfTeacher(r);
            case "/api/tcExamination/getExaminationsByStudentId":
                return examsOfStudent(r);
            case "/api/statistics/getStudentHomeworkAndExamCount":
                return homeworkCount(r);
            case "/api/voice/stats/score":
                return voiceScore(r);
            case "/api/user/office/children":
                return officeChildren(r);
            case "/api/stats/activeDuration":
                return activeDuration(r);
            case "/api/stats/resources":
                return statsResources(r);
            case "/api/stats/wrongQuestions":
                return statsWrongQuestions(r);
            case "/api/stats/user/dist/dispatch":
                return userDist(r);
            case "/api/stats/user/dist/rank":
                return agentRank(r);
            case "/api/feedback/list":
                return feedbackList(r);
            case "/bonus/point/account/getAccount":
                return pointAccount(r);
            case "/api/space/msg/read":
                return spaceMessages(r);
            case "/api/space/msg/like":
                if (!get) return spaceLike(r);
                break;
            case "/api/tcMobileVersion/getLatestVersionNumber":
                return latestVersion(r);
            case "/api/tcMobileVersion/downLoadNewApk":
                return newApk(r);
            case "/v3/ip":
                return ipLocation(r);
            case "/api/user/insertUserLoginIp":
                return loginIp(r);
            case "/trace/ac":
            case "/trace/rs":
            case "/trace/statCrashLog":
                if (!get) return trace(r);
                break;
        }
        for (Api api : apis) {
            MockResponse answer = api.answer(this, r);
            if (answer != null) return answer;
        }
        JsonObject o = error("Not Found", "No handler for " + r.method + " " + r.path);
        o.addProperty("status", 404);
        return json(404, o);
    }

    // ---------------------------------------------------------------- 登录

    /** POST /userauth/oauth/token?grant_type=password|refresh_token */
    MockResponse token(Req r) {
        String grant = r.param("grant_type");
        String userId = null;
        if ("password".equals(grant)) {
            JsonObject u = userByLoginName(r.param("username"));
            if (u != null && passwordMatches(u, r.param("password"))) {
                userId = str(u, "id");
            }
            if (userId == null) {
                return json(400, error("invalid_grant", "用户名或密码错误"));
            }
        } else if ("refresh_token".equals(grant)) {
            userId = refreshTokens.get(r.param("refresh_token"));
            if (userId == null) {
                return json(400, error("invalid_grant", "登录已失效，请重新登录"));
            }
        } else {
            return json(400, error("unsupported_grant_type", "不支持的授权方式"));
        }
        // 只保留一个登录用户
        accessTokens.clear();
        refreshTokens.clear();
        currentUserId = userId;
        users.get(userId).addProperty("loginDate", format(new Date()));
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "bearer");
        o.addProperty("refresh_token", refresh);
        // The 43199-second lifetime is a fixed figure that this stub never enforces: an access
        // token keeps working until the next grant clears it, unlike an OAuth2 server, which
        // refuses an access token once its expires_in has run out.
        o.addProperty("expires_in", 43199);
        o.addProperty("scope", "openid");
        return json(200, o);
    }

    /** 客户端发来的是 AESCipher 密文（加密失败时为明文） */
    boolean passwordMatches(JsonObject user, String sent) {
        if (sent == null) return false;
        String plain;
        try {
            plain = AESCipher.aesDecryptString(sent);
        } catch (Exception e) {
            plain = sent;
        }
        return str(user, "password").equals(plain);
    }

    /** /userauth/me：当前用户的 principal（LoginUserModel） */
    MockResponse me(Req r) {
        if (r.user == null) {
            return json(401, error("unauthorized", "Full authentication is required to access this resource"));
        }
        JsonObject u = r.user;
        JsonObject user = new JsonObject();
        copy(u, user, "id", "uid", "loginName", "name", "status", "expiredDate", "mobile", "photo",
                "roleNames", "activeDate", "latestActiveDate", "bookTagId", "bookTagName");
        user.addProperty("roleEnName", str(u, "role"));
        JsonObject company = companies.get(str(u, "companyId"));
        if (company != null) {
            JsonObject c = new JsonObject();
            copy(company, c, "id", "name");
            user.add("company", c);
        }
        JsonObject office = offices.get(str(u, "officeId"));
        if (office != null) {
            JsonObject of = new JsonObject();
            copy(office, of, "id", "name", "type");
            user.add("office", of);
        }
        JsonObject principal = new JsonObject();
        principal.addProperty("role", str(u, "role"));
        principal.add("user", user);
        JsonObject authority = new JsonObject();
        authority.addProperty("authority", str(u, "role"));
        JsonArray authorities = new JsonArray();
        authorities.add(authority);
        JsonObject o = new JsonObject();
        o.addProperty("authenticated", true);
        o.addProperty("scope", "openid");
        o.add("authorities", authorities);
        o.add("principal", principal);
        return json(200, o);
    }

    // ---------------------------------------------------------------- 用户

    /** GET /api/user/get?id= ：MeInfo */
    MockResponse userGet(Req r) {
        JsonObject u = r.param("id") != null ? users.get(r.param("id")) : r.user;
        if (u == null) return status(404, "用户不存在");
        JsonObject o = new JsonObject();
        copy(u, o, "id", "uid", "no", "loginName", "name", "photo", "mobile", "phone", "email", "sex",
                "qq", "remarks", "signature", "createDate", "loginIp", "loginDate", "fromReferralCode");
        o.addProperty("roleName", str(u, "roleNames"));
        JsonObject company = companies.get(str(u, "companyId"));
        if (company != null) o.addProperty("companyName", str(company, "name"));
        return json(200, o);
    }

    /** POST /api/user/insertUserLoginIp (uid, ip, province, city) */
    MockResponse loginIp(Req r) {
        JsonObject u = userByUid(r.param("uid"));
        if (u == null) u = r.user;
        if (u != null && r.param("ip") != null) u.addProperty("loginIp", r.param("ip"));
        return trace(r);
    }

    /** GET /api/teacher/getClasses?id= ：老师任教的班级（ChangeClassEntity） */
    MockResponse teacherClasses(Req r) {
        String id = r.param("id") != null ? r.param("id") : idOf(r.user);
        JsonObject teacher = users.get(id);
        JsonArray out = new JsonArray();
        for (JsonElement e : array(seed, "teacherClasses")) {
            JsonObject tc = e.getAsJsonObject();
            if (!str(tc, "userId").equals(id)) continue;
            JsonObject office = offices.get(str(tc, "classId"));
            JsonObject o = new JsonObject();
            copy(tc, o, "id", "classId", "subject", "userId", "bookTagId", "ifDefault");
            if (office != null) {
                o.addProperty("className", str(office, "name"));
                o.addProperty("oid", str(office, "oid"));
            }
            if (teacher != null) o.addProperty("userName", str(teacher, "name"));
            out.add(o);
        }
        return json(200, out);
    }

    /** POST /api/user/getAllChildrenOfParent (id) ：DefaultChild 列表 */
    MockResponse childrenOfParent(Req r) {
        JsonObject parent = r.param("id") != null ? users.get(r.param("id")) : r.user;
        JsonArray out = new JsonArray();
        if (parent != null) {
            for (JsonElement e : array(parent, "children")) {
                JsonObject link = e.getAsJsonObject();
                JsonObject child = users.get(str(link, "userId"));
                if (child == null) continue;
                JsonObject o = new JsonObject();
                copy(child, o, "id", "name", "photo");
                o.addProperty("userName", str(child, "loginName"));
                JsonObject office = offices.get(str(child, "officeId"));
                if (office != null) o.addProperty("className", str(office, "name"));
                o.addProperty("ifDefault", link.has("ifDefault") && link.get("ifDefault").getAsBoolean());
                out.add(o);
            }
        }
        return json(200, out);
    }

    /** GET /api/user/getAllParentsOfStudent?studentId= ：绑定该学生的家长（StudentInfo 列表） */
    MockResponse parentsOfStudent(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject parent : users.values()) {
            for (JsonElement e : array(parent, "children")) {
                JsonObject link = e.getAsJsonObject();
                if (!str(link, "userId").equals(r.param("studentId"))) continue;
                JsonObject o = new JsonObject();
                copy(parent, o, "id", "name", "photo", "mobile", "qq", "email");
                o.addProperty("roleEnName", str(parent, "role"));
                copy(link, o, "relation");
                out.add(o);
            }
        }
        return json(200, out);
    }

    // ---------------------------------------------------------------- 个人配置

    /** GET /api/personal/config/list ：当前用户的配置（PersonalConfig） */
    MockResponse configList(Req r) {
        if (r.user == null) return json(401, error("unauthorized", "未登录"));
        JsonArray list = configs.getAsJsonArray(idOf(r.user));
        return json(200, list == null ? new JsonArray() : list);
    }

    /** POST /api/personal/config/update (enName, value) */
    MockResponse configUpdate(Req r) {
        if (r.user == null) return json(401, error("unauthorized", "未登录"));
        String enName = r.param("enName");
        if (enName == null) return status(400, "缺少参数 enName");
        JsonArray list = configs.getAsJsonArray(idOf(r.user));
        if (list == null) {
            list = new JsonArray();
            configs.add(idOf(r.user), list);
        }
        JsonObject item = null;
        for (JsonElement e : list) {
            if (enName.equals(str(e.getAsJsonObject(), "enName"))) item = e.getAsJsonObject();
        }
        if (item == null) {
            item = new JsonObject();
            item.addProperty("enName", enName);
            list.add(item);
        }
        item.addProperty("value", r.param("value"));
        return status(200, "操作成功");
    }

    // ---------------------------------------------------------------- 学习首页

    /** GET /api/act/list?status=&pos=&plat= ：运营活动（ActiveModel） */
    MockResponse actList(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(seed, "acts")) {
            JsonObject a = e.getAsJsonObject();
            if (r.param("status") != null && !r.param("status").equals(str(a, "status"))) continue;
            if (r.param("pos") != null && a.has("pos") && !r.param("pos").equals(str(a, "pos"))) continue;
            if (r.param("plat") != null && a.has("plat") && !r.param("plat").equals(str(a, "plat"))) continue;
            out.add(a);
        }
        return json(200, out);
    }

    /** GET /api/teacher/books/default/dispatch ：老师任教班级的教材，学生为本班老师布置的教材（ConfigureBook） */
    MockResponse booksDispatch(Req r) {
        if (r.user == null) return json(401, error("unauthorized", "未登录"));
        Set<String> bookTags = new HashSet<>();
        boolean teacher = "ROLE_TEACHER".equals(str(r.user, "role"));
        for (JsonElement e : array(seed, "teacherClasses")) {
            JsonObject tc = e.getAsJsonObject();
            if (teacher ? str(tc, "userId").equals(idOf(r.user)) : str(tc, "classId").equals(str(r.user, "officeId"))) {
                bookTags.add(str(tc, "bookTagId"));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : array(seed, "books")) {
            JsonObject b = e.getAsJsonObject();
            if (b.has("bookTag") && bookTags.contains(str(b.getAsJsonObject("bookTag"), "id"))) out.add(b);
        }
        return json(200, out);
    }

    /** GET /api/attr/tree/list ：应用树（StudyTreeEntity） */
    MockResponse attrTree(Req r) {
        return json(200, array(seed, "attrTree"));
    }

    // ---------------------------------------------------------------- 作业、考试、统计

    /**
     * GET /api/homework/getListByTeacher?userId=&pageNo=&pageSize= ：老师布置的作业，按发布日期分组
     * （PageModel<HwTeaResponse>），每项带班级名和本班提交、批阅人数（HwStats，按 homeworkCommits 计）
     */
    MockResponse homeworkOfTeacher(Req r) {
        String teacherId = r.param("userId") != null ? r.param("userId") : idOf(r.user);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(seed, "homework")) {
            JsonObject h = e.getAsJsonObject();
            if (!str(h, "createBy").equals(teacherId)) continue;
            JsonObject o = homeworkItem(h);
            int committed = 0;
            int reviewed = 0;
            for (JsonElement c : array(seed, "homeworkCommits")) {
                JsonObject commit = c.getAsJsonObject();
                if (!str(commit, "homeworkId").equals(str(h, "id"))) continue;
                if (commit.get("status").getAsInt() >= 2) committed++;
                if (commit.has("reviewed") && commit.get("reviewed").getAsBoolean()) reviewed++;
            }
            JsonObject stats = new JsonObject();
            stats.addProperty("classStudentCount", classSize(str(h, "classId")));
            stats.addProperty("committedStudentCount", committed);
            stats.addProperty("reviewedCount", reviewed);
            o.add("hwStats", stats);
            items.add(o);
        }
        return json(200, byDate(items, "publishDate", r));
    }

    /**
     * GET /api/homework/getListByStudent?userId=&pageNo=&pageSize= ：学生所在班级的作业，按发布日期分组
     * （PageModel<HwResponse>），每项带该生的完成情况 stuHomework（status 2 已提交，3 已订正）
     */
    MockResponse homeworkOfStudent(Req r) {
        return json(200, byDate(homeworkOf(users.get(r.param("userId"))), "publishDate", r));
    }

    /**
     * GET /api/student/getHomeworkAndExamListByStudent?userId=&pageNo=&pageSize= ：家长看孩子的作业和考试，
     * 按日期分组（PageModel<PaResponse>）。考试项以 typeName（考试类别）区别于作业，stuExamIds 为孩子的答卷
     */
    MockResponse homeworkAndExamOfStudent(Req r) {
        JsonObject student = users.get(r.param("userId"));
        List<JsonObject> items = homeworkOf(student);
        for (JsonObject x : examsOf(student)) {
            JsonObject o = new JsonObject();
            copy(x, o, "id", "subject", "content", "type", "status", "qaCount", "donecount", "sumcount", "stuExamIds");
            o.addProperty("typeName", str(x, "type_name"));
            o.addProperty("publishDate", str(x, "create_date"));
            // 孩子自己的答卷（没有答卷时为老师录入的成绩），家长打开最后一份
            StringBuilder ids = new StringBuilder();
            for (JsonElement e : array(seed, "studentExams")) {
                JsonObject rec = e.getAsJsonObject();
                if (str(rec, "examId").equals(str(x, "id")) && str(rec, "userId").equals(idOf(student))) ids.append(ids.length() > 0 ? "," : "").append(str(rec, "id"));
            }
            if (ids.length() == 0 && StudentApi.recordedResult(this, x, idOf(student)) != null) ids.append(str(x, "id")).append(':').append(idOf(student));
            o.addProperty("stuExamIds", ids.toString());
            items.add(o);
        }
        return json(200, byDate(items, "publishDate", r));
    }

    /**
     * 学生所在班级的作业，带该生的 stuHomework。课堂里布置的（带 classroomId）只在课堂的列表里
     * （ClassroomApi 的 getListByStudent）：课堂数据第一次用到时才并入，主页的列表不随它变
     */
    List<JsonObject> homeworkOf(JsonObject student) {
        List<JsonObject> items = new ArrayList<>();
        if (student == null) return items;
        for (JsonElement e : array(seed, "homework")) {
            JsonObject h = e.getAsJsonObject();
            if (!str(h, "classId").equals(str(student, "officeId")) || h.has("classroomId")) continue;
            JsonObject o = homeworkItem(h);
            JsonObject mine = new JsonObject();
            mine.addProperty("status", 0);
            mine.addProperty("totalCount", h.has("qaCount") ? h.get("qaCount").getAsInt() : 0);
            for (JsonElement c : array(seed, "homeworkCommits")) {
                JsonObject commit = c.getAsJsonObject();
                if (str(commit, "homeworkId").equals(str(h, "id")) && str(commit, "userId").equals(str(student, "id"))) {
                    mine.add("status", commit.get("status"));
                }
            }
            o.add("stuHomework", mine);
            items.add(o);
        }
        return items;
    }

    /** 一条作业加上班级名、布置人姓名 */
    JsonObject homeworkItem(JsonObject h) {
        JsonObject o = h.deepCopy();
        JsonObject office = offices.get(str(h, "classId"));
        if (office != null) o.addProperty("myClassName", str(office, "name"));
        JsonObject teacher = users.get(str(h, "createBy"));
        if (teacher != null) o.addProperty("createByName", str(teacher, "name"));
        return o;
    }

    /** GET /api/tcExamination/getExaminationsByTeacherId?teacherId=&pageNo=&pageSize= ：老师发布的考试（PageModel<ExamTeaResponse>） */
    MockResponse examsOfTeacher(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(seed, "exams")) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "create_by").equals(r.param("teacherId"))) items.add(examItem(x));
        }
        return json(200, byDate(items, "create_date", r));
    }

    /** GET /api/tcExamination/getExaminationsByStudentId?studentId=&pageNo=&pageSize= ：学生所在班级的考试（PageModel<ExamTeaResponse>） */
    MockResponse examsOfStudent(Req r) {
        return json(200, byDate(examsOf(users.get(r.param("studentId"))), "create_date", r));
    }

    List<JsonObject> examsOf(JsonObject student) {
        List<JsonObject> items = new ArrayList<>();
        if (student == null) return items;
        for (JsonElement e : array(seed, "exams")) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "class_id").equals(str(student, "officeId"))) items.add(examItem(x));
        }
        return items;
    }

    /** 一场考试加上班级名、出题人姓名和班级人数（sumcount） */
    JsonObject examItem(JsonObject x) {
        JsonObject o = x.deepCopy();
        JsonObject office = offices.get(str(x, "class_id"));
        if (office != null) o.addProperty("class_name", str(office, "name"));
        JsonObject teacher = users.get(str(x, "create_by"));
        if (teacher != null) o.addProperty("create_by_name", str(teacher, "name"));
        o.addProperty("sumcount", classSize(str(x, "class_id")));
        return o;
    }

    /** 班级的学生人数 */
    int classSize(String classId) {
        int n = 0;
        for (JsonObject u : users.values()) {
            if ("ROLE_STUDENT".equals(str(u, "role")) && str(u, "officeId").equals(classId)) n++;
        }
        return n;
    }

    /** 新的在前分页，再按日期（dateField 的 yyyy-MM-dd）分组：PageModel 的 list 为 [{date, datas}] */
    static JsonObject byDate(List<JsonObject> items, final String dateField, Req r) {
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, dateField).compareTo(str(a, dateField));
            }
        });
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject h : page(items, r)) {
            String date = str(h, dateField);
            if (date.length() > 10) date = date.substring(0, 10);
            if (!groups.containsKey(date)) groups.put(date, new JsonArray());
            groups.get(date).add(h);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> en : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("date", en.getKey());
            group.add("datas", en.getValue());
            list.add(group);
        }
        return pageModel(list, items.size());
    }

    /**
     * GET /api/statistics/getStudentHomeworkAndExamCount?studentId=&startDate=&endDate= ：
     * 日期内本班的作业(1)、考试(2)、测试(3)次数（StudentCountModel），按 countType 计（作业默认 1，考试默认 2）
     */
    MockResponse homeworkCount(Req r) {
        JsonObject student = users.get(r.param("studentId"));
        String start = r.param("startDate") == null ? "" : r.param("startDate");
        String end = r.param("endDate") == null ? "9999" : r.param("endDate");
        int[] counts = new int[4];
        if (student != null) {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject h : homeworkOf(student)) {
                if (!h.has("countType")) h.addProperty("countType", 1);
                h.addProperty("date", str(h, "publishDate"));
                all.add(h);
            }
            for (JsonObject x : examsOf(student)) {
                if (!x.has("countType")) x.addProperty("countType", 2);
                x.addProperty("date", str(x, "create_date"));
                all.add(x);
            }
            for (JsonObject h : all) {
                String date = str(h, "date");
                if (date.length() > 10) date = date.substring(0, 10);
                if (date.compareTo(start) < 0 || date.compareTo(end) > 0) continue;
                int t = h.get("countType").getAsInt();
                if (t >= 1 && t <= 3) counts[t]++;
            }
        }
        JsonArray out = new JsonArray();
        for (int t = 1; t <= 3; t++) {
            JsonObject o = new JsonObject();
            o.addProperty("type", t);
            o.addProperty("sumcount", counts[t]);
            out.add(o);
        }
        return json(200, out);
    }

    /**
     * GET /api/voice/stats/score?userId=&type=paragraph|sentence&activeType= ：
     * 日、周、月、年内语音测评各项平均分（VoiceTestModel），按 seed.json 的 voiceScores 计
     */
    MockResponse voiceScore(Req r) {
        String[] periods = {"day", "week", "month", "year"};
        int[] days = {1, 7, 30, 365};
        String[] items = {"os", "ps", "is", "as", "fs", "rs"};
        JsonObject stats = new JsonObject();
        for (int p = 0; p < periods.length; p++) {
            String from = format(new Date(System.currentTimeMillis() - (days[p] - 1) * 24L * 3600 * 1000)).substring(0, 10);
            double[] sum = new double[items.length];
            int[] count = new int[items.length];
            for (JsonElement e : array(seed, "voiceScores")) {
                JsonObject v = e.getAsJsonObject();
                if (!str(v, "userId").equals(r.param("userId")) || !str(v, "type").equals(r.param("type"))) continue;
                if (str(v, "date").compareTo(from) < 0) continue;
                for (int i = 0; i < items.length; i++) {
                    if (v.has(items[i])) {
                        sum[i] += v.get(items[i]).getAsDouble();
                        count[i]++;
                    }
                }
            }
            JsonObject score = new JsonObject();
            score.addProperty("activeType", periods[p]);
            for (int i = 0; i < items.length; i++) {
                score.addProperty(items[i] + "Avg", count[i] == 0 ? 0 : sum[i] / count[i]);
                score.addProperty(items[i] + "Count", count[i]);
            }
            stats.add(periods[p], score);
        }
        JsonObject o = new JsonObject();
        o.add("stats", stats);
        return json(200, o);
    }

    /** GET /api/user/office/children?id= ：下级机构（Office） */
    MockResponse officeChildren(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject of : offices.values()) {
            if (str(of, "parentId").equals(r.param("id"))) {
                JsonObject o = new JsonObject();
                copy(of, o, "id", "name", "type");
                out.add(o);
            }
        }
        return json(200, out);
    }

    /**
     * POST /api/stats/activeDuration (officeId 逗号分隔, activeType) ：各机构学习时长（OfficeDuration）。
     * 时长只累计 seed.json 的 activeDurations 记录（分钟）中 activeType 期间内的（同 ManagerApi 的年级班级时长）；
     * app 上报的埋点格式此处不解析。
     */
    MockResponse activeDuration(Req r) {
        JsonArray out = new JsonArray();
        String ids = r.param("officeId");
        if (ids == null) return json(200, out);
        String from = ManagerApi.periodStart(r.param("activeType"));
        for (String id : ids.split(",")) {
            JsonObject of = offices.get(id.trim());
            if (of == null) continue;
            long minutes = 0;
            for (JsonElement e : array(seed, "activeDurations")) {
                JsonObject d = e.getAsJsonObject();
                JsonObject u = users.get(str(d, "userId"));
                if (u == null || str(d, "date").compareTo(from) < 0) continue;
                if (isUnder(str(u, "officeId"), str(of, "id"))) minutes += d.get("minutes").getAsLong();
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", str(of, "id"));
            o.addProperty("name", str(of, "name"));
            o.addProperty("duration", String.valueOf(minutes));
            o.addProperty("unit", "分钟");
            out.add(o);
        }
        return json(200, out);
    }

    /** GET /api/stats/resources ：资源访问次数（PageModel<ResourceVisitModel>），按 seed.json 的 resourceVisits 计 */
    MockResponse statsResources(Req r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement e : array(seed, "resourceVisits")) {
            String name = str(e.getAsJsonObject(), "name");
            counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
        }
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, Integer> en : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", en.getKey());
            o.addProperty("count", en.getValue());
            items.add(o);
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : page(items, r)) list.add(o);
        return json(200, pageModel(list, items.size()));
    }

    /** GET /api/stats/wrongQuestions ：按题型的答题数与错题数（QueWrongModel），按 seed.json 的 answers 计 */
    MockResponse statsWrongQuestions(Req r) {
        Map<String, int[]> byType = new LinkedHashMap<>();
        for (JsonElement e : array(seed, "answers")) {
            JsonObject a = e.getAsJsonObject();
            String t = str(a, "typeName");
            if (!byType.containsKey(t)) byType.put(t, new int[2]);
            byType.get(t)[0]++;
            if (a.has("right") && !a.get("right").getAsBoolean()) byType.get(t)[1]++;
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, int[]> en : byType.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("typeName", en.getKey());
            o.addProperty("totalCount", en.getValue()[0]);
            o.addProperty("wrongCount", en.getValue()[1]);
            out.add(o);
        }
        return json(200, out);
    }

    /** GET /api/stats/user/dist/dispatch?filterName= ：代理商名下的地区（areaIds）和学校（schoolIds）及用户数（AreaTotal） */
    MockResponse userDist(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        if (r.user != null) {
            for (JsonElement e : array(r.user, "areaIds")) {
                for (JsonElement a : array(seed, "areas")) {
                    if (str(a.getAsJsonObject(), "id").equals(e.getAsString())) rows.add(ManagerApi.distRow(this, a.getAsJsonObject(), false));
                }
            }
            for (JsonElement e : array(r.user, "schoolIds")) {
                JsonObject c = companies.get(e.getAsString());
                if (c != null) rows.add(ManagerApi.distRow(this, c, true));
            }
        }
        return json(200, ManagerApi.areaTotal(rows, r.param("filterName")));
    }

    /** GET /api/stats/user/dist/rank ：代理商按名下学校（地区里的与直接给的）用户数排行（AgentRank），ifSelected 为当前用户 */
    MockResponse agentRank(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject agent : users.values()) {
            if (!"ROLE_AGENT".equals(str(agent, "role"))) continue;
            int sum = 0;
            for (JsonObject c : ManagerApi.agentSchools(this, agent)) sum += ManagerApi.userCount(this, c);
            JsonObject o = new JsonObject();
            o.addProperty("name", str(agent, "name"));
            o.addProperty("sum", sum);
            o.addProperty("ifSelected", str(agent, "id").equals(idOf(r.user)));
            items.add(o);
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("sum").getAsInt() - a.get("sum").getAsInt();
            }
        });
        JsonArray out = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).addProperty("rank", i + 1);
            out.add(items.get(i));
        }
        return json(200, out);
    }

    // ---------------------------------------------------------------- 我的、空间

    /** GET /api/feedback/list?userId= ：意见反馈（PageModel<MaFeedBackInfo>） */
    MockResponse feedbackList(Req r) {
        String userId = r.param("userId") != null ? r.param("userId") : idOf(r.user);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(seed, "feedback")) {
            if (str(e.getAsJsonObject(), "userId").equals(userId)) items.add(e.getAsJsonObject());
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : page(items, r)) list.add(o);
        return json(200, pageModel(list, items.size()));
    }

    /** GET /bonus/point/account/getAccount ：当前用户积分与等级（ScoreInfo），等级按 seed.json 的 pointLevels */
    MockResponse pointAccount(Req r) {
        if (r.user == null) return json(401, error("unauthorized", "未登录"));
        int point = r.user.has("point") ? r.user.get("point").getAsInt() : 0;
        JsonObject level = new JsonObject();
        for (JsonElement e : array(seed, "pointLevels")) {
            JsonObject l = e.getAsJsonObject();
            if (point >= l.get("min").getAsInt()) {
                level = new JsonObject();
                copy(l, level, "level", "name");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("point", point);
        o.add("level", level);
        return json(200, o);
    }

    /** GET /api/space/msg/read?scopeType=&pageNo=&pageSize= ：空间动态，新的在前（PageModel<SpaceDynamicModel>） */
    MockResponse spaceMessages(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(seed, "spaceMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (r.param("scopeType") != null && !r.param("scopeType").equals(str(m, "scopeType"))) continue;
            JsonObject o = new JsonObject();
            copy(m, o, "id", "scopeType", "msgText", "msgExt", "createDate", "scopes", "pictureIds", "videoIds", "publicId", "ifShared");
            JsonObject poster = users.get(str(m, "userId"));
            if (poster != null) {
                JsonObject info = new JsonObject();
                copy(poster, info, "id", "uid", "name", "loginName", "photo");
                o.add("simpleUserInfo", info);
            }
            JsonArray likes = array(m, "likes");
            o.addProperty("likeCount", likes.size());
            o.addProperty("ifLike", r.user != null && likes.contains(new JsonPrimitive(idOf(r.user))));
            o.addProperty("commentCount", array(m, "comments").size());
            items.add(o);
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "createDate").compareTo(str(a, "createDate"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject o : page(items, r)) list.add(o);
        return json(200, pageModel(list, items.size()));
    }

    /** POST /api/space/msg/like (msgId, userId, value 1 赞 / 0 取消) */
    MockResponse spaceLike(Req r) {
        JsonObject msg = null;
        for (JsonElement e : array(seed, "spaceMessages")) {
            if (str(e.getAsJsonObject(), "id").equals(r.param("msgId"))) msg = e.getAsJsonObject();
        }
        if (msg == null) return status(404, "动态不存在");
        String userId = r.param("userId") != null ? r.param("userId") : idOf(r.user);
        if (!msg.has("likes")) msg.add("likes", new JsonArray());
        JsonArray likes = msg.getAsJsonArray("likes");
        likes.remove(new JsonPrimitive(userId));
        if ("1".equals(r.param("value"))) likes.add(userId);
        return status(200, "操作成功");
    }

    // ---------------------------------------------------------------- 其他

    /** GET /api/tcMobileVersion/getLatestVersionNumber?platform= ：VersionInfo */
    MockResponse latestVersion(Req r) {
        JsonObject versions = seed.getAsJsonObject("versions");
        if (versions == null || !versions.has(String.valueOf(r.param("platform")))) return status(404, "没有版本信息");
        return json(200, versions.get(r.param("platform")));
    }

    /** 发布一个版本：之后查最新版本答它，下载给它的安装包 */
    synchronized void publish(String platform, String version, String description, byte[] apk) {
        JsonObject v = new JsonObject();
        v.addProperty("version", version);
        v.addProperty("description", description);
        v.addProperty("url", "");
        if (!seed.has("versions")) seed.add("versions", new JsonObject());
        seed.getAsJsonObject("versions").add(platform, v);
        packages.put(platform, apk);
    }

    /** GET /api/tcMobileVersion/downLoadNewApk?platform= ：该平台最新版本的安装包 */
    MockResponse newApk(Req r) {
        byte[] apk = packages.get(String.valueOf(r.param("platform")));
        if (apk == null) return status(404, "没有安装包");
        JsonObject v = seed.getAsJsonObject("versions").getAsJsonObject(r.param("platform"));
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/vnd.android.package-archive")
                .setHeader("Content-Disposition", "attachment; filename=\"bxzy-" + str(v, "version") + ".apk\"")
                .setBody(new okio.Buffer().write(apk));
    }

    /** GET /v3/ip ：按 IP 查地区的外部服务；本机地址查不到省市，答“局域网” */
    MockResponse ipLocation(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("info", "OK");
        o.addProperty("infocode", "10000");
        o.addProperty("province", "局域网");
        o.addProperty("city", "");
        o.addProperty("adcode", "");
        o.addProperty("rectangle", "");
        return json(200, o);
    }

    /** 只上报不读取的记录（/trace/...、登录 IP）：存下来，答 status 200 */
    MockResponse trace(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("path", r.path);
        o.addProperty("userId", idOf(r.user));
        o.addProperty("date", format(new Date()));
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> en : r.params.entrySet()) params.addProperty(en.getKey(), en.getValue());
        o.add("params", params);
        traces.add(o);
        return status(200, "操作成功");
    }

    // ---------------------------------------------------------------- 工具

    JsonObject userByLoginName(String loginName) {
        for (JsonObject u : users.values()) {
            if (str(u, "loginName").equals(loginName)) return u;
        }
        return null;
    }

    JsonObject userByUid(String uid) {
        for (JsonObject u : users.values()) {
            if (uid != null && str(u, "uid").equals(uid)) return u;
        }
        return null;
    }

    /** officeId 是否等于 ancestorId 或在其下（沿 parentId 向上找） */
    boolean isUnder(String officeId, String ancestorId) {
        String id = officeId;
        for (int i = 0; id != null && !id.isEmpty() && i < 20; i++) {
            if (id.equals(ancestorId)) return true;
            JsonObject of = offices.get(id);
            id = of == null ? null : str(of, "parentId");
        }
        return false;
    }

    static List<JsonObject> page(List<JsonObject> items, Req r) {
        int pageNo = intParam(r, "pageNo", 1);
        int pageSize = intParam(r, "pageSize", items.size() == 0 ? 1 : items.size());
        // pageSize=-1：全部
        if (pageSize < 0) return items;
        int from = Math.max(0, (pageNo - 1) * pageSize);
        int to = Math.min(items.size(), from + pageSize);
        return from >= to ? new ArrayList<JsonObject>() : items.subList(from, to);
    }

    static int intParam(Req r, String name, int def) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (Exception e) {
            return def;
        }
    }

    static JsonObject pageModel(JsonArray list, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        o.add("list", list);
        o.addProperty("status", 200);
        return o;
    }

    static String idOf(JsonObject user) {
        return user == null ? "" : str(user, "id");
    }

    static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static void copy(JsonObject from, JsonObject to, String... names) {
        for (String n : names) {
            if (from.has(n)) to.add(n, from.get(n));
        }
    }

    /**
     * 各列表中带 daysAgo 的记录：只写了时刻（HH:mm:ss）的日期字段补上 daysAgo 天前的日期（从启动时算起）；
     * 记录里的对象列表（如评论及其回复）同样补上这一天
     */
    static void datesFromDaysAgo(JsonObject data) {
        for (Map.Entry<String, JsonElement> list : data.entrySet()) {
            if (!list.getValue().isJsonArray()) continue;
            for (JsonElement e : list.getValue().getAsJsonArray()) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has("daysAgo")) continue;
                JsonObject o = e.getAsJsonObject();
                fillDay(o, format(new Date(System.currentTimeMillis() - o.get("daysAgo").getAsLong() * 24L * 3600 * 1000)).substring(0, 10));
            }
        }
    }

    private static void fillDay(JsonObject o, String day) {
        for (Map.Entry<String, JsonElement> f : o.entrySet()) {
            JsonElement v = f.getValue();
            if (v.isJsonPrimitive() && v.getAsString().matches("\\d\\d:\\d\\d:\\d\\d")) {
                f.setValue(new JsonPrimitive(day + " " + v.getAsString()));
            } else if (v.isJsonArray()) {
                for (JsonElement item : v.getAsJsonArray()) {
                    if (item.isJsonObject()) fillDay(item.getAsJsonObject(), day);
                }
            }
        }
    }

    static String format(Date date) {
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(date);
    }

    static JsonObject error(String error, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("message", message);
        return o;
    }

    /** CommonResult：{status, message} */
    static MockResponse status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return json(status, o);
    }

    static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(body.toString());
    }
}
