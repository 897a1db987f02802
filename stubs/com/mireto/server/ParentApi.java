/*
 * Stand-in for the app's backend (see EduDispatcher): the paths of the parent's child views, spaces, questions and answers,
 * and of uploaded resources (their files kept and served) with the document service that finds an uploaded document by its id.
 * Its own seed data (seed-parent.json beside this class) is added to the dispatcher's data when the dispatcher is built.
 */
package com.mireto.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

class ParentApi implements EduDispatcher.Api {

    @Override
    public void init(EduDispatcher d) {
        load(d);
    }

    @Override
    public MockResponse answer(EduDispatcher d, EduDispatcher.Req r) {
        boolean get = "GET".equals(r.method);
        switch (r.path) {
            // 绑定的孩子
            case "/api/user/parent/bindChild/direct":
                return bindChild(d, r);
            case "/api/user/setDefaultStudentOfParent":
                return setDefaultChild(d, r);
            case "/api/user/unbindChildOfParent":
                return unbindChild(d, r);
            // 空间动态与评论
            case "/api/space/msg/organ":
                return organs(d, r);
            case "/api/space/msg/add":
                return addMessage(d, r);
            case "/api/space/msg/delete":
                return deleteMessages(d, r);
            case "/api/space/comment/list":
                return comments(d, r);
            case "/api/space/comment/more":
                return commentMore(d, r);
            case "/api/space/comment/add":
                return addComment(d, r);
            case "/api/space/comment/reply":
                return reply(d, r);
            case "/api/space/comment/like":
                return likeComment(d, r);
            case "/api/space/comment/delete":
                return deleteComment(d, r);
            // 个人空间、关注
            case "/api/space/user":
                return userSpace(d, r);
            case "/api/space/follow/add":
                return follow(d, r, true);
            case "/api/space/follow/del":
                return follow(d, r, false);
            case "/api/space/follow/my":
            case "/api/space/follow/fans":
                return follows(d, r, r.path.endsWith("fans"));
            // 公共空间（人人通）
            case "/api/space/public":
                return publicSpace(d, r);
            case "/api/space/public/info":
                return publicInfo(d, r);
            case "/api/space/public/add":
                return createPublic(d, r);
            case "/api/space/public/edit":
                return editPublic(d, r);
            case "/api/space/follow/my/public":
                return myPublics(d, r);
            case "/api/space/public/resource/list":
                return publicFiles(d, r);
            case "/api/space/follow/public/fans":
                return publicFans(d, r);
            case "/api/space/public/admin/list":
                return json(200, adminList(d, findPublic(d, r.param("publicId"))));
            case "/api/space/public/admin/add":
                return setAdmin(d, r, true);
            case "/api/space/public/admin/remove":
                return setAdmin(d, r, false);
            case "/api/space/search/public":
                return searchPublics(d, r);
            case "/api/space/search/user":
                return searchUsers(d, r);
            case "/api/space/search/public/admin/user":
                return searchAdmin(d, r);
            case "/api/space/public/remove":
                return removePublic(d, r);
            case "/api/space/public/resource/add":
                return addPublicFiles(d, r);
            case "/api/space/public/resource/remove":
                return removePublicFiles(d, r);
            case "/api/space/public/resource/scope/update":
                return publicFileScope(d, r);
            case "/api/space/follow/public/add":
                return followPublic(d, r, true);
            case "/api/space/follow/public/del":
                return followPublic(d, r, false);
            // 问答
            case "/api/space/qa/page":
                return qaPage(d, r);
            case "/api/space/qa/new":
                return newQa(d, r);
            case "/api/space/qa/rate":
                return rateQa(d, r);
            case "/api/space/pm/page":
                return pmPage(d, r);
            case "/api/space/pm/new":
                return newPm(d, r);
            // 资源（上传、按 id 查询）
            case "/resource/resourceController/save":
                if (!get) return saveResource(d, r);
                break;
            case "/resource/resourceController/getResourcesDetailInfo":
                return resources(d, r);
        }
        // 上传的文件：GET /resource/files/{id}/{name}
        if (r.path.startsWith("/resource/files/") && get) return file(d, r.path.substring("/resource/files/".length()));
        // 文档服务：按文档 id 查文档
        if (r.path.startsWith("/v2/document/")) return document(d, r.path.substring("/v2/document/".length()));
        return null;
    }

    // ---------------------------------------------------------------- 数据

    /** seed-parent.json 的各列表并入 d.seed（users 并入 d.users） */
    static void load(EduDispatcher d) {
        JsonObject mine;
        try (InputStreamReader in = new InputStreamReader(ParentApi.class.getResourceAsStream("seed-parent.json"), "UTF-8")) {
            mine = new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed-parent.json not read", e);
        }
        EduDispatcher.datesFromDaysAgo(mine);
        for (Map.Entry<String, JsonElement> en : mine.entrySet()) {
            if (!en.getValue().isJsonArray()) continue;
            for (JsonElement e : en.getValue().getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if ("users".equals(en.getKey())) {
                    if (!o.has("expiredDate")) {
                        o.addProperty("expiredDate", format(new Date(System.currentTimeMillis() + o.get("validDays").getAsLong() * 24L * 3600 * 1000)));
                    }
                    d.users.put(str(o, "id"), o);
                } else {
                    list(d, en.getKey()).add(o);
                }
            }
        }
    }

    /** d.seed 中名为 name 的列表（没有则建一个） */
    static JsonArray list(EduDispatcher d, String name) {
        if (!d.seed.has(name) || !d.seed.get(name).isJsonArray()) d.seed.add(name, new JsonArray());
        return d.seed.getAsJsonArray(name);
    }

    static JsonObject byId(JsonArray items, String id) {
        for (JsonElement e : items) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static String newId(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    static String userId(EduDispatcher.Req r) {
        return r.param("userId") != null && !r.param("userId").isEmpty() ? r.param("userId") : idOf(r.user);
    }

    /** 发布人信息（SimpleUserInfo） */
    static JsonObject simpleUser(EduDispatcher d, String userId) {
        JsonObject info = new JsonObject();
        JsonObject u = d.users.get(userId);
        if (u != null) copy(u, info, "id", "uid", "name", "photo");
        return info;
    }

    /** 用户（AttentionPerson、EduUser）：uid 为 int，取 uid 里的数字（P10001 为 10001）；office 为所在班级 */
    static JsonObject person(EduDispatcher d, JsonObject u) {
        JsonObject o = new JsonObject();
        copy(u, o, "id", "name", "photo", "roleNames");
        String digits = str(u, "uid").replaceAll("\\D", "");
        o.addProperty("uid", digits.isEmpty() ? 0 : Integer.parseInt(digits));
        JsonObject office = d.offices.get(str(u, "officeId"));
        if (office != null) {
            JsonObject of = new JsonObject();
            copy(office, of, "id", "name");
            o.add("office", of);
        }
        return o;
    }

    static boolean toggle(JsonObject o, String name, String value, boolean on) {
        if (!o.has(name)) o.add(name, new JsonArray());
        JsonArray a = o.getAsJsonArray(name);
        boolean had = a.remove(new JsonPrimitive(value));
        if (on) a.add(value);
        return had;
    }

    static void newestFirst(List<JsonObject> items) {
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "createDate").compareTo(str(a, "createDate"));
            }
        });
    }

    static JsonArray pageOf(List<JsonObject> items, EduDispatcher.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject o : page(items, r)) out.add(o);
        return out;
    }

    // ---------------------------------------------------------------- 绑定的孩子

    /** POST /api/user/parent/bindChild/direct (pid, cname 学生账号, pwd AES 密文, relation) */
    MockResponse bindChild(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject parent = d.users.get(r.param("pid"));
        if (parent == null) parent = r.user;
        JsonObject child = d.userByLoginName(r.param("cname"));
        if (parent == null || child == null || !"ROLE_STUDENT".equals(str(child, "role")) || !d.passwordMatches(child, r.param("pwd"))) {
            return status(400, "学生账号或密码错误");
        }
        JsonArray children = array(parent, "children");
        for (JsonElement e : children) {
            if (str(e.getAsJsonObject(), "userId").equals(str(child, "id"))) return status(400, "已绑定该学生");
        }
        JsonObject link = new JsonObject();
        link.addProperty("userId", str(child, "id"));
        link.addProperty("relation", r.param("relation"));
        link.addProperty("ifDefault", children.size() == 0);
        children.add(link);
        parent.add("children", children);
        return status(200, "绑定成功");
    }

    /** POST /api/user/setDefaultStudentOfParent (parentId, childId) */
    MockResponse setDefaultChild(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject parent = d.users.get(r.param("parentId"));
        if (parent == null) return status(404, "用户不存在");
        boolean found = false;
        for (JsonElement e : array(parent, "children")) {
            JsonObject link = e.getAsJsonObject();
            boolean mine = str(link, "userId").equals(r.param("childId"));
            link.addProperty("ifDefault", mine);
            found |= mine;
        }
        return found ? status(200, "操作成功") : status(404, "未绑定该学生");
    }

    /** POST /api/user/unbindChildOfParent (parentId, studentId) */
    MockResponse unbindChild(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject parent = d.users.get(r.param("parentId"));
        if (parent == null) return status(404, "用户不存在");
        JsonArray children = array(parent, "children");
        for (int i = 0; i < children.size(); i++) {
            if (str(children.get(i).getAsJsonObject(), "userId").equals(r.param("studentId"))) {
                children.remove(i);
                return status(200, "解绑成功");
            }
        }
        return status(404, "未绑定该学生");
    }

    // ---------------------------------------------------------------- 空间动态与评论

    /** GET /api/space/msg/organ?userId= ：可发布到的机构（UserOrgan）：学校与所在班级 */
    MockResponse organs(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject u = d.users.get(userId(r));
        JsonArray out = new JsonArray();
        if (u == null) return json(200, out);
        JsonObject company = d.companies.get(str(u, "companyId"));
        if (company != null) {
            JsonObject o = new JsonObject();
            copy(company, o, "id", "name");
            o.addProperty("type", "5");
            out.add(o);
        }
        JsonObject office = d.offices.get(str(u, "officeId"));
        if (office != null && "3".equals(str(office, "type"))) {
            JsonObject o = new JsonObject();
            copy(office, o, "id", "name");
            o.addProperty("type", "2");
            out.add(o);
        }
        return json(200, out);
    }

    /** POST /api/space/msg/add (type, msgText, msgExt, ifShared, scopeJson, pictureIds|videoIds) ：存入 spaceMessages */
    MockResponse addMessage(EduDispatcher d, EduDispatcher.Req r) {
        if (r.user == null) return status(401, "未登录");
        JsonArray scopeJson = new JsonParser().parse(r.param("scopeJson") == null ? "[]" : r.param("scopeJson")).getAsJsonArray();
        if (scopeJson.size() == 0) return status(400, "缺少发布范围");
        JsonObject m = new JsonObject();
        m.addProperty("id", newId("sm"));
        JsonObject first = scopeJson.get(0).getAsJsonObject();
        m.addProperty("scopeType", first.get("scopeType").getAsInt());
        m.addProperty("userId", idOf(r.user));
        for (String n : new String[]{"type", "msgText", "msgExt", "pictureIds", "videoIds"}) {
            if (r.param(n) != null) m.addProperty(n, r.param(n));
        }
        m.addProperty("ifShared", "1".equals(r.param("ifShared")));
        m.addProperty("createDate", format(new Date()));
        m.add("likes", new JsonArray());
        m.add("comments", new JsonArray());
        JsonArray scopes = new JsonArray();
        for (JsonElement e : scopeJson) {
            JsonObject s = e.getAsJsonObject();
            JsonObject scope = new JsonObject();
            scope.add("scopeType", s.get("scopeType"));
            JsonObject info = new JsonObject();
            String id = str(s, "scopeId");
            info.addProperty("id", id);
            JsonObject named = d.companies.containsKey(id) ? d.companies.get(id) : d.offices.containsKey(id) ? d.offices.get(id) : d.users.get(id);
            if (named == null) named = byId(list(d, "publicSpaces"), id);
            if (named != null) info.addProperty("name", str(named, "name"));
            scope.add("scopeInfo", info);
            scopes.add(scope);
            if (s.get("scopeType").getAsInt() == 5 && byId(list(d, "publicSpaces"), id) != null) m.addProperty("publicId", id);
        }
        m.add("scopes", scopes);
        list(d, "spaceMessages").add(m);
        return status(200, "发布成功");
    }

    /** POST /api/space/msg/delete (ids 逗号分隔) ：只删自己的动态 */
    MockResponse deleteMessages(EduDispatcher d, EduDispatcher.Req r) {
        JsonArray msgs = list(d, "spaceMessages");
        int n = 0;
        for (String id : String.valueOf(r.param("ids")).split(",")) {
            JsonObject m = byId(msgs, id.trim());
            if (m != null && str(m, "userId").equals(idOf(r.user))) {
                msgs.remove(m);
                n++;
            }
        }
        return n > 0 ? status(200, "删除成功") : status(404, "动态不存在");
    }

    /** 一条动态（SpaceDynamicModel），不含评论 */
    JsonObject message(EduDispatcher d, JsonObject m, EduDispatcher.Req r) {
        JsonObject o = new JsonObject();
        copy(m, o, "id", "scopeType", "msgText", "msgExt", "createDate", "scopes", "pictureIds", "videoIds", "publicId");
        o.add("simpleUserInfo", simpleUser(d, str(m, "userId")));
        JsonArray likes = array(m, "likes");
        o.addProperty("likeCount", likes.size());
        o.addProperty("ifLike", likes.contains(new JsonPrimitive(idOf(r.user))));
        o.addProperty("commentCount", array(m, "comments").size());
        o.addProperty("ifShared", m.has("ifShared") && m.get("ifShared").getAsBoolean());
        return o;
    }

    JsonObject comment(EduDispatcher d, JsonObject c, String msgId, EduDispatcher.Req r) {
        JsonObject o = new JsonObject();
        copy(c, o, "id", "text", "createDate");
        o.addProperty("msgId", msgId);
        o.add("simpleUserInfo", simpleUser(d, str(c, "userId")));
        JsonArray likes = array(c, "likes");
        o.addProperty("likeCount", likes.size());
        o.addProperty("ifLike", likes.contains(new JsonPrimitive(idOf(r.user))));
        return o;
    }

    /** GET /api/space/comment/list?msgId=&pageNo=&pageSize= ：动态及一页评论（SpaceDynamicModel.commentPage），每条评论带回复 */
    MockResponse comments(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject m = byId(list(d, "spaceMessages"), r.param("msgId"));
        if (m == null) return status(404, "动态不存在");
        JsonObject o = message(d, m, r);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(m, "comments")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject one = comment(d, c, str(m, "id"), r);
            JsonArray replies = new JsonArray();
            for (JsonElement re : array(c, "replies")) replies.add(comment(d, re.getAsJsonObject(), str(m, "id"), r));
            one.addProperty("replyCount", replies.size());
            one.add("replyComments", replies);
            one.add("replyCommentsPage", pageModel(replies, replies.size()));
            items.add(one);
        }
        newestFirst(items);
        o.add("commentPage", pageModel(pageOf(items, r), items.size()));
        return json(200, o);
    }

    /** GET /api/space/comment/more?commentId=&pageNo=&pageSize= ：一条评论及一页回复（SpaceCommentModel.replyCommentsPage），先回复的在前 */
    MockResponse commentMore(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject[] found = findComment(d, r.param("commentId"));
        if (found == null || found[2] != null) return status(404, "评论不存在");
        JsonObject o = comment(d, found[1], str(found[0], "id"), r);
        List<JsonObject> replies = new ArrayList<>();
        for (JsonElement re : array(found[1], "replies")) replies.add(comment(d, re.getAsJsonObject(), str(found[0], "id"), r));
        o.addProperty("replyCount", replies.size());
        o.add("replyCommentsPage", pageModel(pageOf(replies, r), replies.size()));
        return json(200, o);
    }

    /** POST /api/space/comment/add (msgId, userId, text) */
    MockResponse addComment(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject m = byId(list(d, "spaceMessages"), r.param("msgId"));
        if (m == null) return status(404, "动态不存在");
        if (r.param("text") == null || r.param("text").trim().isEmpty()) return status(400, "评论不能为空");
        JsonObject c = new JsonObject();
        c.addProperty("id", newId("cm"));
        c.addProperty("userId", userId(r));
        c.addProperty("text", r.param("text"));
        c.addProperty("createDate", format(new Date()));
        if (!m.has("comments")) m.add("comments", new JsonArray());
        m.getAsJsonArray("comments").add(c);
        return status(200, "评论成功");
    }

    /** 评论或回复，连同所在的列表；找不到为 null */
    static JsonObject[] findComment(EduDispatcher d, String id) {
        for (JsonElement e : list(d, "spaceMessages")) {
            for (JsonElement c : array(e.getAsJsonObject(), "comments")) {
                JsonObject comment = c.getAsJsonObject();
                if (str(comment, "id").equals(id)) return new JsonObject[]{e.getAsJsonObject(), comment, null};
                for (JsonElement re : array(comment, "replies")) {
                    if (str(re.getAsJsonObject(), "id").equals(id)) return new JsonObject[]{e.getAsJsonObject(), re.getAsJsonObject(), comment};
                }
            }
        }
        return null;
    }

    /** POST /api/space/comment/reply (commentId, userId, text) ：回复挂在顶层评论下 */
    MockResponse reply(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject[] found = findComment(d, r.param("commentId"));
        if (found == null) return status(404, "评论不存在");
        JsonObject top = found[2] != null ? found[2] : found[1];
        JsonObject c = new JsonObject();
        c.addProperty("id", newId("rp"));
        c.addProperty("userId", userId(r));
        c.addProperty("text", r.param("text"));
        c.addProperty("createDate", format(new Date()));
        if (!top.has("replies")) top.add("replies", new JsonArray());
        top.getAsJsonArray("replies").add(c);
        return status(200, "回复成功");
    }

    /** POST /api/space/comment/like (commentId, userId, value 1 赞 / 0 取消) */
    MockResponse likeComment(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject[] found = findComment(d, r.param("commentId"));
        if (found == null) return status(404, "评论不存在");
        toggle(found[1], "likes", userId(r), "1".equals(r.param("value")));
        return status(200, "操作成功");
    }

    /** GET /api/space/comment/delete?commentId= ：只删自己的评论或回复 */
    MockResponse deleteComment(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject[] found = findComment(d, r.param("commentId"));
        if (found == null) return status(404, "评论不存在");
        if (!str(found[1], "userId").equals(idOf(r.user))) return status(403, "只能删除自己的评论");
        if (found[2] != null) {
            found[2].getAsJsonArray("replies").remove(found[1]);
        } else {
            found[0].getAsJsonArray("comments").remove(found[1]);
        }
        return status(200, "删除成功");
    }

    // ---------------------------------------------------------------- 个人空间、关注

    /** follows 列表里 from 是否关注了 to */
    static boolean follows(EduDispatcher d, String from, String to) {
        for (JsonElement e : list(d, "follows")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "userId").equals(from) && str(f, "toUserId").equals(to)) return true;
        }
        return false;
    }

    /** 0 互不关注，1 我关注了他，2 互相关注，3 他关注了我 */
    static int followState(EduDispatcher d, String me, String other) {
        boolean mine = follows(d, me, other);
        boolean his = follows(d, other, me);
        return mine && his ? 2 : mine ? 1 : his ? 3 : 0;
    }

    /** GET /api/space/user?userId=&pageNo=&pageSize= ：个人空间（SpaceUserModel）：用户、关注数、粉丝数和他发的动态 */
    MockResponse userSpace(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject u = d.users.get(userId(r));
        if (u == null) return status(404, "用户不存在");
        String id = str(u, "id");
        JsonObject user = new JsonObject();
        copy(u, user, "id", "uid", "name", "photo", "signature", "sex");
        user.addProperty("roleName", str(u, "roleNames"));
        JsonObject company = d.companies.get(str(u, "companyId"));
        if (company != null) user.addProperty("companyName", str(company, "name"));
        int fans = 0;
        int following = 0;
        for (JsonElement e : list(d, "follows")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "toUserId").equals(id)) fans++;
            if (str(f, "userId").equals(id)) following++;
        }
        int publics = 0;
        for (JsonElement e : list(d, "publicSpaces")) {
            if (array(e.getAsJsonObject(), "fans").contains(new JsonPrimitive(id))) publics++;
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list(d, "spaceMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "userId").equals(id)) items.add(message(d, m, r));
        }
        newestFirst(items);
        JsonObject o = new JsonObject();
        o.add("user", user);
        o.addProperty("followedCount", fans);
        o.addProperty("followCount", following);
        o.addProperty("followPublicCount", publics);
        o.addProperty("followState", followState(d, idOf(r.user), id));
        o.add("page", pageModel(pageOf(items, r), items.size()));
        return json(200, o);
    }

    /** POST /api/space/follow/add|del (toUserId, type=follow) */
    MockResponse follow(EduDispatcher d, EduDispatcher.Req r, boolean add) {
        String to = r.param("toUserId");
        if (r.user == null || !d.users.containsKey(to)) return status(404, "用户不存在");
        if (to.equals(idOf(r.user))) return status(400, "不能关注自己");
        JsonArray follows = list(d, "follows");
        for (int i = follows.size() - 1; i >= 0; i--) {
            JsonObject f = follows.get(i).getAsJsonObject();
            if (str(f, "userId").equals(idOf(r.user)) && str(f, "toUserId").equals(to)) follows.remove(i);
        }
        if (add) {
            JsonObject f = new JsonObject();
            f.addProperty("userId", idOf(r.user));
            f.addProperty("toUserId", to);
            f.addProperty("createDate", format(new Date()));
            follows.add(f);
        }
        return status(200, add ? "关注成功" : "已取消关注");
    }

    /** GET /api/space/follow/my|fans?userId= ：关注的人 / 粉丝（PageModel<AttentionPerson>） */
    MockResponse follows(EduDispatcher d, EduDispatcher.Req r, boolean fans) {
        String id = userId(r);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list(d, "follows")) {
            JsonObject f = e.getAsJsonObject();
            String other = fans ? (str(f, "toUserId").equals(id) ? str(f, "userId") : null) : (str(f, "userId").equals(id) ? str(f, "toUserId") : null);
            JsonObject u = other == null ? null : d.users.get(other);
            if (u == null) continue;
            JsonObject o = person(d, u);
            o.addProperty("followState", followState(d, idOf(r.user), other));
            items.add(o);
        }
        return json(200, pageModel(pageOf(items, r), items.size()));
    }

    // ---------------------------------------------------------------- 公共空间

    /** 公共空间，没有为 null */
    JsonObject findPublic(EduDispatcher d, String id) {
        return byId(list(d, "publicSpaces"), id);
    }

    /** GET /api/space/public?publicId=&pageNo=&pageSize= ：公共空间页（SpacePublicModel） */
    MockResponse publicSpace(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject p = findPublic(d, r.param("publicId"));
        if (p == null) return status(404, "空间不存在");
        JsonObject info = new JsonObject();
        copy(p, info, "id", "name", "photo", "description");
        info.addProperty("ownerId", str(p, "createBy"));
        info.addProperty("followState", followState(p, idOf(r.user)));
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list(d, "spaceMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "publicId").equals(str(p, "id")) || inScope(m, str(p, "id"))) items.add(message(d, m, r));
        }
        newestFirst(items);
        JsonObject o = new JsonObject();
        o.add("spPublic", info);
        o.addProperty("fansCount", array(p, "fans").size());
        o.add("page", pageModel(pageOf(items, r), items.size()));
        return json(200, o);
    }

    /** 动态的发布范围里有没有这个公共空间（scopeType 5） */
    static boolean inScope(JsonObject m, String publicId) {
        for (JsonElement e : array(m, "scopes")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "scopeType").equals("5") && s.has("scopeInfo") && str(s.getAsJsonObject("scopeInfo"), "id").equals(publicId)) return true;
        }
        return false;
    }

    /** 0 未关注，1 已关注，4 管理员 */
    static int followState(JsonObject p, String userId) {
        if (array(p, "admins").contains(new JsonPrimitive(userId)) || str(p, "createBy").equals(userId)) return 4;
        return array(p, "fans").contains(new JsonPrimitive(userId)) ? 1 : 0;
    }

    /** GET /api/space/public/info?id= ：空间信息与管理员（SpacePublicInfo） */
    MockResponse publicInfo(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject p = findPublic(d, r.param("id"));
        if (p == null) return status(404, "空间不存在");
        String me = idOf(r.user);
        JsonObject o = new JsonObject();
        copy(p, o, "id", "name", "description");
        o.addProperty("followState", followState(p, me));
        o.addProperty("isCreator", str(p, "createBy").equals(me));
        o.addProperty("isOwner", str(p, "createBy").equals(me));
        o.addProperty("isAdmin", array(p, "admins").contains(new JsonPrimitive(me)));
        o.add("adminList", adminList(d, p));
        return json(200, o);
    }

    /** 管理员（SpaceManageModel：user 为 EduUser，owner 为创建人）；GET /api/space/public/admin/list?publicId= 也答它 */
    JsonArray adminList(EduDispatcher d, JsonObject p) {
        JsonArray admins = new JsonArray();
        for (JsonElement e : p == null ? new JsonArray() : array(p, "admins")) {
            JsonObject u = d.users.get(e.getAsString());
            if (u == null) continue;
            JsonObject one = new JsonObject();
            one.add("user", person(d, u));
            one.addProperty("owner", str(p, "createBy").equals(str(u, "id")));
            admins.add(one);
        }
        return admins;
    }

    /** GET /api/space/follow/public/fans?publicId=&pageNo=&pageSize= ：空间的粉丝（PageModel<AttentionPerson>），followState 为我与他的关注关系 */
    MockResponse publicFans(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject p = findPublic(d, r.param("publicId"));
        if (p == null) return status(404, "空间不存在");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(p, "fans")) {
            JsonObject u = d.users.get(e.getAsString());
            if (u == null) continue;
            JsonObject o = person(d, u);
            o.addProperty("followState", followState(d, idOf(r.user), str(u, "id")));
            items.add(o);
        }
        return json(200, pageModel(pageOf(items, r), items.size()));
    }

    /** POST /api/space/public/admin/add|remove (userId, opUserId, publicId) ：创建人增减管理员，创建人本身不能移除 */
    MockResponse setAdmin(EduDispatcher d, EduDispatcher.Req r, boolean add) {
        JsonObject p = findPublic(d, r.param("publicId"));
        if (p == null) return status(404, "空间不存在");
        if (!str(p, "createBy").equals(idOf(r.user))) return status(403, "只有创建人可以设置管理员");
        String op = r.param("opUserId");
        if (!d.users.containsKey(op)) return status(404, "用户不存在");
        if (!add && str(p, "createBy").equals(op)) return status(400, "不能移除创建人");
        toggle(p, "admins", op, add);
        return status(200, add ? "添加成功" : "移除成功");
    }

    /**
     * GET /api/space/search/public/admin/user?key=&publicId=&pageNo=&pageSize= ：本校用户中 uid 或姓名含 key 的
     * （PageModel<EduUser>），add 为已是这个空间的管理员
     */
    MockResponse searchAdmin(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject p = findPublic(d, r.param("publicId"));
        if (p == null) return status(404, "空间不存在");
        String key = r.param("key") == null ? "" : r.param("key").trim();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject u : d.users.values()) {
            if (key.isEmpty() || r.user == null || !str(u, "companyId").equals(str(r.user, "companyId"))) continue;
            if (!str(u, "uid").contains(key) && !str(u, "name").contains(key)) continue;
            JsonObject o = person(d, u);
            o.addProperty("add", array(p, "admins").contains(new JsonPrimitive(str(u, "id"))));
            items.add(o);
        }
        return json(200, pageModel(pageOf(items, r), items.size()));
    }

    /** POST /api/space/public/remove (publicId, userId) ：创建人删除空间，连同发到空间的动态 */
    MockResponse removePublic(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject p = findPublic(d, r.param("publicId"));
        if (p == null) return status(404, "空间不存在");
        if (!str(p, "createBy").equals(idOf(r.user))) return status(403, "只有创建人可以删除");
        list(d, "publicSpaces").remove(p);
        JsonArray msgs = list(d, "spaceMessages");
        for (int i = msgs.size() - 1; i >= 0; i--) {
            JsonObject m = msgs.get(i).getAsJsonObject();
            if (str(m, "publicId").equals(str(p, "id")) || inScope(m, str(p, "id"))) msgs.remove(i);
        }
        return status(200, "删除成功");
    }

    /** GET /api/space/follow/my/public?userId=&pageNo=&pageSize= ：关注或管理的公共空间（PageModel<SearchPublicModel>） */
    MockResponse myPublics(EduDispatcher d, EduDispatcher.Req r) {
        String id = userId(r);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list(d, "publicSpaces")) {
            JsonObject p = e.getAsJsonObject();
            int state = followState(p, id);
            if (state == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("publicId", str(p, "id"));
            copy(p, o, "name", "photo", "description");
            o.addProperty("followState", state);
            items.add(o);
        }
        return json(200, pageModel(pageOf(items, r), items.size()));
    }

    /** GET /api/space/search/public?key=&pageNo=&pageSize= ：名称含 key 的公共空间（PageModel<SearchPublicModel>），followState 为我与它的关系 */
    MockResponse searchPublics(EduDispatcher d, EduDispatcher.Req r) {
        String key = r.param("key") == null ? "" : r.param("key").trim();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list(d, "publicSpaces")) {
            JsonObject p = e.getAsJsonObject();
            if (key.isEmpty() || !str(p, "name").contains(key)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("publicId", str(p, "id"));
            copy(p, o, "name", "photo", "description");
            o.addProperty("ownerId", str(p, "createBy"));
            o.addProperty("followState", followState(p, idOf(r.user)));
            items.add(o);
        }
        return json(200, pageModel(pageOf(items, r), items.size()));
    }

    /** GET /api/space/search/user?key=&pageNo=&pageSize= ：本校用户中姓名、uid 或手机号含 key 的（PageModel<AttentionPerson>） */
    MockResponse searchUsers(EduDispatcher d, EduDispatcher.Req r) {
        String key = r.param("key") == null ? "" : r.param("key").trim();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject u : d.users.values()) {
            if (key.isEmpty() || r.user == null || !str(u, "companyId").equals(str(r.user, "companyId"))) continue;
            if (!str(u, "name").contains(key) && !str(u, "uid").contains(key) && !str(u, "mobile").contains(key)) continue;
            JsonObject o = person(d, u);
            o.addProperty("followState", followState(d, idOf(r.user), str(u, "id")));
            items.add(o);
        }
        return json(200, pageModel(pageOf(items, r), items.size()));
    }

    /**
     * GET /api/space/public/resource/list?pId=&pageNo=&pageSize= ：空间的文件（PublicResFull，文件为 PublicResRelation），新的在前；
     * 权限 scope 1 管理员可见，2 公开可分享，3 公开可浏览
     */
    MockResponse publicFiles(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject p = findPublic(d, r.param("pId"));
        if (p == null) return status(404, "空间不存在");
        String me = idOf(r.user);
        boolean admin = followState(p, me) == 4;
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list(d, "publicFiles")) {
            JsonObject f = e.getAsJsonObject();
            if (!str(f, "publicId").equals(str(p, "id")) || (!admin && f.get("scope").getAsInt() == 1)) continue;
            JsonObject o = new JsonObject();
            copy(f, o, "id", "publicId", "resourceId", "createDate");
            JsonObject res = byId(list(d, "resources"), str(f, "resourceId"));
            if (res != null) o.add("resource", res);
            JsonObject scope = new JsonObject();
            scope.addProperty("pubResId", str(f, "id"));
            scope.add("scope", f.get("scope"));
            JsonArray scopes = new JsonArray();
            scopes.add(scope);
            o.add("scopes", scopes);
            o.add("simpleUserInfo", simpleUser(d, str(f, "userId")));
            items.add(o);
        }
        newestFirst(items);
        JsonObject o = new JsonObject();
        o.addProperty("owner", str(p, "createBy").equals(me));
        o.addProperty("admin", array(p, "admins").contains(new JsonPrimitive(me)));
        o.add("pageResource", pageModel(pageOf(items, r), items.size()));
        return json(200, o);
    }

    /** POST /api/space/public/resource/add (pId, res=[{rid, scope, remarks}]) ：管理员把上传的资源加到空间（publicFiles） */
    MockResponse addPublicFiles(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject p = findPublic(d, r.param("pId"));
        if (p == null) return status(404, "空间不存在");
        if (followState(p, idOf(r.user)) != 4) return status(403, "没有权限");
        String res = r.param("res") == null || r.param("res").isEmpty() ? "[]" : r.param("res");
        JsonArray added = new JsonParser().parse(res).getAsJsonArray();
        if (added.size() == 0) return status(400, "没有文件");
        for (JsonElement e : added) {
            JsonObject one = e.getAsJsonObject();
            if (byId(list(d, "resources"), str(one, "rid")) == null) return status(404, "资源不存在");
        }
        for (JsonElement e : added) {
            JsonObject one = e.getAsJsonObject();
            JsonObject f = new JsonObject();
            f.addProperty("id", newId("pr"));
            f.addProperty("publicId", str(p, "id"));
            f.addProperty("resourceId", str(one, "rid"));
            f.addProperty("scope", one.has("scope") ? one.get("scope").getAsInt() : 1);
            f.addProperty("remarks", str(one, "remarks"));
            f.addProperty("userId", idOf(r.user));
            f.addProperty("createDate", format(new Date()));
            list(d, "publicFiles").add(f);
        }
        return status(200, "添加成功");
    }

    /** POST /api/space/public/resource/remove (pId, rIds 资源 id，逗号分隔) ：管理员移除空间的文件 */
    MockResponse removePublicFiles(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject p = findPublic(d, r.param("pId"));
        if (p == null) return status(404, "空间不存在");
        if (followState(p, idOf(r.user)) != 4) return status(403, "没有权限");
        List<String> ids = java.util.Arrays.asList(String.valueOf(r.param("rIds")).split(","));
        JsonArray files = list(d, "publicFiles");
        int n = 0;
        for (int i = files.size() - 1; i >= 0; i--) {
            JsonObject f = files.get(i).getAsJsonObject();
            if (str(f, "publicId").equals(str(p, "id")) && ids.contains(str(f, "resourceId"))) {
                files.remove(i);
                n++;
            }
        }
        return n > 0 ? status(200, "删除成功") : status(404, "文件不存在");
    }

    /** POST /api/space/public/resource/scope/update (prids 逗号分隔, scopes 1~3) ：空间管理员改文件的权限 */
    MockResponse publicFileScope(EduDispatcher d, EduDispatcher.Req r) {
        int scope = EduDispatcher.intParam(r, "scopes", 0);
        if (scope < 1 || scope > 3) return status(400, "权限无效");
        List<JsonObject> found = new ArrayList<>();
        for (String id : String.valueOf(r.param("prids")).split(",")) {
            JsonObject f = byId(list(d, "publicFiles"), id.trim());
            if (f == null) return status(404, "文件不存在");
            JsonObject p = findPublic(d, str(f, "publicId"));
            if (p == null || followState(p, idOf(r.user)) != 4) return status(403, "没有权限");
            found.add(f);
        }
        for (JsonObject f : found) f.addProperty("scope", scope);
        return status(200, "修改成功");
    }

    /** POST /api/space/public/add (name, description, photo) ：创建者即管理员 */
    MockResponse createPublic(EduDispatcher d, EduDispatcher.Req r) {
        if (r.user == null) return status(401, "未登录");
        String name = r.param("name") == null ? "" : r.param("name").trim();
        if (name.isEmpty()) return status(400, "空间名称不能为空");
        for (JsonElement e : list(d, "publicSpaces")) {
            if (str(e.getAsJsonObject(), "name").equals(name)) return status(400, "空间名称已存在");
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", newId("ps"));
        p.addProperty("name", name);
        p.addProperty("description", r.param("description"));
        p.addProperty("photo", r.param("photo"));
        p.addProperty("createBy", idOf(r.user));
        JsonArray admins = new JsonArray();
        admins.add(idOf(r.user));
        p.add("admins", admins);
        p.add("fans", new JsonArray());
        p.addProperty("createDate", format(new Date()));
        list(d, "publicSpaces").add(p);
        return status(200, "创建成功");
    }

    /** POST /api/space/public/edit (publicId, userId, description) ：管理员改简介 */
    MockResponse editPublic(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject p = findPublic(d, r.param("publicId"));
        if (p == null) return status(404, "空间不存在");
        if (followState(p, idOf(r.user)) != 4) return status(403, "没有权限");
        p.addProperty("description", r.param("description"));
        return status(200, "修改成功");
    }

    /** POST /api/space/follow/public/add|del (publicId) */
    MockResponse followPublic(EduDispatcher d, EduDispatcher.Req r, boolean add) {
        JsonObject p = findPublic(d, r.param("publicId"));
        if (p == null || r.user == null) return status(404, "空间不存在");
        toggle(p, "fans", idOf(r.user), add);
        return status(200, add ? "关注成功" : "已取消关注");
    }

    // ---------------------------------------------------------------- 问答

    JsonObject qa(EduDispatcher d, JsonObject q) {
        JsonObject o = new JsonObject();
        copy(q, o, "id", "publicId", "title", "description", "status", "rating", "createDate", "closeDate", "pictureIds", "videoIds");
        o.addProperty("createById", str(q, "userId"));
        JsonObject creator = new JsonObject();
        JsonObject u = d.users.get(str(q, "userId"));
        if (u != null) copy(u, creator, "id", "uid", "name", "photo");
        o.add("creator", creator);
        return o;
    }

    /** GET /api/space/qa/page?publicId=|userId=&pageNo=&pageSize= ：提问（PageModel<PublicAnswerEntity>），新的在前 */
    MockResponse qaPage(EduDispatcher d, EduDispatcher.Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list(d, "spaceQa")) {
            JsonObject q = e.getAsJsonObject();
            if (r.param("publicId") != null ? str(q, "publicId").equals(r.param("publicId")) : str(q, "userId").equals(r.param("userId"))) {
                items.add(qa(d, q));
            }
        }
        newestFirst(items);
        return json(200, pageModel(pageOf(items, r), items.size()));
    }

    /** POST /api/space/qa/new (publicId, title, description, pictureIds, videoIds) */
    MockResponse newQa(EduDispatcher d, EduDispatcher.Req r) {
        if (r.user == null) return status(401, "未登录");
        if (findPublic(d, r.param("publicId")) == null) return status(404, "空间不存在");
        if (r.param("title") == null || r.param("title").trim().isEmpty()) return status(400, "标题不能为空");
        JsonObject q = new JsonObject();
        q.addProperty("id", newId("qa"));
        q.addProperty("userId", idOf(r.user));
        for (String n : new String[]{"publicId", "title", "description", "pictureIds", "videoIds"}) {
            if (r.param(n) != null) q.addProperty(n, r.param(n));
        }
        q.addProperty("status", 0);
        q.addProperty("rating", 0);
        q.addProperty("createDate", format(new Date()));
        list(d, "spaceQa").add(q);
        return status(200, "提问成功");
    }

    /** POST /api/space/qa/rate (id, rating) ：提问人评价 */
    MockResponse rateQa(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject q = byId(list(d, "spaceQa"), r.param("id"));
        if (q == null) return status(404, "问题不存在");
        if (!str(q, "userId").equals(idOf(r.user))) return status(403, "只有提问人可以评价");
        q.addProperty("rating", EduDispatcher.intParam(r, "rating", 0));
        // 评价后问题结束（2）
        q.addProperty("status", 2);
        return status(200, "评价成功");
    }

    /** GET /api/space/pm/page?publicId=&qaId=[&userId=] ：问题下的回答（PublicReplyEntity 列表），旧的在前 */
    MockResponse pmPage(EduDispatcher d, EduDispatcher.Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list(d, "spacePm")) {
            JsonObject pm = e.getAsJsonObject();
            if (!str(pm, "qaId").equals(r.param("qaId"))) continue;
            // 带 userId：只看与该用户之间的对话（他发的或发给他的）
            String uid = r.param("userId");
            if (uid != null && !uid.isEmpty() && !str(pm, "userId").equals(uid) && !str(pm, "userIds").equals(uid)) continue;
            JsonObject o = new JsonObject();
            copy(pm, o, "id", "qaId", "createDate", "pictureIds", "videoIds", "soundIds", "type");
            o.addProperty("msgText", str(pm, "text"));
            o.addProperty("publicId", r.param("publicId"));
            o.addProperty("userIds", str(pm, "userId"));
            o.add("simpleUserInfo", simpleUser(d, str(pm, "userId")));
            items.add(o);
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(a, "createDate").compareTo(str(b, "createDate"));
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject o : items) out.add(o);
        return json(200, out);
    }

    /** POST /api/space/pm/new (qaId, text|msgText, pictureIds, videoIds, soundIds) */
    MockResponse newPm(EduDispatcher d, EduDispatcher.Req r) {
        String qaId = r.param("qaId");
        JsonObject qa = byId(list(d, "spaceQa"), qaId);
        if (qa == null) return status(404, "问题不存在");
        String text = r.param("msgText") != null ? r.param("msgText") : r.param("text");
        JsonObject pm = new JsonObject();
        pm.addProperty("id", newId("pm"));
        pm.addProperty("qaId", qaId);
        pm.addProperty("userId", idOf(r.user));
        pm.addProperty("text", text == null ? "" : text);
        for (String n : new String[]{"userIds", "pictureIds", "videoIds", "soundIds", "type"}) {
            if (r.param(n) != null) pm.addProperty(n, r.param(n));
        }
        pm.addProperty("createDate", format(new Date()));
        list(d, "spacePm").add(pm);
        // 空间管理员回答后问题为已回答（1）
        JsonObject space = findPublic(d, str(qa, "publicId"));
        if (space != null && followState(space, idOf(r.user)) == 4 && !"2".equals(str(qa, "status"))) qa.addProperty("status", 1);
        return status(200, "发送成功");
    }

    // ---------------------------------------------------------------- 资源

    /**
     * POST /resource/resourceController/save (multipart: type, file) ：记下文件名、后缀和类型（d.seed 的 resources），答 {id}；
     * 文件内容存在 d.files，fullPath（本服务的 /resource/files/{id}/{文件名}）答它；
     * 文档（word、ppt、pdf、excel、txt）另登记到文档服务，带文档 id bosDocId
     */
    MockResponse saveResource(EduDispatcher d, EduDispatcher.Req r) {
        String body = r.body == null ? "" : r.body;
        Matcher file = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(body);
        Matcher type = Pattern.compile("name=\"type\"\\r?\\n(?:[^\\r\\n]*\\r?\\n)*?\\r?\\n([^\\r\\n]*)").matcher(body);
        if (!file.find()) return status(400, "没有文件");
        JsonObject res = new JsonObject();
        res.addProperty("id", newId("res"));
        res.addProperty("origName", file.group(1));
        res.addProperty("name", file.group(1));
        res.addProperty("fileName", file.group(1));
        res.addProperty("ext", file.group(1).contains(".") ? file.group(1).substring(file.group(1).lastIndexOf('.') + 1) : "");
        res.addProperty("type", type.find() ? type.group(1) : (r.param("type") == null ? "" : r.param("type")));
        if (java.util.Arrays.asList("word", "ppt", "pdf", "excel", "txt").contains(str(res, "type"))) res.addProperty("bosDocId", newId("doc"));
        res.addProperty("userId", idOf(r.user));
        res.addProperty("fullPath", System.getProperty(EduServer.PROPERTY, "") + "/resource/files/" + str(res, "id") + "/" + file.group(1));
        // 文件部分：头之后的空行起，到下一个分隔行（正文第一行 --boundary）止；按字节取
        String raw = new String(r.bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
        int start = raw.indexOf("\r\n\r\n", raw.indexOf("name=\"file\"; filename=")) + 4;
        d.files.put(str(res, "id"), java.util.Arrays.copyOfRange(r.bytes, start, raw.indexOf("\r\n" + raw.substring(0, raw.indexOf("\r\n")), start)));
        list(d, "resources").add(res);
        JsonObject o = new JsonObject();
        copy(res, o, "id", "name", "type", "fullPath");
        return json(200, o);
    }

    /** GET /resource/files/{id}/{name} ：上传的文件内容（类型按文件名） */
    MockResponse file(EduDispatcher d, String idAndName) {
        byte[] bytes = d.files.get(idAndName.split("/")[0]);
        if (bytes == null) return status(404, "文件不存在");
        String type = java.net.URLConnection.guessContentTypeFromName(idAndName);
        return new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type).setBody(new okio.Buffer().write(bytes));
    }

    /** GET /v2/document/{documentId} ：文档（documentId、title、format、status、url 文件地址），按带该 bosDocId 的资源 */
    MockResponse document(EduDispatcher d, String documentId) {
        for (JsonElement e : list(d, "resources")) {
            JsonObject res = e.getAsJsonObject();
            if (!str(res, "bosDocId").equals(documentId) || documentId.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("documentId", documentId);
            o.addProperty("title", str(res, "origName"));
            o.addProperty("format", str(res, "ext"));
            o.addProperty("status", "PUBLISHED");
            o.addProperty("url", str(res, "fullPath").startsWith("http") ? str(res, "fullPath") : str(res, "baseUrl") + str(res, "fullPath"));
            return json(200, o);
        }
        return status(404, "文档不存在");
    }

    /** GET /resource/resourceController/getResourcesDetailInfo?ids=&userId= ：按 id 的资源（EduResource 列表） */
    MockResponse resources(EduDispatcher d, EduDispatcher.Req r) {
        JsonArray out = new JsonArray();
        for (String id : String.valueOf(r.param("ids")).split(",")) {
            JsonObject res = byId(list(d, "resources"), id.trim());
            if (res != null) out.add(res);
        }
        return json(200, out);
    }
}
