/* Stand-in for EasyFloat's SidePattern: where a dragged float window settles. RESULT_HORIZONTAL moves it to the nearer left or right edge. */
package com.lzf.easyfloat.enums;

public enum SidePattern {
    /**
     * This stub holds only RESULT_HORIZONTAL, while EasyFloat's enum has more side patterns.
     */
    RESULT_HORIZONTAL
}
