/*
 * Stores each partner's orders in the reported_orders table as serialized OrderInfo blobs, next to
 * the order id and partner id. Every write, and the cursor query, locks on the DbHelper singleton,
 * which DBUnrptManager also uses, so operations from either class do not interleave. Each of these
 * steps first reopens the writable database if it has been closed. synchronous replaces a
 * partner's rows wholesale, and query returns them deserialized in reverse cursor order.
 * Exceptions inside a write are printed and not rethrown.
 */
package com.gallano.djdriver.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.order.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class DBRptManager {

    private DbHelper helper;
    /**
     * This is a cached handle. Each method reopens it under the helper lock if it was closed
     * elsewhere.
     */
    private SQLiteDatabase db;

    public DBRptManager(Context context) {
        helper = DbHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    public void add(long partner_id, OrderInfo info) {
        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.beginTransaction();
            try {
                // The values bind by position in the order order id, partner id, serialized order,
                // so the column order of reported_orders decides where each one lands.
                db.execSQL("INSERT INTO reported_orders VALUES(?,?,?)",
                        new Object[] { info.order_id, partner_id, DbHelper.serialize(info) });
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 同步服务器和本地：清空该合作方的本地记录后重新写入
     */
    public void synchronous(long partner_id, List<OrderInfo> infos) {
        // A null list leaves the existing rows untouched, while an empty list clears the partner's
        // rows and adds nothing. Each add runs in its own transaction, so a failure partway leaves
        // only the rows written before it.
        if (infos != null) {
            deleteAll(partner_id);
            for (OrderInfo info : infos) {
                add(partner_id, info);
            }
        }
    }

    public void delete(long partner_id, int order_id) {
        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }

            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM reported_orders WHERE order_id = ? AND partner_id = ?",
                        new Object[] { order_id, partner_id });
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void deleteAll(long partner_id) {
        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }

            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM reported_orders WHERE partner_id = ?", new Object[] { partner_id });
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    public List<OrderInfo> query(long partner_id) {
        List<OrderInfo> infos = new ArrayList<OrderInfo>();
        Cursor cursor = queryTheCursor(partner_id);
        try {
            // The partner check repeats the WHERE filter of queryTheCursor. If deserializing a row
            // throws, the rows read before it are kept and the cursor is still closed in finally.
            while (cursor.moveToNext()) {
                long temp_pid = cursor.getLong(cursor.getColumnIndex("partner_id"));
                if (temp_pid == partner_id) {
                    byte[] data = cursor.getBlob(cursor.getColumnIndex("order_data"));
                    OrderInfo info = (OrderInfo)DbHelper.deserialize(data);
                    infos.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // Reverses the cursor order. For example, rows read as A, B, C are returned as C, B, A.
        List<OrderInfo> infos_back = new ArrayList<OrderInfo>();
        for(int i = infos.size() - 1; i >= 0; i--){
            infos_back.add(infos.get(i));
        }
        return infos_back;
    }

    public Cursor queryTheCursor(long partner_id) {
        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }

            // The partner id is bound as text. The caller owns the returned cursor and must close
            // it, and reading from it happens outside the helper lock.
            Cursor cursor = db.rawQuery("SELECT * FROM reported_orders WHERE partner_id = ?",
                    new String[] { partner_id + "" });
            return cursor;
        }
    }
}
