/*
 * Persists AppInfo objects as serialized blobs in the app_data table, one row per key, through the
 * shared DbHelper connection. save is the public write path: it reads the current row through
 * getAppInfo and then chooses insert or update, so this class writes at most one row per key.
 * Every database access locks on the DbHelper singleton, the same monitor the order stores use. It
 * also reopens the connection if it has been closed.
 */
package com.gallano.djdriver.order;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.gallano.djdriver.entity.AppInfo;

public class AppInfoStore {

    private final String tag = AppInfoStore.class.getSimpleName();

    /**
     * Process-wide DbHelper from getInstance, and also the lock object for every statement in this
     * class.
     */
    private DbHelper dbHelper;

    private SQLiteDatabase database;

    public AppInfoStore(Context context) {
        dbHelper = DbHelper.getInstance(context);
        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();
        }
    }

    private void insert(String key, AppInfo info) {

        synchronized (dbHelper) {
            // Reopens the connection if another holder closed it; getWritableDatabase hands back
            // an open database.
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();
            try {
                // If serialization fails it throws before the statement runs and lands in the
                // generic catch. The transaction then ends without being marked successful, so
                // nothing is written.
                database.execSQL("INSERT INTO app_data VALUES(?,?)",
                        new Object[]{key,
                                DbHelper.serialize(info)});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Callers must already hold the dbHelper lock and have checked that the connection is open;
     * getAppInfo is the only caller.
     */
    private Cursor queryByKey(String key) {

        return database.rawQuery("SELECT * FROM app_data WHERE key_id = ?", new String[]{key});
    }

    private void update(String key, AppInfo info) {
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            try {
                database.beginTransaction();

                database.execSQL("UPDATE app_data SET app_info = ? WHERE key_id = ?",
                        new Object[]{DbHelper.serialize(info), key});

                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    public AppInfo getAppInfo(String key) {
        AppInfo info = null;
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }

            Cursor cursor = queryByKey(key);
            try {
                // If several rows matched, the last one wins. A blob that fails to deserialize
                // stops the loop and leaves info as it was, possibly null.
                while (cursor.moveToNext()) {
                    AppInfo appInfo = (AppInfo) DbHelper.deserialize(cursor.getBlob(cursor.getColumnIndex("app_info")));
                    info = appInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return info;
    }


    public void save(String key, AppInfo info) {
        // A null info is ignored rather than stored, so a row can't be cleared through save.
        if (info == null) {
            return;
        }

        // The existence check and the write below are two separately locked sections, not one.
        AppInfo ai = getAppInfo(key);
        if (ai == null) {
            insert(key, info);
        } else {
            update(key, info);
        }
    }


}
