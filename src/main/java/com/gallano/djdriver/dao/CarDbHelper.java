package com.gallano.djdriver.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gallano.djdriver.order.DbHelper;

/**
 * 包车流程的本地订单记录（unreport_orders表，按订单号）。车辆入库后删除。
 */
public class CarDbHelper {

    private DbHelper helper;

    public CarDbHelper(Context context) {
        helper = DbHelper.getInstance(context);
    }

    /**
     * 删除该订单号的本地记录，不区分司机
     */
    public void deleteByKey(int orderId) {
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM unreport_orders WHERE order_id = ?", new Object[]{orderId});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }
}
