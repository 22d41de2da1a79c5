// Stand-in for the ValroVan game SDK, a sign-in and billing service that is not rebuilt here. It
// logs what it is handed: init succeeds, login signs in a local guest, logout reports logout, exit
// is left to the game, a charge answers unpaid, openWeb opens the address and invokeMethod answers
// through the compat listener.
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class ValroVanSdk {

	private static final String TAG = "ValroVanSdk";
	public static final int ERROR_UNPAID = -1;
	private static ValroVanSdk sInstance;

	public static synchronized ValroVanSdk getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new ValroVanSdk();
		}
		return sInstance;
	}

	public void valroVanInit(Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener listener) {
		Log.i(TAG, "init " + appInfo);
		listener.onSuccess();
	}

	public void valroVanLogin(Activity activity) {
		String uid = UUID.randomUUID().toString().replace("-", "");
		String account = "guest_" + uid.substring(0, 8);
		String token = UUID.randomUUID().toString().replace("-", "");
		Log.i(TAG, "login " + account);
		if (CallbackHandler.sUserListener != null) {
			CallbackHandler.sUserListener.onLoginSuccess(account, uid, token);
		}
	}

	public void valroVanLogout(Activity activity) {
		Log.i(TAG, "logout");
		if (CallbackHandler.sUserListener != null) {
			CallbackHandler.sUserListener.onLogout();
		}
	}

	public void ValroVanExit(Activity activity, CallbackHandler.OnExitListener listener) {
		Log.i(TAG, "exit");
		listener.onGameExit();
	}

	public void valroVanCharge(Activity activity, String appOrderId, String productName, long amount,
			String serverId, String roleId, String level, boolean isQuota, String extra,
			CallbackHandler.OnChargeListener listener) {
		Log.i(TAG, "charge " + appOrderId + " " + productName + " " + amount + " server=" + serverId
				+ " role=" + roleId + " lev=" + level + " quota=" + isQuota);
		listener.onFailure(ERROR_UNPAID, "no billing service here, unpaid");
	}

	public void setRoleData(Activity activity, GameRoleBean role) {
		Log.i(TAG, "role " + role);
	}

	public void valrovanOpenWeb(Activity activity, String url) {
		Log.i(TAG, "openWeb " + url);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void valroVanInvokeMethod(Activity activity, String method, String json) {
		Log.i(TAG, "invoke " + method + " " + json);
		if (CallbackHandler.sCompatListener == null) {
			return;
		}
		try {
			JSONObject answer = new JSONObject().put("method", method).put("params", new JSONObject(json));
			CallbackHandler.sCompatListener.callback(answer.toString());
		} catch (JSONException e) {
			Log.w(TAG, "invoke " + method + ": " + e);
		}
	}

	public void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent " + intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + "," + resultCode);
	}
}
