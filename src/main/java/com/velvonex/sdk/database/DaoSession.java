/*
 * Builds the DAO objects for one database from the configs registered in DaoMaster and registers
 * them, so the session's generic entity calls can find each DAO by its entity class.
 */
package com.velvonex.sdk.database;

import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.entity.AccountDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * greenDAO session holding the DAOs of one open database (see {@link DaoMaster}).
 */
public class DaoSession extends AbstractDaoSession {
    private final AccountDao accountDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The registered config is cloned so that each session gets its own identity scope instead
        // of sharing one cache with other sessions.
        DaoConfig accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);
        accountDao = new AccountDao(accountDaoConfig, this);
        registerDao(Account.class, accountDao);
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }
}
