// Stand-in for the shop's server: its data, held in memory and seeded from stubserver/seed.json.
// The seed's keys are this class's field names; the transient fields live only while it runs.
package com.obvazo.lab.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

final class State {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    // ---- seeded data -------------------------------------------------------------------------
    JsonObject loginConfig;
    Map<String, JsonElement> system;
    String agreement;
    JsonArray bottomNavigation;
    Map<String, JsonObject> pages;
    Merchant merchant;
    Freight freight;
    List<Capa> capas;
    List<User> users;
    List<Product> products;
    List<Address> addresses;
    List<CartItem> cart;
    List<Order> orders;
    List<Flow> flows;
    List<JsonObject> benefits;
    List<Region> regions;
    List<String> posterBanners;
    JsonArray centerMenu;
    JsonArray centerBanner;
    List<JsonObject> orderGrid;
    JsonArray walletConfig;
    JsonObject payConfig;
    BigDecimal activeMonthAmt;
    BigDecimal withdrawMin;
    Version version;

    // ---- run-time state ----------------------------------------------------------------------
    transient SmsGateway sms;
    transient Billing billing;
    transient Map<String, Integer> tokens;
    transient Map<String, Upload> uploads;
    transient Map<String, PreOrder> preOrders;
    transient Map<Integer, Region> regionById;
    transient int seq;

    static State load(InputStream in) throws IOException {
        State s;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            s = StubServer.GSON.fromJson(r, State.class);
        }
        s.sms = new SmsGateway();
        s.billing = new Billing();
        s.tokens = new HashMap<>();
        s.uploads = new HashMap<>();
        s.preOrders = new HashMap<>();
        s.regionById = new LinkedHashMap<>();
        for (Region p : s.regions) {
            s.index(p, 1, 0);
        }
        for (Order o : s.orders) {
            s.fillOrder(o, s.address(o.uid, o.addressId));
        }
        return s;
    }

    private void index(Region r, int type, int parentId) {
        r.type = type;
        r.parentId = parentId;
        regionById.put(r.id, r);
        if (r.children != null) {
            for (Region c : r.children) {
                index(c, type + 1, r.id);
            }
        }
    }

    // ---- models --------------------------------------------------------------------------------
    static final class User {
        int id;
        String account;
        String password;
        String phone;
        String nickname;
        String avatar;
        int sex;
        String birthday;
        String province;
        String city;
        String payPwd;
        BigDecimal walletBalance;
        /** Level id from capas, 0 = none. */
        int capaId;
        /** Picture of the star badge, "" = none. */
        String xsCapaPic;
        /** Amount spent so far (counts toward the next level). */
        BigDecimal consumed;
        /** The sale account (referrer) that registered this user. */
        Integer pid;
        /** The service account this user is placed under, and on which of its two nodes. */
        Integer rid;
        Integer node;
        String createTime;
        List<Integer> collects = new ArrayList<>();
        transient String pendingPhone;
    }

    static final class Capa {
        int id;
        String name;
        String pic;
        /** Total spend that reaches this level. */
        BigDecimal riseAmt;
    }

    static final class Product {
        int id;
        String name;
        String image;
        List<String> sliderImages;
        String otPrice;
        String content;
        int cid;
        int sales;
        int replyNum;
        String tagName;
        List<Integer> tagIds = new ArrayList<>();
        /** For registration products (tag 7): the levels they lead to; empty = any. */
        List<Integer> riseCapaIds = new ArrayList<>();
        List<Sku> skus;

        BigDecimal price() {
            return skus.stream().map(k -> k.price).min(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        }

        Sku sku(Integer skuId) {
            return skus.stream().filter(k -> Objects.equals(k.id, skuId)).findFirst().orElse(null);
        }
    }

    static final class Sku {
        int id;
        String sku;
        BigDecimal price;
        int stock;
        String image;
    }

    static final class Merchant {
        int id;
        String name;
        String avatar;
    }

    static final class Freight {
        BigDecimal fee;
        BigDecimal freeAbove;
    }

    static final class Address {
        int id;
        int uid;
        String realName;
        String phone;
        String province;
        String city;
        String district;
        String street;
        String detail;
        boolean isDefault;

        String full() {
            return province + city + nz(district) + nz(street) + nz(detail);
        }
    }

    static final class CartItem {
        int id;
        int uid;
        int productId;
        int skuId;
        int num;
        /** A buy-now line kept apart from the visible cart. */
        boolean isNew;
    }

    /** One product line of a pre-order or an order, with the values it had when ordered. */
    static final class Line {
        int productId;
        int skuId;
        int num;
        Integer cartId;
        String productName;
        String sku;
        String image;
        BigDecimal price;

        BigDecimal total() {
            return price.multiply(BigDecimal.valueOf(num));
        }
    }

    static final class PreOrder {
        String no;
        int uid;
        String type;
        List<Line> lines = new ArrayList<>();
        Integer addressId;
        JsonObject registerInfo;
    }

    static final class Order {
        int id;
        String orderNo;
        int uid;
        int status;
        boolean paid;
        String payType = "";
        String payTime = "";
        String createTime;
        String cancelTime = "";
        String remark = "";
        String dealAccount = "";
        Integer addressId;
        List<Line> items;
        BigDecimal proTotal;
        BigDecimal freightFee;
        BigDecimal payPrice;
        String realName;
        String userPhone;
        String userAddress;
        boolean deleted;
        JsonObject registerInfo;
        /** The customer a registration order was for, once registered. */
        Integer forUid;

        /** Whose spend the order is: the registered customer's, else the buyer's. */
        int owner() {
            return forUid != null ? forUid : uid;
        }

        int totalNum() {
            return items.stream().mapToInt(l -> l.num).sum();
        }
    }

    static final class Flow {
        int id;
        int uid;
        int walletType;
        String action;
        BigDecimal amt;
        BigDecimal tagBalance;
        String externalNo;
        String postscript;
        String gmtCreated;
    }

    static final class Region {
        int id;
        String name;
        List<Region> children;
        transient int type;
        transient int parentId;
    }

    static final class Version {
        String appVersion;
        String iosAddress;
        String openUpgrade;
        String file;
        int size;

        /**
         * The update package served here cannot be installed. It is size bytes of zeros with a
         * short text header at the front, so a client gets a file of the expected length and
         * nothing more.
         */
        byte[] packageBytes() {
            byte[] b = new byte[size];
            byte[] head = ("stand-in update package " + appVersion + "\n").getBytes(StandardCharsets.UTF_8);
            System.arraycopy(head, 0, b, 0, Math.min(head.length, size));
            return b;
        }
    }

    static final class Upload {
        final String contentType;
        final byte[] bytes;

        Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    // ---- look-ups ------------------------------------------------------------------------------
    User userByToken(String token) {
        Integer uid = token == null ? null : tokens.get(token);
        return uid == null ? null : user(uid);
    }

    User user(Integer id) {
        return id == null ? null : users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    User userByAccount(String account) {
        return account == null ? null : users.stream().filter(u -> account.equals(u.account)).findFirst().orElse(null);
    }

    List<User> usersByPhone(String phone) {
        List<User> list = new ArrayList<>();
        for (User u : users) {
            if (Objects.equals(u.phone, phone)) {
                list.add(u);
            }
        }
        return list;
    }

    Product product(Integer id) {
        return id == null ? null : products.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    Capa capa(int id) {
        return capas.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    Address address(int uid, Integer id) {
        return id == null ? null : addresses.stream().filter(a -> a.id == id && a.uid == uid).findFirst().orElse(null);
    }

    Address defaultAddress(int uid) {
        return addresses.stream().filter(a -> a.uid == uid && a.isDefault).findFirst().orElse(null);
    }

    Order order(User u, String orderNo) {
        return orders.stream().filter(o -> o.uid == u.id && !o.deleted && o.orderNo.equals(orderNo)).findFirst()
                .orElseThrow(() -> Envelope.fail("订单不存在"));
    }

    String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    // ---- shared rules --------------------------------------------------------------------------
    int nextId() {
        return 10000 + ++seq;
    }

    String number(String prefix) {
        return prefix + LocalDateTime.now().format(NO) + String.format("%04d", ++seq % 10000);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    BigDecimal freightFor(BigDecimal goods) {
        return goods.compareTo(freight.freeAbove) >= 0 ? BigDecimal.ZERO : freight.fee;
    }

    /** The wallet's own debit or credit, written to the flow the wallet pages show. */
    void book(User u, String action, BigDecimal amt, String externalNo, String postscript) {
        u.walletBalance = "支出".equals(action) ? u.walletBalance.subtract(amt) : u.walletBalance.add(amt);
        Flow f = new Flow();
        f.id = nextId();
        f.uid = u.id;
        f.walletType = 1;
        f.action = action;
        f.amt = amt;
        f.tagBalance = u.walletBalance;
        f.externalNo = externalNo;
        f.postscript = postscript;
        f.gmtCreated = now();
        flows.add(0, f);
    }

    void checkPayPwd(User u, String pwd) {
        if (u.payPwd == null) {
            throw Envelope.fail("请先设置交易密码");
        }
        if (!u.payPwd.equals(pwd)) {
            throw Envelope.fail("交易密码错误");
        }
    }

    /** Builds an order line from a product and sku, checking both exist and the stock holds. */
    Line line(int productId, Integer skuId, Integer num, Integer cartId) {
        Product p = product(productId);
        if (p == null) {
            throw Envelope.fail("商品不存在");
        }
        Sku k = skuId == null ? p.skus.get(0) : p.sku(skuId);
        if (k == null) {
            throw Envelope.fail("商品规格不存在");
        }
        if (num == null || num < 1) {
            throw Envelope.fail("购买数量不能小于1");
        }
        if (k.stock < num) {
            throw Envelope.fail(p.name + " 库存不足");
        }
        Line l = new Line();
        l.productId = p.id;
        l.skuId = k.id;
        l.num = num;
        l.cartId = cartId;
        l.productName = p.name;
        l.sku = k.sku;
        l.image = k.image != null ? k.image : p.image;
        l.price = k.price;
        return l;
    }

    void fillOrder(Order o, Address a) {
        for (Line l : o.items) {
            if (l.productName == null) {
                Product p = product(l.productId);
                Sku k = p.sku(l.skuId);
                l.productName = p.name;
                l.sku = k.sku;
                l.image = k.image != null ? k.image : p.image;
                l.price = k.price;
            }
        }
        o.proTotal = o.items.stream().map(Line::total).reduce(BigDecimal.ZERO, BigDecimal::add);
        o.freightFee = freightFor(o.proTotal);
        o.payPrice = o.proTotal.add(o.freightFee);
        if (a != null) {
            o.addressId = a.id;
            o.realName = a.realName;
            o.userPhone = a.phone;
            o.userAddress = a.full();
        }
    }

    /** Marks an order paid: status 1 (待发货), a registration done, the spend counted toward levels. */
    void markPaid(Order o, User payer, String payType) {
        o.paid = true;
        o.status = 1;
        o.payType = payType;
        o.payTime = now();
        o.dealAccount = payer.account;
        User owner = payer;
        if (o.registerInfo != null) {
            owner = register(o.registerInfo);
            o.forUid = owner.id;
        }
        owner.consumed = owner.consumed.add(o.payPrice);
        for (Capa c : capas) {
            if (c.id > owner.capaId && c.riseAmt.signum() > 0 && owner.consumed.compareTo(c.riseAmt) >= 0) {
                owner.capaId = c.id;
            }
        }
    }

    /** Creates the customer a 代注册 order was placed for, once that order is paid. */
    private User register(JsonObject info) {
        String mobile = Req.str(info, "mobile");
        if (!usersByPhone(mobile).isEmpty()) {
            return usersByPhone(mobile).get(0);
        }
        User u = new User();
        u.id = users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.account = String.valueOf(users.stream().mapToLong(x -> parseLong(x.account)).max().orElse(100000) + 1);
        u.phone = mobile;
        u.nickname = Req.str(info, "username");
        u.avatar = "";
        u.birthday = "";
        u.province = "";
        u.city = "";
        u.walletBalance = BigDecimal.ZERO;
        u.consumed = BigDecimal.ZERO;
        u.xsCapaPic = "";
        Integer capaId = Req.integer(info, "capaId");
        u.capaId = capaId == null ? 0 : capaId;
        User sale = userByAccount(Req.str(info, "paccount"));
        User service = userByAccount(Req.str(info, "raccount"));
        u.pid = sale == null ? null : sale.id;
        u.rid = service == null ? null : service.id;
        u.node = Req.integer(info, "node");
        u.createTime = now();
        users.add(u);
        return u;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- plain pages ---------------------------------------------------------------------------
    String page(String path) {
        if (path.equals("/html/agreement.html")) {
            return html("用户协议", agreement);
        }
        if (path.startsWith("/html/lianlian/")) {
            Billing.Application a = billing.byApplyId(path.substring("/html/lianlian/".length()));
            return a == null ? null : html("添加银行卡", "开户申请 " + a.applyId
                    + " 已提交。这是连连支付账户的替身：此处不会开立任何账户，也不会绑定任何银行卡。");
        }
        if (path.startsWith("/html/cashier/")) {
            Billing.Pending p = billing.byTxn(path.substring("/html/cashier/".length()));
            return p == null ? null : html("收银台", "订单 " + p.orderNo + " 应付 " + money(p.amt) + " 元（" + p.method
                    + "）。这是支付通道的替身：此处不会完成任何付款。");
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>";
    }

    // ---- formats -------------------------------------------------------------------------------
    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Fees the client compares with "0": exactly "0" when nothing is charged. */
    static String fee(BigDecimal v) {
        return v.signum() == 0 ? "0" : money(v);
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static BigDecimal amount(String s) {
        try {
            BigDecimal v = new BigDecimal(s.trim());
            if (v.signum() <= 0 || v.scale() > 2) {
                throw Envelope.fail("请输入正确的金额");
            }
            return v;
        } catch (NumberFormatException | NullPointerException e) {
            throw Envelope.fail("请输入正确的金额");
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
