/*
 * Checks that OrderUtil.getCreateFromDisText turns order source codes into the labels the order
 * screens show, gives APP back as it stands, and gives an empty string for null.
 */
package com.gallano.djdriver.util;

import static org.junit.Assert.assertEquals;

import com.gallano.djdriver.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order screens show where an order came from through OrderUtil.getCreateFromDisText. */
@RunWith(RobolectricTestRunner.class)
public class OrderUtilTest {

    @Test
    public void orderSourceIsShownAsTheDriverReadsIt() {
        AppRun.settle();
        assertEquals("客户呼叫", OrderUtil.getCreateFromDisText("CUSTOMERCALL"));
        assertEquals("帮客户叫单", OrderUtil.getCreateFromDisText("HELP"));
        assertEquals("APP", OrderUtil.getCreateFromDisText("APP"));
        assertEquals("", OrderUtil.getCreateFromDisText(null));
    }
}
