package com.zalbezo.gp.utils;

import android.content.Context;

import com.reyun.sdk.ReYunChannel;

/**
 * Hands payments to the app's stats SDK.
 */
public class StatManager {

	private static final StatManager INSTANCE = new StatManager();

	public static StatManager getInstance() {
		return INSTANCE;
	}

	/** amount is in yuan. */
	public void onPay(Context context, String orderId, String amount, String payType) {
		ReYunChannel.setPayment(orderId, payType, "CNY", Float.parseFloat(amount));
	}
}
