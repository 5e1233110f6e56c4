/*
 * Two text fields that start as empty strings, so they are non-null until assigned.
 */
package com.gartetia.taxi.core.djentity;

import java.io.Serializable;

/**
 * The customer's car of an order: CEDJOrder fills it from the order's "car" object.
 */
public class CECar implements Serializable {
    private static final long serialVersionUID = 1L;

    public String car_name = "";
    public String color = "";
}
