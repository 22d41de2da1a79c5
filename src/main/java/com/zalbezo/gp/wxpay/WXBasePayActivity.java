/*
 * Base activity for WeChat pay results. It creates and registers the WeChat API with the
 * configured app id, passes each launching intent to it, and maps a pay response onto three
 * abstract hooks that subclasses implement.
 */
package com.zalbezo.gp.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zalbezo.gp.config.AppConfig;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.StatManager;
import com.zalbezo.gp.utils.PrefsUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class WXBasePayActivity extends Activity implements
		IWXAPIEventHandler {

	private IWXAPI mWxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("WXBasePayActivity onCreat");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppConfig.init(this);
		// AppConfig.init has to come before WX_APP_ID is read.
		mWxApi = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID, false);
		AppConfig.init(this);
		mWxApi.registerApp(AppConfig.WX_APP_ID);
		mWxApi.handleIntent(getIntent(), this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent, not the first one.
		setIntent(intent);
		mWxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.d("onPayFinish, errCode = " + resp.errCode);
		// Only pay responses are handled; other response types are ignored.
		if (resp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX) {

			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				//支付成功
				StatManager.getInstance().onPay(this,"",(String)PrefsUtil.get(this, "amount","0"),"wxPay");
				onWXSuccess(resp.errStr);
				finish();
			}else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				//支付取消
				onWXCancel(resp.errStr);
				finish();
			}else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
				//支付失败
				onWXFail(resp.errStr, String.valueOf(resp.errCode));
				// Other error codes match no branch, so the activity is not finished.
				finish();
			}
			LogUtil.d(resp.errStr+"  tran" +":"+ resp.transaction + " code:"+ resp.errCode);
		}
	}

	/**
	 * 微信支付成功
	 * */
	protected abstract void onWXSuccess(String message);

	/**
	 * 微信取消
	 * */
	protected abstract void onWXCancel(String result);

	/**
	 * 微信支付失败
	 * */
	protected abstract void onWXFail(String msg, String result);

}
