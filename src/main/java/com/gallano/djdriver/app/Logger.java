/*
 * Writes debug text to the Android log at warn level under the "TEST" tag, through a shared
 * instance created on first use whose outputLog flag switches all output on or off.
 */
package com.gallano.djdriver.app;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger
{
    private final static String LOG_TAG = "TEST";
    private static Logger g_Log = null;
    
    public boolean outputLog = true;
    
    public static final Logger getLog()
    {
        if(g_Log == null)
            g_Log = new Logger();
        return g_Log;
    }
    
    public static void Log(String msg)
    {
        if (getLog().outputLog == true) 
        {            
            android.util.Log.w(LOG_TAG, msg);
        }
    }

    /**
     * Logs the message and then the full stack trace as two entries; if formatting throws, a
     * fallback line is logged instead.
     */
    public static void LogException(String tagName, Exception e) 
    { 
        try 
        { 
            StringWriter sw   = new StringWriter(); 
            PrintWriter  pw   = new PrintWriter(sw); 
            e.printStackTrace(pw); 

            Log(tagName + " ERROR:" + e.getMessage()); 
            Log( "\r\n"  + sw.toString() + "\r\n"); 
        } 
        catch (Exception e2)
        { 
            Log(tagName + " bad getErrorInfoFromException"); 
        } 
    }
    
}
