/*
 * Creates and migrates the SQLite database that holds event records in one table. onCreate builds
 * the newest schema directly, while onUpgrade moves an older database forward one version step at
 * a time.
 */
package com.velvonex.sdk.database.manage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonex.sdk.utils.Log;

public class DBHelper extends SQLiteOpenHelper {
    //数据库名称
    private static final String DB_NAME = "jh_oversea_sdk_db";
    //数据库版本
    private static final int VERSION = 3;
    public static final String EVENT_TABLE = "event";


    public DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d("DbHelper onCreate");
        // Fresh installs get the full version-3 schema here, including uid and user_name, so
        // onUpgrade never runs for them.
        sqLiteDatabase.execSQL("create table if not exists " + EVENT_TABLE+" " + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid varchar(128), "
                + "user_name varchar(128), "
                + "name varchar(128), "
                + "is_send bit(1) not null default 0, "
                + "type bit(1) not null, "
                + "create_time INTEGER not null);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d("DbHelper onUpgrade " +oldVersion + " to " + newVersion);
        // The checks are separate ifs, not else-ifs. A version-1 database adds uid and becomes 2,
        // then adds user_name and reaches 3, all in one call.
        int version = oldVersion;
        if (1 == version) {
            //添加uid字段
            Log.d("upgrade database, oldVersion is " + oldVersion);
            sqLiteDatabase.execSQL("alter table " + EVENT_TABLE + " add uid varchar(128) default ''");
            ++version;
        }

        if (2 == version){
            Log.d("upgrade database, oldVersion is " + oldVersion);
            sqLiteDatabase.execSQL("alter table " + EVENT_TABLE + " add user_name varchar(128) default ''");
            ++version;
        }

        if (version == newVersion) {
            Log.d("the database is already update");
        }

    }
}
