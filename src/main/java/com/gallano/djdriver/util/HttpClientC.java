/*
 * Sends HTTP requests through the Apache client and HttpURLConnection, and returns each reply body
 * as text. The request methods post, get, postSSL and getSSL each build a fresh client, send the
 * request, and read the whole response entity as a string. On any exception they return the
 * HTTP_CLIENT_FAIL marker instead. Each then shuts the client's connection manager down, so no
 * connection is shared between calls. getBitMap decodes a downloaded image, postBmpAsJpg writes a
 * multipart upload by hand, and addDefaultData fills a parameter map with client identity fields
 * from CoreData.
 */
package com.gallano.djdriver.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.gartetia.taxi.core.CoreData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientC {

    /**
     * Marker returned by every String-returning request method when sending or reading throws;
     * callers detect failure by comparing against it, so a server body with exactly this text
     * looks the same as a failure. It is not final, so assigning it changes the marker for all
     * later calls.
     */
    public static String HTTP_CLIENT_FAIL = "http_client_fail";

    /**
     * Sends params as a UTF-8 form-encoded POST body in the map's iteration order, e.g.
     * {"a":"1","b":"x y"} becomes a=1&b=x+y. A null params throws here, outside any try block, so
     * it escapes instead of becoming HTTP_CLIENT_FAIL.
     */
    public static String post(String url, Map <String, String> params) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        HttpPost post = new HttpPost(url);
        String res = "";
        Set<String> keySet = params.keySet();
        for(Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
            String key = (String)iter.next();
            nvps.add(new BasicNameValuePair(key, (String)params.get(key)));
        }
        try {
            // UTF-8 is always supported, so this catch is not expected to run; if it did, the POST
            // would be sent with no body.
            post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpResponse response = null;

        try {
            response = httpClient.execute(post);
            HttpEntity entity = response.getEntity();
            // Takes the charset parameter of the response Content-Type, e.g. "text/html;
            // charset=GBK" gives "GBK", and null when none is declared, hence the UTF-8 default
            // below.
            String charset = EntityUtils.getContentCharSet(entity);
            if (charset == null) {
                charset = HTTP.UTF_8;
            }
            res = EntityUtils.toString(entity, charset);

        } catch (Exception e) {
            res = HTTP_CLIENT_FAIL;
            Log.e("HttpClientC post", e.toString());
        } finally {
            try {
                if (response!=null) {
                    // Consuming the entity releases the connection even when reading failed
                    // partway; after a successful toString there is nothing left to read.
                    response.getEntity().consumeContent();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // Shutting down closes this client's connections, and the client cannot be used
        // afterwards, which is why every method creates its own.
        httpClient.getConnectionManager().shutdown();
        return res;
    }

    /**
     * GET counterpart of post with no parameters; the body is always decoded as UTF-8, whatever
     * charset the response declares.
     */
    public static String get(String url) {

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        String res = "";
        HttpResponse response = null;

        try {
            response = httpClient.execute(get);
            HttpEntity entity = response.getEntity();
            EntityUtils.getContentCharSet(entity);
            res = EntityUtils.toString(entity, HTTP.UTF_8);

        } catch (Exception e) {
            res = HTTP_CLIENT_FAIL;
            Log.e("HttpClientC get", e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (response!=null) {
                    response.getEntity().consumeContent();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        httpClient.getConnectionManager().shutdown();
        return res;
    }

    /**
     * Same flow as post, but over the client from getSSLHttpClient and with every headerMap entry
     * added as a request header. A null headerMap throws inside the first try; that is only
     * printed, so the request goes out with neither headers nor body.
     */
    public static String postSSL(String url, Map <String, String> params, HashMap<String, String> headerMap) {
        DefaultHttpClient httpClient = getSSLHttpClient();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        HttpPost post = new HttpPost(url);
        String res = "";
        Set<String> keySet = params.keySet();
        for(Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
            String key = (String)iter.next();
            nvps.add(new BasicNameValuePair(key, (String)params.get(key)));
        }
        try {
            Set<String> keySet_header = headerMap.keySet();
            for(Iterator<String> iter = keySet_header.iterator(); iter.hasNext();) {
                String key = iter.next();
                // addHeader appends rather than replaces, so a key here sits alongside any header
                // of the same name the client adds itself.
                post.addHeader(key, headerMap.get(key));
            }
            post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpResponse response = null;

        try {
            response = httpClient.execute(post);
            HttpEntity entity = response.getEntity();
            String charset = EntityUtils.getContentCharSet(entity);
            if (charset == null) {
                charset = HTTP.UTF_8;
            }
            res = EntityUtils.toString(entity, charset);

        } catch (Exception e) {
            res = HTTP_CLIENT_FAIL;
            e.printStackTrace();
        } finally {
            try {
                if (response!=null) {
                    response.getEntity().consumeContent();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        httpClient.getConnectionManager().shutdown();
        return res;
    }

    /**
     * GET with extra headers over the client from getSSLHttpClient; a null headerMap is caught and
     * printed, and the request is sent without extra headers. Charset handling is as in post.
     */
    public static String getSSL(String url, HashMap<String, String> headerMap) {

        DefaultHttpClient httpClient = getSSLHttpClient();
        HttpGet get = new HttpGet(url);
        String res = "";
        HttpResponse response = null;

        try {
            Set<String> keySet_header = headerMap.keySet();
            for(Iterator<String> iter = keySet_header.iterator(); iter.hasNext();) {
                String key = iter.next();
                get.addHeader(key, headerMap.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            response = httpClient.execute(get);
            HttpEntity entity = response.getEntity();
            String charset = EntityUtils.getContentCharSet(entity);
            if (charset == null) {
                charset = HTTP.UTF_8;
            }
            res = EntityUtils.toString(entity, charset);

        } catch (Exception e) {
            res = HTTP_CLIENT_FAIL;
            e.printStackTrace();
        } finally {
            try {
                if (response!=null) {
                    response.getEntity().consumeContent();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        httpClient.getConnectionManager().shutdown();
        return res;
    }

    /**
     * Opens the URL with HttpURLConnection and decodes the stream with BitmapFactory. Returns null
     * for a malformed URL, an I/O error, or bytes BitmapFactory cannot decode.
     */
    public static Bitmap getBitMap(String url)
    {
        URL imgUrl = null;
        Bitmap bitmap = null;
        try {
            imgUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A null URL here means the constructor above threw MalformedURLException.
        if (imgUrl == null) {
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection)imgUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Registers http on port 80 with plain sockets and https on port 443 with the library's
     * default SSL socket factory, and sets HTTP/1.1 and a UTF-8 content charset.
     * ThreadSafeClientConnManager lets one client serve several threads. If any step throws, a
     * default DefaultHttpClient is returned, so callers always get a client.
     */
    public static DefaultHttpClient getSSLHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * 上传图片(jpg格式)
     * @param urlStr 上传地址
     * @param params 参数
     * @param filenameL 文件名列表
     * @param bitmapL 图片列表
     * @return 服务器返回内容，失败时为 HTTP_CLIENT_FAIL
     */
    public static String postBmpAsJpg(String urlStr, HashMap<String, String> params, ArrayList<String> filenameL, ArrayList<Bitmap> bitmapL) {
        String res = "";
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "--------------------acebdf872920";
        DataOutputStream out = null;
        InputStream is = null;
        HttpURLConnection con = null;
        ByteArrayOutputStream baos = null;     //输出流

        Random r = new Random();

        try {
            URL url = new URL(urlStr);
            //打开Url连接，此时尚未连接
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            //设置请求方式
            con.setRequestMethod("POST");
            //设置请求属性
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            //输出流
            out = new DataOutputStream(con.getOutputStream());
            // The opening delimiter is written once; each part then ends with the next delimiter.
            // With one image field "photo", a param k=v and boundary B, the body is --B, the photo
            // headers, a blank line, JPEG bytes, --B, k's header, a blank line, v, then --B--.
            out.writeBytes(twoHyphens + boundary + end);

            // filenameL.get(i) becomes the form field name of the i-th bitmap, while the sent
            // filename is a random number plus ".jpg". filenameL needs at least as many entries as
            // bitmapL, or get throws and HTTP_CLIENT_FAIL is returned.
            for (int i = 0; i < bitmapL.size(); i++) {
                out.writeBytes("Content-Disposition: form-data; " +
                        "name=\"" + filenameL.get(i) + "\"; " +
                        "filename=\"" + Math.abs(r.nextInt()) + ".jpg\"" +
                        end
                );
                out.writeBytes("Content-Type: image/jpeg" + end);
                out.writeBytes(end);

                //图片->byte[]
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting; each image is compressed fully into
                // memory before being written.
                bitmapL.get(i).compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] buffer = baos.toByteArray();
                out.write(buffer);

                out.writeBytes(end);
                out.writeBytes(twoHyphens + boundary + end);
            }

            //参数
            for (Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = params.get(key);
                // Null or empty values are sent as parts with an empty body.
                if(TextUtils.isEmpty(value)) value = "";

                out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + end);
                out.writeBytes(end);
                // Values are written as UTF-8 bytes, but writeBytes keeps only the low byte of
                // each char, so keys and field names must be ASCII.
                out.write(value.getBytes("UTF-8"));
                out.writeBytes(end);
                out.writeBytes(twoHyphens + boundary);
                // Only the last parameter's delimiter gets the trailing "--" that ends the
                // multipart body.
                if(!iterator.hasNext()) {
                    out.writeBytes(twoHyphens);
                }
                out.writeBytes(end);
            }

            out.flush();

            //处理返回结果
            is = con.getInputStream();
            int ch;
            ByteArrayOutputStream b =new ByteArrayOutputStream();
            // The reply's bytes are read whole, then decoded as UTF-8.
            while((ch = is.read())!=-1) {
                b.write(ch);
            }
            res = b.toString("UTF-8");

        } catch (Exception e) {
            res = HTTP_CLIENT_FAIL;
            e.printStackTrace();
        } finally {
            try {
                if(out != null) out.close();
                if(is != null) is.close();
                if(baos != null) baos.close();
                if(con != null) con.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Copies six client identity fields from a_coredata into params, overwriting any values
     * already stored under those keys.
     */
    public static void addDefaultData(HashMap<String, String> params, CoreData a_coredata) {
        params.put("client_agent", a_coredata.mClientAgent);
        params.put("market", a_coredata.mMarket);
        params.put("client_app", a_coredata.mClientApp);
        params.put("client_version", a_coredata.mAppVersion);
        params.put("uuid", a_coredata.mDevice_uuid);
        params.put("client_ua", a_coredata.mDevice_ua);
    }
}
