/*
 * Gives the About page a fixed title and the client price list address from AppConsts.
 */
package com.gallano.djdriver.activity;

import com.gallano.djdriver.app.AppConsts;

/**
 * Price page of the old status tab (activity.Main): the client price list.
 */
public class TabPriceWeb extends About {

	@Override
	protected String pageTitle() {
		return "价格表";
	}

	@Override
	protected String pageUrl() {
		return AppConsts.clientPriceListUrl;
	}
}
