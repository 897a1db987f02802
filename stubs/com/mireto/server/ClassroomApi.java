/*
 * Stand-in for the app's backend (see EduDispatcher): the paths of teaching resources (textbook
 * lessons, the apps' trees, foreign-language and on-demand videos), the live classroom (its
 * homework and feedback) and the teacher's me pages. Its data comes from seed-classroom.json
 * beside it, added to the dispatcher's data on first use. The classroom link is a small STOMP
 * broker on the WebSocket path the app connects to: CONNECT gets CONNECTED, and each SEND goes as
 * a MESSAGE to the subscribers of its destination; a SEND to /app/teaching/<kind>/command or
 * /app/command also goes to the room's topic (/topic/<kind>/<room>, class and resource to
 * /topic/teaching/<room>, /app/command to /topic/common/<room>), the room being the classRoomId of
 * the message body. Read-along (点读) books are answered a page at a time, each paragraph with the
 * reader's last follow-read score, and the scores posted are kept.
 */
package com.mireto.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mireto.common.utils.AESCipher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

import static com.mireto.server.EduDispatcher.array;
import static com.mireto.server.EduDispatcher.copy;
import static com.mireto.server.EduDispatcher.json;
import static com.mireto.server.EduDispatcher.str;

class ClassroomApi implements EduDispatcher.Api {

    /** 每条连接的订阅：subscription id -> destination */
    final Map<WebSocket, Map<String, String>> subscriptions = new LinkedHashMap<>();

    @Override
    public MockResponse answer(EduDispatcher d, EduDispatcher.Req r) {
        load(d);
        switch (r.path) {
            case "/api/wsteaching/websocket":
                return new MockResponse().withWebSocketUpgrade(new Broker());
            case "/api/classroom/getClassrooms":
                return classrooms(d, r);
            case "/api/classroom/getListByTeacher":
            case "/api/classroom/getListByStudent":
                return classroomHomework(d, r);
            case "/api/classroom/resource/list":
                return feedbackList(d, r);
            case "/api/classroom/resource/add":
                return addFeedback(d, r);
            case "/api/teacher/getBookTagContent":
                if (r.param("attrId") != null) return attrContent(d, r);
                // 按应用（itemId）取目录：本文件 attrContents 里没有的（如语音测评）由 ManagerApi 答
                if (r.param("tagId") == null && r.param("itemId") != null) return itemContent(d, r);
                return bookTagContent(d, r);
            case "/resource/resourceController/uploadTeachResources":
                return uploadTeachResources(d, r);
            case "/api/attr/user/stage":
                return userStage(d, r);
            case "/api/gl/knowledge/root":
                return glRoot(d);
            case "/api/gl/knowledge/son":
                return glSon(d, r);
            case "/resource/gl/sign":
                return glSign(d, r);
            case "/api/vod/playInfo":
                return playInfo(d, r);
            case "/api/teacher/getUserClassBooks":
                return userClassBooks(d, r);
            case "/api/user/getResourceFavoriteTypeList":
                return favoriteTypes(d, r);
            case "/api/user/getResourceFavorite":
                return favorites(d, r);
            case "/api/user/addResourceFavorites":
                return addFavorites(d, r);
            case "/api/user/deleteResourceFavorites":
                return deleteFavorites(d, r);
            case "/api/teacher/books/default/all":
                return booksAll(d, r);
            case "/api/tag/getBooks":
                return tagBooks(d, r);
            case "/api/personal/subject/addOrUpdate":
                return personalBooksUpdate(d, r);
            case "/api/user/editUserInfo":
                return editUserInfo(d, r);
            case "/api/user/modifyPassword":
                return modifyPassword(d, r);
            case "/resource/read/getReadDetailInfoPage":
                return readPage(d, r);
            case "/resource/read/voice/answer":
                return readAnswer(d, r);
            case "/api/tcWordQuery/getQueryWay":
                return queryWays(d, r);
            case "/api/tcWordQuery/getWord":
                return queryWord(d, r);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- 课堂

    /** GET /api/classroom/getClassrooms[?teacherId=] ：老师开的课堂；不带 teacherId 时为本班的课堂（ClassRoom） */
    MockResponse classrooms(EduDispatcher d, EduDispatcher.Req r) {
        String teacherId = r.param("teacherId");
        JsonArray out = new JsonArray();
        for (JsonElement e : array(d.seed, "classrooms")) {
            JsonObject c = e.getAsJsonObject();
            if (teacherId != null ? !teacherId.equals(str(c, "createBy"))
                    : r.user != null && "ROLE_STUDENT".equals(str(r.user, "role")) && !str(c, "classId").equals(str(r.user, "officeId"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            copy(c, o, "id", "classId", "textbookId", "textId", "subject", "status");
            JsonObject teacher = d.users.get(str(c, "createBy"));
            if (teacher != null) {
                JsonObject creator = new JsonObject();
                copy(teacher, creator, "id", "name");
                o.add("creator", creator);
            }
            out.add(o);
        }
        return json(200, out);
    }

    /**
     * GET /api/classroom/getListByTeacher|getListByStudent?userId=&classroomId=&type=100 ：本课堂布置的作业（带 classroomId 的
     * homework），新的在前（PageModel<SKHwModel>）；老师的带本班提交情况 hwStats，学生的带本人的 stuHomework（status 2 已提交）
     */
    MockResponse classroomHomework(EduDispatcher d, EduDispatcher.Req r) {
        boolean teacher = r.path.endsWith("ByTeacher");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(d.seed, "homework")) {
            JsonObject h = e.getAsJsonObject();
            if (!str(h, "classroomId").equals(r.param("classroomId"))) continue;
            JsonObject o = new JsonObject();
            copy(h, o, "id", "type");
            o.addProperty("startDate", str(h, "publishDate"));
            int committed = 0;
            int mine = 0;
            for (JsonElement c : array(d.seed, "homeworkCommits")) {
                JsonObject commit = c.getAsJsonObject();
                if (!str(commit, "homeworkId").equals(str(h, "id")) || commit.get("status").getAsInt() < 2) continue;
                committed++;
                if (str(commit, "userId").equals(userIdOf(r))) mine = commit.get("status").getAsInt();
            }
            JsonObject stats = new JsonObject();
            if (teacher) {
                stats.addProperty("classStudentCount", d.classSize(str(h, "classId")));
                stats.addProperty("committedStudentCount", committed);
                o.add("hwStats", stats);
            } else {
                stats.addProperty("status", mine);
                o.add("stuHomework", stats);
            }
            items.add(0, o);
        }
        JsonArray list = new JsonArray();
        // pageSize=-1：全部
        for (JsonObject o : EduDispatcher.intParam(r, "pageSize", -1) < 0 ? items : EduDispatcher.page(items, r)) list.add(o);
        return json(200, EduDispatcher.pageModel(list, items.size()));
    }

    /**
     * GET /api/classroom/resource/list?classroomId=&pageNo=&pageSize= ：课堂的随堂反馈，新的在前（PageModel<FeedBackModel>），
     * headId 为上传人的头像（资源 id）
     */
    MockResponse feedbackList(EduDispatcher d, EduDispatcher.Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(d.seed, "classroomResources")) {
            JsonObject f = e.getAsJsonObject();
            if (!str(f, "classroomId").equals(r.param("classroomId"))) continue;
            JsonObject o = new JsonObject();
            copy(f, o, "id", "pictureIds", "videoIds", "resourceIds", "createDate");
            JsonObject user = d.users.get(str(f, "userId"));
            if (user != null && user.has("photo")) o.addProperty("headId", str(user, "photo"));
            items.add(0, o);
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : EduDispatcher.page(items, r)) list.add(o);
        return json(200, EduDispatcher.pageModel(list, items.size()));
    }

    /**
     * POST /api/classroom/resource/add (classroomId, pictureIds、resourceIds 逗号分隔的资源 id, videoIds 视频与封面
     * [{videoId, thumbId}]) ：记下一条随堂反馈
     */
    MockResponse addFeedback(EduDispatcher d, EduDispatcher.Req r) {
        if (TeacherApi.find(d, "classrooms", "id", r.param("classroomId")) == null) return EduDispatcher.status(404, "课堂不存在");
        JsonObject f = new JsonObject();
        f.addProperty("id", "crr-" + UUID.randomUUID().toString().substring(0, 8));
        f.addProperty("classroomId", r.param("classroomId"));
        f.addProperty("userId", EduDispatcher.idOf(r.user));
        boolean empty = true;
        for (String field : new String[]{"pictureIds", "videoIds", "resourceIds"}) {
            String value = r.param(field) == null ? "" : r.param(field);
            if (!value.isEmpty()) empty = false;
            f.addProperty(field, value);
        }
        if (empty) return EduDispatcher.status(400, "没有上传的资源");
        f.addProperty("createDate", EduDispatcher.format(new java.util.Date()));
        ParentApi.list(d, "classroomResources").add(f);
        return EduDispatcher.status(200, "上传成功");
    }

    /** 课堂的 STOMP 连接 */
    class Broker extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            StompMessage frame = StompMessage.from(text);
            if (frame == null) return;
            List<StompHeader> headers = new ArrayList<>();
            switch (frame.getStompCommand()) {
                case "CONNECT":
                case "STOMP":
                    // The version is always 1.2 here, whatever accept-version the client sent.
                    // STOMP 1.2 has a server pick the highest version both sides support, or send
                    // an ERROR when they share none.
                    headers.add(new StompHeader("version", "1.2"));
                    headers.add(new StompHeader("heart-beat", "0,0"));
                    socket.send(new StompMessage("CONNECTED", headers, null).compile());
                    break;
                case "SUBSCRIBE":
                    synchronized (subscriptions) {
                        if (!subscriptions.containsKey(socket)) subscriptions.put(socket, new LinkedHashMap<String, String>());
                        subscriptions.get(socket).put(frame.findHeader("id"), frame.findHeader("destination"));
                    }
                    break;
                case "UNSUBSCRIBE":
                    synchronized (subscriptions) {
                        if (subscriptions.containsKey(socket)) subscriptions.get(socket).remove(frame.findHeader("id"));
                    }
                    break;
                case "SEND":
                    String destination = frame.findHeader("destination");
                    relay(destination, frame.getPayload());
                    String topic = roomTopic(destination, frame.getPayload());
                    if (topic != null) relay(topic, frame.getPayload());
                    break;
                case "DISCONNECT":
                    // Only DISCONNECT gets a RECEIPT in this stub. Under STOMP 1.2, a server also
                    // answers a receipt header on SUBSCRIBE, UNSUBSCRIBE and SEND once it has
                    // handled the frame.
                    if (frame.findHeader("receipt") != null) {
                        headers.add(new StompHeader("receipt-id", frame.findHeader("receipt")));
                        socket.send(new StompMessage("RECEIPT", headers, null).compile());
                    }
                    closed(socket);
                    break;
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            closed(socket);
            socket.close(code, reason);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            closed(socket);
        }
    }

    void closed(WebSocket socket) {
        synchronized (subscriptions) {
            subscriptions.remove(socket);
        }
    }

    /** 发给订阅了 destination 的每条连接 */
    void relay(String destination, String payload) {
        synchronized (subscriptions) {
            for (Iterator<Map.Entry<WebSocket, Map<String, String>>> it = subscriptions.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<WebSocket, Map<String, String>> en = it.next();
                for (Map.Entry<String, String> sub : en.getValue().entrySet()) {
                    if (!sub.getValue().equals(destination)) continue;
                    List<StompHeader> headers = new ArrayList<>();
                    headers.add(new StompHeader("destination", destination));
                    headers.add(new StompHeader("message-id", UUID.randomUUID().toString()));
                    headers.add(new StompHeader("subscription", sub.getKey()));
                    headers.add(new StompHeader("content-type", "application/json;charset=UTF-8"));
                    en.getKey().send(new StompMessage("MESSAGE", headers, payload).compile());
                }
            }
        }
    }

    /** /app/teaching/<kind>/command、/app/command 对应的课堂主题；其他目的地为 null */
    static String roomTopic(String destination, String payload) {
        String kind;
        if ("/app/command".equals(destination)) {
            kind = "common";
        } else if (destination != null && destination.matches("/app/teaching/\\w+/command")) {
            kind = destination.split("/")[3];
            if (kind.equals("class") || kind.equals("resource")) kind = "teaching";
        } else {
            return null;
        }
        String room;
        try {
            room = str(new JsonParser().parse(payload).getAsJsonObject(), "classRoomId");
        } catch (Exception e) {
            return null;
        }
        return "/topic/" + kind + "/" + room;
    }

    // ---------------------------------------------------------------- 教材与资源

    /**
     * GET /api/teacher/getBookTagContent?tagId=[&resourceScope=] ：教材（level 0）或目录及其下各级目录，先序排列
     * （BookContent；目录为 seed-teacher.json 的 bookContents），每项带本目录的资源（resourceScope 3 课本、2 学校、
     * 1 我的；不带时为课本与学校的）。TeacherApi 也答此路径，但本类在前，tagId 请求都由这里答。ifGroup=true 时，同组（group）的
     * 资源不在 resources 里，而在 groups 里成一组（BookGroup：groupType 为组里资源的类型、groupName、items）
     */
    MockResponse bookTagContent(EduDispatcher d, EduDispatcher.Req r) {
        TeacherApi.load(d);
        String tagId = r.param("tagId");
        String scope = r.param("resourceScope");
        boolean grouped = "true".equals(r.param("ifGroup"));
        JsonArray out = new JsonArray();
        for (JsonElement e : array(d.seed, "books")) {
            JsonObject bookTag = e.getAsJsonObject().getAsJsonObject("bookTag");
            if (bookTag == null || !str(bookTag, "id").equals(tagId)) continue;
            JsonObject book = new JsonObject();
            copy(bookTag, book, "id", "name");
            book.addProperty("level", 0);
            // 教材项带科目名：布置作业、发布考试从第一项取 subject
            if (e.getAsJsonObject().has("subjectTag")) book.addProperty("subject", str(e.getAsJsonObject().getAsJsonObject("subjectTag"), "name"));
            out.add(withResources(d, book, scope, grouped));
            for (JsonElement c : array(d.seed, "bookContents")) {
                JsonObject node = c.getAsJsonObject();
                if (str(node, "bookTagId").equals(tagId) && str(node, "parentId").isEmpty()) addTree(d, node, scope, grouped, out);
            }
            return json(200, out);
        }
        for (JsonElement c : array(d.seed, "bookContents")) {
            if (str(c.getAsJsonObject(), "id").equals(tagId)) addTree(d, c.getAsJsonObject(), scope, grouped, out);
        }
        return json(200, out);
    }

    void addTree(EduDispatcher d, JsonObject node, String scope, boolean grouped, JsonArray out) {
        JsonObject o = withResources(d, node.deepCopy(), scope, grouped);
        // count 同 TeacherApi：该节点及其下一级的题数
        int count = 0;
        for (JsonElement q : array(d.seed, "questions")) {
            JsonObject tag = TeacherApi.find(d, "bookContents", "id", str(q.getAsJsonObject(), "tagId"));
            if (tag != null && (str(tag, "id").equals(str(node, "id")) || str(tag, "parentId").equals(str(node, "id")))) count++;
        }
        o.addProperty("count", count);
        out.add(o);
        for (JsonElement c : array(d.seed, "bookContents")) {
            if (str(c.getAsJsonObject(), "parentId").equals(str(node, "id"))) addTree(d, c.getAsJsonObject(), scope, grouped, out);
        }
    }

    JsonObject withResources(EduDispatcher d, JsonObject o, String scope, boolean grouped) {
        JsonArray resources = new JsonArray();
        JsonArray groups = new JsonArray();
        for (JsonElement e : array(d.seed, "resources")) {
            JsonObject res = e.getAsJsonObject();
            if (!str(res, "tagId").equals(str(o, "id"))) continue;
            if (scope != null ? !scope.equals(str(res, "scope")) : "1".equals(str(res, "scope"))) continue;
            JsonObject item = res.deepCopy();
            item.remove("tagId");
            item.remove("scope");
            item.remove("group");
            if (!grouped || str(res, "group").isEmpty()) {
                resources.add(item);
                continue;
            }
            JsonObject group = null;
            for (JsonElement g : groups) {
                if (str(g.getAsJsonObject(), "groupName").equals(str(res, "group"))) group = g.getAsJsonObject();
            }
            if (group == null) {
                group = new JsonObject();
                group.addProperty("groupType", str(res, "type"));
                group.addProperty("groupName", str(res, "group"));
                group.add("items", new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray("items").add(item);
        }
        o.add("resources", resources);
        if (grouped) o.add("groups", groups);
        return o;
    }

    /**
     * POST /resource/resourceController/uploadTeachResources (createBy, tagId, res 已存资源的 JSON 列表 [{id, origName, type,
     * ifShared, sharedScope}]) ：这些资源（resourceController/save 存下的）放到这一课下，以列出的名称和类型：sharedScope 8
     * （共享到学校）为学校的（scope 2），其余为我的（scope 1）
     */
    MockResponse uploadTeachResources(EduDispatcher d, EduDispatcher.Req r) {
        String posted = r.param("res") == null ? "" : r.param("res");
        for (JsonElement e : posted.isEmpty() ? new JsonArray() : new JsonParser().parse(posted).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject res = ParentApi.byId(ParentApi.list(d, "resources"), str(item, "id"));
            if (res == null) return EduDispatcher.status(404, "资源不存在");
            res.addProperty("tagId", r.param("tagId"));
            res.addProperty("scope", "8".equals(str(item, "sharedScope")) ? 2 : 1);
            res.addProperty("origName", str(item, "origName"));
            res.addProperty("type", str(item, "type"));
        }
        return EduDispatcher.status(200, "上传成功");
    }

    /**
     * GET /api/teacher/getBookTagContent?attrId=&level=&withResource= ：应用树（attrContents）里该节点及其下各级，
     * 先序排列（BookContent）；该节点为 level 0，往下逐级加一，只到 level 级。withResource=0 时不带资源
     */
    MockResponse attrContent(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject node = TeacherApi.find(d, "attrContents", "id", r.param("attrId"));
        JsonArray out = new JsonArray();
        if (node != null) {
            int maxLevel = EduDispatcher.intParam(r, "level", Integer.MAX_VALUE);
            addAttrTree(d, node, 0, maxLevel, !"0".equals(r.param("withResource")), r.param("resourceScope"), out);
        }
        return json(200, out);
    }

    /**
     * GET /api/teacher/getBookTagContent?itemId= ：应用（如假期读书）下的目录：应用本身为 level 0，其下 attrContents
     * 的各级带资源。本文件没有该应用的目录时答 null
     */
    MockResponse itemContent(EduDispatcher d, EduDispatcher.Req r) {
        List<JsonObject> tops = children(d, "attrContents", r.param("itemId"));
        if (tops.isEmpty()) return null;
        JsonArray out = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("id", r.param("itemId"));
        JsonObject app = TeacherApi.find(d, "attrTree", "id", r.param("itemId"));
        if (app != null) item.addProperty("name", str(app, "name"));
        item.addProperty("level", 0);
        out.add(item);
        for (JsonObject top : tops) addAttrTree(d, top, 1, Integer.MAX_VALUE, true, r.param("resourceScope"), out);
        return json(200, out);
    }

    void addAttrTree(EduDispatcher d, JsonObject node, int level, int maxLevel, boolean withResource, String scope, JsonArray out) {
        if (level > maxLevel) return;
        JsonObject o = new JsonObject();
        copy(node, o, "id", "name", "sort");
        o.addProperty("level", level);
        out.add(withResource ? withResources(d, o, scope, false) : o);
        for (JsonObject child : children(d, "attrContents", str(node, "id"))) addAttrTree(d, child, level + 1, maxLevel, withResource, scope, out);
    }

    /** 列表 list（attrContents、glKnowledge）中 parentId 为 id（空为顶层）的节点，按 sort 排 */
    static List<JsonObject> children(EduDispatcher d, String list, String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(d.seed, list)) {
            if (str(e.getAsJsonObject(), "parentId").equals(id)) out.add(e.getAsJsonObject());
        }
        out.sort((a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
        return out;
    }

    /**
     * POST /api/attr/user/stage (userId, attrId) ：该应用下用户所在的学段（UserStage：id、name）：学段的 grades
     * 含用户班级所在年级的那个，都不含时为第一个
     */
    MockResponse userStage(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject user = r.param("userId") != null ? d.users.get(r.param("userId")) : r.user;
        JsonObject cls = user == null ? null : d.offices.get(str(user, "officeId"));
        JsonObject grade = cls == null ? null : d.offices.get(str(cls, "parentId"));
        List<JsonObject> stages = children(d, "attrContents", r.param("attrId"));
        if (stages.isEmpty()) return EduDispatcher.status(404, "该应用没有学段");
        JsonObject stage = stages.get(0);
        for (JsonObject s : stages) {
            if (grade != null && array(s, "grades").contains(new JsonPrimitive(str(grade, "name")))) stage = s;
        }
        JsonObject o = new JsonObject();
        copy(stage, o, "id", "name");
        return json(200, o);
    }

    void addGlTree(EduDispatcher d, JsonObject node, int level, int maxLevel, JsonArray out) {
        if (level > maxLevel) return;
        JsonObject o = node.deepCopy();
        o.remove("parentId");
        o.addProperty("level", level);
        out.add(o);
        for (JsonObject child : children(d, "glKnowledge", str(node, "id"))) addGlTree(d, child, level + 1, maxLevel, out);
    }

    /** GET /api/gl/knowledge/root ：外语通的学科（level 0）及其下的年级（level 1，带 xueke、nianji），先序排列（WYTContent） */
    MockResponse glRoot(EduDispatcher d) {
        JsonArray out = new JsonArray();
        for (JsonObject top : children(d, "glKnowledge", "")) addGlTree(d, top, 0, 1, out);
        return json(200, out);
    }

    /** GET /api/gl/knowledge/son?xk=&nj= ：该学科年级（level 0）及其下各级，先序排列，带视频 videos（WYTContent） */
    MockResponse glSon(EduDispatcher d, EduDispatcher.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(d.seed, "glKnowledge")) {
            JsonObject node = e.getAsJsonObject();
            if (str(node, "xueke").equals(r.param("xk")) && str(node, "nianji").equals(r.param("nj"))) {
                addGlTree(d, node, 0, Integer.MAX_VALUE, out);
            }
        }
        return json(200, out);
    }

    /** GET /resource/gl/sign?vkid=&vkname= ：外语通视频的播放地址 {url}（视频所在的 baseUrl 加文件名 vkname） */
    MockResponse glSign(EduDispatcher d, EduDispatcher.Req r) {
        for (JsonElement e : array(d.seed, "glKnowledge")) {
            for (JsonElement v : array(e.getAsJsonObject(), "videos")) {
                JsonObject video = v.getAsJsonObject();
                if (!str(video, "id").equals(r.param("vkid")) || !str(video, "vkname").equals(r.param("vkname"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("url", str(video, "baseUrl") + "/" + str(video, "vkname"));
                return json(200, o);
            }
        }
        return EduDispatcher.status(404, "视频不存在");
    }

    /**
     * GET /api/vod/playInfo?videoId= ：点播视频的播放信息（videoBase 与 playInfoList：playURL、title、时长等），
     * 按 vodVideos 中的视频文件
     */
    MockResponse playInfo(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject video = TeacherApi.find(d, "vodVideos", "videoId", r.param("videoId"));
        if (video == null) return EduDispatcher.status(404, "视频不存在");
        JsonObject base = new JsonObject();
        copy(video, base, "videoId", "title", "duration");
        base.addProperty("status", "Normal");
        JsonObject play = new JsonObject();
        play.addProperty("playURL", str(video, "baseUrl") + str(video, "fullPath"));
        copy(video, play, "title", "duration", "definition", "format");
        JsonArray list = new JsonArray();
        list.add(play);
        JsonObject o = new JsonObject();
        o.addProperty("requestId", UUID.randomUUID().toString());
        o.add("videoBase", base);
        o.add("playInfoList", list);
        return json(200, o);
    }

    /** GET /api/teacher/getUserClassBooks?bookTagId=&subjectTagId= ：老师任教班级里该科目的教材（BookContent：id、name） */
    MockResponse userClassBooks(EduDispatcher d, EduDispatcher.Req r) {
        JsonArray out = new JsonArray();
        List<String> ids = new ArrayList<>();
        for (JsonElement e : array(d.seed, "teacherClasses")) {
            JsonObject tc = e.getAsJsonObject();
            if (str(tc, "userId").equals(EduDispatcher.idOf(r.user)) && !ids.contains(str(tc, "bookTagId"))) ids.add(str(tc, "bookTagId"));
        }
        for (JsonElement e : array(d.seed, "books")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject bookTag = b.getAsJsonObject("bookTag");
            if (bookTag == null || !ids.contains(str(bookTag, "id"))) continue;
            if (r.param("subjectTagId") != null && b.has("subjectTag") && !r.param("subjectTagId").equals(str(b.getAsJsonObject("subjectTag"), "id"))) continue;
            JsonObject o = new JsonObject();
            copy(bookTag, o, "id", "name");
            out.add(o);
        }
        return json(200, out);
    }

    /**
     * GET /api/teacher/books/default/all ：个人教材夹与学校教材夹（MateConfig），personalConfig 为个人配置 book
     * （1 个人、2 学校；未配置时不带）。学校教材夹：老师为任教班级的教材，学生为本班各科老师的教材
     */
    MockResponse booksAll(EduDispatcher d, EduDispatcher.Req r) {
        String userId = EduDispatcher.idOf(r.user);
        JsonObject o = new JsonObject();
        JsonArray configs = d.configs.getAsJsonArray(userId);
        for (JsonElement e : configs == null ? new JsonArray() : configs) {
            if ("book".equals(str(e.getAsJsonObject(), "enName"))) o.add("personalConfig", e);
        }
        JsonArray personal = new JsonArray();
        for (JsonElement e : array(d.seed, "personalBooks")) {
            if (!str(e.getAsJsonObject(), "userId").equals(userId)) continue;
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.remove("userId");
            personal.add(b);
        }
        o.add("personalSubjectList", personal);
        List<String> bookTags = new ArrayList<>();
        boolean student = r.user != null && "ROLE_STUDENT".equals(str(r.user, "role"));
        for (JsonElement e : array(d.seed, "teacherClasses")) {
            JsonObject tc = e.getAsJsonObject();
            if (student ? str(tc, "classId").equals(str(r.user, "officeId")) : str(tc, "userId").equals(userId)) bookTags.add(str(tc, "bookTagId"));
        }
        JsonArray office = new JsonArray();
        for (JsonElement e : array(d.seed, "books")) {
            JsonObject bookTag = e.getAsJsonObject().getAsJsonObject("bookTag");
            if (bookTag != null && bookTags.contains(str(bookTag, "id"))) office.add(e);
        }
        o.add("officeSubjectList", office);
        return json(200, o);
    }

    /**
     * GET /api/tag/getBooks?type=科目|年级|出版社|教材[&subjectIds=&gradeIds=&publisherIds=] ：教材目录里合乎所选的
     * 科目、年级、出版社或教材，不重复（BookContent：id、name）；年级即教材的 classTag（如七年级上册），app 修改教材时也以它为年级
     */
    MockResponse tagBooks(EduDispatcher d, EduDispatcher.Req r) {
        String field = "科目".equals(r.param("type")) ? "subjectTag" : "年级".equals(r.param("type")) ? "classTag"
                : "出版社".equals(r.param("type")) ? "publisherTag" : "bookTag";
        JsonArray out = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : array(d.seed, "bookCatalog")) {
            JsonObject b = e.getAsJsonObject();
            if (!matches(b, "subjectTag", r.param("subjectIds")) || !matches(b, "classTag", r.param("gradeIds"))
                    || !matches(b, "publisherTag", r.param("publisherIds"))) continue;
            JsonObject tag = b.getAsJsonObject(field);
            if (seen.contains(str(tag, "id"))) continue;
            seen.add(str(tag, "id"));
            out.add(tag);
        }
        return json(200, out);
    }

    static boolean matches(JsonObject book, String field, String ids) {
        return ids == null || ids.isEmpty() || java.util.Arrays.asList(ids.split(",")).contains(str(book.getAsJsonObject(field), "id"));
    }

    /** POST /api/personal/subject/addOrUpdate (books：个人教材夹的全部教材，ConfigureBook 的 JSON 数组) ：整个替换 */
    MockResponse personalBooksUpdate(EduDispatcher d, EduDispatcher.Req r) {
        String userId = EduDispatcher.idOf(r.user);
        JsonArray books;
        try {
            books = new JsonParser().parse(r.param("books")).getAsJsonArray();
        } catch (Exception e) {
            return EduDispatcher.status(400, "books 格式不对");
        }
        JsonArray all = array(d.seed, "personalBooks");
        for (Iterator<JsonElement> it = all.iterator(); it.hasNext(); ) {
            if (str(it.next().getAsJsonObject(), "userId").equals(userId)) it.remove();
        }
        for (JsonElement e : books) {
            String bookId = e.getAsJsonObject().has("bookTag") ? str(e.getAsJsonObject().getAsJsonObject("bookTag"), "id") : "";
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (JsonElement c : array(d.seed, "bookCatalog")) {
                if (str(c.getAsJsonObject().getAsJsonObject("bookTag"), "id").equals(bookId)) o = c.getAsJsonObject().deepCopy();
            }
            o.addProperty("id", UUID.randomUUID().toString());
            o.addProperty("userId", userId);
            all.add(o);
        }
        return EduDispatcher.status(200, "操作成功");
    }

    // ---------------------------------------------------------------- 我的

    /** POST /api/user/editUserInfo (id, 改动的一项：name、loginName、signature、sex、mobile、qq、email、no，或头像 photo：资源 id) */
    MockResponse editUserInfo(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject u = d.users.get(r.param("id") != null ? r.param("id") : EduDispatcher.idOf(r.user));
        if (u == null) return EduDispatcher.status(404, "用户不存在");
        for (String field : new String[]{"name", "loginName", "signature", "sex", "mobile", "qq", "email", "no", "photo"}) {
            if (r.param(field) != null) u.addProperty(field, r.param(field));
        }
        return EduDispatcher.status(200, "修改成功");
    }

    /** POST /api/user/modifyPassword (id, password 原密码, newPassword；均为 AESCipher 密文，加密失败时为明文) */
    MockResponse modifyPassword(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject u = d.users.get(r.param("id") != null ? r.param("id") : EduDispatcher.idOf(r.user));
        if (u == null) return EduDispatcher.status(404, "用户不存在");
        if (!d.passwordMatches(u, r.param("password"))) return EduDispatcher.status(400, "原密码错误");
        String plain;
        try {
            plain = AESCipher.aesDecryptString(r.param("newPassword"));
        } catch (Exception e) {
            plain = r.param("newPassword");
        }
        if (plain == null || plain.isEmpty()) return EduDispatcher.status(400, "新密码不能为空");
        u.addProperty("password", plain);
        return EduDispatcher.status(200, "修改成功");
    }

    // ---------------------------------------------------------------- 收藏

    static final String[][] TYPE_NAMES = {{"image", "图片"}, {"sound", "音频"}, {"video", "视频"}, {"read", "点读"},
            {"ppt", "课件"}, {"word", "文档"}, {"pdf", "文档"}, {"txt", "文档"}, {"question", "题目"}};

    static String typeName(String type) {
        for (String[] t : TYPE_NAMES) {
            if (t[0].equals(type)) return t[1];
        }
        return type;
    }

    List<JsonObject> favoritesOf(EduDispatcher d, String userId, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(d.seed, "favorites")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "userId").equals(userId) && (type == null || str(f, "type").equals(type))) out.add(f);
        }
        return out;
    }

    String userIdOf(EduDispatcher.Req r) {
        return r.param("userId") != null ? r.param("userId") : EduDispatcher.idOf(r.user);
    }

    /** GET /api/user/getResourceFavoriteTypeList?userId= ：按类别的收藏数（CollectParent） */
    MockResponse favoriteTypes(EduDispatcher d, EduDispatcher.Req r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject f : favoritesOf(d, userIdOf(r), null)) {
            counts.put(str(f, "type"), counts.containsKey(str(f, "type")) ? counts.get(str(f, "type")) + 1 : 1);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> en : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("type", en.getKey());
            o.addProperty("typeName", typeName(en.getKey()));
            o.addProperty("count", en.getValue());
            out.add(o);
        }
        return json(200, out);
    }

    /** GET /api/user/getResourceFavorite?userId=&type=&withData=y ：该类别的收藏，新的在前，带资源或题目（PageModel<CollectChild>） */
    MockResponse favorites(EduDispatcher d, EduDispatcher.Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject f : favoritesOf(d, userIdOf(r), r.param("type"))) {
            JsonObject o = new JsonObject();
            copy(f, o, "id", "type", "userId", "createDate");
            o.addProperty("typeName", typeName(str(f, "type")));
            if ("y".equals(r.param("withData"))) {
                for (JsonElement e : array(d.seed, "resources")) {
                    if (str(e.getAsJsonObject(), "id").equals(str(f, "resourceId"))) o.add("resource", e.getAsJsonObject());
                }
                // 收藏的题目：resourceId 为题目 id
                JsonObject q = "question".equals(str(f, "type")) ? TeacherApi.find(d, "questions", "id", str(f, "resourceId")) : null;
                if (q != null) o.add("question", TeacherApi.questionModel(q));
            }
            items.add(0, o);
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : EduDispatcher.page(items, r)) list.add(o);
        return json(200, EduDispatcher.pageModel(list, items.size()));
    }

    /** POST /api/user/addResourceFavorites (type, userId, ids 逗号分隔) ：已收藏的不重复加 */
    MockResponse addFavorites(EduDispatcher d, EduDispatcher.Req r) {
        if (r.param("ids") == null || r.param("ids").isEmpty()) return EduDispatcher.status(400, "缺少参数 ids");
        JsonArray all = array(d.seed, "favorites");
        for (String id : r.param("ids").split(",")) {
            boolean has = false;
            for (JsonObject f : favoritesOf(d, userIdOf(r), r.param("type"))) {
                if (str(f, "resourceId").equals(id)) has = true;
            }
            if (has) continue;
            JsonObject f = new JsonObject();
            f.addProperty("id", UUID.randomUUID().toString());
            f.addProperty("userId", userIdOf(r));
            f.addProperty("type", r.param("type"));
            f.addProperty("resourceId", id);
            f.addProperty("createDate", EduDispatcher.format(new java.util.Date()));
            all.add(f);
        }
        return EduDispatcher.status(200, "收藏成功");
    }

    /** POST /api/user/deleteResourceFavorites (type, userId, ids 逗号分隔) */
    MockResponse deleteFavorites(EduDispatcher d, EduDispatcher.Req r) {
        if (r.param("ids") == null) return EduDispatcher.status(400, "缺少参数 ids");
        List<String> ids = java.util.Arrays.asList(r.param("ids").split(","));
        for (Iterator<JsonElement> it = array(d.seed, "favorites").iterator(); it.hasNext(); ) {
            JsonObject f = it.next().getAsJsonObject();
            if (str(f, "userId").equals(userIdOf(r)) && str(f, "type").equals(r.param("type")) && ids.contains(str(f, "resourceId"))) it.remove();
        }
        return EduDispatcher.status(200, "删除成功");
    }

    // ---------------------------------------------------------------- 点读

    /**
     * GET /resource/read/getReadDetailInfoPage?resourceId=&userId=&pageNo=&pageSize=&html= ：点读资源的第 pageNo 页
     * （ReadInfoModel）。showType 2：soundPage 为该页的段落（ReadInfoP；pageSize 大于 0 时至多这么多段），length 为总页数，
     * 每段带 userId 最近一次跟读的成绩 readVoiceStu；showType 1：text.textPage 为该页的文字（一项）
     */
    MockResponse readPage(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject book = TeacherApi.find(d, "readBooks", "resourceId", r.param("resourceId"));
        if (book == null) return EduDispatcher.status(404, "点读资源不存在");
        JsonArray pages = book.getAsJsonArray("pages");
        int pageNo = EduDispatcher.intParam(r, "pageNo", 1);
        int pageSize = EduDispatcher.intParam(r, "pageSize", -1);
        JsonArray page = pageNo >= 1 && pageNo <= pages.size() ? pages.get(pageNo - 1).getAsJsonArray() : new JsonArray();
        JsonObject out = new JsonObject();
        out.add("showType", book.get("showType"));
        JsonObject text = book.getAsJsonObject("text").deepCopy();
        out.add("text", text);
        JsonArray list = new JsonArray();
        if (book.get("showType").getAsInt() == 1) {
            list.addAll(page);
            JsonObject textPage = EduDispatcher.pageModel(list, list.size());
            textPage.addProperty("length", pages.size());
            text.add("textPage", textPage);
            return json(200, out);
        }
        for (JsonElement e : page) {
            if (pageSize > 0 && list.size() >= pageSize) break;
            JsonObject para = e.getAsJsonObject().deepCopy();
            para.addProperty("baseUrl", str(book, "baseUrl"));
            JsonObject last = null;
            for (JsonElement a : array(d.seed, "readAnswers")) {
                JsonObject answer = a.getAsJsonObject();
                if (str(answer, "soundId").equals(str(para, "id")) && str(answer, "userId").equals(userIdOf(r))) last = answer;
            }
            if (last != null) para.add("readVoiceStu", last.get("answer"));
            list.add(para);
        }
        JsonObject soundPage = EduDispatcher.pageModel(list, list.size());
        soundPage.addProperty("length", pages.size());
        out.add("soundPage", soundPage);
        return json(200, out);
    }

    /** POST /resource/read/voice/answer (userId, soundId 段落, answer=VoiceTestStudent JSON) ：存下这次跟读的成绩，答存下的成绩 */
    MockResponse readAnswer(EduDispatcher d, EduDispatcher.Req r) {
        boolean found = false;
        for (JsonElement b : array(d.seed, "readBooks")) {
            for (JsonElement p : b.getAsJsonObject().getAsJsonArray("pages")) {
                for (JsonElement para : p.getAsJsonArray()) {
                    if (para.isJsonObject() && str(para.getAsJsonObject(), "id").equals(r.param("soundId"))) found = true;
                }
            }
        }
        if (!found) return EduDispatcher.status(404, "段落不存在");
        JsonObject answer;
        try {
            answer = new JsonParser().parse(r.param("answer")).getAsJsonObject();
        } catch (Exception e) {
            return EduDispatcher.status(400, "成绩格式不对");
        }
        answer.addProperty("id", UUID.randomUUID().toString());
        JsonObject o = new JsonObject();
        o.addProperty("soundId", r.param("soundId"));
        o.addProperty("userId", userIdOf(r));
        o.addProperty("createDate", EduDispatcher.format(new java.util.Date()));
        o.add("answer", answer);
        d.seed.getAsJsonArray("readAnswers").add(o);
        return json(200, answer);
    }

    /** GET /api/tcWordQuery/getQueryWay?wordName=&lang=english|chinese&platform= ：该语言可用的查词途径（字符串数组） */
    MockResponse queryWays(EduDispatcher d, EduDispatcher.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(d.seed, "wordQueryWays")) {
            if (str(e.getAsJsonObject(), "lang").equals(r.param("lang"))) out.add(str(e.getAsJsonObject(), "queryWay"));
        }
        return json(200, out);
    }

    /** GET /api/tcWordQuery/getWord?wordName=&lang=&queryWay= ：按该途径查这个词（QueryWordResult：type，url 为途径的地址加上词） */
    MockResponse queryWord(EduDispatcher d, EduDispatcher.Req r) {
        for (JsonElement e : array(d.seed, "wordQueryWays")) {
            JsonObject way = e.getAsJsonObject();
            if (!str(way, "lang").equals(r.param("lang")) || !str(way, "queryWay").equals(r.param("queryWay"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("type", str(way, "type"));
            o.addProperty("url", str(way, "url") + r.param("wordName"));
            return json(200, o);
        }
        return EduDispatcher.status(404, "没有这个查词途径");
    }

    /** 第一次用时把 seed-classroom.json 的数组并进 d.seed（同名数组追加） */
    static synchronized void load(EduDispatcher d) {
        if (d.seed.has("_classroomSeed")) return;
        d.seed.addProperty("_classroomSeed", true);
        InputStream in = ClassroomApi.class.getResourceAsStream("seed-classroom.json");
        if (in == null) throw new IllegalStateException("seed-classroom.json not found beside " + ClassroomApi.class.getName());
        try {
            JsonObject mine = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
            EduDispatcher.datesFromDaysAgo(mine);
            for (Map.Entry<String, JsonElement> en : mine.entrySet()) {
                if (!en.getValue().isJsonArray()) continue;
                if (!d.seed.has(en.getKey())) d.seed.add(en.getKey(), new JsonArray());
                d.seed.getAsJsonArray(en.getKey()).addAll(en.getValue().getAsJsonArray());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("seed-classroom.json not loaded", e);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }
}
