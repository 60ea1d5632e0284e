/*
 * Central holder of fixed values shared across the SDK: relative server paths, numeric result
 * codes, platform and event enumerations as plain ints, string keys for parameter maps, and class
 * and package names as strings. Nothing here runs logic. Each nested class is a static namespace
 * that callers read directly, so there is no call order to respect. Every member except DEBUG is a
 * compile-time constant, which Java copies into each class that reads it, so a changed value only
 * takes effect in code recompiled against this file. The int groups overlap in value, so a number
 * means nothing without knowing which group it came from.
 */
package com.velvonex.sdk.utils;

public class Constants {

    /**
     * Not final, so this is the one member whose value can change at runtime. It starts false and
     * holds whatever was last assigned. Because it is not a constant, readers see the current
     * value rather than a copy fixed at compile time.
     */
    public static boolean DEBUG = false;

    /**
     * Paths are relative, with no scheme or host. Some end in a slash (LOGIN, GET_ORDER_INFO,
     * GIFT_INFO and others) and some do not. The slash is part of the string, so concatenation
     * that also adds one yields a double slash, and concatenation that omits it runs segments
     * together.
     */
    public static final class Url {

        public static final String REQUEST_VERIFICATION_CODE = "verify";
        public static final String REGIST = "register";
        public static final String LOGIN = "authorize/";
        public static final String FORGET_PASSWORD = "forgetPassword";
        public static final String SEND_STATISTICS = "log";
        public static final String REQUEST_SMS_CODE = "tel/verify/code";
        public static final String TOKEN = "token";
        public static final String GUEST_LOGIN = "randomUser";
        public static final String BIND_ACCOUNT = "bindAccount";
        public static final String BIND_PHONE = "tel/update";
        public static final String BIND_EMAIL = "emailOperate";
        public static final String UNBIND_ACCOUNT = "unbindAccount";
        public static final String CHANGE_PASSWORD = "changePassword";
        public static final String CHANGE_PASSWORD_V2 = "changePasswordV2";
        public static final String GET_SERVICE_EMAIL = "suspendTab/getServiceEmail";
        public static final String GET_SHARE_INFO = "share/info";
        public static final String GET_TOKEN_BY_ANDROID = "android/getTokenByAndroid";
        public static final String SET_TOKEN_BY_ANDROID = "android/setTokenByAndroid";
        public static final String USER_CENTER_ITEM = "suspendTab/obtain/";
        public static final String USER_CENTER_DETAILS = "suspendTab/obtainIDetails/";
        public static final String SAVE_REPLENISHMENT = "midas/additionalOrder";
        public static final String CONFIRM_ORDER_INFO = "order/sdkNotify/";
        public static final String CONFIRM_MIDAS_ORDER_INFO = "midas/saveOrderStatus";
        public static final String GET_PAY_CHANNEL_PRODUCT_ID = "order/productIdMapping/";
        public static final String GET_DEFAULT_PAY_TYPE = "order/fetchAllPayments/";
        public static final String GET_ORDER_INFO = "order/create/";
        public static final String IS_MALICIOUS_REFUNDS = "user/isMaliciousRefunds/";
        public static final String INIT = "init/package/setting";
        public static final String VIP_INFO = "user/game/sdk/vip/info";
        public static final String GETFEEDBACK = "sendGameFeedback";
        public static final String GETFILESIGNATURES = "ticket/message/attachment/signatures";
        public static final String GETREPAIRORDERINFO = "order/getRepairOrderInfo";
        public static final String MESSAGECREATE = "ticket/message/create";
        public static final String MESSAGESTATUS = "ticket/message/stats";
        public static final String RESETMSGSTATUS = "ticket/message/stats/reset";
        public static final String GETCUSTOMERMSG = "ticket/message/list";
        public static final String FAQ_DATA_ITEM = "suspendTab/faq";
        public static final String GET_SHARE_CONTENT = "share/getShareContent";
        public static final String FIREBASE_LOG = "firebase_log";
        public static final String MESSAGE_TIPS_LIST = "tips/message/list";
        public static final String REPORT_MESSAGE_TIP_CLOSE = "tips/message/user/create";
        public static final String GET_USER_INFO = "user/info";
        public static final String NAVIGATION_LIST = "suspended/navigation/list";
        public static final String GIFT_INFO = "gift/getGiftInfo/";
        public static final String FEEDBACK_RECORD = "game/activity/sdk/feedback/record";
        //兑换资源
        public static final String USER_REDEMPTION = "game/activity/sdk/user/redemption";
        //任務完成
        public static final String TASK_COMPLETE = "game/activity/sdk/task/complete";
        /**
         * Shares the game/activity/sdk prefix with the three paths above it, but no common
         * constant holds that prefix. Changing it means editing each string separately.
         */
        public static final String SEND_REWARD = "game/activity/sdk/appointment/task/reward";
        //来自日本
        public static final String JAPAN_RANDOMUSER = "oauth/japan/randomUser";

        public static final String SET_PASSWORD = "user/setPassword";

    }

    /**
     * Result codes fall into bands: 0 to 25 for account actions, 100 to 102 for init, 200 to 213
     * for payment, and 300 to 343 for sharing, binding and assorted codes. Values are distinct
     * within the class except the two pairs equal to SUCCESS and FAIL, and no value is reused
     * across bands.
     */
    public static final class StatusCode {
        /**
         * Private and zero, so every BASE + n equals n. It only shifts the members written in the
         * BASE + n form.
         */
        private final static int BASE = 0;
        public final static int SUCCESS = BASE + 0;
        public final static int FAIL = BASE + 1;
        public final static int LOGIN_CANCEL = BASE + 2;
        /**
         * Same value as SUCCESS (0), and LOGIN_FAIL equals FAIL (1). Because each pair holds equal
         * constants, one switch statement cannot list both members of a pair as case labels. A
         * received 0 also cannot tell a login result from a generic success.
         */
        public final static int LOGIN_SUCCESS = BASE + 0;
        public final static int LOGIN_FAIL = BASE + 1;
        public final static int REGIST_SUCCESS = BASE + 3;
        public final static int REGIST_FAIL = BASE + 4;
        public final static int PROTOCOL_CONFIRM = BASE + 5;
        /**
         * Written as the literal 6 rather than BASE + 6. With BASE at zero the result is the same,
         * but this member would not move if BASE changed.
         */
        public final static int GET_VERIFICATION_CODE_SUCCESS = 6;
        public final static int GET_VERIFICATION_CODE_FAIL = BASE + 7;
        public final static int CHANGE_PASSWORD_SUCCESS = BASE + 8;
        public final static int CHANGE_PASSWORD_FAIL = BASE + 9;
        public final static int CHECK_BIND_PLATFORM_SUCCESS = BASE + 10;
        public final static int CHECK_BIND_PLATFORM_FAIL = BASE + 11;
        public final static int BIND_EMAIL_SUCCESS = BASE + 12;
        public final static int BIND_EMAIL_FAIL = BASE + 13;
        public final static int EXIT_GAME = BASE + 14;
        public final static int CONTINUE_GAME = BASE + 15;
        public final static int FACEBOOK_LOGIN_SUCCESS = BASE + 16;
        public final static int FACEBOOK_LOGIN_FAIL = BASE + 17;
        public final static int GOOGLE_LOGIN_SUCCESS = BASE + 18;
        public final static int GOOGLE_LOGIN_FAIL = BASE + 19;
        public final static int LOGOUT_SUCCESS = BASE + 20;
        public final static int SWITCH_ACCOUNT_SUCCESS = BASE + 21;
        public final static int NAVER_LOGIN_SUCCESS = BASE + 22;
        public final static int NAVER_LOGIN_FAIL = BASE + 23;
        public final static int TWITTER_LOGIN_SUCCESS = BASE + 24;
        public final static int TWITTER_LOGIN_FAIL = BASE + 25;

        /**
         * The payment band starts at 200 and runs without gaps to PAY_PENDING at 213. It is
         * declared before the 100 band below, so declaration order is not value order.
         */
        public final static int PAY_SUCCESS = BASE + 200;
        public final static int PAY_CANCEL = BASE + 201;
        public final static int PAY_FAIL = BASE + 202;
        public final static int GET_ORDER_INFO_SUCCESS = BASE + 203;
        public final static int GET_ORDER_INFO_FAIL = BASE + 204;
        public final static int CONFIRM_ORDER_SUCCESS = BASE + 205;
        public final static int CONFIRM_ORDER_FAIL = BASE + 206;
        public final static int ONE_STORE_PAY_SUCCESS = BASE + 207;
        public final static int GET_PAY_CHANNEL_PRODUCT_ID_SUCCESS = BASE + 208;
        public final static int CONSUME_GOOGLE_INVENTOR = BASE + 209;
        public final static int START_NATIVE_PAY = BASE + 210;
        public final static int START_WEB_PAY = BASE + 211;
        public final static int START_PAY_ERROR = BASE + 212;
        public final static int PAY_PENDING = BASE + 213;

        /**
         * Init band, 100 to 102, with SDK_NO_INIT as its third value. It is the only band with no
         * gap-free successor, so 103 is still unused.
         */
        public final static int INIT_SUCCESS = BASE + 100;
        public final static int INIT_FAIL = BASE + 101;

        public final static int SDK_NO_INIT = BASE + 102;

        /**
         * From here the values climb by one from 300 through 343 with no gap. A new code appended
         * after BIND_PHONE_SUCCESS should take 344 to avoid a clash.
         */
        public final static int FACEBOOK_SHARE_SUCCESS = BASE + 300;
        public final static int FACEBOOK_SHARE_CANCEL = BASE + 301;
        public final static int FACEBOOK_SHARE_FAIL = BASE + 302;
        public final static int FACEBOOK_INVITE_SUCCESS = BASE + 303;
        public final static int FACEBOOK_INVITE_CANCEL = BASE + 304;
        public final static int FACEBOOK_INVITE_FAIL = BASE + 305;
        public final static int GET_INVITABLE_FRIENDS_SUCCESS = BASE + 306;
        public final static int GET_INVITABLE_FRIENDS_FAIL = BASE + 307;
        public final static int INVITE_FRIEND_SUCCESS = BASE + 308;
        public final static int INVITE_FRIEND_FAIL = BASE + 309;
        public final static int INVITE_FRIEND_CANCEL = BASE + 310;

        public final static int GET_FACEBOOK_ACTIVITIES_DATA_SUCCESS = BASE + 311;
        public final static int GET_FACEBOOK_ACTIVITIES_DATA_FAIL = BASE + 312;

        public final static int NOTIFY_FACEBOOK_ACTIVITY_SUCCESS = BASE + 313;

        public final static int NOTIFY_FACEBOOK_ACTIVITY_FAIL = BASE + 314;

        public final static int NOTIFY_FACEBOOK_ACTIVITY_REPORT_SUCCESS = BASE + 315;

        public final static int NOTIFY_FACEBOOK_ACTIVITY_REPORT_FAIL = BASE + 316;

        public final static int SEND_FANTI_EVENT_SUCCESS = BASE + 317;
        public final static int SEND_FANTI_EVENT_FAIL = BASE + 318;
        public final static int GIFT_SUCCESS = BASE + 319;
        public final static int GIFT_FAIL = BASE + 320;
        //google_play_points

        public final static int GOOGLE_PLAY_POINTS = BASE + 321;
        //谷歌兑换
        public final static int REQ_CODE_BUYWITHPRICE = BASE + 322;
        /**
         * Request-code members such as this one, LOGIN_REQUEST_CODE (332) and
         * PROTOCOL_REQUEST_CODE (337) draw from the same counter as the result codes. As a result,
         * no two members in this band share a value.
         */
        public final static int REQ_CODE_BUY = BASE + 323;
        public final static int REQ_CODE_BUYWITHPRICE_CONTINUE = BASE + 324;

        public final static int REQ_CODE_LOGIN = BASE + 325;

        /**
         * Fail comes before success here (326, then 327), the reverse of the FACEBOOK, GOOGLE and
         * KAKAO pairs. Do not assume success is always the lower number of a pair.
         */
        public final static int HUAWEI_LOGIN_FAIL = BASE + 326;
        public final static int HUAWEI_LOGIN_SUCCESS = BASE + 327;

        //kakao_success
        public final static int KAKAO_LOGIN_SUCCESS = BASE + 328;
        public final static int KAKAO_LOGIN_FAIL = BASE + 329;

        public final static int REQUEST_LOGIN_PHONE_CODE = BASE + 330;
        public final static int REQUEST_REGIST_PHONE_CODE = BASE + 331;

        public final static int LOGIN_REQUEST_CODE = BASE + 332;
        public final static int MEMORY_RESULT_CODE = BASE + 333;
        //进入游客登录PV位置
        public final static int MEMBER_LOGIN_PV = BASE + 334;
        //进入注册界面PV位置
        public final static int MEMBER_REGISTER_PV = BASE + 335;
        //invise login is cancelled
        public final static int AUTO_LOGIN_CANCELED = BASE + 336;

        //protocol
        public final static int PROTOCOL_REQUEST_CODE = BASE + 337;
        /**
         * BIND_EXIST (342) is a distinct value from BIND_FAIL (339), so a check for BIND_FAIL
         * alone does not match it.
         */
        public final static int BIND_SUCCESS = BASE + 338;
        public final static int BIND_FAIL = BASE + 339;
        public final static int UNBIND_SUCCESS = BASE + 340;
        public final static int UNBIND_FAIL = BASE + 341;
        public final static int BIND_EXIST = BASE + 342;
        //绑定手机
        public final static int BIND_PHONE_SUCCESS = BASE + 343;

    }


    /**
     * 用户绑定代码
     */
    public static final class BindType {
        /**
         * Numbering starts at 1 and includes EMAIL and PHONE but no guest. The same platform has
         * different numbers elsewhere: GOOGLE is 2 here but 3 in UserType. Convert values by name,
         * not by copying the number across.
         */
        public static final int FACEBOOK = 1;
        public static final int GOOGLE = 2;
        public static final int TWITTER = 3;
        public static final int NAVER = 4;
        public static final int KAKAO = 5;
        public static final int EMAIL = 6;
        public static final int PHONE = 7;
        public static final int HUAWEI = 8;
    }


    //sdk品牌
    public static final class SdkBrand {
        /**
         * Brand values start at 1, so a zero brand matches no member.
         */
        public static final int TRIGIRLS = 1;
        public static final int DREAM_STAR = 2;

    }

    /**
     * Android application package names. Android compares them exactly, so case and every
     * character matter.
     */
    public static final class PkgName {
        public static final String ONE = "com.skt.skaf.A000Z00040";
        public static final String FACEBOOK = "com.facebook.katana";
        public static final String GOOGLE = "com.android.vending";
        public static final String HUAWEI = "com.huawei.appmarket";
        public static final String SAMSUNG = "com.sec.android.app.samsungapps";
    }

    /**
     * Fully qualified class names kept as strings rather than class literals, so the compiler does
     * not check that the classes exist. Moving or renaming one of those classes leaves the string
     * naming a missing class, which only shows up at runtime.
     */
    public static final class ClassName {
        public static final String CUSTOMERACTIVITY = "com.velvonex.customer.activity.CustomerActivity";
        public static final String NAVERBBS = "com.velvonex.sdk.naver.NaverBBS";
        public static final String USERCENTER = "com.velvonex.sdk.usercenter.UserCenter";
        public static final String USERCENTERACTIVITY = "com.velvonex.sdk.ui.account.UserCenterActivity";
        public static final String USERCENTERPORTACTIVITY = "com.velvonex.sdk.ui.account.UserCenterPortraitActivity";
    }

    //用户中心的item
    public static final class UserCenterItem {

        /**
         * Identifier strings for user center entries, all lower case with underscores. Comparing
         * them as strings is case-sensitive.
         */
        public static final String CUSTOMER = "customer";
        public static final String PERSONAL = "personal";
        public static final String FAQ = "faq";
        public static final String NAVER = "naver";
        public static final String VIP_CUSTOMER = "vip_customer";
    }

    public static final class LoginFrom {
        /**
         * Three origins numbered 1 to 3, so a zero value matches no member.
         */
        public static final int FIRST_LOGIN = 1;
        public static final int AUTO_LOGIN = 2;
        public static final int SWITCH_LOGIN = 3;
    }

    //统计事件类型
    public static final class EventTag {
        /**
         * Tag values 1 to 5. They are independent of EventType and EventCode even where the
         * numbers coincide, such as GOOGLE 3 and PAY 3.
         */
        public static final int COMMON = 1;
        public static final int APPSFLYER = 2;
        public static final int GOOGLE = 3;
        public static final int KAKAO = 4;
        public static final int VELVONEX = 5;

    }

    public static final class EventType {
        /**
         * Type values 1 to 3. A zero or anything above 3 matches no member.
         */
        public static final int FACEBOOK_SOCIAL = 1;
        public static final int ACCOUNT = 2;
        public static final int PAY = 3;

    }


    public static final class EventCode {
        /**
         * Values are not in declaration order and skip 6. ON_PAY_SUCCESS is 4 while
         * ON_LOGIN_SUCCESS is 5, and 11 to 13 are listed in reverse. Check a new code against the
         * whole list rather than only the last line.
         */
        public static final int ON_CREATE = 1;
        public static final int ON_PAUSE = 2;
        public static final int ON_RESUME = 3;
        public static final int ON_LOGIN_SUCCESS = 5;
        public static final int ON_PAY_SUCCESS = 4;
        public static final int ON_CHARGE_REQUEST = 7;
        public static final int ON_ENTER_SERVER = 8;
        public static final int ON_ROLE_CREATE = 9;
        public static final int ON_APPLICATION_CREATE = 10;
        public static final int ON_KAKAO_AD_PAY_SUCCESS = 13;
        public static final int ON_TRACK_EVENT = 12;
        public static final int ON_ROLE_UPDATE = 11;
        public static final int ON_START_PAY = 14;

    }

    //用户类
    public static final class UserType {
        /**
         * The only enumeration here that starts at 0, used by OFFICIAL. GUEST is 1 and the
         * platforms follow from 2 to 8. An int left at its default of 0 therefore reads as
         * OFFICIAL rather than unset.
         */
        public static final int OFFICIAL = 0;
        public static final int GUEST = 1;
        public static final int FACEBOOK = 2;
        public static final int GOOGLE = 3;
        public static final int NAVER = 4;
        public static final int TWITTER = 5;
        public static final int HUAWEI = 6;
        public static final int KAKAO = 7;
        public static final int PHONE = 8;
    }

    /**
     * Keys match as exact, case-sensitive strings, and several values differ from their member
     * names. ORDER_ID is "order_sn" and PAY_CHANNEL_PRODUCT_ID is "channel_product_id", while
     * DEVICEUUID, SCREENPORTRAIT and QUERYPAYTIME use mixed case. Both writers and readers must go
     * through the constant.
     */
    public static final class ParamsKey {

        public static final String EMAIL = "email";
        public static final String AMOUNT = "amount";
        public static final String EVENT_TAG = "event_tag";
        public static final String EVENT_RECORD = "event_record";
        public static final String EVENT_NAME = "event_name";
        public static final String CUSTOM = "custom";
        public static final String PASSWORD = "password";
        public static final String EVENT_VALUE = "event_value";
        public static final String CONTENT = "content";
        public static final String NEW_PASSWORD = "new_password";
        /**
         * Snake case "product_id", unlike SkuDetails.PRODUCT_ID, which is "productId". The two
         * keys are not interchangeable.
         */
        public static final String PRODUCT_ID = "product_id";
        public static final String ROLE_INFO = "role_info";
        public static final String USER_INFO = "user_info";
        public static final String TITLE = "title";
        public static final String CLOSEABLE = "closeable";
        public static final String ISPAYING = "ispaying";
        public static final String SDK_BRAND = "sdk_brand";
        public static final String ROLE_RANK = "role_rank";
        public static final String CURRENCY_CODE = "currency_code";
        public static final String LOGIN_FROM = "login_from";
        public static final String EXCHANGE_RATE = "exchange_rate";
        public static final String FROM_INDEX_PROTOCOL = "from_index_protocol";
        public static final String PAY_CHANNEL_PRODUCT_ID = "channel_product_id";
        public static final String STATUS_CODE = "status_code";
        public static final String WEB_PAY_URL = "web_pay_url";
        public static final String ORDER_ID = "order_sn";
        public static final String SELECT_COUNTRY_CODE = "select_country_code";
        public static final String COUNTRY_PARAM = "country_param";
        public static final String PERSON_RED_POINT = "person_red_point";
        public static final String RED_POINT = "red_point";
        public static final String ANALYSIS_ID = "analysis_id";
        public static final String CUSTOMER_OPEN_EDIT = "customer_open_edit";
        public static final String CASH_BACK = "cash_back";
        public static final String APPSFLYER_UID = "appsflyer_uid";
        public static final String FIRST_OPEN = "first_open";
        public static final String ROLE_ID = "role_id";
        public static final String ROLE_NAME = "role_name";
        public static final String CONTEXT = "context";
        public static final String ACTIVITY_TYPE = "activity_type";
        public static final String ACCOUNT_REGISTER_ACCOUNT = "account_register_account";
        public static final String ACCOUNT_REGISTER_PASSWORD = "account_register_password";
        public static final String ACCOUNT_REGISTER_VERIFICATION_CODE = "account_register_verification_code";
        public static final String HUAWEI_OA_ID = "huawei_oa_id";
        public static final String KAKAO_ACTION = "kakao_action";
        public static final String FROM_AUTO_LOGIN = "from_auto_login";
        public static final String CP_TRADE_NO = "cp_trade_no";
        public static final String IMAGE_URL = "image_url";
        public static final String PRODUCT_NAME = "product_name";
        public static final String PRODUCT_DESCRIBE = "product_describe";
        public static final String BINDEMAIL = "bindemail";
        public static final String AUTODIALOGY = "autodialogy";
        public static final String GUEST_LOGIN = "guest_login";
        public static final String DEVICEUUID = "deviceUuid";
        public static final String SRC_ACTIVITY = "src_activity";
        /**
         * The only key whose value is upper case with underscores, identical to its member name.
         */
        public static final String FROM_PROTOCOL_ACTIVITY = "FROM_PROTOCOL_ACTIVITY";
        public static final String COMMENT_PRAISE = "comment_praise";
        public static final String COMMENT_CRITICISM = "comment_criticism";
        public static final String CRITICISM_SUBMIT = "criticism_submit";
        public static final String ACTIVE_COMMENT = "active_comment";
        public static final String DEVICE = "device";
        public static final String SCREENPORTRAIT = "ScreenPortrait";
        public static final String SHOW_AUTO_LOGIN_DIALOG = "show_auto_login_dialog";
        public static final String SHOW_UPDATE_ACCOUNT_DIALOG = "show_update_account_dialog";
        public static final String JUMP_TYPE = "jump_type";
        public static final String JUMP_LINK = "jump_link";
        public static final String GOOGLE_AD_ID = "google_ad_id";
        public static final String SENSE = "sense";
        public static final String QUERYPAYTIME = "queryPayTime";
        public static final String FCM_ACTIVITY = "fcm_activity";
        public static final String MSG = "msg";
        public static final String ID = "id";
        public static final String END_TIME = "end_time";
        public static final String ACTION_PARAMS = "action_params";
        public static final String SERVER_ID = "server_id";
    }

    /**
     * google支付
     */
    public static final class SkuDetails {
        /**
         * Key strings mix camelCase (productId) and snake case (price_currency_code). The two
         * lower-case member names are identical to their values.
         */
        public static final String TYPE = "type";
        public static final String PRODUCT_ID = "productId";
        public static final String PRICE = "price";
        public static final String price_currency_code = "price_currency_code";
        public static final String price_amount_micros = "price_amount_micros";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
    }

    /**
     * sdk使用的登录类型
     */
    public static final class LoginType {
        /**
         * Same BASE pattern as StatusCode, so values run from 1 (VELVONEX) to 7 (KAKAO). This
         * numbering matches neither BindType nor UserType for the same platforms.
         */
        private final static int BASE = 0;
        /**
         * VELVONEX is 1, the value UserType gives GUEST. From FACEBOOK (2) through KAKAO (7), each
         * value equals the UserType member of the same name.
         */
        public final static int VELVONEX = BASE + 1;
        public final static int FACEBOOK = BASE + 2;
        public final static int GOOGLE = BASE + 3;
        public final static int NAVER = BASE + 4;
        public final static int TWITTER = BASE + 5;
        public final static int HUAWEI = BASE + 6;
        public final static int KAKAO = BASE + 7;
    }
}
