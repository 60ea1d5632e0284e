/*
 * Lazily created singleton that hands out AccountDao from the session DbHelper holds, so
 * DbHelper.initDb must run before any DAO is requested.
 */
package com.velvonex.sdk.database;

import com.velvonex.sdk.database.entity.AccountDao;

/**
 * Gives the DAOs of the session opened by {@link DbHelper}.
 */
public class DaoHelper {
    private static volatile DaoHelper mInstance;

    private DaoHelper() {
    }

    public static DaoHelper getInstance() {
        if (mInstance == null) {
            synchronized (DaoHelper.class) {
                if (mInstance == null) {
                    mInstance = new DaoHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Throws IllegalStateException while the database is not open (DbHelper.initDb not done).
     */
    public AccountDao getAccountDao() {
        // The session is read on every call rather than cached, so the DAO always comes from
        // whatever session DbHelper holds at that moment.
        DaoSession session = DbHelper.getInstance().getDaoSession();
        if (session == null) {
            throw new IllegalStateException("database not initialised");
        }
        return session.getAccountDao();
    }
}
