/*
 * Keeps each partner's orders in the unreport_orders table as serialized OrderInfo blobs, next to
 * the order id and partner id. It follows the same pattern as DBRptManager and shares the DbHelper
 * singleton as its lock. Every write, and the cursor query, reopens the writable database if it
 * was closed and prints exceptions instead of throwing them. Lookups go through queryTheCursor and
 * deserialize rows in Java: by order id, by order number, or the whole list in reverse cursor
 * order. update and synchronous are built from separate delete and add calls.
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

public class DBUnrptManager {

    private DbHelper helper;
    private SQLiteDatabase db;

    public DBUnrptManager(Context context) {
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
                // The values bind by position as order id, partner id, serialized order, following
                // the column order of unreport_orders.
                db.execSQL("INSERT INTO unreport_orders VALUES(?,?,?)",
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
     * The delete and the add each take the lock and run their own transaction. Another thread can
     * see the order missing between the two steps, and if the add fails the order stays deleted.
     */
    public void update(long partner_id, OrderInfo info){
        delete(partner_id, info.order_id);
        add(partner_id, info);
    }

    /**
     * 同步服务器和本地：清空该合作方的本地记录后重新写入
     */
    public void synchronous(long partner_id, List<OrderInfo> infos) {
        // A null list changes nothing, while an empty list clears every row for the partner. Each
        // row is added in its own transaction.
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
                db.execSQL("DELETE FROM unreport_orders WHERE order_id = ? AND partner_id = ?",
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
                db.execSQL("DELETE FROM unreport_orders WHERE partner_id = ?", new Object[] { partner_id });
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    public OrderInfo query(long partner_id, int order_id) {
        Cursor cursor = queryTheCursor(partner_id);
        OrderInfo info = null;
        try {
            // Scans all of the partner's rows without stopping, so if an order id appears more
            // than once, the last match in cursor order wins. Returns null when nothing matches.
            while (cursor.moveToNext()) {

                if (cursor.getInt(cursor.getColumnIndex("order_id")) == order_id) {
                    byte[] data = cursor.getBlob(cursor.getColumnIndex("order_data"));
                    info = (OrderInfo)DbHelper.deserialize(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return info;
    }

    public OrderInfo query(long partner_id, String order_no) {
        Cursor cursor = queryTheCursor(partner_id);
        OrderInfo info = null;
        try {
            while (cursor.moveToNext()) {
                // Deserializes each row until order_no matches and stops at the first match. If an
                // order_no is null, equals throws, the exception is caught, and the result keeps
                // its value so far, which is null.
                byte[] data = cursor.getBlob(cursor.getColumnIndex("order_data"));
                OrderInfo temp = (OrderInfo)DbHelper.deserialize(data);
                if (temp.order_no.equals(order_no)) {
                    info = temp;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return info;
    }

    public List<OrderInfo> query(long partner_id) {
        List<OrderInfo> infos = new ArrayList<OrderInfo>();
        Cursor cursor = queryTheCursor(partner_id);
        try {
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

            // The partner id is bound as text. The caller must close the returned cursor, and it
            // is read outside the helper lock.
            Cursor cursor = db.rawQuery("SELECT * FROM unreport_orders WHERE partner_id = ?",
                    new String[] { partner_id + "" });
            return cursor;
        }
    }
}
