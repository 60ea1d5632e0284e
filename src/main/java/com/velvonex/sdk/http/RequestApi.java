/*
 * Declares the Retrofit service for the SDK server, one POST endpoint per method. A Retrofit
 * instance turns each method into an HTTP request. The caller builds the body, runs or enqueues
 * the returned Call, and reads the raw body. The interface keeps no state and imposes no call
 * order. The phone, customer-service ticket, order and midas endpoints are grouped by path prefix
 * only, and nothing here links one call to another.
 */
package com.velvonex.sdk.http;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit endpoints for the SDK server. Paths have no leading slash, so Retrofit resolves them
 * against the base URL path. Some paths end in "/" and some do not; each is sent exactly as
 * written. Only token is form-encoded. Every other call takes a prebuilt RequestBody, so the
 * caller sets content type and encoding. All calls return the raw ResponseBody, which the caller
 * must parse and close.
 */
public interface RequestApi {
    /**
     * 用于获取token
     */
    @FormUrlEncoded
    @POST("token")
    Call<ResponseBody> token(@Field("authorize_code") String authorize_code, @Field("jh_app_id") String jh_app_id,
                             @Field("time") String time, @Field("sign") String sign);

    /**
     * Unlike token, this login call sends a caller-built body to "authorize/". The trailing slash
     * is part of the path that goes out. With a base path of "/v1/", the request goes to
     * "/v1/authorize/". Dropping the slash would send "/v1/authorize", a different path. Adding a
     * leading slash would discard "/v1" entirely.
     */
    @POST("authorize/")
    Call<ResponseBody> login(@Body RequestBody body);

    /**
     * 获取用户信息
     */
    @POST("user/info")
    Call<ResponseBody> getUserInfo(@Body RequestBody body);

    /**
     * 第三方登陆授权
     */
    @POST("oauth/japan/randomUser")
    Call<ResponseBody> randomUser(@Body RequestBody body);

    /**
     * 账号登陆
     */
    @POST("randomUser")
    Call<ResponseBody> guestLogin(@Body RequestBody body);

    /**
     * 注册用户
     */
    @POST("register")
    Call<ResponseBody> regist(@Body RequestBody body);

    /**
     * 忘记密码
     */
    @POST("forgetPassword")
    Call<ResponseBody> forgetPassword(@Body RequestBody body);

    /**
     * 发送验证码获取短信验证码
     */
    @POST("verify")
    Call<ResponseBody> requestVerificationCode(@Body RequestBody body);

    /**
     * 设置用户注册密码
     */
    @POST("user/setPassword")
    Call<ResponseBody> setPassword(@Body RequestBody body);

    /**
     * 绑定邮箱
     */
    @POST("emailOperate")
    Call<ResponseBody> bindEmail(@Body RequestBody body);

    /**
     * 管理三方账号email和phone的绑定关系
     */
    @POST("bindAccount")
    Call<ResponseBody> bindAccount(@Body RequestBody body);

    /**
     * 解绑
     */
    @POST("unbindAccount")
    Call<ResponseBody> unbindAccount(@Body RequestBody body);

    /**
     * 绑定手机
     */
    @POST("tel/verify/code")
    Call<ResponseBody> requestSmsCode(@Body RequestBody body);

    /**
     * Shares the "tel/" prefix with requestSmsCode above, whose comment covers phone binding. The
     * interface does not enforce any order between the two calls. Whatever body the caller passes
     * is posted to "tel/update" unchanged.
     */
    @POST("tel/update")
    Call<ResponseBody> bindPhone(@Body RequestBody body);

    /**
     * 获取app配置信息
     */
    @POST("init/package/setting")
    Call<ResponseBody> init(@Body RequestBody body);

    /**
     * 上传日志文件
     */
    @POST("firebase_log")
    Call<ResponseBody> sendFirebaseInfo(@Body RequestBody body);

    /**
     * 上传android-id
     */
    @POST("android/setTokenByAndroid")
    Call<ResponseBody> setTokenByAndroid(@Body RequestBody body);

    /**
     * 获取android-id
     */
    @POST("android/getTokenByAndroid")
    Call<ResponseBody> getTokenByAndroid(@Body RequestBody body);

    /**
     * 上传统计数据
     */
    @POST("log")
    Call<ResponseBody> sendStatistics(@Body RequestBody body);

    /**
     * 获取订单数据
     */
    @POST("order/create/")
    Call<ResponseBody> getOrderInfo(@Body RequestBody body);

    /**
     * 确认订单支付状态
     */
    @POST("order/sdkNotify/")
    Call<ResponseBody> confirmOrderInfo(@Body RequestBody body);

    /**
     * 购物车页面，获取已有的支付方式列表
     */
    @POST("order/fetchAllPayments/")
    Call<ResponseBody> getDefaultPayType(@Body RequestBody body);

    /**
     * 购物车页面，获取商品ID
     */
    @POST("order/productIdMapping/")
    Call<ResponseBody> getPayChannelProductId(@Body RequestBody body);

    /**
     * 是否有效退款判定回调
     */
    @POST("user/isMaliciousRefunds/")
    Call<ResponseBody> isMaliciousRefunds(@Body RequestBody body);

    /**
     * 游戏任务完成上报
     */
    @POST("game/activity/sdk/task/complete")
    Call<ResponseBody> taskComplete(@Body RequestBody body);

    /**
     * 领取任务奖励(可以领取多个)
     */
    @POST("game/activity/sdk/appointment/task/reward")
    Call<ResponseBody> sendReward(@Body RequestBody body);

    /**
     * 获取enter_id和image_url
     */
    @POST("game/activity/sdk/feedback/record")
    Call<ResponseBody> feedbackRecord(@Body RequestBody body);

    /**
     * 获取魔力码
     */
    @POST("game/activity/sdk/user/redemption")
    Call<ResponseBody> getRedemption(@Body RequestBody body);

    /**
     * 发送激活码
     */
    @POST("share/getShareContent")
    Call<ResponseBody> getShareContent(@Body RequestBody body);

    /**
     * 上传激励开关
     */
    @POST("share/info")
    Call<ResponseBody> getShareInfo(@Body RequestBody body);

    /**
     * 发送GM邮件
     */
    @POST("sendGameFeedback")
    Call<ResponseBody> sendGameFeedback(@Body RequestBody body);

    /**
     * 根据用户ID查询VIP信息
     */
    @POST("user/game/sdk/vip/info")
    Call<ResponseBody> getVipInfo(@Body RequestBody body);

    /**
     * 折叠面板请求网络
     */
    @POST("suspendTab/obtainIDetails/")
    Call<ResponseBody> getUserCenterDetails(@Body RequestBody body);

    /**
     * 折叠面板FAQ部分
     */
    @POST("suspendTab/faq")
    Call<ResponseBody> getFaqDataItem(@Body RequestBody body);

    /**
     * 折叠面板浮窗邮箱发送界面
     */
    @POST("suspendTab/getServiceEmail")
    Call<ResponseBody> getServiceEmail(@Body RequestBody body);

    /**
     * 折叠面板切页后获取默认打开链接
     */
    @POST("suspended/navigation/list")
    Call<ResponseBody> getNavigationList(@Body RequestBody body);

    /**
     * Starts the "ticket/message" group: list, attachment signatures, stats, stats reset and
     * create. Each is a separate POST with its own body, and no call here depends on another.
     */
    @POST("ticket/message/list")
    Call<ResponseBody> getCustomerMsg(@Body RequestBody body);

    /**
     * 客服消息附件签名信息
     */
    @POST("ticket/message/attachment/signatures")
    Call<ResponseBody> getFileSignatures(@Body RequestBody body);

    /**
     * 客服系统
     * 获取红点
     */
    @POST("ticket/message/stats")
    Call<ResponseBody> getMessageStatus(@Body RequestBody body);

    /**
     * 客服系统
     * 消除红点状态
     */
    @POST("ticket/message/stats/reset")
    Call<ResponseBody> resetMsgStatus(@Body RequestBody body);

    /**
     * 创建新的聊天信息
     */
    @POST("ticket/message/create")
    Call<ResponseBody> messageCreate(@Body RequestBody body);

    /**
     * 获取服务掉线通知内容
     */
    @POST("tips/message/list")
    Call<ResponseBody> getMessageTipsList(@Body RequestBody body);

    /**
     * 服务掉线通知关闭上报
     */
    @POST("tips/message/user/create")
    Call<ResponseBody> reportMessageTipClose(@Body RequestBody body);

    /**
     * 订单补发
     */
    @POST("order/getRepairOrderInfo")
    Call<ResponseBody> getRepairOrderInfo(@Body RequestBody body);

    /**
     * midas支付回调订单状态上报
     */
    @POST("midas/saveOrderStatus")
    Call<ResponseBody> confirmMidasOrderInfo(@Body RequestBody body);

    /**
     * midas补单接口
     */
    @POST("midas/additionalOrder")
    Call<ResponseBody> saveReplenishment(@Body RequestBody body);
}
