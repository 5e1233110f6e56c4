/*
 * Holds one comment's content, action, mobile value and numeric time, read from a JSON object. The
 * strings start null, and the time starts at 0 until a non-empty "time" is parsed.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJComment extends CEDJBase {

    public String mMobile;
    public long mTime;
    public String mAction;
    public String mContent;


    private static final long serialVersionUID = 2L;

    public CEDJComment() {
        mMobile = null;
        mTime = 0;
        mAction = null;
        mContent = null;
    }

    public void initWithJson( JSONObject obj )
            throws JSONException, MalformedURLException, ParseException
    {
        if (obj.has("content")) {
            mContent = (obj.getString("content"));
        }
        if (obj.has("action")) {
            mAction = (obj.getString("action"));
        }
        if (obj.has("mobile")) {
            mMobile = (obj.getString("mobile"));
        }
        String strTime = null;
        if (obj.has("time")) {
            strTime = (obj.getString("time"));
        }
        // The text is parsed with Integer.parseInt even though the field is a long, so it must fit
        // an int. "1500000000" parses, but "3000000000" exceeds 2147483647 and throws
        // NumberFormatException, as does non-numeric text.
        if ((strTime != null) && (strTime.length() > 0)) {
            mTime = Integer.parseInt(strTime);
        }

    }

}
