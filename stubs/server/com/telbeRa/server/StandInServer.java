// Stand-in for the servers the app talks to, which can't be had here: the shop's API (the
// BaseRequest server's account/sendCode, account/login, account/bindPushId, order/appAddOrder,
// share/copies) and WeChat's sign-in web API (/sns/oauth2/access_token, /sns/userinfo).
// One small HTTP server on 127.0.0.1; start() points the JVM's proxy settings at it, so the
// app's URLs stay as written. Every answer is computed from the request; refusals are status "0"
// with a msg (WeChat's: errcode and errmsg).
package com.telbeRa.server;

import com.google.gson.JsonObject;
import com.telbeRa.common.ApiClient;
import com.telbeRa.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
    /** the one WeChat user of this device */
    private static final String WEIXIN_USER = "wxuser";

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
    private final Set<String> usedAuthCodes = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, Map<String, String>> lastParams = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    private final AtomicInteger orders = new AtomicInteger();

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** starts on a free loopback port and sends the JVM's plain HTTP there */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        server.http.createContext("/", server::handle);
        server.http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** the code last texted to this number, as its owner reads it */
    public String smsCode(String mobileNumber) {
        return codes.get(mobileNumber);
    }

    /** the parameters of the last call of this path, such as "/app/share/copies" */
    public Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(ApiClient.readAll(exchange.getRequestBody())));
        lastParams.put(path, params);
        JsonObject answer;
        switch (path) {
            case "/app/account/sendCode": answer = sendCode(params); break;
            case "/app/account/login": answer = login(params); break;
            case "/app/account/bindPushId": answer = has(params, "pushId") ? ok(new JsonObject()) : refuse("缺少推送id"); break;
            case "/app/order/appAddOrder": answer = addOrder(params); break;
            case "/app/share/copies": answer = shareCopies(params); break;
            case "/sns/oauth2/access_token": answer = accessToken(params); break;
            case "/sns/userinfo": answer = userInfo(params); break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonObject sendCode(Map<String, String> params) {
        String number = params.get("mobileNumber");
        if (number == null || !number.matches("1\\d{10}")) {
            return refuse("手机号码格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(number, code);
        System.out.println("[SMS to " + number + "] 验证码 " + code);
        return ok(new JsonObject());
    }

    private JsonObject login(Map<String, String> params) {
        String key;
        if ("2".equals(params.get("type"))) {
            String number = params.get("mobileNumber");
            String code = codes.get(number);
            if (code == null || !code.equals(params.get("code"))) {
                return refuse("验证码错误");
            }
            codes.remove(number);
            key = "mobile:" + number;
        } else if ("1".equals(params.get("type"))) {
            if (!has(params, "unionId")) {
                return refuse("微信授权失败");
            }
            key = "weixin:" + params.get("unionId");
        } else {
            return refuse("不支持的登录方式");
        }
        JsonObject body = new JsonObject();
        body.addProperty("accountId", String.valueOf(100000 + Math.floorMod(key.hashCode(), 900000)));
        return ok(body);
    }

    private JsonObject addOrder(Map<String, String> params) {
        String accountId = params.get("accountId");
        if (!has(params, "accountId") || "0".equals(accountId)) {
            return refuse("请先登录");
        }
        if (!has(params, "mwebGroupProductId") || !has(params, "addressId")) {
            return refuse("请选择商品和收货地址");
        }
        String orderId = String.valueOf(20000 + orders.incrementAndGet());
        String payStr;
        if ("1".equals(params.get("payType"))) {
            JsonObject pay = new JsonObject();
            pay.addProperty("appid", "YOUR_WEIXIN_APP_ID");
            pay.addProperty("partnerid", "1900000109");
            pay.addProperty("prepayid", "wx" + orderId);
            pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.addProperty("package", "Sign=WXPay");
            pay.addProperty("sign", MD5Util.md5(pay.toString()).toUpperCase());
            payStr = pay.toString();
        } else {
            String order = "partner=\"2088000000000000\"&out_trade_no=\"" + orderId + "\"&subject=\"团购商品"
                    + params.get("mwebGroupProductId") + "\"&total_fee=\"0.01\"";
            payStr = order + "&sign=\"" + MD5Util.md5(order) + "\"&sign_type=\"MD5\"";
        }
        JsonObject body = new JsonObject();
        body.addProperty("orderId", orderId);
        body.addProperty("payStr", payStr);
        return ok(body);
    }

    private JsonObject shareCopies(Map<String, String> params) {
        String type = params.get("type");
        String id = params.get("id");
        String page = "http://shop.example:8083/yggGroupPurchaseApp/";
        if (("1".equals(type) || "2".equals(type)) && !has(params, "id")) {
            return refuse("分享的商品或团不存在");
        }
        JsonObject body = new JsonObject();
        if ("1".equals(type)) {
            body.addProperty("title", "好货拼团：商品" + id);
            body.addProperty("desc", "商品" + id + "正在拼团，一起买更便宜");
            body.addProperty("link", page + "product/productInfo?mwebGroupProductId=" + id);
        } else if ("2".equals(type)) {
            body.addProperty("title", "快来参加我的团" + id);
            body.addProperty("desc", "团" + id + "还差几人成团，快来一起拼");
            body.addProperty("link", page + "product/teamInfo?teamId=" + id);
        } else {
            body.addProperty("title", "拼团商城");
            body.addProperty("desc", "天天拼团，好货低价");
            body.addProperty("link", page + "product/appHomeList");
        }
        body.addProperty("imgUrl", "http://shop.example:8083/images/share/" + type + "/" + id + ".png");
        return ok(body);
    }

    private JsonObject accessToken(Map<String, String> params) {
        String code = params.get("code");
        if (!has(params, "appid") || !has(params, "secret") || !has(params, "code")
                || !"authorization_code".equals(params.get("grant_type"))) {
            return weixinError(40029, "invalid code");
        }
        // Any non-empty code not seen before is taken here, whereas WeChat's own endpoint answers
        // 40029 for a code it never issued; a repeated code gets 40163 here as there.
        if (!usedAuthCodes.add(code)) {
            return weixinError(40163, "code been used");
        }
        String openid = "o" + MD5Util.md5(params.get("appid") + ":" + WEIXIN_USER).substring(0, 27);
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens kept here never expire, though the answer says expires_in 7200, after which
        // WeChat's own tokens stop working.
        tokens.put(token, openid);
        JsonObject answer = new JsonObject();
        // Unlike WeChat's reply, this answer carries no refresh_token, so a caller that reads one
        // gets nothing.
        answer.addProperty("access_token", token);
        answer.addProperty("expires_in", 7200);
        answer.addProperty("openid", openid);
        answer.addProperty("scope", "snsapi_userinfo");
        answer.addProperty("unionid", unionId());
        return answer;
    }

    private JsonObject userInfo(Map<String, String> params) {
        String openid = tokens.get(params.get("access_token"));
        if (openid == null || !openid.equals(params.get("openid"))) {
            return weixinError(40001, "invalid credential, access_token is invalid");
        }
        // WeChat's userinfo also gives fields such as sex, province, city and country; this answer
        // has only openid, nickname, headimgurl and unionid.
        JsonObject answer = new JsonObject();
        answer.addProperty("openid", openid);
        answer.addProperty("nickname", "微信用户" + unionId().substring(1, 5));
        answer.addProperty("headimgurl", "http://wx.example/head/" + unionId() + "/132");
        answer.addProperty("unionid", unionId());
        return answer;
    }

    private static String unionId() {
        return "u" + MD5Util.md5(WEIXIN_USER).substring(0, 27);
    }

    private static boolean has(Map<String, String> params, String key) {
        return params.get(key) != null && !params.get(key).isEmpty();
    }

    private static JsonObject ok(JsonObject body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("msg", "ok");
        answer.add("body", body);
        return answer;
    }

    private static JsonObject refuse(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject weixinError(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", code);
        answer.addProperty("errmsg", msg);
        return answer;
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
