/*
 * Serializable holder tying a broadcast file name to an order and a driver location.
 */
package com.gallano.djdriver.entity;

import java.io.Serializable;

public class AppInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 3L;

    public String mBroadcastFileName;

    public OrderInfo mOrderInfo = null;
    public DriverGeo mDriverGeo = null;
}
