/*
 * Stands in for the game-service side of the SDK's HTTP server (part of SdkServer): app config,
 * payments, float-window content, customer-service tickets with uploads, tips, feedback,
 * activities, events and the device account backup, all in memory.
 */
package com.velvonex.stub.server;

import static com.velvonex.stub.server.SdkServer.fail;
import static com.velvonex.stub.server.SdkServer.ok;
import static com.velvonex.stub.server.SdkServer.wrap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.velvonex.stub.server.AccountHandlers.Account;
import com.velvonex.stub.server.SdkServer.Req;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

final class GameHandlers {

    static final class Order {
        String order_sn;
        String uid;
        String out_trade_no;
        String product_id;
        String product_name;
        String currency_amount;
        String currency_code;
        String payments_channel_id;
        String request_url;
        String store_product_id;
        JsonObject role;
        /** null while unpaid. */
        String purchase_token;
        /** Times the purchase was granted to the game; stays 1 however often it is confirmed. */
        int grants;
    }

    private final JsonObject data;
    private final AccountHandlers accounts;
    private final String baseUrl;

    private String webPayStatus = "0";
    private Predicate<String> purchaseVerifier = token -> false;
    private final Map<String, String> productMapping = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> purchaseOrders = new HashMap<>();
    private final Map<String, String> rewardedPurchases = new HashMap<>();
    private final Map<String, List<JsonObject>> tickets = new HashMap<>();
    private final Set<String> unreadTickets = new HashSet<>();
    private final Map<String, String> uploadTypes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Set<Integer>> seenTips = new HashMap<>();
    private final Map<String, JsonArray> redemptionCodes = new HashMap<>();
    private final Map<String, List<String>> feedback = new HashMap<>();
    private final Set<String> feedbackRecorded = new HashSet<>();
    private final Set<String> completedTasks = new HashSet<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, String> deviceAccounts = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private int orderCount;

    GameHandlers(JsonObject data, AccountHandlers accounts, String baseUrl) {
        this.data = data;
        this.accounts = accounts;
        this.baseUrl = baseUrl;
        loadProductMapping();
    }

    void register(Map<String, Function<Req, JsonObject>> routes) {
        routes.put("init/package/setting", req -> ok(data.get("init").deepCopy()));
        routes.put("log", this::recordEvent);
        routes.put("firebase_log", this::firebaseLog);
        routes.put("android/setTokenByAndroid", this::saveDeviceAccounts);
        routes.put("android/getTokenByAndroid", this::loadDeviceAccounts);
        routes.put("order/fetchAllPayments/", accounts.signedIn(this::payments));
        routes.put("order/productIdMapping/", accounts.signedIn(this::productIdMapping));
        routes.put("order/create/", accounts.signedIn(this::createOrder));
        routes.put("order/getRepairOrderInfo", this::repairOrderInfo);
        routes.put("order/sdkNotify/", accounts.signedIn(this::confirmOrder));
        routes.put("suspended/navigation/list", req -> ok(data.get("navigation").deepCopy()));
        routes.put("suspendTab/obtainIDetails/", this::userCenterItems);
        routes.put("suspendTab/faq", this::faq);
        routes.put("suspendTab/getServiceEmail", req -> ok(wrap("email", data.get("service_email"))));
        routes.put("ticket/message/list", accounts.signedIn(this::ticketList));
        routes.put("ticket/message/stats", accounts.signedIn(this::ticketStats));
        routes.put("ticket/message/stats/reset", accounts.signedIn(this::ticketStatsReset));
        routes.put("ticket/message/attachment/signatures", accounts.signedIn(this::uploadSlots));
        routes.put("ticket/message/create", accounts.signedIn(this::ticketCreate));
        routes.put("tips/message/list", this::tipsList);
        routes.put("tips/message/user/create", this::tipSeen);
        routes.put("sendGameFeedback", this::gameFeedback);
        routes.put("game/activity/sdk/feedback/record", accounts.signedIn(this::feedbackRecord));
        routes.put("share/info", this::shareInfo);
        routes.put("game/activity/sdk/task/complete", accounts.signedIn(this::taskComplete));
        routes.put("game/activity/sdk/appointment/task/reward", accounts.signedIn(this::appointmentReward));
        routes.put("game/activity/sdk/user/redemption", accounts.signedIn(this::redemption));
    }

    // ---- used by SdkServer ----

    void setWebPayStatus(String status) {
        webPayStatus = status;
    }

    void mapProduct(String channelId, String gameProductId, String storeProductId) {
        productMapping.put(channelId + "|" + gameProductId, storeProductId);
    }

    void setPurchaseVerifier(Predicate<String> verifier) {
        purchaseVerifier = verifier;
    }

    JsonObject order(String orderSn) {
        Order order = orders.get(orderSn);
        return order == null ? null : new Gson().toJsonTree(order).getAsJsonObject();
    }

    void supportReply(String uid, String text) {
        ticket(uid).add(message(2, text, new JsonArray()));
        unreadTickets.add(uid);
    }

    void addTip(int sense, JsonObject tip) {
        JsonObject added = tip.deepCopy();
        added.addProperty("sense", sense);
        data.getAsJsonArray("tips").add(added);
    }

    void putShare(String id, JsonObject share) {
        data.getAsJsonObject("share").add(id, share.deepCopy());
    }

    List<JsonObject> events() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject event : events) {
            copy.add(event.deepCopy());
        }
        return copy;
    }

    List<String> feedback(String uid) {
        return new ArrayList<>(feedback.getOrDefault(uid, new ArrayList<>()));
    }

    boolean storeUpload(String slot, byte[] bytes) {
        if (!uploadTypes.containsKey(slot)) {
            return false;
        }
        uploads.put(slot, bytes);
        return true;
    }

    byte[] uploadedBytes(String slot) {
        return uploads.get(slot);
    }

    String uploadedType(String slot) {
        return uploadTypes.get(slot);
    }

    // ---- events and device backup ----

    private JsonObject recordEvent(Req req) {
        JsonObject event = req.body.deepCopy();
        event.addProperty("endpoint", "log");
        events.add(event);
        return ok(null);
    }

    private JsonObject firebaseLog(Req req) {
        JsonObject event = req.body.deepCopy();
        event.addProperty("endpoint", "firebase_log");
        events.add(event);
        pushTokens.put(req.str("firebase", "instance_id"), req.str("firebase", "push_token"));
        return ok(null);
    }

    private JsonObject saveDeviceAccounts(Req req) {
        deviceAccounts.put(req.top("android_id") + "|" + req.top("game_id"), req.top("data"));
        return ok(null);
    }

    private JsonObject loadDeviceAccounts(Req req) {
        String blob = deviceAccounts.get(req.top("android_id") + "|" + req.top("game_id"));
        JsonObject content = new JsonObject();
        content.addProperty("data", blob == null ? "" : blob);
        return ok(content);
    }

    // ---- payments ----

    private void loadProductMapping() {
        JsonObject channels = data.getAsJsonObject("product_mapping");
        for (Map.Entry<String, JsonElement> channel : channels.entrySet()) {
            for (Map.Entry<String, JsonElement> product : channel.getValue().getAsJsonObject().entrySet()) {
                mapProduct(channel.getKey(), product.getKey(), product.getValue().getAsString());
            }
        }
    }

    private JsonObject payments(Req req, Account account) {
        JsonObject content = new JsonObject();
        content.addProperty("web_pay_status", webPayStatus);
        content.add("web_pay_url", data.get("web_pay_url"));
        return ok(content);
    }

    private JsonObject productIdMapping(Req req, Account account) {
        String storeProductId = storeProductId(req);
        if (storeProductId == null) {
            return fail("product is not on sale");
        }
        return ok(wrap("channel_product_id", new JsonPrimitive(storeProductId)));
    }

    private String storeProductId(Req req) {
        return productMapping.get(req.str("payments_channel", "payments_channel_id") + "|"
                + req.str("game_product", "product_id"));
    }

    private JsonObject createOrder(Req req, Account account) {
        Order order = new Order();
        order.uid = account.uid;
        order.out_trade_no = req.str("game_product", "out_trade_no");
        order.product_id = req.str("game_product", "product_id");
        order.product_name = req.str("game_product", "product_name");
        order.currency_amount = req.str("game_product", "currency_amount");
        order.currency_code = req.str("game_product", "currency_code");
        order.request_url = req.str("game_product", "request_url");
        order.payments_channel_id = req.str("payments_channel", "payments_channel_id");
        order.store_product_id = storeProductId(req);
        order.role = req.part("role").deepCopy();
        if (order.out_trade_no.isEmpty() || order.product_id.isEmpty() || !order.currency_amount.matches("\\d+")) {
            return fail("incomplete order");
        }
        order.order_sn = "VX" + System.currentTimeMillis() + String.format("%04d", ++orderCount);
        orders.put(order.order_sn, order);
        JsonObject sn = new JsonObject();
        sn.addProperty("order_sn", order.order_sn);
        return ok(wrap("order", sn));
    }

    private JsonObject repairOrderInfo(Req req) {
        Order order = orders.get(req.str("order", "order_sn"));
        if (order == null) {
            return fail("order not found");
        }
        if (!req.str("user", "access_token").isEmpty()) {
            Account account = accounts.sessionAccount(req);
            if (account == null || !account.uid.equals(order.uid)) {
                return AccountHandlers.sessionError();
            }
        }
        JsonObject content = new JsonObject();
        content.addProperty("money", new BigDecimal(order.currency_amount).movePointLeft(2).toPlainString());
        content.addProperty("pay_type", order.payments_channel_id);
        content.addProperty("goods_id", order.product_id);
        content.addProperty("goods_name", order.product_name);
        content.addProperty("cp_trade_sn", order.out_trade_no);
        content.addProperty("game_url", order.request_url);
        content.addProperty("money_type", order.currency_code);
        return ok(content);
    }

    /** Marks the order paid with a verified purchase; the same purchase again answers 1 without a second grant. */
    private JsonObject confirmOrder(Req req, Account account) {
        Order order = orders.get(req.str("order", "order_sn"));
        if (order == null || !order.uid.equals(account.uid)) {
            return fail("order not found");
        }
        JsonObject purchase = decodePurchase(req.str("channel_product", "channel_data"));
        if (purchase == null) {
            return fail("invalid purchase data");
        }
        String problem = purchaseProblem(order, req, purchase);
        if (problem != null) {
            return fail(problem);
        }
        if (order.purchase_token == null) {
            order.purchase_token = Req.text(purchase, "purchaseToken");
            order.grants++;
            purchaseOrders.put(order.purchase_token, order.order_sn);
        }
        return ok(null);
    }

    private String purchaseProblem(Order order, Req req, JsonObject purchase) {
        String token = Req.text(purchase, "purchaseToken");
        String accountId = Req.text(purchase, "obfuscatedAccountId");
        String storeProduct = Req.text(purchase, "productId");
        String usedBy = purchaseOrders.get(token);
        if (token.isEmpty() || !purchaseVerifier.test(token)) {
            return "purchase could not be verified";
        }
        if (!order.order_sn.equals(Req.text(purchase, "obfuscatedProfileId"))
                || (!accountId.isEmpty() && !accountId.equals(order.uid))) {
            return "purchase does not belong to this order";
        }
        if (!order.product_id.equals(req.str("game_product", "product_id"))
                || !order.currency_amount.equals(req.str("game_product", "currency_amount"))
                || (order.store_product_id != null && !storeProduct.isEmpty() && !storeProduct.equals(order.store_product_id))) {
            return "purchase does not match the order";
        }
        if ((usedBy != null && !usedBy.equals(order.order_sn))
                || (order.purchase_token != null && !order.purchase_token.equals(token))) {
            return "purchase already used";
        }
        return null;
    }

    /** Base64 (URL-safe or standard, padded or not) of a Play purchase's JSON. */
    private static JsonObject decodePurchase(String encoded) {
        try {
            String urlSafe = encoded.trim().replace('+', '-').replace('/', '_');
            String json = new String(Base64.getUrlDecoder().decode(urlSafe), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- float window and user center ----

    private JsonObject userCenterItems(Req req) {
        JsonArray items = new JsonArray();
        JsonElement marks = data.getAsJsonObject("user_center_items").get(req.str("other", "item_identifier"));
        if (marks != null) {
            for (JsonElement mark : marks.getAsJsonArray()) {
                items.add(wrap("item_mark", mark));
            }
        }
        return ok(items);
    }

    private JsonObject faq(Req req) {
        JsonObject faq = data.getAsJsonObject("faq");
        JsonElement entries = faq.get(req.str("other", "language"));
        return ok((entries != null ? entries : faq.get(data.get("faq_default_language").getAsString())).deepCopy());
    }

    // ---- customer service ----

    private JsonObject ticketList(Req req, Account account) {
        List<JsonObject> messages = ticket(account.uid);
        int perPage = Math.max(1, req.num("message", "per_page", 4));
        int page = Math.max(1, req.num("message", "page", 1));
        JsonArray items = new JsonArray();
        int newest = messages.size() - 1 - (page - 1) * perPage;
        for (int i = newest; i >= 0 && i > newest - perPage; i--) {
            items.add(messages.get(i).deepCopy());
        }
        JsonObject content = new JsonObject();
        content.addProperty("total_page", Math.max(1, (messages.size() + perPage - 1) / perPage));
        content.add("items", items);
        return ok(content);
    }

    private JsonObject ticketStats(Req req, Account account) {
        return ok(wrap("new_message", new JsonPrimitive(unreadTickets.contains(account.uid))));
    }

    private JsonObject ticketStatsReset(Req req, Account account) {
        unreadTickets.remove(account.uid);
        return ok(null);
    }

    /** One upload slot per attachment: PUT the bytes to upload_url, read them back at download_url. */
    private JsonObject uploadSlots(Req req, Account account) {
        JsonArray slots = new JsonArray();
        for (JsonElement element : req.arr("message", "attachments")) {
            JsonObject attachment = element.getAsJsonObject();
            String slot = UUID.randomUUID().toString().replace("-", "");
            uploadTypes.put(slot, Req.text(attachment, "content_type"));
            JsonObject reply = new JsonObject();
            reply.addProperty("upload_url", baseUrl + SdkServer.UPLOAD_PREFIX + slot);
            reply.addProperty("download_url", baseUrl + SdkServer.FILE_PREFIX + slot);
            reply.addProperty("filename", Req.text(attachment, "filename"));
            reply.addProperty("content_type", Req.text(attachment, "content_type"));
            reply.addProperty("path", Req.text(attachment, "path"));
            slots.add(reply);
        }
        return ok(wrap("attachments", slots));
    }

    private JsonObject ticketCreate(Req req, Account account) {
        String text = req.str("message", "text");
        JsonArray attachments = new JsonArray();
        for (JsonElement element : req.arr("message", "attachments")) {
            JsonObject sent = element.getAsJsonObject();
            JsonObject attachment = new JsonObject();
            attachment.addProperty("url", Req.text(sent, "url"));
            attachment.addProperty("filename", Req.text(sent, "filename"));
            attachment.addProperty("content_type", Req.text(sent, "content_type"));
            attachment.addProperty("path", Req.text(sent, "path"));
            attachments.add(attachment);
        }
        if (text.isEmpty() && attachments.size() == 0) {
            return fail("message is empty");
        }
        JsonObject message = message(1, text, attachments);
        ticket(account.uid).add(message);
        return ok(message.deepCopy());
    }

    private List<JsonObject> ticket(String uid) {
        return tickets.computeIfAbsent(uid, key -> new ArrayList<>());
    }

    private static JsonObject message(int fromType, String text, JsonArray attachments) {
        JsonObject message = new JsonObject();
        message.addProperty("from_type", fromType);
        message.addProperty("text", text);
        message.addProperty("create_time", System.currentTimeMillis() / 1000);
        message.add("attachments", attachments);
        return message;
    }

    // ---- tips ----

    private JsonObject tipsList(Req req) {
        int sense = req.num("message", "sense", 0);
        Set<Integer> seen = seenTips.getOrDefault(req.str("user", "user_id"), new HashSet<>());
        JsonArray tips = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("tips")) {
            JsonObject tip = element.getAsJsonObject().deepCopy();
            if (tip.remove("sense").getAsInt() == sense && !seen.contains(tip.get("id").getAsInt())) {
                tips.add(tip);
            }
        }
        return ok(tips);
    }

    private JsonObject tipSeen(Req req) {
        int tipId = req.num("message", "tips_message_id", 0);
        seenTips.computeIfAbsent(req.str("user", "user_id"), key -> new HashSet<>()).add(tipId);
        return ok(null);
    }

    // ---- feedback, sharing, activities ----

    private JsonObject gameFeedback(Req req) {
        String uid = "";
        if (!req.str("user", "access_token").isEmpty()) {
            Account account = accounts.sessionAccount(req);
            if (account == null) {
                return AccountHandlers.sessionError();
            }
            uid = account.uid;
        }
        String text;
        try {
            text = new String(Base64.getMimeDecoder().decode(req.str("feedback", "description")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return fail("invalid feedback");
        }
        if (text.trim().isEmpty()) {
            return fail("feedback is empty");
        }
        feedback.computeIfAbsent(uid, key -> new ArrayList<>()).add(text);
        return ok(null);
    }

    private JsonObject feedbackRecord(Req req, Account account) {
        feedbackRecorded.add(account.uid);
        return ok(null);
    }

    private JsonObject shareInfo(Req req) {
        JsonElement share = data.getAsJsonObject("share").get(req.top("id"));
        return share == null ? fail("share not found") : ok(share.deepCopy());
    }

    private JsonObject taskComplete(Req req, Account account) {
        String activityId = req.str("game_activity", "activity_id");
        if (activityId.isEmpty()) {
            return fail("task not found");
        }
        completedTasks.add(account.uid + "|" + activityId + "|" + req.str("game_activity", "instance_id"));
        return ok(null);
    }

    /** Grants the pre-registration reward once per verified purchase and returns its token to consume. */
    private JsonObject appointmentReward(Req req, Account account) {
        JsonElement appointment = req.body.get("appointment");
        JsonObject purchase = appointment != null && appointment.isJsonPrimitive()
                ? decodePurchase(appointment.getAsString()) : null;
        String token = purchase == null ? "" : Req.text(purchase, "purchaseToken");
        if (token.isEmpty() || !purchaseVerifier.test(token)) {
            return fail("purchase could not be verified");
        }
        String owner = rewardedPurchases.putIfAbsent(token, account.uid);
        if (owner != null && !owner.equals(account.uid)) {
            return fail("reward already claimed");
        }
        JsonObject reward = data.getAsJsonObject("appointment_reward").deepCopy();
        reward.addProperty("token", token);
        return ok(reward);
    }

    private JsonObject redemption(Req req, Account account) {
        JsonArray groupTypes = req.arr("redemption", "group_types");
        List<JsonObject> owned = new ArrayList<>();
        for (JsonElement element : userCodes(account.uid)) {
            JsonObject code = element.getAsJsonObject().deepCopy();
            if (groupTypes.size() == 0 || groupTypes.contains(code.remove("group_type"))) {
                owned.add(code);
            }
        }
        int perPage = Math.max(1, req.num("redemption", "per_page", 20));
        int page = Math.max(1, req.num("redemption", "page", 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < owned.size() && i < page * perPage; i++) {
            items.add(owned.get(i));
        }
        JsonObject content = new JsonObject();
        content.addProperty("total_page", Math.max(1, (owned.size() + perPage - 1) / perPage));
        content.add("items", items);
        return ok(content);
    }

    /** Each account gets its own copy of the data file's codes on first look. */
    private JsonArray userCodes(String uid) {
        return redemptionCodes.computeIfAbsent(uid, key -> data.getAsJsonArray("redemption_codes").deepCopy());
    }
}
