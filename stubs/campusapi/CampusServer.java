/*
 * Stand-in for the campus API server (the server that commands the bikes' locks) and for the
 * Aliyun OSS bucket the app uploads photos to. It is not the real server: every answer is
 * computed from in-memory state, seeded from stubs/campusapi/seed.json, and from the request.
 * It is a proxy for any host: it answers absolute-form requests and CONNECT tunnels, which it
 * ends with TLS under a certificate made for *.campusbike.example at the first start, so the app
 * keeps its own URLs (https://api-a.campusbike.example/...) and reaches it through the JVM's
 * http(s).proxyHost and http(s).proxyPort. Billing it cannot confirm (Alipay / WeChat) stays unpaid until a test calls
 * markPaid(orderId).
 */
package campusapi;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The campus API stand-in. Tests call start(), then smsCode / tokenFor / markPaid as the phone
 * and the payment channels would; main(String[]) runs it alone on a given port.
 */
public class CampusServer {
    static final String SEED = "stubs/campusapi/seed.json";
    static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts", "https.proxyHost",
            "https.proxyPort"};
    static final char[] KEY_PASS = "campusapi".toCharArray();
    static File keyStore;

    interface Api {
        Object call(Req r) throws Exception;
    }

    /** One API request: its parameters (query and body) and the logged-in user. */
    static class Req {
        Map<String, String> p;
        Map<String, String> u;

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom rnd = new SecureRandom();
    final Map<String, Api> api = new HashMap<>();
    HttpServer server;
    HttpsServer tls;
    ServerSocket front;
    ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "campusapi");
        t.setDaemon(true);
        return t;
    });
    boolean proxySet;
    String[] oldProxy = new String[PROXY_KEYS.length];
    long offset;

    String base, ossHost, bucket;
    BigDecimal deposit;
    double radius, lowBattery;
    JsonObject seed;
    List<Map<String, String>> schools, users, bikes, stops, rides, runTiers, pauseTiers, products, coupons,
            messages, finance, faults = new ArrayList<>(), orders = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>(), tokens = new HashMap<>(), sts = new HashMap<>();
    final Map<String, Long> smsTimes = new HashMap<>();
    final Map<String, byte[]> objects = new LinkedHashMap<>();
    int ids = 5000;

    // ---------------------------------------------------------------- public API for tests

    /** Loads the seed, listens on 127.0.0.1 on a free port and routes the JVM's HTTP and HTTPS through it. */
    public static CampusServer start() throws IOException {
        CampusServer s = new CampusServer(0);
        String[] values = {"127.0.0.1", "" + s.port(), "", "127.0.0.1", "" + s.port()};
        for (int i = 0; i < PROXY_KEYS.length; i++) {
            s.oldProxy[i] = System.getProperty(PROXY_KEYS[i]);
            System.setProperty(PROXY_KEYS[i], values[i]);
        }
        s.proxySet = true;
        return s;
    }

    CampusServer(int port) throws IOException {
        load();
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        for (HttpServer listener : new HttpServer[]{server, tls}) {
            listener.createContext("/", this::handle);
            listener.setExecutor(pool);
            listener.start();
        }
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::accept);
    }

    public int port() {
        return front.getLocalPort();
    }

    /** Stops listening and puts the proxy properties back as they were. */
    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        tls.stop(0);
        pool.shutdown();
        if (proxySet) {
            for (int i = 0; i < PROXY_KEYS.length; i++) {
                if (oldProxy[i] == null) System.clearProperty(PROXY_KEYS[i]);
                else System.setProperty(PROXY_KEYS[i], oldProxy[i]);
            }
        }
    }

    /** The proxy's door: a CONNECT tunnel goes on to the TLS listener, any other request to the plain one. */
    void accept() {
        while (true) {
            Socket client;
            try {
                client = front.accept();
            } catch (IOException closed) {
                return;
            }
            pool.execute(() -> {
                try {
                    InputStream in = client.getInputStream();
                    byte[] method = in.readNBytes(8);
                    boolean connect = new String(method, StandardCharsets.US_ASCII).equals("CONNECT ");
                    Socket target = new Socket("127.0.0.1", (connect ? tls : server).getAddress().getPort());
                    if (connect) {
                        // the rest of the CONNECT head, up to its empty line
                        for (int n = 0, c; n < 4 && (c = in.read()) >= 0; ) n = c == '\r' || c == '\n' ? n + 1 : 0;
                        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    } else {
                        target.getOutputStream().write(method);
                    }
                    pool.execute(() -> pipe(target, client));
                    pipe(client, target);
                } catch (IOException e) {
                    try {
                        client.close();
                    } catch (IOException ignored) {
                    }
                }
            });
        }
    }

    /** Copies one way until either side ends, then closes both. */
    static void pipe(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    /** TLS under a key made once per run by the JDK's keytool, for the app's hosts. */
    static SSLContext tlsContext() throws IOException {
        try {
            if (keyStore == null) {
                File file = File.createTempFile("campusapi", ".p12");
                file.delete();
                file.deleteOnExit();
                Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(KEY_PASS),
                        "-alias", "api", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=*.campusbike.example",
                        "-ext", "SAN=dns:*.campusbike.example").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (p.waitFor() != 0) throw new IOException("keytool failed");
                keyStore = file;
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                ks.load(in, KEY_PASS);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, KEY_PASS);
            // the first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters
            // the JDK's own TLS cannot start with
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The last SMS code sent to this phone (what the phone would show), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Logs the user of this phone in (creating a new user for an unknown phone); returns the token. */
    public synchronized String tokenFor(String phone) {
        return newToken(userFor(phone));
    }

    /** Confirms a payment the app started (deposit, recharge or deposit-free card), as the channel would. */
    public synchronized void markPaid(String orderId) {
        Map<String, String> o = find(orders, "order_id", orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (o.get("status").equals("1")) return;
        o.put("status", "1");
        Map<String, String> u = find(users, "phone", o.get("phone"));
        Map<String, String> pr = find(products, "p_id", o.get("p_id"));
        switch (o.get("kind")) {
            case "deposit":
                u.put("is_deposit", "1");
                u.put("deposit_money", o.get("amount"));
                log(u, "3", o.get("amount"), "缴纳押金");
                break;
            case "card":
                long from = Math.max(now(), lng(u.get("card_end")));
                u.put("card_end", "" + (from + lng(pr.get("day")) * 86400));
                u.put("is_deposit", "1");
                log(u, "5", o.get("amount"), "购买" + pr.get("day") + "天免押金卡");
                break;
            default:
                credit(u, money(pr.get("real_price")), "账户充值");
                if (money(pr.get("give_money")).signum() > 0) credit(u, money(pr.get("give_money")), "充值赠送");
        }
    }

    /** The id of the newest payment order (paid or not) the user of this phone started, or null. */
    public synchronized String lastOrder(String phone) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).get("phone").equals(phone)) return orders.get(i).get("order_id");
        }
        return null;
    }

    /** A copy of the user's record (is_real, is_deposit, deposit_money, money, ...), or null. */
    public synchronized Map<String, String> user(String phone) {
        Map<String, String> u = find(users, "phone", phone);
        return u == null ? null : new LinkedHashMap<>(refresh(u));
    }

    /** Sets one field of a bike (e.g. "status" "1" when its lock comes online). */
    public synchronized void setBike(String number, String key, String value) {
        find(bikes, "number", number).put(key, value);
    }

    /** Moves the server's clock forward, so rides and pauses last longer. */
    public synchronized void advance(long seconds) {
        offset += seconds;
    }

    /** Bytes of an uploaded OSS object by its key, or null. */
    public synchronized byte[] object(String key) {
        return objects.get(bucket + "/" + key);
    }

    /** Fault reports received (f_id, phone, number, type, img_url, remarks, time). */
    public synchronized List<Map<String, String>> faults() {
        return new ArrayList<>(faults);
    }

    /** Runs the stand-in alone: java ... campusapi.CampusServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        CampusServer s = new CampusServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("campus API stand-in on 127.0.0.1:" + s.port() + " (use it as an HTTP and HTTPS proxy)");
    }

    // ---------------------------------------------------------------- seed

    void load() throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(SEED), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        base = seed.get("base_url").getAsString();
        ossHost = seed.get("oss_host").getAsString();
        bucket = seed.get("oss_bucket").getAsString();
        deposit = money(seed.get("deposit").getAsString());
        radius = Double.parseDouble(seed.get("radius_m").getAsString());
        lowBattery = Double.parseDouble(seed.get("low_battery").getAsString());
        long t = now();
        schools = list("schools");
        users = list("users");
        bikes = list("bikes");
        stops = list("stops");
        rides = list("rides");
        runTiers = list("prices_run");
        pauseTiers = list("prices_pause");
        products = list("products");
        coupons = list("coupons");
        messages = list("messages");
        finance = list("finance");
        for (Map<String, String> u : users) {
            u.put("card_end", "");
            u.put("id_number", "");
        }
        for (Map<String, String> r : rides) {
            r.put("start", "" + (t - lng(r.remove("start_ago")) * 60));
            String end = r.remove("end_ago"), pause = r.remove("pause_ago");
            r.put("end", end == null ? "" : "" + (t - lng(end) * 60));
            r.put("pause_start", pause == null ? "" : "" + (t - lng(pause) * 60));
            r.put("last_lat", find(bikes, "number", r.get("number")).get("lat"));
            r.put("last_lon", find(bikes, "number", r.get("number")).get("lon"));
        }
        for (Map<String, String> p : products) {
            p.put("create_time", "" + (t - 30 * 86400));
            p.put("update_time", "" + (t - 30 * 86400));
        }
        for (Map<String, String> c : coupons) {
            c.put("start_active_time", "" + (t + lng(c.remove("start_days")) * 86400));
            c.put("end_active_time", "" + (t + lng(c.remove("end_days")) * 86400));
            c.put("use_time", c.get("status").equals("1") ? "" + (t - 86400) : "");
        }
        for (Map<String, String> m : messages) {
            m.put("create_time", "" + (t - lng(m.remove("ago")) * 60));
        }
        // Balance after each entry, walking back from each user's balance today.
        finance.sort(Comparator.comparingLong(f -> -lng(f.get("ago"))));
        Map<String, BigDecimal> running = new HashMap<>();
        for (int i = finance.size() - 1; i >= 0; i--) {
            Map<String, String> f = finance.get(i);
            String phone = f.get("phone");
            BigDecimal bal = running.computeIfAbsent(phone, k -> money(find(users, "phone", k).get("money")));
            f.put("f_id", "" + (i + 1));
            f.put("time", "" + (t - lng(f.remove("ago")) * 60));
            f.put("price", bal.toPlainString());
            if (f.get("type").equals("1") || f.get("type").equals("2")) running.put(phone, bal.subtract(money(f.get("money"))));
        }
    }

    List<Map<String, String>> list(String name) {
        List<Map<String, String>> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(name)) {
            Map<String, String> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) m.put(f.getKey(), f.getValue().getAsString());
            out.add(m);
        }
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) {
        try {
            synchronized (this) {
                dispatch(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", ("" + e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    void dispatch(HttpExchange ex) throws Exception {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
        }
        host = host.toLowerCase(Locale.ROOT);
        String path = uri.getRawPath();
        if ((host.equals(ossHost) || host.endsWith("." + ossHost)) && ex.getRequestMethod().equals("PUT")) {
            oss(ex, host, path);
            return;
        }
        String low = path.toLowerCase(Locale.ROOT);
        Map<String, String> params = params(ex);
        if (low.startsWith("/api/problem/index")) {
            problemPage(ex, params);
        } else if (low.startsWith("/static/")) {
            byte[] png = image(low.substring(8));
            send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
        } else if (low.equals("/download/campusbike-" + ver("version") + ".apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk());
        } else if (low.equals("/share")) {
            html(ex, 200, seedText("share", "name"), seedText("share", "describe"));
        } else if (low.equals("/stub/sms")) {
            String code = smsCodes.get(params.get("phone"));
            json(ex, code == null ? err("1", "没有发给该号码的验证码") : ok(m("phone", params.get("phone"), "code", code)));
        } else if (low.startsWith("/api/") && api.containsKey(low.substring(5))) {
            String key = low.substring(5);
            Req r = new Req();
            r.p = params;
            if (!key.startsWith("login/")) {
                String phone = tokens.get(r.p("token"));
                if (phone == null) {
                    json(ex, err("203", "登录已失效，请重新登录"));
                    return;
                }
                r.u = refresh(find(users, "phone", phone));
                track(r);
            }
            json(ex, api.get(key).call(r));
        } else {
            json(ex, 404, err("404", "接口不存在: " + path));
        }
    }

    Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), m);
        form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), m);
        return m;
    }

    static void form(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    void json(HttpExchange ex, Object o) throws IOException {
        json(ex, 200, o);
    }

    void json(HttpExchange ex, int status, Object o) throws IOException {
        send(ex, status, "application/json;charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    void html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        send(ex, status, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- JSON helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return ok("ok", data);
    }

    static Map<String, Object> ok(String msg, Object data) {
        return m("error_code", "0", "msg", msg, "data", data);
    }

    static Map<String, Object> err(String code, String msg) {
        return m("error_code", code, "msg", msg);
    }

    static Map<String, Object> pick(Map<String, String> src, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, src.get(k) == null ? "" : src.get(k));
        return m;
    }

    // ---------------------------------------------------------------- routes

    void routes() {
        api.put("login/getsmscode", this::smsSend);
        api.put("login/index", this::login);
        api.put("login/version", r -> ok(m("version", ver("version"), "name", ver("name"),
                "url", base + "download/campusbike-" + ver("version") + ".apk", "content", "新版本 " + ver("name"))));
        api.put("login/is_exhibition", r -> {
            List<String> urls = new ArrayList<>();
            for (int i = 1; i <= seed.getAsJsonArray("carousel").size(); i++) urls.add(base + "static/guide" + i + ".png");
            return ok(m("number", "" + urls.size(), "url", urls));
        });
        api.put("user/myinfo", r -> ok(userData(r.u)));
        api.put("user/info", r -> ok(userData(r.u)));
        api.put("user/getschool", r -> ok(m("list", schools)));
        api.put("user/authentication", this::authenticate);
        api.put("user/financelog", this::financeLog);
        api.put("user/triplist", this::tripList);
        api.put("user/couponlist", this::couponList);
        api.put("order/deposit", r -> depositOrder(r, "1"));
        api.put("order/wdeposit", r -> depositOrder(r, "2"));
        api.put("order/depositapply", this::refund);
        api.put("order/product", this::productOrder);
        api.put("product/getlist", r -> {
            String type = r.p("type").equals("3") ? "3" : "1";
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> p : products) if (p.get("type").equals(type)) out.add(p);
            return ok(m("list", out));
        });
        api.put("news/getlist", this::newsList);
        api.put("news/delnews", r -> {
            Map<String, String> n = mine(messages, r, "n_id", r.p("n_id"));
            if (n == null) return err("1", "消息不存在");
            messages.remove(n);
            return ok("删除成功", m("n_id", n.get("n_id")));
        });
        api.put("news/getcount", r -> {
            int c = 0;
            for (Map<String, String> n : messages) if (n.get("phone").equals(r.u.get("phone")) && n.get("read").equals("0")) c++;
            return ok(m("count", "" + c));
        });
        api.put("share/index", r -> ok(m("img_url", base + "static/share.png", "name", seedText("share", "name"),
                "describe", seedText("share", "describe"), "share_url", base + "share?u=" + r.u.get("u_id"))));
        api.put("file/authorization", this::stsIssue);
        api.put("fault/add", this::faultAdd);
        api.put("vehicle/stoplist", r -> near(r, stops, "s_id", "name", "lat", "lon", "radius"));
        api.put("vehicle/getlist", r -> near(r, bikes, "number", "lat", "lon", "voltage", "total_voltage", "status"));
        api.put("cycling/start", this::startRide);
        api.put("cycling/index", r -> {
            Map<String, String> ride = active(r.u);
            return ok(m("code", ride == null ? "200" : ride.get("status").equals("1") ? "501" : "502",
                    "c_id", ride == null ? "" : ride.get("c_id")));
        });
        api.put("cycling/getinfo", r -> {
            Map<String, String> ride = mine(rides, r, "c_id", r.p("id"));
            if (ride == null) return err("1", "订单不存在");
            Map<String, Object> d = rideData(ride);
            d.put("total_mil", "" + (lng(find(bikes, "number", ride.get("number")).get("total_mil"))
                    + (ride.get("status").equals("0") ? 0 : lng(ride.get("mil")))));
            return ok(d);
        });
        api.put("cycling/price", r -> ok(m("list1", runTiers, "list2", pauseTiers)));
        api.put("cycling/suspend", r -> pause(r, true));
        api.put("cycling/stopsuspend", r -> pause(r, false));
        api.put("cycling/end", this::endRide);
        api.put("cycling/paymentinfo", r -> {
            Map<String, String> ride = mine(rides, r, "c_id", r.p("id"));
            if (ride == null) return err("1", "订单不存在");
            if (!ride.get("status").equals("0")) return err("1", "行程尚未结束");
            Map<String, Object> d = rideData(ride);
            d.put("balance", r.u.get("money"));
            return ok(d);
        });
        api.put("cycling/payment", this::pay);
        api.put("cycling/is_bluetooth", r -> {
            Map<String, String> b = bike(r.p("number"));
            if (b == null) return err("1", "车辆编号不存在");
            return ok(m("code", b.get("status").equals("0") ? "201" : "200", "number", b.get("number")));
        });
    }

    // ---------------------------------------------------------------- login and user

    Object smsSend(Req r) {
        String phone = r.p("phone");
        if (!phone.matches("1\\d{10}")) return err("101", "手机号码格式不正确");
        int len = 4 + rnd.nextInt(3);
        String code = String.format("%0" + len + "d", rnd.nextInt((int) Math.pow(10, len)));
        smsCodes.put(phone, code);
        smsTimes.put(phone, now());
        return ok("验证码已发送", m("phone", phone));
    }

    Object login(Req r) {
        String phone = r.p("phone"), code = smsCodes.get(phone);
        if (code == null || !code.equals(r.p("code"))) return err("102", "验证码错误");
        smsCodes.remove(phone);
        if (now() - smsTimes.get(phone) > 300) return err("103", "验证码已过期，请重新获取");
        Map<String, String> u = userFor(phone);
        Map<String, Object> d = userData(u);
        d.put("token", newToken(u));
        return ok("登录成功", d);
    }

    Map<String, String> userFor(String phone) {
        Map<String, String> u = find(users, "phone", phone);
        if (u == null) {
            u = new LinkedHashMap<>();
            String[] kv = {"u_id", "" + (users.size() + 1), "phone", phone, "name", "", "gender", "0", "identity_type", "",
                    "is_real", "0", "is_deposit", "0", "deposit_money", "0.00", "money", "0.00", "school_code", "",
                    "status", "1", "card_end", "", "id_number", ""};
            for (int i = 0; i < kv.length; i += 2) u.put(kv[i], kv[i + 1]);
            users.add(u);
        }
        return u;
    }

    String newToken(Map<String, String> u) {
        String t = hex(16);
        tokens.put(t, u.get("phone"));
        return t;
    }

    /** A deposit-free card that ran out no longer counts as a deposit. */
    Map<String, String> refresh(Map<String, String> u) {
        if (!u.get("card_end").isEmpty() && lng(u.get("card_end")) < now()) {
            u.put("card_end", "");
            if (money(u.get("deposit_money")).signum() == 0) u.put("is_deposit", "0");
        }
        return u;
    }

    Map<String, Object> userData(Map<String, String> u) {
        Map<String, Object> d = pick(refresh(u), "u_id", "phone", "name", "gender", "identity_type", "is_real", "is_deposit",
                "deposit_money", "money", "school_code", "card_end", "status");
        Map<String, String> s = find(schools, "school_code", u.get("school_code"));
        d.put("school_name", s == null ? "" : s.get("name"));
        return d;
    }

    Object authenticate(Req r) {
        Map<String, String> u = r.u;
        if (u.get("is_real").equals("1")) return err("1", "您已通过实名认证");
        if (r.p("name").isEmpty()) return err("1", "请填写真实姓名");
        if (find(schools, "school_code", r.p("school_code")) == null) return err("1", "请选择学校");
        if (!r.p("identity_type").matches("[12]")) return err("1", "请选择身份");
        if (!objects.containsKey(bucket + "/" + r.p("img_url"))) return err("1", "照片未上传，请重新拍照");
        String id = r.p("number").toUpperCase(Locale.ROOT);
        if (!idValid(id)) {
            u.put("is_real", "2");
            return err("1", "身份证号码有误，认证失败");
        }
        u.put("is_real", "1");
        u.put("name", r.p("name"));
        u.put("id_number", id);
        u.put("identity_type", r.p("identity_type"));
        u.put("school_code", r.p("school_code"));
        u.put("gender", (id.charAt(16) - '0') % 2 == 1 ? "0" : "1");
        return ok("认证成功", userData(u));
    }

    /** An 18-character ID: 17 digits and an ISO 7064 MOD 11-2 check character. */
    static boolean idValid(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    // ---------------------------------------------------------------- money, orders, lists

    Object depositOrder(Req r, String payType) throws Exception {
        if (!r.u.get("is_deposit").equals("0")) return err("1", "您已缴纳押金或持有免押金卡");
        return ok(m("alipay", payParams(newOrder(r.u, "deposit", "", deposit.toPlainString(), "押金"), payType)));
    }

    Object productOrder(Req r) throws Exception {
        Map<String, String> p = find(products, "p_id", r.p("p_id"));
        if (p == null) return err("1", "商品不存在");
        boolean card = p.get("type").equals("3");
        if (card && !r.u.get("is_deposit").equals("0")) return err("1", "您已缴纳押金或持有免押金卡");
        Map<String, String> o = newOrder(r.u, card ? "card" : "recharge", p.get("p_id"), p.get("real_price"),
                card ? p.get("day") + "天免押金卡" : "余额充值");
        return ok(m("alipay", payParams(o, r.p("pay_type").equals("2") ? "2" : "1")));
    }

    Map<String, String> newOrder(Map<String, String> u, String kind, String pid, String amount, String subject) {
        Map<String, String> o = new LinkedHashMap<>();
        o.put("order_id", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now() * 1000)) + (++ids));
        o.put("phone", u.get("phone"));
        o.put("kind", kind);
        o.put("p_id", pid);
        o.put("amount", amount);
        o.put("subject", subject);
        o.put("status", "0");
        orders.add(o);
        return o;
    }

    /** Alipay: the signed order string; WeChat ("2"): the fields of a PayReq. */
    Object payParams(Map<String, String> o, String payType) throws Exception {
        if (payType.equals("2")) {
            Map<String, String> w = new TreeMap<>();
            w.put("appid", "wx0000000000000000");
            w.put("partnerid", "1900000109");
            w.put("prepayid", "wx" + o.get("order_id"));
            w.put("package", "Sign=WXPay");
            w.put("noncestr", hex(8));
            w.put("timestamp", "" + now());
            // WeChat Pay computes this sign as an upper-case MD5 of the fields, sorted and joined
            // as key=value pairs with &, with the merchant API key appended. This stub hashes
            // TreeMap.toString(), which has the form {appid=..., noncestr=..., ...}, and uses no
            // key. The value therefore has the right form but would not verify.
            w.put("sign", digest("MD5", w.toString()).toUpperCase(Locale.ROOT));
            return w;
        }
        String biz = gson.toJson(m("out_trade_no", o.get("order_id"), "total_amount", o.get("amount"),
                "subject", o.get("subject"), "product_code", "QUICK_MSECURITY_PAY"));
        String s = "app_id=2021000000000000&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&notify_url=" + enc(base + "api/Order/notify") + "&sign_type=RSA2&timestamp="
                + enc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now() * 1000))) + "&version=1.0";
        // With sign_type RSA2, Alipay expects an RSA signature with SHA-256 made by the merchant's
        // private key. This stub puts in the Base64 of a plain SHA-256 digest of the string, with
        // no key, so only the form of the sign matches.
        return s + "&sign=" + enc(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    Object refund(Req r) {
        Map<String, String> u = r.u;
        BigDecimal dep = money(u.get("deposit_money"));
        if (dep.signum() == 0) return err("1", u.get("is_deposit").equals("0") ? "您未缴纳押金" : "免押金卡无需退押金");
        if (active(u) != null || unpaid(u) != null) return err("1", "您有未完成的行程，暂不能退押金");
        if (!r.p("money").isEmpty() && money(r.p("money")).compareTo(dep) != 0) return err("1", "退款金额有误");
        u.put("deposit_money", "0.00");
        u.put("is_deposit", u.get("card_end").isEmpty() ? "0" : "1");
        log(u, "4", dep.toPlainString(), "押金退款");
        return ok("退款申请已提交", m("money", dep.toPlainString()));
    }

    void credit(Map<String, String> u, BigDecimal amount, String remark) {
        BigDecimal bal = money(u.get("money")).add(amount);
        u.put("money", bal.toPlainString());
        log(u, amount.signum() < 0 ? "2" : "1", (amount.signum() < 0 ? "" : "+") + amount.toPlainString(), remark);
    }

    void log(Map<String, String> u, String type, String amount, String remark) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("f_id", "" + (finance.size() + 1));
        f.put("phone", u.get("phone"));
        f.put("type", type);
        f.put("money", amount);
        f.put("remark", remark);
        f.put("time", "" + now());
        f.put("price", u.get("money"));
        finance.add(f);
    }

    Object financeLog(Req r) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, String> f : finance) {
            if (f.get("phone").equals(r.u.get("phone"))) all.add(0, pick(f, "f_id", "money", "type", "time", "remark", "price"));
        }
        int page = Math.max(1, (int) lng(r.p("page").isEmpty() ? "1" : r.p("page")));
        int from = Math.min(all.size(), (page - 1) * 10);
        return ok(m("list", all.subList(from, Math.min(all.size(), from + 10)), "page", "" + page, "total", "" + all.size()));
    }

    Object tripList(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> ride : rides) {
            if (!ride.get("phone").equals(r.u.get("phone"))) continue;
            Map<String, Object> t = pick(ride, "c_id", "number", "status", "pay_status");
            t.put("expenses", cost(ride).toPlainString());
            t.put("create_time", ride.get("start"));
            out.add(0, t);
        }
        return ok(m("list", out));
    }

    Object couponList(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> c : coupons) {
            if (!c.get("phone").equals(r.u.get("phone"))) continue;
            Map<String, Object> o = pick(c, "c_id", "name", "money", "minimum", "use_time", "status", "start_active_time",
                    "end_active_time", "school_number");
            o.put("climit", c.get("minimum"));
            if (c.get("status").equals("0") && lng(c.get("end_active_time")) < now()) o.put("status", "2");
            out.add(o);
        }
        return ok(m("list", out));
    }

    Object newsList(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> n : messages) {
            if (!n.get("phone").equals(r.u.get("phone"))) continue;
            out.add(0, pick(n, "n_id", "title", "content", "create_time"));
            n.put("read", "1");
        }
        return ok(m("list", out));
    }

    Object stsIssue(Req r) {
        String key = "STS." + hex(8), token = hex(32);
        sts.put(token, key);
        Map<String, Object> out = ok(m());
        out.remove("data");
        out.put("path", "upload/" + r.u.get("u_id") + "/");
        out.put("bucket", bucket);
        out.put("ossCallbackHost", "http://" + ossHost);
        out.put("sts", m("AccessKeyId", key, "AccessKeySecret", hex(16), "SecurityToken", token,
                "Expiration", Instant.ofEpochSecond(now() + 3600).toString()));
        return out;
    }

    Object faultAdd(Req r) {
        Map<String, String> b = bike(r.p("number"));
        if (b == null) return err("1", "车辆编号不存在");
        if (r.p("type").isEmpty() && r.p("remarks").isEmpty()) return err("1", "请描述故障类型");
        if (!r.p("img_url").isEmpty() && !objects.containsKey(bucket + "/" + r.p("img_url"))) return err("1", "图片未上传成功");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("f_id", "" + (faults.size() + 1));
        f.put("phone", r.u.get("phone"));
        f.put("number", b.get("number"));
        f.put("type", r.p("type"));
        f.put("img_url", r.p("img_url"));
        f.put("remarks", r.p("remarks"));
        f.put("time", "" + now());
        faults.add(f);
        return ok("提交成功", m("f_id", f.get("f_id")));
    }

    /** Records within radius_m of the posted lat/lon, nearest first, with their distance. */
    Object near(Req r, List<Map<String, String>> all, String... keys) {
        double lat, lon;
        try {
            double[] p = gps(r, "lat", "lon");
            lat = p[0];
            lon = p[1];
        } catch (NumberFormatException e) {
            return err("1", "缺少位置信息");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> x : all) {
            double d = dist(lat, lon, x);
            if (d > radius) continue;
            Map<String, Object> o = pick(x, keys);
            o.put("distance", "" + Math.round(d));
            out.add(o);
        }
        out.sort(Comparator.comparingLong(o -> lng((String) o.get("distance"))));
        return ok(m("list", out));
    }

    // ---------------------------------------------------------------- rides

    Object startRide(Req r) {
        Map<String, String> u = r.u, b = bike(r.p("number"));
        if (b == null) return err("1", "车辆编号不存在");
        Map<String, String> ride = active(u), owed = unpaid(u);
        String code;
        if (u.get("status").equals("0")) code = "405";
        else if (!u.get("is_real").equals("1")) code = "404";
        else if (u.get("is_deposit").equals("0")) code = "403";
        else if (ride != null) code = ride.get("status").equals("1") ? "401" : "302";
        else if (owed != null) {
            ride = owed;
            code = money(u.get("money")).compareTo(cost(owed)) >= 0 ? "402" : "406";
        } else if (b.get("status").equals("2")) code = "301";
        else if (b.get("status").equals("3")) code = "304";
        else if (percent(b) < lowBattery) code = "303";
        else if (!b.get("status").equals("1")) code = "200";
        else {
            code = "401";
            ride = new LinkedHashMap<>();
            String[] kv = {"c_id", "" + (++ids), "phone", u.get("phone"), "number", b.get("number"), "status", "1",
                    "pay_status", "0", "start", "" + now(), "end", "", "pause_start", "", "pause_total", "0", "mil", "0",
                    "last_lat", b.get("lat"), "last_lon", b.get("lon")};
            for (int i = 0; i < kv.length; i += 2) ride.put(kv[i], kv[i + 1]);
            rides.add(ride);
            b.put("status", "2");
        }
        return ok(m("code", code, "c_id", ride == null ? "" : ride.get("c_id"), "number", b.get("number"),
                "total_voltage", b.get("total_voltage"), "voltage", b.get("voltage"), "status", b.get("status"),
                "run_time", ride == null ? "0" : "" + runTime(ride), "suspend_time", ride == null ? "0" : "" + pauseTime(ride)));
    }

    Object pause(Req r, boolean suspend) {
        Map<String, String> ride = mine(rides, r, "c_id", r.p("id"));
        if (ride == null) return err("1", "订单不存在");
        if (ride.get("status").equals("0")) return err("1", "行程已结束");
        if (offline(ride)) return ok("车辆未响应，请稍候", rideData(ride));
        if (suspend && ride.get("status").equals("1")) {
            ride.put("pause_start", "" + now());
            ride.put("status", "2");
        } else if (!suspend && ride.get("status").equals("2")) {
            closePause(ride);
            ride.put("status", "1");
        }
        return ok(suspend ? "车辆已锁定" : "车辆已开锁", rideData(ride));
    }

    Object endRide(Req r) {
        Map<String, String> ride = mine(rides, r, "c_id", r.p("id"));
        if (ride == null) return err("1", "订单不存在");
        if (!ride.get("status").equals("0")) {
            double lat, lon;
            try {
                double[] p = gps(r, "phone_lat", "phone_lon");
                lat = p[0];
                lon = p[1];
            } catch (NumberFormatException e) {
                return err("1", "定位失败，无法还车");
            }
            Map<String, String> best = null;
            for (Map<String, String> s : stops) if (best == null || dist(lat, lon, s) < dist(lat, lon, best)) best = s;
            double d = dist(lat, lon, best);
            if (d > Double.parseDouble(best.get("radius"))) {
                return err("1", "请在还车点还车，最近的还车点：" + best.get("name") + "（" + Math.round(d) + "米）");
            }
            if (offline(ride)) return ok("车辆未响应，请稍候", rideData(ride));
            closePause(ride);
            ride.put("end", "" + now());
            ride.put("status", "0");
            Map<String, String> b = find(bikes, "number", ride.get("number"));
            b.put("status", "1");
            b.put("lat", "" + lat);
            b.put("lon", "" + lon);
            b.put("total_mil", "" + (lng(b.get("total_mil")) + lng(ride.get("mil"))));
        }
        return ok("还车成功", rideData(ride));
    }

    Object pay(Req r) {
        Map<String, String> ride = mine(rides, r, "c_id", r.p("id")), u = r.u, c = null;
        if (ride == null) return err("1", "订单不存在");
        if (!ride.get("status").equals("0")) return err("1", "行程尚未结束");
        if (ride.get("pay_status").equals("1")) return err("1", "订单已支付");
        BigDecimal total = cost(ride), due = total;
        if (!r.p("c_id").isEmpty()) {
            c = mine(coupons, r, "c_id", r.p("c_id"));
            if (c == null) return err("1", "优惠券不存在");
            if (!c.get("status").equals("0")) return err("1", "优惠券已使用");
            if (now() < lng(c.get("start_active_time")) || now() > lng(c.get("end_active_time"))) return err("1", "优惠券不在有效期内");
            if (total.compareTo(money(c.get("minimum"))) < 0) return err("1", "未达到优惠券使用门槛");
            due = total.subtract(money(c.get("money"))).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
        }
        if (money(u.get("money")).compareTo(due) < 0) return err("1", "余额不足，请先充值");
        if (c != null && total.signum() > 0) {
            c.put("status", "1");
            c.put("use_time", "" + now());
        }
        if (due.signum() > 0) credit(u, due.negate(), "骑行消费");
        ride.put("pay_status", "1");
        return ok("支付成功", m("c_id", ride.get("c_id"), "money", due.toPlainString(), "balance", u.get("money")));
    }

    Map<String, Object> rideData(Map<String, String> ride) {
        Map<String, Object> d = pick(ride, "c_id", "number", "status", "pay_status", "mil");
        d.put("run_time", "" + runTime(ride));
        d.put("suspend_time", "" + pauseTime(ride));
        d.put("start_time", ride.get("start"));
        d.put("end_time", ride.get("end"));
        d.put("money", cost(ride).toPlainString());
        return d;
    }

    /** Adds the distance between the rider's successive positions to the ride; the bike moves along. */
    void track(Req r) {
        Map<String, String> ride = active(r.u);
        if (ride == null || !ride.get("status").equals("1")) return;
        try {
            double[] p = gps(r, "phone_lat", "phone_lon");
            double lat = p[0], lon = p[1];
            Map<String, String> b = find(bikes, "number", ride.get("number"));
            double d = dist(lat, lon, Map.of("lat", ride.get("last_lat"), "lon", ride.get("last_lon")));
            if (d < 5000) ride.put("mil", "" + (lng(ride.get("mil")) + Math.round(d)));
            ride.put("last_lat", "" + lat);
            ride.put("last_lon", "" + lon);
            b.put("lat", "" + lat);
            b.put("lon", "" + lon);
        } catch (NumberFormatException | NullPointerException ignored) {
        }
    }

    /**
     * A posted position in map coordinates (GCJ-02: the app's map camera and location fixes) as
     * GPS (WGS-84) like the records here: one step back through the map SDK's own transform.
     */
    static double[] gps(Req r, String latKey, String lonKey) {
        double lat = Double.parseDouble(r.p(latKey)), lon = Double.parseDouble(r.p(lonKey));
        LatLng m = new CoordinateConverter(null).coord(new LatLng(lat, lon)).convert();
        return new double[]{2 * lat - m.latitude, 2 * lon - m.longitude};
    }

    /** A bike whose lock is offline (status "0") has not carried out the command: the ride stays as it was. */
    boolean offline(Map<String, String> ride) {
        return find(bikes, "number", ride.get("number")).get("status").equals("0");
    }

    Map<String, String> active(Map<String, String> u) {
        for (Map<String, String> r : rides) if (r.get("phone").equals(u.get("phone")) && !r.get("status").equals("0")) return r;
        return null;
    }

    Map<String, String> unpaid(Map<String, String> u) {
        for (Map<String, String> r : rides) if (r.get("phone").equals(u.get("phone")) && r.get("status").equals("0") && r.get("pay_status").equals("0")) return r;
        return null;
    }

    void closePause(Map<String, String> ride) {
        if (ride.get("pause_start").isEmpty()) return;
        ride.put("pause_total", "" + (lng(ride.get("pause_total")) + now() - lng(ride.get("pause_start"))));
        ride.put("pause_start", "");
    }

    long pauseTime(Map<String, String> ride) {
        long open = ride.get("pause_start").isEmpty() ? 0 : endOrNow(ride) - lng(ride.get("pause_start"));
        return lng(ride.get("pause_total")) + open;
    }

    long runTime(Map<String, String> ride) {
        return Math.max(0, endOrNow(ride) - lng(ride.get("start")) - pauseTime(ride));
    }

    long endOrNow(Map<String, String> ride) {
        String end = ride.get("end");
        return end == null || end.isEmpty() ? now() : lng(end);
    }

    /** Flat price of the riding tier plus, when paused at all, of the pause tier (minutes, ends inclusive). */
    BigDecimal cost(Map<String, String> ride) {
        long pause = pauseTime(ride);
        BigDecimal c = tier(runTiers, runTime(ride) / 60);
        return (pause > 0 ? c.add(tier(pauseTiers, pause / 60)) : c).setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal tier(List<Map<String, String>> tiers, long min) {
        BigDecimal p = BigDecimal.ZERO;
        for (Map<String, String> t : tiers) if (min >= lng(t.get("start_time")) && min <= lng(t.get("end_time"))) p = money(t.get("price"));
        return p;
    }

    // ---------------------------------------------------------------- pages, images, APK

    void problemPage(HttpExchange ex, Map<String, String> params) throws IOException {
        String code = params.getOrDefault("code", "");
        JsonObject pages = seed.getAsJsonObject("problems");
        if (!pages.has(code)) {
            html(ex, 404, "页面不存在", "<p>没有编号为 " + code + " 的帮助页面</p>");
            return;
        }
        StringBuilder b = new StringBuilder("<p>" + pages.getAsJsonObject(code).get("text").getAsString() + "</p>");
        if (code.equals("1003") || code.equals("2001")) {
            tiersTable(b, "骑行", runTiers);
            tiersTable(b, "暂停", pauseTiers);
        } else if (code.equals("1006")) {
            b.append("<ul>");
            for (Map<String, String> p : products) {
                b.append("<li>").append(p.get("type").equals("3") ? p.get("day") + "天免押金卡 " + p.get("real_price") + "元"
                        : "充" + p.get("real_price") + "元 送" + p.get("give_money") + "元").append("</li>");
            }
            b.append("</ul>");
        }
        html(ex, 200, pages.getAsJsonObject(code).get("title").getAsString(), b.toString());
    }

    static void tiersTable(StringBuilder b, String name, List<Map<String, String>> tiers) {
        b.append("<table border=\"1\"><tr><th>").append(name).append("时长（分钟）</th><th>费用（元）</th></tr>");
        for (Map<String, String> t : tiers) {
            b.append("<tr><td>").append(t.get("start_time")).append(" - ").append(t.get("end_time")).append("</td><td>")
                    .append(t.get("price")).append("</td></tr>");
        }
        b.append("</table>");
    }

    byte[] image(String name) throws IOException {
        if (name.equals("share.png")) return png(200, 200, 0x2E86AB);
        Matcher g = Pattern.compile("guide(\\d+)\\.png").matcher(name);
        int n = g.matches() ? Integer.parseInt(g.group(1)) : 0;
        if (n < 1 || n > seed.getAsJsonArray("carousel").size()) return null;
        return png(600, 300, Integer.parseInt(seed.getAsJsonArray("carousel").get(n - 1).getAsString(), 16));
    }

    /** A solid PNG with a darker band top and bottom. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                int c = y < h / 8 || y >= h - h / 8 ? (rgb >> 1) & 0x7F7F7F : rgb;
                for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        int n = data.length;
        long c = crc.getValue();
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** The update package: a zip holding a manifest naming the version. */
    byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(("<manifest package=\"bike.school.com.xiaoan\" android:versionCode=\"" + ver("version")
                    + "\" android:versionName=\"" + ver("name") + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- OSS

    /** PUT of objects, by virtual host (bucket.host), custom domain (host) or path style. */
    void oss(HttpExchange ex, String host, String path) throws Exception {
        // Real OSS answers NoSuchBucket for a bucket that does not exist. This stub takes
        // everything before the OSS host as the bucket name and stores the object under it
        // whatever that name is.
        String b = host.equals(ossHost) ? bucket : host.substring(0, host.length() - ossHost.length() - 1);
        String key = URLDecoder.decode(path.substring(1).replace("+", "%2B"), StandardCharsets.UTF_8);
        String id = hex(12).toUpperCase(Locale.ROOT);
        ex.getResponseHeaders().set("x-oss-request-id", id);
        ex.getResponseHeaders().set("Date", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).format(new Date()));
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Real OSS recomputes the HMAC-SHA1 signature that follows the colon and rejects a token
        // past its Expiration. Here only a known token and its AccessKeyId prefix are checked, so
        // any signature and any token age pass.
        if (token == null || !sts.containsKey(token) || auth == null || !auth.startsWith("OSS " + sts.get(token) + ":")) {
            ossError(ex, 403, "AccessDenied", "The security token you provided is invalid.", id);
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
        byte[] sum = MessageDigest.getInstance("MD5").digest(body);
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(sum))) {
            ossError(ex, 400, "InvalidDigest", "The Content-MD5 you specified did not match what we received.", id);
            return;
        }
        objects.put(b + "/" + key, body);
        ex.getResponseHeaders().set("ETag", "\"" + toHex(sum).toUpperCase(Locale.ROOT) + "\"");
        ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
        send(ex, 200, "application/xml", new byte[0]);
    }

    void ossError(HttpExchange ex, int status, String code, String msg, String id) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + msg
                + "</Message><RequestId>" + id + "</RequestId><HostId>" + ossHost + "</HostId></Error>";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, all-ones start and end). */
    static long crc64(byte[] data) {
        long crc = -1;
        for (byte x : data) {
            crc ^= x & 0xFF;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }

    // ---------------------------------------------------------------- small helpers

    long now() {
        return Instant.now().getEpochSecond() + offset;
    }

    static long lng(String s) {
        return s == null || s.isEmpty() ? 0 : Long.parseLong(s.trim());
    }

    static BigDecimal money(String s) {
        return new BigDecimal(s == null || s.isEmpty() ? "0" : s.trim()).setScale(2, RoundingMode.HALF_UP);
    }

    static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) if (m.get(key).equals(value)) return m;
        return null;
    }

    static Map<String, String> mine(List<Map<String, String>> list, Req r, String key, String value) {
        Map<String, String> m = find(list, key, value);
        return m != null && m.get("phone").equals(r.u.get("phone")) ? m : null;
    }

    /** The bike by its 7-character number, or by the last characters a scanned code gives. */
    Map<String, String> bike(String number) {
        Map<String, String> b = find(bikes, "number", number);
        if (b != null || number.length() < 6) return b;
        for (Map<String, String> x : bikes) {
            if (x.get("number").endsWith(number)) {
                if (b != null) return null;
                b = x;
            }
        }
        return b;
    }

    static double percent(Map<String, String> b) {
        return Double.parseDouble(b.get("voltage")) / Double.parseDouble(b.get("total_voltage")) * 100;
    }

    /** Metres between a point and a record's lat/lon (haversine). */
    static double dist(double lat, double lon, Map<String, String> x) {
        double la = Math.toRadians(Double.parseDouble(x.get("lat"))), lb = Math.toRadians(lat);
        double dl = Math.toRadians(Double.parseDouble(x.get("lon")) - lon);
        double h = Math.pow(Math.sin((la - lb) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    String ver(String k) {
        return seedText("version", k);
    }

    String seedText(String obj, String k) {
        return seed.getAsJsonObject(obj).get(k).getAsString();
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return toHex(b);
    }

    static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String digest(String alg, String s) throws Exception {
        return toHex(MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
