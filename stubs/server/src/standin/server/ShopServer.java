// Stand-in for the app's shop server (the Magento-2-style REST API at shop.example / store.example),
// plus the search, tracking, remote-config and payment pages the other stand-ins and the app reach.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Clock;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import standin.server.Shop.ApiError;
import standin.server.Shop.Customer;

import static standin.server.Shop.map;
import static standin.server.Shop.str;

/**
 * The shop server stand-in: JDK HttpServer on 127.0.0.1, in memory, seeded from stubs/server/seed.json.
 * Settings come from stubs/stand-ins.properties (system properties standin.settings and standin.seed
 * override the two paths). Tests start it in-process with {@link #start(int)}.
 */
public class ShopServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Properties settings;
    private final Shop shop;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> adminTokens = new HashSet<>();
    private final List<Map<String, Object>> smsLog = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JsonObject> webEngage = new ArrayList<>();
    private final Map<String, Map<String, Object>> fcmTokens = new LinkedHashMap<>();
    private final Map<String, Integer> refusals = new HashMap<>();
    /** Remote-config values served at /standin/remote-config; a test may change them. */
    public final Map<String, String> remoteConfig = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Paths as routed (e.g. minicartvalidate/sidebar/SampleFree) left unanswered, as by a lost network; a test may add them. */
    public final Set<String> unanswered = Collections.synchronizedSet(new HashSet<>());
    /** Paths as routed whose answer breaks off after its headers, as a dropped connection does; a test may add them. */
    public final Set<String> cut = Collections.synchronizedSet(new HashSet<>());

    private ShopServer(int port) throws IOException {
        settings = new Properties();
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("standin.settings", "stubs/stand-ins.properties")))) {
            settings.load(r);
        }
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        shop = new Shop(seed);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("remote_config").entrySet())
            remoteConfig.put(e.getKey(), e.getValue().getAsString());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 at the port (0 = a free one). */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8765/ */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- what a test can read or set

    /** The last code sent to a phone by SMS or call (null if none). */
    public String lastCode(String phone) {
        synchronized (shop) {
            return codes.get(phone);
        }
    }

    /** Every code message sent: phone, code, via (sms|call), sender, text, time. */
    public List<Map<String, Object>> smsLog() {
        synchronized (shop) {
            return new ArrayList<>(smsLog);
        }
    }

    /** Tracking calls received at /standin/webengage/track, oldest first. */
    public List<JsonObject> webEngageEvents() {
        synchronized (shop) {
            return new ArrayList<>(webEngage);
        }
    }

    /** Registered push tokens by device id: device_token, mobile_number. */
    public Map<String, Map<String, Object>> fcmTokens() {
        synchronized (shop) {
            return new LinkedHashMap<>(fcmTokens);
        }
    }

    /** All orders in their REST shape, oldest first. */
    public List<JsonObject> orders() {
        synchronized (shop) {
            return new ArrayList<>(shop.orders);
        }
    }

    public int stock(String sku) {
        synchronized (shop) {
            return shop.stock.getOrDefault(sku, 0);
        }
    }

    public void setStock(String sku, int qty) {
        synchronized (shop) {
            shop.stock.put(sku, qty);
        }
    }

    /** Adds a product to the catalogue, in the seed's shape (id, sku, name, price, qty, categories, ...). */
    public void addProduct(String json) {
        synchronized (shop) {
            JsonObject p = JsonParser.parseString(json).getAsJsonObject();
            shop.products.put(p.get("id").getAsInt(), p);
            if (p.has("qty")) shop.stock.put(p.get("sku").getAsString(), p.get("qty").getAsInt());
        }
    }

    /** Adds n copies of a product under new ids and skus (SKU-C1 … SKU-Cn), e.g. to make a list long enough to page. */
    public void addCopies(String sku, int n) {
        synchronized (shop) {
            JsonObject p = shop.productBySku(sku);
            int id = Collections.max(shop.products.keySet());
            for (int i = 1; i <= n; i++) {
                JsonObject c = p.deepCopy();
                c.addProperty("id", ++id);
                c.addProperty("sku", sku + "C" + i);
                c.addProperty("name", Shop.str(p, "name") + " " + i);
                shop.products.put(id, c);
                shop.stock.put(sku + "C" + i, shop.stock.getOrDefault(sku, 0));
            }
        }
    }

    /** Moves a payment method to the head of the list the shipping step gives. */
    public void listPaymentMethodFirst(String code) {
        synchronized (shop) {
            JsonArray methods = new JsonArray();
            for (JsonElement e : shop.seed.getAsJsonArray("payment_methods"))
                if (str(e.getAsJsonObject(), "code").equals(code)) methods.add(e);
            for (JsonElement e : shop.seed.getAsJsonArray("payment_methods"))
                if (!str(e.getAsJsonObject(), "code").equals(code)) methods.add(e);
            shop.seed.add("payment_methods", methods);
        }
    }

    /** How many orders each general delivery slot takes (at 0 every one is disabled). */
    public void setSlotCapacity(int capacity) {
        synchronized (shop) {
            for (JsonElement e : shop.seed.getAsJsonObject("delivery").getAsJsonArray("slots"))
                e.getAsJsonObject().addProperty("capacity", capacity);
        }
    }

    /** The clock for dates, express slots and order times (default: system clock and zone). */
    public void setClock(Clock clock) {
        synchronized (shop) {
            shop.clock = clock;
        }
    }

    /** The next n requests of the method and path (e.g. "POST carts/mine") answer 503, as a busy server does. */
    public void refuse(String request, int n) {
        synchronized (shop) {
            refusals.put(request, n);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static class Req {
        String method, path, body;
        List<String[]> params = new ArrayList<>();
        HttpExchange ex;

        String param(String name) {
            for (String[] kv : params) if (kv[0].equals(name)) return kv[1];
            return null;
        }

        JsonObject json() {
            JsonElement e = body == null || body.isEmpty() ? null : JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }

        JsonObject json(String key) {
            JsonObject o = json();
            return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
        }
    }

    /** A non-JSON answer (pages, redirects, images). */
    private static class Raw {
        final int status;
        final String type, location;
        final byte[] body;

        Raw(int status, String type, String body, String location) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8), location);
        }

        Raw(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            // Only the store codes default and all are stripped from the REST prefix, so a path
            // under any other store code keeps its prefix and matches no route, whereas the real
            // REST API accepts any configured store code there.
            r.path = uri.getRawPath().replaceFirst("^/+", "").replaceFirst("^(index\\.php/)?rest/(default/|all/)?V1/", "");
            if (unanswered.contains(r.path)) {
                ex.close();
                return;
            }
            if (cut.contains(r.path)) {
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().flush();
                throw new IOException("answer cut off");
            }
            addParams(r.params, uri.getRawQuery());
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            r.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) addParams(r.params, r.body);
            synchronized (shop) {
                out = route(r);
            }
        } catch (ApiError e) {
            status = e.status;
            out = map("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            out = map("message", String.valueOf(e));
        }
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            if (raw.location != null) ex.getResponseHeaders().set("Location", raw.location);
            send(ex, raw.status, raw.type, raw.body);
        } else send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void addParams(List<String[]> params, String raw) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            params.add(new String[]{URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8)});
        }
    }

    /** Decodes a path segment ('+' stays a plus). */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private String bearer(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "";
    }

    private void admin(Req r, String resource) {
        if (!adminTokens.contains(bearer(r)))
            throw new ApiError(401, "The consumer isn't authorized to access " + resource + ".");
    }

    private Customer customer(Req r) {
        Integer id = shop.customerTokens.get(bearer(r));
        if (id == null) throw new ApiError(401, "The consumer isn't authorized to access self.");
        return shop.customers.get(id);
    }

    private int group(Req r) {
        String g = r.param("group_id");
        return g == null || g.isEmpty() ? 0 : Integer.parseInt(g.trim());
    }

    private Object route(Req r) {
        String m = r.method, p = r.path;
        String[] s = p.split("/");
        if (refusals.getOrDefault(m + " " + p, 0) > 0) {
            refusals.merge(m + " " + p, -1, Integer::sum);
            throw new ApiError(503, "The service is busy, please try again later.");
        }
        // ---- admin and catalogue
        if (m.equals("POST") && p.equals("integration/admin/token")) {
            JsonObject b = r.json();
            if (b == null || !settings.getProperty("admin.username").equals(str(b, "username"))
                    || !settings.getProperty("admin.password").equals(str(b, "password")))
                throw new ApiError(401, "The account sign-in was incorrect or your account is disabled temporarily. Please wait and try again later.");
            // Admin tokens are random hex strings kept in memory with no lifetime, so each one
            // stays valid until the server stops; a real shop lets admin tokens lapse after a
            // configured time.
            String token = token(32);
            adminTokens.add(token);
            return token;
        }
        if (m.equals("GET") && s.length == 3 && s[0].equals("category")) {
            admin(r, "Magento_Catalog::categories");
            return shop.categoryTree(Integer.parseInt(s[1]), Integer.parseInt(s[2]));
        }
        if (m.equals("GET") && p.equals("products/attributes")) {
            admin(r, "Magento_Catalog::attributes_attributes");
            Shop.Criteria c = new Shop.Criteria(r.params);
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : shop.seed.getAsJsonArray("attributes")) all.add(e.getAsJsonObject());
            List<JsonObject> found = c.apply(all, (a, f) -> str(a, f) == null ? List.of() : List.of(str(a, f)));
            return map("items", c.page(found), "search_criteria", c.echo(), "total_count", found.size());
        }
        if (m.equals("GET") && p.startsWith("cms/block/")) {
            admin(r, "Magento_Cms::block");
            JsonElement block = shop.seed.getAsJsonObject("cms_blocks").get(p.substring("cms/block/".length()));
            if (block == null) throw new ApiError(404, "The CMS block with the \"" + p.substring(10) + "\" ID doesn't exist.");
            return block;
        }
        if (m.equals("GET") && p.equals("products")) {
            admin(r, "Magento_Catalog::products");
            return shop.searchProducts(new Shop.Criteria(r.params), group(r));
        }
        if (m.equals("GET") && s.length == 2 && s[0].equals("products")) {
            admin(r, "Magento_Catalog::products");
            JsonObject pr = shop.productBySku(decode(s[1]));
            if (pr == null) throw new ApiError(404, "The product that was requested doesn't exist. Verify the product and try again.");
            return shop.productJson(pr, group(r));
        }
        if (m.equals("GET") && s.length == 3 && p.startsWith("search/suggestions/")) {
            admin(r, "Magento_Catalog::products");
            return shop.suggestions(decode(s[2]), group(r));
        }
        if (m.equals("GET") && p.equals("orders")) {
            admin(r, "Magento_Sales::actions_view");
            Shop.Criteria c = new Shop.Criteria(r.params);
            List<JsonObject> found = c.apply(shop.orders, (o, f) -> str(o, f) == null ? List.of() : List.of(str(o, f)));
            return map("items", c.page(found), "search_criteria", c.echo(), "total_count", found.size());
        }
        if (m.equals("POST") && p.equals(FCM_PATH)) {
            admin(r, "Magento_Customer::manage");
            JsonObject b = r.json();
            if (b == null || str(b, "device_id") == null || str(b, "device_token") == null)
                throw new ApiError(400, "device_id and device_token are required.");
            fcmTokens.put(str(b, "device_id"), map("device_token", str(b, "device_token"), "mobile_number", str(b, "mobile_number")));
            return true;
        }
        // ---- login by phone
        if (p.equals("otplogin/customer/RegisterApp")) {
            String phone = r.param(P_PHONE), code = r.param(P_CODE);
            boolean valid = phone != null && phone.matches("0\\d{10}");
            if (code == null) return valid && sendCode(phone, "1".equals(r.param(P_VIA)) ? "call" : "sms");
            if (!valid || !code.equals(codes.get(phone)))
                return map("result", false, "message", "The verification code is not valid.");
            codes.remove(phone);
            Customer c = shop.register(phone);
            return map("result", true, "customeToken", shop.issueToken(c),
                    "registerResponseModel", map("entity_id", c.id, "email", c.email, "firstname", c.firstname, "lastname", c.lastname));
        }
        if (p.equals("otplogin/customer/LoginApp")) {
            Integer id = shop.customerTokens.get(String.valueOf(r.param(P_TOKEN)));
            Customer c = id == null ? null : shop.customers.get(id);
            boolean ok = c != null && c.phone.equals(r.param(P_PHONE));
            return map("result", ok, "customeToken", ok ? r.param(P_TOKEN) : null, "message", ok ? null : "Token expired, please login again");
        }
        if (p.equals("minicartvalidate/sidebar/SampleFree")) {
            String id = r.param(P_CUSTOMER);
            return shop.freeSample(id == null ? -1 : Shop.parseId(id));
        }
        // ---- customer
        if (p.equals("customers/me")) {
            Customer c = customer(r);
            if (m.equals("PUT")) shop.updateCustomer(c, r.json("customer"));
            return shop.customerJson(c);
        }
        // ---- carts
        if (p.startsWith("carts/mine")) {
            Customer c = customer(r);
            switch (m + " " + p) {
                case "GET carts/mine":
                    return shop.cartJson(shop.activeQuote(c, false));
                case "POST carts/mine":
                    return shop.activeQuote(c, true).id;
                case "POST carts/mine/items":
                    return shop.saveItem(c, r.json("cartItem"));
                case "POST carts/mine/shipping-information":
                    return shop.shippingInformation(c, r.json("addressInformation"));
                case "PUT carts/mine/selected-payment-method":
                    shop.selectPaymentMethod(c, r.json());
                    return shop.activeQuote(c, false).id;
                case "GET carts/mine/totals":
                    return shop.totals(shop.activeQuote(c, false));
                case "POST carts/mine/payment-information":
                    return String.valueOf(shop.placeOrder(c, r.json()));
            }
            if (p.equals(STORE_CREDIT_PATH)) {
                shop.useStoreCredit(c);
                return true;
            }
            if (s.length == 4 && s[2].equals("items")) {
                if (m.equals("DELETE")) {
                    shop.deleteItem(c, s[3]);
                    return true;
                }
                JsonObject item = r.json("cartItem");
                if (item != null) item.addProperty("item_id", Shop.parseId(s[3]));
                return shop.saveItem(c, item);
            }
            if (m.equals("PUT") && s.length == 4 && s[2].equals("coupons")) {
                shop.applyCoupon(c, decode(s[3]));
                return true;
            }
        }
        if (s.length == 3 && s[0].equals("carts") && s[2].equals(STOCK_STATUS)) return shop.stockStatus(shop.quoteOf(customer(r), s[1]));
        if (s.length == 3 && s[0].equals("carts") && s[2].equals(DELIVERY_SLOTS)) return shop.deliverySlots(customer(r), s[1]);
        // ---- deep links, pages and the stand-ins' own endpoints
        if (m.equals("GET") && p.equals("webengage")) {
            String d = r.param("d");
            if (d == null) throw new ApiError(400, "d is required.");
            String path = d;
            try {
                if (URI.create(d).getPath() != null) path = URI.create(d).getPath();
            } catch (IllegalArgumentException ignored) {
            }
            return new Raw(200, "application/json; charset=utf-8", GSON.toJson(shop.deepLink(path)), null);
        }
        if (p.startsWith("standin/")) return standin(r, p.substring(8));
        if (p.toLowerCase().startsWith("easypay/index/") || p.toLowerCase().startsWith("jazzcash/index/")) return paymentPage(r, s);
        // Every media path answers with the same fixed PNG bytes, whatever image was asked for, so
        // a missing or wrong image path still gets an image here where a real shop would answer
        // 404.
        if (m.equals("GET") && p.startsWith("media/")) return new Raw(200, "image/png", PIXEL, null);
        throw new ApiError(404, "Request does not match any route.");
    }

    // Routes and parameter names the app's callers do not show, as network/ApiInterface declares them.
    static final String FCM_PATH = "device/register", STORE_CREDIT_PATH = "carts/mine/balance/apply",
            STOCK_STATUS = "stock-status", DELIVERY_SLOTS = "delivery-slots";
    static final String P_PHONE = "mobile", P_CODE = "otp", P_VIA = "call", P_TOKEN = "token", P_CUSTOMER = "customer_id";

    private String token(int length) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) b.append(Integer.toHexString(random.nextInt(16)));
        return b.toString();
    }

    /** A fresh 4-digit code for the phone, "sent" by SMS or call into the log. */
    private boolean sendCode(String phone, String via) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        smsLog.add(map("phone", phone, "code", code, "via", via, "sender", shop.set("sms_sender"),
                "text", String.format(shop.set("sms_text"), code), "time", shop.now()));
        return true;
    }

    private Object standin(Req r, String what) {
        switch (what) {
            case "webengage/track": {
                JsonObject b = r.json();
                if (b == null || str(b, "type") == null) throw new ApiError(400, "type is required.");
                webEngage.add(b);
                return map("status", "ok");
            }
            case "remote-config":
                return new LinkedHashMap<>(remoteConfig);
            case "search":
                return search(r);
        }
        throw new ApiError(404, "Request does not match any route.");
    }

    /** Instant search over the visible products: every word must start a word of the name, brand or
     * category; hits carry the attributes the app's search views read. */
    private Object search(Req r) {
        if (!settings.getProperty("algolia.index").equals(r.param("index"))) throw new ApiError(404, "Index does not exist");
        String query = r.param("query") == null ? "" : r.param("query").trim().toLowerCase();
        int page = r.param("page") == null ? 0 : Integer.parseInt(r.param("page"));
        int per = r.param("hitsPerPage") == null ? 20 : Integer.parseInt(r.param("hitsPerPage"));
        List<Object> hits = new ArrayList<>();
        for (JsonObject pr : shop.products.values()) {
            if (!shop.sellable(pr)) continue;
            List<String> cats = new ArrayList<>();
            for (String id : shop.categoryIds(pr)) cats.add(str(shop.categories.get(Integer.parseInt(id)), "name"));
            String words = " " + (str(pr, "name") + " " + shop.attributeLabel("brand", str(pr, "brand")) + " " + String.join(" ", cats)).toLowerCase();
            boolean ok = true;
            // Each query word may match the start of any word of the name, brand or category
            // labels, with no typo tolerance. The hosted search service that the algolia.index
            // setting points at by default treats only the last query word as a prefix and does
            // tolerate typos, so results for multi-word or misspelt queries can differ from the
            // service's.
            for (String w : query.split("\\s+")) ok &= w.isEmpty() || words.contains(" " + w);
            if (ok) hits.add(hit(pr, query));
        }
        int total = hits.size();
        List<Object> pageHits = hits.subList(Math.min(total, page * per), Math.min(total, (page + 1) * per));
        return map("hits", new ArrayList<>(pageHits), "nbHits", total, "page", page, "nbPages", (total + per - 1) / per,
                "hitsPerPage", per, "query", query, "index", r.param("index"));
    }

    private Map<String, Object> hit(JsonObject pr, String query) {
        boolean bundle = shop.isBundle(pr);
        double regular = shop.regular(pr), fin = shop.finalPrice(pr, 0);
        List<Object> skus = new ArrayList<>(List.of(str(pr, "sku")));
        for (JsonObject c : shop.bundleChildren(pr).keySet()) skus.add(str(c, "sku"));
        List<String> catIds = new ArrayList<>(shop.categoryIds(pr)), catNames = new ArrayList<>();
        for (String id : catIds) catNames.add(str(shop.categories.get(Integer.parseInt(id)), "name"));
        String name = str(pr, "name");
        // Only the first query word is wrapped in em tags, and only within the name, whereas the
        // hosted search highlights every matched word. matchLevel is full for any non-empty query,
        // even when the hit matched only through its brand or category, where the service would
        // report none or partial for the name.
        String marked = query.isEmpty() ? name : name.replaceAll("(?i)\\b(" + java.util.regex.Pattern.quote(query.split("\\s+")[0]) + ")", "<em>$1</em>");
        return map("objectID", str(pr, "id"), "sku", bundle ? skus : str(pr, "sku"), "name", name, "type_id", shop.type(pr),
                "price", Shop.num(fin), "regular_price", Shop.num(regular),
                "special_price", fin < regular && !bundle ? Shop.num(fin) : null, "special_price_valid", fin < regular ? 1 : 0,
                "bundle_min_price", bundle ? Shop.num(fin) : null, "bundle_max_price", bundle ? Shop.num(regular) : null,
                "discount_percent", regular > 0 ? Math.round((regular - fin) * 100 / regular) : 0,
                "image_url", "//store.example/media/catalog/product" + shop.image(pr),
                "option", shop.attributeLabel("option", str(pr, "option")), "brand", shop.attributeLabel("brand", str(pr, "brand")),
                shop.set("express_attribute"), shop.express(pr) ? "YES" : "No",
                "categoryIds", catIds, "categories", map("level0", catNames.isEmpty() ? null : List.of(catNames.get(catNames.size() - 1))),
                "categories_without_path", catNames, "in_stock", shop.available(pr) > 0 ? 1 : 0,
                "_highlightResult", map("name", map("value", marked, "matchLevel", query.isEmpty() ? "none" : "full")));
    }

    /** The online payment pages. The app page of an order offers Pay and Cancel. Easypay answers a
     * payment with a redirect to the shop's home (success) or its cart (failure); JazzCash with a
     * redirect to index/rmessage/?d=TOKEN, TOKEN being unpadded URL-safe Base64 of a JSON result
     * whose pp_ResponseCode is "000" on success. */
    private Object paymentPage(Req r, String[] s) {
        String gateway = s[0].toLowerCase(), action = s[2].toLowerCase();
        if (action.equals("rmessage"))
            return new Raw(200, "text/html; charset=utf-8", "<html><body><h1>Payment result</h1></body></html>", null);
        String id = after(s, "id"), type = after(s, "type");
        JsonObject o = id == null ? null : shop.orderById(Shop.parseId(id));
        if (o == null) throw new ApiError(404, "No such order.");
        String base = "/" + s[0] + "/" + s[1] + "/";
        String ref = "/id/" + id + "/type/" + type;
        switch (action) {
            case "app": {
                String suffix = settings.getProperty(gateway.equals("jazzcash") ? "payment.jazzcash_suffix" : "payment.easypay_suffix");
                if (!String.join("/", s).contains(suffix.replaceFirst("^/", "") + "/type/")) throw new ApiError(404, "Unknown payment page.");
                String html = "<html><body><h1>" + (gateway.equals("jazzcash") ? "JazzCash" : "Easypay") + "</h1>"
                        + "<p id=\"order\">Order " + str(o, "increment_id") + "</p><p id=\"amount\">" + str(o, "base_currency_code") + " "
                        + str(o, "grand_total") + "</p><p id=\"status\">" + str(o, "status") + "</p>"
                        + "<a id=\"pay\" href=\"" + base + "Pay" + ref + "\">Pay</a> <a id=\"cancel\" href=\"" + base + "Cancel" + ref + "\">Cancel</a>"
                        + "</body></html>";
                return new Raw(200, "text/html; charset=utf-8", html, null);
            }
            case "pay":
            case "cancel": {
                shop.paymentResult(o, action.equals("pay"));
                boolean paid = "processing".equals(str(o, "status"));
                String to;
                if (gateway.equals("jazzcash")) {
                    String result = GSON.toJson(map("pp_ResponseCode", paid ? "000" : "199", "pp_ResponseMessage",
                            paid ? "Your transaction was successful." : "Your transaction was not completed.", "pp_BillReference", str(o, "increment_id")));
                    to = "https://shop.example/jazzcash/index/rmessage/?d="
                            + Base64.getUrlEncoder().withoutPadding().encodeToString(result.getBytes(StandardCharsets.UTF_8));
                } else to = paid ? "https://shop.example/" : "https://shop.example/checkout/cart/";
                return new Raw(302, "text/html; charset=utf-8", "", to);
            }
        }
        throw new ApiError(404, "Unknown payment page.");
    }

    private static String after(String[] s, String key) {
        for (int i = 0; i + 1 < s.length; i++) if (s[i].equalsIgnoreCase(key)) return s[i + 1];
        return null;
    }
}
