/*
 * Wraps every network call the SDK makes to its backend, plus two outside calls: a pre-signed file
 * upload and a third-party profile lookup. Most public methods share one pattern. They fill a
 * Model, pass it through createRequestBody, which signs it and serialises it to JSON, enqueue it
 * on the Retrofit RequestApi, and then read the common envelope. In that envelope ret "1" means
 * success, content holds the payload and msg holds the error text. Each outcome is reported
 * through ApiCallBack.onFinished as an integer result code that differs per method. Several
 * handlers also change shared state as a side effect: the stored Account through AccountManager,
 * the SdkInfo flags, and observer events through ObserverManager. The singleton builds its two
 * OkHttp clients before the Retrofit API, because the API wraps the header-adding client.
 */
package com.velvonex.sdk.http;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvonex.sdk.action.MessageTipsAction;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.AccountDeleteInfo;
import com.velvonex.sdk.bean.GoogleRewardBean;
import com.velvonex.sdk.bean.MsgBean;
import com.velvonex.sdk.bean.NavigationItem;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.ShareInfo;
import com.velvonex.sdk.bean.TermsConfiguration;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.bean.upFileBean;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ApiCallSecBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.utils.Constants.UserType;
import com.velvonex.sdk.utils.DeviceUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.MD5Utils;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.TimeUtil;
import com.velvonex.sdk.utils.UrlParamsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Lazily created singleton that holds two OkHttp clients and one Retrofit API proxy. Every public
 * method returns at once and reports later through its callback. Retrofit callbacks arrive on the
 * Android main thread by Retrofit's default executor. The raw OkHttp callbacks in upLoadFile,
 * postRequest and getNaverUserInfo arrive on OkHttp worker threads.
 */
public class VelvonexHttpHelper {

    /**
     * Set once by getInstance and never cleared, so the clients, the base URL and the RequestApi
     * it holds stay the same for the life of the process.
     */
    private static VelvonexHttpHelper instance;
    /**
     * Keys of the response envelope that every handler reads. ret is read with getString and
     * compared to "1". Because org.json turns a number into its text, a numeric 1 and the string
     * "1" both count as success.
     */
    private final static String RET = "ret";
    private final static String CONTENT = "content";
    private final static String MSG = "msg";
    /**
     * Keys read from content.user in the login-style responses. SET_PASSWORD is read as an int and
     * stored through Account.setGender, which is the same field setPassword later forces to 1.
     */
    private final static String USER_NAME = "user_name";
    private final static String PASSWORD = "password";
    private final static String SET_PASSWORD = "set_password";
    private final static String SESSION_ID = "session_id";

    /**
     * Client behind requestApi and postRequest. Its network interceptor adds Accept-Language and
     * Content-Type to every request it sends.
     */
    private OkHttpClient okHttpClient;
    /**
     * Client with the same timeouts and connection specs but no header interceptor. Only
     * upLoadFile and getNaverUserInfo use it, and both send requests to absolute URLs outside the
     * base URL.
     */
    private OkHttpClient plainOkHttpClient;
    /**
     * Retrofit proxy. Every RequestApi call it returns is bound to okHttpClient and to the base
     * URL read when the singleton was built.
     */
    private RequestApi requestApi;

    /**
     * Double-checked locking: the unsynchronised null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from
     * building two instances.
     */
    public static VelvonexHttpHelper getInstance() {
        if (instance == null) {
            synchronized (VelvonexHttpHelper.class) {
                if (instance == null) {
                    instance = new VelvonexHttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters here: initRequestApi reads okHttpClient, so it must run after
     * initOkHttpClient, or Retrofit would get a null client.
     */
    private VelvonexHttpHelper() {
        Log.d("VelvonexHttpHelper init");
        initOkHttpClient();
        initPlainOkHttpClient();
        initRequestApi();
    }

    private void initRequestApi() {
        // The base URL is read from CoreConfig only here, once per process, so changing it in
        // CoreConfig later has no effect on requestApi. postRequest is different because it takes
        // a full URL on each call.
        requestApi = new Retrofit.Builder().client(okHttpClient).baseUrl(CoreConfig.getInstance().getBaseUrl()).build().create(RequestApi.class);
    }

    /**
     * 请求时添加Accept-Language与Content-Type请求头
     */
    private void initOkHttpClient() {
        // Builds the shared API client. Each request it sends gets the caller's language and a
        // JSON content type added at the network layer, so the Model bodies never need to set
        // headers themselves.
        Log.d("current http url == " + CoreConfig.getInstance().getBaseUrl());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each phase has its own 15-second limit, so a slow but steady response can take longer
        // than 15 seconds overall without failing.
        builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);

        // Two specs are offered: a TLS spec allowing versions 1.2 down to 1.0 with all of the
        // platform's cipher suites, and a cleartext spec. This lets the client reach both https
        // and http base URLs.
        builder.connectionSpecs(Arrays.asList(new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                        .allEnabledCipherSuites()
                        .build(),
                new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build()));

        // Runs as a network interceptor, so it sees each request after redirects and retries. The
        // headers are added with addHeader, which appends rather than replaces.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                // If reading the locale throws, the exception is only printed and the request
                // still goes out, without an Accept-Language header.
                try {
                    request.addHeader("Accept-Language", StringUtil.getLocalLanguage().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                request.addHeader("Content-Type", "application/json");
                return chain.proceed(request.build());
            }
        });
        okHttpClient = builder.build();
    }

    /**
     * Same timeouts and TLS/cleartext specs as initOkHttpClient, but with no interceptor. Requests
     * built for this client go out with only the headers the caller sets.
     */
    private void initPlainOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        builder.connectionSpecs(Arrays.asList(new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                        .allEnabledCipherSuites()
                        .build(),
                new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build()));
        plainOkHttpClient = builder.build();
    }

    /**
     * Formats a string resource with the given arguments through the SDK's stored Android context.
     * The context must be set before any callback path calls this, because every error message is
     * built here.
     */
    private String getErrorMsg(int resId, Object... formatArgs) {
        return AndroidManager.getIns().getContext().getString(resId, formatArgs);
    }

    private RequestBody createRequestBody(Model model) {
        // setSign changes the caller's Model, and it must run before toString so the signature
        // ends up in the serialised body. Calling again with the same Model, as the order-confirm
        // retries do, recomputes the signature on each attempt.
        model.setSign(UrlParamsUtil.getSign(model));
        return RequestBody.create(MediaType.parse("Content-Type, application/json"), model.toString());
    }

    /**
     * Signs the Model first, then copies every key of jsonData over the top-level keys of the
     * Model's JSON. The extra keys are therefore not covered by the signature.
     */
    private RequestBody createRequestBody(Model model, JSONObject jsonData) {
        model.setSign(UrlParamsUtil.getSign(model));
        JSONObject jsonObject = null;
        try {
            // put replaces an existing key. For example, if the Model serialises to
            // {"user":{...},"sign":"s"} and jsonData is {"user":{"x":1}}, the body's user becomes
            // {"x":1} while sign still reflects the original user.
            jsonObject = new JSONObject(model.toString());
            if (jsonData != null) {
                Iterator<String> ite = jsonData.keys();
                while (ite.hasNext()) {
                    String key = ite.next();
                    jsonObject.put(key, jsonData.opt(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the Model's JSON cannot be parsed or merged, the body falls back to an empty
            // object {}, which drops the signature and all fields.
            jsonObject = new JSONObject();
        }
        Log.d("createRequestBody keys:" + jsonObject.names());
        return RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString());
    }

    /**
     * Merges jsonData into the Model's JSON first, rebuilds a Model from the result, and only then
     * signs it, so the signature covers the merged values.
     */
    private RequestBody createRequestBodySignedAfterMerge(Model model, JSONObject jsonData) {
        Model newModel = null;
        try {
            JSONObject jsonObject = new JSONObject(model.toString());
            if (jsonData != null) {
                Iterator<String> ite = jsonData.keys();
                while (ite.hasNext()) {
                    String key = ite.next();
                    jsonObject.put(key, jsonData.opt(key));
                }
            }
            // Gson ignores JSON keys that Model has no field for. Any jsonData key outside the
            // Model's declared fields is therefore dropped here and never reaches the server.
            newModel = new Gson().fromJson(jsonObject.toString(), Model.class);
            newModel.setSign(UrlParamsUtil.getSign(newModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("Content-Type, application/json"), newModel.toString());
    }

    /**
     * Builds an unsigned body for the account backup endpoints, keyed by the device id and the app
     * id instead of a user session. It does not pass through Model or UrlParamsUtil.
     */
    private RequestBody createTokenByAndroidRequestBody(String postData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("android_id", DeviceUtil.getAndroidId());
            jsonObject.put("game_id", CoreConfig.getInstance().getAppId());
            if (!TextUtils.isEmpty(postData)) {
                // data is sent as single-line Base64 of postData's bytes in the platform charset.
                // For example, "ab" becomes "YWI=". An empty or null postData omits the data key
                // entirely, and getAccount relies on this.
                jsonObject.put("data", Base64.encodeToString(postData.getBytes(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString());
    }

    /**
     * Fetches the startup configuration and stores it in SdkInfo. Code 0 means the terms links,
     * the float-view flag and the account-cancel links were all stored; code 1 covers every
     * failure.
     */
    public void init(final ApiCallBack<String> apiCallBack) {
        Call<ResponseBody> call = requestApi.init(createRequestBody(new Model()));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper init onSuccess, the statusCode is " + response.code());

                // Any status other than exactly 200 is treated as failure, including other 2xx
                // codes, and the message is null here rather than text.
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject content = jsonObject.getJSONObject(CONTENT);
                        // optInt yields 0 when suspended_window_button is absent, so the float
                        // view is shown only when the server sends exactly 1.
                        int suspendedWindowButton = content.optInt("suspended_window_button");
                        // terms_configuration is required: getJSONObject throws when it is
                        // missing, and the catch reports code 1 before any SdkInfo value has been
                        // set.
                        JSONObject termsConfigurationObj = content.getJSONObject("terms_configuration");
                        TermsConfiguration termsConfiguration = new TermsConfiguration();
                        termsConfiguration.setServiceTermsLink(termsConfigurationObj.optString("service_terms_link"));
                        termsConfiguration.setUserAgreementLink(termsConfigurationObj.optString("user_agreement_link"));
                        termsConfiguration.setPrivacyPolicyLink(termsConfigurationObj.optString("privacy_policy_link"));
                        SdkInfo.get().setShowFloatView(suspendedWindowButton == 1);
                        SdkInfo.get().setTermsConfiguration(termsConfiguration);

                        // If account_cancel is missing, optJSONObject returns null and the next
                        // line throws. The catch then reports code 1, even though the float-view
                        // flag and the terms configuration were already stored in SdkInfo.
                        JSONObject accountCancelObj = content.optJSONObject("account_cancel");
                        AccountDeleteInfo accountDeleteInfo = new AccountDeleteInfo();
                        accountDeleteInfo.setAccountDeleteUrl(accountCancelObj.optString("account_cancel_url"));
                        accountDeleteInfo.setDeleteAgreementUrl(accountCancelObj.optString("delete_agreement_url"));
                        SdkInfo.get().setAccountDeleteInfo(accountDeleteInfo);
                        apiCallBack.onFinished(0, "");
                    } else {
                        apiCallBack.onFinished(1, "ret not 1");
                    }
                } catch (Exception e) {
                    Log.e("VelvonexHttpHelper init onFailure, is " + e);
                    apiCallBack.onFinished(1, e.toString());
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper init onFailure, is " + t.toString());
                apiCallBack.onFinished(1, t.toString());
            }

        });
    }

    /**
     * Logs in with the credentials in the Model and saves the resulting Account as the current
     * one. Code 0 or 1 goes to the callback, and a matching login-finish event, tagged with the
     * Model's login type, goes to observers on every path.
     */
    public void login(final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> call = requestApi.login(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper login onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    // The observer event is sent before the callback on each branch, so listeners
                    // always see the outcome before the caller does.
                    ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginFinish(model.getUser().getLoginType(), false, getErrorMsg(R.string.jh_net_error, response.code())));
                    apiCallBack.onFinished(1, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response ret = " + jsonObject.optString(RET));
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        Account account = new Account();
                        // The PHONE branch copies the telephone code. The OFFICIAL branch and
                        // every other user type copy the email instead. Nickname, user name and
                        // openid always come from the request Model, not from the server.
                        if (model.getUser().getUser_type() == UserType.PHONE) {
                            account.setNickName(model.getUser().getNick_name());
                            account.setUserName(model.getUser().getUser_name());
                            account.setTelCode(model.getUser().getTel_code());
                        } else if (model.getUser().getUser_type() == UserType.OFFICIAL) {
                            account.setNickName(model.getUser().getNick_name());
                            account.setUserName(model.getUser().getUser_name());
                            account.setEmail(model.getUser().getEmail());
                        } else {
                            account.setNickName(model.getUser().getNick_name());
                            account.setUserName(model.getUser().getUser_name());
                            account.setEmail(model.getUser().getEmail());
                        }
                        account.setOpenId(model.getUser().getOpenid());
                        // The session token and phone number come from content.user. A reply with
                        // ret "1" but without content.user throws here and is reported as a server
                        // error.
                        JSONObject userInfo = jsonObject.getJSONObject(CONTENT).getJSONObject("user");
                        account.setTempToken(userInfo.optString(SESSION_ID));
                        account.setTel(userInfo.optString("tel"));
                        // The server's email is stored as extra only when it is non-empty and not
                        // the text "null". optString returns that text for a JSON null, so an
                        // account never gets the literal "null" as its extra.
                        String extra = userInfo.optString("email");//默认保存服务器返回的Extra
                        if (!TextUtils.isEmpty(extra) && !"null".equals(extra))
                            account.setExtra(extra);
                        // OFFICIAL and PHONE accounts always get gender 1. All other types take
                        // the integer from set_password, which becomes 0 when the field is absent.
                        if (model.getUser().getUser_type() == UserType.OFFICIAL
                                || UserType.PHONE == model.getUser().getUser_type()) {
                            account.setGender(1);
                        } else {
                            account.setGender(userInfo.optInt(SET_PASSWORD));
                        }
                        account.setPassword(model.getUser().getPassword());
                        account.setUserType(model.getUser().getUser_type());
                        account.setCreateTime(new Date());
                        // The account is saved before the success event and the callback, so
                        // listeners that read AccountManager already see the new session.
                        AccountManager.newInstance().saveAccount(account);
                        //AF登录事件
                        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginFinish(model.getUser().getLoginType(), true, ""));
                        apiCallBack.onFinished(0, new LoginResult(account, ""));
                    } else {
                        // Only ret "1009" wipes locally stored user data. Every other failing ret
                        // leaves it untouched. In both cases msg is read with getString, so a
                        // failure reply without msg throws and ends up in the catch.
                        if (ret.equals("1009")) {
                            //清空用户的本地数据
                            AccountManager.newInstance().clearAllUserInfo();
                        }
                        //AF登录事件
                        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginFinish(model.getUser().getLoginType(), false, jsonObject.getString(MSG)));
                        apiCallBack.onFinished(1, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (Exception e) {
                    // Reached for malformed JSON, a missing content.user, or a missing msg. All of
                    // them become the generic server-error text with code 1.
                    e.printStackTrace();
                    //AF登录失败事件
                    ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginFinish(model.getUser().getLoginType(), false, getErrorMsg(R.string.jh_server_error)));
                    apiCallBack.onFinished(1, new LoginResult(new Account(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper login onFailure, the responseString is " + t.getMessage());
                ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginFinish(model.getUser().getLoginType(), false, getErrorMsg(R.string.jh_net_error, t.getMessage())));
                apiCallBack.onFinished(1, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Registers a phone or email account and saves it locally. Code 3 on success and 4 on every
     * failure. Unlike login, no session token is stored from the reply.
     */
    public void regist(final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> call = requestApi.regist(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper register onSuccess,the statusCode is " + response.code());
                Log.d("message = " + response.message());
                if (response.code() != 200) {
                    apiCallBack.onFinished(4, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, response.code())));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        Account account = new Account();
                        int userType = model.getUser().getUser_type();
                        // Phone sign-ups use the number as both nickname and user name. Email
                        // sign-ups use the email for both. Any other user type leaves those fields
                        // empty but is still saved.
                        if (userType == UserType.PHONE) {
                            account.setNickName(model.getUser().getTel());
                            account.setUserName(model.getUser().getTel());
                            account.setTel(model.getUser().getTel());
                            account.setTelCode(model.getUser().getTel_code());
                        } else if (userType == UserType.OFFICIAL) {
                            account.setNickName(model.getUser().getEmail());
                            account.setUserName(model.getUser().getEmail());
                            account.setEmail(model.getUser().getEmail());
                        }
                        account.setPassword(model.getUser().getPassword());
                        account.setUserType(model.getUser().getUser_type());
                        account.setCreateTime(new Date());
                        AccountManager.newInstance().saveAccount(account);
                        apiCallBack.onFinished(3, new LoginResult(account, ""));
                    } else {
                        apiCallBack.onFinished(4, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(4, new LoginResult(new Account(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper register onFailure ,the responseString is " + t.getMessage());
                apiCallBack.onFinished(4, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Creates a guest account on the server and hands it to the caller without saving it. Codes: 3
     * on success, 4 on failure, except that a non-200 status reports 1.
     */
    public void guestLogin(final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> call = requestApi.guestLogin(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper guestLogin onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response ret = " + jsonObject.optString(RET));
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        Account account = new Account();
                        JSONObject userInfo = jsonObject.getJSONObject(CONTENT).getJSONObject("user");
                        // getString makes user_name and password mandatory. If either is missing,
                        // the reply is reported as a server error with code 4.
                        account.setUserName(userInfo.getString(USER_NAME));
                        account.setPassword(userInfo.getString(PASSWORD));
                        account.setUserType(UserType.GUEST);
                        account.setCreateTime(new Date());
                        // The guest Account is only returned, never passed to AccountManager. The
                        // caller decides whether to keep it. Compare randomUser, which saves.
                        apiCallBack.onFinished(3, new LoginResult(account, ""));
                    } else {
                        apiCallBack.onFinished(4, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(4, new LoginResult(new Account(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper guestLogin onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(4, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Like guestLogin, but it also stores the session token, copies user_name into the nickname
     * and saves the account. Codes 0 and 1 match login.
     */
    public void randomUser(final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> call = requestApi.randomUser(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper randomUser onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response ret = " + jsonObject.optString(RET));
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        Account account = new Account();
                        JSONObject userInfo = jsonObject.getJSONObject(CONTENT).getJSONObject("user");
                        account.setTempToken(userInfo.optString(SESSION_ID));
                        account.setUserName(userInfo.optString(USER_NAME));
                        account.setNickName(userInfo.optString(USER_NAME));
                        account.setPassword(userInfo.optString(PASSWORD));
                        account.setUserType(UserType.GUEST);
                        // Keeps the set_password integer in gender, as login does for third-party
                        // types.
                        account.setGender(userInfo.optInt(SET_PASSWORD));
                        account.setCreateTime(new Date());
                        AccountManager.newInstance().saveAccount(account);
                        apiCallBack.onFinished(0, new LoginResult(account, ""));
                    } else {
                        apiCallBack.onFinished(1, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1, new LoginResult(new Account(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper guestLogin onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(1, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    //绑定邮箱
    public void bindEmail(final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        // Binds an email to the current stored account. On success the email is written to that
        // account's extra field, not to its email field, and the account is saved again. Code 12
        // on success, 13 on failure.
        Call<ResponseBody> call = requestApi.bindEmail(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper bindEmail onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(13, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        // Relies on a stored account. If getAccount returns null, the setter
                        // throws and the catch reports code 13.
                        Account account = AccountManager.newInstance().getAccount();
                        account.setExtra(model.getUser().getEmail());
                        account.setCreateTime(new Date());
                        AccountManager.newInstance().saveAccount(account);
                        apiCallBack.onFinished(12, new LoginResult(account, ""));
                    } else {
                        apiCallBack.onFinished(13, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(13, new LoginResult(new Account(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper bindAccount onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(13, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    //绑定手机
    public void bindPhone(final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        // Binds a phone number to the current account. Code 343 on success and 339 on every
        // failure. A PHONE account gets its login name replaced, while other types only gain the
        // number.
        Call<ResponseBody> call = requestApi.bindPhone(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper bindPhone onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(339, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, response.code())));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("response data = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        Account account = AccountManager.newInstance().getAccount();
                        // For PHONE accounts the number is the identity, so a fresh Account is
                        // built with the new number as user name and nickname. Every other stored
                        // field is copied from the old account, so only the identifying number
                        // changes.
                        if (account.getUserType() == UserType.PHONE) {
                            Account tempAccount = new Account();
                            tempAccount.setUserName(model.getUser().getTel());
                            tempAccount.setNickName(model.getUser().getTel());
                            tempAccount.setTel(model.getUser().getTel());
                            tempAccount.setTelCode(model.getUser().getTel_code());
                            tempAccount.setUid(account.getUid());
                            tempAccount.setPassword(account.getPassword());
                            tempAccount.setEmail(account.getEmail());
                            tempAccount.setGender(account.getGender());
                            tempAccount.setUserType(account.getUserType());
                            tempAccount.setAvatar(account.getAvatar());
                            tempAccount.setTempToken(account.getTempToken());
                            tempAccount.setOpenId(account.getOpenId());
                            tempAccount.setExtra(account.getExtra());
                            tempAccount.setCreateTime(new Date());
                            AccountManager.newInstance().saveAccount(tempAccount);
                            apiCallBack.onFinished(343, new LoginResult(tempAccount, ""));
                            // This return stops the shared success call below from firing a second
                            // time with the old account.
                            return;
                        } else {
                            account.setTel(model.getUser().getTel());
                            account.setTelCode(model.getUser().getTel_code());
                            account.setCreateTime(new Date());
                            AccountManager.newInstance().saveAccount(account);
                        }
                        apiCallBack.onFinished(343, new LoginResult(account, ""));
                    } else {
                        apiCallBack.onFinished(339, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(339, new LoginResult(new Account(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper bindAccount onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(339, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Asks the server to send a verification code. Code 6 on success with an empty message, 7 on
     * failure with the server's msg or a local error text.
     */
    public void requestVerificationCode(final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> call = requestApi.requestVerificationCode(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper requestVerificationCode onSuccess,the statusCode is " + response.code());
                Log.d("message = " + response.message());
                if (response.code() != 200) {
                    apiCallBack.onFinished(7, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, response.code())));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(6, new LoginResult(new Account(), ""));
                    } else {
                        apiCallBack.onFinished(7, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(7, new LoginResult(new Account(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper requestVerificationCode onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(7, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Same codes as requestVerificationCode, but a success also passes the server's msg. That
     * means a successful reply must contain msg, or getString throws and the call reports 7.
     */
    public void requestSmsCode(final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> call = requestApi.requestSmsCode(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper requestSmsCode onSuccess,the statusCode is " + response.code());
                Log.d("message = " + response.message());
                if (response.code() != 200) {
                    apiCallBack.onFinished(7, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, response.code())));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(6, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    } else {
                        apiCallBack.onFinished(7, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(7, new LoginResult(new Account(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper requestVerificationCode onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(7, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Starts password recovery. Codes 8 and 9, with no local state changed on either path.
     */
    public void forgetPassword(final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> call = requestApi.forgetPassword(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper forgetPassword onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(9, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, response.code())));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(8, new LoginResult(new Account(), ""));
                    } else {
                        apiCallBack.onFinished(9, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(9, new LoginResult(new Account(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper forgetPassword onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(9, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Sets a password on the server. On success it marks the stored account with gender 1, the
     * field login fills from set_password, and saves it. Codes 8 and 9.
     */
    public void setPassword(final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> call = requestApi.setPassword(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper setPassword onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(9, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, response.code())));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        Account account = AccountManager.newInstance().getAccount();
                        account.setGender(1);
                        account.setCreateTime(new Date());
                        AccountManager.newInstance().saveAccount(account);
                        apiCallBack.onFinished(8, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    } else {
                        apiCallBack.onFinished(9, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(9, new LoginResult(new Account(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper changePassword onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(9, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }


    /**
     * Fire-and-forget: the status is only logged and failures are ignored, so callers get no
     * result.
     */
    public void sendStatistics(final Model model) {
        Call<ResponseBody> call = requestApi.sendStatistics(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper sendStatistics onSuccess,the statusCode is " + response.code());
                Log.d("message = " + response.message());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Returns the navigation items for the current user. The Model is stamped with the stored
     * user's uid before signing, so the signature covers it.
     */
    public void getNavigationList(final Model model, final ApiCallBack<List<NavigationItem>> apiCallBack) {
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        Call<ResponseBody> call = requestApi.getNavigationList(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getNavigationList onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        Gson gson = new Gson();
                        List<NavigationItem> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<NavigationItem>>() {
                        }.getType());
                        // An empty or missing list is reported as failure, code 1 with null. Code
                        // 0 therefore always comes with at least one item.
                        if (list != null && !list.isEmpty()) {
                            apiCallBack.onFinished(0, list);
                        } else {
                            apiCallBack.onFinished(1, null);
                        }
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("getNavigationList error:" + e);
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getNavigationList onFailure:" + t);
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Returns the whole response envelope, not just content, as code 0 when ret is "1". Every
     * failure gives code 1 with null.
     */
    public void getFaqDataItem(final Model model, final ApiCallBack<JSONObject> apiCallBack) {
        Call<ResponseBody> call = requestApi.getFaqDataItem(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getFaqDataItem onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("getFaqDataItem error:" + e);
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Same contract as getFaqDataItem: the full envelope with code 0, or null with code 1.
     */
    public void getServiceEmail(final Model model, final ApiCallBack<JSONObject> apiCallBack) {
        Call<ResponseBody> call = requestApi.getServiceEmail(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getServiceEmail onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("getServiceEmail error:" + e);
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Same contract as getFaqDataItem: the full envelope with code 0, or null with code 1.
     */
    public void getUserCenterDetails(final Model model, final ApiCallBack<JSONObject> apiCallBack) {
        Call<ResponseBody> call = requestApi.getUserCenterDetails(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getUserCenterDetails onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("getUserCenterDetails error:" + e);
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Code 0 means the server flagged the user. Code 1 covers both "not flagged" and every error,
     * so a caller cannot tell a failed request from a clean result.
     */
    public void isMaliciousRefunds(final Model model, final ApiCallBack<JSONObject> apiCallBack) {
        Call<ResponseBody> call = requestApi.isMaliciousRefunds(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper isMaliciousRefunds onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        //是否是恶意退款用户
                        boolean isMaliciousRefundsUser = content.getBoolean("is_malicious_refunds_user");
                        // getBoolean also accepts the strings "true" and "false". A missing flag
                        // throws and is reported as code 1.
                        if (isMaliciousRefundsUser) {
                            apiCallBack.onFinished(0, null);
                        } else {
                            apiCallBack.onFinished(1, null);
                        }
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("isMaliciousRefunds error:" + e);
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Passes content as a JSONArray with code 0. A reply whose content is not an array throws and
     * becomes code 1.
     */
    public void getMessageTipsList(final Model model, final ApiCallBack<JSONArray> apiCallBack) {
        Call<ResponseBody> call = requestApi.getMessageTipsList(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getMessageTips onSuccess, the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject.getJSONArray(CONTENT));
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("getMessageTipsList error:" + e);
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Fire-and-forget report; only the status is logged.
     */
    public void reportMessageTipClose(final Model model) {
        Call<ResponseBody> call = requestApi.reportMessageTipClose(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper messageTipClose onSuccess, the statusCode is " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    //获取VIP信息
    public void getVipInfo(User user, final ApiCallBack<JSONObject> apiCallBack) {
        // Builds its own Model from the given User instead of taking one from the caller. Only
        // user_id and access_token are set before signing.
        Model model = new Model();
        model.getUser().setUser_id(user.getUid());
        model.getUser().setAccess_token(user.getSessionId());
        Call<ResponseBody> call = requestApi.getVipInfo(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getVipInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("getVipInfo error:" + e);
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(1, null);
            }
        });
    }

    //获取兑换信息
    public void getRedemption(final Model model, final ApiCallBack<JSONObject> apiCallBack) {
        // Same contract as getFaqDataItem: the full envelope on code 0, null on code 1.
        Call<ResponseBody> call = requestApi.getRedemption(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getRedemption onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("getRedemption error:" + e);
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * 获取支付流水号
     *
     * @param model       参数
     * @param apiCallBack 结果回调
     */
    public void getOrderInfo(final Model model, final ApiCallBack<PayResult> apiCallBack) {
        // Requests a server order for the product in the Model. An order-request event, carrying
        // the game's trade number and product id, is sent to observers before the network call. A
        // matching order-received event with success 1 or 0 follows on every outcome. The callback
        // gets 203 with the content object, or 202 with an empty object.
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId(model.getGame_product().getOut_trade_no());
        payInfo.setVelvonexProductId(model.getGame_product().getProduct_id());
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onRequestOrder(payInfo));
        Call<ResponseBody> call = requestApi.getOrderInfo(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getOrderInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(202, new PayResult(new JSONObject(), getErrorMsg(R.string.jh_net_error, response.code())));
                    // Here the callback gets the status code in its message, but the observer
                    // event formats the same resource without arguments.
                    ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onReceiveOrder("", 0, getErrorMsg(R.string.jh_net_error)));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        PayResult payResult = new PayResult(jsonObject.getJSONObject(CONTENT), "");
                        // content.order.order_sn must exist. If it is missing, the code throws
                        // before the success event is sent, so observers get only the failure
                        // event from the catch and the caller gets 202.
                        JSONObject orderJson = payResult.getPayInfo().getJSONObject("order");
                        String orderSn = orderJson.getString("order_sn");
                        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onReceiveOrder(orderSn, 1, ""));
                        apiCallBack.onFinished(203, payResult);
                    } else {
                        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onReceiveOrder("", 0, getErrorMsg(R.string.jh_order_error)));
                        apiCallBack.onFinished(202, new PayResult(new JSONObject(), getErrorMsg(R.string.jh_order_error)));
                    }
                } catch (Exception e) {
                    Log.e("getOrderInfo error:" + e);
                    ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onReceiveOrder("", 0, getErrorMsg(R.string.jh_server_error)));
                    apiCallBack.onFinished(202, new PayResult(new JSONObject(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getOrderInfo onFailure, the error message is " + t.getMessage());
                ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onReceiveOrder("", 0, getErrorMsg(R.string.jh_net_error, t.getMessage())));
                apiCallBack.onFinished(202, new PayResult(new JSONObject(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    /**
     * 确认订单
     *
     * @param oldModel    传入原本数据
     * @param apiCallBack 结果回调
     */
    public void confirmOrderInfo(final Model oldModel, final ApiCallBack<PayResult> apiCallBack) {
        // Public entry point that starts the retry counter at 1. Callers get exactly one final
        // callback, except that a ret other than "1" or an empty body ends the attempts at once
        // without retrying.
        confirmOrderInfo(oldModel, apiCallBack, 1);
    }

    /**
     * Confirms a paid order with the server, retrying transport errors, non-200 statuses and parse
     * errors. The Model is re-signed by createRequestBody on every attempt.
     */
    private void confirmOrderInfo(final Model oldModel, final ApiCallBack<PayResult> apiCallBack, final int retryCount) {
        Call<ResponseBody> call = requestApi.confirmOrderInfo(createRequestBody(oldModel));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper confirmOrderInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    // retryCount starts at 1, and a retry is scheduled while it is 3 or less. That
                    // allows attempts 1 to 4: three retries, each 2000 ms after the previous
                    // failure. The fourth failure reports 206 with the original Model as JSON. The
                    // Handler is created on the thread running this callback, which for Retrofit
                    // is the main thread.
                    if (retryCount <= 3) {
                        new Handler().postDelayed(() -> {
                            confirmOrderInfo(oldModel, apiCallBack, retryCount + 1);
                        }, 2000);
                    } else {
                        try {
                            apiCallBack.onFinished(206, new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(R.string.jh_net_error, response.code())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                try {
                    JSONObject jsonObject;
                    String responseString = response.body().string();
                    Log.d("confirmOrderInfo = " + responseString);
                    // An empty body with status 200 is final: 206 is reported at once and no retry
                    // is scheduled.
                    if (!TextUtils.isEmpty(responseString)) {
                        jsonObject = new JSONObject(responseString);
                    } else {
                        apiCallBack.onFinished(206, new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(R.string.jh_server_error)));
                        return;
                    }
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        // 205 returns the request Model as JSON, not the server reply. After the
                        // callback, the message-tip list is shown with type 2 for the order's user
                        // id.
                        apiCallBack.onFinished(205, new PayResult(new JSONObject(oldModel.toString()), ""));
                        User user = new User();
                        user.setUid(oldModel.getUser().getUser_id());
                        MessageTipsAction.getInstance().showMessageList(2, user);
                    } else {
                        // A ret other than "1" is also final, but unlike the 206 cases it reports
                        // 202 with an empty JSON object and the server's msg inside the
                        // confirm-error text.
                        apiCallBack.onFinished(202, new PayResult(new JSONObject(), getErrorMsg(R.string.jh_confirm_order_error, jsonObject.getString(MSG))));
                    }
                } catch (Exception e) {
                    Log.e("confirmOrderInfo error:" + e);
                    // Parse errors share the same counter as status and transport errors, so mixed
                    // failures still stop after four attempts.
                    if (retryCount <= 3) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                confirmOrderInfo(oldModel, apiCallBack, retryCount + 1);
                            }
                        }, 2000);
                    } else {
                        try {
                            apiCallBack.onFinished(206, new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(R.string.jh_server_error)));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper confirmOrderInfo onFailure, the responseString is " + t.getMessage());
                // A network failure never reaches onResponse, so it counts toward the same limit
                // of four attempts.
                if (retryCount <= 3) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirmOrderInfo(oldModel, apiCallBack, retryCount + 1);
                        }
                    }, 2000);
                } else {
                    try {
                        apiCallBack.onFinished(206, new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(R.string.jh_net_error, t.getMessage())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 从服务器获取渠道产品ID
     */
    public void getPayChannelProductId(final Model model, final ApiCallBack<PayResult> apiCallBack) {
        // Maps the product to the pay channel's product id. Code 208 with content and the optional
        // msg on success, 202 otherwise.
        Call<ResponseBody> call = requestApi.getPayChannelProductId(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getPayChannelProductId onSuccess,the statusCode is " + response.code());
                // There is no status check here. For a non-2xx reply Retrofit's body() is null, so
                // the dereference throws and the catch reports 202 with the server-error text.
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data  = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        String msg = jsonObject.optString(MSG);
                        apiCallBack.onFinished(208, new PayResult(jsonObject.getJSONObject(CONTENT), msg));
                    } else {
                        apiCallBack.onFinished(202, new PayResult(new JSONObject(), getErrorMsg(R.string.jh_get_order_error, jsonObject.getString(MSG))));
                    }
                } catch (Exception e) {
                    Log.e("getPayChannelProductId error:" + e);
                    apiCallBack.onFinished(202, new PayResult(new JSONObject(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getPayChannelProductId onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(202, new PayResult(new JSONObject(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    /**
     * 获取默认支付方式，根据web_pay_status是否为0返回不同结果
     */
    public void getDefaultPayType(final Model model, final ApiCallBack<PayResult> apiCallBack) {
        // Reads the server's pay-mode switch. 210 when web_pay_status is "0", 211 for any other
        // value, and 212 for transport, status or ret failures.
        Call<ResponseBody> call = requestApi.getDefaultPayType(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getWebPayOrNot onSuccess, the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(212, new PayResult(new JSONObject(), getErrorMsg(R.string.jh_net_error, response.code())));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject content = jsonObject.getJSONObject(CONTENT);
                        // getString turns an integer 0 into "0", so {"web_pay_status":0} and
                        // {"web_pay_status":"0"} both give 210. A missing key throws instead.
                        if (content.getString("web_pay_status").equals("0")) {
                            apiCallBack.onFinished(210, new PayResult(content, ""));
                        } else {
                            apiCallBack.onFinished(211, new PayResult(content, ""));
                        }
                    } else {
                        apiCallBack.onFinished(212, new PayResult(new JSONObject(), jsonObject.getString(MSG)));
                    }
                } catch (Exception e) {
                    Log.e("getDefaultPayType error:" + e);
                    // Parse errors give 211 with an empty object rather than 212, so the caller
                    // takes the same path as any non-"0" status.
                    apiCallBack.onFinished(211, new PayResult(new JSONObject(), ""));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getWebPayOrNot onFailure ,the error message is " + t.getMessage());
                apiCallBack.onFinished(212, new PayResult(new JSONObject(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    /**
     * 获取分享推特数据，以json字符串返回
     */
    public void getShareTwitterInfo(final Model model, final ApiCallBack<String> apiCallBack) {
        // On success, content is handed back re-serialised as a JSON string. Every failure gives
        // code 1 and an empty string, never null.
        Call<ResponseBody> call = requestApi.getShareContent(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getShareTwitterInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, "");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject.getJSONObject("content").toString());
                    } else {
                        apiCallBack.onFinished(1, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper getShareTwitterInfo, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, "");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getShareTwitterInfo onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, "");
            }
        });
    }

    /**
     * pushToken和instanceId 的更新
     */
    public void sendFirebaseInfo(String pushToken, String instanceId, final ApiCallBack<String> apiCallBack) {
        // Registers the push token and instance id. The action is login_after when a user is
        // logged in and login_before when not, and the user fields are filled only in the first
        // case.
        try {
            User user = AccountManager.newInstance().getUser();
            Model model = new Model();
            Model.Firebase firebase = new Model.Firebase();
            // The user id, name and session come from getUser. When a stored Account exists, its
            // nickname, user name, email and type are added, and its user name overrides the one
            // set a few steps earlier.
            if (user != null) {
                firebase.setAction("login_after");
                model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
                model.getUser().setUser_name(AccountManager.newInstance().getUser().getName());
                model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
                Account account = AccountManager.newInstance().getAccount();
                if (account != null) {
                    model.getUser().setNick_name(account.getNickName());
                    model.getUser().setUser_name(account.getUserName());
                    model.getUser().setEmail(account.getEmail());
                    model.getUser().setUser_type(account.getUserType());
                }
            } else {
                firebase.setAction("login_before");
            }
            firebase.setInstance_id(instanceId);
            firebase.setPush_token(pushToken);
            model.setFirebase(firebase);
            Log.d("sendFirebaseInfo, logged in: " + (user != null));
            Call<ResponseBody> call = requestApi.sendFirebaseInfo(createRequestBody(model));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    Log.d("VelvonexHttpHelper sendFirebaseInfo onSuccess,the statusCode is " + response.code());
                    if (response.code() != 200) {
                        apiCallBack.onFinished(1, "");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Log.d("sendFirebaseInfo response data = " + jsonObject);
                        String ret = jsonObject.getString(RET);
                        if (ret.equals("1")) {
                            apiCallBack.onFinished(0, "");
                        } else {
                            apiCallBack.onFinished(1, "");
                        }
                    } catch (Exception e) {
                        Log.e("VelvonexHttpHelper sendFirebaseInfo, the error message is " + e);
                        apiCallBack.onFinished(1, "");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("VelvonexHttpHelper sendFirebaseInfo onFailure, the error message is " + t.getMessage());
                    apiCallBack.onFinished(1, "");
                }
            });
        } catch (Exception e) {
            // Errors while building or signing the request are reported synchronously on the
            // caller's thread with code 1, before any network call.
            e.printStackTrace();
            apiCallBack.onFinished(1, "");
        }
    }

    //查询补单订单信息
    public void getRepairOrderInfo(String orderSn, final ApiCallBack<JSONObject> apiCallBack) {
        // Looks up an order by its serial number for replenishment. Without a logged-in user the
        // request is signed and sent with no user fields.
        Model model = new Model();
        model.getOrder().setOrder_sn(orderSn);
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Call<ResponseBody> call = requestApi.getRepairOrderInfo(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getRepairOrderInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, new JSONObject());
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("getRepairOrderInfo response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        // optJSONObject returns null when content is missing or not an object, so
                        // code 0 can come with null. Every failure path passes an empty object
                        // instead.
                        apiCallBack.onFinished(0, jsonObject.optJSONObject("content"));
                    } else {
                        apiCallBack.onFinished(1, new JSONObject());
                    }
                } catch (Exception e) {
                    Log.e("getRepairOrderInfo error:" + e);
                    apiCallBack.onFinished(1, new JSONObject());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getRepairOrderInfo onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, new JSONObject());
            }
        });
    }

    /**
     * 米大师确认订单信息
     *
     * @param oldModel    传入原本数据
     * @param apiCallBack 结果回调
     */
    public void confirmMidasOrderInfo(final Model oldModel, final ApiCallBack<PayResult> apiCallBack) {
        // Public entry point with the counter at 1. The retry rules match confirmOrderInfo: at
        // most four attempts, 2000 ms apart.
        confirmMidasOrderInfo(oldModel, apiCallBack, 1);
    }

    /**
     * Variant of the order confirmation with its own endpoint. Unlike confirmOrderInfo, a success
     * does not show the message list, and a rejection reports 206 rather than 202.
     */
    private void confirmMidasOrderInfo(final Model oldModel, final ApiCallBack<PayResult> apiCallBack, final int retryCount) {
        Call<ResponseBody> call = requestApi.confirmMidasOrderInfo(createRequestBody(oldModel));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper confirmMidasOrderInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    if (retryCount <= 3) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                confirmMidasOrderInfo(oldModel, apiCallBack, retryCount + 1);
                            }
                        }, 2000);
                    } else {
                        try {
                            apiCallBack.onFinished(206, new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(R.string.jh_net_error, response.code())));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                try {
                    JSONObject jsonObject;
                    String responseString = response.body().string();
                    Log.d("confirmMidasOrderInfo = " + responseString);
                    if (!TextUtils.isEmpty(responseString)) {
                        jsonObject = new JSONObject(responseString);
                    } else {
                        apiCallBack.onFinished(206, new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(R.string.jh_server_error)));
                        return;
                    }
                    String ret = jsonObject.getString(RET);
                    // Success returns the request Model as JSON with 205, as confirmOrderInfo
                    // does.
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(205, new PayResult(new JSONObject(oldModel.toString()), ""));
                    } else {
                        // A server rejection is final and reports 206 with the Model's JSON and
                        // the server's msg in the confirm-error text. No retry is scheduled.
                        apiCallBack.onFinished(206, new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(R.string.jh_confirm_order_error, jsonObject.getString(MSG))));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    if (retryCount <= 3) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                confirmMidasOrderInfo(oldModel, apiCallBack, retryCount + 1);
                            }
                        }, 2000);
                    } else {
                        try {
                            apiCallBack.onFinished(206, new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(R.string.jh_server_error)));
                        } catch (JSONException json) {
                            json.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper confirmMidasOrderInfo onFailure, the responseString is " + t.getMessage());
                if (retryCount <= 3) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirmMidasOrderInfo(oldModel, apiCallBack, retryCount + 1);
                        }
                    }, 2000);
                } else {
                    try {
                        apiCallBack.onFinished(206, new PayResult(new JSONObject(oldModel.toString()), getErrorMsg(R.string.jh_net_error, t.getMessage())));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 上报补单记录到服务器
     */
    public void saveReplenishment(final Model model, final ApiCallBack<String> apiCallBack) {
        // Reports a replenishment record. Code 0 only when ret is "1", and 1 with an empty string
        // on every other path.
        Call<ResponseBody> call = requestApi.saveReplenishment(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper saveReplenishment onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, "");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("saveReplenishment response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, "");
                    } else {
                        apiCallBack.onFinished(1, "");
                    }
                } catch (Exception e) {
                    Log.e("VelvonexHttpHelper saveReplenishment, the error message is " + e);
                    apiCallBack.onFinished(1, "");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper saveReplenishment onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(1, "");
            }
        });
    }

    /**
     * Sends free-text feedback signed with the current user's session, if any. Code 0 or 1, always
     * with an empty message.
     */
    public void gameFeedback(String description, final ApiCallBack<String> apiCallBack) {
        Model model = new Model();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Model.feedback feedback = new Model.feedback();
        feedback.setDescription(description);
        model.setFeedback(feedback);
        Call<ResponseBody> call = requestApi.sendGameFeedback(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper gameFeedback onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, "");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("gameFeedback response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, "");
                    } else {
                        apiCallBack.onFinished(1, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper gameFeedback, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, "");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper gameFeedback onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, "");
            }
        });
    }

    /**
     * Exchanges an authorisation code for verified data through a query-signed call instead of a
     * signed JSON body. The whole envelope is passed on code 0, and an empty object on code 1.
     */
    public void secondVerification(String authorizeCode, String sign, final ApiCallBack<JSONObject> apiCallBack) {
        //签名与请求使用同一时间戳
        String time = TimeUtil.unixTimeString();
        // Keys are joined in alphabetical order. For example, code "abc", app id "7", sign "s" and
        // time "100" give "authorize_code=abc&jh_app_id=7&jh_sign=s&time=100". Only the MD5 of
        // that string is sent; the caller's sign value itself is not.
        String jhSign = "authorize_code=" + authorizeCode + "&jh_app_id=" + CoreConfig.getInstance().getAppId() + "&jh_sign=" + sign + "&time=" + time;
        String md5Sign = MD5Utils.md5(jhSign);
        // The same time string goes into both the hash and the request. Calling unixTimeString a
        // second time could land on the next second and break the match.
        Call<ResponseBody> call = requestApi.token(authorizeCode, CoreConfig.getInstance().getAppId(), time, md5Sign);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper secondVerification onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, new JSONObject());
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("secondVerification response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, jsonObject);
                    } else {
                        apiCallBack.onFinished(1, new JSONObject());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper secondVerification, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, new JSONObject());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper secondVerification onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, new JSONObject());
            }
        });
    }

    //将数据以Base64编码上传到服务器保存
    public void sendAccount(String postData, final ApiCallBack<String> apiCallBack) {
        // Uploads the caller's data, Base64-encoded, under this device's Android id. Success
        // carries an empty message; parse and transport failures carry an error text.
        Call<ResponseBody> call = requestApi.setTokenByAndroid(createTokenByAndroidRequestBody(postData));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper sendAccount onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, "");
                    return;
                }
                try {
                    String responseString = response.body().string();
                    Log.d("response data = " + responseString);
                    JSONObject responseJson = new JSONObject(responseString);
                    String ret = responseJson.getString(RET);
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(0, "");
                    } else {
                        apiCallBack.onFinished(1, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1, getErrorMsg(R.string.jh_server_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper sendAccount onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(1, getErrorMsg(R.string.jh_net_error, t.getMessage()));
            }
        });
    }

    //获取服务器保存的Android数据
    public void getAccount(final ApiCallBack<String> apiCallBack) {
        // Reads back what sendAccount stored for this device. An empty post-data string keeps the
        // data key out of the request.
        Call<ResponseBody> call = requestApi.getTokenByAndroid(createTokenByAndroidRequestBody(""));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getAccount onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, "");
                    return;
                }
                try {
                    String responseString = response.body().string();
                    Log.d("response data = " + responseString);
                    JSONObject responseJson = new JSONObject(responseString);
                    String ret = responseJson.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject contentJson = responseJson.getJSONObject(CONTENT);
                        // data is passed on exactly as stored. No Base64 decoding happens here,
                        // and a missing key gives an empty string.
                        String data = contentJson.optString("data");
                        apiCallBack.onFinished(0, data);
                    } else {
                        apiCallBack.onFinished(1, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1, getErrorMsg(R.string.jh_server_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getAccount onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(1, getErrorMsg(R.string.jh_net_error, t.getMessage()));
            }
        });
    }

    /**
     * PUTs one file straight to its upload_url through the plain client, so no SDK headers or
     * signature are added. The file's declared content type becomes the body's media type.
     */
    public void upLoadFile(upFileBean upFile, final ApiCallBack<String> apiCallBack) {
        String url = upFile.getUpload_url();
        String filePath = upFile.getPath();
        String contentType = upFile.getContent_type();
        Log.d("filePath is " + filePath);
        // filePath is parsed as a Uri, so it is expected in Uri form, such as a content or file
        // Uri, rather than as a bare file-system path.
        RequestBody filebody = new InputStreamRequestBody(MediaType.parse(contentType),
                Uri.parse(filePath));
        Request request = new Request.Builder()
                .url(url)
                .put(filebody)
                .build();
        // FirebasePerfOkHttpClient.enqueue wraps the OkHttp call to record performance metrics.
        // The callback runs on an OkHttp worker thread, not the main thread.
        FirebasePerfOkHttpClient.enqueue(plainOkHttpClient.newCall(request), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d("upLoadFile onFailure:" + e.getMessage());
                apiCallBack.onFinished(1, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                try {
                    // Only exactly 200 counts as success. That response is closed because its body
                    // is never read, and any other status passes the error body text to the
                    // caller.
                    if (response.code() == 200) {
                        response.close();
                        apiCallBack.onFinished(0, "");
                    } else {
                        apiCallBack.onFinished(1, response.body().string());
                    }
                } catch (Exception e) {
                    Log.e("upLoadFile error:" + e);
                    apiCallBack.onFinished(1, e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the attachment list and gets back upFileBean entries parsed from content.attachments.
     * upLoadFile reads upload_url and sendCustomerMsg reads download_url from this same bean type.
     */
    public void getFileSignatures(List<upFileBean> attachmentsList, final ApiCallBack<List<upFileBean>> apiCallBack) {
        Model model = new Model();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Model.message message = new Model.message();
        message.setAttachments(attachmentsList);
        model.setMessage(message);
        Call<ResponseBody> call = requestApi.getFileSignatures(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getFileSignatures onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("getFileSignatures response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        JSONArray jsonArray = content.getJSONArray("attachments");
                        // Gson maps each attachment object onto an upFileBean. Keys the bean lacks
                        // are ignored, and fields the server omits stay unset.
                        List<upFileBean> upFileBeans =
                                new Gson().fromJson(jsonArray.toString(), new TypeToken<List<upFileBean>>() {
                                }.getType());
                        apiCallBack.onFinished(0, upFileBeans);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("VelvonexHttpHelper getFileSignatures, the error message is " + e);
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getFileSignatures onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Posts a customer-service message with optional attachments and role details, tagged with
     * from_type 1. The created message is parsed into a MsgBean on code 0; every failure gives
     * null with code 1.
     */
    public void sendCustomerMsg(RoleInfo roleNode, String text, List<upFileBean> upFileBeanList, final ApiCallBack<MsgBean> apiCallBack) {
        Model model = new Model();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Model.message message = new Model.message();
        // Each attachment is rebuilt from four fields: the download URL becomes url, plus
        // filename, content type and path. Any other field of the given beans is not sent.
        if (upFileBeanList != null && upFileBeanList.size() > 0) {
            List<upFileBean> attachmentsList = new ArrayList<>();
            for (upFileBean upFileBean : upFileBeanList) {
                upFileBean attachment = new upFileBean();
                attachment.setUrl(upFileBean.getDownload_url());
                attachment.setFilename(upFileBean.getFilename());
                attachment.setContent_type(upFileBean.getContent_type());
                attachment.setPath(upFileBean.getPath());
                attachmentsList.add(attachment);
            }
            message.setAttachments(attachmentsList);
        }
        // Each role field is set only when non-empty, so a blank value leaves the Model's default
        // instead of sending an empty string.
        if (roleNode != null) {
            String roleId = roleNode.getRoleId();
            if (!TextUtils.isEmpty(roleId)) {
                model.getRole().setRole_id(roleId);
            }
            String roleName = roleNode.getRoleName();
            if (!TextUtils.isEmpty(roleName)) {
                model.getRole().setRole_name(roleName);
            }
            String roleLevel = roleNode.getRoleLevel();
            if (!TextUtils.isEmpty(roleLevel)) {
                model.getRole().setRole_level(roleLevel);
            }
            String serverName = roleNode.getServerName();
            if (!TextUtils.isEmpty(serverName)) {
                model.getRole().setRole_server_name(serverName);
            }
            String serverId = roleNode.getServerId();
            if (!TextUtils.isEmpty(serverId)) {
                model.getRole().setRole_server_id(serverId);
            }
            String roleAccountId = roleNode.getRoleAccountId();
            if (!TextUtils.isEmpty(roleAccountId)) {
                model.getRole().setRole_account_id(roleAccountId);
            }
        }
        message.setText(text);
        message.setFrom_type(1);
        model.setMessage(message);
        Call<ResponseBody> call = requestApi.messageCreate(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper sendCustomerMsg onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("sendCustomerMsg response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        MsgBean msgBean = new Gson().fromJson(content.toString(), MsgBean.class);
                        apiCallBack.onFinished(0, msgBean);
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("VelvonexHttpHelper sendCustomerMsg, the error message is " + e);
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper sendCustomerMsg onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Fetches one page of customer-service messages, four per page. The second callback value is
     * total_page, and it is 1 on every failure path.
     */
    public void getCustomerMsg(int page, final ApiCallSecBack<List<MsgBean>, Integer> apiCall) {
        Model model = new Model();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Model.message msg = new Model.message();
        msg.setPage(page);
        msg.setPer_page(4);
        model.setMessage(msg);
        Call<ResponseBody> call = requestApi.getCustomerMsg(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getCustomerMsg onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    // Failure always reports a total of 1, so a pager driven by this value stops
                    // instead of asking for more pages.
                    apiCall.onFinished(1, null, 1);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("getCustomerMsg response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        int totalPage = jsonObject.getJSONObject("content").getInt("total_page");
                        JSONArray jsonArray = jsonObject.getJSONObject("content").getJSONArray("items");
                        List<MsgBean> msgBeans = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<MsgBean>>() {
                        }.getType());
                        Collections.reverse(msgBeans); //集合元素反转列表
                        // The list is reversed after parsing. For example, a server order of [a,
                        // b, c, d] reaches the caller as [d, c, b, a].
                        apiCall.onFinished(0, msgBeans, totalPage);
                    } else {
                        apiCall.onFinished(1, null, 1);
                    }
                } catch (Exception e) {
                    Log.e("VelvonexHttpHelper getCustomerMsg, the error message is " + e);
                    apiCall.onFinished(1, null, 1);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getCustomerMsg onFailure, the error message is " + t.getMessage());
                apiCall.onFinished(1, null, 1);
            }
        });
    }

    /**
     * Turns the new_message flag into the result code: 0 when true, and 1 when false or on any
     * error.
     */
    public void getCustomerMsgStatus(final ApiCallBack<String> apiCall) {
        Model model = new Model();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Call<ResponseBody> call = requestApi.getMessageStatus(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getCustomerMsgStatus onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCall.onFinished(1, "");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("getCustomerMsgStatus response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject contentJsonObj = jsonObject.getJSONObject("content");
                        boolean isNewMessage = contentJsonObj.getBoolean("new_message");
                        apiCall.onFinished(isNewMessage ? 0 : 1, "");
                    } else {
                        apiCall.onFinished(1, "");
                    }
                } catch (Exception e) {
                    Log.e("VelvonexHttpHelper getCustomerMsgStatus, the error message is " + e);
                    apiCall.onFinished(1, "");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getCustomerMsgStatus onFailure, the error message is " + t.getMessage());
                apiCall.onFinished(1, "");
            }
        });
    }

    /**
     * Clears the unread-message state on the server. Code 0 only when ret is "1".
     */
    public void resetCustomerMsgStatus(final ApiCallBack<String> apiCall) {
        Model model = new Model();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Call<ResponseBody> call = requestApi.resetMsgStatus(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper resetCustomerMsgStatus onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCall.onFinished(1, "");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("resetCustomerMsgStatus response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        apiCall.onFinished(0, "");
                    } else {
                        apiCall.onFinished(1, "");
                    }
                } catch (Exception e) {
                    Log.e("VelvonexHttpHelper resetCustomerMsgStatus, the error message is " + e);
                    apiCall.onFinished(1, "");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper resetCustomerMsgStatus onFailure, the error message is " + t.getMessage());
                apiCall.onFinished(1, "");
            }
        });
    }

    /**
     * Posts a signed Model merged with arbitrary JSON to a full URL and passes the raw body on.
     * The envelope's ret is not checked, so a 200 reply with a failing ret still arrives as code
     * 0.
     */
    public void postRequest(String url, Model model, JSONObject jsonData, final ApiCallBack<String> apiCallBack) {
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        // Signing depends on a plain substring test on the URL. For example, any URL containing
        // "/v1/verify" goes to createRequestBodySignedAfterMerge, including longer paths that
        // merely start with that segment. Every other URL is signed before the merge.
        RequestBody requestBody;
        //这些接口在合并参数之后再计算签名
        if (url.contains("/v1/tel/verify/code")
                || url.contains("/v1/emailOperate")
                || url.contains("/v1/tel/update")
                || url.contains("/v1/verify")
                || url.contains("/v1/email/examine")
                || url.contains("/v1/account/cancel/task/create")) {
            requestBody = createRequestBodySignedAfterMerge(model, jsonData);
        } else {
            requestBody = createRequestBody(model, jsonData);
        }
        Log.d("postRequest url:" + url);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(requestBody);
        try {
            // The headers are set here as well, and okHttpClient's network interceptor appends its
            // own copies when the request is sent.
            builder.addHeader("Accept-Language", StringUtil.getLocalLanguage().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.addHeader("Content-Type", "application/json");
        Request request = builder.build();
        // This goes through okHttpClient directly rather than Retrofit, so the callback runs on an
        // OkHttp worker thread.
        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                apiCallBack.onFinished(1, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                // A non-200 response is closed without reading its body, and the caller gets code
                // 1 with an empty message.
                if (response.code() != 200) {
                    response.close();
                    apiCallBack.onFinished(1, "");
                    return;
                }
                try {
                    String responseString = response.body().string();
                    Log.d("postRequest response data = " + responseString);
                    apiCallBack.onFinished(0, responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VelvonexHttpHelper postRequest, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, "");
                }
            }
        });
    }

    /**
     * Fetches the external profile with a bearer token and maps it to an Account: id becomes the
     * openid, name the nickname and email the user name. Code 22 on success and 23 on failure. No
     * status check is made, so an error reply is judged only by its JSON.
     */
    public void getNaverUserInfo(String accessToken, final ApiCallBack<LoginResult> apiCallBack) {
        Headers.Builder builder = new Headers.Builder();
        builder.add("Authorization", "Bearer " + accessToken);
        Request request = new Request.Builder()
                .url("https://openapi.naver.com/v1/nid/me")
                .get()
                .headers(builder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(plainOkHttpClient.newCall(request), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                apiCallBack.onFinished(23, new LoginResult(new Account(), e.toString()));
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                try {
                    String responseString = response.body().string();
                    Log.d("ngetNaverUserInfo, onResponse: " + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    Account account = new Account();
                    account.setOpenId(jsonObject.getJSONObject("response").getString("id"));

                    // A missing name is not fatal: the nickname falls back to the openid.
                    try {
                        account.setNickName(jsonObject.getJSONObject("response").getString("name"));
                    } catch (JSONException e) {
                        account.setNickName(account.getOpenId());
                    }

                    // A missing email also falls back to the openid, so user name and nickname can
                    // both equal the id.
                    try {
                        account.setUserName(jsonObject.getJSONObject("response").getString("email"));
                    } catch (JSONException e) {
                        account.setUserName(account.getOpenId());
                    }
                    apiCallBack.onFinished(22, new LoginResult(account, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(23, new LoginResult(new Account(), e.toString()));
                }
            }
        });
    }

    /**
     * The only method here that accepts a null callback: every result is guarded, so the request
     * can be sent fire-and-forget.
     */
    public void feedbackRecord(final ApiCallBack<String> apiCallBack) {
        Model model = new Model();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Call<ResponseBody> call = requestApi.feedbackRecord(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper feedbackRecord onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    if (apiCallBack != null) {
                        apiCallBack.onFinished(1, "");
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("feedbackRecord response data = " + jsonObject);
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        if (apiCallBack != null) {
                            apiCallBack.onFinished(0, "");
                        }
                    } else {
                        if (apiCallBack != null) {
                            apiCallBack.onFinished(1, "");
                        }
                    }
                } catch (Exception e) {
                    Log.e("VelvonexHttpHelper feedbackRecord, the error message is " + e);
                    if (apiCallBack != null) {
                        apiCallBack.onFinished(1, "");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper feedbackRecord onFailure, the error message is " + t.getMessage());
                if (apiCallBack != null) {
                    apiCallBack.onFinished(1, "");
                }
            }
        });
    }

    /**
     * Reports a reward for the Model. Code 0 with a GoogleRewardBean parsed from content, or code
     * 0 with null when content is absent. Every failure gives code 1 with null.
     */
    public void sendReward(final Model model, final ApiCallBack<GoogleRewardBean> apiCallBack) {
        Call<ResponseBody> call = requestApi.sendReward(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper sendReward onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    String responseString = response.body().string();
                    if (!TextUtils.isEmpty(responseString)) {
                        Log.d("sendReward response data = " + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        String ret = jsonObject.getString(RET);
                        if (ret.equals("1")) {
                            JSONObject contentJson = jsonObject.optJSONObject("content");
                            if (contentJson != null) {
                                GoogleRewardBean bean = new Gson().fromJson(contentJson.toString(), GoogleRewardBean.class);
                                apiCallBack.onFinished(0, bean);
                            } else {
                                apiCallBack.onFinished(0, null);
                            }
                        } else {
                            apiCallBack.onFinished(1, null);
                        }
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("VelvonexHttpHelper sendReward, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper sendReward onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Marks a game activity instance as complete for the current user. Code 0 or 1, always with a
     * null message.
     */
    public void taskComplete(String activity_id, String instance_id, final ApiCallBack<String> apiCallBack) {
        Model model = new Model();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        model.setGameActivity(new Model.GameActivity(activity_id, instance_id));
        Call<ResponseBody> call = requestApi.taskComplete(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper taskComplete onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    String responseString = response.body().string();
                    if (!TextUtils.isEmpty(responseString)) {
                        Log.d("taskComplete response data = " + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        String ret = jsonObject.getString(RET);
                        if (ret.equals("1")) {
                            apiCallBack.onFinished(0, null);
                        } else {
                            apiCallBack.onFinished(1, null);
                        }
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("VelvonexHttpHelper taskComplete, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper taskComplete onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * 获取分享内容
     *
     * @param id          分享ID
     * @param apiCallBack 回调
     */
    public void getShareInfo(int id, final ApiCallBack<ShareInfo> apiCallBack) {
        // The body is only {"id": id}, unsigned and with no user or app fields, unlike the
        // Model-based requests.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), json.toString());
        Call<ResponseBody> call = requestApi.getShareInfo(requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getShareInfo onSuccess,the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(1, null);
                    return;
                }
                try {
                    String responseString = response.body().string();
                    if (!TextUtils.isEmpty(responseString)) {
                        Log.d("getShareInfo response data = " + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        String ret = jsonObject.getString(RET);
                        if (ret.equals("1")) {
                            JSONObject contentJson = jsonObject.optJSONObject("content");
                            // optJSONObject gives null when content or settings is missing, and
                            // the next read then throws and becomes code 1. Missing fields inside
                            // settings instead default to empty strings or 0.
                            int type = contentJson.optInt("type");
                            ShareInfo bean = new ShareInfo();
                            bean.setShareType(type);
                            JSONObject settingsJson = contentJson.optJSONObject("settings");
                            String title = settingsJson.optString("title");
                            String description = settingsJson.optString("description");
                            String image = settingsJson.optString("image");
                            String link = settingsJson.optString("link");
                            int contentType = settingsJson.optInt("content_type");
                            bean.setImage(image);
                            bean.setTitle(title);
                            bean.setDescription(description);
                            bean.setLink(link);
                            bean.setContentType(contentType);
                            apiCallBack.onFinished(0, bean);
                        } else {
                            apiCallBack.onFinished(1, null);
                        }
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("VelvonexHttpHelper getShareInfo, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getShareInfo onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * 获取用户信息并更新本地绑定信息
     *
     * @param apiCallBack 回调
     */
    public void getUserInfo(final ApiCallBack<String> apiCallBack) {
        // Reads the accounts linked to the current user and records each one on the stored
        // Account. Code 0 when ret is "1", whether or not anything changed.
        Model model = new Model();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        Call<ResponseBody> call = requestApi.getUserInfo(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    Log.d("VelvonexHttpHelper getUserInfo onSuccess,the statusCode is " + response.code());
                    // The status check sits inside the try, so an exception while logging or
                    // reading the code also becomes code 1.
                    if (response.code() != 200) {
                        apiCallBack.onFinished(1, null);
                        return;
                    }
                    String responseString = response.body().string();
                    if (!TextUtils.isEmpty(responseString)) {
                        Log.d("getUserInfo response data = " + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        String ret = jsonObject.getString(RET);
                        if (ret.equals("1")) {
                            JSONObject contentObj = jsonObject.optJSONObject("content");
                            JSONArray userOpenArr = contentObj.optJSONArray("user_opens");
                            //绑定多个账号
                            if (userOpenArr != null && userOpenArr.length() > 0) {
                                // The stored account is updated once per matching entry and saved
                                // once after the loop. Bindings missing from the reply are left as
                                // they were, not cleared.
                                Account account = AccountManager.newInstance().getAccount();
                                for (int i = 0; i < userOpenArr.length(); i++) {
                                    JSONObject openArrJson = userOpenArr.getJSONObject(i);
                                    String bindType = openArrJson.optString("user_from");
                                    String nickName = openArrJson.optString("nick_name");
                                    // An entry without a nickname stores its user_from value
                                    // instead. For example, {"user_from":"google"} sets the Google
                                    // binding to "google".
                                    if (TextUtils.isEmpty(nickName)) {
                                        nickName = bindType;
                                    }
                                    if (!TextUtils.isEmpty(bindType) && bindType.equals("google")) {  //google绑定
                                        account.setBindGoogle(nickName);
                                    } else if (!TextUtils.isEmpty(bindType) && bindType.equals("facebook")) { //facebook绑定
                                        account.setBindFacebook(nickName);
                                    } else if (!TextUtils.isEmpty(bindType) && bindType.equals("twitter")) { //twitter绑定
                                        account.setBindTwitter(nickName);
                                    } else if (!TextUtils.isEmpty(bindType) && bindType.equals("huawei")) { //华为绑定
                                        account.setBindHuawei(nickName);
                                    } else if (!TextUtils.isEmpty(bindType) && bindType.equals("naver")) { //naver绑定
                                        account.setBindNaver(nickName);
                                    } else if (!TextUtils.isEmpty(bindType) && bindType.equals("kakao")) { //Kakao绑定
                                        account.setBindKakao(nickName);
                                    }
                                }
                                //保存账号信息
                                AccountManager.newInstance().saveAccount(account);
                            }
                            // user_from values other than the six listed are skipped without
                            // error.
                            apiCallBack.onFinished(0, null);
                        } else {
                            apiCallBack.onFinished(1, null);
                        }
                    } else {
                        apiCallBack.onFinished(1, null);
                    }
                } catch (Exception e) {
                    Log.e("VelvonexHttpHelper getUserInfo, the error message is " + e.getMessage());
                    apiCallBack.onFinished(1, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getUserInfo onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(1, null);
            }
        });
    }

    /**
     * Links a third-party identity to the current account. On success it records user_from and
     * nick_name through updateBindAccountInDb and reports 338. ret "1005" gives 342, and every
     * other failure gives 339.
     */
    public void bindAccount(final Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Call<ResponseBody> call = requestApi.bindAccount(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    Log.d("VelvonexHttpHelper bindAccount onSuccess,the statusCode is " + response.code());
                    if (response.code() != 200) {
                        apiCallBack.onFinished(339, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, response.code())));
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        String userType = model.getUser().getUser_from();
                        String nickName = model.getUser().getNick_name();
                        // The local record is updated only after the server accepts. The result
                        // carries an empty Account, so callers must read AccountManager for the
                        // new state.
                        AccountManager.newInstance().updateBindAccountInDb(userType, nickName);
                        apiCallBack.onFinished(338, new LoginResult(new Account(), ""));
                    } else if (ret.equals("1005")) {
                        apiCallBack.onFinished(342, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    } else {
                        apiCallBack.onFinished(339, new LoginResult(new Account(), jsonObject.getString(MSG)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(339, new LoginResult(new Account(), getErrorMsg(R.string.jh_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper bindAccount onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(339, new LoginResult(new Account(), getErrorMsg(R.string.jh_net_error, t.getMessage())));
            }
        });
    }

    /**
     * Unlinks the identity named by user_from. On success the local binding is set to an empty
     * string and code 0 is reported; failures give code 1 with the server's msg or a local error
     * text.
     */
    public void unbindAccount(final Model model, final ApiCallBack<String> apiCallBack) {
        Call<ResponseBody> call = requestApi.unbindAccount(createRequestBody(model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    Log.d("VelvonexHttpHelper unbindAccount onSuccess,the statusCode is " + response.code());
                    if (response.code() != 200) {
                        apiCallBack.onFinished(1, getErrorMsg(R.string.jh_net_error, response.code()));
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("response data = " + jsonObject.toString());
                    String ret = jsonObject.getString(RET);
                    if (ret.equals("1")) {
                        String userType = model.getUser().getUser_from();
                        AccountManager.newInstance().updateBindAccountInDb(userType, "");
                        apiCallBack.onFinished(0, "");
                    } else {
                        apiCallBack.onFinished(1, jsonObject.getString(MSG));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(1, getErrorMsg(R.string.jh_server_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper unbindAccount onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(1, getErrorMsg(R.string.jh_net_error, t.getMessage()));
            }
        });
    }

}
