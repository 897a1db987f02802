/*
 * Stand-in for the app's backend (see EduDispatcher): the paths of the student's homework, challenges, exams, wrong questions and classes.
 * Questions, homework and exams are the shared ones (seed.json, seed-teacher.json); the student's work is kept where the
 * other screens read it: homeworkCommits (status the homework lists show), homeworkAnswers (the teacher's marking),
 * examResults, and its own lists studentExams, challenges, classApprovals. seed-student.json (added at start) holds a
 * free-form homework, homework comments, speech scores per word and the web login codes.
 */
package com.mireto.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mireto.common.utils.AESCipher;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import static com.mireto.server.EduDispatcher.array;
import static com.mireto.server.EduDispatcher.format;
import static com.mireto.server.EduDispatcher.idOf;
import static com.mireto.server.EduDispatcher.json;
import static com.mireto.server.EduDispatcher.status;
import static com.mireto.server.EduDispatcher.str;

class StudentApi implements EduDispatcher.Api {

    // seed-student.json
    private JsonObject data;
    // 图片点播：imageId -> {title, fileName, size（上传后才有）}
    private final Map<String, JsonObject> images = new LinkedHashMap<>();
    private int nextId = 1;

    /** 并入种子数据 */
    @Override
    public void init(EduDispatcher d) {
        data = load(d);
    }

    @Override
    public MockResponse answer(EduDispatcher d, EduDispatcher.Req r) {
        if (r.path.startsWith("/vod/upload/")) return vodUpload(d, r);
        switch (r.path) {
            case "/api/homework/getStudentHomework":
                return studentHomework(d, r.param("hid"), r.param("sid"));
            case "/api/homework/commitQuestion":
                return commitQuestion(d, r);
            case "/api/homework/commitHomework":
                return commitHomework(d, r);
            case "/api/homework/commitQuestions":
                return commitQuestions(d, r);
            case "/api/vod/image/create":
                return vodImage(r);
            case "/api/vod/image/info":
                return vodImageInfo(r);
            case "/resource/resourceController/save":
                // 带文件的上传由 ParentApi 答；这里只答图片点播上传后的登记
                if (!"AliImage".equals(r.param("type"))) return null;
                return saveImage(d, r);
            case "/api/homeworkComment/getHomeworkCommentsByHomeworkId":
                return homeworkComments(d, r);
            case "/api/homeworkComment/addHomeworkComment":
                return addHomeworkComment(d, r);
            case "/api/tcExamination/getStudentExamination":
                // 学生自己看和家长看孩子的考卷相同
                return studentExam(d, r);
            case "/api/tcExamination/commitQuestion":
                return commitExamQuestion(d, r);
            case "/api/tcExamination/commitExam":
                return commitExam(d, r);
            case "/api/statistics/getAllWrongQuestionStatisticsSimpleInfo":
                return wrongSummary(d, r);
            case "/api/statistics/getAllWrongQuestionStatistics":
                return wrongList(d, r);
            case "/api/voice/stats/rank":
            case "/api/voice/stats/readrank":
                return voiceRank(r);
            case "/api/challenge/getExistChallenge":
                return existChallenge(d, r);
            case "/api/challenge/getRandomQuestions":
                return newChallenge(d, r);
            case "/api/challenge/getQuestionByChallenge":
                return challengeQuestions(d, r);
            case "/api/challenge/commitQuestion":
                return commitChallengeQuestion(d, r);
            case "/api/challenge/commitChallenge":
                return commitChallenge(d, r);
            case "/api/challenge/getChallenges":
                return challenges(d, r);
            case "/api/statistics/getChallengeRightPercentStatistics":
                return challengeStats(d, r);
            case "/userauth/scanLogin":
                return scanLogin(r, false);
            case "/userauth/scanConfirm":
                return scanLogin(r, true);
            case "/api/user/getReferralCode":
                return referralCode(d, r);
            case "/api/user/bindClassOfStudent":
                return bindClass(d, r);
            default:
                return null;
        }
    }

    private JsonObject load(EduDispatcher d) {
        JsonObject o;
        try (InputStreamReader in = new InputStreamReader(StudentApi.class.getResourceAsStream("seed-student.json"), "UTF-8")) {
            o = new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed-student.json", e);
        }
        EduDispatcher.datesFromDaysAgo(o);
        // 自由作答的作业并入共用的 homework（作业列表读它）
        for (JsonElement e : array(o, "homework")) {
            if (TeacherApi.find(d, "homework", "id", str(e.getAsJsonObject(), "id")) == null) ParentApi.list(d, "homework").add(e);
        }
        return o;
    }

    // ---------------------------------------------------------------- 作业

    /** 学生某份作业的完成记录（homeworkCommits 里的一项，作业列表读它的 status），没有就建一条 status 0 的 */
    private JsonObject commitOf(EduDispatcher d, String hid, String uid) {
        for (JsonObject c : TeacherApi.commits(d, hid)) {
            if (str(c, "userId").equals(uid)) {
                if (!c.has("id")) c.addProperty("id", "sh-" + nextId++);
                return c;
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", "sh-" + nextId++);
        c.addProperty("homeworkId", hid);
        c.addProperty("userId", uid);
        c.addProperty("status", 0);
        ParentApi.list(d, "homeworkCommits").add(c);
        return c;
    }

    /** 题库（seed 的 questions）里的一题 */
    static JsonObject question(EduDispatcher d, String id) {
        return TeacherApi.find(d, "questions", "id", id);
    }

    /**
     * 学生的作答（JSON 数组）：存的是原文 items；只有显示文字 answer 的旧记录按选项内容找回选项，填空题按序填回
     */
    static JsonArray items(JsonObject q, JsonObject a) {
        if (a.has("items")) return a.getAsJsonArray("items");
        JsonArray out = new JsonArray();
        JsonObject item = new JsonObject();
        if (q.get("type").getAsInt() == 2) {
            item.addProperty("answerIndex", 1);
            item.addProperty("answerContent", str(a, "answer"));
        } else {
            for (JsonElement e : array(q, "answerItemVoList")) {
                if (str(e.getAsJsonObject(), "itemContent").equals(str(a, "answer"))) item.addProperty("answerItemId", str(e.getAsJsonObject(), "id"));
            }
        }
        out.add(item);
        return out;
    }

    /** 作答的显示文字：选择、判断为所选项的内容，填空为各空内容（逗号隔开） */
    static String shown(JsonObject q, JsonArray answer) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : answer) {
            JsonObject a = e.getAsJsonObject();
            String text = str(a, "answerContent");
            for (JsonElement i : array(q, "answerItemVoList")) {
                if (str(i.getAsJsonObject(), "id").equals(str(a, "answerItemId"))) text = str(i.getAsJsonObject(), "itemContent");
            }
            if (sb.length() > 0) sb.append(',');
            sb.append(text);
        }
        return sb.toString();
    }

    /** 对照正确选项判分：选择、判断、多选比所选的 answerItemId，填空按序比内容（不分大小写、去掉首尾空白） */
    static boolean isRight(JsonObject q, JsonArray answer) {
        if (answer == null || answer.size() == 0) return false;
        if (q.get("type").getAsInt() == 2) {
            int i = 0;
            for (JsonElement e : array(q, "answerItemVoList")) {
                JsonObject item = e.getAsJsonObject();
                if (!item.has("ifRight") || !item.get("ifRight").getAsBoolean()) continue;
                if (i >= answer.size() || !str(item, "itemContent").trim().equalsIgnoreCase(str(answer.get(i).getAsJsonObject(), "answerContent").trim())) {
                    return false;
                }
                i++;
            }
            // 没给答案的空（答题卡的填空）不判对
            return i > 0;
        }
        // 所选各项正好是全部正确项（多选题要全选对）
        List<String> chosen = new ArrayList<>();
        for (JsonElement e : answer) chosen.add(str(e.getAsJsonObject(), "answerItemId"));
        for (JsonElement e : array(q, "answerItemVoList")) {
            JsonObject item = e.getAsJsonObject();
            if (chosen.contains(str(item, "id")) != (item.has("ifRight") && item.get("ifRight").getAsBoolean())) return false;
        }
        return true;
    }

    /** GET /api/homework/getStudentHomework?hid=&sid= ：学生的作业详情与作答（StudentAnswerInfo）；answerStatus 0 未答、1 答错、3 答对 */
    private MockResponse studentHomework(EduDispatcher d, String hid, String sid) {
        JsonObject h = TeacherApi.find(d, "homework", "id", hid);
        if (h == null) return status(404, "作业不存在");
        JsonObject c = commitOf(d, hid, sid);
        int right = 0;
        JsonArray list = new JsonArray();
        for (JsonElement id : array(h, "qIds")) {
            JsonObject q = question(d, id.getAsString());
            if (q == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("qId", str(q, "id"));
            EduDispatcher.copy(q, o, "type", "typeName", "content", "answerItemVoList");
            int answerStatus = 0;
            for (JsonObject a : TeacherApi.answers(d, hid, str(q, "id"), sid)) {
                o.addProperty("aId", str(c, "id") + ":" + str(q, "id"));
                o.add("studentAnswerItems", items(q, a));
                answerStatus = a.has("right") && a.get("right").getAsBoolean() ? 3 : 1;
            }
            if (answerStatus == 3) right++;
            o.addProperty("answerStatus", answerStatus);
            list.add(o);
        }
        JsonObject hw = new JsonObject();
        hw.addProperty("id", hid);
        hw.addProperty("content", str(h, "content"));
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.add("status", c.get("status"));
        o.add("homework", hw);
        o.add("qaListPage", EduDispatcher.pageModel(list, list.size()));
        // 客观题只分对错：S 为答对，D 为答错和未答
        o.addProperty("scount", right);
        o.addProperty("acount", 0);
        o.addProperty("bcount", 0);
        o.addProperty("ccount", 0);
        o.addProperty("dcount", list.size() - right);
        // 自由作答：答的文字和附件（资源 id，逗号隔开）
        EduDispatcher.copy(c, o, "content", "note", "totalPoints");
        if (c.has("rid")) o.add("resourceId", c.get("rid"));
        return json(200, o);
    }

    /**
     * POST /api/homework/commitQuestion (hid, uid, questionId, answer JSON 数组) ：存下一题的作答（homeworkAnswers，
     * 老师批阅也读它），答各题的作答记录（CommitQueModel）
     */
    private MockResponse commitQuestion(EduDispatcher d, EduDispatcher.Req r) {
        String hid = r.param("hid");
        JsonObject h = TeacherApi.find(d, "homework", "id", hid);
        JsonObject q = question(d, r.param("questionId"));
        if (h == null || q == null) return status(404, "作业或题目不存在");
        JsonObject c = commitOf(d, hid, r.param("uid"));
        if (c.get("status").getAsInt() >= 2) return status(400, "作业已提交");
        JsonArray answer = new JsonParser().parse(r.param("answer")).getAsJsonArray();
        saveAnswer(d, hid, q, r.param("uid"), answer);
        c.addProperty("status", 1);
        JsonArray qaList = new JsonArray();
        for (JsonElement id : array(h, "qIds")) {
            JsonObject o = new JsonObject();
            o.addProperty("questionId", id.getAsString());
            if (!TeacherApi.answers(d, hid, id.getAsString(), r.param("uid")).isEmpty()) o.addProperty("aId", str(c, "id") + ":" + id.getAsString());
            qaList.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.add("qaList", qaList);
        return json(200, o);
    }

    /** 存下学生一题的作答（homeworkAnswers 里一题一条，再答时替换） */
    private static void saveAnswer(EduDispatcher d, String hid, JsonObject q, String uid, JsonArray answer) {
        List<JsonObject> old = TeacherApi.answers(d, hid, str(q, "id"), uid);
        JsonObject a = old.isEmpty() ? new JsonObject() : old.get(0);
        if (old.isEmpty()) {
            a.addProperty("homeworkId", hid);
            a.addProperty("questionId", str(q, "id"));
            a.addProperty("userId", uid);
            ParentApi.list(d, "homeworkAnswers").add(a);
        }
        a.add("items", answer);
        a.addProperty("answer", shown(q, answer));
        a.addProperty("right", isRight(q, answer));
    }

    /**
     * POST /api/homework/commitQuestions (hid, answers：答题卡各题的作答 [{qId, answers: [{aId 所选项, itemIndex, content 填的字,
     * resId 拍的照片}]}]) ：存下各题作答，作业记为已提交（status 2），答 StudentAnswerInfo
     */
    private MockResponse commitQuestions(EduDispatcher d, EduDispatcher.Req r) {
        String hid = r.param("hid");
        if (TeacherApi.find(d, "homework", "id", hid) == null) return status(404, "作业不存在");
        String uid = idOf(r.user);
        JsonObject c = commitOf(d, hid, uid);
        if (c.get("status").getAsInt() >= 2) return status(400, "作业已提交");
        JsonArray list;
        try {
            list = new JsonParser().parse(r.param("answers")).getAsJsonArray();
        } catch (Exception e) {
            return status(400, "answers 格式不对");
        }
        for (JsonElement e : list) {
            JsonObject m = e.getAsJsonObject();
            JsonObject q = question(d, str(m, "qId"));
            if (q == null) return status(404, "题目不存在");
            JsonArray answer = new JsonArray();
            for (JsonElement i : array(m, "answers")) {
                JsonObject child = i.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("answerItemId", str(child, "aId"));
                item.add("answerIndex", child.get("itemIndex"));
                item.addProperty("answerContent", str(child, "content"));
                item.addProperty("answerResourceId", str(child, "resId"));
                answer.add(item);
            }
            saveAnswer(d, hid, q, uid, answer);
        }
        c.addProperty("status", 2);
        c.addProperty("commitDate", format(new Date()));
        return studentHomework(d, hid, uid);
    }

    /** POST /api/homework/commitHomework (hid, uid[, content, rid]) ：交作业，status 改为 2 */
    private MockResponse commitHomework(EduDispatcher d, EduDispatcher.Req r) {
        String hid = r.param("hid");
        if (TeacherApi.find(d, "homework", "id", hid) == null) return status(404, "作业不存在");
        JsonObject c = commitOf(d, hid, r.param("uid"));
        c.addProperty("status", 2);
        c.addProperty("commitDate", format(new Date()));
        if (r.param("content") != null) c.addProperty("content", r.param("content"));
        if (r.param("rid") != null) c.addProperty("rid", r.param("rid"));
        return studentHomework(d, hid, r.param("uid"));
    }

    /** GET /api/homeworkComment/getHomeworkCommentsByHomeworkId?homework_id= ：作业的交流（PageModel<CommentModel>），先发的在前 */
    private MockResponse homeworkComments(EduDispatcher d, EduDispatcher.Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(data, "homeworkComments")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "homework_id").equals(r.param("homework_id"))) list.add(comment(d, m));
        }
        return json(200, EduDispatcher.pageModel(list, list.size()));
    }

    private static JsonObject comment(EduDispatcher d, JsonObject m) {
        JsonObject o = new JsonObject();
        EduDispatcher.copy(m, o, "id", "content", "createDate", "type");
        o.addProperty("userId", str(m, "user_id"));
        JsonObject u = d.users.get(str(m, "user_id"));
        o.addProperty("userName", u == null ? "" : str(u, "name"));
        return o;
    }

    /** POST /api/homeworkComment/addHomeworkComment (homework_id, content, user_id, type) ：答新的 CommentModel */
    private MockResponse addHomeworkComment(EduDispatcher d, EduDispatcher.Req r) {
        if (r.param("content") == null || r.param("content").trim().isEmpty()) return status(400, "内容不能为空");
        JsonObject m = new JsonObject();
        m.addProperty("id", "hc-n" + nextId++);
        m.addProperty("homework_id", r.param("homework_id"));
        m.addProperty("user_id", r.param("user_id") != null ? r.param("user_id") : idOf(r.user));
        m.addProperty("content", r.param("content"));
        m.addProperty("type", EduDispatcher.intParam(r, "type", 1));
        m.addProperty("createDate", format(new Date()));
        if (!data.has("homeworkComments")) data.add("homeworkComments", new JsonArray());
        data.getAsJsonArray("homeworkComments").add(m);
        return json(200, comment(d, m));
    }

    // ---------------------------------------------------------------- 考试

    /** 学生的答卷（d.seed 的 studentExams）：id、examId、userId、status 1 作答中 / 2 已交卷、start_date、total_points、answers {题目 id: 作答} */
    private static List<JsonObject> examRecords(EduDispatcher d, String examId, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : ParentApi.list(d, "studentExams")) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "examId").equals(examId) && str(x, "userId").equals(userId)) out.add(x);
        }
        return out;
    }

    /** index 为答卷 id 时取那份；"new" 为新答卷（还没有）；不带 index（线上考试）取最后一份 */
    private static JsonObject examRecord(EduDispatcher d, String examId, String userId, String index) {
        List<JsonObject> records = examRecords(d, examId, userId);
        if ("new".equals(index)) return null;
        for (JsonObject x : records) {
            if (str(x, "id").equals(index)) return x;
        }
        return index == null && !records.isEmpty() ? records.get(records.size() - 1) : null;
    }

    /**
     * 老师录入的成绩（examResults）当作一份已交的答卷：学生没有自己的答卷时才有（线下考试），
     * id 同老师录入时的 studentExamId（考试 id:学生 id），没有作答
     */
    static JsonObject recordedResult(EduDispatcher d, JsonObject x, String userId) {
        JsonObject result = TeacherApi.examResult(d, str(x, "id"), userId);
        if (result == null || !examRecords(d, str(x, "id"), userId).isEmpty()) return null;
        JsonObject o = new JsonObject();
        o.addProperty("id", str(x, "id") + ":" + userId);
        o.addProperty("status", 2);
        o.add("total_points", result.get("totalPoints"));
        o.add("answers", new JsonObject());
        return o;
    }

    /** GET /api/tcExamination/getStudentExamination?studentId=&examinationId=[&index=] ：学生的考卷与作答（StuExaminationModel） */
    private MockResponse studentExam(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject x = TeacherApi.find(d, "exams", "id", r.param("examinationId"));
        if (x == null) return status(404, "考试不存在");
        String sid = r.param("studentId");
        JsonObject record = examRecord(d, str(x, "id"), sid, r.param("index"));
        JsonObject recorded = recordedResult(d, x, sid);
        if (recorded != null && (r.param("index") == null || str(recorded, "id").equals(r.param("index")))) record = recorded;
        JsonObject answers = record == null ? new JsonObject() : record.getAsJsonObject("answers");
        JsonArray items = new JsonArray();
        int sort = 1;
        for (JsonElement e : array(x, "questions")) {
            JsonObject eq = e.getAsJsonObject();
            JsonObject q = question(d, str(eq, "question_id"));
            if (q == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("question_id", str(q, "id"));
            o.add("type", q.get("type"));
            o.add("type_name", q.get("typeName"));
            o.add("question_content", q.get("content"));
            o.addProperty("exam_ques_points", eq.get("points").getAsInt());
            o.addProperty("ques_sort", sort++);
            JsonArray options = new JsonArray();
            for (JsonElement i : array(q, "answerItemVoList")) {
                JsonObject item = i.getAsJsonObject();
                JsonObject option = new JsonObject();
                option.addProperty("id", str(item, "id"));
                option.addProperty("item_content", str(item, "itemContent"));
                option.add("item_index", item.get("itemIndex"));
                option.add("ifRight", item.get("ifRight"));
                options.add(option);
            }
            o.add("answerItems", options);
            o.add("questionResources", new JsonArray());
            int answerStatus = 0;
            if (answers.has(str(q, "id"))) {
                JsonArray answer = answers.getAsJsonArray(str(q, "id"));
                boolean right = isRight(q, answer);
                answerStatus = right ? 3 : 1;
                o.addProperty("stu_answer_answer", answer.toString());
                o.add("studentAnswerItems", answer);
                o.addProperty("stu_answer_points", right ? eq.get("points").getAsInt() : 0);
            }
            o.addProperty("answerStatus", answerStatus);
            items.add(o);
        }
        JsonObject group = new JsonObject();
        group.add("questionItems", items);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject info = new JsonObject();
        EduDispatcher.copy(x, info, "start_date", "end_date", "score");
        JsonArray recordList = new JsonArray();
        List<JsonObject> records = examRecords(d, str(x, "id"), sid);
        if (recorded != null) records.add(recorded);
        for (JsonObject rec : records) {
            JsonObject o = new JsonObject();
            EduDispatcher.copy(rec, o, "id", "status", "total_points");
            recordList.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("examinationInfo", info);
        o.add("questionList", EduDispatcher.pageModel(groups, 1));
        o.add("stu_exam_record", recordList);
        o.addProperty("status", record == null ? 0 : record.get("status").getAsInt());
        if (record != null) EduDispatcher.copy(record, o, "start_date", "total_points");
        return json(200, o);
    }

    /**
     * POST /api/tcExamination/commitQuestion (examId, studentId, questionId, answer JSON 数组[, studentExamId]) ：
     * 存一题的作答；没有可写的答卷时新建一份。答答卷 id 与各题作答记录（CommitQueModel）
     */
    private MockResponse commitExamQuestion(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject x = TeacherApi.find(d, "exams", "id", r.param("examId"));
        if (x == null || question(d, r.param("questionId")) == null) return status(404, "考试或题目不存在");
        String sid = r.param("studentId");
        JsonObject record = examRecord(d, str(x, "id"), sid, r.param("studentExamId"));
        if (record != null && record.get("status").getAsInt() >= 2) {
            if (r.param("studentExamId") != null) return status(400, "已提交过考试，无需重复提交");
            record = null;
        }
        if (record == null) {
            record = new JsonObject();
            record.addProperty("id", "se-" + nextId++);
            record.addProperty("examId", str(x, "id"));
            record.addProperty("userId", sid);
            record.addProperty("status", 1);
            record.addProperty("start_date", format(new Date()));
            record.addProperty("total_points", 0);
            record.add("answers", new JsonObject());
            ParentApi.list(d, "studentExams").add(record);
        }
        record.getAsJsonObject("answers").add(r.param("questionId"), new JsonParser().parse(r.param("answer")).getAsJsonArray());
        List<String> qids = new ArrayList<>();
        for (JsonElement e : array(x, "questions")) qids.add(str(e.getAsJsonObject(), "question_id"));
        return json(200, commitQueModel(record, qids));
    }

    /**
     * POST /api/tcExamination/commitExam (examId, studentId[, studentExamId]) ：交卷，按答对的题计总分；
     * 成绩记入 examResults（老师看的成绩），答卷 id 记入考试的 stuExamIds（考试列表读它）
     */
    private MockResponse commitExam(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject x = TeacherApi.find(d, "exams", "id", r.param("examId"));
        if (x == null) return status(404, "考试不存在");
        String sid = r.param("studentId");
        JsonObject record = examRecord(d, str(x, "id"), sid, r.param("studentExamId"));
        if (record == null) return json(400, EduDispatcher.error("empty", "你没完成任何题目，不能交卷"));
        if (record.get("status").getAsInt() >= 2) return json(400, EduDispatcher.error("committed", "已提交过考试，无需重复提交"));
        int points = 0;
        for (JsonElement e : array(x, "questions")) {
            JsonObject eq = e.getAsJsonObject();
            JsonObject q = question(d, str(eq, "question_id"));
            JsonObject answers = record.getAsJsonObject("answers");
            if (q != null && answers.has(str(q, "id")) && isRight(q, answers.getAsJsonArray(str(q, "id")))) points += eq.get("points").getAsInt();
        }
        record.addProperty("status", 2);
        record.addProperty("total_points", points);
        JsonObject result = TeacherApi.examResult(d, str(x, "id"), sid);
        if (result == null) {
            result = new JsonObject();
            result.addProperty("examId", str(x, "id"));
            result.addProperty("userId", sid);
            ParentApi.list(d, "examResults").add(result);
        }
        result.addProperty("totalPoints", points);
        String ids = str(x, "stuExamIds");
        x.addProperty("stuExamIds", ids.isEmpty() ? str(record, "id") : ids + "," + str(record, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", str(record, "id"));
        o.addProperty("status", 2);
        o.addProperty("total_points", points);
        return json(200, o);
    }

    // ---------------------------------------------------------------- 班级

    /**
     * POST /api/user/bindClassOfStudent (userName 学号 uid, passwd AES 密文, reason, classNo 班级号 oid) ：
     * 申请加入班级，记入 classApprovals（ClassApproveModel 的字段，status 0 待审批）
     */
    private MockResponse bindClass(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject u = d.userByUid(r.param("userName"));
        // 客户端把登录时存下的密文（SP password）再加密一次发来，故先解一层
        String sent = r.param("passwd");
        try {
            sent = AESCipher.aesDecryptString(sent);
        } catch (Exception e) {
            // 不是密文：按原样比
        }
        if (u == null || !(d.passwordMatches(u, sent) || d.passwordMatches(u, r.param("passwd")))) return status(400, "账号或密码错误");
        JsonObject cls = null;
        for (JsonObject of : d.offices.values()) {
            if ("3".equals(str(of, "type")) && str(of, "oid").equalsIgnoreCase(String.valueOf(r.param("classNo")).trim())) cls = of;
        }
        if (cls == null) return status(400, "班级不存在，请检查班级号");
        if (str(cls, "id").equals(str(u, "officeId"))) return status(400, "已在该班级");
        JsonObject o = new JsonObject();
        o.addProperty("id", "ca-" + nextId++);
        o.addProperty("userId", str(u, "id"));
        o.addProperty("name", str(u, "name"));
        o.addProperty("studentUid", str(u, "uid"));
        o.addProperty("classId", str(cls, "id"));
        o.addProperty("className", str(cls, "name"));
        o.addProperty("note", r.param("reason"));
        o.addProperty("status", 0);
        o.addProperty("createDate", format(new Date()));
        ParentApi.list(d, "classApprovals").add(o);
        return status(200, "申请已提交");
    }

    // ---------------------------------------------------------------- 错题

    /**
     * 学生答错的题：作业里答错的（homeworkAnswers）和交过的答卷里答错的（studentExams），同一题只算一次；
     * 每项 {question, answer 作答, subject, date 作业发布或答卷日期}，日期在 [startDate, endDate) 内
     */
    private List<JsonObject> wrongOf(EduDispatcher d, String sid, String start, String end) {
        List<JsonObject> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : ParentApi.list(d, "homeworkAnswers")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject h = TeacherApi.find(d, "homework", "id", str(a, "homeworkId"));
            JsonObject q = question(d, str(a, "questionId"));
            if (h == null || q == null || !str(a, "userId").equals(sid) || !a.has("right") || a.get("right").getAsBoolean()) continue;
            addWrong(out, seen, q, items(q, a), str(h, "subject"), str(h, "publishDate"), start, end);
        }
        for (JsonElement e : ParentApi.list(d, "studentExams")) {
            JsonObject rec = e.getAsJsonObject();
            JsonObject x = TeacherApi.find(d, "exams", "id", str(rec, "examId"));
            if (x == null || !str(rec, "userId").equals(sid) || rec.get("status").getAsInt() < 2) continue;
            for (Map.Entry<String, JsonElement> en : rec.getAsJsonObject("answers").entrySet()) {
                JsonObject q = question(d, en.getKey());
                if (q != null && !isRight(q, en.getValue().getAsJsonArray())) {
                    addWrong(out, seen, q, en.getValue().getAsJsonArray(), str(x, "subject"), str(rec, "start_date"), start, end);
                }
            }
        }
        return out;
    }

    private static void addWrong(List<JsonObject> out, List<String> seen, JsonObject q, JsonArray answer, String subject, String date, String start, String end) {
        String day = date.length() > 10 ? date.substring(0, 10) : date;
        if (start != null && !start.isEmpty() && day.compareTo(start) < 0) return;
        if (end != null && !end.isEmpty() && day.compareTo(end) >= 0) return;
        if (seen.contains(str(q, "id"))) return;
        seen.add(str(q, "id"));
        JsonObject w = new JsonObject();
        w.add("question", q);
        w.add("answer", answer);
        w.addProperty("subject", subject);
        out.add(w);
    }

    /** GET /api/statistics/getAllWrongQuestionStatisticsSimpleInfo?studentId=[&startDate=&endDate=] ：按学科、题型的错题数（WrongGroupModel 列表） */
    private MockResponse wrongSummary(EduDispatcher d, EduDispatcher.Req r) {
        Map<String, JsonObject> bySubject = new LinkedHashMap<>();
        for (JsonObject w : wrongOf(d, r.param("studentId"), r.param("startDate"), r.param("endDate"))) {
            String subject = str(w, "subject");
            if (!bySubject.containsKey(subject)) {
                JsonObject g = new JsonObject();
                g.addProperty("subject", subject);
                g.addProperty("count", 0);
                g.add("list", new JsonArray());
                bySubject.put(subject, g);
            }
            JsonObject g = bySubject.get(subject);
            g.addProperty("count", g.get("count").getAsInt() + 1);
            JsonObject q = w.getAsJsonObject("question");
            JsonObject child = null;
            for (JsonElement c : g.getAsJsonArray("list")) {
                if (c.getAsJsonObject().get("questionType").getAsInt() == q.get("type").getAsInt()) child = c.getAsJsonObject();
            }
            if (child == null) {
                child = new JsonObject();
                child.add("questionType", q.get("type"));
                child.add("questionName", q.get("typeName"));
                child.addProperty("count", 0);
                g.getAsJsonArray("list").add(child);
            }
            child.addProperty("count", child.get("count").getAsInt() + 1);
        }
        JsonArray out = new JsonArray();
        for (JsonObject g : bySubject.values()) out.add(g);
        return json(200, out);
    }

    /** GET /api/statistics/getAllWrongQuestionStatistics?studentId=&subject=[&questionType=]&pageNo=&pageSize= ：错题（PageModel<WrongQueModel>），pageSize -1 为全部 */
    private MockResponse wrongList(EduDispatcher d, EduDispatcher.Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject w : wrongOf(d, r.param("studentId"), null, null)) {
            JsonObject q = w.getAsJsonObject("question");
            if (r.param("subject") != null && !r.param("subject").equals(str(w, "subject"))) continue;
            if (r.param("questionType") != null && !r.param("questionType").equals(str(q, "type"))) continue;
            JsonObject o = new JsonObject();
            EduDispatcher.copy(q, o, "id", "type", "typeName", "content");
            o.add("tcAnswerItemSet", q.get("answerItemVoList"));
            o.addProperty("aId", str(q, "id"));
            o.addProperty("answerStatus", 1);
            o.add("studentAnswerItems", w.get("answer"));
            items.add(o);
        }
        if ("-1".equals(r.param("pageSize"))) r.params.remove("pageSize");
        JsonArray list = new JsonArray();
        for (JsonObject o : EduDispatcher.page(items, r)) list.add(o);
        return json(200, EduDispatcher.pageModel(list, items.size()));
    }

    // ---------------------------------------------------------------- 语音测评排行

    /**
     * GET /api/voice/stats/rank?userId=&type=word|phone&activeType=&flag=&pageNo=&pageSize= 与 /api/voice/stats/readrank（点读）：
     * 期间内各单词、音标或点读资源的平均分（VoiceTestModel 的 stats.<activeType>.rankList），flag 1 从低到高、2 从高到低。
     * 分数来自 seed-student.json 的 voiceItems
     */
    private MockResponse voiceRank(EduDispatcher.Req r) {
        String activeType = r.param("activeType") == null ? "week" : r.param("activeType");
        int days = "day".equals(activeType) ? 1 : "month".equals(activeType) ? 30 : "year".equals(activeType) ? 365 : 7;
        String from = format(new Date(System.currentTimeMillis() - (days - 1) * 24L * 3600 * 1000)).substring(0, 10);
        String type = r.path.endsWith("readrank") ? "read" : r.param("type");
        Map<String, double[]> sums = new LinkedHashMap<>();
        Map<String, JsonObject> names = new LinkedHashMap<>();
        double all = 0;
        for (JsonElement e : array(data, "voiceItems")) {
            JsonObject v = e.getAsJsonObject();
            if (!str(v, "userId").equals(r.param("userId")) || !str(v, "type").equals(type) || str(v, "date").compareTo(from) < 0) continue;
            String key = str(v, "text") + str(v, "resourceId");
            if (!sums.containsKey(key)) {
                sums.put(key, new double[2]);
                JsonObject n = new JsonObject();
                EduDispatcher.copy(v, n, "text", "origName", "resourceId");
                names.put(key, n);
            }
            sums.get(key)[0] += v.get("os").getAsDouble();
            sums.get(key)[1]++;
            all += v.get("os").getAsDouble();
        }
        List<JsonObject> items = new ArrayList<>();
        int count = 0;
        for (Map.Entry<String, double[]> en : sums.entrySet()) {
            JsonObject o = names.get(en.getKey());
            o.addProperty("osAvg", Math.round(en.getValue()[0] / en.getValue()[1] * 10) / 10.0);
            o.addProperty("osCount", (int) en.getValue()[1]);
            count += (int) en.getValue()[1];
            items.add(o);
        }
        final int sign = "2".equals(r.param("flag")) ? -1 : 1;
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return sign * Double.compare(a.get("osAvg").getAsDouble(), b.get("osAvg").getAsDouble());
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject o : EduDispatcher.page(items, r)) list.add(o);
        JsonObject score = new JsonObject();
        score.addProperty("activeType", activeType);
        score.addProperty("osCount", count);
        score.addProperty("osAvg", count == 0 ? 0 : Math.round(all / count * 10) / 10.0);
        score.add("rankList", EduDispatcher.pageModel(list, items.size()));
        JsonObject stats = new JsonObject();
        stats.add(activeType, score);
        JsonObject o = new JsonObject();
        o.add("stats", stats);
        return json(200, o);
    }

    // ---------------------------------------------------------------- 活动

    /** GET /api/user/getReferralCode?adsId= ：活动广告与当前用户的推荐码（ActiveShare）；推荐码即用户的 uid */
    private MockResponse referralCode(EduDispatcher d, EduDispatcher.Req r) {
        if (r.user == null) return json(401, EduDispatcher.error("unauthorized", "未登录"));
        JsonObject ad = null;
        for (JsonElement act : array(d.seed, "acts")) {
            for (JsonElement e : array(act.getAsJsonObject(), "ads")) {
                if (str(e.getAsJsonObject(), "id").equals(r.param("adsId"))) ad = e.getAsJsonObject();
            }
        }
        if (ad == null) return status(404, "活动不存在");
        JsonObject o = new JsonObject();
        o.add("actAds", ad);
        o.addProperty("referralCode", str(r.user, "uid"));
        return json(200, o);
    }

    // ---------------------------------------------------------------- 同步练习（章节挑战）

    /**
     * 学生的挑战（d.seed 的 challenges）：id、userId、status not_commit / committed、qIds、answers {题目 id: 作答}、
     * startDate、endDate 与交卷时算出的各项统计
     */
    private static JsonObject challenge(EduDispatcher d, String id) {
        return TeacherApi.find(d, "challenges", "id", id);
    }

    /** ChallengeRecord：挑战的状态、总分（题目分值之和）、统计 studentChallenge，withQuestions 时带题目和作答（HWQuestionModel） */
    private JsonObject challengeRecord(EduDispatcher d, JsonObject c, boolean withQuestions) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.addProperty("status", str(c, "status"));
        int score = 0;
        JsonArray list = new JsonArray();
        for (JsonElement id : array(c, "qIds")) {
            JsonObject q = question(d, id.getAsString());
            if (q == null) continue;
            score += q.has("point") ? q.get("point").getAsInt() : 0;
            JsonObject m = new JsonObject();
            m.addProperty("id", str(q, "id"));
            EduDispatcher.copy(q, m, "type", "typeName", "content");
            m.add("points", q.get("point"));
            m.add("tcAnswerItemSet", q.get("answerItemVoList"));
            int answerStatus = 0;
            if (c.getAsJsonObject("answers").has(str(q, "id"))) {
                JsonArray answer = c.getAsJsonObject("answers").getAsJsonArray(str(q, "id"));
                m.addProperty("aId", str(c, "id") + ":" + str(q, "id"));
                m.addProperty("answer", answer.toString());
                m.add("studentAnswerItems", answer);
                answerStatus = isRight(q, answer) ? 3 : 1;
            }
            m.addProperty("answerStatus", answerStatus);
            list.add(m);
        }
        o.addProperty("score", String.valueOf(score));
        JsonObject stats = new JsonObject();
        EduDispatcher.copy(c, stats, "id", "startDate", "endDate", "totalCount", "rightCount", "wrongCount", "missCount",
                "totalPoints", "rightPercent", "wrongPercent");
        stats.addProperty("status", "committed".equals(str(c, "status")) ? 1 : 0);
        o.add("studentChallenge", stats);
        if (withQuestions) o.add("questionList", list);
        return o;
    }

    /** GET /api/challenge/getExistChallenge ：当前用户未交卷的挑战（ChallengeRecord）；没有时答空白 */
    private MockResponse existChallenge(EduDispatcher d, EduDispatcher.Req r) {
        for (JsonElement e : ParentApi.list(d, "challenges")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "userId").equals(idOf(r.user)) && "not_commit".equals(str(c, "status"))) return json(200, challengeRecord(d, c, false));
        }
        return new MockResponse().setResponseCode(200).setBody("");
    }

    /**
     * GET /api/challenge/getRandomQuestions?tagId=章节 id（逗号隔开）&count= ：从所选章节（及其下一级小节）的题里
     * 抽 count 道新开一次挑战（ChallengeRecord，带题目）
     */
    private MockResponse newChallenge(EduDispatcher d, EduDispatcher.Req r) {
        if (r.user == null) return json(401, EduDispatcher.error("unauthorized", "未登录"));
        List<String> tags = java.util.Arrays.asList(String.valueOf(r.param("tagId")).split(","));
        List<String> qIds = new ArrayList<>();
        for (JsonElement e : array(d.seed, "questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject node = TeacherApi.find(d, "bookContents", "id", str(q, "tagId"));
            if (tags.contains(str(q, "tagId")) || (node != null && tags.contains(str(node, "parentId")))) qIds.add(str(q, "id"));
        }
        if (qIds.isEmpty()) return status(400, "该章节没题目哦！");
        int count = EduDispatcher.intParam(r, "count", qIds.size());
        if (qIds.size() > count) {
            Collections.shuffle(qIds);
            qIds = new ArrayList<>(qIds.subList(0, count));
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", "ch-" + nextId++);
        c.addProperty("userId", idOf(r.user));
        c.addProperty("tagId", r.param("tagId"));
        c.addProperty("status", "not_commit");
        c.addProperty("startDate", format(new Date()));
        JsonArray ids = new JsonArray();
        for (String id : qIds) ids.add(id);
        c.add("qIds", ids);
        c.add("answers", new JsonObject());
        ParentApi.list(d, "challenges").add(c);
        return json(200, challengeRecord(d, c, true));
    }

    /** GET /api/challenge/getQuestionByChallenge?challengeId=&pageNo=&pageSize= ：一次挑战的题目与作答（ChallengeRecord） */
    private MockResponse challengeQuestions(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject c = challenge(d, r.param("challengeId"));
        if (c == null) return status(404, "挑战不存在");
        return json(200, challengeRecord(d, c, true));
    }

    /** POST /api/challenge/commitQuestion (challengeId, uid, questionId, answer JSON 数组) ：存一题的作答（CommitQueModel） */
    private MockResponse commitChallengeQuestion(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject c = challenge(d, r.param("challengeId"));
        if (c == null) return status(404, "挑战不存在");
        if (!"not_commit".equals(str(c, "status"))) return status(400, "挑战已交卷");
        if (!array(c, "qIds").contains(new JsonPrimitive(String.valueOf(r.param("questionId"))))) return status(400, "题目不在本次挑战中");
        c.getAsJsonObject("answers").add(r.param("questionId"), new JsonParser().parse(r.param("answer")).getAsJsonArray());
        List<String> qids = new ArrayList<>();
        for (JsonElement id : array(c, "qIds")) qids.add(id.getAsString());
        return json(200, commitQueModel(c, qids));
    }

    /** 答一题后的 CommitQueModel：答卷 id 与各题（已答的带 aId = 答卷 id:题 id） */
    private static JsonObject commitQueModel(JsonObject record, List<String> qids) {
        JsonArray qaList = new JsonArray();
        for (String qid : qids) {
            JsonObject o = new JsonObject();
            o.addProperty("questionId", qid);
            if (record.getAsJsonObject("answers").has(qid)) o.addProperty("aId", str(record, "id") + ":" + qid);
            qaList.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", str(record, "id"));
        o.add("qaList", qaList);
        return o;
    }

    /** POST /api/challenge/commitChallenge (challengeId, uid) ：交卷，按对错计分（CommitChallengeModel；rightPercent 为 0~1） */
    private MockResponse commitChallenge(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject c = challenge(d, r.param("challengeId"));
        if (c == null) return status(404, "挑战不存在");
        if (!"not_commit".equals(str(c, "status"))) return status(400, "挑战已交卷");
        int total = 0, right = 0, wrong = 0, points = 0;
        for (JsonElement id : array(c, "qIds")) {
            JsonObject q = question(d, id.getAsString());
            if (q == null) continue;
            total++;
            JsonObject answers = c.getAsJsonObject("answers");
            if (!answers.has(id.getAsString())) continue;
            if (isRight(q, answers.getAsJsonArray(id.getAsString()))) {
                right++;
                points += q.has("point") ? q.get("point").getAsInt() : 0;
            } else {
                wrong++;
            }
        }
        c.addProperty("status", "committed");
        c.addProperty("endDate", format(new Date()));
        c.addProperty("totalCount", total);
        c.addProperty("rightCount", right);
        c.addProperty("wrongCount", wrong);
        c.addProperty("missCount", total - right - wrong);
        c.addProperty("totalPoints", (double) points);
        c.addProperty("rightPercent", total == 0 ? 0 : (double) right / total);
        c.addProperty("wrongPercent", total == 0 ? 0 : (double) wrong / total);
        JsonObject o = new JsonObject();
        EduDispatcher.copy(c, o, "id", "totalCount", "rightCount", "wrongCount", "missCount", "totalPoints", "rightPercent", "wrongPercent");
        o.addProperty("status", 1);
        return json(200, o);
    }

    /** GET /api/challenge/getChallenges ：当前用户的挑战记录，新的在前（PageModel<ChallengeRecord>） */
    private MockResponse challenges(EduDispatcher d, EduDispatcher.Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : ParentApi.list(d, "challenges")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "userId").equals(idOf(r.user))) items.add(0, challengeRecord(d, c, false));
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : EduDispatcher.page(items, r)) list.add(o);
        return json(200, EduDispatcher.pageModel(list, items.size()));
    }

    /** GET /api/statistics/getChallengeRightPercentStatistics ：当前用户交过卷的挑战次数与总正确率（StuChallengeStatics） */
    private MockResponse challengeStats(EduDispatcher d, EduDispatcher.Req r) {
        int count = 0, total = 0, right = 0;
        for (JsonElement e : ParentApi.list(d, "challenges")) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "userId").equals(idOf(r.user)) || !"committed".equals(str(c, "status"))) continue;
            count++;
            total += c.get("totalCount").getAsInt();
            right += c.get("rightCount").getAsInt();
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", String.valueOf(count));
        o.addProperty("rightPercent", (total == 0 ? 0 : right * 100 / total) + "%");
        return json(200, o);
    }

    // ---------------------------------------------------------------- 图片上传（点播服务）

    /** GET /api/vod/image/create?title=&fileName= ：开一个图片上传：imageId 与上传地址（本服务的 /vod/upload/imageId）、上传凭证 */
    private MockResponse vodImage(EduDispatcher.Req r) {
        if (r.param("fileName") == null || r.param("fileName").isEmpty()) return status(400, "缺少文件名");
        String id = "img-" + nextId++;
        JsonObject image = new JsonObject();
        image.addProperty("title", r.param("title"));
        image.addProperty("fileName", r.param("fileName"));
        images.put(id, image);
        JsonObject o = new JsonObject();
        o.addProperty("imageId", id);
        o.addProperty("uploadAddress", System.getProperty(EduServer.PROPERTY, "") + "/vod/upload/" + id);
        o.addProperty("uploadAuth", java.util.UUID.randomUUID().toString());
        return json(200, o);
    }

    /** GET /api/vod/image/info?imageId= ：已上传图片的信息 imageInfo {imageId, title, url}（url 为本服务的 /resource/files/imageId/文件名） */
    private MockResponse vodImageInfo(EduDispatcher.Req r) {
        JsonObject image = images.get(r.param("imageId"));
        if (image == null || !image.has("size")) return status(404, "图片不存在");
        JsonObject info = new JsonObject();
        info.addProperty("imageId", r.param("imageId"));
        info.addProperty("title", str(image, "title"));
        info.addProperty("url", System.getProperty(EduServer.PROPERTY, "") + "/resource/files/" + r.param("imageId") + "/" + str(image, "fileName"));
        JsonObject o = new JsonObject();
        o.add("imageInfo", info);
        return json(200, o);
    }

    /** PUT /vod/upload/{imageId} ：收下图片（内容存在 d.files，同上传的资源文件一样由 GET /resource/files/imageId/文件名 答） */
    private MockResponse vodUpload(EduDispatcher d, EduDispatcher.Req r) {
        String imageId = r.path.substring("/vod/upload/".length());
        JsonObject image = images.get(imageId);
        if (image == null || !"PUT".equals(r.method)) return status(404, "上传地址无效");
        image.addProperty("size", r.body == null ? 0 : r.body.length());
        d.files.put(imageId, r.bytes == null ? new byte[0] : r.bytes);
        return status(200, "上传成功");
    }

    /** POST /resource/resourceController/save (type=AliImage, videoId=imageId) ：登记已上传的图片为资源（d.seed 的 resources），答 {id} */
    private MockResponse saveImage(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject image = images.get(r.param("videoId"));
        if (image == null || !image.has("size")) return status(400, "图片未上传");
        JsonObject res = new JsonObject();
        res.addProperty("id", "res-" + r.param("videoId"));
        res.addProperty("type", "AliImage");
        res.addProperty("videoId", r.param("videoId"));
        res.addProperty("fileName", str(image, "fileName"));
        res.addProperty("origName", str(image, "fileName"));
        res.addProperty("name", str(image, "title"));
        res.addProperty("userId", idOf(r.user));
        ParentApi.list(d, "resources").add(res);
        JsonObject o = new JsonObject();
        EduDispatcher.copy(res, o, "id", "name", "type");
        return json(200, o);
    }

    // ---------------------------------------------------------------- 扫码登录网页版

    /**
     * 网页登录页的二维码是 /userauth/scanLogin?code= 的地址（seed-student.json 的 qrLogins 为网页上待扫的码）。
     * GET /userauth/scanLogin?code= ：码待扫时答 status 0；GET /userauth/scanConfirm/?code= ：确认，记下登录的用户。
     * 码已用过或不存在时答“二维码已失效”
     */
    private MockResponse scanLogin(EduDispatcher.Req r, boolean confirm) {
        if (r.user == null) return json(401, EduDispatcher.error("unauthorized", "未登录"));
        for (JsonElement e : array(data, "qrLogins")) {
            JsonObject qr = e.getAsJsonObject();
            if (!str(qr, "code").equals(r.param("code")) || !"waiting".equals(str(qr, "status"))) continue;
            if (confirm) {
                qr.addProperty("status", "confirmed");
                qr.addProperty("userId", idOf(r.user));
                qr.addProperty("confirmDate", format(new Date()));
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", 0);
            o.addProperty("message", confirm ? "登录成功" : "请在手机上确认登录");
            return json(200, o);
        }
        return status(400, "二维码已失效");
    }
}
