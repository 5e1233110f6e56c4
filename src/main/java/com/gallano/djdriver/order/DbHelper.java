/*
 * Owns the SQLite database file holding the three tables used by the order and app-info stores. It
 * also supplies the Java serialization helpers those stores use to turn objects into BLOB columns
 * and back. Stores get the shared instance through getInstance and lock on it around their
 * statements.
 */
package com.gallano.djdriver.order;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DbHelper extends SQLiteOpenHelper {

    private final String tag = DbHelper.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call; later calls return it whatever Context they
     * pass.
     */
    private static DbHelper instance;

    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    public DbHelper(Context context) {
        // An installed database with a lower version than 26 triggers onUpgrade when it is opened.
        super(context, "vdaijia.db", null, 26);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String coms = "CREATE TABLE IF NOT EXISTS reported_orders";
            coms += "(order_id INTEGER PRIMARY KEY , ";
            coms += "partner_id INTEGER,";
            coms += "order_data BLOB)";
            db.execSQL(coms);
            coms = "CREATE TABLE IF NOT EXISTS unreport_orders";
            coms += "(order_id INTEGER PRIMARY KEY , ";
            coms += "partner_id INTEGER,";
            coms += "order_data BLOB)";
            db.execSQL(coms);

            db.execSQL("CREATE TABLE IF NOT EXISTS app_data(key_id INTEGER PRIMARY KEY , app_info BLOB)");

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades discard every stored row: all three tables are dropped and then recreated empty
        // by onCreate.
        db.execSQL("DROP TABLE IF EXISTS reported_orders");
        db.execSQL("DROP TABLE IF EXISTS unreport_orders");
        db.execSQL("DROP TABLE IF EXISTS app_data");
        onCreate(db);
    }

    /**
     * The object graph must be Serializable, otherwise writeObject throws and the caller's catch
     * handles it.
     */
    public static byte[] serialize(Object object) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        oos.flush();
        return baos.toByteArray();
    }

    public static Object deserialize(byte[] bytes) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        // Returns whatever class the bytes describe. Callers cast the result, so a blob of another
        // type fails with ClassCastException.
        return ois.readObject();
    }
}
