/*
 * Stand-in for the ZBar scanner's QrManager. There is no camera: a started scan waits, and the
 * text a run sets with setScanResult is handed to the waiting callback (or to the next scan
 * started), once.
 */
package cn.bertsir.zbar;

import android.app.Activity;

import cn.bertsir.zbar.Qr.ScanResult;

public class QrManager {

    public interface OnScanResultCallback {
        void onScanSuccess(ScanResult result);
    }

    private static QrManager instance;
    private static String pendingContent;
    private static boolean hasPendingContent;

    private QrConfig config;
    private OnScanResultCallback callback;

    private QrManager() {
    }

    public static synchronized QrManager getInstance() {
        if (instance == null) {
            instance = new QrManager();
        }
        return instance;
    }

    public QrManager init(QrConfig config) {
        this.config = config;
        return this;
    }

    public QrConfig getConfig() {
        return config;
    }

    /**
     * The activity argument is ignored in this stub, whereas the library's startScan uses it to
     * open its scanning screen.
     */
    public void startScan(Activity activity, OnScanResultCallback callback) {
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
        QrManager manager = getInstance();
        if (manager.callback != null) {
            manager.deliver(content);
        } else {
            pendingContent = content;
            hasPendingContent = true;
        }
    }

    private void deliver(String content) {
        OnScanResultCallback cb = callback;
        callback = null;
        cb.onScanSuccess(new ScanResult(content));
    }
}
