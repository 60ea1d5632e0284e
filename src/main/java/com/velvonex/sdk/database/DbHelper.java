/*
 * Process-wide singleton that opens the account database on the first initDb call and keeps the
 * resulting greenDAO session for DaoHelper. The first call fixes the file name chosen by the
 * isOldGame flag. Later calls return at once, even when they pass a different flag.
 */
package com.velvonex.sdk.database;

import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.utils.Log;

/**
 * Opens the greenDAO account database once and keeps its session.
 */
public class DbHelper {
    /**
     * Old games (OldGamePkg) keep the legacy plain database. The other games would take an
     * encrypted one keyed by PwdUUid.getEncryptedPwd(), but greenDAO encrypts only through
     * SQLCipher, which is not available, so they get a plain database under their own name.
     */
    private static final String OLD_DB_NAME = "velvonex_account.db";
    private static final String DB_NAME = "velvonex_account_v2.db";

    private static volatile DbHelper mInstance;
    /**
     * Volatile so that getDaoSession, which is not synchronized, sees the session written inside
     * initDb.
     */
    private volatile DaoSession mDaoSession;

    private DbHelper() {
    }

    public static DbHelper getInstance() {
        if (mInstance == null) {
            synchronized (DbHelper.class) {
                if (mInstance == null) {
                    mInstance = new DbHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Opens the database and creates the session; does nothing when a session exists already.
     */
    public synchronized void initDb(boolean isOldGame) {
        if (mDaoSession != null) {
            return;
        }
        String name = isOldGame ? OLD_DB_NAME : DB_NAME;
        Log.d("DbHelper initDb " + name);
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(AndroidManager.getIns().getContext(), name);
        // getWritableDb opens or creates the file and runs OpenHelper.onCreate on first creation;
        // if it throws, mDaoSession stays null and a later initDb call tries again.
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Null until initDb succeeded.
     */
    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
