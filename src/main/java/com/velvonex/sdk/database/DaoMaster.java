/*
 * Binds the greenDAO schema to an open database. The constructor registers AccountDao's config,
 * and newSession turns the registered configs into a DaoSession. OpenHelper creates the tables
 * when the database file is new.
 */
package com.velvonex.sdk.database;

import android.content.Context;

import com.velvonex.sdk.database.entity.AccountDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO master of the account schema (written by hand in the form greenDAO's generator gives).
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given both to the master and to OpenHelper, which records it as the database version when
     * the file is created.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates the tables of all DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AccountDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AccountDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The Session identity scope keeps one Account object per row key within this session, so
        // loading the same row again returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database file and creates the tables on first use. There is only schema version 1,
     * so nothing is upgraded.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
