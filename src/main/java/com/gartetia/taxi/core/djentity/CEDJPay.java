/*
 * Pairs a WxPayRequest with a MiniProgramInfo in one Serializable holder; nothing here fills them.
 */
package com.gartetia.taxi.core.djentity;

import java.io.Serializable;

import com.gartetia.taxi.core.entity.WxPayRequest;

public class CEDJPay implements Serializable {
    public WxPayRequest ceDriverWXPay;
    public MiniProgramInfo mXiaoAppPay;

}
