/* Stand-in for the Umeng share SDK's SnsPlatform: one entry of the share board (a custom button's keyword). */
package com.umeng.socialize.shareboard;

public class SnsPlatform {

    public String mShowWord;
    public String mKeyword;
    public String mIcon;
    public String mGrayIcon;
}
