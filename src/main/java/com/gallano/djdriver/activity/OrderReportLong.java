/*
 * Empty subclass of Root that adds no fields or methods.
 */
package com.gallano.djdriver.activity;

public class OrderReportLong extends Root {

}
