/* Stand-in for EasyFloat's ShowPattern: when a float window is visible. BACKGROUND shows it only while no activity of the app is started. */
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    BACKGROUND
}
