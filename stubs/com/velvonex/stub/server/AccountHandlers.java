/*
 * Stands in for the account side of the SDK's HTTP server (part of SdkServer): guests, e-mail and
 * phone accounts, third-party links, verification codes and login sessions, all in memory.
 */
package com.velvonex.stub.server;

import static com.velvonex.stub.server.SdkServer.fail;
import static com.velvonex.stub.server.SdkServer.ok;
import static com.velvonex.stub.server.SdkServer.reply;
import static com.velvonex.stub.server.SdkServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velvonex.stub.server.SdkServer.Req;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.Function;

final class AccountHandlers {

    /** Provider names by user_type 2..7. */
    private static final String[] PROVIDERS = {"", "", "facebook", "google", "naver", "twitter", "huawei", "kakao"};
    private static final String NON_HEX_LETTERS = "ghjkmnpqrstuvwxyz";
    private static final String PASSWORD_CHARS = NON_HEX_LETTERS + "GHJKMNPQRSTUVWXYZ23456789";

    static final class Account {
        final String uid;
        final int type;
        String name;
        String email = "";
        String tel = "";
        String telCode = "";
        /** As the client sends it (StringUtil.generatePassword output); "" = none. */
        String password = "";
        boolean vip;
        boolean maliciousRefunds;
        /** provider → {openid, nick_name} */
        final Map<String, String[]> links = new LinkedHashMap<>();

        Account(String uid, int type, String name) {
            this.uid = uid;
            this.type = type;
            this.name = name;
        }
    }

    private final String paySign;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new SecureRandom();
    private int nextUid = 100001;

    AccountHandlers(String paySign) {
        this.paySign = paySign;
    }

    void register(Map<String, Function<Req, JsonObject>> routes) {
        routes.put("randomUser", this::randomUser);
        routes.put("authorize/", this::authorize);
        routes.put("register", this::register);
        routes.put("verify", this::sendEmailCode);
        routes.put("tel/verify/code", this::sendSmsCode);
        routes.put("forgetPassword", this::forgetPassword);
        routes.put("user/setPassword", signedIn(this::setPassword));
        routes.put("emailOperate", this::bindEmail);
        routes.put("tel/update", signedIn(this::bindPhone));
        routes.put("bindAccount", signedIn(this::bindAccount));
        routes.put("unbindAccount", signedIn(this::unbindAccount));
        routes.put("user/info", signedIn(this::userInfo));
        routes.put("user/game/sdk/vip/info", signedIn(this::vipInfo));
        routes.put("user/isMaliciousRefunds/", signedIn(this::maliciousRefunds));
        routes.put("token", this::token);
    }

    // ---- used by SdkServer and GameHandlers ----

    String sessionToUid(String sessionId) {
        return sessions.get(sessionId);
    }

    String lastCode(String target, String action) {
        return codes.get(codeKey(target, action));
    }

    void setVip(String uid, boolean vip) {
        accounts.get(uid).vip = vip;
    }

    void setMaliciousRefunds(String uid, boolean malicious) {
        accounts.get(uid).maliciousRefunds = malicious;
    }

    /** The account whose session is user.access_token, if user.user_id (when sent) names it too. */
    Account sessionAccount(Req req) {
        String uid = sessions.get(req.str("user", "access_token"));
        String claimed = req.str("user", "user_id");
        if (uid == null || !(claimed.isEmpty() || claimed.equals(uid))) {
            return null;
        }
        return accounts.get(uid);
    }

    static JsonObject sessionError() {
        return fail("login expired, please log in again");
    }

    /** Runs handler with the session's account, or answers a session error. */
    Function<Req, JsonObject> signedIn(BiFunction<Req, Account, JsonObject> handler) {
        return req -> {
            Account account = sessionAccount(req);
            return account == null ? sessionError() : handler.apply(req, account);
        };
    }

    // ---- login ----

    private JsonObject randomUser(Req req) {
        String name;
        do {
            name = "guest" + (100000 + random.nextInt(900000));
        } while (findByName(name) != null);
        String plain = randomPassword();
        Account account = create(1, name);
        account.password = SdkServer.md5(plain);
        JsonObject user = new JsonObject();
        user.addProperty("user_name", name);
        user.addProperty("password", plain);
        return ok(wrap("user", user));
    }

    private JsonObject authorize(Req req) {
        int type = req.num("user", "user_type", -1);
        Account account = type >= 2 && type <= 7 ? thirdPartyAccount(req, type) : passwordAccount(req, type);
        if (account == null) {
            return reply("1009", "account or password is incorrect", null);
        }
        String sessionId = newId();
        sessions.put(sessionId, account.uid);
        JsonObject user = new JsonObject();
        user.addProperty("session_id", sessionId);
        user.addProperty("user_name", account.name);
        user.addProperty("tel", account.tel);
        user.addProperty("email", account.email);
        user.addProperty("set_password", account.password.isEmpty() ? 0 : 1);
        return ok(wrap("user", user));
    }

    private Account passwordAccount(Req req, int type) {
        Account account;
        if (type == 0) {
            account = findByEmail(firstNonEmpty(req.str("user", "email"), req.str("user", "user_name")));
        } else if (type == 1) {
            account = findByName(req.str("user", "user_name"));
        } else if (type == 8) {
            account = findByTel(firstNonEmpty(req.str("user", "tel"), req.str("user", "user_name")));
        } else {
            return null;
        }
        String password = req.str("user", "password");
        return account != null && !account.password.isEmpty() && account.password.equals(password) ? account : null;
    }

    /** Finds the account linked to (provider, openid), creating it on first login. */
    private Account thirdPartyAccount(Req req, int type) {
        String provider = firstNonEmpty(req.str("user", "user_from"), PROVIDERS[type]);
        String openid = req.str("user", "openid");
        if (openid.isEmpty()) {
            return null;
        }
        Account account = findByLink(provider, openid);
        if (account == null) {
            account = create(type, firstNonEmpty(req.str("user", "user_name"), provider + "_" + openid));
            account.links.put(provider, new String[]{openid, req.str("user", "nick_name")});
        }
        return account;
    }

    // ---- registration and codes ----

    private JsonObject register(Req req) {
        int type = req.num("user", "user_type", -1);
        String target = type == 8 ? req.str("user", "tel") : req.str("user", "email");
        String password = req.str("user", "password");
        if ((type != 0 && type != 8) || target.isEmpty() || password.isEmpty()) {
            return fail("incomplete registration");
        }
        if ((type == 0 ? findByEmail(target) : findByTel(target)) != null) {
            return fail("account already exists");
        }
        if (!takeCode(target, "register", req.str("verify", "code"))) {
            return fail("verification code is incorrect");
        }
        Account account = create(type, target);
        if (type == 0) {
            account.email = target;
        } else {
            account.tel = target;
            account.telCode = req.str("user", "tel_code");
        }
        account.password = password;
        return ok(null);
    }

    private JsonObject sendEmailCode(Req req) {
        String email = req.str("user", "email");
        if (!email.contains("@")) {
            return fail("invalid e-mail address");
        }
        return issueCode(email, req.str("verify", "api_action"), findByEmail(email) != null);
    }

    private JsonObject sendSmsCode(Req req) {
        String tel = req.str("user", "tel");
        if (tel.isEmpty()) {
            return fail("invalid phone number");
        }
        return issueCode(tel, req.str("verify", "api_action"), findByTel(tel) != null);
    }

    private JsonObject issueCode(String target, String action, boolean accountExists) {
        if ("register".equals(action) && accountExists) {
            return fail("account already exists");
        }
        if ("forgetPassword".equals(action) && !accountExists) {
            return fail("account does not exist");
        }
        codes.put(codeKey(target, action), String.format("%06d", random.nextInt(1000000)));
        return reply(1, "verification code sent", null);
    }

    /** True when code is the pending one for (target, action); it is used up then. */
    private boolean takeCode(String target, String action, String code) {
        String key = codeKey(target, action);
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    // ---- passwords ----

    private JsonObject forgetPassword(Req req) {
        String email = firstNonEmpty(req.str("user", "email"), req.str("user", "user_name"));
        String newPassword = req.str("user", "new_password");
        Account account = findByEmail(email);
        if (account == null || newPassword.isEmpty()) {
            return fail("account does not exist");
        }
        if (!takeCode(email, "forgetPassword", req.str("verify", "code"))) {
            return fail("verification code is incorrect");
        }
        account.password = newPassword;
        return ok(null);
    }

    private JsonObject setPassword(Req req, Account account) {
        String action = req.str("verify", "api_action");
        String newPassword = req.str("user", "new_password");
        if (newPassword.isEmpty()) {
            return fail("new password is empty");
        }
        if ("edit".equals(action) && !account.password.equals(req.str("user", "old_password"))) {
            return fail("old password is incorrect");
        }
        if ("create".equals(action) && !account.password.isEmpty()) {
            return fail("password already set");
        }
        if (!"edit".equals(action) && !"create".equals(action)) {
            return fail("unknown action");
        }
        account.password = newPassword;
        return reply(1, "password saved", null);
    }

    // ---- e-mail, phone and third-party links ----

    private JsonObject bindEmail(Req req) {
        Account account = accounts.get(req.str("user", "user_id"));
        String email = req.str("user", "email");
        if (account == null) {
            return fail("account does not exist");
        }
        Account owner = findByEmail(email);
        if (owner != null && owner != account) {
            return fail("e-mail is bound to another account");
        }
        if (!takeCode(email, "giftEmail", req.str("verify", "code"))) {
            return fail("verification code is incorrect");
        }
        account.email = email;
        return ok(null);
    }

    private JsonObject bindPhone(Req req, Account account) {
        String tel = req.str("user", "tel");
        Account owner = findByTel(tel);
        if (owner != null && owner != account) {
            return fail("phone number is bound to another account");
        }
        if (!takeCode(tel, req.str("verify", "api_action"), req.str("verify", "code"))) {
            return fail("verification code is incorrect");
        }
        account.tel = tel;
        account.telCode = req.str("user", "tel_code");
        if (account.type == 8) {
            account.name = tel;
        }
        return ok(null);
    }

    private JsonObject bindAccount(Req req, Account account) {
        String provider = req.str("user", "user_from");
        String openid = req.str("user", "openid");
        if (provider.isEmpty() || openid.isEmpty()) {
            return fail("missing provider account");
        }
        Account owner = findByLink(provider, openid);
        if ((owner != null && owner != account) || account.links.containsKey(provider)) {
            return reply("1005", "this account is already bound", null);
        }
        account.links.put(provider, new String[]{openid, req.str("user", "nick_name")});
        return ok(null);
    }

    private JsonObject unbindAccount(Req req, Account account) {
        String provider = req.str("user", "user_from");
        if (!account.links.containsKey(provider)) {
            return fail("not bound");
        }
        if (account.password.isEmpty() && account.links.size() == 1) {
            return fail("this is the only way to sign in to the account");
        }
        account.links.remove(provider);
        return ok(null);
    }

    // ---- account info ----

    private JsonObject userInfo(Req req, Account account) {
        JsonArray opens = new JsonArray();
        for (Map.Entry<String, String[]> link : account.links.entrySet()) {
            JsonObject open = new JsonObject();
            open.addProperty("user_from", link.getKey());
            open.addProperty("openid", link.getValue()[0]);
            open.addProperty("nick_name", link.getValue()[1]);
            opens.add(open);
        }
        return ok(wrap("user_opens", opens));
    }

    private JsonObject vipInfo(Req req, Account account) {
        return ok(wrap("is_vip", new JsonPrimitive(account.vip)));
    }

    private JsonObject maliciousRefunds(Req req, Account account) {
        return ok(wrap("is_malicious_refunds_user", new JsonPrimitive(account.maliciousRefunds)));
    }

    /**
     * Form-encoded: authorize_code (a session id), jh_app_id, time, sign =
     * md5("authorize_code=..&jh_app_id=..&jh_sign=<pay sign>&time=..").
     */
    private JsonObject token(Req req) {
        String code = req.top("authorize_code");
        String expected = SdkServer.md5("authorize_code=" + code + "&jh_app_id=" + req.top("jh_app_id")
                + "&jh_sign=" + paySign + "&time=" + req.top("time"));
        if (!expected.equalsIgnoreCase(req.top("sign"))) {
            return fail("sign error");
        }
        String uid = sessions.get(code);
        if (uid == null) {
            return fail("invalid authorize code");
        }
        JsonObject content = new JsonObject();
        content.addProperty("user_id", uid);
        content.addProperty("access_token", code);
        return ok(content);
    }

    // ---- lookups ----

    private Account create(int type, String name) {
        Account account = new Account(String.valueOf(nextUid++), type, name);
        accounts.put(account.uid, account);
        return account;
    }

    private Account findByName(String name) {
        for (Account account : accounts.values()) {
            if (!name.isEmpty() && name.equals(account.name)) {
                return account;
            }
        }
        return null;
    }

    private Account findByEmail(String email) {
        for (Account account : accounts.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    private Account findByTel(String tel) {
        for (Account account : accounts.values()) {
            if (!tel.isEmpty() && tel.equals(account.tel)) {
                return account;
            }
        }
        return null;
    }

    private Account findByLink(String provider, String openid) {
        for (Account account : accounts.values()) {
            String[] link = account.links.get(provider);
            if (link != null && link[0].equals(openid)) {
                return account;
            }
        }
        return null;
    }

    private static String codeKey(String target, String action) {
        return target + "|" + action;
    }

    private static String firstNonEmpty(String first, String second) {
        return first.isEmpty() ? second : first;
    }

    private String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            id.append(Character.forDigit(random.nextInt(16), 16));
        }
        return id.toString();
    }

    /** Eight characters starting with a non-hex letter, so generatePassword always hashes it. */
    private String randomPassword() {
        StringBuilder password = new StringBuilder();
        password.append(NON_HEX_LETTERS.charAt(random.nextInt(NON_HEX_LETTERS.length())));
        for (int i = 1; i < 8; i++) {
            password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        return password.toString();
    }
}
