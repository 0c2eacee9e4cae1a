/*
 * Keeps the accounts that logged in on this device in a SQLite table keyed by uid. saveAccount
 * inserts or replaces a row, getAccounts returns every row ordered by last login time with the
 * newest first, and the delete methods remove one row or all of them. One instance is created
 * lazily on the application context and shared through a synchronized getter.
 */
package com.wellevia.global.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellevia.global.base.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that logged in on this device, newest first, one row per uid.
 */
public class DbManager extends SQLiteOpenHelper {

    private static final String TABLE = "account";
    private static DbManager instance;

    private DbManager(Context context) {
        // Database file name and schema version 1 are fixed here; onCreate builds the table only
        // when the file is new.
        super(context, "global_sdk.db", null, 1);
    }

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager(AppContext.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, type INTEGER, name TEXT, last_login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveAccount(AccountInfo account) {
        ContentValues values = new ContentValues();
        values.put("uid", account.getUid());
        values.put("type", account.getType());
        values.put("name", account.getName());
        values.put("last_login_time", account.getLastLoginTime());
        // CONFLICT_REPLACE makes a second save of the same uid overwrite the row. For example,
        // logging in again refreshes the name and time but leaves one entry.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<AccountInfo> getAccounts() {
        List<AccountInfo> accounts = new ArrayList<>();
        // Sorting by last_login_time DESC puts the latest login first; an empty table gives an
        // empty list, and try-with-resources closes the cursor.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"uid", "type", "name", "last_login_time"},
                null, null, null, null, "last_login_time DESC")) {
            while (cursor.moveToNext()) {
                // Indexes 0 to 3 follow the projection order uid, type, name, last_login_time.
                accounts.add(new AccountInfo(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getLong(3)));
            }
        }
        return accounts;
    }

    public void deleteAccount(String uid) {
        // A uid with no row deletes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "uid = ?", new String[]{uid});
    }

    public void clearAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
