/*
 * Stores, marks and reads back event records in the table DBHelper defines. One shared instance
 * holds a single DBHelper. Every method opens the database, does one insert, update or query, and
 * closes it again. The methods are synchronized, so those open-close cycles never interleave. Rows
 * are written unsent, fetched per type while unsent, then updated with their send state.
 */
package com.velvonex.sdk.database.manage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库表操作类
 * @see DBHelper
 */
public class EventDao {
    private static EventDao mInstance;
    private DBHelper mDBHelper;

    private EventDao(Context context) {
        mDBHelper = new DBHelper(context);
    }

    /**
     * 获取单例
     */
    public static EventDao getInstance() {
       // The instance is built lazily from the context held by AndroidManager, so that context has
       // to be available before the first call.
       if (mInstance == null) {
           mInstance = new EventDao(AndroidManager.getIns().getContext());
       }
       return mInstance;
    }

    /**
     * 插入事件点数据
     * @param bean @{@link EventBean}
     */
    public synchronized void add(EventBean bean) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", bean.getName());
            values.put("type", bean.getType());
            values.put("uid", bean.getUid());
            values.put("user_name", bean.getUserName());
            // The creation time comes from TimeUtil, not the bean. is_send is left out, so the
            // column default 0 marks the new row as unsent.
            values.put("create_time", TimeUtil.unixTime());
            long ret = db.insert(DBHelper.EVENT_TABLE, null, values);
            if (ret == -1) {
                Log.e("EventDao add data error");
            }
            Log.d("EventDao add data success");
            values.clear();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *更新事件点数据
     */
    public synchronized void update(EventBean bean) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", bean.getName());
            values.put("is_send", bean.getIsSend());
            // Only name and is_send change. The row is matched by the bean's id, which is the
            // value prepareSendData read from the id column.
            long ret = db.update(DBHelper.EVENT_TABLE, values, "id=?", new String[]{bean.getId() + ""});
            if (ret == -1) {
                Log.e("EventDao add data error");
            }
            values.clear();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按类型查询未发送的事件点数据，按创建时间倒序
     * @param type  事件类型
     */
    public synchronized List<EventBean> prepareSendData(int type) {
        List<EventBean> eventList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBHelper.getReadableDatabase();
            // Selects only unsent rows (is_send = 0) of the given type, newest create_time first;
            // uid is not in the projection.
            cursor = db.query(DBHelper.EVENT_TABLE, new String[]{"id", "name", "is_send", "type", "create_time", "user_name"},
                    "type=? and is_send=?", new String[]{""+type,"0"},null,null,"create_time desc");
            synchronized (cursor) {

                while (cursor.moveToNext()) {
                    EventBean bean = new EventBean();
                    // The indexes follow the projection order above: 0 id, 1 name, 2 is_send, 3
                    // type, 4 create_time, 5 user_name.
                    bean.setId(cursor.getInt(0));
                    bean.setName(cursor.getString(1));
                    bean.setIsSend(cursor.getInt(2));
                    // Type is taken from the argument, which the where clause already guarantees
                    // equals column 3.
                    bean.setType(type);
                    bean.setCreateTime(cursor.getInt(4));
                    bean.setUserName(cursor.getString(5));
                    eventList.add(bean);
                }

            }
            return eventList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }
        // Reached only after an exception. The list then holds whatever rows were read before the
        // failure, possibly none.
        return eventList;

    }
}
