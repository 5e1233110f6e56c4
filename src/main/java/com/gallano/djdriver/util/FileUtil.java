/*
 * Handles the app's file work: naming and writing images under one external-storage folder,
 * streaming a URL to a local file, and reading an app-private text file. Each writer creates its
 * target folder first when needed. The image saves then notify the media scanner or MediaStore and
 * show a Toast, so they need a thread that can show one.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File helpers: camera output files, saving screenshots as images, downloading a URL to a file
 * and reading a private app file.
 */
public class FileUtil {

    /** Folder of camera photos and saved images on external storage. */
    public static final String imageDir = Environment.getExternalStorageDirectory() + "/djdriver/images/";

    /**
     * A new, not yet existing file for a camera photo: prefix_yyyyMMdd_HHmmss_SSS.jpg in imageDir.
     * Each call names a new file.
     */
    public static File getImageFile(String prefix) {
        // The folder is created on demand. The photo file itself is only named here, not created.
        File dir = new File(imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A fixed locale keeps the digits ASCII whatever the device language. For example, prefix
        // "order" at 14:03:07.042 gives order_yyyyMMdd_140307_042.jpg.
        String stamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss_SSS", java.util.Locale.CHINA)
                .format(new java.util.Date());
        return new File(dir, prefix + "_" + stamp + ".jpg");
    }

    /**
     * Writes bitmap as PNG to imageDir/fileName, tells the media scanner and shows where it went.
     * Throws when the file cannot be written.
     */
    public static void saveBitmap(Bitmap bitmap, String fileName, Context context) throws IOException {
        File dir = new File(imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file of the same name is overwritten.
        File file = new File(dir, fileName);
        OutputStream out = new FileOutputStream(file);
        try {
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            // The stream is closed even if compress throws. The broadcast and Toast below only run
            // after a write without exceptions.
            out.close();
        }
        // Lets the gallery index the new file right away.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(context, "图片已保存至" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
    }

    /**
     * Saves bitmap into the system photo album (MediaStore) under the title fileName. Throws when
     * the album refuses the image.
     */
    public static void saveBitmapToAlbum(Bitmap bitmap, String fileName, Context context) {
        // insertImage returns the new content URI as text, or null when the store rejects the
        // image. fileName is used as both title and description.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, fileName, fileName);
        if (uri == null) {
            // The exception is unchecked, so it is absent from the signature and callers must
            // catch it themselves.
            throw new IllegalStateException("insertImage failed");
        }
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_LONG).show();
    }

    /**
     * Downloads url to localPath. On failure the partial file is removed and the error thrown on.
     */
    public static void downloadFile(String url, String localPath) throws IOException {
        File target = new File(localPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Timeouts are in ms: 15 s to connect and 30 s between reads. The status code is not read
        // here, but getInputStream throws for HTTP error codes, and that failure reaches the catch
        // below.
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(30000);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = con.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            // The output is closed before the delete so the partial file can be removed. out is
            // set to null so the finally block does not close it a second time.
            if (out != null) {
                out.close();
                out = null;
            }
            target.delete();
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // disconnect runs on success and on failure alike.
            con.disconnect();
        }
    }

    /** Reads the app-private file name (openFileInput) as UTF-8; "" when it is missing or unreadable. */
    public static String readFile(String name, Context context) {
        // The whole file is collected in memory before it is decoded.
        FileInputStream in = null;
        try {
            in = context.openFileInput(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // Any IOException, including FileNotFoundException for a missing file, yields "".
            // Callers therefore cannot tell an empty file from a missing one.
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
