/*
 * Stand-in for the SDK's platform server (sign-in and billing), for the tests and the example only.
 * It answers every path the SDK posts to, computed from the request and kept in memory; its config
 * answer and fixed texts come from server-settings.properties beside this file.
 */
package com.game.sdk.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;

/**
 * Usage: {@code StubServer server = StubServer.start(); server.url(); ... server.stop();}
 * Answers are {"code":0|1|2,"msg":...,"data":...}.
 */
public class StubServer {

    public static final String SETTINGS_FILE = "server-settings.properties";
    private static final String SETTINGS_PATH = "stubs/server/com/game/sdk/stub/server/" + SETTINGS_FILE;

    /** The order state that the SDK reads as paid; an unpaid order is in state 1. */
    public static final int ORDER_PAID = 3;

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILURE = 1;
    private static final int CODE_TOKEN_INVALID = 2;

    private static class User {
        long uid;
        String name;
        String password;
        String phone;
        String token;
        String deviceID;
        String wxOpenID;
        String qqOpenID;
        String tapOpenID;
        int accountType;
        boolean verified;
        int age;
        long coins;
    }

    private static class Order {
        String orderID;
        long uid;
        int price;
        int payType;
        long costCoinNum;
        int status = 1;
        String platformOrderID = "";
    }

    private static class Session {
        String sessionID;
        long uid;
        long lastMillis;
    }

    private final HttpServer http;
    private final Properties settings = new Properties();
    private final Random random = new Random();

    private final Map<Long, User> users = new LinkedHashMap<>();
    private long nextUid = 100001;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> wxCodes = new HashMap<>();
    private final Map<String, String> oneLoginTokens = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private String lastOrderID;
    private long nextOrder = 1;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Long, Long> onlineMillis = new HashMap<>();
    private final List<Map<String, String>> roles = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();

    private StubServer() throws IOException {
        loadSettings();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 with a free port and a fresh copy of the settings file. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- for tests

    /** The live settings; a change applies to the next request. */
    public Properties settings() {
        return settings;
    }

    /** The last SMS code sent to the phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The player's WeChat answer: the code the SDK will post stands for this openID. */
    public synchronized void putWxCode(String code, String openID) {
        wxCodes.put(code, openID);
    }

    /** The carrier's one-tap answer: the token the SDK will post stands for this phone. */
    public synchronized void putOneLoginToken(String token, String phone) {
        oneLoginTokens.put(token, phone);
    }

    /** Registers a user with a name and password, as /user/registerWithName does; returns its uid. */
    public synchronized String addUser(String username, String password) {
        User u = newUser(1, username);
        u.password = password;
        return String.valueOf(u.uid);
    }

    /** Registers a phone user with a password, as /user/registerWithPhone does; returns its uid. */
    public synchronized String addPhoneUser(String phone, String password) {
        User u = newPhoneUser(phone);
        u.password = password;
        return String.valueOf(u.uid);
    }

    public synchronized long coins(String uid) {
        User u = user(uid);
        return u == null ? 0 : u.coins;
    }

    public synchronized void setCoins(String uid, long coins) {
        User u = user(uid);
        if (u != null) {
            u.coins = coins;
        }
    }

    /** Marks the user verified by an ID number of this age, as /user/idCardVerify does. */
    public synchronized void verify(String uid, int age) {
        User u = user(uid);
        u.verified = true;
        u.age = age;
    }

    /** Adds a paid order of the user (a payment made earlier); returns its id. */
    public synchronized String addPaidOrder(String uid, int price) {
        Order o = new Order();
        o.orderID = "E" + nextOrder++;
        o.uid = parseUid(uid);
        o.price = price;
        orders.put(o.orderID, o);
        markPaid(o.orderID);
        return o.orderID;
    }

    /** The id of the last order made, or null. */
    public synchronized String lastOrderID() {
        return lastOrderID;
    }

    /** The order's status (1 unpaid, 3 paid), or -1 for an unknown order. */
    public synchronized int orderStatus(String orderID) {
        Order o = orders.get(orderID);
        return o == null ? -1 : o.status;
    }

    /** Marks the order paid (taking the coins it was to use); false for an unknown order. */
    public synchronized boolean markPaid(String orderID) {
        Order o = orders.get(orderID);
        if (o == null) {
            return false;
        }
        if (o.status != ORDER_PAID) {
            User u = users.get(o.uid);
            u.coins = Math.max(0, u.coins - o.costCoinNum);
            o.status = ORDER_PAID;
            o.platformOrderID = "P" + o.orderID;
        }
        return true;
    }

    /** Marks the last order paid. */
    public synchronized boolean markPaid() {
        return lastOrderID != null && markPaid(lastOrderID);
    }

    /** Every /user/role/upload, in order, with all the fields posted. */
    public synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    /** Play time counted by /user/online/start, update and stop, in seconds. */
    public synchronized long onlineSeconds(String uid) {
        Long ms = onlineMillis.get(parseUid(uid));
        return ms == null ? 0 : ms / 1000;
    }

    /** Every request posted to the path, in order, with all its fields. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** The fields of the last request posted to the path, or null. */
    public synchronized Map<String, String> lastParams(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * The sign rule: every field but "sign", sorted by key, as key=value joined by "&", then the
     * app key appended, MD5 in lower-case hex.
     */
    public static String sign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(appKey);
        return md5(sb.toString());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                // Pages the config points at (user center, protocols, pay pages): a plain page.
                send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body>"
                        + "<h3>模拟页面</h3><p>" + path + "</p></body></html>");
                return;
            }
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            JSONObject answer;
            synchronized (this) {
                List<Map<String, String>> list = requests.get(path);
                if (list == null) {
                    list = new ArrayList<>();
                    requests.put(path, list);
                }
                list.add(params);
                answer = answer(path, params);
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "/user/device/init": case "/user/device/updateForAndroid": case "/user/message":
            case "/user/login": case "/user/registerWithName": case "/user/autoRegister":
            case "/user/autoLogin": case "/user/silentLogin": case "/user/oneLogin":
            case "/user/loginWithPhone": case "/user/loginPhoneWithoutRegister":
            case "/user/registerWithPhone": case "/user/smsCode": case "/user/bind":
            case "/user/resetPassword": case "/user/idCardVerify": case "/user/wxLogin":
            case "/user/qqLogin": case "/user/tapLogin": case "/user/center/bindWX":
            case "/user/center/bindQQ": case "/user/center/bindTapTap": case "/user/limit/query":
            case "/user/online/start": case "/user/online/update": case "/user/online/stop":
            case "/user/online/query": case "/user/role/upload": case "/user/kefu":
            case "/order/payInfo": case "/order/create": case "/order/query":
            case "/user/center/coin/status":
                break;
            default:
                return null;
        }
        if (!setting("app.id").equals(p.get("appID"))) {
            return fail("appID错误");
        }
        if (!sign(p, setting("app.key")).equals(p.get("sign"))) {
            return fail("sign error");
        }
        switch (path) {
            case "/user/device/init":
                return ok(config());
            case "/user/device/updateForAndroid":
                return ok(null);
            case "/user/message":
                return message(p.get("posType"));
            case "/user/login":
                return login(p);
            case "/user/registerWithName":
                return registerWithName(p);
            case "/user/autoRegister":
                return autoRegister();
            case "/user/autoLogin":
                return autoLogin(p);
            case "/user/silentLogin":
                return silentLogin(p.get("deviceID"));
            case "/user/oneLogin":
                return oneLogin(p.get("token"));
            case "/user/loginWithPhone":
            case "/user/loginPhoneWithoutRegister":
                return phoneLogin(p, path.equals("/user/loginWithPhone"));
            case "/user/registerWithPhone":
                return registerWithPhone(p);
            case "/user/smsCode":
                return smsCode(p.get("phoneNum"), p.get("validType"));
            case "/user/bind":
                return bindPhone(p);
            case "/user/resetPassword":
                return resetPassword(p);
            case "/user/idCardVerify":
                return idCardVerify(p);
            case "/user/wxLogin":
            case "/user/qqLogin":
            case "/user/tapLogin":
                return socialLogin(path, p);
            case "/user/center/bindWX":
            case "/user/center/bindQQ":
            case "/user/center/bindTapTap":
                return socialBind(path, p);
            case "/user/limit/query":
                return limitQuery(p.get("uid"));
            case "/user/online/start":
            case "/user/online/update":
            case "/user/online/stop":
            case "/user/online/query":
                return online(path, p);
            case "/user/role/upload":
                if (user(p.get("uid")) == null) {
                    return fail("用户不存在");
                }
                roles.add(p);
                return ok(null);
            case "/user/kefu":
                return ok(json("kefuQQ", setting("kefuQQ"), "kefuWX", setting("kefuWX"),
                        "kefuPhone", setting("kefuPhone")));
            case "/order/payInfo":
                return payInfo(p.get("uid"));
            case "/order/create":
                return createOrder(p);
            default:
                // /order/query and /user/center/coin/status
                return queryOrder(p.get("uid"), p.get("orderID"));
        }
    }

    // ---------------------------------------------------------------- config and texts

    private static final String[] CONFIG_INT_KEYS = {"loginNormalState", "loginEntryType", "autoRegState",
            "smsLoginState", "oneLoginState", "wxLoginState", "qqLoginState", "tapLoginStateNew", "bindState",
            "rnState", "rnLoginState", "rnPayState", "rnLimitState", "onlineReportState",
            "onlineReportIntervalMinutes", "showFloatingView", "coinSupport", "sandboxPay"};
    private static final String[] CONFIG_STRING_KEYS = {"loginType", "oneLoginSecret", "wxAppID", "qqAppID",
            "tapClientID", "tapClientToken", "tapServerURL", "kefuQQ", "userCenterURL", "userProtocolURL",
            "privacyProtocolURL"};

    private JSONObject config() {
        JSONObject c = new JSONObject();
        for (String key : CONFIG_INT_KEYS) {
            put(c, key, intSetting(key));
        }
        for (String key : CONFIG_STRING_KEYS) {
            put(c, key, setting(key));
        }
        if (!setting("version.versionCode").isEmpty()) {
            put(c, "version", json("versionCode", intSetting("version.versionCode"),
                    "versionName", setting("version.versionName"), "url", setting("version.url"),
                    "forceUpdate", intSetting("version.forceUpdate"), "versionDesc", setting("version.versionDesc")));
        }
        return c;
    }

    private JSONObject message(String posType) {
        for (String t : setting("notice.posTypes").split(",")) {
            if (!t.trim().isEmpty() && t.trim().equals(posType)) {
                return ok(json("posType", Integer.parseInt(posType), "title", setting("notice.title"),
                        "content", setting("notice.content")));
            }
        }
        return fail("暂无公告");
    }

    // ---------------------------------------------------------------- users

    private JSONObject login(Map<String, String> p) {
        String username = p.get("username");
        String password = p.get("password");
        if (username == null || password == null) {
            return fail("用户名和密码不能为空");
        }
        User u = byName(username);
        if (u == null) {
            u = byPhone(username);
        }
        if (u == null || u.password == null || !u.password.equals(password)) {
            return fail("用户名或密码错误");
        }
        return loggedIn(u, false, false);
    }

    private JSONObject registerWithName(Map<String, String> p) {
        String username = p.get("username");
        String password = p.get("password");
        if (username == null || password == null) {
            return fail("用户名和密码不能为空");
        }
        if (byName(username) != null || byPhone(username) != null) {
            return fail("该用户名已被注册");
        }
        User u = newUser(1, username);
        u.password = password;
        return loggedIn(u, true, false);
    }

    private JSONObject autoRegister() {
        String name;
        do {
            name = "ug" + digits(8);
        } while (byName(name) != null);
        User u = newUser(1, name);
        u.password = randomText("abcdefghjkmnpqrstuvwxyz23456789", 8);
        return loggedIn(u, true, true);
    }

    private JSONObject autoLogin(Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (u.token == null || !u.token.equals(p.get("token"))) {
            return answer(CODE_TOKEN_INVALID, "登录已过期，请重新登录", null);
        }
        return ok(userJson(u, false, false));
    }

    private JSONObject silentLogin(String deviceID) {
        if (deviceID == null) {
            return fail("设备号不能为空");
        }
        for (User u : users.values()) {
            if (u.accountType == 3 && deviceID.equals(u.deviceID)) {
                return loggedIn(u, false, false);
            }
        }
        User u = newUser(3, "guest" + nextUid);
        u.deviceID = deviceID;
        return loggedIn(u, true, false);
    }

    private JSONObject oneLogin(String token) {
        // The phone comes from what a test gave putOneLoginToken, while in the one-tap flow the
        // server trades the token with the carrier's number service for the phone. The token is
        // removed once it is read, so each token signs in once.
        String phone = token == null ? null : oneLoginTokens.remove(token);
        if (phone == null) {
            return fail("一键登录失败，请使用其他方式登录");
        }
        User u = byPhone(phone);
        if (u != null) {
            return loggedIn(u, false, false);
        }
        return loggedIn(newPhoneUser(phone), true, false);
    }

    private JSONObject phoneLogin(Map<String, String> p, boolean register) {
        String phone = p.get("phoneNum");
        if (!isPhone(phone)) {
            return fail("手机号格式错误");
        }
        User u = byPhone(phone);
        if (u == null && !register) {
            return fail("该手机号未注册");
        }
        if (!useCode(phone, p.get("code"))) {
            return fail("验证码错误");
        }
        if (u != null) {
            return loggedIn(u, false, false);
        }
        return loggedIn(newPhoneUser(phone), true, false);
    }

    private JSONObject registerWithPhone(Map<String, String> p) {
        String phone = p.get("phoneNum");
        if (!isPhone(phone)) {
            return fail("手机号格式错误");
        }
        if (byPhone(phone) != null || byName(phone) != null) {
            return fail("该手机号已注册");
        }
        if (p.get("password") == null) {
            return fail("密码不能为空");
        }
        if (!useCode(phone, p.get("code"))) {
            return fail("验证码错误");
        }
        User u = newPhoneUser(phone);
        u.password = p.get("password");
        return loggedIn(u, true, false);
    }

    /** validType: 1 the phone must be registered, 2 it must not be, any other value either. */
    private JSONObject smsCode(String phone, String validType) {
        if (!isPhone(phone)) {
            return fail("手机号格式错误");
        }
        if ("1".equals(validType) && byPhone(phone) == null) {
            return fail("该手机号未注册");
        }
        if ("2".equals(validType) && byPhone(phone) != null) {
            return fail("该手机号已被绑定");
        }
        // No SMS goes out in this stub. The code is only kept for useCode and for a test's
        // smsCode(phone), while a real code endpoint texts it to the phone.
        String code = digits(6);
        smsCodes.put(phone, code);
        return answer(CODE_SUCCESS, "验证码已发送", null);
    }

    private JSONObject bindPhone(Map<String, String> p) {
        User u = user(p.get("uid"));
        String phone = p.get("phoneNum");
        if (u == null) {
            return fail("用户不存在");
        }
        if (!isPhone(phone)) {
            return fail("手机号格式错误");
        }
        User other = byPhone(phone);
        if (other != null && other != u) {
            return fail("该手机号已被其他账号绑定");
        }
        if (!useCode(phone, p.get("code"))) {
            return fail("验证码错误");
        }
        u.phone = phone;
        return ok(null);
    }

    private JSONObject resetPassword(Map<String, String> p) {
        String phone = p.get("phoneNum");
        User u = phone == null ? null : byPhone(phone);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (p.get("password") == null) {
            return fail("密码不能为空");
        }
        if (!useCode(phone, p.get("code"))) {
            return fail("验证码错误");
        }
        u.password = p.get("password");
        return ok(null);
    }

    private JSONObject idCardVerify(Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (p.get("name") == null) {
            return fail("请输入真实姓名");
        }
        int age = ageOf(p.get("idCard"));
        if (age < 0) {
            return fail("身份证号码无效");
        }
        u.verified = true;
        u.age = age;
        return ok(json("limitState", isLimited(u) ? 1 : 0, "age", age));
    }

    /** The account type of a social login or bind path: WeChat 4, QQ 8, TapTap 6. */
    private static int socialType(String path) {
        if (path.equals("/user/wxLogin") || path.equals("/user/center/bindWX")) {
            return 4;
        }
        return path.equals("/user/qqLogin") || path.equals("/user/center/bindQQ") ? 8 : 6;
    }

    /** The open id that the player's social answer stands for, or null when it proves nothing. */
    private String socialOpenID(int type, Map<String, String> p) {
        if (type == 4) {
            // The openID comes from what a test gave putWxCode, while in WeChat's login the server
            // trades the code with WeChat for the openid. In both, a code works only once.
            return p.get("code") == null ? null : wxCodes.remove(p.get("code"));
        }
        if (type == 8) {
            return p.get("accessToken") == null ? null : p.get("openid");
        }
        return p.get("tokenData") == null ? null : p.get("openID");
    }

    private JSONObject socialLogin(String path, Map<String, String> p) {
        int type = socialType(path);
        String openID = socialOpenID(type, p);
        if (openID == null) {
            return fail("授权失败，请重试");
        }
        User u = bySocial(type, openID);
        if (u != null) {
            return loggedIn(u, false, false);
        }
        u = newUser(type, (type == 4 ? "wx" : type == 8 ? "qq" : "tap") + nextUid);
        setSocial(u, type, openID);
        return loggedIn(u, true, false);
    }

    private JSONObject socialBind(String path, Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        int type = socialType(path);
        String openID = socialOpenID(type, p);
        if (openID == null) {
            return fail("授权失败，请重试");
        }
        User other = bySocial(type, openID);
        if (other != null && other != u) {
            return fail("该账号已绑定其他用户");
        }
        setSocial(u, type, openID);
        return ok(userJson(u, false, false));
    }

    private JSONObject loggedIn(User u, boolean newAccount, boolean withPassword) {
        u.token = randomText("0123456789abcdef", 32);
        return ok(userJson(u, newAccount, withPassword));
    }

    private JSONObject userJson(User u, boolean newAccount, boolean withPassword) {
        JSONObject j = json("uid", u.uid, "name", u.name, "loginName", u.name,
                "newAccount", newAccount ? 1 : 0, "needBind", u.phone == null ? 1 : 0,
                "needRealName", intSetting("rnState") != 0 && !u.verified ? 1 : 0,
                "accountType", u.accountType, "token", u.token, "age", u.verified ? u.age : 0,
                "wxOpenID", u.wxOpenID == null ? "" : u.wxOpenID);
        if (withPassword) {
            put(j, "password", u.password);
        }
        return j;
    }

    private User newUser(int accountType, String name) {
        User u = new User();
        u.uid = nextUid++;
        u.name = name;
        u.accountType = accountType;
        u.coins = intSetting("user.coin");
        users.put(u.uid, u);
        return u;
    }

    private User newPhoneUser(String phone) {
        User u = newUser(2, phone);
        u.phone = phone;
        return u;
    }

    private User user(String uid) {
        return users.get(parseUid(uid));
    }

    private static long parseUid(String uid) {
        try {
            return Long.parseLong(uid);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private User byName(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private User bySocial(int type, String openID) {
        for (User u : users.values()) {
            String id = type == 4 ? u.wxOpenID : type == 8 ? u.qqOpenID : u.tapOpenID;
            if (openID.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private static void setSocial(User u, int type, String openID) {
        if (type == 4) {
            u.wxOpenID = openID;
        } else if (type == 8) {
            u.qqOpenID = openID;
        } else {
            u.tapOpenID = openID;
        }
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** The code must be the last one sent to the phone; it is used up when it matches. */
    private boolean useCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** Full years from the birth date in an 18- or 15-digit ID number; -1 if it is not one. */
    static int ageOf(String idCard) {
        String birth;
        // Only the shape and the birth date are tested here. The last character of an 18-digit
        // number, the check digit of the ID standard, is not computed.
        if (idCard != null && idCard.matches("\\d{17}[\\dXx]")) {
            birth = idCard.substring(6, 14);
        } else if (idCard != null && idCard.matches("\\d{15}")) {
            birth = "19" + idCard.substring(6, 12);
        } else {
            return -1;
        }
        try {
            LocalDate date = LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate today = LocalDate.now();
            return date.isAfter(today) ? -1 : Period.between(date, today).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- age limit and online time

    private boolean isAdult(User u) {
        return u.verified && u.age >= 18;
    }

    private long minorLeftSecs(User u) {
        return Math.max(0, intSetting("limit.minorSecsPerDay") - onlineSeconds(String.valueOf(u.uid)));
    }

    private boolean isLimited(User u) {
        return !isAdult(u) && (intSetting("limit.state") == 1 || minorLeftSecs(u) <= 0);
    }

    private JSONObject limitQuery(String uid) {
        User u = user(uid);
        if (u == null) {
            return fail("用户不存在");
        }
        long monthTotalPay = 0;
        for (Order o : orders.values()) {
            if (o.uid == u.uid && o.status == ORDER_PAID) {
                monthTotalPay += o.price;
            }
        }
        return ok(json("limitState", isLimited(u) ? 1 : 0,
                "limitLeftTimeSecs", isAdult(u) ? 24 * 3600 : minorLeftSecs(u),
                "holiday", intSetting("limit.holiday"), "monthTotalPay", monthTotalPay));
    }

    private JSONObject online(String path, Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        long now = System.currentTimeMillis();
        Session s;
        if (path.equals("/user/online/start")) {
            s = new Session();
            s.sessionID = randomText("0123456789abcdef", 24);
            s.uid = u.uid;
            s.lastMillis = now;
            sessions.put(s.sessionID, s);
        } else {
            s = p.get("sessionID") == null ? null : sessions.get(p.get("sessionID"));
            if (s == null || s.uid != u.uid) {
                return fail("会话不存在");
            }
            Long total = onlineMillis.get(u.uid);
            onlineMillis.put(u.uid, (total == null ? 0 : total) + now - s.lastMillis);
            s.lastMillis = now;
            if (path.equals("/user/online/stop")) {
                sessions.remove(s.sessionID);
            }
        }
        return ok(json("sessionID", s.sessionID, "uid", s.uid, "currTimeStamp", now / 1000));
    }

    // ---------------------------------------------------------------- pay

    private static final String[][] PAY_METHODS = {
            {"wx", "3", "微信支付"}, {"alipay", "1", "支付宝"}, {"qrcode", "8", "扫码支付"},
            {"mihua", "7", "米花支付"}, {"coin", "4", "游戏币"}};

    private JSONObject payInfo(String uid) {
        User u = user(uid);
        if (u == null) {
            return fail("用户不存在");
        }
        JSONArray methods = new JSONArray();
        for (Map.Entry<String[], Integer> m : payMethods().entrySet()) {
            String key = m.getKey()[0];
            methods.put(json("id", m.getValue(), "name", m.getKey()[2], "method", key,
                    "discount", 0, "balance", key.equals("coin") ? u.coins : 0));
        }
        return ok(json("coin", u.coins, "discount", setting("pay.discount"), "methods", methods));
    }

    private JSONObject createOrder(Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        int price;
        int payType;
        long costCoinNum;
        try {
            price = Integer.parseInt(p.get("price"));
            payType = Integer.parseInt(p.get("payType"));
            costCoinNum = p.get("costCoinNum") == null ? 0 : Long.parseLong(p.get("costCoinNum"));
        } catch (NumberFormatException e) {
            return fail("订单参数错误");
        }
        // Pay type 0 is the SDK's sandbox order, taken only when the config turns sandbox pay on.
        if (price <= 0 || payType < 0 || payType == 0 && intSetting("sandboxPay") != 1) {
            return fail("订单参数错误");
        }
        if (payType == 4 && costCoinNum <= 0) {
            // All in coins: the discounted price, 1 coin = 10 cents, rounded up.
            float discount = Float.parseFloat(setting("pay.discount"));
            int discountPrice = discount < 10 ? Math.max(1, (int) Math.floor(price * discount / 10F)) : price;
            costCoinNum = (long) Math.ceil(discountPrice / 10F);
        }
        if (costCoinNum > u.coins) {
            return fail("游戏币余额不足");
        }
        Order o = new Order();
        o.orderID = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
                + String.format("%06d", nextOrder++);
        o.uid = u.uid;
        o.price = price;
        o.payType = payType;
        o.costCoinNum = costCoinNum;
        orders.put(o.orderID, o);
        lastOrderID = o.orderID;
        if (payType == 4) {
            // Paid from the coins at once.
            markPaid(o.orderID);
        }
        String productID = p.get("productID") == null ? "" : p.get("productID");
        return ok(json("orderID", o.orderID, "productID", productID, "realProductID", productID,
                "orderData", orderData(o), "payType", payType,
                "payProvider", payType == payTypeOf("mihua") ? "mihua" : "direct"));
    }

    /** The pay type id that pay.methods gives the method key, or -1 when it is not listed. */
    private int payTypeOf(String key) {
        for (Map.Entry<String[], Integer> m : payMethods().entrySet()) {
            if (m.getKey()[0].equals(key)) {
                return m.getValue();
            }
        }
        return -1;
    }

    /** The methods that pay.methods lists, in its order ({key, default id, name} of PAY_METHODS), each with its pay type id. */
    private Map<String[], Integer> payMethods() {
        Map<String[], Integer> methods = new LinkedHashMap<>();
        for (String entry : setting("pay.methods").split(",")) {
            String key = entry.split(":")[0].trim();
            for (String[] m : PAY_METHODS) {
                if (m[0].equals(key)) {
                    methods.put(m, Integer.parseInt(entry.contains(":") ? entry.split(":")[1].trim() : m[1]));
                }
            }
        }
        return methods;
    }

    /**
     * What the pay plugin of the order's pay type reads: WeChat's PayReq (3), the WeChat H5 page (6),
     * nothing for coins (4), else the pay page {"webUrl"} that the SDK's pay page opens (Alipay 1 and 7,
     * MiHua, QR code 8).
     */
    private String orderData(Order o) {
        String page = url() + "/pay/page?orderID=" + o.orderID;
        switch (o.payType) {
            case 3: {
                String nonce = randomText("0123456789abcdef", 16);
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                Map<String, String> req = new HashMap<>();
                req.put("appId", setting("wxAppID"));
                req.put("partnerId", "1900000109");
                req.put("prepayId", "wx" + o.orderID);
                req.put("packageValue", "Sign=WXPay");
                req.put("nonceStr", nonce);
                req.put("timestamp", timestamp);
                req.put("sign", sign(req, setting("app.key")));
                return new JSONObject(req).toString();
            }
            case 6:
                return json("webUrl", page + "&type=wxh5", "referUrl", url(),
                        "redirectUrl", url() + "/pay/return").toString();
            case 4:
                return "";
            default:
                return json("webUrl", page).toString();
        }
    }

    private JSONObject queryOrder(String uid, String orderID) {
        Order o = orderID == null ? null : orders.get(orderID);
        if (o == null || o.uid != parseUid(uid)) {
            return fail("订单不存在");
        }
        return ok(json("orderID", o.orderID, "platformOrderID", o.platformOrderID, "status", o.status));
    }

    // ---------------------------------------------------------------- helpers

    private void loadSettings() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(SETTINGS_FILE);
        if (in == null && new File(SETTINGS_PATH).isFile()) {
            in = new FileInputStream(SETTINGS_PATH);
        }
        if (in == null) {
            throw new IOException(SETTINGS_FILE + " not found on the class path nor at " + SETTINGS_PATH);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
    }

    /** A setting with "{server}" replaced by the server's URL; "" when absent. */
    private String setting(String key) {
        Object value = settings.get(key);
        return value == null ? "" : value.toString().trim().replace("{server}", url());
    }

    private int intSetting(String key) {
        String value = setting(key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private String digits(int n) {
        return randomText("0123456789", n);
    }

    private String randomText(String chars, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static JSONObject ok(JSONObject data) {
        return answer(CODE_SUCCESS, "成功", data);
    }

    private static JSONObject fail(String msg) {
        return answer(CODE_FAILURE, msg, null);
    }

    private static JSONObject answer(int code, String msg, JSONObject data) {
        JSONObject j = json("code", code, "msg", msg);
        if (data != null) {
            put(j, "data", data);
        }
        return j;
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(j, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return j;
    }

    private static void put(JSONObject j, String key, Object value) {
        try {
            j.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
