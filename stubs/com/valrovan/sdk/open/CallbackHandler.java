// Stand-in for the ValroVan game SDK's listener types and the listeners the game registers.
package com.valrovan.sdk.open;

import com.valrovan.sdk.vo.PayResult;

public class CallbackHandler {

	static OnUserListener sUserListener;
	static ValroVanCompatListener sCompatListener;

	public static void setOnUserListener(OnUserListener listener) {
		sUserListener = listener;
	}

	public static void setCompatListener(ValroVanCompatListener listener) {
		sCompatListener = listener;
	}

	public interface OnInitListener {
		void onSuccess();

		void onFailure(int errorCode, String errMsg);
	}

	public interface OnUserListener {
		void onLoginSuccess(String account, String unionUid, String loginToken);

		void onLoginFailure(int errCode, String errMsg);

		void onLogout();
	}

	public interface OnExitListener {
		void onGameExit();

		void onChannelExit();
	}

	public interface OnChargeListener {
		void onSuccess(PayResult result);

		void onFailure(int errCode, String errMsg);
	}

	public interface ValroVanCompatListener {
		Object callback(String jsonParams);
	}
}
