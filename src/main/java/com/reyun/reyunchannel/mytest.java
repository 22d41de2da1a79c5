package com.reyun.reyunchannel;

import android.util.Log;

import com.reyun.utils.ReYunConst;

/**
 * Debug hook of the demo screen, run as it exits.
 */
public class mytest {

	public static void test() {
		Log.d(ReYunConst.TAG, "mytest: demo screen exits");
	}
}
