/*
 * Builds the JSON request body for the SDK server by letting Gson serialize the fields by name, so
 * renaming a field changes the wire key. Field initializers run first and create most parts. The
 * constructor then writes game, time, device and channel data, and callers fetch the parts through
 * getters and fill them in place. Parts left null, such as feedback, message or firebase, are
 * skipped by Gson's default null handling unless a setter provides them. The whole body comes from
 * toString, so sign must be set before that call to be included.
 */
package com.velvonex.sdk.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.velvonex.sdk.bean.upFileBean;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.TimeUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Request model of the SDK server. Its JSON (Gson, field names = keys) is the request body; each
 * part's toString() is its own JSON, which UrlParamsUtil.getSign joins into the signature.
 * A new Model pre-creates the parts callers fill and carries the current game, time, device and
 * channel data. Gson also builds it through the no-arg constructor, so parts absent from parsed
 * JSON keep those defaults.
 */
public class Model {
    /**
     * Null by default and has no setter, so it has a value only when Gson builds the Model from
     * JSON containing this key.
     */
    private JsonMap account_cancel;
    private Analysis_data analysis_data = new Analysis_data();
    private String appointment;
    private Channel_platform channel_platform = new Channel_platform();
    private Channel_product channel_product = new Channel_product();
    /**
     * No setter exists, so this stays null in a model made by the constructor and is then absent
     * from the JSON.
     */
    private List<Object> clicks;
    private JsonMap custom;
    /**
     * This is assigned in the constructor rather than by an initializer, because it is parsed from
     * the device info at construction time.
     */
    private Device device;
    private Extend extend;
    private Facebook facebook = new Facebook();
    private feedback feedback;
    private Game game = new Game();
    private GameActivity game_activity;
    private Game_product game_product = new Game_product();
    private message message;
    private Order order = new Order();
    private Other other = new Other();
    private Payments_channel payments_channel = new Payments_channel();
    private Redemption redemption;
    private Role role = new Role();
    private Time time = new Time();
    private User user = new User();
    private Verify verify = new Verify();
    private Firebase firebase;
    /**
     * Stays null, and so absent from the body, until setSign runs. A toString taken before that
     * has no sign key.
     */
    private String sign;

    public Model() {
        // The device info is round-tripped through its JSON text, and only keys matching Device's
        // field names survive. A missing screen_height stays 0, and missing strings stay null and
        // are left out.
        device = new Gson().fromJson(DeviceInfo.getInstance().getDeviceInfoV2().toString(), Device.class);
        // This writes the private fields of the nested Game directly, which Java allows from the
        // enclosing class. game itself is already non-null, because field initializers run before
        // this body.
        game.game_id = CoreConfig.getInstance().getAppId();
        game.game_ver = ApkInfo.getVersionName();
        game.sdk_ver = SdkInfo.get().getSdkVersion();
        // The time is captured once here, so a Model built early and sent later carries its
        // creation time, not its send time.
        time.unix_time = TimeUtil.unixTimeString();
        time.time_zone = TimeUtil.getTimeZoneReplace();
        channel_platform.channel = CoreConfig.getInstance().getVelvonexChannel();
    }

    public JsonMap getAccountCancel() {
        return account_cancel;
    }

    public Analysis_data getAnalysis_data() {
        return analysis_data;
    }

    public String getAppointment() {
        return appointment;
    }

    public void setAppointment(String appointment) {
        this.appointment = appointment;
    }

    public Channel_platform getChannel_platform() {
        return channel_platform;
    }

    public Channel_product getChannel_product() {
        return channel_product;
    }

    public List<Object> getClicks() {
        return clicks;
    }

    public JsonMap getCustom() {
        return custom;
    }

    public Device getDevice() {
        return device;
    }

    public Extend getExtend() {
        return extend;
    }

    public void setExtend(Extend extend) {
        this.extend = extend;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public feedback getFeedback() {
        return feedback;
    }

    public void setFeedback(feedback feedback) {
        this.feedback = feedback;
    }

    public Game getGame() {
        return game;
    }

    public GameActivity getGameActivity() {
        return game_activity;
    }

    public void setGameActivity(GameActivity gameActivity) {
        this.game_activity = gameActivity;
    }

    public Game_product getGame_product() {
        return game_product;
    }

    public message getMessage() {
        return message;
    }

    public void setMessage(message message) {
        this.message = message;
    }

    public Order getOrder() {
        return order;
    }

    public Other getOther() {
        return other;
    }

    public Payments_channel getPayments_channel() {
        return payments_channel;
    }

    public Redemption getRedemption() {
        return redemption;
    }

    public void setRedemption(Redemption redemption) {
        this.redemption = redemption;
    }

    public Role getRole() {
        return role;
    }

    public Time getTime() {
        return time;
    }

    public User getUser() {
        return user;
    }

    public Verify getVerify() {
        return verify;
    }

    public void setFirebase(Firebase firebase) {
        this.firebase = firebase;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * A fresh Gson is made on each call. Nested parts are written by reflection over their fields,
     * not through their own toString overrides, and loginType is skipped because it is transient.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * A free-form JSON object part (custom, account_cancel), only filled from merged page JSON.
     */
    public static class JsonMap extends LinkedHashMap<String, JsonElement> {
        /**
         * Gson writes this as a JSON object whose keys follow the LinkedHashMap's insertion order,
         * with each JsonElement value written as-is.
         */
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Base of every part: its JSON is its text.
     */
    public static class Part {
        /**
         * toJson(this) uses the runtime class, so every subclass gets its own fields as keys
         * without overriding. A part with nothing set, such as new Order(), renders as {}.
         */
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Player account part. Which fields are set depends on the request, and fields never set are
     * left out of the JSON.
     */
    public static class User extends Part {
        private String user_id;
        private String access_token;
        private String user_name;
        private String nick_name;
        private String email;
        private String password;
        private String new_password;
        private String old_password;
        /**
         * 0 email, 1 guest, 2 facebook, 3 google, 4 naver, 5 twitter, 6 huawei, 7 kakao, 8 phone.
         */
        private Integer user_type;
        private String user_from;
        private String openid;
        private String tel;
        private String tel_code;
        /**
         * Login way for the analytics of the login result only; not sent.
         */
        private transient int loginType;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getNew_password() {
            return new_password;
        }

        public void setNew_password(String new_password) {
            this.new_password = new_password;
        }

        public void setOld_password(String old_password) {
            this.old_password = old_password;
        }

        public Integer getUser_type() {
            return user_type;
        }

        public void setUser_type(Integer user_type) {
            this.user_type = user_type;
        }

        public String getUser_from() {
            return user_from;
        }

        public void setUser_from(String user_from) {
            this.user_from = user_from;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getTel_code() {
            return tel_code;
        }

        public void setTel_code(String tel_code) {
            this.tel_code = tel_code;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }
    }

    /**
     * Has setters only. Its values are read only through serialization.
     */
    public static class Verify extends Part {
        private String api_action;
        private String way;
        private String code;

        public void setApi_action(String api_action) {
            this.api_action = api_action;
        }

        public void setWay(String way) {
            this.way = way;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    public static class Role extends Part {
        private String role_id;
        private String role_name;
        private String role_level;
        private String role_server_id;
        private String role_server_name;
        private String role_account_id;

        public void setRole_id(String role_id) {
            this.role_id = role_id;
        }

        public void setRole_name(String role_name) {
            this.role_name = role_name;
        }

        public void setRole_level(String role_level) {
            this.role_level = role_level;
        }

        public void setRole_server_id(String role_server_id) {
            this.role_server_id = role_server_id;
        }

        public void setRole_server_name(String role_server_name) {
            this.role_server_name = role_server_name;
        }

        public void setRole_account_id(String role_account_id) {
            this.role_account_id = role_account_id;
        }
    }

    /**
     * Holds the server order number. With only order_sn set, it renders as {"order_sn":"…"}.
     */
    public static class Order extends Part {
        private String order_sn;

        public String getOrder_sn() {
            return order_sn;
        }

        public void setOrder_sn(String order_sn) {
            this.order_sn = order_sn;
        }
    }

    /**
     * Amounts and counts are Strings, so Gson writes them quoted, for example "0.99" and "1",
     * never as JSON numbers.
     */
    public static class Game_product extends Part {
        private String out_trade_no;
        private String currency_amount;
        private String currency_code;
        private String product_id;
        private String product_name;
        private String product_count;
        private String cash_back;
        private String request_url;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public String getCurrency_amount() {
            return currency_amount;
        }

        public void setCurrency_amount(String currency_amount) {
            this.currency_amount = currency_amount;
        }

        public String getCurrency_code() {
            return currency_code;
        }

        public void setCurrency_code(String currency_code) {
            this.currency_code = currency_code;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getProduct_count() {
            return product_count;
        }

        public void setProduct_count(String product_count) {
            this.product_count = product_count;
        }

        public String getCash_back() {
            return cash_back;
        }

        public void setCash_back(String cash_back) {
            this.cash_back = cash_back;
        }

        public String getRequest_url() {
            return request_url;
        }

        public void setRequest_url(String request_url) {
            this.request_url = request_url;
        }
    }

    public static class Channel_product extends Part {
        /**
         * URL-safe, unwrapped Base64 of the store purchase JSON.
         */
        private String channel_data;

        public String getChannel_data() {
            return channel_data;
        }

        public void setChannel_data(String channel_data) {
            this.channel_data = channel_data;
        }
    }

    /**
     * Has a single id field. The part is pre-created by Model and is empty unless the setter runs.
     */
    public static class Payments_channel extends Part {
        private String payments_channel_id;

        public String getPayments_channel_id() {
            return payments_channel_id;
        }

        public void setPayments_channel_id(String payments_channel_id) {
            this.payments_channel_id = payments_channel_id;
        }
    }

    /**
     * Has setters only. language and item_identifier appear only when set.
     */
    public static class Other extends Part {
        private String language;
        private String item_identifier;

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setItem_identifier(String item_identifier) {
            this.item_identifier = item_identifier;
        }
    }

    /**
     * This access_token is separate from User.access_token. Each is keyed under its own part.
     */
    public static class Facebook extends Part {
        private String access_token;

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }
    }

    /**
     * Analytics part. Its three strings are sent only if set.
     */
    public static class Analysis_data extends Part {
        private String event;
        private String date_ver;
        private String af_id;

        public void setEvent(String event) {
            this.event = event;
        }

        public void setDate_ver(String date_ver) {
            this.date_ver = date_ver;
        }

        public void setAf_id(String af_id) {
            this.af_id = af_id;
        }
    }

    /**
     * The game app: id from CoreConfig, app version name, SDK version.
     */
    public static class Game extends Part {
        /**
         * There are no setters. Only Model's constructor writes these fields, so parsed JSON or
         * the constructor are the only sources.
         */
        private String game_id;
        private String game_ver;
        private String sdk_ver;
    }

    /**
     * Client time when the model was made (TimeUtil.unixTimeString()) and its time zone.
     */
    public static class Time extends Part {
        /**
         * This value comes from TimeUtil.getTimeZoneReplace, and its format is whatever that
         * method returns.
         */
        private String unix_time;
        private String time_zone;
    }

    /**
     * Store channel of this build (CoreConfig.getVelvonexChannel()).
     */
    public static class Channel_platform extends Part {
        /**
         * This value is written once in Model's constructor. Nothing else here changes it.
         */
        private String channel;
    }

    /**
     * The device, as DeviceInfo.getDeviceInfoV2() gives it.
     */
    public static class Device extends Part {
        /**
         * Filled only by Gson in Model's constructor, so these names must match the DeviceInfo
         * JSON keys exactly to be populated.
         */
        private String device_id;
        /**
         * The screen sizes and net_type are primitives, so they are always serialized. They are
         * sent as 0 when the device info lacks them, unlike the Strings, which are omitted.
         */
        private int screen_height;
        private int screen_width;
        private String ios_idfa;
        private String android_imei;
        private String android_adv_id;
        private String android_id;
        private String device_name;
        private String os_ver;
        private String sdk_ver;
        private String package_name;
        private String os_type;
        private int net_type;
        private String user_agent;
        private String language;
        private String lang;
        private String country;
    }

    /**
     * Holds one field, real_currency_code. It is null, and the part absent, unless Model.setExtend
     * supplies an instance.
     */
    public static class Extend extends Part {
        private String real_currency_code;

        public String getReal_currency_code() {
            return real_currency_code;
        }

        public void setReal_currency_code(String real_currency_code) {
            this.real_currency_code = real_currency_code;
        }
    }

    /**
     * The class name is lower-case and used as a type as it stands. Model holds it in the feedback
     * field, which is absent until setFeedback runs.
     */
    public static class feedback extends Part {
        /**
         * Base64 of the text.
         */
        private String description;

        public void setDescription(String description) {
            this.description = description;
        }
    }

    public static class GameActivity extends Part {
        private String activity_id;
        private String instance_id;

        /**
         * An explicit no-arg constructor is needed because declaring the two-argument one removes
         * Java's default constructor.
         */
        public GameActivity() {
        }

        public GameActivity(String activity_id, String instance_id) {
            this.activity_id = activity_id;
            this.instance_id = instance_id;
        }
    }

    public static class message extends Part {
        /**
         * The Integer wrappers stay null and omitted until set. Because the setters take int, a
         * value of 0 is sent once its setter has been called.
         */
        private Integer sense;
        private Integer tips_message_id;
        private Integer page;
        private Integer per_page;
        private String text;
        /**
         * 1 user, 2 customer service.
         */
        private Integer from_type;
        /**
         * Gson writes each upFileBean as an object inside a JSON array, and a null list is
         * omitted.
         */
        private List<upFileBean> attachments;

        public void setSense(int sense) {
            this.sense = sense;
        }

        public void setTips_message_id(int tips_message_id) {
            this.tips_message_id = tips_message_id;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setPer_page(int per_page) {
            this.per_page = per_page;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setFrom_type(int from_type) {
            this.from_type = from_type;
        }

        public void setAttachments(List<upFileBean> attachments) {
            this.attachments = attachments;
        }
    }

    public static class Redemption extends Part {
        private Integer page;
        private Integer per_page;
        /**
         * Serialized as a JSON array of numbers, for example new int[]{1, 2} becomes
         * "group_types":[1,2].
         */
        private int[] group_types;

        public void setPage(int page) {
            this.page = page;
        }

        public void setPer_page(int per_page) {
            this.per_page = per_page;
        }

        public void setGroup_types(int[] group_types) {
            this.group_types = group_types;
        }
    }

    /**
     * Absent from the body until Model.setFirebase provides an instance. There is no getter on
     * Model for it.
     */
    public static class Firebase extends Part {
        /**
         * "login_after" or "login_before".
         */
        private String action;
        private String instance_id;
        private String push_token;

        public void setAction(String action) {
            this.action = action;
        }

        public void setInstance_id(String instance_id) {
            this.instance_id = instance_id;
        }

        public void setPush_token(String push_token) {
            this.push_token = push_token;
        }
    }
}
