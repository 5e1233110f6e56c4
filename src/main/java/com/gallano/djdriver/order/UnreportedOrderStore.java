/*
 * Tracks locally held OrderInfo objects per partner in unreport_orders. It offers lookups by order
 * id or order number, and removal per order or per partner. Every read goes through
 * queryByPartnerId, which fetches all of a partner's rows; getOrder and getOrderByNo then filter
 * in Java after deserializing. save replaces a single order by deleting its row and inserting the
 * new copy, while replaceAll does the same for a partner's whole list.
 */
package com.gallano.djdriver.order;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.gallano.djdriver.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialized OrderInfo rows in unreport_orders, grouped by partner id; the same locking
 * pattern as ReportedOrderStore.
 */
public class UnreportedOrderStore {

    private DbHelper helper;
    private SQLiteDatabase db;

    public UnreportedOrderStore(Context context) {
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

                // order_id alone is the primary key, so inserting an id already stored under any
                // partner fails with SQLException. The exception is logged and the existing row
                // stays.
                db.execSQL("INSERT INTO unreport_orders VALUES(?,?,?)",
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

    public void deleteByOrderId(long partnerId, int orderId) {
        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.beginTransaction();
            try {
                // Both ids must match, so a row with this order_id stored under another partner is
                // left in place.
                db.execSQL("DELETE FROM unreport_orders WHERE order_id = ? AND partner_id = ?"
                        , new Object[]{orderId, partnerId});
                db.setTransactionSuccessful();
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
                db.execSQL("DELETE FROM unreport_orders WHERE partner_id = ?", new Object[]{partnerId});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    public OrderInfo getOrder(long partnerId, int orderId) {
        OrderInfo order = null;
        Cursor cursor = queryByPartnerId(partnerId);
        try {
            while (cursor.moveToNext()) {
                int order_id = cursor.getInt(cursor.getColumnIndex("order_id"));
                // The scan runs to the end, so the last matching row is returned; with order_id as
                // primary key there is at most one.
                if (order_id == orderId) {
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("order_data"));
                    // A blob that fails to deserialize ends the loop; the method then returns
                    // whatever was matched before it, or null.
                    order = (OrderInfo) DbHelper.deserialize(blob);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return order;
    }

    public OrderInfo getOrderByNo(long partnerId, String orderNo) {
        OrderInfo order = null;
        Cursor cursor = queryByPartnerId(partnerId);

        try {
            // Unlike getOrder, every row is deserialized to read order_no, and the first match
            // stops the scan.
            while (cursor.moveToNext()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("order_data"));
                OrderInfo candidate = (OrderInfo) DbHelper.deserialize(blob);
                // A null orderNo matches nothing. A stored order whose order_no is null throws
                // NullPointerException, which the catch logs, and the method returns null.
                if (candidate.order_no.equals(orderNo)) {
                    order = candidate;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return order;
    }


    public List<OrderInfo> getOrders(long partnerId) {
        List<OrderInfo> list = new ArrayList<>();
        Cursor cursor = queryByPartnerId(partnerId);
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("partner_id"));
                if (id == partnerId) {
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("order_data"));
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
        // Reversed as in ReportedOrderStore.getOrders: cursor rows A, B, C come back as C, B, A.
        for (int i = list.size() - 1; i >= 0; i--) {
            rst.add(list.get(i));
        }
        return rst;
    }

    public Cursor queryByPartnerId(long partnerId) {
        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            // The cursor is returned open. Every caller in this class closes it in a finally block
            // once read.
            return db.rawQuery("SELECT * FROM unreport_orders WHERE partner_id = ?", new String[]{partnerId + ""});
        }
    }

    public void replaceAll(long partnerId, List<OrderInfo> orders) {

        if (orders == null) {
            return;
        }
        // The delete and each insert run as separate transactions, so a failure part way leaves
        // only the orders inserted so far.
        deleteByPartnerId(partnerId);
        for (OrderInfo info : orders) {
            insert(partnerId, info);
        }
    }

    public void save(long partnerId, OrderInfo info) {
        // The delete comes first so the insert below doesn't hit the order_id primary key. info
        // must be non-null because info.order_id is read with no check. If the same order_id is
        // stored under another partner, that row survives and the insert fails.
        deleteByOrderId(partnerId, info.order_id);
        insert(partnerId, info);
    }


}
