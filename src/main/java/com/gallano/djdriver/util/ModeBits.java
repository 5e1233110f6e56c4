package com.gallano.djdriver.util;

public class ModeBits {

    /**
     * @param mode mode
     * @return mode 的 0x70 位是否为 16
     */
    public static boolean isModeOne(int mode) {
        // Checks bits 4..6 for value 1, i.e. 0x10.
        return (mode & 0x70) == 16;
    }

    /**
     * @param mode mode
     * @return mode 的 0x70 位是否为 48
     */
    public static boolean isModeTwo(int mode) {
        // Checks bits 4..6 for value 3, i.e. 0x30.
        return (mode & 0x70) == 48;
    }
}
