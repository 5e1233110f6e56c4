/*
 * Keeps a per-partner list of OrderInfo objects in reported_orders, keyed by order id and stored
 * as serialized blobs. Each write runs in its own transaction under the DbHelper lock. replaceAll
 * rebuilds a partner's list by deleting all its rows and then inserting the given orders one by
 * one. getOrders reads through queryByPartnerId and returns the orders in the reverse of the
 * query's row order.
 */
package com.gallano.djdriver.order;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.gallano.djdriver.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class ReportedOrderStore {

    private DbHelper helper;
    private SQLiteDatabase db;

    public ReportedOrderStore(Context context) {
        helper = DbHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    public void insert(long partnerId, OrderInfo order) {

        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }

            db.beginTransaction();
            try {
                // order_id is the primary key, so inserting an id that already exists raises
                // SQLException. The exception is logged and the stored row is left unchanged.
                db.execSQL("INSERT INTO reported_orders VALUES(?,?,?)",
                        new Object[]{order.order_id, partnerId, DbHelper.serialize(order)});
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

    public void deleteByPartnerId(long partnerId) {
        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM reported_orders WHERE partner_id = ?", new Object[]{partnerId});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    public List<OrderInfo> getOrders(long partnerId) {
        List<OrderInfo> list = new ArrayList<>();
        Cursor cursor = queryByPartnerId(partnerId);
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("partner_id"));
                // The query already filters on partner_id, so this check matches every row.
                if (id == partnerId) {
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("order_data"));
                    // A blob that fails to deserialize ends the loop; the orders read before it
                    // are still returned.
                    OrderInfo order = (OrderInfo) DbHelper.deserialize(blob);
                    list.add(order);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        List<OrderInfo> rst = new ArrayList<>();
        // Reverses the list: cursor rows A, B, C come back as C, B, A.
        for (int i = list.size() - 1; i >= 0; i--) {
            rst.add(list.get(i));
        }
        return rst;
    }

    /**
     * The returned cursor is used after the lock has been released; writes leave the shared
     * connection open, so it stays readable.
     */
    public Cursor queryByPartnerId(long partnerId) {
        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            return db.rawQuery("SELECT * FROM reported_orders WHERE partner_id = ?", new String[]{partnerId + ""});
        }
    }

    public void replaceAll(long partnerId, List<OrderInfo> orders) {
        // A null list leaves the stored rows untouched, while an empty list clears all of that
        // partner's rows.
        if (orders == null) {
            return;
        }
        // The delete and each insert are separate transactions. If an insert fails, the old rows
        // are already gone and only the inserts that succeeded remain.
        deleteByPartnerId(partnerId);
        for (OrderInfo info : orders) {
            insert(partnerId, info);
        }
    }
}
