/*
 * Turns calls from the game's Unity layer into VelvonexSDK operations: initialisation, login,
 * logout, purchases, role reports, sharing, achievements, store price lookup and exit. Callers
 * reach one shared instance through getInstance. initSDK must run first, because login does
 * nothing until the SDK's init callback has set mInited. Most work is asynchronous, and each SDK
 * callback decides whether a result string goes back to Unity; many failure codes send nothing at
 * all. Requests that carry data pass a JSON string, and in most paths a missing or mistyped
 * required key makes getString or getInt throw JSONException, which is printed and ends that
 * request without a reply.
 */
package com.pelvero.jz3d;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.pelvero.jz3d.usersystem.UserSystemBase;
import com.pelvero.jz3d.utils.LogUtil;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.social.FacebookShareParams;
import com.velvonex.sdk.social.KaKaoShareParams;
import com.velvonex.sdk.social.TwitterShareParams;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the game's Unity layer to VelvonexSDK. Results travel back through UnityMessageSender
 * under the names OnInit, OnLogin, OnLogout and OnExtraAPI, so a renamed message breaks the Unity
 * side.
 */
public class UserSystemImpl extends UserSystemBase {

    /**
     * Shared instance, created lazily on the first getInstance call; nothing shown here ever
     * resets it.
     */
    private static UserSystemImpl sInstance;

    /**
     * Returns the single instance, so flags such as mInited that are set through one reference are
     * seen by every later caller.
     */
    public static UserSystemImpl getInstance() {
        if (sInstance == null) {
            sInstance = new UserSystemImpl();
        }
        return sInstance;
    }

    @Override
    public void initSDK(GYBaseActivity activity) {
        // Base setup runs before the SDK is touched; the init call below passes the inherited
        // mActivity.
        super.initSDK(activity);
        // Init is asynchronous: mInited becomes true and Unity gets OnInit only when the callback
        // reports INIT_SUCCESS. Any other code leaves mInited false, so later login calls are
        // skipped and Unity hears nothing about the failure.
        VelvonexSDK.newInstance().init(mActivity, Constants.SdkBrand.DREAM_STAR, new ApiCallBack<InitResult>() {
            @Override
            public void onFinished(int retCode, InitResult data) {
                Log.d("init retCode = " + retCode + ", data = " + data);
                if (retCode == Constants.StatusCode.INIT_SUCCESS) {
                    mInited = true;
                    UnityMessageSender.sendToSdk("OnInit", "");
                }
            }
        });

        // Covers logouts started from the SDK's own account handling, so Unity receives OnLogout
        // even when logout() was not called; together with logout() this gives two routes to the
        // same message.
        VelvonexSDK.newInstance().setAccountActionCallback(new IAccountActionCallback() {
            @Override
            public void onAccountLogout() {
                UnityMessageSender.sendToSdk("OnLogout", "");
            }
        });

    }

    @Override
    public void login() {
        // Guards against using the SDK before init succeeded; when false the call is dropped
        // silently and no OnLogin is sent.
        if (mInited) {
            VelvonexSDK.newInstance().login(new ApiCallBack<LoginResult>() {
                @Override
                public void onFinished(int retCode, LoginResult data) {
                    // Stays empty unless the whole JSON below is built, so a JSONException still
                    // leads to OnLogin, but with an empty payload.
                    String extra = "";
                    Log.d("login retCode = " + retCode + ", data = " + data);
                    // Only success is reported; a cancelled or failed login sends nothing to
                    // Unity.
                    if (retCode == Constants.StatusCode.LOGIN_SUCCESS) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            Account userInfo = data.getAccount();
                            Log.d("userInfo = " + userInfo);

                            LogUtil.LOGD(userInfo.toString());
                            // The payload sent to Unity has the shape
                            // {"url_type":"gyLogin","phpReqParams":{"app_id":<configured app
                            // id>,"session_id":<account temp token>}}, so the account's temporary
                            // token, not a user id, travels under session_id.
                            jsonObject.put("url_type","gyLogin");
                            JSONObject phpParam = new JSONObject();
                            phpParam.put("app_id",CoreConfig.getInstance().getAppId());
                            phpParam.put("session_id",userInfo.getTempToken());
                            jsonObject.put("phpReqParams", phpParam);

                            extra = jsonObject.toString();
                        } catch (JSONException e) {
                            LogUtil.LOGD("json异常,登陆失败!!");
                            e.printStackTrace();
                        }

                        UnityMessageSender.sendToSdk("OnLogin", extra);
                    }
                }
            });
        }
    }

    @Override
    public void logout() {
        // Unity gets OnLogout only when the SDK returns LOGOUT_SUCCESS; the LoginResult payload is
        // not read.
        VelvonexSDK.newInstance().logout(new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int retCode, LoginResult data) {
                if(retCode == Constants.StatusCode.LOGOUT_SUCCESS){
                    UnityMessageSender.sendToSdk("OnLogout", "");
                }
            }
        });
    }


    /**
     * Builds a PayInfo like purchase() does, but takes the product id from SKU instead of a
     * productId key. msg therefore needs roleId, roleName, serverId, orderId, productName,
     * productDesc, payMoney, productCount, roleLevel and notifyURL. Every key is read before any
     * setter runs, so if one is missing or not numeric, the printed JSONException leaves a PayInfo
     * with no fields set, and that PayInfo is still returned.
     */
    private PayInfo getPlayInfo(String msg,String SKU){
        PayInfo payInfo = new PayInfo();
        try {
            JSONObject obj = new JSONObject(msg);

            String roleId = obj.getString("roleId");
            String roleName = obj.getString("roleName");
            String serverId = obj.getString("serverId");
            String cbi = obj.getString("orderId");
            String productName = obj.getString("productName");
            String productDesc = obj.getString("productDesc");
            int payMoney = obj.getInt("payMoney");
            int productCount = obj.getInt("productCount");
            int roleLevel = obj.getInt("roleLevel");
            String notifyURL = obj.getString("notifyURL");

            LogUtil.LOGD("支付参数: %s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n", cbi, roleId, roleName, serverId, productName, SKU, productDesc, payMoney, notifyURL);

            payInfo.setProductDescribe(productDesc);
            // The same SKU fills both the product id and the Velvonex product id.
            payInfo.setProductId(SKU);
            payInfo.setVelvonexProductId(SKU);
            payInfo.setProductName(productName);
            payInfo.setOrderId(cbi);
            payInfo.setRate("10");
            payInfo.setNotifyUrl(notifyURL);
            // Integers are sent as strings: payMoney 499 becomes "499" and productCount 1 becomes
            // "1". The currency code is fixed to USD in every request built here.
            payInfo.setAmount(payMoney+"");
            payInfo.setCount(productCount+"");
            payInfo.setCurrencyCode("USD");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payInfo;
    }

    @Override
    public void purchase(String msg) {
        try {
            // msg must hold the same keys as for getPlayInfo plus productId. getString and getInt
            // require every key, including those not copied into PayInfo. One missing key aborts
            // the purchase before pay is called, and Unity gets no reply.
            JSONObject obj = new JSONObject(msg);

            String roleId = obj.getString("roleId");
            String roleName = obj.getString("roleName");
            String serverId = obj.getString("serverId");
            String cbi = obj.getString("orderId");
            String productId = obj.getString("productId");
            String productName = obj.getString("productName");
            String productDesc = obj.getString("productDesc");
            int payMoney = obj.getInt("payMoney");
            int productCount = obj.getInt("productCount");
            int roleLevel = obj.getInt("roleLevel");
            String notifyURL = obj.getString("notifyURL");

            LogUtil.LOGD("支付参数: %s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n", cbi, roleId, roleName, serverId, productName, productId, productDesc, payMoney, notifyURL);

            PayInfo payInfo = new PayInfo();
            payInfo.setProductDescribe(productDesc);
            payInfo.setProductId(productId);
            payInfo.setVelvonexProductId(productId);
            payInfo.setProductName(productName);
            payInfo.setOrderId(cbi);
            payInfo.setRate("10");
            payInfo.setNotifyUrl(notifyURL);
            payInfo.setAmount(payMoney+"");
            payInfo.setCount(productCount+"");
            payInfo.setCurrencyCode("USD");

            // The pay result is only logged; nothing is forwarded to Unity from here, whether
            // payment succeeds or fails.
            VelvonexSDK.newInstance().pay(payInfo, new ApiCallBack<PayResult>() {
                @Override
                public void onFinished(int retCode, PayResult data) {
                    Log.d("startPay retCode = " + retCode + ", data = " + data);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void extraAPI(int flag, String msg) {
        // flag chooses the action and msg carries its JSON arguments, though some flags ignore
        // msg. When a branch replies, the reply goes to OnExtraAPI and includes the flag, which
        // identifies the request being answered.
        LogUtil.LOGD("flag: %d, msg:%s", flag, msg);
        switch (flag) {
            // Flags 100, 101 and 102 share one parser. All ten keys below must be present, or
            // getString throws and nothing is uploaded. The server id comes from uServerId, not
            // from serverId as in the purchase JSON.
            case 100:
            case 101:
            case 102:
                try {
                    JSONObject obj = new JSONObject(msg);
                    String serverId = obj.getString("uServerId");
                    String serverName = obj.getString("serverName");
                    String roleId = obj.getString("roleId");
                    String roleName = obj.getString("roleName");
                    String sRoleLevel = obj.getString("roleLevel");
                    String vipLevel = obj.getString("vipLevel");
                    String roleCreateTime = obj.getString("roleCreateTime");
                    String serverTime = obj.getString("serverTime");

                    String remainGold = obj.getString("remainGold");
                    String remainGoldBind = obj.getString("remainGoldBind");

                    RoleInfo roleInfo = new RoleInfo();
                    roleInfo.setRoleId(roleId);
                    roleInfo.setRoleName(roleName);
                    roleInfo.setRoleLevel(sRoleLevel);
                    roleInfo.setServerId(serverId);
                    roleInfo.setServerName(serverName);
                    roleInfo.setRoleAccountId("");

                    // Maps the flag to the event: 100 is role created, 101 is entered server and
                    // 102 is role updated. Exactly one of these three checks matches for each
                    // flag.
                    if (flag == 101) {
                        VelvonexSDK.newInstance().uploadRoleInfo(Constants.EventCode.ON_ENTER_SERVER, roleInfo);
                    }

                    if (flag == 100) {
                        VelvonexSDK.newInstance().uploadRoleInfo(Constants.EventCode.ON_ROLE_CREATE, roleInfo);
                    }

                    if (flag == 102) {
                        VelvonexSDK.newInstance().uploadRoleInfo(Constants.EventCode.ON_ROLE_UPDATE, roleInfo);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 103:
                // Flag 103 hands a login obtained outside the SDK back to it. Parsing runs later
                // on the main thread through runOnMainThread, so extraAPI has already returned,
                // and any parse error is only printed there.
                VelvonexSDK.newInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expected shape:
                            // {"loginInfo":{"uid":...,"token":...},"jsonInfo":{"content":{"data":{"user_name":...}}}}.
                            // The token becomes the User's session id.
                            JSONObject needSendResult = new JSONObject(msg);
                            JSONObject loginInfo = needSendResult.getJSONObject("loginInfo");

                            JSONObject jsonInfo = needSendResult.getJSONObject("jsonInfo");
                            JSONObject content = jsonInfo.getJSONObject("content");
                            JSONObject data = content.getJSONObject("data");

                            String user_name = data.getString("user_name");

                            String uid = loginInfo.getString("uid");
                            String token = loginInfo.getString("token");

                            User loginResp = new User();
                            loginResp.setName(user_name);
                            loginResp.setUid(uid);
                            loginResp.setSessionId(token);
                            VelvonexSDK.newInstance().onLoginRsp(loginResp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 3002:
                try {
                    // Flag 3002 ignores msg and shares with default Twitter parameters. The
                    // outcome appears as a toast and is not sent to Unity; codes other than
                    // SUCCESS and FAIL show nothing.
                    TwitterShareParams twitterShareParams = TwitterShareParams.create();
                    VelvonexSDK.newInstance().share(twitterShareParams, (retCode, data) -> {
                        Log.d("twitterShare onFinished  " + retCode);
                        if (retCode == Constants.StatusCode.SUCCESS) {
                            ToastUtil.showLongToast("success");
                        } else if (retCode == Constants.StatusCode.FAIL) {
                            ToastUtil.showLongToast("fail");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3003:
                try {
                    // Flag 3003 needs email, serverId, playerId and playerName; the player fields
                    // are passed on as the role id and role name.
                    JSONObject obj = new JSONObject(msg);
                    String receiverEmail = obj.getString("email");
                    String serverId = obj.getString("serverId");
                    String roleId = obj.getString("playerId");
                    String roleName = obj.getString("playerName");
                    VelvonexSDK.newInstance().sendFeedbackEmail(mActivity, receiverEmail, serverId, roleId, roleName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2000:
                try {
                    // Flag 2000 forwards the single event name to the SDK's event tracking.
                    JSONObject obj = new JSONObject(msg);
                    String event = obj.getString("event");
                    VelvonexSDK.newInstance().trackEvent(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2001:
                try {
                    // Created before sharing so the asynchronous callback can add result to it.
                    // The reply is {"flag":2001,"result":true} on FACEBOOK_SHARE_SUCCESS and false
                    // for any other code.
                    JSONObject json = new JSONObject();
                    json.put("flag", flag);

                    // Flag 2001 ignores msg and shares a fixed image from the APK assets. A
                    // missing asset throws an IOException, which is caught below, and Unity then
                    // gets no reply.
                    InputStream in = mActivity.getAssets().open("agent/fbshareimg.jpg");
                    BitmapDrawable draw = new BitmapDrawable(in);
                    in.close();
                    Bitmap bitmap = draw.getBitmap();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The decoded bitmap is re-encoded as JPEG at quality 100, because the share
                    // parameters take raw bytes through setBitmapByte, not a Bitmap.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    FacebookShareParams facebookShareParams = FacebookShareParams
                            .create()
                            .setBitmapByte(bytes);
                    VelvonexSDK.newInstance().share(facebookShareParams, (retCode, data) -> {
                        Log.d("facebookShare retCode = " + retCode + ", data = " + data);
                        boolean result = retCode == Constants.StatusCode.FACEBOOK_SHARE_SUCCESS;
                        try {
                            json.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UnityMessageSender.sendToSdk("OnExtraAPI", json.toString());
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2002:
                try {
                    JSONObject json = new JSONObject(msg);
                    // Flag 2002 needs the achievement's name; any exception, including a missing
                    // key, is printed and nothing is unlocked.
                    String achievementName = json.getString("name");
                    VelvonexSDK.newInstance().unlockAchievement(achievementName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2003:
                // Flag 2003 takes no arguments and ignores msg.
                VelvonexSDK.newInstance().showAchievements();
                break;
            case 2004:
                try {
                    JSONObject json = new JSONObject(msg);
                    JSONObject m = new JSONObject();
                    m.put("flag", flag);

                    // Flag 2004 shares a link from the url key. The reply has the same shape as
                    // flag 2001's, with flag set to 2004.
                    String url = json.getString("url");
                    FacebookShareParams facebookShareParams = FacebookShareParams
                            .create()
                            .setContentUrl(url);
                    VelvonexSDK.newInstance().share(facebookShareParams, (retCode, data) -> {
                        Log.d("facebookShare retCode = " + retCode + ", data = " + data);
                        boolean result = retCode == Constants.StatusCode.FACEBOOK_SHARE_SUCCESS;
                        try {
                            m.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UnityMessageSender.sendToSdk("OnExtraAPI", m.toString());
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2005:
                try {
                    JSONObject json = new JSONObject(msg);
                    // Flag 2005 needs a productIds array; each element is taken as a string id and
                    // passed to the SDK in array order.
                    JSONArray jsonArray = json.getJSONArray("productIds");

                    List<String> productIds = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String id = jsonArray.getString(i);
                        productIds.add(id);
                    }

                    VelvonexSDK.newInstance().getSkuDetails(productIds, new ApiCallBack<Map<String, JSONObject>>() {
                        @Override
                        public void onFinished(int statusCode, Map<String, JSONObject> responseData) {
                            // A null or empty map is only logged, and Unity then gets no
                            // OnExtraAPI reply for this request.
                            if (responseData != null && !responseData.isEmpty()) {
                                Log.d("getSkuDetails == " + responseData.toString());
                                try {
                                    JSONObject priceJsonData = new JSONObject();
                                    // Starts as "$", but every entry overwrites it with its
                                    // price_currency_code, so the last entry iterated decides the
                                    // code; optString turns a missing field into an empty string.
                                    // Example: gem_s → {price:"$0.99", price_currency_code:"USD"}
                                    // and gem_l → {price:"$4.99", price_currency_code:"USD"} give
                                    // {"flag":2005,"data":{"gem_s":"$0.99","gem_l":"$4.99"},"code":"USD"}.
                                    String pricecode = "$";
                                    for (Map.Entry<String, JSONObject> entry : responseData.entrySet()) {
                                        JSONObject item = entry.getValue();
                                        Log.d("getVelvonexChannel == " + CoreConfig.getInstance().getVelvonexChannel());
                                        // For the samsung channel the price text is read from
                                        // mItemPriceString; every other channel reads it from
                                        // price.
                                        if (CoreConfig.getInstance().getVelvonexChannel().equals("samsung")) {
                                            priceJsonData.put(entry.getKey(), item.optString("mItemPriceString"));
                                        } else {
                                            priceJsonData.put(entry.getKey(), item.optString("price"));
                                        }
                                        pricecode = item.optString("price_currency_code");
                                    }
                                    JSONObject resultJson = new JSONObject();
                                    resultJson.put("flag", flag);
                                    resultJson.put("data", priceJsonData);
                                    resultJson.put("code", pricecode);
                                    UnityMessageSender.sendToSdk("OnExtraAPI", resultJson.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.d("getSkuDetails == empty");
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4000:
                try {
                    // Flag 4000 takes no arguments and calls openNaverBBS; any exception is
                    // printed.
                    VelvonexSDK.newInstance().openNaverBBS();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4001:
                try {
                    // Flag 4001 calls queryPreRecord. msg is read only later, inside the callback,
                    // after extraAPI has returned.
                    VelvonexSDK.newInstance().queryPreRecord(new ApiCallBack<PayResult>() {
                        @Override
                        public void onFinished(int retCode, PayResult data) {
                            Log.d("queryPreRecord retCode = " + retCode + ", data = " + data);
                            // Only GOOGLE_PLAY_POINTS starts a payment. The result message serves
                            // as the SKU, and the rest of the order comes from msg through
                            // getPlayInfo; other codes are only logged.
                            if (retCode == Constants.StatusCode.GOOGLE_PLAY_POINTS) {
                                final String SKU_PRODUCT = data.getMessage();
                                Log.i("GOOGLE_PLAY_POINTS---" + SKU_PRODUCT);
                                PayInfo payInfo = getPlayInfo(msg, SKU_PRODUCT);
                                VelvonexSDK.newInstance().pay(payInfo, new ApiCallBack<PayResult>() {
                                    @Override
                                    public void onFinished(int retCode, PayResult data) {
                                        Log.d("startPay retCode = " + retCode + ", data = " + data);
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4002:
                try {
                    JSONObject json = new JSONObject(msg);
                    String kakaoId = json.getString("kakaoId");
                    JSONObject m = new JSONObject();
                    m.put("flag", flag);
                    // Flag 4002 shares with the template id from kakaoId. Unlike the other share
                    // flags, it replies on every return code with
                    // {"flag":4002,"retCode":<code>,"s":<text>}. If s is null, org.json's put
                    // removes the key, so that reply has no s field.
                    KaKaoShareParams kaKaoShareParams = KaKaoShareParams.create().setTemplateId(kakaoId);
                    VelvonexSDK.newInstance().share(kaKaoShareParams, new ApiCallBack<String>() {
                        @Override
                        public void onFinished(int retCode, String s) {
                            LogUtil.LOGD("retCode: %d, s:%s", retCode, s);
                            try {
                                m.put("retCode", retCode);
                                m.put("s", s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UnityMessageSender.sendToSdk("OnExtraAPI", m.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4003: {
                try {
                    // Flag 4003 opens customer service for the player's role. The keys use
                    // player-prefixed names, and accountId fills the role account id.
                    JSONObject json = new JSONObject(msg);
                    String roleId = json.getString("playerId");
                    String serverId = json.getString("serverId");
                    String serverName = json.getString("serverName");
                    String roleName = json.getString("playerName");
                    String sRoleLevel = json.getString("playerLevel");
                    String accountId = json.getString("accountId");

                    RoleInfo data = new RoleInfo();
                    data.setRoleId(roleId);
                    data.setRoleName(roleName);
                    data.setRoleLevel(sRoleLevel);
                    data.setServerId(serverId);
                    data.setServerName(serverName);
                    data.setRoleAccountId(accountId);
                    VelvonexSDK.newInstance().gotoCustomer(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            // Unknown flags are ignored without a reply.
            default:
                break;
        }
    }

    @Override
    public String getChannel() {
        // Returns the same configured channel string that flag 2005 compares with samsung.
        return CoreConfig.getInstance().getVelvonexChannel();
    }

    @Override
    public void exitGame() {
        // The SDK decides the outcome. EXIT_GAME finishes the activity and then ends the process
        // with System.exit(0). CONTINUE_GAME or any other code leaves the game running.
        VelvonexSDK.newInstance().exit((statusCode, data) -> {
            Log.d("exit statusCode = " + statusCode);
            if (statusCode == Constants.StatusCode.EXIT_GAME) {
                Log.d("exit game");
                mActivity.finish();
                System.exit(0);
            } else if (statusCode == Constants.StatusCode.CONTINUE_GAME) {
                Log.d("continue game");
            }
        });
    }

    @Override
    public String getChannelVar(int key) {
        // Ignores key and returns the same empty string for every key.
        return "";
    }
}
