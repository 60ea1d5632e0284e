/*
 * Wraps greenDAO reads and writes on the Account table as RxJava ObservableOnSubscribe sources,
 * reached through one lazily created shared instance. No query runs when a method is called; the
 * work happens each time the returned source is subscribed, on whatever scheduler the caller
 * picks. Each source emits exactly one onNext and never onComplete or onError, so failures are
 * logged and turned into an empty list, a blank Account or false. Lists are ordered by CreateTime
 * descending, and the update methods reset CreateTime to now, so the most recently changed account
 * comes first.
 */
package com.velvonex.sdk.database.util;

import android.text.TextUtils;

import com.velvonex.sdk.database.DaoHelper;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.entity.AccountDao;
import com.velvonex.sdk.utils.Constants.UserType;
import com.velvonex.sdk.utils.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * observable rx单例
 */

public class ObservableHelper {

    private static ObservableHelper mObservableHelper = null;

    public static ObservableHelper getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from each creating an instance.
        if (null == mObservableHelper){
            synchronized (ObservableHelper.class) {
                if (null == mObservableHelper) {
                    mObservableHelper = new ObservableHelper();
                }
            }
        }

        return mObservableHelper;
    }

    /**
     * 获取所有账号
     */
    public ObservableOnSubscribe<List<Account>> getAllAccountObservable() {
        return new ObservableOnSubscribe<List<Account>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Account>> e) {
                try {
                    // Runs at subscription time and returns every saved account, newest first. The
                    // null guard means subscribers always receive a list.
                    List<Account> list = DaoHelper.getInstance().getAccountDao().queryBuilder()
                            .orderDesc(AccountDao.Properties.CreateTime).build().list();
                    if (null == list) {
                        list = new ArrayList<>();
                    }

                    e.onNext(list);
                } catch (Exception ex) {
                    Log.e("getAllAccountObservable == " + ex.getMessage());
                    e.onNext(new ArrayList<>());
                }
            }
        };
    }

    /**
     * 获取最近一次登录的账号
     */
    public ObservableOnSubscribe<Account> getLastLoginAccount() {
        return new ObservableOnSubscribe<Account>() {
            @Override
            public void subscribe(ObservableEmitter<Account> e) {
                try {
                    List<Account> list = DaoHelper.getInstance().getAccountDao().queryBuilder()
                            .orderDesc(AccountDao.Properties.CreateTime).build().list();
                    Account account = null;
                    // The first element of the CreateTime-descending list is the account with the
                    // latest CreateTime. When there are none, a new empty Account is emitted
                    // instead of null, so "no account" shows up as empty fields, not as null.
                    if (null != list && list.size() > 0) {
                        e.onNext(list.get(0));
                    } else {
                        account = new Account();
                        e.onNext(account);
                    }
                } catch (Exception ex) {
                    Log.e("getLastLoginAccount == " + ex.getMessage());
                    Account account = new Account();
                    e.onNext(account);
                }
            }
        };
    }

    /**
     * 根据账号类型查询数据库中保存的账号
     * @param userType 账号类型列表
     */
    public ObservableOnSubscribe<List<Account>> getAccountObservableByUserType(String[] userType) {
        return new ObservableOnSubscribe<List<Account>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Account>> e) {
                try {
                    // Builds one placeholder per type, joined by OR and closed after the last one.
                    // For two types the text is "where (USER_TYPE = ? OR USER_TYPE = ?) ORDER BY
                    // CREATE_TIME DESC", and queryRaw binds the userType entries in order. With an
                    // empty array the parenthesis never closes, so the query fails and the catch
                    // emits an empty list.
                    String selectString = "where (";
                    for (int i=0; i<userType.length; i++) {
                        if (i == 0) {
                            selectString += "USER_TYPE = ?";
                        } else {
                            selectString += " OR USER_TYPE = ?";
                        }
                        if (i == userType.length - 1) {
                            selectString += ")";
                        }
                    }

                    selectString += " ORDER BY CREATE_TIME DESC";
                    Log.d("getAccountObservableByUserType sql string is ==> " + selectString);
                    List<Account> list = DaoHelper.getInstance().getAccountDao().queryRaw(selectString, userType);
                    if (null == list) {
                        list = new ArrayList<>();
                    }

                    e.onNext(list);
                } catch (Exception ex) {
                    Log.e("getAccountObservableByUserType == " + ex.getMessage());
                    e.onNext(new ArrayList<>());
                }
            }
        };
    }

    /**
     * 保存账号到数据库中
     */
    public ObservableOnSubscribe<Boolean> saveAccountObservable(final Account account, int... params) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    Log.d("saveAccountObservable has been take");
                    QueryBuilder<Account> queryBuilder = DaoHelper.getInstance().getAccountDao().queryBuilder();
                    // Decides which stored rows count as the same account. Third-party logins
                    // match on OpenId alone, phone logins on Tel together with UserType, and all
                    // others on UserName.
                    if (account.getUserType() == UserType.FACEBOOK || account.getUserType() == UserType.GOOGLE
                            || account.getUserType() == UserType.NAVER || account.getUserType() == UserType.TWITTER
                            || account.getUserType() == UserType.KAKAO || account.getUserType() == UserType.HUAWEI) {
                        queryBuilder.where(AccountDao.Properties.OpenId.eq(account.getOpenId()));
                    } else if (account.getUserType() == UserType.PHONE) {
                        queryBuilder.where(AccountDao.Properties.Tel.eq(account.getTel()),
                                AccountDao.Properties.UserType.eq(account.getUserType()));
                    } else {
                        queryBuilder.where(AccountDao.Properties.UserName.eq(account.getUserName()));
                    }

                    List<Account> list = queryBuilder.build().list();

                    // Saving replaces rather than updates: every matching row is deleted, and the
                    // given account is then inserted as a new row.
                    for (Account item: list) {
                        // When isSetTelCode holds, the incoming account takes the stored record's
                        // tel code before that record is deleted.
                        if (isSetTelCode(item, account)) {
                            account.setTelCode(item.getTelCode());
                        }

                        DaoHelper.getInstance().getAccountDao().delete(item);
                    }

                    long accountId = DaoHelper.getInstance().getAccountDao().insert(account);
                    // greenDAO's insert returns the new row id, so any non-negative value is
                    // reported as success.
                    e.onNext(accountId>=0 ? true : false);
                } catch (Exception ex) {
                    ex.printStackTrace();;
                    Log.e("saveAccountObservable == " + ex.getMessage());
                    e.onNext(false);
                }
            }
        };
    }

    /**
     * Returns true only when all of these hold: the stored record has no tel code, neither account
     * is of type PHONE, both have a tel, the tels are equal, and the stored tel starts with the
     * incoming tel code. For example, both tels "82100" with incoming code "82" gives true, while
     * code "1" gives false.
     */
    private boolean isSetTelCode(Account dbAccount, Account account) {
        if (!TextUtils.isEmpty(dbAccount.getTelCode())) {
            return false;
        }

        if (dbAccount.getUserType() != UserType.PHONE && !TextUtils.isEmpty(dbAccount.getTel())
                && account.getUserType() != UserType.PHONE && !TextUtils.isEmpty(account.getTel())
                && !TextUtils.isEmpty(account.getTelCode())
                && account.getTel().equals(dbAccount.getTel())
                && dbAccount.getTel().startsWith(account.getTelCode())) {
            return true;
        }

        return false;
    }

    /**
     * 删除账号
     */
    public ObservableOnSubscribe<Boolean> deleteAccountObservable(final Account account) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    QueryBuilder<Account> queryBuilder = DaoHelper.getInstance().getAccountDao().queryBuilder();
                    // Unlike saving, there is no PHONE branch here, so phone accounts are matched
                    // by UserName.
                    if (account.getUserType() == UserType.FACEBOOK || account.getUserType() == UserType.GOOGLE
                            || account.getUserType() == UserType.NAVER || account.getUserType() == UserType.TWITTER
                            || account.getUserType() == UserType.KAKAO || account.getUserType() == UserType.HUAWEI) {
                        queryBuilder.where(AccountDao.Properties.OpenId.eq(account.getOpenId()));
                    } else {
                        queryBuilder.where(AccountDao.Properties.UserName.eq(account.getUserName()));
                    }

                    List<Account> list = queryBuilder.build().list();

                    for (Account item: list) {
                        DaoHelper.getInstance().getAccountDao().delete(item);
                    }

                    // True is emitted even when no row matched. It means the delete ran without an
                    // exception, not that something was removed.
                    e.onNext(true); //删除成功
                } catch (Exception ex) {
                    e.onNext(false);
                    Log.e("deleteAccountObservable == " + ex.getMessage());
                }
            }
        };

    }

    public ObservableOnSubscribe<Boolean> updateAccountPwdInDb(final String userName, final String pwd) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    // Every row with this UserName gets the new password and a CreateTime of now.
                    // That moves it to the front of the CreateTime-ordered lists, making it the
                    // account getLastLoginAccount returns.
                    List<Account> list = DaoHelper.getInstance().getAccountDao().queryBuilder()
                            .where(AccountDao.Properties.UserName.eq(userName)).build().list();

                    for (Account account : list) {
                        account.setPassword(pwd);
                        account.setCreateTime(new Date());
                        DaoHelper.getInstance().getAccountDao().update(account);
                    }

                    // As with deletion, true also covers the case where no row matched.
                    e.onNext(true); //更新成功
                } catch (Exception ex) {
                    e.onNext(false);
                    Log.e("updateAccountPwdInDb == " + ex.getMessage());
                }
            }
        };

    }


    public ObservableOnSubscribe<Boolean> updatePhoneAccountPwdInDb(final String tel, final String pwd) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    // Same as updateAccountPwdInDb, but rows are matched on Tel. Every account
                    // sharing that number, whatever its UserType, is updated and moved to the
                    // front.
                    List<Account> list = DaoHelper.getInstance().getAccountDao().queryBuilder()
                            .where(AccountDao.Properties.Tel.eq(tel)).build().list();

                    for (Account account : list) {
                        account.setPassword(pwd);
                        account.setCreateTime(new Date());
                        DaoHelper.getInstance().getAccountDao().update(account);
                    }

                    e.onNext(true); //更新成功
                } catch (Exception ex) {
                    e.onNext(false);
                    Log.e("updateAccountPwdInDb == " + ex.getMessage());
                }
            }
        };

    }

    public ObservableOnSubscribe<Boolean> updateAccountGenderInDb(final String userName, final Integer gender) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    // Gender changes also refresh CreateTime, so they too reorder the lists and
                    // change which account counts as last logged in.
                    List<Account> list = DaoHelper.getInstance().getAccountDao().queryBuilder()
                            .where(AccountDao.Properties.UserName.eq(userName)).build().list();

                    for (Account account : list) {
                        account.setGender(gender);
                        account.setCreateTime(new Date());
                        DaoHelper.getInstance().getAccountDao().update(account);
                    }

                    e.onNext(true); //更新成功
                } catch (Exception ex) {
                    e.onNext(false);
                    Log.e("updateAccountGenderInDb == " + ex.getMessage());
                }
            }
        };

    }

    public ObservableOnSubscribe<Boolean> updatePhoneAccountGenderInDb(final String tel, final Integer gender) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    // Matches on Tel instead of UserName; as above, an empty match still emits
                    // true.
                    List<Account> list = DaoHelper.getInstance().getAccountDao().queryBuilder()
                            .where(AccountDao.Properties.Tel.eq(tel)).build().list();

                    for (Account account : list) {
                        account.setGender(gender);
                        account.setCreateTime(new Date());
                        DaoHelper.getInstance().getAccountDao().update(account);
                    }

                    e.onNext(true); //更新成功
                } catch (Exception ex) {
                    e.onNext(false);
                    Log.e("updateAccountGenderInDb == " + ex.getMessage());
                }
            }
        };

    }
}
