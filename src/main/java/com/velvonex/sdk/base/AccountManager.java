/*
 * Keeps the signed-in account, user and role for the SDK in one shared instance and mirrors
 * account changes into a local database. Every database helper builds an RxJava Observable from an
 * ObservableHelper source, runs it on the io scheduler and hands the result to the caller's
 * consumer on the Android main thread. initLastLoginAccount fills the in-memory account first from
 * the database and, failing that, from the server, saving whatever it fetches. Password, gender
 * and bind changes are written to the database, and a successful password change uploads the
 * stored accounts again through sendAccount.
 */
package com.velvonex.sdk.base;

import android.text.TextUtils;
import android.util.Base64;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.util.ObservableHelper;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class AccountManager {
    private static final String PROTOCOL_CONFIRM = "protocol_confirm";
    /**
     * Created on the first newInstance call; every later call returns this same object.
     */
    private static AccountManager mInstance = null;

    private User user;
    /**
     * Current account, read by getUserType, judgeAccountAvailable and updateBindAccountInDb; it is
     * null until initLastLoginAccount or saveAccount sets it.
     */
    private Account mAccount;
    private RoleInfo roleInfo;

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * Protected rather than private, so subclasses can be created; SDK code reaches the shared
     * object through newInstance.
     */
    protected AccountManager() {
    }

    public static AccountManager newInstance() {
        if (mInstance == null) {
            mInstance = new AccountManager();
        }
        return mInstance;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setAccount(Account account) {
        this.mAccount = account;
    }

    /**
     * A missing user is only logged, not replaced, so callers still get null and must check for
     * it.
     */
    public User getUser() {
        if (user == null) {
            Log.d("AccountManager getUser is null");
        }
        return user;
    }

    public Account getAccount() {
        if (mAccount == null) {
            Log.d("AccountManager getAccount is null");
        }
        return mAccount;
    }

    /**
     * 获取vip用户状态
     */
    public boolean isVip() {
        // No user means not VIP.
        if (user == null) {
            return false;
        } else {
            return user.isVip();
        }
    }

    /**
     * 设置vip用户状态
     *
     * @param vip
     */
    public void setVip(boolean vip) {
        // Without a user the flag is dropped, not kept for later.
        if (user == null) {
            return;
        }
        user.setVip(vip);
    }

    /**
     * 获取上次登录账号，本地没有时从服务器拉取
     */
    public void initLastLoginAccount() {

        // An account already in memory wins, and neither the database nor the server is queried.
        if (mAccount != null) {
            Log.d("initLastLoginAccount == initLastLoginAccount is not null");
        } else {
            getLastLoginAccount(new CustomizeConsumer<Account>() {
                @Override
                public void accept(Account account) {
                    // The database query is asynchronous, so another path may have set the account
                    // before this callback runs on the main thread; that value is kept.
                    if (mAccount != null) {
                        Log.d("getLastLoginAccount there is account already here");
                        return;
                    }
                    // A stored row with no user type counts as missing and also triggers the
                    // server lookup.
                    if (account == null || account.getUserType() == null) {
                        Log.d("initLastLoginAccount account is null");
                        VelvonexHttpHelper.getInstance().getAccount(new ApiCallBack<String>() {
                            @Override
                            public void onFinished(int resultCode, String message) {
                                try {
                                    if (resultCode == 0 && !TextUtils.isEmpty(message)) {
                                        // The server reply is Base64 text of a JSON array of
                                        // accounts.
                                        message = new String(Base64.decode(message.getBytes(), Base64.NO_WRAP));
                                        // A literal "null" after decoding means the server has no
                                        // accounts; the method returns and the in-memory account
                                        // stays null.
                                        if (!TextUtils.isEmpty(message) && !message.equals("null")) {
                                            Log.d("initLastLoginAccount:" + message);
                                            Type type = new TypeToken<List<Account>>() {
                                            }.getType();
                                            List<Account> modelList = new Gson().fromJson(message, type);
                                            if (modelList != null) {
                                                // Each fetched account is written to the database;
                                                // saveAccount also makes it current, so after the
                                                // loop the last entry is current until the next line
                                                // runs.
                                                for (Account account : modelList) {
                                                    saveAccount(account);
                                                }
                                                // The first entry becomes the current account; with
                                                // an empty list get(0) throws and the catch below
                                                // leaves an empty Account instead.
                                                mAccount = modelList.get(0);
                                            }
                                        }
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reached on a non-zero result code, an empty reply or any
                                // exception: the current account becomes a new, empty Account
                                // rather than staying null.
                                mAccount = new Account();
                            }
                        });
                    } else {
                        Log.d("initLastLoginAccount account is ok");
                        mAccount = account;
                    }
                }
            });
        }
    }

    /**
     * The in-memory account changes at once; the database write runs later on the io thread and
     * only its outcome is logged.
     */
    public void saveAccount(Account account) {
        setAccount(account);
        saveAccountInDb(account);
    }

    /**
     * Clears only memory and the Facebook token; database rows, roleInfo and the protocol flag are
     * kept.
     */
    public void clearAllUserInfo() {
        try {
            setAccount(null);
            setUser(null);
            AccessToken.setCurrentAccessToken(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendAccount() {
        // Collects the stored accounts of types 0, 1 and 8, which the log below labels official,
        // guest and phone, and uploads them together as one JSON array.
        newInstance().getAccountsInDbByUserType(new String[]{"0", "1", "8"}, list -> {
            // Nothing is sent when no such account is stored.
            if (list == null || list.size() == 0) {
                Log.d("sendAccount: OFFICIAL,GUEST,PHONE account is null,dont sendAccount");
                return;
            }
            try {
                Gson gson = new Gson();
                String accountStr = gson.toJson(list);
                // Only success is logged; a failed upload is not retried.
                VelvonexHttpHelper.getInstance().sendAccount(accountStr, (resultCode, msg) -> {
                    if (resultCode == 0) {
                        Log.d("sendAccount success");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * 删除指定账号
     */
    public void deleteAccountInDb(Account account, CustomizeConsumer<Boolean> customizeConsumer) {
        // All database helpers below follow this pattern: the work runs on Schedulers.io() and the
        // consumer gets the result on the main thread, so it may touch UI.
        Observable.create(ObservableHelper.getInstance().deleteAccountObservable(account))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(customizeConsumer);
    }

    /**
     * 通过用户名更新账号的密码
     */
    public void updateAccountPwdInDb(String username, String password, CustomizeConsumer<Boolean> customizeConsumer) {
        Observable.create(ObservableHelper.getInstance().updateAccountPwdInDb(username, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(customizeConsumer);
    }

    /**
     * 通过手机号更新账号的密码
     */
    public void updatePhoneAccountPwdInDb(String phone, String password, CustomizeConsumer<Boolean> customizeConsumer) {
        Observable.create(ObservableHelper.getInstance().updatePhoneAccountPwdInDb(phone, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(customizeConsumer);
    }

    /**
     * 通过用户名更新账号的性别
     */
    public void updateAccountGenderInDb(String username, Integer gender, CustomizeConsumer<Boolean> customizeConsumer) {
        Observable.create(ObservableHelper.getInstance().updateAccountGenderInDb(username, gender))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(customizeConsumer);
    }

    /**
     * 通过手机号更新账号的性别
     */
    public void updatePhoneAccountGenderInDb(String phone, Integer gender, CustomizeConsumer<Boolean> customizeConsumer) {
        Observable.create(ObservableHelper.getInstance().updatePhoneAccountGenderInDb(phone, gender))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(customizeConsumer);
    }

    /**
     * 按账号类型查询本地数据库中的账号
     */
    public void getAccountsInDbByUserType(String[] userTypes, CustomizeConsumer<List<Account>> customizeConsumer) {
        // sendAccount calls this with the user types given as strings.
        Observable.create(ObservableHelper.getInstance().getAccountObservableByUserType(userTypes))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(customizeConsumer);
    }

    /**
     * 获取上次登录的账号
     */
    public void getLastLoginAccount(CustomizeConsumer<Account> customizeConsumer) {
        // The consumer may receive an account whose user type is null; initLastLoginAccount treats
        // that the same as no account.
        Observable.create(ObservableHelper.getInstance().getLastLoginAccount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(customizeConsumer);
    }

    /**
     * 保存Account到本地数据库
     */
    public void saveAccountInDb(Account account) {
        // Callers are not told whether the write succeeded; only the log records it.
        Observable.create(ObservableHelper.getInstance().saveAccountObservable(account))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomizeConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        Log.d("save account into db success == " + success);
                    }
                });
    }

    /**
     * 验证账号是否可用
     */
    public boolean judgeAccountAvailable() {
        // Usable means an account is in memory and its user type is not null.
        return newInstance().getAccount() != null && newInstance().getAccount().getUserType() != null;
    }

    public int getUserType() {
        Account account = getAccount();
        if (account == null) {
            return -1;
        }
        // A missing account and a missing type both map to -1, so -1 means no usable account.
        return account.getUserType() == null ? -1 : account.getUserType();
    }

    /**
     * 确认用户是否有确认过用户协议
     */
    public boolean isUserConfirmProtocol() {
        // The flag lives in the "velvonex_file" shared preferences, so it survives restarts and is
        // not touched by clearAllUserInfo.
        return SPUtil.getBooleanFromSharedPreferences(PROTOCOL_CONFIRM, "velvonex_file");
    }

    /**
     * 用户确认过用户协议
     */
    public void confirmProtocol() {
        SPUtil.saveToSharedPreferences(PROTOCOL_CONFIRM, true, "velvonex_file");
    }

    /**
     * 更新账号中的密码
     */
    public void handleChangePassword(Model model) {
        // Finds the row by user name and stores an empty string as its password; on success the
        // stored accounts are uploaded again via sendAccount.
        newInstance().updateAccountPwdInDb(model.getUser().getUser_name(), "", new CustomizeConsumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (success) {
                    Log.d("handleChangePassword = account has update");
                    sendAccount();
                } else {
                    Log.d("handleChangePassword = account has not update");
                }
            }
        });
    }

    public void handleChangePassword2(Model model) {

        // Phone accounts are keyed by telephone number and all others by user name, so the
        // matching update methods are chosen here.
        if (model.getUser().getUser_type() == Constants.UserType.PHONE) {
            // The password and gender updates are separate async calls with no order between them;
            // only the password result triggers sendAccount.
            newInstance().updatePhoneAccountPwdInDb(model.getUser().getTel(), model.getUser().getNew_password(), new CustomizeConsumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (success) {
                        Log.d("handleChangePassword = account has update");
                        sendAccount();
                    } else {
                        Log.d("handleChangePassword = account has not update");
                    }
                }
            });
            // Gender is written as 1 after every password change here, for either account type.
            newInstance().updatePhoneAccountGenderInDb(model.getUser().getTel(), 1, new CustomizeConsumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (success) {
                        Log.d("updateAccountGenderInDb = account has update");
                    } else {
                        Log.d("updateAccountGenderInDb = account has not update");
                    }
                }
            });
        } else {
            newInstance().updateAccountPwdInDb(model.getUser().getUser_name(), model.getUser().getNew_password(), new CustomizeConsumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (success) {
                        Log.d("handleChangePassword = account has update");
                        sendAccount();
                    } else {
                        Log.d("handleChangePassword = account has not update");
                    }
                }
            });
            newInstance().updateAccountGenderInDb(model.getUser().getUser_name(), 1, new CustomizeConsumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (success) {
                        Log.d("updateAccountGenderInDb = account has update");
                    } else {
                        Log.d("updateAccountGenderInDb = account has not update");
                    }
                }
            });
        }
    }


    public void updateBindAccountInDb(String platform, String user_id) {
        // Without a current account the bind is dropped and nothing is written.
        if (mAccount == null) {
            return;
        }
        // Platform names are compared exactly and case-sensitively, and platform must not be null;
        // an unknown name changes no bind field, but the account is still re-saved below.
        if (platform.equals("google")) {
            mAccount.setBindGoogle(user_id);
        } else if (platform.equals("facebook")) {
            mAccount.setBindFacebook(user_id);

        } else if (platform.equals("twitter")) {
            mAccount.setBindTwitter(user_id);

        } else if (platform.equals("huawei")) {
            mAccount.setBindHuawei(user_id);

        } else if (platform.equals("naver")) {
            mAccount.setBindNaver(user_id);

        } else if (platform.equals("kakao")) {
            mAccount.setBindKakao(user_id);

        }

        // createTime is reset to now on every bind update, before the save.
        mAccount.setCreateTime(new Date());
        // saveAccount keeps the same object as current and writes it to the database.
        AccountManager.newInstance().saveAccount(mAccount);
    }
}
