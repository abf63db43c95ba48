// Stand-in for the shop's server: login, user centre, addresses, regions, wallet, earnings,
// customers and registration endpoints, computed from the request and the in-memory state.
package com.obvazo.lab.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.obvazo.lab.stubserver.Router.Access.PUBLIC;
import static com.obvazo.lab.stubserver.Router.Access.USER;
import static com.obvazo.lab.stubserver.State.map;
import static com.obvazo.lab.stubserver.State.money;
import static com.obvazo.lab.stubserver.State.nz;

/**
 * Answers the login, profile, address, region, wallet, earnings and registration calls from the
 * in-memory State alone. Transfers and withdrawals only change walletBalance and add flow records,
 * so no money reaches a bank or a payment channel.
 */
final class UserApi {
    private final State state;

    UserApi(State state) {
        this.state = state;
    }

    void register(Router r) {
        r.get("/api/front/login/check/account", PUBLIC, this::checkAccount);
        r.post("/api/front/login/send/code", PUBLIC, this::sendCode);
        r.post("/api/front/login/account/List", PUBLIC, this::accountList);
        r.post("/api/front/login/mobile/captcha", PUBLIC, this::captchaLogin);
        r.post("/api/front/login/mobile/account", PUBLIC, this::accountLogin);
        r.post("/api/front/login/forgot/password", PUBLIC, this::forgotPassword);

        r.get("/api/front/user/center/info", USER, this::centerInfo);
        r.get("/api/front/user/center/order/num", USER, this::centerOrderNum);
        r.get("/api/front/user/info", USER, this::userInfo);
        r.post("/api/front/user/user/edit", USER, this::userEdit);
        r.post("/api/front/upload/image", USER, this::upload);
        r.post("/api/front/user/phone/code", USER, this::phoneCode);
        r.post("/api/front/user/register/reset", USER, this::resetPassword);
        r.post("/api/front/user/update/binding/phone/code", USER, this::bindingCode);
        r.post("/api/front/user/update/binding", USER, this::binding);
        r.get("/api/front/user/getPayPwd", USER, x -> x.user.payPwd != null);
        r.post("/api/front/wallet/trade/password", USER, this::tradePassword);

        r.get("/api/front/user/getAccountUser", USER, this::accountUser);
        r.get("/api/front/user/getInviteInfo", USER, this::inviteInfo);
        r.get("/api/front/user/getUserBdRise", USER, this::bdRise);
        r.get("/api/front/user/getUserActive", USER, this::userActive);
        r.get("/api/front/user/getPerformance", USER, this::performance);
        r.get("/api/front/user/relation/default/get", USER, this::relationDefault);
        r.get("/api/front/user/relation/slip/get", USER, this::relationSlip);
        r.post("/api/front/user/register/valid", USER, this::registerValid);
        r.get("/api/front/capa/list", PUBLIC, x -> state.capas.stream()
                .map(c -> map("id", c.id, "name", c.name, "pic", c.pic, "riseAmt", money(c.riseAmt)))
                .collect(Collectors.toList()));
        r.get("/api/front/retail/store/user/poster/banner", PUBLIC, x -> state.posterBanners.stream()
                .map(p -> map("pic", p)).collect(Collectors.toList()));
        r.post("/api/front/qrcode/get/wechat", USER, this::wechatCode);

        r.get("/api/front/address/list", USER, x -> state.addresses.stream().filter(a -> a.uid == x.user.id)
                .map(this::address).collect(Collectors.toList()));
        r.get("/api/front/address/detail/{id}", USER, x -> address(ownAddress(x, x.pathInt("id"))));
        r.post("/api/front/address/add", USER, x -> saveAddress(x, false));
        r.post("/api/front/address/edit", USER, x -> saveAddress(x, true));
        r.post("/api/front/address/delete/{id}", USER, this::deleteAddress);
        r.post("/api/front/address/set/default/{id}", USER, this::defaultAddress);
        r.get("/api/front/city/province/list", PUBLIC, x -> regions(0, 1));
        r.get("/api/front/city/offCity/{id}", PUBLIC, x -> regions(x.pathInt("id"), 0));
        r.get("/api/front/city/list", PUBLIC, this::cityList);

        r.get("/api/front/pay/get/config", USER, this::payConfig);
        r.get("/api/front/wallet/walletConfigList", USER, x -> state.walletConfig);
        r.get("/api/front/wallet/flowpage", USER, this::flowPage);
        r.get("/api/front/wallet/flowIncomeSum", USER, this::incomeSum);
        r.post("/api/front/wallet/transfer", USER, this::transfer);
        r.get("/api/front/wallet/walletDrawEd", USER, this::drawCheck);
        r.post("/api/front/wallet/withdraw", USER, this::withdraw);
        r.get("/api/front/fund/clearing/totalGet", USER, this::benefitTotal);
        r.get("/api/front/fund/clearing/flowGet", USER, this::benefitFlow);

        r.get("/api/front/lianlian/account", USER, this::lianlianAccount);
        r.get("/api/front/lianlian/info", USER, this::lianlianInfo);
        r.post("/api/front/lianlian/apply", USER, this::lianlianApply);
    }

    // ---- login ---------------------------------------------------------------------------------
    private static String phone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw Envelope.fail("请输入正确的手机号");
        }
        return phone;
    }

    private void code(String phone, String captcha, boolean use) {
        if (captcha == null || captcha.isEmpty()) {
            throw Envelope.fail("请输入验证码");
        }
        if (!state.sms.check(phone, captcha, use)) {
            throw Envelope.fail("验证码错误或已过期");
        }
    }

    private static void password(String password) {
        if (password == null || password.length() < 6 || password.length() > 20) {
            throw Envelope.fail("密码长度须为6-20位");
        }
    }

    private Object checkAccount(Req r) {
        State.User u = state.userByAccount(r.q("account"));
        if (u == null) {
            throw Envelope.fail("账号不存在");
        }
        return map("account", u.account);
    }

    private Object sendCode(Req r) {
        state.sms.send(phone(Req.str(r.json(), "phone")));
        return null;
    }

    private Object accountList(Req r) {
        JsonObject b = r.json();
        String phone = phone(Req.str(b, "phone"));
        code(phone, Req.str(b, "captcha"), false);
        List<State.User> users = state.usersByPhone(phone);
        if (users.isEmpty()) {
            throw Envelope.fail("该手机号未注册");
        }
        return users.stream().map(u -> map("id", u.id, "account", u.account, "nickname", u.nickname, "avatar", u.avatar))
                .collect(Collectors.toList());
    }

    private Object captchaLogin(Req r) {
        JsonObject b = r.json();
        String phone = phone(Req.str(b, "phone"));
        List<State.User> users = state.usersByPhone(phone);
        code(phone, Req.str(b, "captcha"), true);
        if (users.isEmpty()) {
            throw Envelope.fail("该手机号未注册");
        }
        return login(users.get(0));
    }

    private Object accountLogin(Req r) {
        JsonObject b = r.json();
        State.User u = state.userByAccount(Req.str(b, "account"));
        if (u == null || u.password == null || !u.password.equals(Req.str(b, "password"))) {
            throw Envelope.fail("账号或密码错误");
        }
        return login(u);
    }

    private Map<String, Object> login(State.User u) {
        return map("token", state.issueToken(u), "id", u.id, "account", u.account, "phone", u.phone,
                "nickName", u.nickname, "avatar", u.avatar, "isNew", false, "key", "", "type", "login");
    }

    private Object forgotPassword(Req r) {
        JsonObject b = r.json();
        State.User u = state.userByAccount(Req.str(b, "account"));
        if (u == null) {
            throw Envelope.fail("账号不存在");
        }
        String phone = phone(Req.str(b, "phone"));
        if (!phone.equals(u.phone)) {
            throw Envelope.fail("手机号与账号不匹配");
        }
        password(Req.str(b, "password"));
        code(phone, Req.str(b, "captcha"), true);
        u.password = Req.str(b, "password");
        return null;
    }

    // ---- user centre and profile ---------------------------------------------------------------
    private String capaPic(State.User u) {
        State.Capa c = state.capa(u.capaId);
        return c == null ? "" : c.pic;
    }

    private Object centerInfo(Req r) {
        State.User u = r.user;
        State.Capa c = state.capa(u.capaId);
        JsonArray grid = new JsonArray();
        for (JsonObject g : state.orderGrid) {
            JsonObject item = new JsonObject();
            item.addProperty("img", r.url(g.get("img").getAsString()));
            item.addProperty("title", g.get("title").getAsString());
            item.addProperty("num", countOrders(u, g.get("status").getAsInt()));
            grid.add(item);
        }
        JsonArray all = new JsonArray();
        JsonObject allOrders = new JsonObject();
        allOrders.addProperty("img", r.url("/images/order-all.png"));
        allOrders.addProperty("title", "全部订单");
        allOrders.addProperty("num", (int) state.orders.stream().filter(o -> o.uid == u.id && !o.deleted).count());
        all.add(allOrders);
        return map("id", u.id, "account", u.account, "nickname", u.nickname, "phone", u.phone, "avatar", nz(u.avatar),
                "capaLevel", u.capaId, "capaPic", capaPic(u), "capaXsPic", nz(u.xsCapaPic),
                "vipName", c == null ? "" : c.name, "vipIcon", capaPic(u), "isVip", u.capaId > 0, "isPromoter", u.capaId > 0,
                "level", u.capaId, "experience", 0, "integral", 0, "couponCount", 0, "browserNum", 0,
                "collectCount", u.collects.size(), "openShop", false,
                "orderMenu", List.of(map("name", "我的订单", "list", all.toString()), map("name", "订单状态", "list", grid.toString())),
                "centerMenu", state.centerMenu, "centerBanner", state.centerBanner);
    }

    private int countOrders(State.User u, int status) {
        return (int) state.orders.stream().filter(o -> o.uid == u.id && !o.deleted && o.status == status).count();
    }

    private Object centerOrderNum(Req r) {
        State.User u = r.user;
        return map("awaitPayCount", countOrders(u, 0), "awaitShippedCount", countOrders(u, 1),
                "receiptCount", countOrders(u, 4), "completedCount", countOrders(u, 6), "awaitReplyCount", 0,
                "refundCount", 0, "verificationCount", 0);
    }

    private Object userInfo(Req r) {
        State.User u = r.user;
        return map("id", u.id, "account", u.account, "phone", u.phone, "avatar", nz(u.avatar), "nickname", u.nickname,
                "sex", u.sex, "birthday", nz(u.birthday), "province", nz(u.province), "city", nz(u.city));
    }

    private Object userEdit(Req r) {
        JsonObject b = r.json();
        String nickname = Req.str(b, "nickname");
        if (nickname == null || nickname.trim().isEmpty()) {
            throw Envelope.fail("请输入昵称");
        }
        Integer sex = Req.integer(b, "sex");
        if (sex != null && (sex < 0 || sex > 3)) {
            throw Envelope.fail("性别参数错误");
        }
        State.User u = r.user;
        u.nickname = nickname.trim();
        u.sex = sex == null ? u.sex : sex;
        if (Req.str(b, "avatar") != null) {
            u.avatar = r.relative(Req.str(b, "avatar"));
        }
        u.birthday = Req.str(b, "birthday") != null ? Req.str(b, "birthday") : u.birthday;
        u.province = Req.str(b, "province") != null ? Req.str(b, "province") : u.province;
        u.city = Req.str(b, "city") != null ? Req.str(b, "city") : u.city;
        return null;
    }

    /** Keeps the multipart part named "multipart" and serves it back under /uploads/. */
    private Object upload(Req r) {
        String type = nz(r.contentType);
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            throw Envelope.fail("请选择要上传的文件");
        }
        byte[] delim = ("\r\n--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[r.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(r.body, 0, body, 2, r.body.length);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            if (head.contains("name=\"multipart\"")) {
                String fileName = between(head, "filename=\"", "\"");
                String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".png";
                ext = ext.toLowerCase();
                // The client labels the part multipart/form-data, so the type comes from the name.
                String kind = ext.equals(".png") ? "image/png" : ext.equals(".jpg") || ext.equals(".jpeg") ? "image/jpeg"
                        : ext.equals(".webp") ? "image/webp" : ext.equals(".gif") ? "image/gif" : "application/octet-stream";
                String name = UUID.randomUUID().toString().replace("-", "") + ext;
                state.uploads.put(name, new State.Upload(kind, Arrays.copyOfRange(body, headEnd + 4, next)));
                return map("url", "/uploads/" + name, "fileName", fileName, "extName", ext.substring(1), "type", "image");
            }
            pos = next;
        }
        throw Envelope.fail("请选择要上传的文件");
    }

    private static String between(String s, String from, String to) {
        int a = s.indexOf(from);
        int b = a < 0 ? -1 : s.indexOf(to, a + from.length());
        return b < 0 ? null : s.substring(a + from.length(), b);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Object phoneCode(Req r) {
        state.sms.send(r.user.phone);
        return null;
    }

    private Object resetPassword(Req r) {
        JsonObject b = r.json();
        password(Req.str(b, "password"));
        code(r.user.phone, Req.str(b, "captcha"), true);
        r.user.password = Req.str(b, "password");
        return null;
    }

    /** Step 2 of changing the phone: the old phone's code proves the owner, then the new one gets a code. */
    private Object bindingCode(Req r) {
        JsonObject b = r.json();
        String phone = phone(Req.str(b, "phone"));
        if (phone.equals(r.user.phone) || !state.usersByPhone(phone).isEmpty()) {
            throw Envelope.fail("该手机号已被绑定");
        }
        code(r.user.phone, Req.str(b, "captcha"), true);
        r.user.pendingPhone = phone;
        state.sms.send(phone);
        return null;
    }

    private Object binding(Req r) {
        JsonObject b = r.json();
        String phone = phone(Req.str(b, "phone"));
        if (!phone.equals(r.user.pendingPhone)) {
            throw Envelope.fail("请先验证当前手机号");
        }
        code(phone, Req.str(b, "captcha"), true);
        r.user.phone = phone;
        r.user.pendingPhone = null;
        return null;
    }

    private Object tradePassword(Req r) {
        // The code and the password come as a form body.
        Map<String, String> form = StubServer.parseQuery(r.text());
        String pwd = form.get("tradePassword");
        if (pwd == null || !pwd.matches("\\d{6}")) {
            throw Envelope.fail("交易密码须为6位数字");
        }
        code(r.user.phone, form.get("code"), true);
        r.user.payPwd = pwd;
        return null;
    }

    // ---- customers, levels, registration -------------------------------------------------------
    private static String mask(String phone) {
        return phone == null || phone.length() < 11 ? nz(phone) : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private Object accountUser(Req r) {
        State.User u = state.userByAccount(r.q("account"));
        if (u == null) {
            throw Envelope.fail("用户不存在");
        }
        return map("account", u.account, "nickname", u.nickname, "phone", mask(u.phone));
    }

    private Object inviteInfo(Req r) {
        String kw = r.q("keywords");
        List<State.User> list = state.users.stream()
                .filter(u -> Objects.equals(u.pid, r.user.id))
                .filter(u -> kw == null || u.account.contains(kw) || nz(u.nickname).contains(kw) || nz(u.phone).contains(kw))
                .sorted((a, b) -> b.createTime.compareTo(a.createTime))
                .collect(Collectors.toList());
        return ShopApi.paged(list, Math.max(1, r.qi("page", 1)), Math.max(1, r.qi("limit", 20)), u -> map(
                "uid", u.id, "nickname", u.nickname, "account", u.account, "phone", mask(u.phone),
                "createTime", u.createTime, "iconUrl", capaPic(u).isEmpty() ? null : capaPic(u),
                "xsCapaUrl", nz(u.xsCapaPic).isEmpty() ? null : u.xsCapaPic,
                "oneCount", (int) state.users.stream().filter(x -> Objects.equals(x.pid, u.id)).count()));
    }

    /** The spend so far and what the next level asks (cond is JSON text with a numeric amt). */
    private Object bdRise(Req r) {
        State.Capa next = state.capas.stream().filter(c -> c.id > r.user.capaId).findFirst().orElse(null);
        JsonObject cond = new JsonObject();
        cond.addProperty("amt", next == null ? r.user.consumed : next.riseAmt);
        return map("amt", money(r.user.consumed), "capaName", next == null ? "" : next.name, "cond", cond.toString());
    }

    private BigDecimal spent(List<Integer> uids, LocalDateTime from) {
        return state.orders.stream()
                .filter(o -> o.paid && uids.contains(o.owner()) && (from == null || !LocalDateTime.parse(o.payTime, State.TIME).isBefore(from)))
                .map(o -> o.payPrice).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private Object userActive(Req r) {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        BigDecimal month = spent(List.of(r.user.id), first.atStartOfDay());
        BigDecimal rest = state.activeMonthAmt.subtract(month).max(BigDecimal.ZERO);
        return map("monthResult", money(month), "result", money(rest),
                "startTime", first.atStartOfDay().format(State.TIME),
                "endTime", first.plusMonths(1).minusDays(1).atTime(23, 59, 59).format(State.TIME));
    }

    private List<Integer> team(int uid) {
        List<Integer> all = new ArrayList<>();
        for (State.User u : state.users) {
            if (Objects.equals(u.pid, uid)) {
                all.add(u.id);
                all.addAll(team(u.id));
            }
        }
        return all;
    }

    /** Users placed under uid (by service account and node), and everyone placed below them. */
    private List<Integer> leg(int uid, Integer node) {
        List<Integer> all = new ArrayList<>();
        for (State.User u : state.users) {
            if (Objects.equals(u.rid, uid) && (node == null || Objects.equals(u.node, node))) {
                all.add(u.id);
                all.addAll(leg(u.id, null));
            }
        }
        return all;
    }

    /** The paid spend of the two nodes (客服1 = node 0, 客服2 = node 1) and their total. */
    private Object performance(Req r) {
        BigDecimal one = spent(leg(r.user.id, 0), null);
        BigDecimal two = spent(leg(r.user.id, 1), null);
        return map("onePerformance", money(one), "twoPerformance", money(two), "totalPerformance", money(one.add(two)));
    }

    private State.User sale(String account) {
        State.User u = state.userByAccount(account);
        if (u == null) {
            throw Envelope.fail("销售账号不存在");
        }
        return u;
    }

    private void newPhone(String phone) {
        phone(phone);
        if (!state.usersByPhone(phone).isEmpty()) {
            throw Envelope.fail("该手机号已注册");
        }
    }

    private Object relationDefault(Req r) {
        State.User sale = sale(r.q("pAccount"));
        newPhone(r.q("phone"));
        return map("account", sale.account, "nickname", sale.nickname);
    }

    /** The service account must be the sale account or in its team, and the chosen node free. */
    private void slip(String serviceAccount, Integer node, String saleAccount) {
        State.User sale = sale(saleAccount);
        State.User service = state.userByAccount(serviceAccount);
        if (service == null) {
            throw Envelope.fail("服务账号不存在");
        }
        if (service.id != sale.id && !team(sale.id).contains(service.id)) {
            throw Envelope.fail("服务账号不在该销售账号的团队中");
        }
        if (node == null || node < 0 || node > 1) {
            throw Envelope.fail("请选择客服");
        }
        if (state.users.stream().anyMatch(u -> Objects.equals(u.rid, service.id) && Objects.equals(u.node, node))) {
            throw Envelope.fail("该服务账号的" + (node == 0 ? "客服1" : "客服2") + "位置已被占用");
        }
    }

    private Object relationSlip(Req r) {
        slip(r.q("pAccount"), r.q("node") == null ? null : r.qi("node", 0), r.q("iAccount"));
        return null;
    }

    private Object registerValid(Req r) {
        JsonObject b = r.json();
        String username = Req.str(b, "username");
        if (username == null || username.trim().isEmpty()) {
            throw Envelope.fail("请输入真实姓名");
        }
        newPhone(Req.str(b, "phone"));
        slip(Req.str(b, "raccount"), Req.integer(b, "node"), Req.str(b, "paccount"));
        return null;
    }

    /** The mini-program code is a plain image on this server, one per page and scene. */
    private Object wechatCode(Req r) {
        JsonObject b = r.json();
        String key = nz(Req.str(b, "page")) + "?" + nz(Req.str(b, "scene"));
        return map("code", r.url("/images/wxcode-" + Integer.toHexString(key.hashCode()) + ".png"));
    }

    // ---- addresses and regions -----------------------------------------------------------------
    private Map<String, Object> address(State.Address a) {
        return map("id", a.id, "uid", a.uid, "realName", a.realName, "phone", a.phone, "province", a.province,
                "city", a.city, "district", nz(a.district), "street", nz(a.street), "detail", a.detail, "isDefault", a.isDefault);
    }

    private State.Address ownAddress(Req r, Integer id) {
        State.Address a = state.address(r.user.id, id);
        if (a == null) {
            throw Envelope.fail("收货地址不存在");
        }
        return a;
    }

    private Object saveAddress(Req r, boolean edit) {
        JsonObject b = r.json();
        State.Address a = edit ? ownAddress(r, Req.integer(b, "id")) : new State.Address();
        String realName = Req.str(b, "realName");
        if (realName == null || realName.trim().isEmpty()) {
            throw Envelope.fail("请输入收货人姓名");
        }
        String phone = phone(Req.str(b, "phone"));
        if (Req.str(b, "province") == null || Req.str(b, "city") == null) {
            throw Envelope.fail("请选择所在地区");
        }
        if (Req.str(b, "detail") == null || Req.str(b, "detail").trim().isEmpty()) {
            throw Envelope.fail("请输入详细地址");
        }
        a.realName = realName.trim();
        a.phone = phone;
        a.province = Req.str(b, "province");
        a.city = Req.str(b, "city");
        a.district = nz(Req.str(b, "district"));
        a.street = nz(Req.str(b, "street"));
        a.detail = Req.str(b, "detail").trim();
        if (!edit) {
            a.id = state.nextId();
            a.uid = r.user.id;
            state.addresses.add(a);
        }
        boolean first = state.addresses.stream().noneMatch(x -> x.uid == r.user.id && x.isDefault && x != a);
        JsonElement def = b.get("isDefault");
        if (first || def != null && !def.isJsonNull() && def.getAsBoolean()) {
            makeDefault(a);
        }
        return address(a);
    }

    private void makeDefault(State.Address a) {
        state.addresses.stream().filter(x -> x.uid == a.uid).forEach(x -> x.isDefault = x == a);
    }

    private Object deleteAddress(Req r) {
        State.Address a = ownAddress(r, r.pathInt("id"));
        state.addresses.remove(a);
        if (a.isDefault) {
            state.addresses.stream().filter(x -> x.uid == a.uid).findFirst().ifPresent(this::makeDefault);
        }
        return null;
    }

    private Object defaultAddress(Req r) {
        makeDefault(ownAddress(r, r.pathInt("id")));
        return null;
    }

    /** Regions under parentId (0 = provinces) as Region objects; type filters when non-zero. */
    private List<Object> regions(int parentId, int type) {
        return state.regionById.values().stream()
                .filter(x -> x.parentId == parentId && (type == 0 || x.type == type))
                .map(x -> (Object) map("regionId", x.id, "regionName", x.name, "regionType", x.type, "parentId", x.parentId))
                .collect(Collectors.toList());
    }

    private Object cityList(Req r) {
        int parentId = r.qi("parentId", 0);
        int type = r.qi("regionType", parentId == 0 ? 1 : 0);
        return regions(parentId, parentId == 0 ? type : 0);
    }

    // ---- wallet --------------------------------------------------------------------------------
    private Object payConfig(Req r) {
        JsonObject c = state.payConfig.deepCopy();
        c.addProperty("walletBalance", money(r.user.walletBalance));
        c.addProperty("userBalance", money(r.user.walletBalance));
        return c;
    }

    private Object flowPage(Req r) {
        int type = r.qi("type", 1);
        String action = r.q("action");
        List<State.Flow> list = state.flows.stream()
                .filter(f -> f.uid == r.user.id && f.walletType == type && (action == null || action.equals(f.action)))
                .collect(Collectors.toList());
        return ShopApi.paged(list, Math.max(1, r.qi("page", 1)), Math.max(1, r.qi("limit", 10)), f -> map(
                "id", f.id, "walletType", f.walletType, "action", f.action, "amt", money(f.amt),
                "tagBalance", money(f.tagBalance), "externalNo", f.externalNo, "postscript", f.postscript,
                "gmtCreated", f.gmtCreated));
    }

    private Object incomeSum(Req r) {
        BigDecimal[] sums = new BigDecimal[5];
        Arrays.fill(sums, BigDecimal.ZERO);
        state.flows.stream().filter(f -> f.uid == r.user.id && "收入".equals(f.action) && f.walletType >= 1 && f.walletType <= 4)
                .forEach(f -> sums[f.walletType] = sums[f.walletType].add(f.amt));
        return map("buyPoints", money(sums[1]), "changePoints", money(sums[2]), "luckyPoints", money(sums[3]),
                "ticketPoints", money(sums[4]), "total", money(sums[1].add(sums[2]).add(sums[3]).add(sums[4])));
    }

    private BigDecimal spendable(State.User u, String amt) {
        BigDecimal v = State.amount(amt);
        if (u.walletBalance.compareTo(v) < 0) {
            throw Envelope.fail("钱包余额不足");
        }
        return v;
    }

    private Object transfer(Req r) {
        JsonObject b = r.json();
        State.User to = state.userByAccount(Req.str(b, "account"));
        if (to == null) {
            throw Envelope.fail("收款账号不存在");
        }
        if (to.id == r.user.id) {
            throw Envelope.fail("不能转账给自己");
        }
        BigDecimal amt = spendable(r.user, Req.str(b, "amt"));
        state.checkPayPwd(r.user, Req.str(b, "pwd"));
        String no = state.number("TR");
        String note = nz(Req.str(b, "postscript"));
        state.book(r.user, "支出", amt, no, note + "给" + to.account);
        state.book(to, "收入", amt, no, "收到" + r.user.account + "的" + note);
        return null;
    }

    private BigDecimal drawable(State.User u, String amt) {
        BigDecimal v = spendable(u, amt);
        if (v.compareTo(state.withdrawMin) < 0) {
            throw Envelope.fail("提现金额不能低于" + money(state.withdrawMin));
        }
        return v;
    }

    private Object drawCheck(Req r) {
        BigDecimal v = drawable(r.user, r.q("amt"));
        return map("amt", money(v), "fee", "0.00", "actualAmt", money(v));
    }

    private Object withdraw(Req r) {
        JsonObject b = r.json();
        BigDecimal v = drawable(r.user, Req.str(b, "amt"));
        state.checkPayPwd(r.user, Req.str(b, "pwd"));
        state.book(r.user, "支出", v, state.number("WD"), nz(Req.str(b, "postscript")).isEmpty() ? "用户提现" : Req.str(b, "postscript"));
        return null;
    }

    // ---- earnings ------------------------------------------------------------------------------
    private List<JsonObject> benefitsOf(State.User u, String status) {
        return state.benefits.stream()
                .filter(x -> x.get("uid").getAsInt() == u.id && (status == null || status.equals(x.get("status").getAsString())))
                .collect(Collectors.toList());
    }

    private static BigDecimal sum(List<JsonObject> list) {
        return list.stream().map(x -> new BigDecimal(x.get("sendAmt").getAsString())).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private Object benefitTotal(Req r) {
        return map("issue", money(sum(benefitsOf(r.user, "待发放"))), "completed", money(sum(benefitsOf(r.user, "已完结"))));
    }

    private Object benefitFlow(Req r) {
        int header = r.qi("headerStatus", 0);
        List<JsonObject> list = benefitsOf(r.user, header == 1 ? "待发放" : header == 2 ? "已完结" : null);
        return ShopApi.paged(list, Math.max(1, r.qi("page", 1)), Math.max(1, r.qi("limit", 20)), x -> x);
    }

    // ---- LianLian accounts (billing stand-in) --------------------------------------------------
    /** No card is ever bound under the stand-in, so cardNo stays empty. */
    private Object lianlianAccount(Req r) {
        Billing.Application a = state.billing.application(r.user.id);
        return map("bankName", "", "cardNo", "", "applyId", a.applyId, "status", a.submitted ? "PENDING" : "UNOPENED");
    }

    private Object lianlianInfo(Req r) {
        Billing.Application a = state.billing.application(r.user.id);
        return map("applyId", a.applyId, "applyTime", a.time, "status", a.submitted ? "PENDING" : "UNOPENED",
                "phone", mask(r.user.phone));
    }

    /** The body is the applyId as a JSON string literal (sent as text/plain); answers the binding page. */
    private Object lianlianApply(Req r) {
        String applyId = r.text().trim();
        try {
            JsonElement e = JsonParser.parseString(applyId);
            applyId = e.isJsonPrimitive() ? e.getAsString() : applyId;
        } catch (RuntimeException ignored) {
            // kept as the raw text
        }
        Billing.Application a = state.billing.byApplyId(applyId);
        if (a == null || a != state.billing.application(r.user.id)) {
            throw Envelope.fail("开户申请不存在");
        }
        // Submitting only sets this flag. lianlianAccount and lianlianInfo derive their status
        // from it alone, so they only ever report UNOPENED or PENDING, and no account or card is
        // opened.
        a.submitted = true;
        return map("url", r.url("/html/lianlian/" + a.applyId));
    }
}
