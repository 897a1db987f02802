/*
 * Stand-in for the app's backend (see EduDispatcher): the paths of the teacher's homework, exams, question library,
 * class and school management. Its own seed data (seed-teacher.json: book contents, questions, answers, an offline exam,
 * a class application, two teachers for the main screen's account checks) is added to the dispatcher's seed right after
 * the server starts; homework and exams are kept in the shared "homework" and "exams" arrays, so the student and parent
 * lists show them.
 */
package com.mireto.server;

import static com.mireto.server.EduDispatcher.array;
import static com.mireto.server.EduDispatcher.format;
import static com.mireto.server.EduDispatcher.json;
import static com.mireto.server.EduDispatcher.pageModel;
import static com.mireto.server.EduDispatcher.status;
import static com.mireto.server.EduDispatcher.str;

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

class TeacherApi implements EduDispatcher.Api {

    @Override
    public void init(EduDispatcher d) {
        load(d);
    }

    @Override
    public MockResponse answer(EduDispatcher d, EduDispatcher.Req r) {
        switch (r.path) {
            case "/api/teacher/getBookTagContent":
                // 按应用（itemId，如语音测评）取目录的由 ManagerApi 答
                if (r.param("tagId") == null && r.param("itemId") != null) return null;
                return bookContent(d, r);
            case "/api/question/getListByTag":
                return questionsByTag(d, r);
            case "/api/question/error/add":
                return questionError(d, r);
            case "/api/question/get":
                JsonObject q = find(d, "questions", "id", r.param("id"));
                return q == null ? status(404, "题目不存在") : json(200, questionModel(q));
            case "/api/homework/assignNewByClassesQids":
            case "/api/homework/questions/random":
            case "/api/homework/assignClassroomHomework":
                return assign(d, r);
            case "/api/homework/get":
            case "/api/homework/getHomeworkQuestionAndStats":
                return homeworkGet(d, r);
            case "/api/homework/collect":
                return collect(d, r);
            case "/api/homework/question/statistic":
                return questionStatistic(d, r);
            case "/api/teacher/getAllStudentsHomeworkByHid":
                return handIns(d, r);
            case "/api/homework/review":
                return review(d, r);
            case "/api/teacher/rank":
                return rank(d, r);
            case "/api/homeworkComment/getAllStudentsPraises":
                return praises(d, r);
            case "/api/homeworkComment/addPraise":
                return addPraise(d, r);
            case "/api/tcExamination/getExaminationRuleByExaminationId":
                return examRule(d);
            case "/api/tcExamination/addExamination":
            case "/api/tcExamination/question/random":
                return addExam(d, r);
            case "/api/tcExamination/getAllStudentsExamByEid":
                return examStudents(d, r);
            case "/api/tcExamination/commitExam":
                return commitExam(d, r);
            case "/api/tcExamination/getExamStats":
                return examStats(d, r);
            case "/api/tcExamination/getFullExaminationByExaminationId":
                return examPaper(d, r);
            case "/api/statistics/getExamWrongQuestionsStatistics":
                return examWrongQuestions(d, r);
            case "/api/user/getToApprovalsByTeacher":
                return approvals(d, r);
            case "/api/user/approvalStudent":
                return approve(d, r);
            case "/api/teacher/getStudents":
                return classStudents(d, r);
            case "/api/user/removeClassStudent":
                return removeStudent(d, r);
            case "/api/teacher/updateTeacherClasses":
                return addTeacherClasses(d, r);
            case "/api/teacher/deleteTeacherClasses":
                return deleteTeacherClasses(d, r);
            case "/api/teacher/getClassesByTeacherId":
                return schoolAndClasses(d, r);
            default:
                return null;
        }
    }

    /** 把 seed-teacher.json 的数组并进 d.seed（同名数组追加，只做一次），并给 seed.json 的作业、考试补上题目 */
    static void load(EduDispatcher d) {
        if (d.seed.has("_teacherSeed")) return;
        d.seed.addProperty("_teacherSeed", true);
        JsonObject mine;
        try (InputStream in = TeacherApi.class.getResourceAsStream("seed-teacher.json")) {
            mine = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed-teacher.json not loaded", e);
        }
        EduDispatcher.datesFromDaysAgo(mine);
        for (Map.Entry<String, JsonElement> en : mine.entrySet()) {
            if (!en.getValue().isJsonArray()) continue;
            if (!d.seed.has(en.getKey())) d.seed.add(en.getKey(), new JsonArray());
            for (JsonElement e : en.getValue().getAsJsonArray()) {
                array(d.seed, en.getKey()).add(e);
                if ("users".equals(en.getKey())) {
                    // 账号有效期同 seed.json：validDays 天后
                    JsonObject u = e.getAsJsonObject();
                    u.addProperty("expiredDate", format(new Date(System.currentTimeMillis() + u.get("validDays").getAsLong() * 24L * 3600 * 1000)));
                    u.addProperty("activeDate", format(new Date()));
                    d.users.put(str(u, "id"), u);
                }
            }
        }
        JsonObject hq = mine.getAsJsonObject("homeworkQuestionIds");
        for (JsonElement e : array(d.seed, "homework")) {
            JsonObject h = e.getAsJsonObject();
            if (!h.has("qIds") && hq.has(str(h, "id"))) h.add("qIds", hq.get(str(h, "id")));
        }
        JsonObject eq = mine.getAsJsonObject("examQuestions");
        for (JsonElement e : array(d.seed, "exams")) {
            JsonObject x = e.getAsJsonObject();
            if (!x.has("questions") && eq.has(str(x, "id"))) x.add("questions", eq.get(str(x, "id")));
        }
    }

    // ---------------------------------------------------------------- 教材目录、题库

    /** GET /api/teacher/getBookTagContent?tagId= ：教材目录（BookContent），count 为该节点及其下级的题数 */
    MockResponse bookContent(EduDispatcher d, EduDispatcher.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(d.seed, "bookContents")) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "bookTagId").equals(r.param("tagId"))) continue;
            JsonObject o = c.deepCopy();
            int count = 0;
            for (JsonElement q : array(d.seed, "questions")) {
                String tag = str(q.getAsJsonObject(), "tagId");
                JsonObject node = find(d, "bookContents", "id", tag);
                if (tag.equals(str(c, "id")) || (node != null && str(node, "parentId").equals(str(c, "id")))) count++;
            }
            o.addProperty("count", count);
            out.add(o);
        }
        return json(200, out);
    }

    /** GET /api/question/getListByTag?tagId=&groupResult=1 ：按题库范围分组的题目（PageModel<GroupQuestionInfo>） */
    MockResponse questionsByTag(EduDispatcher d, EduDispatcher.Req r) {
        JsonArray groups = new JsonArray();
        for (String scope : new String[]{"1", "2", "3"}) {
            JsonArray list = new JsonArray();
            for (JsonObject q : questionsOfTags(d, r.param("tagId"))) {
                if (str(q, "scope").equals(scope)) list.add(q);
            }
            if (list.size() == 0) continue;
            JsonObject g = new JsonObject();
            g.addProperty("groupScope", scope);
            g.add("list", list);
            groups.add(g);
        }
        return json(200, pageModel(groups, groups.size()));
    }

    /** 一道题（HWQuestionModel：题型、分值、题干和选项），GET /api/question/get?id= 与收藏的题目都用它 */
    static JsonObject questionModel(JsonObject q) {
        JsonObject m = new JsonObject();
        m.addProperty("id", str(q, "id"));
        m.add("type", q.get("type"));
        m.add("typeName", q.get("typeName"));
        m.add("points", q.get("point"));
        m.add("content", q.get("content"));
        m.add("tcAnswerItemSet", q.get("answerItemVoList"));
        m.add("questionResources", new JsonArray());
        return m;
    }

    /** POST /api/question/error/add (questionId, content) ：题目纠错，记入 questionErrors */
    MockResponse questionError(EduDispatcher d, EduDispatcher.Req r) {
        if (find(d, "questions", "id", r.param("questionId")) == null) return status(404, "题目不存在");
        if (r.param("content") == null || r.param("content").trim().isEmpty()) return status(400, "内容不能为空");
        JsonObject o = new JsonObject();
        o.addProperty("id", "qe-" + UUID.randomUUID().toString().substring(0, 8));
        o.addProperty("questionId", r.param("questionId"));
        o.addProperty("content", r.param("content").trim());
        o.addProperty("userId", EduDispatcher.idOf(r.user));
        o.addProperty("createDate", format(new Date()));
        ParentApi.list(d, "questionErrors").add(o);
        return status(200, "提交成功");
    }

    /** 逗号分隔的目录节点下（含下级节点）的题目 */
    static List<JsonObject> questionsOfTags(EduDispatcher d, String tagIds) {
        List<JsonObject> out = new ArrayList<>();
        if (tagIds == null) return out;
        for (String tagId : tagIds.split(",")) {
            for (JsonElement e : array(d.seed, "questions")) {
                JsonObject q = e.getAsJsonObject();
                JsonObject node = find(d, "bookContents", "id", str(q, "tagId"));
                if (str(q, "tagId").equals(tagId) || (node != null && str(node, "parentId").equals(tagId))) out.add(q);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- 作业

    /**
     * POST /api/homework/assignNewByClassesQids (userId, classIds, subject, qIds 或 type=3 与 resource, startDate, content,
     * 课堂里布置时带 classroomId)、/api/homework/questions/random (tagIds：所选单元的全部题目) 与
     * /api/homework/assignClassroomHomework (答题卡：type=2, questions 各题, resource 随堂反馈资源, classroomId)：
     * 每个班级一条作业，答 [HomeWorkModel]；没有题目的（自定义作业除外）答 400
     */
    MockResponse assign(EduDispatcher d, EduDispatcher.Req r) {
        List<String> qIds = new ArrayList<>();
        if (r.param("tagIds") != null) {
            for (JsonObject q : questionsOfTags(d, r.param("tagIds"))) qIds.add(str(q, "id"));
        } else if (r.param("questions") != null) {
            qIds.addAll(cardQuestions(d, r.param("questions")));
        } else if (r.param("qIds") != null && !r.param("qIds").isEmpty()) {
            for (String id : r.param("qIds").split(",")) qIds.add(id);
        }
        boolean custom = "3".equals(r.param("type"));
        boolean card = "2".equals(r.param("type"));
        if (qIds.isEmpty() && !custom) return status(400, "题目数量为0");
        if (r.param("classIds") == null || r.param("classIds").isEmpty()) return status(400, "班级不允许为空");
        // 布置页的 startDate 到分钟，课堂里的到秒
        String date = r.param("startDate") == null || r.param("startDate").isEmpty() ? format(new Date())
                : r.param("startDate").length() == 16 ? r.param("startDate") + ":00" : r.param("startDate");
        JsonArray out = new JsonArray();
        for (String classId : r.param("classIds").split(",")) {
            JsonObject h = new JsonObject();
            h.addProperty("id", "hw-" + UUID.randomUUID().toString().substring(0, 8));
            h.addProperty("classId", classId);
            h.addProperty("createBy", r.param("userId") != null ? r.param("userId") : EduDispatcher.idOf(r.user));
            h.addProperty("subject", r.param("subject"));
            h.addProperty("type", custom ? 3 : card ? 2 : 1);
            if (r.param("classroomId") != null) h.addProperty("classroomId", r.param("classroomId"));
            h.addProperty("content", r.param("content"));
            h.addProperty("qaCount", qIds.size());
            h.addProperty("publishDate", date);
            h.addProperty("collectDate", "");
            JsonArray ids = new JsonArray();
            for (String id : qIds) ids.add(id);
            h.add("qIds", ids);
            if (custom || card) h.addProperty("resource", r.param("resource"));
            array(d.seed, "homework").add(h);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(h, "id"));
            o.addProperty("content", str(h, "content"));
            out.add(o);
        }
        return json(200, out);
    }

    /**
     * 答题卡的各题（JSON 数组 [{type, typeName, answerItemVoList: [{itemIndex, itemContent, ifRight}]}]）记进 questions
     * （不属任何目录），答它们的 id；格式不对时没有题目
     */
    static List<String> cardQuestions(EduDispatcher d, String json) {
        List<String> ids = new ArrayList<>();
        JsonArray cards;
        try {
            cards = new JsonParser().parse(json).getAsJsonArray();
        } catch (Exception e) {
            return ids;
        }
        for (JsonElement e : cards) {
            JsonObject c = e.getAsJsonObject();
            JsonObject q = new JsonObject();
            q.addProperty("id", "q-card-" + UUID.randomUUID().toString().substring(0, 8));
            q.add("type", c.get("type"));
            q.add("typeName", c.get("typeName"));
            q.addProperty("content", "");
            JsonArray items = new JsonArray();
            for (JsonElement i : array(c, "answerItemVoList")) {
                JsonObject item = i.getAsJsonObject().deepCopy();
                item.addProperty("id", str(q, "id") + "-" + (items.size() + 1));
                items.add(item);
            }
            q.add("answerItemVoList", items);
            array(d.seed, "questions").add(q);
            ids.add(str(q, "id"));
        }
        return ids;
    }

    /**
     * GET /api/homework/get?id= ：作业详情（HomeWorkFullModel）：题目（HWQuestionModel，带本题答题统计和学生作答）、
     * 全班统计 hwStats；学生调用时带本人的 stuHomework。/api/homework/getHomeworkQuestionAndStats?hid=&qid= 只带那一题
     */
    MockResponse homeworkGet(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject h = find(d, "homework", "id", r.param("id") != null ? r.param("id") : r.param("hid"));
        if (h == null) return status(404, "作业不存在");
        JsonObject o = d.homeworkItem(h);
        o.remove("qIds");
        int right = 0;
        int wrong = 0;
        int[] levels = new int[5];
        JsonArray list = new JsonArray();
        for (JsonElement qid : array(h, "qIds")) {
            if (r.param("qid") != null && !r.param("qid").equals(qid.getAsString())) continue;
            JsonObject q = find(d, "questions", "id", qid.getAsString());
            if (q == null) continue;
            JsonObject m = new JsonObject();
            m.addProperty("id", str(q, "id"));
            m.addProperty("hqId", str(h, "id") + ":" + str(q, "id"));
            m.add("type", q.get("type"));
            m.add("typeName", q.get("typeName"));
            m.add("points", q.get("point"));
            m.add("content", q.get("content"));
            m.add("tcAnswerItemSet", q.get("answerItemVoList"));
            JsonArray answers = new JsonArray();
            int qRight = 0;
            int[] qLevels = new int[5];
            for (JsonObject a : answers(d, str(h, "id"), str(q, "id"), null)) {
                // 等级：批阅过的按批阅，其余按自动判的对错（S 或 D）
                boolean auto = a.has("right") && a.get("right").getAsBoolean();
                int level = a.has("level") ? "SABCD".indexOf(str(a, "level")) : auto ? 0 : 4;
                if (level == 0) qRight++;
                qLevels[level]++;
                levels[level]++;
                JsonObject student = d.users.get(str(a, "userId"));
                JsonObject sa = new JsonObject();
                sa.addProperty("userId", str(a, "userId"));
                sa.addProperty("name", student == null ? "" : str(student, "name"));
                sa.addProperty("showAnswer", str(a, "answer"));
                sa.addProperty("rank", auto ? 1f : 0f);
                if (a.has("newRank")) sa.add("newRank", a.get("newRank"));
                answers.add(sa);
            }
            int total = answers.size();
            JsonObject stats = new JsonObject();
            stats.addProperty("classStudentCount", d.classSize(str(h, "classId")));
            stats.addProperty("committedQaTotalCount", total);
            stats.addProperty("committedQaRightCount", qRight);
            stats.addProperty("committedQaWrongCount", total - qRight);
            addLevels(stats, qLevels);
            stats.addProperty("rightPercent", total == 0 ? 0 : qRight * 100.0 / total);
            stats.addProperty("wrongPercent", total == 0 ? 0 : (total - qRight) * 100.0 / total);
            m.add("stats", stats);
            m.add("studentAnswers", answers);
            list.add(m);
            right += qRight;
            wrong += total - qRight;
        }
        o.add("questionListPage", pageModel(list, list.size()));
        JsonObject stats = new JsonObject();
        int committed = 0;
        int reviewed = 0;
        for (JsonObject c : commits(d, str(h, "id"))) {
            if (c.get("status").getAsInt() >= 2) committed++;
            if (c.has("reviewed") && c.get("reviewed").getAsBoolean()) reviewed++;
        }
        stats.addProperty("classStudentCount", d.classSize(str(h, "classId")));
        stats.addProperty("committedStudentCount", committed);
        stats.addProperty("reviewedCount", reviewed);
        stats.addProperty("committedQaTotalCount", right + wrong);
        stats.addProperty("committedQaRightCount", right);
        stats.addProperty("committedQaWrongCount", wrong);
        addLevels(stats, levels);
        o.add("hwStats", stats);
        if (r.user != null && "ROLE_STUDENT".equals(str(r.user, "role"))) {
            JsonObject mine = new JsonObject();
            mine.addProperty("status", 0);
            for (JsonObject c : commits(d, str(h, "id"))) {
                if (str(c, "userId").equals(EduDispatcher.idOf(r.user))) mine.add("status", c.get("status"));
            }
            o.add("stuHomework", mine);
        }
        return json(200, o);
    }

    /** 各等级的人次：scount、acount、bcount、ccount、dcount */
    static void addLevels(JsonObject stats, int[] levels) {
        for (int i = 0; i < 5; i++) stats.addProperty("sabcd".charAt(i) + "count", levels[i]);
    }

    /** POST /api/homework/collect (hid) ：收作业：记下收取时间，全班学生（未交的也算）都记为已批阅 */
    MockResponse collect(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject h = find(d, "homework", "id", r.param("hid"));
        if (h == null) return status(404, "作业不存在");
        h.addProperty("collectDate", format(new Date()));
        for (JsonObject u : d.users.values()) {
            if (!"ROLE_STUDENT".equals(str(u, "role")) || !str(u, "officeId").equals(str(h, "classId"))) continue;
            JsonObject commit = null;
            for (JsonObject c : commits(d, str(h, "id"))) {
                if (str(c, "userId").equals(str(u, "id"))) commit = c;
            }
            if (commit == null) {
                commit = new JsonObject();
                commit.addProperty("homeworkId", str(h, "id"));
                commit.addProperty("userId", str(u, "id"));
                commit.addProperty("status", 0);
                array(d.seed, "homeworkCommits").add(commit);
            }
            commit.addProperty("reviewed", true);
        }
        return status(200, "收作业成功");
    }

    /**
     * GET /api/homework/question/statistic?hwId=&qId= ：一题全班的作答分组（StuAnswerEntity 列表），每组带其学生（SkUser，
     * 含本人作答）：选择、多选题按所选项分（key 为选项序号，多选用逗号连起，ifRight 为选得正好对），判断题按选了正确（right）
     * 还是错误（wrong），填空、解答题为已答（answered）；没作答的为未答（unAnswered）
     */
    MockResponse questionStatistic(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject h = find(d, "homework", "id", r.param("hwId"));
        JsonObject q = find(d, "questions", "id", r.param("qId"));
        if (h == null || q == null) return status(404, "作业或题目不存在");
        int type = q.get("type").getAsInt();
        JsonArray options = array(q, "answerItemVoList");
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject u : d.users.values()) {
            if (!"ROLE_STUDENT".equals(str(u, "role")) || !str(u, "officeId").equals(str(h, "classId"))) continue;
            JsonObject user = new JsonObject();
            EduDispatcher.copy(u, user, "id", "name", "photo");
            List<JsonObject> found = answers(d, str(h, "id"), str(q, "id"), str(u, "id"));
            JsonArray items = found.isEmpty() ? new JsonArray() : StudentApi.items(q, found.get(0));
            String key = items.size() == 0 ? "unAnswered" : "answered";
            boolean right = false;
            if (items.size() > 0 && (type == 1 || type == 5 || type == 6)) {
                List<String> chosen = new ArrayList<>();
                String chosenText = "";
                boolean exact = true;
                for (int i = 0; i < options.size(); i++) {
                    JsonObject option = options.get(i).getAsJsonObject();
                    boolean picked = false;
                    for (JsonElement a : items) {
                        if (str(a.getAsJsonObject(), "answerItemId").equals(str(option, "id"))) picked = true;
                    }
                    if (picked) {
                        chosen.add(String.valueOf(i + 1));
                        chosenText = str(option, "itemContent");
                    }
                    if (picked != (option.has("ifRight") && option.get("ifRight").getAsBoolean())) exact = false;
                }
                right = exact && !chosen.isEmpty();
                key = chosen.isEmpty() ? "unAnswered" : type == 5 ? ("正确".equals(chosenText) ? "right" : "wrong") : String.join(",", chosen);
            }
            if (!"unAnswered".equals(key)) {
                user.add("studentAnswerItems", items);
                user.addProperty("answerStatus", found.get(0).has("right") && found.get(0).get("right").getAsBoolean() ? 3 : 1);
            }
            JsonObject group = groups.get(key);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("key", key);
                group.addProperty("count", 0);
                group.addProperty("ifRight", right);
                group.add("users", new JsonArray());
                groups.put(key, group);
            }
            group.addProperty("count", group.get("count").getAsInt() + 1);
            group.getAsJsonArray("users").add(user);
        }
        JsonArray out = new JsonArray();
        for (JsonObject g : groups.values()) out.add(g);
        return json(200, out);
    }

    /** 全班每个学生一行，按 totalPoints 从高到低的一页 */
    static MockResponse byPoints(List<JsonObject> items) {
        items.sort((a, b) -> b.get("totalPoints").getAsInt() - a.get("totalPoints").getAsInt());
        JsonArray list = new JsonArray();
        for (JsonObject o : items) list.add(o);
        return json(200, pageModel(list, list.size()));
    }

    /** GET /api/teacher/getAllStudentsHomeworkByHid?hid= ：全班每个学生的完成情况（PageModel<RankModel>），按总分从高到低 */
    MockResponse handIns(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject h = find(d, "homework", "id", r.param("hid"));
        if (h == null) return status(404, "作业不存在");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject u : d.users.values()) {
            if (!"ROLE_STUDENT".equals(str(u, "role")) || !str(u, "officeId").equals(str(h, "classId"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(h, "id") + ":" + str(u, "id"));
            JsonObject user = new JsonObject();
            EduDispatcher.copy(u, user, "id", "uid", "no", "name", "photo", "loginName");
            o.add("user", user);
            o.addProperty("status", 0);
            JsonObject commit = null;
            for (JsonObject c : commits(d, str(h, "id"))) {
                if (str(c, "userId").equals(str(u, "id"))) commit = c;
            }
            if (commit != null) o.add("status", commit.get("status"));
            int rightCount = 0;
            // 批阅过的（自由作答）为批阅的分数，否则为答对各题的分
            int points = commit != null && commit.has("totalPoints") ? commit.get("totalPoints").getAsInt() : 0;
            for (JsonObject a : answers(d, str(h, "id"), null, str(u, "id"))) {
                if (a.has("right") && a.get("right").getAsBoolean()) {
                    rightCount++;
                    JsonObject q = find(d, "questions", "id", str(a, "questionId"));
                    points += q == null || !q.has("point") ? 0 : q.get("point").getAsInt();
                }
            }
            o.addProperty("rightCount", rightCount);
            o.addProperty("totalPoints", points);
            items.add(o);
        }
        return byPoints(items);
    }

    /** GET /api/homework/review?shId=&note=&point= ：批阅学生的一份（自由作答的）作业：存下分数和备注，status 为 3 已批阅；成功答 status 0 */
    MockResponse review(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject c = find(d, "homeworkCommits", "id", r.param("shId"));
        if (c == null) return status(404, "作业记录不存在");
        double point;
        try {
            point = Double.parseDouble(r.param("point"));
        } catch (RuntimeException e) {
            return status(400, "分数不对");
        }
        c.addProperty("totalPoints", point);
        c.addProperty("note", r.param("note") == null ? "" : r.param("note"));
        c.addProperty("status", 3);
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", "批阅成功");
        return json(200, o);
    }

    /**
     * POST /api/teacher/rank (hqId 作业:题目, sid 逗号分隔, rank S/A/B/C/D) ：批阅，改判所选学生这道题的等级 level；
     * newRank 为改判后的正确率（S 1，A 0.75，B 0.5，C 0.25，D 0），此后只有 S 算答对
     */
    MockResponse rank(EduDispatcher d, EduDispatcher.Req r) {
        String hqId = r.param("hqId") == null ? "" : r.param("hqId");
        int at = hqId.indexOf(':');
        int level = "SABCD".indexOf(String.valueOf(r.param("rank")));
        if (at < 0 || level < 0 || String.valueOf(r.param("rank")).length() != 1) return status(400, "参数无效");
        List<JsonObject> found = new ArrayList<>();
        for (String sid : String.valueOf(r.param("sid")).split(",")) {
            found.addAll(answers(d, hqId.substring(0, at), hqId.substring(at + 1), sid));
        }
        if (found.isEmpty()) return status(404, "学生未作答");
        for (JsonObject a : found) {
            a.addProperty("level", r.param("rank"));
            a.addProperty("newRank", (4 - level) / 4f);
        }
        return status(200, "批阅成功");
    }

    /**
     * POST /api/homeworkComment/getAllStudentsPraises (homework_id, type 1 作业 / 2 考试) ：全班每个学生得到的表扬星数
     * （PageModel<PraiseModel>，praises），没表扬过的 id 为空、score 为 0
     */
    MockResponse praises(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject h = "2".equals(r.param("type")) ? find(d, "exams", "id", r.param("homework_id")) : find(d, "homework", "id", r.param("homework_id"));
        if (h == null) return status(404, "作业或考试不存在");
        String classId = h.has("classId") ? str(h, "classId") : str(h, "class_id");
        JsonArray list = new JsonArray();
        for (JsonObject u : d.users.values()) {
            if (!"ROLE_STUDENT".equals(str(u, "role")) || !str(u, "officeId").equals(classId)) continue;
            JsonObject p = praiseOf(d, r.param("homework_id"), r.param("type"), str(u, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", p == null ? "" : str(p, "id"));
            o.addProperty("score", p == null ? 0 : p.get("score").getAsFloat());
            JsonObject user = new JsonObject();
            EduDispatcher.copy(u, user, "id", "uid", "no", "name", "photo", "loginName");
            o.add("bePraised", user);
            list.add(o);
        }
        return json(200, pageModel(list, list.size()));
    }

    /** POST /api/homeworkComment/addPraise (homework_id, type, praiser, be_praised, score, id) ：给学生表扬（打星），已有的改星数 */
    MockResponse addPraise(EduDispatcher d, EduDispatcher.Req r) {
        if (d.users.get(r.param("be_praised")) == null) return status(404, "学生不存在");
        JsonObject p = praiseOf(d, r.param("homework_id"), r.param("type"), r.param("be_praised"));
        if (p == null) {
            p = new JsonObject();
            p.addProperty("id", "pr-" + UUID.randomUUID().toString().substring(0, 8));
            p.addProperty("homeworkId", r.param("homework_id"));
            p.addProperty("type", r.param("type"));
            p.addProperty("bePraised", r.param("be_praised"));
            array(d.seed, "praises").add(p);
        }
        p.addProperty("praiser", r.param("praiser"));
        p.addProperty("score", EduDispatcher.intParam(r, "score", 0));
        p.addProperty("createDate", format(new Date()));
        return status(200, "表扬成功");
    }

    static JsonObject praiseOf(EduDispatcher d, String homeworkId, String type, String studentId) {
        for (JsonElement e : array(d.seed, "praises")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "homeworkId").equals(homeworkId) && str(p, "type").equals(String.valueOf(type)) && str(p, "bePraised").equals(studentId)) return p;
        }
        return null;
    }

    // ---------------------------------------------------------------- 考试

    /** GET /api/tcExamination/getExaminationRuleByExaminationId ：默认的题型分值规则（ExamRuleParent，rule 为 JSON 文本） */
    MockResponse examRule(EduDispatcher d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", "rule-default");
        o.addProperty("rule", array(d.seed, "examRules").toString());
        return json(200, o);
    }

    /**
     * POST /api/tcExamination/addExamination (class_id, subject, startDate, endDdate, time_minutes, create_by, score,
     * questions [{question_id, points}], content, type, type_name) 与 /question/random (tagIds：所选单元的全部题目，分值按规则)：
     * 每个班级一场考试，答 [ExaminationModel]。线下考试状态为“未录成绩”，线上为 not_open
     */
    MockResponse addExam(EduDispatcher d, EduDispatcher.Req r) {
        JsonArray questions = new JsonArray();
        if (r.param("tagIds") != null) {
            for (JsonObject q : questionsOfTags(d, r.param("tagIds"))) {
                JsonObject eq = new JsonObject();
                eq.addProperty("question_id", str(q, "id"));
                eq.addProperty("points", rulePoint(d, q));
                questions.add(eq);
            }
        } else if (r.param("questions") != null && !r.param("questions").isEmpty()) {
            questions = new JsonParser().parse(r.param("questions")).getAsJsonArray();
        }
        if (questions.size() == 0) return status(400, "题目数量为0");
        if (r.param("class_id") == null || r.param("class_id").isEmpty()) return status(400, "考试班级不允许为空");
        int score = 0;
        for (JsonElement e : questions) score += e.getAsJsonObject().get("points").getAsInt();
        boolean offline = "exam_offline".equals(r.param("type"));
        JsonArray out = new JsonArray();
        for (String classId : r.param("class_id").split(",")) {
            JsonObject x = new JsonObject();
            x.addProperty("id", "ex-" + UUID.randomUUID().toString().substring(0, 8));
            x.addProperty("class_id", classId);
            x.addProperty("create_by", r.param("create_by") != null ? r.param("create_by") : EduDispatcher.idOf(r.user));
            x.addProperty("subject", r.param("subject"));
            x.addProperty("type", r.param("type"));
            x.addProperty("type_name", r.param("type_name"));
            x.addProperty("content", r.param("content"));
            x.addProperty("qaCount", questions.size());
            x.addProperty("score", score);
            x.addProperty("time_minutes", EduDispatcher.intParam(r, "time_minutes", 0));
            x.addProperty("status", offline ? "未录成绩" : "not_open");
            x.addProperty("create_date", format(new Date()));
            x.addProperty("start_date", r.param("startDate"));
            x.addProperty("end_date", r.param("endDdate"));
            x.add("questions", questions);
            array(d.seed, "exams").add(x);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(x, "id"));
            o.addProperty("name", str(x, "type_name"));
            out.add(o);
        }
        return json(200, out);
    }

    /** 按规则里同题型的分值，没有规则时用题目自带的分值 */
    static int rulePoint(EduDispatcher d, JsonObject q) {
        for (JsonElement e : array(d.seed, "examRules")) {
            if (str(e.getAsJsonObject(), "type").equals(str(q, "type"))) return e.getAsJsonObject().get("point").getAsInt();
        }
        return q.has("point") ? q.get("point").getAsInt() : 0;
    }

    /** GET /api/tcExamination/getAllStudentsExamByEid?examId= ：全班每个学生的成绩（PageModel<ExamStudentRank>），按总分从高到低 */
    MockResponse examStudents(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject x = find(d, "exams", "id", r.param("examId"));
        if (x == null) return status(404, "考试不存在");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject u : d.users.values()) {
            if (!"ROLE_STUDENT".equals(str(u, "role")) || !str(u, "officeId").equals(str(x, "class_id"))) continue;
            JsonObject result = examResult(d, str(x, "id"), str(u, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", str(x, "id") + ":" + str(u, "id"));
            JsonObject user = new JsonObject();
            EduDispatcher.copy(u, user, "id", "uid", "no", "name", "photo", "loginName");
            o.add("user", user);
            o.addProperty("totalPoints", result == null ? 0 : result.get("totalPoints").getAsInt());
            o.addProperty("status", result == null ? 0 : 2);
            items.add(o);
        }
        return byPoints(items);
    }

    /** POST /api/tcExamination/commitExam (examId, studentId, studentExamId, totalPoints) ：老师录入一个学生的总分；全班都录完后考试状态为“已录成绩” */
    MockResponse commitExam(EduDispatcher d, EduDispatcher.Req r) {
        // 学生交卷也走这个路径，由 StudentApi 答
        if (r.user == null || !"ROLE_TEACHER".equals(str(r.user, "role"))) return null;
        JsonObject x = find(d, "exams", "id", r.param("examId"));
        JsonObject student = d.users.get(r.param("studentId"));
        if (x == null || student == null) return status(404, "考试或学生不存在");
        int points;
        try {
            points = Integer.parseInt(r.param("totalPoints"));
        } catch (Exception e) {
            return status(400, "分数无效");
        }
        JsonObject result = examResult(d, str(x, "id"), str(student, "id"));
        if (result == null) {
            result = new JsonObject();
            result.addProperty("examId", str(x, "id"));
            result.addProperty("userId", str(student, "id"));
            array(d.seed, "examResults").add(result);
        }
        result.addProperty("totalPoints", points);
        int done = 0;
        for (JsonElement e : array(d.seed, "examResults")) {
            if (str(e.getAsJsonObject(), "examId").equals(str(x, "id"))) done++;
        }
        x.addProperty("donecount", done);
        if (done >= d.classSize(str(x, "class_id"))) x.addProperty("status", "已录成绩");
        return status(200, "提交成功");
    }

    /** GET /api/tcExamination/getExamStats?examId= ：交卷与缺考人数、平均分、分数段（ExamStats），缺考为录了 0 分或没有成绩的学生；答题情况按学生交的答卷计 */
    MockResponse examStats(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject x = find(d, "exams", "id", r.param("examId"));
        if (x == null) return status(404, "考试不存在");
        int size = d.classSize(str(x, "class_id"));
        int committed = 0;
        int sum = 0;
        int[] ranges = new int[3];
        for (JsonElement e : array(d.seed, "examResults")) {
            JsonObject res = e.getAsJsonObject();
            if (!str(res, "examId").equals(str(x, "id"))) continue;
            int p = res.get("totalPoints").getAsInt();
            if (p <= 0) continue;
            committed++;
            sum += p;
            if (p >= 90) ranges[0]++;
            if (p >= 80) ranges[1]++;
            if (p >= 60) ranges[2]++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("classStudentCount", size);
        o.addProperty("committedStudentCount", committed);
        o.addProperty("uncommittedStudentCount", size - committed);
        o.addProperty("avgTotalPoints", committed == 0 ? 0f : (float) sum / committed);
        o.addProperty("range90", ranges[0]);
        o.addProperty("range80", ranges[1]);
        o.addProperty("range60", ranges[2]);
        // 答错总数；答错人数最多的题、未答人数最多的题各有多少人
        int wrong = 0;
        int maxWrong = 0;
        int maxUnanswered = 0;
        for (JsonElement e : array(x, "questions")) {
            JsonObject q = find(d, "questions", "id", str(e.getAsJsonObject(), "question_id"));
            if (q == null) continue;
            int[] c = questionCounts(d, x, q);
            wrong += c[1];
            maxWrong = Math.max(maxWrong, c[1]);
            maxUnanswered = Math.max(maxUnanswered, c[2]);
        }
        o.addProperty("committedQaWrongCount", wrong);
        o.addProperty("sumMaxWrongCountOfQuestion", maxWrong);
        o.addProperty("sumUnAnswerStudent", maxUnanswered);
        return json(200, o);
    }

    /** GET /api/tcExamination/getFullExaminationByExaminationId?examinationId= ：考卷，题目按题型分组（FullExaminationModel） */
    MockResponse examPaper(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject x = find(d, "exams", "id", r.param("examinationId"));
        if (x == null) return status(404, "考试不存在");
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement e : array(x, "questions")) {
            JsonObject eq = e.getAsJsonObject();
            JsonObject q = find(d, "questions", "id", str(eq, "question_id"));
            if (q == null) continue;
            JsonObject c = new JsonObject();
            c.addProperty("question_id", str(q, "id"));
            c.add("ques_points", eq.get("points"));
            c.add("questionContent", q.get("content"));
            c.add("questionType", q.get("type"));
            c.add("questionName", q.get("typeName"));
            c.add("answerItemVoList", q.get("answerItemVoList"));
            c.add("questionResources", new JsonArray());
            if (!groups.containsKey(str(q, "type"))) groups.put(str(q, "type"), new JsonArray());
            groups.get(str(q, "type")).add(c);
        }
        JsonArray list = new JsonArray();
        for (JsonArray g : groups.values()) {
            JsonObject item = new JsonObject();
            item.add("questionItems", g);
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", str(x, "id"));
        o.addProperty("name", str(x, "content"));
        o.add("questions", pageModel(list, list.size()));
        return json(200, o);
    }

    /**
     * GET /api/statistics/getExamWrongQuestionsStatistics?examId= ：每道题答错与未答的人数（PageModel<ExamQuestionEntity>），
     * 按学生交的答卷（studentExams）计
     */
    MockResponse examWrongQuestions(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject x = find(d, "exams", "id", r.param("examId"));
        if (x == null) return status(404, "考试不存在");
        JsonArray list = new JsonArray();
        for (JsonElement e : array(x, "questions")) {
            JsonObject eq = e.getAsJsonObject();
            JsonObject q = find(d, "questions", "id", str(eq, "question_id"));
            if (q == null) continue;
            int[] c = questionCounts(d, x, q);
            JsonObject stats = new JsonObject();
            stats.addProperty("classStudentCount", d.classSize(str(x, "class_id")));
            stats.addProperty("committedQaTotalCount", c[0]);
            stats.addProperty("committedQaRightCount", c[0] - c[1]);
            stats.addProperty("committedQaWrongCount", c[1]);
            stats.addProperty("uncommittedCount", c[2]);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(q, "id"));
            o.add("content", q.get("content"));
            o.add("points", eq.get("points"));
            o.add("questionResources", new JsonArray());
            o.add("stats", stats);
            list.add(o);
        }
        return json(200, pageModel(list, list.size()));
    }

    /** 一道考题在交了的答卷里：[作答数, 答错数, 未答数] */
    static int[] questionCounts(EduDispatcher d, JsonObject x, JsonObject q) {
        int[] c = new int[3];
        for (JsonElement e : array(d.seed, "studentExams")) {
            JsonObject rec = e.getAsJsonObject();
            if (!str(rec, "examId").equals(str(x, "id")) || !rec.has("status") || rec.get("status").getAsInt() < 2) continue;
            JsonObject answers = rec.has("answers") ? rec.getAsJsonObject("answers") : new JsonObject();
            if (!answers.has(str(q, "id"))) {
                c[2]++;
                continue;
            }
            c[0]++;
            if (!StudentApi.isRight(q, answers.getAsJsonArray(str(q, "id")))) c[1]++;
        }
        return c;
    }

    // ---------------------------------------------------------------- 班级管理

    /** GET /api/user/getToApprovalsByTeacher?teacherId= ：申请加入老师任教班级的记录（PageModel<ClassApproveModel>，classApprovals），新的在前 */
    MockResponse approvals(EduDispatcher d, EduDispatcher.Req r) {
        String teacherId = r.param("teacherId") != null ? r.param("teacherId") : EduDispatcher.idOf(r.user);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(d.seed, "classApprovals")) {
            JsonObject a = e.getAsJsonObject();
            for (JsonElement t : array(d.seed, "teacherClasses")) {
                JsonObject tc = t.getAsJsonObject();
                if (str(tc, "userId").equals(teacherId) && str(tc, "classId").equals(str(a, "classId"))) {
                    items.add(0, a);
                    break;
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject a : items) list.add(a);
        return json(200, pageModel(list, list.size()));
    }

    /** GET /api/user/approvalStudent?id= ：通过申请，学生转入申请的班级 */
    MockResponse approve(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject a = find(d, "classApprovals", "id", r.param("id"));
        if (a == null) return status(404, "申请不存在");
        JsonObject student = d.users.get(str(a, "userId"));
        if (student == null) return status(404, "学生不存在");
        a.addProperty("status", 1);
        student.addProperty("officeId", str(a, "classId"));
        return status(200, "审批通过");
    }

    /** GET /api/teacher/getStudents?classId= ：班级的学生（[StudentInfo]） */
    MockResponse classStudents(EduDispatcher d, EduDispatcher.Req r) {
        JsonArray out = new JsonArray();
        JsonObject office = d.offices.get(r.param("classId"));
        for (JsonObject u : d.users.values()) {
            if (!"ROLE_STUDENT".equals(str(u, "role")) || !str(u, "officeId").equals(r.param("classId"))) continue;
            JsonObject o = new JsonObject();
            EduDispatcher.copy(u, o, "id", "name", "photo", "sex", "loginName", "mobile", "email", "createDate");
            o.addProperty("roleName", str(u, "roleNames"));
            o.addProperty("roleEnName", str(u, "role"));
            if (office != null) o.addProperty("officeName", str(office, "name"));
            out.add(o);
        }
        return json(200, out);
    }

    /** GET /api/user/removeClassStudent?id= ：把学生移出班级 */
    MockResponse removeStudent(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject student = d.users.get(r.param("id"));
        if (student == null || !"ROLE_STUDENT".equals(str(student, "role"))) return status(404, "学生不存在");
        student.addProperty("officeId", "");
        return status(200, "移除成功");
    }

    /** POST /api/teacher/updateTeacherClasses (teacherClassId 逗号分隔的班级, subjects) ：当前老师加带这些班级（已带的不重复加） */
    MockResponse addTeacherClasses(EduDispatcher d, EduDispatcher.Req r) {
        if (r.user == null) return status(401, "未登录");
        for (String classId : String.valueOf(r.param("teacherClassId")).split(",")) {
            if (!d.offices.containsKey(classId)) return status(404, "班级不存在");
            if (teacherClass(d, EduDispatcher.idOf(r.user), classId) != null) continue;
            JsonObject tc = new JsonObject();
            tc.addProperty("id", "tc-" + UUID.randomUUID().toString().substring(0, 8));
            tc.addProperty("userId", EduDispatcher.idOf(r.user));
            tc.addProperty("classId", classId);
            tc.addProperty("subject", r.param("subjects"));
            tc.addProperty("ifDefault", false);
            array(d.seed, "teacherClasses").add(tc);
        }
        return status(200, "添加成功");
    }

    /** POST /api/teacher/deleteTeacherClasses (ids 逗号分隔的班级) ：当前老师退出这些班级 */
    MockResponse deleteTeacherClasses(EduDispatcher d, EduDispatcher.Req r) {
        if (r.user == null) return status(401, "未登录");
        for (String classId : String.valueOf(r.param("ids")).split(",")) {
            JsonObject tc = teacherClass(d, EduDispatcher.idOf(r.user), classId);
            if (tc != null) array(d.seed, "teacherClasses").remove(tc);
        }
        return status(200, "退出成功");
    }

    /**
     * GET /api/teacher/getClassesByTeacherId?teacherId= ：老师的学校、所在班级和任教班级（SCFullModel），
     * 任教班级按班级合并，每班带所教科目（teacherClassesSubject）
     */
    MockResponse schoolAndClasses(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject teacher = d.users.get(r.param("teacherId") != null ? r.param("teacherId") : EduDispatcher.idOf(r.user));
        if (teacher == null) return status(404, "老师不存在");
        JsonObject o = new JsonObject();
        JsonObject school = d.companies.get(str(teacher, "companyId"));
        o.addProperty("schoolId", str(teacher, "companyId"));
        o.addProperty("schoolName", school == null ? "" : str(school, "name"));
        JsonObject office = d.offices.get(str(teacher, "officeId"));
        o.addProperty("classId", str(teacher, "officeId"));
        o.addProperty("className", office == null ? "" : str(office, "name"));
        Map<String, JsonObject> classes = new LinkedHashMap<>();
        for (JsonElement e : array(d.seed, "teacherClasses")) {
            JsonObject tc = e.getAsJsonObject();
            if (!str(tc, "userId").equals(str(teacher, "id"))) continue;
            JsonObject c = classes.get(str(tc, "classId"));
            if (c == null) {
                JsonObject cls = d.offices.get(str(tc, "classId"));
                c = new JsonObject();
                c.addProperty("teacherClassId", str(tc, "classId"));
                c.addProperty("teacherClass", cls == null ? "" : str(cls, "name"));
                c.add("teacherClassesSubject", new JsonArray());
                classes.put(str(tc, "classId"), c);
            }
            JsonObject sub = new JsonObject();
            EduDispatcher.copy(tc, sub, "id", "subject", "ifDefault");
            c.getAsJsonArray("teacherClassesSubject").add(sub);
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : classes.values()) list.add(c);
        o.add("teacherClasses", list);
        return json(200, o);
    }

    static JsonObject teacherClass(EduDispatcher d, String teacherId, String classId) {
        for (JsonElement e : array(d.seed, "teacherClasses")) {
            JsonObject tc = e.getAsJsonObject();
            if (str(tc, "userId").equals(teacherId) && str(tc, "classId").equals(classId)) return tc;
        }
        return null;
    }

    // ---------------------------------------------------------------- 工具

    static JsonObject find(EduDispatcher d, String list, String field, String value) {
        for (JsonElement e : array(d.seed, list)) {
            if (value != null && str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    static List<JsonObject> commits(EduDispatcher d, String homeworkId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(d.seed, "homeworkCommits")) {
            if (str(e.getAsJsonObject(), "homeworkId").equals(homeworkId)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** 作业的作答记录，questionId、userId 为 null 时不限 */
    static List<JsonObject> answers(EduDispatcher d, String homeworkId, String questionId, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(d.seed, "homeworkAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "homeworkId").equals(homeworkId)) continue;
            if (questionId != null && !str(a, "questionId").equals(questionId)) continue;
            if (userId != null && !str(a, "userId").equals(userId)) continue;
            out.add(a);
        }
        return out;
    }

    static JsonObject examResult(EduDispatcher d, String examId, String userId) {
        for (JsonElement e : array(d.seed, "examResults")) {
            JsonObject res = e.getAsJsonObject();
            if (str(res, "examId").equals(examId) && str(res, "userId").equals(userId)) return res;
        }
        return null;
    }
}
