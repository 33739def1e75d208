// Stands in for the app's backend API server (not rebuilt here): a loopback HTTP server keeping users in memory.
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String latestVersion;
    private final SecureRandom random = new SecureRandom();
    private final String vendorSecret = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> passwords = new ConcurrentHashMap<>();   // phone -> password
    private final Map<String, String> tokens = new ConcurrentHashMap<>();      // login token -> phone
    private final Map<String, String> resetTokens = new ConcurrentHashMap<>(); // reset token -> phone
    private final Map<String, String> captchas = new ConcurrentHashMap<>();    // session id -> captcha
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();    // "reg:"/"forgot:" + phone -> code
    private final Map<String, String> lastSms = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final byte[] apk;
    private final byte[] voice;
    private volatile String lastCaptcha;

    private ApiServer(int port, String latestVersion) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.latestVersion = latestVersion;
        this.apk = makeApk(latestVersion);
        // AMR file of 5 s silence: the header, then 250 NO_DATA frames.
        ByteArrayOutputStream amr = new ByteArrayOutputStream();
        amr.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < 250; i++) amr.write(0x7C);
        this.voice = amr.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        });
        server.setExecutor(pool);
        server.start();
    }

    public static ApiServer start(int port, String latestVersion) {
        try {
            return new ApiServer(port, latestVersion);
        } catch (IOException e) {
            throw new UncheckedIOException("API stand-in cannot listen on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public String lastSms(String phone) {
        return lastSms.get(phone);
    }

    public String lastCaptcha() {
        return lastCaptcha;
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = start(port, args.length > 1 ? args[1] : "1.20");
        System.out.println("API stand-in at " + s.url() + " (latest version " + s.latestVersion + ")");
    }

    private void serve(HttpExchange ex) {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path + (p.isEmpty() ? "" : " " + join(p)));
            route(ex, path, p);
        } catch (Exception e) {
            try {
                json(ex, 500, ret(1099, "服务器内部错误: " + e, null));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/mall") || path.startsWith("/mall/")) {
            String goods = ex.getRequestURI() + (ex.getRequestURI().getRawQuery() == null ? "?" : "&") + "r=goods";
            page(ex, "商城", "<p><a href=\"" + esc(goods) + "\">商品列表</a></p>", p);
            return;
        }
        switch (path) {
            case "/app/pub/checkapp": json(ex, 200, checkApp(ex)); break;
            case "/app/user/online": json(ex, 200, online(ex)); break;
            case "/app/pub/login": json(ex, 200, login(p)); break;
            case "/app/pub/captcha": captcha(ex); break;
            case "/app/pub/sms": json(ex, 200, sms(ex, p, false)); break;
            case "/app/pub/forgotsms": json(ex, 200, sms(ex, p, true)); break;
            case "/app/pub/register": json(ex, 200, register(p)); break;
            case "/app/pub/forgot": json(ex, 200, forgot(p)); break;
            case "/app/pub/forgotupdate": json(ex, 200, forgotUpdate(p)); break;
            case "/app/pub/fastlogin": json(ex, 200, fastLogin(p)); break;
            case "/app/pub/splash": json(ex, 200, splash(p)); break;
            case "/app/index/index":
                page(ex, "首页", "<p><img src=\"/files/image.png\" alt=\"image\"></p><p><a href=\"/files/voice.amr\">语音</a></p>", p);
                break;
            case "/app/ranking/index": page(ex, "排行榜", "", p); break;
            case "/app/user/center": page(ex, "个人中心", "", p); break;
            case "/app/invoice/add": page(ex, "添加发票", "", p); break;
            case "/files/image.png": send(ex, 200, "image/png", image(64, 64, "IMG", 0)); break;
            case "/files/voice.amr": send(ex, 200, "audio/amr", voice); break;
            case "/files/app.apk": send(ex, 200, "application/vnd.android.package-archive", apk); break;
            case "/files/splash.png":
                if (!goodSize(p)) {
                    send(ex, 400, "text/plain; charset=utf-8", "bad width/height".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", image(num(p.get("width")), num(p.get("height")), "Shuilian", 0));
                }
                break;
            default:
                json(ex, 404, ret(404, "接口不存在: " + path, null));
        }
    }

    private JSONObject checkApp(HttpExchange ex) {
        String version = ex.getRequestHeaders().getFirst("version");
        if (empty(version)) return ret(1001, "缺少版本号", null);
        if (compareVersions(version, latestVersion) >= 0) return ret(1000, "已是最新版本", null);
        JSONObject u = new JSONObject(true);
        u.put("name", "发现新版本");
        u.put("version", latestVersion);
        u.put("size", apk.length);
        u.put("content", "<p>当前版本：" + esc(version) + "</p><p>最新版本：<b>" + esc(latestVersion) + "</b></p>");
        u.put("url", url() + "/files/app.apk");
        return ret(930, "有新版本可以升级", u);
    }

    private JSONObject online(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        String phone = phoneOf(ex);
        if (phone == null) return ret(920, "设备未登录", null);
        return ret(1000, "设备在线", user(token, phone));
    }

    private JSONObject login(Map<String, String> p) {
        String phone = p.get("phone"), pwd = p.get("pwd");
        if (empty(phone) || empty(pwd)) return ret(1001, "请输入手机号码和密码", null);
        if (!pwd.equals(passwords.get(phone))) return ret(1002, "手机号码或密码错误", null);
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        return ret(1000, "登录成功", user(token, phone));
    }

    private static JSONObject user(String token, String phone) {
        JSONObject u = new JSONObject(true);
        u.put("token", token);
        u.put("phone", phone);
        return u;
    }

    /** The user of the request's token header, or null. */
    private String phoneOf(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        return token == null ? null : tokens.get(token);
    }

    private void captcha(HttpExchange ex) throws IOException {
        String sid = session(ex);
        if (sid == null || !captchas.containsKey(sid)) {
            sid = UUID.randomUUID().toString().replace("-", "");
            ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/; HttpOnly");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        captchas.put(sid, code.toString());
        lastCaptcha = code.toString();
        System.out.println("[captcha] " + code);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        send(ex, 200, "image/png", image(100, 40, code.toString(), 6));
    }

    private JSONObject sms(HttpExchange ex, Map<String, String> p, boolean forgot) {
        String phone = p.get("phone"), code = p.get("code");
        if (!goodPhone(phone)) return ret(1001, "请输入正确的手机号码", null);
        if (empty(code)) return ret(1001, "请输入图形验证码", null);
        String sid = session(ex);
        String expected = sid == null ? "" : captchas.get(sid);
        if (empty(expected)) return ret(1002, "图形验证码已失效，请点击图片刷新", null);
        if (!expected.equalsIgnoreCase(code.trim())) return ret(1002, "图形验证码错误", null);
        if (forgot && !passwords.containsKey(phone)) return ret(1005, "该手机号码尚未注册", null);
        if (!forgot && passwords.containsKey(phone)) return ret(1004, "该手机号码已注册", null);
        captchas.put(sid, "");
        String sms = String.format("%06d", random.nextInt(1000000));
        smsCodes.put((forgot ? "forgot:" : "reg:") + phone, sms);
        lastSms.put(phone, sms);
        System.out.println("[SMS] to " + phone + ": 您的验证码是 " + sms);
        return ret(1000, "短信验证码已发送", "60");
    }

    private JSONObject register(Map<String, String> p) {
        String phone = p.get("phone"), pwd = p.get("pwd");
        if (!goodPhone(phone)) return ret(1001, "请输入正确的手机号码", null);
        if (empty(pwd)) return ret(1001, "请设置登录密码", null);
        if (empty(p.get("sms"))) return ret(1001, "请输入短信验证码", null);
        if (passwords.containsKey(phone)) return ret(1004, "该手机号码已注册", null);
        if (!smsCodes.remove("reg:" + phone, p.get("sms"))) return ret(1003, "短信验证码错误", null);
        passwords.put(phone, pwd);
        return ret(1000, "注册成功", null);
    }

    private JSONObject forgot(Map<String, String> p) {
        String phone = p.get("phone");
        if (empty(phone) || empty(p.get("sms"))) return ret(1001, "请输入手机号码和短信验证码", null);
        if (!passwords.containsKey(phone)) return ret(1005, "该手机号码尚未注册", null);
        if (!smsCodes.remove("forgot:" + phone, p.get("sms"))) return ret(1003, "短信验证码错误", null);
        String token = UUID.randomUUID().toString();
        resetTokens.put(token, phone);
        return ret(1000, "验证成功，请设置新密码", token);
    }

    private JSONObject forgotUpdate(Map<String, String> p) {
        String token = p.get("token"), password = p.get("password");
        if (empty(token) || empty(password)) return ret(1001, "请输入新密码", null);
        String phone = resetTokens.remove(token);
        if (phone == null) return ret(1003, "验证已失效，请重新验证手机号码", null);
        passwords.put(phone, password);
        return ret(1000, "密码修改成功", null);
    }

    private JSONObject fastLogin(Map<String, String> p) {
        String action = p.get("action"), phone = p.get("phone");
        if (!goodPhone(phone)) return ret(1001, "手机号码不正确", null);
        if ("init".equals(action)) {
            JSONArray configs = new JSONArray();
            for (String vendor : new String[]{"cmcc", "cucc", "ctcc"}) {
                JSONObject c = new JSONObject(true);
                c.put("vendorKey", vendor);
                c.put("vendorAccessId", vendor + "-" + port());
                c.put("vendorAccessSecret", vendorSecret);
                configs.add(c);
            }
            return ret(1000, "ok", configs);
        }
        if ("verify".equals(action)) {
            if (empty(p.get("accessCode"))) return ret(1001, "缺少授权码", null);
            return ret(1006, "本机号码认证失败，请使用账号和密码登录", null);
        }
        return ret(1001, "未知的操作", null);
    }

    private JSONObject splash(Map<String, String> p) {
        if (!goodSize(p)) return ret(1001, "屏幕尺寸不正确", null);
        int w = num(p.get("width")), h = num(p.get("height"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000;
        JSONObject s = new JSONObject(true);
        s.put("file", url() + "/files/splash.png?width=" + w + "&height=" + h);
        s.put("url", url() + "/app/index/index");
        s.put("openType", 1);
        s.put("showTime", 3);
        s.put("startTime", format.format(new Date(now - day)));
        s.put("endTime", format.format(new Date(now + 30 * day)));
        s.put("flag", "splash-" + w + "x" + h);
        return ret(1000, "ok", s);
    }

    private void page(HttpExchange ex, String title, String extra, Map<String, String> p) throws IOException {
        String phone = phoneOf(ex);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + (phone == null ? "未登录" : "用户：" + esc(phone)) + "</p>" + extra + "<ul>");
        for (Map.Entry<String, String> e : p.entrySet()) {
            b.append("<li>").append(esc(e.getKey())).append("：").append(esc(e.getValue())).append("</li>");
        }
        send(ex, 200, "text/html; charset=utf-8", b.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject ret(int code, String info, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("info", info);
        o.put("data", data);
        return o;
    }

    private static void json(HttpExchange ex, int status, JSONObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static String session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("SID")) return kv[1];
            }
        }
        return null;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static String join(Map<String, String> p) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            b.append(b.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return b.toString();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\D+"), y = b.trim().split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean goodPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** width and height parameters from 1 to 4096. */
    private static boolean goodSize(Map<String, String> p) {
        int w = num(p.get("width")), h = num(p.get("height"));
        return w >= 1 && h >= 1 && w <= 4096 && h <= 4096;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private byte[] image(int w, int h, String text, int noiseLines) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0xE3F2FD), w, h, new Color(0x90CAF9)));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < noiseLines; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, Math.min(h * 2 / 3, w * 3 / 2 / text.length()))));
        FontMetrics fm = g.getFontMetrics();
        int x = (w - fm.stringWidth(text)) / 2, y = (h - fm.getHeight()) / 2 + fm.getAscent();
        for (char c : text.toCharArray()) {
            g.setColor(new Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80)));
            g.drawString(String.valueOf(c), x, y);
            x += fm.charWidth(c);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] makeApk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(("net.teldator.shuilian " + version).getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("assets/payload.bin"));
        byte[] filler = new byte[300 * 1024];
        new Random(version.hashCode()).nextBytes(filler);
        zip.write(filler);
        zip.close();
        return out.toByteArray();
    }
}
