/*
 * Stand-in for the ZBar scanner's QrManager (obfuscated d: b = getInstance, d = init,
 * e = startScan). There is no camera: a started scan waits, and the text a run sets with
 * setScanResult is handed to the waiting callback (or to the next scan started), once.
 */
package cn.bertsir.zbar;

import android.app.Activity;

import cn.bertsir.zbar.Qr.ScanResult;

public class d {

    /** OnScanResultCallback under its obfuscated name. */
    public interface c_2 {
        void a(ScanResult result);
    }

    private static d instance;
    private static String pendingContent;
    private static boolean hasPendingContent;

    private QrConfig config;
    private c_2 callback;

    private d() {
    }

    public static synchronized d b() {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    public d d(QrConfig config) {
        this.config = config;
        return this;
    }

    public QrConfig getConfig() {
        return config;
    }

    public void e(Activity activity, c_2 callback) {
        this.callback = callback;
        if (hasPendingContent) {
            String content = pendingContent;
            hasPendingContent = false;
            pendingContent = null;
            deliver(content);
        }
    }

    /** Whether a started scan is waiting for a result. */
    public boolean isScanning() {
        return callback != null;
    }

    /** Sets the text the scanner reads: delivered to the waiting scan, or kept for the next one. */
    public static void setScanResult(String content) {
        d manager = b();
        if (manager.callback != null) {
            manager.deliver(content);
        } else {
            pendingContent = content;
            hasPendingContent = true;
        }
    }

    private void deliver(String content) {
        c_2 cb = callback;
        callback = null;
        cb.a(new ScanResult(content));
    }
}
