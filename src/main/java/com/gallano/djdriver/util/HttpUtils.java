/*
 * Wraps HttpClientC for form posts, GETs, bitmap downloads and multipart JPEG uploads, and adds
 * its own multipart post of raw files. The main path is uploadImagesAsync. On a background thread
 * it decodes each photo with decodeSampledBitmap, posts them through postMultipart, recycles the
 * bitmaps and turns the reply into a Handler message in reportUploadResult. Both HttpClientC and
 * postFiles signal failure with the FAIL_MARKER string rather than exceptions, and
 * reportUploadResult relies on that comparison.
 */
package com.gallano.djdriver.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.gallano.djdriver.app.MainApp;
import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.RequestParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Upload and download helpers of the current app generation. The plain form post, GET, image
 * download and multipart JPEG upload are those of HttpClientC; every string-returning call yields
 * FAIL_MARKER on failure instead of throwing, so callers compare against it.
 *
 * The asynchronous uploads post to the given url (ServerUrls.uploadUrl + "?type=upload_imgs")
 * with the image parts named imgs0, imgs1, ... and report to the handler: 1000 with the server
 * message on code 200, 1001 with the reason otherwise.
 */
public class HttpUtils {

    /**
     * Results from HttpClientC are compared with this value by equals. If it no longer matches
     * HttpClientC.HTTP_CLIENT_FAIL, failures would be read as server replies.
     */
    public static String FAIL_MARKER = HttpClientC.HTTP_CLIENT_FAIL;

    public static final int MSG_UPLOAD_SUCCESS = 1000;
    public static final int MSG_UPLOAD_FAILED = 1001;

    /** Longest side of a decoded photo before upload. */
    private static final int MAX_SIDE = 1280;

    public static String httpPost(String url, Map<String, String> params) {
        return HttpClientC.post(url, params);
    }

    public static String httpGet(String url) {
        return HttpClientC.get(url);
    }

    /**
     * Multipart upload: the bitmaps go out as JPEG parts named after names (same order), the
     * params as text parts.
     */
    public static String postMultipart(String url, Map<String, String> params, List<String> names, List<Bitmap> bitmaps) {
        // Copies are passed on, with null arguments turned into empty collections, so HttpClientC
        // never sees null. Pairing names with bitmaps by position is left to HttpClientC.
        HashMap<String, String> p = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        ArrayList<String> n = names == null ? new ArrayList<String>() : new ArrayList<String>(names);
        ArrayList<Bitmap> b = bitmaps == null ? new ArrayList<Bitmap>() : new ArrayList<Bitmap>(bitmaps);
        return HttpClientC.postBmpAsJpg(url, p, n, b);
    }

    /** Returns null when the image cannot be loaded. */
    public static Bitmap downloadBitmap(String url) {
        // A null or empty url returns null without making a request.
        if (url == null || url.length() == 0) {
            return null;
        }
        return HttpClientC.getBitMap(url);
    }

    /**
     * Puts the client identity (client_agent, market, client_app, client_version, uuid, client_ua)
     * taken from the app's RequestParams into params.
     */
    public static void addClientHeaders(Map<String, String> params, RequestParams requestParams) {
        if (params == null || requestParams == null) {
            return;
        }
        // HttpClientC fills a scratch map, so only the identity entries are copied into params.
        // Null values become "", and keys already in params are overwritten.
        HashMap<String, String> identity = new HashMap<String, String>();
        HttpClientC.addDefaultData(identity, new CoreData(requestParams));
        for (Map.Entry<String, String> e : identity.entrySet()) {
            params.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
    }

    /**
     * Decodes the photo at path, scaled down by a power of two so that its longest side is at most
     * MAX_SIDE. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        if (path == null) {
            return null;
        }
        // The first pass reads only the dimensions, without allocating pixels. For an unreadable
        // file, outWidth and outHeight are -1, so the loop below is skipped and the second decode
        // returns null.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        // The sample doubles until the longest side fits. For a 4000x3000 photo: 4000/1 = 4000,
        // 4000/2 = 2000, 4000/4 = 1000 ≤ 1280, so sample 4 decodes to about 1000x750.
        while (longest / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Uploads the photos at paths on the app's executor (or a new thread) and reports the result
     * to handler (may be null): 1000 with the server message, 1001 with the reason.
     */
    public static void uploadImagesAsync(final String url, final Map<String, String> params, final List<String> paths,
                                         final Handler handler, final MainApp app) {
        // Copied up front so the caller's later changes to params or paths do not reach the
        // background upload.
        final HashMap<String, String> p = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        final ArrayList<String> files = paths == null ? new ArrayList<String>() : new ArrayList<String>(paths);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ArrayList<String> names = new ArrayList<String>();
                ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
                for (int i = 0; i < files.size(); i++) {
                    Bitmap bmp = decodeSampledBitmap(files.get(i));
                    if (bmp != null) {
                        // Names use the original index, so a photo that fails to decode leaves a
                        // gap. If paths[1] fails, the parts are imgs0 and imgs2.
                        names.add("imgs" + i);
                        bitmaps.add(bmp);
                    }
                }
                // The post is sent even when no photo decoded, carrying only the text parts.
                String result = postMultipart(url, p, names, bitmaps);
                // The bitmaps are recycled only after the post has read them, and they must not be
                // used afterwards.
                for (Bitmap bmp : bitmaps) {
                    bmp.recycle();
                }
                reportUploadResult(result, handler);
            }
        };
        // Without the app, its state or its executor, a new thread is started instead.
        if (app != null && app.appState != null && app.appState.executor != null) {
            app.appState.executor.execute(task);
        } else {
            new Thread(task).start();
        }
    }

    /**
     * Posts every file of the crash-log folder (MainApp.crashLogDir) as a part named imgs0,
     * imgs1, ...; returns the server reply or FAIL_MARKER.
     */
    public static String postDirectoryFiles(String url, Map<String, String> params) {
        // Only plain files directly inside the folder are sent; subfolders are skipped. A missing
        // folder makes listFiles return null, and then only the params are posted.
        File dir = new File(MainApp.crashLogDir);
        File[] files = dir.listFiles();
        ArrayList<File> list = new ArrayList<File>();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    list.add(f);
                }
            }
        }
        return postFiles(url, params, list);
    }

    /** Multipart post of whole files (application/octet-stream parts) plus text parts, all UTF-8. */
    private static String postFiles(String urlStr, Map<String, String> params, List<File> files) {
        // Each part starts with "--" + boundary, and the body ends with "--" + boundary + "--".
        // The boundary text must not occur inside any part.
        String boundary = "--------------------acebdf872920";
        String end = "\r\n";
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(urlStr).openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // Text parameters are written before the files.
            DataOutputStream out = new DataOutputStream(con.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // writeBytes keeps only the low byte of each char, so it is used only for
                    // ASCII framing. Header lines carrying keys or file names go through
                    // getBytes("UTF-8") instead.
                    out.writeBytes("--" + boundary + end);
                    out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + end + end).getBytes("UTF-8"));
                    out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
                    out.writeBytes(end);
                }
            }
            byte[] buffer = new byte[8192];
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                out.writeBytes("--" + boundary + end);
                // File parts are named imgs0, imgs1, ... in list order, whatever their content.
                out.write(("Content-Disposition: form-data; name=\"imgs" + i + "\"; filename=\"" + f.getName() + "\"" + end).getBytes("UTF-8"));
                out.writeBytes("Content-Type: application/octet-stream" + end + end);
                // Each file is copied in 8 KB chunks through the shared buffer, which is reused
                // later for the reply.
                FileInputStream in = new FileInputStream(f);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.writeBytes(end);
            }
            out.writeBytes("--" + boundary + "--" + end);
            out.flush();
            out.close();
            // An HTTP error status makes getInputStream throw, which ends in FAIL_MARKER.
            InputStream is = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int n;
            while ((n = is.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            is.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Every failure, a missing file included, is logged and returned as FAIL_MARKER rather
            // than thrown.
            e.printStackTrace();
            return FAIL_MARKER;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static void reportUploadResult(String result, Handler handler) {
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();
        // Null or FAIL_MARKER means no reply was received. It is reported with a fixed
        // network-error text.
        if (result == null || FAIL_MARKER.equals(result)) {
            msg.what = MSG_UPLOAD_FAILED;
            msg.obj = "网络异常";
        } else {
            try {
                // Only a JSON reply with code 200 succeeds. In both cases obj carries the "error"
                // field, or "" when that field is absent. For example, {"code":200,"error":"ok"}
                // gives what 1000 and obj "ok".
                JSONObject json = new JSONObject(result);
                String error = json.optString("error");
                if (json.optInt("code") == 200) {
                    msg.what = MSG_UPLOAD_SUCCESS;
                } else {
                    msg.what = MSG_UPLOAD_FAILED;
                }
                msg.obj = error;
            } catch (Exception e) {
                // A reply that is not JSON counts as a failure, and the raw text is passed on as
                // obj.
                msg.what = MSG_UPLOAD_FAILED;
                msg.obj = result;
            }
        }
        handler.sendMessage(msg);
    }
}
