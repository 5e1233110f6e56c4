/*
 * Sends URL-encoded form posts over HTTP or HTTPS and returns the response body as a UTF-8 string,
 * with a helper that filters a map before it is posted. postForm builds the request body from the
 * map and passes it with the URL to the shared Tracker before sending. It then opens a POST
 * connection with 30-second connect and read timeouts and passes the result to the same Tracker
 * afterwards. For https URLs it installs the socket factory and hostname verifier produced by the
 * nested TrustAllSsl class. None of the methods keep state between calls.
 */
package com.gartetia.taxi.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HttpUtil {


    // copies the entries whose value is neither empty nor "null" into dest
    public static HashMap<String, String> copyNonEmpty( HashMap<String, String> src, HashMap<String, String> dest )
    {
        // Returns dest itself, so calls can be chained. A null src leaves dest untouched, while
        // dest must be non-null whenever src has entries. Values are judged by their toString
        // form, so for {a=1, b=, c=null} only a=1 is added. A key already in dest is overwritten.
        if ( src != null ) {
            for( Object key : src.keySet() ) {
                Object val = src.get(key);
                String k = key.toString();
                if ( val != null ) {
                    String v = val.toString();
                    if ( (v != null) &&
                            (v.length() > 0) &&
                            (!"null".equals( v )) ) {
                        dest.put( k, v );
                    }
                }
            }
        }

        return dest;
    }

    /**
     * Returns an empty string when the server answers with any status other than 200, and rethrows
     * any exception from connecting, writing or reading. Keys are appended as they are and only
     * values go through URLEncoder, so {name=a b} becomes the body name=a+b. Pairs follow the
     * map's iteration order, and a null or empty map sends an empty body.
     */
    public static String postForm( Map<String, String> dict, String strUrl ) throws Exception
    {
        StringBuffer StrB = new StringBuffer();
        if ( (dict != null) && (!dict.isEmpty()) ) {
            Iterator<Entry<String, String> > its = dict.entrySet().iterator();
            while ( its.hasNext() ) {
                Map.Entry<String, String> entry = its.next();
                StrB.append(entry.getKey()).append("=").append( URLEncoder.encode(entry.getValue(), "utf-8") ).append("&");
            }// end of while (its.hasNext()) {
        }// end of if ( (dict != null) && (!dict.isEmpty()) )

        // The URL is parsed before anything is logged, so a malformed address throws
        // MalformedURLException without reaching the Tracker.
        URL url = new URL(strUrl);

        // drop the trailing '&'
        if ( StrB.length() > 0 ) {
            StrB.deleteCharAt( StrB.length() - 1 );
        }
        Tracker.getInstance().logRequest( StrB.toString(), strUrl, false );
        byte[] entitydata = StrB.toString().getBytes();

        String result = "";
        HttpURLConnection urlConnection = null;
        OutputStream outStream = null;
        ByteArrayOutputStream dataStream = null;
        InputStream inStream = null;

        try{
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");




            // https
            if ( "https".equalsIgnoreCase( url.getProtocol() ) ) {

                ( (HttpsURLConnection) urlConnection ).setSSLSocketFactory( TrustAllSsl.trustAllSocketFactory() );
                ( (HttpsURLConnection) urlConnection ).setHostnameVerifier( TrustAllSsl.trustAllHostnames() );
            }

            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
            // The length comes from the byte array built with the platform default charset, so it
            // counts bytes, not characters; only the unencoded keys can differ between the two.
            urlConnection.setRequestProperty( "Content-Length", String.valueOf(entitydata.length) );
            // Request properties must be set before connect, and the output stream is taken only
            // after it.
            urlConnection.connect();

            outStream = urlConnection.getOutputStream();
            outStream.write( entitydata, 0, entitydata.length );
            // getResponseCode completes the exchange, so the body must be fully written before
            // this call; on any other status, result stays "".
            if ( urlConnection.getResponseCode() == 200 ) {
                dataStream = new ByteArrayOutputStream();

                inStream = urlConnection.getInputStream();

                // Reads in 1024-byte chunks and decodes only once all bytes are collected, so a
                // multi-byte UTF-8 character split across two chunks still decodes correctly.
                byte[] data = new byte[1024];
                int count = -1;
                while ( (count = inStream.read(data)) != -1 ) {
                    data.toString();
                    dataStream.write( data, 0, count );
                }// end of while ( (count = inStream.read(data)) != -1 )

                result = new String( dataStream.toByteArray(), "utf-8" );
            }// end of if ( urlConnection.getResponseCode() == 200 )

        } catch (Exception e) {
            throw e;
        }
        finally{
            // Cleanup runs on both success and failure. An IOException thrown while closing a
            // stream replaces any exception already propagating.
            try {
                if ( urlConnection != null ) {
                    urlConnection.disconnect();
                }

                if ( dataStream != null ) {
                    dataStream.flush();
                    dataStream.close();
                }

                if ( outStream != null ) {
                    outStream.flush();
                    outStream.close();
                }

                if ( inStream != null ) {
                    inStream.close();
                }
            } catch (IOException e) {
                throw e;
            }
        }

        // Runs only when the request finished without an exception, including the empty result of
        // a non-200 reply.
        Tracker.getInstance().logResponse( result, strUrl );
        return result;
    }


    /**
     * Supplies the two TLS objects postForm installs on https connections; both are built from
     * platform defaults.
     */
    public static class TrustAllSsl
    {

        /**
         * Builds a new "SSL" context on each call, with no key managers, the default trust
         * managers and a fresh SecureRandom. Any failure is wrapped in an unchecked
         * RuntimeException.
         */
        public static SSLSocketFactory trustAllSocketFactory()
        {
            try {
                SSLContext sslContext = SSLContext.getInstance( "SSL" );
                sslContext.init( null, trustAllManagers(), new SecureRandom() );
                return sslContext.getSocketFactory();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }


        /**
         * Returns whichever verifier is the JVM-wide default at the moment of the call.
         */
        public static HostnameVerifier trustAllHostnames()
        {
            return HttpsURLConnection.getDefaultHostnameVerifier();
        }



        // the platform's default trust managers, backed by the system key store
        private static TrustManager[] trustAllManagers() throws GeneralSecurityException
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
            factory.init( (KeyStore) null );
            return factory.getTrustManagers();
        }
    }


}
