// Stand-in for iFlytek's speech SDK (no served package recognises speech): the init callback.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
