/*
 * Stand-in for the real payment gateway (https://pay.example and https://pay.example:7000), which
 * cannot be reached here. A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that keeps
 * merchants, cashiers, trades, coupons and notices in memory and answers every URL the app calls
 * (AppActionImpl, ShowCodeActivity, UpdateSynTask), in the reply shapes JsonHelper and the
 * callbacks read, computed from the request and the stored state. The app's HttpUtil rewrites
 * both URL prefixes to the `pospal.gateway` system property, so one server serves /sosoOpen/*,
 * /sosoVerif/* and /openGateway/openService/*. The `_type` query parameter is ignored.
 *
 * Amounts: the app sends yuan ("12.5"); trades keep and answer AMT and statistics in fen ("1250");
 * fund bills and coupon amounts are yuan text, as the screens show them unconverted.
 * Scan pay channel rule: a customer code starting "10".."15" is WeChat (type 2), any other Alipay (1).
 * For people: GET /stub/pay?barCode=BAR_CODE pays a waiting show-code trade;
 * GET /stub/appVersion?appVer=N raises the offered app version.
 * Start alone: java gateway.StubGateway [port] (default 8123).
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubGateway {

    // ---- seed data (the README names these) ----
    public static final String MERCHANT_CODE = "88800001";
    public static final String MERCHANT_NAME = "示例便利店";
    public static final int MERCHANT_ID = 501;
    public static final String BUSI_KEY = "demo-busi-key-5f2c";
    public static final String VERIFY_KEY = "demo-verify-key-9a41";
    public static final int AMOUNT_LIMIT = 10000;            // yuan, per trade
    public static final String LOGIN_NAME = "demo";          // cashier, terminal type 1
    public static final String PASSWORD = "123456";
    public static final String LANDI_LOGIN_NAME = "demo5";   // cashier on a Landi terminal, type 5
    public static final String LANDI_PASSWORD = "123456";
    public static final String AUTH_NAME = "boss";           // authorising account (cancel/refund)
    public static final String AUTH_PASSWORD = "888888";
    public static final String[][] COUPONS = {               // code, goods, count, spec, amount (yuan), remarks
        {"100000000001", "拿铁咖啡", "1", "大杯", "25.00", "限堂食"},
        {"100000000002", "牛角面包", "2", "原味", "16.00", "当日有效"},
        {"100000000003", "鲜榨橙汁", "1", "500ml", "18.00", "不与其他优惠同享"},
    };
    public static final int SEED_TRADE_DAYS_AGO = 3;         // one paid Alipay trade that day, 10:30
    public static final long SEED_TRADE_FEN = 8800;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final DateTimeFormatter NUM = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String OPEN = "/openGateway/openService/";
    private static final Object LOCK = new Object();

    private static StubGateway running;
    private static int appVersion = 1;

    // ---- state ----
    static class Channel {
        int id; int type; String name; int sortNo;
        Channel(int id, int type, String name, int sortNo) { this.id = id; this.type = type; this.name = name; this.sortNo = sortNo; }
    }

    static class Merchant {
        int id; String code; String name; String busiKey; String verifyKey;
        int refundAtScene = 1; int amountLimit; String authName; String authPassword;
        List<Channel> channels = new ArrayList<Channel>();
        boolean hasChannel(int type) {
            for (Channel c : channels) { if (c.type == type) return true; }
            return false;
        }
    }

    static class Cashier {
        int id; String loginName; String password; String name; int teType; Merchant merchant;
        String imei = ""; String loginDate = ""; String appVer = ""; int loginStatus;
    }

    static class Trade {
        long seq; Merchant merchant; String chargeCode; String downCode; String barCode = "";
        long fen; long refundFen; int channelType; int state; String operId; String devId;
        String merchantPara; String tradeNo = ""; LocalDateTime begin; LocalDateTime end;
    }

    static class Coupon {
        Merchant merchant; String code; String goodsName; String goodsCount; String goodsSpec;
        String amount; String remarks; String orderDate; String orderValidity; String tradeCode;
        String verifySerial; LocalDateTime verified; String verifyDevice;
    }

    private final Map<String, Merchant> merchants = new HashMap<String, Merchant>();
    private final List<Cashier> cashiers = new ArrayList<Cashier>();
    private final List<Trade> trades = new ArrayList<Trade>();
    private final List<Coupon> coupons = new ArrayList<Coupon>();
    private final List<String[]> notices = new ArrayList<String[]>();   // id, broadcast, couponUrl
    private long seq = 0;
    private HttpServer server;

    // ---- control (tests and people) ----

    /** Starts a fresh gateway (new seed, offered version 1) on 127.0.0.1:port, 0 = a free port; returns url(). */
    public static String start(int port) {
        synchronized (LOCK) {
            // Stopping the old server and seeding a fresh instance drops every trade, coupon
            // verification, password change and login state the old one held. Unlike a real
            // gateway, nothing here outlives a restart.
            stop();
            appVersion = 1;
            StubGateway g = new StubGateway();
            g.seed();
            try {
                g.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stub gateway cannot listen on port " + port, e);
            }
            g.server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            });
            g.server.start();
            running = g;
            return url();
        }
    }

    public static String url() {
        synchronized (LOCK) {
            return running == null ? null : "http://127.0.0.1:" + running.server.getAddress().getPort();
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            if (running != null) {
                running.server.stop(0);
                running = null;
            }
        }
    }

    /** The version the update check offers (the app's versionCode is 1). */
    public static void setAppVersion(int version) {
        synchronized (LOCK) { appVersion = version; }
    }

    /** The customer's side pays the waiting show-code trade with this BAR_CODE; false if none waits. */
    public static boolean payWaiting(String barCode) {
        synchronized (LOCK) {
            Trade t = running == null ? null : running.findByBarCode(barCode);
            if (t == null || t.state != 0) return false;
            running.markPaid(t, LocalDateTime.now());
            return true;
        }
    }

    /** 1 (seed): cancel/refund with the authorising account; 0: cancel applications to the back office. */
    public static void setRefundAtScene(int value) {
        synchronized (LOCK) {
            if (running != null) running.merchants.get(MERCHANT_CODE).refundAtScene = value;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        String u = start(port);
        System.out.println("Stub payment gateway: " + u);
        System.out.println("  cashier " + LOGIN_NAME + "/" + PASSWORD + ", Landi cashier " + LANDI_LOGIN_NAME + "/"
                + LANDI_PASSWORD + ", authorising account " + AUTH_NAME + "/" + AUTH_PASSWORD);
        System.out.println("  pay a shown code: " + u + "/stub/pay?barCode=...   offer an update: " + u + "/stub/appVersion?appVer=2");
    }

    private void seed() {
        Merchant m = new Merchant();
        m.id = MERCHANT_ID; m.code = MERCHANT_CODE; m.name = MERCHANT_NAME;
        m.busiKey = BUSI_KEY; m.verifyKey = VERIFY_KEY; m.amountLimit = AMOUNT_LIMIT;
        m.authName = AUTH_NAME; m.authPassword = AUTH_PASSWORD;
        m.channels.add(new Channel(1, 1, "支付宝钱包", 1));
        m.channels.add(new Channel(2, 2, "微信支付", 2));
        merchants.put(m.code, m);
        addCashier(1001, LOGIN_NAME, PASSWORD, "张收银", 1, m);
        addCashier(1002, LANDI_LOGIN_NAME, LANDI_PASSWORD, "李收银", 5, m);
        LocalDate today = LocalDate.now();
        for (String[] c : COUPONS) {
            Coupon k = new Coupon();
            k.merchant = m; k.code = c[0]; k.goodsName = c[1]; k.goodsCount = c[2]; k.goodsSpec = c[3];
            k.amount = c[4]; k.remarks = c[5];
            k.orderDate = today.minusDays(7).format(DAY);
            k.orderValidity = today.plusDays(30).format(DAY);
            k.tradeCode = "T" + c[0];
            coupons.add(k);
        }
        notices.add(new String[] {"1", "会员日：凭券到店享受饮品买一送一", "https://pay.example/notice/1"});
        notices.add(new String[] {"2", "新品上市：鲜榨橙汁 18 元券限量发放", "https://pay.example/notice/2"});
        LocalDateTime when = today.minusDays(SEED_TRADE_DAYS_AGO).atTime(10, 30);
        String chargeCode = when.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + "000";
        markPaid(newTrade(m, chargeCode, SEED_TRADE_FEN, 1, LOGIN_NAME, "seed-device", "", when), when);
    }

    private void addCashier(int id, String login, String pw, String name, int teType, Merchant m) {
        Cashier c = new Cashier();
        c.id = id; c.loginName = login; c.password = pw; c.name = name; c.teType = teType; c.merchant = m;
        cashiers.add(c);
    }

    // ---- HTTP plumbing ----

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject reply;
            synchronized (LOCK) {
                reply = running == null ? null : running.route(path, q, body);
            }
            int status = 200;
            if (reply == null) {
                status = 404;
                reply = obj("success", "false", "message", "未知接口：" + path);
            }
            byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JsonObject route(String path, Map<String, String> q, String body) {
        if (path.startsWith("/sosoOpen/")) {
            String name = path.substring("/sosoOpen/".length());
            Map<String, String> p = new HashMap<String, String>(q);
            if (!body.trim().startsWith("{")) p.putAll(parseForm(body));
            if (name.equals("login")) return login(p);
            if (name.equals("logout")) return logout(p);
            if (name.equals("reset")) return reset(p);
            if (name.equals("coupon")) return noticeList();
            if (name.equals("appVersion")) return appVersionReply();
            if (name.equals("auth")) return auth(p);
            return null;
        }
        if (path.equals("/sosoVerif/check")) return verifyCheck(q, body);
        if (path.equals("/sosoVerif/queryResults")) return verifyResults(q, body);
        if (path.startsWith(OPEN)) {
            String[] seg = path.substring(OPEN.length()).split("/");
            String name = seg[0];
            if (name.equals("preOrder")) return placeOrder(q, body, true);
            if (name.equals("order")) return placeOrder(q, body, false);
            if (name.equals("query") && seg.length == 3) return query(seg[1], seg[2]);
            if (name.equals("queryTrades")) return queryTrades(q);
            if (name.equals("tradeStatistics")) return statistics(q);
            if (name.equals("cancelTrade") && seg.length == 3) return cancelTrade(seg[1], seg[2], q);
            if (name.equals("refund")) return refund(q, body);
            if (name.equals("busiService") && seg.length == 3) return busiService(seg[1], seg[2]);
            return null;
        }
        if (path.equals("/stub/pay")) {
            Trade t = findByBarCode(q.get("barCode"));
            if (t == null || t.state != 0) return obj("success", "false", "message", "没有等待支付的订单");
            markPaid(t, LocalDateTime.now());
            return obj("success", "true", "message", "支付成功", "CHARGE_CODE", t.chargeCode, "AMT", String.valueOf(t.fen));
        }
        if (path.equals("/stub/appVersion")) {
            if (!empty(q.get("appVer"))) appVersion = Integer.parseInt(q.get("appVer").trim());
            return appVersionReply();
        }
        return null;
    }

    // ---- /sosoOpen ----

    private JsonObject login(Map<String, String> p) {
        String name = p.get("username");
        String pw = p.get("password");
        if (empty(name) || empty(pw)) return fail("用户名和密码不能为空");
        Cashier c = cashier(name);
        if (c == null || !c.password.equals(pw)) return fail("用户名或密码错误");
        c.imei = p.containsKey("imei") ? p.get("imei") : "";
        c.appVer = p.containsKey("appVer") ? p.get("appVer") : "";
        c.loginDate = LocalDateTime.now().format(TIME);
        c.loginStatus = 1;
        Merchant m = c.merchant;
        JsonObject company = obj("id", m.id, "code", m.code, "name", m.name, "type", 1, "chargeMode", 1,
                "profit", "0", "amountLimit", m.amountLimit, "refundAtScene", m.refundAtScene, "timeLimit", 0);
        JsonObject user = obj("id", c.id, "loginName", c.loginName, "password", md5(c.password), "name", c.name,
                "loginDate", c.loginDate, "imei", c.imei, "teType", c.teType, "appVer", c.appVer, "userType", 1,
                "loginStatus", c.loginStatus, "company", company);
        JsonArray channels = new JsonArray();
        for (Channel ch : m.channels) {
            channels.add(obj("id", m.id * 100 + ch.id, "busiId", m.id, "sortNo", ch.sortNo,
                    "channel", obj("id", ch.id, "paymentName", ch.name, "paymentType", String.valueOf(ch.type))));
        }
        return obj("success", "true", "message", "登录成功", "user", user,
                "remote", obj("busiKey", m.busiKey, "verifyKey", m.verifyKey), "channels", channels);
    }

    private JsonObject logout(Map<String, String> p) {
        for (Cashier c : cashiers) {
            if (String.valueOf(c.id).equals(p.get("busiId")) && c.loginName.equals(p.get("loginName"))) {
                c.loginStatus = 0;
                return obj("success", "true", "message", "已退出");
            }
        }
        return fail("用户不存在，退出失败");
    }

    private JsonObject reset(Map<String, String> p) {
        Cashier c = cashier(p.get("username"));
        if (c == null) return fail("用户不存在");
        if (!c.password.equals(p.get("password"))) return fail("原密码错误");
        if (empty(p.get("newPassword"))) return fail("新密码不能为空");
        c.password = p.get("newPassword");
        return obj("success", "true", "message", "密码修改成功");
    }

    private JsonObject noticeList() {
        JsonArray list = new JsonArray();
        for (String[] n : notices) list.add(obj("id", n[0], "broadcast", n[1], "couponUrl", n[2]));
        return obj("success", "true", "list", list);
    }

    private static JsonObject appVersionReply() {
        return obj("appType", "1", "appUrl", "https://pay.example/download/pospal-" + appVersion + ".apk",
                "appVer", String.valueOf(appVersion), "appVerRm", "发现新版本（版本号 " + appVersion + "），请下载更新。");
    }

    private JsonObject auth(Map<String, String> p) {
        Merchant m = merchants.get(p.get("busiCode"));
        if (m == null) return fail("商户不存在");
        if (empty(p.get("username"))) return fail("授权账户名不能为空");
        if (!p.get("username").equals(m.authName) || !m.authPassword.equals(p.get("password"))) {
            return fail("授权账户名或密码错误");
        }
        return obj("success", "true", "message", "授权成功");
    }

    // ---- /sosoVerif ----

    private JsonObject verifyCheck(Map<String, String> q, String body) {
        JsonObject req = json(body);
        if (req == null) return verifyFail("请求格式错误");
        String code = str(req, "verifyCode");
        String confirm = str(req, "immedyConfirm");
        Coupon k = null;
        for (Coupon c : coupons) { if (c.code.equals(code)) k = c; }
        if (k == null) return verifyFail("券码不存在：" + code);
        if (!signOk(q.get("sign"), k.merchant.busiKey, stripWs(body))) return verifyFail("签名错误");
        if (k.verified != null) return verifyFail("该券码已于 " + k.verified.format(TIME) + " 验证使用");
        JsonObject goods = obj("goodsName", k.goodsName, "goodsCount", k.goodsCount, "goodsSpec", k.goodsSpec,
                "amount", k.amount, "remarks", k.remarks);
        if ("1".equals(confirm)) return obj("result", obj("code", "SUCCESS", "info", "券码有效"), "goodsINFO", goods);
        if (!"0".equals(confirm)) return verifyFail("immedyConfirm 无效");
        k.verified = LocalDateTime.now();
        k.verifySerial = "V" + k.verified.format(NUM) + String.format("%04d", ++seq);
        k.verifyDevice = str(req, "deviceCode");
        return obj("result", obj("code", "SUCCESS", "info", "验证成功"), "verifySerial", k.verifySerial,
                "verifyDate", k.verified.format(TIME), "goodsINFO", goods);
    }

    private JsonObject verifyResults(Map<String, String> q, String body) {
        JsonObject req = json(body);
        if (req == null) return verifyFail("请求格式错误");
        Merchant m = merchants.get(str(req, "busiCode"));
        if (m == null) return verifyFail("商户不存在");
        if (!signOk(q.get("sign"), m.verifyKey, stripWs(body))) return verifyFail("签名错误");
        LocalDate from = day(str(req, "beginVerDate"));
        LocalDate to = day(str(req, "endVerDate"));
        if (from == null || to == null) return verifyFail("日期格式错误");
        String code = str(req, "verifyCode");
        String serial = str(req, "verifySerial");
        List<Coupon> hits = new ArrayList<Coupon>();
        for (Coupon c : coupons) {
            if (c.merchant != m || c.verified == null) continue;
            LocalDate d = c.verified.toLocalDate();
            if (d.isBefore(from) || !d.isBefore(to)) continue;   // endVerDate is the day after the range
            if (!empty(code) && !code.equals(c.code)) continue;
            if (!empty(serial) && !serial.equals(c.verifySerial)) continue;
            hits.add(c);
        }
        Collections.sort(hits, new Comparator<Coupon>() {
            @Override
            public int compare(Coupon a, Coupon b) {
                return b.verified.compareTo(a.verified);
            }
        });
        JsonArray results = new JsonArray();
        for (Coupon c : page(hits, q.get("pageNo"), q.get("pageSize"))) {
            results.add(obj("verifySerial", c.verifySerial, "verifyDate", c.verified.format(TIME), "verifyCode", c.code,
                    "tradeInfo", obj("goodsName", c.goodsName, "goodsCount", c.goodsCount, "goodsSpec", c.goodsSpec,
                            "amount", c.amount, "remarks", c.remarks, "orderDate", c.orderDate,
                            "orderValidity", c.orderValidity, "tradeCode", c.tradeCode)));
        }
        return obj("result", obj("code", "SUCCESS", "info", ""), "total", hits.size(), "results", results);
    }

    // ---- /openGateway/openService ----

    /** preOrder (scan pay: the customer's code, paid at once) and order (show a code, waiting). */
    private JsonObject placeOrder(Map<String, String> q, String body, boolean scan) {
        JsonObject o = json(body);
        if (o == null) return wrap("ORDER_RESP", serviceFail("请求格式错误"));
        Merchant m = merchants.get(str(o, "BUSI_ID"));
        if (m == null) return wrap("ORDER_RESP", serviceFail("商户不存在"));
        if (!signOk(q.get("sign"), m.busiKey, stripWs(body))) return wrap("ORDER_RESP", serviceFail("签名错误"));
        String chargeCode = str(o, "CHARGE_CODE");
        if (empty(chargeCode)) return wrap("ORDER_RESP", serviceFail("商户订单号为空"));
        if (find(m, chargeCode) != null) return wrap("ORDER_RESP", serviceFail("商户订单号重复"));
        long fen = toFen(str(o, "AMT"));
        if (fen <= 0) return wrap("ORDER_RESP", serviceFail("金额无效：" + str(o, "AMT")));
        if (fen > m.amountLimit * 100L) return wrap("ORDER_RESP", serviceFail("超过单笔交易限额 " + m.amountLimit + " 元"));
        int channel;
        if (scan) {
            String code = str(o, "DYNAMIC_ID");
            if (empty(code)) return wrap("ORDER_RESP", serviceFail("付款码为空"));
            channel = channelOfCustomerCode(code);
        } else {
            try {
                channel = Integer.parseInt(str(o, "CHANNEL_TYPE"));
            } catch (NumberFormatException e) {
                channel = -1;
            }
        }
        if (!m.hasChannel(channel)) return wrap("ORDER_RESP", serviceFail("商户未开通该支付渠道"));
        Trade t = newTrade(m, chargeCode, fen, channel, str(o, "OPER_ID"), str(o, "DEV_ID"), str(o, "MERCHANTPARA"),
                LocalDateTime.now());
        if (scan) {
            // The trade is paid the moment it is stored. Unlike a real scan payment, no wallet is
            // charged and no payment provider answers, so a preOrder that passes the checks above
            // is never declined for funds or left pending.
            markPaid(t, t.begin);
        } else {
            // The trade stays in state 0 until payWaiting or GET /stub/pay is called with this
            // BAR_CODE. Nothing else in this server pays it, and nothing expires it.
            t.barCode = "STUBPAY" + t.downCode;
        }
        JsonObject r = charge(t, false);
        r.add("RESULT", obj("CODE", "SUCCESS", "INFO", scan ? "支付成功" : "等待支付"));
        if (!scan) r.addProperty("BAR_CODE", t.barCode);
        return wrap("ORDER_RESP", r);
    }

    /** Customer codes starting 10..15 are WeChat (2); any other code is Alipay (1). */
    static int channelOfCustomerCode(String code) {
        if (code.length() >= 2 && code.charAt(0) == '1' && code.charAt(1) >= '0' && code.charAt(1) <= '5') return 2;
        return 1;
    }

    private JsonObject query(String chargeCode, String busiCode) {
        Merchant m = merchants.get(busiCode);
        Trade t = m == null ? null : find(m, chargeCode);
        if (t == null) return wrap("QUERY_RESP", serviceFail("订单不存在"));
        JsonObject r = charge(t, false);
        r.add("RESULT", obj("CODE", "SUCCESS", "INFO", ""));
        return wrap("QUERY_RESP", r);
    }

    private JsonObject queryTrades(Map<String, String> q) {
        Merchant m = merchants.get(q.get("busiCode"));
        if (m == null) return wrap("ServiceResult", serviceFail("商户不存在"));
        LocalDate from = day(q.get("beginDate"));
        LocalDate to = day(q.get("endDate"));
        if (from == null || to == null) return wrap("ServiceResult", serviceFail("日期格式错误"));
        String channel = q.get("channelType");
        String code = q.get("chargeCode");
        List<Trade> hits = new ArrayList<Trade>();
        for (Trade t : newestFirst(m, from, to, q.get("state"))) {
            if (!empty(channel) && !"0".equals(channel) && !channel.equals(String.valueOf(t.channelType))) continue;
            if (!empty(code) && !code.equals(t.chargeCode) && !code.equals(t.downCode)) continue;
            hits.add(t);
        }
        JsonArray charges = new JsonArray();
        for (Trade t : page(hits, q.get("pageNum"), q.get("pageSize"))) charges.add(charge(t, true));
        JsonObject r = obj("RESULT", obj("CODE", "SUCCESS", "INFO", ""), "total", hits.size(), "charges", charges);
        return wrap("ServiceResult", r);
    }

    /** One entry a day (CHANNEL_TYPE "0"), or a day and channel when paymentTerm is given; paged when pageNum is. */
    private JsonObject statistics(Map<String, String> q) {
        Merchant m = merchants.get(q.get("busiCode"));
        if (m == null) return wrap("ServiceResult", serviceFail("商户不存在"));
        LocalDate from = day(q.get("beginDate"));
        LocalDate to = day(q.get("endDate"));
        if (from == null || to == null) return wrap("ServiceResult", serviceFail("日期格式错误"));
        boolean perChannel = !empty(q.get("paymentTerm"));
        String state = empty(q.get("state")) ? "1" : q.get("state");
        Map<String, long[]> sums = new LinkedHashMap<String, long[]>();   // "day|channel" -> num, fen
        List<Trade> list = newestFirst(m, from, to, state);
        if (perChannel) {
            Collections.sort(list, new Comparator<Trade>() {
                @Override
                public int compare(Trade a, Trade b) {
                    int d = b.begin.toLocalDate().compareTo(a.begin.toLocalDate());
                    return d != 0 ? d : a.channelType - b.channelType;
                }
            });
        }
        for (Trade t : list) {
            String key = t.begin.format(DAY) + "|" + (perChannel ? t.channelType : 0);
            long[] s = sums.get(key);
            if (s == null) sums.put(key, s = new long[2]);
            s[0]++;
            s[1] += t.fen;
        }
        JsonArray charges = new JsonArray();
        List<Map.Entry<String, long[]>> entries = new ArrayList<Map.Entry<String, long[]>>(sums.entrySet());
        if (!empty(q.get("pageNum"))) entries = page(entries, q.get("pageNum"), q.get("pageSize"));
        for (Map.Entry<String, long[]> e : entries) {
            String[] k = e.getKey().split("\\|");
            charges.add(obj("dtStr", k[0], "CHANNEL_TYPE", k[1], "num", String.valueOf(e.getValue()[0]),
                    "amount", String.valueOf(e.getValue()[1])));
        }
        return wrap("ServiceResult", obj("RESULT", obj("CODE", "SUCCESS", "INFO", ""), "charges", charges));
    }

    /** opType CO cancels (state 2); ACO files a cancel application for the back office (state 3). */
    private JsonObject cancelTrade(String chargeCode, String busiCode, Map<String, String> q) {
        Merchant m = merchants.get(busiCode);
        if (m == null) return wrap("CANCELTRADE_RESP", serviceFail("商户不存在"));
        if (!signOk(q.get("sign"), m.busiKey, "chargeCode=" + chargeCode + "&busiCode=" + busiCode)) {
            return wrap("CANCELTRADE_RESP", serviceFail("签名错误"));
        }
        Trade t = find(m, chargeCode);
        if (t == null) return wrap("CANCELTRADE_RESP", serviceFail("订单不存在"));
        String op = q.get("opType");
        if ("CO".equals(op)) {
            if (t.state != 0 && t.state != 1 && t.state != 3) return wrap("CANCELTRADE_RESP", serviceFail("该交易当前状态不能撤单"));
            t.state = 2;
        } else if ("ACO".equals(op)) {
            if (t.state != 1) return wrap("CANCELTRADE_RESP", serviceFail("该交易当前状态不能申请撤单"));
            t.state = 3;
        } else {
            return wrap("CANCELTRADE_RESP", serviceFail("opType 无效"));
        }
        JsonObject r = obj("RESULT", obj("CODE", "SUCCESS", "INFO", ""), "CHARGE_CODE", t.chargeCode,
                "CHARGE_DOWN_CODE", t.downCode, "STATE", String.valueOf(t.state));
        return wrap("CANCELTRADE_RESP", r);
    }

    private JsonObject refund(Map<String, String> q, String body) {
        JsonObject o = json(body);
        if (o == null) return wrap("REFUND_RESP", serviceFail("请求格式错误"));
        Merchant m = merchants.get(str(o, "BUSI_ID"));
        if (m == null) return wrap("REFUND_RESP", serviceFail("商户不存在"));
        if (!signOk(q.get("sign"), m.busiKey, stripWs(body))) return wrap("REFUND_RESP", serviceFail("签名错误"));
        Trade t = find(m, str(o, "CHARGE_CODE"));
        if (t == null) return wrap("REFUND_RESP", serviceFail("订单不存在"));
        if (t.state != 1) return wrap("REFUND_RESP", serviceFail("该交易当前状态不能退款"));
        long fen = toFen(str(o, "CHARGE_REFUND_FEE"));
        if (fen < 0) return wrap("REFUND_RESP", serviceFail("退款金额无效"));
        if (fen == 0) return wrap("REFUND_RESP", serviceFail("退款金额必须大于零"));
        if (fen > t.fen) return wrap("REFUND_RESP", serviceFail("退款金额不能超过交易金额"));
        t.refundFen = fen;
        t.state = 5;
        JsonObject r = obj("RESULT", obj("CODE", "SUCCESS", "INFO", ""), "CHARGE_CODE", t.chargeCode,
                "CHARGE_DOWN_CODE", t.downCode, "OUT_REFUND_NO", "R" + t.downCode, "REFUND_FEE", String.valueOf(fen));
        return wrap("REFUND_RESP", r);
    }

    /** ShowCodeActivity's busiService/cancelTrade and busiService/refundTrade (whole trade, no sign). */
    private JsonObject busiService(String op, String code) {
        Trade t = null;
        for (Trade x : trades) { if (code.equals(x.chargeCode) || code.equals(x.downCode)) t = x; }
        String error = null;
        if (t == null) {
            error = "订单不存在";
        } else if (op.equals("cancelTrade") && (t.state == 0 || t.state == 1)) {
            t.state = 2;
        } else if (op.equals("refundTrade") && t.state == 1) {
            t.refundFen = t.fen;
            t.state = 5;
        } else {
            error = op.equals("cancelTrade") || op.equals("refundTrade") ? "该交易当前状态不能撤销" : "未知操作";
        }
        if (error != null) return wrap("ServiceResult", serviceFail(error));
        JsonObject ok = obj("CODE", "SUCCESS", "INFO", "");
        JsonObject refund = obj("RESULT", ok, "ali", obj("result_code", "SUCCESS", "out_trade_no", t.chargeCode,
                "trade_no", t.tradeNo, "retry_flag", "N"));
        return obj("ServiceResult", obj("RESULT", ok, "STATE", String.valueOf(t.state)), "REFUND_RESP", refund);
    }

    // ---- trades ----

    private Trade newTrade(Merchant m, String chargeCode, long fen, int channel, String operId, String devId,
                           String para, LocalDateTime when) {
        Trade t = new Trade();
        t.seq = ++seq;
        t.merchant = m; t.chargeCode = chargeCode; t.fen = fen; t.channelType = channel;
        t.operId = operId == null ? "" : operId; t.devId = devId == null ? "" : devId;
        t.merchantPara = para == null ? "" : para; t.begin = when;
        t.downCode = when.format(NUM) + String.format("%06d", t.seq);   // digits, even length: CODE128 set C
        trades.add(t);
        return t;
    }

    private void markPaid(Trade t, LocalDateTime when) {
        t.state = 1;
        t.end = when;
        t.tradeNo = (t.channelType == 2 ? "4200" : "2088") + t.downCode;
    }

    private Trade find(Merchant m, String code) {
        if (empty(code)) return null;
        for (Trade t : trades) {
            if (t.merchant == m && (code.equals(t.chargeCode) || code.equals(t.downCode))) return t;
        }
        return null;
    }

    private Trade findByBarCode(String barCode) {
        if (empty(barCode)) return null;
        for (Trade t : trades) { if (barCode.trim().equals(t.barCode)) return t; }
        return null;
    }

    /** The merchant's trades begun between the two days (inclusive) in the given state, newest first. */
    private List<Trade> newestFirst(Merchant m, LocalDate from, LocalDate to, String state) {
        List<Trade> list = new ArrayList<Trade>();
        for (Trade t : trades) {
            LocalDate d = t.begin.toLocalDate();
            if (t.merchant != m || d.isBefore(from) || d.isAfter(to) || !stateMatches(t.state, state)) continue;
            list.add(t);
        }
        Collections.sort(list, new Comparator<Trade>() {
            @Override
            public int compare(Trade a, Trade b) {
                int c = b.begin.compareTo(a.begin);
                return c != 0 ? c : Long.compare(b.seq, a.seq);
            }
        });
        return list;
    }

    /** State 7 asks for the cancelled and refunded trades; an empty state asks for all. */
    private static boolean stateMatches(int state, String wanted) {
        if (empty(wanted)) return true;
        if ("7".equals(wanted.trim())) return state == 2 || state == 4 || state == 5;
        return wanted.trim().equals(String.valueOf(state));
    }

    /** A trade as the parsers read it; listForm uses the queryTrades block names. */
    private JsonObject charge(Trade t, boolean listForm) {
        JsonObject c = obj("AMT", String.valueOf(t.fen), "BUSI_ID", t.merchant.code, "CHARGE_CODE", t.chargeCode,
                "CHARGE_DOWN_CODE", t.downCode, "BEGIN_TIME", t.begin.format(TIME),
                "END_TIME", t.end == null ? "" : t.end.format(TIME), "OPER_ID", t.operId, "DEV_ID", t.devId,
                "CHANNEL_TYPE", String.valueOf(t.channelType), "STATE", String.valueOf(t.state),
                "PAY_SUBJECT", t.merchant.name, "MERCHANTPARA", t.merchantPara);
        if (t.refundFen > 0) c.addProperty("REFUND_FEE", String.valueOf(t.refundFen));
        if (t.tradeNo.isEmpty()) return c;
        String yuan = new BigDecimal(t.fen).movePointLeft(2).setScale(2).toPlainString();
        JsonArray bills = new JsonArray();
        bills.add(obj("FUND_CHANNEL", t.channelType == 2 ? "11" : "10", "AMOUNT", yuan));
        c.add("FUND_BILL_LIST", obj("TRADEFUNDBILL", bills));
        if (t.channelType == 2) {
            c.add(listForm ? "WEIXIN_CHARGE" : "weixin", obj("transaction_id", t.tradeNo, "FEE_TYPE", "CNY",
                    "trade_type", t.barCode.isEmpty() ? "MICROPAY" : "NATIVE", "time_start", t.begin.format(NUM)));
        } else if (listForm) {
            c.add("ALIPAY_CHARGE", obj("TRADE_NO", t.tradeNo, "SELLER_ID", "2088" + t.merchant.code));
        } else {
            c.add("ali", obj("trade_no", t.tradeNo, "SUBJECT", t.merchant.name));
        }
        return c;
    }

    // ---- helpers ----

    private Cashier cashier(String loginName) {
        for (Cashier c : cashiers) { if (c.loginName.equals(loginName)) return c; }
        return null;
    }

    private static <T> List<T> page(List<T> all, String pageNo, String pageSize) {
        int n = parseInt(pageNo, 1);
        int size = parseInt(pageSize, 20);
        if (n < 1 || size < 1) return new ArrayList<T>();
        int from = (n - 1) * size;
        if (from >= all.size()) return new ArrayList<T>();
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static int parseInt(String s, int dflt) {
        try {
            return empty(s) ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Yuan text ("12.5") to fen; -1 when it is not an amount with at most two decimals. */
    private static long toFen(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.UNNECESSARY).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** "2026-03-05" or "2026-3-5"; null otherwise. */
    private static LocalDate day(String s) {
        try {
            return LocalDate.parse(s.trim(), DAY_IN);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** sign = md5hex(timestamp + key + signedText) + ":" + timestamp */
    private static boolean signOk(String sign, String key, String signedText) {
        if (empty(sign) || sign.lastIndexOf(':') < 0) return false;
        String ts = sign.substring(sign.lastIndexOf(':') + 1);
        return md5(ts + key + signedText).equalsIgnoreCase(sign.substring(0, sign.lastIndexOf(':')));
    }

    private static String stripWs(String s) {
        return s.replaceAll("\\s", "");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject json(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (empty(raw)) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    private static JsonObject wrap(String name, JsonObject inner) {
        return obj(name, inner);
    }

    /** {success:"false", message} as the /sosoOpen callbacks read a refusal. */
    private static JsonObject fail(String message) {
        return obj("success", "false", "message", message);
    }

    /** The body of an openService refusal: RESULT with CODE FAIL and INFO. */
    private static JsonObject serviceFail(String info) {
        return obj("RESULT", obj("CODE", "FAIL", "INFO", info));
    }

    private static JsonObject verifyFail(String info) {
        return obj("result", obj("code", "FAIL", "info", info));
    }
}
