/*
 * Stand-in for the app's backend (see EduDispatcher): the paths of registration, password reset,
 * activation, account cancellation, payment, class choice, points. Its own data (accounts in other
 * states, areas, plans, store goods) is in seed-common.json beside it; its accounts join the
 * dispatcher's users. Text messages (verification codes) are not sent anywhere: they wait in an
 * outbox per phone number, read with lastSms(phone) as the phone's owner would read them.
 */
package com.mireto.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mireto.common.utils.AESCipher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

import static com.mireto.server.EduDispatcher.array;
import static com.mireto.server.EduDispatcher.copy;
import static com.mireto.server.EduDispatcher.format;
import static com.mireto.server.EduDispatcher.json;
import static com.mireto.server.EduDispatcher.pageModel;
import static com.mireto.server.EduDispatcher.status;
import static com.mireto.server.EduDispatcher.str;

public class CommonApi implements EduDispatcher.Api {

    // 发出的短信：手机号 -> 最后一条内容
    private static final Map<String, String> OUTBOX = new LinkedHashMap<>();

    private final JsonObject seed;
    // 验证码：手机号 -> 验证码；通过验证的手机号
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final List<String> verified = new ArrayList<>();
    // 充值订单（Ping++ charge），积分兑换订单（seed-common.json 的 exchangeOrders）
    private final Map<String, JsonObject> charges = new LinkedHashMap<>();
    private final List<JsonObject> exchangeOrders = new ArrayList<>();
    private final Random random = new Random();
    private int nextUid = 30001;

    CommonApi() {
        seed = loadSeed();
        for (JsonElement e : array(seed, "exchangeOrders")) exchangeOrders.add(e.getAsJsonObject());
    }

    /** 手机号收到的最后一条短信，没有时为 null */
    public static synchronized String lastSms(String phone) {
        return OUTBOX.get(phone);
    }

    private static synchronized void sendSms(String phone, String text) {
        OUTBOX.put(phone, text);
    }

    private static JsonObject loadSeed() {
        try (InputStream in = CommonApi.class.getResourceAsStream("seed-common.json")) {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed-common.json not found beside " + CommonApi.class.getName(), e);
        }
    }

    /** 把本文件的账号并入调度器，地区也放进调度器的数据（代理商的统计按地区） */
    @Override
    public void init(EduDispatcher d) {
        d.seed.add("areas", array(seed, "areas"));
        for (JsonElement e : array(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (!u.has("expiredDate") && u.has("validDays")) {
                u.addProperty("expiredDate", daysLater(u.get("validDays").getAsLong()));
            }
            if (!u.has("activeDate")) u.addProperty("activeDate", format(new Date()));
            d.users.put(str(u, "id"), u);
        }
    }

    @Override
    public MockResponse answer(EduDispatcher d, EduDispatcher.Req r) {
        switch (r.path) {
            case "/api/user/loginNameHadRegistered":
                return d.userByLoginName(r.param("loginName")) != null ? status(400, "此用户名已被注册") : status(200, "此用户名可以注册");
            case "/api/user/trailMobileHadUsed":
                return userByPhone(d, r.param("mobile")) != null ? status(400, "此手机号已被占用") : status(200, "此手机号可以试用");
            case "/api/user/hadRegistered":
                return userByPhone(d, r.param("userName")) != null ? status(400, "此手机号已被注册") : status(200, "此手机号可以使用");
            case "/api/user/sendVerificationCode":
                return sendCode(d, r);
            case "/api/user/comfirmVerificationCode":
                return confirmCode(r);
            case "/api/user/registerWithTrialMobile":
                return registerStudent(d, r);
            case "/api/user/registerOfStudent":
                return registerByPhone(d, r);
            case "/api/user/comfirmStudentInfo":
                return confirmStudent(d, r);
            case "/api/user/bindChildOfParent":
                return bindChild(d, r);
            case "/api/user/resetPassword":
                return resetPassword(d, r);
            case "/api/user/activeAccount":
                return activate(d, r);
            case "/api/user/updateReferralCodeFrom":
                return updateReferralCode(r);
            case "/api/user/logout":
                return cancelAccount(d, r);
            case "/api/area/list":
                return areas(r);
            case "/api/area/school":
                return schools(d, r);
            case "/api/user/boxue/schools/page":
                return searchSchools(d, r);
            case "/api/user/boxue/classes":
                return classes(d, r.param("schoolId"), "y".equals(r.param("withClass")));
            case "/api/teacher/getOfficeChildren":
                // 学校管理里选班级：学校（officeId）的年级及其下的班级
                return classes(d, r.param("officeId"), true);
            case "/api/teacher/updateTeacherSchool":
                return updateTeacherSchool(d, r);
            case "/api/teacher/setClassDefault":
                return setClassDefault(d, r);
            case "/api/user/student/defaultclass":
                return studentDefaultClass(d, r);
            case "/api/pay/payItem/zhuxuexingList":
                return payList(r);
            case "/pay/ping/createCharge":
                return createCharge(r);
            case "/pay/ping/retrieve":
                return retrieveCharge(r);
            case "/api/pay/payOrder/getCheckOrderStatus":
            case "/api/pay/payOrder/getByIdOrSn":
                return orderStatus(r);
            case "/bonus/mobile/point/goods/page":
                return goods();
            case "/bonus/config/get/rulePage":
                return rulePage();
            case "/bonus/mobile/point/rule/findList":
                return ruleList();
            case "/bonus/user/point/exchangeOrder/findList":
                return exchangeList(r);
            case "/bonus/point/exchangeOrder/createOrder":
                return createExchange(r);
            case "/bonus/point/exchangeOrder/confirmOrder":
                return confirmExchange(r);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- 注册、找回密码、激活

    /** needChecked=1（找回密码）时手机号必须已注册，0（注册）时不查 */
    private MockResponse sendCode(EduDispatcher d, EduDispatcher.Req r) {
        String phone = r.param("userName");
        if (phone == null || !phone.matches("1\\d{10}")) return status(400, "手机号不正确");
        if ("1".equals(r.param("needChecked")) && userByPhone(d, phone) == null) {
            return status(400, "该手机号未注册");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        verified.remove(phone);
        sendSms(phone, "【示例教育】您的验证码是" + code + "，5分钟内有效。");
        return status(200, "发送成功");
    }

    private MockResponse confirmCode(EduDispatcher.Req r) {
        String phone = r.param("userName");
        String code = codes.get(phone);
        if (code == null || !code.equals(r.param("code"))) return status(400, "验证码错误");
        if (!verified.contains(phone)) verified.add(phone);
        return status(200, "验证成功");
    }

    /** 学生注册：登录名、试用手机号（须已验证）、邀请码 */
    private MockResponse registerStudent(EduDispatcher d, EduDispatcher.Req r) {
        String loginName = r.param("loginName");
        String mobile = r.param("trialMobile");
        if (loginName == null || d.userByLoginName(loginName) != null) return status(400, "此用户名已被注册");
        if (mobile == null || !verified.contains(mobile)) return status(400, "手机号未验证");
        if (userByPhone(d, mobile) != null) return status(400, "此手机号已被占用");
        if (!validReferral(r.param("referralCode"))) return status(400, "邀请码不存在");
        JsonObject u = newUser("ROLE_STUDENT", "学生", loginName, r.param("name"), plain(r.param("passwd")), mobile);
        u.addProperty("fromReferralCode", r.param("referralCode"));
        d.users.put(str(u, "id"), u);
        return registered(u);
    }

    /** 以手机号为登录名注册：tch=y 为老师（须有激活码），否则为家长 */
    private MockResponse registerByPhone(EduDispatcher d, EduDispatcher.Req r) {
        String phone = r.param("userName");
        boolean teacher = "y".equals(r.param("tch"));
        if (phone == null || !verified.contains(phone)) return status(400, "手机号未验证");
        if (userByPhone(d, phone) != null) return status(400, "此手机号已被注册");
        if (teacher && !validReferral(r.param("referralCode"))) return status(400, "激活码不存在");
        JsonObject u = teacher ? newUser("ROLE_TEACHER", "教师", phone, phone, plain(r.param("passwd")), phone)
                : newUser("ROLE_PARENT", "家长", phone, phone, plain(r.param("passwd")), phone);
        if (teacher) u.addProperty("fromReferralCode", r.param("referralCode"));
        d.users.put(str(u, "id"), u);
        return registered(u);
    }

    /** 家长注册时核对孩子的账号和密码 */
    private MockResponse confirmStudent(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject child = d.userByLoginName(r.param("userName"));
        if (child == null || !"ROLE_STUDENT".equals(str(child, "role")) || !d.passwordMatches(child, r.param("passwd"))) {
            return status(400, "账号或密码错误");
        }
        return status(200, "验证成功");
    }

    /** 家长（手机号）绑定孩子（登录名），填写姓名与关系 */
    private MockResponse bindChild(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject parent = userByPhone(d, r.param("userName"));
        JsonObject child = d.userByLoginName(r.param("childName"));
        if (parent == null || !"ROLE_PARENT".equals(str(parent, "role"))) return status(400, "家长账号不存在");
        if (child == null || !"ROLE_STUDENT".equals(str(child, "role"))) return status(400, "孩子账号不存在");
        if (r.param("parentName") != null && !r.param("parentName").isEmpty()) parent.addProperty("name", r.param("parentName"));
        if (!parent.has("children")) parent.add("children", new JsonArray());
        JsonObject link = new JsonObject();
        link.addProperty("userId", str(child, "id"));
        link.addProperty("relation", r.param("relation"));
        link.addProperty("ifDefault", parent.getAsJsonArray("children").size() == 0);
        parent.getAsJsonArray("children").add(link);
        if (!parent.has("companyId") && child.has("companyId")) parent.add("companyId", child.get("companyId"));
        return status(200, "绑定成功");
    }

    /** 找回密码：手机号（或登录名）和短信验证码 */
    private MockResponse resetPassword(EduDispatcher d, EduDispatcher.Req r) {
        String name = r.param("userName");
        JsonObject u = userByPhone(d, name);
        if (u == null) return status(400, "用户不存在");
        String code = codes.get(name);
        if (code == null || !code.equals(r.param("code"))) return status(400, "验证码错误");
        String pwd = plain(r.param("passwd"));
        if (pwd == null || pwd.length() < 6) return status(400, "密码长度为6-20位");
        u.addProperty("password", pwd);
        codes.remove(name);
        return status(200, "重置密码成功");
    }

    /** 激活（status 0 -> 1）：登录名和密码；答用户信息（LoginUserModel.Principal.User） */
    private MockResponse activate(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject u = d.userByLoginName(r.param("uid"));
        if (u == null || !d.passwordMatches(u, r.param("password"))) return status(400, "账号或密码错误");
        if (u.get("status").getAsInt() == 0) {
            u.addProperty("status", 1);
            u.addProperty("activeDate", format(new Date()));
        }
        return json(200, userInfo(d, u));
    }

    /** 补录激活码：-1 不存在，-2 已填过，0 成功 */
    private MockResponse updateReferralCode(EduDispatcher.Req r) {
        JsonObject o = new JsonObject();
        if (r.user == null) return json(401, EduDispatcher.error("unauthorized", "未登录"));
        if (!validReferral(r.param("code"))) {
            o.addProperty("status", -1);
        } else if (r.user.has("fromReferralCode") && !str(r.user, "fromReferralCode").isEmpty()) {
            o.addProperty("status", -2);
        } else {
            r.user.addProperty("fromReferralCode", r.param("code"));
            o.addProperty("status", 0);
        }
        return json(200, o);
    }

    /** 注销账号（app 用 GET）：当前账号删去，令牌作废，此后不能再登录 */
    private MockResponse cancelAccount(EduDispatcher d, EduDispatcher.Req r) {
        if (r.user == null) return json(401, EduDispatcher.error("unauthorized", "未登录"));
        d.users.remove(str(r.user, "id"));
        d.accessTokens.clear();
        d.refreshTokens.clear();
        d.currentUserId = null;
        return status(200, "注销成功");
    }

    // ---------------------------------------------------------------- 地区、学校、班级

    /** 不带 id 为省份，带 id 为其下一级（AreaModel：id, name, type） */
    private MockResponse areas(EduDispatcher.Req r) {
        String parent = r.param("id") == null ? "" : r.param("id");
        JsonArray out = new JsonArray();
        for (JsonElement e : array(seed, "areas")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "parentId").equals(parent)) {
                JsonObject o = new JsonObject();
                copy(a, o, "id", "name", "type");
                out.add(o);
            }
        }
        return json(200, out);
    }

    /** 区县下的学校（AreaModel） */
    private MockResponse schools(EduDispatcher d, EduDispatcher.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : d.companies.values()) {
            if (str(c, "areaId").equals(r.param("id"))) out.add(school(c));
        }
        return json(200, out);
    }

    /** 按名称搜索学校（PageModel<List<GradeModel>>）；pageSize -1 为全部 */
    private MockResponse searchSchools(EduDispatcher d, EduDispatcher.Req r) {
        String name = r.param("name") == null ? "" : r.param("name");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : d.companies.values()) {
            if (str(c, "name").contains(name)) items.add(school(c));
        }
        JsonArray list = new JsonArray();
        if ("-1".equals(r.param("pageSize"))) {
            for (JsonObject o : items) list.add(o);
        } else {
            for (JsonObject o : EduDispatcher.page(items, r)) list.add(o);
        }
        return json(200, pageModel(list, items.size()));
    }

    /**
     * 学校的年级和班级：withClass=y 时为年级及其下的班级（TestNjClass：childOffices），
     * 否则为班级（GradeModel）；不带 schoolId 时为试用学校（第一所学校）
     */
    private MockResponse classes(EduDispatcher d, String schoolId, boolean withClass) {
        if ((schoolId == null || schoolId.isEmpty()) && !d.companies.isEmpty()) {
            schoolId = d.companies.keySet().iterator().next();
        }
        JsonArray out = new JsonArray();
        int sort = 0;
        for (JsonObject grade : d.offices.values()) {
            if (!"2".equals(str(grade, "type")) || !str(grade, "parentId").equals(schoolId)) continue;
            JsonArray children = new JsonArray();
            for (JsonObject cls : d.offices.values()) {
                if (!"3".equals(str(cls, "type")) || !str(cls, "parentId").equals(str(grade, "id"))) continue;
                JsonObject c = new JsonObject();
                copy(cls, c, "id", "name", "oid");
                if (withClass) children.add(c);
                else out.add(c);
            }
            if (withClass) {
                JsonObject g = new JsonObject();
                copy(grade, g, "id", "name");
                g.addProperty("sort", sort++);
                g.add("childOffices", children);
                out.add(g);
            }
        }
        return json(200, out);
    }

    /**
     * 老师选学校和任教班级（teacherClassJson: [{classId, subject}]，为老师任教的全部班级）：不在其中的班级退出，
     * 已带的班级保留原记录，新班级加上
     */
    private MockResponse updateTeacherSchool(EduDispatcher d, EduDispatcher.Req r) {
        if (r.user == null) return json(401, EduDispatcher.error("unauthorized", "未登录"));
        JsonObject cls = d.offices.get(r.param("classId"));
        if (cls == null) return status(400, "班级不存在");
        JsonArray chosen = new JsonParser().parse(r.param("teacherClassJson")).getAsJsonArray();
        String userId = str(r.user, "id");
        JsonArray teacherClasses = array(d.seed, "teacherClasses");
        if (!d.seed.has("teacherClasses")) d.seed.add("teacherClasses", teacherClasses);
        List<String> ids = new ArrayList<>();
        for (JsonElement e : chosen) ids.add(str(e.getAsJsonObject(), "classId"));
        for (Iterator<JsonElement> it = teacherClasses.iterator(); it.hasNext(); ) {
            JsonObject tc = it.next().getAsJsonObject();
            if (str(tc, "userId").equals(userId) && !ids.contains(str(tc, "classId"))) it.remove();
        }
        for (JsonElement e : chosen) {
            JsonObject c = e.getAsJsonObject();
            if (TeacherApi.teacherClass(d, userId, str(c, "classId")) != null) continue;
            JsonObject tc = new JsonObject();
            tc.addProperty("id", "tc-" + UUID.randomUUID());
            tc.addProperty("userId", userId);
            tc.addProperty("classId", str(c, "classId"));
            tc.addProperty("subject", str(c, "subject"));
            tc.addProperty("ifDefault", str(c, "classId").equals(r.param("classId")));
            teacherClasses.add(tc);
        }
        r.user.addProperty("officeId", str(cls, "id"));
        r.user.addProperty("companyId", schoolOf(d, str(cls, "id")));
        return status(200, "保存成功");
    }

    private MockResponse setClassDefault(EduDispatcher d, EduDispatcher.Req r) {
        String userId = r.param("id");
        boolean found = false;
        for (JsonElement e : array(d.seed, "teacherClasses")) {
            JsonObject tc = e.getAsJsonObject();
            if (!str(tc, "userId").equals(userId)) continue;
            boolean def = str(tc, "classId").equals(r.param("classId"));
            tc.addProperty("ifDefault", def);
            found |= def;
        }
        return found ? status(200, "设置成功") : status(400, "未任教该班级");
    }

    /** 学生选班级 */
    private MockResponse studentDefaultClass(EduDispatcher d, EduDispatcher.Req r) {
        JsonObject u = d.users.get(r.param("userId"));
        JsonObject cls = d.offices.get(r.param("classId"));
        if (u == null) return status(400, "用户不存在");
        if (cls == null || !"3".equals(str(cls, "type"))) return status(400, "班级不存在");
        u.addProperty("officeId", str(cls, "id"));
        u.addProperty("companyId", schoolOf(d, str(cls, "id")));
        return status(200, "设置成功");
    }

    // ---------------------------------------------------------------- 续费（只会未支付）

    /** 当前用户与续费套餐（UserPayList） */
    private MockResponse payList(EduDispatcher.Req r) {
        if (r.user == null) return json(401, EduDispatcher.error("unauthorized", "未登录"));
        JsonObject user = new JsonObject();
        copy(r.user, user, "id", "name", "photo", "roleNames", "expiredDate");
        user.addProperty("roleEnName", str(r.user, "role"));
        JsonArray items = new JsonArray();
        for (JsonElement e : array(seed, "payItems")) {
            JsonObject o = new JsonObject();
            copy(e.getAsJsonObject(), o, "id", "name", "price", "marketPrice", "priceTitle", "marketPriceTitle", "sn", "briefDesc");
            items.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("user", user);
        o.add("payItems", items);
        return json(200, o);
    }

    /** Ping++ 下单：按套餐金额记一笔未支付的 charge */
    private MockResponse createCharge(EduDispatcher.Req r) {
        JsonObject item = null;
        for (JsonElement e : array(seed, "payItems")) {
            if (str(e.getAsJsonObject(), "id").equals(r.param("itemId"))) item = e.getAsJsonObject();
        }
        if (r.user == null || item == null) return status(400, "订单创建失败");
        // Unlike a charge returned by Ping++, this one has no credential object for the payment
        // SDK. Its created field is a formatted date rather than Unix seconds, and it uses orderNo
        // instead of order_no. It also adds userId and itemId, which orderStatus and this stub
        // rely on.
        JsonObject ch = new JsonObject();
        ch.addProperty("id", "ch_" + UUID.randomUUID().toString().replace("-", ""));
        ch.addProperty("object", "charge");
        ch.addProperty("orderNo", "NO" + System.currentTimeMillis());
        ch.addProperty("amount", item.get("price").getAsInt());
        ch.addProperty("channel", r.param("channel"));
        ch.addProperty("subject", r.param("subject"));
        ch.addProperty("body", r.param("body"));
        ch.addProperty("paid", false);
        ch.addProperty("userId", str(r.user, "id"));
        ch.addProperty("itemId", str(item, "id"));
        ch.addProperty("created", format(new Date()));
        charges.put(str(ch, "id"), ch);
        return json(200, ch);
    }

    private MockResponse retrieveCharge(EduDispatcher.Req r) {
        JsonObject ch = charges.get(r.param("id"));
        return ch == null ? status(404, "订单不存在") : json(200, ch);
    }

    /** 订单查询（QueryOrderResult）：按订单号或 charge id 找已存的订单，payStatus 1 为已支付 */
    private MockResponse orderStatus(EduDispatcher.Req r) {
        for (JsonObject ch : charges.values()) {
            if (str(ch, "orderNo").equals(r.param("idsn")) || str(ch, "id").equals(r.param("idsn"))) {
                JsonObject data = new JsonObject();
                data.addProperty("id", str(ch, "id"));
                data.addProperty("orderSn", str(ch, "orderNo"));
                data.addProperty("createDate", str(ch, "created"));
                data.addProperty("amount", ch.get("amount").getAsInt());
                data.addProperty("payName", str(ch, "subject"));
                data.addProperty("payStatus", ch.get("paid").getAsBoolean() ? 1 : 0);
                JsonObject o = new JsonObject();
                o.addProperty("status", 200);
                o.addProperty("message", "");
                o.add("data", data);
                return json(200, o);
            }
        }
        return status(404, "订单不存在");
    }

    // ---------------------------------------------------------------- 云朵

    private MockResponse goods() {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(seed, "goods")) list.add(e.getAsJsonObject());
        return json(200, pageModel(list, list.size()));
    }

    private MockResponse rulePage() {
        JsonObject intro = new JsonObject();
        intro.addProperty("value", str(seed, "ruleIntro"));
        JsonObject data = new JsonObject();
        data.add("rule_intro", intro);
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", data);
        return json(200, o);
    }

    private MockResponse ruleList() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", array(seed, "pointRules"));
        return json(200, o);
    }

    /** 当前用户的兑换记录（OrderList） */
    private MockResponse exchangeList(EduDispatcher.Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject order : exchangeOrders) {
            if (str(order, "userId").equals(EduDispatcher.idOf(r.user))) data.add(order);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        o.add("data", data);
        return json(200, o);
    }

    /** 兑换下单（JSON：goodsList [{goodsId, goodsNum}]）：在售且有货时存一笔待支付（status 0）的订单（OrderResult） */
    private MockResponse createExchange(EduDispatcher.Req r) {
        if (r.user == null) return json(401, EduDispatcher.error("unauthorized", "未登录"));
        JsonObject order = new JsonObject();
        order.addProperty("id", "eo-" + UUID.randomUUID());
        order.addProperty("userId", str(r.user, "id"));
        order.addProperty("createDate", format(new Date()));
        order.addProperty("status", 0);
        int points = 0;
        JsonArray list = new JsonArray();
        for (JsonElement e : array(new JsonParser().parse(r.body).getAsJsonObject(), "goodsList")) {
            JsonObject want = e.getAsJsonObject();
            JsonObject g = goodsById(str(want, "goodsId"));
            int num = want.get("goodsNum").getAsInt();
            if (g == null || g.get("status").getAsInt() != 0 || g.get("goodsNum").getAsInt() < num) return exchangeResult(1, "商品已售完", null);
            points += g.get("exchangePointNum").getAsInt() * num;
            JsonObject one = new JsonObject();
            one.addProperty("goodsId", str(g, "id"));
            one.addProperty("orderId", str(order, "id"));
            one.addProperty("name", str(g, "name"));
            one.addProperty("goodsNum", num);
            list.add(one);
        }
        order.addProperty("pointNum", points);
        order.add("goodsList", list);
        exchangeOrders.add(0, order);
        return exchangeResult(0, "", str(order, "id"));
    }

    /** 兑换支付（JSON：{id}）：扣去云朵和库存，订单转为待审核（status 1） */
    private MockResponse confirmExchange(EduDispatcher.Req r) {
        if (r.user == null) return json(401, EduDispatcher.error("unauthorized", "未登录"));
        String id = str(new JsonParser().parse(r.body).getAsJsonObject(), "id");
        JsonObject order = null;
        for (JsonObject o : exchangeOrders) {
            if (str(o, "id").equals(id) && str(o, "userId").equals(EduDispatcher.idOf(r.user))) order = o;
        }
        if (order == null || order.get("status").getAsInt() != 0) return exchangeResult(1, "订单不存在或已支付", null);
        int have = r.user.has("point") ? r.user.get("point").getAsInt() : 0;
        int cost = order.get("pointNum").getAsInt();
        if (have < cost) return exchangeResult(1, "云朵不足", null);
        // 库存在下单时已查过
        for (JsonElement e : array(order, "goodsList")) {
            JsonObject one = e.getAsJsonObject();
            JsonObject g = goodsById(str(one, "goodsId"));
            if (g != null) g.addProperty("goodsNum", g.get("goodsNum").getAsInt() - (one.has("goodsNum") ? one.get("goodsNum").getAsInt() : 1));
        }
        r.user.addProperty("point", have - cost);
        order.addProperty("status", 1);
        return exchangeResult(0, "", id);
    }

    private JsonObject goodsById(String id) {
        for (JsonElement e : array(seed, "goods")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** OrderResult：{code 0 成功, msg, data {orderId}} */
    private static MockResponse exchangeResult(int code, String msg, String orderId) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (orderId != null) {
            JsonObject data = new JsonObject();
            data.addProperty("orderId", orderId);
            o.add("data", data);
        }
        return json(200, o);
    }

    // ---------------------------------------------------------------- 工具

    private JsonObject newUser(String role, String roleNames, String loginName, String name, String password, String mobile) {
        JsonObject u = new JsonObject();
        u.addProperty("id", "u-" + UUID.randomUUID());
        u.addProperty("uid", String.valueOf(nextUid++));
        u.addProperty("loginName", loginName);
        u.addProperty("password", password);
        u.addProperty("name", name);
        u.addProperty("role", role);
        u.addProperty("roleNames", roleNames);
        u.addProperty("status", 1);
        u.addProperty("mobile", mobile);
        // 新注册账号试用 30 天
        u.addProperty("expiredDate", daysLater(30));
        u.addProperty("activeDate", format(new Date()));
        u.addProperty("createDate", format(new Date()));
        return u;
    }

    /** RegisterStuModel */
    private static MockResponse registered(JsonObject u) {
        JsonObject o = new JsonObject();
        copy(u, o, "uid", "loginName", "name");
        o.addProperty("status", 200);
        o.addProperty("message", "注册成功");
        return json(200, o);
    }

    /** 与 /userauth/me 的 principal.user 相同的字段 */
    private static JsonObject userInfo(EduDispatcher d, JsonObject u) {
        JsonObject user = new JsonObject();
        copy(u, user, "id", "uid", "loginName", "name", "status", "expiredDate", "mobile", "photo",
                "roleNames", "activeDate", "latestActiveDate", "bookTagId", "bookTagName");
        user.addProperty("roleEnName", str(u, "role"));
        JsonObject company = d.companies.get(str(u, "companyId"));
        if (company != null) {
            JsonObject c = new JsonObject();
            copy(company, c, "id", "name");
            user.add("company", c);
        }
        JsonObject office = d.offices.get(str(u, "officeId"));
        if (office != null) {
            JsonObject of = new JsonObject();
            copy(office, of, "id", "name", "type");
            user.add("office", of);
        }
        return user;
    }

    private static JsonObject school(JsonObject company) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(company, "id"));
        o.addProperty("name", str(company, "name"));
        o.addProperty("type", "1");
        return o;
    }

    /** 班级所在学校：沿 parentId 向上找到学校 */
    private static String schoolOf(EduDispatcher d, String officeId) {
        String id = officeId;
        for (int i = 0; i < 20 && id != null && !id.isEmpty(); i++) {
            if (d.companies.containsKey(id)) return id;
            JsonObject of = d.offices.get(id);
            id = of == null ? null : str(of, "parentId");
        }
        return "";
    }

    /** 手机号或登录名对应的用户 */
    private static JsonObject userByPhone(EduDispatcher d, String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (JsonObject u : d.users.values()) {
            if (phone.equals(str(u, "mobile")) || phone.equals(str(u, "loginName"))) return u;
        }
        return null;
    }

    private boolean validReferral(String code) {
        for (JsonElement e : array(seed, "referralCodes")) {
            if (e.getAsString().equals(code)) return true;
        }
        return false;
    }

    /** 客户端发来的密码是 AESCipher 密文（加密失败时为明文） */
    private static String plain(String sent) {
        if (sent == null) return null;
        try {
            return AESCipher.aesDecryptString(sent);
        } catch (Exception e) {
            return sent;
        }
    }

    private static String daysLater(long days) {
        return format(new Date(System.currentTimeMillis() + days * 24L * 3600 * 1000));
    }
}
