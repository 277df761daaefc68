// Stands in for the app's own API (Volley requests in com.zennera.ssamfi.api, Retrofit services in net2): accounts, points, gifts, events, shops, sync data.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The app's endpoints on state kept in memory; catalogue data (shops, APs, events, gifts, configs,
 * public wifi) comes from stubs/server/data.json. Volley answers use res_code/res_value/result,
 * Retrofit answers ResBase's res_code/result/results.
 */
public class AppBackend {
    /** Key the app passes to PushIdHelper.decrypt for gift PINs (GiftDetailActivity2). */
    public static final String PIN_KEY = "YOUR_PIN_KEY";
    static final int PAGE_SIZE = 20;
    /** how far the shop list reaches from the device */
    static final double NEARBY_KM = 20;

    static final int NOT_FOUND = 404;
    static final int REFUSED = 409;
    static final int BAD_REQUEST = 400;
    static final int BAD_SIGNATURE = 401;
    static final int NOT_ENOUGH_POINTS = 402;

    public final JsonObject data;
    final SecureRandom random = new SecureRandom();
    long nextId = 1000;
    long nextGiftId = 1000;

    final Map<String, Account> byRewardId = new LinkedHashMap<>();
    final Map<String, Account> byActiveId = new HashMap<>();
    final Map<String, Account> byInviteCode = new HashMap<>();
    /** shop id → (user id → star) */
    final Map<String, Map<String, Integer>> shopStars = new HashMap<>();
    final Map<String, Integer> shopHits = new HashMap<>();
    /** Uploaded logs by kind ("wifi-log", "ad-log"). */
    public final Map<String, List<JsonObject>> uploads = new HashMap<>();

    public static class Account {
        public String guestId, rewardId, serviceId, inviteCode;
        public long firstRunAt;
        public int points;
        public final List<JsonObject> history = new ArrayList<>();
        /** points claimed for wifi usage by day (yyyy-MM-dd) */
        public final Map<String, Integer> usageByDay = new HashMap<>();
        public final List<JsonObject> gifts = new ArrayList<>();
        public final Map<String, Long> joinedEvents = new HashMap<>();
        public String senderCode;
        public long recommendedAt;
        /** signed purchase times already used */
        public final Set<String> purchaseStamps = new HashSet<>();
        int nextHistoryId = 1;
    }

    public AppBackend(File dataFile) throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    void register(Map<String, ReplacementServer.Route> routes) {
        routes.put("POST /app/app-infos/v3", this::appInfo);
        routes.put("GET /wifi-reward/reward-main", this::rewardMain);
        routes.put("GET /wifi-reward/reward-history", this::pointHistory);
        routes.put("GET /wifi-reward/reward-gifts", this::giftList);
        routes.put("GET /wifi-reward/reward-gift", this::giftDetail);
        routes.put("PUT /wifi-reward/reward-gift", this::deleteGift);
        routes.put("POST /app-reward/reward-giftchange/4", this::giftPurchase);
        routes.put("GET /games", this::gamePage);
        routes.put("GET /wifi-event/event-main", this::eventMain);
        routes.put("POST /app-event/event-join", this::eventJoin);
        routes.put("GET /wifi-reward-v2/recommend-main", this::recommendMain);
        routes.put("POST /app-reward-v2/recommend-send/1", this::recommendSend);
        routes.put("GET /wifi-reward-v2/reward-wifiuse-main/1", this::wifiUsageMain);
        routes.put("POST /app-reward-v2/reward-wifiuse-point/2", this::wifiUsagePoint);
        routes.put("GET /wifi/shops/list/1", this::shopList);
        routes.put("GET /app/shops/thumb", this::shopThumb);
        routes.put("GET /wifi/shops/detail", this::shopDetail);
        routes.put("POST /app/shops", this::shopStar);
        routes.put("GET /wifi/aps/map/3", this::mapAps);
        routes.put("GET /freefi/app-config", c -> results(since(data.getAsJsonArray("app_config"), "last_at", c.query.get("last_at"))));
        routes.put("GET /freefi/aps/telecom", c -> results(since(data.getAsJsonArray("telecom_wifis"), "last_at", c.query.get("last_at"))));
        routes.put("GET /publicwifi-rest/pw-format", c -> resultWith("formats", since(data.getAsJsonArray("pw_formats"), "updated_date", c.query.get("last_at"))));
        routes.put("GET /publicwifi-rest/ad-shop-list", c -> resultWith("ad_shops", since(data.getAsJsonArray("ad_shops"), "updated_date", c.query.get("last_at"))));
        routes.put("GET /publicwifi-rest/ad-shop-detail", this::adShopDetail);
        routes.put("POST /publicwifi-rest/wifi-log", c -> upload("wifi-log", c));
        routes.put("POST /publicwifi-rest/ad-log", c -> upload("ad-log", c));
        routes.put("GET /images", this::image);
    }

    // ---- envelopes

    static JsonObject ok(JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("res_code", 0);
        o.addProperty("res_value", "success");
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("res_code", code);
        o.addProperty("res_value", message);
        return o;
    }

    static JsonObject results(JsonArray items) {
        JsonObject o = ok(null);
        o.add("results", items);
        return o;
    }

    static JsonObject resultWith(String key, JsonArray items) {
        JsonObject r = new JsonObject();
        r.add(key, items);
        return ok(r);
    }

    // ---- dates

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long parseIso(String s) {
        try {
            return Instant.parse(s).toEpochMilli();
        } catch (Exception e) {
            return OffsetDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]")).toInstant().toEpochMilli();
        }
    }

    /** Items whose date key is after lastAt (all when lastAt is absent), oldest first. */
    static JsonArray since(JsonArray items, String key, String lastAt) {
        long from = (lastAt == null || lastAt.isEmpty()) ? Long.MIN_VALUE : parseIso(lastAt);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (parseIso(o.get(key).getAsString()) > from) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparingLong(o -> parseIso(o.get(key).getAsString())));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    // ---- accounts

    public synchronized Account account(String rewardId) {
        return byRewardId.get(rewardId);
    }

    /** A new guest; ids the app already holds (from an earlier run of this server) are kept. */
    synchronized Account registerGuest(String guestId, String rewardId) {
        Account a = new Account();
        long n = ++nextId;
        a.guestId = guestId != null ? guestId : "G" + n;
        a.rewardId = rewardId != null ? rewardId : "R" + n;
        a.serviceId = "S" + n;
        do {
            // the app takes invite codes of 10 to 15 characters (FriendRecommendActivity)
            a.inviteCode = Long.toString(n * 1000000L + random.nextInt(1000000), 36).toUpperCase();
            a.inviteCode = "FF" + "00000000".substring(Math.min(8, a.inviteCode.length())) + a.inviteCode;
        } while (byInviteCode.containsKey(a.inviteCode));
        a.firstRunAt = System.currentTimeMillis();
        byRewardId.put(a.rewardId, a);
        byActiveId.put(a.guestId, a);
        byInviteCode.put(a.inviteCode, a);
        return a;
    }

    String today(String tz) {
        ZoneId zone = ZoneId.systemDefault();
        try {
            if (tz != null && !tz.isEmpty()) {
                zone = ZoneOffset.of(tz);
            }
        } catch (Exception e) {
        }
        return LocalDate.now(zone).toString();
    }

    JsonObject wifiUsage(Account a, String day) {
        JsonObject reward = data.getAsJsonObject("reward");
        JsonObject w = new JsonObject();
        w.addProperty("data_reward_unit", reward.get("data_reward_unit").getAsInt());
        w.addProperty("point_reward_unit", reward.get("point_reward_unit").getAsInt());
        w.addProperty("max_reward_point", reward.get("max_reward_point").getAsInt());
        w.addProperty("today_reward_point", a.usageByDay.getOrDefault(day, 0));
        w.addProperty("extend_reward_end_at", iso(a.firstRunAt + reward.get("extend_reward_days").getAsLong() * 86400000L));
        return w;
    }

    /** Adds points (negative to spend) with a history row made from the data file's template. */
    void addPoints(Account a, int points, String kind, String info) {
        a.points += points;
        JsonObject row = data.getAsJsonObject("history").getAsJsonObject(kind).deepCopy();
        row.addProperty("message", String.format(row.get("message").getAsString(), Math.abs(points)));
        row.addProperty("info", info);
        // date type 1 is shown as sent, so it goes in the history screen's item form
        row.addProperty("history_date", new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
        row.addProperty("history_date_type", 1);
        row.addProperty("history_id", a.nextHistoryId++);
        a.history.add(0, row);
    }

    // ---- Volley endpoints

    /** args: secondaryId (reward id or 0), primaryId (active id or 0). */
    synchronized Object appInfo(ReplacementServer.Call c) {
        if (c.body == null || c.args.size() != 2) {
            return fail(BAD_REQUEST, "data must not be null");
        }
        Account a = byRewardId.get(c.args.get(0));
        if (a == null) {
            a = byActiveId.get(c.args.get(1));
        }
        if (a == null) {
            boolean known = !c.args.get(0).equals("0") && !c.args.get(1).equals("0");
            a = known ? registerGuest(c.args.get(1), c.args.get(0)) : registerGuest(null, null);
        }
        JsonObject app = data.getAsJsonObject("app");
        JsonObject r = new JsonObject();
        r.addProperty("version", app.get("version").getAsInt());
        r.addProperty("version_notice", app.get("version_notice").getAsString());
        r.addProperty("point_manual_url", app.get("point_manual_url").getAsString());
        r.addProperty("user_id", a.guestId);
        r.addProperty("guest_id", a.guestId);
        r.addProperty("reward_id", a.rewardId);
        r.addProperty("service_id", a.serviceId);
        r.addProperty("user_invite_code", a.inviteCode);
        r.addProperty("first_run_at", iso(a.firstRunAt));
        JsonObject reward = new JsonObject();
        reward.add("wifi_usage", wifiUsage(a, today(null)));
        r.add("reward", reward);
        long lastAt = c.body.has("app_config_last_at") ? c.body.get("app_config_last_at").getAsLong() : 0;
        r.add("app_config", since(data.getAsJsonArray("app_config"), "last_at", iso(lastAt)));
        if (app.has("notice")) {
            r.add("notice", app.get("notice"));
        }
        if (app.has("event_reward")) {
            r.add("event_reward", app.get("event_reward"));
        }
        return ok(r);
    }

    /** args: reward id, 3 */
    /** The page a game's game_url names: its title, and a button that calls the app's "freefi" bridge. */
    Object gamePage(ReplacementServer.Call c) {
        for (JsonElement e : data.getAsJsonArray("games")) {
            String url = e.getAsJsonObject().get("game_url").getAsString();
            if (c.args.size() == 1 && url.endsWith("/games/" + c.args.get(0))) {
                c.contentType = "text/html; charset=utf-8";
                String info = e.getAsJsonObject().get("game_info").getAsString();
                return "<html><head><title>" + info + "</title></head><body><h1>" + info + "</h1>"
                        + "<button onclick=\"freefi.goMainPoint()\">OK</button></body></html>";
            }
        }
        return null;
    }

    synchronized Object rewardMain(ReplacementServer.Call c) {
        Account a = account(c.args.get(0));
        if (a == null) {
            return fail(NOT_FOUND, "unknown user");
        }
        JsonObject r = new JsonObject();
        r.addProperty("total_point", a.points);
        r.addProperty("offerwall_point", 0);
        r.addProperty("notice", data.getAsJsonObject("reward").get("notice").getAsString());
        r.addProperty("game_title", data.getAsJsonObject("reward").get("game_title").getAsString());
        r.add("games", data.getAsJsonArray("games"));
        r.add("gifts", data.getAsJsonArray("gifts"));
        return ok(r);
    }

    /** args: reward id, active id, 2, offset (0, else the last history_id shown) */
    synchronized Object pointHistory(ReplacementServer.Call c) {
        Account a = account(c.args.get(0));
        if (a == null) {
            return fail(NOT_FOUND, "unknown user");
        }
        int offset = Integer.parseInt(c.args.get(3));
        JsonArray rows = new JsonArray();
        for (JsonObject row : a.history) {
            if (rows.size() < PAGE_SIZE && (offset == 0 || row.get("history_id").getAsInt() < offset)) {
                rows.add(row);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("total_point", a.points);
        r.addProperty("offerwall_point", 0);
        r.addProperty("notice", data.getAsJsonObject("reward").get("notice").getAsString());
        r.add("history", rows);
        return ok(r);
    }

    /** args: reward id, active id, service id, 1 */
    synchronized Object giftList(ReplacementServer.Call c) {
        Account a = account(c.args.get(0));
        if (a == null) {
            return fail(NOT_FOUND, "unknown user");
        }
        JsonArray gifts = new JsonArray();
        for (JsonObject g : a.gifts) {
            JsonObject item = new JsonObject();
            for (String k : new String[]{"gift_id", "gift_status", "purchased_at", "gift_default_type",
                    "gift_purchase_type", "gift_type_name", "gift_type_image", "gift_type_id"}) {
                item.add(k, g.get(k));
            }
            gifts.add(item);
        }
        JsonObject r = new JsonObject();
        r.addProperty("notice", data.getAsJsonObject("reward").get("notice").getAsString());
        r.add("gifts", gifts);
        return ok(r);
    }

    JsonObject findGift(Account a, String giftId) {
        for (JsonObject g : a.gifts) {
            if (g.get("gift_id").getAsString().equals(giftId)) {
                return g;
            }
        }
        return null;
    }

    /** args: reward id, active id, service id, 1; query gift_id */
    synchronized Object giftDetail(ReplacementServer.Call c) {
        Account a = account(c.args.get(0));
        JsonObject g = a == null ? null : findGift(a, c.query.get("gift_id"));
        return g == null ? fail(NOT_FOUND, "no such gift") : ok(g);
    }

    /** args as giftDetail; body gift_id. Only issued gifts (status 2) are removed. */
    synchronized Object deleteGift(ReplacementServer.Call c) {
        Account a = account(c.args.get(0));
        JsonObject g = (a == null || c.body == null || !c.body.has("gift_id")) ? null : findGift(a, c.body.get("gift_id").getAsString());
        if (g == null) {
            return fail(NOT_FOUND, "no such gift");
        }
        if (g.get("gift_status").getAsInt() != 2) {
            return fail(REFUSED, "gift not issued yet");
        }
        a.gifts.remove(g);
        return ok(null);
    }

    /** args: reward id, active id, millis, signature (HashHelper.sign(rid + millis, rid + aid + sid + millis)) */
    synchronized Object giftPurchase(ReplacementServer.Call c) throws Exception {
        if (c.args.size() != 4 || c.body == null) {
            return fail(BAD_REQUEST, "bad request");
        }
        Account a = account(c.args.get(0));
        if (a == null || !a.guestId.equals(c.args.get(1))) {
            return fail(NOT_FOUND, "unknown user");
        }
        String millis = c.args.get(2);
        String expected = sign(a.rewardId + millis, a.rewardId + a.guestId + a.serviceId + millis);
        if (!expected.equals(c.args.get(3))) {
            return fail(BAD_SIGNATURE, "invalid signature");
        }
        if (a.purchaseStamps.contains(millis)) {
            return fail(REFUSED, "request already used");
        }
        JsonObject item = null;
        String typeId = c.body.has("gift_type_id") ? c.body.get("gift_type_id").getAsString() : "";
        for (JsonElement e : data.getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("gift_type_id").getAsString().equals(typeId)) {
                item = e.getAsJsonObject();
            }
        }
        if (item == null || item.get("gift_type_status").getAsInt() != 1) {
            return fail(NOT_FOUND, "gift not available");
        }
        int price = item.get("gift_type_point").getAsInt();
        if (a.points < price) {
            return fail(NOT_ENOUGH_POINTS, "not enough points");
        }
        a.purchaseStamps.add(millis);
        addPoints(a, -price, "gift", item.get("gift_type_name").getAsString());

        long now = System.currentTimeMillis();
        StringBuilder pin = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            pin.append(random.nextInt(10));
        }
        JsonObject g = new JsonObject();
        g.addProperty("gift_id", "GF" + (++nextGiftId));
        g.addProperty("gift_status", 2);
        g.addProperty("purchased_at", iso(now));
        for (String k : new String[]{"gift_default_type", "gift_purchase_type", "gift_type_name", "gift_type_image",
                "gift_type_id", "gift_cs_center"}) {
            g.add(k, item.get(k));
        }
        g.addProperty("gift_pin_code", encryptPin(PIN_KEY, pin.toString()));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        g.addProperty("gift_expiration_date", day.format(new Date(now + item.get("gift_valid_days").getAsLong() * 86400000L)));
        a.gifts.add(0, g);
        return ok(g);
    }

    /** An event's status from its dates: 10 upcoming, 1 open, 2 ended; 3 (results out) as the data file sets it. */
    static int eventStatus(JsonObject e) {
        if (e.has("event_status") && e.get("event_status").getAsInt() == 3) {
            return 3;
        }
        long now = System.currentTimeMillis();
        if (now < parseIso(e.get("event_start_date").getAsString())) {
            return 10;
        }
        return now > parseIso(e.get("event_end_date").getAsString()) ? 2 : 1;
    }

    /** args: active id, reward id, 1 */
    synchronized Object eventMain(ReplacementServer.Call c) {
        JsonArray events = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("event_status", eventStatus(o));
            events.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("notice", data.getAsJsonObject("reward").get("notice").getAsString());
        r.add("events", events);
        return ok(r);
    }

    /** args: active id, reward id, 1; body event_id */
    synchronized Object eventJoin(ReplacementServer.Call c) {
        Account a = c.args.size() < 2 ? null : account(c.args.get(1));
        if (a == null || c.body == null || !c.body.has("event_id")) {
            return fail(NOT_FOUND, "unknown user");
        }
        String id = c.body.get("event_id").getAsString();
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("event_id").getAsString().equals(id)) {
                if (eventStatus(o) != 1) {
                    return fail(REFUSED, "event is not open");
                }
                if (a.joinedEvents.containsKey(id)) {
                    return fail(REFUSED, "already joined");
                }
                a.joinedEvents.put(id, System.currentTimeMillis());
                return ok(null);
            }
        }
        return fail(NOT_FOUND, "no such event");
    }

    /** args: active id, 1, advertising id */
    synchronized Object recommendMain(ReplacementServer.Call c) {
        Account a = byActiveId.get(c.args.get(0));
        if (a == null) {
            return fail(NOT_FOUND, "unknown user");
        }
        JsonObject r = new JsonObject();
        r.addProperty("user_invite_code", a.inviteCode);
        r.addProperty("sender_invite_code", a.senderCode == null ? "" : a.senderCode);
        r.addProperty("recommend_date", a.senderCode == null ? "" : iso(a.recommendedAt));
        r.addProperty("recommend_status", a.senderCode == null ? 0 : 3);
        return ok(r);
    }

    /** args: sender id; body sender_invite_code, receiver_id, receiver_invite_code, recommend_type */
    synchronized Object recommendSend(ReplacementServer.Call c) {
        Account a = (c.body == null || !c.body.has("receiver_id")) ? null : byActiveId.get(c.body.get("receiver_id").getAsString());
        if (a == null) {
            return fail(NOT_FOUND, "unknown user");
        }
        if (a.senderCode != null) {
            return fail(REFUSED, "already registered");
        }
        String code = c.body.has("sender_invite_code") ? c.body.get("sender_invite_code").getAsString().trim().toUpperCase() : "";
        Account sender = byInviteCode.get(code);
        if (sender == null) {
            return fail(NOT_FOUND, "no such invite code");
        }
        if (sender == a) {
            return fail(REFUSED, "own invite code");
        }
        a.senderCode = code;
        a.recommendedAt = System.currentTimeMillis();
        return ok(null);
    }

    /** args: reward id, active id, advertising id; query tz */
    synchronized Object wifiUsageMain(ReplacementServer.Call c) {
        Account a = account(c.args.get(0));
        if (a == null) {
            return fail(NOT_FOUND, "unknown user");
        }
        JsonObject r = wifiUsage(a, today(c.query.get("tz")));
        JsonObject reward = data.getAsJsonObject("reward");
        r.addProperty("info_message", reward.get("info_message").getAsString());
        r.addProperty("kakao_share_image_url", reward.get("kakao_share_image_url").getAsString());
        r.addProperty("notice", reward.get("notice").getAsString());
        return ok(r);
    }

    /** args: day (yyyy-MM-dd), reward id, active id, points; adds up to the daily maximum (doubled during the extension) */
    synchronized Object wifiUsagePoint(ReplacementServer.Call c) {
        if (c.args.size() != 4 || c.body == null) {
            return fail(BAD_REQUEST, "bad request");
        }
        Account a = account(c.args.get(1));
        if (a == null) {
            return fail(NOT_FOUND, "unknown user");
        }
        String day = c.args.get(0);
        int asked;
        try {
            LocalDate.parse(day);
            asked = Integer.parseInt(c.args.get(3));
        } catch (Exception e) {
            return fail(BAD_REQUEST, "bad request");
        }
        JsonObject reward = data.getAsJsonObject("reward");
        int max = reward.get("max_reward_point").getAsInt();
        // until extend_reward_end_at the day's maximum is doubled (the app's RewardPrefs.getAvailablePoints)
        if (System.currentTimeMillis() <= a.firstRunAt + reward.get("extend_reward_days").getAsLong() * 86400000L) {
            max *= 2;
        }
        int today = a.usageByDay.getOrDefault(day, 0);
        int add = Math.min(asked, max - today);
        if (add <= 0) {
            return fail(REFUSED, "daily maximum reached");
        }
        a.usageByDay.put(day, today + add);
        addPoints(a, add, "wifiuse", day);
        JsonObject r = new JsonObject();
        r.addProperty("today_reward_point", today + add);
        return ok(r);
    }

    JsonObject findShop(String id) {
        for (JsonElement e : data.getAsJsonArray("shops")) {
            if (e.getAsJsonObject().get("shop_id").getAsString().equals(id)) {
                return withStats(e.getAsJsonObject().deepCopy(), null);
            }
        }
        return null;
    }

    /** The shop's hits and stars with the ratings and visits kept here. */
    JsonObject withStats(JsonObject shop, String userId) {
        String id = shop.get("shop_id").getAsString();
        Map<String, Integer> stars = shopStars.getOrDefault(id, Collections.emptyMap());
        int count = shop.get("shop_review_count").getAsInt();
        double sum = shop.get("shop_star").getAsDouble() * count;
        for (int s : stars.values()) {
            sum += s;
        }
        count += stars.size();
        shop.addProperty("shop_review_count", count);
        shop.addProperty("shop_star", count == 0 ? 0.0 : Math.round(sum / count * 10) / 10.0);
        shop.addProperty("shop_hit_count", shop.get("shop_hit_count").getAsInt() + shopHits.getOrDefault(id, 0));
        shop.addProperty("shop_my_star", userId == null ? 0 : stars.getOrDefault(userId, 0));
        return shop;
    }

    /** query lat, lng, page: shops within NEARBY_KM, nearest first, 20 a page */
    synchronized Object shopList(ReplacementServer.Call c) {
        double lat = Double.parseDouble(c.query.getOrDefault("lat", "0"));
        double lng = Double.parseDouble(c.query.getOrDefault("lng", "0"));
        int page = Math.max(1, Integer.parseInt(c.query.getOrDefault("page", "1")));
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("shops")) {
            JsonObject s = e.getAsJsonObject();
            if (Math.hypot(s.get("shop_latitude").getAsDouble() - lat, (s.get("shop_longitude").getAsDouble() - lng)
                    * Math.cos(Math.toRadians(lat))) * 111.2 <= NEARBY_KM) {
                shops.add(withStats(s.deepCopy(), null));
            }
        }
        shops.sort(Comparator.comparingDouble(s -> Math.hypot(s.get("shop_latitude").getAsDouble() - lat,
                (s.get("shop_longitude").getAsDouble() - lng) * Math.cos(Math.toRadians(lat)))));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(shops.size(), page * PAGE_SIZE); i++) {
            out.add(shops.get(i));
        }
        JsonObject r = new JsonObject();
        r.add("shops", out);
        return ok(r);
    }

    /** args: shop id, 1 */
    synchronized Object shopThumb(ReplacementServer.Call c) {
        JsonObject shop = findShop(c.args.get(0));
        return shop == null ? fail(NOT_FOUND, "no such shop") : ok(shop);
    }

    /** args: shop id, active id, 1; each view counts as a hit */
    synchronized Object shopDetail(ReplacementServer.Call c) {
        String id = c.args.get(0);
        if (findShop(id) == null) {
            return fail(NOT_FOUND, "no such shop");
        }
        shopHits.merge(id, 1, Integer::sum);
        for (JsonElement e : data.getAsJsonArray("shops")) {
            if (e.getAsJsonObject().get("shop_id").getAsString().equals(id)) {
                return ok(withStats(e.getAsJsonObject().deepCopy(), c.args.get(1)));
            }
        }
        return fail(NOT_FOUND, "no such shop");
    }

    /** args: shop id, "star"; body user_id, shop_star (1-5); a later rating replaces the user's earlier one */
    synchronized Object shopStar(ReplacementServer.Call c) {
        if (c.args.size() != 2 || !c.args.get(1).equals("star") || c.body == null
                || !c.body.has("user_id") || !c.body.has("shop_star")) {
            return fail(BAD_REQUEST, "bad request");
        }
        if (findShop(c.args.get(0)) == null) {
            return fail(NOT_FOUND, "no such shop");
        }
        int star = c.body.get("shop_star").getAsInt();
        if (star < 1 || star > 5) {
            return fail(BAD_REQUEST, "star must be 1 to 5");
        }
        shopStars.computeIfAbsent(c.args.get(0), k -> new HashMap<>()).put(c.body.get("user_id").getAsString(), star);
        return ok(null);
    }

    static boolean inside(JsonObject o, String latKey, String lngKey, double[] b) {
        double lat = o.get(latKey).getAsDouble();
        double lng = o.get(lngKey).getAsDouble();
        boolean inLng = b[2] <= b[3] ? (lng >= b[2] && lng <= b[3]) : (lng >= b[2] || lng <= b[3]);
        return lat >= b[0] && lat <= b[1] && inLng;
    }

    /** args: active id; query flat, tlat, flng, tlng, last_at */
    synchronized Object mapAps(ReplacementServer.Call c) {
        double[] b;
        try {
            b = new double[]{Double.parseDouble(c.query.get("flat")), Double.parseDouble(c.query.get("tlat")),
                    Double.parseDouble(c.query.get("flng")), Double.parseDouble(c.query.get("tlng"))};
        } catch (Exception e) {
            return fail(BAD_REQUEST, "bounds required");
        }
        JsonArray partners = new JsonArray();
        for (JsonElement e : since(data.getAsJsonArray("partners"), "updated_at", c.query.get("last_at"))) {
            if (inside(e.getAsJsonObject(), "shop_latitude", "shop_longitude", b)) {
                partners.add(e);
            }
        }
        JsonArray pbs = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("pbs")) {
            if (inside(e.getAsJsonObject(), "pb_latitude", "pb_longitude", b)) {
                pbs.add(e);
            }
        }
        JsonObject r = new JsonObject();
        r.add("partners", partners);
        r.add("pbs", pbs);
        return ok(r);
    }

    // ---- images

    /** args: file name; each image the data names is a placeholder PNG: one disc, in a colour of its own. */
    Object image(ReplacementServer.Call c) throws Exception {
        String name = String.join("/", c.args);
        if (name.isEmpty() || !data.toString().contains("/images/" + name + "\"")) {
            return null;
        }
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f));
        g.fillOval(0, 0, 160, 120);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        c.contentType = "image/png";
        return png.toByteArray();
    }

    // ---- Retrofit endpoints

    /** args: user key, shop id, 1 */
    Object adShopDetail(ReplacementServer.Call c) {
        for (JsonElement e : data.getAsJsonArray("ad_shop_details")) {
            if (c.args.size() == 3 && e.getAsJsonObject().get("shop_id").getAsString().equals(c.args.get(1))) {
                return ok(e.getAsJsonObject());
            }
        }
        return fail(NOT_FOUND, "no such shop");
    }

    /** args: active id, 1; body one WifiLog / AdLog */
    synchronized Object upload(String kind, ReplacementServer.Call c) {
        if (c.body == null || !c.body.has("app_info")) {
            return fail(BAD_REQUEST, "log required");
        }
        uploads.computeIfAbsent(kind, k -> new ArrayList<>()).add(c.body);
        return ok(null);
    }

    // ---- signing and PIN encryption (the app's HashHelper.sign / PushIdHelper.decrypt counterparts)

    /** HmacSHA256 of data under key, as lowercase hex. */
    public static String sign(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * AES/CBC/PKCS5Padding under SHA-256(key) (AES-256); a random 16-byte IV is put
     * before the cipher text and the whole is Base64 (standard alphabet, no line breaks).
     */
    public String encryptPin(String key, String pin) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        byte[] enc = cipher.doFinal(pin.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return java.util.Base64.getEncoder().encodeToString(out);
    }
}
