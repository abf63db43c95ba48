// Stand-in for the shop's server: configuration, pages, products, favourites, cart, orders and
// payment endpoints, computed from the request and the in-memory state.
package com.obvazo.lab.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.obvazo.lab.stubserver.Router.Access.GUEST;
import static com.obvazo.lab.stubserver.Router.Access.PUBLIC;
import static com.obvazo.lab.stubserver.Router.Access.USER;
import static com.obvazo.lab.stubserver.State.fee;
import static com.obvazo.lab.stubserver.State.map;
import static com.obvazo.lab.stubserver.State.money;

/**
 * Binds each endpoint to the Router with its access level; handlers read the request, read or
 * change the shared State, and return data that the Router wraps. Ordering runs in steps: preOrder
 * builds lines from buy-now details or cart items and keeps them under a PRE number, loadPreOrder
 * and computedPrice price those lines plus state.freightFor, and orderCreate needs an address.
 * orderCreate then takes stock, adds sales, removes the cart items it used and drops the
 * pre-order. Cancelling is allowed only while an order is unpaid with status 0; it sets status 9
 * and returns the stock. A wallet payment is booked and marked paid at once, while another pay
 * type stores a Billing.Pending, so payQueryStatus answers PROCESSING for that order until it is
 * paid. Products tagged REGISTER_TAG are left out of normal listings and are served only when a
 * tagId is asked for.
 */
final class ShopApi {
    /** Products with this tag are the starter goods of a customer registration (代注册). */
    static final int REGISTER_TAG = 7;

    private final State state;

    ShopApi(State state) {
        this.state = state;
    }

    void register(Router r) {
        r.get("/api/front/index/index/get/version", PUBLIC, this::version);
        r.get("/api/front/login/config", PUBLIC, x -> state.loginConfig);
        r.get("/api/front/sysyem/get", PUBLIC, this::systemGet);
        r.get("/api/front/agreement/userinfo", PUBLIC, this::agreement);
        r.get("/api/front/pagediy/info/{id}", PUBLIC, this::pageDiy);
        r.get("/api/front/index/get/bottom/navigation", PUBLIC, x -> map("bottomNavigationList", state.bottomNavigation));

        r.get("/api/front/product/list", PUBLIC, this::productList);
        r.get("/api/front/product/detail/{id}", PUBLIC, this::productDetail);
        r.post("/api/front/collect/add/product", USER, this::collectAdd);
        r.post("/api/front/collect/cancel/product", USER, this::collectCancel);

        r.get("/api/front/cart/count", GUEST, this::cartCount);
        r.get("/api/front/cart/list", USER, this::cartList);
        r.post("/api/front/cart/num", USER, this::cartNum);
        r.post("/api/front/cart/add", USER, this::cartAdd);
        r.post("/api/front/cart/resetcart", USER, this::cartReset);
        r.post("/api/front/cart/delete", USER, this::cartDelete);
        r.post("/api/front/cart/to/collect", USER, this::cartToCollect);

        r.post("/api/front/order/pre/order", USER, this::preOrder);
        r.get("/api/front/order/load/pre/{orderNo}", USER, this::loadPreOrder);
        r.post("/api/front/order/computed/price", USER, this::computedPrice);
        r.post("/api/front/order/create", USER, this::orderCreate);
        r.get("/api/front/order/list", USER, this::orderList);
        r.get("/api/front/order/detail/{orderNo}", USER, this::orderDetail);
        r.post("/api/front/order/cancel/{orderNo}", USER, this::orderCancel);
        r.post("/api/front/order/delete/{orderNo}", USER, this::orderDelete);

        r.post("/api/front/pay/payment", USER, this::payment);
        r.get("/api/front/publicly/pay/create", PUBLIC, this::payCreate);
        r.get("/api/front/publicly/pay/queryStatus", PUBLIC, this::payQueryStatus);
    }

    // ---- configuration -------------------------------------------------------------------------
    private Object version(Req r) {
        State.Version v = state.version;
        return map("appVersion", v.appVersion, "androidAddress", "/files/" + v.file,
                "iosAddress", v.iosAddress, "openUpgrade", v.openUpgrade);
    }

    private Object systemGet(Req r) {
        JsonElement v = state.system.get(State.nz(r.q("key")));
        return v == null ? "" : v;
    }

    /** A JSON string whose content is JSON text: the client parses data.toString() again. */
    private Object agreement(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("agreement", r.url("/html/agreement.html"));
        return o.toString();
    }

    private Object pageDiy(Req r) {
        JsonObject page = state.pages.get(r.params.get("id"));
        if (page == null) {
            throw Envelope.fail("页面不存在");
        }
        page = page.deepCopy();
        for (Map.Entry<String, JsonElement> c : page.getAsJsonObject("value").entrySet()) {
            JsonObject goods = c.getValue().getAsJsonObject().getAsJsonObject("goodsList");
            if (goods != null && goods.has("ids")) {
                JsonArray list = new JsonArray();
                for (JsonElement id : goods.remove("ids").getAsJsonArray()) {
                    State.Product p = state.product(id.getAsInt());
                    if (p != null) {
                        list.add(StubServer.GSON.toJsonTree(map("id", p.id, "name", p.name, "image", p.image,
                                "price", money(p.price()))));
                    }
                }
                goods.add("list", list);
            }
        }
        return page;
    }

    // ---- products ------------------------------------------------------------------------------
    private Object productList(Req r) {
        int page = Math.max(1, r.qi("page", 1));
        int limit = Math.max(1, r.qi("limit", 20));
        if (r.q("tagId") != null) {
            return registerProducts(r, page, limit);
        }
        String keyword = r.q("keyword");
        int cid = r.qi("cid", 0);
        int merId = r.qi("merId", 0);
        List<State.Product> list = state.products.stream()
                .filter(p -> !p.tagIds.contains(REGISTER_TAG))
                .filter(p -> keyword == null || p.name.contains(keyword.trim()))
                .filter(p -> cid == 0 || p.cid == cid)
                .filter(p -> merId == 0 || merId == state.merchant.id)
                .collect(Collectors.toList());
        Comparator<State.Product> order = Comparator.comparingInt(p -> p.id);
        if (r.q("priceOrder") != null) {
            order = Comparator.comparing(State.Product::price);
            order = "desc".equals(r.q("priceOrder")) ? order.reversed() : order;
        } else if (r.q("salesOrder") != null) {
            order = Comparator.comparingInt(p -> p.sales);
            order = "desc".equals(r.q("salesOrder")) ? order.reversed() : order;
        }
        list.sort(order);
        return paged(list, page, limit, this::market);
    }

    private Map<String, Object> market(State.Product p) {
        List<Object> under = new ArrayList<>();
        if (p.tagName != null && !p.tagName.isEmpty()) {
            under.add(map("tagName", p.tagName));
        }
        return map("id", p.id, "name", p.name, "image", p.image, "price", money(p.price()), "otPrice", p.otPrice,
                "sales", p.sales, "stock", stock(p), "replyNum", p.replyNum, "merName", state.merchant.name,
                "productTags", map("locationLeftTitle", new ArrayList<>(), "locationUnderTitle", under));
    }

    /** Starter goods of a registration: tag 7, for the level chosen (riseCapaId). */
    private Object registerProducts(Req r, int page, int limit) {
        int tagId = r.qi("tagId", REGISTER_TAG);
        int rise = r.qi("riseCapaId", 0);
        List<State.Product> list = state.products.stream()
                .filter(p -> p.tagIds.contains(tagId))
                .filter(p -> rise == 0 || p.riseCapaIds.isEmpty() || p.riseCapaIds.contains(rise))
                .collect(Collectors.toList());
        return paged(list, page, limit, p -> map("id", p.id, "name", p.name, "image", p.image,
                "price", money(p.price()), "productAttrValue", p.skus.stream()
                        .map(k -> map("id", k.id, "sku", k.sku, "price", money(k.price), "stock", k.stock))
                        .collect(Collectors.toList())));
    }

    private Object productDetail(Req r) {
        State.Product p = state.product(r.pathInt("id"));
        if (p == null) {
            throw Envelope.fail("商品不存在或已下架");
        }
        JsonArray slider = new JsonArray();
        p.sliderImages.forEach(s -> slider.add(r.url(s)));
        Map<String, Object> values = new LinkedHashMap<>();
        for (State.Sku k : p.skus) {
            values.put(k.sku, map("id", k.id, "productId", p.id, "sku", k.sku, "price", money(k.price),
                    "otPrice", p.otPrice, "stock", k.stock, "image", k.image != null ? k.image : p.image));
        }
        String attrValues = p.skus.stream().map(k -> k.sku).collect(Collectors.joining(";"));
        return map(
                "productInfo", map("id", p.id, "name", p.name, "image", p.image, "sliderImage", slider.toString(),
                        "price", money(p.price()), "otPrice", p.otPrice, "content", p.content, "stock", stock(p),
                        "sales", p.sales, "merId", state.merchant.id),
                "productAttr", List.of(map("id", p.id, "productId", p.id, "attrName", "规格", "attrValues", attrValues)),
                "productValue", values,
                "merchantInfo", map("id", state.merchant.id, "name", state.merchant.name, "avatar", state.merchant.avatar,
                        "isSelf", true),
                "couponList", new ArrayList<>(),
                "guaranteeList", new ArrayList<>(),
                "endTimeStamp", 0,
                "masterProductId", 0,
                "oneQuota", "",
                "userCollect", r.user != null && r.user.collects.contains(p.id));
    }

    private static int stock(State.Product p) {
        return p.skus.stream().mapToInt(k -> k.stock).sum();
    }

    private Object collectAdd(Req r) {
        Integer id = Req.integer(r.json(), "productId");
        if (state.product(id) == null) {
            throw Envelope.fail("商品不存在");
        }
        if (!r.user.collects.contains(id)) {
            r.user.collects.add(id);
        }
        return null;
    }

    private Object collectCancel(Req r) {
        Integer id = Req.integer(r.json(), "ids");
        r.user.collects.remove(id);
        return null;
    }

    // ---- cart ----------------------------------------------------------------------------------
    private List<State.CartItem> cartOf(State.User u) {
        return state.cart.stream().filter(c -> c.uid == u.id && !c.isNew).collect(Collectors.toList());
    }

    private State.CartItem cartItem(State.User u, Integer id) {
        return state.cart.stream().filter(c -> c.uid == u.id && id != null && c.id == id).findFirst()
                .orElseThrow(() -> Envelope.fail("购物车商品不存在"));
    }

    private Object cartCount(Req r) {
        if (r.user == null) {
            return map("count", 0);
        }
        List<State.CartItem> items = cartOf(r.user);
        return map("count", "total".equals(r.q("type")) ? items.stream().mapToInt(c -> c.num).sum() : items.size());
    }

    private Object cartList(Req r) {
        List<Object> infos = new ArrayList<>();
        for (State.CartItem c : cartOf(r.user)) {
            State.Product p = state.product(c.productId);
            State.Sku k = p == null ? null : p.sku(c.skuId);
            if (k == null) {
                continue;
            }
            infos.add(map("id", c.id, "productId", p.id, "productAttrUnique", k.id, "cartNum", c.num,
                    "price", money(k.price), "proName", p.name, "image", k.image != null ? k.image : p.image,
                    "sku", k.sku, "stock", k.stock, "type", ""));
        }
        return List.of(map("merId", state.merchant.id, "merIsSelf", true, "merName", state.merchant.name,
                "cartInfoList", infos));
    }

    private Object cartNum(Req r) {
        JsonObject b = r.json();
        State.CartItem c = cartItem(r.user, Req.integer(b, "id"));
        Integer number = Req.integer(b, "number");
        state.line(c.productId, c.skuId, number, c.id);
        c.num = number;
        return null;
    }

    private Object cartAdd(Req r) {
        JsonObject b = r.json();
        Integer productId = Req.integer(b, "productId");
        Integer num = Req.integer(b, "cartNum");
        if (productId == null) {
            throw Envelope.fail("请选择商品");
        }
        State.Line l = state.line(productId, Req.integer(b, "productAttrUnique"), num, null);
        boolean isNew = b.has("isNew") && !b.get("isNew").isJsonNull() && b.get("isNew").getAsBoolean();
        State.CartItem same = isNew ? null : state.cart.stream()
                .filter(c -> c.uid == r.user.id && !c.isNew && c.productId == l.productId && c.skuId == l.skuId)
                .findFirst().orElse(null);
        if (same != null) {
            state.line(l.productId, l.skuId, same.num + num, same.id);
            same.num += num;
            return String.valueOf(same.id);
        }
        State.CartItem c = new State.CartItem();
        c.id = state.nextId();
        c.uid = r.user.id;
        c.productId = l.productId;
        c.skuId = l.skuId;
        c.num = num;
        c.isNew = isNew;
        state.cart.add(c);
        return String.valueOf(c.id);
    }

    private Object cartReset(Req r) {
        JsonObject b = r.json();
        State.CartItem c = cartItem(r.user, Req.integer(b, "id"));
        Integer productId = Req.integer(b, "productId");
        State.Line l = state.line(productId == null ? c.productId : productId, Req.integer(b, "unique"),
                Req.integer(b, "num"), c.id);
        c.productId = l.productId;
        c.skuId = l.skuId;
        c.num = l.num;
        return null;
    }

    private List<Integer> ids(Req r) {
        JsonElement e = r.json().get("ids");
        List<Integer> ids = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> ids.add(x.getAsInt()));
        }
        if (ids.isEmpty()) {
            throw Envelope.fail("请选择商品");
        }
        return ids;
    }

    private Object cartDelete(Req r) {
        List<Integer> ids = ids(r);
        state.cart.removeIf(c -> c.uid == r.user.id && ids.contains(c.id));
        return null;
    }

    private Object cartToCollect(Req r) {
        List<Integer> ids = ids(r);
        for (State.CartItem c : cartOf(r.user)) {
            if (ids.contains(c.id) && !r.user.collects.contains(c.productId)) {
                r.user.collects.add(c.productId);
            }
        }
        state.cart.removeIf(c -> c.uid == r.user.id && ids.contains(c.id));
        return null;
    }

    // ---- pre-order, price, order ---------------------------------------------------------------
    private Object preOrder(Req r) {
        JsonObject b = r.json();
        String type = Req.str(b, "preOrderType");
        JsonElement details = b.get("orderDetails");
        if (details == null || !details.isJsonArray() || details.getAsJsonArray().size() == 0) {
            throw Envelope.fail("请选择商品");
        }
        State.PreOrder pre = new State.PreOrder();
        for (JsonElement e : details.getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject();
            if ("buyNow".equals(type)) {
                Integer productId = Req.integer(d, "productId");
                if (productId == null) {
                    throw Envelope.fail("请选择商品");
                }
                pre.lines.add(state.line(productId, Req.integer(d, "attrValueId"), Req.integer(d, "productNum"), null));
            } else if ("shoppingCart".equals(type)) {
                State.CartItem c = cartItem(r.user, Req.integer(d, "shoppingCartId"));
                pre.lines.add(state.line(c.productId, c.skuId, c.num, c.id));
            } else {
                throw Envelope.fail("预下单类型错误");
            }
        }
        pre.no = state.number("PRE");
        pre.uid = r.user.id;
        pre.type = type;
        State.Address a = state.defaultAddress(r.user.id);
        pre.addressId = a == null ? null : a.id;
        if (b.has("registerInfo") && b.get("registerInfo").isJsonObject()) {
            pre.registerInfo = b.getAsJsonObject("registerInfo");
        }
        state.preOrders.put(pre.no, pre);
        return map("orderNo", pre.no);
    }

    private State.PreOrder pre(Req r, String no) {
        State.PreOrder pre = no == null ? null : state.preOrders.get(no);
        if (pre == null || pre.uid != r.user.id) {
            throw Envelope.fail("预下单订单不存在");
        }
        return pre;
    }

    private static BigDecimal goods(List<State.Line> lines) {
        return lines.stream().map(State.Line::total).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private Object loadPreOrder(Req r) {
        State.PreOrder pre = pre(r, r.params.get("orderNo"));
        State.Address a = state.address(r.user.id, pre.addressId);
        BigDecimal goods = goods(pre.lines);
        BigDecimal freight = state.freightFor(goods);
        int num = pre.lines.stream().mapToInt(l -> l.num).sum();
        Map<String, Object> mer = map("couponFee", "0", "freightFee", fee(freight), "integralPrice", "0",
                "isSelf", true, "merCouponFee", "0", "merCouponUserList", new ArrayList<>(), "merId", state.merchant.id,
                "merName", state.merchant.name, "orderInfoList", infos(pre.lines), "proTotalFee", money(goods),
                "proTotalNum", num, "realName", a == null ? "" : a.realName, "shippingType", 1,
                "takeTheirSwitch", false, "useIntegral", 0, "userAddress", a == null ? "" : a.full(),
                "userCouponId", 0, "userPhone", a == null ? "" : a.phone);
        return map("addressId", a == null ? 0 : a.id,
                "cartIdList", pre.lines.stream().filter(l -> l.cartId != null).map(l -> l.cartId).collect(Collectors.toList()),
                "couponFee", "0", "freightFee", fee(freight), "freightName", "快递配送", "integralDeductionSwitch", false,
                "isUseIntegral", false, "merCouponFee", "0", "merchantInfoList", List.of(mer), "orderProNum", num,
                "payFee", money(goods.add(freight)), "payGateway", 0, "platCouponFee", "0",
                "platCouponUserList", new ArrayList<>(), "platUserCouponId", 0, "proTotalFee", money(goods),
                "productExtConfigList", new ArrayList<>(), "type", 0, "userBalance", money(r.user.walletBalance),
                "userIntegral", 0);
    }

    private List<Object> infos(List<State.Line> lines) {
        return lines.stream().map(l -> map("productId", l.productId, "attrValueId", l.skuId, "productName", l.productName,
                "image", l.image, "sku", l.sku, "price", money(l.price), "payPrice", money(l.total()), "payNum", l.num))
                .collect(Collectors.toList());
    }

    private Object computedPrice(Req r) {
        JsonObject b = r.json();
        State.PreOrder pre = pre(r, Req.str(b, "preOrderNo"));
        Integer addressId = Req.integer(b, "addressId");
        if (addressId != null && addressId != 0) {
            if (state.address(r.user.id, addressId) == null) {
                throw Envelope.fail("收货地址不存在");
            }
            pre.addressId = addressId;
        }
        BigDecimal goods = goods(pre.lines);
        BigDecimal freight = state.freightFor(goods);
        return map("merOrderResponseList", List.of(map("couponFee", "0", "freightFee", fee(freight),
                        "merCouponUserList", new ArrayList<>(), "merId", state.merchant.id, "userCouponId", 0)),
                "couponFee", "0", "deductionPrice", "0", "freightFee", fee(freight), "freightName", "快递配送",
                "integralDeductionSwitch", false, "isUseIntegral", false, "merCouponFee", "0",
                "payFee", money(goods.add(freight)), "payGateway", 0, "platCouponUserList", new ArrayList<>(),
                "proTotalFee", money(goods), "surplusIntegral", 0, "usedIntegral", 0, "walletDeductionFee", "0");
    }

    private Object orderCreate(Req r) {
        JsonObject b = r.json();
        State.PreOrder pre = pre(r, Req.str(b, "preOrderNo"));
        Integer addressId = Req.integer(b, "addressId");
        State.Address a = state.address(r.user.id, addressId != null && addressId != 0 ? addressId : pre.addressId);
        if (a == null) {
            throw Envelope.fail("请选择收货地址");
        }
        for (State.Line l : pre.lines) {
            state.line(l.productId, l.skuId, l.num, l.cartId);
        }
        State.Order o = new State.Order();
        o.id = state.nextId();
        o.orderNo = state.number("SO");
        o.uid = r.user.id;
        o.status = 0;
        o.createTime = State.now();
        o.remark = State.nz(Req.str(b, "content"));
        o.items = pre.lines;
        o.registerInfo = pre.registerInfo;
        state.fillOrder(o, a);
        for (State.Line l : pre.lines) {
            State.Product p = state.product(l.productId);
            p.sku(l.skuId).stock -= l.num;
            p.sales += l.num;
            if (l.cartId != null) {
                state.cart.removeIf(c -> c.id == l.cartId);
            }
        }
        state.orders.add(0, o);
        state.preOrders.remove(pre.no);
        return map("orderNo", o.orderNo, "payPrice", money(o.payPrice));
    }

    private Object orderList(Req r) {
        String status = r.q("status");
        int page = Math.max(1, r.qi("page", 1));
        int limit = Math.max(1, r.qi("limit", 10));
        Integer want = status == null || status.equals("-1") || status.equals("all") ? null : r.qi("status", 0);
        List<State.Order> list = state.orders.stream()
                .filter(o -> o.uid == r.user.id && !o.deleted && (want == null || o.status == want))
                .sorted(Comparator.comparing((State.Order o) -> o.createTime).reversed())
                .collect(Collectors.toList());
        return paged(list, page, limit, o -> map("id", o.id, "orderNo", o.orderNo, "status", o.status, "paid", o.paid,
                "payPrice", money(o.payPrice), "totalPrice", money(o.payPrice), "proTotalPrice", money(o.proTotal),
                "totalNum", o.totalNum(), "createTime", o.createTime, "merName", state.merchant.name,
                "orderInfoList", infos(o.items)));
    }

    private Object orderDetail(Req r) {
        State.Order o = state.order(r.user, r.params.get("orderNo"));
        Map<String, Object> mer = map("couponId", 0, "couponPrice", "0.00", "deliveryType", "express",
                "gainIntegral", 0, "integralPrice", "0.00", "isSelf", true, "merId", state.merchant.id,
                "merName", state.merchant.name, "orderInfoList", infos(o.items), "payPostage", money(o.freightFee),
                "payPrice", money(o.payPrice), "proTotalPrice", money(o.proTotal), "realName", o.realName,
                "shippingType", 1, "totalNum", o.totalNum(), "totalPostage", money(o.freightFee),
                "totalPrice", money(o.payPrice), "userAddress", o.userAddress, "userIntegral", 0,
                "userPhone", o.userPhone, "userRemark", o.remark, "verifyCode", "", "walletDeductionFee", "0.00",
                "walletDeductionList", new ArrayList<>());
        return map("id", o.id, "orderNo", o.orderNo, "platOrderNo", "", "status", o.status, "paid", o.paid,
                "payType", o.payType, "payTime", o.payTime, "createTime", o.createTime, "cancelTime", o.cancelTime,
                "dealaccount", o.dealAccount, "couponPrice", "0.00", "integralPrice", "0.00", "merCouponPrice", "0.00",
                "platCouponPrice", "0.00", "merId", state.merchant.id, "merchantOrderList", List.of(mer),
                "payGateway", 0, "payPostage", money(o.freightFee), "payPrice", money(o.payPrice),
                "proTotalPrice", money(o.proTotal), "totalNum", o.totalNum(), "totalPostage", money(o.freightFee),
                "totalPrice", money(o.payPrice), "type", 0, "uid", o.uid, "useIntegral", 0,
                "walletDeductionFee", "0.00", "walletDeductionList", new ArrayList<>(), "platform", "Android");
    }

    private Object orderCancel(Req r) {
        State.Order o = state.order(r.user, r.params.get("orderNo"));
        if (o.status != 0 || o.paid) {
            throw Envelope.fail("只有待支付的订单可以取消");
        }
        o.status = 9;
        o.cancelTime = State.now();
        for (State.Line l : o.items) {
            State.Product p = state.product(l.productId);
            State.Sku k = p == null ? null : p.sku(l.skuId);
            if (k != null) {
                k.stock += l.num;
                p.sales -= l.num;
            }
        }
        return null;
    }

    private Object orderDelete(Req r) {
        State.Order o = state.order(r.user, r.params.get("orderNo"));
        if (o.status != 6 && o.status != 9) {
            throw Envelope.fail("只有已完成或已取消的订单可以删除");
        }
        o.deleted = true;
        return null;
    }

    // ---- payment -------------------------------------------------------------------------------
    /** payType "wallet" (or "yue") pays from the shop's wallet; any other channel goes to billing. */
    private Object payment(Req r) {
        JsonObject b = r.json();
        State.Order o = state.order(r.user, Req.str(b, "orderNo"));
        if (o.paid || o.status != 0) {
            throw Envelope.fail("订单状态异常，无法支付");
        }
        String payType = State.nz(Req.str(b, "payType"));
        String payChannel = State.nz(Req.str(b, "payChannel"));
        Map<String, Object> resp = map("orderNo", o.orderNo, "payType", payType, "payChannel", payChannel,
                "status", false, "aliPayConfig", "", "alipayRequest", "", "jdConfig", "", "jsConfig", "", "jushuUrl", "",
                "kqGatewayUrl", "", "lianLianCashierConfig", "", "ylConfig", "", "yopConfig", "");
        if (payType.isEmpty()) {
            throw Envelope.fail("请选择支付方式");
        }
        if (payType.equals("wallet") || payType.equals("yue")) {
            state.checkPayPwd(r.user, Req.str(b, "pwd"));
            if (r.user.walletBalance.compareTo(o.payPrice) < 0) {
                throw Envelope.fail("钱包余额不足");
            }
            state.book(r.user, "支出", o.payPrice, o.orderNo, "订单支付");
            state.markPaid(o, r.user, "wallet");
            resp.put("payType", "wallet");
            resp.put("status", true);
            return resp;
        }
        Billing.Pending p = state.billing.start(o.orderNo, payType, o.payPrice);
        resp.put("lianLianCashierConfig", p.token);
        return resp;
    }

    private Object payCreate(Req r) {
        Billing.Pending p = state.billing.byToken(r.q("token"));
        if (p == null) {
            throw Envelope.fail("支付令牌无效或已过期");
        }
        p.method = State.nz(r.q("method"));
        p.txnSeqno = state.number("TX");
        return map("appKey", "stand-in", "channel", p.channel, "method", p.method, "orderAmt", money(p.amt),
                "payload", r.url("/html/cashier/" + p.txnSeqno), "platformTxno", p.txnSeqno, "txnSeqno", p.txnSeqno);
    }

    /** "SUCCESS" once paid, "CLOSED" when cancelled, else "PROCESSING" (billing never completes). */
    private Object payQueryStatus(Req r) {
        String no = r.q("orderNo");
        State.Order o = state.orders.stream().filter(x -> x.orderNo.equals(no)).findFirst()
                .orElseThrow(() -> Envelope.fail("订单不存在"));
        return o.paid ? "SUCCESS" : o.status == 9 || o.deleted ? "CLOSED" : "PROCESSING";
    }

    // ---- paging --------------------------------------------------------------------------------
    static <T> Map<String, Object> paged(List<T> all, int page, int limit, java.util.function.Function<T, Object> f) {
        int from = Math.min(all.size(), (page - 1) * limit);
        List<Object> list = all.subList(from, Math.min(all.size(), from + limit)).stream().map(f).collect(Collectors.toList());
        return map("page", page, "limit", limit, "total", all.size(),
                "totalPage", (all.size() + limit - 1) / limit, "list", list);
    }
}
