// Stand-in for the shop server's data and rules (catalogue, customers, carts, orders); see ShopServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** In-memory shop seeded from seed.json. Callers hold its lock (ShopServer synchronizes on it). */
class Shop {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An error answered as {"message": ...} with the given HTTP status. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Customer {
        int id, groupId;
        String phone, email, firstname, lastname, createdAt;
        double credit;
        JsonArray addresses = new JsonArray();
    }

    static class Line {
        int itemId, qty;
        JsonObject product;
        /** bundle selections: child product -> qty per bundle */
        LinkedHashMap<JsonObject, Integer> children = new LinkedHashMap<>();
        JsonElement productOption;
    }

    static class Quote {
        int id;
        Customer customer;
        boolean active = true, useCredit;
        String coupon, method, createdAt;
        List<Line> lines = new ArrayList<>();
        JsonObject addressInformation;
    }

    final JsonObject seed, settings;
    Clock clock = Clock.systemDefaultZone();
    final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    final Map<String, Integer> stock = new HashMap<>();
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    final Map<Integer, Integer> parents = new HashMap<>();
    final Map<Integer, Customer> customers = new LinkedHashMap<>();
    final Map<String, Integer> customerTokens = new HashMap<>();
    final Map<Integer, Quote> quotes = new HashMap<>();
    final List<JsonObject> orders = new ArrayList<>();
    final Map<JsonObject, Quote> orderQuotes = new IdentityHashMap<>(); // by identity: an order changes (status)
    private int nextQuote = 1, nextItem = 1, nextCustomer = 1, nextAddress = 1;

    Shop(JsonObject seed) {
        this.seed = seed;
        settings = seed.getAsJsonObject("settings");
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            products.put(p.get("id").getAsInt(), p);
            if (p.has("qty")) stock.put(p.get("sku").getAsString(), p.get("qty").getAsInt());
        }
        indexCategories(seed.getAsJsonArray("categories"), 2);
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            Customer cu = new Customer();
            cu.id = c.get("id").getAsInt();
            cu.phone = str(c, "phone");
            cu.email = str(c, "email");
            cu.firstname = str(c, "firstname");
            cu.lastname = str(c, "lastname");
            cu.groupId = c.get("group_id").getAsInt();
            cu.credit = c.get("storecredit").getAsDouble();
            cu.createdAt = now();
            customers.put(cu.id, cu);
            nextCustomer = Math.max(nextCustomer, cu.id + 1);
            saveAddresses(cu, c.getAsJsonArray("addresses"));
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) seedOrder(e.getAsJsonObject());
    }

    private void indexCategories(JsonArray list, int parent) {
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            categories.put(c.get("id").getAsInt(), c);
            parents.put(c.get("id").getAsInt(), parent);
            indexCategories(c.getAsJsonArray("children"), c.get("id").getAsInt());
        }
    }

    // ---------------------------------------------------------------- helpers

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Money as a JSON number: whole values without a fraction, others to two places. */
    static Number num(double v) {
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? (Number) (long) r : (Number) r;
    }

    String now() {
        return LocalDateTime.now(clock.withZone(ZoneOffset.UTC)).format(TIME);
    }

    LocalDate today() {
        return LocalDate.now(clock);
    }

    String set(String key) {
        return settings.get(key).getAsString();
    }

    // ---------------------------------------------------------------- catalogue

    JsonObject productBySku(String sku) {
        for (JsonObject p : products.values()) if (p.get("sku").getAsString().equalsIgnoreCase(sku)) return p;
        return null;
    }

    boolean isBundle(JsonObject p) {
        return "bundle".equals(type(p));
    }

    String type(JsonObject p) {
        return p.has("type_id") ? p.get("type_id").getAsString() : "simple";
    }

    int visibility(JsonObject p) {
        return p.has("visibility") ? p.get("visibility").getAsInt() : 4;
    }

    /** Bundle children with their qty per bundle. */
    LinkedHashMap<JsonObject, Integer> bundleChildren(JsonObject p) {
        LinkedHashMap<JsonObject, Integer> m = new LinkedHashMap<>();
        if (isBundle(p)) for (JsonElement e : p.getAsJsonArray("bundle"))
            m.put(productBySku(str(e.getAsJsonObject(), "sku")), e.getAsJsonObject().get("qty").getAsInt());
        return m;
    }

    /** Units that can be sold now: own stock, or for a bundle what its children allow. */
    int available(JsonObject p) {
        if (!isBundle(p)) return stock.getOrDefault(p.get("sku").getAsString(), 0);
        int n = Integer.MAX_VALUE;
        for (Map.Entry<JsonObject, Integer> c : bundleChildren(p).entrySet()) n = Math.min(n, available(c.getKey()) / c.getValue());
        return n;
    }

    boolean specialValid(JsonObject p) {
        if (!p.has("special_price")) return false;
        String from = str(p, "special_from_date"), to = str(p, "special_to_date");
        String d = today().toString();
        return (from == null || from.substring(0, 10).compareTo(d) <= 0) && (to == null || to.substring(0, 10).compareTo(d) >= 0);
    }

    Double rulePrice(JsonObject p, int group) {
        JsonObject r = p.getAsJsonObject("rule_prices");
        return r != null && r.has(String.valueOf(group)) ? r.get(String.valueOf(group)).getAsDouble() : null;
    }

    /** Regular price; for a bundle the sum of its children's regular prices. */
    double regular(JsonObject p) {
        if (!isBundle(p)) return p.get("price").getAsDouble();
        double s = 0;
        for (Map.Entry<JsonObject, Integer> c : bundleChildren(p).entrySet()) s += regular(c.getKey()) * c.getValue();
        return s;
    }

    /** The price charged to a customer group: the lower of regular and a valid special price, and a
     * lower group rule price only beside a valid special price (as the app shows it).
     * A bundle's special price is a percentage of its children's final prices. */
    double finalPrice(JsonObject p, int group) {
        if (isBundle(p)) {
            double s = 0;
            for (Map.Entry<JsonObject, Integer> c : bundleChildren(p).entrySet()) s += finalPrice(c.getKey(), group) * c.getValue();
            return Math.round(specialValid(p) ? s * p.get("special_price").getAsDouble() / 100 : s);
        }
        double f = regular(p);
        if (specialValid(p)) f = Math.min(f, p.get("special_price").getAsDouble());
        Double rule = rulePrice(p, group);
        // In this stub, a group's catalog rule price counts only beside a valid special price.
        // Magento's final price instead takes the lowest of the regular, valid special and catalog
        // rule prices, and the rule price counts on its own.
        return rule != null && specialValid(p) ? Math.min(f, rule) : f;
    }

    /** The category ids a product is in, with their ancestors (anchor categories). */
    Set<String> categoryIds(JsonObject p) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : p.getAsJsonArray("categories")) {
            for (Integer c = e.getAsInt(); c != null && c != 2; c = parents.get(c)) ids.add(String.valueOf(c));
        }
        return ids;
    }

    String image(JsonObject p) {
        String sku = p.get("sku").getAsString().toLowerCase();
        return "/" + sku.charAt(0) + "/" + sku.charAt(1) + "/" + sku + ".jpg";
    }

    String attributeLabel(String code, String value) {
        for (JsonElement e : seed.getAsJsonArray("attributes")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("attribute_code").getAsString().equals(code))
                for (JsonElement o : a.getAsJsonArray("options"))
                    if (value != null && value.equals(str(o.getAsJsonObject(), "value"))) return str(o.getAsJsonObject(), "label");
        }
        return null;
    }

    String attributeFrontendLabel(String code) {
        for (JsonElement e : seed.getAsJsonArray("attributes"))
            if (e.getAsJsonObject().get("attribute_code").getAsString().equals(code)) return str(e.getAsJsonObject(), "default_frontend_label");
        return code;
    }

    boolean express(JsonObject p) {
        return p.has("express") && p.get("express").getAsInt() == 1;
    }

    /** Values a search filter field has on a product (top-level fields and custom attributes). */
    List<String> fieldValues(JsonObject p, String field) {
        switch (field) {
            case "category_id":
                return new ArrayList<>(categoryIds(p));
            case "visibility":
                return List.of(String.valueOf(visibility(p)));
            case "status":
                return List.of(p.has("status") ? str(p, "status") : "1");
            case "type_id":
                return List.of(type(p));
            default:
                if (field.equals(set("express_attribute"))) return List.of(express(p) ? "1" : "0");
                String v = str(p, field);
                return v == null ? List.of() : List.of(v);
        }
    }

    static boolean matches(List<String> values, String cond, String value) {
        for (String v : values) {
            switch (cond) {
                case "in":
                    for (String x : value.split(",")) if (x.trim().equalsIgnoreCase(v)) return true;
                    break;
                // Any condition but in is compared as eq in this stub, so a like filter such as
                // %tea% matches only that literal text. Magento applies neq, like, nin, gt, gteq,
                // lt, lteq and its other condition types.
                default: // eq; an unknown condition type is taken as eq
                    if (v.equalsIgnoreCase(value)) return true;
            }
        }
        return false;
    }

    private static final Pattern FILTER = Pattern.compile("searchCriteria\\[filter_?[gG]roups\\]\\[(\\d+)\\]\\[filters\\]\\[(\\d+)\\]\\[(\\w+)\\]");
    private static final Pattern SORT = Pattern.compile("searchCriteria\\[sort_?[oO]rders\\]\\[(\\d+)\\]\\[(\\w+)\\]");

    /** Magento searchCriteria from query parameters: filter groups (AND of ORs), sort orders, paging. */
    static class Criteria {
        final TreeMap<Integer, TreeMap<Integer, Map<String, String>>> groups = new TreeMap<>();
        final TreeMap<Integer, Map<String, String>> sorts = new TreeMap<>();
        int pageSize, page = 1;

        Criteria(List<String[]> params) {
            for (String[] kv : params) {
                Matcher m = FILTER.matcher(kv[0]);
                Matcher s = SORT.matcher(kv[0]);
                if (m.matches()) groups.computeIfAbsent(Integer.valueOf(m.group(1)), k -> new TreeMap<>())
                        .computeIfAbsent(Integer.valueOf(m.group(2)), k -> new HashMap<>()).put(m.group(3).replace("condition_type", "conditionType"), kv[1]);
                else if (s.matches()) sorts.computeIfAbsent(Integer.valueOf(s.group(1)), k -> new HashMap<>()).put(s.group(2), kv[1]);
                else if (kv[0].matches("searchCriteria\\[(pageSize|page_size)\\]")) pageSize = Integer.parseInt(kv[1]);
                else if (kv[0].matches("searchCriteria\\[(currentPage|current_page)\\]")) page = Integer.parseInt(kv[1]);
            }
        }

        <T> List<T> apply(Collection<T> all, java.util.function.BiFunction<T, String, List<String>> values) {
            List<T> out = new ArrayList<>();
            for (T item : all) {
                boolean ok = true;
                for (TreeMap<Integer, Map<String, String>> g : groups.values()) {
                    // a group whose filters name no field (a bare conditionType) filters nothing
                    boolean any = g.values().stream().allMatch(f -> f.get("field") == null);
                    for (Map<String, String> f : g.values())
                        if (f.get("field") != null && matches(values.apply(item, f.get("field")), f.getOrDefault("conditionType", "eq"), String.valueOf(f.get("value"))))
                            any = true;
                    ok &= any;
                }
                if (ok) out.add(item);
            }
            for (Map<String, String> s : new ArrayList<>(sorts.descendingMap().values())) {
                // Sort keys are compared as strings, so a price of 100 sorts before 20 here.
                // Magento orders numeric attributes such as price by their value.
                Comparator<T> c = Comparator.comparing(t -> {
                    List<String> v = values.apply(t, s.get("field"));
                    return v.isEmpty() ? "" : v.get(0);
                });
                out.sort("DESC".equalsIgnoreCase(s.get("direction")) ? c.reversed() : c);
            }
            return out;
        }

        <T> List<T> page(List<T> all) {
            if (pageSize <= 0) return all;
            int from = (page - 1) * pageSize;
            return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
        }

        Map<String, Object> echo() {
            List<Object> fg = new ArrayList<>();
            for (TreeMap<Integer, Map<String, String>> g : groups.values()) {
                List<Object> fs = new ArrayList<>();
                for (Map<String, String> f : g.values())
                    fs.add(map("field", f.get("field"), "value", f.get("value"), "condition_type", f.getOrDefault("conditionType", "eq")));
                fg.add(map("filters", fs));
            }
            List<Object> so = new ArrayList<>();
            for (Map<String, String> s : sorts.values()) so.add(map("field", s.get("field"), "direction", s.get("direction")));
            return map("filter_groups", fg, "sort_orders", so, "page_size", pageSize > 0 ? pageSize : null, "current_page", page);
        }
    }

    /** Products matching the criteria as {items, search_criteria, total_count}, priced for the group. */
    Map<String, Object> searchProducts(Criteria c, int group) {
        List<JsonObject> found = c.apply(products.values(), this::fieldValues);
        List<Object> items = new ArrayList<>();
        for (JsonObject p : c.page(found)) items.add(productJson(p, group));
        return map("items", items, "search_criteria", c.echo(), "total_count", found.size());
    }

    /** A product in Magento's REST shape. A bundle's price is the one it sells at, its range is in
     * extension_attributes, and its special price (a percentage) is not sent as a price. */
    Map<String, Object> productJson(JsonObject p, int group) {
        String sku = p.get("sku").getAsString();
        List<Object> links = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("categories")) links.add(map("position", 0, "category_id", e.getAsString()));
        Map<String, Object> ext = map("website_ids", List.of(1), "category_links", links,
                "stock_item", map("product_id", p.get("id").getAsInt(), "stock_id", 1, "qty", available(p), "is_in_stock", available(p) > 0),
                "special_price_valid", specialValid(p) ? 1 : 0,
                "option_name", attributeLabel("option", str(p, "option")), "brand_name", attributeLabel("brand", str(p, "brand")));
        Double rule = rulePrice(p, group);
        if (rule != null) ext.put("catalog_rule_price", String.valueOf(num(rule)));
        if (isBundle(p)) {
            ext.put("bundle_min_price", String.valueOf(num(finalPrice(p, group))));
            ext.put("bundle_max_price", String.valueOf(num(regular(p))));
            List<Object> options = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("bundle")) {
                JsonObject o = e.getAsJsonObject();
                JsonObject child = productBySku(str(o, "sku"));
                options.add(map("option_id", o.get("option_id").getAsInt(), "title", str(o, "title"), "required", true, "type", "select",
                        "position", 1, "sku", sku, "product_links", List.of(map("id", str(child, "id"), "sku", str(child, "sku"),
                                "option_id", o.get("option_id").getAsInt(), "qty", o.get("qty").getAsInt(), "position", 1, "is_default", true,
                                "price", 0, "price_type", 0, "can_change_quantity", 0))));
            }
            ext.put("bundle_product_options", options);
        }
        List<Object> attrs = new ArrayList<>();
        attrs.add(map("attribute_code", "description", "value", str(p, "description")));
        for (String code : new String[]{"image", "small_image", "thumbnail"}) attrs.add(map("attribute_code", code, "value", image(p)));
        attrs.add(map("attribute_code", "url_key", "value", urlKey(str(p, "name"))));
        for (String code : new String[]{"option", "brand"})
            if (p.has(code)) attrs.add(map("attribute_code", code, "value", str(p, code)));
        attrs.add(map("attribute_code", set("express_attribute"), "value", express(p) ? "1" : "0"));
        if (p.has("special_price") && !isBundle(p)) {
            attrs.add(map("attribute_code", "special_price", "value", String.format(Locale.ROOT, "%.6f", p.get("special_price").getAsDouble())));
            if (p.has("special_to_date")) attrs.add(map("attribute_code", "special_to_date", "value", str(p, "special_to_date")));
        }
        attrs.add(map("attribute_code", "category_ids", "value", new ArrayList<>(categoryIdsDirect(p))));
        List<Object> more = new ArrayList<>();
        for (String code : new String[]{"brand", "option"})
            if (p.has(code)) more.add(map("label", attributeFrontendLabel(code), "value", attributeLabel(code, str(p, code)), "code", code));
        attrs.add(map("attribute_code", "more_information", "value", more));
        // Status is always sent as 1 here, even for a product whose own status field differs, and
        // updated_at repeats created_at. Magento returns the stored status and the time of the
        // last change.
        return map("id", p.get("id").getAsInt(), "sku", sku, "name", str(p, "name"), "attribute_set_id", 4,
                "price", num(isBundle(p) ? finalPrice(p, group) : regular(p)),
                "status", 1, "visibility", visibility(p), "type_id", type(p), "created_at", str(p, "created_at"), "updated_at", str(p, "created_at"),
                "extension_attributes", ext,
                "media_gallery_entries", List.of(map("id", p.get("id").getAsInt(), "media_type", "image", "label", str(p, "name"), "position", 1,
                        "disabled", false, "types", List.of("image", "small_image", "thumbnail"), "file", image(p))),
                "custom_attributes", attrs);
    }

    private List<String> categoryIdsDirect(JsonObject p) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("categories")) l.add(e.getAsString());
        return l;
    }

    static String urlKey(String name) {
        return name.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    boolean sellable(JsonObject p) {
        return visibility(p) == 4;
    }

    /** Category subtree under a parent down to a depth, each node with its product count. */
    List<Object> categoryTree(int parent, int depth) {
        List<Object> out = new ArrayList<>();
        JsonArray list = parent == 2 ? seed.getAsJsonArray("categories") : categories.containsKey(parent) ? categories.get(parent).getAsJsonArray("children") : null;
        if (list == null) throw new ApiError(404, "No such entity with id = " + parent);
        int level = 2;
        for (Integer c = parent; c != 2 && c != null; c = parents.get(c)) level++;
        int position = 1;
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            int id = c.get("id").getAsInt();
            long count = products.values().stream().filter(p -> sellable(p) && categoryIds(p).contains(String.valueOf(id))).count();
            Map<String, Object> m = map("id", id, "parent_id", parent, "name", str(c, "name"), "is_active", c.get("is_active").getAsInt(),
                    "position", position++, "level", level, "product_count", count,
                    "categoryDescription", str(c, "categoryDescription"), "discountUpTo", c.has("discountUpTo") ? c.get("discountUpTo").getAsInt() : null,
                    "children", depth > 1 ? categoryTree(id, depth - 1) : new ArrayList<>());
            out.add(m);
        }
        return out;
    }

    /** Suggestions for a search text: an exactly named category (total_count -1 and the category id
     * in type_id), else the visible products whose name holds every word. */
    Map<String, Object> suggestions(String q, int group) {
        for (JsonObject c : categories.values())
            if (c.get("is_active").getAsInt() == 1 && str(c, "name").equalsIgnoreCase(q.trim()))
                return map("items", List.of(map("id", 0, "name", str(c, "name"), "type_id", str(c, "id"), "custom_attributes", List.of())), "total_count", -1);
        List<Object> items = new ArrayList<>();
        for (JsonObject p : products.values()) {
            String name = str(p, "name").toLowerCase();
            if (sellable(p) && Arrays.stream(q.toLowerCase().split("\\s+")).allMatch(name::contains)) items.add(productJson(p, group));
        }
        return map("items", items, "total_count", items.size());
    }

    /** Resolves a deep link: a configured page, else a category or product url key. */
    Object deepLink(String path) {
        JsonObject links = seed.getAsJsonObject("deep_links");
        String p = path.replaceAll("/+$", "").replaceAll("\\.html$", "");
        if (links.has(p)) return links.get(p);
        String key = p.substring(p.lastIndexOf('/') + 1);
        for (JsonObject c : categories.values())
            if (urlKey(str(c, "name")).equals(key))
                return map("data", List.of(map("refrence_id", str(c, "id"), "banner_type", set("banner_type_category"))), "cmsPage", false);
        for (JsonObject pr : products.values())
            if (sellable(pr) && urlKey(str(pr, "name")).equals(key))
                return map("data", List.of(map("refrence_id", str(pr, "sku"), "banner_type", set("banner_type_product"))), "cmsPage", false);
        throw new ApiError(404, "No page was found for " + path);
    }

    // ---------------------------------------------------------------- customers

    Customer customerByPhone(String phone) {
        for (Customer c : customers.values()) if (phone.equals(c.phone)) return c;
        return null;
    }

    Customer register(String phone) {
        Customer c = customerByPhone(phone);
        if (c != null) return c;
        c = new Customer();
        c.id = nextCustomer++;
        c.phone = phone;
        c.email = phone + "@customer.shop.example";
        c.firstname = "Customer";
        c.lastname = phone;
        c.groupId = settings.get("customer_group").getAsInt();
        c.createdAt = now();
        customers.put(c.id, c);
        return c;
    }

    String issueToken(Customer c) {
        String t = UUID.randomUUID().toString().replace("-", "");
        // Tokens here stay valid for as long as the map holds them. Magento's customer tokens
        // lapse after the configured token lifetime, one hour by default.
        customerTokens.put(t, c.id);
        return t;
    }

    Map<String, Object> customerJson(Customer c) {
        Integer billing = null, shipping = null;
        for (JsonElement e : c.addresses) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("default_billing") && a.get("default_billing").getAsBoolean()) billing = a.get("id").getAsInt();
            if (a.has("default_shipping") && a.get("default_shipping").getAsBoolean()) shipping = a.get("id").getAsInt();
        }
        return map("id", c.id, "group_id", c.groupId, "default_billing", billing == null ? null : String.valueOf(billing),
                "default_shipping", shipping == null ? null : String.valueOf(shipping), "created_at", c.createdAt, "updated_at", c.createdAt,
                "created_in", "Default Store View", "email", c.email, "firstname", c.firstname, "lastname", c.lastname,
                "store_id", 1, "website_id", 1, "addresses", c.addresses, "disable_auto_group_change", 0,
                "extension_attributes", map("customer_storecredit", String.format(Locale.ROOT, "%.4f", c.credit)));
    }

    /** PUT customers/me: names, email and the whole address list; new addresses (id 0 or none) get ids. */
    void updateCustomer(Customer c, JsonObject body) {
        if (body == null) throw new ApiError(400, "\"customer\" is required. Enter and try again.");
        if (str(body, "firstname") != null) c.firstname = str(body, "firstname");
        if (str(body, "lastname") != null) c.lastname = str(body, "lastname");
        if (str(body, "email") != null) c.email = str(body, "email");
        if (body.has("addresses")) saveAddresses(c, body.getAsJsonArray("addresses"));
    }

    private void saveAddresses(Customer c, JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            String id = str(a, "id");
            if (id == null || id.isEmpty() || id.equals("0")) {
                a.addProperty("id", nextAddress++);
                if (a.has("entity_id")) a.addProperty("entity_id", a.get("id").getAsString());
            } else {
                a.addProperty("id", Integer.parseInt(id));
                nextAddress = Math.max(nextAddress, Integer.parseInt(id) + 1);
            }
            a.addProperty("customer_id", c.id);
            // A missing country_id is filled with PK here. Magento's address validation rejects an
            // address that has no country_id.
            if (!a.has("country_id")) a.addProperty("country_id", "PK");
            if (a.has("region") && !a.get("region").isJsonObject()) a.remove("region");
            out.add(a);
        }
        // The first address becomes the default when none is marked.
        boolean any = false;
        for (JsonElement e : out) any |= e.getAsJsonObject().has("default_shipping") && e.getAsJsonObject().get("default_shipping").getAsBoolean();
        if (!any && out.size() > 0) {
            out.get(0).getAsJsonObject().addProperty("default_shipping", true);
            out.get(0).getAsJsonObject().addProperty("default_billing", true);
        }
        c.addresses = out;
    }

    // ---------------------------------------------------------------- carts

    Quote activeQuote(Customer c, boolean create) {
        for (Quote q : quotes.values()) if (q.customer == c && q.active) return q;
        if (!create) throw new ApiError(404, "No such entity with customerId = " + c.id);
        Quote q = new Quote();
        q.id = nextQuote++;
        q.customer = c;
        q.createdAt = now();
        quotes.put(q.id, q);
        return q;
    }

    Quote quoteOf(Customer c, String quoteId) {
        Quote q = quotes.get(parseId(quoteId));
        if (q == null || q.customer != c || !q.active) throw new ApiError(404, "No such entity with cartId = " + quoteId);
        return q;
    }

    static int parseId(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    String lineSku(Line l) {
        StringBuilder s = new StringBuilder(str(l.product, "sku"));
        for (JsonObject c : l.children.keySet()) s.append('-').append(str(c, "sku"));
        return s.toString();
    }

    Map<String, Object> lineJson(Quote q, Line l) {
        return map("item_id", l.itemId, "sku", lineSku(l), "qty", l.qty, "name", str(l.product, "name"),
                "price", num(finalPrice(l.product, q.customer.groupId)), "product_type", type(l.product),
                "quote_id", String.valueOf(q.id), "product_option", l.productOption);
    }

    Map<String, Object> cartJson(Quote q) {
        List<Object> items = new ArrayList<>();
        int qty = 0;
        for (Line l : q.lines) {
            items.add(lineJson(q, l));
            qty += l.qty;
        }
        return map("id", q.id, "created_at", q.createdAt, "updated_at", q.createdAt, "is_active", q.active, "is_virtual", false,
                "items", items, "items_count", q.lines.size(), "items_qty", qty,
                "customer", map("id", q.customer.id, "group_id", q.customer.groupId, "email", q.customer.email,
                        "firstname", q.customer.firstname, "lastname", q.customer.lastname),
                "orig_order_id", 0, "customer_is_guest", false, "store_id", 1);
    }

    /** POST carts/mine/items: adds a product (a line of the same simple product grows), or with
     * item_id sets that line's qty. Stock is checked. */
    Map<String, Object> saveItem(Customer c, JsonObject item) {
        if (item == null) throw new ApiError(400, "\"cartItem\" is required. Enter and try again.");
        Quote q = activeQuote(c, false);
        if (str(item, "quote_id") != null && parseId(str(item, "quote_id")) != q.id)
            throw new ApiError(400, "The cart doesn't belong to this customer.");
        int qty = item.has("qty") ? item.get("qty").getAsInt() : 1;
        if (qty <= 0) throw new ApiError(400, "The qty value is required to update quote item.");
        Line line = null;
        if (item.has("item_id") && !item.get("item_id").isJsonNull()) {
            int id = item.get("item_id").getAsInt();
            for (Line l : q.lines) if (l.itemId == id) line = l;
            if (line == null) throw new ApiError(404, "The " + q.id + " Cart doesn't contain the " + id + " item.");
            checkStock(line.product, qty);
            line.qty = qty;
            return lineJson(q, line);
        }
        String sku = str(item, "sku");
        JsonObject p = sku == null ? null : productBySku(sku) != null ? productBySku(sku) : productBySku(sku.split("-")[0]);
        if (p == null) throw new ApiError(404, "The product that was requested doesn't exist. Verify the product and try again.");
        LinkedHashMap<JsonObject, Integer> children = new LinkedHashMap<>();
        if (isBundle(p)) {
            JsonArray opts = null;
            try {
                opts = item.getAsJsonObject("product_option").getAsJsonObject("extension_attributes").getAsJsonArray("bundle_options");
            } catch (RuntimeException ignored) {
            }
            if (opts == null || opts.size() == 0) throw new ApiError(400, "Please specify product option(s).");
            for (JsonElement e : opts) {
                JsonObject o = e.getAsJsonObject();
                JsonObject child = products.get(o.getAsJsonArray("option_selections").get(0).getAsInt());
                if (child == null) throw new ApiError(400, "The options you selected are not available.");
                children.put(child, o.has("option_qty") ? o.get("option_qty").getAsInt() : 1);
            }
        } else for (Line l : q.lines) if (l.product == p) line = l;
        int total = qty + (line == null ? 0 : line.qty);
        checkStock(p, total);
        if (line == null) {
            line = new Line();
            line.itemId = nextItem++;
            line.product = p;
            line.children = children;
            line.productOption = item.get("product_option");
            q.lines.add(line);
        }
        line.qty = total;
        return lineJson(q, line);
    }

    void checkStock(JsonObject p, int qty) {
        int a = available(p);
        if (a <= 0) throw new ApiError(400, "Product that you are trying to add is not available.");
        if (qty > a) throw new ApiError(400, "The requested qty is not available");
    }

    void deleteItem(Customer c, String itemId) {
        Quote q = activeQuote(c, false);
        if (!q.lines.removeIf(l -> l.itemId == parseId(itemId)))
            throw new ApiError(404, "The " + q.id + " Cart doesn't contain the " + itemId + " item.");
    }

    JsonObject coupon(String code) {
        for (JsonElement e : seed.getAsJsonArray("coupons"))
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) return e.getAsJsonObject();
        return null;
    }

    double subtotal(Quote q) {
        double s = 0;
        for (Line l : q.lines) s += finalPrice(l.product, q.customer.groupId) * l.qty;
        return s;
    }

    /** A coupon applies when it exists, has not expired and the subtotal reaches its minimum. */
    boolean couponApplies(JsonObject cp, Quote q) {
        return cp != null && (str(cp, "to_date") == null || str(cp, "to_date").compareTo(today().toString()) >= 0)
                && subtotal(q) >= (cp.has("min_subtotal") ? cp.get("min_subtotal").getAsDouble() : 0) && !q.lines.isEmpty();
    }

    void applyCoupon(Customer c, String code) {
        Quote q = activeQuote(c, false);
        if (q.lines.isEmpty()) throw new ApiError(404, "The \"" + q.id + "\" Cart doesn't contain products.");
        if (!couponApplies(coupon(code), q)) throw new ApiError(404, "The coupon code isn't valid. Verify the code and try again.");
        q.coupon = str(coupon(code), "code");
    }

    JsonObject paymentMethod(String code) {
        for (JsonElement e : seed.getAsJsonArray("payment_methods"))
            if (str(e.getAsJsonObject(), "code").equals(code)) return e.getAsJsonObject();
        return null;
    }

    boolean isExpress(Quote q) {
        JsonObject ai = q.addressInformation;
        return ai != null && set("express_method").equals(str(ai, "shipping_carrier_code"));
    }

    /** Every cart item can go by express delivery. */
    boolean expressEligible(Quote q) {
        if (q.lines.isEmpty()) return false;
        for (Line l : q.lines) if (!express(l.product)) return false;
        return true;
    }

    /** Cart totals: subtotal, coupon discount, shipping (charge below the free-shipping amount, plus
     * the express amount), payment-method fee segment, store credit, grand total. */
    Map<String, Object> totals(Quote q) {
        double sub = subtotal(q);
        JsonObject cp = q.coupon == null ? null : coupon(q.coupon);
        if (cp != null && !couponApplies(cp, q)) {
            q.coupon = null;
            cp = null;
        }
        double discount = cp == null ? 0 : -Math.min(sub, "by_percent".equals(str(cp, "type")) ? sub * cp.get("amount").getAsDouble() / 100 : cp.get("amount").getAsDouble());
        double shipping = 0;
        if (q.addressInformation != null) {
            if (sub < settings.get("free_shipping_from").getAsDouble()) shipping = settings.get("shipping_charge").getAsDouble();
            if (isExpress(q)) shipping += seed.getAsJsonObject("delivery").get("express_amount").getAsDouble();
        }
        JsonObject pm = q.method == null ? null : paymentMethod(q.method);
        double fee = pm != null && pm.has("fee_percent") ? Math.round((sub + discount) * pm.get("fee_percent").getAsDouble()) / 100.0 : 0;
        double credit = q.useCredit ? Math.min(q.customer.credit, Math.max(0, sub + discount + shipping + fee)) : 0;
        double grand = Math.max(0, sub + discount + shipping + fee - credit);
        int qty = 0;
        for (Line l : q.lines) qty += l.qty;
        List<Object> segments = new ArrayList<>();
        segments.add(map("code", "subtotal", "title", "Subtotal", "value", num(sub)));
        if (q.addressInformation != null) segments.add(map("code", "shipping", "title", "Shipping & Handling", "value", num(shipping)));
        if (discount != 0) segments.add(map("code", "discount", "title", "Discount (" + q.coupon + ")", "value", num(discount)));
        if (fee != 0) segments.add(map("code", "fee_amount", "title", "Payment Discount", "value", num(fee)));
        if (credit != 0) segments.add(map("code", "customer_storecredit", "title", "Store Credit", "value", num(-credit)));
        segments.add(map("code", "grand_total", "title", "Grand Total", "value", num(grand)));
        String cur = set("currency");
        return map("grand_total", num(grand), "base_grand_total", num(grand), "subtotal", num(sub), "base_subtotal", num(sub),
                "discount_amount", num(discount - credit), "base_discount_amount", num(discount - credit),
                "subtotal_with_discount", num(sub + discount), "base_subtotal_with_discount", num(sub + discount),
                "shipping_amount", num(shipping), "base_shipping_amount", num(shipping), "shipping_incl_tax", num(shipping),
                "base_shipping_incl_tax", num(shipping), "tax_amount", 0, "base_tax_amount", 0, "coupon_code", q.coupon,
                "base_currency_code", cur, "quote_currency_code", cur, "items_qty", qty, "total_segments", segments,
                "fee_amount", fee != 0 ? num(fee) : null, "storecredit_amount", credit != 0 ? num(credit) : null);
    }

    List<Object> paymentMethods() {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("payment_methods"))
            out.add(map("code", str(e.getAsJsonObject(), "code"), "title", str(e.getAsJsonObject(), "title")));
        return out;
    }

    /** POST shipping-information: keeps the addresses, method and delivery slot on the cart. */
    Map<String, Object> shippingInformation(Customer c, JsonObject info) {
        Quote q = activeQuote(c, false);
        if (q.lines.isEmpty()) throw new ApiError(400, "Shipping address is not set");
        if (info == null || !info.has("shipping_address")) throw new ApiError(400, "The shipping address is missing. Set the address and try again.");
        String carrier = str(info, "shipping_carrier_code");
        if (!set("express_method").equals(carrier) && !set("flatrate_method").equals(carrier))
            throw new ApiError(400, "Carrier with such method not found: " + carrier + ", " + str(info, "shipping_method_code"));
        if (set("express_method").equals(carrier) && !expressEligible(q))
            throw new ApiError(400, "Express delivery is not available for every item in the cart.");
        q.addressInformation = info;
        return map("payment_methods", paymentMethods(), "totals", totals(q));
    }

    void selectPaymentMethod(Customer c, JsonObject body) {
        Quote q = activeQuote(c, false);
        String code = body == null ? null : str(body.getAsJsonObject("method"), "method");
        if (code == null || paymentMethod(code) == null || code.equals("visabanks"))
            throw new ApiError(400, "The requested Payment Method is not available.");
        q.method = code;
    }

    void useStoreCredit(Customer c) {
        Quote q = activeQuote(c, false);
        if (c.credit <= 0) throw new ApiError(400, "You have no store credit to use.");
        q.useCredit = true;
    }

    /** Cart lines asking for more than the stock holds, as [{stock_status: [...]}]. */
    List<Object> stockStatus(Quote q) {
        List<Object> out = new ArrayList<>();
        for (Line l : q.lines) {
            int a = available(l.product);
            if (l.qty > a) out.add(map("product_sku", lineSku(l), "ordered_qty", l.qty, "available_qty", Math.max(0, a)));
        }
        return List.of(map("stock_status", out));
    }

    /** Delivery days for a cart of the customer (its open cart decides express): express today (slots not yet started; only when every item can go express)
     * and general days from tomorrow (a slot is disabled once its orders reach capacity). */
    List<Object> deliverySlots(Customer c, String quoteId) {
        Quote given = quotes.get(parseId(quoteId)), q = null;
        if (given == null || given.customer != c) throw new ApiError(404, "No such entity with cartId = " + quoteId);
        for (Quote x : quotes.values()) if (x.customer == c && x.active) q = x;
        JsonObject d = seed.getAsJsonObject("delivery");
        List<Object> express = new ArrayList<>(), general = new ArrayList<>();
        LocalDate today = today();
        int hour = LocalDateTime.now(clock).getHour();
        if (q != null && expressEligible(q)) {
            List<Object> slots = new ArrayList<>();
            for (JsonElement e : d.getAsJsonArray("express_slots"))
                if (e.getAsJsonObject().get("start").getAsInt() > hour)
                    slots.add(map("disabled", false, "slot_value", str(e.getAsJsonObject(), "value"), "slot_label", str(e.getAsJsonObject(), "label")));
            if (!slots.isEmpty()) express.add(map("delivery_date", today.toString(), "slots", slots, "express_amount", d.get("express_amount").getAsInt()));
        }
        for (int i = 1; i <= d.get("days").getAsInt(); i++) {
            String date = today.plusDays(i).toString();
            List<Object> slots = new ArrayList<>();
            for (JsonElement e : d.getAsJsonArray("slots")) {
                String value = str(e.getAsJsonObject(), "value");
                long taken = orders.stream().filter(o -> !"canceled".equals(str(o, "status"))
                        && (date + " 00:00:00").equals(str(o.getAsJsonObject("extension_attributes"), "shipping_arrival_date"))
                        && value.equals(str(o.getAsJsonObject("extension_attributes"), "shipping_arrival_slot"))).count();
                slots.add(map("disabled", taken >= e.getAsJsonObject().get("capacity").getAsInt(), "slot_value", value,
                        "slot_label", str(e.getAsJsonObject(), "label")));
            }
            general.add(map("delivery_date", date, "slots", slots, "express_amount", 0));
        }
        return List.of(map("timeslots_express", express, "timeslots_general", general, "express_amount", d.get("express_amount").getAsInt()));
    }

    /** The free sample a customer's cart earns: once per customer, from a minimum subtotal. */
    Map<String, Object> freeSample(int customerId) {
        JsonObject fs = settings.getAsJsonObject("free_sample");
        String sku = str(fs, "sku");
        Customer c = customers.get(customerId);
        boolean valid = false;
        if (c != null) {
            Quote q = null;
            for (Quote x : quotes.values()) if (x.customer == c && x.active) q = x;
            boolean had = false;
            for (JsonObject o : orders)
                if (o.get("customer_id").getAsInt() == customerId)
                    for (JsonElement i : o.getAsJsonArray("items")) had |= sku.equals(str(i.getAsJsonObject(), "sku"));
            valid = q != null && !had && subtotal(q) >= fs.get("min_subtotal").getAsDouble()
                    && q.lines.stream().noneMatch(l -> str(l.product, "sku").equals(sku)) && available(productBySku(sku)) > 0;
        }
        return map("freesample_valid", valid, "sku", sku, "qty", fs.get("qty").getAsInt());
    }

    // ---------------------------------------------------------------- orders

    /** POST payment-information: places the order. Stock is taken, store credit spent, the cart closed. */
    int placeOrder(Customer c, JsonObject body) {
        Quote q = activeQuote(c, false);
        if (q.lines.isEmpty()) throw new ApiError(400, "The cart is empty.");
        if (q.addressInformation == null) throw new ApiError(400, "The shipping method is missing. Select the shipping method and try again.");
        String method = body == null ? null : str(body.getAsJsonObject("paymentMethod"), "method");
        if (method == null || paymentMethod(method) == null || method.equals("visabanks"))
            throw new ApiError(400, "The requested Payment Method is not available.");
        q.method = method;
        for (Line l : q.lines) if (l.qty > available(l.product))
            throw new ApiError(400, "Not all of your products are available in the requested quantity.");
        Map<String, Object> t = totals(q);
        for (Line l : q.lines) takeStock(l, 1);
        if (t.containsKey("storecredit_amount")) c.credit -= ((Number) t.get("storecredit_amount")).doubleValue();
        JsonObject billing = body.has("billing_address") ? body.getAsJsonObject("billing_address") : body.getAsJsonObject("billingAddress");
        JsonObject o = order(q, t, billing, Boolean.TRUE.equals(paymentMethod(method).has("online")) ? "pending_payment" : "pending", now());
        q.active = false;
        return o.get("entity_id").getAsInt();
    }

    void takeStock(Line l, int sign) {
        LinkedHashMap<JsonObject, Integer> parts = l.children.isEmpty() ? new LinkedHashMap<>(Map.of(l.product, 1)) : l.children;
        for (Map.Entry<JsonObject, Integer> e : parts.entrySet())
            stock.merge(str(e.getKey(), "sku"), -sign * e.getValue() * l.qty, Integer::sum);
    }

    private JsonObject order(Quote q, Map<String, Object> t, JsonObject billing, String status, String createdAt) {
        int id = orders.size() + 1;
        JsonObject ai = q.addressInformation;
        JsonObject ship = ai.getAsJsonObject("shipping_address");
        List<Object> items = new ArrayList<>();
        for (Line l : q.lines) {
            double price = finalPrice(l.product, q.customer.groupId);
            items.add(map("item_id", l.itemId, "order_id", id, "sku", lineSku(l), "name", str(l.product, "name"),
                    "product_id", l.product.get("id").getAsInt(), "product_type", type(l.product), "qty_ordered", l.qty,
                    "price", num(price), "base_price", num(price), "price_incl_tax", num(price), "base_price_incl_tax", num(price),
                    "row_total", num(price * l.qty), "row_total_incl_tax", num(price * l.qty), "base_row_total_incl_tax", num(price * l.qty),
                    "extension_attributes", map("image_url", "media/catalog/product" + image(l.product))));
        }
        Map<String, Object> bill = map("address_type", "billing", "entity_id", id, "parent_id", id,
                "prefix", str(ship, "prefix") == null ? "" : str(ship, "prefix"),
                "firstname", billing != null && str(billing, "firstname") != null ? str(billing, "firstname") : str(ship, "firstname"),
                "lastname", billing != null && str(billing, "lastname") != null ? str(billing, "lastname") : str(ship, "lastname"),
                "street", (billing != null && billing.has("street") ? billing : ship).get("street"),
                "city", str(ship, "city"), "telephone", str(ship, "telephone"), "country_id", "PK",
                "email", billing != null && str(billing, "email") != null ? str(billing, "email") : q.customer.email);
        JsonObject ext = ai.getAsJsonObject("extension_attributes");
        String date = str(ext, "shipping_arrival_date");
        JsonObject pm = paymentMethod(q.method);
        Map<String, Object> m = map("entity_id", id, "increment_id", String.valueOf(100000000 + id), "customer_id", q.customer.id,
                "customer_email", q.customer.email, "customer_firstname", q.customer.firstname, "customer_lastname", q.customer.lastname,
                "customer_group_id", q.customer.groupId, "quote_id", q.id, "created_at", createdAt, "updated_at", createdAt,
                "status", status, "state", status.equals("pending_payment") ? "pending_payment" : status.equals("complete") ? "complete" : "new",
                "base_currency_code", set("currency"), "order_currency_code", set("currency"),
                "base_subtotal", t.get("base_subtotal"), "subtotal", t.get("subtotal"), "base_subtotal_incl_tax", t.get("base_subtotal"),
                "base_discount_amount", t.get("base_discount_amount"), "discount_amount", t.get("discount_amount"), "coupon_code", q.coupon,
                "base_shipping_amount", t.get("base_shipping_amount"), "shipping_amount", t.get("shipping_amount"),
                "base_shipping_incl_tax", t.get("base_shipping_amount"), "shipping_description",
                isExpress(q) ? "Express Delivery" : "Flat Rate", "base_grand_total", t.get("base_grand_total"), "grand_total", t.get("grand_total"),
                "total_qty_ordered", t.get("items_qty"), "total_item_count", items.size(), "items", items, "billing_address", bill,
                "payment", map("method", q.method, "shipping_amount", t.get("base_shipping_amount"), "amount_ordered", t.get("grand_total"),
                        "base_amount_ordered", t.get("grand_total"), "additional_information", List.of(str(pm, "title"))),
                "extension_attributes", map("shipping_arrival_date", date == null ? null : date.substring(0, 10) + " 00:00:00",
                        "shipping_arrival_slot", str(ext, "shipping_arrival_slot"), "fee_amount", t.get("fee_amount"),
                        "storecredit_amount", t.get("storecredit_amount")));
        JsonObject o = new com.google.gson.Gson().toJsonTree(m).getAsJsonObject();
        orders.add(o);
        orderQuotes.put(o, q);
        return o;
    }

    private void seedOrder(JsonObject s) {
        Quote q = new Quote();
        q.id = nextQuote++;
        q.customer = customers.get(s.get("customer_id").getAsInt());
        q.method = str(s, "method");
        for (JsonElement e : s.getAsJsonArray("items")) {
            Line l = new Line();
            l.itemId = nextItem++;
            l.product = productBySku(str(e.getAsJsonObject(), "sku"));
            l.qty = e.getAsJsonObject().get("qty").getAsInt();
            q.lines.add(l);
        }
        JsonObject a = q.customer.addresses.get(0).getAsJsonObject();
        q.addressInformation = new JsonObject();
        q.addressInformation.addProperty("shipping_carrier_code", set("flatrate_method"));
        q.addressInformation.add("shipping_address", a);
        JsonObject ext = new JsonObject();
        ext.addProperty("shipping_arrival_date", str(s, "arrival_date"));
        ext.addProperty("shipping_arrival_slot", str(s, "arrival_slot"));
        q.addressInformation.add("extension_attributes", ext);
        q.active = false;
        quotes.put(q.id, q);
        order(q, totals(q), null, str(s, "status"), str(s, "created_at"));
    }

    JsonObject orderById(int id) {
        return id >= 1 && id <= orders.size() ? orders.get(id - 1) : null;
    }

    /** Online payment result: paid moves the order to processing; not paid cancels it and puts the stock back. */
    void paymentResult(JsonObject o, boolean paid) {
        if (!"pending_payment".equals(str(o, "status"))) return;
        o.addProperty("status", paid ? "processing" : "canceled");
        o.addProperty("state", paid ? "processing" : "canceled");
        if (paid) return;
        Quote q = orderQuotes.get(o);
        for (Line l : q.lines) takeStock(l, -1);
        JsonElement credit = o.getAsJsonObject("extension_attributes").get("storecredit_amount");
        if (credit != null) q.customer.credit += credit.getAsDouble();
    }
}
