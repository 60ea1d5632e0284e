/*
 * Maps Account to table ACCOUNT for greenDAO. createTable defines 21 columns, bindValues writes an
 * entity to statement parameters 1 to 21, and readEntity reads it back from cursor offsets 0 to
 * 20. The Properties ordinals tie the two together. greenDAO calls these hooks itself when the
 * session inserts, updates, loads or queries. updateKeyAfterInsert puts the new row id into the
 * entity, so later updates and deletes address that same row. Column order must agree in all four
 * places, because a column added to one and not the others shifts every later value.
 */
package com.velvonex.sdk.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velvonex.sdk.database.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO of table "ACCOUNT" for {@link Account}, written in the form greenDAO's generator gives.
 * Column names are greenDAO's defaults (property name in upper snake case, key "_id"); the raw
 * queries in ObservableHelper rely on them.
 */
public class AccountDao extends AbstractDao<Account, Long> {

    /**
     * Table name without quotes; the SQL in this class quotes it as "ACCOUNT".
     */
    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account; one per column, ordinal = column index.
     */
    public static class Properties {
        /**
         * Only Id has the primary-key flag set; the other twenty properties are plain columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property Extra = new Property(6, String.class, "extra", false, "EXTRA");
        public final static Property Tel = new Property(7, String.class, "tel", false, "TEL");
        public final static Property TelCode = new Property(8, String.class, "telCode", false, "TEL_CODE");
        public final static Property OpenId = new Property(9, String.class, "openId", false, "OPEN_ID");
        public final static Property TempToken = new Property(10, String.class, "tempToken", false, "TEMP_TOKEN");
        public final static Property Avatar = new Property(11, String.class, "avatar", false, "AVATAR");
        public final static Property Gender = new Property(12, Integer.class, "gender", false, "GENDER");
        public final static Property UserType = new Property(13, Integer.class, "userType", false, "USER_TYPE");
        /**
         * Declared as Date but stored as an INTEGER column of milliseconds, matching bindValues
         * and readEntity.
         */
        public final static Property CreateTime = new Property(14, Date.class, "createTime", false, "CREATE_TIME");
        public final static Property BindGoogle = new Property(15, String.class, "bindGoogle", false, "BIND_GOOGLE");
        public final static Property BindFacebook = new Property(16, String.class, "bindFacebook", false, "BIND_FACEBOOK");
        public final static Property BindTwitter = new Property(17, String.class, "bindTwitter", false, "BIND_TWITTER");
        public final static Property BindHuawei = new Property(18, String.class, "bindHuawei", false, "BIND_HUAWEI");
        public final static Property BindNaver = new Property(19, String.class, "bindNaver", false, "BIND_NAVER");
        public final static Property BindKakao = new Property(20, String.class, "bindKakao", false, "BIND_KAKAO");
    }

    /**
     * Built by DaoSession with a cloned config that already carries the table's properties and
     * identity scope.
     */
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table exists.
        // DaoMaster.OpenHelper passes false, so the table is created only on a new database, where
        // it cannot exist yet.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns the next value
        // when an insert leaves it NULL. Every other column is nullable, with no default and no
        // unique constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"UID\" TEXT ," +
                "\"USER_NAME\" TEXT ," +
                "\"NICK_NAME\" TEXT ," +
                "\"PASSWORD\" TEXT ," +
                "\"EMAIL\" TEXT ," +
                "\"EXTRA\" TEXT ," +
                "\"TEL\" TEXT ," +
                "\"TEL_CODE\" TEXT ," +
                "\"OPEN_ID\" TEXT ," +
                "\"TEMP_TOKEN\" TEXT ," +
                "\"AVATAR\" TEXT ," +
                "\"GENDER\" INTEGER ," +
                "\"USER_TYPE\" INTEGER ," +
                "\"CREATE_TIME\" INTEGER ," +
                "\"BIND_GOOGLE\" TEXT ," +
                "\"BIND_FACEBOOK\" TEXT ," +
                "\"BIND_TWITTER\" TEXT ," +
                "\"BIND_HUAWEI\" TEXT ," +
                "\"BIND_NAVER\" TEXT ," +
                "\"BIND_KAKAO\" TEXT" +
                ");");
    }

    /**
     * Drops the table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table together with every saved account; ifExists avoids an error when the
        // table is already gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // The statement is reused across entities, so it must be cleared first. Otherwise a field
        // that is null now would keep the previous entity's value instead of staying an unbound
        // parameter, which is NULL.
        stmt.clearBindings();
        // Binding the id only when it is set lets an insert of a new account leave _id NULL, so
        // SQLite picks the key; an entity that has an id is written under that key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(6, email);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(7, extra);
        }

        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(8, tel);
        }

        String telCode = entity.getTelCode();
        if (telCode != null) {
            stmt.bindString(9, telCode);
        }

        String openId = entity.getOpenId();
        if (openId != null) {
            stmt.bindString(10, openId);
        }

        String tempToken = entity.getTempToken();
        if (tempToken != null) {
            stmt.bindString(11, tempToken);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(12, avatar);
        }

        // Integer fields are widened to long for bindLong, and a null Integer leaves the column
        // NULL rather than 0.
        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(13, gender);
        }

        Integer userType = entity.getUserType();
        if (userType != null) {
            stmt.bindLong(14, userType);
        }

        Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Example: a Date 1000 ms after the epoch is stored as the integer 1000, and
            // readEntity rebuilds it with new Date(1000).
            stmt.bindLong(15, createTime.getTime());
        }

        String bindGoogle = entity.getBindGoogle();
        if (bindGoogle != null) {
            stmt.bindString(16, bindGoogle);
        }

        String bindFacebook = entity.getBindFacebook();
        if (bindFacebook != null) {
            stmt.bindString(17, bindFacebook);
        }

        String bindTwitter = entity.getBindTwitter();
        if (bindTwitter != null) {
            stmt.bindString(18, bindTwitter);
        }

        String bindHuawei = entity.getBindHuawei();
        if (bindHuawei != null) {
            stmt.bindString(19, bindHuawei);
        }

        String bindNaver = entity.getBindNaver();
        if (bindNaver != null) {
            stmt.bindString(20, bindNaver);
        }

        String bindKakao = entity.getBindKakao();
        if (bindKakao != null) {
            stmt.bindString(21, bindKakao);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        // Wraps the plain SQLiteStatement so that both greenDAO entry points share the one binding
        // routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of _id; the other columns follow at offset + 1 to offset + 20
        // in Properties order.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Account readEntity(Cursor cursor, int offset) {
        Account entity = new Account();
        // Delegates to the overload below, so a fresh entity and a reused one are filled by the
        // same code.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Account entity, int offset) {
        // Each column is tested with isNull first, because getLong and getInt turn a NULL into 0,
        // which would make an unset id, gender or userType look set.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtra(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTelCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOpenId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTempToken(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAvatar(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Example: a GENDER value of 1 reads back as Integer 1, while a NULL GENDER reads back as
        // null, not 0.
        entity.setGender(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setUserType(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setCreateTime(cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14)));
        entity.setBindGoogle(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBindFacebook(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBindTwitter(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setBindHuawei(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setBindNaver(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBindKakao(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
    }

    @Override
    protected final Long updateKeyAfterInsert(Account entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so a later update or delete of the
        // same object targets the inserted row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Account entity) {
        // Returns null both for a null entity and for an entity that was never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(Account entity) {
        // An Account whose id is null counts as not yet stored; greenDAO's save chooses insert in
        // that case and update otherwise.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO run UPDATE statements for Account through this DAO.
        return true;
    }
}
