/*
 * Stand-in for the app's API server (https://api.example/api/...), which can't be had.
 * A small in-memory server on the JDK's HttpsServer, bound to 127.0.0.1 on a free port, with a
 * certificate for api.example that the JDK's keytool makes once per run. The app reaches it through
 * a proxy on another free port, which proxyThisJvm sets as the JVM's HTTP and HTTPS proxy: it joins
 * CONNECT api.example:443 to the server and refuses the rest. Users and walking groups come from a
 * JSON state file; red packets, their shares and withdrawals are made by the requests. Every reply
 * is computed from that state.
 */
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiServer {
    private static class User { int id, steps; String unionid, openid, nick, sex, img, token; long money; double x, y; }
    private static class Packet { int id, num; User sender; String title, address, time; long money; double x, y; final List<Share> shares = new ArrayList<>(); }
    private static class Share { int id, openSeq; Packet packet; User user; long money; String openTime; }
    private static class Withdrawal { User user; long money; String time; }
    private static class Group { int id; String name; final List<User> members = new ArrayList<>(); }
    private interface Api { JSONObject call(User u, Map<String, String> f) throws JSONException; }

    private final List<User> users = new ArrayList<>();
    private final List<Packet> packets = new ArrayList<>();
    private final List<Share> shares = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    private int openSeq;
    private HttpsServer server;
    private ServerSocket proxy;
    private static SSLContext tls;

    /** Starts on 127.0.0.1:0 with the state in stateFile, or the shipped state if null or missing. */
    public static ApiServer start(String stateFile) {
        try {
            InputStream in = stateFile != null && new File(stateFile).isFile() ? new FileInputStream(stateFile)
                    : ApiServer.class.getResourceAsStream("/example/api/state.json");
            if (in == null) throw new IOException("no /example/api/state.json on the class path");
            ApiServer s = new ApiServer();
            try (in) {
                s.load(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            s.listen();
            return s;
        } catch (IOException | JSONException | GeneralSecurityException e) {
            throw new IllegalStateException("ApiServer: " + e.getMessage(), e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? args[0] : null).port());
    }

    /** The proxy's port. */
    public int port() {
        return proxy.getLocalPort();
    }

    /** Points this JVM's HTTP and HTTPS proxy at this server, and trusts its certificate alone. */
    public ApiServer proxyThisJvm() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return this;
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }

    /** A key pair and certificate for api.example, made by keytool, as both key and trust. */
    private static synchronized SSLContext tls() throws IOException, GeneralSecurityException {
        if (tls == null) {
            File file = File.createTempFile("api.example", ".p12");
            file.delete();
            file.deleteOnExit();
            char[] pass = "api.example".toCharArray();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "api.example", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=api.example",
                    "-ext", "SAN=dns:api.example", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(pass)).inheritIO().start();
            try {
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, pass);
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("api.example", keys.getCertificate("api.example"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            tls = context;
        }
        return tls;
    }

    /** Joins each CONNECT api.example:443 to the HTTPS server; any other request gets 502. */
    private void tunnel(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT api.example:443 ")) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket origin = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Thread back = new Thread(() -> {
                    try (client) {
                        origin.getInputStream().transferTo(out);
                    } catch (IOException ignored) {
                    }
                });
                back.setDaemon(true);
                back.start();
                in.transferTo(origin.getOutputStream());
            }
        } catch (IOException ignored) {
        }
    }

    private void load(JSONObject state) throws JSONException {
        JSONArray us = state.optJSONArray("users");
        for (int i = 0; us != null && i < us.length(); i++) {
            JSONObject o = us.getJSONObject(i);
            User u = newUser(o.getString("unionid"), o.optString("openid", ""));
            u.nick = o.optString("nick_name", u.nick);
            u.sex = o.optString("sex", "0");
            u.img = o.optString("headimgurl", "");
            Long m = cents(o.optString("money", "0"));
            u.money = m == null ? 0 : m;
            u.token = o.optString("token", null);
            u.x = o.optDouble("x", 0);
            u.y = o.optDouble("y", 0);
        }
        JSONArray gs = state.optJSONArray("groups");
        for (int i = 0; gs != null && i < gs.length(); i++) {
            JSONObject o = gs.getJSONObject(i);
            Group g = new Group();
            g.id = o.getInt("id");
            g.name = o.getString("name");
            JSONArray ms = o.optJSONArray("members");
            for (int j = 0; ms != null && j < ms.length(); j++) {
                User u = byUnionid(ms.getString(j));
                if (u != null) g.members.add(u);
            }
            groups.add(g);
        }
    }

    private void listen() throws IOException, GeneralSecurityException {
        Map<String, Api> r = new LinkedHashMap<>();
        r.put("user/userinfo", (u, f) -> ok(new JSONObject().put("money", money(u.money)).put("nick_name", u.nick)
                .put("sex", u.sex).put("headimgurl", u.img).put("id", u.id)));
        r.put("yuebu/bushu", this::bushu);
        r.put("hongbao/open_hongbao", this::open);
        r.put("hongbao/shou_hongbao", this::received);
        r.put("hongbao/fasong_hongbao", this::sent);
        r.put("hongbao/get_hongbao", this::openers);
        r.put("hongbao/hongbao_add", this::add);
        r.put("money/carry_money", this::carry);
        r.put("money/carry_list", (u, f) -> {
            JSONArray a = new JSONArray();
            for (int i = withdrawals.size() - 1; i >= 0; i--) {
                Withdrawal w = withdrawals.get(i);
                if (w.user == u) a.put(new JSONObject().put("money", money(w.money)).put("create_time", w.time));
            }
            return ok(a);
        });
        r.put("money/money_info", (u, f) -> ok(new JSONObject().put("money", money(u.money))));
        r.put("yuebu/yuebu_list", (u, f) -> {
            JSONArray a = new JSONArray();
            for (Group g : groups) {
                if (g.members.contains(u)) a.put(new JSONObject().put("id", g.id).put("name", g.name).put("num", g.members.size()));
            }
            return ok(a);
        });
        r.put("yuebu/yuebu_join_list", (u, f) -> {
            JSONArray a = new JSONArray();
            for (Group g : groups) {
                if (String.valueOf(g.id).equals(f.get("id"))) {
                    for (User m : g.members) a.put(new JSONObject().put("headimgurl", m.img).put("nick_name", m.nick));
                }
            }
            return ok(a);
        });
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/api/login/login", ex -> serve(ex, this::login, false));
        for (Map.Entry<String, Api> e : r.entrySet()) {
            server.createContext("/api/" + e.getKey(), ex -> serve(ex, e.getValue(), true));
        }
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (IOException ignored) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(HttpExchange ex, Api api, boolean needsUser) throws IOException {
        String reply;
        try {
            Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                User u = needsUser ? byToken(f.get("token")) : null;
                reply = (needsUser && u == null ? msg("请先登录") : api.call(u, f)).toString();
            }
        } catch (JSONException e) {
            reply = "{\"msg\":\"服务器错误\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject login(User none, Map<String, String> f) throws JSONException {
        String unionid = f.getOrDefault("unionid", "");
        if (unionid.isEmpty()) return msg("登录失败");
        User u = byUnionid(unionid);
        if (u == null) u = newUser(unionid, f.getOrDefault("openid", ""));
        // 已登录过的用户沿用原 token，两次登录不会让先打开的页面失效
        if (u.token == null) u.token = UUID.randomUUID().toString().replace("-", "");
        return msg("登录成功").put("token", u.token).put("data", new JSONObject().put("nick_name", u.nick).put("sex", u.sex)
                .put("walking_num", u.steps).put("status", "1").put("money", money(u.money)).put("headimgurl", u.img));
    }

    private JSONObject bushu(User u, Map<String, String> f) throws JSONException {
        u.steps = integer(f.get("num"));
        Double x = number(f.get("x")), y = number(f.get("y"));
        if (x != null && y != null) {
            u.x = x;
            u.y = y;
        }
        List<JSONObject> near = new ArrayList<>();
        for (Packet p : packets) {
            Share mine = shareOf(p, u);
            boolean left = p.shares.size() < p.num;
            if (mine == null ? !left : mine.openTime != null) continue;
            int juli = distance(u.y, u.x, p.y, p.x);
            if (mine == null && juli <= 10) mine = grant(p, u);
            near.add(new JSONObject().put("hongbao_id", p.id).put("hid", mine == null ? 0 : mine.id).put("juli", juli)
                    .put("title", p.title).put("x", String.valueOf(p.x)).put("y", String.valueOf(p.y)).put("img", p.sender.img));
        }
        // 由近到远
        near.sort(Comparator.comparingInt(o -> o.optInt("juli")));
        return ok(new JSONArray(near));
    }

    private Share grant(Packet p, User u) {
        Share s = new Share();
        s.id = shares.size() + 1;
        s.packet = p;
        s.user = u;
        long each = p.money / p.num;
        s.money = p.shares.size() == p.num - 1 ? p.money - each * (p.num - 1) : each;
        p.shares.add(s);
        shares.add(s);
        return s;
    }

    private JSONObject open(User u, Map<String, String> f) throws JSONException {
        Share s = null;
        for (Share x : shares) {
            if (String.valueOf(x.id).equals(f.get("hongbao_id")) && x.user == u) s = x;
        }
        if (s == null) return msg("红包不存在");
        if (s.openTime != null) return msg("红包已领取");
        s.openTime = now();
        s.openSeq = ++openSeq;
        u.money += s.money;
        return msg("恭喜您抢到" + money(s.money) + "元");
    }

    private JSONObject received(User u, Map<String, String> f) throws JSONException {
        boolean opened = "2".equals(f.get("type"));
        List<Share> list = new ArrayList<>();
        for (Share s : shares) {
            if (s.user == u && (s.openTime != null) == opened) list.add(s);
        }
        JSONArray a = new JSONArray();
        if (!opened) {
            for (Share s : list) {
                a.put(new JSONObject().put("id", s.id).put("money", money(s.money)).put("title", s.packet.title)
                        .put("headimgurl", s.packet.sender.img));
            }
            return ok(new JSONObject().put("data", a));
        }
        list.sort((p, q) -> q.openSeq - p.openSeq);
        long total = 0;
        for (Share s : list) {
            total += s.money;
            a.put(new JSONObject().put("money", money(s.money)).put("title", s.packet.title).put("open_time", s.openTime));
        }
        return ok(new JSONObject().put("total", money(total)).put("num", list.size()).put("data", a));
    }

    private JSONObject sent(User u, Map<String, String> f) throws JSONException {
        JSONArray a = new JSONArray();
        long total = 0;
        for (int i = packets.size() - 1; i >= 0; i--) {
            Packet p = packets.get(i);
            if (p.sender != u) continue;
            total += p.money;
            a.put(new JSONObject().put("id", p.id).put("money", money(p.money)).put("title", p.title).put("create_time", p.time));
        }
        return ok(new JSONObject().put("total", money(total)).put("num", a.length()).put("data", a));
    }

    private JSONObject openers(User u, Map<String, String> f) throws JSONException {
        List<Share> list = new ArrayList<>();
        for (Share s : shares) {
            if (s.openTime != null && String.valueOf(s.packet.id).equals(f.get("id"))) list.add(s);
        }
        list.sort((p, q) -> p.openSeq - q.openSeq);
        JSONArray a = new JSONArray();
        for (Share s : list) {
            a.put(new JSONObject().put("headimgurl", s.user.img).put("money", money(s.money)).put("open_time", s.openTime)
                    .put("nick_name", s.user.nick));
        }
        return ok(a);
    }

    private JSONObject add(User u, Map<String, String> f) throws JSONException {
        String title = f.getOrDefault("title", "").trim();
        Long m = cents(f.get("money"));
        Double x = number(f.get("x")), y = number(f.get("y"));
        int num = integer(f.get("num"));
        if (title.isEmpty() || m == null || m <= 0 || num < 1 || x == null || y == null) return msg("红包信息不完整");
        Packet p = new Packet();
        p.id = packets.size() + 1;
        p.sender = u;
        p.title = title;
        p.money = m;
        p.num = num;
        p.x = x;
        p.y = y;
        p.address = f.getOrDefault("address", "");
        p.time = now();
        packets.add(p);
        return msg("发送成功");
    }

    private JSONObject carry(User u, Map<String, String> f) throws JSONException {
        Long m = cents(f.get("money"));
        if (m == null || m <= 0) return msg("提现金额不正确");
        if (m > u.money) return msg("余额不足");
        u.money -= m;
        Withdrawal w = new Withdrawal();
        w.user = u;
        w.money = m;
        w.time = now();
        withdrawals.add(w);
        return msg("提现成功");
    }

    private User newUser(String unionid, String openid) {
        User u = new User();
        u.id = users.size() + 1;
        u.unionid = unionid;
        u.openid = openid;
        u.nick = "用户" + u.id;
        u.sex = "0";
        u.img = "";
        users.add(u);
        return u;
    }

    private User byUnionid(String unionid) {
        for (User u : users) if (u.unionid.equals(unionid)) return u;
        return null;
    }

    private User byToken(String token) {
        for (User u : users) if (u.token != null && u.token.equals(token)) return u;
        return null;
    }

    private static Share shareOf(Packet p, User u) {
        for (Share s : p.shares) if (s.user == u) return s;
        return null;
    }

    private static JSONObject msg(String text) throws JSONException {
        return new JSONObject().put("msg", text);
    }

    private static JSONObject ok(Object result) throws JSONException {
        return msg("ok").put("result", result);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            String v = kv.substring(i + 1);
            try {
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not encoded: keep the raw text
            }
            m.put(kv.substring(0, i), v);
        }
        return m;
    }

    /** Two decimals in cents, or null if not a number. */
    private static Long cents(String s) {
        try {
            return new BigDecimal(s.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Double number(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Great-circle distance in metres, rounded. */
    private static int distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a))));
    }
}
