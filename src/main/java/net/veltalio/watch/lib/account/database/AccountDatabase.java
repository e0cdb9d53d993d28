/*
 * Stores accounts in one SQLite table behind a single shared instance from getInstance. Writes go
 * through toContentValues and reads through readAccount, and the two must agree on the column each
 * AccountInfo property uses. insertAccount removes rows with the same type value before adding its
 * own, then copies the new _id back into the AccountInfo. getAccount and updateAccount use that
 * _id to address the row.
 */
package net.veltalio.watch.lib.account.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.veltalio.watch.lib.account.model.AccountInfo;
import net.veltalio.watch.lib.util.Logger;

public class AccountDatabase {
    private Context context;

    private static AccountDatabase instance = null;

    private AccountOpenHelper helper;

    /**
     * Only the first caller's Context is kept. The helper opens the database file lazily, on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    private AccountDatabase(Context context){
        this.context = context;
        this.helper = new AccountOpenHelper(this.context, "account_db", null, 2);
    }

    /**
     * Reads the current row without moving the cursor, so the caller must position it first. Each
     * column goes to the setter that mirrors toContentValues; for example, type goes to
     * setNickname because toContentValues writes getNickname there.
     */
    public static AccountInfo readAccount( Cursor cursor ){
        if(cursor == null)
            return null;
        AccountInfo account = new AccountInfo();
        account.setUid(cursor.getInt(cursor.getColumnIndex("_id")));
        account.setNickname(cursor.getString(cursor.getColumnIndex("type")));
        account.setAvatar(cursor.getString(cursor.getColumnIndex("account_name")));
        account.setMobile(cursor.getString(cursor.getColumnIndex("nick_name")));
        account.setEmail(cursor.getString(cursor.getColumnIndex("userid")));
        account.setCity(cursor.getString(cursor.getColumnIndex("icon_url")));
        account.setProvince(cursor.getString(cursor.getColumnIndex("token")));
        account.setCountry(cursor.getString(cursor.getColumnIndex("refresh_token")));
        account.setExpireTime(cursor.getLong(cursor.getColumnIndex("expiration_time")));
        return account;
    }

    /**
     * The check and the create run under the class lock, so concurrent first calls still build
     * only one instance.
     */
    public static AccountDatabase getInstance(Context context){
        AccountDatabase ret;
        synchronized (AccountDatabase.class){
            if(instance == null){
                instance = new AccountDatabase(context);
            }
            ret = instance;
        }
        return ret;
    }

    /**
     * _id is left out, so SQLite assigns it on insert and update never rewrites it. type and token
     * are NOT NULL, so a null getNickname or getProvince makes the write fail.
     */
    private static ContentValues toContentValues( AccountInfo account ){
        ContentValues values = new ContentValues();
        values.put("type", account.getNickname());
        values.put("account_name", account.getAvatar());
        values.put("nick_name", account.getMobile());
        values.put("userid", account.getEmail());
        values.put("icon_url", account.getCity());
        values.put("token", account.getProvince());
        values.put("refresh_token", account.getCountry());
        values.put("expiration_time", account.getExpireTime());
        return values;
    }

    public int deleteByType( String type ){
        if(type == null)
            return 0;
        int rows;
        SQLiteDatabase database = helper.getWritableDatabase();
        if(database == null)
            return 0;
        rows = database.delete("account", "type=?", new String[]{type});
        return rows;
    }

    public long insertAccount( AccountInfo account ){
        long uid;
        if(account == null)
            return -1;
        SQLiteDatabase database = helper.getWritableDatabase();
        if(database == null)
            return -1;
        // Because rows with this type value are removed first, a second insert for the same type
        // replaces its row under a fresh _id instead of adding another.
        deleteByType(account.getNickname());
        // insert returns -1 when the row cannot be written, such as on a NOT NULL violation, so
        // only a positive id is copied back.
        uid = database.insert("account", null, toContentValues(account));
        if(uid > 0)
            account.setUid((int) uid);
        return uid;
    }

    public AccountInfo getAccount( int uid ){
        SQLiteDatabase database = helper.getReadableDatabase();
        if(database == null)
            return null;
        Cursor cursor = database.query("account", null, "_id=?", new String[]{String.valueOf(uid)}, null, null, null);
        if(cursor != null){
            AccountInfo order = null;
            try{
                while(cursor.moveToNext()){
                    order = readAccount(cursor);
                    break;
                }
                return order;
            }catch(Exception e){
                // A read failure is logged and falls through to return null; finally still closes
                // the cursor.
                Logger.generalLog.errorWithThrowable("AccountDatabaseHelper", "getAccount:", e);
            }finally{
                cursor.close();
            }
        }
        return null;
    }

    public int updateAccount( AccountInfo account ) {
        if(account == null)
            return 0;
        SQLiteDatabase database = helper.getWritableDatabase();
        if(database == null)
            return 0;
        // Overwrites every mapped column, nulls included, of the row whose _id is
        // account.getUid(). Returns 0 when no row has that id, such as for an account that was
        // never inserted.
        return database.update("account", toContentValues(account),
                "_id=?", new String[]{String.valueOf(account.getUid())});
    }

    private class AccountOpenHelper extends SQLiteOpenHelper{
        public AccountOpenHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version ){
            super(context, name, factory, version);
        }

        @Override
        public void onCreate( SQLiteDatabase sqLiteDatabase ){
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS account( _id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, account_name TEXT, nick_name TEXT, icon_url TEXT, userid TEXT, token TEXT NOT NULL, refresh_token TEXT, expiration_time LONG)");
        }

        @Override
        public void onUpgrade( SQLiteDatabase sqLiteDatabase, int i, int i2 ){
            // Upgrading the version discards all stored accounts, because onCreate rebuilds the
            // table empty.
            sqLiteDatabase.execSQL("DROP TABLE account");
            onCreate(sqLiteDatabase);
        }
    }
}
